/*
 * Builds an info popup sized from the display at construction. A flat-background container holds
 * an inner container with a bottom toolbar of three contact buttons and a read-only text area
 * above it. It also holds a close button. Each toolbar button reports a named click to Activator
 * and then asks Display to open a target taken from AppInfo. Closing is delegated to
 * CreditsCallbackManager.
 */
package common.Popups;

import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.TextArea;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;

import common.Controls.ImageButton;
import common.Credits.Activator;
import common.Credits.CreditsCallbackManager;
import common.Display.BarLayout;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Display.Springs.enumAnchorType;
import common.Management.AppInfo;
import common.Utilities.Utils;

public class InfoPopup extends Container {		
	public InfoPopup () {
		setFocusable(true);
		setScrollableX(false);
		setScrollableY(false);
		
		setLayout(new SpringsLayout());
		
		setUIID("popupBG_flat");
		
		Container innerCont = new Container(new SpringsLayout());		
		addComponent(new SpringsPlacing(innerCont, new Spring(0, 0).setMin(10), new Spring(0, 0).setMin(10), null, null, new Spring(0, 0).setMin(10), new Spring(0, 0).setMin(10)), innerCont);
		
		innerCont.setFocusable(true);
		innerCont.setScrollableX(false);
		innerCont.setScrollableY(false);
         
        Button facebook = new ImageButton("facebook", "facebook_sel", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
        
        facebook.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent evt) {            	
        		// The label passed here identifies which button was used; the link is opened
        		// afterwards.
        		Activator.click("facebook");
        		Display.getInstance().execute(AppInfo.getInstance().getFacebookLink());
        	}
        });

        Button twitter = new ImageButton("twitter", "twitter_sel", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);

        twitter.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent evt) {            	
        		Activator.click("twitter");
        		Display.getInstance().execute(AppInfo.getInstance().getTwitterLink());
        	}
        });

        Button email = new ImageButton("mail", "mail_sel", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);

        email.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent evt) {            	
        		Activator.click("email");
        		// The address target comes from AppInfo with its flag set to true.
        		Display.getInstance().execute(AppInfo.getInstance().getEmailAddress(true));
        	}
        });
        
        int w = Display.getInstance().getDisplayWidth();
		int h = Display.getInstance().getDisplayHeight();		
		// Width is 90% of the smaller display side and height 1.2 times that, e.g. 1080 by 1920
		// gives 972 by 1166 pixels.
		int side = (int)(0.9*Math.min(w, h));
		
		setPreferredH((int)(side*1.2));
		setPreferredW(side);
        		        
        Container toolbar = new Container();
        toolbar.setUIID("TransparentLabel");
        
        // The bar layout gets half the facebook button's preferred width, and the toolbar height
        // matches that button, so the toolbar is sized to the icons.
        toolbar.setLayout(new BarLayout(facebook.getPreferredW() / 2));
        toolbar.setPreferredH(facebook.getPreferredH());
        toolbar.addComponent(email);
        toolbar.addComponent(twitter);
        toolbar.addComponent(facebook);
                
        // No top spring is given, so the toolbar keeps its preferred height at the bottom of the
        // inner container.
        innerCont.addComponent(new SpringsPlacing(toolbar, new Spring(10, 25), null, null, null, new Spring(10, 25), new Spring(0, 25)), toolbar);
        
        TextArea ta = new TextArea(AppInfo.getInstance().getInfoPopupText());
        ta.setUIID("WhiteLabel");
        Utils.setFont (ta, enumDeviceSize.getCreditsFont().font);
        ta.setEditable(false);        
        ta.setFocusable(true);
        
        // The bottom spring is anchored to the toolbar's top edge, so the text area fills the
        // space above the toolbar.
        innerCont.addComponent(new SpringsPlacing(ta, new Spring(0, 25), new Spring(0, 25), null, null, new Spring(0, 25), new Spring(0, 25).setAnchor(toolbar, enumAnchorType.TOP)), ta);
        
        ImageButton btnClose = new ImageButton("close-button", "close-button", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);        
        // Zero top and right springs pin the close button to the popup's top-right corner, outside
        // the inner container's 10-pixel insets.
        addComponent(new SpringsPlacing(btnClose, null, Spring.Zero, null, null, Spring.Zero, null), btnClose);
        
        btnClose.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent evt) {
        		// The popup does not remove itself; hiding is left to the callback manager.
        		CreditsCallbackManager.getInstance().hideInfoPopup();
        	}
        });
	}

}
