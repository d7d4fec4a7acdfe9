/*
 * Base class for every node of an expression tree. It holds the node's ID, type, parent link, left
 * and right sons, brace flag, display object and a free-form tag. Binary nodes use the left and
 * right fields, while ChainOp nodes keep an ordered `sons` array, so most recursive walks here
 * visit both. Parent links are set only from SetLeft and SetRight, which store the son before
 * calling SetParent, so the son can find its own position. Cloning goes through a NodeSerializer
 * text round trip, and brace decisions are pushed to the node's display so it recalculates its
 * size.
 */
package common.MathNodes;

import common.Parser.NodeSerializer;
import common.Utilities.Utils;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Subclasses supply flat-string printing, the text brace rule and the flat-string search;
 * everything else is shared and branches on the node type or on `instanceof ChainOp`.
 */
abstract public class BaseNode implements INode
{
	/**
	 * Never null after construction, because a null ID is replaced with `Utils.GetNextID()`;
	 * getNodeFromID and replaceIDs depend on it.
	 */
	protected String m_strID = null;
	protected NodeType m_eNodeType = NodeType.None;
	/**
	 * Holds the parent node together with this node's son index: 0 for left, 1 for right, the
	 * chain position under a ChainOp, or -1 if the parent does not reference this node.
	 */
	private ParentPtr m_pParent = null;
	private INode m_pLeft = null;
	private INode m_pRight = null;
	/**
	 * setNeedsBraces and removeBraces keep the display in step with this flag, but
	 * setNeedsBracesRec writes the field directly.
	 */
	private boolean needsBraces = false;
	INodeDisplay nodeDisplay = null;
	java.lang.Object m_oTag = null;
	
	/**
	 * A null ID means the constructor allocates a fresh one.
	 */
	public BaseNode(String ID, NodeType type)
	{
		m_eNodeType = type;
		m_strID = ID;
		if (m_strID == null) {
			m_strID = Utils.GetNextID();
		}
		m_pParent = null;
		m_pLeft = null;
		m_pRight = null;
		needsBraces = false;
		
		// Runs last, so the factory sees the type and ID already set; subclass constructor bodies
		// have not run yet at this point.
		nodeDisplay = NodeDisplayFactory.getDisplay(this);
	}
	
	public String getID()
	{
		return m_strID;
	}
	
	public INode setID(String id)
	{
		m_strID = id;
		return this;
	}
	
	public NodeType GetNodeType() {
		return m_eNodeType;
	}
	
	public boolean is(NodeType nodeType) {
		return m_eNodeType == nodeType;
	}

	public boolean isAny(NodeType nt1, NodeType nt2) {
		return (m_eNodeType == nt1 || m_eNodeType == nt2);
	}
	
	public INode GetParent() {
		return (m_pParent == null ? null : m_pParent.node);
	}
	
	/**
	 * The son index is found by asking the parent where this node sits. The parent must therefore
	 * reference this node before the call, as SetLeft and SetRight do by assigning their field
	 * first. Otherwise the index becomes -1.
	 */
	public void SetParent(INode node) {
		if (node == null) {
			m_pParent = null;
		} else {
			m_pParent = new ParentPtr();
			m_pParent.node = node;
			if (node instanceof ChainOp)
				m_pParent.sonNum = ((ChainOp)node).whichSon(this);
			else if (node.GetLeft() == this)
				m_pParent.sonNum = 0;
			else if (node.GetRight() == this)
				m_pParent.sonNum = 1;
			else
				m_pParent.sonNum = -1;
		}
	}
	
	public INode GetLeft() {
		return m_pLeft;
	}
	
	public void SetLeft(INode node) {
		m_pLeft = node;
		if (m_pLeft != null) m_pLeft.SetParent(this);
	}
	
	public INode GetRight() {
		return m_pRight;
	}
	
	public void SetRight(INode node) {
		m_pRight = node;
		if (m_pRight != null) m_pRight.SetParent(this);
	}

	/**
	 * For a chain, the answer depends only on the `sons` array; for other nodes, either binary son
	 * counts.
	 */
	public boolean hasSons() {
		boolean result = true;
		if (this instanceof ChainOp)
		{
			ChainOp chain = (ChainOp)this;
			result = (chain.sons.length > 0);
		}
		else
			result = (m_pLeft != null || m_pRight != null);
		return result;
	}
	
	/**
	 * Returns the sibling. Under a chain, there is a sibling only when the chain has exactly two
	 * sons; otherwise the result is null. Under a binary parent, the result can be null when that
	 * side is empty.
	 */
	public INode otherSon() {
		INode node = null;
		INode par = GetParent(); 
		if (par != null)
		{
			if (par instanceof ChainOp)
			{
				ChainOp chain = (ChainOp)par;
				if (chain.sons.length == 2)
				{
					int ind = chain.whichSon(this);
					node = (ind == 0 ? chain.sons[1].node : chain.sons[0].node);
				}
			}
			else
				node = (par.GetLeft() == this ? par.GetRight() : par.GetLeft());
		}
		return node;
	}
	
