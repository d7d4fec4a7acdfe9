/*
 * Holds one layout result: placement point per root, bounding rectangle, and font offset used.
 */
package common.Display;

public class MathLayout
{
    public Point[] rootsPlacing;
    public Rect  rect;
    public int fontOffset;
    
    public MathLayout(Point[] _rootsPlacing, Rect _rect, int fontOffset)
    {
        rootsPlacing = _rootsPlacing;
        rect = _rect;
        this.fontOffset = fontOffset;
    }
}
