/*
 * A Codename One Painter that draws a device-scaled image into a component's rectangle. Under it
 * there can be a solid colour fill or a second ScaledImage as background. Each constructor loads
 * the foreground ScaledImage at once for the given artwork device size. The stored layout mode is
 * then passed to both images on every paint. The preferred size is the foreground image's scaled
 * pixel size.
 */
package common.Display.Scaleable;

import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.Painter;
import com.codename1.ui.geom.Rectangle;

import common.Utilities.Utils;

public class ImagePainter implements Painter
{
    //region Fields
    private static int IGNORE_COLOR = 0x1;
    float inherentFactor = 1;
    private ScaledImage image = null;
    private ScaledImage bgImage = null;
    /**
     * Stays at the 0x1 sentinel unless the colour constructor sets it. A colour equal to the
     * sentinel is never filled.
     */
    private int bgColor = IGNORE_COLOR;
    enumScalableBGType bgType;
    //endregion

    //region Constructors
    public ImagePainter(String imageName, enumScalableBGType BackgroundType, enumDeviceSize deviceSizeImage)
    {
        bgType  = BackgroundType;
        image = new ScaledImage(imageName, deviceSizeImage);
    }

    public ImagePainter(String imageName, enumScalableBGType BackgroundType, enumDeviceSize deviceSizeImage, int bgColor)
    {
        bgType  = BackgroundType;
        this.bgColor = bgColor;
        image = new ScaledImage(imageName, deviceSizeImage);
    }
    public ImagePainter(String imageName, enumScalableBGType BackgroundType, enumDeviceSize deviceSizeImage, ScaledImage bgImage)
    {
        bgType  = BackgroundType;
        this.bgImage = bgImage;
        image = new ScaledImage(imageName,  deviceSizeImage);
    }
    //endregion

    public static Image loadScaledImage(String imageName, enumDeviceSize baseDeviceSize)
    {
        // Chooses the same file variant as ScaledImage.load but returns only the bare Image,
        // without the inherent factor, so the caller must do any scaling itself. Cutting the
        // length of ".png" also removes ".jpg", since both are four characters. The variant is
        // always loaded as .png: "/icons/ok.jpg" with medium artwork on a large device loads
        // "/icons/ok_800.png".
        if (imageName == null) return null;
        if (imageName.startsWith("/"))
        {
            imageName = imageName.substring(1);
        }
        if (imageName.endsWith(".png") || imageName.endsWith(".jpg")) imageName = imageName.substring(0, imageName.length() - ".png".length());
        Image image = null;
        if ((enumDeviceSize.getInstance() == enumDeviceSize.large) &&  (baseDeviceSize == enumDeviceSize.medium))
        {
            image = Utils.loadImage("/" + imageName + "_800" + ".png").image;
        }
        else if ((enumDeviceSize.getInstance() == enumDeviceSize.mini) &&  (baseDeviceSize == enumDeviceSize.medium))
        {
            image = Utils.loadImage("/" + imageName + "_6" + ".png").image;
        }
        else if (enumDeviceSize.getInstance().isBase3() != baseDeviceSize.isBase3())
        {
            image = Utils.loadImage("/" + imageName + "_3" + ".png").image;
        }
        else
        {
            image = Utils.loadImage("/" + imageName + ".png").image;
        }
        return image;
    }


    @Override
    public void paint(Graphics g, Rectangle rect)
    {
        if (image == null || rect == null) return;

        // Layers are painted as fill, then background image, then foreground, so each later layer
        // overdraws the one before.
        if (bgColor != IGNORE_COLOR)
        {
            g.setColor(bgColor);
            g.fillRect(rect.getX(), rect.getY(),
                    rect.getWidth(), rect.getHeight());
        }

        if (bgImage != null)
        {
            bgImage.paint(g, rect, bgType);
        }

        image.paint(g, rect, bgType);
    }

    public boolean setImage(String imageName)
    {
       image.setImage(imageName);
       return image != null;
    }

    /**
     * This is the loaded image's pixel size times ScaledImage.getFactor, cached inside the
     * ScaledImage until setImage reloads.
     */
    public int getPrefferedWidth(){return image.getImageWidth();}
    public int getPrefferedHeight(){return image.getImageHeight();}

    /**
     * False when the name given was null, because load then leaves the inner image null.
     */
    public boolean hasImage(){return image.image != null;}
}
