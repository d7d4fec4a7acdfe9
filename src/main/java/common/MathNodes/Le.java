/*
 * Less-or-equal comparison node shown as ≤. A comparison has no numeric value, so BinEval returns
 * null. getCanSimplify returns a flag that this class initialises false and never changes.
 */
package common.MathNodes;

public class Le extends BinaryOp {
	
	public static final String Op = "\u2264";
	private boolean m_bCanSimplify = false;

	public Le() {
		super(null, NodeType.le, null, null);
	}
	public Le(INode left, INode right) {
		super(null, NodeType.le, left, right);
	}
	public Le(String ID, INode left, INode right) {
		super(ID, NodeType.le, left, right);
	}

	public NodeType GetNodeType() {
		return NodeType.le;
	}

	public String GetOpString() {
		return Op;
	}

	public INode Clone() {
		// Builds a fresh Le over deep copies of both operands and keeps null operands null. The
		// copy gets no ID from this node.
		return new Le(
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
