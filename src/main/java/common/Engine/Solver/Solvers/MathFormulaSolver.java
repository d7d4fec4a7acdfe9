/*
 * Solves trigonometric equations with a breadth-first search over rewrites taken from a formula
 * bank. Solve first tries the direct solver on each queued equation. Otherwise it clones the
 * equation once for each way each formula matches, rewrites the clone, simplifies it, tries linear
 * solving and an identity check, and queues the clone unless its roots repeat an earlier stage.
 * The direct solver handles one equation with a sin, cos or tan node on one side and a numeric
 * other side, and inverts it into a general solution with an integer n. It can also reduce a
 * purely numeric root to a single number. All working state lives in the Equation objects passed
 * in, and most successful paths copy the winning clone's stages back into the original equation.
 */
package common.Engine.Solver.Solvers;

import common.Engine.Equation;
import common.Engine.Formula;
import common.Engine.FormulaBank;
import common.Engine.FormulaImplementation;
import common.Engine.MathContext;
import common.Engine.MathEngine;
import common.Engine.Solver.SolverLocalizer;
import common.Engine.Solver.SolverRes;
import common.Engine.Solver.SolverStepRes;
import common.Engine.Solver.VarToSolve;
import common.Engine.Solver.enumProblemType;
import common.Engine.Solver.enumSolveEqStatus;
import common.Engine.Solver.enumSolvingOp;
import common.Engine.SubTreePointer;
import common.Engine.enumEquationSetStatus;
import common.Engine.enumEquationStageType;
import common.Markings.CalculateMarking;
import common.Markings.SolvedMarking;
import common.MathNodes.ArcCos;
import common.MathNodes.ArcSin;
import common.MathNodes.ArcTan;
import common.MathNodes.ChainOp;
import common.MathNodes.Eq;
import common.MathNodes.INode;
import common.MathNodes.Minus;
import common.MathNodes.NodeType;
import common.MathNodes.Num;
import common.MathNodes.NumType;
import common.MathNodes.Plus;
import common.MathNodes.PlusOrMinus;
import common.MathNodes.TimesFracChain;
import common.MathNodes.Var;
import common.Utilities.ByRef;
import common.Utilities.MathLib;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Has no fields; every member is static.
 */
public class MathFormulaSolver {


