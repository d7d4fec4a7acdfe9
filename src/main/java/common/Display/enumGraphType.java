/*
 * Type-safe enumeration of graph types. The constructor registers each constant in a shared list,
 * so parse can map a name back to its constant.
 */
package common.Display;

import java.util.Vector;

public class enumGraphType 
{
	/**
	 * Must stay declared above the constants: static fields initialize in textual order, and each
	 * constructor adds itself to this list.
	 */
	private static Vector<enumGraphType> values = new Vector<enumGraphType>();
	public static final enumGraphType Linear = new enumGraphType(0, "Linear");
	public static final enumGraphType Quadratic = new enumGraphType(1, "Quadratic");
	public static final enumGraphType GeomCircle = new enumGraphType(2, "GeomCircle");

	
	int val = 0;
	String name = null;

	private enumGraphType(int val, String name) 
	{
		this.val = val;
		this.name = name;
		
		values.add(this);
	}	

	public String toString()
	{
		return name; 
	}
	
	/**
	 * Matches names ignoring case, e.g. "quadratic" gives Quadratic; returns null when no name
	 * matches.
	 */
	public static enumGraphType parse(String text)
	{
		for(int i=0; i<values.size();i++)
		{
			if(values.get(i).name.equalsIgnoreCase(text))
			{
				return values.get(i);
			}
		}
		
		return null;
	}
	
}
