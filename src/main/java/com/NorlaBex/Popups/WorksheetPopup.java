/*
 * A modal worksheet picker that lays a tinted full-screen button over the form and centres a panel
 * on it. The panel has a title, a scrollable list of preset math problems for one chapter and a
 * footer. The left and right arrows step `currentChapter` through the `chapters` ring, and each
 * step calls `loadWorksheet`, which rebuilds the list through `loadProblems`. Tapping a problem
 * hands its `Equation` to whichever form is showing, marks it as seen and reports it to
 * `Activator`. Tapping the backdrop or the close button asks `EquationsForm` to hide the popup.
 * `loadProblems` sets both the title text and the `questions` array that `loadWorksheet` and
 * `hasQuestions` then read.
 */
package com.NorlaBex.Popups;

import com.NorlaBex.Controls.WorksheetEntryButton;
import com.NorlaBex.General.EquationsForm;
import com.NorlaBex.General.SolutionForm;
import com.NorlaBex.General.SolverAppManager;
import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Font;
import com.codename1.ui.Form;
import com.codename1.ui.Label;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BoxLayout;
import com.codename1.ui.plaf.Style;

import common.Controls.ImageButton;
import common.Controls.Input.enumInputType;
import common.Credits.Activator;
import common.Display.MathFontManager;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Display.Springs.enumAnchorType;
import common.Engine.Equation;
import common.Engine.Relation;
import common.Engine.Solver.enumProblemType;
import common.MathNodes.Derive;
import common.MathNodes.Var;
import common.Parser.NodeParser;
import common.Utilities.Utils;

/**
 * A `Container` using `SpringsLayout`. The constructor builds every child and leaves the popup
 * showing the `Linear1Eq` chapter.
 */
public class WorksheetPopup extends Container {
    
    /**
     * Preferred spacer height handed to `addSpacer`'s `Spring` as its second argument, resolved
     * against the display height.
     */
    private final int spacerHeight = 20;
    /**
     * Vertical list that holds one `WorksheetEntryButton` per problem of the current chapter.
     * `loadWorksheet` empties and refills it.
     */
    Container innerCont = null;
    /**
     * Ring of chapters the arrows cycle through. `prevChapter` wraps from the first entry to the
     * last, and `nextChapter` wraps from the last back to the first. `Linear2EqSubstitution`,
     * `QuadraticFormula` and `SimplifyPoly` are handled by `loadProblems` but are not in this
     * ring, so the arrows never reach them.
     */
    enumProblemType[] chapters = new enumProblemType[] {enumProblemType.SolveNum, enumProblemType.Fractions, 
        enumProblemType.NegativeNumbers, enumProblemType.Percents, 
        enumProblemType.Linear1Eq,  
        enumProblemType.Linear2EqAddition, enumProblemType.Inequalities1Var, 
        enumProblemType.QuadraticFactoring,
        enumProblemType.Trig,
        enumProblemType.Derive };
    /**
     * Problems built by the latest `loadProblems` call. It is null when that call's type has no
     * list, including the null type passed by the constructor.
     */
    WorksheetEntryButton[] questions = null;
    
    Runnable afterNext = null;
    
    Button bg = null;
    Container mainCont = null;
    /**
     * Chapter the arrows step from. It starts at `Linear1Eq`, which sits in `chapters` at index 4.
     * `loadWorksheet` does not update it, so showing another type through that public method
     * leaves the arrows stepping from this value.
     */
    enumProblemType currentChapter = enumProblemType.Linear1Eq;
    Container bgCont;
    Label lblTitle;
    Label lblFooter;
    ImageButton btnClose;
    
