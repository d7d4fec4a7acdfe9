package common.Engine.Solver.Solvers;
import common.Engine.Equation;
import common.Engine.FingerLocalizer;
import common.Engine.MathContext;
import common.Engine.MathEngine;
import common.Engine.Monom;
import common.Engine.Relation;
import common.Engine.ReplaceException;
import common.Engine.Solver.FingerMove;
import common.Engine.Solver.SolverLocalizer;
import common.Engine.Solver.SolverStepRes;
import common.Engine.Solver.enumSolveEqStatus;
import common.Markings.AssignMarking;
import common.Markings.Marking;
import common.Markings.MoveSideMarking;
import common.MathNodes.ChainOp;
import common.MathNodes.INode;
import common.MathNodes.Minus;
import common.MathNodes.NodeType;
import common.MathNodes.Num;
import common.MathNodes.NumType;
import common.MathNodes.Op;
import common.MathNodes.Plus;
import common.MathNodes.PlusMinusChain;
import common.MathNodes.TimesFracChain;
import common.MathNodes.Var;
import common.MathNodes.enumRepMethod;

import java.util.Vector;

public class MathSolver {

	/**
	 * Moves one term from fromSide to toSide as a single recorded step; varName null or "num"
	 * targets numbers, "any" takes any term, other names target terms of that variable. Returns
	 * Failed when nothing matched.
	 */
	static enumSolveEqStatus findAndMove(INode fromSide, INode toSide, String varName,
			int rootInd, Equation equation) {
		MoveSideMarking marking;

		if (varName == null || varName.equalsIgnoreCase("num")) {
			if (fromSide.isZero())// If no numbers on fromSide.
				return enumSolveEqStatus.Failed;

			if (fromSide.isNum()) {
				Num num = (Num) fromSide;
				FingerMove fm = FingerMove.toOtherSideOver(fromSide, FingerLocalizer.getMoveNumsToOneSide());
				equation.setFingerMove(fm);
				// A negative number is moved by adding its absolute value, e.g. -3 on the left
				// becomes toSide+3, instead of writing toSide-(-3).
				if (num.GetNumTypeValue().Value < 0) {
					Num neg = new Num(num.GetNumTypeValue().negative());
					// Roots are saved before any replace so the step shows the state prior to the
					// move.
					equation.saveRootsForStep();
					equation.setLastMarking(new MoveSideMarking(rootInd));
					equation.setLastComment(SolverLocalizer.getAddNode(), Op.Plus,
							neg.Clone(), rootInd);
					// The term is first zeroed in place on its side, then the opposite operation
					// is applied to toSide, keeping both sides balanced.
					MathEngine.replace(new Num(0.0), fromSide, equation.currentStage.getRoots());
					MathEngine.replace(new Plus(toSide.Clone(), neg), toSide, equation.currentStage.getRoots());
					return enumSolveEqStatus.OK;
				} else {
					equation.saveRootsForStep();
					equation.setLastMarking(new MoveSideMarking(rootInd));
					equation.setLastComment(SolverLocalizer.getSubtractNode(), Op.Minus, num.Clone(),
							rootInd);
					MathEngine.replace(new Num(0.0), fromSide, equation.currentStage.getRoots());
					MathEngine.replace(new Minus(toSide.Clone(), num.Clone()), toSide, equation.currentStage.getRoots());
					return enumSolveEqStatus.OK;
				}
			}
		}
		// A null varName reaches this line when fromSide is not a bare Num, so compareTo would
		// throw here.
		if (varName.compareTo("any") == 0) {
			if (fromSide.isZero())// If no numbers on fromSide.
				return enumSolveEqStatus.Failed;
			MathEngine.getPlusMinusElement(fromSide);
		} else {
			if (fromSide.isVar() && ((Var) fromSide).getName().equalsIgnoreCase(varName)) {
				FingerMove fm = FingerMove.toOtherSideOver(fromSide, FingerLocalizer.getMoveVarsToOneSide());
				equation.setFingerMove(fm);
				equation.saveRootsForStep();
				marking = new MoveSideMarking(rootInd);
				marking.setFrom(fromSide);
				equation.setLastMarking(marking);
				equation.setLastComment(SolverLocalizer.getSubtractNode(), Op.Minus, fromSide.Clone(),
						rootInd);
				MathEngine.replace(new Num(0.0), fromSide, equation.currentStage.getRoots());
				MathEngine.replace(new Minus(toSide.Clone(), fromSide), toSide, equation.currentStage.getRoots());
				return enumSolveEqStatus.OK;
			}
			Monom m;		
			m = Monom.create(fromSide);
			if (m != null && m.getVarPower(varName) != null) {
				FingerMove fm = FingerMove.toOtherSideOver(fromSide, FingerLocalizer.getMoveVarsToOneSide());
				equation.setFingerMove(fm);
				equation.saveRootsForStep();
				marking = new MoveSideMarking(rootInd);
				marking.setFrom(fromSide);
				equation.setLastMarking(marking);
				equation.setLastComment(SolverLocalizer.getSubtractNode(), Op.Minus, fromSide.Clone(),
						rootInd);
				MathEngine.replace(new Num(0.0), fromSide, equation.currentStage.getRoots());
				MathEngine.replace(new Minus(toSide.Clone(), fromSide), toSide, equation.currentStage.getRoots());
				return enumSolveEqStatus.OK;
			}
		}
		// Else - need to extract varName from fromSide,
		// and then, according to the extracted element, add or subtract it on toSide.
		// For example - if the extracted element is 3, then toSide becomes toSide-3.
		marking = new MoveSideMarking(rootInd);
		// The first call only searches (extract is false), so the tree is left unchanged and no
		// step is saved when nothing is found.
		INode node = findAndExtract(fromSide, varName,
				equation.currentStage.getRoots(), marking, false, equation);
		if (node != null) {
			// The step is saved only after a match is known; the second call then removes the term
			// from the tree.
			equation.saveRootsForStep();
			node = findAndExtract(fromSide, varName, equation.currentStage.getRoots(),
					marking, true, equation);
			// The extracted node already carries the sign of its chain position, e.g. "- 3" in a
			// chain comes back as the number -3.
			if (node.isNum()) {
				Num num = (Num) node;
				if (num.GetNumTypeValue().Value < 0) {
					Num neg = new Num(num.GetNumTypeValue().negative());
					equation.setLastMarking(marking);
					equation.setLastComment(SolverLocalizer.getAddNode(), Op.Plus, neg.Clone(),
							rootInd);
					MathEngine.replace(new Plus(toSide.Clone(), neg), toSide, equation.currentStage.getRoots());
					return enumSolveEqStatus.OK;
				} else {
					equation.setLastMarking(marking);
					equation.setLastComment(SolverLocalizer.getSubtractNode(), Op.Minus,
							node.Clone(), rootInd);
					MathEngine.replace(new Minus(toSide.Clone(), node), toSide, equation.currentStage.getRoots());
					return enumSolveEqStatus.OK;
				}
			} else {
				// When the node has a simple negated form it is added, avoiding a double negative
				// on toSide.
				INode neg = MathEngine.isEasilyNegated(node);
				if (neg != null) {
					equation.setLastComment(SolverLocalizer.getAddNode(), Op.Plus,
							neg.Clone(), rootInd);
					equation.setLastMarking(marking);
					MathEngine.replace(new Plus(toSide.Clone(), neg), toSide, equation.currentStage.getRoots());
				} else {
					equation.setLastComment(SolverLocalizer.getSubtractNode(), Op.Minus,
							node.Clone(), rootInd);
					equation.setLastMarking(marking);
					MathEngine.replace(new Minus(toSide.Clone(), node), toSide, equation.currentStage.getRoots());
				}
				return enumSolveEqStatus.OK;
			}
		}
		return enumSolveEqStatus.Failed;
	}

