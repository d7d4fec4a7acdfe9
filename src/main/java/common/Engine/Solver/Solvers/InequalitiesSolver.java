/*
 * Solves a set of inequalities in one variable, step by step, on an Equation's current stage.
 * solveInequalities first checks that the set is legal. A rank-2 first root is handed to
 * QuadraticSolver. Otherwise the code alternates between isolating the variable with
 * MathSolver.solveLinear, splitting compound roots, and merging limits, until a split changes
 * nothing. getLimits turns each comparison root into a Limit so that combineLimits can merge pairs
 * under the stage's relation and rebuild the roots. Each method works on equ.currentStage in
 * place, and the loops stop after at most 100 passes.
 */
package common.Engine.Solver.Solvers;

import common.Engine.Equation;
import common.Engine.EquationStage;
import common.Engine.MathContext;
import common.Engine.MathEngine;
import common.Engine.Relation;
import common.Engine.Solver.Limit;
import common.Engine.Solver.Reason;
import common.Engine.Solver.SolverLocalizer;
import common.Engine.Solver.SolverRes;
import common.Engine.Solver.VarToSolve;
import common.Engine.Solver.enumInequalityOp;
import common.Engine.Solver.enumProblemType;
import common.Engine.Solver.enumSolvingOp;
import common.Engine.enumEquationSetStatus;
import common.Engine.enumEquationStageType;
import common.Engine.enumSplitRes;
import common.Markings.SolvedMarking;
import common.MathNodes.EvalNonNumericException;
import common.MathNodes.INode;
import common.MathNodes.NodeType;
import common.MathNodes.NumType;
import common.Utilities.ByRef;

import java.util.Vector;

public class InequalitiesSolver {

