/*
 * Applies clicks on single nodes and drags along node paths as in-place rewrites of the trees in
 * equation.currentStage.getRoots(). click dispatches on the node type and passes sibling pairs to
 * clickChain, pairs of numbers to clickPlusMinusNums and 0, 1 or -1 operands to click01.
 * processPath sends drag paths to processExtractFromBraces or process3NodePathSwapPlaces. Where a
 * branch records a step, it feeds the MathTransition in this order: before-roots snapshot,
 * mutation, from/to nodes and action, then after-roots snapshot. getOptions,
 * getPossibleAssignments and assign offer whole-node replacements and variable substitutions.
 */
package common.MathMagics.Engine;

import common.Engine.AfterTzimtzum;
import common.Engine.Equation;
import common.Engine.FracRepresentation;
import common.Engine.MathContext;
import common.Engine.MathEngine;
import common.Engine.Monom;
import common.Engine.ReplaceException;
import common.Engine.TzimtzumMethod;
import common.Engine.TzimtzumRes;
import common.Engine.enumMathTransitionAction;
import common.MathMagics.Controls.MathLabel;
import common.MathMagics.Display.MathSession;
import common.MathMagics.Engine.Transitions.MathTransition;
import common.MathMagics.Tips.AssignTip;
import common.MathMagics.Tips.TipsBank;
import common.MathNodes.ChainClickPos;
import common.MathNodes.ChainOp;
import common.MathNodes.EvalNonNumericException;
import common.MathNodes.Exp;
import common.MathNodes.Frac;
import common.MathNodes.INode;
import common.MathNodes.MathVerifier;
import common.MathNodes.Minus;
import common.MathNodes.NodeOp;
import common.MathNodes.NodeState;
import common.MathNodes.NodeType;
import common.MathNodes.Num;
import common.MathNodes.NumType;
import common.MathNodes.Op;
import common.MathNodes.Plus;
import common.MathNodes.PlusMinusChain;
import common.MathNodes.Times;
import common.MathNodes.TimesFracChain;
import common.MathNodes.Var;
import common.MathNodes.enumRepMethod;
import common.Utilities.Utils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Groups static operations. Nothing is kept between calls apart from the trees and transition
 * objects the caller passes in.
 */
public class MathInteractive {
    private final static boolean swapPlaces = true;
    private final int optionsCount = 5;

    public MathInteractive() {

    }

    /**
     * Runs MathEngine.replace and returns its result. When a transition is given, the replace is
     * wrapped in a fresh phase: a roots snapshot before, clones of the old and new node as from
     * and to, the given action, and a roots snapshot after.
     */
    public static boolean replace(INode newNode, INode oldNode, INode[] roots, MathTransition mathTransition, enumMathTransitionAction action) {
        if (mathTransition != null) {
            // The clones are made before the replace, so the phase still shows both nodes as they
            // were even when they are changed later.
            mathTransition.startNewPhase();
            mathTransition.setRootsBefore(MathEngine.cloneWithPos(roots));
            mathTransition.setFrom(oldNode.Clone());
            mathTransition.setTo(newNode.Clone());
            mathTransition.setAction(action);
        }

        boolean res = MathEngine.replace(newNode, oldNode, roots);
        // The size flag is set even when there is no transition, so the inserted subtree's size is
        // recomputed.
        newNode.getDisplay().setNeedSizeRecalc(true);

        if (mathTransition != null)
            mathTransition.setRootsAfter(MathEngine.cloneWithPos(roots));

        return res;
    }

    /**
     * Rebuilds the chain nodes of each root with buildChains and then runs removeBogusChains on
     * it. Both steps finish on one root before the next root is touched. forceNoChange is passed
     * straight to buildChains.
     */
    public static void sortChains(INode[] roots, MathTransition mathTransition, boolean forceNoChange) throws ReplaceException {
        for (int i = 0; i < roots.length; i++) {
            MathEngine.buildChains(roots[i], roots, forceNoChange, false);
            roots[i].removeBogusChains(roots, new NodeState());
        }
    }

    /**
     * Same rebuild as the overload above, limited to roots[rootInd]. click uses it when only the
     * clicked root must be rebuilt before it is simplified.
     */
    public static void sortChains(INode[] roots, int rootInd, MathTransition mathTransition, boolean forceNoChange) throws ReplaceException {
        MathEngine.buildChains(roots[rootInd], roots, forceNoChange, false);
        roots[rootInd].removeBogusChains(roots, new NodeState());
    }

