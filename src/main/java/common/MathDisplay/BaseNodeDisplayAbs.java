package common.MathDisplay;

import common.Display.Drawers.DrawerManager;
import common.Display.Drawers.INodeDrawer;
import common.Display.EquationLayout;
import common.Display.Scaleable.enumDeviceSize;
import common.MathDisplay.AbsGraphics.GraphicsHolder;
import common.MathDisplay.AbsGraphics.ImageHolder;
import common.MathNodes.ChainOp;
import common.MathNodes.DropArea;
import common.MathNodes.INode;
import common.MathNodes.INodeDisplay;
import common.MathNodes.NodeDimensions;
import common.MathNodes.NodeDist;
import common.MathNodes.NodeOp;
import common.MathNodes.NodeType;
import common.MathNodes.PlusMinusChain;
import common.MathNodes.TimesFracChain;
import common.Utilities.PointF;
import common.Utilities.RectangleF;

import java.util.Vector;

/**
 * Base of all node display classes. Handles size calculation and drawing.
 * Holds all node's graphic properties
 * The node drawing protocol is:
 * CalcSize -- recursively calculates size of all nodes in tree.
 *  Can be called more than once.
 *  Affected directly by NeedsSizeRecalc
 *  Uses a node drawer if one is registered, otherwise calcSizeDefault,
 *  which calls calcInnerSize.
 *  Calling CalcSize sets all properties (Width, Height, etc)
 * DrawAt -- sets X, Y and calls draw.
 * draw -- does actual drawing to screen
 * drawInner -- does drawing at the given location.
 */

public abstract class BaseNodeDisplayAbs implements INodeDisplay {
	private int m_iFontNum=0;
	// Size of node and subnodes in "braces" mode (bruto)
	public float WidthBruto = 0, HeightUnderRowBruto = 0, HeightOverRowBruto = 0;
	// node position and size
	public float X = 0, Y = 0, Width = 0, HeightUnderRow = 0, HeightOverRow = 0;

	private boolean NeedSizeRecalc = true;
	// is padding is needed for node's display
	public boolean needsPadding = true;
	INode mathNode; // node we are drawing

	// braces size cache
	int bracesFontHeightCache = 0;
	float bracesWidthCache=-1;


	public BaseNodeDisplayAbs(INode node) {
		mathNode = node;
		// no position until first drawing
		X = 0;
		Y = 0;
		Width = 0;
		HeightUnderRow = 0;
		HeightOverRow = 0;
		WidthBruto = 0;
		HeightUnderRowBruto = 0;
		HeightOverRowBruto = 0;
		// default for all control:
		m_iFontNum = enumDeviceSize.getMathFontNum();

		NeedSizeRecalc = true;
	}

    
	public int getFontNum(){
		return m_iFontNum;
	}

	public void setFontNum(int val){
		 m_iFontNum = val;
	}

	// get X cord for node including padding
	public float getX() {
		return X;
	}
	// get Y cord for node including padding
	public float getY() {
		return Y;
	}

	// set X position
	public void setX(float x) {
		X = x;
	}
	// set Y position
	public void setY(float y) {
		Y = y;
	}
	// set x,y position
	public void setPos(float x, float y) {
		X = x;
		Y = y;
	}
	
	public float getBottom(){
		return getY() + getHeightOverRowBruto() + getHeightUnderRowBruto();
	}
	public PointF getCenterPoint() {
		return new PointF(X + getWidthBruto()/2, Y + getHeightOverRowBruto());
	}
	public float getWidth() {
		return Width;
	}
	public float getHeightOverRow() {
		return HeightOverRow;
	}
	public float getHeightUnderRow() {
		return HeightUnderRow;
	}
	public float getWidthBruto() {
		return WidthBruto;
	}
	public float getHeightOverRowBruto() {
		return HeightOverRowBruto;
	}
	public float getHeightUnderRowBruto() {
		return HeightUnderRowBruto;
	}
	public float getHeightBruto() {
		return HeightUnderRowBruto + HeightOverRowBruto;
	}

