/*
 * Animates the equation shown in a MathLabel, driven by Codename One Motion objects whose values
 * run from 0 to 100. There are two kinds of animation. AnimateMathTo moves the whole label's pivot
 * between two points, and drawMathAnimationCallback advances that move. animate plays a
 * MathTransition phase by phase; drawTransition advances the phases and drawTransitionFrame paints
 * the current one, dispatching on the phase's action to one of the draw helpers. All of this
 * shares static state: motion, mathTransition, mathPhaseIndex, onFinishRunnable, mathForm and
 * mathRect. A single AnimationQ holds the live animations and is registered with the form while it
 * has entries. AnimateMathTo or animate must set motion and the form before the per-frame
 * callbacks run.
 */
package common.MathMagics.Display;

import com.codename1.ui.Form;
import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.Stroke;
import com.codename1.ui.animations.Animation;
import com.codename1.ui.animations.Motion;
import com.codename1.ui.geom.GeneralPath;
import com.codename1.ui.geom.Rectangle;

import common.AppManager.AppManagerBase;
import common.Database.PadLogger;
import common.Display.Drawers.DrawerManager;
import common.Display.Drawers.INodeDrawer;
import common.Display.EquationLayout;
import common.Display.MathFontManager;
import common.Display.MathLayout;
import common.Display.Point;
import common.Display.Sound;
import common.Engine.MathEngine;
import common.Engine.enumMathTransitionAction;
import common.Forms.WorkingAnimationPainter;
import common.MathDisplay.AbsGraphics.GraphicsHolder;
import common.MathMagics.Controls.MathLabel;
import common.MathMagics.Display.Drawers.ArcNodeDrawer;
import common.MathMagics.Display.Drawers.ColorNodeDrawer;
import common.MathMagics.Display.Drawers.LineDrawer;
import common.MathMagics.Display.Drawers.OffsetNodeDrawer;
import common.MathMagics.Engine.Transitions.MathPhase;
import common.MathMagics.Engine.Transitions.MathTransition;
import common.MathMagics.Tips.AssignTip;
import common.MathMagics.Tips.SolvedTip;
import common.MathMagics.Tips.TipType;
import common.MathMagics.Tips.TipsBank;
import common.MathNodes.ChainOp;
import common.MathNodes.INode;
import common.MathNodes.INodeDisplay;
import common.Utilities.PointF;
import common.Utilities.Utils;

/**
 * Static-only coordinator, so only one math animation timeline exists at a time; starting a new
 * one overwrites the shared motion, form and finish callback.
 */
public class AnimationManager
{
    public static final int FPS = 30;
    /**
     * RGB highlight color used for colored from/to nodes, arcs and the moving copy in variable
     * assignment.
     */
    private static final int effectsColor = 0x3a5776;
    /**
     * Transition currently being played. animate stores it even when it is null or empty, before
     * the early return.
     */
    static MathTransition mathTransition;
    /**
     * Set only in animate when the last phase is AllSolved; drawAllSolved interpolates the label
     * pivot between them.
     */
    private static Point sourcePivot, targetPivot;

    /**
     * When true, drawTransitionFrame paints the geekPainter frame over every transition frame.
     */
    public static boolean showGeek = false;

    /**
     * Endpoints of the pivot move started by AnimateMathTo, in container-relative coordinates.
     */
    static Point startPoint = null, stopPoint = null; 
    /**
     * The one Motion shared by both animation kinds. Each phase or move replaces it, so its value
     * is always the progress of whatever was started last.
     */
    static Motion motion = null;
    static Form mathForm = null;
	/**
	 * Called once when the current animation ends; it is nulled before being run so a later tick
	 * cannot repeat it.
	 */
	static Runnable onFinishRunnable = null;
	static WorkingAnimationPainter geekPainter = null;
    /**
     * Index of the phase being played in mathTransition; it stays -1 until animate starts a
     * transition.
     */
    static int mathPhaseIndex = -1;
    static int transitionStage = 0;
    /**
     * True from the point animate passes its early checks until the last phase is finished in
     * drawTransition.
     */
    public static boolean animationIsRunning = false;
    /**
     * The single Animation registered with the form; individual animations are added to and
     * removed from it.
     */
    private static AnimationQ animationQ = new AnimationQ(); 
    /**
     * Screen area most recently drawn by a phase painter; drawTransition resets it to null when
     * the transition completes.
     */
    public static Rectangle mathRect = null;
    public static Rectangle geekRect = null;
    /**
     * One OffsetNodeDrawer shared by every from node in drawNo, so all shaking nodes get the same
     * delta each frame.
     */
    private static final OffsetNodeDrawer dxNodeDrawer = new OffsetNodeDrawer();
    
