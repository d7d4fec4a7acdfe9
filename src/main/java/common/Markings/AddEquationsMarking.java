/*
 * Marking of type AddEquations for the root at rootInd; Clone builds a new instance and lets
 * copyFrom copy the shared state.
 */
package common.Markings;

import common.Engine.enumMarkingType;

public class AddEquationsMarking extends Marking {
    public AddEquationsMarking(int rootInd){
        super(enumMarkingType.AddEquations, rootInd);
    }

    @Override
    public Marking Clone() {
        AddEquationsMarking res = new AddEquationsMarking(rootInd);
        res.copyFrom(this);
        return res;
    }
}
