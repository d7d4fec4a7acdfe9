package common.Engine.Solver.Solvers;

import common.Engine.Equation;
import common.Engine.MathContext;
import common.Engine.MathEngine;
import common.Engine.Solver.SolverLocalizer;
import common.Engine.Solver.VarToSolve;
import common.Markings.MoveSideMarking;
import common.MathNodes.EvalNonNumericException;
import common.MathNodes.Exp;
import common.MathNodes.INode;
import common.MathNodes.NodeOp;
import common.MathNodes.NodeType;
import common.MathNodes.Num;
import common.MathNodes.NumType;
import common.MathNodes.Op;
import common.MathNodes.PlusMinusChain;
import common.MathNodes.TimesFracChain;
import common.MathNodes.enumRepMethod;
import common.Parser.NodeParser;
import common.Utilities.ByRef;
import common.Utilities.Utils;

import java.util.Vector;

public class MathSolver
{
    public static boolean divideBy(INode extractedNode, INode whatsLeft, boolean leftToRight, int rootInd, Equation equation)
    {
        INode root = equation.currentStage.getRoots()[rootInd];

        // Dividing by -1 is shown to the user as multiplying both sides by -1; the isolated side
        // takes whatsLeft and the other side is negated.
        if (extractedNode.isMinusOne())
        {
            equation.setLastComment(SolverLocalizer.getMultiplyBy(), Op.Times, new Num(-1.0), rootInd);
            equation.setLastMarking(new MoveSideMarking(rootInd));

            if (leftToRight)
            {
                MathEngine.replace(whatsLeft, root.GetLeft(), equation.currentStage.getRoots());
                MathEngine.replace(MathEngine.negativeOf(root.GetRight()), root.GetRight(), equation.currentStage.getRoots());
            } else
            {
                MathEngine.replace(whatsLeft, root.GetRight(), equation.currentStage.getRoots());
                MathEngine.replace(MathEngine.negativeOf(root.GetLeft()), root.GetLeft(), equation.currentStage.getRoots());
            }

            // Multiplying by -1 always reverses an inequality, so the root operator is flipped
            // unconditionally in this branch.
            flipRootOp(rootInd, equation);
        } else if (extractedNode.GetNodeType() == NodeType.TimesFracChain && ((TimesFracChain)extractedNode).hasFrac())
        {
            TimesFracChain chain = (TimesFracChain)extractedNode;
            // The fraction chain is inverted in place before use, so extractedNode itself is
            // changed and the numeric sign check below runs on the inverted chain.
            chain.flipSign();

            // The comment gets a clone so later edits to the chain do not alter the recorded step
            // text.
            equation.setLastComment(SolverLocalizer.getMultiplyBy(), Op.Times, chain.Clone(), rootInd);
            equation.setLastMarking(new MoveSideMarking(rootInd));

            if (leftToRight)
            {
                MathEngine.replace(whatsLeft, root.GetLeft(), equation.currentStage.getRoots());
                MathEngine.replace(TimesFracChain.createTimes(root.GetRight().Clone(), chain), root.GetRight(), equation.currentStage.getRoots());
            } else
            {
                MathEngine.replace(whatsLeft, root.GetRight(), equation.currentStage.getRoots());
                MathEngine.replace(TimesFracChain.createTimes(root.GetLeft().Clone(), chain), root.GetLeft(), equation.currentStage.getRoots());
            }

            // Only a numeric divisor can be proven negative; a non-numeric one leaves the operator
            // unchanged and only a debug message is logged.
            if (extractedNode.isNumeric())
            {
                try {
                    NumType val = extractedNode.Eval();
                    // Dividing or multiplying an inequality by a negative value reverses it, e.g.
                    // -2x < 4 becomes x > -2.
                    if (val.Value < 0) {
                        flipRootOp(rootInd, equation);
                    }
                }
                catch (EvalNonNumericException e) {
                    Utils.debug("MathSolver - dividing by non numeric expression");
                }
            }
        }
        else
        {

            // General case: both sides are divided by extractedNode, and the side that held the
            // variable is replaced by whatsLeft.
            equation.setLastComment(SolverLocalizer.getDivideBy(), Op.Frac, extractedNode.Clone(), rootInd);
            equation.setLastMarking(new MoveSideMarking(rootInd));

            if (leftToRight)
            {
                // The isolated side is replaced first; root keeps its children references, so the
                // opposite side is read from root afterwards.
                MathEngine.replace(whatsLeft, root.GetLeft(), equation.currentStage.getRoots());

                if ((root.GetRight().isNum()) && ((Num)root.GetRight()).GetRepMethod() == enumRepMethod.Rational)
                {
                    // An integer rational becomes a plain fraction, e.g. 6 divided by 3 is written
                    // 6/3.
                    if (root.GetRight().isInt()) {
                        TimesFracChain f = TimesFracChain.createFrac(root.GetRight().Clone(), extractedNode.Clone());
                        MathEngine.replace(f, root.GetRight(), equation.currentStage.getRoots());
                    }
                    else {
                        // write the rational as numerator / denominator / extracted node
                        NumType n = ((Num)root.GetRight()).GetNumTypeValue();

                        // A non-integer rational is split so the divisor joins one flat chain,
                        // e.g. 7/2 divided by x becomes 7 / 2 / x instead of a nested fraction.
                        TimesFracChain tfchain = new TimesFracChain(null, new NodeOp[] { new NodeOp(new Num(n.GetMoneAsFrac()),Op.Times), new NodeOp(new Num(n.Mechane), Op.Frac), new NodeOp(extractedNode.Clone(), Op.Frac)}, false);
                        MathEngine.replace(tfchain, root.GetRight(), equation.currentStage.getRoots());
                    }
                } else if (root.GetRight().GetNodeType() == NodeType.TimesFracChain) {
                    // An existing times/fraction chain is cloned and extended with one more
                    // division, keeping the chain flat rather than nesting it.
                    TimesFracChain chain = (TimesFracChain)root.GetRight().Clone();
                    chain.addSon(new NodeOp(extractedNode, Op.Frac));

                    MathEngine.replace(chain, root.GetRight(), equation.currentStage.getRoots());
                } else {
                    MathEngine.replace(TimesFracChain.createFrac(root.GetRight().Clone(), extractedNode), root.GetRight(), equation.currentStage.getRoots());
                }

            } else {
                MathEngine.replace(whatsLeft, root.GetRight(), equation.currentStage.getRoots());

                if ((root.GetLeft().isNum()) && ((Num)root.GetLeft()).GetRepMethod() == enumRepMethod.Rational)
                {
                    if (root.GetLeft().isInt()) {
                        TimesFracChain f = TimesFracChain.createFrac(root.GetLeft().Clone(), extractedNode.Clone());
                        MathEngine.replace(f, root.GetLeft(), equation.currentStage.getRoots());
                    }
                    else {
                        // write the rational as numerator / denominator / extracted node
                        NumType n = ((Num)root.GetLeft()).GetNumTypeValue();

                        TimesFracChain tfchain = new TimesFracChain(null, new NodeOp[] { new NodeOp(new Num(n.GetMoneAsFrac()),Op.Times), new NodeOp(new Num(n.Mechane), Op.Frac), new NodeOp(extractedNode.Clone(), Op.Frac)}, false);
                        MathEngine.replace(tfchain, root.GetLeft(), equation.currentStage.getRoots());
                    }
                } else if (root.GetLeft().GetNodeType() == NodeType.TimesFracChain) {
                    TimesFracChain chain = (TimesFracChain)root.GetLeft().Clone();
                    chain.addSon(new NodeOp(extractedNode, Op.Frac));

                    MathEngine.replace(chain, root.GetLeft(), equation.currentStage.getRoots());
                } else {
                    MathEngine.replace(TimesFracChain.createFrac(root.GetLeft().Clone(), extractedNode), root.GetLeft(), equation.currentStage.getRoots());
                }
            }

            if (extractedNode.isNumeric())
            {
                try {
                    NumType val = extractedNode.Eval();
                    if (val.Value < 0) {
                        flipRootOp(rootInd, equation);
                    }
                }
                catch (EvalNonNumericException e) {
                    Utils.debug("MathSolver - dividing by non numeric expression");
                }
            }
        }
        // Always reports success; every branch performs a rewrite.
        return true;
    }

