/*
 * Wraps a NumType as a numeric leaf of the expression tree. The constructors choose the
 * representation: a double, a fraction from mone and mechane, or a new NumType built from another.
 * Eval hands back the held NumType, and toFlatString writes the value as text and records its
 * position. adjustNeedsBraces decides parentheses for negative values from the parent's type and
 * the node's place in a chain.
 */
package common.MathNodes;

import common.Engine.SimplifyLevel;
import common.Engine.SimplifyStepCheck;
import common.Utilities.Utils;

import java.util.HashMap;

public class Num extends BaseNode
{
	/**
	 * flipSign and setNumType replace this object, while SetRepMethod and Derive change it in
	 * place.
	 */
	private NumType m_pNumType;

	// NodeType
	
	public NodeType GetNodeType()
	{
		return  NodeType.num;
	}

	public Num(double val)
	{
		super(null,NodeType.num);
		m_pNumType = new NumType(val);
	}

	public Num(String ID,double val)
	{
		super(ID,NodeType.num);
		m_pNumType = new NumType(val);
	}

	public Num(NumType n)
	{
		super(null,NodeType.num);
		m_pNumType = new NumType(n);
	}

	public Num(NumType n,enumRepMethod repMethod)
	{
		super(null,NodeType.num);
		m_pNumType = new NumType(n);
		m_pNumType.repMethod = repMethod;
	}

	/**
	 * Unlike the constructor without an ID, this one switches a value with a nonzero Mechane from
	 * Double to Rational representation.
	 */
	public Num(String ID,NumType n)
	{
		super(ID,NodeType.num);
		m_pNumType = new NumType(n);

		if(m_pNumType.Mechane != 0 &&
			m_pNumType.repMethod == enumRepMethod.Double )
		{
			m_pNumType.repMethod = enumRepMethod.Rational;
		}
	}

	public Num(int mone,int mechane)
	{
		super(null,NodeType.num);
		m_pNumType = new NumType(mone,mechane);
		m_pNumType.repMethod = enumRepMethod.Rational;
	}

	public Num(int intVal,int mone,int mechane)
	{
		super(null,NodeType.num);
		m_pNumType = new NumType(intVal,mone,mechane);
		m_pNumType.repMethod = enumRepMethod.Rational;
	}

	public INode BuildChains()
	{
		return this;
	}

	public void flipSign()
	{
	 m_pNumType = m_pNumType.negative();
	}

	public enumRepMethod GetRepMethod()
	{
	 return m_pNumType.repMethod;
	}

	public void SetRepMethod(enumRepMethod value)
	{
	 m_pNumType.repMethod = value;
	}

	public int GetMone() { return m_pNumType.Mone; }
	public int GetMoneAsFrac() { return m_pNumType.GetMoneAsFrac(); }
	public int GetMechane(){ return m_pNumType.Mechane; }
	public double GetValue(){ return m_pNumType.Value; }

	 public boolean isNumeric() { return true; }
	 public boolean isZero() { return m_pNumType.Value == 0; }
	 public boolean isOne() { return m_pNumType.Value == 1; }
	 public boolean isMinusOne() { return m_pNumType.Value == -1; }

	 /**
	  * Only Value, Mone and IntVal are zeroed; Mechane keeps its old value.
	  */
	 public void Derive(String var)
	{
		 m_pNumType.Value = 0;
		 m_pNumType.Mone = 0;
		 m_pNumType.IntVal = 0;
	}

	public INode Simplify(SimplifyLevel level, SimplifyStepCheck stepCheck)
	{
	 return this;
	}

	public INode GetLeft() { return null; }
	public void SetLeft(INode val) { }

	public INode GetRight() { return null; }
	public void SetRight(INode value) { }


	/**
	 * Equality is by Value alone, so other representation fields are ignored, and any exception
	 * from Eval is swallowed and counts as unequal.
	 */
	public boolean isEqual(INode node)
	{
		if(node == null || !node.isNum())
			return false;

		try
		{
			NumType val = node.Eval();
			if(val.Value == GetValue())
				return true;
		}
		catch(Exception ex1)
		{
		}

		return false;
	}

