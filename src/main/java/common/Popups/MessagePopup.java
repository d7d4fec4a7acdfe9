/*
 * Builds a square popup that shows a localized title, a wrapped message and an optional picture,
 * with an OK button, a pointing finger beside it and a close button, all placed by springs. The
 * constructors choose the background and bottom gap from the running app and Utils.useStyle. The
 * inner container paints the text and picture on every paint pass, reading the outer title,
 * message, icon and bigFontTitle fields, so setter changes appear on the next repaint. OK and
 * close both hide the popup through CreditsCallbackManager and then run the callbacks, logging any
 * exception they throw instead of passing it on.
 */
package common.Popups;

import com.codename1.ui.Button;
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

import common.Controls.ButtonsFactory;
import common.Controls.ImageButton;
import common.Controls.RightFingerCtrl;
import common.Credits.CreditsCallbackManager;
import common.Database.PadLogger;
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
import common.MathMagics.Controls.RobotoButton;
import common.Utilities.TextLayout;
import common.Utilities.Utils;

public class MessagePopup extends Container{
    private String title = "title", message= "Error purchasing item"; 
    private enumMsgIcon icon = enumMsgIcon.None;
    /**
     * Picture lists per icon kind: paint always starts from entry 0 and then lets each later entry
     * that fits the picture area replace it, so the last fitting entry in list order is the one
     * drawn.
     */
    private String[] presents = {"/present1.png","/present2.png" ,"/present3.png", "/present4.png"};
    private String[] questions = {"/QuestionMark_6.png", "/QuestionMark_3.png", "/QuestionMark.png" ,"/QuestionMark_800.png", "/question_mark_small2.png", "/question_mark_small.png","/question_mark_med.png","/question_mark_large.png"};
    private String[] virgil = {"/happy4.png"}, virgilDisappointed = {"/throwingpaper12.png"} ;
    /**
     * The second constructor leaves btnOK and fingerCtrl null when it is asked for no OK button.
     */
    Button btnOK = null;
    RightFingerCtrl fingerCtrl = null;
    InnerContainer innerCont = null;
    SpringsPlacing innerSP = null;
    Runnable runAfter = null, runOnOK = null;
    /**
     * showFinger is kept so that setShowOKBtn(true) can restore the finger's visibility;
     * runCallbackAferClose starts true, so by default closing also runs runAfter.
     */
    boolean bigFontTitle = false, runCallbackAferClose = true, showFinger = false;
    private Button btnClose;
    
    /**
     * Draws the title, message and picture directly in paint instead of using child components,
     * laying them out again on each repaint from the outer popup's current fields.
     */
    class InnerContainer extends Container{
        
        /**
         * Chooses where the message block sits: true puts it flush with the bottom of this
         * container, false lifts it by a display-scaled spring length.
         */
        boolean algebraSolver = true;

        public InnerContainer(Layout layout, boolean algebraSolver) {
            super(layout);
            this.algebraSolver = algebraSolver;
        }