    /**
     * Returns false only when the target variable already stands alone on one side of an equality
     * and the other side does not mention it; in every other case, including null inputs, braces
     * should be opened.
     */
    static boolean shouldOpenBraces(Equation equation, ByRef<VarToSolve> varToSolve)
    {
        if (varToSolve == null)
        {
            return true;
        }

        if (equation == null)
        {
            return true;
        }

        INode root = equation.currentStage.getRoots()[varToSolve.element.rootInd];
        if (!(root.isEqualityOp()))
        {
            return true;
        }

        Vector<String> vars = MathEngine.getVarsList(root);
        // With at most one variable there is nothing to separate, so opening braces is always
        // allowed.
        if (vars.size() <= 1)
        {
            return  true;
        }

        // The variable name comparison ignores case, so X and x count as the same target.
        if ((root.GetLeft().isVar()) && (root.GetLeft().toFlatString().equalsIgnoreCase(varToSolve.element.varName)) && (!MathEngine.dependsOn(root.GetRight(), varToSolve.element.varName)))
        {
            // the target variable is already isolated on the left
            return false;
        }

        if ((root.GetRight().isVar()) && (root.GetRight().toFlatString().equalsIgnoreCase(varToSolve.element.varName)) && (!MathEngine.dependsOn(root.GetLeft(), varToSolve.element.varName)))
        {
            // the target variable is already isolated on the right
            return false;
        }

        return true;
    }

