/*
 * Provides a check box drawn with up to four images: unchecked, pressed, checked and disabled,
 * each held by its own ImagePainter. The image constructor puts those painters on the matching
 * styles. The overridden paint ignores the style painters and picks one itself by state, testing
 * pressed style first, then disabled style, then the selected flag. Under SIZE_BY_IMAGE, setting
 * the default image also sets the preferred size from the unselected painter. The default image is
 * written into the unchecked, checked and disabled painters, so more specific images must be set
 * after it.
 */
package common.Controls;

import com.codename1.ui.CheckBox;
import com.codename1.ui.Graphics;
import com.codename1.ui.geom.Rectangle;

import common.Database.PadLogger;
import common.Display.Scaleable.ImagePainter;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.MathDisplay.AbsGraphics.GraphicsHolder;
import common.Utilities.Utils;

public class ImageCheckBox extends CheckBox
{
    ImagePainter uncheckedPainter = null;
    ImagePainter pressedPainter = null;
    ImagePainter checkedPainter = null;
    ImagePainter disabledPainter = null;
    enumDeviceSize deviceSizeImage;
    enumScalableBGType BackgroundType;

    public ImageCheckBox(enumScalableBGType BackgroundType, enumDeviceSize deviceSizeImage)
    {
        this.deviceSizeImage = deviceSizeImage;
        setText(" ");
        setUIID("TransparentLabel");

        // A null type falls back to sizing by the image, as in the other image controls.
        if (BackgroundType == null)
        {
            BackgroundType = enumScalableBGType.SIZE_BY_IMAGE;
        }

        setToggle(false);

        this.BackgroundType = BackgroundType;
        uncheckedPainter = new ImagePainter(null, BackgroundType, deviceSizeImage);
        pressedPainter = new ImagePainter(null, BackgroundType, deviceSizeImage);
        checkedPainter = new ImagePainter(null, BackgroundType, deviceSizeImage);
        disabledPainter = new ImagePainter(null, BackgroundType, deviceSizeImage);

        getUnselectedStyle().setBgPainter(uncheckedPainter);
        // Unlike the other constructor, the selected style reuses the unchecked painter here.
        getSelectedStyle().setBgPainter(uncheckedPainter);
        getPressedStyle().setBgPainter(pressedPainter);
        getDisabledStyle().setBgPainter(disabledPainter);

        setSelectionEvent();

    }

    public ImageCheckBox(String imageName, String pressedImageName, String checkedImageName, enumScalableBGType BackgroundType, enumDeviceSize deviceSizeImage)
    {
        this.deviceSizeImage = deviceSizeImage;
        setText(" ");
        setUIID("TransparentLabel");

        if (BackgroundType == null)
        {
            BackgroundType = enumScalableBGType.SIZE_BY_IMAGE;
        }

        this.BackgroundType = BackgroundType;
        setToggle(false);
        uncheckedPainter = new ImagePainter(null, BackgroundType, deviceSizeImage);
        pressedPainter = new ImagePainter(null, BackgroundType, deviceSizeImage);
        checkedPainter = new ImagePainter(null, BackgroundType, deviceSizeImage);
        disabledPainter = new ImagePainter(null, BackgroundType, deviceSizeImage);

        getUnselectedStyle().setBgPainter(uncheckedPainter);
        getSelectedStyle().setBgPainter(checkedPainter);
        getPressedStyle().setBgPainter(pressedPainter);
        getDisabledStyle().setBgPainter(disabledPainter);

        // Order matters: setDefaultImage also fills the checked painter, so setCheckedImage must
        // follow it or the checked image would be lost.
        setDefaultImage(imageName);
        setPressedImage(pressedImageName);
        setCheckedImage(checkedImageName);

        setSelectionEvent();
    }

    private void setSelectionEvent()
    {
    }

    @Override
    public void paint(Graphics g)
    {
        GraphicsHolder gh = new GraphicsHolder(g);
        // The painter calls run between a push and a pop of the graphics state, so any state a
        // painter changes is restored before the rest of the component paints.
        common.Utilities.Utils.pushState(gh);
        Rectangle rect = getBounds();

        // Styles are compared by identity; pressed wins over disabled, and both win over the
        // selected flag, so a pressed checked box shows the pressed image.
        if (getStyle() == getPressedStyle())
        {
            pressedPainter.paint(g, rect);
        }
        else if (getStyle() == getDisabledStyle())
        {
            disabledPainter.paint(g, rect);
        }
        else if (isSelected())
        {
            checkedPainter.paint(g, rect);
        }
        else
        {
            uncheckedPainter.paint(g, rect);
        }
        common.Utilities.Utils.popState(gh);
    }

    public final void setDefaultImage(String defaultImageName)
    {
        uncheckedPainter.setImage(defaultImageName);
        checkedPainter.setImage(defaultImageName);
        disabledPainter.setImage(defaultImageName);

        // Sizing reads the unselected style's painter and casts it, relying on the constructors
        // having installed an ImagePainter there.
        ImagePainter p = (ImagePainter) getUnselectedStyle().getBgPainter();

        if (BackgroundType == enumScalableBGType.SIZE_BY_IMAGE)
        {
            if (p.hasImage())
            {
                setPreferredW((int) (p.getPrefferedWidth()));
                setPreferredH((int) (p.getPrefferedHeight()));

            }
            else
            {
                PadLogger.debug("image is null: " + defaultImageName);
            }
        }
    }

    public final void setPressedImage(String pressedImageName)
    {
        pressedPainter.setImage(pressedImageName);

    }

    public void setDisabledImage(String imageName)
    {
        disabledPainter.setImage(imageName);
    }

    public final void setCheckedImage(String checkedImageName)
    {
        checkedPainter.setImage(checkedImageName);
    }
}
