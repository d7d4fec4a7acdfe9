/*
 * Lays out and paints an Le relation node as its left operand, the operator symbol and its right
 * operand. calcInnerSize measures the symbol and both operands and, when the node can be
 * simplified, widens the operator area through OpGap. drawInner calls the inherited drawInner for
 * the relation, then centres a "Simplify" tip over the symbol using the OpGap that the last size
 * pass stored. Sizing must therefore run before drawing for the tip to land over the symbol.
 */
package common.MathDisplay;

import common.Display.EquationLayout;
import common.Display.MathFontManager;
import common.Display.Scaleable.enumDeviceSize;
import common.MathDisplay.AbsGraphics.FontHolder;
import common.MathNodes.INode;
import common.MathNodes.Le;
import common.MathNodes.NodeDimensions;

public class LeDisplay extends BinaryOpDisplay {

	/**
	 * Room added beside the symbol when the node can be simplified, otherwise zero; shared between
	 * calcInnerSize and drawInner.
	 */
	private float OpGap = 0;

	public LeDisplay(INode n) {
		super(n);
	}

	@Override
	public void calcInnerSize(boolean Sec) {
		FontHolder SymbolFnt;
		Le myOp = (Le) mathNode;
		mathNode.setNeedsBraces(false);
		if (mathNode.GetLeft() != null) {
			mathNode.GetLeft().setNeedsBraces(false);
		}
		if (mathNode.GetRight() != null) {
			mathNode.GetRight().setNeedsBraces(false);
		}

		SymbolFnt = MathFontManager.getFont(this.getFontNum()
				+ MathFontManager.getFontOffset());
		OpWidth = SymbolFnt.stringWidth(myOp.GetOpString());
		// Operator height is derived from width (factor 1.4), so half of it sets a floor for the
		// heights above and below the row.
		OpHeight = 1.4f * OpWidth;

		// Zero dimensions are kept for any missing side, so the totals below still hold.
		NodeDimensions LeftDim = new NodeDimensions(0, 0, 0);
		NodeDimensions RightDim = new NodeDimensions(0, 0, 0);

		// widen the operator area so the "Simplify" hint fits above it
		if (myOp.getCanSimplify()) {
			// Makes the operator area at least 50 units wide; e.g. a 20-unit symbol gets a 30-unit
			// gap, and anything wider than 50 gets 0.
			OpGap = 50f - OpWidth;
			if (OpGap < 0) {
				OpGap = 0;
			}
		} else {
			OpGap = 0;
		}

		if (mathNode.GetLeft() != null) {
			mathNode.GetLeft().getDisplay().setFontNum(this.getFontNum());
			LeftDim = mathNode.GetLeft().getDisplay().calcSize(Sec);
		}
		if (mathNode.GetRight() != null) {
			mathNode.GetRight().getDisplay().setFontNum(this.getFontNum());
			RightDim = mathNode.GetRight().getDisplay().calcSize(Sec);
		}

		// Total width sums operands, symbol and gap; each height takes the largest of the two
		// operands and half the operator height.
		Width = LeftDim.Width + RightDim.Width + OpWidth + OpGap;
		HeightOverRow = Math.max(
				Math.max(LeftDim.HeightOverRow, RightDim.HeightOverRow),
				OpHeight / 2f);
		HeightUnderRow = Math.max(
				Math.max(LeftDim.HeightUnderRow, RightDim.HeightUnderRow),
				OpHeight / 2f);

	}

	@Override
	public void drawInner(float XX, float YY, boolean Draw) {
		Le myOp = (Le) mathNode;
		setPos(XX, YY);
		super.drawInner(XX, YY, Draw);

		// Only a simplifiable node gets the tip, drawn in the tip font with the allowed-operator
		// colour.
		if (myOp.getCanSimplify()) {
			FontHolder BoldFont = enumDeviceSize.getTipFont();
			String str = "Simplify";

			float strWidth = BoldFont.stringWidth(str);
			float leftWidth = 0;
			if (mathNode.GetLeft() != null) {
				leftWidth = mathNode.GetLeft().getDisplay().getWidthBruto();
			}

			// Nothing is painted for the tip if Draw is false or there is no canvas.
			if (Draw && EquationLayout.canvas != null) {
				EquationLayout.canvas
						.setColor(EquationLayout.allowedOpColor);
				EquationLayout.canvas.setFont(BoldFont);
				// Horizontal centre is XX plus the left operand's gross width plus half of OpGap
				// and OpWidth, less half the tip width; vertically it sits 3 units above the
				// symbol's centre line.
				EquationLayout.canvas.drawString(str, (int) (XX + leftWidth
						+ OpGap / 2 + OpWidth / 2 - strWidth / 2),
						(int) (Y + this.HeightOverRowBruto - OpHeight / 2f - 3));
			}
		}

	}

}
