package common.Engine;

import common.Engine.Solver.QuadCoeffs;
import common.Engine.Solver.Solvers.PolySolver;
import common.Engine.Solver.Solvers.QuadraticSolver;
import common.Engine.Solver.Solvers.enumCanSolve;
import common.MathNodes.ChainOp;
import common.MathNodes.INode;
import common.MathNodes.NodeType;
import common.MathNodes.NumType;
import common.MathNodes.Op;
import common.MathNodes.PlusMinusChain;
import common.MathNodes.TimesFracChain;
import common.Utilities.ByRef;
import common.Utilities.Utils;
import java.util.Vector;

// -------------------------------------------------------------------------------
// -------------------------------------------------------------------------------
public class MathEngine {

    // getRanks - collects the possible exponents of varName in root
    public static ExponentsCollection getRanks(INode root, String varName) {
        // Stays null for a power whose exponent cannot be evaluated, so callers may receive null
        // for such nodes.
        ExponentsCollection collection = null;
        if (root == null)
            collection = new ExponentsCollection(NumType.Zero);
        else if (root.isVar() && root.toFlatString().equalsIgnoreCase(varName)) collection = new ExponentsCollection(NumType.One());
        else if (root.isNumeric()) collection = new ExponentsCollection(NumType.Zero);
        else if (root.GetNodeType() == NodeType.plus || root.GetNodeType() == NodeType.minus || root.isEqualityOp())
            collection = getRanks(root.GetLeft(), varName).join(getRanks(root.GetRight(), varName));
        else if (root.GetNodeType() == NodeType.times) collection = getRanks(root.GetLeft(), varName).add(getRanks(root.GetRight(), varName));
        else if (root.GetNodeType() == NodeType.frac) collection = getRanks(root.GetLeft(), varName).subtract(getRanks(root.GetRight(), varName));
        else if (root.GetNodeType() == NodeType.PlusMinusChain) {
            PlusMinusChain chain = (PlusMinusChain) root;
            collection = new ExponentsCollection();
            // The chain result is built by joining into one collection, so each term contributes
            // its exponents to a union.
            for (int i = 0; i < chain.sons.length; i++)
                collection.join(getRanks(chain.sons[i].node, varName));
        } else if (root.GetNodeType() == NodeType.TimesFracChain) {
            TimesFracChain chain = (TimesFracChain) root;
            collection = new ExponentsCollection();
            // Starting from an empty collection lets the first factor pass through add unchanged,
            // since add treats an empty side as neutral; subtract does not, so a chain opening
            // with division yields an empty result.
            for (int i = 0; i < chain.sons.length; i++)
                if (chain.sons[i].op == Op.Times) collection = collection.add(getRanks(chain.sons[i].node, varName));
                else collection = collection.subtract(getRanks(chain.sons[i].node, varName));
        } else if (root.GetNodeType() == NodeType.exp) {
            // Only a numeric exponent can scale the base's exponents; a failed Eval leaves the
            // result null instead of throwing.
            if (root.GetRight().isNumeric()) try {
                NumType e = root.GetRight().Eval();
                collection = getRanks(root.GetLeft(), varName).mult(e);
            } catch (Exception e) {
            }
        } else if (root.GetNodeType() == NodeType.sqrt) collection = getRanks(root.GetLeft(), varName).mult(new NumType(1, 2));
        else collection = new ExponentsCollection();
        return collection;
    }

    // -------------------------------------------------------------------------------------------
    public static boolean isEquivalent(INode[] roots, EquationStage stage) {
        // Roots are compared position by position, so the same equations in a different order are
        // not equivalent.
        if (stage == null || roots == null || roots.length != stage.getRoots().length) return false;
        for (int i = 0; i < roots.length; i++)
            if (!roots[i].isEquivalent(stage.getRoots()[i])) return false;
        return true;
    }

