/*
 * Lays out and draws a unary operator written after its single operand, such as a percent sign:
 * the operand sits at the left and the operator string follows it. calcInnerSize must run before
 * drawInner, because drawing reads the Width and HeightOverRow it stores. Both the operand and the
 * sign are centred vertically on a shared row line.
 */
package common.MathDisplay;

import common.Display.EquationLayout;
import common.Display.MathFontManager;
import common.MathDisplay.AbsGraphics.FontHolder;
import common.MathNodes.INode;
import common.MathNodes.NodeDimensions;
import common.MathNodes.UnaryOp;
import common.Utilities.PointF;

public class PercentDisplay extends BaseNodeDisplay {
	public float OpWidth = 0;
	public float OpHeight = 0;

	public PercentDisplay(INode node) {
		super(node);
	}
	
	public String getOpString() {
		return ((UnaryOp) mathNode).GetOpString();
	}
	
	public void drawOp(int x, int y) {
		// The font index is this node's font number shifted by the manager's global offset, the
		// same font calcInnerSize measured. The text is placed half a font height from the row
		// line, which is the half-height calcInnerSize reserved above and below it.
		FontHolder font = MathFontManager.getFont(getFontNum() + MathFontManager.getFontOffset());
		if (EquationLayout.canvas!=null) {
			EquationLayout.canvas.setColor(EquationLayout.pen);
			EquationLayout.canvas.setFont(font);
			EquationLayout.canvas.drawString(getOpString(), x, (int) ((float) y + getHeightOverRow() - font.getHeight() / 2));
		}
	}

	@Override
	public void calcInnerSize(boolean preserveBraces) {
		FontHolder font = MathFontManager
				.getFont(getFontNum() + MathFontManager.getFontOffset());
		OpWidth = font.stringWidth(getOpString());
		OpHeight = font.getHeight();

		NodeDimensions leftSize = new NodeDimensions(0, 0, 0);
		if (mathNode.GetLeft() != null) {
			// The operand gets braces unless it is terminal, so a compound operand before the sign
			// is shown bracketed.
			mathNode.GetLeft().setNeedsBraces(!mathNode.GetLeft().isTerminal());
			// The operand is given this node's font number before it is measured, so both use one
			// size.
			mathNode.GetLeft().getDisplay().setFontNum(getFontNum());
			leftSize = mathNode.GetLeft().getDisplay().calcSize(preserveBraces);
		}
		// Example: an operand 30 wide and a sign 12 wide give Width 42. Each height is the larger
		// of the operand's height and half the sign's height, which keeps the sign centred on the
		// row line.
		Width = leftSize.Width + OpWidth;
		HeightOverRow = Math.max(leftSize.HeightOverRow, OpHeight / 2);
		HeightUnderRow = Math.max(leftSize.HeightUnderRow, OpHeight / 2);

		mathNode.GetLeft().getDisplay().setX(0);
		// The operand is set at the left edge and shifted down so that its row line meets this
		// node's row line.
		mathNode.GetLeft().getDisplay()
				.setY(HeightOverRow - mathNode.GetLeft().getDisplay().getHeightOverRowBruto());
	}

	@Override
	public void drawInner(float x1, float y1, boolean draw) {
		setPos(x1, y1);
		if (mathNode.GetLeft() != null) {
			mathNode.GetLeft()
					.getDisplay()
					.drawAt(x1,
							HeightOverRow
									+ y1
                            - mathNode.GetLeft()
                                    .getDisplay()
                                    .getHeightOverRowBruto()
, draw);
			// x1 advances past the operand's full width, so the sign is drawn directly after it.
			x1 += mathNode.GetLeft().getDisplay().getWidthBruto();
		}
		if (draw)
			drawOp((int) x1, (int) y1);
	}

    @Override
    public PointF getDragPoint() {
        // The drag point's vertical position is this node's row line, its Y plus its bruto height
        // over the row.
        return new PointF(getX()+mathNode.GetLeft().getDisplay().getX()/2,getY()+getHeightOverRowBruto());
    }

}
