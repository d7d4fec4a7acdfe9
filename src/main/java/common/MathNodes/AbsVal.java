/*
 * Absolute-value node: one child printed between vertical bars, evaluated as NumType.abs of the
 * child.
 */
package common.MathNodes;

public class AbsVal extends UnaryOp
{
    public AbsVal(INode l)
    {
        super(null, NodeType.Abs);
        SetLeft(l);
    }
	
	/**
	 * The bars already group the child, so setting a child clears its own need for braces.
	 */
	public void SetLeft(INode child)
	{
		super.SetLeft(child);
		if (child!=null)
		{
			child.setNeedsBraces(false);
		}
	}
    
    public AbsVal(String ID, INode l)
    {
        super(ID, NodeType.Abs);
        SetLeft(l);
    }
    
    public String GetOpString()
    {
        return "|";
    }
    
	@Override
	public String toFlatString()
	{
		return GetLeft() != null ? GetLeft().getNeedsBraces() ? "|(" + GetLeft().toFlatString() + ")|" : "|" + GetLeft().toFlatString() + "|" : "||";
	}
	
    // eval overrides
    public NumType Eval() throws EvalNonNumericException
    {
		// Eval requires a numeric child, while EvalWith evaluates the child with the given values
		// instead.
		if (!GetLeft().isNumeric())
		{
			throw new EvalNonNumericException();
		}
        return NumType.abs(GetLeft().Eval());
    }
    
    public NumType EvalWith(VarValue[] values) throws EvalNonNumericException
    {
        NumType v = GetLeft().EvalWith(values);
		return NumType.abs(v);
    }
}
