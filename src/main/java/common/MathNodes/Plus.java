/*
 * Models binary addition. Equivalence is decided by unfolding both sides into PlusMinusChain
 * objects and comparing them with PlusMinusChain.isEquivalent, which matches terms regardless of
 * order. BinEval combines two already evaluated sides, and doINeedBracesText says when a sum must
 * be parenthesised.
 */
package common.MathNodes;

import common.Engine.MathEngine;

public class Plus extends BinaryOp {
    public Plus()
    {
        super(null,NodeType.plus,null,null);
    }


    public Plus(INode left, INode right)
    {
        super(null,NodeType.plus,left,right);
    }

    public Plus(String ID,INode left, INode right)
    {
        super(ID,NodeType.plus,left,right);
    }

    public boolean isEquivalent(INode node) {
        if (node != null) {
            // Both sides are cloned first, so unfoldPlusMinusChain works on copies rather than on
            // nodes of the live trees; node may be of any type, not only Plus.
            INode cloneThis = this.Clone();
            INode cloneNode = node.Clone();

            PlusMinusChain chainThis = new PlusMinusChain();
            MathEngine.unfoldPlusMinusChain(chainThis, Op.Plus, cloneThis, false);

            PlusMinusChain chainNode = new PlusMinusChain();
            MathEngine.unfoldPlusMinusChain(chainNode, Op.Plus, cloneNode, false);

            return chainThis.isEquivalent(chainNode);
        } else
            return false;
    }

    public NodeType GetNodeType()
    {
        return NodeType.plus;
    }

    public String GetOpString()
    {
        return "+";
    }

    public NumType BinEval(NumType lval,NumType rval)
    {
        // A null side has no value: both null gives null, one null gives the other side, otherwise
        // the result is rval+lval, e.g. 2 and 3 give 5.
        if (lval!=null) {
            if (rval == null) {
                rval = lval;
            } else
                rval = NumType.add(rval, lval);
        }
        return rval;
    }


    public INode BuildChains()
    {
        return null;
    }

    public boolean doINeedBracesText(common.MathNodes.INode par)
    {
        if (par==null)
            return false;
        // Reads the type from par, the same node the operand checks use.
        NodeType parNodeType = par.GetNodeType();
        // A sum needs parentheses as the base of a power, e.g. (a+b)^2, but not as the exponent,
        // and always inside a product, a fraction, or a TimesFracChain with more than one son.
        if (parNodeType == NodeType.exp && par.GetLeft()==this)
            return true;
        if ((parNodeType==NodeType.times) || (parNodeType==NodeType.frac))
            return true;
        else if (parNodeType == NodeType.TimesFracChain && ((TimesFracChain)par).sons.length>1)
            return true;
        return false;
    }
}
