/*
 * Shows a vertical box of components that scrolls on Y only and paints its own scroll indicator in
 * its background. Right padding equal to the device-scaled scroll width keeps children out of the
 * strip the painter uses. On each paint the background is filled black, a track line is drawn down
 * the centre of that strip, and a rounded thumb is placed according to the current scroll offset.
 */
package common.Controls;

import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Graphics;
import com.codename1.ui.Painter;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.layouts.BoxLayout;
import com.codename1.ui.plaf.Style;

import common.Display.Scaleable.enumDeviceSize;
import common.MathDisplay.AbsGraphics.GraphicsHolder;
import common.Utilities.Utils;

/**
 * This container paints its own scrollbar on the right side.
 */
public class SolverScrollableCont extends Container {

    public SolverScrollableCont() {
        super(new BoxLayout(BoxLayout.Y_AXIS));
        setUIID("TransparentLabel");
        setFocusable(true);
        setScrollableX(false);
        setScrollableY(true);
        final Style style = Utils.getStyleAllModes(this);
        final int scrollWidth = enumDeviceSize.pixelsOnDevice(20);
        // Reserving the strip as padding keeps laid-out children from covering the track and
        // thumb.
        style.setPadding(Component.RIGHT, scrollWidth);

        final SolverScrollableCont cont1 = this;

        style.setBgPainter(new Painter() {
            @Override
            public void paint(Graphics g, Rectangle rect) {
                g.setColor(0x000000);
                g.fillRect(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
                g.setColor(0x3f3f3f);

                // h is the visible height and totalH is the full content height; their difference
                // is the largest possible scrollY.
                int h = cont1.getHeight();
                int totalH = cont1.getScrollDimension().getHeight();
                int miny = rect.getY() + scrollWidth;
                int maxy = rect.getY() + rect.getHeight() - scrollWidth;
                GraphicsHolder gh = new GraphicsHolder(g);
                Utils.drawLine(gh, rect.getX() + rect.getWidth() - (scrollWidth / 2), miny,
                        rect.getX() + rect.getWidth() - (scrollWidth / 2), maxy,
                        enumDeviceSize.getInstance().getLineWidth());

                int s = cont1.getScrollY();
                int barHeight = scrollWidth * 6;
                // The thumb centre moves linearly from miny+barHeight/2 at scroll 0 to
                // maxy-barHeight/2 at full scroll. For example, with scrollWidth 20 and a rect of
                // height 600 at y 0: miny=20, maxy=580, barHeight=120; with totalH=1200, h=600 and
                // s=300, y = 440/600*300 + 20 + 60 = 300.
                int y = (int) (((maxy - miny - barHeight) / (float) (totalH - h)) * s + miny + (barHeight / 2));
                // The thumb is six scroll widths tall, centred on y and inset by one pixel on each
                // side.
                g.fillRoundRect(rect.getX() + rect.getWidth() - scrollWidth + 1, y - (scrollWidth * 3) + 1, scrollWidth - 2, (scrollWidth * 6) - 2, (scrollWidth / 2) - 1, (scrollWidth / 2) - 1);
                // A circle one scroll width across is also filled at the thumb centre, in the same
                // colour.
                g.fillArc(rect.getX() + rect.getWidth() - scrollWidth + 1, y - scrollWidth + 1, scrollWidth - 2, scrollWidth - 2, 0, 360);

            }
        });
    }
}
