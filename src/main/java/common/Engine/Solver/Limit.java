/*
 * Represents a single bound on one variable: an inequality operator, a value and a root index. Two
 * shared sentinel instances stand for no solution and for every value. combine merges two bounds
 * under AND or OR and returns a bound, one of the sentinels, or null in other cases, such as an
 * AND that leaves a closed interval. getNode rebuilds a bound as a relation node, addDivider
 * records its value as a split point, and validUpto tests the region just below a point. Sentinels
 * are recognised by identity, as addDivider and validUpto do.
 */
package common.Engine.Solver;

import common.Engine.Relation;
import common.MathNodes.Eq;
import common.MathNodes.Ge;
import common.MathNodes.Gt;
import common.MathNodes.INode;
import common.MathNodes.Le;
import common.MathNodes.Lt;
import common.MathNodes.Num;
import common.MathNodes.NumType;
import common.MathNodes.Var;

import java.util.Vector;

public class Limit 
{	
	/**
	 * Built by the private constructor, so op and val stay null; combine returns it when both
	 * bounds cannot hold together, e.g. GE 5 AND LE 2.
	 */
	public static final Limit EmptySet = new Limit();
	/**
	 * Also a sentinel with null op and val; combine returns it when an OR covers every value, e.g.
	 * GE 3 OR LE 5.
	 */
	public static final Limit Harmony = new Limit();
	
	public final int CONTRADICT = -1;
	public final int BOTH_OK = -2;
	public final int HARMONY = -3;
	
	/**
	 * Null only in the two sentinels, which is why every op test below falls through for them.
	 */
	enumInequalityOp op;
	NumType val;
	
	public enumInequalityOp getOp()
	{
		return op;
	}
	
	public NumType getVal()
	{
		return val;
	}
	
	public int rootInd()
	{
		return rootInd;
	}
	
	/**
	 * Passed through unchanged; bounds that combine builds itself take the receiver's index, not
	 * the other bound's.
	 */
	int rootInd;

	public Limit(enumInequalityOp op, NumType v, int rootInd)
	{
		this.op = op;
		val = v;
		this.rootInd = rootInd;
	}
	
	private Limit()
	{
		
	}
	