    // -------------------------------------------------------------------------------------------
    public static boolean isInside(INode node, Equation eq) { // check if node is in eq.roots
        // Walks up parents to the topmost ancestor, then checks that ancestor is one of the
        // equation's roots.
        boolean z = false; // check by going up

        INode n = node;
        // Caps the climb at 99 steps so a cyclic parent link cannot loop forever; a deeper node is
        // judged by whatever ancestor was reached.
        int genToGo = 100;
        while (--genToGo > 0 && n.GetParent() != null) {
            INode par = n.GetParent();
            // A parent that does not list n as a son means the link is stale and n is detached, so
            // the answer is false.
            if (par.GetLeft() != n && par.GetRight() != n && (!(par instanceof ChainOp) || ((ChainOp) par).whichSon(n) < 0)) return z;
            n = par;
        }
        z = (eq.getRootInd(n) >= 0);
        return z;
    }

// -------------------------------------------------------------------------------------------
// isTooSimple - true when the expression is already too simple to work on
    private static boolean isTooSimple(INode root) {
        // True means nothing left to do: a bare number or variable, or a monom already in simplest
        // form.
        boolean z = true;
        if (root.isNum() || root.isVar()) return z;
        Vector<String> vars = getVarsList(root);
        String strRoot = root.toFlatString();
        // Only plain polynomial text without brackets, equalities, roots, trig functions or
        // percent goes through the monom checks here.
        if (vars.size() > 0 && strRoot.indexOf("(") < 0 && strRoot.indexOf("=") < 0 && strRoot.indexOf("√") < 0 && strRoot.indexOf("sin") < 0 && strRoot.indexOf("cos") < 0 && strRoot.indexOf("tan") < 0 && strRoot.indexOf("asin") < 0 && strRoot.indexOf("acos") < 0 && strRoot.indexOf("atan") < 0 && strRoot.indexOf("%") < 0) {
            Monom m = Monom.create(root);
            if (m == null) {
                // Works on a clone so the full simplification check cannot change the caller's
                // tree.
                INode rootClone = root.Clone();
                return isFullySimplified(rootClone, new Equation(rootClone), MathContext.general);
            }
            return isSimplifiedMonom(root);
        } else {
            if (root.GetNodeType() == NodeType.minus && root.GetLeft() == null) { // unary minus and son is n/v
                if (root.GetRight().isNum() || root.GetRight().isVar()) return z;
            }
            else if (root instanceof ChainOp) {
                ChainOp chain = (ChainOp) root;
                if (chain.sons.length == 1 && (chain.sons[0].node.isVar() || chain.sons[0].node.isNum())) return z;
            }
            Monom m = Monom.create(root);
            if (m != null && vars.size() > 0) return z;
            if (root.GetNodeType() == NodeType.PlusMinusChain) {
                PlusMinusChain chain = (PlusMinusChain) root;
                if (chain.sons.length >= 2) {
                    Monom[] mArray = new Monom[chain.sons.length];
                    for (int i = 0; i < chain.sons.length; i++) {
                        mArray[i] = Monom.create(chain.sons[i].node);
                        // A term that is not a monom cannot be judged, so the sum counts as not
                        // too simple.
                        if (mArray[i] == null) return false;
                    }
                    for (int i = 0; i < chain.sons.length; i++)
                        // m(i)/m(j) are same-vars combinables?
                        for (int j = i + 1; j < chain.sons.length; j++) if (Monom.canAddSubtract(mArray[i], mArray[j])) return false;
                        else if (mArray[i].sameVarPowers(mArray[j])) return false; // same vars, diff coeff
                    return z;
                }
            } else if (root.GetNodeType() == NodeType.plus || root.GetNodeType() == NodeType.minus) {
                Monom m1 = Monom.create(root.GetLeft());
                Monom m2 = Monom.create(root.GetRight());
                if (m1 == null || m2 == null || Monom.canAddSubtract(m1, m2)) return false;
                else return z;
            }
        }
        return false;
    }

