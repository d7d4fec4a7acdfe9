/*
 * Pairs two expression nodes, mone and mechane, and has no logic of its own.
 */
package common.Engine;

import common.MathNodes.INode;

public class FracRepresentation
{
	public INode mone;
	public INode mechane;	
}
