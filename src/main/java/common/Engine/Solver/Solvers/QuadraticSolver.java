/*
 * Solves a single quadratic equation or inequality step by step, recording each rewrite as a
 * displayed stage of the Equation, and also handles a y = quadratic-in-x graph request.
 * solveQuadratic is the entry point: it checks for graph mode, otherwise picks the variable, reads
 * the coefficients and calls prepare to normalise the root. It then hands off to solveByFormula or
 * solveByFactoring, depending on SolverOptions and canSolveByTrinom; solveBySquare completes the
 * square in the same recording style. The solving methods mutate equation.currentStage in place
 * and call saveRootsForStep before replacing roots, so the order of save, comment and replace
 * calls decides which steps the user sees. orderChain and splitInequalityToCases are shared
 * helpers that rewrite the current roots.
 */
package common.Engine.Solver.Solvers;

import common.Display.GraphData;
import common.Display.enumGraphType;
import common.Engine.AfterTzimtzum;
import common.Engine.Equation;
import common.Engine.EquationStage;
import common.Engine.MathContext;
import common.Engine.MathEngine;
import common.Engine.Monom;
import common.Engine.Relation;
import common.Engine.Solver.QuadCoeffs;
import common.Engine.Solver.Reason;
import common.Engine.Solver.SolverLocalizer;
import common.Engine.Solver.SolverOptions;
import common.Engine.Solver.SolverRes;
import common.Engine.Solver.SolverStepRes;
import common.Engine.Solver.VarToSolve;
import common.Engine.Solver.enumProblemType;
import common.Engine.Solver.enumSolveEqStatus;
import common.Engine.Solver.enumSolvingOp;
import common.Engine.enumEquationSetStatus;
import common.Engine.enumEquationStageType;
import common.Engine.enumMarkingType;
import common.Markings.CalculateMarking;
import common.Markings.CollectMarking;
import common.Markings.SolvedMarking;
import common.Markings.SplitMarking;
import common.Markings.TzimtzumMarking;
import common.MathNodes.BaseNode;
import common.MathNodes.Eq;
import common.MathNodes.EqualityOp;
import common.MathNodes.EvalNonNumericException;
import common.MathNodes.Exp;
import common.MathNodes.Frac;
import common.MathNodes.Ge;
import common.MathNodes.Gt;
import common.MathNodes.INode;
import common.MathNodes.Le;
import common.MathNodes.Lt;
import common.MathNodes.Minus;
import common.MathNodes.NodeOp;
import common.MathNodes.NodeState;
import common.MathNodes.NodeType;
import common.MathNodes.Num;
import common.MathNodes.NumType;
import common.MathNodes.Op;
import common.MathNodes.Plus;
import common.MathNodes.PlusMinusChain;
import common.MathNodes.PlusOrMinus;
import common.MathNodes.Sqrt;
import common.MathNodes.Times;
import common.MathNodes.TimesFracChain;
import common.MathNodes.Var;
import common.Parser.NodeParser;
import common.Utilities.ByRef;
import common.Utilities.Utils;

import java.util.Vector;

/**
 * Holds only static methods and no instance state; the one shared state it touches is the static
 * SolverOptions flags, which solveQuadratic writes while choosing between the formula and
 * factoring.
 */
public class QuadraticSolver {
	/**
	 * Normalises the root at varToSolve.rootInd before a quadratic method runs. It rebuilds
	 * chains, then repeats simplification, one solver step and opening of braces until a full pass
	 * changes nothing. If a squared bracket remains, it isolates that bracket and either takes
	 * square roots, returning MathSolver.solve's result, or expands the square. Returns OK with
	 * root index 0 when the root is ready. Returns Error or EndlessLoop, with the root index, when
	 * a sub-step fails or the loop does not settle.
	 */
	private static SolverRes prepare(Equation equation, VarToSolve varToSolve, MathContext context)
	{
		SolverRes res;
		// Stays false for the whole method; it is passed on to solveOneStep and to the recursive
		// MathSolver.solve calls.
		boolean forFingerMove = false;
		INode root;
		
		if (equation.currentStage.getRoots()[varToSolve.rootInd].GetLeft().isZero())
		{
		}
		
		MathEngine.buildChains(equation.currentStage.getRoots()[varToSolve.rootInd], equation.currentStage.getRoots(), false, true);
		equation.currentStage.getRoots()[varToSolve.rootInd].removeBogusChains(equation.currentStage.getRoots(), new NodeState());
		
		try {
			// Only index 0 is passed here. Any exception is swallowed, so the loop below still
			// runs on whatever tree is left.
			MathSolver.removeFracs(equation, 0, varToSolve.varName, MathContext.general);
		} catch (Exception e) {
			// removing fractions is optional here
		}
		// nicifyNumbers changes the expression, so the loop has to be re-entered
		int iterationsCount = 100;
		boolean done = false;
		// The pre-decrement allows at most 99 passes. done becomes true only when a pass reaches
		// the end without any of the three rewrites reporting a change.
		while (!done && --iterationsCount > 0) {
			// Chains are rebuilt at the top of every pass because each rewrite below may leave the
			// tree in a shape that buildChains has not yet flattened.
			MathEngine.buildChains(equation.currentStage.getRoots()[varToSolve.rootInd], equation.currentStage.getRoots(), false, true);
			equation.currentStage.getRoots()[varToSolve.rootInd].removeBogusChains(equation.currentStage.getRoots(), new NodeState());
			// A true result means numbers were rewritten, so the pass restarts to rebuild chains
			// before the solver step looks at the tree.
			if (MathSolver.nicifyNumbers(equation, equation.currentStage.getRoots()[varToSolve.rootInd]))
				continue;

			SolverStepRes stepRes = MathSolver.solveOneStep(equation, equation.currentStage.getRoots()[varToSolve.rootInd], new ByRef<VarToSolve>(varToSolve), 0, forFingerMove,context);
			// A step that changed the tree and reported OK restarts the pass; an unchanged OK or
			// Failed falls through to the brace check.
			if (stepRes.changed && stepRes.status == enumSolveEqStatus.OK)
				continue;
			if (stepRes.status == enumSolveEqStatus.Error)
			{
				res = new SolverRes(enumEquationSetStatus.Error, SolverLocalizer.getFailed(), varToSolve.rootInd, null);
				return res;
			}
								
			// Only one set of braces is opened per pass, so that each opening is followed by fresh
			// chain building and simplification.
			if (MathSolver.shouldOpenBraces(equation, new ByRef<VarToSolve>(varToSolve)))
				if (MathSolver.openOneBraces(equation, equation.currentStage.getRoots()[varToSolve.rootInd], varToSolve.rootInd, false,context))
					continue;
			 
			done = true;
		}
		// Reaching this point with done still false means the counter ran out, which is reported
		// as EndlessLoop rather than Error.
		if (!done || iterationsCount<=0) {
			res = new SolverRes(enumEquationSetStatus.EndlessLoop, SolverLocalizer.getFailed(), varToSolve.rootInd, null);
			return res;
		}
		// A null result means no squared bracket is present, so the method skips straight to the
		// final OK.
		INode sqrBraces = MathSolver.getBracesSquared(equation,varToSolve.rootInd);
		if (sqrBraces != null)
		{
			root = equation.currentStage.getRoots()[varToSolve.rootInd];
			Vector<String> vars = new Vector<String>();
			// vars is filled by getVarsList with the bracket passed as a second argument; the
			// special case below runs only when that call leaves vars empty.
			MathEngine.getVarsList(root, new INode[]{ sqrBraces }, vars);
			
			// 5*(x+2)^2=0 special case to treat
			INode mySide, otherSide;
			if (root.isEqualityOp() && vars.isEmpty())
			{
				// mySide is the side that contains the squared bracket and otherSide is the side
				// numbers are moved to; the choice is made again after every move because each
				// move replaces the root.
				if (root.GetLeft().ancesstorOf(sqrBraces)) {
					mySide = root.GetLeft();
					otherSide = root.GetRight();
				}
				else {
					mySide = root.GetRight();
					otherSide = root.GetLeft();
				}
					
				// Moves numeric terms away from the bracket side one at a time, for example
				// 5(x+2)^2+3=23 toward 5(x+2)^2=23-3. OK continues the loop, Error aborts with
				// UnableToSolve, and any other status ends the moves.
				enumSolveEqStatus status = MathSolver.findAndMove(mySide, otherSide, "num", varToSolve.rootInd, equation);
				int iterationsToGo = 100;
				while (status == enumSolveEqStatus.OK && --iterationsToGo > 0)
				{
					root = equation.currentStage.getRoots()[varToSolve.rootInd];
					if (root.GetLeft().ancesstorOf(sqrBraces)) {
						mySide = root.GetLeft();
						otherSide = root.GetRight();
					}
					else {
						mySide = root.GetRight();
						otherSide = root.GetLeft();
					}
						
					status = MathSolver.findAndMove(mySide, otherSide, "num", varToSolve.rootInd, equation);
				}
				if (iterationsToGo <= 0) {
					return new SolverRes(enumEquationSetStatus.EndlessLoop, SolverLocalizer.getFailed(), varToSolve.rootInd, null);
				}
				if (status == enumSolveEqStatus.Error) {
					return new SolverRes(enumEquationSetStatus.Error, SolverLocalizer.getUnableToSolve(), varToSolve.rootInd, null);
				}
				
				// After the moves, the chains are rebuilt, factors of 0 and 1 are eliminated, and
				// bogus chains are removed without recording an extra step.
				MathEngine.buildChains(equation, false, true);
				MathSolver.eliminate01(equation, varToSolve.rootInd, context);
				MathEngine.removeBogusChainsNoStep(equation);
				
				root = equation.currentStage.getRoots()[varToSolve.rootInd];
				// The rewrites above replace the root, so the bracket is looked up again by its ID
				// in the new tree.
				sqrBraces = root.getNodeFromID(sqrBraces.getID());	// TODO: handle null
				// The bracket is not a whole side yet, which means something, such as the 5 in
				// 5(x+2)^2=20, still multiplies it.
				if (sqrBraces.GetParent() != root)
				{
					boolean leftToRight = true;
					
					if (root.GetLeft().ancesstorOf(sqrBraces)) {
						mySide = root.GetLeft();
						otherSide = root.GetRight();
						leftToRight = true;
					}
					else {
						mySide = root.GetRight();
						otherSide = root.GetLeft();
						leftToRight = false;
					}
					
					// sqrBraces is assumed to be a direct son of a TimesFracChain side
					if (mySide.is(NodeType.TimesFracChain) && sqrBraces.GetParent() == mySide)
					{
						// The bracket is removed from the product, and divideBy is asked to divide
						// by what remains; leftToRight tells it which side held the bracket.
						TimesFracChain chain = (TimesFracChain)mySide;
						int ind = chain.whichSon(sqrBraces);
						Op op = chain.sons[ind].op;
						
						chain.removeSon(ind);
						if (!MathSolver.divideBy(chain, sqrBraces, leftToRight, varToSolve.rootInd, equation))
							return new SolverRes(enumEquationSetStatus.Error, SolverLocalizer.getUnableToSolve(), varToSolve.rootInd, null);

						if (sqrBraces.GetParent() != root)
							;
					}	
					// After the division the squared bracket is expanded, and prepare runs again
					// on the expanded polynomial; a failed expansion returns Error.
					return !MathSolver.openBracesSquared(equation, sqrBraces, varToSolve.rootInd) ? new SolverRes(enumEquationSetStatus.Error, SolverLocalizer.getUnableToSolve(), varToSolve.rootInd, null) : prepare(equation, varToSolve,context);
				}
				// the squared braces are now a whole side
				if (root.GetNodeType() == NodeType.equal)
				{
					// Tags the comment with this root, then saves the current roots as a step
					// before the square-root rewrite starts.
					equation.currentStage.commentRootInd = varToSolve.rootInd;
					equation.saveRootsForStep();
					equation.currentStage.setComment(SolverLocalizer.getSqrtBothSides());
					// exp is the base inside the square and other is the opposite side of the
					// equality.
					INode exp = sqrBraces.GetLeft();
					INode other = sqrBraces.otherSon();
					// A square equal to zero only needs its base to be zero, so (x+2)^2=0 becomes
					// x+2=0, which is handed back to the general solver.
					if (other.isZero())
					{
						equation.currentStage.setStrategy(SolverLocalizer.getSqrIsZero().text);
						equation.addCommentStage(SolverLocalizer.getSqrtBothSides(), Op.Plus, root);
						equation.replace(exp, sqrBraces);
						return MathSolver.solve(equation, forFingerMove,context);
					}
					else
					{
						// The displayed step first shows exp = ±sqrt(other). The equation is then
						// split into two roots whose variables are renamed with the _1 and _2
						// suffixes. For example, (x+1)^2=9 becomes x_1+1=sqrt(9) and
						// x_2+1=-sqrt(9).
						equation.replace(new PlusOrMinus(null, new Sqrt(other.CloneNewID())), other);
						equation.replace(exp.CloneNewID(), sqrBraces);
						equation.saveRootsForStep();
						// (x+c)^2=d -> x+c = sqrt(d) | x+c = -sqrt(d)
						INode [] roots = new INode[2];
						roots[0] = new Eq(exp.CloneNewID().renameVar(varToSolve.varName, varToSolve.varName + "_1"), new Sqrt(other.CloneNewID()));
						roots[1] = new Eq(exp.CloneNewID().renameVar(varToSolve.varName, varToSolve.varName + "_2"), new Minus(null, new Sqrt(other.CloneNewID())));
						equation.currentStage.setRoots(roots);
						// The problem type is saved and restored around the recursive solve, so
						// the caller sees the type that was in effect before it.
						enumProblemType t = equation.getProblemType();
						res = MathSolver.solve(equation, forFingerMove,context);
						equation.setProblemType(t);
						return res;
					}
				}
				// The squared bracket is a whole side but the relation is not an equality, so the
				// square-root path is not used.
				return new SolverRes(enumEquationSetStatus.Error, SolverLocalizer.getUnableToSolve(), varToSolve.rootInd, null);
			}
			// When vars is not empty or the root is not an equality op, the square is expanded in
			// place instead of being isolated.
			if (!MathSolver.openBracesSquared(equation, sqrBraces, varToSolve.rootInd))
				return new SolverRes(enumEquationSetStatus.Error, SolverLocalizer.getUnableToSolve(), varToSolve.rootInd, null);
		}
		res = new SolverRes(enumEquationSetStatus.OK, null, 0, null);
		return res;
	}
	
