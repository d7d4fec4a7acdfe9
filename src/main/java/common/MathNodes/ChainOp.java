/*
 * Base for n-ary nodes whose children are kept in an ordered array of NodeOp entries, each pairing
 * a node with its operator. Subclasses decide the default and accepted operators, brace rules and
 * sign flipping. The add methods rebuild the array, set the new son's parent and let the subclass
 * adjust braces at the changed index. Flattening prints the operator before each son except a
 * leading default one.
 */
package common.MathNodes;

import common.Utilities.Utils;

import java.util.HashMap;
import java.util.Vector;

public abstract class ChainOp extends BaseNode
{
	public float OpWidth = 0;
	public float OpHeight = 0;
	/**
	 * Starts empty and is replaced by a new array on every add or remove, never resized in place.
	 */
	public NodeOp[] sons = new NodeOp[0];
	
    protected ChainOp(String ID, NodeType type)
    {
    	super(ID, type);
	}
	
	public int whichSon(INode node)
	{
		for (int i = 0; i<sons.length; i++)
		{
			if (sons[i].node == node) return i;
		}
		return -1;
	}

	/**
	 * Climbs parent links until reaching a direct child, returning -1 if the top of the tree is
	 * reached first.
	 */
	public int underWhichSon(INode son)
	{
		while (son.GetParent()!=this)
		{
			if (son.GetParent()==null)
			{
				return -1;
			}
			son = son.GetParent();
		}
		return whichSon(son);
	}
	
	public Op whichOp(INode node)
	{
		for (int i = 0; i<sons.length; i++)
		{
			if (sons[i].node == node)
			{
				return sons[i].op;
			}
		}
		return null;
	}