    /**
     * Starts a 500 ms linear move of the label's pivot from start to stop.
     * drawMathAnimationCallback advances the move, and onFinish runs once when the motion
     * completes. The form is stored before registerAnimation, which needs it when the queue is
     * empty.
     */
    public static void AnimateMathTo(Point start, Point stop, MathLabel mathlabel, Form mathForm, Runnable onFinish)
    {
        AnimationManager.mathForm = mathForm;
        onFinishRunnable = onFinish;
        
        System.out.println("AnimateMathTo start=(" + Integer.toString(start.x) + ", " + Integer.toString(start.y) + ") - stop=(" + Integer.toString(stop.x) + ", " + Integer.toString(stop.y) + ")");
        startPoint = start.Clone();
        stopPoint = stop.Clone();
        // The values 0..100 are treated as a percentage of the path in drawMathAnimationCallback.
        motion = Motion.createLinearMotion(0, 100, 500);
        motion.start();
        MathAnimation animation = new MathAnimation(mathlabel);

		registerAnimation(animation);
    }    
    /**
     * Per-tick step of the move started by AnimateMathTo. It places the pivot at the current
     * percentage and repaints only the strip swept between the old and new pivot.
     */
    static void drawMathAnimationCallback(MathAnimation mathAnimation, MathLabel mathLabel)
    {
        int val = motion.getValue();
        
        // On completion it deregisters and releases the size lock, then still falls through to set
        // the pivot at full progress and repaint.
        if (motion.isFinished())
        {
            deregisterAnimation(mathAnimation);
            MathSession.sizeLock=false;
			if (onFinishRunnable != null)
			{
				Runnable finish = onFinishRunnable;
				onFinishRunnable = null;
				finish.run();
			}
        }
        else
        {
            // The size lock is held for every tick while the move is in progress.
            MathSession.sizeLock = true;
        }

        Point oldPivot = mathLabel.mathPivot;
        // Integer interpolation; e.g. start (10,20), stop (110,60), val 25 gives (10+100*25/100,
        // 20+40*25/100) = (35,30).
        mathLabel.mathPivot = new Point(
                startPoint.x + ((stopPoint.x - startPoint.x) * val / 100),
                startPoint.y + ((stopPoint.y - startPoint.y) * val / 100)
            );

        // Bounding box of old and new pivot, grown by the layout's extents left, right, up and
        // down, so both the previous and the current drawing are covered.
        int mathLeft=Math.min(mathLabel.mathPivot.x, oldPivot.x)-mathLabel.mathLayout.rect.left;
        int mathRight=Math.max(mathLabel.mathPivot.x, oldPivot.x)+mathLabel.mathLayout.rect.right;
        int mathTop=Math.min(mathLabel.mathPivot.y, oldPivot.y)-mathLabel.mathLayout.rect.up;
        int mathBottom=Math.max(mathLabel.mathPivot.y, oldPivot.y)+mathLabel.mathLayout.rect.down;

		// The container-relative box is moved to absolute coordinates by adding the container's
		// absolute position.
		Rectangle rect=new Rectangle(MathSession.mathContainer.getAbsoluteX()+mathLeft, MathSession.mathContainer.getAbsoluteY()+mathTop, mathRight-mathLeft, mathBottom-mathTop);
		// An empty or negative box, e.g. before any layout size is known, falls back to repainting
		// the whole form.
		if (rect.getHeight()<=0 || rect.getWidth()<=0)
			mathForm.repaint();
		else
		{
		    // The box gets one font height more at the bottom, is grown to cover solved tips, and
		    // then gets a 5-pixel margin on every side.
		    rect.setHeight(rect.getHeight()+MathFontManager.getFont().getHeight());
		    rect = TipsBank.extendRectToIncludeSolvedTips(mathLabel.equation, rect);
		    MathSession.mathContainer.repaint(rect.getX()-5, rect.getY()-5, rect.getSize().getWidth()+10, rect.getSize().getHeight()+10);
		}
    }
    /**
     * Prepares a transition and starts its first phase. It fixes the pivots for a final AllSolved
     * phase, appends a ChangeFont phase when the best-fit font differs between start and end, and
     * registers a TransitionAnimation that drawTransition drives.
     */
    public static void animate(MathTransition mathTransition, MathLabel mathLabel, final Runnable onFinish)
    {
        AnimationManager.mathTransition = mathTransition;
        // With no transition or no phases, onFinish runs at once and nothing is registered, so
        // animationIsRunning stays unchanged.
        if (mathTransition == null || mathTransition.getPhasesCount() == 0)
        {
        	if (onFinish != null)
        		onFinish.run();
        	return;
        }
        // When locateObjects reports failure and a finish callback exists, the callback runs
        // immediately instead of the animation.
        if (!mathTransition.locateObjects() && onFinish != null)
        {
        	onFinish.run();
        	return;
        }
        
        // Clears any font interpolation left over, so the first frames use the plain font offset.
        MathFontManager.clearFontTransition();
        
        animationIsRunning = true;
        
        // This is read before a ChangeFont phase may be appended, so it is the transition's own
        // final phase.
        MathPhase lastPhase = mathTransition.getPhase(mathTransition.getPhasesCount()-1);
        if (lastPhase.action == enumMathTransitionAction.AllSolved)
        {
            // The target pivot is measured by temporarily installing the final roots and then
            // restoring the originals; without the restore the equation would show its end state
            // before the animation plays.
            sourcePivot = mathLabel.mathPivot;
            INode[] rootsOrig = mathLabel.equation.currentStage.getRoots();
            mathLabel.equation.currentStage.setRoots(lastPhase.rootsAfter);
            targetPivot = mathLabel.highDrawingMathPivot();
            mathLabel.equation.currentStage.setRoots(rootsOrig);
        }

        int fontOffset = mathLabel.mathLayout.fontOffset;
        // Compares the best-fit layout of the roots before phase 0 with that of the draft's or the
        // equation's current roots. A draft takes precedence when present.
        if (lastPhase.rootsAfter != null)
        {
	        boolean useDraft = (mathLabel.draft != null);
	        MathLayout sourceLayout = mathLabel.bestFitFont(mathTransition.getPhase(0).rootsBefore);
	        MathLayout targetLayout;
	        if (useDraft)
	        	targetLayout = mathLabel.bestFitFont(mathLabel.draft.currentStage.getRoots());
	        else
	        	targetLayout = mathLabel.bestFitFont(mathLabel.equation.currentStage.getRoots());
	        if (targetLayout.fontOffset != sourceLayout.fontOffset)
	        {
				// The font lock and the source offset hold the starting font for the whole
				// transition; drawTransition releases the lock after the last phase.
				mathLabel.fontLock = true;
				MathFontManager.setFontOffset(sourceLayout.fontOffset);

		        MathPhase fontPhase = new MathPhase();
		        fontPhase.action = enumMathTransitionAction.ChangeFont;
		        if (useDraft)
		        	fontPhase.rootsBefore = MathEngine.cloneWithPos(mathLabel.draft.currentStage.getRoots());
		        else
		        	fontPhase.rootsBefore = MathEngine.cloneWithPos(mathLabel.equation.currentStage.getRoots());
		        // Stored as a delta: e.g. source offset 2 and target -1 give -3, which
		        // drawChangeFont adds to the current offset at the end.
		        fontPhase.targetFontOffset = targetLayout.fontOffset - sourceLayout.fontOffset;

		        mathTransition.addLastPhase(fontPhase);     
	        }
        }

        // Playing always starts at phase 0, whose beforeRun hook runs before its first frame.
        mathPhaseIndex = 0;
        MathPhase currentPhase = mathTransition.getPhase(mathPhaseIndex);
        if (currentPhase != null)
            currentPhase.beforeRun(mathLabel);
        
    	mathForm = (Form)MathSession.getMathForm();
    	AnimationManager.onFinishRunnable = onFinish;
        System.out.println ("MathTransition animation");
        // The first phase uses ease-in-out timing; drawTransition starts each later phase with
        // linear timing.
        motion = Motion.createEaseInOutMotion(0, 100, mathTransition.getPhase(mathPhaseIndex).getDuration());
        motion.start();
        TransitionAnimation transitionAnimation = new TransitionAnimation(mathLabel);
		registerAnimation(transitionAnimation);
    }

    /**
     * Adds an animation to the shared queue. The queue is registered with mathForm only when it
     * goes from empty to non-empty, so mathForm must be set by then.
     */
    public static void registerAnimation(Animation animation)
    {
        PadLogger.debug("registering animation");
		if (animationQ.isEmpty())
		{
			animationQ.add(animation);
			mathForm.registerAnimated(animationQ);
		}
		else
			animationQ.add(animation);
    }

    /**
     * Removes an animation; once the queue is empty it is deregistered from the form, falling back
     * to the app's math form if none was stored.
     */
    public static void deregisterAnimation(Animation animation)
    {
        PadLogger.debug("de-registering animation");
        if (animationQ != null)
        {
            animationQ.remove(animation);
            
            if (animationQ.isEmpty())
            {
                if (AnimationManager.mathForm == null)
                	AnimationManager.mathForm = (Form)AppManagerBase.getInstance().mathForm;
                AnimationManager.mathForm.deregisterAnimated(animationQ);
            }
        }
    }
    
    /**
     * Like registerAnimation but uses addTopMost, creating the queue if needed, and returns
     * addTopMost's result. Here the queue is registered before the add.
     */
    public static boolean registerTopMostAnimation(Animation animation)
    {
    	boolean calledRegisterAnimation = true;
		if (animationQ == null)
    		animationQ = new AnimationQ();
    	if (animationQ.isEmpty())
    	{
            if (AnimationManager.mathForm == null)
            	AnimationManager.mathForm = (Form)AppManagerBase.getInstance().mathForm;
    		AnimationManager.mathForm.registerAnimated(animationQ);
    		calledRegisterAnimation = animationQ.addTopMost(animation);
    	}
    	else
    		calledRegisterAnimation = animationQ.addTopMost(animation);
    	return calledRegisterAnimation; 
    }
    /**
     * Per-tick driver of the phase sequence. When a phase's motion ends it runs afterRun and
     * commits the phase's roots. After the last phase it restores sizes and fonts, tears down and
     * calls onFinish; otherwise it starts the next phase. The container repaints on every tick.
     */
    static void drawTransition(TransitionAnimation transitionAnimation, MathLabel mathLabel)
    {
        int val = motion.getValue();
        
        // Either a finished motion or a value of exactly 100 closes the current phase.
        if (motion.isFinished() || val == 100)
        {
            MathPhase phase = mathTransition.getPhase(mathPhaseIndex);
            if (phase != null)
            {
                phase.afterRun(mathLabel);
                // A phase without rootsAfter leaves the equation on its rootsBefore.
                if (phase.rootsAfter != null)
                    mathLabel.equation.currentStage.setRoots(phase.rootsAfter);
                else
                    mathLabel.equation.currentStage.setRoots(phase.rootsBefore);
            }
            if (mathPhaseIndex >= mathTransition.getPhasesCount()-1)
            {
            	// Final cleanup: the font lock is released and every size is recomputed before the
            	// label is fitted again and shown.
            	mathLabel.fontLock = false;
                MathSession.invalidateAllSizeSubTrees(mathLabel.equation);
                mathLabel.bestFitFont(mathLabel.equation);
                MathSession.reCalcSizeAll(mathLabel.equation);
                // Only when the final phase is AllSolved does the label keep the high pivot
                // computed in animate.
                if ((mathTransition.getPhasesCount()>0) && (mathTransition.getPhase(mathTransition.getPhasesCount()-1) != null) && (mathTransition.getPhase(mathTransition.getPhasesCount()-1).action == enumMathTransitionAction.AllSolved))
                    mathLabel.mathPivot = mathLabel.highDrawingMathPivot();
                MathSession.mathContainer.showPaintersAfterAnimation();
                deregisterAnimation(transitionAnimation);
                // mathRect and the running flag are reset before onFinish, so the callback sees
                // the animation as finished.
                mathRect = null;
                animationIsRunning = false;
    			if (onFinishRunnable != null)
    			{
    				// onFinish is cleared before running so a later tick cannot call it twice.
    				Runnable finish = onFinishRunnable;
    				onFinishRunnable = null;
    				finish.run();
    			}
                return;
            }
            Sound.guitarEffect();
            // The next phase's beforeRun runs before the new motion starts, so its first frame
            // sees the prepared state.
            mathPhaseIndex++;
            phase = mathTransition.getPhase(mathPhaseIndex);
            if (phase != null)
                phase.beforeRun(mathLabel);
            motion = Motion.createLinearMotion(0, 100, mathTransition.getPhase(mathPhaseIndex).getDuration());
            motion.start();
        }    
        MathSession.mathContainer.repaint();
    }
    
