/*
 * Fixed set of statuses for solving an equation set, each pairing an integer code with a display
 * name that toString returns.
 */
package common.Engine;

public class enumEquationSetStatus {
	/**
	 * Codes run from 0 to 12 with no repeats, so getValue identifies each constant uniquely.
	 */
	public static enumEquationSetStatus Error = new enumEquationSetStatus(0,"Error"); 
	public static enumEquationSetStatus OK = new enumEquationSetStatus(1,"OK");
	public static enumEquationSetStatus TooManyVars = new enumEquationSetStatus(2,"TooManyVars");
	public static enumEquationSetStatus TooManyEquations = new enumEquationSetStatus(3,"TooManyEquations");
	public static enumEquationSetStatus NotSolvable = new enumEquationSetStatus(4,"NotSolvable");
	public static enumEquationSetStatus EndlessLoop = new enumEquationSetStatus(5,"EndlessLoop");
	public static enumEquationSetStatus MoreThanOneQuad = new enumEquationSetStatus(6,"MoreThanOneQuad");
	
	public static enumEquationSetStatus AtLeastOneVarInequality = new enumEquationSetStatus(7,"AtLeastOneVarInequality");
	/**
	 * toString returns this string as written, which is spelled differently from the field name.
	 */
	public static enumEquationSetStatus TooManyVarsInequality = new enumEquationSetStatus(8,"TooManyVarsInequalitiy");
	public static enumEquationSetStatus Graph = new enumEquationSetStatus(9,"Graph");
	public static enumEquationSetStatus NothingToDo = new enumEquationSetStatus(10,"NothingToDo");
	public static enumEquationSetStatus NoSolution = new enumEquationSetStatus(11,"NoSolution");
	public static enumEquationSetStatus AnySolution = new enumEquationSetStatus(12,"AnySolution");
	
	private String name = null;
	/**
	 * The -1 default is always overwritten by the constructor.
	 */
	private int val=-1;
	/**
	 * Being private, this constructor allows only the thirteen constants above, so statuses can be
	 * compared with ==.
	 */
	private enumEquationSetStatus(int val,String name)
	{
		this.val = val;
		this.name = name;
	}
	
	public int getValue() {
		return val; 
	}
	
	public String toString() {
		return name;
	}
}
