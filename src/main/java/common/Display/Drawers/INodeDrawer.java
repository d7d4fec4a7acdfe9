/*
 * Contract for sizing, placing and painting an INode, with a selected-state flag.
 */
package common.Display.Drawers;

import common.MathNodes.INode;
import common.MathNodes.NodeDimensions;
import common.Utilities.PointF;

public interface INodeDrawer
{
    PointF calcPos(INode node);
    NodeDimensions calcSize(INode node);
    void draw(INode node, boolean selected);
}
