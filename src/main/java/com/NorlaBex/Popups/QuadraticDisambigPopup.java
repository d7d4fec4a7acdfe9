/*
 * Builds a square popup that asks which of two readings of an expression the user meant. One row
 * solves it as an equation set to zero and the other draws it as y equals the expression; each row
 * shows a rendered equation beside its own button. The constructor lays out a title, the solve
 * row, an "Or" label, the draw row and a close button with springs, and each later block is
 * anchored to the bottom of the one above it. setEquation fills both rows from the equation's
 * first root and recomputes the preferred size to fit them. Callers subscribe through
 * addSolveAction and addDrawAction, and either button first hides the popup through
 * SolverAppManager and then fires its own dispatcher.
 */
package com.NorlaBex.Popups;

import com.NorlaBex.Controls.SolveButton;
import com.NorlaBex.Controls.enumSolveButtonState;
import com.NorlaBex.General.SolverAppManager;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Font;
import com.codename1.ui.Label;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.plaf.Style;
import com.codename1.ui.util.EventDispatcher;

import common.Controls.EquationLabel;
import common.Controls.ImageButton;
import common.Display.MathFontManager;
import common.Display.PaintedPopup;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Display.Springs.enumAnchorType;
import common.Engine.Equation;
import common.Management.AppInfo;
import common.Management.enumAppID;
import common.MathNodes.Eq;
import common.MathNodes.INode;
import common.MathNodes.Num;
import common.MathNodes.Var;
import common.Utilities.Utils;

public class QuadraticDisambigPopup extends Container{
    private Label title = null;
    private EquationLabel lblSolve = null;
    private SolveButton btnSolve = null;
    private EquationLabel lblDraw = null;
    private SolveButton btnDraw = null;
    
    /**
     * Row containers, one per choice, each holding an EquationLabel on the left and a SolveButton
     * on the right; setEquation sets each row's preferred height to the taller of its two
     * children.
     */
    Container solveComp = null;
    Container drawComp = null;
    SpringsPlacing innerSP = null;
    /**
     * The constructor only stores this; nothing is read from it until setEquation replaces it and
     * takes its first root.
     */
    Equation equation = null;
    /**
     * Fired by btnSolve and btnDraw after the popup has been asked to hide; listeners come from
     * addSolveAction and addDrawAction, and each receives the button's own ActionEvent passed
     * straight through.
     */
    EventDispatcher onSolve = new EventDispatcher();
    EventDispatcher onDraw = new EventDispatcher();
    /**
     * When true at the moment the constructor builds the title font, that font, and so also the Or
     * font, is derived at 1.5 times the credits font height.
     */
    boolean bigFontTitle = false;
    private ImageButton btnClose;
    
    
        
