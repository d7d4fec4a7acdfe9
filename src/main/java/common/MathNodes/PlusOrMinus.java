/*
 * Models the plus-or-minus operator between two operands, printed as the ± sign. It has no single
 * numeric value, so Eval and BinEval throw EvalNonNumericException; its parenthesising rule
 * follows Plus but also covers the exponent position.
 */
package common.MathNodes;

import common.Utilities.Utils;

public class PlusOrMinus extends BinaryOp {
    public PlusOrMinus(String ID, INode left, INode right)
    {
        super(ID,NodeType.PlusOrMinus,left,right);
    }

    public PlusOrMinus(INode left, INode right)
    {
        // This constructor draws a fresh ID from Utils.GetNextID instead of taking one.
        super(Utils.GetNextID(), NodeType.PlusOrMinus,left,right);
    }

    public NodeType GetNodeType()
    {
        return NodeType.PlusOrMinus;
    }

    public String GetOpString()
    {
        return "\u00B1";
    }

    @Override
    public NumType Eval() throws EvalNonNumericException {
        throw new EvalNonNumericException();
    }

    public boolean doINeedBracesText(common.MathNodes.INode par)
    {
        if (par==null)
            return false;
        NodeType parNodeType = par.GetNodeType();
        // Unlike Plus, this checks whether the node is the exponent (right side) as well as the
        // base (left side).
        if ((parNodeType == NodeType.exp) && ((par.GetLeft() == this) || (par.GetRight() == this)))
            return true;
        // Inside a product, a fraction, or a TimesFracChain with more than one son it always needs
        // parentheses, e.g. 2(a±b).
        if ((parNodeType == NodeType.times) || (parNodeType == NodeType.frac))
            return true;
        else if (parNodeType == NodeType.TimesFracChain && ((TimesFracChain)par).sons.length>1)
            return true;
        return false;
    }

    @Override  public NumType BinEval(NumType lval,NumType rval) throws EvalNonNumericException {
        throw new EvalNonNumericException();
    }
}
