/*
 * Holds a list of vendor names, stored as one comma-joined XML element, and picks vendors in
 * rotation.
 */
package common.Affiliate;

import common.Utilities.Utils;
import common.XML.MiniXmlParser;

public class AffiliateQueue{

	public String[] queue = null;
	
	public AffiliateQueue(String[] queue){
		this.queue = queue;
	}
	
	public String toXML(){
		StringBuilder sb = new StringBuilder();
		
		for(int i = 0; i < queue.length; i++){
			if(i > 0)
				sb.append(",");
			sb.append(queue[i]);
		}
		
		return MiniXmlParser.XMLTag("AffiliateQueue",  sb.toString());
	}
	
	public static AffiliateQueue fromXML(String xml){
		MiniXmlParser xp = new MiniXmlParser(xml);
		
		if(!xp.ReadElement())
			return null;
		
		String[] queue = Utils.split(xp.ElementValue, ",");
		return new AffiliateQueue(queue);
	}
	
	/**
	 * With queue A,B,C, impression 4 gives 4 % 3 = 1, so B. An empty queue makes the modulo throw,
	 * and a negative impression gives a negative index.
	 */
	public String getVendor(int impression){
		int index = impression%queue.length;
		String vendor = queue[index];
		System.out.println("Current vendor - " + vendor);
		return vendor;
	}
}
