/*
 * Builds and runs the main input screen of a math solver on Codename One: a side menu, a toolbar
 * with progress bar, credits button and level label, a board holding the equation list and several
 * specialised input containers, solve and interactive buttons, and an on-screen keyboard. Key
 * presses go through pressed() into the panel InputManager marks active, and each content change
 * re-runs adjustGoButtonIcon to set the solve button's look. solve() checks the input, builds an
 * Equation and hands it to solveEquation, which solves on a worker thread and then shows the
 * solution form or the failed popup. Popups share the popupsCont layer and popupBG dimmer, and
 * onShowCompleted orders first-run questions, tutorials, goals and ads.
 */
package com.NorlaBex.General;

import com.NorlaBex.Controls.InteractiveButton;
import com.NorlaBex.Controls.PageFlipper;
import com.NorlaBex.Controls.ParticlesAnimation;
import com.NorlaBex.Controls.ProgressBarCtrl;
import com.NorlaBex.Controls.SideMenuCtrl;
import com.NorlaBex.Controls.SolveButton;
import com.NorlaBex.Controls.enumSolveButtonState;
import com.NorlaBex.Forms.EquationsFormBase;
import com.NorlaBex.Forms.FailedPopup;
import com.NorlaBex.Popups.CountdownPopup;
import com.NorlaBex.Popups.DebugPopup;
import com.NorlaBex.Popups.GenderQuestion;
import com.NorlaBex.Popups.GradeQuestion;
import com.NorlaBex.Popups.HistoryPopup;
import com.NorlaBex.Popups.LanguagePopup;
import com.NorlaBex.Popups.LevelPopup;
import com.NorlaBex.Popups.MenuPopup;
import com.NorlaBex.Popups.NotificationPopup;
import com.NorlaBex.Popups.QuadraticDisambigPopup;
import com.NorlaBex.Popups.SolverRatePopup;
import com.NorlaBex.Popups.WeekQuestion;
import com.NorlaBex.Popups.WorksheetPopup;
import com.NorlaBex.Tutorial.EquationsFormStaticTutorial;
import com.NorlaBex.Tutorial.IntroTutorial;
import com.NorlaBex.Tutorial.MultilevelTutorial;
import com.NorlaBex.Tutorial.TutorialScript;
import com.codename1.io.FileSystemStorage;
import com.codename1.io.Log;
import com.codename1.ui.Button;
import com.codename1.ui.Command;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Form;
import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.Painter;
import com.codename1.ui.Tabs;
import com.codename1.ui.animations.Motion;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.geom.Dimension;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.painter.PainterChain;
import com.codename1.ui.plaf.Style;
import com.codename1.ui.util.UITimer;

import common.Ads.FullPageAdsManager;
import common.Ads.IFullPageAdsManager;
import common.AppManager.CreditsPopupBase;
import common.Controls.BurgerMenuContainer;
import common.Controls.FixedImageButton;
import common.Controls.GraphicElement;
import common.Controls.ImageButton;
import common.Controls.Input.BuilderListItem;
import common.Controls.Input.ClockContainer;
import common.Controls.Input.DerivativesContainer;
import common.Controls.Input.EquationsPanel;
import common.Controls.Input.FactorizeContainer;
import common.Controls.Input.GCDContainer;
import common.Controls.Input.GeomCircleEqContainer;
import common.Controls.Input.GeomLineEqContainer;
import common.Controls.Input.IInputPanel;
import common.Controls.Input.InputManager;
import common.Controls.Input.PercentsContainer;
import common.Controls.Input.enumInputType;
import common.Controls.PagesTickerCtrl;
import common.Credits.Activator;
import common.Credits.BalanceManager;
import common.Credits.BalancePopup;
import common.Credits.CreditsButton;
import common.Credits.CreditsPopupSolver;
import common.Credits.PurchaseFailedPopup;
import common.Database.PadLogger;
import common.Database.SolverDB;
import common.Database.enumKeyboardType;
import common.Display.BoardPainter;
import common.Display.BtnPosition;
import common.Display.EquationLayout;
import common.Display.KeyboardManager;
import common.Display.Scaleable.ScaledImage;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Display.Sound;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Display.Springs.enumAnchorType;
import common.Engine.Equation;
import common.Engine.EquationStage;
import common.Engine.MathContext;
import common.Engine.MathEngine;
import common.Engine.Solver.Reason;
import common.Engine.Solver.SolverLocalizer;
import common.Engine.Solver.SolverOptions;
import common.Engine.Solver.SolverRes;
import common.Engine.Solver.Solvers.DeriveSolver;
import common.Engine.Solver.Solvers.MathSolver;
import common.Engine.Solver.Solvers.PolySolver;
import common.Engine.Solver.Solvers.enumCanSolve;
import common.Engine.Solver.enumProblemType;
import common.Engine.Solver.enumSolvingOp;
import common.Engine.enumEquationSetStatus;
import common.Facebook.InvitedFriendsCollection;
import common.Forms.IBuilderForm;
import common.Forms.WorkingPopup;
import common.Mail.enumMsgIcon;
import common.Management.AppInfo;
import common.Management.TargetsManager;
import common.MathDisplay.AbsGraphics.FontHolder;
import common.MathDisplay.AbsGraphics.GraphicsHolder;
import common.MathMagics.Controls.TypingMenuCtrl;
import common.MathMagics.Management.RateTimingManager;
import common.MathNodes.Derive;
import common.MathNodes.INode;
import common.MathNodes.NodeType;
import common.MathNodes.Op;
import common.MathNodes.Var;
import common.Parser.NodeParser;
import common.Parser.enumTerminalSign;
import common.Popups.InfoPopup;
import common.Popups.MessagePopup;
import common.Popups.YesNoPopup;
import common.Tutorial.CtrlVisual;
import common.Tutorial.TutorialBase;
import common.Utilities.ByRef;
import common.Utilities.Profiler;
import common.Utilities.TestGroupsManager;
import common.Utilities.Utils;
import common.Utilities.VersionInfo;

import java.util.Vector;

/**
 * The form passes itself to the equation list and to each specialised input container when it
 * creates them, and other code reaches it through SolverAppManager's equationsForm field, which is
 * also how the anonymous listeners and BackCommand call back into it.
 */
public final class EquationsForm extends Form implements EquationsFormBase, IBuilderForm {

	/**
	 * Set by showAdIfNeeded right after a full-page ad is shown; the next afterShow sees it,
	 * clears it and only preloads another ad, so two ads are not shown on consecutive returns to
	 * this form.
	 */
	public boolean afterAd = false;

	/**
	 * Set by other code before this form is shown again; onShowCompleted copies it into a local,
	 * clears it at once, and afterShow passes it to showAdIfNeeded, where it allows an ad even on
	 * an even solved count.
	 */
	public boolean afterInteractive = false;

	boolean useSideTutorial = false;

	/**
	 * Handles one keyboard key. In basic mode "=" solves directly, since the solve button is
	 * hidden there. Other key names are first rewritten into the text the panels accept, for
	 * example "frac" becomes "{}/{}" and "sin" becomes "sin{}". If the rewritten string names an
	 * input type that setInputControl handles, the key only switches panels; otherwise it is typed
	 * into the active panel, the state is saved, and the button look and notifications are
	 * refreshed.
	 */
	public void pressed(String digit, boolean isLongEvent) {
		if (basicMode && digit.compareTo("=") == 0) {
			solve();
		} else {
			if (digit.compareTo("frac") == 0)
				digit = "{}/{}";
			if (digit.compareTo("mix_num") == 0)
				digit = "{} {}/{}";

			if (digit.compareTo("sqrt") == 0)
				digit = "\u221A{}";
			if (digit.compareTo("sin") == 0)
				digit = "sin{}";
			if (digit.compareTo("cos") == 0)
				digit = "cos{}";
			if (digit.compareTo("tan") == 0)
				digit = "tan{}";

			// enumInputType.Parse runs on every key; setInputControl returns false for null or for
			// types it has no branch for, and only then is the key treated as text to type.
			if (!setInputControl(enumInputType.Parse(digit))) {
				if (digit.equalsIgnoreCase("1") && Utils.isInSimulator()
						&& TestGroupsManager.canShowInteractiveSolveButton()) {
				}
				// Looks at the characters just before the cursor in the selected line of the
				// active panel; a null selected item skips this check but typing still goes ahead
				// below.
				BuilderListItem li = InputManager.getActivePanel()
						.getSelectedItem();
				if (li != null) {
					// When the text before the cursor ends with this fixed eight-character
					// sequence and the key is "1", the debug popup opens; the "1" is still passed
					// to addIfPossible afterwards.
					String prev = li.getPrevChars("54545118".length());
					if (prev != null && prev.endsWith("54545118")
							&& digit.equalsIgnoreCase("1")) {
						showDebugPoup();
					}
				}

				// addIfPossible reports whether the panel accepted the key; the long-press flag is
				// passed through so the panel can treat held keys differently.
				boolean typed = InputManager.getActivePanel().addIfPossible(
						digit, isLongEvent);
				if (typed) {
					// A 10 ms vibration confirms an accepted key when the setting is on; iOS is
					// excluded from vibration.
					if (EquationLayout.vibrateOn && !Utils.isIOS())
						Display.getInstance().vibrate(10);
				}

				// Saving after every accepted or rejected key keeps SolverState current, so
				// setState can restore exactly what was on screen with the "Equations" form
				// selected.
				saveSolverState("Equations");

				// A multi-page keyboard snaps back to its first page after each key, so secondary
				// pages act like a one-shot shift.
				if (keyboardManager.getPagesCount() > 1)
					keyboardManager.setPage(0);
				// The button look is only recomputed when the solve button is visible; in basic
				// mode it stays hidden and its look is not updated here.
				if (btnSolve.isVisible())
					adjustGoButtonIcon();

				// The rejection flag matters here: a "/" that was not typed triggers a hint, while
				// accepted keys trigger a scan of the whole equation set.
				showNotificationIfNeeded(digit, typed);
			}
		}
	}

	/**
	 * Shows the dark overlay and the masters popup centred in popupsCont. The popup object is
	 * created once and reused; removing it before adding again keeps it from being added twice,
	 * and the progress bar is collapsed while it is up.
	 */
	public void showMastersPopup() {
        Utils.show(this.popupsCont);
        Utils.show(this.popupBG);
		if (mastersPopup == null) {
			mastersPopup = new MastersPopup();
		}
		if (this.popupsCont.contains(mastersPopup))
			this.popupsCont.removeComponent(mastersPopup);
		this.popupsCont.addComponent(new SpringsPlacing(mastersPopup,
				Spring.Centered, Spring.Centered, null, null, null, null),
				mastersPopup);
		Utils.show(mastersPopup);
		hideProgressBar();
		this.revalidate();
	}

	/**
	 * Hides the overlay and dimmer and drops the popup, so the next showMastersPopup builds a
	 * fresh instance.
	 */
	public void hideMastersPopup() {
		if (mastersPopup != null) {
            Utils.hide(this.popupsCont);
            Utils.hide(this.popupBG);
			this.popupsCont.removeComponent(mastersPopup);
			mastersPopup = null;
			this.revalidate();
		}
	}

	public void openMenu() {
		this.burgerCont.openMenu();
	}

	public void closeMenu() {
		this.burgerCont.closeMenu();
	}

