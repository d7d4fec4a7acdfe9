/*
 * Undo button sized from its image at the medium device size, styled by theme when the global
 * style flag is set, otherwise by black or light icons.
 */
package common.MathMagics.Controls.Buttons;

import common.Controls.ImageButton;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Utilities.Utils;

public class UndoButton extends  ImageButton {

    public UndoButton(boolean black) {
        super(enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);

        // When the style flag is on, the black argument is ignored, and no normal, pressed or
        // disabled images are loaded.
        if (Utils.useStyle)
            setUIID("Button");
        else if (black) {
            setDefaultImage("icon-undo-black");
            setPressedImage("icon-undo-black-sel");
            setDisabledImage("icon-undo-black-dis");
        }
        else {
            setDefaultImage("icon-undo");
            setPressedImage("icon-undo-sel");
            setDisabledImage("icon-undo-dis");
        }
    }
}
