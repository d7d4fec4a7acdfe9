/*
 * Builds a rating popup with a five-star control and an OK button on an image background, and the
 * image's size sets the popup's preferred size. OK starts disabled and is enabled by the first
 * change reported by the star control. Pressing OK hides the popup, records the rating through
 * RateTimingManager, and then opens a follow-up message chosen by the score. The close button
 * hides the popup through the equations form and records nothing.
 */
package com.NorlaBex.Popups;

import com.NorlaBex.General.SolverAppManager;
import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.plaf.Style;

import common.Controls.FiveStarsCtrl;
import common.Controls.ImageButton;
import common.Credits.Activator;
import common.Display.Scaleable.ImagePainter;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Display.Springs.enumAnchorType;
import common.Mail.enumMsgIcon;
import common.MathMagics.Management.RateTimingManager;
import common.Popups.PopupBase;
import common.Utilities.Utils;

public class SolverRatePopup extends PopupBase {
    private ImageButton btnOK;
    private FiveStarsCtrl fiver;

    public SolverRatePopup() {
        super(true);
        
        setFocusable(true);
        setScrollableX(false);
        setScrollableY(false);
        setLayout(new SpringsLayout());
        setUIID("TransparentLabel");
        // The RatePopup image is the background painter for every style mode, and its preferred
        // width and height become this popup's preferred size at the end of the constructor.
        ImagePainter painter = new ImagePainter("RatePopup", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
        Style style = Utils.getStyleAllModes(this);
        style.setBgPainter(painter);
        
        innerCont = new Container(new SpringsLayout());
        
        // Inner container is horizontally centered, with minimum spring values of 10 at the top
        // and right and 20 at the bottom.
        addComponent(new SpringsPlacing(innerCont, Spring.Centered, new Spring(0f, 0f).setMin(10), null, null, new Spring(0f, 0f).setMin(10), new Spring(0f, 0f).setMin(20)), innerCont);

        // A transparent one-space button stretched to all four edges of the inner container; it is
        // added before the OK button and stars, so those are placed over it.
        Button bg = new Button(" ");
        bg.setUIID("TransparentLabel");
        
        innerCont.addComponent(new SpringsPlacing(bg, Spring.Zero, Spring.Zero, null, null, Spring.Zero, Spring.Zero), bg);
        
        btnClose = new ImageButton("close-button", "close-button", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
        addComponent(new SpringsPlacing(btnClose, null, Spring.Zero, null, null, Spring.Zero, null), btnClose);
        
        btnClose.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt) {
                onClose();
            }        
        });
        
        btnOK = new ImageButton("Ok_button", "Ok_button_H", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
        btnOK.setDisabledImage("Ok_button_dis");        
        // OK starts disabled and shows its disabled image, so a rating cannot be submitted before
        // the stars are changed.
        btnOK.setEnabled(false);
                
        innerCont.addComponent(new SpringsPlacing(btnOK, Spring.Centered, null, null, null, null, new Spring(0f, 20f)), btnOK);
        
        btnOK.addActionListener(new ActionListener(){
            // fiver is assigned further down the constructor, but this listener reads it only when
            // OK is clicked, after construction has finished.
            public void actionPerformed(ActionEvent ae) {
                SolverAppManager.getInstance().equationsForm.hideRatePopup();
                RateTimingManager.rate();

                // Only a score of exactly 5 offers the store route through Activator.rateNow;
                // every other score offers feedback by email through MenuPopup.onEmail.
                if (fiver.getScore() == 5){
                    SolverAppManager.getInstance().equationsForm.showMessagePopup("Awesome!", "Go to the store?", enumMsgIcon.Virgil, true, new Runnable(){
                        @Override
                        public void run(){
                            Activator.rateNow();
                        }
                    }, null);
                }
                else{
                    SolverAppManager.getInstance().equationsForm.showMessagePopup("Thank you!", "Give us feedback?", enumMsgIcon.Virgil, true, new Runnable(){
                        @Override
                        public void run(){
                            MenuPopup.onEmail();
                        }
                    }, null);
                }
            }        
        });
                
        fiver = new FiveStarsCtrl();
        
        // Any change in the stars enables OK; the relayout lets the button redraw with its enabled
        // image.
        fiver.addOnChangeListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt) {
                SolverRatePopup.this.btnOK.setEnabled(true);
                SolverRatePopup.this.revalidate();
            }        
        });
                
        // Stars are centered horizontally just above OK, with their bottom spring anchored to the
        // button's top edge.
        innerCont.addComponent(new SpringsPlacing(fiver, Spring.Centered, null, null, null, null, new Spring(0f, 20f).setAnchor(btnOK, enumAnchorType.TOP)), fiver);        
                
        setPreferredH(painter.getPrefferedHeight());
        setPreferredW(painter.getPrefferedWidth());
    }

    /**
     * Portrait displays get a height of 1.2 times the width, while landscape or square ones get a
     * square of 90 percent of the shorter side; on 1080 by 1920 that gives width 972 and height
     * 1296. The constructor does not call this, so the image-based size holds until a caller does.
     */
    public final void adjustSize(){        
        int w = Display.getInstance().getDisplayWidth();
        int h = Display.getInstance().getDisplayHeight();
        int s = (int)(.9 * Math.min(w,h));
        
        if (h > w){
            setPreferredH((int)(w * 1.2f));
        }
        else{
            setPreferredH(s);
        }
        
        setPreferredW(s);                
    }
    
    /**
     * Hides through the equations form without calling RateTimingManager.rate, so closing records
     * no rating.
     */
    @Override
    public void onClose(){
        SolverAppManager.getInstance().equationsForm.hideRatePopup();
    }

    /**
     * Supplies a plain SpringsLayout container, the same kind the constructor builds for
     * innerCont.
     */
    @Override
    protected Container createInnerCont() {
        return new Container(new SpringsLayout());
    }
}
