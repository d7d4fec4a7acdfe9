/*
 * Two-component vector node whose left and right children are the x and y parts, printed as (x,y).
 */
package common.MathNodes;

public class Vec2D extends BinaryOp
{
    public Vec2D(String ID, INode x, INode y)
    {
    	super(ID, NodeType.Vec2D, x, y);
    }

    public Vec2D (INode x, INode y)
    {
        super(null, NodeType.Vec2D, x, y);
    }

    @Override
    public String toFlatString() {
        // A missing component prints as empty, so a vector with no y child gives (x,).
        return "(" + (GetLeft() != null ? GetLeft().toFlatString() : "") + "," + (GetRight() != null ? GetRight().toFlatString() : "") + ")";
    }

    public String GetOpString()
    {
        return ",";
    }

    
    /**
     * Vectors have no numeric value here, so evaluation yields null.
     */
    public NumType BinEval(NumType lval, NumType rval) throws EvalNonNumericException {
        return null;
    }
  
    @Override
    public boolean doINeedBracesText(INode par)
    {
        return true;
    }

    public boolean getNeedsBraces() {
        return true;
    }
}
