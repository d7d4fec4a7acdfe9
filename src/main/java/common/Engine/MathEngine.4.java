package common.Engine;
import common.MathNodes.ChainOp;
import common.MathNodes.INode;
import common.MathNodes.Minus;
import common.MathNodes.NodeOp;
import common.MathNodes.NodeState;
import common.MathNodes.NodeType;
import common.MathNodes.Num;
import common.MathNodes.Op;
import common.MathNodes.PlusMinusChain;
import common.MathNodes.TimesFracChain;
import common.MathNodes.Var;
import common.Utilities.Utils;
import java.util.Vector;

public class MathEngine
{
	
	/** 
	 * builds a tree made of PlusMinusChain and TimesFracChain nodes from a normal expression tree
	 * replaces the original tree with the new chains
	 *
	 */
	public static INode buildChains(INode head, INode[] allNodes, boolean keepNegativeRight, boolean symbsReplaced)
	{
		if (head == null) return head;
		if (head.GetNodeType() == NodeType.plus || head.GetNodeType() == NodeType.minus)
		{
			PlusMinusChain chain = new PlusMinusChain(null);
			unfoldPlusMinusChain(chain, Op.Plus, head, keepNegativeRight);
			// The unfolded chain is cloned before being spliced into allNodes in place of head;
			// the clone becomes the new head.
			PlusMinusChain old = (PlusMinusChain)chain.Clone();
			replace(old, head, allNodes);
			head = old;
		}
		else if (head.GetNodeType() == NodeType.times || head.GetNodeType() == NodeType.frac)
		{
			TimesFracChain chain = new TimesFracChain(null);
			unfoldTimesFracChain(chain, Op.Times, head);
			TimesFracChain old = (TimesFracChain)chain.Clone();
			replace(old, head, allNodes);
			head = old;
		}
		
		if (head.GetNodeType() == NodeType.PlusMinusChain || head.GetNodeType() == NodeType.TimesFracChain)
		{
			//first recursively compact the children
			ChainOp chain = (ChainOp)head;
			for (int i=0; i<chain.sons.length; i++)
			{
				// A son pointing back at its own chain is skipped to avoid endless recursion.
				if (chain.sons[i].node != chain)
				{
					buildChains(chain.sons[i].node, allNodes, keepNegativeRight, symbsReplaced);
					// Braces for a son are recomputed after its subtree may have been rebuilt into
					// a chain.
					chain.adjustSonNeedsBraces(i);
				}
			}
			//might have swallowed some of the child root's sons, if the child root was a PlusMinusChain
			if (head.GetNodeType() == NodeType.PlusMinusChain)
			{
				PlusMinusChain plus = (PlusMinusChain)chain;
				plus.swallowChildChains(allNodes, new NodeState());
			}
			else if (head.GetNodeType() == NodeType.TimesFracChain)
			{
				TimesFracChain tmp = (TimesFracChain)chain;
				tmp.swallowChildChains(allNodes, symbsReplaced, new NodeState());
			}
		}
		else
		{
			if (head.GetLeft() != null)
				buildChains(head.GetLeft(), allNodes, keepNegativeRight, symbsReplaced);
			if (head.GetRight() != null)
				buildChains(head.GetRight(), allNodes, keepNegativeRight, symbsReplaced);
		}
		return head;
	}
	

	
		
	
	public static INode getPlusMinusElement(INode n)
	{
		INode isEq = n;
		if (n.is(NodeType.plus) || n.is(NodeType.minus))
		{
			// Descends along the leftmost operand, or the right one when left is null as in a
			// unary minus, to reach the first term.
			if (n.GetLeft() != null)
				isEq = MathEngine.getPlusMinusElement(n.GetLeft());
			else if (n.GetRight() != null)
				isEq = MathEngine.getPlusMinusElement(n.GetRight());
		}
		else if (n.is(NodeType.PlusMinusChain))
		{
			PlusMinusChain chain = (PlusMinusChain)n;
			if (chain.sons.length>0)
				isEq = getPlusMinusElement(chain.sons[0].node);
		}
		return isEq;
	}
	
