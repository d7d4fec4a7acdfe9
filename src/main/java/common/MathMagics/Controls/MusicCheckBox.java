/*
 * A button that flips the global Sound.MusicOn flag on each action and paints one of two
 * ImagePainters, "music" or "no_music", across its bounds to match the flag. When Utils.useStyle
 * is set it instead takes the "Button" UIID with the text "Music", and the painters are not
 * created.
 */
package common.MathMagics.Controls;

import com.codename1.ui.Button;
import com.codename1.ui.Graphics;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.plaf.Style;

import common.Display.Scaleable.ImagePainter;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Display.Sound;
import common.Utilities.Utils;

public class MusicCheckBox extends Button {

	ImagePainter		checkedPainter		= null;
	ImagePainter		uncheckedPainter	= null;

	Style				style				= null;
	enumDeviceSize		deviceSizeImage		;
	enumScalableBGType	BackgroundType;
	
	public MusicCheckBox(enumScalableBGType BackgroundType, enumDeviceSize deviceSizeImage) {
		super();
		
		this.deviceSizeImage = deviceSizeImage;
		
		setText(" ");
		setUIID("TransparentLabel");
		// A null background type falls back to SIZE_BY_IMAGE before the painters are built.
		if (BackgroundType == null){
			BackgroundType = enumScalableBGType.SIZE_BY_IMAGE;
		}
		this.BackgroundType = BackgroundType;

		if (Utils.useStyle) {
			setUIID("Button");
			setText("Music");
		} else {
			checkedPainter = new ImagePainter("music", BackgroundType, deviceSizeImage);
			uncheckedPainter = new ImagePainter("no_music", BackgroundType, deviceSizeImage);

			style = Utils.getStyleAllModes(this);

			updateImage();

			// The preferred size comes from the checked painter only, so both states take the same
			// space.
			setPreferredH(checkedPainter.getPrefferedHeight());
			setPreferredW(checkedPainter.getPrefferedWidth());
		}
		addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				Sound.MusicOn = !Sound.MusicOn;
				updateImage();
				repaint();
			}
		});
	}
	
	/**
	 * Replaces Button's own painting entirely: only the painter for the current MusicOn value is
	 * drawn.
	 */
	@Override
	public void paint(Graphics g){
		Rectangle rect = this.getBounds();
		if (Sound.MusicOn)
			checkedPainter.paint(g, rect);
		else
			uncheckedPainter.paint(g, rect);
		
	}

	private void updateImage() {
	}
	
	
}