    /**
     * Depth-first search that opens at most one set of braces: children are tried before the node
     * itself, and the first success stops the search.
     */
    static boolean openOneBraces(Equation equation, INode root, int rootInd, boolean openNonNumericFrac, MathContext context)
    {
        boolean result = false;

        // Leaves cannot contain braces, and nodes not in the equation are skipped so stale
        // subtrees are never rewritten.
        if ((equation.contains(root)) && (!root.isVar() && !root.isNum()))
        {
            if ((root.GetLeft() != null) && (openOneBraces(equation, root.GetLeft(), rootInd, openNonNumericFrac, context)))
            {
                result = true;
            } else if ((root.GetRight() != null) && (openOneBraces(equation, root.GetRight(), rootInd, openNonNumericFrac, context)))
            {
                result = true;
            } else
            {
                if (root.GetNodeType() == NodeType.PlusMinusChain)
                {
                    PlusMinusChain chain = (PlusMinusChain)root;
                    // Chain nodes keep their operands in sons rather than only in left/right, so
                    // each son is searched as well.
                    for (int i = 0; i < chain.sons.length; i++) {
                        if (openOneBraces(equation, chain.sons[i].node, rootInd, openNonNumericFrac, context)) {
                            return true;
                        }
                    }
                }
                if (root.GetNodeType() == NodeType.TimesFracChain)
                {
                    TimesFracChain chain = (TimesFracChain)root;
                    for (int i = 0; i < chain.sons.length; i++) {
                        if (openOneBraces(equation, chain.sons[i].node, rootInd, openNonNumericFrac, context)) {
                            return true;
                        }
                    }
                }
                // Only when no descendant changed is this node itself opened.
                result = openOneBracesRoot(equation, root, rootInd, openNonNumericFrac, context);
            }
        }

        return result;
    }

