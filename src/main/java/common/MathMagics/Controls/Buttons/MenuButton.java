/*
 * Menu button with HD sizing by default; the black variant switches to medium sizing and black
 * icons, while the no-argument constructor always uses the light icons.
 */
package common.MathMagics.Controls.Buttons;

import common.Controls.ImageButton;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;

public class MenuButton extends ImageButton {

    public MenuButton() {
        super(enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.HD);

        setDefaultImage("icon-menu");
        setPressedImage("icon-menu-sel");
     }

    public MenuButton(boolean black) {
        super(enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.HD);

        if (black){
            // The size field inherited from the base class is switched from the HD value passed to
            // super before the black images are set.
            deviceSizeImage = enumDeviceSize.medium;
            setDefaultImage("icon-menu-black");
            setPressedImage("icon-menu-black-sel");
        }
        else {
            setDefaultImage("icon-menu");
            setPressedImage("icon-menu-sel");
        }
    }

}
