/*
 * Shows a splash form that paints a black background and draws the loading image scaled to the
 * display width, anchored to the form's bottom edge.
 */
package common.MathMagics.AppManager;

import com.codename1.ui.Display;
import com.codename1.ui.Form;
import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.plaf.Style;

import common.Utilities.Utils;

public class MagicSplashForm extends Form{
	
	public MagicSplashForm() {
		setTitle("");
		// The unselected style, with its background transparency set to zero, is reused for the
		// selected, pressed and disabled states, so every state looks the same.
		Style style = getUnselectedStyle();
		style.setBgTransparency(0);
		setSelectedStyle(style);
		setPressedStyle(style);
		setDisabledStyle(style);
	}

	
	@Override
	public void show(){
			System.out.println("MathMagics - showing MagicSpashForm");
			Display.getInstance().lockOrientation(false);
			super.show();
	}
	
	@Override
	public void paint(Graphics g) {
		int h = Display.getInstance().getDisplayHeight();
		int w = Display.getInstance().getDisplayWidth();
		Image image = Utils.loadImage("/LoadingScreen.png").image;
		Rectangle rect = getBounds();

		g.setColor(0x000000); 

		g.fillRect(0,0, rect.getSize().getWidth(), rect.getSize().getHeight());
		// Scaling keeps the aspect ratio: a 480-wide image on a 960-wide display gets factor 2, so
		// a 300-high image is drawn 600 high.
		float factor = (float)w/image.getWidth();
		int imageH = (int)(image.getHeight()*factor);
		g.drawImage(image, 0, rect.getSize().getHeight() - imageH, w, imageH);
		}	
}
