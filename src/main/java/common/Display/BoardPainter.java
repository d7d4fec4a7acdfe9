/*
 * Paints a framed board behind a component from separate corner and edge images, using either a
 * flat or a raised image set chosen at construction. paint scales every image by the ratio of the
 * medium device factor to the global one, draws the corners, tiles the side and top edges in
 * 50-pixel strips, fills the interior white, and then draws the bottom edge. The bottom edge is
 * either two halves or two segments split around a centred groove image. The static margin methods
 * return insets of 50 base units, or 120 for a grooved bottom, scaled by that same ratio.
 */
package common.Display;

import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.Painter;
import com.codename1.ui.geom.Rectangle;

import common.Display.Scaleable.enumDeviceSize;
import common.MathDisplay.AbsGraphics.GraphicsHolder;
import common.Utilities.Utils;

public class BoardPainter implements Painter{
	/**
	 * Selects the bottom-edge variant in paint; setShowGroove can change it after construction.
	 */
	private boolean groove=false;
	private Image imageTL;
	private Image imageBL;
	private Image imageML;
	private Image imageTM;
	private Image imageBML;
	private Image imageBMR;
	private Image imageBM;
	private Image imageTR;
	private Image imageMR;
	private Image imageBR;
	private Image imageMid;
	private boolean flat=false;

