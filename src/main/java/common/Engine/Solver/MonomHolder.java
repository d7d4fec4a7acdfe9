/*
 * Pairs a Monom with an int index in two public, mutable fields.
 */
package common.Engine.Solver;

import common.Engine.Monom;

public class MonomHolder
{
	public int index;
	public Monom monom;
}
