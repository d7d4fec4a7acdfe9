/*
 * Draws a unary operator symbol followed by its single operand. calcInnerSize measures the op
 * string in this display's font, marks the operand as needing braces, sizes it in the same font
 * and sets the total width and heights. drawInner draws the op at the left and the operand OpWidth
 * to its right, both aligned on the row line.
 */
package common.MathDisplay;

import common.Display.EquationLayout;
import common.Display.MathFontManager;
import common.MathDisplay.AbsGraphics.FontHolder;
import common.MathNodes.INode;
import common.MathNodes.NodeDimensions;
import common.MathNodes.UnaryOp;
import common.Utilities.PointF;

public class UnaryOpDisplay extends BaseNodeDisplay {
    /**
     * OpWidth and OpHeight are filled by calcInnerSize and read when drawing and positioning the
     * operand.
     */
    public float OpWidth = 0;
    public float OpHeight = 0;

    public UnaryOpDisplay(final INode Fnode) {
        super(Fnode);
    }

    public String getOpString() {
        final var u = (UnaryOp) mathNode;
        return u.GetOpString();
    }

    /**
     * Draws nothing when there is no canvas; the op string is drawn at the row line minus half the
     * font height.
     */
    public void drawOp(final int x, final int y) {
        final var tfont = MathFontManager.getFont(getFontNum() + MathFontManager.getFontOffset());
        if (EquationLayout.canvas != null) {
            EquationLayout.canvas.setColor(EquationLayout.pen);
            EquationLayout.canvas.setFont(tfont);
            EquationLayout.canvas.drawString(getOpString(), x, (int) (y + getHeightOverRow() - tfont.getHeight() / 2));
        }
    }


    @Override
    public void calcInnerSize(final boolean preserveBraces) {
        final FontHolder tfont = MathFontManager.getFont(getFontNum() + MathFontManager.getFontOffset());

        this.OpWidth = tfont.stringWidth(getOpString());
        this.OpHeight = tfont.getHeight();

        var leftDimensions = new NodeDimensions(0, 0, 0);
        {
            if (mathNode.GetLeft() != null) {
                // The operand is marked as needing braces before it is sized, so its size accounts
                // for them.
                mathNode.GetLeft().setNeedsBraces(true);

                mathNode.GetLeft().getDisplay().setFontNum(getFontNum());

                leftDimensions = mathNode.GetLeft().getDisplay().calcSize(preserveBraces);
            }
        }


        this.Width = leftDimensions.Width + this.OpWidth;
        // Half the op height is kept on each side so an op centred on the row line always fits; an
        // op height of 20 with an operand extending 6 over the row gives 10.
        this.HeightOverRow = Math.max(leftDimensions.HeightOverRow, OpHeight / 2);
        this.HeightUnderRow = Math.max(leftDimensions.HeightUnderRow, OpHeight / 2);

        // The operand is placed right after the op, aligned on the row line, when there is one.
        if (mathNode.GetLeft() != null) {
            // These offsets are relative to this display: the operand starts right after the op,
            // top set so the row lines match.
            mathNode.GetLeft().getDisplay().setX(this.OpWidth);
            mathNode.GetLeft().getDisplay().setY(this.HeightOverRow - mathNode.GetLeft().getDisplay().getHeightOverRowBruto());
        }
    }

    @Override
    public void drawInner(final float X, final float Y, final boolean doDraw) {
        setPos(X, Y);

        // The op is drawn only when doDraw is set, but the operand is still placed through drawAt
        // either way.
        if (doDraw)
            drawOp((int) X, (int) Y);

        if (mathNode.GetLeft() != null)
            mathNode.GetLeft().getDisplay().drawAt(X + OpWidth, Y + this.HeightOverRow - mathNode.GetLeft().getDisplay().getHeightOverRowBruto(), doDraw);

    }


    @Override
    public PointF getDragPoint() {
        // The point lies on the row line, with x at this display's X plus half the operand
        // display's X.
        return new PointF(getX() + mathNode.GetLeft().getDisplay().getX() / 2, getY() + this.getHeightOverRowBruto());
    }

}
