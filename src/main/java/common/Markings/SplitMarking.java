/*
 * Split-type marking; Clone builds a new instance from rootInd and copies the base state into it.
 */
package common.Markings;

import common.Engine.enumMarkingType;

public class SplitMarking extends Marking{
    public SplitMarking(int rootInd){
        super(enumMarkingType.Split, rootInd);
    }

    @Override
    public Marking Clone() {
        SplitMarking res = new SplitMarking(rootInd);
        res.copyFrom(this);
        return res;
    }
}
