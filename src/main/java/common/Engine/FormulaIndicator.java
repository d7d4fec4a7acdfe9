/*
 * Matches a formula pattern, parsed from a string, against expression trees and records each
 * consistent set of variable bindings as a FormulaImplementation. The constructor normalizes the
 * pattern and notes which of sin, cos, tan, ln and log it contains. search skips any subtree that
 * lacks those function types and otherwise calls matchBFS at every node it visits. matchBFS
 * carries a vector of candidate Assignments through the pattern: variables bind or are checked,
 * chains are matched son by son through matchChains and matchAnySon, and options that conflict are
 * dropped. A null result means no match.
 */
package common.Engine;

import common.MathNodes.ChainOp;
import common.MathNodes.Exp;
import common.MathNodes.INode;
import common.MathNodes.NodeState;
import common.MathNodes.NodeType;
import common.MathNodes.Num;
import common.MathNodes.NumType;
import common.MathNodes.Op;
import common.MathNodes.Var;
import common.Parser.NodeParser;

import java.util.Vector;

public class FormulaIndicator
{
	/**
	 * Root of the pattern tree after chain building; removeBogusChains returns the node to keep,
	 * so the field is reassigned.
	 */
	public INode pattern;
	/**
	 * Function node types found in the pattern, handed to hasAnyClues to prune trees before any
	 * matching is attempted.
	 */
	NodeType[] clues = null;
	/**
	 * Not used in matching; copied unchanged into every FormulaImplementation this indicator
	 * produces.
	 */
	public boolean leftToRight;
	public FormulaIndicator(String expStr, boolean ltr)
	{
		INode[] roots = NodeParser.Parse(expStr);		
		MathEngine.buildChains(roots[0], roots, false, true);
		pattern = roots[0];
		pattern = pattern.removeBogusChains(roots, new NodeState());
		leftToRight = ltr;
		
		// Each type is tested on its own so the array lists just the ones present, e.g. a pattern
		// sin(x)^2+cos(x)^2 gives {sin, cos}.
		Vector<NodeType> c = new Vector<NodeType>();
		if (pattern.hasAnyClues(new NodeType[] { NodeType.sin }))
			c.add(NodeType.sin);
		if (pattern.hasAnyClues(new NodeType[] { NodeType.cos }))
			c.add(NodeType.cos);
		if (pattern.hasAnyClues(new NodeType[] { NodeType.tan }))
			c.add(NodeType.tan);
		if (pattern.hasAnyClues(new NodeType[] { NodeType.ln }))
			c.add(NodeType.ln);
		if (pattern.hasAnyClues(new NodeType[] { NodeType.log }))
			c.add(NodeType.log);
		clues = new NodeType[c.size()];
		c.toArray(clues);
	
	}
	/**
	 * Returns false for a null root and true while clues is still null; otherwise it defers to
	 * hasAnyClues.
	 */
	public boolean hasClues(INode root)
	{
		return (root == null ? false : clues == null ? true : root.hasAnyClues(clues));
	}
		
		
	
	/**
	 * searchRecursive calls back into this method for each son, so the null and clue tests run
	 * again at every level and prune each subtree separately.
	 */
	public void search(INode root, INode[] allowed, Vector<FormulaImplementation> imp, FormulaBank bank)
	{
		if (root==null) return;		
		if (!root.hasAnyClues(clues)) return;

		searchRecursive(root, allowed, imp, bank);
		
	}
	
	/**
	 * Starts from a single empty Assignment, so matching begins with no bindings; each surviving
	 * option becomes one FormulaImplementation tied to this root's ID.
	 */
	private void searchRecursive(INode root, INode[] allowed, Vector<FormulaImplementation> imp, FormulaBank bank)
	{
		Vector<Assignment> options = new Vector<Assignment>();
		options.add(new Assignment());
		options = matchBFS(root, allowed, pattern, false, options);
		
		if (options != null)
		{
			for(int i=0; i<options.size(); i++)
			{		 
				imp.add(new FormulaImplementation(root.getID(), leftToRight, options.get(i), bank));
			}
		}
		
		// Chain nodes keep their operands in sons rather than in left and right, so each shape
		// needs its own descent.
		if (root instanceof ChainOp)
		{
			ChainOp chain = (ChainOp)root;
			for(int i=0; i<chain.sons.length; i++)
				search(chain.sons[i].node, allowed, imp, bank);			
		}
		else
		{
			if (root.GetLeft() != null)
				search(root.GetLeft(), allowed, imp, bank);
			if (root.GetRight() != null)
				search(root.GetRight(), allowed, imp, bank);
		}
	}
	