	public static int countElements(INode n)
	{
		int elements = 1;
		if (n.is(NodeType.plus))
		{
			// Only plus nodes and plus-minus chains are split into elements; a minus node counts
			// as a single element.
			elements = 0;
			if (n.GetLeft() != null)
				elements += countElements(n.GetLeft());
			if (n.GetRight() != null)
				elements += countElements(n.GetRight());
		}
		else if (n.is(NodeType.PlusMinusChain))
		{
			elements = 0;
			PlusMinusChain chain = (PlusMinusChain)n;
			for (int i=0; i<chain.sons.length; i++)
				elements += countElements(chain.sons[i].node);
		}
		return elements;
	}
	
	
	/** returns the common ancessor of both in their tree */
	public static INode getLowestCommonAncesstor(INode root1, INode root2)
	{
		if (root2 == null || root1 == null)
			return null;
		//get vectors containing all ancestors of both nodes
		Vector<INode> rootPropParents = new Vector<INode>();
		Vector<INode> myParents = new Vector<INode>();
		INode node = root1;
		while (node != null)
		{
			rootPropParents.addElement(node);
			node = node.GetParent();
		}
		node = root2;
		while (node != null)
		{
			myParents.addElement(node);
			node = node.GetParent();
		}
		//check if root equal - means all trees share the same root
		INode ancessor = null;
		// The last entry of each ancestor list is the tree root; unequal roots mean the nodes
		// share no tree and null is returned.
		if (myParents.get(myParents.size()-1) == rootPropParents.get(rootPropParents.size()-1))
		{
			ancessor = myParents.get(myParents.size()-1);
			// Shared ancestors are popped from the top down; the last one popped is the lowest
			// common ancestor.
			while (myParents.size() > 0 && rootPropParents.size() > 0 &&
					myParents.get(myParents.size()-1) == rootPropParents.get(rootPropParents.size()-1))
			{
				ancessor = myParents.get(myParents.size()-1);				
				myParents.remove(myParents.size()-1);
				rootPropParents.remove(rootPropParents.size()-1);
			}
		}
		return ancessor;
	}
	
	
	/** returns a path between two nodes. */
	public static INode[] getPath(INode root1, INode root2)
	{
		if (root2 == null || root1 == null)
			return null;
		//get vectors containing all ancestors of both nodes
		Vector<INode> rootPropParents = new Vector<INode>();
		Vector<INode> myParents = new Vector<INode>();
		INode node = root1;
		while (node != null)
		{
			rootPropParents.addElement(node);
			node = node.GetParent();
		}
		node = root2;
		while (node != null)
		{
			myParents.addElement(node);
			node = node.GetParent();
		}
		//check if root equal - means all trees share the same root
		INode ancessor = null;
		if (myParents.get(myParents.size()-1) == rootPropParents.get(rootPropParents.size()-1))
		{
			ancessor = myParents.get(myParents.size()-1);
			while (myParents.size() > 0 && rootPropParents.size() > 0 &&
					myParents.get(myParents.size()-1) == rootPropParents.get(rootPropParents.size()-1))
			{
				ancessor = myParents.get(myParents.size()-1);				
				myParents.remove(myParents.size()-1);
				rootPropParents.remove(rootPropParents.size()-1);
			}
		}
		else	//no shared root
			return null;
		
		// The path runs from root1 up to the ancestor and then down to root2, e.g. for siblings a
		// and b under p it is a, p, b.
		Vector<INode> stubbedPath = new Vector<INode>();
		int i;
		for (i=0; i<rootPropParents.size(); i++)
			stubbedPath.add(rootPropParents.get(i));
		stubbedPath.add(ancessor);
		if (myParents.size() > 0)
			for (i=myParents.size()-1; i>=0; i--)
				stubbedPath.add(myParents.get(i));
		return (INode[])Utils.toNodeArray(stubbedPath);
	}
	
	
	/**
	 * checks if a given (sub) is accessible only by traversing through pluses (positive values)
	 * @param sub
	 * @return 1 if accessible with a positive sign, -1 if accessible with a negative sign,
	 * 0 if it is the root, has no parent, or another operator lies on the way
	 */
		public static int accessiblePlusMinus(INode sub)
		{
			int ret = 0;
			INode root = sub.getRoot();
			if (sub == root)
				ret = 0;		//the root itself cannot be moved
			else if (sub.GetParent() == null)
				ret = 0;		//no parent
			else if (sub.GetParent() == root)	//parent is root
			{
				ret = 1;
			}
			else
			{
				//get a vector containing all of sub ancessors
				Vector<INode> stubbedPath = new Vector<INode>();
				INode node = sub;
				while (node != null)
				{
					stubbedPath.addElement(node);
					node = node.GetParent();
				}
				INode[] path = Utils.toNodeArray(stubbedPath);
				
				ret = 1;	//default
				int i;
				// The walk starts at the parent of sub and stops before the root, so the root's
				// own type never affects the sign.
				for (i=1; i<path.length-1; i++)
				{
					if (path[i].GetNodeType() == NodeType.plus){}
					else if (path[i].GetNodeType() == NodeType.minus)
					{
						// On a binary minus the sign flips only when the path enters from its
						// right operand; a unary minus has a null left, so its operand always
						// flips the sign.
						if (path[i-1] == path[i].GetRight())
							ret = -ret;
					}
					else if (path[i].GetNodeType() == NodeType.PlusMinusChain)
					{
						PlusMinusChain chain = (PlusMinusChain)path[i];
						int ind = chain.whichSon(path[i-1]);
						NodeOp son = chain.sons[ind];
						if (son.op == Op.Minus)
							ret = -ret;
					}
					else if (path[i].GetNodeType() == NodeType.TimesFracChain)
					{
						TimesFracChain prod = (TimesFracChain)path[i];
						// A product is transparent only when it holds a single son multiplied in;
						// any division or second factor makes the term non-movable.
						if (prod.sons.length == 1 && prod.sons[0].op == Op.Times)
						{
							;
						}
						else
						{
							ret = 0;
							break;
						}
					}
					else
					{
						ret = 0;		//cannot move to plus
						break;
					}
				}
			}
			return ret;
		}
		
		
		/** returns the sub itself, now detached */
		public static INode extractPlusMinus(INode sub, INode[] allNodes)
			throws ReplaceException
		{
			if (sub.GetParent() == null)
				sub = null;	//anything is fine as is, if sub already alone
			else
			{
				INode root = sub.getRoot();
				if (sub.GetParent() == root)	//parent is manipulation root: manip = manip<op>sub
				{
					// When the parent is the root, sub is swapped for 0 so the root keeps both
					// operands and the sum is unchanged.
					replace(new Num(0,1), sub, allNodes);
					sub.SetParent(null);
				}
				else if (sub.GetParent().GetNodeType() == NodeType.plus)
				{
					INode other = sub.otherSon();
					replace(other, sub.GetParent(), allNodes);
					sub.SetParent(null);
				}
				else if (sub.GetParent().GetNodeType() == NodeType.minus)
				{
					if (sub.GetParent().GetLeft() == sub)	//left of minus root
					{
						// The left operand of a minus is cleared, leaving a unary minus of the
						// right operand.
						sub.GetParent().SetLeft(null);
						sub.SetParent(null);
					}
					else if (sub.GetParent().GetRight() == sub)	//right of minus root
					{
						INode other = sub.otherSon();
						// With no left operand the parent is a unary minus, so the whole minus
						// node is extracted instead.
						if (other == null)
						{
							extractPlusMinus(sub.GetParent(), allNodes);
							sub.SetParent(null);
						}
						else
						{
							replace(other, sub.GetParent(), allNodes);
							sub.SetParent(null);
						}
					}
					else
						sub = null;
				}
				else if (sub.GetParent().GetNodeType() == NodeType.PlusMinusChain)
				{
					PlusMinusChain chain = (PlusMinusChain)sub.GetParent();
					//in case the parent chain is just what's going to be deleted
					//need to be careful in those cases
					chain.removeSon(chain.whichSon(sub));
					// An emptied chain is replaced by 0 so the sum keeps a valid operand.
					if (chain.sons.length == 0)
					{
						replace(new Num(0,1), chain, allNodes);
					}	
					// Removing a son may leave chains with one son or none; the root cleans those
					// up before sub is detached.
					root.removeBogusChains(allNodes, new NodeState());
					sub.SetParent(null);
				}
				else
					sub = null;
			}
			return sub;
		}
		
		
		/**
		 * checks if a given (sub) is accessible only by traversing through times and fracs
		 * @param sub
		 * @return 1 if accessible as a factor, -1 if accessible as a divisor,
		 * 0 if it is the root, has no parent, or another operator lies on the way
		 */
		public static int accessibleTimesFrac(INode sub)
		{
			INode root = sub.getRoot();
			return accessibleTimesFrac(root, sub);
		}
			
