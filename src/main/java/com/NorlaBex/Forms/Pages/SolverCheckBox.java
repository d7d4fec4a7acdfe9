/*
 * Draws a check box entirely by hand. The caption lives in the text field, and the inherited label
 * text is a single space. paint fills the bounds black and draws an inset rounded panel whose
 * shade shows the pressed state. It then draws a small framed box on the left, with a tick image
 * inside when selected, and the caption centred in green or white. Every size comes from the given
 * font's height, so the font must not be null.
 */
package com.NorlaBex.Forms.Pages;

import com.codename1.ui.CheckBox;
import com.codename1.ui.Font;
import com.codename1.ui.Graphics;
import com.codename1.ui.geom.Rectangle;

import common.Display.Scaleable.ScaledImage;
import common.Display.Scaleable.enumDeviceSize;

public class SolverCheckBox extends CheckBox {

    public String text = "Text";
    public Font font = null;

    /**
     * Preferred height is twice the font height; for example, a 30-pixel font gives a 60-pixel
     * row.
     */
    public SolverCheckBox(String title, Font font, boolean chosenStart) {
        super(" ");
        setUIID("TransparentLabel");
        this.text = title;
        this.font = font;
        setSelected(chosenStart);
        setEnabled(true);
        setFocusable(true);
        setPreferredH(font.getHeight() * 2);
    }

    @Override
    public void paint(Graphics g) {
        // state 1 is the pressed state
        boolean pressed = getState() == 1;
        boolean chosen = isSelected();

        Rectangle rect = this.getBounds();

        // Fill background
        g.setColor(0x000000); // non-transparant background
        g.fillRect(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());

        // With a 30-pixel font the margin is 5, so the panel is inset 5 pixels on each side and
        // its corners use 15-pixel arcs.
        int margin = font.getHeight() / 6;

        if (pressed) {
            g.setColor(0x2f2f2f);
            g.fillRoundRect(rect.getX() + margin, rect.getY() + margin, rect.getWidth() - margin * 2, rect.getHeight() - margin * 2, font.getHeight() / 2, font.getHeight() / 2);
        } else {
            g.setColor(0x1f1f1f);
            g.fillRoundRect(rect.getX() + margin, rect.getY() + margin, rect.getWidth() - margin * 2, rect.getHeight() - margin * 2, font.getHeight() / 2, font.getHeight() / 2);
        }

        g.setColor(0x3f3f3f);
        g.drawRoundRect(rect.getX() + margin, rect.getY() + margin, rect.getWidth() - margin * 2, rect.getHeight() - margin * 2, font.getHeight() / 2, font.getHeight() / 2);

        // The tick image's size also sets the box size: two thirds of the image each way, with its
        // top one third of the image height above the row's midpoint, so the box is centred
        // vertically.
        ScaledImage tick = new ScaledImage("tick", enumDeviceSize.medium);

        g.setColor(0x000000); // non-transparant background
        g.fillRoundRect(rect.getX() + margin * 3, rect.getY() + rect.getHeight() / 2 - tick.getImageHeight() / 3, tick.getImageWidth() * 2 / 3, tick.getImageHeight() * 2 / 3, font.getHeight() / 2, font.getHeight() / 2);

        g.setColor(0x3f3f3f);
        g.drawRoundRect(rect.getX() + margin * 3, rect.getY() + rect.getHeight() / 2 - tick.getImageHeight() / 3, tick.getImageWidth() * 2 / 3, tick.getImageHeight() * 2 / 3, font.getHeight() / 2, font.getHeight() / 2);

        if (chosen) {
            // The tick is drawn 0.6 of its height above centre, higher than the box; for example,
            // a 30-pixel image starts 18 pixels above centre while the box starts 10 above.
            tick.draw(g, rect.getX() + margin * 3, rect.getY() + rect.getHeight() / 2 - (int) (0.6 * tick.getImageHeight()));
        }

        g.setColor(pressed || chosen? 0xbbf766 : 0xffffff);
        g.setFont(font);
        // Centres the caption by subtracting half its measured width and half the font height from
        // the row's midpoint.
        g.drawString(text, rect.getX() + rect.getWidth() / 2 - font.stringWidth(text) / 2, rect.getY() + rect.getHeight() / 2 - font.getHeight() / 2);
    }
}
