/*
 * Builds a square popup that offers a one-time discounted purchase. The constructor lays out a
 * confirm button, a close button and an inner container on a springs layout, and the inner
 * container paints the title and message text itself. Background, bottom gap and close-button
 * images depend on whether the running app is one of two listed app IDs. Both buttons leave
 * dismissal to the credits callback manager's hideSalePopup, and the confirm button first starts
 * the discounted purchase. The two price fields are filled on a background thread started by the
 * constructor, and the painting code here never reads them.
 */
package common.Popups;

import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Font;
import com.codename1.ui.Graphics;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.layouts.Layout;
import com.codename1.ui.plaf.Style;

import common.Controls.ImageButton;
import common.Credits.Activator;
import common.Credits.BalanceManager;
import common.Credits.CreditsCallbackManager;
import common.Credits.ICallbackHandler;
import common.Display.MathFontManager;
import common.Display.PaintedPopup;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Display.Springs.enumAnchorType;
import common.Management.AppInfo;
import common.Management.enumAppID;
import common.MathDisplay.AbsGraphics.GraphicsHolder;
import common.MathMagics.Controls.ColorPainter;
import common.Utilities.TextLayout;
import common.Utilities.Utils;

/**
 * Its side is 90% of the shorter display side. Title and message are plain fields read at paint
 * time, so a change shows up on the next repaint.
 */
public class SalePopup extends Container {
    private String title = "title";
    private String message = "Error purchasing item";
    Button btnYes = null;
    Button btnNo = null;
    InnerContainer innerCont = null;
    SpringsPlacing innerSP = null;
    String salePrice = null;
    String regularPrice = null;
    private ImageButton btnClose;

