package common.MathNodes;

import common.MathDisplay.AbsGraphics.GraphicsHolder;
import common.MathDisplay.AbsGraphics.ImageHolder;
import common.Utilities.PointF;
import common.Utilities.RectangleF;

import java.util.Vector;

/**
 * Contract for laying out and drawing one node. It covers measuring the node's size, placing it at
 * x and y, painting it to the screen or to images, and hit-testing points and rectangles against
 * the drawn tree. Size results can be marked for recalculation, and a whole sub-tree can be
 * invalidated at once.
 */
public interface INodeDisplay {
    
    public void drawAt(float x, float y, boolean drawChainsAndFracs);
    public void draw(boolean drawChainsAndFracs);
    public void drawDefault(boolean drawChainsAndFracs);
    /**
     * Returns one image, while drawToImageSlices returns several ImageHolder pieces.
     */
    public ImageHolder drawToImage(int bkColor, float height, float width, int border, int fontNum);
    public ImageHolder[] drawToImageSlices(int bkColor, float height, float width, int border, int fontNum);

    public NodeDimensions calcSizeDefault(boolean updateNodeDisplay);
    
    public NodeDimensions calcSize(boolean updateNodeDisplay);

    public INode getNode(int x, int y);
    public float getWidth();
    public float getHeightBruto();
    public float getHeightOverRow();
    public float getHeightUnderRow();
    public float getWidthBruto();
    public float getHeightUnderRowBruto();
    public float getHeightOverRowBruto();

    
    public void setNeedSizeRecalc(boolean need);
    public boolean getNeedSizeRecalc();
    public void invalidateSizeSubTree();
    
    public void setFontNum(int num);
    public int getFontNum();

    public INode getLeaf(int x, int y);
    public float getX();
    public void setX(float x);
    public float getY();
    public void setY(float y);
    /**
     * Returns nothing, so matches are added to the results vector.
     */
    public void intersects(float x, float y, float width,
            float height, Vector results);
    /**
     * Returns nothing; the outcome goes into nodeDist and is limited by maxDist.
     */
    public void getClosestNode(DropArea da, int x, int y, NodeDist nodeDist,
            float maxDist);
    public void surroundWithBraces();
    public void removeBraces();

    public PointF getCenterPoint();
    public PointF getDragPoint();
    public void copyPos(INode root);
    public float getBottom();

    public void drawAtTempLoc(float x, float y, GraphicsHolder g2,
            int fontNum, int bkColor);
    public boolean getNeedsPadding();
    public void setNeedsPadding(boolean needsPadding);

    /**
     * Nodes found inside rect are added to res.
     */
    public void getNodesInRect(RectangleF rect, Vector<INode> res);
}
