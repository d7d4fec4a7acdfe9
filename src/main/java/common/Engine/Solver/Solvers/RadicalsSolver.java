/*
 * Rewrites equation trees that contain square roots. It squares both sides when one side of an
 * equality is a non-numeric root, splits roots of products, quotients and integers into separate
 * roots, and cancels common factors between a numerator and a denominator. splitRadicals walks the
 * roots of equation.currentStage and returns true after the first rewrite it makes. Cancellation
 * flattens a product or fraction into mone and mechane lists of Exponent entries, matches them in
 * getAfterTzimtzum, and tzimtzumPolynoms applies the result, switching to polynomial division when
 * a single variable remains. Each rewrite changes the current stage in place through
 * Equation.replace.
 */
package common.Engine.Solver.Solvers;

import common.Engine.AfterTzimtzum;
import common.Engine.Equation;
import common.Engine.EquationStage;
import common.Engine.MathContext;
import common.Engine.MathEngine;
import common.Engine.Monom;
import common.Engine.Solver.SolverLocalizer;
import common.Engine.TzimtzumRes;
import common.MathNodes.ChainOp;
import common.MathNodes.Eq;
import common.MathNodes.Exp;
import common.MathNodes.INode;
import common.MathNodes.NodeOp;
import common.MathNodes.NodeType;
import common.MathNodes.Num;
import common.MathNodes.NumType;
import common.MathNodes.Op;
import common.MathNodes.Sqrt;
import common.MathNodes.TimesFracChain;

import java.util.Vector;

public class RadicalsSolver {
	/**
	 * Returns true as soon as one root has been rewritten and false if no root changed; roots
	 * before the changed one may already have been altered by eliminate01 and buildChains.
	 */
	public static boolean splitRadicals(Equation equation) {
		boolean result = true;
		for (int i=0; i<equation.currentStage.getRoots().length; i++) {
			INode root = equation.currentStage.getRoots()[i];
			// Only a non-numeric root triggers squaring, and when both sides are roots the left
			// one is taken, e.g. sqrt(x)=3 becomes x=3^2.
			if (root.is(NodeType.equal) && (
					(root.GetLeft().is(NodeType.sqrt) && !root.GetLeft().isNumeric()) ||
					(root.GetRight().is(NodeType.sqrt) && !root.GetRight().isNumeric())
				)) {
				equation.addCommentStage(SolverLocalizer.getSqrBothSides());
				if (root.GetLeft().is(NodeType.sqrt)) {
					equation.currentStage.getRoots()[i] = new Eq(root.GetLeft().GetLeft(), new Exp(root.GetRight(), new Num(2.0)));
				}
				else if (root.GetRight().is(NodeType.sqrt)) {
					equation.currentStage.getRoots()[i] = new Eq(new Exp(root.GetLeft(), new Num(2.0)), root.GetRight().GetLeft());
				}
				return result;
			}
			// Root i is normalised with eliminate01 and buildChains before the radical search, so
			// the search sees that normalised form.
			MathSolver.eliminate01(equation, i, MathContext.general);
			MathEngine.buildChains(equation, false, true);
			
			if (splitRadicals(equation, i)) {
				return result;
			}
		}
		
		result = false;
		return result;
	}
	
	public static boolean splitRadicals(Equation equation, int rootInd) {
		INode root = equation.currentStage.getRoots()[rootInd];
		return splitRadicalsRec(equation, rootInd, root);
	}
	
