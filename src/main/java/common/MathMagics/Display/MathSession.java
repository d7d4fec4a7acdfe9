/*
 * Keeps the state of the math question being worked on in static fields, so there is one session
 * at a time. This state covers the question, its activity record, the package and context, display
 * flags and the background tile. setCurrentQuestion parses the question into the label's equation,
 * then rootsUpdated refits fonts, refreshes tips, recomputes sizes and checks whether every root
 * is solved, in which case it marks the transition AllSolved and calls questionSolved.
 * startQuestion and updateAndRunQuestion wrap this with a fresh playing activity, and
 * startQuestion also switches forms. The drawing helpers paint the background, roots, tips and
 * legend relative to the label's pivot and record the math bounds on the label, while
 * updateAndAnimate chains rootsUpdated to an animation callback.
 */
package common.MathMagics.Display;

import com.codename1.ui.Display;
import com.codename1.ui.Form;
import com.codename1.ui.Graphics;
import com.codename1.ui.Image;

import common.Analytics.DB.enumAnalyticsEventType;
import common.Analytics.Network.Analytics;
import common.AppManager.AppManagerBase;
import common.AppManager.MathFormBase;
import common.Database.PadLogger;
import common.Database.Question;
import common.Database.enumMathPackage;
import common.Database.enumQuestionStatus;
import common.Display.EquationLayout;
import common.Display.MathFontManager;
import common.Display.MathLayout;
import common.Display.Point;
import common.Engine.Equation;
import common.Engine.MathContext;
import common.Engine.MathEngine;
import common.Engine.enumEquationType;
import common.Engine.enumMathTransitionAction;
import common.Management.SystemParams;
import common.MathDisplay.AbsGraphics.GraphicsHolder;
import common.MathMagics.Controls.MathLabel;
import common.MathMagics.Engine.Transitions.MathTransition;
import common.MathMagics.Management.Legend;
import common.MathMagics.Management.PackagesManagerBase;
import common.MathMagics.Management.QuestionActivity;
import common.MathMagics.Management.RaceRanking;
import common.MathMagics.Tips.ITip;
import common.MathMagics.Tips.SolvedTip;
import common.MathMagics.Tips.TipType;
import common.MathMagics.Tips.TipsBank;
import common.MathNodes.ChainOp;
import common.MathNodes.INode;
import common.Parser.NodeParser;
import common.Utilities.Utils;

import java.util.Date;
import java.util.Hashtable;

public class MathSession {

	/**
	 * Written only through setMathPackage, which also derives context from it.
	 */
	private static enumMathPackage mathPackage;
	public static Hashtable solvedNodes;
	public static Legend legend = null;
	public static MathLabel mathContainer = null;
	/**
	 * Replaced only in setCurrentQuestion, which also stamps questionOpenningTime.
	 */
	private static Question currentQuestion = null;
	/**
	 * Created lazily from currentQuestion by several methods when missing; startQuestion and
	 * updateAndRunQuestion always replace it, which restarts its counters.
	 */
	public static QuestionActivity currentQuestionActivity = null;
	public static enumSystemMode systemMode = enumSystemMode.ChallengeMode;
	public static MathContext context = MathContext.general;
	public static boolean supportFormulas = true;
	public static RaceRanking raceRanking = null;

	private static Date questionOpenningTime = null;

	/**
	 * bgIndex is reset to 0 whenever drawBackground loads bgImage; the image is loaded once and
	 * then reused.
	 */
	public static int bgIndex = 0;
	public static Image bgImage = null;

	public static boolean sizeLock = false;
	public static boolean showBubble = true;
	public static boolean showArrowsView = true;

	public static boolean autoSimplify = true;
	public static INode currentNode = null;
	public static boolean drawLineOfScrimmage = false;
	public static boolean drawTzimtzumLine = false;
	public static boolean moveMathPivot = false;
	public static Point mouseDownPivot = null;
	
	private static enumEquationType currEquationType = null;

	/**
	 * pause and play simply delegate, so currentQuestionActivity must already exist, for example
	 * after startQuestion.
	 */
	public static boolean pause() {
		return currentQuestionActivity.pause();
	}

	public static boolean play() {
		return currentQuestionActivity.play();
	}

