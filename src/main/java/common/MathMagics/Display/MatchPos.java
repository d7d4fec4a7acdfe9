/*
 * Pairs a node with two points, and calc returns from plus (from minus to) scaled by val.
 */
package common.MathMagics.Display;

import common.MathNodes.INode;
import common.Utilities.PointF;

class MatchPos{
    public INode node;
    public PointF from;
    public PointF to;
    
    PointF calc(int val){
        return from.add(from.subtract(to).mult(val));
    }
}
