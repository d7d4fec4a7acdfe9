/*
 * Lays out a fraction by placing the left child centered above a bar and the right child centered
 * below it. calcInnerSize sizes both children at this node's font number and sets the width to the
 * wider child, plus a margin per side when getFracLevel exceeds 1. drawInner repeats that margin
 * test so the drawing matches the stored width, and draws a freshly sized Num(1.0) for any missing
 * child. The bar is drawn with the canvas's plain drawLine.
 */
package common.MathDisplay;

import common.Display.EquationLayout;
import common.Display.MathFontManager;
import common.MathDisplay.AbsGraphics.FontHolder;
import common.MathNodes.INode;
import common.MathNodes.NodeDimensions;
import common.MathNodes.Num;
import common.MathNodes.Op;
import common.Utilities.PointF;

public class FracWizardDisplay extends BinaryOpDisplay {

    public FracWizardDisplay(INode n) {
        super(n);
    }

    public INode getNode(int x, int y) {
        if (!isInside(x, y)) return null;
        // A horizontal band strictly within 7 units of the row line selects the fraction node
        // instead of a child.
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
        // For example, a widest child of 30 and a margin of 5 give 40.
        Width = w + (extension ? fracLevelExtension() * 2 : 0);

        // The row line separates the stacked heights: the numerator's full height plus VGap above
        // it, the denominator's plus VGap below it.
        HeightOverRow = sizeLeft.HeightOverRow + sizeLeft.HeightUnderRow + EquationLayout.VGap;
        HeightUnderRow = sizeRight.HeightOverRow + sizeRight.HeightUnderRow + EquationLayout.VGap;
    }

    private int fracLevelExtension() {
        FontHolder f = MathFontManager.getFont(getFontNum() + MathFontManager.getFontOffset() - 1);
        // The margin is half the width of the times operator string in the font one index down.
        return (int)(f.stringWidth(Op.Times.getOpString()) / 2.0f);
    }

    public void drawInner(float x, float y, boolean draw) {
        setPos(x, y);
        float y1 = y + this.getHeightOverRowBruto();

        INode n = mathNode.GetLeft();
        boolean needsDummy = n == null;
        if (needsDummy) {
            n = new Num(1.0);
            n.getDisplay().calcSize(false);
        }

        boolean extension = mathNode.getFracLevel() > 1;

        float extensionWidth = extension ? fracLevelExtension() : 0;
        // This centers the child between the margins, with its bottom VGap/2 above the row line
        // y1.
        n.getDisplay().drawAt(x + extensionWidth + (this.Width - extensionWidth * 2) / 2 - n.getDisplay().getWidthBruto() / 2,
                y1 - n.getDisplay().getHeightOverRowBruto() - n.getDisplay().getHeightUnderRowBruto() - EquationLayout.VGap / 2, draw);

        n = mathNode.GetRight();
        needsDummy = n == null;
        if (needsDummy) {
            // A missing side is shown as 1 and sized so that drawAt has its dimensions.
            n = new Num(1.0);
            n.getDisplay().calcSize(false);
        }


        n.getDisplay().drawAt(x + extensionWidth + (this.Width - extensionWidth * 2) / 2 - n.getDisplay().getWidthBruto() / 2,
                y1 + EquationLayout.VGap / 2, draw);


        if (draw && EquationLayout.canvas != null) {
            EquationLayout.canvas.setColor(EquationLayout.pen);
            // The bar runs across the full width at y1 + VGap, with the canvas's default stroke.
            EquationLayout.canvas.drawLine((int) x, (int) (y1 + EquationLayout.VGap), (int) (x + getWidth()), (int) (y1 + EquationLayout.VGap));
        }
    }

    @Override
    public float distFromNode(int x, int y) {
        float dy = y - Y - getHeightOverRowBruto();
        // dx is the distance to the farther end, reset to zero when x lies within [X,
        // X+WidthBruto); the result is the Euclidean distance to the row line.
        float dx = Math.max(Math.abs(X - x), Math.abs(X + WidthBruto - x));

        if (x<X+WidthBruto && x >=X) dx = 0;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    public PointF getDragPoint() {
        // The drag point sits on the row line, OpWidth/2 in from the left.
        return new PointF(getX() + getOpWidth()/2.0f, getY() + getHeightOverRowBruto());
    }
}