    /**
     * Marks the problem as Trig before anything else, so even a null bank leaves that mark.
     * Returns NotSolvable when the bank is null or the queue runs dry, and EndlessLoop when the
     * iteration budget is spent; cantBeZero is passed through only to the linear solver.
     */
    public static SolverRes Solve(Equation origEquation, FormulaBank formulaBank, MathContext context, Vector<INode> cantBeZero) {
        origEquation.setProblemType(enumProblemType.Trig);
        SolverRes res = new SolverRes(enumEquationSetStatus.NotSolvable, null, 0, null);
        if (formulaBank == null) return res;
        // Used as a FIFO queue: items are taken from index 0 and appended at the end, so shorter
        // chains of formula rewrites are tried before longer ones.
        Vector<Equation> BFSQ = new Vector<Equation>();
        BFSQ.add(origEquation);

        // Allows at most 1000 dequeues. The decrement runs before the queue-size test, so once
        // 1000 have been done the counter reaches -1 and the result is EndlessLoop even if the
        // queue is empty at that point.
        int itterationsLeft = 1000;
        boolean done = false;
        while ((!done) && (--itterationsLeft >= 0) && (BFSQ.size() > 0)) {
            Equation equation = BFSQ.get(0);
            BFSQ.remove(0);
            // A direct hit on the dequeued equation ends the search; its stages are copied into
            // the original unless it is the original itself.
            SolverRes fSolve = solve(equation, context);
            if ((fSolve != null)) {
                if (equation != origEquation)
                    origEquation.copyStagesFrom(equation);
                return fSolve;
            }
            for (int i = 0; i < formulaBank.bank.size(); i++) {
                Formula f = formulaBank.bank.get(i);
                // Yields every way the formula matches the current roots, or null when it does not
                // match.
                FormulaImplementation[] imps = f.canApplyTo(equation.currentStage.getRoots(), null, formulaBank);
                if (imps != null) {
                    for (int j = 0; j < imps.length; j++) {
                        // Each match works on its own clone, so the dequeued equation stays
                        // unchanged for the remaining matches and formulas.
                        Equation eq = equation.Clone();
                        eq.saveRootsForStep(true);
                        try {
                            // Gathers the nodes bound by the match so the CalculateMarking below
                            // can record them as its from-nodes.
                            Enumeration<INode> e = imps[j].assignment.getAssignmentHash().elements();
                            INode[] from = new INode[imps[j].assignment.getAssignmentHash().size()];
                            int pos = 0;
                            while (e.hasMoreElements()) {
                                INode n = e.nextElement();
                                from[pos++] = n;
                            }
                            eq.currentStage.setRoots(f.applyTo(eq.currentStage.getRoots(), imps[j]));
                            eq.currentStage.setMarking(new CalculateMarking(0, from));
                        } catch (Exception e) {
                            continue;
                        }
                        eq.setLastComment(SolverLocalizer.getApplyingFormula(), null, f.exp.Clone(), 0);

                        // Calls eliminateEquivalent while it keeps reporting a change, at most 20
                        // times; a false return stops the loop before the counter is touched.
                        int itToGo = 20;
                        while ((MathSolver.eliminateEquivalent(eq) && (--itToGo > 0))) ;
                        SolverRes resSolve = null;
                        try {
                            // Exceptions here are printed and treated as no result, so the clone
                            // still goes on to the identity check and may be queued.
                            resSolve = MathSolver.solveLinear(eq, new ByRef<VarToSolve>(new VarToSolve(null, 0)), false, context, cantBeZero);
                        } catch (Exception e) {
                            e.printStackTrace();
                            System.out.println("MathSolver - ex=" + e.toString());
                        }
                        // Error discards this clone. AnySolution and NoSolution are final answers
                        // for the original equation, and any other status falls through to the
                        // checks below.
                        if (resSolve != null) {
                            if (resSolve.status == enumEquationSetStatus.Error)
                                continue;
                            else if ((resSolve.status == enumEquationSetStatus.AnySolution) || (resSolve.status == enumEquationSetStatus.NoSolution)) {
                                origEquation.copyStagesFrom(eq);
                                return resSolve;
                            }
                        }
                        fSolve = solve(equation, context);
                        if ((fSolve != null)) {
                            return fSolve;
                        }
                        // A clone whose sides became equivalent, or which MathEngine reports as
                        // solved, counts as solved. Its full text is also printed to standard
                        // output.
                        if (isSolvedIdentity(eq, context)) {
                            origEquation.copyStagesFrom(eq);
                            System.out.println(origEquation.exportAsText());
                            return (new SolverRes(enumEquationSetStatus.OK, null, 0, enumSolvingOp.Solved));
                        }

                        // Clones that revisit an earlier stage of the dequeued equation are
                        // dropped, which keeps the search from cycling between rewrites.
                        if (!containsCycles(eq.currentStage.getRoots(), equation))
                            BFSQ.add(eq);
                    }
                }
            }
        }
        // The loop has only two exits without a return, the spent budget and the empty queue,
        // because done is never set.
        if (itterationsLeft < 0)
            res = new SolverRes(enumEquationSetStatus.EndlessLoop, null, 0, null);
        return res;
    }


    /**
     * Compares the roots against every saved stage of the equation except the last. With zero or
     * one saved stage the loop does not run and the result is false.
     */
    private static boolean containsCycles(INode[] roots, Equation equation) {
        for (int k = 0; k < equation.prevRoots.size() - 1; k++) {
            if (MathEngine.isEquivalent(roots, equation.prevRoots.get(k)))
                return (true);
        }
        return (false);
    }

