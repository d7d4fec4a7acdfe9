package common.MathNodes;

/**
 * Where a click falls within a chain: the son indices around it and the affected nodes.
 */
public class ChainClickPos
{
	public int ind1;
	public int ind2; // a separator can lie between two different scores
	public INode subNode;
	public INode subNodeBefore; // can be null if before first node
}
