/*
 * Carries a database file name, build number, expiry time and site ID, with an error flag set only
 * by the second constructor.
 */
package common.Analytics.Network;

public class DBVersion {
	public String dbFileName;
	public String buildNumber;
	public long expireTime;
	public String siteID;
	public boolean error = false;
	public DBVersion(){
		
	}
	public DBVersion(boolean error){
		this.error = error;
	}
	
}
