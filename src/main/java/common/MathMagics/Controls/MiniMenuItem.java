/*
 * A mini-menu entry for one ReplaceOption: the option's display node is drawn once into an image
 * in the constructor, using the mini-menu font offset and colours. paint fills the item's area
 * with the menu background and centres that image in it. The size is either set from outside or
 * taken from the image.
 */
package common.MathMagics.Controls;

import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.geom.Dimension;

import common.Display.EquationLayout;
import common.MathMagics.Engine.ReplaceOption;

class MiniMenuItem implements IMiniMenuItem {
		private Dimension size	= null;
		public ReplaceOption	option;
		public Image pic;
		
		public MiniMenuItem(ReplaceOption option) {
			this.option = option;
			this.pic = option.display.getDisplay().drawToImage(
					EquationLayout.getMiniMenuFontOffset(), 2.0f, 
					2.0f, EquationLayout.getMiniMenuBG(), EquationLayout.getMiniMenuTextColor()).image;
		}

		@Override
		public void setSize(Dimension size) {
			this.size = size;			
		}

		@Override
		public void setWidth(int w) {
			// With no size yet, the other dimension comes from the image: a 40x20 image and
			// setWidth(60) give 60x20.
			if (size != null){
				size.setWidth(w);
			} else {
				if (pic != null){
					size = new Dimension(w, pic.getHeight());
				} else {
					size = new Dimension(w, w); //def to square if no pic yet
				}
			}
		}

		@Override
		public void setHeight(int h) {
			if (size != null){
				size.setHeight(h);
			} else {
				if (pic != null){
					size = new Dimension(pic.getWidth(), h);		
				}else {
					size = new Dimension(h, h); //def to square if no pic yet
				}
			}
		}

		@Override
		public Dimension getSize() {
			// Without an explicit size it returns a new Dimension of the image's size, and null
			// when neither exists.
			return size != null ? size : ((pic == null ? null : new Dimension(pic.getWidth(), pic.getHeight())));
		}
		
		@Override
		public void paint(Graphics g, int x, int y){
			if (pic != null){
				// fill the item background, then draw the image centered in it
				Dimension d = getSize();
				g.setColor(EquationLayout.getMiniMenuBG());
				g.fillRect(x, y, d.getWidth(), d.getHeight());
				g.drawImage(
						pic, 
						d.getWidth()/2 + x - pic.getWidth()/2,
						d.getHeight()/2 + y - pic.getHeight()/2 );
			}
		}
		
	}
