/*
 * Cosine node of an expression tree: it evaluates its single operand, treats that value as
 * degrees, multiplies it by PI/180 to get radians and returns the cosine as a NumType. For
 * example, an operand of 60 gives cos(PI/3), about 0.5.
 */
package common.MathNodes;

import common.Utilities.StrictMathLocal;

public class Cos extends UnaryOp 
{
	public Cos(){super(null, NodeType.cos);}
   public Cos(INode l){super(null, NodeType.cos, l);}
   public Cos(String ID, INode left ){super(ID, NodeType.cos, left);}

   public String GetOpString(){return "cos";}
   public NumType Eval() throws EvalNonNumericException
   {   
    // A missing or non-numeric operand ends evaluation with EvalNonNumericException instead of
    // returning a null result.
    if (GetLeft() == null || !GetLeft().isNumeric())throw new EvalNonNumericException();
    {
     return new NumType( StrictMathLocal.cos( Math.PI/180* GetLeft().Eval().Value)  ) ;
    }
   }

   public NodeType GetNodeType(){return NodeType.cos;}

   
	@Override
    public NumType EvalWith(VarValue[] values)throws EvalNonNumericException
	{
	   NumType l;
	    if (GetLeft() != null )
	    {
	      l = GetLeft().EvalWith( values);
	      // If the operand yields null, control falls through to the exception below, so callers
	      // never receive null.
	      if (l != null)return new NumType(StrictMathLocal.cos( Math.PI/180* l.Value)  );
	       
	    }
	throw new EvalNonNumericException();
	    
	}


}
