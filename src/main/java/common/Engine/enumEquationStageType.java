/*
 * Fixed set of equation stage kinds, each with a code from 0 to 5 and a display name that toString
 * returns.
 */
package common.Engine;

public class enumEquationStageType {
	public static final enumEquationStageType Default = new enumEquationStageType(0, "Default");
	public static final enumEquationStageType Wrong = new enumEquationStageType(1, "Wrong");
	public static final enumEquationStageType QED = new enumEquationStageType(2, "QED");
	public static final enumEquationStageType NoSolution = new enumEquationStageType(3, "NoSolution");
	public static final enumEquationStageType Divider = new enumEquationStageType(4, "Divider");
	public static final enumEquationStageType Graph = new enumEquationStageType(5, "Graph");
	
	
	private int val;
	private String name;

	/**
	 * The private constructor limits instances to the six constants, so identity comparison is
	 * enough.
	 */
	private enumEquationStageType(int val,String name) {
		this.val = val;
		this.name = name;
	}
	
	public String toString() {
		return name;
	}
}