	public static enumMathPackage getMathPackage() {
		return mathPackage;
	}

	/**
	 * The context follows from a case-insensitive search for "poly" in the package ID: an ID of
	 * "Polynoms2" gives MathContext.polynoms, while "Fractions" gives MathContext.general. pkg
	 * must not be null.
	 */
	public static void setMathPackage(enumMathPackage pkg) {

		mathPackage = pkg;
		if(pkg.ID.toLowerCase().indexOf("poly")>=0)
			context = MathContext.polynoms;
		else
			context = MathContext.general;
	}

	public static void init(Form form, MathLabel lMath) {

		// A failure to load system params is ignored so that the label is still registered below.
		try {
			SystemParams.Load();
		} catch (Exception ex) {

		}
		// getMathForm, addMove, drawMath and setCurrentQuestion all read mathContainer, so init
		// must run before them.
		mathContainer = lMath;

		EquationLayout.setIPadSkin();
		ApplicationFlowManager.updateUsersVector();
	}

	/**
	 * Returns true only when the equation has roots and isAllSolved reports every root solved.
	 * When forceNoChange is false, chains are rebuilt and bogus chains removed before the font
	 * fit, tip refresh, finger tip and size pass. setCurrentQuestion passes true, so a newly
	 * loaded question is only measured and checked and is not restructured.
	 */
	public static boolean rootsUpdated(final Equation equation, final MathTransition mathTransition, final MathLabel label,
			boolean forceNoChange) {

		boolean showMissionComplete = false;
		if (equation != null && equation.currentStage != null && equation.currentStage.getRoots() != null) {

			if (!forceNoChange) {
				MathEngine.buildChains(equation, forceNoChange, false);
				MathEngine.removeBogusChainsNoStep(equation);
			}

			label.bestFitFont(equation);
			TipsBank.refresh(equation);
			AppManagerBase.getInstance().mathForm.prepareFingerTip(forceNoChange);
			reCalcSizeAll(equation);
			// The activity is created here if missing, so questionSolved or the unsolved status
			// below always has a target.
			if (currentQuestionActivity == null) {

				currentQuestionActivity = QuestionActivity.createFromQuestion(currentQuestion);
			}

			if (isAllSolved(equation)) {

				// A solved state is shown as a transition with identical roots before and after,
				// an empty from-set, a null to-set and the AllSolved action.
				mathTransition.setRootsBefore(equation.currentStage.getRoots());
				mathTransition.setFrom(new INode[0]);
				mathTransition.setTo((INode[]) null);
				mathTransition.setRootsAfter(equation.currentStage.getRoots());
				mathTransition.setAction(enumMathTransitionAction.AllSolved);

				questionSolved();
				showMissionComplete = true;
			} else {
				if (currentQuestionActivity != null) {
					currentQuestionActivity.status = enumQuestionStatus.unsolved;
				}
			}
		}

		return showMissionComplete;

	}

	/**
	 * Unlike a bare setCurrentQuestion, this always replaces the activity and starts it, so moves
	 * and work time restart from a new record.
	 */
	public static void updateAndRunQuestion(Question q, MathLabel label) {

		setCurrentQuestion(q, label);
		currentQuestionActivity = QuestionActivity.createFromQuestion(currentQuestion);
		currentQuestionActivity.play();
	}

	public static void setCurrentQuestion(Question q, MathLabel label) {

		// The old transition and draft are dropped before the question changes, so nothing from
		// the previous equation is animated or committed.
		label.clearMathTransition();
		currentQuestion = q;
		questionOpenningTime = new Date();
		label.discardDraft();
		if (currentQuestion != null) {
			if (currentQuestion.questionExp != null) {
				// Structured question data is tried first and a plain node tree second. If both
				// parsers throw, both exceptions are logged and label.equation keeps whatever
				// equation it held before.
				try {
					label.equation = Equation.ParseQuestionData(currentQuestion.questionExp);
				} catch (Exception ex) {
					// Fall back to parsing the expression as a plain node tree
					try {
						label.equation = new Equation(NodeParser.Parse(currentQuestion.questionExp), null);
					} catch (Exception ex2) {
						PadLogger.warning(ex);
						PadLogger.warning(ex2);
					}

				}
			}
		}

		// An existing activity is kept here, so calling setCurrentQuestion alone does not reset
		// moves or time.
		if (currentQuestionActivity == null) {

			currentQuestionActivity = QuestionActivity.createFromQuestion(currentQuestion);
		}

		if (currentQuestion != null) {
			// forceNoChange is true, so the parsed tree is measured and checked for a solved state
			// without rebuilding chains.
			rootsUpdated(label.equation, new MathTransition(), label, true);
		}

		if (mathContainer.getBricksPainter() != null) {

			// The bricks counter restarts at 1 for each question; addMove increments it, so after
			// 3 moves it reads 4.
			mathContainer.getBricksPainter().bricksCount = 1;
		}

		label.needsFontFit = true;
	}

