/*
 * A checkbox drawn entirely from images that turns ad display on and off. Four image painters hold
 * the unchecked, pressed, checked and disabled looks and are installed as background painters on
 * the matching styles. Each tap flips the ad setting in BalanceManager. paint chooses the pressed
 * or disabled painter first and otherwise follows BalanceManager's ad state, not the checkbox's
 * own selected flag.
 */
package common.Credits;

import com.codename1.ui.CheckBox;
import com.codename1.ui.Graphics;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.geom.Rectangle;

import common.Database.PadLogger;
import common.Display.Scaleable.ImagePainter;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;

public class ShowAdsCheckBox extends CheckBox {

	ImagePainter uncheckedPainter = null;
	ImagePainter pressedPainter = null;
	ImagePainter checkedPainter = null;
	ImagePainter disabledPainter = null;
	
	enumDeviceSize deviceSizeImage; 
	enumScalableBGType BackgroundType; //for button image
	
	public final void adjustToBalance() {
	}
		
	public ShowAdsCheckBox() {

		String imageName  = "Ads500";
		String pressedImageName = "Ads500-sel";
		String checkedImageName =  "Ads500-sel";
		deviceSizeImage  = enumDeviceSize.medium;
		
		setText(" ");
		this.setUIID("TransparentLabel");
		
		BackgroundType = enumScalableBGType.SIZE_BY_IMAGE;
		// Toggling is off, and paint never reads the selected state; the checked look comes from
		// BalanceManager.
		this.setToggle(false);
		
		// The painters must exist before setDefaultImage and the other setters below, which call
		// setImage on them.
		uncheckedPainter = new ImagePainter(null, BackgroundType, deviceSizeImage);
		pressedPainter = new ImagePainter(null, BackgroundType, deviceSizeImage);
		checkedPainter = new ImagePainter(null, BackgroundType, deviceSizeImage);
		disabledPainter = new ImagePainter(null, BackgroundType, deviceSizeImage);
		
        getUnselectedStyle().setBgPainter(uncheckedPainter);
        getSelectedStyle().setBgPainter(checkedPainter);
        getPressedStyle().setBgPainter(pressedPainter);
        getDisabledStyle().setBgPainter(disabledPainter);

		this.setDefaultImage(imageName);
		this.setPressedImage(pressedImageName);
		this.setCheckedImage(checkedImageName);
		
		// This is called after the images are set and before the listener is added.
		this.setSelectionEvent();
				
		addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// Each tap reads the current setting and applies its opposite, so successive taps
				// alternate between starting and stopping ads.
				if (!BalanceManager.isShowingAds()) {
					BalanceManager.startShowingAds();
				} else {
					BalanceManager.stopShowingAds();
				}
				adjustToBalance();
			}
		});
		
				
		adjustToBalance();
	}

	private void setSelectionEvent() {
	}
	
	@Override
	public void paint(Graphics g) {
		Rectangle rect = getBounds();
		
		// The pressed and disabled styles take priority over the ad state, so a pressed box shows
		// the pressed image whether ads are on or off.
		if (getStyle() == this.getPressedStyle())
			pressedPainter.paint(g, rect);
		else if (getStyle() == this.getDisabledStyle())
			disabledPainter.paint(g, rect);
		else if (BalanceManager.isShowingAds())
			checkedPainter.paint(g, rect);
		else 
			uncheckedPainter.paint(g, rect);
	}
	
	public final void setDefaultImage(String defaultImageName) {	
		uncheckedPainter.setImage(defaultImageName);
		uncheckedPainter.setImage(defaultImageName);
		disabledPainter.setImage(defaultImageName);

		// With SIZE_BY_IMAGE, the preferred size copies the unchecked image's size. If that image
		// is missing, only a debug line is logged and the size is left as it was.
		ImagePainter p = (ImagePainter) getUnselectedStyle().getBgPainter();
		if(BackgroundType == enumScalableBGType.SIZE_BY_IMAGE) {
			if (p.hasImage()) {
				this.setPreferredW(p.getPrefferedWidth());
				this.setPreferredH(p.getPrefferedHeight());
			} else {
				PadLogger.debug("image is null: "+defaultImageName);
			}
		}
	}
	
	public final void setPressedImage(String pressedImageName) {
		pressedPainter.setImage(pressedImageName);
	}
	
	public void setDisabledImage(String imageName) {
		disabledPainter.setImage(imageName);
	}

	public final void setCheckedImage(String checkedImageName) {
		checkedPainter.setImage(checkedImageName);
	}
}
