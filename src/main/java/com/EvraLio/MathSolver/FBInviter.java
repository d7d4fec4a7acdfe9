/*
 * Declares the native-interface contract for Facebook and WhatsApp invites: callers start an
 * invite, then read completion, request id and invited friends from the same implementation.
 */
package com.EvraLio.MathSolver;

import com.codename1.system.NativeInterface;

public interface FBInviter extends NativeInterface {

	public void invite(String msgTitle, boolean excludeAppUsers);

	public void inviteSpecificUser(String userID, String msgTitle);

	public boolean isSessionOpen();

	public boolean getCompleted();

	public String getRequestID();

	public String getFriendsInvited();

	public void closeSession();

	public void closeSessionClearCache();

	public boolean hasWhatsapp();

	boolean inviteWhatsapp(String msgTitle);
	
}
