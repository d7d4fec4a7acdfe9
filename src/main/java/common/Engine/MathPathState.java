/*
 * Groups an operation node, a son node, an untyped path vector and an array of target nodes.
 */
package common.Engine;

import common.MathNodes.INode;

import java.util.Vector;

class MathPathState
{
	public INode operation;
    public INode son;
	public Vector path;
	public INode[] applyTo;
}
