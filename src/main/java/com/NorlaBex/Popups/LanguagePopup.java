/*
 * Builds a popup for picking the display language: a title, a scrolling column of twelve
 * LanguageCheckBox entries separated by spacer labels, and a close button in the corner. Every box
 * shares one click listener that calls adjustLang. adjustLang walks innerCont and refreshes the
 * text of each LanguageCheckBox it finds, then re-lays out the popup. The close button asks
 * CreditsCallbackManager to hide the popup. adjustSize sizes the popup from the current display
 * dimensions and only takes effect when the caller invokes it again after a rotation or resize.
 */
package com.NorlaBex.Popups;

import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Font;
import com.codename1.ui.Label;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BoxLayout;
import com.codename1.ui.plaf.Style;

import common.Controls.ImageButton;
import common.Controls.LanguageCheckBox;
import common.Controls.SolverScrollableCont;
import common.Credits.CreditsCallbackManager;
import common.Display.Language;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Display.Springs.enumAnchorType;
import common.Utilities.Utils;

public class LanguagePopup extends Container {

    Label lblFooter;
    /**
     * Passed as the second Spring argument in addSpacer, so the gap between entries follows
     * Spring's conversion rather than being a raw pixel count.
     */
    private final int spacerHeight = 20;
    Container innerCont = null;
    Container bgCont;
    Label lblTitle;
    /**
     * Kept in fields, but adjustLang never reads them: it finds boxes by scanning innerCont, so a
     * box is refreshed only if it was added there.
     */
    LanguageCheckBox chkEnUS, chkEnUK, chkHeb, chkGerman, chkFrench, chkSpanish, chkPortuguese, chkRussian, chkChinese, chkJapanese, chkKorean, chkArabic;
    ImageButton btnClose;
    
