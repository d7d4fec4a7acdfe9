package common.Engine.Solver.Solvers;
import common.Engine.Equation;
import common.Engine.EquationStage;
import common.Engine.FingerLocalizer;
import common.Engine.MathContext;
import common.Engine.MathEngine;
import common.Engine.Monom;
import common.Engine.Relation;
import common.Engine.Solver.FingerMove;
import common.Engine.Solver.Reason;
import common.Engine.Solver.SolverLocalizer;
import common.Engine.Solver.SolverRes;
import common.Engine.Solver.SolverStepRes;
import common.Engine.Solver.VarToSolve;
import common.Engine.Solver.enumProblemType;
import common.Engine.Solver.enumSolveEqStatus;
import common.Engine.Solver.enumSolvingOp;
import common.Engine.enumEquationSetStatus;
import common.Markings.CalculateMarking;
import common.MathNodes.INode;
import common.MathNodes.MathVerifier;
import common.MathNodes.NodeOp;
import common.MathNodes.NodeState;
import common.MathNodes.NodeType;
import common.MathNodes.Num;
import common.MathNodes.NumType;
import common.MathNodes.Op;
import common.MathNodes.PlusMinusChain;
import common.MathNodes.TimesFracChain;
import common.MathNodes.Var;
import common.MathNodes.enumRepMethod;
import common.Utilities.ByRef;
import common.Utilities.Utils;

import java.util.Vector;

/**
 * Solver steps for systems of linear equations and for collecting like terms in a plus/minus
 * chain. Each step records stages, markings and finger moves on the Equation it is given.
 */
public class MathSolver {
    /**
     * Holds one flag per root, true once that root has been solved for its single variable and
     * substituted into the others. It is shared static state, so concurrent solves would overwrite
     * each other's flags.
     */
    static boolean[] solvedAndAssigned = null;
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
                                tmp = new SolverRes(enumEquationSetStatus.Error, SolverRes.getReasonString(3, null, equation.currentStage.getRoots().length), i, null);                                    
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
                                        tmp = new SolverRes(enumEquationSetStatus.Error, SolverRes.getReasonString(3, null, equation.currentStage.getRoots().length), varToSolve.element.rootInd, null);                                    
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
                                tmp = new SolverRes(enumEquationSetStatus.Error, SolverRes.getReasonString(3, null, 0), varToSolve.element.rootInd, null);
                                return tmp;
                            }
                            
                        }
                    }
                }
            }
            if (!done) {
                tmp = new SolverRes(enumEquationSetStatus.EndlessLoop, SolverRes.getReasonString(4, null, 0), -1, null);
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
}