	public static Question getCurrentQuestion() {

		return currentQuestion;
	}

	public static String getCurrentQuestionID() {

		return currentQuestion != null ? currentQuestion.questionID : null;
	}

	private static boolean drawCoverCanvas() {

		GraphicsHolder g = EquationLayout.coverCanvas;
		return g != null;
	}

	/**
	 * Matches by reference, not by isEqual, and replaces only the first match; if root is not
	 * among the current roots, nothing changes.
	 */
	public static void replaceRoot(INode root, INode node, Equation equation) {

		for (int r = 0; r < equation.currentStage.getRoots().length; r++) {

			if (equation.currentStage.getRoots()[r] == root) {

				equation.currentStage.getRoots()[r] = node;
				return;
			}
		}
	}

	/**
	 * Null roots are skipped; each remaining root also has its brace flags reset recursively.
	 * equation.currentStage must not be null when equation is set.
	 */
	public static void invalidateAllSizeSubTrees(Equation equation) {

		if (equation != null && equation.currentStage.getRoots() != null) {

			for (int i = 0; i < equation.currentStage.getRoots().length; i++) {

				if (equation.currentStage.getRoots()[i] != null) {

					equation.currentStage.getRoots()[i].getDisplay().invalidateSizeSubTree();
					equation.currentStage.getRoots()[i].setNeedsBracesRec(null, false);
				}
			}
		}
	}

	/**
	 * Unlike the Equation overload, this does not skip null entries and leaves brace flags alone.
	 */
	public static void invalidateAllSizeSubTrees(INode[] roots) {

		if (roots != null) {

			for (int i = 0; i < roots.length; i++) {

				roots[i].getDisplay().invalidateSizeSubTree();
			}
		}
	}

	/**
	 * Roots are searched in order and the first node whose subtree yields the ID wins; a missing
	 * equation or empty roots gives null.
	 */
	public static INode getNodeFromID(String ID, Equation equation) {

		if (equation == null || equation.currentStage.getRoots() == null) {

			return null;
		}

		for (int i = 0; i < equation.currentStage.getRoots().length; i++) {

			if (equation.currentStage.getRoots()[i] != null) {

				INode res = equation.currentStage.getRoots()[i].getNodeFromID(ID);
				if (res != null) {

					return res;
				}
			}
		}
		return null;
	}

	public static void drawBackground(MathLabel label) {

		// If the pivot cannot be restored, nothing is painted, because both tiling loops are
		// offset from it.
		if (label.mathPivot == null) {

			label.resetMathPivot();
			if (label.mathPivot == null) {

				return;
			}
		}

		GraphicsHolder canvas = EquationLayout.canvas;
		if (canvas != null) {

			// The tile is only loaded when styles are off; with styles on and no image, no
			// background is drawn.
			if (bgImage == null && !Utils.useStyle) {

				bgIndex = 0;
				bgImage = Utils.loadImage("/walltile.png").image;
			}

			if (bgImage != null) {

				try {

					// In drag mode, tiles start at minus the pivot so the pattern moves with the
					// math: with pivot x 100 and a 64-pixel tile, columns fall at -100, -36, 28
					// and so on up to the display width.
					if (EquationLayout.dragBackground) {

						if (bgImage != null) {

							int dw = Display.getInstance().getDisplayWidth();
							int dh = Display.getInstance().getDisplayHeight();

							for (int c = -label.mathPivot.x; c <= dw; c = c + bgImage.getWidth()) {

								for (int r = -label.mathPivot.y; r <= dh; r = r + bgImage.getHeight()) {

									EquationLayout.canvas.graphics.drawImage(bgImage, c, r);
								}
							}
						}
					} else {

						if (bgImage != null) {

							int dw = Display.getInstance().getDisplayWidth();
							int dh = Display.getInstance().getDisplayHeight();

							// Otherwise the pattern is fixed to the screen and each tile is drawn
							// at double size: a 64-pixel tile is painted 128 pixels wide at 0,
							// 128, 256 and so on.
							for (int c = 0; c <= dw; c = c + bgImage.getWidth() * 2) {

								for (int r = 0; r <= dh; r = r + bgImage.getHeight() * 2) {

									EquationLayout.canvas.graphics.drawImage(bgImage, c, r, bgImage.getWidth() * 2,
											bgImage.getHeight() * 2);
								}
							}
						}
					}

				} catch (Exception ex) {

					PadLogger.warning(ex);
				}
			}
		}
	}

