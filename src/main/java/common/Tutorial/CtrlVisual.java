/*
 * Captures a component's current rendering into an image and pairs the two in a CtrlVisual.
 */
package common.Tutorial;

import com.codename1.ui.Component;
import com.codename1.ui.Graphics;
import com.codename1.ui.Image;

public class CtrlVisual
{
	public Image image;
	public Component comp;

	public CtrlVisual(Image image,Component comp)
	{
		this.image = image;
		this.comp = comp;
	}

	public static  CtrlVisual componentToImage(Component c)
	{

		int w = c.getWidth();
		int h = c.getHeight();
		// A component with no layout yet has zero size, so its preferred size is used instead.
		if(w == 0)
			w = c.getPreferredW();
		if(h == 0)
			h = c.getPreferredH();

	int bgcolor = 255;

		/*
		* bgcolor is what fills in for transparent area of the image!
	*/

	Image img = Image.createImage(w,h,bgcolor);

	Graphics g = img.getGraphics();

	// Moves the origin so the component, which paints at its own x and y, lands at the image's
	// top-left corner.
	g.translate(-c.getX(),-c.getY());

	c.paint(g);

	g.translate(c.getX(),c.getY());

	CtrlVisual cv = new CtrlVisual(img,c);
	return cv;
	}

}
