/*
 * Division node whose sign is ÷ (U+00F7). BinEval divides through NumType.Divide, isEquivalent
 * compares children while allowing null on both sides, and numbersToTheLeft reorders the operands.
 * doINeedBraces and doINeedBracesText decide parenthesizing from the parent's node type.
 */
package common.MathNodes;

public class Divide extends BinaryOp {
	/**
	 * Matches only the single ÷ character, given as a string or a char.
	 */
	public static boolean isDivideSign(String key){  return 	key != null && key.compareTo("\u00f7") == 0	;
}
	public static boolean isDivideSign(char key){  return 	"\u00f7".charAt(0) == key	;
}
	public static String getOpString(){return "\u00f7";}
	public Divide() {
		super(null, NodeType.divide, null, null);
	}

	public Divide(INode left, INode right) {
		super(null, NodeType.divide, left, right);
	}

	public Divide(String ID, INode left, INode right) {
		super(ID, NodeType.divide, left, right);
	}

	public Divide(String ID, INode left, INode right, boolean coupledTimes) {
		super(ID, NodeType.divide, left, right);
	}

	public NodeType GetNodeType() {
		return NodeType.divide;
	}

	public String GetOpString() {
		return getOpString();
	}

	  public NumType BinEval( NumType lval,  NumType rval) {
	    // A null right value returns the left unchanged, and a null left returns the right value,
	    // so null ÷ 4 gives 4.
	    if (rval != null) {
	      if (lval == null) {
	        lval = rval;
	      } else {
	        lval = NumType.Divide(lval, rval);
	      }
	    }
	    return lval;
	  }

	  public INode Clone(){
		  INode c = super.Clone();
		  
		  return c;
	  }

	  /**
	   * A null child matches only a null child in the same position.
	   */
	  public boolean isEquivalent(INode node){
		  return node != null && node.is( NodeType.divide) && 
				  (node.GetLeft() == null ? this.GetLeft() == null : node.GetLeft().isEquivalent( this.GetLeft())) && 
				  (node.GetRight() == null ? this.GetRight() == null : node.GetRight().isEquivalent( this.GetRight()));
	  }

	  /**
	   * Swaps operands in place when only the right is a number, e.g. x÷2 becomes 2÷x, and returns
	   * this node.
	   */
	  public INode numbersToTheLeft(){
			if (this.GetLeft()!=null && this.GetRight()!=null){
				if (!this.GetLeft().isNum() && this.GetRight().isNum()){
					INode tmp = this.GetRight();
					this.SetRight( this.GetLeft());
					this.SetLeft(tmp);
				}
			}
			return this;
		}

		
		/**
		 * Braces are needed under exp or times parents, and under a TimesFracChain that has more
		 * than one son.
		 */
		public boolean doINeedBraces(){
			boolean res = false;
			INode par = GetParent();
			if (par != null){
				NodeType parNodeType = GetParent().GetNodeType();
				
				if (parNodeType == NodeType.exp ){res = true;}
				else if (parNodeType == NodeType.times ){res = true;}
				else if (parNodeType == NodeType.TimesFracChain ){TimesFracChain c = ((TimesFracChain)par);
				if (c.sons.length > 1)res = true;
				}
			}
			return res;
		}
		
		/**
		 * The text form needs braces as the right operand of exp, or under any times or
		 * TimesFracChain parent whatever the chain size.
		 */
		public boolean doINeedBracesText (INode par){
			boolean z = false;
			if (par != null){
				NodeType parNodeType = par.GetNodeType();
				if (parNodeType == NodeType.exp && par.GetRight() == this){z = true;}
				else if (parNodeType == NodeType.times ){z = true;}
				else if (parNodeType == NodeType.TimesFracChain ){z = true;}
			}
			return z;
		}
}
