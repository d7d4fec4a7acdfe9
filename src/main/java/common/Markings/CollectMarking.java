/*
 * Collect-type marking with an extra to node; Clone copies only the base Marking state, so the
 * clone's to stays null.
 */
package common.Markings;

import common.Engine.enumMarkingType;
import common.MathNodes.INode;

public class CollectMarking extends Marking {
    public INode to=null;

    public CollectMarking(int rootInd){
        super(enumMarkingType.Collect, rootInd);
    }

    @Override
    public Marking Clone() {
        CollectMarking res = new CollectMarking(rootInd);
        res.copyFrom(this);
        return res;
    }
}