	/**
	 * rootsPlacing is indexed like roots, and each root is drawn at the pivot plus its placing
	 * offset, followed by its solved tip if it has one. The bounds come from the layout rect:
	 * pivot x 200 with rect.left 80 and rect.right 120 gives mathLeft 120 and mathRight 320.
	 * Without a layout or roots, all four bounds are zeroed.
	 */
	public static void drawRoots(INode[] roots, MathLabel label) {

		EquationLayout.setIPadSkin();

		if (label.mathLayout != null && roots != null) {

			for (int r = 0; r < roots.length; r++) {

				if (roots[r] != null) {

					roots[r].getDisplay().drawAt(label.mathPivot.x + label.mathLayout.rootsPlacing[r].x,
							label.mathPivot.y + label.mathLayout.rootsPlacing[r].y, true);

					SolvedTip st = TipsBank.getSolvedTip(roots[r]);
					if (st != null) {

						st.draw();
					}
				}
			}
			label.mathLeft = label.mathPivot.x - label.mathLayout.rect.left;
			label.mathRight = label.mathPivot.x + label.mathLayout.rect.right;
			label.mathTop = label.mathPivot.y - label.mathLayout.rect.up;
			label.mathBottom = label.mathPivot.y + label.mathLayout.rect.down;

		} else {
			label.mathLeft = 0;
			label.mathRight = 0;
			label.mathTop = 0;
			label.mathBottom = 0;
		}

	}

	/**
	 * Uses the same placement and bounds as drawRoots, but passes false to drawAt and draws no
	 * solved tips, so it is used to set the label bounds rather than to paint.
	 */
	public static void calcRootsRect(INode[] roots, MathLabel label) {

		if (label.mathLayout != null && roots != null) {

			for (int r = 0; r < roots.length; r++) {

				if (roots[r] != null) {

					roots[r].getDisplay().drawAt(label.mathPivot.x + label.mathLayout.rootsPlacing[r].x,
							label.mathPivot.y + label.mathLayout.rootsPlacing[r].y, false);

					SolvedTip st = TipsBank.getSolvedTip(roots[r]);
				}
			}
			label.mathLeft = label.mathPivot.x - label.mathLayout.rect.left;
			label.mathRight = label.mathPivot.x + label.mathLayout.rect.right;
			label.mathTop = label.mathPivot.y - label.mathLayout.rect.up;
			label.mathBottom = label.mathPivot.y + label.mathLayout.rect.down;

		} else {
			label.mathLeft = 0;
			label.mathRight = 0;
			label.mathTop = 0;
			label.mathBottom = 0;
		}

	}

	/**
	 * Of each root's equation tip, only the Formula, Inverse and Root types are drawn as buttons;
	 * other types are skipped.
	 */
	public static void drawEquationButtons(final Equation equation) {

		for (int i = 0; i < equation.currentStage.getRoots().length; i++) {

			INode root = equation.currentStage.getRoots()[i];

			ITip tip = TipsBank.getEquationTips(root);
			if (tip != null && (tip.getType() == TipType.Formula || tip.getType() == TipType.Inverse || tip.getType() == TipType.Root)) {

				tip.draw();
			}
		}
	}

