/*
 * Reports whether an expression can be solved: a solvable flag, one of the reason codes below, and
 * an absolute-value flag. and() merges two reports.
 */
package common.Engine;

import common.Engine.Solver.Reason;
import common.Engine.Solver.SolverLocalizer;

public class ExpStatus {
	public boolean isSolvable;
	public int reason;
	public boolean hasAbs; // expression has absolute value, e.g. |a + b| = 5
	
	public final static int OK = 0;
	public final static int notAnEquation=1;
	public final static int varTimesVar=2;
	public final static int divideByVar=3;
	public final static int cantSimplifyMultiline=4;
	public final static int unsopportedExp=5;
	
	public ExpStatus(boolean isSolvable, int reason, boolean hasAbs) {
		this.isSolvable = isSolvable;
		this.reason = reason;
		this.hasAbs = hasAbs;
	}
	
	/**
	 * Each known failure code maps to the same unable-to-solve reason; OK or any other code gives
	 * null.
	 */
	public Reason getReason() {
		return reason == notAnEquation ? SolverLocalizer.getUnableToSolve() : 
			reason == varTimesVar ? SolverLocalizer.getUnableToSolve() : 
				reason == divideByVar ? SolverLocalizer.getUnableToSolve() : 
					reason == cantSimplifyMultiline ? SolverLocalizer.getUnableToSolve() : 
						reason == unsopportedExp ? SolverLocalizer.getUnableToSolve() : null;
	}
	
	/**
	 * Solvable only if both are. The first failing side's reason and hasAbs win: this failing with
	 * varTimesVar and the other with divideByVar yields varTimesVar. hasAbs is taken from one
	 * side, not combined.
	 */
	public ExpStatus and(ExpStatus status) {
		return new ExpStatus(isSolvable && status.isSolvable, isSolvable?status.reason:reason, isSolvable?status.hasAbs:hasAbs);
	}
}