	 /**
	  * Public helper that expands a squared bracket into three terms with the (a+b)^2 or (a-b)^2
	  * formula. It handles a plus node, a minus node, or a PlusMinusChain with more than one son,
	  * whose first son is taken as a and the rest as b. Each branch marks the bracket, sets the
	  * formula comment and saves a step before replacing the bracket, so the shown step is the
	  * unexpanded form. Any other inner shape leaves the equation untouched. Example: (x-3)^2
	  * becomes x^2 - 2·(x·3) + 3^2.
	  */
	 public static void openSquareBraces(INode sqrBraces, int rootInd, Equation equation)
	 {
		 // sqrBraces=(x+2) or (x-2)  or (4x+2)
		 INode inner = sqrBraces.GetLeft();
		 if (inner.is(NodeType.plus))
		 {
			 INode a = inner.GetLeft();
			 INode b = inner.GetRight();
			 equation.currentStage.setMarking(new CalculateMarking(rootInd, new INode[] { sqrBraces }));
			 // NodeParser.Parse returns an array of parsed nodes; element 0 is the formula shown
			 // beside the comment.
			 equation.currentStage.setComment(SolverLocalizer.getApplyingFormula(),null,NodeParser.Parse("(a+b)^2=a^2+2ab+b^2")[0]);
			 equation.saveRootsForStep();
			 PlusMinusChain chain = new PlusMinusChain();
			 chain.addSon(new Exp(a.Clone(), new Num(2.0)),Op.Plus);
	         chain.addSon(new Times(new Num(2.0), new Times(a.Clone(), b.Clone())), Op.Plus);
	         chain.addSon(new Exp(b.Clone(), new Num(2.0)), Op.Plus);
	         equation.replace(chain, sqrBraces);
		 }
		 else if (inner.is(NodeType.minus))
		 {
			 INode a = inner.GetLeft();
			 INode b = inner.GetRight();
			 equation.currentStage.setMarking(new CalculateMarking(rootInd, new INode[] { sqrBraces }));
			 equation.currentStage.setComment(SolverLocalizer.getApplyingFormula(),null,NodeParser.Parse("(a-b)^2=a^2-2ab+b^2")[0]);
			 equation.saveRootsForStep();
			 PlusMinusChain chain = new PlusMinusChain();
			 chain.addSon(new Exp(a.Clone(), new Num(2.0)),Op.Plus);
	         chain.addSon(new Times(new Num(2.0), new Times(a.Clone(), b.Clone())), Op.Minus);
	         chain.addSon(new Exp(b.Clone(), new Num(2.0)), Op.Plus);
	         equation.replace(chain, sqrBraces);
		 }
		 else if (inner.is(NodeType.PlusMinusChain) && ((PlusMinusChain)inner).sons.length>1)
		 {
			 PlusMinusChain pmchain = (PlusMinusChain)inner;
			 INode a = pmchain.sons[0].node;
			 // b is a clone of the whole chain with its first son removed, so that the original
			 // bracket is still untouched when the marking is saved.
			 PlusMinusChain bchain = (PlusMinusChain)pmchain.Clone();
			 bchain.removeSon(0);
			 // When b is negative it is flipped to positive and the minus formula is used instead.
			 // For example, in (x-3) as a chain, b starts as -3 and is shown as 3 with a
			 // subtracted middle term.
			 int sign = bchain.sign();
			 if (sign < 0)
				 bchain.flipSign();
			 equation.currentStage.setMarking(new CalculateMarking(rootInd, new INode[] { sqrBraces }));
			 equation.currentStage.setComment(SolverLocalizer.getApplyingFormula(),null, NodeParser.Parse(sign>0 ? "(a+b)^2=a^2+2ab+b^2" : "(a-b)^2=a^2-2ab+b^2")[0]);
			 equation.saveRootsForStep();
			 PlusMinusChain chain = new PlusMinusChain();
			 chain.addSon(new Exp(a.Clone(), new Num(2.0)),Op.Plus);
	         chain.addSon(new Times(new Num(2.0), new Times(a.Clone(), bchain.Clone())),sign>0? Op.Plus : Op.Minus);
	         chain.addSon(new Exp(bchain.Clone(), new Num(2.0)), Op.Plus);
	         equation.replace(chain, sqrBraces);
		 }
	 }
	
