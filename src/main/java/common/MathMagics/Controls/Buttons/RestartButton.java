/*
 * Do-over button sized from its image at the HD device size, drawn with black or light icons
 * chosen by the first argument.
 */
package common.MathMagics.Controls.Buttons;

import common.Controls.ImageButton;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.MathMagics.Controls.MathLabel;

public class RestartButton extends  ImageButton {


    public RestartButton(boolean black, MathLabel mathLabel) {
        super(enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.HD);


        // Default and pressed states use the same image in both variants, so a press gives no
        // visual change.
        if (black){
            setDefaultImage("icon-do-over-black");
            setPressedImage("icon-do-over-black");
        }
        else {
            setDefaultImage("icon-do-over");
            setPressedImage("icon-do-over");
        }
    }

}
