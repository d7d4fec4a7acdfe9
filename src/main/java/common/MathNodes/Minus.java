/*
 * Represents subtraction, or unary negation when the left child is null. Eval either subtracts the
 * evaluated children through NumType.subtract or negates the right child. The two brace methods
 * decide when the node is wrapped in parentheses: one checks against a given parent for text
 * output, the other against the node's own parent.
 */
package common.MathNodes;

public class Minus extends BinaryOp
{
	public Minus()
	{
		super(null,NodeType.minus,null,null);
	}

	public Minus(INode left, INode right)
	{
		super(null,NodeType.minus, left,right);
	}


	public Minus(String ID,INode left, INode right)
	{
		super(ID,NodeType.minus, left,right);
	}


	public NodeType GetNodeType()
	{
		return  NodeType.minus;
	}

	 public String GetOpString()
	 {
		return "-";
	 }

	 public  NumType BinEval(NumType lval,NumType rval)
	 {
		return NumType.subtract(lval,rval);
	 }


	public INode BuildChains()
   {
		 return null;
   }

	 /**
	  * When both children are numeric, the result is left minus right, so 5 and 2 give 3. With no
	  * left child, a numeric right child is negated, so 3 gives -3. Any other shape throws
	  * EvalNonNumericException.
	  */
	 public NumType Eval() throws EvalNonNumericException
   {
		 NumType type;

		 if(GetLeft() != null && GetRight() != null &&
			GetLeft().isNumeric() && GetRight().isNumeric())
		 {
			 type = BinEval(GetLeft().Eval(),GetRight().Eval());
		 }
		 else
		 {
			 if(GetLeft() == null && GetRight() != null && GetRight().isNumeric())
			{
				NumType val;
				val = GetRight().Eval();
				type = val.negative();
			}
			 else
			 {
				throw new EvalNonNumericException();
			 }
		 }

		 return type;
   }
	
	/**
	 * The checks run in order and the first match wins. The exponent case applies only when this
	 * node is the base, not the power.
	 */
	public boolean doINeedBracesText(INode par)
	{
		boolean needsBraces = false;
		if(par == null) return needsBraces; //no braces needed
		NodeType parNodeType = par.GetNodeType();

		if(parNodeType == NodeType.exp && par.GetLeft()==this)
			needsBraces = true; //(-1)^3

	else if(parNodeType == NodeType.times || parNodeType == NodeType.frac)
		needsBraces = true; //2 * (-1)
	
	else if(parNodeType == NodeType.TimesFracChain &&  ((TimesFracChain)par).sons.length > 1)
		needsBraces = true; //a * (-1)
	else if(GetLeft()==null &&
			(parNodeType == NodeType.plus ||
			parNodeType == NodeType.minus ||
			parNodeType == NodeType.PlusMinusChain)
	)
		needsBraces = true; //(-1) + 2

		return needsBraces;
	}

	public boolean doINeedBraces()
	{
		boolean needsBraces = true;

	// Starts from the base class answer; only when that answer is no braces does the parent's type
	// decide.
	boolean superNeedsBraces = super.doINeedBraces();
		if(!superNeedsBraces)
		{
			INode par = GetParent();
			if(par == null)
			{
			 needsBraces = false;
		}
			else
			{
				NodeType parNodeType = par.GetNodeType();

			//a unary minus inside a sum keeps its braces
			if(GetLeft() == null && (parNodeType == NodeType.plus ||
									 parNodeType == NodeType.minus ||
									 parNodeType == NodeType.PlusMinusChain
									 ))
				needsBraces = true;
			else
				needsBraces = false;
		}
	}
	return needsBraces;
	}

	
}
