/*
 * Division node whose glyph, "/" or the division sign, is chosen by one static switch shared by
 * every Frac. It evaluates with a missing operand taken as one. Its flat text wraps the whole
 * fraction in parentheses only under a power.
 */
package common.MathNodes;

public class Frac extends BinaryOp {

	public static final String basicSign = "\u00F7";
	/**
	 * Static, so setBasicSign changes the text of all fractions at once.
	 */
	static boolean useBasicSign = false;
	
	public static void setBasicSign(boolean val) {
	    useBasicSign = val;
	}
	public static String getSign() {
	    if (useBasicSign)
	        return basicSign;
	    else
	        return "/";
	}
	

	
	/**
	 * Either glyph counts as a fraction sign, whichever one is currently used for output.
	 */
	public static boolean isFracSign(char key) {
	    return (key==basicSign.charAt(0) || '/'==key );
	}
	public static char[] getFracSigns() {
	    return new char[] {basicSign.charAt(0), '/'};
	}

	
	public static boolean isFracSign(String key) {
        boolean result=false;
        // A null key is never a fraction sign.
        if (key!=null) {
            if (basicSign.equalsIgnoreCase(key))
                result = true;
            else if ("/".equalsIgnoreCase(key))
                result = true;
        }
        return result;
    }

	public Frac() {
		super(null, NodeType.frac, null, null);
	}
	
	public Frac(INode left, INode right) {
		super(null, NodeType.frac, left, right);
	} 
	public Frac(String ID, INode left, INode right) {
		super(ID, NodeType.frac, left, right);
	}
 
	public NodeType GetNodeType() {
		return NodeType.frac;
	}

	public String GetOpString() {
	    return getSign();
	}

	public NumType BinEval(NumType lval, NumType rval) {
		// A missing operand counts as one, so a Frac with only a right side of 4 evaluates as 1/4.
		return NumType.Divide( lval==null? NumType.One():lval, rval==null? NumType.One():rval);
	}

	public String toFlatString() {
	    StringBuilder sb = new StringBuilder();
	    // braces on this elements if exponent
	    boolean addBraces = doINeedBracesText(GetParent());

	    if (addBraces) sb.append("(");

	    // the left leaf
	    if (GetLeft()==null) {
	        sb.append("1");
	    }
	    else {
	        // A son is printed bare only when its doINeedBracesText(this) returns true. A nested
	        // Frac answers false for a Frac parent, so (a/b)/c keeps its parentheses.
	        if (GetLeft().doINeedBracesText(this))
	            sb.append(GetLeft().toFlatString());
	        else
	            sb.append("(").append(GetLeft().toFlatString()).append(")");
	    }
	    // the sign
	    sb.append(getSign());

        // the right leaf
        if (GetRight()==null) {
            sb.append("1");
        }
        else {
            // Terminal leaves on the right are printed bare without being asked.
            if (GetRight().isTerminal())
                sb.append(GetRight().toFlatString());
            else if (GetRight().doINeedBracesText(this))
                sb.append(GetRight().toFlatString());
            else
                sb.append("(").append(GetRight().toFlatString()).append(")");
        }

        if (addBraces) sb.append(")");
        
	    return sb.toString();
	}

    public boolean doINeedBracesText(INode par) {
        // Only a power parent makes the fraction wrap itself, as in (a/b)^2.
        if (par==null)
            return false;
        if (par.GetNodeType()==NodeType.exp)
            return true;
        return false;
        
    }
}