    public void intersects(float fromX,float fromY,float toX,float toY,Vector intersectors){
        NodeType nodeType;
        // Only the node's bruto box is tested; a segment that lies wholly inside the box crosses
        // no edge and is not reported.
        if(rectIntersect(fromX,fromY,toX,toY,X,Y,WidthBruto,HeightOverRowBruto+HeightUnderRowBruto)){
            nodeType = mathNode.GetNodeType();
            // Atomic nodes such as numbers, variables and trig/log functions report themselves and
            // stop the descent, so their children are never collected separately.
            if(nodeType == NodeType.num ||
                    nodeType == NodeType.var ||
                    nodeType == NodeType.sin ||
                    nodeType == NodeType.cos ||
                    nodeType == NodeType.tan ||
                    nodeType == NodeType.asin ||
                    nodeType == NodeType.acos ||
                    nodeType == NodeType.atan ||
                    nodeType == NodeType.ln)
            {
                intersectors.addElement(this);
            }
            else if(nodeType == NodeType.exp){
                // For exp the node itself is added rather than its display, so callers can find
                // both INode and display entries in the same vector, and only the left child is
                // searched.
                intersectors.addElement(mathNode);
                if(mathNode.GetLeft() != null){
                    mathNode.GetLeft().getDisplay().intersects(fromX,fromY,toX,toY,intersectors);
                }
            }
            else{
                intersectors.addElement(this);
                if(mathNode.GetLeft() != null){
                    mathNode.GetLeft().getDisplay().intersects(fromX,fromY,toX,toY,intersectors);
                }
                if(mathNode.GetRight() != null){
                    mathNode.GetRight().getDisplay().intersects(fromX,fromY,toX,toY,intersectors);
                }
                if(mathNode instanceof ChainOp){
                    ChainOp chain = (ChainOp)mathNode;
                    // Chain sons are visited after left and right, with no null check on a son or
                    // its node.
                    for(int i = 0;i < chain.sons.length;i++){
                        chain.sons[i].node.getDisplay().intersects(fromX,fromY,toX,toY,intersectors);
                    }
                }
            }
        }
    }

    public boolean rectIntersect(float lineFromX,float lineFromY,float lineToX,float lineToY,float rectFromX,float rectFromY,
                                         float width,float height){
        float m;

        boolean horizontalLine;
        boolean verticalLine;

        //check for horizontal or vertical lines (slope is undefined or 0)
        // so we avoid dividing by (nearly) zero
        if(Math.abs(lineFromY - lineToY) < 1){
            horizontalLine = true;
        }
        else{
            horizontalLine = false;
        }
        if(Math.abs(lineFromX - lineToX) < 1){
            verticalLine = true;
        }
        else{
            verticalLine = false;
        }

        float x,y;

        // A line that is not vertical is tested against the left and right edges, one that is not
        // horizontal against the top and bottom edges; a diagonal line gets all four tests.
        if(!verticalLine){
            //slope of y by x
            m = (lineToY - lineFromY)/(lineToX - lineFromX);


            //check if the line has a point on the left of the rect somewhere between rect.y and rect.y + rect.height
            if((rectFromX < lineFromX && rectFromX > lineToX) || (rectFromX > lineFromX && rectFromX < lineToX)){
                y = lineFromY + (rectFromX - lineFromX)*m;
                if(y > rectFromY && y < rectFromY + height){
                    return true;
                }
            }

            //check if the line has a point on the right of the rect somewhere between rect.y and rect.y + rect.height
            if((rectFromX + width < lineFromX && rectFromX + width > lineToX) || (rectFromX + width > lineFromX && rectFromX + width < lineToX)){
                y = (rectFromX + width - lineFromX)*m + lineFromY;
                if(y > rectFromY && y < rectFromY + height){
                    return true;
                }
            }
        }
        if(!horizontalLine){
            //slope of x by y
            m = (lineToX - lineFromX)/(lineToY - lineFromY);
            //check if the line has a point on the top of the rect somewhere between rect.x and rect.x + rect.width
            if((rectFromY < lineFromY && rectFromY > lineToY) || (rectFromY > lineFromY && rectFromY < lineToY)){
                x = (rectFromY - lineFromY)*m + lineFromX;
                if(x > rectFromX && x < rectFromX + width){
                    return true;
                }
            }
            //check if the line has a point on the bottom of the rect somewhere between rect.x and rect.x + rect.width
            if((rectFromY + height < lineFromY && rectFromY + height > lineToY) || (rectFromY + height > lineFromY && rectFromY + height < lineToY)){
                x = (rectFromY + height - lineFromY)*m + lineFromX;
                if(x > rectFromX && x < rectFromX + width){
                    return true;
                }
            }
        }
        return false;
    }