    /**
     * Handles a three-node drag path read as source, middle, target. When both ends are direct
     * sons of the middle node, sons of a PlusMinusChain or TimesFracChain are moved, and a binary
     * plus or times has its operands swapped. Anything else goes to processExtractFromBraces.
     * Returns false when nothing was done.
     */
    public static boolean process3NodePathSwapPlaces(INode[] path, int x, int y, Equation equation, MathTransition mathTransition) throws ReplaceException, EvalNonNumericException {
        boolean res = true;
        // True only when path[1] is the direct parent of both path[0] and path[2], so the two ends
        // are siblings in one node.
        boolean simplyInBraces = (path[0].GetParent() == path[2].GetParent() && path[0].GetParent() == path[1]);
        //if the selected nodes are not in the same parenthesis, we cannot swap places
        if (!simplyInBraces) {
            res = processExtractFromBraces(path, x, y, equation, mathTransition);
        } else if (path[1].GetNodeType() == NodeType.PlusMinusChain) {
            PlusMinusChain chain = (PlusMinusChain) path[1];
            //really simply (just swap places)
            if (simplyInBraces) {
                // Factoring a common part out of the two sons is tried first. The dragged son is
                // moved only if that factoring does nothing.
                if (!processExtractFromBraces(path, x, y, equation, mathTransition)) {
                    // nopFromInd is the position of the dragged son and nopToInd is the position
                    // of the drop target. Each son moves together with its own op, because whole
                    // NodeOp entries are moved.
                    int nopFromInd = chain.whichSon(path[0]);
                    int nopToInd = chain.whichSon(path[2]);
                    // Moving left: the dragged son lands at nopToInd, and the sons from nopToInd
                    // up to nopFromInd-1 shift one place right. For sons [a,b,c,d] with from 3 and
                    // to 1, the result is [a,d,b,c].
                    if (nopFromInd > nopToInd) {
                        res = true;
                        // The before snapshot and saveRootsForStep both run before sons is
                        // rebuilt, so the saved step and the transition start from the same tree.
                        if (mathTransition != null) mathTransition.setRootsBefore(MathEngine.cloneWithPos(equation.currentStage.getRoots()));
                        equation.saveRootsForStep(true);
                        if (mathTransition != null) {
                            mathTransition.setFrom(chain.sons[nopFromInd].node.Clone());
                            mathTransition.setTo(chain.sons[nopToInd].node.Clone());
                        }
                        // A new array is filled and then swapped in whole, so no son is
                        // overwritten while it is still waiting to be copied.
                        NodeOp[] sons = new NodeOp[chain.sons.length];
                        int i;
                        for (i = 0; i < nopToInd; i++)
                            sons[i] = chain.sons[i];
                        sons[nopToInd] = chain.sons[nopFromInd];
                        for (i = nopToInd; i < nopFromInd; i++)
                            sons[i + 1] = chain.sons[i];
                        for (i = nopFromInd + 1; i < chain.sons.length; i++)
                            sons[i] = chain.sons[i];
                        chain.sons = sons;

                        if (mathTransition != null) {
                            mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));
                            mathTransition.setAction(enumMathTransitionAction.Swap);
                        }
                    } else {
                        // Moving right: the sons between nopFromInd+1 and nopToInd shift one place
                        // left, and the dragged son takes nopToInd. For [a,b,c,d] with from 1 and
                        // to 3, the result is [a,c,d,b].
                        res = true;
                        if (mathTransition != null) mathTransition.setRootsBefore(MathEngine.cloneWithPos(equation.currentStage.getRoots()));
                        equation.saveRootsForStep(true);
                        if (mathTransition != null) {
                            mathTransition.setFrom(chain.sons[nopFromInd].node.Clone());
                            mathTransition.setTo(chain.sons[nopToInd].node.Clone());
                        }
                        NodeOp[] sons = new NodeOp[chain.sons.length];
                        int i;
                        for (i = 0; i < nopFromInd; i++)
                            sons[i] = chain.sons[i];
                        for (i = nopFromInd + 1; i <= nopToInd; i++)
                            sons[i - 1] = chain.sons[i];
                        sons[nopToInd] = chain.sons[nopFromInd];
                        for (i = nopToInd + 1; i < chain.sons.length; i++)
                            sons[i] = chain.sons[i];
                        chain.sons = sons;

                        if (mathTransition != null) {
                            mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));
                            mathTransition.setAction(enumMathTransitionAction.Swap);
                        }
                    }
                }
            } else {
                res = false;
            }
        } else if (path[1].GetNodeType() == NodeType.TimesFracChain && simplyInBraces) {
            // In a TimesFracChain the move is done only between sons that carry the same op,
            // either two Times sons or two Frac sons. Mixed ops return false, and for a three-node
            // path processPath then tries processExtractFromBraces.
            TimesFracChain chain = (TimesFracChain) path[1];
            int nopFromInd = chain.whichSon(path[0]);
            int nopToInd = chain.whichSon(path[2]);

            if (chain.sons[nopFromInd].op != chain.sons[nopToInd].op) {
                //we won't bother with this yet
                res = false;
            } else {
                // Same index shuffle as for the PlusMinusChain. For [a,b,c] with from 2 and to 0,
                // the sons become [c,a,b].
                if (nopFromInd > nopToInd) {
                    res = true;
                    if (mathTransition != null) mathTransition.setRootsBefore(MathEngine.cloneWithPos(equation.currentStage.getRoots()));
                    equation.saveRootsForStep(true);
                    if (mathTransition != null) {
                        mathTransition.setFrom(chain.sons[nopFromInd].node);
                        mathTransition.setTo(chain.sons[nopToInd].node);
                    }
                    NodeOp[] sons = new NodeOp[chain.sons.length];
                    int i;
                    for (i = 0; i < nopToInd; i++)
                        sons[i] = chain.sons[i];
                    sons[nopToInd] = chain.sons[nopFromInd];
                    for (i = nopToInd; i < nopFromInd; i++)
                        sons[i + 1] = chain.sons[i];
                    for (i = nopFromInd + 1; i < chain.sons.length; i++)
                        sons[i] = chain.sons[i];
                    chain.sons = sons;
                    if (mathTransition != null) {
                        mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));
                        mathTransition.setAction(enumMathTransitionAction.Swap);
                    }
                } else {
                    res = true;
                    if (mathTransition != null) mathTransition.setRootsBefore(MathEngine.cloneWithPos(equation.currentStage.getRoots()));
                    equation.saveRootsForStep(true);
                    if (mathTransition != null) {
                        mathTransition.setFrom(chain.sons[nopFromInd].node);
                        mathTransition.setTo(chain.sons[nopToInd].node);
                    }
                    NodeOp[] sons = new NodeOp[chain.sons.length];
                    int i;
                    for (i = 0; i < nopFromInd; i++)
                        sons[i] = chain.sons[i];
                    for (i = nopFromInd + 1; i <= nopToInd; i++)
                        sons[i - 1] = chain.sons[i];
                    sons[nopToInd] = chain.sons[nopFromInd];
                    for (i = nopToInd + 1; i < chain.sons.length; i++)
                        sons[i] = chain.sons[i];
                    chain.sons = sons;
                    if (mathTransition != null) {
                        mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));
                        mathTransition.setAction(enumMathTransitionAction.Swap);
                    }
                }
            }

        } else if (path[1].GetNodeType() == NodeType.plus || path[1].GetNodeType() == NodeType.times) {
            // A binary plus or times has exactly two operands, so the drag is a plain operand
            // swap, recorded by swapSons as its own phase.
            swapSons(path[1], equation.currentStage.getRoots(), mathTransition);
            res = true;
        } else {
            //swap non siblings (just like 4-node)
            res = processExtractFromBraces(path, x, y, equation, mathTransition);
        }

        return res;
    }

    /**
     * Entry point for three-node paths. All the work is done in process3NodePathSwapPlaces.
     */
    public static boolean process3NodePath(INode[] path, int x, int y, Equation equation, MathTransition mathTransition) throws ReplaceException, EvalNonNumericException {
        return process3NodePathSwapPlaces(path, x, y, equation, mathTransition);
    }

    /**
     * Chooses a handler by path length. A path of 0 or 1 nodes does nothing, 2 nodes try
     * factoring, and 3 nodes try a move and then factoring. Longer paths try factoring first and
     * otherwise cut the path down to three nodes around its highest node. Returns true only when a
     * handler reports a change.
     */
    public static boolean processPath(INode[] path, Equation equation, MathTransition mathTransition, StringBuffer errorLog, int x, int y) throws ReplaceException, EvalNonNumericException {
        boolean res = false;

        if (path == null || path.length == 0)
            res = false;
        else {
            if (path.length == 1) {
                res = false;
            } else if (path.length == 2) {
                res = processExtractFromBraces(path, x, y, equation, mathTransition);
            } else if (path.length == 3) {
                // When the move or swap reports false, factoring is tried on the same path.
                boolean res2 = process3NodePath(path, x, y, equation, mathTransition);
                if (res2)
                    res = true;
                else {
                    res = processExtractFromBraces(path, x, y, equation, mathTransition);
                }
            } else if (path.length > 3) {
                res = processExtractFromBraces(path, x, y, equation, mathTransition);

                if (!res) {
                    int i;
                    // From index 3 on, each node must be the direct son of the node before it, so
                    // the tail of the path runs straight down one branch. Otherwise the drag is
                    // rejected.
                    for (i = 3; i < path.length - 1; i++)
                        if (path[i].GetParent() != path[i - 1]) {
                            res = false;
                            return false;
                        }

                    INode[] truncatedPath;

                    //find the top dog (must be in here)
                    if (path.length > 3) {
                        // A node is the top of the path when neither of its neighbours on the path
                        // is its parent. Example: for [x, chain, y, z], where chain holds x and y
                        // and y holds z, index 0 is cleared because chain is x's parent. Indexes 2
                        // and 3 are cleared because the node before each is its parent, which
                        // leaves index 1.
                        boolean[] topDog = new boolean[path.length];
                        for (i = 0; i < topDog.length; i++)
                            topDog[i] = true;
                        for (i = 0; i < path.length; i++) {
                            if (i > 0 && path[i - 1] == path[i].GetParent())
                                topDog[i] = false;
                            if (i < path.length - 1 && path[i].GetParent() == path[i + 1])
                                topDog[i] = false;
                        }
                        // The first index still marked wins. When it is the first or last index
                        // there is no node on one side, so the first three path nodes are used
                        // instead.
                        int topDogInd = -1;
                        for (i = 0; i < topDog.length; i++)
                            if (topDog[i]) {
                                topDogInd = i;
                                break;
                            }

                        //we need topDogInd-1, topDogInd, topDogInd+1

                        if (topDogInd == 0 || topDogInd == path.length - 1)
                            truncatedPath = new INode[]{path[0], path[1], path[2]};
                        else
                            truncatedPath = new INode[]{path[topDogInd - 1], path[topDogInd], path[topDogInd + 1]};
                    } else
                        truncatedPath = path;
                    // The three-node handler gives the final answer here. Its false is not
                    // followed by another factoring attempt, since factoring already failed above.
                    res = process3NodePath(truncatedPath, x, y, equation, mathTransition);
                } else {
                    // When Utils.isDebug() is true, a successful factoring is followed by checks
                    // of parent pointers and of node ID uniqueness across the roots.
                    if (Utils.isDebug()) {
                        MathVerifier.checkPointers(equation);
                        MathVerifier.checkUniqueIDs(equation.currentStage.getRoots());
                    }
                }
            } else
                res = false;
        }

        return res;
    }

    /**
     * Handles a click on a literal 0, 1 or -1 according to its parent's type. A 0 is dropped from
     * sums or makes a product 0, a 1 is dropped from products and from the right of a Frac, and a
     * -1 turns the product into a unary Minus. The transition must be non-null, with its
     * before-roots already set by the caller. Returns UNHANDLED when the node has no parent or no
     * rule fits.
     */
    private static ClickRes click01(INode node, INode[] roots, MathTransition mathTransition) {

        //regular cases
        if (node.isZero() && node.GetParent() != null) {
            if (node.GetParent().GetNodeType() == NodeType.plus) {
                if (node.GetParent().GetLeft() == node) {

                    // 0 + b becomes b: the whole plus node is replaced by its other operand.
                    MathEngine.replace(node.GetParent().GetRight(), node.GetParent(), roots);

                    mathTransition.setFrom(new INode[]{node});
                    mathTransition.setRootsAfter(MathEngine.cloneWithPos(roots));

                    return new ClickRes(enumClickRes.HANDLED, true);
                } else {
                    MathEngine.replace(node.GetParent().GetLeft(), node.GetParent(), roots);

                    mathTransition.setFrom(node);
                    mathTransition.setRootsAfter(MathEngine.cloneWithPos(roots));

                    return new ClickRes(enumClickRes.HANDLED, true);
                }
            } else if (node.GetParent().GetNodeType() == NodeType.minus) {
                if (node.GetParent().GetLeft() == node) {

                    // 0 - b becomes the unary -b by clearing the left operand rather than building
                    // a new node.
                    node.GetParent().SetLeft(null);

                    mathTransition.setFrom(node);
                    mathTransition.setRootsAfter(MathEngine.cloneWithPos(roots));

                    return new ClickRes(enumClickRes.HANDLED, true);
                }
                else
                {
                    MathEngine.replace(node.GetParent().GetRight(), node.GetParent(), roots);

                    mathTransition.setFrom(node);
                    mathTransition.setRootsAfter(MathEngine.cloneWithPos(roots));

                    return new ClickRes(enumClickRes.HANDLED, true);
                }
            }
            else if (node.GetParent().GetNodeType() == NodeType.PlusMinusChain)
            {
                // In a PlusMinusChain the zero son is removed, and removeBogusChains then tidies
                // the chain, which may now hold only one son.
                PlusMinusChain chain = (PlusMinusChain) node.GetParent();
                int ind = chain.whichSon(node);

                chain.removeSon(ind);
                chain.removeBogusChains(roots, new NodeState());

                mathTransition.setFrom(node);
                mathTransition.setRootsAfter(MathEngine.cloneWithPos(roots));

                return new ClickRes(enumClickRes.HANDLED, true);
            } else if (node.GetParent().GetNodeType() == NodeType.times) {

                // A factor of 0 makes the product 0, so the whole times node gives way to a new
                // Num(0, 1).
                Num num = new Num(0, 1);

                MathEngine.replace(num, node.GetParent(), roots);

                mathTransition.setFrom(node.GetParent());
                mathTransition.setTo(num);

                mathTransition.setRootsAfter(MathEngine.cloneWithPos(roots));

                return new ClickRes(enumClickRes.HANDLED, true);
            } else if (node.GetParent().GetNodeType() == NodeType.frac) {
                // Only a 0 on the left of a Frac is handled here. A 0 on the right gets no rule
                // and falls through to UNHANDLED.
                if (node.GetParent().GetLeft() == node) {
                    Num num = new Num(0, 1);

                    MathEngine.replace(num, node.GetParent(), roots);

                    mathTransition.setFrom(node.GetParent());
                    mathTransition.setTo(num);

                    mathTransition.setRootsAfter(MathEngine.cloneWithPos(roots));

                    return new ClickRes(enumClickRes.HANDLED, true);
                }
            }
            else if (node.GetParent().GetNodeType() == NodeType.TimesFracChain)
            {
                Num num = new Num(0, 1);

                MathEngine.replace(num, node.GetParent(), roots);

                mathTransition.setFrom(node.GetParent());
                mathTransition.setTo(num);

                mathTransition.setRootsAfter(MathEngine.cloneWithPos(roots));

                return new ClickRes(enumClickRes.HANDLED, true);
            }

        } else if (node.isOne() && node.GetParent() != null) {
            if (node.GetParent().GetNodeType() == NodeType.times) {
                if (node.GetParent().GetLeft() == node) {

                    // 1·b becomes b, with the times node replaced by its other operand.
                    MathEngine.replace(node.GetParent().GetRight(), node.GetParent(), roots);

                    mathTransition.setFrom(node);
                    mathTransition.setRootsAfter(MathEngine.cloneWithPos(roots));

                    return new ClickRes(enumClickRes.HANDLED, true);
                } else {

                    MathEngine.replace(node.GetParent().GetLeft(), node.GetParent(), roots);

                    mathTransition.setFrom(node);
                    mathTransition.setRootsAfter(MathEngine.cloneWithPos(roots));

                    return new ClickRes(enumClickRes.HANDLED, true);
                }
            } else if (node.GetParent().GetNodeType() == NodeType.frac) {
                // Only a 1 on the right of a Frac is dropped, so a/1 becomes a.
                if (node.GetParent().GetRight() == node) {
                    MathEngine.replace(node.GetParent().GetLeft(), node.GetParent(), roots);

                    mathTransition.setFrom(node);
                    mathTransition.setRootsAfter(MathEngine.cloneWithPos(roots));

                    return new ClickRes(enumClickRes.HANDLED, true);
                }
            }
            else if (node.GetParent().GetNodeType() == NodeType.TimesFracChain)
            {
                // A 1 son is removed from a TimesFracChain whichever op it carries.
                TimesFracChain chain = (TimesFracChain) node.GetParent();
                int ind = chain.whichSon(node);
                chain.removeSon(ind);
                chain.removeBogusChains(roots, new NodeState());

                mathTransition.setFrom(node);
                mathTransition.setRootsAfter(MathEngine.cloneWithPos(roots));

                return new ClickRes(enumClickRes.HANDLED, true);
            }

        }
        else if (node.isMinusOne() && node.GetParent() != null)
        {
            if (node.GetParent().GetNodeType() == NodeType.times) {
                if (node.GetParent().GetLeft() == node) {

                    // (-1)·b becomes -(b). The from node is a positioned clone taken before the
                    // replace, so it shows the product as it was.
                    Minus m = new Minus(null, node.GetParent().GetRight().Clone());

                    mathTransition.setFrom(node.GetParent().cloneWithPos());
                    mathTransition.setTo(m);

                    MathEngine.replace(m, node.GetParent(), roots);

                    mathTransition.setRootsAfter(MathEngine.cloneWithPos(roots));

                    return new ClickRes(enumClickRes.HANDLED, true);
                } else {

                    Minus m = new Minus(null, node.GetParent().GetLeft().Clone());

                    mathTransition.setFrom(node.GetParent().cloneWithPos());
                    mathTransition.setTo(m);

                    MathEngine.replace(m, node.GetParent(), roots);

                    mathTransition.setRootsAfter(MathEngine.cloneWithPos(roots));

                    return new ClickRes(enumClickRes.HANDLED, true);
                }
            } else if (node.GetParent().GetNodeType() == NodeType.frac) {
                if (node.GetParent().GetRight() == node) {
                    // a over -1 becomes -(a). Unlike the times case, the left operand is moved
                    // into the Minus without being cloned.
                    Minus m = new Minus(null, node.GetParent().GetLeft());

                    mathTransition.setFrom(node.GetParent().cloneWithPos());
                    mathTransition.setTo(m);

                    MathEngine.replace(m, node.GetParent(), roots);

                    mathTransition.setRootsAfter(MathEngine.cloneWithPos(roots));

                    return new ClickRes(enumClickRes.HANDLED, true);

                }
            }
            else if (node.GetParent().GetNodeType() == NodeType.TimesFracChain)
            {
                // The chain is snapshotted before the -1 son is removed, and a unary Minus then
                // takes the chain's place in the tree.
                TimesFracChain chain = (TimesFracChain) node.GetParent();
                mathTransition.setFrom(chain.cloneWithPos());

                int ind = chain.whichSon(node);
                chain.removeSon(ind);
                Minus m = new Minus(null, node.GetParent().Clone());
                mathTransition.setTo(m);
                MathEngine.replace(m, chain, roots);

                mathTransition.setRootsAfter(MathEngine.cloneWithPos(roots));

                return new ClickRes(enumClickRes.HANDLED, true);

            }
        }

        // No rule matched. The tree is untouched and the transition has gained nothing.
        return new ClickRes(enumClickRes.UNHANDLED, false);
    }


    /**
     * Merges two Num operands of par, which must be a binary plus, a binary minus or a
     * PlusMinusChain holding both. Whole or Double values are combined at once. Two values that
     * are neither are rewritten step by step: whole parts split off, equal Mechane values combined
     * over one Frac, or both brought to the lcm of their Mechane values. The transition must be
     * non-null. Any other par gives UNHANDLED.
     */
    private static ClickRes clickPlusMinusNums(Num left, Num right, INode par, Equation equation, MathLabel mathLabel, MathTransition mathTransition) throws ReplaceException {
        if (par.is(NodeType.plus)) {
            // The fast path below runs when at least one side is whole or either side uses the
            // Double representation. The step-by-step forms further down only apply to two
            // non-Double, non-whole values.
            NumType l = left.GetNumTypeValue();
            NumType r = right.GetNumTypeValue();

            //an integer or a double involved - add directly
            if (l.isInt() || r.isInt() || l.repMethod == enumRepMethod.Double || r.repMethod == enumRepMethod.Double) {
                if (l.repMethod != enumRepMethod.Double && r.repMethod != enumRepMethod.Double) {
                    // With exactly one whole side and no Double, a tzimtzum step on the non-whole
                    // value is tried first, with position 0,0. If that step reports affected nodes
                    // the click is done. Any exception it throws is swallowed, and the plain sum
                    // below is used instead.
                    if (l.isInt() && !r.isInt()) {
                        try {
                            TzimtzumRes tr = tzimtzumClick(0, 0, right, equation, mathTransition);
                            if (tr != null && tr.affected.length > 0)
                                return new ClickRes(enumClickRes.HANDLED, true);
                        } catch (Exception e) {

                        }
                    } else if (!l.isInt() && r.isInt()) {
                        try {
                            TzimtzumRes tr = tzimtzumClick(0, 0, left, equation, mathTransition);
                            if (tr != null && tr.affected.length > 0)
                                return new ClickRes(enumClickRes.HANDLED, true);
                        } catch (Exception e) {

                        }
                    }
                }

                // The sum replaces the whole plus node, and par is recorded as from.
                Num sum = new Num(NumType.add(l, r));
                equation.replace(sum, par);

                mathTransition.setFrom(par);
                mathTransition.setTo(sum);
                mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));
                return (new ClickRes(enumClickRes.HANDLED, true));
            }

            //non-integers, non-int, and at least one whole part non-zero
            if (l.IntVal != 0 || r.IntVal != 0) {
                // Both values are non-whole here. If either has a non-zero IntVal, the IntVal sum
                // is split off. With IntVal 1, Mone 1, Mechane 2 on the left and IntVal 2, Mone 1,
                // Mechane 3 on the right, par becomes Plus(Num(3), Plus(Num(1,2), Num(1,3))).
                Plus p = new Plus(new Num(l.IntVal + r.IntVal), new Plus(new Num(l.Mone, l.Mechane), new Num(r.Mone, r.Mechane)));
                equation.replace(p, par);

                mathTransition.setFrom(new INode[]{left, right});
                mathTransition.setTo(p);
                mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));

                return (new ClickRes(enumClickRes.HANDLED, true));
            } else {
                // Both IntVal are 0 and the Mechane values match, so one Frac holds the sum of the
                // Mone values. Mone 1 and 2 over Mechane 5 become Frac(Plus(1, 2), 5).
                if (l.Mechane == r.Mechane) {
                    Frac f = new Frac(new Plus(new Num(l.Mone), new Num(r.Mone)), new Num(l.Mechane));
                    equation.replace(f, par);

                    mathTransition.setFrom(new INode[]{left, right});
                    mathTransition.setTo(f);
                    mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));

                    return (new ClickRes(enumClickRes.HANDLED, true));
                }
            }

            //non-integers with different denominators
            //find least common denominator
            int lcm = NumType.lcm(l.Mechane, r.Mechane);
            // Neither shortcut applied. Each side whose Mechane is below the lcm is rewritten as
            // Frac(Mone·f, Mechane·f). For Mechane 4 and 6 the lcm is 12 and f is 3 and 2, giving
            // Frac(Mone·3, 4·3) and Frac(Mone·2, 6·2). The Plus itself stays for a later click.
            int factorL = lcm / l.Mechane;
            int factorR = lcm / r.Mechane;

            Vector<INode> from = new Vector<INode>();
            Vector<INode> to = new Vector<INode>();
            if (factorL != 1) {
                Frac fleft = new Frac(new Times(new Num(l.Mone), new Num(factorL)), new Times(new Num(l.Mechane), new Num(factorL)));
                equation.replace(fleft, left);
                from.add(left);
                to.add(fleft);
            }
            if (factorR != 1) {
                Frac fright = new Frac(new Times(new Num(r.Mone), new Num(factorR)), new Times(new Num(r.Mechane), new Num(factorR)));
                equation.replace(fright, right);
                from.add(right);
                to.add(fright);
            }

            // from lists the rewritten sides. to is par when both sides changed, because both new
            // Fracs sit under it, and otherwise the single new Frac.
            mathTransition.setFrom(from);
            if (to.size() > 1)
                mathTransition.setTo(par);
            else if (to.size() > 0)
                mathTransition.setTo(to.get(0));

            mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));

            return (new ClickRes(enumClickRes.HANDLED, true));
        } else if (par.is(NodeType.minus)) //only two operands
        {
            // A binary minus of two Nums is evaluated straight away with NumType.subtract, left
            // minus right, whatever their representation.
            NumType l = left.GetNumTypeValue();
            NumType r = right.GetNumTypeValue();

            Num v = new Num(NumType.subtract(l, r));

            equation.replace(v, par);

            mathTransition.setFrom(par);
            mathTransition.setTo(v);
            mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));

            return (new ClickRes(enumClickRes.HANDLED, true));
        } else if (par.is(NodeType.PlusMinusChain)) {
            //if top is a chain automatically we deal with virtual braces

            NumType l = left.GetNumTypeValue();
            NumType r = right.GetNumTypeValue();

            // In a chain, the merged result takes the slot of left and the son holding right is
            // removed, so the chain shrinks by one. Equal ops on the two sons mean the values are
            // added. Different ops mean right is subtracted from left, and left's own op stays on
            // the result.
            PlusMinusChain pmchain = (PlusMinusChain) par;

            int ind1 = pmchain.whichSon(left);
            int ind2 = pmchain.whichSon(right);

            NodeOp nop1 = pmchain.sons[ind1];
            NodeOp nop2 = pmchain.sons[ind2];

            if (nop1.op == nop2.op) {
                // Same three step-by-step forms as for a binary plus, written into left's slot
                // instead of replacing par.
                if (!l.isInt() && !r.isInt() && l.repMethod != enumRepMethod.Double && r.repMethod != enumRepMethod.Double) {
                    if (l.IntVal != 0 || r.IntVal != 0) {
                        Plus p = new Plus(new Num(l.IntVal + r.IntVal), new Plus(new Num(l.Mone, l.Mechane), new Num(r.Mone, r.Mechane)));
                        equation.replace(p, left);
                        pmchain.removeSon(ind2);

                        mathTransition.setFrom(new INode[]{left, right});
                        mathTransition.setTo(p);
                        mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));

                        return (new ClickRes(enumClickRes.HANDLED, true));
                    } else {
                        if (l.Mechane == r.Mechane) {
                            Frac f = new Frac(new Plus(new Num(l.Mone), new Num(r.Mone)), new Num(l.Mechane));
                            equation.replace(f, left);
                            pmchain.removeSon(ind2);

                            mathTransition.setFrom(new INode[]{left, right});
                            mathTransition.setTo(f);
                            mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));

                            return (new ClickRes(enumClickRes.HANDLED, true));
                        } else {
                            int lcm = NumType.lcm(l.Mechane, r.Mechane);
                            int factorL = lcm / l.Mechane;
                            int factorR = lcm / r.Mechane;

                            Vector<INode> from = new Vector<INode>();
                            Vector<INode> to = new Vector<INode>();
                            if (factorL != 1) {
                                Frac fleft = new Frac(new Times(new Num(l.Mone), new Num(factorL)), new Times(new Num(l.Mechane), new Num(factorL)));
                                equation.replace(fleft, left);
                                from.add(left);
                                to.add(fleft);
                            }
                            if (factorR != 1) {
                                Frac fright = new Frac(new Times(new Num(r.Mone), new Num(factorR)), new Times(new Num(r.Mechane), new Num(factorR)));
                                equation.replace(fright, right);
                                from.add(right);
                                to.add(fright);
                            }

                            mathTransition.setFrom(from);
                            if (to.size() > 1)
                                mathTransition.setTo(par);
                            else if (to.size() > 0)
                                mathTransition.setTo(to.get(0));

                            mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));

                            return (new ClickRes(enumClickRes.HANDLED, true));
                        }
                    }
                } else {
                    // At least one side is whole or Double. The same tzimtzum attempt as above is
                    // made, then the values are added directly.
                    if (l.repMethod != enumRepMethod.Double && r.repMethod != enumRepMethod.Double) {
                        if (l.isInt() && !r.isInt()) {
                            try {
                                TzimtzumRes tr = tzimtzumClick(0, 0, right, equation, mathTransition);
                                if (tr != null && tr.affected.length > 0)
                                    return new ClickRes(enumClickRes.HANDLED, true);
                            } catch (Exception e) {

                            }
                        } else if (!l.isInt() && r.isInt()) {
                            try {
                                TzimtzumRes tr = tzimtzumClick(0, 0, left, equation, mathTransition);
                                if (tr != null && tr.affected.length > 0)
                                    return new ClickRes(enumClickRes.HANDLED, true);
                            } catch (Exception e) {

                            }
                        }
                    }

                    Num sum = new Num(NumType.add(l, r));
                    equation.replace(sum, left);
                    pmchain.removeSon(ind2);

                    mathTransition.setFrom(new INode[]{left, right});
                    mathTransition.setTo(sum);
                    mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));
                    return (new ClickRes(enumClickRes.HANDLED, true));
                }

            } else {
                // The ops differ, so each form uses subtraction: the IntVal difference plus a
                // Minus of the two Mone/Mechane Nums, a Frac over a Minus of the Mone values, or
                // the lcm rewrite.
                if (!l.isInt() && !r.isInt() && l.repMethod != enumRepMethod.Double && r.repMethod != enumRepMethod.Double) {
                    if (l.IntVal != 0 || r.IntVal != 0) {
                        Plus p = new Plus(new Num(l.IntVal - r.IntVal), new Minus(new Num(l.Mone, l.Mechane), new Num(r.Mone, r.Mechane)));
                        equation.replace(p, left);
                        pmchain.removeSon(ind2);

                        mathTransition.setFrom(new INode[]{left, right});
                        mathTransition.setTo(p);
                        mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));

                        return (new ClickRes(enumClickRes.HANDLED, true));
                    } else {

                        if (l.Mechane == r.Mechane) {
                            Frac f = new Frac(new Minus(new Num(l.Mone), new Num(r.Mone)), new Num(l.Mechane));
                            equation.replace(f, left);
                            pmchain.removeSon(ind2);

                            mathTransition.setFrom(new INode[]{left, right});
                            mathTransition.setTo(f);
                            mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));

                            return (new ClickRes(enumClickRes.HANDLED, true));
                        } else {
                            int lcm = NumType.lcm(l.Mechane, r.Mechane);
                            int factorL = lcm / l.Mechane;
                            int factorR = lcm / r.Mechane;

                            Vector<INode> from = new Vector<INode>();
                            Vector<INode> to = new Vector<INode>();
                            if (factorL != 1) {
                                Frac fleft = new Frac(new Times(new Num(l.Mone), new Num(factorL)), new Times(new Num(l.Mechane), new Num(factorL)));
                                equation.replace(fleft, left);
                                from.add(left);
                                to.add(fleft);
                            }
                            if (factorR != 1) {
                                Frac fright = new Frac(new Times(new Num(r.Mone), new Num(factorR)), new Times(new Num(r.Mechane), new Num(factorR)));
                                equation.replace(fright, right);
                                from.add(right);
                                to.add(fright);
                            }

                            mathTransition.setFrom(from);
                            if (to.size() > 1)
                                mathTransition.setTo(par);
                            else if (to.size() > 0)
                                mathTransition.setTo(to.get(0));

                            mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));

                            return (new ClickRes(enumClickRes.HANDLED, true));
                        }
                    }
                } else {
                    // Whole or Double values are subtracted directly after the same tzimtzum
                    // attempt. NumType.subtract takes left minus right.
                    if (l.repMethod != enumRepMethod.Double && r.repMethod != enumRepMethod.Double) {
                        if (l.isInt() && !r.isInt()) {
                            try {
                                TzimtzumRes tr = tzimtzumClick(0, 0, right, equation, mathTransition);
                                if (tr != null && tr.affected.length > 0)
                                    return new ClickRes(enumClickRes.HANDLED, true);
                            } catch (Exception e) {

                            }
                        } else if (!l.isInt() && r.isInt()) {
                            try {
                                TzimtzumRes tr = tzimtzumClick(0, 0, left, equation, mathTransition);
                                if (tr != null && tr.affected.length > 0)
                                    return new ClickRes(enumClickRes.HANDLED, true);
                            } catch (Exception e) {

                            }
                        }
                    }

                    Num sum = new Num(NumType.subtract(l, r));
                    equation.replace(sum, left);
                    pmchain.removeSon(ind2);

                    mathTransition.setFrom(new INode[]{left, right});
                    mathTransition.setTo(sum);
                    mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));
                    return (new ClickRes(enumClickRes.HANDLED, true));
                }
            }
        }

        return (new ClickRes(enumClickRes.UNHANDLED, false));

    };

    /**
     * This function offers what to do when a node is clicked, using the roots system
     */
    public static ClickRes click(INode node, Equation equation, MathLabel mathLabel, MathTransition mathTransition, int x, int y) throws ReplaceException {
        // Handles one click on node. A click on a whole root is handled as a root. Other cases are
        // matched on the node's type after click01 has been tried. Returns HANDLED with a change
        // flag, VAR_ASSIGN after an assignment tip ran, or UNHANDLED. The transition is cleared
        // and given the current roots as its starting snapshot.
        mathTransition.clear();
        mathTransition.setRootsBefore(MathEngine.cloneWithPos(equation.currentStage.getRoots()));

        ClickRes res01; //0 or 1 click events

        // rootInd is the index of the root holding node. It is used again after the rebuild,
        // because the root object itself can be replaced.
        int rootInd = MathEngine.getRootInd(node, equation.currentStage.getRoots());

        // A click on a whole root first rebuilds that root's chains and simplifies it.
        if (node == node.getRoot()) //could it be affected?
        {
            // For an equality root the click only simplifies it. The result flag says whether
            // simplify01 changed anything.
            if (equation.currentStage.getRoots()[rootInd].isEqualityOp()) {

                mathTransition.setRootsBefore(null);
                //we must rebuild all the nodes to prevent mistakes
                sortChains(equation.currentStage.getRoots(), rootInd, mathTransition, false);

                boolean res = simplify01(node, equation.currentStage.getRoots(), equation, mathTransition);
                res01 = new ClickRes(enumClickRes.HANDLED, res);

                return res01;
            } else {
                mathTransition.setRootsBefore(null);
                //we must rebuild all the nodes to prevent mistakes
                sortChains(equation.currentStage.getRoots(), rootInd, mathTransition, false);

                simplify01(equation.currentStage.getRoots()[rootInd], equation.currentStage.getRoots(), equation, mathTransition);

                // sortChains and simplify01 can replace the root object, so node is reloaded from
                // the roots array. nodeOrg keeps the clicked node for the comparison below.
                INode nodeOrg = node;
                node = equation.currentStage.getRoots()[rootInd];

                if (node.GetNodeType() == NodeType.TimesFracChain) {
                    TimesFracChain tfChain = (TimesFracChain) node;
                    // For a TimesFracChain root, the click position picks the pair of sons.
                    // saveRootsForStep runs only when a pair was found, and all roots are rebuilt
                    // after clickChain.
                    ChainClickPos res = clickTimesFracChain(tfChain, x, y);
                    if (res != null) {
                        equation.saveRootsForStep(true);
                        res01 = clickChain(tfChain, res.subNode, res.subNodeBefore, equation, mathTransition);
                        sortChains(equation.currentStage.getRoots(), mathTransition, false);

                        return res01;
                    }
                } else if (node.is(NodeType.PlusMinusChain)) {
                    PlusMinusChain chain = (PlusMinusChain) node;

                    // A PlusMinusChain root is merged on its first two sons only when the clicked
                    // node's left and right are equivalent to those two sons.
                    if (chain.sons.length >= 2 && nodeOrg.GetLeft() != null && nodeOrg.GetLeft().isEquivalent(chain.sons[0].node)
                            && nodeOrg.GetRight() != null && nodeOrg.GetRight().isEquivalent(chain.sons[1].node)) {
                        res01 = clickChain(chain, chain.sons[1].node, chain.sons[0].node, equation, mathTransition);
                        sortChains(equation.currentStage.getRoots(), mathTransition, false);
                        return res01;
                    }
                }
            }
        }

        // Roots not handled above, and all non-root nodes, are tried against the 0, 1 and -1 rules
        // first.
        res01 = click01(node, equation.currentStage.getRoots(), mathTransition);

        if (res01.res == enumClickRes.HANDLED)
            return res01;
        else if (node.isNum()) {

            // A click on the exponent of a power. A numeric base is raised to the numeric
            // exponent.
            if (node.GetParent() != null && node.GetParent().GetNodeType() == NodeType.exp && node.GetParent().GetRight() == node) {
                if (node.GetParent().GetLeft().isNum()) {
                    NumType val = ((Num) node.GetParent().GetLeft()).GetNumTypeValue();
                    equation.saveRootsForStep(true);
                    replace(new Num(NumType.Pow(val, ((Num) node).GetNumTypeValue())), node.GetParent(), equation.currentStage.getRoots(), mathTransition, enumMathTransitionAction.Default);
                    sortChains(equation.currentStage.getRoots(), mathTransition, false);
                    res01 = new ClickRes(enumClickRes.HANDLED, true);

                    return res01;
                } else if (node.isInt()) {
                    // With a non-numeric base and a whole exponent, an exponent of 1 returns the
                    // base itself. An exponent n gives a TimesFracChain of |n| copies of the base,
                    // with Times ops for positive n and Frac ops for negative n, so x^3 becomes
                    // x·x·x. An exponent of 0 gives a chain with no sons.
                    NumType val = ((Num) node).GetNumTypeValue();
                    INode left = node.GetParent().GetLeft();

                    equation.saveRootsForStep(true);

                    if (val.isOne()) {
                        replace(left.CloneNewID(), node.GetParent(), equation.currentStage.getRoots(), mathTransition, enumMathTransitionAction.Default);
                        sortChains(equation.currentStage.getRoots(), mathTransition, false);
                        res01 = new ClickRes(enumClickRes.HANDLED, true);
                        return res01;
                    } else {
                        int valInt = (int) val.Value;
                        TimesFracChain tfChain = new TimesFracChain();
                        for (int i = 0; i < Math.abs(valInt); i++) {
                            tfChain.addSon(left.CloneNewID(), valInt > 0 ? Op.Times : Op.Frac);
                        }

                        replace(tfChain, node.GetParent(), equation.currentStage.getRoots(), mathTransition, enumMathTransitionAction.Default);
                        sortChains(equation.currentStage.getRoots(), mathTransition, false);
                        res01 = new ClickRes(enumClickRes.HANDLED, true);
                        return res01;
                    }

                }
            }

            // Other clicked numbers have no rule.
            res01 = new ClickRes(enumClickRes.UNHANDLED, false);
        } else if (node.GetNodeType() == NodeType.plus) {
            // A plus with a missing operand is left alone.
            if (node.GetLeft() == null || node.GetRight() == null) {
                res01 = new ClickRes(enumClickRes.UNHANDLED, false);
                return res01;
            }

            // Two Num operands are merged. Otherwise a 0 operand is dropped, and equal operands
            // become 2 times one copy, as in x + x → 2·x. Anything else falls to the final
            // UNHANDLED.
            if (node.GetLeft().isNum() && node.GetRight().isNum()) {
                res01 = clickPlusMinusNums((Num) (node.GetLeft()), (Num) (node.GetRight()), node, equation, mathLabel, mathTransition);
                return res01;
            } else if (node.GetLeft().isZero()) {
                mathTransition.setFrom(node.GetLeft());

                equation.replace(node.GetRight(), node);

                mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));
                res01 = new ClickRes(enumClickRes.HANDLED, true);
                return res01;
            } else if (node.GetRight().isZero()) {
                mathTransition.setFrom(node.GetRight());

                equation.replace(node.GetLeft(), node);

                mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));
                res01 = new ClickRes(enumClickRes.HANDLED, true);
                return res01;
            } else if (node.GetLeft().isEquivalent(node.GetRight())) {
                TimesFracChain times = TimesFracChain.createTimes(Num.Two(), node.GetLeft().Clone());

                mathTransition.setFrom(node);
                mathTransition.setTo(times);

                equation.replace(times, node);

                mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));
                res01 = new ClickRes(enumClickRes.HANDLED, true);
                return res01;

            }
        } else if (node.GetNodeType() == NodeType.minus) {
            // A unary minus has a null left operand. A binary minus missing its right operand is
            // UNHANDLED.
            if (node.GetLeft() == null || node.GetRight() == null) {
                if (node.GetLeft() == null) {
                    INode r = node.GetRight();
                    // -(3) becomes the Num -3. negative is given a clone of the number, and its
                    // result is swapped in for the whole unary minus.
                    if (r.isNum()) {
                        INode n = negative(r.Clone(), equation, null);
                        equation.replace(n, node);
                        mathTransition.setFrom(node);
                        mathTransition.setTo(n);
                        mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));
                        res01 = new ClickRes(enumClickRes.HANDLED, true);
                        return res01;
                    } else if (r.GetNodeType() == NodeType.PlusMinusChain) {
                        //flip all minus/plus elements
                        mathTransition.setFrom(node.cloneWithPos());
                        ((PlusMinusChain) r).flipSign();
                        // The chain's signs were flipped in place, and the chain then takes the
                        // unary minus's place.
                        mathTransition.setTo(r);
                        mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));
                        equation.replace(r, node);

                        res01 = new ClickRes(enumClickRes.HANDLED, true);
                        return res01;
                    } else if (r.GetNodeType() == NodeType.TimesFracChain) {
                        mathTransition.setFrom(node.cloneWithPos());
                        TimesFracChain chain = (TimesFracChain) r;
                        // Picks one negative son of the chain to take the sign, so -(a·(-2)) can
                        // become a·2. A son qualifies only when sign() < 0. A later qualifying son
                        // replaces the current pick only if it has a Times op whenever the pick
                        // has one and is a Num whenever the pick is one. If the pick is numeric,
                        // the later son must be non-numeric.
                        int bestCandidateInd = -1;
                        boolean bestCandidateMone = false;
                        boolean bestCandidateNum = false;
                        boolean bestCandidateNumeric = false;

                        for (int i = 0; i < chain.sons.length; i++) {
                            boolean isNeg = chain.sons[i].node.sign() < 0;
                            boolean isMone = chain.sons[i].op == Op.Times;
                            boolean isNum = chain.sons[i].node.isNum();
                            boolean isNumeric = chain.sons[i].node.isNumeric();

                            if (isNeg && (bestCandidateInd == -1 || ((!bestCandidateMone || isMone) && (!bestCandidateNum || isNum) && (!bestCandidateNumeric || !isNumeric)))) {
                                bestCandidateInd = i;
                                bestCandidateMone = isMone;
                                bestCandidateNum = isNum;
                                bestCandidateNumeric = isNumeric;
                            }
                        }

                        // No negative son means there is no son to take the sign.
                        if (bestCandidateInd < 0) {
                            res01 = new ClickRes(enumClickRes.UNHANDLED, false);
                            return res01;
                        }


                        // The picked son is replaced by its negation, and the chain takes the
                        // unary minus's place.
                        equation.replace(negative(chain.sons[bestCandidateInd].node.Clone(), equation, null), chain.sons[bestCandidateInd].node);
                        equation.replace(chain, node);
                        mathTransition.setTo(chain);
                        mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));
                        res01 = new ClickRes(enumClickRes.HANDLED, true);
                        return res01;
                    }
                }

                res01 = new ClickRes(enumClickRes.UNHANDLED, false);
                return res01;
            }

            // For a binary minus, two Nums are merged. Otherwise a - 0 becomes a, a - a becomes 0,
            // and two monomials that Monom.canAddSubtract accepts are subtracted into one.
            if (node.GetLeft().isNum() && node.GetRight().isNum()) {
                res01 = clickPlusMinusNums((Num) (node.GetLeft()), (Num) (node.GetRight()), node, equation, mathLabel, mathTransition);
                return res01;
            } else {
                // The from snapshot is taken before the three rewrites below, so it is set even
                // when none of them applies.
                mathTransition.setFrom(node.cloneWithPos());
                if (node.GetRight().isZero()) {
                    mathTransition.setTo(node.GetLeft());
                    equation.replace(node.GetLeft(), node);
                    mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));
                    res01 = new ClickRes(enumClickRes.HANDLED, true);
                    return res01;
                } else if (node.GetLeft().isEquivalent(node.GetRight())) {
                    Num z = Num.Zero();
                    mathTransition.setTo(z);
                    equation.replace(z, node);
                    mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));
                    res01 = new ClickRes(enumClickRes.HANDLED, true);
                    return res01;
                }

                Monom m1 = Monom.create(node.GetLeft());
                Monom m2 = Monom.create(node.GetRight());
                if (m1 != null && m2 != null && Monom.canAddSubtract(m1, m2)) {
                    Monom m = Monom.subtract(m1, m2);
                    INode n = m.getNode();
                    equation.replace(n, node);
                    mathTransition.setTo(n);
                    mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));
                    res01 = new ClickRes(enumClickRes.HANDLED, true);
                    return res01;
                }

            }
        } else if (node.GetNodeType() == NodeType.times) {
            // A product with a missing operand is left alone.
            if (node.GetLeft() == null || node.GetRight() == null) {
                res01 = new ClickRes(enumClickRes.UNHANDLED, false);
                return res01;
            } else {

                // A 0 in either operand makes the product 0, and a 1 operand is dropped.
                if (node.GetLeft().isZero() || node.GetRight().isZero()) {
                    Num z = Num.Zero();
                    equation.replace(z, node);
                    mathTransition.setFrom(node);
                    mathTransition.setTo(z);
                    mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));
                    res01 = new ClickRes(enumClickRes.HANDLED, true);
                    return res01;
                } else if (node.GetLeft().isOne()) {
                    mathTransition.setFrom(node.cloneWithPos());
                    mathTransition.setTo(node.GetRight());
                    equation.replace(node.GetRight(), node);
                    mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));
                    res01 = new ClickRes(enumClickRes.HANDLED, true);
                    return res01;
                } else if (node.GetRight().isOne()) {
                    mathTransition.setFrom(node.cloneWithPos());
                    mathTransition.setTo(node.GetLeft());
                    equation.replace(node.GetLeft(), node);
                    mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));
                    res01 = new ClickRes(enumClickRes.HANDLED, true);
                    return res01;
                }

                // Otherwise the product becomes a two-son TimesFracChain and clickChain combines
                // its sons. When the product is subtracted, the minus first moves into the first
                // factor. In 5 - 2·x the binary minus is replaced by 5 + (-(2))·x. In a
                // PlusMinusChain the son's op becomes Plus and its first factor gets a unary
                // Minus.
                boolean chainBuilt = false;
                TimesFracChain chain = null;

                if (node.GetParent() != null) {
                    INode par = node.GetParent();
                    if (par.GetNodeType() == NodeType.minus && par.GetRight() == node) {
                        NodeOp[] sons = new NodeOp[2];
                        sons[0] = new NodeOp(new Minus(null, node.GetLeft().Clone()), Op.Times);
                        sons[1] = new NodeOp(node.GetRight().Clone(), Op.Times);
                        chain = new TimesFracChain(null, sons, false);
                        if (par.GetLeft() != null) {
                            equation.replace(new Plus(par.GetLeft().Clone(), chain), par);
                        } else {
                            // A unary -(a·b) becomes the chain (-a)·b on its own.
                            equation.replace(chain, par);
                        }
                        chainBuilt = true;
                    } else if (par.GetNodeType() == NodeType.PlusMinusChain && ((PlusMinusChain) par).whichOp(node) == Op.Minus) {
                        PlusMinusChain pmchain = (PlusMinusChain) par;
                        int ind = pmchain.whichSon(node);
                        pmchain.sons[ind].op = Op.Plus;
                        NodeOp[] sons = new NodeOp[2];
                        sons[0] = new NodeOp(new Minus(null, node.GetLeft().Clone()), Op.Times);
                        sons[1] = new NodeOp(node.GetRight().Clone(), Op.Times);
                        chain = new TimesFracChain(null, sons, false);
                        // This replaces only the clicked product inside the parent chain.
                        equation.replace(chain, node);
                        chainBuilt = true;
                    }
                }

                // A product that is not subtracted keeps its factors as they are.
                if (!chainBuilt) {
                    NodeOp[] sons = new NodeOp[2];

                    sons[0] = new NodeOp(node.GetLeft().Clone(), Op.Times);
                    sons[1] = new NodeOp(node.GetRight().Clone(), Op.Times);
                    chain = new TimesFracChain(null, sons, false);
                    equation.replace(chain, node);
                }

                if (chain == null) {
                    res01 = new ClickRes(enumClickRes.UNHANDLED, false);
                    return res01;
                } else {
                    // The start snapshot taken at the top is dropped. clickChain records its own
                    // before-roots once the chain is in place.
                    mathTransition.setRootsBefore(null);
                    // clickChain gets sons[1] as the clicked son and sons[0] as the son before it.
                    res01 = clickChain(chain, chain.sons[1].node, chain.sons[0].node, equation, mathTransition);
                    return res01;

                }
            }
        } else if (node.GetNodeType() == NodeType.frac) {
            if (node.GetLeft() == null || node.GetRight() == null) {
                res01 = new ClickRes(enumClickRes.UNHANDLED, false);
                return res01;
            } else {
                // A Frac with 0 on the left becomes 0, and one with 1 on the right becomes its
                // left side. Other Fracs have no rule.
                if (node.GetLeft().isZero()) {
                    Num z = Num.Zero();
                    equation.replace(z, node);
                    mathTransition.setFrom(node);
                    mathTransition.setTo(z);
                    mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));
                    res01 = new ClickRes(enumClickRes.HANDLED, true);
                    return res01;
                } else if (node.GetRight().isOne()) {
                    mathTransition.setFrom(node.cloneWithPos());
                    mathTransition.setTo(node.GetLeft());
                    equation.replace(node.GetLeft(), node);
                    mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));
                    res01 = new ClickRes(enumClickRes.HANDLED, true);
                    return res01;
                }
            }
        } else if (node.isVar() && TipsBank.getAssignTip(node) != null) {
            // A variable with an assignment tip runs that tip's click, then is marked with
            // setCanAssign(false).
            AssignTip assignTip = (AssignTip) TipsBank.getAssignTip(node);

            assignTip.click(equation, mathLabel, mathTransition);

            ((Var) node).setCanAssign(false);
            res01 = new ClickRes(enumClickRes.VAR_ASSIGN, true);
            return res01;
        }

        res01 = new ClickRes(enumClickRes.UNHANDLED, false);
        return res01;
    }

    //chain can be TimesFracChain or PlusMinusChain
    public static ClickRes clickChain(ChainOp node, INode subnode, INode subNodeBefore, Equation equation, MathTransition mathTransition) throws ReplaceException {
        // Combines two sons of a chain after a click, subNodeBefore and subnode. When both are the
        // same node, one son was clicked. Returns UNHANDLED for a null argument, missing roots or
        // a node with no root. A null transition is replaced by a local one, so the rewrite still
        // runs but the caller gets no record of it.
        if (node == null || (subnode == null) || (subNodeBefore == null) || equation == null
                || equation.currentStage == null || equation.currentStage.getRoots() == null)
            return new ClickRes(enumClickRes.UNHANDLED, false);


        if (mathTransition == null)
            mathTransition = new MathTransition();

        INode par = node.GetParent();
        INode root = node.getRoot();
        if (root == null) {
            return new ClickRes(enumClickRes.UNHANDLED, false);
        }

        // One phase covers the whole combination: the before-roots and both sons as from.
        mathTransition.startNewPhase();
        mathTransition.setRootsBefore(MathEngine.cloneWithPos(equation.currentStage.getRoots()));
        mathTransition.setFrom(new INode[]{subNodeBefore, subnode});

        //negate if possible
        if (subnode == subNodeBefore) {
            // A click on one subtracted son of a PlusMinusChain moves the minus into the son, so a
            // - x becomes a + (-x). If the son is a Var and the chain sits directly under an equal
            // node, both sides of the equation are passed to negative instead.
            NodeOp nop = ((ChainOp) node).sons[((ChainOp) node).whichSon(subnode)];
            if (node.GetNodeType() == NodeType.PlusMinusChain && nop.op == Op.Minus) {
                if (subnode.isVar() && node.GetParent() != null && node.GetParent().GetNodeType() == NodeType.equal) {
                    INode eq = node.GetParent();
                    mathTransition.setFrom(eq.cloneWithPos());

                    //remove it from the entire equation and move to both sides
                    negative(eq.GetLeft(), equation, null);
                    negative(eq.GetRight(), equation, null);

                    mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));
                    mathTransition.setTo(eq);
                    return new ClickRes(enumClickRes.HANDLED, true);
                } else {
                    INode par2 = node.GetParent();
                    if (par2 != null) {
                        negative(subnode, equation, mathTransition);
                    } else
                        negative(subnode, equation, mathTransition);

                    nop.op = Op.Plus;
                    mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));

                    return new ClickRes(enumClickRes.HANDLED, true);
                }

            }
        } else if (subnode.GetParent() == node && subNodeBefore.GetParent() == node) {
            // Both must be direct sons of this chain. Any other pair gets UNHANDLED without an
            // IllegalMove mark.
            int ind1 = ((ChainOp) node).whichSon(subNodeBefore);
            int ind2 = ((ChainOp) node).whichSon(subnode);

            // nop1 and nop2 keep references to the NodeOp objects, so their ops stay readable
            // after removeSon shortens the sons array.
            NodeOp nop1 = ((ChainOp) node).sons[ind1];
            NodeOp nop2 = ((ChainOp) node).sons[ind2];

            if (node.GetNodeType() == NodeType.PlusMinusChain) {
                //we must allow equalities: ax=b, or x=b, when only the right is affected

                if (subnode == ((PlusMinusChain) node).sons[0].node)
                    return new ClickRes(enumClickRes.UNHANDLED, false);

                // Two Nums are merged by clickPlusMinusNums. Two numeric sons that both yield a
                // getFrac value are first swapped for those Num forms so the same merge applies.
                if (subNodeBefore.isNum() && subnode.isNum()) {
                    return clickPlusMinusNums((Num) (subNodeBefore), (Num) (subnode), node, equation, null, mathTransition);
                } else if (subnode.isNumeric() && subNodeBefore.isNumeric()) {
                    Num numR = subnode.getFrac();
                    Num numL = subNodeBefore.getFrac();

                    if (numR != null && numL != null) {
                        MathEngine.replace(numL, subNodeBefore, equation.currentStage.getRoots());
                        MathEngine.replace(numR, subnode, equation.currentStage.getRoots());

                        return clickPlusMinusNums(numL, numR, node, equation, null, mathTransition);
                    }
                }


                //add or subtract just like that
                if (subNodeBefore.isZero()) {

                    mathTransition.setFrom(((PlusMinusChain) node).sons[ind1].node);

                    //automatically we will have the sign of the first ind2
                    ((PlusMinusChain) node).removeSon(ind1);
                    ((PlusMinusChain) node).removeBogusChains(equation.currentStage.getRoots(), new NodeState());

                    mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));

                    return new ClickRes(enumClickRes.HANDLED, true);
                }
                else if (subnode.isZero()) {

                    // A 0 clicked son is removed the same way, and removeBogusChains then tidies
                    // the chain.
                    mathTransition.setFrom(((PlusMinusChain) node).sons[ind2].node);

                    ((PlusMinusChain) node).removeSon(ind2);
                    ((PlusMinusChain) node).removeBogusChains(equation.currentStage.getRoots(), new NodeState());

                    mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));

                    return new ClickRes(enumClickRes.HANDLED, true);
                }
                else if (subNodeBefore.isEquivalent(subnode)) {
                    // For equivalent sons with different ops, they cancel to 0 in subNodeBefore's
                    // slot. Two products wait for the Monom step below. Anything else becomes 2
                    // times one copy in subNodeBefore's slot.
                    if (nop1.op != nop2.op) {

                        ((ChainOp) node).removeSon(ind2);

                        Num z = Num.Zero();

                        MathEngine.replace(z, nop1.node, equation.currentStage.getRoots());
                        mathTransition.setTo(z);
                        mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));

                        ((PlusMinusChain) node).removeBogusChains(equation.currentStage.getRoots(), new NodeState());

                        return new ClickRes(enumClickRes.HANDLED, true);
                    } else if ((nop1.node.GetNodeType() == NodeType.times || nop1.node.GetNodeType() == NodeType.TimesFracChain) && (nop2.node.GetNodeType() == NodeType.times || nop2.node.GetNodeType() == NodeType.TimesFracChain)) {
                        //will be handled later

                    } else {
                        ((ChainOp) node).removeSon(ind2);

                        TimesFracChain t = TimesFracChain.createTimes(new Num(2, 1), nop1.node.Clone());

                        MathEngine.replace(t, nop1.node, equation.currentStage.getRoots());
                        mathTransition.setTo(t);
                        mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));

                        ((PlusMinusChain) node).removeBogusChains(equation.currentStage.getRoots(), new NodeState());

                        return new ClickRes(enumClickRes.HANDLED, true);
                    }

                }

                // Two numeric sons that are not plain Nums are rebuilt and cleaned one by one,
                // then read back from the chain, since the rebuild can put new nodes in those
                // slots. If both end as Nums or hold only plus and minus, they are evaluated.
                // Equal ops add. Different ops give subnode's value minus subNodeBefore's, written
                // into subnode's slot. Example: +(1+2) and -(4+1) give 5 - 3 = 2 in the Minus
                // slot.
                if (subnode.isNumeric() && subNodeBefore.isNumeric()) {

                    MathEngine.buildChains(subNodeBefore, equation.currentStage.getRoots(), false, false);

                    nop1 = ((ChainOp) node).sons[ind1];
                    subNodeBefore = ((ChainOp) node).sons[ind1].node;

                    INode r = subNodeBefore.removeBogusChains(equation.currentStage.getRoots(), new NodeState());
                    MathEngine.buildChains(subnode, equation.currentStage.getRoots(), false, false);

                    nop2 = ((ChainOp) node).sons[ind2];
                    subnode = ((ChainOp) node).sons[ind2].node;

                    INode l = subnode.removeBogusChains(equation.currentStage.getRoots(), new NodeState());

                    if ((l.isNum() && r.isNum()) || (l.hasOnlyPlusMinus() && r.hasOnlyPlusMinus())) {
                        NumType v1 = r.EvalOrNull();
                        NumType v2 = l.EvalOrNull();

                        ((ChainOp) node).removeSon(ind1);

                        Num val;
                        if (nop1.op == nop2.op)
                            val = new Num(NumType.add(v1, v2));
                        else
                            val = new Num(NumType.subtract(v2, v1));

                        MathEngine.replace(val, l, equation.currentStage.getRoots());
                        mathTransition.setTo(val);
                        mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));

                        ((PlusMinusChain) node).removeBogusChains(equation.currentStage.getRoots(), new NodeState());

                        return new ClickRes(enumClickRes.HANDLED, true);
                    }
                }


                // Two monomials with at least one variable between them are added or subtracted. A
                // negative coefficient is made positive and nop1's op flipped, so +2x and -5x end
                // as -3x in subNodeBefore's slot. subnode's son is then removed.
                Monom m1 = Monom.create(subNodeBefore);
                Monom m2 = Monom.create(subnode);

                if (m1 != null && m2 != null && Monom.canAddSubtract(m1, m2) && (m1.getVarsCount() + m2.getVarsCount() > 0)) {
                    Monom m;
                    if (nop1.op == nop2.op)
                        m = Monom.add(m1, m2);
                    else
                        m = Monom.subtract(m1, m2);

                    if (m.getCoeff().Value < 0) {
                        m.negate();
                        nop1.op = (nop1.op == Op.Plus ? Op.Minus : Op.Plus);
                    }

                    INode n = m.getNode();
                    equation.replace(n, subNodeBefore);

                    ((ChainOp) node).removeSon(ind2);

                    mathTransition.setTo(n.Clone());
                    mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));

                    ((PlusMinusChain) node).removeBogusChains(equation.currentStage.getRoots(), new NodeState());

                    return new ClickRes(enumClickRes.HANDLED, true);
                }

                // A subtracted PlusMinusChain that is not a monomial is opened. Its signs are
                // flipped, its op becomes Plus, and swallowChildChains merges it into the outer
                // chain.
                if (m2 == null && nop2.op == Op.Minus && (nop2.node.GetNodeType() == NodeType.plus || nop2.node.GetNodeType() == NodeType.minus || nop2.node.GetNodeType() == NodeType.PlusMinusChain) && (nop2.node.GetNodeType() == NodeType.PlusMinusChain)) {
                    //it looks like this only what we can do here is negative the chain

                    mathTransition.setFrom(subnode);

                    ((PlusMinusChain) nop2.node).flipSign();
                    nop2.op = Op.Plus;

                    ((PlusMinusChain) node).swallowChildChains(equation.currentStage.getRoots(), new NodeState());

                    mathTransition.setAction(enumMathTransitionAction.Negative);
                    mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));

                    return new ClickRes(enumClickRes.HANDLED, true);
                }

                // Last PlusMinusChain rule. Both sons are read as Mone over Mechane with
                // MathEngine.asFrac and combined into one son in subNodeBefore's slot, with Plus
                // for equal ops and Minus otherwise. When both Mechane parts are non-one, an equal
                // Mechane b gives (a ± c) over b. Monomial Mechanes with a monomGCD g other than
                // one use factors mright/g and mleft/g and Mechane mleft·mright/g. Otherwise a
                // over b and c over d give (a·d ± c·b) over (b·d).
                FracRepresentation leftAsFrac = MathEngine.asFrac(subNodeBefore);
                FracRepresentation rightAsFrac = MathEngine.asFrac(subnode);

                if (!leftAsFrac.mechane.isOne() && !rightAsFrac.mechane.isOne()) {
                    TimesFracChain res = new TimesFracChain(null);

                    if (leftAsFrac.mechane.isEquivalent(rightAsFrac.mechane)) {
                        INode mone;
                        if (nop1.op == nop2.op) {
                            mone = new Plus(leftAsFrac.mone.CloneNewID(), rightAsFrac.mone.CloneNewID());
                        } else {
                            mone = new Minus(leftAsFrac.mone.CloneNewID(), rightAsFrac.mone.CloneNewID());
                        }
                        res.addSon(mone, Op.Times);
                        INode mechane = rightAsFrac.mechane.CloneNewID();
                        res.addSon(mechane, Op.Frac);
                    }
                    //non-integers with different denominators
                    else {
                        Monom mleft = Monom.create(leftAsFrac.mechane);
                        Monom mright = Monom.create(rightAsFrac.mechane);

                        if (mleft != null && mright != null) {
                            Monom mgcd = Monom.monomGCD(mleft, mright);
                            if (!mgcd.isOne()) {
                                INode lCoeff = Monom.divide(mright, mgcd).getNode();
                                INode rCoeff = Monom.divide(mleft, mgcd).getNode();

                                INode mone;
                                if (nop1.op == nop2.op) {
                                    mone = new Plus(new Times(leftAsFrac.mone.CloneNewID(), lCoeff).numbersToTheLeft(), new Times(rightAsFrac.mone.CloneNewID(), rCoeff).numbersToTheLeft());
                                } else {
                                    mone = new Minus(new Times(leftAsFrac.mone.CloneNewID(), lCoeff).numbersToTheLeft(), new Times(rightAsFrac.mone.CloneNewID(), rCoeff).numbersToTheLeft());
                                }
                                INode mechane = Monom.divide(Monom.mult(mleft, mright), mgcd).getNode();

                                res.addSon(mone, Op.Times);
                                res.addSon(mechane, Op.Frac);
                                ((PlusMinusChain) node).removeSon(ind2);
                                ((PlusMinusChain) node).sons[ind1].node = res;
                                res.SetParent(node);
                                return new ClickRes(enumClickRes.HANDLED, true);
                            }
                        }

                        INode mone;
                        if (nop1.op == nop2.op) {
                            mone = new Plus(new Times(leftAsFrac.mone.CloneNewID(), rightAsFrac.mechane.CloneNewID()).numbersToTheLeft(), new Times(rightAsFrac.mone.CloneNewID(), leftAsFrac.mechane.CloneNewID()).numbersToTheLeft());
                        } else {
                            mone = new Minus(new Times(leftAsFrac.mone.CloneNewID(), rightAsFrac.mechane.CloneNewID()).numbersToTheLeft(), new Times(rightAsFrac.mone.CloneNewID(), leftAsFrac.mechane.CloneNewID()).numbersToTheLeft());
                        }
                        res.addSon(mone, Op.Times);
                        INode mechane = new Times(leftAsFrac.mechane.CloneNewID(), rightAsFrac.mechane.CloneNewID());
                        res.addSon(mechane, Op.Frac);
                    }

                    ((PlusMinusChain) node).removeSon(ind2);
                    ((PlusMinusChain) node).sons[ind1].node = res;
                    res.SetParent(node);
                    return new ClickRes(enumClickRes.HANDLED, true);
                } else if (!leftAsFrac.mechane.isOne()) {
                    // Only subNodeBefore has a Mechane part: a over b combined with c becomes (a ±
                    // b·c) over b.
                    INode res;
                    if (nop1.op == nop2.op) {
                        res = new Frac(new Plus(leftAsFrac.mone, new Times(leftAsFrac.mechane.CloneNewID(), rightAsFrac.mone).numbersToTheLeft()), leftAsFrac.mechane);
                    } else {
                        res = new Frac(new Minus(leftAsFrac.mone, new Times(leftAsFrac.mechane.CloneNewID(), rightAsFrac.mone).numbersToTheLeft()), leftAsFrac.mechane);
                    }

                    ((PlusMinusChain) node).removeSon(ind2);
                    ((PlusMinusChain) node).sons[ind1].node = res;
                    res.SetParent(node);
                    return new ClickRes(enumClickRes.HANDLED, true);
                } else if (!rightAsFrac.mechane.isOne()) {
                    // Only subnode has a Mechane part: a combined with c over d becomes (a·d ± c)
                    // over d.
                    INode res;
                    if (nop1.op == nop2.op) {
                        res = new Frac(new Plus(new Times(leftAsFrac.mone, rightAsFrac.mechane.CloneNewID()).numbersToTheLeft(), rightAsFrac.mone), rightAsFrac.mechane);
                    } else {
                        res = new Frac(new Minus(new Times(leftAsFrac.mone, rightAsFrac.mechane.CloneNewID()).numbersToTheLeft(), rightAsFrac.mone), rightAsFrac.mechane);
                    }

                    ((PlusMinusChain) node).removeSon(ind2);
                    ((PlusMinusChain) node).sons[ind1].node = res;
                    res.SetParent(node);
                    return new ClickRes(enumClickRes.HANDLED, true);
                }
            } else if (node.GetNodeType() == NodeType.TimesFracChain) {
                TimesFracChain tfchain = (TimesFracChain) node;
                // A coupled chain is decoupled by the click, and this returns HANDLED with the
                // change flag false.
                if (tfchain.coupled) //decouple
                {
                    tfchain.coupled = false;
                    mathTransition.setTo(new INode[]{subnode, subNodeBefore});
                    mathTransition.setAction(enumMathTransitionAction.DeCouple);
                    mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));
                    return new ClickRes(enumClickRes.HANDLED, false);
                }

                // Two sub-chains that both have Mechane elements are merged into one new
                // TimesFracChain built from their clones, which takes subNodeBefore's slot.
                if (subnode.is(NodeType.TimesFracChain) && subNodeBefore.is(NodeType.TimesFracChain)) //try to combine
                {
                    TimesFracChain before = (TimesFracChain) subNodeBefore;
                    TimesFracChain after = (TimesFracChain) subnode;

                    if (before.countMechaneElements() > 0 && after.countMechaneElements() > 0) {
                        equation.saveRootsForStep(true);
                        TimesFracChain combo = new TimesFracChain((TimesFracChain) before.Clone(), (TimesFracChain) after.Clone());
                        equation.replace(combo, subNodeBefore);

                        tfchain.removeSon(ind2);
                        mathTransition.setTo(combo.cloneWithPos());
                        mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));
                        return new ClickRes(enumClickRes.HANDLED, true);
                    }
                }

                //($ 1) (x * ($ 1)(y+z))
                if (subnode.GetNodeType() == NodeType.TimesFracChain) {
                    TimesFracChain childChain = (TimesFracChain) subnode;

                    // A coupled sub-chain swallows a clone of subNodeBefore as its first son, with
                    // Times for equal ops and Frac otherwise. subNodeBefore's son is then removed
                    // from the outer chain.
                    if (childChain.coupled) {
                        //xy
                        childChain.swallowFirst(new NodeOp(subNodeBefore.Clone(), nop1.op == nop2.op ? Op.Times : Op.Frac), equation.currentStage.getRoots());
                        tfchain.removeSon(ind1);
                        tfchain.removeBogusChains(equation.currentStage.getRoots(), new NodeState());

                        mathTransition.setTo(childChain.sons[0].node.cloneWithPos());
                        mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));
                        return new ClickRes(enumClickRes.HANDLED, true);
                    } else {
                        //we will couple the first sons of both
                        TimesFracChain newChain = new TimesFracChain(null);
                        newChain.coupled = true;
                        newChain.addSon(subNodeBefore.Clone(), nop1.op);
                        // childChain's first son joins the new coupled chain with Times when the
                        // outer op combined with its own op comes out as Times, and with Frac
                        // otherwise. A Frac outer op and a Frac inner op give Times.
                        newChain.swallow(new NodeOp(childChain.sons[0].node.Clone(), (nop1.op == nop2.op ? Op.Times : Op.Frac) == childChain.sons[0].op ? Op.Times : Op.Frac), equation.currentStage.getRoots());

                        //remove all the elements from the top
                        childChain.removeSon(0);
                        //add them under
                        childChain.addFirstSon(new NodeOp(newChain, Op.Times));

                        //remove the original child
                        tfchain.removeSon(ind1);
                        newChain.removeBogusChains(equation.currentStage.getRoots(), new NodeState());
                        childChain.removeBogusChains(equation.currentStage.getRoots(), new NodeState());

                        mathTransition.setTo(new INode[]{subnode, subNodeBefore});
                        mathTransition.setAction(enumMathTransitionAction.DeCouple);
                        mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));

                        return new ClickRes(enumClickRes.HANDLED, true);
                    }
                } else if (subNodeBefore.isNum() && subnode.isNum()) {
                    NumType v1 = ((Num) subnode).GetNumTypeValue();
                    NumType v2 = ((Num) subNodeBefore).GetNumTypeValue();
                    ((ChainOp) node).removeSon(ind2);
                    // With equal ops the values multiply. Otherwise the value of the son at ind1
                    // is divided by the value of the son at ind2.
                    if (nop1.op == nop2.op) {
                        Num v = new Num(NumType.Mult(v1, v2));
                        MathEngine.replace(v, subNodeBefore, equation.currentStage.getRoots());

                        mathTransition.setTo(v);
                        mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));
                    } else {
                        // Example: subNodeBefore 6 and subnode 3 with different ops give Divide(6,
                        // 3) in subNodeBefore's slot.
                        Num v = new Num(NumType.Divide(v2, v1));
                        MathEngine.replace(v, subNodeBefore, equation.currentStage.getRoots());

                        mathTransition.setTo(v);
                        mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));
                    }

                    return new ClickRes(enumClickRes.HANDLED, true);
                } else if (subNodeBefore.isZero() || subnode.isZero()) {
                    ((ChainOp) node).removeSon(ind1);

                    // A 0 son makes the chain 0. subNodeBefore's son is removed, subnode's node is
                    // replaced by 0 whichever of the two was 0, and the cleanup then reduces the
                    // chain.
                    replace(Num.Zero(), nop2.node, equation.currentStage.getRoots(), mathTransition, enumMathTransitionAction.Default);

                    ((TimesFracChain) node).removeBogusChains(equation.currentStage.getRoots(), new NodeState());

                    return new ClickRes(enumClickRes.HANDLED, true);
                } else if (subNodeBefore.isOne()) {
                    ((ChainOp) node).removeSon(((ChainOp) node).whichSon(subNodeBefore));

                    ((TimesFracChain) node).removeBogusChains(equation.currentStage.getRoots(), new NodeState());

                    return new ClickRes(enumClickRes.HANDLED, true);
                } else if (subnode.isOne()) {
                    ((ChainOp) node).removeSon(((ChainOp) node).whichSon(subnode));

                    ((TimesFracChain) node).removeBogusChains(equation.currentStage.getRoots(), new NodeState());

                    return new ClickRes(enumClickRes.HANDLED, true);
                } else if (subnode.isEquivalent(subNodeBefore) && subnode.GetNodeType() != NodeType.PlusMinusChain && subnode.GetNodeType() != NodeType.plus && !(subnode.GetNodeType() == NodeType.minus && subnode.GetLeft() != null)) {
                    // Equivalent factors that are not sums become a square: x·x becomes x^2.
                    // a^n·a^n with a numeric n becomes a^(2n), the same as adding two equal
                    // exponents.
                    if (subnode.GetNodeType() == NodeType.exp && subNodeBefore.GetNodeType() == NodeType.exp && subnode.GetRight().isNum()) //a^2 * a^2
                    {
                        ((ChainOp) node).removeSon(((ChainOp) node).whichSon(subnode));

                        //add the exponents
                        NumType exponent = ((Num) ((Num) (subnode.GetRight()))).GetNumTypeValue();
                        Exp exp = new Exp(subnode.GetLeft(), new Num(NumType.Mult(exponent, new NumType(2.0))));

                        MathEngine.replace(exp, subNodeBefore, equation.currentStage.getRoots());
                        mathTransition.setTo(exp);
                        mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));
                        return new ClickRes(enumClickRes.HANDLED, true);
                    } else {
                        ((ChainOp) node).removeSon(((ChainOp) node).whichSon(subnode));

                        Exp exp = new Exp(subnode.Clone(), Num.Two());

                        MathEngine.replace(exp, subNodeBefore, equation.currentStage.getRoots());
                        mathTransition.setTo(exp);
                        mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));

                        return new ClickRes(enumClickRes.HANDLED, true);
                    }
                } else if (subNodeBefore.GetNodeType() == NodeType.exp) {
                    // A power times its base gets 1 added to its exponent, so x^n·x becomes
                    // x^(n+1). Two powers of equivalent bases get their exponents added.
                    if (subNodeBefore.GetLeft().isEquivalent(subnode)) {
                        ((ChainOp) node).removeSon(((ChainOp) node).whichSon(subnode));

                        replace(new Plus(subNodeBefore.GetRight().Clone(), Num.One()), subNodeBefore.GetRight(), equation.currentStage.getRoots(), mathTransition, enumMathTransitionAction.Default);
                        return new ClickRes(enumClickRes.HANDLED, true);
                    } else if (subnode.GetNodeType() == NodeType.exp && subNodeBefore.GetLeft().isEquivalent(subnode.GetLeft())) {
                        ((ChainOp) node).removeSon(((ChainOp) node).whichSon(subnode));

                        replace(new Plus(subNodeBefore.GetRight().Clone(), subnode.GetRight()), subNodeBefore.GetRight(), equation.currentStage.getRoots(), mathTransition, enumMathTransitionAction.Default);
                        return new ClickRes(enumClickRes.HANDLED, true);
                    }
                } else {
                    // Spreads a factor over a PlusMinusChain of two or more sons when both sons
                    // carry the same op. Each son s becomes a·s with that son's op, and a leading
                    // Minus son is written as a·(-s) under Plus. The whole root is then rebuilt
                    // and cleaned, and its braces flags are reset.
                    if (subnode.GetNodeType() == NodeType.PlusMinusChain && ((PlusMinusChain) subnode).sons.length > 1 && nop2.op == nop1.op) {
                        //turn a*(w+x+y) into a*w+a*x+a*y even a*(wx+xy-zy) into (a*w)*x + (a*x)*y + (a*y)*(z)
                        Vector<INode> fromNodes = new Vector<INode>();
                        fromNodes.add(subNodeBefore.Clone());

                        PlusMinusChain subChain = new PlusMinusChain(null);
                        PlusMinusChain rChain = (PlusMinusChain) subnode;

                        for (int i = 0; i < rChain.sons.length; i++) {
                            fromNodes.add(rChain.sons[i].node.Clone());
                            INode m = subNodeBefore.CloneNewID();
                            if (i == 0 && rChain.sons[i].op == Op.Minus)
                                subChain.addSon(new Times(m, new Minus(null, rChain.sons[i].node.CloneNewID())), Op.Plus);
                            else
                                subChain.addSon(new Times(m, rChain.sons[i].node.CloneNewID()), rChain.sons[i].op);
                        }

                        mathTransition.setFrom(fromNodes);
                        ((TimesFracChain) node).removeSon(ind2);

                        MathEngine.replace(subChain, subNodeBefore, equation.currentStage.getRoots());
                        mathTransition.setTo(subChain.cloneWithPos());
                        mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));
                        mathTransition.setAction(enumMathTransitionAction.OpenBraces);

                        // root is reassigned because buildChains returns the node that now stands
                        // at the top.
                        root = MathEngine.buildChains(root, equation.currentStage.getRoots(), false, false);
                        root.removeBogusChains(equation.currentStage.getRoots(), new NodeState());
                        root.setNeedsBracesRec(null, true);

                        return new ClickRes(enumClickRes.HANDLED, true);
                    } else if (((subnode.GetNodeType() == NodeType.plus || (subnode.GetNodeType() == NodeType.minus && subnode.GetLeft() != null))) && nop1.op == nop2.op) {
                        //a*(b+c) or a*(b-c) -> a*b+a*c
                        mathTransition.setFrom(new INode[]{subNodeBefore.Clone(), subnode.GetLeft().Clone(), subnode.GetRight().Clone()});

                        // For a binary a·(b ± c), the two operands inside the sum are replaced in
                        // place and subNodeBefore's son is removed, so the sum node stays in the
                        // chain.
                        Times t1 = new Times(subNodeBefore.CloneNewID(), subnode.GetLeft().CloneNewID());
                        Times t2 = new Times(subNodeBefore.CloneNewID(), subnode.GetRight().CloneNewID());

                        MathEngine.replace(t1, subnode.GetLeft(), equation.currentStage.getRoots());
                        MathEngine.replace(t2, subnode.GetRight(), equation.currentStage.getRoots());

                        ((ChainOp) node).removeSon(ind1);

                        mathTransition.setTo(new INode[]{t1, t2});
                        mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));
                        mathTransition.setAction(enumMathTransitionAction.OpenBraces);

                        root = MathEngine.buildChains(root, equation.currentStage.getRoots(), false, false);
                        root.removeBogusChains(equation.currentStage.getRoots(), new NodeState());
                        root.setNeedsBracesRec(null, true);

                        return new ClickRes(enumClickRes.HANDLED, true);
                    } else if ((subNodeBefore.GetNodeType() == NodeType.PlusMinusChain && ((PlusMinusChain) subNodeBefore).sons.length > 1 && nop2.op == nop1.op)) {
                        //turn (w+x+y)*a into w*a+x*a+y*a
                        Vector<INode> fromNodes = new Vector<INode>();
                        fromNodes.add(subnode.Clone());

                        PlusMinusChain subChain = new PlusMinusChain(null);
                        PlusMinusChain lChain = (PlusMinusChain) subNodeBefore;

                        // Mirror of the PlusMinusChain case with the sum first. Each new factor
                        // gets a fresh ID, and the root is not rebuilt afterwards here.
                        for (int i = 0; i < lChain.sons.length; i++) {
                            fromNodes.add(lChain.sons[i].node.Clone());
                            INode m = subnode.Clone();
                            m.setID(Utils.GetNextID());
                            subChain.addSon(new Times(m, lChain.sons[i].node.Clone()), lChain.sons[i].op);
                        }

                        mathTransition.setFrom(fromNodes);
                        ((TimesFracChain) node).removeSon(ind1);

                        MathEngine.replace(subChain, subnode, equation.currentStage.getRoots());
                        mathTransition.setTo(subChain.cloneWithPos());
                        mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));
                        mathTransition.setAction(enumMathTransitionAction.OpenBracesLeft);

                        return new ClickRes(enumClickRes.HANDLED, true);
                    }
                    //(b+c) * a or (b-c) * a -> b*a + c*a
                    else if (((subNodeBefore.GetNodeType() == NodeType.plus || (subNodeBefore.GetNodeType() == NodeType.minus && subNodeBefore.GetLeft() != null))) && nop1.op == nop2.op) {
                        mathTransition.setFrom(new INode[]{subnode.Clone(), subNodeBefore.GetLeft().Clone(), subNodeBefore.GetRight().Clone()});

                        Times t1 = new Times(subnode.CloneNewID(), subNodeBefore.GetLeft().CloneNewID());
                        Times t2 = new Times(subnode.CloneNewID(), subNodeBefore.GetRight().CloneNewID());

                        MathEngine.replace(t1, subNodeBefore.GetLeft(), equation.currentStage.getRoots());
                        MathEngine.replace(t2, subNodeBefore.GetRight(), equation.currentStage.getRoots());

                        ((ChainOp) node).removeSon(ind2);

                        mathTransition.setTo(new INode[]{t1, t2});
                        mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));
                        mathTransition.setAction(enumMathTransitionAction.OpenBraces);

                        root = MathEngine.buildChains(root, equation.currentStage.getRoots(), false, false);
                        root.removeBogusChains(equation.currentStage.getRoots(), new NodeState());
                        root.setNeedsBracesRec(null, true);

                        return new ClickRes(enumClickRes.HANDLED, true);
                    } else if (subnode.GetNodeType() == NodeType.exp) {
                        if (subnode.GetLeft().isEquivalent(subNodeBefore)) {
                            ((ChainOp) node).removeSon(((ChainOp) node).whichSon(subNodeBefore));

                            replace(new Plus(subnode.GetRight().Clone(), Num.One()), subnode.GetRight(), equation.currentStage.getRoots(), mathTransition, enumMathTransitionAction.Default);
                            return new ClickRes(enumClickRes.HANDLED, true);
                        }
                    } else if (subnode.GetNodeType() == NodeType.sqrt) {
                        if (subNodeBefore.GetNodeType() == NodeType.sqrt) {
                            ((ChainOp) node).removeSon(((ChainOp) node).whichSon(subNodeBefore));

                            replace(new Times(subNodeBefore.GetLeft().Clone(), subnode.GetLeft().Clone()), subnode.GetLeft(), equation.currentStage.getRoots(), mathTransition, enumMathTransitionAction.Default);
                            return new ClickRes(enumClickRes.HANDLED, true);
                        }
                    }
                }

                // Fallback for any two factors Monom can read: multiply for equal ops and divide
                // otherwise. The result goes into subNodeBefore's slot and is marked coupled when
                // it is a chain.
                Monom m1 = Monom.create(subNodeBefore);
                Monom m2 = Monom.create(subnode);

                if (m1 != null && m2 != null) {
                    Monom mRes;
                    if (nop1.op == nop2.op)
                    {
                        mRes = Monom.mult(m1, m2);
                    } else {
                        //fraction
                        mRes = Monom.divide(m1, m2);
                    }

                    ((TimesFracChain) node).removeSon(ind2);

                    INode resNode = mRes.getNode();

                    if (resNode.GetNodeType() == NodeType.TimesFracChain) {
                        ((TimesFracChain) resNode).coupled = true;
                    }

                    MathEngine.replace(resNode, subNodeBefore, equation.currentStage.getRoots());
                    mathTransition.setTo(new INode[]{resNode.Clone()});
                    mathTransition.setAction(enumMathTransitionAction.Couple);
                    mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));

                    return new ClickRes(enumClickRes.HANDLED, true);
                } else if (!tfchain.coupled) {
                    TimesFracChain subChain = new TimesFracChain(null);
                    subChain.coupled = true;

                    if (subnode.isNum()) {
                        NodeOp nop = tfchain.sons[ind1];
                        tfchain.sons[ind1] = tfchain.sons[ind2];
                        tfchain.sons[ind2] = nop;
                        return clickChain(((ChainOp) node), subNodeBefore, subnode, equation, mathTransition);
                    } else {

                        subChain.addSon(subNodeBefore.Clone(), Op.Times);
                        subChain.addSon(subnode.Clone(), nop1.op == nop2.op ? Op.Times : Op.Frac);

                        INode res = subChain.swallowChildChains(equation.currentStage.getRoots(), new NodeState());
                        res.removeBogusChains(equation.currentStage.getRoots(), new NodeState());
                        ((TimesFracChain) node).sons[ind1].node = subChain;
                        subChain.SetParent(node);
                        ((TimesFracChain) node).removeSon(ind2);

                        // After the pair is coupled, the highest TimesFracChain above this one
                        // flattens its child chains.
                        TimesFracChain topChain = (TimesFracChain) node;
                        while (topChain.GetParent() != null && topChain.GetParent().GetNodeType() == NodeType.TimesFracChain) {
                            topChain = (TimesFracChain) topChain.GetParent();
                        }

                        topChain.swallowChildChains(equation.currentStage.getRoots(), new NodeState());

                        mathTransition.setTo(new INode[]{subnode, subNodeBefore});
                        mathTransition.setAction(enumMathTransitionAction.Couple);
                        mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));

                        return new ClickRes(enumClickRes.HANDLED, true);
                    }
                }
            }

            // No rule fit this pair of siblings. The step is marked IllegalMove, with the
            // unchanged roots as the after-snapshot.
            mathTransition.setAction(enumMathTransitionAction.IllegalMove);
            mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));


        }

        return new ClickRes(enumClickRes.UNHANDLED, false);
    }

    /**
     * Applies a tzimtzum step around a clicked node. The node is first narrowed: a son of an
     * exponent or square root moves up to that parent, and Frac nodes and TimesFracChains move
     * down to a single Num or Var. MathEngine.dividedBy then gives the partner nodes; with none, a
     * fraction-type Num is reduced or given a whole part. Returns null when nothing applies or the
     * click hits two sons of a chain.
     */
    public static TzimtzumRes tzimtzumClick(int x, int y, INode node, Equation equation, MathTransition mathTransition) throws ReplaceException, EvalNonNumericException {
        if (node == null)
            return null;

        if (node.GetParent() != null) {
            if (node.GetParent().is(NodeType.exp) || node.GetParent().is(NodeType.sqrt)) {
                node = node.GetParent();
            }
        }

        // A Frac prefers its left side, then its right, when that side is a Num or Var.
        if (node.GetNodeType() == NodeType.frac) {
            if (node.GetLeft() != null && (node.GetLeft().isNum() || node.GetLeft().isVar()))
                node = node.GetLeft();
            else if (node.GetRight() != null && (node.GetRight().isNum() || node.GetRight().isVar()))
                node = node.GetRight();
        } else if (node.GetNodeType() == NodeType.TimesFracChain) {
            TimesFracChain c = (TimesFracChain) node;
            ChainClickPos clickPos;
            // With no position and exactly two sons, sons 0 and 1 are taken as the pair without
            // hit-testing.
            if (x == 0 && y == 0 && c.sons.length == 2) {
                clickPos = new ChainClickPos();
                clickPos.ind1 = 0;
                clickPos.ind2 = 0;
                clickPos.subNodeBefore = c.sons[0].node;
                clickPos.subNode = c.sons[1].node;
            } else
                clickPos = clickTimesFracChain(c, x, y);

            // A click landing between two different sons picks a pair, which this method does not
            // handle.
            if (clickPos.subNode != null && clickPos.subNodeBefore != null && clickPos.subNode != clickPos.subNodeBefore)
                return null; //cannot deal with a couple

            NodeOp[] moneElems = c.getMoneElements();
            NodeOp[] mechaneElems = c.getMechaneElements();

            // The chain is narrowed to its single Mone element, or failing that its single Mechane
            // element, when that element is a Num or Var.
            if (moneElems.length == 1 && (moneElems[0].node.isNum() || moneElems[0].node.isVar()))
                node = moneElems[0].node;
            else if (mechaneElems.length == 1 && (mechaneElems[0].node.isNum() || mechaneElems[0].node.isVar()))
                node = mechaneElems[0].node;

        }

        INode[] res1 = MathEngine.dividedBy(node);

        if (res1 == null || res1.length == 0) {
            if (node.isNum()) {
                NumType num = node.EvalOrNull();
                // Only a fraction-type Num with non-zero Mone and Mechane is reduced. A shared gcd
                // other than ±1 reduces it via tzimtzum(). Otherwise, when Mone exceeds Mechane,
                // it is rewritten with a whole part: with GetMoneAsFrac() 7 and Mechane 3 this
                // gives Num(2, 1, 3).
                if ((num.repMethod == enumRepMethod.Rational || num.repMethod == enumRepMethod.IntFrac) && num.Mone != 0 && num.Mechane != 0) {
                    int gcd = NumType.gcd(num.Mone, num.Mechane);
                    if (gcd != 1 && gcd != -1) //3=(2/4+4/4), 1=(4/4-2/4-1/4)
                    {
                        Num nn = new Num(num.tzimtzum());
                        replace(nn, node, equation.currentStage.getRoots(), mathTransition, enumMathTransitionAction.Tzimtzum);

                        return new TzimtzumRes(new Num(gcd), new INode[]{node});
                    } else if (num.Mone > num.Mechane) {
                        Num nn = new Num((int) (num.GetMoneAsFrac() / num.Mechane), (int) (num.GetMoneAsFrac() % num.Mechane), (int) num.Mechane);
                        replace(nn, node, equation.currentStage.getRoots(), mathTransition, enumMathTransitionAction.Default);

                        return new TzimtzumRes(new Num(gcd), new INode[]{node});
                    }
                }
            }

            return null;
        } else {
            // A single Num partner for a Num node: two whole numbers with gcd 1 have their common
            // ancestor evaluated into one Num when it is numeric. Non-whole numbers skip the gcd
            // check. The returned TzimtzumRes holds a clone of the ancestor as it was.
            if (res1.length == 1 && res1[0].isNum() && node.isNum()) {
                if (node.isInt() && res1[0].isInt()) {
                    if (NumType.gcd(((Num) node).GetNumTypeValue(), ((Num) res1[0]).GetNumTypeValue()).isOne()) {
                        INode par = MathEngine.commonAncestor(node, res1[0]);
                        if (par.isNumeric()) {
                            INode parClone = par.Clone();
                            NumType val = par.Eval();
                            INode n = new Num(val);
                            replace(n, par, equation.currentStage.getRoots(), mathTransition, enumMathTransitionAction.Default);

                            return new TzimtzumRes(null, new INode[]{parClone});
                        }
                    }
                } else {
                    INode par = MathEngine.commonAncestor(node, res1[0]);
                    if (par.isNumeric()) {
                        INode parClone = par.Clone();
                        NumType val = (NumType) par.Eval();
                        replace(new Num(val), par, equation.currentStage.getRoots(), mathTransition, enumMathTransitionAction.Default);

                        return new TzimtzumRes(null, new INode[]{parClone});
                    }
                }
            }

            // The general case starts a fresh transition with its own before-roots and the
            // Tzimtzum action, then lets MathEngine.tzimtzumBy do the work.
            mathTransition.clear();
            mathTransition.setRootsBefore(MathEngine.cloneWithPos(equation.currentStage.getRoots()));
            mathTransition.setAction(enumMathTransitionAction.Tzimtzum);

            TzimtzumRes res = MathEngine.tzimtzumBy(res1, node, equation, TzimtzumMethod.any, true, true);
            if (res != null) {
                mathTransition.setFrom(res.affected);
                mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));
            } else if (res1.length == 1) {
                // If tzimtzumBy fails and there is one partner, a node on the Mechane side (right
                // of a Frac, or a Frac-op chain son) is spread over a PlusMinusChain partner. Each
                // son s becomes Frac(s, copy of node), and the chain takes the place of node's
                // parent.
                boolean isMechane = false;
                if (node.GetParent().GetNodeType() == NodeType.frac && node.GetParent().GetRight() == node) {
                    isMechane = true;
                } else if (node.GetParent().GetNodeType() == NodeType.TimesFracChain) {
                    TimesFracChain chain = (TimesFracChain) node.GetParent();
                    if (chain.whichOp(node) == Op.Frac)
                        isMechane = true;
                }
                if (isMechane) {
                    INode mone = res1[0];
                    if (mone.GetNodeType() == NodeType.PlusMinusChain) {
                        PlusMinusChain pmchain = (PlusMinusChain) mone;
                        for (int i = 0; i < pmchain.sons.length; i++) {
                            MathEngine.replace(new Frac(pmchain.sons[i].node.Clone(), node.CloneNewID()), pmchain.sons[i].node, equation.currentStage.getRoots());
                        }
                        MathEngine.replace(pmchain, node.GetParent(), equation.currentStage.getRoots());
                        res = new TzimtzumRes(node.Clone(), new INode[]{pmchain});
                    }
                }
            }

            return res;
        }

    }

    /**
     * Runs simplify01 on each root until it reports no change, and returns true if any pass
     * changed something. Each root is finished before the next one starts.
     */
    public static boolean simplifyRoots01(INode[] roots, Equation equation, MathTransition mathTransition) throws ReplaceException {
        boolean res = false;

        for (int i = 0; i < roots.length; i++)
            while (simplify01(roots[i], roots, equation, mathTransition)) {
                res = true;
            }

        return res;
    }

    /**
     * Negates both sides of a binary node through MathEngine.negateBothSides inside a new Negative
     * phase, with clones of both sides as from and to. Returns false, with nothing recorded, when
     * either side is missing.
     */
    private static boolean negateBothSides(INode node, INode[] roots, MathTransition mathTransition) {
        boolean res = true;

        if (node.GetLeft() == null || node.GetRight() == null) {
            res = false;
        } else {
            mathTransition.startNewPhase();
            mathTransition.setRootsBefore(MathEngine.cloneWithPos(roots));
            mathTransition.setFrom(new INode[]{node.GetLeft().Clone(), node.GetRight().Clone()});

            MathEngine.negateBothSides(node, roots);

            mathTransition.setRootsAfter(MathEngine.cloneWithPos(roots));
            mathTransition.setTo(new INode[]{node.GetLeft().Clone(), node.GetRight().Clone()});
            mathTransition.setAction(enumMathTransitionAction.Negative);
        }

        return res;
    }

    /**
     * Simplifies bottom-up: children are simplified first, and if any changed, this node waits for
     * a later call. Otherwise the rules for the node's type are tried. Each rewriting rule returns
     * true at once, except the sign pass over a PlusMinusChain, which goes on to the later checks.
     * Callers loop until false, as simplifyRoots01 does.
     */
    public static boolean simplify01(INode node, INode[] roots, Equation equation, MathTransition mathTransition) throws ReplaceException {
        boolean res = false;

        if (node.GetLeft() != null && simplify01(node.GetLeft(), roots, equation, mathTransition))
            res = true;
        if (node.GetRight() != null && simplify01(node.GetRight(), roots, equation, mathTransition))
            res = true;

        if (node instanceof ChainOp) {
            ChainOp chain = (ChainOp) node;
            for (int i = 0; i < chain.sons.length; i++)
                if (simplify01(chain.sons[i].node, roots, equation, mathTransition))
                    res = true;
        }

        // Numbers and variables have no rule of their own.
        if (node.GetNodeType() == NodeType.num || node.GetNodeType() == NodeType.var) {
        } else if (res) {
            res = true;
            //simplified a branch of this node already, we will quit now
        } else {
            mathTransition.startNewPhase();

            if (node.GetNodeType() == NodeType.PlusMinusChain) {
                PlusMinusChain chain = (PlusMinusChain) node;

                for (int i = 0; i < chain.sons.length; i++) {
                    //look for minus/minus or minus/plus/minus
                    if (chain.sons[i].op == Op.Minus) {
                        // A subtracted binary minus gets its op set to Plus and its operands
                        // swapped, so a - (b - c) becomes a + (c - b). A subtracted unary minus is
                        // replaced by its operand, so a - (-b) becomes a + b.
                        if (chain.sons[i].node.GetNodeType() == NodeType.minus) {
                            mathTransition.setRootsBefore(MathEngine.cloneWithPos(roots));
                            mathTransition.setFrom(chain.sons[i].node.cloneWithPos());
                            chain.sons[i].op = Op.Plus;

                            if (chain.sons[i].node.GetLeft() == null) {
                                INode r = chain.sons[i].node.GetRight();
                                MathEngine.replace(r, chain.sons[i].node, roots);
                                mathTransition.setTo(r.cloneWithPos());
                                mathTransition.setRootsAfter(MathEngine.cloneWithPos(roots));
                            } else {
                                INode l = chain.sons[i].node.GetLeft();
                                chain.sons[i].node.SetLeft(chain.sons[i].node.GetRight());
                                chain.sons[i].node.SetRight(l);
                            }
                        }

                        // A subtracted son that is not a Num and whose sign is still negative is
                        // negated and added instead.
                        if (!chain.sons[i].node.isNum() && chain.sons[i].node.sign() < 0) {
                            negative(chain.sons[i].node, equation, null);
                            chain.sons[i].op = Op.Plus;
                        }
                    }

                    // A son with negative sign moves its sign to its op, so a + (-3) becomes a -
                    // 3.
                    if (chain.sons[i].node.sign() < 0) {
                        mathTransition.setRootsBefore(MathEngine.cloneWithPos(roots));
                        mathTransition.setFrom(chain.sons[i].node.Clone());

                        negative(chain.sons[i].node, equation, null);
                        chain.sons[i].op = (chain.sons[i].op == Op.Plus ? Op.Minus : Op.Plus);

                        mathTransition.setTo(chain.sons[i].node.Clone());
                        mathTransition.setRootsAfter(MathEngine.cloneWithPos(roots));
                    }
                }
            }

            // Product rules: 0 gives 0, a 1 is dropped, and a -1 turns the other side into a unary
            // Minus. A Var or a square root times a Num gets the Num moved to the left.
            if (node.GetNodeType() == NodeType.times) {
                if (node.GetLeft().isZero() || node.GetRight().isZero()) {
                    replace(new Num(0, 1), node, roots, mathTransition, enumMathTransitionAction.Default);
                    return true;
                } else if (node.GetLeft().isOne()) {
                    replace(node.GetRight(), node, roots, mathTransition, enumMathTransitionAction.Default);
                    return true;
                } else if (node.GetRight().isOne()) {
                    replace(node.GetLeft(), node, roots, mathTransition, enumMathTransitionAction.Default);
                    return true;
                } else if (node.GetLeft().isMinusOne()) {
                    replace(new Minus(null, node.GetRight()), node, roots, mathTransition, enumMathTransitionAction.Default);
                    return true;
                } else if (node.GetRight().isMinusOne()) {
                    replace(new Minus(null, node.GetLeft()), node, roots, mathTransition, enumMathTransitionAction.Default);
                    return true;
                } else if (node.GetLeft() != null && node.GetRight() != null) {
                    if (node.GetLeft().isVar() && node.GetRight().isNum()) {
                        swapSons(node, roots, mathTransition);
                    } else if (node.GetLeft().GetNodeType() == NodeType.sqrt && node.GetRight().isNum()) {
                        swapSons(node, roots, mathTransition);
                        return true;
                    }


                }
            }

            // x^1 or a missing exponent gives x, x^0 gives 1, and a square root raised to 2 gives
            // its argument.
            if (node.GetNodeType() == NodeType.exp) {
                if (node.GetRight() == null || node.GetRight().isOne()) {
                    replace(node.GetLeft().Clone(), node, roots, mathTransition, enumMathTransitionAction.Default);
                    return true;
                } else if (node.GetRight().isZero()) {
                    replace(new Num(1.0), node, roots, mathTransition, enumMathTransitionAction.Default);
                    return true;
                } else if (node.GetRight().isTwo() && node.GetLeft().GetNodeType() == NodeType.sqrt) {
                    replace(node.GetLeft().GetLeft().Clone(), node, roots, mathTransition, enumMathTransitionAction.Default);
                    return true;
                }
            }

            // a + 0 and 0 + a give a, and a + (-3) becomes a - 3.
            if (node.GetNodeType() == NodeType.plus) {
                if (node.GetLeft().isZero()) {
                    replace(node.GetRight(), node, roots, mathTransition, enumMathTransitionAction.Default);
                    return true;
                } else if (node.GetRight().isZero()) {
                    replace(node.GetLeft(), node, roots, mathTransition, enumMathTransitionAction.Default);
                    return true;
                } else if (node.GetRight().isNum() && ((Num) (Num) node.GetRight()).GetNumTypeValue().Value < 0) {
                    replace(new Minus(node.GetLeft().Clone(), negative(node.GetRight().Clone(), equation, null)), node, roots, mathTransition, enumMathTransitionAction.Default);
                    return true;
                }
            }

            // a - 0 gives a, and a - (-3) becomes a + 3. -(-3) becomes the Num 3, and -(3) becomes
            // the Num -3, the last without a transition phase.
            if (node.GetNodeType() == NodeType.minus && node.GetRight().isZero()) {
                replace(node.GetLeft(), node, roots, mathTransition, enumMathTransitionAction.Default);
                return true;
            } else if (node.GetNodeType() == NodeType.minus && node.GetRight().isNum()) {
                Num n = (Num) (node.GetRight());
                if (n.GetNumTypeValue().Value < 0) {
                    if (node.GetLeft() != null) {
                        replace(new Plus(node.GetLeft().Clone(), negative(node.GetRight().Clone(), equation, null)), node, roots, mathTransition, enumMathTransitionAction.Default);
                        return true;
                    }
                    NumType num = ((Num) node.GetRight()).GetNumTypeValue();
                    replace(new Num(num.negative()), node, roots, mathTransition, enumMathTransitionAction.Negative);
                    return true;
                } else if (node.GetLeft() == null) {
                    Num newNum = new Num(n.GetNumTypeValue().negative());
                    MathEngine.replace(newNum, node, roots);
                    return true;
                }
            } else if (node.GetNodeType() == NodeType.PlusMinusChain) {
                PlusMinusChain chain = (PlusMinusChain) node;
                // An empty chain becomes 0, and a chain of only zeros becomes 0. Otherwise the
                // zero sons are removed from the end backwards, so the indexes still to visit stay
                // valid.
                if (chain.sons.length == 0) {
                    replace(new Num(0, 1), node, roots, mathTransition, enumMathTransitionAction.Default);
                    return true;
                }
                int zerosCount = 0;
                for (int i = chain.sons.length - 1; i >= 0; i--)
                    if (chain.sons[i].node.isZero())
                        zerosCount++;

                if (zerosCount > 0) {
                    if (zerosCount == chain.sons.length)
                        replace(new Num(0, 1), node, roots, mathTransition, enumMathTransitionAction.Default);
                    else {
                        mathTransition.setRootsBefore(MathEngine.cloneWithPos(roots));

                        Vector<INode> before = new Vector<INode>();
                        for (int i = chain.sons.length - 1; i >= 0; i--)
                            if (chain.sons[i].node.isZero()) {
                                before.add(chain.sons[i].node.Clone());
                                chain.removeSon(i);
                            }

                        INode[] beforeArr = new INode[before.size()];
                        before.toArray(beforeArr);
                        mathTransition.setFrom(beforeArr);
                        mathTransition.setTo(new INode[]{});
                        mathTransition.setAction(enumMathTransitionAction.ZeroElimination);
                        mathTransition.setRootsAfter(MathEngine.cloneWithPos(roots));
                    }
                    return true;
                }
            }

            // Frac rules, in order: negative signs are moved out, a fractional Num on either side
            // is cleared into whole numbers, and a Frac nested on either side is flattened.
            if (node.GetNodeType() == NodeType.frac) {

                int rsign = node.GetRight().sign();
                int lsign = node.GetLeft().sign();

                // Two negative sides cancel. One negative side makes the Frac -(a over b) with
                // that side negated.
                if (lsign < 0 && rsign < 0) {
                    negateBothSides(node, roots, mathTransition);
                    return true;
                } else if (rsign < 0) {
                    replace(new Minus(null, new Frac(node.GetLeft().Clone(), negative(node.GetRight().Clone(), equation, null))), node, roots, mathTransition, enumMathTransitionAction.Default);
                    return true;
                } else if (lsign < 0) {
                    replace(new Minus(null, new Frac(negative(node.GetLeft().Clone(), equation, null), node.GetRight().Clone())), node, roots, mathTransition, enumMathTransitionAction.Default);
                    return true;
                }

                // A Num on the left with GetMoneAsFrac() m and Mechane n, over b, becomes m over
                // (n·b). On the right, a over that Num becomes (a·n) over m. The new Frac is
                // simplified once more straight away.
                if (node.GetLeft().isNum() && ((Num) (Num) node.GetLeft()).GetMechane() != 1) {
                    NumType n = ((Num) (Num) node.GetLeft()).GetNumTypeValue();
                    int mone = n.GetMoneAsFrac();
                    int mechane = n.Mechane;

                    Frac f = new Frac(new Num(mone, 1), new Times(new Num(mechane, 1), node.GetRight().Clone()));

                    replace(f, node, roots, mathTransition, enumMathTransitionAction.Default);
                    simplify01(f, roots, equation, mathTransition);
                    return true;
                } else if (node.GetRight().isNum() && ((Num) (Num) node.GetRight()).GetMechane() != 1) {
                    NumType n = ((Num) (Num) node.GetRight()).GetNumTypeValue();
                    int mone = n.GetMoneAsFrac();
                    int mechane = n.Mechane;

                    Times t = new Times(node.GetLeft().Clone(), new Num(mechane, 1));
                    Frac f = new Frac(t, new Num(mone, 1));

                    replace(f, node, roots, mathTransition, enumMathTransitionAction.Default);
                    simplify01(f, roots, equation, mathTransition);
                    return true;
                } else if (node.GetLeft().GetNodeType() == NodeType.frac) {
                    // (a over b) over c becomes a over (b·c), and a over (b over c) becomes (a·c)
                    // over b. The inner nodes are moved, not cloned.
                    Times t = new Times(node.GetLeft().GetRight(), node.GetRight());
                    Frac f = new Frac(node.GetLeft().GetLeft(), t);

                    replace(f, node, roots, mathTransition, enumMathTransitionAction.Default);
                    return true;
                } else if (node.GetRight().GetNodeType() == NodeType.frac) {
                    Times t = new Times(node.GetLeft(), node.GetRight().GetRight());
                    Frac f = new Frac(t, node.GetRight().GetLeft());

                    replace(f, node, roots, mathTransition, enumMathTransitionAction.Default);
                    return true;
                }

            }

            // TimesFracChain rules, first match wins: a 0 son, then a 1 son, then -1 sons, then
            // other negative sons, then a Var placed before a Num, then a single Mechane element
            // that is itself a fraction, and last equal sons of a coupled chain.
            if (node.GetNodeType() == NodeType.TimesFracChain) {
                boolean zeroFound = false;
                int oneInd = -1;
                Vector<Integer> minusOneInd = new Vector<Integer>();
                TimesFracChain chain = (TimesFracChain) node;
                int i;
                // The scan stops at the first 0. oneInd ends as the last 1 seen, and each -1 index
                // is collected.
                for (i = 0; i < chain.sons.length; i++) {
                    if (chain.sons[i].node.isZero()) {
                        zeroFound = true;
                        break;
                    }
                    if (chain.sons[i].node.isOne())
                        oneInd = i;
                    if (chain.sons[i].node.isMinusOne())
                        minusOneInd.add(new Integer(i));
                }
                if (zeroFound) {
                    replace(new Num(0, 1), node, roots, mathTransition, enumMathTransitionAction.Default);
                    return true;
                } else if (oneInd >= 0) {
                    // With two or more sons the 1 is removed, and a single remaining Times son
                    // then replaces the chain. A chain holding only the 1 becomes 1.
                    if (chain.sons.length >= 2) {
                        mathTransition.setRootsBefore(MathEngine.cloneWithPos(roots));
                        mathTransition.setFrom(chain.sons[oneInd].node.Clone());
                        chain.removeSon(oneInd);
                        mathTransition.setTo(new INode[]{});
                        mathTransition.setRootsAfter(MathEngine.cloneWithPos(roots));
                        if (chain.sons.length == 1 && chain.sons[0].op == Op.Times)
                            MathEngine.replace(chain.sons[0].node, node, roots);

                        return true;
                    } else {
                        replace(new Num(1, 1), node, roots, mathTransition, enumMathTransitionAction.Default);
                        return true;
                    }
                } else if (minusOneInd.size() > 0) {
                    // The -1 sons are removed from the highest index down, so the stored indexes
                    // stay valid. An odd count wraps the chain in a unary Minus: replace first
                    // puts the empty Minus in the chain's place, and the chain is hung under it
                    // afterwards.
                    for (i = minusOneInd.size() - 1; i >= 0; i--) {
                        chain.removeSon(minusOneInd.get(i).intValue());
                    }

                    if (minusOneInd.size() % 2 == 1) {
                        Minus m = new Minus(null, null);
                        replace(m, node, roots, mathTransition, enumMathTransitionAction.Default);
                        m.SetRight(node);
                    }

                    mathTransition.setRootsAfter(MathEngine.cloneWithPos(roots));
                    return true;

                } else {

                    mathTransition.setRootsBefore(MathEngine.cloneWithPos(roots));
                    Vector<Integer> negIndices = new Vector<Integer>();

                    // Each negative son is negated in place and its index kept. An odd count wraps
                    // a clone of the chain in a unary Minus. The after-snapshot is only added when
                    // more than one son changed or the changed son was not son 0.
                    for (i = 0; i < chain.sons.length; i++)
                        if (chain.sons[i].node.sign() < 0) {
                            mathTransition.setFrom(chain.sons[i].node.cloneWithPos());

                            negative(chain.sons[i].node, equation, null);

                            negIndices.add(Integer.valueOf(i));
                        }

                    if (negIndices.size() > 0) {
                        INode resNode;
                        if (negIndices.size() % 2 == 1) //xxx= -(xxx)
                        {
                            resNode = new Minus(null, node.Clone());
                            MathEngine.replace(resNode, node, roots);
                        } else
                            resNode = node;

                        if (negIndices.size() > 1 || negIndices.get(0).intValue() > 0) {
                            mathTransition.setTo(resNode);
                            mathTransition.setRootsAfter(MathEngine.cloneWithPos(roots));
                        }
                        return true;
                    }

                    NodeOp[] moneElements = chain.getMoneElements();
                    NodeOp[] mechaneElements = chain.getMechaneElements();

                    // Within the Mone elements, and then the Mechane elements, the first Var
                    // directly followed by a Num is swapped, turning x·2 into 2·x. One swap is
                    // made per call.
                    for (i = 1; i < moneElements.length; i++) {
                        if (moneElements[i - 1].node.isVar() && moneElements[i].node.isNum()) {
                            int ind1 = chain.whichSon(moneElements[i - 1].node);
                            int ind2 = chain.whichSon(moneElements[i].node);

                            mathTransition.startNewPhase();
                            mathTransition.setRootsBefore(MathEngine.cloneWithPos(roots));
                            mathTransition.setFrom(new INode[]{moneElements[i - 1].node.Clone(), moneElements[i].node.Clone()});

                            NodeOp tmp = chain.sons[ind1];
                            chain.sons[ind1] = chain.sons[ind2];
                            chain.sons[ind2] = tmp;

                            mathTransition.setTo(new INode[]{moneElements[i].node.Clone(), moneElements[i - 1].node.Clone()});
                            mathTransition.setRootsAfter(MathEngine.cloneWithPos(roots));
                            mathTransition.setAction(enumMathTransitionAction.Swap);
                            return true;
                        }
                    }
                    for (i = 1; i < mechaneElements.length; i++) {
                        if (mechaneElements[i - 1].node.isVar() && mechaneElements[i].node.isNum()) {
                            int ind1 = chain.whichSon(mechaneElements[i - 1].node);
                            int ind2 = chain.whichSon(mechaneElements[i].node);

                            mathTransition.startNewPhase();
                            mathTransition.setRootsBefore(MathEngine.cloneWithPos(roots));
                            mathTransition.setFrom(new INode[]{mechaneElements[i - 1].node.Clone(), mechaneElements[i].node.Clone()});

                            NodeOp tmp = chain.sons[ind1];
                            chain.sons[ind1] = chain.sons[ind2];
                            chain.sons[ind2] = tmp;

                            mathTransition.setTo(new INode[]{mechaneElements[i].node.Clone(), mechaneElements[i - 1].node.Clone()});
                            mathTransition.setRootsAfter(MathEngine.cloneWithPos(roots));
                            mathTransition.setAction(enumMathTransitionAction.Swap);

                            return true;
                        }
                    }

                    // A single Mechane element that asFrac reads with a non-one Mechane is flipped
                    // and turned into a Times son. Dividing by p over q becomes multiplying by q
                    // over p, built as a Num when both parts are Nums.
                    if (mechaneElements.length == 1) {
                        FracRepresentation f = MathEngine.asFrac(mechaneElements[0].node);
                        if (f != null && !f.mechane.isOne()) {
                            INode frac;
                            if (f.mechane.isNum() && f.mone.isNum())
                                frac = new Num((int) ((Num) (Num) f.mechane).GetValue(), (int) ((Num) (Num) f.mone).GetValue());
                            else
                                frac = new Frac(f.mechane.Clone(), f.mone.Clone());

                            mathTransition.startNewPhase();
                            mathTransition.setRootsBefore(MathEngine.cloneWithPos(roots));
                            mathTransition.setFrom(mechaneElements[0].node.Clone());

                            int ind = chain.whichSon(mechaneElements[0].node);
                            chain.sons[ind].op = Op.Times;
                            MathEngine.replace(frac, mechaneElements[0].node, roots);

                            mathTransition.setTo(frac.Clone());
                            mathTransition.setRootsAfter(MathEngine.cloneWithPos(roots));
                            mathTransition.setAction(enumMathTransitionAction.Default);

                            return true;
                        }
                    }

                    // In a coupled chain, the first two sons with the same op and isEqual nodes
                    // become one square, x·x becoming x^2, and the second son is removed.
                    if (chain.coupled && chain.sons.length > 1) //couple same elements
                    {
                        for (i = 0; i < chain.sons.length - 1; i++) {
                            for (int j = i + 1; j < chain.sons.length; j++) {
                                if (chain.sons[i].op != chain.sons[j].op)
                                    continue;
                                if (chain.sons[i].node.isEqual(chain.sons[j].node)) {
                                    mathTransition.startNewPhase();
                                    mathTransition.setRootsBefore(MathEngine.cloneWithPos(roots));
                                    mathTransition.setFrom(new INode[]{chain.sons[i].node.Clone(), chain.sons[j].node.Clone()});

                                    Exp exp = new Exp(chain.sons[i].node.Clone(), new Num(2.0));
                                    MathEngine.replace(exp, chain.sons[i].node, roots);
                                    mathTransition.setTo(exp.Clone());
                                    chain.removeSon(j);

                                    mathTransition.setRootsAfter(MathEngine.cloneWithPos(roots));
                                    mathTransition.setAction(enumMathTransitionAction.Default);
                                    return true;
                                }
                            }
                        }
                    }


                }

            }

            // Equality rules: a sign sum below -1 negates both sides, and a Var on the right of a
            // side that does not use it is left as it is. A side that is -v, as a unary minus or a
            // one-son chain with a Minus op, is negated together with the other side when that
            // side does not depend on v.
            if (node.GetNodeType() == NodeType.equal && node.GetLeft() != null && node.GetRight() != null) {
                if (node.GetLeft().sign() + node.GetRight().sign() < -1) {
                    negateBothSides(node, roots, mathTransition);
                    return true;
                } else if (node.GetRight().isVar() && !node.GetLeft().isVar() && MathEngine.dependsOn(node.GetLeft(), ((Var) node.GetRight()).getName()) == false) {
                    return res;
                } else {
                    String vName = null;
                    String side = "none";

                    if (node.GetLeft().GetNodeType() == NodeType.minus && node.GetLeft().GetLeft() == null && node.GetLeft().GetRight() != null && node.GetLeft().GetRight().isVar()) {
                        vName = ((Var) node.GetLeft().GetRight()).getName();
                        side = "left";
                    } else if (node.GetLeft().GetNodeType() == NodeType.PlusMinusChain && ((PlusMinusChain) node.GetLeft()).sons.length == 1 && ((PlusMinusChain) node.GetLeft()).sons[0].op == Op.Minus && ((PlusMinusChain) node.GetLeft()).sons[0].node.isVar()) {
                        vName = ((Var) ((PlusMinusChain) node.GetLeft()).sons[0].node).getName();
                        side = "left";
                    } else if (node.GetRight().GetNodeType() == NodeType.minus && node.GetRight().GetLeft() == null && node.GetRight().GetRight() != null && node.GetRight().GetRight().isVar()) {
                        vName = ((Var) node.GetRight().GetRight()).getName();
                        side = "right";
                    } else if (node.GetRight().GetNodeType() == NodeType.PlusMinusChain && ((PlusMinusChain) node.GetRight()).sons.length == 1 && ((PlusMinusChain) node.GetRight()).sons[0].op == Op.Minus && ((PlusMinusChain) node.GetRight()).sons[0].node.isVar()) {
                        vName = ((Var) ((PlusMinusChain) node.GetRight()).sons[0].node).getName();
                        side = "right";
                    }

                    boolean depends = true;

                    if (vName != null) {
                        if (side.equalsIgnoreCase("left"))
                            depends = MathEngine.dependsOn(node.GetRight(), vName);
                        else
                            depends = MathEngine.dependsOn(node.GetLeft(), vName);
                    }

                    if (vName != null && depends == false) {
                        negateBothSides(node, roots, mathTransition);
                        return true;
                    }
                }
            }

            res = false;
        }

        return res;
    }

    /**
     * Swaps the left and right operands of a binary node, and records the swap as a transition
     * phase when there is a transition. It always returns true.
     */
    private static boolean swapSons(INode node, INode[] roots, MathTransition mathTransition) {
        if (mathTransition != null) {
            mathTransition.startNewPhase();
            mathTransition.setRootsBefore(MathEngine.cloneWithPos(roots));
            mathTransition.setFrom(new INode[]{node.GetRight().cloneWithPos(), node.GetLeft().cloneWithPos()});
        }

        INode tmp = node.GetRight();
        node.SetRight(node.GetLeft());
        node.SetLeft(tmp);

        if (mathTransition != null) {
            mathTransition.setTo(new INode[]{node.GetLeft().cloneWithPos(), node.GetRight().cloneWithPos()});
            mathTransition.setRootsAfter(MathEngine.cloneWithPos(roots));
            mathTransition.setAction(enumMathTransitionAction.Swap);
        }

        return true;
    }

    /**
     * Finds equalities usable as substitutions. A root v = e or e = v, with v a Var not used in e,
     * is offered when some other root depends on v, for instance x = 3 next to x^2 - 2x + 4 = 0.
     * The left Var is checked first, so a root gives at most one tip, which carries the
     * expression, name, root index and Var node.
     */
    public static AssignTip[] getPossibleAssignments(INode[] roots) {
        Vector<AssignableVar> assignableVars = new Vector<AssignableVar>();

        int i;
        for (i = 0; i < roots.length; i++) {
            String vName = null;
            INode expNode = null;
            INode varNode = null;

            // Both sides are read without a null check, so an equal root must have both sides.
            if (roots[i] != null && roots[i].GetNodeType() == NodeType.equal) {
                if (roots[i].GetLeft().isVar() && MathEngine.dependsOn(roots[i].GetRight(), ((Var) roots[i].GetLeft()).getName()) == false) {
                    vName = ((Var) roots[i].GetLeft()).getName();
                    expNode = roots[i].GetRight();
                    varNode = roots[i].GetLeft();
                } else if (roots[i].GetRight().isVar() && MathEngine.dependsOn(roots[i].GetLeft(), ((Var) roots[i].GetRight()).getName()) == false) {
                    vName = ((Var) roots[i].GetRight()).getName();
                    expNode = roots[i].GetLeft();
                    varNode = roots[i].GetRight();
                }

                if (vName != null) {
                    // The inner loop stops at the first other root that uses v, so each root is
                    // added at most once.
                    for (int j = 0; j < roots.length; j++) {
                        if (i != j) {
                            if (MathEngine.dependsOn(roots[j], vName)) //x=0, x^2-2x+4
                            {
                                assignableVars.add(new AssignableVar(i, vName, expNode, varNode));
                                break;
                            }
                        }
                    }
                }
            }
        }

        Vector<AssignTip> assignTips = new Vector<AssignTip>();
        for (i = 0; i < assignableVars.size(); i++) {
            AssignableVar av = assignableVars.get(i);

            assignTips.add(new AssignTip(av.expNode, av.name, null, av.rootNum, av.varNode));
        }

        AssignTip[] res = new AssignTip[assignTips.size()];
        assignTips.copyInto(res);

        return res;
    }

    /**
     * Substitutes expNode for varName in each root except rootNum, the root the assignment came
     * from. MathEngine.assignRec collects the new nodes in assignments and receives oldNodes. The
     * display sizes of the whole equation are then invalidated, and the new nodes are returned as
     * an array.
     */
    public static INode[] assign(INode expNode, String varName, int rootNum, INode[] roots, INode varNode, Vector<INode> oldNodes, Equation equation) throws ReplaceException {
        Vector<INode> assignments = new Vector<INode>();

        for (int i = 0; i < roots.length; i++) {
            if (rootNum != i) //skip the creator
                MathEngine.assignRec(roots[i], varName, expNode, roots, assignments, oldNodes);
        }

        MathSession.invalidateAllSizeSubTrees(equation);

        return Utils.toNodeArray(assignments);
    }

    /**
     * Negates node in the live tree and returns the node now standing for the result. Numbers
     * become their negation, and a PlusMinusChain flips its signs in place, unwrapped when one
     * Plus son remains. A TimesFracChain negates its first negative son, else its first son with
     * sign 0. A unary minus is dropped, binary a - b becomes b - a, and anything else is wrapped
     * in -( ). The transition may be null.
     */
    public static INode negative(INode node, Equation equation, MathTransition mathTransition)  //negative a number, a chain or a subtree
    {
        if (mathTransition != null)
            mathTransition.startNewPhase();

        INode node1;

        if (node.GetNodeType() == NodeType.num) {
            NumType v = ((Num) (Num) node).GetNumTypeValue();
            v = v.negative();
            node1 = new Num(v);
            replace(node1, node, equation.currentStage.getRoots(), mathTransition, enumMathTransitionAction.Negative);
            return node1;
        } else if (node.GetNodeType() == NodeType.PlusMinusChain) {

            if (mathTransition != null) {
                mathTransition.setRootsBefore(MathEngine.cloneWithPos(equation.currentStage.getRoots()));
                mathTransition.setFrom(node.Clone());
            }

            PlusMinusChain chain = (PlusMinusChain) node;
            chain.flipSign();

            if (chain.sons.length == 1 && chain.sons[0].op == Op.Plus)
                MathEngine.replace(chain.sons[0].node, chain, equation.currentStage.getRoots());

            if (mathTransition != null) {
                mathTransition.setTo(node.Clone());
                mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));
            }
            return node;
        } else if (node.GetNodeType() == NodeType.TimesFracChain) {
            TimesFracChain chain = (TimesFracChain) node;
            for (int i = 0; i < chain.sons.length; i++) {
                if (chain.sons[i].node.sign() < 0) {
                    INode neg = negative(chain.sons[i].node.Clone(), equation, null);
                    replace(neg, chain.sons[i].node, equation.currentStage.getRoots(), mathTransition, enumMathTransitionAction.Negative);
                    return chain;
                }
            }
            for (int i = 0; i < chain.sons.length; i++) {
                if (chain.sons[i].node.sign() == 0) {
                    INode neg = negative(chain.sons[i].node.Clone(), equation, null);
                    replace(neg, chain.sons[i].node, equation.currentStage.getRoots(), mathTransition, enumMathTransitionAction.Negative);
                    return chain;
                }
            }
        } else if (node.GetNodeType() == NodeType.minus) {
            if (node.GetLeft() == null) {
                node1 = node.GetRight().Clone();
                replace(node1, node, equation.currentStage.getRoots(), mathTransition, enumMathTransitionAction.Negative);
                return node1;
            } else {
                Minus m = new Minus(node.GetRight().Clone(), node.GetLeft().Clone());
                replace(m, node, equation.currentStage.getRoots(), mathTransition, enumMathTransitionAction.Negative);
                return m;
            }
        }

        Minus m = new Minus(null, node.Clone());
        replace(m, node, equation.currentStage.getRoots(), mathTransition, enumMathTransitionAction.Negative);
        return m;
    }

    /**
     * A click on a coupled binary product only uncouples it, returning HANDLED with the change
     * flag false. An uncoupled product, or one with a missing operand, is UNHANDLED.
     */
    public static ClickRes clickTimes(Times node, int x, int y) {
        if (node.GetLeft() == null || node.GetRight() == null) {
            return new ClickRes(enumClickRes.UNHANDLED, false);
        }

        if (node.coupled) {
            node.coupled = false;
            return new ClickRes(enumClickRes.HANDLED, false);
        } else {
            return new ClickRes(enumClickRes.UNHANDLED, false);
        }
    }

    /**
     * Hit-tests a click on a TimesFracChain and returns the pair of sons around x. A son's centre
     * is its display x plus half its gross width. Sons whose centre lies left of x become
     * subNodeBefore, and the first son whose centre is at or right of x is subNode. Example:
     * centres 10, 30 and 50 with x 35 give sons 1 and 2.
     */
    public static ChainClickPos clickTimesFracChain(TimesFracChain chain, int x, int y) {
        ChainClickPos res = new ChainClickPos();

        boolean hasFrac = false;
        int i;
        for (i = 0; i < chain.sons.length; i++) {
            if (chain.sons[i].op == Op.Frac) {
                hasFrac = true;
                break;
            }
        }

        // Without Frac ops the whole chain is one row. The defaults are the first and last son,
        // and ind1 and ind2 are only written in this branch.
        if (!hasFrac) {
            res.subNodeBefore = chain.sons[0].node;
            res.subNode = chain.sons[chain.sons.length - 1].node;

            for (i = 0; i < chain.sons.length; i++) {
                if (chain.sons[i].node.getDisplay().getX() + chain.sons[i].node.getDisplay().getWidthBruto() / 2.0F < x) {
                    res.subNodeBefore = chain.sons[i].node;
                    res.ind1 = i;
                }
                if (chain.sons[i].node.getDisplay().getX() + chain.sons[i].node.getDisplay().getWidthBruto() / 2.0F >= x) {
                    res.subNode = chain.sons[i].node;
                    res.ind2 = i;
                    break;
                }
            }
        } else {
            // With Frac ops there are two rows. A y above the chain's top plus its height over the
            // row picks the Times sons, and otherwise the Frac sons. If x lies beyond that row's
            // ends, its first or last son fills in.
            boolean mone = false;
            if (y < chain.getDisplay().getY() + chain.getDisplay().getHeightOverRowBruto())
                mone = true;

            res.subNode = null;
            res.subNodeBefore = null;

            INode first = null;
            INode last = null;

            for (i = 0; i < chain.sons.length; i++) {
                if ((mone && chain.sons[i].op == Op.Frac) || (!mone && chain.sons[i].op == Op.Times))
                    continue;

                if (first == null)
                    first = chain.sons[i].node;
                last = chain.sons[i].node;

                if (chain.sons[i].node.getDisplay().getX() + chain.sons[i].node.getDisplay().getWidthBruto() / 2.0F < x) {
                    res.subNodeBefore = chain.sons[i].node;
                }
                if (chain.sons[i].node.getDisplay().getX() + chain.sons[i].node.getDisplay().getWidthBruto() / 2.0F >= x) {
                    res.subNode = chain.sons[i].node;
                    break;
                }
            }


            if (res.subNode == null)
                res.subNode = last;
            if (res.subNodeBefore == null)
                res.subNodeBefore = first;
        }

        return res;
    }

    /**
     * Tries to factor a common part out of two sons of a sum along a drag path. No node on the
     * path may be an equality. The ends' lowest common ancestor must be neither end and must be a
     * plus, minus or PlusMinusChain. When canTzimtzumAny finds a residue other than one, the sum
     * becomes residue times the remaining sum, chains are rebuilt for the whole equation, and true
     * is returned.
     */
    private static boolean processExtractFromBraces(INode[] path, int x, int y, Equation equation, MathTransition transition) {
        for (int i = 0; i < path.length; i++)
            if (path[i].isEqualityOp())
                return false; //cannot break equalities


        INode source = path[0];
        INode target = path[path.length - 1];

        INode lowestCommon = MathEngine.getLowestCommonAncesstor(source, target);
        if (lowestCommon == null) //different roots
        {
            return false;
        } else if (lowestCommon == source || lowestCommon == target) //one on top of the other
        {
            return false;
        } else //neighbors
        {
            if (lowestCommon.GetNodeType() != NodeType.plus && lowestCommon.GetNodeType() != NodeType.minus &&
                    lowestCommon.GetNodeType() != NodeType.PlusMinusChain)
                return false;

            int lcInd = -1;
            int i;
            // lcInd is at least 1, because path[0] is the source and the ancestor differs from it.
            // It is at most path.length - 2 by the loop bound, so both neighbours below it exist.
            for (i = 0; i < path.length - 1; i++)
                if (path[i] == lowestCommon) {
                    lcInd = i;
                    break;
                }

            if (lcInd < 0)
                return false;

            INode sourceSon = path[lcInd - 1];
            INode targetSon = path[lcInd + 1];

            AfterTzimtzum at = MathEngine.canTzimtzumAny(sourceSon, targetSon, MathContext.general);
            // The factoring goes ahead only when isNumericLeft is false for at least one of the
            // two sons.
            if (at != null && at.residue != null && (!at.isNumericLeft(sourceSon) || !at.isNumericLeft(targetSon)))  //1.5x + 2y - x = 1 * (.5x+2y)
            {
                boolean processedOK = false;

                if (!at.residue.isOne()) {
                    //case 2, residue<>1 some symbols remained
                    int indT, indS;
                    // With just two sons the rewrite covers the whole sum. Each affected node is
                    // found again by ID in the current roots and replaced by its rep, and the sum
                    // then becomes Times(residue, sum).
                    if (lowestCommon.GetNodeType() == NodeType.plus || lowestCommon.GetNodeType() == NodeType.minus ||
                            (lowestCommon.GetNodeType() == NodeType.PlusMinusChain && ((PlusMinusChain) lowestCommon).sons.length == 2)) {
                        equation.saveRootsForStep(true);
                        for (i = 0; i < at.length(); i++) {
                            INode node = MathEngine.getNodeFromID(at.getNode(i).getID(), equation.currentStage.getRoots());
                            equation.replace(at.getRep(i), node);
                        }

                        Times t = new Times(at.residue.Clone(), lowestCommon.Clone());
                        equation.replace(t, lowestCommon);

                        processedOK = true;
                    } else if (lowestCommon.GetNodeType() == NodeType.PlusMinusChain && ((PlusMinusChain) lowestCommon).sons.length > 2) {
                        PlusMinusChain chain = (PlusMinusChain) lowestCommon;
                        indT = chain.underWhichSon(target);
                        indS = chain.underWhichSon(source);

                        equation.saveRootsForStep(true);
                        for (i = 0; i < at.length(); i++) {
                            INode node = MathEngine.getNodeFromID(at.getNode(i).getID(), equation.currentStage.getRoots());
                            if (node != null)
                                equation.replace(at.getRep(i), node);
                        }

                        if (chain.sons[indS].op == chain.sons[indT].op) {
                            Times t = new Times(at.residue.Clone(), new Plus(chain.sons[indT].node.Clone(), chain.sons[indS].node.Clone()));
                            equation.replace(t, chain.sons[indT].node);
                            chain.removeSon(indS);
                        } else {
                            Times t = new Times(at.residue.Clone(), new Minus(chain.sons[indT].node.Clone(), chain.sons[indS].node.Clone()));
                            equation.replace(t, chain.sons[indT].node);
                            chain.removeSon(indS);
                        }

                        processedOK = true;
                    }
                }


                // Only a finished rewrite rebuilds the chains of the whole equation.
                if (processedOK) {
                    MathEngine.buildChains(equation, false, false);
                    MathEngine.removeBogusChains(equation);

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Lists replacement options for a selection. Several sons of one PlusMinusChain can be grouped
     * behind one minus when the earliest of them is subtracted and is not the chain's first son. A
     * Num can become a product of its options() values or a square, and a power with a whole
     * exponent can become repeated factors. Returns null for no nodes, another single node type,
     * or a Num without options.
     */
    public static ReplaceOption[] getOptions(INode[] nodes, Equation equation) {
        ReplaceOption[] res;

        if (nodes == null || nodes.length == 0)
            res = null;
        else if (nodes.length > 1)
        {
            Vector<ReplaceOption> res1 = new Vector<ReplaceOption>();
            // The selected nodes are resolved by ID to the live nodes in the current roots.
            INode[] orgNodes = new INode[nodes.length];
            int i;

            //set original nodes
            for (i = 0; i < orgNodes.length; i++)
                orgNodes[i] = MathEngine.getNodeFromID(nodes[i].getID(), equation.currentStage.getRoots());

            INode par = orgNodes[0].GetParent();
            if (par != null && par.GetNodeType() == NodeType.PlusMinusChain) {
                PlusMinusChain chain = (PlusMinusChain) par;

                boolean allMySons = true;
                int minInd = -1;
                for (i = 0; i < orgNodes.length; i++) {
                    if (orgNodes[i].GetParent() != par) {
                        allMySons = false;
                        break;
                    }

                    int ind = chain.whichSon(orgNodes[i]);
                    if (minInd < 0 || minInd > ind)
                        minInd = ind;
                }
                // Example: in a - b - c with b and c selected, minInd is 1 and its op is Minus.
                // The clone loses b and c and gets -(b + c) at index 1, each moved son's op
                // flipped with getFlippedOp.
                if (allMySons && minInd > 0 && chain.sons[minInd].op == Op.Minus) {
                    PlusMinusChain resChain = (PlusMinusChain) chain.Clone();

                    PlusMinusChain braces = new PlusMinusChain();
                    for (i = orgNodes.length - 1; i >= 0; i--) {
                        int ind = chain.whichSon(orgNodes[i]);
                        braces.addFirstSon(new NodeOp(orgNodes[i].Clone(), chain.sons[ind].op.getFlippedOp()));
                        resChain.removeSon(ind);
                    }

                    resChain.addSonAt(minInd, new NodeOp(braces, Op.Minus));

                    res1.add(new ReplaceOption(resChain, par, resChain));
                }
            }
            ReplaceOption[] res2 = new ReplaceOption[res1.size()];
            res = res1.toArray(res2);
        } else if (nodes[0].GetNodeType() == NodeType.num) {
            NumType[] ops = ((Num) nodes[0]).GetNumTypeValue().options();

            if (ops == null || ops.length == 0)
                res = null;
            else {
                // options() may repeat a value, so the Hashtable counts each distinct value. If
                // options() returns 2, 2 and 3, the counts are 2→2 and 3→1. The bases follow the
                // Hashtable's enumeration order, which is not sorted.
                Hashtable<NumType, Integer> h = new Hashtable<NumType, Integer>();
                int i;

                for (i = 0; i < ops.length; i++) {
                    if (!h.containsKey(ops[i]))
                        h.put(ops[i], new Integer(1));
                    else
                        h.put(ops[i], new Integer(h.get(ops[i]).intValue() + 1));
                }

                NumType[] bases = new NumType[h.size()];
                int[] powers = new int[h.size()];
                int ind = 0;
                Enumeration<NumType> e = h.keys();
                while (e.hasMoreElements()) {
                    NumType n = (NumType) e.nextElement();

                    bases[ind] = n;
                    powers[ind] = ((Integer) h.get(n)).intValue();
                    ind++;
                }

                //now open bases and powers
                Vector<ReplaceOption> res1 = new Vector<ReplaceOption>();

                //first the basic replace
                TimesFracChain chainNoSplit = new TimesFracChain();
                // The first option multiplies each base raised to its count, computed as a number
                // with NumType.Pow, so 2, 2 and 3 give the chain 4·3.
                for (i = 0; i < bases.length; i++) {
                    NumType n = new NumType(bases[i]);
                    if (powers[i] > 1)
                        n = NumType.Pow(n, new NumType(powers[i], 1));

                    chainNoSplit.addSon(new NodeOp(new Num(n), Op.Times));
                }
                res1.add(new ReplaceOption(chainNoSplit, nodes, new INode[]{chainNoSplit}));


                int b;
                // Each repeated base adds one more option that splits its count p into p/2 rounded
                // down and the rest, keeping the other bases whole. So 2, 2 and 3 also give 2·2·3,
                // and a count of 3 splits into 1 and 2.
                for (b = 0; b < bases.length; b++) {
                    if (powers[b] == 1)
                        continue;

                    TimesFracChain chain = new TimesFracChain();
                    for (i = 0; i < b; i++) {
                        NumType n = new NumType(bases[i]);
                        if (powers[i] > 1)
                            n = NumType.Pow(n, new NumType(powers[i], 1));

                        chain.addSon(new NodeOp(new Num(n), Op.Times));
                    }
                    //now split

                    int factor1 = (int) ((int) powers[b] / 2);
                    chain.addSon(new NodeOp(new Num(NumType.Pow(new NumType(bases[b]), new NumType(factor1, 1))), Op.Times));

                    int factor2 = (int) (powers[b] - factor1);
                    chain.addSon(new NodeOp(new Num(NumType.Pow(new NumType(bases[b]), new NumType(factor2, 1))), Op.Times));

                    i = b + 1;
                    while (i < bases.length) {
                        NumType n = new NumType(bases[i]);
                        if (powers[i] > 1)
                            n = NumType.Pow(n, new NumType(powers[i], 1));

                        chain.addSon(new NodeOp(new Num(n), Op.Times));
                        i++;
                    }

                    res1.addElement(new ReplaceOption(chain, nodes[0], chain));
                }

                NumType val = ((Num) nodes[0]).GetNumTypeValue();

                //perfect square
                {
                    // The absolute value is used, so -36 is offered as -(6^2).
                    double sqrt = Math.sqrt(Math.abs(val.Value));
                    // The check passes when the root of the absolute value has no fractional part,
                    // which includes 0 and 1, giving 0^2 and 1^2.
                    if ((int) (sqrt) == sqrt) {
                        INode exp = new Exp(new Num((int) sqrt), new Num(2.0));
                        if (val.Value < 0)
                            exp = new Minus(null, exp);
                        res1.add(new ReplaceOption(exp, nodes[0], exp));

                    }
                }

                res = new ReplaceOption[res1.size()];
                res1.copyInto(res);
            }
        } else if (nodes[0].GetNodeType() == NodeType.exp) {
            Vector<ReplaceOption> res1 = new Vector<ReplaceOption>();

            if (nodes[0].GetRight().isInt()) {
                TimesFracChain chainFull = new TimesFracChain();
                // The integer exponent is expanded into that many copies of the base, as Frac
                // copies when it is negative. An exponent of 0 gives an empty chain.
                int v = (int) ((Num) (Num) nodes[0].GetRight()).GetValue();
                for (int i = 0; i < Math.abs(v); i++)
                    chainFull.addSon(nodes[0].GetLeft().Clone(), v > 0 ? Op.Times : Op.Frac);

                res1.addElement(new ReplaceOption(chainFull, nodes[0], chainFull));
            }

            res = new ReplaceOption[res1.size()];
            res1.copyInto(res);

        } else {
            if (nodes[0].GetNodeType() == NodeType.equal) {
            }
            res = null;
        }

        return res;
    }


}
