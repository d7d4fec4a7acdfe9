/*
 * Fills a component rectangle with a solid colour, inset by a padding, with an optional
 * semi-transparent shadow offset by per-side amounts; toGray moves a colour halfway toward its
 * grey mean.
 */
package common.MathMagics.Controls;

import com.codename1.ui.Graphics;
import com.codename1.ui.Painter;
import com.codename1.ui.geom.Rectangle;

public class ColorPainter implements Painter {
	int color = 0xffffff;
	int pad = 5;
	int shadowAlpha;
	int shadowColor;
	int top;
	int left;
	int bottom;
	int right;
	
	public ColorPainter(int color, int pad, int shadowAlpha) {
		this.color = color;
		this.pad = pad;
		this.shadowAlpha = shadowAlpha;
	}
	
	public ColorPainter(int color, int shadowAlpha, int shadowColor, int top, int right, int bottom, int left) {
		this.color = color;
		pad = 0;
		this.shadowColor = shadowColor;
		this.shadowAlpha = shadowAlpha;
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;

	}

	public ColorPainter(int color, int pad, int shadowAlpha, int shadowColor, int top, int right, int bottom, int left) {
		this.color = color;
		this.pad = pad;
		this.shadowColor = shadowColor;
		this.shadowAlpha = shadowAlpha;
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;

	}

	
	@Override
	public void paint(Graphics g, Rectangle rect) {
		Rectangle rectNoPad = new Rectangle( rect.getX() + pad, rect.getY() + pad, rect.getWidth() - pad*2, rect.getHeight() - pad*2);
		// The shadow is drawn only when shadowAlpha is positive, and the finally block restores
		// full opacity even if drawing throws.
		if (shadowAlpha > 0) {
			g.setAlpha(shadowAlpha);
			try {
				// Each side value picks which rect shrinks: a negative value insets the shadow on
				// that edge, and a positive one insets the colour rect instead, so the shadow
				// shows on positive sides. With right 4, the shadow spans the full width and the
				// colour stops 4 pixels short.
				int l = rectNoPad.getX() + ((left>0) ? 0 : -left);
				int r = rectNoPad.getX()+rectNoPad.getWidth() - ((right>0) ? 0 : -right);
				int t = rectNoPad.getY() + ((top>0) ? 0 : -top);
				int b = rectNoPad.getY() + rectNoPad.getHeight() - ((bottom>0) ? 0 : -bottom);
				g.setColor(shadowColor);
				g.fillRect(l, t, r-l, b-t);
				g.setAlpha(255);
				l = rectNoPad.getX() + ((left>0) ? left : 0);
				r = rectNoPad.getX()+rectNoPad.getWidth() - ((right>0) ? right : 0);
				t = rectNoPad.getY() + ((top>0) ? top : 0);
				b = rectNoPad.getY() + rectNoPad.getHeight() - ((bottom>0) ? bottom : 0);
				rectNoPad = new Rectangle( l, t, r-l, b-t);
		
			} finally { 
				g.setAlpha(255);
			}
		} 
		g.setColor(color);
		g.fillRect(rectNoPad.getX(), rectNoPad.getY(), rectNoPad.getWidth(), rectNoPad.getHeight());
	}
	
	public static int toGray(int color) {
	    int R = (color & 0xff0000) >> 16;
	    int G = (color & 0xff00) >> 8;
	    int B = (color & 0xff);

	    int val = (R + G + B)/3;
	    // Each channel is averaged with the overall mean: for 0xFF0000 the mean is 85, so red
	    // becomes 170 and green and blue become 42, giving 0xAA2A2A.
	    return ( (((val + R)/2) * 0x10000) +   (((val+G)/2) * 0x100) + ((val+B)/2) );
	 }

}