    /**
     * Draws a Couple phase that has target nodes and returns true, or returns false so the
     * dispatcher tries the next painter. The first half shows the before layout with from nodes
     * highlighted; the second half shows the after layout with to nodes highlighted.
     */
    private static boolean drawCouple(Graphics g, int canvsWidth, int canvasHeight, int val, MathPhase phase, MathLabel mathLabel)
    {
    	boolean calledRegisterAnimation = false;
        if (phase.action == enumMathTransitionAction.Couple && phase.to != null)
        {
            // push/popDrawConfig bracket the change of EquationLayout.canvas so the previous
            // drawing configuration comes back afterwards.
            EquationLayout.pushDrawConfig();
            if (val<50)
            {
                // drawRoots paints through EquationLayout.canvas, so it is pointed at this frame's
                // Graphics first.
                EquationLayout.canvas = new GraphicsHolder(g);
                mathLabel.pushMathLayout(phase.layoutBefore);
            	colorFromNodes(phase, effectsColor);
                MathSession.drawRoots(phase.rootsBefore, mathLabel);
                int minY = 1000000;
                float sumX = 0;
                for (int i=0; i<phase.from.length; i++)
                {
                	INodeDisplay fd = phase.from[i].getDisplay();
                	sumX += fd.getX()+(fd.getWidthBruto()/2);
                	if (minY > fd.getY())
                		minY = (int) fd.getY();
                }
                mathLabel.popMathLayout();
            }
            else 
            {
                EquationLayout.canvas = new GraphicsHolder(g);
                mathLabel.pushMathLayout(phase.layoutAfter);
                colorToNodes(phase, effectsColor);
                MathSession.drawRoots(phase.rootsAfter, mathLabel);
                mathLabel.popMathLayout();
            }
            EquationLayout.popDrawConfig();
            calledRegisterAnimation = true;
        }
        return calledRegisterAnimation;
    }
 
    /**
     * Same two-half scheme as drawCouple, applied to DeCouple phases that have target nodes.
     */
    private static boolean drawDeCouple(Graphics g, int canvsWidth, int canvasHeight, int val, MathPhase phase, MathLabel mathLabel)
    {
    	boolean calledRegisterAnimation = false;
        if (phase.action == enumMathTransitionAction.DeCouple && phase.to != null)
        {
            EquationLayout.pushDrawConfig();
            if (val<50)
            {
                EquationLayout.canvas = new GraphicsHolder(g);
                mathLabel.pushMathLayout(phase.layoutBefore);
            	colorFromNodes(phase, effectsColor);
                MathSession.drawRoots(phase.rootsBefore, mathLabel);
                int minY = 1000000;
                float sumX = 0;
                for (int i=0; i<phase.from.length; i++)
                {
                	INodeDisplay fd = phase.from[i].getDisplay();
                	sumX += fd.getX()+(fd.getWidthBruto()/2);
                	if (minY > fd.getY())
                		minY = (int) fd.getY();
                }
                mathLabel.popMathLayout();
            }
            else 
            {
                EquationLayout.canvas = new GraphicsHolder(g);
                mathLabel.pushMathLayout(phase.layoutAfter);
                colorToNodes(phase, effectsColor);
                MathSession.drawRoots(phase.rootsAfter, mathLabel);
                mathLabel.popMathLayout();
            }
            EquationLayout.popDrawConfig();
            calledRegisterAnimation = true;
        }
        return calledRegisterAnimation;
    }
 
    /**
     * Draws a SoftDrop phase that has both from and to nodes, and returns whether it handled the
     * phase. The tree is drawn first, and the from nodes are then redrawn on top with the
     * LineDrawer at the current progress. mathRect is grown to cover them.
     */
    private static boolean drawSoftDrop(Graphics g, int canvsWidth, int canvasHeight, int val, MathPhase phase, MathLabel mathLabel)
    {
    	boolean calledRegisterAnimation = false;
        if (phase.action == enumMathTransitionAction.SoftDrop && phase.to != null && phase.from != null)
        {
            EquationLayout.pushDrawConfig();
            {
                EquationLayout.canvas = new GraphicsHolder(g);
                mathLabel.pushMathLayout(phase.layoutBefore);
                // The static LineDrawer value is -1 while the whole tree is drawn, and it is val
                // only while the from nodes are redrawn.
                LineDrawer.setValue(-1);
                MathSession.drawRoots(phase.rootsBefore, mathLabel);
                mathRect = mathLabel.getMathRect();
                if (val <= 100)
                {
                    for (int i=0; i<phase.from.length; i++)
                    {
                        INode node=phase.from[i];
                        INodeDrawer drawer = DrawerManager.get(node);
                        if (drawer!=null && drawer instanceof LineDrawer)
                        {
                            PointF pos = drawer.calcPos(node);
                            // Before redrawing, the area around each LineDrawer node's computed
                            // position is added: centered horizontally and raised by its height
                            // above the row.
                            extendsMathRect(mathRect, new Rectangle((int)(pos.x-node.getDisplay().getWidthBruto()/2),(int)(pos.y-node.getDisplay().getHeightOverRowBruto()), (int)(node.getDisplay().getWidthBruto()+1), (int)(node.getDisplay().getHeightBruto()+1)));
                        }
                    }
                    LineDrawer.setValue(val);
                    for (int i=0; i<phase.from.length; i++)
                    {
                        phase.from[i].getDisplay().draw(true);
                        extendsMathRect(mathRect, phase.from[i]);
                    }
                }
                mathLabel.popMathLayout();
            }
            EquationLayout.popDrawConfig();
            calledRegisterAnimation = true;
        }
        return calledRegisterAnimation;
    }

    /**
     * Handles ChangeFont phases. Before 100 it sets the interpolation delta and progress and
     * redraws rootsBefore at the blended size. At 100 it commits the offset and releases the size
     * lock. It always returns true for this action.
     */
    private static boolean drawChangeFont(Graphics g, int canvsWidth, int canvasHeight, int val, MathPhase phase, MathLabel mathLabel)
    {
    	boolean calledRegisterAnimation = false;
		if (phase.action == enumMathTransitionAction.ChangeFont)
		{
			EquationLayout.canvas = new GraphicsHolder(g);
			if (val >= 100)
			{
				int transitionOffset = phase.targetFontOffset;
				// Commit: current offset plus delta. After animate set the source offset, e.g. 2 +
				// (-3) = -1, the target offset.
				int offset = MathFontManager.getFontOffset()+transitionOffset;
				MathFontManager.clearFontTransition();
				MathFontManager.setFontOffset(offset);
				MathSession.sizeLock=false;
				MathSession.invalidateAllSizeSubTrees(mathLabel.equation);
			}
			else
			{
				MathFontManager.setFontTransition(phase.targetFontOffset);
				MathFontManager.setFontTransitionVal(val);
				if (phase.rootsBefore != null)
				{
	            	EquationLayout.pushDrawConfig();
					EquationLayout.canvas = new GraphicsHolder(g);
					for (int i=0; i<phase.rootsBefore.length; i++)
						phase.rootsBefore[i].getDisplay().invalidateSizeSubTree();
					mathLabel.pushMathLayout(phase.rootsBefore);
					MathSession.drawRoots(phase.rootsBefore, mathLabel);
					mathRect = mathLabel.getMathRect();
					mathLabel.popMathLayout();
					EquationLayout.popDrawConfig();
				}
			}		    
			calledRegisterAnimation = true;
		}
		return calledRegisterAnimation;
    }

