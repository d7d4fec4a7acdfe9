/*
 * Paints, only while made visible, a transition frame and then bubbles into the rectangle it is
 * given, handing both jobs to static managers. The label passed at construction goes to the
 * transition drawing, and both managers draw relative to the rectangle's corner.
 */
package common.MathMagics.Display;

import com.codename1.ui.Graphics;
import com.codename1.ui.Painter;
import com.codename1.ui.geom.Rectangle;

import common.MathMagics.Controls.MathLabel;

public class AnimationPainter implements Painter{

    public static final int geekFrameHeight = 452;
    public static final int geekFrameWidth = 332;

    MathLabel label = null;
    private boolean visible = false;

    public AnimationPainter(MathLabel mathLabel) {
        this.label = mathLabel;
    }

    public void setVisible(boolean value) {this.visible = value;}

    public boolean getVisible() {return this.visible;}

    @Override
    public void paint(Graphics g, Rectangle rect) {
        if (g != null && rect != null && visible) {
            // Shifting the origin lets both managers draw from zero to the given width and height
            // without knowing where the rectangle sits.
            g.translate(rect.getX(), rect.getY());

            AnimationManager.drawTransitionFrame(g, rect.getSize().getWidth(), rect.getSize().getHeight(),
                            label);

            BubblesManager.drawBubbles(g, rect.getSize().getWidth(), rect.getSize().getHeight());

            if (BubblesManager.isDone()){
            }

            // Undoes the shift so later painting on the same Graphics is not offset by this
            // rectangle's position.
            g.translate(-rect.getX(), -rect.getY());
        }
   }
}
