/*
 * Holds one push message's fields and converts it to and from a cond XML element. fromXML reads
 * the cond tag's content, parses that content again and fills every field from named child tags.
 * toXML writes the same tag names inside cond.
 */
package common.Credits;

import common.Mail.enumMsgIcon;
import common.XML.MiniXmlParser;

public class PushCondition {

	public String  msgID = null;
	public int     credits = 0;
	public String  title = null;
	public String  body = null;
	public enumMsgIcon icon = enumMsgIcon.None;
	public String  group = null;
	public String  link = null;
	public boolean yesno = false;
	
	public PushCondition() {
	}
	
	public static PushCondition fromXML(String xml) {
		System.out.println("Parsing push condition: "+xml);

		MiniXmlParser parser = new MiniXmlParser(xml);
		try {
			// The content of cond is parsed by a second parser, so the fields are read only from
			// inside that element.
			String xmlCond = parser.ReadString("cond");
			MiniXmlParser xpInner = new MiniXmlParser(xmlCond);
			
			PushCondition condition = new PushCondition();
			condition.msgID = xpInner.ReadString("msgID");
			condition.credits = xpInner.ReadInt("credits");
			condition.title = xpInner.ReadString("title");
			condition.body = xpInner.ReadString("body");
			condition.icon = enumMsgIcon.parse(xpInner.ReadInt("icon")); 
			condition.group = xpInner.ReadString("group");
			condition.link = xpInner.ReadString("link");
			condition.yesno = xpInner.ReadBoolean("yesno");
			return condition;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public String toXML() {
		return MiniXmlParser.XMLTag("cond",
			MiniXmlParser.XMLTag("msgID", msgID) +
			MiniXmlParser.XMLTag("credits", credits) +
			MiniXmlParser.XMLTag("title", title) +
			MiniXmlParser.XMLTag("body", body) +
			MiniXmlParser.XMLTag("icon", icon==null ? enumMsgIcon.None.getVal() : icon.getVal()) +
			MiniXmlParser.XMLTag("group", group) +
			MiniXmlParser.XMLTag("link", link) +
			MiniXmlParser.XMLTag("yesno", yesno));
	}
}
