package common.Engine;
import common.MathNodes.BaseNode;
import common.MathNodes.ChainOp;
import common.MathNodes.INode;
import common.MathNodes.NodeState;
import common.MathNodes.NodeType;
import common.MathNodes.Num;
import common.MathNodes.NumType;
import common.MathNodes.Op;
import common.MathNodes.PlusMinusChain;
import common.MathNodes.TimesFracChain;
import common.MathNodes.Var;
import common.MathNodes.enumRepMethod;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Structural tests and rewrites over INode expression trees: simplification, solved-state,
 * linearity and variable substitution.
 */
public class MathEngine {

	// ***************************************************************************
	public static boolean isSimplifiedMonom(INode node) {
		// A monom is accepted only if it flattens into one TimesFracChain; any other node type
		// leaves chain null and the answer is false.
		TimesFracChain chain = null;
		if (node.isVar()) {
			return true;
		}
		if (node.isNum()) {
			return true;
		}
		if (node.GetNodeType() == NodeType.times || node.GetNodeType() == NodeType.frac) {
			// The plain times/frac node is cloned before unfolding so the caller's tree is left
			// untouched.
			INode root = node.Clone();
			chain = new TimesFracChain();
			unfoldTimesFracChain(chain, Op.Times, root);
		} else if (node.GetNodeType() == NodeType.TimesFracChain) {
			chain = (TimesFracChain) node;
			INode[] roots = new INode[] { chain };
			// This call acts on the caller's own chain, and may replace roots[0] with a node that
			// is no longer a chain.
			chain.swallowChildChains(roots, true, new NodeState());
			if (roots[0].GetNodeType() != NodeType.TimesFracChain) {
				return false;
			}
			chain = (TimesFracChain) roots[0];
		}
		if (chain == null) {
			return false;
		}
		Vector<INode> underRoots = new Vector<INode>();
		Hashtable<String, Integer> vars = new Hashtable<String, Integer>();
		int numericsCount = 0;
		for (int i = 0; i < chain.sons.length; i++) {
			// A sqrt factor counts as a root and must itself be fully simplified; other numeric
			// factors count as coefficients.
			if (chain.sons[i].node.GetNodeType() == NodeType.sqrt) {
				if (!Radicals.isFullySimplifiedRadicals(chain.sons[i].node)) {
					return false;
				}
				underRoots.add(chain.sons[i].node);
			} else if (chain.sons[i].node.isNumeric()) {
				++numericsCount;
			}
			// A monom may hold no sum or difference anywhere inside its factors.
			if (hasPlusMinus(chain.sons[i].node)) {
				return false;
			}
			Vector<String> varsList = new Vector<String>();
			getVarsList(chain.sons[i].node, varsList);
			for (int j = 0; j < varsList.size(); j++) {
				String name = varsList.get(j);
				// The same variable in two factors (e.g. x*x) means the powers could still be
				// merged, so it is not simplified.
				if (vars.containsKey(name)) {
					return false;
				}
				vars.put(name, 1);
			}
		}
		// Check if there are more than one numeric coefficients
		if (numericsCount - underRoots.size() > 1) {
			return false;
		}
		// Check if there are mutual factors between sqrt factors
		if (underRoots.size() > 1) {
			for (int i = 0; i < underRoots.size() - 1; i++) {
				Monom m = Monom.create(underRoots.get(i));
				if (m != null) {
					// The inner loop starts at 1, not i+1, so pairs are tested in both orders and
					// j may equal i; a root that is not one compared with itself has a GCD that is
					// not one.
					for (int j = 1; j < underRoots.size(); j++) {
						Monom m1 = Monom.create(underRoots.get(j));
						if (m1 != null) {
							if (!Monom.monomGCD(m, m1).isOne()) {
								return false;
							}
						}
					}
				}
			}
		}
		return true;
	}

