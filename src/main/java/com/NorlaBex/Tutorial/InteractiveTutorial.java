/*
 * Runs a guided tutorial over the equations form that takes the user through the key presses in
 * keys, one at a time. For each step setButton puts a copy of the real key at the same spot with
 * an animated finger beside it; tapping the copy presses the real key and calls advance. Captions
 * from letsTry are drawn above the equation area, picked by the section of keys the step falls in.
 * After the last key a tap on the tutorial marks it completed and closes it, while the close
 * button marks it quit. show and hide add and remove the animation that keeps the finger moving.
 */
package com.NorlaBex.Tutorial;

import com.NorlaBex.General.EquationsForm;
import com.codename1.ui.Button;
import com.codename1.ui.Display;
import com.codename1.ui.Font;
import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.animations.Animation;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.util.UITimer;

import common.Controls.FixedImageButton;
import common.Controls.ImageButton;
import common.Display.BtnPosition;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.MathDisplay.AbsGraphics.GraphicsHolder;
import common.Tutorial.TutorialBase;
import common.Utilities.Utils;

public class InteractiveTutorial extends TutorialBase {
    
    Button bgBtn = null;
        
    
    /**
     * Set by the close button and reported by tutorialStopped and isRunning.
     */
    boolean quited = false;
    /**
     * Set only by the closing tap after the last key.
     */
    boolean completed =false;
    /**
     * Index into keys of the current step; -1 means no step has started, and keys.length means
     * every key is done.
     */
    private int pos = -1;
    /**
     * The copy of the current real key; null before the first step, after the last key, or when
     * the key is neither an ImageButton nor a FixedImageButton.
     */
    private Button currentImageButton = null;
    private boolean showText = false;
    private boolean tapToClose = false;
    long startTime = 0;
    
    UITimer timer = null;    
    private final String[] letsTry = new String[]{"Lets try: 2*x+5=9","Lets try 2 unknowns","Great - now you try!"};
    
    /**
     * Step indices where each letsTry caption starts: keys 0 to 7 enter the first equation, 8 to
     * 20 the two-unknown pair, and 21, equal to keys.length, starts the free-try phase.
     */
    private final int[] textAlign = new int[]{0, 8, 21};
    
    private final String[] keys = new String[]{"2","*","x","+","5","=","9","Solve","x","+","2","y","=","5","Enter","x","-","y","=","2","solve"};
    
    long lastTick = 0;
    long lastPaint = 1;
    
    boolean needRedraw = true;
    
    long T = 1500;