	/**
	 * Gives every node in the subtree a new ID, depth-first: the node itself, then its left son,
	 * its right son and its chain sons. The same root is returned.
	 */
	static public INode replaceIDs(INode node) {
		String newID = Utils.GetNextID();
		node.setID(newID);
		
		if (node.GetLeft() != null)
			replaceIDs(node.GetLeft());
		
		if (node.GetRight() != null)
			replaceIDs(node.GetRight());
		
		if (node instanceof ChainOp) {
			ChainOp chain = (ChainOp)node;
			for (int i = 0; i < chain.sons.length; i++) {
				replaceIDs(chain.sons[i].node);
			}
		}
		
		return node;
	}
	
	/**
	 * Like the public version, but also rewrites the mapping in `decendants` for IDs that are
	 * already keys. For example, an entry keyed by a node's old ID ends up mapped to that node's
	 * newly allocated ID.
	 */
	static private void replaceIDs(INode node, Hashtable decendants) {
		String newID = Utils.GetNextID();
		if (decendants != null && decendants.containsKey(node.getID()))
			decendants.put(node.getID(), newID);
		node.setID(newID);
		
		if (node.GetLeft() != null)
			replaceIDs(node.GetLeft(), decendants);
		
		if (node.GetRight() != null)
			replaceIDs(node.GetRight(), decendants);
		
		if (node instanceof ChainOp) {
			ChainOp chain = (ChainOp)node;
			for (int i = 0; i < chain.sons.length; i++) {
				replaceIDs(chain.sons[i].node, decendants);
			}
		}
	}
	
