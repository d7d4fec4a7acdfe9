package common.MathNodes;

import common.Engine.MathEngine;

public class Times extends BinaryOp{
	

	public boolean coupled = false;

	/**
	 * Unicode 0x00d7 - Multiplication sign
	 */
	public static final String xSign = "\u00D7";

    /**
     * Static, so the chosen sign applies to every Times node at once.
     */
    private static boolean useXsign = true;

    public static void setBasicSign(boolean useBasicSign){
        // A true argument selects the multiplication sign and false selects the asterisk, despite
        // the parameter name.
        useXsign = useBasicSign;
    }

    /**
     * Detects if a key is a type of times key.
     * @param key A string value of a key.
     * @return True if the key is a times key.
     */
    public static boolean isTimesSign(String key){
        boolean result = false;
        if(key != null){
            // Either the multiplication sign or an asterisk counts; a null key gives false.
            if(xSign.equalsIgnoreCase(key))
                result = true;
            else if(key.equalsIgnoreCase("*"))
                result = true;
        }
        return result;
    }

    /**
     * Detects if a key is a type of times key.
     * @param key A character value of a key.
     * @return True if the key is a times key.
     */
    public static boolean isTimesSign(char key){
        return xSign.charAt(0) == key || key == '*';
    }
	public Times()
	{
		super(null, NodeType.times, null, null);
	}

	public Times(INode left, INode right)
	{
		super(null, NodeType.times, left, right);
		coupled = false;
	}

	public Times(String ID, INode left, INode right)
	{
		super(ID, NodeType.times, left, right);
		coupled = false;
	}

	public Times(String ID, INode left, INode right, boolean coupledTimes)
	{
		super(ID, NodeType.times, left, right);
		coupled = coupledTimes;
	}

    /**
     * Gets the operator string that symbolizes times.
     * @return A string that symbolizes times.
     */
    public static String getOpString(){
        return useXsign? xSign : "*";
    }
	
	public NodeType GetNodeType() {
		return NodeType.times;
	}

    @Override
    public String GetOpString() {
        return getOpString();
    }

    public NumType BinEval(NumType lval, NumType rval) {
		if (rval != null) {
			// With no left value the right value is returned alone; with no right value the left
			// is returned unchanged, which may be null.
			if (lval == null)
				lval = rval;// case of no left value - use right
			else
				lval = NumType.Mult(lval, rval);
		}
		return lval;
	}

	/**
	 * clone a Times node, pay attention to coupled property
	 */
	public INode Clone()  {
		INode c  = super.Clone();
		Times t = ( Times) c;
		// The coupled flag is copied here by hand after the base clone.
		t.coupled = coupled;
		return c;
	}

	public boolean isEquivalent(INode node)
	{
		if (node == null) return false;
		
		// Both sides are cloned before unfolding, so the chains are built from copies and neither
		// tree is passed to the unfold step itself.
		INode cloneThis = this.Clone();
		INode cloneNode = node.Clone();

		if ((node != null) && cloneNode == null) {
			cloneNode = node.Clone();
		}
		
		TimesFracChain chainThis = new TimesFracChain();
		MathEngine.unfoldTimesFracChain(chainThis,Op.Times, cloneThis);
		
		TimesFracChain chainNode = new TimesFracChain();
		MathEngine.unfoldTimesFracChain(chainNode,Op.Times, cloneNode);
			
		// Compares the flattened product and fraction chains, so equivalence does not depend on
		// how the tree is nested.
		return chainThis.isEquivalent(chainNode);

	}
	
	/** swaps the children so that a number on the right moves to the left.
	 * @return this node
	 */
	public INode numbersToTheLeft() {
		if (this.GetLeft() == null || this.GetRight() == null)  return this;
		// Swaps only when the right child is a number and the left is not; two numbers keep their
		// order.
		if (!GetLeft().isNum() && GetRight().isNum()) {
			INode tmp = GetRight();
			this.SetRight(GetLeft());
			this.SetLeft(tmp);
		}
		return this;
	}




	public boolean doINeedBracesText(INode par) {
		// redefine functionality for exp -> needs braces on the right
		if (par != null) {
			// Braces are needed only as the right operand of exp.
			NodeType parNodeType = par.GetNodeType();
			return (parNodeType == NodeType.exp && par.GetRight() == this);
		} else return false;
	}
}