    //---------------------------------------------------------------------------
    public static enumEquationSetStatus isLegalInequalitiesSet(EquationStage stage) { // simple check only for inequalities
        enumEquationSetStatus status = null;
        if (stage != null && stage.getRoots() != null) {
            // Returns null unless every root is a strict inequality; null tells the caller to try
            // the equation checks.
            for (int i = 0; i < stage.getRoots().length; i++)
                if (!stage.getRoots()[i].isEqualityOp() || stage.getRoots()[i].GetNodeType() == NodeType.equal) return status;
            for (int i = 0; i < stage.getRoots().length; i++)
                if (stage.getRoots()[i].isEqualityOp()) {
                    // A chained comparison such as a<b<c nests an equality operator inside a side
                    // and is rejected.
                    if (stage.getRoots()[i].GetLeft() != null && stage.getRoots()[i].GetLeft().isEqualityOp()) return enumEquationSetStatus.NotSolvable;
                    if (stage.getRoots()[i].GetRight() != null && stage.getRoots()[i].GetRight().isEqualityOp()) return enumEquationSetStatus.NotSolvable;
                }
            Vector<String> vars = getVarsList(stage.getRoots());
            if (vars.isEmpty()) return enumEquationSetStatus.AtLeastOneVarInequality;
            else if (vars.size() > 1) return enumEquationSetStatus.TooManyVarsInequality;
            String varName = vars.get(0);
            int quads = 0;
            for (int i = 0; i < stage.getRoots().length; i++) {
                QuadCoeffs a1 = QuadCoeffs.create(stage.getRoots()[i].GetLeft(), varName);
                QuadCoeffs a2 = QuadCoeffs.create(stage.getRoots()[i].GetRight(), varName);
                // When both sides have quadratic coefficients, a differing x² coefficient on the
                // two sides means the inequality stays quadratic; more than one such root is
                // refused.
                if (a1 != null && a2 != null) {
                    if (!a1.a.isEqual(a2.a)) quads++;
                } else if (!isLinearExpression(stage.getRoots()[i].GetLeft(), false).isSolvable || !isLinearExpression(stage.getRoots()[i].GetRight(), false).isSolvable) return enumEquationSetStatus.Error;
            }
            status = (quads > 1 ? enumEquationSetStatus.MoreThanOneQuad : enumEquationSetStatus.OK);
        }
        return status;
    }

    // ----------------------------------------------------------------------------------------------------------
    // isLinearGraphForm -- a special case for linear graphs
    // accepts only a single linear equation in the variables x and y
    private static boolean isLinearGraphForm(INode root) {
        boolean z = false;
        // Abs, logarithm and trig forms are excluded first so only plain polynomial equalities
        // reach the linearity test.
        if (!hasAbs(root, true) && !isLogarithms(root, true) && !isTrigo(root, true) && root.GetNodeType() == NodeType.equal) {
            Vector<String> vars = getVarsList(root);
            if (vars.size() == 2) {
                boolean xfound = false, yfound = false;
                for (int i = 0; i < vars.size(); i++)
                    if (vars.get(i).equalsIgnoreCase("x")) xfound = true;
                    else if (vars.get(i).equalsIgnoreCase("y")) yfound = true;
                // Both x and y must appear; any other pair of two variables is not a graph form.
                if (xfound && yfound) z = (isLinearEquation(root).reason == 0);
            }
        }
        return z;
    }

    public static boolean isLinearGraphForm(Equation equation) {
        return equation == null || equation.currentStage == null ? false : isLinearGraphForm(equation.currentStage);
    }

    public static boolean isLinearGraphForm(EquationStage stage) {
        boolean z = false;
        if (stage != null && stage.getRoots() != null && stage.getRoots().length == 1 && stage.getRoots()[0] != null) {
            INode root = stage.getRoots()[0];
            z = isLinearGraphForm(root);
        }
        return z;
    }

    // -------------------------------------------------------------------------------------------
    public static boolean isPolynom(INode root) {
        boolean res = false;
        if (root == null) ;
        else if (root.isNum()) res = true;
        else if (root.isVar()) res = true;
        else if (root.is(NodeType.times) || root.is(NodeType.frac) || root.is(NodeType.plus) || root.is(NodeType.minus)) {
            // Each existing son must itself be a polynomial; a null son is skipped and does not
            // fail the test.
            res = true;
            if (root.GetLeft() != null) if (res && isPolynom(root.GetLeft())) res = true;
            else res = false;
            if (root.GetRight() != null) if (res && isPolynom(root.GetRight())) res = true;
            else res = false;
        } else if (root instanceof ChainOp) {
            ChainOp chain = (ChainOp) root;
            for (int i = 0; i < chain.sons.length; i++)
                if (!isPolynom(chain.sons[i].node)) return res;
            return true;
        } else if (root.is(NodeType.exp) && root.GetRight().isInt()) res = isPolynom(root.GetLeft());
        return res;
    }

