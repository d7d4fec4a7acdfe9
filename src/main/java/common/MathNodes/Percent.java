/*
 * Models a percent sign applied to one operand, as a unary node whose type is always
 * NodeType.Percent. It has no numeric value: both Eval and EvalWith throw EvalNonNumericException.
 * Text output puts the operand before the sign and parenthesises compound operands.
 */
package common.MathNodes;

public class Percent extends UnaryOp {
    public Percent() {
        super(null, NodeType.Percent);
    }

    public Percent(INode l) {
        super(null, NodeType.Percent, l);
    }

    public Percent(String ID, INode left) {
        super(ID, NodeType.Percent, left);
    }

    public String GetOpString() {
        return "%";
    }

    @Override
    public void SetLeft(INode node) {
        // The operand's braces flag is cleared on every non-null assignment; parentheses in the
        // text form are decided by toFlatString instead.
        super.SetLeft(node);
        if (node != null) {
            node.setNeedsBraces(false);
        }
    }

    @Override
    public NodeType GetNodeType() {
        return NodeType.Percent;
    }

    @Override
    public NumType Eval() throws EvalNonNumericException {
        throw new EvalNonNumericException();
    }

    /**
     * Variables, numbers and other unary nodes print bare, e.g. x gives x%; an operand whose
     * doINeedBracesText asks for it, or any non-terminal such as a+b, gives (a+b)%; any remaining
     * terminal prints bare.
     */
    public String toFlatString() {
        if (GetLeft().isVar() || GetLeft().isNum() || GetLeft() instanceof UnaryOp)
            return GetLeft().toFlatString()+"%";
        if (GetLeft().doINeedBracesText(this))
            return "("+GetLeft().toFlatString()+")%";
        if (!GetLeft().isTerminal())
            return "("+GetLeft().toFlatString()+")%";
        return GetLeft().toFlatString()+"%";
    }

    @Override
    public NumType EvalWith(VarValue[] values) throws EvalNonNumericException {
        throw new EvalNonNumericException();
    }
}
