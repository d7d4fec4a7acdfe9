/*
 * Strict less-than comparison node shown as "<". BinEval gives null since a comparison has no
 * numeric value, and getCanSimplify returns a flag that stays false within this class.
 */
package common.MathNodes;

public class Lt extends BinaryOp {

	public static String Op = "<";
	private boolean m_bCanSimplify = false;

	public Lt() {
		super(null, NodeType.lt, null, null);
	}
	public Lt(INode left, INode right) {
		super(null, NodeType.lt, left, right);
	}
	public Lt(String ID, INode left, INode right) {
		super(ID, NodeType.lt, left, right);
	}

	public NodeType GetNodeType() {
		return NodeType.lt;
	}

	public String GetOpString() {
		return Op;
	}

	public INode Clone() {
		// The copy holds deep clones of both operands, null where an operand is missing, and
		// carries no ID from this node.
		return new Lt(
				GetLeft() == null ? null : GetLeft().Clone(),
				GetRight() != null ? GetRight().Clone() : null);
	}

	public boolean getCanSimplify() {
		return m_bCanSimplify;
	}

	public NumType BinEval(NumType lval, NumType rval)
			throws EvalNonNumericException 
	{
		return null;
	}
	  
	public void flipSign() {
        
    }
	
	public boolean doINeedBracesText(INode par) {
        return false;
    }
 
}
