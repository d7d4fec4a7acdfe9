/*
 * Drives a single equation containing i through repeated solver steps, and normalizes how complex
 * terms are ordered before each step. solveComplex checks that the equation is complex, picks the
 * first listed variable at root 0 and hands off to prepare. prepare loops: it rebuilds chains,
 * drops bogus chains, reorders i terms with nicifyComplex and tidies numbers, then takes one
 * MathSolver step or opens braces. The loop ends on an error, when no step or brace opening
 * applies, or at its iteration cap. nicifyComplex rewrites the currentStage roots in place, so
 * each later step sees the mutated trees.
 */
package common.Engine.Solver.Solvers;

import common.Engine.Equation;
import common.Engine.MathContext;
import common.Engine.MathEngine;
import common.Engine.Monom;
import common.Engine.Solver.Reason;
import common.Engine.Solver.SolverLocalizer;
import common.Engine.Solver.SolverRes;
import common.Engine.Solver.SolverStepRes;
import common.Engine.Solver.VarToSolve;
import common.Engine.Solver.enumProblemType;
import common.Engine.Solver.enumSolveEqStatus;
import common.Engine.enumEquationSetStatus;
import common.MathNodes.ChainOp;
import common.MathNodes.INode;
import common.MathNodes.NodeOp;
import common.MathNodes.NodeState;
import common.MathNodes.NodeType;
import common.MathNodes.Op;
import common.MathNodes.PlusMinusChain;
import common.MathNodes.TimesFracChain;
import common.Utilities.ByRef;

import java.util.Vector;