	/**
	 * Extract varName from 'root'
	 * @param root - tree containing varName.
	 * @param varName - The var to extract. Can be "num"
	 * @param marking - receives the extracted node as its source.
	 * @param extract - if false, only searches without changing the tree.
	 * @return - The value of the extracted tree, or null if unsuccessful.
	 */
	private static INode findAndExtract(INode root, String varName, INode[] roots,
			MoveSideMarking marking, boolean extract, Equation equation) {
		if (varName.equalsIgnoreCase("num")) {
			if (root.isNumeric()) {
				if (extract) {
					FingerMove fm = FingerMove.toOtherSideOver(root,
							FingerLocalizer.getMoveNumsToOneSide());
					equation.setFingerMove(fm);
					marking.setFrom(root);
					MathEngine.replace(new Num(0.0), root, roots);
				}
			} else {
				if (root.GetNodeType() == NodeType.PlusMinusChain) {
					PlusMinusChain chain = (PlusMinusChain) root;
					for (int i = 0; i < chain.sons.length; i++) {
						if (chain.sons[i].node.isNumeric()) {
							if (extract) {
								FingerMove fm = FingerMove.toOtherSideOver(chain.sons[i].node,
										FingerLocalizer.getMoveNumsToOneSide());
								equation.setFingerMove(fm);
								INode n = chain.sons[i].node.Clone();
								// A son under Minus is returned negated so the caller sees its
								// signed value; numbers are negated directly, other nodes wrapped
								// in a unary Minus.
								if (chain.sons[i].op == Op.Minus) {
									if (n.isNum())
										n = new Num(((Num) n).GetNumTypeValue().negative());
									else
										n = new Minus(null, n);
								}
								marking.setFrom(chain.sons[i].node);
								chain.removeSon(i);
								// A chain left with no sons is replaced by 0 so the side keeps a
								// value.
								if (chain.sons.length == 0)
									MathEngine.replace(new Num(0.0), chain, roots);
								root = n;
							}
							return root;
						}
					}
				}
				root = null;
			}
		} else if (root.isVar() && ((Var) root).getName().equalsIgnoreCase(varName)) {
			if (extract) {
				FingerMove fm = FingerMove.toOtherSideOver(root, FingerLocalizer.getMoveVarsToOneSide());
				equation.setFingerMove(fm);
				marking.setFrom(root);
				MathEngine.replace(new Num(0.0), root, roots);
			}
		} else {
			if (root.GetNodeType() == NodeType.PlusMinusChain) {
				PlusMinusChain chain = (PlusMinusChain) root;
				for (int i = 0; i < chain.sons.length; i++) {
					if (MathEngine.dependsOn(chain.sons[i].node, varName)) {
						if (extract) {
							FingerMove fm = FingerMove.toOtherSideOver(chain.sons[i].node,
									FingerLocalizer.getMoveVarsToOneSide());
							equation.setFingerMove(fm);
							INode n = chain.sons[i].node.Clone();
							if (chain.sons[i].op == Op.Minus)
								n = new Minus(null, n);
							marking.setFrom(chain.sons[i].node);
							chain.removeSon(i);
							if (chain.sons.length == 0)
								MathEngine.replace(new Num(0.0), chain, roots);
							root = n;
						}
						return root;
					}
				}
				root = null;
			} else {
				// A product or a fraction chain of up to two sons counts as one term and is moved
				// as a whole.
				if (root.GetNodeType() == NodeType.times && MathEngine.dependsOn(root, varName)) {
					if (extract) {
						FingerMove fm = FingerMove.toOtherSideOver(root,
								FingerLocalizer.getMoveVarsToOneSide());
						equation.setFingerMove(fm);
						MathEngine.replace(new Num(0.0), root, roots);
					}
				} else if (root.GetNodeType() == NodeType.TimesFracChain &&
						MathEngine.dependsOn(root, varName) &&
						((TimesFracChain) root).sons.length <= 2) {
					if (extract) {
						FingerMove fm = FingerMove.toOtherSideOver(root,
								FingerLocalizer.getMoveVarsToOneSide());
						equation.setFingerMove(fm);
						MathEngine.replace(new Num(0.0), root, roots);
					}
				} else
					root = null;
			}
		}
		return root;
	}

