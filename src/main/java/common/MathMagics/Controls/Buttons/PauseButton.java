/*
 * Image button showing the pause icon, sized from that image at the HD device size, with its own
 * pressed image.
 */
package common.MathMagics.Controls.Buttons;

import common.Controls.ImageButton;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;

public class PauseButton extends ImageButton {
    public PauseButton() {
        super(enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.HD);

        setDefaultImage("icon-pause");
        setPressedImage("icon-pause-sel");
     }
}
