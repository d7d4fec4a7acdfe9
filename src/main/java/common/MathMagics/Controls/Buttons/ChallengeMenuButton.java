/*
 * Image button showing the challenge picture, sized from that image at the HD device size, with
 * its own pressed image.
 */
package common.MathMagics.Controls.Buttons;

import common.Controls.ImageButton;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;

public class ChallengeMenuButton extends  ImageButton {

    public ChallengeMenuButton() {
        super(enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.HD);

        setDefaultImage("challenge");
        setPressedImage("challenge-sel");
    }

}
