/*
 * A hand-made enumeration of the five SolveButton modes, each a static instance holding a distinct
 * number from 0 to 4. The private constructor stops new instances from being made, so modes can be
 * compared by reference.
 */
package com.NorlaBex.Controls;

public class enumSolveButtonState
{
	public static enumSolveButtonState Solve = new enumSolveButtonState(0);
	public static enumSolveButtonState Draw = new enumSolveButtonState(1);
	public static enumSolveButtonState Factorize = new enumSolveButtonState(2);
	public static enumSolveButtonState Simplify = new enumSolveButtonState(3);
	public static enumSolveButtonState Convert = new enumSolveButtonState(4);
	
	int val = -1;

	private enumSolveButtonState(int val)
	{
		this.val = val;
	}
	
}
