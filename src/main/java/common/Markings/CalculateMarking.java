/*
 * Calculate-type marking that can be built with its from nodes already set; Clone uses the
 * one-argument constructor and leaves copyFrom to supply the nodes.
 */
package common.Markings;

import common.Engine.enumMarkingType;
import common.MathNodes.INode;

public class CalculateMarking extends Marking {
    public CalculateMarking(int rootInd){
        super(enumMarkingType.Calculate, rootInd);
    }
    public CalculateMarking(int rootInd, INode[] fromNodes){
        super(enumMarkingType.Calculate, rootInd);
        setFrom(fromNodes);
    }

    @Override
    public Marking Clone() {
        CalculateMarking res = new CalculateMarking(rootInd);
        res.copyFrom(this);
        return res;
    }
}
