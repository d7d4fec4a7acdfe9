/*
 * Tangent node that reads its child's value as degrees and converts it to radians before calling
 * StrictMathLocal.tan.
 */
package common.MathNodes;

import common.Utilities.StrictMathLocal;

public class Tan extends UnaryOp
{

	public Tan()
	{
		super(null, NodeType.tan);
	}

	public Tan(INode l)
	{
		super(null, NodeType.tan, l);
	}

	public Tan(String ID, INode left)
	{
		super(ID, NodeType.tan, left);
	}

	public String GetOpString() {
		return "tan";
	}

	public NodeType GetNodeType() {
		return NodeType.tan;
	}

	public NumType Eval() throws EvalNonNumericException
	{
		if (GetLeft() == null || !GetLeft().isNumeric())
			throw new EvalNonNumericException();

		// Multiplying by PI/180 converts degrees to radians, so a child of 45 passes PI/4.
		return new NumType(StrictMathLocal.tan(Math.PI/180 * GetLeft().Eval().Value));
	}

	/**
	 * Uses the same degree conversion, with variables resolved through the values array.
	 */
	public NumType EvalWith(VarValue[] values) throws EvalNonNumericException {
		if (GetLeft() != null) {
			NumType val = GetLeft().EvalWith(values);
			if (val != null)
				return new NumType(StrictMathLocal.tan(Math.PI / 180  * val.Value));
		}
		throw new EvalNonNumericException();
	}
}
