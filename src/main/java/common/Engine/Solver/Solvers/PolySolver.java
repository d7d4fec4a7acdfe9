/*
 * Solves polynomial equations in one variable and simplifies or factorizes polynomial expressions,
 * saving each change as a stage of the Equation so the work can be shown step by step. solve
 * routes the input. For an equation it removes percents, absolute values and variables in
 * denominators, brings the equation to expression = 0, factorizes it, splits the product into
 * factors with getRoots and solves each factor with solveOneRoot. For an expression it picks
 * simplifyPolynoms or factorizePolynoms. The simplify and factorize drivers repeat single steps
 * until the Equation's stage count stops growing, and they report EndlessLoop when the iteration
 * cap runs out. Several methods read or write static flags in SolverOptions and
 * MathEngine.allowAutoTzimtzum, so calls share that global state; MonomHolder links a parsed Monom
 * to the tree node and sign it came from.
 */
package common.Engine.Solver.Solvers;

import common.Engine.AfterTzimtzum;
import common.Engine.Equation;
import common.Engine.FracRepresentation;
import common.Engine.MathContext;
import common.Engine.MathEngine;
import common.Engine.Monom;
import common.Engine.Polynom;
import common.Engine.Solver.Reason;
import common.Engine.Solver.SolverLocalizer;
import common.Engine.Solver.SolverOptions;
import common.Engine.Solver.SolverRes;
import common.Engine.Solver.SolverStepRes;
import common.Engine.Solver.VarToSolve;
import common.Engine.Solver.enumProblemType;
import common.Engine.Solver.enumSolveEqStatus;
import common.Engine.Solver.enumSolvingOp;
import common.Engine.SubTreePointer;
import common.Engine.TzimtzumMethod;
import common.Engine.TzimtzumRes;
import common.Engine.VarPower;
import common.Engine.enumEquationSetStatus;
import common.Markings.CalculateMarking;
import common.Markings.CollectMarking;
import common.Markings.SolvedMarking;
import common.Markings.SplitMarking;
import common.Markings.TzimtzumMarking;
import common.MathNodes.ChainOp;
import common.MathNodes.Eq;
import common.MathNodes.Exp;
import common.MathNodes.Frac;
import common.MathNodes.INode;
import common.MathNodes.MathVerifier;
import common.MathNodes.Minus;
import common.MathNodes.NodeState;
import common.MathNodes.NodeType;
import common.MathNodes.Num;
import common.MathNodes.NumType;
import common.MathNodes.Op;
import common.MathNodes.Plus;
import common.MathNodes.PlusMinusChain;
import common.MathNodes.Sqrt;
import common.MathNodes.TimesFracChain;
import common.MathNodes.Var;
import common.Parser.NodeParser;
import common.Utilities.ByRef;
import common.Utilities.Twindex;
import common.Utilities.Utils;

import java.util.Vector;

/// <summary>
/// static class to solve polynoms
/// </summary>
public class PolySolver
{
	/// <summary>
	/// preconditions:
	///     only one equation in the system
	/// </summary>
	public static SolverRes solve(Equation equation, boolean forFingerMove, Vector<INode> cantBeZero, MathContext context)
	{
		SolverRes solverRes, solverResPercent;
		// The clone keeps the stages as they were on entry, so the expression branch can restore
		// them with copyStagesFrom when simplifying finds nothing to do and it falls back to
		// factorizing.
		Equation equationClone = equation.Clone();

		// Only the first root is read, as the precondition allows a single equation; the same node
		// object is used for the side tests below.
		INode root = equation.currentStage.getRoots()[0];
		if (root.is(NodeType.equal))
		{
			// Both display switches are cleared on every call before any step runs.
			SolverOptions.showAddSubSwitch = false;
			SolverOptions.showFormulaTrinomSwitch = false;

			// Percents, absolute values and variables in denominators are removed in this order;
			// each stage stops the solve and hands its own result back when it is not OK,
			// including a null result from the last two.
			solverResPercent = MathSolver.eliminatePercents(equation, forFingerMove);
			if (solverResPercent.status != enumEquationSetStatus.OK) return solverResPercent;

			solverRes = MathSolver.eliminateAbs(equation);
			if (solverRes == null || solverRes.status != enumEquationSetStatus.OK) return solverRes;

			// Radicals are split before the denominators are cleared, and cantBeZero is passed
			// into the clearing step.
			MathSolver.splitRadicalsIfNeeded(equation);
			solverRes = MathSolver.eliminateVarInDenominator(equation, new VarToSolve(null, 0), forFingerMove, MathContext.general, cantBeZero);
			if (solverRes == null || solverRes.status != enumEquationSetStatus.OK)
				return solverRes;

			// With zero on the right, only the left side is factorized, through a SubTreePointer
			// whose node is read again with getNode after steps replace the tree.
			if (root.GetRight().isZero())
			{
				SubTreePointer p = new SubTreePointer(equation, root.GetLeft());

				//try to factorize it
				SolverRes res = factorizePolynoms(p, 0, equation, forFingerMove, cantBeZero, context);
				// The roots are read again from currentStage because factorizing replaces nodes. A
				// factorization counts only with an OK status and isFactorized agreeing that the
				// side is a product of root forms.
				if (res != null && res.status == enumEquationSetStatus.OK && isFactorized(equation.currentStage.getRoots()[0].GetLeft(), equation))
				{
					Vector<INode> roots = new Vector<INode>();

					// getRoots gathers each factor that isRootForm accepts; for instance a product
					// of x-1 and x+3 yields those two nodes.
					getRoots(equation.currentStage.getRoots()[0].GetLeft(), equation, roots);
					if (roots.size() == 0)
						return new SolverRes(enumEquationSetStatus.Error, null, 0, enumSolvingOp.UnableToSolve);

					// Numeric factors such as a leading coefficient cannot be zero, so they are
					// dropped and only factors with the variable are solved.
					removeNumRoots(roots);

					int N = roots.size();
					// A single remaining factor is solved directly, without the "one factor must
					// be zero" comment.
					if (N == 1)
						return solveOneRoot(equation, roots.get(0), forFingerMove, MathContext.polynoms, false);

					// The factored form is saved as a step, then a comment stage saying one factor
					// must be zero is added while the math of the current stage is hidden.
					equation.saveRootsForStep();
					equation.currentStage.hideMath();
					equation.addCommentStage(SolverLocalizer.getOneRootMustBeZero());
					equation.currentStage.showMath();
					// Factors are solved in list order; the first failed or null result ends the
					// loop and is returned, so later factors are not tried.
					for (int i = 0; i < N; i++)
					{
						if (i != 0)
						{
							// The roots are saved again before each "or", so every factor starts
							// from its own saved stage.
							equation.saveRootsForStep(true);
							// Saving again before each "or" comment keeps each factor's solution
							// in a stage of its own.
							equation.addCommentStage(SolverLocalizer.getOr());
						}
						equation.currentStage.showMath();
						solverResPercent = solveOneRoot(equation, roots.get(i), forFingerMove, MathContext.polynoms, false);
						if (solverResPercent == null || solverResPercent.status != enumEquationSetStatus.OK)
							return solverResPercent;
					}

					// The individual solutions live in the stages written by solveOneRoot; only
					// the overall status is returned here.
					return new SolverRes(enumEquationSetStatus.OK, null, 0, enumSolvingOp.Solved);
				}
			}
			else if (root.GetLeft().isZero())
			{
				// Mirror of the branch above with zero on the left. Here the numeric factors are
				// removed before the empty check, so a product of numbers alone reports
				// UnableToSolve.
				SubTreePointer p = new SubTreePointer(equation, root.GetRight());

				//try to factorize it
				SolverRes res = factorizePolynoms(p, 0, equation, forFingerMove, cantBeZero, context);
				if (res != null && res.status == enumEquationSetStatus.OK && isFactorized(equation.currentStage.getRoots()[0].GetRight(), equation))
				{
					Vector<INode> roots = new Vector<INode>();

					getRoots(equation.currentStage.getRoots()[0].GetRight(), equation, roots);
					removeNumRoots(roots);
					if (roots.size() == 0)
						return new SolverRes(enumEquationSetStatus.Error, null, 0, enumSolvingOp.UnableToSolve);
					int N = roots.size();
					if (N == 1)
						return solveOneRoot(equation, roots.get(0), forFingerMove, MathContext.polynoms, false);

					equation.saveRootsForStep();
					equation.currentStage.hideMath();
					equation.addCommentStage(SolverLocalizer.getOneRootMustBeZero());
					equation.currentStage.showMath();
					for (int i = 0; i < N; i++)
					{
						if (i != 0)
						{
							equation.saveRootsForStep(true);
							equation.addCommentStage(SolverLocalizer.getOr());
						}
						equation.currentStage.showMath();
						solverResPercent = solveOneRoot(equation, roots.get(i), forFingerMove, MathContext.polynoms, false);
						if (solverResPercent == null || solverResPercent.status != enumEquationSetStatus.OK)
							return solverResPercent;
					}

					return new SolverRes(enumEquationSetStatus.OK, null, 0, enumSolvingOp.Solved);
				}
			}
			else
			{
				//check something=something_else
				if (MathEngine.isRootForm(PlusMinusChain.createMinus(root.GetLeft().Clone(), root.GetRight().Clone()), false))
				{
					// Here left minus right is in root form, so each side is read as a single
					// monom and the equation is treated as monom = number without moving terms.
					Monom monomL = Monom.create(root.GetLeft());
					Monom monomR = Monom.create(root.GetRight());
					// Two numbers make an identity or a contradiction: 3 = 3 returns Solved and 3
					// = 4 returns UnableToSolve.
					if (monomL.isNum() && monomR.isNum())
					{
						//both are numbers
						if (monomL.getCoeff().isEqual(monomR.getCoeff()))
							//true 
							return new SolverRes(enumEquationSetStatus.OK, null, 0, enumSolvingOp.Solved);
						else
							//false
							return new SolverRes(enumEquationSetStatus.Error, null, 0, enumSolvingOp.UnableToSolve);
					}
					else
					{
						// If neither side is a pure number, m stays null and the equation is
						// reported unsolvable.
						Monom m = null;
						// otherSide is the numeric side and m is the monom holding the variable;
						// when neither side is numeric both stay null.
						INode otherSide = null;
						if (monomL.isNum())
						{
							m = monomR;
							otherSide = root.GetLeft();
						}
						else if (monomR.isNum())
						{
							m = monomL;
							otherSide = root.GetRight();
						}
						//someting = something
						//ax^2 = c etc
						VarPower vp = m == null ? null : m.getOnlyVarPower();
						// Only a monom with one variable raised to a non-negative integer power
						// continues; any other shape falls through to UnableToSolve.
						if (vp != null && vp.getIntPower() >= 0)
						{
							int power = vp.getIntPower();
							// A power of one hands the whole equation to the linear solver with a
							// fresh VarToSolve for root 0.
							if (power == 1)
							{
								//linear equation
								return MathSolver.solveLinear(equation, new ByRef<VarToSolve>(new VarToSolve(null, 0)), forFingerMove, context, cantBeZero);
							}

							NumType val;
							// With a coefficient other than one, a step shows var^power = c/a and
							// the fraction is then replaced by its value; for 2x^2 = 18 the stages
							// read x^2 = 18/2 and then x^2 = 9.
							if (!m.getCoeff().isOne())
							{
								equation.saveRootsForStep();
								equation.setLastComment(SolverLocalizer.getDivideBy(), null, new Num(m.getCoeff()), 0);
								Frac f = new Frac(otherSide.Clone(), new Num(m.getCoeff()));
								equation.currentStage.setRoots(new Eq(
										new Exp(new Var(vp.varName, null), new Num(power)),
										f));
								equation.saveRootsForStep(true);

								// The shown fraction is replaced by its evaluated number, and val
								// takes the same value so the checks below use the divided number.
								equation.replace(new Num(f.EvalOrNull()), f);
								val = f.EvalOrNull();
							}
							else
								val = otherSide.EvalOrNull();

							// An even power of a real number cannot be negative.
							if (power % 2 == 0 && val.Value < 0)
								return new SolverRes(enumEquationSetStatus.Error, Reason.NoSolution, 0, enumSolvingOp.UnableToSolve);

							equation.saveRootsForStep();
							// The answer is val^(1/power), e.g. x^3 = 8 gives x = 2; for even
							// powers the negative root is listed as well.
							if (power % 2 == 0 && val.Value > 0)
							{
								// For x^2 = 9, r = 9^(1/2) = 3 and the two roots x = 3 and x = -3
								// are written. The SolvedMarking gets -1 here, while a single root
								// below gets 0.
								NumType r = NumType.Pow(val, new NumType(1, power));
								equation.currentStage.setRoots(new INode[]
										{
												new Eq(new Var(vp.varName, null), new Num(r)),
												new Eq(new Var(vp.varName, null), new Minus(null, new Num(r)))
										});
								equation.currentStage.setMarking(new SolvedMarking(-1));
								return new SolverRes(enumEquationSetStatus.OK, null, 0, enumSolvingOp.Solved);
							}
							// Odd powers, and even powers with val equal to zero, give one root;
							// x^3 = 8 gives x = 2 and x^4 = 0 gives x = 0.
							equation.currentStage.setRoots(new Eq(
									new Var(vp.varName, null), new Num(NumType.Pow(val, new NumType(1, power)))));
							equation.currentStage.setMarking(new SolvedMarking(0));
							return new SolverRes(enumEquationSetStatus.OK, null, 0, enumSolvingOp.Solved);
						}
						else
							//cant solve
							return new SolverRes(enumEquationSetStatus.Error, null, 0, enumSolvingOp.UnableToSolve);
					}
				}

				//move everything to the left side
				equation.saveRootsForStep();
				// The root node read at the start is replaced by (left - right) = 0, and the
				// comment records subtracting the old right side.
				equation.replace(
						new Eq(PlusMinusChain.createMinus(root.GetLeft(), root.GetRight()), new Num(0.0)), root);
				equation.setLastComment(SolverLocalizer.getMoveAllToOneSide(), Op.Minus, root.GetRight()
						.Clone(), 0);

				//try solve
				SolverRes res = factorizePolynoms(0, equation, forFingerMove, cantBeZero, context);
				if (res != null && res.status == enumEquationSetStatus.OK && isFactorized(equation.currentStage.getRoots()[0].GetLeft(), equation))
				{
					Vector<INode> roots = new Vector<INode>();

					getRoots(equation.currentStage.getRoots()[0].GetLeft(), equation, roots);
					if (roots.size() == 0)
						return new SolverRes(enumEquationSetStatus.Error, null, 0, enumSolvingOp.UnableToSolve);
					removeNumRoots(roots);

					int N = roots.size();
					if (N == 1)
						return solveOneRoot(equation, roots.get(0), forFingerMove, MathContext.polynoms, false);

					equation.saveRootsForStep();
					equation.currentStage.hideMath();
					equation.addCommentStage(SolverLocalizer.getOneRootMustBeZero());
					equation.currentStage.showMath();
					for (int i = 0; i < N; i++)
					{
						if (i != 0)
						{
							equation.saveRootsForStep(true);
							equation.addCommentStage(SolverLocalizer.getOr());
						}
						equation.currentStage.showMath();
						// Each factor is solved according to its degree, as in the other branches.
						equation.currentStage.setRoots(new Eq(roots.get(i).Clone(), new Num(0.0)));
						solverResPercent = solveOneRoot(equation, roots.get(i), forFingerMove, MathContext.polynoms, false);
						if (solverResPercent == null || solverResPercent.status != enumEquationSetStatus.OK)
							return solverResPercent;
					}

					return new SolverRes(enumEquationSetStatus.OK, null, 0, enumSolvingOp.Solved);
				}
			}
		}		
		else
		{
			//not an equation: simplify or factorize the expression

			SolverOptions.showAddSubSwitch = false;
			SolverOptions.showFormulaTrinomSwitch = false;

			// The probe factorizes a clone, so whether factoring is possible is known before the
			// real equation is touched.
			boolean canBeFactorized = canFactorize(equation, cantBeZero);

			// The expression counts as already factorized only when the probe succeeds, the single
			// root is in root form and isFactorized agrees; && stops at the first false test.
			boolean alreadyFactorized = (canBeFactorized && MathEngine.isRootForm(equation.currentStage.getRoots()[0], false) && 
				isFactorized(equation));

			// The global factorizePolynoms option forces factoring whenever it would change
			// something.
			if (SolverOptions.factorizePolynoms && !alreadyFactorized && canBeFactorized)
			{
				SolverOptions.showSimplifyFactorizeSwitch = true;
				return factorizePolynoms(equation, forFingerMove, cantBeZero, context);
			}
			else
			{
				// The simplify/factorize switch is offered only when factoring would make a
				// change.
				SolverOptions.showSimplifyFactorizeSwitch = (canBeFactorized && !alreadyFactorized);
				SolverRes res = simplifyPolynoms(equation, forFingerMove, cantBeZero, context);
				// NothingToDo means simplifying left at most one math stage. The stages are then
				// restored from the entry clone and the expression is factorized, with the global
				// option turned on for later calls.
				if (res != null && res.status == enumEquationSetStatus.NothingToDo && canBeFactorized)
				{
					SolverOptions.showSimplifyFactorizeSwitch = false;
					SolverOptions.factorizePolynoms = true;
					equation.copyStagesFrom(equationClone);
					return factorizePolynoms(equation, forFingerMove, cantBeZero, context);
				}
				return res;
			}
		}

		// Reached by an equation whose factorization failed or whose sides did not match a handled
		// form.
		solverRes = new SolverRes(enumEquationSetStatus.Error, null, 0, enumSolvingOp.UnableToSolve);

		return solverRes;
	}

