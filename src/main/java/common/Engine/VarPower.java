/*
 * Represents a variable raised to a power, with a missing power treated as 1. It builds node trees
 * or flat text, multiplies two powers of the same variable by adding their exponents, and reads
 * integer exponents.
 */
package common.Engine;

import common.MathNodes.BaseNode;
import common.MathNodes.EvalNonNumericException;
import common.MathNodes.Exp;
import common.MathNodes.INode;
import common.MathNodes.Num;
import common.MathNodes.NumType;
import common.MathNodes.Plus;
import common.MathNodes.Var;

public class VarPower {
	public String varName;
	public INode power;
	
	public VarPower(String varName, INode power) {
		this.varName = varName;
		this.power = power;
		// After construction the power is never null, e.g. new VarPower("x", null) holds x^1.
		if (this.power==null) this.power = new Num(1);
	}
	
	public VarPower Clone()
	{
		if (power != null) return new VarPower(varName,power.Clone());
		else return new VarPower(varName,new Num(1));
	}
	
	// Converts the expression to a tree of nodes

	public INode getNode() {
		BaseNode res = null;

		try {
			// A numeric power that evaluates to 0 gives Num(1), so x^0 becomes 1; any exception
			// leaves the result null.
			if (power == null)
				res = new Var(varName, null);
			else
				if (power.isNumeric() && power.Eval().Value==0)
					res = new Num(1);
				else
					res = new Exp(new Var(varName, null), power);
		} catch (Exception e) {
			// do nothing
		}
		return res;
	}

	// Flat to string
	public String toString() {
		return varName == null ? null : varName
				+ (power == null ? "" : "^" + power.toFlatString());
	}

	public VarPower mult(VarPower vp) {
		VarPower res;

		// Names are compared ignoring case, so x and X combine; different names return null.
		if (!vp.varName.equalsIgnoreCase(varName))
			return null;

		// These fills change both this object and the argument vp, not just the result.
		if (power==null)
			power = new Num(1);
		if (vp.power==null)
			vp.power = new Num(1);
		
		try {
			// Numeric exponents are summed, e.g. x^2 times x^3 gives x^5; if either exponent fails
			// to evaluate, the result keeps the sum unevaluated as a Plus of clones.
			NumType numRes = NumType.add(power.Eval(), vp.power.Eval());
			res = new VarPower(varName, new Num(numRes));
		} catch (EvalNonNumericException e) {
			res = new VarPower(varName, new Plus(power.Clone(),vp.power.Clone()));
		}
		return res;
	}
	
	public static VarPower Clone(VarPower vp)
	{
		if (vp.power==null)
			return new VarPower(vp.varName,null);
		else 
			return new VarPower(vp.varName,vp.power.Clone());
	}
	
	// Returns int power: if power is non-integer returns -1, if power is null or 1 returns 1
	public int getIntPower()
	{
		// -1 stays the answer for non-integer powers or a failed evaluation.
		int intPower = -1;
		
		if (power==null)
			intPower = 1;
		else
			if (power.isInt()) {
				try {
					NumType a = power.Eval();
					// The cast truncates any fractional part of the evaluated value.
					intPower = (int) a.Value;
				} catch (Exception e)
				{
					// do nothing
				}
			}

		return intPower;
	}
}
