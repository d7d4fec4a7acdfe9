package common.Engine.Solver.Solvers;
import common.Engine.Equation;
import common.Engine.LinearVarStat;
import common.Engine.MathContext;
import common.Engine.MathEngine;
import common.Engine.Solver.SolverLocalizer;
import common.Engine.Solver.SolverStepRes;
import common.Engine.Solver.VarToSolve;
import common.Engine.Solver.enumSolveEqStatus;
import common.Engine.Solver.enumSolvingOp;
import common.Markings.CalculateMarking;
import common.MathNodes.ChainOp;
import common.MathNodes.Frac;
import common.MathNodes.INode;
import common.MathNodes.NodeType;
import common.MathNodes.Num;
import common.MathNodes.NumType;
import common.MathNodes.Op;
import common.MathNodes.Plus;
import common.MathNodes.PlusMinusChain;
import common.MathNodes.Times;
import common.MathNodes.TimesFracChain;

import java.util.Vector;

/**
 * Rewrites one equation stage one step at a time: 0 and 1 terms are dropped or folded, and the
 * node nearest the root that gets changed ends the pass. Every method is static, so the class
 * keeps no state for a single solve.
 */
public class MathSolver {

    static boolean[] solvedAndAssigned = null;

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

}
