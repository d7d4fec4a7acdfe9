/*
 * A Codename One label that draws an equation through a background PainterChain instead of its
 * text, and turns touches into edits of that equation. It holds the current Equation, an optional
 * draft clone, a pivot point and a MathLayout. layoutEquations stacks the stage roots vertically
 * around the pivot, and bestFitFont repeats that layout at successive font numbers to pick a font
 * offset. The undo, redo and reset actions change the equation, drop the draft, notify MathSession
 * and repaint. Pointer events become label-relative coordinates and go to InteractiveGUI only
 * while the label is editable and no animation is running.
 */
package common.MathMagics.Controls;

import com.codename1.ui.Display;
import com.codename1.ui.Form;
import com.codename1.ui.Graphics;
import com.codename1.ui.Label;
import com.codename1.ui.Painter;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.painter.PainterChain;

import common.Analytics.DB.enumAnalyticsEventType;
import common.Analytics.Network.Analytics;
import common.AppManager.AppManagerBase;
import common.AppManager.MathFormBase;
import common.Database.PadLogger;
import common.Display.Drawers.DrawerManager;
import common.Display.EquationLayout;
import common.Display.MathFontManager;
import common.Display.MathLayout;
import common.Display.Point;
import common.Display.Rect;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Springs.Spring;
import common.Engine.Equation;
import common.MathMagics.Display.AnimationManager;
import common.MathMagics.Display.AnimationPainter;
import common.MathMagics.Display.BubblesManager;
import common.MathMagics.Display.CoverPainter;
import common.MathMagics.Display.MathPainter;
import common.MathMagics.Display.MathSession;
import common.MathMagics.Display.WalltilePainter;
import common.MathMagics.Engine.InteractiveGUI;
import common.MathMagics.Engine.Transitions.MathTransition;
import common.MathNodes.INode;
import common.MathNodes.NodeType;
import common.Utilities.Utils;

import java.util.Vector;

public class MathLabel extends Label {

	public static final int						bottomDeadArea		= 0;
	public static final int						rightDeadArea		= 0;
	/**
	 * When false, every pointer handler returns before reaching InteractiveGUI.
	 */
	public boolean								editable			= true;
	public boolean								showBricks			= false;
	/**
	 * Each painter is created on first use by its getter and then reused, so getPainterChain and
	 * the show/hide methods share the same instances.
	 */
	private MathPainter							mathPainter			= null;
	private CoverPainter						coverPainter		= null;
	private AnimationPainter					animationPainter	= null;
	private WalltilePainter						walltilePainter		= null;
	private BricksPainter						bricksPainter		= null;

	public Equation								equation			= null;
	/**
	 * A cloned copy of equation that is edited and then either made current by commitDraft or
	 * dropped by discardDraft.
	 */
	public Equation								draft				= null;
	/**
	 * Label-space point where the layout's centre is drawn; it stays null until setFontAndPivot or
	 * mathSpringBack resets it to the label centre.
	 */
	public Point								mathPivot			= null;
	public MathLayout							mathLayout			= null;
	public MathTransition						mathTransition		= null;

	/**
	 * getMathRect builds its rectangle from these four edges.
	 */
	public int									mathTop				= 120;
	public int									mathBottom			= 0;
	public int									mathRight			= 0;
	public int									mathLeft			= 0;

	/**
	 * when true, the font is not refit to the label's size.
	 */
	public boolean								fontLock			= false;
	public boolean	
										showEquations		= true;
		
	/**
	 * Read by setFontAndPivot, which runs bestFitFont once and then clears the flag, unless
	 * fontLock is set.
	 */
	public boolean								needsFontFit		= false;
	/**
	 * Layouts saved by pushMathLayout and restored in last-in, first-out order by popMathLayout.
	 */
	Vector<MathLayout>							mathLayoutStack		= new Vector<MathLayout>();
	int[]										pinchDownX			= null;
	int[]										pinchDownY			= null;

