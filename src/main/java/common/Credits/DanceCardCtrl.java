/*
 * Builds a ten-slot grid of invite entries and fills it from the shared invited-friends
 * collection. The constructor chooses one of two modes from the test group: a titled mode with
 * clickable empty slots, or a mode that shows only connected friends and sets clickable to false.
 * Each slot is a DanceCardEntryButton that holds this control, reads its clickable flag, and calls
 * loadFriends after an invite finishes. loadFriends runs once on the UI thread after construction,
 * and again through callSerially whenever the collection fires an action event.
 */
package common.Credits;

import com.codename1.ui.Button;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Label;
import com.codename1.ui.TextArea;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.plaf.Style;
import com.codename1.ui.table.TableLayout;

import common.Display.Scaleable.enumDeviceSize;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Display.Springs.enumAnchorType;
import common.Facebook.FacebookHelper;
import common.Facebook.FriendOnFacebook;
import common.Facebook.InvitedFriendsCollection;
import common.Utilities.TestGroupsManager;
import common.Utilities.Utils;

import java.util.Vector;

public class DanceCardCtrl extends Container {

	/**
	 * The constructor creates exactly this many entry buttons and loadFriends loops over it; the
	 * 5-row by 2-column table below holds exactly these ten.
	 */
	final private int DanceCardLen = 10; //max 10 entries
	
	final public boolean multiInvite = true;
	
	DanceCardEntryButton[] friendsCtrls = null;
	
	/**
	 * Set only in the constructor; when true, loadFriends lists connected friends without
	 * duplicates instead of copying the collection slot by slot.
	 */
	public boolean showOnlyVerifiedFriends = false;
	boolean clickable = true; 

