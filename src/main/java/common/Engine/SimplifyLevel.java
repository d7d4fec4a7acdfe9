/*
 * Five fixed levels, Basic (0) through Final (4). getValue lets levels be compared numerically,
 * and the private constructor allows no others.
 */
package common.Engine;

public class SimplifyLevel {
	
	public static SimplifyLevel Basic = new SimplifyLevel(0);
	public static SimplifyLevel Low = new SimplifyLevel(1);
	public static SimplifyLevel Medium = new SimplifyLevel(2);
	public static SimplifyLevel High = new SimplifyLevel(3);
	public static SimplifyLevel Final = new SimplifyLevel(4);
	
	private int val=0;
	private SimplifyLevel(int v){ val=v; }
	
	public int getValue(){ return val; }
	
}
