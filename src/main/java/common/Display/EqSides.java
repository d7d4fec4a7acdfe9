package common.Display;

import common.MathNodes.INode;

//splits an equation into the side containing the node and the other side
class EqSides{
	public INode mySide;
	public INode otherSide;
	public boolean onLeft;
	/**
	 * A null node or root, or a root with no left child, leaves all fields null and onLeft false.
	 */
	public EqSides(INode node,INode root){
		if (node==null||root==null||root.GetLeft()==null)
			return;
		// Any node not under the left side is treated as being on the right.
		if (root.GetLeft().ancesstorOf(node)){
			mySide=root.GetLeft();otherSide=root.GetRight();onLeft=true;
		}
		else{
			otherSide=root.GetLeft();mySide=root.GetRight();onLeft=false;
		}
	}
}