	/**
	 * Copies only this node through SingleNodeToString and parsing, then clones each son
	 * recursively and attaches it. The result is null if serializing this node throws.
	 */
	protected INode CloneRecursive()
	{
		INode n = null;
		
		//create an instance of the same node type
		try
		{
            StringBuilder sb = new StringBuilder();
            NodeSerializer.SingleNodeToString(this, sb, false);
			// The parser returns an array; only its first node is this node's copy.
			n = NodeSerializer.NodeFromString(sb.toString())[0];
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
		
		//assign recursively binary sons
		if (this instanceof ChainOp) 
		{
			ChainOp chain = (ChainOp)this;
			for (int i=0; i<chain.sons.length; i++)
				((ChainOp)n).addSon(((BaseNode)chain.sons[i].node).CloneRecursive(), chain.sons[i].op);
		}
		else
		{
			if (GetLeft() != null) {
				INode left = ((BaseNode)GetLeft()).CloneRecursive();
				n.SetLeft(left);
			}
			if (GetRight() != null) {
				INode right = ((BaseNode)GetRight()).CloneRecursive();
				n.SetRight(right);
			}
		}
		
		return n;
	}
	
	/**
	 * Serializes and re-parses the whole subtree in one pass. If that throws, it falls back to the
	 * node-by-node CloneRecursive.
	 */
	public INode Clone()
	{
		INode n;
        try
        {
            String str = NodeSerializer.NodeToString(new INode[] { this });
            n = NodeSerializer.NodeFromString(str)[0];
        }
        catch(Exception e)
        {
            e.printStackTrace();
            //create an instance of the same node type
		    n = CloneRecursive();
		    return n;
        }
		
		//for debugging purposes
		INode recNode = CloneRecursive();
		if (!recNode.isEqual(n))
		{
			//for debugging
		}
		
		return n;
	}
	
	/**
	 * Clones the subtree, then renumbers every node, so getNodeFromID on a tree holding both the
	 * source and the copy can tell them apart.
	 */
	public INode CloneNewID()
	{
		INode res = Clone();
		if (res != null)
			res = replaceIDs(res);
		else
			res = null;
		return res;
	}
	
	/**
	 * Also true when `node` is this node itself, since the test only compares non-null parents.
	 */
	public boolean brotherOf(INode node) {
		return (GetParent() != null && node != null && GetParent() == node.GetParent());
	}
	
	/**
	 * A node counts as its own ancestor. Otherwise the method walks up from `node` until it
	 * reaches this node or runs out of parents.
	 */
	public boolean ancesstorOf(INode node) {
		boolean result = false;
		if (node != null)
		{
			if (node == this)
				result = true;
			else
			{
				INode n = node;
				do {
					n = n.GetParent();
					if (n == this) return true;
				} while (n != null);	
			}
		}
		return result;
	}

	/**
	 * Counts the relation nodes (=, <=, >=, <, >) in the subtree, this node included. For example,
	 * an `equal` node whose left son is an `lt` node gives 2.
	 */
	public int countEquals()
	{
		int res = 0;
		if (m_eNodeType == NodeType.equal || m_eNodeType == NodeType.le || m_eNodeType == NodeType.ge ||
			m_eNodeType == NodeType.lt || m_eNodeType == NodeType.gt)
			res++;
		if (GetRight() != null)
			res += GetRight().countEquals();
		if(GetLeft() != null)
			res += GetLeft().countEquals();
		if (this instanceof ChainOp) {
			ChainOp chain = (ChainOp)this;
			for (int i=0; i<chain.sons.length; i++) {
				res += chain.sons[i].node.countEquals();
			}
		}
		return res;
	}
	
	/**
	 * Acts only when the value changes. Any change forces a display size recalculation, and the
	 * display wraps the node in braces only when the flag turns on.
	 */
	public void setNeedsBraces(boolean val)
	{
		if (val != needsBraces) {
			needsBraces = val;
			nodeDisplay.setNeedSizeRecalc(true);
			if (val) 
			{
				nodeDisplay.surroundWithBraces();
			}
		}
	}
	
	public boolean getNeedsBraces()
	{
		return needsBraces;
	}
	
	public INodeDisplay getDisplay() {
		return nodeDisplay;
	}
	
	/**
	 * Follows parent links up to the node that has none.
	 */
	public INode getRoot()
	{
		INode res = this;
		while (res.GetParent() != null) {
			res = res.GetParent();
		}
		return res;
	}
	
	/**
	 * The base version always throws; EvalOrNull converts any exception from Eval into null.
	 */
	public NumType Eval() throws EvalNonNumericException
	{
		throw new EvalNonNumericException();
	}
	
	public NumType EvalOrNull()
	{
		NumType type = null;
		try
		{
			type = Eval();
		}
		catch (Exception e)
		{
			type = null;
		}
		return type;
	}
	
	/**
	 * Returns a rough sign of 1, -1 or 0. A var is 1, and a num uses its value's sign. A
	 * PlusMinusChain is -1 when minus operators outnumber plus, 0 on a tie and 1 otherwise: +a-b-c
	 * has 1 plus and 2 minus, giving -1. A TimesFracChain multiplies its sons' nonzero signs and
	 * is 0 if all are 0. A unary minus is -1 whatever its operand, and every other type is 0.
	 */
	public int sign()
	{
		int result = 1;
		if (m_eNodeType == NodeType.var)
			result = 1;
		else if (m_eNodeType == NodeType.num)
			result = ((Num)this).GetNumTypeValue().sign();
		else if (m_eNodeType == NodeType.PlusMinusChain) {
			int signOp = 1;
			int posCount = 0;
			int negCount = 0;
			PlusMinusChain chain = (PlusMinusChain)this;
			for (int j=0; j<chain.sons.length; j++) {
				signOp =  (chain.sons[j].op == Op.Plus ? 1 : -1);
				if (signOp > 0) posCount++;
				else negCount++;
			}
			if (negCount > posCount) result = -1;
			else if (posCount <= negCount) result = 0;
		}
		else if (m_eNodeType == NodeType.TimesFracChain) {
			result = 1;
			boolean hasSign = false;
			int sonSign;
			TimesFracChain chain = (TimesFracChain)this;
			for (int j=0; j<chain.sons.length; j++) {
				sonSign = chain.sons[j].node.sign();
				if (sonSign != 0) {
					if (sonSign > 0) hasSign = true;
					if (sonSign < 0) {
						hasSign = true;
						result = -result;
					}
				}
			}
			if (!hasSign) result = 0;
		}
		else if (m_eNodeType == NodeType.minus && GetLeft() == null) {
			result = -1;
		} else {
			result = 0;
		}
		return result;
	}
	
	/**
	 * Decides whether a numeric node stands for the same number as `num`. A Num node is compared
	 * with isEqual. Any other numeric node is checked on its evaluated value first, then on its
	 * form: a two-son TimesFracChain or a frac matching a rational `num`, or a unary minus around
	 * the negated value.
	 */
	private static boolean isEquivalent(Num num, INode node) {
		boolean result = false;
		
		if (node.isNum())
			result = num.isEqual(node);
		else if (node.isNumeric())
		{
			try {
				NumType val = node.Eval();
				// Values are compared as exact doubles. If Eval throws, the exception is ignored
				// and only the structural checks below decide.
				if (val.Value != num.GetValue())
					return result;
			} catch (Exception eval) {
				
			}
			
			// The first branch is taken unless `num` is negative (Mone or IntVal below zero) and
			// `node` is a unary minus, that is, a minus with no left son.
			if ((num.GetNumTypeValue().Mone >= 0 && num.GetNumTypeValue().IntVal >= 0) ||
				node.GetNodeType() != NodeType.minus || node.GetLeft() != null)
			{
				if (num.GetNumTypeValue().repMethod == enumRepMethod.Rational &&
					node.GetNodeType() == NodeType.TimesFracChain && ((TimesFracChain)node).sons.length == 2)
				{
					TimesFracChain chain = (TimesFracChain)node;
					INode[] mones = chain.getMoneNodes();
					INode[] mechanes = chain.getMechaneNodes();
					// The single denominator must be an integer equal to the rational's Mechane.
					// With no numerator nodes, the rational's numerator must be 1; otherwise the
					// single numerator must equal it.
					if (mechanes != null && mechanes.length == 1 && mechanes[0].isInt() &&
						((Num)mechanes[0]).GetNumTypeValue().Value == num.GetNumTypeValue().Mechane)
					{
						if (mones == null)
							result = (num.GetNumTypeValue().GetMoneAsFrac() == 1);
						else if (mones.length <= 1 && mones[0].isInt() && 
								(((Num)mones[0]).GetNumTypeValue().Value == num.GetNumTypeValue().GetMoneAsFrac()))
							result = true;
					}
				}
				else if (num.GetNumTypeValue().repMethod == enumRepMethod.Rational &&
						node.is(NodeType.frac))
				{
					// The value already matched above, so a frac of two integers is accepted
					// without comparing numerator and denominator separately.
					if (node.GetLeft().isInt() && node.GetRight().isInt())
						result = true;
				}
			}
			else
			{
				//negative number against a unary minus: compare the negated value with its operand
				Num tmpNum = new Num(num.GetNumTypeValue().negative(), num.GetNumTypeValue().repMethod);
				result = tmpNum.isEquivalent(node.GetRight());
				
			}
		}
		return result;
	}
	
	/**
	 * When both sides are numeric and one is a Num, the value-based comparison decides. Otherwise
	 * the nodes must have the same type and the same left and right sons present, and each present
	 * son must be equivalent recursively.
	 */
	public boolean isEquivalent(INode node) 	{
		boolean res = false;
		if (node == null) return res;
		
		if (isNumeric() && node.isNumeric()) {
			if (isNum())
			{
				res = isEquivalent((Num)this, node);
				return res;
			}
			else if (node.isNum())
			{
				res = isEquivalent((Num)node, this);
				return res;
			}
		}
		
		if (node.GetNodeType() != m_eNodeType || (GetLeft() == null) != (node.GetLeft() == null) ||
			(GetRight() == null) != (node.GetRight() == null))
			return res;
		else
		{
			res = true;
			if (m_pLeft != null)
			{
				if (res && GetLeft().isEquivalent(node.GetLeft()))
					res = true;
				else res = false;
			}
			if (m_pRight != null)
			{
				if (res && GetRight().isEquivalent(node.GetRight()))
					res = true;
				else res = false;
			}
		}
		return res;
	}
	
	/**
	 * A purely structural comparison: same type and same left/right shape, recursively, with no
	 * evaluation.
	 */
	public boolean isEqual(INode node)
	{
		boolean res = false;
		if (node == null)
			return res;
		
		if (node.GetNodeType() != m_eNodeType || (GetLeft() == null) != (node.GetLeft() == null) ||
			(GetRight() == null) != (node.GetRight() == null))
			return res;
		else
		{
			res = true;
			if (m_pLeft != null)
			{
				if (res && GetLeft().isEqual(node.GetLeft()))
					res = true;
				else res = false;
			}
			if (m_pRight != null)
			{
				if (res && GetRight().isEqual(node.GetRight()))
					res = true;
				else res = false;
			}
		}
		return res;
	}
	
	/**
	 * Collects the topmost nodes of this tree whose type differs from the node at the same
	 * position in `node`. A missing counterpart counts as a difference, so a son with no partner
	 * is added itself.
	 */
	public void diff(INode node, Vector diffNodes)
	{
		if (node == null || node.GetNodeType() != GetNodeType())
		{
			diffNodes.addElement(this);
		}
		else
		{
			if (m_pLeft != null)
			{
				GetLeft().diff(node.GetLeft(), diffNodes);
			}
			if (m_pRight != null)
			{
				GetRight().diff(node.GetRight(), diffNodes);
			}
		}
	}
	
	/**
	 * The copy also takes this node's on-screen position through the display.
	 */
	public INode cloneWithPos()
	{
		INode res = Clone();
		res.getDisplay().copyPos(this);
		return res;
	}
	
	/**
	 * These predicates match only num nodes, compared by exact double value.
	 */
	public boolean isZero()
	{
		return (GetNodeType() == NodeType.num && ((Num)this).GetValue() == 0.0);
	}
	
	public boolean isHalf()
	{
		return (GetNodeType() == NodeType.num && ((Num)this).GetValue() == 0.5);
	}

	/**
	 * Also accepts a unary minus whose operand is 0.5.
	 */
	public boolean isMinusHalf()
	{
		if (is(NodeType.minus) && GetLeft() == null && GetRight() != null)
			return (GetRight().isHalf());
		return (GetNodeType() == NodeType.num && ((Num)this).GetValue() == -0.5);
	}

	public boolean isOne()
	{
		return(GetNodeType() == NodeType.num && ((Num)this).GetValue() == 1);
	}

	public boolean isTwo()
	{
		return(GetNodeType() == NodeType.num && ((Num)this).GetValue() == 2);
	}

	/**
	 * Accepts three forms: the num -1, a unary minus of 1, and a one-son PlusMinusChain holding 1
	 * with a minus operator.
	 */
	public boolean isMinusOne()
	{
		return (GetNodeType() == NodeType.num && ((Num)this).GetValue() == -1) ? true :
		(GetNodeType() == NodeType.minus && GetLeft() == null && GetRight().isOne()) ? true :
		(GetNodeType() == NodeType.PlusMinusChain && ((PlusMinusChain)this).sons.length == 1 &&
				((PlusMinusChain)this).sons[0].node.isOne() && ((PlusMinusChain)this).sons[0].op == Op.Minus);
	}

	public boolean isOneOrMinusOne() {
		return (isOne() || isMinusOne());
	}
	
	public boolean isNum()
	{
		return(GetNodeType() == NodeType.num);
	}
	
	public boolean isInt() {
		if (!isNum()) return false;
		return ((Num)this).GetNumTypeValue().isInt();
	}
	
	/**
	 * Integer nums only; the value is read as the numerator (GetMoneAsFrac), and any other node
	 * throws.
	 */
	public int getIntVal() throws Exception {
		if (!isInt())
			throw new Exception("Not an int");
		return ((Num)this).GetNumTypeValue().GetMoneAsFrac();
	}

	public boolean isVar()
	{
		return(GetNodeType() == NodeType.var);
	}

	/**
	 * Names are matched case-insensitively.
	 */
	public boolean isVar(String varName)
	{
		return (!isVar() ? false : ((Var)this).getName().equalsIgnoreCase(varName)); 
	}

	/**
	 * True for a var raised to any num exponent, not only 2.
	 */
	public boolean isVarSquared()
	{
		return(GetNodeType() == NodeType.exp && GetLeft() != null &&
			GetLeft().isVar() && GetRight() != null && GetRight().isNum());
	}
	
	public boolean isI()
	{
		return(GetNodeType() == NodeType.I);
	}

	public boolean isE()
	{
		return(GetNodeType() == NodeType.E);
	}
	
	public boolean isPi()
	{
		return(GetNodeType() == NodeType.Pi);
	}
	
	public boolean isTerminal() {
		return (isNum() || isVar() || isE() || isPi());
	}

	/**
	 * True when the subtree contains no var and no I. Nums, E, Pi and nodes with no sons are
	 * numeric, and chains require every son to be numeric.
	 */
	public boolean isNumeric()
	{
		boolean result = true;
		if (GetNodeType() == NodeType.num || isE() || isPi()) return result;
		if (GetNodeType() == NodeType.var || isI()) {
			result = false;
		} else {
			if (GetLeft() != null && !GetLeft().isNumeric())
				result = false;
			else if (GetRight() != null && !GetRight().isNumeric())
				result = false;
			else if (this instanceof ChainOp) {
				ChainOp chain = (ChainOp)this;
				for (int j=0; j<chain.sons.length; j++) {
					if (!chain.sons[j].node.isNumeric())
						return false;
				}
				return result;
			}
		}
		return result;
	}
	
	public void surroundWithBraces()
	{
		setNeedsBraces(true);
		nodeDisplay.surroundWithBraces();
	}
	
	@Override
	public String toString() {
		return NodeType.print(GetNodeType()) + ": " + toFlatString();
	}
	
	abstract public boolean doINeedBracesText(INode parent);

	/**
	 * Creates the position map and lets the subclass fill both the text and the map in one
	 * recursive pass.
	 */
	public String toFlatString() {
		HashMap<String, Integer> positions = new HashMap<String, Integer>();
		StringBuilder sb = new StringBuilder();
		toFlatString(sb, positions);
		return sb.toString();
	}
	
	abstract public void toFlatString(StringBuilder sb, HashMap<String, Integer> positions);

	public abstract int findInFlatStringInner(INode node);
	
	/**
	 * Returns -1 for null and 0 when `node` is equivalent to this whole node; otherwise the
	 * subclass does the search.
	 */
	public int findInFlatString(INode node) {
		if (node == null) return -1;
		if (node.isEquivalent(this)) return 0;
		return findInFlatStringInner(node);
	}

	/**
	 * Depth-first search through this node, the left subtree, the right subtree and then the chain
	 * sons, skipping null chain entries. Returns the first match or null. `id` must not be null,
	 * because compareTo would throw.
	 */
	public INode getNodeFromID(String id)
	{
		INode found = this;
		if (id.compareTo(m_strID) == 0)
			return found;
		if(GetLeft() != null) {
			found = GetLeft().getNodeFromID(id);
			if (found != null)
				return found;
		}
		if (GetRight() != null) {
			INode rightNode = GetRight().getNodeFromID(id);
			if (rightNode != null) {
				found = rightNode;
				return found;
			}
		}
		if (this instanceof ChainOp) {
			ChainOp chain = (ChainOp)this;
			for (int i=0; i<chain.sons.length; i++) {
				if (chain.sons[i] == null) continue;
				INode sonNode = chain.sons[i].node.getNodeFromID(id);
				if (sonNode != null) {
					found = sonNode;
					return found;
				}
			}
		}
		return null;
	}
	
	//Recurses into both sons; the state is marked changed if a son was replaced or changed
	public INode removeBogusChains(INode[] roots, NodeState state)
	{
		if (GetLeft() != null) {
			// Each son gets its own NodeState, so one son's flags cannot leak into the other;
			// either son being replaced or changed marks this node changed. The base node itself
			// is never replaced.
			NodeState stateL = new NodeState();
			GetLeft().removeBogusChains(roots, stateL);
			state.changed |= (stateL.replaced || stateL.changed);
		}
		if (GetRight() != null) {
			NodeState stateR = new NodeState();
			GetRight().removeBogusChains(roots, stateR);
			state.changed |= (stateR.replaced || stateR.changed);
		}
		return this;
	}
	
	/**
	 * Clears the flag and tells the display only if braces were on.
	 */
	public void removeBraces()
	{
		if (needsBraces) {
			needsBraces = false;
			nodeDisplay.removeBraces();
		}
	}
	
	/**
	 * Recomputes brace flags for the subtree. Sons are processed first, then this node's flag is
	 * chosen from its own type and its parent's type. If no rule matches, the flag keeps its
	 * previous value.
	 */
	public void setNeedsBracesRec(INode parent, boolean isFirstSon)
	{
		nodeDisplay.setNeedSizeRecalc(true);
		if (GetNodeType() == NodeType.PlusMinusChain || GetNodeType() == NodeType.TimesFracChain) {
			ChainOp chain = (ChainOp)this;
			// A one-son chain never gets braces. Its son is treated as a first son of the chain,
			// and the method returns early, so the rules below and the exp-parent step are skipped
			// for this node.
			if (chain.sons.length == 1) {
				chain.setNeedsBraces(false);
				chain.sons[0].node.setNeedsBracesRec(this, true);
				return;
			} else {
				for (int i=0; i<chain.sons.length; i++)
					chain.sons[i].node.setNeedsBracesRec(this, (i == 0));
			}
		} else {
		if(GetLeft() != null) GetLeft().setNeedsBracesRec(this, true);
		if(GetRight() != null) GetRight().setNeedsBracesRec(this, false);
		}
		// The argument of sin, cos, tan, asin, acos, atan or ln always gets braces.
		if (parent != null && (parent.GetNodeType() == NodeType.sin || parent.GetNodeType() == NodeType.cos ||
				parent.GetNodeType() == NodeType.tan || parent.GetNodeType() == NodeType.asin ||
				parent.GetNodeType() == NodeType.acos || parent.GetNodeType() == NodeType.atan ||
				parent.GetNodeType() == NodeType.ln)) {
				needsBraces = true;
			} else if (GetNodeType() == NodeType.sqrt)
				needsBraces = false;
			else if (GetNodeType() == NodeType.var)
				needsBraces = false;
			else if (m_eNodeType == NodeType.num) {
				// A negative number gets braces only under a plus or a PlusMinusChain.
				if (((Num)this).GetNumTypeValue().Value >= 0)
					needsBraces = false;
				else if (parent != null && (parent.GetNodeType() == NodeType.plus || parent.GetNodeType() == NodeType.PlusMinusChain))
					needsBraces = true;
			} else if (m_eNodeType == NodeType.PlusMinusChain) {
				// A sum is braced when it is a factor of a product, follows a minus in an outer
				// sum, is the operand on the right of a minus, or is the base of a power.
				if (parent != null) {
					if (parent.GetNodeType() == NodeType.TimesFracChain) {
						needsBraces = true;
					}
					else if (parent.GetNodeType() == NodeType.PlusMinusChain) {
						int whichSon = ((PlusMinusChain)parent).whichSon(this);							
						if (((PlusMinusChain)parent).sons[whichSon].op == Op.Minus)
							needsBraces = true;
						
					} else if (parent.GetNodeType() == NodeType.minus && this == parent.GetRight())
						needsBraces = true;
					else if (parent.GetNodeType() == NodeType.exp && this == parent.GetLeft())
						needsBraces = true;
				}
				// A minus operator directly followed by something that prints with its own leading
				// sign gets that thing braced. For example, in a - (-3), the num -3 is the
				// leftmost leaf of the subtracted son, so it is braced instead of printing a--3.
				PlusMinusChain pmc = (PlusMinusChain)this;
				for (int i=0; i<pmc.sons.length; i++) {
					if (pmc.sons[i].op == Op.Minus)
					{
						INode leaf = pmc.sons[i].node.leftMostLeaf();
						if (leaf == null) continue;
						if (leaf.GetNodeType() == NodeType.minus)
							leaf.setNeedsBraces(true);
						else if (leaf.GetParent() != null && leaf.GetParent() != this &&
								leaf.GetParent().GetNodeType() == NodeType.PlusMinusChain &&
								((PlusMinusChain)leaf.GetParent()).whichOp(leaf) == Op.Minus)
							leaf.setNeedsBraces(true);
						else if (leaf.isNum())
						{
							Num n = (Num)leaf;
							if (n.GetNumTypeValue().Value < 0D)
								leaf.setNeedsBraces(true);
						}
					}
				}
			}
			else if (m_eNodeType == NodeType.minus && GetRight() != null)
			{
				// The same rule applies to the operand of a minus node. leftMostLeaf returns a
				// unary minus node itself, which is why that node is the one braced here.
				INode leaf = GetRight().leftMostLeaf();
				if (leaf == null) {
					//do nothing
				} else if (leaf.GetNodeType() == NodeType.minus) {
					leaf.setNeedsBraces(true);
				} else if (leaf.GetParent() != null && leaf.GetParent().GetNodeType() == NodeType.PlusMinusChain &&
					((PlusMinusChain)leaf.GetParent()).whichOp(leaf) == Op.Minus) {						
					leaf.setNeedsBraces(true);
				} else if (leaf.isNum()) 
				{
					Num n = (Num)leaf;
					if (n.GetNumTypeValue().Value < 0D)
						leaf.setNeedsBraces(true);
				}
			}
			else if (m_eNodeType == NodeType.TimesFracChain) {
				// Splits the chain into Times sons (numerator) and other sons (denominator). A
				// lone numerator or lone denominator has its braces cleared.
				TimesFracChain chain = (TimesFracChain)this;
				Vector<INode> moneElements = new Vector<INode>();
				Vector<INode> mechaneElements = new Vector<INode>();
				for (int i=0; i<chain.sons.length; i++) {
					if (chain.sons[i].op == Op.Times)
						moneElements.addElement(chain.sons[i].node);
					else
						mechaneElements.addElement(chain.sons[i].node);
				}
				if (moneElements.size() == 1)
				{
					INode mone = moneElements.get(0);
					mone.setNeedsBraces(false);
				}
				if (mechaneElements.size() == 1)
				{
					INode mechane = mechaneElements.get(0);
					mechane.setNeedsBraces(false);
				}
			}
		// Runs after this node's flag is settled, so the exp parent can recompute the braces on
		// its base.
		if(parent != null && parent.GetNodeType() == NodeType.exp)
		{
			Exp par = (Exp)parent;
			par.setLeftBraces();
		}
		
	}
	
	public java.lang.Object getTag() {
		return m_oTag;
	}
	
	public String getTagAsString()
	{
		return m_oTag != null ? m_oTag.toString() : null;
	}
	
	public void setTag(java.lang.Object o)
	{
		m_oTag = o;
	}
	
	/**
	 * True for a tree built only from nums, vars, binary plus and binary or unary minus; chain
	 * nodes and every other type give false. A binary plus or minus is expected to have both sons.
	 */
	public boolean hasOnlyPlusMinus()
	{
		boolean result = true;
		if (m_eNodeType == NodeType.num || m_eNodeType == NodeType.var)
			return result;
		if (m_eNodeType == NodeType.plus)
		{
			if (!GetLeft().hasOnlyPlusMinus() || !GetRight().hasOnlyPlusMinus())
					result = false;
		} else if (m_eNodeType == NodeType.minus) {
			if (GetLeft() != null)
			{
				if (!GetLeft().hasOnlyPlusMinus() || !GetRight().hasOnlyPlusMinus())
					result = false;
			} else {
				result = GetRight().hasOnlyPlusMinus();
			}
		} else {
			result = false;
		}
		
		return result;
	}

	/**
	 * The same relation set that countEquals counts.
	 */
	public boolean isEqualityOp()
	{
		return (m_eNodeType == NodeType.equal ||  m_eNodeType == NodeType.le ||
				m_eNodeType == NodeType.lt || m_eNodeType == NodeType.ge ||
				m_eNodeType == NodeType.gt);
	}
	
	/**
	 * Descends to the node printed first on the left. It stops at braced nodes, frac, exp, a
	 * TimesFracChain with a fraction, or a chain that starts with a division, and returns that
	 * node, which need not be a leaf. A unary minus has no left son, so it returns itself.
	 */
	public INode leftMostLeaf()
	{
		INode node = this;
		
		if (needsBraces || GetNodeType() == NodeType.frac ||
				GetNodeType() == NodeType.exp) return node;
		
		if (GetLeft() != null)
			node = GetLeft().leftMostLeaf();
		else if (GetNodeType() == NodeType.PlusMinusChain)
			node = ((PlusMinusChain)this).sons[0].node.leftMostLeaf();
		else if (GetNodeType() == NodeType.TimesFracChain) {
			TimesFracChain tfc = (TimesFracChain)this; 
			if (tfc.hasFrac()) return node;
			node = (tfc.sons[0].op == Op.Times ?  tfc.sons[0].node.leftMostLeaf() : tfc);
 		}
		return node;
	}
	
	/**
	 * The root needs no braces. Under Percent, only terminals skip braces. Otherwise braces are
	 * needed only when the parent is a UnaryOp other than sqrt or Abs.
	 */
	public boolean doINeedBraces()
	{
		boolean result = true;
		INode par = GetParent();
		if (par == null)
			result = false;
		else if (par.is(NodeType.Percent))
		{
			if (isTerminal()) result = false;
		} else if (!(GetParent() instanceof UnaryOp) ||
				GetParent().GetNodeType() == NodeType.sqrt ||
				GetParent().GetNodeType() == NodeType.Abs)
		{
			result = false;
		}
		return result;
	}
	
	/**
	 * True when `clues` is null or empty, or when any node in the subtree (this one, left, right,
	 * chain sons) has one of the listed types.
	 */
	public boolean hasAnyClues(NodeType[] clues)
	{
		boolean result = true;
		if (clues == null || clues.length == 0) return result;
		NodeType nt = GetNodeType();
		
		for (int j=0; j<clues.length; j++) {
			if (nt == clues[j])
				return result;
		}
		
		if (GetLeft() == null || !GetLeft().hasAnyClues(clues)) {
			if (GetRight() == null || !GetRight().hasAnyClues(clues)) {
		        if (this instanceof ChainOp)
		        {
			        ChainOp chain = (ChainOp)this;
			        for (int j=0; j<chain.sons.length; j++) {
				        if (chain.sons[j].node.hasAnyClues(clues))
					        return result;
			        }
		        }
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Renames matching vars in place, matched case-insensitively, and returns this same node.
	 */
	public INode renameVar(String fromName, String toName)
	{
		if (isVar()) {
			Var v = (Var)this;
			if (v.getName().equalsIgnoreCase(fromName)) {
				v.setName(toName);
			}
		} else {
			if (GetLeft() != null) {
				GetLeft().renameVar(fromName, toName);
			}
			if (GetRight() != null) {
				GetRight().renameVar(fromName, toName);
			}
			if (this instanceof ChainOp) {
				ChainOp chain = (ChainOp)this;
				for (int i=0; i<chain.sons.length; i++) {
					chain.sons[i].node.renameVar(fromName, toName);
				}
			}
		}
		return this;
	}

	/**
	 * Returns a Num for simple fraction forms and null otherwise. A Num returns itself. A one-son
	 * chain with a Times son defers to that son, and a lone integer divisor k gives Num(1, k). A
	 * two-son chain of integers with different operators is ordered by operator: [÷4, ×3] gives
	 * Num(3, 4). A frac of two integers gives Num(left, right). Failures from getIntVal leave the
	 * result null.
	 */
	public Num getFrac()
	{
		Num num = null;
		if (isNum())
			num = (Num)this;
		else if (is(NodeType.TimesFracChain)) {
			TimesFracChain tfchain = (TimesFracChain)this;
			if (tfchain.sons.length == 1 ) {
				if (tfchain.sons[0].op == Op.Times)
					num = tfchain.sons[0].node.getFrac();
				else if (tfchain.sons[0].node.isInt()) {
					try {num = new Num(1, tfchain.sons[0].node.getIntVal());} catch (Exception e) {}
				}
			} else if (tfchain.sons.length == 2 && tfchain.sons[0].node.isInt() && tfchain.sons[1].node.isInt()
					&& tfchain.sons[0].op != tfchain.sons[1].op) {
				try {
					return  (tfchain.sons[0].op == Op.Times ? new Num(tfchain.sons[0].node.getIntVal(), tfchain.sons[1].node.getIntVal()) :
							  new Num(tfchain.sons[1].node.getIntVal(), tfchain.sons[0].node.getIntVal()));
				} catch (Exception e) {}
			}
		}
		else
		{
			if (is(NodeType.frac) && GetLeft().isInt() && GetRight().isInt())
				try {
					return new Num(GetLeft().getIntVal(), GetRight().getIntVal());
				}catch (Exception e) {}
		}
		return num;
	}
		
	/**
	 * A num relies on its value's own fraction test, a frac node is always a fraction, and a
	 * TimesFracChain is one only if it holds a fraction.
	 */
	public boolean isFrac()
	{
		return (is(NodeType.num) ? ((Num)this).GetNumTypeValue().isFrac() :
			is(NodeType.frac) ? true :
			is(NodeType.TimesFracChain) ? ((TimesFracChain)this).hasFrac() :
			//otherwise
			false);
	}

	/**
	 * Measures how deeply fractions nest. A frac adds 1 to its deeper son, and a TimesFracChain
	 * with a fraction adds 1 to its deepest son. For example, with integer Nums, frac(1, frac(1,
	 * 2)) has an inner level of max(0, 0) + 1 = 1, so the outer level is max(0, 1) + 1 = 2. Sums
	 * and other nodes take the maximum over their sons.
	 */
	public int getFracLevel()
	{
		int level = 0;
		int unit = 1;
		
		if (is(NodeType.var))
			level = 0;
		else if (is(NodeType.num))
			level = (isFrac() ? 1 : 0);
		else if (is(NodeType.frac))
			level = Math.max(GetLeft().getFracLevel(), GetRight().getFracLevel()) + 1;
		else if (is(NodeType.TimesFracChain)) {
			boolean hasFrac = ((TimesFracChain)this).hasFrac();
			int sonLevel = 0;
			TimesFracChain tfchain = (TimesFracChain)this;
			for (int j=0; j<tfchain.sons.length; j++) {
				sonLevel = Math.max(sonLevel, tfchain.sons[j].node.getFracLevel());
			}
			level = sonLevel + (!hasFrac ? 0 : unit);
		}
		else if (is(NodeType.PlusMinusChain)) {
			PlusMinusChain chain = (PlusMinusChain)this;
			for (int j=0; j<chain.sons.length; j++) {
				level = Math.max(level, chain.sons[j].node.getFracLevel());
			}
		}
		else {
			if (GetLeft() != null)
				level = Math.max(level, GetLeft().getFracLevel());
			if (GetRight() != null)
				level = Math.max(level, GetRight().getFracLevel());
		}
		return level;
	}
	
}
