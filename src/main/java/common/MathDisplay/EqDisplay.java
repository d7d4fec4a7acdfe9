/*
 * Lays out an equation node as left side, operator string and right side in one row. When the Eq
 * node reports that it can be simplified, it adds extra space and a "Simplify" hint above the
 * operator. calcInnerSize clears the brace flags, measures the operator in the node's own font,
 * and sizes both sides at the same font number. drawInner hands the operands and operator to the
 * inherited drawing, then overlays the hint. OpGap is written by calcInnerSize and read by
 * drawInner, so sizing must come first.
 */
package common.MathDisplay;

import common.Display.EquationLayout;
import common.Display.MathFontManager;
import common.Display.Scaleable.enumDeviceSize;
import common.MathDisplay.AbsGraphics.FontHolder;
import common.MathNodes.Eq;
import common.MathNodes.INode;
import common.MathNodes.NodeDimensions;

public class EqDisplay extends BinaryOpDisplay {
    /**
     * Extra horizontal space in the operator slot while simplification is offered; otherwise it is
     * zero.
     */
    private float OpGap;

    public EqDisplay(INode n) {
        super(n);
        OpGap = 0.0f;
    }

    public void calcInnerSize(boolean preserveBraces) {
        Eq eq = (Eq) mathNode;

        // Neither the equation nor either side is marked as needing braces.
        mathNode.setNeedsBraces(false);
        if (mathNode.GetLeft() != null) mathNode.GetLeft().setNeedsBraces(false);
        if (mathNode.GetRight() != null) mathNode.GetRight().setNeedsBraces(false);

        FontHolder f = MathFontManager.getFont(getFontNum() + MathFontManager.getFontOffset());

        OpWidth = f.stringWidth(eq.GetOpString());
        OpHeight = f.getHeight();

        NodeDimensions sizeLeft = new NodeDimensions(0.0f, 0.0f, 0.0f);
        NodeDimensions sizeRight = new NodeDimensions(0.0f, 0.0f, 0.0f);

        if (eq.getCanSimplify()) {
            // Pads the operator slot to 50 units. For example, OpWidth 12 gives OpGap 38, and an
            // operator wider than 50 gets 0 rather than a negative gap.
            OpGap = 50.0f - OpWidth;
            if (OpGap < 0) OpGap = 0;
        } else
            OpGap = 0;

        // Before each side is sized, this node's font number is set back to its value on entry, so
        // both sides receive the same number.
        int fontNumOrg = getFontNum();
        if (mathNode.GetLeft() != null) {
            setFontNum(fontNumOrg);
            mathNode.GetLeft().getDisplay().setFontNum(getFontNum());
            sizeLeft = mathNode.GetLeft().getDisplay().calcSize(preserveBraces);
        }
        if (mathNode.GetRight() != null) {
            setFontNum(fontNumOrg);
            mathNode.GetRight().getDisplay().setFontNum(getFontNum());
            sizeRight = mathNode.GetRight().getDisplay().calcSize(preserveBraces);
        }

        // For example, sides 40 and 30 with OpWidth 12 and OpGap 38 give a width of 120.
        Width = sizeLeft.Width + sizeRight.Width + OpWidth + OpGap;
        HeightOverRow = Math.max(Math.max(sizeLeft.HeightOverRow, sizeRight.HeightOverRow), OpHeight / 2.0f);
        HeightUnderRow = Math.max(Math.max(sizeLeft.HeightUnderRow, sizeRight.HeightUnderRow), OpHeight / 2.0f);
    }

    public void drawInner(float x, float Y, boolean draw) {
        setPos(x, Y);
        Eq eq = (Eq) mathNode;

        // The inherited drawing places both sides and the operator; only the hint is added below.
        super.drawInner(x, Y, draw);

        if (eq.getCanSimplify()) {
            // draw the simplification hint above the operator
            FontHolder f = enumDeviceSize.getTipFont();
            float OpWidthFirst = f.stringWidth("Simplify");

            float width1 = 0.0f;
            if (mathNode.GetLeft() != null) {
                width1 = mathNode.GetLeft().getDisplay().getWidthBruto();
            }

            if (draw && EquationLayout.canvas != null) {
                EquationLayout.canvas.setColor(EquationLayout.allowedOpColor);
                EquationLayout.canvas.setFont(f);
                // Centers the hint over the middle of the operator slot, at x + left width +
                // (OpGap + OpWidth)/2 - hint width/2, and 3 units above the operator's top half.
                // For example, 40 + 19 + 6 - 15 puts it at x + 50.
                EquationLayout.canvas.drawString("Simplify", (int) (x + width1 + OpGap / 2.0f + OpWidth / 2.0f - OpWidthFirst / 2.0f),
                        (int) (super.Y + this.HeightOverRowBruto - OpHeight / 2.0f - 3.0f));
            }
        }
    }
}
