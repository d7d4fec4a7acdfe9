/*
 * Paints a stretchable popup background from nine image slices: four corners, four edges and a
 * centre. Every slice is loaded once in the constructor and drawn at its pixel size divided by
 * enumDeviceSize.getGlobalImageFactor(). In paint, the corners keep that scaled size, the edges
 * stretch between their corners, and the centre fills what is left. The margin methods give
 * callers half the scaled thickness of each edge slice, so content can be inset into the border.
 */
package common.Display;

import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.Painter;
import com.codename1.ui.geom.Rectangle;

import common.Display.Scaleable.enumDeviceSize;
import common.Utilities.Utils;

public class PopupPainter implements Painter
{
	/**
	 * Slice images named by position: T/B top and bottom, L/R left and right, Mid the centre.
	 */
	private Image	imageTL, imageL, imageBL, imageT, imageMid, imageB, imageBR, imageTR, imageR;
	
	public PopupPainter() 
	{
		loadImages();
	}
	
	private void loadImages() 
	{
		imageTL = Utils.loadImage("/popupBG_TL.png").image;
		imageL = Utils.loadImage("/popupBG_L.png").image;
		imageBL = Utils.loadImage("/popupBG_BL.png").image;
		imageT = Utils.loadImage("/popupBG_T.png").image;
		imageMid = Utils.loadImage("/popupBG_C.png").image;
		imageB = Utils.loadImage("/popupBG_B.png").image;
		imageBR = Utils.loadImage("/popupBG_BR.png").image;
		imageTR = Utils.loadImage("/popupBG_TR.png").image;
		imageR = Utils.loadImage("/popupBG_R.png").image;
	}
	
	@Override
	public void paint(Graphics g, Rectangle rect) 
	{
		// Each slice is drawn at its pixel size divided by this factor; with factor 2 a 40x40
		// corner is drawn 20x20.
		float factor = enumDeviceSize.getGlobalImageFactor();		
		
		// Shifting the origin to the rectangle lets every slice use coordinates relative to its
		// top-left; the matching translate at the end restores the caller's origin.
		g.translate(rect.getX(), rect.getY());
		
		int startX = 0;
		// Left column: the corners sit at the top and bottom, and the left edge stretches to fill
		// the height between them.
		g.drawImage(imageTL, startX, 0, (int)(imageTL.getWidth()/factor), (int)(imageTL.getHeight()/factor));
		g.drawImage(imageBL, startX, (int)(rect.getSize().getHeight()-imageBL.getHeight()/factor), (int)(imageBL.getWidth()/factor), (int)(imageBL.getHeight()/factor));
		g.drawImage(imageL, startX, (int)(imageTL.getHeight()/factor), (int)(imageL.getWidth()/factor), (int)(rect.getSize().getHeight()-imageBL.getHeight()/factor-imageTL.getHeight()/factor));
		
		// Right column x is the rectangle width minus the scaled right-corner width; e.g. width
		// 200, corner 40px, factor 2 gives 180.
		startX = (int)(rect.getSize().getWidth()-imageTR.getWidth() / factor);
		g.drawImage(imageTR, startX, 0, (int)(imageTR.getWidth()/factor), (int)(imageTR.getHeight()/factor));
		g.drawImage(imageBR, startX, (int)(rect.getSize().getHeight()-imageBR.getHeight()/factor), (int)(imageBR.getWidth()/factor), (int)(imageBR.getHeight()/factor));
		g.drawImage(imageR, startX, (int)(imageTR.getHeight()/factor), (int)(imageR.getWidth()/factor), (int)(rect.getSize().getHeight()-imageBR.getHeight()/factor-imageTR.getHeight()/factor));
		
		// Top and bottom edges stretch horizontally between the left and right corners.
		g.drawImage(imageT, (int)(imageTL.getWidth()/factor), 0, (int)(rect.getSize().getWidth()-imageTL.getWidth()/factor-imageTR.getWidth()/factor), (int)(imageT.getHeight()/factor));
		g.drawImage(imageB, (int)(imageBL.getWidth()/factor), (int)(rect.getSize().getHeight()-imageB.getHeight()/factor), (int)(rect.getSize().getWidth()-imageBL.getWidth()/factor-imageBR.getWidth()/factor), (int)(imageB.getHeight()/factor));
		
		// The centre starts after the top-left corner and the top edge. It is sized by the
		// rectangle minus the left/right edge widths and the top/bottom edge heights.
		g.drawImage(imageMid, (int)(imageTL.getWidth()/factor), (int)(imageT.getHeight()/factor), (int)(rect.getSize().getWidth()-imageL.getWidth()/factor-imageR.getWidth()/factor), (int)(rect.getSize().getHeight()-imageT.getHeight()/factor-imageB.getHeight()/factor));
		
		g.translate(-rect.getX(), -rect.getY());
	}
	
	/**
	 * Half the scaled edge thickness; e.g. a 40px left slice with factor 2 gives 40/2/2 = 10.
	 */
	public int leftMargin()
	{
		return (int)(imageL.getWidth()/2.0f/enumDeviceSize.getGlobalImageFactor());
	}
	
	public int rightMargin()
	{
		return (int)(imageR.getWidth()/2.0f/enumDeviceSize.getGlobalImageFactor());
	}
	public int topMargin()
	{
		return (int)(imageT.getHeight()/2.0f/enumDeviceSize.getGlobalImageFactor());
	}
	public int bottomMargin()
	{
		return (int)(imageB.getHeight()/2.0f/enumDeviceSize.getGlobalImageFactor());
	}
}
