/*
 * Builds a modal level chooser: a dark backdrop button, a centred panel with a title, two
 * LevelButtons (basic and algebra), an OK button, and a close button hanging off the panel's
 * corner. refresh reloads the stored choice from SolverDB and rebuilds both buttons; clicking
 * either updates the shared LevelButton.BasicMode flag and re-syncs both selections. OK saves the
 * flag, updates the equations form and Activator, then runs the callback set through setAfterOK.
 * The backdrop and the close button both ask the equations form to hide the popup.
 */
package com.NorlaBex.Popups;

import com.NorlaBex.Controls.HistoryEntryButton;
import com.NorlaBex.General.EquationsForm;
import com.NorlaBex.General.SolverAppManager;
import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Font;
import com.codename1.ui.Label;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BoxLayout;
import com.codename1.ui.plaf.Style;

import common.Controls.ImageButton;
import common.Credits.Activator;
import common.Database.SolverDB;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Display.Springs.enumAnchorType;
import common.MathDisplay.AbsGraphics.FontHolder;
import common.Utilities.Utils;

public class LevelPopup extends Container {

    LevelButton algebra, basic;

    Label lblFooter;
    private final int spacerHeight = 20;
    Container innerCont = null;
    HistoryEntryButton history[] = null;
    /**
     * Optional callback run last by the OK handler; a null value means nothing extra happens.
     */
    Runnable afterNext = null;
    Button bg = null;
    Container mainCont;
    Container bgCont;
    Label lblTitle;
    ImageButton btnOK, btnClose;