	Container friendsCont;
	Container noConnectionCont;
	
	
	/**
	 * parWidthSpring goes to every entry, which resolves it against the display width to size
	 * itself; scrollableY affects only the slot grid.
	 */
	public DanceCardCtrl(Spring parWidthSpring, boolean scrollableY) {
		super();
		setLayout(new SpringsLayout());

		//ads-by-default group: entries are not clickable and only connected friends are shown
		if (TestGroupsManager.showAdsByDefault()) {
			clickable = false; //disable the clicking on empty entries
			showOnlyVerifiedFriends = true;
		} else {
			clickable = true;
			showOnlyVerifiedFriends = false;
		}

		// background click button
		Button bgBtn = new Button(" ");
		bgBtn.setUIID("TransparentLabel");
		// Zero springs tie this transparent button to the edges; it is added first, so the title
		// and grid come after it.
		addComponent(new SpringsPlacing(bgBtn, Spring.Zero, Spring.Zero, null, null, Spring.Zero, Spring.Zero), bgBtn);			
		
		// Label Invite Your friends
		TextArea lblTitle;
		
		if (!showOnlyVerifiedFriends) {
			lblTitle = new TextArea("Invite friends to get more credits");
			lblTitle.setUIID("TransparentLabel");
			lblTitle.setEditable(false);
			Style titleStyle = Utils.getStyleAllModes(lblTitle);
			titleStyle.setFont(enumDeviceSize.getCreditsFont().font);
			titleStyle.setAlignment(Component.CENTER);
			titleStyle.setFgColor(0xb9f95b);
			
			addComponent(new SpringsPlacing(lblTitle, Spring.Centered, new Spring(0,0), new Spring(100,0), null,null,null), lblTitle);			
		}
		else {
			// This blank title has zero preferred height, so the grid still has an anchor and
			// starts at the top.
			lblTitle = new TextArea(" ");
			lblTitle.setUIID("TransparentLabel");
			lblTitle.setEditable(false);
			lblTitle.setPreferredH(0);
			
			addComponent(new SpringsPlacing(lblTitle, Spring.Centered, new Spring(0,0), new Spring(100,0), null,null,null), lblTitle);			
		}
				
				
				
		friendsCont = new Container();
		TableLayout tl = new TableLayout(5, 2);
		friendsCont.setLayout(tl);

		friendsCont.setScrollableX(false);

		friendsCont.setScrollableY(scrollableY);
			
		// The top spring is anchored to the title's bottom edge with zero offset, so the grid sits
		// directly under the title in both modes.
		addComponent(new SpringsPlacing(friendsCont, Spring.Zero, new Spring(0, 0).setAnchor(lblTitle, enumAnchorType.BOTTOM), null, null, Spring.Zero, Spring.Zero), friendsCont);			

		friendsCtrls = new DanceCardEntryButton[DanceCardLen];
		for (int i=0 ; i<DanceCardLen ; i++) {
			friendsCtrls[i] = new DanceCardEntryButton(parWidthSpring, this);
			friendsCont.addComponent(friendsCtrls[i]);
		}			
		
		
		/////////////////////////////////////////////////////////////////////////////
		// Failed to load friends container
		noConnectionCont = new Container(new SpringsLayout());
		noConnectionCont.setUIID("DarkBG");

		final Label lblNoCon = new Label("No connection with Facebook");
		lblNoCon.setUIID("WhiteLabel");
		noConnectionCont.addComponent(new SpringsPlacing(lblNoCon, Spring.Centered, new Spring(30,0), null, null, null, null), lblNoCon);
		
		Button btnRetry = new Button("Retry");
		btnRetry.setUIID("KBBlack");
		noConnectionCont.addComponent(new SpringsPlacing(btnRetry, Spring.Centered, new Spring(10,0).setAnchor(lblNoCon, enumAnchorType.BOTTOM), null, null, null, null), btnRetry);

		btnRetry.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
			}
		});
		//TODO: retry button
		/////////////////////////////////////////////////////////////////////////////
		
		Display.getInstance().callSerially(new Runnable() {
			@Override
			public void run() {
				loadFriends();
			}
		});
		
		// Any change in the shared collection refills the card, and the refill is posted to the UI
		// thread through callSerially.
		InvitedFriendsCollection.getInstance().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				Display.getInstance().callSerially(new Runnable() {
					@Override
					public void run() {
						loadFriends();
					}
				});
			}
		});
		
		// Example: a 40 px title, a 400 px grid and 5 px of padding on each side give a height of
		// 80 + 400 + 10 = 490; with the zero-height title, only the grid and its padding count.
		setPreferredH(lblTitle.getPreferredH() * 2 + friendsCont.getPreferredH() + friendsCont.getStyle().getPadding(Component.TOP) +  friendsCont.getStyle().getPadding(Component.BOTTOM));
	}


	@Override
	public void revalidate(){
		super.revalidate();
	}
	
	
	//////////////////////////////////////////////
	private void showNoConnection() {
		noConnectionCont.setVisible(true);
		noConnectionCont.setEnabled(true);
		noConnectionCont.setFocusable(true);
	}
	
	private void hideNoConnection() {
		noConnectionCont.setVisible(false);		
		noConnectionCont.setEnabled(false);		
		noConnectionCont.setFocusable(false);
	}
	//////////////////////////////////////////////
	
	
	public final void adjustFriendsBankStatus() {
		if (FriendOnFacebook.friendsLoaded) {
			hideNoConnection();
		} else if (FriendOnFacebook.failedToLoad) {
			showNoConnection();
		} else {
			hideNoConnection();
		}
		this.revalidate();
	}
	
	
	
	/**
	 * If the user never logged in, the slots are left as they are, but the card is still
	 * revalidated.
	 */
	public final void loadFriends() {
		if (FacebookHelper.getInstance().everLoggedIn()) {
			FriendOnFacebook[] invitedFriends = InvitedFriendsCollection.getInstance().getInvitedFriends();
			//show only connected friends
			if (showOnlyVerifiedFriends) {
				int i;
				for (i=0 ; i<DanceCardLen ; i++) {
					friendsCtrls[i].clearFriend();
				}
				
				//collect the connected friends, skipping duplicate ids
				Vector<FriendOnFacebook> friends = new Vector<FriendOnFacebook>();
				for (i=0 ; i<invitedFriends.length ; i++) {
					if (invitedFriends[i]!=null && invitedFriends[i].connected) {
						boolean found = false;
						for (int j=0 ; j<friends.size() ; j++) {
							// Ids are compared ignoring case, and the first occurrence keeps its
							// place in the order.
							if (friends.get(j).id.equalsIgnoreCase(invitedFriends[i].id)) {
								found = true;
								break;
							}
						}
						if (!found) {
							friends.add(invitedFriends[i]);
						}
					}
				}
				// This stops at whichever is shorter, the list or the slots. For example, 12
				// unique connected friends fill slots 0 to 9, while 3 fill slots 0 to 2 and leave
				// the other seven cleared.
				for (i=0 ; i<friends.size() && i<friendsCtrls.length ; i++) {
					friendsCtrls[i].setFriend(friends.get(i));
				}
			}
			else {
				//clear all entries first, then fill the invited friends by position
				int i;
				for (i=0 ; i<DanceCardLen ; i++) {
					friendsCtrls[i].clearFriend();
				}
				// Slot i mirrors index i of the collection array, so a null there leaves that slot
				// empty instead of moving later friends up.
				for (i=0 ; i<DanceCardLen ; i++) {
					if (invitedFriends[i] != null) {
						friendsCtrls[i].setFriend(invitedFriends[i]);
					}
				}//for i
			}
		}//if logged in
		revalidate();
	}

}
