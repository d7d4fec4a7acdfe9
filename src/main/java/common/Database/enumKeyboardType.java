/*
 * Defines a fixed set of keyboard types as class constants, each pairing a numeric value with a
 * display name; parse maps a name back to its constant through the values array.
 */
package common.Database;

public class enumKeyboardType 
{
	public final static enumKeyboardType None = new enumKeyboardType(-1,"None");
	public final static enumKeyboardType Basic_XYZT = new enumKeyboardType(0,"Basic_XYZT");
	public final static enumKeyboardType Basic_XX2YZ = new enumKeyboardType(1,"Basic_XX2YZ");
	public final static enumKeyboardType Basic_ANDS = new enumKeyboardType(2,"Basic_ANDS");	
	public final static enumKeyboardType Basic_MNPQ = new enumKeyboardType(3,"Basic_MNPQ");
	public final static enumKeyboardType Inequalities = new enumKeyboardType(4,"Inequalities");
	public final static enumKeyboardType Polynoms = new enumKeyboardType(5,"Polynoms");
	public final static enumKeyboardType Logarithms = new enumKeyboardType(6,"Logarithms");
	public final static enumKeyboardType Trigo = new enumKeyboardType(7,"Trigo");
	public final static enumKeyboardType Integrals = new enumKeyboardType(8,"Integrals");		
	/**
	 * Numbers jump from 8 to 10 here; no constant takes 9.
	 */
	public final static enumKeyboardType Solver = new enumKeyboardType(10,"Solver");
	public final static enumKeyboardType Complex = new enumKeyboardType(11,"Complex");	
	public final static enumKeyboardType Basic = new enumKeyboardType(12,"Basic");	
	public final static enumKeyboardType Algebra = new enumKeyboardType(13,"Algebra");
	
	
	int val = -1;
	String name;
	/**
	 * None is left out of this array, so parse never returns it; a name of None or any unknown or
	 * null string falls back to Basic_XYZT.
	 */
	public final static enumKeyboardType[] values = {Basic_XYZT,Basic_XX2YZ,Basic_ANDS,Basic_MNPQ,Inequalities,Polynoms,Logarithms,Trigo,Integrals,Solver,Complex,Basic,Algebra};
	
	private enumKeyboardType(int val,String name)
	{
		this.val = val;
		this.name = name;
	}
	
	public int getValue()
	{
		return val;
	}
	
	public String toString()
	{
		return name;
	}
	
	/**
	 * Matching ignores case, e.g. "trigo" gives Trigo, and the first match in values order wins.
	 */
	public static enumKeyboardType parse(String str)
	{
		for (int i=0; i < values.length; i++)
		{
			if (values[i].toString().equalsIgnoreCase(str))
				return values[i];
		}
		return Basic_XYZT;
	}
}
