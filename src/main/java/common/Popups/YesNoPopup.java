/*
 * Builds a square yes/no popup. The constructor places the Yes and No buttons above a bottom gap,
 * the inner container above them and a close button, with the styling chosen by the running app
 * ID. Yes, No, close and the countdown each stop the timer and ask the credits callback manager to
 * hide the popup; Yes, No and timeout then run their callback if one is set and swallow any
 * exception it throws. show() arms a repeating one-second UITimer on the popup's form when the
 * message has a "<time>" placeholder; each tick pushes the decreasing count into the inner
 * container and repaints. The inner container localizes the title and message on every paint, then
 * either wraps the message over its whole area or splits that area into text at the bottom and the
 * chosen icon image above.
 */
package common.Popups;

import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Font;
import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.layouts.Layout;
import com.codename1.ui.plaf.Style;
import com.codename1.ui.plaf.UIManager;
import com.codename1.ui.util.UITimer;

import common.Controls.ImageButton;
import common.Credits.CreditsCallbackManager;
import common.Credits.ICallbackHandler;
import common.Display.PaintedPopup;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Display.Springs.enumAnchorType;
import common.Mail.enumMsgIcon;
import common.Management.AppInfo;
import common.Management.enumAppID;
import common.MathDisplay.AbsGraphics.GraphicsHolder;
import common.MathMagics.Controls.ColorPainter;
import common.Utilities.TextLayout;
import common.Utilities.Utils;

/**
 * Callbacks can be passed to the constructor or replaced later through the setters; they are read
 * only when a button or the timer fires.
 */
public class YesNoPopup extends Container {
    private String title = "title";
    private String message = "Error purchasing item";
    private enumMsgIcon icon = enumMsgIcon.None;
    /**
     * These are candidate image resources for each icon kind. Index 0 is the fallback, and each
     * later entry that fits replaces the current choice, so when several fit, the last fitting one
     * in list order wins.
     */
    private final String[] presents = {"/present1.png","/present2.png","/present3.png","/present4.png"};
    private final String[] questions = {"/QuestionMark_6.png","/QuestionMark_3.png","/QuestionMark.png","/QuestionMark_800.png",
        "/question_mark_small2.png",
        "/question_mark_small.png",
        "/question_mark_med.png",
        "/question_mark_large.png",        
    };
    private final String[] virgil = {"/happy4.png"};
    private final String[] virgilDisappointed = {"/throwingpaper12.png"};
    ImageButton btnYes = null;
    ImageButton btnNo = null;
    InnerContainer innerCont = null;
    SpringsPlacing innerSP = null;
    Runnable onYes = null;
    Runnable onNo = null;
    Runnable onTimeout = null;
    UITimer timer = null;
    /**
     * The outer count is changed only by the timer callback; InnerContainer keeps its own copy,
     * which the timer updates through setSecsToGo.
     */
    int secsToGo = 5;
    private ImageButton btnClose;

