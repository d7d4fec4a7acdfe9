/*
 * Plays guided demonstrations over the equations form. It shows a menu of script buttons, and once
 * a script is chosen it replays the script's steps by gliding a finger image across the screen and
 * sending pointer presses, releases and drags to keyboard keys, input labels and the page flipper.
 * setScript must come before runScript, which hides the menu and calls runScriptToEnd. Each step
 * ends in a callback, run after a finger motion or a UITimer, that calls runScriptToEnd again, so
 * steps run one after another without blocking the UI thread. moveTo and its variants set the
 * shared fromPos, toPos, motion and afterMotion fields and register the animation, whose paint
 * moves the finger, repaints the area it covers and fires afterMotion when the motion ends; hide
 * cancels every timer scheduled through scheduleTimer.
 */
package com.NorlaBex.Tutorial;

import com.NorlaBex.Forms.EquationsFormBase;
import com.NorlaBex.General.EquationsForm;
import com.NorlaBex.General.SolverAppManager;
import com.codename1.ui.Button;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Font;
import com.codename1.ui.Form;
import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.Label;
import com.codename1.ui.animations.Animation;
import com.codename1.ui.animations.Motion;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.util.UITimer;

import java.util.ArrayList;

import common.Controls.ImageButton;
import common.Controls.Input.BuilderLineLabel;
import common.Controls.Input.InputManager;
import common.Controls.Input.enumInputType;
import common.Controls.LeftFingerCtrl;
import common.Controls.RightFingerCtrl;
import common.Controls.SolverScrollableCont;
import common.Database.PadLogger;
import common.Database.SolverDB;
import common.Display.BtnPosition;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Display.Springs.enumAnchorType;
import common.Tutorial.TutorialBase;
import common.Tutorial.enumStepType;
import common.Utilities.PointF;
import common.Utilities.Utils;

/**
 * Container with a springs layout whose paint draws the finger image after its children.
 */
public class MultilevelTutorial extends TutorialBase {
	/**
	 * Script being played or last chosen; null until setScript and again after reset, and
	 * isRunning reports only whether it is set.
	 */
	public TutorialScript currScript = null;
	/**
	 * Index of the step in currScript now running; runScript sets it to -1 so the first
	 * runScriptToEnd increments it to 0.
	 */
	public int stepInd = 0;
        
         
        /**
         * Form that hosts the overlay; it runs the finger animation and the timers, and onClose
         * casts it to EquationsForm.
         */
        Form form = null;
        
        /**
         * Milliseconds a simulated key stays pressed; input labels are held for twice this, 200
         * ms.
         */
        final int ClickTime  = 100;
        /**
         * Duration in milliseconds of each finger glide, passed to every spline Motion.
         */
        final int MoveTime  = 600;

	private boolean fingerIsVisible = true;
	
	/**
	 * True while the script menu is visible; only then does tapping the backdrop close the popup.
	 */
	boolean menuShown = true;
	/**
	 * Full-size backdrop button: dark while the menu or a call-to-action is shown, transparent
	 * while a script plays.
	 */
	Button bg = null;
	Container innerCont = null;
        
        RightFingerCtrl fingerCtrlSolve = null;
        LeftFingerCtrl fingerCtrlEqual = null;
        Button solveBtn = null;
        Button equalBtn = null;
        Button skipBtn = null;
        
        Label lblTitle = null;    
        SpringsPlacing titleSP = null;
        
        
        /**
         * Scale applied when drawing the finger image, the medium device's image factor over the
         * current device's; e.g. a medium factor of 1 and a current factor of 2 give 0.5, drawing
         * the finger at half its image size.
         */
        float factor = enumDeviceSize.medium.getDeviceImageFactor() / enumDeviceSize.getInstance().getDeviceImageFactor();
        
        
        
        /**
         * Callback given to runScript; run inside a try that discards its exceptions once the last
         * step has been started.
         */
        Runnable afterScript = null;
        
       
        /**
         * Start and end of the current finger glide; calcPosition clears both when the motion
         * finishes.
         */
        PointF fromPos = null;
        PointF toPos = null;
        /**
         * Spline motion from 0 to 100 driving the glide; null when no glide runs, which is the
         * animation's signal to stop.
         */
        Motion motion = null;
        
        /**
         * Point under the finger tip; null until runScript first places it at the bottom-right
         * corner.
         */
        PointF position = null;
        
        /**
         * Selects the resting or tapping finger image in setFingerImage.
         */
        boolean fingerIsUp = true;
        /**
         * While true, each animation frame forwards the finger position to the equations form as a
         * drag and repaints the whole form.
         */
        boolean dragPageFlipper = false;
        
        /**
         * Component that receives pointerDragged every tenth frame during dragTo; cleared when the
         * motion ends.
         */
        Component compToDrag = null;
        
        /**
         * Continuation run once the current motion ends; it is how each step hands over to the
         * next.
         */
        Runnable afterMotion = null;
        
        /**
         * Every timer scheduled through scheduleTimer, kept so hide can cancel them; entries stay
         * until hide clears the list.
         */
        private final ArrayList<UITimer> pendingTimers = new ArrayList<UITimer>();