	/**
	 * Searches depth-first with children before the node itself: the left subtree, the right
	 * subtree and then each chain son are tried, and head is rewritten only when none of them
	 * changed anything, so the innermost root is split first. Returns true after exactly one
	 * replacement.
	 */
	private static boolean splitRadicalsRec(Equation equation, int rootInd, INode head) {
		boolean result;
		if (head == null) {
			result = false;
		}
		else if (head.GetLeft() != null && splitRadicalsRec(equation, rootInd, head.GetLeft())) {
			result = true;
		}
		else if (head.GetRight() != null && splitRadicalsRec(equation, rootInd, head.GetRight())) {
			result = true;
		}
		else {
			if (head instanceof ChainOp) {
				ChainOp chain = (ChainOp)head;
				for (int i=0; i<chain.sons.length; i++) {
					if (splitRadicalsRec(equation, rootInd, chain.sons[i].node))
						return true;
				}
			}
			
			if (head.is(NodeType.sqrt)) {
				// A root over a product or quotient chain becomes a chain of roots with the same
				// operators, e.g. sqrt(a*b/c) becomes sqrt(a)*sqrt(b)/sqrt(c); the sons are cloned
				// so the new roots share no nodes with the replaced subtree.
				if (head.GetLeft() != null && head.GetLeft().is(NodeType.TimesFracChain)) {
					TimesFracChain t = (TimesFracChain)head.GetLeft();
					TimesFracChain res = new TimesFracChain();
					for (int i=0; i<t.sons.length; i++) {
						res.addSon(new Sqrt(t.sons[i].node.Clone()), t.sons[i].op);
					}
					equation.saveRootsForStep();
					equation.replace(res, head);
					return true;
				}
				// Binary times and frac radicands are split the same way into a two-son chain.
				if (head.GetLeft() != null && head.GetLeft().is(NodeType.times)) {
					TimesFracChain res = TimesFracChain.createTimes(new Sqrt(head.GetLeft().GetLeft()), new Sqrt(head.GetLeft().GetRight()));
					equation.saveRootsForStep();
					equation.replace(res, head);
					return true;
				}
				if (head.GetLeft() != null && head.GetLeft().is(NodeType.frac)) {
					TimesFracChain res = TimesFracChain.createFrac(new Sqrt(head.GetLeft().GetLeft()), new Sqrt(head.GetLeft().GetRight()));
					equation.saveRootsForStep();
					equation.replace(res, head);
					return true;
				}
				
				// For an integer radicand, factorize is called until it returns a negative value,
				// refining gormim in place; if gormim ends with a single entry the root is left
				// untouched and no change is reported. Any exception is swallowed with the same
				// result.
				if (head.GetLeft().isInt()) {
					try {
						NumType val = head.GetLeft().Eval();
						Vector<Integer> gormim = new Vector<>();
						gormim.add(val.GetMoneAsFrac());
						while (MathSolver.factorize(gormim)>=0) {
						}
						Vector<Integer> ext = new Vector<>();
						if (gormim.size() > 1) {
							
							// Pair equal factors; each pair is taken out of the root
							for (int i=0; i<gormim.size()-1; i++) {
								// Consumed entries are set to -1, and the inner break pairs each
								// factor at most once, so gormim 2,2,2 yields ext 2 and leaves one
								// 2 under the root.
								int gi = gormim.get(i);
								if (gi<0)
									continue;
								for (int j=i+1; j<gormim.size(); j++) {
									int gj = gormim.get(j);
									if (gj<0)
										continue;
									if (gi == gj) {
										ext.add(gi);
										gormim.set(i, -1);
										gormim.set(j, -1);
										break;
									}
								}
							}
							TimesFracChain res = new TimesFracChain();
							int i;
							for (i=0; i<gormim.size(); i++) {
								int g = gormim.get(i);
								if (g>0)
									res.addSon(new Sqrt(new Num(g)), Op.Times);
							}
							// mult is the product of the paired factors, the amount that leaves
							// the root; for 12 with gormim 2,2,3, ext holds 2, one sqrt(3) remains
							// and mult is 2.
							int mult = 1;
							for (i=0; i<ext.size(); i++) {
								mult *= ext.get(i);
							}
							// When factors remain and mult exceeds 1, the rewrite takes two saved
							// steps: first sqrt(mult*mult) is prepended as an extra son, e.g.
							// sqrt(4)*sqrt(3), then that son is removed and the chain is wrapped
							// as mult times the rest, e.g. 2*sqrt(3).
							if (res.sons.length > 0) {
								if (mult > 1)
									res.addFirstSon(new NodeOp(new Sqrt(new Num(mult*mult)), Op.Times));
								equation.saveRootsForStep();
								equation.replace(res, head);
								if (mult > 1) {
									equation.setLastComment(SolverLocalizer.getSplitNode(), null, head.Clone(), rootInd);
									equation.saveRootsForStep();
									res.removeSon(0);
									// A clone of res goes into the new chain, while res itself is
									// the tree node that replace swaps out.
									TimesFracChain tfchain = TimesFracChain.createTimes(new Num(mult), res.Clone());
									equation.replace(tfchain, res);
								}						
								else {
									equation.setLastComment(SolverLocalizer.getSplitNode(), null, head.Clone(), rootInd);
								}
							}
							else {
								equation.saveRootsForStep();
								equation.replace(new Num(mult), head);
							}
							return true;
						}
					} catch (Exception e) {
						
					}
				}
				
			}
			
			result = false;
		}
		return result;
	}
	
	
	/**
	 * Returns true exactly when the cancellation found by simplifyFractions has a residue that is
	 * not one, not a number, and that Monom.create accepts.
	 */
	public static boolean tzimtzumPolynoms(Equation equation, int rootInd, MathContext context) {
		boolean result = false;

		AfterTzimtzum at = simplifyFractions(equation, rootInd, false);
		
		if (at != null && at.residue != null && !at.residue.isOne() && !at.residue.isNum() &&
				Monom.create(at.residue) != null) {
			INode mone = at.getNode(0);
			INode mechane = at.getNode(1);
			// mone and mechane are the first two nodes recorded in at; when they share a single
			// variable, the cancellation is done by polynomial division instead of applying at.
			String varName = MathEngine.getSingleVar(mone, mechane);
			if (varName != null) {
				equation.addDividerStage();
				INode moneC = at.getNode(0).Clone();
				INode mechaneC = at.getNode(1).Clone();
				equation.addCommentStage(SolverLocalizer.getLetsCalculate(), null, TimesFracChain.createFrac(moneC, mechaneC));
				// The division runs on a temporary stage holding only the fraction, so
				// dividePolySingleVar works on root 0. The original stage is then restored, the
				// numerator is found again by moneC's ID and replaced by the quotient, and the
				// denominator is removed by mechaneC's ID.
				EquationStage lastStage = equation.currentStage;
				equation.currentStage = new EquationStage(new INode[]{TimesFracChain.createFrac(moneC, mechaneC)});
				PolySolver.dividePolySingleVar(equation, 0, moneC, mechaneC, varName, context);
				INode res1 = equation.currentStage.getRoots()[0].Clone();
				equation.saveRootsForStep();
	
				equation.addDividerStage();
				equation.currentStage = lastStage;
				
				mone = equation.find(moneC.getID());
				equation.replace(res1.CloneNewID(), mone);
				MathEngine.killNode(mechaneC.getID(), equation);
				equation.addCommentStage(SolverLocalizer.getWhichGives());
				equation.saveRootsForStep();
			}
			else {				
				equation.saveRootsForStep();
				at.applyTo(equation.currentStage.getRoots());
			}
			result = true;
		}

		return result;
	}
	
