/*
 * Back button sized from its image at the medium device size, shown either through a themed style
 * or through one of two icon pairs.
 */
package common.MathMagics.Controls.Buttons;

import common.Controls.ImageButton;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Utilities.Utils;

public class BackButton extends ImageButton {

    public BackButton(boolean black) {
        super(enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);

        // The global style flag wins over the black argument, so no images are set at all while it
        // is on.
        if (Utils.useStyle)
            setUIID("BackCommand");
        else if (black) {
            setDefaultImage("icon-back-black");
            setPressedImage("icon-back-black-sel");
        }
        else {
            setDefaultImage("icon-back");
            setPressedImage("icon-back-sel");
        }
    }
}
