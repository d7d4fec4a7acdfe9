/*
 * Builds a share button that is drawn entirely by ImagePainter backgrounds, one per style state,
 * with a single-space label and no icon. The constructors install painters that start without an
 * image. The four-argument constructor then assigns images through setDefaultImage and
 * setPressedImage. The default image covers the unselected, selected and disabled states, while
 * the pressed state has its own. Under SIZE_BY_IMAGE, the preferred size follows the unselected
 * painter's image.
 */
package common.Controls;

import com.codename1.components.ShareButton;

import common.Database.PadLogger;
import common.Display.Scaleable.ImagePainter;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;

public class ShareImageButton extends ShareButton {
    enumDeviceSize deviceSizeImage;
    enumScalableBGType BackgroundType;

    /**
     * Every painter starts with no image, so nothing image-based is drawn until the image setters
     * are called.
     */
    public ShareImageButton(enumScalableBGType BackgroundType, enumDeviceSize deviceSizeImage) {
        this.deviceSizeImage = deviceSizeImage;
        setText(" ");
        setIcon(null);
        setUIID("TransparentLabel");
        // A null background type falls back to SIZE_BY_IMAGE, which makes setDefaultImage size the
        // button from its image.
        if (BackgroundType == null) {
            BackgroundType = enumScalableBGType.SIZE_BY_IMAGE;
        }
        this.BackgroundType = BackgroundType;
        // Each state gets its own painter instance, so the pressed or disabled image can change
        // without affecting the other states.
        getUnselectedStyle().setBgPainter(new ImagePainter(null, BackgroundType, deviceSizeImage));
        getSelectedStyle().setBgPainter(new ImagePainter(null, BackgroundType, deviceSizeImage));
        getPressedStyle().setBgPainter(new ImagePainter(null, BackgroundType, deviceSizeImage));
        getDisabledStyle().setBgPainter(new ImagePainter(null, BackgroundType, deviceSizeImage));
    }

    public ShareImageButton(String imageName, String pressedImageName, enumScalableBGType BackgroundType, enumDeviceSize deviceSizeImage) {
        this.deviceSizeImage = deviceSizeImage;
        setText(" ");
        setUIID("TransparentLabel");
        if (BackgroundType == null) {
            BackgroundType = enumScalableBGType.SIZE_BY_IMAGE;
        }
        this.BackgroundType = BackgroundType;
        getUnselectedStyle().setBgPainter(new ImagePainter(null, BackgroundType, deviceSizeImage));
        getSelectedStyle().setBgPainter(new ImagePainter(null, BackgroundType, deviceSizeImage));
        getPressedStyle().setBgPainter(new ImagePainter(null, BackgroundType, deviceSizeImage));
        getDisabledStyle().setBgPainter(new ImagePainter(null, BackgroundType, deviceSizeImage));

        setDefaultImage(imageName);
        setPressedImage(pressedImageName);
    }

    /**
     * The casts depend on the ImagePainter instances installed by the constructors; a different
     * background painter on any of these styles would make them throw ClassCastException.
     */
    final public void setDefaultImage(String defaultImageName) {
        ((ImagePainter) getUnselectedStyle().getBgPainter()).setImage(defaultImageName);
        ((ImagePainter) getSelectedStyle().getBgPainter()).setImage(defaultImageName);
        ((ImagePainter) getDisabledStyle().getBgPainter()).setImage(defaultImageName);

        ImagePainter p = (ImagePainter) getUnselectedStyle().getBgPainter();

        // Only SIZE_BY_IMAGE ties the preferred size to the image; other background types leave
        // the preferred size untouched.
        if (this.BackgroundType == enumScalableBGType.SIZE_BY_IMAGE) {
            if (p.hasImage()) {
                setPreferredW(p.getPrefferedWidth());
                setPreferredH(p.getPrefferedHeight());
            } else {
                // A missing image is only logged, and the preferred size keeps whatever value it
                // had before.
                PadLogger.debug("image is null: " + defaultImageName);
            }
        }

    }

    final public void setPressedImage(String pressedImageName) {
        ((ImagePainter) getPressedStyle().getBgPainter()).setImage(pressedImageName);
    }

    /**
     * Only the disabled painter changes; a later setDefaultImage call overwrites this image again.
     */
    public void setDisabledImage(String imageName) {
        ((ImagePainter) getDisabledStyle().getBgPainter()).setImage(imageName);
    }
}