	/**
	 * Finds var = dependentVal, and replaces all var with dependentVal in all tree, except the tree
	 * it was found in.
	 * @param rootIndex - The tree to search between its two sides.
	 * @return The replaced var.
	 * @throws ReplaceException
	 */
	private static String assign(Equation equation, int rootIndex) throws ReplaceException {
		if (rootIndex < 0 || rootIndex >= equation.currentStage.getRoots().length)
			return null;
		INode root = equation.currentStage.getRoots()[rootIndex];
		String strVarName;
		INode varNode;
		INode val;
		if (root.GetLeft().isVar()) {
			strVarName = ((Var) root.GetLeft()).getName();
			varNode = root.GetLeft();
			val = root.GetRight();
		} else if (root.GetRight().isVar()) {
			strVarName = ((Var) root.GetRight()).getName();
			val = root.GetLeft();
			varNode = root.GetRight();
		} else
			return null;
		equation.setFingerMove(FingerMove.click(varNode, FingerLocalizer.getAssign()));
		boolean rootRemoved = false;

		if (val.isNum()) {
		}

		boolean foundDep = false;

		for (int i = 0; i < equation.currentStage.getRoots().length; i++) {
			if (rootRemoved || i != rootIndex) {
				if (MathEngine.dependsOn(equation.currentStage.getRoots()[i], strVarName)) {
					foundDep = true;
					break;
				}
			}
		}
		// The step is saved before substituting, then saved again afterward so both states are
		// kept.
		equation.saveRootsForStep();
		if (foundDep) {
			equation.setLastComment(SolverLocalizer.getSubstitute()
					+ strVarName, null, null, 0);
			Marking marking = new AssignMarking(rootIndex);
			marking.setFrom(varNode);
			equation.setLastMarking(marking);

			for (int i = 0; i < equation.currentStage.getRoots().length; i++) {
				if (rootRemoved || i != rootIndex) {
					// The root holding the assignment is skipped so "x = val" is not rewritten
					// into "val = val".
					MathEngine.assignInSubtree(equation.currentStage.getRoots()[i], strVarName, val);
				}
			}
			equation.saveRootsForStep(true);
			return strVarName;
		}
		return null;
	}