	public boolean isInside(float x,float y){
		// here we don't check DropArea.
        return (x > X && x < X + Width && y > Y && y < Y + HeightOverRowBruto + HeightUnderRowBruto);
		}
	public boolean isInArea(DropArea area,float x, float y){
		// Each DropArea flag opens that side: with area.left true any x left of the node passes.
		// Example: X=10, WidthBruto=20, area.right true, so x=50 passes the right bound.
		return (x > X || area.left) && (x < X + WidthBruto || area.right)
                && (y > Y || area.down) && (y < Y + HeightOverRowBruto + HeightUnderRowBruto || area.up);
	}

	public void setNeedSizeRecalc(boolean val) {
		// Setting true walks up and marks every ancestor too, since a child's size change changes
		// each enclosing size; setting false affects only this node.
		NeedSizeRecalc = val;
		if(val && mathNode.GetParent() != null){
            mathNode.GetParent().getDisplay().setNeedSizeRecalc(true);
        }
	}
	
	public boolean getNeedSizeRecalc() {
		return NeedSizeRecalc;
	}
	
	
	public void setNeedsPadding(boolean val){
		 needsPadding = val;
	}

     
	public boolean getNeedsPadding(){
		return needsPadding;
	}


    // calculate size of inner
	public abstract void calcInnerSize(boolean preserveBraces);

    public NodeDimensions calcSizeDefault(boolean preserveBraces)
    {
        // Read before calcInnerSize, which may reset the braces flag, so preserveBraces can keep
        // braces the node had before recalculation.
        boolean needsBracesOrg = mathNode.getNeedsBraces();

        // Sizes are cached; unless invalidated, repeated calls return the old bruto dimensions
        // without touching the subtree.
        if (NeedSizeRecalc)
        {
            //
            // calculate size (sub-nodes are calculated recursively)
            //
            calcInnerSize(preserveBraces);
            if (getNeedsPadding())
            {
                // Padding adds HGap on both sides but VGap once above and once below. Example:
                // Width 40, HGap 2, VGap 3, HeightOverRow 10 gives WidthBruto 44 and
                // HeightOverRowBruto 13.
                WidthBruto = (float) (Width + (2 * EquationLayout.HGap));
                HeightOverRowBruto = (float) (HeightOverRow + EquationLayout.VGap);
                HeightUnderRowBruto = (float) (HeightUnderRow + EquationLayout.VGap);
            }
            else
            {
                WidthBruto = (float) Width;
                HeightOverRowBruto = (float) HeightOverRow;
                HeightUnderRowBruto = (float) HeightUnderRow;
            }
            if (mathNode.getNeedsBraces() || (preserveBraces && needsBracesOrg))
            {
                // Must follow the bruto assignment above, because surroundWithBraces overwrites
                // WidthBruto with the braced width.
                mathNode.surroundWithBraces();
            }
            // Cleared only after the whole subtree was sized, so a nested call sees this node as
            // still dirty during calcInnerSize.
            NeedSizeRecalc = false;
        }

        return new NodeDimensions(WidthBruto, HeightOverRowBruto, HeightUnderRowBruto);
    }
	public void surroundWithBraces(){
		if (getNeedsPadding())
	        WidthBruto = (float) (Width + (2 * EquationLayout.HGap) + 2 * getBracesWidth());
	    else
	        WidthBruto = (float) (Width + 2 * getBracesWidth());

	}
	public void removeBraces(){
		 if (getNeedsPadding())
		        WidthBruto = (float) (Width + (2 * EquationLayout.HGap));
		    else
		        WidthBruto = (float) Width;
	}
	public NodeDimensions calcSize(boolean preserveBraces){
		// A registered drawer fully replaces the default path, including the NeedSizeRecalc cache
		// and brace handling.
		INodeDrawer drawer = DrawerManager.get(mathNode);
        return drawer != null ?
				drawer.calcSize(mathNode) :
				calcSizeDefault(preserveBraces);
	}

