/*
 * Holds a replaceable global factory for buttons and icons. setInstance stores the single instance
 * that getInstance returns, and callers ask it for a close button or volume images.
 */
package common.Controls;

import com.codename1.ui.Button;
import com.codename1.ui.Image;

import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;

// enables injecting a different button factory
public class ButtonsFactory {
    
    /**
     * Static and unsynchronized; getInstance returns null until setInstance has been called.
     */
    private static ButtonsFactory instance = null;
    
    public static ButtonsFactory getInstance() {
        return instance;
    }
    
    public static void setInstance(ButtonsFactory f) {
        instance = f;
    }
    
    public Button createCloseButton() {
        // Image button sized by its image, with separate images for the normal and selected
        // states, at medium device size.
        return new ImageButton("x-close","x-close-sel", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
    }
    
    public Image getVolumeUpImage(int height, int color) {
        return null;
    }
    
    public Image getVolumeDownImage(int height, int color) {
        return null;
    }
}
