package com.EvraLio.MathSolver;

import com.codename1.ui.Dialog;

public class FBInviterSolverSimulator implements FBInviter {
	
	public void inviteSpecificUser(String userID, String msgTitle) {

	}

	public void invite(String msgTitle, boolean excludeAppUsers) {
		Dialog.show("invite", msgTitle, "OK", null);
		
	}

	public boolean isSessionOpen() {
		return false;
	}

	public boolean getCompleted() {
		return false;
	}

	public String getRequestID() {
		return null;
	}

	public String getFriendsInvited() {
		return null;
	}

	public void closeSession() {

	}

	public void closeSessionClearCache() {

	}

	public int getStatus() {
		return 0;
	}
	
	@Override
	public boolean hasWhatsapp() {
		// Pretends WhatsApp exists so the WhatsApp path can be exercised in the simulator.
		return true;
	}

	@Override
	public boolean inviteWhatsapp(String msgTitle) {
		return true;
	}

	public boolean isSupported() {
		return true;
	}

}