	public void invalidateSize() {
		INode o = mathNode;
		while (o != null) {
			// setNeedSizeRecalc(true) already propagates upward, so each ancestor is marked more
			// than once; the result is the same.
			o.getDisplay().setNeedSizeRecalc(true);
			o = o.GetParent();
		}
	}
	public void invalidateSizeSubTree(){
		// Unlike invalidateSize this marks downward only; ancestors keep their cached sizes.
		NeedSizeRecalc = true;
		if(mathNode.GetLeft() != null){
			mathNode.GetLeft().getDisplay().invalidateSizeSubTree();
		}
		if(mathNode.GetRight() != null){
			mathNode.GetRight().getDisplay().invalidateSizeSubTree();
		}
		if(mathNode instanceof ChainOp){
			ChainOp chain = (ChainOp)mathNode;
			for(int i = 0;i < chain.sons.length;i++){
				// Null sons are skipped here, unlike the other chain walks in this class.
				if(chain.sons[i] != null && chain.sons[i].node != null){
					chain.sons[i].node.getDisplay().invalidateSizeSubTree();
				}
			}
		}
		NeedSizeRecalc = true;
	}

    //           ///////////////// drawing functions /////////////////////
	// set node x,y and draw
	public void drawAt(float x, float y, boolean draw) {
		X = x;
		Y = y;
		draw(draw);
	}

	public abstract void draw(boolean draw);

    public abstract void drawDefault(boolean draw);

	public abstract void drawInner(float x, float y, boolean draw);

	
	public abstract ImageHolder drawToImage(int width,
					  float slideX,float slideY,int height,int resolution);
	
	public abstract void drawAtTempLoc(float x, float y, GraphicsHolder g,int width,int height);


    // return the node in tree the contains cords x,y
	public INode getNode(int x, int y) {
        INode r;
		// Children are tried first, left, right, then chain sons, so the deepest node containing
		// the point wins; this node is returned only if no child claims it.
		if (!isInside(x,y))
            return null;
		if (mathNode.GetLeft() != null){
			r = mathNode.GetLeft().getDisplay().getNode(x, y);
			if (r != null)
                return (r);
		}
		if (mathNode.GetRight() != null){
			r = mathNode.GetRight().getDisplay().getNode(x, y);
			if (r != null)
                return (r);
		}
        if((mathNode instanceof ChainOp) && ((ChainOp)mathNode).sons != null){
            for(int i = 0;i < ((ChainOp)mathNode).sons.length;i++){
                if(((ChainOp)mathNode).sons[i] != null){
                    INode s = ((ChainOp)mathNode).sons[i].node.getDisplay().getNode(x,y);
                    if(s != null){
                        return s;
                    }
                }
            }
        }
		return mathNode;
	}
	