        @Override
        public void paint(Graphics g) {
            super.paint(g);
            // Title and message are drawn as the current language's bundle has them.
            String title = UIManager.getInstance().localize(MessagePopup.this.title, MessagePopup.this.title);
            String message = UIManager.getInstance().localize(MessagePopup.this.message, MessagePopup.this.message);
            
            GraphicsHolder gh = new GraphicsHolder( g);
            Utils.pushState( gh);
            Rectangle rect = getBounds();
            
            Font font = enumDeviceSize.getCreditsFont().font;
            // The line gap equals the font height, and the title baseline starts one line height
            // down.
            int lineGapInt = font.getHeight();
            int y = font.getHeight();
            Font titleFont = font;
            // A big title is 1.5 times the body font height, for example 30 pixels for a 20-pixel
            // font.
            if(bigFontTitle)
                titleFont = titleFont.derive(Utils.round(font.getHeight() * 1.5), Font.STYLE_PLAIN);

            int textColor = 0xffffff;
            if (Utils.useStyle){
                textColor = 0x000000;
            }
            g.setColor(textColor);
            if(title!=null){
                g.setFont(titleFont);
                g.drawString(title, rect.getX()+ rect.getSize().getWidth()/2 - titleFont.stringWidth(title)/2, y );
            }
            g.setFont(font);
            // The body starts two line heights below the title; with a 20-pixel font y goes from
            // 20 to 60.
            y += font.getHeight() + lineGapInt;
            
            // yStop is the bottom edge of this container, the lower limit for both text and
            // picture.
            int yStop = rect.getY()+rect.getHeight();
            if(icon != null && icon != enumMsgIcon.None){
                font = enumDeviceSize.getCreditsFont().font;
                g.setFont(font);
                
                Rectangle picRect;
                if(message != null){
                    //calc place for text:
                    int linesNum =  TextLayout.countLines(message, font, lineGapInt,
                            new Rectangle(rect.getX(), y, rect.getWidth(), yStop - y),
                            4);
                    if(linesNum < 0)
                        linesNum = 1;
                    // Each line reserves 1.5 font heights plus the gap; three lines of a 20-pixel
                    // font reserve 3 * (30 + 20) = 150 pixels.
                    int textHeight = linesNum * (int) (font.getHeight() * 1.5 + lineGapInt);
                    
                    //draw text
                    if (algebraSolver){
                        // The text rectangle ends at yStop, so the message hugs the bottom of the
                        // inner area just above the OK button.
                        TextLayout tl = TextLayout.layoutTextInRect(message,
                                font,
                                textColor,
                                lineGapInt,
                                new Rectangle(rect.getX(), yStop - textHeight, rect.getWidth(), textHeight+1),
                                4,
                                4);
                        tl.paint(g);
                    } else {
                        TextLayout tl = TextLayout.layoutTextInRect(message,
                                font,
                                textColor,
                                lineGapInt,
                                new Rectangle(rect.getX(), yStop - textHeight - new Spring(0,25).getLengthY(Display.getInstance().getDisplayHeight(), null), rect.getWidth(), textHeight+1),
                                4,
                                4);
                        tl.paint(g);
                    }

                    // The picture gets what is left between y and the top of the text block; with
                    // y 60, yStop 400 and textHeight 150 that is 190 pixels tall.
                    picRect = new Rectangle(rect.getX(), y, rect.getWidth(), yStop - textHeight-y);
                }
                else
                    picRect = new Rectangle(rect.getX(), y, rect.getWidth(), yStop - y);


                String[] picNames = null;
                if (icon == enumMsgIcon.Present)
                    picNames = presents;
                else if (icon == enumMsgIcon.Question)
                    picNames = questions;
                else if (icon == enumMsgIcon.Virgil)
                    picNames = virgil;
                else if (icon == enumMsgIcon.VirgilDisappointed)
                    picNames = virgilDisappointed;

                // The first entry is loaded outside the try and used whether or not it fits, so it
                // is the fallback; later entries are loaded inside the try so a missing image is
                // just skipped.
                Image image  = Utils.loadImage(picNames[0]).image;
                for (int i = 1; i < picNames.length; i++) {
                    Image tmpImage = null;
                    try {
                        tmpImage  = Utils.loadImage(picNames[i]).image;
                    } catch(Exception e) {
                        //ignore
                    }
                    // A candidate replaces the current image only if it fits in both width and
                    // height.
                    if (tmpImage != null)
                        if (tmpImage.getWidth() <= picRect.getWidth() && tmpImage.getHeight() <= picRect.getHeight())
                            image = tmpImage;
                }
                
                Utils.drawImageInRect(g, image, picRect);
            }
            else if(message != null){
                // With no icon the message uses the whole area from y down to yStop.
                TextLayout tl = TextLayout.layoutTextInRect(message,
                        font,
                        textColor,
                        lineGapInt,
                        new Rectangle(rect.getX(), y, rect.getWidth(), yStop - y),
                        4,
                        4);
                tl.paint(g);
            }
           
            // Restores the graphics state saved at the start so the font and colour set here do
            // not leak into later painting.
            Utils.popState(gh);
        }
    }
    
