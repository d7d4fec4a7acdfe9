/*
 * Codename One layout that splits the parent's inner space evenly among its children along one
 * axis, with a fixed gap only between neighbours. Along the other axis each child fills the space
 * less its own margins. In right-to-left containers, X-axis positions are mirrored inside the
 * available width. getPreferredSize adds the children's preferred sizes plus the gaps along the
 * axis and takes the largest child across it, then adds the parent padding.
 */
package common.MathMagics.Display;

import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.geom.Dimension;
import com.codename1.ui.layouts.Layout;
import com.codename1.ui.plaf.Style;

public class EvenLayout extends Layout {

    public static final int X_AXIS = 1;
    public static final int Y_AXIS = 2;
    private int axis;
    private int gap;

    public EvenLayout(int axis, int gap) {
        this.axis = axis;
        this.gap = gap;
    }

    /**
     * @inheritDoc
     */
    public void layoutContainer(Container parent) {
        // The usable width leaves out the side gap and the left and right padding, and the height
        // below leaves out the bottom gap and the vertical padding.
        int width = parent.getLayoutWidth() - parent.getSideGap()
                - (parent.getStyle().getPadding(false, Component.RIGHT)
                + parent.getStyle().getPadding(false, Component.LEFT));
        int height = parent.getLayoutHeight() - parent.getBottomGap()
                - (parent.getStyle().getPadding(false, Component.TOP)
                + parent.getStyle().getPadding(false, Component.BOTTOM));

        int x = parent.getStyle().getPadding(parent.isRTL(), Component.LEFT);
        int y = parent.getStyle().getPadding(false, Component.TOP);
        int numOfcomponents = parent.getComponentCount();
        if (numOfcomponents == 0) {
            return;
        }
        boolean rtl = parent.isRTL();
        // In right-to-left containers the side gap is on the left, so the start point moves past
        // it.
        if (rtl) {
            x += parent.getSideGap();
        }
        int initX = x;
        int cmpH = 0;
        if (axis == Y_AXIS) {
            // Each child height is (parent height minus gaps) / count, for example (300 - 2*10)/3
            // = 93. Empty containers return before reaching this point.
            cmpH = (height - gap*(numOfcomponents-1))/numOfcomponents;
        }
        int cmpW = 0;
        if (axis == X_AXIS) {
            // Integer division can leave a few pixels unused at the end. For example, width 200,
            // gap 5 and 4 children give (200-15)/4 = 46 each, with 1 pixel left over.
            cmpW = (width - gap*(numOfcomponents-1))/numOfcomponents;
        }
        for (int i = 0; i < numOfcomponents; i++) {
            Component cmp = parent.getComponentAt(i);
            Style stl = cmp.getStyle();
            if (axis == Y_AXIS) {
            	if (i != 0) {
            		y += gap;	
            	}
            	// On the Y axis each child spans the full width less its own left and right
            	// margins, and its left margin is added to x.
            	cmp.setWidth(width - stl.getMargin(parent.isRTL(), Component.LEFT) -
                        stl.getMargin(parent.isRTL(), Component.RIGHT));
            	cmp.setHeight(cmpH);
                cmp.setX(stl.getMargin(parent.isRTL(), Component.LEFT) + x);
                cmp.setY(y);
                // y moves on by the child height and its bottom margin, and the gap is added at
                // the start of the next step.
                y += cmp.getHeight() + stl.getMargin(false, Component.BOTTOM);
            } else {
            	// In the X layout a gap is added between children only, as in
            	// the Y layout.
            	x += stl.getMargin(false, Component.LEFT);
            	if (i != 0) {
            		x += gap;
            	}
            	cmp.setWidth(cmpW);
                cmp.setHeight(height - stl.getMargin(false, Component.TOP) - stl.getMargin(false, Component.BOTTOM));
                if (rtl) {
                    // In right-to-left layout the offset from initX is measured from the right
                    // edge. With initX 0, width 300, offset 0 and cmpW 93, the first child lands
                    // at x 207.
                    cmp.setX(width + initX - (x - initX) - cmpW);
                } else {
                    cmp.setX(x);
                }
                cmp.setY(stl.getMargin(false, Component.TOP) + y);
                // x moves on by the child width and its right margin, and the next step adds the
                // gap and the next child's left margin.
                x += cmp.getWidth() + stl.getMargin(false, Component.RIGHT);
            }
        }
    }

    /**
     * @inheritDoc
     */
    public Dimension getPreferredSize(Container parent) {
        int width = 0;
        int height = 0;
        int numOfcomponents = parent.getComponentCount();
        for (int i = 0; i < numOfcomponents; i++) {
            Component cmp = parent.getComponentAt(i);
            Style stl = cmp.getStyle();
            if (axis == Y_AXIS) {
            	int cmpH = cmp.getPreferredH() + stl.getMargin(false, Component.TOP) +
                stl.getMargin(false, Component.BOTTOM);
            	height += cmpH;
                // The cross axis takes the widest child including its margins, while height adds
                // up along the Y axis.
                width = Math.max(width, cmp.getPreferredW() + stl.getMargin(false, Component.LEFT) +
                        stl.getMargin(false, Component.RIGHT));
                if (i != 0) {
                	height += gap;
                }
            } else {
            	int cmpW = cmp.getPreferredW() + stl.getMargin(false, Component.LEFT) +
                stl.getMargin(false, Component.RIGHT);
            	width += cmpW;
                height = Math.max(height, cmp.getPreferredH() + stl.getMargin(false, Component.TOP) +
                        stl.getMargin(false, Component.BOTTOM));
                if (i != 0) {
                	width += gap;
                }
            }
        }
        Dimension d = new Dimension(parent.getStyle().getPadding(false, Component.LEFT) + width +
                parent.getStyle().getPadding(false, Component.RIGHT),
                parent.getStyle().getPadding(false, Component.TOP) + height +
                parent.getStyle().getPadding(false, Component.BOTTOM));
        return d;
    }

    /**
     * @return the axis
     */
    public int getAxis() {
        return axis;
    }

    public int getGap() {
        return gap;
    }

    public String toString() {
        return axis == X_AXIS ? "EventLayout X" : "EventLayout Y";
    }

    public boolean equals(Object o) {
        // Beyond super.equals, equality also needs the same axis and the same gap.
        return super.equals(o) && axis == ((EvenLayout)o).axis && gap == ((EvenLayout)o).gap;
    }
}
