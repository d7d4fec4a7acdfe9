package common.Engine;

import common.Engine.Solver.SolverLocalizer;
import common.MathNodes.ChainOp;
import common.MathNodes.Eq;
import common.MathNodes.EqualityOp;
import common.MathNodes.EvalNonNumericException;
import common.MathNodes.Ge;
import common.MathNodes.INode;
import common.MathNodes.Le;
import common.MathNodes.Minus;
import common.MathNodes.NodeType;
import common.MathNodes.Num;
import common.MathNodes.NumType;
import common.MathNodes.Op;
import common.MathNodes.PlusMinusChain;
import common.MathNodes.Times;
import common.MathNodes.TimesFracChain;
import common.Utilities.ByRef;
import java.util.Vector;

public class MathEngine {

    public static SplitRes split(INode node, Equation e) {

        if (node.isEqualityOp()) {
            if (node.GetLeft() != null && node.GetLeft().isEqualityOp()) {
                SplitRes res;
                // A chained comparison such as a < b < c becomes two roots. The nested op stays in
                // place, and a clone of this node takes the nearest operand of the chain as its
                // new left side.
                e.addCommentStage(SolverLocalizer.getSplitNode(), null, node);
                INode r = node.GetLeft();
                // This walks down to the rightmost operand of the nested chain, the one shared
                // with this node's right side.
                while (r.isEqualityOp()) {
                    r = r.GetRight();
                }
                r = r.CloneNewID();
                // The clone is taken before the replace below, so it still holds this node's own
                // right operand.
                INode node2 = node.Clone();
                node2.SetLeft(r);
                r = node.GetLeft();
                e.replace(r, node);
                int rootInd = e.getRootInd(r);
                e.insertRootAt(rootInd + 1, node2);
                // Splitting under an existing OR relation would mix AND and OR in one stage, so
                // that case is reported as a failure.
                if (e.currentStage.getRelation() == Relation.OR) {
                    res = new SplitRes(enumSplitRes.Fail,"Not supported yet");
                } else {
                    e.currentStage.setRelation(Relation.AND);
                    e.setLastComment(SolverLocalizer.getSplittingConditions(), null, null, rootInd);
                    res = new SplitRes(enumSplitRes.Split,null);
                }
                return res;
            } else  if (node.GetRight() != null && node.GetRight().isEqualityOp()) {
                SplitRes res;
                e.addCommentStage(SolverLocalizer.getSplitNode(), null, node);
                INode r = node.GetRight();
                // Mirror of the left case: this walks to the leftmost operand of the nested chain
                // on the right.
                while (r.isEqualityOp()) {
                    r = r.GetLeft();
                }
                r = r.CloneNewID();
                INode node2 = node.Clone();
                node2.SetRight(r);
                r = node.GetRight();
                e.replace(r, node);
                int rootInd = e.getRootInd(r);
                e.insertRootAt(rootInd + 1, node2);
                if (e.currentStage.getRelation() == Relation.OR) {
                    res = new SplitRes(enumSplitRes.Fail,"Not supported yet");
                } else {
                    e.currentStage.setRelation(Relation.AND);
                    e.setLastComment(SolverLocalizer.getSplittingConditions(), null, null, rootInd);
                    res = new SplitRes(enumSplitRes.Split,null);
                }
                return res;
            }
            else {
                boolean hasAbs = node.hasAnyClues(new NodeType[]{NodeType.Abs});
                if (!hasAbs) {
                    return new SplitRes(enumSplitRes.OK,null);
                }
                boolean left = node.GetLeft().GetNodeType() == NodeType.Abs;
                boolean right = node.GetRight().GetNodeType() == NodeType.Abs;
                if (node.GetNodeType() == NodeType.equal) {
                    // |a| = b gives a = b OR a = -b, so the stage relation becomes OR.
                    e.currentStage.setRelation(Relation.OR);
                    if (left && right) {
                        e.addCommentStage(SolverLocalizer.getSplitTo2Cases());
                        int rootInd = e.getRootInd(node);
                        e.replace(
                                new Eq(node.GetLeft().GetLeft().Clone(),node.GetRight().GetLeft().Clone()),
                                node);

                        e.insertRootAt(rootInd + 1,
                                new Eq(node.GetLeft().GetLeft().Clone(),new Minus(null,node.GetRight().GetLeft().Clone())));
                        return new SplitRes(enumSplitRes.Split,null);
                    }
                    if (left) {
                        e.addCommentStage(SolverLocalizer.getSplitTo2Cases());
                        int rootInd = e.getRootInd(node);
                        // replace the original with 2 options
                        e.replace(
                                new Eq(node.GetLeft().GetLeft().Clone(),node.GetRight().Clone()),
                                node);

                        e.insertRootAt(rootInd + 1,
                                new Eq(new Minus(null,node.GetLeft().GetLeft().Clone()),node.GetRight().Clone()));
                        return new SplitRes(enumSplitRes.Split,null);
                    }
                    if (right) {
                        e.addCommentStage(SolverLocalizer.getSplitTo2Cases());
                        int rootInd = e.getRootInd(node);
                        e.replace(
                                new Eq(node.GetLeft().Clone(), node.GetRight().GetLeft().Clone()),
                                node);

                        e.insertRootAt(rootInd + 1,
                                new Eq(node.GetLeft().Clone(),new Minus(null,node.GetRight().GetLeft().Clone())));
                        return new SplitRes(enumSplitRes.Split,null);
                    }
                    // When the absolute value is not a direct operand, the split only works for
                    // exactly one such node. Other counts fall through to the final error.
                    Vector<INode> absNodes = new Vector<>();
                    findAbs(node, absNodes);
                    if (absNodes.size() == 1) {
                        e.addCommentStage(SolverLocalizer.getSplitTo2Cases());
                        int rootInd = e.getRootInd(node);
                        INode n1 = node.Clone();
                        // The equation holds the form with the absolute value dropped, and the
                        // clone n1 gets the negated inner expression.
                        e.replace(absNodes.get(0).GetLeft().CloneNewID(), absNodes.get(0));
                        // The lookup goes by ID, because the abs node in n1 still shares the
                        // original's ID after Clone.
                        INode absInner = getNodeFromID(absNodes.get(0).getID(), new INode[]{n1});
                        replace(new Minus(null, absInner.GetLeft()), absInner, new INode[]{n1});

                        // The new root gets fresh IDs so that it does not share them with the
                        // replaced root.
                        e.insertRootAt(rootInd + 1, n1.CloneNewID());
                        return new SplitRes(enumSplitRes.Split,null);
                    }
                } else if (node.GetNodeType() == NodeType.ge || node.GetNodeType() == NodeType.gt) {
                    if (left && right) {
                        return new SplitRes(enumSplitRes.Error,"Absolute value on both sides");
                    }
                    if (left) {
                        int rootInd = e.getRootInd(node);
                        if (node.GetRight().isNumeric()) {
                            try {
                                NumType val = node.GetRight().Eval();
                                // |x| >= 0
                                // |x| > -1
                                if (val.Value < 0.0 || (val.Value == 0.0 && node.GetNodeType() == NodeType.ge)) {
                                    e.setLastComment("This is always true", null, null, rootInd);
                                    e.replace(
                                            new Ge(
                                                    node.GetLeft().Clone(),
                                                    EqualityOp.equalityOpLike(node, new Num(0.0), node.GetRight().Clone())),
                                            node);
                                    e.saveRootsForStep(true);
                                    // The snapshot is saved before the root is removed, so the
                                    // step shown keeps the rewritten form while the stage drops
                                    // the condition.
                                    e.removeRootAt(rootInd);
                                    return new SplitRes(enumSplitRes.Split,null);
                                }
                            } catch (EvalNonNumericException evalNonNumericException) {
                                return new SplitRes(enumSplitRes.Error,"Unable to solve");
                            }
                        }
                        // |x| > a splits into x > a OR x < -a, so these two roots are related by
                        // OR.
                        e.addCommentStage(SolverLocalizer.getSplitTo2Cases());
                        e.currentStage.setRelation(Relation.OR);
                        e.replace(
                                EqualityOp.equalityOpLike(node, node.GetLeft().GetLeft().Clone(), node.GetRight().Clone()),
                                node);
                        e.insertRootAt(rootInd + 1,
                                EqualityOp.equalityOpOpposite(node, node.GetLeft().GetLeft().Clone(),
                                        new Minus(null, node.GetRight().Clone())));
                        return new SplitRes(enumSplitRes.Split,null);
                    }
                    if (right) {
                        int rootInd = e.getRootInd(node);
                        e.addCommentStage(SolverLocalizer.getSplitTo2Cases());
                        // This keeps the AND relation for the two cases built from the absolute
                        // value on the right of >= or >.
                        e.currentStage.setRelation(Relation.AND);

                        e.replace(
                                EqualityOp.equalityOpLike(node, node.GetLeft().Clone(), node.GetRight().Clone()),
                                node);
                        e.insertRootAt(rootInd + 1,
                                EqualityOp.equalityOpOpposite(node,
                                        new Minus(null, node.GetLeft().Clone()),
                                        node.GetRight().Clone()));
                        return new SplitRes(enumSplitRes.Split,null);
                    }
                    return new SplitRes(enumSplitRes.OK,null);
                } else if (node.GetNodeType() == NodeType.le || node.GetNodeType() == NodeType.lt) {
                    int rootInd = e.getRootInd(node);

                    if (left && right) {
                        return new SplitRes(enumSplitRes.Error,"Absolute value on both sides");
                    }
                    if (left) {
                        e.addCommentStage(SolverLocalizer.getSplitTo2Cases());
                        // |x| < a means x < a AND x > -a, so these two roots are related by AND.
                        e.currentStage.setRelation(Relation.AND);
                        e.replace(
                                EqualityOp.equalityOpLike(node, node.GetLeft().GetLeft().Clone(),node.GetRight().Clone()),
                                node);

                        e.insertRootAt(rootInd + 1,
                                EqualityOp.equalityOpOpposite(node,
                                        node.GetLeft().GetLeft().Clone(),
                                        new Minus(null,node.GetRight().Clone())));
                        return new SplitRes(enumSplitRes.Split,null);
                    }
                    if (right) {
                        if (node.GetLeft().isNumeric()) {
                            try {
                                NumType val = node.GetLeft().Eval();
                                // 0 <= |x|
                                // -1 <= |x|
                                if (val.Value < 0.0 || (val.Value == 0.0 && node.GetNodeType() == NodeType.le)) {
                                    e.setLastComment("This is always true", null, null, rootInd);
                                    e.replace(
                                            new Le(node.GetLeft().Clone(), EqualityOp.equalityOpLike(node, new Num(0.0), node.GetRight().Clone())),
                                            node);
                                    e.saveRootsForStep(true);
                                    e.removeRootAt(rootInd);
                                    return new SplitRes(enumSplitRes.Split,null);
                                }
                            } catch (EvalNonNumericException evalNonNumericException) {
                                return new SplitRes(enumSplitRes.Error,"Unable to solve");
                            }
                        }
                        e.addCommentStage(SolverLocalizer.getSplitTo2Cases());
                        // This sets the OR relation for the two cases built from the absolute
                        // value on the right of <= or <.
                        e.currentStage.setRelation(Relation.OR);

                        e.replace(
                                EqualityOp.equalityOpLike(node,node.GetLeft().Clone(),node.GetRight().GetLeft().Clone()),
                                node);

                        e.insertRootAt(rootInd + 1,
                                EqualityOp.equalityOpOpposite(node,
                                        new Minus(null, node.GetLeft().Clone()),
                                        node.GetRight().Clone()));
                        return new SplitRes(enumSplitRes.Split,null);
                    }
                }
                // This is reached by = with more than one nested absolute value, and by operators
                // other than =, >=, >, <= and <.
                return new SplitRes(enumSplitRes.Error,"Unable to solve :-(");
            }
        } else {
            boolean hasAbs = node.hasAnyClues(new NodeType[]{NodeType.Abs});
            if (!hasAbs) {
                return new SplitRes(enumSplitRes.OK,null);
            }
            int rootInd = e.getRootInd(node);
            Vector<INode> absNodes = new Vector<>();
            findAbs(node, absNodes);
            // At most 4 absolute values are split, which caps the expansion at 16 roots.
            if (absNodes.size() > 4) {
                return new SplitRes(enumSplitRes.Error,"Too many options");
            }else if (absNodes.size() > 0) {
                // The original root is removed first, so the combinations fill its index in order,
                // rootInd + 0 up to rootInd + 2^n - 1.
                e.removeRootAt(rootInd);
                // one root per sign combination of the absolute values
                for (int i = 0; i < 1 << absNodes.size(); i++) {
                    INode n = node.CloneNewID();
                    Vector<INode> absNodesTemp = new Vector<>();
                    // The abs nodes are found again in the fresh clone, because the replacements
                    // must act on that copy's nodes and not on the original's.
                    findAbs(n, absNodesTemp);
                    INode[] roots = new INode[]{n};
                    for (int j = 0; j < absNodesTemp.size(); j++) {
                        if ((1 << j & i) > 0) {
                            replace(absNodesTemp.get(j).GetLeft(), absNodesTemp.get(j), roots);
                        } else {
                            replace(new Minus(null, absNodesTemp.get(j).GetLeft()), absNodesTemp.get(j), roots);
                        }
                    }
                    e.insertRootAt(rootInd + i, roots[0]);
                }

                return new SplitRes(enumSplitRes.Split,null);
            } else {
                return new SplitRes(enumSplitRes.OK,null);
            }
        }
    }

