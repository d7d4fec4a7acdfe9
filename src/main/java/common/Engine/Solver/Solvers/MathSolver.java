package common.Engine.Solver.Solvers;
import common.Engine.Equation;
import common.Engine.MathContext;
import common.Engine.MathEngine;
import common.Engine.Relation;
import common.Engine.Solver.Reason;
import common.Engine.Solver.SolverLocalizer;
import common.Engine.Solver.SolverRes;
import common.Engine.Solver.SolverStepRes;
import common.Engine.Solver.VarToSolve;
import common.Engine.Solver.enumSolveEqStatus;
import common.Engine.Solver.enumSolvingOp;
import common.Engine.SubTreePointer;
import common.Engine.TzimtzumMethod;
import common.Engine.TzimtzumRes;
import common.Engine.enumEquationSetStatus;
import common.Markings.Marking;
import common.Markings.SplitMarking;
import common.Markings.TzimtzumMarking;
import common.MathNodes.ChainOp;
import common.MathNodes.Eq;
import common.MathNodes.INode;
import common.MathNodes.Minus;
import common.MathNodes.Neq;
import common.MathNodes.NodeState;
import common.MathNodes.NodeType;
import common.MathNodes.Num;
import common.MathNodes.NumType;
import common.MathNodes.Op;
import common.MathNodes.Plus;
import common.MathNodes.PlusMinusChain;
import common.MathNodes.TimesFracChain;
import common.MathNodes.Var;
import common.Utilities.Utils;

import java.util.Vector;

public class MathSolver {
	public static final int MaxRecursionDepth = 20;
	public static final int MaxSupportedEquations = 2;
	static boolean[] solvedAndAssigned = null;
	public static Vector<Integer> lastGormim = null;

	static SolverRes eliminateAbs(Equation equation) {

		if (equation == null)
			return new SolverRes(enumEquationSetStatus.Error, SolverLocalizer.getNothingToSolve(), 0, null);

		INode[] roots = equation.currentStage.getRoots();
		if (roots == null || roots.length == 0) {
			return new SolverRes(enumEquationSetStatus.Error, SolverLocalizer.getNothingToSolve(), 0, null);
		}

		// count the roots that contain abs.
		int countAbs = 0;
		for (int i = 0; i < roots.length; i++) {
			if (MathEngine.hasAbs(roots[i], true))
				countAbs++;
		}

		if (countAbs == 0) {
			return new SolverRes(enumEquationSetStatus.OK, null, 0, null);
		}

		// we don't deal with multiple equations with abs.
		if (roots.length > 1) {
			if (countAbs > 0)
				return new SolverRes(enumEquationSetStatus.Error, SolverLocalizer.getMultipleEqWithAbs(), 0, null);
		}

		// expand abs only when the first root is an equality.
		if (roots[0].is(NodeType.equal)) {
			equation.setStrategy(SolverLocalizer.getEqualitySplitAbs(), null, null);
			equation.saveRootsForStep(true);

			int iterration = 100;
			boolean done = false;

			// The pre-decrement allows at most 99 passes; each pass restarts the scan from the
			// first root because a split inserts a new root and shifts later indices.
			while (!done && --iterration > 0) {
				done = true;
				for (int i = 0; i < equation.currentStage.getRoots().length; i++) {
					if (splitOnAbsValue(equation, equation.currentStage.getRoots()[i], i)) {
						done = false;
						break;
					}
				}
			}

			// The loop only runs out of passes when splits keep happening, so this reports an
			// endless loop rather than leaving a half-split equation looking solved.
			if (iterration <= 0) {
				return new SolverRes(enumEquationSetStatus.EndlessLoop, SolverLocalizer.getFailed(), 0, null);
			}
		}

		return new SolverRes(enumEquationSetStatus.OK, null, 0, null);
	}

