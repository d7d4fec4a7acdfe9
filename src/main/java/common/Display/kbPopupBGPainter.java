/*
 * Paints a keyboard popup background whose shape is placed around one key of a SolverKeyboardGrid.
 * That key's centre is found from the grid's percentage rectangle scaled by the keyboard
 * dimensions. The centre fixes the horizontal span and the bottom of the bordered frame. Edge
 * slices are tiled rather than stretched, the interior is filled with a flat colour, and the
 * graphics state is saved and restored around the drawing. The margin methods return fixed pixel
 * amounts divided by the global image factor.
 */
package common.Display;

import com.codename1.ui.Graphics;
import com.codename1.ui.Painter;
import com.codename1.ui.geom.Dimension;
import com.codename1.ui.geom.Rectangle;

import common.Display.Scaleable.ScaledImage;
import common.Display.Scaleable.enumDeviceSize;
import common.MathDisplay.AbsGraphics.GraphicsHolder;
import common.Utilities.PointF;
import common.Utilities.RectangleF;
import common.Utilities.Utils;

public class kbPopupBGPainter implements Painter
{
	private ScaledImage	imageTL, imageML, imageBL, imageTM, imageBM, imageTR, imageMR, imageBR;
	/**
	 * Keyboard size in pixels, used to convert the grid's percentage coordinates into positions.
	 */
	Dimension kbDim = null;
	SolverKeyboardGrid grid = null;
	
	public kbPopupBGPainter(SolverKeyboardGrid grid, Dimension kbDim) 
	{
		this.kbDim = kbDim;
		this.grid = grid;
		loadImages();
	}
	
	private void loadImages() 
	{
		imageTL = new ScaledImage("/kbPopupBG_TL.png", enumDeviceSize.medium);
		imageML = new ScaledImage("/kbPopupBG_L.png", enumDeviceSize.medium);
		imageBL = new ScaledImage("/kbPopupBG_BL.png", enumDeviceSize.medium);
		
		imageTM = new ScaledImage("/kbPopupBG_T.png", enumDeviceSize.medium);
		imageBM = new ScaledImage("/kbPopupBG_B.png", enumDeviceSize.medium);

		imageTR = new ScaledImage("/kbPopupBG_TR.png", enumDeviceSize.medium);
		imageMR = new ScaledImage("/kbPopupBG_R.png", enumDeviceSize.medium);
		imageBR = new ScaledImage("/kbPopupBG_BR.png", enumDeviceSize.medium);
	}
	
	/**
	 * The smallest size that fits both corners without overlap.
	 */
	public int minHeight()
	{
		return imageTL.getImageHeight() + imageBL.getImageHeight();
	}

	public int minWidth()
	{
		return imageTL.getImageWidth() + imageTR.getImageWidth();
	}
	
	public void paint(Graphics g, Rectangle rect) 
	{
		GraphicsHolder gh = new GraphicsHolder(g);
		// Saves graphics state so the colour and translation changes below don't reach the caller.
		Utils.pushState(gh);
		
		int alpha = g.getAlpha();
		
		g.translate(rect.getX(), rect.getY());
		
		// Cell rectangle in percent of the keyboard; its centre is converted to pixels below.
		RectangleF rChange = grid.getRect(0, 3, 0, false);
		PointF center = rChange.getCenter();
		// E.g. a keyboard 400px wide with centre x 25 gives a button middle at 100.
		float buttonMidX = (kbDim.getWidth() * center.x)/100.0f;
		// Continuing the example, a 40px bottom-left slice puts the frame's left side at 100 - 20
		// = 80.
		int innerXStart = (int)(buttonMidX - imageBL.getImageWidth()/2.0f);  //x location of button
		// The right side mirrors the left, so the frame stays centred in rect; e.g. width 300
		// gives 220.
		int innerXStop = rect.getWidth() - innerXStart;
		int innerYStart = 0;
		float buttonMidY = (kbDim.getHeight() * center.y)/100.0f;
		// The frame's bottom is set from the button's vertical middle, half the bottom-left slice
		// height and a 32-pixel device amount.
		int innerYStop = (int)(buttonMidY + (imageBL.getImageHeight()-enumDeviceSize.pixelsOnDevice(32))/2);
		
		
		//left edge of popup
		int startX = innerXStart + 0;
		imageTL.draw(g, startX, innerYStart);
		imageBL.draw(g, startX, innerYStop-imageBL.getImageHeight());
		
		int imageHeight = imageML.getImageHeight();
		int stopY = innerYStop-imageBL.getImageHeight();
		// Tiles the edge slice down the side. Math.min pulls the last tile back so it ends exactly
		// at stopY; e.g. start 20, tile 30, stop 100 draws at 20, 50 and 70.
		for(int i=imageTL.getImageHeight(); i<stopY; i+=imageHeight)
		{
			imageML.draw(g, startX, Math.min(i, stopY-imageHeight));
		}
		
		//right edge
		startX = innerXStop-imageTR.getImageWidth();
		imageTR.draw(g, startX, 0);
		imageBR.draw(g, startX, innerYStop-imageBR.getImageHeight());

		imageHeight = imageMR.getImageHeight();
		stopY = innerYStop-imageBR.getImageHeight();
		for(int i=imageTR.getImageHeight(); i<stopY; i+=imageHeight)
		{
			imageMR.draw(g, startX, Math.min(i, stopY-imageHeight));
		}
	
		//top edge
		int imageWidth = imageTM.getImageWidth();
		// The top edge spans from the left corner's width to the rectangle width minus the right
		// corner's width, tiled the same way.
		int stopX = rect.getSize().getWidth() - imageTR.getImageWidth();
		for(int i=imageTL.getImageWidth(); i<stopX; i+=imageWidth)
		{
			imageTM.draw(g, Math.min(i, stopX-imageWidth), 0);
		}
	
		g.setColor(0xf7f7f7);
		// Fills the interior in a flat light grey; the +1 adds an extra pixel to the fill's width
		// and height.
		g.fillRect(imageTL.getImageWidth(), imageTL.getImageHeight(), rect.getSize().getWidth()-imageTL.getImageWidth()-imageTR.getImageWidth()+1, rect.getSize().getHeight()-imageTL.getImageHeight()-imageBL.getImageHeight()+1);
	
		//bottom edge
		imageWidth = imageBM.getImageWidth();
		// The bottom edge is tiled only between the frame's own bottom corners, at innerYStop.
		startX = innerXStart + 0+imageTL.getImageWidth();
		stopX = innerXStop - imageBR.getImageWidth();
		for(int i=startX; i<stopX; i+=imageWidth)
		{
			imageBM.draw(g, Math.min(i, stopX-imageWidth), innerYStop-imageBM.getImageHeight());
		}
	
	
		g.translate(-rect.getX(), -rect.getY());
	
		// Restores the alpha read at the start, before the saved state is popped.
		g.setAlpha(alpha);
	
		Utils.popState(gh);
	}
	
	/**
	 * Fixed margins scaled for the device; e.g. with factor 2 the left margin is 68/2 = 34.
	 */
	public int leftMargin()
	{
		return (int)(68.0f/enumDeviceSize.getGlobalImageFactor());
	}
	
	public int rightMargin()
	{
		return (int)(48.0f/enumDeviceSize.getGlobalImageFactor());
	}
	public int topMargin()
	{
		return (int)(52.0f/enumDeviceSize.getGlobalImageFactor());
	}
	public int bottomMargin()
	{
		return (int)(112.0f/enumDeviceSize.getGlobalImageFactor());
	}
}