	/**
	 * Solves factor = 0 for a factor with one variable by parsing it as a Polynom and choosing on
	 * the degree of its first monom after sorting by that variable. Degree 1 goes to the linear
	 * solver and degree 2 to the quadratic solver. Higher degrees are solved only as the two-term
	 * form x^n + b = 0; any other case whose getNum value is null or zero writes x = 0.
	 * supportComplex is not read.
	 */
	private static SolverRes solveOneRoot(Equation equation, INode root, boolean forFingerMove, MathContext context, boolean supportComplex)
	{
		SolverRes res;

		// A null name means no single variable was found, so the factor is reported unsolvable.
		String varName = MathEngine.getSingleVar(root);
		if (varName == null)
		{   
			res = new SolverRes(enumEquationSetStatus.Error, null, 0, enumSolvingOp.UnableToSolve);
		}
		else
		{
			Polynom p = Polynom.parse(root);
			if (p == null)
			{
				res = new SolverRes(enumEquationSetStatus.Error, null, 0, enumSolvingOp.UnableToSolve);
			}
			else
			{
				p.sortByDeg(varName);
				int deg = p.monoms.get(0).getDegAllVars();
				// val is the number part returned by getNum, which plays the b of x^n + b = 0
				// below; null or zero means no such term.
				NumType val = p.getNum();

				if (deg == 1)
				{
					// The stage is reset to factor = 0 so the linear solver sees only this factor,
					// with the general context and an empty cantBeZero list.
					equation.currentStage.setRoots(
							new Eq(root.Clone(), new Num(0.0)));
					res = MathSolver.solveLinear(equation, new ByRef<VarToSolve>(new VarToSolve(varName, 0)), forFingerMove, MathContext.general, new Vector<INode>());
				}
				else if (deg == 2)
				{
					// The quadratic solver gets the context passed in, which is polynoms from
					// every call in this file.
					equation.currentStage.setRoots(new Eq(root.Clone(), new Num(0.0)));
					res = QuadraticSolver.solveQuadratic(equation, forFingerMove, context, null);
				}
				else if (val != null && !val.isZero() && p.monoms.size() != 2)
				{
					// Only the two-term form x^n + b = 0 is solved directly.
					res = new SolverRes(enumEquationSetStatus.Error, null, 0, enumSolvingOp.UnableToSolve);
				}
				else if (val != null && !val.isZero())
				{
					// Odd degree: x^3 + 8 = 0 first writes x^3 = -8 as its own step, then x =
					// Pow(-8, 1/3).
					if (deg % 2 == 1)
					{
						//for x^(odd) + b = 0
						//x = (-b)^(1/odd)

						equation.addCommentStage(SolverLocalizer.getTherefore());
						equation.currentStage.setRoots(
								new Eq(
										new Exp(new Var(varName, null), new Num(deg)),
										new Num(val.negative())));
						equation.saveRootsForStep(true);

						equation.currentStage.setRoots(
								new Eq(
										new Var(varName, null),
										new Num(NumType.Pow(val.negative(), new NumType(1, deg)))));
						equation.currentStage.setMarking(new SolvedMarking(0));
						res = new SolverRes(enumEquationSetStatus.OK, null, 0, enumSolvingOp.Solved);
					}
					else
					{
						//for x^(even) + b = 0
						//x = +- (-b)^(1/even)

						if (val.Value > 0)
							return new SolverRes(enumEquationSetStatus.Error, null, 0, enumSolvingOp.UnableToSolve);

						// Even degree with negative b: x^4 - 16 = 0 writes x^4 = 16, then x =
						// 16^(1/4) and its negative as two roots with SolvedMarking(-1).
						equation.addCommentStage(SolverLocalizer.getTherefore());
						equation.currentStage.setRoots(
								new Eq(
										new Exp(new Var(varName, null), new Num(deg)),
										new Num(val.negative())));
						equation.saveRootsForStep(true);

						equation.currentStage.setRoots(new INode[]
								{
										new Eq(new Var(varName, null), new Num(NumType.Pow(val.negative(), new NumType(1, deg)))),
										new Eq(new Var(varName, null), new Minus(null, new Num(NumType.Pow(val.negative(), new NumType(1, deg)))))
								});
						equation.currentStage.setMarking(new SolvedMarking(-1));
						res = new SolverRes(enumEquationSetStatus.OK, null, 0, enumSolvingOp.Solved);
					}
				}
				else
				{
					// No number part left: for the forms reaching here, x^n = 0 has the single
					// root x = 0.
					equation.addCommentStage(SolverLocalizer.getTherefore());
					equation.currentStage.setRoots(
							new Eq(
									new Var(varName, null),
									new Num(0.0)));
					equation.currentStage.setMarking(new SolvedMarking(0));
					res = new SolverRes(enumEquationSetStatus.OK, null, 0, enumSolvingOp.Solved);
				}
			}
		}
		return res;
	}

	/**
	 * Removes numeric nodes in place. It walks from the end so removeElementAt does not shift
	 * indices not yet visited; a null list is left alone.
	 */
	private static void removeNumRoots(Vector<INode> roots)
	{
		if (roots != null)
		{
			for (int i = roots.size() - 1; i >= 0; i--)
				if (roots.get(i).isNum())
					roots.removeElementAt(i);
		}
	}

	/**
	 * Probes factoring on a clone of the equation and of cantBeZero, so neither argument changes.
	 * Any exception thrown during the probe counts as "cannot factorize".
	 */
	public static boolean canFactorize(Equation equation, Vector<INode> cantBeZero)
	{
		boolean result = false;
		try
		{
			Equation eqFactorize = equation.Clone();
			Vector<INode> zeroFac = Utils.clone(cantBeZero);
			SolverRes res = PolySolver.factorizePolynoms(eqFactorize, false, zeroFac, MathContext.polynoms);
			if (res != null && res.status == enumEquationSetStatus.OK)
				result = true;
		} catch (Exception ex)
		{}

		return result;
	}

	/**
	 * Simplifies every root by repeated passes of cleanup, cancellation, canonizing and per-node
	 * simplifying. When a pass saves no stage it tries, in order, splitting fractions, uniting
	 * fractions with variable denominators and opening squared brackets. The result is NothingToDo
	 * when at most one math stage exists, Solved when the result is a simplified polynom,
	 * otherwise Simplify.
	 */
	public static SolverRes simplifyPolynoms(Equation equation, boolean forFingerMove, Vector<INode> cantBeZero, MathContext context)
	{
		SolverRes res;

		if (equation == null || equation.currentStage == null || equation.currentStage.getRoots() == null)
			return new SolverRes(enumEquationSetStatus.Error, Reason.NoSolution, -1, null);

		// Multiplications are coupled before the "let's simplify" comment is inserted at index 1,
		// right after the first stage.
		MathEngine.coupleMultiplicationsRec(equation);

		equation.addCommentStageAt(1, SolverLocalizer.getLetsSimplify(), null, null);

		equation.setProblemType(enumProblemType.SimplifyPoly);

		boolean changed = true;
		// The pre-decrement gives at most 49 passes before the loop reports EndlessLoop.
		int iterationsToGo = 50;
		while (changed && --iterationsToGo > 0)
		{
			MathEngine.removeBogusChainsNoStep(equation);

			INode[] roots = equation.currentStage.getRoots();
			// The stage count before the pass is the change detector; any step that saves a stage
			// counts as a change.
			int stages = equation.getStagesCount();

			int rootInd;
			for (rootInd = 0; rootInd < roots.length; rootInd++)
			{
				res = MathSolver.eliminate01(equation, rootInd, context);
				if (res != null && res.status == enumEquationSetStatus.Error)
					return res;

				MathEngine.buildChains(equation, false, true);

				// A cancellation ends the root loop early, and the stage-count check below then
				// starts another pass over fresh roots.
				if (RadicalsSolver.tzimtzumPolynoms(equation, rootInd, context))
					break;

				{
					//verify that collect is initiated for all the members
					MathSolver.collectExponentsRec(equation, equation.currentStage.getRoots()[rootInd], rootInd, false);
					
					//collect multiplications
					MathEngine.coupleMultiplicationsRec(equation.currentStage.getRoots()[rootInd]);

					// Canonizing merges like monoms of this root after exponents and
					// multiplications have been collected.
					res = canonizePolynoms(equation, rootInd);
					if (res != null && res.status == enumEquationSetStatus.Error)
						return res;
				}
				MathEngine.buildChains(equation, false, true);

				res = simplifyPoly(equation, rootInd, forFingerMove, cantBeZero, context);
				if (res != null && res.status == enumEquationSetStatus.Error)
					return res;
			}

			// Any new stage means another pass, since later steps may now apply.
			if (stages != equation.getStagesCount())
				changed = true;
			else
				changed = false;

			if (!changed)
			{
				//if NOT then split the fractions
				equation.saveRootsForStep(true);

				// A stage is saved before trying to split fractions and removed again when nothing
				// splits, so no empty step is left. eliminate01 then runs on every root in the
				// radicals context either way.
				changed = splitFractions(equation);

				if (!changed)
					equation.unsaveRootsForStep();

				for (rootInd = 0; rootInd < equation.currentStage.getRoots().length; rootInd++)
				{
					MathSolver.eliminate01(equation, rootInd, MathContext.radicals);
				}
			}

			if (!changed)
			{
				for (rootInd = 0; rootInd < equation.currentStage.getRoots().length; rootInd++)
				{
					// Only the first root whose fractions unite is changed in this pass.
					changed = uniteVarFractions(equation, rootInd, MathContext.polynoms);
					if (changed)
						break;
				}
			}

			if (!changed)
			{
				//open [...]^2 braces
				for (rootInd = 0; rootInd < equation.currentStage.getRoots().length; rootInd++)
				{
					// Squared brackets are opened one at a time; a bracket that is found but
					// cannot be opened stops simplifying with an Error for that root.
					INode sqrBraces = MathSolver.getBracesSquared(equation, rootInd);
					if (sqrBraces != null)
					{
						if (!MathSolver.openBracesSquared(equation, sqrBraces, rootInd))
							return new SolverRes(enumEquationSetStatus.Error, SolverLocalizer.getUnableToSolve(), rootInd, null);

						changed = true;
						break;
					}
				}
			}
		}
		if (iterationsToGo <= 0)
			return new SolverRes(enumEquationSetStatus.EndlessLoop, SolverLocalizer.getFailed(), -1, null);

		// One math stage or fewer means nothing was done; solve reacts to this status by switching
		// to factoring.
		if (equation.countMathStages() <= 1)
			return new SolverRes(enumEquationSetStatus.NothingToDo, null, 0, enumSolvingOp.UnableToSolve);

		if (isSimplifiedPolynom(equation))
			return new SolverRes(enumEquationSetStatus.OK, null, 0, enumSolvingOp.Solved);

		return new SolverRes(enumEquationSetStatus.OK, null, 0, enumSolvingOp.Simplify);
	}

