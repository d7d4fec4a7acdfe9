/*
 * Lays out and draws a derivative node of an expression tree, and maps screen points back to
 * nodes. calcInnerSize gives each child this node's font number, measures it, and sets this node's
 * width and its heights above and below the text row. drawInner then places the children and
 * glyphs from those stored sizes, so sizing must run before drawing. When tagMode is set, only the
 * right operand is shown, wrapped as "(" … ")'"; otherwise the operands sit side by side with the
 * node's operator string drawn between them. Hit-testing asks the children first and falls back to
 * the derivative node itself.
 */
package common.MathDisplay;

import common.Display.EquationLayout;
import common.Display.MathFontManager;
import common.MathDisplay.AbsGraphics.FontHolder;
import common.MathNodes.Derive;
import common.MathNodes.INode;
import common.MathNodes.NodeDimensions;

public class DeriveDisplay extends BinaryOpDisplay {
    /**
     * Chooses the layout in both calcInnerSize and drawInner; the constructor sets it to true, so
     * the "(...)'" form is what these methods produce.
     */
    boolean tagMode;

    public DeriveDisplay(INode n) {
        super(n);
        tagMode = true;
    }

    /**
     * Returns null when the point is outside this display. Otherwise it returns the left child's
     * hit, then the right child's, and the derivative node when neither child claims the point, so
     * the left side wins where the two overlap.
     */
    public INode getNode(int x, int y) {
        INode found;
        Derive d = (Derive) mathNode;
        if (!isInside(x, y)) {
            found = null;
        } else {
            if (d.GetLeft() != null) {
                found = d.GetLeft().getDisplay().getNode(x, y);
                if (found != null) return found;
            }
            if (d.GetRight() != null) {
                found = d.GetRight().getDisplay().getNode(x, y);
                if (found != null) return found;
            }
            found = d;
        }
        return found;
    }

    /**
     * Same search order as getNode, but it asks the children for leaves; the derivative node is
     * returned only when the point is inside its bounds and no child answers.
     */
    public INode getLeaf(int x, int y) {
        INode found;
        Derive derive = (Derive) mathNode;
        if (!isInside(x, y)) {
            found = null;
        } else {
            if (derive.GetLeft() != null) {
                found = derive.GetLeft().getDisplay().getLeaf(x, y);
                if (found != null) return found;
            }
            if (derive.GetRight() != null) {
                found = derive.GetRight().getDisplay().getLeaf(x, y);
                if (found != null) return found;
            }
            found = derive;
        }
        return found;
    }

    @Override
    public void calcInnerSize(boolean preserveBraces) {
        // Glyphs use the font index one below this node's number plus the global offset; drawInner
        // picks the same index, so the measured and drawn widths agree.
        FontHolder f = MathFontManager.getFont(getFontNum() + MathFontManager.getFontOffset() - 1);

        // OpWidth covers "(", ")" and "'" together, so the tag-mode width is the operand width
        // plus all the wrapping glyphs.
        OpWidth = f.stringWidth("()'");
        OpHeight = f.getHeight();

        // An absent child counts as zero size, so it adds nothing to the width or the heights.
        NodeDimensions sizeLeft = new NodeDimensions(0.0f, 0.0f, 0.0f);
        NodeDimensions sizeRight = new NodeDimensions(0.0f, 0.0f, 0.0f);
        if (mathNode.GetLeft() != null) {
            // The child must receive the font number before calcSize, because its measured size
            // depends on it.
            mathNode.GetLeft().getDisplay().setFontNum(getFontNum());
            sizeLeft = mathNode.GetLeft().getDisplay().calcSize(preserveBraces);
        }
        if (mathNode.GetRight() != null) {
            mathNode.GetRight().getDisplay().setFontNum(getFontNum());
            sizeRight = mathNode.GetRight().getDisplay().calcSize(preserveBraces);
        }

        if (tagMode) {
            // Tag mode shows only the right operand as "(...)'"
            Width = sizeRight.Width + OpWidth;
            // Each half-height is at least half the glyph height, so the parentheses fit around a
            // short operand. For example, an operand with 4 over and 6 under and OpHeight 20 gives
            // 10 and 10.
            HeightOverRow = Math.max(sizeRight.HeightOverRow, OpHeight / 2.0f);
            HeightUnderRow = Math.max(sizeRight.HeightUnderRow, OpHeight / 2.0f);
        } else {
            // In the side-by-side form the width is only the two operand widths; OpWidth is not
            // added here.
            Width = sizeLeft.Width + sizeRight.Width;
            HeightOverRow = Math.max(Math.max(sizeLeft.HeightOverRow, sizeRight.HeightOverRow), OpHeight/2.0f);
            HeightUnderRow = Math.max(Math.max(sizeLeft.HeightUnderRow, sizeRight.HeightUnderRow), OpHeight/2.0f);
        }
    }

