/*
 * Fixed set of split outcomes with a combining rule for merging two results.
 */
package common.Engine;

public class enumSplitRes
{
	public static final enumSplitRes OK = new enumSplitRes("OK", 0);
	public static final enumSplitRes Error = new enumSplitRes("Error", 1);
	public static final enumSplitRes Fail = new enumSplitRes("Fail", 2);
	public static final enumSplitRes Split = new enumSplitRes("Split", 3);

	private String name;
	private int value;

	private enumSplitRes(String name, int val)
	{
		this.name = name;
		value = val;
	}

	/**
	 * Error outranks Split, which outranks everything else; any other pair gives OK, e.g.
	 * OK.or(Split) is Split while Fail.or(Fail) is OK.
	 */
	public enumSplitRes or(enumSplitRes res)
	{
		return this == Error || res == Error ? Error :
				this == Split || res == Split ? Split :
						OK;
	}
	
}
