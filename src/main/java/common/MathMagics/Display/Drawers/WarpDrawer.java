/*
 * Draws a node at its own laid-out position with the default routine, sizes it with
 * calcSizeDefault(true), reports its stored x and y as its position, and keeps the target node
 * array as given.
 */
package common.MathMagics.Display.Drawers;

import common.Display.Drawers.INodeDrawer;
import common.MathNodes.INode;
import common.MathNodes.NodeDimensions;
import common.Utilities.PointF;

public class WarpDrawer implements INodeDrawer {

  INode[] targetNodes = null;
  public WarpDrawer(INode[] targetNodes_) {
    targetNodes = targetNodes_;
  }

  @Override
  public void draw(INode node, boolean editCursor) {    
    node.getDisplay().drawDefault(editCursor);
  }

  @Override
  public NodeDimensions calcSize(INode node) {
    return node.getDisplay().calcSizeDefault(true);
  }

  @Override
  public PointF calcPos(INode node) {
    return new PointF(node.getDisplay().getX(), node.getDisplay().getY());
  }
}
