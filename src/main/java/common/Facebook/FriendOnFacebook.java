package common.Facebook;

import com.codename1.facebook.FaceBookAccess;
import com.codename1.facebook.User;
import com.codename1.io.NetworkEvent;
import com.codename1.ui.Image;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.list.DefaultListModel;

import common.Database.PadLogger;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One Facebook friend: id, name, picture and whether the friend has connected to the app. The
 * class also keeps the user's friend list as loaded from Facebook, and turns a friend list into
 * the text stored under "invitedFriends" and back.
 */
public class FriendOnFacebook {

	public String id = null;
	public String name = null;
	public Image image = null;
	public boolean connected = false;

	public static boolean friendsLoaded = false;
	public static boolean failedToLoad = false;

	private static FriendOnFacebook[] friendsCache = null;

	// stored list: one friend a line, fields id|connected|name, with \ escaping \, | and new line
	private static final char FIELD_SEP = '|';
	private static final char LINE_SEP = '\n';
	private static final char ESCAPE = '\\';

	public FriendOnFacebook(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Fetches the friend's name from Facebook and runs onFinish once it has arrived.
	 */
	public void getInfoFromFB(final Runnable onFinish) {
		final User user = new User();
		try {
			FaceBookAccess.getInstance().getUser(id, user, new ActionListener<NetworkEvent>() {
				public void actionPerformed(NetworkEvent evt) {
					name = user.getName();
					PadLogger.debug("FriendOnFacebook - got info for " + id + ": " + name);
					if (onFinish != null) {
						onFinish.run();
					}
				}
			});
		} catch (IOException ex) {
			PadLogger.warning(ex);
		}
	}

	/**
	 * The loaded friend with this id (case-insensitive), or null.
	 */
	public static FriendOnFacebook getFriendFromCache(String id) {
		// Read once into a local, so a load that finishes meanwhile cannot swap the array during
		// the loop.
		FriendOnFacebook[] friends = friendsCache;
		if (id == null || friends == null) {
			return null;
		}
		for (int i = 0; i < friends.length; i++) {
			if (friends[i] != null && id.equalsIgnoreCase(friends[i].id)) {
				return friends[i];
			}
		}
		return null;
	}

	/**
	 * The user's friends as last loaded by getMyFriends_old; null until a load has finished.
	 */
	public static FriendOnFacebook[] getFriendsCache() {
		return friendsCache;
	}

	/**
	 * Loads the user's friend list from Facebook into the cache. onFinish runs after a load,
	 * onError when the request cannot be made or is answered with an error code.
	 */
	public static void getMyFriends_old(final Runnable onFinish, final Runnable onError) {
		PadLogger.debug("FriendOnFacebook - loading friends");
		final DefaultListModel model = new DefaultListModel();
		final FaceBookAccess fba = FaceBookAccess.getInstance();

		ActionListener errorListener = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Consuming the event keeps the error from reaching the default network error
				// handling.
				evt.consume();
				PadLogger.debug("FriendOnFacebook - loading friends failed, code " + ((NetworkEvent)evt).getResponseCode());
				onLoadFailed(onError);
			}
		};

