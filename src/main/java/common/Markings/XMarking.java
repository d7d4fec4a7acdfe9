/*
 * XMarking-type marking; Clone builds a new instance and copies the base state into it.
 */
package common.Markings;

import common.Engine.enumMarkingType;

public class XMarking extends Marking{
    public XMarking(int rootInd){
        super(enumMarkingType.XMarking, rootInd);
    }

    @Override
    public Marking Clone() {
        XMarking res = new XMarking(rootInd);
        res.copyFrom(this);
        return res;
    }
}
