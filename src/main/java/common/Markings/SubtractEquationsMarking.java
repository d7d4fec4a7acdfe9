/*
 * SubtractEquations-type marking; Clone builds a new instance from rootInd and copies the from
 * nodes, type and root index.
 */
package common.Markings;

import common.Engine.enumMarkingType;

public class SubtractEquationsMarking extends Marking {
    public SubtractEquationsMarking(int rootInd){
        super(enumMarkingType.SubtractEquations, rootInd);
    }
    @Override
    public Marking Clone() {
        SubtractEquationsMarking res = new SubtractEquationsMarking(rootInd);
        res.copyFrom(this);
        return res;
    }
}
