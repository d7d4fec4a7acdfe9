/*
 * Paints a math operator in white as a menu item, using the device-sized math font.
 */
package common.MathMagics.Controls;

import com.codename1.ui.Font;
import com.codename1.ui.Graphics;
import com.codename1.ui.geom.Dimension;

import common.Display.MathFontManager;
import common.Display.Scaleable.enumDeviceSize;
import common.MathNodes.Op;
import common.Utilities.PointF;

class OpRoundMenuItem implements IRoundMenuItem
{
	private Dimension size = null;
	public Op op;
	
	public OpRoundMenuItem(Op op)
	{
		this.op = op;
	}
	@Override
	public void paint(Graphics g, PointF pos) 
	{
		Font font = MathFontManager.getFont(enumDeviceSize.getMathFontNum()).font;
		g.setFont(font);
		
		g.setColor(0xffffff);
		int w = font.stringWidth(op.toString());
		// Subtracting half the text width and half the font height centres the string on pos; for
		// example, with w 40 at pos.x 100, drawing starts at x 80.
		g.drawString(op.toString(), (int)(pos.x - w / 2), (int)(pos.y - font.getHeight() / 2));
	}
}
