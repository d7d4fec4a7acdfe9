package common.Engine.Solver.Solvers;
import common.Engine.AfterTzimtzum;
import common.Engine.Equation;
import common.Engine.FingerLocalizer;
import common.Engine.MathContext;
import common.Engine.MathEngine;
import common.Engine.Monom;
import common.Engine.Solver.FingerMove;
import common.Engine.Solver.SolverStepRes;
import common.Engine.Solver.enumSolveEqStatus;
import common.Engine.Solver.enumSolvingOp;
import common.Engine.enumMarkingType;
import common.Markings.Marking;
import common.Markings.TzimtzumMarking;
import common.MathNodes.ChainOp;
import common.MathNodes.INode;
import common.MathNodes.NodeState;
import common.MathNodes.NodeType;
import common.MathNodes.Num;
import common.MathNodes.NumType;
import common.MathNodes.Op;
import common.MathNodes.PlusMinusChain;
import common.MathNodes.TimesFracChain;

import java.util.Vector;

public class MathSolver {

	/**
	 * Runs niceNumericMult on the chain, copies the From nodes of the newest marking into the
	 * given marking when that marking is a Tzimtzum, then drops that step with killPrevStep. It
	 * returns false and leaves the equation alone when the multiply step did not report OK.
	 */
	private static boolean tzimtzumChainOld(NumType n, TimesFracChain chain, Equation equation, int rootInd, TzimtzumMarking marking) {
		SolverStepRes res = niceNumericMult(chain, equation, rootInd);
		if (res.status != enumSolveEqStatus.OK)
			return false;
		Marking prevM = equation.getPrevMarking(equation.getPrevRootsSize() - 1);
		if (prevM.getMarkingType() == enumMarkingType.Tzimtzum)
			marking.addFromNodes(prevM);
		equation.killPrevStep();
		return true;
	}

	
	/**
	 * Returns true if any root of the current stage had an equivalent pair removed.
	 */
	public static boolean eliminateEquivalent(Equation eq) {
		boolean res = false;
		for (int i=0; i<eq.currentStage.getRoots().length; i++)
			if (eliminateEquivalent(eq.currentStage.getRoots()[i], eq))
				res = true;
		return res;
	}
	
