/*
 * Holds a variable name, the expression assigned to it and a root node.
 */
package common.Engine;

import common.MathNodes.INode;

public class VarAssignment {
	public String var;
	public INode exp;
	public INode root;
	
	public VarAssignment(String var, INode exp, INode root)
	{
		this.var = var;
		this.exp = exp;
		this.root = root;
	}
}