	public MathLabel(boolean editable, boolean showBricks) {
		super();

		this.showBricks = showBricks;
		this.editable = editable;

		setFocusable(true);

		// since the Painters draw everything make the label bg transparent
		getUnselectedStyle().setBgTransparency(0);

		// A new bricks painter starts at a count of 4; doReset sets it to 1 and a successful undo
		// lowers it by one.
		if (showBricks) {
			bricksPainter = new BricksPainter(this);
			bricksPainter.bricksCount = 4;
		}
		// PainterChain paints in array order, so the wall tiles go underneath and the animation
		// painter draws last, on top.
		getUnselectedStyle().setBgPainter(getPainterChain(bricksPainter));
		// All three states share one style object, so the painter chain draws the same way whether
		// the label is pressed, selected or idle.
		setPressedStyle(getUnselectedStyle());
		setSelectedStyle(getUnselectedStyle());
		setTactileTouch(false);
	}

	private PainterChain getPainterChain(BricksPainter bricksPainter) {
		PainterChain chain = null;
		if (bricksPainter == null) {
			chain = new PainterChain(new Painter[] { getWalltilePainter(), getBasePainter(), getCoverPainter(), getAnimationPainter() });
		} else {
			this.bricksPainter = bricksPainter;
			chain = new PainterChain(new Painter[] { getWalltilePainter(), bricksPainter, getBasePainter(), getCoverPainter(), getAnimationPainter() });
		}
		return chain;
	}

	public void clearMathTransition() {
		if (mathTransition != null) {
			mathTransition.clear();
		}
	}

	public Rectangle getMathRect() {
		// For example, left 10, right 110, top 120 and bottom 200 give a 100x80 rectangle at
		// (10,120), which expandRect then enlarges.
		Rectangle rect = new Rectangle(mathLeft, mathTop, mathRight - mathLeft, mathBottom - mathTop);
		return BubblesManager.expandRect(rect);

	}

	private Point centerMathPivot() {
		return new Point(getWidth() / 2, getHeight() / 2);
	}

	/**
	 * Returns null when setFontAndPivot fails; otherwise x is the label centre and y is the larger
	 * of the spring length and minY (for example pivot y 300 and mathTop 120 give minY 205).
	 */
	public Point highDrawingMathPivot() {
		Point point = null;
		if (setFontAndPivot(equation)) {
			int minY = mathPivot.y - mathTop + 25;
			Spring spring = new Spring(25.0f, 0.0f);

			int y = spring.getLengthY(MathSession.mathContainer, null);
			point = new Point(getWidth() / 2, Math.max(y, minY));
		}
		return point;
	}

	public void resetMathPivot() {
		mathPivot = centerMathPivot();
	}

	/**
	 * Returns false only when the pivot is still null after a reset.
	 */
	public boolean setFontAndPivot(Equation equation) {
		boolean result = false;
		if (needsFontFit && !fontLock) {
			bestFitFont(equation);
			needsFontFit = false;
		}
		if (mathPivot == null) {
			resetMathPivot();
			if (mathPivot == null)
				return result;
		}
		return true;
	}

	private Point solvedMathTarget() {
		return new Point(getWidth() / 2, getHeight() / 2);
	}

	/**
	 * With no pivot it only centres it, with no animation; otherwise each axis is centred if the
	 * layout fits or shifted to use the free room on one side, and the pivot is animated to the
	 * result.
	 */
	public void mathSpringBack() {
		if (mathPivot == null) {
			resetMathPivot();
			return;
		}
		if (mathLayout == null) {
			// Built from the current stage roots only when no layout is cached yet, so equation
			// must be set here.
			mathLayout = layoutEquations(equation.currentStage.getRoots());
		}
		if (mathLayout != null) {

			int targetWidth = MathSession.mathContainer.getWidth();
			int targetHeight = MathSession.mathContainer.getHeight();

			// The layout fits an axis when its two extents together are smaller than the
			// container, e.g. up 60 and down 60 against a height of 300.
			boolean fitH = (mathLayout.rect.down + mathLayout.rect.up < targetHeight);
			boolean fitW = (mathLayout.rect.left + mathLayout.rect.right < targetWidth);
			Point target = new Point(mathPivot.x, mathPivot.y);

			int minx = mathPivot.x - mathLayout.rect.left;
			int maxx = mathLayout.rect.right + mathPivot.x;
			int miny = mathPivot.y - mathLayout.rect.up;
			int maxy = mathLayout.rect.down + mathPivot.y;

			Point center = centerMathPivot();

			if (fitH) {
				target.y = center.y;
			} else {
				// Overflow at the top with room at the bottom moves the math down by the smaller
				// gap: pivot y 100, up 150, down 50 and height 300 give miny -50 and maxy 150, so
				// y becomes 150.
				if (miny < 0 && maxy < targetHeight) {
					target.y = mathPivot.y + Math.min(-miny, targetHeight - maxy);
				} else {
					// This mirrors the case above for overflow at the bottom; when both sides
					// overflow or neither does, y keeps the pivot value.
					if (miny > 0 && maxy > targetHeight) {
						target.y = mathPivot.y - Math.min(miny, maxy - targetHeight);
					}
				}
			}

			if (fitW) {
				target.x = center.x;
			} else {
				if (minx < 0 && maxx < targetWidth) {
					target.x = mathPivot.x + Math.min(-minx, targetWidth - maxx);
				} else {
					if (minx > 0 && maxx > targetWidth) {
						target.x = mathPivot.x - Math.min(minx, maxx - targetWidth);
					}
				}
			}
			// A target under 10 pixels away is skipped, which avoids tiny animations.
			if (mathPivot.dist(target) < 10) {
				return;
			}
			animateMathTo(target, getComponentForm());
		}
	}