    public static SolverRes solveInequalities(Equation equ, boolean isFingerMove, Vector<INode> cantBeZeroExps) {

        // The problem type is set before any check, so it stays set even when an error result is
        // returned.
        equ.setProblemType(enumProblemType.Inequalities1Var);

        if (!MathEngine.isInequalitiesSet(equ))
            return new SolverRes(enumEquationSetStatus.Error, SolverLocalizer.getUnableToSolve(), 0, null);

         // A null status gets the generic unable-to-solve message; the three known statuses below
         // get their own messages.
         enumEquationSetStatus status = MathEngine.isLegalInequalitiesSet(equ.currentStage);
        if (status != enumEquationSetStatus.OK) {

            if (status == null)
                return new SolverRes(enumEquationSetStatus.Error, SolverLocalizer.getUnableToSolve(), 0, null);

            if (status == enumEquationSetStatus.AtLeastOneVarInequality)
                return new SolverRes(status, SolverLocalizer.getInequalityAtLeastOneVar(), 0, null);

            if (status == enumEquationSetStatus.TooManyVarsInequality)
                return new SolverRes(status, SolverLocalizer.getInequalityTooManyVars(), 0, null);

            if (status == enumEquationSetStatus.MoreThanOneQuad)
                return new SolverRes(status, SolverLocalizer.getOnlyOneQuad(), 0, null);

            return new SolverRes(status, SolverLocalizer.getUnableToSolve(), 0, null);
        }

        // Only Error stops the solve here; both Split and OK continue to the single-variable
        // check.
        enumSplitRes sr = splitConditions(equ);
        if (sr == enumSplitRes.Error)
            return new SolverRes(enumEquationSetStatus.NotSolvable, SolverLocalizer.getNotSupportedYet(), 0, null);

        Vector<String> vars = MathEngine.getVarsList(equ.currentStage.getRoots());
        if (vars.size() > 1)
            return new SolverRes(enumEquationSetStatus.Error, SolverLocalizer.getNotSupportedYet(), 0, null);

        String varName = vars.get(0);


        // The rank is taken from the first root only, and a rank of 2 sends the whole equation to
        // the quadratic solver in complex context.
        NumType rank = MathEngine.getRank(equ.currentStage.getRoots()[0], varName);
        if (rank.is2())
           return  QuadraticSolver.solveQuadratic(equ, isFingerMove, MathContext.complex, cantBeZeroExps);


        // AnySolution and NoSolution count as success so solving can go on; any other status is
        // returned to the caller unchanged.
        SolverRes res = callBasicSolver(equ, varName, isFingerMove, cantBeZeroExps);
        if (res.status != enumEquationSetStatus.OK && res.status != enumEquationSetStatus.AnySolution && res.status != enumEquationSetStatus.NoSolution)
            return res;

        // Each pass that actually splits uses up one of the 100 iterations, so a split that keeps
        // reappearing ends in EndlessLoop instead of running forever.
        int itterationsToGo = 100;
        do {
            //first call split conditions

            sr = splitConditions(equ);
            // OK and Error both leave the loop, so an Error from this later split falls through to
            // the final solve and is not reported.
            if (sr != enumSplitRes.Split)
                break;

            itterationsToGo--;
            if (itterationsToGo <= 0) {
                break;
            }

            // A true result means the merged limits contradict each other, so the set is reported
            // as having no solution.
            if (combineLimits(equ, varName))
                return new SolverRes(enumEquationSetStatus.OK, SolverLocalizer.getNoSolution(), -1, enumSolvingOp.CombineInequalities);

            res = callBasicSolver(equ, varName, isFingerMove, cantBeZeroExps);
            if (res.status != enumEquationSetStatus.OK && res.status != enumEquationSetStatus.AnySolution && res.status != enumEquationSetStatus.NoSolution)
                return res;

        } while (true);
        //here conditions are splited maximum (ex: x<y but not x<1 or x<&)


        if (itterationsToGo <= 0)
            return new SolverRes(enumEquationSetStatus.EndlessLoop, SolverLocalizer.getFailed(), -1, null);

        // One more solve pass isolates the variable in any roots that the last split produced.
        res = callBasicSolver(equ, varName, isFingerMove, cantBeZeroExps);
        if (res.status != enumEquationSetStatus.OK && res.status != enumEquationSetStatus.AnySolution && res.status != enumEquationSetStatus.NoSolution)
            return res;

        if (combineLimits(equ, varName)) {
            // The solved marking is dropped only when more than one root is left (see
            // removeSolvedMarking).
            removeSolvedMarking(equ);
            return new SolverRes(enumEquationSetStatus.OK, SolverLocalizer.getNoSolution(), -1, enumSolvingOp.CombineInequalities);
        }

        removeSolvedMarking(equ);

        //here roots of limits are not splited either
        equ.saveRootsForStep();
        // The result is left as a Graph stage, with a Reason built from the variable name.
        equ.currentStage.setStageType(enumEquationStageType.Graph);
        return new SolverRes(enumEquationSetStatus.OK, new Reason(varName), 0, null);
    }

    /**
     * Solves each root index in order and stops at the first status that is not OK, so a
     * NoSolution on an early root skips the later roots. Otherwise it returns the result for the
     * last root.
     */
    private static SolverRes callBasicSolver(Equation equ, String varName, boolean isFingerMove, Vector<INode> cantBeZeroExps) {

        SolverRes res = null;
        for (int i = 0; i < equ.currentStage.getRoots().length; i++) {
            // A fresh VarToSolve pairs the variable with the index of the root being solved.
            ByRef<VarToSolve> varToSolve = new ByRef<VarToSolve>(new VarToSolve(varName, i));
             res = MathSolver.solveLinear(equ, varToSolve, isFingerMove, MathContext.general, cantBeZeroExps);
            if (res.status != enumEquationSetStatus.OK)
                return res;

        }

        return res;
    }