    public SalePopup() {
        // These replace the field defaults, so setTitle and setMessage only take effect when
        // called after construction.
        title = "Like yHomework?";
        message = "Purchase unlimited credits in 20% discount, one time offer!";
        // Prices are fetched off the UI thread
        new Thread(new Runnable() {
            public void run() {
                salePrice = BalanceManager.getPriceLifetime();
                regularPrice = BalanceManager.getPriceSale();
            }
        }).start();        
        setFocusable(true);
        setScrollableX(false);
        setScrollableY(false);
        setLayout(new SpringsLayout());
        // The flat style, the corner close button and the minimum bottom gap apply only to the two
        // listed app IDs; any other app gets a painted or styled background.
        boolean algebraSolver = false;
        if ((AppInfo.getInstance().getCurrentAPP()==enumAppID.YHOMEWORK) || (AppInfo.getInstance().getCurrentAPP()==enumAppID.ALGEBRAIN)) {
            algebraSolver = true;
        }        
                        
        int bottomGap;
        if (algebraSolver) {
            setUIID("popupBG_flat");
            // The confirm button's gap comes from a Spring resolved against the display height and
            // is raised to at least 10 pixels on short screens.
            bottomGap = (new Spring(0.0f,25)).getLengthY(Display.getInstance().getDisplayHeight(),null);
            if (bottomGap < 10) {
                bottomGap = 10;
            }
        } else {
            setUIID("TransparentLabel");
            // The background painter is set on the style for all modes. With Utils.useStyle it is
            // a ColorPainter with shadow offsets of 10 device-scaled pixels; otherwise it is a
            // PaintedPopup, whose own bottom margin becomes the button gap.
            Style style = Utils.getStyleAllModes(this);
            if (Utils.useStyle) {
                int shadowSize = enumDeviceSize.pixelsOnDevice(10);
                style.setBgPainter(new ColorPainter(0xffffff,
                        0,0,-shadowSize,shadowSize,shadowSize,-shadowSize));
                bottomGap = enumDeviceSize.pixelsOnDevice(25);
            } else {
                PaintedPopup p = new PaintedPopup(null);
                style.setBgPainter(p);
                bottomGap = p.bottomMargin();
            }
        }     
        
        btnYes = new ImageButton("Ok_button", "Ok_button_H", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
        // btnYes has to exist before the inner container's placing is built, because that placing
        // anchors its bottom to the top of btnYes.
        addComponent(new SpringsPlacing(
                btnYes,
                Spring.Centered,
                null,
                null,
                null,
                null,
                Spring.FromPixels(bottomGap)
            ), btnYes);  
        // The handler records the press, starts the discounted purchase and then asks the callback
        // manager to hide the popup; the popup never removes itself.
        btnYes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                Activator.purchase("LifetimeButtonPressed");
                BalanceManager.purchaseAppDiscount();
                ICallbackHandler cbManager = CreditsCallbackManager.getInstance();
                cbManager.hideSalePopup();
            }        
        });
                 
        innerCont = new InnerContainer(new SpringsLayout(), algebraSolver);
        // The text area keeps at least 10 pixels from three edges, and its remaining spring is
        // anchored to the top edge of btnYes, so moving the button moves the text.
        innerSP = new SpringsPlacing(                
                innerCont,
                (new Spring(0.0f,0).setMin(10)),
                (new Spring(0.0f,0).setMin(10)),
                null,
                null,
                (new Spring(0.0f,0).setMin(10)),
                (new Spring(0.0f,25).setAnchor(btnYes,enumAnchorType.TOP))
            );
        addComponent(innerSP,innerCont);
        innerCont.setFocusable(true);
        innerCont.setScrollableX(false);
        innerCont.setScrollableY(false);
        
        // For the flat style the close button sits flush in the corner with zero springs;
        // otherwise it is inset by Spring(0,25) on both of its sides.
        if (algebraSolver) {
            btnClose = new ImageButton("close-button", "close-button", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
            addComponent(new SpringsPlacing(
                    btnClose,
                    null,
                    Spring.Zero,
                    null,
                    null,
                    Spring.Zero,
                    null
                ), btnClose);                        
        } else {
            btnClose = new ImageButton("x-close", "x-close-sel", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
            addComponent(new SpringsPlacing(
                    btnClose,
                    null,
                    new Spring(0.0f,25),
                    null,
                    null,
                    new Spring(0.0f,25),
                    null
                ), btnClose);             
        }                
        
        btnClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onClose();
            }
        });      
        
        int w = Display.getInstance().getDisplayWidth();
        int h = Display.getInstance().getDisplayHeight();        
        // For example, on a 720x1280 display s = (int)(0.9*720) = 648, so the popup asks for
        // 648x648.
        int s = (int) (0.9*(double)Math.min(w, h));
        setPreferredH(s);
        setPreferredW(s);
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public void setMessage(String message) {
        this.message = message;
    }
    
    /**
     * This is the same hide route as the confirm button, without any purchase.
     */
    public void onClose() {
        ICallbackHandler cbManager = CreditsCallbackManager.getInstance();
        cbManager.hideSalePopup();
    }
    
    public void setVisible(boolean val) {
        super.setVisible(val);
    }
    
    
    /**
     * Draws text directly instead of holding child labels. The algebraSolver flag is stored, but
     * this paint method does not read it.
     */
    class InnerContainer extends Container {
        boolean algebraSolver = true;
        
        public InnerContainer(Layout layout, boolean algebraSolver) {
            super(layout);
            this.algebraSolver = algebraSolver;
        }
        public void paint(Graphics g) {
            // Text is drawn after super.paint so it lands above the children. The graphics state
            // is pushed here and popped at the end so the font and color changes stay inside this
            // method.
            super.paint(g);                    
            GraphicsHolder gh = new GraphicsHolder(g);                    
            Utils.pushState(gh);
            
            Rectangle rect = getBounds();
            Font font = enumDeviceSize.getCreditsFont().font;           
            g.setFont(font);
            g.setColor(0xffffff);

            float lineGap = 1.0F;
            // The title's first line sits one font height down and is centred using its measured
            // string width.
            int y = 0 + font.getHeight();
            if (title != null) {
                g.drawString(title,
                        rect.getX()+(rect.getSize().getWidth()/2) - font.stringWidth(title)/2,                        
                        y);                
            }        
            // With lineGap 1.0 the message starts two font heights below the title line; for a
            // 20-pixel font, y goes from 20 to 60.
            y += font.getHeight() * (1 + lineGap);
            int yStop = rect.getY() + rect.getHeight();
            
            // The message uses the math font one size step below the device's current math font
            // number.
            font = MathFontManager.getFont(enumDeviceSize.getMathFontNum()-1).font;
            g.setFont(font);
            if (message != null) {
                // The message is wrapped into the rectangle that runs from y down to the
                // container's bottom edge, with a line spacing of one font height.
                TextLayout tl = TextLayout.layoutTextInRect(
                        message, 
                        font,
                        0xffffff,
                        (int) (font.getHeight() * lineGap),
                        new Rectangle(rect.getX(), y, rect.getWidth(), yStop-y),
                        4,
                        4);
                tl.paint(g);
                
            }            
            Utils.popState(gh);                                
        } 
    }    
}
