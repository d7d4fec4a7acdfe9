/*
 * Sizes a label the same way AutoSizeButton sizes a button. Both constructors and setText call
 * adjustSize, which sets the credits font, or in small mode the math font one step smaller, on
 * three styles. It then sets the preferred height to twice the font height and the width to the
 * text plus padding.
 */
package common.Controls;

import com.codename1.ui.Font;
import com.codename1.ui.Label;

import common.Display.MathFontManager;
import common.Display.Scaleable.enumDeviceSize;

public class AutoSizeLabel extends Label {
    /**
     * Stays false for the two-argument constructor; a later change only takes effect on the next
     * adjustSize or setText call.
     */
    boolean smallMode = false;
    public AutoSizeLabel(String txt, String uiid) {
        super(txt);
        setUIID(uiid);
        adjustSize();
    }

    public AutoSizeLabel(String txt, String uiid, boolean smallMode) {
        super(txt);
        setUIID(uiid);

        this.smallMode = smallMode;

        adjustSize();
    }

    @Override
    public void setText(String txt) {
        super.setText(txt);
        // Resizing after every text change keeps the preferred width in step with the new text.
        adjustSize();
    }
    
    public final void adjustSize() {
        if (smallMode){
            adjustSizeSmall();
            return;
        }
            
        Font font = enumDeviceSize.getCreditsFont().font;
        getUnselectedStyle().setFont(font);
        getSelectedStyle().setFont(font);
        getPressedStyle().setFont(font);
        
        this.setPreferredH(2 * font.getHeight());
        this.setPreferredW(font.stringWidth(getText()+"XXXX"));

    }

    public final void adjustSizeSmall() {
        // Offset -1 asks the math font manager for the size one step below its current one.
        Font font = MathFontManager.getFontWithOffset(-1).font;

        getUnselectedStyle().setFont(font);
        getSelectedStyle().setFont(font);
        getPressedStyle().setFont(font);

        this.setPreferredH(2 * font.getHeight());
        this.setPreferredW(font.stringWidth(getText()+"XXX"));

    }
}