	/**
	 * Rebuilds chains of one root and drops bogus chains so the search sees flat sums, then
	 * searches at most 20 levels deep.
	 */
	private static boolean uniteVarFractions(Equation equation, int rootInd, MathContext context)
	{
		MathEngine.buildChains(equation.currentStage.getRoots()[rootInd], equation.currentStage.getRoots(), false, true);

		MathEngine.removeBogusChainsNoStep(equation);

		return uniteVarFractions(equation, rootInd, equation.currentStage.getRoots()[rootInd], context, 20);
	}

	/**
	 * Depth-first search, children before the node itself, so the deepest sum holding two or more
	 * terms with a single-variable mechane is united first. It returns true after one union and
	 * false when none is found or the depth budget runs out.
	 */
	private static boolean uniteVarFractions(Equation equation, int rootInd, INode head, MathContext context, int recursionCounter)
	{
		if (head == null || recursionCounter <= 0)
			return false;

		if (uniteVarFractions(equation, rootInd, head.GetLeft(), context, recursionCounter - 1))
		{
			return true;
		}
		if (uniteVarFractions(equation, rootInd, head.GetRight(), context, recursionCounter - 1))
		{
			return true;
		}
		if (head instanceof ChainOp)
		{
			ChainOp chain = (ChainOp) head;
			for (int i = 0; i < chain.sons.length; i++)
			{
				if (uniteVarFractions(equation, rootInd, chain.sons[i].node, context, recursionCounter - 1))
					return true;
			}
		}
		if (head.is(NodeType.PlusMinusChain))
		{
			PlusMinusChain pmchain = (PlusMinusChain) head;

			//collect fractions
			Vector<Integer> toAdd = new Vector<Integer>();
			Vector<INode> nodesToAdd = new Vector<INode>();
			Vector<FracRepresentation> reps = new Vector<FracRepresentation>();
			int i;
			for (i = 0; i < pmchain.sons.length; i++)
			{
				// asFrac splits each term into mone and mechane parts; only terms whose mechane
				// exists and has a single variable are gathered, along with their indices and
				// nodes.
				FracRepresentation rep = MathEngine.asFrac(pmchain.sons[i].node);
				if (rep.mechane != null && MathEngine.getSingleVar(rep.mechane) != null)
				{
					toAdd.add(i);
					nodesToAdd.add(pmchain.sons[i].node);
					reps.add(rep);
				}
			}

			if (toAdd.size() <= 1)
				return false;

			// The collect marking lists the terms that are about to be merged, and it is attached
			// right after the step is saved.
			CollectMarking cm = new CollectMarking(rootInd);
			cm.setFrom(nodesToAdd);


			//found fractions, now collect them
			equation.saveRootsForStep(true);
			equation.setLastMarking(cm);

			INode mone = new PlusMinusChain();
			TimesFracChain mechane = new TimesFracChain();

			// The new mone is the sum over i of mone_i times every other mechane_j, each with term
			// i's sign; the new mechane is the product of all mechane parts. 1/x + 2/(x+1) becomes
			// (1*(x+1) + 2*x) / (x*(x+1)).
			for (i = 0; i < reps.size(); i++)
			{
				mechane.addSon(reps.get(i).mechane.CloneNewID(), Op.Times);
				TimesFracChain factor = new TimesFracChain();
				factor.addSon(reps.get(i).mone.Clone(), Op.Times);

				//create the term : reps(i).mone * \prod_{j != i} reps(j).mechane
				int j;
				for (j = 0; j < reps.size(); j++)
					if (i != j)
						factor.addSon(reps.get(j).mechane.CloneNewID(), Op.Times);

				((PlusMinusChain) mone).addSon(factor, pmchain.sons[toAdd.get(i)].op);
			}

			//remove all \frac(mone,mechane) parts added to mone
			for (i = toAdd.size() - 1; i >= 0; i--)
			{
				// Sons are removed from the highest index down so the earlier stored indices stay
				// valid.
				pmchain.removeSon(toAdd.get(i));
			}

			TimesFracChain t = TimesFracChain.createFrac(mone, mechane);
			// The combined fraction is appended with Plus because each term's sign is already
			// inside the new mone.
			pmchain.addSon(t, Op.Plus);

			equation.setLastComment(SolverLocalizer.getCommonDenominator(), null, mechane, rootInd);

			//open mone braces just in case
			mone = (PlusMinusChain) MathEngine.buildChains(mone, equation.currentStage.getRoots(), false, true);
			if (mone != null)
			{
				int itToGo = 100;
				//open braces
				boolean canOpen = MathSolver.openOneBraces(equation, mone, rootInd, true, context);
				while (equation.contains(mone) && canOpen && --itToGo > 0)
				{
					canOpen = MathSolver.openOneBraces(equation, mone, rootInd, true, context);
					if (mone.is(NodeType.PlusMinusChain))
					{
						mone = (PlusMinusChain)MathEngine.buildChains(mone, equation.currentStage.getRoots(), false, true);
						if (mone == null)
							return false;
						// After each opening the chain is rebuilt and its signs adjusted; a null
						// rebuild ends the union with false.
						if (equation.contains(mone) && mone.is(NodeType.PlusMinusChain))
							MathEngine.adjustSigns((PlusMinusChain)mone, true);
					}
				}

				//collect all what is needed
				if (equation.contains(mone) && mone.is(NodeType.PlusMinusChain))
				{
					SolverStepRes res = MathSolver.collectMonoms(equation, (PlusMinusChain)mone, false);
					while (res != null && res.status == enumSolveEqStatus.OK && equation.contains(mone) && --itToGo > 0)
						res = MathSolver.collectMonoms(equation, (PlusMinusChain)mone, false);
				}

				// True is returned even when nothing opened, because the union itself already
				// changed the tree.
				return true;
			}
		}
		return false;
	}

	/**
	 * Tries each root in order and stops at the first split.
	 */
	private static boolean splitFractions(Equation equation)
	{
		for (int i = 0; i < equation.currentStage.getRoots().length; i++)
		{
			if (splitFractions(equation, i, equation.currentStage.getRoots()[i]))
				return true;
		}
		return false;
	}

	/**
	 * Distributes a sum that is a Times son of a chain holding a fraction. The sum is removed from
	 * the parent, the rest of the parent is cloned once per term of the sum, and the term is
	 * appended to that clone. The new sum of clones, with each term's sign, replaces the parent;
	 * (a+b)*c/d becomes (c/d)*a + (c/d)*b. Only the first match in a depth-first walk is split.
	 */
	private static boolean splitFractions(Equation equation, int rootInd, INode head)
	{
		if (head.is(NodeType.PlusMinusChain) && head.GetParent() != null && head.GetParent().is(NodeType.TimesFracChain))
		{
			PlusMinusChain headChain = (PlusMinusChain) head;
			TimesFracChain par = (TimesFracChain) head.GetParent();
			if (par.whichOp(head) == Op.Times && par.hasFrac())
			{
				PlusMinusChain res = new PlusMinusChain();
				par.removeSon(par.whichSon(head));
				for (int i = 0; i < headChain.sons.length; i++)
				{
					TimesFracChain c = (TimesFracChain) par.CloneNewID();
					c.addSon(headChain.sons[i].node.Clone(), Op.Times);
					res.addSon(c, headChain.sons[i].op);
				}
				equation.replace(res, par);
				return true;
			}
		}
		if (head.GetLeft() != null && splitFractions(equation, rootInd, head.GetLeft()))
			return true;
		if (head.GetRight() != null && splitFractions(equation, rootInd, head.GetRight()))
			return true;

		if (head instanceof ChainOp)
		{
			ChainOp chain = (ChainOp) head;
			for (int i = 0; i < chain.sons.length; i++)
			{
				if (splitFractions(equation, rootInd, chain.sons[i].node))
					return true;
			}
		}

		return false;
	}

	/// <summary>
	/// true if the single root is a simplified monom
	/// or a sum of monoms no two of which can be added or subtracted
	/// </summary>
	public static boolean isSimplifiedPolynom(Equation equation)
	{
		boolean result = false;
		// Only a stage with exactly one root qualifies; anything else is false.
		if (equation != null && equation.currentStage != null &&
				equation.currentStage.getRoots() != null && equation.currentStage.getRoots().length == 1)
		{
			INode root = equation.currentStage.getRoots()[0];
			result = isSimplifiedPolynom(root);
		}
		return result;
	}

	/**
	 * A simplified monom qualifies at once. Otherwise the node is split into monoms and any pair
	 * that canAddSubtract makes it false, so 2x + 3x is false while x^2 + x is true. A node that
	 * cannot be split into monoms is false.
	 */
	private static boolean isSimplifiedPolynom(INode root)
	{
		if (MathEngine.isSimplifiedMonom(root)) return true;

		Vector<MonomHolder> m = createMonoms(root);
		if (m != null)
		{
			for (int i = 0; i < m.size() - 1; i++)
				for (int j = i + 1; j < m.size(); j++)
				{
					if (Monom.canAddSubtract(m.get(i).monom, m.get(j).monom))
						return false;
				}
			return true;
		}
		return false;
	}

	/**
	 * forFingerMove and cantBeZero are not read; the whole root goes to simplify.
	 */
	public static SolverRes simplifyPoly(Equation equation, int rootInd, boolean forFingerMove, Vector<INode> cantBeZero, MathContext context)
	{
		return simplify(equation, rootInd, equation.currentStage.getRoots()[rootInd], context);
	}

	/**
	 * Recursive single-node simplifier that returns at the first non-OK result and null when the
	 * node gives nothing to do. A product/fraction chain first tries cancelling common factors
	 * between its mone and mechane nodes. Otherwise it opens brackets, and a single-variable chain
	 * then goes to polynomial division. Binary children are visited next, then a sum collects like
	 * monoms and simplifies its terms.
	 */
	private static SolverRes simplify(Equation equation, int rootInd, INode root, MathContext context)
	{
		SolverRes res;

		if (root == null || equation == null)
			return null;

		if (root.is(NodeType.TimesFracChain))
		{
			TimesFracChain tfchain = (TimesFracChain) root;

			INode[] mone = tfchain.getMoneNodes();
			INode[] mechane = tfchain.getMechaneNodes();

			// Each mechane node is tested against all mone nodes, then each mone against the
			// mechane nodes. A first call with the flag false only decides whether to go on; the
			// call with true is the one whose affected nodes get marked.
			if (mone.length > 0 && mechane.length > 0)
			{
				int i;
				for (i = 0; i < mechane.length; i++)
				{
					TzimtzumRes tr = MathEngine.tzimtzumBy(mone, mechane[i], equation, TzimtzumMethod.any, false, false);
					if (tr != null && tr.affected.length > 0)
					{
						equation.saveRootsForStep(true);
						tr = MathEngine.tzimtzumBy(mone, mechane[i], equation, TzimtzumMethod.any, true, false);

						//mark the cancelled nodes
						TzimtzumMarking marking = new TzimtzumMarking(rootInd);
						marking.setFrom(tr.affected);
						equation.setLastMarking(marking);

						res = new SolverRes(enumEquationSetStatus.OK, null, rootInd, enumSolvingOp.Tzimtzum);
						return res;
					}
				}
				for (i = 0; i < mone.length; i++)
				{
					TzimtzumRes tr = MathEngine.tzimtzumBy(mechane, mone[i], equation, TzimtzumMethod.any, false, false);
					if (tr != null && tr.affected.length > 0)
					{
						tr = MathEngine.tzimtzumBy(mechane, mone[i], equation, TzimtzumMethod.any, true, false);

						TzimtzumMarking marking = new TzimtzumMarking(rootInd);
						marking.setFrom(tr.affected);
						equation.currentStage.setMarking(marking);

						equation.saveRootsForStep(true);

						res = new SolverRes(enumEquationSetStatus.OK, null, rootInd, enumSolvingOp.Tzimtzum);
						return res;
					}
				}
			}

			//divide by x^n
			SubTreePointer p = new SubTreePointer(equation, root);
			// Opening brackets may replace the chain, so the pointer is followed and any non-OK
			// result is returned.
			res = openBracesCollectMonoms(equation, rootInd, p, context);
			if (res.status != enumEquationSetStatus.OK)
				return res;

			//rebuild chains before division
			MathEngine.buildChains(equation, false, true);
			// The node is read again after chains are rebuilt, because rebuilding can change the
			// node at the pointer.
			root = p.getNode();

			String varName = MathEngine.getSingleVar(root);
			if (varName != null)
			{
				INode n = p.getNode();
				if (n.is(NodeType.TimesFracChain))
				{
					n = (TimesFracChain) n;

					// A single-variable chain's result from division is returned directly, so its
					// children are not visited here.
					res = dividePolySingleVar(equation, rootInd, (TimesFracChain) n, varName, context);
					return res;
				}
			}
		}

		// Children are simplified left then right; a null result means nothing was done and the
		// walk goes on.
		if (root.GetLeft() != null)
		{
			res = simplify(equation, rootInd, root.GetLeft(), context);
			if (res != null && (res.status != enumEquationSetStatus.OK))
				return res;
		}

		if (root.GetRight() != null)
		{
			res = simplify(equation, rootInd, root.GetRight(), context);
			if (res != null && (res.status != enumEquationSetStatus.OK))
				return res;
		}

		if (root instanceof PlusMinusChain)
		{
			SubTreePointer p = new SubTreePointer(equation, root);

			// Like monoms are collected first; every outcome but Error goes on, including a null
			// result.
			SolverStepRes stepRes = MathSolver.collectMonoms(equation, (PlusMinusChain) p.getNode(), false);
			if (stepRes == null || stepRes.status != enumSolveEqStatus.Error)
			{
				//loop throught PlusChain and call simplify on each member
				root = p.getNode();

				int itToGo = 100;
				// The terms are simplified one by one. The term loop stops as soon as a stage is
				// added, and the chain is read again through the pointer after eliminate01, so
				// stale sons are not visited. The outer loop ends when a full round adds no stage,
				// with at most 99 rounds.
				while (root instanceof PlusMinusChain && --itToGo > 0)
				{
					PlusMinusChain pmchain = (PlusMinusChain) root;

					pmchain = MathEngine.adjustSigns(pmchain, true);
					MathEngine.coupleMultiplicationsRec(pmchain);
					MathEngine.buildChains(equation, false, true);

					int stages = equation.getStagesCount();

					boolean changed = false;
					for (int i = 0; i < pmchain.sons.length; i++)
					{
						res = simplify(equation, rootInd, pmchain.sons[i].node, context);
						if (res != null && res.status != enumEquationSetStatus.OK)
							return res;

						if (equation.getStagesCount() != stages)
						{
							//some stages added, plusChans WILL cause errors
							changed = true;
							break;
						}
					}

					if (!changed)
						break;
					MathSolver.eliminate01(equation, rootInd, context);

					root = p.getNode();
				}
				// OK is returned even if no term changed.
				return new SolverRes(enumEquationSetStatus.OK, null, rootInd, enumSolvingOp.Solved);
			}
			else
			{
				res = new SolverRes(enumEquationSetStatus.Error, SolverLocalizer.getFailed(), rootInd, enumSolvingOp.UnableToSolve);
				return res;
			}
		}
		return null;

	}

