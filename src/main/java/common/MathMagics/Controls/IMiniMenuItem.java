/*
 * The contract for a fixed-size menu item that paints itself at a given position and can be
 * resized.
 */
package common.MathMagics.Controls;

import com.codename1.ui.Graphics;
import com.codename1.ui.geom.Dimension;

interface IMiniMenuItem {

	Dimension getSize();

	void paint(Graphics g, int x, int y);

	void setHeight(int h);

	void setSize(Dimension size);

	void setWidth(int w);

}
