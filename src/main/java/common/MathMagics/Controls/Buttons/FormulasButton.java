/*
 * Image button showing the formulas icon, sized from that image at the HD device size, with its
 * own pressed image.
 */
package common.MathMagics.Controls.Buttons;

import common.Controls.ImageButton;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;

public class FormulasButton extends  ImageButton {

    public FormulasButton() {
        super(enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.HD);

        setDefaultImage("icon-formulas");
        setPressedImage("icon-formulas-sel");
    }

}
