/*
 * Process-wide holder of the running app's configuration: titles, contact and rating links,
 * feature flags, keyboard type and which app of the family is running. One instance is published
 * through setAppInfo or setInstance and read back through getInstance, which returns null until
 * either has run. syncFriendsStatus derives a flag from the app ID.
 */
package common.Management;

import common.Credits.Activator;
import common.Database.enumKeyboardType;
import common.Utilities.Utils;

public class AppInfo {

	static AppInfo instance;
	private String appTitle;
	private String infoPopupText;
	private String facebookLink;
	private String googlePlusLink;	
	private String twitterLink;
	private String emailAddress;
	private String shareSignature;
	private String rateAndroidLink;
	private String rateIPadLink;
	private String rateIPhoneLink;
	/**
	 * These defaults apply only to instances not built by setAppInfo, which always overwrites both
	 * fields.
	 */
	private enumKeyboardType keyboardType = enumKeyboardType.Basic_XX2YZ;	
	private enumAppID appID = enumAppID.YHOMEWORK;
	private String pushKey;
	
	public boolean hasDB = true;
	public boolean showCredits = false;
	public boolean FacebookConnect = false;
	public boolean useWhatsappInvites = false;
	public boolean whatsappInstalled = false;
	public boolean keepLeadersBoard = false;
	public boolean useProfile = false;
	public boolean useStyle = false;
	
	/**
	 * Compares by reference against the enumAppID constants. Of the twelve defined apps only
	 * MATHRACE yields true, and any other enumAppID instance falls to the final else and also
	 * yields true.
	 */
	public boolean syncFriendsStatus(){
		boolean result = false;
		
		if(appID == enumAppID.ALGEBRAIN
		|| appID == enumAppID.GEOMETRIX
		|| appID == enumAppID.MATHCODES
		|| appID == enumAppID.MATHMAGICS
		|| appID == enumAppID.MATHNOTE) 
			result = false;
		else if (appID == enumAppID.MATHRACE)
			result = true;
		else if (appID == enumAppID.EVRALIO
		 || appID == enumAppID.YCOMPLEX
		 || appID == enumAppID.YDERIVE 
		 || appID == enumAppID.YHOMEWORK
		 || appID == enumAppID.YLOGARITHMS
		 || appID == enumAppID.YTRIGO
		 )
			result = false;
		else
			result = true;
		
		return result;
	} 
	
	
	public static AppInfo getInstance(){
		return instance;
	}
	
	public static void setInstance(AppInfo inst){
		instance = inst;
	}
	
	/**
	 * Builds a fresh object rather than updating the current one. If this is called again, pushKey
	 * and the public flags not passed here, such as useProfile or keepLeadersBoard, revert to
	 * their defaults.
	 */
	public static void setAppInfo(String titleMsg, 
								  String infoPopupText, 
								  String facebookLink, 
								  String twitterLink,
								  String googleLink,
								  String email, 
								  String shareSignature,
								  String rateAndroidLink,
								  String rateIPadLink,
								  String rateIPhoneLink,
								  boolean hasDB,
								  boolean showCredits,
								  boolean facebookConnect,
								  enumKeyboardType keyboardType,
								  enumAppID appID){
		
		AppInfo info = new AppInfo();
		info.appTitle = titleMsg;
		info.infoPopupText = infoPopupText;
		info.facebookLink = facebookLink;
		info.twitterLink = twitterLink;
		info.googlePlusLink = googleLink;
		info.emailAddress = email;
		info.shareSignature = shareSignature;
		info.rateAndroidLink = rateAndroidLink;
		info.rateIPadLink = rateIPadLink;
		info.rateIPhoneLink = rateIPhoneLink;
		info.hasDB = hasDB;
		info.showCredits = showCredits;
		info.FacebookConnect = facebookConnect;
		info.keyboardType = keyboardType;
		info.appID = appID;
		
		instance = info;
	}

	public String getAppTitle() {
		return appTitle;
	}

	public String getInfoPopupText() {
		return infoPopupText;
	}
	
	public String getFacebookLink() {
		return facebookLink;
	}
	
	public String getGooglePlusLink() {
		return this.googlePlusLink;
	}

	public String getTwitterLink() {
		return twitterLink;
	}

	/**
	 * With withID, appends a percent-encoded "?body=" query, as used by mailto links, carrying the
	 * device ID from Utils.getUDID() and the version from Activator.
	 */
	public String getEmailAddress(boolean withID) {
		return emailAddress + (withID ? "?body=%0A%0ADevice%20ID%3A%20" + Utils.getUDID() + ",%20" + Activator.getVersion() 
								        + "%0A%28For%20support%20purpose%2C%20delete%20to%20anonymize%29" : "");
	}


	/**
	 * Prepends a newline so the signature starts on its own line when appended to shared text.
	 */
	public String getShareSignature() {
		return "\n" + shareSignature;
	}
	
	public String getRateAndroidLink() {
		return this.rateAndroidLink;
	}

	public String getRateiPadLink() {
		return this.rateIPadLink;
	}

	public String getRateiPhoneLink() {
		return this.rateIPhoneLink;
	}
	
	public enumKeyboardType getKeyboardType(){
		return keyboardType;
	}
	
	public enumAppID getCurrentAPP(){
		return appID;
	}
	
	public String getPushKey(){
		return pushKey;
	}
	
	public void setPushKey(String key){
		this.pushKey = key;
	}
	
	public boolean getUseStyle(){
		return this.useStyle;
	}
}