//2+2*i=5+i
public class ComplexSolver {

//Tries to solve the original equation or fails
private static SolverRes prepare(Equation equation,ByRef<VarToSolve> varToSolve,
                          MathContext context){
// Only single-root equations are handled; more roots return Error with no reason and root index 0.
if (equation.currentStage.getRoots().length > 1)
    return new SolverRes(enumEquationSetStatus.Error, null, 0, null);

boolean forFingerMove = false;
boolean done = false;
//To avoid endless loop when trying to solve
int iterationsCount = 100;
// Chains are built and bogus ones removed once before removeFracs runs on the tree; any exception
// it throws is swallowed, and solving continues with the equation as it stands.
MathEngine.buildChains(equation.currentStage.getRoots()[varToSolve.element.rootInd],
equation.currentStage.getRoots(), false, true);
equation.currentStage.getRoots()[varToSolve.element.rootInd].removeBogusChains(equation.currentStage.getRoots(),
new NodeState());
try {
    MathSolver.removeFracs(equation, 0, varToSolve.element.varName, MathContext.general);
}
catch (Exception ex) {

}

// iterationsCount starts at 100 and is decremented before the check, so the body runs at most 99
// times; running out leaves done false, which is reported as EndlessLoop below.
while (!done){
    --iterationsCount;
    if (iterationsCount <= 0)
        break;
    //build all chains
    MathEngine.buildChains(equation.currentStage.getRoots()[varToSolve.element.rootInd],
            equation.currentStage.getRoots(), false, true);
    equation.currentStage.getRoots()[varToSolve.element.rootInd].removeBogusChains(
            equation.currentStage.getRoots(), new NodeState());
    // Reordering happens before nicifyNumbers and the solver step, so both see terms such as x*i
    // and 2+2*i in one fixed order.
    nicifyComplex(equation);

    // If numbers were tidied, the pass restarts, so chains are rebuilt on the changed tree before
    // any solving step.
    if (MathSolver.nicifyNumbers(equation, equation.currentStage.getRoots()[varToSolve.element.rootInd])) {
        continue;
    }
    SolverStepRes res = MathSolver.solveOneStep(equation,
            equation.currentStage.getRoots()[varToSolve.element.rootInd], varToSolve, 0, forFingerMove, context);
    // An OK step just loops again. Error aborts with the current root index. Any other status
    // first tries opening one set of braces, and stops the loop if none opened.
    if (res.status != enumSolveEqStatus.OK) {
        if (res.status == enumSolveEqStatus.Error) {
            return new SolverRes(enumEquationSetStatus.Error, new Reason(""), varToSolve.element.rootInd, null);
        }
        //Solving failed. Let's see if opening braces could affect
        if (MathSolver.shouldOpenBraces(equation, varToSolve)) {
            if (MathSolver.openOneBraces(equation, equation.currentStage.getRoots()[varToSolve.element.rootInd],
                    varToSolve.element.rootInd, false, context)){
                continue;
            }
        }
        //Solving failed
        done = true;
    }
}
// Stopping because no step or brace opening applies is reported as OK, whatever non-Error status
// the last step had.
if (!done) {
    return new SolverRes(enumEquationSetStatus.EndlessLoop, new Reason(""), 0, null);
}  
return new SolverRes(enumEquationSetStatus.OK, null, 0, null);

}//end prepare
///////////////////////////////////////////////////
public static SolverRes solveComplex(Equation equation,boolean forFingerMove,MathContext context){
// The problem type is set before the complex check, so it stays Complex even when Error is
// returned.
equation.setProblemType(enumProblemType.Complex);
SolverRes res=null;
//Complex equations: ax*bi=c+di and so on
if(!MathEngine.isComplexEquation(equation))
    res=new SolverRes(enumEquationSetStatus.Error,SolverLocalizer.getUnableToSolve(),0,null);
else{
// varName stays null when the roots hold no variable; otherwise the first listed variable is used,
// always with root index 0.
String varName=null;
Vector<String> vars = MathEngine.getVarsList(equation.currentStage.getRoots());
    if (!vars.isEmpty()) {
        varName = vars.get(0);
    }
ByRef<VarToSolve> varToSolve=new ByRef<VarToSolve>(new VarToSolve(varName,0));
res=prepare(equation, varToSolve,context);
if(res!=null && res.status!=enumEquationSetStatus.OK){
//failed,error,endless loop,no solution
}//end solving failed
}
return res;
}//end
//////////////////////////////////////////////////
private static void nicifyComplex(Equation equation) {
for (int i = 0; i < equation.currentStage.getRoots().length; ++i)
    nicifyComplex(equation, equation.currentStage.getRoots()[i]);
}
/**
 * Recursively rewrites one tree in place: the node itself is reordered first, then its left, right
 * and chain sons are visited.
 */
private static void nicifyComplex(Equation equation,INode head) {
//Transforms i*x to x*i
if (head == null)
    return;
if (head.GetNodeType() == NodeType.times) {
    if (head.GetLeft() != null && head.GetLeft().isI()) {
       // Only a variable or number right operand is swapped, e.g. i*x becomes x*i; the replacement
       // is built from clones and put in head's place.
       if(head.GetRight().isVar()||head.GetRight().isNum())
         equation.replace(TimesFracChain.createTimes(head.GetRight().Clone(), head.GetLeft().Clone()), head);
    }
}//end times
else if (head.GetNodeType() == NodeType.TimesFracChain) {
    TimesFracChain chain = (TimesFracChain)head;

    int firstIinMoneInd = -1;
    int firstIinMechaneInd = -1;
    int lastInMoneInd = -1;
    int lastInMechaneInd = -1;
    int i = 0;
    // Sons with op Times form one group and all other sons form the other; each group's first and
    // last index are recorded, and both stay -1 if the group is empty.
    for (i = 0; i < chain.sons.length; ++i) {
        if (chain.sons[i].op == Op.Times) {
            if (firstIinMoneInd < 0)
                firstIinMoneInd = i;
            lastInMoneInd = i;
        }
        else {
            if (firstIinMechaneInd < 0)
                firstIinMechaneInd = i;
            lastInMechaneInd = i;
        }
    }
    //If the last factor (numerator or denominator) is not i, swap it with the first one
    if (lastInMoneInd >= 0 && !chain.sons[lastInMoneInd].node.isI()) {
        // Example: Times sons [i, x] give first 0 and last 1; x is not i, so they swap to [x, i].
        // A group with one member swaps with itself, so nothing changes.
        NodeOp tmp = chain.sons[firstIinMoneInd];
        chain.sons[firstIinMoneInd] = chain.sons[lastInMoneInd];
        chain.sons[lastInMoneInd] = tmp;
    }
    if (lastInMechaneInd >= 0 && !chain.sons[lastInMechaneInd].node.isI()) {
        NodeOp tmp = chain.sons[firstIinMechaneInd];
        chain.sons[firstIinMechaneInd] = chain.sons[lastInMechaneInd];
        chain.sons[lastInMechaneInd] = tmp;
    }

}//end TimesFracChain
else if (head.GetNodeType() == NodeType.PlusMinusChain) {
    //2+2*i
    PlusMinusChain chain = (PlusMinusChain)head;
    // Only two-term sums are reordered; if either term cannot be made into a Monom, nothing
    // changes.
    if(chain.sons.length==2){
    Monom m1=Monom.createSimplifiedMonom(chain.sons[0].node);
    Monom m2=Monom.createSimplifiedMonom(chain.sons[1].node);
    if(m1!=null && m2!=null){
    // A complex first term followed by a real one is swapped, e.g. 2*i+2 becomes 2+2*i; whole
    // NodeOp entries move, so each term keeps its own op.
    if(m1.isComplexMonom() && !m2.isComplexMonom()){
    NodeOp tmp=chain.sons[1];
    chain.sons[1]=chain.sons[0];
    chain.sons[0]=tmp;
    }
    }
    }
}
 if (head.GetLeft() != null)
     nicifyComplex(equation, head.GetLeft());
if (head.GetRight() != null)
     nicifyComplex(equation, head.GetRight());

 // Chain nodes hold their operands in sons, so those are walked here as well as through GetLeft
 // and GetRight.
 if (head instanceof ChainOp){
        ChainOp c=(ChainOp)head;
        for(int i=0;i<c.sons.length;++i)
            nicifyComplex(equation, c.sons[i].node);
 }
}//end nicifyComplex
/////////////////////////////////////
}//end
