/*
 * Runs the interactive equation screen, where a full-size math label is surrounded by a top
 * toolbar with back and solve, a bottom bar with Undo and Hint, a finger-tip hint overlay, and
 * stacked overlays for popups, help, history, formulas, mission complete, tutorial and a
 * keyboard-based global edit. Control passes to and from the equations form held by
 * SolverAppManager: Back saves its state and returns there, Solve hands it an equation or opens
 * the credits popup, and onShowCompleted saves the "Interactive" state. Overlays are shown or
 * hidden by switching visible, enabled and focusable together, over a shared dimming layer
 * (popupBG or pauseBG). initPopups must run before show() or hideAllPopups, because both use the
 * popup fields.
 */
package com.NorlaBex.Forms;

import com.NorlaBex.Controls.SolveButton;
import com.NorlaBex.Controls.SolverMissionComplete;
import com.NorlaBex.General.EquationsForm;
import com.NorlaBex.General.SolverAppManager;
import com.codename1.ui.Button;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Form;
import com.codename1.ui.Graphics;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.plaf.Style;

import common.Analytics.DB.enumAnalyticsEventType;
import common.Analytics.Network.Analytics;
import common.AppManager.AppManagerBase;
import common.AppManager.CreditsPopupBase;
import common.AppManager.MathFormBase;
import common.Controls.ImageButton;
import common.Controls.Input.ActionListCtrl;
import common.Controls.Input.enumInputPattern;
import common.Controls.Input.enumInputType;
import common.Controls.TextButton;
import common.Credits.Activator;
import common.Credits.CreditsPopupSolver;
import common.Database.Question;
import common.Database.enumKeyboardType;
import common.Display.BarLayout;
import common.Display.KeyboardManager;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Display.Sound;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Display.Springs.enumAnchorType;
import common.Engine.Equation;
import common.Engine.FormulaImplementation;
import common.Engine.Relation;
import common.Engine.Solver.SolverRes;
import common.Forms.WorkingPopup;
import common.Management.AppInfo;
import common.MathMagics.AppManager.BackCommand;
import common.MathMagics.Controls.FormulasContainer;
import common.MathMagics.Controls.HelpContainer;
import common.MathMagics.Controls.HistoryPanel;
import common.MathMagics.Controls.MathLabel;
import common.MathMagics.Controls.MiniMenu;
import common.MathMagics.Display.Finger.FingerContainer;
import common.MathMagics.Display.MathSession;
import common.MathMagics.Engine.InteractiveGUI;
import common.MathMagics.Tutorials.InteractiveGUITutorial;
import common.MathNodes.INode;
import common.Utilities.Utils;

/**
 * Implements MathFormBase so shared math code can drive this screen through calls such as
 * showMissionComplete, adjustButtons and showWorkingPopup.
 */
public class InteractiveForm extends Form implements MathFormBase{
    ImageButton btnBack = null;
    /**
     * Its freeRibbon flag decides whether Solve skips the credit check; showMissionComplete and
     * setEquation set it.
     */
    SolveButton btnSolve = null;
    Button btnUndo = null;
    ImageButton btnHistory = null;
    boolean pinToolbars = false, toolbarShown = true;
    protected WorkingPopup workingPopup;
    protected FailedPopup failedPopup;
    protected CreditsPopupBase creditsPopup;
    /**
     * Dimming layer behind the working, failed and credits popups; pressing it runs hideAllPopups,
     * so a tap outside a popup closes it.
     */
    protected Button popupBG;
    MathLabel mathLabel = null;
    Container mathCont = null;
    /**
     * Hint overlay; it starts hidden, the Hint button reveals it, and its finish runnable hides it
     * again and brings Hint back.
     */
    FingerContainer fingerCont = null;
    /**
     * Dimming layer behind help, history, formulas, mission complete and global edit; most callers
     * null-check it before use.
     */
    Button pauseBG;
    HistoryPanel pnlHistory;
    SpringsPlacing spHistoryPanel, spHistoryButton;
    HelpContainer helpCont;
    /**
     * helpShown and historyIsOpen record which overlay is open; hideAllPopups reads them to choose
     * what to close.
     */
    boolean helpShown = false;
    boolean historyIsOpen = false;
    /**
     * Set when mission complete was hidden to make room for history, so hideHistory can show it
     * again afterwards.
     */
    boolean showMCAfterHistory = false;
    Container kbContainer = null;
    Container kbContainerBG = null;
    KeyboardManager keyboardManager = new KeyboardManager();
    ActionListCtrl lstEquations = null;
    ImageButton btnResume = null;
    /**
     * The global-edit fields are created by globalEdit and cleared by hideGlobalEdit;
     * duringGlobalEdit tells hideAllPopups that the editor is open.
     */
    boolean duringGlobalEdit = false;
    /**
     * Runs at the end of the next show() and is then set to null, so it fires once per
     * setShowRunnableOnce call.
     */
    Runnable showRunnableOnce = null;