	/**
	 * Solves a quadratic already normalised by prepare, always working on root 0. It chooses one
	 * of four paths. When a=0 it falls back to the linear solver. When b=0 it isolates x^2,
	 * divides by a, then takes a square root or writes an interval. When c=0 it factors x(ax+b).
	 * Otherwise it reduces the coefficients by their gcd and applies the quadratic formula, or
	 * splits an inequality into cases. Each path records its own steps and returns a SolverRes; on
	 * the inequality paths a failed split or a solve status outside the accepted set ends the path
	 * early.
	 */
	private static SolverRes solveByFormula(Equation equation, VarToSolve varToSolve, QuadCoeffs coeffs,boolean forFingerMove,Vector<INode> cantBeZero,MathContext context)
	{
		SolverRes outcome=null;
		equation.setProblemType(enumProblemType.QuadraticFormula);
		String varName = varToSolve.varName;
		// Used only on the general inequality path, to tell whether clean-up stages were recorded
		// before the formula work started.
		int stagesCountOnStart = equation.countMathStages();
		if (coeffs.a.isZero())
		{
			equation.setStrategy(SolverLocalizer.getTurnsOutThisIsLinear(), null, null);
			outcome = MathSolver.solveLinear(equation, new ByRef<VarToSolve>(varToSolve), forFingerMove,MathContext.general,cantBeZero);
		}
		else if (coeffs.b.isZero())
		{
			boolean xSquareOnLeft=true;
			INode root = equation.currentStage.getRoots()[0];
			// With a numeric right side, the constants are moved from the left to the right so
			// that only the x^2 term stays on the left. In this loop Error makes the equation
			// NotSolvable, OK continues, and Failed stops.
			if (root.GetRight().isNumeric())
			{
				// move the numbers from the left side to the right
				xSquareOnLeft = true;
				equation.setStrategy(SolverLocalizer.getBIsZeroMoveRight(),null,null);
				boolean changed = true;
				int iterationsToGo = 100;
				while (changed && --iterationsToGo > 0)
				{
					changed = false;
					root = equation.currentStage.getRoots()[0];
					enumSolveEqStatus res;
					if ((res = MathSolver.findAndMove(root.GetLeft(),root.GetRight(), "num",0, equation)) == enumSolveEqStatus.Error) 
						return new SolverRes(enumEquationSetStatus.NotSolvable, SolverLocalizer.getFailed(), 0, null);
					else if (res == enumSolveEqStatus.OK)
						changed = true;
					else if (res == enumSolveEqStatus.Failed)
						break;
				}
				if (iterationsToGo <= 0) {
					return new SolverRes(enumEquationSetStatus.EndlessLoop, SolverLocalizer.getFailed(), 0, null);
				}
			}
			else if (root.GetLeft().isNumeric())
			{
				// move the numbers from the right side to the left
				xSquareOnLeft = false;
				equation.setStrategy(SolverLocalizer.getBIsZeroMoveLeft(),null,null);
				boolean changed = true;
				int iterationsToGo = 100;
				while (changed && --iterationsToGo > 0)
				{
					changed = false;
					root = equation.currentStage.getRoots()[0];
					enumSolveEqStatus res;
					if ((res = MathSolver.findAndMove(root.GetRight(),root.GetLeft(), "num",0, equation)) == enumSolveEqStatus.Error) 
						return new SolverRes(enumEquationSetStatus.NotSolvable, SolverLocalizer.getFailed(), 0, null);
					else if (res == enumSolveEqStatus.OK)
						changed = true;
					else if (res == enumSolveEqStatus.Failed)
						break;
				}
				if (iterationsToGo <= 0) {
					return new SolverRes(enumEquationSetStatus.EndlessLoop, SolverLocalizer.getFailed(), 0, null);
				}
			}
			else
			{
				equation.setStrategy(SolverLocalizer.getBIsZeroMoveRight(),null,null);
				boolean changed = true;
				int iterationsToGo = 100;
				while (changed && --iterationsToGo > 0)
				{
					changed = false;
					MathEngine.buildChains(equation, false, true);
					root = equation.currentStage.getRoots()[0];
					enumSolveEqStatus res;

					// try to move the variable terms to the left
					if ((res = MathSolver.findAndMove(root.GetRight(),root.GetLeft(), varName,0, equation)) == enumSolveEqStatus.OK)
					{
						changed = true;
					}
					else if (res == enumSolveEqStatus.Failed) {
						// then move the numbers to the right
						if ((res = MathSolver.findAndMove(root.GetLeft(), root.GetRight(), "num", 0, equation)) == enumSolveEqStatus.Error)
							return new SolverRes(enumEquationSetStatus.NotSolvable, SolverLocalizer.getFailed(), 0, null);
						else if (res == enumSolveEqStatus.OK)
							changed = true;
						else if (res == enumSolveEqStatus.Failed)
							break;
					}
				}
				if (iterationsToGo <= 0) {
					return new SolverRes(enumEquationSetStatus.EndlessLoop, SolverLocalizer.getFailed(), 0, null);
				}
			}

			// Both sides are simplified so that the checks below see, for example, 2x^2 = 8 rather
			// than 2x^2 = 5+3.
			MathSolver.solveNodeOnly(equation, equation.currentStage.getRoots()[0], equation.currentStage.getRoots()[0].GetLeft(), new ByRef<VarToSolve>(varToSolve),context);
			MathSolver.solveNodeOnly(equation, equation.currentStage.getRoots()[0], equation.currentStage.getRoots()[0].GetRight(), new ByRef<VarToSolve>(varToSolve),context);

			MathEngine.buildChains(equation, false, true);
			equation.currentStage.getRoots()[0].removeBogusChains(equation.currentStage.getRoots(), new NodeState());
			
			// The side opposite x^2 must reduce to a single number; for example, 2x^2 = 8
			// continues, while x^2 = y becomes NotSolvable.
			if (xSquareOnLeft && !equation.currentStage.getRoots()[0].GetRight().isNum())
				outcome = new SolverRes(enumEquationSetStatus.NotSolvable, SolverLocalizer.getFailed(), 0, null);
			else if (!xSquareOnLeft && !equation.currentStage.getRoots()[0].GetLeft().isNum())
				outcome = new SolverRes(enumEquationSetStatus.NotSolvable, SolverLocalizer.getFailed(), 0, null);
			else
			{
				// The coefficients are read again because the moves above changed the tree. With a
				// as the x^2 coefficient and c as the constant, as QuadCoeffs reports them, the
				// rest of this branch rewrites the root as x^2 = c or x^2 = -c/a.
				QuadCoeffs coeffs1 = QuadCoeffs.create(equation.currentStage.getRoots()[0], varName);
				
				if (coeffs1.a.isOne())
					;
				else if (coeffs1.a.isMinusOne())
				{
					equation.saveRootsForStep();
					INode left = new Exp(new Var(varName, null), new Num(2.0));
					INode right = new Num(coeffs1.c);
					// With a = -1 both sides are negated, so the relation is flipped and the new
					// root is x^2 = c; this also puts x^2 on the left.
					INode eq = MathSolver.getFlippedEmptyEqualityOp(equation.currentStage.getRoots()[0]);
					eq.SetLeft(left); eq.SetRight(right);
					xSquareOnLeft = true;
					equation.currentStage.getRoots()[0] = eq;
				}
				else
				{
					equation.saveRootsForStep();
					equation.setStrategy(SolverLocalizer.getDivideByCoeff(),null, new Var(varName, null));
					INode left = new Exp(new Var(varName, null), new Num(2.0));// x^2
					// For example, a=2 and c=-8 give the right side -(-8)/2, which solveNodeOnly
					// below reduces to 4.
					INode right = new Frac(new Num(coeffs1.c.negative()), new Num(coeffs1.a));// -c/a
					// Dividing by a positive a keeps the relation as it is, while a negative a
					// needs the flipped relation, as in -2x^2 < -8 turning into x^2 > 4.
					if (coeffs1.a.Value > 0)
					{
						INode eq = EqualityOp.equalityOpLike(equation.currentStage.getRoots()[0],left,right);
						equation.currentStage.getRoots()[0] = eq;
					}
					else // dividing by a negative coefficient flips the relation
					{
						INode eq = MathSolver.getFlippedEmptyEqualityOp(equation.currentStage.getRoots()[0]);
						eq.SetLeft(left);eq.SetRight(right);
						equation.currentStage.getRoots()[0] = eq;
					}				
					xSquareOnLeft = true;
					MathSolver.solveNodeOnly(equation, equation.currentStage.getRoots()[0], equation.currentStage.getRoots()[0].GetRight(), new ByRef<VarToSolve>(varToSolve), context);
				}

				if (equation.currentStage.getRoots()[0].GetNodeType() == NodeType.equal)
				{
					equation.setStrategy(SolverLocalizer.getSqrtBothSides(),null,null);
					equation.saveRootsForStep();
					
					INode rest = equation.currentStage.getRoots()[0].GetRight().Clone();
					// rest is the side opposite x^2; it is read from the left only when the number
					// stayed on the left, as in the a = 1 case with the constants moved leftward.
					if (!xSquareOnLeft)
						rest = equation.currentStage.getRoots()[0].GetLeft().Clone();
					equation.currentStage.getRoots()[0] = new Eq(new Var(varName + "_1,2", null), new PlusOrMinus(null, new Sqrt(rest)));
					
					try {
						// The path is Eq right → PlusOrMinus → its right, the Sqrt → its left, the
						// radicand. A negative radicand marks the stage NoSolution and returns OK.
						// A radicand that cannot be evaluated throws, and solving goes on.
						if (equation.currentStage.getRoots()[0].GetRight().GetRight().GetLeft().Eval().sign() < 0) {
							equation.setStrategy(SolverLocalizer.getSqrtOfNegative(),null,null);
							equation.currentStage.setStageType(enumEquationStageType.NoSolution);
							outcome = new SolverRes(enumEquationSetStatus.OK, null, 0, null);
							return outcome;
						}
					} catch (Exception e) {
						// non numeric node was found (expected).
					}
						
					// Simplifies the square root so that, for example, ±sqrt(9) is shown as ±3.
					MathSolver.solveNodeOnly(equation, equation.currentStage.getRoots()[0].GetRight(), equation.currentStage.getRoots()[0].GetRight().GetRight(), new ByRef<VarToSolve>(varToSolve), context);
					equation.currentStage.setMarking(new SolvedMarking(0));
					outcome = new SolverRes(enumEquationSetStatus.OK, new Reason(varName), 0, enumSolvingOp.Solved);
				}
				else // inequality
				{
					equation.saveRootsForStep();
					// In this branch x^2 is on the left and d is the right side. x^2 ≤ d or x^2 <
					// d becomes -sqrt(d) ≤ x ≤ sqrt(d), joined by AND. x^2 ≥ d or x^2 > d becomes
					// x ≥ sqrt(d) OR x ≤ -sqrt(d). Example: x^2 < 4 gives x < sqrt(4) and x >
					// -sqrt(4).
					if (equation.currentStage.getRoots()[0].GetNodeType() == NodeType.le) {
						equation.setStrategy(SolverLocalizer.getBetweenRoots(),null,new Var(varName, null));
						equation.currentStage.setRelation(Relation.AND);
						equation.currentStage.setRoots(new INode[] { new Le(new Var(varName, null),new Sqrt(equation.currentStage.getRoots()[0].GetRight().Clone())),
														 new Ge(new Var(varName, null),new Minus(null,new Sqrt(equation.currentStage.getRoots()[0].GetRight().Clone())))});
					} else if (equation.currentStage.getRoots()[0].GetNodeType() == NodeType.lt) {
						equation.setStrategy(SolverLocalizer.getBetweenRoots(),null,new Var(varName, null));
						equation.currentStage.setRelation(Relation.AND);
						equation.currentStage.setRoots(new INode[] { new Lt(new Var(varName, null),new Sqrt(equation.currentStage.getRoots()[0].GetRight().Clone())),
																	 new Gt(new Var(varName, null),new Minus(null,new Sqrt(equation.currentStage.getRoots()[0].GetRight().Clone())))});
					} else if (equation.currentStage.getRoots()[0].GetNodeType() == NodeType.ge) {
						equation.setStrategy(SolverLocalizer.getNotBetweenRoots(),null,new Var(varName, null));
						equation.currentStage.setRelation(Relation.OR);
						equation.currentStage.setRoots(new INode[] { new Ge(new Var(varName, null),new Sqrt(equation.currentStage.getRoots()[0].GetRight().Clone())),
														 			 new Le(new Var(varName, null),new Minus(null,new Sqrt(equation.currentStage.getRoots()[0].GetRight().Clone())))});
					} else if (equation.currentStage.getRoots()[0].GetNodeType() == NodeType.gt) {
						equation.setStrategy(SolverLocalizer.getNotBetweenRoots(),null,new Var(varName, null));
						equation.currentStage.setRelation(Relation.OR);
						equation.currentStage.setRoots(new INode[] { new Gt(new Var(varName, null),new Sqrt(equation.currentStage.getRoots()[0].GetRight().Clone())),
																	 new Lt(new Var(varName, null),new Minus(null,new Sqrt(equation.currentStage.getRoots()[0].GetRight().Clone())))});
					}
	
					// Simplifies the square root on the right of each of the two new inequalities.
					MathSolver.solveNodeOnly(equation, equation.currentStage.getRoots()[0], equation.currentStage.getRoots()[0].GetRight(), new ByRef<VarToSolve>(varToSolve), context);
					MathSolver.solveNodeOnly(equation, equation.currentStage.getRoots()[1], equation.currentStage.getRoots()[1].GetRight(), new ByRef<VarToSolve>(varToSolve), context);
					outcome = new SolverRes(enumEquationSetStatus.OK, new Reason(varName), 0, enumSolvingOp.Solved);
				}
			}
		}
		else // a and b are not zero
		{
			// With c = 0 the terms are moved from the right to the left, variable terms first and
			// then numbers, so that the right side becomes 0. The loop ends when a pass changes
			// nothing; a numeric move that reports Error makes the equation NotSolvable.
			if (coeffs.c.isZero())
			{
				INode node = equation.currentStage.getRoots()[0];

				boolean changed = true;
	
				int iterationsToGo = 100;
				while (changed && --iterationsToGo > 0)
				{
					changed = false;
					INode root = equation.currentStage.getRoots()[0];
					enumSolveEqStatus moveRes;
					if ((moveRes = MathSolver.findAndMove(root.GetRight(), root.GetLeft(),varName,0, equation)) == enumSolveEqStatus.OK)
					{
						changed = true;
					}
					else if (moveRes == enumSolveEqStatus.Failed)
					{
						enumSolveEqStatus numMoveRes = MathSolver.findAndMove(root.GetRight(), root.GetLeft(),"num",0, equation);
						if (numMoveRes == enumSolveEqStatus.Error)
							return new SolverRes(enumEquationSetStatus.NotSolvable, null, 0,null);
						else if (numMoveRes == enumSolveEqStatus.OK)
							changed = true;
					}
				}
				if (iterationsToGo <= 0) {
					return new SolverRes(enumEquationSetStatus.EndlessLoop, SolverLocalizer.getFailed(), 0,null);
				}
				
				MathSolver.solveNodeOnly(equation, equation.currentStage.getRoots()[0], equation.currentStage.getRoots()[0].GetLeft(), new ByRef<VarToSolve>(varToSolve), context);
	
				MathEngine.buildChains(equation, false, true);
				equation.currentStage.getRoots()[0].removeBogusChains(equation.currentStage.getRoots(), new NodeState());

				// The factored form uses the original coeffs, so ax^2+bx=0 is shown as x(ax+b)=0
				// with the sign of b written as plus or minus. a = ±1 drops the coefficient.
				// Example: 3x^2-6x=0 gives x(3x-6)=0.
				equation.setStrategy(SolverLocalizer.getCIsZero(),null,null);
				// factor out the variable: x(ax+b)=0
				if (coeffs.b.sign() > 0)
				{
					if (coeffs.a.isOne())
						equation.currentStage.getRoots()[0] = MathEngine.createEq(
								equation.currentStage.getRoots()[0].GetNodeType(),
								TimesFracChain.createTimes(new Var(varName, null), new Plus(new Var(varName, null),new Num(coeffs.b))),
								new Num(NumType.Zero));
					else if (coeffs.a.isMinusOne())
						equation.currentStage.getRoots()[0] = MathEngine.createEq(
								equation.currentStage.getRoots()[0].GetNodeType(),
								TimesFracChain.createTimes(new Var(varName, null), new Plus(new Minus(null, new Var(varName, null)), new Num(coeffs.b))),
								new Num(NumType.Zero));
					else
						equation.currentStage.getRoots()[0] = MathEngine.createEq(
								equation.currentStage.getRoots()[0].GetNodeType(),
								TimesFracChain.createTimes(new Var(varName, null), new Plus(TimesFracChain.createTimes(new Num(coeffs.a), new Var(varName, null)), new Num(coeffs.b))),
								new Num(NumType.Zero));
				}
				else		// b<0
				{
					if (coeffs.a.isOne())
						equation.currentStage.getRoots()[0] = MathEngine.createEq(
								equation.currentStage.getRoots()[0].GetNodeType(),
								TimesFracChain.createTimes(new Var(varName, null), new Minus(new Var(varName, null), new Num(coeffs.b.negative()))),
								new Num(NumType.Zero));
					else if (coeffs.a.isMinusOne())
						equation.currentStage.getRoots()[0] = MathEngine.createEq(
								equation.currentStage.getRoots()[0].GetNodeType(),
								TimesFracChain.createTimes(new Var(varName, null),new Minus(new Minus(null, new Var(varName, null)), new Num(coeffs.b.negative()))),
								new Num(NumType.Zero));
					else
						equation.currentStage.getRoots()[0] = MathEngine.createEq(
								equation.currentStage.getRoots()[0].GetNodeType(),
								TimesFracChain.createTimes(new Var(varName, null), new Minus(TimesFracChain.createTimes(new Num(coeffs.a), new Var(varName, null)), new Num(coeffs.b.negative()))),
								new Num(NumType.Zero));
				}
				 
				// For an equality, the first root is recorded as x_1 = 0 and marked solved. The
				// second factor ax+b=0 is then solved with the general solver, and its variable is
				// renamed x_2. Example: x^2+4x=0 gives x_1=0, then x+4=0, which gives x_2=-4.
				if (equation.currentStage.getRoots()[0].GetNodeType() == NodeType.equal)
				{
					equation.saveRootsForStep();
					equation.setStrategy(SolverLocalizer.getCIsZeroFactorize(),null,null);
					equation.currentStage.getRoots()[0] = new Eq(new Var(varName + "_1", null), new Num(0.0));
					equation.saveRootsForStep();
					equation.setLastMarking(new SolvedMarking(0));
	
					if (coeffs.b.sign() < 0)
					{
						if (coeffs.a.isOne())
							equation.currentStage.getRoots()[0] = new Eq(
									(new Minus(new Var(varName, null), new Num(coeffs.b.negative()))),
									new Num(0.0));
						else if (coeffs.a.isMinusOne())
							equation.currentStage.getRoots()[0] = new Eq(
									(new Plus(new Var(varName, null), new Num(coeffs.b.negative()))),
									new Num(0.0));
						else
							equation.currentStage.getRoots()[0] = new Eq(new Minus(
								TimesFracChain.createTimes(new Num(coeffs.a), new Var(varName, null)),
								new Num(coeffs.b.negative())),
								new Num(0.0));
					}
					else
					{
						if (coeffs.a.isOne())
							equation.currentStage.getRoots()[0] = new Eq(
									(new Plus(new Var(varName, null), new Num(coeffs.b))),
									new Num(0.0));
						else if (coeffs.a.isMinusOne())
							equation.currentStage.getRoots()[0] = new Eq(
									(new Minus(new Var(varName, null), new Num(coeffs.b))),
									new Num(0.0));
						else
							equation.currentStage.getRoots()[0] = new Eq(new Plus(
									TimesFracChain.createTimes(new Num(coeffs.a), new Var(varName, null)),
									new Num(coeffs.b)),
									new Num(0.0));
					}
				
					// The stage count before the recursive solve lets the "other option" strategy
					// text attach to the first stage of the second factor's solution.
					int stageCount = equation.getStagesCount();
					MathSolver.solve(equation, forFingerMove,context);
					equation.addStrategy(stageCount, SolverLocalizer.getOtherOption(),null, null);
					// After solving, the bare variable may end up on either side, so whichever
					// side is a Var is replaced by the _2 name.
					if (equation.currentStage.getRoots()[0].GetLeft().isVar())
						equation.replace(new Var(varName + "_2", null), equation.currentStage.getRoots()[0].GetLeft());
					else if (equation.currentStage.getRoots()[0].GetRight().isVar())
						equation.replace(new Var(varName + "_2", null), equation.currentStage.getRoots()[0].GetRight());
					equation.currentStage.setMarking(new SolvedMarking(0));
					outcome = new SolverRes(enumEquationSetStatus.OK, new Reason(varName), 0, enumSolvingOp.Solved);
				}
				else
				{
					// inequality: the roots are 0 and -b/a
					NumType root1 = NumType.Zero;
					// For example, 2x^2-6x<0 gives the roots 0 and -(-6)/2 = 3;
					// splitInequalityToCases orders them and writes 0 < x < 3.
					NumType root2 = NumType.Divide(coeffs.b.negative(), coeffs.a);

					splitInequalityToCases(new Num(root1), new Num(root2),coeffs, equation, varToSolve, varName);
					outcome = new SolverRes(enumEquationSetStatus.OK, new Reason(varName), 0, enumSolvingOp.SplitInequalities);
				}
			}
			else	// b and c are not zero
			{
				// General case with b and c non-zero. Unless the left side is already 0, every
				// term on the right is moved to the left, variable terms before numbers. If
				// neither kind can be moved while the right is still non-zero, the equation is
				// NotSolvable.
				boolean leftIsZero = false;
				INode root = equation.currentStage.getRoots()[0];
				if (root.GetLeft().isZero())
				{	
					leftIsZero = true;
				} else {
					// move all terms of the right side to the left
					int iterationsToGo = 100;
					while (!root.GetRight().isZero() && --iterationsToGo > 0)
					{
						enumSolveEqStatus moveRes;
						if ((moveRes = MathSolver.findAndMove(root.GetRight(), root.GetLeft(), varName,0, equation)) == enumSolveEqStatus.Failed) {
							enumSolveEqStatus numMoveRes;
							if ((numMoveRes = MathSolver.findAndMove(root.GetRight(), root.GetLeft(), "num",0, equation)) == enumSolveEqStatus.Failed
								|| numMoveRes == enumSolveEqStatus.Error)
							{
								return new SolverRes(enumEquationSetStatus.NotSolvable, null, 0,null);
							}
						}
						// The root is read again after each move, because findAndMove replaces the
						// tree and the loop test needs the current right side.
						root = equation.currentStage.getRoots()[0];
					}
					if (iterationsToGo <= 0) {
						return new SolverRes(enumEquationSetStatus.EndlessLoop, SolverLocalizer.getFailed(), -1,null);
					}
				} 
				if (leftIsZero)
					MathSolver.solveNodeOnly(equation, equation.currentStage.getRoots()[0], equation.currentStage.getRoots()[0].GetRight(), new ByRef<VarToSolve>(varToSolve), context);
				else
					MathSolver.solveNodeOnly(equation, equation.currentStage.getRoots()[0], equation.currentStage.getRoots()[0].GetLeft(), new ByRef<VarToSolve>(varToSolve), context);

				
				MathEngine.buildChains(equation, false, true);
				equation.currentStage.getRoots()[0].removeBogusChains(equation.currentStage.getRoots(), new NodeState());
				
				// After simplification, the polynomial side must still be a PlusMinusChain. If it
				// has collapsed to a single term, QuadCoeffs is not attempted and the equation is
				// NotSolvable.
				if (leftIsZero) {
					if (root.GetRight().GetNodeType() != NodeType.PlusMinusChain)
						return new SolverRes(enumEquationSetStatus.NotSolvable, null, 0,null);
				} else {
					if (root.GetLeft().GetNodeType() != NodeType.PlusMinusChain) {
						return new SolverRes(enumEquationSetStatus.NotSolvable, null, 0,null);
					}
				}
				QuadCoeffs coeffs1;
				if (leftIsZero)
					coeffs1 = QuadCoeffs.create(root.GetRight(), varName);
				else
					coeffs1 = QuadCoeffs.create(root.GetLeft(), varName);
				if (coeffs1 == null) {
					outcome = new SolverRes(enumEquationSetStatus.Error, SolverLocalizer.getUnableToSolve(), 0,null);
				} else {
					
					// orderChain rewrites the root as ax^2+bx+c with the chain on the left and 0
					// on the right; the cast to PlusMinusChain below depends on that placement.
					orderChain(equation,varToSolve,coeffs1);
					root = equation.currentStage.getRoots()[0];

					// divide all coefficients by their common factor
					NumType factorToRemove = NumType.gcd(NumType.gcd(coeffs1.a, coeffs1.b), coeffs1.c);
					if (factorToRemove != null && !factorToRemove.isOneOrMinusOne())
					{
						// keep a positive after the division
						if (coeffs1.a.sign() < 0 && factorToRemove.sign() > 0)
							factorToRemove = factorToRemove.negative();
						
						PlusMinusChain chainL =((PlusMinusChain)root.GetLeft());
						equation.setLastComment(SolverLocalizer.getDivideBy(), Op.Plus, new Num(factorToRemove),0);
						TzimtzumMarking marking = new TzimtzumMarking(0);
						marking.setFrom(new INode[] { chainL.sons[0].node, chainL.sons[1].node, chainL.sons[2].node });
						// The reduced coefficients are rebuilt into a chain by a second orderChain
						// call, and the tzimtzum marking prepared from the old terms is attached
						// afterwards to the last stage.
						coeffs1.a = NumType.Divide(coeffs1.a, factorToRemove);
						coeffs1.b = NumType.Divide(coeffs1.b, factorToRemove);
						coeffs1.c = NumType.Divide(coeffs1.c, factorToRemove);
						orderChain(equation,varToSolve,coeffs1);
						
						equation.setLastMarking(marking);
					}

					// For an equality, the steps are shown in this order: the formula with
					// letters; the values of a, b and c; the substituted formula; and the same
					// formula with 4ac computed. The 2a and discriminant are then simplified. A
					// zero discriminant gives one root and a negative one gives no solution.
					// Otherwise the ± is split into two linear roots, x_1 and x_2.
					if (equation.currentStage.getRoots()[0].GetNodeType() == NodeType.equal)
					{
						equation.saveRootsForStep();
						// x_1,2 = (-b+-sqrt(b^2-4ac))/2a
						INode formula = new Eq(
							new Var(varName + "_1,2", null),
							new Frac(
								new PlusOrMinus(
									new Minus(null, new Var("b", null)),
									new Sqrt(
										new Minus(
											new Exp(new Var("b", null),new Num(2.0)),
											TimesFracChain.createTimes(new Num(4.0),TimesFracChain.createTimes(new Var("a", null), new Var("c", null), true),true)))),
								TimesFracChain.createTimes(new Num(2.0),new Var("a", null),true)));
						equation.setLastComment(SolverLocalizer.getSolvedByFormula(),null,formula,0);
						equation.addCommentStage(new Reason("<node>, <node>, <node>"), Op.Plus, new INode[] { 
								new Eq(new Var("a", null), new Num(coeffs1.a)),
								new Eq(new Var("b", null), new Num(coeffs1.b)),
								new Eq(new Var("c", null), new Num(coeffs1.c))});
						
						// A factor equal to one is left out of the shown product, so a=1 shows
						// 4·c, c=1 shows 4·a, and other values show 4·a·c.
						INode node4ac =
							TimesFracChain.createTimes(
								new Num(4.0),
								coeffs1.a.isOne()? 
										new Num(coeffs1.c) : coeffs1.c.isOne() ?
										new Num(coeffs1.a) : TimesFracChain.createTimes(new Num(coeffs1.a), new Num(coeffs1.c)));
						INode disc = 
							new Sqrt(new Minus(
								new Exp(new Num(coeffs1.b), new Num(2.0)),
								node4ac.Clone()));
						// The denominator is shown as 2 when a=1, -2 when a=-1, and 2·a otherwise.
						INode node2a = 
							coeffs1.a.isOne()?  
									new Num(2.0) : coeffs1.a.isMinusOne() ?
									new Num(-2.0) : TimesFracChain.createTimes(new Num(2.0), new Num(coeffs1.a));
						
						
						// (-b+-sqrt(b^2-4ac))/2a
						PlusOrMinus pm = new PlusOrMinus(new Num(coeffs1.b.negative()), disc);
						equation.currentStage.getRoots()[0] = new Eq(new Var(varName + "_1,2", null), new Frac(pm, node2a));
						equation.saveRootsForStep();
						
						// same with 4ac calculated
						NumType num4ac = NumType.Mult(new NumType(4.0),NumType.Mult(coeffs1.a,coeffs1.c));
						INode node4ac1 = new Num(num4ac);
						INode disc1;
						if (node4ac1.sign() > 0)
						{
							disc1 = new Sqrt(new Minus(
								new Exp(new Num(coeffs1.b), new Num(2.0)),
								node4ac1.Clone()));
						}
						else
						{
							disc1 = new Sqrt(new Plus(new Exp(new Num(coeffs1.b), new Num(2.0)), 
								new Num(num4ac.negative())));					
						}
						PlusOrMinus pm1 = new PlusOrMinus(new Num(coeffs1.b.negative()), disc1);
						equation.currentStage.getRoots()[0] = new Eq(new Var(varName + "_1,2", null), new Frac(pm1, node2a));
						equation.saveRootsForStep();
						
						// node2a's parent is the Frac built above, so the denominator is
						// simplified in place, and the radicand is then reduced to a number when
						// possible.
						MathSolver.solveNodeOnly(equation, node2a.GetParent(), node2a, new ByRef<VarToSolve>(varToSolve), context);
						MathSolver.solveNodeOnly(equation, disc1, disc1.GetLeft(), new ByRef<VarToSolve>(varToSolve), context);
						try {
							// Example: x^2-4x+4 gives a radicand of 16-16 = 0, so the single root
							// is solved as a linear equation in x_1,2. A non-numeric radicand
							// throws and skips both checks.
							NumType discVal = disc1.GetLeft().Eval();
							if (disc1.isNumeric() && discVal.Value==0) {
								// a single root: solve as linear
								varToSolve.varName = varName + "_1,2";
								outcome = MathSolver.solveLinear(equation, new ByRef<VarToSolve>(varToSolve), forFingerMove,MathContext.general,cantBeZero);
								return outcome;
							}
							if (discVal.Value < 0)
							{
								try {
									equation.currentStage.setStageType(enumEquationStageType.NoSolution);
									equation.currentStage.setStrategy(SolverLocalizer.getSqrtOfNegative().text);
									outcome = new SolverRes(enumEquationSetStatus.OK, null, 0, enumSolvingOp.UnableToSolve);
									return outcome;
								} catch (Exception ex)  {
								}
							}
						} catch (EvalNonNumericException ex) {
							// Not a constant expression.
						}

						equation.saveRootsForStep();
						// The ± node is found again by ID, because the solveNodeOnly calls above
						// may have replaced nodes around it.
						PlusOrMinus pm2 = (PlusOrMinus) MathEngine.getNodeFromID(pm1.getID(),equation.currentStage.getRoots());
						try
						{
							// Evaluates the square-root term to a number when it can; for example,
							// sqrt(16) is replaced by 4. A non-numeric root stays as a Sqrt.
							NumType discVal = pm2.GetRight().Eval();
							MathEngine.replace(new Num(discVal),pm2.GetRight(), equation.currentStage.getRoots());
							equation.saveRootsForStep();
						}
						catch (EvalNonNumericException ex) {}
						
						PlusOrMinus pm3 = (PlusOrMinus) MathEngine.getNodeFromID(pm2.getID(),equation.currentStage.getRoots());
						INode joinedRoot = equation.currentStage.getRoots()[0];
						INode[] roots = new INode[2];
						// Both roots start as clones of the same right side. Looking up pm3's ID
						// inside each clone relies on Clone keeping node IDs, unlike CloneNewID.
						roots[0] = new Eq(new Var(varName + "_1", null), joinedRoot.GetRight().Clone());
						roots[1] = new Eq(new Var(varName + "_2", null), joinedRoot.GetRight().Clone());
						// replace +- by + in the first root and by - in the second
						INode pm0 = roots[0].getNodeFromID(pm3.getID());
						INode pm11 = roots[1].getNodeFromID(pm3.getID());

						// In the first root the ± becomes +, or just the square-root term when
						// there is no left operand. In the second root it becomes -, keeping a
						// missing left operand missing, which gives a unary minus.
						if (pm0.GetLeft() != null)
						{
							MathEngine.replace(new Plus(pm0.GetLeft().Clone(), pm0.GetRight().Clone()), pm0, roots);
						}
						else
							MathEngine.replace(pm0.GetRight().Clone(), pm0, roots);
						
						MathEngine.replace(new Minus(pm11.GetLeft() != null ? pm11.GetLeft().Clone() : null, pm11.GetRight().Clone()), pm11, roots);
						
						// The IDs are replaced only after every ID-based lookup on the two roots
						// is done.
						BaseNode.replaceIDs(roots[0]);
						BaseNode.replaceIDs(roots[1]);
						
						equation.addCommentStage(SolverLocalizer.getFirstSolution());

						equation.currentStage.getRoots()[0] = roots[0];
						equation.saveRootsForStep();
						
						VarToSolve varToSolve1 = new VarToSolve(varName + "_1", 0);
						// x_1 is solved first. The second root is attempted only when the first
						// ends as OK, NotSolvable, AnySolution or NoSolution, and the overall
						// result becomes OK/Solved only when the second ends in one of those
						// states too. Any other status is returned as is.
						outcome = MathSolver.solveLinear(equation, new ByRef<VarToSolve>(varToSolve1), forFingerMove,MathContext.general,cantBeZero);
						if ((outcome.status == enumEquationSetStatus.OK) || (outcome.status == enumEquationSetStatus.NotSolvable)
							|| outcome.status == enumEquationSetStatus.AnySolution || outcome.status == enumEquationSetStatus.NoSolution)
						{
							equation.saveRootsForStep();
							equation.addCommentStage(SolverLocalizer.getSecondSolution());
							equation.currentStage.setRoots(new INode[] { roots[1] });
							VarToSolve varToSolve2 = new VarToSolve(varName + "_2", 0);
							outcome = MathSolver.solveLinear(equation, new ByRef<VarToSolve>(varToSolve2), forFingerMove,MathContext.general,cantBeZero);
							if ((outcome.status == enumEquationSetStatus.OK) || (outcome.status == enumEquationSetStatus.NotSolvable)
								|| outcome.status == enumEquationSetStatus.AnySolution || outcome.status == enumEquationSetStatus.NoSolution)
							{
								outcome = new SolverRes(enumEquationSetStatus.OK, new Reason(varName), 0, enumSolvingOp.Solved);
							}
						}
						 
					} else {
						// inequality
						if (stagesCountOnStart != equation.countMathStages())
						{
							String str = equation.getFirstMathStage().getStrategy();
							if (str == null || str.length() == 0)
								equation.getFirstMathStage().setStrategy(SolverLocalizer.getFirstCleanUp().text);
						}
						INode node4ac =
							TimesFracChain.createTimes(
								new Num(4.0),
								coeffs1.a.isOne()? 
										new Num(coeffs1.c) : coeffs1.c.isOne() ?
										new Num(coeffs1.a) : TimesFracChain.createTimes(new Num(coeffs1.a), new Num(coeffs1.c)));
						INode disc = new Sqrt(new Minus(
								new Exp(new Num(coeffs1.b), new Num(2.0)),
								node4ac.Clone()));
							
						INode node2a = 
							coeffs1.a.isOne()?  
									new Num(2.0) : coeffs1.a.isMinusOne() ?
									new Num(-2.0) : TimesFracChain.createTimes(new Num(2.0), new Num(coeffs1.a));
						// root1 is (-b - sqrt(disc))/2a and root2 is (-b + sqrt(disc))/2a.
						// splitInequalityToCases orders them by value and returns false when
						// either cannot be evaluated, which makes the inequality NotSolvable here.
						INode root1 = new Frac(new Minus(new Minus(null, new Num(coeffs1.b)), disc.Clone()), node2a.Clone());
						INode root2 = new Frac(new Plus(new Minus(null, new Num(coeffs1.b)), disc.Clone()), node2a.Clone());
							
						if (!splitInequalityToCases(root1, root2, coeffs1,equation, varToSolve, varName))
							return new SolverRes(enumEquationSetStatus.NotSolvable, SolverLocalizer.getFailed(), 0, null);
						equation.saveRootsForStep();

						// solve each of the two resulting inequalities
						INode[] rootsToSolve = MathEngine.cloneWithPos(equation.currentStage.getRoots());
						Relation rel = equation.currentStage.getRelation();
						equation.currentStage.setRoots(new INode[]{rootsToSolve[0]});

						equation.addCommentStage(SolverLocalizer.getFirstSolution());
						VarToSolve varToSolve1 = new VarToSolve(varName, 0);
						outcome = MathSolver.solveLinear(equation, new ByRef<VarToSolve>(varToSolve1), forFingerMove,MathContext.general,cantBeZero);
						if ((outcome.status == enumEquationSetStatus.OK) || (outcome.status == enumEquationSetStatus.NotSolvable)
							|| outcome.status == enumEquationSetStatus.AnySolution || outcome.status == enumEquationSetStatus.NoSolution)
						{
							equation.currentStage.setMarking(new SolvedMarking(0));
							equation.saveRootsForStep();
							equation.currentStage.setRoots(new INode[] { rootsToSolve[1] });
							equation.addCommentStage(SolverLocalizer.getSecondSolution());
							VarToSolve varToSolve2 = new VarToSolve(varName, 0);
							outcome = MathSolver.solveLinear(equation, new ByRef<VarToSolve>(varToSolve2), forFingerMove,MathContext.general,cantBeZero);
							if ((outcome.status == enumEquationSetStatus.OK) || (outcome.status == enumEquationSetStatus.NotSolvable)
								|| outcome.status == enumEquationSetStatus.AnySolution || outcome.status == enumEquationSetStatus.NoSolution)
							{
								equation.currentStage.setMarking(new SolvedMarking(0));
								equation.saveRootsForStep();

								equation.addCommentStage(SolverLocalizer.getTherefore());
								equation.currentStage.setRoots(rootsToSolve);
								equation.currentStage.setRelation(rel);
								equation.currentStage.setMarking(new SolvedMarking(-1));
								equation.saveRootsForStep();
								
								equation.currentStage.setStageType(enumEquationStageType.Graph);
								equation.saveRootsForStep();
								// After the concluding stage, a graph stage is added showing the
								// parabola. Its root is written in x, whatever the solved
								// variable's name.
								equation.addCommentStage(SolverLocalizer.getTheExpessionGraph(), null, new Eq(new Var("y", null), coeffs1.toChain(varName)));
								equation.currentStage.setStageType(enumEquationStageType.Graph);
								equation.currentStage.graphData = new GraphData(enumGraphType.Quadratic);
								equation.currentStage.setRoots(new Eq(new Var("y",null), coeffs1.toChain("x")));
								outcome = new SolverRes(enumEquationSetStatus.OK, new Reason(varName), 0, enumSolvingOp.SplitInequalities);
							}
						}
					}
				}
			} 
		}
		return outcome;
	}
	
