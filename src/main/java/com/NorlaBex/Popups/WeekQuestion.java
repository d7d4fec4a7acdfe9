/*
 * Shows a full-screen popup asking on which weekdays the user studies math, with seven day check
 * boxes in a list between a title and a Next button. Every check box change runs adjustGrade,
 * which enables Next only while at least one day is checked, so Next starts disabled. Pressing
 * Next runs the Runnable given to setAfterNext, if one was given, and the caller can then read the
 * choice as a seven-character code from getWeekString. adjustSize fits the centered card to the
 * display size and is called once by the constructor.
 */
package com.NorlaBex.Popups;

import com.NorlaBex.Forms.Pages.SolverCheckBox;
import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Font;
import com.codename1.ui.Label;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.plaf.Style;

import common.Controls.ImageButton;
import common.Controls.SolverScrollableCont;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Display.Springs.enumAnchorType;
import common.Utilities.Utils;

public class WeekQuestion extends Container{
    
    private final int spacerHeight = 20;
    Container innerCont = null;
    SolverCheckBox monday = null;
    SolverCheckBox tuesday = null;
    SolverCheckBox wednesday = null;
    SolverCheckBox thursday = null;
    SolverCheckBox friday = null;
    SolverCheckBox saturday = null;
    SolverCheckBox sunday = null;
    /**
     * Callback for the enabled Next button; while it is null, pressing Next does nothing.
     */
    Runnable afterNext = null;
    
    Button bg = null;
    Container mainCont = null;
    Container bgCont;
    Label lblTitle;
    ImageButton btnNext;
    