	// return true if split at least once.
	// duplicates the root, replacing the abs with its inner value in one copy
	// and with its negation in the other.
	// if split, the split marking is set!.
	static boolean splitOnAbsValue(Equation equation, INode node, int rootInd) {
		boolean z = false;
		if (node != null) {
			if (node.is(NodeType.Abs)) {
				equation.setStrategy(SolverLocalizer.getAbsEqualityToOr(), null, null);
				INode inner = node.GetLeft();

				equation.currentStage.setMarking(new SplitMarking(rootInd));
				equation.currentStage.getMarking().from = new INode[] { node };
				// duplicate line.
				equation.saveRootsForStep(true);
				// The clone goes in right after the original, so root1 and root2 are the two cases
				// of the same abs and later roots move up by one.
				equation.insertRootAt(rootInd + 1, equation.currentStage.getRoots()[rootInd].Clone());

				INode root1 = equation.currentStage.getRoots()[rootInd];
				INode root2 = equation.currentStage.getRoots()[rootInd + 1];

				// in root2, put a minus before 'inner'
				String ID = node.getID();

				INode node1 = root1.getNodeFromID(ID);
				MathEngine.replace(inner.Clone(), node1, equation.currentStage.getRoots());
				INode node2 = root2.getNodeFromID(ID);
				MathEngine.replace(new Minus(null, inner.Clone()), node2, equation.currentStage.getRoots());

				// Both roots are replaced by copies with fresh IDs so the two cases no longer
				// share node IDs with each other.
				MathEngine.replace(equation.currentStage.getRoots()[rootInd].CloneNewID(),
						equation.currentStage.getRoots()[rootInd], equation.currentStage.getRoots());
				MathEngine.replace(equation.currentStage.getRoots()[rootInd + 1].CloneNewID(),
						equation.currentStage.getRoots()[rootInd + 1], equation.currentStage.getRoots());

				// The two copies are alternatives, so the stage relation becomes OR, not AND.
				equation.currentStage.setRelation(Relation.OR);

				z = true;
			} else {
				if (node.GetLeft() != null && splitOnAbsValue(equation, node.GetLeft(), rootInd)) {
					// on the left.
					z = true;
				} else
				// on the right.
				if (node.GetRight() != null && splitOnAbsValue(equation, node.GetRight(), rootInd)) {
					z = true;
				} else if (node instanceof ChainOp) {
					ChainOp chain = (ChainOp) node;

					// test each son.
					for (int i = 0; i < chain.sons.length; i++) {
						if (splitOnAbsValue(equation, chain.sons[i].node, rootInd)) {
							z = true;
							return z;
						}
					}
				}

			}
		}
		return z;
	}

	/**
	 * Repeats remove01s until a pass makes no change, with at most 14 passes; running out counts
	 * as an error.
	 */
	static SolverRes eliminate01(SubTreePointer p, Equation equation, int rootInd, MathContext context,
			NodeState state) {
		boolean done01 = false;
		int iterationsToGo = 15;

		SolverRes res;
		while (!done01 && --iterationsToGo > 0) {
			done01 = true;

			SolverStepRes res1 = remove01s(p.getNode(), rootInd, equation, context);
			// continue with done01 still true ends the loop, so an unchanged pass is the normal
			// way out.
			if (res1.changed == false)
				continue;

			// Marks the caller's state as changed even when the change ended in an error.
			state.changed = true;
			if (res1.status == enumSolveEqStatus.Error) {
				res = new SolverRes(enumEquationSetStatus.Error, SolverLocalizer.getFailed(), rootInd, null);
				return res;
			}

			done01 = false;
		}

		if (iterationsToGo <= 0)
			res = new SolverRes(enumEquationSetStatus.Error, SolverLocalizer.getFailed(), rootInd, null);

		else
			res = new SolverRes(enumEquationSetStatus.OK, new Reason(""), rootInd, enumSolvingOp.Eliminate01);

		return res;
	}

	/**
	 * Same loop as the overload above, but on the whole root with up to 99 passes, and without
	 * touching any NodeState.
	 */
	static SolverRes eliminate01(Equation equation, int rootInd, MathContext context) {
		boolean done01 = false;
		int iterationsToGo = 100;
		SolverRes res;
		while (!done01 && --iterationsToGo > 0) {
			done01 = true;

			SolverStepRes res1 = remove01s(equation.currentStage.getRoots()[rootInd], rootInd, equation, context);
			if (res1.changed == false) {
				continue;
			}

			if (res1.status == enumSolveEqStatus.Error) {
				res = new SolverRes(enumEquationSetStatus.Error, SolverLocalizer.getFailed(), rootInd, null);
				return res;
			}

			done01 = false;
		}

		if (iterationsToGo <= 0)
			res = new SolverRes(enumEquationSetStatus.Error, SolverLocalizer.getFailed(), rootInd, null);

		else
			res = new SolverRes(enumEquationSetStatus.OK, new Reason(""), rootInd, enumSolvingOp.Eliminate01);

		return res;
	}