	/**
	 * Runs a solveNodeOnly step on the pointed node, preferring the single variable of the root
	 * when there is one, then opens one bracket. done is set at the top and not cleared, so the
	 * body runs once, and the break skips the bracket when the node has left the equation. The
	 * result is OK with OpenBraces when a bracket opened, otherwise OK with a null op.
	 */
	private static SolverRes openBracesCollectMonoms(Equation equation, int rootInd, SubTreePointer p, MathContext context)
	{
		boolean changed = false;
		boolean done = false;
		int itToGo = 100;
		String varName;
		INode n;
		while (!done && --itToGo > 0)
		{
			done = true;

			//prefer leaving the single var on a left side
			varName = MathEngine.getSingleVar(equation.currentStage.getRoots()[rootInd]);
			if (varName != null)
				MathSolver.solveNodeOnly(equation, p, new ByRef<VarToSolve>(new VarToSolve(varName, rootInd)), context);
			else
				MathSolver.solveNodeOnly(equation, p, new ByRef<VarToSolve>(new VarToSolve(null, -1)), context);

			n = p.getNode();
			if (n == null || !equation.contains(n))
				break;

			if (MathSolver.openOneBraces(equation, p.getNode(), rootInd, false, context))
				changed = true;
		}
		return (itToGo == 0 ?
				new SolverRes(enumEquationSetStatus.EndlessLoop, SolverLocalizer.getFailed(), rootInd, enumSolvingOp.OpenBraces)
				: (changed ?
				new SolverRes(enumEquationSetStatus.OK, null, rootInd, enumSolvingOp.OpenBraces)
				: new SolverRes(enumEquationSetStatus.OK, null, rootInd, null)));
	}

	/// <summary>
	/// secondary tzimtzum method
	/// one of pmone and pmechane is dividable by the other
	/// </summary>
	/// <returns>tzimtzum object (mone replacement,mechane replacement,residue)</returns>
	public static AfterTzimtzum canTzimtumPoly(INode mone, INode mechane, String varName)
	{
		// Tries mone divided by mechane, then the reverse. On success the divisor becomes the
		// residue, the divided side is replaced by the quotient and the other side by 1; mone
		// x^2-1 over mechane x-1 would give residue x-1, mone x+1 and mechane 1. Null means
		// neither side parses or divides.
		AfterTzimtzum at = null;
		Polynom pmone = Polynom.parse(mone);
		if (pmone != null)
		{
			Polynom pmechane = Polynom.parse(mechane);
			if (pmechane != null)
			{
				Polynom res = pmone.divide(pmechane, varName);
				if (res != null)
				{
					at = new AfterTzimtzum(pmechane.toNode().CloneNewID());
					at.add(mone, res.toNode());
					at.add(mechane, new Num(1.0));
				}
				else
				{
					res = pmechane.divide(pmone, varName);
					if (res != null)
					{
						at = new AfterTzimtzum(pmone.toNode().CloneNewID());
						at.add(mone, new Num(1.0));
						at.add(mechane, res.toNode());
					}
				}
			}
		}
		return at;
	}

	/// <summary>
	/// divides polynoms in chain, one of which is a dividable
	/// </summary>
	public static SolverRes dividePolySingleVar(Equation equation, int rootInd, TimesFracChain chain, String varName, MathContext context)
	{
		INode[] mone = chain.getMoneNodes();
		INode[] mechane = chain.getMechaneNodes();

		// Division is tried only for exactly one mone over one mechane. A numeric mone, or any
		// other shape, returns Simplify without changing the tree.
		if (mechane.length == 1 && mone.length == 1)
		{
			//here (mone/mechane)

			if (mone[0].isNumeric())
				return new SolverRes(enumEquationSetStatus.OK, null, rootInd, enumSolvingOp.Simplify);

			return dividePolySingleVar(equation, rootInd, mone[0], mechane[0], varName, context);
		}

		return new SolverRes(enumEquationSetStatus.OK, null, rootInd, enumSolvingOp.Simplify);
	}

	/// <summary>
	/// divides polynoms in frac, one of which is a dividable
	/// </summary>
	public static SolverRes dividePolySingleVar(Equation equation, int rootInd, INode mone, INode mechane, String varName, MathContext context)
	{
		SolverRes res;

		//Polynom and simpliciy:
		//Both mone and mechane must be polynoms because of eliminate01 and canonize in previos steps
		Polynom pMone = Polynom.parse(mone);
		Polynom pMechane = Polynom.parse(mechane);

		// Quick path: when the quotient is a single monom, as in x^5 / x^3, the mechane is removed
		// and the mone replaced by the quotient in one saved step.
		Polynom pRes = pMone.divide(pMechane, varName);
		if (pRes != null && pRes.isMonom())
		{
			// x^5 / x^3 = x^2
			INode node = pRes.toNode();
			equation.saveRootsForStep();
			MathEngine.killNode(mechane.getID(), equation);
			equation.replace(node, mone);

			res = new SolverRes(enumEquationSetStatus.OK, null, rootInd, enumSolvingOp.Solved);
			return res;
		}

		//old algorithm
		Vector<MonomHolder> monomsMone = createMonoms(mone);
		Vector<MonomHolder> monomsMechane = createMonoms(mechane);

		if (Utils.isDebug())
		{
			if (!equation.contains(mone)) {}
			if (!equation.contains(mechane)) {}
		}

		try
		{
			//max deg of mone must be grater than max deg of mechane
			int degMone = getMaxDeg(monomsMone, varName);
			int degMechane = getMaxDeg(monomsMechane, varName);
			if (degMechane > degMone)
				return factorizePolynoms(equation, true, null, context);

		}
		catch (Exception err)
		{
			err.printStackTrace();
		}

		boolean wasSorted;
		try
		{
			//first sort
			wasSorted = false;
			// Both lists are sorted by descending degree; a failure to read an integer power ends
			// with NotSolvable.
			if (sortByDeg(monomsMone, varName))
				wasSorted = true;
			if (sortByDeg(monomsMechane, varName))
				wasSorted = true;
		}
		catch (Exception err)
		{
			//cant solve
			return new SolverRes(enumEquationSetStatus.NotSolvable, SolverLocalizer.getFailed(), rootInd, enumSolvingOp.Simplify);
		}

		//generate frac (MayBe kill mechane)
		//replace mone with the frac
		INode f = TimesFracChain.createFrac(createChain(monomsMone), createChain(monomsMechane));
		if (wasSorted)
		{
			equation.saveRootsForStep();

			MathEngine.killNode(mechane.getID(), equation);
			equation.replace(f, mone);
			MathEngine.adjustSigns(equation, true);

			equation.saveRootsForStep();
		}
		else
		{
			equation.replace(f, mone);
			MathEngine.killNode(mechane.getID(), equation);
		}
		
		if (Utils.isDebug())
		{
			if (!equation.contains(f)) {}
			if (!MathVerifier.checkUniqueIDs(equation.currentStage.getRoots())) {}
		}

		// One division step on leading terms. For (x^2+3x+2)/(x+1) the factor is x, and the mone
		// becomes x*(x+1) - x*(x+1) + (x^2+3x+2). That form is split into x + (x^2+3x+2 -
		// x*(x+1))/(x+1). The residue collects to 2x+2 and is divided again through simplify,
		// giving 2 with a zero residue.
		if (monomsMone.get(0).getDeg(varName) >= monomsMechane.get(0).getDeg(varName))
		{
			//factor is monomsMone[0]/monomsMechane[0]
			Monom factor = Monom.divide(monomsMone.get(0).monom, monomsMechane.get(0).monom);
			// When the two leading terms carry different signs, the factor is subtracted instead
			// of added.
			Op factorOp = Op.Plus;
			if (monomsMone.get(0).op != monomsMechane.get(0).op)
				factorOp = Op.Minus;

			equation.currentStage.setComment(SolverLocalizer.getFactorIs(), Op.Times, factor.getNode());

			//mone: (factor*mechane - factor*mechane + mone)
			PlusMinusChain moneNew = new PlusMinusChain();
			moneNew.addSon(TimesFracChain.createTimes(factor.getNode().CloneNewID(), createChain(monomsMechane).CloneNewID()), factorOp);
			moneNew.addSon(TimesFracChain.createTimes(factor.getNode().CloneNewID(), createChain(monomsMechane).CloneNewID()), factorOp.getFlippedOp());
			moneNew.addSon(createChain(monomsMone), Op.Plus);

			// (factor*mechane - factor*mechane + mone)/mechane
			TimesFracChain fnew = TimesFracChain.createFrac(moneNew, createChain(monomsMechane).CloneNewID());

			MathEngine.adjustSigns(equation, true);
			equation.saveRootsForStep();

			//frac->fracNew
			equation.replace(fnew, f);

			if (Utils.isDebug() && !MathVerifier.checkUniqueIDs(equation.currentStage.getRoots())) {}

			MathEngine.buildChains(equation, false, true);
			MathEngine.adjustSigns(equation, true);
			MathEngine.coupleMultiplicationsRec(equation);
			equation.saveRootsForStep();

			// afterExt holds the signed factor and residue holds mone - factor*mechane, flattened
			// into one chain with its signs adjusted.
			PlusMinusChain afterExt = new PlusMinusChain();
			PlusMinusChain residue;
			afterExt.addSon(factor.getNode().CloneNewID(), factorOp);

			//what is left
			residue = new PlusMinusChain();

			TimesFracChain toOpen = TimesFracChain.createTimes(factor.getNode().CloneNewID(), createChain(monomsMechane).CloneNewID());
			residue.addSon(toOpen, factorOp.getFlippedOp());
			residue.addSon(createChain(monomsMone).CloneNewID(), Op.Plus);
			residue.swallowChildChains(null, new NodeState());
			MathEngine.adjustSigns(residue, true);

			TimesFracChain fresidue = new TimesFracChain();
			fresidue.addSon(residue, Op.Times);
			fresidue.addSon(createChain(monomsMechane).CloneNewID(), Op.Frac);

			equation.replace(new Plus(afterExt, fresidue), fnew);
			MathEngine.buildChains(equation, false, true);
			MathEngine.adjustSigns(equation, true);
			equation.saveRootsForStep();

			if (Utils.isDebug() && !equation.contains(toOpen)) {}

			// The factor*mechane product inside the residue is opened so its monoms can be
			// collected against the mone terms.
			MathSolver.openOneBracesRoot(equation, toOpen, rootInd, true, context);

			//now openLeft of fresidue
			PlusMinusChain residue1 = (PlusMinusChain) MathEngine.buildChains(residue, equation.currentStage.getRoots(), false, true);

			SolverStepRes res1 = MathSolver.collectMonoms(equation, residue1, false);
			int itToGo = 100;
			// Collecting repeats until a step is not OK, with at most 99 rounds, adjusting signs
			// and coupling multiplications after each.
			while (res1 != null && res1.status == enumSolveEqStatus.OK && --itToGo > 0)
			{
				res1 = MathSolver.collectMonoms(equation, residue1, false);
				MathEngine.adjustSigns(residue1, true);
				MathEngine.coupleMultiplicationsRec(residue1);
			}

			// A non-zero residue fraction is simplified again, which can lead back into this
			// division; a zero residue is removed because the division was exact.
			if (!residue1.isZero() && !(residue1.isNumeric() && residue1.EvalOrNull().Value == 0.0))
			{
				if (Utils.isDebug() && !MathVerifier.checkUniqueIDs(equation.currentStage.getRoots()))
				{
				}

				res = simplify(equation, rootInd, fresidue, context);
			}
			else
			{
				MathEngine.killNode(fresidue.getID(), equation);
				res = new SolverRes(enumEquationSetStatus.OK, null, rootInd, enumSolvingOp.Solved);
			}
		}
		else
		{
			// The mone's leading degree is lower, so there is nothing left to divide.
			res = new SolverRes(enumEquationSetStatus.OK, null, rootInd, enumSolvingOp.Solved);
		}
		return res;

	}

