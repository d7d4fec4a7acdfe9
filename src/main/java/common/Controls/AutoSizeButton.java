/*
 * A button that sets its own font and preferred size from its text. Each constructor and every
 * setText call run adjustSize. That method picks the credits font, or in small mode the math font
 * one step smaller, and puts it on the unselected, selected and pressed styles. It then sizes the
 * button to twice the font height and the text width plus padding characters; an optional opacity
 * is first applied to the background of four styles.
 */
package common.Controls;

import com.codename1.ui.Button;
import com.codename1.ui.Font;

import common.Display.MathFontManager;
import common.Display.Scaleable.enumDeviceSize;

public class AutoSizeButton extends Button {
    /**
     * Read by adjustSize; the two-argument constructor leaves it false, so that path always uses
     * the credits font.
     */
    boolean smallMode = false;
    public AutoSizeButton(String txt, String uiid) {
        super(txt);
        setUIID(uiid);
        adjustSize();
    }

    public AutoSizeButton(String txt, String uiid, boolean smallMode, int opacity) {
        super(txt);
        setUIID(uiid);

        this.smallMode = smallMode;

        // 255 leaves the backgrounds as the UIID set them; any other value is written into all
        // four style modes.
        if (opacity!=255){
            getUnselectedStyle().setBgTransparency(opacity);
            getSelectedStyle().setBgTransparency(opacity);
            getDisabledStyle().setBgTransparency(opacity);
            getPressedStyle().setBgTransparency(opacity);
        }

        // Runs after smallMode is assigned, so the size matches the chosen mode.
        adjustSize();
    }
    public AutoSizeButton(String txt, String uiid, boolean smallMode) {
        this(txt,uiid,smallMode,255);
    }

    @Override
    public void setText(String txt) {
        super.setText(txt);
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
        // Text "OK" is measured as "OKXXXX", so four X widths of padding are added to whatever
        // text is shown.
        this.setPreferredW(font.stringWidth(getText()+"XXXX"));
    }

    public final void adjustSizeSmall() {
        Font font = MathFontManager.getFontWithOffset(-1).font;
        getUnselectedStyle().setFont(font);
        getSelectedStyle().setFont(font);
        getPressedStyle().setFont(font);

        this.setPreferredH(2 * font.getHeight());
        // Small mode pads with three X widths instead of four.
        this.setPreferredW(font.stringWidth(getText()+"XXX"));

    }
}