	/**
	 * Children and chain sons are handled before the node itself, so inner chains are reduced
	 * bottom-up before this level is examined.
	 */
	private static boolean eliminateEquivalent(INode node, Equation eq) {
		boolean res = false;
		if (node.GetLeft() != null)
			if (eliminateEquivalent(node.GetLeft(), eq))
				res = true;
		if (node.GetRight() != null)
			if (eliminateEquivalent(node.GetRight(), eq))
				res = true;
		if (node instanceof ChainOp) {
			ChainOp chain = (ChainOp) node;
			for (int i=0; i<chain.sons.length; i++)
				if (eliminateEquivalent(chain.sons[i].node, eq))
					res = true;
		}
		if (MathEngine.isInside(node, eq)) {
			// build chains, then remove bogus chains:
			INode node1 = MathEngine.buildChains(node, eq.currentStage.getRoots(), false, true);
			node1.removeBogusChains(eq.currentStage.getRoots(), new NodeState()); // remove repetitive plus-minus, times-frac, etc.
			if (MathEngine.isInside(node1, eq)) { // after chains were built, it's not inside anymore?, sigh..
				if (node1.GetNodeType() == NodeType.PlusMinusChain) { // 5-5          sons:  [0] == 5Plus; [1] == 5Minus
					PlusMinusChain pmchain = (PlusMinusChain) node1;
					boolean changed = true;
					int iterationsToGo = 100; // bail out in case of a bug, we don't want to hang on the user forever..
					// The pre-decrement allows at most 99 passes. Each pass removes one pair and
					// then rescans from the start, because removeSon shifts the sons array.
					while (changed && (--iterationsToGo > 0)) {
						changed = false;
						for (int i=0; i<pmchain.sons.length-1; i++) {
							for (int j=i+1; j<pmchain.sons.length; j++) {
								if (pmchain.sons[i].op != pmchain.sons[j].op && pmchain.sons[i].node.isEquivalent(pmchain.sons[j].node)) {
									// The pair is cloned before removal so the marking keeps its
									// own copies after the sons leave the tree.
									INode[] from = {pmchain.sons[i].node.Clone(), pmchain.sons[j].node.Clone()};
									// The roots are saved before the chain is mutated, so the step
									// shows the state before the pair was removed.
									eq.saveRootsForStep();
									TzimtzumMarking marking = new TzimtzumMarking(0); // rootInd?
									marking.setFrom(from);
									eq.setLastMarking(marking);
									// The higher index j is removed first. Removing i first would
									// shift j down by one and remove the wrong son.
									pmchain.removeSon(j);
									pmchain.removeSon(i);
									changed = true;
									res = true;
									break;
								}
							}
							if (changed)
								break;
						}
					}
					// Hitting the cap returns false even if pairs were already removed on earlier
					// passes.
					if (iterationsToGo <= 0)
						return false; // something went wrong.. we better bail out
					// Removing every pair leaves an empty chain, which becomes 0. For example, 5-5
					// gives 0.
					if (pmchain.sons.length == 0)
						MathEngine.replace(new Num(0), pmchain, eq.currentStage.getRoots());
				}
				if (node1.GetNodeType() == NodeType.TimesFracChain) { // 4x-4x or 4x/x * x/4x
					TimesFracChain tfchain = (TimesFracChain) node1;
					boolean changed = true;
					int iterationsToGo = 100; // bail out in case of a bug, we don't want to hang on the user forever..
					while (changed && (--iterationsToGo > 0)) {
						changed = false;
						for (int i=0; i<tfchain.sons.length-1; i++) {
							for (int j=i+1; j<tfchain.sons.length; j++) {
								if (tfchain.sons[i].op != tfchain.sons[j].op && tfchain.sons[i].node.isEquivalent(tfchain.sons[j].node)) {
									INode[] from = {tfchain.sons[i].node.Clone(), tfchain.sons[j].node.Clone()};
									eq.saveRootsForStep();
									TzimtzumMarking marking = new TzimtzumMarking(0); // rootInd?
									marking.setFrom(from);
									eq.setLastMarking(marking);
									// The mechane nodes are fetched here but not used below.
									INode[] mone = tfchain.getMoneNodes(), mechane = tfchain.getMechaneNodes();
									if (mone.length == 1) { // one of the nodes we're throwing away is in the mone, so another part of the chain has to be making one:
										INode n1 = tfchain.sons[i].node, n2 = tfchain.sons[j].node;
										boolean found = false;
										for (int m=0; m < mone.length; m++)
											if (mone[i] ==  n1) {
												found = true;
												tfchain.sons[i].node = new Num(1);	// if the other node is 0, the chain will become 1
												tfchain.sons[i].node.SetParent(tfchain);						
												tfchain.removeSon(j);
												break;
											} else if (mone[i] ==  n2) {
												found = true;
												tfchain.sons[j].node = new Num(1);	// if the other node is 0, the chain will become 1
												tfchain.sons[j].node.SetParent(tfchain);						
												tfchain.removeSon(i);
												break;
											}
										if (!found) {
											tfchain.removeSon(j);
											tfchain.removeSon(i);											
										}
									} else {
										tfchain.removeSon(j);
										tfchain.removeSon(i);
									}
									changed = true;
									res = true;
									break;
								}
							}
							if (changed)
								break;
						}
					}
					// For a times-frac chain, hitting the cap clears res instead of returning, so
					// the equality branch below is skipped anyway.
					if (iterationsToGo <= 0)
						res = false; // something went wrong.. we better bail out
					else if (tfchain.sons.length == 0)
						MathEngine.replace(new Num(0), tfchain, eq.currentStage.getRoots());
				} else if (node1.isEqualityOp()) { //-  1+2x=2x+2  *** always chains in eq ***
					if (node1.GetLeft().GetNodeType() == NodeType.PlusMinusChain) {
						PlusMinusChain chainL = (PlusMinusChain) node1.GetLeft();
						if (node1.GetRight().GetNodeType() != NodeType.PlusMinusChain) {      //  a*  = b               // *** chains in eq ***
							for (int i=0; i<chainL.sons.length; i++) {
								// Only a Plus son is matched. For example, a+b=b becomes a=0 when
								// the right side is also replaced by 0.
								if (chainL.sons[i].op == Op.Plus && chainL.sons[i].node.isEquivalent(node1.GetRight())) { // a+b=b
									eq.saveRootsForStep();
									INode[] from = {chainL.sons[i].node.Clone(), node1.GetRight().Clone()};
									TzimtzumMarking marking = new TzimtzumMarking(0); // rootInd?
									marking.setFrom(from);
									eq.setLastMarking(marking);
									chainL.removeSon(i);
									if (chainL.sons.length == 0) // 4+x=x
										MathEngine.replace(new Num(0), chainL, eq.currentStage.getRoots());
									// The right side is replaced after the left chain, so both
									// sides are 0-filled consistently. For example, 4+x=x becomes
									// 4=0.
									MathEngine.replace(new Num(0), node1.GetRight(), eq.currentStage.getRoots());
									return true;
								}
							}
						} else { // both sides are chains: 4-5-x = 2-3-x
							PlusMinusChain chainR = (PlusMinusChain) node1.GetRight();
							// Both loops run backwards, so removeSon(i) and removeSon(j) never
							// shift a son that has not been visited yet. After a match, the inner
							// loop stops and the next left son is tried.
							for (int i=chainL.sons.length-1; i>=0; i--) {
								boolean foundPair = false;
								for (int j=chainR.sons.length-1; j>=0; j--) {
									// Both sides need the same op. For example, 4-5-x = 2-3-x
									// drops -x from each side, leaving 4-5 = 2-3.
									if (chainL.sons[i].op == chainR.sons[j].op && chainL.sons[i].node.isEquivalent(chainR.sons[j].node)) {
										eq.saveRootsForStep();
										INode[] from = {chainL.sons[i].node.Clone(), chainR.sons[j].node.Clone()};
										TzimtzumMarking marking = new TzimtzumMarking(0); // rootInd?
										marking.setFrom(from);
										eq.setLastMarking(marking);
										chainL.removeSon(i);
										chainR.removeSon(j);
										// A side emptied by the removal becomes 0, so the equality
										// keeps two operands.
										if (chainR.sons.length == 0) // 4=x-x
											MathEngine.replace(new Num(0), chainR, eq.currentStage.getRoots());
										if (chainL.sons.length == 0)
											MathEngine.replace(new Num(0), chainL, eq.currentStage.getRoots());
										foundPair = true;
										break;
									}
								}
								if (foundPair)
									res = true;
							}
						}
					} else if (node1.GetRight().GetNodeType() == NodeType.PlusMinusChain) {
						PlusMinusChain chainR = (PlusMinusChain) node1.GetRight();
						for (int i=0; i<chainR.sons.length; i++) {  //  a  = b+a           ***  chains in eq ***
							if (chainR.sons[i].op == Op.Plus && chainR.sons[i].node.isEquivalent(node1.GetLeft())) {
								eq.saveRootsForStep();
								INode[] from = {chainR.sons[i].node.Clone(), node1.GetLeft().Clone()};
								TzimtzumMarking marking = new TzimtzumMarking(0); // rootInd?
								marking.setFrom(from);
								eq.setLastMarking(marking);
								chainR.removeSon(i);
								if (chainR.sons.length == 0)
									MathEngine.replace(new Num(0), chainR, eq.currentStage.getRoots());
								MathEngine.replace(new Num(0), node1.GetLeft(), eq.currentStage.getRoots());
								return true;
							}
						}
					}
				}
			}
		}
		return res;
	}