    /**
     * Works only on a single root and returns null whenever the shape does not fit; callers read
     * null as not solved here.
     */
    private static SolverRes solve(Equation eq, MathContext context) {
        if (eq.currentStage.getRoots().length == 1) {
            INode root = eq.currentStage.getRoots()[0];
            if (root.is(NodeType.equal) && ((root.GetLeft() != null) && (root.GetRight() != null))) {
                boolean leftIsTrig = root.GetLeft().hasAnyClues(new NodeType[]{NodeType.sin, NodeType.cos, NodeType.tan});
                boolean rightIsTrig = root.GetRight().hasAnyClues(new NodeType[]{NodeType.sin, NodeType.cos, NodeType.tan});
                boolean leftIsNumeric = root.GetLeft().isNumeric();
                boolean rightIsNumeric = root.GetRight().isNumeric();

                // Trig on both sides with neither side numeric cannot be inverted directly.
                if (leftIsTrig && rightIsTrig && !leftIsNumeric && !rightIsNumeric)
                    return (null);

                if (leftIsTrig || rightIsTrig) {
                    // The trig side must be paired with a numeric side that evaluates without
                    // throwing; that value is val.
                    NumType val;
                    if (leftIsTrig) {
                        if (rightIsNumeric) {
                            try {
                                val = root.GetRight().Eval();
                            } catch (Exception e) {
                                return (null);
                            }
                        } else
                            return (null);
                        // For sin(2x)=0.5, var is 2x, varSide is sin(2x) and valSide is 0.5. If
                        // the trig side is not itself a sin, cos or tan node, none of the checks
                        // below match and the method returns null.
                        INode var = root.GetLeft().GetLeft();
                        INode varSide = root.GetLeft();
                        INode valSide = root.GetRight();
                        // A numeric value side that is not yet a plain number, such as sin(30), is
                        // reduced first: evalTrig replaces numeric trig subtrees, then
                        // solveNodeOnly simplifies. The sides are read again because these steps
                        // replace nodes, while val keeps the value computed earlier.
                        if (!valSide.isNum()) {
                            SubTreePointer p = new SubTreePointer(eq, valSide);
                            {
                                int iter = 20;
                                while ((evalTrig(eq, 0, p) && (--iter > 0))) ;
                            }
                            MathSolver.solveNodeOnly(eq, p, new ByRef<VarToSolve>(new VarToSolve("x", 0)), MathContext.trig);
                            root = eq.currentStage.getRoots()[0];
                            varSide = root.GetLeft();
                            valSide = root.GetRight();
                        }
                        if (root.GetLeft().is(NodeType.sin))
                            return (SolveSin(var, val, varSide, valSide, eq));
                        if (root.GetLeft().is(NodeType.cos))
                            return (SolveCos(var, val, varSide, valSide, eq));
                        if (root.GetLeft().is(NodeType.tan))
                            return (SolveTan(var, val, varSide, valSide, eq));
                    } else {
                        // Mirror of the branch above for trig on the right and the numeric value
                        // on the left.
                        if (leftIsNumeric) {
                            try {
                                val = root.GetLeft().Eval();
                            } catch (Exception e) {
                                return (null);
                            }
                        } else
                            return (null);
                        INode var = root.GetRight().GetLeft();
                        INode varSide = root.GetRight();
                        INode valSide = root.GetLeft();
                        // Unlike the left-side case, evalTrig is not run here, and the caller's
                        // context is used instead of the trig context.
                        if (!valSide.isNum()) {
                            MathSolver.solveNodeOnly(eq, new SubTreePointer(eq, valSide), new ByRef<VarToSolve>(new VarToSolve("x", 0)), context);
                            root = eq.currentStage.getRoots()[0];
                            varSide = root.GetRight();
                            valSide = root.GetLeft();
                        }
                        if (root.GetRight().is(NodeType.sin))
                            return (SolveSin(var, val, varSide, valSide, eq));
                        if (root.GetRight().is(NodeType.cos))
                            return (SolveCos(var, val, varSide, valSide, eq));
                        if (root.GetRight().is(NodeType.tan))
                            return (SolveTan(var, val, varSide, valSide, eq));
                    }
                }
            } else if (root.isNumeric()) {
                boolean changed = true;
                // Tries simplification at level 0, then opening one set of braces, then level 1.
                // It restarts after any change and ends only when none of the three reports one.
                while (changed) {
                    changed = false;
                    root = eq.currentStage.getRoots()[0];
                    if (simplifySomething(eq, root, 0))
                        changed = true;
                    else if (MathSolver.openOneBraces(eq, root, 0, true, context))
                        changed = true;
                    else if (simplifySomething(eq, root, 1))
                        changed = true;
                }

                // The final evaluation is saved as its own step and marked as solved on root 0.
                eq.saveRootsForStep(true);
                eq.currentStage.setRoots(new INode[]{new Num(eq.currentStage.getRoots()[0].EvalOrNull())});
                eq.currentStage.setMarking(new SolvedMarking(0));
                return (new SolverRes(enumEquationSetStatus.OK, null, 0, enumSolvingOp.Solved));
            }
        }
        return (null);
    }

