package common.Engine.Solver.Solvers;
import common.Engine.Equation;
import common.Engine.MathContext;
import common.Engine.MathEngine;
import common.Engine.Solver.Reason;
import common.Engine.Solver.SolverLocalizer;
import common.Engine.Solver.SolverRes;
import common.Engine.Solver.SolverStepRes;
import common.Engine.Solver.Tzimtzum.TzimtzumChainHolder;
import common.Engine.Solver.VarToSolve;
import common.Engine.Solver.enumSolveEqStatus;
import common.Engine.SubTreePointer;
import common.Engine.enumEquationSetStatus;
import common.Engine.enumEquationStageType;
import common.MathNodes.ChainOp;
import common.MathNodes.INode;
import common.MathNodes.Minus;
import common.MathNodes.NodeState;
import common.MathNodes.NodeType;
import common.MathNodes.Num;
import common.MathNodes.NumType;
import common.MathNodes.Op;
import common.MathNodes.Plus;
import common.MathNodes.PlusMinusChain;
import common.MathNodes.Times;
import common.MathNodes.TimesFracChain;
import common.Utilities.ByRef;

import java.util.Vector;

public class MathSolver {
        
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
    
} //MathSolver
