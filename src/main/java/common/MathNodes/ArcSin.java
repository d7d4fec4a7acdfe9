/*
 * Inverse sine node printed as "asin", with one child.
 */
package common.MathNodes;

public class ArcSin extends UnaryOp
{
    public ArcSin()
    {
        super(null, NodeType.asin);
    }

    public ArcSin(INode l)
    {
        super(null, NodeType.asin, l);
    }
	
    public ArcSin(String ID, INode l)
    {
        super(ID, NodeType.asin, l);
    }
    
    public String GetOpString()
    {
        return "asin";
    }
    
	public NodeType GetNodeType()
	{
		return NodeType.asin;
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
