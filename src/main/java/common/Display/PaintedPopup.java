/*
 * Paints a popup frame from image pieces: four corners, tiled left, right and top edges, a filled
 * interior, and a bottom edge split around a pointer image placed by a Spring. The constructors
 * pick the keyboard or the plain image set; when Utils.useStyle is set, no images are loaded.
 * Every image size is divided by the device's global image factor. The minimum-size and margin
 * methods divide by the same factor, so layout agrees with what paint draws.
 */
package common.Display;

import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.Painter;
import com.codename1.ui.geom.Rectangle;

import common.Display.Scaleable.enumDeviceSize;
import common.Display.Springs.Spring;
import common.MathDisplay.AbsGraphics.GraphicsHolder;
import common.Utilities.Utils;

public class PaintedPopup implements Painter {

	private Image imageTL, imageTM, imageML, imageTR, imageMR, imageBL,
			imageBR, imageMid, imageBML, imageBMR, imagePointer, imageNoPointer;
	/**
	 * Gives the pointer's x within the painted rectangle; when it is null or returns a negative
	 * value, the no-pointer piece is drawn centred instead.
	 */
	private Spring pointerX;

	private boolean kbPopup = false;

	public PaintedPopup(Spring _pointerX) {

		kbPopup = false;

		pointerX = _pointerX;

		loadImages();
	}

	public PaintedPopup(Spring _pointerX, boolean _kbPopup) {

		kbPopup = _kbPopup;
		pointerX = _pointerX;

		loadImages();

	}

	private void loadImages() {
		// When styles are in use, every image field stays null.
		if (Utils.useStyle)
			return;

		if (kbPopup) {
			imageTL = Utils.loadImage("/kbPopupBG_TL.png").image;
			imageML = Utils.loadImage("/kbPopupBG_L.png").image;
			imageBL = Utils.loadImage("/kbPopupBG_BL.png").image;
			imageTM = Utils.loadImage("/kbPopupBG_T.png").image;
			imageMid = Utils.loadImage("/kbPopupBG_C.png").image;

			imageBML = Utils.loadImage("/kbPopupBG_B.png").image;
			// The keyboard set uses one bottom image for both bottom segments and for the
			// no-pointer piece.
			imageBMR = Utils.loadImage("/kbPopupBG_B.png").image;

			imagePointer = Utils.loadImage("/kbPopupBG_pointer.png").image;
			imageNoPointer = Utils.loadImage("/kbPopupBG_B.png").image;

			imageTR = Utils.loadImage("/kbPopupBG_TR.png").image;
			imageMR = Utils.loadImage("/kbPopupBG_R.png").image;
			imageBR = Utils.loadImage("/kbPopupBG_BR.png").image;

		} else {
			imageTL = Utils.loadImage("/popup_TL.png").image;
			imageML = Utils.loadImage("/popup_ML.png").image;
			imageBL = Utils.loadImage("/popup_BL.png").image;
			imageTM = Utils.loadImage("/popup_TM.png").image;
			imageMid = Utils.loadImage("/popup_PIXEL_0695AF.png").image;

			imageBML = Utils.loadImage("/popup_BML.png").image;
			imageBMR = Utils.loadImage("/popup_BMR.png").image;

			imagePointer = Utils.loadImage("/popup_SHPITZ.png").image;
			imageNoPointer = Utils.loadImage("/popup_NO_SHPITZ.png").image;

			imageTR = Utils.loadImage("/popup_TR.png").image;
			imageMR = Utils.loadImage("/popup_MR.png").image;
			imageBR = Utils.loadImage("/popup_BR.png").image;
		}
	}

	/**
	 * The smallest height that holds the top-left and bottom-left corners at device scale;
	 * minWidth does the same with the two top corners.
	 */
	public int minHeight() {

		float factor = enumDeviceSize.getGlobalImageFactor();

		return (int) ((imageTL.getHeight() + imageBL.getHeight()) / factor);
	}

	public int minWidth() {

		float factor = enumDeviceSize.getGlobalImageFactor();

		return (int) ((imageTL.getWidth() + imageTR.getWidth()) / factor);
	}

