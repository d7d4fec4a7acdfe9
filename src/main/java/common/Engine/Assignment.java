/*
 * Records a pattern match: which equation node each pattern variable name is bound to, and which
 * sons of the equation root were covered by which pattern sons. Clone deep-copies the bound nodes,
 * and isEqual compares bindings by node equivalence and coverage by its description strings.
 */
package common.Engine;

import common.MathNodes.INode;

import java.util.Enumeration;
import java.util.Hashtable;

public class Assignment {
    private Hashtable<String, String> coverageHash = new Hashtable<String, String>();
    /**
     * Each value has the form patternSonID_rootFlat->patternFlat, built in cover.
     */
    ;//each non-variable eq-node is a hashKey

    private Hashtable<String, INode> hash = new Hashtable<String, INode>();//strings such as: S1, R1, ...

    public boolean contains(String patternVarName) {
        return hash.containsKey(patternVarName);
    }

    /**
     * A second add under the same name overwrites the earlier binding.
     */
    public boolean add(String patternVarName, INode eqNode) {
        if (patternVarName == null) {
            return false;
        }
        hash.put(patternVarName, eqNode);
        return true;
    }

    public INode get(String patternVarName) {
        if (patternVarName == null) {
            return null;
        }
        return hash.get(patternVarName);
    }

    public boolean isCovered(String eqNodeID) {
        // Guarded because a Hashtable throws on a null key.
        if (eqNodeID == null) {
            return false;
        }
        return coverageHash.containsKey(eqNodeID);
    }

    public Enumeration<String> patternVars() {
        return hash.keys();
    }

    public Assignment Clone() {
        Assignment assignment = new Assignment();
        for (Enumeration<String> e = hash.keys(); e.hasMoreElements(); ) {
            String key = e.nextElement();
            // A Hashtable never stores null values, so every get here returns a node that can be
            // cloned.
            assignment.hash.put(key, hash.get(key).Clone());
        }
        for (Enumeration<String> e = coverageHash.keys(); e.hasMoreElements(); ) {
            String key = e.nextElement();
            assignment.coverageHash.put(key, (coverageHash.get(key)));
        }
        return assignment;
    }

    public boolean isEqual(Assignment a) {
        // Checks only the keys of this object, so the test is one-directional: extra bindings or
        // coverage entries in a are ignored.
        for (Enumeration<String> e = hash.keys(); e.hasMoreElements(); ) {
            String key = e.nextElement();
            if (!a.hash.containsKey(key)) {
                return false;
            }
            if (!a.hash.get(key).isEquivalent(hash.get(key))) {
                return false;
            }
        }
        for (Enumeration<String> ecov = coverageHash.keys(); ecov.hasMoreElements(); ) {
            String rootSonUID = ecov.nextElement();
            if (!a.coverageHash.containsKey(rootSonUID)) {
                return false;
            } else {
                // Coverage descriptions are compared ignoring case.
                if (!(a.coverageHash.get(rootSonUID)).equalsIgnoreCase((coverageHash.get(rootSonUID)))) {
                    return false;
                }
            }
        }
        return true;
    }

    void cover(INode rootSon, INode pattSon) {//two sons of the same father nodes: the pattern's + the equation's
        // For a pattern son with ID p3 and flat string S1 matched to a root son showing x+1, the
        // value stored is "p3_x+1->S1"; covering the same root son again replaces it.
        coverageHash.put(rootSon.getID(),
                pattSon.getID() + "_" + rootSon.toFlatString() + "->" + pattSon.toFlatString());
    }

    public Hashtable<String, INode> getAssignmentHash() {
        return hash;
    }

    public int countCovered(INode[] rootSons) {
        // A null array gives 0; otherwise every son whose ID is in the coverage table is counted.
        if (rootSons == null) return 0;
        int counter = 0;
        for (int i = 0; i < rootSons.length; i++) {
            if (isCovered(rootSons[i].getID())) counter++;
        }
        return counter;

    }
}
