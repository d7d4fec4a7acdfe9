/*
 * Image button showing the skip icon, sized from that image at the HD device size, with its own
 * pressed image.
 */
package common.MathMagics.Controls.Buttons;

import common.Controls.ImageButton;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;

public class SkipButton extends  ImageButton {

    public SkipButton() {
        super(enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.HD);

        setDefaultImage("icon-skip");
        setPressedImage("icon-skip-sel");
    }

}