    /**
     * Draws an AllSolved phase by moving the label pivot linearly from sourcePivot to targetPivot;
     * mathRect is widened by the solved tip's extension.
     */
    private static boolean drawAllSolved(Graphics g, int canvsWidth, int canvasHeight, int val, MathPhase phase, MathLabel mathLabel)
    {
    	boolean calledRegisterAnimation = false;
		if (phase.action == enumMathTransitionAction.AllSolved)
		{
	        EquationLayout.pushDrawConfig();
	        // E.g. source (40,200), target (40,80), val 50 gives (40, 200 + (-120*50/100)) =
	        // (40,140).
	        Point pivot = new Point(
	        		sourcePivot.x + ((targetPivot.x - sourcePivot.x) * val / 100),
	        		sourcePivot.y + ((targetPivot.y - sourcePivot.y) * val / 100));
			EquationLayout.canvas = new GraphicsHolder(g);
			mathLabel.pushMathLayout(phase.rootsBefore);
			mathLabel.mathPivot = pivot;
			MathSession.drawRoots(phase.rootsBefore, mathLabel);
			mathRect = mathLabel.getMathRect();
			mathRect.getSize().setWidth(mathRect.getSize().getWidth()+SolvedTip.widthExtention());
			mathLabel.popMathLayout();
	        EquationLayout.popDrawConfig();
	        calledRegisterAnimation = true;
		}
		return calledRegisterAnimation;
    }
    
    /**
     * Draws a Swap phase. Without target nodes, the first half highlights the from nodes and
     * overlays the swap icon, and the second half shows the plain before state. With target nodes,
     * each target gets an ArcNodeDrawer between mirrored node centers.
     */
    private static void drawSwap(Graphics g, int canvsWidth, int canvasHeight, int val, MathPhase phase, MathLabel mathLabel)
    {
        EquationLayout.pushDrawConfig();
        if (phase.to == null)
        {
        	{
		      	if (val<50)
		      	{
	                EquationLayout.canvas = new GraphicsHolder(g);
	                mathLabel.pushMathLayout(phase.layoutBefore);
	            	colorFromNodes(phase, effectsColor);
	                MathSession.drawRoots(phase.rootsBefore, mathLabel);
	                mathRect = mathLabel.getMathRect();
	                if (phase.action == enumMathTransitionAction.Swap)
	                {
	                	INode root=phase.from[0].getRoot();
	                	// The icon is centered on the point just right of the root's left side, at
	                	// the root's row height.
	                	Image img=Utils.loadImage("/SwapSides.png").image;
	                	g.drawImage(img, (int)(root.getDisplay().getX()+root.GetLeft().getDisplay().getWidthBruto()-(img.getWidth()/2)), (int)(root.getDisplay().getY()+root.getDisplay().getHeightOverRow()-(img.getHeight()/2)));
	                }
	                mathLabel.popMathLayout();
		      	}
		      	else 
		      	{
	                EquationLayout.canvas = new GraphicsHolder(g);
	                mathLabel.pushMathLayout(phase.layoutBefore);
	                MathSession.drawRoots(phase.rootsBefore, mathLabel);
	                mathRect = mathLabel.getMathRect();
	                mathLabel.popMathLayout();
		      	}
        	}
        }
        else
        {
            EquationLayout.canvas = new GraphicsHolder(g);
            // Layout of the after roots; their sizes are invalidated so the centers below are
            // measured fresh.
            mathLabel.pushMathLayout(phase.rootsAfter);
            // we have to reset the dimentions
            for (int i=0; i<phase.rootsAfter.length; i++)
            {
                phase.rootsAfter[i].getDisplay().invalidateSizeSubTree();
            }
            //Store bezier pivots
            PointF[] toPoints = new PointF[phase.to.length];
            for (int i=0; i<phase.to.length; i++)
	            toPoints[i] = phase.to[i].getDisplay().getCenterPoint(); 
	        for (int i=0; i<phase.to.length; i++)
	        {
	        	// Node i gets the center of its mirror node n-1-i and its own center, with the
	        	// flag alternating by index; e.g. with three nodes: (c2,c0,true), (c1,c1,false),
	        	// (c0,c2,true).
	        	ArcNodeDrawer arcDrawer = new ArcNodeDrawer(toPoints[toPoints.length-i-1], toPoints[i], (i%2==0), effectsColor);
	            arcDrawer.setValue(val);
	            DrawerManager.put(phase.to[i], arcDrawer);
	        }
            MathSession.drawRoots(phase.rootsAfter, mathLabel);
            mathLabel.popMathLayout();
        }
        EquationLayout.popDrawConfig();
    }
    
    /**
     * Draws a half circle between x=left and the horizontal center of node to, above the row top
     * when up is true and below the node's full height otherwise.
     */
    private static void drawArc(Graphics g, int left, int top, INode to, boolean up)
    {
        int leftToDave = left;
        // Diameter is the signed horizontal distance; e.g. left 100 and to at x 150 with width 20
        // give 160-100 = 60.
        int dxToDrawDiameter = (int)((to.getDisplay().getX() + (to.getDisplay().getWidthBruto() / 2)) - leftToDave);
        int diameter = dxToDrawDiameter;
        // If to lies to the left, the diameter is made positive and the box starts at to's center;
        // e.g. a center of 40 gives dx -60, diameter 60 and a box starting at 40.
        if (dxToDrawDiameter < 0)
        {
            diameter = -diameter;
            leftToDave = leftToDave - diameter;
        }
        if (up)
        {
            // On iOS the upper arc is a path stroked 2 pixels wide with round caps and
            // antialiasing; the other branches draw four copies offset by one pixel to get a
            // similar thickness.
            if(Utils.isIOS()){
                g.setAntiAliased(true);
                Stroke s = new Stroke(2,Stroke.CAP_ROUND,Stroke.JOIN_ROUND, 1);
                GeneralPath p = new GeneralPath(GeneralPath.WIND_NON_ZERO);
                p.moveTo(leftToDave, top - (diameter / 2));
                p.arc(leftToDave, top - (diameter / 2), diameter, diameter, 180, 360);
                g.drawShape(p,s);
            }
            else
            {
                g.drawArc(leftToDave, top - (diameter / 2), diameter, diameter, -180, -180);
                g.drawArc(leftToDave + 1, top - (diameter / 2), diameter, diameter, -180, -180);
                g.drawArc(leftToDave, top - (diameter / 2) + 1, diameter, diameter, -180, -180);
                g.drawArc(leftToDave + 1, top - (diameter / 2) + 1, diameter, diameter, -180, -180);
            }
        }
        else
        {
            // The lower arc is centered on the bottom of node to: top plus its height above and
            // below the row.
            int belowY = top + (int)(to.getDisplay().getHeightOverRowBruto() + to.getDisplay().getHeightUnderRowBruto());
            if(Utils.isIOS()){
                g.drawArc(leftToDave, belowY - (diameter / 2), diameter, diameter, 180, 180);
                g.drawArc(leftToDave + 1, belowY - (diameter / 2), diameter, diameter, 180, 180);
                g.drawArc(leftToDave, belowY - (diameter / 2) + 1, diameter, diameter, 180, 180);
                g.drawArc(leftToDave + 1, belowY - (diameter / 2) + 1, diameter, diameter, 180, 180);
            }
            else
            {
                g.drawArc(leftToDave, belowY - (diameter / 2), diameter, diameter, -180, 180);
                g.drawArc(leftToDave + 1, belowY - (diameter / 2), diameter, diameter, -180, 180);
                g.drawArc(leftToDave, belowY - (diameter / 2) + 1, diameter, diameter, -180, 180);
                g.drawArc(leftToDave + 1, belowY - (diameter / 2) + 1, diameter, diameter, -180, 180);
            }
        }
    }

