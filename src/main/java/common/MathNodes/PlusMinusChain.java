/*
 * Holds a flat sum of signed terms, each son pairing a node with Plus or Minus, so a-b+c is one
 * node with three sons. Static helpers and constructors build chains; removeBogusChains and
 * swallowChildChains simplify them by unwrapping one-term chains and merging nested Plus chains
 * into the parent. diff and isEquivalent match sons regardless of order, claiming each son of the
 * other chain at most once. The constructors and swallowChildChains point the parent of each
 * adopted son at this chain.
 */
package common.MathNodes;

import common.Engine.MathEngine;
import common.Utilities.Utils;

import java.util.Vector;

public class PlusMinusChain extends ChainOp {
    public Op GetDefaultOp() { return Op.Plus; }

    public PlusMinusChain()
    {
        super(null,NodeType.PlusMinusChain);
    }

    public PlusMinusChain(String ID)
    {
        super(ID,NodeType.PlusMinusChain);
    }

    /**
     * Concatenates the sons of l then r, so a-b and c+d give a-b+c+d. Each son's parent is set to
     * this even when addSon reports failure, which is only logged: with op details as info for l,
     * as a warning for r.
     */
    public PlusMinusChain(PlusMinusChain l, PlusMinusChain r)
    {
        super(null, NodeType.PlusMinusChain);
        int i;
        for (i=0;i<l.sons.length;i++) {
            boolean res = addSon(l.sons[i]);
            if (!res) {
                StringBuilder sb = new StringBuilder();
                sb.append("Failed to insert ").append(l.sons[i].node.toFlatString()).append(" to the chain.\n");
                sb.append(l.sons[i].op == Op.Plus ? "op is plus" : "op is not plus\n");
                sb.append(l.sons[i].op == Op.Minus ? "op is minus" : "op is not minus\n");
                sb.append("op string is ").append(l.sons[i].op.getOpString()).append("\n");
                Utils.info(sb.toString());
            }

            l.sons[i].node.SetParent(this);
        }
        for (i=0;i<r.sons.length;i++) {
            boolean res = addSon(r.sons[i]);
            if (!res) {
                Utils.warning("Failed to insert "+r.sons[i].node.toFlatString()+" to the chain.");
            }
            r.sons[i].node.SetParent(this);
        }
    }

    /**
     * Appends n2 as a subtracted term. If n1 is already a chain, a clone of it is extended, e.g.
     * a+b and c give a+b-c, and n1 stays unchanged; otherwise a new two-son chain n1-n2 is built.
     * n2 itself is added without cloning.
     */
    public static PlusMinusChain createMinus(INode n1, INode n2)
    {
        PlusMinusChain res;
        if (n1.is(NodeType.PlusMinusChain)) {
            res = (PlusMinusChain) n1.Clone();
            res.addSon(n2, Op.Minus);
        }
        else {
            res = new PlusMinusChain();
            res.addSon(n1, Op.Plus);
            res.addSon(n2, Op.Minus);
        }

        return res;
    }

    /**
     * When both are chains and n2 has no braces, clones of n2's sons are appended with their own
     * signs, so a-b and c-d give a-b+c-d; a braced n2 stays one term. If n1 is not a chain, n2
     * becomes a single son even when it is a chain.
     */
    public static INode createPlus(INode n1, INode n2)
    {
        PlusMinusChain res;
        if (n1.is(NodeType.PlusMinusChain)) {
            res = (PlusMinusChain) n1.Clone();
            if( n2.is(NodeType.PlusMinusChain) && !n2.getNeedsBraces()) {
                PlusMinusChain chain2 = (PlusMinusChain)n2;
                for(int i=0; i<chain2.sons.length; i++) {
                    res.addSon(chain2.sons[i].node.Clone(),chain2.sons[i].op);
                }
            } else {
                res.addSon(n2, Op.Plus);
            }
        }
        else {
            res = new PlusMinusChain();
            res.addSon(n1, Op.Plus);
            res.addSon(n2, Op.Plus);
        }
        return res;
    }

    /**
     * Keeps the given array itself as the son array and repoints the parent of each non-null son;
     * null entries stay in the array.
     */
    public PlusMinusChain(String ID, NodeOp[] sons) {
        super(ID, NodeType.PlusMinusChain);
        this.sons = sons;
        for(int i=0; i<this.sons.length; i++) {
            if(this.sons[i] != null && this.sons[i].node != null) {
                this.sons[i].node.SetParent(this);
            }
        }
    }

    public boolean isValidOp(Op op)
    {
        return (op==Op.Plus) || (op==Op.Minus);
    }