	/**
	 * One base collected during cancellation: power is its total power, while powers and nodes
	 * list each occurrence in the tree with its own power, in matching order; replacements holds
	 * node-to-rep pairs added by moveTo.
	 */
	static class Exponent {
		public Vector<NumType> powers = new Vector<NumType>();
		public Vector<INode> nodes = new Vector<INode>();
		public INode base;
		public NumType power;
		
		public Vector<RepNode> replacements = new Vector<RepNode>();
		
		private Exponent(INode base, NumType power, INode node) {
			this.base = base;
			this.power = power; 
			this.nodes.add(node);
			this.powers.add(power);
		}
	}
	static class RepNode {
		public INode node;
		public INode rep;
		
		public RepNode(INode node, INode rep) {
			this.node = node;
			this.rep = rep;
		}
	}

	private static AfterTzimtzum simplifyFractions(Equation equation, int rootInd, boolean replaceNodes) {
		INode root = equation.currentStage.getRoots()[rootInd];
		return simplifyFractionsRec(equation, rootInd, root, replaceNodes);
	}
		
	/**
	 * Only the node and its direct children (left, right and chain sons) are examined, not deeper
	 * descendants; the first result whose residue is not one is returned, otherwise null.
	 */
	private static AfterTzimtzum simplifyFractionsRec(Equation equation, int rootInd, INode root, boolean replaceNodes) {
		AfterTzimtzum at = simplifyFractionsOnNode(equation, rootInd, root, replaceNodes);
		if (at == null || at.residue == null || at.residue.isOne()) {
			if (root.GetLeft() != null) {
				AfterTzimtzum atLeft = simplifyFractionsOnNode(equation, rootInd, root.GetLeft(), replaceNodes);
				if (atLeft != null && atLeft.residue != null && !atLeft.residue.isOne()) {
					at = atLeft;
					return at;
				}
			}
			if (root.GetRight() != null) {
				AfterTzimtzum atRight = simplifyFractionsOnNode(equation, rootInd, root.GetRight(), replaceNodes);
				if (atRight != null && atRight.residue != null && !atRight.residue.isOne()) {
					at = atRight;
					return at;
				}
			}
			if (root instanceof ChainOp) {
				ChainOp chain = (ChainOp)root;
				for (int i=0; i<chain.sons.length; i++) {
					AfterTzimtzum atSon = simplifyFractionsOnNode(equation, rootInd, chain.sons[i].node, replaceNodes);
					if (atSon != null && atSon.residue != null && !atSon.residue.isOne()) {
						at = atSon;
						return at;
					}
				}
			}
			at = null;
		}
		return at;
	}
	
