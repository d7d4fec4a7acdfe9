/*
 * Tracks two-finger pinch gestures over a container that holds an inner container pinned at the
 * origin by a springs layout. The first two-finger drag event records the finger positions, scroll
 * offsets and zoom as a baseline. Later events set zoom to the baseline zoom times the ratio of
 * current to baseline finger distance, adjust scrolling, notify zoom listeners and revalidate.
 * Single-finger drags go to the normal Container handling. Ending a pinch stores the reached zoom
 * as the next baseline, and listeners read the value through getZoom.
 */
package common.Controls;

import com.codename1.ui.Container;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.util.EventDispatcher;

import common.Display.Sound;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;

public class ZoomableContainer extends Container {

    /**
     * Holds the zoom listeners, which are fired on each pinch step.
     */
    private EventDispatcher dispatcher = new EventDispatcher();
    
    double zoom = 1;

    int scrollXdown = -1;
    int scrollYdown = -1;

    /**
     * zoomDown is the zoom at the start of the current pinch; each new zoom is computed relative
     * to it.
     */
    double zoomDown = 1;

    /**
     * These hold the finger positions from the first two-finger drag event; non-null means a pinch
     * is in progress.
     */
    int[] xPointerDown = null;
    int[] yPointerDown = null;

    boolean pointerIsDown = false;
    public Container inner;
    
    
    public ZoomableContainer() {
        setUIID("TransparentLabel");
        setFocusable(true);
        setLayout(new SpringsLayout());
        inner = new Container();
        inner.setPreferredH(getHeight());
        inner.setPreferredW(getWidth());
        inner.setScrollable(false);
        inner.setFocusable(false);
        addComponent(new SpringsPlacing(inner, Spring.Zero, Spring.Zero, null, null, null, null), inner);
    }

    public double getZoom() {
        return zoom;
    }

    public void setZoom(double zoom) {
        this.zoom = zoom;
    }

    public boolean isDuringPointerDrag() {
        return (xPointerDown != null);
    }

    /**
     * A new press clears any pinch baseline, so the next two-finger drag starts a fresh pinch.
     */
    @Override
    public void pointerPressed(int x, int y) {
        pointerIsDown = true;
        xPointerDown = null;
        yPointerDown = null;
        super.pointerPressed(x, y);
    }

    /**
     * If a pinch is active, it is ended first so its zoom becomes the new baseline, and the
     * release is then passed on.
     */
    public void pointerRelease(int x, int y) {
        if (xPointerDown != null) {
            multitouchRelease();
        }
        super.pointerReleased(x, y);
    }

    private double distance(int[] x, int[] y) {
        int disx = x[0] - x[1];
        int disy = y[0] - y[1];
        return Math.sqrt(disx * disx + disy * disy);
    }

    public void repositionInnerCont(int[] x, int[] y) {
        System.out.println("Inside repositionInnerCont");
        // The method acts only when both the current and baseline events have exactly two points;
        // any other count leaves zoom and scroll unchanged.
        if ((x != null) && (xPointerDown != null) && (x.length == 2) && (xPointerDown.length == 2)) {

            double currentDis = distance(x, y);
            double oldDist = distance(xPointerDown, yPointerDown);

            // For example, with baseline zoom 1, fingers 100 px apart at the start and 150 px
            // apart now, zoom becomes 1.5.
            zoom = zoomDown * currentDis / oldDist;

            // Scaling the first finger's starting position by the distance ratio and subtracting
            // its current position shifts the scroll with the pinch. For example, with scrollXdown
            // 0, a start x of 200, a ratio of 1.5 and a current x of 200, scrollX becomes 100.
            setScrollX((int) (scrollXdown + (((xPointerDown[0]) * currentDis) / oldDist) - x[0]));
            setScrollY((int) (scrollYdown + (((yPointerDown[0]) * currentDis) / oldDist) - y[0]));
            if (dispatcher != null) {
                dispatcher.fireActionEvent(new ActionEvent(this));
            }
            revalidate();

        }
    }

    private void multitouchRelease() {
        System.out.println("Inside multitouchRelease");
        xPointerDown = null;
        yPointerDown = null;
        // Carrying the zoom forward makes the next pinch multiply from the zoom already reached.
        zoomDown = zoom;
    }

    private void multitouchPointerDown(int[] x, int[] y) {
        System.out.println("Inside multitouchPointerDown");
        xPointerDown = x;
        yPointerDown = y;
        scrollXdown = getScrollX();
        scrollYdown = getScrollY();
        zoomDown = zoom;
        // A sound marks the start of each pinch.
        Sound.success();
    }

    @Override
    public void pointerDragged(int[] x, int[] y) {
        System.out.println("dragging using " + x.length + " fingers :-)");
        // Any drag with more than one point starts or continues a pinch, so the baseline may hold
        // three or more points.
        if (x.length > 1) {
            if (xPointerDown == null) {
                multitouchPointerDown(x, y);
            } else {
                repositionInnerCont(x, y);
            }
        } else {
            super.pointerDragged(x, y);
        }
    }

    /**
     * Adds a listener that is notified when the zoom changes
     * 
     * @param l ActionListener instance to receive zoom events
     */
    public void addZoomListener(ActionListener l) {
        dispatcher.addListener(l);
    }

    /**
     * Removes a previously installed listener which will no longer receive 
     * zoom events
     * 
     * @param l ActionListener instance to remove from receiving events
     */
    public void removeZoomListener(ActionListener l) {
        dispatcher.removeListener(l);
    }

    /**
     * Returns zoom to 1 and scroll to the origin, then sizes inner to this container's current
     * size. Zoom listeners are not notified.
     */
    public void reset() {

        zoom = 1;

        this.setScrollX(0);
        this.setScrollY(0);
        inner.setPreferredH(this.getHeight());
        inner.setPreferredW(this.getWidth());
        inner.setUIID("BlueBtn");
        revalidate();
    }

}