    public LevelPopup() {

        setFocusable(true);
        setScrollableX(false);
        setScrollableY(false);

        setLayout(new SpringsLayout());

        bg = new Button(" ");
        bg.setUIID("DarkBG");
        // The backdrop has zero springs on all four edges, so it fills the popup, and tapping it
        // anywhere it is exposed hides the popup.
        addComponent(new SpringsPlacing(
                bg,
                Spring.Zero,
                Spring.Zero,
                null, null,
                Spring.Zero,
                Spring.Zero), bg);

        bg.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                SolverAppManager.getInstance().equationsForm.hideLevelPopup();
            }
        });

        mainCont = new Container(new SpringsLayout());
        addComponent(new SpringsPlacing(
                mainCont,
                Spring.Centered,
                Spring.Centered,
                null, null,
                null,
                null), mainCont);
        mainCont.setUIID("popupBG_flat");
        {

            {
                bgCont = new Container(new SpringsLayout());
                mainCont.addComponent(new SpringsPlacing(
                        bgCont,
                        new Spring(0, 0).setMin(10),//x
                        new Spring(0, 0).setMin(10),//y
                        null, null,//width, height
                        new Spring(0, 0).setMin(10), //right
                        new Spring(0, 0).setMin(10)//bottom
                ), bgCont);
                bgCont.setFocusable(true);
                bgCont.setScrollableX(false);
                bgCont.setScrollableY(false);

            }

            lblTitle = new Label("Set to:");
            lblTitle.setUIID("TransparentLabel");
            Style s = Utils.getStyleAllModes(lblTitle);
            Font f = enumDeviceSize.getCreditsFont().font;
            s.setFont(f);
            s.setFgColor(0xB9F95B);

            bgCont.addComponent(new SpringsPlacing(
                    lblTitle,
                    Spring.Centered,//x
                    new Spring(0, 20),//y
                    null, //width
                    Spring.FromPixels(lblTitle.getStyle().getFont().getHeight() * 2), //height
                    null,//right
                    null//bottom
            ), lblTitle);

            BoxLayout bl = new BoxLayout(BoxLayout.Y_AXIS);
            innerCont = new Container(bl);
            innerCont.setUIID("TransparentLabel");
            innerCont.setFocusable(true);
            innerCont.setScrollableX(false);
            innerCont.setScrollableY(true);
            // Needs innerCont to exist already, since refresh clears it and adds the two level
            // buttons to it.
            refresh();
            Spring width = new Spring(80, 0);
            {
                btnOK = new ImageButton("Ok_button", "Ok_button_H", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
                btnOK.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent evt) {
                        // Saves the flag before acting on it, then calls the matching Activator
                        // level method, then runs afterNext last.
                        SolverDB.saveParam("basicMode", LevelButton.BasicMode);
                        ((EquationsForm) SolverAppManager.getInstance().equationsForm).setBasicMode(true);
                        if (LevelButton.BasicMode) {
                            Activator.LevelBasic();
                        } else {
                            Activator.LevelAlgebra();
                        }
                        if (afterNext != null) {
                            afterNext.run();
                        }
                    }
                });
                // OK is created disabled.
                btnOK.setEnabled(false);
                bgCont.addComponent(
                        new SpringsPlacing(
                                btnOK,
                                Spring.Centered,
                                null,
                                null, null, null,//width, height, right
                                new Spring(0, 25)
                        ),
                        btnOK);

            }
            // The list runs from 25 below the title's bottom to 25 above OK's top, which is why
            // btnOK must be created and placed before this anchor refers to it.
            bgCont.addComponent(
                    new SpringsPlacing(
                            innerCont,
                            Spring.Centered,//x
                            new Spring(0, 25).setAnchor(lblTitle, enumAnchorType.BOTTOM),//y
                            (width == null ? null : width.Clone()),//width
                            null, null,
                            new Spring(0, 25).setAnchor(btnOK, enumAnchorType.TOP)//bottom
                            ),
                    innerCont);

        }

        btnClose = new ImageButton("close-button", "close-button", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
        // Anchored to mainCont's top and right edges, so the close button follows the centred
        // panel rather than the full popup.
        addComponent(new SpringsPlacing(
                btnClose,
                null, new Spring(0, 0).setAnchor(mainCont, enumAnchorType.TOP),
                null, null,
                new Spring(0, 0).setAnchor(mainCont, enumAnchorType.RIGHT), null), btnClose);
        btnClose.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                SolverAppManager.getInstance().equationsForm.hideLevelPopup();
            }
        });

        adjustSize();
    }

    private void addSpacer(Container innerCont) {
        Label lblSpacer = new Label(" ");
        lblSpacer.setUIID("TransparentLabel");
        lblSpacer.setPreferredH(new Spring(0, spacerHeight).getLengthY(Display.getInstance().getDisplayHeight(), null));
        innerCont.addComponent(lblSpacer);
    }

    /**
     * Same sizing rule as the language popup, but applied to the centred panel while the backdrop
     * keeps filling the whole popup. Example: 1280x720 gives a 648x648 panel.
     */
    public final void adjustSize() {
        int w = Display.getInstance().getDisplayWidth();
        int h = Display.getInstance().getDisplayHeight();

        int s = (int) (0.9 * Math.min(w, h));
        if (h > w) {
            mainCont.setPreferredH((int) (w * 1.2f));

        } else {
            mainCont.setPreferredH(s);
        }
        mainCont.setPreferredW(s);
    }

    /**
     * Re-selects each button from the shared flag, so exactly one of the two shows as chosen.
     */
    private void adjustMode() {
        basic.adjustMode();
        algebra.adjustMode();
    }

    public void refresh() {

        innerCont.removeAll();
        // Reading from SolverDB here discards any choice that was clicked but not confirmed with
        // OK before refresh is called again.
        LevelButton.BasicMode = SolverDB.loadBooleanParam("basicMode", false);
        FontHolder fholder = enumDeviceSize.getCreditsFont();

        basic = new LevelButton("Basic Math", true,fholder.font);
        // Relies on BasicMode having already been updated by the button's own listener, which was
        // registered earlier in the LevelButton constructor.
        basic.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                adjustMode();
            }
        });
        innerCont.addComponent(basic);

        algebra = new LevelButton("Algebra", false,fholder.font);
        algebra.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                adjustMode();
            }
        });
        innerCont.addComponent(algebra);

    }

    public void setAfterOK(Runnable runnable) {
        afterNext = runnable;
    }
}