	/**
	 * Collects mone and mechane from root, starting at power 1, and matches them; with
	 * replaceNodes each recorded node is swapped for its rep and root rootInd is normalised again.
	 */
	private static AfterTzimtzum simplifyFractionsOnNode(Equation equation, int rootInd, INode root, boolean replaceNodes) {
		Vector<Exponent> gcd = new Vector<RadicalsSolver.Exponent>();
		Vector<Exponent> mone = new Vector<RadicalsSolver.Exponent>();
		Vector<Exponent> mechane = new Vector<RadicalsSolver.Exponent>();
		simplifyFractions(equation, root, gcd, mone, mechane, new NumType(1.0));
		AfterTzimtzum at = getAfterTzimtzum(mone, mechane);
		
		if (replaceNodes) {
			for (int i=0; i<at.length(); i++) {
				equation.replace(at.getRep(i), at.getNode(i));
			}
			MathSolver.eliminate01(equation, rootInd, MathContext.general);
		}
		
		return at;
	}
	
	
	/**
	 * Returns null when either side is empty. Each mone entry is paired with at most one unused
	 * mechane entry; at collects node/rep pairs, where a cancelled node becomes 1, and chain
	 * collects the cancelled factors.
	 */
	private static AfterTzimtzum getAfterTzimtzum(Vector<Exponent> mone, Vector<Exponent> mechane) {
		TimesFracChain chain = new TimesFracChain();
		AfterTzimtzum at = new AfterTzimtzum(chain);
		if (mone.size() == 0 || mechane.size() == 0)
			return null;
		
		
		boolean[] usedMechaneE = new boolean[mechane.size()]; 
		
		for (int i=0; i<mone.size(); i++) {
			Exponent moneE = mone.get(i);
			for (int j=0; j<mechane.size(); j++) {
				if (usedMechaneE[j])
					continue;
				Exponent mechaneE = mechane.get(j);
				if (moneE.base.isEquivalent(mechaneE.base)) {
					if (moneE.power.isEqual(mechaneE.power)) {
						// Nodes are equivalent with same power. Simply reduce.
						for (int k=0; k<moneE.nodes.size(); k++) {
							at.add(moneE.nodes.get(k), new Num(1.0));
						}
						for (int k=0; k<mechaneE.nodes.size(); k++) {
							at.add(mechaneE.nodes.get(k), new Num(1.0));
						}
						if (moneE.power.isOne())
							chain.addSon(moneE.base, Op.Times);
						else if (moneE.power.isMinusOne())
							chain.addSon(moneE.base, Op.Frac);
						else
							chain.addSon(new Exp(moneE.base, new Num(moneE.power)), Op.Times);
						usedMechaneE[j] = true;
						break;
					}
					if (moneE.power.Value > mechaneE.power.Value) {
						// Nodes are equivalent but has different power. Can reduce mechane fully
						
						for (int k=0; k<mechaneE.nodes.size(); k++) {
							at.add(mechaneE.nodes.get(k), new Num(1.0));
						}
						if (mechaneE.power.isOne())
							chain.addSon(mechaneE.base, Op.Times);
						else if (mechaneE.power.isMinusOne())
							chain.addSon(mechaneE.base, Op.Frac);
						else
							chain.addSon(new Exp(mechaneE.base, new Num(mechaneE.power)), Op.Times);
					
						// Collect mone according to the power of mechane. Keep mone's components
						NumType total = NumType.Zero;
						// Mone occurrences are replaced by 1 while their running total stays below
						// the mechane power. The first occurrence that reaches it gets base raised
						// to p, the mechane power minus the total so far, written as a Sqrt when
						// p's Mechane field is twice its GetMoneAsFrac value, and the loop stops.
						for (int k=0; k<moneE.nodes.size(); k++) {
							if (total.Value+moneE.powers.get(k).Value < mechaneE.power.Value) {
								at.add(moneE.nodes.get(k), new Num(1.0));
								total = NumType.add(total, moneE.powers.get(k));
							}
							else {
								NumType p = NumType.subtract(mechaneE.power, total);
								if (p.isZero())
									at.add(moneE.nodes.get(k), new Num(1.0));
								else if (p.isOne())
									at.add(moneE.nodes.get(k), moneE.base);
								else if (p.Mechane == p.GetMoneAsFrac()*2)
									at.add(moneE.nodes.get(k), new Sqrt(moneE.base));
								else
									at.add(moneE.nodes.get(k), new Exp(moneE.base, new Num(p)));
								break;
							}
						}
						usedMechaneE[j] = true;
						break;
					}
				}
				else {
					if (moneE.power.isEqual(mechaneE.power)) {
						// Check if we can partly reduce non-equivalent nodes
						AfterTzimtzum at1 = MathEngine.canTzimtzumFrac(moneE.base, mechaneE.base, MathContext.polynoms);
						if (at1 != null && !at1.residue.isOne()) {
							/* Add to at */
							for (int k=0; k<at1.length(); k++) {
								at.add(at1.getNode(k), at1.getRep(k));
							}
							chain.addSon(at1.residue, Op.Times);
							usedMechaneE[j] = true;
							break;
						}
					}
				}
			}
		}
		
		// An empty chain means nothing was cancelled, and a residue of 1 is what the callers test
		// for that.
		if (chain.sons.length == 0) {
			at.residue = new Num(1.0);
		}
		
		return at;
	}
	
