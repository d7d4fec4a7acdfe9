/*
 * Draws a node at its laid-out position in a chosen pen colour, swapping the shared EquationLayout
 * pen only for the call. A negative colour draws nothing, while size and position still come from
 * the defaults.
 */
package common.MathMagics.Display.Drawers;

import common.Display.Drawers.INodeDrawer;
import common.Display.EquationLayout;
import common.MathNodes.INode;
import common.MathNodes.NodeDimensions;
import common.Utilities.PointF;

public class ColorNodeDrawer implements INodeDrawer {

  /**
   * The constructor argument replaces this value before it is ever used.
   */
  int color = EquationLayout.pen;
  public ColorNodeDrawer(int color_) {
    color = color_;
  }
  @Override
  public void draw(INode node, boolean editCursor) {
    if (color >= 0) {
      int oldPen = EquationLayout.pen;
      EquationLayout.pen = color;
      node.getDisplay().drawDefault(editCursor);
      EquationLayout.pen = oldPen;
    }
  }

  @Override
  public NodeDimensions calcSize(INode node) {
    return node.getDisplay().calcSizeDefault(false);
  }

  @Override
  public PointF calcPos(INode node) {
    return new PointF(node.getDisplay().getX(), node.getDisplay().getY());
  }

}