	/**
	 * Fixed to true, so the constructor always creates the static tutorial overlay used by
	 * showTutorialComp.
	 */
	final boolean useMultiLevelTutorial = true;
	final boolean typoMenu = false;
	/**
	 * Builds the whole screen. Order matters because many placements anchor to components made
	 * earlier: the keyboard placing anchors to pagesTicker, btnSolve to the keyboard's top, the
	 * equation board and corner to the toolbar and btnSolve, and btnInteractive to btnSolve.
	 * initPopups must run before anything can show a popup, and adjustInputControls needs
	 * lstEquations and eqContainer to exist.
	 */
	public EquationsForm() {
		Profiler.tick("equationsForm");
		this.setTitle("");
		Log.p("EquationsForm.create");

		this.setScrollable(false);
		this.setLayout(new SpringsLayout());

		mainCont = new Container(new SpringsLayout());
				
		// The saved "basicMode" value wins; the field's initial false is only the default when
		// nothing was saved yet.
		basicMode = SolverDB.loadBooleanParam("basicMode", basicMode);

		// The burger container holds the side menu in its menu container and mainCont in its
		// content container; the first Spring argument is kept as given.
		this.burgerCont = new BurgerMenuContainer(null, null, enumDeviceSize.medium,
				new Spring(60f, 0f), new Spring(0f, 0f), new Spring(0f, 0f));

		burgerCont.menuContainer.setLayout(new BorderLayout());
		sideMenuCtrl = new SideMenuCtrl(this.burgerCont);
		burgerCont.menuContainer.addComponent(BorderLayout.CENTER, sideMenuCtrl);

		burgerCont.contentContainer.setLayout(new BorderLayout());
		burgerCont.contentContainer.addComponent(BorderLayout.CENTER, mainCont);
		
		// The burger container fills the form below a top gap of Utils.getTopGap() pixels, which
		// is left for the device status area.
		this.addComponent(new SpringsPlacing(burgerCont, Spring.Zero,
				Spring.FromPixels(Utils.getTopGap()), null, null, Spring.Zero,
				Spring.Zero), burgerCont);


		// When there is a top gap, a plain container painted solid black covers exactly that strip
		// above the burger container.
		if (Utils.getTopGap() > 0) {
			Container c = new Container() {
				@Override
				public void paint(Graphics g) {
					Rectangle r = this.getBounds();
					g.setColor(0);
					g.fillRect(r.getX(), r.getY(), r.getWidth(), r.getHeight());
				}
			};
			this.addComponent(new SpringsPlacing(c, Spring.Zero, Spring.Zero,
					null, Spring.FromPixels(Utils.getTopGap()), Spring.Zero,
					null), c);
		}
		// A background painter chain draws the style's own painter first, then a brick tile
		// pattern over the whole of mainCont.
		Style style = Utils.getStyleAllModes(mainCont);
		style.setBgTransparency(255);

		style.setBgPainter(new PainterChain(
				new Painter[] {
						style.getBgPainter(),
						new Painter() {
							@Override
							public void paint(Graphics g, Rectangle rect) {
								GraphicsHolder gh = new GraphicsHolder(g);
								Utils.pushState(gh);
								// Tile images are scaled by the medium device factor relative to
								// the global factor; for example a medium factor of 2 with a
								// global factor of 1 draws each tile at twice its pixel size.
								float factor = enumDeviceSize.medium
										.getDeviceImageFactor()
										/ enumDeviceSize.getGlobalImageFactor();
								boolean newLogo = true;

								// With newLogo set, the tiles cover the rectangle starting at the
								// top. The loops step by the scaled tile size, so for a 1080-pixel
								// width and 200-pixel tiles, x takes 0, 200, … 1000 and the last
								// column runs past the edge and is clipped.
								if (newLogo) {
									int rwidth = rect.getSize().getWidth();
									int rheight = rect.getSize().getHeight();
									Image tileImage = Utils.loadImage("/brick_pattern.jpg").image;
									int imgWidth = (int) (tileImage.getWidth() * factor);
									int imgHeight = (int) (tileImage
											.getHeight() * factor);

									for (int y = 0; y < rheight; y = y
											+ imgHeight) {
										for (int x = 0; x < rwidth; x = x
												+ imgWidth) {
											g.drawImage(tileImage, x, y, imgWidth, imgHeight);
										}
									}
								} else {

									int y = 0;
									if (enumDeviceSize.getInstance() != enumDeviceSize.mini) {
										Image topImage = Utils.loadImage("/logo.png").image;
										// In this branch the logo is stretched to the full width,
										// and that same width ratio then scales the tiles drawn
										// under it, starting at the logo's scaled height y.
										factor = (float) rect.getSize().getWidth()
												/ topImage.getWidth();
										y = (int) (topImage.getHeight() * factor);
										g.drawImage(topImage, 0, 0, rect
												.getSize().getWidth(), y);
									}

									// tile the rest of the background below the logo
									int rwidth = rect.getSize().getWidth();
									int rheight = rect.getSize().getHeight();
									Image tileImage = Utils.loadImage(
											"/brick_pattern.jpg").image;
									int imgWidth = (int) (tileImage
											.getWidth() * factor);
									int imgHeight = (int) (tileImage
											.getHeight() * factor);

									for (; y < rheight; y = y + imgHeight) {
										for (int x = 0; x < rwidth; x = x
												+ imgWidth) {
											g.drawImage(tileImage, x, y, imgWidth, imgHeight);
										}
									}
								}
								Utils.popState(gh);
							}
						} }));

		Profiler.tick("createForm");

		// The equation list is the default input panel; whenever its content changes it re-runs
		// adjustGoButtonIcon so the solve button reflects the new input.
		this.lstEquations = new EquationsPanel(2, this, 1, false);

		this.lstEquations.onContentChanged = new Runnable() {
			@Override
			public void run() {
				adjustGoButtonIcon();
			}
		};
		// One listener serves every keyboard button. It closes any open key popup first, then
		// reads the key string from the three button kinds it knows; any other button yields null
		// and is ignored.
		this.kbListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				keyboardManager.getGrid().hidePopup();
                Button btn = (Button) evt.getComponent();
				String digit = null;
				if (btn instanceof KeyboardManager.kbButton) {
					digit = ((KeyboardManager.kbButton) btn).getString();
				} else if (btn instanceof KeyboardManager.ThemeButton) {
					digit = ((KeyboardManager.ThemeButton) btn).getString();
				} else if (btn instanceof KeyboardManager.PageButton) {
					digit = ((KeyboardManager.PageButton) btn).getString();
				}
				if (digit != null) {
					pressed(digit, evt.isLongEvent());
				}
			}
		};
		kbContainer = new Container(new SpringsLayout());
		// Basic mode always loads the Basic keyboard; otherwise the keyboard type comes from
		// AppInfo. kbPages starts true, so the keyboard is loaded with pages enabled here.
		if (basicMode)
			this.keyboardManager.loadSolverKeyboard(this.kbContainer, this.kbListener, this, enumKeyboardType.Basic, kbPages);
		else
			this.keyboardManager.loadSolverKeyboard(this.kbContainer, this.kbListener, this, AppInfo.getInstance().getKeyboardType(), kbPages);

		Image notSelectedImage = Utils.loadImage("/notSelectedPage.png").image;
		Image selectedImage = Utils.loadImage("/selectedPage.png").image;
		// The page ticker shows which keyboard page is current and is pinned to the bottom of
		// mainCont; the keyboard is placed directly above it.
		this.pagesTicker = new PagesTickerCtrl(2,
				Display.getInstance().getDisplayWidth() / 15,
				keyboardManager.getCurrentPage(), new GraphicElement(
						notSelectedImage), new GraphicElement(selectedImage),
				new Dimension(selectedImage.getWidth(),
						selectedImage.getHeight()), false, null, 0xFFFFFF);
		mainCont.addComponent(new SpringsPlacing(this.pagesTicker,
				Spring.Zero, null, null, Spring.Zero, Spring.Zero, Spring.Zero),
				this.pagesTicker);
		// setKBSize needs pagesTicker to exist, because the keyboard's bottom spring anchors to
		// the ticker's top, and it fills kbSP before kbContainer is added with it.
		Dimension kbDim = setKBSize();
		keyboardManager.createButtons();
		mainCont.addComponent(kbSP, this.kbContainer);

		// The popup keyboard is only created for the test group that enables it, sized from the
		// keyboard dimensions just computed.
		if (TestGroupsManager.showKBPopup())
			this.keyboardManager.createPopup(kbContainer, kbListener, kbDim);
		setKeyboardSize();
		Profiler.tick("createKeyboard");
		
		// The solve button is horizontally centred with its bottom tied to the keyboard's top
		// edge, so it follows the keyboard when the keyboard is resized.
		this.btnSolve = new SolveButton();
		mainCont.addComponent(
				new SpringsPlacing(this.btnSolve, Spring.Centered, null, null,
						null, null, Spring.FromPixels(0).setAnchor(
								this.kbContainer, enumAnchorType.TOP)),
				this.btnSolve);
		this.btnSolve.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				solve();
			}
		});
		// In basic mode the solve button starts hidden and the "=" key solves instead, as
		// pressed() shows.
		if (basicMode)
			Utils.hide(this.btnSolve);

		this.toolbarTopCont = new Container(new SpringsLayout());
		this.toolbarTopCont.setUIID("toolbarTop");
		progressBarShown = false;
		// progLength and progVal are only starting values; adjustProgressVisibility later sets the
		// real goal, value and visibility.
		int progLength = TargetsManager.getInstance().getProgressBarLen();
		int progVal = 0;

		if (enumDeviceSize.getInstance() == enumDeviceSize.mini
				|| enumDeviceSize.getInstance() == enumDeviceSize.small) {
		} else if (enumDeviceSize.getInstance() == enumDeviceSize.HD
				|| enumDeviceSize.getInstance() == enumDeviceSize.FullHD
				|| enumDeviceSize.getInstance() == enumDeviceSize.x2K) {

		} else if (enumDeviceSize.getInstance() == enumDeviceSize.x4K) {

		}
		this.prog = new ProgressBarCtrl(new ScaledImage("star_green_full", enumDeviceSize.medium),
				progVal, progLength);
		this.toolbarTopCont.addComponent(new SpringsPlacing(this.prog,
				Spring.Zero, null, null, null, Spring.Zero, Spring.Zero),
				this.prog);
		// Tapping the progress bar shows a message whose title and text are the first two strings
		// TargetsManager returns.
		this.prog.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				String[] strs = TargetsManager.getInstance()
						.getProgressMessageBox();
				showMessagePopup(strs[0], strs[1], enumMsgIcon.None, true,
						null, null);
			}
		});
		// progressBarShown was set to false above, so the bar starts with zero height until
		// showProgressBar restores it.
		if (!progressBarShown)
			this.prog.setPreferredH(0);

		menuBtn = new ImageButton("menu_icon", "menu_icon_sel",
				enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);

		// The toolbar button row spans the toolbar with its bottom tied to the progress bar's top,
		// so the buttons sit above the bar.
		Container toolbarBtnsCont = new Container(new SpringsLayout());
		this.toolbarTopCont.addComponent(new SpringsPlacing(toolbarBtnsCont,
				Spring.Zero, Spring.Zero, null, null, Spring.Zero,
				new Spring(0f, 0f).setAnchor(this.prog, enumAnchorType.TOP)),
				toolbarBtnsCont);
		
		// The credits button exists only when credits are enabled; the toolbar height is then the
		// button height, plus twice the vertical length of a (0, 25) spring, plus the progress bar
		// height.
		if (AppInfo.getInstance().showCredits) {
			btnCredits = new CreditsButton();

			toolbarBtnsCont.addComponent(new SpringsPlacing(btnCredits, null,
					Spring.Centered, null, null, new Spring(0f, 25f), null),
					btnCredits);
			
			btnCredits.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					showCreditsPopup();
				}
			});
			
			this.toolbarTopCont.setPreferredH(this.btnCredits
					.getPreferredH()
					+ new Spring(0f, 25f).getLengthY(this.getBounds(), null)
					* 2 + this.prog.getPreferredH());
		} else {
			// Without a credits button the menu button sets the toolbar height, and the progress
			// bar height is not added here; showProgressBar and hideProgressBar later recompute
			// it.
			this.toolbarTopCont
					.setPreferredH(menuBtn.getPreferredH()
							+ new Spring(0f, 25f).getLengthY(
									this.getBounds(), null) * 2);
		}
		adjustProgressVisibility();

		mainCont.addComponent(new SpringsPlacing(this.toolbarTopCont,
				Spring.Zero, Spring.Zero, null, null, Spring.Zero, null),
				this.toolbarTopCont);

		// The board uses one style object for every state, so the board painter draws the same
		// background whether the container is selected, pressed or disabled.
		eqContainer = new Container(new SpringsLayout());
		Style s = eqContainer.getUnselectedStyle();
		eqContainer.setDisabledStyle(s);
		eqContainer.setSelectedStyle(s);
		eqContainer.setPressedStyle(s);

		// The painter's first argument follows !basicMode, the same value setShowGroove later
		// receives when the mode changes.
		boardPainter = new BoardPainter(!basicMode, false);
		s.setBgPainter(boardPainter);

		Profiler.tick("eqContainer");
		
		// Corner sizes use the same medium-to-global image factor as the background tiles.
		float factor = enumDeviceSize.medium.getDeviceImageFactor()
				/ enumDeviceSize.getGlobalImageFactor();
		Image cornerImage;
		// Mini and small devices get the smaller corner image; all larger sizes use the big one.
		if (enumDeviceSize.getInstance() == enumDeviceSize.mini
				|| enumDeviceSize.getInstance() == enumDeviceSize.small) {
			cornerImage = Utils.loadImage("/Corner.png").image;
		} else {
			cornerImage = Utils.loadImage("/CornerBig.png").image;
		}

		// The corner button in the board's top-right opens the page flipper for choosing another
		// input page.
		corner = new FixedImageButton(cornerImage);
		corner.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				showPageFlipper();
			}
		});

		// The board spans from the toolbar's bottom to a bottom edge tied to the solve button's
		// vertical centre, offset by -24 × factor pixels (for example -48 at factor 2). The corner
		// sits at the right edge below the toolbar at its scaled image size.
		if (enumDeviceSize.getInstance() == enumDeviceSize.mini) {
			mainCont
					.addComponent(
							new SpringsPlacing(eqContainer, Spring.FromPixels(0), new Spring(0f, 0f)
									.setAnchor(toolbarTopCont,
											enumAnchorType.BOTTOM),
									null, null, Spring.FromPixels(0),
									Spring.FromPixels((int) (-24 * factor)).setAnchor(this.btnSolve,
											enumAnchorType.CENTER_Y)), eqContainer);
			mainCont
					.addComponent(
							new SpringsPlacing(
									corner,
									null,
									new Spring(0f, 0f)
											.setAnchor(toolbarTopCont,
													enumAnchorType.BOTTOM),
									Spring.FromPixels(cornerImage.getWidth()
											* factor), Spring.FromPixels(cornerImage.getHeight()
											* factor), Spring.FromPixels(0), null), corner);
		} else {
			mainCont
					.addComponent(
							new SpringsPlacing(eqContainer, Spring.FromPixels(0), new Spring(0f, 0f)
									.setAnchor(toolbarTopCont,
											enumAnchorType.BOTTOM),
									null, null, Spring.FromPixels(0),
									Spring.FromPixels((int) (-24 * factor)).setAnchor(this.btnSolve,
											enumAnchorType.CENTER_Y)), eqContainer);
			mainCont
					.addComponent(
							new SpringsPlacing(
									corner,
									null,
									new Spring(0f, 0f)
											.setAnchor(toolbarTopCont,
													enumAnchorType.BOTTOM),
									Spring.FromPixels(cornerImage.getWidth()
											* factor), Spring.FromPixels(cornerImage.getHeight()
											* factor), Spring.FromPixels(0), null), corner);
		}
		// Creates the specialised input containers inside the board, each hidden, so
		// setInputControl can later switch to them.
		adjustInputControls();

		// The interactive button is vertically centred on the solve button. Its right offset is
		// (100 − p) × keyboard width / 100, where p is the grid's stop percent for column 5; with
		// p = 80 and a 640-pixel keyboard it sits 128 pixels from the right.
		this.btnInteractive = new InteractiveButton();
		mainCont
				.addComponent(
						new SpringsPlacing(
								this.btnInteractive,
								null,
								new Spring(0, 0f).setAnchor(this.btnSolve,
										enumAnchorType.CENTER_TO_CENTER_Y),
								null,
								null,
								Spring.FromPixels((100 - this.keyboardManager
										.getGrid().getStopXPercent(5, 0, false))
										* kbDim.getWidth() / 100),
								null),
						this.btnInteractive);

		// Opens the interactive form with a copy of the current equation stage. In sharpie mode it
		// first spends a sharpy point and counts a solved question, or shows the credits popup and
		// stops when no points are left and credits are not infinite.
		this.btnInteractive.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				Equation equation = new Equation(lstEquations.getEquationStage());
				if (TestGroupsManager.isSharpieMode()) {
					if (BalanceManager.isInifiniteCredits()
							|| BalanceManager.getSharpPoints() != 0) {
						BalanceManager.useSharpyPoint();
						TargetsManager.getInstance().solvedAQuestion();
					} else {
						showCreditsPopup();
						return;
					}
				}

				SolverAppManager.getInstance().getInteractiveForm()
						.setEquation(equation, false);
				SolverAppManager.getInstance().ShowForm(
						SolverAppManager.getInstance().getInteractiveForm(),
						true);
			}
		});

		// The interactive button stays hidden until targets are unlocked, and in sharpie mode also
		// until the sharp-mode-open flag is saved, which onGoalCompleted does.
		if (!TargetsManager.getInstance().isUnlocked()
				|| (TestGroupsManager.isSharpieMode() && !SolverDB
						.loadBooleanParam(SolverDB.sharpModeOpenParamName,
								false)))
			Utils.hide(this.btnInteractive);

		// The equation list is made the active panel with its first line selected before any key
		// can be typed.
		InputManager.setActivePanel(this.lstEquations);
		this.lstEquations.setSelected(0);

		Profiler.tick("eqContainer added");
		this.lstEquations.revalidate();
		Profiler.tick("lstEquations revalidated");

		// Two orientation listeners are registered; this one resizes via setKeyboardSize and
		// revalidates the form reached through SolverAppManager, the second one below recomputes
		// the keyboard placing.
		addOrientationListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ae) {
				setKeyboardSize();
				((EquationsForm) SolverAppManager.getInstance().equationsForm)
						.revalidate();
			}
		});

		toolbarBtnsCont.addComponent(new SpringsPlacing(menuBtn, new Spring(0f, 25f), Spring.Centered, null, null, null, null), menuBtn);
		menuBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				burgerCont.openMenu();
			}
		});
		// The label shows the current level, and its preferred width is the wider of the two level
		// texts, so switching modes does not change its size. Its height is 1.5 times the credits
		// font height, and tapping it forces the level popup.
		lblLevel = new Button(basicMode ? "Level: Basic Math" : "Level: Algebra");
		lblLevel.setUIID("TransparentLabel");
		Style lblStyle = Utils.getStyleAllModes(lblLevel);
		lblStyle.setFgColor(0xB9F95B);
		FontHolder font = enumDeviceSize.getCreditsFont();
		lblStyle.setFont(font.font);
		lblStyle.setAlignment(1);
		lblLevel.setPreferredH((int) (font.getHeight() * 1.5));
		lblLevel.setPreferredW(Math.max((int) font.stringWidth("Level: Basic Math"), (int) font.stringWidth("Level: Algebra")));
		lblLevel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				showLevelPopup(true);
			}
		});
		toolbarBtnsCont.addComponent(new SpringsPlacing(lblLevel, new Spring(0f, 25f).setAnchor(menuBtn, enumAnchorType.RIGHT), Spring.Centered, null, null, null, null), lblLevel);
		
		Profiler.tick("buttons added");
		
		// popupsCont and popupBG are created and added to mainCont here; every show*Popup method
		// adds to popupsCont, so this must come before any popup is shown.
		initPopups();
		Profiler.tick("popups inited");

		// The countdown toast sits centred near the bottom of mainCont and starts hidden;
		// showCountdownPopup sets its real text and fades it.
		this.countdownPopup = new CountdownPopup();
		this.countdownPopup.setText(6);
		mainCont.addComponent(
				new SpringsPlacing(this.countdownPopup, Spring.Centered, null, null, null, null, new Spring(0f, 25f)),
				this.countdownPopup);
		hideCountdownPopup();

		// The notification toast shares the countdown's placement and starts hidden with
		// placeholder text.
		this.notificationPopup = new NotificationPopup();
		this.notificationPopup.setText("line1", "line2");
		mainCont.addComponent(
				new SpringsPlacing(this.notificationPopup, Spring.Centered, null, null, null, null, new Spring(0f, 25f)),
				this.notificationPopup);
		hideNotificationPopup();

		// The static tutorial fills mainCont but starts hidden; showTutorialComp shows it at most
		// once, guarded by a saved flag.
		if (useMultiLevelTutorial) {
			equationsFormStaticTutorial = new EquationsFormStaticTutorial(this);
			mainCont.addComponent(SpringsPlacing.createFill(equationsFormStaticTutorial),
					equationsFormStaticTutorial);
			Utils.hide(equationsFormStaticTutorial);
		}
		// This flipper is created but not added; showPageFlipper replaces it with a new instance
		// each time it opens.
		this.pageFlipper = new PageFlipper(basicMode);
		
		// The hardware back action goes to BackCommand, which closes the top known popup or
		// minimizes the app.
		this.setBackCommand(new BackCommand());

		Profiler.tick("extra popups creation");

		// Sets the solve and interactive buttons' initial look from the empty input.
		adjustGoButtonIcon();
		Profiler.tick("adjustGoButtonIcon");

		// The second orientation listener recomputes the keyboard placing and resizes the menu
		// popup if one exists.
		addOrientationListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				setKBSize();

				if (menuPopup != null)
					menuPopup.adjustSize();

				revalidate();
			}
		});

	}

	/**
	 * Decides whether solve must show the credits popup instead of solving. Each early exit means
	 * no credit is needed: credits off, a tutorial running, ads mode, ads by default, free
	 * solving, a null equation, credits still left, or an active subscription. Only when every
	 * check passes does it return true.
	 */
	@Override
	public boolean needACredit(Equation equation) {
		if (!AppInfo.getInstance().showCredits)
			return false;
		if (duringTutorial())
			return false;
		if (BalanceManager.isShowingAds())
			return false;
		if (TestGroupsManager.showAdsByDefault())
			return false;
		if (TestGroupsManager.isFreeSolving())
			return false;
		if (!costACredit(equation))
			return false;
		if (!BalanceManager.outOfCredits())
			return false;
		if (BalanceManager.isSubscriptionActive(true))
			return false;
		return true;
	}

	/**
	 * Counts a solved question toward the targets; solveEquation calls it after a success when
	 * countAsEquationSolved is false, and solve passes the tutorial state there, so solves during
	 * a running tutorial are not counted.
	 */
	private void solvedAnEquation() {
		TargetsManager.getInstance().solvedAQuestion();
	}

	/**
	 * Most popup fields follow one pattern: null while closed, created by their show method, and
	 * removed and set back to null by their hide method, so a reopened popup is a fresh instance.
	 */
	BalancePopup balancePopup;

	CreditsPopupBase creditsPopup;

	DebugPopup debugPopup;

	InfoPopup infoPopup;

	LanguagePopup languagePopup;

	LevelPopup levelPopup;

	MenuPopup menuPopup;

	PurchaseFailedPopup purchaseFailedPopup;

	SolverRatePopup ratePopup;

	YesNoPopup yesNoPopup;


	MastersPopup mastersPopup;
	
	NotificationPopup notificationPopup;

	CountdownPopup countdownPopup;

	WorksheetPopup worksheetPopup;
	
	QuadraticDisambigPopup quadDisambigPopup;
	
	MessagePopup messagePopup;

	TypingMenuCtrl typingMenuCtrl;

	/**
	 * Layer filling mainCont that holds every popup and the dimmer; it is hidden whenever no popup
	 * is open.
	 */
	protected Container popupsCont;

	/**
	 * Full-size dark button behind popups; a tap on it closes all popups unless the working popup
	 * is visible.
	 */
	protected Button popupBG;

	/**
	 * Chooses the keyboard, whether the solve button shows, the tutorial script and the level
	 * label; loaded from SolverDB in the constructor and setBasicMode.
	 */
	boolean basicMode = false;

	protected WorkingPopup workingPopup;

	protected FailedPopup failedPopup;

	/**
	 * The default multi-line input panel; getInputPanel and fillSolverState fall back to it when
	 * no specialised container applies.
	 */
	EquationsPanel lstEquations;

	/**
	 * The specialised containers are created, and replaced on each call, by adjustInputControls.
	 */
	GCDContainer gcdContainer;

	FactorizeContainer factorizeCont;

	PercentsContainer percentsContainer;

	GeomLineEqContainer lineEqContainer;

	GeomCircleEqContainer circleEqContainer;

	DerivativesContainer deriveContainer;

	KeyboardManager keyboardManager = new KeyboardManager();

	ClockContainer clockContainer;

	Container eqContainer;

	BoardPainter boardPainter = null;

	/**
	 * A single placing object kept for the keyboard; setKBSize changes its springs in place
	 * because the layout keeps this instance.
	 */
	SpringsPlacing kbSP = null;

	PageFlipper pageFlipper = null;

	PagesTickerCtrl pagesTicker = null;

	SolveButton btnSolve;

	Container kbContainer;

	BurgerMenuContainer burgerCont;

	ActionListener kbListener;

	Container toolbarTopCont;

	/**
	 * Guard for showProgressBar and hideProgressBar so each only acts on a real change; the
	 * constructor sets it false before the bar is built.
	 */
	boolean progressBarShown = true;

	ProgressBarCtrl prog;

	protected Container mainCont;

	IntroTutorial introTutorial = null;

	GradeQuestion gradeQuestion = null;

	WeekQuestion weekQuestion = null;

	GenderQuestion genderQuestion = null;

	EquationsFormStaticTutorial equationsFormStaticTutorial = null;

	ParticlesAnimation particlesAnimation = null;

	/**
	 * Read by isGoalCompleted for the interactive-unlock case and by onShowCompleted; both paths
	 * clear it before showing the masters popup.
	 */
	boolean showMastersPopupToggle = false;

	Button corner;

	/**
	 * Passed to loadSolverKeyboard when the form is built, choosing a paged keyboard.
	 */
	boolean kbPages = true;

	/**
	 * Set when the credits popup opens or closes and when the user declines the credit offer; the
	 * next afterShow consumes it, skips ads and restarts the target session.
	 */
	boolean afterCredits = false;

	/**
	 * Time in milliseconds of the last pass through the connected-status check in afterShow.
	 */
	long lastRefreshConnectedStatus = 0;

	boolean firstTime = false;

	boolean showWorksheetToggle = false;

	ImageButton menuBtn;

	CreditsButton btnCredits;

	int sharpPoints = 0;

	/**
	 * Starts at -1 so the first check always differs from the solved count; afterwards at most one
	 * ad decision is made per solved count.
	 */
	private int lastAdSolvedCount = -1;

	/**
	 * Solved count at the last credit offer, so the same count does not trigger the offer twice.
	 */
	int lastNagSolved = -1;

	/**
	 * At most one countdown fade timer runs; a new countdown cancels the old timer first.
	 */
	UITimer countdownTimer = null;

	UITimer notificationTimer = null;

	Button lblLevel;

	/**
	 * Guards showExamplesPopup against scheduling the tutorial twice and makes afterShow skip ads
	 * while set; hideExamplesPopup and resetTutorial clear it.
	 */
	public boolean tutorialShown = false;

	/**
	 * The running multilevel tutorial, added directly to the form; most show popup methods hide it
	 * first so it does not cover them.
	 */
	TutorialBase interactiveTutorialComp = null;

	SideMenuCtrl sideMenuCtrl = null;

	InteractiveButton btnInteractive;
	

	/**
	 * Handles the circle input page. It returns true only when the circle panel is active and
	 * centre x, centre y and radius are all filled. When the panel is active but incomplete it
	 * sets a disabled Draw look and returns false, so adjustGoButtonIcon goes on to evaluate the
	 * equation list and can set the look again.
	 */
	private boolean adjustGoButtonGeomCircle() {
		if (InputManager.getActivePanel() instanceof GeomCircleEqContainer) {
			this.btnInteractive.setEnabled(false);

			INode centerX = null;
			INode centerY = null;
			INode radius = null;

			// The roots array is read positionally: index 0 is centre x, 1 centre y and 2 the
			// radius.
			INode[] roots = this.circleEqContainer.getRoots();
			centerX = roots[0];
			centerY = roots[1];
			radius = roots[2];

			if (centerX != null && centerY != null && radius != null) {
				this.btnSolve.setEnabledLook(true, enumSolveButtonState.Draw);
				this.invalidate();
				return true;
			}
			this.btnSolve.setEnabledLook(false, enumSolveButtonState.Draw);
			this.invalidate();
		}
		return false;
	}

	/**
	 * Handles the line input page with the same return pattern as the circle page: true only when
	 * a line is fully defined, false when the panel is inactive or incomplete.
	 */
	private boolean adjustGoButtonGeomLine() {
		if (InputManager.getActivePanel() instanceof GeomLineEqContainer) {
			this.btnInteractive.setEnabled(false);

			INode firstX = null;
			INode firstY = null;
			INode secondX = null;
			INode secondY = null;
			INode slope = null;

			// Positions are first point x, y, second point x, y and slope; a line counts as
			// defined by two full points, or by either point plus the slope.
			INode[] roots = this.lineEqContainer.getRoots();
			firstX = roots[0];
			firstY = roots[1];
			secondX = roots[2];
			secondY = roots[3];
			slope = roots[4];

			if (firstX != null && firstY != null && secondX != null
					&& secondY != null) {
				this.btnSolve.setEnabledLook(true, enumSolveButtonState.Draw);
				this.invalidate();
				return true;
			}
			if (firstX != null && firstY != null && slope != null) {
				this.btnSolve.setEnabledLook(true, enumSolveButtonState.Draw);
				this.invalidate();
				return true;
			}
			if (secondX != null && secondY != null && slope != null) {
				this.btnSolve.setEnabledLook(true, enumSolveButtonState.Draw);
				this.invalidate();
				return true;
			}
			this.btnSolve.setEnabledLook(false, enumSolveButtonState.Draw);
			this.invalidate();
		}
		return false;
	}

	/**
	 * Handles the percents page; unlike the geometry pages it returns true whenever the panel is
	 * active, so the equation list is never consulted while it is up.
	 */
	private boolean adjustGoButtonPercents() {
		if (InputManager.getActivePanel() instanceof PercentsContainer) {
			this.btnInteractive.setEnabled(false);

			INode decimal = null;

			INode mone = null;
			INode mechane = null;

			INode percents = null;
			INode outOf = null;

			decimal = this.percentsContainer.getDecimal();
			mone = this.percentsContainer.getMone();
			mechane = this.percentsContainer.getMechane();
			percents = this.percentsContainer.getPercents();
			outOf = this.percentsContainer.getOutOf();

			// The Convert action is enabled by any one complete form: an integer fraction (mone
			// and mechane both integers), a numeric decimal, or a numeric percent whose optional
			// base is empty or numeric. For example percent 20 with the base left empty is enough.
			if ((mone != null) && (mechane != null) && mone.isInt() && mechane.isInt()) {
				this.btnSolve.setEnabledLook(true,
						enumSolveButtonState.Convert);
				this.invalidate();
				return true;
			} else if (decimal != null && decimal.isNum()) {
				this.btnSolve.setEnabledLook(true, enumSolveButtonState.Convert);
				this.invalidate();
				return true;
			} else if (percents != null
					&& percents.isNum()
					&& (outOf == null || (outOf != null && outOf.isNum()))) {
				this.btnSolve.setEnabledLook(true, enumSolveButtonState.Convert);
				this.invalidate();
				return true;
			}

			this.btnSolve.setEnabledLook(false, enumSolveButtonState.Convert);
			this.invalidate();
			return true;
		}
		return false;
	}

	/**
	 * Handles the derivative page: an empty entry or an equality disables the button, since only
	 * an expression is differentiated; it returns true whenever the panel is active.
	 */
	private boolean adjustGoButtonDerive() {
		if (InputManager.getActivePanel() instanceof DerivativesContainer) {
			this.btnInteractive.setEnabled(false);

			INode first = this.deriveContainer.getFirst();
			if (first == null || first.isEqualityOp()) {
				this.btnSolve.setEnabledLook(false, enumSolveButtonState.Solve);
				this.invalidate();
			} else {
				this.btnSolve.setEnabledLook(true, enumSolveButtonState.Solve);
				this.invalidate();
			}
			return true;
		}
		return false;
	}

	/**
	 * Handles the factorization page: the button is enabled only for an integer entry, and the
	 * method returns true whenever the panel is active.
	 */
	private boolean adjustGoButtonFactorize() {
		if (InputManager.getActivePanel() instanceof FactorizeContainer) {
			this.btnInteractive.setEnabled(false);

			INode first = this.factorizeCont.getFirst();
			if (first == null || !first.isInt()) {
				this.btnSolve.setEnabledLook(false,
						enumSolveButtonState.Factorize);
				this.invalidate();
			} else {
				this.btnSolve.setEnabledLook(true,
						enumSolveButtonState.Factorize);
				this.invalidate();
			}
			return true;
		}
		return false;
	}

	/**
	 * Handles the GCD page: both entries must be integers for the button to be enabled.
	 */
	private boolean adjustGoButtonGCD() {
		if (InputManager.getActivePanel() instanceof GCDContainer) {
			this.btnInteractive.setEnabled(false);

			INode first = this.gcdContainer.getFirst();
			INode second = this.gcdContainer.getSecond();
			if (first == null || second == null || !first.isInt()
					|| !second.isInt()) {
				this.btnSolve.setEnabledLook(false, enumSolveButtonState.Solve);
				this.invalidate();
			} else {
				this.btnSolve.setEnabledLook(true, enumSolveButtonState.Solve);
				this.invalidate();
			}
			return true;
		}
		return false;
	}

	/**
	 * Sets the solve button's look and action mode and the interactive button's state. Specialised
	 * pages decide first; otherwise the equation stage is checked by both the solver and the
	 * interactive checks, a mode is picked from the single-line cases below, and the button is
	 * enabled when the solver status is OK or Graph. Any exception leaves the buttons as they
	 * were.
	 */
	private void adjustGoButtonIcon() {
		if (adjustGoButtonGCD() || adjustGoButtonDerive()
				|| adjustGoButtonFactorize() || adjustGoButtonPercents()
				|| adjustGoButtonGeomLine() || adjustGoButtonGeomCircle()) {
			this.btnInteractive.setEnabled(false);
			return;
		}

		try {
			EquationStage es = this.lstEquations.getEquationStage();
			ByRef<MathContext> contextSolver = new ByRef<MathContext>(null);
			enumEquationSetStatus statusSolver = MathEngine.isOKForSolver(es,
					contextSolver);

			ByRef<MathContext> contextInteractive = new ByRef<MathContext>(null);
			enumEquationSetStatus statusInteractive = MathEngine
					.isOKForInteractive(es, contextInteractive);

			// When neither the solver nor the interactive check accepts the input, both buttons
			// are disabled and no mode is chosen.
			if (statusSolver == enumEquationSetStatus.Error
					&& statusInteractive == enumEquationSetStatus.Error) {
				this.btnInteractive.setEnabled(false);
				this.btnSolve.setEnabledLook(false, enumSolveButtonState.Solve);
				this.invalidate();
				return;
			}
			enumSolveButtonState mode = enumSolveButtonState.Solve;
			boolean done = false;
			// The mode tests below apply only to a single line; sets of several equations keep the
			// Solve mode.
			if (es.getRoots().length == 1) {
				// A line such as "y=2x+1" is treated as a graph and gets the Draw mode.
				if (es.getRoots()[0].toFlatString().startsWith("y=")) {
					mode = enumSolveButtonState.Draw;
					done = true;
				}
				// Any single equality whose variables include both x and y, such as "x^2+y^2=1",
				// is also drawn rather than solved.
				if (!done && es.getRoots() != null
						&& es.getRoots()[0].is(NodeType.equal)) {
					Vector<String> vars = MathEngine.getVarsList(es.getRoots());
					if (vars.contains("x") && vars.contains("y")) {
						mode = enumSolveButtonState.Draw;
						done = true;
					}
				}
				if (!done) {
					try {
						// A line that parses as a positive integer, such as "12", offers
						// factorization; "0", "-3" or "x+1" fall through, the last one through the
						// ignored parse exception.
						int val = Integer.parseInt(es.getRoots()[0].toFlatString());
						if (val > 0) {
							mode = enumSolveButtonState.Factorize;
							done = true;
						}
					} catch (Exception ex) {

					}
				}
				if (!done) {
					// In the general math context an equality is solved and anything else is
					// simplified.
					if (contextSolver.element == MathContext.general) {
						if (es.getRoots()[0].isEqualityOp())
							mode = enumSolveButtonState.Solve;
						else
							mode = enumSolveButtonState.Simplify;
						done = true;
					}
				}
				// A single non-numeric polynomial the poly solver can handle, and not in root
				// form, is enabled here regardless of the solver status, with the interactive
				// button off, and the method returns early.
				if (!done && es.getRoots() != null && es.getRoots().length == 1 && !es.getRoots()[0].isNumeric()) {
					if (es.getRoots()[0] != null && PolySolver.canSolve(es.getRoots()[0]) == enumCanSolve.Yes && !MathEngine.isRootForm(es.getRoots()[0], false)) {
						if (es.getRoots()[0].isEqualityOp())
							mode = enumSolveButtonState.Solve;
						else
							mode = enumSolveButtonState.Simplify;

						this.btnSolve.setEnabledLook(true, mode);
						this.btnInteractive.setEnabled(false);
						this.invalidate();
						return;
					}
				}
			}
			// The interactive button also needs a Solve or Simplify mode and an interactive status
			// of OK, so graphs and factorization never enable it.
			final boolean solverEnabled = (statusSolver == enumEquationSetStatus.OK || statusSolver == enumEquationSetStatus.Graph);
			this.btnSolve.setEnabledLook(solverEnabled, mode);
			this.btnInteractive
					.setEnabled((mode == enumSolveButtonState.Solve || mode == enumSolveButtonState.Simplify)
							&& solverEnabled
							&& (statusInteractive == enumEquationSetStatus.OK));
			this.invalidate();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns only the solver status for the current stage; the math context it computes is
	 * discarded.
	 */
	private enumEquationSetStatus isEquationSetOK() {
		EquationStage es = this.lstEquations.getEquationStage();
		ByRef<MathContext> context = new ByRef<MathContext>(null);
		enumEquationSetStatus res = MathEngine.isOKForSolver(es, context);
		return res;
	}

	/**
	 * Deletes the app home directory's files named export_image_*.png on a background task; any
	 * listing or delete failure is ignored. onShowCompleted calls it at the end of its normal
	 * path.
	 */
	public void clearOldExportImages() {
		// delete the old images
		Display.getInstance().scheduleBackgroundTask(new Runnable() {
			@Override
			public void run() {
				try {
					String[] fileNames = FileSystemStorage.getInstance()
							.listFiles(
									FileSystemStorage.getInstance()
											.getAppHomePath() + "/");
					for (int i = 0; i < fileNames.length; i++) {
						if (fileNames[i].startsWith("export_image_")
								&& fileNames[i].endsWith(".png")) {
							FileSystemStorage.getInstance().delete(
									FileSystemStorage.getInstance()
											.getAppHomePath()
											+ "/" + fileNames[i]);
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Every non-null equation costs a credit; only null is free.
	 */
	private boolean costACredit(Equation equation) {
		return equation != null;
	}

	/**
	 * Clears every input panel and resets the buttons. When called from another thread, such as
	 * the solver thread, it re-runs itself on the EDT with callSeriallyAndWait, so the caller
	 * waits until the clearing is done.
	 */
	@Override
	public void clearTyping() {
		if (!Display.getInstance().isEdt()) {
			Display.getInstance().callSeriallyAndWait(new Runnable() {
				@Override
				public void run() {
					clearTyping();
				}
			});
			return;
		}
		this.lstEquations.clearSelectables();
		// The specialised containers are null-checked because they only exist once
		// adjustInputControls has run.
		if (this.gcdContainer != null)
			this.gcdContainer.clear();
		if (this.factorizeCont != null)
			this.factorizeCont.clear();
		if (this.percentsContainer != null)
			this.percentsContainer.clear();
		if (this.lineEqContainer != null)
			this.lineEqContainer.clear();
		if (this.circleEqContainer != null)
			this.circleEqContainer.clear();
		if (this.deriveContainer != null)
			this.deriveContainer.clear();
		this.adjustGoButtonIcon();
		// Disabling the interactive button after the recompute keeps it off even if the empty
		// input would otherwise enable it.
		this.btnInteractive.setEnabled(false);
	}

	/**
	 * Copies the input type, the panel's strings and the form name into a state object. The panel
	 * comes from the active panel's type; types without their own container here map to the
	 * equation list. It returns false for a null state, and it requires an active panel.
	 */
	private boolean fillSolverState(SolverState state, String formToShow) {
		IInputPanel panel = this.getInputPanel(InputManager.getActivePanel()
				.getInputPageType());
		if (panel == null)
			panel = lstEquations;
		if (state == null)
			return false;

		state.inputType = InputManager.getActivePanel().getInputPageType();
		state.equations = panel.getStrings();
		state.formToShow = formToShow;

		return true;
	}

	/**
	 * Fills the shared SolverState and persists it; setState later reads it back to restore the
	 * screen.
	 */
	@Override
	public void saveSolverState(String formToShow) {
		fillSolverState(SolverState.getInstance(), formToShow);
		SolverState.getInstance().save();
	}

	/**
	 * Sizes the keyboard from the shorter screen side, so it is the same in both orientations,
	 * with a 385:640 height ratio. A 1080 × 1920 form gives width 1080 and height 649 (385 × 1080
	 * / 640 = 649.69, truncated). Before layout the size can be zero, which is why show() and
	 * sizeChanged run it again.
	 */
	private Dimension setKBSize() {
		int kbWidth = Math.min(this.getWidth(), this.getHeight());
		int kbHeight = (int) (385f * kbWidth / 640f);
		this.kbContainer.setPreferredW(kbWidth);
		SpringsPlacing placing = new SpringsPlacing(this.kbContainer, Spring.Centered, null, null,
				Spring.FromPixels(kbHeight), null, new Spring(0f, 0f).setAnchor(this.pagesTicker, enumAnchorType.TOP));
		if (this.kbSP == null) {
			this.kbSP = placing;
		} else {
			// update the existing placing so the layout keeps its reference
			this.kbSP.setLeftSpring(placing.getLeftSpring());
			this.kbSP.setTopSpring(placing.getTopSpring());
			this.kbSP.setWidthSpring(placing.getWidthSpring());
			this.kbSP.setHeightSpring(placing.getHeightSpring());
			this.kbSP.setRightSpring(placing.getRightSpring());
			this.kbSP.setBottomSpring(placing.getBottomSpring());
		}
		// The returned size feeds the popup keyboard and the interactive button's offset.
		return new Dimension(kbWidth, kbHeight);
	}

	/**
	 * Records the visit, locks the orientation except on iOS, and recomputes the keyboard size
	 * before the form is shown so its first layout uses the real dimensions.
	 */
	@Override
	public void show() {
		Activator.visit("equationsForm", "");
		if (!Utils.isIOS())
			Display.getInstance().lockOrientation(true);
		setKBSize();
		this.revalidate();
		super.show();
	}

	/**
	 * True for a tutorial that is running and not finished but currently invisible, which is the
	 * state hideExamplesPopupTemporarily leaves it in during a solve.
	 */
	private boolean shouldShowInteractiveTutorialComp() {
		return interactiveTutorialComp != null && interactiveTutorialComp.isRunning()
				&& !interactiveTutorialComp.isCompleted() && !interactiveTutorialComp.isVisible();
	}

	/**
	 * Brings the tutorial back when returning to this form. When the intro tutorial is not in use,
	 * the static tutorial appears once ever, recorded in SolverDB, and then the examples tutorial
	 * is closed instead of resumed. Otherwise the tutorial is retitled and shown again.
	 */
	private void showTutorialComp() {
		interactiveTutorialComp.showEquationForm();
		if (!TestGroupsManager.useIntroTutorial()) {
			boolean staticShown = SolverDB.loadBooleanParam(SolverDB.staticTutorialShownParamName, false);
			if (!staticShown) {
				Utils.show(equationsFormStaticTutorial);
				SolverDB.saveParam(SolverDB.staticTutorialShownParamName, true);
				hideExamplesPopup();
				if (interactiveTutorialComp != null)
					interactiveTutorialComp.hide();
				return;
			}
		}
		((MultilevelTutorial) interactiveTutorialComp).setTitle("See another?");
		interactiveTutorialComp.show();
		this.revalidate();
	}

	/**
	 * Returns false in basic mode for the default page and for the Table page; every other type
	 * returns true. adjustInputControls passes this to BoardPainter.bottomMargin to size each
	 * container's bottom margin.
	 */
	public boolean getShowCTA(enumInputType inputType) {
		if (inputType == enumInputType.Default) {
			return !basicMode;
		} else if (inputType == enumInputType.GCD) {
			return true;
		} else if (inputType == enumInputType.Clock) {
			return true;
		} else if (inputType == enumInputType.ArithSeries) {
			return true;
		} else if (inputType == enumInputType.Factorization) {
			return true;
		} else if (inputType == enumInputType.GeomCircle) {
			return true;
		} else if (inputType == enumInputType.GeomTriangle) {
			return true;
		} else if (inputType == enumInputType.GeomSeries) {
			return true;
		} else if (inputType == enumInputType.LineEq) {
			return true;
		} else if (inputType == enumInputType.Percents) {
			return true;
		} else if (inputType == enumInputType.Table) {
			return false;
		} else
			return true;
	}

	/**
	 * Maps an input type to its container; null, Default and any type without a dedicated
	 * container here return the equation list.
	 */
	private IInputPanel getInputPanel(enumInputType t) {
		if (t == null || t == enumInputType.Default) {
			return this.lstEquations;
		} else if (t == enumInputType.Factorization) {
			return this.factorizeCont;
		} else if (t == enumInputType.GCD) {
			return this.gcdContainer;
		} else if (t == enumInputType.GeomCircle) {
			return this.circleEqContainer;
		} else if (t == enumInputType.LineEq) {
			return this.lineEqContainer;
		} else if (t == enumInputType.Percents) {
			return this.percentsContainer;
		} else if (t == enumInputType.Derivatives) {
			return this.deriveContainer;
		} else
			return this.lstEquations;
	}

	/**
	 * Creates the popup layer over mainCont with a dark button filling it. Because the dimmer is a
	 * button it catches taps outside popups, and a tap closes every popup unless the working popup
	 * is visible. The layer starts hidden.
	 */
	public void initPopups() {
		this.popupsCont = new Container(new SpringsLayout());
		mainCont.addComponent(new SpringsPlacing(this.popupsCont, Spring.Zero,
				Spring.Zero, null, null, Spring.Zero, Spring.Zero),
				this.popupsCont);
		popupBG = new Button(" ");
		popupBG.setUIID("DarkBG");

		this.popupsCont.addComponent(
				new SpringsPlacing(popupBG, Spring.Zero, Spring.Zero, null,
						null, Spring.Zero, Spring.Zero), popupBG);

		popupBG.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				if (workingPopup == null || !workingPopup.isVisible())
					hideAllPopups();
			}
		});
		Utils.hide(popupsCont);
	}

	/**
	 * Starts a new target session, which resets the per-session solved counts used by the ad and
	 * nag checks.
	 */
	@Override
	public void resetSolveCount() {
		TargetsManager.getInstance().startSession();
	}
	/**
	 * Preloads a full-page ad only in ads mode and only when an ads manager instance exists.
	 */
	private void loadAd() {
		if (BalanceManager.isShowingAds()) {
			IFullPageAdsManager m = FullPageAdsManager.getInstance();
			if (m != null) {
				PadLogger.debug("start loading ad");
				m.loadAd();
			}
		}
	}


	/**
	 * Starts first-run guidance unless the intro tutorial is already on the form. The test groups
	 * pick one of three forms: the intro tutorial, a yes/no question whose Yes and timeout both
	 * start the examples, or a guided message whose OK starts them.
	 */
	private void runFirstTimeToturial() {
		if (introTutorial == null || !contains(introTutorial)) {
			if (TestGroupsManager.useIntroTutorial()) {
				((EquationsForm) SolverAppManager.getInstance().equationsForm)
						.showIntroTutorial();
			}else if (TestGroupsManager.askTutorialQuestion()) {
				// The Yes handler defers the examples with callSerially so they start after the
				// popup's own handling completes; No stops the popup's timer.
				showYesNoPopup("Welcome!", "Start tutorial?\n Starting in <time>!", enumMsgIcon.Virgil, new Runnable() {
					@Override
					public void run() {
						Display.getInstance().callSerially(new Runnable() {
							@Override
							public void run() {
								Activator.showTutorialYes();
								showExamplesPopup(false);
							}
						});
					}
				}, new Runnable() {
					@Override
					public void run() {
						Activator.showTutorialNo();
						yesNoPopup.stopTimer();
					}
				}, new Runnable() {
					@Override
					public void run() {
						showExamplesPopup(false);
					}
				});
			}
			else {
				showGuidedMessagePopup("Welcome!", true, "Starting tutorial. Follow my finger!", enumMsgIcon.Virgil, new Runnable() {
					@Override
					public void run() {
						showExamplesPopup(false);
					}
				}, null);
			}
		}

	}

	/**
	 * Requests the worksheet popup; afterShow shows it and clears the request on its next pass
	 * through the non-coin path.
	 */
	public void setShowWorksheet( ) {
		this.showWorksheetToggle = true;
	}
	
	/**
	 * Runs after each display of the form. On the first run it asks the setup questions one at a
	 * time; each question's callback calls this method again, so the first run flag is only
	 * cleared once no question is left to show. Later it handles the masters popup, tutorial
	 * resume, completed goals and finally progress animation and afterShow.
	 */
	@Override
	public void onShowCompleted() {

		hideKBPopup();

		Display.getInstance().setScreenSaverEnabled(true);

		// A repaint is queued 100 ms after display through the EDT.
		new UITimer(new Runnable() {
			@Override
			public void run() {
				Display.getInstance().callSerially(new Runnable() {
					@Override
					public void run() {
						repaint();
					}
				});
			}
		}).schedule(100, false, this);

		// The flag is read once and cleared at once, so a nested re-entry from a question callback
		// sees false.
		final boolean afterInteractiveForm = afterInteractive;
		afterInteractive = false;

		boolean firstRunFromDB = SolverDB.loadBooleanParam(
				SolverDB.firstRunParamName, true);
		if (firstRunFromDB) {
			PadLogger.debug("EquationsForm.show - VersionInfo.newBuild = "
					+ (VersionInfo.newBuild ? "true" : "false")
					+ " FirstRun = " + firstRunFromDB);

			// ask grade/week days
			boolean stop = false;

			// Questions come in order grade, week, ten-credit gift, level; the first one shown
			// sets stop and returns, and its callback re-enters this method to reach the next.
			if (!stop && !SolverDB.loadBooleanParam("hasGrade", false))
				stop = showGradeQuestion(false);
			if (!stop && !SolverDB.loadBooleanParam("hasWeek", false))
				stop = showWeekQuestion(false);

			// The gift question only appears when credits are in use and neither the intro
			// tutorial nor onboarding is active.
			if (!stop && !TestGroupsManager.useIntroTutorial() && !TestGroupsManager.useOnBoarding()
					&& usingCredits() && !SolverDB.loadBooleanParam("hasGift10", false))
				stop = showGift10Question(false);

			if (!stop && !SolverDB.loadBooleanParam("hasBasicMode", false))
				stop = showLevelPopup(true);

			if (stop) {
				return;
			}

			runFirstTimeToturial();

			VersionInfo.load();
		}
		// Reached only when no setup question was shown, so the first-run flag is cleared after
		// all of them are answered.
		SolverDB.saveParam(SolverDB.firstRunParamName, false);
		Activator.equationFormShown();

		// With at most one selectable line, the first line is selected so typing lands there.
		if (lstEquations.countSelectables() <= 1)
			lstEquations.setSelectedIndex(0);

		// A pending masters popup takes priority, except on the first show in a session.
		if (showMastersPopupToggle && !SolverAppManager.getInstance().firstTimeInSession) {
			showMastersPopupToggle = false;
			showMastersPopup();
		} else {
			Activator.getMail(SolverAppManager.getInstance().mailReader);

			if (isDanceCardShown()) {
				this.creditsPopup.refreshFriends();
			}

			// A suspended tutorial is resumed first; otherwise a completed goal animates the bar
			// to full and runs onGoalCompleted, and this path returns without
			// super.onShowCompleted or afterShow.
			if (shouldShowInteractiveTutorialComp()) {
				showTutorialComp();
			} else if (progressBarShown && isGoalCompleted()) {
				if (!prog.isFull()) {
					prog.animateTo(prog.getGoal(), new Runnable() {
						@Override
						public void run() {
							onGoalCompleted();
						}
					});
				} else {
					onGoalCompleted();
				}
				return;
			}
		
			PadLogger.debug("onShowCompleted");
			// The superclass completion runs only on this path, after tutorial and goal handling.
			super.onShowCompleted();
		
			// The bar animates to the current target value and afterShow runs when the animation
			// ends; with the bar hidden afterShow runs at once.
			if (progressBarShown) {
				// animate progress to progval
				prog.animateTo(TargetsManager.getInstance().getProgressBarVal(), new Runnable() {
					@Override
					public void run() {
						afterShow(afterInteractiveForm);
					}
				});
			} else {
				afterShow(afterInteractiveForm);
			}
		
			clearOldExportImages();
		}
	}

	/**
	 * True when credits are shown and no free solving, infinite credits or ads-by-default mode is
	 * in effect.
	 */
	boolean usingCredits() {
		return AppInfo.getInstance().showCredits
				&& !TestGroupsManager.isFreeSolving()
				&& !BalanceManager.isInifiniteCredits()
				&& !TestGroupsManager.showAdsByDefault();
	}

	/**
	 * Post-display logic. A rate prompt may appear when no tutorial is visible and it is not the
	 * first show in the session. Then exactly one branch runs: consuming afterCredits, skipping
	 * while a popup or tutorial is up, clearing the first-time flag, or running coin, ad, nag,
	 * countdown and worksheet handling.
	 */
	public void afterShow(boolean afterInteractiveForm) {
		if (interactiveTutorialComp == null || !interactiveTutorialComp.isVisible()) {
			if (RateTimingManager.shouldShow()
					&& !SolverAppManager.getInstance().firstTimeInSession) {
				showRatePopup();
			}
		}

		loadAd();

		if (afterCredits) {
			PadLogger.debug("afterCredits popup - don't show anything");
			afterCredits = false;
			TargetsManager.getInstance().startSession();
		} else if (Utils.isVisible(creditsPopup)
				|| Utils.isVisible(this.messagePopup)
				|| Utils.isVisible(purchaseFailedPopup)
				|| Utils.isVisible(balancePopup)
				|| tutorialShown
				|| Utils.isVisible(failedPopup)
				|| Utils.isVisible(infoPopup)
				|| Utils.isVisible(languagePopup)
				|| Utils.isVisible(menuPopup)
				|| Utils.isVisible(ratePopup)
				|| Utils.isVisible(this.workingPopup)
				|| Utils.isVisible(this.yesNoPopup)) {
			PadLogger.debug("popup is visible - don't show Ad");
		} else if (SolverAppManager.getInstance().firstTimeInSession) {
			SolverAppManager.getInstance().firstTimeInSession = false;
		} else {

			int credits = BalanceManager.getCredits();

			PadLogger.debug("show ads mechanism");

			// Facebook ads
			if (TestGroupsManager.showAdsByDefault() && AppInfo.getInstance().FacebookConnect) {
				long now = System.currentTimeMillis();
				// The connected-status refresh needs a gap of more than 600,000 ms (10 minutes)
				// since the previous call, and the timestamp is updated on every call: calls at 0,
				// 5 and 12 minutes refresh only on the first, since the gaps are 5 and 7 minutes.
				if (now - lastRefreshConnectedStatus > 10 * 60 * 1000) {
					InvitedFriendsCollection.getInstance().refreshConnectedStatus();
				}
				lastRefreshConnectedStatus = now;
			}

            // A pending coin from the stored parameter is used up instead of the ad, nag,
            // countdown and worksheet steps.
            CoinHandler.getInstance().getCoinURLFromParam();
            if (CoinHandler.getInstance().hasCoin()) {
                CoinHandler.getInstance().useCoin();
            } else {
    
                // Full Page Ads
                if (afterAd) {
                    afterAd = false;
                    loadAd();
                } else {
                    // A shown ad or a scheduled credit offer ends this pass, so the countdown and
                    // worksheet wait for a later show.
                    if (showAdIfNeeded(afterInteractiveForm) || nagIfNeeded(credits)) {
                        return;
                    }
                }
    
                // The countdown appears for the post-game test group once at least one question
                // was solved in the session and the interactive button is disabled.
                if (!afterAd && TestGroupsManager.showPostGameAnalysis() && TargetsManager.getInstance().getSolvedInSession() > 0 && !this.btnInteractive.isEnabled()) {
                    showCountdownPopup();
                }

                SolverDB.loadParam(SolverDB.coinIDParamName);

                if (showWorksheetToggle) {
                    showWorksheetToggle = false;
                    showWorksheetPopup();
                }
            }
		}
	}

	/**
	 * Chooses the progress bar's goal, value and visibility. In credit mode it hides for
	 * subscribers or infinite credits unless a coin ID is stored; sharpie mode and the locked
	 * interactive mode show it; any other case hides it with goal 10 and value 0.
	 */
	private void adjustProgressVisibility() {
		boolean shouldShow = true;
		int progLength = 10;
		int progVal = 0;
		if (usingCredits()) {
			if (BalanceManager.isSubscriptionActive(true) || BalanceManager.isInifiniteCredits()) {
				String coinID = SolverDB.loadParam(SolverDB.coinIDParamName);
				if (coinID == null)
					shouldShow = false;
			} else {
				shouldShow = true;
			}
			progLength = TargetsManager.getInstance().getProgressBarLen();
			progVal = TargetsManager.getInstance().getProgressBarVal();
		} else if (TestGroupsManager.isSharpieMode() && !BalanceManager.isInifiniteCredits()) {
			shouldShow = true;
			progLength = TargetsManager.getInstance().getProgressBarLen();
			progVal = TargetsManager.getInstance().getProgressBarVal();
		} else if (TestGroupsManager.canShowInteractiveSolveButton() && !TargetsManager.getInstance().isUnlocked()) {
			shouldShow = true;
			progLength = TargetsManager.getInstance().getProgressBarLen();
			progVal = TargetsManager.getInstance().getProgressBarVal();
		} else {
			shouldShow = false;
		}
		this.prog.setGoal(progLength);
		this.prog.setVal(progVal);
		if (shouldShow)
			showProgressBar();
		else
			hideProgressBar();
	}

	/**
	 * Mirrors the visibility modes: credit and sharpie modes ask TargetsManager, the
	 * interactive-unlock mode uses the pending masters flag, and otherwise no goal is ever
	 * complete.
	 */
	private boolean isGoalCompleted() {
		if (usingCredits()) {
			return TargetsManager.getInstance().getGoalCompleted();
		}
		if (TestGroupsManager.isSharpieMode()
				&& !BalanceManager.isInifiniteCredits()) {
			return TargetsManager.getInstance().getGoalCompleted();
		}
		if (TestGroupsManager.canShowInteractiveSolveButton()) {
			return showMastersPopupToggle;
		}
		return false;
	}

	/**
	 * Rewards a completed goal by mode. Credit mode goes to onCoinGoalCompleted. Sharpie mode
	 * plays a sound, reveals the interactive button with three points when the solved count is
	 * exactly 5 and the button is hidden, shows the masters popup the first time or a message
	 * whose runAfter adds a point, then consumes the goal and resets the bar.
	 */
	private void onGoalCompleted() {
		if (isGoalCompleted()) {
			if (usingCredits()) {
				onCoinGoalCompleted();
			} else if (TestGroupsManager.isSharpieMode() && !BalanceManager.isInifiniteCredits()) {
				Sound.tada();
				Runnable r = new Runnable() {
					@Override
					public void run() {
						addSharpyCredit();
					}
				};
				if (TargetsManager.getInstance().getSolvedCount() == 5 && !btnInteractive.isVisible()) {
					Utils.show(btnInteractive);
					BalanceManager.add3ShapyPoint();
					adjustProgressVisibility();
					revalidate();
				}
				// The saved sharp-mode-open flag makes the masters popup appear only the first
				// time; later goals get the message instead.
				if (!SolverDB.loadBooleanParam(SolverDB.sharpModeOpenParamName, false)) {
					SolverDB.saveParam(SolverDB.sharpModeOpenParamName, true);
					showMastersPopup();
					adjustProgressVisibility();
				} else {
					showMessagePopup("Alright!",
							"You just got another sharpy credit!", enumMsgIcon.Virgil, true, null, r);
					adjustProgressVisibility();
				}
				
				// Consuming the goal and setting value 0 with the new length restarts the bar for
				// the next goal.
				TargetsManager.getInstance().consumeGoal();
				prog.setGoal(TargetsManager.getInstance()
						.getProgressBarLen());
				prog.setVal(0);
			} else if (TestGroupsManager.canShowInteractiveSolveButton()) {
				showMastersPopupToggle = false;
				showMastersPopup();
			}
		}
	}

	private void addSharpyCredit() {
		Sound.ding();
		BalanceManager.addShapyPoint();
	}

	/**
	 * Consumes a completed coin goal and resets the bar. With a stored coin ID the user is offered
	 * to share it with the present image; otherwise a message grants three credits, and the
	 * credits button counts up from the old balance, for example from 4 through "5", "6" to "7".
	 */
	private void onCoinGoalCompleted() {
		if (TargetsManager.getInstance().getGoalCompleted()) {
			TargetsManager.getInstance().consumeGoal();
			this.prog.setGoal(TargetsManager.getInstance().getProgressBarLen());
			this.prog.setVal(0);

			final String coinID = SolverDB.loadParam(SolverDB.coinIDParamName);
			if (coinID != null) {
				Sound.tada();
				showYesNoPopup(
						"3 credits gift!",
						"Send a friend, and help teach the world!",
						enumMsgIcon.Present, new Runnable() {
							@Override
							public void run() {
								Display.getInstance().share(coinID,
										"/present3.png", "image/png");
							}
						}, null, null);
			} else {
				final Runnable run3credits = new Runnable() {
					@Override
					public void run() {
						int c = BalanceManager.getCredits();
						BalanceManager.add3Credits();

						hideMessagePopup();

						btnCredits
								.animateUpTo(new String[] {
										Integer.toString(c),
										Integer.toString(c + 1),
										Integer.toString(c + 2),
										Integer.toString(c + 3) },
										null);
					}
				};
				Sound.tada();
				showMessagePopup("Awesome!", "You got 3 free credits!",
						enumMsgIcon.Virgil, true, null, run3credits);
			}
		}
	}

	/**
	 * Decides on a full-page ad once per change in the session's solved count. An ad is due on odd
	 * counts or right after the interactive form, so counts 1 and 3 show one and 2 does not. If
	 * the ad is not ready it is reloaded and the method returns false.
	 */
	private boolean showAdIfNeeded(boolean afterInteractiveForm) {

		PadLogger.debug("showAdIfNeeded - "
				+ TargetsManager.getInstance().getSolvedInSession()
				+ " solved in session");
		if (BalanceManager.isShowingAds()
				&& lastAdSolvedCount != TargetsManager.getInstance()
						.getSolvedInSession()) {
			lastAdSolvedCount = TargetsManager.getInstance()
					.getSolvedInSession();

			if ((TargetsManager.getInstance().getSolvedInSession() % 2 == 1)
					|| afterInteractiveForm) {
				PadLogger.debug("showing ad");

				if (FullPageAdsManager.getInstance().isReady()) {
					PadLogger.debug("attempting to show ad");

					FullPageAdsManager.getInstance().showAd();
					afterAd = true;
					return true;
				} else {
					PadLogger.debug("ad not ready - missed impression!");
					FullPageAdsManager.getInstance().loadAd();
				}
			} else {
				PadLogger.debug("no ad this time");
			}
		}
		return false;
	}

	/**
	 * Offers buying credits when the balance is exactly 2, 4 or 6, at least one question was
	 * solved in the session, and the overall solved count changed since the last offer. The popup
	 * opens 200 ms later, yet the method returns true at once so afterShow stops.
	 */
	private boolean nagIfNeeded(int credits) {
		if (!TestGroupsManager.showAdsByDefault()) {
			if (credits == 2 || credits == 4 || credits == 6) {
				if (TargetsManager.getInstance().getSolvedInSession() > 0) {
					if (lastNagSolved != TargetsManager.getInstance().getSolvedCount()) {
						lastNagSolved = TargetsManager.getInstance().getSolvedCount();
						PadLogger.debug("offer to purchase credits");
						new UITimer(new Runnable() {
							@Override
							public void run() {
								PadLogger.debug("show popup");
								Activator.purchase("OutOfCreidtsYesNo_"
										+ BalanceManager.getCredits());
								showYesNoPopup(
										"Only "
												+ BalanceManager
														.getCreditsText()
												+ " credits left",
										"Get more?", enumMsgIcon.Virgil,
										new Runnable() {
											@Override
											public void run() {
												Activator
														.purchase("OutOfCreidts_PressedYes_"
																+ BalanceManager
																		.getCredits());
												showCreditsPopup();
											}
										}, new Runnable() {
											@Override
											public void run() {
												afterCredits = true;
											}
										}, null);
							}
						}).schedule(200, false, this);

						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Shows the full-screen grade question when forced or not yet answered, and returns whether it
	 * did. Its callback saves the grade, marks the level as chosen, stores the mode the answer
	 * implies, applies it, hides the question and re-enters onShowCompleted for the next setup
	 * step.
	 */
	public boolean showGradeQuestion(boolean force) {
		if (force || !SolverDB.loadBooleanParam("hasGrade", false)) {
			if (interactiveTutorialComp != null)
				interactiveTutorialComp.hide();
			if (gradeQuestion == null)
				gradeQuestion = new GradeQuestion();
			popupsCont.addComponent(new SpringsPlacing(gradeQuestion, Spring.Zero,
					Spring.Zero, null, null, Spring.Zero, Spring.Zero),
					gradeQuestion);
			Utils.show(popupsCont);
			Utils.show(gradeQuestion);
			
			gradeQuestion.adjustSize();
			gradeQuestion.adjustGrade(null);

			gradeQuestion.setAfterNext(new Runnable() {
				@Override
				public void run() {
					SolverDB.saveParam("hasGrade", true);
					String grade = gradeQuestion.getGradeString();
					SolverDB.saveParam("grade", grade);
					Activator.sendGrade(grade);

					SolverDB.saveParam("hasBasicMode", true);
					basicMode = gradeQuestion.getBasicMode();
					// setBasicMode reads "basicMode" back from SolverDB, so this save must come
					// before it.
					SolverDB.saveParam("basicMode", basicMode);
					setBasicMode(false);

					hideGradeQuestion();
					onShowCompleted();
				}
			});

			this.revalidate();
			return true;
		}
		return false;
	}

	public void hideGradeQuestion() {
		if (gradeQuestion != null) {
			Utils.hide(popupsCont);
			popupsCont.removeComponent(gradeQuestion);
			Utils.hide(popupBG);
			gradeQuestion = null;
			this.revalidate();
		}
	}

	/**
	 * Same flow as the grade question for weekdays: shown when forced or unanswered, and its
	 * callback saves and reports the answer, hides it and re-enters onShowCompleted.
	 */
	public boolean showWeekQuestion(boolean force) {
		if (force || !SolverDB.loadBooleanParam("hasWeek", false)) {
			if (interactiveTutorialComp != null)
				interactiveTutorialComp.hide();
			if (weekQuestion == null)
				weekQuestion = new WeekQuestion();
			popupsCont.addComponent(new SpringsPlacing(weekQuestion, Spring.Zero,
					Spring.Zero, null, null, Spring.Zero, Spring.Zero),
					weekQuestion);
			Utils.show(popupsCont);
			Utils.show(weekQuestion);
			
			weekQuestion.adjustSize();
			weekQuestion.adjustGrade(null);

			weekQuestion.setAfterNext(new Runnable() {
				@Override
				public void run() {
					SolverDB.saveParam("hasWeek", true);
					String week = weekQuestion.getWeekString();
					SolverDB.saveParam("week", week);
					Activator.sendWeekdays(week);

					hideWeekQuestion();
					onShowCompleted();
				}
			});

			this.revalidate();
			return true;
		}
		return false;
	}

	public void hideWeekQuestion() {
		if (weekQuestion != null) {
			Utils.hide(popupsCont);
			popupsCont.removeComponent(weekQuestion);
			Utils.hide(popupBG);
			weekQuestion = null;
			this.revalidate();
		}
	}

	/**
	 * Grants the ten-credit gift once, guarded by a saved flag. The message's callback saves the
	 * flag, counts the credits button from 0 to 10, then re-enters onShowCompleted and starts the
	 * seven-second examples check.
	 */
	public boolean showGift10Question(boolean runAfterIntro) {
		if (SolverDB.loadBooleanParam("hasGift10", false)) {
			return false;
		}
		if (interactiveTutorialComp != null)
			interactiveTutorialComp.hide();

		Activator.visit("Intro-showGift10", null);

		Runnable after = new Runnable() {
			@Override
			public void run() {
				SolverDB.saveParam("hasGift10", true);

				btnCredits
						.animateUpTo(
								new String[] { "0", "1", "2", "3", "4", "5",
										"6", "7", "8", "9", "10" },
								new Runnable() {
									@Override
									public void run() {
										Activator
												.visit("Intro-showGift10-countdown",
														null);
										onShowCompleted();

										showExamplesToFrozenUsers();
									}
								});
			}
		};

		showMessagePopup("Great news!", "You got 10 free credits!",
				enumMsgIcon.None, true, after, after, true);
		this.revalidate();
		return true;
	}

	public void hideGift10Question() {
		if (weekQuestion != null) {
			Utils.hide(popupsCont);
			popupsCont.removeComponent(weekQuestion);
			Utils.hide(popupBG);
			weekQuestion = null;
			this.revalidate();
		}
	}

	/**
	 * Shows the gender question unconditionally; its callback saves and reports the answer, hides
	 * the popup and re-enters onShowCompleted.
	 */
	public void showGenderQuestion() {
		if (interactiveTutorialComp != null)
			interactiveTutorialComp.hide();
		if (genderQuestion == null)
			genderQuestion = new GenderQuestion();
		popupsCont.addComponent(new SpringsPlacing(genderQuestion, Spring.Zero,
				Spring.Zero, null, null, Spring.Zero, Spring.Zero),
				genderQuestion);
		Utils.show(popupsCont);
		Utils.show(genderQuestion);
		
		genderQuestion.adjustSize();
		genderQuestion.adjustGender(null);

		genderQuestion.setAfterNext(new Runnable() {
			@Override
			public void run() {
				SolverDB.saveParam("hasGender", true);
				String gender = genderQuestion.getGenderString();
				SolverDB.saveParam("gender", gender);
				Activator.sendGender(gender);

				hideGenderQuestion();

				onShowCompleted();
			}
		});

		this.revalidate();
	}

	public void hideGenderQuestion() {
		if (genderQuestion != null) {
			Utils.hide(popupsCont);
			popupsCont.removeComponent(genderQuestion);
			Utils.hide(popupBG);
			genderQuestion = null;
			this.revalidate();
		}
	}

	@Override
	public void repaint() {
		super.repaint();
	}

	/**
	 * False whenever credits are disabled or no credits popup exists; otherwise the popup's own
	 * visibility.
	 */
	public boolean isCreditsPopupShown() {
		if (AppInfo.getInstance().showCredits && creditsPopup != null) {
			return this.creditsPopup.isVisible();
		}
		return false;
	}

	private boolean isDanceCardShown() {
		if (!isCreditsPopupShown()) {
			return false;
		}
		return this.creditsPopup.isDanceCardShown();
	}

	/**
	 * Opens the credits popup when credits are enabled, closing the tutorial overlay first.
	 * Setting afterCredits here makes the next afterShow skip ads even if the popup is dismissed
	 * without buying.
	 */
	@Override
	public void showCreditsPopup() {
		if (!AppInfo.getInstance().showCredits)
			return;
		if (interactiveTutorialComp != null)
			interactiveTutorialComp.hide();
		if (creditsPopup == null)
			creditsPopup = new CreditsPopupSolver();
		popupsCont.addComponent(SpringsPlacing.createCentered(creditsPopup), creditsPopup);
		Utils.show(popupsCont);
		Utils.show(popupBG);
		Utils.show(creditsPopup);
		afterCredits = true;
		creditsPopup.adjustToBalance();
		creditsPopup.adjustSize();

		this.revalidate();
	}

	/**
	 * Closing also sets afterCredits; the purchased argument is not read here.
	 */
	@Override
	public final void hideCreditsPopup(boolean purchased) {
		if (AppInfo.getInstance().showCredits && creditsPopup != null) {
			hideAndRemovePopup(creditsPopup);
			creditsPopup = null;
			afterCredits = true;
			this.revalidate();
		}
	}

	HistoryPopup historyPopup;

	/**
	 * The history popup is reused and refreshed on every show, and removed before it is added
	 * again so only one copy sits in the layer.
	 */
	@Override
	public void showHistoryPopup() {
		if (interactiveTutorialComp != null)
			interactiveTutorialComp.hide();
		if (historyPopup == null)
			historyPopup = new HistoryPopup();
		if (this.popupsCont.contains(historyPopup))
			this.popupsCont.removeComponent(historyPopup);
		this.popupsCont.addComponent(new SpringsPlacing(historyPopup,
				Spring.Zero, Spring.Zero, null, null, Spring.Zero, Spring.Zero),
				historyPopup);
		Activator.showHistoryPopup();
		historyPopup.refresh();

		historyPopup.adjustSize();
		Utils.show(this.popupsCont);
		Utils.show(historyPopup);
		this.revalidate();
	}

	@Override
	public final void hideHistoryPopup() {
		if (historyPopup != null) {
			hideAndRemovePopup(historyPopup);
			historyPopup = null;
			this.revalidate();
		}
	}

	/**
	 * Only the layer is hidden, matching showDebugPoup, which never shows the dimmer.
	 */
	public void hideDebugPopup() {
		if (debugPopup != null) {
			Utils.hide(this.popupsCont);
			if (debugPopup != null)
				this.popupsCont.removeComponent(debugPopup);
			debugPopup = null;
			this.revalidate();
		}
	}

	/**
	 * Opens the debug popup full-size over the layer, reusing one instance and refreshing its
	 * state each time.
	 */
	public void showDebugPoup() {
		if (interactiveTutorialComp != null)
			interactiveTutorialComp.hide();
		if (debugPopup == null)
			debugPopup = new DebugPopup();
		if (this.popupsCont.contains(debugPopup))
			this.popupsCont.removeComponent(debugPopup);
		this.popupsCont.addComponent(new SpringsPlacing(debugPopup, Spring.Zero,
				Spring.Zero, null, null, Spring.Zero, Spring.Zero), debugPopup);
		Utils.show(this.popupsCont);
		Utils.show(debugPopup);
		debugPopup.adjustState();
		this.revalidate();
	}

	/**
	 * When targets are unlocked it reveals the interactive button instead. Otherwise it shows how
	 * many solves remain (goal length minus value, for example 10 − 7 = 3) and fades the toast
	 * out. The motion runs from 500 to 0 over 2000 ms and is sampled every 50 ms; values above 255
	 * clamp to full opacity, so the toast is solid for about 980 ms, fades for about 1020 ms, and
	 * is hidden at 0.
	 */
	public void showCountdownPopup() {
		if (TargetsManager.getInstance().isUnlocked()) {
			this.btnInteractive.setVisible(true);
			this.btnInteractive.setFocusable(true);
			Activator.setMasterScene();

			invalidate();
		} else {
			if (interactiveTutorialComp != null)
				interactiveTutorialComp.hide();
			this.countdownPopup.setText(TargetsManager.getInstance()
					.getProgressBarLen()
					- TargetsManager.getInstance().getProgressBarVal());
			this.countdownPopup.setVisible(true);
			this.countdownPopup.setFocusable(true);
			this.countdownPopup.setEnabled(true);

			this.countdownPopup.adjustLabelWidth();

			final Motion m = Motion.createLinearMotion(500, 0, 2000);

			// Cancelling the previous timer keeps only one fade running, so repeated calls restart
			// the fade.
			if (countdownTimer != null) {
				countdownTimer.cancel();
				countdownTimer = null;
			}
			this.countdownTimer = new UITimer(new Runnable() {
				@Override
				public void run() {
					int v = m.getValue();
					if (v > 255) {
						countdownPopup.getStyle().setOpacity(255);
						countdownPopup.repaint();
					} else if (v <= 0) {
						hideCountdownPopup();
						if (countdownTimer != null) {
							countdownTimer.cancel();
							countdownTimer = null;
						}
						revalidate();
					} else {
						countdownPopup.getStyle().setOpacity(v);
						countdownPopup.repaint();
					}
				}
			});
			this.countdownTimer.schedule(50, true, this);
			m.start();
		}
	}

	public final void hideCountdownPopup() {
		Utils.hide(countdownPopup);
		this.repaint();
	}

	/**
	 * Shows a two-line toast with the same 500-to-0, 2000 ms fade as the countdown. A previous
	 * timer is cancelled only when the toast is still visible, and the shown text is reported to
	 * Activator.
	 */
	public void showNotificationPopup(String line1, String line2) {
		if (interactiveTutorialComp != null)
			interactiveTutorialComp.hide();
		if (this.notificationPopup.isVisible() && notificationTimer != null) {
			notificationTimer.cancel();
			this.notificationTimer = null;
		}
		Activator.visit("notification", line1 + "#" + line2);

		this.notificationPopup.setText(line1, line2);
		this.notificationPopup.setVisible(true);
		this.notificationPopup.setFocusable(true);
		this.notificationPopup.setEnabled(true);

		this.notificationPopup.adjustLabelWidth();

		final Motion m = Motion.createLinearMotion(500, 0, 2000);

		this.notificationTimer = new UITimer(new Runnable() {
			@Override
			public void run() {
				int v = m.getValue();
				if (v > 255) {
					notificationPopup.getStyle().setOpacity(255);
					repaint();
				} else if (v <= 0) {
					hideNotificationPopup();
					if (notificationTimer != null) {
						notificationTimer.cancel();
						notificationTimer = null;
					}
					revalidate();
				} else {
					notificationPopup.getStyle().setOpacity(v);
					repaint();
				}
			}
		});
		this.notificationTimer.schedule(50, true, this);
		m.start();
	}

	public final void hideNotificationPopup() {
		Utils.hide(notificationPopup);
		this.repaint();
	}

	/**
	 * Opens the language popup centred, reusing one instance and refreshing its language and size.
	 */
	@Override
	public void showLanguagePopup() {
		if (interactiveTutorialComp != null)
			interactiveTutorialComp.hide();
		if (languagePopup == null)
			languagePopup = new LanguagePopup();
		popupsCont.addComponent(SpringsPlacing.createCentered(languagePopup), languagePopup);
		Utils.show(popupsCont);
		Utils.show(popupBG);
		Utils.show(languagePopup);

		languagePopup.adjustLang();
		languagePopup.adjustSize();
		this.revalidate();
	}

	@Override
	public final void hideLanguagePopup() {
		if (languagePopup != null) {
			hideAndRemovePopup(languagePopup);
			languagePopup = null;
			this.revalidate();
		}
	}

	/**
	 * Shared close step: hides the layer and dimmer and removes the popup; callers then clear
	 * their own field.
	 */
	private void hideAndRemovePopup(Container popup) {
		Utils.hide(popupsCont);
		Utils.hide(popupBG);
		if (popup != null)
			this.popupsCont.removeComponent(popup);
	}

	/**
	 * Shows the working animation over the dimmer, reusing one instance. isHappy and endlessWork
	 * select the storyboard; solveEquation passes true for a successful result and false for
	 * endless work.
	 */
	@Override
	public void showWorkingPopup(boolean isHappy, boolean endlessWork) {
		if (workingPopup == null)
			workingPopup = new WorkingPopup(this);
		if (this.popupsCont.contains(workingPopup))
			this.popupsCont.removeComponent(workingPopup);
		this.popupsCont.addComponent(new SpringsPlacing(workingPopup,
				Spring.Centered, Spring.Centered, null, null, null, null),
				workingPopup);
		workingPopup.setStoryboard(isHappy, endlessWork);
		Utils.show(this.popupsCont);
		Utils.show(popupBG);
		Utils.show(workingPopup);
		workingPopup.show();
		this.revalidate();
	}

	@Override
	public void hideWorkingPopup() {
		if (workingPopup != null) {
			Utils.hide(this.popupsCont);
			Utils.hide(popupBG);
			this.popupsCont.removeComponent(workingPopup);
			workingPopup = null;
			this.revalidate();
		}
	}

	public WorkingPopup getWorkingPopup() {
		return workingPopup;
	}

	/**
	 * Shows the failure popup with the result's reason text, or none. When the result names a line
	 * (rootInd 0 or more), that line is selected and marked as an error in the active panel, or in
	 * the equation list if no panel is active; failures in that step are ignored.
	 */
	@Override
	public void showFailedPopup(SolverRes res) {
		this.popupsCont.setVisible(true);
		this.popupsCont.setFocusable(true);
		this.popupsCont.setEnabled(true);

		this.popupBG.setVisible(true);
		this.popupBG.setFocusable(true);
		this.popupBG.setEnabled(true);

		if (failedPopup == null)
			failedPopup = new FailedPopup(this);
		if (this.popupsCont.contains(failedPopup))
			this.popupsCont.removeComponent(failedPopup);
		this.popupsCont.addComponent(new SpringsPlacing(failedPopup,
				Spring.Centered, Spring.Centered, null, null, null, null),
				failedPopup);
		if (res != null && res.getReason() != null)
			failedPopup.setReason(res.getReason().toString());
		else
			failedPopup.setReason(null);
		failedPopup.setVisible(true);
		failedPopup.setFocusable(true);
		failedPopup.setEnabled(true);

		Activator.visit("failed", "equationsForm");

		try {
			if (res != null && res.rootInd >= 0) {
				IInputPanel panel = InputManager.getActivePanel();
				if (panel == null)
					panel = lstEquations;
				panel.setSelected(res.rootInd);
				panel.setError(res.rootInd);

				panel.repaint();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Hides the layer and turns the dimmer off directly, then discards the popup so the next
	 * failure builds a new one.
	 */
	@Override
	public void hideFailedPopup() {
		if (failedPopup != null) {
			Utils.hide(this.popupsCont);
			this.popupBG.setVisible(false);
			this.popupBG.setFocusable(false);
			this.popupBG.setEnabled(false);
			this.popupsCont.removeComponent(failedPopup);
			failedPopup = null;
			this.revalidate();
		}
	}

	/**
	 * Opens the info popup centred, reusing one instance until hideInfoPopup clears it.
	 */
	@Override
	public void showInfoPopup() {
		if (interactiveTutorialComp != null)
			interactiveTutorialComp.hide();
		if (infoPopup == null)
			infoPopup = new InfoPopup();
		popupsCont.addComponent(new SpringsPlacing(infoPopup, Spring.Centered,
				Spring.Centered, null, null, null, null), infoPopup);
		Utils.show(popupsCont);
		Utils.show(popupBG);
		Utils.show(infoPopup);

		this.revalidate();
	}

	@Override
	public void hideInfoPopup() {
		if (infoPopup != null) {
			Utils.hide(this.popupsCont);
			Utils.hide(popupBG);
			this.popupsCont.removeComponent(infoPopup);
			infoPopup = null;
			this.revalidate();
		}
	}

	/**
	 * Asks whether a quadratic should be drawn or solved. The two actions are attached only when a
	 * new popup is built: Draw turns the first line "x^2-1" into "y=x^2-1", Solve turns it into
	 * "x^2-1=0", and both recompute the button look.
	 */
	void showQuadDisambigPopup(SolverRes res, final Equation equation) {
		Activator.visit("quadraticDisambig", "equationsForm");
		if (interactiveTutorialComp != null)
			interactiveTutorialComp.hide();
		if (quadDisambigPopup == null) {
			quadDisambigPopup = new QuadraticDisambigPopup(equation);
			quadDisambigPopup.addDrawAction(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					lstEquations
							.setStrings(
									new String[] { "y="
											+ lstEquations.getStrings()[0] },
									0);

					adjustGoButtonIcon();
				}
			});
			quadDisambigPopup.addSolveAction(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					lstEquations
							.setStrings(
									new String[] { lstEquations.getStrings()[0]
											+ "=0" }, 0);

					adjustGoButtonIcon();
				}
			});
		}
		quadDisambigPopup.setEquation(equation);

		popupsCont.addComponent(new SpringsPlacing(quadDisambigPopup,
				Spring.Centered, Spring.Centered, null, null, null, null),
				quadDisambigPopup);
		Utils.show(popupsCont);
		Utils.show(popupBG);
		Utils.show(quadDisambigPopup);

		this.revalidate();
	}

	void hideQuadDisambigPopup() {
		if (quadDisambigPopup != null) {
			Utils.hide(this.popupsCont);
			Utils.hide(popupBG);
			this.popupsCont.removeComponent(quadDisambigPopup);
			quadDisambigPopup = null;
			this.revalidate();
		}
	}

	/**
	 * Each show records a refusal with RateTimingManager before the popup appears, and
	 * hideRatePopup records another if it was still visible.
	 */
	@Override
	public void showRatePopup() {
		if (interactiveTutorialComp != null)
			interactiveTutorialComp.hide();
		if (ratePopup == null)
			ratePopup = new SolverRatePopup();

		RateTimingManager.refuse();
		popupsCont.addComponent(new SpringsPlacing(ratePopup, Spring.Centered,
				Spring.Centered, null, null, null, null), ratePopup);
		Utils.show(popupsCont);
		Utils.show(popupBG);
		Utils.show(ratePopup);
		this.revalidate();
	}

	@Override
	public void hideRatePopup() {
		if (ratePopup != null) {
			if (ratePopup.isVisible()) {
				RateTimingManager.refuse();
			}
			Utils.hide(this.popupsCont);
			Utils.hide(popupBG);
			this.popupsCont.removeComponent(ratePopup);
			ratePopup = null;
			this.revalidate();
		}
	}

	/**
	 * Closes the rate popup without recording a refusal; the tutorial uses it when clearing
	 * popups.
	 */
	private void hideRatePopupQuietly() {
		if (ratePopup != null) {
			Utils.hide(this.popupsCont);
			Utils.hide(popupBG);
			this.popupsCont.removeComponent(ratePopup);
			ratePopup = null;
			this.revalidate();
		}
	}

	@Override
	public void hideMenuPopup() {
		if (menuPopup != null) {
			Utils.hide(this.popupsCont);
			Utils.hide(popupBG);
			this.popupsCont.removeComponent(menuPopup);
			menuPopup = null;
			this.revalidate();
		}
	}

	/**
	 * With forceShow it always shows the level popup and returns true. Without it, it first calls
	 * SolverDB.saveParam for "hasBasicMode" and returns false when that call reports true. The OK
	 * callback saves the choice, hides the popup and re-enters onShowCompleted.
	 */
	@Override
	public boolean showLevelPopup(boolean forceShow) {
		if (!forceShow) {
			if (SolverDB.saveParam("hasBasicMode", true))
				return false;
		}
		if (interactiveTutorialComp != null)
			interactiveTutorialComp.hide();
		if (levelPopup == null)
			levelPopup = new LevelPopup();
		popupsCont.addComponent(new SpringsPlacing(levelPopup, Spring.Zero,
				Spring.Zero, null, null, Spring.Zero, Spring.Zero), levelPopup);
		Utils.show(popupsCont);
		Utils.show(menuPopup);

		levelPopup.refresh();
		
		levelPopup.setAfterOK(new Runnable() {
			@Override
			public void run() {
				SolverDB.saveParam("hasBasicMode", true);
				hideLevelPopup();
				onShowCompleted();
			}
		});

		this.revalidate();
		return true;
	}

	/**
	 * Hides the layer and the level popup itself; the dimmer is left as it is.
	 */
	@Override
	public void hideLevelPopup() {
		if (levelPopup != null) {
			Utils.hide(this.popupsCont);
			Utils.hide(levelPopup);
			this.popupsCont.removeComponent(levelPopup);
			levelPopup = null;
			this.revalidate();
		}
	}

	/**
	 * A guided variant of the message popup: the title is always large, a pointing finger is
	 * shown, the OK button is on, and callbacks are set not to run after close.
	 */
	public void showGuidedMessagePopup(String title, boolean bigFontTitle, String message,
									   enumMsgIcon icon, Runnable runOnOK, Runnable runAfter) {
		if (interactiveTutorialComp != null)
			interactiveTutorialComp.hide();
		if (messagePopup == null) {
			messagePopup = new MessagePopup();
		}

		messagePopup.setBigFontTitle(true);
		messagePopup.setRunCallbackAfterClose(false);
		messagePopup.setShowFinger(true);
		messagePopup.setTitle(title);
		messagePopup.setMessage(message);
		messagePopup.setMsgIcon(icon);
		messagePopup.setShowOKBtn(true);
		messagePopup.setRunAfter(runAfter);
		messagePopup.setRunOnOK(runOnOK);

		popupsCont.addComponent(new SpringsPlacing(messagePopup,
				Spring.Centered, Spring.Centered, null, null, null, null),
				messagePopup);
		Utils.show(popupsCont);
		Utils.show(popupBG);
		Utils.show(messagePopup);
		this.revalidate();
	}

	/**
	 * Shorthand for the full version with a normal-size title.
	 */
	@Override
	public void showMessagePopup(String title, String message,
			enumMsgIcon icon, boolean showOKBtn, Runnable runOnOK,
			Runnable runAfter) {
		showMessagePopup(title, message, icon, showOKBtn, runOnOK, runAfter,
				false);
	}

	/**
	 * Reconfigures the shared message popup on every call, with the finger off, and removes it
	 * before adding so only one copy is in the layer.
	 */
	public void showMessagePopup(String title, String message,
								 enumMsgIcon icon, boolean showOKBtn, Runnable runOnOK,
								 Runnable runAfter, boolean bigFontTitle) {
		if (interactiveTutorialComp != null)
			interactiveTutorialComp.hide();
		if (messagePopup == null) {
			messagePopup = new MessagePopup();
		}

		messagePopup.setBigFontTitle(bigFontTitle);
		messagePopup.setShowFinger(false);
		messagePopup.setTitle(title);
		messagePopup.setMessage(message);
		messagePopup.setMsgIcon(icon);
		messagePopup.setShowOKBtn(showOKBtn);
		messagePopup.setRunAfter(runAfter);
		messagePopup.setRunOnOK(runOnOK);

		if (this.popupsCont.contains(messagePopup))
			this.popupsCont.removeComponent(messagePopup);
		this.popupsCont.addComponent(new SpringsPlacing(messagePopup,
				Spring.Centered, Spring.Centered, null, null, null, null),
				messagePopup);
		Utils.show(this.popupsCont);
		Utils.show(this.popupBG);
		Utils.show(messagePopup);
		this.revalidate();
	}

	/**
	 * After closing, SolverAppManager is told a popup ended so it can continue its own flow.
	 */
	@Override
	public void hideMessagePopup() {
		if (messagePopup != null) {
			Utils.hide(this.popupsCont);
			Utils.hide(this.popupBG);
			this.popupsCont.removeComponent(messagePopup);
			messagePopup = null;
			this.revalidate();
			SolverAppManager.getInstance().afterPopup();
		}
	}

	/**
	 * Title, message and callbacks are passed only when a new yes/no popup is built; while one
	 * exists, until hideYesNoPopup clears it, the existing instance is added and shown as it is.
	 */
	@Override
	public void showYesNoPopup(String title, String message,
			enumMsgIcon msgIcon, Runnable onYes, Runnable onNo,
			Runnable onTimeout) {
		if (interactiveTutorialComp != null)
			interactiveTutorialComp.hide();
		if (yesNoPopup == null) {

			yesNoPopup = new YesNoPopup(title, message, msgIcon, onYes, onNo,
					onTimeout);
		}
		popupsCont.addComponent(new SpringsPlacing(yesNoPopup,
				Spring.Centered, Spring.Centered, null, null, null, null),
				yesNoPopup);
		Utils.show(popupsCont);
		Utils.show(popupBG);
		Utils.show(yesNoPopup);
		yesNoPopup.show();
		this.revalidate();
	}

	@Override
	public void hideYesNoPopup() {
		if (yesNoPopup != null) {
			Utils.hide(this.popupsCont);
			Utils.hide(popupBG);
			this.popupsCont.removeComponent(yesNoPopup);
			yesNoPopup = null;
			this.revalidate();
		}
	}

	/**
	 * Opens the purchase failure popup with the given message, only when credits are enabled.
	 */
	@Override
	public void showPurchaseFailedPopup(String errorMessage) {
		if (!AppInfo.getInstance().showCredits)
			return;
		if (interactiveTutorialComp != null)
			interactiveTutorialComp.hide();
		if (purchaseFailedPopup == null)
			purchaseFailedPopup = new PurchaseFailedPopup();

		purchaseFailedPopup.setMessage(errorMessage);
		popupsCont.addComponent(SpringsPlacing.createCentered(purchaseFailedPopup), purchaseFailedPopup);
		Utils.show(popupsCont);
		Utils.show(popupBG);
		Utils.show(purchaseFailedPopup);
		this.revalidate();
	}

	@Override
	public void hidePurchaseFailedPopup() {
		if (purchaseFailedPopup != null) {
        
			purchaseFailedPopup.isVisible();
			hideAndRemovePopup(purchaseFailedPopup);
			purchaseFailedPopup = null;
			this.revalidate();

			SolverAppManager.getInstance().afterPopup();
		}
	}

	/**
	 * Refreshes and shows the balance popup; the contains check keeps the reused instance from
	 * being added twice.
	 */
	@Override
	public void showBalancePopup() {
		if (!AppInfo.getInstance().showCredits)
			return;
		if (interactiveTutorialComp != null)
			interactiveTutorialComp.hide();
		if (balancePopup == null)
			balancePopup = new BalancePopup();
		if (!popupsCont.contains(balancePopup))
			popupsCont.addComponent(SpringsPlacing.createCentered(balancePopup), balancePopup);
		balancePopup.updateBalance();
		Utils.show(popupsCont);
		Utils.show(popupBG);
		Utils.show(balancePopup);

		this.revalidate();
	}

	/**
	 * Returns whether the balance popup was visible before closing, and recomputes the progress
	 * bar since the balance may have changed its mode.
	 */
	@Override
	public boolean hideBalancePopup() {
		if (AppInfo.getInstance().showCredits && balancePopup != null) {
			boolean fromBalanace = balancePopup.isVisible();
			hideAndRemovePopup(balancePopup);
			balancePopup = null;
			adjustProgressVisibility();

			this.revalidate();

			SolverAppManager.getInstance().afterPopup();
			return fromBalanace;
		}
		return false;
	}

	/**
	 * Schedules the new interactive tutorial 500 ms later. tutorialShown keeps repeated calls from
	 * scheduling it twice until hideExamplesPopup or resetTutorial clear it.
	 */
	@Override
	public void showExamplesPopup(final boolean fromMenu) {
		if (!tutorialShown) {
			tutorialShown = true;
			UITimer timer = new UITimer(new Runnable() {
				@Override
				public void run() {
					((EquationsForm) SolverAppManager.getInstance().equationsForm).showNewInteractiveTutorial(fromMenu);
				}
			});
			timer.schedule(500, false, this);
		}
	}

	/**
	 * Hides the tutorial without removing or stopping it, so shouldShowInteractiveTutorialComp
	 * sees it as running but invisible and onShowCompleted brings it back.
	 */
	public void hideExamplesPopupTemporarily() {
		if (interactiveTutorialComp != null) {
			interactiveTutorialComp.setVisible(false);
			interactiveTutorialComp.setFocusable(false);
			interactiveTutorialComp.setEnabled(false);
		}
	}

	/**
	 * Clears the guard, then stops, removes and drops the tutorial so the next call creates a new
	 * one.
	 */
	@Override
	public void hideExamplesPopup() {
		tutorialShown = false;
		if (interactiveTutorialComp != null) {
			interactiveTutorialComp.hide();
			removeComponent(interactiveTutorialComp);
			interactiveTutorialComp = null;
			this.revalidate();
		}

		this.repaint();
	}

	/**
	 * Replaces any tutorial with a new multilevel tutorial for the current mode. It clears input,
	 * returns to keyboard page 0, removes old tutorial components and closes popups, quietly for
	 * the rate popup. From the menu it shows the chooser titled "Examples:"; otherwise a new
	 * thread runs the beginner or basic fractions script.
	 */
	public void showNewInteractiveTutorial(final boolean fromMenu) {
		clearTyping();
		keyboardManager.setPage(0);

		// The loop runs backwards because removing index i shifts later components down; going
		// from the end leaves the indexes still to visit unchanged.
		for (int i = this.getComponentCount() - 1; i >= 0; i--) {
			if (this.getComponentAt(i) instanceof TutorialBase) {
				this.removeComponent(this.getComponentAt(i));
			}
		}
		hideBalancePopup();
		hideCreditsPopup(false);
		hideFailedPopup();
		hideInfoPopup();
		hideMenuPopup();
		hidePurchaseFailedPopup();
		hideRatePopupQuietly();
		hideWorkingPopup();
		hideLanguagePopup();
		hideMessagePopup();

		interactiveTutorialComp = new MultilevelTutorial(this);

		((MultilevelTutorial) interactiveTutorialComp).loadScripts(basicMode);
		this.addComponent(new SpringsPlacing(interactiveTutorialComp, Spring.Zero,
				Spring.FromPixels(Utils.getTopGap()), null, null, Spring.Zero, Spring.Zero), interactiveTutorialComp);

		if (fromMenu) {
			((MultilevelTutorial) interactiveTutorialComp)
					.setTitle("Examples:");
			((MultilevelTutorial) interactiveTutorialComp).show();
		} else {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					if (basicMode)
						((MultilevelTutorial) interactiveTutorialComp).
								setScript(TutorialScript.basic_fractions_add);
					else
						((MultilevelTutorial) interactiveTutorialComp).
								setScript(TutorialScript.beginner);
					((MultilevelTutorial) interactiveTutorialComp).
							runScript(null);
				}
			});
			t.start();
		}
		this.revalidate();
	}

	@Override
	public void resetTutorial() {
		this.tutorialShown = false;
		if (this.interactiveTutorialComp != null) {
			this.interactiveTutorialComp.reset();
		}
	}

	/**
	 * Called after keyboard changes; its body is empty.
	 */
	private void setKeyboardSize() {
	}

	/**
	 * Warns about equation sets the solver does not take, only for the equation list. A rejected
	 * "/" asks for the numerator first. Otherwise each non-empty line that parses to one node is
	 * counted, an x·y or x/y form warns and stops, and exponents with base x or y are noted. For
	 * "x^2+1=0" plus "x+y=3", hasX2 and two valid lines give the "x² equation set" warning.
	 */
	private void showNotificationIfNeeded(String digit, boolean typed) {
		if (!(InputManager.getActivePanel() instanceof EquationsPanel))
			return;

		if (!typed && digit.compareTo("/") == 0) {
			showNotificationPopup("Type Numerator First",
					null);
		} else {
			boolean hasExp = false;
			boolean hasX = false;
			boolean hasX2 = false;
			boolean hasY2 = false;
			try {
				Vector<String> vars = new Vector<String>();

				int countValidRoots = 0;
				String[] roots = this.lstEquations.getStrings();
				for (int i = 0; i < roots.length; i++) {
					if (roots[i] == null || roots[i].length() == 0)
						continue;
					INode[] rootNodes = NodeParser.Parse(roots[i]);
					if (rootNodes == null || rootNodes.length != 1)
						continue;
					countValidRoots++;

					INode root = rootNodes[0];
					MathEngine.getVarsList(root, vars);

					Op op = MathEngine.hasXTimesY(root);
					if (op == Op.Times) {
						showNotificationPopup("X times Y", "Not supported yet");
						return;
					} else if (op == Op.Frac) {
						showNotificationPopup("X over Y", "Not supported yet");
						return;
					}
					INode[] exps = MathEngine.findIn(root, NodeType.exp);

					if (exps.length > 0) {
						hasExp = true;
						for (int e = 0; e < exps.length; e++) {
							if (exps[e].GetLeft().isVar("x"))
								hasX2 = true;
							else if (exps[e].GetLeft().isVar("y"))
								hasY2 = true;
						}
					}
				}

				// hasX is only set when more than one variable name was collected, so a
				// single-variable set such as "y^2=4" does not trigger the x-and-y warning.
				if (vars.size() > 1) {
					for (int i = 0; i < vars.size(); i++) {
						if (vars.get(i).compareTo("X") == 0
								|| vars.get(i).compareTo("x") == 0)
							hasX = true;
						else if (vars.get(i).compareTo("Y") == 0
								|| vars.get(i).compareTo("y") == 0)
							;
					}
				}
				// Warnings are checked in a fixed order and only the first match is shown, so
				// "y^2=x" gives "x and y²" before any equation-set warning.
				if (hasY2 && hasX) {
					showNotificationPopup(
							"x and y" + enumTerminalSign.Sqr.getText(),
							"Not supported yet");
				} else if (hasX2 && hasY2) {
					showNotificationPopup("x"
							+ enumTerminalSign.Sqr.getText() + " and y"
							+ enumTerminalSign.Sqr.getText(),
							"Not supported yet");
				} else if (hasX2 && countValidRoots > 1) {
					showNotificationPopup("x"
							+ enumTerminalSign.Sqr.getText()
							+ " equation set", "Not supported yet");
				} else if (hasY2 && countValidRoots > 1) {
					showNotificationPopup("y"
							+ enumTerminalSign.Sqr.getText()
							+ " equation set", "Not supported yet");
				} else if (hasExp && countValidRoots > 1) {
					showNotificationPopup("Too complicated",
							"Not supported yet");
				}
			} catch (Exception ex) {

			}
		}
	}

	void showAfterShare() {
		showBalancePopup();
	}

	public int getCurrKBPage() {
		return keyboardManager.getGrid().getCurrentPage();
	}

	/**
	 * Resolves a tutorial key name to a control: "input" and "corner" both give the corner button,
	 * "solve" the solve button, "fwd" and "bwd" the selected line's cursor buttons, and anything
	 * else a keyboard key, which may be null.
	 */
	public BtnPosition getKBKey(String key) {
		BtnPosition btnPos;
		if (key.equalsIgnoreCase("input")) {
			btnPos = new BtnPosition(corner, false, -1);
		} else if (key.equalsIgnoreCase("solve")) {
			btnPos = new BtnPosition(btnSolve, false, -1);
		} else if (key.equalsIgnoreCase("fwd")) {
			btnPos = new BtnPosition(InputManager.getActivePanel()
					.getSelectedItem().getFWDBtn(), false, -1);
		} else if (key.equalsIgnoreCase("bwd")) {
			btnPos = new BtnPosition(InputManager.getActivePanel()
					.getSelectedItem().getBWDBtn(), false, -1);
		} else if (key.equalsIgnoreCase("corner")) {
			btnPos = new BtnPosition(corner, false, -1);
		} else {
			btnPos = this.keyboardManager.getKBKey(key);
			if (btnPos == null)
				btnPos = null;
		}
		return btnPos;
	}

	/**
	 * Closes the tutorial overlay and each popup listed below. The yes/no timer is stopped first,
	 * and runAfter is computed before the hide calls, because those calls set the popup fields to
	 * null; when any of the balance, purchase failure or message popups was open, SolverAppManager
	 * is notified at the end.
	 */
	@Override
	public void hideAllPopups() {
		Utils.hide(popupBG);

		boolean runAfter = false;

		if (interactiveTutorialComp != null)
			interactiveTutorialComp.hide();

		if (yesNoPopup != null)
			yesNoPopup.stopTimer();

		runAfter |= isVisible(balancePopup) || isVisible(purchaseFailedPopup) || isVisible(messagePopup);

		hideBalancePopup();
		hideFailedPopup();
		hideMessagePopup();
		hideDebugPopup();
		hideFailedPopup();
		hideInfoPopup();
		hideRatePopup();
		hideMenuPopup();
		hideLanguagePopup();
		hideCreditsPopup(false);
		hideYesNoPopup();
		hideMastersPopup();
		hideQuadDisambigPopup();
		hideLevelPopup();
		hidePageFlipper();

		this.revalidate();

		if (runAfter)
			SolverAppManager.getInstance().afterPopup();
	}

	/**
	 * Null-safe visibility check: a popup that does not exist counts as not visible.
	 */
	private boolean isVisible(Container popup) {
		return popup == null ? false : popup.isVisible();
	}

	/**
	 * These getters let BackCommand and SolverAppManager test which popup is open; each returns
	 * null while its popup is closed.
	 */
	@Override
	public Component getInfoPopup() {
		return infoPopup;
	}

	@Override
	public Component getBalancePopup() {
		return balancePopup;
	}

	@Override
	public Component getCreditsPopup() {
		return creditsPopup;
	}

	@Override
	public Component getFailedPopup() {
		return failedPopup;
	}

	@Override
	public Component getMenuPopup() {
		return menuPopup;
	}

	@Override
	public Component getPurchaseFailedPopup() {
		return purchaseFailedPopup;
	}

	@Override
	public Component getRatePopup() {
		return ratePopup;
	}

	@Override
	public boolean getTutorialShown() {
		return tutorialShown;
	}

	/**
	 * Resetting first clears the guard so showExamplesPopup goes ahead even if a tutorial was
	 * shown before.
	 */
	@Override
	public void showTutorialPopupFromMenu() {
		resetTutorial();
		showExamplesPopup(true);
		this.revalidate();
	}

	public Button getCreditsBtn() {
		return btnCredits;
	}

	public Component getEqContainer() {
		return eqContainer;
	}

	void closeMenuNoAnimation() {
		if (burgerCont != null)
			burgerCont.closeMenuNoAnimation();
	}

	/**
	 * Replaces any intro tutorial with a new one filling the form and shows it.
	 */
	public void showIntroTutorial() {
		if (introTutorial != null && contains(introTutorial)) {
			removeComponent(introTutorial);
		}
		introTutorial = new IntroTutorial(this);
		addComponent(SpringsPlacing.createFill(introTutorial), introTutorial);

		introTutorial.show();
		this.revalidate();
	}

	/**
	 * After removing the intro tutorial, credit users without the gift get the ten-credit message,
	 * and everyone else gets the seven-second examples check.
	 */
	public void hideIntroTutorial() {
		if (introTutorial != null) {
			if (contains(introTutorial)) {
				removeComponent(introTutorial);
			}
			introTutorial = null;
			this.revalidate();

			if (usingCredits() && !SolverDB.loadBooleanParam("hasGift10", false))
				showGift10Question(true);
			else
				showExamplesToFrozenUsers();
		}
	}

	/**
	 * Seven seconds later it fills a fresh SolverState from the current input. The examples
	 * tutorial opens whenever no saved line has text; the popup checks only decide whether the
	 * lines are scanned or the state is taken as empty directly.
	 */
	public void showExamplesToFrozenUsers() {
		UITimer afterIntroTimer = new UITimer(new Runnable() {
			@Override
			public void run() {
				SolverState s = new SolverState();
				fillSolverState(s, "Equations");

				boolean empty = true;
				if ((s.equations != null && s.equations.length != 0) || (!isOpen(menuPopup) && !isOpen(yesNoPopup) 
                    && !isOpen(balancePopup) && !isOpen(purchaseFailedPopup) && !isOpen(messagePopup)
                    && !isOpen(debugPopup) && !isOpen(failedPopup) && !isOpen(infoPopup) && !isOpen(ratePopup)
                    && !isOpen(languagePopup) && !isOpen(creditsPopup) && !isOpen(mastersPopup) && !isOpen(quadDisambigPopup)
                    && !isOpen(levelPopup) && !isOpen(pageFlipper)
                    )) {
					for (int i = 0; i < s.equations.length; i++) {
						if (s.equations[i] != null && s.equations[i].length() > 0) {
							empty = false;
							break;
						}
					}
                } else {
                    empty = true;
                }
				if (empty) {
					Activator.visit("AfterIntoUserFreeze", null);
					showExamplesPopup(true);
				}
			}
		});
		afterIntroTimer.schedule(7000, false, this);
	}

	/**
	 * Null-safe visibility check used by showExamplesToFrozenUsers.
	 */
	private boolean isOpen(Component comp) {
		return comp == null ? false : comp.isVisible();
	}


	public Tabs getKBPopupTabs() {
		return keyboardManager.getGrid().getKBPopupTabs();
	}

	public ImageButton getKBPopupRightKey() {
		return keyboardManager.getGrid().getPopupRightKey();
	}

	public ImageButton getKBPopupLeftKey() {
		return keyboardManager.getGrid().getPopupLeftKey();
	}

	/**
	 * The flipper is built fresh on each open with the current mode and fills mainCont; any
	 * previous one is removed first.
	 */
	public void showPageFlipper() {
		if (pageFlipper != null && this.mainCont.contains(pageFlipper)) {
			this.mainCont.removeComponent(pageFlipper);
		}
		pageFlipper = new PageFlipper(basicMode);
		mainCont.addComponent(SpringsPlacing.createFill(pageFlipper), pageFlipper);
		this.revalidate();
	}
	
	/**
	 * Removes the flipper and sets it to null; getInputPageNum then needs showPageFlipper to run
	 * before it is used again.
	 */
	@Override
	public void hidePageFlipper() {
		if (pageFlipper != null && this.mainCont.contains(pageFlipper)) {
			this.mainCont.removeComponent(pageFlipper);
		}
		pageFlipper = null;
		this.revalidate();
	}

	@Override
	public PageFlipper getPageFlipper() {
		return pageFlipper;
	}

	/**
	 * Asks the page flipper for the page number of an input type, so pageFlipper must not be null.
	 */
	public int getInputPageNum(enumInputType inputType) {
		return this.pageFlipper.getInputPageNum(inputType);
	}

	public int getCurrInputPage() {
		return getInputPageNum(InputManager.getActivePanel().getInputPageType());
	}

	public boolean getBasicMode() {
		return basicMode;
	}

/**
 * Restores the saved screen: first switches to the saved input panel, then, if saved strings
 * exist, writes them into the matching panel. A failure to set them is logged and the method goes
 * on to recompute the button look.
 */
@Override
public void setState() {
	Profiler.tick("entering EquationsForm.setState");
    setInputControl(SolverState.getInstance().inputType);
    Profiler.tick("setInputControl");
    if (SolverState.getInstance().equations == null || SolverState.getInstance().equations.length == 0)
        return;
    if (SolverState.getInstance().inputType !=  null)
        PadLogger.debug("input panel type=" + SolverState.getInstance().inputType.toString());
    else
        PadLogger.debug("input panel type=null");
    IInputPanel panel = this.getInputPanel(SolverState.getInstance().inputType);
    Profiler.tick("getInputPanel");
    try {
        panel.setStrings(SolverState.getInstance().equations);
    } catch (Exception ex) {
        ex.printStackTrace();
        PadLogger.debug(ex.toString());

    }
    Profiler.tick("setStrings");
    adjustGoButtonIcon();
    Profiler.tick("adjustGoButtonIcon");
}

/**
 * Makes the container for the given type the active panel and returns true, or returns false for
 * types with no branch here. A previous specialised panel is hidden, but the equation list stays
 * visible below the specialised container. The first slot is selected and the container refreshed
 * only when the active panel really changed.
 */
public boolean setInputControl(enumInputType inputType) {
    if (inputType == enumInputType.GCD) {
        // changed is set when a different specialised panel was hidden, or when this container was
        // not already the active panel.
        boolean changed = false;
        if (InputManager.getActivePanel() != this.gcdContainer && InputManager.getActivePanel() != this.lstEquations) {
            Utils.hide((Container)InputManager.getActivePanel());
            changed = true;
        }
        this.gcdContainer.setEnabled(true);
        this.gcdContainer.setVisible(true);
        this.gcdContainer.setFocusable(true);
        if (InputManager.getActivePanel() != this.gcdContainer) {
            changed = true;
        }
        InputManager.setActivePanel(this.gcdContainer);
        this.hideKBPopup();
        if (changed) {
            this.gcdContainer.setSelected(0);
            this.gcdContainer.forceRefresh();
        }
        showSolveBtn();
        return true;
    } else if (inputType == enumInputType.Factorization) {
        boolean changed = false;
        if (InputManager.getActivePanel() != this.factorizeCont && InputManager.getActivePanel() != this.lstEquations) {
            Utils.hide((Container)InputManager.getActivePanel());
            changed = true;
        }
        this.factorizeCont.setEnabled(true);
        this.factorizeCont.setVisible(true);
        this.factorizeCont.setFocusable(true);
        if (InputManager.getActivePanel() != this.factorizeCont) {
            changed = true;
        }
        InputManager.setActivePanel(this.factorizeCont);
        this.hideKBPopup();
        if (changed) {
            this.factorizeCont.setSelected(0);
            this.factorizeCont.forceRefresh();
        }
        showSolveBtn();
        return true;
    } else if (inputType == enumInputType.Derivatives) {
        boolean changed = false;
        if (InputManager.getActivePanel() != this.deriveContainer && InputManager.getActivePanel() != this.lstEquations) {
            Utils.hide((Container)InputManager.getActivePanel());
            changed = true;
        }
        this.deriveContainer.setEnabled(true);
        this.deriveContainer.setVisible(true);
        this.deriveContainer.setFocusable(true);
        if (InputManager.getActivePanel() != this.deriveContainer) {
            changed = true;
        }
        InputManager.setActivePanel(this.deriveContainer);
        this.hideKBPopup();
        if (changed) {
            this.deriveContainer.setSelected(0);
            this.deriveContainer.forceRefresh();
        }
        showSolveBtn();
        return true;
    } else if (inputType == enumInputType.Percents) {
        boolean changed = false;
        if (InputManager.getActivePanel() != this.percentsContainer && InputManager.getActivePanel() != this.lstEquations) {
            Utils.hide((Container)InputManager.getActivePanel());
            changed = true;
        }
        this.percentsContainer.setEnabled(true);
        this.percentsContainer.setVisible(true);
        this.percentsContainer.setFocusable(true);
        if (InputManager.getActivePanel() != this.percentsContainer) {
            changed = true;
        }
        InputManager.setActivePanel(this.percentsContainer);
        this.hideKBPopup();
        if (changed) {
            this.percentsContainer.setSelected(0);
            this.percentsContainer.forceRefresh();
        }
        showSolveBtn();
        return true;
    } else if (inputType == enumInputType.LineEq) {
        boolean changed = false;
        if (InputManager.getActivePanel() != this.lineEqContainer && InputManager.getActivePanel() != this.lstEquations) {
            Utils.hide((Container)InputManager.getActivePanel());
            changed = true;
        }
        this.lineEqContainer.setEnabled(true);
        this.lineEqContainer.setVisible(true);
        this.lineEqContainer.setFocusable(true);
        if (InputManager.getActivePanel() != this.lineEqContainer) {
            changed = true;
        }
        InputManager.setActivePanel(this.lineEqContainer);
        this.hideKBPopup();
        if (changed) {
            this.lineEqContainer.setSelected(0);
            this.lineEqContainer.forceRefresh();
        }
        showSolveBtn();
        return true;
    } else if (inputType == enumInputType.GeomCircle) {
        boolean changed = false;
        if (InputManager.getActivePanel() != this.circleEqContainer && InputManager.getActivePanel() != this.lstEquations) {
            Utils.hide((Container)InputManager.getActivePanel());
            changed = true;
        }
        this.circleEqContainer.setEnabled(true);
        this.circleEqContainer.setVisible(true);
        this.circleEqContainer.setFocusable(true);
        if (InputManager.getActivePanel() != this.circleEqContainer) {
            changed = true;
        }
        InputManager.setActivePanel(this.circleEqContainer);
        this.hideKBPopup();
        if (changed) {
            this.circleEqContainer.setSelected(0);
            this.circleEqContainer.forceRefresh();
        }
        showSolveBtn();
        return true;
    } else if (inputType == enumInputType.Default) {
        if (InputManager.getActivePanel() != this.lstEquations) {
            Utils.hide((Component)InputManager.getActivePanel());

            InputManager.setActivePanel(this.lstEquations);
        }
        int ind = this.lstEquations.getSelectedIndex();
        if (ind < 0)
            ind = 0;
        this.lstEquations.setSelected(ind);
        this.lstEquations.repaint();
        invalidate();

        this.hideKBPopup();
        if (basicMode)
            hideSolveBtn();
        else
            showSolveBtn();
        return true;
    }
    return false;
}

/**
 * Both popup helpers return whatever the keyboard grid reports for the change.
 */
public boolean showKBPopup() {
    return keyboardManager.getGrid().showPopup();
}

public boolean hideKBPopup() {
    return keyboardManager.getGrid().hidePopup();
}

/**
 * Size changes recompute the keyboard placing and resize the menu popup, like the orientation
 * listener.
 */
@Override
public void sizeChanged(int w, int h) {
    setKBSize();
    if (menuPopup != null)
        menuPopup.adjustSize();
    this.revalidate();
}

public boolean isMenuOpen() {
	return this.burgerCont.isMenuOpen();
}

/**
 * Returns an image of a control for tutorial visuals: "menu", "mode" (the corner) and any key
 * getKBKey knows; "anywhere" has no component, and an unknown key gives null.
 */
public CtrlVisual getCtrl(String key) {
	CtrlVisual visual;
	if (key.equalsIgnoreCase("menu")) {
		visual = CtrlVisual.componentToImage(menuBtn);
	} else if (key.equalsIgnoreCase("anywhere")) {
		visual = new CtrlVisual(null, null);
	} else if (key.equalsIgnoreCase("mode")) {
		visual = CtrlVisual.componentToImage(corner);
	} else {
		BtnPosition pos = getKBKey(key);
		visual = pos != null && pos.comp != null ? CtrlVisual.componentToImage(pos.comp) : null;
	}
	return visual;
}

public SideMenuCtrl getSideMenuCtrl() {
	return sideMenuCtrl;
}

public void changeKeyboard() {
	keyboardManager.getGrid().changePage();
}

/**
 * Rebuilds the board from scratch: removes everything, re-adds the equation list with the board
 * margins, then creates six new specialised containers. Each one re-runs adjustGoButtonIcon on
 * change, returns to the default page on close, and starts hidden. Content typed into the old
 * containers is lost.
 */
public final void adjustInputControls() {
    this.eqContainer.removeAll();
    // The list's bottom margin depends on !basicMode, while each specialised container's margin
    // comes from getShowCTA for its type.
    this.eqContainer.addComponent(new SpringsPlacing( this.lstEquations, Spring.FromPixels(BoardPainter.leftMargin()), Spring.FromPixels(BoardPainter.topMargin()), null, null,  Spring.FromPixels(BoardPainter.rightMargin()), Spring.FromPixels(BoardPainter.bottomMargin(!this.basicMode))),  this.lstEquations);
    PadLogger.debug("Create GCD Container");
    this.gcdContainer = new GCDContainer(this, 0, false);
    this.gcdContainer.onContentChanged = new Runnable() {
        @Override
        public void run() {
            adjustGoButtonIcon();
        }
    };
    eqContainer.addComponent(new SpringsPlacing(this.gcdContainer, Spring.FromPixels(BoardPainter.leftMargin()), Spring.FromPixels(BoardPainter.topMargin()), null, null, Spring.FromPixels(BoardPainter.rightMargin()), Spring.FromPixels(BoardPainter.bottomMargin(this.getShowCTA(this.gcdContainer.getInputPageType())))), this.gcdContainer);
    this.gcdContainer.setOnClose(new Runnable() {
        @Override
        public void run() {
            setInputControl(enumInputType.Default);
        }
    });
    Utils.hide(this.gcdContainer);

    PadLogger.debug("Create factorizeContainer");
    this.factorizeCont = new FactorizeContainer(this, 0, false);
    this.factorizeCont.onContentChanged = new Runnable() {
        @Override
        public void run() {
            adjustGoButtonIcon();
        }
    };
    eqContainer.addComponent(new SpringsPlacing(this.factorizeCont, Spring.FromPixels(BoardPainter.leftMargin()), Spring.FromPixels(BoardPainter.topMargin()), null, null, Spring.FromPixels(BoardPainter.rightMargin()), Spring.FromPixels(BoardPainter.bottomMargin(this.getShowCTA(this.factorizeCont.getInputPageType())))), this.factorizeCont);
    this.factorizeCont.setOnClose(new Runnable() {
        @Override
        public void run() {
            setInputControl(enumInputType.Default);
        }
    });
    Utils.hide(this.factorizeCont);
            
    PadLogger.debug("Create percentsCotnainer");
    this.percentsContainer = new PercentsContainer(this, 0, false);
    this.percentsContainer.onContentChanged = new Runnable() {
        @Override
        public void run() {
            adjustGoButtonIcon();
        }
    };
    eqContainer.addComponent(new SpringsPlacing(this.percentsContainer, Spring.FromPixels(BoardPainter.leftMargin()), Spring.FromPixels(BoardPainter.topMargin()), null, null, Spring.FromPixels(BoardPainter.rightMargin()), Spring.FromPixels(BoardPainter.bottomMargin(this.getShowCTA(this.percentsContainer.getInputPageType())))), this.percentsContainer);
    this.percentsContainer.setOnClose(new Runnable() {
        @Override
        public void run() {
            setInputControl(enumInputType.Default);
        }
    });
    Utils.hide(this.percentsContainer);

    
    this.lineEqContainer = new GeomLineEqContainer(this, 0, false);
    this.lineEqContainer.onContentChanged = new Runnable() {
        @Override
        public void run() {
            adjustGoButtonIcon();
        }
    };
    eqContainer.addComponent(new SpringsPlacing(this.lineEqContainer, Spring.FromPixels(BoardPainter.leftMargin()), Spring.FromPixels(BoardPainter.topMargin()), null, null, Spring.FromPixels(BoardPainter.rightMargin()), Spring.FromPixels(BoardPainter.bottomMargin(this.getShowCTA(this.lineEqContainer.getInputPageType())))), this.lineEqContainer);
    this.lineEqContainer.setOnClose(new Runnable() {
        @Override
        public void run() {
            setInputControl(enumInputType.Default);
        }
    });
    Utils.hide(this.lineEqContainer);
            
    this.circleEqContainer = new GeomCircleEqContainer(this, 0, false);
    this.circleEqContainer.onContentChanged = new Runnable() {
        @Override
        public void run() {
            adjustGoButtonIcon();
        }
    };
    eqContainer.addComponent(new SpringsPlacing(this.circleEqContainer, Spring.FromPixels(BoardPainter.leftMargin()), Spring.FromPixels(BoardPainter.topMargin()), null, null, Spring.FromPixels(BoardPainter.rightMargin()), Spring.FromPixels(BoardPainter.bottomMargin(this.getShowCTA(this.circleEqContainer.getInputPageType())))), this.circleEqContainer);
    this.circleEqContainer.setOnClose(new Runnable() {
        @Override
        public void run() {
            setInputControl(enumInputType.Default);
        }
    });
    Utils.hide(this.circleEqContainer);
            
    this.deriveContainer = new DerivativesContainer(this, 0, false);
    this.deriveContainer.onContentChanged = new Runnable() {
        @Override
        public void run() {
            adjustGoButtonIcon();
        }
    };
    eqContainer.addComponent(new SpringsPlacing(this.deriveContainer, Spring.FromPixels(BoardPainter.leftMargin()), Spring.FromPixels(BoardPainter.topMargin()), null, null, Spring.FromPixels(BoardPainter.rightMargin()), Spring.FromPixels(BoardPainter.bottomMargin(this.getShowCTA(this.deriveContainer.getInputPageType())))), this.deriveContainer);
    this.deriveContainer.setOnClose(new Runnable() {
        @Override
        public void run() {
            setInputControl(enumInputType.Default);
        }
    });
    Utils.hide(this.deriveContainer);
}

/**
 * Acts only when the bar was hidden: it restores the bar's height and recomputes the toolbar
 * height as button height, plus twice the vertical length of a (0, 25) spring, plus the bar
 * height.
 */
@Override
public void showProgressBar() {
	if (!progressBarShown) {
		progressBarShown = true;
		if (!progressBarShown)
			prog.setPreferredH(0);
		else
			prog.adjustHeight();
		
		if (this.btnCredits != null)
			toolbarTopCont.setPreferredH(this.btnCredits.getPreferredH() + new Spring(0f, 25f).getLengthY(this.getBounds(), null) * 2 + this.prog.getPreferredH());
		else 
			toolbarTopCont.setPreferredH(menuBtn.getPreferredH() + new Spring(0f, 25f).getLengthY(this.getBounds(), null) * 2 + this.prog.getPreferredH());
		this.revalidate();
	}
}

/**
 * Collapses the bar to zero height, so the toolbar height becomes just the button height plus
 * twice the spring length.
 */
@Override
public void hideProgressBar() {
	if (progressBarShown) {
		progressBarShown = false;
		if (!progressBarShown)
			prog.setPreferredH(0);
		else
			prog.adjustHeight();
		
		if (this.btnCredits != null)
			toolbarTopCont.setPreferredH(this.btnCredits.getPreferredH() + new Spring(0f, 25f).getLengthY(this.getBounds(), null) * 2 + this.prog.getPreferredH());
		else 
			toolbarTopCont.setPreferredH(menuBtn.getPreferredH() + new Spring(0f, 25f).getLengthY(this.getBounds(), null) * 2 + this.prog.getPreferredH());

		this.revalidate();
	}
}

/**
 * Applies the mode saved in SolverDB, not a parameter; showNotification only controls the toast.
 * It rebuilds the input containers, returns to the default page, swaps the keyboard, and updates
 * the groove, solve button and level label. Basic mode loads a keyboard without pages; algebra
 * mode loads a paged keyboard, recomputes its size and may add the popup keyboard.
 */
public void setBasicMode(boolean showNotification) {
	this.basicMode = SolverDB.loadBooleanParam("basicMode", false);
	this.adjustInputControls();
	this.setInputControl(enumInputType.Default);

	if (this.basicMode) {
		this.boardPainter.setShowGroove(!this.basicMode);
		Utils.hide(this.btnSolve);
		this.keyboardManager.removeKeyboard(this.kbContainer);
		this.keyboardManager.clearGrid();
		this.keyboardManager.loadSolverKeyboard(this.kbContainer, this.kbListener, this, enumKeyboardType.Basic, false);
		this.keyboardManager.createButtons();
		this.lblLevel.setText("Level: Basic Math");
		if (showNotification)
			showNotificationPopup("Basic Math Mode", "Fractions, Percents, etc.");
	} else {
		this.boardPainter.setShowGroove(!this.basicMode);
		this.btnSolve.setVisible(true);
		this.btnSolve.setEnabled(true);
		this.btnSolve.setFocusable(true);
		this.keyboardManager.removeKeyboard(this.kbContainer);
		this.keyboardManager.clearGrid();
		this.keyboardManager.loadSolverKeyboard(this.kbContainer, kbListener, this, enumKeyboardType.Algebra, true);
		this.keyboardManager.createButtons();
		Dimension dim = setKBSize();
		if (TestGroupsManager.showKBPopup())
			this.keyboardManager.createPopup(kbContainer, kbListener, dim);
		setKeyboardSize();
		this.lblLevel.setText("Level: Algebra");
		if (showNotification)
			showNotificationPopup("Algebra Mode", "Equations, Graphs, etc.");
	}
	this.revalidate();
}

/**
 * The board groove is shown and hidden together with the solve button.
 */
private void showSolveBtn() {
	this.boardPainter.setShowGroove(true);
	this.btnSolve.setVisible(true);
	this.btnSolve.setEnabled(true);
	this.btnSolve.setFocusable(true);
}

private void hideSolveBtn() {
	Utils.hide(this.btnSolve);
	this.boardPainter.setShowGroove(false);
}


/**
 * Starts a solve. Outside basic mode a disabled-looking button only moves the selection toward the
 * missing input: the list loses its selection, GCD selects the first non-integer entry,
 * factorization selects an empty or non-integer entry. Otherwise it builds an Equation for the
 * active page, checks it, and either asks for credits or hands it to solveEquation with the page's
 * inputs.
 */
@Override
public void solve() {
	if (!basicMode && !this.btnSolve.enabledLook) {
		if (InputManager.getActivePanel() == lstEquations)
			lstEquations.setSelectedIndex(-1);
		else if (InputManager.getActivePanel() instanceof GCDContainer) {
			GCDContainer gcdC = (GCDContainer)InputManager.getActivePanel();
			if (gcdC.getFirst() == null || !gcdC.getFirst().isInt()) {
				gcdC.setSelected(0);
			} else {
				gcdC.setSelected(1);
			}
		} else if (InputManager.getActivePanel() instanceof FactorizeContainer) {
			FactorizeContainer fc = (FactorizeContainer)InputManager.getActivePanel();
			if (fc.getFirst() == null || !fc.getFirst().isInt()) {
				fc.setSelected(0);
			}
		}
		return;
	}

	// Taken before the tutorial is hidden and passed as countAsEquationSolved, so a solve during a
	// running tutorial is not added to the targets.
	boolean tutorialQuestion = duringTutorial();
	hideExamplesPopupTemporarily();
	Equation equation;
	INode[] gcdRoots = null;
	INode[] percentsRoots = null;
	INode[] lineEqRoots = null;
	INode[] circleEqRoots = null;

	if (InputManager.getActivePanel() instanceof GCDContainer) {
		Activator.visit("gcd", "equationsForm");
		GCDContainer gcdC = (GCDContainer)InputManager.getActivePanel();
		// GCD keeps its two entries apart from the equation; the solver writes its result into the
		// empty Equation built here.
		gcdRoots = new INode[] {gcdC.getFirst(), gcdC.getSecond() };
		equation = new Equation();

		equation.setProblemType(enumProblemType.GCD);
	} else if (InputManager.getActivePanel() instanceof FactorizeContainer) {
		Activator.visit("factorize", "equationsForm");
		FactorizeContainer fc = (FactorizeContainer)InputManager.getActivePanel();
		equation = new Equation(fc.getFirst());
		equation.setProblemType(enumProblemType.FactorizeNum);
	} else if (InputManager.getActivePanel() instanceof DerivativesContainer) {
		Activator.visit("derive", "equationsForm");
		DerivativesContainer d = (DerivativesContainer)InputManager.getActivePanel();
		// The entry is wrapped as a derivative with respect to x.
		equation = new Equation(new Derive(new Var("x", null), d.getFirst()));
		equation.setProblemType(enumProblemType.Derive);
	} else if (InputManager.getActivePanel() instanceof PercentsContainer) {
		Activator.visit("percents", "equationsForm");
		PercentsContainer perC = (PercentsContainer)InputManager.getActivePanel();
		// The order here is percent, base, mone, mechane, decimal; PercentsConversion receives
		// this array as is.
		percentsRoots = new INode[] {perC.getPercents(), perC.getOutOf(), perC.getMone(), perC.getMechane(), perC.getDecimal() };
		equation = new Equation();

		equation.setProblemType(enumProblemType.Percents);
	} else if (InputManager.getActivePanel() instanceof GeomLineEqContainer) {
		Activator.visit("geomLine", "equationsForm");
		GeomLineEqContainer lineC = (GeomLineEqContainer)InputManager.getActivePanel();
		// The order here is first point x, y, second point x, y, then slope.
		lineEqRoots = new INode[] {lineC.getFirstX(), lineC.getFirstY(), lineC.getSecondX(), lineC.getSecondY(), lineC.getSlope() };
		equation = new Equation();

		equation.setProblemType(enumProblemType.GeomLineEq);
	} else if (InputManager.getActivePanel() instanceof GeomCircleEqContainer) {
		Activator.visit("geomCircle", "equationsForm");
		GeomCircleEqContainer circleC = (GeomCircleEqContainer)InputManager.getActivePanel();
		circleEqRoots = new INode[] {circleC.getCenterX(), circleC.getCenterY(), circleC.getRadius()};
		equation = new Equation();

		equation.setProblemType(enumProblemType.GeomCircleEq);
	} else {
		Activator.visit("solve", "equationsForm");
		equation = new Equation(lstEquations.getEquationStage());

		// Empty lines are removed before the checks below, so blank rows do not count as
		// equations.
		MathEngine.clearNullRoots(equation);
	}

	// An empty equation list fails with reason zeroEquations, invalidExp or incompleteExp. More
	// equalities than variables fail with "too many equations".
	if (InputManager.getActivePanel().getInputPageType() == enumInputType.Default) {
		if (equation.currentStage.getRoots() == null || equation.currentStage.getRoots().length == 0) {
			SolverRes res = new SolverRes(enumEquationSetStatus.EndlessLoop, new Reason(""), -1, null);
			if (lstEquations.countSelectables() == 0) {
				res.setReason(SolverRes.zeroEquations, null, 0);
			} else {
				String[] strings = lstEquations.getStrings();
				if (strings != null && strings.length > 0)
					res.setReason(SolverRes.invalidExp, null, 0);
				else
					res.setReason(SolverRes.incompleteExp, null, 0);
			}
			Activator.failed(res, lstEquations.getStrings());
			Sound.fail();
			showFailedPopup(res);
			return;
		}

		// For example x+y=1, x−y=2 and 2x=3 give three equalities but only two variables, so the
		// solve stops with a too-many-equations failure.
		if (equation.currentStage.getRoots() != null && equation.currentStage.getRoots().length > 1 && equation.currentStage.countEqualities() > equation.currentStage.countVars()) {
			SolverRes res = new SolverRes(enumEquationSetStatus.Error, SolverLocalizer.getTooManyEquations(equation.currentStage.getRoots().length), -1, null);
			Activator.failed(res, lstEquations.getStrings());
			Sound.fail();
			showFailedPopup(res);
			return;
		}
	} else if (InputManager.getActivePanel().getInputPageType() == enumInputType.GCD) {
		SolverRes res = null;
		// The line index 0 or 1 in the result makes showFailedPopup select and mark the GCD entry
		// that is not an integer.
		if (this.gcdContainer.getFirst() == null || !this.gcdContainer.getFirst().isInt()) {
			res = new SolverRes(enumEquationSetStatus.NotSolvable, SolverLocalizer.getGCDMustBeInt(), 0,
					enumSolvingOp.UnableToSolve);
		} else if (this.gcdContainer.getSecond() == null || !this.gcdContainer.getSecond().isInt()) {
			res = new SolverRes(enumEquationSetStatus.NotSolvable, SolverLocalizer.getGCDMustBeInt(), 1,
					enumSolvingOp.UnableToSolve);
		}
		if (res != null)  {
			Activator.failed(res, "GCD: " + this.gcdContainer.toString());

			Sound.fail();
			showFailedPopup(res);
			return;
		}
	}
	// When credits are needed, the credits popup replaces the solve entirely; nothing is spent
	// here.
	if (needACredit(equation)) {
		showCreditsPopup();
	} else {
		Activator.solve(equation, tutorialQuestion);
		if (equation.getProblemType() == enumProblemType.GCD) {
			solveEquation(equation, gcdRoots, tutorialQuestion, false, InputManager.getActivePanel().getInputPageType(), false);
		} else if (equation.getProblemType() == enumProblemType.Percents) {
			solveEquation(equation, percentsRoots, tutorialQuestion, false, InputManager.getActivePanel().getInputPageType(), false);
		} else if (equation.getProblemType() == enumProblemType.GeomLineEq) {
			solveEquation(equation, lineEqRoots, tutorialQuestion, false, InputManager.getActivePanel().getInputPageType(), false);
		} else if (equation.getProblemType() == enumProblemType.GeomCircleEq) {
			solveEquation(equation, circleEqRoots, tutorialQuestion, false, InputManager.getActivePanel().getInputPageType(), false);
		} else {
			solveEquation(equation, null, tutorialQuestion, false, InputManager.getActivePanel().getInputPageType(), false);
		}
	}
}

/**
 * Solves on a new worker thread. The input type picks the solver, a quadratic that can be read two
 * ways opens the disambiguation popup and stops, and otherwise a working popup runs while the
 * solution form is built. A good result shows the solution, saves state and history, charges a
 * credit when due and clears the input; any other outcome shows the failed popup.
 */
@Override
public void solveEquation(final Equation equation, final INode[] inputPanelRoots, final boolean countAsEquationSolved, final boolean freeRide, final enumInputType inputType, final boolean fromHistory) {
	final Equation eq = equation;
	Thread T = new Thread(new Runnable() {
		@Override
		public void run() {
			boolean failed = false;
			SolverRes res = null;
			ByRef<Boolean> duringDraw = new ByRef<Boolean>(false);
			ByRef<Boolean> innerFailed = new ByRef<Boolean>(false);
			try {
				if (inputType == enumInputType.Default) {
					// These solver options are static and are reset before each general solve.
					SolverOptions.showFormulaTrinomSwitch = false;
					SolverOptions.showAddSubSwitch = false;
					res = MathSolver.solve(eq, false, MathContext.general);
				} else if (inputType == enumInputType.Factorization) {
					SolverOptions.showFormulaTrinomSwitch = false;
					SolverOptions.showAddSubSwitch = false;
					res = MathSolver.solve(eq, false, MathContext.general);
				} else if (inputType == enumInputType.GCD) {
					// GCD, percents, line and circle solvers write into eq and report only success
					// or failure, so a generic OK or no-solution result is built from that.
					if (MathSolver.GCDandLCM(inputPanelRoots[0], inputPanelRoots[1], eq)) {
						res = new SolverRes(enumEquationSetStatus.OK, null, -1, enumSolvingOp.Solved);
					} else {
						res = new SolverRes(enumEquationSetStatus.Error, Reason.NoSolution, 0, enumSolvingOp.UnableToSolve);
					}
				} else if (inputType == enumInputType.Percents) {
					if (MathSolver.PercentsConversion(inputPanelRoots, eq)) {
						res = new SolverRes(enumEquationSetStatus.OK, null, -1, enumSolvingOp.Solved);
                    } else {
						res = new SolverRes(enumEquationSetStatus.Error, Reason.NoSolution, 0, enumSolvingOp.UnableToSolve);
					}
				} else if (inputType == enumInputType.LineEq) {
					if (MathSolver.GeomLineEquation(inputPanelRoots, eq)) 
						res = new SolverRes(enumEquationSetStatus.OK, null, 0, enumSolvingOp.Solved);
					else 
						res = new SolverRes(enumEquationSetStatus.Error, Reason.NoSolution, 0, enumSolvingOp.UnableToSolve);
				} else if (inputType == enumInputType.GeomCircle) {
					if (MathSolver.GeomCircleEquation(inputPanelRoots, eq)) 
						res = new SolverRes(enumEquationSetStatus.OK, null, 0, enumSolvingOp.Solved);
					else 
						res = new SolverRes(enumEquationSetStatus.Error, Reason.NoSolution, 0, enumSolvingOp.UnableToSolve);
				} else if (inputType == enumInputType.Derivatives) {
					SolverOptions.showFormulaTrinomSwitch = false;
					SolverOptions.showAddSubSwitch = false;

					// When the equation has no stage or roots, the derivative is rebuilt from the
					// first panel input before solving.
					if (eq.currentStage == null || eq.currentStage.getRoots() == null || eq.currentStage.getRoots().length == 0) {
						eq.setRoots(new INode[] {new Derive(new Var("x", null), inputPanelRoots[0])});
						eq.setProblemType(enumProblemType.Derive);
					}
					res = DeriveSolver.solveDerive(eq, false, MathContext.general);
				}
				// A quadratic-disambiguation result opens the choice popup and returns without a
				// working popup, failure popup or solve count.
				if (res != null && res.status == enumEquationSetStatus.Error && res.getReason() == Reason.QuadraticDisambig) {
					Activator.disambig(res, eq.getFirstMathStage().toString());
					SolverAppManager.getInstance().showQuadDisambigPopup(res, eq);
					return;
				} 

				long startTime = System.currentTimeMillis();
				// The working popup looks happy for OK, any-solution and no-solution results, the
				// same statuses that count as a success below.
				SolverAppManager.getInstance().showWorkingPopup(res != null && (res.status == enumEquationSetStatus.OK || res.status == enumEquationSetStatus.AnySolution || res.status == enumEquationSetStatus.NoSolution), false);

				int duration = SolverAppManager.getInstance().getWorkingPopup().getAnimationDuration();
				if (res != null && (res.status == enumEquationSetStatus.OK || res.status == enumEquationSetStatus.AnySolution || res.status == enumEquationSetStatus.NoSolution)) {
					duringDraw.element = true;
					try {
						// The solution form is built while the working animation plays; an
						// exception here marks innerFailed, which later leads to the failure
						// popup.
						SolverAppManager.getInstance().solutionForm = new SolutionForm(eq);
						SolverAppManager.getInstance().solutionForm.init();
						if (AppInfo.getInstance().showCredits)
							SolverAppManager.getInstance().solutionForm.getCreditsButton().freezeCreditsStr();
						duringDraw.element = false;
					} catch (Exception ex) {
						ex.printStackTrace();
						innerFailed.element = true;
					}
				}

				// Waits at least the animation's duration, and up to twice that while the solution
				// form is still drawing; with a 1500 ms duration the wait lasts between 1.5 and 3
				// seconds, polled every 50 ms.
				while (System.currentTimeMillis() - startTime < duration || (System.currentTimeMillis() - startTime < duration * 2 && SolverAppManager.getInstance().solutionForm != null && SolverAppManager.getInstance().solutionForm.isDrawing())) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
					}
				}

				if (res != null && (res.status == enumEquationSetStatus.OK || res.status == enumEquationSetStatus.AnySolution || res.status == enumEquationSetStatus.NoSolution)) {
					Sound.success();
					PadLogger.warning("Equations solved");

					SolverAppManager.getInstance().ShowForm(SolverAppManager.getInstance().solutionForm, true);
					PadLogger.debug("Solution displayed");

					// The state is saved with "Solution" as the form to show, and a separate copy
					// goes to history unless the solve came from history.
					saveSolverState("Solution");

					if (!fromHistory) {
						SolverState solved = new SolverState();
						fillSolverState(solved, "Solution");
						HistoryManager.addIfNeeded(solved);
					}

					// No credit is charged with credits off, during a tutorial, in ads modes, for
					// a free ride, or for an equation that costs nothing; otherwise one credit is
					// used and the solution form shows the new balance.
					if (!AppInfo.getInstance().showCredits
							|| SolverAppManager.getInstance().equationsForm
									.duringTutorial()
							|| BalanceManager.isShowingAds()
							|| TestGroupsManager.showAdsByDefault()
							|| freeRide || !costACredit(eq)) {

					} else {
						BalanceManager.useCredit();
						SolverAppManager.getInstance().solutionForm
								.updateCredits();
						SolverAppManager.getInstance().solutionForm
								.setCostACredit(true);
						PadLogger.debug("Credit consumed");
					}

					SolverAppManager.getInstance().equationsForm.clearTyping();
				} else {
					PadLogger.debug("Unable to solve");
					failed = true;
				}
			} catch (Exception ex) {
				// An exception from any solving step is logged and turned into a generic
				// unable-to-solve result for the failure popup.
				ex.printStackTrace();
				failed = true;
				res = new SolverRes(enumEquationSetStatus.Error, null, 0, enumSolvingOp.UnableToSolve);
				Activator.failed(res, eq.getFirstMathStage().toString()
						+ " ex: " + ex.toString());
			}

			// Runs after every path except the early disambiguation return.
			hideWorkingPopup();
			if (failed || innerFailed.element) {
				Sound.fail();

				Activator.failed(res, eq);

				SolverAppManager.getInstance().showFailedPopup(res);
			} else {
				// Success counts as a solved question only when countAsEquationSolved is false.
				if (!countAsEquationSolved)
					solvedAnEquation();
			}
		}
	});
	T.start();
}

/**
 * True while a tutorial exists and is running, visible or not.
 */
@Override
public boolean duringTutorial() {
	return (this.interactiveTutorialComp != null && this.interactiveTutorialComp
			.isRunning());
}

/**
 * Opens the worksheet popup full-size, reusing one instance and removing it first so only one copy
 * is in the layer.
 */
public void showWorksheetPopup() {
	Utils.show(this.popupsCont);
	Utils.show(this.popupBG);
	if (worksheetPopup == null) {
		worksheetPopup = new WorksheetPopup();
	}
	if (this.popupsCont.contains(worksheetPopup))
		this.popupsCont.removeComponent(worksheetPopup);
	this.popupsCont.addComponent(SpringsPlacing.createFill(worksheetPopup), worksheetPopup);

	Utils.show(worksheetPopup);
	this.revalidate();
}


/**
 * Hides and removes the worksheet popup; the instance is kept for reuse.
 */
public void hideWorksheetPopup() {
	if (worksheetPopup != null) {
		Utils.hide(this.popupsCont);
		Utils.hide(this.popupBG);
		this.popupsCont.removeComponent(worksheetPopup);
		this.revalidate();
	}
}


/**
 * Back action. It closes the first visible popup in a fixed order: info, balance, credits, failed,
 * menu, purchase failure, rate, and then the solution form's purchase failure popup. With none
 * open it minimizes the application.
 */
class BackCommand extends Command {
	public BackCommand() {
		super("back");
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		if (SolverAppManager.getInstance().equationsForm.getInfoPopup() != null && SolverAppManager.getInstance().equationsForm.getInfoPopup().isVisible()) {
			SolverAppManager.getInstance().equationsForm.hideInfoPopup();
		} else if (SolverAppManager.getInstance().equationsForm.getBalancePopup() != null && SolverAppManager.getInstance().equationsForm.getBalancePopup().isVisible()) {
			SolverAppManager.getInstance().equationsForm.hideBalancePopup();
		} else if (SolverAppManager.getInstance().equationsForm.getCreditsPopup() != null && SolverAppManager.getInstance().equationsForm.getCreditsPopup().isVisible()) {
			SolverAppManager.getInstance().equationsForm.hideCreditsPopup(false);
		} else if (SolverAppManager.getInstance().equationsForm.getFailedPopup() != null && SolverAppManager.getInstance().equationsForm.getFailedPopup().isVisible()) {			
			SolverAppManager.getInstance().equationsForm.hideFailedPopup();
		} else if (SolverAppManager.getInstance().equationsForm.getMenuPopup() != null && SolverAppManager.getInstance().equationsForm.getMenuPopup().isVisible()) {
			SolverAppManager.getInstance().equationsForm.hideMenuPopup();
		} else if (SolverAppManager.getInstance().equationsForm.getPurchaseFailedPopup() != null && SolverAppManager.getInstance().equationsForm.getPurchaseFailedPopup().isVisible()) {
			SolverAppManager.getInstance().equationsForm.hidePurchaseFailedPopup();
		} else if (SolverAppManager.getInstance().equationsForm.getRatePopup() != null && SolverAppManager.getInstance().equationsForm.getRatePopup().isVisible()) {
			SolverAppManager.getInstance().equationsForm.hideRatePopup();
		} else if (SolverAppManager.getInstance().solutionForm.getPurchaseFailedPopup() != null && SolverAppManager.getInstance().solutionForm.getPurchaseFailedPopup().isVisible()) {
			SolverAppManager.getInstance().solutionForm.hidePurchaseFailedPopup();
		} else {
			Display.getInstance().minimizeApplication();
		}
	}
}

}