    // (a+b)^2   => a^2 + 2*a*b + b^2
    // (a-b)^2   => a^2 - 2*a*b + b^2
    // (-(c-5*b))^2   => (5*b-c)^2
    public static boolean openBracesSquared(Equation equation, INode root, int rootInd)
    {
        // A root no longer in the equation is not rejected here; the rewrite below still runs and
        // the replace targets whatever node the current roots hold.
        if (!equation.contains(root))
        {}

        // Only squares are expanded; any other exponent returns false with the equation untouched.
        if ((root.GetNodeType() == NodeType.exp) && (root.GetRight().isTwo())) {
            if (root.GetLeft().GetNodeType() == NodeType.plus) {
                PlusMinusChain pmchain = new PlusMinusChain();

                INode a = root.GetLeft().GetLeft();
                INode b = root.GetLeft().GetRight();
                // Each term gets fresh node IDs so a and b, used several times, never share
                // identity inside the new tree.
                pmchain.addSon(new NodeOp(new Exp(a.CloneNewID(), new Num(2.0)), Op.Plus));

                TimesFracChain tfchain = new TimesFracChain();
                tfchain.addSon(new NodeOp(new Num(2.0), Op.Times));
                tfchain.addSon(new NodeOp(a.CloneNewID(), Op.Times));
                tfchain.addSon(new NodeOp(b.CloneNewID(), Op.Times));
                pmchain.addSon(new NodeOp(tfchain, Op.Plus));

                pmchain.addSon(new NodeOp(new Exp(b.CloneNewID(), new Num(2.0)), Op.Plus));

                // The current roots are saved as a step before the replacement so the user sees
                // the formula applied as its own stage.
                equation.saveRootsForStep(true);
                equation.currentStage.commentRootInd = rootInd;
                INode formula = NodeParser.Parse("(a+b)^2=a^2+2*a*b+b^2")[0];
                equation.currentStage.setComment(SolverLocalizer.getApplyingFormula(), null, formula);

                MathEngine.replace(pmchain, root, equation.currentStage.getRoots());
                return true;
            }

            // A minus node with no left operand is a unary negation, not a difference, and is left
            // to the chain case.
            if ((root.GetLeft().GetNodeType() == NodeType.minus) && (root.GetLeft().GetLeft() != null)) {
                PlusMinusChain pmchain = new PlusMinusChain();

                INode a = root.GetLeft().GetLeft();
                INode b = root.GetLeft().GetRight();
                pmchain.addSon(new NodeOp(new Exp(a.CloneNewID(), new Num(2.0)), Op.Plus));

                TimesFracChain tfchain = new TimesFracChain();
                tfchain.addSon(new NodeOp(new Num(2.0), Op.Times));
                tfchain.addSon(new NodeOp(a.CloneNewID(), Op.Times));
                tfchain.addSon(new NodeOp(b.CloneNewID(), Op.Times));
                pmchain.addSon(new NodeOp(tfchain, Op.Minus));

                pmchain.addSon(new NodeOp(new Exp(b.CloneNewID(), new Num(2.0)), Op.Plus));

                equation.saveRootsForStep(true);
                equation.currentStage.commentRootInd = rootInd;
                INode formula = NodeParser.Parse("(a-b)^2=a^2-2*a*b+b^2")[0];
                equation.currentStage.setComment(SolverLocalizer.getApplyingFormula(), null, formula);

                MathEngine.replace(pmchain, root, equation.currentStage.getRoots());
                return true;
            }

            // A chain with a single son has no b term to split off, so it is not expanded.
            if ((root.GetLeft().GetNodeType() == NodeType.PlusMinusChain) && (((PlusMinusChain)root.GetLeft()).sons.length > 1)) {
                PlusMinusChain c = (PlusMinusChain)root.GetLeft();
                // A leading minus is removed first by negating the whole chain, since (-a)^2
                // equals a^2; this is saved as a separate step.
                if (c.sons[0].op == Op.Minus) {
                    equation.saveRootsForStep();
                    equation.currentStage.setComment(SolverLocalizer.getApplyingFormula(), null, NodeParser.Parse("(-a)^2=a^2")[0]);
                    c.flipSign();
                }

                Op op;
                INode a;
                INode b;
                // The first son becomes a and the rest becomes b; if the second son is subtracted,
                // b is negated so the (a-b)^2 form applies, e.g. (x-y+3)^2 uses a=x, b=y-3.
                if (c.sons[1].op == Op.Minus) {
                    op = Op.Minus;
                    a = c.sons[0].node.CloneNewID();
                    b = c.Clone();
                    ((PlusMinusChain)b).removeSon(0);
                    ((PlusMinusChain)b).flipSign();

                } else {
                    op = Op.Plus;
                    a = c.sons[0].node.CloneNewID();
                    b = c.Clone();
                    ((PlusMinusChain)b).removeSon(0);
                }

                PlusMinusChain pmchain = new PlusMinusChain();

                pmchain.addSon(new NodeOp(new Exp(a.CloneNewID(), new Num(2.0)), Op.Plus));

                TimesFracChain tfchain = new TimesFracChain();
                tfchain.addSon(new NodeOp(new Num(2.0), Op.Times));
                tfchain.addSon(new NodeOp(a.CloneNewID(), Op.Times));
                tfchain.addSon(new NodeOp(b.CloneNewID(), Op.Times));
                pmchain.addSon(new NodeOp(tfchain, op));

                pmchain.addSon(new NodeOp(new Exp(b.CloneNewID(), new Num(2.0)), Op.Plus));

                equation.saveRootsForStep(true);
                equation.currentStage.commentRootInd = rootInd;
                INode formula;
                // The formula shown matches the sign chosen for the middle term.
                if (op == Op.Plus) {
                    formula = NodeParser.Parse("(a+b)^2=a^2+2*a*b+b^2")[0];
                } else {
                    formula = NodeParser.Parse("(a-b)^2=a^2-2*a*b+b^2")[0];
                }
                equation.currentStage.setComment(SolverLocalizer.getApplyingFormula(), null, formula);

                MathEngine.replace(pmchain, root, equation.currentStage.getRoots());
                return true;
            }
        }
        return false;
    }

}