	/**
	 * Returns the highest integer power of varName over the monoms, starting from a very low value
	 * so any real degree wins. An empty list returns that start value. A power that cannot be read
	 * as an integer throws, and callers catch it.
	 */
	private static int getMaxDeg(Vector<MonomHolder> vec, String varName) throws Exception
	{
		int res = -1000 * 100;
		for (int i = 0; i < vec.size(); i++)
		{
			INode powerI = vec.get(i).monom.getPowerOf(varName);
			int degI = powerI.getIntVal();
			if (degI > res)
				res = degI;
		}
		return res;
	}


	/**
	 * Selection sort into descending degree. At each position it swaps in the highest later monom
	 * only when that one is strictly higher, so equal degrees keep their order. Degrees [1,3,2]
	 * become [3,1,2] and then [3,2,1], returning true. Fewer than two monoms return false.
	 */
	private static boolean sortByDeg(Vector<MonomHolder> vec, String varName) throws Exception
	{
		if (vec.size() <= 1)
			return false;
		boolean result = false;
		for (int i = 0; i < vec.size() - 1; i++)
		{
			INode powerI = vec.get(i).monom.getPowerOf(varName);
			int degI = powerI.getIntVal();

			int maxInd = -1;
			MonomHolder mh = null;
			int mhdeg = 0;
			for (int j = i + 1; j < vec.size(); j++)
			{
				int deg = vec.get(j).monom.getPowerOf(varName).getIntVal();
				if (mh == null)
				{
					mh = vec.get(j);
					mhdeg = deg;
					maxInd = j;
				}
				else if (deg > mhdeg)
				{
					mh = vec.get(j);
					mhdeg = deg;
					maxInd = j;
				}
			}
			if (degI < mhdeg)
			{
				//replace maxInd with i
				MonomHolder tmp = vec.get(i);
				vec.set(i, vec.get(maxInd));
				vec.set(maxInd, tmp);
				result = true;
			}
		}
		return result;
	}

	/**
	 * Adds the "let's factorize" comment, marks the problem type and factorizes each root in
	 * order. It stops at an Error or EndlessLoop result and otherwise returns the result for the
	 * last root.
	 */
	public static SolverRes factorizePolynoms(Equation equation, boolean forFingerMove, Vector<INode> cantBeZero, MathContext context)
	{
		SolverRes res;

		if (equation == null || equation.currentStage == null || equation.currentStage.getRoots() == null)
			return new SolverRes(enumEquationSetStatus.Error, Reason.NoSolution, -1, null);

		equation.addCommentStage(SolverLocalizer.getLetsFactorize());
		equation.setProblemType(enumProblemType.FactorizePoly);

		res = null;
		for (int rootInd = 0; rootInd < equation.currentStage.getRoots().length; rootInd++)
		{
			res = factorizePolynoms(rootInd, equation, forFingerMove, cantBeZero, context);
			
			if (res != null && res.status == enumEquationSetStatus.Error ||
				res.status == enumEquationSetStatus.EndlessLoop)
				return res;
		}
		return res;		
	}

	/**
	 * Factorizes one subtree until a round changes nothing. Each round removes bogus chains, runs
	 * eliminate01, canonizes and does one factorization step; a changed flag from any of these, or
	 * a new stage, starts another round. The result is OK only when isFactorized accepts the final
	 * node; otherwise it is Error with no reason, which callers treat as not factorable.
	 */
	private static SolverRes factorizePolynoms(SubTreePointer p, int rootInd, Equation equation, boolean forFingerMove, Vector<INode> cantBeZero, MathContext context)
	{
		SolverRes res;

		if (equation == null || equation.currentStage == null || equation.currentStage.getRoots() == null || p.getNode() == null)
			return new SolverRes(enumEquationSetStatus.Error, Reason.NoSolution, -1, null);

		equation.addCommentStage(SolverLocalizer.getLetsFactorize());
		equation.setProblemType(enumProblemType.FactorizePoly);

		int iterationsToGo = 100;
		boolean changed = true;
		while (changed && --iterationsToGo > 0)
		{
			changed = false;
			int stages = equation.getStagesCount();
			
			NodeState stateR = new NodeState();
			p.getNode().removeBogusChains(equation.currentStage.getRoots(), stateR);
			changed |= (stateR.replaced || stateR.changed);

			//just try to eliminate01s
			NodeState state = new NodeState();
			res = MathSolver.eliminate01(p, equation, rootInd, context, state);
			if (res != null && res.status == enumEquationSetStatus.Error)
				return res;
			changed |= (state.changed || state.replaced);

			//simplify polynoms first
			res = canonizePolynoms(p, equation, rootInd);
			if (res != null && res.status == enumEquationSetStatus.Error)
				return res;

			// The parent and the node are cloned before the step, so they can be put back if the
			// step leaves the pointer without a node.
			INode nodeParClone = p.getNode().GetParent().Clone();
			INode nodeClone = p.getNode().Clone();

			//factorize one step
			res = factorizeRecOneStep(p.getNode(), rootInd, equation, forFingerMove, cantBeZero, context);
			if (res != null && res.status == enumEquationSetStatus.Error)
				return res;

			// Without a node, the parent is restored from its clone by ID and the step is tried
			// once more on the restored node.
			if (p.getNode() == null)
			{
				INode par = equation.find(nodeParClone.getID());
				equation.replace(nodeParClone, par);
				INode n = equation.find(nodeClone.getID());
				factorizeRecOneStep(n, rootInd, equation, forFingerMove, cantBeZero, context);
			}

			changed |= (stages != equation.getStagesCount());
		}
		if (iterationsToGo <= 0)
			return new SolverRes(enumEquationSetStatus.EndlessLoop, SolverLocalizer.getFailed(), -1, null);

		if (isFactorized(p.getNode(), equation))
			return new SolverRes(enumEquationSetStatus.OK, null, 0, enumSolvingOp.Solved);					

		return new SolverRes(enumEquationSetStatus.Error, null, 0, null);
	}


	private static SolverRes factorizePolynoms(int rootInd, Equation equation, boolean forFingerMove, Vector<INode> cantBeZero, MathContext context)
	{
		SolverRes res;

		if (equation == null || equation.currentStage == null || equation.currentStage.getRoots() == null)
			return new SolverRes(enumEquationSetStatus.Error, Reason.NoSolution, -1, null);

		// The comment is added only when the previous comment differs, so coming from the public
		// overload does not show "let's factorize" twice.
		if (equation.getPrevCommentStr() == null || 
			equation.getPrevCommentStr().compareTo(SolverLocalizer.getLetsFactorize().text) != 0)
				equation.addCommentStage(SolverLocalizer.getLetsFactorize());
		equation.setProblemType(enumProblemType.FactorizePoly);

		boolean changed = true;

		int iterationsToGo = 100;
		// Each round runs eliminate01, canonizing and one factorization step on the current root;
		// rounds repeat while stages are added, at most 99 times.
		while (changed && --iterationsToGo > 0)
		{
			int stages = equation.getStagesCount();

			//simplify polynoms first
			res = MathSolver.eliminate01(equation, rootInd, context);
			if (res != null && res.status == enumEquationSetStatus.Error)
				return res;

			res = canonizePolynoms(equation, rootInd);
			if (res != null && res.status == enumEquationSetStatus.Error)
				return res;

			INode root = equation.currentStage.getRoots()[rootInd];
			//factorize one step
			res = factorizeRecOneStep(root, rootInd, equation, forFingerMove, cantBeZero, context);

			if (res != null && res.status == enumEquationSetStatus.Error)
				return res;

			if (stages != equation.getStagesCount())
				changed = true;
			else
				changed = false;
		}
		if (iterationsToGo <= 0)
			return new SolverRes(enumEquationSetStatus.EndlessLoop, SolverLocalizer.getFailed(), -1, null);

		if (isFactorized(equation.currentStage.getRoots()[rootInd], equation))
			return new SolverRes(enumEquationSetStatus.OK, null, 0, enumSolvingOp.Solved);

		return new SolverRes(enumEquationSetStatus.Error, null, 0, null);
	}

	/**
	 * Only a stage with a single root is checked; otherwise the answer is false.
	 */
	private static boolean isFactorized(Equation equation)
	{
		if (equation == null || equation.currentStage == null || equation.currentStage.getRoots() == null || equation.currentStage.getRoots().length != 1)
			return false;
		return isFactorized(equation.currentStage.getRoots()[0], equation);
	}

	/**
	 * Collects root-form nodes found under times, frac and product/fraction chains into roots. It
	 * returns false when it meets another kind of node, and the nodes gathered before that stay in
	 * the list; callers here read only the list.
	 */
	private static boolean getRoots(INode node, Equation equation, Vector<INode> roots)
	{
		boolean result = true;
		if (MathEngine.isRootForm(node, false))
			roots.add(node);
		else if (node.is(NodeType.times) || node.is(NodeType.frac) || node.is(NodeType.TimesFracChain))
		{
			if (node.GetLeft() != null && !getRoots(node.GetLeft(), equation, roots))
				result = false;
			else if (node.GetRight() != null && !getRoots(node.GetRight(), equation, roots))
				result = false;
			else if (node.is(NodeType.TimesFracChain))
			{
				TimesFracChain tfchain = (TimesFracChain) node;
				for (int i = 0; i < tfchain.sons.length; i++)
					if (!getRoots(tfchain.sons[i].node, equation, roots))
						return false;
			}
		}
		else
			result = false;
		return result;
	}

	/**
	 * A root-form node is factorized when the other coefficients on its side of the product share
	 * no common factor with it; coeffs collects them, the node itself is removed, and a gcd of
	 * null or one passes. An equality is factorized when one side is zero and the other side is
	 * factorized. A product or fraction is factorized when every child is. It sets the global
	 * allowAutoTzimtzum to true and leaves it set.
	 */
	private static boolean isFactorized(INode node, Equation equation)
	{
		boolean result = false;
		if (MathEngine.isRootForm(node, false))
		{
			MathEngine.allowAutoTzimtzum = true;

			// getUnderRootInd gives the index of the root holding the node, so the coefficients
			// are gathered from that root.
			INode root = equation.currentStage.getRoots()[equation.getUnderRootInd(node)];
			Op opOfNode = MathEngine.getOpInTreeTF(root, node, Op.Times);
			Vector<INode> coeffs = new Vector<INode>();
			MathEngine.collectCoeffsTF(root, coeffs, Op.Times, opOfNode.getFlippedOp());

			if (coeffs.contains(node))
				coeffs.remove(node);

			if (coeffs.size() == 0)
				result = true;
			else
			{
				TzimtzumRes tr = MathEngine.tzimtzumBy(coeffs, node, equation, TzimtzumMethod.any, false, false);
				if (tr == null || tr.gcd == null || (tr.gcd != null && tr.gcd.isOne()))
					result = true;
			}
		}
		else if (node.is(NodeType.equal))
		{
			if (node.GetLeft().isZero())
				result = isFactorized(node.GetRight(), equation);
			else if (node.GetRight().isZero())
				result = isFactorized(node.GetLeft(), equation);
		}
		else if (node.is(NodeType.times) || node.is(NodeType.frac) || node.is(NodeType.TimesFracChain))
		{
			if (node.GetLeft() == null || isFactorized(node.GetLeft(), equation))
			{
				if (node.GetRight() == null || isFactorized(node.GetRight(), equation))
				{
					if (node.is(NodeType.TimesFracChain))
					{
						TimesFracChain tfchain = (TimesFracChain) node;
						for (int i = 0; i < tfchain.sons.length; i++)
							if (!isFactorized(tfchain.sons[i].node, equation))
								return result;
					}
					result = true;
				}
			}
		}
		return result;
	}

