/*
 * Holds a named rewrite rule stored as a parsed equation, one side being the pattern and the other
 * the replacement. Indicators search the roots for places where it fits and collect
 * FormulaImplementation candidates. canApplyTo stamps them with this ID and collapses candidates
 * that produce equivalent results. applyTo substitutes a candidate's assignment into the chosen
 * side, splices it into the tree, and then rebuilds chains and braces on every root.
 */
package common.Engine;

import common.MathNodes.INode;
import common.MathNodes.MathVerifier;
import common.MathNodes.NodeOp;
import common.MathNodes.NodeState;
import common.MathNodes.NodeType;
import common.MathNodes.Op;
import common.MathNodes.PlusMinusChain;
import common.MathNodes.TimesFracChain;
import common.Parser.NodeParser;

import java.util.Vector;

public class Formula {
	public String ID = null;
	public INode exp = null; // if applying from left to right, the matched part is replaced by the right side of the expression
	public FormulaIndicator[] indicators = null;
	
	public Formula(String _ID, String expression, FormulaIndicator[] indicationsForUse) {
		ID = _ID;
		// Only the first parsed root is kept as the rule.
		exp = NodeParser.Parse(expression)[0];
		indicators = indicationsForUse;
	}

	public String toString() { return ID; }
	
	/**
	 * Left to right inserts the right side, and right to left inserts the left side. A node fully
	 * covered by the assignment is replaced whole. For a partly covered chain, the covered sons
	 * are removed and the replacement goes in at the lowest covered index. Sons [p,q,r,s] with 1
	 * and 3 covered become [p,r] and then [p,new,r]. At least one son must be covered.
	 */
	public INode[] applyTo(INode[] roots, INode node, boolean leftToRight, Assignment assignment) throws ReplaceException {
		System.out.println("Applying formula "+ID+" "+(leftToRight?"->":"<-"));
		
		INode afterAssignment;
		if (leftToRight) afterAssignment = exp.GetRight().Clone();
		else afterAssignment = exp.GetLeft().Clone();
		
		afterAssignment = MathEngine.assignInSubtree(afterAssignment, assignment.getAssignmentHash());
		
		if (node.GetNodeType() == NodeType.PlusMinusChain) {
			if (assignment.isCovered(node.getID()))
				MathEngine.replace(afterAssignment, node, roots);
			else {
				PlusMinusChain chain = (PlusMinusChain)node;
				Vector<Integer> coveredSons = new Vector<Integer>();
				for (int i=chain.sons.length-1; i>=0; i--) {
					if (assignment.isCovered(chain.sons[i].node.getID())) {
						coveredSons.add(i);
						chain.removeSon(i);
					}
				}
				// Sons were gathered from the highest index down, so the last entry is the lowest
				// covered index.
				int ind = coveredSons.get(coveredSons.size() - 1);
				chain.addSonAt(ind, new NodeOp(afterAssignment, Op.Plus));
			}
		} else if (node.GetNodeType() == NodeType.TimesFracChain) {
			if (assignment.isCovered(node.getID()))
				MathEngine.replace(afterAssignment, node, roots);
			else {
				TimesFracChain chain = (TimesFracChain)node;
				Vector<Integer> coveredSons = new Vector<Integer>();
				for (int i=chain.sons.length-1; i>=0; i--) {
					if (assignment.isCovered(chain.sons[i].node.getID())) {
						coveredSons.add(i);
						chain.removeSon(i);
					}
				}
				int ind = coveredSons.get(coveredSons.size() - 1);
				chain.addSonAt(ind, new NodeOp(afterAssignment, Op.Times));
			}
		} else MathEngine.replace(afterAssignment, node, roots);
		
		// The pointer check only prints a message; the result is returned either way.
		boolean OK = MathVerifier.checkPointers(afterAssignment);
		if (!OK) System.out.println("Errrrrrrrrrrorrrrrrr!!!");
		
		// Splicing can leave nested or one-element chains, so each root's chains are rebuilt and
		// cleaned and its braces recomputed. The passed array is returned after being changed in
		// place.
		for (int i=0; i<roots.length; i++) {
			MathEngine.buildChains(roots[i], roots, false, true);
			roots[i].removeBogusChains(roots, new NodeState()); // fix the chain after the formula
			roots[i].setNeedsBracesRec(null, true);
		}
		
		return roots;
	}
	
	/**
	 * Resolves the stored node ID against these roots before applying.
	 */
	public INode[] applyTo(INode[] roots, FormulaImplementation imp) throws ReplaceException {
		INode node = MathEngine.getNodeFromID(imp.nodeID, roots);
		return applyTo(roots, node, imp.leftToRight, imp.assignment);
	}
	
	/**
	 * Returns null, not an empty array, when no indicator finds a match.
	 */
	public FormulaImplementation[] canApplyTo(INode[] roots, INode[] allowed, FormulaBank bank) {
		Vector<FormulaImplementation> imp = new Vector<FormulaImplementation>();
		for (int i=0; i<indicators.length; i++) {
			for (int j=0; j<roots.length; j++) {
				indicators[i].search(roots[j], allowed, imp, bank);
			}
		}
		for (int i=0; i<imp.size(); i++) {
			imp.get(i).formulaID = this.ID;
		}
		
		FormulaImplementation[] res;
		if (imp.isEmpty()) res = null;
		else {
			imp = clusterImplementations(imp, roots, allowed);			
			res = new FormulaImplementation[imp.size()];
			imp.toArray(res);
		}
		return res;
	}
	
	/**
	 * Applies each candidate to its own clone of the roots. When two results are equivalent, the
	 * candidate whose assignment covers more allowed nodes stays at the lower index. On a tie, the
	 * later one replaces it. Removing only indices above i keeps i valid. For example, candidates
	 * 0 and 2 with equal results and coverage 3 and 1 leave 0 and drop 2.
	 */
	private Vector<FormulaImplementation> clusterImplementations(Vector<FormulaImplementation> imp, INode[] roots, INode[] allowed) {
		if (imp.size() > 1) {
			Vector<FormulaImplementation> res = new Vector<FormulaImplementation>();
			Vector<INode[]> applyRes = new Vector<INode[]>();
			for (int i=0; i<imp.size(); i++) { 
				res.add(imp.get(i)); 
				applyRes.add(imp.get(i).apply(MathEngine.cloneWithPos(roots)));
			}
			for (int i=applyRes.size()-2; i>=0; i--) {
				INode[] r = applyRes.get(i);
				for (int j=applyRes.size()-1; j>i; j--) {
					if (isEqual(r, applyRes.get(j))) {
						int counti = res.get(i).assignment.countCovered(allowed);
						int countj = res.get(j).assignment.countCovered(allowed);
						if (counti > countj) {
							res.remove(j);
							applyRes.remove(j);
						} else {
							res.set(i, res.get(j));
							res.remove(j);
							applyRes.remove(j);
						}
					}
				}
			}
			imp = res;
		}
		return imp;
	}

	/**
	 * Arrays are equal when they are the same reference or equivalent position by position.
	 */
	private boolean isEqual(INode[] roots1, INode[] roots2) {
		if (roots1 != roots2) {
			if (roots1.length == roots2.length) {
				for (int i=0; i<roots1.length; i++) {
					if (!roots1[i].isEquivalent(roots2[i]))
						return false;
				}
			} else return false;
		}
		return true;
	}
}