    /**
     * Checks only the node itself, not its children.
     */
    private static boolean isTrig(INode node) {
        return (node.is(NodeType.sin) || node.is(NodeType.cos) || node.is(NodeType.tan));
    }

    /**
     * Depth-first search for the first numeric sin, cos or tan node, visiting the left child, then
     * the right child, then chain operands. A hit is evaluated in up to two saved steps and the
     * method returns true. It returns false when nothing is found; rootInd is used only for the
     * markings.
     */
    private static boolean evalTrig(Equation equation, int rootInd, SubTreePointer pointer) {
        boolean res = true;
        INode root = pointer.getNode();
        if (root.isNumeric() && isTrig(root)) {
            // A trig node whose argument is not a plain number gets its argument evaluated in a
            // separate step first, so the steps show the argument value before the trig value.
            if (!root.GetLeft().isNum()) {
                CalculateMarking cm = new CalculateMarking(rootInd);
                equation.currentStage.setMarking(cm);
                cm.setFrom(root.GetLeft());
                equation.saveRootsForStep();
                equation.replace(new Num(root.GetLeft().EvalOrNull()), root.GetLeft());
            }
            CalculateMarking cm = new CalculateMarking(rootInd);
            equation.currentStage.setMarking(cm);
            cm.setFrom(root);
            equation.saveRootsForStep();
            equation.replace(new Num(root.EvalOrNull()), root);
        } else if (!((root.GetLeft() != null) && evalTrig(equation, rootInd, new SubTreePointer(equation, root.GetLeft())))) {
            if (!((root.GetRight() != null) && evalTrig(equation, rootInd, new SubTreePointer(equation, root.GetRight())))) {
                if (root instanceof ChainOp) {
                    ChainOp chain = (ChainOp) root;
                    {
                        for (int i = 0; i < chain.sons.length; i++) {
                            if (evalTrig(equation, rootInd, new SubTreePointer(equation, chain.sons[i].node)))
                                return (true);
                        }
                    }
                }
                res = false;
            }
        }
        return (res);
    }

    /**
     * Runs one solver step in the trig context. It returns true only for status OK with the
     * changed flag set; a null result, Error and Failed all return false.
     */
    private static boolean simplifySomething(Equation equation, INode root, int level) {
        SolverStepRes res = MathSolver.solveOneStep(equation, root, new ByRef<VarToSolve>(null), level, false, MathContext.trig);
        if (res == null) return (false);
        if ((res.status == enumSolveEqStatus.Error) || (res.status == enumSolveEqStatus.Failed))
            return (false);
        return (res.status == enumSolveEqStatus.OK) && res.changed;
    }

