package common.Engine.Solver.Solvers;
import common.Engine.Equation;
import common.Engine.FingerLocalizer;
import common.Engine.MathContext;
import common.Engine.MathEngine;
import common.Engine.Monom;
import common.Engine.Solver.FingerMove;
import common.Engine.Solver.SolverLocalizer;
import common.Engine.Solver.SolverStepRes;
import common.Engine.Solver.VarToSolve;
import common.Engine.Solver.enumSolveEqStatus;
import common.Engine.Solver.enumSolvingOp;
import common.Engine.VarPower;
import common.Markings.CalculateMarking;
import common.Markings.Marking;
import common.MathNodes.ChainOp;
import common.MathNodes.Eq;
import common.MathNodes.Frac;
import common.MathNodes.I;
import common.MathNodes.INode;
import common.MathNodes.Minus;
import common.MathNodes.NodeOp;
import common.MathNodes.NodeType;
import common.MathNodes.Num;
import common.MathNodes.NumType;
import common.MathNodes.Op;
import common.MathNodes.PlusMinusChain;
import common.MathNodes.Times;
import common.MathNodes.TimesFracChain;
import common.MathNodes.Var;
import common.Utilities.ByRef;

import java.util.Vector;

/**
 * Performs at most one visible solving step per call and reports it through SolverStepRes; callers
 * call it repeatedly until the status stops being OK with a change.
 */
public class MathSolver
{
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

					Vector<INode> lexps = MathEngine.getExpList(node.GetLeft());
					Vector<INode> rexps = MathEngine.getExpList(node.GetRight());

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

		return res;
	}
}
