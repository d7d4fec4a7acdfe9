/*
 * Provides a button that draws a Material Design icon centered in its bounds, using one image for
 * the normal state and one for the pressed state. Icons are made by a shared factory that renders
 * the icon glyph at a device-scaled pixel height and color. A static helper builds a close button
 * as either this icon button or an ImageButton, depending on a global style flag.
 */
package common.Controls;

import com.codename1.ui.Button;
import com.codename1.ui.Font;
import com.codename1.ui.FontImage;
import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.plaf.Style;

import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Utilities.PointF;
import common.Utilities.Utils;

public class MaterialButton extends Button
{
    Image image = null;
    Image pressed = null;

    public MaterialButton(char materialIcon, int width, int height)
    {
        super();

        setText(" ");
        setUIID("MaterialButton");

        // Colors come from the theme's unselected and pressed styles for this UIID, so the icon
        // follows the theme.
        image = createImage(materialIcon, getUnselectedStyle().getFgColor(), height);
        pressed = createImage(materialIcon, getPressedStyle().getFgColor(), height);

        getUnselectedStyle().setBgImage(image);
        getUnselectedStyle().setBackgroundType((byte) 24);
        getSelectedStyle().setBgImage(image);
        getSelectedStyle().setBackgroundType((byte) 24);
        getPressedStyle().setBgImage(pressed);
        getPressedStyle().setBackgroundType((byte) 24);

        // Width and height are given in design units and converted to device pixels.
        setPreferredW(enumDeviceSize.pixelsOnDevice(width));
        setPreferredH(enumDeviceSize.pixelsOnDevice(height));
    }

    public MaterialButton(char materialIcon, int width, int height, int color, int selectedColor)
    {
        super();
        setText(" ");
        setUIID("MaterialButton");

        // The icon size depends only on height; width affects just the preferred width.
        image = createImage(materialIcon, color, height);
        pressed = createImage(materialIcon, selectedColor, height);

        setPreferredW(enumDeviceSize.pixelsOnDevice(width));
        setPreferredH(enumDeviceSize.pixelsOnDevice(height));
    }

    @Override
    public void paint(Graphics g)
    {
        Rectangle r = getBounds();

        // state 1 is the pressed state
        if (getState() == 1)
        {
            // Centers the image, e.g. width 100 with a 60 wide image puts it at x plus 20.
            g.drawImage(pressed,
                    r.getX() + r.getWidth() / 2 - pressed.getWidth() / 2,
                    r.getY() + r.getHeight() / 2 - pressed.getHeight() / 2);
        }
        else
        {
            g.drawImage(image,
                    r.getX() + r.getWidth() / 2 - image.getWidth() / 2,
                    r.getY() + r.getHeight() / 2 - image.getHeight() / 2);

        }
    }

    public PointF getCenterPos()
    {
        return new PointF(getAbsoluteX() + getWidth() / 2, getAbsoluteY() + getHeight() / 2);
    }

    public static Button createCloseBtn(boolean black)
    {
        Button btn;

        if (Utils.useStyle)
        {
            // black picks a black or white icon; both variants use the same grey when pressed.
            btn = black ? new MaterialButton(FontImage.MATERIAL_CLOSE, 48, 48, 0x000000, 0x5f5f5f) : new MaterialButton(FontImage.MATERIAL_CLOSE, 48, 48, 0xffffff, 0x5f5f5f);
        }
        else
        {
            btn = new ImageButton("x-close", "x-close-sel", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
        }

        return btn;
    }

    public static Image createImage(char icon, int color, int height)
    {
        Style s = new Style();
        s.setFgColor(color);
        // A fully transparent background leaves only the glyph visible.
        s.setBgTransparency(0);

        s.setFont(FontImage.getMaterialDesignFont().derive(enumDeviceSize.pixelsOnDevice(height), Font.STYLE_PLAIN));
        return FontImage.createMaterial(icon, s);
    }
}
