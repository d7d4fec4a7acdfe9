/*
 * Records one candidate from a nearest-node search: the node, its distance, and whether the point
 * lies inside it or in its area.
 */
package common.MathNodes;

public class NodeDist
{
	public float dist;
	public INode node;
	public boolean isInside;
	public boolean isInArea;

	public NodeDist()
	{
		dist = Float.MAX_VALUE;
		node = null;
		isInside = false;
		isInArea = false;
	}

	public NodeDist(INode node, float dist,boolean isInside,boolean isInArea)
	{
		this.node = node;
		this.dist = dist;
		this.isInside = isInside;
		this.isInArea = isInArea;
	}

}
