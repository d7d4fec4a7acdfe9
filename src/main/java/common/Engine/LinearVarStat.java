/*
 * Records, for one variable name, a root index, a coeffFree flag and a count that starts at one.
 */
package common.Engine;

public class LinearVarStat
{
	public String varName;
	public int    rootInd;
	public boolean coeffFree;
	public int count;
	
	LinearVarStat(String name, int rootInd, boolean coeffFree)
	{
		this.varName = name;
		this.rootInd = rootInd;
		this.coeffFree = coeffFree;
		count = 1;
	}
}