    /**
     * Draws OpenBracesLeft phases exactly as drawOpenBraces draws OpenBraces; the two bodies match
     * line for line.
     */
    private static void drawOpenBracesLeft(Graphics g, int canvsWidth, int canvasHeight, int val, MathPhase phase, MathLabel mathLabel)
    {
        EquationLayout.pushDrawConfig();
        if (phase.to == null)
        {
            if (val<50)
            {
                EquationLayout.canvas = new GraphicsHolder(g);
                mathLabel.pushMathLayout(phase.rootsBefore);
            	colorFromNodes(phase, effectsColor);
                MathSession.drawRoots(phase.rootsBefore, mathLabel);
                mathRect = mathLabel.getMathRect();
                mathLabel.popMathLayout();
            }
            else 
            {
                EquationLayout.canvas = new GraphicsHolder(g);
                mathLabel.pushMathLayout(phase.rootsBefore);
                MathSession.drawRoots(phase.rootsBefore, mathLabel);
                mathRect = mathLabel.getMathRect();
                mathLabel.popMathLayout();
            }
        }
        else
        if (val<50)
        {
            EquationLayout.canvas = new GraphicsHolder(g);
            mathLabel.pushMathLayout(phase.rootsBefore);
        	colorFromNodes(phase, effectsColor);
            MathSession.drawRoots(phase.rootsBefore, mathLabel);
            // Arcs start from the horizontal center of from[0] at its top.
            int left = (int)(phase.from[0].getDisplay().getX() + (phase.from[0].getDisplay().getWidthBruto() / 2));
            int top = (int)phase.from[0].getDisplay().getY();
            g.setColor(effectsColor);
            for (int i=1; i<phase.from.length; i++)
            {
                INode node = phase.from[i];
                // Odd indexes arc above and even ones below; e.g. four from nodes give from[1] up,
                // from[2] down, from[3] up.
                drawArc(g, left, top, node, i%2==1);
            }
            mathLabel.popMathLayout();
        }
        else 
        {
            EquationLayout.canvas = new GraphicsHolder(g);
            mathLabel.pushMathLayout(phase.rootsAfter);
            colorToNodes(phase, effectsColor);
            MathSession.drawRoots(phase.rootsAfter, mathLabel);
            mathLabel.popMathLayout();
        }

        EquationLayout.popDrawConfig();
    }
    
    /**
     * Without target nodes, both halves draw rootsBefore, and only the first highlights the from
     * nodes. With target nodes, the first half highlights the from nodes and draws an arc from
     * from[0] to every later from node. The second half shows rootsAfter with targets highlighted.
     */
    private static void drawOpenBraces(Graphics g, int canvsWidth, int canvasHeight, int val, MathPhase phase, MathLabel mathLabel)
    {
        EquationLayout.pushDrawConfig();
        if (phase.to == null)
        {
            if (val<50)
            {
                EquationLayout.canvas = new GraphicsHolder(g);
                mathLabel.pushMathLayout(phase.rootsBefore);
            	colorFromNodes(phase, effectsColor);
                MathSession.drawRoots(phase.rootsBefore, mathLabel);
                mathRect = mathLabel.getMathRect();
                mathLabel.popMathLayout();
            }
            else 
            {
                EquationLayout.canvas = new GraphicsHolder(g);
                mathLabel.pushMathLayout(phase.rootsBefore);
                MathSession.drawRoots(phase.rootsBefore, mathLabel);
                mathRect = mathLabel.getMathRect();
                mathLabel.popMathLayout();
            }
        }
        else
        if (val<50)
        {
            EquationLayout.canvas = new GraphicsHolder(g);
            mathLabel.pushMathLayout(phase.rootsBefore);
        	colorFromNodes(phase, effectsColor);
            MathSession.drawRoots(phase.rootsBefore, mathLabel);
            // from[0] is the common anchor of every arc drawn below.
            int left = (int)(phase.from[0].getDisplay().getX() + (phase.from[0].getDisplay().getWidthBruto() / 2));
            int top = (int)phase.from[0].getDisplay().getY();
            g.setColor(effectsColor);
            //i starts from 1 on purpose
            for (int i=1; i<phase.from.length; i++)
            {
                INode node = phase.from[i];
                drawArc(g, left, top, node, i%2==1);
            }
            mathLabel.popMathLayout();
        }
        else 
        {
            EquationLayout.canvas = new GraphicsHolder(g);
            mathLabel.pushMathLayout(phase.rootsAfter);
            colorToNodes(phase, effectsColor);
            MathSession.drawRoots(phase.rootsAfter, mathLabel);
            mathLabel.popMathLayout();
        }

        EquationLayout.popDrawConfig();
    }
    
    /**
     * Gives each target node its own ColorNodeDrawer in the DrawerManager; null or empty targets
     * do nothing.
     */
    private static void colorToNodes(MathPhase phase, int color)
    {
        if (phase != null &&phase.to  != null && phase.to.length > 0)
            for (int i=0; i<phase.to.length; i++)
            {
                DrawerManager.put(phase.to[i], new ColorNodeDrawer(color));
            }        
    }    

    /**
     * Counterpart for the source nodes, applied before the before roots are drawn so they render
     * in the effect color.
     */
    private static void colorFromNodes(MathPhase phase, int color)
    {
        if (phase != null && phase.from != null && phase.from.length > 0)
        {
            for (int i=0; i<phase.from.length; i++)
            {
                DrawerManager.put(phase.from[i], new ColorNodeDrawer(color));
            }        
        }
    }    

    /**
     * Draws a Tzimtzum phase. Without target nodes, the first half highlights each from node and
     * strikes it out with a red diagonal, and the second half shows rootsAfter. With target nodes,
     * the halves are highlighted before and after.
     */
    private static void drawTzimtzum(Graphics g, int canvsWidth, int canvasHeight, int val, MathPhase phase, MathLabel mathLabel)
    {
        EquationLayout.pushDrawConfig();
        if (phase.to == null)
        {
            if (val<50)
            {
                EquationLayout.canvas = new GraphicsHolder(g);
                mathLabel.pushMathLayout(phase.rootsBefore);
            	colorFromNodes(phase, effectsColor);
                MathSession.drawRoots(phase.rootsBefore, mathLabel);
                mathRect = mathLabel.getMathRect();
                if (phase.from != null && phase.from.length>0)
                {
                    for (int i=0; i<phase.from.length; i++)
                    {
                        INode n=phase.from[i];
                        INodeDisplay nd=n.getDisplay();
                        g.setColor(0x00ff0f0f);
                        // The stroke runs from bottom-left to top-right, inset by 2 pixels; e.g. x
                        // 10, width 30, y 5, height 20 gives (12,23) to (38,7).
                        int fromx=(int)(nd.getX())+2;
                        int tox=(int)(nd.getX()+nd.getWidthBruto())-2;
                        int fromy=(int)(nd.getY()+nd.getHeightOverRowBruto()+nd.getHeightUnderRowBruto())-2;
                        int toy=(int)(nd.getY())+2;
                        // Nine copies offset by 0..2 pixels in x and y give the stroke about three
                        // pixels of thickness.
                        for (int j=0; j<3; j++)
                            for (int k=0; k<3; k++)
                            {
                                g.drawLine(fromx+j, fromy+k, tox+j, toy+k);
                            }
                    }
                }

                mathRect = mathLabel.getMathRect();
                mathLabel.popMathLayout();
            }
            else 
            {
                EquationLayout.canvas = new GraphicsHolder(g);
                mathLabel.pushMathLayout(phase.rootsAfter);
                MathSession.drawRoots(phase.rootsAfter, mathLabel);
                mathLabel.popMathLayout();
            }
        }
        else
        if (val<50)
        {
            EquationLayout.canvas = new GraphicsHolder(g);
            mathLabel.pushMathLayout(phase.rootsBefore);
        	colorFromNodes(phase, effectsColor);
            MathSession.drawRoots(phase.rootsBefore, mathLabel);
            mathLabel.popMathLayout();
        }
        else 
        {
            EquationLayout.canvas = new GraphicsHolder(g);
            mathLabel.pushMathLayout(phase.rootsAfter);
            colorToNodes(phase, effectsColor);
            MathSession.drawRoots(phase.rootsAfter, mathLabel);
            mathLabel.popMathLayout();
        }

        EquationLayout.popDrawConfig();
    }