	// ***************************************************************************
	private static boolean hasPlusMinus(INode root) {
		if (root == null) {
			return false;
		}
		if (root.isVar() || root.isNum()) {
			return false;
		}
		if (root.GetLeft() != null && hasPlusMinus(root.GetLeft())) {
			return true;
		}
		if (root.GetRight() != null && hasPlusMinus(root.GetRight())) {
			return true;
		}
		if (root.GetNodeType() == NodeType.plus || root.GetNodeType() == NodeType.minus) {
			// A plus or minus with one missing operand is unary, so it does not count as a sum.
			return root.GetLeft() != null && root.GetRight() != null;
		}
		if (root.GetNodeType() == NodeType.PlusMinusChain) {
			// A PlusMinusChain with a single son is only a signed term, not a sum.
			if (((PlusMinusChain) root).sons.length > 1) {
				return true;
			}
		}
		if (root instanceof ChainOp) {
			ChainOp chain = (ChainOp) root;
			for (int i = 0; i < chain.sons.length; i++) {
				if (hasPlusMinus(chain.sons[i].node)) {
					return true;
				}
			}
		}
		return false;
	}

	// ***************************************************************************
	public static boolean isSolved(INode[] roots, Equation equation, MathContext context) {
		// An empty array counts as not solved, unlike allSolved, which returns true for no roots.
		if (roots.length == 0) {
			return false;
		}
		for (int i = 0; i < roots.length; i++) {
			if (!isSolved(roots[i], equation, context)) {
				return false;
			}
		}
		return true;
	}

	// ***************************************************************************
	public static boolean isSolved(INode root, Equation equation, MathContext context) {
		if (root == null) {
			return false;
		}
		// A plain expression, with no equality, counts as solved once it is fully simplified.
		if (!root.isEqualityOp()) {
			return isFullySimplified(root, equation, context);
		}
		if ((root.GetLeft().isZero()) && (root.GetRight().isZero())) {
			return true;
		}
		// Solved forms are var = number or fraction, number = var, 0 = 0, or two equal numerics.
		if ((root.GetLeft().isVar()) && (isNumOrFrac(root.GetRight()))) {
			return true;
		}

		if (root.GetLeft().isVar() && root.GetRight().GetNodeType() == NodeType.sqrt) {
			// x = sqrt(..) is final only in the radicals context, and only when the radicand is
			// numeric.
			if (context != MathContext.radicals) return false;
			else {
				if (root.GetRight().GetLeft().isNumeric()) {
					try {
						NumType val = root.GetRight().Eval();
						// A non-integer value means the root cannot be removed, e.g. sqrt(2);
						// sqrt(9) evaluates to 3 and must still be reduced.
						if (!val.isInt()) {
							return true;
						} else {
							return false; // an integer root can still be simplified
						}
					} catch (Exception e) {
						// If the value cannot be evaluated, the equation is treated as not solved.
						return false;
					}
				}
			}
		}

		if (isNumOrFrac(root.GetLeft()) && root.GetRight().isVar()) {
			return true;
		}
		if (root.GetLeft().isNumeric() && root.GetRight().isNumeric()) {
			if (root.GetLeft().isEqual(root.GetRight())) {
				return true;
			}
		}
		return false;
	}

	// ***************************************************************************
	public static boolean allSolved(INode[] roots, Equation equation, MathContext context) {
		for (int i = 0; i < roots.length; i++) {
			if (!isSolved(roots[i], equation, context)) {
				return false;
			}
		}
		return true;
	}

