/*
 * Tip that, when clicked, substitutes an isolated variable's expression into the equation's other
 * roots and animates the change. click records a transition with the roots before, the variable
 * node as the source, the assign results as the destination, and the roots after. It then tidies
 * the roots and, once the animation ends, flags the tip bank as stale. Clone maps the tip onto
 * another equation by node ID.
 */
package common.MathMagics.Tips;

import common.Analytics.DB.enumAnalyticsEventType;
import common.Analytics.Network.Analytics;
import common.Engine.Equation;
import common.Engine.MathEngine;
import common.Engine.enumMathTransitionAction;
import common.MathMagics.Controls.MathLabel;
import common.MathMagics.Display.AnimationManager;
import common.MathMagics.Display.MathSession;
import common.MathMagics.Engine.MathInteractive;
import common.MathMagics.Engine.Transitions.MathTransition;
import common.MathNodes.INode;
import common.Utilities.Utils;

import java.util.Vector;

public class AssignTip extends TipBase
{
	/**
	 * Nodes reported by the last assign call in its output vector; set by click and remapped by
	 * Clone.
	 */
	public INode[] targets ;
	public INode expNode ;
	public String varName ;
	public String text;
	public int rootNum;
	public INode varNode;
	
	public AssignTip(INode _expNode, String name, String _text, int _rootNum, INode _varNode)
	{
		this.expNode = _expNode;
		this.varName = name;
		this.text = _text;
		this.rootNum = _rootNum;
		this.m_eTipType = TipType.Assign;
		this.varNode = _varNode;
		if (this.text == null)
			this.text = "Great - " + varName + " is isolated!<br/>You can assign it to other equations!";
	}
	
	public String getNodeID()
	{
		return expNode.getID();
	}
	
	/**
	 * Returns null unless both the expression node and the variable node exist in the target
	 * equation; targets not found there stay null in the copied array.
	 */
	public ITip Clone(Equation from, Equation to)
	{
		AssignTip res = null;
		INode toExpNode = to.find(expNode.getID());
		if (toExpNode != null)
		{
			INode toVarNode = to.find(varNode.getID());
			if (toVarNode != null)
			{
				res = new AssignTip(toExpNode, varName, text, rootNum, toVarNode);
				if (targets != null)
				{
					INode[] toTargets = new INode[targets.length];
					for (int i=0; i<targets.length; i++)
						if (targets[i] != null)
							toTargets[i] = to.find(targets[i].getID());
					res.targets = toTargets;
				}
			}
		}
		return res;
	}
	
	public void click(Equation equation, final MathLabel mathLabel, MathTransition mathTransition)
	{
		System.out.println("MathMagics - Assigning a variable");
		Analytics.report(enumAnalyticsEventType.Math_VarAssignment, MathSession.getCurrentQuestionID(), varName, null);
		mathTransition.startNewPhase();
		mathTransition.setTip(this);
		
		mathTransition.setAction(enumMathTransitionAction.Assign);
		
		// Roots are cloned before assign changes them, so the animation keeps the original state.
		mathTransition.setRootsBefore(MathEngine.cloneWithPos(equation.currentStage.getRoots())) ;
		
		mathTransition.setFrom(varNode.cloneWithPos());
		
		Vector<INode> oldNodes = new Vector<INode>();
		INode[] assignments = null;
		try
		{
			// Errors are ignored; assignments then stays null and the transition gets null as its
			// destination.
			assignments = MathInteractive.assign(this.expNode, this.varName, this.rootNum, equation.currentStage.getRoots(), this.varNode, oldNodes, equation);
		}
		catch (Exception eo) {}
		targets = Utils.toNodeArray(oldNodes);
		mathTransition.setTo(assignments);
		mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));
		
		// Bogus chains are removed before simplifying and sorting; errors from those two steps are
		// ignored.
		MathEngine.removeBogusChains(equation); 
		try
		{
			MathInteractive.simplifyRoots01(equation.currentStage.getRoots(), equation, mathTransition);
			MathInteractive.sortChains(equation.currentStage.getRoots(), mathTransition, false);
		}
		catch (Exception e) {}
		
		
		AnimationManager.animate(mathTransition, mathLabel, new Runnable() {
			@Override
			public void run()
			{
				// Runs after the animation, when the roots the current tips point to have already
				// changed.
				TipsBank.setNeedsRefreshing(true);
				mathLabel.repaint();
			}
		});
	}

	@Override
	public void draw() {
		
	}

	@Override
	public boolean isInside(int x, int y) {
		
		return false;
	}
}
