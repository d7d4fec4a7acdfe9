/*
 * Base for nodes with a left and a right operand. Subclasses supply the operator text and BinEval,
 * which combines the two evaluated operands. Shared code evaluates, flattens to text while
 * recording where each child starts, locates a node's offset in that text, and decides when plus-
 * or minus-like nodes need braces.
 */
package common.MathNodes;

import java.util.HashMap;

public abstract class BinaryOp extends BaseNode
{
	protected BinaryOp(String ID, NodeType type, INode l, INode r)
	{
		super(ID, type);
		SetLeft(l);
		SetRight(r);
        nodeDisplay.setNeedsPadding(false);
	}
	
    public NumType Eval() throws EvalNonNumericException
    {
		// Eval needs both children present and numeric, while isNumeric treats a missing child as
		// numeric, so a node may pass isNumeric yet throw here.
		if(GetLeft()==null || GetRight()==null || !GetLeft().isNumeric() || !GetRight().isNumeric())
		{
			throw new EvalNonNumericException();
		}
        return BinEval(GetLeft().Eval(), GetRight().Eval());
    }
	
    // eval overrides
    public NumType EvalWith(VarValue[] values) throws EvalNonNumericException
    {
    	if (GetLeft()==null || GetRight()==null)
    	{
    		throw new EvalNonNumericException();
    	}
        return BinEval(GetLeft().EvalWith(values), GetRight().EvalWith(values));
    }
    
	public boolean isNumeric()
	{
		return (GetLeft()==null || GetLeft().isNumeric()) && (GetRight()==null || GetRight().isNumeric());
	}
	
	public abstract NumType BinEval(NumType l, NumType r) throws EvalNonNumericException;
    public abstract String GetOpString();
    
	/**
	 * Each child's start offset in sb is stored under its ID. When braces are needed, each operand
	 * is wrapped on its own, giving "(l)op(r)" rather than "(l op r)".
	 */
	public void toFlatString(StringBuilder sb, HashMap<String, Integer> positions)
	{
		boolean addBraces = doINeedBracesText(GetParent());
		if (addBraces)
		{
			sb.append("(");
			if (GetLeft() != null)
			{
				positions.put(GetLeft().getID(), sb.length());
				GetLeft().toFlatString(sb, positions);
			}
			sb.append(")");
			sb.append(GetOpString());
			sb.append("(");
			if (GetRight() != null)
			{
				positions.put(GetRight().getID(), sb.length());
				GetRight().toFlatString(sb, positions);
			}
			sb.append(")");
		}
		else
		{
			if (GetLeft() != null)
			{
				positions.put(GetLeft().getID(), sb.length());
				GetLeft().toFlatString(sb, positions);
			}
			sb.append(GetOpString());
			if (GetRight() != null)
			{
				positions.put(GetRight().getID(), sb.length());
				GetRight().toFlatString(sb, positions);
			}
		}
	}
	
	public int findInFlatStringInner(INode node)
	{
		int resL = -1;
		if (GetLeft()!=null)
		{
			resL = GetLeft().findInFlatString(node);
		}
		if (resL>=0)
		{
			return resL;
		}
		int resR = GetRight().findInFlatString(node);
		if (resR>=0)
		{
			// The right operand's offset is shifted by the left text and operator lengths, e.g.
			// left "ab", op "+", hit at 0 in the right gives 3.
			resL = (GetLeft()!=null ? GetLeft().toFlatString().length() : 0) + GetOpString().length() + resR;
		}
		else
		{
			resL = -1;
		}
		return resL;
	}
	
	/**
	 * Only plus, minus and PlusOrMinus are considered apart from the exponent-base case. They are
	 * braced under times, as the right side of a minus, and in a TimesFracChain unless the chain's
	 * isOnlyMechane or isOnlyMone holds for this node. Other parents defer to the base rule.
	 */
	public boolean doINeedBraces()
	{
		boolean result = false;
		INode par = GetParent();
		if (par!=null)
		{
			if ((par.GetNodeType() == NodeType.exp) && (par.GetLeft() == this))
			{
				result = true;
			}
			else
			{
				if ((GetNodeType() == NodeType.plus) || (GetNodeType() == NodeType.minus) || (GetNodeType() == NodeType.PlusOrMinus))
				{
					if (par.GetNodeType() == NodeType.TimesFracChain)
					{
						TimesFracChain chain = ((TimesFracChain)par);
						if (chain.isOnlyMechane(this) || chain.isOnlyMone(this))
						{
							// do not brace if this is the single mechane or mone in the times frac chain
						}
						else
						{
							result = true;
						}
					}
					else if ((par.GetNodeType() == NodeType.times))
					{
						result = true;
					}
					else if (par.GetNodeType() == NodeType.minus && par.GetRight()==this)
					{
						// A+(B-C)
						result = true;
					}
					else if (par.GetNodeType() == NodeType.PlusMinusChain)
					{
						PlusMinusChain chain = ((PlusMinusChain)par);
						// For a PlusMinusChain parent, the node's own brace flag is set when its
						// operator in the chain is Minus; result is left false.
						if (chain.sons[chain.whichSon(this)].op == Op.Minus && this.GetNodeType()!=NodeType.frac)
						{
							this.setNeedsBraces(true);
						}
					}
					else
					{
						result = super.doINeedBraces();
					}
				}
			}
		}
		return result;
	}
}