		/**
		 * checks if a given (sub) is accessible only by traversing through times and fracs
		 * @param root the node at which the search stops
		 * @param sub
		 * @return 1 if accessible as a factor, -1 if accessible as a divisor,
		 * 0 if it is the root, has no parent, or another operator lies on the way
		 */
		private static int accessibleTimesFrac(INode root, INode sub)
		{
			int ret = 0;
			if (sub == root)
				ret = 0;		//the root itself cannot be moved
			else if (sub.GetParent() == null)
				ret = 0;		//no parent
			else if (sub.GetParent() == root)	//parent is root
			{
				ret = 1;
			}
			else
			{
				//get a vector containing all of sub ancessors
				Vector<INode> stubbedPath = new Vector<INode>();
				INode node = sub;
				while (node != null && node != root)
				{
					stubbedPath.addElement(node);
					node = node.GetParent();
				}
				INode[] path = Utils.toNodeArray(stubbedPath);

				ret = 1;	//default
				int i;
				// Unlike the plus-minus walk, this path stops before root, so every entry up to
				// the last one is checked.
				for (i=1; i<path.length; i++)
				{
					if (path[i].GetNodeType() == NodeType.times){}
					else if (path[i].GetNodeType() == NodeType.frac)
					{
						// Entering a frac from its right operand means sub is in the denominator,
						// so the sign of the result flips.
						if (path[i-1] == path[i].GetRight())
							ret = -ret;
					}
					else if (path[i].GetNodeType() == NodeType.TimesFracChain)
					{
						TimesFracChain prod = (TimesFracChain)path[i];
						int ind = prod.whichSon(path[i-1]);
						NodeOp son = prod.sons[ind];
						if (son.op == Op.Frac)
							ret = -ret;
					}
					else if (path[i].GetNodeType() == NodeType.minus && path[i].GetLeft()==null){}
					else if (path[i].GetNodeType() == NodeType.PlusMinusChain && ((PlusMinusChain)path[i]).sons.length == 1)
					{}
					else
					{
						ret = 0;		//cannot move to times
						break;
					}
				}
			}
			return ret;
		}
		
		
		