	/**
	 * Only a frac or a times-frac chain that has both mone and mechane nodes is considered.
	 * Numeric nodes are skipped, so only pairs of non-numeric nodes are tried.
	 */
	private static SolverStepRes tzimtzumVar(Equation equation, INode root, int rootInd) {
		if (root == null)
			return SolverStepRes.unchanged;
		INode[] mone = null, mechane = null;
		if (root.GetNodeType() == NodeType.frac) {
			mone = new INode[] {root.GetLeft()};
			mechane = new INode[] {root.GetRight()};
		} else if (root.GetNodeType() == NodeType.TimesFracChain) {
			TimesFracChain chain = (TimesFracChain) root;
			if (!chain.hasFrac())
				return SolverStepRes.unchanged;
			mone = chain.getMoneNodes();
			if (mone == null || mone.length == 0)
				return SolverStepRes.unchanged;
			mechane = chain.getMechaneNodes();
			if (mechane == null || mechane.length == 0)
				return SolverStepRes.unchanged;
		}
		if (mone != null && mechane != null) {
			for (int moneInd=0; moneInd<mone.length; moneInd++)
				if (!mone[moneInd].isNum())
					for (int mechaneInd=0; mechaneInd<mechane.length; mechaneInd++)
						if (!mechane[mechaneInd].isNum()) {
							AfterTzimtzum at = MathEngine.canTzimtzum(mone[moneInd], mechane[mechaneInd], MathContext.general);
							// The step is taken only when the residue still contains variables.
							// Purely numeric residues are left to other steps.
							if (at != null && at.residue != null && MathEngine.getVarsList(at.residue).size() > 0) {
								// An existing finger move is kept. The first eliminate hint wins.
								if (equation.fingerMove == null)
									equation.fingerMove = FingerMove.click(mechane[mechaneInd], FingerLocalizer.getEliminate(at.residue));
								equation.saveRootsForStep(true);
								Marking marking = new TzimtzumMarking(rootInd);
								Vector<INode> from = new Vector<INode>();
								for (int i=0; i<at.length(); i++) {
									// Nodes are looked up by ID in the current roots, because the
									// ones in at may be different objects. Missing IDs are skipped
									// and do not appear in the marking.
									INode node = MathEngine.getNodeFromID(at.getNode(i).getID(), equation.currentStage.getRoots());
									if (node != null) {
										// A replacement of one is dropped entirely instead of
										// leaving a factor of 1 in the tree.
										if (at.getRep(i).isOne())
											MathEngine.killNode(node.getID(), equation.currentStage.getRoots());
										else 
											MathEngine.replace(at.getRep(i), node, equation.currentStage.getRoots());
										from.add(at.getNode(i).Clone());
									}
								}
								marking.setFrom(from);
								equation.setLastMarking(marking);
								return new SolverStepRes(enumSolveEqStatus.OK, enumSolvingOp.Tzimtzum);
							}
						}
		}
		return SolverStepRes.unchanged;
	}

	
	/**
	 * Looks for two monoms in sonNodes that share a common factor other than one,
	 * and sets the finger move to point at them.
	 * @param sonNodes
	 * @param equation
	 * @return true if such a pair was found
	 */
	private static boolean fingerSimplifyStepNoFrac(INode[] sonNodes, Equation equation) {
		// Null or a single node gives false. An empty array also gives false, because the loops
		// never run.
		if (sonNodes == null || sonNodes.length == 1)
			return false;
		Monom monoms[] = new Monom[sonNodes.length];
		for (int i=0; i<sonNodes.length; i++) {
			monoms[i] = Monom.create(sonNodes[i]);
		}
		for (int i=0; i<monoms.length-1; i++) {
			if (monoms[i] == null)
				continue;
			Monom m1 = monoms[i];
			for (int j=i+1; j<monoms.length; j++) {
				if (monoms[j] == null)
					continue;
				Monom m2 = monoms[j];
				Monom gcd = Monom.monomGCD(m1, m2);
				if (gcd == null || gcd.isOne()) 
					continue;
				// Adjacent sons get a clickBetween hint. Sons farther apart get a path hint from
				// the first to the second.
				if (j == i+1)
					equation.setFingerMove(FingerMove.clickBetween(sonNodes[i],sonNodes[j], FingerLocalizer.getSimplify()));
				else
					equation.setFingerMove(FingerMove.path(sonNodes[i], sonNodes[j], FingerLocalizer.getSimplify()));
				return true;
			}
		}
		return false;
	}

