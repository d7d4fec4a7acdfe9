/*
 * Draws a button as laid-out text with a shadow instead of a themed label. The text colour depends
 * on state: normal, disabled, or selected. The preferred size is derived from the font alone.
 */
package common.Controls;

import com.codename1.ui.Button;
import com.codename1.ui.Font;
import com.codename1.ui.Graphics;
import com.codename1.ui.geom.Rectangle;

import common.Utilities.TextLayout;

public class TextButton extends Button {

    private Font font = null;
    int color = 0xffffff;
    int shadowColor = 0;
    int pressedColor = 0;
    int disabledColor = 0;


    public TextButton(String txt, int color, int shadowColor, int pressedColor, int disabledColor, Font font) {
        super(txt);
        setUIID("TransparentLabel");
        
        this.font = font;
        this.color = color;
        this.shadowColor = shadowColor;
        this.pressedColor = pressedColor;
        this.disabledColor = disabledColor;
    }

    /**
     * Leaving paint empty stops Button from drawing its own label; all text is drawn by
     * paintBackground.
     */
    @Override
    public void paint(Graphics g) {
    }

    @Override
    public void paintBackground(Graphics g) {
        Rectangle rect = getBounds();
        g.setFont(font);

        int c = color;
        
        if (!isEnabled()) {
            c = disabledColor;
        }

        // This check runs after the enabled check, so a selected button uses pressedColor even
        // when disabled.
        if (isSelected()) {
            c = pressedColor;
        }

        // The shadow is always drawn, and the line gap is half the font height.
        TextLayout tl = TextLayout.layoutTextInRect(getText(), font, c, true, shadowColor, (int) (font.getHeight() / 2), rect, 4, 4);
        tl.paint(g);
    }

    @Override
    public int getPreferredH() {
        // The preferred height is two font lines, leaving room around a single line of text.
        return font.getHeight()*2;
    }

    @Override
    public int getPreferredW() {
        // The two extra "X" characters add horizontal margin; for text "OK", the width measured is
        // that of "OKXX".
        return font.stringWidth(getText()+"XX");
    }
}