    public WeekQuestion(){
        
        setFocusable(true);
        setScrollableX(false);
        setScrollableY(false);
        setLayout(new SpringsLayout());        
        
        // A Button with UIID DarkBG is stretched over the whole popup with zero springs on all
        // four sides, and it is added before mainCont so the card is laid out above it.
        bg = new Button(" ");
        bg.setUIID("DarkBG");          
        
        addComponent(new SpringsPlacing(bg,Spring.Zero, Spring.Zero,null,null,Spring.Zero, Spring.Zero),bg);            
                
        mainCont = new Container(new SpringsLayout());
                
        // The card is centered both ways; its size comes from the preferred width and height set
        // in adjustSize, not from these springs.
        addComponent(new SpringsPlacing(mainCont, Spring.Centered,Spring.Centered, null, null, null, null),mainCont);
        mainCont.setUIID("popupBG_flat");
        
        bgCont = new Container(new SpringsLayout());
        // bgCont fills the card with an inset of at least 10 on every side and holds the title,
        // the day list and Next.
        mainCont.addComponent(new SpringsPlacing(bgCont,
                new Spring(0,0).setMin(10),
                new Spring(0,0).setMin(10),
                    null,null,
                new Spring(0,0).setMin(10),
                new Spring(0,0).setMin(10)
                ),bgCont);
        bgCont.setFocusable(true);
        bgCont.setScrollableX(false);
        bgCont.setScrollableY(false);
                    
        lblTitle = new Label("When do you study math?");
        lblTitle.setUIID("TransparentLabel");
        // The font and green color are set on the style for all modes, and the same credits font
        // is reused for every day check box.
        Style titleStyle = Utils.getStyleAllModes(lblTitle);
        Font creditFont = enumDeviceSize.getCreditsFont().font;
        titleStyle.setFont(creditFont);
        titleStyle.setFgColor(0xb9f95b);
        
        // The title is centered, starts spacerHeight below the top and is given twice its font
        // height.
        bgCont.addComponent(new SpringsPlacing(lblTitle,Spring.Centered, 
                new Spring(0,spacerHeight),null,Spring.FromPixels(lblTitle.getStyle().getFont().getHeight()*2),null,null),lblTitle);
        
        innerCont = new SolverScrollableCont();
                
        monday  = new SolverCheckBox("Monday",creditFont,false);
        monday.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                adjustGrade(monday);
            }
        });
        innerCont.addComponent(monday);

        tuesday  = new SolverCheckBox("Tuesday",creditFont,false);
        tuesday.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                adjustGrade(tuesday);
            }
        });
        innerCont.addComponent(tuesday);
        
        wednesday  = new SolverCheckBox("Wednesday",creditFont,false);
        wednesday.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                adjustGrade(wednesday);
            }
        });
        innerCont.addComponent(wednesday);
        
        thursday  = new SolverCheckBox("Thursday",creditFont,false);
        thursday.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                adjustGrade(thursday);
            }
        });
        innerCont.addComponent(thursday);
        
        friday  = new SolverCheckBox("Friday",creditFont,false);
        friday.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                adjustGrade(friday);
            }
        });
        innerCont.addComponent(friday);
        
        saturday  = new SolverCheckBox("Saturday",creditFont,false);
        saturday.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                adjustGrade(saturday);
            }
        });
        innerCont.addComponent(saturday);
        
        sunday  = new SolverCheckBox("Sunday",creditFont,false);
        sunday.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                adjustGrade(sunday);
            }
        });
        innerCont.addComponent(sunday);
        
        Spring widthSpring = new Spring(80,0);
        
        btnNext = new ImageButton("btnNext","btnNext-sel",enumScalableBGType.SIZE_BY_IMAGE,enumDeviceSize.medium);
        btnNext.setDisabledImage("btnNext-dis");
        btnNext.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if (afterNext != null) {
                    afterNext.run();
                }
            }
        });
        btnNext.setEnabled(false);
        
        // Next is centered and kept 25 above the bottom; the list placed next refers to both
        // lblTitle and btnNext through its anchors.
        bgCont.addComponent(new SpringsPlacing(btnNext,Spring.Centered,null,null,null,null,new Spring(0,25)),btnNext);
                
        // The list sits 25 below the title's bottom and 25 above Next's top, so it gets the height
        // left between them.
        bgCont.addComponent(
                new SpringsPlacing(innerCont, Spring.Centered,
                    new Spring(0,25).setAnchor(lblTitle, enumAnchorType.BOTTOM),    
                    widthSpring==null?null:widthSpring.Clone(),null,
                    null,
                    new Spring(0,25).setAnchor(btnNext, enumAnchorType.TOP)), 
                innerCont);
        
        // Sets Next's starting state; all seven boxes start unchecked, so Next stays disabled
        // until a day is checked.
        adjustGrade(null);
        adjustSize();
        
    }
    
    /**
     * s is 90% of the shorter display side and becomes the card width; in portrait the height is
     * 1.2 times the display width instead. Example: 1080x1920 gives a card 972 wide and 1296 high,
     * while 1920x1080 gives a 972x972 square.
     */
    public final void adjustSize(){
        int w = Display.getInstance().getDisplayWidth();
        int h = Display.getInstance().getDisplayHeight();        
        int s = (int)(0.9*Math.min(w,h));
        if (h>w) {
            mainCont.setPreferredH((int)(w*1.2f));
        }else{
            mainCont.setPreferredH(s);
        };
        mainCont.setPreferredW(s);
    }
    
    public boolean isAnythingSelected(){
        return (monday.isSelected() || tuesday.isSelected() || tuesday.isSelected() ||
                wednesday.isSelected() || thursday.isSelected() || friday.isSelected() ||
                saturday.isSelected() || sunday.isSelected() );
    }
    
    /**
     * Next's state is recomputed from every box, whichever box triggered the call, so the
     * constructor can pass null; the repaint lets the button's enabled look update.
     */
    public final void adjustGrade(SolverCheckBox item) {
        
        btnNext.setEnabled(isAnythingSelected());
        
        if (btnNext.getStyle()==btnNext.getDisabledStyle()){
            System.out.println("next is disabled"+(btnNext.isEnabled()?" (double check failed!)":"(double checked)"));
        }
        
        this.repaint();
    }
    
    /**
     * Replaces any earlier callback; passing null makes Next do nothing.
     */
    public void setAfterNext(Runnable runnable){
        afterNext = runnable;
    }
    
    /**
     * Gives one character per day from Monday on: the day's letter when checked, '_' otherwise.
     * Tuesday and Thursday both give T, and Saturday and Sunday both give S, so the position tells
     * the day; Monday and Friday checked gives M___F__.
     */
    public String getWeekString(){
        return (monday.isSelected()?"M":"_")+
               (tuesday.isSelected()?"T":"_")+
               (wednesday.isSelected()?"W":"_")+
               (thursday.isSelected()?"T":"_")+
               (friday.isSelected()?"F":"_")+
               (saturday.isSelected()?"S":"_")+
               (sunday.isSelected()?"S":"_");
    }
}
