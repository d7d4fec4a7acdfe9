/*
 * Next button sized from its image at the HD device size, with normal, pressed and disabled images
 * in either a black or light set.
 */
package common.MathMagics.Controls.Buttons;

import common.Controls.ImageButton;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;

public class NoteNextButton extends ImageButton {

    public NoteNextButton(boolean black) {
        super(enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.HD);

        if (black) {
            setDefaultImage("icon-next-black");
            setPressedImage("icon-next-black-sel");
            setDisabledImage("icon-next-black-dis");
        } else {
            setDefaultImage("icon-next");
            setPressedImage("icon-next-sel");
            setDisabledImage("icon-next-dis");
        }
    }
}