	// ***************************************************************************
	public static FracRepresentation asFrac(INode node) {
		// Splits a node into numerator (mone) and denominator (mechane); the denominator is One
		// when there is no division.
		FracRepresentation res = new FracRepresentation();
		if (node.isVar()) {
			res.mone = node.Clone();
			res.mechane = Num.One();
		} else if (node.isNum()) {
			Num n = (Num) node;
			if ((n.GetRepMethod() == enumRepMethod.Rational || n.GetRepMethod() == enumRepMethod.IntFrac)
					&& n.GetMechane() != 1) {
				res.mone = new Num(n.GetMone());
				res.mechane = new Num(n.GetMechane());
			} else {
				res.mone = node.Clone();
				res.mechane = Num.One();
			}
		} else if (node.GetNodeType() == NodeType.frac) {
			res.mone = node.GetLeft().Clone();
			res.mechane = node.GetRight().Clone();
		} else if (node.GetNodeType() == NodeType.TimesFracChain) {
			TimesFracChain chain = (TimesFracChain) node;
			if (chain.sons.length == 1) {
				if (chain.sons[0].op == Op.Times) {
					res = asFrac(chain.sons[0].node);
				} else {
					// A chain with a single Frac son is 1/son, e.g. the son y gives 1 over y.
					res.mone = Num.One();
					res.mechane = chain.sons[0].node.Clone();
				}
			} else {
				// Times sons go to the numerator and Frac sons to the denominator; each side is
				// then reduced to One or to its single son.
				res.mone = new TimesFracChain(null);
				res.mechane = new TimesFracChain(null);
				for (int i = 0; i < chain.sons.length; i++) {
					if (chain.sons[i].op == Op.Times) {
						((TimesFracChain) res.mone).addSon(chain.sons[i].node.Clone(), Op.Times);
					} else {
						((TimesFracChain) res.mechane).addSon(chain.sons[i].node.Clone(), Op.Times);
					}
				}
				if (((TimesFracChain) res.mone).sons.length == 0) {
					res.mone = Num.One();
				} else if (((TimesFracChain) res.mone).sons.length == 1) {
					res.mone = ((TimesFracChain) res.mone).sons[0].node;
				}
				if (((TimesFracChain) res.mechane).sons.length == 0) {
					res.mechane = Num.One();
				} else if (((TimesFracChain) res.mechane).sons.length == 1) {
					res.mechane = ((TimesFracChain) res.mechane).sons[0].node;
				}
			}
		} else if (node.GetNodeType() == NodeType.PlusMinusChain) {
			PlusMinusChain chain = (PlusMinusChain) node;
			if (chain.sons.length == 1) {
				res = asFrac(chain.sons[0].node);
				// A lone negated term keeps its sign by multiplying the numerator by -1.
				if (chain.sons[0].op != Op.Plus) {
					res.mone = TimesFracChain.createTimes(Num.MinusOne(), res.mone.Clone());
				}
				return res;
			}
			// A sum of more than one term is kept whole over a denominator of 1.
			res.mone = node.Clone();
			res.mechane = Num.One();
		} else {
			res.mone = node.Clone();
			res.mechane = Num.One();
		}
		return res;
	}

	// *******************************************************************************
	/** Takes each var from assignHash and replaces it in subtree */
	public static INode assignInSubtree(INode subtree, Hashtable<String, INode> assignHash) throws ReplaceException {
		INode[] trees = new INode[] { subtree };
		Vector<INode> assignments = new Vector<INode>();
		Vector<INode> oldNodes = new Vector<INode>();
		// trees is passed as an array so that replace() can swap the root itself when the subtree
		// is just the variable.
		assignRec(subtree, assignHash, trees, assignments, oldNodes);
		return trees[0];
	}