	/**
	 * A null allowed array means no restriction; otherwise the node's ID must resolve through
	 * MathEngine.getNodeFromID.
	 */
	private static boolean isAllowed(INode node, INode[] allowed)
	{
		boolean result = true;
		if (allowed!=null)
		{
			INode allowedNode = MathEngine.getNodeFromID(node.getID(), allowed);
			if (allowedNode == null)
				result = false;
		}
		return result;
	}

	/**
	 * Tries patSon against every chain son that carries patOp, or against every son when patOp is
	 * null. Results from all sons are concatenated, so a pattern son that fits two tree sons opens
	 * two branches.
	 */
	private static Vector<Assignment> matchAnySon(ChainOp chainRoot, INode patSon, Op patOp, 
			INode[] allowed, Assignment assignment)
	{
		Vector<Assignment> res = new Vector<Assignment>();
		for(int i=0; i<chainRoot.sons.length; i++)
		{
			if (patOp != null) 
				if (chainRoot.sons[i].op != patOp) continue;
			INode node = chainRoot.sons[i].node;
			
			// Skips sons this assignment has already consumed, so one tree son is never bound to
			// two pattern sons.
			if (assignment.isCovered(node.getID())) continue;
			
			//verify self and its coeffs
			Vector<Assignment> ops = new Vector<Assignment>();
			// Each trial works on a clone, so a failed or alternative son leaves the caller's
			// assignment untouched.
			ops.add(assignment.Clone());
			Vector<Assignment> options = matchBFS(node, allowed, patSon, true, ops);
			if (options != null)
			{
				for(int j=0; j<options.size(); j++)
					 options.get(j).cover(node, patSon);
				res.addAll(options);
			}
		}
		return res;
	}

	/**
	 * For each starting option, pattern sons are matched in order and ops holds every partial
	 * assignment after sons 0..i. Example: pattern a+b against x+y+z without perfect cover gives
	 * three options for a, then two for b each (the covered son is skipped), six in all.
	 */
	private static Vector<Assignment> matchChains(ChainOp chainRoot, ChainOp chainPat, 
			INode[] allowed, Vector<Assignment> options, boolean requirePerfectCover)
	{
		if (options == null || options.isEmpty()) return null;
		
		if (chainRoot == null || chainPat == null)  return null;

		// With perfect cover every tree son must be used, so the son counts must agree.
		if (requirePerfectCover)
			if (chainRoot.sons.length != chainPat.sons.length)
			 return null;
		
		
			Vector<Assignment> res = new Vector<Assignment>();
			
			for(int k=0; k<options.size(); k++)
			{
				Assignment assignment = options.get(k);
				
				Vector<Assignment> ops = new Vector<Assignment>();
				ops.add(assignment.Clone());
				//now go over each son in the pattern
				for(int i=0; i<chainPat.sons.length; i++)
				{
					boolean found = false;
								
					Vector<Assignment> nextOps = new Vector<Assignment>();
					for(int o=0; o<ops.size(); o++)
					{				
						Vector<Assignment> resOptions = matchAnySon(chainRoot, chainPat.sons[i].node,chainPat.sons[i].op, allowed, ops.get(o));
						if (resOptions != null && !resOptions.isEmpty()) 
						{
							found = true;
							nextOps.addAll(resOptions);
						}
					}
					
					// One unmatched pattern son rejects only this starting option; other options may
					// still fit.
					if (!found) { ops = nextOps; break; }
					ops = nextOps;
				}
				
				// After a failed son ops is empty, so that starting option adds nothing.
				res.addAll(ops);
				
			}
		// Failure is reported as null because matchBFS callers test for null before going on.
		if (res.isEmpty()) return null;
		return clusterAssignments(res);
	}

