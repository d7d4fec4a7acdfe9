/*
 * An enum-like set of input patterns, each a static instance with a number, a name and a needsBtns
 * flag; each instance registers itself in a shared list, and the parse methods search that list.
 */
package common.Controls.Input;

import java.util.Vector;

public class enumInputPattern
{
	/**
	 * Declared before the constants so it exists when each constructor adds itself, because static
	 * initialisers run in text order.
	 */
	static Vector<enumInputPattern> values = new Vector<enumInputPattern>();
	
	public static final enumInputPattern Default = new enumInputPattern(0, "Default", true);
	public static final enumInputPattern IntNumber = new enumInputPattern(1, "IntNumber", false);
	public static final enumInputPattern Decimal = new enumInputPattern(2, "Decimal", false);
	
	public int val = 0;
	public String name = null;
	public boolean needsBtns;
	
	public enumInputPattern(int val, String name, boolean needsBtns)
	{
		this.val = val;
		this.name = name;
		this.needsBtns = needsBtns;
		
		values.add(this);
	}
	
	/**
	 * Matches the name ignoring case, and falls back to Default instead of returning null.
	 */
	public static enumInputPattern parse(String str)
	{	
		for(int i = 0 ; i < values.size() ; i ++)
			if(values.get(i).name.equalsIgnoreCase(str))
				return values.get(i);
		
		return Default;
	}
	
	public static enumInputPattern parse(int val)
	{	
		for(int i = 0 ; i < values.size() ; i ++)
			if(values.get(i).val == val)
				return values.get(i);
		
		return Default;
	}
}
