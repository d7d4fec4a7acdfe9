/*
 * History button sized from its image at the medium device size, styled by theme when the global
 * style flag is set, otherwise by black or light icons.
 */
package common.MathMagics.Controls.Buttons;

import common.Controls.ImageButton;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Utilities.Utils;

public class HistoryButton extends ImageButton {

    public HistoryButton(boolean black) {
        super(enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);

        // Only the light variant gets a disabled image; a disabled black button keeps whatever the
        // base class shows by default.
        if (Utils.useStyle)
            setUIID("Button");
        else if (black) {
            setDefaultImage("icon-history-black");
            setPressedImage("icon-history-black-sel");
        }
        else {
            setDefaultImage("icon-history");
            setPressedImage("icon-history-sel");
            setDisabledImage("icon-history-dis");
        }
    }
}
