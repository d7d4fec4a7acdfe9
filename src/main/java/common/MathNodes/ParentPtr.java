/*
 * Wraps another INode and forwards every INode operation to it, so a ParentPtr behaves like the
 * node it holds while also carrying an integer, sonNum. No method adds logic of its own except
 * CloneNewID, which tolerates a missing wrapped node; every other call dereferences node directly,
 * so node must be set before any of them is used. Results such as Clone, GetParent or getRoot come
 * from the wrapped node rather than from this wrapper.
 */
package common.MathNodes;

import java.util.HashMap;
import java.util.Vector;

public class ParentPtr implements INode {
    /**
     * The wrapped node; each forwarding method reads this public field at call time, so
     * reassigning it redirects all later calls.
     */
    public INode node;
    /**
     * Starts at -1 and is neither read nor written by any method of this class.
     */
    public int sonNum=-1;

    @Override
    public String getID() {
        return node.getID();
    }

    @Override
    public INode setID(String id) {
        return node.setID(id);
    }

    @Override
    public INode getNodeFromID(String ID) {
        return node.getNodeFromID(ID);
    }

    /**
     * Returns the wrapped node's parent; the wrapper keeps no parent of its own.
     */
    @Override
    public INode GetParent() {
        return node.GetParent();
    }

    @Override
    public INode getRoot() { return node.getRoot(); }

    @Override
    public void SetParent(INode n) {
        // Changes the parent of the wrapped node, not of this wrapper.
        node.SetParent(n);
    }

    @Override
    public INode GetLeft() {
        return node.GetLeft();
    }

    @Override
    public void SetLeft(INode value) {
        node.SetLeft(value);
    }

    @Override
    public INode GetRight() {
        return node.GetRight();
    }

    @Override
    public void SetRight(INode value) {
        node.SetRight(value);
    }

    @Override
    public NodeType GetNodeType() {
        return node.GetNodeType();
    }

    @Override
    public INode Clone() {
        // Returns a copy of the wrapped node, not a new ParentPtr, so the wrapper and its sonNum
        // are not part of the copy.
        return node.Clone();
    }

    @Override
    public boolean brotherOf(INode b) {
        return node.brotherOf(b);
    }

    @Override
    public int countEquals() {
        return node.countEquals();
    }

    @Override
    public boolean isZero() {
        return node.isZero();
    }

    @Override
    public boolean isHalf() {
        return node.isHalf();
    }

    @Override
    public boolean isOne() {
        return node.isOne();
    }

    @Override
    public boolean isOneOrMinusOne() {
        return node.isOneOrMinusOne();
    }

    @Override
    public boolean isTwo() {
        return node.isTwo();
    }

    @Override
    public boolean isNumeric() {
        return node.isNumeric();
    }

    @Override
    public boolean isVar() {
        return node.isVar();
    }

    @Override
    public boolean isVar(String varName) {
        return node.isVar(varName);
    }

    @Override
    public boolean isNum() {
        return node.isNum();
    }

    @Override
    public boolean hasSons() {
        return node.hasSons();
    }

    @Override
    public NumType Eval() throws EvalNonNumericException {
        return node.Eval();
    }

    @Override
    public boolean isEqual(common.MathNodes.INode n) {
        return node.isEqual(n);
    }

    @Override
    public boolean isEquivalent(common.MathNodes.INode n) {
        return node.isEquivalent(n);
    }

    @Override
    public String toFlatString() {
        return node.toFlatString();
    }

    @Override
    public boolean ancesstorOf(INode n) {
        return node.ancesstorOf(n);
    }

    @Override
    public Object getTag() {
        return node.getTag();
    }

    @Override
    public void setTag(Object o) {
        node.setTag(o);
    }

    @Override
    public int sign() {
        return node.sign();
    }

    @Override
    public boolean isTerminal() {
        return node.isTerminal();
    }

    @Override
    public boolean isMinusOne() {
        return node.isMinusOne();
    }

    @Override
    public INode cloneWithPos() {
        return node.cloneWithPos();
    }

    @Override
    public INode otherSon() {
        return node.otherSon();
    }

    @Override
    public boolean isInt() {
        return node.isInt();
    }

    @Override
    public void setNeedsBraces(boolean val) { node.setNeedsBraces(val); }

    @Override
    public boolean getNeedsBraces() { return node.getNeedsBraces(); }

    @Override
    public INode removeBogusChains(INode[] roots, NodeState state) {
        // Whatever the wrapped node returns, possibly a replacement node, is passed back as is;
        // the node field is not updated and keeps pointing at the old node.
        return node.removeBogusChains(roots,state);
    }

    @Override
    public void diff(INode node, Vector diffNodes) {
        // this.node is needed because the parameter named node shadows the field; the wrapped node
        // is diffed against the argument.
        this.node.diff(node, diffNodes);
    }

    @Override
    public boolean hasOnlyPlusMinus() { return node.hasOnlyPlusMinus(); }

    @Override
    public boolean isEqualityOp() { return node.isEqualityOp(); }

    @Override
    public void setNeedsBracesRec(INode parent, boolean isFirstSon) { node.setNeedsBracesRec(parent, isFirstSon); }

    @Override
    public INode leftMostLeaf() { return node.leftMostLeaf(); }

    /**
     * The only null check in the class: with no wrapped node this returns null instead of throwing
     * a NullPointerException.
     */
    @Override
    public INode CloneNewID() { return node != null ? node.CloneNewID() : null; }

    @Override public int findInFlatString(INode node) {
        // this.node again refers to the wrapped node, since the parameter shadows the field.
        return this.node.findInFlatString(node);
    }

    @Override public boolean isVarSquared() { return node.isVarSquared(); }

    @Override public boolean isE() { return node.isE(); }

    @Override public boolean isPi() { return node.isPi(); }

    @Override public boolean doINeedBraces() { return node.doINeedBraces(); }

    @Override public boolean doINeedBracesText(INode par) { return node.doINeedBracesText(par); }

    @Override public NumType EvalWith(VarValue[] values) throws EvalNonNumericException { return node.EvalWith(values); }

    @Override public boolean hasAnyClues(NodeType[] clues) { return node.hasAnyClues(clues); }

    @Override public boolean isI() { return node.isI(); }

    @Override public INodeDisplay getDisplay() { return node.getDisplay(); }

    @Override public void surroundWithBraces() { node.surroundWithBraces(); }

    @Override public INode renameVar(String fromName, String toName) { return node.renameVar(fromName, toName); }

    @Override public boolean is(NodeType nodeType) { return node.is(nodeType); }

    @Override public boolean isAny(NodeType nt1, NodeType nt2) { return node.isAny(nt1, nt2); }

    @Override public int getIntVal() throws Exception { return node.getIntVal(); }

    @Override public NumType EvalOrNull() { return node.EvalOrNull(); }

    @Override public boolean isMinusHalf() { return node.isMinusHalf(); }

    @Override public Num getFrac() { return node.getFrac(); }

    @Override public boolean isFrac() { return node.isFrac(); }

	@Override public int getFracLevel() { return node.getFracLevel(); }

    @Override public String getTagAsString() { return node.getTagAsString(); }

    @Override public void toFlatString(StringBuilder sb, HashMap<String, Integer> positions) {
        node.toFlatString(sb, positions);
    }
}
