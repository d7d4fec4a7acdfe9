/*
 * Builds a square popup that shows the user's credit balance, with a picture above the text and a
 * close button in the corner, all placed by SpringsLayout. The constructor checks the current app
 * once: for YHOMEWORK and ALGEBRAIN it uses a flat background, tighter label spacing and the
 * "close-button" image, and for every other app it uses a painted background and the "x-close"
 * images. The balance text comes from getBalanceTxt, which reads BalanceManager; updateBalance
 * re-runs it into the same label. The close button asks the handler registered in
 * CreditsCallbackManager to hide the popup.
 */
package common.Credits;

import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Label;
import com.codename1.ui.Painter;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.plaf.Style;

import common.Controls.ImageButton;
import common.Display.PaintedPopup;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Display.Springs.enumAnchorType;
import common.Management.AppInfo;
import common.Management.enumAppID;
import common.MathMagics.Controls.ColorPainter;
import common.Utilities.Utils;

public class BalancePopup extends Container{
	
	Label lblBalance;
	ImageButton btnClose;
	
	public BalancePopup(){
		this.setFocusable(true);
		this.setScrollableX(false);
		this.setScrollableY(false);
		this.setLayout(new SpringsLayout());
		// Decided once here and reused for the background, the label spacing and the close
		// button's image and placement.
		boolean algebraSolver = false;
		if (AppInfo.getInstance().getCurrentAPP() == enumAppID.YHOMEWORK||
				AppInfo.getInstance().getCurrentAPP() == enumAppID.ALGEBRAIN){
			algebraSolver = true;
		}
		
		if (algebraSolver){
			this.setUIID("popupBG_flat");
		}
		else{
		
			this.setUIID("TransparentLabel");
			Style style = Utils.getStyleAllModes(this);
			// Utils.useStyle picks a ColorPainter whose shadow size is 10 pixels scaled to the
			// device; otherwise a PaintedPopup draws the background.
			if (Utils.useStyle){
				int shadowSize = enumDeviceSize.pixelsOnDevice(10);
				style.setBgPainter(new ColorPainter(
						0xffffff,0,0,-shadowSize,shadowSize,shadowSize,-shadowSize));
			}
			else{
				Painter p = new PaintedPopup(null, false);
				style.setBgPainter(p);
			}	
		}
		
		int w = Display.getInstance().getDisplayWidth();
		int h = Display.getInstance().getDisplayHeight();
		// The side is 90% of the shorter screen dimension, so the square fits in either
		// orientation; a 1080x1920 display gives 0.9 * 1080 = 972 pixels.
		int s = (int) ((double) 0.9 * Math.min(w,h)); 
		this.setPreferredH(s);
		this.setPreferredW(s);
		Container innerCont = new Container(new SpringsLayout());
		this.addComponent(new SpringsPlacing(
									innerCont,
									new Spring(0,0).setMin(10),
									new Spring(0,0).setMin(10),
									null,null,
									new Spring(0,0).setMin(10),
									new Spring(0,25)),
						innerCont);
		innerCont.setFocusable(true);
		innerCont.setScrollableX(false);
		innerCont.setScrollableY(false);
		// The unselected style is shared with the selected, disabled and pressed states, so
		// focusing or pressing the inner container never changes how it looks.
		Style style = innerCont.getUnselectedStyle();
		innerCont.setSelectedStyle(style);
		innerCont.setDisabledStyle(style);
		innerCont.setPressedStyle(style);
		
		// The text is read only at construction; a later balance change shows only after
		// updateBalance is called.
		lblBalance = new Label(this.getBalanceTxt());
		lblBalance.setUIID("WhiteLabel");
		Style lblStyle = Utils.getStyleAllModes(lblBalance);
		lblStyle.setAlignment(Component.CENTER);
		lblStyle.setFont(enumDeviceSize.getCreditsFont().font);
		// The two placements differ only in their last Spring (25 against 50); either way the
		// label gets a minimum height of 1.5 times its font height so the text is not clipped.
		if (algebraSolver){
			innerCont.addComponent(new SpringsPlacing(lblBalance, 
												Spring.Centered,
												null, 
												new Spring(90,0),
												new Spring(0,0).setMin(lblBalance.getUnselectedStyle().getFont().getHeight()*1.5),
												null,
												new Spring(0,25)),
								   lblBalance);
		}
		else{
			innerCont.addComponent(new SpringsPlacing(lblBalance, 
												Spring.Centered,
												null, 
												new Spring(90,0),
												new Spring(0,0).setMin(lblBalance.getUnselectedStyle().getFont().getHeight()*1.5),
												null,
												new Spring(0,50)),
								   lblBalance);
		}
		
		// The label keeps its placement even when no icon is set, so the layout is the same
		// whether or not Utils.useStyle is on.
		Label lblPic = new Label(" ");
		if (!Utils.useStyle){
			lblPic.setIcon(Utils.loadImage("/happy4.png").image);
			lblPic.setUIID("TransparentLabel");
		}
		// Anchored to the top of lblBalance, so the picture always sits above the balance text.
		innerCont.addComponent(new SpringsPlacing(lblPic,
											Spring.Centered, 
											new Spring(0,25), 
											null,null,
											null, new Spring(0,25).setAnchor(lblBalance,enumAnchorType.TOP)),
							   lblPic);
		
		if (algebraSolver){
			// X close
			btnClose = new ImageButton("close-button", "close-button",
					enumScalableBGType.SIZE_BY_IMAGE,enumDeviceSize.medium);
			this.addComponent(new SpringsPlacing(btnClose,
					null, Spring.Zero,
					null, null,
					Spring.Zero, null),btnClose);			
		}
		else{
			// X close
			btnClose = new ImageButton("x-close", "x-close-sel",
					enumScalableBGType.SIZE_BY_IMAGE,enumDeviceSize.medium);
			this.addComponent(new SpringsPlacing(btnClose,
					null, new Spring(0,25),
					null, null,
					new Spring(0,25), null),btnClose);
		}	
		// Requires a handler to have been registered with CreditsCallbackManager.setInstance,
		// since getInstance returns null until then.
		btnClose.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent evt) {
				CreditsCallbackManager.getInstance().hideBalancePopup();
			}
		});
		
				
		
	}

	/**
	 * build balance text
	 * @return
	 */
	private String getBalanceTxt() {
		// With infinite credits a fixed message replaces the count.
		return BalanceManager.isInifiniteCredits()?
				"Free solving from now on!":
				"You have " + BalanceManager.getCreditsText() + " credits!";
	}
	
	/**
	 * Called after the balance changes, to refresh the text shown in the open popup.
	 */
	public void updateBalance(){
		lblBalance.setText(this.getBalanceTxt());
	}
	
}
