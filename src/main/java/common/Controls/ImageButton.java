/*
 * Provides a button whose look comes entirely from named images drawn by ImagePainter objects
 * rather than from its text. Each constructor falls back to SIZE_BY_IMAGE when given a null
 * background type and builds the painters before any image is assigned, because the image setters
 * write into those painters. The selected and unselected styles both delegate to one method that
 * picks the enabled or disabled painter by the button's enabled flag. Under SIZE_BY_IMAGE, setting
 * the default image also sets the preferred size.
 */
package common.Controls;

import com.codename1.ui.Button;
import com.codename1.ui.Graphics;
import com.codename1.ui.Painter;
import com.codename1.ui.geom.Rectangle;

import common.Database.PadLogger;
import common.Display.Scaleable.ImagePainter;
import common.Display.Scaleable.ScaledImage;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Utilities.PointF;

public class ImageButton extends Button
{
    private String defaultImageName = null;
    private String pressedImageName = null;
    protected ImagePainter enabledPainter = null;
    protected ImagePainter disabledPainter = null;
    protected enumDeviceSize deviceSizeImage;
    enumScalableBGType BackgroundType;


    public ImageButton(enumScalableBGType BackgroundType, enumDeviceSize deviceSizeImage)
    {
        this.deviceSizeImage = deviceSizeImage;
        setText(" ");
        setUIID("TransparentLabel");

        this.BackgroundType = BackgroundType == null ? enumScalableBGType.SIZE_BY_IMAGE : BackgroundType;
        initPainters();
    }

    public ImageButton(String imageName, String pressedImageName, enumScalableBGType BackgroundType, enumDeviceSize deviceSizeImage)
    {
        this.deviceSizeImage = deviceSizeImage;
        setText(" ");
        setUIID("TransparentLabel");

        this.BackgroundType = BackgroundType == null ? enumScalableBGType.SIZE_BY_IMAGE : BackgroundType;
        initPainters();
        setDefaultImage(imageName);
        setPressedImage(pressedImageName);
    }

    public ImageButton(String imageName, String pressedImageName, enumScalableBGType BackgroundType, enumDeviceSize deviceSizeImage, int pressedBGColor)
    {
        this.deviceSizeImage = deviceSizeImage;
        setText(" ");
        setUIID("TransparentLabel");

        this.BackgroundType = BackgroundType == null ? enumScalableBGType.SIZE_BY_IMAGE : BackgroundType;
        initPainters();
        setDefaultImage(imageName);
        setPressedImage(pressedImageName);
    }

    public ImageButton(String imageName, String pressedImageName, enumScalableBGType BackgroundType, enumDeviceSize deviceSizeImage, ScaledImage pressedBGImage)
    {
        this.deviceSizeImage = deviceSizeImage;
        setText(" ");
        setUIID("TransparentLabel");

        this.BackgroundType = BackgroundType == null ? enumScalableBGType.SIZE_BY_IMAGE : BackgroundType;
        initPainters();
        setDefaultImage(imageName);
        setPressedImage(pressedImageName);
    }

    /**
     * Shared by the selected and unselected styles, so focus never changes the picture, only the
     * enabled flag does.
     */
    private void paintUnselected(com.codename1.ui.Graphics g, Rectangle rect)
    {
        if (isEnabled())
        {
            enabledPainter.paint(g, rect);

        }
        else
        {
            disabledPainter.paint(g, rect);
        }
    }


    /**
     * Must run before setDefaultImage or setPressedImage, which dereference these painters and
     * would throw on null.
     */
    private void initPainters()
    {
        enabledPainter = new ImagePainter(null, BackgroundType, deviceSizeImage);
        disabledPainter = new ImagePainter(null, BackgroundType, deviceSizeImage);

        getSelectedStyle().setBgPainter(new Painter()
        {
            @Override
            public void paint(com.codename1.ui.Graphics g, Rectangle rect)
            {
                paintUnselected(g, rect);
            }
        });

        // The pressed painter is kept only in the style, and setPressedImage later casts it back
        // to ImagePainter, so replacing it with a different Painter type would make that cast
        // fail.
        getPressedStyle().setBgPainter(new ImagePainter(null, BackgroundType, deviceSizeImage));
        // The disabled style and paintUnselected share this instance, so setDisabledImage affects
        // both paths.
        getDisabledStyle().setBgPainter(disabledPainter);

        getUnselectedStyle().setBgPainter(new Painter()
        {
            @Override
            public void paint(com.codename1.ui.Graphics g, Rectangle rect)
            {
                paintUnselected(g, rect);
            }
        });
    }

    /**
     * Writes the same image into both the enabled and disabled painters, so an image set earlier
     * with setDisabledImage is overwritten and has to be set again afterwards.
     */
    public final void setDefaultImage(String defaultImageName)
    {
        this.defaultImageName = defaultImageName;
        enabledPainter.setImage(defaultImageName);
        disabledPainter.setImage(defaultImageName);

        // Other background types leave the preferred size untouched for the layout to decide.
        if (BackgroundType == enumScalableBGType.SIZE_BY_IMAGE)
        {
            // With no resolvable image, the previous preferred size stays and only a debug line is
            // logged.
            if (enabledPainter.hasImage())
            {
                setPreferredW(enabledPainter.getPrefferedWidth());
                setPreferredH(enabledPainter.getPrefferedHeight());
            }
            else
            {
                PadLogger.debug("image is null: " + defaultImageName);
            }
        }
    }

    public final void setPressedImage(String pressedImageName)
    {
        this.pressedImageName = pressedImageName;
        ((ImagePainter) getPressedStyle().getBgPainter()).setImage(pressedImageName);
    }

    public void setDisabledImage(String imageName)
    {
        disabledPainter.setImage(imageName);
    }

    public enumDeviceSize getDeviceSizeImage()
    {
        return deviceSizeImage;
    }

    public enumScalableBGType getBackgroundType()
    {
        return BackgroundType;
    }

    public String getDefaultImageName()
    {
        return defaultImageName;
    }

    public String getPressedImageName()
    {
        return pressedImageName;
    }

    /**
     * Uses absolute screen coordinates and integer halves, e.g. absolute x 10 with width 41 gives
     * 10 + 20 = 30.
     */
    public PointF getCenterPos()
    {
        return new PointF(getAbsoluteX() + getWidth() / 2, getAbsoluteY() + getHeight() / 2);
    }
}
