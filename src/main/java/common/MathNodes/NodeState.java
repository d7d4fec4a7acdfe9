/*
 * Carries a result node plus flags that mark whether it changed or was replaced.
 */
package common.MathNodes;

public class NodeState
{
	public INode node = null;
	public boolean changed = false;
	public boolean replaced = false;

	public NodeState()
	{
	}

} //NodeState