	/**
	 * Compares only the two values and picks a branch by the pair of operators, so both bounds
	 * must concern the same variable. It returns one of the two inputs, a new bound at the
	 * receiver's value, a sentinel, or null. Both sentinels have a null op and reach the final
	 * null return, whichever side they are on.
	 */
	public Limit combine(Limit other, Relation splitType)
	{
		Limit a = this;
		Limit b = other;
		
		// A null relation means AND.
		if (splitType==null)
			splitType = Relation.AND;
		
		// Two lower bounds: GE 2 AND GE 5 keeps GE 5, the tighter bound, while GE 2 OR GE 5 keeps
		// GE 2, the looser one.
		if (a.op== enumInequalityOp.GE)
		{
			if (b.op== enumInequalityOp.GE)
			{
				if (splitType==Relation.AND)
					return b.val.Value>a.val.Value ? b : a;
				else
					return b.val.Value>a.val.Value ? a : b;
			}
			else if (b.op== enumInequalityOp.GT)
			{
				if (b.val.Value>=a.val.Value)
				{
					if (splitType==Relation.AND)
						return b;
					else
						return a;
				}
				else
				{
					if (splitType==Relation.AND)
						return a;
					else
						return b;
				}
			}
			else if (b.op == enumInequalityOp.LE)
			{
				// GE 3 AND LE 3 narrows to the new bound EQ 3, GE 3 AND LE 2 is EmptySet, and GE 3
				// AND LE 5 gives null. Under OR, any upper bound at or above the lower one covers
				// everything.
				return splitType == Relation.AND ? (b.val.Value == a.val.Value ? new Limit(enumInequalityOp.EQ, a.val, rootInd) : (b.val.Value < a.val.Value ? EmptySet : null)) : (b.val.Value >= a.val.Value ? Harmony : null);
			}
			else if (b.op== enumInequalityOp.LT)
			{
				return splitType==Relation.AND ? (b.val.Value <= a.val.Value ? EmptySet : null) : (b.val.Value >= a.val.Value ? Harmony : null);
			}
			else if (b.op == enumInequalityOp.EQ)
			{
				if (splitType==Relation.AND)
				{
					return b.val.Value >= a.val.Value ? b : EmptySet;
				}
				else
				{
					return b.val.Value >= a.val.Value ? a : null;
				}
			}
			else if (b.op == enumInequalityOp.NEQ)
			{
				// An excluded point at the bound itself turns GE 3 into GT 3; one below it is
				// already outside, so GE 3 is returned; one above it gives null.
				if (splitType == Relation.AND)
					return b.val.Value == a.val.Value ? new Limit(enumInequalityOp.GT, a.val, rootInd):(b.val.Value < a.val.Value ? a : null);
				else
					return b.val.Value >= a.val.Value ? Harmony : null;
			}			
		}
		else if (a.op== enumInequalityOp.GT)
		{
			if (b.op== enumInequalityOp.GE)
			{
				if (splitType==Relation.AND)
					return b.val.Value>a.val.Value ? b : a;
				else
					return b.val.Value>a.val.Value ? a : b;
			}
			else if (b.op== enumInequalityOp.GT)
			{
				if (splitType==Relation.AND)
					return b.val.Value>=a.val.Value ? b : a;
				else
					return b.val.Value>=a.val.Value ? a : b;
			}
			else if (b.op== enumInequalityOp.LE)
			{
				return splitType == Relation.AND ? (b.val.Value <= a.val.Value ? EmptySet : null) : (b.val.Value >= a.val.Value ? Harmony : null);
			}
			else if (b.op== enumInequalityOp.LT)
			{
				// GT 3 OR LT 3 leaves out only the shared value and becomes NEQ 3.
				return splitType == Relation.AND ? (b.val.Value <= a.val.Value ? EmptySet : null) : (b.val.Value == a.val.Value ? new Limit(enumInequalityOp.NEQ, a.val, rootInd) : null);
			}
			else if (b.op == enumInequalityOp.EQ)
			{
				// Under OR, GT 3 OR EQ 3 closes the bound to GE 3, an equality above it is already
				// inside and returns GT 3, and one below gives null.
				if (splitType==Relation.AND)
					return b.val.Value>a.val.Value ? b : EmptySet;
				else
					return b.val.Value==a.val.Value ? new Limit(enumInequalityOp.GE, a.val, rootInd) : (b.val.Value>a.val.Value ? a : null);
			}
			else if (b.op == enumInequalityOp.NEQ)
			{
				if (splitType==Relation.AND)
					return b.val.Value<=a.val.Value ? a : null;
				else
					return b.val.Value > a.val.Value ? Harmony : (b.val.Value==a.val.Value ? b : null);
			}
		}
		else if (a.op== enumInequalityOp.LE)
		{
			if (b.op== enumInequalityOp.GE)
			{
				return splitType == Relation.AND ? (b.val.Value == a.val.Value ? new Limit(enumInequalityOp.EQ, a.val, rootInd) : (b.val.Value < a.val.Value ? null : EmptySet)) : (b.val.Value == a.val.Value ? Harmony : null);
			}
			else if (b.op== enumInequalityOp.GT)
			{
				return splitType == Relation.AND ? (b.val.Value < a.val.Value ? null : EmptySet) : (b.val.Value <= a.val.Value ? Harmony : null);
			}
			else if (b.op== enumInequalityOp.LE)
			{
				if (splitType == Relation.AND)
					return b.val.Value <= a.val.Value ? b : a;
				else
					return b.val.Value <= a.val.Value ? a : b;
			}
			else if (b.op== enumInequalityOp.LT)
			{
				// Equal values keep the strict bound b under AND. Under OR the test picks b only
				// when its value lies strictly above a's, e.g. LE 3 OR LT 5 gives LT 5.
				if (splitType==Relation.AND)
					return b.val.Value==a.val.Value ? b : (b.val.Value<a.val.Value ? b : a);
				else
					return b.val.Value != a.val.Value && !(b.val.Value<a.val.Value) ? b : a;
			}
			else if (b.op == enumInequalityOp.EQ)
			{
				if (splitType==Relation.AND)
					return b.val.Value<=a.val.Value ? b : EmptySet;
				else
					return b.val.Value<=a.val.Value ? a : null;
			}
			else if (b.op == enumInequalityOp.NEQ)
			{
				// LE 4 AND NEQ 4 tightens to LT 4; an excluded value above 4 leaves LE 4; one
				// below gives null.
				if (splitType==Relation.AND)
					return b.val.Value==a.val.Value ? new Limit(enumInequalityOp.LT, a.val, rootInd) : (b.val.Value>a.val.Value ? a : null);
				else
					return b.val.Value<=a.val.Value ? Harmony : null;
			}
		}
		else if (a.op== enumInequalityOp.LT)
		{
			if (b.op== enumInequalityOp.GE)
			{
				return splitType==Relation.AND ? (b.val.Value >= a.val.Value ? EmptySet : null) : (b.val.Value <= a.val.Value ? Harmony : null);
			}
			else if (b.op== enumInequalityOp.GT)
			{
				return splitType==Relation.AND? (b.val.Value < a.val.Value ? null : EmptySet) : (b.val.Value < a.val.Value ? Harmony : null);
			}
			else if (b.op== enumInequalityOp.LE)
			{
				if (splitType==Relation.AND)
					return b.val.Value<a.val.Value ? b : a;
				else
					return b.val.Value<a.val.Value ? a : b;
			}
			else if (b.op== enumInequalityOp.LT)
			{
				if (splitType==Relation.AND)
					return b.val.Value<=a.val.Value ? b : a;
				else
					return b.val.Value<=a.val.Value ? a : b;
			}
			else if (b.op == enumInequalityOp.EQ)
			{
				if (splitType==Relation.AND)
					return b.val.Value<a.val.Value ? b: EmptySet;
				else
					return b.val.Value==a.val.Value ? new Limit(enumInequalityOp.LE, a.val, rootInd): (b.val.Value<a.val.Value ? a : null);
			}
			else if (b.op == enumInequalityOp.NEQ)
			{
				if (splitType==Relation.AND)
					return b.val.Value>=a.val.Value ? a : null;
				else
					return b.val.Value<a.val.Value ? Harmony : null;
			}
		}
		else if (a.op== enumInequalityOp.EQ)
		{
			if (b.op== enumInequalityOp.GE)
			{
				if (splitType==Relation.AND)
					return b.val.Value<=a.val.Value ? a : EmptySet;
				else
					return b.val.Value<=a.val.Value ? b : null;
			}
			else if (b.op== enumInequalityOp.GT)
			{
				// EQ 3 OR GT 3 becomes GE 3; under AND the equality survives only when it lies
				// above the strict bound.
				return splitType==Relation.AND ? (b.val.Value<a.val.Value ? a : EmptySet) : (b.val.Value==a.val.Value ? new Limit(enumInequalityOp.GE, a.val, rootInd) : (b.val.Value<a.val.Value ? b : null));
			}
			else if (b.op== enumInequalityOp.LE)
			{
				return splitType==Relation.AND ? (b.val.Value>=a.val.Value ? a : EmptySet) : (b.val.Value>=a.val.Value ? b : null);
			}
			else if (b.op== enumInequalityOp.LT)
			{
				return splitType==Relation.AND ? (b.val.Value>a.val.Value ? a : EmptySet) : (b.val.Value==a.val.Value ? new Limit(enumInequalityOp.LE, a.val, rootInd) : (b.val.Value>a.val.Value ? b : null));
			}
			else if (b.op == enumInequalityOp.EQ)
			{
				return splitType==Relation.AND ? (b.val.Value==a.val.Value ? null : EmptySet) : (b.val.Value==a.val.Value ? a : null);
			}
			else if (b.op == enumInequalityOp.NEQ)
			{
				// EQ 2 AND NEQ 2 is EmptySet and EQ 2 OR NEQ 2 is Harmony; with different values,
				// AND keeps the equality and OR keeps the exclusion.
				return splitType==Relation.AND ? (b.val.Value==a.val.Value ? EmptySet : a) : (b.val.Value==a.val.Value ? Harmony : b);
			}
		}
		else if (a.op== enumInequalityOp.NEQ)
		{
			if (b.op== enumInequalityOp.GE)
			{
				if (splitType == Relation.AND)
					return b.val.Value == a.val.Value ? new Limit(enumInequalityOp.GT, a.val, rootInd) : (b.val.Value > a.val.Value ? b : null);
				else
					return b.val.Value <= a.val.Value ? Harmony : null;
			}
			else if (b.op== enumInequalityOp.GT)
			{
				return splitType==Relation.AND ? (b.val.Value>a.val.Value ? b : null) : (b.val.Value>=a.val.Value ? a : Harmony);
			}
			else if (b.op== enumInequalityOp.LE)
			{
				if (splitType==Relation.AND)
					return b.val.Value==a.val.Value ? new Limit(enumInequalityOp.LT, a.val, rootInd) : (b.val.Value<a.val.Value ? b : null);
				else
					return b.val.Value>=a.val.Value ? Harmony : a;
			}
			else if (b.op== enumInequalityOp.LT)
			{
				return splitType == Relation.AND ? (b.val.Value <= a.val.Value ? b : null) : (b.val.Value > a.val.Value ? Harmony : a);					
			}
			else if (b.op == enumInequalityOp.EQ)
			{
				return splitType == Relation.AND ? (b.val.Value == a.val.Value ? EmptySet : b) : (b.val.Value == a.val.Value ? Harmony : null);
			}
			else if (b.op == enumInequalityOp.NEQ)
			{
				return splitType == Relation.AND ? (b.val.Value != a.val.Value ? null : a) : (b.val.Value != a.val.Value ? Harmony : a);
			}
		}
		
		// Reached for sentinel operands and any operator pair left unmatched.
		return null;
	}
	