    /**
     * Same scheme as drawTzimtzum, applied to AddEquations phases: a red strike-out over
     * highlighted from nodes in the first half when no targets exist, and highlighted before/after
     * states when they do.
     */
    private static void drawAddEquations(Graphics g, int canvsWidth, int canvasHeight, int val, MathPhase phase, MathLabel mathLabel)
    {
        EquationLayout.pushDrawConfig();
        if (phase.to == null)
        {
            if (val<50)
            {
                EquationLayout.canvas = new GraphicsHolder(g);
                mathLabel.pushMathLayout(phase.rootsBefore);
            	colorFromNodes(phase, effectsColor);
                MathSession.drawRoots(phase.rootsBefore, mathLabel);
                mathRect = mathLabel.getMathRect();
                if (phase.from != null && phase.from.length>0)
                {
                    for (int i=0; i<phase.from.length; i++)
                    {
                        INode n=phase.from[i];
                        INodeDisplay nd=n.getDisplay();
                        g.setColor(0x00ff0f0f);
                        int fromx=(int)(nd.getX())+2;
                        int tox=(int)(nd.getX()+nd.getWidthBruto())-2;
                        int fromy=(int)(nd.getY()+nd.getHeightOverRowBruto()+nd.getHeightUnderRowBruto())-2;
                        int toy=(int)(nd.getY())+2;
                        for (int j=0; j<3; j++)
                            for (int k=0; k<3; k++)
                            {
                                g.drawLine(fromx+j, fromy+k, tox+j, toy+k);
                            }
                    }
                }

                mathRect = mathLabel.getMathRect();
                mathLabel.popMathLayout();
            }
            else 
            {
                EquationLayout.canvas = new GraphicsHolder(g);
                mathLabel.pushMathLayout(phase.rootsAfter);
                MathSession.drawRoots(phase.rootsAfter, mathLabel);
                mathLabel.popMathLayout();
            }
        }
        else
        if (val<50)
        {
            EquationLayout.canvas = new GraphicsHolder(g);
            mathLabel.pushMathLayout(phase.rootsBefore);
        	colorFromNodes(phase, effectsColor);
            MathSession.drawRoots(phase.rootsBefore, mathLabel);
            mathLabel.popMathLayout();
        }
        else 
        {
            EquationLayout.canvas = new GraphicsHolder(g);
            mathLabel.pushMathLayout(phase.rootsAfter);
            colorToNodes(phase, effectsColor);
            MathSession.drawRoots(phase.rootsAfter, mathLabel);
            mathLabel.popMathLayout();
        }
        EquationLayout.popDrawConfig();
    }
    /**
     * SubtractEquations always uses the strike-out first half, whether or not targets exist; the
     * second half shows rootsAfter with any targets highlighted.
     */
    private static void drawSubtractEquations(Graphics g, int canvsWidth, int canvasHeight, int val, MathPhase phase, MathLabel mathLabel)
    {
        EquationLayout.pushDrawConfig();
        if (val<50)
        {
            EquationLayout.canvas = new GraphicsHolder(g);
            mathLabel.pushMathLayout(phase.rootsBefore);
        	colorFromNodes(phase, effectsColor);
            MathSession.drawRoots(phase.rootsBefore, mathLabel);
            mathRect = mathLabel.getMathRect();
            if (phase.from != null && phase.from.length>0)
            {
                for (int i=0; i<phase.from.length; i++)
                {
                    INode n=phase.from[i];
                    INodeDisplay nd=n.getDisplay();
                    g.setColor(0x00ff0f0f);
                    int fromx=(int)(nd.getX())+2;
                    int tox=(int)(nd.getX()+nd.getWidthBruto())-2;
                    int fromy=(int)(nd.getY()+nd.getHeightOverRowBruto()+nd.getHeightUnderRowBruto())-2;
                    int toy=(int)(nd.getY())+2;
                    for (int j=0; j<3; j++)
                        for (int k=0; k<3; k++)
                        {
                            g.drawLine(fromx+j, fromy+k, tox+j, toy+k);
                        }
                }
            }

            mathRect = mathLabel.getMathRect();
            mathLabel.popMathLayout();
        }
        else 
        {
            EquationLayout.canvas = new GraphicsHolder(g);
            mathLabel.pushMathLayout(phase.rootsAfter);
            colorToNodes(phase, effectsColor);
            MathSession.drawRoots(phase.rootsAfter, mathLabel);
            mathLabel.popMathLayout();
        }
        EquationLayout.popDrawConfig();
    }

    /**
     * Shakes the from nodes of an illegal move sideways with a 10-pixel amplitude. mathRect is
     * widened by 10 on each side to cover the shake, and every drawer mapping is cleared
     * afterwards so the offset does not persist into later draws.
     */
    private static void drawNo(Graphics g, int canvsWidth, int canvasHeight, int val, MathPhase phase, MathLabel mathLabel)
    {
        int dx = calcNoAnimationPos(val, 10);
        dxNodeDrawer.setDelta(dx);
        for (int i=0; i<phase.from.length; i++)
            DrawerManager.put(phase.from[i], dxNodeDrawer);
        EquationLayout.pushDrawConfig();
        EquationLayout.canvas = new GraphicsHolder(g);
        mathLabel.pushMathLayout(phase.rootsBefore);
        MathSession.drawRoots(phase.rootsBefore, mathLabel);
        mathRect = mathLabel.getMathRect();
        mathRect.setX(mathRect.getX()-10);
        mathRect.getSize().setWidth(mathRect.getSize().getWidth()+20);
        mathLabel.popMathLayout();
        EquationLayout.popDrawConfig();
        DrawerManager.clear();
    }