	// *******************************************************************************
	private static boolean assignRec(INode head, Hashtable<String, INode> assignHash, INode[] roots,
			Vector<INode> assignments, Vector<INode> oldNodes) throws ReplaceException {
		if (head.isVar()) {
			String varName = ((Var) head).getName();
			if (assignHash.containsKey(varName)) {
				// Each use gets its own clone with new IDs, so two places in the tree never share
				// one node.
				INode c = assignHash.get(varName).Clone();
				// IDs are renewed before the clone is linked into the tree.
				BaseNode.replaceIDs(c);
				replace(c, head, roots);
				oldNodes.add(head.cloneWithPos());
				assignments.add(c);
				// A replaced variable is a leaf, so there is nothing below it to search.
				return true;
			}
		}
		boolean changed = false;
		if (head.GetLeft() != null && assignRec(head.GetLeft(), assignHash, roots, assignments, oldNodes)) {
			changed = true;
		}
		if (head.GetRight() != null && assignRec(head.GetRight(), assignHash, roots, assignments, oldNodes)) {
			changed = true;
		}
		if (head instanceof ChainOp) {
			ChainOp chain = (ChainOp) head;
			for (int i = 0; i < chain.sons.length; i++) {
				if (assignRec(chain.sons[i].node, assignHash, roots, assignments, oldNodes)) {
					changed = true;
				}
			}
			if (changed && head instanceof TimesFracChain) {
				// Once a son has changed, the chain's coupled flag is cleared.
				INode headChain = (TimesFracChain) head;
				((TimesFracChain) headChain).coupled = false;
			}
		}
		return changed;
	}

	// *******************************************************************************
	public static INode assignInSubtree(INode subtree, String varName, INode exp) throws ReplaceException {
		INode[] trees = new INode[] { subtree };
		Vector<INode> assignments = new Vector<INode>();
		Vector<INode> oldNodes = new Vector<INode>();
		assignRec(subtree, varName, exp, trees, assignments, oldNodes);
		return trees[0];
	}

	// *******************************************************************************
	public static boolean assignRec(INode head, String varName, INode node, INode[] roots, Vector<INode> assignments,
			Vector<INode> oldNodes) throws ReplaceException {
		boolean changed = false;
		// Variable names must match exactly and are case sensitive.
		if (head.isVar() && ((Var) head).getName().compareTo(varName) == 0) {
			INode c = node.Clone();
			BaseNode.replaceIDs(c);
			replace(c, head, roots);
			oldNodes.add(head.cloneWithPos());
			assignments.addElement(c);
			changed = true;
		} else {
			if (head.GetLeft() != null && assignRec(head.GetLeft(), varName, node, roots, assignments, oldNodes)) {
				changed = true;
			}
			if (head.GetRight() != null && assignRec(head.GetRight(), varName, node, roots, assignments, oldNodes)) {
				changed = true;
			}
			if (head instanceof ChainOp) {
				ChainOp chain = (ChainOp) head;
				for (int i = 0; i < chain.sons.length; i++) {
					if (assignRec(chain.sons[i].node, varName, node, roots, assignments, oldNodes)) {
						changed = true;
					}
				}
				if (changed && head instanceof TimesFracChain) {
					((TimesFracChain) head).coupled = false;
				}
			}
		}
		return changed;
	}

	// *******************************************************************************
	public static enumEquationType getEquationType(INode[] roots) {
		// Several roots form a system only if every one is linear; one non-linear root makes the
		// type unknown (null).
		if (roots.length != 1) {
			for (int i = 0; i < roots.length; i++) {
				if (!isLinearEquation(roots[i]).isSolvable) {
					return null;
				}
			}
			return enumEquationType.MultipleLinear;
		}
		ExpStatus linear = isLinearEquation(roots[0]);
		if (linear.isSolvable) {
			return enumEquationType.BasicLinear;
		}

		// A single equation that is not linear is tested for trig; the linear test comes first.
		if (isTrigo(roots[0], true)) {
			return enumEquationType.Trigo;
		}

		return null;
	}

