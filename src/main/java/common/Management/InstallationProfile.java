/*
 * Persistent per-install identity: an ID, install time, build number and database version, stored
 * as one XML value under the "InstallationProfile" key in SolverDB. getInstance loads it once and
 * caches it. If nothing is stored, or the stored XML cannot be read, it creates a new profile with
 * a random UUID and saves it immediately.
 */
package common.Management;

import common.Credits.Activator;
import common.Database.PadLogger;
import common.Database.SolverDB;
import common.Database.UUID;
import common.XML.MiniXmlParser;

public class InstallationProfile {

	public String intallationID = null; 
	private long installationDate;
	public String buildNum;  
	public String dbVersion = "0";  
		
	public long getInstallationDate() {
		return installationDate;
	}

	public static String tokenName = "InstallationProfile";
	private static InstallationProfile instance = null;
	
	public static InstallationProfile getInstance(){		
		
		if (instance != null)
			return instance;
		
		try{
			String xml = SolverDB.loadParam(tokenName);
			if (xml != null){
				instance = fromXML(xml);
				if (instance != null)
					return instance;
			}
				
		}catch(Exception ex){
			PadLogger.warning(ex);
		}
		
		instance = new InstallationProfile();
		instance.intallationID = UUID.randomUUID().toString();
		instance.installationDate = System.currentTimeMillis();
		instance.buildNum = Activator.getVersion();
		instance.dbVersion = "0";
		
		// The returned flag is ignored. If the write does not persist, the next start finds
		// nothing stored and generates another ID.
		instance.Save();
		
		return instance;
	}
	
	public String toXML(){
		return MiniXmlParser.XMLTag(tokenName, 
				MiniXmlParser.XMLTag("ID", this.intallationID) +
				MiniXmlParser.XMLTag("Date", this.installationDate) +
				MiniXmlParser.XMLTag("build", this.buildNum) +
				MiniXmlParser.XMLTag("dbVersion", this.dbVersion)
				);
	}
	
	/**
	 * Returns null if the outer tag is not tokenName or any inner field fails to read. The inner
	 * tag names must match those written by toXML.
	 */
	public static InstallationProfile fromXML(String xml){
		InstallationProfile res = new InstallationProfile();
		
		MiniXmlParser xp = new MiniXmlParser(xml);
		if (!xp.Peek().equalsIgnoreCase(tokenName))
			res = null;
		else {
			try{
				xp.ReadElement();
				MiniXmlParser xp_inner = new MiniXmlParser(xp.ElementValue);
				res.intallationID = xp_inner.ReadString("ID");
				res.installationDate = xp_inner.ReadLong("Date");
				res.buildNum = xp_inner.ReadString("build");
				res.dbVersion = xp_inner.ReadString("dbVersion");
			}catch(Exception e){res = null;}
		}
		
		return res;
	}
	
	public boolean Save(){
		return SolverDB.saveParam(tokenName, toXML()); 
	}
}
