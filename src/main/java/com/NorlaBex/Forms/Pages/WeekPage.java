/*
 * Builds a page asking on which weekdays math is studied: a title, a vertically scrolling list of
 * seven custom day check boxes and a Next button. These are laid out with springs inside an inset
 * background container. Every day box click calls adjustGrade, which enables Next only while at
 * least one day is selected. Pressing Next runs the callback supplied through setAfterNext, if one
 * is set.
 */
package com.NorlaBex.Forms.Pages;

import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Font;
import com.codename1.ui.Label;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BoxLayout;
import com.codename1.ui.plaf.Style;

import common.Controls.ImageButton;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Display.Springs.enumAnchorType;
import common.Utilities.Utils;

public class WeekPage extends Container {
    
    Label lblFooter;
    private final int spacerHeight = 20;
    
    /**
     * innerCont is the list of day boxes; bgCont holds the title, that list and the Next button.
     */
    Container innerCont = null, bgCont;
    SolverCheckBox monday = null, tuesday = null, wednesday = null, thursday = null, friday = null,
    saturday = null, sunday = null;

    /**
     * Stays null until setAfterNext is called, so a Next press before that does nothing.
     */
    Runnable afterNext = null;


    Label lblTitle;
    ImageButton btnNext;

    public WeekPage() {
        super();
        this.setFocusable(true);
        this.setScrollableX(false);
        this.setScrollableY(false);

        this.setLayout(new SpringsLayout());

        bgCont = new Container(new SpringsLayout());
        this.addComponent(
            new SpringsPlacing(bgCont, new Spring(0, 0).setMin(10), new Spring(0, 0).setMin(10), null,
                null, new Spring(0, 0).setMin(10), new Spring(0, 0).setMin(10)),
            bgCont
        );
        bgCont.setFocusable(true);
        bgCont.setScrollableX(false);
        bgCont.setScrollableY(false);

        lblTitle = new Label("When do you study math?");
        lblTitle.setUIID("TransparentLabel");


        Style titleStyle = Utils.getStyleAllModes(lblTitle);
        // One font is shared by the title and all seven day boxes, so each box's row height is
        // twice this font's height.
        Font creditFont = enumDeviceSize.getCreditsFont().font;

        titleStyle.setFont(creditFont);
        titleStyle.setFgColor(0xb9f95b);
        // The title's height is fixed at twice its font height through Spring.FromPixels.
        bgCont.addComponent(
            new SpringsPlacing(lblTitle, Spring.Centered, new Spring(0, 20), null, Spring.FromPixels(lblTitle.getStyle().getFont().getHeight()*2), null, null),
            lblTitle
        );


        BoxLayout bl = new BoxLayout(BoxLayout.Y_AXIS);
        innerCont = new Container(bl);
        innerCont.setUIID("TransparentLabel");
        innerCont.setFocusable(true);
        innerCont.setScrollableX(false);
        // Only vertical scrolling is enabled, so the list scrolls when the seven rows do not fit
        // between the title and the button.
        innerCont.setScrollableY(true);

        monday = new  SolverCheckBox("Monday", creditFont, false);
        // Each day box's listener re-evaluates the Next button on every toggle; the seven blocks
        // differ only in the day name and the box they pass.
        monday.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                adjustGrade(monday);
            }
        });
        innerCont.addComponent(
            monday
        );
    
        tuesday = new  SolverCheckBox("Tuesday", creditFont, false);
        tuesday.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                adjustGrade(tuesday);
            }
        });
        innerCont.addComponent(
            tuesday
        );
    
        wednesday = new SolverCheckBox("Wednesday", creditFont, false);
        wednesday.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                adjustGrade(wednesday);
            }
        });
        innerCont.addComponent(
            wednesday
        );
    
        thursday = new SolverCheckBox("Thursday", creditFont, false);
        thursday.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                adjustGrade(thursday);
            }
        });
        innerCont.addComponent(
            thursday
        );
    
        friday = new SolverCheckBox("Friday", creditFont, false);
        friday.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                adjustGrade(friday);
            }
        });
        innerCont.addComponent(
            friday
        );
    
        saturday = new SolverCheckBox("Saturday", creditFont, false);
        saturday.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                adjustGrade(saturday);
            }
        });
        innerCont.addComponent(
            saturday
        );
    
        sunday = new SolverCheckBox("Sunday", creditFont, false);
        sunday.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                adjustGrade(sunday);
            }
        });
        innerCont.addComponent(
            sunday
        );

        Spring widthSpring = new Spring(80, 0);

        btnNext = new ImageButton("btnNext", "btnNext-sel", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
        btnNext.setDisabledImage("btnNext-dis");
        btnNext.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                if (afterNext != null) afterNext.run();
            }
        });
        // Starts disabled; the adjustGrade(null) call at the end of the constructor then sets the
        // real state from the boxes.
        btnNext.setEnabled(false);
        bgCont.addComponent(
            new SpringsPlacing(btnNext, Spring.Centered, null, null, null, null, new Spring(0, 25)),
            btnNext
        );

        // The list's top spring anchors to the title's bottom and its bottom spring to Next's top,
        // each with 25, so the list takes the space between them; both anchors are already in
        // bgCont at this point.
        bgCont.addComponent(
            new SpringsPlacing(innerCont,
                Spring.Centered, new Spring(0, 25).setAnchor(lblTitle, enumAnchorType.BOTTOM),
                (widthSpring == null? null : widthSpring.Clone()), null,
                null, new Spring(0, 25).setAnchor(btnNext, enumAnchorType.TOP)
            ),
            innerCont
        );

        // Runs only after every box and btnNext exist, since adjustGrade reads all seven boxes and
        // the button; calling it earlier would throw a NullPointerException.
        adjustGrade(null);
    }


    
    /**
     * Adds a blank transparent label whose preferred height is spacerHeight converted by a Spring
     * against the display height, to separate rows in the given container.
     */
    private void addSpacer(Container innerCont) {
        Label lblSpacer = new Label(" ");
        lblSpacer.setUIID("TransparentLabel");
        lblSpacer.setPreferredH(new Spring(0, spacerHeight).getLengthY(Display.getInstance().getDisplayHeight(), null));
        innerCont.addComponent(lblSpacer);
    }


    /**
     * True when at least one of the seven day boxes is selected; every box must already be
     * constructed.
     */
    public boolean isAnythingSelected() {
        return monday.isSelected() || tuesday.isSelected() || tuesday.isSelected() || wednesday.isSelected() ||
        thursday.isSelected() || friday.isSelected() || saturday.isSelected() || sunday.isSelected();
    }

    /**
     * The enabled state is recomputed from all boxes, so the argument does not change the result
     * and null works the same as a box.
     */
    public final void adjustGrade(SolverCheckBox item) {
        btnNext.setEnabled(isAnythingSelected());
        // Writes a console line when the button's current style object is its disabled style,
        // reporting whether isEnabled agrees.
        if (btnNext.getStyle() == btnNext.getDisabledStyle()) {
            System.out.println("next is disabled" + (btnNext.isEnabled()? " (double check failed!)" : "(double checked)"));
        }
        // Repaints the page so the changed button and box states show.
        this.repaint();
    }

    /**
     * Replaces any earlier callback; passing null makes Next do nothing.
     */
    public void setAfterNext(Runnable runnable) {
        afterNext = runnable;
    }

}
