/*
 * Toggles the shared sound setting: each click flips EquationLayout.soundOn and repaints. paint
 * picks one of two scalable image painters from that flag and fills the button's bounds with it,
 * in place of the normal button look. The button's preferred size comes from the first painter.
 */
package common.MathMagics.Controls;

import com.codename1.ui.Button;
import com.codename1.ui.Graphics;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.plaf.Style;

import common.Display.EquationLayout;
import common.Display.Scaleable.ImagePainter;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Utilities.Utils;

public class SettingsCheckBox extends Button {

	ImagePainter checkedPainter = null;

	ImagePainter uncheckedPainter = null;

	Style style = null;

	enumDeviceSize deviceSizeImage = enumDeviceSize.medium;

	enumScalableBGType BackgroundType = enumScalableBGType.SIZE_BY_IMAGE;

	public SettingsCheckBox() {

		setText(" ");

		setUIID("TransparentLabel");

		checkedPainter = new ImagePainter("settings", BackgroundType, deviceSizeImage);

		uncheckedPainter = new ImagePainter("settings-sel", BackgroundType, deviceSizeImage);

		style = Utils.getStyleAllModes(this);

		updateImage();

		setPreferredH(checkedPainter.getPrefferedHeight());

		setPreferredW(checkedPainter.getPrefferedWidth());

		addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				EquationLayout.soundOn = !EquationLayout.soundOn;

				updateImage();

				repaint();
			}
		});
	}

	private void updateImage() {
	}

	/**
	 * The state is read from the shared flag and not stored in the button, so a change to soundOn
	 * made anywhere else also shows at the next repaint.
	 */
	@Override
	public void paint(Graphics g) {

		Rectangle rect = getBounds();

		if (EquationLayout.soundOn) {
			checkedPainter.paint(g, rect);
		} else {
			uncheckedPainter.paint(g, rect);
		}

	}

}
