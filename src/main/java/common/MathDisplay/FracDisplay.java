/*
 * Lays out a fraction, with the left child centered above a horizontal bar and the right child
 * centered below it. calcInnerSize sizes both at this node's font number and takes the wider as
 * the width, plus a margin on each side when getFracLevel exceeds 1. The bar sits near the row
 * line. drawInner centers each part, using a freshly sized Num(1.0) for a missing child.
 * Hit-testing treats a band around the row as the fraction itself, and distance and drag point are
 * measured against that row.
 */
package common.MathDisplay;

import common.Display.EquationLayout;
import common.Display.MathFontManager;
import common.Display.Scaleable.enumDeviceSize;
import common.MathDisplay.AbsGraphics.FontHolder;
import common.MathNodes.INode;
import common.MathNodes.NodeDimensions;
import common.MathNodes.Num;
import common.MathNodes.Op;
import common.Utilities.PointF;
import common.Utilities.Utils;

class FracDisplay extends BinaryOpDisplay {

    public FracDisplay(INode n) {
        super(n);
    }

    public INode getNode(int x, int y) {
        if (!isInside(x, y)) return null;
        // Points strictly within 7 units of the row line select the fraction itself. With the row
        // at 100, integer y values 94 to 106 match.
        if (y > this.Y + this.HeightOverRowBruto - 7 && y < this.Y + this.HeightOverRowBruto + 7) {
            return mathNode;
        }
        return super.getNode(x, y);
    }

    public INode getLeaf(int x, int y) {
        if (!isInside(x, y)) return null;
        if (y > this.Y + this.HeightOverRowBruto - 7 && y < this.Y + this.HeightOverRowBruto + 7) {
            return mathNode;
        }
        return super.getLeaf(x, y);
    }

    public void calcInnerSize(boolean preserveBraces) {
        boolean extension = true;
        NodeDimensions sizeLeft = new NodeDimensions(0.0f, 0.0f, 0.0f);
        NodeDimensions sizeRight = new NodeDimensions(0.0f, 0.0f, 0.0f);

        // Widen the fraction only when it contains nested fractions
        if (mathNode.getFracLevel() <= 1) extension = false;

        if (mathNode.GetLeft() != null) {
            mathNode.GetLeft().getDisplay().setFontNum(getFontNum());
            sizeLeft = mathNode.GetLeft().getDisplay().calcSize(preserveBraces);
        }

        if (mathNode.GetRight() != null) {
            mathNode.GetRight().getDisplay().setFontNum(getFontNum());
            sizeRight = mathNode.GetRight().getDisplay().calcSize(preserveBraces);
        }

        float w = Math.max(sizeLeft.Width, sizeRight.Width);
        // For example, widths 30 and 20 with a margin of 5 give 40.
        Width = w + (extension ? fracLevelExtension() * 2 : 0);

        // The numerator's full height plus VGap goes above the row; the denominator's full height
        // plus VGap goes below it.
        HeightOverRow = sizeLeft.HeightOverRow + sizeLeft.HeightUnderRow + EquationLayout.VGap;
        HeightUnderRow = sizeRight.HeightOverRow + sizeRight.HeightUnderRow + EquationLayout.VGap;
    }

    private int fracLevelExtension() {
        FontHolder f = MathFontManager.getFont(getFontNum() + MathFontManager.getFontOffset() - 1);
        // The margin is half the width of the times operator string in the font one index down,
        // truncated to int.
        return (int)(f.stringWidth(Op.Times.getOpString()) / 2.0f);
    }

    public void drawInner(float x, float y, boolean draw) {
        setPos(x, y);
        // y1 is the row line, which both parts are positioned from.
        float y1 = y + this.getHeightOverRowBruto();

        INode n = mathNode.GetLeft();
        boolean needsDummy = n == null;
        if (needsDummy) {
            // A missing part is drawn as the number 1; it is sized first so drawAt has its
            // dimensions.
            n = new Num(1.0);
            n.getDisplay().calcSize(false);
        }

        // The same level test as calcInnerSize, so the drawn margins match the measured width.
        boolean extension = mathNode.getFracLevel() > 1;

        float extensionWidth = extension ? fracLevelExtension() : 0;
        // The child is centered in the width between the two margins: x + m + (Width - 2m)/2 -
        // child width/2. Its bottom rests VGap/2 above the row.
        n.getDisplay().drawAt(x + extensionWidth + (this.Width - extensionWidth * 2) / 2 - n.getDisplay().getWidthBruto() / 2,
                y1 - n.getDisplay().getHeightOverRowBruto() - n.getDisplay().getHeightUnderRowBruto() - EquationLayout.VGap / 2, draw);

        n = mathNode.GetRight();
        needsDummy = n == null;
        if (needsDummy) {
            n = new Num(1.0);
            n.getDisplay().calcSize(false);
        }


        // The denominator's top is VGap/2 below the row line.
        n.getDisplay().drawAt(x + extensionWidth + (this.Width - extensionWidth * 2) / 2 - n.getDisplay().getWidthBruto() / 2,
                y1 + EquationLayout.VGap / 2, draw);


        if (draw && EquationLayout.canvas != null) {
            EquationLayout.canvas.setColor(EquationLayout.pen);

            // The bar spans the full width at y1 + VGap, using the device's line width.
            Utils.drawLine(EquationLayout.canvas, (int) x, (int) (y1 + EquationLayout.VGap), (int) (x + getWidth()), (int) (y1 + EquationLayout.VGap),
                    enumDeviceSize.getInstance().getLineWidth());
        }
    }

    @Override
    public float distFromNode(int x, int y) {
        // dy is the offset from the row line. dx is the larger of the distances to the two ends,
        // and it is zero when x lies in [X, X+WidthBruto). For example, X 0, width 40 and x 50
        // give dx 50.
        float dy = y - Y - getHeightOverRowBruto();
        float dx = Math.max(Math.abs(X - x), Math.abs(X + WidthBruto - x));

        if (x<X+WidthBruto && x >=X) dx = 0;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    public PointF getDragPoint() {
        // The drag point lies on the row line, OpWidth/2 from the left edge.
        return new PointF(getX() + getOpWidth()/2.0f, getY() + getHeightOverRowBruto());
    }
}