    /**
     * Marks every Times and TimesFracChain node in all roots of the current stage as coupled.
     */
    public static void coupleMultiplicationsRec(Equation e) {

        INode[] roots = e.currentStage.getRoots();
        for (int i = 0; i < roots.length; i++) {
            coupleMultiplicationsRec(roots[i]);
        }
    }
    public static INode coupleMultiplicationsRec(INode head) {
        if (head != null) {
            if (head.is(NodeType.times)) {
                Times tt = (Times) head;
                tt.coupled = true;
            }
            if (head.is(NodeType.TimesFracChain)) {
                TimesFracChain tt = (TimesFracChain) head;
                tt.coupled = true;
            }
            if (head.GetLeft() != null) {
                coupleMultiplicationsRec(head.GetLeft());
            }
            if (head.GetRight() != null) {
                coupleMultiplicationsRec(head.GetRight());
            }
            if (head instanceof ChainOp) {
                ChainOp chain = (ChainOp) head;
                for (int i = 0; i < chain.sons.length; i++) {
                    coupleMultiplicationsRec(chain.sons[i].node);
                }
            }
        }
        return head;
    }

    private static void findAbs(INode head, Vector<INode> absNodes) {
        if (head != null) {
            if (head.GetNodeType() == NodeType.Abs) {
                // An absolute value of a numeric expression is left alone, since it needs no case
                // split. Its inside is still searched.
                if (!head.GetLeft().isNumeric()) {
                    absNodes.add(head);
                }
                findAbs(head.GetLeft(), absNodes);
            } else if (head.GetNodeType() == NodeType.PlusMinusChain || head.GetNodeType() == NodeType.TimesFracChain) {
                ChainOp chain = (ChainOp) head;
                for (int i = 0; i < chain.sons.length; i++) {
                    findAbs(chain.sons[i].node, absNodes);
                }
            } else {
                if (head.GetLeft() != null) {
                    findAbs(head.GetLeft(), absNodes);
                }
                if (head.GetRight() != null) {
                    findAbs(head.GetRight(), absNodes);
                }
            }
        }
    }


