/*
 * Base of every marking: an enumMarkingType, the index of the root it applies to, and an array of
 * from nodes. Subclasses pass their type to the protected constructor, and their Clone methods
 * create a fresh instance and then call copyFrom, which gives the copy its own from array via
 * MathEngine.cloneWithPos. The from array is grown by addToFrom or addFromNodes, which both build
 * a new array with the existing nodes first and the added ones after.
 */
package common.Markings;

import common.Engine.MathEngine;
import common.Engine.enumMarkingType;
import common.MathNodes.INode;

import java.util.Vector;

public class Marking {
    public INode[] from;
    private enumMarkingType markingType;
    public int rootInd;

    protected Marking(enumMarkingType markingType, int rootInd){
        this.markingType = markingType;
        this.rootInd = rootInd;
    }


    public enumMarkingType getMarkingType(){
        return markingType;
    }


    public Marking setFrom(INode node) {
        from=new INode[]{node};
        return this;
    }

    public void setFrom(INode[] nodes){
        from=nodes;
    }
    /**
     * Needs from to be non-null already; e.g. a from of length 2 plus 1 node gives a length-3
     * array holding the two old nodes, then the new one.
     */
    public void addToFrom(INode[] nodes){
        INode[] fromRes=new INode[from.length+nodes.length];
        int i;
        for(i=0;i<from.length;i++)
            fromRes[i]=from[i];
        for(i=0;i<nodes.length;i++)
            fromRes[from.length+i]=nodes[i];
        from=fromRes;
    }

    /**
     * A null vector gives an empty array rather than null.
     */
    public void setFrom(Vector<INode> nodes){
        if(nodes==null)
            from=new INode[0];
        else {
            from=new INode[nodes.size()];
            nodes.toArray(from);
        }
    }

    @Override
    public String toString(){
        return markingType.toString();
    }

    /**
     * Unlike addToFrom, this accepts a null from on this marking and treats it as empty; it
     * returns false and leaves this marking unchanged only when the other marking has no from
     * array.
     */
    public boolean addFromNodes(Marking marking) {
        boolean added;
        if(marking.from==null)
            added= false;
        else{
            Vector<INode> fromVec=new Vector<INode>();
            if(this.from!=null) {
                for (int i = 0; i < from.length; i++)
                    fromVec.add(from[i]);
            }
            for(int i=0;i<marking.from.length;i++)
                fromVec.add(marking.from[i]);
            from=new INode[fromVec.size()];
            fromVec.toArray(from);
            added= true;
        }
        return added;
    }

    /**
     * Both the type and the root index are overwritten from the source, so the values the subclass
     * constructor set are replaced.
     */
    protected void copyFrom(Marking marking){
        from= MathEngine.cloneWithPos(marking.from);
        markingType=marking.markingType;
        rootInd=marking.rootInd;
    }

    public Marking Clone() {
        Marking res = new Marking(markingType, rootInd);
        res.copyFrom(this);
        return res;
    }
}
