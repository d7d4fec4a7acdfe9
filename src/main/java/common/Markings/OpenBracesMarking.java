/*
 * OpenBraces-type marking that also holds a to array of nodes, which can be set from one node, an
 * array or a Vector. Clone copies the base state through copyFrom and then clones to with
 * MathEngine.cloneWithPos as well.
 */
package common.Markings;

import common.Engine.MathEngine;
import common.Engine.enumMarkingType;
import common.MathNodes.INode;

import java.util.Vector;

public class OpenBracesMarking extends Marking {
    public INode[] to=null;

    public OpenBracesMarking(int rootInd){
        super(enumMarkingType.OpenBraces, rootInd);
    }

    public void setTo(INode node) {
        to=new INode[]{node};
    }

    public void setTo(INode[] nodes){
        to=nodes;
    }

    /**
     * A null vector gives an empty to array.
     */
    public void setTo(Vector<INode> toVec){
        if(toVec==null)
            to=new INode[0];
        else {
            to=new INode[toVec.size()];
            toVec.toArray(to);
        }
    }

    @Override
    public Marking Clone() {
        OpenBracesMarking res = new OpenBracesMarking(rootInd);
        res.copyFrom(this);
        res.to= MathEngine.cloneWithPos(to);
        return res;
    }
}
