/*
 * Wraps a toolkit Image, creating blank images by size with an optional background colour, and
 * hands out wrapped graphics contexts and alpha-modified copies.
 */
package common.MathDisplay.AbsGraphics;

import com.codename1.ui.Image;

public class ImageHolder {
	public Image image;
	
	public ImageHolder(Image img)
	{
		image = img;
	}
	public static ImageHolder createImage(int width, int height, int bgcolor) {
		Image im =  Image.createImage(width, height, bgcolor);
		// A null image only triggers two garbage-collection requests; no retry follows, so the
		// holder is built around whatever createImage returned.
		if (im == null) {
			System.gc(); // perform garbage collection
			System.gc();
		}

		return new ImageHolder(im);
	}

	public static ImageHolder createImage(int w, int h) {
		Image im =  Image.createImage(w, h);
		if (im == null) {
			System.gc(); // perform garbage collection
			System.gc();
		}

		return new ImageHolder(im);
	}
	
	public int getWidth() {
		return image.getWidth();
	}
	
	public int getHeight() {
		return  image.getHeight();
		
	}


	public GraphicsHolder getGraphics() {
		return new GraphicsHolder(image.getGraphics());
	}

	public ImageHolder modifyAlpha(byte alpha, int removeColor) {
		Image res = image.modifyAlpha(alpha, removeColor);
		// A null result from modifyAlpha yields null rather than a holder wrapping null.
		return (res != null) ?  new ImageHolder(res) : null;
	}
	

}
