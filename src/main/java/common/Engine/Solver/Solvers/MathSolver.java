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
import common.Engine.AfterTzimtzum;
import common.Markings.SolvedMarking;
import common.Markings.XMarking;
import common.MathNodes.MathVerifier;
import common.MathNodes.VarValue;
import common.MathNodes.enumRepMethod;
import common.Utilities.ByRef;
import common.Display.GraphData;
import common.Display.enumGraphType;
import common.Engine.EquationStage;
import common.Engine.ExpStatus;
import common.Engine.FingerLocalizer;
import common.Engine.FormulaBank;
import common.Engine.ReplaceException;
import common.Engine.Solver.FingerMove;
import common.Engine.Solver.SolverOptions;
import common.Engine.Solver.enumProblemType;
import common.Engine.enumEquationStageType;
import common.MathNodes.Vec2D;
import common.Engine.Monom;
import common.Markings.CalculateMarking;
import common.MathNodes.NodeOp;
import common.Engine.VarPower;
import common.MathNodes.Frac;
import common.MathNodes.I;
import common.MathNodes.Times;
import common.Engine.Solver.enumFingerMoveType;
import common.MathNodes.Exp;
import common.MathNodes.Sqrt;
import common.MathNodes.EvalNonNumericException;
import common.Engine.Solver.Tzimtzum.TzimtzumElimination;
import common.Engine.FracRepresentation;
import common.MathNodes.BinaryOp;
import common.MathNodes.Ge;
import common.MathNodes.Gt;
import common.MathNodes.Le;
import common.MathNodes.Lt;
import common.Markings.MoveSideMarking;
import common.Parser.NodeParser;
import common.Markings.OpenBracesMarking;
import common.MathNodes.BaseNode;
import common.Markings.AssignMarking;
import common.Engine.LinearVarStat;
import common.Engine.NumTypeMatrix;
import common.Markings.AddEquationsMarking;
import common.Markings.SubtractEquationsMarking;
import common.Engine.Solver.Tzimtzum.TzimtzumChainHolder;
import common.Engine.enumMarkingType;
import common.Markings.CollectMarking;
import common.MathNodes.Percent;
import common.Utilities.MathLib;
import common.MathNodes.Pi;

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


	/**
	 * Runs single steps on the chosen root until no step applies, up to 99 passes; running out of
	 * passes gives EndlessLoop. cantBeZero holds expressions that must not vanish at the solution.
	 */
	public static SolverRes solveLinear(Equation equation, ByRef<VarToSolve> varToSolve, boolean forFingerMove, common.Engine.MathContext context, java.util.Vector<INode> cantBeZero) {
		SolverRes res;
		Utils.debug("Solving equation " + equation.toString() + " rootIndex=" + varToSolve.element.rootInd);
		try {
			// Fractions are cleared first; in finger-move mode only when no move is already
			// pending. Any failure here is ignored and solving goes on with the equation as it is.
			if (!forFingerMove || equation.fingerMove != null) {
				removeFracs(equation, varToSolve.element.rootInd, varToSolve.element.varName, context);
			}
			else {
				if (forFingerMove && equation.fingerMove == null) {
					fingerRemoveFracs(equation, varToSolve);
				}
			}
		}
		catch (Exception ee) {}
		boolean movingOp = false;
		int iterationsCount = 100;
		boolean done = false;
		while (!done && --iterationsCount > 0) {
			MathEngine.buildChains(equation.currentStage.getRoots()[varToSolve.element.rootInd], equation.currentStage.getRoots(), false, true);
			equation.currentStage.getRoots()[varToSolve.element.rootInd].removeBogusChains(equation.currentStage.getRoots(), new NodeState());
			// A pass that only tidies numbers starts the loop over, so each step sees the tidied
			// form.
			if (nicifyNumbers(equation, equation.currentStage.getRoots()[varToSolve.element.rootInd])) {
				continue;
			}
			MathVerifier.checkPointers(equation, true);
			// Mode 0 is tried first; braces are opened and chains sorted only when it makes no
			// progress, and then mode 1 is tried.
			SolverStepRes res1 = solveOneStep(equation, equation.currentStage.getRoots()[varToSolve.element.rootInd], varToSolve, 0, forFingerMove, context);
			if (res1.status == enumSolveEqStatus.OK) {
				continue;
			}
			if (res1.status == enumSolveEqStatus.Error) {
				res = new SolverRes(enumEquationSetStatus.Error, new Reason(""), varToSolve.element.rootInd, null);
				return res;
			}
			if (res1.status == enumSolveEqStatus.NoSolution) {
				res = new SolverRes(enumEquationSetStatus.NoSolution, Reason.NoSolution, varToSolve.element.rootInd, null);
				return res;
			}
			if (res1.status == enumSolveEqStatus.AnySolution) {
				res = new SolverRes(enumEquationSetStatus.AnySolution, Reason.AnySolution, varToSolve.element.rootInd, null);
				return res;
			}
			if (shouldOpenBraces(equation, varToSolve)) {
				MathVerifier.checkPointers(equation, true);
				int stagesCount = equation.getStagesCount();
				if (openOneBraces(equation, equation.currentStage.getRoots()[varToSolve.element.rootInd], varToSolve.element.rootInd, false, context)) {
					equation.addStrategy(stagesCount, SolverLocalizer.getLetsOpenBraces(), null, null);
					continue;
				}
			}
			equation.sortChains(varToSolve.element.rootInd, false, true);
			int stagesCount = equation.getStagesCount();
			SolverStepRes res11 = solveOneStep(equation, equation.currentStage.getRoots()[varToSolve.element.rootInd], varToSolve, 1, forFingerMove, context);
			if (res11.op != null)
				if (res11.op.isMovingOp()) {
					// The "move the variable to one side" strategy is announced once, for the
					// first moving operation only.
					if (!movingOp) {
						movingOp = true;
						if (equation.getLastStrategyStepIndex() > stagesCount - 1)
							equation.addStrategy(stagesCount, SolverLocalizer.getMoveVarToOneSide(), null, new Var(varToSolve.element.varName, null));
					}
				}
				else
					if (res11.op == enumSolvingOp.DivideByCoeff)
						equation.addStrategy(stagesCount, SolverLocalizer.getDivideByCoeff(), null, new Var(varToSolve.element.varName, null));
			if (res11.status == enumSolveEqStatus.OK) {
				continue;
			}
			if (res11.status == enumSolveEqStatus.Error) {
				res = new SolverRes(enumEquationSetStatus.Error, SolverLocalizer.getFailed(), varToSolve.element.rootInd, null);
				return res;
			}
			// A pass in which neither mode made progress and no error was given ends the loop
			// normally.
			done = true;
		}
		if (!done)
			res = new SolverRes(enumEquationSetStatus.EndlessLoop, SolverLocalizer.getFailed(), varToSolve.element.rootInd, null);
		else {
			finalizeNumbers(equation);
			if (MathEngine.isSolved(equation.currentStage.getRoots()[varToSolve.element.rootInd], equation, context)) {
				java.util.Vector<String> vars = MathEngine.getVarsList(equation.currentStage.getRoots()[varToSolve.element.rootInd]);
				if (equation.currentStage.getRoots().length >= 1 && vars.size() > 0) {
					String varName = vars.get(0);
					equation.currentStage.setComment(SolverLocalizer.getSolvedFor().toString(), null, new Var(varName, null));
					equation.currentStage.commentRootInd = varToSolve.element.rootInd;
					equation.currentStage.setMarking(new SolvedMarking(varToSolve.element.rootInd));
					// A solution that turns any of these expressions to zero is rejected: the
					// solved comment and mark are replaced by a "but it can't be zero" step with
					// an X mark, and the result reports no solution.
					if (cantBeZero.size() > 0) {
						INode root = equation.currentStage.getRoots()[varToSolve.element.rootInd];
						try {
							NumType varVal;
							// The solved root is assumed to be variable = value, on either side.
							if (root.GetLeft().isVar())
								varVal = root.GetRight().Eval();
							else
								varVal = root.GetLeft().Eval();
							VarValue vv = new VarValue(varName, varVal).trimSuffix();
							for (int i = 0; i < cantBeZero.size(); i++) {
								NumType v = cantBeZero.get(i).EvalWith(new VarValue[]{vv});
								if (v.isZero()) {
									equation.currentStage.clearComment();
									equation.currentStage.clearMarking();
									// Two steps are saved: one showing only the comment, then one
									// with the math shown again under the X mark.
									equation.saveRootsForStep(true);
									equation.currentStage.hideMath();
									equation.currentStage.setComment(SolverLocalizer.getButCantBeZero(), null, cantBeZero.get(i));
									equation.saveRootsForStep(true);
									equation.currentStage.showMath();
									equation.currentStage.setMarking(new XMarking(0).setFrom(equation.currentStage.getRoots()[0]));
									return new SolverRes(enumEquationSetStatus.OK, SolverLocalizer.getNoSolution(), varToSolve.element.rootInd, null);
								}
							}
						}
						catch (Exception ee) {}
					}
				}
				res = new SolverRes(enumEquationSetStatus.OK, new Reason(""), varToSolve.element.rootInd, enumSolvingOp.Solved);
			}
			else
				res = new SolverRes(enumEquationSetStatus.OK, new Reason(""), varToSolve.element.rootInd, null);
		}
		return res;
	}
	
	/**
	 * Finger-move mode: strips unary minus and single-son chains from each side, then moves one
	 * numeric denominator to the other side as a single guided step. Returns true only when the
	 * equation was changed.
	 */
	static boolean fingerRemoveFracs(Equation equation, ByRef<VarToSolve> varToSolve) {
		INode root = equation.currentStage.getRoots()[varToSolve.element.rootInd];
		if (root.GetNodeType() != NodeType.equal)
			return false;
		INode left = root.GetLeft();
		INode right = root.GetRight();
		boolean done = false;
		int iterationsToGo = 100;
		// Each loop is capped at 100 passes; hitting the cap gives up without changing anything.
		while (!done && --iterationsToGo > 0) {
			done = true;
			if (left.GetNodeType() == NodeType.minus && left.GetLeft() == null)
				{ left = left.GetRight(); done = false; }
			else
				if (left.GetNodeType() == NodeType.PlusMinusChain && ((PlusMinusChain)left).sons.length == 1)
					{ left = ((PlusMinusChain)left).sons[0].node; done = false; }
		}
		if (iterationsToGo <= 0)
			return false;
		done = false;
		iterationsToGo = 100;
		while (!done && --iterationsToGo > 0) {
			done = true;
			if (right.GetNodeType() == NodeType.minus && right.GetLeft() == null)
				{ right = right.GetRight(); done = false; }
			else
				if (right.GetNodeType() == NodeType.PlusMinusChain && ((PlusMinusChain)right).sons.length == 1)
					{ right = ((PlusMinusChain)right).sons[0].node; done = false; }
		}
		if (iterationsToGo <= 0)
			return false;
		String varName = varToSolve.element.varName;
		if (varName == null) {
			java.util.Vector<String> vars = MathEngine.getVarsList(root);
			if (vars.size() == 1)
				varName = vars.get(0);
		}
		// An equation already of the form x = expression without x is treated as solved and left
		// alone.
		if (right.isVar() && right.toFlatString().equalsIgnoreCase(varName) && !MathEngine.dependsOn(left, varName))
			return false; 
		if (left.isVar() && left.toFlatString().equalsIgnoreCase(varName) && !MathEngine.dependsOn(right, varName))
			return false; 
		if (left.GetNodeType() == NodeType.frac && left.GetRight().isNum()) {
			AfterTzimtzum at = MathEngine.canTzimtzum(left.GetRight(), left.GetLeft(), MathContext.general);
			// The move is offered only when the numerator and denominator can be reduced by
			// something other than 1 or -1.
			if (at == null || at.isOneOrMinusOne())
				return false;
			equation.setFingerMove(common.Engine.Solver.FingerMove.toOtherSideOver(left.GetRight(), common.Engine.FingerLocalizer.getSimplify()));
			equation.saveRootsForStep(true);
			MathEngine.replace(TimesFracChain.createTimes(left.GetRight().Clone(), right.Clone()), right, equation.currentStage.getRoots());
			MathEngine.replace(left.GetLeft().Clone(), left, equation.currentStage.getRoots());
			return true;
		}
		if (right.GetNodeType() == NodeType.frac && right.GetLeft().isNum()) {
			AfterTzimtzum at = MathEngine.canTzimtzum(right.GetLeft(), right.GetRight(), MathContext.general);
			if (at == null || at.isOneOrMinusOne())
				return false;
			equation.setFingerMove(common.Engine.Solver.FingerMove.toOtherSideOver(right.GetRight(), common.Engine.FingerLocalizer.getSimplify()));
			equation.saveRootsForStep(true);
			MathEngine.replace(TimesFracChain.createTimes(right.GetRight().Clone(), left.Clone()), left, equation.currentStage.getRoots());
			MathEngine.replace(right.GetLeft().Clone(), right, equation.currentStage.getRoots());
			return true;
		}
		if (left.GetNodeType() == NodeType.TimesFracChain) {
			TimesFracChain chain = (TimesFracChain)left;
			INode[] moneNodes = chain.getMoneNodes();
			INode[] mechaneNodes = chain.getMechaneNodes();
			for (int i = 0; i < mechaneNodes.length; i++)
				if (mechaneNodes[i].isNum()) {
					for (int j = 0; j < moneNodes.length; j++) {
						AfterTzimtzum at = MathEngine.canTzimtzum(mechaneNodes[i], moneNodes[j], common.Engine.MathContext.general);
						// If a denominator shares a factor with a numerator, reducing comes first,
						// so no denominator is moved.
						if (at != null && !at.isOneOrMinusOne())
							return false;						
					}
					equation.setFingerMove(common.Engine.Solver.FingerMove.toOtherSideOver(mechaneNodes[i], common.Engine.FingerLocalizer.getSimplify()));
					equation.saveRootsForStep(true);
					MathEngine.replace(TimesFracChain.createTimes(mechaneNodes[i].CloneNewID(), right.Clone()), right, equation.currentStage.getRoots());
					// The moved denominator is replaced by 1 rather than removed, which keeps the
					// chain's shape and node pointers valid.
					MathEngine.replace(new Num(1.0), mechaneNodes[i], equation.currentStage.getRoots());
					return true;
				}
		}
		if (right.GetNodeType() == NodeType.TimesFracChain) {
			TimesFracChain chain = (TimesFracChain)right;
			INode[] moneNodes = chain.getMoneNodes();
			INode[] mechaneNodes = chain.getMechaneNodes();
			for (int i = 0; i < mechaneNodes.length; i++)
				if (mechaneNodes[i].isNum()) {
					for (int j = 0; j < moneNodes.length; j++) {
						AfterTzimtzum at = MathEngine.canTzimtzum(mechaneNodes[i], moneNodes[j], common.Engine.MathContext.general);
						if (at != null && !at.isOneOrMinusOne())
							return false;						
					}
					equation.setFingerMove(common.Engine.Solver.FingerMove.toOtherSideOver(mechaneNodes[i], common.Engine.FingerLocalizer.getSimplify()));
					equation.saveRootsForStep(true);
					MathEngine.replace(TimesFracChain.createTimes(mechaneNodes[i].CloneNewID(), left.Clone()), left, equation.currentStage.getRoots());
					MathEngine.replace(new Num(1.0), mechaneNodes[i], equation.currentStage.getRoots());
					return true;
				}
		}
		return false;
	}
	static boolean removeFracs(Equation equation, int rootIndex, String varName, common.Engine.MathContext context) {
		if (equation.currentStage == null || equation.currentStage.getRoots() == null)
			return false;
		int N = equation.currentStage.getRoots().length;
		if (rootIndex < 0 || rootIndex >= N)
			return false; // crash preventer
		INode root = equation.currentStage.getRoots()[rootIndex];
		if (!root.isEqualityOp())
			return false;
		if (root.GetLeft() == null || root.GetRight() == null)
			return false;
		if (MathEngine.isSolved(equation.currentStage.getRoots()[rootIndex], equation, context))
			return false;
		INode left = root.GetLeft();
		INode right = root.GetRight();
		if (varName == null) {
			java.util.Vector<String> vars = MathEngine.getVarsList(root);
			if (vars == null)
				return false;
			if (vars.size() == 1)
				varName = vars.get(0);
		}
		if (varName != null) {
			NumType coeffL = getCoeff(varName, left);
			NumType coeffR = getCoeff(varName, right);
			// A side whose variable coefficient is already 1 or -1, with no variable on the other
			// side, is left alone: multiplying through would only add fractions back.
			if (coeffL != null && coeffL.isOneOrMinusOne() && (coeffR == null || coeffR.Value == 0))
				return false;
			if (coeffR != null && coeffR.isOneOrMinusOne() && (coeffL == null || coeffL.Value == 0))
				return false;
		}
		// Root and sides are read again from the current stage before any change is made, so the
		// multiplication works on the stage the solver holds now.
		root = equation.currentStage.getRoots()[rootIndex];
		left = root.GetLeft();
		right = root.GetRight();
		NumType rightFactor = getNaturalMechane(right);
		NumType leftFactor = getNaturalMechane(left);
		// The multiplier starts at one and grows by lcm, so denominators 2 and 3 give 6 rather
		// than 6*... ; a side that is a bare variable contributes nothing from the other side's
		// denominators.
		NumType mechane = NumType.One();
		if (!leftFactor.isOne() && !right.isVar())
			mechane = NumType.lcm(mechane, leftFactor);
		if (!rightFactor.isOne() && !left.isVar())
			mechane = NumType.lcm(mechane, rightFactor);
		// With no denominator greater than one there is nothing to clear, and no step is saved.
		if (mechane.isOne())
			return false;
		// The stage is saved before both sides are replaced, so the previous step keeps the
		// equation with fractions.
		equation.saveRootsForStep(false);
		TimesFracChain leftT = TimesFracChain.createTimes(new Num(mechane), left.Clone());
		// The cloned side is braced so a sum is shown as a whole times the multiplier, for example
		// 6*(x/2+1).
		leftT.sons[1].node.setNeedsBraces(true);
		equation.replace(leftT, left);
		TimesFracChain rightT = TimesFracChain.createTimes(new Num(mechane), right.Clone());
		rightT.sons[1].node.setNeedsBraces(true);
		equation.replace(rightT, right);
		equation.setLastComment(SolverLocalizer.getCommonDenominator(), Op.Times, new Num(mechane), rootIndex);
		int sidesOpenned = 0;
		if ((left.GetNodeType() == NodeType.PlusMinusChain || left.GetNodeType() == NodeType.plus || left.GetNodeType() == NodeType.minus) && openOneBracesRoot(equation, equation.currentStage.getRoots()[rootIndex].GetLeft(), rootIndex, false, context))
			sidesOpenned++;
		if ((right.GetNodeType() == NodeType.PlusMinusChain || right.GetNodeType() == NodeType.plus || right.GetNodeType() == NodeType.minus) && openOneBracesRoot(equation, equation.currentStage.getRoots()[rootIndex].GetRight(), rootIndex, false, context))
			sidesOpenned++;
		// When both sides had their braces opened, the intermediate "multiply both sides" step is
		// dropped so only the expanded form is shown.
		if (sidesOpenned == 2)
			equation.killPrevStep();
		equation.sortChains(rootIndex, false, true);
		tzimtzumRootLevel(mechane, equation.currentStage.getRoots()[rootIndex], equation, rootIndex);
		return true;
	}
	/**
	 * Returns the number that clears the denominators of a node: lcm across a sum, product across
	 * a product, and one where none can be found; for x/2 + x/3 this gives 6.
	 */
	private static NumType getNaturalMechane(INode node) {
		if (node == null)
			return NumType.One();
		if (node.isNum()) {
			NumType num = ((Num)node).GetNumTypeValue();
			// A number held as a decimal has no integer denominator, so it adds no factor.
			if (num.repMethod == enumRepMethod.Double)
				return NumType.One();
			return new NumType(num.Mechane);
		}
		if (node instanceof ChainOp) {
			if (node.GetNodeType() == NodeType.PlusMinusChain) {
				PlusMinusChain chain = (PlusMinusChain)node;
				NumType total = NumType.One();
				for (int i = 0; i < chain.sons.length; i++)
					total = NumType.lcm(total, getNaturalMechane(chain.sons[i].node));
				return total;
			}
			if (node.GetNodeType() == NodeType.TimesFracChain) {
				TimesFracChain chain = (TimesFracChain)node;
				NumType total = NumType.One();
				for (int i = 0; i < chain.sons.length; i++)
					if (chain.sons[i].op == Op.Times)
						total = NumType.Mult(total, getNaturalMechane(chain.sons[i].node));
					else
						if (chain.sons[i].node.isInt())
							try { total = NumType.Mult(total, chain.sons[i].node.Eval()); } catch (Exception ee) {};
				return total;
			}
			return NumType.One();
		}
		if (node.GetNodeType() == NodeType.frac) {
			if (node.GetRight().isNumeric())
				try { return node.GetRight().Eval(); } catch (Exception ee) {};
			return NumType.One();
		}
		NumType r = getNaturalMechane(node.GetRight());
		NumType l = getNaturalMechane(node.GetLeft());
		if (node.GetNodeType() == NodeType.plus || node.GetNodeType() == NodeType.minus)
			return NumType.lcm(r, l);
		if (node.GetNodeType() == NodeType.times)
			return NumType.Mult(r, l);
		return NumType.One();
	}
	/**
	 * Shared static state, rebuilt on each update call; isAllSolvedAndAssigned reads its first n
	 * entries and n must not exceed the size given to the last update.
	 */
	private static void updateSolveAndAssigned(java.util.Vector<String> vars, Equation equation, common.Engine.MathContext context) {
		solvedAndAssigned = new boolean[vars.size()];
		for (int v = 0; v < solvedAndAssigned.length; v++)
			solvedAndAssigned[v] = MathEngine.isSolvedAndAssigned(vars.get(v), equation, context);
	}
	private static boolean isAllSolvedAndAssigned(int n) {
		boolean allsolved = true;
		for (int i = 0; i < n; i++)
			if (!solvedAndAssigned[i]) {
				allsolved = false;
				break;
			}
		return allsolved;
	}



	public static SolverRes solve(Equation equation, boolean forFingerMove, MathContext context)
	{
		SolverRes solverRes;
		SolverOptions.showSimplifyFactorizeSwitch = false;
		try
		{
			
			Utils.debug("Solving equations " + equation.toString());
			
			//first check and handle cases where percents appear
			if (equation.currentStage != null && equation.currentStage.getRoots() != null) //might be empty at first run
			{
				ByRef<Boolean> changed = new ByRef<Boolean>(false); 
				// Returns NotSolvable as soon as the roots cannot be split validly, before
				// percents or anything else are looked at.
				if(MathEngine.splitRootsIfNeeded(equation, changed) == false)//if no valid split
				{ 
					return new SolverRes(enumEquationSetStatus.NotSolvable, SolverLocalizer.getUnableToSolve(), -1, null);
				}
				
				int beforePercents  = equation.getStagesCount();
				solverRes = eliminatePercents(equation, forFingerMove);
				if(solverRes.status!=enumEquationSetStatus.OK)
				{
					return solverRes;
				}
				// Any stage added by eliminatePercents means percents were present, so the problem
				// is tagged as a percents problem.
				if(equation.getStagesCount() != beforePercents)
				{
					equation.setProblemType(enumProblemType.Percents);
				}
				//if the only root is an integer, try to factorize it
				if(equation.currentStage.getRoots().length ==1 && equation.currentStage.getRoots()[0].isInt())
				{
					equation.addCommentStage(SolverLocalizer.getLetsFactorize());
					solverRes = factorize(equation, forFingerMove, MathContext.polynoms);
				} else {
					//if there are still abs values, eliminate by definition
					solverRes = eliminateAbs(equation);
					if(solverRes==null || solverRes.status!=enumEquationSetStatus.OK)
					{
						return solverRes;
					}
	
					//try to tzimtzem roots if not yet done, before checking quadratic form. 	
					if(context == MathContext.polynoms)
					{
						// Caps the tzimtzum loop at 99 passes, so a reduction that keeps reporting
						// a change cannot loop forever.
						int itToGo = 100;
						while (RadicalsSolver.tzimtzumPolynoms(equation, 0, context) && --itToGo > 0);
					}
					
					//before factoring, need to split roots that contains radical calculation.
					//we do it only now after tzimtzum is not relevant anymore.
					splitRadicalsIfNeeded(equation);
					
					Vector<INode> cantBeZero = new Vector<INode>();
					
					Equation eqOrg = equation.Clone(); //save for case poly.
					if((solverRes = eliminateVarInDenominator(equation, new VarToSolve(null, 0), forFingerMove, MathContext.general, cantBeZero))!=null &&
							(solverRes.status == enumEquationSetStatus.OK))
					{
						
						if(MathEngine.isLinearGraphForm(equation))
						{
							// A linear-graph equation is fully handled by solveLinearGraph; none
							// of the quadratic, complex, inequality, formula, poly or linear
							// branches below run for it.
							solverRes = solveLinearGraph(equation, forFingerMove, cantBeZero);
						}
						else
						{
							int stagesCount = equation.getStagesCount();
							if(stagesCount==0)
							{
								// With no stages yet, the starting roots are saved first so the
								// steps have an initial stage to show.
								equation.saveRootsForStep(true);
							}
							
							//first sort roots/sets, since higher ranks coeffs in the left.
							equation.sortChains(false, true /*keepSetsUnsorted*/);
							
							if(QuadraticSolver.canHandle(equation))
							{
								solverRes = QuadraticSolver.solveQuadratic(equation, forFingerMove, MathContext.general, cantBeZero);
								addQED(equation, solverRes);
							}
							//if there is only one root and it is a quadratic expression and not an equality,
							//don't attempt to solve it and return an error so that the message could be displayed.
							else if(equation.currentStage.getRoots().length ==1 && 
										MathEngine.isQuadraticExpression(equation.currentStage.getRoots()[0]) &&
											!equation.currentStage.getRoots()[0].isEqualityOp())
							{
								solverRes = new SolverRes(enumEquationSetStatus.Error, Reason.QuadraticDisambig, 0, null);
							}
							else if(MathEngine.isComplexEquation(equation))
							{
								solverRes = ComplexSolver.solveComplex(equation, forFingerMove, MathContext.complex);
								addQED(equation, solverRes);
							} else if(MathEngine.isInequalitiesSet(equation))
							{
								solverRes = InequalitiesSolver.solveInequalities(equation, forFingerMove, cantBeZero);
								addQED(equation, solverRes);
							} else {
								// These static options persist across calls, so they are cleared
								// here before the formula and linear solvers run; otherwise a
								// value left by an earlier branch or an earlier solve would leak
								// in.
								SolverOptions.canUseTrinom = false; //reset (above can set it to true)
								SolverOptions.showFormulaTrinomSwitch = false;
								if(MathEngine.isTrigo(equation.currentStage.getRoots()[0], true))
								{
									solverRes =  MathFormulaSolver.Solve(equation, FormulaBank.getInstance(), MathContext.general, cantBeZero);
									addQED(equation, solverRes);
								} else if(MathEngine.isLogarithms(equation.currentStage.getRoots()[0], true))
								{
									solverRes = MathFormulaSolver.Solve(equation, FormulaBank.getInstance(), MathContext.general, cantBeZero);
									addQED(equation, solverRes);
								} else {
									
									//check if all roots are linear - if one of them isn't, return with not solvable.
									if(equation.currentStage.getRoots().length>1)
									{
										for(int i=0; i<equation.currentStage.getRoots().length;i++)
										{
											ExpStatus e = MathEngine.isLinearEquation(equation.currentStage.getRoots()[i]);
											if(e.isSolvable == false)
												return new SolverRes(enumEquationSetStatus.NotSolvable, e.getReason(),i, null);
										}
									}
									else //1 root
									{
										boolean isLinear;
										INode root = equation.currentStage.getRoots()[0];
										if(MathEngine.isLinearEquation(root).isSolvable ||
												MathEngine.isLinearExpression(root, false).isSolvable)
											isLinear = true;
										else
											isLinear = false;
										
										//if not linear, check if it is poly - if so try solve with poly solver
										if(!isLinear)
										{
											MathEngine.getRank(root, MathEngine.getSingleVar(root));
											boolean isCalculator = root.isNumeric();
											// polyCanSolve is never set to true here, so only
											// polyCanSolveOrg decides whether the poly solver is
											// tried.
											boolean polyCanSolve = false;
											//the poly solver can handle some equations that the linear and substitution solvers
											//don't, such as equations where ranks >2 and not a quadratic expression.
											boolean polyCanSolveOrg = PolySolver.canSolve(eqOrg) != enumCanSolve.No;
											
											if(MathEngine.isLinearExpression(root, false).isSolvable==false && !polyCanSolve && !polyCanSolveOrg)
											{
												if(!isCalculator)
												{
													if(MathEngine.getVarInDenominator(root) == null)
													{
														Vector<String> vars = MathEngine.getVarsList(root);
														//if we have 1 var only and more than second rank, then probably cube/etc - not relevant
														if(vars.size()> 0)
														{
															NumType rank = MathEngine.getRank(root, vars.get(0));
															if(rank != null && rank.Value > 2)
															{
																// Rejects a single-variable, non-linear root of rank
																// above 2 with no variable in a denominator when
																// neither form is linear and the poly solver
																// declines it.
																return new SolverRes(enumEquationSetStatus.NotSolvable, SolverRes.getReasonString(SolverRes.rankOver2, null, 1),0, null);
															}
														}
													}
												}
											}
										
											//if there is some hope that the poly solver will be able to handle it , let it take a shot
											if(!isCalculator && polyCanSolveOrg)	
											{
												// Stages are rolled back to eqOrg so the poly solver
												// works on the equation as it stood before
												// denominator elimination, discarding the stages
												// added since.
												equation.copyStagesFrom(eqOrg);
												solverRes = PolySolver.solve(equation, forFingerMove, cantBeZero, MathContext.polynoms);
												addQED(equation, solverRes);
												return solverRes;
											} else if(!isCalculator && polyCanSolve)
											{
												solverRes = PolySolver.solve(equation, forFingerMove, cantBeZero, MathContext.polynoms);
												addQED(equation, solverRes);
												return solverRes;
											}
										}
									} //1 size root
	
									if(equation.currentStage.getRoots().length ==1)// we try to solve the equation.
									{
										Vector<String> vars = MathEngine.getVarsList(equation.currentStage.getRoots());
										if(vars.size()>0 && equation.currentStage.getRoots()[0].isEqualityOp())
										{
											String varName = vars.get(0);
											equation.addStrategy(stagesCount, SolverLocalizer.getWantToIsolate(), null, new Var(varName, null));
										}
										solverRes = solveLinear(equation, new ByRef<VarToSolve>(new VarToSolve(null,0)), forFingerMove, MathContext.general, cantBeZero);
										addQED(equation, solverRes);
									}
									else if(equation.currentStage.getRelation() == Relation.OR)
									{
										// es keeps the original OR options, because currentStage
										// is overwritten with one option per pass.
										EquationStage es = equation.currentStage.Clone();
										solverRes = null;
										int n =  equation.currentStage.getRoots().length;
										for(int i=0; i<n;i++)
										{
											// Saves a stage, hides its math and labels it, then
											// saves again with math shown, so each option gets a
											// heading stage before its own steps.
											equation.saveRootsForStep(true);
											equation.currentStage.hideMath();
											equation.currentStage.setComment("Option " + (i+1) + ":", enumEquationStageType.Default);
											equation.saveRootsForStep(true);
											equation.currentStage.showMath();
		
											equation.currentStage.setRoots(new INode[] {es.getRoots()[i].Clone()});
											Vector<String> vars = MathEngine.getVarsList(equation.currentStage.getRoots());
												if(vars.isEmpty() == false)
												{
													solverRes = solveLinear(equation, new ByRef<VarToSolve>(new VarToSolve(vars.get(0),0)), 
															forFingerMove, MathContext.general, cantBeZero);
													// AnySolution and NoSolution are valid outcomes for
													// a single option, so only other statuses stop the
													// loop. The value returned after the loop is the
													// last option's result, and it stays null if no
													// option has a variable.
													if(solverRes.status != enumEquationSetStatus.OK &&
															solverRes.status != enumEquationSetStatus.AnySolution &&
															solverRes.status != enumEquationSetStatus.NoSolution)
														return solverRes;
												}
										}
									} else if(SolverOptions.useHashvaatMekadmim && !forFingerMove)
									{
										solverRes = solveHashvaatMekadmin(equation, cantBeZero,  MathContext.general);
									}
									else //more than 1 eq
									{
										solverRes = solveSubstitution(equation, forFingerMove, MathContext.general, cantBeZero);
									}
							
								}
							}
						}
					} else { // eliminateVarInDenominator returned nothing or a result that is not OK
						// When denominator elimination fails or gives nothing, the poly solver is
						// tried on the saved original, unless the quadratic solver can handle the
						// current form. If neither applies, the failing or null result is returned
						// as it is.
						if (!QuadraticSolver.canHandle(equation) &&
							(PolySolver.canSolve(eqOrg) != enumCanSolve.No)  )
						{
							equation.copyStagesFrom(eqOrg);
							solverRes = PolySolver.solve(equation, forFingerMove, cantBeZero, MathContext.polynoms);
							addQED(equation, solverRes);
						}
					}  
						
				}
			} else {//empty equation
				solverRes = new SolverRes(enumEquationSetStatus.NotSolvable, SolverLocalizer.getNothingToSolve(), -1, null);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			solverRes = new SolverRes(enumEquationSetStatus.Error, null, -1, null);
		}
		return solverRes;
	}

	/**
	 * Builds the steps for a linear graph: the crossing with x=0, the crossing with y=0, the slope
	 * worked out from x=1, and finally a Graph stage of the original equation.
	 */
	private static SolverRes solveLinearGraph(Equation equation, boolean forFingerMove, Vector<INode> cantBeZero) throws ReplaceException
	{
		SolverRes res;
		INode val;
		equation.setProblemType(enumProblemType.GraphLinear);
		equation.addCommentStage(SolverLocalizer.getLinearGraph());
		equation.currentStage.setStrategy(SolverLocalizer.getDrawGeneralLineGraphStrategy().text);
		//step 1 - solve for x=0.
		equation.addCommentStage(SolverLocalizer.getSolveForX0());
		equation.currentStage.showMath();
		equation.currentStage.getRoots()[0] = MathEngine.assignInSubtree(equation.currentStage.getRoots()[0].Clone(), "x", new Num(0.0));

		equation.saveRootsForStep();

		equation.sortChains(false, true /*keepSetsUnsorted*/);
		
		
		if((res = solveLinear(equation, new ByRef<VarToSolve>(new VarToSolve("y", 0)), forFingerMove, MathContext.general, cantBeZero)).status!=enumEquationSetStatus.OK &&
				res.status!=enumEquationSetStatus.AnySolution &&
				res.status!=enumEquationSetStatus.NoSolution)
			return res;
		
		equation.saveRootsForStep(true);
		// After substituting x=0, a numeric root means no y was left to solve for, so there is no
		// crossing to report.
		if(equation.currentStage.getRoots()[0].isNumeric()) //equation has no y, so x=0 gives no intersection
			{
			equation.addCommentStage(SolverLocalizer.getNoSolution());
			equation.currentStage.showMath();
			equation.currentStage.setStrategy(SolverLocalizer.getLineGraphNoX0Strategy().text);
			}
		else
		{
			INode root = equation.currentStage.getRoots()[0];
	        if(root.GetLeft().isVar())
	            val = root.GetRight();
	        else
	            val = root.GetLeft();
			equation.addCommentStage(SolverLocalizer.getIntersectingYAxis(), null, new Vec2D(new Num(0.0), val.Clone()));
		}
		
		//it is possible that the slope could be calculated from x=0 solution, hence we need to put the eq from beginning.
		equation.addCommentStage(SolverLocalizer.getSolveForY0());
		
		// Restarting from a clone of the first stage means the y=0 step sees the original
		// equation, not the result of substituting x=0 above.
		equation.currentStage = equation.getFirstStage().Clone(); //from first step
		equation.saveRootsForStep(true);
		equation.currentStage.showMath();

		equation.currentStage.getRoots()[0] = MathEngine.assignInSubtree(equation.currentStage.getRoots()[0].Clone(), "y", new Num(0.0));

		equation.sortChains(false, true /*keepSetsUnsorted*/);
		
		if((res = solveLinear(equation, new ByRef<VarToSolve>(new VarToSolve("x", 0)), forFingerMove, MathContext.general, cantBeZero)).status!=enumEquationSetStatus.OK &&
				res.status!=enumEquationSetStatus.AnySolution &&
				res.status!=enumEquationSetStatus.NoSolution)
			return res;
		
		equation.saveRootsForStep(true);
		if(equation.currentStage.getRoots()[0].isNumeric()) //equation has no x, so y=0 gives no intersection
		{
			equation.addCommentStage(SolverLocalizer.getNoSolution());
			equation.currentStage.setStrategy(SolverLocalizer.getLineGraphNoY0Strategy().text);
		}
		else
		{
			INode root = equation.currentStage.getRoots()[0];
            if(root.GetLeft().isVar())
                val = root.GetRight();
            else
                val = root.GetLeft();
			equation.addCommentStage(SolverLocalizer.getIntersectingXAxis(), null, new Vec2D(val.Clone(), new Num(0.0)));
		}
		
		NumType slope = null;
		equation.addCommentStage(SolverLocalizer.getCalculateSlope());
		
		// The slope is taken from the original first-stage equation; a null slope is shown as a =
		// ∞ further down.
		slope = MathEngine.getSlope(equation.getFirstStage().getRoots()[0]);
		if(slope!=null)
		{
			equation.addCommentStage(SolverLocalizer.getSolveForX1());
		
			equation.currentStage.getRoots()[0] = MathEngine.assignInSubtree(equation.getFirstStage().getRoots()[0].Clone(), "x", new Num(1.0));
			
			equation.sortChains(false, true /*keepSetsUnsorted*/);
							
			if((res = solveLinear(equation, new ByRef<VarToSolve>(new VarToSolve("y", 0)), forFingerMove, MathContext.general, cantBeZero)).status!=enumEquationSetStatus.OK &&
					res.status!=enumEquationSetStatus.AnySolution &&
					res.status!=enumEquationSetStatus.NoSolution)
				return res;
		
			equation.saveRootsForStep(true);
		}
		
		equation.addCommentStage(SolverLocalizer.getCalculateSlope());

		try
		{
			if(slope != null)
			{
				// Shows the slope as a = (y_x=1 - y_x=0)/1 = slope; the divisor 1 is the x step
				// from 0 to 1.
				equation.currentStage.setRoots(new INode[] {new Eq(new Var("a",null),new Eq(TimesFracChain.createFrac(new Minus(new Var("y_x=1",null),new Var("y_x=0",null)), new Num(1.0)) , new Num(slope)))});
			
				equation.saveRootsForStep(true);
			} else {
				equation.currentStage.setRoots(new INode[] {new Eq(new Var("a",null),new Var("∞",null))});
				equation.saveRootsForStep(true);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		equation.currentStage = equation.getFirstStage().Clone();
		equation.currentStage.setComment(SolverLocalizer.getTheGraph());
		
		equation.saveRootsForStep(true);
		
		equation.currentStage.setStageType(enumEquationStageType.Graph);

		equation.currentStage.graphData = new GraphData(enumGraphType.Linear);
		
		equation.currentStage.setRoots(equation.getFirstStage().getRoots()[0].Clone());
		
		return new SolverRes(enumEquationSetStatus.OK, null, 0, enumSolvingOp.Solved);
	}
	

	/**
	 * The step is saved up front and unsaved when no node changed, so a pass that does nothing
	 * leaves no empty stage.
	 */
	private static void createMixedNumbers(Equation equation, boolean forFingerMove)
	{
		boolean changed = false;
		equation.saveRootsForStep(true);
		for(int i=0; i<equation.currentStage.getRoots().length;i++)
		{
			if(createMixedNubersRec(equation.currentStage.getRoots()[i], equation, forFingerMove))
				changed=true;
		}
		if(changed == false)
			equation.unsaveRootsForStep();
	}
	
	/**
	 * Folds an int plus or minus an int fraction into a single number, for example 2 + 1/3 becomes
	 * 7/3. It returns true if any node in the subtree was replaced. Recursion stops at vars and
	 * nums.
	 */
	private static boolean createMixedNubersRec(INode root, Equation equation, boolean forFingerMove)
	{
		NumType val;
		boolean result = true;
		
		if(root.isVar() || root.isNum())
			return false;
		
		//right might be a fraction, so we keep it as is, only checking if it is fraction of ints, and take its value
		NumType valR = null;
		if(root.GetRight() != null)
			valR = MathEngine.isIntFrac(root.GetRight());
		if(root.GetNodeType() == NodeType.plus)
		{
			if(valR !=null && root.GetLeft().isInt())
			{
				NumType valL = new NumType(((Num)root.GetLeft()).GetNumTypeValue());
				val = NumType.add(valL, valR);
				equation.setFingerMove(FingerMove.clickBetween(root.GetLeft(), root.GetRight(), FingerLocalizer.getSimplify()));
				
				MathEngine.replace(new Num(val), root, equation.currentStage.getRoots());
				
				return result;
			}
		} else if(root.GetNodeType() == NodeType.minus)
		{
			if(valR !=null && root.GetLeft().isInt())
			{
				NumType valL = new NumType(((Num)root.GetLeft()).GetNumTypeValue());
				val = NumType.subtract(valL, valR);
				
				MathEngine.replace(new Num(val), root, equation.currentStage.getRoots());
				return result;
			}
		}
		
		if(root.GetNodeType() == NodeType.PlusMinusChain)
		{
			PlusMinusChain chain = (PlusMinusChain)root;
			if(chain.sons.length == 2 && chain.sons[0].node.isInt() && 
					(valR = MathEngine.isIntFrac(chain.sons[1].node))!=null 
					//TODO - support more fractions/numbers
					)
			{
				NumType valL = ((Num)chain.sons[0].node).GetNumTypeValue();
				// If both signs are the same the parts are added, otherwise subtracted, and then
				// the result is negated when the first son is negative. For example, -2 - 1/3
				// gives -(2+1/3) = -7/3.
				if(chain.sons[0].op == chain.sons[1].op)
					val = NumType.add(valL, valR);
				else
					val = NumType.subtract(valL, valR);
				if(chain.sons[0].op == Op.Minus)
					val = val.negative();
				MathEngine.replace(new Num(val), root, equation.currentStage.getRoots());
				return result;
			}
		}
		
		result = false;
		if(root.GetLeft()!=null && createMixedNubersRec(root.GetLeft(), equation, forFingerMove))
			result = true;
		if(root.GetRight()!=null && createMixedNubersRec(root.GetRight(), equation, forFingerMove))
			result = true;
		
		if(root instanceof ChainOp)
		{
			ChainOp chain = (ChainOp)root; 
			for(int i=0; i<chain.sons.length; i++)
			{
				if(createMixedNubersRec(chain.sons[i].node, equation, forFingerMove))
					result = true;
			}
		}
		return result;
	}
	

/**
 * Solver steps for systems of linear equations and for collecting like terms in a plus/minus
 * chain. Each step records stages, markings and finger moves on the Equation it is given.
 */

    /**
     * Holds one flag per root, true once that root has been solved for its single variable and
     * substituted into the others. It is shared static state, so concurrent solves would overwrite
     * each other's flags.
     */
    //solves a set of two equations by substitution
    private static SolverRes solveSubstitution(Equation equation, boolean forFingerMove, MathContext context, Vector<INode> cantBeZero) {
        // Counts substitutions that returned no variable name. Once it exceeds twice the root
        // count, the solve gives up with an error.
        int assignFailCount = 0;
        SolverRes tmp;
            
        // Only a system of exactly two roots is handled here. Any other count returns
        // Reason.NoSolution.
        if (equation.currentStage.getRoots().length == 2) {
            createMixedNumbers(equation, forFingerMove);
            equation.setProblemType(enumProblemType.Linear2EqSubstitution);
            // The substitution strategy is announced only when at least one equation holds more
            // than one variable. For example, x=3 and y=2 need no substitution.
            if (MathEngine.getVarsList(equation.currentStage.getRoots()[0]).size() > 1 || MathEngine.getVarsList(equation.currentStage.getRoots()[1]).size() > 1)
                equation.addStrategy(0, SolverLocalizer.getSolveBySubstitution(), null, null);
            Vector<String> vars = MathEngine.getVarsList(equation.currentStage.getRoots());
            Vector<String> assignedVars = new Vector<>();
            updateSolveAndAssigned(vars, equation, context);
            // Caps the loop at 99 passes. When the cap is hit without finishing, the result is
            // EndlessLoop rather than a hang.
            int iterationsCount = 100;
            boolean done = false;
            while (!done && --iterationsCount > 0){
                int n = equation.currentStage.getRoots().length;
                // Substitution can reduce the system to one root. That root is then solved as a
                // single linear equation and the method returns at once.
                if (n == 1) {
                    tmp = solveLinear(equation, new ByRef<VarToSolve>(new VarToSolve(null, 0)), forFingerMove, context, cantBeZero);
                    addQED(equation, tmp);
                    return tmp;
                }
                else {
                    if (isAllSolvedAndAssigned(n)) {
                        done = true;
                        break;
                    }                        
                    int[] varsCount =  new int[n];
                    boolean changed = false;
                    for (int i = 0;i < n;i++) {
                        varsCount[i] = MathEngine.getVarsList(equation.currentStage.getRoots()[i]).size();
                        // A root with exactly one variable that has not yet been handled is solved
                        // first, because it yields a value directly.
                        if (varsCount[i] == 1 && !solvedAndAssigned[i]) {
                            // The roots are cloned so that one root can be solved in isolation
                            // without losing the others. The solved root is put back into the
                            // clone afterwards.
                            INode[] rootsClone = MathEngine.cloneWithPos(equation.currentStage.getRoots());
                            int rootInd = i;
                            //solve according to the (single) variable
                            if (rootInd == 0)
                                equation.addCommentStage(SolverLocalizer.getFirstEquationIs());
                            else
                                equation.addCommentStage(SolverLocalizer.getSecondEquationIs());
                            equation.currentStage.setRoots(rootsClone[rootInd].Clone());
                            ByRef<VarToSolve> tmpVarToSolve = new ByRef<VarToSolve>(new VarToSolve(null, 0));
                            tmp = solveLinear(equation, tmpVarToSolve, forFingerMove, context, cantBeZero);
                            // solveLinear leaves its result as root 0 of the current stage. That
                            // result is copied back to the original index.
                            rootsClone[rootInd] = equation.currentStage.getRoots()[0].Clone();
                            // The flags are recomputed from the updated clone, not from the
                            // current stage, which still holds the single root.
                            updateSolveAndAssigned(vars, new Equation(rootsClone, Relation.AND), context);
                            // If solving this root completed the whole system, QED is added and
                            // the method returns before any substitution.
                            if (isAllSolvedAndAssigned(vars.size())) {
                                addQED(equation, tmp);
                                return tmp;
                            }
                            equation.saveRootsForStep(true);
                            equation.currentStage.setRoots(rootsClone);
                            
                            //assign (if found)
                            
                            try {
                                // The stage count is recorded before assign so that the "assign to
                                // other equation" comment is inserted ahead of the stages assign
                                // creates.
                                int indexBeforeAssign = equation.getStagesCount();
                                String varNameAssigned = assign(equation, i);
                                if (varNameAssigned != null)
                                    equation.addCommentStageAt(indexBeforeAssign, SolverLocalizer.getAssignToOtherEq(), null, new Var(varNameAssigned, null));
                            } catch (Exception e) {
                                tmp = new SolverRes(enumEquationSetStatus.Error, SolverRes.getReasonString(SolverRes.assignError, null, equation.currentStage.getRoots().length), i, null);                                    
                                return tmp;
                            }
                            // The root is marked done only after a successful assign. An exception
                            // leaves the flag unset and returns an error instead.
                            solvedAndAssigned[i] = true;
                            
                            changed = true;
                            // Only one root is processed per pass. The loop then re-reads the
                            // roots, since substitution changed them.
                            break;
                        }
                    }
                    if (!changed) {
                        // When no root has a single unsolved variable, a variable is chosen for
                        // one root to be solved by name, using varsCount from the pass above.
                        ByRef<VarToSolve> varToSolve = new ByRef<VarToSolve>(getEasiestVarToSolve(equation.currentStage.getRoots(), solvedAndAssigned, assignedVars, varsCount));
                        if (varToSolve.element != null) {                            
                            INode[] rootsClone = MathEngine.cloneWithPos(equation.currentStage.getRoots());
                            int rootInd = varToSolve.element.rootInd;

                            //solve the selected root
                            if (rootInd == 0)
                                equation.addCommentStage(SolverLocalizer.getFirstEquationIs());
                            else
                                equation.addCommentStage(SolverLocalizer.getSecondEquationIs());
                            
                            equation.currentStage.setRoots(rootsClone[rootInd]);
                            ByRef<VarToSolve> tmpVarToSolve = new ByRef<VarToSolve>(new VarToSolve(varToSolve.element.varName, 0));
                            solveLinear(equation, tmpVarToSolve, forFingerMove, context, cantBeZero);
                            // Unlike the single-variable branch, this call saves the stage without
                            // the true flag.
                            equation.saveRootsForStep();
                            rootsClone[rootInd] = equation.currentStage.getRoots()[0].Clone();
                            equation.currentStage.setRoots(rootsClone);
                            try {
                            // assign
                                int beforeAssign = equation.getStagesCount();
                                String varName = assign(equation, varToSolve.element.rootInd);
                                if (varName == null) {
                                    assignFailCount++;
                                    // A null name means nothing was substituted. Tolerating up to
                                    // 2*n failures lets later passes retry before the method stops
                                    // with an error.
                                    if (assignFailCount > equation.currentStage.getRoots().length * 2) {
                                        tmp = new SolverRes(enumEquationSetStatus.Error, SolverRes.getReasonString(SolverRes.assignError, null, equation.currentStage.getRoots().length), varToSolve.element.rootInd, null);                                    
                                        return tmp;
                                    }
                                }
                                // A null name is still added to assignedVars, and a comment stage
                                // is added for it.
                                assignedVars.add(varName);
                                changed = true;

                                equation.addCommentStageAt(beforeAssign, SolverLocalizer.getAssignToOtherEq(), null, new Var(varName, null));
                            } catch (Exception e) {
                                try {
                                    Utils.warning(e);
                                } catch (Exception e1) {}
                                tmp = new SolverRes(enumEquationSetStatus.Error, SolverRes.getReasonString(SolverRes.assignError, null, 0), varToSolve.element.rootInd, null);
                                return tmp;
                            }
                            
                        }
                    }
                }
            }
            if (!done) {
                tmp = new SolverRes(enumEquationSetStatus.EndlessLoop, SolverRes.getReasonString(SolverRes.unableToSolve, null, 0), -1, null);
                return tmp;
            }
            //remove the first of prevRoots if the first two stages are identical
            if (equation.prevRoots.size() > 2) {
                EquationStage stage0 = equation.getPrevStage(0);
                EquationStage stage1 = equation.getPrevStage(1);
                boolean identical = true;
                for (int i = 0;i < stage0.getRoots().length;i++) {
                    if (!stage0.getRoots()[i].isEqual(stage1.getRoots()[i])) {
                        identical = false;
                        break;
                    }
                }
                if (identical)
                    equation.prevRoots.removeElementAt(0);
            }
            tmp = new SolverRes(enumEquationSetStatus.OK, null, -1, null);
            return tmp;
        }
        else {
            tmp = new SolverRes(enumEquationSetStatus.Error, Reason.NoSolution, -1, null);
            return tmp;
        }
    }
    /**
     * Performs one simplification step on a plus/minus chain and returns after the first change it
     * makes. It returns null when the chain is no longer in the equation or nothing could be
     * combined.
     */
    static SolverStepRes collectMonoms(Equation equation, PlusMinusChain chain, boolean addAdjacentOnly) {
        SolverStepRes res;
        chain.removeBogusChains(equation.currentStage.getRoots(), new NodeState());
        // removeBogusChains may detach this chain from the roots. The ID lookup detects that case,
        // and the method then returns null.
        if (equation.find(chain.getID()) == null)
            res = null;
        else {
            int rootInd = equation.getUnderRootInd(chain);
            if (!addAdjacentOnly) {
                boolean changed = false;
                Vector<INode> from = new Vector<>();
                // Each term is compared with every later term, scanning from the end. Removing
                // index j during the scan therefore never shifts an index still to be visited.
                for (int i = 0;i < chain.sons.length - 1;i++) {
                    Monom m = Monom.createSimplifiedMonom(chain.sons[i].node.Clone()) , mj;
                    Monom total;
                    if (m != null) {
                        total = m.Clone();
                        for (int j = chain.sons.length - 1;j > i;j--) {
                            if (i != j) {
                                mj = Monom.createSimplifiedMonom(chain.sons[j].node.Clone());
                                if (mj != null && Monom.canAddSubtract(m, mj)) {
                                    if (!changed) {
                                        changed = true;
                                        // Roots are saved only once, before the first merge, so
                                        // that the whole combination forms a single step.
                                        equation.saveRootsForStep();
                                    }
                                    // A matching operator means both terms carry the same sign
                                    // relative to term i, so they are added; otherwise subtracted.
                                    // For example, +3x and -2x give 3x-2x=x.
                                    if (chain.sons[j].op == chain.sons[i].op)
                                        total = Monom.add(total, mj);
                                    else
                                        total = Monom.subtract(total, mj);
                                    from.add(chain.sons[j].node);
                                    chain.removeSon(j);
                                }
                            }
                        }
                        if (changed) {
                            CalculateMarking cm = new CalculateMarking(rootInd);
                            from.add(chain.sons[i].node);
                            cm.setFrom(from);
                            equation.setLastMarking(cm);

                            // A zero total removes term i altogether, so that a term like 0x does
                            // not remain in the chain.
                            if (total.isZero())
                                chain.removeSon(i);
                            else {
                                chain.sons[i].node = total.getNode();
                                chain.sons[i].node.SetParent(chain);
                            }
                            // Signs are normalised after the replacement, since the combined total
                            // may be negative.
                            MathEngine.adjustSigns(chain, false);
                            return new SolverStepRes(enumSolveEqStatus.OK, enumSolvingOp.Tzimtzum);
                        }
                    }
                }
            }

            Vector<Integer> numsIndices = new Vector<>();
            Vector<Integer> varsIndices = new Vector<>();
            int i;
            for (i = 0;i < chain.sons.length;i++)
                if (chain.sons[i].node.isNumeric())
                    numsIndices.add(i);
                else
                    varsIndices.add(i);
            
            // With three or more numbers, a fraction anywhere among them makes all of them be
            // summed in one step. A Num counts as a fraction when it is not stored as a double and
            // its denominator is not 1.
            if (numsIndices.size() > 2) {   //sum numbers
                boolean hasFractions = false;
                for (i = 0;i < numsIndices.size();i++) {
                    INode n = chain.sons[numsIndices.get(i)].node;
                    if (n.is(NodeType.frac) || n.is(NodeType.TimesFracChain) && ((TimesFracChain)n).hasFrac()) {
                        hasFractions = true;
                        break;
                    }
                    if (n.is(NodeType.num)) {
                        Num num = (Num)n;
                        if (num.GetRepMethod() != enumRepMethod.Double && num.GetMechane() != 1) {
                            hasFractions = true;
                            break;
                        }
                    }
                        
                    
                }
                if (hasFractions) {
                    int[] arr = new int[numsIndices.size()];
                    for (i = 0;i < numsIndices.size();i++)
                        arr[i] = numsIndices.get(i);
                    // A click is shown when the first two numbers are adjacent in the chain.
                    // Otherwise a path between them is shown.
                    if (arr[1] == arr[0] + 1)
                        equation.setFingerMove(FingerMove.clickBetween(chain.sons[arr[0]].node, chain.sons[arr[1]].node, FingerLocalizer.getSimplify()));
                        else
                            equation.setFingerMove(FingerMove.path(chain.sons[arr[0]].node, chain.sons[arr[1]].node, FingerLocalizer.getSimplify()));
                    return sumNumbers(chain, arr, equation, rootInd);
                }
            }
        
            if (numsIndices.size() > 1) {   //sum adjacent (numeric) chain.sons in a chain (if found)
                i = 0;
                    // Here i is always 0, so this always pairs the first two numeric terms. This
                    // return makes the later "sum all the numbers" branch unreachable.
                    if (i < numsIndices.size() - 1) {
                        int ind1 = numsIndices.get(i), ind2 = numsIndices.get(1);
                            if (ind1 + 1 == ind2)
                                equation.setFingerMove(FingerMove.clickBetween(chain.sons[ind1].node, chain.sons[ind2].node, FingerLocalizer.getSimplify()));
                            else
                                equation.setFingerMove(FingerMove.path(chain.sons[ind1].node, chain.sons[ind2].node, FingerLocalizer.getSimplify()));
                        return sumNumbers(chain, new int[] {ind1, ind2}, equation, rootInd);
                        
                    }
            }
        
            if (varsIndices.size() > 1) {   //sum adjacent (and similar) monoms
                for (i = 0;i < varsIndices.size() - 1;i++) {  //find two adjacent non-numeric's
                    // Only terms that sit next to each other in the chain are combined here.
                    // Similar but separated terms are left to the last branch.
                    if (varsIndices.get(i) + 1 == varsIndices.get(i+1)) {
                        int ind1 = varsIndices.get(i), ind2 = varsIndices.get(i+1);

                        Monom m1 = Monom.createSimplifiedMonom(chain.sons[ind1].node.Clone());
                        Monom m2 = Monom.createSimplifiedMonom(chain.sons[ind2].node.Clone());
                        if (m1 != null && m2 != null && Monom.canAddSubtract(m1, m2)) {
                            if (ind1 + 1 == ind2)
                                equation.setFingerMove(FingerMove.clickBetween(chain.sons[ind1].node, chain.sons[ind2].node, FingerLocalizer.getSimplify()));
                            else
                                equation.setFingerMove(FingerMove.path(chain.sons[ind1].node, chain.sons[ind2].node, FingerLocalizer.getSimplify()));

                            //add and replace
                            Monom mRes;
                            if (chain.sons[ind1].op == chain.sons[ind2].op)
                                mRes = Monom.add(m1, m2);
                            else
                                mRes = Monom.subtract(m1, m2);
                            equation.saveRootsForStep(true);
                            CalculateMarking marking = new CalculateMarking(rootInd);
                            marking.setFrom(new INode[] {chain.sons[ind1].node.Clone(), chain.sons[ind2].node.Clone()});
                            equation.setLastMarking(marking);
                            // A negative result is stored as a positive monom with the operator
                            // flipped. For example, +2x-5x becomes -3x, kept as a minus operator
                            // on 3x.
                            if (mRes.getCoeff().Value < 0) {
                                mRes.negate();
                                chain.sons[ind1].op = chain.sons[ind1].op.getFlippedOp();
                            }
                            MathEngine.replace(mRes.getNode(), chain.sons[ind1].node, equation.currentStage.getRoots());

                            // ind2 is removed after ind1 is replaced. Since ind2 is greater than
                            // ind1, the removal does not shift ind1.
                            chain.removeSon(ind2);
                            return new SolverStepRes(enumSolveEqStatus.OK, null);
                        }
                    }
                }
            }
                
            if (numsIndices.size() > 1) { // sum all the numbers into one
                i = 0;
                int ind1 = numsIndices.get(i), ind2 = numsIndices.get(i + 1);
                if (ind1 + 1 == ind2)
                    equation.setFingerMove(FingerMove.clickBetween(chain.sons[ind1].node, chain.sons[ind2].node, FingerLocalizer.getSimplify()));
                else
                    equation.setFingerMove(FingerMove.path(chain.sons[ind1].node, chain.sons[ind2].node, FingerLocalizer.getSimplify()));
                equation.saveRootsForStep(true);
                CalculateMarking marking = new CalculateMarking(rootInd);
                
                Vector<INode> from = new Vector<>();
                NumType total;
                Num num;
                total = NumType.Zero;
                // Numbers are removed from the highest index down so that the stored indices stay
                // valid. Their sum is then appended at the end of the chain.
                for (i = numsIndices.size() - 1;i >= 0;i--) {
                    int ind = numsIndices.get(i);
                    num = (Num)chain.sons[ind].node;
                    if (chain.sons[ind].op == Op.Plus)
                        total = NumType.add(total, num.GetNumTypeValue());
                    else
                        total = NumType.subtract(total, num.GetNumTypeValue());
                    from.add(chain.sons[ind].node.Clone());
                    chain.removeSon(ind);
                }
                // A zero sum adds nothing back. A negative sum is added as its magnitude with a
                // minus operator.
                if (total.Value != 0) {
                    if (total.Value > 0)
                        chain.addSon(new NodeOp(new Num(total), Op.Plus));
                    else
                        chain.addSon(new NodeOp(new Num(total.negative()), Op.Minus));
                }
                marking.from = new INode[from.size()];
                from.toArray(marking.from);
                equation.setLastMarking(marking);
                res = new SolverStepRes(enumSolveEqStatus.OK, null);
            }
            else if (varsIndices.size() > 1) { // sum similar monoms
                boolean changed = false;
                Monom[] monoms = new Monom[varsIndices.size()];
                boolean[] used = new boolean[varsIndices.size()];
                Monom m;
                for (i = 0;i < varsIndices.size();i++) {
                    used[i] = false;
                    // Monom.create may return null for a term it cannot read as a monom. Such
                    // entries are skipped when searching for pairs.
                    m = Monom.create(chain.sons[varsIndices.get(i)].node);
                    monoms[i] = m;
                }
                for (i = 0;i < monoms.length - 1;i++)
                    if (monoms[i] != null) {
                        for (int j = i + 1;j < monoms.length;j++)
                            if (monoms[j] != null && Monom.canAddSubtract(monoms[i], monoms[j])) {
                                if (varsIndices.get(i) + 1 == varsIndices.get(j))
                                    equation.setFingerMove(FingerMove.clickBetween(chain.sons[varsIndices.get(i)].node, chain.sons[varsIndices.get(j)].node, FingerLocalizer.getSimplify()));
                                else
                                    equation.setFingerMove(FingerMove.path(chain.sons[varsIndices.get(i)].node, chain.sons[varsIndices.get(j)].node, FingerLocalizer.getSimplify()));
                                if (chain.sons[varsIndices.get(i)].op == chain.sons[varsIndices.get(j)].op)
                                    monoms[i] = Monom.add(monoms[i], monoms[j]);
                                else
                                    monoms[i] = Monom.subtract(monoms[i], monoms[j]);

                                used[i] = true;
                                used[j] = true;
                                changed = true;
                                monoms[j] = null;
                            }
                        // Only the first term that found partners is merged. Term i absorbs every
                        // later compatible term j, and each absorbed slot is nulled.
                        if (changed)
                            break;
                    }
                if (changed) {
                    equation.saveRootsForStep(true);
                    Vector<INode> fromVec = new Vector<>();
                    // Walking backwards keeps indices valid while absorbed terms (null monoms) are
                    // removed from the chain.
                    for (i = varsIndices.size() - 1;i >= 0;i--) {
                        MathVerifier.checkPointers(equation, true);
                        int ind = varsIndices.get(i);
                        if (used[i]) {
                            fromVec.add(chain.sons[ind].node);
                            if (monoms[i] == null)
                                chain.removeSon(ind);
                            else {
                                // A negative merged coefficient is made positive and the term's
                                // operator is flipped, so the chain keeps a sign-free monom.
                                if (monoms[i].getCoeff().Value < 0) {
                                    monoms[i].negate();
                                    chain.sons[ind].op = (chain.sons[ind].op == Op.Plus) ? Op.Minus : Op.Plus;

                                }
                                equation.replace(monoms[i].getNode(), chain.sons[ind].node);
                            }
                        }
                    }
                    CalculateMarking marking = new CalculateMarking(rootInd);
                    INode[] from = new INode[fromVec.size()];
                    fromVec.toArray(from);
                    marking.setFrom(from);
                    equation.setLastMarking(marking);
                    return new SolverStepRes(enumSolveEqStatus.OK, null);
                }
                res = null;
            }
            else
                res = null;
        }
        return res;
        }

/**
 * Performs at most one visible solving step per call and reports it through SolverStepRes; callers
 * call it repeatedly until the status stops being OK with a change.
 */

	// Performs a single solving step on the subtree under root.
	static SolverStepRes solveOneStep(Equation e, INode root, ByRef<VarToSolve> vts, int level,
			boolean inMove, MathContext ctx)
	{
		SolverStepRes res;
		if (vts == null) return null;

		// Guarantees vts.element is non-null from here on, so the later branches can read and
		// write its varName and rootInd directly.
		if (vts.element == null) vts.element = new VarToSolve(null, -1);

		// A bare variable, a bare number, or a variable raised to a numeric power cannot be
		// reduced further here, so each returns Failed and lets the caller try a sibling subtree.
		if (root.isVar()) // already solved
			return new SolverStepRes(enumSolveEqStatus.Failed, null);

		if (root.isNum()) // error ... too numeric
			return new SolverStepRes(enumSolveEqStatus.Failed, null);

		if (root.is(NodeType.exp) &&
		    root.GetLeft().isVar() &&
		    root.GetRight().isNum()) // already solved
		    return new SolverStepRes(enumSolveEqStatus.Failed, null);

		int rootInd;

		// Because vts.element was just made non-null, rootInd is taken from the VarToSolve; with a
		// fresh one it is -1.
		if (vts.element == null)
			rootInd = e.getUnderRootInd(root);
		else
			rootInd = vts.element.rootInd;

		// try tzimtzum on the variable first
		res = tzimtzumVar(e, root, rootInd);

		if (res != null && res.changed)
		    return res;

		// The rest of the method works on the chain form of root (PlusMinusChain or
		// TimesFracChain), not on the original binary tree.
		INode node = MathEngine.buildChains(root, e.currentStage.getRoots(), false, true);

		// 1) remove 0's and 1's
		res = remove01s(node, rootInd, e, ctx);

		// Removing zeros and ones takes priority over any other simplification, so later branches
		// never see trivial factors or terms.
		if (res.changed) return res;

		// For an absolute value, the inner expression is solved first. Only when that fails and
		// the inner part is fully numeric is |v| replaced by v, or by -v when v is negative.
		// Example: |3-5| gives -2, so it becomes 2. Evaluation errors are swallowed and leave the
		// node as it is.
		if (node.is(NodeType.Abs))
		{
			res = solveOneStep(e, node.GetLeft(), vts, level, inMove, ctx);

			if (res != null)
			{
				if (res.status != enumSolveEqStatus.Failed)
					return res;
				else {
					if (node.GetLeft().isNumeric())
					{
						try
						{
							NumType val = node.GetLeft().Eval();
							
							e.saveRootsForStep(true);
							
							if (val.Value >=0)
							{
								e.setLastComment("<node>", null, new Eq(new Num(val), 				node.cloneWithPos()), rootInd);
								MathEngine.replace(new Num(val), 		node, e.currentStage.getRoots());
							}
							else
							{
								e.setLastComment("<node>", null, new Eq(new Num(val.negative()), 	node.cloneWithPos()), rootInd);
								MathEngine.replace(new Num(val.negative()), node, e.currentStage.getRoots());
								
							}
						}
						catch(Exception ex)
						{}
					}
				}
					
			}	
		}
		// A derivative only solves its right child here; on failure it falls through to the
		// generic handling below.
		if (node.is(NodeType.Derive))
		{
			res = solveOneStep(e, node.GetRight(), vts, level, inMove, ctx);

			if (res != null && res.status != enumSolveEqStatus.Failed)
				return res;
		}
		
		// Collecting exponents counts as a step on its own and skips every numeric evaluation
		// branch in this call.
		if (collectExponentsRec(e, node, rootInd, true))
		{
			res = new SolverStepRes(enumSolveEqStatus.OK, null);
		}
		else
		if (node.is(NodeType.divide) && node.GetRight().isNum() && node.GetLeft().isNum()) {
			// In a numeric division, a result that stays an integer is evaluated directly. When
			// the divisor is a fraction, the step is split into two recorded steps, each preceded
			// by saveRootsForStep so the user sees the reciprocal being formed before the final
			// value. Any evaluation error turns into Failed instead of propagating.
			try {
				NumType n1 = node.GetRight().EvalOrNull();
				NumType n2 = node.GetLeft().EvalOrNull();
				if (n1.isInt() && n2.isInt() && NumType.Divide(n1, n2).isInt())
				{
					e.setLastMarking(new CalculateMarking(rootInd, new INode [] { node } ));
					e.replace(new Num(node.Clone().Eval()), node);
					res = new SolverStepRes(enumSolveEqStatus.OK, null);
				}
				else
					if (n1.isInt() && !n2.isInt() && n2.IntVal != 0)
				{
					// move denominator up
					e.setLastMarking(new CalculateMarking(rootInd, new INode [] { node.GetRight() } ));
					e.replace(new Num(n2.GetMoneAsFrac(), n2.Mechane), node.GetRight());
					e.saveRootsForStep();
					e.setLastMarking(new CalculateMarking(rootInd, new INode [] { node } ));
					INode f = new Frac(new Times(new Num(n1), new Num(n2.Mechane)), new Num(n2.GetMoneAsFrac()));
					e.replace(f, node);
					e.saveRootsForStep();
					INode n = new Num(node.Clone().Eval());
					e.replace(n, f);

					res = new SolverStepRes(enumSolveEqStatus.OK, null);
			}
				else
				{
					e.setLastMarking(new CalculateMarking(rootInd, new INode [] { node } ));
					e.replace(new Num(node.Clone().Eval()), node);
					res = new SolverStepRes(enumSolveEqStatus.OK, null);
				}
			} catch (Exception exc) {
				res  = new SolverStepRes(enumSolveEqStatus.Failed, null);
			}
		}
		else
		if (node.is(NodeType.frac) && node.GetRight().isInt() && node.GetLeft().isInt())
		{
			// An integer-over-integer fraction is rewritten as a single fractional Num built from
			// the two integer values, without being reduced here. The casts to int truncate any
			// larger or non-integral Value.
			try
			{
				NumType n1 = node.GetRight().EvalOrNull();
				NumType n2 = node.GetLeft().EvalOrNull();

				
				MathEngine.replace(new Num(0, (int)n1.Value, (int)n2.Value), node, e.currentStage.getRoots());
				
				res  = new SolverStepRes(enumSolveEqStatus.OK, null);
			}
			catch (Exception exc)
			{
				res  = new SolverStepRes(enumSolveEqStatus.Failed, null);
			}
		}
		else
		if (node.is(NodeType.frac) && node.GetRight().isInt() && node.GetLeft().isInt())
		{
			try
			{
				NumType n1 = node.GetRight().EvalOrNull();
				NumType n2 = node.GetLeft().EvalOrNull();

				if (n1.isInt() && n2.isInt() && NumType.Divide(n1, n2).isInt())
				{
					e.setLastMarking(new CalculateMarking(rootInd, new INode [] { node } ));
					e.replace(new Num(node.Clone().Eval()), node);
					res = new SolverStepRes(enumSolveEqStatus.OK, null);
				}
				else
					if (n1.isInt() && !n2.isInt() && n2.IntVal != 0)
				{
					// move denominator up
					e.setLastMarking(new CalculateMarking(rootInd, new INode [] { node.GetRight() } ));
					e.replace(new Num(n2.GetMoneAsFrac(), n2.Mechane), node.GetRight());
					e.saveRootsForStep();
					e.setLastMarking(new CalculateMarking(rootInd, new INode [] { node } ));
					INode f = new Frac(new Times(new Num(n1), new Num(n2.Mechane)), new Num(n2.GetMoneAsFrac()));
					e.replace(f, node);
					e.saveRootsForStep();
					INode n = new Num(node.Clone().Eval());
					e.replace(n, f);

					res = new SolverStepRes(enumSolveEqStatus.OK, null);
				}
				else
				{
					e.setLastMarking(new CalculateMarking(rootInd, new INode [] { node } ));
					e.replace(new Num(node.Clone().Eval()), node);
					res = new SolverStepRes(enumSolveEqStatus.OK, null);
				}
			}
			catch (Exception exc) {
				res  = new SolverStepRes(enumSolveEqStatus.Failed, null);
			}
		}
		else
		if ((node.is(NodeType.times) || node.is(NodeType.frac) || node.is(NodeType.plus) || node.is(NodeType.minus)) &&
				(node.GetLeft().isNum() && node.GetRight().isNum()))
		{
			// The "simplify" finger hint is set only when no earlier step has chosen one, so an
			// existing hint is kept.
			if (e.fingerMove == null) e.fingerMove = FingerMove.click(node, FingerLocalizer.getSimplify());

			try
			{
				// The roots are saved before the replacement so the previous form stays available
				// as the prior step.
				e.saveRootsForStep(true);
				MathEngine.replace(new Num(node.Clone().Eval()), node, e.currentStage.getRoots());
				res = new SolverStepRes(enumSolveEqStatus.OK, null);
			}
			catch (Exception exc) {
				res = new SolverStepRes(enumSolveEqStatus.Failed, null);
			}
		}
		else
		{

			// 2) look for a variable
			if (node.GetLeft() != null) {
				res = solveOneStep(e, node.GetLeft(), vts, level, inMove, ctx);
				if (res.status == enumSolveEqStatus.Error ||
				    (res.changed && res.status == enumSolveEqStatus.OK))
					return res;
			}

			if (node.GetRight() != null) {
				res = solveOneStep(e, node.GetRight(), vts, level, inMove, ctx);
				if (res.status == enumSolveEqStatus.Error||
					(res.changed && res.status == enumSolveEqStatus.OK))
					return res;
			}

			// search inside mathops
			if (node instanceof ChainOp)
			{
				ChainOp chain = (ChainOp) node;
				for (int i = 0; i < chain.sons.length; i++) {
					res = solveOneStep(e, chain.sons[i].node, vts, level, inMove, ctx);
					if ((res.changed && res.status == enumSolveEqStatus.OK)
					|| (res.status == enumSolveEqStatus.Error))
						return res;
				}
			}
			
			if (node.is(NodeType.PlusMinusChain))
			{
				PlusMinusChain chain = (PlusMinusChain) node;

				if (inMove)
					fingerSimplifyStep(chain, e);

				// 3) simplify chains
				res = collectMonoms(e, chain, true);

				if (res != null)
					return res;

				{
					res = collectMonoms(e, chain, false);
					if (res != null)
						return res;
				}
			}
			else
			if (node.isEqualityOp()) {
					// 4) try matching varToSolve into an equation and solving it
					// todo: we should lazily move to the required side
					Vector<String> lvars = MathEngine.getVarsList(node.GetLeft());
					Vector<String> rvars = MathEngine.getVarsList(node.GetRight());

					Vector<String> lexps = MathEngine.getExpList(node.GetLeft());
					Vector<String> rexps = MathEngine.getExpList(node.GetRight());

					// When no variable to solve is known, it is picked from the equation. A single
					// variable is used as is, and with several the first listed one is taken. With
					// no variables and two numeric sides, the result is AnySolution or NoSolution
					// depending on whether the sides are equal; otherwise evaluation is left to
					// other steps.
					if (vts.element == null || vts.element.varName == null)
					{
						Vector<String> vars = MathEngine.getVarsList(node);
						if (vars.size()==1)
						{
							vts.element.varName = vars.get(0);
						} else {
							if (vars.isEmpty()) {
								// check whether the numeric equality holds
								if (node.GetLeft().isNum() && node.GetRight().isNum()) {
									if
									(
										node.GetLeft().EvalOrNull().isEqual(node.GetRight().EvalOrNull())) {
										return new SolverStepRes(enumSolveEqStatus.AnySolution, null);
									}
									else
										return new SolverStepRes(enumSolveEqStatus.NoSolution, null);
								}
								else
								return new SolverStepRes(enumSolveEqStatus.OK, null); // no more equation-handling methods, we can only evaluate
							}
							else
								vts.element.varName = vars.get(0); // take the first var as a default
						}
					}
					// single leftvar only, skip

					if (node.GetLeft() != null
							&& node.GetLeft().isVar() && ((Var) node.GetLeft()).getName().equalsIgnoreCase(
							vts.element.varName))
					{
						if (!rvars.contains(vts.element.varName))
							return new SolverStepRes(enumSolveEqStatus.Failed, null);
					}

					// single rightvar only, skip
					if (node.GetRight() != null
							&& node.GetRight().isVar() && node.GetRight().toFlatString().equalsIgnoreCase(
							vts.element.varName))
					{
						if (!lvars.contains(vts.element.varName))
							return new SolverStepRes(enumSolveEqStatus.Failed, null);
					}

					// A squared variable against a number is not handled by moving terms, so it
					// returns Failed for another solver to take over.
					if (node.GetLeft().isVarSquared() && node.GetRight().isNum())
						return new SolverStepRes(enumSolveEqStatus.Failed, null);

					if (node.GetRight().isVarSquared() && node.GetLeft().isNum())
						return new SolverStepRes(enumSolveEqStatus.Failed, null);

					// lets be appropriately lazy
					if (level > 0)
					{
						if (lvars.isEmpty())
						{
							// move numbers to left
							if (findAndMove(node.GetRight(),
												node.GetLeft(), "num", vts.element.rootInd, e) == enumSolveEqStatus.OK)
								return new SolverStepRes(enumSolveEqStatus.OK, enumSolvingOp.MoveNumLeft);

							// TODO move x|(x-1)

							// move other var to left, in case of 2 or more rightvars in equation, choose other than the one in vts
							if (rvars.size() > 1)
							{
								String varToExtract = differentVar(vts.element.varName, rvars);
								if (varToExtract != null)
								{
									if (findAndMove(node.GetRight(), node.GetLeft(), varToExtract, vts.element.rootInd, e) == enumSolveEqStatus.OK)
										return new SolverStepRes(enumSolveEqStatus.OK, enumSolvingOp.MoveOtherVarLeft);
								}
							}
						}
						else if (rvars.isEmpty())
						{
							// move to right
							if (findAndMove(node.GetLeft(), node.GetRight(), "num", vts.element.rootInd, e) == enumSolveEqStatus.OK)
								return new SolverStepRes(enumSolveEqStatus.OK, enumSolvingOp.MoveNumRight);

							// move other var to right, in case of 2 or more leftvars in equation, choose other than the one in vts
							if (lvars.size() > 1)
							{
								node = e.currentStage.getRoots() [vts.element.rootInd];
								String varToExtract = differentVar(vts.element.varName, lvars);
								if (varToExtract != null)
								{
									if (findAndMove(node.GetLeft(), node.GetRight(), varToExtract, vts.element.rootInd, e) == enumSolveEqStatus.OK)
										return new SolverStepRes(enumSolveEqStatus.OK, enumSolvingOp.MoveOtherVarRight);
								}
							}
						}
						else
						{
							// have a var in rvars
							boolean inR = hasVar(vts.element.varName, rvars);
							boolean inL = hasVar(vts.element.varName, lvars);

							// When the target variable appears on neither side, the target
							// switches to the first variable on the right, and the side checks are
							// repeated for it.
							if (!inR && !inL)
							{
								// switch vts to rvars[0] and proceed
								vts.element.varName = rvars.get(0);
								inR = hasVar(vts.element.varName, rvars);
								inL = hasVar(vts.element.varName, lvars);

								// note : shouldnt we move the rest to right, as otherwise we forgot the original vts
							}

						if (inR && !inL)
							{
								// exists in right only, move right num to left and the other var to left
								if (findAndMove(node.GetRight(), node.GetLeft(), "num", vts.element.rootInd, e) == enumSolveEqStatus.OK)
									return new SolverStepRes(enumSolveEqStatus.OK, enumSolvingOp.MoveNumLeft);

								String varToExtract = differentVar(vts.element.varName, lvars);
								if (varToExtract != null)
								{
									if (findAndMove(node.GetRight(), node.GetLeft(), varToExtract, vts.element.rootInd, e) == enumSolveEqStatus.OK)
										return new SolverStepRes(enumSolveEqStatus.OK, enumSolvingOp.MoveOtherVarLeft);
								}
							}
							else if (inL && !inR)
							{
								// exists in left only, move left num to right and the other var to right
								if (findAndMove(node.GetLeft(), node.GetRight(), "num", vts.element.rootInd, e) == enumSolveEqStatus.OK)
									return new SolverStepRes(enumSolveEqStatus.OK, enumSolvingOp.MoveNumRight);

								String varToExtract = differentVar(vts.element.varName, lvars);
								if (varToExtract != null)
								{
									if (findAndMove(node.GetLeft(), node.GetRight(), varToExtract, vts.element.rootInd, e) == enumSolveEqStatus.OK)
										return new SolverStepRes(enumSolveEqStatus.OK, enumSolvingOp.MoveOtherVarRight);
								}
							}
							else
							{
								// inR and inL - find var coefficient and move accordingly
								NumType cleft = getCoeff(vts.element.varName, node.GetLeft());
								NumType cright = getCoeff(vts.element.varName, node.GetRight());
								if (cleft != null && cright != null)
								{
									INode fromSide = node.GetRight();
									INode toSide = node.GetLeft();

									boolean movingLeft = true;
									if (!(cleft.Value > cright.Value))
									{
										fromSide = node.GetLeft();
										toSide = node.GetRight();
										movingLeft = false;
									}

									if (findAndMove(fromSide, toSide, vts.element.varName, vts.element.rootInd, e) == enumSolveEqStatus.OK)
										return new SolverStepRes(enumSolveEqStatus.OK, movingLeft ? enumSolvingOp.MoveVarLeft : enumSolvingOp.MoveVarRight);
									else
									if (findAndMove(toSide, fromSide, "num", vts.element.rootInd, e) == enumSolveEqStatus.OK)
										return new SolverStepRes(enumSolveEqStatus.OK, movingLeft ? enumSolvingOp.MoveNumRight : enumSolvingOp.MoveNumLeft);
									else
									{
										String varToExtract = differentVar(vts.element.varName, lvars);
										if (varToExtract != null)
										{
											if (findAndMove(toSide, fromSide, varToExtract, vts.element.rootInd, e) == enumSolveEqStatus.OK)
												return new SolverStepRes(enumSolveEqStatus.OK, movingLeft ? enumSolvingOp.MoveOtherVarRight : enumSolvingOp.MoveOtherVarLeft);
										}
									}
								}
								// else - error
							}
						}

						// For number = coefficient·x, x is removed from the chain and the
						// remaining factors are divided across. The boolean passed to divideBy
						// tells which side held the variable: false when it was on the right, true
						// when it was on the left. A coupled chain gets a "split multiplication"
						// hint instead of "divide by factor".
						if (node.GetLeft().isNum() && node.GetRight().is(NodeType.TimesFracChain))
						{
							TimesFracChain chain = (TimesFracChain) node.GetRight();
							int varInd = -1;
							for (int i = 0; i < chain.sons.length; i++)
								if (chain.sons[i].node.isVar())
								{
									varInd = i;
									break;
								}
							if (varInd >= 0)
							{
								// assert left minus/plusminus handled
								int ind = chain.getOtherInd(varInd);

								if (chain.coupled)
								{
									e.setFingerMove(FingerMove.click(chain.sons[ind].node, FingerLocalizer.getSplitMultiplication()));
								}
								else
								{
									e.setFingerMove(FingerMove.toOtherSideUnder(chain.sons[ind].node, FingerLocalizer.getDivideByFactor()));
								}

								e.saveRootsForStep();
								String name = ((Var) chain.sons[varInd].node).getName();
								chain.removeSon(varInd);
								divideBy(chain, new Var(name, null), false, vts.element.rootInd, e);
								return new SolverStepRes(enumSolveEqStatus.OK, enumSolvingOp.DivideByCoeff);
							}
						}
						else if (node.GetRight().isNum() && node.GetLeft().GetNodeType() == NodeType.TimesFracChain)
						{
							TimesFracChain chain = (TimesFracChain) node.GetLeft();
							int varInd = -1;
							for (int i = 0; i < chain.sons.length; i++)
								if (chain.sons[i].node.isVar())
								{
									varInd = i;
									break;
								}
							if (varInd >= 0)
							{
								// assert left minus/plusminus handled
								int ind = chain.getOtherInd(varInd);

								if (chain.coupled)
								{
									e.setFingerMove(FingerMove.click(chain.sons[ind].node, FingerLocalizer.getSplitMultiplication()));
								}
								else
								{
									e.setFingerMove(FingerMove.toOtherSideUnder(chain.sons[ind].node, FingerLocalizer.getDivideByFactor()));
								}

								e.saveRootsForStep();
								String name = ((Var) chain.sons[varInd].node).getName();
								chain.removeSon(varInd);
								divideBy(chain, new Var(name, null), true, vts.element.rootInd, e);
								return new SolverStepRes(enumSolveEqStatus.OK, enumSolvingOp.DivideByCoeff);
							}
						}
						else if (lvars.contains(vts.element.varName) && !rvars.contains(vts.element.varName)) {
							Monom mleft = Monom.create(node.GetLeft().Clone());
							if (mleft != null) {
								Vector<INode> nums = new Vector<>();
								MathEngine.findExtractableNumbersTimesFrac(node.GetLeft(),  nums);

								if (nums.size() > 0)
								{
									INode n = nums.get(0);
									if (n != null && n.GetParent() != null && n.is(NodeType.TimesFracChain)
											&& ((TimesFracChain) n.GetParent()).coupled)
										e.setFingerMove(FingerMove.click(n.GetParent(), FingerLocalizer.getSplitMultiplication()));
									else
										e.setFingerMove(FingerMove.toOtherSideUnder(nums.get(0), FingerLocalizer.getDivideByFactor()));
								}

								// With a general monom, the variable's power is set to 0 so that
								// mleft.getNode() gives only the coefficient part, which then
								// divides the other side and leaves the variable power node l.
								e.saveRootsForStep(true);

								VarPower vp = mleft.getVarPower(vts.element.varName);
								INode l = vp.getNode(); // TODO distribute the exponent to others too
								vp.power = new Num(0.0);
								INode extractedNode = mleft.getNode();
								divideBy(extractedNode, l, true, vts.element.rootInd, e);
								return new SolverStepRes(enumSolveEqStatus.OK, enumSolvingOp.DivideByCoeff);
							}
						} else if (rvars.contains(vts.element.varName) && !lvars.contains(vts.element.varName)) {
							Monom mright = Monom.create(node.GetRight().Clone());
							if (mright != null) {

								Vector<INode> nums = new Vector<>();
								MathEngine.findExtractableNumbersTimesFrac(node.GetRight(), nums);

								if (nums.size() > 0)
								{
									INode n = nums.get(0);
									if (n != null && n.GetParent() != null && n.is(NodeType.TimesFracChain)
											&& ((TimesFracChain) n.GetParent()).coupled)
										e.setFingerMove(FingerMove.click(n.GetParent(), FingerLocalizer.getSplitMultiplication()));
									else
										e.setFingerMove(FingerMove.toOtherSideUnder(nums.get(0), FingerLocalizer.getDivideByFactor()));
								}

								e.saveRootsForStep(true);

								VarPower vp = mright.getVarPower(vts.element.varName);
								INode r = vp.getNode(); // TODO distribute the exponent to others too
								vp.power = new Num(0.0);
								INode extractedNode = mright.getNode();
								divideBy(extractedNode, r, false, vts.element.rootInd, e);
								return new SolverStepRes(enumSolveEqStatus.OK, enumSolvingOp.DivideByCoeff);
							}
						}
					}
				}
			else if (node.is(NodeType.TimesFracChain)) {

				TimesFracChain tfchain = (TimesFracChain) node;

				if (inMove)
					fingerSimplifyStep(tfchain, e);

				// Negative factors inside a product that is itself a term of a sum are eliminated.
				// Each negative Num is negated and each unary minus is unwrapped, and an odd count
				// flips the term's +/- operator. Example: a - (-2)·x gives a + 2·x. With one
				// negative under a plus operator nothing changes, because countMinus must exceed 1
				// or the operator must be Minus.
				if (node.GetParent() != null && (node.GetParent().GetNodeType() == NodeType.PlusMinusChain))
				{
					int countMinus = 0;
					Vector<Integer> minusVec = new Vector<Integer>();
					PlusMinusChain pmchain = (PlusMinusChain) node.GetParent();
					for (int i=0; i<tfchain.sons.length; ++i)
					{
						INode node1 = tfchain.sons[i].node;

						if (node1.isNum() && node1.sign() < 0)
						{
							countMinus ++;
							minusVec.add(i);

						}
						else
						if (node1.GetNodeType() == NodeType.minus && node1.GetLeft() == null)
						{
							countMinus ++;
							minusVec.add(i);
						}
					}

					if ( (countMinus >0 && pmchain.sons[pmchain.whichSon(tfchain)].op == Op.Minus) || countMinus > 1) {
						e.saveRootsForStep(true);
						INode [] fromNodes = new INode [countMinus];
						CalculateMarking marking = new CalculateMarking(rootInd);
						for (int i=0; i<minusVec.size(); ++i)
						{
							int ind = minusVec.get(i);
							INode node1 = tfchain.sons[ind].node;
							fromNodes[i] = node1.cloneWithPos();
							if (node1.isNum())
							{
								NumType val = ((Num)node1).GetNumTypeValue();
								MathEngine.replace(
										new Num(val.negative()),
										node1,
										e.currentStage.getRoots());
							}
							else
							if (node1.GetNodeType() == NodeType.minus && node1.GetLeft() == null)
							{
								// unary minus keeps its operand on the right
								MathEngine.replace(
										node1.GetRight().Clone(),
										node1,
										e.currentStage.getRoots());
							}
						}
						e.setLastMarking(marking);
						e.setLastComment(SolverLocalizer.getEliminateMinuses(), null, null, vts.element.rootInd);


						// An even number of removed signs cancels, so the operator keeps its sign.
						if (countMinus %2 != 0)
							pmchain.sons[pmchain.whichSon(tfchain)].op = pmchain.sons[pmchain.whichSon(tfchain)].op.getFlippedOp();

						return new SolverStepRes(enumSolveEqStatus.OK, null);
					}
				}

				// While a finger move is in progress, these rewrites run only once a hint has been
				// chosen.
				if (!inMove || e.fingerMove != null) {
					// special cases
					// x*1/x => ...

					res = niceNumericMult(tfchain, e, rootInd);
					if (res != null && res.changed)
						return res;
					res = tzimtzumFactor(tfchain, e, rootInd);
					if (res != null && res.changed)
						return res;

					// Powers of i are folded from the number of i factors multiplied (Times) and
					// divided. Equal counts cancel to nothing. Otherwise, parity decides whether a
					// single i remains, and signFlips decides the sign. Examples: i·i gives
					// signFlips 1 with even parity, so the result is -1. i·i·i has odd Times count
					// and signFlips 1, so the result is -i.
					int moneICounter = 0;
					int mechaneICounter = 0;
					Vector<Integer> Iindices = new Vector<Integer>();

					for (int i = 0; i < tfchain.sons.length; ++i) {
						if (tfchain.sons[i].node.isI()) {
							if (tfchain.sons[i].op == Op.Times) {
								moneICounter++;
							} else {
								mechaneICounter++;
							}
							Iindices.add(i);
						}
					}

					boolean signFlip = false;
					boolean isComplex = false;

					if (moneICounter + mechaneICounter > 1) {
						// Example: i^24*i
						if (moneICounter != mechaneICounter) {

							int signFlips = (moneICounter / 2) + (mechaneICounter / 2);
							// if both even   =>+
							// if both are odd =>-
							// otherwise complex

							if (moneICounter % 2 == mechaneICounter % 2) {
								isComplex = false;
								if (signFlips % 2 > 0) signFlip = true;
								else signFlip = false;
							} else if (moneICounter % 2 > 0) {
								isComplex = true;
								if (signFlips % 2 > 0) signFlip = true;
								else signFlip = false;
							} else {
								isComplex = true;
								if (signFlips % 2 > 0) signFlip = false;
								else signFlip = true;
							}
						}
						// The i sons are removed from the highest index down so the earlier
						// indices stay valid.
						for (int i = Iindices.size() - 1; i >= 0; i--)
							tfchain.removeSon(Iindices.get(i));

						// todo , take real=cos^2

						if (isComplex)
							tfchain.addSon(new NodeOp(new I(null), Op.Times));

						// The sign is applied by wrapping a clone of the chain in a unary Minus
						// with an empty left side.
						if (signFlip)
							MathEngine.replace(new Minus(null, tfchain.Clone()), tfchain, e.currentStage.getRoots());

						return new SolverStepRes(enumSolveEqStatus.OK, null);
					}
				}
			}
			else
			{
				// A numeric power is evaluated in place. The marking records both base and
				// exponent as its sources, and an evaluation error is swallowed but still reported
				// as OK.
				if (node.is(NodeType.exp) && node.GetLeft().isNum() && node.GetRight().isNum())
				{
					e.setFingerMove(FingerMove.click(node.GetRight(), FingerLocalizer.getSimplify()));

					e.saveRootsForStep(true);
					Marking marking = new CalculateMarking(rootInd);
					marking.rootInd = rootInd;
					marking.setFrom(new INode [] { node.GetLeft().Clone(), node.GetRight().Clone() } );
					e.setLastMarking(marking);

					try
					{
						MathEngine.replace(new Num(node.Eval()), 		node, 		e.currentStage.getRoots());
					}catch (Exception ex) {}
					return new SolverStepRes(enumSolveEqStatus.OK, null);
				}
          else
				if (node.is(NodeType.sqrt) && node.GetLeft().isNumeric() && ctx != MathContext.radicals && ctx != MathContext.polynoms && level > 0)
				{
					// evaluate a numeric root
					NumType val = null;
					try
					{
						val = node.GetLeft().Eval();
					}catch(Exception ex)
					{}

					if (val != null) {
						e.setFingerMove(FingerMove.click(node, FingerLocalizer.getSimplifyRoot()));

						e.saveRootsForStep(true);
						Marking marking = new CalculateMarking(rootInd);
						marking.setFrom(node.Clone());

						e.setLastMarking(marking);

						try {
							MathEngine.replace(new Num(node.Eval()), node, e.currentStage.getRoots());
						} catch (Exception ex) {
						}
						return new SolverStepRes(enumSolveEqStatus.OK, null);
					}
				}

				res = new SolverStepRes(enumSolveEqStatus.Failed, null);
			}
		}

		return res != null ? res : new SolverStepRes(enumSolveEqStatus.Failed, null);
	}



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

/**
 * Solver step for a product/quotient chain of numeric factors; each call applies one
 * simplification and records its marking, then returns.
 */


	// Simplifies a product/quotient of numbers: cancels common factors between numerator and
	// denominator, or multiplies/divides two numeric factors.
	private static SolverStepRes niceNumericMult(final TimesFracChain tfchain,final Equation equation,int rootInd)
	{
		SolverStepRes toReturn;
		
		
		// Skips chains with as many distinct variables as factors or more: for example x*y has two
		// variables and two sons, so no two numeric factors can be combined.
		Vector<String> vars = MathEngine.getVarsList(tfchain);
		if(vars.size() > tfchain.sons.length-1){
			toReturn = SolverStepRes.unchanged;
		}
		
		else if(tfchain.sons.length == 1 && (tfchain.sons[0].op == Op.Frac) && tfchain.sons[0].node.isNum())
		{
			// A lone son with Op.Frac means the chain is 1/n, so it is replaced by the reciprocal
			// value: for example /4 becomes 0.25 as a NumType.
			Num n = (Num)tfchain.sons[0].node;
			
			NumType num = n.GetNumTypeValue(); 
			NumType val =NumType.Divide(new NumType(1.0),num);
			
			
			MathEngine.replace(new Num(val), tfchain, equation.currentStage.getRoots());
			toReturn = new SolverStepRes(enumSolveEqStatus.OK,enumSolvingOp.Solved,true);
		}
		
		else 
		{
			
			// Work happens on a clone under a one-element root array, so the original tree is
			// changed only after a candidate is chosen and swapped in with equation.replace.
			INode[] dummyRoots = new INode[1];
		TimesFracChain cc = (TimesFracChain)tfchain.Clone();
		dummyRoots[0]=cc;
		
		try
		{
			int i;
			
			// Splits every fractional numeric son into a numerator-times-1/denominator subchain,
			// so numerators and denominators can be matched one by one.
			for(i=0; i<cc.sons.length; i++)
			{
				if(cc.sons[i].node.isNum())
				{
					NumType num = cc.sons[i].node.Eval(); 
					if(num.isFrac())
					{
						TimesFracChain subChain;
						
						subChain = new TimesFracChain();
						subChain.addSon(new Num(num.GetMoneAsFrac(),1), Op.Times);
						subChain.addSon(new Num(num.Mechane,1), Op.Frac);
						MathEngine.replace(subChain, cc.sons[i].node, dummyRoots);
					}
				}
			}

			Vector<Integer> numIndicesN = new Vector<Integer>();
			NumType totalN = NumType.One();
			Vector<INode> moneN = new Vector<INode>();
			Vector<INode> mechaneN = new Vector<INode>();
				// Flattens the chain into moneN (numerator factors) and mechaneN (denominator
				// factors); a Frac op on the parent subchain swaps which list each inner son lands
				// in.
				for(i=0; i<cc.sons.length; i++)
				{
					if(cc.sons[i].node.isNum())
					{
						numIndicesN.add(new Integer(i));
						try
						{
							if(cc.sons[i].op == Op.Times)
							{
								totalN = NumType.Mult(totalN, cc.sons[i].node.Eval());
								moneN.add(cc.sons[i].node);
							}
							else
							{
								
								totalN = NumType.Divide(totalN, cc.sons[i].node.Eval());
								mechaneN.add(cc.sons[i].node);
							}
						}
						catch(Exception ex)
						{
							// Any evaluation failure ends the step as Failed rather than leaving
							// the chain half-processed.
							return new SolverStepRes(enumSolveEqStatus.Failed,null);
						}
					
					}
					else if(cc.sons[i].node.GetNodeType() == NodeType.TimesFracChain)
					{
						TimesFracChain subChain = (TimesFracChain)cc.sons[i].node;
						for(int j=0;j<subChain.sons.length;j++)
						{
							INode son = subChain.sons[j].node;
							if(cc.sons[i].op == Op.Times)
							{
								if(subChain.sons[j].op == Op.Times)
								{
									totalN = NumType.Mult(totalN, son.Eval());
									moneN.add(son);
								}
								else
								{
									totalN = NumType.Divide(totalN, son.Eval());
									mechaneN.add(son);
								}
							}
							else
							{
								if(subChain.sons[j].op == Op.Times)
								{
									totalN = NumType.Divide(totalN, son.Eval());
									mechaneN.add(son);
								}
								else
								{
									totalN = NumType.Mult(totalN, son.Eval());
									moneN.add(son);
								}
							}
						}
					}
				}
				
				int moneInd,mechaneInd;
				// Zero or one numeric factor leaves nothing to combine.
				if(moneN.size()+mechaneN.size() <= 1){
					return SolverStepRes.unchanged;
				}
				
				
				
				// Cancellation is tried only when at least one numeric factor sits on each side of
				// the fraction bar.
				boolean hasFrac = !moneN.isEmpty() && !mechaneN.isEmpty();
				if(hasFrac)
				{
					
					
					// Candidates are ranked: an exact equal pair wins at once; then equal
					// magnitude with opposite sign; then a pair where one divides the other; then
					// any pair sharing a common factor.
					boolean foundElimination = false, foundEliminationWithSign = false,
							foundTzimtzumWithElimination = false, foundTzimtzum = false;
					moneInd = -1;
					mechaneInd = -1;
					
					NumType mone = NumType.One();
					NumType mechane = NumType.One();
					NumType moneNum;
					NumType mechaneNum;
					for(i=0;i<moneN.size();i++){
						
						moneNum = moneN.get(i).Eval();
						// Factors of 1 or -1 are skipped on both sides, since cancelling them
						// changes nothing.
						if(moneNum.isOne() || moneNum.isMinusOne() )
							continue;
						
						
						for(int j=0;j<mechaneN.size();j++){
							mechaneNum = mechaneN.get(j).Eval();
							
							if(mechaneNum.isOneOrMinusOne())
								continue;
							
							// An exact match stops both loops, so the first equal pair found is
							// the one used.
							if(moneNum.isEqual(mechaneNum)){
								foundElimination = true;
								moneInd = i;
								mechaneInd = j;
								break;
							}
							// Equal magnitudes keep searching, so a later exact match can still
							// win; the last such pair found is kept.
							if(Math.abs(moneNum.Value)==Math.abs(mechaneNum.Value)){
								foundEliminationWithSign = true;
								moneInd = i;
								mechaneInd = j;
							}
							else if(NumType.Divide(moneNum, mechaneNum).tzimtzum().isInt() ||NumType.Divide(mechaneNum, moneNum).tzimtzum().isInt())
							{
								// beats a plain tzimtzum, but not an elimination with sign
								if(foundEliminationWithSign)
									continue;
								
								boolean shouldUpdate = true;
								// Among divisible pairs the one with the smaller largest magnitude
								// is kept: 3/6 is preferred over 12/24.
								if(foundTzimtzumWithElimination){
									NumType oldMoneNum = moneN.get(moneInd).Eval();
									NumType oldMechaneNum = mechaneN.get(mechaneInd).Eval();
									if(Math.max(Math.abs(oldMoneNum.Value), Math.abs(oldMechaneNum.Value)) > Math.max(Math.abs(moneNum.Value), Math.abs(mechaneNum.Value)))
										shouldUpdate = false;
									
								}
								if(shouldUpdate)
								{
									foundTzimtzumWithElimination = true;
									moneInd = i;
									mechaneInd = j;
								}
							}
							else if(NumType.canTzimtzum(moneNum, mechaneNum))
							{
								if(foundEliminationWithSign || foundTzimtzumWithElimination)
									continue;
								boolean shouldUpdate = true;
								if(foundTzimtzum)
								{
									NumType oldMoneNum = moneN.get(moneInd).Eval();
									NumType oldMechaneNum = mechaneN.get(mechaneInd).Eval();
									// Among pairs that only share a factor, the one with the
									// larger gcd is kept: for 12/18 the gcd 6 wins over 2.
									if(NumType.gcd(oldMoneNum, oldMechaneNum).Value  > NumType.gcd(moneNum,mechaneNum).Value)
										shouldUpdate = false;
								}
								if(shouldUpdate){
									foundTzimtzum = true;
									moneInd = i;
									mechaneInd = j;
								}
								
							}
						}
						if(foundElimination)
							break;
					}
					if(foundElimination)
					{
						// The marked clone replaces the original chain before the step is saved,
						// so the killed nodes are the ones shown in the saved stage.
						equation.replace(cc, tfchain);
						equation.saveRootsForStep(true);

						//Simplify
						Marking marking = new TzimtzumMarking(rootInd);
						
						
						INode n1 = moneN.get(moneInd),n2 = mechaneN.get(mechaneInd);
						
						equation.setFingerMove(FingerMove.click(n2, FingerLocalizer.getSimplify()));
						
						marking.setFrom(new INode[]{n1,n2});
						MathEngine.killNode(n1.getID(),equation.currentStage.getRoots());
						MathEngine.killNode(n2.getID(),equation.currentStage.getRoots());
						
						
						// If both cancelled factors were the only sons, the empty chain becomes 1
						// instead of disappearing.
						if(cc.sons.length == 0){
							MathEngine.replace(new Num(1.0), cc, equation.currentStage.getRoots());
						}
						
						MathEngine.buildChains(equation,false,true);
						equation.currentStage.getRoots()[rootInd].removeBogusChains(equation.currentStage.getRoots(), new NodeState());
						equation.setLastMarking(marking);
						return new SolverStepRes(enumSolveEqStatus.OK,enumSolvingOp.Tzimtzum);
						
					}
					if(foundEliminationWithSign)
					{
						equation.replace(cc, tfchain);
						equation.saveRootsForStep(true);
						Marking marking = new TzimtzumMarking(rootInd);
						INode n1 = moneN.get(moneInd),n2 = mechaneN.get(mechaneInd);
						equation.setFingerMove(FingerMove.click(n2, FingerLocalizer.getSimplify()));

						marking.setFrom(new INode[]{n1,n2});
						int killedNodes = 0;
						// A negative factor is replaced by its sign (-1) instead of removed, so
						// 3/(-3) keeps a -1.
						if(n1.sign()>0){
							MathEngine.killNode(n1.getID(),equation.currentStage.getRoots());
							killedNodes++;
						}
						else{
							MathEngine.replace(new Num(n1.sign()), n1, equation.currentStage.getRoots());
						}
						if(n2.sign()>0){
							MathEngine.killNode(n2.getID(),equation.currentStage.getRoots());
							killedNodes++;
						}
						else{
							MathEngine.replace(new Num(n2.sign()), n2, equation.currentStage.getRoots());
						}
						// When every son that was not replaced by -1 has gone, the chain is
						// replaced by its overall sign.
						if(cc.sons.length == 2-killedNodes){
							MathEngine.replace(new Num(cc.sign()), cc, equation.currentStage.getRoots());
						}
						
						equation.setLastMarking(marking);
						return new SolverStepRes(enumSolveEqStatus.OK,enumSolvingOp.Tzimtzum);
					}
					if(foundTzimtzumWithElimination){
						equation.replace(cc, tfchain);
						equation.saveRootsForStep(true);
						//Simplify
						Marking marking = new TzimtzumMarking(rootInd);
						INode n1 = moneN.get(moneInd),n2 = mechaneN.get(mechaneInd);
						equation.setFingerMove(FingerMove.click(n2, FingerLocalizer.getSimplify()));
						moneNum = n1.Eval();
						mechaneNum = n2.Eval();
						marking.setFrom(new INode[]{n1,n2});
						// When the numerator is a multiple of the denominator, the numerator
						// becomes the quotient and the denominator is removed: 12/3 gives 4.
						if(NumType.Divide(moneNum, mechaneNum).isInt()){
							// Above 60, the value is first rewritten as quotient times divisor and
							// saved as its own step, so large cancellations are shown in two
							// stages.
							if(Math.abs(moneNum.Value)>60){
								Num f = new Num(mechaneNum);
								Num g = new Num(NumType.Divide(moneNum, mechaneNum));
								TimesFracChain t = TimesFracChain.createTimes(g,f);
								equation.replace(t,n1);
								equation.saveRootsForStep(true);
								marking.setFrom(new INode[]{f,n2});
								MathEngine.replace(new Num(NumType.Divide(moneNum, mechaneNum)), t, equation.currentStage.getRoots());	
							}
							else{
								MathEngine.replace(new Num(NumType.Divide(moneNum, mechaneNum)), n1, equation.currentStage.getRoots());
								
							}
							MathEngine.killNode(n2.getID(), equation.currentStage.getRoots());
						}
						else{
							if(Math.abs(mechaneNum.Value)>60){
								Num f = new Num(moneNum);
								Num g = new Num(NumType.Divide(mechaneNum, moneNum));
								TimesFracChain t = TimesFracChain.createTimes(g,f);
								equation.replace(t,n2);
								equation.saveRootsForStep(true);
								marking.setFrom(new INode[]{f,n1});
								MathEngine.replace(new Num(NumType.Divide(mechaneNum, moneNum)), t, equation.currentStage.getRoots());	
							}
							else{
								MathEngine.replace(new Num(NumType.Divide(mechaneNum, moneNum)), n2, equation.currentStage.getRoots());
								
							}
							MathEngine.killNode(n1.getID(), equation.currentStage.getRoots());
							MathEngine.killNode(n2.getID(), equation.currentStage.getRoots());
						}
						equation.setLastMarking(marking);
						return new SolverStepRes(enumSolveEqStatus.OK,enumSolvingOp.Tzimtzum);
					}
					if(foundTzimtzum){
						
						equation.replace(cc, tfchain);
						equation.saveRootsForStep(true);
						//Simplify
						
						Marking marking = new TzimtzumMarking(rootInd);
						
						INode n1 = moneN.get(moneInd),n2 = mechaneN.get(mechaneInd);
						equation.setFingerMove(FingerMove.click(n2,FingerLocalizer.getSimplify()));
						moneNum = n1.Eval();
						mechaneNum = n2.Eval();
						// Both factors are divided by their gcd: 8/12 with gcd 4 gives 2/3.
						NumType gcd = NumType.gcd(moneNum, mechaneNum);
						
						// large numbers: show the common factor as a separate step before cancelling it
						if(Math.abs(moneNum.Value)>60 || Math.abs(mechaneNum.Value)>60)
						{
							Num f1 = new Num(NumType.Divide(moneNum, gcd));
							Num g1 = new Num(gcd);
							TimesFracChain t1 = TimesFracChain.createTimes(f1, g1);
							
							MathEngine.replace(t1, n1, equation.currentStage.getRoots());
							
							Num f2 = new Num(NumType.Divide(mechaneNum, gcd));
							Num g2 = new Num(gcd);
							TimesFracChain t2 = TimesFracChain.createTimes(f2, g2);
							
							equation.replace(t2, n2);
							equation.saveRootsForStep(true);
							
							marking.setFrom(new INode[]{g1,g2});
							
							MathEngine.replace(new Num(NumType.Divide(moneNum, gcd)), t1, equation.currentStage.getRoots());
							MathEngine.replace(new Num(NumType.Divide(mechaneNum, gcd)), t2, equation.currentStage.getRoots());
						}
						else
						{
							marking.setFrom(new INode[]{n1,n2});
							
							MathEngine.replace(new Num(NumType.Divide(moneNum, gcd)), n1, equation.currentStage.getRoots());
							MathEngine.replace(new Num(NumType.Divide(mechaneNum, gcd)), n2, equation.currentStage.getRoots());
						}
						equation.setLastMarking(marking);
						return new SolverStepRes(enumSolveEqStatus.OK,enumSolvingOp.Tzimtzum);
					}
				}
				
				//Now go back to original tree
				Vector<Integer> numIndicesOrg = new Vector<Integer>();
				NumType totalOrg = NumType.One();
				Vector<Integer> moneOrg = new Vector<Integer>();
				Vector<Integer> mechaneOrg = new Vector<Integer>();
				for(i=0; i<tfchain.sons.length; i++)
				{
					if(tfchain.sons[i].node.isNumeric())
					{
						numIndicesOrg.add(i);
						try
						{
							if(tfchain.sons[i].op == Op.Times)
							{
								totalOrg = NumType.Mult(totalOrg, tfchain.sons[i].node.Eval());
								moneOrg.add(i);
							}
							else
							{
								
								totalOrg = NumType.Divide(totalOrg, tfchain.sons[i].node.Eval());
								mechaneOrg.add(i);
							}
						}
						catch(Exception ex)
						{
							return new SolverStepRes(enumSolveEqStatus.Failed,null);
						}
					}
				}
				
				if(hasFrac)
				{
					// With a fraction present, two numerator factors are merged first, then two
					// denominator factors.
					if(moneOrg.size()>=2)
					{
						equation.saveRootsForStep();
						
						int ind1 = moneOrg.get(0);
						int ind2 = moneOrg.get(1);
						
						INode n1 = tfchain.sons[ind1].node;
						INode n2 = tfchain.sons[ind2].node;

						Op op1 = tfchain.sons[ind1].op;
						Op op2 = tfchain.sons[ind2].op;
						
						// The second son is removed before the first is replaced; the first index
						// stays valid because it is always the smaller one.
						tfchain.removeSon(moneOrg.get(1).intValue());

						if(op1 == op2)
						{
							
							Marking marking = new CalculateMarking(rootInd);
							marking.setFrom(new INode[]{n1,n2});
							
							
							MathEngine.replace(new Num(NumType.Mult(n1.Eval(), n2.Eval())), tfchain.sons[moneOrg.get(0).intValue()].node,
									equation.currentStage.getRoots());
							equation.setLastMarking(marking);
						}
						else
						{
							MathEngine.replace(new Num(NumType.Divide(n1.Eval(), n2.Eval())), tfchain.sons[moneOrg.get(0).intValue()].node,
									equation.currentStage.getRoots());
						}
						return new SolverStepRes(enumSolveEqStatus.OK,null);
					}

					if(mechaneOrg.size()>=2)
					{
						equation.saveRootsForStep();
						
						int ind1 = mechaneOrg.get(0);
						int ind2 = mechaneOrg.get(1);
						
						INode n1 = tfchain.sons[ind1].node;
						INode n2 = tfchain.sons[ind2].node;

						Op op1 = tfchain.sons[ind1].op;
						Op op2 = tfchain.sons[ind2].op;
						
						tfchain.removeSon(mechaneOrg.get(1).intValue());

						if(op1 == op2)
						{
							
							Marking marking = new CalculateMarking(rootInd);
							marking.setFrom(new INode[]{n1,n2});
							
							
							MathEngine.replace(new Num(NumType.Mult(n1.Eval(), n2.Eval())), tfchain.sons[mechaneOrg.get(0).intValue()].node,
									equation.currentStage.getRoots());
							equation.setLastMarking(marking);
						}
						else
						{
							MathEngine.replace(new Num(NumType.Divide(n1.Eval(), n2.Eval())), tfchain.sons[mechaneOrg.get(0).intValue()].node,
									equation.currentStage.getRoots());
						}
						return new SolverStepRes(enumSolveEqStatus.OK,null);
					}
				}
				
				
				if(numIndicesOrg.size() > 1)
				{
					int ind1 = numIndicesOrg.get(0);
					int ind2 = numIndicesOrg.get(1);
					
					INode n1 = tfchain.sons[ind1].node;
					INode n2 = tfchain.sons[ind2].node;

					Op op1 = tfchain.sons[ind1].op;
					Op op2 = tfchain.sons[ind2].op;
					boolean countAsStep = true;
					// a numerator and denominator that are already in lowest terms are not counted as a step
					if(numIndicesOrg.size() == 2 && op1 != op2)
					{
						
						if(n1.isInt() && n2.isInt())
						{
							NumType val = NumType.One();
							NumType val1,val2;
							try
							{
								val1 = n1.Eval();
								val2 = n2.Eval();
								
								if(op1 == Op.Times)
									val = NumType.Mult(val, val1);
								else
									val = NumType.Divide(val, val1);
								
								if(op2 == Op.Times)
									val = NumType.Mult(val,val2);
								else
									val = NumType.Divide(val,val2);
							}
							catch(Exception ex)
							{
								return new SolverStepRes(enumSolveEqStatus.Failed,null);
							}
							if((Math.abs(val1.GetMoneAsFrac()) == Math.abs(val.GetMoneAsFrac()) &&
									Math.abs(val2.GetMoneAsFrac()) == Math.abs(val.Mechane)) ||
									(Math.abs(val2.GetMoneAsFrac()) == Math.abs(val.GetMoneAsFrac()) &&
									Math.abs(val1.GetMoneAsFrac()) == Math.abs(val.Mechane)))
							{
								countAsStep = false;
							}
							
						}
					}
					Marking marking = null;
					// Same operator on both sons means their values multiply, whether both are in
					// the numerator or both in the denominator.
					if(op1 == op2)
					{
						if(countAsStep)
						{
							equation.saveRootsForStep();

							marking = new CalculateMarking(rootInd);
							marking.setFrom(new INode[]{n1,n2});
						}
						tfchain.removeSon(numIndicesOrg.get(1).intValue());
						// When canDoPrettyMult allows, the product is first shown as one fraction
						// of multiplied numerators over multiplied denominators, saved as a step,
						// then evaluated.
						if(countAsStep && canDoPrettyMult(n1,n2))
						{
							Num num1 = (Num) n1;
							Num num2 = (Num) n2;
							
							TimesFracChain f = TimesFracChain.createFrac(createTimesOrNumIf1(num1.GetMone(),num2.GetMone()),createTimesOrNumIf1(num1.GetMechane(),num2.GetMechane()));
							MathEngine.replace(f, tfchain.sons[numIndicesOrg.get(0).intValue()].node, equation.currentStage.getRoots());
							
							equation.setLastMarking(marking);
							
							equation.saveRootsForStep(true);
							
							marking = new CalculateMarking(rootInd);
							marking.setFrom(f);
							
							Num num = new Num(NumType.Mult(n1.Eval(), n2.Eval()));
							MathEngine.replace(num, f, equation.currentStage.getRoots());
						}
						else
						{
							Num num = new Num(NumType.Mult(n1.Eval(), n2.Eval()));
							MathEngine.replace(num, tfchain.sons[numIndicesOrg.get(0).intValue()].node, equation.currentStage.getRoots());
						}
						
						if(countAsStep)
							equation.setLastMarking(marking);
					}
					else
					{
						if(countAsStep)
						{
							equation.saveRootsForStep(true);
							marking = new CalculateMarking(rootInd);
							marking.setFrom(new INode[]{n1,n2});
						}
						
						tfchain.removeSon(numIndicesOrg.get(1).intValue());
						if(op1 == Op.Times)
						{
							
							if(countAsStep && canDoPrettyMult(n1,n2))
							{
								Num num1 = (Num) n1;
								Num num2 = (Num) n2;
								
								TimesFracChain f = TimesFracChain.createFrac(createTimesOrNumIf1(num1.GetMone(),num2.GetMechane()),createTimesOrNumIf1(num1.GetMechane(),num2.GetMone()));
																
								MathEngine.replace(f, tfchain.sons[numIndicesOrg.get(0).intValue()].node, equation.currentStage.getRoots());
								
								equation.setLastMarking(marking);
								
								equation.saveRootsForStep(true);
								
								marking = new CalculateMarking(rootInd);
								marking.setFrom(f);
								
								Num num = new Num(NumType.Divide(n1.Eval(), n2.Eval()));		
								MathEngine.replace(num, f, equation.currentStage.getRoots());
							}
							else
							{
								Num num;
								if(n1.isInt() && n2.isInt())
									num = new Num(0,(int)n1.EvalOrNull().Value,(int)n2.EvalOrNull().Value);
								else
									num = new Num(NumType.Divide(n1.Eval(), n2.Eval()));
								MathEngine.replace(num, tfchain.sons[numIndicesOrg.get(0).intValue()].node, equation.currentStage.getRoots());
							}
							return new SolverStepRes(enumSolveEqStatus.OK,null);
						}
						else
						{
							if(countAsStep && canDoPrettyMult(n1,n2))
							{
								Num num1 = (Num) n1;
								Num num2 = (Num) n2;
								
								TimesFracChain f = TimesFracChain.createFrac(createTimesOrNumIf1(num1.GetMechane(),num2.GetMone()),createTimesOrNumIf1(num1.GetMone(), num2.GetMechane()));
																
								MathEngine.replace(f, tfchain.sons[numIndicesOrg.get(0).intValue()].node, equation.currentStage.getRoots());
								
								equation.setLastMarking(marking);
								
								equation.saveRootsForStep(true);
								
								marking = new CalculateMarking(rootInd);
								marking.setFrom(f);
								
								Num num = new Num(NumType.Divide(n2.Eval(), n1.Eval()));		
								equation.replace(num, f);
							}
							else
							{
								Num num = new Num(NumType.Divide(n2.Eval(), n1.Eval()));	
								MathEngine.replace(num, tfchain.sons[numIndicesOrg.get(0).intValue()].node, equation.currentStage.getRoots());
								tfchain.sons[numIndicesOrg.get(0).intValue()].op = Op.Times;
							}
							
						}
					}
					
					return new SolverStepRes(enumSolveEqStatus.OK,null);
				}
			}
			catch(EvalNonNumericException ex)
			{
			}
			toReturn = SolverStepRes.unchanged;
		}
		
		
		return toReturn;
	}



/**
 * This class is the implementation of the Solving Process- The Algorithm which
 * solves any equation
 * The algorithm is reletavly set, according to functions that responsible for
 * steps of solving
 */

	
	/**
	 * Tries each pair of factors joined by different operators (one multiplies, one divides) and
	 * applies the first common factor found. Returns null when no pair shares a factor other than
	 * 1.
	 */
	private static SolverStepRes tzimtzumFactor(TimesFracChain tfchain, Equation equation, int rootInd) {
		// Automatic tzimtzum is switched on only for this search. The previous value is put back
		// on both return paths.
		final boolean tmp = MathEngine.allowAutoTzimtzum;
		MathEngine.allowAutoTzimtzum = true;
		 
		for (int i = 0; i < tfchain.sons.length - 1; ++i) {
			Op op1 = tfchain.sons[i].op;
			for (int j = i + 1; j < tfchain.sons.length; ++j) {
				Op op2 = tfchain.sons[j].op;
				if(op1!=op2) {
					// This first call only probes, with the apply flag false, so the equation
					// stays untouched until a factor other than 1 is known.
					TzimtzumRes tr =MathEngine.tzimtzumBy(new INode[] {tfchain.sons[i].node}, tfchain.sons[j].node, equation, TzimtzumMethod.all, false, false);
					if(tr!=null&&tr.gcd!=null&&!tr.gcd.isOne()) { //tzimtzum success only if gcd!=1
						TzimtzumMarking marking = new TzimtzumMarking(rootInd);
						marking.from=tr.affected; // the parts which have the same factor
						equation.currentStage.setMarking(marking);
						// The roots are saved before the second call changes them, so the marked
						// stage shows the expression before the factor is cancelled.
						equation.saveRootsForStep(true);
						// The same pair is run again with the apply flag true, which performs the
						// cancellation.
						MathEngine.tzimtzumBy(new INode[] {tfchain.sons[i].node}, tfchain.sons[j].node, equation, TzimtzumMethod.all, true, false);
						MathEngine.allowAutoTzimtzum = tmp;
						return new SolverStepRes(enumSolveEqStatus.OK, enumSolvingOp.Tzimtzum,true);
					}
					
				}
			}
		}
		
		MathEngine.allowAutoTzimtzum = tmp;
		return null;
	}

	/**
	 * Simplifies the numeric factors of a chain one pair per call. mone holds the indices of
	 * multiplied numbers and mechane the indices of divided ones. The pair kinds are tried in this
	 * order: exact cancellation, cancellation up to sign, integer ratio, common divisor, and
	 * finally plain combining.
	 */
	private static SolverStepRes niceNumericMult_org(TimesFracChain tfchain, Equation equation, int rootInd) {
		try {
			Vector<Integer> numIndices = new Vector<Integer>();
			NumType total = NumType.One();
			Vector<Integer> mone = new Vector<Integer>();
			Vector<Integer> mechane = new Vector<Integer>();
			for (int i = 0; i < tfchain.sons.length; ++i) {
				// Only numeric sons take part. Symbolic factors keep their positions.
				if (tfchain.sons[i].node.isNumeric()) {
					numIndices.add(i);
					try{
						if (tfchain.sons[i].op == Op.Times) {
							total = NumType.Mult(total, tfchain.sons[i].node.Eval());
							mone.add(i);
						} else {
							total = NumType.Divide(total, tfchain.sons[i].node.Eval());
							mechane.add(i);
						}
					}
					catch(Exception e) {return new SolverStepRes(enumSolveEqStatus.Failed, null);}
				}
			}
			// Zero or one number leaves nothing to combine.
			if (numIndices.size() <= 1)
				return SolverStepRes.unchanged;

			/*
			 * The loop searches if there are two numbers which can be simplifies- two
			 * numbers which are common divisor of each other (one is mone in \ one is
			 * mechane
			 * in / nodes(because denom/inum is opisite to num/denum
			 */
			boolean hasFrac =! mone.isEmpty() && ! mechane.isEmpty();
			if (hasFrac) {

				boolean foundElimination = false;
				boolean foundEliminationWithSign = false;
				boolean foundTzimtzumWithElimination = false;
				boolean foundTzimtzum = false;
				int moneInd = -1;
				int mechaneInd = -1;
				NumType moneNum, mechaneNum;
				for (int i = 0; i < mone.size(); ++i) {
					moneNum = tfchain.sons[mone.get(i)].node.Eval();
					/*
					 * ignoring if num/denum contains 1 or -1 (i.e 1 is
					 * mone/mechane) so also we ignore 1 op -1.
					 * Neverthless, we try to check 1 and -1 with all others which is not 1 or -1 (
					 * -1 or 1) and 1/(-1) (i.e mone:1, mechane: -1) and so on..
					 */
					if (moneNum.isOne() || moneNum.isMinusOne())
						continue;
					for (int j = 0; j < mechane.size(); ++j) {
						mechaneNum = tfchain.sons[mechane.get(j)].node.Eval();
						if (mechaneNum.isOneOrMinusOne())
							continue;
						// An identical pair such as 4 and /4 ranks highest, so the search stops at
						// the first one.
						if (moneNum.isEqual(mechaneNum)) {
							foundElimination = true;
							moneInd = i;
							mechaneInd = j;
							break;  // no use of searching the rest
						}
						// Equal absolute values with different signs, such as 4 and /-4. The
						// else-if below is skipped for such a pair.
						if(Math.abs(moneNum.Value)==Math.abs(mechaneNum.Value)) {
							foundEliminationWithSign=true;
							moneInd = i;
							mechaneInd = j;
						}
						
						
						else if (!(NumType.Divide(moneNum, mechaneNum).tzimtzum().isInt() || NumType.Divide(mechaneNum, moneNum).tzimtzum().isInt())) {
							// A common divisor is kept only while no better kind of pair has been
							// found.
							if (NumType.canTzimtzum(moneNum, mechaneNum) && !foundEliminationWithSign && !foundTzimtzumWithElimination) { // search the best gcd, don't save if found elimination
								boolean shouldUpdate = true;
								if (foundTzimtzum) {  // only if we already found one
									final NumType oldMoneNum = tfchain.sons[mone.get(moneInd)].node.Eval();
									final NumType oldMechaneNum =
											tfchain.sons[mechane.get(mechaneInd)].node.Eval();
									// The pair with the larger gcd wins. For 12 and 18 the gcd is
									// 6, which beats 4 and 6 with gcd 2.
									if (NumType.gcd(oldMoneNum, oldMechaneNum).Value > NumType.gcd(moneNum, mechaneNum).Value) {
										shouldUpdate = false; // we already found greater gcd
									}
								}
								if (shouldUpdate) { // and also replace first found
									foundTzimtzum = true;
									moneInd = i;
									mechaneInd = j;
								}
							}
						} else if(!foundEliminationWithSign) {
							/*
							 * We search best 'integer tzimtzum' by maximum of both which we have found
							 * Divide nodes whenever we found elimination without sign, or integer tzimtzum
							 */
							boolean shouldUpdate = true;
							if (foundTzimtzumWithElimination) {
								final NumType oldMoneNum = tfchain.sons[mone.get(moneInd)].node.Eval();
								final NumType oldMechaneNum =
										tfchain.sons[mechane.get(mechaneInd)].node.Eval();
								// Among integer-ratio pairs, the one with the larger absolute
								// value wins. With 36 and 4 the larger value is 36, which beats 8
								// and 2.
								if (Math.max(Math.abs(oldMoneNum.Value), Math.abs(oldMechaneNum.Value)) > Math.max(Math.abs(moneNum.Value), Math.abs(mechaneNum.Value)))
									shouldUpdate = false;
							}
							if (shouldUpdate) {
								foundTzimtzumWithElimination = true;
								moneInd = i;
								mechaneInd = j;
							}
						}
						
					}
					if (foundElimination) // no use of searching the rest
						break;
				} // we found numbers and now try to simplifies

				if (foundElimination) {
					equation.saveRootsForStep();
					Marking marking = new TzimtzumMarking(rootInd);
					INode n1 = tfchain.sons[mone.get(moneInd)].node;
					INode n2 = tfchain.sons[mechane.get(mechaneInd)].node;
					int ind1 = mone.get(moneInd);
					int ind2 = mechane.get(mechaneInd);
					marking.setFrom(new INode[]{n1, n2});
					// The higher index is removed first so the lower index still points at the
					// right son.
					tfchain.removeSon(Math.max(ind1, ind2));
					tfchain.removeSon(Math.min(ind1, ind2));
					// If cancelling empties the chain, the whole chain becomes 1.
					if (tfchain.sons.length == 0)
						MathEngine.replace(new Num(1.0), tfchain, equation.currentStage.getRoots());
					equation.setLastMarking(marking);
					return new SolverStepRes(enumSolveEqStatus.OK, enumSolvingOp.Tzimtzum);
				}
				if (foundEliminationWithSign) {
					equation.saveRootsForStep();
					Marking marking = new TzimtzumMarking(rootInd);
					INode n1 = tfchain.sons[mone.get(moneInd)].node;
					INode n2 = tfchain.sons[mechane.get(mechaneInd)].node;
					
					marking.setFrom(new INode[]{n1, n2});
					// Each number is replaced by its sign, so 4 and /-4 become 1 and /-1.
					MathEngine.replace(new Num(n1.sign()), n1, equation.currentStage.getRoots()); 
					MathEngine.replace(new Num(n2.sign()), n2, equation.currentStage.getRoots());
					equation.setLastMarking(marking);
					return new SolverStepRes(enumSolveEqStatus.OK, enumSolvingOp.Tzimtzum);
				}
				if (foundTzimtzumWithElimination) {
					equation.saveRootsForStep();
					Marking marking = new TzimtzumMarking(rootInd);
					INode n1 = tfchain.sons[mone.get(moneInd)].node;
					INode n2 = tfchain.sons[mechane.get(mechaneInd)].node;
					moneNum = n1.Eval();
					mechaneNum = n2.Eval();
					marking.setFrom(new INode[]{n1, n2});
					// If mone is the multiple, mone is replaced by the quotient and the divisor
					// son is removed. Otherwise the roles swap.
					if (NumType.Divide(moneNum, mechaneNum).isInt() ) {
						// Above 60 an extra displayed step is shown. For 120 and /4, 120 is first
						// written as 30*4 and marked together with the 4, and only then becomes
						// 30.
						if (Math.abs(moneNum.Value) > 60) { 
							Num g= new Num(mechaneNum); // an explicit variable, and we use it to both the marking and t chain
							TimesFracChain t = TimesFracChain.createTimes(new Num(NumType.Divide(moneNum, mechaneNum)), g);
							MathEngine.replace(t, n1, equation.currentStage.getRoots());
							
							// This snapshot captures the split product before it collapses to the
							// quotient.
							equation.saveRootsForStep(true);
							marking.setFrom(new INode[]{g, n2});
							
							MathEngine.replace(new Num(NumType.Divide(moneNum, mechaneNum)), t, equation.currentStage.getRoots());
						}
						else
							MathEngine.replace(new Num(NumType.Divide(moneNum, mechaneNum)), n1, equation.currentStage.getRoots());
						// The divisor is gone once its value has been absorbed into the quotient.
						tfchain.removeSon(mechane.get(mechaneInd));
					} else {
						if (Math.abs(mechaneNum.Value) > 60) { 
							Num g= new Num(moneNum);
							TimesFracChain t = TimesFracChain.createTimes(new Num(NumType.Divide(mechaneNum, moneNum)), g);
							MathEngine.replace(t, n2, equation.currentStage.getRoots());
						
							equation.saveRootsForStep(true);
							marking.setFrom(new INode[]{g, n1});
							
							MathEngine.replace(new Num(NumType.Divide(mechaneNum, moneNum)), t, equation.currentStage.getRoots());
						}
						else
							MathEngine.replace(new Num(NumType.Divide(mechaneNum, moneNum)), n2, equation.currentStage.getRoots());
						tfchain.removeSon(mone.get(moneInd));
					}
					equation.setLastMarking(marking);
					return new SolverStepRes(enumSolveEqStatus.OK, enumSolvingOp.Tzimtzum);
				}
				if (foundTzimtzum) {
					equation.saveRootsForStep();
					Marking marking = new TzimtzumMarking(rootInd);
					INode n1 = tfchain.sons[mone.get(moneInd)].node;
					INode n2 = tfchain.sons[mechane.get(mechaneInd)].node;
					moneNum = n1.Eval();
					mechaneNum = n2.Eval();
					// Both numbers are divided by their gcd, so 12 and /18 become 2 and /3.
					NumType gcd = NumType.gcd(moneNum, mechaneNum);
					// For large numbers the gcd is shown first, so 84 and /90 appear as 14*6 and
					// /(15*6), and then as 14 and /15.
					if (Math.abs(moneNum.Value) >60 || Math.abs(mechaneNum.Value)>60) { // if too big, add pretty multiplication, instead of dividing
						Num f1 = new Num(NumType.Divide(moneNum, gcd));
						Num g1 = new Num(gcd);
						TimesFracChain t1 = TimesFracChain.createTimes(f1, g1);
						MathEngine.replace(t1, n1, equation.currentStage.getRoots());
						Num f2 = new Num(NumType.Divide(mechaneNum, gcd));
						Num g2 = new Num(gcd);
						TimesFracChain t2 = TimesFracChain.createTimes(f2, g2);
						MathEngine.replace(t2, n2, equation.currentStage.getRoots());
						
						equation.saveRootsForStep(true);
						marking.setFrom(new INode[]{g1, g2});	
						
						MathEngine.replace(new Num(NumType.Divide(moneNum, gcd)), t1, equation.currentStage.getRoots());
						MathEngine.replace(new Num(NumType.Divide(mechaneNum, gcd)), t2, equation.currentStage.getRoots());
					}
					else {
						marking.setFrom(new INode[]{n1, n2});
						MathEngine.replace(new Num(NumType.Divide(moneNum, gcd)), n1, equation.currentStage.getRoots());
						MathEngine.replace(new Num(NumType.Divide(mechaneNum, gcd)), n2, equation.currentStage.getRoots());
					}
					equation.setLastMarking(marking);
					return new SolverStepRes(enumSolveEqStatus.OK, enumSolvingOp.Tzimtzum);
				}
				// Reached when both kinds exist but no pair shares a factor. Two numbers of the
				// same kind are then combined.
				if (mone.size() >= 2) {
					equation.saveRootsForStep();
					int ind1 = mone.get(0);
					int ind2 = mone.get(1);
					INode n1 = tfchain.sons[ind1].node;
					INode n2 = tfchain.sons[ind2].node;
					Op op1 = tfchain.sons[ind1].op;
					Op op2 = tfchain.sons[ind2].op;
					// The son at the second index is removed before the first is replaced. mone is
					// in ascending order, so the first index stays valid.
					tfchain.removeSon(mone.get(1));

					if (op1 == op2) {
						Marking marking = new CalculateMarking(rootInd);
						marking.setFrom(new INode[]{n1, n2});
						MathEngine.replace(new Num(NumType.Mult(n1.Eval(), n2.Eval())),
								tfchain.sons[mone.get(0)].node, equation.currentStage.getRoots());
						equation.setLastMarking(marking);
					} else
						MathEngine.replace(new Num(NumType.Divide(n1.Eval(), n2.Eval())),
								tfchain.sons[mone.get(0)].node, equation.currentStage.getRoots());
					return new SolverStepRes(enumSolveEqStatus.OK, enumSolvingOp.Tzimtzum);
				}
				if (mechane.size() >= 2) {
					equation.saveRootsForStep();
					int ind1 = mechane.get(0);
					int ind2 = mechane.get(1);
					INode n1 = tfchain.sons[ind1].node;
					INode n2 = tfchain.sons[ind2].node;
					Op op1 = tfchain.sons[ind1].op;
					Op op2 = tfchain.sons[ind2].op;
					// This removal happens before the replacement for the same reason as the mone
					// case.
					tfchain.removeSon(mechane.get(1));
					if (op1 == op2) {
						Marking marking = new CalculateMarking(rootInd);
						marking.setFrom(new INode[]{n1, n2});
						MathEngine.replace(new Num(NumType.Mult(n1.Eval(), n2.Eval())),
								tfchain.sons[mechane.get(0)].node, equation.currentStage.getRoots());
						equation.setLastMarking(marking);
					} else {
						MathEngine.replace(new Num(NumType.Divide(n1.Eval(), n2.Eval())),
								tfchain.sons[mechane.get(0)].node, equation.currentStage.getRoots());
					}
					return new SolverStepRes(enumSolveEqStatus.OK, enumSolvingOp.Tzimtzum);
				}
			}
			// once the above do not succeed, we knew that we have only tzimtzum if found at
			// least same division ops two nodes (2*2, 2/2, etc..) and we ignored each 1 and
			// -1, we checked all other options of couple in which at least one is not 1 and
			// -1
			if (numIndices.size() > 1) { /*
										 * if size = 1 then there is nothing to combine
										 */
				int ind1 = numIndices.get(0);
				/*
				 * we combine the first two numbers of tfchain each time
				 */
				int ind2 = numIndices.get(1);
				INode n1 = tfchain.sons[ind1].node;
				INode n2 = tfchain.sons[ind2].node;
				Op op1 = tfchain.sons[ind1].op;
				Op op2 = tfchain.sons[ind2].op;
				boolean countAsStep = true; // flag indicating whether connected to the solving process (that is
				// theoretically)
				// 1/2*3 and 2/2*3 every 'step' equals to each other, but the second is also a
				// tzimtzum/multiplication by 1,-1
				// so we need to avoid from them
				if (numIndices.size() == 2 && op1 != op2) {
					if (n1.isInt() && n2.isInt()) {
						NumType val = NumType.One();
						NumType val1,val2;
						try {
						     val1 = n1.Eval();
						     val2 = n2.Eval();
							if (op1 == Op.Times)
								val = NumType.Mult(val, val1);
							else
								val = NumType.Divide(val, val1);
							if (op2 == Op.Times)
								val = NumType.Mult(val, val2);
							else
								val = NumType.Divide(val, val2);
						} catch (Exception ignore) {
							return new SolverStepRes(enumSolveEqStatus.Failed, null);
						}
						if ((Math.abs(val1.GetMoneAsFrac()) == Math.abs(val.GetMoneAsFrac())
								&& Math.abs(val2.GetMoneAsFrac()) == Math.abs(val.Mechane))
								|| (Math.abs(val2.GetMoneAsFrac()) ==Math.abs( val.GetMoneAsFrac())
										&& Math.abs(val1.GetMoneAsFrac()) == Math.abs(val.Mechane)))
				
							countAsStep = false;
					}
				}
				Marking marking = null;

				if (op1 == op2) {
					if (countAsStep) {
						equation.saveRootsForStep(true);
						marking = new CalculateMarking(rootInd);
						marking.setFrom(new INode[]{n1, n2});
					}
					// The second son is removed first, and its index is larger, so the first index
					// stays valid.
					tfchain.removeSon(numIndices.get(1));
					// When allowed, the unreduced product is shown first, for example 2/3*5/7 as
					// (2*5)/(3*7), and the value in a second saved stage.
					if (countAsStep && canDoPrettyMult(n1, n2)) {
						// first show (mone1*mone2)/(mechane1*mechane2), then its value
						final Num num1 = (Num) n1;
						final Num num2 = (Num) n2;
						TimesFracChain f = TimesFracChain.createFrac(
								createTimesOrNumIf1(num1.GetMone(), num2.GetMone()),
								createTimesOrNumIf1(num1.GetMechane(), num2.GetMechane()));
						MathEngine.replace(f, tfchain.sons[numIndices.get(0)].node, equation.currentStage.getRoots());
						equation.setLastMarking(marking);
						// The fraction stage was just stored with its marking. This new save
						// starts the stage that shows the evaluated value.
						equation.saveRootsForStep(true);
						marking = new CalculateMarking(rootInd);
						marking.setFrom(f);
						final Num num = new Num(NumType.Mult(n1.Eval(), n2.Eval()));
						MathEngine.replace(num, f, equation.currentStage.getRoots());
					} else {
						final Num num = new Num(NumType.Mult(n1.Eval(), n2.Eval()));

						MathEngine.replace(num, tfchain.sons[numIndices.get(0)].node,
								equation.currentStage.getRoots());
					}
					if (countAsStep)
						equation.setLastMarking(marking);
				} else {
					/*
					 * now a mult and divide:
					 * if it is mult, then we divide: a*b/c => a/c*b
					 * otherwise: a/b*c => a*c/b
					 */
					if (countAsStep) { // same as above
						equation.saveRootsForStep(true);
						marking = new CalculateMarking(rootInd);
						marking.setFrom(new INode[]{n1, n2});
					}
					// the second number is removed and the first one is replaced by the result
					tfchain.removeSon(numIndices.get(1));
					// A multiply followed by a divide gives n1/n2. A divide followed by a multiply
					// gives n2/n1.
					if (op1 == Op.Times) {
						if (countAsStep && canDoPrettyMult(n1, n2)) {
							final Num num1 = (Num) n1;
							final Num num2 = (Num) n2;
							TimesFracChain f = TimesFracChain.createFrac(
									createTimesOrNumIf1(num1.GetMone(), num2.GetMechane()),
									createTimesOrNumIf1(num1.GetMechane(), num2.GetMone()));
							MathEngine.replace(f, tfchain.sons[numIndices.get(0)].node,
									equation.currentStage.getRoots());
							equation.setLastMarking(marking);
							equation.saveRootsForStep(true);
							marking = new CalculateMarking(rootInd);
							marking.setFrom(f);
							final Num num = new Num(NumType.Divide(n1.Eval(), n2.Eval()));
							MathEngine.replace(num, f, equation.currentStage.getRoots());
						} else {
							final Num num = new Num(NumType.Divide(n1.Eval(), n2.Eval()));
							MathEngine.replace(num, tfchain.sons[numIndices.get(0)].node,
									equation.currentStage.getRoots());
						}
					} else {
						/*
						 * otherwise we have a/b/c => b/a*c
						 * b/a*c => b/a / c => b*c/a = (b/a)*c
						 */
						if (countAsStep && canDoPrettyMult(n1, n2)) {
							final Num num1 = (Num) n1;
							final Num num2 = (Num) n2;
							TimesFracChain f = TimesFracChain.createFrac(
									createTimesOrNumIf1(num1.GetMechane(), num2.GetMone()),
									createTimesOrNumIf1(num1.GetMone(), num2.GetMechane()));
							MathEngine.replace(f, tfchain.sons[numIndices.get(0)].node,
									equation.currentStage.getRoots());
							equation.setLastMarking(marking);
							equation.saveRootsForStep(true);
							marking = new CalculateMarking(rootInd);
							marking.setFrom(f);
							final Num num = new Num(NumType.Divide(n2.Eval(), n1.Eval()));
							MathEngine.replace(num, f, equation.currentStage.getRoots());
						} else {
							final Num num = new Num(NumType.Divide(n2.Eval(), n1.Eval()));
							MathEngine.replace(num, tfchain.sons[numIndices.get(0)].node,
									equation.currentStage.getRoots());
							// The result n2/n1 now stands as a multiplied factor, so its operator
							// becomes Times.
							tfchain.sons[numIndices.get(0)].op = Op.Times;
						}
					}
				}
				// this step combines two numbers
				return SolverStepRes.unchanged;
			}
		} catch (EvalNonNumericException ignore) { }
		// Reached only after a non-numeric evaluation was caught. It means no step was taken.
		return null;
	}


	
	/**
	 * Performs one numeric step on a times/fraction chain: first an elimination between numeric
	 * sons if the chain holds both a Double multiplier and a Double divisor, then combining of the
	 * first two numeric sons. Returns OK after a combination, null when fewer than two sons are
	 * numeric or an operand is non-numeric.
	 */
	private static enumSolveEqStatus niceNumericMult1(TimesFracChain tfchain, Equation equation,int rootInd) {
		// first look for eliminations
		try{
			boolean hasMone = false;
			boolean hasMechane = false;
			Vector<Integer> numIndices = new Vector<Integer>();
			NumType val = NumType.One();
			for(int i = 0; i < tfchain.sons.length; i++) {
				if(! tfchain.sons[i].node.isNumeric()) continue;
				numIndices.add(i);
				try{					
					NumType num = tfchain.sons[i].node.Eval();
					if(num.repMethod == enumRepMethod.Double) {
						if(tfchain.sons[i].op == Op.Times) {
							hasMone = true;
						} else {
							hasMechane = true;
						}
					}
				}catch(Exception e){
				}			
			}
			
			// A single numeric son has nothing to combine with, so the chain is left untouched.
			if(numIndices.size() <= 1){
				return null;
			}
			
			boolean hasFrac = hasMone && hasMechane;
			
		
			if(hasFrac) {
				TzimtzumElimination bestTE = null;
				for(int i = 0; i < numIndices.size(); i++) {
					int ind1 = numIndices.get(i);
					NumType num1 = tfchain.sons[ind1].node.Eval();
					// Sons equal to 1 or -1 are not offered as elimination candidates.
					if(num1.isOneOrMinusOne()){
						continue;
					}
					Op op1 = tfchain.sons[ind1].op;
					for(int j = i+1; j < numIndices.size() ; j++) {
						int ind2 = numIndices.get(j);
						NumType num2 = tfchain.sons[ind2].node.Eval();
						if(num2.isOneOrMinusOne()){
							continue;
						}
						Op op2 = tfchain.sons[ind2].op;
						
						TzimtzumElimination te = TzimtzumElimination.create(ind1,num1,tfchain.sons[ind1].node,op1,ind2,num2,tfchain.sons[ind2].node,op2);
						if(te != null) {
							// A lower eliminationType wins; among equal types the first pair found
							// in index order is kept.
							if(bestTE == null || te.eliminationType < bestTE.eliminationType){
								bestTE = te;
							}
						}
					}
				}
				if(bestTE != null){
					if(bestTE.eliminationType == TzimtzumElimination.ELIMINATION){
						// Removing the son with the higher index first keeps the other target's
						// index valid, since removing a son shifts the later ones down.
						if(bestTE.target1.sonIndex > bestTE.target2.sonIndex){
							bestTE.target1.removeFrom(tfchain);
							bestTE.target2.removeFrom(tfchain);
						} else {
							bestTE.target2.removeFrom(tfchain);
							bestTE.target1.removeFrom(tfchain);
						}
					} else if(bestTE.eliminationType == TzimtzumElimination.ELIMINATION_W_SIGN){
						if(bestTE.target1.sonIndex > bestTE.target2.sonIndex){
							bestTE.target1.removeFrom(tfchain);
							bestTE.target2.removeFrom(tfchain);
						} else {
							bestTE.target2.removeFrom(tfchain);
							bestTE.target1.removeFrom(tfchain);
						}
						// Type 2 eliminations leave a sign change, so the whole chain is wrapped
						// in a Minus after both targets are removed.
						MathEngine.replace(new Minus(null, tfchain.Clone()) , tfchain , equation.currentStage.getRoots());
					}
				}
			}
			
			// numIndices was taken before any elimination, so these indices refer to the sons as
			// they were then.
			if(numIndices.size() > 1) {
				// now combine the first two numeric sons
				int ind1 = numIndices.get(0);
				int ind2 = numIndices.get(1);
				INode n1 = tfchain.sons[ind1].node;
				INode n2 = tfchain.sons[ind2].node;
				Op op1 = tfchain.sons[ind1].op;
				Op op2 = tfchain.sons[ind2].op;
	
				boolean countAsStep = true;
				// a fraction of two ints that is already in lowest terms is not counted as a step
				if(numIndices.size()== 2 && op1 != op2 && n1.isInt() && n2.isInt()){
					NumType val1,val2;
					try{
						val1 = n1.Eval();
						val2 = n2.Eval();
						if(op1 == Op.Times) {
							val = NumType.Mult(val, val1);
						} else {
							val = NumType.Divide(val, val1);
						}
						if(op2 == Op.Times) {
							val = NumType.Mult(val, val2);
						} else {
							val = NumType.Divide(val, val2);
						}
					}catch(Exception e){
						// An evaluation failure here aborts the whole step rather than returning
						// null.
						return enumSolveEqStatus.Failed;
					}
					// Compares absolute numerators and denominator: e.g. 3 / 4 gives val 3/4,
					// matching both operands, so no step is recorded; 6 / 4 reduces to 3/2 and
					// counts.
					if( (Math.abs(val1.GetMoneAsFrac()) == Math.abs(val.GetMoneAsFrac()) && Math.abs(val2.GetMoneAsFrac()) == Math.abs(val.Mechane)) ||
							(Math.abs(val2.GetMoneAsFrac()) == Math.abs(val.GetMoneAsFrac()) && Math.abs(val1.GetMoneAsFrac()) == Math.abs(val.Mechane))){
						countAsStep=false;
					}
					
				}
				
				Marking marking = null;
				
				if(op1 == op2) { // do multiplication 
					if(countAsStep){
						equation.saveRootsForStep(true);
						marking=new CalculateMarking(rootInd);
						marking.setFrom(new INode[]{n1,n2});
					}
					// The second son is removed first and its value is folded into the first son's
					// position.
					tfchain.removeSon(numIndices.get(1));
					
					// The pretty path records two steps: first the combined fraction with
					// multiplied numerators and denominators, then its evaluated value.
					if(countAsStep && canDoPrettyMult(n1,n2)){						
						Num num1 = (Num)n1;
						Num num2 = (Num)n2;
						TimesFracChain f=TimesFracChain.createFrac(createTimesOrNumIf1(num1.GetMone(), num2.GetMone()), createTimesOrNumIf1(num1.GetMechane(), num2.GetMechane()));
						MathEngine.replace(f, tfchain.sons[numIndices.get(0)].node, equation.currentStage.getRoots());
						equation.setLastMarking(marking);
						equation.saveRootsForStep(true);
						marking=new CalculateMarking(rootInd);
						marking.setFrom(f);
						Num num = new Num(NumType.Mult(n1.Eval(), n2.Eval()));
						equation.replace(num, f);
					}
					else{
						Num num = new Num(NumType.Mult(n1.Eval(), n2.Eval()));
						MathEngine.replace(num, tfchain.sons[numIndices.get(0)].node, equation.currentStage.getRoots());
					}
					if(countAsStep){
						equation.setLastMarking(marking);
					}
				} else{
					if(countAsStep){
						equation.saveRootsForStep(true);
						marking=new CalculateMarking(rootInd);
						marking.setFrom(new INode[]{n1,n2});
					}
					tfchain.removeSon(numIndices.get(1));
				
					if(op1 == Op.Times) { 
						if(countAsStep && canDoPrettyMult(n1,n2)){						
							Num num1 = (Num)n1;
							Num num2 = (Num)n2;
							// For a times followed by a divide the cross product is used:
							// numerator of the first with denominator of the second over the
							// reverse.
							TimesFracChain f=TimesFracChain.createFrac(createTimesOrNumIf1(num1.GetMone(),num2.GetMechane()), createTimesOrNumIf1(num1.GetMechane(), num2.GetMone()));
							MathEngine.replace(f, tfchain.sons[numIndices.get(0)].node, equation.currentStage.getRoots());
							equation.setLastMarking(marking);
							equation.saveRootsForStep(true);
							marking=new CalculateMarking(rootInd);
							marking.setFrom(f);
							Num num = new Num(NumType.Divide(n1.Eval(), n2.Eval()));
							equation.replace(num, f);
						}
						else{
							Num num = new Num(NumType.Divide(n1.Eval(), n2.Eval()));
							MathEngine.replace(num, tfchain.sons[numIndices.get(0)].node, equation.currentStage.getRoots());
						}
					}else {
						if(countAsStep && canDoPrettyMult(n1,n2)){						
							Num num1 = (Num)n1;
							Num num2 = (Num)n2;
							TimesFracChain f=TimesFracChain.createFrac(createTimesOrNumIf1(num1.GetMechane(), num2.GetMone()), createTimesOrNumIf1(num1.GetMone(), num2.GetMechane()));
							MathEngine.replace(f, tfchain.sons[numIndices.get(0)].node, equation.currentStage.getRoots());
							equation.setLastMarking(marking);
							equation.saveRootsForStep(true);
							marking=new CalculateMarking(rootInd);
							marking.setFrom(f);
							// The first son is a divisor here, so the result is n2/n1 and the
							// son's op must become Times; the pretty path places the result
							// through equation.replace instead.
							Num num = new Num(NumType.Divide(n2.Eval(), n1.Eval()));
							equation.replace(num, f);
						}else{
							Num num = new Num(NumType.Divide(n2.Eval(), n1.Eval()));
							MathEngine.replace(num, tfchain.sons[numIndices.get(0)].node, equation.currentStage.getRoots());
							tfchain.sons[numIndices.get(0)].op = Op.Times;
						}
					}
					if(countAsStep){
						equation.setLastMarking(marking);
					}
				}
				
				return enumSolveEqStatus.OK;
				
			} 
		} catch(EvalNonNumericException e) {
			
		}
		return null;
	}

	/**
	 * Builds a product node only when neither factor is 1; otherwise returns the plain product,
	 * e.g. (1, 5) gives Num 5.
	 */
	private static INode createTimesOrNumIf1(int n1, int n2) {
		if(n1 != 1 && n2 != 1){
			return TimesFracChain.createTimes(new Num(n1), new Num(n2));
		}
		return new Num(n1*n2);
	}

	/**
	 * True only for two Num nodes with no non-integer Double, not both integers, and at least one
	 * non-integer whose absolute value exceeds 1.
	 */
	private static boolean canDoPrettyMult(INode n1, INode n2) {
		boolean dd = n1.isNum() && n2.isNum();
		if(! dd) {
			return false;
		}
		
		Num num1 = (Num)n1;
		Num num2 = (Num)n2;
		if((num1.GetRepMethod() == enumRepMethod.Double && !num1.isInt()) || (num2.GetRepMethod() == enumRepMethod.Double && !num2.isInt())) {
			return false;
		}
		if(num1.isInt() && num2.isInt()) {
			return false;
		}
		if(( !num1.isInt() && Math.abs(num1.GetValue()) > 1) || ( !num2.isInt() && Math.abs(num2.GetValue()) > 1)) {
			return true;
		}
		
		return false;
	}
	



	// SUMS - Collect like terms -------------------------------------------------------------------------
	private static SolverStepRes sumNumbers(PlusMinusChain chain, int[] indices, Equation eq, int rootI)
	 {
		int I = indices.length;
		NumType[] nums = new NumType[I];
		boolean hasRadsAny = false;
		boolean hasRadsInMechaneAny = false;
		boolean[] hasRads = new boolean[I];
		boolean[] hasRadsInMechane = new boolean[I];
		
		// check for 1-1 cancellation
		int eliminateInd1 = -1, eliminateInd2 = -1;
		boolean foundTrivialElimination = false;
		int i, j;
		for(i=0; i<I-1; i++)
		{
			INode n1 = chain.sons[indices[i]].node;
			for(j=i+1; j<I; j++)
			{
				INode n2 = chain.sons[indices[j]].node;
				if(n1.isEquivalent(n2) && chain.sons[indices[i]].op != chain.sons[indices[j]].op)
				{
					foundTrivialElimination = true;
					eliminateInd1 = i;
					eliminateInd2 = j;
					break;
				}
			}
			if(foundTrivialElimination)
				break;
		}
		if(!foundTrivialElimination)
		{
			// A term that is a monom but not yet simplified is simplified first, and that alone
			// counts as this step.
			for(i=0; i<I-1; i++)
			{
				INode n1 = chain.sons[indices[i]].node;
				Monom m1 = Monom.create(n1);
				if(m1 != null && !MathEngine.isSimplifiedMonom(n1))
				{
					if(collectExponents(eq, n1, rootI, true))
						return new SolverStepRes(enumSolveEqStatus.OK, null);
				}
			}
			
			// Every term must evaluate to a number; any failure aborts the whole step as Failed.
			for(i=0; i<I; i++)
			{
				try
				{
					hasRads[i] = MathEngine.hasRadicals(chain.sons[indices[i]].node);
					hasRadsInMechane[i] = MathEngine.hasRadicalsInMechane(chain.sons[indices[i]].node);
					
					hasRadsAny |= hasRads[i];
					hasRadsInMechaneAny |= hasRadsInMechane[i];
					nums[i] = chain.sons[indices[i]].node.Eval();
				}
				catch(Exception ex) { return new SolverStepRes(enumSolveEqStatus.Failed, null); }
			}
			
			if(hasRadsAny)
			{
				/* combine similar radicals*/
				Monom[] radicalsMonoms = new Monom[hasRads.length];
				
				for(i=0; i<I; i++)
				{
					if(hasRads[i])
					{
						INode n = chain.sons[indices[i]].node;
						radicalsMonoms[i] = Monom.create(n);
						if(radicalsMonoms[i] != null && !MathEngine.isSimplifiedMonom(n))
						{
							if(collectExponents(eq, n, rootI, true))
								return new SolverStepRes(enumSolveEqStatus.OK, null);
						}
					}
				}
				
				for(i=0; i<I-1; i++)
				{
					INode ni = chain.sons[indices[i]].node;
					if(radicalsMonoms[i] == null || !MathEngine.isSimplifiedMonom(ni))
						continue;
					
					for(j=i+1; j<I; j++)
					{
						if(radicalsMonoms[j] == null)
							continue;
						INode nj = chain.sons[indices[j]].node;
						if(!MathEngine.isSimplifiedMonom(nj))
							continue;
						
						if(Monom.canAddSubtract(radicalsMonoms[i], radicalsMonoms[j]))
						{
							eq.currentStage.setMarking(new CalculateMarking(rootI, new INode[]{ni, nj}));
							eq.saveRootsForStep(true);
							Monom result;
							if(chain.sons[indices[i]].op == chain.sons[indices[j]].op)
								result = Monom.add(radicalsMonoms[i], radicalsMonoms[j]);
							else
								result = Monom.subtract(radicalsMonoms[i], radicalsMonoms[j]);
							
							MathEngine.replace(result.getNode(), ni, eq.currentStage.getRoots());
							MathEngine.killNode(nj.getID(), eq);
							return new SolverStepRes(enumSolveEqStatus.OK, null);
						}
					}
				}
				
				// Terms with a radical in the denominator are brought to the LCM of all
				// denominators, e.g. 8/sqrt5 + sqrt20 uses denominator sqrt5.
				if(hasRadsInMechaneAny)
				{
					// need to add elements with roots in mechane: Exp. 8/(sqrt5)+sqrt20
					Monom commonD = Monom.createOne();
					for(i=0; i<I; i++)
					{
						Monom m = Monom.create(MathEngine.asFrac(chain.sons[indices[i]].node).mechane);
						if(m != null)
							commonD = Monom.monomLCM(commonD, m);
					}
					eq.currentStage.setComment(SolverLocalizer.getCommonDenominator(), null, commonD.getNode());
					eq.saveRootsForStep(true);

					// Each numerator is cloned after scaling, so the later single fraction does
					// not share nodes with the tree it replaces.
					Vector<INode> moneElemenets = new Vector<INode>();
					boolean hasNonOneFactor = false;
					for(i=0; i<I; i++)
					{
						INode n = chain.sons[indices[i]].node;
						FracRepresentation fr = MathEngine.asFrac(n);
						Monom currM = Monom.create(fr.mechane);
						if(currM != null)
						{
							Monom factor = Monom.divide(commonD, currM);
							if(!factor.isOne())
								hasNonOneFactor = true;
							INode mone = TimesFracChain.createTimesEliminate1(factor.getNode(), fr.mone.Clone());
							TimesFracChain c = TimesFracChain.createFrac(mone, TimesFracChain.createTimesEliminate1(factor.getNode(), fr.mechane.Clone()));
							MathEngine.replace(c, n, eq.currentStage.getRoots());
							moneElemenets.add(mone.Clone());
						}
						else
						{
							INode mone = TimesFracChain.createTimesEliminate1(commonD.getNode(), n.Clone());
							moneElemenets.add(mone.Clone());
							MathEngine.replace(TimesFracChain.createFrac(mone, commonD.getNode()), n, eq.currentStage.getRoots());
						}
					}
					// The scaled form is saved as a step of its own only when some term actually
					// changed, i.e. was multiplied by a factor other than 1.
					if(hasNonOneFactor)
						eq.saveRootsForStep();
					
					// Convert to 1 frac
					PlusMinusChain c = new PlusMinusChain();
					for(i=0; i<I; i++)
						c.addSon(moneElemenets.get(i).CloneNewID(), chain.sons[indices[i]].op);
					TimesFracChain repFrac = TimesFracChain.createFrac(c, commonD.getNode());
					// Removal runs backwards for the same reason: removing a lower index first
					// would shift the later indices.
					for(i=I-1; i>=1; i--)
						chain.removeSon(indices[i]);
					// The surviving first term holds the whole signed sum inside its numerator, so
					// its own sign is reset to plus.
					chain.sons[indices[0]].op = Op.Plus;
					
					MathEngine.replace(repFrac, chain.sons[indices[0]].node, eq.currentStage.getRoots());
					
					// Combine PM in mone
					MathEngine.adjustSigns(c, false);
					eq.saveRootsForStep(true);
					return new SolverStepRes(enumSolveEqStatus.OK, null);
				}
				
				for(i=0; i<I-1; i++)
				{
					if(!hasRads[i])
						continue;
					
					Monom mi = Monom.create(chain.sons[indices[i]].node);
					if(mi == null) continue;

					for(j=i+1; j<I; j++)
					{
						if(!hasRads[j])
							continue;
						
						Monom mj = Monom.create(chain.sons[indices[j]].node);
						if(mj == null) continue;

						//can be seen as madrega 2, but need to move "verticaly"
						if(Monom.canAddSubtract(mi, mj))
						{
							Monom total;
							if(chain.sons[indices[i]].op == chain.sons[indices[j]].op)
								total = Monom.add(mi, mj);
							else
								total = Monom.subtract(mi, mj);
							
							// The later term j is removed before index i is used; since j > i, the
							// position of i does not move.
							chain.removeSon(indices[j]);
							
							int ind = indices[i];
							chain.sons[ind].node = total.getNode();
							// The new node must point back to the chain, or later tree walks would
							// see a detached term.
							chain.sons[ind].node.SetParent(chain);
							eq.saveRootsForStep(true);
							return new SolverStepRes(enumSolveEqStatus.OK, null);
						}
					}
				}
			}
			
			// collect numbers
			NumType val = nums[0];
			Op o = chain.sons[indices[0]].op;
			for(i=1; i<I; i++)
			{
				if(o == chain.sons[indices[i]].op)
					val = NumType.addNoTzimtzum(val, nums[i]);
				else
					val = NumType.subtractNoTzimtzum(val, nums[i]);
			}
			// Only when the summed value needs a common denominator are the intermediate steps
			// shown; otherwise the terms collapse straight into one number below.
			if(needsMechaneMeshutaf(val, nums))
			{
				eq.saveRootsForStep();
				CalculateMarking marking = new CalculateMarking(rootI);
				INode[] fromNodes = new INode[I];
				for(i=0; i<I; i++)
					fromNodes[i] = chain.sons[indices[i]].node.Clone();
				marking.setFrom(fromNodes);
				eq.setLastMarking(marking);
				
				eq.setLastComment(SolverLocalizer.getCommonDenominator(), null, new Num(val.Mechane,1), rootI);
				boolean hasIntVals = false;
				int[] factors = new int[I];
				for(i=0; i<I; i++)
				{
					// val's denominator is a common multiple of every term's denominator here, so
					// this division is exact; e.g. val.Mechane 6 and a term with Mechane 3 give
					// factor 2.
					factors[i] = val.Mechane / nums[i].Mechane;
					if(nums[i].IntVal != 0)
						hasIntVals = true;
				}
				// Mixed numbers are first shown as int*den+num over den, then as a single improper
				// fraction, e.g. 1 2/3 becomes (1*3+2)/3 and then 5/3.
				if(hasIntVals)
				{
					for(i=0; i<I; i++)
						if(nums[i].IntVal != 0)
							MathEngine.replace(new Frac(new Plus(new Times(new Num(nums[i].IntVal), new Num(nums[i].Mechane)), new Num(nums[i].Mone)), new Num(nums[i].Mechane)), chain.sons[indices[i]].node, eq.currentStage.getRoots());
					eq.saveRootsForStep();
					for(i=0; i<I; i++)
						if(nums[i].IntVal != 0)
							MathEngine.replace(new Frac(new Num(nums[i].IntVal * nums[i].Mechane + nums[i].Mone), new Num(nums[i].Mechane)), chain.sons[indices[i]].node, eq.currentStage.getRoots());
					eq.saveRootsForStep();
				}
				
				GetCommonBase:
				{
					if(factorsAreOK(factors, nums, val))
					{
						for(i=0; i<I; i++)
						{
							if(factors[i] != 1)
								MathEngine.replace(TimesFracChain.createFrac(TimesFracChain.createTimes(new Num(factors[i], 1), new Num(nums[i].GetMoneAsFrac(), 1)), TimesFracChain.createTimes(new Num(factors[i], 1), new Num(nums[i].Mechane, 1))), chain.sons[indices[i]].node, eq.currentStage.getRoots());
							else
								MathEngine.replace(TimesFracChain.createFrac(new Num(nums[i].GetMoneAsFrac(), 1), new Num(nums[i].Mechane, 1)), chain.sons[indices[i]].node, eq.currentStage.getRoots());
						}
						eq.saveRootsForStep();
						
						// This branch is a constant false and never runs; the else branch below is
						// the one taken, building an explicit chain of fractions before summing.
						if(false)
						{
							CalculateMarking marking2 = new CalculateMarking(rootI);
							fromNodes = new INode[I];
							for(i=0; i<I; i++)
								fromNodes[i] = chain.sons[indices[i]].node.Clone();
							marking2.setFrom(fromNodes);
							eq.setLastMarking(marking2);

							int mone = 0;
							for(i=0; i<I; i++)
								if(o == chain.sons[indices[i]].op)
									mone += factors[i] * nums[i].GetMoneAsFrac();
								else
									mone -= factors[i] * nums[i].GetMoneAsFrac();
							MathEngine.replace(TimesFracChain.createFrac(new Num(mone, 1), new Num(factors[0] * nums[0].Mechane, 1)), chain.sons[indices[0]].node, eq.currentStage.getRoots());

							for(i=I-1; i>0; i--)
								chain.removeSon(indices[i]);
						}
						else
						{
							CalculateMarking marking2 = new CalculateMarking(rootI);
							fromNodes = new INode[I];
							for(i=0; i<I; i++)
								fromNodes[i] = chain.sons[indices[i]].node.Clone();
							marking2.setFrom(fromNodes);
							eq.setLastMarking(marking2);

							// build PM chain of fracs
							PlusMinusChain plusChain = new PlusMinusChain();
							for(i=I-1; i>=0; i--)
							{
								// With a leading minus, every sign is flipped so the fraction
								// chain keeps the same total value once it replaces the first
								// term.
								if(o == Op.Minus)
									plusChain.addSonAt(0, new NodeOp(TimesFracChain.createFrac(new Num(factors[i] * nums[i].GetMoneAsFrac()), new Num(factors[0] * nums[0].Mechane, 1)), chain.sons[indices[i]].op.getFlippedOp()));
								else
									plusChain.addSonAt(0, new NodeOp(TimesFracChain.createFrac(new Num(factors[i] * nums[i].GetMoneAsFrac()), new Num(factors[0] * nums[0].Mechane, 1)), chain.sons[indices[i]].op));
								// Terms are removed from the highest index down, so the indices
								// still to be visited keep pointing at the same sons; index 0
								// stays as the slot the chain replaces.
								if(i > 0)
									chain.removeSon(indices[i]);
							}

							// replace the first term with the fracs chain
							eq.replace(plusChain, chain.sons[indices[0]].node);
							eq.saveRootsForStep(true);

							CalculateMarking marking3 = new CalculateMarking(rootI);
							marking3.setFrom(chain.sons[indices[0]].node.Clone());
							eq.setLastMarking(marking3);

							// try to eval as a single frac
							try
							{
								PlusMinusChain moneChain = new PlusMinusChain();
								for(i=0; i<plusChain.sons.length; i++)
									moneChain.addSon(((TimesFracChain)plusChain.sons[i].node).sons[0].node.Clone(), plusChain.sons[i].op == plusChain.sons[0].op ? Op.Plus : Op.Minus);
								INode mechane = ((TimesFracChain)plusChain.sons[0].node).sons[1].node.Clone();
								
								Frac f = new Frac(moneChain, mechane);
								int sign;
								if(plusChain.sons[0].op == Op.Plus)
								{
									eq.replace(f, plusChain);
									sign = 1;
								}
								else
								{
									eq.replace(new Minus(null, f), plusChain);
									sign = -1;
								}
								eq.saveRootsForStep();
								eq.setLastMarking(new CalculateMarking(rootI, new INode[]{f.GetLeft()}));
								
								// Both branches do the same thing; the numerator sum is already
								// signed by moneChain, and sign restores the leading sign.
								if(plusChain.sons[0].op == plusChain.sons[1].op)
									eq.replace(new Num(sign * moneChain.EvalOrNull().Value), f.GetLeft());
								else
									eq.replace(new Num(sign * moneChain.EvalOrNull().Value), f.GetLeft());
							} catch(Exception ex) { return new SolverStepRes(enumSolveEqStatus.Error, null); }
						}
						
						return new SolverStepRes(enumSolveEqStatus.OK, null);
					}
				}
			}
			eq.saveRootsForStep();
			CalculateMarking marking = new CalculateMarking(rootI);
			INode[] fromNodes = new INode[I];
			for(i=0; i<I; i++)
				fromNodes[i] = chain.sons[indices[i]].node.Clone();
			marking.setFrom(fromNodes);
			eq.setLastMarking(marking);
			Num num = new Num(val);
			
			boolean hasInt = false;
			// IntFrac display is chosen only when some term is a whole number and no term is a
			// non-integer decimal; a single such decimal forces the default display. The whole
			// units of an improper fraction are carried, so 7/2+1 gives 4 1/2.
			for(i=0; i<I; i++)
			{
				if(nums[i].repMethod == enumRepMethod.Double && !nums[i].isInt())
				{
					hasInt = false;
					break;
				}
				if(nums[i].Mechane == 1)
					hasInt = true;
			}
			if(hasInt)
				num = new Num(val.isInt() ? val : val.tzimtzum(), enumRepMethod.IntFrac);
			
			MathEngine.replace(num, chain.sons[indices[0]].node, eq.currentStage.getRoots());
			for(i=I-1; i>=1; i--)
				chain.removeSon(indices[i]);
			
			return new SolverStepRes(enumSolveEqStatus.OK, null);
		}
		
		// The marking is set before the save, so the saved step shows both cancelled terms.
		eq.currentStage.setMarking(new TzimtzumMarking(rootI));
		eq.currentStage.getMarking().setFrom(new INode[]{chain.sons[indices[eliminateInd1]].node, chain.sons[indices[eliminateInd2]].node});

		eq.saveRootsForStep(true);
		// The later index is removed first so the earlier term's node is still in place; the
		// chains are then rebuilt because the removal may leave a chain with one or no terms.
		MathEngine.killNode(chain.sons[indices[eliminateInd2]].node.getID(), eq);
		MathEngine.killNode(chain.sons[indices[eliminateInd1]].node.getID(), eq);
		MathEngine.buildChains(eq, false, true);
		
		return new SolverStepRes(enumSolveEqStatus.OK, enumSolvingOp.Tzimtzum);
	}

	// returns the flipped comparison operator of 'obj', with (null, null) sons
	public static INode getFlippedEmptyEqualityOp(INode obj)
	{
		BinaryOp op = null;
		NodeType t = obj.GetNodeType();
		if(t != null)
			if(t == NodeType.equal) op = new Eq(null, null);
			else if(t == NodeType.le) op = new Ge(null, null);
			else if(t == NodeType.ge) op = new Le(null, null);
			else if(t == NodeType.gt) op = new Lt(null, null);
			else if(t == NodeType.lt) op = new Gt(null, null);
		return op;
	}

	
	/**
	 * Swaps the direction of an inequality root while keeping its sides in place, as needed after
	 * multiplying by a negative; equal and other root types are left unchanged.
	 */
	public static void flipRootOp(int rootInd, Equation eq)
	 {
		INode r = eq.currentStage.getRoots()[rootInd];
		NodeType t = r.GetNodeType();

		if(t == NodeType.le)
			MathEngine.replace(new Ge(r.GetLeft().Clone(), r.GetRight().Clone()), r, eq.currentStage.getRoots());
		else if(t == NodeType.lt)
			MathEngine.replace(new Gt(r.GetLeft().Clone(), r.GetRight().Clone()), r, eq.currentStage.getRoots());
		else if(t == NodeType.ge)
			MathEngine.replace(new Le(r.GetLeft().Clone(), r.GetRight().Clone()), r, eq.currentStage.getRoots());
		else if(t == NodeType.gt)
			MathEngine.replace(new Lt(r.GetLeft().Clone(), r.GetRight().Clone()), r, eq.currentStage.getRoots());
	}


    public static boolean divideBy(INode extractedNode, INode whatsLeft, boolean leftToRight, int rootInd, Equation equation)
    {
        INode root = equation.currentStage.getRoots()[rootInd];

        // Dividing by -1 is shown to the user as multiplying both sides by -1; the isolated side
        // takes whatsLeft and the other side is negated.
        if (extractedNode.isMinusOne())
        {
            equation.setLastComment(SolverLocalizer.getMultiplyBy(), Op.Times, new Num(-1.0), rootInd);
            equation.setLastMarking(new MoveSideMarking(rootInd));

            if (leftToRight)
            {
                MathEngine.replace(whatsLeft, root.GetLeft(), equation.currentStage.getRoots());
                MathEngine.replace(MathEngine.negativeOf(root.GetRight()), root.GetRight(), equation.currentStage.getRoots());
            } else
            {
                MathEngine.replace(whatsLeft, root.GetRight(), equation.currentStage.getRoots());
                MathEngine.replace(MathEngine.negativeOf(root.GetLeft()), root.GetLeft(), equation.currentStage.getRoots());
            }

            // Multiplying by -1 always reverses an inequality, so the root operator is flipped
            // unconditionally in this branch.
            flipRootOp(rootInd, equation);
        } else if (extractedNode.GetNodeType() == NodeType.TimesFracChain && ((TimesFracChain)extractedNode).hasFrac())
        {
            TimesFracChain chain = (TimesFracChain)extractedNode;
            // The fraction chain is inverted in place before use, so extractedNode itself is
            // changed and the numeric sign check below runs on the inverted chain.
            chain.flipSign();

            // The comment gets a clone so later edits to the chain do not alter the recorded step
            // text.
            equation.setLastComment(SolverLocalizer.getMultiplyBy(), Op.Times, chain.Clone(), rootInd);
            equation.setLastMarking(new MoveSideMarking(rootInd));

            if (leftToRight)
            {
                MathEngine.replace(whatsLeft, root.GetLeft(), equation.currentStage.getRoots());
                MathEngine.replace(TimesFracChain.createTimes(root.GetRight().Clone(), chain), root.GetRight(), equation.currentStage.getRoots());
            } else
            {
                MathEngine.replace(whatsLeft, root.GetRight(), equation.currentStage.getRoots());
                MathEngine.replace(TimesFracChain.createTimes(root.GetLeft().Clone(), chain), root.GetLeft(), equation.currentStage.getRoots());
            }

            // Only a numeric divisor can be proven negative; a non-numeric one leaves the operator
            // unchanged and only a debug message is logged.
            if (extractedNode.isNumeric())
            {
                try {
                    NumType val = extractedNode.Eval();
                    // Dividing or multiplying an inequality by a negative value reverses it, e.g.
                    // -2x < 4 becomes x > -2.
                    if (val.Value < 0) {
                        flipRootOp(rootInd, equation);
                    }
                }
                catch (EvalNonNumericException e) {
                    Utils.debug("MathSolver - dividing by non numeric expression");
                }
            }
        }
        else
        {

            // General case: both sides are divided by extractedNode, and the side that held the
            // variable is replaced by whatsLeft.
            equation.setLastComment(SolverLocalizer.getDivideBy(), Op.Frac, extractedNode.Clone(), rootInd);
            equation.setLastMarking(new MoveSideMarking(rootInd));

            if (leftToRight)
            {
                // The isolated side is replaced first; root keeps its children references, so the
                // opposite side is read from root afterwards.
                MathEngine.replace(whatsLeft, root.GetLeft(), equation.currentStage.getRoots());

                if ((root.GetRight().isNum()) && ((Num)root.GetRight()).GetRepMethod() == enumRepMethod.Rational)
                {
                    // An integer rational becomes a plain fraction, e.g. 6 divided by 3 is written
                    // 6/3.
                    if (root.GetRight().isInt()) {
                        TimesFracChain f = TimesFracChain.createFrac(root.GetRight().Clone(), extractedNode.Clone());
                        MathEngine.replace(f, root.GetRight(), equation.currentStage.getRoots());
                    }
                    else {
                        // write the rational as numerator / denominator / extracted node
                        NumType n = ((Num)root.GetRight()).GetNumTypeValue();

                        // A non-integer rational is split so the divisor joins one flat chain,
                        // e.g. 7/2 divided by x becomes 7 / 2 / x instead of a nested fraction.
                        TimesFracChain tfchain = new TimesFracChain(null, new NodeOp[] { new NodeOp(new Num(n.GetMoneAsFrac()),Op.Times), new NodeOp(new Num(n.Mechane), Op.Frac), new NodeOp(extractedNode.Clone(), Op.Frac)}, false);
                        MathEngine.replace(tfchain, root.GetRight(), equation.currentStage.getRoots());
                    }
                } else if (root.GetRight().GetNodeType() == NodeType.TimesFracChain) {
                    // An existing times/fraction chain is cloned and extended with one more
                    // division, keeping the chain flat rather than nesting it.
                    TimesFracChain chain = (TimesFracChain)root.GetRight().Clone();
                    chain.addSon(new NodeOp(extractedNode, Op.Frac));

                    MathEngine.replace(chain, root.GetRight(), equation.currentStage.getRoots());
                } else {
                    MathEngine.replace(TimesFracChain.createFrac(root.GetRight().Clone(), extractedNode), root.GetRight(), equation.currentStage.getRoots());
                }

            } else {
                MathEngine.replace(whatsLeft, root.GetRight(), equation.currentStage.getRoots());

                if ((root.GetLeft().isNum()) && ((Num)root.GetLeft()).GetRepMethod() == enumRepMethod.Rational)
                {
                    if (root.GetLeft().isInt()) {
                        TimesFracChain f = TimesFracChain.createFrac(root.GetLeft().Clone(), extractedNode.Clone());
                        MathEngine.replace(f, root.GetLeft(), equation.currentStage.getRoots());
                    }
                    else {
                        // write the rational as numerator / denominator / extracted node
                        NumType n = ((Num)root.GetLeft()).GetNumTypeValue();

                        TimesFracChain tfchain = new TimesFracChain(null, new NodeOp[] { new NodeOp(new Num(n.GetMoneAsFrac()),Op.Times), new NodeOp(new Num(n.Mechane), Op.Frac), new NodeOp(extractedNode.Clone(), Op.Frac)}, false);
                        MathEngine.replace(tfchain, root.GetLeft(), equation.currentStage.getRoots());
                    }
                } else if (root.GetLeft().GetNodeType() == NodeType.TimesFracChain) {
                    TimesFracChain chain = (TimesFracChain)root.GetLeft().Clone();
                    chain.addSon(new NodeOp(extractedNode, Op.Frac));

                    MathEngine.replace(chain, root.GetLeft(), equation.currentStage.getRoots());
                } else {
                    MathEngine.replace(TimesFracChain.createFrac(root.GetLeft().Clone(), extractedNode), root.GetLeft(), equation.currentStage.getRoots());
                }
            }

            if (extractedNode.isNumeric())
            {
                try {
                    NumType val = extractedNode.Eval();
                    if (val.Value < 0) {
                        flipRootOp(rootInd, equation);
                    }
                }
                catch (EvalNonNumericException e) {
                    Utils.debug("MathSolver - dividing by non numeric expression");
                }
            }
        }
        // Always reports success; every branch performs a rewrite.
        return true;
    }

    /**
     * Returns false only when the target variable already stands alone on one side of an equality
     * and the other side does not mention it; in every other case, including null inputs, braces
     * should be opened.
     */
    static boolean shouldOpenBraces(Equation equation, ByRef<VarToSolve> varToSolve)
    {
        if (varToSolve == null)
        {
            return true;
        }

        if (equation == null)
        {
            return true;
        }

        INode root = equation.currentStage.getRoots()[varToSolve.element.rootInd];
        if (!(root.isEqualityOp()))
        {
            return true;
        }

        Vector<String> vars = MathEngine.getVarsList(root);
        // With at most one variable there is nothing to separate, so opening braces is always
        // allowed.
        if (vars.size() <= 1)
        {
            return  true;
        }

        // The variable name comparison ignores case, so X and x count as the same target.
        if ((root.GetLeft().isVar()) && (root.GetLeft().toFlatString().equalsIgnoreCase(varToSolve.element.varName)) && (!MathEngine.dependsOn(root.GetRight(), varToSolve.element.varName)))
        {
            // the target variable is already isolated on the left
            return false;
        }

        if ((root.GetRight().isVar()) && (root.GetRight().toFlatString().equalsIgnoreCase(varToSolve.element.varName)) && (!MathEngine.dependsOn(root.GetLeft(), varToSolve.element.varName)))
        {
            // the target variable is already isolated on the right
            return false;
        }

        return true;
    }

    /**
     * Depth-first search that opens at most one set of braces: children are tried before the node
     * itself, and the first success stops the search.
     */
    static boolean openOneBraces(Equation equation, INode root, int rootInd, boolean openNonNumericFrac, MathContext context)
    {
        boolean result = false;

        // Leaves cannot contain braces, and nodes not in the equation are skipped so stale
        // subtrees are never rewritten.
        if ((equation.contains(root)) && (!root.isVar() && !root.isNum()))
        {
            if ((root.GetLeft() != null) && (openOneBraces(equation, root.GetLeft(), rootInd, openNonNumericFrac, context)))
            {
                result = true;
            } else if ((root.GetRight() != null) && (openOneBraces(equation, root.GetRight(), rootInd, openNonNumericFrac, context)))
            {
                result = true;
            } else
            {
                if (root.GetNodeType() == NodeType.PlusMinusChain)
                {
                    PlusMinusChain chain = (PlusMinusChain)root;
                    // Chain nodes keep their operands in sons rather than only in left/right, so
                    // each son is searched as well.
                    for (int i = 0; i < chain.sons.length; i++) {
                        if (openOneBraces(equation, chain.sons[i].node, rootInd, openNonNumericFrac, context)) {
                            return true;
                        }
                    }
                }
                if (root.GetNodeType() == NodeType.TimesFracChain)
                {
                    TimesFracChain chain = (TimesFracChain)root;
                    for (int i = 0; i < chain.sons.length; i++) {
                        if (openOneBraces(equation, chain.sons[i].node, rootInd, openNonNumericFrac, context)) {
                            return true;
                        }
                    }
                }
                // Only when no descendant changed is this node itself opened.
                result = openOneBracesRoot(equation, root, rootInd, openNonNumericFrac, context);
            }
        }

        return result;
    }

    // (a+b)^2   => a^2 + 2*a*b + b^2
    // (a-b)^2   => a^2 - 2*a*b + b^2
    // (-(c-5*b))^2   => (5*b-c)^2
    public static boolean openBracesSquared(Equation equation, INode root, int rootInd)
    {
        // A root no longer in the equation is not rejected here; the rewrite below still runs and
        // the replace targets whatever node the current roots hold.
        if (!equation.contains(root))
        {}

        // Only squares are expanded; any other exponent returns false with the equation untouched.
        if ((root.GetNodeType() == NodeType.exp) && (root.GetRight().isTwo())) {
            if (root.GetLeft().GetNodeType() == NodeType.plus) {
                PlusMinusChain pmchain = new PlusMinusChain();

                INode a = root.GetLeft().GetLeft();
                INode b = root.GetLeft().GetRight();
                // Each term gets fresh node IDs so a and b, used several times, never share
                // identity inside the new tree.
                pmchain.addSon(new NodeOp(new Exp(a.CloneNewID(), new Num(2.0)), Op.Plus));

                TimesFracChain tfchain = new TimesFracChain();
                tfchain.addSon(new NodeOp(new Num(2.0), Op.Times));
                tfchain.addSon(new NodeOp(a.CloneNewID(), Op.Times));
                tfchain.addSon(new NodeOp(b.CloneNewID(), Op.Times));
                pmchain.addSon(new NodeOp(tfchain, Op.Plus));

                pmchain.addSon(new NodeOp(new Exp(b.CloneNewID(), new Num(2.0)), Op.Plus));

                // The current roots are saved as a step before the replacement so the user sees
                // the formula applied as its own stage.
                equation.saveRootsForStep(true);
                equation.currentStage.commentRootInd = rootInd;
                INode formula = NodeParser.Parse("(a+b)^2=a^2+2*a*b+b^2")[0];
                equation.currentStage.setComment(SolverLocalizer.getApplyingFormula(), null, formula);

                MathEngine.replace(pmchain, root, equation.currentStage.getRoots());
                return true;
            }

            // A minus node with no left operand is a unary negation, not a difference, and is left
            // to the chain case.
            if ((root.GetLeft().GetNodeType() == NodeType.minus) && (root.GetLeft().GetLeft() != null)) {
                PlusMinusChain pmchain = new PlusMinusChain();

                INode a = root.GetLeft().GetLeft();
                INode b = root.GetLeft().GetRight();
                pmchain.addSon(new NodeOp(new Exp(a.CloneNewID(), new Num(2.0)), Op.Plus));

                TimesFracChain tfchain = new TimesFracChain();
                tfchain.addSon(new NodeOp(new Num(2.0), Op.Times));
                tfchain.addSon(new NodeOp(a.CloneNewID(), Op.Times));
                tfchain.addSon(new NodeOp(b.CloneNewID(), Op.Times));
                pmchain.addSon(new NodeOp(tfchain, Op.Minus));

                pmchain.addSon(new NodeOp(new Exp(b.CloneNewID(), new Num(2.0)), Op.Plus));

                equation.saveRootsForStep(true);
                equation.currentStage.commentRootInd = rootInd;
                INode formula = NodeParser.Parse("(a-b)^2=a^2-2*a*b+b^2")[0];
                equation.currentStage.setComment(SolverLocalizer.getApplyingFormula(), null, formula);

                MathEngine.replace(pmchain, root, equation.currentStage.getRoots());
                return true;
            }

            // A chain with a single son has no b term to split off, so it is not expanded.
            if ((root.GetLeft().GetNodeType() == NodeType.PlusMinusChain) && (((PlusMinusChain)root.GetLeft()).sons.length > 1)) {
                PlusMinusChain c = (PlusMinusChain)root.GetLeft();
                // A leading minus is removed first by negating the whole chain, since (-a)^2
                // equals a^2; this is saved as a separate step.
                if (c.sons[0].op == Op.Minus) {
                    equation.saveRootsForStep();
                    equation.currentStage.setComment(SolverLocalizer.getApplyingFormula(), null, NodeParser.Parse("(-a)^2=a^2")[0]);
                    c.flipSign();
                }

                Op op;
                INode a;
                INode b;
                // The first son becomes a and the rest becomes b; if the second son is subtracted,
                // b is negated so the (a-b)^2 form applies, e.g. (x-y+3)^2 uses a=x, b=y-3.
                if (c.sons[1].op == Op.Minus) {
                    op = Op.Minus;
                    a = c.sons[0].node.CloneNewID();
                    b = c.Clone();
                    ((PlusMinusChain)b).removeSon(0);
                    ((PlusMinusChain)b).flipSign();

                } else {
                    op = Op.Plus;
                    a = c.sons[0].node.CloneNewID();
                    b = c.Clone();
                    ((PlusMinusChain)b).removeSon(0);
                }

                PlusMinusChain pmchain = new PlusMinusChain();

                pmchain.addSon(new NodeOp(new Exp(a.CloneNewID(), new Num(2.0)), Op.Plus));

                TimesFracChain tfchain = new TimesFracChain();
                tfchain.addSon(new NodeOp(new Num(2.0), Op.Times));
                tfchain.addSon(new NodeOp(a.CloneNewID(), Op.Times));
                tfchain.addSon(new NodeOp(b.CloneNewID(), Op.Times));
                pmchain.addSon(new NodeOp(tfchain, op));

                pmchain.addSon(new NodeOp(new Exp(b.CloneNewID(), new Num(2.0)), Op.Plus));

                equation.saveRootsForStep(true);
                equation.currentStage.commentRootInd = rootInd;
                INode formula;
                // The formula shown matches the sign chosen for the middle term.
                if (op == Op.Plus) {
                    formula = NodeParser.Parse("(a+b)^2=a^2+2*a*b+b^2")[0];
                } else {
                    formula = NodeParser.Parse("(a-b)^2=a^2-2*a*b+b^2")[0];
                }
                equation.currentStage.setComment(SolverLocalizer.getApplyingFormula(), null, formula);

                MathEngine.replace(pmchain, root, equation.currentStage.getRoots());
                return true;
            }
        }
        return false;
    }




	// This method works on a single root and opens one pair of braces in it:
	// a chain with a minus sign before it, or braces multiplied by another term.
	// returns true if something was changed
	public static boolean openOneBracesRoot(Equation equation,INode root,int rootInd,boolean openNonNumericFrac, MathContext context) {
		// Pointers are checked before anything is read, because every branch below edits the tree
		// in place through parent links.
		MathVerifier.checkPointers(equation,true);
		
		// a-(b-...)-c => a-b+...-c
		if (root.GetNodeType()==NodeType.PlusMinusChain) {
			// check for intenral chains with minus before them, if found them return result
			PlusMinusChain chain=(PlusMinusChain)root;
			int i=0;
			// While looking for the first minus-signed inner chain, each son before it is
			// normalized: a negative number or a negative-signed node becomes positive and its op
			// flips, so -(-3) becomes +3. The search stops at that chain, so sons after it are not
			// normalized.
			for (i=0;i<chain.sons.length;i++) {
				if (chain.sons[i].op==Op.Minus &&
					chain.sons[i].node.GetNodeType()==NodeType.PlusMinusChain) 
					break;
				if (chain.sons[i].node.isNum()) {
					Num num=(Num)chain.sons[i].node;
					if (num.GetNumTypeValue().Value<0) {
						MathEngine.replace(new Num(num.GetNumTypeValue().negative()), num, equation.currentStage.getRoots());
						// The sign moves from the value to the op, so the sum keeps its value.
						chain.sons[i].op=(chain.sons[i].op==Op.Plus)?Op.Minus:Op.Plus;
					}
				} else if (chain.sons[i].node.sign()<0) {
					// A clone is negated, so when Monom.create returns null the original son is
					// left unchanged.
					Monom monom=Monom.create(chain.sons[i].node.Clone());
					if (monom!=null) {
						monom.negate();
						chain.sons[i].op=(chain.sons[i].op==Op.Plus)?Op.Minus:Op.Plus;
						chain.sons[i].node=monom.getNode();
						// The new node needs this chain as its parent; without it, later replace
						// calls on this son would not find it.
						chain.sons[i].node.SetParent(chain);
					}
				}
			}
			// Any sign normalization done in the loop stays in the tree even when no chain is
			// found.
			if (i==chain.sons.length) return false; // didn't find anything
			
			// With no son before the chain, the click is placed in front of the chain's first
			// term.
			if (i>0)
				equation.setFingerMove(FingerMove.clickBetween(chain.sons[i-1].node,chain.sons[i].node,FingerLocalizer.getOpenBraces()));
			else
				equation.setFingerMove(FingerMove.clickBetween(null,chain.sons[i].node,FingerLocalizer.getOpenBraces()));
			
			// The roots are saved before the tree changes, so the step can show its state before
			// distribution.
			equation.saveRootsForStep();
			equation.setLastComment(SolverLocalizer.getDistribute(), null,null,rootInd);
			PlusMinusChain childChain=(PlusMinusChain)chain.sons[i].node;
			chain.removeSon(i);
			// Inserting at the same index from the last son back keeps the inner terms in their
			// original order. Every sign is flipped, so a-(b-c) becomes a-b+c.
			for (int j=childChain.sons.length-1;j>=0;j--) {
				NodeOp op=null;
				if (childChain.sons[j].op==Op.Plus) op=new NodeOp(childChain.sons[j].node,Op.Minus);
				else op=new NodeOp(childChain.sons[j].node,Op.Plus);
				chain.addSonAt(i, op);
			}
			return true;
		}
		
		
		//term1*(term2) -> term1*term2+term1*term3 animated
		if (root.GetNodeType()==NodeType.times) {
			// both sons are terminals: there are no braces to open
			if (root.GetLeft().isTerminal() && root.GetRight().isTerminal()) return false;
			// Monom.create returns null when the left side is not a single monom, so it is the
			// braces to open. Otherwise the right side is treated as the braces.
			if (!root.GetLeft().isTerminal() && Monom.create(root.GetLeft().Clone())==null) {
				// possibility for left braces is good
				// choose multiply by left or right
				if (root.GetRight().isTerminal() || Monom.create(root.GetRight().Clone())!=null) {
					if (root.GetLeft().GetNodeType()==NodeType.plus) {
						equation.setFingerMove(FingerMove.clickBetween(root.GetLeft(),root.GetRight(),FingerLocalizer.getOpenBraces()));
						equation.saveRootsForStep();
						OpenBracesMarking marking=new OpenBracesMarking(rootInd);
						marking.setFrom(root.GetRight().Clone());
						// The first entry of the target list is the whole left sum, followed by
						// its two terms.
						marking.setTo(new INode[]{root.GetLeft().Clone(),root.GetLeft().GetLeft().Clone(),root.GetLeft().GetRight().Clone()});
						equation.setLastMarking(marking);
						equation.setLastComment(SolverLocalizer.getDistributeNode(), null, root.GetRight().Clone(),rootInd);
						// replaceIDs gives each copy of the shared factor fresh IDs, because it
						// now appears in both l and r and IDs must stay unique. A term equal to 1
						// is dropped rather than multiplied, so 2*(1+x) becomes 2+2*x.
						INode l=(root.GetLeft().GetLeft().isOne())?BaseNode.replaceIDs(root.GetRight().Clone()):
							TimesFracChain.createTimes(BaseNode.replaceIDs(root.GetRight().Clone()), root.GetLeft().GetLeft().Clone());
						INode r=(root.GetLeft().GetRight().isOne())?BaseNode.replaceIDs(root.GetRight().Clone()):
							TimesFracChain.createTimes(BaseNode.replaceIDs(root.GetRight().Clone()), root.GetLeft().GetRight().Clone());
						MathEngine.replace(new Plus(l,r), root, equation.currentStage.getRoots());
						return true;
					} else if (root.GetLeft().GetNodeType()==NodeType.minus) {
						equation.setFingerMove(FingerMove.clickBetween(root.GetLeft(),root.GetRight(),FingerLocalizer.getOpenBraces()));
						equation.saveRootsForStep();
						OpenBracesMarking marking=new OpenBracesMarking(rootInd);
						marking.setFrom(root.GetRight().Clone());
						marking.setTo(new INode[]{root.GetLeft().Clone(),root.GetLeft().GetLeft().Clone(),root.GetLeft().GetRight().Clone()});
						equation.setLastMarking(marking);
						equation.setLastComment(SolverLocalizer.getDistributeNode(), null, root.GetRight().Clone(),rootInd);
						INode l=(root.GetLeft().GetLeft().isOne())?BaseNode.replaceIDs(root.GetRight().Clone()):
							TimesFracChain.createTimes(BaseNode.replaceIDs(root.GetRight().Clone()), root.GetLeft().GetLeft().Clone());
						INode r=(root.GetLeft().GetRight().isOne())?BaseNode.replaceIDs(root.GetRight().Clone()):
							TimesFracChain.createTimes(BaseNode.replaceIDs(root.GetRight().Clone()), root.GetLeft().GetRight().Clone());
						MathEngine.replace(new Minus(l,r), root, equation.currentStage.getRoots());
						return true;
					} else if (root.GetLeft().GetNodeType()==NodeType.PlusMinusChain) {
						equation.setFingerMove(FingerMove.clickBetween(root.GetLeft(),root.GetRight(),FingerLocalizer.getOpenBraces()));
						equation.saveRootsForStep();
						PlusMinusChain leftChain=(PlusMinusChain)root.GetLeft();
						Vector<INode> from=new Vector<INode>();
						for (int i=0;i<leftChain.sons.length;i++)
							from.add(leftChain.sons[i].node.Clone());
						OpenBracesMarking marking=new OpenBracesMarking(rootInd);
						marking.setFrom(root.GetRight().Clone());
						marking.setTo(from);
						equation.setLastMarking(marking);
						equation.setLastComment(SolverLocalizer.getDistributeNode(), null, root.GetRight().Clone(),rootInd);
						// Each term is replaced inside leftChain in place; the chain itself then
						// takes the place of the whole product.
						for (int i=0;i<leftChain.sons.length;i++) {
							if (leftChain.sons[i].node.isOne())
								MathEngine.replace(root.GetRight().CloneNewID(), leftChain.sons[i].node, equation.currentStage.getRoots());
							else
							MathEngine.replace(TimesFracChain.createTimes(root.GetRight().CloneNewID(), leftChain.sons[i].node), leftChain.sons[i].node, equation.currentStage.getRoots());
						}
						MathEngine.replace(leftChain, root, equation.currentStage.getRoots());
						return true;
					} else
						return false;
				} else
					return false;
			} else {
				// possibility for right braces is good
				// choose multiply by left or right
					if (root.GetRight().GetNodeType()==NodeType.plus) {
						equation.setFingerMove(FingerMove.clickBetween(root.GetLeft(),root.GetRight(),FingerLocalizer.getOpenBraces()));
						equation.saveRootsForStep();
						OpenBracesMarking marking=new OpenBracesMarking(rootInd);
						marking.setFrom(root.GetLeft().Clone());
						marking.setTo(new INode[]{root.GetLeft().Clone(),root.GetRight().GetLeft().Clone(),root.GetRight().GetRight().Clone()});
						equation.setLastMarking(marking);
						equation.setLastComment(SolverLocalizer.getDistributeNode(), null, root.GetLeft().Clone(),rootInd);
						INode l=(root.GetRight().GetLeft().isOne())?BaseNode.replaceIDs(root.GetLeft().Clone()):
							TimesFracChain.createTimes(BaseNode.replaceIDs(root.GetLeft().Clone()), root.GetRight().GetLeft().Clone());
						INode r=(root.GetRight().GetRight().isOne())?BaseNode.replaceIDs(root.GetLeft().Clone()):
							TimesFracChain.createTimes(BaseNode.replaceIDs(root.GetLeft().Clone()), root.GetRight().GetRight().Clone());
						MathEngine.replace(new Plus(l,r), root, equation.currentStage.getRoots());
						return true;
					} else if (root.GetRight().GetNodeType()==NodeType.minus) {
						equation.setFingerMove(FingerMove.clickBetween(root.GetLeft(),root.GetRight(),FingerLocalizer.getOpenBraces()));
						equation.saveRootsForStep();
						OpenBracesMarking marking=new OpenBracesMarking(rootInd);
						marking.setFrom(root.GetLeft().Clone());
						marking.setTo(new INode[]{root.GetLeft().Clone(),root.GetRight().GetLeft().Clone(),root.GetRight().GetRight().Clone()});
						equation.setLastMarking(marking);
						equation.setLastComment(SolverLocalizer.getDistributeNode(), null, root.GetLeft().Clone(),rootInd);
						INode l=(root.GetRight().GetLeft().isOne())?BaseNode.replaceIDs(root.GetLeft().Clone()):
							TimesFracChain.createTimes(BaseNode.replaceIDs(root.GetLeft().Clone()), root.GetRight().GetLeft().Clone());
						INode r=(root.GetRight().GetRight().isOne())?BaseNode.replaceIDs(root.GetLeft().Clone()):
							TimesFracChain.createTimes(BaseNode.replaceIDs(root.GetLeft().Clone()), root.GetRight().GetRight().Clone());
						MathEngine.replace(new Minus(l,r), root, equation.currentStage.getRoots());
						return true;
					} else if (root.GetRight().GetNodeType()==NodeType.PlusMinusChain) {
						equation.setFingerMove(FingerMove.clickBetween(root.GetLeft(),root.GetRight(),FingerLocalizer.getOpenBraces()));
						equation.saveRootsForStep();
						PlusMinusChain rightChain=(PlusMinusChain)root.GetRight();
						Vector<INode> from=new Vector<INode>();
						for (int i=0;i<rightChain.sons.length;i++)
							from.add(rightChain.sons[i].node.Clone());
						OpenBracesMarking marking=new OpenBracesMarking(rootInd);
						marking.setFrom(root.GetLeft().Clone());
						marking.setTo(from);
						equation.setLastMarking(marking);
						equation.setLastComment(SolverLocalizer.getDistributeNode(), null, root.GetLeft().Clone(),rootInd);
						for (int i=0;i<rightChain.sons.length;i++) {
							if (rightChain.sons[i].node.isOne()) 
								MathEngine.replace(BaseNode.replaceIDs(root.GetLeft().Clone()), rightChain.sons[i].node, equation.currentStage.getRoots());
							else
							MathEngine.replace(TimesFracChain.createTimes(BaseNode.replaceIDs(root.GetLeft().Clone()), rightChain.sons[i].node.Clone()), rightChain.sons[i].node, equation.currentStage.getRoots());
						}
						MathEngine.replace(rightChain, root, equation.currentStage.getRoots());
						return true;
					} else
						return false;
			}
			
		} else if (root.GetNodeType()==NodeType.TimesFracChain) {
			// find the last multiplied PlusMinusChain in the chain and distribute the rest of the chain over it
			TimesFracChain tfchain=(TimesFracChain)root;
			int innerChainInd=-1;
			// The scan runs from the end, so the last Times-joined chain is opened. A chain joined
			// by division is never selected.
			for (int i=tfchain.sons.length-1;i>=0;i--) {
				if (tfchain.sons[i].node.is(NodeType.PlusMinusChain)) {
					if (tfchain.sons[i].op==Op.Times) {
						innerChainInd=i;
						break;
					}
				}
			}
			if (innerChainInd<0) return false;
			boolean nonNumericMechane=false;
			
			
			if (tfchain.sons[innerChainInd].op==Op.Times) {
				// choose where to animate the click
				int MoneInd=-1;
				int MechaneInd=-1;
				for (int i=0;i<tfchain.sons.length;i++) {
					if (i==innerChainInd) continue;
					if (tfchain.sons[i].op==Op.Times) {
						// Any son before the braces overwrites the index, so the nearest preceding
						// one wins. When none precede, the first following son is kept.
						if (MoneInd<0 || i<innerChainInd) {// prefer the closest and preceding monom before the braces
							MoneInd=i;
						}
					} else MechaneInd=i;
				}
				if (MechaneInd>=0 && !tfchain.sons[MechaneInd].node.isNumeric()) nonNumericMechane=true;
				if (MoneInd>=0) { // there is a monom before or after the chain on this fraction -> click in between
					if (innerChainInd>MoneInd){ //click between monom and chain
						equation.setFingerMove(FingerMove.clickBetween(tfchain.sons[MoneInd].node,tfchain.sons[innerChainInd].node,FingerLocalizer.getOpenBraces()));
					} else { //click between chain and monom
						equation.setFingerMove(FingerMove.clickBetween(tfchain.sons[innerChainInd].node,tfchain.sons[MoneInd].node,FingerLocalizer.getOpenBraces()));
					}
				} else if (MechaneInd>=0 && (tfchain.sons[MechaneInd].node.isNumeric() || openNonNumericFrac)){
					// no monom before or after the chain and there are mechanes that can be ditributed. If the mechane is numeric we can always split
					// if the mechane is not numeric then ONLY split it if we CAN see nonnumeros split
					equation.setFingerMove(FingerMove.click(tfchain.sons[MechaneInd].node,FingerLocalizer.getSplitFraction()));
					
				}
			}
			boolean isMultiplying=false;
			
			// Opening is a real multiplication only when the chain is not the only multiplied
			// factor. Otherwise this step splits the fraction.
			if (tfchain.sons[innerChainInd].op==Op.Times && !tfchain.isOnlyMone(tfchain.sons[innerChainInd].node)) {
				// multiply in a polynom
				isMultiplying=true;
			}
			
			// A fraction with a non-numeric divisor is split only when openNonNumericFrac allows
			// it.
			if (!isMultiplying && nonNumericMechane && !openNonNumericFrac) {
				// not multiplying and the fraction has a non-numeric mechane that may not be split
				return false;
			}
			
			equation.saveRootsForStep();
			// This call has no effect, because its branch is empty.
			if (!equation.contains(tfchain)) {}
			
			PlusMinusChain braces=(PlusMinusChain)tfchain.sons[innerChainInd].node;
			
			OpenBracesMarking marking=new OpenBracesMarking(rootInd);
			Vector<INode> from=new Vector<INode>();
			for (int i=0;i<tfchain.sons.length;i++)
				if (i!=innerChainInd)
					from.add(tfchain.sons[i].node.Clone());
			marking.setFrom(from);
			Vector<INode> to=new Vector<INode>();
			// The target list holds the brace terms themselves, not clones; they are replaced
			// later in the tree.
			for (int i=0;i<braces.sons.length;i++)
				to.add(braces.sons[i].node);
				
			marking.setTo(to);
			equation.setLastMarking(marking);
			
			// Under a minus, the products are placed straight into the parent with flipped signs,
			// not under a new chain. For example, a-3(x+1) becomes a-3x-3.
			if (tfchain.GetParent()!=null && tfchain.GetParent().GetNodeType()==NodeType.PlusMinusChain) {
				// the chain is a son of a plus/minus chain
				PlusMinusChain par=(PlusMinusChain)tfchain.GetParent();
				int ind=par.whichSon(tfchain);
				if (par.sons[ind].op==Op.Minus) { 
					// minus before the chain: its products go into the parent with flipped signs
					Op op=tfchain.sons[innerChainInd].op;
					// The chain is removed first, so each clone of tfchain holds only the
					// remaining factors.
					tfchain.removeSon(innerChainInd);
					par.removeSon(ind);
					if (op==Op.Times)
						equation.setLastComment(SolverLocalizer.getDistributeNode(), null, tfchain.Clone(),rootInd);
					else
						equation.setLastComment(SolverLocalizer.getDistributeNode(), null, tfchain.getFlippedChain(),rootInd);
					// Inserting at ind from the last term back keeps the terms in their order.
					for (int i=braces.sons.length-1;i>=0;i--) // for each monom in the braces, multiply tfchain
						if (braces.sons[i].node.isOne()) {
							INode t=BaseNode.replaceIDs(tfchain.Clone());
							NodeOp temp=new NodeOp(t,(braces.sons[i].op==Op.Plus)?(Op.Minus):(Op.Plus));
							par.addSonAt(ind, temp);
						} else {
							TimesFracChain t;
							// When the braces came first, each brace term stays in front of the
							// other factors, which keeps the written factor order.
							if (innerChainInd==0) t=TimesFracChain.createTimes(braces.sons[i].node.Clone(),BaseNode.replaceIDs(tfchain.Clone()));
							else t=TimesFracChain.createTimes(BaseNode.replaceIDs(tfchain.Clone()),braces.sons[i].node.Clone());
							NodeOp temp=new NodeOp(t,(braces.sons[i].op==Op.Plus)?(Op.Minus):(Op.Plus));
							par.addSonAt(ind, temp);
						}
					return true;
				}
			}

			// After the chain is removed, tfchain holds only the factors that are distributed.
			tfchain.removeSon(innerChainInd);
			
			if (isMultiplying)
				equation.setLastComment(SolverLocalizer.getDistributeNode(), null, tfchain.Clone(),rootInd);
			else
				equation.setLastComment(SolverLocalizer.getDistributeNode(), null, tfchain.getFlippedChain(),rootInd);
			
			// find plus or minus chain portion, multiply
			MathEngine.replace(braces,tfchain, equation.currentStage.getRoots());
			
			
			for (int i=0;i<braces.sons.length;i++) // for each monom in the braces, multiply tfchain
				if (braces.sons[i].node.isOne()) {
					// A term of 1 becomes the factors themselves. tfchain is used here without a
					// clone.
					INode t=BaseNode.replaceIDs(tfchain);
					MathEngine.replace(t,braces.sons[i].node,equation.currentStage.getRoots());
				} else {
					TimesFracChain t;
					if (innerChainInd==0) t=TimesFracChain.createTimes(BaseNode.replaceIDs(braces.sons[i].node.Clone()),BaseNode.replaceIDs(tfchain.Clone()));
					else t=TimesFracChain.createTimes(BaseNode.replaceIDs(BaseNode.replaceIDs(tfchain.Clone())),braces.sons[i].node.Clone());
					MathEngine.replace(t,braces.sons[i].node,equation.currentStage.getRoots());
				}

			
			// simplify each product: remove bogus chains, reorder and collect exponents
			if (context==MathContext.polynoms) {
				for (int i=0;i<braces.sons.length;i++)
					if (braces.sons[i].node.is(NodeType.TimesFracChain)) {
						TimesFracChain t=(TimesFracChain)braces.sons[i].node;
						if (!equation.contains(t)) {}
						INode n=t.removeBogusChains(equation.currentStage.getRoots(), new NodeState());
						// The tidied node replaces t in the tree, so later steps work on the tree
						// that the equation holds.
						MathEngine.replace(n,t, equation.currentStage.getRoots());
						if (!equation.contains(n)) {}
						if (n.is(NodeType.TimesFracChain)) {
							t=(TimesFracChain)n;
							t=reorderForBracesOpen(t, equation);
							if (!MathVerifier.checkUniqueIDs(equation.currentStage.getRoots())) {}
							// reorderForBracesOpen may return null; exponents are collected only
							// when it does not.
							if (t!=null) collectExponents(equation, t, rootInd, false);
						}
					}
			}
			
			// The result of the ID check is not used here.
			if (!MathVerifier.checkUniqueIDs(equation.currentStage.getRoots())) {}
			return true;
			
		} else
			return false;
	}




	/**
	 * Moves one term from fromSide to toSide as a single recorded step; varName null or "num"
	 * targets numbers, "any" takes any term, other names target terms of that variable. Returns
	 * Failed when nothing matched.
	 */
	static enumSolveEqStatus findAndMove(INode fromSide, INode toSide, String varName,
			int rootInd, Equation equation) {
		MoveSideMarking marking;

		if (varName == null || varName.equalsIgnoreCase("num")) {
			if (fromSide.isZero())// If no numbers on fromSide.
				return enumSolveEqStatus.Failed;

			if (fromSide.isNum()) {
				Num num = (Num) fromSide;
				FingerMove fm = FingerMove.toOtherSideOver(fromSide, FingerLocalizer.getMoveNumsToOneSide());
				equation.setFingerMove(fm);
				// A negative number is moved by adding its absolute value, e.g. -3 on the left
				// becomes toSide+3, instead of writing toSide-(-3).
				if (num.GetNumTypeValue().Value < 0) {
					Num neg = new Num(num.GetNumTypeValue().negative());
					// Roots are saved before any replace so the step shows the state prior to the
					// move.
					equation.saveRootsForStep();
					equation.setLastMarking(new MoveSideMarking(rootInd));
					equation.setLastComment(SolverLocalizer.getAddNode(), Op.Plus,
							neg.Clone(), rootInd);
					// The term is first zeroed in place on its side, then the opposite operation
					// is applied to toSide, keeping both sides balanced.
					MathEngine.replace(new Num(0.0), fromSide, equation.currentStage.getRoots());
					MathEngine.replace(new Plus(toSide.Clone(), neg), toSide, equation.currentStage.getRoots());
					return enumSolveEqStatus.OK;
				} else {
					equation.saveRootsForStep();
					equation.setLastMarking(new MoveSideMarking(rootInd));
					equation.setLastComment(SolverLocalizer.getSubtractNode(), Op.Minus, num.Clone(),
							rootInd);
					MathEngine.replace(new Num(0.0), fromSide, equation.currentStage.getRoots());
					MathEngine.replace(new Minus(toSide.Clone(), num.Clone()), toSide, equation.currentStage.getRoots());
					return enumSolveEqStatus.OK;
				}
			}
		}
		// A null varName reaches this line when fromSide is not a bare Num, so compareTo would
		// throw here.
		if (varName.compareTo("any") == 0) {
			if (fromSide.isZero())// If no numbers on fromSide.
				return enumSolveEqStatus.Failed;
			MathEngine.getPlusMinusElement(fromSide);
		} else {
			if (fromSide.isVar() && ((Var) fromSide).getName().equalsIgnoreCase(varName)) {
				FingerMove fm = FingerMove.toOtherSideOver(fromSide, FingerLocalizer.getMoveVarsToOneSide());
				equation.setFingerMove(fm);
				equation.saveRootsForStep();
				marking = new MoveSideMarking(rootInd);
				marking.setFrom(fromSide);
				equation.setLastMarking(marking);
				equation.setLastComment(SolverLocalizer.getSubtractNode(), Op.Minus, fromSide.Clone(),
						rootInd);
				MathEngine.replace(new Num(0.0), fromSide, equation.currentStage.getRoots());
				MathEngine.replace(new Minus(toSide.Clone(), fromSide), toSide, equation.currentStage.getRoots());
				return enumSolveEqStatus.OK;
			}
			Monom m;		
			m = Monom.create(fromSide);
			if (m != null && m.getVarPower(varName) != null) {
				FingerMove fm = FingerMove.toOtherSideOver(fromSide, FingerLocalizer.getMoveVarsToOneSide());
				equation.setFingerMove(fm);
				equation.saveRootsForStep();
				marking = new MoveSideMarking(rootInd);
				marking.setFrom(fromSide);
				equation.setLastMarking(marking);
				equation.setLastComment(SolverLocalizer.getSubtractNode(), Op.Minus, fromSide.Clone(),
						rootInd);
				MathEngine.replace(new Num(0.0), fromSide, equation.currentStage.getRoots());
				MathEngine.replace(new Minus(toSide.Clone(), fromSide), toSide, equation.currentStage.getRoots());
				return enumSolveEqStatus.OK;
			}
		}
		// Else - need to extract varName from fromSide,
		// and then, according to the extracted element, add or subtract it on toSide.
		// For example - if the extracted element is 3, then toSide becomes toSide-3.
		marking = new MoveSideMarking(rootInd);
		// The first call only searches (extract is false), so the tree is left unchanged and no
		// step is saved when nothing is found.
		INode node = findAndExtract(fromSide, varName,
				equation.currentStage.getRoots(), marking, false, equation);
		if (node != null) {
			// The step is saved only after a match is known; the second call then removes the term
			// from the tree.
			equation.saveRootsForStep();
			node = findAndExtract(fromSide, varName, equation.currentStage.getRoots(),
					marking, true, equation);
			// The extracted node already carries the sign of its chain position, e.g. "- 3" in a
			// chain comes back as the number -3.
			if (node.isNum()) {
				Num num = (Num) node;
				if (num.GetNumTypeValue().Value < 0) {
					Num neg = new Num(num.GetNumTypeValue().negative());
					equation.setLastMarking(marking);
					equation.setLastComment(SolverLocalizer.getAddNode(), Op.Plus, neg.Clone(),
							rootInd);
					MathEngine.replace(new Plus(toSide.Clone(), neg), toSide, equation.currentStage.getRoots());
					return enumSolveEqStatus.OK;
				} else {
					equation.setLastMarking(marking);
					equation.setLastComment(SolverLocalizer.getSubtractNode(), Op.Minus,
							node.Clone(), rootInd);
					MathEngine.replace(new Minus(toSide.Clone(), node), toSide, equation.currentStage.getRoots());
					return enumSolveEqStatus.OK;
				}
			} else {
				// When the node has a simple negated form it is added, avoiding a double negative
				// on toSide.
				INode neg = MathEngine.isEasilyNegated(node);
				if (neg != null) {
					equation.setLastComment(SolverLocalizer.getAddNode(), Op.Plus,
							neg.Clone(), rootInd);
					equation.setLastMarking(marking);
					MathEngine.replace(new Plus(toSide.Clone(), neg), toSide, equation.currentStage.getRoots());
				} else {
					equation.setLastComment(SolverLocalizer.getSubtractNode(), Op.Minus,
							node.Clone(), rootInd);
					equation.setLastMarking(marking);
					MathEngine.replace(new Minus(toSide.Clone(), node), toSide, equation.currentStage.getRoots());
				}
				return enumSolveEqStatus.OK;
			}
		}
		return enumSolveEqStatus.Failed;
	}

	/**
	 * Extract varName from 'root'
	 * @param root - tree containing varName.
	 * @param varName - The var to extract. Can be "num"
	 * @param marking - receives the extracted node as its source.
	 * @param extract - if false, only searches without changing the tree.
	 * @return - The value of the extracted tree, or null if unsuccessful.
	 */
	private static INode findAndExtract(INode root, String varName, INode[] roots,
			MoveSideMarking marking, boolean extract, Equation equation) {
		if (varName.equalsIgnoreCase("num")) {
			if (root.isNumeric()) {
				if (extract) {
					FingerMove fm = FingerMove.toOtherSideOver(root,
							FingerLocalizer.getMoveNumsToOneSide());
					equation.setFingerMove(fm);
					marking.setFrom(root);
					MathEngine.replace(new Num(0.0), root, roots);
				}
			} else {
				if (root.GetNodeType() == NodeType.PlusMinusChain) {
					PlusMinusChain chain = (PlusMinusChain) root;
					for (int i = 0; i < chain.sons.length; i++) {
						if (chain.sons[i].node.isNumeric()) {
							if (extract) {
								FingerMove fm = FingerMove.toOtherSideOver(chain.sons[i].node,
										FingerLocalizer.getMoveNumsToOneSide());
								equation.setFingerMove(fm);
								INode n = chain.sons[i].node.Clone();
								// A son under Minus is returned negated so the caller sees its
								// signed value; numbers are negated directly, other nodes wrapped
								// in a unary Minus.
								if (chain.sons[i].op == Op.Minus) {
									if (n.isNum())
										n = new Num(((Num) n).GetNumTypeValue().negative());
									else
										n = new Minus(null, n);
								}
								marking.setFrom(chain.sons[i].node);
								chain.removeSon(i);
								// A chain left with no sons is replaced by 0 so the side keeps a
								// value.
								if (chain.sons.length == 0)
									MathEngine.replace(new Num(0.0), chain, roots);
								root = n;
							}
							return root;
						}
					}
				}
				root = null;
			}
		} else if (root.isVar() && ((Var) root).getName().equalsIgnoreCase(varName)) {
			if (extract) {
				FingerMove fm = FingerMove.toOtherSideOver(root, FingerLocalizer.getMoveVarsToOneSide());
				equation.setFingerMove(fm);
				marking.setFrom(root);
				MathEngine.replace(new Num(0.0), root, roots);
			}
		} else {
			if (root.GetNodeType() == NodeType.PlusMinusChain) {
				PlusMinusChain chain = (PlusMinusChain) root;
				for (int i = 0; i < chain.sons.length; i++) {
					if (MathEngine.dependsOn(chain.sons[i].node, varName)) {
						if (extract) {
							FingerMove fm = FingerMove.toOtherSideOver(chain.sons[i].node,
									FingerLocalizer.getMoveVarsToOneSide());
							equation.setFingerMove(fm);
							INode n = chain.sons[i].node.Clone();
							if (chain.sons[i].op == Op.Minus)
								n = new Minus(null, n);
							marking.setFrom(chain.sons[i].node);
							chain.removeSon(i);
							if (chain.sons.length == 0)
								MathEngine.replace(new Num(0.0), chain, roots);
							root = n;
						}
						return root;
					}
				}
				root = null;
			} else {
				// A product or a fraction chain of up to two sons counts as one term and is moved
				// as a whole.
				if (root.GetNodeType() == NodeType.times && MathEngine.dependsOn(root, varName)) {
					if (extract) {
						FingerMove fm = FingerMove.toOtherSideOver(root,
								FingerLocalizer.getMoveVarsToOneSide());
						equation.setFingerMove(fm);
						MathEngine.replace(new Num(0.0), root, roots);
					}
				} else if (root.GetNodeType() == NodeType.TimesFracChain &&
						MathEngine.dependsOn(root, varName) &&
						((TimesFracChain) root).sons.length <= 2) {
					if (extract) {
						FingerMove fm = FingerMove.toOtherSideOver(root,
								FingerLocalizer.getMoveVarsToOneSide());
						equation.setFingerMove(fm);
						MathEngine.replace(new Num(0.0), root, roots);
					}
				} else
					root = null;
			}
		}
		return root;
	}

	/**
	 * Finds var = dependentVal, and replaces all var with dependentVal in all tree, except the tree
	 * it was found in.
	 * @param rootIndex - The tree to search between its two sides.
	 * @return The replaced var.
	 * @throws ReplaceException
	 */
	private static String assign(Equation equation, int rootIndex) throws ReplaceException {
		if (rootIndex < 0 || rootIndex >= equation.currentStage.getRoots().length)
			return null;
		INode root = equation.currentStage.getRoots()[rootIndex];
		String strVarName;
		INode varNode;
		INode val;
		if (root.GetLeft().isVar()) {
			strVarName = ((Var) root.GetLeft()).getName();
			varNode = root.GetLeft();
			val = root.GetRight();
		} else if (root.GetRight().isVar()) {
			strVarName = ((Var) root.GetRight()).getName();
			val = root.GetLeft();
			varNode = root.GetRight();
		} else
			return null;
		equation.setFingerMove(FingerMove.click(varNode, FingerLocalizer.getAssign()));
		boolean rootRemoved = false;

		if (val.isNum()) {
		}

		boolean foundDep = false;

		for (int i = 0; i < equation.currentStage.getRoots().length; i++) {
			if (rootRemoved || i != rootIndex) {
				if (MathEngine.dependsOn(equation.currentStage.getRoots()[i], strVarName)) {
					foundDep = true;
					break;
				}
			}
		}
		// The step is saved before substituting, then saved again afterward so both states are
		// kept.
		equation.saveRootsForStep();
		if (foundDep) {
			equation.setLastComment(SolverLocalizer.getSubstitute()
					+ strVarName, null, null, 0);
			Marking marking = new AssignMarking(rootIndex);
			marking.setFrom(varNode);
			equation.setLastMarking(marking);

			for (int i = 0; i < equation.currentStage.getRoots().length; i++) {
				if (rootRemoved || i != rootIndex) {
					// The root holding the assignment is skipped so "x = val" is not rewritten
					// into "val = val".
					MathEngine.assignInSubtree(equation.currentStage.getRoots()[i], strVarName, val);
				}
			}
			equation.saveRootsForStep(true);
			return strVarName;
		}
		return null;
	}

	/**
	 * Returns a var that is different from varName.
	 */
	private static String differentVar(String varName, Vector<String> vars) {
		for (int i = 0; i < vars.size(); i++) {
			if (vars.get(i).equalsIgnoreCase(varName) == false)
				return vars.get(i);
		}
		return null;
	}

	/**
	 * Returns true if vars contains varName.
	 */
	private static boolean hasVar(String varName, Vector<String> vars) {
		for (int i = 0; i < vars.size(); i++) {
			if (vars.get(i).equalsIgnoreCase(varName))
				return true;
		}
		return false;
	}

	/**
	 * Reduces the rational numbers in all roots; the saved step is dropped if nothing changed.
	 */
	private static void finalizeNumbers(Equation equation) {
		// A step is saved up front; it is dropped again when no root reported a change.
		equation.saveRootsForStep(true);
		Vector<Integer> touched = new Vector<Integer>();
		boolean changed = false;
		for (int i = 0; i < equation.currentStage.getRoots().length; i++) {
			// Only roots whose reduced rationals exceed 1 in absolute value count as changed.
			if (finalizeNumbersRec(equation.currentStage.getRoots()[i])) {
				touched.add(i);
				changed = true;
			}
		}
		if (changed == false)
			equation.unsaveRootsForStep();
		else if (touched.size() > 0) {
		}
	}

	/**
	 * Reduces all rationals in root.
	 * @return true if a reduced rational has an absolute value above 1.
	 */
	private static boolean finalizeNumbersRec(INode root) {
		boolean changed = false;
		if (root.isVar()) {
			return changed;
		} else if (root.isNum() && root.isInt() == false) {
			Num n = (Num) root;
			if (n.GetRepMethod() == enumRepMethod.Rational) {
				n.setNumType(n.GetNumTypeValue().tzimtzum());
				// Reduction always happens, but a value with absolute value at most 1 does not
				// mark a change.
				if (Math.abs(n.GetNumTypeValue().Value) > 1)
					changed = true;
				return changed;
			}
			return changed;
		}
		boolean resL = false, resR = false, resChain = false;
		if (root.GetLeft() != null)
			resL = finalizeNumbersRec(root.GetLeft());
		if (root.GetRight() != null)
			resR = finalizeNumbersRec(root.GetRight());
		if (root instanceof ChainOp) {
			ChainOp chain = (ChainOp) root;
			for (int i = 0; i < chain.sons.length; i++) {
				resChain |= finalizeNumbersRec(chain.sons[i].node);
			}
		}
		changed = resL || resR || resChain;
		return changed;
	}

	/**
	 * Checks if it's necessary to multiply the mechanim of the vals by some factor.
	 * @param val - The value to test. Assumed to be from one of the vals' representations.
	 * @param vals - values of fractions.
	 */
	private static boolean needsMechaneMeshutaf(NumType val, NumType[] vals) {
		boolean differentMechane = false;
		int countMechaneNot1 = 0;
		for (int i = 0; i < vals.length; i++) {
			if (vals[i].Mechane != val.Mechane)
				differentMechane = true;
			if (vals[i].Mechane == 1)
				countMechaneNot1++;
		}
		return val.Mechane != 0 && val.Mechane != 1 && differentMechane
				&& vals.length - countMechaneNot1 > 1;
	}

	/**
	 * Returns true if the factors multiplied by the mechanim of the values all equal val's mechane.
	 */
	private static boolean factorsAreOK(int[] factors, NumType[] vals, NumType val) {
		for (int i = 0; i < factors.length; i++) {
			// Each factor times the value's Mechane must equal val's Mechane exactly, e.g. factors
			// {2,3} with Mechanim {3,2} match a Mechane of 6.
			if (factors[i] * vals[i].Mechane != val.Mechane)
				return false;
		}
		return true;
	}

	/**
	 * Returns false and leaves the tree alone if any number is in Double representation or has
	 * Mechane 0.
	 */
	public static boolean nicifyNumbers(Equation equation, INode root) {
		boolean changed = false;
		Vector<Num> numbers = new Vector<Num>();
		getNumbers(root, numbers);
		if (numbers.isEmpty())
			return changed;

		boolean allAreInt = true;
		for (int i = 0; i < numbers.size(); i++) {
			if (numbers.get(i).GetRepMethod() == enumRepMethod.Double ||
					numbers.get(i).GetMechane() == 0)
				return changed;
			NumType val = numbers.get(i).GetNumTypeValue();
			if (val.isInt() == false)
				allAreInt = false;
		}

		// Numbers rewritten here are those that are integer-valued but not stored as int, turning
		// them into plain Num values through GetMoneAsFrac divided by Mechane.
		if (allAreInt) {
			changed = false;
			for (int i = 0; i < numbers.size(); i++) {
				if (!numbers.get(i).isInt()) {
					NumType val = numbers.get(i).GetNumTypeValue();
					MathEngine.replace(new Num(val.GetMoneAsFrac() / val.Mechane), numbers.get(i),
							equation.currentStage.getRoots());
					changed = true;
				}
			}
		}
		return changed;
	}

	private static void getNumbers(INode root, Vector<Num> numbers) {
		if (root.isNum())
			numbers.add((Num) root);
		else if (root.GetNodeType() == NodeType.exp && root.isNumeric() == false)
			return;
		else {
			if (root.GetLeft() != null)
				getNumbers(root.GetLeft(), numbers);
			if (root.GetRight() != null)
				getNumbers(root.GetRight(), numbers);

			if (root instanceof ChainOp) {
				ChainOp chain = (ChainOp) root;
				for (int i = 0; i < chain.sons.length; i++) {
					getNumbers(chain.sons[i].node, numbers);
				}
			}
		}
	}

	/**
	 * Allows using 'remove01s' on nodes that are not an equation.
	 */
	public static INode remove01sInNode(INode node, MathContext context){
		// The node is cloned into a one-root equation, so the caller's tree is never modified.
		Equation equation = new Equation(new INode[] { node.Clone() }, Relation.AND);

		MathEngine.buildChains(equation, false, true);

		INode node1 = equation.currentStage.getRoots()[0];

		// The loop repeats until a pass changes nothing, capped at 19 passes because of the
		// pre-decrement.
		int itToGo = 20;
		boolean changed = true;
		while (changed && --itToGo > 0) {
			changed = false;
			SolverStepRes stepRes = remove01s(equation.currentStage.getRoots()[0], 0,
					equation, context);
			if (stepRes != null && stepRes.changed)
				changed = true;
			changed |= MathEngine.removeBogusChains(equation);
			if (context == MathContext.polynoms){
				collectExponentsRec(equation,equation.currentStage.getRoots()[0],0,false);
				MathEngine.coupleMultiplicationsRec(equation.currentStage.getRoots()[0]);
			}
			// A null step result or an Error status stops the loop and returns the tree as it is.
			if (stepRes == null || stepRes.status == enumSolveEqStatus.Error)
				return equation.currentStage.getRoots()[0];
		}

		return equation.currentStage.getRoots()[0];
	}

/**
 * Rewrites one equation stage one step at a time: 0 and 1 terms are dropped or folded, and the
 * node nearest the root that gets changed ends the pass. Every method is static, so the class
 * keeps no state for a single solve.
 */



    //Removes 0's and 1's from the node
    //If it is a binary op with node-nodes as sons and one of them has removed - it has to be replaced here as well!
    private static SolverStepRes remove01s(INode root, int rootInd, Equation equation, MathContext mathContext) {
        /* special Exp operator */
        if (root.is(NodeType.exp) && root.GetRight().isOne()) {
            MathEngine.replace(root.GetLeft(), root, equation.currentStage.getRoots());
        }

        //sqrt of 0 or 1 is calculated right away
        if (root.is(NodeType.sqrt)) {
            if (root.GetLeft().isZero()) {
                equation.currentStage.setMarking(new CalculateMarking(rootInd));
                equation.currentStage.getMarking().setFrom(root);
                equation.saveRootsForStep(true);
                equation.replace(new Num(0d), root);
                return new SolverStepRes(enumSolveEqStatus.OK, enumSolvingOp.Eliminate01);
            }
            if (root.GetLeft().isOne()) {
                equation.currentStage.setMarking(new CalculateMarking(rootInd));
                equation.currentStage.getMarking().setFrom(root);
                equation.saveRootsForStep(true);
                equation.replace(new Num(1d), root);
                return new SolverStepRes(enumSolveEqStatus.OK, enumSolvingOp.Eliminate01);
            }
        }

        //polynom
        if (mathContext == MathContext.polynoms) {
            collectExponentsRec(equation, root, rootInd, false);
            MathEngine.buildChains(root, equation.currentStage.getRoots(), false, true);
            MathEngine.coupleMultiplicationsRec(root);
        }

        /* PlusMinusChain */
        if (root.GetNodeType() == NodeType.PlusMinusChain) {
            PlusMinusChain chain = (PlusMinusChain) root;
            CalculateMarking marking = new CalculateMarking(rootInd);
            boolean countAsStep = false;
            // countAsStep is false here, so nothing below is saved as a step and no marking is
            // set. The dropped zeros in a plus/minus chain are folded in quietly.
            if (countAsStep) {
                equation.saveRootsForStep(true);
            }

            boolean changed = false;
            for (int i = chain.sons.length - 1; i >= 0; i--) { // we iterate backwards to account for shrinking chain size
                if (chain.sons[i].node.isZero()) {
                    if (countAsStep) {
                        marking.setFrom(chain.sons[i].node.Clone());
                    }
                    chain.removeSon(i);
                    changed = true;
                } else {
                    if (chain.sons[i].node.isNum()) {
                        Num num = (Num) chain.sons[i].node;
                        NumType val = num.GetNumTypeValue();
                        // A negative number term becomes its absolute value, and the op in front
                        // of it is flipped so the sum stays the same. For example "a + (-3)"
                        // becomes "a - 3". This counts as no change, so on its own it does not end
                        // the pass.
                        if (val.Value < 0) {//negative
                            MathEngine.replace(new Num(val.negative()), num, equation.currentStage.getRoots());
                            chain.sons[i].op = chain.sons[i].op.getFlippedOp();
                        }
                    }
                }
            }
            if (changed) {
                if (countAsStep) {
                    equation.setLastMarking(marking);
                }
                return new SolverStepRes(enumSolveEqStatus.OK, enumSolvingOp.Eliminate01);
            } else if (countAsStep) {
                equation.unsaveRootsForStep();
            }
        }

        /* TimesFracChain */
        if (root.GetNodeType() == NodeType.TimesFracChain) {
            TimesFracChain chain = (TimesFracChain) root;
            CalculateMarking marking = new CalculateMarking(rootInd);

            boolean changed = false;
            for (int i = chain.sons.length - 1; i >= 0; i--) { // we iterate backwards to account for shrinking chain size
                if (chain.sons[i].node.isZero()) {
                    // A zero factor makes the whole chain zero. A zero divisor is returned as
                    // Error, and the chain is left untouched.
                    if (chain.sons[i].op == Op.Times) {
                        equation.saveRootsForStep(true);
                        marking.setFrom(chain.Clone());
                        equation.setLastMarking(marking);
                        equation.setLastComment(SolverLocalizer.getEliminateTimesZero(), null, null, rootInd);
                        MathEngine.replace(new Num(0d), chain, equation.currentStage.getRoots());
                        return new SolverStepRes(enumSolveEqStatus.OK, enumSolvingOp.Eliminate01);
                    } else {
                        return new SolverStepRes(enumSolveEqStatus.Error, null);
                    }
                } else if (chain.sons[i].node.isOne()) {

                    //a divisor of 1 is always removed
                    boolean remove = true;
                    // For example, in "1 / x" the 1 is the only multiplied factor, so it stays.
                    // Removing it would leave a chain with nothing to divide.
                    if (chain.sons[i].op != Op.Frac) {
                        int moneCount = 0;
                        for (int s = 0; s < chain.sons.length; s++) {
                            if (chain.sons[s].op == Op.Times) {
                                moneCount++;
                            }
                        }
                        //a 1 that is the chain's only multiplied factor is kept
                        if (moneCount == 1) {
                            remove = false;
                        }
                    }
                    if (remove) {
                        // In the polynomial context, removing ones is not saved as a separate
                        // solving step.
                        if (mathContext != MathContext.polynoms) {
                            equation.saveRootsForStep(true);
                        }
                        chain.removeSon(i);
                        changed = true;
                    }
                }
            }
            if (changed) {
                return new SolverStepRes(enumSolveEqStatus.OK, enumSolvingOp.Eliminate01);
            }
        } else if (root.GetNodeType() == NodeType.sqrt) {
            if (root.GetLeft().isZero()) {
                if (mathContext != MathContext.polynoms) {
                    equation.saveRootsForStep(true);
                }
                MathEngine.replace(new Num(0d), root, equation.currentStage.getRoots());
                if (mathContext != MathContext.polynoms) {
                    CalculateMarking marking = new CalculateMarking(rootInd);
                    marking.setFrom(root);
                    equation.setLastMarking(marking);
                }
                return new SolverStepRes(enumSolveEqStatus.OK, enumSolvingOp.Eliminate01);
            } else if (root.GetLeft().isOne()) {
                if (mathContext != MathContext.polynoms) {
                    CalculateMarking marking = new CalculateMarking(rootInd);
                    marking.setFrom(root);

                    equation.currentStage.setMarking(marking);
                    equation.saveRootsForStep(true);
                }
                MathEngine.killNode(root.getID(), equation.currentStage.getRoots());
                return new SolverStepRes(enumSolveEqStatus.OK, enumSolvingOp.Eliminate01);
            }
        }
        /* PlusOrMinus */
        else if (root.GetNodeType() == NodeType.PlusOrMinus && root.GetRight().isZero()) {
            // The stage is saved before the left-null check, so both branches below start from the
            // saved roots.
            equation.saveRootsForStep();
            if (root.GetLeft() != null) {
                MathEngine.replace(root.GetLeft().Clone(), root, equation.currentStage.getRoots());
                CalculateMarking marking = new CalculateMarking(rootInd);
                marking.setFrom(root);
                equation.setLastMarking(marking);
                return new SolverStepRes(enumSolveEqStatus.OK, enumSolvingOp.Eliminate01);
            } else {
                equation.saveRootsForStep();
                MathEngine.replace(new Num(0d), root, equation.currentStage.getRoots());
                CalculateMarking marking = new CalculateMarking(rootInd);
                marking.setFrom(root);
                equation.setLastMarking(marking);
                return new SolverStepRes(enumSolveEqStatus.OK, enumSolvingOp.Eliminate01);
            }
        }
        /* EqualityOp */
        else if (root.isEqualityOp()) {
            // Both sides are always visited, so a single call can simplify the left and the right
            // of an equation.
            SolverStepRes resL = remove01s(root.GetLeft(), rootInd, equation, mathContext);
            SolverStepRes resR = remove01s(root.GetRight(), rootInd, equation, mathContext);
            // OK wins if either side is OK. Otherwise Error outranks Failed, which outranks
            // unchanged.
            if (resL.status != enumSolveEqStatus.OK && resR.status != enumSolveEqStatus.OK) {
                if (resL.status == enumSolveEqStatus.Error || resR.status == enumSolveEqStatus.Error) {
                    return new SolverStepRes(enumSolveEqStatus.Error, null);
                } else if (resL.status == enumSolveEqStatus.Failed || resR.status == enumSolveEqStatus.Failed) {
                    return new SolverStepRes(enumSolveEqStatus.Failed, null);
                } else {
                    return SolverStepRes.unchanged;
                }
            } else {
                return new SolverStepRes(enumSolveEqStatus.OK, enumSolvingOp.Eliminate01, resL.changed || resR.changed);
            }
        }

        /* Chain */
        if (root instanceof ChainOp) {
            ChainOp chain = (ChainOp) root;
            for (int i = 0; i < chain.sons.length; i++) {
                SolverStepRes res = remove01s(chain.sons[i].node, rootInd, equation, mathContext);
                if (res.changed) {
                    return res;
                }
            }
            return SolverStepRes.unchanged;
        }
        /* BinaryOp */
        {
            SolverStepRes resL = null;
            SolverStepRes resR = null;
            if (root.GetLeft() != null) {
                resL = remove01s(root.GetLeft(), rootInd, equation, mathContext);
            }
            if (root.GetRight() != null) {
                resR = remove01s(root.GetRight(), rootInd, equation, mathContext);
            }
            // Both sides were already visited above, so when they both change, only the left
            // result is returned, but the right side's edits are kept.
            if (resL != null && resL.changed) {
                return resL;
            } else if (resR != null && resR.changed) {
                return resR;
            } else {
                return SolverStepRes.unchanged;
            }
        }
    }

    /**
     * Picks the next variable to isolate. Roots that are already solved or have no variables are
     * skipped. A root with exactly one variable wins at once. Otherwise an unassigned
     * coefficient-free variable is taken, and failing that, the stat with the lowest count, with
     * the first one kept on a tie. Returns null when nothing is left to solve. solvedAndAssigned
     * and varsCount are indexed the same way as roots.
     */
    private static VarToSolve getEasiestVarToSolve(INode[] roots, boolean[] solvedAndAssigned, Vector<String> assignedVars, int[] varsCount) {
        Vector<LinearVarStat> vars = new Vector<>();
        for (int i = 0; i < roots.length; i++) {
            //if the roots were solved and assigned, or if there are no vars there - we don't want to count them
            if (solvedAndAssigned[i] || varsCount[i] == 0) {
                continue;
            }

            //if there's only one var in the root, then that's our var to solve!
            if (varsCount[i] == 1) {
                String varName = (String) MathEngine.getVarsList(roots[i]).get(0);
                return new VarToSolve(varName, i);
            }
            MathEngine.getVarsStats(roots[i], i, vars, true);
        }

        LinearVarStat best = null;
        for (int i = 0; i < vars.size(); i++) {
            LinearVarStat stat = vars.get(i);
            //a coefficient-free var that isn't assigned yet is taken right away
            if (stat.coeffFree) {
                boolean alreadyAssigned = false;
                for (int j = 0; j < assignedVars.size(); j++) {
                    // Variable names are compared without regard to case here, as in getCoeff.
                    if (assignedVars.get(j).equalsIgnoreCase(stat.varName)) {
                        alreadyAssigned = true;
                    }
                }
                if (!alreadyAssigned) {
                    return new VarToSolve(stat.varName, stat.rootInd);
                }
            }
            //otherwise the first var with the lowest count is preferred
            if (best == null || best.count > stat.count) {
                best = stat;
            }
        }
        return best != null
                ? new VarToSolve(best.varName, best.rootInd)
                : null;
    }

    /**
     * Returns the numeric coefficient of varName in root, or null when root does not depend on it.
     * A bare variable or a squared variable counts as 1. Numeric sons that fail to Eval are
     * skipped, so the result can be partial.
     */
    public static NumType getCoeff(String varName, INode root) {
        NumType coeff = null;

        if (!MathEngine.dependsOn(root, varName)) {
            return coeff;
        }
        //var
        if (root.isVar()) {
            if (root.toFlatString().equalsIgnoreCase(varName)) {
                coeff = NumType.One();
            }
        } else if (root.isVarSquared()) {
            // The dependence was already checked above, so a squared form of varName always gets
            // coefficient 1 here.
            if (MathEngine.dependsOn(root, varName)) {
                coeff = NumType.One();
            }
        } else {

            NumType lval = null;
            if (root.GetLeft() != null) {
                if (root.GetLeft().isNumeric()) {
                    try {
                        lval = root.GetLeft().Eval();
                    } catch (Exception e) {
                    }
                } else {
                    lval = getCoeff(varName, root.GetLeft());
                }
            }

            NumType rval = null;
            if (root.GetRight() != null) {
                if (root.GetRight().isNumeric()) {
                    try {
                        rval = root.GetRight().Eval();
                    } catch (Exception e) {
                    }
                } else {
                    rval = getCoeff(varName, root.GetRight());
                }
            }

            //simple binary operation
            if (lval != null && rval != null) {
                if (root.GetNodeType() == NodeType.plus) {
                    return NumType.add(lval, rval);
                } else if (root.GetNodeType() == NodeType.minus) {
                    return NumType.subtract(lval, rval);
                } else if (root.GetNodeType() == NodeType.times) {
                    return NumType.Mult(lval, rval);
                } else if (root.GetNodeType() == NodeType.frac) {
                    return NumType.Divide(lval, rval);
                } else if (root.GetNodeType() == NodeType.exp) {
                    return NumType.Pow(lval, rval);
                }
            }
            // The product starts at 1. Sons with no value are skipped. Any op other than Times
            // divides, so "6 * x / 2" gives 1*6*1/2 = 3.
            if (root.GetNodeType() == NodeType.TimesFracChain) {
                TimesFracChain pmchain = (TimesFracChain) root;
                coeff = NumType.One();
                for (int i = 0; i < pmchain.sons.length; i++) {
                    NumType val = null;
                    if (pmchain.sons[i].node.isNumeric()) {
                        try {
                            val = pmchain.sons[i].node.Eval();
                        } catch (Exception e) {
                        }
                    } else {
                        val = getCoeff(varName, pmchain.sons[i].node);
                    }
                    if (val != null) {
                        if (pmchain.sons[i].op == Op.Times) {
                            coeff = NumType.Mult(coeff, val);
                        } else {
                            coeff = NumType.Divide(coeff, val);
                        }
                    }
                }
            } else if (root.GetNodeType() == NodeType.PlusMinusChain) {
                PlusMinusChain chain = (PlusMinusChain) root;
                // The sum starts at 0, and terms without varName add nothing. For example "2x -
                // 5x" gives 0 + 2 - 5 = -3. Numeric terms give null through the dependsOn check,
                // so constants are left out.
                coeff = NumType.Zero;
                for (int i = 0; i < chain.sons.length; i++) {
                    NumType val = getCoeff(varName, chain.sons[i].node);
                    if (val != null) {
                        if (chain.sons[i].op == Op.Plus) {
                            coeff = NumType.add(coeff, val);
                        } else {
                            coeff = NumType.subtract(coeff, val);
                        }
                    }
                }
            }
        }
        return coeff;
    }




    /**
     * Solves a system of two equations by elimination (addition or subtraction of equations).
     * Returns null when the loop ends without a result, and an EndlessLoop status when the stage
     * does not hold exactly two roots.
     */
    private static SolverRes solveHashvaatMekadmin(Equation equation, Vector<INode> cantBeZero, MathContext context) {
        SolverRes res;
        if (equation.currentStage.getRoots().length == 2) {
            equation.setProblemType(enumProblemType.Linear2EqAddition);
            // The addition strategy is only announced when at least one equation has more than one
            // variable. Otherwise substitution below handles it.
            if (MathEngine.getVarsList(equation.currentStage.getRoots()[0]).size() > 1 || MathEngine.getVarsList(equation.currentStage.getRoots()[1]).size() > 1)
                equation.addStrategy(0, SolverLocalizer.getSolveByAddition(), null, null);
            int i;
            for (i = 0; i < equation.currentStage.getRoots().length; i++)
                removeFracs(equation, i, "nothing", MathContext.general);
            int assignFailCount = 0;
            Vector<String> assignedVars = new Vector<String>();

            boolean allHas2Vars = true;
            for (i = 0; i < equation.currentStage.getRoots().length; i++)
                if (MathEngine.getVarsList(equation.currentStage.getRoots()[i]).size() < 2) {
                    allHas2Vars = false;
                    break;
                }
            // Elimination needs both equations to contain at least two variables. If either has
            // fewer, substitution is used instead.
            if (!allHas2Vars)
                return solveSubstitution(equation, false, MathContext.general, cantBeZero);

            NumTypeMatrix mat;
            Vector<String> varsOrder = MathEngine.getVarsList(equation.currentStage.getRoots());
            boolean change = true;
            // The pre-decrement means the body runs at most 99 times.
            int iterationsCount = 100; // guards against endless looping

            while (change && --iterationsCount > 0) {
                int n = equation.currentStage.getRoots().length;
                change = false;
                // Once an earlier pass has reduced the stage to a single root, that root is solved
                // directly with no preset variable.
                if (n == 1) {
                    res = MathSolver.solveLinear(equation, new ByRef<VarToSolve>(new VarToSolve(null, 0)), false, MathContext.general, cantBeZero);
                    addQED(equation, res);
                    return res;
                }
                // A non-null result from reordering ends the whole solve with that result.
                res = reorderEquation(equation, varsOrder, context);
                if (res != null)
                    return res;

                for (i = 0; i < n; i++) {
                    INode root = equation.currentStage.getRoots()[i];
                    // An equation with no variables left is a contradiction unless its right side
                    // evaluates to exactly 0. For example, 0 = 5 means no solution, while 0 = 0 is
                    // skipped.
                    if (MathEngine.getVarsList(root).isEmpty()) {
                        boolean contradictionFound = false;
                        if (root.GetRight() == null)
                            contradictionFound = true;
                        else if (!root.GetRight().isNumeric())
                            contradictionFound = true;
                        else
                            try {
                                NumType val = root.GetRight().Eval();
                                if (val.Value != 0)
                                    contradictionFound = true;
                            } catch (Exception e) {
                                // A numeric right side that still fails to evaluate is reported as
                                // an error, not as a contradiction.
                                res = new SolverRes(enumEquationSetStatus.Error, null, -1, null);
                                return res;
                            }
                        if (contradictionFound) {
                            equation.currentStage.setComment(SolverLocalizer.getContradiction().toString(),
                                    enumEquationStageType.NoSolution);
                            equation.currentStage.commentRootInd = i;
                            return new SolverRes(enumEquationSetStatus.OK, null, -1, enumSolvingOp.Solved);
                        }
                    }
                }

                for (i = 0; i < equation.currentStage.getRoots().length; i++) {
                    Vector<String> vars = MathEngine.getVarsList(equation.currentStage.getRoots()[i]);
                    // An equation in a single variable is solved on its own, and its value is
                    // assigned into the other equation, skipping elimination.
                    if (vars.size() == 1) {
                        int stageCount = equation.getStagesCount();
                        ByRef<VarToSolve> varToSolve = new ByRef<>(new VarToSolve(vars.get(0), i));
                        res = solveLinear(equation, varToSolve, false, MathContext.general, cantBeZero);
                        if (res.status != enumEquationSetStatus.OK)
                            return res;
                        equation.addStrategy(stageCount, SolverLocalizer.getOneEqWeCanSolve(), null, null);
                        try {
                            String varNameAssigned = assign(equation, i);
                            if (varNameAssigned == null) {
                                assignFailCount++;
                                // Assignment failures are tolerated up to twice the current number
                                // of roots before the solve gives up.
                                if (assignFailCount > equation.currentStage.getRoots().length * 2)
                                    return new SolverRes(enumEquationSetStatus.Error, SolverRes.getReasonString(SolverRes.assignError, null, equation.currentStage.getRoots().length), i, null);
                            }
                            if (i == 1)
                                equation.addCommentStage(SolverLocalizer.getFirstEquationIs());
                            else
                                equation.addCommentStage(SolverLocalizer.getSecondEquationIs());
                            // With two roots, 1 - i picks the other equation. This assumes the
                            // stage still holds exactly two roots.
                            equation.currentStage.setRoots(equation.currentStage.getRoots()[1 - i]);
                            assignedVars.add(varNameAssigned);
                        } catch (Exception e) {
                            try {
                                Utils.warning(e);
                            } catch (Exception e1) {
                            }
                            return new SolverRes(enumEquationSetStatus.Error, SolverRes.getReasonString(SolverRes.assignError, null, 0), i, null);
                        }
                        change = true;

                        // The solved variable is removed from varsOrder, comparing names
                        // case-insensitively, so later passes do not treat it as unknown. The loop
                        // runs backwards so removals do not shift the indices still to be visited.
                        for (int j = varsOrder.size() - 1; j >= 0; j--)
                            if (varsOrder.get(j).equalsIgnoreCase(varToSolve.element.varName))
                                varsOrder.remove(j);
                    }
                }
                if (change == false) {
                    try {
                        String varToHandle = varsOrder.get(0);
                        mat = new NumTypeMatrix(n, varsOrder.size());
                        NumType[] b = new NumType[n];
                        // coefficient matrix and right-hand side of the system
                        for (i = 0; i < equation.currentStage.getRoots().length; i++) {
                            NumType coeff;
                            for (int v = 0; v < varsOrder.size(); v++) {
                                try {
                                    coeff = MathEngine.getEquationVarCoeff(equation.currentStage.getRoots()[i], varsOrder.get(v));
                                } catch (Exception e) {
                                    // This returns the res left over from the earlier reorder
                                    // call, which was null at that point.
                                    return res;
                                }
                                mat.data[i][v] = coeff;
                            }
                            NumType constant;
                            try {
                                constant = MathEngine.getEquationVarCoeff(equation.currentStage.getRoots()[i], null);
                            } catch (Exception e) {
                                return res;
                            }
                            // getEquationVarCoeff(root, null) returns the constant term of the
                            // root. It is negated so that b holds the right-hand side of mat·x =
                            // b.
                            b[i] = constant.negative();
                        }
                        // The roots are saved before anything is rewritten, so that the
                        // elimination comment below can be attached at prevRoots.size() - 1.
                        equation.saveRootsForStep();

                        // elimination, based only on b and mat

                        int eliminatingVarIndex;
                        INode n0 = equation.currentStage.getRoots()[1].GetLeft();
                        INode n1 = equation.currentStage.getRoots()[1].GetRight();
                        // Choose the variable to eliminate, in this order of preference: equal
                        // coefficients first, then a coefficient of ±1, then one coefficient being
                        // an integer multiple of the other. Column 0 is the fallback. Only columns
                        // 0 and 1 are examined.
                        if (mat.data[0][0].isEqual(mat.data[1][0]))
                            eliminatingVarIndex = 0;
                        else if (mat.data[0][1].isEqual(mat.data[1][1]))
                            eliminatingVarIndex = 1;
                        else if (mat.data[0][0].isOneOrMinusOne() || mat.data[1][0].isOneOrMinusOne())
                            eliminatingVarIndex = 0;
                        else if (mat.data[0][1].isOneOrMinusOne() || mat.data[1][1].isOneOrMinusOne())
                            eliminatingVarIndex = 1;
                        else if (NumType.Divide(mat.data[0][0], mat.data[1][0]).isInt() || NumType.Divide(mat.data[1][0], mat.data[0][0]).isInt())
                            eliminatingVarIndex = 0;
                        else if (NumType.Divide(mat.data[0][1], mat.data[1][1]).isInt() || NumType.Divide(mat.data[1][1], mat.data[0][1]).isInt())
                            eliminatingVarIndex = 1;
                        else eliminatingVarIndex = 0;

                        // factors that bring the eliminated variable to equal coefficients in both equations
                        NumType gcd;
                        NumType[] m = new NumType[2];
                        m[0] = null;
                        m[1] = null;
                        // The factors are crossed: equation 0 is multiplied by equation 1's
                        // coefficient and vice versa. Dividing by the absolute gcd keeps them
                        // minimal. For example, coefficients 4 and 6 give gcd 2, so m = {3, 2},
                        // and both products become 12.
                        m[0] = mat.data[1][eliminatingVarIndex];
                        m[1] = mat.data[0][eliminatingVarIndex];

                        // NumType.gcd answers null for coprime fractions: their common factor is 1.
                        gcd = NumType.gcd(m[0], m[1]);
                        gcd = (gcd == null) ? new NumType(1) : gcd.abs();
                        m[0] = NumType.Divide(m[0], gcd);
                        m[1] = NumType.Divide(m[1], gcd);

                        String varNameToEliminate = varsOrder.get(eliminatingVarIndex);
                        equation.addCommentStageAt(equation.prevRoots.size() - 1, SolverLocalizer.getLetsEliminate(), null, new Var(varNameToEliminate, null));
                        equation.currentStage.setStrategy(SolverLocalizer.getLetsEliminateStrategy(varNameToEliminate).toString());

                        boolean[] multApplied = new boolean[2];

                        // A factor of ±1 is not shown as a multiplication step. Its sign is still
                        // accounted for through n1Sign and n2Sign below.
                        if (m[0].isOneOrMinusOne() == false) {
                            multApplied[0] = true;
                            PlusMinusChain newLeft = new PlusMinusChain();
                            for (i = 0; i < varsOrder.size(); i++) {
                                newLeft.addSon(new NodeOp(TimesFracChain.createTimesEliminate1(new Num(m[0]), new Num(mat.data[0][i]), new Var(varsOrder.get(i), null)), Op.Plus));
                            }
                            newLeft = MathEngine.adjustSigns(newLeft, false);
                            // The first step shows each multiplication unevaluated, such as
                            // 3·(2x), so the displayed step reads as "multiply by m". The next
                            // block replaces these with the computed products.
                            MathEngine.replace(newLeft, equation.currentStage.getRoots()[0].GetLeft(), equation.currentStage.getRoots());
                            MathEngine.replace(TimesFracChain.createTimesEliminate1(new Num(m[0]), new Num(b[0])), equation.currentStage.getRoots()[0].GetRight(), equation.currentStage.getRoots());
                            equation.setLastComment(SolverLocalizer.getMultiplyBy(), Op.Times, new Num(m[0]), 0);
                            equation.saveRootsForStep(true);
                        }

                        if (m[1].isOneOrMinusOne() == false) {
                            multApplied[1] = true;
                            PlusMinusChain newLeft = new PlusMinusChain();
                            for (i = 0; i < varsOrder.size(); i++)
                                newLeft.addSon(new NodeOp(TimesFracChain.createTimesEliminate1(new Num(m[1]), new Num(mat.data[1][i]), new Var(varsOrder.get(i), null)), Op.Plus));
                            newLeft = MathEngine.adjustSigns(newLeft, false);
                            MathEngine.replace(newLeft, equation.currentStage.getRoots()[1].GetLeft(), equation.currentStage.getRoots());
                            MathEngine.replace(TimesFracChain.createTimesEliminate1(new Num(m[1]), new Num(b[1])), equation.currentStage.getRoots()[1].GetRight(), equation.currentStage.getRoots());
                            equation.setLastComment(SolverLocalizer.getMultiplyBy(), Op.Times, new Num(m[1]), 1);
                            equation.saveRootsForStep(true);
                        }

                        // This block rewrites both equations with the evaluated products. It runs
                        // whenever at least one side was actually multiplied.
                        if (m[0].isOneOrMinusOne() == false || m[1].isOneOrMinusOne() == false) {
                            PlusMinusChain newLeft = new PlusMinusChain();
                            for (i = 0; i < varsOrder.size(); i++)
                                newLeft.addSon(new NodeOp(TimesFracChain.createTimesEliminate1(new Num(NumType.Mult(m[0], mat.data[0][i])), new Var(varsOrder.get(i), null)), Op.Plus));
                            newLeft = MathEngine.adjustSigns(newLeft, false);
                            MathEngine.replace(newLeft, equation.currentStage.getRoots()[0].GetLeft(), equation.currentStage.getRoots());
                            MathEngine.replace(new Num(NumType.Mult(m[0], b[0])), equation.currentStage.getRoots()[0].GetRight(), equation.currentStage.getRoots());
                            newLeft = new PlusMinusChain();
                            for (i = 0; i < varsOrder.size(); i++)
                                newLeft.addSon(new NodeOp(TimesFracChain.createTimesEliminate1(new Num(NumType.Mult(m[1], mat.data[1][i])), new Var(varsOrder.get(i), null)), Op.Plus));
                            newLeft = MathEngine.adjustSigns(newLeft, false);
                            MathEngine.replace(newLeft, equation.currentStage.getRoots()[1].GetLeft(), equation.currentStage.getRoots());
                            MathEngine.replace(new Num(NumType.Mult(m[1], b[1])), equation.currentStage.getRoots()[1].GetRight(), equation.currentStage.getRoots());
                            equation.saveRootsForStep(true);
                        }
                        int n1Sign = 1;
                        // Each sign is that of the eliminated coefficient after scaling. A ±1
                        // factor that was not applied leaves its sign out, which matches the c1
                        // and c2 values computed below.
                        n1Sign = n1Sign * mat.data[0][eliminatingVarIndex].sign();
                        if (multApplied[0])
                            n1Sign = n1Sign * m[0].sign();
                        int n2Sign = 1;
                        n2Sign = n2Sign * mat.data[1][eliminatingVarIndex].sign();
                        if (multApplied[1])
                            n2Sign = n2Sign * m[1].sign();

                        // equal signs are cancelled by subtracting, opposite signs by adding
                        Op newOp;
                        if (n1Sign == n2Sign)
                            newOp = Op.Minus;
                        else
                            newOp = Op.Plus;

                        // The pre-elimination roots are cloned here so that the found value can
                        // later be substituted back into the first equation.
                        INode[] rootsBefore = MathEngine.cloneWithPos(equation.currentStage.getRoots());
                        Eq eq = null;
                        PlusMinusChain newLeft = new PlusMinusChain();
                        // This leaves one equation in the remaining variable. If varsOrder held
                        // more than two names, only the last non-eliminated one is kept, because
                        // setRoots is overwritten on each pass.
                        for (i = 0; i < varsOrder.size(); i++) {
                            if (i == eliminatingVarIndex)
                                continue;
                            NumType c1 = mat.data[0][i];
                            NumType rhs1 = b[0];
                            if (multApplied[0]) {
                                c1 = NumType.Mult(c1, m[0]);
                                rhs1 = NumType.Mult(rhs1, m[0]);
                            }
                            NumType c2 = mat.data[1][i];
                            NumType rhs2 = b[1];
                            if (multApplied[1]) {
                                c2 = NumType.Mult(c2, m[1]);
                                rhs2 = NumType.Mult(rhs2, m[1]);
                            }
                            NumType coeff, bCoeff;
                            if (newOp == Op.Plus) {
                                coeff = NumType.add(c1, c2);
                                bCoeff = NumType.add(rhs1, rhs2);
                            } else {
                                coeff = NumType.subtract(c1, c2);
                                bCoeff = NumType.subtract(rhs1, rhs2);
                            }
                            eq = new Eq(TimesFracChain.createTimesEliminate1(new Num(coeff), new Var(varsOrder.get(i), null)), new Num(bCoeff));
                            equation.currentStage.setRoots(eq);
                        }

                        if (newOp == Op.Minus) {
                            // The comment and marking are placed on the stage that shows both
                            // scaled equations, and the strategy text is set on the previous
                            // stage.
                            equation.setLastComment(SolverLocalizer.getSubtractEquations(), null, eq.Clone(), 1);
                            equation.setLastMarking(new SubtractEquationsMarking(-1));
                            equation.getPrevStage().setStrategy(SolverLocalizer.getSubtractEquationsStrategy(varNameToEliminate).toString());
                        } else {
                            equation.setLastComment(SolverLocalizer.getAddEquations(), null, eq.Clone(), 1);
                            equation.setLastMarking(new AddEquationsMarking(-1));
                            equation.getPrevStage().setStrategy(SolverLocalizer.getAddEquationsStrategy(varNameToEliminate).toString());
                        }

                        equation.addCommentStage(SolverLocalizer.getTherefore());
                        ByRef<VarToSolve> varToSolve = new ByRef<>(new VarToSolve(null, 0));
                        res = solveLinear(equation, varToSolve, false, MathContext.general, cantBeZero);
                        if (res.status != enumEquationSetStatus.OK) {
                            // Both AnySolution and NoSolution are final outcomes of the system, so
                            // a QED step is added. Other statuses are returned unchanged.
                            if (res.status == enumEquationSetStatus.AnySolution || res.status == enumEquationSetStatus.NoSolution) {
                                addQED(equation, res);
                                return res;
                            } else return res;
                        }
                        equation.saveRootsForStep(true);

                        // substitute the found value into the other equation
                        equation.currentStage.setRoots(new INode[]{rootsBefore[0], equation.currentStage.getRoots()[0].Clone()});
                        int beforeAssignStagesCount = equation.getStagesCount();
                        String varNameAssigned = assign(equation, 1);
                        if (varNameAssigned == null)
                            return new SolverRes(enumEquationSetStatus.Error, SolverLocalizer.getUnableToSolve(), 0, null);
                        else
                            equation.addStrategy(beforeAssignStagesCount, SolverLocalizer.getAssignToOtherEq(), null, new Var(varToSolve.element.varName, null));
                        // After assignment, only the first equation remains, now in one variable.
                        // It is solved to give the other unknown.
                        equation.currentStage.setRoots(equation.currentStage.getRoots()[0].Clone());
                        varToSolve = new ByRef<>(new VarToSolve(null, 0));
                        return solveLinear(equation, varToSolve, false, MathContext.general, cantBeZero);
                    } catch (Exception e) {
                        // Any exception from the elimination is only printed. The loop then ends
                        // because change is false, and the method returns null.
                        System.out.println(e.toString());
                    }
                }
            }
            return null;
        }
        res = new SolverRes(enumEquationSetStatus.EndlessLoop, Reason.NoSolution, -1, null);
        return res;
    }


        
    /**
     * solves only one node (usually the head/root of the equation), will rebuild chains and not check for them.
     * @param equation
     * @param parent
     * @param head
     * @param varToSolve
    * @param context solve settings
     */
    static void solveNodeOnly(Equation equation, INode parent, INode head,
                              ByRef<VarToSolve> varToSolve, MathContext context) {
        boolean forFingerMove = false;
        INode node = head;
        INode par = parent;
        boolean useLeft = false;  if (par.GetLeft()  == head)  useLeft = true;
        boolean useRight = false; if (par.GetRight() == head)  useRight = true;
        int sonInd = -1; if (par instanceof ChainOp) sonInd = ((ChainOp) par).whichSon(head);
        String parID = parent.getID();
        String nodeID = node.getID();
        
        boolean done = false;
        int itterationsToGo = 100; //used to prevent stuck loop
        // Each pass goes at most one step and then rebuilds. The counter caps a run at 99 passes
        // so rewrite rules that undo each other cannot loop forever.
        while (!done && --itterationsToGo > 0){
            done = true;
            
            // Chains are rebuilt on every pass because the previous step may have replaced nodes.
            // Stale node references are then recovered through the saved IDs.
            MathEngine.buildChains(equation, false, true);
            equation.currentStage.getRoots()[varToSolve.element.rootInd].removeBogusChains(equation.currentStage.getRoots(), new NodeState());
            
            par = MathEngine.getNodeFromID(parID, equation.currentStage.getRoots());
            // If the parent no longer exists, the node is looked up by its own ID and its new
            // parent and slot are taken again. The method returns if the node is gone too.
            if (par == null){
                node = MathEngine.getNodeFromID(nodeID, equation.currentStage.getRoots());
                if (node == null) return;
                par = node.GetParent();
                parID = par.getID();
                if (par.GetLeft() == node)  useLeft = true;  else useLeft = false;
                if (par.GetRight() == node) useRight = true; else useRight = false;
                sonInd = -1; if (par instanceof ChainOp) sonInd = ((ChainOp) par).whichSon(node);
            } else {
                if (useLeft)            node = par.GetLeft();
                else if (useRight)      node = par.GetRight();
                else if (par instanceof ChainOp) node = ((ChainOp) par).sons[sonInd].node;
            }
            if (node == null) continue;
            nodeID = node.getID();
            
            
            // Mode 0 runs before opening braces and mode 1 after, so simpler steps are always
            // tried first. Any success restarts the pass from the top.
            SolverStepRes res = solveOneStep(equation, node, varToSolve, 0, forFingerMove, context);
            if (res.status == enumSolveEqStatus.OK) {
                done = false; continue;
            }
            
            if (openOneBraces(equation, node, varToSolve.element.rootInd, false, context )){
                done = false; continue;
            }
            
            res = solveOneStep(equation, node, varToSolve, 1, forFingerMove, context);
            if (res.status == enumSolveEqStatus.OK) {
                done = false; continue;
            }
        } //while
    }//solveNodeOnly
    /**
     * single step on a pointer - must already be built by tree!
     * @param equation
     * @param pointer
     * @param varToSolve
    * @param context solve settings
     */
    static void solveNodeOnly(Equation equation, SubTreePointer pointer,
                              ByRef<VarToSolve> varToSolve, MathContext context) {
        boolean forFingerMove = false;
        boolean done = false;
        int itterationsToGo = 100; //used to prevent stuck loop
        while (!done && --itterationsToGo > 0){
            done = true;
            
            INode node = pointer.getNode();
            // The pointer is read again after each call, because building chains and removing
            // bogus chains can replace the node it points to.
            MathEngine.buildChains(node, equation.currentStage.getRoots(), false, true);
            node = pointer.getNode();
            node.removeBogusChains(equation.currentStage.getRoots(), new NodeState());
            node = pointer.getNode();
            int rootInd = equation.getUnderRootInd(node);
            if (node == null || !equation.contains(node)) return;
            
            SolverStepRes res = solveOneStep(equation, node, varToSolve, 0, forFingerMove, context);
            // Unlike the head-based overload, this one also needs res.changed, so an OK step that
            // changed nothing ends the loop.
            if (res.status == enumSolveEqStatus.OK && res.changed) {
                done = false; continue;
            }
            
            if (openOneBraces(equation, node, rootInd, false, context )){
                done = false; continue;
            }
            
            res = solveOneStep(equation, node, varToSolve, 1, forFingerMove, context);
            if (res.status == enumSolveEqStatus.OK && res.changed) {
                done = false; continue;
            }
        } //while
    }//solveNodeOnly
    
    private static SolverRes reorderEquation(Equation equation, Vector<String> varsOrder, MathContext context) {
        boolean forFingerMove = false;
        int stagesCountOrg = equation.getStagesCount();
        int iterationsCount = 100;
        
        int n = equation.currentStage.getRoots().length;
        // The return value is discarded.
        MathEngine.cloneWithPos(equation.currentStage.getRoots());
        for (int rootIndex = 0; rootIndex < n; rootIndex++) {

            boolean done = false;
            // The counter is shared by all roots, so together they get at most 99 passes.
            while (!done && --iterationsCount > 0){
                MathEngine.buildChains(equation.currentStage.getRoots()[rootIndex], equation.currentStage.getRoots(), false, true);
                equation.currentStage.getRoots()[rootIndex].removeBogusChains(equation.currentStage.getRoots(), new NodeState());

                // Cleaning up numbers counts as a step, and the loop restarts before any solving.
                if (nicifyNumbers(equation, equation.currentStage.getRoots()[rootIndex])) continue;

                ByRef<VarToSolve> varToSolve = new ByRef<>( new VarToSolve(null, rootIndex) );
                SolverStepRes subStatus = solveOneStep(equation, equation.currentStage.getRoots()[rootIndex], varToSolve, 0, forFingerMove, context);

                if (subStatus.status == enumSolveEqStatus.OK) continue;
                else if (subStatus.status == enumSolveEqStatus.Error) return new SolverRes(enumEquationSetStatus.Error, new Reason(""), rootIndex, null);
                else if (openOneBraces(equation, equation.currentStage.getRoots()[rootIndex], rootIndex, false, context )) continue;

                INode root = equation.currentStage.getRoots()[rootIndex];
                //////////////////// x ////////////////////////////////
                enumSolveEqStatus status = findAndMove(root.GetRight(), root.GetLeft(), "x", rootIndex, equation);
                if (status == enumSolveEqStatus.Error)
                    return new SolverRes(enumEquationSetStatus.Error, SolverLocalizer.getFailed(), rootIndex, null);
                else if (status == enumSolveEqStatus.OK) continue;
                //////////////////// y ////////////////////////////////
                status = findAndMove(root.GetRight(), root.GetLeft(), "y", rootIndex, equation);
                if (status == enumSolveEqStatus.Error)
                    return new SolverRes(enumEquationSetStatus.Error, SolverLocalizer.getFailed(), rootIndex, null);
                else if (status == enumSolveEqStatus.OK) continue;
                //////////////////// z ////////////////////////////////
                status = findAndMove(root.GetRight(), root.GetLeft(), "z", rootIndex, equation);
                if (status == enumSolveEqStatus.Error)
                    return new SolverRes(enumEquationSetStatus.Error, SolverLocalizer.getFailed(), rootIndex, null);
                else if (status == enumSolveEqStatus.OK) continue;
                //////////////////// t ////////////////////////////////
                status = findAndMove(root.GetRight(), root.GetLeft(), "t", rootIndex, equation);
                if (status == enumSolveEqStatus.Error)
                    return new SolverRes(enumEquationSetStatus.Error, SolverLocalizer.getFailed(), rootIndex, null);
                else if (status == enumSolveEqStatus.OK) continue;


                //////////////////// num ////////////////////////////////
                status = findAndMove(root.GetLeft(), root.GetRight(), "num", rootIndex, equation);
                if (status == enumSolveEqStatus.Error)
                    return new SolverRes(enumEquationSetStatus.Error, SolverLocalizer.getFailed(), rootIndex, null);
                else if (status == enumSolveEqStatus.OK) continue;

                done = true;
            }//while
        }//for each root

        //clean up
        if (equation.getStagesCount() > stagesCountOrg){
            equation.addCommentStageAt(stagesCountOrg, SolverLocalizer.getOrderEquations(), null, null);
        }

        equation.getStagesCount();



        ////////////////////// Order vars at top (or all) nodes ////////////////////////

        //roll first root sums to a list of vars order, then add the vars of root [1]
        INode left = equation.currentStage.getRoots()[0].GetLeft();
        // The variable order is taken from the terms of root 0's left side, followed by variables
        // that appear only in root 1. It is kept unchanged if root 0's left side is not a sum
        // chain.
        if (left.GetNodeType() == NodeType.PlusMinusChain){
            varsOrder.clear();
            PlusMinusChain chain = (PlusMinusChain) left;
            for (int i = 0; i < chain.sons.length; i++)
                MathEngine.getVarsList(chain.sons[i].node, varsOrder);

            // Root 1 is read here with no check on n, so this assumes at least two roots.
            Vector<String> vars2= MathEngine.getVarsList(equation.currentStage.getRoots()[1]);
            for (int i = 0; i < vars2.size(); i++){
                String varName = vars2.get(i);
                boolean found = false;
                for (int j = 0; j < varsOrder.size(); j++)
                    if (varsOrder.get(j).equalsIgnoreCase(varName)) { found = true; break; }
                if (!found) varsOrder.add(varName);
            }
        }


        boolean reorderRequired = false;
        PlusMinusChain chain;
        for (int i = 1; i < n; i++) {
            left = equation.currentStage.getRoots()[i].GetLeft();
            // A root whose left side is not a sum stops the column alignment for it and for all
            // later roots. The result is still null, meaning OK.
            if (left.GetNodeType() != NodeType.PlusMinusChain) return null;

            chain = (PlusMinusChain) left;
            PlusMinusChain rep = new PlusMinusChain();

            //add var in order or zero
            for (int v = 0; v < varsOrder.size(); v++) {
                String varName = varsOrder.get(v);
                boolean found = false;
                for (int s = 0; s < chain.sons.length; s++) {
                    if (!MathEngine.dependsOn(chain.sons[s].node, varName)) continue;

                    //found it, above zeroes if not ok
                    if (s != v) reorderRequired = true;

                    found = true;
                    rep.addSon(chain.sons[s].node.Clone(), chain.sons[s].op);
                    break;
                }
                // A missing variable gets an explicit 0 term, so every row has one slot for each
                // variable in varsOrder.
                if (!found) rep.addSon(new Num(0.0), Op.Plus);
            }

            MathEngine.replace(rep, left, equation.currentStage.getRoots());
        }

        if (reorderRequired) {
            equation.saveRootsForStep(true);
            equation.setLastComment(SolverLocalizer.getReorderVars(), null, null, 0);
        }
        
        return null; //ok
    }
    
    private static SolverRes addQED(Equation equation, SolverRes res){
        // Final comments are added only for plain equations without a graph.
        if (res != null && !equation.hasGraph()){
            if (res.status == enumEquationSetStatus.OK){
                if (res.getReason() == Reason.NoSolution){
                    equation.currentStage.setComment(Reason.NoSolution.toString(), enumEquationStageType.NoSolution);
                } else {
                    if (equation.currentStage.getRoots().length == 1 && equation.currentStage.getRoots()[0].isEqualityOp()){
                        INode root = equation.currentStage.getRoots()[0];
                        if (root.GetLeft() == null || root.GetRight() == null) return res;

                        // When both sides are numeric, they are compared by value to mark the
                        // result as QED or as a wrong equation. An evaluation error leaves the
                        // stage without a comment.
                        if (root.GetLeft().isNumeric() && root.GetRight().isNumeric()){
                            try{
                                NumType r = root.GetRight().Eval();
                                NumType l = root.GetLeft().Eval();
                                if (r.isEqual(l)){
                                    equation.currentStage.setComment("QED", enumEquationStageType.QED);
                                    equation.currentStage.commentRootInd = 0;
                                } else {
                                    equation.currentStage.setComment("The equation is wrong!", enumEquationStageType.Wrong);
                                    equation.currentStage.commentRootInd = 0;
                                }
                            } catch (Exception ex) {}
                        } else if (root.GetLeft().isEquivalent(root.GetRight())){
                            equation.currentStage.setComment("QED", enumEquationStageType.QED);
                            equation.currentStage.commentRootInd = 0;
                        }
                    }

                }
            } else if (res.status == enumEquationSetStatus.NoSolution){
                equation.currentStage.setComment(Reason.NoSolution.toString(), enumEquationStageType.NoSolution);

            } else if (res.status == enumEquationSetStatus.AnySolution){
                equation.currentStage.setComment(Reason.AnySolution.toString(), enumEquationStageType.Default);
            }
        }
        
        return res;
    }
    
    /**
     * Records cancellations of factor in rootsAfter, a positioned clone of the current roots. The
     * change is written to the equation only if something changed, so a no-op adds no stage.
     */
    private static boolean tzimtzumRootLevel(NumType factor, INode root, Equation equation, int rootIndex){
        boolean changed = false;
        
        if (root == null) changed = false;
        else {
            TzimtzumChainHolder holder = new TzimtzumChainHolder();
            holder.rootsBefore = equation.currentStage.getRoots();
            holder.rootsAfter = MathEngine.cloneWithPos(equation.currentStage.getRoots());
            changed = tzimtzumRootLevel(factor, root, holder);
            if (changed) holder.writeTo(equation, rootIndex);
        }
        
        return changed;
    }
    
    private static boolean tzimtzumRootLevel(NumType factor, INode root, TzimtzumChainHolder holder){
        boolean res;
        
        // At an equality both sides are visited. The |= makes sure the right side is tried even
        // after the left side succeeded.
        if (root.isEqualityOp()){
            res = false;
            res |= tzimtzumRootLevel(factor, root.GetLeft(), holder);
            res |= tzimtzumRootLevel(factor, root.GetRight(), holder);
            
        } else {
            boolean changed = false;
            if (root.GetNodeType() == NodeType.TimesFracChain){
                boolean res1 = tzimtzumChain(factor, root.getID(), holder);
                if (res1) changed = true;
            } else if (root.GetNodeType() == NodeType.PlusMinusChain){
                PlusMinusChain pmChain = (PlusMinusChain)root;
                for (int i = 0; i < pmChain.sons.length; i++){
                    if (pmChain.sons[i].node.GetNodeType() == NodeType.TimesFracChain){
                        boolean res1 = tzimtzumChain(factor, pmChain.sons[i].node.getID(), holder);
                        if (res1) changed = true;
                    }
                }
            }
            res = changed;
            
        }
        
        return res;
    }
    
    /**
     * find an elimination or tzimtzum - will update holder.from with the nodes to eliminate
     * @param factor
     * @param chainID
     * @param holder
     * @return true if the chain was changed
     */
    private static boolean tzimtzumChain(NumType factor, String chainID, TzimtzumChainHolder holder){
        TimesFracChain chain = (TimesFracChain)MathEngine.getNodeFromID(chainID, holder.rootsBefore);
        
        try{
            // Works only on chains whose first son is a number equal to factor. An exception from
            // Eval is swallowed and the scan goes on.
            if (!chain.sons[0].node.isNum() || !chain.sons[0].node.Eval().isEqual(factor)) return false; //nop
        } catch (Exception ex){}
        
        INode num;
        
        boolean foundEliminate = false;
        boolean foundEliminateWithSign = false;
        boolean foundTzimtzumWithElimination = false;
        boolean foundTzimtzum = false;
        boolean foundZero = false;
        INode targetNode = null;
        
        // Walks the factor chain from the last son back to index 1; index 0 is the factor itself
        // and is never a candidate. A zero son stops the scan at once, and an exact or
        // sign-flipped match also stops it, so those outrank any weaker match found earlier in the
        // walk.
        for (int i = chain.sons.length - 1; i >= 1; i--){
            num = chain.sons[i].node;
            if (num.isZero()) { 
                foundZero = true; targetNode = chain.sons[0].node; break; 
                
            } else if (num.isNum()){
                if (((Num)num).GetNumTypeValue().isFrac()){
                    //create a sub-chain with the fraction
                    String ID = num.getID();
                    NumType nt = ((Num)num).GetNumTypeValue();
                    TimesFracChain subChain = new TimesFracChain();
                    // A mixed fraction is rewritten as (whole*denominator + numerator) over
                    // denominator, so it can be matched as a plain numerator. For example, with
                    // IntVal 2, Mechane 3 and Mone 1 this builds (2*3 + 1) / 3.
                    if (nt.IntVal != 1){
                        subChain.addSon( new Plus( new Times(new Num(nt.IntVal), new Num(nt.Mechane)), new Num(nt.Mone) ), Op.Times );
                        subChain.addSon( new Num(nt.Mechane), Op.Frac );
                    } else {
                        subChain.addSon(new Num(nt.GetMoneAsFrac()), Op.Times);
                        subChain.addSon(new Num(nt.Mechane), Op.Frac);
                    }

                    MathEngine.replace( subChain, num, holder.rootsBefore );
                    // After splitting, the son that faces the factor depends on the original op.
                    // Under Frac the new numerator becomes the candidate; otherwise the candidate
                    // is the denominator at index 1.
                    if (chain.sons[i].op == Op.Frac) num = subChain.sons[0].node;
                    else num = subChain.sons[1].node;

                    INode afterNode = MathEngine.getNodeFromID(ID, holder.rootsAfter);
                    // The same split must be applied to rootsAfter as a separate clone, because
                    // the before and after trees are matched by node IDs and must not share nodes.
                    MathEngine.replace( subChain.Clone(), afterNode, holder.rootsAfter );
                    
                } else if (chain.sons[i].op == Op.Frac && num.isNum()){
                    //go     
                } else num = null;
                if (num == null) continue;


                if (((Num)num).GetNumTypeValue().isEqual(factor)){
                    foundEliminate = true; targetNode = num; break;
                } else if (((Num)num).GetNumTypeValue().isEqual(factor.negative())){
                    foundEliminateWithSign = true; targetNode = num; break;
                } else if (!foundEliminate && !foundEliminateWithSign && !foundTzimtzumWithElimination && NumType.Divide(factor, ((Num)num).GetNumTypeValue()).isInt()){
                    foundTzimtzumWithElimination = true; targetNode = num;
                } else if (!foundEliminate && !foundEliminateWithSign && !foundTzimtzumWithElimination && !NumType.gcd(factor, ((Num)num).GetNumTypeValue()).isOneOrMinusOne()){
                    foundTzimtzum = true; targetNode = num;
                }
                 
            }
        }
        
        if (targetNode == null) return false;
        
        // A zero son makes the whole product zero, so every son is recorded as removed and the
        // chain becomes 0.
        if (foundZero){
            for (int i = 0; i < chain.sons.length; i++)
                holder.from.add(chain.sons[i].node);
            
            String chainIDafter = chain.getID();
            TimesFracChain chainAfter = (TimesFracChain)MathEngine.getNodeFromID(chainIDafter, holder.rootsAfter);
            MathEngine.replace( new Num(0.0), chainAfter, holder.rootsAfter);
            
            return true;
            
        } else if (foundEliminate){
            holder.from.add(chain.sons[0].node);
            holder.from.add(targetNode);
            
            String chainIDafter = chain.getID();
            TimesFracChain chainAfter = (TimesFracChain)MathEngine.getNodeFromID(chainIDafter, holder.rootsAfter);
            MathEngine.killNode(chain.sons[0].node.getID(), holder.rootsAfter);
            MathEngine.killNode(targetNode.getID(), holder.rootsAfter);
            
            //replace the chain by 1 if nothing is left in it
            if (chainAfter.sons.length == 0)
                MathEngine.replace( new Num(1.0), chainAfter, holder.rootsAfter);
            
            return true;
            
        } else if (foundEliminateWithSign){
            holder.from.add(chain.sons[0].node);
            holder.from.add(targetNode);
            
            MathEngine.killNode(chain.sons[0].node.getID(), holder.rootsAfter);
            MathEngine.killNode(targetNode.getID(), holder.rootsAfter);
            
            //negate
            INode targetChain = MathEngine.getNodeFromID(chain.getID(), holder.rootsAfter);
            // The factor and its negative cancel to -1, so the rest of the chain is wrapped in a
            // unary minus.
            MathEngine.replace( new Minus(null, targetChain.Clone()), targetChain, holder.rootsAfter);
            
            return true;
            
        } else if (foundTzimtzumWithElimination){
            NumType residue = NumType.Divide(factor, ((Num)targetNode).GetNumTypeValue());
            
            if (residue.isInt()){
                INode factorTarget = MathEngine.getNodeFromID(chain.sons[0].node.getID(), holder.rootsAfter);
                holder.from.add(chain.sons[0].node);
                holder.from.add(targetNode);
                
                MathEngine.killNode(targetNode.getID(), holder.rootsAfter);
                // The factor is replaced by the integer quotient; residue.isInt() was checked just
                // above, so Mone / Mechane divides evenly.
                MathEngine.replace( new Num(residue.Mone / residue.Mechane), factorTarget, holder.rootsAfter);
            } else {
                return false;
            }
            
            return true;
            
        } else if (foundTzimtzum){
            NumType otherVal = ((Num)targetNode).GetNumTypeValue();
            NumType gcd = NumType.gcd(factor, otherVal);
            if (gcd.isInt()){
                INode factorTarget = MathEngine.getNodeFromID(chain.sons[0].node.getID(), holder.rootsAfter);
                INode otherTarget = MathEngine.getNodeFromID(targetNode.getID(), holder.rootsAfter);
                holder.from.add(chain.sons[0].node);
                holder.from.add(targetNode);
                
                // Both the factor and the other number are divided by their shared divisor. For
                // example, 6 and 4 with a divisor of 2 become 3 and 2.
                MathEngine.replace( new Num( NumType.Divide(factor, gcd)), factorTarget, holder.rootsAfter);
                MathEngine.replace(new Num( NumType.Divide(otherVal, gcd)), otherTarget, holder.rootsAfter);
            } else {
                return false;
            }
            
            return true;
        }
        
        return false; //nothing found
    }//tzimtzumChain
    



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





	// need to check if the output is different than the input (not decomposed)
	public static SolverRes factorize(Equation equation, boolean forFingerMove, MathContext context) {
		equation.setProblemType(enumProblemType.FactorizeNum);

		Vector<Integer> vGormim = new Vector<Integer>();

		// Get number from root (shouldn't have another roots)
		int mone = ((Num) equation.currentStage.getRoots()[0]).GetNumTypeValue().GetMoneAsFrac();
		vGormim.add(mone);

		equation.currentStage.setComment("Factoring", enumEquationStageType.Default);
		TimesFracChain tfchain = new TimesFracChain();
		tfchain.addSon(new Num(mone), Op.Times);
		equation.currentStage.getRoots()[0] = tfchain;

		// Each pass splits only one factor and records one step, so the trace shows every
		// decomposition separately.
		int unitedCellStartI = factorize(vGormim);
		while (unitedCellStartI >= 0) {
			SplitMarking cm = new SplitMarking(0);
			// The marked node comes from the chain as it was before the split, because the chain
			// is rebuilt below from the updated vector.
			cm.from = new INode[] { ((TimesFracChain) equation.currentStage.getRoots()[0]).sons[unitedCellStartI].node };

			// The stage must be saved before the roots are replaced, so the saved step still shows
			// the unsplit chain under the marking.
			equation.saveRootsForStep(true);
			equation.setLastMarking(cm);

			equation.currentStage.getRoots()[0] = createChain(vGormim);

			unitedCellStartI = factorize(vGormim);
		}

		// GCDandLCM reads the factor list through this static field right after each call, and
		// needExp and createChainExp also read it rather than their argument.
		lastGormim = vGormim;

		// A single remaining entry means the number did not split.
		if (vGormim.size() == 1) {
			equation.addCommentStage(SolverLocalizer.getIsAPrimeNumber(), null, new Num(vGormim.get(0)));
		} else if (needExp(vGormim)) {
			equation.saveRootsForStep(true);
			equation.currentStage.getRoots()[0] = createChainExp(vGormim);
		}

		return new SolverRes(enumEquationSetStatus.OK, null, 0, enumSolvingOp.Solved);
	}

	/**
	 * Splits the first composite value found into its smallest divisor followed by the cofactor,
	 * in place, and returns the index where the split happened, or -1 when every entry is prime.
	 * Example: [12] becomes [2, 6], then [2, 2, 3] on the next call. Because the smallest divisor
	 * is always placed first, repeated calls leave the vector in non-decreasing order.
	 */
	public static int factorize(Vector<Integer> vGormim) {
		for (int i = 0; i < vGormim.size(); i++) {
			int iVal = vGormim.get(i);

			// Trial division up to iVal - 1, so values 0, 1 and negatives never split and count as
			// prime here.
			for (int j = 2; j < iVal; j++) {
				if (iVal % j == 0) {
					vGormim.removeElementAt(i);
					vGormim.insertElementAt(iVal / j, i);
					vGormim.insertElementAt(j, i);
					return i;
				}
			}
		}

		return -1;
	}

	public static TimesFracChain createChain(Vector<Integer> vGormim) {
		TimesFracChain tfchain = new TimesFracChain();
		for (int i = 0; i < vGormim.size(); i++) {
			tfchain.addSon(new Num(vGormim.get(i)), Op.Times);
		}

		return tfchain;
	}

	// Works on lastGormim, not on the given vector
	public static boolean needExp(Vector<Integer> vGormim) {
		int lastGorem = -1;
		for (int i = 0; i < lastGormim.size(); i++) {
			int gorem = lastGormim.get(i);

			if (gorem == lastGorem) {
				return true;
			}

			lastGorem = gorem;
		}

		return false;
	}

	/**
	 * Groups runs of equal neighbouring factors into powers. Example: [2, 2, 2, 3] becomes 2^3 *
	 * 3. The value -1 marks that no run has started yet, which works because factors are never
	 * negative.
	 */
	public static TimesFracChain createChainExp(Vector<Integer> vGormim) {
		TimesFracChain tfchain = new TimesFracChain();

		int lastGorem = -1;
		int expCount = 0;
		for (int i = 0; i < lastGormim.size(); i++) {
			int gorem = lastGormim.get(i);

			if (gorem != lastGorem) {
				if (lastGorem != -1) {
					if (expCount > 1) {
						tfchain.addSon(new Exp(new Num(lastGorem), new Num(expCount)), Op.Times);
					} else {
						tfchain.addSon(new Num(lastGorem), Op.Times);
					}
				}

				lastGorem = gorem;
				expCount = 1;

				continue;
			}

			expCount++;
		}

		// Flushes the final run, since the loop emits a run only when the next different value
		// appears.
		if (lastGorem != -1) {
			if (expCount > 1) {
				tfchain.addSon(new Exp(new Num(lastGorem), new Num(expCount)), Op.Times);
			} else {
				tfchain.addSon(new Num(lastGorem), Op.Times);
			}
		}

		return tfchain;
	}

	public static boolean GCDandLCM(INode n1, INode n2, Equation equation) {
		equation.setProblemType(enumProblemType.GCD);

		equation.currentStage.setRoots(new INode[] { n1, n2 });
		equation.currentStage.hideMath();
		equation.currentStage.setComment("Calculate GCD of " + n1.toFlatString() + " and " + n2.toFlatString());

		equation.saveRootsForStep(true);
		equation.currentStage.setComment(SolverLocalizer.getFactorize(), null, n1.Clone());
		equation.saveRootsForStep(true);
		equation.currentStage.showMath();

		// Save n1 gormim
		equation.currentStage.setRoots(new INode[] { n1.Clone() });
		factorize(equation, false, MathContext.general);
		Vector<Integer> sn1Gormim = lastGormim;

		equation.saveRootsForStep(true);
		equation.currentStage.setRoots(new INode[] { n2.Clone() });

		equation.currentStage.hideMath();
		equation.currentStage.setComment(SolverLocalizer.getFactorize(), null, n2.Clone());
		equation.saveRootsForStep(true);
		equation.currentStage.showMath();

		// Save n2 gormim
		factorize(equation, false, MathContext.general);
		Vector<Integer> sn2Gormim = lastGormim;

		equation.saveRootsForStep(true);
		equation.addCommentStage(SolverLocalizer.getForGCDGetCommon());
		equation.currentStage.showMath();

		// For GCD, we want only common gormim
		Vector<Integer> vGorCommon = new Vector<Integer>();
		int i, j;

		// These flags pair each common factor with exactly one occurrence in each list. For
		// example, 12 = [2,2,3] and 18 = [2,3,3] share [2,3], so the GCD is 6.
		boolean[] iFound = new boolean[sn1Gormim.size()];
		boolean[] jFound = new boolean[sn2Gormim.size()];

		for (i = 0; i < sn1Gormim.size(); i++) {
			int iVal = sn1Gormim.get(i);

			for (j = 0; j < sn2Gormim.size(); j++) {
				// Skipping used entries makes sure a prime repeated in n1 matches only as many
				// copies as n2 actually holds.
				if (jFound[j]) {
					continue;
				}

				int jVal = sn2Gormim.get(j);

				if (iVal == jVal) {
					iFound[i] = true;
					jFound[j] = true;
					vGorCommon.add(iVal);
					break;
				}
			}
		}

		TimesFracChain tfcn1 = createChain(sn1Gormim);
		TimesFracChain tfcn2 = createChain(sn2Gormim);
		Vector<INode> vSigdarimCommon = new Vector<INode>();
		// The chains are built from the same vectors in the same order, so the flag indexes line
		// up with the positions of the sons.
		for (i = 0; i < tfcn1.sons.length; i++) {
			if (iFound[i]) {
				vSigdarimCommon.add(tfcn1.sons[i].node);
			}
		}
		for (i = 0; i < tfcn2.sons.length; i++) {
			if (jFound[i]) {
				vSigdarimCommon.add(tfcn2.sons[i].node);
			}
		}

		equation.currentStage.setRoots(new INode[] { tfcn1, tfcn2 });
		equation.saveRootsForStep(true);
		CollectMarking curMark = new CollectMarking(-1);
		curMark.setFrom(vSigdarimCommon);
		equation.setLastMarking(curMark);

		TimesFracChain tfc = createChain(vGorCommon);
		// If there are no common factors, the product step is skipped. Eval of the empty chain
		// then gives the GCD shown below.
		if (tfc.sons.length > 0) {
			equation.currentStage.setRoots(new INode[] { tfc });
			equation.saveRootsForStep(true);
		}

		// A failure to evaluate aborts the run and returns false, leaving the steps recorded so
		// far in place.
		try {
			equation.currentStage.setRoots(new INode[] { new Num(tfc.Eval()) });
		} catch (Exception e) {
			return false;
		}
		equation.saveRootsForStep(true);
		equation.setLastComment("GCD", null, null, 0);
		equation.setLastMarking(new SolvedMarking(0));

		// Find numbers in gormim lists but not in vGorCommon (one by one)
		equation.currentStage.hideMath();
		equation.currentStage.setComment(SolverLocalizer.getForLCMGetNonCommon());
		equation.saveRootsForStep(true);
		equation.currentStage.showMath();

		// LCM is all of n1's factors plus the unmatched factors of n2. With 12 and 18 that is
		// 2*2*3 * 3 = 36. The chain is cloned so that tfcn1, which is still used in saved stages,
		// is not changed.
		TimesFracChain tfcLCM = (TimesFracChain) tfcn1.CloneNewID();
		for (i = 0; i < tfcn2.sons.length; i++) {
			if (!jFound[i]) {
				tfcLCM.addSon(tfcn2.sons[i].node, tfcn2.sons[i].op);
			}
		}
		equation.currentStage.setRoots(new INode[] { tfcLCM });
		equation.saveRootsForStep(true);
		try {
			equation.currentStage.getRoots()[0] = new Num(equation.currentStage.getRoots()[0].Eval());
		} catch (Exception e) {
			return false;
		}

		equation.currentStage.setMarking(new SolvedMarking(0));
		equation.currentStage.setComment("LCM", enumEquationStageType.Default);
		equation.currentStage.commentRootInd = 0;

		return true;
	}

	public static boolean PercentsConversion(INode[] roots, Equation equation) {
		equation.setProblemType(enumProblemType.Percents);

		// 1 in case it's a problem with no sigdarot -> some text should be shown
		equation.currentStage.setRoots(new INode[] { new Num(1.0) });
		equation.currentStage.hideMath();

		// The inputs are expected at fixed positions 0..4, and each may be null. The first
		// non-null group picks the branch, with percents taking priority over fraction, and
		// fraction over decimal.
		Num percentsVar = (Num) roots[0];
		Num btzaVar = (Num) roots[1];
		Num monePercentVar = (Num) roots[2];
		Num mechanePercentVar = (Num) roots[3];
		Num decimalPercentVar = (Num) roots[4];

		if (percentsVar != null) {
			// General case: we need to calc what is <percents>% of <btza>
			if (btzaVar == null) {
				btzaVar = new Num(1.0);
			}

			equation.currentStage.setComment("Converting " + percentsVar.toFlatString() + " % out of "
					+ btzaVar.toFlatString());
			equation.saveRootsForStep(true);

			equation.currentStage.setComment("As a decimal number:");
			equation.saveRootsForStep(true);
			equation.currentStage.showMath();

			// The same isOne test is done again later, so both the decimal and the fraction
			// sections pick the same path.
			if (btzaVar.isOne()) {
				// Simply convert to decimal: replace % sign with /100
				equation.currentStage.setRoots(new INode[] { new Num(new NumType(percentsVar.GetNumTypeValue().Value / 100, 0, 0, enumRepMethod.Double)) });
				equation.currentStage.setMarking(new SolvedMarking(0));

				equation.saveRootsForStep(true);
			} else {
				// 20% of 200 -> 20/100 * 200 -> 0.2 * 200 -> 40
				equation.currentStage.setRoots(new INode[] { new Times(new Frac(new Num(percentsVar.GetNumTypeValue().Value),
						new Num(100.0)), btzaVar.Clone()) });
				equation.saveRootsForStep(true);

				equation.currentStage
						.setRoots(new INode[] { new Times((new Num((percentsVar.GetNumTypeValue().Value / 100))), btzaVar.Clone()) });
				equation.saveRootsForStep(true);

				equation.currentStage.setRoots(new INode[] { new Num((percentsVar.GetNumTypeValue().Value / 100
						* btzaVar.GetNumTypeValue().Value)) });
				equation.currentStage.setMarking(new SolvedMarking(0));
				equation.saveRootsForStep(true);
			}

			// Convert percents to fraction: 52% -> 52/100 -> 13/25

			equation.currentStage.hideMath();
			equation.currentStage.setComment("As a rational number (fraction):");
			equation.saveRootsForStep(true);
			equation.currentStage.showMath();

			if (btzaVar.isOne()) {
				equation.currentStage.setRoots(new INode[] { new Frac(percentsVar.Clone(), new Num(100.0)) });
				equation.saveRootsForStep(true);

				if (!percentsVar.isInt()) {
					// Convert decimal percentage into fraction, carefully
					// 49.75 -> 4975/10000 -> 199/400
					double dmone = percentsVar.GetNumTypeValue().Value;
					// Finds how many decimal places the value has, up to 4. The result pow equals
					// 5 when more places are needed or the float product never lands exactly on an
					// integer. Example: 49.75 gives pow 2, so 4975/10000, which reduces to
					// 199/400.
					int pow = 1;
					for (; pow < 5; pow++) {
						dmone = dmone * 10;
						if (dmone == (int) (dmone)) {
							break;
						}
					}

					if (pow < 5) {
						// numMult scales both numerator and denominator so the numerator becomes
						// an integer before the fraction is reduced.
						double numMult = MathLib.pow(10, pow);
						equation.currentStage
								.setRoots(new INode[] { new Frac(new Times(percentsVar.Clone(), new Num(numMult)), new Times(new Num(100.0),
										new Num(numMult))) });
						equation.saveRootsForStep(true);

						equation.currentStage.setRoots(new INode[] { new Frac(new Num(NumType.Mult(percentsVar.GetNumTypeValue(), new NumType(
								numMult))), new Times(new Num(100.0), new Num(numMult))) });
						equation.saveRootsForStep(true);

						equation.currentStage.setRoots(new INode[] { new Frac(new Num(NumType.Mult(percentsVar.GetNumTypeValue(), new NumType(
								numMult))), new Num(100 * numMult)) });
						equation.saveRootsForStep(true);

						equation.currentStage.setRoots(new INode[] { new Num(NumType.Divide(NumType.Mult(percentsVar.GetNumTypeValue(),
								new NumType(numMult)), new NumType(100 * numMult)).tzimtzum()) });
						equation.currentStage.setMarking(new SolvedMarking(0));

						// Returns early because this path sets the solved marking without saving a
						// further step.
						return true;
					} else {
						equation.currentStage.hideMath();
						equation.currentStage.setComment("Too many digits to convert to fraction");
						return true;
					}
				} else {
					// Convert percents into to fraction, easy
					equation.currentStage.setRoots(new INode[] { new Num(NumType.Divide(percentsVar.GetNumTypeValue(), new NumType(100.0))
							.tzimtzum()) });
					equation.currentStage.setMarking(new SolvedMarking(0));
				}
			} else {
				// 20% out of 200 -> 20/100 * 200 -> (20 * 200) / 100 -> 4000/ 100 -> 40
				equation.currentStage.setRoots(new INode[] { new Times(new Frac(percentsVar.Clone(), new Num(100.0)), btzaVar.Clone()) });
				equation.saveRootsForStep(true);

				equation.currentStage.setRoots(new INode[] { new Frac(new Times(percentsVar.Clone(), btzaVar.Clone()), new Num(100.0)) });
				equation.saveRootsForStep(true);

				NumType numRes = NumType.Mult(percentsVar.GetNumTypeValue(), btzaVar.GetNumTypeValue());
				// The same decimal-place search is applied to percent times base. The scaling by
				// 10^pow appears only in the displayed steps, since the final division cancels it.
				if (!numRes.isInt()) {
					double dmone = numRes.Value;

					int pow = 1;
					for (; pow < 5; pow++) {
						dmone = dmone * 10;
						if (dmone == (int) (dmone)) {
							break;
						}
					}

					if (pow < 5) {
						equation.currentStage
								.setRoots(new INode[] { new Frac(
										new Times(new Num(NumType.Mult(percentsVar.GetNumTypeValue(), btzaVar.GetNumTypeValue())), new Num(
												new NumType(MathLib.pow(10, pow)))), new Times(new Num(100.0), new Num(new NumType(MathLib.pow(
												10, pow))))) });
						equation.saveRootsForStep(true);

						equation.currentStage
								.setRoots(new INode[] { new Frac(
										new Num(NumType.Mult(
												NumType.Mult(percentsVar.GetNumTypeValue(), btzaVar.GetNumTypeValue()),
												new NumType(MathLib.pow(10, pow)))),
										new Num(NumType.Mult(new NumType(100.0), new NumType(MathLib.pow(10, pow))))) });
						equation.saveRootsForStep(true);

						equation.currentStage
								.setRoots(new INode[] { new Num(NumType.Divide(
										NumType.Mult(
												NumType.Mult(percentsVar.GetNumTypeValue(), btzaVar.GetNumTypeValue()),
												new NumType(MathLib.pow(10, pow))),
										NumType.Mult(new NumType(100.0), new NumType(MathLib.pow(10, pow)))
												)) });

						equation.currentStage.setMarking(new SolvedMarking(0));
						return true;
					} else {
						// Finished without converting into rational num
						equation.saveRootsForStep();
						equation.currentStage.hideMath();
						equation.currentStage.setComment("Not easily written as a fraction");

						return true;
					}
				} else {
					equation.currentStage
							.setRoots(new INode[] { new Frac(new Num(NumType.Mult(percentsVar.GetNumTypeValue(), btzaVar.GetNumTypeValue())),
									new Num(new NumType(100.0))) });
					equation.saveRootsForStep(true);

					NumType tmpRes = NumType.Divide(
							NumType.Mult(percentsVar.GetNumTypeValue(), btzaVar.GetNumTypeValue()), new NumType(100.0)).tzimtzum();
					equation.currentStage.setRoots(new INode[] { new Num(tmpRes) });
					// An improper result is also shown as a mixed number. Example: 45/2 is
					// rewritten with whole part 22, remainder 1, over 2. The extra step is saved
					// only in that case.
					if (tmpRes.GetMoneAsFrac() > tmpRes.Mechane) {
						equation.saveRootsForStep(true);

						// Write non tizmzum result
						NumType res2 = new NumType(tmpRes.GetMoneAsFrac() / tmpRes.Mechane, tmpRes.Mone % tmpRes.Mechane, tmpRes.Mechane);
						equation.currentStage.setRoots(new INode[] { new Num(res2) });
					}
					equation.currentStage.setMarking(new SolvedMarking(0));
				}
			}
		} else if (monePercentVar != null && mechanePercentVar != null) {
			// Convert the fraction to decimal percentage
			// Convert fraction to decimal
			equation.currentStage.hideMath();
			equation.currentStage.setComment("Converting <node> to percents and decimal", null,
					new Frac(monePercentVar.Clone(), mechanePercentVar.Clone()));
			equation.saveRootsForStep(true);

			equation.currentStage.setComment("As percents:");
			equation.saveRootsForStep(true);
			equation.currentStage.showMath();

			equation.currentStage
					.setRoots(new INode[] { new Times(new Frac(monePercentVar.Clone(), mechanePercentVar.Clone()), new Num(100.0)) });
			equation.saveRootsForStep(true);

			// Numtype step skipping: (100*6/33 -> 600/33 -> 200/11 -> 18.181818 (period))
			NumType valPercents = NumType.Mult(new NumType(100.0), NumType.Divide(monePercentVar.GetNumTypeValue(),
					mechanePercentVar.GetNumTypeValue()));
			equation.currentStage.setRoots(new INode[] { new Percent(new Num(valPercents)) });
			equation.currentStage.setMarking(new SolvedMarking(0));

			equation.saveRootsForStep(true);

			equation.currentStage.hideMath();
			equation.currentStage.setComment("As a decimal number:");
			equation.saveRootsForStep(true);
			equation.currentStage.showMath();

			equation.currentStage.setRoots(new INode[] { new Frac(monePercentVar.Clone(), mechanePercentVar.Clone()) });
			equation.saveRootsForStep(true);

			// Numtype step skipping - calculate the division
			NumType tmpRes = NumType.Divide(monePercentVar.GetNumTypeValue(), mechanePercentVar.GetNumTypeValue());
			// The forced Double representation makes the result show as a decimal and not as the
			// fraction again.
			equation.currentStage.setRoots(new INode[] { new Num(tmpRes, enumRepMethod.Double) });
			equation.currentStage.setMarking(new SolvedMarking(0));
		} else if (decimalPercentVar != null) {
			// Convert the decimal to percents and to a fraction
			equation.currentStage.hideMath();
			equation.currentStage.setComment("Converting " + decimalPercentVar.toFlatString());

			equation.saveRootsForStep(true);

			equation.currentStage.setComment("As percents:");
			equation.saveRootsForStep(true);
			equation.currentStage.showMath();

			equation.currentStage.setRoots(new INode[] { new Percent(new Times(decimalPercentVar.Clone(), new Num(100.0))) });
			equation.saveRootsForStep(true);

			// Numtype step skipping
			equation.currentStage.setRoots(new INode[] { new Percent(new Num(NumType
					.Mult(decimalPercentVar.GetNumTypeValue(), new NumType(100.0)))) });
			equation.currentStage.setMarking(new SolvedMarking(0));

			equation.saveRootsForStep(true);

			equation.currentStage.hideMath();
			equation.currentStage.setComment("As a fraction (rational number):");
			equation.saveRootsForStep(true);
			equation.currentStage.showMath();

			// Convert decimal into fraction, carefully
			// 49.75 -> 4975/100 -> 199/4
			double dmone = decimalPercentVar.GetNumTypeValue().Value;

			int pow = 1;
			for (; pow < 5; pow++) {
				dmone = dmone * 10;
				if (dmone == (int) (dmone)) {
					break;
				}
			}

			if (pow < 5) {
				equation.currentStage
						.setRoots(new INode[] { new Frac(
								new Times(decimalPercentVar.Clone(), new Num(new NumType(MathLib.pow(10, pow)))), new Num(new NumType(MathLib
										.pow(10, pow)))) });
				equation.saveRootsForStep(true);

				NumType multVal = new NumType(MathLib.pow(10, pow));
				equation.currentStage.setRoots(new INode[] { new Frac(new Num(NumType.Mult(decimalPercentVar.GetNumTypeValue(), multVal)),
						new Num(multVal)) });
				equation.saveRootsForStep(true);

				equation.currentStage
						.setRoots(new INode[] { new Num(NumType
								.Divide(NumType.Mult(decimalPercentVar.GetNumTypeValue(), multVal).setRepMethod(enumRepMethod.Rational),
										multVal).tzimtzum()) });
				equation.currentStage.setMarking(new SolvedMarking(0));

				return true;
			} else {
				// Finished
				equation.currentStage.hideMath();
				equation.currentStage.setComment("Too many digits to convert to fraction");

				// Maybe we can even find simple approximation
				dmone = decimalPercentVar.GetNumTypeValue().Value;
				// The rounded whole part is split off, so only the remainder, somewhere in [-0.5,
				// 0.5], is approximated by m/mec with both values under 100. For a negative
				// remainder the best match stays the first pair tried.
				int div100 = Utils.round(dmone);
				dmone = dmone - div100;

				double bestVal = 1;
				int bestMone = -1;
				int bestMechane = -1;

				for (int m = 1; m < 100; m++) {
					for (int mec = m + 1; mec < 100; mec++) {
						double exp = (double) m / (double) mec;
						double delta = Math.abs(exp - dmone);

						if (delta < bestVal) {
							bestVal = delta;
							bestMone = m;
							bestMechane = mec;
						}

						// m/mec goes down as mec grows, so once it drops below the target every
						// larger denominator only moves further away.
						if (exp < dmone) {
							break;
						}
					}
				}

				equation.saveRootsForStep();
				equation.currentStage.setComment("Closest we could find was <node>", null, new Num(new NumType(div100, bestMone,
						bestMechane)));

				return true;
			}
		}

		return true;
	}


	/**
	 * Reads roots as x1, y1, x2, y2 and the slope a, in that order; unknown values are null.
	 * Returns true when a line could be built.
	 */
	public static boolean GeomLineEquation(INode[] roots, Equation equation)
    {
        boolean res = true;

        INode x1 = roots[0];
        INode y1 = roots[1];
        INode x2 = roots[2];
        INode y2 = roots[3];

        INode a = roots[4];

        if (x1 != null && y1 != null && x2 != null && y2 != null)
        {
            // Check if the x coordinate of both points incident is the same,
            // this means that the line is vertical, and is given by the equation
            // x = xValue
            if (x1.EvalOrNull().isEqual(x2.EvalOrNull()))
            {
            	INode eq = new Eq(new Var("x", null), x1.Clone());
                equation.currentStage.setRoots(eq);
                equation.currentStage.hideMath();
                equation.currentStage.setComment(SolverLocalizer.getLineEquationIs(), null, eq.Clone());
                equation.saveRootsForStep(true);
                equation.currentStage.showMath();

                equation.addCommentStage(SolverLocalizer.getSlopeIs(), null, new Eq( new Var("a", null), new Var("∞", null)));
                equation.saveRootsForStep(true);

                equation.currentStage.setStageType(enumEquationStageType.Graph);
                equation.currentStage.graphData = new GraphData(enumGraphType.Linear);
                equation.currentStage.graphData.points = new Vec2D[1];
                // A vertical line is graphed from a single point; its x fixes the line.
                equation.currentStage.graphData.points[0] = new Vec2D(x1, y1);

            }
            else
            {
                // Point-slope form through both points, for example (1, 2) and (3, 6) gives y − 2
                // = (6 − 2)/(3 − 1)·(x − 1), slope 2.
                INode eq = new Eq(
                        PlusMinusChain.createMinus(new Var("y", null), y1.Clone()),
                        TimesFracChain.createTimes(
                                /*Frac*/TimesFracChain.createFrac(
                                         PlusMinusChain.createMinus(y2.Clone(), y1.Clone()),
                                         PlusMinusChain.createMinus(x2, x1)),
                                PlusMinusChain.createMinus(new Var("x", null), x1.Clone())));
                // If the line passes through the points ( x_1, y_1 ) and ( x_2, y_2 )

                equation.currentStage.setRoots(eq);
                equation.currentStage.hideMath();

                equation.addCommentStage(SolverLocalizer.getLineThrough());
                equation.addCommentStage(SolverLocalizer.getNode(), null,
                        new Eq(new Vec2D(new Var("x_1", null), new Var("y_1", null)), new Vec2D(x1, y1)));

                equation.addCommentStage(SolverLocalizer.getNode(), null,
                        new Eq(new Vec2D(new Var("x_2", null), new Var("y_2", null)), new Vec2D(x2, y2)));

                equation.currentStage.showMath();
                equation.saveRootsForStep(true);

                INode formula = new Eq(
                        PlusMinusChain.createMinus(new Var("y", null), new Var("y_1", null)),
                        TimesFracChain.createTimes(
                                /*Frac*/TimesFracChain.createFrac(
                                         PlusMinusChain.createMinus(new Var("y_2", null), new Var("y_1", null)),
                                         PlusMinusChain.createMinus(new Var("x_2", null), new Var("x_1", null))),
                                PlusMinusChain.createMinus(new Var("x", null), new Var("x_1", null))));
                equation.addCommentStage(SolverLocalizer.getLineThough2PointsEquationIs(), null,
                        formula);

                equation.saveRootsForStep(true);
                equation.currentStage.showMath();
                equation.saveRootsForStep(true);

                // When y1 is zero the left side is already just y, so it is renamed in place
                // instead of moving a constant term across the equals sign.
                if (y1.isZero())
                {
                    equation.replace(new Var("y", null), equation.currentStage.getRoots()[0].
                                 GetLeft());
                }
                else
                {
                    // With a nonzero y1 the constant on the left is moved to the right, leaving y
                    // alone before the right side is simplified.
                    findAndMove(equation.currentStage.getRoots()[0].GetLeft(), equation.currentStage.getRoots()[0].GetRight(), "num", 0, equation);
                }
                equation.sortChains(false, true);

                // Only the right side is simplified for x, so the final form keeps y isolated on
                // the left, as in y = a·x + b.
                SubTreePointer p = new SubTreePointer(equation, equation.currentStage.getRoots()[0].GetRight());

                solveNodeOnly(equation, p, new ByRef<>(new VarToSolve("x", 0)), MathContext.general);
                equation.saveRootsForStep(true);

                equation.setProblemType(enumProblemType.GraphLinear);
                equation.addCommentStage(SolverLocalizer.getCalculateSlope());
                // Any failure while computing the slope aborts the whole problem with false, even
                // though stages have already been added to the equation.
                try {
                    NumType slope = MathEngine.getSlope(eq);
                    // A null slope is shown as a = ∞, the same way the vertical case reports it.
                    if (slope != null)
                    {
                        equation.currentStage.setRoots(new INode[] {
                                new Eq(new Var("a", null),
                                        new Eq(
                                                TimesFracChain.createFrac(
                                                        new Minus(new Var("y_2", null), new Var("y_1", null)),
                                                        new Minus(new Var("x_2", null), new Var("x_1", null))),

                                                new Num(slope))) });
                        equation.saveRootsForStep(true);
                    } else { // Slope undefined
                        equation.currentStage.setRoots(new INode[] {
                                new Eq(new Var("a", null),
                                        new Var("∞", null)) });
                        equation.saveRootsForStep(true);
                    }
                }catch (Exception e){ return false; }

                equation.addCommentStage(SolverLocalizer.getTheGraph());
                // The graph stage reuses the point-slope form built before simplification, since
                // eq itself is not changed by the later steps.
                equation.currentStage.setRoots(eq);
                equation.currentStage.hideMath();
                equation.currentStage.setStageType(enumEquationStageType.Graph);
                equation.currentStage.graphData = new GraphData(enumGraphType.Linear);
                equation.currentStage.graphData.points = new Vec2D[] {
                new Vec2D(x1, y1),
                new Vec2D(x2, y2) };
                equation.currentStage.graphData.showCoords = new boolean[] { true, true };
            }
        }
        else if (a != null)
        {
        	INode xNode;
            INode yNode;
            // With only a slope, the first point is preferred; the second is used otherwise, and
            // it may be null if neither point is complete.
            if (x1 != null && y1 != null)
            {
                xNode = x1;
                yNode = y1;
            }
            else
            {
                xNode = x2;
                yNode = y2;
            }

            // With a known slope and one known point, the equation of the line is:
            INode eq = new Eq((
                    PlusMinusChain.createMinus(new Var("y", null), yNode.Clone())),
                    TimesFracChain.createTimes(a.Clone(),
                            PlusMinusChain.createMinus(new Var("x", null), xNode.Clone())));

            equation.currentStage.setRoots(eq);
            equation.currentStage.hideMath();
            equation.addCommentStage(SolverLocalizer.getLineThrough());
            equation.addCommentStage(SolverLocalizer.getNode(), null,
                    new Eq(new Vec2D(new Var("x_1", null), new Var("y_1", null)), new Vec2D(xNode, yNode)));

            equation.addCommentStage(SolverLocalizer.getWithSlope(), null, new Eq(new Var("a", null), a.Clone()));

            INode formula = new Eq((
                    PlusMinusChain.createMinus(new Var("y", null), new Var("y_1", null))),
                    TimesFracChain.createTimes(new Var("a", null),
                            PlusMinusChain.createMinus(new Var("x", null), new Var("x_1", null))));
            equation.addCommentStage(SolverLocalizer.getLineEquationIs(), null, formula);

            equation.currentStage.showMath();
            // Same rule as the two-point case: a zero y coordinate needs no constant moved.
            if (yNode.isZero())
            {
                equation.replace(new Var("y", null), equation.currentStage.getRoots()[0].
                             GetLeft());
            }
            else
            {
                findAndMove(equation.currentStage.getRoots()[0].GetLeft(), equation.currentStage.getRoots()[0].GetRight(), "num", 0, equation);
            }
            equation.sortChains(false, true);
            SubTreePointer p = new SubTreePointer(equation, equation.currentStage.getRoots()[0].GetRight());

            solveNodeOnly(equation, p, new ByRef<>(new VarToSolve("x", 0)), MathContext.general);
            equation.saveRootsForStep(true);
            equation.setProblemType(enumProblemType.GraphLinear);

            equation.addCommentStage(SolverLocalizer.getTheGraph());
            equation.currentStage.setRoots(eq);
            equation.currentStage.hideMath();
            equation.currentStage.setStageType(enumEquationStageType.Graph);
            equation.currentStage.graphData = new GraphData(enumGraphType.Linear);
            equation.currentStage.graphData.points = new Vec2D[] { new Vec2D(xNode, yNode) };
            equation.currentStage.graphData.showCoords = new boolean[] { true };

        }
        else
        {
            // Neither two full points nor a slope was given, so no line can be formed.
            res = false;
        }

        return res;
    }
	
	/**
	 * Reads roots as centre x, centre y and radius. Builds the description, circumference, area
	 * and equation stages, then a circle graph.
	 */
	public static boolean GeomCircleEquation ( INode[] roots, Equation equation )
    {
        boolean res = true;

        INode x0 = roots[0];
        INode y0 = roots[1];
        INode r = roots[2];

        // All of centre and radius are required; any missing value makes the method return false
        // without adding stages.
        if ( x0 != null && y0 != null && r != null )
        {
            equation.currentStage.setComment ( SolverLocalizer.getCircleThrough () );

            equation.currentStage.setRoots ( new INode[] { 	x0.Clone(),
                                                            y0.Clone(),
                                                            r.Clone()
            } );
            equation.currentStage.hideMath ();

            equation.saveRootsForStep ( true );

            equation.addCommentStage ( SolverLocalizer.getCenterAt (),
                    null,
                    new Vec2D (   	x0.Clone(),
                            y0.Clone()
                    ) );
            equation.addCommentStage ( SolverLocalizer.getRadiusEqual (),
                    null,
                    r.Clone()
            );

            // The right side multiplies 2 by the evaluated radius, so a radius of 3 shows 2πr =
            // 6π.
            equation.addCommentStage ( SolverLocalizer.getCircleCircumferenceIs (),
                    null,
                    new Eq (
                            TimesFracChain.createTimes (   new Num ( 2.0 ),
                                    new Pi ( null ),
                                    r.Clone() ),

                            TimesFracChain.createTimes (  new Num ( NumType.Mult(
                                    new NumType ( 2, 1 ),
                                    r.EvalOrNull() )
                                            ),
                                    new Pi ( null )
                            ) )
            );

            // The area is shown as r·r times π, so a radius of 3 shows πr² = 9π.
            equation.addCommentStage ( SolverLocalizer.getCircleAreaIs (),
                    null,
                    new Eq (
                            TimesFracChain.createTimes (   new Pi( null ),
                                    new Exp ( r.Clone(),
                                            new Num ( 2.0 ) ) ),

                            TimesFracChain.createTimes (  new Num ( NumType.Mult (  r.EvalOrNull(),
                                    r.EvalOrNull() ) ),
                                    new Pi ( null )
                            ) )
            );

            equation.addCommentStage ( SolverLocalizer.getCircleEquationIs () );
            equation.currentStage.showMath ();

            // A centre at the origin gives the shorter form x² + y² = r² instead of subtracting
            // zeros.
            if ( x0.isZero() && y0.isZero() )
            {
                // Circle centered at the origin
                equation.currentStage.setRoots( new Eq ( PlusMinusChain.createPlus (
                        new Exp ( new Var( "x", null ), new Num ( 2.0 ) ),
                        new Exp ( new Var( "y", null ), new Num ( 2.0 ) ) ),
                        new Exp ( r.Clone(),  new Num ( 2.0 ) ) ) );
            }
            else
            {
                equation.currentStage.setRoots( new Eq ( PlusMinusChain.createPlus (
                        new Exp (
                                PlusMinusChain.createMinus(
                                        new Var( "x", null ),
                                        x0.Clone() ),
                                new Num ( 2.0 ) ),

                        new Exp (
                                PlusMinusChain.createMinus(
                                        new Var( "y", null ),
                                        y0.Clone()
                                ),
                                new Num ( 2.0 ) ) ),
                        new Exp ( r.Clone(),
                                new Num ( 2.0 ) ) ) );
            }

            equation.saveRootsForStep ( true );
            equation.currentStage.setStageType( enumEquationStageType.Graph );
            // The graph stage holds the original centre and radius inputs with positions, not the
            // equation just shown.
            equation.currentStage.setRoots( MathEngine.cloneWithPos(roots) );
            equation.currentStage.graphData = new GraphData ( enumGraphType.GeomCircle );

        }
        else res = false;
        return res;
    }

	/**
	 * Repeatedly splits radicals and records the result as one step, or leaves no step if nothing
	 * changed.
	 */
	public static void splitRadicalsIfNeeded( Equation equation )
	{
		// The snapshot is taken before any split so it can be discarded again if no split happens.
		equation.saveRootsForStep(true);

		boolean changed = false;
		int itToGo = 100;
		while (RadicalsSolver.splitRadicals(equation) && --itToGo > 0) changed = true;
		// The snapshot saved on entry is dropped when nothing was split, so an unchanged equation
		// leaves no empty step behind.
		if (!changed) equation.unsaveRootsForStep();   
	}

}
