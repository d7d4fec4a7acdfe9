/*
 * Lays out a greater-or-equal node as left side, operator string and right side in one row. When
 * the Ge node reports that it can be simplified, it adds extra space and a "Simplify" hint above
 * the operator. calcInnerSize clears the brace flags, measures the operator, and sizes both sides
 * at this node's font number. drawInner delegates the operands and operator to the inherited
 * drawing and then adds the hint. OpGap is set during sizing and read during drawing, so
 * calcInnerSize must run first.
 */
package common.MathDisplay;

import common.Display.EquationLayout;
import common.Display.MathFontManager;
import common.Display.Scaleable.enumDeviceSize;
import common.MathDisplay.AbsGraphics.FontHolder;
import common.MathNodes.Ge;
import common.MathNodes.INode;
import common.MathNodes.NodeDimensions;

public class GeDisplay extends BinaryOpDisplay {
    /**
     * Extra width in the operator slot while simplification is offered, and zero otherwise.
     */
    private float OpGap;

    public GeDisplay(INode n) {
        super(n);
        OpGap = 0.0f;
    }

    public void calcInnerSize(boolean preserveBraces) {
        Ge ge = (Ge) mathNode;

        // The node and both sides are marked as not needing braces.
        mathNode.setNeedsBraces(false);
        if (mathNode.GetLeft() != null) mathNode.GetLeft().setNeedsBraces(false);
        if (mathNode.GetRight() != null) mathNode.GetRight().setNeedsBraces(false);

        FontHolder f = MathFontManager.getFont(getFontNum() + MathFontManager.getFontOffset());

        OpWidth = f.stringWidth(ge.GetOpString());
        // The operator height is derived from its width rather than the font height. For example,
        // width 10 gives height 14 and half-height 7.
        OpHeight = OpWidth * 1.4f;

        NodeDimensions sizeLeft = new NodeDimensions(0.0f, 0.0f, 0.0f);
        NodeDimensions sizeRight = new NodeDimensions(0.0f, 0.0f, 0.0f);

        if (ge.canSimplify()) {
            // Pads the operator slot to 50 units, clamped at zero for an operator wider than that.
            // For example, OpWidth 12 gives 38.
            OpGap = 50.0f - OpWidth;
            if (OpGap < 0) OpGap = 0;
        } else
            OpGap = 0;

        if (mathNode.GetLeft() != null) {
            mathNode.GetLeft().getDisplay().setFontNum(getFontNum());
            sizeLeft = mathNode.GetLeft().getDisplay().calcSize(preserveBraces);
        }
        if (mathNode.GetRight() != null) {
            mathNode.GetRight().getDisplay().setFontNum(getFontNum());
            sizeRight = mathNode.GetRight().getDisplay().calcSize(preserveBraces);
        }

        // For example, sides 40 and 30 with OpWidth 12 and OpGap 38 give 120.
        Width = sizeLeft.Width + sizeRight.Width + OpWidth + OpGap;
        HeightOverRow = Math.max(Math.max(sizeLeft.HeightOverRow, sizeRight.HeightOverRow), OpHeight / 2.0f);
        HeightUnderRow = Math.max(Math.max(sizeLeft.HeightUnderRow, sizeRight.HeightUnderRow), OpHeight / 2.0f);
    }

    public void drawInner(float x, float Y, boolean draw) {
        setPos(x, Y);
        Ge ge = (Ge) mathNode;

        // Operands and operator come from the inherited drawing; only the hint is added below.
        super.drawInner(x, Y, draw);

        if (ge.canSimplify()) {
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
                // The hint is centered on the operator slot's middle, x + left width + (OpGap +
                // OpWidth)/2 - hint width/2, and drawn 3 units above the operator's top half.
                EquationLayout.canvas.drawString("Simplify", (int) (x + width1 + OpGap / 2.0f + OpWidth / 2.0f - OpWidthFirst / 2.0f),
                        (int) (super.Y + this.HeightOverRowBruto - OpHeight / 2.0f - 3.0f));
            }
        }
    }
}
