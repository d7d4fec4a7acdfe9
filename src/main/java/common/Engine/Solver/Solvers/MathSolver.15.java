package common.Engine.Solver.Solvers;
import common.Engine.Equation;
import common.Engine.MathContext;
import common.Engine.MathEngine;
import common.Engine.NumTypeMatrix;
import common.Engine.Solver.Reason;
import common.Engine.Solver.SolverLocalizer;
import common.Engine.Solver.SolverRes;
import common.Engine.Solver.VarToSolve;
import common.Engine.Solver.enumProblemType;
import common.Engine.Solver.enumSolvingOp;
import common.Engine.enumEquationSetStatus;
import common.Engine.enumEquationStageType;
import common.Markings.AddEquationsMarking;
import common.Markings.SubtractEquationsMarking;
import common.MathNodes.Eq;
import common.MathNodes.INode;
import common.MathNodes.NodeOp;
import common.MathNodes.Num;
import common.MathNodes.NumType;
import common.MathNodes.Op;
import common.MathNodes.PlusMinusChain;
import common.MathNodes.TimesFracChain;
import common.MathNodes.Var;
import common.Utilities.ByRef;
import common.Utilities.Utils;

import java.util.Vector;

public class MathSolver {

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
                                    return new SolverRes(enumEquationSetStatus.Error, SolverRes.getReasonString(3, null, equation.currentStage.getRoots().length), i, null);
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
                            return new SolverRes(enumEquationSetStatus.Error, SolverRes.getReasonString(3, null, 0), i, null);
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

                        gcd = NumType.gcd(m[0], m[1]).abs();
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
}
