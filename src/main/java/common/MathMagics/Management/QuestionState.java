/*
 * Saves and restores a question's moves, work time, status, score and stars as a QuestionState XML
 * element with one child tag per field.
 */
package common.MathMagics.Management;

import common.Database.PadLogger;
import common.Database.enumQuestionStatus;
import common.XML.MiniXmlParser;

/**
*  stores information about the student work on a specific question
*
*/
public class QuestionState {

	public int moves= 0;	
	public int workTime= 0;
	public enumQuestionStatus status= enumQuestionStatus.created;
	public int score=0;
	public int stars=0;
	
	public static QuestionState  fromXML(String xml)
	{
	   
		
		MiniXmlParser xp = new MiniXmlParser(xml);
		
		// Returns null when no element can be read or when the first element is not QuestionState.
		if(!xp.ReadElement()){
			
			return null;
		}
		if(xp.ElementName.compareTo("QuestionState")!=0){
			return null;
			
		}
		
		MiniXmlParser xpInner = new MiniXmlParser(xp.ElementValue);
			// Any read failure is logged and yields null instead of a partly filled state.
			try {
				QuestionState res = new QuestionState();
		res.moves = xpInner.ReadInt("Moves");
		res.workTime = xpInner.ReadInt("WorkTime");
		res.status = enumQuestionStatus.parse(xpInner.ReadInt("Status"));
		res.score = xpInner.ReadInt("Score");
		res.stars = xpInner.ReadInt("Stars");
	  
		return res;
			} catch (Exception e) {
				PadLogger.warning(e);
				PadLogger.info("Error reading QuestionState from XML");
				return null;
			}
	}
	

	public String toXML() {
		
		return MiniXmlParser.XMLTag("QuestionState", MiniXmlParser.XMLTag("Moves",this.moves)+
				MiniXmlParser.XMLTag("WorkTime",this.workTime)+
				MiniXmlParser.XMLTag("Status",this.status.getValue())+
				MiniXmlParser.XMLTag("Score",this.score)+
				MiniXmlParser.XMLTag("Stars",this.stars)
				);
	}

}
