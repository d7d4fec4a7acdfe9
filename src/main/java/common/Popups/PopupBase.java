/*
 * Provides the common frame for springs-laid-out popups: the constructor asks the subclass for its
 * content through createInnerCont, then sets the background and margins from AppSkin and
 * Utils.useStyle. It insets the content inside those margins and, when asked, adds a close button
 * that calls the subclass's onClose. The empty pointer handlers mean presses on the popup body
 * itself do nothing.
 */
package common.Popups;

import com.codename1.ui.Button;
import com.codename1.ui.Container;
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

public abstract class PopupBase extends Container {

    protected Container innerCont = null;
    protected SpringsPlacing innerSP = null;
    /**
     * Margins stay 0 for the solver skin, where the flat background needs no inset beyond the
     * fixed 10 pixels.
     */
    protected int bottomMargin = 0;
    protected int topMargin = 0;
    protected int leftMargin = 0;
    protected int rightMargin = 0;

    protected Button btnClose;

    /**
     * Called from the base constructor, before the subclass's own field initializers and
     * constructor body have run, so it must not rely on subclass fields.
     */
    protected abstract Container createInnerCont();

    public PopupBase( boolean hasCloseBtn) {
        
        setFocusable(true);
        setScrollableX(false);
        setScrollableY(false);
        setGrabsPointerEvents(true);
        
        setLayout(new SpringsLayout());
        
        innerCont = createInnerCont();
        innerCont.setGrabsPointerEvents(true);

        if (AppSkin.current == AppSkin.solver){
            setUIID("popupBG_flat");
        } else {
            setUIID("TransparentLabel");
            Style style = Utils.getStyleAllModes(this);
            if (Utils.useStyle){
                int shadowSize = enumDeviceSize.pixelsOnDevice(10);
                style.setBgPainter(new ColorPainter(0xffffff, 0, 0, -shadowSize, shadowSize, shadowSize, -shadowSize));
                // One device-scaled gap serves as the margin on all four sides of the white
                // shadowed background.
                int gap = enumDeviceSize.pixelsOnDevice(25);
                bottomMargin = gap;
                topMargin = gap;
                leftMargin = gap;
                rightMargin = gap;
            } else {
                PaintedPopup p = new PaintedPopup(null);
                style.setBgPainter(p);
                topMargin = p.topMargin();
                bottomMargin = p.bottomMargin();
                leftMargin = p.leftMargin();
                rightMargin = p.rightMargin();
            }
        }

        // The content keeps margin plus 10 pixels on each side; with a 25-pixel gap that is at
        // least 35 pixels.
        innerSP =new SpringsPlacing(innerCont, 
                new Spring(0,0).setMin(leftMargin+10), new Spring(0,0).setMin(topMargin+10),
                null, null, 
                new Spring(0,0).setMin(rightMargin+10), new Spring(0,25).setMin(bottomMargin+10)
                );
        addComponent(innerSP, innerCont);
        innerCont.setFocusable(true);
        innerCont.setScrollableX(false);
        innerCont.setScrollableY(false);

        if (hasCloseBtn) {
            if (AppSkin.current == AppSkin.solver){
                // This branch runs only for the solver skin, so s is always close-button here.
                String s;
                if (AppSkin.current == AppSkin.solver)
                    s = "close-button";
                else s = "x-close";
                btnClose = new ImageButton(s, s, enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
                addComponent(new SpringsPlacing(btnClose, null, Spring.Zero, null, null, Spring.Zero, null), btnClose);
            } else {
                btnClose = ButtonsFactory.getInstance().createCloseButton();
                // Non-solver close button is inset from the top-right corner by a spring length.
                addComponent(new SpringsPlacing(btnClose, null, new Spring(0, 25), null, null, new Spring(0, 25), null), btnClose);
            }

            btnClose.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    onClose();
                }
            });
        }
    }

    /**
     * handle closing of popup - hide
     */
    public abstract void onClose();

    /**
     * Empty overrides swallow presses, drags and releases on the popup's own surface.
     */
    @Override
    public void pointerPressed(int x, int y) {
    }

    @Override
    public void pointerDragged(int x, int y) {
    }

    @Override
    public void pointerReleased(int x, int y) {
    }
}
