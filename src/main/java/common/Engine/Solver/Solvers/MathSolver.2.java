package common.Engine.Solver.Solvers;
import common.Engine.AfterTzimtzum;
import common.Engine.Equation;
import common.Engine.MathContext;
import common.Engine.MathEngine;
import common.Engine.Solver.Reason;
import common.Engine.Solver.SolverLocalizer;
import common.Engine.Solver.SolverRes;
import common.Engine.Solver.SolverStepRes;
import common.Engine.Solver.VarToSolve;
import common.Engine.Solver.enumSolveEqStatus;
import common.Engine.Solver.enumSolvingOp;
import common.Engine.enumEquationSetStatus;
import common.Markings.SolvedMarking;
import common.Markings.XMarking;
import common.MathNodes.ChainOp;
import common.MathNodes.INode;
import common.MathNodes.MathVerifier;
import common.MathNodes.NodeState;
import common.MathNodes.NodeType;
import common.MathNodes.Num;
import common.MathNodes.NumType;
import common.MathNodes.Op;
import common.MathNodes.PlusMinusChain;
import common.MathNodes.TimesFracChain;
import common.MathNodes.Var;
import common.MathNodes.VarValue;
import common.MathNodes.enumRepMethod;
import common.Utilities.ByRef;
import common.Utilities.Utils;

public class MathSolver {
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
	static boolean[] solvedAndAssigned = null;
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
}
