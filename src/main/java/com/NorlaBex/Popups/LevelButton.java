/*
 * RadioButton for one difficulty level whose selected state mirrors a static flag shared by every
 * instance. Clicking a button copies its own basicModeVal into BasicMode, and adjustMode
 * re-selects the button only when the two match. paint draws a HistoryEntryButton frame and the
 * centred label, which turns green when the button is pressed or chosen.
 */
package com.NorlaBex.Popups;

import com.NorlaBex.Controls.HistoryEntryButton;
import com.codename1.ui.Font;
import com.codename1.ui.Graphics;
import com.codename1.ui.RadioButton;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.geom.Rectangle;

public class LevelButton extends RadioButton {
    boolean basicModeVal;
    /**
     * Static, so every LevelButton reads and writes the same value; LevelPopup loads it from and
     * saves it to SolverDB.
     */
    public static boolean BasicMode = false;

       public LevelButton(String txt, boolean basicModeVal,Font font) {
        super(txt);
        this.basicModeVal = basicModeVal;
        this.font = font;
        addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                BasicMode = basicModeVal;
            }

        });
        // Twice the font height, which leaves half a font height above and below the text that
        // paint centres.
        setPreferredH(font.getHeight()*2);
        adjustMode();
    }

    public boolean getBasicModeVal() {
        return basicModeVal;
    }

    public final void adjustMode() {
        setSelected(BasicMode == basicModeVal);
        repaint();
    }

    /**
     * The null initializer runs before the constructor body, so the font assigned in the
     * constructor is not overwritten.
     */
    public Font font = null;
    
    @Override
    public void paint(Graphics g) {

        boolean pressed = getState() == STATE_PRESSED;
        boolean chosen = isSelected();
        Rectangle rect = this.getBounds();
        HistoryEntryButton.drawFrame(g, rect, pressed, font);
        g.setColor((pressed || chosen)?0xBBF766:0xFFFFFF);
        g.setFont(font);
        int width = font.stringWidth(getText());
        // Centres the text. Example: bounds x=0, width 300, text width 100 gives x = 150 - 50 =
        // 100; height 80 with font height 40 gives y = 40 - 20 = 20.
        g.drawString(getText(),
                rect.getX() + rect.getWidth() / 2 - width / 2,
                rect.getY() + rect.getHeight() / 2 - font.getHeight() / 2);

    }
}
