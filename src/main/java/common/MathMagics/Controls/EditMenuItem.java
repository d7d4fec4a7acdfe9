/*
 * Supplies a mini-menu item that paints a pencil icon scaled to fit its size and centred within
 * it.
 */
package common.MathMagics.Controls;

import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.geom.Dimension;

import common.Utilities.Utils;

class EditMenuItem implements IMiniMenuItem
{
	Image pencilImage = null;
	Dimension size;

	private final int margin = 3; 

	
	public EditMenuItem(Dimension _size) {
		pencilImage = Utils.loadImage("/edit.png").image;		
		size = _size;
	}
	
	@Override
	public void setSize(Dimension _size) {
		size = _size;
		
	}

	@Override
	public void setWidth(int w) {
		// With no size set yet, the missing dimension falls back to the pencil image's own height.
		if (size != null) size.setWidth(w); else size = new Dimension(w, pencilImage.getHeight());
	}

	@Override
	public void setHeight(int h) {
		if (size != null) size.setHeight(h); else size = new Dimension(pencilImage.getWidth(), h);
	}


	@Override
	public Dimension getSize() {
		return (size);
	}

	@Override
	public void paint(Graphics g, int x, int y) {
		Dimension dim = Utils.scaleToFit(pencilImage, size.getWidth(), size.getHeight());
		// Centring offsets the icon by half the spare space: a 40x40 slot with a 30x20 fitted icon
		// draws it at x+5, y+10.
		g.drawImage(pencilImage, size.getWidth()/2 + x - dim.getWidth()/2, size.getHeight()/2 + y - dim.getHeight()/2, dim.getWidth(), dim.getHeight());
	}

}