	/**
	 * Factors ax^2+bx+c=0 by splitting the middle term. It moves every term to the left and
	 * normalises a to be positive. When b/a and c/a are whole numbers it divides through by a. It
	 * then writes bx as v1·x + v2·x with v1+v2 = b and v1·v2 = a·c. The four terms are grouped in
	 * pairs, the shared factor is pulled out, and each factor is solved linearly as x_1 and x_2.
	 * Example: x^2+5x+6 gives x^2+3x+2x+6, then x(x+3)+2(x+3), then (x+2)(x+3)=0.
	 */
	private static SolverRes solveByFactoring(Equation equation, VarToSolve varToSolve, QuadCoeffs coeffs,Vector<INode> cantBeZero,MathContext context)
	{
		SolverRes outcome = null;
		equation.setProblemType(enumProblemType.QuadraticFactoring);
		String varName = varToSolve.varName;
		
		INode root;
		INode node = equation.currentStage.getRoots()[0];
		boolean changed = true;
		int iterationsToGo = 100;
		// Same move loop as in the formula path: variable terms from the right to the left, then
		// numbers. Error makes the equation NotSolvable, and a Failed numeric move ends the loop.
		while (changed && --iterationsToGo > 0)
		{
			changed = false;
			root = equation.currentStage.getRoots()[0];
				
			enumSolveEqStatus moveRes;
			if ((moveRes = MathSolver.findAndMove(root.GetRight(), root.GetLeft(), varName,0, equation)) == enumSolveEqStatus.OK)
				changed = true;
			else if (moveRes == enumSolveEqStatus.Failed)
			{
				// then move the numbers to the left
				enumSolveEqStatus numMoveRes;
				if ((numMoveRes = MathSolver.findAndMove(root.GetRight(), root.GetLeft(), "num",0, equation)) == enumSolveEqStatus.Error)
				{
					outcome = new SolverRes(enumEquationSetStatus.NotSolvable, null, 0,null);
					return outcome;
				}
				else if (numMoveRes == enumSolveEqStatus.OK)
					changed = true;
				else if (numMoveRes == enumSolveEqStatus.Failed)
					break;
			}
		}
		if (iterationsToGo <= 0) {
			return new SolverRes(enumEquationSetStatus.EndlessLoop, SolverLocalizer.getFailed(), 0,null);
		}

		MathSolver.solveNodeOnly(equation, equation.currentStage.getRoots()[0], equation.currentStage.getRoots()[0].GetLeft(), new ByRef<VarToSolve>(varToSolve), context);
		boolean changedCoeffs = false;
		// A negative a negates all three coefficients, so -x^2+x+6=0 is handled as x^2-x-6=0.
		if (coeffs.a.Value < 0)
		{
			changedCoeffs = true;
			coeffs.a = coeffs.a.negative();coeffs.b = coeffs.b.negative();coeffs.c = coeffs.c.negative();
		}
		// 4x^2-8x=0 ---> x^2-2x=0
		if (!coeffs.a.isOne() && NumType.Divide(coeffs.b,coeffs.a).isInt() && NumType.Divide(coeffs.c,coeffs.a).isInt() )
		{
			changedCoeffs = true;
			coeffs.c = NumType.Divide(coeffs.c,coeffs.a);
			coeffs.b = NumType.Divide(coeffs.b,coeffs.a);
			coeffs.a = new NumType(1.0);
		}
		// A step is recorded and the root rebuilt from the coefficients only when one of the two
		// normalisations above changed them.
		if (changedCoeffs) {
			equation.saveRootsForStep();
			equation.setRoots(new INode[] { new Eq(coeffs.toChain(varName),new Num(0.0)) });
		}
		if (coeffs.a.isOne()) {
		}
		// The left side is cast to PlusMinusChain, which relies on the earlier moves or the
		// rebuilt root leaving a chain there.
		PlusMinusChain pmOld = (PlusMinusChain)equation.currentStage.getRoots()[0].GetLeft();
		SplitMarking marking =  new SplitMarking(0);
		marking.setFrom(pmOld.sons[1].node);
		equation.currentStage.setMarking(new SplitMarking(0));
		equation.saveRootsForStep();
		
		// Split b
		NumType v1, v2;
		// The strategy text depends on whether a is 1, and the <a>, <b> and <c> placeholders are
		// filled with the current coefficient values.
		String str;
		if (coeffs.a.isOne()) {
			equation.setProblemType(enumProblemType.QuadraticFactoringA1);
			str = SolverLocalizer.getQuadFactorizeA1Strategy().toString();
			str = Utils.replace(str, "<a>", coeffs.a.toString());
			str = Utils.replace(str, "<b>", coeffs.b.toString());
			str = Utils.replace(str, "<c>", coeffs.c.toString());
		}
		else {
			str = SolverLocalizer.getQuadFactorizeANot1Strategy().toString();
			str = Utils.replace(str, "<a>", coeffs.a.toString());
			str = Utils.replace(str, "<b>", coeffs.b.toString());
			str = Utils.replace(str, "<c>", coeffs.c.toString());
		}
		equation.setStrategy(str);	
		// v1 = (b + sqrt(b^2-4ac))/2 and v2 = (b - sqrt(b^2-4ac))/2, so v1+v2 = b and v1·v2 = a·c.
		// For x^2+5x+6: sqrt(25-24) = 1, so v1=3 and v2=2.
		v1 = NumType.Divide(NumType.add(coeffs.b, NumType.sqrt(NumType.subtract(NumType.Mult(coeffs.b, coeffs.b),NumType.Mult(new NumType(4.0),NumType.Mult(coeffs.a, coeffs.c))))),new NumType(2.0));
		v2 = NumType.Divide(NumType.subtract(coeffs.b, NumType.sqrt(NumType.subtract(NumType.Mult(coeffs.b, coeffs.b),NumType.Mult(new NumType(4.0),NumType.Mult(coeffs.a, coeffs.c))))),new NumType(2.0));
			
		equation.currentStage.setRoots(new INode[] { 
			new Eq(new Plus(new Num(v1), new Num(v2)), new Num(coeffs.b)),
			new Eq(TimesFracChain.createTimes(new Num(v1), new Num(v2)), new Num(coeffs.c)) });
			
		equation.saveRootsForStep();
	
		PlusMinusChain pmLeft = new PlusMinusChain();
		if (coeffs.a.isOne())
			pmLeft.addSon(new Exp(new Var(varName, null), new Num(2.0)),Op.Plus);
		else
			pmLeft.addSon(TimesFracChain.createTimes(new Num(coeffs.a), new Exp(new Var(varName, null), new Num(2.0))),Op.Plus);
		// Each split term is written with the absolute value of its coefficient, and its sign goes
		// into the chain op; the constant term is written the same way.
		pmLeft.addSon(TimesFracChain.createTimes(new Num(v1.abs()), new Var(varName, null)), v1.Value > 0 ? Op.Plus : Op.Minus);
		pmLeft.addSon(TimesFracChain.createTimes(new Num(v2.abs()), new Var(varName, null)), v2.Value > 0 ? Op.Plus : Op.Minus);
		pmLeft.addSon(new Num(coeffs.c.abs()), coeffs.c.Value > 0 ? Op.Plus : Op.Minus);
		equation.currentStage.setRoots(new INode[] { new Eq(pmLeft, new Num(0.0)) });
		CollectMarking m = new CollectMarking(0);
		m.setFrom(new INode[] { pmLeft.sons[0].node, pmLeft.sons[1].node, pmLeft.sons[2].node, pmLeft.sons[3].node });
		equation.currentStage.setMarking(m);
		equation.saveRootsForStep();
		
		// factor out the first two terms
		AfterTzimtzum at1 = MathEngine.canTzimtzumFrac(pmLeft.sons[0].node,pmLeft.sons[1].node,MathContext.general);
			
		PlusMinusChain lChain = new PlusMinusChain();
		lChain.addSon(at1.getRep(0),pmLeft.sons[0].op);
		lChain.addSon(at1.getRep(1),pmLeft.sons[1].op);
		INode left = TimesFracChain.createTimes(at1.residue.Clone(), lChain);
		
		// factor out the last two terms
		AfterTzimtzum at2 = MathEngine.canTzimtzumFrac(pmLeft.sons[2].node,pmLeft.sons[3].node,MathContext.general);
		if (at2 == null) // no common factor: the pair is taken out with 1
			at2 = new AfterTzimtzum(pmLeft.sons[2].node, Monom.create(pmLeft.sons[2].node).getNode(),
					pmLeft.sons[3].node, Monom.create(pmLeft.sons[3].node).getNode(), Num.One());
			
		PlusMinusChain rChain = new PlusMinusChain();
		rChain.addSon(at2.getRep(0),Op.Plus);
		// The sign of the third term is pulled in front of the second pair, so the fourth term's
		// op is combined with it. Example: in x^2-2x-3x+6, the pair -3x+6 becomes 3(x-2) and is
		// subtracted.
		rChain.addSon(at2.getRep(1),pmLeft.sons[3].op.combine(pmLeft.sons[2].op));
		INode right = TimesFracChain.createTimes(at2.residue.Clone(), rChain);
		
		// The two halves are joined with plus when the first and third terms have the same sign
		// op, and with minus otherwise.
		if (pmLeft.sons[0].op == pmLeft.sons[2].op)
			equation.currentStage.setRoots( new INode[] { new Eq(new Plus(left, right), new Num(0.0)) });
		else
			equation.currentStage.setRoots( new INode[] { new Eq(new Minus(left, right), new Num(0.0)) });
			
		m = new CollectMarking(0);
		m.setFrom(new INode[] { lChain, rChain });
		equation.currentStage.setMarking(m);
		equation.saveRootsForStep();
		// The residues of both pairs form the first factor, and the first pair's remaining chain
		// is the second; for the running example this gives (x+2)(x+3)=0.
		PlusMinusChain lCoeff = new PlusMinusChain();
		lCoeff.addSon(at1.residue.Clone(), Op.Plus);
		lCoeff.addSon(at2.residue.Clone(), pmLeft.sons[0].op == pmLeft.sons[2].op ? Op.Plus : Op.Minus);
		equation.currentStage.setRoots(new INode[] { new Eq(TimesFracChain.createTimes(lCoeff.CloneNewID(),lChain.CloneNewID()), new Num(0.0)) });
		equation.saveRootsForStep();
		
		
		INode [] roots;
		try {
			roots = new INode[2];
			// Each factor is set to zero with its variable renamed to x_1 or x_2. A failure while
			// renaming prints the stack trace and returns Error.
			roots[0] = MathEngine.assignInSubtree(new Eq(lCoeff.CloneNewID(),new Num(0.0)), varName, new Var(varName + "_1", null));
			roots[1] = MathEngine.assignInSubtree(new Eq(lChain.CloneNewID(),new Num(0.0)), varName, new Var(varName + "_2", null));
		} catch (Exception e) {
			e.printStackTrace();
			outcome = new SolverRes(enumEquationSetStatus.Error, SolverLocalizer.getFailed(), 0, enumSolvingOp.Solved);
			return outcome;
		}
			
		equation.currentStage.setRoots(roots);
		equation.setStrategy(SolverLocalizer.getCIsZeroFactorize(),null,null);
		equation.currentStage.setRelation(Relation.OR);
		equation.saveRootsForStep();
		
		// Each factor is solved linearly, first x_1 and then x_2, with the same set of statuses
		// allowing the second solve and leading to OK/Solved.
		equation.currentStage.setRoots(new INode[] { roots[0].Clone()});
		VarToSolve varToSolve1 = new VarToSolve(varName + "_1", 0);
		outcome = MathSolver.solveLinear(equation, new ByRef<VarToSolve>(varToSolve1), false,MathContext.general,cantBeZero);
			
		if ((outcome.status == enumEquationSetStatus.OK) || (outcome.status == enumEquationSetStatus.NotSolvable)
			|| outcome.status == enumEquationSetStatus.AnySolution || outcome.status == enumEquationSetStatus.NoSolution)
		{
			equation.saveRootsForStep();
			equation.currentStage.setRoots(new INode[] { roots[1] });
			VarToSolve varToSolve2 = new VarToSolve(varName + "_2", 0);
			outcome = MathSolver.solveLinear(equation, new ByRef<VarToSolve>(varToSolve2), false,MathContext.general,cantBeZero);
			if ((outcome.status == enumEquationSetStatus.OK) || (outcome.status == enumEquationSetStatus.NotSolvable)
				|| outcome.status == enumEquationSetStatus.AnySolution || outcome.status == enumEquationSetStatus.NoSolution)
			{
				outcome = new SolverRes(enumEquationSetStatus.OK, new Reason(varName), 0, enumSolvingOp.Solved);
			}
		}
		return outcome;
	}
	
