/*
 * Painter built from a component, an image and a finish callback, with a blank mask the size of
 * the image. start sets a repeating timer, tied to the form, that repaints the component; paint
 * draws nothing.
 */
package common.MathMagics.Display;

import com.codename1.ui.Component;
import com.codename1.ui.Form;
import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.Painter;
import com.codename1.ui.RGBImage;
import com.codename1.ui.animations.Motion;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.util.UITimer;

public class GrafitiAnimationPainter implements Painter {
    Motion motion;
    UITimer timer;
    Image image;
    Runnable onFinish;
    Component comp;
    Image maskImage;

    public GrafitiAnimationPainter(Component comp, Image image, Runnable onFinish) {
        this.image = image;
        this.onFinish = onFinish;
        this.comp = comp;
        // The mask starts as all-zero pixels at the image's size.
        maskImage = RGBImage.createImage(image.getWidth(), image.getHeight(), 0);
    }

    public void start(Form form) {
        timer = new UITimer(new Runnable() {
            public void run() {
                comp.repaint();
            }
        });
        // Repeats every 100 ms and stays tied to the given form.
        timer.schedule(100, true, form);
    }

    public void paint(Graphics g, Rectangle rect) {
    }
}