    ActionListener kbListener;
    Button btnHint;
    Container contMissionComplete;
    SpringsPlacing spMC;
    InteractiveGUITutorial tutorialCtrl;
    MiniMenu miniMenu;
    Container bottomBarCont;
    Container navBarButtonsCont;
    /**
     * Null while formulas are hidden; hideAllPopups treats a non-null value as "formulas open".
     */
    FormulasContainer formulasCont;

    /**
     * Builds the view tree in stacking order: math container, math label, top toolbar, bottom bar
     * and nav buttons, finger overlay, popups, and mission-complete panel; it then seeds a sample
     * equation and the tutorial.
     */
    public InteractiveForm() {
        setBackCommand(new BackCommand());
        // Every child is positioned by SpringsPlacing, so the form turns off scrolling instead of
        // letting content overflow.
        this.setLayout(new SpringsLayout());
        this.setScrollable(false);
        this.setTactileTouch(false);

        // Root for most overlays; children added later paint over earlier ones, so the order of
        // the addComponent calls below sets what covers what.
        mathCont = new Container(new SpringsLayout());
        this.addComponent(new SpringsPlacing(mathCont, Spring.Zero, Spring.Zero, null, null, Spring.Zero, Spring.Zero), mathCont);

        mathLabel = new MathLabel(true, false);
        SpringsPlacing spMath = new SpringsPlacing(mathLabel, Spring.Zero, Spring.Zero, null, null, Spring.Zero, Spring.Zero);

        mathCont.addComponent(spMath, mathLabel);
        // Asks the label to draw equations, which the sample equation set later depends on.
        mathLabel.showEquations = true;

        //make a top bar
        Container toolbarTopCont = new Container(new SpringsLayout());
        toolbarTopCont.setUIID("toolbarTop");

        ImageButton yTitle = new ImageButton("y", "y", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
        toolbarTopCont.addComponent(new SpringsPlacing(yTitle, Spring.Centered, Spring.Centered, null, null, null, null), yTitle);

        btnBack = new ImageButton(enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
        btnBack.setDefaultImage("back_button");
        btnBack.setPressedImage("back_button_sel");
        btnBack.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                ((EquationsForm) SolverAppManager.getInstance().equationsForm).afterInteractive = true;
                // Saving happens before clearTyping, so the save reads the state before typing is
                // cleared.
                SolverAppManager.getInstance().equationsForm.saveSolverState("Equations");
                SolverAppManager.getInstance().equationsForm.clearTyping();
                SolverAppManager.getInstance().ShowForm((Form) SolverAppManager.getInstance().equationsForm, false);
            }
        });
        toolbarTopCont.addComponent(new SpringsPlacing(btnBack, new Spring(0f, 25), Spring.Centered, null, null, null, null), btnBack);
        // The toolbar height is the back button's height plus twice the Spring(0f, 25) inset used
        // to place it, measured against the form bounds, so the same gap sits above and below the
        // button.
        toolbarTopCont.setPreferredH(btnBack.getPreferredH() + new Spring(0f, 25).getLengthY(this.getBounds(), null) * 2);

