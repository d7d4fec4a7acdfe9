/*
 * Records one user action as an event code, user id, timestamp, question id and two free
 * parameters, and round-trips it through an AE XML element. The event code is written as its
 * number and mapped back with enumAnalyticsEventType.parse.
 */
package common.Analytics.DB;

import common.XML.MiniXmlParser;

public class AnalyticsEvent{
	public String userID = null;
	public long date = 0;
	public enumAnalyticsEventType eventID = null;
	public String questionID = null;
	public String param1 = null;
	public String param2 = null;
	
	public AnalyticsEvent(String _userID, enumAnalyticsEventType _eventID, String _questionID, String _param1, String _param2){
		userID = _userID;
		eventID = _eventID;
		// Timestamp in milliseconds since the epoch, taken at construction.
		date = System.currentTimeMillis();
		questionID = _questionID;
		param1 = _param1;
		param2 = _param2;
	}
	
	public String toXML(){
		// eventID must be non-null here, since its getValue is called.
		return MiniXmlParser.XMLTag("AE", 
			MiniXmlParser.XMLTag("eID", eventID.getValue()) + 
			MiniXmlParser.XMLTag("uID", userID) +
			MiniXmlParser.XMLTag("date", date) + 
			MiniXmlParser.XMLTag("qid", questionID) + 
			MiniXmlParser.XMLTag("p1", param1) + 
			MiniXmlParser.XMLTag("p2", param2)); 
	}
	
	public static AnalyticsEvent fromXML(String str) throws Exception{
		MiniXmlParser xp = new MiniXmlParser(str);
		
		// Checks the top-level tag before reading, so other XML fails with a message.
		if(xp.Peek().compareTo("AE") != 0)
			throw new Exception("Error parsing AnalyticsEvent from XML: expected <AnalyticsEvent>, found " + xp.Peek());
		xp.ReadElement();

		MiniXmlParser xp1 = new MiniXmlParser(xp.ElementValue);
		// This stamps the current time, which the stored date replaces below.
		AnalyticsEvent e = new AnalyticsEvent(null, null, null, null, null);

		// An unknown code gives a null eventID rather than an error.
		e.eventID = enumAnalyticsEventType.parse(xp1.ReadInt("eID"));
		e.userID = xp1.ReadString("uID"); 
		e.date = xp1.ReadLong("date");
		e.questionID = xp1.ReadString("qid");
		e.param1 = xp1.ReadString("p1");
		e.param2 = xp1.ReadString("p2");

		return e; 
	}
}
