/*
 * Draws a tick image, scaled and centred on the point the round menu passes in; RoundMenu answers
 * this item with a simplify through clickRoot.
 */
package common.MathMagics.Controls;

import com.codename1.ui.Graphics;
import com.codename1.ui.Image;

import common.Display.Scaleable.enumDeviceSize;
import common.Utilities.PointF;
import common.Utilities.Utils;

class SimplifyRoundMenuItem implements common.MathMagics.Controls.IRoundMenuItem {

	Image vImage = null;

	float factor = 1;

	public SimplifyRoundMenuItem() {
		super();

		// Draws at a quarter of the image's size at medium, scaled by medium's image factor over
		// the current device's; a current factor twice medium's gives 0.125.
		factor = 0.25f * enumDeviceSize.medium.getDeviceImageFactor() / enumDeviceSize.getInstance().getDeviceImageFactor();

		vImage = Utils.loadImage("/tick.png").image;
	}

	@Override
	public void paint(Graphics g, PointF pos) {
		g.drawImage(vImage, (int) (pos.x - vImage.getWidth() * factor / 2), (int) (pos.y - vImage.getHeight() * factor
				/ 2), (int) (vImage.getWidth() * factor), (int) (vImage.getHeight() * factor));
	}

}
