/*
 * Solver-specific subclass of FacebookHelper, kept as the helper's single stored instance. init
 * either starts a first login or restores the saved token, then adds a listener that logs in again
 * when a response returns 400. The restore path and afterLogin both start the friends sync and run
 * the saved onLogin callback. The sync is one background thread that calls SyncFriends every ten
 * minutes while syncingFriends is true.
 */
package com.NorlaBex.General;

import com.codename1.facebook.FaceBookAccess;
import com.codename1.io.NetworkEvent;
import com.codename1.io.Storage;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;

import common.Database.PadLogger;
import common.Facebook.FacebookHelper;
import common.Management.AppInfo;

import java.io.IOException;

public class SolverFacebookConnection extends FacebookHelper {
	private boolean syncingFriends = false;
	Thread friendsSyncThread = null;
	
	
	public boolean shouldUseSDK() {
		return true;
	}

	/**
	 * Created lazily and stored through FacebookHelper.setInstance; the cast assumes that any
	 * stored instance is this subclass.
	 */
	public static SolverFacebookConnection getInstance() {
		SolverFacebookConnection helper = (SolverFacebookConnection)FacebookHelper.getInstance();
		
		if (helper == null) {
			helper = new SolverFacebookConnection();
			FacebookHelper.setInstance(helper);				
		}
		
		return helper;
	}
	
	private SolverFacebookConnection() {
		setFriendsSyncURL("http://solver-sync.example/SolverFBSync");
	}
	
	/*
	 * Initialize facebook.
	 * This starts a login attempt if first time. otherwise, gets the Id and other details based on token
	 */
	public boolean init(final Runnable onLogin) {
		// Returns true only when a first login was started. It returns false when Facebook connect
		// is off, a login is already in progress, or a saved token was restored.
		boolean result = false;
		PadLogger.debug("MathSolver - Application initialized");
		
		if (AppInfo.getInstance().FacebookConnect && !duringLogin) {		
			this.onLogin = onLogin;
			final FaceBookAccess fba = FaceBookAccess.getInstance();
			
			// On first login, onLogin is kept in its field and is run later by afterLogin.
			if (isFirstLogin()) { 
				PadLogger.debug("MathSolver - first login");
				System.out.println("first login to FB");
				login();
				PadLogger.debug("MathSolver - after login");
				result = true;
			}
			else { // already logged in
				// The token saved under "facebookToken" is put back into FaceBookAccess without
				// logging in.
				final String TOKEN = (String)Storage.getInstance().readObject("facebookToken");
				FaceBookAccess.setToken(TOKEN);
				tokenSet = true;
	            
	            // The earlier listener is removed first, so calling init again does not stack
	            // listeners.
	            if (listener != null)
					fba.removeResponseCodeListener(listener);
				listener = new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						System.out.println("token has expired");
						NetworkEvent ne = (NetworkEvent)evt;
						// The listener receives every response code, but only 400 triggers a new
						// login.
						if(ne.getResponseCode() == 400) { //token has expired
							login(); // log in again to get a fresh token
						}
					}
				};
				fba.addResponseCodeListener(listener);
 			
				refreshFBData();
				// On this path onLogin runs right away, on the caller's thread.
				duringLogin = false;
				startSyncingFriends();
				
				if (onLogin != null) {
					onLogin.run();
				}
			}
		}

		return result;
	}
	
	public boolean everLoggedIn() {
		// Each positive check also makes sure the friends sync is running.
		boolean res = super.everLoggedIn();
		
		if (res) {
			startSyncingFriends();
		}
		
		return res;
	}
	
	public void afterLogin() {
		PadLogger.debug("MathSolver - after login");
		
		// Re-initializing the Credits Popup 
		if (SolverAppManager.getInstance().equationsForm != null) {
			((EquationsForm)SolverAppManager.getInstance().equationsForm).showBack();
			SolverAppManager.getInstance().equationsForm.showCreditsPopup();
		}
		
		startSyncingFriends();
		if (onLogin != null)
			onLogin.run();
	}
	
	public void refreshFBData() {
		PadLogger.debug("MathSolver - refreshing FB data");
		System.out.println("refreshing FB data");
		getMyPicture();
	}

	public void resetAccount() {
	}

	public boolean inviteFriend(final String friendID) {
		boolean result;
		
		// Returns false when the user never logged in. Otherwise the wall post runs on its own
		// thread, and the base result is returned without waiting for it.
		if (!FacebookHelper.getInstance().everLoggedIn()) {
			result = false;
		}
		else {
			Thread t = new Thread(new Runnable() {

				public void run() {
					try {
						PadLogger.warning("inviting " + friendID + " to use SolveIt");
						FaceBookAccess.getInstance().postOnWall(friendID, 
																"I'm using SolveIt to solve my math homework the easy way!", 
																"SolveIt!",
																"http://solveit.example",
																"SolveIt is a great app that lets you solve math problems easily. Just type in your problem and get the full step-by-step solution!",
																"http://solveit.example/Mathsolver_Icon_1024.png",
																"SolveIt - Math Solver",
																new ActionListener() {
																	public void actionPerformed(ActionEvent evt) {																		
																		PadLogger.debug("MathSolver - invited friend " + friendID);
																	}
																});
					} catch (IOException ex) {
						PadLogger.warning(ex);
					}
				}
			});	

			t.start();
			return super.inviteFriend(friendID);
		}
		
		return result;
	}
	
	private void startSyncingFriends() {
		// The flag makes repeated calls start only one thread while syncing is on.
		if (AppInfo.getInstance().syncFriendsStatus () && !syncingFriends) {
			syncingFriends = true;
			friendsSyncThread = new Thread(new Runnable() {
				public void run() {
					// Each pass syncs only while the flag is set, then sleeps 10 × 60 × 1000 =
					// 600,000 ms. An interrupt only logs a message, and the loop goes on with
					// syncing skipped.
					while (true) {
						if (syncingFriends) {
							try {
								SyncFriends();					
							} catch (Exception e) {
								PadLogger.warning(e);
							}
						}
						
						try {
							Thread.sleep(10 * 60 * 1000);
						} catch (InterruptedException e) {
							PadLogger.debug("killing friends sync thread");
						}
					}
				}
			});
			friendsSyncThread.start();
		}
	}
	
	/**
	 * Clears the flag and interrupts the thread so it wakes from its sleep.
	 */
	private void stopSyncingFriends() {
		if (syncingFriends) {
			syncingFriends = false;
			if (friendsSyncThread != null && friendsSyncThread.isAlive()) {
				friendsSyncThread.interrupt();
			}
		}
	}
	
}
