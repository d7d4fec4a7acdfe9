/*
 * Label that paints a caller-supplied image stretched over its bounds at a stored alpha. The
 * initial image only sets the preferred size; nothing is drawn until setImage is called, and
 * setImage and setAlpha apply from the next paint.
 */
package com.NorlaBex.Controls;

import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.Label;
import com.codename1.ui.geom.Rectangle;

import common.Database.PadLogger;
import common.Display.Scaleable.ImagePainter;
import common.Display.Scaleable.enumDeviceSize;
import common.MathDisplay.AbsGraphics.GraphicsHolder;
import common.Utilities.Utils;

public class AnimationLabel extends Label
{
	private Image image;
	
	ImagePainter painter = null;
	private int alpha = 255;
	
	enumDeviceSize deviceSizeImage;
			
	public  AnimationLabel(Image initialImage,enumDeviceSize deviceSizeImage)
	{
		this.deviceSizeImage = deviceSizeImage; 
		
		
		this.setText(" ");
		
		setUIID("TransparentLabel");
		
		// Example: a device factor of 2 and an image factor of 1 give factor 2, so a 200x100
		// initial image yields a 100x50 preferred size.
		float  factor = enumDeviceSize.getInstance().getDeviceImageFactor() / deviceSizeImage.getDeviceImageFactor();

		PadLogger.debug("factor=" + factor + " h=" + initialImage.getHeight() + " w=" + initialImage.getWidth());
		
		this.setPreferredH((int) (((float)initialImage.getHeight() / factor)));
		this.setPreferredW((int)(((float)initialImage.getWidth() / factor)));
	}
	
	public void paint(Graphics g)
	{
		Rectangle rect = getBounds();
		
		
		if (image != null)
		{
			GraphicsHolder gh = new GraphicsHolder(g);
			Utils.pushState(gh);
			// Alpha is restored so components painted after this one are not faded.
			int savedAlpha = g.getAlpha();
			g.setAlpha(alpha);
			g.drawImage(image, rect.getX(),rect.getY(),(int)rect.getSize().getWidth(),(int)rect.getSize().getHeight());
			g.setAlpha(savedAlpha);
			Utils.popState(gh);
		}
	}
	
	public void setAlpha(int alpha)
	{
		this.alpha = alpha;
	}
	
	public void setImage(Image image)
	{
		this.image = image;
	}
}
