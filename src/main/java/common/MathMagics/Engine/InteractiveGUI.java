/*
 * Turns pointer input on a MathLabel into edits of the equation it shows. A press picks the node
 * under the pointer, or starts panning when there is none. Moves add up the distance travelled and
 * repaint the drag preview. A release decides whether the gesture was a click, a line drawn across
 * nodes, a drop onto another equation, a move across the equality line, or a drop onto a node;
 * anything else springs back. The pressed node, the dragged node, the press point, the travel sum
 * and the allowed crossing operation live in static fields: OnMouseDown writes them, and
 * OnMouseMove, DrawCoverCanvasForMouseMove and OnMouseUp read them, so calls must arrive as down,
 * moves, up. Each edit is made in the draft from uiLabel.createDraft and recorded in
 * uiLabel.mathTransition, then shown through MathSession.updateAndAnimate or dropped with
 * discardDraft.
 */
package common.MathMagics.Engine;

import com.codename1.ui.Graphics;
import com.codename1.ui.geom.Rectangle;

import common.Analytics.DB.enumAnalyticsEventType;
import common.Analytics.Network.Analytics;
import common.AppManager.AppManagerBase;
import common.Database.PadLogger;
import common.Database.Question;
import common.Display.Drawers.DrawerManager;
import common.Display.EquationLayout;
import common.Display.MathFontManager;
import common.Display.Point;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Sound;
import common.Engine.AfterTzimtzum;
import common.Engine.Equation;
import common.Engine.MathContext;
import common.Engine.MathEngine;
import common.Engine.ReplaceException;
import common.Engine.TzimtzumRes;
import common.Engine.enumMathTransitionAction;
import common.MathDisplay.AbsGraphics.FontHolder;
import common.MathDisplay.AbsGraphics.GraphicsHolder;
import common.MathDisplay.BinaryOpDisplay;
import common.MathDisplay.PlusMinusChainDisplay;
import common.MathMagics.Controls.MathLabel;
import common.MathMagics.Display.BubblesManager;
import common.MathMagics.Display.Drawers.NullNodeDrawer;
import common.MathMagics.Display.Finger.FingerContainer;
import common.MathMagics.Display.MathSession;
import common.MathMagics.Display.SelectionRectManager;
import common.MathMagics.Display.enumRepaintCaller;
import common.MathMagics.Engine.Transitions.MathTransition;
import common.MathMagics.Tips.AssignTip;
import common.MathMagics.Tips.ITip;
import common.MathMagics.Tips.TipType;
import common.MathMagics.Tips.TipsBank;
import common.MathNodes.ChainClickPos;
import common.MathNodes.ChainOp;
import common.MathNodes.DropArea;
import common.MathNodes.EvalNonNumericException;
import common.MathNodes.Frac;
import common.MathNodes.Ge;
import common.MathNodes.Gt;
import common.MathNodes.INode;
import common.MathNodes.Le;
import common.MathNodes.Lt;
import common.MathNodes.MathVerifier;
import common.MathNodes.Minus;
import common.MathNodes.NodeDist;
import common.MathNodes.NodeOp;
import common.MathNodes.NodeType;
import common.MathNodes.Num;
import common.MathNodes.NumType;
import common.MathNodes.Op;
import common.MathNodes.Plus;
import common.MathNodes.PlusMinusChain;
import common.MathNodes.Sqrt;
import common.MathNodes.Times;
import common.MathNodes.TimesFracChain;
import common.Parser.NodeSerializer;
import common.Utilities.PointF;
import common.Utilities.Utils;

import java.util.Date;
import java.util.Vector;

/**
 * Every member is static, so one gesture state is shared by all MathLabel instances and only one
 * press can be tracked at a time.
 */
public class InteractiveGUI {
		
	/**
	 * Pixel radius used both as the search limit passed to getClosestNode and as the acceptance
	 * threshold for a drop target; a candidate whose distance is 50 or more is ignored.
	 */
	public static final int DistNodeClick = 50;
	/**
	 * Set in OnMouseDown after the selection rectangle declines the press, and cleared on release,
	 * on a long click, or when the mini menu appears; OnMouseMove and OnMouseUp do nothing while
	 * it is false.
	 */
	public static boolean mouseIsDown = false;
	/**
	 * Last pointer position seen by OnMouseMove; DrawCoverCanvasForMouseMove reads it without a
	 * null check, which is why OnMouseDown calls OnMouseMove once before any cover paint.
	 */
	static Point mousePos = null;
	/**
	 * Tip under the pressed point; on release a formula tip fires only if the tip under the
	 * release point is this same object.
	 */
	static ITip mouseDownTip = null;
	/**
	 * Pressed node, which may have been replaced by its unary minus parent or by a sub-chain built
	 * from two chain terms.
	 */
	static INode mouseDownNode = null;
	/**
	 * Node that actually travels with the pointer: the pressed node, or its parent when only the
	 * parent can cross the line of scrimmage.
	 */
	static INode mouseDraggedNode = null;
	/**
	 * Root of the pressed node's equation; draggedNodeToOtherSide finds it in the draft by id, and
	 * the cover painter measures the line of scrimmage on it.
	 */
	static INode equationRoot = null;
	/**
	 * A value of -1 in x or y means no press is recorded for the line-drawing gesture; OnMouseUp
	 * resets both to -1 after TzimTzumByLine runs.
	 */
	static Point mouseDownPos = new Point(-1, -1);
	/**
	 * Centre of the dragged node at press time; drawHandle shifts the preview from here by the
	 * pointer's offset from mouseDownPos, so the node keeps its grab point.
	 */
	static Point mouseDownNodePos = new Point(-1, -1);
	static Date mouseDownTime = null;
	/**
	 * Copy of the dragged node that the cover canvas draws, so positioning the preview never moves
	 * the real node.
	 */
	static INode draggedNodeClone = null;
	/**
	 * Operation the dragged node would carry across the equality line; OnMouseDown adds at most
	 * one entry, because every later check runs only while drawLineOfScrimmage is still false.
	 */
	static Op[] scrimmageLineOp = null;
	/**
	 * When false, click skips offering the round menu for the clicked node.
	 */
	public static boolean roundMenuEnabled = true;
	private static INode getMouseDownNode() { return mouseDownNode; }
	
	/**
	 * Sum of the straight segments between successive move points since the press. It is compared
	 * with the math font height to tell a click from a drag: moves of 3, 4 and 5 pixels give 12,
	 * which is still a click when the font is 20 high.
	 */
	private static double travelInt = 0;
	/**
	 * Null right after a press, so the first move only records a start point and adds no distance.
	 */
	private static Point travelLastPoint = null;
	
	/**
	 * True when OnMouseDown regrouped two chain terms and saved the roots first; if the gesture
	 * turns out to be a click, OnMouseUp restores those roots before handling it.
	 */
	static boolean mouseDownBackupSaved = false;
	
