/*
 * Assign-type marking; Clone rebuilds it from rootInd, then copyFrom copies the from nodes, type
 * and root index.
 */
package common.Markings;

import common.Engine.enumMarkingType;

public class AssignMarking extends Marking {
    public AssignMarking(int rootInd) {
        super(enumMarkingType.Assign, rootInd);
    }

    @Override
    public Marking Clone() {
        AssignMarking res = new AssignMarking(rootInd);
        res.copyFrom(this);
        return res;
    }
}