	/**
	 * Solves ax^2+bx+c=0 by completing the square. It moves every term to the left and computes k
	 * = b/(2·sqrt(a)). It then rewrites the left side as ax^2 + 2·sqrt(a)·k·x + k^2 plus the
	 * residue c - k^2, and the residue is moved to the right to give (sqrt(a)·x + k)^2 = k^2 - c.
	 * A negative right side means no solution. Otherwise ± roots are taken and two linear
	 * equations are solved. Example: x^2+6x+5 gives k=3 and residue -4, then (x+3)^2 = 4, x = -3 ±
	 * 2, so x_1 = -1 and x_2 = -5.
	 */
	private static SolverRes solveBySquare(Equation equation, VarToSolve varToSolve, QuadCoeffs coeffs,Vector<INode> cantBeZero,MathContext context)
	{
		SolverRes outcome = null;
		String varName = varToSolve.varName;
		INode root = equation.currentStage.getRoots()[0];
		boolean changed = true;
		int iterationsToGo = 100;
		while (changed && --iterationsToGo > 0)
		{
			changed = false;
			root = equation.currentStage.getRoots()[0];
				
			enumSolveEqStatus moveRes;
			if ((moveRes = MathSolver.findAndMove(root.GetRight(), root.GetLeft(),varName,0, equation)) == enumSolveEqStatus.OK)
				changed = true;
			else if (moveRes == enumSolveEqStatus.Failed)
			{
				// then move the numbers to the left
				enumSolveEqStatus numMoveRes;
				if ((numMoveRes = MathSolver.findAndMove(root.GetRight(), root.GetLeft(), "num",0, equation)) == enumSolveEqStatus.Error)
				{
					outcome = new SolverRes(enumEquationSetStatus.NotSolvable, null, 0,null);
					return outcome;
				}
				else if (numMoveRes == enumSolveEqStatus.OK)
					changed = true;
				else if (numMoveRes == enumSolveEqStatus.Failed)
					break;
			}
		}
		if (iterationsToGo <= 0) {
			return new SolverRes(enumEquationSetStatus.EndlessLoop, SolverLocalizer.getFailed(), 0,null);
		}

		MathSolver.solveNodeOnly(equation, equation.currentStage.getRoots()[0], equation.currentStage.getRoots()[0].GetLeft(), new ByRef<VarToSolve>(varToSolve), context);

		// c == -b^2/4a
		boolean useES = false;
		// useES is true when c equals -(b·b)/(4a); in that case the roots are not saved as a step
		// before the expanded chain replaces them.
		useES = coeffs.c.isEqual(NumType.Divide(NumType.Mult(coeffs.b,coeffs.b),NumType.Mult(coeffs.a, new NumType(4.0))).negative());

		if (!useES)
			equation.saveRootsForStep();

		PlusMinusChain chain = new PlusMinusChain();
		// The x^2 term's sign goes into the chain op and the magnitude of a into the coefficient,
		// with the coefficient left out when a is ±1.
		if (coeffs.a.isOne())
			chain.addSon(new Exp(new Var(varName, null), new Num(2.0)), Op.Plus);
		else if (coeffs.a.isMinusOne())
			chain.addSon(new Exp(new Var(varName, null), new Num(2.0)), Op.Minus);
		else if (coeffs.a.sign() < 0)
			chain.addSon(TimesFracChain.createTimes(new Num(coeffs.a.negative()), new Exp(new Var(varName, null), new Num(2.0))), Op.Minus);
		else
			chain.addSon(TimesFracChain.createTimes(new Num(coeffs.a), new Exp(new Var(varName, null), new Num(2.0))), Op.Plus);

		// asqrt and bOver2Sqrta are exact NumType results; bOver2Sqrta is the k of the completed
		// square.
		NumType asqrt = NumType.sqrt(coeffs.a);
		NumType bOver2Sqrta = NumType.Divide(coeffs.b, NumType.Mult(new NumType(2, 1), asqrt));

		// middle term: 2*sqrt(a)*(b/(2sqrt(a)))*x
		Op op = Op.Plus;
		TimesFracChain tfchain = new TimesFracChain();
		tfchain.addSon(new NodeOp(new Num(2.0),Op.Times));
		// The middle term is built as 2 · |sqrt(a)| · |k| · x. Each negative factor flips the op
		// once, so two negatives cancel. Factors of magnitude one are left out.
		if (asqrt.sign() > 0) {
			if (!asqrt.isOneOrMinusOne())
				tfchain.addSon(new NodeOp(new Num(asqrt),Op.Times));
		}
		else
		{
			if (!asqrt.isOneOrMinusOne())
				tfchain.addSon(new NodeOp(new Num(asqrt.negative()),Op.Times));
			op = op.getFlippedOp();						
		}
		if (bOver2Sqrta.sign() > 0) {
			if (!bOver2Sqrta.isOne())
				tfchain.addSon(new NodeOp(new Num(bOver2Sqrta),Op.Times));
		}
		else {
			if (!bOver2Sqrta.isMinusOne())
				tfchain.addSon(new NodeOp(new Num(bOver2Sqrta.negative()),Op.Times));
			op = op.getFlippedOp();						
		}
		tfchain.addSon(new NodeOp(new Var(varName, null),Op.Times));
		chain.addSon(tfchain, op);
			
		// complete the square
		NumType comp = NumType.Mult(bOver2Sqrta,bOver2Sqrta);
		chain.addSon(new Num(comp), Op.Plus);

		// The residue is what must be added after k^2 to keep the expression equal to the
		// original. Example: c=5 and k^2=9 give a residue of -4.
		NumType residue = NumType.subtract(coeffs.c,comp);
		if (residue.sign() > 0) {
			chain.addSon(new Num(residue), Op.Plus);
		}
		else{
			chain.addSon(new Num(residue.negative()), Op.Minus);
		}
		equation.currentStage.getRoots()[0] = new Eq(chain, new Num(0.0));
		equation.saveRootsForStep();

	
		// The last son is the residue term, which is moved to the right side with its sign
		// flipped. A positive residue r gives -(r), otherwise |r|. The term is then removed from
		// the chain.
		NodeOp son = chain.sons[chain.sons.length-1];
		Num node = (Num)son.node;
		if (residue.sign() > 0) {
			equation.currentStage.getRoots()[0].SetRight(new Minus(null, son.node.Clone()));
		}
		else {
			equation.currentStage.getRoots()[0].SetRight(new Num(residue.negative()));
		}

		chain.removeSon(chain.sons.length - 1);
		INode nodes[] = NodeParser.Parse("(a+b)^2=a^2+2ab+b^2");

		equation.setLastComment(SolverLocalizer.getUsingFormula(),null,nodes[0],0);
		// The first three terms are replaced by their square: (x ± k)^2 when sqrt(a) is 1, and
		// (sqrt(a)·x ± k)^2 otherwise, with the sign taken from k.
		if (asqrt.isOne())
		{
			if (bOver2Sqrta.sign() > 0)
			{
				equation.currentStage.getRoots()[0] = new Eq(new Exp(new Plus(new Var(varName, null),new Num(bOver2Sqrta)), new Num(2.0)),equation.currentStage.getRoots()[0].GetRight().Clone());
			} else {
				equation.currentStage.getRoots()[0] = new Eq(
						new Exp(new Minus(new Var(varName, null),new Num(bOver2Sqrta.negative())), new Num(2.0)),
						equation.currentStage.getRoots()[0].GetRight().Clone());
			}
		}
		else {
			if (bOver2Sqrta.sign() > 0) {
				equation.currentStage.getRoots()[0] =
				new Eq(
						new Exp(
								new Plus(
										TimesFracChain.createTimes(new Num(asqrt), new Var(varName,null)),
										new Num(bOver2Sqrta)),
								new Num(2.0)),
						equation.currentStage.getRoots()[0].GetRight().Clone());
			} else {
				equation.currentStage.getRoots()[0] = 
				new Eq(
						new Exp(new Minus(
								TimesFracChain.createTimes(new Num(asqrt), new Var(varName,null)),
								new Num(bOver2Sqrta.negative())),
						new Num(2.0)),
						equation.currentStage.getRoots()[0].GetRight().Clone());
			}
		}

		// A positive residue leaves the square equal to a negative number, so the stage is marked
		// NoSolution and the result is still OK/Solved.
		if (residue.sign() > 0)// the square equals a negative number
		{
			equation.currentStage.setStageType(enumEquationStageType.NoSolution);
			equation.setStrategy(SolverLocalizer.getSqrtOfNegative(),null,null);
			outcome = new SolverRes(enumEquationSetStatus.OK, null, 0, enumSolvingOp.Solved);
		}
		else
		{
			equation.saveRootsForStep();
			equation.setLastComment(SolverLocalizer.getSqrtBothSides(),null,null,0);
			// l is the base of the square, so the step shows sqrt(a)·x + k = ±sqrt(right side).
			INode l = equation.currentStage.getRoots()[0].GetLeft().GetLeft().Clone();
			INode r = new PlusOrMinus(null, new Sqrt(equation.currentStage.getRoots()[0].GetRight().Clone()));
			equation.currentStage.getRoots()[0] = new Eq(l,r);
			
			INode sqrtResidue = equation.currentStage.getRoots()[0].GetRight().GetRight();
			try
			{
				// Replaces the square root with its value when it evaluates; for example, sqrt(4)
				// becomes 2.
				NumType val = sqrtResidue.Eval();
				equation.saveRootsForStep();
				equation.replace(new Num(val), sqrtResidue);
			} catch (Exception e) {
				// Still not a number
			}
			equation.saveRootsForStep();

			// A residue of 0 means the square is 0, so the ± term is replaced by 0 and a single
			// linear equation is solved.
			if (residue.isZero())
			{
				equation.currentStage.getRoots()[0].SetRight(new Num(0.0));
				outcome = MathSolver.solveLinear(equation, new ByRef<VarToSolve>(new VarToSolve(varName, 0)), false,MathContext.general,cantBeZero);
			}
			else
			{
				// The left side becomes the x term alone, and -k is placed as the left operand of
				// the ±. Example: x+3 = ±2 becomes x = -3 ± 2.
				equation.replace(equation.currentStage.getRoots()[0].GetLeft().GetLeft().Clone(), equation.currentStage.getRoots()[0].GetLeft());
				equation.currentStage.getRoots()[0].GetRight().SetLeft(new Num(bOver2Sqrta.negative()));
				equation.saveRootsForStep();
				PlusOrMinus pom = ((PlusOrMinus)equation.currentStage.getRoots()[0].GetRight());
				INode[] roots = new INode[2];
				// When sqrt(a) is 1, the roots are -k + r and -k - r. Otherwise the ± form is
				// first shown divided by sqrt(a), and each root is that sum or difference over
				// sqrt(a).
				if (asqrt.isOne())
				{
					roots[0] = new Eq();
					roots[0].SetLeft(new Var(varName + "_1", null));
					roots[0].SetRight(new Plus(pom.GetLeft().Clone(), pom.GetRight().Clone()));
					roots[1] = new Eq();
					roots[1].SetLeft(new Var(varName + "_2", null));
					roots[1].SetRight(new Minus(pom.GetLeft().Clone(), pom.GetRight().Clone()));
				}
				else
				{
					equation.currentStage.getRoots()[0] = new Eq();
					equation.currentStage.getRoots()[0].SetLeft(new Var(varName, null));
					equation.currentStage.getRoots()[0].SetRight(new Frac(pom.Clone(), new Num(asqrt)));
					
					equation.saveRootsForStep();
					equation.setLastComment(SolverLocalizer.getDivideBy(), Op.Frac, new Num(asqrt), 0);

					roots[0] = new Eq();
					roots[0].SetLeft(new Var(varName + "_1", null));
					roots[0].SetRight(new Frac(new Plus(pom.GetLeft().Clone(),pom.GetRight().CloneNewID()), new Num(asqrt)));
					roots[1] = new Eq();
					roots[1].SetLeft(new Var(varName + "_2", null));
					roots[1].SetRight(new Frac(new Minus(pom.GetLeft().Clone(),pom.GetRight().CloneNewID()), new Num(asqrt)));
				}
				// x_1 is solved first, and x_2 only when the first result is OK, NotSolvable,
				// AnySolution or NoSolution; the result becomes OK/Solved only when both end in
				// one of those states.
				equation.currentStage.getRoots()[0] = roots[0];
				VarToSolve varToSolve1 = new VarToSolve(varName + "_1", 0);
				outcome = MathSolver.solveLinear(equation, new ByRef<VarToSolve>(varToSolve1), false,MathContext.general,cantBeZero);
				if ((outcome.status == enumEquationSetStatus.OK) || (outcome.status == enumEquationSetStatus.NotSolvable)
					|| outcome.status == enumEquationSetStatus.AnySolution || outcome.status == enumEquationSetStatus.NoSolution)
				{
					equation.saveRootsForStep();
					equation.currentStage.setRoots(new INode[] { roots[1] });
					VarToSolve varToSolve2 = new VarToSolve(varName + "_2", 0);
					outcome = MathSolver.solveLinear(equation, new ByRef<VarToSolve>(varToSolve2), false,MathContext.general,cantBeZero);
					if ((outcome.status == enumEquationSetStatus.OK) || (outcome.status == enumEquationSetStatus.NotSolvable)
						|| outcome.status == enumEquationSetStatus.AnySolution || outcome.status == enumEquationSetStatus.NoSolution)
					{
						outcome = new SolverRes(enumEquationSetStatus.OK, new Reason(varName), 0, enumSolvingOp.Solved);
					}
				}
			}
		}
		return outcome;
	}
	
