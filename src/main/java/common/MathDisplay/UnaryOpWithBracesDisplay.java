/*
 * A unary operator whose operand is always wrapped in braces, as in sin( x ). Sizing follows the
 * parent but wraps the operand after sizing it and takes the width from the wrapped operand.
 * Drawing marks the operand as needing braces again and hands over to the parent's drawInner.
 */
package common.MathDisplay;

import common.Display.MathFontManager;
import common.MathDisplay.AbsGraphics.FontHolder;
import common.MathNodes.INode;
import common.MathNodes.NodeDimensions;

/**
 * Unary operator whose operand is always drawn in braces, e.g. sin( x ).
 */

public class UnaryOpWithBracesDisplay extends UnaryOpDisplay {

    public UnaryOpWithBracesDisplay(final INode inode) {
        super(inode);
    }


    @Override
    public void calcInnerSize(final boolean preserveBraces) {

        final FontHolder tfont = MathFontManager.getFont(getFontNum() + MathFontManager.getFontOffset());

        this.OpWidth = tfont.stringWidth(getOpString());
        this.OpHeight = tfont.getHeight();

        var leftDimensions = new NodeDimensions(0, 0, 0);
        if (mathNode.GetLeft() != null) {
            mathNode.GetLeft().setNeedsBraces(true); //we need braces for sure


            mathNode.GetLeft().getDisplay().setFontNum(getFontNum());

            // Heights come from this pre-wrap size, while the width below is read only after
            // surroundWithBraces.
            leftDimensions = mathNode.GetLeft().getDisplay().calcSize(preserveBraces);

            mathNode.GetLeft().surroundWithBraces();
        }


        // The operand's full width is read after wrapping, so the braces are counted in Width;
        // with no operand the width is the op alone.
        this.Width = (mathNode.GetLeft() != null ? mathNode.GetLeft().getDisplay().getWidthBruto() : 0) + this.OpWidth;
        this.HeightOverRow = Math.max(leftDimensions.HeightOverRow, OpHeight / 2);
        this.HeightUnderRow = Math.max(leftDimensions.HeightUnderRow, OpHeight / 2);

        if (mathNode.GetLeft() != null) {
            mathNode.GetLeft().getDisplay().setX(this.OpWidth);
            mathNode.GetLeft().getDisplay().setY(this.HeightOverRow - mathNode.GetLeft().getDisplay().getHeightOverRowBruto());
        }
    }

    @Override
    public void drawInner(final float X, final float Y, final boolean doDraw) {
        // The braces flag is set again before every draw.
        if (mathNode.GetLeft() != null) mathNode.GetLeft().setNeedsBraces(true);

        super.drawInner(X, Y, doDraw);
    }

}