	public BoardPainter(boolean showGroove,boolean flat){
		groove=showGroove;
		this.flat=flat;
		loadImages();
	}
	public void setShowGroove(boolean val){
		groove=val;
	}
	/**
	 * Both image sets reuse one image for the left and right bottom segments, and the flat set
	 * also uses that same image for the groove piece.
	 */
	private void loadImages(){
		if (flat){
			imageTL = Utils.loadImage("/board_flat_TL.png").image;
			imageML = Utils.loadImage("/board_flat_ML.png").image;
			imageBL = Utils.loadImage("/board_flat_BL.png").image;
			imageTM = Utils.loadImage("/board_flat_TM.png").image;
			imageBML = Utils.loadImage("/board_flat_BM.png").image;
			imageBMR = Utils.loadImage("/board_flat_BM.png").image;
			imageBM = Utils.loadImage("/board_flat_BM.png").image;
			imageTR = Utils.loadImage("/board_flat_TR.png").image;
			imageMR = Utils.loadImage("/board_flat_MR.png").image;
			imageBR = Utils.loadImage("/board_flat_BR.png").image;
		}
		else{
			imageTL = Utils.loadImage("/board_TL.png").image;
			imageML = Utils.loadImage("/board_ML.png").image;
			imageBL = Utils.loadImage("/board_BL.png").image;
			imageTM = Utils.loadImage("/board_TM.png").image;
			imageBML = Utils.loadImage("/board_BML.png").image;
			imageBMR = Utils.loadImage("/board_BML.png").image;
			imageBM = Utils.loadImage("/board_MB.png").image;
			imageTR = Utils.loadImage("/board_TR.png").image;
			imageMR = Utils.loadImage("/board_MR.png").image;
			imageBR = Utils.loadImage("/board_BR.png").image;
		}
	}
	@Override
	public void paint(Graphics g, Rectangle rect) {
		GraphicsHolder gh =new GraphicsHolder(g);
		Utils.pushState(gh);
		// Dividing image pixel sizes by this ratio gives the drawn sizes; e.g. a global factor
		// twice the medium one halves every image, so a 100-pixel corner is drawn 50 pixels wide.
		float factor=enumDeviceSize.getGlobalImageFactor()/enumDeviceSize.medium.getDeviceImageFactor();
		// Translating to the rectangle lets all later coordinates start at 0; the negative
		// translate before popState undoes it.
		g.translate(rect.getX(),rect.getY());
		g.setAlpha(255);
		int startX=0;
		//left edge
		g.drawImage(imageTL,startX,0,(int)(imageTL.getWidth()/factor),(int)(imageTL.getHeight()/factor));
		g.drawImage(imageBL,startX,(int)(rect.getSize().getHeight()-imageBL.getHeight()/factor),(int)(imageBL.getWidth()/factor),(int)(imageBL.getHeight()/factor));
		int startY=(int)(imageTL.getHeight()/factor);
		int stopY=(int)(rect.getSize().getHeight()-imageBL.getHeight()/factor);
		int stopX=(int)(imageML.getWidth()/factor);
		int y;
		// Each edge is tiled with slices stretched to 50 pixels. The loop stops once fewer than 50
		// pixels remain before stopY, and the draw after it fills the remainder; e.g. a 130-pixel
		// span gives slices at 0 and 50 plus a final 30-pixel one.
		for (y=startY;y<stopY-50;y+=50)
			g.drawImage(imageML,startX,y,stopX,50);
		if (y<stopY)
			g.drawImage(imageML,startX,y,stopX,stopY-y);
		//right edge
		startX=(int)(rect.getSize().getWidth()-imageTR.getWidth()/factor);
		g.drawImage(imageTR,startX,0,(int)(imageTR.getWidth()/factor),(int)(imageTR.getHeight()/factor));
		g.drawImage(imageBR,startX,(int)(rect.getSize().getHeight()-imageBR.getHeight()/factor),(int)(imageBR.getWidth()/factor),(int)(imageBR.getHeight()/factor));
		startY=(int)(imageTR.getHeight()/factor);
		stopY=(int)(rect.getSize().getHeight()-imageBR.getHeight()/factor);
		stopX=(int)(imageMR.getWidth()/factor);
		for (y=startY;y<stopY-50;y+=50)
			g.drawImage(imageMR,startX,y,stopX,50);
		if (y<stopY)
			g.drawImage(imageMR,startX,y,stopX,stopY-y);
		//top edge
		int start=(int)(imageTL.getWidth()/factor);
		int stop=(int)(rect.getSize().getWidth()-imageTR.getWidth()/factor);
		int h=(int)(imageTM.getHeight()/factor);
		int x;
		for (x=start;x<stop-50;x+=50)
			g.drawImage(imageTM,x,0,50,h);
		if (x<stop)
			g.drawImage(imageTM,x,0,stop-x,h);
		//content
		g.setColor(0xffffff);
		// The white fill spans from the left and top corner sizes to the right and bottom ones,
		// plus one pixel in each direction, so it meets the edge images.
		g.fillRect((int)(imageTL.getWidth()/factor),(int)(imageTL.getHeight()/factor),(int)((rect.getSize().getWidth()-imageTL.getWidth()/factor-imageTR.getWidth()/factor+1)),(int)((rect.getSize().getHeight()-imageTL.getHeight()/factor-imageBL.getHeight()/factor+1)));
		//bottom edge
		if (groove){
			startX=(int)(imageTL.getWidth()/factor);
			// The groove is centred horizontally: stopX is half of the width left after the
			// groove, plus one, and the right segment starts where the groove ends.
			stopX=(int)((rect.getSize().getWidth()-imageBM.getWidth()/factor)/2.0f+1);
			y=(int)(rect.getSize().getHeight()-imageBML.getHeight()/factor);
			// Both bottom segments stretch from y to the rectangle's bottom, using the height of
			// the left bottom image.
			h=rect.getSize().getHeight()-y;
			for (x=startX;x<stopX-50;x+=50)
				g.drawImage(imageBML,x,y,50,h);
			if (x<stopX)
				g.drawImage(imageBML,x,y,stopX-x,h);
			//groove
			g.drawImage(imageBM,stopX,y,(int)(imageBM.getWidth()/factor),(int)(imageBM.getHeight()/factor));
			startX=(int)(stopX+imageBM.getWidth()/factor);
			stopX=(int)(rect.getSize().getWidth()-imageBR.getWidth()/factor);
			for (x=startX;x<stopX-50;x+=50)
				g.drawImage(imageBMR,x,y,50,h);
			if (x<stopX)
				g.drawImage(imageBMR,x,y,stopX-x,h);
		}
		else{
			startX=(int)(imageTL.getWidth()/factor);
			// Without a groove, the bottom edge splits one pixel past the middle, with the left
			// image before the split and the right image after it.
			stopX=rect.getSize().getWidth()/2+1;
			y=(int)(rect.getSize().getHeight()-imageBML.getHeight()/factor);
			h=rect.getSize().getHeight()-y;
			for (x=startX;x<stopX-50;x+=50)
				g.drawImage(imageBML,x,y,50,h);
			if (x<stopX)
				g.drawImage(imageBML,x,y,stopX-x,h);
			startX=stopX;
			stopX=(int)(rect.getSize().getWidth()-imageBR.getWidth()/factor);
			for (x=startX;x<stopX-50;x+=50)
				g.drawImage(imageBMR,x,y,50,h);
			if (x<stopX)
				g.drawImage(imageBMR,x,y,stopX-x,h);
		}
		g.translate(-rect.getX(),-rect.getY());
		Utils.popState(gh);
	}
	public static int leftMargin(){
		// Margins apply the same scale ratio as paint to a base of 50; e.g. a medium factor twice
		// the global one gives a margin of 100.
		return  (int)(50*enumDeviceSize.medium.getDeviceImageFactor()/enumDeviceSize.getGlobalImageFactor());
	}
	public static int rightMargin(){
		return  (int)(50*enumDeviceSize.medium.getDeviceImageFactor()/enumDeviceSize.getGlobalImageFactor());
	}
	public static int topMargin(){
		return  (int)(50*enumDeviceSize.medium.getDeviceImageFactor()/enumDeviceSize.getGlobalImageFactor());
	}
	public static int bottomMargin(boolean hasGroove){
		// A grooved bottom needs 120 base units instead of 50.
		return hasGroove ?  (int)(120*enumDeviceSize.medium.getDeviceImageFactor()/enumDeviceSize.getGlobalImageFactor()):(int)(50*enumDeviceSize.medium.getDeviceImageFactor()/enumDeviceSize.getGlobalImageFactor());
	}
}
