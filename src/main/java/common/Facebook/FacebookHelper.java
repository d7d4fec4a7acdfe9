package common.Facebook;

import com.codename1.facebook.FaceBookAccess;
import com.codename1.facebook.User;
import com.codename1.io.AccessToken;
import com.codename1.io.NetworkEvent;
import com.codename1.io.NetworkManager;
import com.codename1.io.Storage;
import com.codename1.social.FacebookConnect;
import com.codename1.social.LoginCallback;
import com.codename1.ui.Image;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;

import common.Credits.Activator;
import common.Database.PadLogger;

import java.io.IOException;
import java.util.Vector;

/**
 * Facebook session of the app: sign-in (through Codename One's Facebook support), the token kept
 * in Storage under "facebookToken", the user's id and picture, invites and the friends sync. One
 * shared instance, set by the app.
 */
public abstract class FacebookHelper {

	private static FacebookHelper instance = null;

	public static FacebookHelper getInstance() {
		return instance;
	}

	public static void setInstance(FacebookHelper helper) {
		instance = helper;
	}

	public IFacebookInviter facebookInviter = null;

	protected ActionListener listener = null;
	protected Runnable onLogin = null;
	protected boolean duringLogin = false;
	protected boolean tokenSet = false;

	private String friendsSyncURL = null;
	private String myID = null;
	private Image myPicture = null;
	// friend ids the sync server was last told about
	private Vector<String> syncedFriends = new Vector<String>();

	/**
	 * true to sign in through the native Facebook SDK where the device has it; false for the
	 * web sign-in.
	 */
	public abstract boolean shouldUseSDK();

	/**
	 * Called once a sign-in has stored its token.
	 */
	public abstract void afterLogin();

	public abstract void refreshFBData();

	public abstract void resetAccount();

	/**
	 * Signs in the first time; afterwards reuses the stored token, refreshes the data and runs
	 * onLogin. Returns true when a sign-in was started.
	 */
	public boolean init(Runnable onLogin) {
		// While a sign-in runs, the call returns false and keeps the earlier onLogin.
		if (duringLogin) {
			return false;
		}
		// On a first sign-in onLogin is only kept; here it runs only on the stored-token path, and
		// afterLogin follows a new sign-in.
		this.onLogin = onLogin;
		if (isFirstLogin()) {
			login();
			return true;
		}
		// The token in Storage is set again each run, so later Graph calls are authorized without
		// a new sign-in.
		FaceBookAccess.setToken((String)Storage.getInstance().readObject("facebookToken"));
		tokenSet = true;
		refreshFBData();
		if (onLogin != null) {
			onLogin.run();
		}
		return false;
	}

	/**
	 * Starts a sign-in. On success the token is stored under "facebookToken", the data is
	 * refreshed and afterLogin runs.
	 */
	public void login() {
		duringLogin = true;
		final FacebookConnect fb = FacebookConnect.getInstance();
		// The native SDK is used only when the subclass asks for it and the device supports it;
		// otherwise the web sign-in is shown.
		if (shouldUseSDK() && fb.isFacebookSDKSupported()) {
			fb.setCallback(new LoginCallback() {
				public void loginSuccessful() {
					onToken(fb.getToken());
				}

				public void loginFailed(String errorMessage) {
					PadLogger.debug("Facebook login failed - " + errorMessage);
					duringLogin = false;
				}
			});
			fb.doLogin();
		} else {
			FaceBookAccess.getInstance().showAuthentication(new ActionListener<ActionEvent>() {
				public void actionPerformed(ActionEvent evt) {
					Object source = evt.getSource();
					// The web sign-in reports the token as a String or an AccessToken; any other
					// source is a failure.
					if (source instanceof String) {
						onToken((String)source);
					} else if (source instanceof AccessToken) {
						onToken(((AccessToken)source).getToken());
					} else {
						PadLogger.debug("Facebook login failed - " + source);
						duringLogin = false;
					}
				}
			});
		}
	}

	private void onToken(String token) {
		// Without a token the sign-in ends and nothing is stored, so isFirstLogin stays true.
		if (token == null) {
			duringLogin = false;
			return;
		}
		// The token is stored and set before the refresh, so refreshFBData and afterLogin already
		// see a signed-in state.
		Storage.getInstance().writeObject("facebookToken", token);
		FaceBookAccess.setToken(token);
		tokenSet = true;
		duringLogin = false;
		refreshFBData();
		afterLogin();
	}