	public void animateMathTo(Point solvedMathTarget, Form mathForm) {
		AnimationManager.AnimateMathTo(mathPivot, solvedMathTarget, this, mathForm, null);
	}

	/**
	 * The draft is dropped after redo so a stale clone cannot be committed; the cast requires the
	 * label to sit on a MathFormBase.
	 */
	public void doRedo() {
		equation.redo();

		discardDraft();

		MathSession.rootsUpdated(equation, new MathTransition(), this, true);
		((MathFormBase) (getComponentForm())).adjustButtons();
		repaint();
	}

	public void doReset() {
		// The reset is reported before the equation is cleared; the buttons are then refreshed on
		// the app manager's math form rather than on this label's form.
		Analytics.report(enumAnalyticsEventType.MathPause_Reset, MathSession.getCurrentQuestionID(), null, null);
		equation.reset();
		if (getBricksPainter() != null) {
			getBricksPainter().bricksCount = 1;
		}

		discardDraft();

		MathSession.rootsUpdated(equation, new MathTransition(), this, true);
		AppManagerBase.getInstance().mathForm.adjustButtons();
		repaint();
	}

	public void doUndo() {
		boolean changed = equation.undo();
		// The bricks count drops only when undo actually changed the equation.
		if (changed && getBricksPainter() != null) {
			getBricksPainter().bricksCount--;
		}

		discardDraft();

		MathSession.rootsUpdated(equation, new MathTransition(), this, true);
		((MathFormBase) (getComponentForm())).adjustButtons();
		repaint();
	}

	/**
	 * Stores the fitted layout and applies its font offset; if nothing could be laid out, the
	 * offset falls back to 0.
	 */
	public void bestFitFont(Equation equation) {
		mathLayout = bestFitFont(getWidth(), getHeight(), equation.currentStage.getRoots());
		if (mathLayout != null) {
			MathFontManager.setFontOffset(mathLayout.fontOffset);
		} else {
			MathFontManager.setFontOffset(0);
		}
	}

	public MathLayout bestFitFont(INode[] roots) {
		return bestFitFont(getWidth(), getHeight(), roots);
	}

