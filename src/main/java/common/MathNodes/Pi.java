/*
 * Represents the constant pi as a leaf node that prints as the Greek letter and matches any node
 * reporting isPi.
 */
package common.MathNodes;

import java.util.HashMap;

public class Pi extends BaseNode {
    private static final String symbol = "\u03C0";

    public Pi(String ID)
    {
        super(ID,NodeType.Pi);
    }

    @Override
    public void toFlatString(StringBuilder sb, HashMap<String, Integer> positions) {
        // Records where this node's text starts, keyed by its ID, before appending the symbol;
        // with 3 characters already in sb, the ID maps to 3.
        positions.put(getID(), sb.length());
        sb.append("\u03C0");
    }

    @Override
    public boolean isEqual(common.MathNodes.INode node) {
        // Equality ignores IDs: any non-null node whose isPi is true matches, and null gives
        // false.
        return node != null && node.isPi();
    }

    @Override
    public boolean isEquivalent(common.MathNodes.INode node) {
        return isEqual(node);
    }

    public INode BuildChains() {
        return this;
    }

    public void flipSign() { }

    @Override
    public INode Clone()
    {
        // The copy keeps the same ID.
        Pi pi = new Pi(m_strID);
        return pi;
    }

    public int findInFlatStringInner(INode node) {
        return -1;
    }

    public NumType getNumTypeValue() { return NumType.Pi; }

    @Override public boolean doINeedBracesText(INode par) { return false; }

    @Override
    public NumType EvalWith(VarValue[] values) throws EvalNonNumericException {
        // The variable values are not used; the result is whatever Eval gives.
        return Eval();
    }
}