    /**
     * Animates a variable assignment. In the first half, a highlighted copy of the source node
     * travels to each tip target and arrives at val 50. The second half shows rootsAfter.
     */
    private static void drawVarAssignment(Graphics g, int canvsWidth, int canvasHeight, int val, MathPhase phase, MathLabel mathLabel)
    {
        EquationLayout.pushDrawConfig();
        if (val < 50)
        {
            EquationLayout.canvas = new GraphicsHolder(g);
            mathLabel.pushMathLayout(phase.rootsBefore);
            MathSession.drawRoots(phase.rootsBefore, mathLabel);
            mathRect = mathLabel.getMathRect();
            mathLabel.popMathLayout();
            // The cast holds because drawTransitionFrame calls this only for Assign tips.
            AssignTip tip = (AssignTip)phase.tip;
            
            INode source = phase.from[0];
			Point sourceCenter = new Point((int)(source.getDisplay().getX() + source.getDisplay().getWidthBruto() / 2), (int)(source.getDisplay().getY() + source.getDisplay().getHeightOverRowBruto()));
            for (int i=0; i<tip.targets.length; i++)
            {
				INode n = tip.targets[i]; 
				// Targets are looked up by ID in rootsBefore so their positions come from the
				// layout just drawn.
				n = MathEngine.getNodeFromID(n.getID(), phase.rootsBefore);
				Point center = new Point((int)(n.getDisplay().getX() + n.getDisplay().getWidthBruto() / 2), (int)(n.getDisplay().getY() + n.getDisplay().getHeightOverRowBruto()));
				// E.g. source center (20,40), target center (120,40), val 25: the copy is drawn
				// 100*25/50 = 50 pixels right of the source.
				Point p = new Point((int)source.getDisplay().getX() + ((center.x - sourceCenter.x)*val/50), (int)source.getDisplay().getY() + ((center.y - sourceCenter.y)*val/50));
				source.getDisplay().drawAtTempLoc(p.x, p.y, new GraphicsHolder(g), effectsColor, -1);
            }
        }
        else            
        {
            EquationLayout.canvas = new GraphicsHolder(g);
            mathLabel.pushMathLayout(phase.rootsAfter);
            MathSession.drawRoots(phase.rootsAfter, mathLabel);
            mathRect = mathLabel.getMathRect();
            mathLabel.popMathLayout();
        }
        EquationLayout.popDrawConfig();
    }
     
    
    /**
     * Paints the current phase for this frame. Swap is checked first, then any tip (only Assign
     * tips draw; other tip types draw nothing), then ChangeFont. The remaining painters need from
     * nodes: specific actions first, then the boolean painters in turn, and drawDefault last.
     */
    static void drawTransitionFrame(Graphics g, int canvsWidth, int canvasHeight, MathLabel mathLabel)
    {
        int val = motion.getValue();
        MathPhase phase = mathTransition.getPhase(mathPhaseIndex);
        
        if (phase != null)
        {
            boolean lastPhase = (mathTransition.getPhasesCount()-1 == mathPhaseIndex);
            // The geek overlay is painted before the math and fades out during the last phase.
            if (showGeek)
                drawGeek(g, canvsWidth, canvasHeight, lastPhase, val);
            if (phase.action == enumMathTransitionAction.Swap)
            {
                drawSwap(g, canvsWidth, canvasHeight, val, phase, mathLabel);
            }
            else
            if (phase.tip != null)
            {
                if (phase.tip.getType() == TipType.Assign)
                	drawVarAssignment(g, canvsWidth, canvasHeight, val, phase, mathLabel);
            }
	        else
	        if (drawChangeFont(g, canvsWidth, canvasHeight, val, phase, mathLabel))
	        	;
	        else
	        if (phase.from != null)
	        {
	            if (phase.action == enumMathTransitionAction.IllegalMove)
	                drawNo(g, canvsWidth, canvasHeight, val, phase, mathLabel);
	            else
	            if (phase.action == enumMathTransitionAction.Tzimtzum)
	                drawTzimtzum(g, canvsWidth, canvasHeight, val, phase, mathLabel);
	            else
	            if (phase.action == enumMathTransitionAction.AddEquations)
	            {
	                drawAddEquations(g, canvsWidth, canvasHeight, val, phase, mathLabel);
	            }
	            else if (phase.action == enumMathTransitionAction.SubtractEquations)
	            {
	            	drawSubtractEquations(g, canvsWidth, canvasHeight, val, phase, mathLabel);
	            }
	            else if (phase.action == enumMathTransitionAction.OpenBraces)
	            {
	                drawOpenBraces(g, canvsWidth, canvasHeight, val, phase, mathLabel);
	            }
	            else if (phase.action == enumMathTransitionAction.OpenBracesLeft)
	            {
	                drawOpenBracesLeft(g, canvsWidth, canvasHeight, val, phase, mathLabel);
	            }
	            else if (!drawAllSolved(g, canvsWidth, canvasHeight, val, phase, mathLabel))
	            if (!drawCouple(g, canvsWidth, canvasHeight, val, phase, mathLabel))
	            if (!drawDeCouple(g, canvsWidth, canvasHeight, val, phase, mathLabel))
	            if (!drawSoftDrop(g, canvsWidth, canvasHeight, val, phase, mathLabel))
	            	drawDefault(g, canvsWidth, canvasHeight, val, phase, mathLabel);
	        }
        }
    }
    

    private static float getVal(float from, float to, int val)
    {
    	return ((from - to) * (val / 100f)) + from;
    }

    /**
     * Draws one node at a position taken from whichever of the two nodes exists; when both exist
     * it uses getVal on their coordinates. In morph mode the after node is drawn opaque and the
     * before node on top with fading alpha; otherwise only the before node is drawn.
     */
    private static void drawSlideOneNode(Graphics g, INode rootBefore, INode rootAfter, int val, boolean morph)
    {
    	float x = 0, y = 0;
    	if (rootBefore != null && rootAfter != null)
    	{
	    	x = getVal(rootBefore.getDisplay().getX(), rootAfter.getDisplay().getX(), val);
	    	y = getVal(rootBefore.getDisplay().getY(), rootAfter.getDisplay().getY(), val);
    	}
    	else if (rootBefore != null)
    	{
	    	x = rootBefore.getDisplay().getX();
	    	y = rootBefore.getDisplay().getY();
    	}
    	else if (rootAfter != null)
    	{
	    	x = rootAfter.getDisplay().getX();
	    	y = rootAfter.getDisplay().getY();
    	}

    	if (morph)
    	{
    		if (rootAfter != null)
    		{
    			g.setAlpha(255);
		    	rootAfter.getDisplay().drawAtTempLoc(x, y, new GraphicsHolder(g), EquationLayout.pen, -1);
    		}
    		if (rootBefore != null)
    		{
    			// Alpha falls from 255 at val 0 to 0 at val 100; e.g. val 40 gives 60*255/100 =
    			// 153.
    			g.setAlpha((int)(((100 - val) * 255 / 100f)));
		    	rootBefore.getDisplay().drawAtTempLoc(x, y, new GraphicsHolder(g), EquationLayout.pen, -1);
    		}
    		g.setAlpha(255);
    	}
    	else
    	{
    		if (rootBefore != null)
    			rootBefore.getDisplay().drawAtTempLoc(x, y, new GraphicsHolder(g), EquationLayout.pen, -1);
    	}
    }
    /**
     * Walks the before and after trees together. A missing side or a change of node type is
     * morphed, a node for which isEqual holds is drawn without morphing, and otherwise the walk
     * recurses into the matching children.
     */
    private static void drawSlideRec(Graphics g, INode rootBefore, INode rootAfter, int val)
    {
    	if (rootBefore == null || rootAfter == null)
    		drawSlideOneNode(g, rootBefore, rootAfter, val, true);
    	else
    	{
	    	if (rootBefore.isEqual(rootAfter))
	    		drawSlideOneNode(g, rootBefore, rootAfter, val, false);
	    	else if (rootBefore.GetNodeType() != rootAfter.GetNodeType())
	    		drawSlideOneNode(g, rootBefore, rootAfter, val, true);
	    	else
	    	{
		    	if (rootBefore.GetLeft() != null && rootAfter.GetLeft() != null)
		    		drawSlideRec(g, rootBefore.GetLeft(), rootAfter.GetLeft(), val);
		    	if (rootBefore.GetRight() != null && rootAfter.GetRight() != null)
		    		drawSlideRec(g, rootBefore.GetRight(), rootAfter.GetRight(), val);
		    	// The casts rely on equal node types meaning rootAfter is a ChainOp too.
		    	if (rootBefore instanceof ChainOp)
		    	{
		    		ChainOp chainBefore = (ChainOp)rootBefore;
		    		ChainOp chainAfter = (ChainOp)rootAfter;
		    		boolean usedBefore[] = new boolean[chainBefore.sons.length];
		    		boolean usedAfter[] = new boolean[chainAfter.sons.length];
		    		
		    		// Greedy pairing: each before son takes the first unused after son with the
		    		// same ID or an equal node, so each after son is paired at most once.
		    		for (int i = 0; i < chainBefore.sons.length; i++)
		    		{
		    			boolean found = false;
		    			for (int j = 0; !found && j < chainAfter.sons.length; j++)
		    			{
		    				if (usedAfter[j])
		    					continue;
		        	        if (chainBefore.sons[i].node.getID().compareTo(chainAfter.sons[j].node.getID()) == 0
		        	        		||
		        	        		chainBefore.sons[i].node.isEqual(chainAfter.sons[j].node))
		        	        {
		        	            drawSlideRec(g, chainBefore.sons[i].node, chainAfter.sons[j].node, val);
		        	            usedBefore[i] = true;
		        	            usedAfter[j] = true;
		        	        	found = true;
		        	        }
		    			}
		    		}
		    		// Unpaired sons are drawn alone; e.g. before [a,b,c] and after [b,d] pair b
		    		// with b, fade out a and c, and draw d opaque.
		    		for (int i = 0; i < chainBefore.sons.length; i++)
		    		{
		    			if (!usedBefore[i])
		    				drawSlideRec(g, chainBefore.sons[i].node, null, val);
		    		}
		    		for (int i = 0; i < chainAfter.sons.length; i++)
		    		{
		    			if (!usedAfter[i])
		    				drawSlideRec(g, null, chainAfter.sons[i].node, val);
		    		}
		    	}
	    	}
    	}
    }
    