		/**
		 * extracts a times-frac variable from a times-frac chain<br>
		 * in case it's direct child of a times/frac node we replace it with a filler
		 * @return the sub itself, now detached
		 */
		public static INode extractTimesFrac(INode sub, INode[] allNodes)
			throws ReplaceException
		{
			if (sub.GetParent() == null)
			{
				sub = null;
			}
			else
			{
				INode root = sub.getRoot();

				if (sub.GetParent() == root)	//parent is manipulation root: manip = manip<op>sub
				{
					//need to fill either left or right
					replace(new Num(1,1), sub, allNodes);
					sub.SetParent(null);
				}
				else if (sub.GetParent().GetNodeType() == NodeType.times)
				{
					INode other = sub.otherSon();
					replace(other, sub.GetParent(), allNodes);	//uses left or right of times parent to fill its place
					sub.SetParent(null);
				}
				else if (sub.GetParent().GetNodeType() == NodeType.frac)
				{
					if (sub.GetParent().GetLeft() == sub)	//left of divide root
					{
						// Removing the numerator leaves 1 over the denominator, keeping the
						// fraction well formed.
						Num one = new Num(1.0);
						sub.GetParent().SetLeft(one);
						one.SetParent(sub.GetParent());
						sub.SetParent(null);
					}
					else if (sub.GetParent().GetRight() == sub)	//right of divide root
					{
						//the divide node is replaced by its numerator
						INode other = sub.otherSon();
						replace(other, sub.GetParent(), allNodes);
						sub.SetParent(null);
					}
					else
						sub = null;
				}
				else if (sub.GetParent().GetNodeType() == NodeType.TimesFracChain)
				{
					TimesFracChain prod = (TimesFracChain)sub.GetParent();
					prod.removeSon(prod.whichSon(sub));
					root.removeBogusChains(allNodes, new NodeState());
					sub.SetParent(null);
				}
				else if (sub.GetParent().GetNodeType() == NodeType.PlusMinusChain)
				{
					PlusMinusChain chain = (PlusMinusChain)sub.GetParent();
					// A one-son plus-minus chain is treated as transparent around a factor, so sub
					// is swapped for 1; with more sons sub is not a factor and null is returned.
					if (chain.sons.length == 1)
					{
						//replace with a filler 1
						replace(new Num(1.0), sub, allNodes);
					}
					else
						sub = null;
				}
				else
					sub = null;
			}
			return sub;
		}
		
		
		/** negates both sides of an equation root */
		public static boolean negateBothSides(INode root, INode[] allRoots)
		{
			// A unary minus is negated by taking its operand; plus-minus chains flip every son's
			// operator; numbers are negated directly; anything else is wrapped in a new unary
			// minus.
			if (root.GetLeft() != null && root.GetLeft().GetNodeType() == NodeType.minus && root.GetLeft().GetLeft() == null)
			{
				// The operand is cloned before replace so the node being taken out is not reused
				// in the new tree.
				replace(root.GetLeft().GetRight().cloneWithPos(), root.GetLeft(), allRoots);
			}
			else if (root.GetLeft().GetNodeType() == NodeType.PlusMinusChain)
			{
				PlusMinusChain oppLeft = (PlusMinusChain)root.GetLeft().cloneWithPos();
				for (int i=0; i<oppLeft.sons.length; i++)
				{
					oppLeft.sons[i].op = oppLeft.sons[i].op.getFlippedOp();	
				}
				replace(oppLeft, root.GetLeft(), allRoots);
			}
			else if (root.GetLeft().isNum())
			{
				Num left = (Num)root.GetLeft();
				Num negLeft = new Num(left.GetNumTypeValue().negative());			
				replace(negLeft, left, allRoots);
			}
			else
			{
				replace(new Minus(null, root.GetLeft().cloneWithPos()), root.GetLeft(), allRoots);
			}
			
			if (root.GetRight() != null && root.GetRight().GetNodeType() == NodeType.minus && root.GetRight().GetLeft() == null)
			{
				replace(root.GetRight().GetRight().cloneWithPos(), root.GetRight(), allRoots);
			}
			else if (root.GetRight().GetNodeType() == NodeType.PlusMinusChain)
			{
				PlusMinusChain oppRight = (PlusMinusChain)root.GetRight().cloneWithPos();
				for (int i=0; i<oppRight.sons.length; i++)
				{
					oppRight.sons[i].op = oppRight.sons[i].op.getFlippedOp();	
				}
				replace(oppRight, root.GetRight(), allRoots);
			}
			else if (root.GetRight().isNum())
			{
				Num right = (Num)root.GetRight();
				Num negRight = new Num(right.GetNumTypeValue().negative());			
				replace(negRight, right, allRoots);
			}
			else
			{
				replace(new Minus(null, root.GetRight().cloneWithPos()), root.GetRight(), allRoots);
			}
			return true;
		}
		
		
		public static boolean dependsOn(INode tree, String varName)
		{
			// Var names are compared ignoring case, so x and X count as the same variable.
			boolean ret = true;
			if (tree == null || varName == null)
				ret = false;
			else if (tree.isVar() && varName.equalsIgnoreCase(tree.toFlatString()))
			{}
			else if (tree.GetLeft() != null && dependsOn(tree.GetLeft(), varName))
			{}
			else if (tree.GetRight() != null && dependsOn(tree.GetRight(), varName))
			{}
			else if (tree instanceof ChainOp)
			{
				ChainOp chain = (ChainOp)tree;
				int i;
				for (i=0; i<chain.sons.length; i++)
				{
					if (dependsOn(chain.sons[i].node, varName))
						return true;
				}
				ret = false;
			}
			else
				ret = false;
			return ret;
		}
		
