/*
 * Builds and holds the tips for the current equation stage, keyed by node ID in one shared table.
 * refresh clears the table and marks which roots are solved. It then adds assignment, solved,
 * formula, root split, square root and both-sides operator tips, in that order, and a later tip
 * for the same ID replaces an earlier one. Lookups and the bounding-box helper read the table, so
 * they reflect the last refresh.
 */
package common.MathMagics.Tips;

import com.codename1.ui.geom.Rectangle;

import common.Engine.Equation;
import common.Engine.EquationFormula;
import common.Engine.MathEngine;
import common.Engine.ReplaceException;
import common.MathMagics.Display.MathSession;
import common.MathMagics.Engine.MathInteractive;
import common.MathMagics.Engine.Transitions.MathTransition;
import common.MathNodes.Eq;
import common.MathNodes.INode;
import common.MathNodes.NodeType;
import common.MathNodes.Var;

import java.util.Hashtable;

public class TipsBank {
	
	private static Hashtable<String, ITip> tipHash = new Hashtable<String, ITip>();
	private static boolean needsRefreshing = true;
	/**
	 * One flag per root, set anew by each refresh that finds roots.
	 */
	public static boolean[] solved = null;
	
	/**
	 * Returns whatever tip is stored for the node's ID, not only assignment tips.
	 */
	public static ITip getAssignTip(INode node) {
		return (tipHash.containsKey(node.getID()) ? tipHash.get(node.getID()) : null);
	}
	
	public static boolean getNeedsRefreshing()
	{
		return needsRefreshing;
	}
	
	public static void setNeedsRefreshing(boolean val)
	{
		needsRefreshing = val;
	}
	
	/**
	 * An empty or missing stage leaves the table empty and both the refresh flag and solved
	 * unchanged.
	 */
	public static void refresh(Equation equation)
	{
		tipHash.clear();
		
		if(equation != null && (equation.currentStage != null) && (equation.currentStage.getRoots() != null) && (equation.currentStage.getRoots().length != 0))
		{
			// set all equations to be not solved
			solved = new boolean[equation.currentStage.getRoots().length];
			int i;
			boolean autoTzimtzumOrg;
			// A lone expression counts as solved when it is fully simplified; allowAutoTzimtzum is
			// forced on only for that check and then restored.
			if (equation.currentStage.getRoots().length == 1 && !equation.currentStage.getRoots()[0].isEqualityOp()) { // a single root that is not an equation
				INode root = equation.currentStage.getRoots()[0];
				autoTzimtzumOrg = MathEngine.allowAutoTzimtzum;
				MathEngine.allowAutoTzimtzum = true;
				solved[0] = MathEngine.isFullySimplified(root, equation, MathSession.context);
				MathEngine.allowAutoTzimtzum = autoTzimtzumOrg;
			} else { // equation problems
				int solvedCount = 0;
				// Work on a clone so the simplification check leaves the roots untouched
				INode[] tmpRoots = MathEngine.cloneWithPos(equation.currentStage.getRoots());
				for (i = 0; i < equation.currentStage.getRoots().length; i++) {
					if (equation.currentStage.getRoots()[i] == null)
						continue;
					
					if (equation.currentStage.getRoots()[i] != null && equation.currentStage.getRoots()[i].isEqualityOp()) {
						boolean canSimplify = false;
						
						// check if this root can be simplified
						try {
							// simplify01 runs on the clone at the same index, so the real root
							// stays untouched; a ReplaceException leaves canSimplify false.
							canSimplify = MathInteractive.simplify01(tmpRoots[i], tmpRoots, new Equation(tmpRoots, equation.currentStage.getRelation()), new MathTransition());
						} catch (ReplaceException e) {}
						
						if (equation.currentStage.getRoots()[i].GetNodeType() == NodeType.equal) {
							((Eq)equation.currentStage.getRoots()[i]).setCanSimplify(canSimplify);
						}
						// Solved needs both isSolved and no possible simplification; null entries
						// that are skipped keep the default false.
						if (MathEngine.isSolved(equation.currentStage.getRoots()[i], equation, MathSession.context) && !canSimplify) {
							solved[i] = true;
							solvedCount++;
						} else {
							solved[i] = false;
						}
					} else {
						solved[i] = false;
					}
				}
			}
			
			// add variable assignments
			AssignTip[] tips = MathInteractive.getPossibleAssignments(equation.currentStage.getRoots());
			if (tips != null)
			{
				for (i=0; i<tips.length; i++)
				{
					if (tips[i] != null)
					{
						// Each assignment tip is keyed by its variable node's ID and marks that
						// variable as assignable; tips without a variable node are dropped.
						Var var = (Var)tips[i].varNode;
						if (var != null) {
							var.setCanAssign(true);
							tipHash.put(tips[i].varNode.getID(), tips[i]);
                        }
					}
				}
			}
			
			// solved tips
			for (i=0; i<solved.length; i++)
			{
				if (solved[i])
				{
					// Keyed by root ID, so a later formula-type tip for the same root replaces the
					// tick.
					tipHash.put(equation.currentStage.getRoots()[i].getID(), new SolvedTip(equation.currentStage.getRoots()[i]));
				}
			}
			
			// equation formula tips
			for (i = 0; i < equation.currentStage.getRoots().length; i++) {
				EquationFormula formula = MathEngine.canApplyEquationFormula(equation.currentStage.getRoots()[i]);
				if (formula != null) {
					FormulaTip tip = new FormulaTip(equation.currentStage.getRoots()[i], formula, "Formula");
					tipHash.put(equation.currentStage.getRoots()[i].getID(), tip);
				}
			}
			// root split tips
			for (i = 0; i < equation.currentStage.getRoots().length; i++) {
				EquationFormula formula = MathEngine.canApplyRootSplit(equation.currentStage.getRoots()[i], equation);
				if (formula != null) {
					FormulaTip tip = new FormulaTip(equation.currentStage.getRoots()[i], formula, "Split");
					tipHash.put(equation.currentStage.getRoots()[i].getID(), tip);
				}
			}
			// square root tips
			for (i = 0; i < equation.currentStage.getRoots().length; i++) {
				EquationFormula formula = MathEngine.canApplySqrt(equation.currentStage.getRoots()[i], equation);
				if (formula != null) {
					FormulaTip tip = new FormulaTip(equation.currentStage.getRoots()[i], formula, "Root");
					tipHash.put(equation.currentStage.getRoots()[i].getID(), tip);
				}
			}
			// operator on both sides tips
			for (i = 0; i < equation.currentStage.getRoots().length; i++) {
				EquationFormula formula = MathEngine.canApplyOperatorBothSides(equation.currentStage.getRoots()[i], equation);
				if (formula != null) {
					// This pass takes the label from the formula, while the earlier passes use
					// fixed titles.
					FormulaTip tip = new FormulaTip(equation.currentStage.getRoots()[i], formula, formula.title);
					tipHash.put(equation.currentStage.getRoots()[i].getID(), tip);
				}
			}
			
			
			
			setNeedsRefreshing(false);
		}
	}