    public NodeType GetNodeType()
    {
        return NodeType.PlusMinusChain;
    }

    public INode removeBogusChains(INode[] roots, NodeState state) {
        INode node;
        // A one-term chain is unwrapped: a Plus son is simplified and then replaces this node in
        // roots; a subtracted number becomes a new negated Num, e.g. a chain holding only -3
        // becomes the number -3. A subtracted non-number falls through and the chain stays.
        if (sons.length==1) {
            if(sons[0].op == Op.Plus) {
                NodeState sonState = new NodeState();
                node = sons[0].node.removeBogusChains(roots, sonState);
                MathEngine.replace(node, this, roots);
                state.replaced = true;
                return node;
            }
            else if(sons[0].node.isNum()) {
                NumType val = ((Num)sons[0].node).GetNumTypeValue().negative();
                node = new Num(val);
                MathEngine.replace(node, this, roots);
                state.replaced = true;
                return node;
            }
        }
        for (int i = 0;i<sons.length;i++) {
            // Each son gets its own NodeState; a son that was replaced or changed marks this chain
            // as changed.
            NodeState sonState = new NodeState();
            sons[i].node.removeBogusChains(roots, sonState);
            state.changed |= sonState.replaced | sonState.changed;
        }
        node = swallowChildChains(roots, state);

        return node;
    }

    public INode swallowChildChains(INode[] roots, NodeState state) {
        // Walks from the last son down, so inserting several sons at i never shifts an index still
        // to be visited. Only chains added with Plus are merged: [a, +(b-c), d] becomes [a, b, -c,
        // d], while a subtracted chain such as in a-(b-c) is left as one son.
        for (int i=sons.length-1;i>=0;i--) {
            if (sons[i].node.GetNodeType()==NodeType.PlusMinusChain && sons[i].op==Op.Plus) {
                // A son that is this chain itself is skipped, so the method never recurses into
                // itself.
                if (sons[i].node!=this) {
                    PlusMinusChain chain = (PlusMinusChain) sons[i].node;
                    PlusMinusChain chain1 = (PlusMinusChain) chain.swallowChildChains(roots,new NodeState());
                    int j;
                    for (j=0;j<chain1.sons.length;j++) {
                        chain1.sons[j].node.SetParent(this);
                    }
                    removeSon(i);
                    // Inserting from the last nested son to the first at the same index keeps
                    // their original order.
                    for (int k=chain1.sons.length-1;k>=0;k--)
                        addSonAt(i, chain1.sons[k]);
                    state.changed = true;
                }
            }
        }
        return this;
    }

    public void diff(INode node, Vector diffNodes) {
        // A node of another type counts as wholly different, so this whole chain is reported.
        // Otherwise each son is greedily matched to the first unused son of node with the same op
        // and an equivalent node; sons of this left unmatched go into diffNodes, while unmatched
        // sons of node are not reported.
        if(node == null || node.GetNodeType() != GetNodeType()) {
            diffNodes.addElement(this);
        }
        else {
            Boolean[] used = new Boolean[((ChainOp)node).sons.length];
            int i ;
            for(i=0; i<((ChainOp)node).sons.length; i++) {
                used[i] = false;
            }
            for(i=0; i<this.sons.length; i++) {
                boolean found = false;
                int j;
                for(j=0; j<((ChainOp)node).sons.length; j++) {
                    if(!used[j] && sons[i].op == ((ChainOp)node).sons[j].op && sons[i].node.isEquivalent(((ChainOp)node).sons[j].node)) {
                        used[j] = true;
                        found = true;
                        break;
                    }
                }
                if(!found) {
                    diffNodes.addElement(this.sons[i].node);
                }
            }
        }
    }

    public NumType Eval() throws EvalNonNumericException {
        // Starts from 0, so an empty chain evaluates to 0; any op other than Plus subtracts, e.g.
        // [+5, -2, +1] gives 4.
        NumType total = new NumType(0.0);
        for (int i = 0; i<sons.length; i++)
        {
            if (sons[i].op == Op.Plus)
                total = NumType.add(total, sons[i].node.Eval());
            else
                total = NumType.subtract(total, sons[i].node.Eval());
        }

        return total;
    }

    /**
     * Any op other than Plus maps to Plus.
     */
    public Op flipOp(Op op) {
        if (op == Op.Plus) {
            return Op.Minus;
        }
        else {
            return Op.Plus;
        }
    }

    /**
     * Flips the ops in place and returns the same chain, negating its value: a-b becomes -a+b.
     */
    public ChainOp flipSign() {
        for(int i = 0 ; i<sons.length; i++) {
            sons[i].op = flipOp(sons[i].op );
        }
        return this;
    }