    /**
     * The build order matters. `lblTitle` and `lblFooter` are placed before `innerCont`, because
     * `innerCont`'s springs anchor to them. `innerCont` is placed before the arrow buttons, which
     * anchor to it. `mainCont` must exist before `adjustSize` and the close button use it.
     */
    public WorksheetPopup() {
        setFocusable(true);
        this.setScrollableX(false);
        this.setScrollableY(false);
        
        // Every child below is positioned through `SpringsPlacing`, so each `addComponent` pairs a
        // component with its spring constraints.
        this.setLayout(new SpringsLayout());
        
        // A `Button` rather than a plain label, so a tap anywhere on the dimmed area outside the
        // panel fires an action and closes the popup. It is added first with zero springs on all
        // four sides so that it spans the whole popup.
        bg = new Button(" ");
        bg.setUIID("DarkBG");
        this.addComponent(new SpringsPlacing(bg, Spring.Zero, Spring.Zero, null, 
                null, Spring.Zero, Spring.Zero), bg);
        // Hides through the app manager's `equationsForm` field, cast to `EquationsForm`,
        // whichever form is currently shown.
        bg.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                // Hide us
                ((EquationsForm)SolverAppManager.getInstance().equationsForm).hideWorksheetPopup();
            }
        });
        // Create the main container
        mainCont = new Container(new SpringsLayout());
        // The panel is centred on both axes and its size is left unset here. `adjustSize` sets its
        // preferred width and height later.
        this.addComponent(new SpringsPlacing(mainCont, Spring.Centered, Spring.Centered, 
                null, null, null, null), mainCont);
        mainCont.setUIID("popupBG_flat");
        
        // Create a container to hold the top and the center
        bgCont = new Container(new SpringsLayout());
        // Inner frame kept at least 10 on each side from the panel edge by springs with a minimum
        // of 10.
        mainCont.addComponent(new SpringsPlacing(bgCont, 
                new Spring(0,0).setMin(10), new Spring(0,0).setMin(10), null, null, 
                new Spring(0,0).setMin(10), new Spring(0,0).setMin(10)), bgCont);
        
        // The frame itself never scrolls. Only `innerCont` scrolls, so the title, footer and
        // arrows stay fixed while the problem list moves.
        bgCont.setFocusable(true);
        bgCont.setScrollableX(false);
        bgCont.setScrollableY(false);
        
        // Create the top title
        lblTitle = new Label("Worksheets");
        lblTitle.setUIID("TransparentLabel");
        // Font and colour are applied through `Utils.getStyleAllModes` so that the title keeps
        // them in every style mode the helper covers, not just the current one.
        Style titleStyle = Utils.getStyleAllModes(lblTitle);
        Font creditFont = enumDeviceSize.getCreditsFont().font;
        titleStyle.setFont(creditFont);
        titleStyle.setFgColor(0xbbf766);
        // Horizontally centred, 20 from the top, with a height of twice the height of the label's
        // current style font. The arrow buttons are vertically centred on this label.
        bgCont.addComponent(new SpringsPlacing(lblTitle, Spring.Centered, new Spring(0, 20), 
                null, Spring.FromPixels(lblTitle.getStyle().getFont().getHeight() * 2), null, null), lblTitle);
        
        
        // Create the bottom footer
        lblFooter = new Label("Browsing is free!");
        lblFooter.setUIID("TransparentLabel");
        Style footerStyle = Utils.getStyleAllModes(lblFooter);
        Font footerFont = enumDeviceSize.getCreditsFont().font;
        footerStyle.setFont(footerFont);
        footerStyle.setFgColor(0xbbf766);
        // Centred at the bottom, 20 above the frame's bottom edge, with a minimum height of one
        // footer-font line.
        bgCont.addComponent(new SpringsPlacing(lblFooter, Spring.Centered, null, 
                new Spring(90, 0), new Spring(0,0).setMin(footerFont.getHeight()), null, new Spring(0,20)), lblFooter);
        
        
        // Create the worksheet center container
        BoxLayout bl = new BoxLayout(BoxLayout.Y_AXIS);
        // `BoxLayout` `Y_AXIS` stacks the problem buttons one per row. `loadProblems(null)` runs
        // before this list is added and leaves `questions` null. That is possible because
        // `lblTitle` already exists, and a null type matches no branch, so `ptype.getName()` is
        // never reached.
        innerCont = new Container(bl);
        innerCont.setUIID("TransparentLabel");
        innerCont.setFocusable(true);
        innerCont.setScrollableX(false);
        // Only vertical scrolling is enabled, so a chapter with more rows than fit can be scrolled
        // through.
        innerCont.setScrollableY(true);
        
        // Start with no chapter loaded
        loadProblems(null);
        
        // Add the center container
        Spring widthSpring = new Spring(80, 0);
        // The top spring is anchored 25 below the title's bottom and the bottom spring to the
        // footer's top, so the list fills the band between them. The ternary always takes the
        // `Clone` branch here, because `widthSpring` was just assigned.
        bgCont.addComponent(new SpringsPlacing(innerCont, Spring.Centered, new Spring(0,  25).setAnchor(lblTitle, enumAnchorType.BOTTOM), 
                widthSpring == null ? null : widthSpring.Clone(), null, null, new Spring(0,0).setAnchor(lblFooter, enumAnchorType.TOP)), innerCont);
        
        // Create the previous and next buttons
        ImageButton btnPrev = new ImageButton("arrow_green_left", "arrow_green_left", 
                enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
        // Each arrow moves one step around the `chapters` ring and reloads the list. Their left
        // and right edges are anchored to the list's left and right sides, so they line up with
        // it.
        btnPrev.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                prevChapter();
            }
        });
        
        ImageButton btnNext = new ImageButton("arrow_green_right", "arrow_green_right", enumScalableBGType.SIZE_BY_IMAGE, 
                enumDeviceSize.medium);
        btnNext.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                nextChapter();
            }
        });
        
        // Add the buttons into the display
        bgCont.addComponent(new SpringsPlacing(btnPrev, new Spring(0,0).setAnchor(innerCont, enumAnchorType.LEFT), 
                new Spring(0,0).setAnchor(lblTitle, enumAnchorType.CENTER_TO_CENTER_Y), 
                null, null, null, null), btnPrev);
        // Mirror of the previous arrow's placement: its right side is anchored to the list's right
        // edge and it is centred vertically on the title.
        bgCont.addComponent(new SpringsPlacing(btnNext, null, 
                new Spring(0,0).setAnchor(lblTitle, enumAnchorType.CENTER_TO_CENTER_Y), 
                null, null, new Spring(0,0).setAnchor(innerCont, enumAnchorType.RIGHT), 
                null), btnNext);
        
        
        // Create the close button
        btnClose = new ImageButton("close-button", "close-button", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
        // Anchored to the panel's top and right edges so that it sits on the panel's corner rather
        // than on the screen corner.
        this.addComponent(new SpringsPlacing(btnClose, null, 
                new Spring(0,0).setAnchor(mainCont, enumAnchorType.TOP), null, null, 
                new Spring(0,0).setAnchor(mainCont, enumAnchorType.RIGHT), null), btnClose);
        // Same hide path as the backdrop button.
        btnClose.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                // Hide us
                ((EquationsForm)SolverAppManager.getInstance().equationsForm).hideWorksheetPopup();
            }
        });
        
        
        // Sizing runs after every child is built, and the first chapter is loaded last, once
        // `innerCont` and `lblTitle` exist.
        adjustSize();
        loadWorksheet(currentChapter);
    }
    
    /**
     * A linear search finds `currentChapter`'s index, and the chapter before it becomes current.
     * At index 0 it wraps to the last chapter, so the ring never runs off its start.
     */
    private void prevChapter() {
        // Find our current chapter
        for (int i = 0; i < chapters.length; i++) {
            // Uses `!=`, which is identity, and enum constants are singletons, so this matches
            // exactly one slot at most.
            if (chapters[i] != currentChapter) {
                continue;
            }
            
            // For example, from `SolveNum` at index 0, `ind` becomes -1 and is reset to
            // `chapters.length - 1` = 9, which is `Derive`.
            int ind = i-1;
            if (ind < 0) {
                ind = chapters.length - 1;
            }
            
            // Move to that chapter
            currentChapter = chapters[ind];
            // `revalidate` runs after the reload so the popup lays out again around the new rows
            // and title text.
            loadWorksheet(currentChapter);
            revalidate();
            return;
        }
        
        // Couldn't find one
        currentChapter = enumProblemType.Linear1Eq;
        // Reached only when `currentChapter` is not in `chapters`. It falls back to `Linear1Eq`
        // and reloads, without the `revalidate` the found branch performs.
        loadWorksheet(currentChapter);
    }
    
    /**
     * Forward counterpart of `prevChapter`. It wraps with modulo instead of a sign check.
     */
    private void nextChapter() {
        // Find our current chapter
        for (int i = 0; i < chapters.length; i++) {
            if (chapters[i] != currentChapter) {
                continue;
            }
            
            // For example, from `Derive` at index 9, `(9+1) % 10` = 0, which gives `SolveNum`. Any
            // middle index simply moves up by one.
            int ind = (i+1) % chapters.length;
            
            // Move to that chapter
            currentChapter = chapters[ind];
            loadWorksheet(currentChapter);
            revalidate();
            return;
        }
        
        // Couldn't find one
        currentChapter = enumProblemType.Linear1Eq;
        // Same fallback as in `prevChapter`: the chapter resets to `Linear1Eq` and no `revalidate`
        // follows.
        loadWorksheet(currentChapter);
    }
    
    /**
     * Appends a blank, transparent label to the given container. Its preferred height comes from a
     * `Spring` built with `spacerHeight`, resolved against the display height.
     */
    private void addSpacer(Container innerCont) {
        Label lblSpacer = new Label(" ");
        lblSpacer.setUIID("TransparentLabel");
        lblSpacer.setPreferredH(new Spring(0,spacerHeight).getLengthY(Display.getInstance().getDisplayHeight(), null));
        innerCont.addComponent(lblSpacer);
    }
    
    /**
     * Being `final`, it can't be overridden, so the constructor's call always runs this body. It
     * reads the current display size, so calling it again after a rotation resizes the panel.
     */
    public final void adjustSize() {
        
        int w = Display.getInstance().getDisplayWidth();
        int h = Display.getInstance().getDisplayHeight();
        
        // Panel width is 90% of the shorter screen side. For example, on 1000×2000 the width is
        // 900; on 2000×1000 it is also 900.
        int s = (int)(0.90 * Math.min(w, h));
        // In portrait, height becomes 1.2 times the width, so 1000×2000 gives a 900-wide,
        // 1200-high panel. In landscape or on a square screen, height equals the width, so
        // 2000×1000 gives a 900×900 panel.
        if (h > w) {
            mainCont.setPreferredH((int)(w * 1.2f));
        } else {
            mainCont.setPreferredH(s);
        }
        
        mainCont.setPreferredW(s);
    }
    
    /**
     * Empties the list and rebuilds it for `ptype` through `loadProblems`, which also sets the
     * title text. It neither changes `currentChapter` nor calls `revalidate`. `loadProblems`
     * creates new buttons on every call, so each button receives exactly one listener here and no
     * listener piles up across reloads.
     */
    public void loadWorksheet(enumProblemType ptype) {
        // Clear the container
        innerCont.removeAll();
        
        // Add the questions back in
        loadProblems(ptype);
        // A chapter with no list, such as `SimplifyPoly`, or an unknown type leaves `questions`
        // null, and the list stays empty.
        if (questions != null) {
            for (int i = 0; i < questions.length; i++) {
                // Skips any unfilled slot, so an array sized larger than its filled entries would
                // leave no empty row.
                if (questions[i] == null) {
                    continue;
                }
                innerCont.addComponent(questions[i]);
                
                // Final locals let the anonymous listener capture this button and this input type.
                final WorksheetEntryButton q = questions[i];
                // Derivative problems open with the `Derivatives` input type, and every other
                // chapter uses `Default`. The value is the same for every row of one load.
                final enumInputType inputType = ptype == enumProblemType.Derive ? enumInputType.Derivatives : enumInputType.Default;
                
                // A tap routes the problem according to the current form. From `EquationsForm` it
                // hides the popup, switches to worksheet display and solves on `equationsForm`.
                // From `SolutionForm` it solves in place. On any other form nothing is solved.
                // Marking as seen and reporting happen in every case.
                questions[i].addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent evt) {
                        
                        // Uses the manager's current form rather than the `equationsForm` field,
                        // because the popup can be opened over either form.
                        Form form = SolverAppManager.getInstance().getCurrentForm();
                        if (form instanceof EquationsForm) {
                            
                            ((EquationsForm)form).hideWorksheetPopup();
                            ((EquationsForm)form).setShowWorksheet();
                            
                            // Show the worksheet equation in the main display
                            SolverAppManager.getInstance().equationsForm.solveEquation(q.equation, null, false, true, inputType, true);
                        }
                        else if (form instanceof SolutionForm) {
                            
                            // Show the worksheet equation in the current form
                            ((SolutionForm)form).solveEquation(q.equation);
                        }
                        
                        // Mark this equation as seen in the worksheet
                        WorksheetEntryButton.markAsSeen(q.ID);
                        
                        // Report the opened worksheet problem
                        Activator.worksheetProblem(q.ID);
                    }
                });
            }
        }
    }

    /**
     * Stores the runnable in `afterNext`.
     */
    public void setAfterNext(Runnable runnable) {
        afterNext = runnable;
    }
    
    /**
     * Sets the title and builds the `questions` array for one chapter. Each `WorksheetEntryButton`
     * ID is `ptype.getName()` plus `_` and a number. `Linear2EqAddition` and
     * `Linear2EqSubstitution` share one list, as do `QuadraticFormula` and `QuadraticFactoring`,
     * but the IDs still use the name of the type passed in. A type with no branch, and null,
     * leaves the title unchanged and sets `questions` to null.
     */
    private void loadProblems(enumProblemType ptype) {
        
        // Problems use the math font one size step below the device's current math font number.
        Font font = MathFontManager.getFont(enumDeviceSize.getMathFontNum() - 1).font;
        
        // Load the problems for the specific chapter
        if (ptype == enumProblemType.SolveNum) {
            // In most chapters the third constructor argument is false for slots 0–7 and true for
            // the last two slots. Trig sets it only on its last slot, and Derive never sets it.
            lblTitle.setText("Numbers");
            
            questions = new WorksheetEntryButton[10];
            
            // Each `Equation` here is built from an expression string with no relation sign, so
            // these are plain evaluations.
            questions[0] = new WorksheetEntryButton(ptype.getName() + "_0", new Equation("2+4"), false, font, false);
            questions[1] = new WorksheetEntryButton(ptype.getName() + "_1", new Equation("5+7-4"), false, font, false);
            questions[2] = new WorksheetEntryButton(ptype.getName() + "_2", new Equation("3+4*2+5"), false, font, false);
            questions[3] = new WorksheetEntryButton(ptype.getName() + "_3", new Equation("2*(3+4)"), false, font, false);
            questions[4] = new WorksheetEntryButton(ptype.getName() + "_4", new Equation("5*(2+6)-7"), false, font, false);
            questions[5] = new WorksheetEntryButton(ptype.getName() + "_5", new Equation("7+4/2+5*9"), false, font, false);
            questions[6] = new WorksheetEntryButton(ptype.getName() + "_6", new Equation("3+5*7+3-2"), false, font, false);
            questions[7] = new WorksheetEntryButton(ptype.getName() + "_7", new Equation("2+3*(6+3*3)-5"), false, font, false);
            questions[8] = new WorksheetEntryButton(ptype.getName() + "_8", new Equation("3+5*(5-1+4)-8-2"), true, font, false);
            questions[9] = new WorksheetEntryButton(ptype.getName() + "_9", new Equation("2+3*(7+2*(4-3)-6)-8*2"), true, font, false);
            
        } else if (ptype == enumProblemType.Fractions) {
            lblTitle.setText("Fractions");
            questions = new WorksheetEntryButton[10];
            
            questions[0] = new WorksheetEntryButton(ptype.getName() + "_0", new Equation("(1/2)+(1/4)"), false, font, false);
            questions[1] = new WorksheetEntryButton(ptype.getName() + "_1", new Equation("1/2+1/3"), false, font, false);
            questions[2] = new WorksheetEntryButton(ptype.getName() + "_2", new Equation("2 1/2+3 1/3"), false, font, false);
            questions[3] = new WorksheetEntryButton(ptype.getName() + "_3", new Equation("4 2/6-5/6"), false, font, false);
            questions[4] = new WorksheetEntryButton(ptype.getName() + "_4", new Equation("5 2/7-12/14+2 6/7"), false, font, false);
            questions[5] = new WorksheetEntryButton(ptype.getName() + "_5", new Equation("(1/2)*(1/3)"), false, font, false);
            questions[6] = new WorksheetEntryButton(ptype.getName() + "_6", new Equation("(2/8)*(4/3)"), false, font, false);
            questions[7] = new WorksheetEntryButton(ptype.getName() + "_7", new Equation("5/9*3/6+5/18"), false, font, false);
            questions[8] = new WorksheetEntryButton(ptype.getName() + "_8", new Equation("2 1/5*2/3+6/19"), true, font, false);
            questions[9] = new WorksheetEntryButton(ptype.getName() + "_9", new Equation("5/7*(1 1/2+4 3/17-5 3/8)-2/7"), true, font, false);
            
        } else if (ptype == enumProblemType.NegativeNumbers) {
            lblTitle.setText("Negatives");
            questions = new WorksheetEntryButton[10];
            
            questions[0] = new WorksheetEntryButton(ptype.getName() + "_0", new Equation("2-6"), false, font, false);
            questions[1] = new WorksheetEntryButton(ptype.getName() + "_1", new Equation("3-9"), false, font, false);
            questions[2] = new WorksheetEntryButton(ptype.getName() + "_2", new Equation("4+(-5)"), false, font, false);
            questions[3] = new WorksheetEntryButton(ptype.getName() + "_3", new Equation("2-(7-4)"), false, font, false);
            questions[4] = new WorksheetEntryButton(ptype.getName() + "_4", new Equation("4*(-5)"), false, font, false);
            questions[5] = new WorksheetEntryButton(ptype.getName() + "_5", new Equation("3*(-6)-2"), false, font, false);
            questions[6] = new WorksheetEntryButton(ptype.getName() + "_6", new Equation("(-6)-(-9)*3"), false, font, false);
            questions[7] = new WorksheetEntryButton(ptype.getName() + "_7", new Equation("(4-(-8)+5)-(-7)"), false, font, false);
            questions[8] = new WorksheetEntryButton(ptype.getName() + "_8", new Equation("5*(-6)+(-20)*(3-(-7))"), true, font, false);
            questions[9] = new WorksheetEntryButton(ptype.getName() + "_9", new Equation("(-5)*8+7*(-3)+7-8+(-8)*(3-4)"), true, font, false);
            
        } else if (ptype == enumProblemType.Percents) {
            lblTitle.setText("Percents");
            
            questions = new WorksheetEntryButton[10];
            
            questions[0] = new WorksheetEntryButton(ptype.getName() + "_0", new Equation("100+5%"), false, font, false);
            questions[1] = new WorksheetEntryButton(ptype.getName() + "_1", new Equation("100-6%"), false, font, false);
            questions[2] = new WorksheetEntryButton(ptype.getName() + "_2", new Equation("35+20%"), false, font, false);
            questions[3] = new WorksheetEntryButton(ptype.getName() + "_3", new Equation("100+20%-20%"), false, font, false);
            questions[4] = new WorksheetEntryButton(ptype.getName() + "_4", new Equation("400*25%"), false, font, false);
            questions[5] = new WorksheetEntryButton(ptype.getName() + "_5", new Equation("300*36%"), false, font, false);
            questions[6] = new WorksheetEntryButton(ptype.getName() + "_6", new Equation("(300+4%)*5%"), false, font, false);
            questions[7] = new WorksheetEntryButton(ptype.getName() + "_7", new Equation("(70+5%)*3%"), false, font, false);
            questions[8] = new WorksheetEntryButton(ptype.getName() + "_8", new Equation("300+15%-15%+15%-15%"), true, font, false);
            questions[9] = new WorksheetEntryButton(ptype.getName() + "_9", new Equation("4536*(2.25%)+0.4%"), true, font, false);
            
        } else if (ptype == enumProblemType.Linear1Eq) {
            lblTitle.setText("Equations");
            
            questions = new WorksheetEntryButton[10];
            
            questions[0] = new WorksheetEntryButton(ptype.getName() + "_0", new Equation("2x+5=9"), false, font, false);
            questions[1] = new WorksheetEntryButton(ptype.getName() + "_1", new Equation("2x+7=57"), false, font, false);
            questions[2] = new WorksheetEntryButton(ptype.getName() + "_2", new Equation("3x-6=39"), false, font, false);
            questions[3] = new WorksheetEntryButton(ptype.getName() + "_3", new Equation("6x+5=3x+8"), false, font, false);
            questions[4] = new WorksheetEntryButton(ptype.getName() + "_4", new Equation("5+4x=9*(x+1)"), false, font, false);
            questions[5] = new WorksheetEntryButton(ptype.getName() + "_5", new Equation("x-7x=6x+3*(x-1)"), false, font, false);
            questions[6] = new WorksheetEntryButton(ptype.getName() + "_6", new Equation("3-(1-x)+5=2*(5-x)"), false, font, false);
            questions[7] = new WorksheetEntryButton(ptype.getName() + "_7", new Equation("4+x-5=-2*(x+1)"), false, font, false);
            
            questions[8] = new WorksheetEntryButton(ptype.getName() + "_8", new Equation("2*(x+5)=9*(6-x+3)+4x"), true, font, false);
            questions[9] = new WorksheetEntryButton(ptype.getName() + "_9", new Equation("x^2+2*(x+4)-5x=x^2+6*(2x+3)"), true, font, false);
            
        } else if (ptype == enumProblemType.Linear2EqAddition || ptype == enumProblemType.Linear2EqSubstitution) {
            // Each string holds two relations separated by `<newline>`, forming one two-equation
            // set.
            lblTitle.setText("Equation Sets");
            
            questions = new WorksheetEntryButton[10];
            
            questions[0] = new WorksheetEntryButton(ptype.getName() + "_0", new Equation("2x+y=9<newline>y=3"), false, font, false);
            questions[1] = new WorksheetEntryButton(ptype.getName() + "_1", new Equation("x+y=5<newline>x=2"), false, font, false);
            questions[2] = new WorksheetEntryButton(ptype.getName() + "_2", new Equation("2x+5=y<newline>2x=7"), false, font, false);
            questions[3] = new WorksheetEntryButton(ptype.getName() + "_3", new Equation("x+y=5<newline>x-y=3"), false, font, false);
            // In slots 4–7 the ID suffix does not follow the array position: slot 4 carries `_7`,
            // and slots 5–7 carry `_4`–`_6`. Only the ID, not the slot, is passed to `markAsSeen`
            // and `Activator`.
            questions[4] = new WorksheetEntryButton(ptype.getName() + "_7", new Equation("x=-2y<newline>2x+y=-3"), false, font, false);
            questions[5] = new WorksheetEntryButton(ptype.getName() + "_4", new Equation("4x+y=13<newline>2x+y=7"), false, font, false);
            questions[6] = new WorksheetEntryButton(ptype.getName() + "_5", new Equation("4x+y=8+y<newline>2x+y=1"), false, font, false);
            questions[7] = new WorksheetEntryButton(ptype.getName() + "_6", new Equation("y=13-15x+4<newline>2x+y=7"), false, font, false);
            
            questions[8] = new WorksheetEntryButton(ptype.getName() + "_8", new Equation("(4x+4y)/13=x<newline>2x+y/6=7"), true, font, false);
            questions[9] = new WorksheetEntryButton(ptype.getName() + "_9", new Equation("12x+5y+3*(x+y)=13+x<newline>2x-y+14*(x-y)=7"), true, font, false);
            
        } else if (ptype == enumProblemType.Inequalities1Var) {
            lblTitle.setText("Inequalities");
            
            questions = new WorksheetEntryButton[10];
            
            // Slots 0–3 are single inequalities given as plain strings.
            questions[0] = new WorksheetEntryButton(ptype.getName() + "_0", new Equation("x<=5+3"), false, font, false);
            questions[1] = new WorksheetEntryButton(ptype.getName() + "_1", new Equation("x+3>7"), false, font, false);
            questions[2] = new WorksheetEntryButton(ptype.getName() + "_2", new Equation("x+3<2x+5"), false, font, false);
            questions[3] = new WorksheetEntryButton(ptype.getName() + "_3", new Equation("2x+5>3+x"), false, font, false);
            // From slot 4 on, `NodeParser` first parses the two `<newline>`-separated
            // inequalities. The `Equation` then joins them with `Relation.AND` or `Relation.OR`,
            // which this list alternates from slot to slot.
            questions[4] = new WorksheetEntryButton(ptype.getName() + "_4", new Equation(NodeParser.Parse("x<=4<newline>x>0"), Relation.AND), false, font, false);
            questions[5] = new WorksheetEntryButton(ptype.getName() + "_5", new Equation(NodeParser.Parse("x+3<=4<newline>x>5"), Relation.OR), false, font, false);
            questions[6] = new WorksheetEntryButton(ptype.getName() + "_6", new Equation(NodeParser.Parse("x+2<=6<newline>x+10>=6"), Relation.AND), false, font, false);
            questions[7] = new WorksheetEntryButton(ptype.getName() + "_7", new Equation(NodeParser.Parse("x+3<=4<newline>x>1"), Relation.OR), false, font, false);
            
            // This pair is linked by `OR`, while the final slot uses `AND`.
            questions[8] = new WorksheetEntryButton(ptype.getName() + "_8", new Equation(NodeParser.Parse("2x+3<=4<newline>2x>5"), Relation.OR), true, font, false);
            questions[9] = new WorksheetEntryButton(ptype.getName() + "_9", new Equation(NodeParser.Parse("2x/(-5)+3<=4<newline>2*x/(-7)>5"), Relation.AND), true, font, false);
            
        } else if (ptype == enumProblemType.QuadraticFormula || ptype == enumProblemType.QuadraticFactoring) {
            // The same ten problems serve both quadratic types. Slots 8–9 are functions of the
            // form y = … rather than equations set to a value.
            lblTitle.setText("Quadratic");
            
            questions = new WorksheetEntryButton[10];
            
            questions[0] = new WorksheetEntryButton(ptype.getName() + "_0", new Equation("x^2+2x+1=0"), false, font, false);
            questions[1] = new WorksheetEntryButton(ptype.getName() + "_1", new Equation("x^2+4x+4=0"), false, font, false);
            questions[2] = new WorksheetEntryButton(ptype.getName() + "_2", new Equation("x^2+6x+9=0"), false, font, false);
            questions[3] = new WorksheetEntryButton(ptype.getName() + "_3", new Equation("x^2-6x=-9"), false, font, false);
            questions[4] = new WorksheetEntryButton(ptype.getName() + "_4", new Equation("x^2-5x+6=0"), false, font, false);
            questions[5] = new WorksheetEntryButton(ptype.getName() + "_5", new Equation("4x^2-4x+1=16"), false, font, false);
            questions[6] = new WorksheetEntryButton(ptype.getName() + "_6", new Equation("4x^2-4x+1=7"), false, font, false);
            questions[7] = new WorksheetEntryButton(ptype.getName() + "_7", new Equation("2x^2+4x+7=5x^2+2x-7"), false, font, false);

            questions[8] = new WorksheetEntryButton(ptype.getName() + "_8", new Equation("y=x^2+5x+6"), true, font, false);
            questions[9] = new WorksheetEntryButton(ptype.getName() + "_9", new Equation("y=2x^2+8x-18"), true, font, false);
            
        } else if (ptype == enumProblemType.Trig) {
            lblTitle.setText("Trig");
            
            // This chapter holds 7 problems instead of 10.
            questions = new WorksheetEntryButton[7];
            
            questions[0] = new WorksheetEntryButton(ptype.getName() + "_0", new Equation("sin(x)=1"), false, font, false);
            questions[1] = new WorksheetEntryButton(ptype.getName() + "_1", new Equation("cos(x)=0"), false, font, false);
            questions[2] = new WorksheetEntryButton(ptype.getName() + "_2", new Equation("tan(x)=1"), false, font, false);
            questions[3] = new WorksheetEntryButton(ptype.getName() + "_3", new Equation("sin(x)=sin(30)"), false, font, false);
            questions[4] = new WorksheetEntryButton(ptype.getName() + "_4", new Equation("sin(x+30)=0"), false, font, false);
            questions[5] = new WorksheetEntryButton(ptype.getName() + "_5", new Equation("sin(2x)=1/2"), false, font, false);
            
            questions[6] = new WorksheetEntryButton(ptype.getName() + "_6", new Equation("(sin(x)+cos(x))^2=1+sin(2*x)"), true, font, false);
            
        } else if (ptype == enumProblemType.SimplifyPoly) {
            // The title is set but no list is built, so this chapter opens empty and
            // `hasQuestions` returns false.
            lblTitle.setText("Polynomials");
            
            questions = null;
            
        } else if (ptype == enumProblemType.Derive) {
            // Each problem is a `Derive` node with respect to a new `Var` named x. It wraps the
            // first node that `NodeParser.Parse` returns for the expression string.
            lblTitle.setText("Derivatives");
            
            questions = new WorksheetEntryButton[10];
            
            questions[0] = new WorksheetEntryButton(ptype.getName() + "_0", new Equation(new Derive(new Var("x", null), NodeParser.Parse("2x")[0])), false, font, false);
            questions[1] = new WorksheetEntryButton(ptype.getName() + "_1", new Equation(new Derive(new Var("x", null), NodeParser.Parse("x^2")[0])), false, font, false);
            questions[2] = new WorksheetEntryButton(ptype.getName() + "_2", new Equation(new Derive(new Var("x", null), NodeParser.Parse("2x+5x^2")[0])), false, font, false);
            questions[3] = new WorksheetEntryButton(ptype.getName() + "_3", new Equation(new Derive(new Var("x", null), NodeParser.Parse("cos(x)")[0])), false, font, false);
            questions[4] = new WorksheetEntryButton(ptype.getName() + "_4", new Equation(new Derive(new Var("x", null), NodeParser.Parse("sin(2x)")[0])), false, font, false);
            questions[5] = new WorksheetEntryButton(ptype.getName() + "_5", new Equation(new Derive(new Var("x", null), NodeParser.Parse("x^5+4x^2")[0])), false, font, false);
            questions[6] = new WorksheetEntryButton(ptype.getName() + "_6", new Equation(new Derive(new Var("x", null), NodeParser.Parse("3/x^2")[0])), false, font, false);
            questions[7] = new WorksheetEntryButton(ptype.getName() + "_7", new Equation(new Derive(new Var("x", null), NodeParser.Parse("(x+sin(x))^3")[0])), false, font, false);
            
            // Unlike the other chapters, the last two slots here also pass false as the third
            // argument.
            questions[8] = new WorksheetEntryButton(ptype.getName() + "_8", new Equation(new Derive(new Var("x", null), NodeParser.Parse("(x+4)/(x^2+3x)")[0])), false, font, false);
            questions[9] = new WorksheetEntryButton(ptype.getName() + "_9", new Equation(new Derive(new Var("x", null), NodeParser.Parse("x+(1/x)+(1/x^2)+1/sin(x^2)")[0])), false, font, false);
            
        } else {
            // Covers null, which the constructor passes, and any type without a list. The previous
            // title text remains.
            questions = null;
            
        }
    }
    
    /**
     * True only when the latest load produced a non-null, non-empty array. The null or empty cases
     * include `SimplifyPoly`, unknown types and the constructor's initial null load before
     * `Linear1Eq` replaces it.
     */
    public boolean hasQuestions() {
        return questions != null && questions.length > 0;
    }
}