    public QuadraticDisambigPopup(Equation equation){
        this.equation = equation;
        setFocusable(true);
        setScrollableX(false);
        setScrollableY(false);
        setLayout(new SpringsLayout());
        
        boolean algebraSolver = false;
        
        // The YHOMEWORK and ALGEBRAIN apps get the flat background and the corner close button;
        // every other app takes one of the two styled branches below.
        if (AppInfo.getInstance().getCurrentAPP() == enumAppID.YHOMEWORK || AppInfo.getInstance().getCurrentAPP() == enumAppID.ALGEBRAIN){
            algebraSolver = true;
        }        
        
        if (algebraSolver){
            setUIID("popupBG_flat");
            if (new Spring(0f, 25f).getLengthY(Display.getInstance().getDisplayHeight(), null) < 10){
                
            }
        }
        else{
            // useStyle picks a themed ContentContainer background; otherwise the popup itself is
            // transparent and its shape comes from a PaintedPopup set as background painter in all
            // style modes.
            if (Utils.useStyle){
                setUIID("ContentContainer");

                enumDeviceSize.pixelsOnDevice(25);
            }
            else{        
                setUIID("TransparentLabel");
                
                Style style = Utils.getStyleAllModes(this);
        
                PaintedPopup painter = new PaintedPopup(null);        
                style.setBgPainter(painter);        
                painter.bottomMargin();
            }
        }
        
        title = new Label("Did you mean");        
        title.setUIID("TransparentLabel");
        
        Style titleStyle = Utils.getStyleAllModes(title);
        
        // One font object serves both the title and the Or label, so both text lines have the same
        // height; setEquation relies on this when it counts the title height twice.
        Font font = enumDeviceSize.getCreditsFont().font;
        
        if (bigFontTitle){
            font = font.derive(Utils.round(font.getHeight() * 1.5), Font.STYLE_PLAIN);
        }
        
        titleStyle.setFont(font);
        titleStyle.setFgColor(0xffffff);
        titleStyle.setAlignment(Component.CENTER);        
                
        // Title is horizontally centered, its top spring has a minimum of 10, and its height is
        // fixed to the font height in pixels so the line of text fits exactly.
        addComponent(new SpringsPlacing(title,
                                        Spring.Centered, 
                                        new Spring(0f, 45f).setMin(10), 
                                        new Spring(80f, 0f), 
                                        Spring.FromPixels(font.getHeight()), 
                                        null, 
                                        null), 
                                        title);
        
      
        // The solve row stretches between left and right springs with a minimum of 10, and its top
        // spring is anchored to the title's bottom edge, so it always follows wherever the title
        // ends.
        solveComp = new Container(new SpringsLayout());
        solveComp.setUIID("TransparentLabel");

        addComponent(new SpringsPlacing(solveComp, 
                                        new Spring(0f, 0f).setMin(10), 
                                        new Spring(0f, 25f).setAnchor(title, enumAnchorType.BOTTOM),                                                                              
                                        null, 
                                        null, 
                                        new Spring(0f, 0f).setMin(10), 
                                        null), 
                                        solveComp);
                
        // Label and button are both vertically centered in the row, one against the left spring
        // and one against the right, so the row only needs to be as tall as the taller of them.
        lblSolve = new EquationLabel();        
        solveComp.addComponent(new SpringsPlacing(lblSolve, new Spring(0f, 25f), Spring.Centered, null, null, null, null), lblSolve);
        
        btnSolve = new SolveButton(true);
        btnSolve.setEnabledLook(true, enumSolveButtonState.Solve);
        // The popup is hidden before onSolve fires, so every solve listener runs after the
        // dismissal has already been requested.
        btnSolve.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt) {
                SolverAppManager.getInstance().hideQuadDisambigPopup();
                onSolve.fireActionEvent(evt);
            }        
        });
        
        solveComp.addComponent(new SpringsPlacing(btnSolve, null, Spring.Centered, null, null, new Spring(0f, 25f), null), btnSolve);

        Label lblOr = new Label("Or");        
        lblOr.setUIID("TransparentLabel");
        
        Style styleOr = Utils.getStyleAllModes(lblOr);
        
        styleOr.setFont(font);
        styleOr.setFgColor(0xffffff);
        styleOr.setAlignment(Component.CENTER);   
        
        // Anchored below the solve row; the draw row in turn anchors below this label, giving the
        // vertical chain title, solve row, Or, draw row.
        addComponent(new SpringsPlacing(lblOr, 
                                        Spring.Centered,
                                        new Spring(0f, 25f).setAnchor(solveComp, enumAnchorType.BOTTOM), 
                                        new Spring(80f, 0f), 
                                        Spring.FromPixels(font.getHeight()), 
                                        null, 
                                        null), 
                                        lblOr);
        
        
        drawComp = new Container(new SpringsLayout());        
        drawComp.setUIID("TransparentLabel");
        
        addComponent(new SpringsPlacing(drawComp, 
                                        new Spring(0f, 0f).setMin(10), 
                                        new Spring(0f, 25f).setAnchor(lblOr, enumAnchorType.BOTTOM),                                                                              
                                        null, 
                                        null, 
                                        new Spring(0f, 0f).setMin(10), 
                                        null), 
                                        drawComp);
        
        
        lblDraw = new EquationLabel();        
        drawComp.addComponent(new SpringsPlacing(lblDraw, new Spring(0f, 25f), Spring.Centered, null, null, null, null), lblDraw);
        
        
        // Mirrors btnSolve with the Draw look and fires onDraw instead of onSolve, again after
        // hiding the popup.
        btnDraw = new SolveButton(true);
        btnDraw.setEnabledLook(true, enumSolveButtonState.Draw);
        btnDraw.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt) {
                SolverAppManager.getInstance().hideQuadDisambigPopup();
                onDraw.fireActionEvent(evt);
            }        
        });
        
        drawComp.addComponent(new SpringsPlacing(btnDraw, null, Spring.Centered, null, null, new Spring(0f, 25f), null), btnDraw);        
        
        // With the flat skin the close button sits flush in the top right corner (zero top and
        // right springs), otherwise it is inset by 25 springs; both images route to onClose.
        if (algebraSolver){
            btnClose = new ImageButton("close-button", "close-button", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
            addComponent(new SpringsPlacing(btnClose, null, Spring.Zero, null, null, Spring.Zero, null), btnClose);
        }
        else{
            btnClose = new ImageButton("x-close", "x-close-sel", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
            addComponent(new SpringsPlacing(btnClose, null, new Spring(0f, 25f), null,null,new Spring(0f, 25f),null), btnClose);
        }
        
        btnClose.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt) {                
                onClose();
            }        
        });
        
        // Square starting size of 90 percent of the shorter display side, e.g. 972 by 972 on a
        // 1080 by 1920 display; setEquation later replaces both dimensions with content-based
        // values.
        int w = Display.getInstance().getDisplayWidth();
        int h = Display.getInstance().getDisplayHeight();
        int s = (int)(.9 * Math.min(w,h));        
        
        setPreferredH(s);        
        setPreferredW(s);
    }

    /**
     * Requires the current stage to have at least one root, since index 0 is read without a check.
     * The solve row shows root = 0 and the draw row shows y = root, each built on a separate Clone
     * of the root node rather than the stage's own node.
     */
    public void setEquation(Equation equation){
        this.equation = equation;            
        
        
        INode node = equation.currentStage.getRoots()[0];
        
        lblSolve.setEquation(new INode[] {new Eq(node.Clone(), new Num(0.0))}, MathFontManager.getFontOffset(), 0xffffff, -1);
        // Measured after setEquation so the label's preferred height reflects the equation just
        // set.
        solveComp.setPreferredH(Math.max(lblSolve.getPreferredH(), btnSolve.getPreferredH()));
        
        lblDraw.setEquation(new INode[] {new Eq(new Var("y",null), node.Clone())}, MathFontManager.getFontOffset(), 0xffffff, -1);
        drawComp.setPreferredH(Math.max(lblDraw.getPreferredH(), btnDraw.getPreferredH()));
        
        // Sums two 45 springs, the title height twice (standing in for the Or label, which shares
        // its font), both rows and three 25 springs; e.g. springs of 40 and 20, a 30 pixel title
        // and two 80 pixel rows give 80 + 60 + 160 + 60 = 360.
        setPreferredH(new Spring(0f, 45f).getLengthY() * 2 + title.getPreferredH() * 2 + drawComp.getPreferredH() + solveComp.getPreferredH() + new Spring(0f, 25f).getLengthY() * 3);
        
        // Each row needs its label plus its button plus six 25 springs of slack; a 300 pixel
        // label, a 150 pixel button and a 20 pixel spring give 300 + 120 + 150 = 570.
        int solveLineW = lblSolve.getPreferredW() + new Spring(0f, 25f).getLengthX() * 6 + btnSolve.getPreferredW();        
        int drawLineW  = lblDraw.getPreferredW() + new Spring(0f, 25f).getLengthX() * 6 + btnDraw.getPreferredW();        
                
        // Width is the widest of the two rows and the title text plus two springs, so neither a
        // long equation nor the title is cut off.
        setPreferredW(Math.max(title.getUnselectedStyle().getFont().stringWidth(title.getText()) + new Spring(0f, 25f).getLengthX() * 2, Math.max(solveLineW, drawLineW)));
        
        // Relayout so the new preferred sizes and label contents take effect.
        revalidate();
    }    
    
    public void addSolveAction(ActionListener listener){
        onSolve.addListener(listener);
    }
    
    public void addDrawAction(ActionListener listener){
        onDraw.addListener(listener);
    }
    
    /**
     * Hides through the same SolverAppManager call the buttons use but fires neither dispatcher,
     * so closing picks no option.
     */
    public void onClose(){
        SolverAppManager.getInstance().hideQuadDisambigPopup();
    }    

    public void setBigFontTitle(boolean bigFontTitle) {
        this.bigFontTitle = bigFontTitle;
    }    
}
