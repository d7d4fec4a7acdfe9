/*
 * Greater-or-equal comparison node using the ≥ symbol. It has no numeric value, so BinEval returns
 * null. canSimplify stays false because the flag is not assigned in this class.
 */
package common.MathNodes;

public class Ge extends BinaryOp {

	public static final String Op = "\u2265";
	private boolean m_bCanSimplify = false;

	public Ge() {
		super(null, NodeType.ge, null, null);
	}
	public Ge(INode left, INode right) {
		super(null, NodeType.ge, left, right);
	}
	public Ge(String ID, INode left, INode right) {
		super(ID, NodeType.ge, left, right);
	}

	public NodeType GetNodeType() {
		return NodeType.ge;
	}

	public String GetOpString() {
		return Op;
	}

	public INode Clone() {
		// The copy deep-clones both operands, keeps missing ones as null and takes no ID from this
		// node.
		return new Ge(
				GetLeft() == null ? null : GetLeft().Clone(),
				GetRight() != null ? GetRight().Clone() : null);
	}

	public boolean canSimplify() {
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