    /**
     * Returns Error when the stage or its roots are missing or empty, when the split fails, or
     * when a split happens under an OR relation. It returns Split when the roots changed, and OK
     * otherwise.
     */
    private static enumSplitRes splitConditions(Equation equ) {

        if (equ == null || equ.currentStage == null || equ.currentStage.getRoots() == null || equ.currentStage.getRoots().length == 0) {
            return enumSplitRes.Error;
        }

        int initialRootsLength = equ.currentStage.getRoots().length;
        ByRef<Boolean> changed = new ByRef<Boolean>(false);

        boolean splitOK = MathEngine.splitRootsIfNeeded(equ, changed);
        if (!splitOK)
            return enumSplitRes.Error;


        if (changed.element) {
            // Splitting a set joined by OR is treated as not supported.
            if (equ.currentStage.getRelation() == Relation.OR)
                return enumSplitRes.Error;

            return enumSplitRes.Split;
        }

        return enumSplitRes.OK;
    }

    /**
     * Clears the marking only when it is a SolvedMarking and the stage has two or more roots; a
     * single solved root keeps its marking.
     */
    private static void removeSolvedMarking(Equation equ) {

        if (equ.currentStage.getMarking() == null)
            return;

        if (!(equ.currentStage.getMarking() instanceof SolvedMarking))
            return;

        if (equ.currentStage.getRoots().length <= 1)
            return;

        equ.currentStage.setMarking(null);
    }

    /**
     * Merges pairs of limits until none combine. It returns true when a pair merges to EmptySet,
     * when the rebuilt roots give null limits, or when only an EmptySet remains. It returns false
     * on an exception, on fewer than two limits, or when no pair merges.
     */
    private static boolean combineLimits(Equation equ, String varName) {

        Vector<Limit> limits = null;
        try {
            limits = getLimits(equ.currentStage);
        } catch (Exception exp) {
            return false;
        }
        if (limits == null || limits.size() <= 1)
            return false;

        int i;

        boolean changed = true;
        int itterationsToGo = 100;
        // Because of the pre-decrement, the loop runs at most 99 passes.
        while (changed && --itterationsToGo > 0) {//We will repeat the proccess if indeed we combined limits
            changed = false;
            int rootInd = -1;
            // Searches for the first pair i<j that combines. The merged limit replaces index i and
            // index j is removed, then both loops break so the search restarts on the shorter
            // vector. For example, with three limits where pair (0,2) merges, two limits remain
            // and slot 0 holds the merge.
            for (i = 0; i < limits.size() - 1; i++) {
                Limit l = limits.get(i);
                for (int j = i + 1; j < limits.size(); j++) {
                    Limit res = l.combine(limits.get(j), equ.currentStage.getRelation());
                    if (res == null)
                        continue;

                    if (res == Limit.EmptySet)
                        return true;

                    {
                        changed = true;
                        // The root index of the limit being merged away goes into the step
                        // comment.
                        rootInd = limits.get(j).rootInd();
                        limits.removeElementAt(j);
                        limits.set(i, res);
                        break;
                    }
                }
                if (changed)
                    break;
            }

            if (changed) {

                removeSolvedMarking(equ);

                // The old limits are saved as the previous stage before the current roots are
                // replaced.
                equ.saveRootsForStep(true);

                //Limits has changed - we need to rebuild Equation.Roots for the current stage (now the previous stage has old limits)
                equ.currentStage.setRoots(new INode[limits.size()]);

                equ.setLastComment(SolverLocalizer.getCombineLimits(), null, null, rootInd);

                // Roots are rebuilt in the order of the limits, so root positions shift after each
                // merge.
                for (i = 0; i < limits.size(); i++)
                    equ.currentStage.getRoots()[i] = limits.get(i).getNode(varName);

                try {
                    // Limits are re-read from the rebuilt roots so that their root indices match
                    // the new positions.
                    limits = getLimits(equ.currentStage);
                    if (limits == null)
                        return true;
                } catch (Exception exp) {
                    return false;
                }
                if (limits.size() <= 1) {
                    // With a single limit left, true only if that limit is the empty set.
                    return limits.size() == 1 && limits.get(0) == Limit.EmptySet;
                }
            }
        }

        return itterationsToGo <= 0 ? false : false;
    }

