package com.NorlaBex.Controls;

import com.codename1.ui.Font;
import com.codename1.ui.Graphics;
import com.codename1.ui.Painter;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.plaf.UIManager;

import common.Display.Scaleable.ScaledImage;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;

/**
 * Paints parameter image at a side of a side text otherwise paints nothing.
 *
 */
class ImageTextPainter implements Painter {

    /**
     * A bgColor equal to this value is treated as "no background fill", so the colour 1 itself can
     * never be painted as a background.
     */
    private static int IGNORE_COLOR = 1;

    float inherentFactor = 1.0f;

    private ScaledImage image = null;
    private ScaledImage bgImage = null;
    private int fgColor = 0; // defaulted in constructor
    private int bgColor = IGNORE_COLOR; // means to ignore

    private String txt = "text";
    private Font font = null;
    enumScalableBGType bgType;
    private int gap;

    /**
     * NOTE: all parameters are mandatory.
     * @param deviceSizeImage image size is relative to device according to this param
     * @param font relevant for text, also indicates prefered size
     */
    public ImageTextPainter(String imageName, enumScalableBGType BackgroundType, enumDeviceSize deviceSizeImage,
            Font font, int fgColor, String txt) {

        this.bgType = BackgroundType;
        this.fgColor = fgColor;
        this.font = font;
        this.txt = txt;

        image = new ScaledImage(imageName, deviceSizeImage);
        
        // Gap is one space wide in the painter's font; the preferred width below reserves two such
        // gaps.
        gap = font.stringWidth(" ");
    }

    @Override
    public void paint(Graphics g, Rectangle rect) {
 
        // Nothing is drawn, not even the background, when there is no image holder or no area to
        // paint.
        if ((image == null) || (rect == null)) {
            return;
        }

        // The background colour is filled before the background image and the icon, so both are
        // drawn over it.
        if (bgColor != IGNORE_COLOR) {
            g.setColor(bgColor);
            g.fillRect(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
        }

        if (bgImage != null) {
            bgImage.paint(g, rect, bgType);
        }
        
        int gap = font.stringWidth(" ");
        // image keeps its aspect ratio at the full height of the area
        int width = (int) ((float)rect.getHeight() * image.getImageWidth() / image.getImageHeight());
        image.paint(g, new Rectangle(rect.getX() + gap, rect.getY(), width, rect.getHeight()), bgType);

        g.setColor(fgColor);
        g.setFont(font);
        // Text starts one gap after the icon, which itself starts one gap in, and is centred
        // vertically on the area. The text is looked up in the current language's bundle.
        g.drawString(UIManager.getInstance().localize(txt, txt), rect.getX() + width + gap * 2, rect.getY() + rect.getHeight() / 2 -  font.getHeight() / 2);
    }

    public boolean setImage(String imageName) {
        image.setImage(imageName);
        // Always true once constructed, because this checks the holder, not the loaded image; use
        // hasImage for that.
        return image != null;
    }
    
    /**
     * Width of the image plus the text and the gaps around it.
     * @return width
     */
    public int getPrefferedWidth() {
        // Uses the image's own size, whereas paint scales the icon to the area height, so the
        // painted width can differ.
        return image.getImageWidth() + font.stringWidth(txt) + gap * 2;
    }

    public int getPrefferedHeight() {
        return image.getImageHeight();
    }

    /**
     * Checking that image is available (perhaps can be used to check if
     * image name valid).
     */
    public boolean hasImage() {
        return (image.image != null);
    }
}
