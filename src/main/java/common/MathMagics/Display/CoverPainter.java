package common.MathMagics.Display;

import com.codename1.ui.Graphics;
import com.codename1.ui.Painter;
import com.codename1.ui.geom.Rectangle;

import common.Database.PadLogger;
import common.Display.EquationLayout;
import common.MathDisplay.AbsGraphics.GraphicsHolder;
import common.MathMagics.Engine.InteractiveGUI;

public class CoverPainter implements Painter {
	private boolean visible = true;
	public enumRepaintCaller repaintCaller = null;
	public void setVisible(boolean v) {
		visible = v;
	}

	public boolean getVisible() {
		return visible;
	}

	/**
	 * Paints the cover layer only for mouse-move repaints; the other callers currently draw
	 * nothing.
	 */
	@Override
	public void paint(Graphics g, Rectangle rect) {
		if (rect.getSize().getWidth() < 1000) {
		}
		
		// if there is no math to paint, dont
		if (rect == null || !visible || g == null)
			return;
		
		// transform canvas to equtaion area
		g.translate(rect.getX(), rect.getY());
		
		// Drawing code reaches this canvas through the static field, so it is cleared once
		// painting ends, with the translate undone.
		EquationLayout.coverCanvas = new GraphicsHolder(g);
		if(repaintCaller == enumRepaintCaller.MouseMove) {
			// A failure while drawing the cover is logged rather than passed on to the paint loop.
			try {
				InteractiveGUI.DrawCoverCanvasForMouseMove();
			} catch (Exception ex) {
				PadLogger.warning(ex);
			}
		} else {
			if(repaintCaller == enumRepaintCaller.MouseUp) {
			} else {
				if(repaintCaller == enumRepaintCaller.MouseDown) {
				} else {
					if(repaintCaller == enumRepaintCaller.None) {
					}
				}
			}
		}
		g.translate(-rect.getX(), -rect.getY());
		EquationLayout.coverCanvas = null;			
	}
}