		/**
		 * collects statistics on the vars under the given node
		 * @return the number of var occurrences found
		 */
		 public static int getVarsStats(INode tree, int rootInd, Vector<LinearVarStat> stats, boolean coeffFree)
		{
			int c = 0;
			if (tree == null)
				;
			else if (tree.isVar())
			{
				String name = ((Var)tree).getName();
				int i;
				for (i=0; i<stats.size(); i++)
				{
					LinearVarStat stat = stats.get(i);
					if (name.equalsIgnoreCase(stat.varName))
					{
						// A repeated name at the same root index marks the existing entry as used
						// more than once and not coefficient-free.
						if (stat.rootInd == rootInd)
						{
							stat.count++;
							stat.coeffFree = false;
							break;
						}
					}
				}
				// A new entry is added on every occurrence, even when a matching entry was just
				// updated.
				stats.add(new LinearVarStat(name, rootInd, coeffFree));
				c = 1;
			}
			else
			{
				if (tree.GetNodeType() == NodeType.TimesFracChain || 
					tree.GetNodeType() == NodeType.times || tree.GetNodeType() == NodeType.frac)
				{
					// Once below a product or fraction the vars are not coefficient-free, and this
					// flag passes down to all descendants.
					coeffFree = false;
				}
				if (tree.GetLeft() != null)
					c += getVarsStats(tree.GetLeft(), rootInd, stats, coeffFree);
				if (tree.GetRight() != null)
					c += getVarsStats(tree.GetRight(), rootInd, stats, coeffFree);
				if (tree instanceof ChainOp)
				{
					ChainOp chain = (ChainOp)tree;
					int i;
					for (i=0; i<chain.sons.length; i++)
						c += getVarsStats(chain.sons[i].node, rootInd, stats, coeffFree);
				}
			}
			return c;
		}
		
		
		/**
		 * goes over the given roots and returns a list of all var names
		 * @return list of string names, empty if none
		 */
		public static Vector<String> getVarsList(INode[] roots)
		{
			Vector<String> names = new Vector<String>();
			if (roots != null)
			{
				int i;
				for (i=0; i<roots.length; i++)
					MathEngine.getVarsList(roots[i], null, names);
			}
			return names;
		}
		
	
		public static Vector<String> getVarsList(INode root)
		{
			Vector<String> names = new Vector<String>();
			MathEngine.getVarsList(root, null, names);
			return names;
		}
		