	/**
	 * Returns true when the release produced or consumed an action and false when the expression
	 * sprang back or nothing was pending. The checks run in a fixed priority: selection rectangle,
	 * formula tip, click detection, line-drawing gesture, end of panning, equation-onto-equation
	 * drop, crossing the line, drop onto a node, drop onto empty space, and finally spring back.
	 */
	public static boolean OnMouseUp(int x, int y, MathLabel uiLabel) throws Exception
	{
		// The selection rectangle gets the release first; when it takes it, nothing below runs and
		// the drag fields stay as they were.
		if(SelectionRectManager.onMouseUp(false, x, y, uiLabel))
			return true;
		
		// A release with no press on record is ignored, for example after a long click or the mini
		// menu cleared the flag.
		if(mouseIsDown == false)
			return false;
	
		// Read before any state changes, because later steps compare the pressed node with the
		// node under the release point.
		INode mouseDownNodeOrg = getMouseDownNode();

		MathSession.mathContainer.getCoverPainter().repaintCaller = enumRepaintCaller.MouseUp;
		// Clearing the drawer overrides removes the NullNodeDrawer placed on the dragged node at
		// press time, so the node is drawn in place again.
		DrawerManager.clear();
		mouseIsDown = false;
		
		if(mouseDownTip != null)
		{
			// Tips are matched by object identity: a release on a different tip, or on a tip that
			// is not a formula, falls through to the normal handling.
			ITip tip = getTip(x, y, uiLabel.equation);
			if(tip == mouseDownTip && tip.getType()==TipType.Formula)
			{
				uiLabel.createDraft();
				tip.click(uiLabel.draft, uiLabel, uiLabel.mathTransition);
				MathSession.updateAndAnimate(true, uiLabel);
				MathSession.addMove();
				return true;
			}
		}
		
		if(Utils.isDebug())
			MathVerifier.checkPointers(uiLabel.equation.currentStage.getRoots()[0]);
		
		// Node under the release point; when there is none, the nearest node on the closest
		// equation line within DistNodeClick is used instead.
		INode node = getNode(x, y, uiLabel.equation);
		
		if(node == null)
			node = getClosestNode(x, y, uiLabel.equation);
		
		if(Utils.isDebug() && node != null)
		{
			MathVerifier.checkPointers(node.getRoot());
			MathVerifier.checkPointers(uiLabel.equation.currentStage.getRoots()[0]);
		}
		
		// a short move, or a release on the pressed node, counts as a click
		if(travelInt < MathFontManager.getFont(enumDeviceSize.getMathFontNum()).getHeight() || (mouseDownNodeOrg == node && node != null))
		{
			// A click must act on the real tree, so the chain grouping made at press time is
			// undone first. The node is picked again from the restored tree, because the earlier
			// reference belongs to the removed sub-chain.
			if(mouseDownBackupSaved)
			{
				uiLabel.equation.unsaveRootsForStep();
				MathSession.invalidateAllSizeSubTrees(uiLabel.equation);
				DrawerManager.clear();
				mouseDownBackupSaved = false;
				
				node = getNode(x, y, uiLabel.equation);
				mouseDownNodeOrg = node;
			}
			// handleClick receives the pressed node, not the node under the release, except when
			// the grouping was just undone.
			return handleClick(x, y, mouseDownNodeOrg, uiLabel);
		}

		Question Q = MathSession.getCurrentQuestion();

		// Drag analytics are sent only when a question is active and a node was pressed. The
		// offsets are measured from the pressed node's centre in units of its size: releasing 30
		// px right of the centre of a node 60 wide gives an xoffset of 0.5.
		if(Q != null && mouseDownNodeOrg != null) {
			enumAnalyticsEventType dragEventID = enumAnalyticsEventType.Math_Drag;
			if (FingerContainer.getInstance().isFingerBeingUsed()) {
				dragEventID = enumAnalyticsEventType.Math_Drag_Finger;
			}

			float xoffset = (x - mouseDownNodeOrg.getDisplay().getCenterPoint().x) / mouseDownNodeOrg.getDisplay().getWidthBruto();
			float yoffset = (y - mouseDownNodeOrg.getDisplay().getCenterPoint().y) / mouseDownNodeOrg.getDisplay().getHeightBruto();

			//Analytics
			Analytics.report(dragEventID, Q.questionID, mouseDownNodeOrg.getID() + ", " + xoffset + ", " + yoffset, NodeSerializer.NodeToString(uiLabel.equation.currentStage.getRoots()));
		}
		
		// The transition object is reused across gestures and cleared, so phases from an earlier
		// edit are not replayed.
		if(uiLabel.mathTransition == null)
			uiLabel.mathTransition = new MathTransition();

		uiLabel.mathTransition.clear();
	
		// The line-drawing gesture only applies when the press hit empty space and a press point
		// is recorded; the flag is turned off before TzimTzumByLine runs, so the mode lasts for
		// one line.
		if(MathSession.drawTzimtzumLine && mouseDownNodeOrg == null)
    	{
			if(mouseDownPos.x >= 0 && mouseDownPos.y >= 0)
			{
				MathSession.drawTzimtzumLine = false;
				boolean b = TzimTzumByLine(x, y, uiLabel);
				mouseDownPos.x = -1;
				mouseDownPos.y = -1;
				if(b)
				{
					MathSession.addMove();
				}
				return b;
			}
    	}

		// A press on empty space pans the expression; the release ends panning, springs the
		// expression back and reports no action.
		if(MathSession.moveMathPivot)
		{
			MathSession.moveMathPivot = false;
			uiLabel.mathSpringBack();
			return false;
		}
		
		
		// getMoveParams gives null when no node is being dragged; every use below is guarded by
		// earlier checks on mouseDraggedNode or the pressed node.
		MoveParams moveParams = getMoveParams(node, mouseDraggedNode, x, y);
		
		// A whole equality dragged onto another equality is added to or subtracted from it,
		// depending on the operation MathEngine.addSubtractEquations returns.
		if (moveParams.toOtherEquation && mouseDraggedNode != null && mouseDownNodeOrg.GetNodeType() == NodeType.equal  && node.getRoot().GetNodeType() == NodeType.equal)
		{
			int toInd = uiLabel.equation.getRootInd(node);

			uiLabel.mathTransition.startNewPhase();
			// The before-snapshot is taken from the live equation, before the draft exists, so the
			// animation starts from what is on screen.
			uiLabel.mathTransition.setRootsBefore (MathEngine.cloneWithPos(uiLabel.equation.currentStage.getRoots()));
			uiLabel.mathTransition.setFrom(new INode[]{mouseDraggedNode, node.getRoot()});

			int fromRootInd = uiLabel.equation.getRootInd(mouseDraggedNode);
			int toRootInd = uiLabel.equation.getUnderRootInd(node);
			
			try {
				uiLabel.createDraft();
				// A null result means the equations cannot be combined; that, or any exception,
				// discards the draft and lets the drop continue with the checks below.
				Op op = MathEngine.addSubtractEquations(uiLabel.draft.currentStage, fromRootInd, toRootInd);
				if(op != null) {
					uiLabel.mathTransition.setTo(uiLabel.draft.currentStage.getRoots()[toInd]);
					uiLabel.mathTransition.setRootsAfter (uiLabel.draft.currentStage.getRoots());
					if(op == Op.Plus)
						uiLabel.mathTransition.setAction(enumMathTransitionAction.AddEquations);
					else
						uiLabel.mathTransition.setAction(enumMathTransitionAction.SubtractEquations);
					
					// Sizes of the live equation are invalidated because the roots shown after
					// animation come from the draft and their layout must be recomputed.
					MathSession.invalidateAllSizeSubTrees(uiLabel.equation);
					MathInteractive.sortChains(uiLabel.draft.currentStage.getRoots(), uiLabel.mathTransition, false);
					if(MathSession.autoSimplify)
						MathInteractive.simplifyRoots01(uiLabel.draft.currentStage.getRoots(), uiLabel.draft, uiLabel.mathTransition);
					MathSession.updateAndAnimate(true, uiLabel);
					MathSession.addMove();
					return true;
				}
				else
					uiLabel.discardDraft();
			}
			catch(Exception ex){ 
				uiLabel.discardDraft();
			}
		}

		// Crossing the line inside the same equation moves the term to the other side with the
		// inverse operation; scrimmageLineOp[0] is the single operation recorded at press time.
		if (moveParams.overTheLine && moveParams.toOtherEquation == false)
			return draggedNodeToOtherSide(x, y, scrimmageLineOp[0], moveParams.toLeftSide, uiLabel);
		
		if(mouseDraggedNode != null)
		{
			// Drop areas around the pressed node's root can give a closer target than the hit
			// test; a different node found within DistNodeClick replaces the target, and the
			// other-equation flag is worked out again for it.
			NodeDist nodeDist = new NodeDist();
			
			INode root = mouseDownNodeOrg.getRoot();
			root.getDisplay().getClosestNode(new DropArea(), x, y, nodeDist, DistNodeClick);
			if(nodeDist.node != null && nodeDist.dist < DistNodeClick && node != nodeDist.node)
			{
				node = nodeDist.node;
				PadLogger.info(node.toFlatString());
				moveParams.toOtherEquation = false;
				if(node != null && node.getRoot() != mouseDraggedNode.getRoot())
				{
					moveParams.toOtherEquation = true;
				}

				if (moveParams.overTheLine && moveParams.toOtherEquation == false)
					return draggedNodeToOtherSide(x, y, scrimmageLineOp[0], moveParams.toLeftSide, uiLabel);
			}
			
			// The dragged node and the target are looked up by id in the live equation and then by
			// the same ids in the draft, so only the draft is edited and the live tree stays
			// untouched if the move fails.
			if(node != null && node != mouseDraggedNode)
			{
				INode from = MathSession.getNodeFromID(mouseDraggedNode.getID(), uiLabel.equation);
				INode to = MathSession.getNodeFromID(node.getID(), uiLabel.equation);
				
				// If either id is no longer in the live equation the drop is abandoned but still
				// reported as handled.
				if(from == null || to == null)
				{
					uiLabel.discardDraft();
					return true;
				}
				
				uiLabel.createDraft();
				from = uiLabel.draft.find(from.getID());
				to = uiLabel.draft.find(to.getID());
				
				// Snapshot taken before processPath and pushed as an undo entry only when the move
				// succeeds; clearing the redo entries then starts a new history branch.
				INode[] rootsCopy = MathEngine.cloneWithPos(uiLabel.draft.currentStage.getRoots());
				// MathEngine.getPath links the dragged node to the target, and
				// MathInteractive.processPath carries out the move along it at the release
				// coordinates.
				INode[] path = MathEngine.getPath(from, to);
				
				if(path != null)
				{
					if(MathInteractive.processPath(path, uiLabel.draft, null, null, x, y))
					{
						uiLabel.draft.pushPrevRoots(rootsCopy);
						uiLabel.draft.clearNextRoots();
						
						MathSession.clearCoverCanvas();
						MathInteractive.sortChains(uiLabel.draft.currentStage.getRoots(), uiLabel.mathTransition, false);
						if(MathSession.autoSimplify)
						{
							// Chains are sorted again only when simplification changed the roots.
							if(MathInteractive.simplifyRoots01(uiLabel.draft.currentStage.getRoots(), uiLabel.draft, uiLabel.mathTransition))
							{
									MathInteractive.sortChains(uiLabel.draft.currentStage.getRoots(), uiLabel.mathTransition, false);
							}
						}
						
						MathSession.reCalcSizeAll(uiLabel.equation);
						
						MathSession.updateAndAnimate(true, uiLabel);
						MathSession.addMove();
						return true;						
					}
					else
					{
						// When the path cannot be carried out, the draft is dropped and the live
						// equation is re-measured and repainted; the release still counts as
						// consumed.
						uiLabel.discardDraft();
						MathSession.reCalcSizeAll(uiLabel.equation);
						uiLabel.repaint();
						return true;
					}
				}
				
				// isVarAssignment receives the draft copy of the pressed node, because the assign
				// tip must edit the draft.
				INode mouseDownNodeDraft = uiLabel.draft.find(mouseDownNodeOrg.getID());
				if (isVarAssignment(mouseDownNodeDraft, node) )
				{
					// The assign tip is looked up on the pressed node and, failing that, on its
					// sibling in the equality.
					ITip tip = TipsBank.getAssignTip(mouseDownNodeDraft);
					
					if(tip == null)
						tip = TipsBank.getAssignTip(mouseDownNodeDraft.otherSon());
					
					if(tip != null)
					{
						((AssignTip)tip).click(uiLabel.draft, uiLabel, uiLabel.mathTransition);
						uiLabel.draft.pushPrevRoots(rootsCopy);
						uiLabel.draft.clearNextRoots();
						MathSession.clearCoverCanvas();
						
						MathInteractive.sortChains(uiLabel.draft.currentStage.getRoots(), uiLabel.mathTransition, false);
						if(MathSession.autoSimplify)
							MathInteractive.simplifyRoots01(uiLabel.draft.currentStage.getRoots(), uiLabel.draft, uiLabel.mathTransition);
						
						MathSession.updateAndAnimate(true, uiLabel);
						MathSession.addMove();
						return true;
					}
				}
				else if (moveParams.overTheLine && moveParams.toOtherEquation )
					return draggedNodeToOtherSide(x, y, scrimmageLineOp[0], moveParams.toLeftSide, uiLabel);
				
				// A drop onto a node that matches none of the rules above ends here as consumed,
				// with no animation.
				return true;
			}
			else if(node == null && mouseDownNodeOrg != null)
			{
				uiLabel.createDraft();
				// The undo snapshot is made by serialising the roots and parsing them back, which
				// yields a tree separate from the draft.
				INode[] rootsCopy = NodeSerializer.NodeFromString(NodeSerializer.NodeToString(uiLabel.draft.currentStage.getRoots()));
				// processPathToLeaf returns false, so a drop on empty space always takes the
				// settle-back branch.
				if(processPathToLeaf(x, y))
				{
					uiLabel.draft.pushPrevRoots(rootsCopy);
					uiLabel.draft.clearNextRoots();
					
					MathSession.clearCoverCanvas();
					MathInteractive.sortChains(uiLabel.draft.currentStage.getRoots(), uiLabel.mathTransition, false);
					if(MathSession.autoSimplify)
					{
						MathInteractive.simplifyRoots01(uiLabel.draft.currentStage.getRoots(), uiLabel.draft, uiLabel.mathTransition);
					}
					MathSession.addMove();
					MathSession.updateAndAnimate(true, uiLabel);
					return true;
				}
				else
				{
					//not in jump - back to draft
					uiLabel.mathTransition.startNewPhase();
					uiLabel.mathTransition.setFrom(mouseDraggedNode);
					uiLabel.mathTransition.setTo(mouseDraggedNode.Clone());
					uiLabel.mathTransition.setRootsBefore(MathEngine.cloneWithPos(uiLabel.draft.currentStage.getRoots()));
					uiLabel.mathTransition.setRootsAfter(MathEngine.cloneWithPos(uiLabel.draft.currentStage.getRoots()));
					uiLabel.mathTransition.setAction(enumMathTransitionAction.SoftDrop);
					uiLabel.mathTransition.setPoint(new Point(x, y));
					MathSession.updateAndAnimate(true, uiLabel);

					return false;
				}
			}
		}

		// Default outcome: drop the draft, force the live equation to re-measure, spring back,
		// refresh the form's buttons and repaint.
		uiLabel.discardDraft();
		MathSession.invalidateAllSizeSubTrees(uiLabel.equation);
		uiLabel.mathSpringBack();
		AppManagerBase.getInstance().mathForm.adjustButtons();
		uiLabel.repaint();

		return false;
	}
		
