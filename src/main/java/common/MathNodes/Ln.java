/*
 * Natural logarithm of one argument, printed as "ln". Eval and EvalWith always throw
 * EvalNonNumericException, so a tree containing this node yields no number even when all variable
 * values are supplied.
 */
package common.MathNodes;

public class Ln extends UnaryOp {

	public Ln() {
		super(null, NodeType.ln);
	}
	public Ln(INode l) {
		super(null, NodeType.ln, l);
	}
	public Ln(String ID, INode left) {
		super(ID, NodeType.ln, left);
	}


	public String GetOpString()
	{
		return "ln";
	}


	public NumType Eval() throws EvalNonNumericException {
		throw new EvalNonNumericException();

	}


	public NodeType GetNodeType()
	{
		return NodeType.ln;
	}
    /* (non-Javadoc)
     * @see common.MathNodes.INode#EvalWith(common.MathNodes.VarValue[])
     */
    public NumType EvalWith(VarValue[] values) throws EvalNonNumericException {
        throw new EvalNonNumericException();
    }
}