    /**
     * animate always reports true, so the form calls paint on every frame, and paint asks only for
     * the finger's rectangle to be repainted instead of the whole tutorial.
     */
    Animation animation = new Animation(){

        public boolean animate(){
            return true;
        }

        public void paint(Graphics g){
            
            Rectangle rect = getFingerRect();
            if (rect!=null)
                repaint(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
                
        }                           
    };
    
    
    final boolean holdAnimation = false;
            
    private final EquationsForm equationsForm;
    
    public InteractiveTutorial(EquationsForm equationsForm) {        
        setUIID("DarkBG");
        
        setLayout(new SpringsLayout());
        this.equationsForm = equationsForm;
                
        this.setFocusable(true);
        
        
        float factor = enumDeviceSize.medium.getDeviceImageFactor()/enumDeviceSize.getGlobalImageFactor();
        final ImageButton btnClose = new ImageButton("close_tutorial","close_tutorial",enumScalableBGType.SIZE_BY_IMAGE,enumDeviceSize.medium);
        // x and y are a scaled 20-pixel margin plus half the size difference between the credits
        // button and the close button; with factor 1, a credits button 100 wide and a close button
        // 60 wide, x = 20 + 50 - 30 = 40.
        int x = (int)(20*factor)+equationsForm.getCreditsBtn().getPreferredW()/2-btnClose.getPreferredW()/2;
        int y = (int)(20*factor)+equationsForm.getCreditsBtn().getPreferredH()/2-btnClose.getPreferredH()/2;
        // The springs keep the close button at least y below the top and at least x from the right
        // edge.
        addComponent(new SpringsPlacing(btnClose,null,new Spring(0,0).setMin(y),null,null,new Spring(0,0).setMin(x),null),btnClose);
        
        btnClose.addActionListener(new ActionListener() {            
            public void actionPerformed(ActionEvent evt) {
                quited = true;
                equationsForm.hideExamplesPopup();
            }
        });
        
    }
    
    public boolean tutorialStopped(){
        return quited;        
    }
    
    public boolean tutorialCompleted(){
        return completed;        
    }
    
    /**
     * Returns to the state before the first step: the copy is removed and pos goes back to -1, so
     * advance or showEquationForm has to run before a key is shown again.
     */
    public void reset(){
        quited=false;
        completed=false;
        pos = -1;
        if (currentImageButton!=null) {
            removeComponent(currentImageButton);
        }
        currentImageButton = null;
        showText = false;
        tapToClose = false;
        startTime = 0;
        timer = null;
        needRedraw = true;
    }
    
    private BtnPosition getButton(String key) {
        BtnPosition btn = equationsForm.getKBKey(key);
        return btn;
    }
    
    /**
     * pos must be at least 0 here because keys[pos] is read; the old copy is removed first, so at
     * most one copy exists at a time.
     */
    private void setButton() {        
        
        needRedraw = true;
        
        // remove old button
        if (currentImageButton!=null) {
            removeComponent(currentImageButton);
            currentImageButton = null;
        }
        
        // if there is a new button
        if (pos<keys.length) {
            final BtnPosition next = getButton(keys[pos]);

            // The copy takes the real key's images and current size and is pinned at the real
            // key's absolute position.
            if (next.comp instanceof ImageButton) {
                ImageButton btn = (ImageButton)next.comp;
                currentImageButton = new ImageButton(
                        btn.getDefaultImageName(), btn.getPressedImageName(), 
                        btn.getBackgroundType(), btn.getDeviceSizeImage());
                currentImageButton.setPreferredW(next.comp.getWidth());
                currentImageButton.setPreferredH(next.comp.getHeight());            
            
                 addComponent(new SpringsPlacing(currentImageButton, Spring.FromPixels(next.comp.getAbsoluteX()),Spring.FromPixels(next.comp.getAbsoluteY()),null, null, null, null), currentImageButton);
                    currentImageButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            // The tap is passed on as a press and release at 0,0 on the real key,
                            // so the form handles it as a normal key press before the next step
                            // starts.
                            next.comp.pointerPressed(0, 0);
                            next.comp.pointerReleased(0, 0);
                            advance();                        
                        }                 
                });
            } else if (next.comp instanceof FixedImageButton) {
                currentImageButton = new FixedImageButton(((FixedImageButton)next.comp).image);
                 addComponent(new SpringsPlacing(currentImageButton, Spring.FromPixels(next.comp.getAbsoluteX()),Spring.FromPixels(next.comp.getAbsoluteY()),null, null, null, null), currentImageButton);
                    currentImageButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            next.comp.pointerPressed(0, 0);
                            next.comp.pointerReleased(0, 0);
                            advance();                        
                        }                 
                });
            
            }
            // refresh screen
            revalidate();
            
            
        } else {
            // Past the last key no copy is placed, and the next tap on the tutorial closes it.
            setTapToClose();            
            revalidate();
        }
        
    }
    
    public void advance() {
        
        pos++;
                
        needRedraw = true;
        
        setButton();
        
    }
    
    
    
    private void setTapToClose() {
        tapToClose = true;
    }
    
    public void showEquationForm() {
        
        
        // Hides the form's other popups; the examples popup is hidden only once the tutorial has
        // completed.
        if (completed) 
            equationsForm.hideExamplesPopup();
        equationsForm.hideBalancePopup();
        equationsForm.hideCreditsPopup(false);
        equationsForm.hideFailedPopup();
        equationsForm.hideInfoPopup();
        equationsForm.hideMenuPopup();
        equationsForm.hidePurchaseFailedPopup();
        equationsForm.hideRatePopup();
        equationsForm.hideWorkingPopup();
       
        // Finds the largest section start in textAlign not above pos; if pos is exactly a start
        // the step stays, otherwise pos rewinds to it, the key is set again and the typing is
        // cleared. Example: pos 10 passes starts 0 and 8 and rewinds to 8, and pos -1 becomes 0.
        int lastValidStep = 0;
        boolean validStep = false;
        if (pos>=0) {
            for(int i=0; (i< textAlign.length && textAlign[i]<=pos); i++) {
                lastValidStep = textAlign[i];
                if (pos==lastValidStep) {
                    validStep = true;
                    break;
                }
            }
        }
        if (!validStep) {
            pos = lastValidStep;
            setButton();
            equationsForm.clearTyping();
        }
        
        equationsForm.revalidate();
        
    }
    
    private String getTextToShow() {
        String s = null;
        
        // No caption while pos is -1 or on a solve key (indices 7 and 20, matched ignoring case);
        // otherwise the last section start not above pos picks it, so pos 10 gives "Lets try 2
        // unknowns" and pos 21 gives "Great - now you try!".
        if (pos>=0 && (pos>=keys.length || (!keys[pos].equalsIgnoreCase("solve")))) {
            
            s = null;
            for(int i=0; i< textAlign.length; i++) {
                if (textAlign[i]<=pos) s= letsTry[i];
            }
            
        }
        return s;
    }

    @Override
    public void paint(Graphics g) {        
        super.paint(g);
        paintFrame(g,true,false);
    }

    private void paintFrame(Graphics g, boolean forceRedraw, boolean fingerIsStatic) {
        GraphicsHolder gh = new GraphicsHolder(g);
        Utils.pushState(gh);
        lastPaint = System.currentTimeMillis();        
        
        if (currentImageButton!=null) drawFinger(g,fingerIsStatic);
        
        String text = getTextToShow();
        
        if (text!=null && (needRedraw || forceRedraw)) {            
            
            Rectangle rect = getBounds();
            Font font = enumDeviceSize.getTutorialFont().font;

            g.setColor(0xFFFFFF);

            // The caption baseline is one font height below the top of the equation container,
            // centered across the tutorial's width.
            int y =equationsForm.getEqContainer().getAbsoluteY()+font.getHeight();

            int width = font.stringWidth(text);
            g.setFont(font);
            g.drawString(text, rect.getX()+rect.getWidth()/2-width/2, y);
            
            // After the last key a second line is drawn two font heights below the caption.
            if (pos>=keys.length) {
                String msg = "Tap to close";
                g.setColor(0xdde2d3);
                int msgWidth = font.stringWidth(msg);
                g.drawString(msg,rect.getX()+rect.getWidth()/2-msgWidth/2,y+(font.getHeight()*4)/2);                
            }
        }
        
        Utils.popState(gh);
        needRedraw = false;
    }

    @Override
    public void pointerPressed(int x, int y) {
        
    }
   
    @Override
    public void pointerReleased(int x, int y) {
        
        // A tap anywhere on the tutorial closes it only once every key is done.
        if (tapToClose) {
            completed = true;
            equationsForm.hideExamplesPopup();            
        }             
        
    }
    
    @Override
    public void show() {
        this.setVisible(true);
        this.setEnabled(true);
        this.setFocusable(true);
        this.repaint();
        // Restarts the finger's swing; the tutorial must already be inside a form, since the
        // animation is registered with getComponentForm.
        startTime = System.currentTimeMillis();
        needRedraw = true;
        this.getComponentForm().registerAnimated(animation);        
    }

    @Override
    public void hide() {
        // Needs the same form as show, so the animation registered there is removed.
        this.getComponentForm().deregisterAnimated(animation);
        
    }
    
    /**
     * Spans the finger's whole swing, its height and its width plus amp on the side of the key
     * where drawFinger puts it, so repainting this rectangle clears every finger position.
     */
    private Rectangle getFingerRect() {
        if (currentImageButton==null)
            return null;
        
        Image fingerImage =  Utils.loadImage("/fingerL.png").image;
        int amp = fingerImage.getWidth()/4;
        
        int startY = 0;
        int stopY = 0;
        int startX = 0;
        int stopX = 0;
        
        startY = currentImageButton.getAbsoluteY()+currentImageButton.getHeight()/2-fingerImage.getHeight()/3;                        
        
        if (currentImageButton.getAbsoluteX()>Display.getInstance().getDisplayWidth()/2){
            startX = currentImageButton.getAbsoluteX()-fingerImage.getWidth()-amp;
            stopX = startX+fingerImage.getWidth()+amp;
        } else {
            startX = currentImageButton.getAbsoluteX()+currentImageButton.getWidth();
            stopX = startX+fingerImage.getWidth()+amp;
        }
        
        stopY = startY+fingerImage.getHeight();
        return new Rectangle(startX, startY, stopX-startX, stopY-startY);
    }

    private void drawFinger(Graphics g,boolean fingerIsStatic) {
        
        if (currentImageButton.getAbsoluteX()>Display.getInstance().getDisplayWidth()/2){
            Image fingerImage =  Utils.loadImage("/fingerL.png").image;
            int amp = fingerImage.getWidth()/4;
            
            int y = currentImageButton.getAbsoluteY()+currentImageButton.getHeight()/2-fingerImage.getHeight()/3;
            
            if (fingerIsStatic) {
                g.drawImage(fingerImage, currentImageButton.getAbsoluteX()-fingerImage.getWidth(), y);
                return;
            }
                                    
            long time = System.currentTimeMillis();            
            // t is the time within the current period; the offset grows from 0 to amp in the first
            // half and shrinks back in the second. Example with T 1500 and amp 20: t 375 gives 10,
            // t 750 gives 20 and t 1125 gives 10.
            long t = ((time-startTime)%T);
            if (t>T/2){
                int posX = (int)(T-t)*amp/(int)(T/2);
                g.drawImage(fingerImage,currentImageButton.getAbsoluteX()-fingerImage.getWidth()-posX,y);
            } else {
                int posX = ( (int)(t))*amp/(int)(T/2);
                g.drawImage(fingerImage,currentImageButton.getAbsoluteX()-fingerImage.getWidth()-posX,y);
            }
            
        } else {
            // Keys at or left of the screen middle get the finger on their right side, moving
            // right by the same offset.
            Image fingerImage =  Utils.loadImage("/fingerR.png").image;
            int amp = fingerImage.getWidth()/4;
        
            int y = currentImageButton.getAbsoluteY()+currentImageButton.getHeight()/2-fingerImage.getHeight()/3;
            
            if (fingerIsStatic) {
                g.drawImage(fingerImage, currentImageButton.getAbsoluteX()+currentImageButton.getWidth(), y);  
                return;
            }
                        
            long time = System.currentTimeMillis();
            
            long t = ((time-startTime)%T);
            if (t>T/2){
                int posX = (int)(T-t)*amp/(int)(T/2);
                g.drawImage(fingerImage,currentImageButton.getAbsoluteX()+currentImageButton.getWidth()+posX,y);
            } else {
                int posX = ( (int)(t))*amp/(int)(T/2);
                g.drawImage(fingerImage,currentImageButton.getAbsoluteX()+currentImageButton.getWidth()+posX,y);
            }
        }
        
    }

    public boolean isRunning() {
        return !quited;
    }

    public boolean isCompleted() {
        return completed;
    }

}