	// root1 and root2 are swapped if needed so that root1 is the smaller one
	private static boolean splitInequalityToCases(INode root1, INode root2, QuadCoeffs coeffs, Equation equation, VarToSolve varToSolve, String varName) 
	{
		boolean result = false;
		try
		{
			if (root2.Eval().Value < root1.Eval().Value)
			{
				INode tmp = root1; root1 = root2; root2 = tmp;
			}
		}
		catch (Exception e)
		{
			return false;
		}
		
		INode root = equation.currentStage.getRoots()[0];
		boolean betweenRoots = root.isAny(NodeType.lt, NodeType.le) ^ coeffs.a.Value < 0;
		boolean softCondition = root.isAny(NodeType.le, NodeType.ge);	// If true then add equality for resulting inequalities

		// positive together with betweenRoots only chooses which explanation text is shown. A
		// non-matching pair means the expression is negative between the roots, and a matching
		// pair means it is positive there.
		boolean positive = root.isAny(NodeType.ge, NodeType.gt);
				
		equation.addCommentStage(SolverLocalizer.getWeWantQuadInequality(varName), null, root);
		// The comment stage shows the equality version of the inequality, whose two solutions are
		// recorded next as an AND pair of x = root.
		INode rootEq = new Eq(root.GetLeft().Clone(), root.GetRight().Clone());
		equation.addCommentStage(SolverLocalizer.getSoWeStudyWhen(),null,rootEq);
		equation.addCommentStage(SolverLocalizer.getThereAreTwoSolutions());
					
		equation.currentStage.setRoots(new INode[] {
			new Eq(new Var(varName, null), root1.Clone()),
			new Eq(new Var(varName, null), root2.Clone())});
					
		equation.currentStage.setRelation(Relation.AND);
		equation.saveRootsForStep();
		// The original inequality is put back while the math is hidden, so the explanation stage
		// shows only text.
		equation.currentStage.setRoots(root.Clone());
		equation.currentStage.hideMath();						

		if (positive)
		{
			if (betweenRoots)
			{
				equation.currentStage.setStrategy(SolverLocalizer.getPositiveBetweenSolutionsStrategy(varName).text);
				equation.currentStage.setComment(SolverLocalizer.getPositiveBetweenSolutions(varName));
			}
			else {
				equation.currentStage.setStrategy(SolverLocalizer.getNegativeBetweenSolutionsStrategy(varName).text);
				equation.currentStage.setComment(SolverLocalizer.getNegativeBetweenSolutions(varName).text);
			}
		}
		else
		{
			if (betweenRoots)
			{
				equation.currentStage.setStrategy(SolverLocalizer.getNegativeBetweenSolutionsStrategy(varName).text);
				equation.currentStage.setComment(SolverLocalizer.getNegativeBetweenSolutions(varName).text);
			}
			else {
				equation.currentStage.setStrategy(SolverLocalizer.getPositiveBetweenSolutionsStrategy(varName).text);
				equation.currentStage.setComment(SolverLocalizer.getPositiveBetweenSolutions(varName).text);
			}
		}
		equation.saveRootsForStep();
		equation.currentStage.showMath();
										
		if (betweenRoots)
		{
			equation.currentStage.setRelation(Relation.AND);
			if (softCondition)
				equation.currentStage.setRoots(new INode[] { 
					new Ge(new Var(varName, null), root1.Clone()),
					new Le(new Var(varName, null), root2.Clone()) });
			else
				equation.currentStage.setRoots(new INode[] { 
					new Gt(new Var(varName, null), root1.Clone()),
					new Lt(new Var(varName, null), root2.Clone()) });
		}
		else
		{
			equation.currentStage.setRelation(Relation.OR);
			if (softCondition)
				equation.currentStage.setRoots(new INode[] {
					new Le(new Var(varName, null), root1.Clone()),
					new Ge(new Var(varName, null), root2.Clone()) });
			else
				equation.currentStage.setRoots(new INode[] {
					new Lt(new Var(varName, null), root1.Clone()),
					new Gt(new Var(varName, null), root2.Clone()) });
		}
		result = true;
		return result;
	}

