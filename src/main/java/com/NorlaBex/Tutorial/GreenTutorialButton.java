/*
 * Draws a pill-shaped green button with a white, shadowed caption, darker while pressed. The
 * caption's layout is cached with the bounds it was made for, and it is rebuilt only when the text
 * or those bounds change.
 */
package com.NorlaBex.Tutorial;

import com.codename1.ui.Button;
import com.codename1.ui.Component;
import com.codename1.ui.Font;
import com.codename1.ui.Graphics;

import common.Display.Scaleable.enumDeviceSize;
import common.Utilities.TextLayout;

/**
 * Green rounded button with a white shadowed caption, sized from the credits font like SkipButton.
 */
public class GreenTutorialButton extends Button {

    Font font = null;
    TextLayout tl = null;
    /**
     * Bounds the cached layout was made for.
     */
    private int tlX, tlY, tlW, tlH;

    public GreenTutorialButton(String str) {
        super();
        setUIID("TransparentLabel");
        font = enumDeviceSize.getCreditsFont().font;
        setText(str);
    }

    @Override
    public void setText(String str) {
        super.setText(str);
        // The caption is laid out again at the next paint, and the size follows the new text.
        tl = null;
        setShouldCalcPreferredSize(true);
    }

    @Override
    public void paint(Graphics g) {
        // The layout is positioned from getBounds(), so a move or resize needs a fresh one.
        if (tl == null || tlX != getX() || tlY != getY() || tlW != getWidth() || tlH != getHeight()) {
            tlX = getX();
            tlY = getY();
            tlW = getWidth();
            tlH = getHeight();
            tl = TextLayout.layoutTextInRect(getText(), font, 0xffffff, true, 0x3d6b12, 0, getBounds(), Component.CENTER, Component.CENTER);
        }
        g.setColor(isPressed() ? 0x4e8a17 : 0x6cbf24);
        // Corner arcs are half the height, e.g. 20 for a 40-pixel-high button.
        g.fillRoundRect(getX(), getY(), getWidth(), getHeight(), getHeight() / 2, getHeight() / 2);
        tl.paint(g);
    }

    @Override
    public int getPreferredH() {
        return (int) (font.getHeight() * 1.5);
    }

    @Override
    public int getPreferredW() {
        // Caption width plus 20%, plus the height for the rounded ends: text 100 wide with font
        // height 20 gives 120 + 30 = 150.
        return (int) (font.stringWidth(getText()) * 1.2) + getPreferredH();
    }

    private boolean isPressed() {
        return getState() == Button.STATE_PRESSED;
    }
}
