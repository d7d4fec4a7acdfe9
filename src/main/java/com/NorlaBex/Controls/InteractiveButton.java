/*
 * Draws a floating action button from the fab images and, whenever credits are not infinite,
 * overlays the current points balance as white digits in a translucent black circle. The base
 * button is painted first, so the badge always sits on top of it.
 */
package com.NorlaBex.Controls;

import com.codename1.ui.Font;
import com.codename1.ui.Graphics;
import com.codename1.ui.geom.Rectangle;

import common.Controls.ImageButton;
import common.Credits.BalanceManager;
import common.Display.MathFontManager;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;

/**
 * Image button that shows the current points balance in a circle,
 * unless credits are infinite.
 *
 */

public class InteractiveButton extends ImageButton {

    public InteractiveButton() {
        super("fab", "fab-sel", enumScalableBGType.SIZE_BY_BUTTON_IMAGE_CENTERED, enumDeviceSize.medium);
        setDisabledImage("fab-dis");
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);

        if (!BalanceManager.isInifiniteCredits()) {
            g.setAntiAliased(true);
            Font font = MathFontManager.getFontWithOffset(-2).font;
            String str = Integer.toString(BalanceManager.getSharpPoints());
            float minRad = (float) (Math.max(font.stringWidth(str) / 2, font.getHeight() / 2)) * 1.5f;
            // The badge radius is a quarter of the preferred height; for example, a preferred
            // height of 80 gives a radius of 20 and a 40-pixel circle.
            int rad = getPreferredH() / 4;

            Rectangle rect = getBounds();
            // The circle starts a tenth of the preferred width right of the centre, and its top
            // lines up with the top of a preferred-height area centred in the bounds.
            int x = rect.getX() + rect.getWidth() / 2 + getPreferredW() / 10;
            int y = rect.getY() + rect.getHeight() / 2 - getPreferredH() / 2;

            g.setColor(0);
            // Alpha 200 lets the button show through the badge; it is reset to 255 so the digits
            // are drawn opaque.
            g.setAlpha(200);
            g.fillArc(x, y, rad * 2, rad * 2, 0, 360);
            g.setAlpha(255);

            g.setFont(font);
            g.setColor(0xffffff);
            g.drawString(str, x + rad - font.stringWidth(str) / 2, y + rad - font.getHeight() / 2);
        }
    }

    @Override
    public int getPreferredW() {
        return enabledPainter.getPrefferedWidth() * 2;
    }

    @Override
    public int getPreferredH() {
        return enabledPainter.getPrefferedHeight();
    }
}