	// ***********************************************************************************************
	public static ExpStatus isLinearExpression(INode head, boolean hasAbs) {
		// The int in ExpStatus holds a reason code: 0 means linear, 2 is a product of two variable
		// factors, 3 is division by a non-numeric, 4 is more than one non-numeric factor, and 5 is
		// an unsupported node.
		if (head.isNumeric()) {
			return new ExpStatus(true, 0, hasAbs);
		} else if (head.GetNodeType() == NodeType.Abs) {
			// Once an Abs is entered, hasAbs stays true for the whole subtree below it.
			return isLinearExpression(head.GetLeft(), true);
		} else if (head.isVar()) {
			return new ExpStatus(true, 0, hasAbs);
		}
		// Handle Unary minus
		if (head.GetLeft() == null && head.GetRight() != null) {
			return isLinearExpression(head.GetRight(), hasAbs);
		}
		if (head.GetLeft() != null && head.GetRight() == null) {
			return isLinearExpression(head.GetLeft(), hasAbs);
		}
		ExpStatus status;
		if (head.GetNodeType() == NodeType.plus || head.GetNodeType() == NodeType.minus) {
			ExpStatus leftStatus = head.GetLeft() == null ? new ExpStatus(true, 0, hasAbs)
					: isLinearExpression(head.GetLeft(), hasAbs);
			status = leftStatus.and(head.GetRight() == null ? new ExpStatus(true, 0, hasAbs)
					: isLinearExpression(head.GetRight(), hasAbs));
		} else if (head.GetNodeType() == NodeType.PlusMinusChain) {
			PlusMinusChain chain = (PlusMinusChain) head;
			for (int i = 0; i < chain.sons.length; i++) {
				status = isLinearExpression(chain.sons[i].node, hasAbs);
				if (!status.isSolvable) {
					return status;
				}
			}
			return new ExpStatus(true, 0, hasAbs);
		} else if (head.GetNodeType() == NodeType.times) {
			status = isLinearExpression(head.GetLeft(), hasAbs);
			if (status.isSolvable) {
				status = isLinearExpression(head.GetRight(), hasAbs);
				if (status.isSolvable) {
					Vector<String> lvars = new Vector<String>();
					getVarsList(head.GetLeft(), lvars);
					Vector<String> rvars = new Vector<String>();
					getVarsList(head.GetRight(), rvars);
					// x*y or x*x is not linear; each side may hold at most one variable use in
					// total.
					if (rvars.size() + lvars.size() > 1) {
						status = new ExpStatus(false, 2, hasAbs);
					} else {
						status = new ExpStatus(true, 0, hasAbs);
					}
				}
			}
		} else if (head.GetNodeType() == NodeType.TimesFracChain) {
			TimesFracChain chain = (TimesFracChain) head;
			int countLinears = 0;
			for (int i = 0; i < chain.sons.length; i++) {
				if (!chain.sons[i].node.isNumeric()) {
					// Dividing by a non-numeric term, such as 1/x, is never linear.
					if (chain.sons[i].op == Op.Frac) {
						return new ExpStatus(false, 3, hasAbs);
					}
					status = isLinearExpression(chain.sons[i].node, hasAbs);
					if (!status.isSolvable) {
						return status;
					} else {
						++countLinears;
						if (countLinears > 1) {
							return new ExpStatus(false, 4, hasAbs);
						}
					}
				}
			}
			return new ExpStatus(true, 0, hasAbs);
		} else if (head.GetNodeType() == NodeType.Abs) {
			if (head.GetLeft().isNumeric()) {
				status = new ExpStatus(true, 0, hasAbs);
			} else {
				status = new ExpStatus(false, 5, hasAbs);
			}

		} else {
			status = new ExpStatus(false, 5, hasAbs);
		}
		return status;
	}

	// ***************************************************************************
	public static ExpStatus isLinearEquation(INode root) {
		// Only an equal node is checked; any other relation gets reason code 1.
		if (root.GetNodeType() != NodeType.equal) {
			return new ExpStatus(false, 1, false);
		}
		ExpStatus leftStatus = root.GetLeft() == null ? new ExpStatus(true, 0, false) : isLinearExpression(root.GetLeft(), false);
		ExpStatus status = leftStatus.and(root.GetRight() == null ? new ExpStatus(true, 0, false)
				: isLinearExpression(root.GetRight(), false));
		return status;
	}