	/**
	 * Every early return below pops the draw config pushed here, so the skin and font offset set
	 * for the math do not leak. The legend is drawn after the pop, under the restored config.
	 * Exceptions are logged and drawing of that frame stops.
	 */
	public static void drawMath(Equation equation, MathLabel label) {

		try {

			if (label.showEquations && equation != null && equation.currentStage != null && label.mathLayout != null) {

				EquationLayout.pushDrawConfig();
				EquationLayout.setIPadSkin();
				MathFontManager.setFontOffset(label.mathLayout.fontOffset);

				if (equation.currentStage.getRoots() != null) {

				}

				// A false result from setFontAndPivot means nothing can be placed, so the frame is
				// abandoned.
				if (!label.setFontAndPivot(equation)) {

					EquationLayout.popDrawConfig();
					return;
				}

				currentNode = null;
				if (mathContainer == null) {

					EquationLayout.popDrawConfig();
					return;
				}

				if (label.mathLayout == null) {

					label.mathLayout = label.layoutEquations(equation.currentStage.getRoots());
					MathFontManager.setFontOffset(label.mathLayout.fontOffset);
				}

				drawRoots(equation.currentStage.getRoots(), label);
				drawEquationButtons(equation);

				EquationLayout.popDrawConfig();
				if (legend != null) {
					legend.draw();
				}
			}

		} catch (Exception ex) {
			PadLogger.warning(ex);
		}

	}

	/**
	 * TipsBank.solved is indexed by root position. Empty roots give false, and a null root or any
	 * false flag also gives false: flags true, true, false for three roots give false.
	 */
	public static boolean isAllSolved(Equation equation) {

		boolean allSolved = false;

		if (equation != null && equation.currentStage.getRoots() != null && TipsBank.solved != null) {

			allSolved = equation.currentStage.getRoots() != null & equation.currentStage.getRoots().length > 0;

			for (int i = 0; i < equation.currentStage.getRoots().length; i++) {

				if (equation.currentStage.getRoots()[i] == null || !TipsBank.solved[i]) {

					allSolved = false;
					break;
				}
			}
		}

		return allSolved;
	}

	public static MathFormBase getMathForm() {
		// Casts the form holding mathContainer, so init must have run and the container must be on
		// a MathFormBase.
		return (MathFormBase) mathContainer.getComponentForm();
	}

	public static void clearCoverCanvas() {
	}

	public static void hintEvent(String hintEvent) {
	}

	public static void assignAnimation(INode varNode, final INode[] targets) {
	}

	/**
	 * With commitDraft, the draft is checked and only committed in the callback after the
	 * animation; otherwise the equation itself is used. The solved result is computed before
	 * animating and captured for the callback. On success the callback shows mission complete and
	 * reports the question ID, move count and work time; otherwise it remeasures, repaints,
	 * springs the math back, adjusts buttons, refocuses the container and hides the finger.
	 */
	public static void updateAndAnimate(final boolean commitDraft, final MathLabel label) {

		mathContainer.getCoverPainter().repaintCaller = enumRepaintCaller.None;
		if (label.mathTransition == null) {

			label.mathTransition = new MathTransition();
		}
		final boolean showMissionComplete = rootsUpdated(commitDraft ? label.draft : label.equation, label.mathTransition, label, false);

		AnimationManager.animate(label.mathTransition, label, new Runnable() {

			@Override
			public void run() {

				if (commitDraft) {

					label.commitDraft();
				}
				if (showMissionComplete) {

					getMathForm().showMissionComplete(true);

					Analytics.report(enumAnalyticsEventType.Math_Solve, getCurrentQuestionID(),
							Integer.toString(getCurrentQuestionActivity().moves), Integer.toString(getCurrentQuestionActivity().workTime));

				} else {

					MathSession.invalidateAllSizeSubTrees(label.equation);
					label.repaint();
					label.mathSpringBack();
					getMathForm().adjustButtons();
					mathContainer.requestFocus();
					getMathForm().showFinger(false);
				}
			}
		});
	}

