/*
 * Measures and draws a chain of sons, each carrying a plus or minus op, laid out left to right.
 * calcInnerSize first decides from the parent's type whether the whole chain needs braces. It then
 * measures each son with this node's font number, sums the widths and keeps the largest extent
 * above and below the row line, storing the op width and height on the chain for drawInner.
 * drawInner repeats the same walk, so the two must agree on skipping a leading plus and on the
 * extra 4 pixels after a minus before a fraction. click and getDragPoint read son positions that
 * drawInner sets.
 */
package common.MathDisplay;

import common.Display.EquationLayout;
import common.Display.MathFontManager;
import common.MathDisplay.AbsGraphics.FontHolder;
import common.MathNodes.ChainClickPos;
import common.MathNodes.INode;
import common.MathNodes.NodeType;
import common.MathNodes.Op;
import common.MathNodes.PlusMinusChain;
import common.MathNodes.TimesFracChain;
import common.MathNodes.UnaryOp;
import common.Utilities.PointF;

/**
 * Display for a chain of terms joined by plus and minus.
 */
public class PlusMinusChainDisplay extends BaseNodeDisplay {

	public PlusMinusChainDisplay(INode node) {
		super(node);
	}

	@Override
	public void calcInnerSize(boolean preserveBraces) {
        PlusMinusChain pmchain = ((PlusMinusChain) mathNode);
		// The sizes are reset first because the loop below only grows them by comparison and
		// addition.
		HeightOverRow = 0;
		HeightUnderRow = 0;
		Width = 0;
        int fontNum = getFontNum();
		
		// No braces by default; the parent checks below may switch them on.
		pmchain.setNeedsBraces(false);
		if(pmchain.GetParent() != null){
			INode par = pmchain.GetParent();
			// case: mechane or mone in timesfracChain
			if(par.GetNodeType() == NodeType.TimesFracChain)
			{
				TimesFracChain chain = (TimesFracChain) par;
				// Braces are needed unless the chain is the sole numerator or denominator in a
				// fraction chain.
				if( chain.isOnlyMechane(pmchain) || chain.isOnlyMone(pmchain))
					pmchain.setNeedsBraces(false);
				else
					pmchain.setNeedsBraces(true);
			// case a chain inside a chain with preceding minus.
			}else if(par.GetNodeType() == NodeType.PlusMinusChain){
				// Inside another plus/minus chain, only a preceding minus needs braces, as in a -
				// (b + c); a preceding plus leaves the chain bare.
				int ind = ((PlusMinusChain) par).whichSon(pmchain);
				if(((PlusMinusChain) par).sons[ind].op == Op.Minus)
					pmchain.setNeedsBraces(true);	
			}else if(par.GetNodeType() == NodeType.minus && pmchain == par.GetRight()){
				pmchain.setNeedsBraces(true);
			}else if(par.GetNodeType() == NodeType.exp && pmchain == par.GetLeft()){
				pmchain.setNeedsBraces(true);
			}else if(par.GetNodeType() == NodeType.times){
				pmchain.setNeedsBraces(true);
			}
			// Any unary-op parent other than sqrt and Abs forces braces, on top of the checks
			// above.
			if(par instanceof UnaryOp && par.GetNodeType()!= NodeType.sqrt && par.GetNodeType()!=NodeType.Abs)
				pmchain.setNeedsBraces(true);
		}

		FontHolder font = MathFontManager.getFont(getFontNum() + MathFontManager.getFontOffset());
		// the width to allocate for the plus/minus in the plus/minus chain
		pmchain.OpWidth = Math.max(font.stringWidth("+"), font.stringWidth("-"));
        pmchain.OpHeight = font.getHeight();
        
		for (int i = 0; i < pmchain.sons.length; i++) {
			// skipping for a + on the first son of the plus chain.
			if (i != 0 || pmchain.sons[i].op != Op.Plus) {
				Width += pmchain.OpWidth;
				
				// extra space between a minus and a mechane (frac).
				if (pmchain.sons[i].op == Op.Minus
						&& (pmchain.sons[i].node.GetNodeType() == NodeType.frac
								|| (pmchain.sons[i].node.GetNodeType() == NodeType.TimesFracChain && ((TimesFracChain) pmchain.sons[i].node).
								hasFrac()))) {
					// These 4 pixels must match the startX += 4 in drawInner, or later sons would
					// be drawn off their measured place.
					Width += 4;
				}

				// The op is centred on the row line, so it needs half its height on each side.
				float HalfOpHeight = pmchain.OpHeight / 2;
				if (HalfOpHeight > HeightOverRow)
					HeightOverRow = HalfOpHeight;
				if (HalfOpHeight > HeightUnderRow)
					HeightUnderRow = HalfOpHeight;
			}
			INode son = pmchain.sons[i].node;
			
			son.getDisplay().setFontNum(fontNum);
			son.getDisplay().calcSize(preserveBraces);
			
			// Example: sons 20 and 30 wide, op width 8 and a leading plus give Width = 20 + 8 + 30
			// = 58.
			Width += son.getDisplay().getWidthBruto();
            if (HeightOverRow < son.getDisplay().getHeightOverRowBruto())
                HeightOverRow = son.getDisplay().getHeightOverRowBruto();
            if (HeightUnderRow < son.getDisplay().getHeightUnderRowBruto())
                HeightUnderRow = son.getDisplay().getHeightUnderRowBruto();
        }
    }

