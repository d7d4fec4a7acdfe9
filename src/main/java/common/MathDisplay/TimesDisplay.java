/*
 * Lays out a binary multiplication, with the left operand at the left edge and the right operand
 * flush with the right edge. The op string goes between them unless TimesFracChainDisplay.skipOp
 * hides it; the op is measured and drawn one font step smaller than the operands. Hit testing
 * descends into the operands: getNode returns a coupled product whole, while getLeaf always
 * descends.
 */
package common.MathDisplay;

import common.Display.EquationLayout;
import common.Display.MathFontManager;
import common.MathDisplay.AbsGraphics.FontHolder;
import common.MathNodes.INode;
import common.MathNodes.NodeDimensions;
import common.MathNodes.Times;

public class TimesDisplay extends BinaryOpDisplay {

	public TimesDisplay(INode node) {
		super(node);
	}


	/**
	 * Returns null outside this node's bounds. For an uncoupled product it prefers a hit in the
	 * left operand, then the right one, and otherwise returns the product itself; a coupled
	 * product is always returned whole.
	 */
	@Override
	public INode getNode(int x1, int y1) {
		Times mathNode=(Times) this.mathNode;
		INode node;
		node = mathNode;
		if (!isInside(x1, y1))
			node=null;
		else if (!mathNode.coupled){
			if (mathNode.GetLeft()!=null){
				INode l=mathNode.GetLeft().getDisplay().getNode(x1, y1);
				if (l!=null)
					return l;
			}
			if (mathNode.GetRight()!=null){
				INode r=mathNode.GetRight().getDisplay().getNode(x1, y1);
				if (r!=null)
					node=r;
			}
		}
		return node;
	}

	/**
	 * Works like getNode, but descends into the operands even when the product is coupled, and
	 * falls back to the product itself.
	 */
	@Override
	public INode getLeaf(int x1, int y1) {
		Times times = (Times) mathNode;
		INode r;
		if (!isInside(x1, y1))
			r= null;
		else{	
			if (times.GetLeft()!=null){
				r=times.GetLeft().getDisplay().getLeaf(x1, y1);
				if (r!=null)
					return r;
			}
			if (times.GetRight()!=null){
				r=times.GetRight().getDisplay().getLeaf(x1, y1);
				if (r!=null)
					return r;
			}			
			r= times;
		}
		return r;
	}

	@Override
	public void calcInnerSize(boolean preserveBraces) {
		Times times = (Times) mathNode;
		FontHolder font = MathFontManager.getFont(getFontNum()
				+ MathFontManager.getFontOffset() - 1);
		OpWidth = font.stringWidth(times.GetOpString());
		// The op height is taken as 1.4 times the width of "X" in the smaller font, and half of it
		// is reserved on each side of the row line.
		OpHeight = (1.4f * font.stringWidth("X"));

		NodeDimensions leftSize = new NodeDimensions(0, 0, 0);
		NodeDimensions rightSize = new NodeDimensions(0, 0, 0);
		if (mathNode.GetLeft() != null) {
			mathNode.GetLeft().getDisplay().setFontNum(getFontNum());
			leftSize = mathNode.GetLeft().getDisplay().calcSize(preserveBraces);
		}
		if (mathNode.GetRight() != null) {
			mathNode.GetRight().getDisplay().setFontNum(getFontNum());
			rightSize = mathNode.GetRight().getDisplay()
					.calcSize(preserveBraces);
		}
		// Example: left 20, right 30 and op 6 give Width 56, or 50 when the op is skipped;
		// drawInner uses the same skipOp test.
		if (!TimesFracChainDisplay.skipOp(mathNode.GetLeft(),mathNode.GetRight(), times.coupled))
			Width = leftSize.Width + rightSize.Width + OpWidth;
		else
			Width = leftSize.Width + rightSize.Width;
		HeightOverRow = Math.max(Math.max(leftSize.HeightOverRow,
				rightSize.HeightOverRow), OpHeight / 2);
		HeightUnderRow = Math.max(Math.max(leftSize.HeightUnderRow,
				rightSize.HeightUnderRow), OpHeight / 2);
	}

	@Override
	public void drawInner(float x1, float y1, boolean draw) {
		setPos(x1, y1);
		Times times = (Times) mathNode;

		if (mathNode.GetLeft() != null)
			mathNode.GetLeft()
					.getDisplay()
					.drawAt(x1,
							HeightOverRow
									+ y1
									- mathNode.GetLeft().getDisplay()
											.getHeightOverRowBruto(), draw);
		float leftWidth = 0;
		if (mathNode.GetLeft() != null)
			leftWidth = mathNode.GetLeft().getDisplay().getWidthBruto();

		// The right operand ends at the right edge (x1 + Width minus its width), so the op gap,
		// when present, sits between the two operands.
		if (mathNode.GetRight() != null)
			mathNode.GetRight()
					.getDisplay()
					.drawAt(x1
									+ Width
									- mathNode.GetRight().getDisplay()
											.getWidthBruto(),
									HeightOverRow
											+ y1
									- mathNode.GetRight().getDisplay()
                                            .getHeightOverRowBruto(), draw);

        if (!TimesFracChainDisplay.skipOp(mathNode.GetLeft(),mathNode.GetRight(), times.coupled)) {
            FontHolder font = MathFontManager.getFont(getFontNum()
                    + MathFontManager.getFontOffset() - 1);

            if (draw && EquationLayout.canvas != null) {
                EquationLayout.canvas.setColor(EquationLayout.pen);
                EquationLayout.canvas.setFont(font);
                // The op is drawn right after the left operand, centred half a font height from
                // the row line; the height uses the Y stored by setPos.
                EquationLayout.canvas.drawString(times.GetOpString(),
                        (int) (x1 + leftWidth),
                        (int) (Y + getHeightOverRowBruto() - font.getHeight() / 2));
            }
        }

    }

}
