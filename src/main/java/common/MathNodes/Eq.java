/*
 * Equation node joining two sides with "=": numeric evaluation gives null, it never needs braces
 * in text, and it carries a canSimplify flag that starts false.
 */
package common.MathNodes;

public class Eq extends BinaryOp {
	  public Eq(){
		  super(null, NodeType.equal, null, null);
	  }

	  public Eq(INode left, INode right){
		  super(null, NodeType.equal, left, right);
	  }

	  public Eq(String ID, INode left, INode right){
		  super(ID, NodeType.equal, left, right);
	  }


	  public NodeType GetNodeType(){
		  return NodeType.equal;
	  }

	  public String GetOpString(){
		return "=";
	  }


	  public NumType BinEval(NumType lval,  NumType rval) throws EvalNonNumericException
	  {
	    
	    return null;
	  }

	  public INode Clone(){
		  // Deep-copies both sides into a new Eq, which gets no ID and keeps the default
		  // canSimplify of false.
		  return new Eq(GetLeft() == null? null : GetLeft().Clone(), (GetRight() != null?GetRight().Clone():null));
	  }

	  
	  public boolean getCanSimplify(){
		  return this.m_bCanSimplify;
	    }
    public void setCanSimplify(boolean val){ m_bCanSimplify = val; }
	  
	  private boolean m_bCanSimplify = false;
	  
	  

	  public void flipSign() {
	    
	  }
	  
		public boolean doINeedBracesText (INode par){
			return false;
		}
	}