		public static String getSingleVar(INode root)
		{
			Vector<String> names = new Vector<String>();
			MathEngine.getVarsList(root, null, names);
			// Returns a name only when the tree holds exactly one distinct var; none or several
			// give null.
			return names.size() == 1? names.get(0) : null;
		}
		
		public static String getSingleVar(INode root1, INode root2)
		{
			Vector<String> names = new Vector<String>();
			MathEngine.getVarsList(root1, null, names);
			MathEngine.getVarsList(root2, null, names);
			return names.size() == 1? names.get(0) : null;
		}
		
		public static void getVarsList(INode tree, Vector<String> names)
		{
			getVarsList(tree, null, names);
		}
		
		public static void getVarsList(INode tree, INode[] skip, Vector<String> names)
		{
			if (tree == null)
				;
			else
			{
				int i;
				if (skip != null && skip.length > 0)
					for (i=0; i<skip.length; i++)
					{
						// Nodes in skip are matched by identity, and their whole subtrees are left
						// out.
						if (skip[i] == tree)
							return;
					}
				if (tree.isVar())
				{
					String name = ((Var)tree).getName();
					int i1;
					for (i1=0; i1<names.size(); i1++)
					{
						// Names here are compared case-sensitively, unlike dependsOn and
						// getExpList.
						if (name.compareTo(names.get(i1)) == 0)
							return;
					}
					names.addElement(name);
				}
				else 
				{
					if (tree.GetLeft() != null)
						getVarsList(tree.GetLeft(), skip, names);
					if (tree.GetRight() != null)
						getVarsList(tree.GetRight(), skip, names);
					if (tree instanceof ChainOp)
					{
						ChainOp chain = (ChainOp)tree;
						int i2;
						for (i2=0; i2<chain.sons.length; i2++)
						{
							getVarsList(chain.sons[i2].node, skip, names);
						}
					}
				}
			}
		}
		
		
		/**
		 * returns a list of the vars and of the var^number expressions found in the tree
		 * @return list of string names, empty if none
		 */
		public static Vector<String> getExpList(INode tree)
		{
			Vector<String> names = new Vector<String>();
			getExpList(tree, names);
			return names;
		}
		
		
		public static void getExpList(INode tree, Vector<String> names)
		{
			if (tree == null)
				;
			else if (tree.isVar())
			{
				String name = ((Var)tree).getName();
				int i;
				for (i=0; i<names.size(); i++)
				{
					if (name.equalsIgnoreCase(names.get(i)))
						return;
				}
				names.addElement(name);
			}
			else if (tree.GetNodeType() == NodeType.exp && tree.GetLeft().isVar() && tree.GetRight().isNum())
			{
				String name = tree.GetLeft().toFlatString() + "^" + tree.GetRight().toFlatString();
				int i;
				for (i=0; i<names.size(); i++)
				{
					if (name.equalsIgnoreCase(names.get(i)))
						return;
				}
				names.add(name);
			}
			else 
			{
				// Children are searched with getVarsList, so only the top exponent is listed as
				// var^number and deeper ones add plain var names.
				if (tree.GetLeft() != null)
					getVarsList(tree.GetLeft(), names);
				if (tree.GetRight() != null)
					getVarsList(tree.GetRight(), names);
				if (tree instanceof ChainOp)
				{
					ChainOp chain = (ChainOp)tree;
					int i;
					for (i=0; i<chain.sons.length; i++)
						getVarsList(chain.sons[i].node, names);
				}
			}
		}



