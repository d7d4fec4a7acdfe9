/*
 * Holds a solution as variable names in vars with their values at the same index; values start
 * null and are filled in elsewhere.
 */
package common.Engine;

import common.MathNodes.NumType;

import java.util.Vector;

public class LinearEqSolution
{
	public String[] vars = null;
	public NumType[] values = null;
	
	public LinearEqSolution(Vector<String> varNames)
	{
		vars = new String[varNames.size()];
		values = new NumType[varNames.size()];
		
		for(int i=0;i<varNames.size();i++)
			vars[i] = varNames.get(i);
	}
}
