/*
 * Lays out a power node, with the base at this node's font number and the exponent at one number
 * lower, raised and pulled left by HGap. calcSize first has the Exp node set braces on its base,
 * then defers to the inherited sizing. Hit distance and drag point both use the display's center
 * point.
 */
package common.MathDisplay;

import common.Display.EquationLayout;
import common.MathNodes.Exp;
import common.MathNodes.INode;
import common.MathNodes.NodeDimensions;
import common.MathNodes.Var;
import common.Utilities.PointF;

class ExpDisplay extends BinaryOpDisplay {

    public ExpDisplay(INode n) {
        super(n);
    }

    @Override
    public float distFromNode(int x, int y) {
        // Plain Euclidean distance from the point to this display's center.
        return (float) getCenterPoint().dist(new PointF(x, y));
    }

    @Override
    public NodeDimensions calcSize(boolean preseveBraces) {
        ((Exp)mathNode).setLeftBraces();
        NodeDimensions res = super.calcSize(preseveBraces);
        return res;
    }

    public void calcInnerSize(boolean preserveBraces) {
        NodeDimensions sizeLeft = new NodeDimensions(0.0f, 0.0f, 0.0f);
        NodeDimensions sizeRight = new NodeDimensions(0.0f, 0.0f, 0.0f);
        if (mathNode.GetLeft() != null) {
            mathNode.GetLeft().getDisplay().setFontNum(getFontNum());
            sizeLeft = mathNode.GetLeft().getDisplay().calcSize(preserveBraces);
        } else {
            // Use a placeholder variable's height for a missing base
            Var v = new Var("X", null);
            sizeLeft = v.getDisplay().calcSize(false);
            sizeLeft.Width = 0;
        }
        if (mathNode.GetRight() != null) {
            // The exponent's font number is one below this node's, clamped at 0.
            mathNode.GetRight().getDisplay().setFontNum(Math.max(0, getFontNum() - 1));
            // An exponent for which isTwo() holds is sized with preserveBraces false.
            if (mathNode.GetRight().isTwo()) {
                sizeRight = mathNode.GetRight().getDisplay().calcSize(false);
            } else {
                sizeRight = mathNode.GetRight().getDisplay().calcSize(preserveBraces);
            }
        }

        // The exponent overlaps the base by HGap. For example, widths 30 and 12 with HGap 4 give
        // 38.
        Width = sizeLeft.Width + sizeRight.Width - EquationLayout.HGap;
        // The exponent's full height sits above a quarter of the base's height over row. For
        // example, base 10, exponent 6 over and 3 under gives max(10, 2.5 + 9) = 11.5. Nothing
        // goes below the base.
        HeightOverRow = Math.max(sizeLeft.HeightOverRow, sizeLeft.HeightOverRow * 0.25f + sizeRight.HeightOverRow + sizeRight.HeightUnderRow);
        HeightUnderRow = sizeLeft.HeightUnderRow;
    }

    public void drawInner(float x, float y, boolean draw) {
        setPos(x, y);
        if (mathNode.GetLeft() != null) {
            mathNode.GetLeft().getDisplay().drawAt(x,
                    HeightOverRow + y - mathNode.GetLeft().getDisplay().getHeightOverRowBruto(), draw);
        }
        float WidthFirst = (mathNode.GetLeft() == null) ? 0.0f : mathNode.GetLeft().getDisplay().getWidthBruto();

        if (mathNode.GetRight() != null) {
            // The exponent's top is placed at this node's top y, while the base is aligned on the
            // row line.
            mathNode.GetRight().getDisplay().drawAt(x + WidthFirst - EquationLayout.HGap,
                    y, draw);
        }
    }

    @Override
    public PointF getDragPoint() {
        return getCenterPoint();
    }


}
