/*
 * Keeps a reference to a subtree of an Equation that survives edits to the tree. update records
 * the node's ID, root index, parent, its step from that parent, its neighbouring chain sons and
 * the full path from the root. getNode tries, in order: ID lookup, the root slot, replaying the
 * root path when the parent has left the equation, the parent's left or right slot, and finally
 * relocation among chain sons. Most of these branches call update again on success, so the
 * recorded data follows the node found.
 */
package common.Engine;

import common.MathNodes.ChainOp;
import common.MathNodes.INode;

import java.util.Vector;

// a class that holds pointer to a sub tree
// the pointer is 'smart' in the sense that if
// current node is no longer in the tree, the 
// class try to figure what node reference should
// it hold, using a path from the root
public class SubTreePointer {

	public Equation equation=null;
	public int rootInd=-1;
	
	public INode parent=null;
	public boolean isRoot=false;
	
	/**
	 * At most one of toLeft, toRight or toSon (a chain index) is set.
	 */
	private PathDownStep stepFromParent=new PathDownStep();
	public String ID=null;
	
	public SubTreePointer(Equation equation, INode node){
		update(equation,node);
	}
	
	/**
	 * Chain neighbours recorded at update time, used to recover the node's new index after sons
	 * are inserted or removed.
	 */
	private INode sonBefore=null;
	private INode sonAfter=null;
	
	public INode getNode(){
		
		INode res=equation.find(ID);
		if (res!=null){
			update(equation, res);
		} else if (isRoot){
			res=equation.currentStage.getRoots()[rootInd];
			update(equation, res);
		}
		else if (!equation.contains(parent)){
			// parent gone
			// navigate from root 
			try{
				// fromRoot runs leaf to root, so it is replayed from its last step down; a missing
				// step or exception yields null, and update is not called here.
				res=equation.currentStage.getRoots()[rootInd];
				for (int i=fromRoot.size()-1; i>=0; i--)
					res=fromRoot.get(i).getSon(res);
			}catch (Exception e){
				res=null;
			}
			
		} else if (stepFromParent.toLeft){
			res=parent.GetLeft();
			// The parent may now be a chain rather than a binary node: left falls back to the
			// first son, and right to the second only when there are exactly two.
			if (res==null && parent instanceof ChainOp)
				res=((ChainOp)parent).sons[0].node;
			update(equation, res);
		} else if (stepFromParent.toRight){
			res=parent.GetRight();
			if (res==null && parent instanceof ChainOp){
				ChainOp chain=(ChainOp)parent;
				if (chain.sons.length==2)
					res=chain.sons[1].node;
			}
			update(equation, res);
		}
		else { // it's a son, therefore the parent is of the class ChainOp
			  // the index of the son is equal/or at most 1 from toSon
			
			ChainOp chain=(ChainOp)parent;
			
			// find the actual step
			int indexBefore=-1;
			int indexAfter=-1;
			if (sonBefore!=null) indexBefore=chain.whichSon(sonBefore);
			if (sonAfter!=null) indexAfter=chain.whichSon(sonAfter);
			// If exactly one son sits between the two neighbours, that is the node. Otherwise the
			// stored index picks a side: with toSon 3, before at 1 and after at 6, 3-1 = 2 is not
			// greater than 6-3 = 3, so the son after the old neighbour, sons[2], is taken.
			if (indexBefore>=0 && indexAfter>=0){
				if (indexAfter-indexBefore==2){
					res=chain.sons[indexBefore+1].node;
					update(equation, res);
				}else{
					if (stepFromParent.toSon-indexBefore>indexAfter-stepFromParent.toSon){
						res=chain.sons[indexAfter-1].node;
						update(equation, res);
					} else{
						if (chain.sons.length<=indexBefore+1) res=null;
						else{
							res=chain.sons[indexBefore+1].node;
							update(equation, res);
						}
					}
				}
			} else{
				// Only one neighbour survives, so the slot next to it is used; indexAfter must
				// exceed 0 for a slot to exist before it.
				if (indexBefore>=0){
					if (chain.sons.length<=indexBefore+1) res=null;
					else{
						res=chain.sons[indexBefore+1].node;
						update(equation, res);
					}
				} else if (indexAfter>0){
					res=chain.sons[indexAfter-1].node;
					update(equation, res);
				} else{
					// there is no before and no after!
					// just use the stored index
					if (chain.sons.length<=stepFromParent.toSon) return null;
					res=chain.sons[stepFromParent.toSon].node;
					update(equation, res);
				}
			}
		}
		
		return res;
	}
	
	private Vector<PathDownStep> fromRoot=new Vector<PathDownStep>();
	
	/**
	 * Declared final because the constructor calls it. node must not be null. For a root, parent
	 * and the other fields keep their old values, but getNode checks isRoot before reading them.
	 */
	public final void update(Equation equation, INode node ){
		this.equation=equation;
		ID=node.getID();
		rootInd=equation.getUnderRootInd(node);
		
		if (node.GetParent()==null) isRoot=true;
		else{
			isRoot=false;
			parent=node.GetParent();
			stepFromParent=new PathDownStep();
			sonBefore=null;
			sonAfter=null;
			if (parent instanceof ChainOp){
				ChainOp chain=(ChainOp)node.GetParent();
				stepFromParent.toSon=chain.whichSon(node);
				
				if (stepFromParent.toSon>0)
					sonBefore=chain.sons[stepFromParent.toSon-1].node;
				if (stepFromParent.toSon<chain.sons.length-1)
					sonAfter=chain.sons[stepFromParent.toSon+1].node;
					
			} else if (parent.GetLeft()==node) stepFromParent.toLeft=true;
				 else if (parent.GetRight()==node) stepFromParent.toRight=true;
		}
		
		// Rebuilt on each call; index 0 is the step from the node's immediate parent down to the
		// node.
		fromRoot.clear();
		INode n=node,
			  parentNode=null;
		while (n.GetParent()!=null){
			parentNode=n.GetParent();
			fromRoot.add(new PathDownStep(parentNode,n));
			n=parentNode;
		}
		
	}
	
	/**
	 * Left and right are matched by identity before any chain index. getSon returns null when the
	 * slot is missing or the node is not a chain.
	 */
	class PathDownStep {
		public boolean toLeft=false;
		public boolean toRight=false;
		public int toSon=-1;
		
		public PathDownStep(INode par, INode node){
			if (par.GetLeft()==node) toLeft=true;
			else if (par.GetRight()==node) toRight=true;
			else if (par instanceof ChainOp) {
				ChainOp chain=(ChainOp)par;
				toSon=chain.whichSon(node);
			}
		}
		public PathDownStep(){}
		
		public INode getSon(INode root){
			INode node=null;
			
			if (root==null) return node;
			
			if (toLeft) node=root.GetLeft();
			else if (toRight) node=root.GetRight();
			else if (toSon>=0 && root instanceof ChainOp){
				ChainOp chain=(ChainOp)root;
				if (chain.sons.length>toSon)
					node=chain.sons[toSon].node;
			}
			return node;
		}
	}
	
}