    // -------------------------------------------------------------------------------------------
    public static enumEquationSetStatus isOKForSolver(EquationStage stage, ByRef<MathContext> context) {
        enumEquationSetStatus status = null;
        if (stage == null) status = enumEquationSetStatus.Error;
        else {
            Equation eq = new Equation(stage);
            // Guards a null roots array on a non-null stage; the stage null test here can never be
            // true.
            if (stage == null || stage.getRoots() == null) {
                System.out.println("getRoots returned null");
                status = enumEquationSetStatus.Error;
            } else if (!clearNullRoots(eq)) status = enumEquationSetStatus.Error;
            else if (!splitRootsIfNeeded(eq, null)) status = enumEquationSetStatus.Error;
            else if (canFactorize(eq)) {
                // A single positive integer on its own is sent to factorization rather than
                // solving.
                context.element = MathContext.factorize;
                status = enumEquationSetStatus.OK;
            } else {
                // Chains are built on the copy's roots only after splitting, so the legality check
                // sees the final shape.
                for (int i = 0; i < eq.currentStage.getRoots().length; i++)
                    buildChains(eq.currentStage.getRoots()[i], eq.currentStage.getRoots(), true, true);
                status = isLegalEquatonSet(eq.currentStage, context);
            }
        }
        return status;
    }

    // -------------------------------------------------------------------------------------------
    public static enumEquationSetStatus isOKForInteractive(EquationStage stage, ByRef<MathContext> context) {
        enumEquationSetStatus status = null;
        if (stage == null) status = enumEquationSetStatus.Error;
        else {
            Equation eq = new Equation(stage);
            if (stage == null || stage.getRoots() == null) {
                System.out.println("getRoots returned null");
                status = enumEquationSetStatus.Error;
            } else if (!clearNullRoots(eq)) status = enumEquationSetStatus.Error;
            else {
                // Absolute values are refused for interactive work, checked on the original stage
                // before splitting.
                for (int i = 0; i < stage.getRoots().length; i++)
                    if (hasAbs(stage.getRoots()[i], false)) return enumEquationSetStatus.Error;
                if (!splitRootsIfNeeded(eq, null)) return enumEquationSetStatus.Error;
                // Quadratic inequalities are refused in interactive mode; only a quadratic
                // equality may continue.
                if (isQuadraticExpression(stage.getRoots()[0]) && stage.getRoots()[0].isEqualityOp() && !stage.getRoots()[0].is(NodeType.equal)) return enumEquationSetStatus.Error;
                if (canFactorize(eq)) return enumEquationSetStatus.OK;
                for (int i = 0; i < eq.currentStage.getRoots().length; i++)
                    buildChains(eq.currentStage.getRoots()[i], eq.currentStage.getRoots(), false, true);
                status = isLegalEquatonSet(eq.currentStage, context);
                // Interactive mode accepts only the general context; polynomial, complex or other
                // contexts are reported as Error.
                if (context.element != MathContext.general) status = enumEquationSetStatus.Error;
            }
        }
        return status;
    }

    public static boolean canFactorize(Equation equation) {
        // Assumes currentStage is set and the root's value is not null; a zero or negative integer
        // is not factorized.
        return equation.currentStage.getRoots().length == 1 && equation.currentStage.getRoots()[0].isInt() && equation.currentStage.getRoots()[0].EvalOrNull().Value > 0;
    }