    public YesNoPopup(String title_, String message_, enumMsgIcon icon_, Runnable onYes_, Runnable onNo_, Runnable onTimeout_) {
        this.title = title_;
        this.message = message_;
        icon = icon_;
        onYes = onYes_;
        onNo = onNo_;
        onTimeout = onTimeout_;
        setFocusable(true);
        setScrollableX(false);
        setScrollableY(false);
        setLayout(new SpringsLayout());
        // The flat style, the minimum gap and the corner close button apply only to the two listed
        // app IDs.
        boolean algebraSolver = false;
        if ((AppInfo.getInstance().getCurrentAPP()==enumAppID.YHOMEWORK) || (AppInfo.getInstance().getCurrentAPP()==enumAppID.ALGEBRAIN)) {
            algebraSolver = true;
        }        
                
        int bottomGap = 0;
        if (algebraSolver) {
            setUIID("popupBG_flat");
            // This gap comes from a Spring resolved against the display height and is raised to at
            // least 10 pixels.
            bottomGap = (new Spring(0.0f,25)).getLengthY(Display.getInstance().getDisplayHeight(),null);
            if (bottomGap < 10) {
                bottomGap = 10;
            }
        } else if (Utils.useStyle) {
            // With Utils.useStyle the ContentContainer UIID supplies the background and bottomGap
            // stays 0.
            setUIID("ContentContainer");
        } else {
            setUIID("TransparentLabel");
            Style style = Utils.getStyleAllModes(this);
            if (Utils.useStyle) {
                int shadowSize = enumDeviceSize.pixelsOnDevice(10);
                style.setBgPainter(new ColorPainter(0xffffff,
                        0,0,-shadowSize,shadowSize,shadowSize,-shadowSize));
            } else {
                // Otherwise a PaintedPopup without its default extra option is installed for all
                // style modes, and its bottom margin becomes the button gap.
                PaintedPopup p = new PaintedPopup(null, false);
                style.setBgPainter(p);
                bottomGap = p.bottomMargin();
            }
        }                
        
        btnYes = new ImageButton("btnYes", "btnYes-sel", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
        // Yes and No share Spring(50,12) but in different slots of their placings, which spreads
        // them apart along the same bottom gap.
        addComponent(new SpringsPlacing(
                btnYes,
                null,
                null,
                null,
                null,
                new Spring(50.0f, 12.0f),
                Spring.FromPixels(bottomGap)
            ), btnYes);  
        btnYes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // The timer is stopped and the popup hidden before onYes runs, so a slow or
                // failing callback cannot leave the countdown ticking.
                stopTimer();
                ICallbackHandler cbManager = CreditsCallbackManager.getInstance();
                cbManager.hideYesNoPopup();
                if (onYes != null) {
                    try {
                        onYes.run();
                    } catch (Exception ex) {                        
                    }
                }
            }        
        });            
        
        btnNo = new ImageButton("btnNo", "btnNo-sel", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
        addComponent(new SpringsPlacing(
                btnNo,
                new Spring(50.0f, 12.0f),
                null,
                null,
                null,
                null,
                Spring.FromPixels(bottomGap)
            ), btnNo);
        btnNo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // The No handler mirrors the Yes handler, running onNo instead.
                stopTimer();
                ICallbackHandler cbManager = CreditsCallbackManager.getInstance();
                cbManager.hideYesNoPopup();
                if (onNo != null) {
                    try {
                        onNo.run();
                    } catch (Exception ex) {
                    }
                }
            }        
        });   
                
        innerCont = new InnerContainer(new SpringsLayout(), algebraSolver);
        // The text area is anchored only to the top of btnYes; btnNo's position does not affect
        // it.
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
        
        // The flat style puts the close button flush in the corner; other apps inset it by
        // Spring(0,25) on both of its sides.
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
        // For example, on a 1080x1920 display s = (int)(0.9*1080) = 972, giving a 972x972 popup.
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
    
    public void setMsgIcon(enumMsgIcon icon_) {
        icon = icon_;
    }
    
    /**
     * No handler in this class calls this method. It stops the countdown like onClose but hides
     * through the message-popup route.
     */
    public void onOK() {
        ICallbackHandler cbManager = CreditsCallbackManager.getInstance();        
        cbManager.hideMessagePopup();
        stopTimer();                
    }
    
    /**
     * The close button and the timeout both use this method: it hides the popup first, then
     * cancels and clears the timer, and it never runs onNo.
     */
    public void onClose() {
        ICallbackHandler cbManager = CreditsCallbackManager.getInstance();        
        cbManager.hideYesNoPopup();
        stopTimer();
    }
    
    @Override
    public void setVisible(boolean val) {
        super.setVisible(val);
    }
    
    public void setOnYes(Runnable onYes) {
        this.onYes = onYes;
    }    
    
    public void setOnNo(Runnable onNo) {
        this.onNo = onNo;
    }    
    
    public void setOnTimeout(Runnable onTimeout) {
        this.onTimeout = onTimeout;
    }        
    
    public void show() {
        setVisible(true);
        setFocusable(true);
        setEnabled(true);            
        // A "<time>" placeholder in the message starts a countdown that closes the popup
        if (message.indexOf("<time>") >= 0) {
            // The count resets to 5 on every show, so reopening restarts the countdown from the
            // start.
            secsToGo = 5;
            timer = new UITimer(new Runnable() { 
                public void run() {
                    // Trace: over five ticks the count goes 5, 4, 3, 2, 1, 0, repainting each new
                    // value; the sixth tick, about six seconds after show, sees 0 and closes. The
                    // timer is cancelled first so no further tick fires while onClose and
                    // onTimeout run.
                    if (secsToGo <= 0) {
                        timer.cancel();
                        onClose();
                        if (onTimeout != null) {
                            try {
                                onTimeout.run();
                            } catch (Exception ex) {                        
                            }
                        }
                    } else {
                        secsToGo--;
                        innerCont.setSecsToGo(secsToGo);
                        repaint();
                    }
                }
            }); 
            // The timer repeats every 1000 ms and is bound to the form that holds this popup.
            timer.schedule(1000, true, this.getComponentForm());                    
        }
    }    

    
    /**
     * Can be called with no timer running; in every case timer ends up null, so a later show()
     * creates a fresh one.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }    

    class InnerContainer extends Container {
        boolean algebraSolver = true;
        /**
         * The copy starts at 5 so the first paint, before any tick, matches the value set by
         * show().
         */
        int secsToGo = 5;
        
        public void setSecsToGo(int val) { secsToGo = val; }
        
        public InnerContainer(Layout layout, boolean algebraSolver) {
            super(layout);
            this.algebraSolver = algebraSolver;
        }
        public void paint(Graphics g) {
            // Drawing happens after super.paint so it sits above any children, and the graphics
            // state is pushed and popped around it.
            super.paint(g);                    
            // Title and message are drawn as the current language's bundle has them.
            String title = UIManager.getInstance().localize(YesNoPopup.this.title, YesNoPopup.this.title);
            String message = UIManager.getInstance().localize(YesNoPopup.this.message, YesNoPopup.this.message);
            GraphicsHolder gh = new GraphicsHolder(g);                    
            Utils.pushState(gh);
            
            Rectangle rect = getBounds();
            Font font = enumDeviceSize.getCreditsFont().font;           
            g.setFont(font);
            g.setColor(0xffffff);

            float lineGap = 1.0F;
            int y = 0 + font.getHeight();
            if (title != null) {
                g.drawString(title,
                        rect.getX()+(rect.getSize().getWidth()/2) - font.stringWidth(title)/2,                        
                        y);                
            }        
            // With lineGap 1.0 the body starts two font heights below the title line; for a
            // 20-pixel font, y goes from 20 to 60.
            y += font.getHeight() * (1 + lineGap);
            int yStop = rect.getY() + rect.getHeight();
            
            g.setFont(font);
            // With no icon, the whole area below the title holds the wrapped message, with
            // "<time>" replaced by the current count.
            if (icon == null || icon == enumMsgIcon.None) {
                if (message != null) {
                    String msg = message;    
                    msg = Utils.replace(msg, "<time>", Integer.toString(secsToGo));
                    TextLayout tl = TextLayout.layoutTextInRect(
                            msg, 
                            font,
                            0xffffff,
                            (int) (font.getHeight() * lineGap),
                            new Rectangle(rect.getX(), y, rect.getWidth(), yStop-y),
                            4,
                            4);
                    tl.paint(g);
                }            
            } else {                
                Rectangle picRect;
                if (message != null) {
                    String msg = message;    
                    msg = Utils.replace(msg, "<time>", Integer.toString(secsToGo));
                    // Lines are counted over the full area below the title, so the text block's
                    // height can be reserved at the bottom; a negative count is treated as one
                    // line.
                    int linesNum = TextLayout.countLines(
                            msg,
                            font,
                            (int) (font.getHeight() * lineGap),
                            new Rectangle(rect.getX(), y, rect.getWidth(), yStop-y),
                            4
                            );
                    if (linesNum < 0) {
                        linesNum = 1;
                    }
                    // For example, 3 lines in a 20-pixel font reserve 3 * (int)(20 * 2.0) = 120
                    // pixels.
                    int textHeight = linesNum * (int) (font.getHeight() * (1 + lineGap));
    
                    // The message sits at the bottom, the picture fills the space above it
                    if (algebraSolver) {
                        TextLayout tl = TextLayout.layoutTextInRect(
                                msg, 
                                font,
                                0xffffff,
                                (int) (font.getHeight() * lineGap),
                                new Rectangle(rect.getX(), yStop-textHeight, rect.getWidth(), textHeight+1),
                                4,
                                4);                                            
                        tl.paint(g);
                    } else {                        
                        // For apps outside the two listed IDs, the text block is raised further by
                        // Spring(0,25) resolved against the display height.
                        TextLayout tl = TextLayout.layoutTextInRect(
                            msg, 
                            font,
                            0xffffff,
                            (int) (font.getHeight() * lineGap),
                            new Rectangle(rect.getX(), yStop-textHeight-(new Spring(0.0f,25)).getLengthY(Display.getInstance().getDisplayHeight(),null), rect.getWidth(), textHeight+1),
                            4,
                            4);                       
                        tl.paint(g);
                    }
                    // The picture gets the height left between the title area and the reserved
                    // text; without a message it gets the whole area below the title.
                    picRect = new Rectangle(rect.getX(), y, rect.getWidth(), yStop-textHeight-y);         
                } else {
                    picRect = new Rectangle(rect.getX(), y, rect.getWidth(), yStop-y);
                }       
                
                String[] picNames = null;
                // Each icon kind maps to its candidate list; any other value gets an empty list.
                if (icon == enumMsgIcon.Present) {
                    picNames = presents;
                } else if (icon == enumMsgIcon.Question) {
                    picNames = questions;
                } else if (icon == enumMsgIcon.Virgil) {
                    picNames = virgil;
                } else if (icon == enumMsgIcon.VirgilDisappointed) {
                    picNames = virgilDisappointed;
                } else {
                    picNames = new String[0];
                }                 
                // Use the largest listed image that still fits the picture area
                Image image = Utils.loadImage(picNames[0]).image;
                // A candidate that fails to load is ignored and the current choice stays. A later
                // fitting image replaces an earlier one whatever its size, and index 0 is kept
                // even when it does not fit.
                for (int i=1; i < picNames.length; i++) {
                    Image tmpImage = null;
                    try {
                        tmpImage = Utils.loadImage(picNames[i]).image;
                    } catch (Exception ex) {                        
                    }
                    if (tmpImage != null) {
                        if ((tmpImage.getWidth() <= picRect.getWidth()) && (tmpImage.getHeight() <= picRect.getHeight())) {
                            image = tmpImage;
                        }
                    }
                }
                Utils.drawImageInRect(g, image, picRect);                                                 
            }
            // Restores the graphics state pushed at the start of paint.
            Utils.popState(gh);                                
        } 
    }    
}