	public MathLayout bestFitFont(int frameWidth, int frameHeight, INode[] roots) {
		// The layout may fill 95% of the width and 75% of the height; a 400x300 frame gives limits
		// of 380 and 225, and stops at fonts taller than 120.
		int maxWidth = (int) (0.95f * frameWidth);
		int maxHeight = (int) (0.75f * frameHeight);
		if (roots != null) {
			// Pushing here lets popFontOffset restore the caller's offset after the trial loop
			// changes it.
			MathFontManager.pushFontOffset(0);
			MathLayout res = null;

			for (int fn = 0; fn <= MathFontManager.getMaxFontNum(); fn++) {
				if (MathFontManager.getFont(fn).getHeight() > frameHeight * 0.4f)
					break;

				// The offset is relative to the device's default math font number: a default of 3
				// and fn 0 give an offset of -3.
				int off = fn - enumDeviceSize.getMathFontNum();

				MathFontManager.setFontOffset(off);
				try {
					for (int r = 0; r < roots.length; r++) {
						if (roots[r] != null) {
							// Node sizes are measured again at the trial font before the layout
							// uses them.
							roots[r].getDisplay().invalidateSizeSubTree();
							roots[r].getDisplay().calcSize(false);
						}
					}

					MathLayout layout = layoutEquations(roots);
					if (layout != null) {
						layout.fontOffset = off;
						if (layout.rect == null)
							continue;
						// The first layout is kept even if it overflows, so the first font number
						// serves as a fallback.
						if (res == null) {
							res = layout;
						}
						// The first layout that overflows ends the search, so res keeps the last
						// one that fitted.
						if (layout.rect.left + layout.rect.right > maxWidth)
							break;
						if (layout.rect.up + layout.rect.down > maxHeight)
							break;

						res = layout;
					}
				} catch (Exception e) {
					PadLogger.warning(e);
				}
			}

			MathFontManager.popFontOffset();

			// restore the sizes to normal
			for (int r = 0; r < roots.length; r++) {
				if (roots[r] != null) {
					roots[r].getDisplay().invalidateSizeSubTree();
					roots[r].getDisplay().calcSize(false);
				}
			}

			return res;
		} else
			return null;
	}

	public void createDraft() {
		draft = equation.Clone();
		draft.saveRootsForStep(true);
	}

	/**
	 * createDraft must have run first; the draft becomes the equation, then the font, sizes and
	 * root rectangles are recomputed and the stage is tagged as manual.
	 */
	public void commitDraft() {
		equation = draft;
		draft = null;
		bestFitFont(equation);
		MathSession.reCalcSizeAll(equation);
		MathSession.calcRootsRect(equation.currentStage.getRoots(), this);
		equation.tagStageAsManual();
	}

	public void discardDraft() {
		draft = null;
	}

	/**
	 * The current layout, even if null, is saved before it is replaced; both push methods always
	 * return true.
	 */
	public boolean pushMathLayout(INode[] roots) {
		MathLayout layoutTmp = layoutEquations(roots);
		mathLayoutStack.add(mathLayout);
		mathLayout = layoutTmp;

		return true;
	}

	public boolean pushMathLayout(MathLayout layout) {
		mathLayoutStack.add(mathLayout);
		mathLayout = layout;
		return true;
	}

	/**
	 * Returns the layout being replaced and restores the saved one; with an empty stack it returns
	 * null and leaves mathLayout unchanged.
	 */
	public MathLayout popMathLayout() {
		MathLayout layout;

		if (mathLayoutStack.isEmpty()) {
			layout = null;
		} else {
			layout = mathLayout;
			mathLayout = mathLayoutStack.get(mathLayoutStack.size() - 1);
			mathLayoutStack.remove(mathLayoutStack.size() - 1);
		}
		return layout;
	}

	/**
	 * Re-lays out the roots of the current stage.
	 * 
	 * @return false if there are no roots to lay out
	 */
	public boolean refreshLayout() {

		boolean refreshed = true;
		if (equation == null || equation.currentStage == null || equation.currentStage.getRoots()== null || equation.currentStage.getRoots().length == 0){
			refreshed = false;
		}
		else{
			INode[] roots = equation.currentStage.getRoots();
		
			refreshLayout(roots);
		}
		return refreshed;
	}

	public void refreshLayout(INode[] roots) {

		// Each root is invalidated and measured again before the layout is rebuilt, so size
		// changes from edits are picked up.
		for (int i = 0; i < roots.length; i++) {
			roots[i].getDisplay().invalidateSizeSubTree();
			roots[i].getDisplay().calcSize(false);
		}

		mathLayout = layoutEquations(roots);
	}