        /**
         * Registered with the form only while a glide runs; animate always returns true so paint
         * is called each frame until the animation deregisters itself.
         */
        Animation animation = new Animation() {
            
            // Frame counter used to send drag events only on every tenth frame.
            int frame = 0;
            
            public boolean animate() {                          
                return true;
            }

            public void paint(Graphics g) {
                frame++;
                
                // getRectAroundPos also stores the rectangle it measures, so calling it before and
                // after calcPosition yields the area the finger left and the area it entered.
                Rectangle prevRect = getRectAroundPos();
                calcPosition();  
                Rectangle rect = getRectAroundPos();
                if (compToDrag != null && position != null && (frame % 10 == 0))
                    compToDrag.pointerDragged((int)position.x, (int)position.y);
                                                                
                // A page-flipper drag moves page content, so the whole form is repainted instead
                // of only the finger area.
                if (dragPageFlipper)
                {
                    ((EquationsForm)(SolverAppManager.getInstance().equationsForm)).pointerDragged((int) position.x, (int)position.y);
                    form.repaint();
                }
                else
                {
                    rect = Utils.unite(rect, prevRect);
                    // btnPos is set only by clickKeyInPage, so the key being clicked is added to
                    // the repaint area while the finger approaches it.
                    if (btnPos != null && btnPos.comp != null)
                    {
                        Rectangle btnRect = new Rectangle(btnPos.comp.getAbsoluteX(), btnPos.comp.getAbsoluteY(), btnPos.comp.getWidth(), btnPos.comp.getHeight());
                        rect = Utils.unite(rect, btnRect);
                    }
                    
                    // Cleared here and set back to true by this container's paint.
                    repainted = false;
                    form.repaint(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());                    
                }
                // calcPosition nulls motion once the glide finishes, so this frame already shows
                // the finger at its end point before the continuation runs.
                if (motion == null)
                {
                    compToDrag = null;
                    // Deregistering before afterMotion runs means a continuation that starts
                    // another glide registers the animation again and keeps it running.
                    form.deregisterAnimated(animation);
                    dragPageFlipper = false;
                    if (afterMotion != null)
                    {
                        // A failing continuation is logged so the frame still completes.
                        try {
                            afterMotion.run();
                        }
                        catch (Exception e)
                        {
                            PadLogger.warning(e);
                        }
                    }
                }   
            }
        };
        
        
        /**
         * Key being clicked by clickKeyInPage, read by the animation for its repaint area and
         * reset to null once the click finishes.
         */
        BtnPosition btnPos = null;
                       
        Image fingerImage = null;
        boolean repainted = true;
        /**
         * Offset inside the finger image that lands on position: 20, 20, half of 40 on each axis.
         */
        PointF posInFingerImage = new PointF(40 * 0.5f, 40 * 0.5f);
        /**
         * Finger rectangle measured by the last getRectAroundPos call; null makes the next call
         * return the whole bounds.
         */
        Rectangle fingerRectPrev = null;

        Container menuCont;
        ImageButton btnClose;
        