    /**
     * Values outside [-1, 1] have no real solution: for example 1.2 yields NotSolvable with the
     * no-solution message. Otherwise sin(arg)=v becomes arg = arcsin(v), then two general roots:
     * arg = asin(v) + 360n and arg = (180 - asin(v)) + 360n.
     */
    private static SolverRes SolveSin(INode var, NumType val, INode varSide, INode valSide, Equation eq) {
        SolverRes res;
        if ((val.Value > 1) || (val.Value < -1)) {
            eq.currentStage.setComment(SolverLocalizer.getSinRange().toString(), enumEquationStageType.Default);
            res = new SolverRes(enumEquationSetStatus.NotSolvable, SolverLocalizer.getNoSolution(), 0, enumSolvingOp.Solved);
            return (res);
        } else {
            eq.currentStage.setComment("Inverse sin both sides", enumEquationStageType.Default);
            eq.saveRootsForStep(true);
            eq.replace(var.Clone(), varSide);
            eq.replace(new ArcSin(valSide.Clone()), valSide);
            eq.saveRootsForStep(true);
            INode[] roots = new INode[]{new Eq(var.Clone(),
                    new Plus(new Num(new NumType(MathLib.asin(val.Value))),
                            TimesFracChain.createTimes(new Num(360.0), new Var("n", null)))),
                    new Eq(var.Clone(),
                            new Plus(new Minus(new Num(180.0), new Num(new NumType(MathLib.asin(val.Value)))),
                                    TimesFracChain.createTimes(new Num(360.0), new Var("n", null))))};
            eq.currentStage.setRoots(roots);
            // With a plain variable as the argument, root 0 is already final. Root 1 is then shown
            // once more with 180 - asin(v) folded into one number, and each root is marked solved.
            if (var.isVar()) {
                eq.currentStage.setMarking(new SolvedMarking(0));
                eq.saveRootsForStep(true);
                eq.currentStage.getRoots()[1] = new Eq(var.Clone(),
                        new Plus(new Num(NumType.subtract(new NumType(180.0), new NumType(MathLib.asin(val.Value)))),
                                TimesFracChain.createTimes(new Num(360.0), new Var("n", null))));
                eq.currentStage.setMarking(new SolvedMarking(1));
                res = new SolverRes(enumEquationSetStatus.OK, null, 0, enumSolvingOp.Solved);
            } else {
                // An argument with exactly one variable, such as 2x, is solved linearly for root 0
                // and then root 1. A null variable name gives UnableToSolve, and a non-OK result
                // from root 0 is returned as is.
                String varName = MathEngine.getSingleVar(var);
                if (varName == null)
                    return (new SolverRes(enumEquationSetStatus.NotSolvable, SolverLocalizer.getFailed(), 0, enumSolvingOp.UnableToSolve));
                {
                    res = MathSolver.solveLinear(eq, new ByRef<VarToSolve>(new VarToSolve(varName, 0)), false, MathContext.general, new Vector<INode>());
                    if ((res == null || (res.status == enumEquationSetStatus.OK))) {
                        eq.currentStage.setMarking(new SolvedMarking(0));
                        eq.saveRootsForStep(true);
                        res = MathSolver.solveLinear(eq, new ByRef<VarToSolve>(new VarToSolve(varName, 1)), false, MathContext.general, new Vector<INode>());
                        if ((res == null || (res.status == enumEquationSetStatus.OK))) {
                            eq.currentStage.setMarking(new SolvedMarking(1));
                            res = new SolverRes(enumEquationSetStatus.OK, null, 0, enumSolvingOp.Solved);
                        }
                    }
                }
            }
            return (res);
        }
    }

