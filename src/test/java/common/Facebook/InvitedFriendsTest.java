package common.Facebook;

import static org.junit.Assert.*;

import org.junit.Test;

import com.codename1.io.Storage;

import testsupport.CN1;

public class InvitedFriendsTest {
	/**
	 * The invited friends are written to Storage as they are added and read back, as the app
	 * does on its next start.
	 */
	@Test
	public void invitedListSurvivesReload() throws Exception {
		CN1.onEdt(new CN1.Job() {
			public void run() {
				Storage.getInstance().deleteStorageFile("invitedFriends");
				InvitedFriendsCollection.instance = null;
				FriendOnFacebook dana = new FriendOnFacebook("A17", "Dana | Lee\nJr");
				dana.connected = true;
				assertTrue(InvitedFriendsCollection.getInstance().addToInvitedFriendsList(dana));
				assertTrue(InvitedFriendsCollection.getInstance().addToInvitedFriendsList(new FriendOnFacebook("b22", null)));

				InvitedFriendsCollection.instance = null;
				InvitedFriendsCollection friends = InvitedFriendsCollection.getInstance();
				assertEquals(2, friends.Count());
				assertEquals("A17,b22", friends.getInvitedFriendsListStr());
				assertEquals("Dana | Lee\nJr", friends.getFriend("A17").name);
				assertTrue(friends.getFriend("A17").connected);
				assertNull(friends.getFriend("b22").name);
				assertFalse(friends.getFriend("b22").connected);
				assertTrue(friends.isInvited("a17"));
				assertFalse(friends.isInvited("c33"));
			}
		});
	}
}