	public static SolvedTip getSolvedTip(INode iNode)
	{
		if (tipHash.containsKey(iNode.getID()))
		{
			ITip tip = tipHash.get(iNode.getID());
			// Null when the node has no tip or holds another kind, such as a formula tip that
			// replaced the tick.
			if (tip.getType() == TipType.Solved)
				return (SolvedTip)tip;
		}
		
		return null;
	}
	
	/**
	 * Returns a copy of rect widened to take in the tick of every solved root; rect itself is not
	 * changed.
	 */
	public static Rectangle extendRectToIncludeSolvedTips(Equation equation, Rectangle rect)
	{
		Rectangle res = new Rectangle(rect);
		for (int i=0; i<equation.currentStage.getRoots().length; i++)
		{
			SolvedTip tip = getSolvedTip(equation.currentStage.getRoots()[i]);
			if (tip != null)
			{
				// Widens res out to the tick's right edge; for example, res x 100 with width 50
				// and a tick right of 180 gives width 80.
				if (res.getX() + res.getSize().getWidth() < tip.getRight())
				{
					res.getSize().setWidth(tip.getRight() - res.getX());
				}
				// Top is moved up, and the height grows with it, only when the tip starts above.
				if (tip.getTop() < res.getY())
				{
					res.getSize().setHeight(res.getSize().getHeight() + res.getY() - tip.getTop());
					res.setY(tip.getTop());
				}
				// Checked after any top move, so the box ends up spanning the whole tick.
				if (res.getY() + res.getSize().getHeight() < tip.getBottom())
				{
					res.getSize().setHeight(tip.getBottom() - res.getY());
				}
			}
		}
		return res;
	}

	/**
	 * The tip of any kind stored for the root, or null when there is none.
	 */
	public static ITip getEquationTips(INode root) {
		return tipHash.get(root.getID());
	}
}