	/**
	 * true until a sign-in has stored a token.
	 */
	public boolean isFirstLogin() {
		return Storage.getInstance().readObject("facebookToken") == null;
	}

	public boolean everLoggedIn() {
		return Storage.getInstance().readObject("facebookToken") != null;
	}

	/**
	 * The user's Facebook id; null until it has been fetched. A fetch is started while it is
	 * unknown and a token is set.
	 */
	public String getMyID() {
		// The fetch is asynchronous, so the first call returns null. Each call made before the id
		// arrives starts another fetch.
		if (myID == null && tokenSet) {
			final User me = new User();
			try {
				FaceBookAccess.getInstance().getUser("me", me, new ActionListener<NetworkEvent>() {
					public void actionPerformed(NetworkEvent evt) {
						if (me.getId() != null) {
							myID = me.getId();
						}
					}
				});
			} catch (IOException ex) {
				PadLogger.warning(ex);
			}
		}
		return myID;
	}

	/**
	 * Starts fetching the user's picture and returns the last one fetched (null before).
	 */
	public Image getMyPicture() {
		// Each call starts a new fetch, even when a picture is already known.
		if (tokenSet) {
			try {
				FaceBookAccess.getInstance().getPicture("me", new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						Object image = ((NetworkEvent)evt).getMetaData();
						if (image instanceof Image) {
							myPicture = (Image)image;
						}
					}
				}, null, true);
			} catch (IOException ex) {
				PadLogger.warning(ex);
			}
		}
		return myPicture;
	}

	public void setFriendsSyncURL(String url) {
		friendsSyncURL = url;
	}

	/**
	 * Tells the sync server which of the loaded friends are new and which are gone since the last
	 * sync. Does nothing until the user's id and the friend list are known.
	 */
	public void SyncFriends() {
		String userID = getMyID();
		FriendOnFacebook[] friends = FriendOnFacebook.getFriendsCache();
		// Without the id, the loaded friends or a sync URL, nothing is sent and syncedFriends
		// stays as it was.
		if (userID == null || friends == null || friendsSyncURL == null) {
			PadLogger.debug("SyncFriends - nothing to sync yet");
			return;
		}

		Vector<String> current = new Vector<String>();
		Vector<String> added = new Vector<String>();
		for (int i = 0; i < friends.length; i++) {
			// Duplicate ids in the loaded list count once.
			if (friends[i] != null && friends[i].id != null && !current.contains(friends[i].id)) {
				current.add(friends[i].id);
				if (!syncedFriends.contains(friends[i].id)) {
					added.add(friends[i].id);
				}
			}
		}
		Vector<String> removed = new Vector<String>();
		for (int i = 0; i < syncedFriends.size(); i++) {
			if (!current.contains(syncedFriends.get(i))) {
				removed.add(syncedFriends.get(i));
			}
		}

		// The requests are only queued; syncedFriends takes the new list at once, whatever the
		// server answers.
		queue(FriendsCR.createRequests(userID, toArray(added), true, friendsSyncURL));
		queue(FriendsCR.createRequests(userID, toArray(removed), false, friendsSyncURL));
		syncedFriends = current;
		PadLogger.debug("SyncFriends - " + added.size() + " added, " + removed.size() + " removed");
	}

	private static String[] toArray(Vector<String> ids) {
		String[] result = new String[ids.size()];
		ids.copyInto(result);
		return result;
	}

	private static void queue(Vector<FriendsCR> requests) {
		for (int i = 0; i < requests.size(); i++) {
			NetworkManager.getInstance().addToQueue(requests.get(i));
		}
	}

	/**
	 * Ids of the invited friends known to have connected to the app.
	 */
	public String[] getRegisteredFriends() {
		FriendOnFacebook[] invited = InvitedFriendsCollection.getInstance().getInvitedFriends();
		Vector<String> ids = new Vector<String>();
		for (int i = 0; i < invited.length; i++) {
			if (invited[i] != null && invited[i].connected) {
				ids.add(invited[i].id);
			}
		}
		return toArray(ids);
	}

	/**
	 * Records the friend as invited and reports the invite to the activation server. Returns
	 * whether the friend found a place in the invited list.
	 */
	public boolean inviteFriend(String friendID) {
		// The invite is reported to Activator even when the collection did not take the friend.
		boolean result = InvitedFriendsCollection.getInstance().addToInvitedFriends(friendID);
		Activator.invite(friendID);
		return result;
	}
}
