/*
 * Inverse cosine node printed as "acos", with one child.
 */
package common.MathNodes;

public class ArcCos extends UnaryOp
{
    public ArcCos()
    {
        super(null, NodeType.acos);
    }

    public ArcCos(INode l)
    {
        super(null, NodeType.acos, l);
    }
	
    public ArcCos(String ID, INode l)
    {
        super(ID, NodeType.acos, l);
    }
    
    public String GetOpString()
    {
        return "acos";
    }
	
	public NodeType GetNodeType()
	{
		return NodeType.acos;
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
