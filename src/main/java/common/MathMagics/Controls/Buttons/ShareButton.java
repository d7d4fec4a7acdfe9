/*
 * Image button showing the share icon, sized from that image at the HD device size, with pressed
 * and disabled images as well.
 */
package common.MathMagics.Controls.Buttons;

import common.Controls.ImageButton;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;

public class ShareButton extends  ImageButton {

    public ShareButton() {
        super(enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.HD);

        setDefaultImage("icon-share");
        setPressedImage("icon-share-sel");
        setDisabledImage("icon-share-dis");

    }

}
