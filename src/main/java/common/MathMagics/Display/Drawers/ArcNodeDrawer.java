/*
 * Draws a node at a point that moves along a circular arc between two fixed points, with the
 * progress given as a percentage. The constructor computes the circle once, and setValue changes
 * the percentage. draw and calcPos(INode) both put the node's horizontal middle and its row line
 * on the current arc point. draw also moves the node and swaps the shared pen colour for the
 * duration of the call, then restores both.
 */
package common.MathMagics.Display.Drawers;

import common.Display.Drawers.INodeDrawer;
import common.Display.EquationLayout;
import common.MathNodes.INode;
import common.MathNodes.NodeDimensions;
import common.Utilities.MathLib;
import common.Utilities.PointF;

public class ArcNodeDrawer implements INodeDrawer {
  
  PointF center;
  PointF startPoint;
  PointF stopPoint;
  /**
   * Progress along the arc in percent: 0 gives the start angle and 100 the stop angle; values
   * outside that range go past the ends.
   */
  int val = 0;
  boolean topArc = true;
  double radius = 0;
  double startAng = 0;
  double stopAng = 0;
  int color = 0;
  
  public ArcNodeDrawer(PointF startPoint_, PointF stopPoint_, boolean topArc_, int color_) {
    startPoint = startPoint_;
    stopPoint = stopPoint_;
    topArc = topArc_;
    color = color_;
    calcArc();
  }
  
  private void calcArc() {
    // Both points in the same height
    if (startPoint.y == stopPoint.y) {
      center = new PointF((startPoint.x + stopPoint.x) / 2, startPoint.y);
    } else {
      center = new PointF();
      center.y = java.lang.Math.max(startPoint.y, stopPoint.y);
      PointF basePoint;
      if (startPoint.y > stopPoint.y) {
        basePoint = startPoint;
      } else {
        basePoint = stopPoint;
      }
      // The formula divides by the difference in x, so two points at different heights must not
      // share an x. Example: start (0,0), stop (4,4): the base is (4,4) and center.x = ((4-0)² +
      // (0-16)) / (2·(0-4)) = 0, so the center is (0,4) and the radius to both points is 4.
      PointF stopPoint_ = basePoint == startPoint ? stopPoint : startPoint;
      // Center lies at the height of the lower point, equidistant from both points
      center.x = ((basePoint.y - stopPoint_.y) * (basePoint.y - stopPoint_.y) +
                  (stopPoint_.x * stopPoint_.x - basePoint.x * basePoint.x)) / (2 * (stopPoint_.x - basePoint.x));
    }
    
    // The radius is measured from the start point; the stop point lies at the same distance
    // because of how the center was chosen.
    radius = (float)startPoint.dist(center);
    PointF vec = startPoint.subtract(center);
    startAng = MathLib.atan2(vec.y, vec.x);
    vec = stopPoint.subtract(center);
    stopAng = MathLib.atan2(vec.y, vec.x);
  }
  
  public void setValue(int val) {
    this.val = val;
  }
  
  private PointF calcPos() {
    // Linear interpolation of the angle, for example startAng 0, stopAng π and val 50 give π/2.
    double ang = startAng + val / 100.0 * (stopAng - startAng);
    
    double d = (180 * ang) / Math.PI;
    // When topArc is false the sine term is negated, which mirrors the point across the center's
    // row.
    PointF point = center.add(new PointF((float)java.lang.Math.cos(ang), (float)java.lang.Math.sin(ang) * (topArc ? 1 : -1)).mult((float)radius));
    
    return point;
  }
  
  @Override
  public PointF calcPos(INode node) {
    PointF point = calcPos();
    node.getDisplay().getX();
    node.getDisplay().getY();
    return new PointF(point.x - node.getDisplay().getWidthBruto() / 2.0f, point.y - node.getDisplay().getHeightOverRowBruto());
  }
  
  @Override
  public void draw(INode node, boolean editCursor) {
    PointF point = calcPos();
    float oldX = node.getDisplay().getX();
    float oldY = node.getDisplay().getY();
    
    node.getDisplay().setX(point.x - node.getDisplay().getWidthBruto() / 2.0f);
    node.getDisplay().setY(point.y - node.getDisplay().getHeightOverRowBruto());
    // The pen is static and shared, so it is put back straight after drawing; restoring x and y
    // leaves the node's laid-out position unchanged.
    int oldPen = EquationLayout.pen;
    EquationLayout.pen = color;
    node.getDisplay().drawDefault(editCursor);
    EquationLayout.pen = oldPen;    
    
    node.getDisplay().setX(oldX);
    node.getDisplay().setY(oldY);
  }
  
  @Override
  public NodeDimensions calcSize(INode node) {
    return node.getDisplay().calcSizeDefault(false);
  }
}
