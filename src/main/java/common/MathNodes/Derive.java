/*
 * Derivative operator node: its flat text is "d/d", then the left operand, then the right operand
 * in parentheses, with each child's start offset recorded in positions. Numeric evaluation through
 * BinEval gives null, and equivalence compares the node type and both children recursively.
 */
package common.MathNodes;

import java.util.HashMap;

public class Derive extends BinaryOp {
	public Derive() {
		super(null, NodeType.Derive, null, null);
	}

	public Derive(INode left, INode right) {
		super(null, NodeType.Derive, left, right);
	}

	public Derive(String ID, INode left, INode right) {
		super(ID, NodeType.Derive, left, right);
	}

	public NodeType GetNodeType() {
		return NodeType.Derive;
	}

	public String GetOpString() {
		return "d/d";
	}

	
	@Override
	public void toFlatString(StringBuilder sb, HashMap<String, Integer> positions) 

	{
		sb.append( "d/d");
		
		if (GetLeft() != null){
			// Offsets are stored before a child is appended, so they mark where its text starts; a
			// left child "x" starts at 3.
			positions.put(GetLeft().getID(), sb.length());
			GetLeft().toFlatString(sb, positions);
		}
		
	    sb.append( "(");
		if (GetRight() != null)
		{
			positions.put(GetRight().getID(), sb.length());
		  GetRight().toFlatString(sb, positions);
		}
		sb.append( ")");
	}

	
	
	@Override
    public NumType BinEval(NumType lval, NumType rval)
	{
	  return null;
	}

	  public INode Clone(){
		  INode c = super.Clone();
		  
		  return c;
	  }

	  
	  /**
	   * The other node's children are dereferenced directly, so both nodes must have left and
	   * right children set.
	   */
	  public boolean isEquivalent(INode node){
		  return node != null 
				  && node.GetNodeType() == this.GetNodeType()
				  &&  node.GetLeft().isEquivalent(this.GetLeft())
				  && node.GetRight().isEquivalent(this.GetRight()) ;
	  }
	  
		/**
		 * Braces are needed only when this node is the right operand of an exp node.
		 */
		public boolean doINeedBracesText (INode par){
			boolean z = false;
			if (par != null){
				NodeType parNodeType = par.GetNodeType();
				if (parNodeType == NodeType.exp && par.GetRight() == this){z = true;}
			}
			return z;
		}
	  
}
