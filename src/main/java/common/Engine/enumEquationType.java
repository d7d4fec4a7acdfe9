/*
 * Fixed set of equation kinds identified by integer codes, with a lookup from a code back to its
 * constant.
 */
package common.Engine;

public class enumEquationType {
	
	public static final enumEquationType Unknown = new enumEquationType(-1);
	public static final enumEquationType BasicLinear = new enumEquationType(0);
	public static final enumEquationType MultipleLinear = new enumEquationType(1);
	public static final enumEquationType Trigo = new enumEquationType(2);
	
	public int val = -1;
	private enumEquationType(int v)
	{
		val = v;
	}
	
	public int getValue()
	{
		return val;
	}
	
	/**
	 * Codes 0, 1 and 2 map to their constants; any other code, including -1, gives Unknown, e.g.
	 * parse(7) returns Unknown.
	 */
	public static enumEquationType parse(int val)
	{
		return 
				val==BasicLinear.val ? BasicLinear :
				val==MultipleLinear.val ? MultipleLinear :
				val==Trigo.val ? Trigo :
				Unknown;
	}
	
}