	/**
	 * Returns null for null or empty roots or a null layout. A negative color means keep the
	 * current one: a negative fgColor leaves the pen, and a negative bgColor gives a fully
	 * transparent image. Roots are centered on the image, so a 200 by 100 image with a placing of
	 * (-30, 0) draws that root at (70, 50). Drawing exceptions are swallowed and the image made so
	 * far is returned.
	 */
	public static Image drawRootsToImage(INode[] equationRoots, MathLayout layout, int fgColor, int bgColor, int imgWidth, int imgHeight) {

		Image img;
		if (equationRoots == null || equationRoots.length == 0 || layout == null) {

			return null;
		}

		img = null;

		EquationLayout.pushDrawConfig();
		try {
			MathFontManager.setFontOffset(layout.fontOffset);
			if (fgColor >= 0)
				EquationLayout.pen = fgColor;
			if (bgColor >= 0)
				EquationLayout.unChosenColor = bgColor;
			if (bgColor >= 0) {
				img = Image.createImage(imgWidth, imgHeight, bgColor);
			} else {
				// No background color given: use a fully transparent image
				img = Image.createImage(imgWidth, imgHeight);
				img = img.modifyAlpha((byte) 0);
			}

			Graphics imgCanvas = img.getGraphics();

			EquationLayout.canvas = new GraphicsHolder(imgCanvas);

			Point center = new Point(imgWidth / 2, imgHeight / 2);

			for (int r = 0; r < equationRoots.length; r++) {

				if (equationRoots[r] != null) {

					// Sizes are invalidated and recomputed under this image's font offset before
					// drawing, so cached screen sizes are not reused.
					equationRoots[r].getDisplay().invalidateSizeSubTree();
					equationRoots[r].getDisplay().calcSizeDefault(false);
					equationRoots[r].getDisplay().drawAt(center.x + layout.rootsPlacing[r].x, center.y + layout.rootsPlacing[r].y, true);
				}
			}
		} catch (Exception ex) {

		} finally {
			EquationLayout.popDrawConfig();

		}

		// Sizes are invalidated again after the config is restored, so the next screen layout
		// remeasures with screen settings.
		for (int i = 0; i < equationRoots.length; i++) {

			equationRoots[i].getDisplay().invalidateSizeSubTree();
		}

		return img;
	}

	/**
	 * Lazily builds the activity from the current question so callers always get one.
	 */
	public static QuestionActivity getCurrentQuestionActivity() {

		if (currentQuestionActivity == null) {

			currentQuestionActivity = QuestionActivity.createFromQuestion(currentQuestion);
		}

		return currentQuestionActivity;
	}

	public static void startQuestion(final Question q, final MathLabel label) {

		// Mission complete and the finger tip are hidden only on forms that exist.
		if (AppManagerBase.getInstance().mathForm != null) {
			AppManagerBase.getInstance().mathForm.hideMissionComplete();
			AppManagerBase.getInstance().mathForm.closeFingerTip();
		}
		if (AppManagerBase.getInstance().createEquationsForm != null) {
			AppManagerBase.getInstance().createEquationsForm.hideMissionComplete();
		}
		setCurrentQuestion(q, label);
		PackagesManagerBase.getInstance().onStartQuestion(q);
		currentQuestionActivity = QuestionActivity.createFromQuestion(currentQuestion);
		currentQuestionActivity.play();
		// In practice mode, text-screen questions go to createEquationsForm, and the third
		// ShowForm argument is true only when coming from a form other than both math forms. Other
		// questions go to mathForm with false in either case.
		if (systemMode == enumSystemMode.PracticeMode) {

			if (q.needsTextScreen()) {

				if (AppManagerBase.getInstance().getCurrentForm() != AppManagerBase.getInstance().mathForm
						&& AppManagerBase.getInstance().getCurrentForm() != AppManagerBase.getInstance().createEquationsForm) {

					AppManagerBase.getInstance().ShowForm(AppManagerBase.getInstance().createEquationsForm, true, true);
				} else {

					AppManagerBase.getInstance().ShowForm(AppManagerBase.getInstance().createEquationsForm, true, false);
				}

				AppManagerBase.getInstance().createEquationsForm.revalidate();
			} else {

				if (AppManagerBase.getInstance().getCurrentForm() != AppManagerBase.getInstance().createEquationsForm
						&& AppManagerBase.getInstance().getCurrentForm() != AppManagerBase.getInstance().mathForm) {

					AppManagerBase.getInstance().ShowForm((Form) AppManagerBase.getInstance().mathForm, true, false);
				} else {

					AppManagerBase.getInstance().ShowForm((Form) AppManagerBase.getInstance().mathForm, true, false);
				}

				((Form) AppManagerBase.getInstance().mathForm).revalidate();
			}

		} else {

			if (q.needsTextScreen()) {

				// Outside practice mode, the form switch runs in a Runnable handed to
				// Utils.callSeriallyAndWait.
				Utils.callSeriallyAndWait(new Runnable() {

					@Override
					public void run() {

						AppManagerBase.getInstance().ShowForm(AppManagerBase.getInstance().createEquationsForm, true);
						AppManagerBase.getInstance().createEquationsForm.hideMissionComplete();
						AppManagerBase.getInstance().createEquationsForm.revalidate();

					}
				});

			} else {

				Utils.callSeriallyAndWait(new Runnable() {

					@Override
					public void run() {

						// Sizes are invalidated before the math form is shown and revalidated, so
						// the spring-back works from fresh measurements.
						invalidateAllSizeSubTrees(label.equation);
						AppManagerBase.getInstance().ShowForm((Form) AppManagerBase.getInstance().mathForm, true);
						AppManagerBase.getInstance().mathForm.hideMissionComplete();
						((Form) AppManagerBase.getInstance().mathForm).revalidate();
						label.mathSpringBack();
					}
				});

			}
		}
	}

