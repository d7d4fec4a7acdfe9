/*
 * Records how one equation is turned into another by substituting equation nodes, holding a list
 * of node-to-replacement pairs plus a residue node. Lookups by node use object identity (get,
 * isNumericLeft), while applyTo and chain match nodes by ID string. chain composes two such
 * records into a new one: residues are multiplied, and a replacement of this record that the
 * second record rewrites again is followed through to its final value. isNumericLeft walks a node
 * tree and treats replaced nodes by their replacement.
 */
package common.Engine;

import common.MathNodes.ChainOp;
import common.MathNodes.INode;
import common.MathNodes.TimesFracChain;

import java.util.Vector;

public class AfterTzimtzum {
    public INode residue = null;

    /**
     * Kept in insertion order, so chain and applyTo visit pairs in the order they were added.
     */
    Vector<NodePair> replacements = new Vector<NodePair>();

    public AfterTzimtzum(INode residue) {
        this.residue = residue;
    }

    public AfterTzimtzum(INode eqNode1, INode tzimtzum1, INode eqNode2, INode tzimtzum2, INode residue) {
        replacements.add(new NodePair(eqNode1, tzimtzum1));
        replacements.add(new NodePair(eqNode2, tzimtzum2));
        this.residue = residue;
    }
    public INode get(INode eqNode){
        for(int i=0;i<replacements.size();i++){
            // Compares references, not IDs, so a clone of a stored node yields null here.
            if (replacements.get(i).node == eqNode){
                return replacements.get(i).rep;
            }
        }
        return null;
    }

    public int length() {
        return replacements.size();
    }

    public INode getNode(int i) {
        return replacements.get(i).node;
    }
    public INode getRep(int i) {
        return replacements.get(i).rep;
    }
    public void applyTo(INode[] eqRoots) {
        for (int i = 0; i < length(); i++) {
            // Matches by ID rather than by the stored reference, so the node is found in the given
            // roots even when they are separate objects carrying the same ID; pairs whose node ID
            // is absent are skipped.
            INode eqNodeInRoot = MathEngine.getNodeFromID(getNode(i).getID(), eqRoots);
            if (eqNodeInRoot != null) {
                MathEngine.replace(getRep(i), eqNodeInRoot, eqRoots);
            }
        }
    }

    public void add(INode eqNode, INode rep) {
        replacements.add(new NodePair(eqNode, rep));
    }

    public AfterTzimtzum chain(AfterTzimtzum secondEq) {
        AfterTzimtzum res = null;
        // A residue of one is dropped instead of multiplied, so chaining residues 1 and r gives a
        // clone of r rather than 1·r.
        if (residue.isOne()) {
            res = new AfterTzimtzum(secondEq.residue.Clone());
        } else if (secondEq.residue.isOne()) {
            res = new AfterTzimtzum(residue.Clone());
        } else {
            res = new AfterTzimtzum(TimesFracChain.createTimes(residue.Clone(), secondEq.residue.Clone()));
        }
        // Marks pairs of secondEq already merged into a result pair, so each of them is used at
        // most once and the rest are appended afterwards.
        boolean[] used = new boolean[secondEq.length()];
        for (int j = 0; j < secondEq.length(); j++) {
            used[j] = false;
        }

        /*If this node is replaced and somewhere else in the expression
        * the same expression occurs in the secondEq. then set it to be
        * replaced with the same one
        * */
        for (int i = 0; i < replacements.size(); i++) {
            boolean found = false;
            for (int j = 0; j < secondEq.length(); j++) {
                // For this pair A→B, looks for the first unused pair of secondEq whose node ID
                // equals B's ID, ignoring case. For example, with A→B here and B→C, D→E in
                // secondEq, the result is A→C followed by D→E.
                if (!used[j] && secondEq.getNode(j).getID().equalsIgnoreCase(replacements.get(i).rep.getID())) {
                    res.add(replacements.get(i).node, secondEq.getRep(j));
                    used[j] = true;
                    found = true;
                    break;
                }
            }
            if (!found) {//this eq-node is not replaced by secondEq, so just a add it
                res.add(replacements.get(i).node, replacements.get(i).rep);
            }
        }
        //now add all tzimtzum which are in secondEq but not in this AfterTztimtzum obj
        for (int j = 0; j < secondEq.length(); j++) {
            if (!used[j]) {
                res.add(secondEq.getNode(j), secondEq.getRep(j));
            }
        }
        return res;
    }

    public boolean allRepsAreNums(){
        for(int i=0;i<replacements.size();i++){
            if(!replacements.get(i).rep.isNum()){
                return false;
            }
        }
        return true;
    }
    public boolean isOneOrMinusOne(){
        return residue != null && !residue.isOne() && !residue.isMinusOne();
    }

    public boolean isNumericLeft(INode left) {
        if (left.isNum()) {
            return true;
        }
        for (int i = 0; i < replacements.size(); i++) {
            if (left == replacements.get(i).node) {
                return replacements.get(i).rep.isNum();
            }
        }
        // A node that is neither a number nor replaced counts as numeric only if every child
        // (left, right and any chain sons) is numeric and it is not itself a variable. A childless
        // non-variable node therefore returns true.
        if (left.GetLeft() == null || isNumericLeft(left.GetLeft())) {
            if (left.GetRight() == null || isNumericLeft(left.GetRight())) {
                if (left instanceof ChainOp) {
                    ChainOp chop = (ChainOp) left;
                    for (int i = 0; i < chop.sons.length; i++) {
                        if (!isNumericLeft(chop.sons[i].node)) {
                            return false;
                        }
                    }
                }
                return !left.isVar();//a var (like S or Ri) is not numeric, but its meaningful
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
    /**
     * a simple struct containing two eq-nodes substitutions
     * (this is one of the actual substitution serves to transform one equations into another)
     */
    class NodePair {
        /**
         * The equation node being substituted.
         */
        public INode node;
        /**
         * What the node is substituted with.
         */
        public INode rep;

        public NodePair(INode _node, INode _rep) {
            node = _node;
            rep = _rep;
        }
    }
}