	/// <summary>
	/// performs one factorization step on the first node in the tree
	/// that can be factorized
	/// </summary>
	private static SolverRes factorizeRecOneStep(INode node, int rootInd, Equation equation, boolean forFingerUse, 
		Vector<INode> cantBeZero, MathContext context)
	{
		// Depth-first, children before the node itself, and the first non-null result ends the
		// walk; null means nothing was done. Root-form nodes are skipped because they are already
		// factors.
		SolverRes result;

		if (node == null)
			return null;

		if (MathEngine.isRootForm(node, false))
			return null;

		if (node.GetLeft() != null)
		{
			result = factorizeRecOneStep(node.GetLeft(), rootInd, equation, forFingerUse, cantBeZero, context);
			if (result != null)
				return result;
		}

		if (node.GetRight() != null)
		{
			SolverRes rightRes = factorizeRecOneStep(node.GetRight(), rootInd, equation, forFingerUse, cantBeZero, context);
			if (rightRes != null)
			{
				result = rightRes;
				return result;
			}
		}

		if (node.is(NodeType.TimesFracChain))
		{
			TimesFracChain tfchain = (TimesFracChain) node;
			for (int i = 0; i < tfchain.sons.length; i++)
			{
				result = factorizeRecOneStep(tfchain.sons[i].node, rootInd, equation, forFingerUse, cantBeZero, context);
				if (result != null)
					return result;
			}

			INode[] moneNodes = tfchain.getMoneNodes();
			INode[] mechaneNodes = tfchain.getMechaneNodes();

			// The first mone node that tzimtzumBy finds for the mechane nodes is cancelled. The
			// marking and saved step come first, then the call with true applies the change.
			if (moneNodes.length > 0 && mechaneNodes.length > 0)
			{
				for (int m = 0; m < moneNodes.length; m++)
				{
					TzimtzumRes tr = MathEngine.tzimtzumBy(mechaneNodes, moneNodes[m], equation, TzimtzumMethod.any, false, false);
					if (tr != null)
					{
						equation.currentStage.setMarking(new TzimtzumMarking(rootInd));
						equation.currentStage.getMarking().from = tr.affected;
						equation.saveRootsForStep();

						tr = MathEngine.tzimtzumBy(mechaneNodes, moneNodes[m], equation, TzimtzumMethod.any, true, false);

						result = new SolverRes(enumEquationSetStatus.OK, null, rootInd, enumSolvingOp.Tzimtzum);
						return result;
					}
				}
			}
		}

		if (node.is(NodeType.PlusMinusChain))
		{
			PlusMinusChain pmchain = (PlusMinusChain) node;

			// Sums get the chain-specific steps first; only when those do nothing does the generic
			// step below run.
			result = factorizeRecOneStep(pmchain, equation, rootInd, context);
			if (result != null)
				return result;
		}

		int iterationsCount = 100;
		SolverStepRes res;
		boolean done = false;
		// The chain is rebuilt and bogus chains removed, then nicifying numbers counts as a step.
		// Otherwise one solveOneStep is run: OK passes its op on and Error becomes an Error
		// result. done is set and not cleared, so the body runs once.
		while (!done && --iterationsCount > 0)
		{
			done = true;

			//build chains if needed
			node = MathEngine.buildChains(node, equation.currentStage.getRoots(), false, true);
			node = node.removeBogusChains(equation.currentStage.getRoots(), new NodeState());

			if (MathSolver.nicifyNumbers(equation, node))
				return new SolverRes(enumEquationSetStatus.OK, null, rootInd, null);

			//specify that I am solving the underRootInd eq
			res = MathSolver.solveOneStep(equation, node, new ByRef<VarToSolve>(new VarToSolve(null, rootInd)), 0, forFingerUse, context);
			if (res.status == enumSolveEqStatus.OK)
			{
				result = new SolverRes(enumEquationSetStatus.OK, null, rootInd, res.op);
				return result;
			}
			else if (res.status == enumSolveEqStatus.Error)
			{
				result = new SolverRes(enumEquationSetStatus.Error, new Reason(""), -1, null);
				return result;
			}
		}

		return null;
	}

	/**
	 * One factorization step on a sum, trying these in order: cancel equal terms with opposite
	 * signs, pull out a common factor of all terms, collect like monoms, split a three-term
	 * quadratic form, and apply a^2-b^2. A sum that is not all monoms gets its brackets opened
	 * instead. The chain needs at least two sons, since the common-factor step reads sons[0] and
	 * sons[1].
	 */
	private static SolverRes factorizeRecOneStep(PlusMinusChain pmchain, Equation equation, int rootInd, MathContext context)
	{
		new SubTreePointer(equation, pmchain);
		int i, j;

		//check to find like a-b
		for (i = 0; i < pmchain.sons.length - 1; i++)
			for (j = i + 1; j < pmchain.sons.length; j++)
			{
				// The first pair of equivalent terms with different signs is removed from the
				// tree, x - x leaving nothing, with both marked as cancelled.
				if (pmchain.sons[i].node.isEquivalent(pmchain.sons[j].node) && pmchain.sons[i].op != pmchain.sons[j].op)
				{
					equation.saveRootsForStep();
					TzimtzumMarking marking = new TzimtzumMarking(rootInd);
					equation.setLastMarking(marking);

					marking.setFrom(new INode[] { pmchain.sons[i].node, pmchain.sons[j].node });

					MathEngine.killNode(pmchain.sons[j].node.getID(), equation.currentStage.getRoots());
					MathEngine.killNode(pmchain.sons[i].node.getID(), equation.currentStage.getRoots());

					return new SolverRes(enumEquationSetStatus.OK, null, rootInd, null);
				}
			}

		//tzimtzum all
		INode gcd = null;

		// The common factor starts as the residue shared by the first two terms and is narrowed
		// against each term. If any term shares only 1 with it, no factor is pulled out; for 6x^2
		// + 4x a common factor such as 2x gives 2x*(3x + 2).
		AfterTzimtzum at = MathEngine.canTzimtzumFrac(pmchain.sons[0].node, pmchain.sons[1].node, MathContext.polynoms);
		if (at != null && !at.residue.isOne())
		{
			gcd = at.residue;

			for (i = 0; i < pmchain.sons.length; i++)
			{
				at = MathEngine.canTzimtzumFrac(pmchain.sons[i].node, gcd, MathContext.polynoms);
				if (at == null || at.residue.isOne())
				{
					gcd = null;
					break;
				}
				gcd = at.residue;
			}
		}
		SolverRes res;
		if (gcd != null && !gcd.isOne())
		{
			INode[] nodes = new INode[pmchain.sons.length];
			for (i = 0; i < nodes.length; i++)
				nodes[i] = pmchain.sons[i].node;

			// allowAutoTzimtzum is forced on while the factor is divided out and restored to its
			// prior value at the end of this branch.
			boolean tmp = MathEngine.allowAutoTzimtzum;
			MathEngine.allowAutoTzimtzum = true;
			TzimtzumRes tr = MathEngine.tzimtzumBy(nodes, gcd, equation, TzimtzumMethod.all, false, false);
			if (tr != null)
			{
				equation.currentStage.setMarking(new CollectMarking(rootInd));
				equation.currentStage.getMarking().from = tr.affected;

				equation.currentStage.commentRootInd = rootInd;
				equation.currentStage.setComment(SolverLocalizer.getExtractNode(), null, gcd);
			}
			equation.saveRootsForStep();

			//gcd(...) = residuals_products
			TimesFracChain t = TimesFracChain.createTimes(gcd.CloneNewID(), null);
			equation.replace(t, pmchain);
			t.addSon(pmchain, Op.Times);

			tr = MathEngine.tzimtzumBy(nodes, gcd, equation, TzimtzumMethod.all, true, false);
			MathSolver.eliminate01(equation, rootInd, context);

			MathEngine.allowAutoTzimtzum = tmp;
			res = new SolverRes(enumEquationSetStatus.OK, null, rootInd, null);
		}
		else
		{
			res = null;

			//create monoms from the chain
			Vector<MonomHolder> monoms = createMonoms(pmchain);
			if (monoms != null)
			{
				if (collectPolynoms(equation, monoms, rootInd))
				{
					res = new SolverRes(enumEquationSetStatus.OK, null, rootInd, null);
				}
				else
					//check on extraction ax^4 + bx^2 + c
					if (monoms.size() == 3)
					{
						// Every variable must show a quadratic pattern. One pattern is a constant
						// term plus powers 1 and 2. The other is a constant term plus two integer
						// powers where one is twice the other: x^4 + 3x^2 + 2 leaves powers [4,
						// 2]. Powers 1 and 2 are held as flags until another integer power
						// appears, then moved into the list.
						Vector<String> vars = MathEngine.getVarsList(pmchain);
						boolean quadExp = true;
						for (i = 0; i < vars.size(); i++)
						{
							String varName = vars.get(i);
							INode power;

							boolean hasZero, hasOne, hasTwo;
							hasZero = hasOne = hasTwo = false;
							Vector<Integer> powers = new Vector<Integer>();
							for (int m = 0; m < monoms.size(); m++)
							{
								power = monoms.get(m).monom.getPowerOf(varName);
								if (power == null || power.isZero())
								{
									hasZero = true;
								}
								else
								{
									if (power.isOne())
									{
										//check to contain x^2 and NO x^1
										if (powers.size() > 0)
											powers.add(1);
										else
											hasOne = true;
									}
									else if (power.isTwo())
									{
										//check to contiain x^4
										if (powers.size() > 0)
											powers.add(2);
										else
											hasTwo = true;
									}
									else if (power.isInt())
									{
										int val = -1;
										try
										{
											val = (int) power.Eval().Value;
										}
										catch (Exception err1)
										{
										}
										powers.add(val);

										if (hasOne) { powers.add(1); hasOne = false; }
										if (hasTwo) { powers.add(2); hasTwo = false; }
									}
								}
							}

							boolean OK = false;
							if (hasZero && hasOne && hasTwo)
								OK = true;
							else if (hasZero && powers.size() == 2 &&
									((powers.get(0) == powers.get(1) * 2) || (powers.get(0) * 2 == powers.get(1))))
								OK = true;

							if (!OK)
							{
								quadExp = false;
								break;
							}
						}

						if (quadExp)
						{
							// a, b and c are built with the first variable only. The three monoms
							// are ranked by its power, highest first, so a is the top power, b the
							// middle one and c the lowest.
							String varName = vars.get(0);
							INode power;

							Twindex aIndex, bIndex, cIndex;
							aIndex = bIndex = cIndex = null;
							for (int m = 0; m < monoms.size(); m++)
							{
								power = monoms.get(m).monom.getPowerOf(varName);

								int p;
								Twindex toInsert;
								try
								{
									p = power.Eval().GetMoneAsFrac();
									toInsert = new Twindex(m, p);

									if (aIndex == null)
									{
										aIndex = toInsert;
										toInsert = null;
									}
									else
									{
										if (toInsert.index2 > aIndex.index2)
										{
											Twindex tmp = aIndex;
											aIndex = toInsert;
											toInsert = tmp;
										}
									}

									if (toInsert != null)
									{
										if (bIndex == null)
										{
											bIndex = toInsert;
											toInsert = null;
										}
										else
										{
											if (toInsert.index2 > bIndex.index2)
											{
												Twindex tmp = bIndex;
												bIndex = toInsert;
												toInsert = tmp;
											}
										}
									}

									if (toInsert != null)
									{
										if (cIndex == null)
											cIndex = toInsert;
										else if (toInsert.index2 > cIndex.index2)
											cIndex = toInsert;
									}
								}
								catch (Exception err)
								{
								}
							}

							// A monom whose power could not be evaluated leaves a rank empty, and
							// the split is reported as an error.
							if (aIndex == null || bIndex == null || cIndex == null)
							{
								return new SolverRes(enumEquationSetStatus.Error, null, rootInd, enumSolvingOp.ExtractCoeff);
							}
							//create x^2 node
							Monom monomA = monoms.get(aIndex.index1).monom.Clone().removeVar(varName).multScalar(monoms.get(aIndex.index1).op.sign());
							INode aVars = monomA.cloneStripCoeff().getNode();
							INode aCoeff = monomA.cloneStripVars().getNode();
							Monom monomB = monoms.get(bIndex.index1).monom.Clone().removeVar(varName).multScalar(monoms.get(bIndex.index1).op.sign());
							INode bVars = monomB.cloneStripCoeff().getNode();
							INode bCoeff = monomB.cloneStripVars().getNode();

							Monom monomC = monoms.get(cIndex.index1).monom.Clone().multScalar(monoms.get(cIndex.index1).op.sign());
							INode cVars = monomC.cloneStripCoeff().getNode();
							INode cCoeff = monomC.cloneStripVars().getNode();

							//btw b^2-4ac should be >0
							INode delta = new Minus(
									new Exp(bCoeff.CloneNewID(), new Num(2.0)),
									MathEngine.timesIfNeeded(new Num(4.0), aCoeff.CloneNewID(), cCoeff.CloneNewID()));

							boolean deltaIsNeg = false;
							// Only a numeric discriminant is checked. A negative one skips the
							// split and res stays null; a symbolic one is taken as usable.
							if (delta.isNumeric())
							{
								try
								{
									NumType deltaVal = delta.Eval();
									if (deltaVal.Value < 0)
									{
										deltaIsNeg = true;
									}
								}
								catch (Exception err)
								{
								}
							}

							if (!deltaIsNeg)
							{
								//x_{1,2} = -b +- sqrt((D))/2a
								INode r1a = TimesFracChain.createFrac(
										new Plus(new Minus(null, bCoeff.CloneNewID()), new Sqrt(delta)), new Num(2.0));
								if (r1a.isNumeric())
								{
									try
									{
										r1a = new Num(r1a.Eval());
									}
									catch (Exception err)
									{
									}
								}
								else
									r1a = MathSolver.remove01sInNode(r1a, context);

								INode r2 = TimesFracChain.createFrac(
										new Minus(new Minus(null, bCoeff.CloneNewID()), new Sqrt(delta.CloneNewID())),
										monoms.get(aIndex.index1).op == Op.Minus ? new Num(-2.0) : new Num(2.0));
								if (r2.isNumeric())
								{
									try
									{
										r2 = new Num(r2.Eval());
									}
									catch (Exception err)
									{
									}
								}
								else
									r2 = MathSolver.remove01sInNode(r2, context);

								//x
								INode x;

								// x is the variable at b's power, so for x^4 + bx^2 + c the middle
								// power x^2 acts as the variable and a1 holds a*(x^2)^2.
								INode basePower = monoms.get(bIndex.index1).monom.getPowerOf(varName);
								if (basePower != null && !basePower.isOne())
									x = new Exp(new Var(varName, null), basePower);
								else
									x = new Var(varName, null);

								PlusMinusChain rep1 = new PlusMinusChain();
								INode a1 = MathSolver.remove01sInNode(MathEngine.timesIfNeeded(aCoeff.CloneNewID(),
										aVars.CloneNewID(), new Exp(x.CloneNewID(), new Num(2.0))), context);
								INode a2 = MathSolver.remove01sInNode(MathEngine.timesIfNeeded(r1a.CloneNewID(),
										bVars.CloneNewID(), x.CloneNewID()), context);
								INode a3 = MathSolver.remove01sInNode(MathEngine.timesIfNeeded(r2.CloneNewID(),
										bVars.CloneNewID(), x.CloneNewID()), context);
								INode a4 = MathEngine.timesIfNeeded(cCoeff.CloneNewID(), cVars.CloneNewID());
								rep1.addSon(a1, Op.Plus);
								rep1.addSon(a2, Op.Minus.combine(monoms.get(aIndex.index1).op).combine(monoms.get(aIndex.index1).op));
								rep1.addSon(a3, Op.Minus.combine(monoms.get(aIndex.index1).op));
								rep1.addSon(a4, Op.Plus);

								PlusMinusChain rep11 = (PlusMinusChain) MathSolver.remove01sInNode(rep1, context);
								rep11 = MathEngine.adjustSigns(rep11, true);

								// The split of the b term is marked and commented as bx = the two
								// new middle terms before rep11 replaces the sum.
								SplitMarking marking = new SplitMarking(rootInd);
								marking.setFrom(monoms.get(bIndex.index1).node);
								equation.saveRootsForStep();
								equation.setLastMarking(marking);
								PlusMinusChain pmComment = new PlusMinusChain();
								pmComment.addSon(a2.CloneNewID(), Op.Minus.combine(monoms.get(aIndex.index1).op).combine(monoms.get(aIndex.index1).op));
								pmComment.addSon(a3.CloneNewID(), Op.Minus.combine(monoms.get(aIndex.index1).op));
								pmComment = MathEngine.adjustSigns(pmComment, true);

								equation.setLastComment(SolverLocalizer.getSplitNode(), null,
										new Eq(
												MathEngine.timesIfNeeded(bCoeff.Clone(), x.CloneNewID(), bVars.CloneNewID()),
												pmComment), rootInd);

								equation.replace(rep11, pmchain);

								//first two fractions
								AfterTzimtzum at1 = MathEngine.canTzimtzumFrac(rep11.sons[0].node, rep11.sons[1].node, MathContext.polynoms);
								if (at1 == null)
									at1 = new AfterTzimtzum(rep11.sons[0].node, rep11.sons[0].node, rep11.sons[1].node, rep11.sons[1].node, new Num(1.0));

								INode at1repLeft = MathEngine.replace(rep11.sons[0].node.Clone(), at1.getNode(0).getID(), at1.getRep(0));
								INode at1repRight = MathEngine.replace(rep11.sons[1].node.Clone(), at1.getNode(1).getID(), at1.getRep(1));

								TimesFracChain tLeft;
								if (rep11.sons[0].op == rep11.sons[1].op)
									tLeft = TimesFracChain.createTimes(at1.residue.CloneNewID(), new Plus(at1repLeft, at1repRight));
								else
									tLeft = TimesFracChain.createTimes(at1.residue.CloneNewID(), new Minus(at1repLeft, at1repRight));

								//simplify residual
								tLeft.sons[1].node = MathSolver.remove01sInNode(tLeft.sons[1].node, context);
								tLeft.sons[1].node.SetParent(tLeft);


								//second two fractions
								AfterTzimtzum at2 = MathEngine.canTzimtzumFrac(rep11.sons[2].node, rep11.sons[3].node, MathContext.polynoms);
								if (at2 == null)
									at2 = new AfterTzimtzum(rep11.sons[2].node, rep11.sons[2].node, rep11.sons[3].node, rep11.sons[3].node, new Num(1.0));

								INode at2repLeft = MathEngine.replace(rep11.sons[2].node.Clone(), at2.getNode(0).getID(), at2.getRep(0));
								INode at2repRight = MathEngine.replace(rep11.sons[3].node.Clone(), at2.getNode(1).getID(), at2.getRep(1));

								TimesFracChain tRight;
								if (rep11.sons[2].op == rep11.sons[3].op)
									tRight = TimesFracChain.createTimes(at2.residue.CloneNewID(), new Plus(at2repLeft, at2repRight));
								else
									tRight = TimesFracChain.createTimes(at2.residue.CloneNewID(), new Minus(at2repLeft, at2repRight));

								//simplify residual
								tRight.sons[1].node = MathSolver.remove01sInNode(tRight.sons[1].node, context);
								tRight.sons[1].node.SetParent(tRight);


								// The intermediate stage shows the first group factored and the
								// last two terms still separate, so each grouping is its own step.
								PlusMinusChain rep2 = new PlusMinusChain();
								rep2.addSon(tLeft, rep11.sons[0].op);
								rep2.addSon(rep11.sons[2].node.Clone(), rep11.sons[2].op);
								rep2.addSon(rep11.sons[3].node.Clone(), rep11.sons[3].op);

								equation.saveRootsForStep();
								equation.setLastComment(SolverLocalizer.getExtractNode(), null, at1.residue.CloneNewID(), rootInd);

								PlusMinusChain rep21 = (PlusMinusChain) rep2.CloneNewID();

								CollectMarking cMarking = new CollectMarking(rootInd);
								cMarking.setFrom(new INode[] { rep11.sons[0].node, rep11.sons[1].node });
								equation.setLastMarking(cMarking);
								cMarking.to = rep21.sons[0].node;

								equation.replace(rep21, rep11);

								PlusMinusChain rep3 = new PlusMinusChain();
								rep3.addSon(tLeft.Clone(), rep11.sons[0].op);
								rep3.addSon(tRight.Clone(), rep11.sons[2].op);
								rep3 = MathEngine.adjustSigns(rep3, true);

								equation.saveRootsForStep();
								PlusMinusChain rep31 = (PlusMinusChain) rep3.CloneNewID();

								CollectMarking cMarking1 = new CollectMarking(rootInd);
								cMarking1.setFrom(new INode[] { rep21.sons[1].node, rep21.sons[2].node });
								cMarking1.to = rep31.sons[1].node;
								equation.setLastMarking(cMarking1);

								equation.replace(rep31, rep21);
								equation.setLastComment(SolverLocalizer.getExtractNode(), null, at2.residue.CloneNewID(), rootInd);

								// When the two groups share no bracket, the split cannot be
								// completed.
								AfterTzimtzum atFinal = MathEngine.canTzimtzumFrac(rep31.sons[0].node, rep31.sons[1].node, MathContext.polynoms);
								if (atFinal == null)
									return new SolverRes(enumEquationSetStatus.Error, null, rootInd, enumSolvingOp.ExtractCoeff);

								// The shared bracket of both groups is extracted last, turning
								// x*(x+2) + 3*(x+2) into (x+2)*(x+3).
								equation.saveRootsForStep();
								equation.replace(atFinal.getRep(0), atFinal.getNode(0));
								equation.replace(atFinal.getRep(1), atFinal.getNode(1));

								equation.replace(TimesFracChain.createTimes(atFinal.residue, MathSolver.remove01sInNode(rep31.Clone(), context)), rep31);
								cMarking = new CollectMarking(rootInd);
								equation.setLastMarking(cMarking);
								cMarking.setFrom(new INode[] { atFinal.getNode(0), atFinal.getNode(1) });

								equation.setLastComment(SolverLocalizer.getExtractNode(), null, atFinal.residue.CloneNewID(), rootInd);

								return new SolverRes(enumEquationSetStatus.OK, null, rootInd, enumSolvingOp.ExtractCoeff);
							}
						}
					}
					else if (monoms.size() == 2 && monoms.get(0).op != monoms.get(1).op)
					{
						//check to be like a^2-b^2
						if (monoms.get(0).monom.isSquare() && monoms.get(1).monom.isSquare())
						{
							equation.saveRootsForStep();
							SplitMarking marking = new SplitMarking(rootInd);
							marking.setFrom(pmchain);
							equation.setLastMarking(marking);
							equation.setLastComment(SolverLocalizer.getUsingFormula(), null, NodeParser.Parse("a^2-b^2=(a+b)*(a-b)")[0], rootInd);

							Monom a = monoms.get(0).monom.sqrt();
							Monom b = monoms.get(1).monom.sqrt();

							if (a != null && b != null)
							{
								TimesFracChain t = TimesFracChain.createTimes(
										new Plus(a.getNode().CloneNewID(), b.getNode().CloneNewID()),
										new Minus(a.getNode().CloneNewID(), b.getNode().CloneNewID()));

								equation.replace(t, pmchain);
								return new SolverRes(enumEquationSetStatus.OK, null, rootInd, null);
							}
						}
					}
			}
			else
			{
				//try open some braces
				boolean changed = false;
				// Some term is not a monom, so brackets in the chain are opened until none opens
				// or the chain leaves the equation, with at most 99 tries.
				boolean somethingOpened = true;
				int iterationsCount = 100;
				while (somethingOpened && equation.contains(pmchain) && --iterationsCount > 0)
				{
					somethingOpened = MathSolver.openOneBraces(equation, pmchain, rootInd, false, context);
					if (somethingOpened)
						changed = true;
				}
				
				if (iterationsCount <= 0)
				{
					return new SolverRes(enumEquationSetStatus.EndlessLoop, SolverLocalizer.getFailed(), -1, null);
				}
				if (changed)
				{
					res = new SolverRes(enumEquationSetStatus.OK, null, rootInd, enumSolvingOp.OpenBraces);
				}
			}
		}
		return res;
	}