	/**
	 * Result of getMoveParams: whether the release is in another equation, left of the line of
	 * scrimmage, and on the other side of the line from the dragged node.
	 */
	static class MoveParams
	{
		public boolean toOtherEquation = false;
		public boolean toLeftSide = false;
		public boolean overTheLine = false;
	}
	
	/**
	 * Returns null when no node is dragged. The line's x is the root's x plus the left side's
	 * width plus half the operator's width: a root at 100 with a left side 80 wide and an operator
	 * 20 wide puts the line at 190. When no line is drawn, xLineOfScrimmage stays -1, so
	 * overTheLine is false and toLeftSide is false for any non-negative x.
	 */
	private static MoveParams getMoveParams(INode dropNode, INode dragNode, int x, int y)
	{
		MoveParams res = new MoveParams();
		res.overTheLine = false;
		
		if(dragNode == null)
		{
			res = null;
		}
		else
		{
			INode dragRoot = dragNode.getRoot();

			int xLineOfScrimmage = -1;

			if (dragNode != null && MathSession.drawLineOfScrimmage && dragRoot.isEqualityOp())
			{
				float rootX = dragRoot.getDisplay().getX();
				float opCenterX = rootX + dragRoot.GetLeft().getDisplay().getWidthBruto();
				xLineOfScrimmage = (int) (opCenterX + ((BinaryOpDisplay)dragRoot.getDisplay()).getOpWidth() / 2.0F);
		
				// The dragged node's left edge and the release point lying on opposite sides of
				// the line means the term was dragged across.
				if ((dragNode.getDisplay().getX() < xLineOfScrimmage && x > xLineOfScrimmage)
						|| (dragNode.getDisplay().getX() > xLineOfScrimmage && x < xLineOfScrimmage))
					res.overTheLine = true;
			}

			res.toLeftSide = x < xLineOfScrimmage;
			res.toOtherEquation = false;
			
			// The release target belongs to another equation when its root differs from the
			// dragged node's root; a null target never counts as another equation.
			INode dropRoot = dropNode != null ? dropNode.getRoot() : null;
			if(dropNode != null && dropRoot != dragRoot)
				res.toOtherEquation = true;
		}

		return res;
	}
	
	/**
	 * Moves the dragged term to the side given by leftSide, using the inverse of op: Plus and
	 * Minus swap, and Times and Frac swap. For x + 3 = 7 with 3 released right of the line, op
	 * Plus becomes Minus and the right side 7 is replaced by Minus(7, 3). Each branch records a
	 * SoftDrop phase at the release point, rebuilds the chains of the root and clears redo
	 * entries. Returns true only when one of the four branches applied its edit.
	 */
	private static boolean draggedNodeToOtherSide(int x, int y, Op op, boolean leftSide, MathLabel uiLabel) throws ReplaceException, EvalNonNumericException, Exception {
		
		uiLabel.createDraft();
		// The root is located in the draft by equationRoot's id, so it works even though
		// equationRoot belongs to the live tree.
		int rootInd = uiLabel.draft.getRootInd(uiLabel.draft.find(equationRoot.getID()));
		INode root = uiLabel.draft.currentStage.getRoots()[rootInd];
		
		if (root == null)
			return false;

		// The dragged node is looked up by id in the draft so the edits below leave the live
		// equation unchanged.
		INode draggedNode = uiLabel.draft.currentStage.find(mouseDraggedNode.getID());
		INode mouseDownNodeOrg = getMouseDownNode();

		MathEngine.cloneWithPos(uiLabel.draft.currentStage.getRoots());

		// crossing the line of scrimmage inverts the operation
		if (op == Op.Plus)
		{
			op = Op.Minus;
			MathSession.hintEvent("SideToSidePlusMinus");
		}
		else if (op == Op.Minus)
		{
			op = Op.Plus;
			MathSession.hintEvent("SideToSidePlusMinus");
		}
		else if (op == Op.Times)
		{
			op = Op.Frac;
			MathSession.hintEvent("SideToSideTimesToFrac");
		}
		else if (op == Op.Frac)
		{
			op = Op.Times;
			MathSession.hintEvent("SideToSideFracToTimes");
		}

		// The receiving side is chosen from the release position, not from where the term came
		// from.
		INode side;
		
		if (leftSide)
			side = root.GetLeft();
		else
			side = root.GetRight();

		boolean simplifyAndAnimate = false;
		
		if (op == Op.Plus)
		{
			INode[] rootsBefore = MathEngine.cloneWithPos(uiLabel.draft.currentStage.getRoots());
			uiLabel.draft.saveRootsForStep(true);
			uiLabel.mathTransition.startNewPhase();
			uiLabel.mathTransition.setFrom(draggedNode);
			uiLabel.mathTransition.setRootsBefore(rootsBefore);

			MathEngine.extractPlusMinus(draggedNode, uiLabel.draft.currentStage.getRoots());
			
			// The receiving side is cloned because replace swaps it out of the tree; the dragged
			// term becomes the right operand of the new Plus.
			INode p = new Plus(side.Clone(), draggedNode);
			uiLabel.draft.replace(p, (leftSide ? root.GetLeft() : root.GetRight()));
			uiLabel.mathTransition.setTo(p.Clone());
			
			uiLabel.mathTransition.setRootsAfter (MathEngine.cloneWithPos(uiLabel.draft.currentStage.getRoots()));
			uiLabel.mathTransition.setAction(enumMathTransitionAction.SoftDrop);
			uiLabel.mathTransition.setPoint(new Point(x, y));
			MathEngine.buildChains(root, uiLabel.draft.currentStage.getRoots(), false, false);
			uiLabel.draft.clearNextRoots();
			
			simplifyAndAnimate = true;
		}
		else if (op == Op.Minus)
		{
			INode[] rootsBefore = MathEngine.cloneWithPos(uiLabel.draft.currentStage.getRoots());
			uiLabel.draft.saveRootsForStep(true);
			uiLabel.mathTransition.startNewPhase();
			uiLabel.mathTransition.setFrom(draggedNode);
			uiLabel.mathTransition.setRootsBefore(rootsBefore);
			
			MathEngine.extractPlusMinus(draggedNode, uiLabel.draft.currentStage.getRoots());
			
			// Same as the Plus case, but the moved term is subtracted from the receiving side.
			INode m = new Minus(side.Clone(), draggedNode);
			uiLabel.draft.replace(m, (leftSide ? root.GetLeft() : root.GetRight()));
			uiLabel.mathTransition.setTo(m.Clone());

			uiLabel.mathTransition.setRootsAfter (MathEngine.cloneWithPos(uiLabel.draft.currentStage.getRoots()));
			uiLabel.mathTransition.setAction(enumMathTransitionAction.SoftDrop);
			uiLabel.mathTransition.setPoint(new Point(x, y));
			MathEngine.buildChains(root, uiLabel.draft.currentStage.getRoots(), false, false);
			uiLabel.draft.clearNextRoots();
			
			simplifyAndAnimate = true;
		}
		else if (op == Op.Times)
		{
			INode[] rootsBefore = MathEngine.cloneWithPos(uiLabel.draft.currentStage.getRoots());
			uiLabel.draft.saveRootsForStep(true);
			uiLabel.mathTransition.startNewPhase();
			uiLabel.mathTransition.setFrom(draggedNode);
			uiLabel.mathTransition.setRootsBefore(rootsBefore);
			
			MathEngine.extractTimesFrac(draggedNode, uiLabel.draft.currentStage.getRoots());
			
			// The side is fetched again after extractTimesFrac so that the replace below targets
			// the node that is now in the root.
			if (leftSide)
				side = root.GetLeft();
			else
				side = root.GetRight();
			
			TimesFracChain t;
			
			// A number dropped onto a non-number side is placed first, giving a coefficient-first
			// product such as 2 times x instead of x times 2; in every other case the side comes
			// first.
			if(draggedNode.isNum())
			{
				if(!side.isNum())
					t = TimesFracChain.createTimes(draggedNode, side.Clone());
				else
					t = TimesFracChain.createTimes(side.Clone(), draggedNode);
			}
			else
				t = TimesFracChain.createTimes(side.Clone(), draggedNode);
			
			uiLabel.draft.replace(t, side);
			uiLabel.mathTransition.setTo(t.Clone());
			uiLabel.mathTransition.setRootsAfter (MathEngine.cloneWithPos(uiLabel.draft.currentStage.getRoots()));
			uiLabel.mathTransition.setAction(enumMathTransitionAction.SoftDrop);
			uiLabel.mathTransition.setPoint(new Point(x, y));
			
			MathEngine.buildChains(root, uiLabel.draft.currentStage.getRoots(), false, false);
			uiLabel.draft.clearNextRoots();
			
			simplifyAndAnimate = true;
		}
		else if (op == Op.Frac)
		{

			// Division of an inequality needs the divisor's sign, so the pressed node must be
			// numeric or contain sin, cos or tan; otherwise the draft is dropped and the
			// expression springs back.
			if (!root.is(NodeType.equal))
			{
				boolean canDivide = false;
				if (mouseDownNodeOrg.isNumeric())
					canDivide = true;
				else if (mouseDownNodeOrg.hasAnyClues(new NodeType[] { NodeType.sin, NodeType.cos, NodeType.tan }))
					canDivide = true;

				if (!canDivide)
				{
					MathSession.invalidateAllSizeSubTrees(uiLabel.equation);
					uiLabel.mathSpringBack();
					MathSession.mathContainer.getCoverPainter().repaintCaller = enumRepaintCaller.MouseUp;
					AppManagerBase.getInstance().mathForm.adjustButtons();
					uiLabel.repaint();
					uiLabel.discardDraft();
					return false;
				}

				// dividing an inequality by a negative value flips it
				if (mouseDownNodeOrg.Eval().Value < 0)
				{
					INode equationRootFlipped = null;
					if (root.GetNodeType() == NodeType.gt)
						equationRootFlipped = new Lt(root.GetLeft(), root.GetRight());
					else if (root.GetNodeType() == NodeType.lt)
						equationRootFlipped = new Gt(root.GetLeft(), root.GetRight());
					else if (root.GetNodeType() == NodeType.ge)
						equationRootFlipped = new Le(root.GetLeft(), root.GetRight());
					else if (root.GetNodeType() == NodeType.le)
						equationRootFlipped = new Ge(root.GetLeft(), root.GetRight());
					uiLabel.draft.replace(equationRootFlipped, root);
					root = equationRootFlipped;
				}
			}
						
			// For any root, including an equality, only a numeric term can be moved across as a
			// divisor.
			if (draggedNode.isNumeric() == false)
			{
				MathSession.invalidateAllSizeSubTrees(uiLabel.equation);
				uiLabel.mathSpringBack();
				MathSession.mathContainer.getCoverPainter().repaintCaller = enumRepaintCaller.MouseUp;
				AppManagerBase.getInstance().mathForm.adjustButtons();
				uiLabel.repaint();
				uiLabel.discardDraft();
				return false;
			}

			INode[] rootsBefore = MathEngine.cloneWithPos(uiLabel.draft.currentStage.getRoots());
			uiLabel.mathTransition.startNewPhase();
			uiLabel.mathTransition.setFrom(draggedNode);
			uiLabel.mathTransition.setRootsBefore(rootsBefore);
			
			MathEngine.extractTimesFrac(draggedNode, uiLabel.draft.currentStage.getRoots());

			if (leftSide)	
				side = root.GetLeft();
			else
				side = root.GetRight();

			// The receiving side becomes the numerator and a positioned copy of the dragged term
			// the denominator: for 2x = 6 the right side becomes 6 over 2.
			INode f = new Frac(side.Clone(), draggedNode.cloneWithPos());
			uiLabel.draft.replace(f, side);
			uiLabel.mathTransition.setTo(f.Clone());
			
			uiLabel.mathTransition.setRootsAfter (MathEngine.cloneWithPos(uiLabel.draft.currentStage.getRoots()));
			uiLabel.mathTransition.setAction(enumMathTransitionAction.SoftDrop);
			uiLabel.mathTransition.setPoint(new Point(x, y));
			uiLabel.draft.clearNextRoots();
			MathEngine.buildChains(root, uiLabel.draft.currentStage.getRoots(), false, false);
			
			simplifyAndAnimate = true;
		}
		
		// moved stays false when op, after inversion, is none of the four handled operations.
		boolean moved = false;
		
		if (simplifyAndAnimate)
		{
			MathInteractive.sortChains(uiLabel.draft.currentStage.getRoots(), uiLabel.mathTransition, false);
			if(MathSession.autoSimplify)
				MathInteractive.simplifyRoots01(uiLabel.draft.currentStage.getRoots(), uiLabel.draft, uiLabel.mathTransition);
			
			MathSession.updateAndAnimate(true, uiLabel);
			
			MathSession.addMove();
			moved = true;
		}
		
		return moved;
	}

