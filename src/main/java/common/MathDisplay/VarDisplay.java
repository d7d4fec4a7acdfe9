/*
 * Measures and draws a variable's name in this display's font. A name that splits on "_" into
 * exactly two parts is drawn as a base name followed by a smaller, lowered index. An assignable
 * variable also gets an "Assign" tip above it in the tip font and the allowed-op colour, and its
 * width grows to fit that tip. calcInnerSize and drawInner parse the name the same way, so their
 * widths agree.
 */
package common.MathDisplay;

import common.Display.EquationLayout;
import common.Display.MathFontManager;
import common.Display.Scaleable.enumDeviceSize;
import common.MathDisplay.AbsGraphics.FontHolder;
import common.MathNodes.INode;
import common.MathNodes.Var;
import common.Utilities.PointF;
import common.Utilities.Utils;

public class VarDisplay extends BaseNodeDisplay {
    public VarDisplay(final INode Fnode) {
        super(Fnode);
    }

    @Override
    public void drawInner(final float X, final float Y, final boolean doDraw) {

        final Var v = (Var) mathNode;

        final FontHolder font = MathFontManager.getFont(getFontNum() + MathFontManager.getFontOffset());
        var name = v.getName();
        // A null name is treated as a single space, so it still has a width.
        if (name == null) name = " ";
        var name1 = (String) null;
        if (name.indexOf("_") >= 0) {
            final var ll = Utils.split(name, "_");
            // Only a split into exactly two parts is used: "x_1" becomes base "x" with index "1";
            // any other split leaves the whole name as the base.
            if (ll.length == 2) {
                name = ll[0];
                name1 = ll[1]; //will draw below
            }
        }

        // wVar is the base plus index width, used to centre the whole name inside Width.
        float wVar = font.stringWidth(name);
        var font1 = (FontHolder) null;
        if (name1 != null) {
            font1 = MathFontManager.getFont(getFontNum() + MathFontManager.getFontOffset() - 1); //smaller font for the index
            wVar += font1.stringWidth(name1);
        }

        final float stringWidth = font.stringWidth(name);


        if (doDraw && EquationLayout.canvas != null) {
            EquationLayout.canvas.setColor(EquationLayout.pen);
            EquationLayout.canvas.setFont(font);
            // The base is centred inside Width, which can be wider than the name when the tip sets
            // it.
            EquationLayout.canvas.drawString(name, (int) (X + this.Width / 2 - wVar / 2), (int) Y);
        }
        if (name1 != null && doDraw && EquationLayout.canvas != null) {
            EquationLayout.canvas.setFont(font1);
            // The index follows the base and is drawn at Y plus the base font height minus half
            // the index font height.
            EquationLayout.canvas.drawString(name1, (int) (X + this.Width / 2 - wVar / 2 + stringWidth), (int) Y
                    + font.getHeight() - font1.getHeight() / 2);
        }

        // The tip is centred over the name 5 units above Y.
        if (v.getCanAssign() && doDraw) {
            if (EquationLayout.canvas != null) {
                final var tipfont = enumDeviceSize.getTipFont();
                EquationLayout.canvas.setColor(EquationLayout.allowedOpColor);
                EquationLayout.canvas.setFont(tipfont);

                final float tipFontRealWidth = tipfont.stringWidth(getAssignTipString());
                EquationLayout.canvas.drawString(getAssignTipString(), (int) (X + this.Width / 2 - tipFontRealWidth / 2), (int) (Y - 5));
            }
        }


    }

    private String getAssignTipString() {
        return "Assign";
    }

    @Override
    public void calcInnerSize(final boolean preserveBraces) {

        final Var v = (Var) mathNode;

        // The node's braces flag is refreshed from its own rule each time it is sized.
        v.setNeedsBraces(mathNode.doINeedBraces());

        FontHolder font = MathFontManager.getFont(getFontNum() + MathFontManager.getFontOffset());
        final float height = font.getHeight();
        // The name is split evenly above and below the row line.
        this.HeightOverRow = height / 2;
        this.HeightUnderRow = height / 2;

        var name = v.getName();
        if (name == null) name = " ";
        var name1 = (String) null;
        if (name.indexOf("_") >= 0) //name_index --> name with a lower index
        {
            final var ll = Utils.split(name, "_");
            if (ll.length == 2) {
                name = ll[0];
                name1 = ll[1]; //will draw below
            }
        }

        this.Width = font.stringWidth(name);
        if (name1 != null) {
            final var font1 = MathFontManager.getFont(getFontNum() + MathFontManager.getFontOffset() - 1);
            this.Width += font1.stringWidth(name1);

            // The index adds half its font height below the row line.
            this.HeightUnderRow += (font1.getHeight() / 2); //space is needed for the lower index
        }


        if (v.getCanAssign()) {
            final var tipfont = enumDeviceSize.getTipFont();

            final float realWidth = tipfont.stringWidth(getAssignTipString());

            // Width is at least the tip's width so the centred tip fits; a name 12 wide with a tip
            // 40 wide gives 40.
            if (this.Width < realWidth) this.Width = realWidth;
        }

    }

    @Override
    public PointF getDragPoint() {
        // The drag point is this display's centre point.
        return this.getCenterPoint();
    }

}
