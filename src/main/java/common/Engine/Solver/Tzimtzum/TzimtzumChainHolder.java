/*
 * Holds the roots before and after one step and writes them into an Equation. rootsBefore is made
 * current and saved first, so the saved step keeps the earlier roots. Then rootsAfter becomes
 * current, with a TzimtzumMarking that carries rootInd and the from nodes.
 */
package common.Engine.Solver.Tzimtzum;

import common.Engine.Equation;
import common.Markings.TzimtzumMarking;
import common.MathNodes.INode;

import java.util.Vector;

public class TzimtzumChainHolder {
    public Vector<INode> from = new Vector<INode>();
    public INode[] rootsBefore;
    public INode[] rootsAfter;

    public void writeTo(Equation eq,int rootInd){

        eq.currentStage.setRoots(rootsBefore);
        eq.saveRootsForStep();

        eq.currentStage.setRoots(rootsAfter);
        TzimtzumMarking mark = new TzimtzumMarking(rootInd);
        mark.setFrom(this.from);
        eq.setLastMarking(mark);
    }
}