    // removes empty roots
    // false if there are no roots or a root contains edit boxes
    public static boolean clearNullRoots(Equation e) {
        boolean result = false;
        if (e.currentStage.getRoots() != null && e.currentStage.getRoots().length != 0) {
            // The loop runs backwards, so removing a null root does not shift the indexes still to
            // be visited.
            for (int i = e.currentStage.getRoots().length - 1; i >= 0; i--) {

                if (e.currentStage.getRoots()[i] == null) {
                    e.removeRootAt(i);
                } else if (e.currentStage.getRoots()[i].hasAnyClues(new NodeType[]{NodeType.EditBoxNode})) {
                    // This returns false at the first root with an edit box. Null roots at higher
                    // indexes may already have been removed by then.
                    return result;
                }
            }
            result = true;
        }
        return result;
    }
    /**
     * This repeats split until no root changes. After every successful split the scan starts over
     * from root 0, because the root list has changed.
     */
    public static boolean splitRootsIfNeeded(Equation e, ByRef<Boolean> changed) {
        boolean result = false;
        if (e != null && e.currentStage != null && e.currentStage.getRoots() != null && e.currentStage.getRoots().length != 0) {
            e.saveRootsForStep(true);
            boolean wasChanged = false;
            boolean done = false;
            // A cap of 100 rounds keeps the loop from running without end. Reaching it restores
            // the saved roots and returns false.
            int iterationsToGo = 100;
            while (!done) {
                if (--iterationsToGo <= 0) {
                    break;
                }
                done = true;

                for (int i = 0; i < e.currentStage.getRoots().length; i++) {
                    SplitRes res = split(e.currentStage.getRoots()[i], e);
                    if (res.res == enumSplitRes.Error) {
                        // On error the saved snapshot is dropped, and changed reports whether an
                        // earlier round had split anything.
                        e.unsaveRootsForStep();
                        if (changed != null) {
                            changed.element = wasChanged;
                        }
                        return result;
                    } else if (res.res == enumSplitRes.Split) {
                        wasChanged = true;
                        done = false;
                        break;
                    }
                }
            }
            if (changed != null) {
                changed.element = wasChanged;
            }
            if (iterationsToGo <= 0) {
                e.unsaveRootsForStep();
                return result;
            }
            // When nothing was split, the saved step is dropped so that no empty step is recorded.
            if (!wasChanged) {
                e.unsaveRootsForStep();
            }
            result = true;
        }
        return result;
    }
    /**
     * Returns the operand x of a unary minus, or of a one-son chain with a Minus op, directly or
     * under a single Times son. Returns null otherwise, for variables and for null input.
     */
    public static INode isEasilyNegated(INode node) {
        INode node1 = null;
        if (node != null && !node.isVar()) {
            if (node.GetNodeType() == NodeType.minus && node.GetLeft() == null) {
                node1 = node.GetRight();
            } else if (node.GetNodeType() == NodeType.PlusMinusChain) {
                PlusMinusChain chain = (PlusMinusChain) node;
                if (chain.sons.length == 1 && (chain.sons[0].op == Op.Minus)) {
                    return chain.sons[0].node;
                }
            } else if (node.GetNodeType() == NodeType.TimesFracChain) {
                TimesFracChain chain = (TimesFracChain) node;
                if (chain.sons.length == 1 && (chain.sons[0].op == Op.Times)) {
                    node1 = isEasilyNegated(chain.sons[0].node);
                }
            }
        }
        return node1;
    }
    public static void findAddVar(INode head, String strVarName, Vector<INode> targets) {
        // Names are compared without case, as in getRank.
        if (head.isVar() && head.toFlatString().equalsIgnoreCase(strVarName)) {
            targets.add(head);
        }
        if (head.GetLeft() != null) {
            findAddVar(head.GetLeft(), strVarName, targets);
        }
        if (head.GetRight() != null) {
            findAddVar(head.GetRight(), strVarName, targets);
        }
        if (head instanceof ChainOp) {
            ChainOp chain = (ChainOp) head;
            for (int i = 0; i < chain.sons.length; i++) {
                findAddVar(chain.sons[i].node, strVarName, targets);
            }

        }

    }
    public static boolean isComplexEquation(Equation e) {
        if (e == null || e.currentStage == null) {
            return false;
        }
        return isComplexEquation(e.currentStage);
    }
    public static boolean isComplexEquation(EquationStage stage) {
        boolean result = false;
        // Only a single root is checked; several roots always give false.
        if (stage.getRoots().length == 1) {
            INode root = stage.getRoots()[0];
            result = isComplex(root);
        }
        return result;
    }
    public static boolean isComplex(INode root) {
        return root.hasAnyClues(new NodeType[]{NodeType.I});
    }
    public static boolean isInequalitiesSet(EquationStage stage) {
        boolean result = false;
        if (stage != null && stage.getRoots() != null) {
            INode[] roots = stage.getRoots();
            for (int i = 0; i < roots.length; i++) {
                // The set must be all comparisons other than =. One equation, one null root or one
                // non-comparison makes it false.
                if (roots[i] == null || roots[i].GetNodeType() == common.MathNodes.NodeType.equal || !roots[i].isEqualityOp()) {
                    return result;
                }
            }

            result = true;

            return result;
        }
        return result;
    }
    public static boolean isInequalitiesSet(Equation e) {
        boolean result = false;
        try {
            if (e != null && e.currentStage != null) {
                result = isInequalitiesSet(e.currentStage);
            }
        } catch (Exception ee) {


            result = false;
        }
        return result;
    }