	// true if the equation has two integer roots
	private static boolean canSolveByTrinom(QuadCoeffs coeffs,Equation equation,int rootInd)
	{
		boolean solvable = false;
		if (equation.currentStage.getRoots()[rootInd].GetNodeType() == NodeType.equal)
		{
			if (coeffs.a != null && !coeffs.a.isZero() && coeffs.b != null && !coeffs.b.isZero() && coeffs.c != null && !coeffs.c.isZero())
			{
				NumType v1, v2, root;
				root = NumType.subtract(NumType.Mult(coeffs.b, coeffs.b),NumType.Mult(new NumType(4,1),NumType.Mult(coeffs.a, coeffs.c)));
				v1 = NumType.Divide(NumType.add(coeffs.b.negative(), NumType.sqrt(root)),NumType.Mult(new NumType(2,1),coeffs.a));// (-b+sqrt(b^2-4ac))/2a
				v2 = NumType.Divide(NumType.subtract(coeffs.b.negative(), NumType.sqrt(root)),NumType.Mult(new NumType(2,1),coeffs.a));// (-b-sqrt(b^2-4ac))/2a
				if (v1.isInt() && v2.isInt())
					solvable = true;
			}
		}
		return solvable;
	}
	
	/**
	 * Accepts either a quadratic equation or a y = quadratic-in-x graph request.
	 */
	public static boolean canHandle(Equation e)
	{
		return MathEngine.isQuadraticEquation(e) || isGraphMode(e);
	}
	
