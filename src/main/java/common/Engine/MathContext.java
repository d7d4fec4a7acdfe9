/*
 * A fixed set of named contexts built like an enum: the private constructor registers each
 * instance in the shared list, so parse can find one by exact, case-sensitive name and returns
 * null for a null or unknown name.
 */
package common.Engine;

import java.util.Vector;

public class MathContext
{
	/**
	 * Declared before the constants because static initializers run in text order, so this list
	 * exists when each constructor adds to it.
	 */
	static Vector<MathContext> values = new Vector<MathContext>();
	
	public static final MathContext general   = new MathContext(0, "general");
	public static final MathContext polynoms  = new MathContext(1, "polynoms");
	public static final MathContext radicals  = new MathContext(2, "radicals");
	public static final MathContext complex   = new MathContext(3, "complex");	
	public static final MathContext trig      = new MathContext(4, "trig");
	public static final MathContext factorize = new MathContext(5, "factorize");
	private int val;
	private String name;
	
	private MathContext(int val, String name)
	{
		this.val = val;
		this.name = name;
		values.add(this);
	}
	
	@Override
	public String toString() { return name; }
	
	
	public static MathContext parse(String name)
	{
		if (name != null)
		{
			for(int i=0; i<values.size(); i++)
				if (values.get(i).name.compareTo(name) == 0)
					return values.get(i);
			return null;
		}
		else
			return null;
	}
}
