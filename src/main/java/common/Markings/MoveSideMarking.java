/*
 * MoveSide-type marking; Clone rebuilds it from rootInd, then copies the shared base state.
 */
package common.Markings;

import common.Engine.enumMarkingType;

public class MoveSideMarking extends Marking {
    public MoveSideMarking(int rootInd) {
        super(enumMarkingType.MoveSide, rootInd);
    }

    @Override
    public Marking Clone() {
        MoveSideMarking res = new MoveSideMarking(rootInd);
        res.copyFrom(this);
        return res;
    }
}