	/**
	 * The activity is paused before it is marked solved, so work time stops counting at the solve.
	 * Requires currentQuestionActivity to exist, which rootsUpdated ensures.
	 */
	public static void questionSolved() {

		currentQuestionActivity.pause();
		currentQuestionActivity.status = enumQuestionStatus.solved;

		PackagesManagerBase.getInstance().onQuestionSolved(currentQuestion, currentQuestionActivity);
	}

	/**
	 * All roots are invalidated first and then each is recalculated; a missing stage or zero roots
	 * returns without work.
	 */
	public static void reCalcSizeAll(Equation equation) {

		if (equation == null || equation.currentStage == null || equation.currentStage.getRoots() == null
				|| equation.currentStage.getRoots().length == 0) {

			return;
		}

		invalidateAllSizeSubTrees(equation);

		for (int i = 0; i < equation.currentStage.getRoots().length; i++) {

			equation.currentStage.getRoots()[i].getDisplay().calcSize(false);
		}
	}

	/**
	 * Matches by isEqual, so a structurally equal node is found rather than the same instance.
	 * Roots are searched in order and the first hit is returned.
	 */
	public static INode findNode(INode nodeToSearch, Equation equation) {

		INode[] roots = equation.currentStage.getRoots();

		for (int i = 0; i < roots.length; i++) {

			INode node = findNodeIn(nodeToSearch, roots[i]);

			if (node != null) {

				return node;
			}
		}

		return null;
	}

	/**
	 * Depth-first: the node itself, then its left subtree, right subtree and, for a ChainOp, each
	 * son's node in order.
	 */
	private static INode findNodeIn(INode nodeToSearch, INode root) {

		if (nodeToSearch.isEqual(root)) {

			return root;
		}

		INode l, r;
		if (root.GetLeft() != null) {

			l = findNodeIn(nodeToSearch, root.GetLeft());

			if (l != null) {

				return l;
			}
		}

		if (root.GetRight() != null) {

			r = findNodeIn(nodeToSearch, root.GetRight());

			if (r != null) {

				return r;
			}
		}

		if (root instanceof ChainOp) {

			ChainOp chain = ((ChainOp) root);
			INode node;
			for (int i = 0; i < chain.sons.length; i++) {

				node = findNodeIn(nodeToSearch, chain.sons[i].node);

				if (node != null) {

					return node;
				}
			}
		}

		return null;
	}

	/**
	 * Moves are counted only while an activity exists, and the bricks counter advances in step
	 * when a bricks painter is present.
	 */
	public static void addMove() {

		if (currentQuestionActivity != null) {

			currentQuestionActivity.moves++;
			if (mathContainer.getBricksPainter() != null) {

				mathContainer.getBricksPainter().bricksCount++;
			}
		}
	}

}