    public void drawInner(float x, float Y, boolean draw) {
        // The position is stored first; the closing glyphs below read it back through super.Y.
        setPos(x, Y);
        Derive derive = (Derive) mathNode;
        if (tagMode) {
            FontHolder font = MathFontManager.getFont(getFontNum() + MathFontManager.getFontOffset() - 1);

            EquationLayout.canvas.setColor(EquationLayout.pen);
            EquationLayout.canvas.setFont(font);
            // "(" is measured on its own so that the operand starts right after it and ")'"
            // follows the operand's full width.
            float OpWidthFirst = font.stringWidth("(");
            // The baseline is the row line less half the font height. For example, Y 100,
            // HeightOverRow 30 and font height 20 give 120.
            EquationLayout.canvas.drawString("(", (int) x, (int) (HeightOverRow + Y - font.getHeight() / 2));

            if (mathNode.GetRight() != null) {
                // The operand's top is chosen so that its row line lands on this node's row line:
                // Y + HeightOverRow - operand height over row.
                mathNode.GetRight().getDisplay().drawAt(x + OpWidthFirst, HeightOverRow + Y - mathNode.GetRight().getDisplay().getHeightOverRowBruto(), draw);
            }

            // With no right operand, ")'" is drawn directly after "(".
            float rightWidth = (mathNode.GetRight() == null) ? 0.0f : mathNode.GetRight().getDisplay().getWidthBruto();

            EquationLayout.canvas.setColor(EquationLayout.pen);
            EquationLayout.canvas.setFont(font);
            EquationLayout.canvas.drawString(")'", (int) (x + OpWidthFirst + rightWidth), (int) (super.Y + this.getHeightOverRowBruto() - font.getHeight() / 2));

        } else {
            if (mathNode.GetLeft() != null) {
                mathNode.GetLeft().getDisplay().drawAt(x, HeightOverRow + Y - mathNode.GetLeft().getDisplay().getHeightOverRowBruto(), draw);
            }

            // The operator string starts right after the left operand's full width.
            float OpWidthFirst = (mathNode.GetLeft() == null) ? 0.0f : mathNode.GetLeft().getDisplay().getWidthBruto();

            if (mathNode.GetRight() != null) {
                // The right operand is right-aligned within this node's Width.
                mathNode.GetRight().getDisplay().drawAt(Width + x - mathNode.GetRight().getDisplay().getWidthBruto(), HeightOverRow + Y - mathNode.GetRight().getDisplay().getHeightOverRowBruto(), draw);
            }

            FontHolder f = MathFontManager.getFont(getFontNum() + MathFontManager.getFontOffset() - 1);
            if (EquationLayout.canvas != null) {
                EquationLayout.canvas.setColor(EquationLayout.pen);
                EquationLayout.canvas.setFont(f);
                EquationLayout.canvas.drawString(derive.GetOpString(), (int) (x + OpWidthFirst), (int) (super.Y + this.getHeightOverRowBruto() - f.getHeight() / 2));
            }
        }
    }
}