	// not implemented: never finds a path
	private static boolean processPathToLeaf(int x, int y) {
		return false;
	}

	/**
	 * Called only when OnMouseUp treated the gesture as a click. If the pointer still travelled
	 * more than one font height (the release was on the pressed node after a longer move), it only
	 * clears the cover and repaints. Otherwise it reports the click to analytics, ignoring any
	 * failure there such as a null node, runs click, and adds a move when the result counts as a
	 * step. Returns true when click handled the node in any way.
	 */
	private static boolean handleClick(int x, int y, INode node, MathLabel uiLabel) throws Exception {
		boolean handled = false;
		
		if(travelInt > MathFontManager.getFont(enumDeviceSize.getMathFontNum()).getHeight())
		{
			MathSession.clearCoverCanvas();
			DrawerManager.clear();
			uiLabel.repaint();
		}
		else
		{
			ClickRes clickRes;
			
			try {
				enumAnalyticsEventType eventID = enumAnalyticsEventType.Math_Click;
				if (FingerContainer.getInstance().isFingerBeingUsed()) {
					eventID = enumAnalyticsEventType.Math_Click_Finger;
				}

				Analytics.report(eventID, MathSession.getCurrentQuestionID(), node.getID(), NodeSerializer.NodeToString(uiLabel.equation.currentStage.getRoots()));
			}
			catch (Exception e){}

			clickRes = click(x, y, node, uiLabel);
			if (clickRes.countAsStep)
			{
				MathSession.addMove();
			}

			if (clickRes.res != enumClickRes.UNHANDLED)
			{
				handled = true;
			}
		}
		
		return handled;
	}
	
	/**
	 * Returns null when the node is not a Times node or when any exception is thrown, so click
	 * goes on to its other rules. When clickTimes handles the click, the result is simplified and
	 * animated. Otherwise the general MathInteractive.click runs; a variable assignment result
	 * skips simplifying and sorting chains.
	 */
	private static ClickRes handleTimesClick(INode node, int x, int y, MathLabel uiLabel) {
		try {
			if (node.GetNodeType() == NodeType.times) {
				ClickRes res = MathInteractive.clickTimes((Times) node, x, y);
				if (res.res == enumClickRes.HANDLED) {
					MathSession.clearCoverCanvas();
					if (MathSession.autoSimplify)
						MathInteractive.simplifyRoots01(uiLabel.draft.currentStage.getRoots(), uiLabel.draft, uiLabel.mathTransition);
					
					MathSession.updateAndAnimate(true, uiLabel);
					return res;
				} else {
					MathSession.clearCoverCanvas();
					uiLabel.equation.saveRootsForStep(true);
					res = MathInteractive.click(node, uiLabel.draft, uiLabel, uiLabel.mathTransition, x, y);
					if (MathSession.autoSimplify && res.res != enumClickRes.VAR_ASSIGN)
						MathInteractive.simplifyRoots01(uiLabel.draft.currentStage.getRoots(), uiLabel.draft, uiLabel.mathTransition);
					if (res.res != enumClickRes.VAR_ASSIGN)
						MathInteractive.sortChains(uiLabel.draft.currentStage.getRoots(), uiLabel.mathTransition, false);

					MathSession.updateAndAnimate(true, uiLabel);
					return res;
				}
			}
		}
		catch (Exception e) {}
		
		return null;
	}
	
	/**
	 * Collapses an exponent whose base undoes it. e to the power ln(a) becomes a, where a is the
	 * ln node's left operand. b to the power log(b, a) becomes a, where the log node's left
	 * operand is the base compared with b and its right operand is the argument. Returns null when
	 * neither shape matches or an exception is thrown.
	 */
	private static ClickRes handleLogClick(INode node, MathLabel uiLabel) {
		try {
			INode par = node.GetParent();

			if (node.GetNodeType() == NodeType.ln && par != null && par.GetNodeType() == NodeType.exp && par.GetRight() == node && par.GetLeft().isE()) {
				MathInteractive.replace(node.GetLeft().Clone(), node.GetParent(), uiLabel.draft.currentStage.getRoots(), uiLabel.mathTransition, enumMathTransitionAction.Default);
				MathSession.updateAndAnimate(true, uiLabel);
				return new ClickRes(enumClickRes.HANDLED, true);
			} else if (node.GetNodeType() == NodeType.log && par != null && par.GetNodeType() == NodeType.exp && par.GetRight() == node && par.GetLeft().isEqual(node.GetLeft())) {
				MathInteractive.replace(node.GetRight().Clone(), node.GetParent(), uiLabel.draft.currentStage.getRoots(), uiLabel.mathTransition, enumMathTransitionAction.Default);
				MathSession.updateAndAnimate(true, uiLabel);
				return new ClickRes(enumClickRes.HANDLED, true);
			}
		}
		catch (Exception e) {}
		
		return null;
	}
	
	/**
	 * Evaluates sin, cos or tan of a numeric literal into a Num using java.lang.Math, which takes
	 * radians, so sin(0) becomes 0. The draft is recreated and the node looked up in it by id
	 * before replacing. Returns null when the node is none of these or its operand is not a
	 * number.
	 */
	private static ClickRes handleTrigClick(INode node, MathLabel uiLabel) {
		try {
			if (node.GetNodeType() == NodeType.sin && node.GetLeft().isNum()) {
				uiLabel.createDraft();
				INode node1 = uiLabel.draft.find(node.getID());
				MathInteractive.replace(new Num(Math.sin(node1.GetLeft().Eval().Value)), node1, uiLabel.draft.currentStage.getRoots(), uiLabel.mathTransition, enumMathTransitionAction.Default);
				MathSession.updateAndAnimate(true, uiLabel);
				return new ClickRes(enumClickRes.HANDLED, true);
			} else if (node.GetNodeType() == NodeType.cos && node.GetLeft().isNum()) {
				uiLabel.createDraft();
				INode node1 = uiLabel.draft.find(node.getID());
				MathInteractive.replace(new Num(Math.cos(node1.GetLeft().Eval().Value)), node1, uiLabel.draft.currentStage.getRoots(), uiLabel.mathTransition, enumMathTransitionAction.Default);
				MathSession.updateAndAnimate(true, uiLabel);
				return new ClickRes(enumClickRes.HANDLED, true);
			} else if (node.GetNodeType() == NodeType.tan && node.GetLeft().isNum()) {
				uiLabel.createDraft();
				INode node1 = uiLabel.draft.find(node.getID());
				MathInteractive.replace(new Num(Math.tan(node1.GetLeft().Eval().Value)), node1, uiLabel.draft.currentStage.getRoots(), uiLabel.mathTransition, enumMathTransitionAction.Default);
				MathSession.updateAndAnimate(true, uiLabel);
				return new ClickRes(enumClickRes.HANDLED, true);
			}
		}
		catch (Exception e) {}
		
		return null;
	}
	
