/*
 * Paints nothing and reports no position, because calcPos returns null and callers must handle
 * that, yet still sizes the node through calcSizeDefault(true).
 */
package common.MathMagics.Display.Drawers;

import common.Display.Drawers.INodeDrawer;
import common.MathNodes.INode;
import common.MathNodes.NodeDimensions;
import common.Utilities.PointF;

public class NullNodeDrawer implements INodeDrawer {

  @Override
  public void draw(INode node, boolean editCursor) {
    
  }

  @Override
  public NodeDimensions calcSize(INode node) {
    return node.getDisplay().calcSizeDefault(true);
  }

  @Override
  public PointF calcPos(INode node) {
    return null;
  }

}
