/*
 * Static holder for the outcome of an invite request. On SENT, afterInvite splits the
 * comma-separated IDs into friendsInvited and runs onFinish. On CLICK_X or ERROR, it stores IDs in
 * error and runs onFail.
 */
package common.Facebook;

import common.Database.PadLogger;
import common.Utilities.Utils;

public class FBInviterCallback {
	
	public static Runnable onFinish = null;
	public static Runnable onFail = null;
	
	public static String[] friendsInvited = null;
	
	public static int status = 0;
	public static String error = null;
	
	public static final int STILL_WORKING = 0;
	public static final int SENT = 1;
	public static final int CLICK_X = 2;
	public static final int ERROR = 3;
	
	/**
	 * The status parameter shadows the static status field, which this method leaves unchanged.
	 * Exceptions thrown by either callback are caught and dropped.
	 */
	public static void afterInvite(int status, String IDs, String requestID){
		PadLogger.debug("inside afterInvite - callback from native FB");
		PadLogger.debug("status="+status+" IDs="+IDs);
		switch (status) {
		case STILL_WORKING:
			break;
		case SENT:
			PadLogger.debug("FBInviterCallback - setStatus - success");
			friendsInvited = Utils.split(IDs, ",");
			if(onFinish!=null){
				PadLogger.debug("has onFinish callback");				
				try{
					onFinish.run();
				}catch(Exception exc){};
			}
			break;
		case CLICK_X:
		case ERROR:
			error = IDs;
			PadLogger.debug("FBInviterCallback - failed");
			if(onFail!=null)
				try{
					onFail.run();
				}catch(Exception exc){};
			
		default:
			break;
		}
	}


}
