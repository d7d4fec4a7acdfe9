/*
 * Facebook helper that reports shouldUseSDK as false and works from a stored token. init does
 * nothing unless the app manager enables Facebook Connect. On first login it shows the login form
 * and returns true. Otherwise it restores the saved token, installs a listener that starts a new
 * login on response code 400, and refreshes profile and friend data. getInstance creates one
 * shared instance lazily.
 */
package common.AppManager;

import com.codename1.facebook.FaceBookAccess;
import com.codename1.io.NetworkEvent;
import com.codename1.io.Storage;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;

import common.Facebook.FacebookHelper;
import common.Facebook.FriendOnFacebook;

public class FacebookConnection extends FacebookHelper {
	
	static FacebookConnection instance = null;

	@Override
	public boolean shouldUseSDK() {
		return false;
	}

	public static FacebookConnection getInstance() {
		if (instance == null) {
			instance = new FacebookConnection();
		}
		return instance;
	}

	public boolean init() {
		boolean ret = false;
		if (AppManagerBase.getInstance().getFacebookConnect()) {

			setFriendsSyncURL("http://quizserver.example/RaceDB");
			FaceBookAccess fba = FaceBookAccess.getInstance();

			if (isFirstLogin()) {
				System.out.println("first login to FB");
				AppManagerBase.getInstance().ShowForm(AppManagerBase.getInstance().getLoginForm(), true);

				ret = true;
			} else {

				String TOKEN = (String) Storage.getInstance().readObject("facebookToken");
				FaceBookAccess.setToken(TOKEN);

				// The previous listener is removed before a new one is added, so repeated init
				// calls leave only one attached.
				if (listener != null)
					fba.removeResponseCodeListener(listener);
				listener = new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						System.out.println("token has expired");
						NetworkEvent ne = (NetworkEvent) evt;
						// Every response-code event reaches this listener, but only 400 triggers a
						// new login.
						if (ne.getResponseCode() == 400)
						{
							login();
						}
					}
				};
				fba.addResponseCodeListener(listener);

				refreshFBData();
			}
		}
		return ret;
	}


	/**
	 * After login, shows the start form again with a back transition, if a start form exists.
	 */
	@Override
	public void afterLogin() {
		if (AppManagerBase.getInstance().getStartForm() != null)
			AppManagerBase.getInstance().getStartForm().showBack();
	}

	/**
	 * Fetches the user's picture, then loads friends; when the list arrives, friends are synced
	 * first and the app manager's activity sync runs after.
	 */
	@Override
	public void refreshFBData() {
		System.out.println("refreshing FB data");
		getMyPicture();
		FriendOnFacebook.getMyFriends_old(new Runnable() {
			public void run() {
				SyncFriends();
				AppManagerBase.getInstance().SyncActivity();
			}
		},null);

	}

	public void resetAccount() {

	}
}