    private static boolean drawAnimate(Graphics g, int canvsWidth, int canvasHeight, int val, MathPhase phase)
    {
    	boolean calledRegisterAnimation = false;
        if (phase.from != null && phase.from.length != 0 && 
        		phase.to != null && phase.to.length != 0 &&
        		phase.rootsAfter.length == phase.rootsBefore.length)
        {
            DrawerManager.clear();
            for (int i = 0; i < phase.rootsBefore.length; i++)
            {
            	INode rootBefore = phase.rootsBefore[i];
            	INode rootAfter = phase.rootsAfter[i];

            	rootBefore.getDisplay().draw(false);
            	rootAfter.getDisplay().draw(false);
            	drawSlideRec(g, rootBefore, rootAfter, val);
            }
            calledRegisterAnimation = true;
        }
        return calledRegisterAnimation;
    }

    /**
     * Fallback painter. Without targets, the first half highlights the from nodes on the before
     * layout and the second half draws it plain. With targets, the halves highlight before and
     * after. EquationLayout.canvas is saved and restored by hand instead of with
     * push/popDrawConfig.
     */
    private static void drawDefault(Graphics g, int canvsWidth, int canvasHeight, int val, MathPhase phase, MathLabel mathLabel)
    {
        if (phase.to == null)
        {
            if (val<50)
            {
                GraphicsHolder oldG = EquationLayout.canvas;
                EquationLayout.canvas = new GraphicsHolder(g);
                mathLabel.pushMathLayout(phase.layoutBefore);
                int pen = EquationLayout.pen;
            	colorFromNodes(phase, effectsColor);
                MathSession.drawRoots(phase.rootsBefore, mathLabel);
                mathRect = mathLabel.getMathRect();
                mathLabel.popMathLayout();
                EquationLayout.canvas = oldG;
            }
            else 
            {
                GraphicsHolder oldG = EquationLayout.canvas;
                EquationLayout.canvas = new GraphicsHolder(g);
                mathLabel.pushMathLayout(phase.layoutBefore);
                MathSession.drawRoots(phase.rootsBefore, mathLabel);
                mathRect = mathLabel.getMathRect();
                mathLabel.popMathLayout();
                EquationLayout.canvas = oldG;
            }
        }
        else
        if (val<50)
        {
        	colorFromNodes(phase, effectsColor);
            GraphicsHolder oldG = EquationLayout.canvas;
            EquationLayout.canvas = new GraphicsHolder(g);
            mathLabel.pushMathLayout(phase.layoutBefore);
            MathSession.drawRoots(phase.rootsBefore, mathLabel);
            mathRect = mathLabel.getMathRect();
            mathLabel.popMathLayout();
            EquationLayout.canvas = oldG;
        }
        else 
        {
            GraphicsHolder oldG = EquationLayout.canvas;
            EquationLayout.canvas = new GraphicsHolder(g);
            mathLabel.pushMathLayout(phase.layoutAfter);
            colorToNodes(phase, effectsColor);
            MathSession.drawRoots(phase.rootsAfter, mathLabel);
            mathRect = mathLabel.getMathRect();
            mathLabel.popMathLayout();
            EquationLayout.canvas = oldG;
        }
    }

    /**
     * Piecewise-linear shake offset for progress timePer: 0 to -amp over 0..15, up to +amp by 45,
     * back to -amp by 75, then toward 0 by 100. With amp 10, t 7 gives -4, t 30 gives 0, and t 90
     * gives -10 + 15*10/25 = -4.
     */
    private static int calcNoAnimationPos(int timePer, int amp)
    {
        int dx=0;
        if (timePer<15)
        {
            dx = -(amp * timePer / 15);
        }
        else if (timePer<45)
        {
            dx = -(amp) + (amp * 2 * (timePer-15) / 30);
        }
        else if (timePer<75)
        {
            dx = amp - (amp * 2 * (timePer-45) / 30);
        }
        else
        {
            dx = -(amp) + ((timePer-75)*amp/25);
        }
        return dx;
    }		
    
    /**
     * The frame is drawn at half size, flush with the right edge and centered at 90% of the canvas
     * height; e.g. a 200x100 image on a 480x800 canvas gives x 380, y 720-50 = 670, size 100x50.
     */
    private static void setGeekRect(Image frameImage, int canvasWidth, int canvasHeight)
    {
    	geekRect = new Rectangle (
    			canvasWidth - (frameImage.getWidth() / 2), 
    			(int)(canvasHeight * 0.9f - (frameImage.getHeight() / 2)), 
    			frameImage.getWidth()/2,
    			frameImage.getHeight()/2);
    }
    
    /**
     * Draws the current geekPainter frame into geekRect. Alpha is 255 except during the last
     * phase, where it fades with time; alpha is reset to 255 afterwards.
     */
    private static void drawGeek(Graphics g, int canvsWidth, int canvasHeight, boolean lastFrame, int time)
    {
        Image frameImage = geekPainter.getAnimationFrame(); 
        setGeekRect(frameImage, canvsWidth, canvasHeight);
        
        int alpha = 255;

        if (lastFrame)
        {
               // E.g. time 40 gives 60*255/100 = 153.
               alpha = (100 - time) * 255 / 100;
        }
        
        g.setAlpha(alpha);
        g.drawImage(frameImage, geekRect.getX(), geekRect.getY(), geekRect.getSize().getWidth(), geekRect.getSize().getHeight());
        g.setAlpha(255);
    }

    /**
     * Grows mathRect by a node's box at its drawer's computed position, one pixel larger each way;
     * nodes without a drawer add nothing.
     */
    private static void extendsMathRect(Rectangle mathRect, INode node)
    {
        INodeDrawer drawer = DrawerManager.get(node);
        if (drawer != null)
        {
            PointF pos = drawer.calcPos(node);
            Rectangle rect = new Rectangle(
                    (int)pos.x, (int)pos.y, 
                    (int)(node.getDisplay().getWidthBruto()+1), (int)(node.getDisplay().getHeightBruto()+1));
            extendsMathRect(mathRect, rect);
        }
    }
    
    /**
     * Grows mathRectangle in place to the union with rect. E.g. (5,10,50,20) extended by
     * (5,15,10,30): nothing moves left or up; the right edge 55 already covers 15, and the bottom
     * 30 grows to 45, giving (5,10,50,35).
     */
    private static void extendsMathRect(Rectangle mathRectangle, Rectangle rect)
    {
        int fromX=rect.getX();
        int fromY=rect.getY();
        int toX=fromX+rect.getSize().getWidth();
        int toY=fromY+rect.getSize().getHeight();
        // The left edge moves first, with the width enlarged to keep the right edge, so the later
        // right-edge check uses the updated x.
        if (mathRectangle.getX()>fromX)
        {
            mathRectangle.getSize().setWidth(mathRectangle.getX()+mathRectangle.getSize().getWidth()-fromX);
            mathRectangle.setX(fromX);
        }
        if (mathRectangle.getY()>fromY)
        {
            mathRectangle.getSize().setHeight(mathRectangle.getY()+mathRectangle.getSize().getHeight()-fromY);
            mathRectangle.setY(fromY);
        }
        if (mathRectangle.getX()+mathRectangle.getSize().getWidth()<toX)
            mathRectangle.getSize().setWidth(toX-mathRectangle.getX());
        if (mathRectangle.getY()+mathRectangle.getSize().getHeight()<toY)
            mathRectangle.getSize().setHeight(toY-mathRectangle.getY());
    }

}