	/**
	 * Builds the product of all gcd bases other than one, each raised to its power, together with
	 * the nodes those entries came from; returns null for a null or empty list.
	 */
	private static TzimtzumRes getTzimtzumRes(Vector<Exponent> gcd) {
		if (gcd == null || gcd.size() == 0)
			return null;
		
		Vector<INode> affected = new Vector<INode>();
		
		TimesFracChain chain = new TimesFracChain();
		for (int i=0; i<gcd.size(); i++) {
			Exponent e = gcd.get(i);
			if (!e.base.isOne()) {
				if (e.power.isOne())
					chain.addSon(gcd.get(i).base.Clone(), Op.Times);
				else
					chain.addSon(new Exp(e.base.Clone(), new Num(e.power)), Op.Times);
				affected.addAll(e.nodes);
			}
		}
		TzimtzumRes res = new TzimtzumRes(chain, affected.toArray(new INode[affected.size()]));
		return res;
	}
	
	/**
	 * Flattens a product into mone and mechane. Denominators of frac nodes and Frac sons of a
	 * chain are walked with the two lists swapped, so a/(b/c) puts c in mone. A sqrt halves factor
	 * and an integer exponent multiplies it, so (x^2*y)/sqrt(x) gives mone x at power 2 and y at
	 * power 1, and mechane x at power 1/2. Any other node is recorded as a new entry, unmerged, so
	 * x*x gives two entries.
	 */
	private static void simplifyFractions(Equation equation, INode root, Vector<Exponent> gcd, Vector<Exponent> mone, Vector<Exponent> mechane, NumType factor) {
		if (root.is(NodeType.times)) {
			simplifyFractions(equation, root.GetLeft(), gcd, mone, mechane, factor);
			simplifyFractions(equation, root.GetRight(), gcd, mone, mechane, factor);
		}
		else if (root.is(NodeType.frac)) {
			simplifyFractions(equation, root.GetLeft(), gcd, mone, mechane, factor);
			simplifyFractions(equation, root.GetRight(), gcd, mechane, mone, factor);
		}
		else if (root.is(NodeType.TimesFracChain)) {
			TimesFracChain c = (TimesFracChain)root;
			for (int i=0; i<c.sons.length; i++) {
				if (c.sons[i].op == Op.Times) {
					simplifyFractions(equation, c.sons[i].node, gcd, mone, mechane, factor);
				}
				else {
					simplifyFractions(equation, c.sons[i].node, gcd, mechane, mone, factor);
				}
			}
		}
		else if (root.is(NodeType.sqrt)) {
			simplifyFractions(equation, root.GetLeft(), gcd, mone, mechane, NumType.Divide(factor, new NumType(2.0)));
		}
		else if (root.is(NodeType.exp) && root.GetRight().isInt()) {
			// If getIntVal throws, the whole subtree is left out of both lists.
			try {
				int val = root.GetRight().getIntVal();
				simplifyFractions(equation, root.GetLeft(), gcd, mone, mechane, NumType.Mult(factor, new NumType(val)));
			} catch (Exception e) {
				// ignore
			}
		}
		else {
			mone.add(new Exponent(root.Clone(), factor, root));
		}
	}
	
	
	/**
	 * Merges an occurrence into an entry with an equivalent base, summing power and appending to
	 * powers and nodes. Returns true only on such a merge and false when a new entry is created,
	 * including for an empty list.
	 */
	private static boolean add(Vector<Exponent> exponents, INode base, NumType power, INode node) {
		boolean result = false;
		if (exponents.size() == 0) {
			exponents.add(new Exponent(base, power, node));
			return result;
		}
		for (int i=0; i<exponents.size(); i++) {
			Exponent e = exponents.get(i);
			if (e.base.isEquivalent(base)) {
				e.power = NumType.add(e.power, power);
				e.powers.add(power);
				e.nodes.add(node);
				return true;
			}
		}
		
		exponents.add(new Exponent(base, power, node));
		return result;
	}
	
