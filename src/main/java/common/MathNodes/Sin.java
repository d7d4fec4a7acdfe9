/*
 * Models the sine of one operand, treating the operand as an angle in degrees when evaluating.
 */
package common.MathNodes;

import common.Utilities.StrictMathLocal;

public class Sin extends UnaryOp {
    public Sin() {
        super(null, NodeType.sin);
    }

    public Sin(INode l) {
        super(null, NodeType.sin, l);
    }

    public Sin(String ID, INode left) {
        super(ID, NodeType.sin, left);
    }

    public String GetOpString() {
        return "sin";
    }

    @Override
    public NumType Eval() throws EvalNonNumericException {
        if (GetLeft() == null || !GetLeft().isNumeric())
            throw new EvalNonNumericException();

        // Converts degrees to radians before calling StrictMathLocal.sin, so an operand of 30
        // gives about 0.5.
        return new NumType(StrictMathLocal.sin(Math.PI / 180 * GetLeft().Eval().Value));
    }


    public NodeType GetNodeType() {
        return NodeType.sin;
    }


    @Override
    public NumType EvalWith(VarValue[] values) throws EvalNonNumericException {
        // A missing operand or a null value from EvalWith throws EvalNonNumericException rather
        // than returning null, unlike PlusMinusChain.EvalWith.
        if (GetLeft() != null) {
            NumType val = GetLeft().EvalWith(values);
            if (val != null) {
                return new NumType(StrictMathLocal.sin(Math.PI / 180 * val.Value));
            }
        }
        throw new EvalNonNumericException();
    }
}
