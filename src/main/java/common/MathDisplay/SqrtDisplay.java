/*
 * Draws a square-root sign around one operand: a radical as wide as "X" in the current font, then
 * the operand, with a bar across the top. calcInnerSize reserves that width to the left and takes
 * its heights from the operand, measuring a placeholder variable "X" when there is no operand.
 * drawInner places the operand after the radical and strokes four lines.
 */
package common.MathDisplay;

import common.Display.EquationLayout;
import common.Display.MathFontManager;
import common.MathDisplay.AbsGraphics.FontHolder;
import common.MathNodes.INode;
import common.MathNodes.NodeDimensions;
import common.MathNodes.Var;
import common.Utilities.Utils;

class SqrtDisplay extends UnaryOpDisplay {

	public SqrtDisplay(INode node) {
		super(node);
	}

    @Override
    public void drawInner(float x, float y, boolean draw) {
        setPos(x, y);
        FontHolder font = MathFontManager.getFont(getFontNum() + MathFontManager.getFontOffset());
        if (EquationLayout.canvas != null) {
            EquationLayout.canvas.setFont(font);
            EquationLayout.canvas.setColor(EquationLayout.pen);
        }

        // The operand is drawn at y unshifted, because this node's heights are exactly the
        // operand's heights.
        if (mathNode.GetLeft() != null)
            mathNode.GetLeft().getDisplay()
                    .drawAt(x + font.stringWidth("X"), y, draw);
        if (draw && EquationLayout.canvas != null) {

            float fw = font.stringWidth("X");
            int fh = font.getHeight();
            int h = (int) (getHeightOverRow() + getHeightUnderRow());
            // There are four strokes, each 2 thick: a short diagonal from mid-height down to the
            // bottom at half the radical width, a long diagonal up to the top at the radical
            // width, the bar to the right edge, and a tick a quarter font height down at the end.
            Utils.drawLine(EquationLayout.canvas, (int) x, (int) y + h / 2, (int) ((float) x + fw / 2F), (int) y + h, 2);
            Utils.drawLine(EquationLayout.canvas, (int) ((float) x + fw / 2F), (int) y + h, (int) ((float) x + fw), (int) y, 2);
            Utils.drawLine(EquationLayout.canvas, (int) ((float) x + fw), (int) y, (int) x + (int) getWidth(), (int) y, 2);
            Utils.drawLine(EquationLayout.canvas, (int) x + (int) getWidth(), (int) y, (int) x + (int) getWidth(), (int) y + fh / 4, 2);
        }

    }

    @Override
    public void calcInnerSize(boolean preserveBraces) {
        INode left = mathNode.GetLeft();
        NodeDimensions dimL;
		if(left == null)
			dimL = new Var("X", null).getDisplay().calcSize(preserveBraces);
		else {
			// The radical already groups its operand, so the operand is drawn without braces.
			left.setNeedsBraces(false);
			left.getDisplay().setFontNum(getFontNum());
			dimL = left.getDisplay().calcSize(preserveBraces);
		}
        FontHolder font = MathFontManager.getFont(getFontNum() + MathFontManager.getFontOffset());
		// Example: an operand 30 wide with "X" 10 wide gives Width 40.
		Width = dimL.Width + font.stringWidth("X");
        HeightOverRow = dimL.HeightOverRow + font.getHeight() * 0;//TODO change to get fontheight
        HeightUnderRow = dimL.HeightUnderRow;
    }
}
