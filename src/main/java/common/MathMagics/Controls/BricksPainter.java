/*
 * Draws a wall of brick images that grows row by row from the bottom of a component. animateBricks
 * sets a starting count and a 50 ms UITimer that adds one brick and repaints on each tick. paint
 * lays out bricksCount bricks and marks the wall full once the rows pass the top, and the next
 * tick then cancels the timer and runs the done callback.
 */
package common.MathMagics.Controls;

import com.codename1.ui.Component;
import com.codename1.ui.Display;
import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.Painter;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.util.UITimer;

import common.Utilities.Utils;

public class BricksPainter implements Painter {

	static public final String[] brickFiles = new String[] { "/brickW1.png","/brickW2.png","/brickW3.png" }; 
	/**
	 * The brick images load lazily, once, and are shared by all instances.
	 */
	static public Image[] brickImages = null;
	
	boolean drawBricks = true;
	Component ctrl = null;
	Runnable onDone = null;
	public int bricksCount = 0;
	boolean full = false;
	UITimer timer = null;
	
	public BricksPainter(Component ctrl) {
		this.ctrl = ctrl;
	}
	
	public void setDrawBricks(boolean flag)
	{
		drawBricks = flag;
	}
	
	public void incBricksCount() {
		bricksCount++;
	}
	
	public void animateBricks(int desiredBricks, final Runnable onDone) {
		this.onDone = onDone;
		// The timer of a previous animation is cancelled, so two timers never add bricks at the
		// same time.
		if (timer != null)
			timer.cancel();
		full = false;
		bricksCount = desiredBricks;
		timer = new UITimer(new Runnable() {
			@Override
			public void run() {
				if (full) {
					timer.cancel();
					if (onDone != null)
						try {
							onDone.run();
						} catch (Exception e) {}
				} else 
				{
					incBricksCount();
					ctrl.repaint();
				}
			}
		});
		timer.schedule(50, true, ctrl.getComponentForm());							
	
	}

	  
	static private void loadImages() {
		if (brickImages == null) {
			brickImages = new Image[brickFiles.length];
			for (int i=0; i<brickFiles.length; i++) {
				brickImages[i] = Utils.loadImage(brickFiles[i]).image; 
			}
		}
	}


	// Returns true while the wall has not yet reached the top of the area
	private boolean drawBricksPattern(Graphics g, Rectangle rect, int count) {
	   loadImages();
	   int row=0;
	   int x = rect.getX();
	   // The first row sits one brick height above whichever is lower, the rect bottom or the
	   // display bottom.
	   int y = Math.min(rect.getY() + rect.getHeight(), Display.getInstance().getDisplayHeight()) - brickImages[0].getHeight();
	   for (int i=0; i < count; i++) {
		   Image img = brickImages[i % brickImages.length];
		   g.drawImage(img, x, y);
		   x += img.getWidth();
		   if (x > (rect.getX() + rect.getWidth())) {
			   row++;
			   y -= img.getHeight();
			   // Odd rows start half a brick left of the rect, which staggers the joints like a
			   // laid wall.
			   if ((row % 2) == 0)
				   x = rect.getX();
			   else
				   x = rect.getX() - (img.getWidth() / 2);
		   }
	   }
	   boolean res = (y > rect.getY() - brickImages[0].getHeight());
	   full = !res;
	   return res;
	}
	
	
	@Override
	public void paint(Graphics g, Rectangle rect) {
		if (drawBricks) {
			drawBricksPattern(g, rect, bricksCount);
		}
	}

}
