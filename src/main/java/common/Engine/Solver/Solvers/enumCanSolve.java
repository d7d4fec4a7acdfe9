/*
 * Fixed set of three named constants, Yes, No and TooSimple, each pairing the name returned by
 * toString with an integer code.
 */
package common.Engine.Solver.Solvers;

public class enumCanSolve {
	public static final enumCanSolve Yes = new enumCanSolve("Yes", 1);
	public static final enumCanSolve No = new enumCanSolve("No", -1);
	public static final enumCanSolve TooSimple = new enumCanSolve("TooSimple", 0);

	@Override public String toString() { return name; }
	private String name = null;
	private int val = -1; // 1 - can solve; -1 can't; 0 : too simple, leave as is
	private enumCanSolve(String name, int val) {this.name = name; this.val = val;}
}
