/*
 * Image button built from the btnNext, btnNext-sel and btnNext-dis images, sized by its image at
 * medium device scale.
 */
package com.NorlaBex.Controls;

import common.Controls.ImageButton;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;

public class NextButton extends ImageButton {

    public NextButton() {
        super("btnNext", "btnNext-sel", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
        setDisabledImage("btnNext-dis");
    }
}