    /**
     * Default constructor: placeholder title and message with the Virgil picture, and the OK
     * button and finger are always created.
     */
    public MessagePopup() {
        title = "title";
        message= "message"; 
        icon = enumMsgIcon.Virgil;
        runAfter = null;
        runOnOK = null;
        
        setFocusable(true);
        setScrollableX(false);
        setScrollableY(false);
        setLayout(new SpringsLayout());

        boolean algebraSolver = false;
        // Only the YHOMEWORK and ALGEBRAIN apps use the flat background and the raised message
        // layout.
        if (AppInfo.getInstance().getCurrentAPP() == enumAppID.YHOMEWORK || AppInfo.getInstance().getCurrentAPP() == enumAppID.ALGEBRAIN)
            algebraSolver = true;

        int bottomGap = 0;
        if (algebraSolver){
            setUIID("popupBG_flat");
            
            // Bottom gap is the display-scaled spring length, but never less than 10 pixels.
            bottomGap = new Spring(0,25).getLengthY(Display.getInstance().getDisplayHeight(), null);
            if (bottomGap < 10)
                bottomGap = 10;
        } else {
            setUIID("TransparentLabel");
            Style style = Utils.getStyleAllModes(this);
            if (Utils.useStyle){
                int shadowSize = enumDeviceSize.pixelsOnDevice(10);
                style.setBgPainter(new ColorPainter(0xffffff, 0, 0, -shadowSize, shadowSize, shadowSize, -shadowSize));
                // Here the gap is a fixed 25 pixels, unlike the other constructor, which scales it
                // with pixelsOnDevice.
                bottomGap = 25;
            } else {
                PaintedPopup p = new PaintedPopup(null);
                style.setBgPainter(p);
                // The painted popup frame supplies its own bottom margin so the button sits inside
                // the frame.
                bottomGap = p.bottomMargin();
            }
        }

        btnOK = null;
        if(Utils.useStyle){
            btnOK = new RobotoButton("OK", 0, 0x5f5f5f);
            
            // Centered horizontally, sized from a spring for width and 1.5 times the Roboto font
            // height for height, and lifted by bottomGap from the bottom.
            addComponent(new SpringsPlacing(btnOK, 
                    Spring.Centered, null, new Spring(30,0), Spring.FromPixels(enumDeviceSize.getRobotoFont().getHeight()*1.5), null, Spring.FromPixels(bottomGap))
                , btnOK);
            
        } else{
            btnOK = new ImageButton("Ok_button","Ok_button_H", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
            
            addComponent(new SpringsPlacing(btnOK, 
                    Spring.Centered, null, null, null, null, Spring.FromPixels(bottomGap))
                , btnOK);
        }
        btnOK.addActionListener(new ActionListener() {
           @Override
            public void actionPerformed(ActionEvent ae) {
                onOK();
            } 
        });
        
        fingerCtrl = new RightFingerCtrl();
        
        // The finger sits at the OK button's right edge and is vertically centered on it, so it
        // follows the button wherever layout puts it.
        addComponent(new SpringsPlacing(fingerCtrl, 
                new Spring(0,0).setAnchor(btnOK, enumAnchorType.RIGHT), new Spring(0,0).setAnchor(btnOK, enumAnchorType.CENTER_TO_CENTER_Y),
                null, null, null, null)
                , fingerCtrl);
        
        innerCont = new InnerContainer(new SpringsLayout(), algebraSolver);
        // The inner area keeps at least 10 pixels from the left, top and right, and its bottom is
        // anchored above the OK button's top so text never overlaps the button.
        innerSP =new SpringsPlacing(innerCont, 
                new Spring(0,0).setMin(10), new Spring(0,0).setMin(10),
                null, null, 
                new Spring(0,0).setMin(10), new Spring(0,25).setAnchor(btnOK, enumAnchorType.TOP)
                );
        addComponent(innerSP, innerCont);
        innerCont.setFocusable(true);
        innerCont.setScrollableX(false);
        innerCont.setScrollableY(false);

        if (algebraSolver)
        {
            btnClose = new ImageButton("close-button", "close-button", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
            // The close button sits in the top-right corner: flush with the edge for the flat
            // style, inset by a spring length otherwise.
            addComponent(new SpringsPlacing(btnClose, null, Spring.Zero, null, null, Spring.Zero, null), btnClose);
        } else {
            btnClose = ButtonsFactory.getInstance().createCloseButton();
            addComponent(new SpringsPlacing(btnClose, null, new Spring(0, 25), null, null, new Spring(0, 25), null), btnClose);            
        }
        btnClose.addActionListener(new ActionListener() {
           @Override
            public void actionPerformed(ActionEvent evt) {
                onClose();
            } 
        });
        
        int w = Display.getInstance().getDisplayWidth();
        int h = Display.getInstance().getDisplayHeight();
        // The popup is square at 90% of the smaller display side; a 720x1280 display gives
        // 648x648.
        int s = (int)(0.9 * Math.min(w, h));
        setPreferredH(s);
        setPreferredW(s);
    }
    
    /**
     * Same setup as the default constructor, but with caller-supplied content and callbacks; when
     * showOKBtn is false, no OK button or finger is created.
     */
    public MessagePopup(String title, String message, enumMsgIcon icon, boolean showOKBtn, Runnable runAfter, Runnable runOnOK) {
        this.title = title;
        this.message= message; 
        this.icon = icon;
        this.runAfter = runAfter;
        this.runOnOK = runOnOK;
	
        setFocusable(true);
        setScrollableX(false);
        setScrollableY(false);
        setLayout(new SpringsLayout());

        boolean algebraSolver = false;
        if (AppInfo.getInstance().getCurrentAPP() == enumAppID.YHOMEWORK || AppInfo.getInstance().getCurrentAPP() == enumAppID.ALGEBRAIN)
            algebraSolver = true;
        
        int bottomGap = 0;
        if (algebraSolver){
            setUIID("popupBG_flat");
            
            bottomGap = new Spring(0,25).getLengthY(Display.getInstance().getDisplayHeight(), null);
            if (bottomGap < 10)
                bottomGap = 10;
        } else {
            setUIID("TransparentLabel");
            Style style = Utils.getStyleAllModes(this);
            if (Utils.useStyle){
                int shadowSize = enumDeviceSize.pixelsOnDevice(10);
                style.setBgPainter(new ColorPainter(0xffffff, 0, 0, -shadowSize, shadowSize, shadowSize, -shadowSize));
                // Scaled to the device here, so the gap looks the same size on any density.
                bottomGap = enumDeviceSize.pixelsOnDevice(25);
            } else {
            PaintedPopup p = new PaintedPopup(null);
            style.setBgPainter(p);
            bottomGap = p.bottomMargin();
            }
        }

        btnOK = null;
        if(showOKBtn){
            if(Utils.useStyle){
                btnOK = new RobotoButton("OK", 0, 0x5f5f5f);

                addComponent(new SpringsPlacing(btnOK, 
                        Spring.Centered, null, new Spring(30,0), Spring.FromPixels(enumDeviceSize.getRobotoFont().getHeight()*1.5), null, Spring.FromPixels(bottomGap))
                        , btnOK);
            } else{
                btnOK = new ImageButton("Ok_button","Ok_button_H", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);

                addComponent(new SpringsPlacing(btnOK, 
                        Spring.Centered, null, null, null, null, Spring.FromPixels(bottomGap))
                        , btnOK);
            }
            btnOK.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    onOK();
                } 
            });
            
            fingerCtrl = new RightFingerCtrl();
            
            addComponent(new SpringsPlacing(fingerCtrl, 
                    new Spring(0,0).setAnchor(btnOK, enumAnchorType.RIGHT), new Spring(0,0).setAnchor(btnOK, enumAnchorType.CENTER_TO_CENTER_Y),
                    null, null, null, null)
                    , fingerCtrl);
        }
        
