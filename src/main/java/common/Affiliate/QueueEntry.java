/*
 * Pairs an index with a vendor name and round-trips them through nested XML: an AQ element
 * wrapping index and vendor elements.
 */
package common.Affiliate;

import common.XML.MiniXmlParser;

public class QueueEntry{

	public int index = 0;
	public String vendor = null;
	
	public QueueEntry(int index, String vendor){
		this.index = index;
		this.vendor = vendor;
	}
	
	public String toXML(){
		return MiniXmlParser.XMLTag("AQ", 
			MiniXmlParser.XMLTag("index", index) +
			MiniXmlParser.XMLTag("vendor", vendor)
			);
	}
	
	public static QueueEntry fromXML(String xml){
		MiniXmlParser xp = new MiniXmlParser(xml);
		
		// Returns null when no outer element is read or when reading the inner index or vendor
		// throws.
		if(xp.ReadElement()){
			try{
				MiniXmlParser xpInner = new MiniXmlParser(xp.ElementValue);
				int index = xpInner.ReadInt("index");
				String vendor = xpInner.ReadString("vendor");
				
				return new QueueEntry(index, vendor);
			}
			catch(Exception e){
			}
		}

		return null;
	}
}
