/*
 * A transparent container that draws a nav-bar image stretched to its full width, with the height
 * scaled to keep the image's aspect ratio. It draws the image in paintBackground and again in
 * paint before its children. The image is loaded on first paint and then cached.
 */
package common.MathMagics.Controls;

import com.codename1.ui.Container;
import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.geom.Rectangle;

import common.Utilities.Utils;

public class NavBarContainer extends Container {
	Image img = null;

	public NavBarContainer() {
		super();

		setUIID("TransparentLabel");
	}

	@Override
	public void paintBackground(Graphics g) {

		super.paintBackground(g);
		if (img == null) {
			img = Utils.loadImage("/grey-nav-barW.png").image;
		}
		Rectangle rect = this.getBounds();
		// A bounds width of 320 and a 640x88 image give a drawn height of 44.
		g.drawImage(img, rect.getX(), rect.getY(), rect.getWidth(), (int) ((float) rect.getWidth() * img.getHeight() / img.getWidth()));
	}

	@Override
	public void paint(Graphics g) {
		if (img == null) {
			img = Utils.loadImage("/grey-nav-barW.png").image;
		}
		Rectangle rect = this.getBounds();

		g.drawImage(img, rect.getX(), rect.getY(), rect.getWidth(), (int) ((float) rect.getWidth() * img.getHeight() / img.getWidth()));
		super.paint(g);
	}
}
