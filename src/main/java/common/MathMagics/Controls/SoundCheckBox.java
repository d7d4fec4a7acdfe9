/*
 * A button that flips the shared EquationLayout.soundOn flag on each press and shows a sound-on or
 * sound-off icon to match. Utils.useStyle selects one of two drawing paths. In style mode,
 * updateImage builds volume images tinted with the style's foreground colour, and paint draws them
 * centred. In painter mode, the constructor creates two ImagePainters, and paint picks between
 * them by reading soundOn on every call.
 */
package common.MathMagics.Controls;

import com.codename1.ui.Button;
import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.Painter;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.plaf.Style;

import common.Controls.ButtonsFactory;
import common.Display.EquationLayout;
import common.Display.Scaleable.ImagePainter;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Utilities.Utils;

//-----------------------------------------------------------------------------
//------------------ Sound CheckBox ---------------------

public class SoundCheckBox extends Button {
	/**
	 * Used only on the painter path, where useStyle is false; checkedPainter draws while soundOn
	 * is true.
	 */
	Painter checkedPainter = null, uncheckedPainter = null;
	Style style = null;
	final int originalW = 190, originalH = 160;

	boolean black = false;

	/**
	 * Filled by updateImage on the style path only: image is for the normal state and pressed for
	 * STATE_PRESSED, each tinted with its matching style's foreground colour.
	 */
	Image image = null, pressed = null;

	enumDeviceSize deviceSizeImage;
	enumScalableBGType BackgroundType;

	int height;

	public SoundCheckBox(enumScalableBGType BackgroundType,
			enumDeviceSize deviceSizeImage, boolean black) {
		this.deviceSizeImage = deviceSizeImage;
		this.black = black;
		this.setText(" ");
		this.setUIID("TransparentLabel");
		// A null background type falls back to SIZE_BY_IMAGE, so the ImagePainters built below
		// always receive a value.
		if (BackgroundType == null)
			BackgroundType = enumScalableBGType.SIZE_BY_IMAGE;
		this.BackgroundType = BackgroundType;

		if (Utils.useStyle) {

			// On the style path, the button's size is the 190x160 design size converted to device
			// pixels.
			this.height = enumDeviceSize.pixelsOnDevice(originalH);
			int width = enumDeviceSize.pixelsOnDevice(originalW);
			updateImage();
			this.setPreferredH(height);
			this.setPreferredW(width);

		} else {
			if (black) {
				checkedPainter = new ImagePainter("icon-sound-on-black",
						BackgroundType, deviceSizeImage);
				uncheckedPainter = new ImagePainter("icon-sound-off-black",
						BackgroundType, deviceSizeImage);
			} else {
				checkedPainter = new ImagePainter("icon-sound-on",
						BackgroundType, deviceSizeImage);
				uncheckedPainter = new ImagePainter("icon-sound-off",
						BackgroundType, deviceSizeImage);
			}

			style = Utils.getStyleAllModes(this);

			updateImage();

			// The preferred size comes from the "on" painter alone; the "off" painter's size is
			// never consulted.
			this.setPreferredH(((ImagePainter) checkedPainter)
					.getPrefferedHeight());
			this.setPreferredW(((ImagePainter) checkedPainter)
					.getPrefferedWidth());
		}

		this.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// soundOn is static, so one press changes it for every reader of EquationLayout.
				// Style-path images are rebuilt only here and in the constructor, so they reflect
				// soundOn as of those calls.
				EquationLayout.soundOn = !EquationLayout.soundOn;
				updateImage();
				repaint();
			}
		});

	}

	@Override
	public void paint(Graphics g) {

		Rectangle rect = this.getBounds();

		if (Utils.useStyle) {

			super.paint(g);

			// The image is centred in the bounds: for x 10, width 100 and image width 40, the left
			// edge is 10 + 50 - 20 = 40.
			if (getState() == STATE_PRESSED) {
				g.drawImage(pressed, rect.getX() + rect.getWidth() / 2
						- pressed.getWidth() / 2, rect.getY()
						+ rect.getHeight() / 2 - pressed.getHeight() / 2);
			} else {
				g.drawImage(image, rect.getX() + rect.getWidth() / 2
						- image.getWidth() / 2, rect.getY() + rect.getHeight()
						/ 2 - image.getHeight() / 2);
			}
		} else {

			if (EquationLayout.soundOn) {
				checkedPainter.paint(g, rect);
			} else {
				uncheckedPainter.paint(g, rect);
			}
		}
	}

	/**
	 * Does nothing unless Utils.useStyle is set. It sets all three style foregrounds to black or
	 * white, then reads that colour back to tint the up or down volume image at the 160 design
	 * height.
	 */
	private void updateImage() {
		if (Utils.useStyle) {

			if (black) {
				this.getUnselectedStyle().setFgColor(0x000000);
				this.getSelectedStyle().setFgColor(0x000000);
				this.getPressedStyle().setFgColor(0x000000);

			} else {
				this.getUnselectedStyle().setFgColor(0xFFFFFF);
				this.getSelectedStyle().setFgColor(0xFFFFFF);
				this.getPressedStyle().setFgColor(0xFFFFFF);

			}
			if (EquationLayout.soundOn) {
				image = ButtonsFactory.getInstance().getVolumeUpImage(
						originalH, getUnselectedStyle().getFgColor());

				pressed = ButtonsFactory.getInstance().getVolumeUpImage(
						originalH, getPressedStyle().getFgColor());
			} else {
				image = ButtonsFactory.getInstance().getVolumeDownImage(
						originalH, getUnselectedStyle().getFgColor());

				pressed = ButtonsFactory.getInstance().getVolumeDownImage(
						originalH, getPressedStyle().getFgColor());
			}

		}
	}

}