	/**
	 * Only EQ, GE, GT, LE and LT produce a node; NEQ and both sentinels give null. Each node has a
	 * fresh Var named varName on the left and a Num holding the bound value on the right.
	 */
	public INode getNode(String varName)
	{
		return op== enumInequalityOp.EQ ? new Eq(new Var(varName, null), new Num(val)) :
			op== enumInequalityOp.GE ? new Ge(new Var(varName, null), new Num(val)) :
			op== enumInequalityOp.GT ? new Gt(new Var(varName, null), new Num(val)) :
			op== enumInequalityOp.LE ? new Le(new Var(varName, null), new Num(val)) :
			op== enumInequalityOp.LT ? new Lt(new Var(varName, null), new Num(val)) :
				null;
	}
	
	/**
	 * Appends the bound's value to the caller's vector; duplicates are not filtered.
	 */
	public void addDivider(Vector<NumType> dividers)
	{
		// Sentinels hold no value, so they add nothing.
		if (this!=EmptySet && this!=Harmony)
		{
			dividers.add(getVal());
		}
	}
	
	/**
	 * Strict and non-strict bounds get the same test, so the answer fits points just below var
	 * rather than var itself. GE 2 with var 2 is false though 2 >= 2, and LT 2 with var 2 is true
	 * though 2 < 2 fails. EQ holds at one point only and is false; NEQ is true.
	 */
	public boolean validUpto(NumType var)
	{
		if (this==EmptySet)
			return false;
		if (this==Harmony)
			return true;
		if (op== enumInequalityOp.GE)
			return var.Value>getVal().Value;
		else if (op== enumInequalityOp.GT)
			return var.Value>getVal().Value;
		else if (op== enumInequalityOp.LE)
			return var.Value<=getVal().Value;
		else if (op== enumInequalityOp.LT)
			return var.Value<=getVal().Value;
		else if (op== enumInequalityOp.EQ)
			return false;
		else if (op== enumInequalityOp.NEQ)
			return true;
		
		// Reached only for an op outside the six handled.
		return false;
	}	
}