	public INode getLeaf(int x, int y) {
        INode r;

		if (!isInside(x,y))
			return null;
		
		if (mathNode.GetLeft() != null){
			r = mathNode.GetLeft().getDisplay().getLeaf(x, y);
			if (r != null)
                return r;
		}
		if (mathNode.GetRight() != null){
			r = mathNode.GetRight().getDisplay().getLeaf(x, y);
			if (r != null)
                return r;
		}
        if(mathNode instanceof ChainOp && ((ChainOp)mathNode).sons != null){
            for(int i = 0;i < ((ChainOp)mathNode).sons.length;i++){
                if(((ChainOp)mathNode).sons[i] != null){
                    INode s = ((ChainOp)mathNode).sons[i].node.getDisplay().getLeaf(x,y);
                    if(s != null){
                        return s;
                    }
                }
            }
        }

        return mathNode;
    }

    public float distFromNode(int x,int y){//calculate distance from center node.
        // The centre is measured at the row line (Y plus HeightOverRowBruto), not at half the
        // total height.
        float centerX = X + (float)WidthBruto/2;
        float centerY = Y + HeightOverRowBruto;
        return (float)Math.sqrt((x-centerX)*(x-centerX) + (y-centerY)*(y-centerY));
    }

    //Find the closest node to x,y, within maxDist distance, in subtree
    public void getClosestNode(DropArea area,int x,int y, NodeDist nodeDist,float maxDist){
        float dist = distFromNode(x,y);
        boolean inside = isInside(x,y);
        boolean inArea = isInArea(area,x,y);
        // Being inside overrides distance: an inner hit replaces the current best when that best
        // was not an inside hit or is an ancestor, so nested matches refine toward the deepest
        // node.
        if(inside &&  (!nodeDist.isInside || nodeDist.node.ancesstorOf(mathNode))){
            //the point is inside mathNode, and mathNode is nested in the current closest node,
            //so mathNode is the more specific match
            nodeDist.node = mathNode;
            nodeDist.dist = dist;
            nodeDist.isInside = inside;
            nodeDist.isInArea = inArea;
            //TODO: Worry about parenthesised nodes?
        }
        else if(nodeDist.dist >= dist && (dist <= maxDist || inArea)){
            nodeDist.dist = dist;
            nodeDist.node = mathNode;
            nodeDist.isInArea = inArea;
            nodeDist.isInside = inside;

        }
        if(mathNode.GetLeft() != null){
            // setRight and setLeft are called on area itself, so their result, and any change to
            // area, is shared with the right child and chain sons that follow.
            mathNode.GetLeft().getDisplay().getClosestNode(area.setRight(false),x,y,nodeDist,maxDist);
        }
        if(mathNode.GetRight() != null){
            mathNode.GetRight().getDisplay().getClosestNode(area.setLeft(false),x,y,nodeDist,maxDist);
        }

        if(mathNode instanceof PlusMinusChain){
            int n = ((ChainOp)mathNode).sons.length;
            for(int i = 0;i < n;i++){
                DropArea a = new DropArea(area);
                // In a chain the first son cannot take drops to its right and the last cannot take
                // drops to its left; with one son neither is cleared.
                if(i == 0 && n>1){
                    a.setRight(false);
                }
                if(i == n-1 && n >1){
                    a.setLeft(false);
                }
                ((ChainOp)mathNode).sons[i].node.getDisplay().getClosestNode(a,x,y,nodeDist,maxDist);
            }
        }
        if(mathNode instanceof TimesFracChain){
            TimesFracChain tfchain = (TimesFracChain)mathNode;
            if(tfchain.hasFrac()){
                NodeOp[] moneE = tfchain.getMoneElements();
                NodeOp[] mechaneE = tfchain.getMechaneElements();
                for(int i = 0;i < moneE.length;i++){
                    DropArea a = new DropArea(area);
                    // This clears down on the shared area rather than the copy a, so it takes
                    // effect on later iterations and on the denominator loop.
                    area.setDown(false);
                    if(i == 0 && moneE.length > 1){
                        a.setRight(false);
                    }
                    if(i == moneE.length-1 && moneE.length > 1){
                        a.setLeft(false);
                    }
                    moneE[i].node.getDisplay().getClosestNode(a,x,y,nodeDist,maxDist);
                }
                for(int i = 0;i < mechaneE.length;i++){
                    DropArea a = new DropArea(area);
                    area.setUp(false);
                    if(i == 0 && mechaneE.length > 1){
                        a.setRight(false);
                    }
                    if(i == mechaneE.length-1 && mechaneE.length > 1){
                        a.setLeft(false);
                    }
                    mechaneE[i].node.getDisplay().getClosestNode(a,x,y,nodeDist,maxDist);
                }
            }
            else{
                int n = ((ChainOp)mathNode).sons.length;
                for(int i = 0;i < n;i++){
                    DropArea a = new DropArea(area);
                    if(i == 0 && n>1){
                        a.setRight(false);
                    }
                    if(i == n-1 && n >1){
                        a.setLeft(false);
                    }
                    ((ChainOp)mathNode).sons[i].node.getDisplay().getClosestNode(a,x,y,nodeDist,maxDist);
                }
            }
        }

    }

