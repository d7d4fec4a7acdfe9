/*
 * Animates a finger image sliding left and right inside a container sized to fit it. A repeating
 * UI timer only triggers repaints, and paint works out the image's horizontal offset from the time
 * elapsed since the animation started. Showing the control starts the animation and hiding it
 * stops the timer.
 */
package common.Controls;

import com.codename1.ui.Container;
import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.util.UITimer;

import common.Display.Scaleable.enumDeviceSize;
import common.Utilities.Utils;

public class LeftFingerCtrl extends Container
{
    /**
     * Ratio of the medium image factor to the current device's factor, e.g. 2 over 4 gives 0.5,
     * which scales the image and the motion.
     */
    float factor = (float) enumDeviceSize.medium.getDeviceImageFactor() / (float) enumDeviceSize.getInstance().getDeviceImageFactor();

    Image fingerImage = null;

    int amp = 0;
    long startTime = 0;

    UITimer timer = null;

    long T = 1500; // milliseconds

    public LeftFingerCtrl()
    {
        // get finger image
        fingerImage = common.Utilities.Utils.loadImage("/fingerL.png").image;

        // Swing amplitude is a quarter of the scaled width, e.g. width 80 with factor 1 gives 20
        // pixels.
        amp = Utils.round(factor * fingerImage.getWidth() / (float) 4);

        // set preferred size
        setPreferredH((int) (Utils.round(factor * fingerImage.getHeight() * 1.5)));
        setPreferredW((int) (Utils.round(factor * fingerImage.getWidth() * 1.5)));

    }

    public void startAnimation()
    {
        // Resetting the start time restarts the swing from the left edge.
        startTime = System.currentTimeMillis(); // start time

        timer = new UITimer(new Runnable()
        {
            @Override
            public void run()
            {
                repaint();

            }
        });

        // Fires every 100 ms and repeats until stopAnimation cancels it, so motion advances in 100
        // ms steps.
        timer.schedule(100, true, getComponentForm());
    }

    @Override
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);

        if (visible)
        {
            // start animation
            startAnimation();
        }
        else
        {
            // and stop
            stopAnimation();
        }
    }

    public void stopAnimation()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void paint(Graphics g)
    {
        // calc y
        Rectangle rect = getBounds();
        int y = (rect.getY() + rect.getHeight() / 2 - fingerImage.getHeight() / 3);

        long time = System.currentTimeMillis();
        // Phase within one period, always from 0 up to T minus 1.
        long t = (time - startTime) % T;

        // draw
        if (t > T / 2)
        {
            // left part
            int posX = ((int) (T - t) * amp) / (int) (T / 2);
            g.drawImage(fingerImage, rect.getX() + posX, y, (int) (fingerImage.getWidth() * factor), (int) (fingerImage.getHeight() * factor));
        }
        else
        {
            // right part
            int posX = ((int) t * amp) / (int) (T / 2);
            g.drawImage(fingerImage, rect.getX() + posX, y, (int) (fingerImage.getWidth() * factor), (int) (fingerImage.getHeight() * factor));
        }
    }
}