	/**
	 * For each mone/mechane pair with equivalent bases, moveTo runs against every gcd entry with
	 * that base; if either side is empty, nothing happens.
	 */
	private static void pack(Vector<Exponent> mone, Vector<Exponent> mechane, Vector<Exponent> gcd, INode[] roots, boolean replaceNodes) {
		if (mone.size() == 0 || mechane.size() == 0)
			return;
		
		for (int i=0; i<mone.size(); i++) {
			Exponent moneE = mone.get(i);
			for (int j=0; j<mechane.size(); j++) {
				Exponent mechaneE = mechane.get(j);
				if (moneE.base.isEquivalent(mechaneE.base)) {
					for (int k=0; k<gcd.size(); k++) {
						Exponent gcdE = gcd.get(k);
						if (gcdE.base.isEquivalent(moneE.base)) {
							moveTo(moneE, mechaneE, gcdE, roots, replaceNodes);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Each pass moves the first mone and mechane occurrences with equal individual powers into
	 * gcdE, adds that power once to gcdE.power, records both for replacement by 1 and removes them
	 * from their lists. The scan then restarts because the indexes have shifted. It stops when a
	 * pass finds no pair, when a side runs out, or after 99 passes, since itToGo is decremented
	 * before the test.
	 */
	private static void moveTo(Exponent moneE, Exponent mechaneE, Exponent gcdE, INode[] roots, boolean replaceNodes) {
		int itToGo = 100;
		boolean changed = true;
		while (changed && (--itToGo > 0) && moneE.nodes.size()>0 && mechaneE.nodes.size() > 0) {
			changed = false;
			for (int i=0; i<moneE.powers.size(); i++) {
				for (int j=0; j<mechaneE.powers.size(); j++) {
					if (moneE.powers.get(i).isEqual(mechaneE.powers.get(j))) {
						changed = true;
						gcdE.nodes.add(moneE.nodes.get(i));
						gcdE.nodes.add(mechaneE.nodes.get(j));
						gcdE.power = NumType.add(gcdE.power, moneE.powers.get(i));
						gcdE.replacements.add(new RepNode(moneE.nodes.get(i), new Num(1.0)));
						gcdE.replacements.add(new RepNode(mechaneE.nodes.get(j), new Num(1.0)));
						if (replaceNodes) {
							// Remove the node from actual tree
							MathEngine.killNode(moneE.nodes.get(i).getID(), roots);
							MathEngine.killNode(mechaneE.nodes.get(j).getID(), roots);
						}
						moneE.powers.removeElementAt(i);
						moneE.nodes.removeElementAt(i);
						mechaneE.powers.removeElementAt(j);
						mechaneE.nodes.removeElementAt(j);
						break;
					}
				}
				if (changed)
					break;
			}
		}
		
	}
	
	
	
}
