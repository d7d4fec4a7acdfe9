/*
 * Strict greater-than comparison node printed as ">". BinEval yields null because a comparison has
 * no numeric value, and getCanSimplify reports a flag that this class leaves false.
 */
package common.MathNodes;

public class Gt extends BinaryOp {

		public static final String Op = ">";
		private boolean m_bCanSimplify = false;

		public Gt() {
			super(null, NodeType.gt, null, null);
		}
		public Gt(INode left, INode right) {
			super(null, NodeType.gt, left, right);
		}
		public Gt(String ID, INode left, INode right) {
			super(ID, NodeType.gt, left, right);
		}

		public NodeType GetNodeType() {
			return NodeType.gt;
		}

		public String GetOpString() {
			return Op;
		}

		public INode Clone() {
			// Operands are cloned deeply and null ones stay null. The constructor used passes no
			// ID, so the copy does not share this node's ID.
			return new Gt(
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
