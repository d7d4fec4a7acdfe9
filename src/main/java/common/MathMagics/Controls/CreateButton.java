/*
 * Builds an image button sized by its image for HD devices, showing the "create" image normally
 * and "create-sel" when pressed.
 */
package common.MathMagics.Controls;

import common.Controls.ImageButton;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;

public class CreateButton extends ImageButton {
	public CreateButton() {
		super(enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.HD);
		setDefaultImage("create");
		setPressedImage("create-sel");
	}

}
