package common.Engine.Solver.Solvers;
import common.Engine.Equation;
import common.Engine.FingerLocalizer;
import common.Engine.MathEngine;
import common.Engine.Monom;
import common.Engine.Solver.FingerMove;
import common.Engine.Solver.enumFingerMoveType;
import common.Engine.SubTreePointer;
import common.Engine.VarPower;
import common.Markings.CalculateMarking;
import common.Markings.TzimtzumMarking;
import common.MathNodes.ChainOp;
import common.MathNodes.Exp;
import common.MathNodes.INode;
import common.MathNodes.NodeOp;
import common.MathNodes.NodeState;
import common.MathNodes.NodeType;
import common.MathNodes.Num;
import common.MathNodes.Op;
import common.MathNodes.Sqrt;
import common.MathNodes.Times;
import common.MathNodes.TimesFracChain;

import java.util.Vector;

public class MathSolver {

	/**
	 * Two factors may be combined only when both sit on the same side of the fraction (same op),
	 * e.g. 2 and 3, x and x^2, or 2^3 and sqrt(2); a null on either side never matches.
	 */
	private static boolean shouldMult(NodeOp nopBefore, NodeOp nopAfter) {
		boolean ret = false;
		if (nopBefore != null && nopAfter != null
				&& nopBefore.op == nopAfter.op) {
			if (nopBefore.node.isNum() && nopAfter.node.isNum()) {
				ret = true;
			} else if (nopBefore.node.isVar()) {
				if (nopAfter.node.isVar() && nopAfter.node.isEquivalent(nopBefore.node)) {
					ret = true;
				} else if (nopAfter.node.GetNodeType() == NodeType.exp && nopAfter.node.GetLeft().isVar()
						&& nopAfter.node.GetLeft().isEquivalent(nopBefore.node)) {
					ret = true;
				}
			} else if (nopBefore.node.GetNodeType() == NodeType.exp && nopBefore.node.GetLeft().isVar()) {
				if (nopAfter.node.isVar() && nopAfter.node.isEquivalent(nopBefore.node.GetLeft())) {
					ret = true;
				} else if (nopAfter.node.GetNodeType() == NodeType.exp
						&& nopAfter.node.GetLeft().isVar() 
						&& nopBefore.node.GetLeft().isEquivalent(nopAfter.node.GetLeft())) {
					ret = true;
				}
			} else if (nopBefore.node.is(NodeType.exp) || nopBefore.node.is(NodeType.sqrt)) {
				if (nopBefore.node.GetLeft().isInt()) {									
					// The result is ignored; the call runs only for any side effect it has on the
					// base before the equivalence test.
					nopBefore.node.GetLeft().EvalOrNull();
					if (nopAfter.node.isInt() && nopAfter.node.isEquivalent(nopBefore.node.GetLeft())) {
						ret = true;
					} else if (nopAfter.node.is(NodeType.exp) || nopAfter.node.is(NodeType.sqrt)) {
						if (nopBefore.node.GetLeft().isEquivalent(nopAfter.node.GetLeft())) {
							ret = true;
						}
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Depth-first search that stops after the first successful rewrite; the "res ||" checks skip
	 * the remaining subtrees once one has changed the tree, so each call makes at most one change.
	 */
	public static boolean collectExponentsRec(Equation equ, INode root, int sIndex, boolean newStep) {
		if (root == null) {
			return false;
		}
		boolean res = false;		
		if (collectExponents(equ, root, sIndex, newStep)) {
			res = true;
		} else {
			if (root.GetLeft() != null) {
				if (res || collectExponentsRec(equ, root.GetLeft(), sIndex, newStep)) {
					res = true;
				}
			}
			if (root.GetRight() != null) {
				if (res || collectExponentsRec(equ, root.GetRight(), sIndex, newStep)) {
					res = true;
				}
			}

			if (root instanceof ChainOp) {
				ChainOp chain = (ChainOp) root;
				for (int i = 0; i < chain.sons.length; i++) {
					if (res || collectExponentsRec(equ, chain.sons[i].node, sIndex, newStep)) {
						res = true;
					}
				}
			}
		}
		return res;
	}
	
	/**
	 * Returns null when the chain disappears or stops being a TimesFracChain after rebuilding; a
	 * chain with at most one factor is returned as it is.
	 */
	private static TimesFracChain reorderForBracesOpen(TimesFracChain tfchain, Equation equ) {
		if (tfchain == null || tfchain.sons.length <= 1)
			return tfchain;
		// The pointer is taken before buildChains, because rebuilding may replace the chain node,
		// and the node is read back afterwards through the pointer.
		SubTreePointer p = new SubTreePointer(equ, tfchain);
		MathEngine.buildChains(tfchain, equ.currentStage.getRoots(), false, true);
		
		INode n = p.getNode();
		if (n == null)
			return null;
		n = n.removeBogusChains(equ.currentStage.getRoots(), new NodeState());
		if (n.is(NodeType.TimesFracChain)) {
			tfchain = (TimesFracChain)n;
		}
		else
			return null;
		tfchain = tfchain.swallowChildChains(equ.currentStage.getRoots(), true, new NodeState());
		// Numerator (mone) and denominator (mechane) factors, grouped as numbers, powers and other terms
		Vector<NodeOp> moneNums = new Vector<NodeOp>();
		Vector<NodeOp> mechaneNums = new Vector<NodeOp>();
		Vector<NodeOp> moneExp = new Vector<NodeOp>();
		Vector<NodeOp> mechaneExp = new Vector<NodeOp>();
		Vector<NodeOp> moneBraces = new Vector<NodeOp>();
		Vector<NodeOp> mechaneBraces = new Vector<NodeOp>();
		int i;
		for (i = 0; i < tfchain.sons.length; i++) {						
			INode node = tfchain.sons[i].node;
			if (tfchain.sons[i].op == Op.Times) {
				if (node.isNum())
					moneNums.add(tfchain.sons[i]);
				else if (node.is(NodeType.exp) || node.is(NodeType.var))
					moneExp.add(tfchain.sons[i]);
				else
					moneBraces.add(tfchain.sons[i]);
			}
			else {			
				if (node.isNum())
					mechaneNums.add(tfchain.sons[i]);
				else if (node.is(NodeType.exp) || node.is(NodeType.var))
					mechaneExp.add(tfchain.sons[i]);
				else
					mechaneBraces.add(tfchain.sons[i]);
			}
		}
		// Order after sorting: numerator numbers, numerator powers and variables, other numerator
		// terms, then the same three groups for the denominator; the order inside each group is
		// kept.
		Vector<NodeOp> vec = new Vector<NodeOp>(); 
		
		for (i = 0; i < moneNums.size(); i++) {
			vec.add(moneNums.get(i));
		}
		for (i = 0; i < moneExp.size(); i++) {
			vec.add(moneExp.get(i));
		}
		for (i = 0; i < moneBraces.size(); i++) {
			vec.add(moneBraces.get(i));
		}
		for (i = 0; i < mechaneNums.size(); i++) {
			vec.add(mechaneNums.get(i));
		}

		for (i = 0; i < mechaneExp.size(); i++) {
			vec.add(mechaneExp.get(i));
		}
		for (i = 0; i < mechaneBraces.size(); i++) {
			vec.add(mechaneBraces.get(i));
		}
		
		tfchain.sons = vec.toArray(new NodeOp[vec.size()]);
				
		return tfchain;
	}
		
	private static boolean collectExponents(Equation equ, INode root,
			int sIndex, boolean newStep) {
		if (root == null) {
			return false;			
		}
		// (a)^2 where a is sqrt(b) becomes b; a squared product or fraction becomes the product of
		// the squared factors, e.g. (xy)^2 gives x^2*y^2.
		if (root.is(NodeType.exp) && root.GetRight() != null) {
			if (root.GetRight().isTwo()) {
				INode inner = root.GetLeft();
				if (inner.is(NodeType.sqrt)) {
					equ.currentStage.setMarking(new CalculateMarking(sIndex));
					equ.currentStage.getMarking().setFrom(root);
					equ.saveRootsForStep(true);
					equ.replace(root.GetLeft().GetLeft().Clone(), root);					
					return true;
				}
				else if (inner.is(NodeType.TimesFracChain)) {
					TimesFracChain tfchain = (TimesFracChain)inner;
					TimesFracChain chain = new TimesFracChain();
					for (int i = 0; i < tfchain.sons.length; i++) {
						chain.addSon(new NodeOp(new Exp(tfchain.sons[i].node.Clone(),
								new Num(2.0)),
							tfchain.sons[i].op));
					}
					equ.currentStage.setMarking(new CalculateMarking(sIndex));
					equ.currentStage.getMarking().setFrom(root);
					equ.saveRootsForStep(true);
					equ.replace(chain, root);
					return true;
				}
			}
			// Nested integer powers are multiplied: (x^2)^3 becomes x^(2*3), and the product is
			// left as a Times node to be evaluated in a later step.
			if (root.GetRight().isInt() && root.GetLeft().is(NodeType.exp) && root.GetLeft().GetRight().isInt()) {
				INode inner = root.GetLeft().GetLeft();
				equ.currentStage.setMarking(new CalculateMarking(sIndex));
				equ.currentStage.getMarking().setFrom(root);
				equ.saveRootsForStep(true);				
				equ.replace(new Exp(inner.Clone(),
						                           new Times(root.GetLeft().GetRight().Clone(),
						                        		    root.GetRight().Clone())),  root);
				return true;
			}
		}
		else if (root.is(NodeType.sqrt)) {
			INode inner = root.GetLeft();
			if (inner.is(NodeType.exp) && inner.GetRight().isTwo()) {
				equ.currentStage.setMarking(new CalculateMarking(sIndex));
				equ.currentStage.getMarking().setFrom(root);
				equ.saveRootsForStep(true);
				equ.replace(inner.GetLeft().Clone(), root);
				return true;
			}
			else if (inner.is(NodeType.TimesFracChain)) {
				TimesFracChain tfchain = (TimesFracChain)inner;
				TimesFracChain chain = new TimesFracChain();
				for (int i = 0; i < tfchain.sons.length; i++) {
					chain.addSon(new NodeOp(new Sqrt(tfchain.sons[i].node.Clone()),
						tfchain.sons[i].op));
				}
				equ.currentStage.setMarking(new CalculateMarking(sIndex));
				equ.currentStage.getMarking().setFrom(root);
				equ.saveRootsForStep(true);
				equ.replace(chain, root);
				return true;
			}
		}				
		if (root.GetNodeType() != NodeType.TimesFracChain) {
			return false;
		}
		// If Monom.create reports a simplification (Tzimtzum), the whole chain is replaced by the
		// monom's node and marked with the factors it affected.
		Monom m = Monom.create(root);
		if (m != null && m.getDidTzimtzum()) {
			INode mNode = m.getNode();
			TzimtzumMarking marking = new TzimtzumMarking(sIndex);			
			marking.setFrom(m.getAffected());
			equ.currentStage.setMarking(marking);
			equ.saveRootsForStep(true);
			MathEngine.replace(mNode, root, equ.currentStage.getRoots());
			return true;
		}
		TimesFracChain tfchain = (TimesFracChain)root;
		    
		Vector<Integer> powerIndMone = new Vector<Integer>();
		Vector<VarPower> powersMone = new Vector<VarPower>();
		Vector<Integer> powerIndMechane = new Vector<Integer>();
		Vector<VarPower> powersMechane = new Vector<VarPower>();
		
		NodeOp lastMoneNop = null;
		NodeOp lastMechaneNop = null;
		int i;
		for (i = 0; i < tfchain.sons.length; i++) {
			NodeOp nop = tfchain.sons[i];
			if (nop.op == Op.Times) {
				// Only the first combinable pair in a pass sets the finger hint; an existing hint
				// is never overwritten.
				if (shouldMult(lastMoneNop, nop) && equ.fingerMove == null) {
					if (lastMoneNop != null)
						equ.fingerMove = FingerMove.clickBetween(lastMoneNop.node, nop.node, FingerLocalizer.getSimplify());
				}
				lastMoneNop = nop;
				if (nop.node.isVar()) {
					powerIndMone.add(i);
					powersMone.add(new VarPower(nop.node.toFlatString(), null));
				}
				else if (nop.node.GetNodeType() == NodeType.exp &&
					nop.node.GetLeft().isVar() &&
					nop.node.GetRight().isNum()) {
					powerIndMone.add(i);
					powersMone.add(new VarPower(nop.node.GetLeft().toFlatString(),
						nop.node.GetRight()));
				}
			}
			else {
				if (shouldMult(lastMechaneNop, nop) && equ.fingerMove == null) {
					if (lastMechaneNop != null)
						equ.fingerMove = FingerMove.clickBetween(lastMechaneNop.node, nop.node, FingerLocalizer.getSimplify());
				}
				lastMechaneNop = nop;
				if (nop.node.isVar()) {
					powerIndMechane.add(i);
					powersMechane.add(new VarPower(nop.node.toFlatString(), null));
				}
				else if (nop.node.GetNodeType() == NodeType.exp &&
					nop.node.GetLeft().isVar() &&
					nop.node.GetRight().isNum()) {
					powerIndMechane.add(i);
					powersMechane.add(new VarPower(nop.node.GetLeft().toFlatString(),
						nop.node.GetRight()));
				}
			}
		}
		
		if (powerIndMone.size() > 1) {
			for (i = powerIndMone.size() - 1; i >= 1 ; i--) {
				// Scans pairs from the rightmost power leftwards; the left factor (index j) takes
				// the product and the right one (index i) is removed, so the merged term keeps the
				// earlier position.
				for (int j = i - 1; j >= 0; j--) {				
					// mult returns null when the two bases differ, so only same-variable pairs are
					// merged, e.g. x^2 and x^3 give x^5, and x with no exponent has a null power.
					VarPower vp = powersMone.get(i).mult(powersMone.get(j));
					if (vp != null) {
						// Unlike the other rewrites, this one saves a step only when newStep is
						// set and sets no marking, so a caller can fold it into a step already
						// being recorded.
						if (newStep)
							equ.saveRootsForStep(true);						
						// Replace must run before killNode, because killing the right factor first
						// could change the chain that the stored indices point into.
						MathEngine.replace(vp.getNode(),
							tfchain.sons[powerIndMone.get(j)].node, equ.currentStage.getRoots());
						MathEngine.killNode(tfchain.sons[powerIndMone.get(i)].
							node.getID(), equ.currentStage.getRoots());						
						return true;
					}
				}
			}
		}
		
		if (powerIndMechane.size() > 1) {
			for (i = powerIndMechane.size() - 1; i >= 1 ; i--) {
				for (int j = i - 1; j >= 0; j--) {				
					VarPower vp = powersMechane.get(i).mult(powersMechane.get(j));
					if (vp != null) {
						if (newStep)
							equ.saveRootsForStep(true);						
						MathEngine.replace(vp.getNode(),
							tfchain.sons[powerIndMechane.get(j)].node, equ.currentStage.getRoots());
						MathEngine.killNode(tfchain.sons[powerIndMechane.get(i)].
							node.getID(), equ.currentStage.getRoots());						
						return true;
					}
				}
			}	
		}
		
		// Last resort: any two same-side factors that are both monoms and pass shouldMult are
		// multiplied, with j merged into i.
		for (i = 0; i < tfchain.sons.length - 1; i++) {
			NodeOp nopi = tfchain.sons[i];
			Monom mi = Monom.create(nopi.node);
			if (mi == null)
				continue;
			for (int j = i + 1; j < tfchain.sons.length; j++) {
				NodeOp nopj = tfchain.sons[j];
				if (nopi.op == nopj.op) {
					Monom mj = Monom.create(nopj.node);
					if (mj != null && shouldMult(nopi ,nopj)) {
						if (equ.fingerMove == null) {
							equ.fingerMove = new FingerMove();
							equ.fingerMove.source = nopj.node;
							equ.fingerMove.target = nopi.node;						
							equ.fingerMove.moveType = enumFingerMoveType.path;
						}
						equ.currentStage.setMarking(new CalculateMarking(sIndex, 
							new INode[] { nopi.node, nopj.node }));
						equ.saveRootsForStep(true);
						// The second factor is killed before the first one is replaced by the
						// product, so only one copy of the pair remains.
						MathEngine.killNode(nopj.node.getID(), equ);
						MathEngine.replace(Monom.mult(mi, mj).getNode(),
							nopi.node, equ.currentStage.getRoots());
						return true;
					}
				}
			}
		}
		
		return false;
	}
}
