/*
 * Image button showing the practice picture, sized from that image at the HD device size, with its
 * own pressed image.
 */
package common.MathMagics.Controls.Buttons;

import common.Controls.ImageButton;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;

public class PracticeButton extends  ImageButton {

    public PracticeButton() {
        super(enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.HD);

        setDefaultImage("practice");
        setPressedImage("practice-sel");
    }

}
