/*
 * Sizes and draws a binary operator node as the left operand, the operator string, then the right
 * operand, all aligned on one shared row. calcInnerSize passes this node's font number to each
 * child and combines their sizes with the size of the operator string. drawInner reads Width,
 * HeightOverRow and the children's bruto sizes, so sizes must be calculated before drawing.
 * distFromNode and getDragPoint both measure from the operator symbol for hit testing and
 * dragging.
 */
package common.MathDisplay;

import common.Display.EquationLayout;
import common.Display.MathFontManager;
import common.MathDisplay.AbsGraphics.FontHolder;
import common.MathNodes.BinaryOp;
import common.MathNodes.INode;
import common.MathNodes.NodeDimensions;
import common.Utilities.PointF;

public class BinaryOpDisplay extends BaseNodeDisplay {

	protected float OpWidth = 0, OpHeight = 0; // The width and height of the
												// operator symbol itself
	
	public BinaryOpDisplay(INode node){
		super(node);
	}


	public float getOpWidth() {
		return OpWidth;
	}

	@Override
	public void calcInnerSize(boolean presrveBraces) {

		// Braces are decided again before sizing, so a change in the surrounding tree is picked
		// up.
		mathNode.setNeedsBraces(mathNode.doINeedBraces());

		// operator symbol size

        FontHolder font = MathFontManager.getFont(getFontNum() + MathFontManager.getFontOffset()) ;
        OpWidth = font.stringWidth(((BinaryOp)mathNode).GetOpString());
        OpHeight = font.getHeight();

		// Calc subnodes size
		NodeDimensions leftSize = new NodeDimensions(0,0,0);
		NodeDimensions rightSize = new NodeDimensions(0,0,0);
		if (mathNode.GetLeft() != null)	{
			// The child takes this node's font number before it is sized, so operands and operator
			// share one font.
			mathNode.GetLeft().getDisplay().setFontNum(getFontNum());
			leftSize = mathNode.GetLeft().getDisplay().calcSize(presrveBraces);
		}
		if (mathNode.GetRight() != null) {
			mathNode.GetRight().getDisplay().setFontNum(getFontNum());
			rightSize = mathNode.GetRight().getDisplay().calcSize(presrveBraces);
		}
		

		// Example: a left bruto width of 30, a right of 20 and an OpWidth of 10 give a Width of
		// 60.
		Width = leftSize.Width + rightSize.Width + OpWidth;

		// Each half of OpHeight is a minimum, so the symbol fits centred on the row; an OpHeight
		// of 16 means at least 8 above and 8 below.
		HeightOverRow = (float) Math.max(Math.max(leftSize.HeightOverRow,
				rightSize.HeightOverRow), OpHeight / 2);
		HeightUnderRow = (float) Math.max(Math.max(leftSize.HeightUnderRow,
				rightSize.HeightUnderRow), OpHeight / 2);
	}

	@Override
	public void drawInner(float x, float y, boolean draw) {
		
		setPos(x, y);
		if (mathNode.GetLeft() != null) {
            // The offset read before drawing the child is pushed back after the child is drawn.
            int fontOffset = MathFontManager.getFontOffset();
			// The child's row is aligned with this node's row: its top is y + HeightOverRow minus
			// the child's bruto height over the row.
			mathNode.GetLeft()
					.getDisplay()
					.drawAt(
							x,
							HeightOverRow + y
									- mathNode.GetLeft().getDisplay()
											.getHeightOverRowBruto(), draw);
            MathFontManager.pushFontOffset(fontOffset);
		}

        float leftWidth = 0;

		if (mathNode.GetLeft() != null) {
			leftWidth = (float)mathNode.GetLeft().getDisplay().getWidthBruto();
		}
		
		if (mathNode.GetRight() != null) {
            int fontOffset = MathFontManager.getFontOffset();
			// The right child sits flush against x + Width, so the space left between the two
			// operands is OpWidth.
			mathNode.GetRight()
					.getDisplay()
					.drawAt(
							x + Width
							     - mathNode.GetRight().getDisplay().getWidthBruto(),
							HeightOverRow + y
									- mathNode.GetRight().getDisplay()
											.getHeightOverRowBruto(), draw);
            MathFontManager.pushFontOffset(fontOffset);
		}


		
		if (draw && EquationLayout.canvas != null) 
		{
            FontHolder font = MathFontManager.getFont(getFontNum() + MathFontManager.getFontOffset()) ;
            EquationLayout.canvas.setColor(EquationLayout.pen);
            EquationLayout.canvas.setFont(font);
            EquationLayout.canvas.drawString(((BinaryOp)mathNode).GetOpString(), (int)(x + leftWidth),
					(int)(HeightOverRowBruto + y - font.getHeight() / 2));	
		}
	}

    public float distFromNode(int x,int y){//calculate distance from the operator symbol; vertical distance is 0 within the node's height
        float widthLeft = (mathNode.GetLeft() != null)?(float)mathNode.GetLeft().getDisplay().getWidthBruto():0;
        float widthRight = (mathNode.GetRight() != null)?(float)mathNode.GetRight().getDisplay().getWidthBruto():0;
        float opCenter = X + widthLeft + ((float)getWidthBruto() - widthLeft - widthRight)/2;//horizontal center of the symbol
        float maxY = Y + HeightOverRowBruto + HeightUnderRowBruto;
        float hDist = x - opCenter;
        // Outside the vertical span the farther edge counts: with Y=0, maxY=20 and y=30, vDist is
        // 30.
        float vDist = Math.max(Math.abs(y - Y),Math.abs(y -  maxY));
        if(y >= Y && y <= maxY){
            vDist = 0;
        }
        return (float)Math.sqrt(hDist*hDist + vDist*vDist);
    }

	public PointF getDragPoint(){
		PointF ret;
		if (mathNode.GetLeft()!= null){
			// The drag point is the centre of the operator symbol, just past the left child's
			// right edge, on the row line.
			ret = new PointF( 
					mathNode.GetLeft().getDisplay().getX() + (float)mathNode.GetLeft().getDisplay().getWidthBruto() 
					+ (float)(this.getOpWidth()/2),
					(float)this.getY() + (float)this.getHeightOverRowBruto());
		}
		else {
			ret = new PointF( 
				this.getX() + (float)(this.getOpWidth()/2), 
				this.getY() + (float)this.getHeightOverRowBruto());
		}

		return ret;
	}
	

	
}
