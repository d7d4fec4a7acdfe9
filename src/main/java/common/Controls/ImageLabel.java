/*
 * Provides a label that shows one named image through an ImagePainter placed on the style used for
 * all of the label's modes. Its preferred size always follows the painter's preferred size, in the
 * constructor and on every image change, whatever the background type. Changing the image updates
 * the painter, resizes the label and repaints it.
 */
package common.Controls;

import com.codename1.ui.Label;
import com.codename1.ui.plaf.Style;

import common.Display.Scaleable.ImagePainter;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Utilities.Utils;

public class ImageLabel extends Label
{
    ImagePainter painter = null;
    private String imageName = null;
    enumDeviceSize deviceSizeImage;
    enumScalableBGType BackgroundType;

    public ImageLabel(String imageName, enumScalableBGType BackgroundType, enumDeviceSize deviceSizeImage)
    {
        this.deviceSizeImage = deviceSizeImage;
        setText(" ");
        setUIID("TransparentLabel");

        if (BackgroundType == null)
        {
            BackgroundType = enumScalableBGType.SIZE_BY_IMAGE;
        }
        this.BackgroundType = BackgroundType;
        // The painter is created with the image directly, so no separate setImage call is needed
        // for the first picture.
        painter = new ImagePainter(imageName, BackgroundType, deviceSizeImage);
        Style style = Utils.getStyleAllModes(this);
        style.setBgPainter(painter);

        // calculate size
        setPreferredH((int) (painter.getPrefferedHeight()));
        setPreferredW((int) (painter.getPrefferedWidth()));
    }

    public final void setImage(String imageName)
    {
        this.imageName = imageName;
        painter.setImage(imageName);
        setPreferredH((int) painter.getPrefferedHeight());
        setPreferredW((int) painter.getPrefferedWidth());
        // Repaint so the new image shows without waiting for a layout pass.
        repaint();
    }
}
