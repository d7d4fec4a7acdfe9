/*
 * Describes one finger gesture on an expression tree: a move type, a source node, an optional
 * target node and optional localized text. The static factories fill every field and store the
 * result of Clone() on each given node rather than the node itself. click and clickBetween both
 * produce the click type and differ only in whether a target is set.
 */
package common.Engine.Solver;

import common.Engine.FingerLocalizer;
import common.MathNodes.INode;

public class FingerMove
{
	public INode source;
	public INode target;
	public enumFingerMoveType moveType;
	public FingerLocalizer text;
	
	/**
	 * Returns null when no localizer was given, which is always the case for moves built by
	 * error().
	 */
	public String getText()
	{
		if (text!=null)
			return text.toString();
		else
			return null; 
	}
	
	/**
	 * The node must be non-null because Clone() is called on it unchecked; the null target marks a
	 * single-node click.
	 */
	public static FingerMove click(INode node,FingerLocalizer text)
	{
		FingerMove res = new FingerMove();
		res.source = node.Clone();
		res.target = null;
		res.moveType = enumFingerMoveType.click;
		res.text = text;
		return res;
	}
	
	/**
	 * Either node may be null and is then stored as null, so a caller can mark a position at the
	 * start or end of a sequence.
	 */
	public static FingerMove clickBetween(INode node1,INode node2,FingerLocalizer text)
	{
		FingerMove res = new FingerMove();
		if (node1!=null)
			res.source = node1.Clone();
		else
			res.source = null;

		if (node2!=null)
			res.target = node2.Clone();
		else
			res.target = null;
		
		res.moveType = enumFingerMoveType.click;
		res.text = text;
		return res;
	}
	
	/**
	 * Both nodes must be non-null, since each is cloned without a check.
	 */
	public static FingerMove path(INode source,INode target,FingerLocalizer text)
	{
		FingerMove res = new FingerMove();
		res.source = source.Clone();
		res.target = target.Clone();
		res.moveType = enumFingerMoveType.path;
		res.text = text;
		return res;
	}
	
	public static FingerMove toOtherSideOver(INode source,FingerLocalizer text)
	{
		FingerMove res = new FingerMove();
		res.source = source.Clone();
		res.target = null;
		res.moveType = enumFingerMoveType.toOtherSideOver;
		res.text = text;
		return res;
	}
	
	public static FingerMove toOtherSideUnder(INode source,FingerLocalizer text)
	{
		FingerMove res = new FingerMove();
		res.source = source.Clone();
		res.target = null;
		res.moveType = enumFingerMoveType.toOtherSideUnder;
		res.text = text;
		return res;
	}
	
	/**
	 * Carries no nodes and no text, so the moveType field is the only way to recognize it.
	 */
	public static FingerMove error()
	{
		FingerMove res = new FingerMove();
		res.source = null;
		res.target = null;
		res.moveType = enumFingerMoveType.error;
		res.text = null;
		return res;
	}
}
