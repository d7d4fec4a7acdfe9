/*
 * Lays out and draws an absolute value as its operand with a "|" bar on each side. calcInnerSize
 * sizes the box as the operand's width plus two bar widths, with the operand's heights. drawInner
 * then places the operand one bar width to the right and draws both bars at the edges of that box.
 */
package common.MathDisplay;

import common.Display.EquationLayout;
import common.Display.MathFontManager;
import common.MathDisplay.AbsGraphics.FontHolder;
import common.MathDisplay.AbsGraphics.GraphicsHolder;
import common.MathNodes.INode;
import common.MathNodes.NodeDimensions;
import common.MathNodes.Var;

public class AbsValDisplay extends UnaryOpDisplay {
    public AbsValDisplay(INode node){
        super(node);
    }

    /**
     * The operand is positioned even when draw is false or there is no canvas, so layout passes
     * still place the child. The bars are drawn at the left edge and at getWidth() minus one bar
     * width, with their baseline at the total height minus the font height.
     */
    @Override
    public void drawInner(float x, float y, boolean draw){
        GraphicsHolder canvas = EquationLayout.canvas;
        FontHolder font = MathFontManager.getFont(getFontNum()+MathFontManager.getFontOffset());
        float fw;
        int fh;
        int h;
        if(canvas!=null) {
            canvas.setFont(font);
            canvas.setColor(EquationLayout.pen);
        }
        if(mathNode.GetLeft()!=null)
            mathNode.GetLeft().getDisplay().drawAt(font.stringWidth("|")+x,y,draw);
        if(draw&&canvas!=null) {
            fw=font.stringWidth("|");
            fh=font.getHeight();
            h=(int)(getHeightOverRow()+getHeightUnderRow());
            canvas.drawString("|",(int)x,(int)y+h-fh);
            canvas.drawString("|",(int)x+(int)(getWidth()-fw),(int)y+h-fh);
        }
    }

    /**
     * With no operand, a placeholder Var "X" is measured so the bars still get a sensible size.
     * With a real operand, its braces are turned off and it takes this node's font number before
     * it is measured. Example: an operand 40 wide with a bar 3 wide gives Width 46.
     */
    @Override
    public void calcInnerSize(boolean preserveBraces) {
        INode left;
        left=mathNode.GetLeft();
        NodeDimensions dimL;
        if(left==null){
            left=new Var("X",null);
            dimL=left.getDisplay().calcSize(preserveBraces);
        }
        else{
            left.setNeedsBraces(false);
            left.getDisplay().setFontNum(getFontNum());
            dimL=left.getDisplay().calcSize(preserveBraces);
        }
        FontHolder font = MathFontManager.getFont(getFontNum()+MathFontManager.getFontOffset());
        Width=dimL.Width+2*font.stringWidth("|");
        HeightOverRow =dimL.HeightOverRow;
        HeightUnderRow =dimL.HeightUnderRow;
    }
}