	private static void fingerSimplifyStep(TimesFracChain chain, Equation equation) {
		if (chain.sons.length == 1) // we would be caught in an infinite loop with nothing to do here
			return;
		// A finger move that is already set is never overwritten here.
		if (equation.fingerMove != null)
			return;
		if (chain.hasFrac()) { // like 2/3 * 5/6
			INode[] moneElements = chain.getMoneNodes();
			INode[] mechaneElements = chain.getMechaneNodes();
			for (int i=0; i<moneElements.length; i++)
				for (int j=0; j<mechaneElements.length; j++) {
					AfterTzimtzum at = MathEngine.canTzimtzum(moneElements[i], mechaneElements[j], MathContext.general);
					// A residue of one or minus one gives no hint in this loop.
					if (at != null && !at.residue.isOne() && !at.residue.isMinusOne()) { 
						equation.setFingerMove(FingerMove.click(mechaneElements[j], FingerLocalizer.getSimplify()));
						return;
					}
				}
			if (fingerSimplifyStepNoFrac(moneElements, equation))
				return;
			if (fingerSimplifyStepNoFrac(mechaneElements, equation))
				return;
			// This is the last resort for a plain integer fraction such as 6/4: point between its
			// two numbers.
			if (moneElements.length == 1 && mechaneElements.length == 1 && moneElements[0].isInt() && mechaneElements[0].isInt())
				equation.setFingerMove(FingerMove.clickBetween(moneElements[0], mechaneElements[0], FingerLocalizer.getSimplify()));
			return;
		}
		INode[] sonNodes = new INode[chain.sons.length];
		for (int i=0; i<chain.sons.length; i++)
			sonNodes[i] = chain.sons[i].node;
		if (fingerSimplifyStepNoFrac(sonNodes, equation))
			return;
	}


	
	private static void fingerSimplifyStep(PlusMinusChain chain, Equation equation) {
		if (chain.sons.length == 1) // we would be caught in an infinite loop with nothing to do here
			return;
		// The first pass joins neighbours only. The second pass pairs any two sons, so adjacent
		// like terms are always preferred.
		Monom monoms[] = new Monom[chain.sons.length];
		monoms[0] = Monom.create(chain.sons[0].node);
		for (int i=1; i<chain.sons.length; i++) {
			monoms[i] = Monom.create(chain.sons[i].node);
			if (monoms[i-1] != null && monoms[i] != null && Monom.canAddSubtract(monoms[i-1], monoms[i])) {
				equation.setFingerMove(FingerMove.clickBetween(chain.sons[i-1].node, chain.sons[i].node, FingerLocalizer.getSimplify()));
				// The result replaces the earlier son before the later one is removed, so the
				// indices stay valid. For example, 4x+5x gives the sum of 4x and 5x, and 5x-4x
				// gives 5x minus 4x.
				if (chain.sons[i-1].op == chain.sons[i].op) // both have the same op:  4x+5x
					MathEngine.replace(Monom.add(monoms[i-1], monoms[i]).getNode(), chain.sons[i-1].node, equation.currentStage.getRoots());
				else                                       // they have different ops: 5x-4x   
					MathEngine.replace(Monom.subtract(monoms[i-1], monoms[i]).getNode(), chain.sons[i-1].node, equation.currentStage.getRoots());
				chain.removeSon(i);
				return;
			}
		}
		// This is reached only when no adjacent pair combined. The monoms array is then fully
		// filled by the first loop.
		for (int i=0; i<chain.sons.length-1; i++) {
			if (monoms[i] == null)
				continue;
			for (int j=i+1; j<chain.sons.length; j++) {
				if (monoms[j] != null && Monom.canAddSubtract(monoms[i], monoms[j])) {
					// The path goes from the later son to the earlier one, the reverse of the
					// order used in the adjacent case.
					equation.setFingerMove(FingerMove.path(chain.sons[j].node, chain.sons[i].node, FingerLocalizer.getSimplify()));
					if (chain.sons[i].op == chain.sons[j].op) // both have the same op:  4x+5x
						MathEngine.replace(Monom.add(monoms[i], monoms[j]).getNode(), chain.sons[i].node, equation.currentStage.getRoots());
					else                                      // they have different ops: 5x-4x   
						MathEngine.replace(Monom.subtract(monoms[i], monoms[j]).getNode(), chain.sons[i].node, equation.currentStage.getRoots());
					chain.removeSon(j);
					return;
				}
			}
		}
	}