        /**
         * Builds the backdrop, the script menu and the call-to-action controls, then hides the
         * call-to-action; the finger control and key copy are placed from the real key's absolute
         * position as read at this moment.
         */
        public MultilevelTutorial(Form form)
        {
            this.form = form;
            
            setLayout(new SpringsLayout());
            bg = new Button(" ");
            bg.setUIID("DarkerBG");
            
            
            // The backdrop is added first so the menu and other controls added later are placed
            // over it.
            this.addComponent(new SpringsPlacing(bg, Spring.Zero, Spring.Zero, null, null, Spring.Zero, Spring.Zero), bg);
            
            // Tapping outside the menu closes the popup only while the menu is shown; during a
            // script the backdrop does nothing.
            bg.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        if (menuShown)
                            onClose();
                    }
                });
            
		

            menuCont = new Container(new SpringsLayout());
            menuCont.setUIID("popupBG_flat");

            btnClose = new ImageButton("close-button", "close-button", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
            menuCont.addComponent(new SpringsPlacing(btnClose, null, Spring.Zero, null, null, Spring.Zero, null), btnClose);
            btnClose.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        onClose();
                    }
                });
            
            



            // Basic mode decides which scripts are listed and whether the call-to-action targets
            // the equals key or the solve key.
            boolean basicMode = ((EquationsForm)(SolverAppManager.getInstance().equationsForm)).getBasicMode();      

            String title = "See another?";
            lblTitle = new Label(title);
            lblTitle.setUIID("WhiteLabel");                
            Font font = enumDeviceSize.getCreditsFont().font;
            // Title font is 1.5 times the credits font height; e.g. a 20 px font gives a 30 px
            // title in a 45 px tall spring.
            Font titleFont = font.derive(Utils.round(font.getHeight() *  1.5), 0);
            Utils.setFont(lblTitle, titleFont);            

            // The width spring measures the title with one extra X on each side as padding;
            // setTitle recomputes it the same way.
            titleSP = new SpringsPlacing(lblTitle, Spring.Centered, new Spring(0, 0).setMin(10), Spring.FromPixels(titleFont.stringWidth("X" + title + "X")), Spring.FromPixels(titleFont.getHeight() * 1.5), null, null);
            menuCont.addComponent(titleSP, lblTitle);


            innerCont = new SolverScrollableCont(); 
            loadScripts(basicMode);

            menuCont.addComponent(new SpringsPlacing(innerCont, Spring.Centered, 
                                                 new Spring(0, 10).setAnchor(lblTitle, enumAnchorType.BOTTOM), 
                                                 new Spring(80,0), 
                                                 null, new Spring(0, 10), new Spring(0, 10).setMin(10)), innerCont);
          
            
            int w =  Display.getInstance().getDisplayWidth();
            int h =  Display.getInstance().getDisplayHeight(); 
            // Menu is a square 90% of the shorter display side; e.g. 720 by 1280 gives 648 px each
            // way.
            int s = (int)(0.9 * Math.min(w, h));
            menuCont.setPreferredH(s);
            menuCont.setPreferredW(s);
            


            this.addComponent(new SpringsPlacing(menuCont, Spring.Centered, Spring.Centered, null, null, null, null), menuCont);
            menuShown = true;  
			
             setFingerImage();
		
            // Advanced mode: a finger control to the right of the solve key and a copy of that key
            // placed over it.
            if (!basicMode)
            {
                BtnPosition btnPos = getButton("solve");
                fingerCtrlSolve = new RightFingerCtrl();
                addComponent(new SpringsPlacing(fingerCtrlSolve, 
                                      Spring.FromPixels(btnPos.comp.getAbsoluteX() + btnPos.comp.getWidth()), 
                                      Spring.FromPixels(btnPos.comp.getAbsoluteY() + btnPos.comp.getHeight() / 2 - fingerCtrlSolve.getPreferredH() / 2), null, null, null, null), fingerCtrlSolve);  
                
                // The copy reuses the real key's images and size, and a tap on it replays a press
                // and release on the real key, so the user can act through the overlay.
                final ImageButton btn = (ImageButton)btnPos.comp;
                solveBtn = new ImageButton(btn.getDefaultImageName(), btn.getPressedImageName(), btn.getBackgroundType(), btn.getDeviceSizeImage());
                solveBtn.setPreferredW(btn.getWidth());
                solveBtn.setPreferredH(btn.getHeight());
                // The copy's Y is the real key's absolute Y less Utils.getTopGap(), the same shift
                // showCallToAction applies to the finger control.
                addComponent(new SpringsPlacing(solveBtn, Spring.FromPixels(btn.getAbsoluteX()), Spring.FromPixels(btn.getAbsoluteY() - Utils.getTopGap()), null, null,null,null), solveBtn);
                solveBtn.addActionListener(new ActionListener() {
            			@Override public void actionPerformed(ActionEvent evt) {                            
                                                        btn.pointerPressed(5,5);
                                                        btn.pointerReleased(5,5);
        				}
                   });
            }
            else
            {
                // Basic mode: the finger control sits to the left of the equals key, its preferred
                // width left of the key's X.
                BtnPosition btnPos = getButton("=");
                fingerCtrlEqual = new LeftFingerCtrl();
                addComponent(new SpringsPlacing(fingerCtrlEqual, 
                                      Spring.FromPixels(btnPos.comp.getAbsoluteX() - fingerCtrlEqual.getPreferredW()), 
                                      Spring.FromPixels(btnPos.comp.getAbsoluteY() + btnPos.comp.getHeight() / 2 - fingerCtrlEqual.getPreferredH() / 2), null, null, null, null), fingerCtrlEqual); 
                final ImageButton btn = (ImageButton)btnPos.comp;
                equalBtn = new ImageButton(btn.getDefaultImageName(), btn.getPressedImageName(), btn.getBackgroundType(), btn.getDeviceSizeImage());
                equalBtn.setPreferredW(btn.getWidth());
                equalBtn.setPreferredH(btn.getHeight());
                addComponent(new SpringsPlacing(equalBtn, Spring.FromPixels(btn.getAbsoluteX()), Spring.FromPixels(btn.getAbsoluteY() - Utils.getTopGap()), null, null,null,null), equalBtn);
                equalBtn.addActionListener(new ActionListener() {
            			@Override public void actionPerformed(ActionEvent evt) {                            
                                                        btn.pointerPressed(5,5);
                                                        btn.pointerReleased(5,5);
        				}
                   });
                
            }
            
            // Skip closes the popup just like the close button.
            skipBtn = new SkipButton("skip");
            skipBtn.addActionListener(new ActionListener() {
        			@Override public void actionPerformed(ActionEvent evt) {
        				onClose();
        				}
                   });
                   
            
            addComponent(new SpringsPlacing(skipBtn, null, Spring.FromPixels(enumDeviceSize.pixelsOnDevice(25)), null, null, new Spring(0,25), null), skipBtn);
            // Everything but the backdrop and menu starts hidden; showCallToAction reveals the set
            // for the current mode.
            hideCallToAction();

		
	}	
		
	 /**
	  * Rebuilds the menu list for the given mode; removing all first lets it be called again when
	  * the mode changes. The basic list has six scripts and the advanced list eight, with gcd,
	  * percents and radicals in both.
	  */
	 public void loadScripts(boolean basicMode)
        {
            innerCont.removeAll();
            if (basicMode)
            {
                innerCont.addComponent(new ScriptButton(this, TutorialScript.basic_fractions_add));
                innerCont.addComponent(new ScriptButton(this, TutorialScript.basic_fractions_mult));
                innerCont.addComponent(new ScriptButton(this, TutorialScript.basic_powers));
                innerCont.addComponent(new ScriptButton(this, TutorialScript.gcd));
                innerCont.addComponent(new ScriptButton(this, TutorialScript.percents));
                innerCont.addComponent(new ScriptButton(this, TutorialScript.radicals));
            } 
            else
            {
                
                innerCont.addComponent(new ScriptButton(this, TutorialScript.graph));
                innerCont.addComponent(new ScriptButton(this, TutorialScript.inequality));
                innerCont.addComponent(new ScriptButton(this, TutorialScript.quadratic));
                innerCont.addComponent(new ScriptButton(this, TutorialScript.twoEquations));
                innerCont.addComponent(new ScriptButton(this, TutorialScript.beginner));
                innerCont.addComponent(new ScriptButton(this, TutorialScript.gcd));
                innerCont.addComponent(new ScriptButton(this, TutorialScript.percents));
                innerCont.addComponent(new ScriptButton(this, TutorialScript.radicals));
            }
        }
        
        /**
         * Changes the title and resizes its spring with the same X padding as the constructor,
         * measured in the label's current font.
         */
        public void setTitle(String txt)
        {
            lblTitle.setText(txt);
            Font font = lblTitle.getUnselectedStyle().getFont();
            titleSP.setWidthSpring(Spring.FromPixels(font.stringWidth("X" + txt + "X")));
            invalidate();
        }
	
	/**
	 * Hides both finger controls, both key copies and the skip button.
	 */
	private void hideCallToAction()
        {
            Utils.hide(fingerCtrlSolve);
            Utils.hide(fingerCtrlEqual);
            Utils.hide(solveBtn); 
            Utils.hide(equalBtn);
            Utils.hide(skipBtn);
        }
	
		
	/**
	 * Stops showing the moving finger and points at comp instead: a fresh finger control is added
	 * beside it, to the right in advanced mode and to the left in basic mode, and the matching key
	 * copy and skip are shown over a dark backdrop. The script is not advanced here; the Point
	 * step calls runScriptToEnd itself afterwards, while a stopping click leaves it waiting.
	 */
	private void showCallToAction(Component comp)
	{
            hideFinger();
		
            boolean basicMode = ((EquationsForm)(SolverAppManager.getInstance().equationsForm)).getBasicMode();
            
            if (!basicMode)
            {	
                fingerCtrlSolve = new RightFingerCtrl();
                addComponent(new SpringsPlacing(fingerCtrlSolve, 
                                      Spring.FromPixels(comp.getAbsoluteX() + comp.getWidth()), 
                                      Spring.FromPixels(comp.getAbsoluteY() + comp.getHeight() / 2 - fingerCtrlSolve.getPreferredH() / 2 - Utils.getTopGap()), null, null, null, null), fingerCtrlSolve);  
                fingerCtrlSolve.setVisible(true);
                fingerCtrlSolve.setEnabled(true);
                Utils.show(solveBtn); 
            }
            else
            {
                fingerCtrlEqual = new LeftFingerCtrl();
                addComponent(new SpringsPlacing(fingerCtrlEqual, 
                                      Spring.FromPixels(comp.getAbsoluteX() - fingerCtrlEqual.getPreferredW()), 
                                      Spring.FromPixels(comp.getAbsoluteY() + comp.getHeight() / 2 - fingerCtrlEqual.getPreferredH() / 2 - Utils.getTopGap()), null, null, null, null), fingerCtrlEqual);
                fingerCtrlEqual.setVisible(true);
                fingerCtrlEqual.setEnabled(true);
                Utils.show(equalBtn);
            }
            
            
                Utils.show(skipBtn);
		
		bg.setUIID("DarkerBG");
		
		revalidate();
	}

	
	
	/**
	 * Makes the backdrop transparent and hides the menu so the script plays over the visible form;
	 * with menuShown false, backdrop taps no longer close the popup.
	 */
	private void hideMenu(){
            
		menuShown = false;
		
		bg.setUIID("TransparentLabel");
		
                Utils.hide(menuCont);
		
	}
	
	/**
	 * Returns to the script list: finger and call-to-action hidden, each script button refreshed,
	 * backdrop and menu made visible, enabled and focusable again.
	 */
	public void showMenu(){
            
		menuShown = true;
		
		    hideFinger();
		    hideCallToAction();
		   
            // Each child is cast to ScriptButton; loadScripts adds nothing else to innerCont.
            for (int i = 0; i < innerCont.getComponentCount(); i++)
            {
                ((ScriptButton)innerCont.getComponentAt(i)).updateState();
            }
		    
		    
		bg.setUIID("DarkerBG");
                bg.setVisible(true);
                bg.setEnabled(true);
                bg.setFocusable(true);
		
                menuCont.setVisible(true);
                menuCont.setEnabled(true);
                menuCont.setFocusable(true);
                
		revalidate();
	}
	
	
	/**
	 * Closing is left to the form, which hides this popup.
	 */
	private void onClose()
	{
            ((EquationsForm)form).hideExamplesPopup();
	}

	
	/**
	 * Chooses the script for the next runScript; stepInd 0 makes canContinue true when the script
	 * has steps.
	 */
	public void setScript(TutorialScript script)
	{
            currScript = script;
            stepInd = 0;
	}
	
	/**
	 * Hides the menu and keyboard popup, shows the resting finger and starts the chain of steps;
	 * onFinish runs once the last step has been started.
	 */
	public void runScript(Runnable onFinish)
	{
            afterScript = onFinish;
            hideMenu();
            ((EquationsForm)(SolverAppManager.getInstance().equationsForm)).hideKBPopup();
            repaint();
            fingerIsVisible = true;
            fingerIsUp = true;
		
            // First run only: the finger enters from the bottom-right corner; later runs start
            // wherever the previous run left it.
            if (position == null)
            {
                Rectangle rect = getBounds();
                position = new PointF(rect.getWidth(), rect.getHeight());
            }
		
            stepInd = -1;
            runScriptToEnd();
	}
	
	/**
	 * Advances to the next step and starts it; each step's continuation calls this again. Past the
	 * last step it does nothing, so the chain ends there.
	 */
	private void runScriptToEnd() {
		stepInd++;
		if (stepInd < currScript.steps.length) {
                    runNextStep();
                    // This check follows runNextStep's return, so the script is saved under its ID
                    // and afterScript runs as soon as the last step is started, while its glide
                    // may still be under way; e.g. with 5 steps this happens when stepInd is 4.
                    if (stepInd == currScript.steps.length - 1) {
                        SolverDB.saveParam(currScript.ID, true);
                        if (afterScript != null)
                        {
                        	try {
                        		afterScript.run();
                        	} catch (Exception e){}
                        }
                    }
		}	
	}
	
	/**
	 * Dispatches the current step: a step with no button is skipped at once, Click steps go to
	 * openPopupAndClick, and Point steps glide to the key centre, show the call-to-action and
	 * continue. Only these two step types are handled here.
	 */
	public void runNextStep() {
            final TutorialStep step = currScript.steps[stepInd];
            if (step.button != null) {
                
                if (step.stepType == enumStepType.Click) {
            		openPopupAndClick(step);
                    }
                else if (step.stepType == enumStepType.Point) {
                    final BtnPosition btnPos = getButton(step.button);
			
                    // Target is the key's centre in absolute coordinates; e.g. a key at (100, 500)
                    // sized 80 by 60 gives (140, 530).
                    PointF pos = new PointF(btnPos.comp.getAbsoluteX() + btnPos.comp.getWidth() / 2, 
                                            btnPos.comp.getAbsoluteY() + btnPos.comp.getHeight() / 2);
			
                    moveTo(pos, new Runnable() {
                    public void run() {
                        showCallToAction(btnPos.comp);
                        runScriptToEnd();
                    }});
                }
            }
            else
            {
                runScriptToEnd();
            }
    }
	
    /**
     * Moves position along the running motion by linear interpolation with the motion value over
     * 100; e.g. from (100, 200) to (300, 400) at value 25 gives (150, 250). When the motion is
     * finished the finger snaps to toPos and motion, fromPos and toPos are cleared.
     */
    private void calcPosition()
    {
        if (motion != null)
        {
            if (motion.isFinished())
            {
                position = toPos;
                fromPos = null;
                toPos = null;
                motion = null;
            }
            else
            {
                if (fromPos != null && toPos != null)
                {
                    position = fromPos.add( toPos.subtract(fromPos).mult(((float)motion.getValue()/100f)) );
                }
            }
        }
    }
    
    public void setPosition(PointF pos)
    {
        position = pos;
    }
	
   
    
    /**
     * Shows the finger again; clearing fingerRectPrev makes the next finger repaint cover the
     * whole container.
     */
    private void showFinger()
    {
        fingerIsVisible = true;
        setFingerImage();
        fingerRectPrev = null;
        
    }
    
    private void hideFinger()
    {
        fingerIsVisible = false;
        fingerRectPrev = null;
    }
    
    /**
     * Glides the finger from its current position to pos over MoveTime and runs onFinish from the
     * animation once it arrives. The start point is a clone of position, which calcPosition then
     * replaces each frame; position must already be set, as runScript ensures.
     */
    private void moveTo(PointF pos, Runnable onFinish)
    {
        PadLogger.debug("MoveTo " + pos.toString());
        fromPos = position.Clone();
        
        toPos = pos;
        motion = Motion.createSplineMotion(0, 100, MoveTime);
        motion.start();
        
        repainted = true;
        form.registerAnimated(animation);
        afterMotion = onFinish;
    }
    
    /**
     * Like moveTo, but each frame also drags the equations form's page flipper. Focus is turned
     * off during the drag (on the overlay and its backdrop, so neither is found over the
     * flipper and the flipper takes the swipe; callers press only after this call) and turned
     * back on before onFinish runs.
     */
    private void dragPageFlipperTo(PointF pos, Runnable onFinish)
    {
        PadLogger.debug("MoveTo " + pos.toString());
        fromPos = position.Clone();
        toPos = pos;
        dragPageFlipper = true;
        
        // Captured for the continuation, which restores focus on this overlay.
        final MultilevelTutorial tutorial = this;
        
        tutorial.setFocusable(false);
        bg.setFocusable(false);
        
        motion = Motion.createSplineMotion(0, 100, MoveTime);
        motion.start();
        repainted = true;
        form.registerAnimated(animation);
        
        afterMotion = new Runnable() {
            public void run() {
                dragPageFlipper = false;
                tutorial.setFocusable(true);
                bg.setFocusable(true);
                if (onFinish != null)
                    onFinish.run();
            }
        };
    }
    
    /**
     * Glides like moveTo while sending pointerDragged to comp at the finger position every tenth
     * frame; the animation clears comp when the glide ends.
     */
    private void dragTo(PointF pos, Component comp, Runnable onFinish)
    {
        PadLogger.debug("MoveTo " + pos.toString());
        fromPos = position.Clone();
        
        toPos = pos;
        compToDrag = comp;
        motion = Motion.createSplineMotion(0, 100, MoveTime);
        motion.start();
        repainted = true;
        
        form.registerAnimated(animation);
        afterMotion = onFinish;
    }
   
    /**
     * Shows the tapping image and repaints around the finger; the area is joined with the last
     * measured rectangle, so the old image is erased too.
     */
    private void fingerDown()
    {
        fingerIsUp = false;
        setFingerImage();
        Rectangle rect = getRectAroundPos();
        this.repaint(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight()); 
    }
    
    private void fingerUp()
    {   
        fingerIsUp = true;
        setFingerImage();
        
        
        Rectangle rect = getRectAroundPos();
        this.repaint(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());       
    }
    
    /**
     * Runs a Click step by the form of its key name: page_ plus an input type flips the input
     * panel to that type, ID_ plus an id taps that label in the active panel, a name starting with
     * change taps that key and then hides the overlay for a second, and any other name is clicked
     * on the keyboard after switching to its page if needed.
     */
    private void openPopupAndClick(final TutorialStep step)
    {
        if (step.button.startsWith("page_")) {
            // The text after the prefix is parsed as an input type; if the active panel already
            // has that type the step is done at once.
            final enumInputType inputType = enumInputType.Parse(step.button.substring("page_".length()));
            if ((InputManager.getActivePanel()).getInputPageType() != inputType) {
                // The input key is clicked first, and its continuation flips pages instead of
                // advancing the script; flipInputPage advances it at the end.
                TutorialStep st2 = new TutorialStep("input");
            	clickKeyInPage(st2, new Runnable(){
            		public void run() {
                        flipToInput(inputType);
            		}});
            } else {
                runScriptToEnd();
            }
            
        } else if (step.button.startsWith("ID_")) {
            // The text after the prefix names the label to look up in the active panel.
            final BuilderLineLabel bll = InputManager.getActivePanel().getBLL(step.button.substring("ID_".length()));

            // Glides to the label's centre, holds for 200 ms, then makes the label the active
            // control and calls its tutorialClick before the next step.
            moveTo(new PointF(bll.getAbsoluteX() + bll.getWidth() / 2, bll.getAbsoluteY() + bll.getHeight() / 2), new Runnable() {
            public void run() {
            	fingerDown();
                   UITimer timer = new UITimer(new Runnable() { // wait a moment and then release the key
                    @Override public void run() {
                    	fingerUp();
                    	InputManager.getActivePanel().setAsActiveCtrl(bll);
                        bll.tutorialClick();
                        runScriptToEnd();
                    }});
                    scheduleTimer(timer, ClickTime * 2);
            }});	        
        }
         else if (step.button.startsWith("change"))
        {    
            final BtnPosition pos = getButton(step.button);
            final MultilevelTutorial tutorial = this;
            moveTo(new PointF(pos.comp.getAbsoluteX() + pos.comp.getWidth() / 2, pos.comp.getAbsoluteY() + pos.comp.getHeight() / 2), new Runnable() {
                public void run() {
                	fingerDown();
				    pos.comp.pointerPressed(5,5);
				   
				    UITimer timer = new UITimer(new Runnable() { // wait a moment and then release the key
			            	@Override public void run() {
			                    fingerUp();
			                    pos.comp.pointerReleased(5,5);
			                    // After the release the overlay is hidden for 1000 ms so the
			                    // result of the change shows without the backdrop or finger, then
			                    // restored before the next step.
			                    tutorial.setVisible(false);
			                    form.repaint();
			                    UITimer t = new UITimer(new Runnable() { 
			                    	@Override public void run() {
			                    		tutorial.setVisible(true);
			                    		form.repaint();
			                    		runScriptToEnd();
			                    	}
			                    });
			                    scheduleTimer(t, 1000);
			                }});
			                scheduleTimer(timer, ClickTime);
            }});
        }
        else
        {    
            final BtnPosition pos = getButton(step.button);
            
            // A popup key needs the change key first; its continuation picks the popup page and
            // clicks the key.
            if (pos.inPopup)
            {   
                clickKeyInPage(new TutorialStep("change"), new Runnable() {
            	 public void run() {
            		// select the page with button
            		flipPageAndClick(step);
            		}
                });
            }
            else
            {
                // A key on keyboard page 1 or later while another page is open gets a change click
                // first, then the key itself; page 0 keys and keys on the open page are clicked
                // directly.
                if (pos.pageIndex > 0)
                {  
                    int currPage = ((EquationsForm)(SolverAppManager.getInstance().equationsForm)).getCurrKBPage();
                    if (currPage != pos.pageIndex)
                    {
                        clickKeyInPage(new TutorialStep("change"), new Runnable() {
                        public void run() {
                            clickKeyInPage(step, null);
                            }
                    	});
                        
                        // Return so the key is not clicked a second time by the call below.
                        return;
                    }
                }
                
                clickKeyInPage(step, null);
            }
        }
    }

    /**
     * Flips the input panel from its current page to the page that holds inputType.
     */
    private void flipToInput(enumInputType inputType)
    {
    		int currPage =  ((EquationsForm) (SolverAppManager.getInstance().equationsForm)).getCurrInputPage();
            int toPage = ((EquationsForm) (SolverAppManager.getInstance().equationsForm)).getInputPageNum(inputType);
            
            flipInputPage(currPage, toPage);
    }
    
    /**
     * Clicks a step's key, first stepping the keyboard popup to the key's page when the key is in
     * the popup and not on the open page.
     */
    private void flipPageAndClick(final TutorialStep step)
    {
    	BtnPosition pos = getButton(step.button);
        
        if (pos.inPopup)
        {            
            int currPage = ((EquationsForm)(SolverAppManager.getInstance().equationsForm)).getCurrKBPage();
            if (pos.pageIndex != currPage)
            {
                flipKBPage(currPage, pos.pageIndex, step);   
                return;
            }
        }
        
        clickKeyInPage(step, null);
    }
    
    /**
     * Walks the input pages one at a time by recursion: each call drags the flipper one page and
     * calls itself with fromPage moved one closer to toPage. Once they match it waits 1000 ms,
     * taps the flipper's OK button for ClickTime and continues the script.
     */
    private void flipInputPage(final int fromPage, final int toPage)
    {
        final int w =  Display.getInstance().getDisplayWidth();
        final int h =  Display.getInstance().getDisplayHeight();                 
                
        if (fromPage == toPage){
            UITimer timer = new UITimer(new Runnable() { 
            @Override
            public void run() {
        	    final PointF pos = ((EquationsForm)(SolverAppManager.getInstance().equationsForm)).getPageFlipper().getOKButton().getCenterPos();
        	    moveTo(pos, new Runnable() {
					public void run() {
					    	fingerDown();	
							((EquationsForm)(SolverAppManager.getInstance().equationsForm)).getPageFlipper().pointerDown(pos);
							
						    UITimer timer = new UITimer(new Runnable() { // wait a moment and then release the key
					            	@Override public void run() {
					                    fingerUp();
							            ((EquationsForm)(SolverAppManager.getInstance().equationsForm)).getPageFlipper().pointerUp(pos);
					                    runScriptToEnd();
					                }});
					                scheduleTimer(timer, ClickTime);
					}});
        	    }
            });
            scheduleTimer(timer, 1000);
        } else if (fromPage < toPage)
        {        
        	// Forward flip drags from three quarters to one quarter of the width at mid-height;
        	// e.g. on 800 by 1200 the drag runs from (600, 600) to (200, 600).
        	PointF from = new PointF(w * 3 / 4, h / 2);
            moveTo(from, new Runnable() {
            public void run() {
                UITimer timer = new UITimer(new Runnable() {
                    @Override
                    public void run() {
                    	fingerDown();
		                // The release is sent at the drag's end point before recursing with the
		                // next page.
		                dragPageFlipperTo(new PointF(w / 4, h / 2), new Runnable() {
		            	public void run() {
		            		fingerUp();
		            		((EquationsForm)(SolverAppManager.getInstance().equationsForm)).pointerReleased(w / 4, h / 2);
		                    flipInputPage(fromPage + 1, toPage);
		            	}});
                        ((EquationsForm)(SolverAppManager.getInstance().equationsForm)).pointerPressed(w * 3 / 4, h / 2);
		                                        
		            }});
            	scheduleTimer(timer, 500);
            }});
            
        }
        else if (fromPage > toPage)
        {
        	// Backward flip mirrors the forward one, dragging from one quarter to three quarters
        	// of the width.
        	moveTo(new PointF(w / 4, h / 2), new Runnable() {
            	public void run() {
                    UITimer timer = new UITimer(new Runnable() {
                        @Override
                        public void run() {
            		                fingerDown();
            		                dragPageFlipperTo(new PointF(w * 3 / 4, h / 2), new Runnable() {
            		            	public void run() {
            		            		fingerUp();
            		            		((EquationsForm)(SolverAppManager.getInstance().equationsForm)).pointerReleased(w * 3 / 4, h / 2);
            		                    flipInputPage(fromPage - 1, toPage);
            		            	}});
            		                ((EquationsForm)(SolverAppManager.getInstance().equationsForm)).pointerPressed(w / 4, h / 2);
            		                                        
            		            }});
                    	scheduleTimer(timer, 500);
                    }});
           
        }
    }
    
    /**
     * Steps the keyboard popup one page per call by tapping its right or left arrow key, recursing
     * with fromPage moved one toward toPage; when they match it waits 1000 ms and clicks the
     * step's key. E.g. going from page 1 to page 3 taps the right key twice.
     */
    private void flipKBPage(final int fromPage, final int toPage, final TutorialStep step)
    {
    	if (fromPage == toPage){
            UITimer timer = new UITimer(new Runnable() { 
            @Override
            public void run() {
        	    clickKeyInPage(step, null);
            }
            });
            scheduleTimer(timer, 1000);
        } else {
    		
    	
                final int w =  Display.getInstance().getDisplayWidth();
                final int h =  Display.getInstance().getDisplayHeight(); 
                
                
                if (fromPage < toPage)
                {                                   	
                    final ImageButton rightKey = ((EquationsForm)(SolverAppManager.getInstance().equationsForm)).getKBPopupRightKey();
                    
                    final PointF target = new PointF(rightKey.getAbsoluteX() + rightKey.getWidth() / 2, rightKey.getAbsoluteY() + rightKey.getHeight() / 2);
                    moveTo(target, new Runnable() {
                    public void run() {
                            fingerDown();
                            // Presses on the arrow keys are sent at half the key's width and
                            // height rather than at 5, 5.
                            rightKey.pointerPressed(rightKey.getWidth() / 2, rightKey.getHeight() / 2);
                            UITimer timer = new UITimer(new Runnable() {
                                @Override
                                public void run() {
                                	fingerUp();
                                    rightKey.pointerReleased(rightKey.getWidth() / 2, rightKey.getHeight() / 2);
                                    flipKBPage(fromPage + 1, toPage, step);
                                }});
                            scheduleTimer(timer, ClickTime);
                    }});
                                    
                }
                else
                {
                    final ImageButton leftKey = ((EquationsForm)(SolverAppManager.getInstance().equationsForm)).getKBPopupLeftKey();
                    
                    final PointF target = new PointF(leftKey.getAbsoluteX() + leftKey.getWidth() / 2, leftKey.getAbsoluteY() + leftKey.getHeight() / 2);
                    moveTo(target, new Runnable(){
                    	public void run() { 
                            fingerDown();
                            leftKey.pointerPressed(leftKey.getWidth() / 2, leftKey.getHeight() / 2);
                            UITimer timer = new UITimer(new Runnable() {
                                @Override
                                public void run() {
                                    fingerUp();
                                    leftKey.pointerReleased(leftKey.getWidth() / 2, leftKey.getHeight() / 2);
                                    flipKBPage(fromPage - 1, toPage, step);
                                }});
                                scheduleTimer(timer, ClickTime);
                            }});                    
                }
            }
    }
	
    /**
     * Glides to the key's centre and either stops at a call-to-action or presses the key for
     * ClickTime. After release it waits 1000 ms for a key on a page other than 0 and 1 ms
     * otherwise, then runs runAfter if given or else advances the script, so any runAfter must
     * continue the chain itself.
     */
    private void clickKeyInPage(final TutorialStep step, final Runnable runAfter)
    {
        String key = step.button;
    	// Stored in the field so the animation adds this key to its repaint area; cleared once the
    	// click completes.
    	btnPos = getButton(key);
    	
        PointF pos = new PointF(btnPos.comp.getAbsoluteX() + btnPos.comp.getWidth() / 2, btnPos.comp.getAbsoluteY() + btnPos.comp.getHeight() / 2);
        moveTo(pos, new Runnable() {public void run() {
            boolean basicMode = ((EquationsForm)(SolverAppManager.getInstance().equationsForm)).getBasicMode();
            boolean stoppingButton = false;
            // Stopping keys are solve in any mode, and equal or = only in basic mode; names are
            // compared ignoring case.
            if (step.button.equalsIgnoreCase("solve") || ((step.button.equalsIgnoreCase("equal") || step.button.equalsIgnoreCase("=")) && basicMode))
                stoppingButton = true;
            
            // A stop step on a stopping key shows the call-to-action and starts no timer, so the
            // script waits for the user to press the overlay copy.
            if (step.stop && stoppingButton)
            {
                showCallToAction(btnPos.comp);
            }
            else
            {
                fingerDown();
                btnPos.comp.pointerPressed(5, 5);
                
                UITimer timer = new UITimer(new Runnable() {
                	public void run() {
                		fingerUp();
                        btnPos.comp.pointerReleased(5, 5);
                        boolean needDelay = false;
                        if (btnPos.pageIndex != 0)
                            needDelay = true;
                        
                        UITimer t = new UITimer(new Runnable() { 
	                    	@Override public void run() {
	                    		btnPos = null;
	                    		if (runAfter != null) {		                    			
	                                runAfter.run();  
	                    		}
	                    		else 
	                            runScriptToEnd();
	                    	}
	                    });
	                    scheduleTimer(t, needDelay ? 1000 : 1);
                    }});
                scheduleTimer(timer, ClickTime);
                }
            }
        });        
    }
        
    /**
     * Looks the key up on the form's keyboard; solve, matched ignoring case, becomes = in basic
     * mode, so scripts can name solve in either mode.
     */
    private BtnPosition getButton(String key)
    {
        if (key.equalsIgnoreCase("solve")) {
            boolean basicMode = ((EquationsForm)(SolverAppManager.getInstance().equationsForm)).getBasicMode();
            if (basicMode)
                key = "=";
        }
    	BtnPosition btnPos = ((EquationsForm)(SolverAppManager.getInstance().equationsForm)).getKBKey(key);
        return btnPos;
    }
    
    /**
     * Schedules a one-shot timer on the form and records it so hide can cancel it.
     */
    private void scheduleTimer(UITimer timer, int delay)
    {
        pendingTimers.add(timer);
        timer.schedule(delay, false, form);
    }
	

	
	/**
	 * True while stepInd points at an existing step; e.g. with 3 steps, 0 to 2 qualify and the -1
	 * set by runScript does not.
	 */
	public boolean canContinue()
	{
		return (currScript != null) && (stepInd >= 0) && (stepInd < currScript.steps.length);
	}
	
	
	
        /**
         * Loads the image for the current finger state; called again after each change to
         * fingerIsUp.
         */
        public final void setFingerImage() {
            if (fingerIsUp)
                this.fingerImage = Utils.loadImage("/finger.png").image;
            else
                this.fingerImage = Utils.loadImage("/finger_tap.png").image;
        }
	

	/**
	 * Children are painted first so the finger is drawn over them.
	 */
	public void paint(Graphics g) {
		super.paint(g);
		
		drawFinger(g);
		
		repainted = true;
	}
	
	/**
	 * Draws the finger with posInFingerImage aligned to position, its size scaled by factor.
	 */
	private void drawFinger(Graphics g) {		
            if (fingerIsVisible && fingerImage != null && position != null) {
        		
        		
            	g.drawImage(fingerImage, Utils.round(position.x - posInFingerImage.x), Utils.round(position.y - posInFingerImage.y)
            			, (int)(fingerImage.getWidth() * factor), (int)(fingerImage.getHeight() * factor));
            
            }
        }

	/**
	 * Returns the area to repaint for the finger: the current finger rectangle padded by 5 px on
	 * each side plus 1, joined with the one from the previous call, which this call then replaces.
	 * E.g. a 40 by 40 image whose top-left lands at (100, 100) gives (95, 95, 51, 51). With no
	 * position, or no previous rectangle, it returns the whole bounds.
	 */
	private Rectangle getRectAroundPos(){
            
            Rectangle bounds;
            if (position == null)
            {
                bounds = this.getBounds();
            }
            else
            {
                PointF p = position.subtract(posInFingerImage);
                Rectangle rect = new Rectangle((int)p.x - 5, (int)p.y - 5, fingerImage.getWidth() + 1 + 10, fingerImage.getHeight() + 1 + 10);
                
                if (fingerRectPrev == null)
                {
                    fingerRectPrev = rect;
                    bounds = this.getBounds();
                }
                else
                {

                    bounds = (Rectangle)Utils.unite(rect, fingerRectPrev);
                    fingerRectPrev = rect;
                }
            }
            return bounds;
	}
	
	/**
	 * Clears the chosen script and finger state so the next run starts from the menu; timers and
	 * the animation are left to hide.
	 */
	@Override
	public void reset() {
		menuShown = true;
		currScript = null;
		stepInd = 0;
		fingerIsVisible = false;
		fingerIsUp = true;
	}

	/**
	 * Running means a script is chosen; it stays true after the script ends until reset.
	 */
	@Override
	public boolean isRunning() {
		return currScript != null;
	}

	/**
	 * Always false, so showEquationForm never hides the examples popup and tutorialCompleted
	 * reports false.
	 */
	@Override
	public boolean isCompleted() {				
		return false;
	} 

	/**
	 * Cancels every pending timer first so no delayed step fires after hiding, then hides the
	 * backdrop, the solve finger control and the overlay and stops the animation; any exception
	 * from these steps is discarded.
	 */
	@Override
	public void hide() {
		for (UITimer timer : pendingTimers)
			timer.cancel();
		pendingTimers.clear();
		try {
			Utils.hide(bg);
			Utils.hide(fingerCtrlSolve);
			
			Utils.hide(this);

			form.deregisterAnimated(animation);
		} catch(Exception ex) {}
	}

	/**
	 * Makes the overlay visible, enabled and focusable and opens the script menu.
	 */
	@Override
	public void show() {
		setVisible(true);
		setEnabled(true);
		setFocusable(true);
		showMenu();
    	
      revalidate();
		repaint();
	}

	/**
	 * Closes the form's other popups and revalidates it so the equations form shows on its own.
	 */
	@Override
	public void showEquationForm() {
    EquationsFormBase equationsForm = SolverAppManager.getInstance().equationsForm;
    
		 if (isCompleted())
                 equationsForm.hideExamplesPopup();
		
		equationsForm.hideBalancePopup();
		equationsForm.hideCreditsPopup(false);
		equationsForm.hideFailedPopup();
		equationsForm.hideInfoPopup();	
		equationsForm.hideMenuPopup();
		equationsForm.hidePurchaseFailedPopup();
		equationsForm.hideRatePopup();
		equationsForm.hideWorkingPopup();
    
        
		((EquationsForm)equationsForm).revalidate();
	}

	@Override
	public boolean tutorialStopped() {
		
		return false;
	}

	@Override
	public boolean tutorialCompleted() {		
		return isCompleted();
	}
    
	
}
