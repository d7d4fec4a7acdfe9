/*
 * Tzimtzum-type marking; Clone builds a new instance from rootInd and copies the shared base
 * state.
 */
package common.Markings;

import common.Engine.enumMarkingType;

public class TzimtzumMarking extends Marking{
    public TzimtzumMarking(int rootInd){
        super(enumMarkingType.Tzimtzum, rootInd);
    }

    @Override
    public Marking Clone() {
        TzimtzumMarking res = new TzimtzumMarking(rootInd);
        res.copyFrom(this);
        return res;
    }
}
