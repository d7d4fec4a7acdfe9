/*
 * A square slot button that shows either an empty invite placeholder or one friend's name and
 * picture. clearFriend and setFriend switch between these two looks, and paint draws the
 * placeholder image itself whenever no friend is set. Tapping an empty slot, when the owning
 * DanceCardCtrl allows clicks, hides the credits popup and starts a multi-friend invite. When the
 * invite finishes, its callback awards credits, shows a message and reloads the owner's slots.
 */
package common.Credits;

import com.codename1.facebook.FaceBookAccess;
import com.codename1.io.NetworkEvent;
import com.codename1.ui.Button;
import com.codename1.ui.Component;
import com.codename1.ui.Display;
import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.geom.Dimension;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.plaf.Style;

import common.Database.PadLogger;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Springs.Spring;
import common.Facebook.FBInviterCallback;
import common.Facebook.FacebookHelper;
import common.Facebook.FriendOnFacebook;
import common.Mail.enumMsgIcon;
import common.Utilities.Utils;

import java.io.IOException;

public class DanceCardEntryButton extends Button {

	FriendOnFacebook friend = null;
	int danceCardWidth = 0;
	DanceCardCtrl ctrl = null;
	
	
	public DanceCardEntryButton(Spring parWidthSpring, DanceCardCtrl ctrl) {
		// The width is resolved once at construction, and every size in this class is a fraction
		// of it.
		danceCardWidth = parWidthSpring.getLengthX(Display.getInstance().getDisplayWidth(), null);
		this.ctrl = ctrl;
		
		clearFriend();
		
		addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				onClick();
			}
		});
	}

	
	/**
	 * The constructor also calls this, so every entry starts empty. The size is half the card
	 * width on each side; for example, a 320 px card gives 160x160.
	 */
	public final void clearFriend() {
		
		friend = null;
		setUIID("WhiteLabel");
		Style btnStyle = Utils.getStyleAllModes(this);
		
		btnStyle.setPadding(3, 3, 3, 3);
		btnStyle.setMargin(3, 3, 3, 3);
			    		
		setPreferredSize(new Dimension((int)(0.5f * danceCardWidth),  (int)(0.5f * danceCardWidth)));
		
		btnStyle.setFont(enumDeviceSize.getCreditsFont().font);
		btnStyle.setFgColor(0xffffff);

		btnStyle.setBgImage(Utils.loadImage("/danceCardEntry.png").image);
		btnStyle.setBackgroundType((byte) 34);
		
		setText("");		
	}
	
	/**
	 * A null friend falls back to clearFriend. Otherwise the text goes below the icon, and
	 * "Loading..." shows while the name is empty.
	 */
	public void setFriend(FriendOnFacebook friend) {

		this.friend = friend;
		
		if (friend == null) {
			clearFriend();
		} 
		else {
			try {
				//update UI
				Style btnStyle = Utils.getStyleAllModes(this);
				btnStyle.setBgImage(null);
				btnStyle.setAlignment(Component.CENTER);
				setPreferredSize(new Dimension((int)(0.5f * danceCardWidth),  (int)(0.5f * danceCardWidth)));
				this.setTextPosition(Component.BOTTOM);
		
				if (friend.name != null && friend.name.length()>0) {
					setText(friend.name);
				} else {
					setText("Loading...");
				}
				
				// The fetched picture is requested at 0.3 of the card width and is stored on the
				// friend object, so a later setFriend with the same object reuses it.
				if (friend.image != null) {
					setIcon(friend.image);
				} else { //retrieve from facebook
					setIcon(null);
					FaceBookAccess.getInstance().getPicture(friend.id, new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent evt) {
							NetworkEvent ne = (NetworkEvent) evt;
							friend.image = (Image) ne.getMetaData();
							setIcon(friend.image);
						}
					}, new Dimension((int)(0.3f * danceCardWidth),  (int)(0.3f * danceCardWidth)), false);
				}
			} catch (IOException ex) {
				PadLogger.warning(ex);
			}
		}
	}

	
	@Override
	public void paint(Graphics g) {
		
		if (friend != null) {
			super.paint(g);
		}
		else {
			// The placeholder is a square of half the stored width, centered in the bounds; for a
			// 320 px card that is 160x160 around the bounds' center.
			int w = danceCardWidth/2;
			Image image = Utils.loadImage("/danceCardEntry.png").image;

			Rectangle r = getBounds();
			g.drawImage(image, r.getX()+(r.getWidth()/2)-(w/2), r.getY()+(r.getHeight()/2)-(w/2), w, w);
		}
	}


	private void onClick() {
		// Filled slots ignore taps, and so do empty ones when the owner disables clicking.
		if (ctrl.clickable && friend == null) {
			CreditsCallbackManager.getInstance().hideCreditsPopup(true);
			
			// onFinish is a static field, so each tap replaces the previous handler; it is set
			// before the invite starts.
			FBInviterCallback.onFinish = new Runnable() {
				@Override
				public void run() {
					
					Thread t = new Thread(new Runnable() {
						
						@Override
						public void run() {
							PadLogger.debug("inside onFinish callback");
							if (Utils.isIOS()) {
								CreditsCallbackManager.getInstance().showHomeForm();
							}
							
							// The displayed reward is count * 3 * factor; for example, 2 invites
							// with a factor of 1 read "You gained 6 credits!".
							int count = BalanceManager.afterInvite(FBInviterCallback.friendsInvited);
							
							PadLogger.debug("showing after-message (you got credits...)");
							CreditsCallbackManager.getInstance().showMessagePopup(
								"You gained "+(count*3*BalanceManager.getFactor())+" credits!",
								"Keep on solving!",
								enumMsgIcon.Virgil, false, null,
								new Runnable() {
									@Override
									public void run() {
										CreditsCallbackManager.getInstance().showBalancePopup();
									}
								}
							); //show message popup
							
							ctrl.loadFriends(); //reload the entries
						}
					}); //t
					t.start();
				}
			};

			FacebookHelper.getInstance().facebookInviter.inviteMultipleFriends();
		}//if
	}//onClick	
}