	public void setNumType(NumType numType)
	{
		m_pNumType = numType;
	}
	
	/**
	 * Returns the held object itself, so changes a caller makes to the result show up in this
	 * node.
	 */
	public NumType Eval()
	{
	 return m_pNumType;
	}

	public NumType GetNumTypeValue()
	{
	 return m_pNumType;
	}

	 //integers are written plainly, other values by GetRepMethod
	 public void toFlatString(StringBuilder sb,HashMap<String,Integer> positions)
	{
		// The offset is stored under this node's ID before anything is appended, so it marks where
		// the number's text begins.
		positions.put(getID(),sb.length());

		if(m_pNumType.isInt())
		 sb.append(Integer.toString(Utils.round((float)m_pNumType.Value)));
		else
		{
			if(GetRepMethod() == enumRepMethod.Double)
				sb.append(formatNumber(m_pNumType.Value));
			else
			 sb.append(m_pNumType.toString());
		} //if
	 } //toFlatString
	
	public String toString()
    {
		return "Num "+Double.toString(m_pNumType.Value);
    }

	/**
	 * Whole values drop the fraction, so 2.0 gives "2"; other values go through Utils.format with
	 * 3 as its second argument.
	 */
	public String formatNumber(double d)
	{
		if((int)d == d)
		 return Integer.toString((int)d);
		return Utils.format(d,3);
	}

	public void adjustNeedsBraces()
	{
	 boolean needsBraces = true;

	// Non-negative values defer to doINeedBraces. For negative values the parent decides, and no
	// parent or a comparison parent means no braces.
	if(m_pNumType.Value < 0)
	{
		INode par = GetParent();

		if(par == null)
		{
			 setNeedsBraces(false);
			return;
		}

		if(par.isEqualityOp()) //a <= -b
		{
			 setNeedsBraces(false);
			return;
		}

		if(par instanceof UnaryOp &&
		   par.GetNodeType() != NodeType.sqrt &&
		   par.GetNodeType() != NodeType.Percent)
		{
			 setNeedsBraces(true); //abs, normal math func
			return;
		}

		if(par.GetNodeType() == NodeType.TimesFracChain)
		{
			TimesFracChain chain = (TimesFracChain)par;
			int ind = chain.whichSon(this);

			// In a chain, a negative number that is the only numerator element, or the only
			// denominator element, stands without braces; any other position gets them.
			if(chain.sons[ind].op == Op.Times && chain.countMoneElements() == 1)
			{
				 setNeedsBraces(false);
			} //if
			else
			{
			if(chain.sons[ind].op == Op.Frac && chain.countMechaneElements() == 1)
			{
				 setNeedsBraces(false);
			} //if
			else
				 setNeedsBraces(true);
			}
		} //if TimesFracChain
		else
		{
			if(par.GetNodeType() == NodeType.frac) //3/(-1)
			{
				 setNeedsBraces(false);
		 } //if
			else
			{
				if(par.GetNodeType() == NodeType.times) //3*-1
				{
					 setNeedsBraces(true);
				} //if
				else
				{
				if(par.GetNodeType() == NodeType.PlusMinusChain)
				{
					PlusMinusChain chain = (PlusMinusChain)par;
					int ind = chain.whichSon(this);
					// The first son of a sum needs no braces, as in -2 + x, while a later son
					// keeps them, as in x + (-2).
					setNeedsBraces(ind == 0? false : needsBraces);
				} //if
			else
				 setNeedsBraces(true);
			} //if
			}
		} //if
	} //if
	else
		 setNeedsBraces(doINeedBraces());
	} //adjustNeedsBraces
	
	 //Num
	public static Num Zero() { return new Num(0.0); }
	public static Num MinusOne() { return new Num(-1.0); }
	public static Num One(){ return new Num(1.0); }
	public static Num Two() { return new Num(2.0); }

	public int findInFlatStringInner(INode node)
	{
		return -1;
	}

	public boolean doINeedBracesText(INode par)
	{
		return false;
	}
	
	/**
	 * The variable values are ignored, since a number does not depend on them.
	 */
	public NumType EvalWith(VarValue[] values) throws EvalNonNumericException
	{
	 return Eval();
	}
	
}	//Num