	public void paint(Graphics g, Rectangle rect) {

		GraphicsHolder gh = new GraphicsHolder(g);

		// Graphics state is pushed here and popped at the end; alpha and translation are also
		// restored by hand before the pop.
		Utils.pushState(gh);

		float factor = enumDeviceSize.getGlobalImageFactor();

		int alpha = g.getAlpha();

		int startX = 0, stopX = 0, pointerXpixels = -1, y = 0, width = 0, height = 0, step = 0, i = 0;

		// All drawing below is relative to the rectangle's top-left corner.
		g.translate(rect.getX(), rect.getY());

		startX = 0;

		g.drawImage(imageTL, startX, 0, (int) (imageTL.getWidth() / factor),
				(int) (imageTL.getHeight() / factor));

		g.drawImage(imageBL, startX, (int) (rect.getSize().getHeight()
				- imageBL.getHeight() / factor),
				(int) (imageBL.getWidth() / factor),
				(int) (imageBL.getHeight() / factor));

		// Here stopX is a vertical bound: the top of the bottom-left corner.
		stopX = (int) (rect.getSize().getHeight() - imageBL.getHeight()
				/ factor);

		width = (int) (imageML.getWidth() / factor);
		step = (int) (imageML.getHeight() / factor);

		// Tiles the left edge downward between the corners, and the last tile is drawn so that it
		// ends exactly at stopX, overlapping its neighbour. For example, from 10 to 45 with step
		// 10, tiles go at 10, 20, 30 and 35.
		for (i = (int) (imageTL.getHeight() / factor); i < stopX; i += step) {

			if (i + step >= stopX)
				g.drawImage(imageML, startX, stopX - step, width, step);
			else
				g.drawImage(imageML, startX, i, width, step);
		}

		// From here startX is the x where the right-hand corners begin.
		startX = (int) (rect.getSize().getWidth() - imageTR.getWidth() / factor);

		g.drawImage(imageTR, startX, 0, (int) (imageTR.getWidth() / factor),
				(int) (imageTR.getHeight() / factor));

		g.drawImage(imageBR, startX, (int) (rect.getSize().getHeight()
				- imageBR.getHeight() / factor),
				(int) (imageBR.getWidth() / factor),
				(int) (imageBR.getHeight() / factor));

		width = (int) (imageMR.getWidth() / factor);

		stopX = (int) (rect.getSize().getHeight() - imageBR.getHeight()
				/ factor);

		step = (int) (imageMR.getHeight() / factor);

		for (i = (int) (imageTR.getHeight() / factor); i < stopX; i += step) {

			if (i + step >= stopX)
				g.drawImage(imageMR, startX, stopX - step, width, step);
			else
				g.drawImage(imageMR, startX, i, width, step);
		}

		height = (int) (imageTM.getHeight() / factor);
		step = (int) (imageTM.getWidth() / factor);

		stopX = (int) (rect.getSize().getWidth() - imageTR.getWidth() / factor);

		// The top edge is tiled the same way, between the two top corners.
		for (i = (int) (imageTL.getWidth() / factor); i < stopX; i += step) {

			if (i + step >= stopX)
				g.drawImage(imageTM, stopX - step, 0, step, height);
			else
				g.drawImage(imageTM, i, 0, step, height);
		}

		if (kbPopup)
			g.setColor(0xffffff);
		else
			g.setColor(0x695af);

		// The interior fill spans the space between the corner sizes, one pixel wider and taller,
		// so it meets the edge pieces.
		g.fillRect(
				(int) (imageTL.getWidth() / factor),
				(int) (imageTL.getHeight() / factor),
				(int) (rect.getSize().getWidth() - imageTL.getWidth() / factor
						- imageTR.getWidth() / factor + 1),
				(int) (rect.getSize().getHeight()
						- imageTL.getHeight() / factor - imageBL.getHeight()
						/ factor + 1));

		startX = (int) (imageTL.getWidth() / factor);

		pointerXpixels = -1;

		if (pointerX != null)
			pointerXpixels = pointerX.getLengthX(rect, null);

		// Without a pointer, the no-pointer piece is centred; otherwise the pointer image is
		// centred on pointerXpixels. In both cases stopX is the piece's left edge.
		if (pointerXpixels < 0) {
			stopX = (int) (rect.getSize().getWidth() / 2 - imageNoPointer
					.getWidth() / factor / 2);
		}

		else
			stopX = (int) (pointerXpixels - imagePointer.getWidth() / factor / 2);

		y = (int) (rect.getSize().getHeight() - imageBML.getHeight() / factor);
		height = (int) (imageBML.getHeight() / factor);
		step = (int) (imageBML.getWidth() / factor);

		// Tiles the bottom edge from the bottom-left corner up to the pointer piece, with the last
		// tile ending against it.
		for (i = startX; i < stopX; i += step) {

			if (stopX <= i + step)
				g.drawImage(imageBML, stopX - step, y, step, height);
			else
				g.drawImage(imageBML, i, y, step, height);
		}

		if (pointerXpixels >= 0)
			g.drawImage(imagePointer, stopX,
					(int) (rect.getSize().getHeight() - imageBML.getHeight()
							/ factor),
					(int) (imagePointer.getWidth() / factor),
					(int) (imagePointer.getHeight() / factor));
		else
			g.drawImage(imageNoPointer, stopX,
					(int) (rect.getSize().getHeight() - imageBML.getHeight()
							/ factor),
					(int) (imageNoPointer.getWidth() / factor),
					(int) (imageNoPointer.getHeight() / factor));

		// The right segment starts one pointer-image width after the piece, and this also applies
		// when the no-pointer piece was drawn.
		startX = (int) (stopX + imagePointer.getWidth() / factor);

		stopX = (int) (rect.getSize().getWidth() - imageBR.getWidth() / factor);

		height = (int) (imageBMR.getHeight() / factor);
		y = (int) (rect.getSize().getHeight() - imageBML.getHeight() / factor);
		step = (int) (imageBMR.getWidth() / factor);

		for (i = startX; i < stopX; i += step) {

			if (stopX <= i + step)
				g.drawImage(imageBMR, stopX - step, y, step, height);
			else
				g.drawImage(imageBMR, i, y, step, height);
		}

		g.translate(-rect.getX(), -rect.getY());
		g.setAlpha(alpha);

		Utils.popState(gh);
	}

	/**
	 * Margins are fixed values in asset pixels, divided by the factor just as the images are.
	 */
	public int leftMargin() {

		float factor = enumDeviceSize.getGlobalImageFactor();

		return (int) (68f / factor);
	}

	public int rightMargin() {

		float factor = enumDeviceSize.getGlobalImageFactor();

		return (int) (48f / factor);
	}

	public int topMargin() {

		float factor = enumDeviceSize.getGlobalImageFactor();

		return (int) (52f / factor);
	}

	public int bottomMargin() {

		float factor = enumDeviceSize.getGlobalImageFactor();

		return (int) (112f / factor);
	}

}
