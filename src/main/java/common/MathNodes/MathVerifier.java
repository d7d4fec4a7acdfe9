/*
 * Debug checks for the consistency of expression trees. One group walks each tree to confirm that
 * every son points back to its parent and that the sons of a chain node are distinct and point
 * back to the chain. The other group collects node IDs across trees to find any ID used twice.
 * Problems are reported through Utils or the console, and each check returns true only when
 * nothing was found.
 */
package common.MathNodes;

import common.Engine.Equation;
import common.Utilities.Utils;

import java.util.Hashtable;

public class MathVerifier {
	
	public static boolean checkPointers(Equation equation, boolean onlyInSimulator) {
		boolean result = true;
		
		// When onlyInSimulator is set and the code runs outside the simulator, no check runs and
		// true is returned.
		if (!onlyInSimulator || Utils.isInSimulator())
		{
			if ( equation!=null) {
				for(int i=0; i<equation.currentStage.getRoots().length;i++) {
					if (!checkPointers(equation.currentStage.getRoots()[i])) {
						System.out.println("Problem with pointers, root="+i+", "+equation.currentStage.getRoots()[i].toFlatString());
						// Stops at the first root that fails, after printing its index and text.
						return false;
					}
				}
				System.out.println("Pointers OK, "+equation.currentStage.getRoots()[0].toFlatString());
			}
		}
		return result;
	}

    /**
     * Cyrcularly refers all trees in order to check the consistency of the structures like
     *     this.left.parent == this &&
     *     this.right.parent == this
     * @param equation the equation to be checked
     * @return true if consistent, false if not
     */
    public static boolean checkPointers(Equation equation) {
        boolean res = true;
        if (equation.currentStage.getRoots()!=null ) {
            for(int r=0; r<equation.currentStage.getRoots().length;r++) {
                if (equation.currentStage.getRoots()[r]!=null) {
                    // Once one root fails, !res keeps every later result false and later roots are
                    // no longer checked. Null roots are skipped, and a null roots array gives
                    // true.
                    if (!res || !checkPointers(equation.currentStage.getRoots()[r])) {
                        res = false;
                    }
                    else {
                        res = true;
                    }
                }
            }
            
        }
        return res;
    }

    public static boolean checkPointers(INode node) 
	{
		boolean result = true;
		boolean resultFalse = false;
		
		// A null node counts as consistent, so a missing son never fails the check.
		if (node == null)
			resultFalse = true;
		else if (node.GetLeft()!= null && node.GetLeft().GetParent() != node)
		{
			Utils.info("Pointer error - node="+
					node.toFlatString()+" left="+node.GetLeft().toFlatString()+" but node.GetLeft().parent != node");
		}
		else if (node.GetRight()!= null && node.GetRight().GetParent() != node)
		{
			Utils.info("Pointer error - node="+
					node.toFlatString()+" right="+node.GetRight().toFlatString()+" but node.GetRight().parent != node");
		}
		else if(node.GetNodeType() == NodeType.TimesFracChain || node.GetNodeType() == NodeType.PlusMinusChain)
		{
			// A chain node must hold its operands in its sons array; if left or right is set, the
			// check returns false.
			if (node.GetLeft() != null || node.GetRight() != null)
			{
			}
			else
			{
				if (node instanceof ChainOp)
				{
					ChainOp chain = (ChainOp)node;
					Hashtable  htUnique = new Hashtable();
					for (int i = 0; i< chain.sons.length; i++)
					{
						// Each son is checked recursively and must point back to this chain.
						if (!checkPointers(chain.sons[i].node) || chain.sons[i].node.GetParent() != node)
						{
							return resultFalse;
						}
						// The same node object appearing twice among the sons fails the check.
						if (htUnique.containsKey(chain.sons[i].node))
						{
							return resultFalse;
						}
						else
						{
							htUnique.put(chain.sons[i].node, new Integer(i));
						}
						
					}
					resultFalse = true;
					
				}
			}
		}
		else if (node instanceof ChainOp)
		{
		}
		else
		{
			// A ChainOp of any other type falls to false above. A plain node passes only when each
			// non-null son passes recursively.
			if ( (node.GetLeft() != null && !checkPointers(node.GetLeft()) ) ||
					(node.GetRight() != null && !checkPointers(node.GetRight()) ))
			{
				resultFalse = false;
			}
			else
			{
				resultFalse = result;
			}
			
		}
		
		return resultFalse;
	}

	public static boolean checkUniqueIDs(INode[] roots) 
    {
	    // One table serves every root, so an ID repeated across different roots also counts as a
	    // collision.
	    Hashtable<String, String> IDs = new Hashtable<String, String>();
	    
	    boolean result = true;
	    
        for (int i=0; i<roots.length; i++)  {
            result = checkUniqueIDs(roots[i], IDs);
            if (!result)
                return result;
        }
        return result;
    }

    public static boolean checkUniqueIDs(INode node) 
    {
        Hashtable<String, String> IDs = new Hashtable<String, String>();
        return checkUniqueIDs(node, IDs);
    }

    /**
     * Pre-order walk: the node's ID is checked and then stored with its flat text, followed by
     * left, right and, for chains, each son. The first collision stops the walk with false.
     * Hashtable refuses null keys, so every node reached needs a non-null ID.
     */
    private static boolean checkUniqueIDs(INode node, Hashtable<String, String> IDs) 
	{
	    boolean result = true;
	    if (node!=null) {
	        if (IDs.containsKey(node.getID())) {
	            Utils.warning("collision on ID " + node.getID() + " node " + node.toFlatString());
	            result=false;
	        }
	        else {
	            IDs.put(node.getID(), node.toFlatString());
	            if (node.GetLeft()!=null) {
	                if (!checkUniqueIDs(node.GetLeft(), IDs))
	                    return false;
	            }
	            if (node.GetRight()!=null) {
	                if (!checkUniqueIDs(node.GetRight(), IDs))
	                    return false;
	            }
	            if (node instanceof ChainOp) {
	                ChainOp chain = (ChainOp)node;
                    for(int i=0; i<chain.sons.length; i++) {
                        if (!checkUniqueIDs(chain.sons[i].node, IDs))
                            return false;
                    }
                }
	        }
        }
	    return result;
	}
    
}