		// the request copies the listeners registered when it is made, so this one is only
		// needed while the request is created
		fba.addResponseCodeListener(errorListener);
		try {
			fba.getUserFriends("me", model, new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					Vector<FriendOnFacebook> friends = new Vector<FriendOnFacebook>();
					for (int i = 0; i < model.getSize(); i++) {
						Object item = model.getItemAt(i);
						if (item instanceof Hashtable) {
							Hashtable data = (Hashtable)item;
							Object friendID = data.get("id");
							if (friendID != null) {
								Object friendName = data.get("name");
								friends.add(new FriendOnFacebook(friendID.toString(), friendName == null ? null : friendName.toString()));
							}
						}
					}
					FriendOnFacebook[] result = new FriendOnFacebook[friends.size()];
					friends.copyInto(result);
					// The cache is replaced whole, never altered in place.
					friendsCache = result;
					friendsLoaded = true;
					// A later success clears an earlier failure.
					failedToLoad = false;
					PadLogger.debug("FriendOnFacebook - loaded " + result.length + " friends");
					if (onFinish != null) {
						onFinish.run();
					}
				}
			});
		} catch (IOException ex) {
			PadLogger.warning(ex);
			onLoadFailed(onError);
		} finally {
			// Removed on both paths, so the listener never stays on the shared FaceBookAccess.
			fba.removeResponseCodeListener(errorListener);
		}
	}

	private static void onLoadFailed(Runnable onError) {
		failedToLoad = true;
		if (onError != null) {
			onError.run();
		}
	}

	/**
	 * Reads a list written by toString. Returns null for null data; empty data gives an empty
	 * list. A name written as null reads back as null.
	 */
	public static FriendOnFacebook[] parseFriends(String data) {
		if (data == null) {
			return null;
		}
		Vector<FriendOnFacebook> friends = new Vector<FriendOnFacebook>();
		Vector<String> fields = new Vector<String>();
		StringBuilder field = new StringBuilder();
		int len = data.length();
		for (int i = 0; i < len; i++) {
			char c = data.charAt(i);
			// An escaped n is a new line and any other escaped character stands for itself; a lone
			// backslash at the end is kept as written.
			if (c == ESCAPE && i + 1 < len) {
				i++;
				char next = data.charAt(i);
				field.append(next == 'n' ? LINE_SEP : next);
			} else if (c == FIELD_SEP) {
				fields.add(field.toString());
				field.setLength(0);
			} else if (c == LINE_SEP) {
				fields.add(field.toString());
				field.setLength(0);
				addParsedFriend(friends, fields);
				fields.removeAllElements();
			} else {
				field.append(c);
			}
		}
		// A last line without a trailing new line is still read; data ending in a new line adds
		// nothing more.
		if (field.length() > 0 || fields.size() > 0) {
			fields.add(field.toString());
			addParsedFriend(friends, fields);
		}
		FriendOnFacebook[] result = new FriendOnFacebook[friends.size()];
		friends.copyInto(result);
		return result;
	}

	private static void addParsedFriend(Vector<FriendOnFacebook> friends, Vector<String> fields) {
		String friendID = fields.elementAt(0);
		// Lines with an empty id, such as blank lines, give no friend.
		if (friendID.length() == 0) {
			return;
		}
		// An empty name reads back as null, so the empty field written for a null name
		// round-trips; a real empty name also becomes null.
		String friendName = fields.size() > 2 && fields.elementAt(2).length() > 0 ? fields.elementAt(2) : null;
		FriendOnFacebook friend = new FriendOnFacebook(friendID, friendName);
		// Only "1" means connected; a missing or other field reads as not connected.
		friend.connected = fields.size() > 1 && "1".equals(fields.elementAt(1));
		friends.add(friend);
	}

	/**
	 * Writes the friends (id, connected, name) as text for Storage; null entries are skipped.
	 */
	public static String toString(FriendOnFacebook[] friends) {
		StringBuilder sb = new StringBuilder();
		if (friends == null) {
			// Null gives empty text, which parseFriends reads as an empty list, not null.
			return sb.toString();
		}
		for (int i = 0; i < friends.length; i++) {
			FriendOnFacebook friend = friends[i];
			// Entries without an id are skipped too, since parseFriends would drop them anyway.
			if (friend == null || friend.id == null) {
				continue;
			}
			appendEscaped(sb, friend.id);
			sb.append(FIELD_SEP);
			sb.append(friend.connected ? '1' : '0');
			sb.append(FIELD_SEP);
			if (friend.name != null) {
				appendEscaped(sb, friend.name);
			}
			sb.append(LINE_SEP);
		}
		return sb.toString();
	}

	private static void appendEscaped(StringBuilder sb, String str) {
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c == ESCAPE || c == FIELD_SEP) {
				sb.append(ESCAPE).append(c);
			} else if (c == LINE_SEP) {
				sb.append(ESCAPE).append('n');
			} else {
				sb.append(c);
			}
		}
	}
}