	/**
	 * 
	 * @param roots
	 * @return Pivot is positioned in center of bounding box.<br>
	 *         does not include mathPivot. <br>
	 *         The fontOffset is saved with the layout.<br>
	 *         The Label should set it (for drawing)
	 */
	public MathLayout layoutEquations(INode[] roots) {
		MathLayout layout = null;
		if (roots == null || roots.length == 0) {
			return layout;
		}

		// Holds the extents left, right, up and down, measured from the pivot.
		Rect mathRect = new Rect(0, 0, 0, 0);
		Vector<Boolean> rootsMeasured = new Vector<Boolean>();
		Vector<Point> rootsLayout = new Vector<Point>();

		float totalH = 0;
		int r;

		// The first pass gives each root a row and y offset; with alignment on, relation roots are
		// measured so their operators line up.
		for (r = 0; r < roots.length; r++) {

			if (roots[r] == null) {
				rootsMeasured.add(false);
				rootsLayout.add(new Point(0, 0));
				continue;
			}
			roots[r].getDisplay().calcSize(false);

			if (EquationLayout.mathAlignEquals
					&& (roots[r].GetNodeType() == NodeType.equal || roots[r].GetNodeType() == NodeType.le || roots[r].GetNodeType() == NodeType.ge
							|| roots[r].GetNodeType() == NodeType.lt || roots[r].GetNodeType() == NodeType.gt)) {
				// hSpace is the operator's width: total 100 with operands 40 and 30 gives 30, so
				// lWidth is 55 and x is -55, placing the operator's centre at x=0.
				float hSpace = roots[r].getDisplay().getWidthBruto();
				if (roots[r].GetLeft() != null)
					hSpace -= roots[r].GetLeft().getDisplay().getWidthBruto();
				if (roots[r].GetRight() != null)
					hSpace -= roots[r].GetRight().getDisplay().getWidthBruto();

				int lWidth = (int) (roots[r].GetLeft().getDisplay().getWidthBruto() + hSpace / 2);
				int rWidth = (int) (roots[r].GetRight().getDisplay().getWidthBruto() + hSpace / 2);

				if (mathRect.left < lWidth) {
					mathRect.left = lWidth;
				}
				if (mathRect.right < rWidth) {
					mathRect.right = rWidth;
				}
				rootsMeasured.add(true);
				rootsLayout.add(new Point(-lWidth, 0));
			} else {
				rootsMeasured.add(false);
				rootsLayout.add(new Point(0, 0));
			}

			// A line gap goes only between rows, not before the first one.
			if (r > 0) {
				totalH += EquationLayout.getLineGap();
			}
			// Indexing by r holds since null roots also add an entry.
			rootsLayout.get(r).y = (int) totalH;
			totalH += roots[r].getDisplay().getHeightBruto();
		}

		// Rows 40, 40 and 40 high with a gap of 10 give totalH 140, so up and down are 70 and the
		// offsets 0, 50 and 100 become -70, -20 and 30.
		mathRect.up = (int) (totalH / 2);
		mathRect.down = (int) (totalH / 2);

		for (r = 0; r < roots.length; r++) {
			rootsLayout.get(r).y -= mathRect.up;
		}

		// This is half of right minus left, so roots that aren't relations are centred on the
		// middle of the relation rows rather than on zero.
		int center = (mathRect.right - mathRect.left) / 2;

		// The second pass centres each root that is not a relation and widens the rectangle to
		// hold it.
		for (r = 0; r < roots.length; r++) {
			if (roots[r] != null && !rootsMeasured.get(r)) {
				Point p = rootsLayout.get(r);
				float w = roots[r].getDisplay().getWidthBruto();
				// For example, centre 5 and width 60 give x -25, so left must be at least 25 and
				// right at least 35.
				p.x = (int) (center - w / 2.0f);
				if (mathRect.left < -p.x) {
					mathRect.left = -p.x;
				}
				if (mathRect.right < roots[r].getDisplay().getWidthBruto() + p.x) {
					mathRect.right = (int) (roots[r].getDisplay().getWidthBruto() + p.x);
				}
			}
		}
		if (roots.length == 1) {
		}
		// The layout records the font offset it was measured at, so the painter can apply it when
		// drawing.
		return new MathLayout(Utils.toPointsArray(rootsLayout), mathRect, MathFontManager.getFontOffset());
	}

	public BricksPainter getBricksPainter() {

		return bricksPainter;
	}

	/**
	 * This relies on the painters already existing, which the constructor ensures through
	 * getPainterChain.
	 */
	public void hidePaintersForAnimation() {
		mathPainter.setVisible(false);
		coverPainter.setVisible(false);
		animationPainter.setVisible(true);

	}

