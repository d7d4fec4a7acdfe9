/*
 * A menu item that draws its image scaled to fit and centered in its size box.
 */
package common.MathMagics.Controls;

import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.geom.Dimension;

import common.Utilities.Utils;

class ImageMenuItem implements IMiniMenuItem {

	Image image = null;
	Dimension size;

	public ImageMenuItem(Dimension size, Image image) {
		this.size = size;
		this.image = image;
	}

	public void setSize(Dimension size) {
		this.size = size;
	}

	/**
	 * With no size yet, the other dimension is taken from the image, which must then be non-null.
	 */
	public void setWidth(int w) {
		if (size != null)
			size.setWidth(w);
		else
			size = new Dimension(w, image.getHeight());
	}

	public void setHeight(int h) {
		if (size != null)
			size.setHeight(h);
		else
			size = new Dimension(image.getWidth(), h);
	}

	/**
	 * Falls back to the image's own size, or returns null when there is neither a size nor an
	 * image.
	 */
	public Dimension getSize() {
		return size != null ? size : image == null ? null : new Dimension(image
				.getWidth(), image.getHeight());
	}

	/**
	 * Needs size set. For example, a 100 by 60 box with a fitted 60 by 60 image draws it at x+20,
	 * y.
	 */
	public void paint(Graphics g, int x, int y) {
		Dimension dim = Utils.scaleToFit(image, size.getWidth(), size
				.getHeight());
		g.drawImage(image, size.getWidth() / 2 + x - dim.getWidth() / 2, size
				.getHeight()
				/ 2 + y - dim.getHeight() / 2, dim.getWidth(), dim.getHeight());
	}
	
}
