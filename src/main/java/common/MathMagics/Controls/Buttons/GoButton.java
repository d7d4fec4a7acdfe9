/*
 * Image button showing the go picture, sized from that image at the HD device size, with its own
 * pressed image.
 */
package common.MathMagics.Controls.Buttons;

import common.Controls.ImageButton;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;

public class GoButton extends  ImageButton {

    public GoButton() {
        super(enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.HD);

        setDefaultImage("go");
        setPressedImage("go-sel");
    }

}
