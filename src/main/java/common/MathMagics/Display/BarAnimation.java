/*
 * Shows a bar image by animating its container's layout. The container is first laid out with its
 * left and width springs set to Spring.Zero and the image as background. The width spring is then
 * swapped for a Spring.Zero right spring, the change is animated over delay, and onFinish runs
 * last.
 */
package common.MathMagics.Display;

import com.codename1.ui.Container;
import com.codename1.ui.Form;
import com.codename1.ui.Image;
import com.codename1.ui.util.UITimer;

import common.Display.Springs.Spring;
import common.Display.Springs.SpringsPlacing;

public class BarAnimation {

   static UITimer timer = null;

   public static void ShowBarAnimationLayout(Container cont, Form form, Image image, int delay, Runnable onFinish)
    {
        SpringsPlacing sp = (SpringsPlacing) form.getLayout().getComponentConstraint(cont);

        sp.setLeftSpring(Spring.Zero);
        sp.setRightSpring(null);
        sp.setWidthSpring(Spring.Zero);

        cont.getUnselectedStyle().setBackgroundType((byte) 27);
        cont.getUnselectedStyle().setBgImage(image);

        // Applies the first spring setup, so the animation starts from that layout rather than the
        // final one.
        form.revalidate();

        sp.setLeftSpring(Spring.Zero);
        sp.setWidthSpring(null);
        sp.setRightSpring(Spring.Zero);

        form.animateLayoutAndWait(delay);

        if (onFinish != null)
            onFinish.run();
    }
}
