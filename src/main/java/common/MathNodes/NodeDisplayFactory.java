/*
 * Supplies the display object that measures, draws and hit-tests a node. A factory installed
 * through setDisplayFactory is shared by all callers of the static getDisplay. With none
 * installed, each call gets a fresh DefaultNodeDisplay, whose methods do nothing, report zero
 * sizes and positions, and return null for images and node lookups.
 */
package common.MathNodes;

import common.MathDisplay.AbsGraphics.GraphicsHolder;
import common.MathDisplay.AbsGraphics.ImageHolder;
import common.Utilities.PointF;
import common.Utilities.RectangleF;

import java.util.Vector;

public class NodeDisplayFactory
{

    /**
     * Shared instance for the whole process. It stays null until setDisplayFactory is called, and
     * that null is what makes getDisplay fall back to the default display.
     */
    private static NodeDisplayFactory instance = null;

    public static NodeDisplayFactory getInstance()
    {
        return instance;
    }

    public static void setDisplayFactory(NodeDisplayFactory i)
    {
        instance = i;
    }
    
    /**
     * Use this rather than getInstance, which may return null. If the installed factory is a plain
     * NodeDisplayFactory, getDisplayer below still yields null.
     */
    public static INodeDisplay getDisplay(INode node)
    {
    	if(instance == null)
    		return new DefaultNodeDisplay();
    	return getInstance().getDisplayer(node);
    }
    
    /**
     * Returns null here; a factory subclass passed to setDisplayFactory can override this to
     * choose a display for each node.
     */
    public INodeDisplay getDisplayer(INode node)
    {
    	return null;
    }
    
    /**
     * Inert display returned when no factory is installed. Its getters yield zero, false,
     * PointF.Empty, an all-zero NodeDimensions or null, and its setters and draw calls are
     * ignored.
     */
    public static class DefaultNodeDisplay implements INodeDisplay
    {


		@Override
		public float getX() {
			return 0;
		}

		@Override
		public float getY() {
			return 0;
		}

		@Override
		public void setX(float x) {
			
		}

		@Override
		public void setY(float y) {
			
		}

		@Override
		public float getBottom() {
			
			return 0;
		}

		@Override
		public PointF getCenterPoint() {
			return common.Utilities.PointF.Empty;
		}

		@Override
		public PointF getDragPoint() {
			return common.Utilities.PointF.Empty;
		}

		@Override
		public float getWidth() {
			
			return 0;
		}

		@Override
		public float getHeightOverRow() {
			
			return 0;
		}

		@Override
		public float getHeightUnderRow() {
			
			return 0;
		}

		@Override
		public float getWidthBruto() {
			return 0;
		}

		@Override
		public float getHeightOverRowBruto() {
			return 0;
		}

		@Override
		public float getHeightUnderRowBruto() {
			return 0;
		}

		@Override
		public float getHeightBruto() {
			return 0;
		}

		@Override
		public int getFontNum() {
			
			return 0;
		}

		@Override
		public void setFontNum(int num)
		{
		}

		@Override
		public void setNeedSizeRecalc(boolean val)
		{
			
		}

		@Override
		public boolean getNeedSizeRecalc() {
			
			return false;
		}

		@Override
		public boolean getNeedsPadding() {
			return false;
		}

		@Override
		public void setNeedsPadding(boolean val)
		{
		}

		/**
		 * A new all-zero NodeDimensions is built on each call, so callers may change the result
		 * without affecting later calls.
		 */
		@Override
		public NodeDimensions calcSize(boolean preserveBraces) {
			return new NodeDimensions(0,0,0);
		}

		@Override
		public NodeDimensions calcSizeDefault(boolean preserveBraces) {
			return new NodeDimensions(0,0,0);
		}

		@Override
		public void invalidateSizeSubTree() {
			
			
		}

		@Override
		public void draw(boolean isMouseOver) {
			
			
		}

		@Override
		public void drawDefault(boolean onDrag) {
			
			
		}

		@Override
		public void drawAt(float x, float y, boolean isMouseOver) {
			
			
		}

		@Override
		public void drawAtTempLoc(float x0, float y0, GraphicsHolder canvas,
				int foreColor, int backColor) {
			
			
		}

		@Override
		public ImageHolder drawToImage(int imgFontOffset, float marginX,
				float marginY, int backColor, int foreColor) {
			
			return null;
		}

		@Override
		public ImageHolder[] drawToImageSlices(
				int imgFontOffset,
				float marginX,
				float marginY,
				int backColor,
				int foreColor
				)
		{
			 return null;
		}

		/**
		 * Leaves nodeDist untouched, so the caller's NodeDist keeps its starting values, such as
		 * the Float.MAX_VALUE distance set by its no-argument constructor.
		 */
		@Override
		public void getClosestNode(DropArea dropArea, int mouseX, int mouseY, NodeDist nodeDist,float maxDist
				) {
			
			
		}

		@Override
		public void getNodesInRect(RectangleF rect, Vector<INode> nodes) {
			
			
		}

		@Override
		public INode getNode(int x0, int y0) {
			
			return null;
		}

		@Override
		public INode getLeaf(int x0, int y0) {
			
			return null;
		}

		@Override
		public void copyPos(INode node) {
			
			
		}

		@Override
		public void intersects(float x1, float y1, float x2, float y2,
				Vector intersectors) {
			
			
		}

		@Override
		public void surroundWithBraces() {
			
		}

		@Override
		public void removeBraces() {
			
		}
    	
    }
    
}