	/**
	 * Expands every percent one at a time, rebuilding chains before each pass because a rewrite
	 * can leave unmerged chains. The saved step is dropped if nothing changed or expansion throws.
	 */
	static SolverRes eliminatePercents(Equation equation, boolean forFingerMove) {
		equation.getStagesCount();

		equation.saveRootsForStep();
		boolean done01 = false;
		int iterationsToTo = 30;
		boolean changed = false;
		while (!done01 && --iterationsToTo > 0) {
			done01 = true;
			MathEngine.buildChains(equation, false,true);

			// After each single rewrite the scan restarts from root 0, since the tree it was
			// walking has been replaced.
			for (int i = 0; i < equation.currentStage.getRoots().length; i++) {
				boolean res;
				try {
					res = removePercents(equation.currentStage.getRoots()[i], i, equation, forFingerMove);
				} catch (Exception x) {
					equation.unsaveRootsForStep();
					return new SolverRes(enumEquationSetStatus.Error, SolverLocalizer.getUnableToResolvePercents(), i,
							null);
				}

				if (res) {
					changed = true;
					done01 = false;
					break; // for
				}
			}
		}

		SolverRes res;
		if (iterationsToTo <= 0)
			res = new SolverRes(enumEquationSetStatus.EndlessLoop, SolverLocalizer.getUnableToResolvePercents(), -1,
					null);
		else {
			if (!changed)
				equation.unsaveRootsForStep();

			res = new SolverRes(enumEquationSetStatus.OK, null, -1, enumSolvingOp.EliminatePercents);
		}
		return res;
	}

	/**
	 * Returns true after exactly one rewrite. Throws when a percent sits where it has no base to
	 * apply to, such as the left operand of plus or minus or the first son of a chain.
	 */
	private static boolean removePercents(INode root, int rootInd, Equation equation, boolean forFingerMove)
			throws Exception {
		if (root.GetLeft() != null) {
			// on the left.
			boolean res = removePercents(root.GetLeft(), rootInd, equation, forFingerMove);
			if (res)
				return true;

		}
		boolean z;
		if ((root.GetRight() != null) && removePercents(root.GetRight(), rootInd, equation, forFingerMove)) {
			z = true;
		} else {
			if (root instanceof ChainOp) {
				ChainOp chain = (ChainOp) root;
				for (int i = 0; i < chain.sons.length; i++) {
					if (removePercents(chain.sons[i].node, rootInd, equation, forFingerMove))
						return true;
				}
			}
			if (root.is(NodeType.Percent)) {
				// X% becomes X/100
				INode par = root.GetParent();
				if (par == null) {
					// expand it!
					equation.saveRootsForStep(false);
					// A bare X% at the top of a tree becomes X/100.
					MathEngine.replace(TimesFracChain.createFrac(root.GetLeft().Clone(), new Num(100, 1)), root,
							equation.currentStage.getRoots());
					equation.setLastComment(SolverLocalizer.getPercentsExpanded(), null, null, rootInd);
					return true;
				}

				INode brother = root.otherSon();

				if (par.is(NodeType.plus)) {
					if (par.GetRight() != root)
						throw new Exception(SolverLocalizer.getUnableToResolvePercents().toString());
					// a + X% means a increased by X percent, so it becomes a*(1 + X/100); for
					// example 200 + 10% becomes 200*(1 + 10/100).
					TimesFracChain t = TimesFracChain.createTimes(brother.Clone(), new Plus(new Num(1.0),
							TimesFracChain.createFrac(root.GetLeft().Clone(), new Num(100, 1))));
					equation.saveRootsForStep(false);
					MathEngine.replace(t, par, equation.currentStage.getRoots());
					equation.setLastComment(SolverLocalizer.getPercentsExpanded(), null, null, rootInd);
					return true;
				}

				if (par.is(NodeType.minus)) {
					if (par.GetRight() != root)
						throw new Exception(SolverLocalizer.getUnableToResolvePercents().toString());
					// A unary minus has no base, so only the percent itself becomes X/100.
					if (brother == null) {
						// expand it!
						TimesFracChain f = TimesFracChain.createFrac(root.GetLeft().Clone(), new Num(100, 1));
						equation.saveRootsForStep(false);
						MathEngine.replace(f, root, equation.currentStage.getRoots());
						equation.setLastComment(SolverLocalizer.getPercentsExpanded(), null, null, rootInd);
						return true;
					}

					TimesFracChain t = TimesFracChain.createTimes(brother.Clone(), new Minus(new Num(1.0),
							TimesFracChain.createFrac(root.GetLeft().Clone(), new Num(100, 1))));
					equation.saveRootsForStep(false);
					MathEngine.replace(t, par, equation.currentStage.getRoots());
					equation.setLastComment(SolverLocalizer.getPercentsExpanded(), null, null, rootInd);
					return true;
				}

				if (par.is(NodeType.PlusMinusChain)) {

					PlusMinusChain pmchain = (PlusMinusChain) par;

					int sonInd = pmchain.whichSon(root);
					if (sonInd == 0)
						throw new Exception(SolverLocalizer.getUnableToResolvePercents().toString());
					else {
						INode percentsVal = root.GetLeft().Clone();
						Op op = pmchain.sons[sonInd].op;
						equation.saveRootsForStep(false);

						// keep prev sons and remove them.
						PlusMinusChain prefixC = new PlusMinusChain();
						// All sons before the percent form its base. Taking son 0 each time works
						// because removeSon(0) shifts the rest down; for a+b+10% the chain becomes
						// (a+b)*(1+10/100).
						for (int i = 0; i < sonInd; i++) {
							prefixC.addSon(pmchain.sons[0].node.Clone(), pmchain.sons[0].op);
							pmchain.removeSon(0);
						}

						INode p = null;
						if (op == Op.Plus)
							p = new Plus(new Num(1, 1), TimesFracChain.createFrac(percentsVal, new Num(100, 1)));
						else if (op == Op.Minus)
							p = new Minus(new Num(1, 1), TimesFracChain.createFrac(percentsVal, new Num(100, 1)));

						TimesFracChain t = TimesFracChain.createTimes(prefixC, p);
						// After the removals the percent is son 0, so it is overwritten in place
						// by the product and gets a plus sign.
						pmchain.sons[0].op = Op.Plus;
						pmchain.sons[0].node = t;
						t.SetParent(pmchain);
						equation.setLastComment(SolverLocalizer.getPercentsExpanded(), null, null, rootInd);
						return true;

					}

				}
			}
			z = false;
		}
		return z;
	}

