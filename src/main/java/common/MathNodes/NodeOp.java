/*
 * Pairs a node with an Op value in one mutable holder.
 */
package common.MathNodes;

public class NodeOp
{
	public INode node;
	public Op op;

	public NodeOp(INode n,Op o)
	{
		node = n;
		op = o;
	}

}
