/*
 * Paints a math label's background through the shared equation layout canvas. The canvas is set
 * only for the duration of the call, with graphics state pushed before and popped after.
 */
package common.MathMagics.Display;

import com.codename1.ui.Graphics;
import com.codename1.ui.Painter;
import com.codename1.ui.geom.Rectangle;

import common.Display.EquationLayout;
import common.MathDisplay.AbsGraphics.GraphicsHolder;
import common.MathMagics.Controls.MathLabel;
import common.Utilities.Utils;

public class WalltilePainter implements Painter{
	MathLabel mathLabel=null;
	public WalltilePainter(MathLabel mathLabel){
		this.mathLabel=mathLabel;
	}
	
	@Override
	public void paint(Graphics g, Rectangle rect) {
		if ((g==null) ||(rect==null))
			return;
		GraphicsHolder gh=new GraphicsHolder(g);
		Utils.pushState(gh);
		// The static canvas must be set before drawing the background and cleared afterwards so no
		// later drawing uses this Graphics.
		EquationLayout.canvas=gh;
		MathSession.drawBackground(mathLabel);
		Utils.popState(gh);
		EquationLayout.canvas=null;	

	}

}