    public LanguagePopup() {

        setFocusable(true);
        setScrollableX(false);
        setScrollableY(false);

        setLayout(new SpringsLayout());
        setUIID("popupBG_flat");

        bgCont = new Container(new SpringsLayout());
        // Pins bgCont to all four edges of the popup, with each spring held to a minimum of 10.
        addComponent(new SpringsPlacing(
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

        lblTitle = new Label("Choose language:");
        lblTitle.setUIID("TransparentLabel");
        Style s = Utils.getStyleAllModes(lblTitle);
        Font f = enumDeviceSize.getCreditsFont().font;
        s.setFont(f);
        s.setFgColor(0xB9F95B);

        // Centred title whose height is twice the height of the label's current style font.
        bgCont.addComponent(new SpringsPlacing(
                lblTitle,
                Spring.Centered,//x
                new Spring(0, 20),//y
                null, //width
                Spring.FromPixels(lblTitle.getStyle().getFont().getHeight() * 2), //height
                null,//right
                null//bottom
        ), lblTitle);

        {

            BoxLayout bl = new BoxLayout(BoxLayout.Y_AXIS);
            innerCont = new SolverScrollableCont();

            // One listener is shared by all twelve boxes, so clicking any box relabels every box,
            // not just the one clicked.
            ActionListener a = new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent evt) {
                    adjustLang();
                }
            };

            chkEnUS = new LanguageCheckBox(Language.EnglishUS);
            chkEnUS.addOnClickEvent(a);
            Spring width = null;
            {
                // narrow the list to a relative width when an entry is wider than the popup
                int w = Display.getInstance().getDisplayWidth();
                int h = Display.getInstance().getDisplayHeight();
                // Example: on a 720x1280 display s4 is (int)(0.9*720) = 648, so the narrower width
                // spring is used only when the first box is wider than 628; its width stands in
                // for all entries.
                int s4 = (int) (0.9 * Math.min(w, h));
                int preferredW = chkEnUS.getPreferredW();
                if (preferredW > s4 - 20) {
                    width = new Spring(80, 0);
                }
            }
            // The list sits 25 below the title's bottom edge; its width spring stays null unless
            // the check above found the first entry too wide.
            bgCont.addComponent(
                    new SpringsPlacing(
                            innerCont,
                            Spring.Centered,//x
                            new Spring(0, 25).setAnchor(lblTitle, enumAnchorType.BOTTOM),//y
                            (width == null ? null : width.Clone()),//width
                            null, null,
                            new Spring(0, 25)//bottom
                            ),
                    innerCont);

            // Spacers go only between entries, so the twelve boxes get eleven spacers and there is
            // no gap after the last one.
            innerCont.addComponent(chkEnUS);
            addSpacer(innerCont);
            chkEnUK = new LanguageCheckBox(Language.EnglishUK);
            chkEnUK.addOnClickEvent(a);
            innerCont.addComponent(chkEnUK);
            addSpacer(innerCont);
            chkHeb = new LanguageCheckBox(Language.Hebrew);
            chkHeb.addOnClickEvent(a);
            innerCont.addComponent(chkHeb);
            addSpacer(innerCont);
            chkGerman = new LanguageCheckBox(Language.German);
            chkGerman.addOnClickEvent(a);
            innerCont.addComponent(chkGerman);
            addSpacer(innerCont);
            chkFrench = new LanguageCheckBox(Language.French);
            chkFrench.addOnClickEvent(a);
            innerCont.addComponent(chkFrench);
            addSpacer(innerCont);
            chkSpanish = new LanguageCheckBox(Language.Spanish);
            chkSpanish.addOnClickEvent(a);
            innerCont.addComponent(chkSpanish);
            addSpacer(innerCont);
            chkPortuguese = new LanguageCheckBox(Language.Portuguese);
            chkPortuguese.addOnClickEvent(a);
            innerCont.addComponent(chkPortuguese);
            addSpacer(innerCont);
            chkRussian = new LanguageCheckBox(Language.Russian);
            chkRussian.addOnClickEvent(a);
            innerCont.addComponent(chkRussian);
            addSpacer(innerCont);
            chkChinese = new LanguageCheckBox(Language.Chinese);
            chkChinese.addOnClickEvent(a);
            innerCont.addComponent(chkChinese);
            addSpacer(innerCont);
            chkJapanese = new LanguageCheckBox(Language.Japanese);
            chkJapanese.addOnClickEvent(a);
            innerCont.addComponent(chkJapanese);
            addSpacer(innerCont);
            chkKorean = new LanguageCheckBox(Language.Korean);
            chkKorean.addOnClickEvent(a);
            innerCont.addComponent(chkKorean);
            addSpacer(innerCont);
            chkArabic = new LanguageCheckBox(Language.Arabic);
            chkArabic.addOnClickEvent(a);
            innerCont.addComponent(chkArabic);

        }

        btnClose = new ImageButton("close-button", "close-button", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
        // The close button has zero top and right springs and no left or bottom spring, which puts
        // it in the popup's top-right corner.
        addComponent(new SpringsPlacing(
                btnClose,
                null, Spring.Zero,
                null, null,
                Spring.Zero, null), btnClose);
        btnClose.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                CreditsCallbackManager.getInstance().hideLanguagePopup();
            }
        });

        // Must come after innerCont is filled, because adjustLang walks its children; this gives
        // every box its current language text before the first display.
        adjustLang();

        adjustSize();
    }

    private void addSpacer(Container innerCont) {
        Label lblSpacer = new Label(" ");
        lblSpacer.setUIID("TransparentLabel");
        // The height is computed once, against the display height at creation time, so a later
        // rotation leaves existing spacers at their old size.
        lblSpacer.setPreferredH(new Spring(0, spacerHeight).getLengthY(Display.getInstance().getDisplayHeight(), null));
        innerCont.addComponent(lblSpacer);
    }

    /**
     * Final, so the constructor's call can never reach a subclass override. Example: 720x1280
     * portrait gives s = 648, so the height is (int)(720*1.2f) = 864 and the width is 648.
     * 1280x720 landscape gives s = 648 for both dimensions.
     */
    public final void adjustSize() {
        int w = Display.getInstance().getDisplayWidth();
        int h = Display.getInstance().getDisplayHeight();
        
        int s = (int) (0.9 * Math.min(w, h));
        if (h > w) {
            setPreferredH((int) (w * 1.2f));
        } else {
            setPreferredH(s);
        }
        setPreferredW(s);
    }

    /**
     * The instanceof test skips the spacer labels between entries; revalidate then re-lays out
     * because new label text can change entry widths.
     */
    public final void adjustLang() {
        for (int i = 0; i < innerCont.getComponentCount(); i++) {
            if (innerCont.getComponentAt(i) instanceof LanguageCheckBox) {
                ((LanguageCheckBox) innerCont.getComponentAt(i)).adjustLang();
            }
        }
        this.revalidate();
    }

}