        innerCont = new InnerContainer(new SpringsLayout(), algebraSolver);
        // Without an OK button to anchor to, the inner area's bottom only keeps a 10-pixel
        // minimum.
        if(showOKBtn)
            innerSP =new SpringsPlacing(innerCont, 
                new Spring(0,0).setMin(10), new Spring(0,0).setMin(10),
                null, null, 
                new Spring(0,0).setMin(10), new Spring(0,25).setAnchor(btnOK, enumAnchorType.TOP)
                );
        else
            innerSP =new SpringsPlacing(innerCont, 
                new Spring(0,0).setMin(10), new Spring(0,0).setMin(10),
                null, null, 
                new Spring(0,0).setMin(10), new Spring(0,25).setMin(10)
                );
        addComponent(innerSP, innerCont);
        innerCont.setFocusable(true);
        innerCont.setScrollableX(false);
        innerCont.setScrollableY(false);

        if (algebraSolver)
        {
            btnClose = new ImageButton("close-button", "close-button", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
            addComponent(new SpringsPlacing(btnClose, null, Spring.Zero, null, null, Spring.Zero, null), btnClose);
        } else {
            // Uses explicit x-close images rather than the factory's close button that the default
            // constructor uses.
            btnClose = new ImageButton("x-close", "x-close-sel", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
            addComponent(new SpringsPlacing(btnClose, null, new Spring(0, 25), null, null, new Spring(0, 25), null), btnClose);
        }
        btnClose.addActionListener(new ActionListener() {
           @Override
            public void actionPerformed(ActionEvent evt) {
                onClose();
            } 
        });
        
        int w = Display.getInstance().getDisplayWidth();
        int h = Display.getInstance().getDisplayHeight();
        int s = (int)(0.9 * Math.min(w, h));
        setPreferredH(s);
        setPreferredW(s);
        
    }

    /**
     * These setters only store the value; paint reads it, so a change shows once the popup
     * repaints.
     */
    public void setTitle(String title) {
        this.title = title;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public void setMsgIcon(enumMsgIcon icon) {
        this.icon = icon;
    }

    public void setRunAfter(Runnable runAfter) {
        this.runAfter = runAfter;
    }

    public void setRunOnOK(Runnable runOnOK) {
        this.runOnOK = runOnOK;
    }

    /**
     * Hides the popup first, then runs runOnOK and then runAfter; each callback is guarded
     * separately, so a failure in the first still lets the second run.
     */
    public void onOK(){
        CreditsCallbackManager.getInstance().hideMessagePopup();
        if(runOnOK != null)
            try{
                runOnOK.run();
            }catch(Exception ex){
                PadLogger.debug("Error running runOnOK callback of messagePopup");
                PadLogger.warning(ex);
            }
        PadLogger.debug("Click OK on messagePopup - runAfter = " + ((runAfter == null)? "null": "not null") );
        if(runAfter != null)
            try{
                runAfter.run();
            }catch(Exception ex){
                PadLogger.debug("Error running runAfter callback of messagePopup");
                PadLogger.warning(ex);                
            }
    }
    
    /**
     * Closing skips runOnOK and runs runAfter only when runCallbackAferClose is true.
     */
    public void onClose(){
        CreditsCallbackManager.getInstance().hideMessagePopup();
        PadLogger.debug("Closing messagePopup - runAfter = " + ((runAfter == null)? "null": "not null") );
        if(runAfter != null && runCallbackAferClose)
            try{
                runAfter.run();
            }catch(Exception ex){
                PadLogger.debug("Error running runAfter callback of messagePopup");
                PadLogger.warning(ex);                
            }
    }

    /**
     * Requires btnOK and fingerCtrl to exist, so it applies to popups built with an OK button; it
     * switches the inner bottom spring between the OK-anchored and the 10-pixel-minimum form, then
     * revalidate reruns the springs layout.
     */
    public void setShowOKBtn(boolean showOKBtn) {
        if(showOKBtn){
        
            innerSP.setBottomSpring(new Spring(0,25).setAnchor(btnOK, enumAnchorType.TOP));
            btnOK.setVisible(true);
            btnOK.setFocusable(true);
            btnOK.setEnabled(true);
            fingerCtrl.setVisible(showFinger);
        }
        else{
            innerSP.setBottomSpring(new Spring(0,25).setMin(10));
            btnOK.setVisible(false);
            btnOK.setFocusable(false);
            btnOK.setEnabled(false);
            fingerCtrl.setVisible(false);
        }
        revalidate();
    }
    
    @Override
    public void setVisible(boolean val) {
        super.setVisible(val);
    }

    public void setBigFontTitle(boolean bigFontTitle) {
        this.bigFontTitle = bigFontTitle;
    }

    public void setRunCallbackAfterClose(boolean runCallbackAferClose) {
        this.runCallbackAferClose = runCallbackAferClose;
    }

    /**
     * Requires fingerCtrl to exist; the flag is also stored so setShowOKBtn(true) reapplies it.
     */
    public void setShowFinger(boolean showFinger) {
        fingerCtrl.setVisible(showFinger);
        this.showFinger = showFinger;
    }
}
