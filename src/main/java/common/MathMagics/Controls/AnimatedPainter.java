/*
 * Paints an image as a component's background and reveals it progressively in one of four
 * directions. run starts a 0-to-100 motion and a UITimer that repaints the component every 10 ms,
 * and each paint clips the image to the current percentage. At 100 the whole image is drawn, and
 * stop cancels the timer and fires the finish callback.
 */
package common.MathMagics.Controls;

import com.codename1.ui.Component;
import com.codename1.ui.Form;
import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.Painter;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.util.UITimer;

public class AnimatedPainter implements Painter {

	
	public static final int TOP2BOTTOM	= 0;
	public static final int BOTTOM2TOP	= 1;
	public static final int LEFT2RIGHT	= 2;	
	public static final int RIGHT2LEFT	= 3;
	
	
	Image image = null;
	
	LinearMotionWithDelay motion = null;
	Component ctrl = null;
	UITimer timer = null;
	int direction = LEFT2RIGHT;
	Runnable  onFinish = null;
	int delay;
	boolean drawImage = false;
	
	/**
	 * Installs this painter on all four component styles, so it draws the background whatever
	 * state the component is in.
	 */
	private AnimatedPainter(Image  image, Component ctrl) {
		this.image = image;
		this.ctrl = ctrl;
		ctrl.getUnselectedStyle().setBgPainter(this);
		ctrl.getSelectedStyle().setBgPainter(this);
		ctrl.getPressedStyle().setBgPainter(this);
		ctrl.getDisabledStyle().setBgPainter(this);
	}
	
	static public AnimatedPainter Assign(Image image, Component ctrl) {
		AnimatedPainter ap = new AnimatedPainter(image,ctrl);
		return ap;
	}
	
	public void hideImage() {
		drawImage = false;
	}

	public void showImage() {
		drawImage = true;
	}

	
	public void run(Form form, int direction, int duration, int delay, Runnable  onFinish) {
		this.direction = direction;
		this.onFinish = onFinish;
		this.delay = delay;
		
		motion = new LinearMotionWithDelay(0, 100, duration, delay);
		
		motion.start();
		drawImage = true;
		// A timer still running from an earlier run is reused rather than doubled; only the motion
		// and the parameters are replaced.
		if (timer == null) {
			timer = new UITimer(new Runnable() {
				public void run() {
					ctrl.repaint();
				}
			});
			timer.schedule(10, true, form);
		}
	}
	
	public void stop() {
		if (timer != null) {
			System.out.println("Stopping bar animation!");
			timer.cancel();
			System.out.println("timer stopped!");
			timer = null;						
		}
		motion = null;
		// onFinish is cleared after it runs, so later stop calls, such as from a paint at value
		// 100, don't run it again.
		if (onFinish != null)
			onFinish.run();
		onFinish = null;
	}
	
	@Override
	public void paint(Graphics g, Rectangle rect) {
		if (drawImage) {
			// With no motion, because none was started or stop has cleared it, the value defaults
			// to 100 and the image is drawn whole.
			int val = 100;
			if (motion != null)
				val = motion.getValue();
			if (val == 100) {
				g.drawImage(image, rect.getX(), rect.getY(), rect.getSize().getWidth(), rect.getSize().getHeight());					
				stop();
			} else {
				int[] origClip = g.getClip();
				if (direction == LEFT2RIGHT) {
					// For example, a 200-wide rect at value 25 clips to its left 50 pixels, while
					// the image is drawn full size underneath.
					g.setClip(rect.getX(), rect.getY(), rect.getSize().getWidth()*val/100, rect.getSize().getHeight());
					g.drawImage(image, rect.getX(), rect.getY(), rect.getSize().getWidth(), rect.getSize().getHeight());
				} else if (direction == RIGHT2LEFT) {
					// The clip starts at x + width*(100-val)/100, so at 25 on a 200-wide rect it
					// begins 150 pixels in and spans 50.
					g.setClip(rect.getX()+rect.getSize().getWidth()*(100-val)/100, rect.getY(), rect.getSize().getWidth()*val/100, rect.getSize().getHeight());
					g.drawImage(image, rect.getX(), rect.getY(), rect.getSize().getWidth(), rect.getSize().getHeight());
				} else if (direction == TOP2BOTTOM) {
					g.setClip(rect.getX(), rect.getY(), rect.getSize().getWidth(), rect.getSize().getHeight()*val/100);
					g.drawImage(image, rect.getX(), rect.getY(), rect.getSize().getWidth(), rect.getSize().getHeight());
				} else if (direction == BOTTOM2TOP) {
					g.setClip(rect.getX(), rect.getY()+rect.getSize().getHeight()*(100-val)/100, rect.getSize().getWidth(), rect.getSize().getHeight()*val/100);
					// The clip grows upward from the bottom edge, and the image slides up from below
					// instead of being uncovered.
					g.drawImage(image, rect.getX(), rect.getSize().getHeight() * (100-val) / 100 + rect.getY(), rect.getSize().getWidth(), rect.getSize().getHeight());
				}
				g.setClip(origClip);
			}
		}
	}

}