	/**
	 * Applies the click action for the node in the draft and returns how it was handled. The log,
	 * trig and Times handlers are tried first, then rules for the node's type: times/fraction
	 * chain, plus/minus chain, binary plus or minus, numeric exponent, square root, and the
	 * general MathInteractive.click. If none of these returns, a tzimtzum click is tried, and an
	 * improper fraction is reduced. A null node is reported as unhandled and counts as no step.
	 */
	public static ClickRes click(int x, int y, INode node, MathLabel uiLabel) throws ReplaceException, Exception
	{
		PadLogger.debug("click (" + x + ", " + y + ")");
		MathSession.hintEvent("click");
		if(node == null)
		{
			return new ClickRes(enumClickRes.UNHANDLED, false);
		}
		else
		{
			// The draft is a copy of the equation, so node1, the same node found by id in the
			// draft, is the one every later edit touches.
			uiLabel.createDraft();
			INode node1 = uiLabel.draft.find(node.getID());
			
			if(roundMenuEnabled && AppManagerBase.getInstance().mathForm.setRoundMenuNode(node1))
				AppManagerBase.getInstance().mathForm.showRoundMenu();
			
			if(uiLabel.mathTransition == null)
				uiLabel.mathTransition = new MathTransition();

			uiLabel.mathTransition.clear();

			Sound.click();
			
			INode root = node1.getRoot();
			
			// The returned index is not used.
			MathEngine.getRootInd(root, uiLabel.draft.currentStage.getRoots());
			uiLabel.draft.saveRootsForStep(true);

			// the first handler that recognizes the node decides the outcome
			ClickRes res = handleLogClick(node1, uiLabel);
			if (res == null)
				res = handleTrigClick(node1, uiLabel);
			if (res == null)
				res = handleTimesClick(node1, x, y, uiLabel);

			if (res != null) {
				if (res.res != enumClickRes.UNHANDLED)
					return res;
			}
			else if (node1.GetNodeType() == NodeType.TimesFracChain) {
				TimesFracChain tfChain = (TimesFracChain)node1;
			
				// A two-term chain that mixes times and division and holds a number, such as x
				// divided by 2, forwards the click to the number's centre, so the number rules
				// below decide the outcome.
				if(tfChain.sons.length == 2 && tfChain.sons[0].op != tfChain.sons[1].op && (tfChain.sons[0].node.isNum() || tfChain.sons[1].node.isNum())) {
					if(tfChain.sons[0].node.isNum()) {
						PointF p = tfChain.sons[0].node.getDisplay().getCenterPoint();
						res = click((int)p.x, (int)p.y, tfChain.sons[0].node, uiLabel); 
						return res;
					}
					else {
						PointF p = tfChain.sons[1].node.getDisplay().getCenterPoint();
						res = click((int)p.x, (int)p.y, tfChain.sons[1].node, uiLabel);
						return res;
					}
				}
				
				// A coupled chain is uncoupled and animated as DeCouple; the result counts as
				// handled but not as a step.
				if(tfChain.coupled == true) {
					MathSession.clearCoverCanvas();
					uiLabel.draft.saveRootsForStep(true);
					uiLabel.mathTransition.setRootsBefore(MathEngine.cloneWithPos(uiLabel.draft.currentStage.getRoots()));
					uiLabel.mathTransition.setFrom(node1.cloneWithPos());
					tfChain.coupled = false;
					uiLabel.mathTransition.setTo(node1.cloneWithPos());
					uiLabel.mathTransition.setAction(enumMathTransitionAction.DeCouple);
					uiLabel.mathTransition.setRootsAfter (MathEngine.cloneWithPos(uiLabel.draft.currentStage.getRoots()));
					if (MathSession.autoSimplify)
						MathInteractive.simplifyRoots01(uiLabel.draft.currentStage.getRoots(), uiLabel.draft, uiLabel.mathTransition);											
					MathSession.updateAndAnimate(true, uiLabel);
					res = new ClickRes(enumClickRes.HANDLED, false);
					return res;
				}
				else {
					ChainClickPos clickPos = MathInteractive.clickTimesFracChain(tfChain, x, y);
					if(clickPos != null) {
						MathSession.clearCoverCanvas();
						uiLabel.draft.saveRootsForStep(true);
						// Before distributing a leading plus/minus factor, a minus in front of the
						// product is moved into that factor. For 5 - (x + 1)·2 the parent becomes
						// a Plus and the factor is wrapped in a unary Minus, so distribution
						// yields the negated terms.
						if(clickPos.subNode.GetNodeType() == NodeType.PlusMinusChain && 
								tfChain.whichSon(clickPos.subNodeBefore) == 0 && 
								tfChain.sons[clickPos.ind1].op == tfChain.sons[clickPos.ind2].op) {
							INode par = tfChain.GetParent();
							if(par != null && par.GetNodeType() == NodeType.minus && par.GetRight() == tfChain) {
								uiLabel.draft.replace(new Plus(par.GetLeft(), tfChain), par);
								Minus m = new Minus(null, clickPos.subNodeBefore);
								uiLabel.draft.replace(m, clickPos.subNodeBefore);
								clickPos.subNodeBefore = m;
							}
							else if(par != null && par.GetNodeType() == NodeType.PlusMinusChain) {
								// Same rewrite when the product is a Minus term of an enclosing
								// plus/minus chain: the term's op becomes Plus and the factor is
								// negated, using MathEngine.isEasilyNegated when it returns a node
								// and a unary Minus of a copy otherwise.
								PlusMinusChain pmChain = ((PlusMinusChain)par);
								if(pmChain.whichOp(tfChain) == Op.Minus) {
									int ind = pmChain.whichSon(tfChain);
									pmChain.sons[ind].op = Op.Plus;
									INode neg = MathEngine.isEasilyNegated(clickPos.subNodeBefore);
									if(neg == null)
										neg = new Minus(null, clickPos.subNodeBefore.Clone());
									uiLabel.draft.replace(neg, clickPos.subNodeBefore);
									clickPos.subNodeBefore = neg;									
								}								
							}							
						}
						res = MathInteractive.clickChain(tfChain, clickPos.subNode, clickPos.subNodeBefore, uiLabel.draft, uiLabel.mathTransition);
						MathInteractive.sortChains(uiLabel.draft.currentStage.getRoots(), uiLabel.mathTransition, false);
						if(MathSession.autoSimplify)
							MathInteractive.simplifyRoots01(uiLabel.draft.currentStage.getRoots(), uiLabel.draft, uiLabel.mathTransition);
						MathSession.updateAndAnimate(true, uiLabel);
						return res;
					}
				}
			}
			else if (node1.GetNodeType() == NodeType.PlusMinusChain) {
				// The click position picks two neighbouring terms of the chain; when clickChain
				// leaves it unhandled the click falls through to the tzimtzum rule.
				ChainClickPos clickPos = ((PlusMinusChainDisplay)node1.getDisplay()).click(x, y);
				if(clickPos != null) {
					MathSession.clearCoverCanvas();
					uiLabel.draft.saveRootsForStep(true);
					ChainOp chain = ((PlusMinusChain)node1);
					res = MathInteractive.clickChain(chain, clickPos.subNode, clickPos.subNodeBefore, uiLabel.draft, uiLabel.mathTransition);
					if (res.res != enumClickRes.UNHANDLED) {
						MathInteractive.sortChains(uiLabel.draft.currentStage.getRoots(), uiLabel.mathTransition, false);
						// Only a fully HANDLED result is simplified; other handled results are
						// sorted and animated without simplification.
						if(res.res == enumClickRes.HANDLED && MathSession.autoSimplify)
							MathInteractive.simplifyRoots01(uiLabel.draft.currentStage.getRoots(), uiLabel.draft, uiLabel.mathTransition);
						MathSession.updateAndAnimate(true, uiLabel);
						return res;
					}
					else if (chain.sons.length == 2) {					
					}
				}
			}
			else if (node1.GetNodeType() == NodeType.plus || node1.GetNodeType() == NodeType.minus) {
				MathSession.clearCoverCanvas();
				uiLabel.draft.saveRootsForStep(true);

				res = MathInteractive.click(node1, uiLabel.draft, uiLabel, uiLabel.mathTransition, x, y);
				if (res.res != enumClickRes.UNHANDLED) {
					if (res.res != enumClickRes.VAR_ASSIGN) {
						MathInteractive.sortChains(uiLabel.draft.currentStage.getRoots(), uiLabel.mathTransition, false);
					}
					if (MathSession.autoSimplify && res.res != enumClickRes.VAR_ASSIGN)
						MathInteractive.simplifyRoots01(uiLabel.draft.currentStage.getRoots(), uiLabel.draft, uiLabel.mathTransition);
					MathSession.updateAndAnimate(true, uiLabel);
					return res;
				}
			}
			else if (node1.isNum() && node1.GetParent() != null && node1.GetParent().GetNodeType() == NodeType.exp && node1.GetParent().GetRight() == node1 && node1.GetParent().GetLeft().isNum()) {
				MathSession.clearCoverCanvas();
				uiLabel.draft.saveRootsForStep(true);
				NumType base = ((Num)node1.GetParent().GetLeft()).GetNumTypeValue();
				NumType exponent = ((Num)node1).GetNumTypeValue();
				MathInteractive.replace(new Num(NumType.Pow(base, exponent)), node1.GetParent(), uiLabel.draft.currentStage.getRoots(), uiLabel.mathTransition, enumMathTransitionAction.Default);
				MathSession.updateAndAnimate(true, uiLabel);
				return new ClickRes(enumClickRes.HANDLED, true);
			}
			else if (node1.GetNodeType() == NodeType.sqrt) { //split sqrt
				// The root of a times/fraction chain becomes a chain of roots with the same
				// operators, so the root of a·b over c becomes √a·√b over √c.
				if (node1.GetLeft().GetNodeType() == NodeType.TimesFracChain) {
					TimesFracChain chain = ((TimesFracChain)node1.GetLeft());
					TimesFracChain tfchain = new TimesFracChain();
					uiLabel.draft.saveRootsForStep(true);
					for (int i = 0; i < chain.sons.length; i++) {
						tfchain.addSon(new Sqrt(chain.sons[i].node.Clone()), chain.sons[i].op);
					}
					
					MathInteractive.replace(tfchain, node1, uiLabel.draft.currentStage.getRoots(), uiLabel.mathTransition, enumMathTransitionAction.Default);
					MathSession.updateAndAnimate(true, uiLabel);
					return new ClickRes(enumClickRes.HANDLED, true);
				}
				else if (node1.GetLeft().GetNodeType() == NodeType.times) {
					TimesFracChain t = TimesFracChain.createTimes(new Sqrt(node1.GetLeft().GetLeft().Clone()), new Sqrt(node1.GetLeft().GetRight().Clone()));
					uiLabel.draft.saveRootsForStep(true);
					MathInteractive.replace(t, node1, uiLabel.draft.currentStage.getRoots(), uiLabel.mathTransition, enumMathTransitionAction.Default);
					MathSession.updateAndAnimate(true, uiLabel);
					return new ClickRes(enumClickRes.HANDLED, true);					
				}
				else if (node1.GetLeft().GetNodeType() == NodeType.frac) {
					Frac f = new Frac(new Sqrt(node1.GetLeft().GetLeft().Clone()), new Sqrt(node1.GetLeft().GetRight().Clone()));
					uiLabel.draft.saveRootsForStep(true);
					MathInteractive.replace(f, node1, uiLabel.draft.currentStage.getRoots(), uiLabel.mathTransition, enumMathTransitionAction.Default);
					MathSession.updateAndAnimate(true, uiLabel);
					return new ClickRes(enumClickRes.HANDLED, true);					
				}
				else if (MathSession.context == MathContext.radicals && !MathEngine.isFullSquare(node1.GetLeft())) {
					if (node1.GetLeft().GetNodeType() == NodeType.exp && node1.GetLeft().GetRight().isTwo()) {
						uiLabel.draft.saveRootsForStep(true);
						MathInteractive.replace(node1.GetLeft().GetLeft().Clone(), node1, uiLabel.draft.currentStage.getRoots(), uiLabel.mathTransition, enumMathTransitionAction.Default);
						MathSession.updateAndAnimate(true, uiLabel);
						return new ClickRes(enumClickRes.HANDLED, true);					
					}
				}
				else if (node1.GetLeft().isNum()) {
					// NumType.sqrt computes the root of the numeric radicand, for example turning
					// √9 into 3.
					NumType num = ((Num)node1.GetLeft()).GetNumTypeValue();
					Num n = new Num(NumType.sqrt(num));
					uiLabel.draft.saveRootsForStep(true);
					MathInteractive.replace(n, node1, uiLabel.draft.currentStage.getRoots(), uiLabel.mathTransition, enumMathTransitionAction.Default);
					MathSession.updateAndAnimate(true, uiLabel);
					return new ClickRes(enumClickRes.HANDLED, true);									
				}
			}			
			else 
			{
				// For every other node type, the undo snapshot is pushed only when the click was
				// handled. A variable assignment skips sorting, simplifying and animating and
				// prepares the finger tip instead.
				INode[] rootsCopy = MathEngine.cloneWithPos(uiLabel.draft.currentStage.getRoots());
				res = MathInteractive.click(node1, uiLabel.draft, uiLabel, uiLabel.mathTransition, x, y);
				if (res.res != enumClickRes.UNHANDLED) {
					uiLabel.draft.pushPrevRoots(rootsCopy);
					uiLabel.draft.clearNextRoots();
					if (res.res != enumClickRes.VAR_ASSIGN) {
						MathInteractive.sortChains(uiLabel.draft.currentStage.getRoots(), uiLabel.mathTransition, false);
						if(MathSession.autoSimplify)
							MathInteractive.simplifyRoots01(uiLabel.draft.currentStage.getRoots(), uiLabel.draft, uiLabel.mathTransition);
						MathSession.updateAndAnimate(true, uiLabel);
					}
					else {
						AppManagerBase.getInstance().mathForm.prepareFingerTip(false);
					}

					return res;
				}
			}

			//Tzimtzum click
			TzimtzumRes tzimtzumRes = MathInteractive.tzimtzumClick(x, y, node1, uiLabel.draft, uiLabel.mathTransition);

			if(tzimtzumRes != null)
			{
				// When the tzimtzum click affected nodes and its gcd is not one, a bubble holding
				// a copy of the gcd is shown over each affected node.
				if(tzimtzumRes.affected != null && tzimtzumRes.affected.length > 0 && tzimtzumRes.gcd != null && !tzimtzumRes.gcd.isOne())
				{
					INode[] content = new INode[tzimtzumRes.affected.length];
					for(int i = 0; i < content.length; i++)
						content[i] = tzimtzumRes.gcd.Clone();
						
					BubblesManager.setBubbles(tzimtzumRes.affected, content);
					BubblesManager.start();
				}
				
				MathInteractive.sortChains(uiLabel.draft.currentStage.getRoots(), uiLabel.mathTransition, false);
				if(MathSession.autoSimplify)
					MathInteractive.simplifyRoots01(uiLabel.draft.currentStage.getRoots(), uiLabel.draft, uiLabel.mathTransition);
				
				MathSession.updateAndAnimate(true, uiLabel);
				return new ClickRes(enumClickRes.HANDLED, true);
			}
			else if (node1.isNum()) {
				NumType num = ((Num)node1).GetNumTypeValue();
				// reduce an improper fraction
				if (num.Mechane != 0 && num.Mone > num.Mechane) {
					Equation equation = uiLabel.draft;
					equation.saveRootsForStep(true);
					uiLabel.mathTransition.clear();
					uiLabel.mathTransition.setRootsBefore(MathEngine.cloneWithPos(equation.currentStage.getRoots()));
					uiLabel.mathTransition.setAction(enumMathTransitionAction.Default);
					uiLabel.mathTransition.setFrom(node1);
					NumType b = num.tzimtzum();
					equation.replace(new Num(b), node1);
					uiLabel.mathTransition.setRootsAfter(MathEngine.cloneWithPos(equation.currentStage.getRoots()));
				}
			}
				
			// Any recorded phase is animated; otherwise the draft is dropped so the untouched
			// equation stays on screen. The result is reported as unhandled and counts as no step,
			// even when a fraction was reduced.
			if(uiLabel.mathTransition.getPhasesCount() > 0)
				MathSession.updateAndAnimate(true, uiLabel);
			else
			{
				uiLabel.discardDraft();
				uiLabel.repaint();
			}
			
			return new ClickRes(enumClickRes.UNHANDLED, false);
		}
	}
	