	/**
	 * Only a stage with exactly one root is checked; anything else answers No.
	 */
	public static enumCanSolve canSolve(Equation equation)
	{
		enumCanSolve solve;
		if (equation != null && equation.currentStage != null && equation.currentStage.getRoots() != null &&
			equation.currentStage.getRoots().length == 1)
		{
			INode root = equation.currentStage.getRoots()[0];
			solve = canSolve(root);
		}
		else solve = enumCanSolve.No;

		return solve;
	}

	/**
	 * Answers whether solve or simplify would succeed by dry runs on clones. An equation gets the
	 * same preparation as solve and then a factoring attempt on one side, or on left minus right.
	 * If factoring fails, the difference is simplified in the complex context and Polynom.CanSolve
	 * is asked about value 0. When neither succeeds the answer comes from canSimplify; any
	 * exception answers No.
	 */
	public static enumCanSolve canSolve(INode root)
	{
		enumCanSolve solve;
		try
		{
			if (root.is(NodeType.equal))
			{

				INode rootClone = root.Clone();
				Equation equationToCheck = new Equation(rootClone);
				SolverRes solverResPercent = MathSolver.eliminatePercents(equationToCheck, false);
				if (solverResPercent.status != enumEquationSetStatus.OK) return enumCanSolve.No;

				SolverRes solverRes = MathSolver.eliminateAbs(equationToCheck);
				if (solverRes == null || solverRes.status != enumEquationSetStatus.OK) return enumCanSolve.No;

				MathSolver.splitRadicalsIfNeeded(equationToCheck);
				Vector<INode> cantBeZero = new Vector<INode>();
				solverRes = MathSolver.eliminateVarInDenominator(equationToCheck, new VarToSolve(null, 0), false, MathContext.general, cantBeZero);
				if (solverRes == null || solverRes.status != enumEquationSetStatus.OK) return enumCanSolve.No;

				INode rootClone1 = equationToCheck.currentStage.getRoots()[0];

				INode factorRoot;
				INode oneSide;
				Equation factorEquation;
				factorRoot = rootClone1.Clone();
				if (factorRoot.GetLeft().isZero())
				{
					//can solve
					oneSide = factorRoot.GetRight();
					factorEquation = new Equation(factorRoot);
				}
				else if (factorRoot.GetRight().isZero())
				{
					//can solve
					oneSide = factorRoot.GetLeft();
					factorEquation = new Equation(factorRoot);
				}
				else
				{
					oneSide = PlusMinusChain.createMinus(factorRoot.GetLeft(), factorRoot.GetRight());
					factorEquation = new Equation(new Eq(oneSide, new Num(0.0)));
				}

				// removeBogusChains may replace the top node, so it gets a one-element holder
				// array and the node is read back from it.
				INode[] oneSideHolder = new INode[] { oneSide };
				oneSide.removeBogusChains(oneSideHolder, new NodeState());
				oneSide = oneSideHolder[0];

				SubTreePointer p = new SubTreePointer(factorEquation, oneSide);
				SolverRes res = factorizePolynoms(p, 0, factorEquation, false, cantBeZero, MathContext.polynoms);
				if (res != null && res.status == enumEquationSetStatus.OK)
				{
					return enumCanSolve.Yes;
				}

				INode simplifyRoot;
				simplifyRoot = rootClone1.Clone();
				oneSide = PlusMinusChain.createMinus(simplifyRoot.GetLeft(), simplifyRoot.GetRight());
				Equation simplifyEquation = new Equation(oneSide);

				SolverRes res1 = simplify(simplifyEquation, 0, oneSide, MathContext.complex);
				if (res1 != null && res1.status == enumEquationSetStatus.OK)
				{
					Polynom p1 = Polynom.parse(simplifyEquation.currentStage.getRoots()[0]);
					if (p1 != null && p1.CanSolve(new NumType(0.0)))
						return enumCanSolve.Yes;
				}
			}
			solve = canSimplify(root);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			solve = enumCanSolve.No;
		}

		return solve;
	}