    public void adjustSonNeedsBraces(int sonIndex) {
        // A subtracted sum needs braces, e.g. a-(b+c). A fraction, or a TimesFracChain that has a
        // fraction, has its braces flag cleared whatever its op.
        if (sons[sonIndex].op == Op.Minus && (sons[sonIndex].node.GetNodeType() == NodeType.plus || sons[sonIndex].node.GetNodeType() == NodeType.minus || sons[sonIndex].node.GetNodeType() == NodeType.PlusMinusChain)) {
            sons[sonIndex].node.setNeedsBraces(true);
        }
        if (sons[sonIndex].node.GetNodeType() == NodeType.frac || (sons[sonIndex].node.GetNodeType() == NodeType.TimesFracChain && ((TimesFracChain)sons[sonIndex].node ).hasFrac())) {
            sons[sonIndex].node.setNeedsBraces(false);
        }
    }

    public boolean doINeedBracesText(INode par)
    {
        if (par==null)
            return false;

        // Inside Abs no parentheses are added. A single Plus son defers to that son's own rule
        // against the same parent, and a single Minus son never asks for them.
        if (par.GetNodeType()==NodeType.Abs)
            return false;
        if (sons.length==1) {
            if(sons[0].op == Op.Plus) {
                return sons[0].node.doINeedBracesText(par)  ;
            } else {
                return false;
            }
        }
        if ((par.GetNodeType() == NodeType.exp) && (par.GetLeft() == this)) {
            return true;
        }
        if ((par.GetNodeType() == NodeType.times) || (par.GetNodeType() == NodeType.frac)) {
            return true;
        }
        if (par.GetNodeType() == NodeType.TimesFracChain && (((TimesFracChain)par).sons.length>1)) {
            return true;
        }
        // With more than one son, the chain is parenthesised when it is subtracted, either as the
        // right side of a minus node or as a Minus son of a parent chain, e.g. a-(b+c).
        if (sons.length>1)
            if (par.GetNodeType()==NodeType.minus && par.GetRight()==this)
                return true;
            else if (par.GetNodeType()==NodeType.PlusMinusChain) {
                if (((PlusMinusChain) par).whichOp(this) == Op.Minus)
                    return true;
            }
        return false;
    }

    @Override
    public NumType EvalWith(VarValue[] values) throws EvalNonNumericException {
        NumType total = new NumType(0.0);
        for (int i = 0; i<sons.length; i++)
        {
            if (sons[i].op == Op.Plus) {
                NumType v = sons[i].node.EvalWith(values);
                // Unlike Eval, a son that yields null makes the whole result null instead of being
                // summed.
                if(v == null) {
                    return null;
                }
                total = NumType.add(total, v);
            }
            else
            {
                NumType v = sons[i].node.EvalWith(values);
                if(v == null) {
                    return null;
                }
                total = NumType.subtract(total, v);
            }
        }
        return total;
    }

    public boolean isEquivalent(INode node) {
        // Besides a direct match, a chain that is the base of a power with an even integer
        // exponent also matches the negated chain, since (a-b)^2 equals (b-a)^2: this = a-b and
        // node = b-a match with flipped ops. Only this chain's parent is checked, not node's.
        return isEquivalentWithSign(node, false) ||
                (GetParent() != null && GetParent().GetNodeType() == NodeType.exp && GetParent().GetLeft() == this && GetParent().GetRight().isInt() && ((int)GetParent().GetRight().EvalOrNull().Value)%2==0 && isEquivalentWithSign(node, true));
    }

    private boolean isEquivalentWithSign(INode node, boolean flippedSign) {
        // Needs the same type and son count; each son of this must then claim a distinct unused
        // son of node with an equivalent node and with equal ops, or opposite ops when flippedSign
        // is set. The used array is sized from this chain, which the length check makes equal to
        // node's.
        if(node == null || node.GetNodeType() != GetNodeType() || ((ChainOp)node).sons.length != this.sons.length) {
            return false;
        }
        boolean[] used = Utils.newBoolean(this.sons.length, false);
        for(int i=0; i<sons.length; i++) {
            boolean found = false;
            for(int j=0; j<((ChainOp)node).sons.length; j++) {
                if(!used[j] && flippedSign != (sons[i].op == ((ChainOp)node).sons[j].op) && sons[i].node.isEquivalent(((ChainOp)node).sons[j].node)) {
                    used[j]=true;
                    found = true;
                    break;
                }
            }
            if(!found) {
                return false;
            }
        }
        return true;
    }
}
