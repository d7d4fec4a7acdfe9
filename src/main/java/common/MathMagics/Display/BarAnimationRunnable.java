/*
 * Timer callback that reveals a bar image from left to right after a start delay. Once delay ms
 * have passed since construction, the first tick starts a 500 ms linear motion from 0 to the image
 * width minus one. Each tick then sets the container's background to the image masked at the
 * motion's current x offset. When the motion ends, the timer is cancelled, the full image is set
 * and the finish runnable runs. init must hand over the timer before the motion can finish,
 * because that branch cancels it.
 */
package common.MathMagics.Display;

import com.codename1.ui.Container;
import com.codename1.ui.Image;
import com.codename1.ui.animations.Motion;
import com.codename1.ui.util.UITimer;

import java.util.Date;

class BarAnimationRunnable implements Runnable
{
    Motion motion;
    UITimer timer;
    boolean firstTime = true;
    Container barContainer;
    Image barImage;
    Runnable onFinishRunnable;
    int delay;
    Image imgMask;
            long startTime;

    public BarAnimationRunnable(Container cont, Image img, Runnable onFinish, int d)
    {
        barContainer = cont;
        barImage = img;
        onFinishRunnable = onFinish;
        delay = d;
        // A white image the size of the bar, which run turns into a mask on every tick.
        imgMask = Image.createImage(barImage.getWidth(), barImage.getHeight(), 0xFFFFFF);
        startTime = new Date().getTime();
    }

    public void init(UITimer t)
    {
        timer = t;
    }

    @Override
    public void run()
    {
        if (motion != null)
        {
            System.out.println("Bar animation running. value = " + motion.getValue());
        }

        Object mask = imgMask.createMask();

         if(new java.util.Date().getTime() >= startTime + delay)
         {
            if (firstTime)
            {
                firstTime = false;
                // Created on the first tick after the delay, so the 500 ms reveal counts from
                // then, not from construction.
                motion = Motion.createLinearMotion(0, barImage.getWidth() - 1, 500);
                motion.start();
            }

            // Either check ends the reveal.
            if (motion.isFinished() || motion.getValue() >= motion.getDestinationValue())
            {
                timer.cancel();
                barContainer.getUnselectedStyle().setBgImage(barImage);
                barContainer.repaint();

                    if (onFinishRunnable != null)
                        onFinishRunnable.run();
            }
            else
            {

                Image img = barImage.applyMask(mask, motion.getValue() , 0);
                barContainer.getUnselectedStyle().setBgImage(img);
                barContainer.repaint();
            }
        }
    }
}