	// ***************************************************************************
	public static boolean isLogarithms(INode head, boolean allowNumerics) {
		if (head.GetNodeType() == NodeType.ln) {
			// When allowNumerics is true, a ln or log of a pure numeric, such as ln(2), does not
			// count as a logarithm.
			return !allowNumerics || !head.isNumeric();
		}
		if (head.GetNodeType() == NodeType.log) {
			return !allowNumerics || !head.isNumeric();
		}
		// The constant E counts as logarithmic even with numerics allowed.
		if (head.GetNodeType() == NodeType.E) {
			return true;
		}
		if (head.GetLeft() != null && isLogarithms(head.GetLeft(), allowNumerics)) {
			// If a child matches, the parent is rejected when it is fully numeric, so numeric-only
			// subtrees never count.
			return !allowNumerics || !head.isNumeric();
		}
		if (head.GetRight() != null && isLogarithms(head.GetRight(), allowNumerics)) {
			return !allowNumerics || !head.isNumeric();
		}
		if (head instanceof ChainOp) {
			ChainOp chain = (ChainOp) head;
			for (int i = 0; i < chain.sons.length; i++) {
				if (isLogarithms(chain.sons[i].node, allowNumerics)) {
					return true;
				}
			}
		}
		return false;
	}

	// ***************************************************************************
	public static boolean isTrigo(INode head, boolean allowNumerics) {
		if (head.GetNodeType() == NodeType.sin) {
			return !allowNumerics || !head.isNumeric();
		}
		if (head.GetNodeType() == NodeType.cos) {
			return !allowNumerics || !head.isNumeric();
		}
		if (head.GetNodeType() == NodeType.tan) {
			return !allowNumerics || !head.isNumeric();
		}
		if (head.GetLeft() != null && isTrigo(head.GetLeft(), allowNumerics)) {
			return true;
		}
		if (head.GetRight() != null && isTrigo(head.GetRight(), allowNumerics)) {
			return true;
		}
		if (head instanceof ChainOp) {
			ChainOp chain = (ChainOp) head;
			for (int i = 0; i < chain.sons.length; i++) {
				if (isTrigo(chain.sons[i].node, allowNumerics)) {
					return true;
				}
			}
		}
		return false;
	}

	// ***********************************************************************************************
	// A*B, if A==1, returns B
	public static INode timesIfNeeded(INode left, INode right) {
		// A null operand counts as 1, so the other operand is returned as it is, and a null may be
		// returned when both are null.
		if (left == null || left.isOne()) {
			return right;
		}
		if (right == null || right.isOne()) {
			return left;
		}
		TimesFracChain chain = new TimesFracChain();
		chain.addSon(left, Op.Times);
		chain.addSon(right, Op.Times);
		return chain;
	}

	// ***************************************************************************
	// A*B*C, if A==1 doesn't add it
	public static INode timesIfNeeded(INode n1, INode n2, INode n3) {
		// This always returns a chain, which may be empty or hold a single son when the other
		// operands are 1 or null.
		TimesFracChain res = new TimesFracChain();
		if (n1 != null && !n1.isOne()) {
			res.addSon(n1, Op.Times);
		}
		if (n2 != null && !n2.isOne()) {
			res.addSon(n2, Op.Times);
		}
		if (n3 != null && !n3.isOne()) {
			res.addSon(n3, Op.Times);
		}
		return res;
	}

	// ***************************************************************************
	public static boolean hasBraces(INode root) {
		// This is true if any node in the subtree is marked as needing braces.
		if (root.getNeedsBraces()) {
			return true;
		}
		if (root.GetLeft() != null && hasBraces(root.GetLeft())) {
			return true;
		}
		if (root.GetRight() != null && hasBraces(root.GetRight())) {
			return true;
		}
		if (root instanceof ChainOp) {
			ChainOp chain = (ChainOp) root;
			for (int i = 0; i < chain.sons.length; i++) {
				if (hasBraces(chain.sons[i].node)) {
					return true;
				}
			}
		}
		return false;
	}

}
