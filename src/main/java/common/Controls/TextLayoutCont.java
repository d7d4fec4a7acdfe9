/*
 * Shows a text block laid out by TextLayout and caches that layout between paints. The preferred
 * size is measured once, in the constructor, from the text as passed in. Painting instead lays out
 * the localized form of the text. ctrlDim, ctrlX and ctrlY record the bounds used for the cached
 * layout, so a new layout is built only when those bounds change.
 */
package common.Controls;

import com.codename1.ui.Container;
import com.codename1.ui.Font;
import com.codename1.ui.Graphics;
import com.codename1.ui.geom.Dimension;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.plaf.UIManager;

import common.Utilities.TextLayout;

public class TextLayoutCont extends Container {

    boolean showShadow = false;
    int shadowColor = 0;
    Dimension ctrlDim = null;
    int ctrlX = 0;
    int ctrlY = 0;
    Dimension prefDim = null;
    String text;
    Font font;
    int color;
    int lineGap;
    TextLayout layout;

    public TextLayoutCont(String text, Font font, int color, int lineGap, boolean showShadow, int shadowColor) {
        this.text = text;
        this.font = font;
        this.color = color;
        this.lineGap = lineGap;
        this.showShadow = showShadow;
        this.shadowColor = shadowColor;
        this.layout = null;
        this.setUIID("TransparentLabel");
        // The size is measured on the unlocalized text and is never recomputed afterwards.
        prefDim = TextLayout.getPreferredSize(text, font, lineGap);
    }

    /**
     * This variant uses the font height as the line gap.
     */
    public TextLayoutCont(String text, Font font, int color, boolean showShadow, int shadowColor) {
        this.text = text;
        this.font = font;
        this.color = color;
        this.lineGap = font.getHeight();
        this.showShadow = showShadow;
        this.shadowColor = shadowColor;
        this.layout = null;
        this.setUIID("TransparentLabel");
        prefDim = TextLayout.getPreferredSize(text, font, lineGap);
    }

    @Override
    public void paintBackground(Graphics g) {
        super.paintBackground(g);
        Rectangle rect = getBounds();
        // The layout is rebuilt when the bounds change size or position.
        // The text is laid out as the current language's bundle has it.
        if (layout == null || ctrlDim == null || ctrlDim.getWidth() != rect.getWidth() || ctrlDim.getHeight() != rect.getHeight()
                || ctrlX != rect.getX() || ctrlY != rect.getY()) {
            // localize returns the text itself when the bundle has no entry for it, so an
            // untranslated key is shown as written.
            layout = TextLayout.layoutTextInRect(UIManager.getInstance().localize(text, text), font, color, showShadow, shadowColor, lineGap, rect, 4, 4);
            ctrlDim = new Dimension(rect.getWidth(), rect.getHeight());
            ctrlX = rect.getX();
            ctrlY = rect.getY();
        }
        layout.paint(g);
    }

    @Override
    public int getPreferredH() {
        // Padding index 0 is top and 2 is bottom, so the laid-out height gets the vertical padding
        // added.
        return prefDim.getHeight() + getStyle().getPadding(0) + getStyle().getPadding(2);
    }

    @Override
    public int getPreferredW() {
        // Indices 3 and 1 are the right and left padding, added to the measured text width.
        return prefDim.getWidth() + getStyle().getPadding(3) + getStyle().getPadding(1);
    }
}
