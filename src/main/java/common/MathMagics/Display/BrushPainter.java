/*
 * Paints a left-to-right brush sweep into an offscreen image and draws it over a component. start
 * creates the image, one Head for every 5-pixel band of the component's height, each with random
 * colours, and a linear motion from 0 to 100. It then registers an animation with the form. Each
 * animation paint draws every head along the path from the previous to the current brush position
 * into the image, then draws the image over the component. Once the motion finishes, animate
 * deregisters the animation. start must run before either paint, since bgImage is null until then.
 */
package common.MathMagics.Display;

import com.codename1.ui.Component;
import com.codename1.ui.Form;
import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.Painter;
import com.codename1.ui.animations.Animation;
import com.codename1.ui.animations.Motion;
import com.codename1.ui.geom.Rectangle;

import common.Utilities.PointF;

import java.util.Random;
import java.util.Vector;

public class BrushPainter implements Painter {
	private Form form = null;
	private Component comp = null;
	private Image bgImage = null;
	Animation brushAnimation = new Animation(){
		@Override
		public boolean animate()
		{
			// Returning false after deregistering ends the animation once the motion reaches its
			// end.
			if(motion.isFinished())
			{
				BrushPainter.this.onDone();
				return false;
			}
			else
				return true;
			
		}
		@Override
		public void paint(Graphics g){
			Graphics imageGraphics = bgImage.getGraphics();
			int val = motion.getValue();
			for(int i=0;i<heads.size();i++)
			{
				heads.get(i).drawTo(imageGraphics, 
						getBrushPos(val), 
						getBrushPos(prevVal), 
						val, prevVal);
			}
			// Saved so the next frame continues the strokes from this brush position.
			prevVal = val;
			g.drawImage(bgImage, comp.getAbsoluteX(), comp.getAbsoluteY(), comp.getWidth(), comp.getHeight());
		}
	};
	int[] baseColors  = {0x024691, 0xffdc61, 0xfc4d86, 0x79c4, 0xfc4849, 0xff4ec3, 0xc20114};
	Vector<Head> heads = new Vector<BrushPainter.Head>();
	Motion motion = null;
	PointF brushStartPos = null;
	PointF brushFinalPos = null;
	int prevVal = 0;
	
    public BrushPainter(Form form, Component comp)
    {
    	this.form = form;
    	this.comp = comp;
    }
    
    private int getRandomColor(Random rand)
    {
    	// Scales every channel by the same random factor in [0,1), and the masks keep each channel
    	// in its own byte. Example: 0xffdc61 at 0.5 gives 0x7F0000 + 0x6E00 + 0x30 = 0x7F6E30.
    	int color = baseColors[rand.nextInt(baseColors.length)];
        double brightness = rand.nextDouble();
        return 
        	((int)((color & 0xFF0000) * brightness) & 0xFF0000) +
        	((int)((color & 0x00FF00) * brightness) & 0x00FF00) + 
        	(int)((color & 0xFF) * brightness);
    }
    public void start(int duration, int width, int height)
    {
    	bgImage = Image.createImage(width, height);
    	
    	brushStartPos = new PointF(0, comp.getHeight()/2);
    	brushFinalPos = new PointF(comp.getWidth(), comp.getHeight()/2);
    	
    	// create heads, one for each row of the component, with random start and end colors
    	heads = new Vector<BrushPainter.Head>();
    	Random rand = new Random(System.currentTimeMillis());
    	int size = 5;
    	for(int i=0;i<comp.getHeight();i+=size)
    	{
    		// Each head's y offset is its band's top plus 2.
    		Head h = new Head(getRandomColor(rand), getRandomColor(rand), size, 0, i + 2);
    		heads.add(h);
    	}
    	prevVal = 0;
    	motion = Motion.createLinearMotion(0,100,duration);
    	motion.start();
    	form.registerAnimated(brushAnimation);
    }
    
    public void onDone()
    {
    	form.deregisterAnimated(brushAnimation);
    }
	@Override
	public void paint(Graphics g, Rectangle rect) {
		g.drawImage(bgImage, rect.getX(), rect.getY());
	}

    // brush position between start and final position, val in 0..100
    public PointF getBrushPos(int val)
    {
    	// val/100f is a fraction, so the result moves linearly from the start to the final position.
    	return brushStartPos.add(brushFinalPos.subtract(brushStartPos).mult(val/100f));
    }
    
	public class Head {
		int fromColor = 0;
		int toColor = 0;
		int size = 0;
		int offsetX = 0;
		int offsetY = 0;
		public Head(int fromColor, int toColor, int size, int offsetX, int offsetY)
		{
			this.fromColor = fromColor;
			this.toColor = toColor;
			this.size = size;
			this.offsetX = offsetX;
			this.offsetY = offsetY;
		}
		public void drawTo(Graphics g, PointF brushPos, PointF brushPrevPos, double val, double prevVal)
		{
			double dx = brushPos.x - brushPrevPos.x;
            double dy = brushPos.y - brushPrevPos.y;
            // One circle per pixel the brush moved. The brush only travels horizontally, so this
            // is dx. If it has not moved, nothing is drawn.
            double d = Math.max(dx, dy);
            for (int i = 0; i < d; i++)
            {
                // Progress is interpolated like position and divided by 100 to lie in 0..1.
                // Example: moving from 20 to 30 on a 200 px component draws 20 circles from x 40,
                // with v rising from 0.20 to 0.295.
                double v = ((val - prevVal)*i/d + prevVal) / 100;
                draw(g, brushPrevPos.add(brushPos.subtract(brushPrevPos).mult((float)(i / d))), v);
            }
		}
		public void draw(Graphics g, PointF brushPos, double val)
		{
			// Blends each channel separately: at val 0 the colour is toColor, and at val 1 it is
			// fromColor.
			int c = (int)((fromColor & 0xFF) * val + (1-val)*(toColor & 0xFF)) +
	                (int)((fromColor & 0xFF00) * val + (1-val)*(toColor & 0xFF00)) +
	                (int)((fromColor & 0xFF0000) * val + (1-val)*(toColor & 0xFF0000));

	        g.setColor(c);
	        g.fillArc(((int)(brushPos.x + offsetX)), (int)(brushPos.y + offsetY), size, size, 0, 360);
		}
	}
}
