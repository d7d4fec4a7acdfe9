/*
 * Replaces one root of an equation's current stage with one or more new roots. Each factory fills
 * resultingEquation, either with parsed template equations or with cloned subtrees, and fills an
 * assignment table that maps template names such as a, b and c to real nodes. apply() substitutes
 * that table into each resulting node. It then splices the results into the stage's root array
 * where the root whose ID matches rootID stood, and refreshes every root's braces and display
 * sizes. The constructor is private, so instances come only from the factories.
 */
package common.Engine;

import common.MathNodes.Eq;
import common.MathNodes.INode;
import common.MathNodes.Num;
import common.MathNodes.Var;
import common.Parser.NodeParser;
import common.Utilities.Utils;

import java.util.Hashtable;
import java.util.Vector;

public class EquationFormula {
	public String title = null;
	public String rootID = null; // which root of the current equation is effected by the formula
	public INode[] resultingEquation = null; // what replaces this root
	/**
	 * Maps placeholder names in resultingEquation to the nodes substituted during apply;
	 * OperatorFormula and SplitRoot leave it empty.
	 */
	public Hashtable<String, INode> assignment = null;
	
	private EquationFormula(String rootID) {
		assignment = new Hashtable<String, INode>();
		this.rootID = rootID;
	}
	
	/**
	 * Returns false and changes nothing when no root's ID matches rootID, compared
	 * case-insensitively. resultingEquation is overwritten with the assigned nodes, so a second
	 * apply works on already-substituted nodes.
	 */
	public boolean apply(Equation equation) {
		boolean applied = false;
		
		int rootInd = -1;
		int i;
		for (i=0; i<equation.currentStage.getRoots().length; i++) {
			if (equation.currentStage.getRoots()[i].getID().equalsIgnoreCase(rootID)) {
				rootInd = i;
				break;
			}
		}
		
		if (rootInd>=0) {
			INode node = equation.currentStage.getRoots()[rootInd];
			
			// assign
			for (i=0; i<resultingEquation.length; i++) {
				try {
					// A failing substitution is swallowed, and that entry keeps its unassigned
					// form.
					resultingEquation[i] = MathEngine.assignInSubtree(resultingEquation[i], assignment);
				} catch(Exception exc) { }
			}
			
			// replace
			if (resultingEquation.length == 1) {
				equation.currentStage.getRoots()[rootInd] = resultingEquation[0];
			} else {
				// if we have only one equation, then replace it with everything
				// instead of replacing with double brackets inside the root
				if (equation.currentStage.getRoots().length == 1) {
					// The stage's only root gives way to the whole result array, which the stage
					// then holds by reference.
					equation.currentStage.setRoots(resultingEquation);
				} else {
					Vector<INode> roots = new Vector<INode>();
					for (i=0; i<equation.currentStage.getRoots().length; i++) roots.add(equation.currentStage.getRoots()[i]);
					roots.remove(rootInd);
					// Inserting in reverse at the same index keeps the results in order: roots
					// [R0,R1,R2] with rootInd 1 and results [A,B] become [R0,R2], then [R0,B,R2],
					// then [R0,A,B,R2].
					for (i=resultingEquation.length-1; i>=0; i--) roots.add(rootInd,resultingEquation[i]);
					// setRoots installs an empty array of the right size, and copyInto then fills
					// that same array.
					equation.currentStage.setRoots(new INode[roots.size()]);
					roots.copyInto(equation.currentStage.getRoots());
				}
			}
			
			// refresh braces and display sizes of all roots
			for (i=0; i<equation.currentStage.getRoots().length; i++) {
				// The splice changes tree shapes, so braces and cached sizes are recomputed for
				// every root, not only the replaced one.
				equation.currentStage.getRoots()[i].setNeedsBracesRec(null, true);
				equation.currentStage.getRoots()[i].getDisplay().invalidateSizeSubTree();
			}
			applied = true;
		}
		
		return applied;
	}

	public static EquationFormula OperatorFormula(String rootID, INode replacement, String title) {
		EquationFormula res = new EquationFormula(rootID);
		res.title = title;
		res.resultingEquation = new INode[] { replacement };
		return res;
	}
	
	/**
	 * Parses two equations, varName_1 and varName_2, holding the plus and minus roots of the
	 * quadratic formula, and separated by the <newline> token. The coefficient nodes are bound to
	 * a, b and c for apply. Returns null if parsing throws.
	 */
	public static EquationFormula QuadraticFormula(String rootID, String varName, INode a, INode b, INode c) {
		EquationFormula res = new EquationFormula(rootID);
		res.title = "Formula";
		res.resultingEquation = new INode[2];
		
		try {
			res.resultingEquation = NodeParser.Parse(varName+"_1=(-b+sqrt(b^2-4*a*c))/(2*a)<newline>"+
					varName+"_2=(-b-sqrt(b^2-4*a*c))/(2*a)");
		} catch (Exception exc) {
			return null;
		}
		
		res.assignment.put("a", a);
		res.assignment.put("b", b);
		res.assignment.put("c", c);
		return res;
	}
	
	/**
	 * Builds varNew1=a and varNew2=-a, with a bound to numericSqrt; returns null if parsing
	 * throws.
	 */
	public static EquationFormula RootBothSides(String rootID, String varName, String varNew1, String varNew2, INode numericSqrt) {
		EquationFormula res = new EquationFormula(rootID);
		res.title = "Root";
		res.resultingEquation = new INode[2];
		
		try {
			res.resultingEquation = NodeParser.Parse(varNew1+"=a<newline>"+varNew2+"=-a");
		} catch (Exception exc) {
			return null;
		}
		
		res.assignment.put("a", numericSqrt);
		return res;
	}

	/**
	 * Splits one root into two equations. The first is a clone of root with the node carrying
	 * nodeToSplit's ID removed and varName renamed to varNew1. The second sets nodeToSplit equal
	 * to zero and renames varName to varNew2.
	 */
	public static EquationFormula SplitRoot(INode root, INode nodeToSplit, String varName, String varNew1, String varNew2) {
		EquationFormula res = new EquationFormula(root.getID());
		res.title = "Split";
		res.resultingEquation = new INode[2];
		
		// kill the term to be separated from the root
		res.resultingEquation[0] = MathEngine.cloneWithPos(root);
		MathEngine.killNode(nodeToSplit.getID(), res.resultingEquation); 
		
		// assign the main var (e.g. x_1)
		try {
			res.resultingEquation[0] = MathEngine.assignInSubtree(res.resultingEquation[0], varName, new Var(varNew1, Utils.GetNextID()));
		} catch (Exception exc) {
			// should never happen
			return null;
		}
		
		// build the second equation and assign the second var (e.g. x_2)
		res.resultingEquation[1] = new Eq(nodeToSplit.CloneNewID(), new Num(0.0));
		try {
			res.resultingEquation[1] = MathEngine.assignInSubtree(res.resultingEquation[1], varName, new Var(varNew2, Utils.GetNextID()));
		} catch (Exception exc) {
			// should never happen
			return null;
		}
		
		return res;
	}
}
