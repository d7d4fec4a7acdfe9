/*
 * Image button showing the resume icon, sized from that image at the HD device size, with its own
 * pressed image.
 */
package common.MathMagics.Controls.Buttons;

import common.Controls.ImageButton;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;

public class ResumeButton extends ImageButton {
    public ResumeButton() {
        super(enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.HD);

        setDefaultImage("icon-resume");
        setPressedImage("icon-resume-sel");
     }
}
