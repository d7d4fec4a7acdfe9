/*
 * Paints a background image stretched over the component rectangle, first filling an inner area
 * with a solid colour when one is set.
 */
package common.MathMagics.Controls;

import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.Painter;
import com.codename1.ui.geom.Rectangle;

public class BGImagePainter implements Painter {
	public Image image = null;
	public int color;
	public int marginLeft;
	public int marginTop;
	public int marginRight;
	public int marginBottom;
	
	public BGImagePainter(Image img, int color, int marginLeft, int marginTop, int marginRight, int marginBottom) {
		image = img;
		this.color = color;
		this.marginLeft = marginLeft;
		this.marginTop = marginTop;
		this.marginRight = marginRight;
		this.marginBottom = marginBottom;
	}
	
	@Override
	public void paint(Graphics g, Rectangle rect) {
		// A negative color turns the fill off; any value of zero or more, black included, is
		// painted.
		if (color >= 0) {
			g.setColor(color);
			// Margins are in image pixels and scale to the rect: with a 100-wide image and
			// marginLeft 10 on a 300-wide rect, the fill starts 30 pixels in.
			g.fillRect(rect.getX() +         rect.getSize().getWidth()  * marginLeft / image.getWidth(),
					   rect.getY() +         rect.getSize().getHeight() * marginTop  / image.getHeight(),
					   (image.getWidth() - marginLeft - marginRight)    * rect.getSize().getWidth() / image.getWidth() ,
					   (image.getHeight()- marginTop - marginBottom)    * rect.getSize().getHeight() / image.getHeight());
		}
		g.drawImage(image, rect.getX(), rect.getY(), rect.getSize().getWidth(), rect.getSize().getHeight());
	}

}
