/*
 * Represents a number raised to a power node and turns it back into an expression node.
 */
package common.Engine;

import common.MathNodes.Exp;
import common.MathNodes.INode;
import common.MathNodes.Num;
import common.MathNodes.NumType;

public class NumPower
{
	public NumType num;
	public INode   power; //may be a var or exp or num
	public INode   origin; //the original node that we got this numPower from
	
	public NumPower(NumType n, INode p, INode _origin)
	{
		num = n;
		power = p;
		// A missing power becomes 1, so a bare number is stored as num^1.
		if (power == null)
			power = new Num(1.0);
		origin = _origin;
	}
	
	public NumPower Clone()
	{
		// num is copied with the NumType constructor and power is cloned, while origin is shared
		// with the source.
		return (power!=null ? new NumPower(new NumType(num), power.Clone(), origin) :
                              new NumPower(new NumType(num), null, origin));
	}

	public INode getNode()
	{
		INode node = null;
		
		try
		{
			// A numeric power that evaluates to 0 yields Num 1, e.g. 5^0 becomes 1; an exception
			// from Eval is swallowed and null is returned.
			node = (power == null ? new Num(num) : 
			       (power.isNumeric() && power.Eval().Value == 0 ? new Num(1.0) : new Exp(new Num(num), power)));
		}catch(Exception ex) {}
		return node;
	}
	
	@Override
	public String toString() { 
		return (num == null ? null : 
			num.toString() + (power == null ? "" : "^" + power.toFlatString()));
	}
}
