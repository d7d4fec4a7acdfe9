/*
 * Names one son of a TimesFracChain to cancel and how much of it: the whole son, or only the Mone
 * or the Mechane of the Num it holds. TzimtzumElimination builds these targets, and removeFrom
 * applies one.
 */
package common.Engine.Solver.Tzimtzum;

import common.MathNodes.INode;
import common.MathNodes.Num;
import common.MathNodes.NumType;
import common.MathNodes.TimesFracChain;

public class TzimtzumTarget {
    public INode node = null;
    public int target = 0;
    public int sonIndex = 0;

    public static final int ALL = 0;
    public static final int MONE_ONLY = 1;
    public static final int MECHANE_ONLY = 2;

    public TzimtzumTarget(final INode node, final int sonIndex, final int target){
        this.node = node;
        this.target = target;
        this.sonIndex = sonIndex;
        // Any code other than MONE_ONLY or MECHANE_ONLY, such as 7, is stored as ALL.
        if (this.target!= TzimtzumTarget.MONE_ONLY && this.target!= TzimtzumTarget.MECHANE_ONLY)
            this.target = TzimtzumTarget.ALL;
    }

    /**
     * ALL removes the son at sonIndex from tfchain. The part targets leave the chain as it is and
     * change the NumType from node's GetNumTypeValue, so node must be a Num or the cast throws
     * ClassCastException.
     */
    public void removeFrom(final TimesFracChain tfchain){
        if (target== TzimtzumTarget.ALL)
            tfchain.removeSon(this.sonIndex);
        else if (target== TzimtzumTarget.MONE_ONLY){
            final Num num = (Num)this.node;
            final NumType nt = num.GetNumTypeValue();
            nt.IntVal = 0;
            nt.Mone = 1;
            // For example, a Mechane of 4 leaves Value at 0.25.
            nt.Value = 1.0 / nt.Mechane;
        }
        else if (target== TzimtzumTarget.MECHANE_ONLY){
            final Num num = (Num)this.node;
            final NumType nt = num.GetNumTypeValue();
            nt.Mechane = 1;
            nt.Value = nt.GetMoneAsFrac();
        }
    }
}
