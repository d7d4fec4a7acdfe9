/*
 * Power node with the base on the left and the exponent on the right, evaluated through
 * NumType.Pow. Building it with operands also flags the base for parentheses unless the base is a
 * simple atom, and the flat text uses a superscript two for squares.
 */
package common.MathNodes;

public class Exp extends BinaryOp {

    public static final String squareStr = "\u00b2";

    /**
     * The base stays without braces only for e, i, pi, a variable or a positive integer Num. The
     * Num test runs last and decides alone, so 3^x stays bare while a base of -2 or 2.5 gets
     * braces.
     */
    public void setLeftBraces() {
        if (GetLeft()!=null) 
        {
            boolean leftNeedsBraces = true;
            if (
                GetLeft().GetNodeType()==NodeType.E || 
                GetLeft().GetNodeType()==NodeType.I || 
                GetLeft().GetNodeType()==NodeType.Pi || 
                GetLeft().GetNodeType()==NodeType.var )
            {
                leftNeedsBraces = false;
            }
            if (GetLeft().isNum()) {
                Num num = (Num)GetLeft();
                if (num.isInt() && num.GetValue()>0)
                    leftNeedsBraces = false;
                else
                    leftNeedsBraces = true;
            }
            if (leftNeedsBraces)
                GetLeft().setNeedsBraces(true);
        }
    }	
	/**
	 * No operands exist yet, so the braces check on the base is skipped here.
	 */
	public Exp() {
		super(null, NodeType.exp, null, null);
	} 
	public Exp(INode left, INode right) {
		super(null, NodeType.exp, left, right);
		setLeftBraces();
	}
	public Exp(String ID, INode left, INode right) {
		super(ID, NodeType.exp, left, right);
		setLeftBraces();
	}

	public String toFlatString() {
	    // For x^2 this gives "x²"; any other exponent falls back to the generic binary text.
	    if (GetRight()!=null && GetRight().isTwo())
	        return GetLeft().toFlatString()+squareStr;
	    else
	        return super.toFlatString();
	}
	public NodeType GetNodeType() {
		return NodeType.exp;
	}
	public String GetOpString() {
		return "^";
	}
	public NumType BinEval(NumType rval, NumType lval) {
		return NumType.Pow(rval, lval);
	}
	public boolean isNumeric() {
	    // A power with no base is never numeric, whatever the exponent.
	    if (GetLeft()==null)
	        return false;
		return super.isNumeric();
	}

	public boolean doINeedBracesText(INode par) {
        return false;        
    }

}