	/**
	 * Sorts the chains of the given root and simplifies it directly in the live equation, not in a
	 * draft. The root is matched by identity, and rootInd stays -1 when it is not among the
	 * current roots. Clearing the before-snapshot keeps an older one from being reused. Returns
	 * false if either step throws.
	 */
	public static boolean clickRoot(INode root, MathLabel uiLabel) {
		boolean clicked = false;
		INode[] roots = uiLabel.equation.currentStage.getRoots();
		int rootInd = -1;
		
		for (int i = 0; i < roots.length; i++) {
			if (roots[i] == root) {
				rootInd = i;
				break;
			}
		}
		
		try {
			uiLabel.mathTransition.setRootsBefore(null);
			MathInteractive.sortChains(uiLabel.equation.currentStage.getRoots(), rootInd, uiLabel.mathTransition, false);
			MathInteractive.simplify01(root, uiLabel.equation.currentStage.getRoots(), uiLabel.equation, uiLabel.mathTransition);
			clicked = true;
		}
		catch (Exception e) {}
		
		return clicked;
	}
	
	/**
	 * A drop is an assignment only when the target is a variable in a different equation. Then
	 * either the dragged node is the same variable, compared by flat string ignoring case, or the
	 * dragged node is one side of an equality whose other side is a variable it does not depend
	 * on, as when the x = 5 side 5 is dropped onto an x elsewhere.
	 */
	private static boolean isVarAssignment(INode draggedNode, INode dropNode) {
		boolean isAssignment = false;
        
        if (dropNode == null || 
        	draggedNode == null ||
			dropNode.isVar() == false ||
			dropNode.getRoot() == draggedNode.getRoot()) {
        	isAssignment = false;
        }
        
        else if (draggedNode.isVar() && draggedNode.toFlatString().equalsIgnoreCase(dropNode.toFlatString()))
        	isAssignment = true;
        else {
        	INode par = draggedNode.GetParent();
        	if (par != null && par.isEqualityOp()) {
        		INode brother = draggedNode.otherSon();
        		if (brother != null && brother.isVar() && !MathEngine.dependsOn(draggedNode, brother.toFlatString())) {
            		isAssignment = true;
            	}
        	}
        }
        
        return isAssignment;
	}
	
	/**
	 * Runs only while a press is active. It ends the gesture when the pointer comes within 10 px
	 * of an edge, records travel, and then either repaints the math area for a node drag or moves
	 * the pivot for panning.
	 */
	public static void OnMouseMove(int x, int y, MathLabel uiLabel) throws Exception
	{
		if(mouseIsDown == false)
			return;
		
		mousePos = new Point(x, y);
		
		// leaving the label area ends the gesture
		if(x < 10 || y < 10 || y >= uiLabel.getHeight() - 10 || x >= uiLabel.getWidth() - 10 || uiLabel.mathPivot.y > uiLabel.getHeight() - 10)
		{
			OnMouseUp(x, y, uiLabel);
			return;
		}

		if(SelectionRectManager.onMouseMove(x, y, uiLabel))
			return;
		
		// accumulate the distance travelled since mouse down
		if(travelLastPoint == null)
		{
			travelLastPoint = mousePos;
			travelInt = 0;
		}
		else
		{
			// Adding straight segment lengths means a wiggle counts as travel even if the pointer
			// ends near where it started.
			travelInt += mousePos.dist(travelLastPoint);
			travelLastPoint = mousePos;
		}

		// An open mini menu cancels the press, so the coming release is ignored by OnMouseUp.
		if(AppManagerBase.getInstance().mathForm.miniMenuShown())
		{
			mouseIsDown = false;
			return;
		}
		
		if(mouseIsDown == false)
			return;

		if(mouseDraggedNode != null)
		{
			MathSession.mathContainer.getCoverPainter().repaintCaller = enumRepaintCaller.MouseMove;
			int mathLeft = uiLabel.mathLeft ;
			int mathTop = uiLabel.mathTop ;
			int mathRight = uiLabel.mathRight;
			int mathBottom = uiLabel.mathBottom;
			
			// Only the math area is repainted; DrawCoverCanvasForMouseMove draws the preview
			// during that paint, using the repaint caller set just above.
			uiLabel.repaint(uiLabel.mathLeft, uiLabel.mathTop, uiLabel.mathRight - uiLabel.mathLeft, uiLabel.mathBottom - uiLabel.mathTop);
		}
		else if(MathSession.moveMathPivot)
		{
			// The pivot follows the pointer's offset from the press: with the pivot at (100, 50),
			// a press at (200, 200) and the pointer at (230, 190), the pivot moves to (130, 40).
			uiLabel.mathPivot.x = MathSession.mouseDownPivot.x + x - mouseDownPos.x;
			uiLabel.mathPivot.y = MathSession.mouseDownPivot.y + y - mouseDownPos.y;
			if(EquationLayout.dragBackground)
				uiLabel.repaint(); 
			else
				uiLabel.repaint(uiLabel.mathLeft, uiLabel.mathTop, uiLabel.mathRight - uiLabel.mathLeft, uiLabel.mathBottom - uiLabel.mathTop);
			return;
		}
	}
				
	/**
	 * Returns the tip of the first root, in root order, whose area contains the point and whose
	 * type is Formula, Root or Inverse; null when there is no equation, no current stage or no
	 * such tip.
	 */
	private static ITip getTip(int x, int y, Equation equation)
	{
		if(equation == null || equation.currentStage == null)
			return null;
		
		for(int i = 0; i < equation.currentStage.getRoots().length; i++)
		{
			ITip equationTips = TipsBank.getEquationTips(equation.currentStage.getRoots()[i]);
			if(equationTips != null && equationTips.isInside(x, y) && (equationTips.getType() == TipType.Formula || equationTips.getType() == TipType.Root || equationTips.getType() == TipType.Inverse))
				return equationTips;
		}
		
		return null;
	}
	