	/**
	 * Each variable denominator is handled in one of two ways. It is either cancelled against a
	 * common factor on the other side of the fraction, or both sides are multiplied by it and the
	 * expression is recorded in cantBeZero so its root can be excluded.
	 */
	static SolverRes eliminateVarInDenominator(Equation equation, VarToSolve varToSolve, boolean forFingerMove,
			MathContext context, Vector<INode> cantBeZero) {
		Utils.debug("Solving equation " + equation.toString() + " rootIndex=" + varToSolve.rootInd);

		if (equation.getStagesCount() == 0) {
			equation.saveRootsForStep();
		}

		equation.sortChains(false,true);

		if (equation.currentStage.getRoots().length > 1 && varToSolve.varName != null) {
			equation.currentStage.setComment(SolverLocalizer.getIsolating().toString(), null,
					new Var(varToSolve.varName, null));
			equation.currentStage.commentRootInd = varToSolve.rootInd;
		}

		for (int rootInd = 0; rootInd < equation.currentStage.getRoots().length; rootInd++) {

			SolverRes res = eliminate01(equation, rootInd, context);
			if (res.status != enumEquationSetStatus.OK)
				return res;

			boolean changed = true;

			int iterationsToTo = 100;
			while (changed && --iterationsToTo > 0) {
				changed = false;
				INode root = equation.currentStage.getRoots()[rootInd];
				INode varExp = MathEngine.getVarExpInDenominator(root);
				if (varExp != null) {
					changed = true;
					String varName = MathEngine.getSingleVar(varExp);
					// With more than one variable in the denominator, its forbidden value cannot
					// be found, so this gives up with no solution.
					if (varName == null)
						return new SolverRes(enumEquationSetStatus.Error, Reason.NoSolution, rootInd, null);

					// find value for varname.
					Equation e = new Equation(new Eq(varExp, new Num(0.0)));
					// Solves varExp = 0 on a separate equation only to report which value the
					// variable must not take; the main equation is not changed.
					SolverRes r = solve(e, false, MathContext.general);
					if (r != null && r.status == enumEquationSetStatus.OK) {
						NumType n = MathEngine.getValueOf(e, varName);
						if (n != null) {
							INode solvedNode = new Neq(new Var(varName, null), new Num(n));
							equation.addCommentStage(SolverLocalizer.getThisRequiresThat(), null,
									new INode[] { new Neq(varExp.CloneNewID(), new Num(0.0)), solvedNode });
						} else
							equation.addCommentStage(SolverLocalizer.getThisRequiresThat(), null,
									new INode[] { new Neq(varExp.CloneNewID(), new Num(0.0)) });
					}

					// collect the nodes on the other side of the fraction, to try reducing with varExp first.
					INode[] mone = null;
					// The sibling of the denominator is the numerator it could cancel with: the
					// other son of a plain fraction, or the opposite side of a times/frac chain.
					if (varExp.GetParent().GetNodeType() == NodeType.frac) {
						mone = new INode[] { varExp.otherSon() };
					} else if (varExp.GetParent().GetNodeType() == NodeType.TimesFracChain) {
						TimesFracChain c = (TimesFracChain) varExp.GetParent();
						Op op = c.whichOp(varExp);

						if (op == Op.Times) {
							mone = c.getMechaneNodes();
						} else if (op == Op.Frac) {
							mone = c.getMoneNodes();
						}
					}

					TzimtzumRes tr = MathEngine.tzimtzumBy(mone, varExp, equation, TzimtzumMethod.any, false, false);

					// A missing or unit gcd means nothing cancels, so the denominator has to be
					// multiplied out.
					if (tr == null || tr.gcd.isOne()) {

						// no tzimtzumBy would've been done.
						equation.setStrategy(SolverLocalizer.getEliminateVarInDenominator(), null, null);

						// outside an equality the denominator can't be multiplied out.
						if (root.GetNodeType() != NodeType.equal) {
							Vector<String> vars = MathEngine.getVarsList(varExp);
							if (vars.size() > 0) {
								String varName1 = vars.get(0);
								return new SolverRes(enumEquationSetStatus.Error,
										SolverLocalizer.getVarInDenominator(varName1), rootInd, null);
							}
						}
						cantBeZero.add(varExp.CloneNewID());

						// multiply both sides by varExp.
						INode right = root.GetRight();
						INode left = root.GetLeft();

						equation.saveRootsForStep(true);

						// varExp * left
						TimesFracChain leftT = TimesFracChain.createTimes(varExp.CloneNewID(), left.Clone());
						// Braces keep the original side grouped as one factor, so varExp*(a+b) is
						// not read as varExp*a+b.
						leftT.sons[1].node.setNeedsBraces(true);
						MathEngine.replace(leftT, left, equation.currentStage.getRoots());

						// varExp * right
						TimesFracChain rightT = TimesFracChain.createTimes(varExp.CloneNewID(), right.Clone());
						rightT.sons[1].node.setNeedsBraces(true);
						MathEngine.replace(rightT, right, equation.currentStage.getRoots());

						equation.setLastComment(SolverLocalizer.getMultVarInDenominator(), Op.Times,
								varExp.CloneNewID(), rootInd);

						int sidesOpenned = 0;
						// open braces
						// left side.
						if (left.GetNodeType() == NodeType.PlusMinusChain
								|| left.GetNodeType() == NodeType.plus
								|| left.GetNodeType() == NodeType.minus)
							if (openOneBracesRoot(equation, equation.currentStage.getRoots()[rootInd].GetLeft(),
									rootInd, false, context))
								sidesOpenned++;

						if (right.GetNodeType() == NodeType.PlusMinusChain
								|| right.GetNodeType() == NodeType.plus
								|| right.GetNodeType() == NodeType.minus)
							// right side.
							if (openOneBracesRoot(equation, equation.currentStage.getRoots()[rootInd].GetRight(),
									rootInd, false, context))
								sidesOpenned++;
						// When both sides were opened, the separate step that only shows the
						// multiplication is dropped.
						if (sidesOpenned == 2)
						// both sides were opened: drop the multiplication step.
						{
							equation.killPrevStep();
						}

						MathEngine.buildChains(root, equation.currentStage.getRoots(), false,true);
						MathEngine.removeBogusChains(equation);

						eliminateEquivalent(equation);

					} else {
						// reduce the fraction by the common factor first.
						equation.setStrategy(SolverLocalizer.getTzimtzumVarInDenominator(), null, null);
						equation.saveRootsForStep(true);
						// The first tzimtzumBy call was a trial run; this call passes true and
						// does the reduction. The marking shows both the factors that were
						// cancelled.
						TzimtzumRes tr1 = MathEngine.tzimtzumBy(mone, varExp, equation, TzimtzumMethod.any, true,
								false);
						Marking marking = new TzimtzumMarking(rootInd);
						equation.setLastMarking(marking);
						marking.from = new INode[] { tr1.affected[0].Clone(), tr.affected[1].Clone() };
						marking.rootInd = rootInd;
					}

				}
			}
			// The loop stops after 99 passes even if denominators remain, and reports an endless
			// loop instead of returning a partly cleared equation.
			if (iterationsToTo <= 0)
				return new SolverRes(enumEquationSetStatus.EndlessLoop, SolverLocalizer.getFailed(), -1, null);

		}
		SolverRes res = new SolverRes(enumEquationSetStatus.OK, new Reason(""), -1, null);

		return res;
	}
}
