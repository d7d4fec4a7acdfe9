/*
 * Abstract base for solver popups that wraps an inner container, supplied by the subclass, in a
 * non-scrolling SpringsLayout frame and can add a close button. The skin decides the frame. The
 * solver skin uses a flat background with the inner container kept at least 10 from each edge.
 * Other skins use either a white ColorPainter with a shadow or a PaintedPopup whose own margins
 * set the inset. Subclasses supply createInnerCont, which is called inside this constructor, and
 * onClose, which the close button invokes.
 */
package com.NorlaBex.Popups;

import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.plaf.Style;

import common.Controls.ButtonsFactory;
import common.Controls.ImageButton;
import common.Display.AppSkin;
import common.Display.PaintedPopup;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.MathMagics.Controls.ColorPainter;
import common.Utilities.Utils;

public abstract class SolverPopupBase extends Container{

    protected Container innerCont;
    protected Button btnClose;

    /**
     * When hasCloseBtn is false, btnClose is never assigned and stays null, so subclass code must
     * check it before use.
     */
    public SolverPopupBase(boolean hasCloseBtn){
        setFocusable(true);
        setScrollableX(false);
        setScrollableY(false);
        setLayout(new SpringsLayout());
        // Runs before any subclass field initializer or constructor body, so an override must not
        // depend on subclass fields being set.
        innerCont = createInnerCont();
        if (AppSkin.current == AppSkin.solver){
            setUIID("popupBG_flat");
            addComponent(new SpringsPlacing(innerCont,
                    new Spring(0f, 0f).setMin(10),
                    new Spring(0f, 0f).setMin(10),
                    null,
                    null,
                    new Spring(0f, 0f).setMin(10),
                    new Spring(0f, 0f).setMin(10)),
                    innerCont);
        }
        else{
            setUIID("TransparentLabel");

            Style style = Utils.getStyleAllModes(this);

            if (Utils.useStyle){
                // Shadow extent is 10 converted to device pixels, and the inner container is kept
                // at least 25 from every edge of the shadowed background.
                int shadowSize = enumDeviceSize.pixelsOnDevice(10);
                style.setBgPainter(new ColorPainter(0xffffff,0,0, -shadowSize,shadowSize,shadowSize,-shadowSize));
                addComponent(new SpringsPlacing(innerCont,
                        new Spring(0f, 0f).setMin(25),
                        new Spring(0f, 0f).setMin(25),
                        null,
                        null,
                        new Spring(0f, 0f).setMin(25),
                        new Spring(0f, 50f).setMin(25)),
                        innerCont);
            }
            else{
                // Each inner spring's minimum comes from the PaintedPopup's margin on that side,
                // so content stays inside the painted shape.
                style.setMargin(25,25,25,25);
                PaintedPopup painter = new PaintedPopup(null,false);
                style.setBgPainter(painter);
                addComponent(new SpringsPlacing(innerCont,
                        new Spring(0f, 0f).setMin(painter.leftMargin()),
                        new Spring(0f, 0f).setMin(painter.topMargin()),
                        null,
                        null,
                        new Spring(0f, 0f).setMin(painter.rightMargin()),
                        new Spring(0f, 50f).setMin(painter.bottomMargin())),
                        innerCont);

            }
        }

        innerCont.setFocusable(true);
        innerCont.setScrollableX(false);
        innerCont.setScrollableY(false);

        if (hasCloseBtn){
            if (AppSkin.current == AppSkin.solver){
                String s;
                if (AppSkin.current == AppSkin.solver){
                    s = "close-button";
                }
                else{
                    s = "x-close";
                }
                btnClose = new ImageButton(s, s, enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
                // Zero top and right springs put the close button flush in the top right corner.
                addComponent(new SpringsPlacing(btnClose, null, Spring.Zero, null, null, Spring.Zero, null), btnClose);
            }
            else{
                btnClose = ButtonsFactory.getInstance().createCloseButton();
                addComponent(new SpringsPlacing(btnClose, null, new Spring(0f, 25f), null,null,new Spring(0f, 25f),null), btnClose);
            }

            btnClose.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent evt) {
                    onClose();
                }
            });
        }

        // Square preferred size of 90 percent of the shorter display side, e.g. 972 by 972 on a
        // 1080 by 1920 display.
        int w = Display.getInstance().getDisplayWidth();
        int h = Display.getInstance().getDisplayHeight();
        int s = (int)(.9 * Math.min(w,h));

        setPreferredH(s);

        setPreferredW(s);
    }

    /**
     * Called once during construction; the returned container is then placed and made focusable
     * and non-scrolling by the base.
     */
    protected abstract Container createInnerCont();
    /**
     * Invoked by btnClose when the popup was built with one; each implementation decides how the
     * popup is dismissed.
     */
    public abstract void onClose();       
}