    // -------------------------------------------------------------------------------------------
    public static enumEquationSetStatus isLegalEquatonSet(EquationStage stage, ByRef<MathContext> context) {
        int i, j, r;
        enumEquationSetStatus res;

        if (stage == null || stage.getRoots() == null || stage.getRoots().length == 0 || stage.getRoots()[0] == null) {
            Utils.debug("roots are empty");
            res = enumEquationSetStatus.Error;
        } else {
            for (i = 0; i < stage.getRoots().length; i++) {
                // A numeric equality like 3=4 or an identity like x=x is not something to solve.
                if (stage.getRoots()[i].GetNodeType() == NodeType.equal) // not a boolean eq
                    if (stage.getRoots()[i].GetLeft() != null && stage.getRoots()[i].GetLeft().isNumeric() && stage.getRoots()[i].GetRight() != null && stage.getRoots()[i].GetRight().isNumeric())
                        return enumEquationSetStatus.Error;
                    else if (stage.getRoots()[i].GetLeft().isEquivalent(stage.getRoots()[i].GetRight())) return enumEquationSetStatus.Error;
                INode[] fracs = findIn(stage.getRoots()[i], NodeType.frac);
                if (fracs != null && fracs.length > 0) for (j = 0; j < fracs.length; j++)
                    if (fracs[j].GetRight().isZero()) return enumEquationSetStatus.Error;
                INode[] chains = findIn(stage.getRoots()[i], NodeType.TimesFracChain);
                if (chains != null && chains.length > 0) for (j = 0; j < chains.length; j++) {
                    TimesFracChain tfchain = (TimesFracChain) chains[j];
                    // A chain whose only denominator element is zero would divide by zero.
                    if (tfchain.countMechaneElements() == 1) if (tfchain.getMechaneNodes()[0].isZero()) return enumEquationSetStatus.Error;
                }
            }
            // A single root with two variables x, y in linear or quadratic graph form is drawn as
            // a graph instead of solved.
            if (stage.getRoots().length == 1) {
                INode root = stage.getRoots()[0];
                if (isLinearGraphForm(root)) {
                    context.element = MathContext.general;
                    return enumEquationSetStatus.Graph;
                } else if (QuadraticSolver.isGraphMode(root)) {
                    context.element = MathContext.general;
                    return enumEquationSetStatus.Graph;
                }
            }

            // inequality set
            res = isLegalInequalitiesSet(stage);
            if (res != null) {
                context.element = MathContext.general;
                return res;
            }

            for (i = 0; i < stage.getRoots().length; i++) {
                if (stage.getRoots()[i] == null) return enumEquationSetStatus.Error;
                int countEquals = stage.getRoots()[i].countEquals();
                if (countEquals > 1) return enumEquationSetStatus.Error;
                // An expression without '=' may only stand alone, never inside a set of several
                // roots.
                if (countEquals == 0 && stage.getRoots().length > 1) return enumEquationSetStatus.Error;
                if (countEquals == 0) {
                    // A lone expression is accepted as general work if linear and not already too
                    // simple, else as complex if it contains i, else for the polynomial solver.
                    if (isLinearExpression(stage.getRoots()[0], false).isSolvable) {
                        if (isTooSimple(stage.getRoots()[0])) return enumEquationSetStatus.Error;
                        context.element = MathContext.general;
                        return enumEquationSetStatus.OK;
                    }

                    if (stage.getRoots()[0].hasAnyClues(new NodeType[]{NodeType.I})) {
                        context.element = MathContext.complex;
                        return enumEquationSetStatus.OK;
                    }
                    if (PolySolver.canSolve(new Equation(stage.Clone())) == enumCanSolve.Yes) {
                        context.element = MathContext.polynoms;
                        return enumEquationSetStatus.OK;
                    }
                    return enumEquationSetStatus.Error;
                } else if (countEquals == 1) {
                    Vector<String> vars = getVarsList(stage.getRoots()[i]);
                    // Without variables both sides are evaluated, and the equality is accepted
                    // only when it holds numerically.
                    if (vars == null || vars.isEmpty()) try {
                        if (!stage.getRoots()[i].isEqualityOp()) return enumEquationSetStatus.Error;
                        INode left = stage.getRoots()[i].GetLeft();
                        if (left == null) return enumEquationSetStatus.Error;
                        INode right = stage.getRoots()[i].GetRight();
                        if (right == null) return enumEquationSetStatus.Error;
                        NumType lval, rval;
                        lval = left.Eval();
                        rval = right.Eval();
                        if (lval.isEqual(rval)) {
                            context.element = MathContext.general;
                            return enumEquationSetStatus.OK;
                        }
                        return enumEquationSetStatus.Error;
                    } catch (Exception ex) {
                        System.out.println("MathMagics - " + ex.toString());
                        return enumEquationSetStatus.Error;
                    }
                }
            }

            try {
                Vector<String> vars = new Vector<String>();
                for (i = 0; i < stage.getRoots().length; i++)
                    getVarsList(stage.getRoots()[i], vars);
                // More distinct variables than roots cannot be determined; fewer variables than
                // roots in an AND set means too many equations.
                if (vars.size() > stage.getRoots().length) return enumEquationSetStatus.TooManyVars;
                else if ((vars.isEmpty() && stage.getRoots().length == 1) || (vars.size() >= stage.getRoots().length) || (stage.getRelation() != Relation.AND)) {
                    context.element = MathContext.general;
                    for (i = 0; i < vars.size(); i++)
                        for (r = 0; r < stage.getRoots().length; r++) {
                            NumType rank = getRank(stage.getRoots()[r], vars.get(i));
                            // Any variable raised to a power other than 0, 1 or -1 in any root
                            // moves the work to the polynomial context.
                            if (!rank.isZero() && !rank.isOneOrMinusOne()) context.element = MathContext.polynoms;
                        }
                    return enumEquationSetStatus.OK;
                } else return enumEquationSetStatus.TooManyEquations;
            } catch (Exception ex) {
                Utils.warning(ex);
                return enumEquationSetStatus.Error;
            }
        }

        return res;
    }