    /**
     * Maps each comparison root to a Limit that holds the operator, the evaluated bound and the
     * root index. A variable on the left keeps the operator, while a variable on the right flips
     * it. Roots of any other node type add nothing. Eval may throw EvalNonNumericException, which
     * reaches the caller, and a stage with no roots gives null.
     */
    public static Vector<Limit> getLimits(EquationStage stage) throws EvalNonNumericException {

        Vector<Limit> limits = null;

        if (stage.getRoots().length < 1)
            return limits;

        limits = new Vector<Limit>();

        for (int i = 0; i < stage.getRoots().length; i++) {
            INode root = stage.getRoots()[i];

            // For example, 3 <= x has the variable on the right and becomes GE with bound 3.
            if (root.GetNodeType() == NodeType.le) {
                if (root.GetLeft().isVar())
                    limits.add(new Limit(enumInequalityOp.LE, root.GetRight().Eval(), i));
                else if (root.GetRight().isVar())
                    limits.add(new Limit(enumInequalityOp.GE, root.GetLeft().Eval(), i));
                else {
                    // Both sides constant: 2 <= 1 gives EmptySet and 1 <= 2 gives Harmony. If
                    // either side does not evaluate, no limit is added, so later limits no longer
                    // line up with root positions.
                    NumType left = root.GetLeft().EvalOrNull(), right = root.GetRight().EvalOrNull();
                    if (left != null && right != null)
                        if (left.Value <= right.Value)
                            limits.add(Limit.Harmony);
                        else
                            limits.add(Limit.EmptySet);
                }
            } else if (root.GetNodeType() == NodeType.lt) {
                // x < 4 becomes LT 4, and 4 < x becomes GT 4.
                if (root.GetLeft().isVar())
                    limits.add(new Limit(enumInequalityOp.LT, root.GetRight().Eval(), i));
                else if (root.GetRight().isVar())
                    limits.add(new Limit(enumInequalityOp.GT, root.GetLeft().Eval(), i));
                else {
                    NumType left = root.GetLeft().EvalOrNull(), right = root.GetRight().EvalOrNull();
                    if (left != null && right != null)
                        if (left.Value < right.Value)
                            limits.add(Limit.Harmony);
                        else
                            limits.add(Limit.EmptySet);
                }
            } else if (root.GetNodeType() == NodeType.ge) {
                // x >= 4 becomes GE 4, and 4 >= x becomes LE 4.
                if (root.GetLeft().isVar())
                    limits.add(new Limit(enumInequalityOp.GE, root.GetRight().Eval(), i));
                else if (root.GetRight().isVar())
                    limits.add(new Limit(enumInequalityOp.LE, root.GetLeft().Eval(), i));
                else {
                    NumType left = root.GetLeft().EvalOrNull(), right = root.GetRight().EvalOrNull();
                    if (left != null && right != null)
                        if (left.Value >= right.Value)
                            limits.add(Limit.Harmony);
                        else
                            limits.add(Limit.EmptySet);
                }
            } else if (root.GetNodeType() == NodeType.gt) {
                // x > 4 becomes GT 4, and 4 > x becomes LT 4.
                if (root.GetLeft().isVar())
                    limits.add(new Limit(enumInequalityOp.GT, root.GetRight().Eval(), i));
                else if (root.GetRight().isVar())
                    limits.add(new Limit(enumInequalityOp.LT, root.GetLeft().Eval(), i));
                else {
                    NumType left = root.GetLeft().EvalOrNull(), right = root.GetRight().EvalOrNull();
                    if (left != null && right != null)
                        if (left.Value > right.Value)
                            limits.add(Limit.Harmony);
                        else
                            limits.add(Limit.EmptySet);
                }
            }
        }

        return limits;
    }
}