	/**
	 * Works on a copy and removes later duplicates by isEqual, keeping first occurrences in their
	 * order; the cost is quadratic in the number of options.
	 */
	private static Vector<Assignment> clusterAssignments(Vector<Assignment> options)
	{
		Vector<Assignment> res = new Vector<Assignment>();
		res.addAll(options);
		
		// drop duplicate assignments
		for(int i=res.size()-2; i>=0; i--)
			for(int j=res.size()-1; j>=i+1; j--)
				if (res.get(i).isEqual(res.get(j)))
					res.remove(j);
		return res;
	}
	
	/**
	 * Extends the assignments in options so that pat matches root and returns the survivors, or
	 * null. Several branches mutate and remove entries of options in place. When mustCover is
	 * false, a tree chain may have more sons than the pattern chain.
	 */
	public static Vector<Assignment> matchBFS(INode root, INode[] allowed, INode pat, 
			  boolean mustCover, Vector<Assignment> options)
	{
		if (options == null || options.isEmpty()) return null;
		
		// The pattern's left son is cast to Var here. An integer root matches only if its square
		// root is whole: 9 gives sqrt 3.0 and binds the variable to Num(3.0); 8 gives a fractional
		// sqrt and falls through to the general cases below.
		if (pat.isVarSquared())
		{			
			if (root.isInt())
			{
				NumType num = ((Num)root).GetNumTypeValue();
				double sqrt = Math.sqrt(num.Value);
				if ( (int)sqrt == sqrt) //perfect sqr
				{
					if (!isAllowed(root, allowed)) return null;
					String name = ((Var)(pat.GetLeft())).getName();
					// Walks backwards so remove(i) does not skip the next entry; options that
					// already bind the name to another value are dropped.
					for(int i=options.size()-1; i>=0; i--)
					{
						Assignment assignment = options.get(i);
					
						if (!assignment.contains(name))
						{
							assignment.add(name, new Num(sqrt));
							assignment.cover(root, pat);
						}
						else
						{
							INode assigned = assignment.get(name);
							if (!assigned.isEquivalent(new Num(sqrt)))
								options.remove(i);
						}
					}
					return options;				 
						
				}
			}
			//support (x+2)^2 version
			else if (root.GetNodeType() == NodeType.exp && 
					 root.GetRight() != null && root.GetRight().isInt())
			{
				// An even exponent 2k binds the variable to base^k: (x+2)^4 binds to (x+2)^2, and
				// for exponent 2 the base itself is bound.
				NumType num = ((Num)(Num)root.GetRight()).GetNumTypeValue();
				if (num.GetMoneAsFrac() %2 == 0) //even power
				{
					if (!isAllowed(root, allowed)) return null;
					String name = ((Var)(pat.GetLeft())).getName();
					for(int i=options.size()-1; i>=0; i--)
					{
						Assignment assignment = options.get(i);
						INode exp;
						if (num.GetMoneAsFrac() == 2)
							exp = root.GetLeft().Clone();
						else				                	
							exp = new Exp(root.GetLeft().Clone(), new Num(num.GetMoneAsFrac() / 2));
						
						if (!assignment.contains(name))
						{
							assignment.add(name, exp);		

							assignment.cover(root, pat);
						}
						else
						{					
							if (!assignment.get(name).isEquivalent(exp))
								options.remove(i);
						}
					}
					return options;				 
						
				}
			}
		}
		
		// The first occurrence of a variable binds it and later ones must be equivalent: pattern
		// x*x against 3*3 binds x to 3, then checks the second 3.
		if (pat.GetNodeType() == NodeType.var)
		{
			if (!isAllowed(root, allowed)) return null;
			String name = ((Var)pat).getName();
			for(int i=options.size()-1; i>=0; i--)
			{
				Assignment assignment = options.get(i);
				
				if (!assignment.contains(name))
				{
					assignment.add(name, root.Clone());
					assignment.cover(root, pat);	
				}
				else
				{
					INode assigned = assignment.get(name);
					if (!assigned.isEquivalent(root))
						options.remove(i);
				}
			}
			return options;
		}
		else if (pat.GetNodeType() == root.GetNodeType())
		{
			if (root instanceof ChainOp)
			{
				ChainOp chainRoot = (ChainOp)root;
				ChainOp chainPat = (ChainOp)pat;
				// Extra tree sons are allowed here, but a tree chain shorter than the pattern
				// chain can never cover it.
				if (!mustCover) //pat could assign some ops to 0
				{
					if (chainRoot.sons.length < chainPat.sons.length) return null;
					return matchChains(chainRoot, chainPat, allowed, options, mustCover);
				}
				if (chainRoot.sons.length != chainPat.sons.length) return null;
				return matchChains(chainRoot, chainPat, allowed, options, mustCover);
			}
			else if (pat.GetNodeType() == NodeType.num)
			{
				// Numbers match only on exact equality of their double values.
				if (((Num)pat).GetNumTypeValue().Value == ((Num)root).GetNumTypeValue().Value)
				{
					for(int o=0; o<options.size(); o++) options.get(o).cover(root, pat);
					return options;
				}
				else return null;
			}
			else 
			{
				//recursive + (Left or Right are null)

				if ((root.GetLeft() == null) != (pat.GetLeft() == null))
					return null;
				if ((root.GetRight() == null) != (pat.GetRight() == null))
					return null;

				// Right is matched before left on the same options, so bindings made on the right
				// constrain the left; a null result stops the second call.
				if (root.GetRight()!=null && options != null)
					options = matchBFS(root.GetRight(), allowed, pat.GetRight(), true, options);
                if (root.GetLeft()!=null && options != null)
                	options = matchBFS(root.GetLeft(), allowed, pat.GetLeft(),true, options);    
               					
                if (options != null && options.size()>0)
                	for(int o=0; o<options.size(); o++) 
                		options.get(o).cover(root, pat);
                
                return options;
			}
		}
		else if (pat.GetNodeType() == NodeType.plus && root.GetNodeType() == NodeType.PlusMinusChain ||
				 pat.GetNodeType() == NodeType.PlusMinusChain && root.GetNodeType() == NodeType.plus ||
				 pat.GetNodeType() == NodeType.PlusMinusChain && root.GetNodeType() == NodeType.minus || 
				 pat.GetNodeType() == NodeType.minus && root.GetNodeType() == NodeType.PlusMinusChain)
			{
				// A plain plus or minus node faces a chain: clones of both are chain-built so the
				// shapes agree, then matched with mustCover false; the original trees stay
				// unchanged.
				INode[] clonePat = { pat.Clone() };
				INode[] cloneNode = { root.Clone() };
				MathEngine.buildChains(cloneNode[0], cloneNode, false, true);
				cloneNode[0].removeBogusChains(cloneNode, new NodeState());
				MathEngine.buildChains(clonePat[0], clonePat, false, true);
				clonePat[0].removeBogusChains(clonePat, new NodeState());	
				
				return matchBFS(cloneNode[0], allowed, clonePat[0], false, options);			
			}
			else if (pat.GetNodeType() == NodeType.times && root.GetNodeType() == NodeType.TimesFracChain ||
					pat.GetNodeType() == NodeType.TimesFracChain && root.GetNodeType() == NodeType.times	||
					pat.GetNodeType() == NodeType.TimesFracChain && root.GetNodeType() == NodeType.frac ||
					pat.GetNodeType() == NodeType.frac && root.GetNodeType() == NodeType.TimesFracChain )
			{
				INode[] clonePat = { pat.Clone() };
				INode[] cloneNode = { root.Clone() };
				MathEngine.buildChains(cloneNode[0], cloneNode, false, true);				
				cloneNode[0].removeBogusChains(cloneNode, new NodeState());
				MathEngine.buildChains(clonePat[0], clonePat, false, true);
				clonePat[0].removeBogusChains(clonePat, new NodeState());	
				// When chain building changes neither side, recursing would repeat this same call,
				// so the pair is rejected instead.
				if (pat.isEqual(clonePat[0]) && root.isEqual(cloneNode[0])) return null;
				return matchBFS(cloneNode[0], allowed, clonePat[0], false, options);			
			}
		


		// Any other pairing of node types does not match.
		return null;
		
	}


		
		
