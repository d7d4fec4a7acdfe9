package common.MathNodes;

import java.util.HashMap;

public abstract class UnaryOp extends BaseNode {

    public UnaryOp(String ID, NodeType type) {
        super(ID, type);
    }

    public UnaryOp(String ID, NodeType type, INode left) {
        super(ID, type);
        SetLeft(left);
    }

    public abstract String GetOpString();

    @Override
    public void SetLeft(INode node) {
        super.SetLeft(node);
        // Operands are marked as needing braces by default; a subclass such as Sqrt can override
        // SetLeft to clear the flag.
        if (node != null)
            node.setNeedsBraces(true);
    }

    public abstract NumType Eval() throws EvalNonNumericException;


    public boolean doINeedBraces() {
        return false;
    }

    // Check if the operator needs braces according to parent operation
    public boolean doINeedBracesText(INode par) {
        return false;
    }

    public boolean isNumeric() {
        return GetLeft() != null ? GetLeft().isNumeric() : false;
    }

    public void toFlatString(StringBuilder sb, HashMap<String, Integer> positions) {
        // Records where this node starts in the flat string, before its op name is written.
        positions.put(this.getID(), sb.length());
        sb.append(this.GetOpString());
        sb.append("(");
        // Assumes a left child is present; a null left child fails here.
        GetLeft().toFlatString(sb, positions);
        sb.append(")");
    }


    @Override
    public int findInFlatStringInner(INode node) {


        // first just search left side
        if (GetLeft() != null) {
            // The left side follows the op name and its "(".
            int res = GetLeft().findInFlatString(node);
            if (res >= 0)
                return GetOpString().length() + 1 + res;
        }

        // Compute offset of right subtree from the root
        int rightLen = 0;
        // This search uses the right child; with no right child it is skipped.
        if (GetRight() != null)
            rightLen += GetRight().toFlatString().length();
        if (GetRight() != null) {
            int res = GetRight().findInFlatString(node);
            if (res > 0)
                return GetOpString().length() + rightLen + res;
        }
        return -1;
    }
}