		/**
		 * tests whether a node is var^2, or the var or the exponent 2 of such an expression
		 * @param n
		 * @return the var^2 node or null if none of the above
		 */
		public static INode isXSquared(INode n)
		{
			INode x = null;
			if (n == null)
				;
			else if (n.GetNodeType() == NodeType.exp)
			{
				if (n.GetLeft() != null && n.GetLeft().isVar() && n.GetRight() != null && n.GetRight().isInt())
				{
					Num r = (Num)n.GetRight();
					if (r.GetNumTypeValue().is2())
						x = n;
				}
			}
			else if (n.isVar())
			{
				// A var counts when its parent is an exp node whose right operand is the integer
				// 2; the exp node is returned.
				if (n.GetParent() != null && n.GetParent().GetNodeType() == NodeType.exp && n.GetParent().GetRight().isInt())
				{
					Num r = (Num)n.GetParent().GetRight();
					if (r.GetNumTypeValue().is2())
						x = n.GetParent();
				}
			}
			else if (n.isInt())
			{
				// An integer 2 counts when its parent's left operand is a var, and that parent is
				// returned.
				if (n.GetParent() != null && n.GetParent().GetLeft() != null && n.GetParent().GetLeft().isVar())
				{
					Num num = (Num)n;
					if (num.GetNumTypeValue().is2())
						x = n.GetParent();
				}
			}
			return x;
		}
		
		
		/**
		 * same as the array version, taking the target nodes as a vector
		 */
		public static TzimtzumRes tzimtzumBy(Vector<INode> lookFor, INode tzimtzumby, Equation eq, 
				TzimtzumMethod method, boolean replaceNodes, boolean autoTzimtzum)
		{
			// The vector is copied into an array of matching size and passed on unchanged with the
			// other arguments.
			INode[] nodes = new INode[lookFor.size()];
			nodes = lookFor.toArray(nodes);
			return tzimtzumBy(nodes, tzimtzumby, eq, 
					method, replaceNodes, autoTzimtzum);
		}
		


}