	/// <summary>
	/// there is simplification in polynomials and no abs and complex numbers here
	/// </summary>
	/// <param name="root">the expression</param>
	public static enumCanSolve canSimplify(INode root)
	{
		enumCanSolve solve;
		try
		{
			// Equalities and expressions with absolute values, complex numbers, trigonometry or
			// logarithms answer No, as does any non-polynom.
			if (root.isEqualityOp() || MathEngine.hasAbs(root, true) || MathEngine.isComplex(root) ||
					MathEngine.isTrigo(root, true) || MathEngine.isLogarithms(root, true))
				solve = enumCanSolve.No;
			else if (!MathEngine.isPolynom(root))
				solve = enumCanSolve.No;
			else
			{
				// A polynom that does not parse still answers Yes. A single monom is TooSimple.
				// Two terms where one is a number and their common factor is null or numeric are
				// TooSimple; x + 1 is an example.
				Polynom p = Polynom.parse(root);
				if (p == null)
					solve = enumCanSolve.Yes;
				else if (p.isMonom() || p.monoms.size() == 1)
					solve = enumCanSolve.TooSimple;
				else if (p.monoms.size() == 2 && (p.monoms.get(0).isNum() || p.monoms.get(1).isNum()))
				{
					Monom mGCD = Monom.monomGCD(p.monoms.get(0), p.monoms.get(1));
					if (mGCD == null || mGCD.isNum())
						return enumCanSolve.TooSimple;
					solve = enumCanSolve.Yes;
				}
				else
					solve = enumCanSolve.Yes;
			}

		}
		catch (Exception ex)
		{
			solve = enumCanSolve.No;
		}

		return solve;
	}

	/// <summary>
	/// sorts and collects all simple monoms
	/// </summary>
	public static SolverRes canonizePolynoms(Equation equation, int rootInd)
	{
		SolverRes res;

		if (equation != null && equation.currentStage != null &&
			equation.currentStage.getRoots() != null && equation.currentStage.getRoots().length > rootInd)
		{
			int stages;

			INode root = equation.currentStage.getRoots()[rootInd];
			// An equality is first moved to one side: the side with more elements keeps its order,
			// so x = x^2 + 1 becomes 0 = (x^2 + 1) - x. A side that is already zero leaves the
			// equation as it is.
			if (root.is(NodeType.equal))
			{
				//move all to one side
				INode tmp;

				int leftCount = MathEngine.countElements(root.GetLeft());
				int rightCount = MathEngine.countElements(root.GetRight());

				if (rightCount > leftCount)
				{
					if (equation.currentStage.getRoots()[0].GetRight().isZero())
					{
						tmp = equation.currentStage.getRoots()[0].GetLeft();
						//keep left
					}
					else
					{
						equation.saveRootsForStep();
						equation.currentStage.setRoots(new INode[]{
							new Eq(new Num(0.0), new Minus(root.GetRight().Clone(), root.GetLeft().Clone()))
						});
						tmp = equation.currentStage.getRoots()[0].GetRight();
						//keep right
					}
				}
				else
				{
					if (equation.currentStage.getRoots()[0].GetRight().isZero())
					{
						tmp = equation.currentStage.getRoots()[0].GetLeft();
						//keep left
					}
					else
					{
						equation.saveRootsForStep();
						equation.currentStage.setRoots(new INode[]{
							new Eq(new Minus(root.GetLeft().Clone(), root.GetRight().Clone()), new Num(0.0))
						});
						tmp = equation.currentStage.getRoots()[0].GetLeft();
						//keep left
					}
				}
			}

			// One-step canonizing repeats while it adds stages, at most 99 times, and EndlessLoop
			// is reported when the cap is hit.
			int iterationsToGo = 100;
			boolean changed = true;
			while (changed && --iterationsToGo > 0)
			{
				changed = false;
				stages = equation.getStagesCount();

				canonizePolynomsOneStep(equation, equation.currentStage.getRoots()[rootInd], rootInd);

				if (equation.getStagesCount() != stages)
					changed = true;
			}
			if (iterationsToGo <= 0)
				res = new SolverRes(enumEquationSetStatus.EndlessLoop, SolverLocalizer.getFailed(), rootInd, null);
			else
				res = new SolverRes(enumEquationSetStatus.OK, null, rootInd, null);
		}
		else
			res = new SolverRes(enumEquationSetStatus.Error, SolverLocalizer.getNothingToSolve(), rootInd, null);
		return res;
	}

	/// <summary>
	/// sorts and collects all simple monoms
	/// </summary>
	public static SolverRes canonizePolynoms(SubTreePointer p, Equation equation, int rootInd)
	{
		SolverRes res;

		if (equation != null && equation.currentStage != null &&
			equation.currentStage.getRoots() != null && equation.currentStage.getRoots().length > rootInd)
		{
			int stages;

			// Same loop as the root-index overload but confined to the pointed subtree, with no
			// side moving.
			int iterationsToGo = 100;
			boolean changed = true;
			while (changed && --iterationsToGo > 0)
			{
				changed = false;
				stages = equation.getStagesCount();

				canonizePolynomsOneStep(equation, p.getNode(), rootInd);

				if (equation.getStagesCount() != stages)
					changed = true;
			}
			if (iterationsToGo <= 0)
				res = new SolverRes(enumEquationSetStatus.EndlessLoop, SolverLocalizer.getFailed(), rootInd, null);
			else
				res = new SolverRes(enumEquationSetStatus.OK, null, rootInd, null);
		}
		else
			res = new SolverRes(enumEquationSetStatus.Error, SolverLocalizer.getNothingToSolve(), rootInd, null);
		return res;
	}


	/**
	 * Returns whether one merge of like monoms happened somewhere under root. Binary times, frac
	 * and equality nodes try left and then right only if left changed nothing. Chains stop at the
	 * first son that changes. Other nodes are read as a sum of monoms and collected, and a node
	 * that is not such a sum gives false.
	 */
	private static boolean canonizePolynomsOneStep(Equation equation, INode root, int rootInd)
	{
		boolean result = true;
		if (equation == null || root == null)
			return false;

		//if it is a polynom with a variable, then canonize
		//if it is plus/minus then go deeper

		if ((root.is(NodeType.times) || root.is(NodeType.frac) || root.isEqualityOp()))
		{
			if ((root.GetLeft() != null && canonizePolynomsOneStep(equation, root.GetLeft(), rootInd)) ||
				 (root.GetRight() != null && canonizePolynomsOneStep(equation, root.GetRight(), rootInd)))
				result = true;
			else
				result = false;
		}		
		else if (root.is(NodeType.TimesFracChain))
		{
			TimesFracChain tfchain = (TimesFracChain) root;
			for (int i = 0; i < tfchain.sons.length; i++)
			{
				if (canonizePolynomsOneStep(equation, tfchain.sons[i].node, rootInd))
					return result;
			}
			return false;
		}		
		else
		{
			//try to make a polynom of the tree
			Vector<MonomHolder> monoms = createMonoms(root);
			if (monoms == null)
				return false;

			result = collectPolynoms(equation, monoms, rootInd);
		}

		return result;
	}


	/**
	 * Repeatedly finds the first pair of monoms that can be added or subtracted and merges them,
	 * restarting the scan after each merge; 3x + 2 - x merges 3x and x into 2x. A zero result
	 * removes both nodes; otherwise the first node is replaced and the second removed. It returns
	 * whether stages were added, and false when the cap of 99 rounds runs out.
	 */
	private static boolean collectPolynoms(Equation equation, Vector<MonomHolder> monoms, int rootInd)
	{
		int stages = equation.getStagesCount();
		boolean done = false;
		int iterationsToGo = 100;
		while (!done && monoms.size() > 1 && --iterationsToGo > 0)
		{
			done = true;
			for (int i = 0; i < monoms.size() - 1; i++)
			{
				MonomHolder mh1 = monoms.get(i);
				for (int j = i + 1; j < monoms.size(); j++)
				{
					MonomHolder mh2 = monoms.get(j);
					if (Monom.canAddSubtract(mh1.monom, mh2.monom))
					{
						// The step is saved before the marking is set; a pair that cancels to zero
						// gets a tzimtzum marking in place of the calculate marking.
						equation.saveRootsForStep();
						CalculateMarking marking = new CalculateMarking(rootInd);
						equation.setLastMarking(marking);
						marking.setFrom(new INode[] { mh1.node, mh2.node });

						Monom mres;
						if (mh1.op == mh2.op)
							mres = Monom.add(mh1.monom, mh2.monom);
						else
							mres = Monom.subtract(mh1.monom, mh2.monom);

						if (mres.isZero())
						{
							TzimtzumMarking marking1 = new TzimtzumMarking(rootInd);
							equation.setLastMarking(marking1);
							marking1.setFrom(new INode[] {mh1.node, mh2.node});

							// j is removed before i, since j is the larger index and removing i
							// first would shift it.
							monoms.remove(j);
							monoms.remove(i);
							MathEngine.killNode(mh2.node.getID(), equation.currentStage.getRoots());
							MathEngine.killNode(mh1.node.getID(), equation.currentStage.getRoots());
						}
						else
						{
							INode newNode = mres.getNode();
							equation.replace(newNode, mh1.node);
							mh1.monom = mres;
							mh1.node = newNode;
							MathEngine.killNode(mh2.node.getID(), equation.currentStage.getRoots());
							monoms.remove(j);
						}

						done = false;
						break;
					}
				}
				if (!done)
					break;
			}
		}
		if (iterationsToGo <= 0)
			return false;
		return equation.getStagesCount() != stages;
	}

	/**
	 * Builds a sum from the holders, moving a negative coefficient into the sign, so -3x with Plus
	 * becomes 3x with Minus. The holders are changed in place as well.
	 */
	private static PlusMinusChain createChain(Vector<MonomHolder> monoms)
	{
		PlusMinusChain chain = new PlusMinusChain();
		for (int i = 0; i < monoms.size(); i++)
		{
			if (monoms.get(i).monom.getCoeff().Value < 0)
			{
				monoms.get(i).monom.negate();
				monoms.get(i).op = monoms.get(i).op.getFlippedOp();
			}

			chain.addSon(monoms.get(i).monom.getNode(), monoms.get(i).op);
		}
		return chain;
	}

	/**
	 * Splits a plus, minus or plus/minus chain into signed monom holders; a unary minus with no
	 * left side yields only the right term with Minus. Any other node becomes a single holder with
	 * Plus. If any part is not a monom the result is null, and a null root also gives null.
	 */
	private static Vector<MonomHolder> createMonoms(INode root)
	{
		if (root == null)
			return null;

		Vector<MonomHolder> res = new Vector<MonomHolder>();

		if (root.is(NodeType.plus) || root.is(NodeType.minus) || root.is(NodeType.PlusMinusChain))
		{
			if (root.is(NodeType.plus))
			{
				Monom m;
				m = Monom.create(root.GetLeft());
				if (m == null)
					return null;
				res.add(new MonomHolder(m, root.GetLeft(), Op.Plus));

				m = Monom.create(root.GetRight());
				if (m == null)
					return null;
				res.add(new MonomHolder(m, root.GetRight(), Op.Plus));
			}
			else if (root.is(NodeType.minus))
			{
				Monom m;
				if (root.GetLeft() != null)
				{
					m = Monom.create(root.GetLeft());
					if (m == null)
						return null;
					res.add(new MonomHolder(m, root.GetLeft(), Op.Plus));
				}

				m = Monom.create(root.GetRight());
				if (m == null)
					return null;
				res.add(new MonomHolder(m, root.GetRight(), Op.Minus));
			}
			else if (root.is(NodeType.PlusMinusChain))
			{
				PlusMinusChain pmc = (PlusMinusChain) root;				

				for (int i = 0; i < pmc.sons.length; i++)
				{
					Monom m = Monom.create(pmc.sons[i].node);
					if (m == null)
						return null;
					res.add(new MonomHolder(m, pmc.sons[i].node, pmc.sons[i].op));
				}
			}
		}
		else
		{
			// collectExponents() should have been called before
			Monom m = Monom.create(root);

			if (m != null)
				res.add(new MonomHolder(m, root, Op.Plus));
			else
				return null;
		}

		return res;
	}

	/**
	 * Ties a Monom to the tree node it was parsed from and the sign it carries in its sum, so
	 * merges can replace or remove the right node. collectPolynoms and createChain change its
	 * fields in place.
	 */
	static class MonomHolder
	{
		public Monom monom;
		public INode node;
		public Op op;

		/**
		 * The coefficient is made non-negative and any negativity moves into the sign; a -2x term
		 * with Plus becomes 2x with Minus.
		 */
		public MonomHolder(Monom monom, INode node, Op op)
		{
			this.monom = monom;
			this.node = node;
			this.op = op;

			if (this.monom.getCoeff().Value < 0)
			{
				this.monom.negate();
				this.op = op.getFlippedOp();
			}
		}

		/**
		 * Returns Integer.MIN_VALUE when the power cannot be read as an integer, so such a monom
		 * ranks below any real degree.
		 */
		public int getDeg(String varName)
		{
			int i = Integer.MIN_VALUE;
			try
			{
				i = this.monom.getPowerOf(varName).getIntVal();
			}
			catch (Exception err)
			{
			}
			return i;
		}

		/**
		 * The monom is cloned but the node is shared with the original holder.
		 */
		private MonomHolder Clone()
		{
			return new MonomHolder(this.monom.Clone(), this.node, this.op);
		}
	}
}