        btnSolve = new SolveButton(true);
        toolbarTopCont.addComponent(new SpringsPlacing(btnSolve, null, Spring.Centered, null, null, new Spring(0f, 25), null), btnSolve);
        btnSolve.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                // The solve starts from the first stage of the label's equation rather than its
                // current stage, and passes a Clone() result rather than the label's own stage.
                Equation eq = new Equation(mathLabel.equation.getFirstStage().Clone());
                // A free ribbon skips the credit check; otherwise the equations form decides, and
                // when it needs a credit only the credits popup opens and nothing is solved.
                if (!btnSolve.freeRibbon && SolverAppManager.getInstance().equationsForm.needACredit(eq)) {
                    showCreditsPopup();
                }
                else {
                    SolverAppManager.getInstance().equationsForm.solveEquation(eq, null, false, btnSolve.freeRibbon, enumInputType.Default, false);
                }
            }
        });
        mathCont.addComponent(new SpringsPlacing(toolbarTopCont, Spring.Zero, Spring.Zero, null, null, Spring.Zero, null), toolbarTopCont);

        //make a bottom toolbar
        bottomBarCont = new Container();
        bottomBarCont.setUIID("toolbar");
        mathCont.addComponent(new SpringsPlacing(bottomBarCont, Spring.Zero, null, null, new Spring(0, 114), Spring.Zero, Spring.Zero), bottomBarCont);

        navBarButtonsCont = new Container(new BarLayout(Spring.MinRatio(150)));
        mathCont.addComponent(new SpringsPlacing(navBarButtonsCont, Spring.Zero, null, null, new Spring(0, 100), Spring.Zero, Spring.Zero), navBarButtonsCont);

        btnUndo = new TextButton("Undo", 0xffffff, 0, 0x5f5f5f, 0x5f5f5f, enumDeviceSize.getCreditsFont().font);
        btnUndo.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                // Undo changes the equation first; the tip is re-prepared with firstTime true only
                // in the closeTip callback, after the old tip has closed.
                mathLabel.doUndo();
                fingerCont.closeTip(new Runnable() {
                    public void run() {
                        prepareFingerTip(true);
                    }
                });
            }
        });
        navBarButtonsCont.addComponent(btnUndo);

        btnHint = new TextButton("Hint", 0xffffff, 0, 0x5f5f5f, 0x5f5f5f, enumDeviceSize.getCreditsFont().font);
        btnHint.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                // Hint swaps itself for the finger overlay; the setOnFinish runnable below swaps
                // them back.
                Utils.hide(btnHint);
                Utils.show(fingerCont);
                fingerCont.openTip();
            }
        });
        navBarButtonsCont.addComponent(btnHint);

        // Uses the same sizing rule as the top toolbar, based on the Undo button's height.
        bottomBarCont.setPreferredH(btnUndo.getPreferredH() + new Spring(0f, 25).getLengthY(this.getBounds(), null) * 2);

        // A blank label styled the same in every state mode; FingerContainer receives it to show
        // the next-move text.
        Button nextMoveLabel = new Button(" ");
        nextMoveLabel.setUIID("popupBG_flat");
        Style style = Utils.getStyleAllModes(nextMoveLabel);
        // Opacity 200 out of 255 leaves the label slightly see-through.
        style.setOpacity(200);
        style.setFont(enumDeviceSize.getCreditsFont().font);
        style.setFgColor(0xffffff);

        fingerCont = new FingerContainer(this, mathLabel, 25,
                                         new SpringsPlacing(null, null, null, null, null, new Spring(0f, 25), new Spring(0f, 125)),
                                         new SpringsPlacing(null, null, null, null, null, new Spring(0f, 25), new Spring(0f, 25)),
                                         nextMoveLabel,
                                         new SpringsPlacing(null, Spring.Centered, null, null, null, null, new Spring(0f, 125)),
                                         true);
        mathCont.addComponent(new SpringsPlacing(fingerCont, Spring.Zero, Spring.Zero, null, null, Spring.Zero, Spring.Zero), fingerCont);
        fingerCont.setOnFinish(new Runnable() {

            public void run() {
                Utils.hide(fingerCont);
                Utils.show(btnHint);
                // Visibility changes alter layout, so revalidate is needed for the swap to show.
                revalidate();
            }
        });
        Utils.hide(fingerCont);

        initPopups();

        // Binds the shared MathSession to this form and label before the sample equation is
        // assigned below.
        MathSession.init(this, mathLabel);

        contMissionComplete = new SolverMissionComplete();
        // The panel's top spring is anchored to the toolbar's bottom, so the panel covers the area
        // below the toolbar and follows its height.
        spMC = new SpringsPlacing(contMissionComplete, Spring.Zero, new Spring(0f, 0f).setAnchor(toolbarTopCont, enumAnchorType.BOTTOM),
                                  null, null, Spring.Zero, Spring.Zero);
        mathCont.addComponent(spMC, contMissionComplete);
        // Starts hidden and disabled; showMissionComplete turns both on.
        contMissionComplete.setVisible(false);
        contMissionComplete.setEnabled(false);

        // Placeholder equation, shown until setEquation starts a real question through
        // MathSession.
        mathLabel.equation = new Equation("2x+3*x+7=45");
        tutorialCtrl = new InteractiveGUITutorial(this);
        formulasCont = null;
        // A static switch on InteractiveGUI, so it affects every user of that class, not just this
        // form.
        InteractiveGUI.roundMenuEnabled = false;
        initPopups();
    }

    /**
     * Creates the shared dim button and the failed, working and credits popups, hiding each right
     * after it is added so all of them start closed.
     */
    public final void initPopups() {
        popupBG = new Button(" ");
        popupBG.setUIID("DarkBG");
        // Goes into mathCont, while the working and credits popups go directly on the form, so
        // those two paint over everything in mathCont.
        mathCont.addComponent(new SpringsPlacing(popupBG, Spring.Zero, Spring.Zero, null, null, Spring.Zero, Spring.Zero), popupBG);

        popupBG.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                hideAllPopups();
            }
        });
        failedPopup = new FailedPopup(null);
        mathCont.addComponent(new SpringsPlacing(failedPopup, Spring.Centered, Spring.Centered, null, null, null, null), failedPopup);

        hideFailedPopup();

        workingPopup = new WorkingPopup(this);
        addComponent(new SpringsPlacing(workingPopup, Spring.Centered, Spring.Centered, null, null, null, null), workingPopup);
        hideWorkingPopup();

        // Without credits support creditsPopup stays null; hideCreditsPopup checks this, and
        // showCreditsPopup checks the same flag first.
        if (AppInfo.getInstance().showCredits) {
            creditsPopup = new CreditsPopupSolver();
            this.addComponent(new SpringsPlacing(creditsPopup, Spring.Centered, Spring.Centered, null, null, null, null), creditsPopup);
            hideCreditsPopup(false);
        }
    }

    /**
     * Opens the credits popup over popupBG, refreshing its balance before sizing it so the size
     * matches the updated content.
     */
    public void showCreditsPopup() {
        if (AppInfo.getInstance().showCredits) {
            this.popupBG.setVisible(true);
            this.popupBG.setFocusable(true);
            this.popupBG.setEnabled(true);
            this.creditsPopup.setVisible(true);
            this.creditsPopup.setFocusable(true);
            this.creditsPopup.setEnabled(true);
            this.creditsPopup.adjustToBalance();
            this.creditsPopup.adjustSize();
        }
    }

    /**
     * Hides the credits popup only when credits exist; the purchased argument does not change what
     * happens.
     */
    public final void hideCreditsPopup(boolean purchased) {
        if (AppInfo.getInstance().showCredits && this.creditsPopup != null) {
            Utils.hide(creditsPopup);
            repaint();
        }
    }

    /**
     * Replaces any existing formulas container, so at most one is attached, then builds a new one
     * for the given implementations over the math label.
     */
    public void showFormulas(FormulaImplementation[] imps) {
        if (formulasCont != null) {
            removeComponent(formulasCont);
        }
        formulasCont = new FormulasContainer(imps, mathLabel);
        this.addComponent(new SpringsPlacing(formulasCont,
                                             new Spring(33f, 0),
                                             Spring.Zero, null, null,
                                             Spring.Zero, Spring.Zero), formulasCont);
        Activator.showFormulas();
        if (pauseBG != null) {
            pauseBG.setVisible(true);
            pauseBG.setEnabled(true);
            pauseBG.setFocusable(true);
        }
        this.revalidate();
    }

    /**
     * Setting formulasCont to null here is what later tells hideAllPopups that formulas are
     * closed.
     */
    public void hideFormulas() {
        if (pauseBG != null) {
            pauseBG.setVisible(false);
            pauseBG.setEnabled(false);
            pauseBG.setFocusable(false);
        }
        if (formulasCont != null) {
            removeComponent(formulasCont);
        }
        formulasCont = null;
        this.revalidate();
    }

    /**
     * Reloads the finger hint for the current equation; firstTime is passed through unchanged.
     */
    public void prepareFingerTip(boolean firstTime) {
        fingerCont.prepareQ(true, firstTime);
    }

    public FingerContainer getFingerContainer() {
        return fingerCont;
    }

    public void pointerPressed(int x, int y) {
        super.pointerPressed(x, y);
    }

    public void pointerReleased(int x, int y) {
        super.pointerReleased(x, y);
        this.getContentPane().getComponentAt(x, y);
    }

    public final void hideRoundMenu() {
        this.revalidate();
    }

    public void showRoundMenu() {
        this.revalidate();
    }

    public void Play() {
        MathSession.play();
        this.revalidate();
    }

    /**
     * Closes a visible tutorial first so it does not cover the panel, then dims with pauseBG and
     * shows the mission-complete panel.
     */
    public void showMissionComplete(boolean soundApplause) {
        if (tutorialCtrl != null && tutorialCtrl.isVisible()) {
            hideTutorial();
        }
        if (soundApplause) {
            Sound.applause();
        }
        Activator.showMissionComplete();
        if (pauseBG != null) {
            pauseBG.setVisible(true);
            pauseBG.setEnabled(true);
            pauseBG.setFocusable(true);
        }
        if (contMissionComplete != null) {
            contMissionComplete.setVisible(true);
            contMissionComplete.setEnabled(true);
        }
        // After completion, Solve runs without the credit check.
        btnSolve.freeRibbon = true;
        // With sound the layout change fades in over 500 ms; without it, the current math form is
        // simply revalidated, as hideHistory does when it restores this panel.
        if (soundApplause) {
            this.animateLayoutFade(500, 0);
        }
        else {
            Form frm = (Form) AppManagerBase.getInstance().mathForm;
            frm.revalidate();
        }
    }

    public void hideMissionComplete() {
        // Springs the math back first, then removes the dim and the panel; pauseBG is only made
        // invisible here, not disabled.
        mathLabel.mathSpringBack();

        if (pauseBG != null) {
            pauseBG.setVisible(false);
        }
        if (contMissionComplete != null) {
            contMissionComplete.setVisible(false);
            contMissionComplete.setEnabled(false);
        }
    }

    public void Hide() {
    }

    public void toggleToolbar()
    {}

    private void hideToolbar() {
        toolbarShown = false;
    }

    private void showToolbar() {
        this.toolbarShown = true;
    }

    public void refreshGraphicalIllustration()
    {}

    /**
     * Keeps Undo enabled exactly when the equation can undo, and moves a visible tutorial forward
     * one step on each call.
     */
    public void adjustButtons() {
        if (mathLabel.equation.canUndo()) {
            btnUndo.setEnabled(true);
        }
        else {
            btnUndo.setEnabled(false);
        }
        if (this.tutorialCtrl != null && this.tutorialCtrl.isVisible()) {
            this.tutorialCtrl.advance();
        }
    }

    public void repaint() {
        super.repaint();
    }

    public void paint(Graphics g) {
        super.paint(g);
    }

    /**
     * Replaces any previous mini menu; the argument must be a MiniMenu or the cast throws
     * ClassCastException.
     */
    public void showMiniMenu(Component mm) {
        if (this.miniMenu != null) {
            this.removeComponent(miniMenu);
        }
        this.miniMenu = (MiniMenu) mm;
        this.addComponent(new SpringsPlacing(mm,
                                             Spring.Zero, Spring.Zero,
                                             new Spring(100, 0), new Spring(100, 0),
                                             null, null), mm);
        mm.setVisible(true);
        this.revalidate();
    }

    public boolean miniMenuShown() {
        // True only when a menu is stored, visible, and still a child of this form.
        return miniMenu != null && miniMenu.isVisible() ? this.contains(miniMenu) : false;
    }

    public MiniMenu getMiniMenu() {
        return miniMenu;
    }

    /**
     * Flips help and makes dim and help visibility follow the flag; math sizes are recalculated
     * because the visible area changes.
     */
    public void toggleHelp() {
        helpShown = !helpShown;
        pauseBG.setVisible(helpShown);
        helpCont.setVisible(helpShown);
        helpCont.setFocusable(helpShown);
        helpCont.setEnabled(helpShown);
        MathSession.reCalcSizeAll(mathLabel.equation);
        helpCont.revalidate();
    }

    public void showHelp() {
        pauseBG.setVisible(true);
        pauseBG.setFocusable(true);
        pauseBG.setEnabled(true);
        helpCont.setVisible(true);
        helpCont.setFocusable(true);
        helpCont.setEnabled(true);
        MathSession.reCalcSizeAll(mathLabel.equation);
        helpCont.revalidate();
    }

    public void hideHelp() {
        pauseBG.setVisible(false);
        pauseBG.setFocusable(false);
        pauseBG.setEnabled(false);
        helpCont.setVisible(false);
        helpCont.setFocusable(false);
        helpCont.setEnabled(false);
        MathSession.reCalcSizeAll(mathLabel.equation);
        helpCont.revalidate();
    }

    /**
     * Refreshes the history panel only when it opens, then sets the dim and panel to match the new
     * flag.
     */
    private void toggleHistory() {
        historyIsOpen = !historyIsOpen;
        if (historyIsOpen) {
            pnlHistory.refresh();
        }
        pauseBG.setVisible(historyIsOpen);
        pauseBG.setEnabled(historyIsOpen);
        pauseBG.setFocusable(historyIsOpen);

        pnlHistory.setVisible(historyIsOpen);
        pnlHistory.setEnabled(historyIsOpen);
        pnlHistory.setFocusable(historyIsOpen);

        MathSession.reCalcSizeAll(mathLabel.equation);
        this.revalidate();
    }

    /**
     * Reports the event and hides mission complete while history is open; because this toggles,
     * calling it while history is already open closes it.
     */
    public void showHistory(boolean showMissionCompleteAfter) {
        Analytics.report(enumAnalyticsEventType.Math_HistoryOpen);
        Activator.showInteractiveHistory();
        showMCAfterHistory = showMissionCompleteAfter;
        if (contMissionComplete != null) {
            contMissionComplete.setVisible(false);
            contMissionComplete.setEnabled(false);
        }
        this.toggleHistory();
    }

    /**
     * Reports a close even when history was not open, then brings back mission complete without
     * applause if showHistory asked for that.
     */
    public void hideHistory() {
        Analytics.report(enumAnalyticsEventType.Math_HistoryClose);
        if (historyIsOpen) {
            toggleHistory();
        }
        if (showMCAfterHistory) {
            showMissionComplete(false);
            showMCAfterHistory = false;
        }
    }

    /**
     * Sets MathSession to this label, closes all overlays and prepares the finger tip before the
     * form shows; sizes and font are fitted only after super.show().
     */
    public void show() {
        Activator.visit("interactive", "");
        MathSession.mathContainer = mathLabel;
        if (!Utils.isIOS()) {
            Display.getInstance().lockOrientation(false);
            // On rotation the label re-lays out and re-centres its math.
            addOrientationListener(new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    mathLabel.refreshLayout();
                    mathLabel.resetMathPivot();
                    mathLabel.mathSpringBack();
                }
            });
        }
        Activator.showInteractiveForm();
        hideAllPopups();

        showBar();

        this.fingerCont.prepareQ(true, true);
        super.show();
        MathSession.invalidateAllSizeSubTrees(mathLabel.equation);
        mathLabel.bestFitFont(mathLabel.equation);
        // Re-centres only when the current stage has at least one root, so an empty or missing
        // equation is left alone.
        if (mathLabel.equation != null && mathLabel.equation.currentStage != null &&
            mathLabel.equation.currentStage.getRoots() != null && mathLabel.equation.currentStage.getRoots().length > 0) {
            mathLabel.resetMathPivot();
            mathLabel.mathSpringBack();
        }
        if (showRunnableOnce != null) {
            showRunnableOnce.run();
            showRunnableOnce = null;
        }
    }

    public void showBar() {
    }

    public void hideBar() {
    }

    public void closeFingerTip() {
        fingerCont.closeTip(null);
    }

    /**
     * Opens a full-screen editor made of an equation list, a keyboard on a background image, and a
     * resume button anchored to the keyboard's right and top edges.
     */
    public void globalEdit(boolean clear) {
        if (pauseBG != null) {
            pauseBG.setVisible(true);
            pauseBG.setEnabled(true);
            pauseBG.setFocusable(true);
        }
        lstEquations = new ActionListCtrl("default", 3, this, 0, false, null, enumInputPattern.Default);
        lstEquations.getUnselectedStyle().setFgColor(0xffffff);

        addComponent(new SpringsPlacing(lstEquations, new Spring(0f, 150), new Spring(0f, 0f), null, new Spring(45f, 0), new Spring(0f, 150), null), lstEquations);
        lstEquations.revalidate();

        kbListener = new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                Button btn = (Button) evt.getComponent();
                String digit = btn.getText();
                // Each key's text is offered to the list, which decides whether it can be added; a
                // long press is passed along.
                if (lstEquations.addIfPossible(digit, evt.isLongEvent())) {
                }
            }
        };
        kbContainer = new Container(new SpringsLayout());
        kbContainerBG = new Container(new SpringsLayout());
        kbContainerBG.setUIID("TransparentLabel");
        Style style = kbContainerBG.getUnselectedStyle();
        style.setBackgroundType((byte) 1);
        style.setBgImage(Utils.loadImage("/keyboard-bg.png").image, true);
        addComponent(new SpringsPlacing(kbContainerBG, Spring.Centered, null, new Spring(60, 0), new Spring(40, 0), null, new Spring(0f, 0f)), kbContainerBG);
        kbContainerBG.addComponent(new SpringsPlacing(kbContainer, new Spring(0f, 25), new Spring(0f, 25), null, null, new Spring(0f, 25), new Spring(0f, 25)), kbContainer);
        keyboardManager.loadSolverKeyboard(kbContainer, kbListener, (Form) AppManagerBase.getInstance().mathForm, enumKeyboardType.Basic_XYZT, false);
        // With clear false the list starts from the current stage's roots; with true it starts
        // empty.
        if (!clear) {
            lstEquations.setRoots(mathLabel.equation.currentStage.getRoots());
        }
        btnResume = new ImageButton("icon-resume", "icon-resume-sel", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.HD);

        addComponent(new SpringsPlacing(btnResume,
                                        new Spring(0f, 25).setAnchor(kbContainerBG, enumAnchorType.RIGHT),
                                        new Spring(0f, 0f).setAnchor(kbContainerBG, enumAnchorType.TOP),
                                        null, null, null, null), btnResume);
        btnResume.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                // Resume rebuilds the equation from the edited roots joined with Relation.AND,
                // lays the label out again and closes the editor.
                mathLabel.equation = new Equation(lstEquations.getRoots(), Relation.AND);
                mathLabel.refreshLayout(mathLabel.equation.currentStage.getRoots());
                hideGlobalEdit();
            }
        });

        this.revalidate();
        duringGlobalEdit = true;
    }

    /**
     * Tears down what globalEdit built, so it must only be called after globalEdit, or
     * lstEquations is null.
     */
    public void hideGlobalEdit() {
        if (pauseBG != null) {
            pauseBG.setVisible(false);
            pauseBG.setEnabled(false);
            pauseBG.setFocusable(false);
        }
        duringGlobalEdit = false;
        lstEquations.setVisible(false);
        removeComponent(lstEquations);
        lstEquations = null;
        kbContainerBG.setVisible(false);
        removeComponent(kbContainerBG);
        kbContainerBG = null;
        kbContainer = null;
        btnResume.setVisible(false);
        removeComponent(btnResume);
        this.revalidate();
    }

    public void hideFinger() {
        this.revalidate();
    }

    public void showFinger(boolean firstTime) {
        fingerCont.prepareQ(true, firstTime);
        this.revalidate();
    }

    public void hideEasierHarderPanel() {
    }

    public void scan() {
    }

    /**
     * Closes other overlays, attaches the tutorial on top, and shows its first step.
     */
    public void showTutorial(boolean menuSource) {
        hideAllPopups();
        addComponent(new SpringsPlacing(this.tutorialCtrl, Spring.Zero, Spring.Zero, null, null, Spring.Zero, Spring.Zero), this.tutorialCtrl);
        this.tutorialCtrl.show();
        tutorialCtrl.advance();
        this.revalidate();
    }

    public void hideTutorial() {
        // Runs only when the tutorial is attached, so a second call just revalidates.
        if (tutorialCtrl != null && contains(tutorialCtrl)) {
            tutorialCtrl.hide();
            removeComponent(tutorialCtrl);
        }
        this.revalidate();
    }

    public void setShowRunnableOnce(Runnable runnable) {
        showRunnableOnce = runnable;
    }

    public boolean setRoundMenuNode(INode node)
    {return false;}

    /**
     * Starts a new question through MathSession; isFreeRide decides whether the next Solve skips
     * the credit check.
     */
    public void setEquation(Equation equation, boolean isFreeRide) {
        MathSession.startQuestion(new Question(equation), mathLabel);
        btnSolve.freeRibbon = isFreeRide;
    }

    public void showWorkingPopup(boolean isHappy, boolean endlessWork) {
        if (workingPopup != null) {
            // The storyboard is set at once, but making the popup visible is posted with
            // callSerially, so it runs later on the UI thread.
            workingPopup.setStoryboard(isHappy, endlessWork);
            Display.getInstance().callSerially(new Runnable() {

                public void run() {
                    popupBG.setVisible(true);
                    popupBG.setFocusable(true);
                    popupBG.setEnabled(true);
                    workingPopup.setVisible(true);
                    workingPopup.setFocusable(true);
                    workingPopup.setEnabled(true);
                    workingPopup.show();
                }
            });
        }
    }

    public void hideWorkingPopup() {
        if (workingPopup != null) {
            popupBG.setVisible(false);
            popupBG.setFocusable(false);
            popupBG.setEnabled(false);
            workingPopup.setVisible(false);
            workingPopup.setFocusable(false);
            workingPopup.setEnabled(false);
            workingPopup.hide();
        }
    }

    public void showFailedPopup(SolverRes res) {
        popupBG.setVisible(true);
        popupBG.setFocusable(true);
        popupBG.setEnabled(true);
        // The reason text shown is the reason's toString(), or null when there is no result or no
        // reason.
        if (res != null && res.getReason() != null) {
            failedPopup.setReason(res.getReason().toString());
        }
        else {
            failedPopup.setReason(null);
        }
        failedPopup.setVisible(true);
        failedPopup.setFocusable(true);
        failedPopup.setEnabled(true);
    }

    public void hideFailedPopup() {
        if (failedPopup != null) {
            popupBG.setVisible(false);
            popupBG.setFocusable(false);
            popupBG.setEnabled(false);
            failedPopup.setVisible(false);
            failedPopup.setFocusable(false);
            failedPopup.setEnabled(false);
        }
    }

    /**
     * Closes at most one of help, history, formulas or global edit per call, in that priority,
     * then always hides the failed, working and credits popups.
     */
    public void hideAllPopups() {
        Utils.hide(popupBG);
        if (helpShown) {
            hideHelp();
        }
        else if (historyIsOpen) {
            hideHistory();
        }
        else if (formulasCont != null) {
            hideFormulas();
        }
        else if (duringGlobalEdit) {
            hideGlobalEdit();
        }
        Utils.hide(failedPopup);
        hideWorkingPopup();
        hideCreditsPopup(false);
        repaint();
    }

    public WorkingPopup getWorkingPopup() {
        return workingPopup;
    }

    public MathLabel getMathLabel() {
        return mathLabel;
    }

    /**
     * After the show transition finishes, re-lays out and re-centres the math, turns off the
     * screen saver, and saves the solver state as "Interactive", the counterpart to the
     * "Equations" save made by Back.
     */
    @Override
    public void onShowCompleted() {
        super.onShowCompleted();
        mathLabel.refreshLayout();
        mathLabel.resetMathPivot();
        mathLabel.mathSpringBack();
        Display.getInstance().setScreenSaverEnabled(false);
        SolverAppManager.getInstance().equationsForm.saveSolverState("Interactive");
    }
}
