/*
 * Defines six comparison kinds as fixed singleton instances behind a private constructor, so code
 * compares them by reference. getEqualityOp builds the matching math node for a given kind.
 */
package common.Engine.Solver;

import common.MathNodes.Eq;
import common.MathNodes.Ge;
import common.MathNodes.Gt;
import common.MathNodes.INode;
import common.MathNodes.Le;
import common.MathNodes.Lt;
import common.MathNodes.Neq;

public class enumInequalityOp {

    public static final enumInequalityOp GE = new enumInequalityOp("ge"); // >=
    public static final enumInequalityOp GT = new enumInequalityOp("gt"); // >
    public static final enumInequalityOp LE = new enumInequalityOp("le"); // <=
    public static final enumInequalityOp LT = new enumInequalityOp("lt"); // <
    public static final enumInequalityOp EQ = new enumInequalityOp("eq"); // ==
    public static final enumInequalityOp NEQ = new enumInequalityOp("neq"); // !=

    private enumInequalityOp(String text) {
        this.name = text;
    }

    private String name = null;

    public String toString() {
        return name;
    }

    /**
     * Tests op against each constant by identity in turn, so GE gives a new Ge and NEQ a new Neq.
     * A null op falls through to null. Each call creates a new node.
     */
    public static INode getEqualityOp(enumInequalityOp op) {
        return op == GE ? new Ge() : op == GT ? new Gt() : op == LE ? new Le() : op == LT ? new Lt() : op == EQ ? new Eq() : op == NEQ ? new Neq() : null;
    }


}
