/*
 * Stores a node's width and its height above and below the row, which isEqual compares exactly,
 * field by field.
 */
package common.MathNodes;

public class NodeDimensions
{
	public float Width;
	public float HeightOverRow;
	public float HeightUnderRow;

	public NodeDimensions(float w, float above, float below)
	{
		Width = w;
		HeightOverRow = above;
		HeightUnderRow = below;
	}

	public boolean isEqual(NodeDimensions nd)
	{
		return (Width == nd.Width) && (HeightOverRow == nd.HeightOverRow) && (HeightUnderRow == nd.HeightUnderRow);
	}

}