	/**
	 * Returns a var that is different from varName.
	 */
	private static String differentVar(String varName, Vector<String> vars) {
		for (int i = 0; i < vars.size(); i++) {
			if (vars.get(i).equalsIgnoreCase(varName) == false)
				return vars.get(i);
		}
		return null;
	}

	/**
	 * Returns true if vars contains varName.
	 */
	private static boolean hasVar(String varName, Vector<String> vars) {
		for (int i = 0; i < vars.size(); i++) {
			if (vars.get(i).equalsIgnoreCase(varName))
				return true;
		}
		return false;
	}

	/**
	 * Reduces the rational numbers in all roots; the saved step is dropped if nothing changed.
	 */
	private static void finalizeNumbers(Equation equation) {
		// A step is saved up front; it is dropped again when no root reported a change.
		equation.saveRootsForStep(true);
		Vector<Integer> touched = new Vector<Integer>();
		boolean changed = false;
		for (int i = 0; i < equation.currentStage.getRoots().length; i++) {
			// Only roots whose reduced rationals exceed 1 in absolute value count as changed.
			if (finalizeNumbersRec(equation.currentStage.getRoots()[i])) {
				touched.add(i);
				changed = true;
			}
		}
		if (changed == false)
			equation.unsaveRootsForStep();
		else if (touched.size() > 0) {
		}
	}

	/**
	 * Reduces all rationals in root.
	 * @return true if a reduced rational has an absolute value above 1.
	 */
	private static boolean finalizeNumbersRec(INode root) {
		boolean changed = false;
		if (root.isVar()) {
			return changed;
		} else if (root.isNum() && root.isInt() == false) {
			Num n = (Num) root;
			if (n.GetRepMethod() == enumRepMethod.Rational) {
				n.setNumType(n.GetNumTypeValue().tzimtzum());
				// Reduction always happens, but a value with absolute value at most 1 does not
				// mark a change.
				if (Math.abs(n.GetNumTypeValue().Value) > 1)
					changed = true;
				return changed;
			}
			return changed;
		}
		boolean resL = false, resR = false, resChain = false;
		if (root.GetLeft() != null)
			resL = finalizeNumbersRec(root.GetLeft());
		if (root.GetRight() != null)
			resR = finalizeNumbersRec(root.GetRight());
		if (root instanceof ChainOp) {
			ChainOp chain = (ChainOp) root;
			for (int i = 0; i < chain.sons.length; i++) {
				resChain |= finalizeNumbersRec(chain.sons[i].node);
			}
		}
		changed = resL || resR || resChain;
		return changed;
	}