	/**
	 * Records the press and chooses what will be dragged, or starts panning when no node is hit.
	 * Returns true only when the selection rectangle took the press.
	 */
	public static boolean OnMouseDown(int x, int y, MathLabel uiLabel) {
		mouseDownBackupSaved = false;
		System.out.println("MathMagics - OnMouseDown (" + x + ", " + y + ")");

		MathSession.moveMathPivot = false;
		
		if(Utils.isDebug() )
			MathVerifier.checkPointers(uiLabel.equation.currentStage.getRoots()[0]);
		
		// The selection rectangle gets the press before any drag state is reset, so a press it
		// takes leaves the previous gesture state as it was.
		if(SelectionRectManager.onMouseDown(x, y, uiLabel))
			return true;
		
		travelInt = 0.0;
		travelLastPoint = null;
		mouseIsDown = true;
		mouseDownPos.x = x;
		mouseDownPos.y = y;
		mouseDownTime = new Date();
		
		if(MathSession.currentNode == null)
		{
		}
		
		mouseDownTip = getTip(x, y, uiLabel.equation);

		INode node = getNode(x, y, uiLabel.equation);	
		
		if (node != null) {
			// a negated variable or number is picked up together with its sign
			if ((node.isVar() || node.isNum()) && node.GetParent() != null && node.GetParent().GetNodeType() == NodeType.minus && node.GetParent().GetLeft() == null)
				node = node.GetParent();
			if (node.GetNodeType() == NodeType.PlusMinusChain) {
				PlusMinusChain pmchain = (PlusMinusChain)node;
				// In a chain of more than two terms, pressing between two terms groups them into
				// one draggable sub-chain. For a + b - c pressed between b and c, the sub-chain is
				// b - c, because the two ops differ, and the chain becomes a + (b - c). For a - b
				// - c the ops match, giving a - (b + c). The first term always gets Plus, and the
				// group keeps the first term's op.
				if (pmchain.sons.length > 2) {
					// pressing between two terms groups them into a sub-chain that can be dragged
					ChainClickPos clickPos = ((PlusMinusChainDisplay)node.getDisplay()).click(x, y);
					if (clickPos != null && clickPos.ind1 != clickPos.ind2) {					
						uiLabel.equation.saveRootsForStep(true);
						mouseDownBackupSaved = true;
						PlusMinusChain subchain = new PlusMinusChain();
						subchain.addSon(new NodeOp(pmchain.sons[clickPos.ind1].node.Clone(), Op.Plus));
						subchain.addSon(new NodeOp(pmchain.sons[clickPos.ind2].node.Clone(), pmchain.sons[clickPos.ind1].op == pmchain.sons[clickPos.ind2].op ? Op.Plus : Op.Minus));
						subchain.getDisplay().setX(pmchain.sons[clickPos.ind1].node.getDisplay().getX());
						subchain.getDisplay().setY(pmchain.sons[clickPos.ind1].node.getDisplay().getY());
						pmchain.removeSon(clickPos.ind2);
						pmchain.sons[clickPos.ind1].node = subchain;
						subchain.SetParent(pmchain);
						MathSession.reCalcSizeAll(uiLabel.equation);
						node = subchain;
					}
				}
			}
		}
		
		// The preview clone and crossing state from the previous gesture are cleared before they
		// are worked out again for this press.
		draggedNodeClone = null;
		mouseDownNode = node;
		mouseDraggedNode = mouseDownNode;
		MathSession.drawLineOfScrimmage = false;
		Vector<Op> scrimmageLineOpVector = new Vector<Op>();
		scrimmageLineOp = new Op[0];
		int sign;
		
		// Decides what can cross the equality line, in order: the node by plus/minus, the node by
		// times/fraction, the parent by plus/minus, then the parent by times/fraction. The first
		// match wins and fixes mouseDraggedNode.
		if(mouseDownNode != null)
		{
			equationRoot = mouseDownNode.getRoot();
			sign = MathEngine.accessiblePlusMinus(mouseDownNode);
			if(sign != 0)
			{
				MathSession.drawLineOfScrimmage = true;
				scrimmageLineOpVector.add(sign > 0 ? Op.Plus : Op.Minus);
			}
			if(MathSession.drawLineOfScrimmage == false)
			{
				sign = MathEngine.accessibleTimesFrac(mouseDownNode);
				if(sign != 0)
				{
					MathSession.drawLineOfScrimmage = true;
					scrimmageLineOpVector.add(sign > 0 ? Op.Times : Op.Frac);
				}
			}
			if(MathSession.drawLineOfScrimmage == false && mouseDownNode.GetParent() != null)
			{
				sign = MathEngine.accessiblePlusMinus(mouseDownNode.GetParent());
				if(sign != 0)
				{
					MathSession.drawLineOfScrimmage = true;
					scrimmageLineOpVector.add(sign > 0 ? Op.Plus : Op.Minus);
					mouseDraggedNode = mouseDownNode.GetParent();
				}
			}
			if(MathSession.drawLineOfScrimmage == false && mouseDownNode.GetParent() != null)
			{
				sign = MathEngine.accessibleTimesFrac(mouseDownNode.GetParent());
				if(sign != 0)
				{
					boolean useParent = true;
					// mouseDraggedNode still equals mouseDownNode here, so this tests the pressed
					// node's parent: inside a plus/minus chain of more than one term, the parent's
					// product is not dragged as a whole.
					if(mouseDraggedNode.GetParent().GetNodeType() == NodeType.PlusMinusChain) {
						PlusMinusChain chain = (PlusMinusChain)mouseDraggedNode.GetParent();
						if(chain.sons.length > 1)
							useParent = false;
					}
					
					if(useParent) {
						MathSession.drawLineOfScrimmage = true;
						scrimmageLineOpVector.add(sign > 0 ? Op.Times : Op.Frac);
						mouseDraggedNode = mouseDownNode.GetParent();
					}
				}
			}
			
			// NullNodeDrawer hides the dragged node in its place while the preview is drawn on the
			// cover; DrawerManager.clear on release shows it again.
			DrawerManager.put(mouseDraggedNode, new NullNodeDrawer()); // For doing nothing...
			
			PointF centerPoint = mouseDraggedNode.getDisplay().getCenterPoint();
			mouseDownNodePos.x = (int)centerPoint.x;
			mouseDownNodePos.y = (int)centerPoint.y;
			scrimmageLineOp = Op.toOpArray(scrimmageLineOpVector);
				
			// This call sets mousePos and starts travel at the press point before any cover paint
			// needs them; the call below repeats the same point, which adds no travel.
			try {
				OnMouseMove(x, y, uiLabel); 
			}
			catch(Exception ex){
				PadLogger.warning(ex);
			}
		}
		else 
		{
			MathSession.moveMathPivot = true; 
			// The pivot at press time is copied, so OnMouseMove can offset it by the pointer's
			// movement.
			MathSession.mouseDownPivot = new common.Display.Point(uiLabel.mathPivot.x, uiLabel.mathPivot.y);
		}
		
		try {
			OnMouseMove(x, y, uiLabel); 
		}
		catch(Exception ex) {}
		
		// Returning false lets the caller go on processing the press.
		return false;
	}

	/**
	 * Same line position as in getMoveParams, but worked out from the given root; -1 when the root
	 * is not an equality.
	 */
	private static int calcXLineOfScrimmage(INode root)
	{
		if(root.isEqualityOp() == false)
			return -1;
		
		float rootX = root.getDisplay().getX();
		float opCenterX = rootX + root.GetLeft().getDisplay().getWidthBruto();
		return (int)(opCenterX + ((BinaryOpDisplay)root.getDisplay()).getOpWidth() / 2.0F);
	}

	/**
	 * Paints the selection rectangle and, during a node drag, the preview of the dragged node at
	 * the pointer. The preview carries the crossing operation, flipped once the pointer is over
	 * the line. It uses the second color whenever a drop target is within reach and the line is
	 * not crossed.
	 */
	public static void DrawCoverCanvasForMouseMove() throws Exception
	{
		SelectionRectManager.drawSelectionRect();
		
		INode mouseDownNodeOrg = getMouseDownNode();
			
		int x = mousePos.x;
		int y = mousePos.y;

		// The preview clone is remade and measured on each paint while the dragged node keeps its
		// type; if the type differs from the existing clone, the old clone is kept.
		if(mouseDraggedNode != null && (draggedNodeClone == null || (mouseDraggedNode.GetNodeType() == draggedNodeClone.GetNodeType()))) {
			draggedNodeClone = mouseDraggedNode.Clone();
			draggedNodeClone.getDisplay().calcSize(false);
		}
		
		if(mouseDownNodeOrg != null && mouseIsDown)
		{
			INode root = mouseDownNodeOrg.getRoot();
			NodeDist nodeDist;
			
			INode targetNode = null;
			if(mouseDraggedNode != null)
			{
				nodeDist = new NodeDist();			
				root.getDisplay().getClosestNode(new DropArea(), x, y, nodeDist, DistNodeClick);
				if(nodeDist.node != null && nodeDist.dist < DistNodeClick)
					targetNode = nodeDist.node;
			}
				
			int xLineOfScrimmage = calcXLineOfScrimmage(equationRoot);
			boolean overTheLine = false;
			if((mouseDraggedNode.getDisplay().getX() < xLineOfScrimmage && x > xLineOfScrimmage) ||
			       (mouseDraggedNode.getDisplay().getX() > xLineOfScrimmage && x < xLineOfScrimmage))
			{
				overTheLine = true;
			}
			
			Vector<Op> opToDraw = new Vector<Op>();
	
			int i;
			for(i = 0; i < scrimmageLineOp.length; i++)
			{
				// Over the line each operation is shown as its flipped counterpart, such as Minus
				// for Plus, and as itself when getFlippedOp gives null.
				if(overTheLine)
				{
					Op op = scrimmageLineOp[i].getFlippedOp();
					if(op != null)
					{
						opToDraw.add(op);
					}
					else
						opToDraw.add(scrimmageLineOp[i]);
				}
				else
				{
					opToDraw.add(scrimmageLineOp[i]);
				}
			}	
		

			boolean showResultOnDrag = false;
		
			
		// With showResultOnDrag false, processPath is not tried here, so the preview is drawn with
		// OK false whenever a target is in reach.
		if(overTheLine == false && targetNode != null)
		{
			Equation eqClone = new Equation(MathEngine.cloneWithPos(new INode[] {root}), null);
			INode rootClone = eqClone.currentStage.getRoots()[0];
			INode from = rootClone.getNodeFromID(mouseDraggedNode.getID());
			INode to = rootClone.getNodeFromID(targetNode.getID());
			INode[] path = MathEngine.getPath(from, to);
								
			if (showResultOnDrag && MathInteractive.processPath(path, eqClone, new MathTransition(), null, x, y))
			{
				if(root.isEquivalent(rootClone))
				{
					drawHandle(EquationLayout.coverCanvas.graphics, null, draggedNodeClone, mouseDraggedNode, x, y, true);
				}
				else
				{
					eqClone.currentStage.getRoots()[0].getDisplay().invalidateSizeSubTree();
					eqClone.currentStage.getRoots()[0].getDisplay().calcSize(false);
					
					Vector<INode> diffNodes = new Vector<INode>();
					
					rootClone.diff(root, diffNodes);
	
					drawHandle(EquationLayout.coverCanvas.graphics, null, diffNodes.get(0), mouseDraggedNode, x, y, true);
				}
			}
			else
				drawHandle(EquationLayout.coverCanvas.graphics, null, draggedNodeClone, mouseDraggedNode, x, y, false);
		}
		else
		{
			boolean drawOpOnDrag = true;
			boolean tooClose;
					
			// The pointer counts as too close within a 15 px radius of the press, compared with
			// squared distances: a move of 9 and 12 gives 81 + 144 = 225, which is not below 225,
			// so the operation is drawn.
			if((mouseDownPos.x - x) * (mouseDownPos.x - x) + (mouseDownPos.y - y) * (mouseDownPos.y - y) < 15*15)
				tooClose = true;
			else
				tooClose = false;

			if(drawOpOnDrag == false || tooClose || opToDraw.isEmpty())
			{
				drawHandle(EquationLayout.coverCanvas.graphics, null, draggedNodeClone, mouseDraggedNode, x, y, true);
			}
			else if(opToDraw.size() == 1)
			{
				drawHandle(EquationLayout.coverCanvas.graphics, opToDraw.get(0), draggedNodeClone, mouseDraggedNode, x, y, true);
			}
			else if(opToDraw.size() > 1)
			{
				for(i = 0; i < opToDraw.size(); i++)
				{
					if((mouseDownPos.x - x) * (mouseDownPos.x - x) + (mouseDownPos.y - y) * (mouseDownPos.y - y) > 15 * 15)
						drawHandle(EquationLayout.coverCanvas.graphics, opToDraw.get(0), draggedNodeClone, mouseDraggedNode, x, y, true);
				}
			}

		}
		}
	}		