		// Old code ---------------------------------------------------------
		
		public static boolean matchOld(INode root, INode[] allowed, INode pat, 
										  Assignment assignment)
		{
			// Here root is usable if any allowed node is its ancestor; recursive calls pass null,
			// so the check applies only at the top.
			boolean canUseThisNode = true;
			if (allowed!=null)
			{
				canUseThisNode = false;
				for(int i=0; i<allowed.length; i++) 
					if (allowed[i].ancesstorOf(root))
					{
						canUseThisNode = true;
						break;
					}
			}
			
			if (!canUseThisNode) return false;
			// A single assignment is shared through the whole recursion, and a variable's first
			// occurrence binds it.
			if (pat.GetNodeType() == NodeType.var)
			{
				String name = ((Var)pat).getName();
				if (!assignment.contains(name))
				{
					assignment.add(name, root.Clone());
					return true;
				}
				else
				{
					INode assigned = assignment.get(name);
					return assigned.isEquivalent(root);
				}
			}
			else if (pat.GetNodeType() == root.GetNodeType())
			{
				if (root instanceof ChainOp)
				{
					ChainOp chainRoot = (ChainOp)root;
					ChainOp chainPat = (ChainOp)pat;
					// Chain sons are compared position by position, so the same operands in a
					// different order do not match.
					if (chainRoot.sons.length != chainPat.sons.length) return false;
					for(int i=0; i<chainRoot.sons.length; i++)
					{
						if (chainRoot.sons[i].op !=
							  chainPat.sons[i].op) return false;
						if (!matchOld(chainRoot.sons[i].node, null,  
									   chainPat.sons[i].node, assignment))
							return false;
					}
					return true;
				}
				else
				{

				if (pat.GetNodeType() == NodeType.num)
					return ((Num)pat).GetNumTypeValue().Value == 
								 ((Num)root).GetNumTypeValue().Value;
	
				//recursive + (Left or Right are null)
	
				if ((root.GetLeft() == null) != (pat.GetLeft() == null))
					return false;
				if ((root.GetRight() == null) != (pat.GetRight() == null))
					return false;
	
				if (root.GetRight()!=null)
					if (!matchOld(root.GetRight(), null, pat.GetRight(), assignment))
						return false;
				if (root.GetLeft()!=null)				
				if (!matchOld(root.GetLeft(), null, pat.GetLeft(), assignment))
					return false;
			
				return true;
				}
			}
			else if (pat.GetNodeType() == NodeType.plus && root.GetNodeType() == NodeType.PlusMinusChain ||
					 pat.GetNodeType() == NodeType.PlusMinusChain && root.GetNodeType() == NodeType.plus ||
					 pat.GetNodeType() == NodeType.PlusMinusChain && root.GetNodeType() == NodeType.minus || 
					 pat.GetNodeType() == NodeType.minus && root.GetNodeType() == NodeType.PlusMinusChain)
				{
					INode[] clonePat = { pat.Clone() };
					INode[] cloneNode = { root.Clone() };
					MathEngine.buildChains(cloneNode[0], cloneNode, false, true);
					cloneNode[0].removeBogusChains(cloneNode, new NodeState());
					MathEngine.buildChains(clonePat[0], clonePat, false, true);
					clonePat[0].removeBogusChains(clonePat, new NodeState());	
					if (matchOld(cloneNode[0], null, clonePat[0], assignment))
						return true;
				}
			else if (pat.GetNodeType() == NodeType.times && root.GetNodeType() == NodeType.TimesFracChain ||
					pat.GetNodeType() == NodeType.TimesFracChain && root.GetNodeType() == NodeType.times	||
					pat.GetNodeType() == NodeType.TimesFracChain && root.GetNodeType() == NodeType.frac ||
					pat.GetNodeType() == NodeType.frac && root.GetNodeType() == NodeType.TimesFracChain )
				{
					INode[] clonePat = { pat.Clone() };
					INode[] cloneNode = { root.Clone() };
					MathEngine.buildChains(cloneNode[0], cloneNode, false, true);				
					cloneNode[0].removeBogusChains(cloneNode, new NodeState());
					MathEngine.buildChains(clonePat[0], clonePat, false, true);
					clonePat[0].removeBogusChains(clonePat, new NodeState());	
					if (matchOld(cloneNode[0], null, clonePat[0], assignment))
						return true;
			
			}


		return false;
		
	}
	
	
	
	
}