	public void showPaintersAfterAnimation() {
		// run on the EDT so the repaint happens there
		Display.getInstance().callSerially(new Runnable() {
			@Override
			public void run() {
				animationPainter.setVisible(false);
				mathPainter.setVisible(true);
				coverPainter.setVisible(true);
				MathLabel.this.repaint();
			}
		});
	}

	private Painter getWalltilePainter() {
		if (walltilePainter == null) {
			walltilePainter = new WalltilePainter(this);
		}

		return walltilePainter;
	}

	private Painter getBasePainter() {
		if (mathPainter == null) {
			mathPainter = new MathPainter(this);
		}

		return mathPainter;
	}

	public CoverPainter getCoverPainter() {
		if (coverPainter == null) {
			coverPainter = new CoverPainter();
		}

		return coverPainter;
	}

	private Painter getAnimationPainter() {
		if (animationPainter == null) {
			animationPainter = new AnimationPainter(this);
		}

		return animationPainter;
	}

	// //////////////////////////////////////
	// this overrides the stuff that needs to happen on touches
	@Override
	public void pointerPressed(int[] x, int[] y) {
		// multi touch is ignored
	}

	boolean	duringMouseDown	= false;

	@Override
	public void pointerPressed(int x, int y) {
		// super runs first so Label's own press handling happens even when the label is not
		// editable.
		super.pointerPressed(x, y);

		if (editable == false)
			return;

		if (!AnimationManager.animationIsRunning) {

			// Any running transition and open drawers are cleared before a new gesture starts.
			clearMathTransition();

			DrawerManager.clear();

			getBounds();
			// Screen coordinates are turned into label-relative ones, which is what InteractiveGUI
			// receives.
			int _x = x - getAbsoluteX();
			int _y = y - getAbsoluteY();

			// While OnMouseDown runs, pointerDragged ignores drag events.
			duringMouseDown = true;
			InteractiveGUI.OnMouseDown(_x, _y, this);

			duringMouseDown = false;
		}
	}

	@Override
	public void pointerReleased(int x, int y) {
		if (editable == false)
			return;

		if (AnimationManager.animationIsRunning)
			return;

		// The coordinates are computed outside the Runnable; its result clears the drawers when
		// OnMouseUp returns false, and exceptions are only logged.
		int _x = x - getAbsoluteX();
		int _y = y - getAbsoluteY();

		Utils.callSeriallyAndWait(new Runnable() {

			@Override
			public void run() {
				try {
					if (InteractiveGUI.OnMouseUp(_x, _y, MathLabel.this) == false) {
						DrawerManager.clear();
					}
				} catch (Exception e) {
					PadLogger.warning(e);
				}
			}
		});
	}

	/**
	 * Always false, matching setTactileTouch(false), so touches never trigger tactile feedback.
	 */
	@Override
	protected boolean isTactileTouch(int x, int y) {
		return false;
	}

	@Override
	public void longPointerPress(int x, int y) {
		super.longPointerPress(x, y);

		if (editable == false)
			return;

		// Long presses reach InteractiveGUI only when the label is editable and no animation is
		// running.
		if (!AnimationManager.animationIsRunning) {
			int _x = x - getAbsoluteX();
			int _y = y - getAbsoluteY();

			InteractiveGUI.OnLongClick(_x, _y, this);
			System.out.println("Long Pointer Press");

		}
	}

	@Override
	public void pointerDragged(int x, int y) {

		super.pointerDragged(x, y);

		if (editable == false)
			return; 
		if (duringMouseDown == true)
			return;

		// Drags are dropped while a press is being handled or an animation runs, so the equation
		// is not moved mid-animation.
		if (AnimationManager.animationIsRunning)
			return;

		int _x = x - getAbsoluteX();
		int _y = y - getAbsoluteY();
		try {
			InteractiveGUI.OnMouseMove(_x, _y, this);
		} catch (Exception e) {
			PadLogger.warning(e);
		}
	}

	// ////////////////////////////////
	// this overrides the painting of the label
	@Override
	public void paint(Graphics g) {
		super.paint(g);
	}

	@Override
	public void repaint() {
		if(!showEquations){
		}
		super.repaint();
	}
}
