/*
 * A container that skips painting while removeAll runs and can reset its scroll to the top-left
 * corner.
 */
package common.Controls;

import com.codename1.ui.Container;
import com.codename1.ui.Graphics;
import com.codename1.ui.layouts.Layout;

public class HistoryContainer extends Container {
    /**
     * True only during removeAll; paint and paintBackground draw nothing while it is set.
     */
    private boolean beingChanged = false;
    
    public HistoryContainer(Layout layout) {
        super(layout);
    }
    
    public void resetScroll() {
        setScrollX(0);
        setScrollY(0);
    }
    
    public void removeAll() {
        // Set before the removal and cleared after it, so a paint arriving mid-removal draws
        // nothing instead of a partly emptied container.
        beingChanged = true;
        super.removeAll();
        beingChanged = false;
    }
    
    public void paint(Graphics g) {
        if (! beingChanged)
            super.paint(g);
    }
    
    public void paintBackground(Graphics g) {
        if (! beingChanged)
            super.paintBackground(g);
    }
    
}
