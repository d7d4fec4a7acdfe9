/*
 * Fixed set of transition actions, each pairing an integer code with a display name that toString
 * returns. The fields are not final and are package-visible, so code in this package can reassign
 * them.
 */
package common.Engine;

public class enumMathTransitionAction {
	public static enumMathTransitionAction Default = new enumMathTransitionAction(0,"Default");
	public static enumMathTransitionAction Swap = new enumMathTransitionAction(1,"Swap");
	/**
	 * Swap and Tzimtzum both hold code 1, so getValue cannot tell them apart; compare them by
	 * reference or by name instead.
	 */
	public static enumMathTransitionAction Tzimtzum = new enumMathTransitionAction(1,"Tzimtzum");
	public static enumMathTransitionAction Negative = new enumMathTransitionAction(2,"Negative");

	public static enumMathTransitionAction Couple = new enumMathTransitionAction(3,"Couple");
	public static enumMathTransitionAction DeCouple = new enumMathTransitionAction(4,"DeCouple");
	public static enumMathTransitionAction OpenBraces = new enumMathTransitionAction(5,"OpenBraces");
	public static enumMathTransitionAction OpenBracesLeft = new enumMathTransitionAction(6,"OpenBracesLeft");
	public static enumMathTransitionAction IllegalMove = new enumMathTransitionAction(7,"IllegalMove");
	public static enumMathTransitionAction Assign = new enumMathTransitionAction(8,"Assign");
	public static enumMathTransitionAction ZeroElimination = new enumMathTransitionAction(9,"ZeroElimination");
	public static enumMathTransitionAction AllSolved = new enumMathTransitionAction(10,"AllSolved");
	public static enumMathTransitionAction ChangeFont = new enumMathTransitionAction(11,"ChangeFont");
	public static enumMathTransitionAction SoftDrop = new enumMathTransitionAction(12,"SoftDrop");
	public static enumMathTransitionAction AddEquations = new enumMathTransitionAction(13,"AddEquations");
	public static enumMathTransitionAction SubtractEquations = new enumMathTransitionAction(14,"SubtractEquations");
	
	
	/**
	 * Package-private, so other classes in this package can read or change these without the
	 * getters.
	 */
	int val;
	String name; 
	private enumMathTransitionAction(int v,String name)
	{
		val = v;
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
}
