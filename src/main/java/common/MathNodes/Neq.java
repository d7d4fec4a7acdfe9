/*
 * Holds a not-equal relation between two child nodes, shown with the Unicode not-equal sign held
 * in op, and keeps a simplify flag that callers read and set.
 */
package common.MathNodes;

public class Neq extends BinaryOp
{
	public final String op = "\u2260";
	private boolean m_bCanSimplify = false;

	public Neq()
	{
		super(null,NodeType.neq,null,null);
	}

	public Neq(INode left, INode right)
	{
		super(null,NodeType.equal, left,right);
	}


	public Neq(String ID,INode left, INode right)
	{
		super(ID,NodeType.equal, left,right);
	}


	public NodeType GetNodeType()
	{
		return  NodeType.neq;
	}

	 public String GetOpString() {
		return op;
	}

	 /**
	  * The copy gets cloned children but no ID, and its simplify flag starts as false.
	  */
	 public INode Clone()
   {
		 return  new Neq(GetLeft()==null ? null : GetLeft().Clone(),
							  GetRight() != null ? GetRight().Clone() : null);
   }

	public boolean getCanSimplify()
	{
		return m_bCanSimplify;
	}

	public void setCanSimplify(boolean val)
	{
		m_bCanSimplify=val;
	}

	public  NumType BinEval(NumType lval,NumType rval) throws EvalNonNumericException
	{
		return  null;
	}

	public void flipSign()
	{
	}

	public boolean doINeedBracesText(INode par) {return false;}
}
