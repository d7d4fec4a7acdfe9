/*
 * A text button whose background is a stretched three-part image: left cap, repeated middle and
 * right cap. The unselected, selected and disabled states share one painter, while the pressed
 * state uses a separate "_sel" image set. Each painter picks an image variant for the device size
 * when built and scales it by a factor. The preferred height follows the left image so the button
 * matches its artwork. The text uses a font one step below the device math font: black normally,
 * grey when pressed and lighter grey when disabled.
 */
package common.Controls;

import com.codename1.ui.Button;
import com.codename1.ui.Font;
import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.Painter;
import com.codename1.ui.geom.Rectangle;

import common.Display.MathFontManager;
import common.Display.Scaleable.enumDeviceSize;
import common.Utilities.Utils;

public class PopupBtn extends Button{
	public PopupBtn(String txt){
		setUIID("TransparentLabel");
		UnSelectedPainter unselectedPainter = new UnSelectedPainter();
		getUnselectedStyle().setBgPainter(unselectedPainter);
		getSelectedStyle().setBgPainter(unselectedPainter);
		getDisabledStyle().setBgPainter(unselectedPainter);
		getPressedStyle().setBgPainter(new PressedPainter());
		this.setText(txt);
		Font font = MathFontManager.getFont(enumDeviceSize.getMathFontNum() - 1).font;
		this.getUnselectedStyle().setFont(font); 
		this.getUnselectedStyle().setFgColor(0);
		this.getSelectedStyle().setFont(font); 
		this.getSelectedStyle().setFgColor(0);
		this.getPressedStyle().setFont(font); 
		this.getPressedStyle().setFgColor(Palette.ProgressBarFrame);
		this.getDisabledStyle().setFont(font); 
		this.getDisabledStyle().setFgColor(0x9F9F9F);
	}
	
	@Override
	public int getPreferredH(){
		// Reads the painter installed on the unselected style in the constructor; -1 (no left
		// image) or 0 falls back to the default height.
		int ph = ((UnSelectedPainter)getUnselectedStyle().getBgPainter()).getPrefferedHeight();
		if (ph<=0)
			ph = super.getPreferredH();
		return ph;
	}
	
	private class UnSelectedPainter extends PopupBtnPainter{
		
		public UnSelectedPainter(){
			super("popupBtnL", "popupBtnMid", "popupBtnR");
		}
	}

	private class PressedPainter extends PopupBtnPainter{
		
		public PressedPainter(){
			super("popupBtnL_sel", "popupBtnMid_sel", "popupBtnR_sel");
		}
	}

	private class DisabledPainter extends PopupBtnPainter{
	
		public DisabledPainter(){
			super("popupBtnL", "popupBtnMid", "popupBtnR");
		}
	}

	
	
	private class PopupBtnPainter implements Painter{
		int bgType;
		/**
		 * Scale built into the chosen image variant, divided back out in getFactor.
		 */
		float inherentFactor = 1;
		Image imageR = null;
		Image imageL = null;
		Image imageMid = null;
		/**
		 * The artwork is treated as made for medium devices.
		 */
		private final enumDeviceSize deviceSizeImage = enumDeviceSize.medium;
		String popupBtnLName;
		String popupBtnMidName; 
		String popupBtnRName; 
		
		public PopupBtnPainter(String nameL, String nameMid, String nameR){
			popupBtnLName = nameL;
			popupBtnMidName = nameMid;  
			popupBtnRName = nameR; 
			loadImages();
		}
		
		/**
		 * The base images at the end are loaded only when a scaled variant is missing, and then
		 * inherentFactor returns to 1. The second "if" is not
		 * chained to the first, so a large device can also reach the isBase3 branch.
		 */
		private void loadImages(){
			if ((enumDeviceSize.getInstance() == enumDeviceSize.large) &&
				(deviceSizeImage == enumDeviceSize.medium) ){  
				// Large devices use the "_800" images at 0.8, mini devices the "_6" images at 3,
				// and other devices whose base-3 flag differs from medium's use the "_3" images at
				// 1.5.
				inherentFactor = .8f; 
				imageL = Utils.loadImage("/"+popupBtnLName+"_800.png").image;
				imageR = Utils.loadImage("/"+popupBtnRName+"_800.png").image;
				imageMid = Utils.loadImage("/"+popupBtnMidName+"_800.png").image;
			}if ((enumDeviceSize.getInstance() == enumDeviceSize.mini) &&
					(deviceSizeImage == enumDeviceSize.medium) ){  
					inherentFactor = 3; 
					imageL = Utils.loadImage("/"+popupBtnLName+"_6.png").image;
					imageR = Utils.loadImage("/"+popupBtnRName+"_6.png").image;
					imageMid = Utils.loadImage("/"+popupBtnMidName+"_6.png").image;
			}
			
			else if (enumDeviceSize.getInstance().isBase3() != deviceSizeImage.isBase3()){
				inherentFactor = 1.5f; 
				imageL = Utils.loadImage("/"+popupBtnLName+"_3.png").image;
				imageR = Utils.loadImage("/"+popupBtnRName+"_3.png").image;
				imageMid = Utils.loadImage("/"+popupBtnMidName+"_3.png").image;
			}
			
			// If any of the three images is missing, all three revert to the plain images at
			// factor 1.
			if (imageL==null || imageR==null || imageMid==null){
				inherentFactor = 1;
			    imageL = Utils.loadImage("/"+popupBtnLName+".png").image;
			    imageR = Utils.loadImage("/"+popupBtnRName+".png").image;
			    imageMid = Utils.loadImage("/"+popupBtnMidName+".png").image;
			}
		}

		
		@Override
		public void paint(Graphics g, Rectangle rect) {
			if (imageL==null || imageR==null || imageMid==null || rect==null)
				return;
			float factor = getFactor();
			
			// The left cap is drawn at the left edge and the right cap flush with the right edge,
			// with stopX as its x.
			int lwidth = (int) (imageL.getWidth()*factor);
			g.drawImage(imageL, rect.getX(), rect.getY(), lwidth, (int) (imageL.getHeight()*factor));
			int stopX = (int) (rect.getX() + rect.getSize().getWidth() - imageR.getWidth()*factor);
			g.drawImage(imageR, (int)(stopX), rect.getY(), (int) (imageR.getWidth()*factor), (int) (imageR.getHeight()*factor));
			// fill the middle column by column
			for (int x=rect.getX()+lwidth; x<stopX; x++){
				g.drawImage(imageMid, x, rect.getY(), 
						Math.max(1, (int) (imageMid.getWidth()*factor)), 
						Math.max(1, (int) (imageMid.getHeight()*factor)) );
			}
		}

		private float getFactor() {
			// Example with a medium image factor of 1 and a global factor of 2 on a large device:
			// 1 * 0.8 / 2 = 0.4.
			return deviceSizeImage.getDeviceImageFactor()*inherentFactor/enumDeviceSize.getGlobalImageFactor();
		}
		
		public int getPrefferedHeight(){
			return imageL!=null? (int) (imageL.getHeight() * getFactor()) : -1;
		}
		
	}
}
