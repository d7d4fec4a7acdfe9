/*
 * Solved-type marking; topGap is a static value shared by all instances, and Clone copies only the
 * base Marking state.
 */
package common.Markings;

import common.Engine.enumMarkingType;

public class SolvedMarking extends Marking{
    public static int topGap=5;
    public SolvedMarking(int rootInd){
        super(enumMarkingType.Solved,rootInd);
    }

    @Override
    public Marking Clone() {
        SolvedMarking res = new SolvedMarking(rootInd);
        res.copyFrom(this);
        return res;
    }
}