	public abstract float getBracesWidth();


	@Override
	public void getNodesInRect(RectangleF rect, Vector<INode> nodes) {
		// Null arguments return silently with nothing added.
		if (rect == null || nodes == null) return;
		
			// A node is taken whole when both its top-left and bottom-right corners lie in rect;
			// its children are then not searched, so no node appears together with its ancestor.
			if (rect.includes(new PointF(this.getX(),this.getY())) &&
				rect.includes(new PointF(this.getX()+this.getWidthBruto(),
							this.getBottom()))) { 
				nodes.add(mathNode);
			}
			else{
					if(mathNode.GetLeft() != null)
						mathNode.GetLeft().getDisplay().getNodesInRect(rect, nodes);
					if(mathNode.GetRight() != null)
						mathNode.GetRight().getDisplay().getNodesInRect(rect, nodes);
					if((mathNode instanceof ChainOp)){
						ChainOp chain = (ChainOp)mathNode;
						for(int i = 0;i < chain.sons.length;i++){
							chain.sons[i].node.getDisplay().getNodesInRect(rect, nodes);
						}
					}
				}
		}
	
	
	public PointF getDragPoint(){
		throw new UnsupportedOperationException("Not supported yet.");
	}
	
	//target node and 'this' belong to two different trees 
	//and they are copies of one another. Copy positions and sizes from target
	public void copyPos(INode t){

		INodeDisplay td = t.getDisplay();

		// Both trees are assumed to have the same shape: left, right and chain sons are matched by
		// position, and t's children are dereferenced without a null check.
		X = td.getX();
		Y = td.getY();
		Width = td.getWidth();
		HeightOverRow = td.getHeightOverRow();
		HeightUnderRow = td.getHeightUnderRow();
		WidthBruto = td.getWidthBruto();
		HeightOverRowBruto = td.getHeightOverRowBruto(); 
		HeightUnderRowBruto = td.getHeightUnderRowBruto();
		
		if (mathNode.GetLeft() != null)
			mathNode.GetLeft().getDisplay().copyPos(t.GetLeft());

		if (mathNode.GetRight() != null)
			mathNode.GetRight().getDisplay().copyPos(t.GetRight());

        // Chain operator sizes are copied only when both nodes are chain types.
        if((mathNode.GetNodeType() == NodeType.PlusMinusChain || mathNode.GetNodeType() == NodeType.TimesFracChain) &&
                (t.GetNodeType() == NodeType.PlusMinusChain || t.GetNodeType() == NodeType.TimesFracChain)){
            ChainOp chain = (ChainOp)mathNode;
            ChainOp tchain = (ChainOp)t;
            chain.OpHeight = tchain.OpHeight;
            chain.OpWidth = tchain.OpWidth;
            for(int i = 0;i < chain.sons.length;i++){
                chain.sons[i].node.getDisplay().copyPos(tchain.sons[i].node);
            }
        }

	}

    
}
