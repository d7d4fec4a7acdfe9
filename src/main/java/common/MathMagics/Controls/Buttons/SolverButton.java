/*
 * Image button showing the solver picture, sized from that image at the medium device size, with
 * its own pressed image.
 */
package common.MathMagics.Controls.Buttons;

import common.Controls.ImageButton;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;

public class SolverButton extends  ImageButton {

    public SolverButton() {
        super(enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);

        setDefaultImage("solver");
        setPressedImage("solver-sel");
    }

}