    @Override
    public void drawInner(float x, float y, boolean draw) {
        setPos(x, y);

        PlusMinusChain pmchain = ((PlusMinusChain) mathNode);
        FontHolder font = MathFontManager.getFont(getFontNum() + MathFontManager.getFontOffset());

        if (EquationLayout.canvas != null)
            EquationLayout.canvas.setColor(EquationLayout.pen);

        // startX tracks the running left edge, advanced in the same order that calcInnerSize
        // summed widths.
        int startX = (int) x;
        
        for (int i = 0; i < pmchain.sons.length; i++) {
        	// skipping on the first plus, where is usually hidden.
            if (i != 0 || pmchain.sons[i].op != Op.Plus) {
            	FontHolder fontPen = MathFontManager.getFont(getFontNum() + MathFontManager.getFontOffset());
            
            	if(draw && EquationLayout.canvas != null){
            		EquationLayout.canvas.setColor(EquationLayout.pen);
            		EquationLayout.canvas.setFont(fontPen);	
            	}
            	boolean fatMinus = false;
            	if (pmchain.sons[i].op == Op.Minus) {
            		if (pmchain.sons[i].node.GetNodeType() == NodeType.frac || (pmchain.sons[i].node.GetNodeType() == NodeType.TimesFracChain && ((TimesFracChain) pmchain.sons[i].node).
            				hasFrac())) {
            			fatMinus = true;
            			startX += 0;
           			}
  					// The minus text is shifted right by HGap, but startX itself is not moved by
  					// it.
  					if(draw && EquationLayout.canvas != null)
           				EquationLayout.canvas.drawString(pmchain.sons[i].op.getOpString(), startX+EquationLayout.HGap, //TODO gap may shift box
            					(int) ((float) Y + HeightOverRow - font.getHeight() / 2));
           			// After a minus before a fraction, the 4 pixels reserved in calcInnerSize are
           			// skipped.
           			if (fatMinus)
           				startX += 4;
           		}
           		else{
           			if(draw && EquationLayout.canvas != null)
           				EquationLayout.canvas.drawString(pmchain.sons[i].op.getOpString(), startX, 
           				(int) ((float) Y + HeightOverRow - font.getHeight() / 2));
           		}

                // Every shown op, plus or minus, advances by the shared op width.
                startX += pmchain.OpWidth;
            	}

            // Each son is drawn with its row line on the chain's row line; the position it records
            // is what click and getDragPoint later read.
            pmchain.sons[i].node
                    .getDisplay()
                    .drawAt(
                            startX,
                            HeightOverRow
                                    + y
                                    - pmchain.sons[i].node.getDisplay()
                                            .getHeightOverRowBruto(), draw);
            startX += pmchain.sons[i].node.getDisplay().getWidthBruto();
        }
    }

	/**
	 * Finds where a horizontal x falls between sons. Sons are scanned in order: each son whose
	 * midpoint lies left of x becomes subNodeBefore/ind1, and the first son whose midpoint is at
	 * or right of x becomes subNode/ind2 and ends the scan. Example: midpoints 10, 40 and 70 with
	 * x = 50 give ind1 = 1 and ind2 = 2.
	 */
	public ChainClickPos click(int x, int y) {
		PlusMinusChain pmchain = ((PlusMinusChain) mathNode);
		
		ChainClickPos res = new ChainClickPos();
		// initially the dragOP is in the begining
		res.subNodeBefore = pmchain.sons[0].node;
		res.subNode = pmchain.sons[pmchain.sons.length - 1].node;
		for (int i = 0; i < pmchain.sons.length; i++) {

			if (pmchain.sons[i].node.getDisplay().getX()
					+ pmchain.sons[i].node.getDisplay().getWidthBruto() / 2 < x) {
				res.subNodeBefore = pmchain.sons[i].node;
				res.ind1 = i;
			}
			if (pmchain.sons[i].node.getDisplay().getX()
					+ pmchain.sons[i].node.getDisplay().getWidthBruto() / 2 >= x) {
				res.subNode = pmchain.sons[i].node;
				res.ind2 = i;
				break;
			}

		}
		// The swap leaves the two indices in ascending order.
		if (res.ind1 > res.ind2) {
			int tmp = res.ind1;
			res.ind1 = res.ind2;
			res.ind2 = tmp;
		}
		return res;
	}

    @Override
    public PointF getDragPoint() {
        PointF dragPoint;
        PlusMinusChain pmchain = ((PlusMinusChain) mathNode);

        //if only 1 son return dragpoint of the son
        if(pmchain.sons.length == 1)
            dragPoint=pmchain.sons[0].node.getDisplay().getDragPoint();
        else {
            // x is midway between the right edge of the first son and the left edge of the second
            // son; y is the first son's row line.
            float x = (pmchain.sons[0].node.getDisplay().getX() + pmchain.sons[0].node.getDisplay().getWidthBruto() + pmchain.sons[1].node.getDisplay().getX())/2;
            float y = pmchain.sons[0].node.getDisplay().getY() + pmchain.sons[0].node.getDisplay().getHeightOverRowBruto();
            dragPoint = new PointF(x, y);
        }
        return dragPoint;
    }
	
	@Override
	public float distFromNode(int x, int y) {
		// The distance is measured from this node's centre point.
		return (float) getCenterPoint().dist(new PointF(x,y));
	}

    @Override
    public boolean getNeedsPadding() {
        // A single-son chain reports no padding; longer chains defer to the base class.
        return ((PlusMinusChain)mathNode).sons.length > 1 ? super.getNeedsPadding() : false;
    }
}
