/*
 * Lays out a log node as the literal operator text, then its left operand as a subscript one font
 * number smaller, then its right operand in braces at full size. calcInnerSize measures all three
 * parts and also stores each child's offset relative to this node with setX and setY. drawInner
 * paints the operator through drawOp and places each child with drawAt at the same offsets, now
 * added to the absolute XX and YY.
 */
package common.MathDisplay;

import common.Display.EquationLayout;
import common.Display.MathFontManager;
import common.MathDisplay.AbsGraphics.FontHolder;
import common.MathNodes.INode;
import common.MathNodes.Log;
import common.MathNodes.NodeDimensions;

public class LogDisplay extends BinaryOpDisplay {

	public LogDisplay(INode n) {
		super(n);
	}

	/**
	 * Paints the operator string in the symbol font and pen colour, with y set to the top plus the
	 * height above the row minus half the font height; coordinates arrive as int, so callers
	 * truncate.
	 */
	public void drawOp(int X, int Y) {
		FontHolder SymbolFnt;
		SymbolFnt = MathFontManager.getFont(this.getFontNum()
				+ MathFontManager.getFontOffset());
		if (EquationLayout.canvas != null) {
			EquationLayout.canvas.setColor(EquationLayout.pen);
			EquationLayout.canvas.setFont(SymbolFnt);
			EquationLayout.canvas.drawString(((Log) mathNode).GetOpString(),
					X, (int) (Y + this.getHeightOverRow() - SymbolFnt
							.getHeight() / 2));
		}
	}

	@Override
	public void calcInnerSize(boolean Sec) {
		FontHolder SymbolFnt;
		SymbolFnt = MathFontManager.getFont(this.getFontNum()
				+ MathFontManager.getFontOffset());
		// Operator width is measured on the literal text "log", and its height is the font height.
		OpWidth = SymbolFnt.stringWidth("log");
		OpHeight = SymbolFnt.getHeight();

		// the base is drawn one font size smaller, as a subscript
		NodeDimensions LeftDim = new NodeDimensions(0, 0, 0);
		// The left operand is the base: no braces and one font number smaller than this node.
		if (mathNode.GetLeft() != null) {
			mathNode.GetLeft().setNeedsBraces(false);
			mathNode.GetLeft().getDisplay().setFontNum(this.getFontNum() - 1);
			LeftDim = mathNode.GetLeft().getDisplay().calcSize(Sec);
		}
		NodeDimensions RightDim = new NodeDimensions(0, 0, 0);
		if (mathNode.GetRight() != null) {
			// The right operand is the argument, asked to show braces and kept at this node's font
			// number.
			mathNode.GetRight().setNeedsBraces(true);
			mathNode.GetRight().getDisplay().setFontNum(this.getFontNum());
			RightDim = mathNode.GetRight().getDisplay().calcSize(Sec);
		}

		// The three parts sit side by side, so their widths add.
		Width = OpWidth + RightDim.Width + LeftDim.Width;
		// The base is left out of the height above the row because it hangs below the centre; the
		// height below must fit the base pushed down by half the font height, e.g. font height 20
		// and a base under-row of 6 give at least 16.
		HeightOverRow = Math.max(SymbolFnt.getHeight() / 2, RightDim.HeightOverRow);
		HeightUnderRow = Math.max( SymbolFnt.getHeight() / 2,
				Math.max(RightDim.HeightUnderRow, LeftDim.HeightUnderRow + SymbolFnt.getHeight()/2 ));

		// The base starts right after the operator, its top placed so that its row lies half a
		// font height below this node's row; the argument follows the base with its row on this
		// node's row.
		mathNode.GetLeft().getDisplay().setX(OpWidth);
		mathNode.GetLeft().getDisplay().setY(HeightOverRow + SymbolFnt.getHeight()/2 - mathNode.GetLeft().getDisplay().getHeightOverRowBruto());

		mathNode.GetRight().getDisplay().setX( OpWidth + LeftDim.Width );
		mathNode.GetRight().getDisplay().setY( HeightOverRow - mathNode.GetRight().getDisplay().getHeightOverRowBruto() );
	}

	@Override
	public void drawInner(float XX, float YY, boolean Draw) {
		FontHolder SymbolFnt;
		setPos(XX, YY);
		
		//Draw Op
		if (Draw)
			this.drawOp((int) XX, (int) YY);
		SymbolFnt = MathFontManager.getFont(this.getFontNum()
				+ MathFontManager.getFontOffset());
		
		// Same placement as calcInnerSize, now offset from the absolute XX and YY.
		if (mathNode.GetLeft() != null) {
			mathNode.GetLeft().getDisplay().drawAt(
					XX + OpWidth,
					YY + HeightOverRow + SymbolFnt.getHeight()/2 - mathNode.GetLeft().getDisplay().getHeightOverRowBruto(),
					Draw);
		}
		if (mathNode.GetRight() != null) {
			mathNode.GetRight().getDisplay()
					.drawAt(
							XX + OpWidth + mathNode.GetLeft().getDisplay().getWidth(),
							YY + HeightOverRow - mathNode.GetRight().getDisplay().getHeightOverRowBruto(),
							Draw);
		}
		
	}
}