	/**
	 * Checks if it's necessary to multiply the mechanim of the vals by some factor.
	 * @param val - The value to test. Assumed to be from one of the vals' representations.
	 * @param vals - values of fractions.
	 */
	private static boolean needsMechaneMeshutaf(NumType val, NumType[] vals) {
		boolean differentMechane = false;
		int countMechaneNot1 = 0;
		for (int i = 0; i < vals.length; i++) {
			if (vals[i].Mechane != val.Mechane)
				differentMechane = true;
			if (vals[i].Mechane == 1)
				countMechaneNot1++;
		}
		return val.Mechane != 0 && val.Mechane != 1 && differentMechane
				&& vals.length - countMechaneNot1 > 1;
	}

	/**
	 * Returns true if the factors multiplied by the mechanim of the values all equal val's mechane.
	 */
	private static boolean factorsAreOK(int[] factors, NumType[] vals, NumType val) {
		for (int i = 0; i < factors.length; i++) {
			// Each factor times the value's Mechane must equal val's Mechane exactly, e.g. factors
			// {2,3} with Mechanim {3,2} match a Mechane of 6.
			if (factors[i] * vals[i].Mechane != val.Mechane)
				return false;
		}
		return true;
	}

	/**
	 * Returns false and leaves the tree alone if any number is in Double representation or has
	 * Mechane 0.
	 */
	public static boolean nicifyNumbers(Equation equation, INode root) {
		boolean changed = false;
		Vector<Num> numbers = new Vector<Num>();
		getNumbers(root, numbers);
		if (numbers.isEmpty())
			return changed;

		boolean allAreInt = true;
		for (int i = 0; i < numbers.size(); i++) {
			if (numbers.get(i).GetRepMethod() == enumRepMethod.Double ||
					numbers.get(i).GetMechane() == 0)
				return changed;
			NumType val = numbers.get(i).GetNumTypeValue();
			if (val.isInt() == false)
				allAreInt = false;
		}

		// Numbers rewritten here are those that are integer-valued but not stored as int, turning
		// them into plain Num values through GetMoneAsFrac divided by Mechane.
		if (allAreInt) {
			changed = false;
			for (int i = 0; i < numbers.size(); i++) {
				if (!numbers.get(i).isInt()) {
					NumType val = numbers.get(i).GetNumTypeValue();
					MathEngine.replace(new Num(val.GetMoneAsFrac() / val.Mechane), numbers.get(i),
							equation.currentStage.getRoots());
					changed = true;
				}
			}
		}
		return changed;
	}

	private static void getNumbers(INode root, Vector<Num> numbers) {
		if (root.isNum())
			numbers.add((Num) root);
		else if (root.GetNodeType() == NodeType.exp && root.isNumeric() == false)
			return;
		else {
			if (root.GetLeft() != null)
				getNumbers(root.GetLeft(), numbers);
			if (root.GetRight() != null)
				getNumbers(root.GetRight(), numbers);

			if (root instanceof ChainOp) {
				ChainOp chain = (ChainOp) root;
				for (int i = 0; i < chain.sons.length; i++) {
					getNumbers(chain.sons[i].node, numbers);
				}
			}
		}
	}

	/**
	 * Allows using 'remove01s' on nodes that are not an equation.
	 */
	public static INode remove01sInNode(INode node, MathContext context){
		// The node is cloned into a one-root equation, so the caller's tree is never modified.
		Equation equation = new Equation(new INode[] { node.Clone() }, Relation.AND);

		MathEngine.buildChains(equation, false, true);

		INode node1 = equation.currentStage.getRoots()[0];

		// The loop repeats until a pass changes nothing, capped at 19 passes because of the
		// pre-decrement.
		int itToGo = 20;
		boolean changed = true;
		while (changed && --itToGo > 0) {
			changed = false;
			SolverStepRes stepRes = remove01s(equation.currentStage.getRoots()[0], 0,
					equation, context);
			if (stepRes != null && stepRes.changed)
				changed = true;
			changed |= MathEngine.removeBogusChains(equation);
			if (context == MathContext.polynoms){
				collectExponentsRec(equation,equation.currentStage.getRoots()[0],0,false);
				MathEngine.coupleMultiplicationsRec(equation.currentStage.getRoots()[0]);
			}
			// A null step result or an Error status stops the loop and returns the tree as it is.
			if (stepRes == null || stepRes.status == enumSolveEqStatus.Error)
				return equation.currentStage.getRoots()[0];
		}

		return equation.currentStage.getRoots()[0];
	}
}