	/**
	 * Returns the first squared sum found in the given root, or null if there is none.
	 */
	public static INode getBracesSquared(Equation equation, int rootInd) {
		return getBracesSquared(equation, equation.currentStage.getRoots()[rootInd]);
	}

	private static INode getBracesSquared(Equation equation, INode root) {
		INode res;
		// A square whose base is a binary minus, a plus, or a plus-minus chain of two or more sons
		// is returned as is. For example, (x+1)^2 is returned. Any other squared base is searched
		// inside instead, so a unary minus (no left operand) does not count.
		if (root.is(NodeType.exp) && root.GetRight().isTwo()) {
			if ((root.GetLeft().GetNodeType() == NodeType.minus && root.GetLeft().GetLeft() != null) || root.GetLeft().GetNodeType() == NodeType.plus || (root.GetLeft().GetNodeType() == NodeType.PlusMinusChain && ((PlusMinusChain) root.GetLeft()).sons.length > 1))
				return root;
			else
				return getBracesSquared(equation, root.GetLeft());
		}
		// The search order is left, then right, then chain sons, and the first hit is returned.
		if (root.GetLeft() != null) {
			res = getBracesSquared(equation, root.GetLeft());
			if (res != null)
				return res;
		}
		if (root.GetRight() != null) {
			res = getBracesSquared(equation, root.GetRight());
			if (res != null)
				return res;
		}
		if (root instanceof ChainOp) {
			ChainOp chain = (ChainOp) root;
			for (int i=0; i<chain.sons.length; i++) {
				res = getBracesSquared(equation, chain.sons[i].node);
				if (res != null)
					return res;
			}
		}
		return null;
	}


}
