/*
 * Shifts a node horizontally by dx only while it is drawn and restores its x afterwards, so the
 * stored layout is unchanged; calcPos reports the same shifted point, and the size comes from the
 * default.
 */
package common.MathMagics.Display.Drawers;

import common.Display.Drawers.INodeDrawer;
import common.MathNodes.INode;
import common.MathNodes.NodeDimensions;
import common.Utilities.PointF;

public class OffsetNodeDrawer implements INodeDrawer {
  int dx = 0;
  /**
   * dx is zero until this is called, which draws the node in place.
   */
  public void setDelta(int delta) {
    dx = delta;
  }
  @Override
  public PointF calcPos(INode node) {

    return new PointF(node.getDisplay().getX() + dx, node.getDisplay().getY());
  }

  @Override
  public void draw(INode node, boolean editCursor) {
    float oldX = node.getDisplay().getX();
    node.getDisplay().setX(dx + oldX);

    node.getDisplay().drawDefault(editCursor);

    node.getDisplay().setX(oldX);
  }

  @Override
  public NodeDimensions calcSize(INode node) {
    return node.getDisplay().calcSizeDefault(false);
  }
}
