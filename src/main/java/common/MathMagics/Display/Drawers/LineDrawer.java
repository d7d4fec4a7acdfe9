/*
 * Draws a node at a point that moves linearly between two fixed points, with the progress in
 * percent held in a static value shared by every LineDrawer. draw centres the node horizontally on
 * that point with its row line on it, in the instance's colour, then restores the pen and the
 * node's position.
 */
package common.MathMagics.Display.Drawers;

import common.Display.Drawers.INodeDrawer;
import common.Display.EquationLayout;
import common.MathNodes.INode;
import common.MathNodes.NodeDimensions;
import common.Utilities.PointF;

public class LineDrawer implements INodeDrawer {

  PointF startPoint;
  PointF stopPoint;
  /**
   * Because this is static, both setVal on any instance and setValue move every line drawer at
   * once; a negative value hides the node in draw.
   */
  private static int val = 0;
  public void setVal(int val) {
    LineDrawer.val = val;
  }
  int color = 0;
  public LineDrawer(PointF startPoint_, PointF stopPoint_, int color_) {
    startPoint = startPoint_;
    stopPoint = stopPoint_;
    color = color_;
  }
  public static void setValue(int val_) {
    val = val_;
  }
  public PointF calcPos() {
    // Example: start (0,0), stop (10,20) and val 50 give (5,10).
    return startPoint.add(stopPoint.subtract(startPoint).mult((float)val / 100.0f));
  }
  
  @Override
  public PointF calcPos(INode node) {
    // Returns the bare point on the line, without the half-width and row-height offset that draw
    // applies.
    return calcPos();
  }
  
  @Override
  public void draw(INode node, boolean editCursor) {
    if (val >= 0) {
      PointF point = calcPos();
      float oldX = node.getDisplay().getX();
      float oldY = node.getDisplay().getY();

      node.getDisplay().setX(point.x - node.getDisplay().getWidthBruto() / 2.0f);
      node.getDisplay().setY(point.y - node.getDisplay().getHeightOverRowBruto());
      int oldPen = EquationLayout.pen;
      EquationLayout.pen = color;
      node.getDisplay().drawDefault(editCursor);
      EquationLayout.pen = oldPen;    

      node.getDisplay().setX(oldX);
      node.getDisplay().setY(oldY);
    }
  }
  
  @Override
  public NodeDimensions calcSize(INode node) {
    return node.getDisplay().calcSizeDefault(false);
  }

}
