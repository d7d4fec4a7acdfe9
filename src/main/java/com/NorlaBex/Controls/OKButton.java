/*
 * Image button built from the Ok_button, Ok_button_H and Ok_button_dis images, sized by its image
 * at medium device scale.
 */
package com.NorlaBex.Controls;

import common.Controls.ImageButton;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;

public class OKButton extends ImageButton {

    public OKButton() {
        super("Ok_button", "Ok_button_H", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
        setDisabledImage("Ok_button_dis");
    }
}