	/**
	 * Entry point. A graph request is answered by solving for y=0 and then stating the vertex.
	 * Other input must be a quadratic equation or inequality, is solved for the first variable
	 * found, and goes through prepare. It is passed to the formula or factoring method unless
	 * prepare already marked the stage as solved. Returns Error when the input is not quadratic or
	 * has no variables.
	 */
	public static SolverRes solveQuadratic(Equation equation, boolean forFingerMove,MathContext context,Vector<INode> cantBeZero)
	{
		SolverRes res;
		int startingStageCount = equation.getStagesCount();
		INode root;
		
		if (isGraphMode(equation))
		{
			equation.setProblemType(enumProblemType.GraphQuadratic);
			equation.currentStage.setStrategy(SolverLocalizer.getDrawQuadGraphStrategy().text);
			root = equation.currentStage.getRoots()[0];
			
			INode yNode, nonYNode;
			if (root.GetLeft().isVar("Y"))
			{
				yNode = root.GetLeft();
				nonYNode = root.GetRight();
			} else {
				yNode = root.GetRight();
				nonYNode = root.GetLeft();
			}
			
			equation.currentStage.hideMath();
			equation.currentStage.setComment(SolverLocalizer.getQuadGraph());
			equation.saveRootsForStep();
			
			equation.currentStage.setComment(SolverLocalizer.getSolveForY0());
			equation.saveRootsForStep();
			equation.currentStage.showMath();
			
			// substitute y=0
			QuadCoeffs coeffsY = QuadCoeffs.create(equation.currentStage.getRoots()[0],"y");
			try {
				// Setting y to 0 removes y, so the recursive solveQuadratic call below no longer
				// sees graph mode and solves the x equation for the crossings.
				equation.currentStage.getRoots()[0] = MathEngine.assignInSubtree(equation.currentStage.getRoots()[0],"y", new Num(0.0));
			} catch (Exception e) {
				res = new SolverRes(enumEquationSetStatus.Error, Reason.NoSolution,-1,null);
				return res;
			}
			equation.sortChains( false,true);
			
			VarToSolve varToSolve = new VarToSolve("x",0);
			QuadCoeffs coeffs = QuadCoeffs.create(equation.currentStage.getRoots()[0], varToSolve.varName);

			if (!coeffsY.a.isZero()) {
				// non quadratic
				res = new SolverRes(enumEquationSetStatus.Error, Reason.NoSolution,-1,null);
				return res;
			}
			
			// When y's linear coefficient is positive, the x coefficients are negated; the sign of
			// a then decides below between a minimum and a maximum.
			if (coeffsY.b.Value > 0)
			{
				coeffs.negate();
			}
			
			res = prepare(equation,varToSolve,context);
			if (res.status == enumEquationSetStatus.OK)
			{
				// The crossings are solved only when prepare did not already finish with a Solved
				// marking; a failure there ends the graph request with that result.
				if (equation.currentStage.getMarking() == null || equation.currentStage.getMarking().getMarkingType() != enumMarkingType.Solved)
				{
					res = solveQuadratic(equation,false,context,cantBeZero);
	        		if (res.status != enumEquationSetStatus.OK) {
						return res;
        			}
				}
				
				equation.saveRootsForStep();
				equation.currentStage.hideMath();
				// vertex at x = -b/2a
				NumType extremum = NumType.Divide(coeffs.b.negative(), NumType.Mult(new NumType(2, 1),coeffs.a));
				if (coeffs.a.Value > 0)
				{
					equation.currentStage.setComment(SolverLocalizer.getLaughingParabola());
					equation.saveRootsForStep();
					equation.currentStage.setComment(SolverLocalizer.getMinPointAt(),null,
						new Eq(new Minus(null,new Frac(new Var("b",null),TimesFracChain.createTimes(new Num(2.0),new Var("a",null)))),new Num(extremum)));
				}
				else
				{
					equation.currentStage.setComment(SolverLocalizer.getCryingParabola());
					equation.saveRootsForStep();
					equation.currentStage.setComment(SolverLocalizer.getMaxPointAt(),null,
						new Eq(new Minus(null,new Frac(new Var("b",null),TimesFracChain.createTimes(new Num(2.0),new Var("a",null)))),new Num(extremum)));
				}
				equation.saveRootsForStep();
				res = new SolverRes(enumEquationSetStatus.OK, null,0,enumSolvingOp.Solved);
				
				equation.currentStage.setStageType(enumEquationStageType.Graph);
				equation.currentStage.graphData = new GraphData(enumGraphType.Quadratic);
				// The final graph stage shows a clone of the first stage's root, the original y =
				// ... equation, rather than the y=0 form.
				equation.currentStage.setRoots(equation.getFirstStage().getRoots()[0].Clone());
			}
		}
		else if (!MathEngine.isQuadraticEquationOrInEq(equation))
		{
			res = new SolverRes(enumEquationSetStatus.Error, SolverLocalizer.getUnableToSolve(),0, null);
			return res;
		} else {
			Vector<String> vars = MathEngine.getVarsList(equation.currentStage.getRoots());
			if (vars.isEmpty()) {
		  		res = new SolverRes(enumEquationSetStatus.Error, SolverLocalizer.getUnableToSolve(),0, null);
		        return res;
			} else {
				// Only the first variable found is solved for; the coefficients are read before
				// prepare rewrites the root.
				String varName = vars.get(0);
				VarToSolve varToSolve = new VarToSolve(varName,0);

				QuadCoeffs coeffs = QuadCoeffs.create(equation.currentStage.getRoots()[0], varToSolve.varName);				

				int stagesCount = equation.getStagesCount();
				res = prepare(equation,varToSolve,context);

				if (res != null && res.status == enumEquationSetStatus.OK)
				{
					// prepare may already have finished the solution, for example through its
					// square-root path, and then no further method runs.
					if (equation.currentStage.getMarking() == null || equation.currentStage.getMarking().getMarkingType() != enumMarkingType.Solved)
					{
						// These static flags record whether factoring is possible and which method
						// was chosen. They are overwritten on every call.
						SolverOptions.canUseTrinom = canSolveByTrinom(coeffs,equation,0);
						SolverOptions.showFormulaTrinomSwitch = SolverOptions.canUseTrinom;
						
						// The formula is used when factoring is not preferred, when the roots are
						// not both whole numbers, or when forFingerMove is set.
						if (!SolverOptions.useTrinomIfPossible || !SolverOptions.canUseTrinom || forFingerMove) {
							SolverOptions.usingTrinom = false;
							if (equation.currentStage.getRoots()[0].is(NodeType.equal))
								equation.addStrategy(startingStageCount,SolverLocalizer.getSolveByFormulaStrategy(),null,null);
							res = solveByFormula(equation, varToSolve, coeffs, forFingerMove,cantBeZero,context);
						} else {
							SolverOptions.usingTrinom = true;
							equation.addStrategy(stagesCount, SolverLocalizer.getSolveByTrinomStrategy(), null, new Var(varToSolve.varName, null));
							res = solveByFactoring(equation, varToSolve, coeffs,cantBeZero,context);
						}
					}
				}
			}
		}
		return res;
	}
	
	
	/**
	 * Saves a step, then rebuilds the root at varToSolve.rootInd as ax^2+bx+c with the chain on
	 * one side and 0 on the other. Coefficients of ±1 are left out, negative coefficients become
	 * subtracted magnitudes, and a zero c is left out. Example: a=-1, b=3, c=-2 gives -x^2+3x-2.
	 */
	private static void orderChain(Equation equation, VarToSolve varToSolve, QuadCoeffs coeffs)
	{
		equation.saveRootsForStep();
		// rebuild the side as ax^2+bx+c
		PlusMinusChain chainOrdered = new PlusMinusChain();
		if (coeffs.a.isOne())
			chainOrdered.addSon(new Exp(new Var(varToSolve.varName, null), new Num(2.0)),Op.Plus);
		else if (coeffs.a.isMinusOne())
			chainOrdered.addSon(new Exp(new Var(varToSolve.varName, null), new Num(2.0)),Op.Minus);
		else
			chainOrdered.addSon(TimesFracChain.createTimes(new Num(coeffs.a), new Exp(new Var(varToSolve.varName, null), new Num(2.0))),Op.Plus);

		if (coeffs.b.isOne())//if b = 1
			chainOrdered.addSon(new Var(varToSolve.varName, null), Op.Plus);
		else if (coeffs.b.isMinusOne())//b = -1
			chainOrdered.addSon(new Var(varToSolve.varName, null), Op.Minus);
		else if (coeffs.b.Value < 0)
			chainOrdered.addSon(TimesFracChain.createTimes(new Num(coeffs.b.negative()), new Var(varToSolve.varName, null)), Op.Minus);
		else// if b>0
			chainOrdered.addSon(TimesFracChain.createTimes(new Num(coeffs.b), new Var(varToSolve.varName, null)), Op.Plus);

		if (!coeffs.c.isZero()) {
			if (coeffs.c.Value < 0)
				chainOrdered.addSon(new Num(coeffs.c.negative()), Op.Minus);
			else
				chainOrdered.addSon(new Num(coeffs.c), Op.Plus);
		}

		INode root = equation.currentStage.getRoots()[varToSolve.rootInd];
		// If 0 was on the left, equalityOpOpposite builds the new root with the chain on the left;
		// otherwise equalityOpLike keeps the relation of the current root.
		if (root.GetLeft().isZero())
			equation.currentStage.getRoots()[varToSolve.rootInd] = EqualityOp.equalityOpOpposite(equation.currentStage.getRoots()[varToSolve.rootInd], chainOrdered, new Num(0.0));
		else
			equation.currentStage.getRoots()[varToSolve.rootInd] = EqualityOp.equalityOpLike(equation.currentStage.getRoots()[varToSolve.rootInd], chainOrdered, new Num(0.0));
	}

	public static boolean isGraphMode(Equation e)
	{
		// A null current stage is never graph mode.
		return e.currentStage == null ? false : isGraphMode(e.currentStage);
	}
	
	public static boolean isGraphMode(EquationStage stage)
	{
		boolean result = false;
		
		INode[] roots = stage.getRoots();
		// Only a stage with at most one root is checked, using its first root.
		if (roots.length <= 1)
		{
			INode root = roots[0];
			result = isGraphMode(root);
		}
		
		return result;
	}
	
	/**
	 * True only for an equality with exactly two variables, x and y (case ignored), where y stands
	 * alone as one side and the other side does not depend on y and is quadratic. Example: y =
	 * x^2+1 qualifies; x^2 + y = 3 does not, because neither side is y alone.
	 */
	public static boolean isGraphMode(INode root)
	{
	    if (root.GetNodeType() == NodeType.equal)
	    {
	    	Vector<String> vars = MathEngine.getVarsList(root);
	    	if (vars.size() == 2)
	    	{
	    		boolean xfound = false, yfound = false;
	    		for (int i = 0; i < vars.size(); i++)
	    			if (vars.get(i).equalsIgnoreCase("x"))
	    				xfound = true;
	    			else if (vars.get(i).equalsIgnoreCase("y"))
	    				yfound = true;
	    		
	    		if (xfound && yfound)
	    		{
	    			// y alone on one side, the other side independent of y
		    		INode otherSide = null;
    				if (root.GetLeft().isVar() && root.GetLeft().toFlatString().equalsIgnoreCase("y"))
	    			{
    					if (!MathEngine.dependsOn(root.GetRight(),"y"))
    						otherSide = root.GetRight();
	    			} else if (root.GetRight().isVar() && root.GetRight().toFlatString().equalsIgnoreCase("y")) {
	    				if (!MathEngine.dependsOn(root.GetLeft(),"y"))
	    					otherSide = root.GetLeft();
	    			}
	    			
	    			if (otherSide != null)
	    			{
	    				if (MathEngine.isQuadraticExpression(otherSide))
	    					return true;
	    			}
	    		}
	    	}
	    }
		return false;
	}
}