	/**
	 * Gives 0 unless ind is 0, then 1; a chain with only son 0 returns -1.
	 */
	public int getOtherInd(int ind)
	{
		if (sons.length==0)
		{
			return -1;
		}
		for (int i = 0; i<sons.length; i++)
		{
			if (i!=ind)
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Chains keep their children in sons, so the binary accessors return null and the setters
	 * ignore their argument.
	 */
	public INode GetLeft()
	{
		return null;
	}
	
	public void SetLeft(INode right)
	{
	}
	
	public INode GetRight()
	{
		return null;
	}
	
	public void SetRight(INode right)
	{
	}

	public boolean GetHasSons()
	{
		return sons!=null && sons.length>0;
	}
	
	public boolean swapSons(int i, int j)
	{
		// Both indexes must be below the length, otherwise nothing is swapped and false is
		// returned.
		if (sons.length >= i+1 && sons.length >= j+1)
		{
			NodeOp nop = sons[i];
			sons[i] = sons[j];
			sons[j] = nop;
			
			return true;
		}
		return false;
	}
	
	public NodeOp Locate(INode node)
	{
		int	ind = whichSon(node);
		if (ind >= 0)
		{
			return sons[ind];
		}
		return null;
	}
	
	public abstract Op GetDefaultOp();
	
	@Override
	public boolean isNumeric()
	{
		for (int i = 0; i<sons.length; i++)
		{
			if (!sons[i].node.isNumeric()) return false;
		}
		return true;
	}
	
	public abstract void adjustSonNeedsBraces(int ind);
	
	/**
	 * With default "+", sons (+a, -b) print as "a-b", and (-a, +b) as "-a+b".
	 */
	public void toFlatString(StringBuilder sb, HashMap<String, Integer> positions)
	{
		positions.put(this.getID(), sb.length());
		boolean addBraces = doINeedBracesText(GetParent());
		if (addBraces)
		{
			sb.append("(");
		}
		for (int i = 0; i<sons.length; i++)
		{
			if (i!=0 || sons[i].op != GetDefaultOp())
			{
				sb.append(sons[i].op.toString());
			}
			if (sons[i].node != null)
			{
				positions.put(sons[i].node.getID(), sb.length());
				sons[i].node.toFlatString(sb, positions);
			}
			else
			{
				sb.append("null");
			}
		}
		if (addBraces)
		{
			sb.append(")");
		}
	}
	
	public abstract ChainOp flipSign();
	public boolean isValidOp(Op op)
	{
		// The base accepts no operator, so adds fail unless a subclass widens this.
		return false;
	}
	public boolean addSon(INode node, Op op)
	{
		return addSon(new NodeOp(node, op));
	}
	public boolean addSon(NodeOp nop)
	{
		// A rejected operator leaves sons unchanged; on success the son's parent becomes this
		// chain.
		if (!isValidOp(nop.op)) return false;
		Vector l = new Vector();
		for (int i = 0; i<sons.length; i++)
		{
			l.addElement(sons[i]);
		}
		l.addElement(nop);
		sons = new NodeOp[l.size()];
		l.copyInto(sons);
		nop.node.SetParent(this);
		adjustSonNeedsBraces(sons.length-1);
		return true;
	}
	public boolean addFirstSon(NodeOp nop)
	{
		boolean result = false;
		if (isValidOp(nop.op))
		{
			Vector l = new Vector();
			l.addElement(nop);
			for (int i = 0; i<sons.length; i++)
			{
				l.addElement(sons[i]);
			}
			sons = new NodeOp[l.size()];
			l.copyInto(sons);
			nop.node.SetParent(this);
			adjustSonNeedsBraces(0);
			result = true;
		}
		return result;
	}
	public boolean addSonAt(int ind, NodeOp nop)
	{
		if (!isValidOp(nop.op)) return false;
		Vector<NodeOp> l = new Vector<NodeOp>();
		for (int i = 0; i<sons.length; i++)
		{
			l.add(sons[i]);
		}
		// ind may range from 0 to the current length; insertElementAt throws outside it.
		l.insertElementAt(nop, ind);
		sons = new NodeOp[l.size()];
		l.toArray(sons);
		nop.node.SetParent(this);
		adjustSonNeedsBraces(ind);
		return true;
	}
	/**
	 * Only the array is rebuilt; the removed node's parent link and the remaining sons' brace
	 * flags stay as they were.
	 */
	public boolean removeSon(int nodeInd)
	{
		boolean result = false;
		if (sons!=null && sons.length!=0)
		{
			if (nodeInd>=0 && nodeInd<sons.length)
			{
				Vector l = new Vector();
				for (int i = 0; i<sons.length; i++)
				{
					if (i!=nodeInd)
					{
						l.addElement(sons[i]);
					}
				}
				sons = new NodeOp[l.size()];
				l.copyInto(sons);
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Order-sensitive: sons must match pairwise at the same positions with the same operators.
	 */
	public boolean isEqual(INode node)
	{
		boolean result = false;
		if (node!=null && node.GetNodeType()==this.GetNodeType())
		{
			ChainOp co = (ChainOp)node;
			if (co.sons.length==sons.length)
			{
				for (int i = 0; i<sons.length; i++)
				{
					if (!(sons[i].op == co.sons[i].op && sons[i].node.isEqual(co.sons[i].node))) return result;
				}
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Order-insensitive: each son is matched greedily to an unused son of the other chain with the
	 * same operator, so (a+b) and (b+a) are equivalent.
	 */
	public boolean isEquivalent(INode node)
	{
		if (node != null && node.GetNodeType()==this.GetNodeType() && ((ChainOp)node).sons.length==sons.length) 
		{
			boolean[] used = Utils.newBoolean(sons.length, false);
			for (int i = 0; i<sons.length; i++)
			{
				boolean found = false;
				for (int j = 0; j<((ChainOp)node).sons.length; j++)
				{
					if (!used[j])
					{
						if (sons[i].op == ((ChainOp)node).sons[j].op && sons[i].node.isEquivalent(((ChainOp)node).sons[j].node))
						{
							used[j] = true;
							found = true;
							break;
						}
					}
				}
				if (!found)
				{
					return false;
				}
			}
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Offset = flat length of a clone that keeps only the sons before i, plus the offset inside
	 * son i, plus 1 when an operator is printed before it (always when i > 0, and for the first
	 * son when its operator is not the default one).
	 */
	public int findInFlatStringInner(INode node)
	{
		for (int i = 0;i<sons.length; i++)
		{
			int res = sons[i].node.findInFlatString(node);
			if (res>=0)
			{
				// A clone is trimmed so this chain's own sons stay untouched while measuring the
				// prefix.
				ChainOp chain = (ChainOp)Clone();
				for (int j = sons.length-1; j>=i; j--)
				{
					chain.removeSon(j);
				}
				String str = chain.toFlatString();
				return str.length() + res + ((i>0 || sons[i].op != GetDefaultOp()) ? 1 : 0); 
			}
		}
		return -1;
	}
	
    public abstract boolean doINeedBracesText(INode root);
}
