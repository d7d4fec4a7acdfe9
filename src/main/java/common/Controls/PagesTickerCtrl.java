/*
 * A page-indicator label that draws one image per page in gap-wide slots and a different image,
 * optionally with the 1-based page number, for the current page. It also turns a tap into a page
 * index. The drawing is done by a background painter installed in the constructor, not by paint().
 * The preferred width is numOfPages*gap and the preferred height is the larger of minHeight and
 * the image height. pointerReleased sets currPage and repaints, then runs the optional onClick
 * callback, which can read the new page via getCurrentPageNum.
 */
package common.Controls;

import com.codename1.ui.Font;
import com.codename1.ui.Graphics;
import com.codename1.ui.Label;
import com.codename1.ui.Painter;
import com.codename1.ui.geom.Dimension;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.plaf.Style;

import common.Utilities.Utils;

public class PagesTickerCtrl extends Label{
	boolean writePageNum = true;
	int numOfPages = 0;
	int minHeight = 0;
	/**
	 * When set, fixes the image size; when null, the size comes from the two images.
	 */
	Dimension imageDim = null;
	Runnable onClick = null;
	GraphicElement notSelectedImage;
	GraphicElement selectedImage;
	/**
	 * Width of one page slot in pixels.
	 */
	int gap;
	int currPage;
	int color;

	public PagesTickerCtrl(int numPages, int gap, int currPage, GraphicElement notSelectedImage, GraphicElement selectedImage, Dimension imageDim, boolean writePageNum, Font font, int color){
		super(" ");
		setUIID("TransparentLabel");
		this.setFocusable(true);
		this.gap = gap;
		this.currPage = currPage;
		this.notSelectedImage = notSelectedImage;
		this.selectedImage = selectedImage;
		this.writePageNum = writePageNum;
		this.color = color;
		this.imageDim = imageDim;
		//numOfPages is set below
		Style style = Utils.getStyleAllModes(this);
		if (font!=null)
			style.setFont(font);
		style.setBgPainter(new TickerPainter(this));
		// Must come after imageDim and the images are assigned, since updateHeight reads them.
		setNumberOfPages(numPages);
	}
	
	private int getImageWidth(){
		return (imageDim==null? Math.max(notSelectedImage.getWidth(), selectedImage.getWidth()) : imageDim.getWidth() );
	}

	private int getImageHeight(){
		return (imageDim==null? Math.max(notSelectedImage.getHeight(), selectedImage.getHeight()) : imageDim.getHeight() );
	}
	
	private void updateHeight(){
		int height = getImageHeight();
		setPreferredH(Math.max(minHeight, height));
	}
	
	private void updateWidth(){
		int width = getImageWidth();
		setPreferredW(numOfPages*gap);
	}
	
	public void setMinHeight(int height){
		minHeight = height;
		updateHeight();
	}

	/**
	 * Subtracting 0.5 before rounding maps each gap-wide slot to its index: with gap 20, an offset
	 * of 45 gives 1.75, which rounds to slot 2 (pixels 40 to 59).
	 */
	private int getIndex(int x, int imageWidth, Rectangle rect){
		int index = Utils.round((float)(x-getAbsoluteX())/gap - 0.5f);
		return index;
	}

	@Override
	public void pointerReleased(int x, int y){
		super.pointerReleased(x, y);
			Rectangle rect = getBounds();
			int imageWidth = getImageWidth();
			int index;
			// A tap within the first gap pixels of the bounds' x selects page 0 directly.
			if ((x-rect.getX())<gap){
				setCurrentPage(0);
				if (onClick!=null){
					onClick.run();
				}
			}
			else{ 
				index = getIndex(x, imageWidth, rect);
				// Clamps the index to the range 0 to numOfPages-1.
				if (index>=numOfPages){
					index = numOfPages-1;
				}
				if (index<0){
					index=0;
				}
				setCurrentPage(index);
				if (onClick!=null){
					onClick.run();
				}
			}
		
	}
	
	public void setOnClick(Runnable push){
		onClick = push;
	}
	
	public final void setNumberOfPages(int num){
		numOfPages=num;
		updateWidth();
		updateHeight();
	}
	
	public void setCurrentPage(int num){
		currPage=num;
		repaint();
	}
	
	public int getCurrentPageNum(){
		return currPage;
	}
	
	@Override
	public void paint(Graphics g){
		super.paint(g);
	}

	class TickerPainter implements Painter{
		PagesTickerCtrl ctrl = null;
		public TickerPainter(PagesTickerCtrl ctrl){
			this.ctrl = ctrl;
		}
		@Override
		public void paint(Graphics g, Rectangle rect) {
			int imageWidth = getImageWidth();
			int imageHeight = getImageHeight(); 
			// When styles are off and the device is not HD, the size used for horizontal centring
			// is halved.
			if (!Utils.useStyle){
				if (!Utils.isHD()){
					imageHeight /= 2;
					imageWidth /= 2;
				}
			}
			// Translates so slot positions are relative to the painted rectangle; the translation
			// is undone at the end.
			g.translate(rect.getX(), rect.getY());

			for (int i=0; i<numOfPages; i++){
				g.setColor(0);
					// Slot centre: with gap 20, page index 2 is centred at 50. Each image is
					// centred vertically by its own height.
					int x = gap/2 + gap*i;
					if (i==currPage){
						selectedImage.paint(g, x-(imageWidth/2), (ctrl.getHeight()-selectedImage.getHeight())/2);
						if (writePageNum){
							// The number is centred over the current image in the control's
							// colour, using the unselected style's font.
							String txt = Integer.toString(i+1);
							Font font = ctrl.getUnselectedStyle().getFont();
							int strWidth = font.stringWidth(txt); 
							g.setColor(ctrl.color);
							g.setFont(font);
							g.drawString(txt, x-(strWidth/2), (ctrl.getHeight()-font.getHeight())/2);
						}
					}
					else{
						notSelectedImage.paint(g, x-imageWidth/2, (ctrl.getHeight()-notSelectedImage.getHeight())/2);
					}
			}
			g.translate(-rect.getX(), -rect.getY());
		}
	}
}
