/*
 * Square-root node of the expression tree. It wraps one child operand, evaluates it with
 * Math.sqrt, and prints itself with the radical sign instead of the op name.
 */
package common.MathNodes;

public class Sqrt extends UnaryOp
{

    /**
     * Unicode 0x221a - Mathematical symbol for square root
     */
    public static final String sqrtStr = "\u221A";

    public Sqrt()
    {
        super(null, NodeType.sqrt);
    }

	public Sqrt(INode l)
	{
		super(null, NodeType.sqrt, l);
	}

    public Sqrt(String ID, INode left)
	{
    	super(ID, NodeType.sqrt, left);
    }
	
	public String GetOpString() {
		return "sqrt";
	}
	/**
	 * UnaryOp.SetLeft marks the child as needing braces, and this clears that flag again.
	 * Constructors that pass a child reach this override too.
	 */
	public void SetLeft(INode node) {
		super.SetLeft(node);
		if (node != null) node.setNeedsBraces(false);
	}
	
	public NodeType GetNodeType()
	{
		return NodeType.sqrt;
	}
	
	/**
	 * A missing or non-numeric child, such as a variable, raises EvalNonNumericException. A
	 * negative value gives NaN from Math.sqrt.
	 */
	public NumType Eval() throws EvalNonNumericException {
		if (GetLeft() == null || !GetLeft().isNumeric())
			throw new EvalNonNumericException();
		
		return new NumType(Math.sqrt(GetLeft().Eval().Value)); 
	}
	public String toFlatString() {
		// Variables, numbers and other unary ops follow the sign directly, as in √x. Other
		// children get parentheses when they ask for them or are not terminal.
		if (GetLeft().isVar() || GetLeft().isNum() || GetLeft() instanceof UnaryOp) {
			return Sqrt.sqrtStr + GetLeft().toFlatString();
		} else {
			if (GetLeft().doINeedBracesText(this))
				return Sqrt.sqrtStr +"(" + GetLeft().toFlatString() + ")";
			else { // left is non-unary op, non-var, non-num
				if (!GetLeft().isTerminal())
					return Sqrt.sqrtStr +"(" + GetLeft().toFlatString() + ")";
				else 
					return Sqrt.sqrtStr + GetLeft().toFlatString();
			}
		}

	}

	/**
	 * Unlike Eval, this resolves variables through values and takes the root with NumType.sqrt. A
	 * null child result also raises EvalNonNumericException.
	 */
	public NumType EvalWith(VarValue[] values) throws EvalNonNumericException {
		if (GetLeft() != null) {
			NumType val = GetLeft().EvalWith(values);
			if (val != null)
				return NumType.sqrt(val);
		}
		throw new EvalNonNumericException();
	}
}
