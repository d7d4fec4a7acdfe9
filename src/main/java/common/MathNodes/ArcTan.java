/*
 * Inverse tangent node printed as "atan", with one child.
 */
package common.MathNodes;

public class ArcTan extends UnaryOp
{
    public ArcTan()
    {
        super(null, NodeType.atan);
    }

    public ArcTan(INode l)
    {
        super(null, NodeType.atan, l);
    }
	
    public ArcTan(String ID, INode l)
    {
        super(ID, NodeType.atan, l);
    }
    
    public String GetOpString()
    {
        return "atan";
    }
	
	public NodeType GetNodeType()
	{
		return NodeType.atan;
	}

    // eval overrides
    public NumType Eval() throws EvalNonNumericException
    {
    	// Both evaluation paths always throw, so this node never yields a number.
    	throw new EvalNonNumericException(); 
    }
    
    public NumType EvalWith(VarValue[] Values) throws EvalNonNumericException
    {
    	throw new EvalNonNumericException(); 
    }
}