    /**
     * Same range check and inversion as the sin case, but the result is a single root, arg =
     * ±acos(v) + 360n. It replaces root 0 and is solved or marked there alone.
     */
    private static SolverRes SolveCos(INode var, NumType val, INode varSide, INode valSide, Equation eq) {
        SolverRes res;
        if ((val.Value > 1) || (val.Value < -1)) {
            eq.currentStage.setComment(SolverLocalizer.getSinRange().toString(), enumEquationStageType.Default);
            res = new SolverRes(enumEquationSetStatus.NotSolvable, SolverLocalizer.getNoSolution(), 0, enumSolvingOp.Solved);
            return (res);
        } else {
            eq.currentStage.setComment("Inverse cos both sides", enumEquationStageType.Default);
            eq.saveRootsForStep(true);
            eq.replace(var.Clone(), varSide);
            eq.replace(new ArcCos(valSide.Clone()), valSide);
            eq.saveRootsForStep(true);
            eq.currentStage.getRoots()[0] = new Eq(var.Clone(),
                    new Plus(new PlusOrMinus(null, new Num(new NumType(MathLib.acos(val.Value)))),
                            TimesFracChain.createTimes(new Num(360.0), new Var("n", null))));
            if (var.isVar()) {
                eq.currentStage.setMarking(new SolvedMarking(0));
                res = new SolverRes(enumEquationSetStatus.OK, null, 0, enumSolvingOp.Solved);
            } else {
                String varName = MathEngine.getSingleVar(var);
                if (varName == null)
                    return (new SolverRes(enumEquationSetStatus.NotSolvable, SolverLocalizer.getFailed(), 0, enumSolvingOp.UnableToSolve));
                {
                    res = MathSolver.solveLinear(eq, new ByRef<VarToSolve>(new VarToSolve(varName, 0)), false, MathContext.general, new Vector<INode>());
                    if ((res == null || (res.status == enumEquationSetStatus.OK))) {
                        eq.currentStage.setMarking(new SolvedMarking(0));
                        res = new SolverRes(enumEquationSetStatus.OK, null, 0, enumSolvingOp.Solved);
                    }
                }
            }
            return (res);
        }
    }

    /**
     * Has no range check. atan2(v, 1) equals atan(v) in radians and is converted to degrees with
     * period 180: for v = 1 this gives 45, so the root becomes arg = 45 + 180n.
     */
    private static SolverRes SolveTan(INode var, NumType val, INode varSide, INode valSide, Equation eq) {
        SolverRes res;
        eq.currentStage.setComment("Inverse tangent both sides", enumEquationStageType.Default);
        eq.saveRootsForStep(true);
        eq.replace(var.Clone(), varSide);
        eq.replace(new ArcTan(valSide.Clone()), valSide);
        eq.saveRootsForStep(true);
        eq.currentStage.getRoots()[0] = new Eq(var.Clone(),
                new Plus(new Num(new NumType(MathLib.atan2(val.Value, 1.0) * 180.0 / Math.PI)),
                        TimesFracChain.createTimes(new Num(180.0), new Var("n", null))));
        if (var.isVar()) {
            eq.currentStage.setMarking(new SolvedMarking(0));
            res = new SolverRes(enumEquationSetStatus.OK, null, 0, enumSolvingOp.Solved);
        } else {
            // A non-variable argument must contain a single variable, which is then solved
            // linearly on root 0; otherwise the result is UnableToSolve.
            String varName = MathEngine.getSingleVar(var);
            if (varName == null)
                return (new SolverRes(enumEquationSetStatus.NotSolvable, SolverLocalizer.getFailed(), 0, enumSolvingOp.UnableToSolve));
            {
                res = MathSolver.solveLinear(eq, new ByRef<VarToSolve>(new VarToSolve(varName, 0)), false, MathContext.general, new Vector<INode>());
                if ((res == null || (res.status == enumEquationSetStatus.OK))) {
                    eq.currentStage.setMarking(new SolvedMarking(0));
                    res = new SolverRes(enumEquationSetStatus.OK, null, 0, enumSolvingOp.Solved);
                }
            }
        }
        return (res);
    }

    /**
     * Looks at root 0 only: a rewrite that left equivalent sides, such as sin(x)^2 = sin(x)^2,
     * counts as solved. Otherwise the check is left to MathEngine.isSolved over all roots.
     */
    private static boolean isSolvedIdentity(Equation eq, MathContext context) {

        return eq.currentStage.getRoots()[0].GetLeft().isEquivalent(eq.currentStage.getRoots()[0].GetRight()) ||
                MathEngine.isSolved(eq.currentStage.getRoots(), eq, context);
    }
}