	/**
	 * With formulas supported, a long click goes to the selection rectangle and cancels the press,
	 * so the following release is ignored by OnMouseUp.
	 */
	public static void OnLongClick(int x, int y, MathLabel uiLabel)
	{
		if(MathSession.supportFormulas)
		{
			Sound.click();
			
			SelectionRectManager.onLongClick(x, y, uiLabel);

			mouseIsDown = false;
			DrawerManager.clear();
			uiLabel.repaint();
		}
	}
	
	/**
	 * Computes a box above the pointer, centred horizontally with a 5 px margin and raised by the
	 * node height plus 30. A node 40 wide and 20 high at pointer (200, 300) gives x = 200 - 20 - 5
	 * = 175 and y = 300 - 20 - 25 - 5 = 250.
	 */
	private static Rectangle calcHandlePos(INode node, Op op, int x, int y)
	{
		FontHolder font = MathFontManager.getFont(node);
		float opStringSize = 0;
		if(op != null)
			opStringSize = font.stringWidth(op.getOpString());
		
		int height = (int)(node.getDisplay().getHeightOverRowBruto() + node.getDisplay().getHeightUnderRowBruto());
		int width = (int)(node.getDisplay().getWidthBruto() + opStringSize + EquationLayout.VGap);
		int marginH = 5;
		int marginTop = 5;
		int marginBottom = 25;
		int drawX = x - width / 2 - marginH;
		int drawY = y - height - marginBottom - marginTop;
		return new Rectangle(drawX, drawY, width, height);
	}
	
	// simplifies nodes crossed by the line drawn from the mouse-down point; only the first root crossed by several nodes is handled
	private static boolean TzimTzumByLine(int x, int y, MathLabel uiLabel) throws ReplaceException
	{
		boolean done = false;
		uiLabel.createDraft();
		
		for(int r = 0; r < uiLabel.draft.currentStage.getRoots().length; r++)
		{
			Vector<INode> intersectors = new Vector<INode>();
			uiLabel.draft.currentStage.getRoots()[r].getDisplay().intersects(mouseDownPos.x, mouseDownPos.y, x, y, intersectors);
			if(intersectors.size() <= 1)
				continue;
			
			for(int i = 0; i < intersectors.size() - 1; i++)
				for(int j = i + 1; j < intersectors.size(); j++)
				{
					if(done == true)
						break;
					
					AfterTzimtzum res;

					res = MathEngine.canTzimtzum(intersectors.get(i), intersectors.get(j), MathContext.general);
					if(res != null)
					{
						// canTzimtzum returns pairs of replacement and original node, and all of
						// them are applied to the draft before sorting and simplifying.
						for(int n = 0; n < res.length(); n++)
							uiLabel.draft.replace(res.getRep(n), res.getNode(n));
						done = true;
						MathInteractive.sortChains(uiLabel.draft.currentStage.getRoots(), uiLabel.mathTransition, false);
						if(MathSession.autoSimplify)
							MathInteractive.simplifyRoots01(uiLabel.draft.currentStage.getRoots(), uiLabel.draft, uiLabel.mathTransition);
						MathSession.updateAndAnimate(true, uiLabel);
						return true;
					}
				}
			
			if(done == false)
			{
				for(int i = 0; i < intersectors.size() - 1; i++)
				{
					AfterTzimtzum res;
	
					res = MathEngine.canTzimtzum(intersectors.get(i), null, MathContext.general);
					if(res != null)
					{
						for(int n = 0; n < res.length(); n++)
							uiLabel.draft.replace(res.getRep(n), res.getNode(n));
	
						done = true;
						MathInteractive.sortChains(uiLabel.draft.currentStage.getRoots(), uiLabel.mathTransition, false);
						if(MathSession.autoSimplify)
							MathInteractive.simplifyRoots01(uiLabel.draft.currentStage.getRoots(), uiLabel.draft, uiLabel.mathTransition);
						MathSession.updateAndAnimate(true, uiLabel);
					}
				}
			}
			return true;
		}

		uiLabel.discardDraft();
		return false;
	}
	
	/**
	 * Draws node on the cover canvas so it follows the pointer while keeping the grab offset. With
	 * the centre at (120, 80) pressed at (118, 82) and the pointer at (200, 150), the left edge is
	 * 202 minus half the dragged node's width. OK picks one of two pen colors; op, when given, is
	 * drawn just left of the node, centred on its row.
	 */
	private static void drawHandle(Graphics context, Op op, INode node, INode draggedNode, int x, int y, boolean OK)
	{
		FontHolder font = MathFontManager.getFont(node);
		float opStringSize = 0; 
		if(op != null)
			opStringSize = font.stringWidth(op.getOpString());
				
		int h =  (int)(node.getDisplay().getHeightOverRowBruto() + node.getDisplay().getHeightUnderRowBruto());
		int w = (int)(node.getDisplay().getWidthBruto() + opStringSize + EquationLayout.VGap);

		int color;
		
		if(OK)
			color = 0x5A825A;
		else
			color = 0x825A5A;
		
		// The offset comes from draggedNode, the real dragged node, while the position is written
		// to node, which is the clone or a diff node, so the live tree never moves.
		int drawX = mouseDownNodePos.x - mouseDownPos.x + x - (int)(draggedNode.getDisplay().getWidthBruto() / 2);
		int drawY = mouseDownNodePos.y - mouseDownPos.y + y - (int)draggedNode.getDisplay().getHeightOverRowBruto();
	
		node.getDisplay().setX(drawX);
		node.getDisplay().setY(drawY);

		// draw the node on the cover canvas with the handle colors
		GraphicsHolder canvasOrig = EquationLayout.canvas;
		// EquationLayout.canvas, pen and unChosenColor are globals that node drawing reads, so
		// they are swapped for the cover canvas and handle color, then restored; pen and color
		// right after drawing, the canvas only at the end because the op string is drawn on the
		// context first.
		EquationLayout.canvas = EquationLayout.coverCanvas;
		int penOrg = EquationLayout.pen;
		int bgOrg = EquationLayout.unChosenColor;
		EquationLayout.pen = color;
		EquationLayout.unChosenColor = 0;
		node.getDisplay().draw(true);
		EquationLayout.pen = penOrg;
		EquationLayout.unChosenColor = bgOrg;

		if(op != null)
		{
			context.setColor(EquationLayout.framePen);
			float opWidth = font.stringWidth(op.getOpString());
			context.setFont(font.font);
			context.drawString(op.getOpString(), (int)(drawX - opWidth), (int)(drawY + node.getDisplay().getHeightOverRowBruto() - font.getHeight()/2));					
		}
		
		EquationLayout.canvas = canvasOrig;
	}
	
	/**
	 * Draws a vertical line at x from 30 px above the root's top to 30 px below its bottom, only
	 * while a crossing is possible and the root is an equality.
	 */
	private static void drawScrimmageLine(int x, INode root)
	{
		if(MathSession.drawLineOfScrimmage == false || root.isEqualityOp() == false)
			return;
		
		EquationLayout.coverCanvas.setColor(0x646464);
		int xLine = x;
		int yLine = (int)(root.getDisplay().getY() - 30);

		EquationLayout.coverCanvas.drawLine(xLine, yLine, xLine, 
				(int)(yLine + 60 + root.getDisplay().getHeightOverRowBruto() + root.getDisplay().getHeightUnderRowBruto()));
	}
			
	/**
	 * Hit-tests the roots in order and returns the first node containing the point; null roots are
	 * skipped, and null is returned when nothing is hit.
	 */
	static INode getNode(int x, int y, Equation equation)
	{
		for(int r = 0; r < equation.currentStage.getRoots().length; r++)
		{
			if(equation.currentStage.getRoots()[r] == null)
				continue;
			
			INode node = equation.currentStage.getRoots()[r].getDisplay().getNode(x, y);
			if(node != null)
				return node;
		}
		
		return null;
	}

	/**
	 * Picks the root line nearest to y. It gives 0 for a single root or for y at or above the
	 * first root's bottom, and the last index for y at or below the last root's top. Otherwise
	 * highestOver is the last root whose bottom is above y. Its bottom h is then compared with the
	 * next root's top l, and the index moves to the next root unless y - h exceeds l - y.
	 */
	public static int getClosestLineInd(int x, int y, Equation equation)
	{
		int highestOver = 0;
		
		int n = equation.currentStage.getRoots().length;
		
		if(n == 1 || y <= equation.currentStage.getRoots()[0].getDisplay().getBottom())
			return 0;
		else 
		{
			if(y >= equation.currentStage.getRoots()[n - 1].getDisplay().getY())
				return n - 1;
			
			highestOver = 0;
			for(int i = 0; i < n; i++) {
				if(y <= equation.currentStage.getRoots()[i].getDisplay().getBottom())
					break;
				
				highestOver = i;
			}
			
			if(highestOver < n - 1) {
				float h = equation.currentStage.getRoots()[highestOver].getDisplay().getBottom();
				float l = equation.currentStage.getRoots()[highestOver + 1].getDisplay().getY();
				
				if(!(y - h > l - y))
					highestOver++;
			}
		}
		
		return highestOver;
	}
	
	/**
	 * Searches only the closest line's root. A candidate is accepted when the point is inside it,
	 * in its drop area, or under DistNodeClick away; otherwise null is returned.
	 */
	public static INode getClosestNode(int x, int y, Equation equation)
	{
		int ind = getClosestLineInd(x, y, equation);
		
		NodeDist nodeDist = new NodeDist();
        
		equation.currentStage.getRoots()[ind].getDisplay().getClosestNode(new DropArea(), x, y, nodeDist, DistNodeClick);
        
        if(nodeDist.node != null && (nodeDist.isInside || nodeDist.isInArea || nodeDist.dist < DistNodeClick))
                return nodeDist.node;
        
        return null;
	}
}
