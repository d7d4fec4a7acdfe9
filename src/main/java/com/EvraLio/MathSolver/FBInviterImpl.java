/*
 * Android-side invite implementation whose only active work is WhatsApp. hasWhatsapp asks the
 * package manager for the messenger's package, and inviteWhatsapp opens a system share chooser
 * with the message as plain text. Both reach Android through MathSolverApp.context, so that field
 * must hold an Android Context before either is called. The other members report fixed values or
 * stored state, and getFriendsInvited flattens the stored friend array into one string.
 */
package com.EvraLio.MathSolver;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class FBInviterImpl {

    private static String requestId;
    private boolean completed = false;
    private String requestID = null, 
                   friendsInvited[] = null;    
    private int status = -1 ;

    public void invite(String msgTitle, boolean excludeAppUsers) {
    }
    
    public void inviteSpecificUser(String userID, String msgTitle) {
    }
    
    public boolean hasWhatsapp(){
    	return isPackageInstalled("com.whatsapp");
    }
    
    /**
     * getPackageInfo throws NameNotFoundException for an absent package, so reaching the next line
     * means the package is installed.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getContext().getPackageManager();
        boolean installed = false;
        try {
           pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
           installed = true;
        } catch (PackageManager.NameNotFoundException e) {
           installed = false;
        }
        return installed;
    }
    
    private Context getContext(){
    	// The cast throws ClassCastException if the stored context is not an Android Context.
    	return (Context)MathSolverApp.context;
    }

    public boolean inviteWhatsapp(String msgTitle) {
        Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
        whatsappIntent.setType("text/plain");
        String text = msgTitle;
        whatsappIntent.setPackage("com.whatsapp");        
        boolean result = false;
        if (whatsappIntent != null) {
        	whatsappIntent.putExtra(Intent.EXTRA_TEXT, text);
        	getContext().startActivity(Intent.createChooser(whatsappIntent,"Share with"));
        	result = true;
        }
        return result;
    }

    public boolean isSupported() {
        return true;
    }

    public boolean isSessionOpen() {
        return true;
    }

    public boolean getCompleted() {
        return completed;
    }

    public String getRequestID() {
        return requestID;
    }

    /**
     * Joins the invited friends with '#'.
     */
    public String getFriendsInvited() {
    	// A null array yields an empty string; {"a","b","c"} yields "a#b#c", with no separator
    	// before the first entry.
    	StringBuilder s = new StringBuilder();
    	if(friendsInvited == null)
    		return s.toString();
    	for(int i=0; i<friendsInvited.length; i++){
    		if(i > 0)
    			s.append("#");
    		s.append(friendsInvited[i]);
    	}
    	return s.toString();
    }

    public void closeSession(){

    }

    public void closeSessionClearCache(){

    }

    private void showDialogWithoutNotificationBar(String action, Bundle params) {

    }
    
    public int getStatus(){
    	return status;
    }

}