    public static boolean isQuadraticEquationOrInEq(Equation e) {
        if (e != null && e.currentStage != null) {
            return isQuadraticEquationOrInEq(e.currentStage);
        }
        return false;
    }

    public static boolean isQuadraticEquationOrInEq(EquationStage stage) {
        boolean result = false;
        if (stage != null && stage.getRoots() != null) {
            if (stage.getRoots().length == 1 && stage.getRoots()[0].isEqualityOp()) {
                return isQuadraticExpression(stage.getRoots()[0]);
            }

        }
        return result;
    }

    public static boolean isQuadraticEquation(Equation e) {
        if (e != null && e.currentStage != null) {
            return isQuadraticEquation(e.currentStage);
        }
        return false;
    }
    public static boolean isQuadraticEquation(EquationStage stage) {
        boolean result = false;
        if (stage != null && stage.getRoots() != null) {
            if (stage.getRoots().length == 1 && stage.getRoots()[0].is(NodeType.equal)) {
                return isQuadraticExpression(stage.getRoots()[0]);
            }

        }
        return result;
    }
    public static boolean isQuadraticExpression(INode root) {
        boolean result;
        Vector<String> varsList = getVarsList(root);
        if (varsList.size() != 1) {
            result = false;
        } else {
            String varName = varsList.get(0);
            ExponentsCollection res = getRanks(root, varName);
            // At most three distinct exponents of the one variable are allowed, one of 0, 1 and 2.
            if (res.exponents.size() <= 3) {
                result = false;

                for (int i = 0; i < res.exponents.size(); i++) {
                    NumType exp = res.exponents.get(i);
                    if (exp.Value > 2.0) {
                        return false;
                    }
                    if (exp.Value < 0.0) {
                        return false;
                    }
                    if (!exp.isInt()) {
                        return false;
                    }
                    // Exponents 0 and 1 are allowed, but only a 2 makes the expression quadratic,
                    // so x + 1 = 0 gives false.
                    if (exp.isOne() || exp.isZero()) {
                    } else if (exp.is2()) {
                        result = true;//at least one.
                    }
                }
            } else {
                result = false;
            }
        }
        return result;
    }
    /**
     * Returns the degree of the expression in varName: products add, quotients subtract, sums take
     * the max, and powers multiply. For example, x^2 * x / x gives 2 + 1 - 1 = 2, and sqrt(x)
     * gives 1/2.
     */
    public static NumType getRank(INode root, String varName) {
        NumType type = null;
        if (root == null) {
            type = NumType.Zero;
        } else if (root.isVar() && root.toFlatString().equalsIgnoreCase(varName)) {
            type = NumType.One();
        } else if (root.isNumeric()) {
            type = NumType.Zero;
        } else if (!dependsOn(root, varName)) {
            type = NumType.Zero;
        } else if (root.GetNodeType() == NodeType.plus || root.GetNodeType() == NodeType.minus || root.isEqualityOp()) {
            type = NumType.Max(getRank(root.GetLeft(), varName), getRank(root.GetRight(), varName));
        } else if (root.GetNodeType() == NodeType.times) {
            type = NumType.add(getRank(root.GetLeft(), varName), getRank(root.GetRight(), varName));
        } else if (root.GetNodeType() == NodeType.frac) {
            type = NumType.subtract(getRank(root.GetLeft(), varName), getRank(root.GetRight(), varName));
        } else if (root.GetNodeType() == NodeType.PlusMinusChain) {
            PlusMinusChain chain = (PlusMinusChain) root;
            type = null;
            for (int i = 0; i < chain.sons.length; i++) {
                NumType rank = getRank(chain.sons[i].node, varName);
                if (type == null) {
                    type = rank;
                } else {
                    type = NumType.Max(type, rank);
                }
            }
        } else if (root.GetNodeType() == NodeType.TimesFracChain) {
            TimesFracChain chain = (TimesFracChain) root;
            // The chain starts from zero, and Times sons add their rank while the other sons
            // subtract it.
            type = NumType.Zero;
            for (int i = 0; i < chain.sons.length; i++) {
                if (chain.sons[i].op == Op.Times) {
                    type = NumType.add(type, getRank(chain.sons[i].node, varName));
                } else {
                    type = NumType.subtract(type, getRank(chain.sons[i].node, varName));
                }
            }
        } else if (root.GetNodeType() == NodeType.exp) {
            // A power with a non-numeric exponent, or one whose evaluation throws, leaves the rank
            // null.
            if (root.GetRight().isNumeric()) {
                try {
                    NumType e = root.GetRight().Eval();
                    type = NumType.Mult(getRank(root.GetLeft(), varName), e);
                } catch (Exception e) {
                }
            }
        } else if (root.GetNodeType() == NodeType.sqrt) {
            type = NumType.Mult(getRank(root.GetLeft(), varName), new NumType(1, 2));
        } else {
            type = NumType.Zero;
        }
        return type;
    }
}
