package common.MathNodes;

import java.util.HashMap;
import java.util.Vector;

/**
 * Common contract for all expression tree nodes: sons, parent link, IDs, printing, evaluation and
 * display.
 */
public interface INode {

	public void surroundWithBraces();

	
	
	public abstract void setNeedsBraces(boolean needs);
	public abstract boolean getNeedsBraces();
	/**
	 * Sets the bracket flag on node and its subtree.
	 */
	public abstract void setNeedsBracesRec(INode node, boolean needs);
	/**
	 * Indicates whether the node equals to an integer (-4,-3..,-1,0,1,2,...)
	 */
	public boolean isInt();

	/**
	 * Indicates whether the node is the constant "e"
	 * 
	 */
	public boolean isE();

	public abstract boolean doINeedBraces();
	/**
	 * Returns the position of node in this tree's flat string, or -1 when absent.
	 */
	public abstract int findInFlatString(INode node);
	
	/**
	 * Returns flat string representation of the current node
	 */
	public abstract String toFlatString();
	
	public abstract INode GetRight();

	public abstract INode GetLeft();

	public abstract void SetRight(INode right);

	public abstract void SetLeft(INode left);

	/**
	 * Returns the parent node of the current node. The parent node is the one
	 * which the current node is directly related to (R/L leaf).
	 */
	public abstract INode GetParent();

	/**
	 * Sets the parent node of the current node.
	 */
	public abstract void SetParent(INode par);

	public abstract NodeType GetNodeType();

	/**
	 * Returns whether the current node is Num node
	 */
	public boolean isNum();
	
	public boolean isOne();

	public boolean isTwo();

	public boolean isZero();
	public boolean isI();
    

	/**
	 * Returns whether the current node is a Var node
	 */
	public abstract boolean isVar();

	/**
	 * Returns whether the current node is a Var node with string
	 * <code>str</code> as its name.
	 */
	public abstract boolean isVar(String str);
	
	/**
	 * Returns whether the sub-tree is a constant numeric expression. For example:
	 * (3-5)^2 
	 * 
	 * Note: this method will return <code>true</code> ONLY if the sub-tree contains
	 *       operations that have <code>Eval</code> method capable of calculating a
	 *       value. Those that don't have Eval cancel the mechanism. Therefore you 
	 *       shouldn't rely on it, but rather use <code>Eval</code> directly instead. 
	 */
	public abstract boolean isNumeric();
	
	/**
	 * @return -1 if the number is negative or -1,
	 *          0 if the num is 0, 
	 *          1 otherwise
	 */
	public abstract int sign();
	/**
	 * Returns the node to which this node is minus. For example: for nodes,
	 * b,c "-b" -> b and "b-c" -> c. 
	 */
	public abstract INode otherSon();
	
	
	/**
	 * Appends this subtree's text to sb and records each node's start offset in counters by ID.
	 */
	public abstract void toFlatString(StringBuilder sb, HashMap<String, Integer> counters);
	
	public abstract boolean isEqual(INode node);
	/**
	 * Equivalence may be looser than isEqual; some nodes implement it as isEqual.
	 */
	public abstract boolean isEquivalent(INode node);
	public abstract void setTag(Object tag);
	
	public abstract boolean isVarSquared();
	/**
	 * Collects into diff the places where node differs from this tree.
	 */
	public abstract void diff(INode node, Vector diff);

	public abstract boolean isMinusOne();
	public abstract boolean isMinusHalf();
	
	public abstract boolean is(NodeType type);

	/**
	 * @return The number of equality operations in the tree stemming from this node; 
	 */
	public abstract int countEquals();
	public abstract INodeDisplay getDisplay();

	public abstract INode setID(String id);
	public abstract String getID();
	/**
	 * Clone that also keeps display position, unlike Clone.
	 */
	public abstract INode cloneWithPos();
	public abstract INode Clone();
	/**
	 * Clones this node into a new sub-tree in which every son has a new ID
	 */
	public abstract INode CloneNewID();
	/**
	 * Checks whether the other node (i.e., the node given as a parameter) is an ancestor
	 * of this node, i.e. on the shortest way from this node to the tree root. 
	 */
	public abstract boolean ancesstorOf(INode otherNode);
	public abstract INode getRoot();
	public abstract boolean hasOnlyPlusMinus();
	
	/**
	 * Returns true when this node may print without brackets under the given parent; Frac prints
	 * brackets around sons that return false.
	 */
	public abstract boolean doINeedBracesText(INode nodeBelowOrNull);
	public abstract boolean isPi();
	public abstract INode getNodeFromID(String name);
	public abstract boolean hasSons();
	public abstract boolean isTerminal();
	public abstract INode renameVar(String oldName, String newName);

	public abstract Object getTag();
	public abstract String getTagAsString();

	/**
	 * Nesting depth of fractions around this node.
	 */
	public abstract int getFracLevel();


	/**
	 * @return true if it matches 1/-1/-1.0/1.0, or if it is a ChainOp with a single son of Times or Frac, where this sons matches the criteria, recursively
	 * with all possible perturbations 
	 */
	public abstract boolean isOneOrMinusOne();



	public abstract Num getFrac();



	public abstract boolean isHalf();



	/**
	 * True when node2 shares this node's parent.
	 */
	public abstract boolean brotherOf(INode node2);



	/**
	 * Throws when the node does not hold an integer.
	 */
	public abstract int getIntVal() throws Exception;
	
	public abstract INode leftMostLeaf();

	/**
	 * Creates a new node and all relevant children
	 * This is not for a final clone but a for a clone that will be used to exchange nodes in a tree
	 */
	public abstract INode removeBogusChains(INode[] sons, NodeState state);
	
	public boolean isFrac();
    /**
     * <b>Eval</b> is the most important method of this hierarchy. <br>
     * Almost every class must implement a real calculation of it. <br>
     * 	1. For nodes that do not participate in expressions of constants (e.g., Var's),
     *	   the method must throw <code>EvalNonNumericException</code>. <br>
     *  2. For nodes that participate in expressions of constants (e.g. Operation nodes),
     *     the nodes must call <code>Eval</code>, or rather <code>BinEval</code> on their
     *     sons (or rather calculated values of their sons). After what, they must calculate
     *     the result according to the operation represented by the node. The result must
     *     return to the caller of their <code>Eval</code>.  <br>
     *  3. If any of the sub nodes of must throw <code>EvalNonNumericException</code>, the 
     *     current node must not catch it, unless it has a good answer what to do with it.<br>
     *     Usually no good answer exists, so it will throw it up the calling stack.
     *     
     * @throws EvalNonNumericException
     */
	public abstract NumType Eval() throws EvalNonNumericException;

    /**
     * <b>EvalOrNull</b> calculates the value of the sub-tree.
     * If the value cannot be calculated, null is returned.
     * @see #Eval
     * @return the value of the sub tree
     */
	public abstract NumType EvalOrNull();

    /**
     * <b>EvalWith</b> calculated the value of the sub-tree, 
     * from values specified in <code>values</code>
     * @see #Eval
     * @throws EvalNonNumericException if not all variables are to be found in <code>values</code>
     */
	public abstract NumType EvalWith(VarValue[] values) throws EvalNonNumericException;

	/**
	 * True when the node type is either first or second.
	 */
	public abstract boolean isAny(NodeType first, NodeType second);

	/**
	 * True when the subtree contains any of the listed node types.
	 */
	public abstract boolean hasAnyClues(NodeType[] clues);

	public abstract boolean isEqualityOp();
	
}
