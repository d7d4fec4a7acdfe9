/*
 * Loads the resolution variant of an image file that suits the current device class and records
 * how much it must still be scaled. load picks a file suffix and an inherentFactor by comparing
 * the device class with the class the artwork was made for. getFactor combines that with both
 * classes' image factors, and paint, draw and the size getters apply the result. The scaled width
 * and height are cached, and setImage resets them when it reloads.
 */
package common.Display.Scaleable;

import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.geom.Dimension;
import com.codename1.ui.geom.Rectangle;

import common.Utilities.Utils;

public class ScaledImage
{
        public String baseFileName;
        public Image image;
        /**
         * Extra scale that makes up for the variant file chosen: 0.8 for _800, 3.0 for _6, 1.5 for
         * _3, 1.0 for the plain file. A null file name does not set it.
         */
        public float inherentFactor;
        /**
         * -1 means the scaled size is not yet computed.
         */
        int imageWidth = -1;
        int imageHeight = -1;

        private final enumDeviceSize deviceSizeImage; // device size for which the image files are made

        //region Constructors
        public ScaledImage(String fileName, enumDeviceSize baseDeviceSize)
        {
            deviceSizeImage = baseDeviceSize;
            load(fileName);
        }
        //endregion

        private void load(String fileName)
        {
            // With a null name nothing is loaded, so paint returns early.
            if (fileName == null)
            {
                image = null;
                return;
            }
            if (fileName.startsWith("/"))
            {
                fileName = fileName.substring(1);
            }
            // The leading slash and extension are stripped here and added back as "/" and ".png"
            // when loading.
            if (fileName.endsWith(".png") || fileName.endsWith(".jpg")) fileName = fileName.substring(0, fileName.length() - ".png".length());

            baseFileName = fileName;

            if (enumDeviceSize.getInstance() == enumDeviceSize.large && deviceSizeImage == enumDeviceSize.medium) // device large and images are medium sized
            {
                inherentFactor = 0.8f;
                image = Utils.loadImage("/" + fileName + "_800" + ".png").image;
            }
            else if (enumDeviceSize.getInstance() == enumDeviceSize.mini && deviceSizeImage == enumDeviceSize.medium) // device mini and images are medium sized
            {
                // Mini with medium artwork also differs in isBase3, so without this earlier branch
                // it would fall into the _3 case.
                inherentFactor = 3.0f;
                image = Utils.loadImage("/" + fileName + "_6" + ".png").image;
            } else if (enumDeviceSize.getInstance().isBase3() != deviceSizeImage.isBase3())
            {
                inherentFactor = 1.5f;
                image = Utils.loadImage("/" + fileName + "_3" + ".png").image;
            } else
            {
                inherentFactor = 1.0f;
                image = Utils.loadImage("/" + fileName + ".png").image;
            }
        }

        public float getFactor()
        {
          // Artwork factor times inherentFactor, divided by the current device's factor. Medium
          // artwork (2.0) on a large device (1.6) uses the _800 file: 2.0*0.8/1.6 = 1.0. On a
          // med_small device (3.0) it uses _3: 2.0*1.5/3.0 = 1.0. On HD (1.0) it uses the plain
          // file: 2.0*1.0/1.0 = 2.0, drawn twice as large.
          return  deviceSizeImage.getDeviceImageFactor() * inherentFactor / enumDeviceSize.getGlobalImageFactor();
        }

    /// draws the image into rect, sized according to bgType
    public void paint(Graphics g, Rectangle rect, enumScalableBGType bgType)
    {
        if (image == null || rect == null) return;
        // SIZE_BY_IMAGE and SIZE_BY_BUTTON_IMAGE_FILL both stretch the image to the whole
        // rectangle, ignoring its aspect ratio.
        if (bgType == enumScalableBGType.SIZE_BY_IMAGE)
        {
            g.drawImage(image, rect.getX(), rect.getY(), rect.getSize().getWidth(), rect.getSize().getHeight());
        } else if (bgType == enumScalableBGType.SIZE_BY_BUTTON)
        {
            // draw the image so that it fits the button size
            float factorW = (float) rect.getSize().getWidth() / image.getWidth();
            float factorH = (float) rect.getSize().getHeight() / image.getHeight();
            // The smaller ratio keeps the aspect and fits both sides. A 200x100 rect with a 50x50
            // image gives factors 4 and 2, so the image is drawn 100x100 at x+50, y+0.
            float factor = Math.min(factorW, factorH);
            g.drawImage(image,
                    (int) (rect.getX() + rect.getSize().getWidth() / 2 - image.getWidth() * factor / 2),
                    (int) (rect.getY() + rect.getSize().getHeight() / 2 - image.getHeight() * factor / 2),
                    (int) (image.getWidth() * factor), (int) (image.getHeight() * factor));
        } else if (bgType == enumScalableBGType.SIZE_BY_BUTTON_IMAGE_CENTERED)
        {
            // draw the image at its scaled size, centered in the button
            float factor = getFactor();
            // Unlike SIZE_BY_BUTTON, the size comes from getFactor rather than the rectangle, so
            // the image can spill past it. It is centred using float halves.
            g.drawImage(image,
                    (int) (rect.getX() + rect.getSize().getWidth() / 2f - image.getWidth() * factor / 2),
                    (int) (rect.getY() + rect.getSize().getHeight() / 2f - image.getHeight() * factor / 2),
                    (int) (image.getWidth() * factor ), (int) (image.getHeight() * factor ));
        } else if (bgType == enumScalableBGType.SIZE_BY_BUTTON_IMAGE_FILL)
        {
            g.drawImage(image,
                    rect.getX(),
                    rect.getY(),
                    rect.getWidth(), rect.getHeight());
        }
    }


    /**
     * Cached after the first call; setImage clears the cache so the size of a reloaded image is
     * computed afresh.
     */
    public int getImageWidth()
    {
        // Needs a loaded image, since image.getWidth() is called on the first computation.
        if (imageWidth < 0)
        {
            float factor = getFactor();
            imageWidth = (int) (image.getWidth() * factor);
        }
        return imageWidth;
    }
    public int getImageHeight()
    {
        if (imageHeight < 0)
        {
            float factor = getFactor();
            imageHeight = (int) (image.getHeight() * factor);
        }
        return imageHeight;
    }

    /**
     * Reloading also recomputes inherentFactor and clears the cached width and height.
     */
    public void setImage(String imageName)
    {
        load(imageName);
        imageWidth = -1;
        imageHeight = -1;
    }

    public void draw(Graphics g, int x, int y)
    {
        // Draws at the cached scaled size with its top-left corner at (x, y).
        g.drawImage(image, x, y, getImageWidth(),getImageHeight());
    }

    public Dimension getImageDim() {return  new Dimension(getImageWidth(),getImageHeight());}
}