    /* Ranks builder */
    public static class ExponentsCollection {

        /**
         * Starts with no exponents; an empty collection marks a factor whose exponents of the
         * variable could not be determined.
         */
        public ExponentsCollection() {
        }

        /**
         * Seeds the collection with one exponent, e.g. Zero for a constant or One for the bare
         * variable.
         */
        public ExponentsCollection(NumType val) {
            join(val);
        }

        public Vector<NumType> exponents = new Vector<NumType>();

        /**
         * Adds val only if no equal exponent is already held, so the collection acts as a set of
         * distinct exponents; returns this for chaining.
         */
        public final ExponentsCollection join(NumType val) {
            boolean found = false;
            for (int i = 0; i < exponents.size(); i++)
                if (exponents.get(i).isEqual(val)) {
                    found = true;
                    break;
                }
            if (!found) exponents.add(val);
            return this;
        }

        /**
         * Merges another collection into this one in place, keeping distinctness; used for sums,
         * where the term exponents are unioned.
         */
        public ExponentsCollection join(ExponentsCollection collection) {
            for (int i = 0; i < collection.exponents.size(); i++)
                join(collection.exponents.get(i));
            return this;
        }

        /**
         * Product of two factors: every pair of exponents is summed, e.g. {1,2} with {0,1} gives
         * {1,2,3}. An empty side is treated as neutral and the other side is copied, so an unknown
         * factor does not wipe out the result.
         */
        private ExponentsCollection add(ExponentsCollection c) {
            ExponentsCollection res = new ExponentsCollection();
            if (exponents.isEmpty()) {
                res.join(c);
            } else if (c.exponents.isEmpty()) {
                res.join(this);
            } else {
                for (int i = 0; i < exponents.size(); i++) {
                    for (int j = 0; j < c.exponents.size(); j++)
                        res.join(NumType.add(exponents.get(i), c.exponents.get(j)));
                }
            }
            return res;
        }

        /**
         * Quotient of two factors: every pair is subtracted, e.g. {2} over {1} gives {1}. Unlike
         * add, an empty side yields an empty result.
         */
        private ExponentsCollection subtract(ExponentsCollection c) {
            ExponentsCollection res = new ExponentsCollection();
            for (int i = 0; i < exponents.size(); i++) {
                for (int j = 0; j < c.exponents.size(); j++)
                    res.join(NumType.subtract(exponents.get(i), c.exponents.get(j)));
            }
            return res;
        }

        /**
         * Scales every exponent in place by e, e.g. {1,2} raised to 3 gives {3,6}; this collection
         * is modified and returned, not copied.
         */
        private ExponentsCollection mult(NumType e) {
            for (int i = 0; i < exponents.size(); i++)
                exponents.setElementAt(NumType.Mult(exponents.get(i), e), i);
            return this;
        }
    }
}
