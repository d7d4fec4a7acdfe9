/*
 * Shows a guided tour over an EquationsForm as a sequence of intro steps. show() calls nextStep(),
 * which ends the current step with runAfter, advances stepInd and starts the next step with
 * runBefore, and asks the form to hide the tutorial once the index passes the last step. Each step
 * is built with two Runnables that wrap nextStep and abort, so the steps themselves drive the
 * sequence. paint() lets the current step draw over the container, and the static explain() helper
 * draws an arrow and shadowed text beside a given rectangle.
 */
package com.NorlaBex.Tutorial;

import com.NorlaBex.General.EquationsForm;
import com.NorlaBex.Tutorial.Steps.ChangeIntroStep;
import com.NorlaBex.Tutorial.Steps.CloseModeIntroStep;
import com.NorlaBex.Tutorial.Steps.ExamplesIntroStep;
import com.NorlaBex.Tutorial.Steps.IIntroStep;
import com.NorlaBex.Tutorial.Steps.ModeIntroStep;
import com.codename1.ui.Button;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Font;
import com.codename1.ui.Graphics;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.util.UITimer;

import common.Display.Scaleable.ScaledImage;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Springs.SpringsLayout;
import common.Utilities.TextLayout;

public class IntroTutorial extends Container  {

    public static final int color = 0xFFFFFF;
    public static final int shadowColor = 0x5F5F5F;
    
    Button bgBtn = null;
    long startTime = 0;
    

    UITimer timer = null;
    
    IIntroStep[] introSteps = null;
    
    /**
     * Index of the running step: -1 means show() has not started the sequence, and a value equal
     * to introSteps.length means it has finished. nextStep and paint only touch introSteps while
     * the index is in range.
     */
    int stepInd = -1;
    String textToShow = null;
    TextLayout layout = null;
    int textY = 0;
    EquationsForm equationsForm = null;

    public IntroTutorial(EquationsForm form) {
        
        setUIID("DarkestBG");
        setLayout(new SpringsLayout());
        
        equationsForm = form;
        
        initSteps();
        
        setFocusable(true);
        
     }
    
    @Override
    public void revalidate() {
    	super.revalidate();
    }
    
    /**
     * Moves to the next step. Example with three steps: the first call skips runAfter because the
     * index is -1, then starts step 0. The fourth call ends step 2, sets the index to 3 and hides
     * the tutorial instead of starting a step.
     */
    private void nextStep() {
        if (stepInd >= 0 && stepInd < introSteps.length) {
            introSteps[stepInd].runAfter(this);
            repaint();
        }
        
        stepInd++;
        if (stepInd < introSteps.length) {
            introSteps[stepInd].runBefore(this); 
            repaint();
        }
        else {
            equationsForm.hideIntroTutorial();
        }
        
        revalidate();
    }
    
    /**
     * Ends the tour early from the current step, so stepInd must be a valid index and this is only
     * meant to run while a step is active. The form's menu is closed only when it is open.
     */
    private void abort() {
        introSteps[stepInd].runAfter(this);
        // Popups are closed before the intro ends, so what the end shows next (the gift) stays up.
        equationsForm.hideAllPopups();
        equationsForm.hideIntroTutorial();
        if (equationsForm.isMenuOpen() == true) {
            equationsForm.closeMenu();
        }
    }
    
    /**
     * Builds the step list from the form's mode and must run before show(). Both Runnables catch
     * and print any exception, so a failed transition is logged rather than thrown back into the
     * step that ran it.
     */
    private void initSteps() {
    	
    	Runnable abortRunnable = new Runnable() {
    		public void run() {
    			try {
    				abort();
    			}catch(Exception ex) {
    				ex.printStackTrace();
    			}
    		}
    	};
    	
    	Runnable nextStepRunnable = new Runnable() {
    		public void run() {
    			try {
    				nextStep();
    			}catch(Exception ex) {
    				ex.printStackTrace();
    			}
    		}
    	};
    	
        // Basic mode has three steps and leaves out ChangeIntroStep; otherwise four steps run,
        // with the change step third.
        if (equationsForm.getBasicMode() == true) {
            introSteps = new IIntroStep[3];
            introSteps[0] = new ModeIntroStep(equationsForm,nextStepRunnable,abortRunnable);
            introSteps[1] = new CloseModeIntroStep(equationsForm,nextStepRunnable,abortRunnable);
            introSteps[2] = new ExamplesIntroStep(equationsForm,nextStepRunnable,abortRunnable);
        }
        else {
            introSteps = new IIntroStep[4];
            introSteps[0] = new ModeIntroStep(equationsForm,nextStepRunnable,abortRunnable);
            introSteps[1] = new CloseModeIntroStep(equationsForm,nextStepRunnable,abortRunnable);
            introSteps[2] = new ChangeIntroStep(equationsForm,nextStepRunnable,abortRunnable);
            introSteps[3] = new ExamplesIntroStep(equationsForm,nextStepRunnable,abortRunnable); 
        }
    }
     
    
    
    @Override
    public void paint(Graphics g) {
        super.paint(g);  
                
        if (stepInd >= 0 && stepInd < introSteps.length) {
            introSteps[stepInd].paint(g);
        }
        
    }
    
    
    /**
     * Draws a tutorial arrow image next to rect and lays out text beside it in the given font.
     * Only three side/valign pairs are handled: LEFT+CENTER, LEFT+TOP and RIGHT+BOTTOM. Any other
     * pair only sets the font and colour and draws nothing.
     */
    public static void explain(Graphics g, Rectangle rect, Component btn, String text, int side, int valign, Font font) {
        
        g.setFont(font);
        g.setColor(IntroTutorial.color);
                          
        
        
        if ((side == Component.LEFT) && (valign == Component.CENTER)) {
            ScaledImage image = new ScaledImage("Arrow_tut_left",enumDeviceSize.medium);
            image.draw(g,rect.getX() + rect.getWidth(),rect.getY() + rect.getHeight() / 2 - image.getImageHeight() / 2);
            
            // The text box starts just past the arrow and is four font heights tall, centred on
            // rect's vertical middle.
            Rectangle textRect = new Rectangle(rect.getX() + rect.getWidth() + image.getImageWidth(),
                                               rect.getY() + rect.getHeight() / 2 - font.getHeight() * 2,
                                               font.stringWidth(text),
                                               font.getHeight() * 4);
            
            TextLayout tl = TextLayout.layoutTextInRect(text, font, IntroTutorial.color, true, IntroTutorial.shadowColor, 0, textRect, Component.LEFT,Component.CENTER);
            tl.paint(g);
        }
        else if ((side == Component.LEFT) && (valign == Component.TOP)) {
            ScaledImage image = new ScaledImage("Arrow_tut_1",enumDeviceSize.medium);
            image.draw(g,rect.getX() + rect.getWidth(),rect.getY() - image.getImageHeight()); 
                        
            int w = font.stringWidth(text);
            // Centres the text on the arrow's far edge but keeps it at least 10 pixels from the
            // left. Example: rect x 100, width 50, arrow width 40 and text width 200 give max(10,
            // 100 + 50 + 40 - 100) = 90.
            int x = Math.max(10,rect.getX() + rect.getWidth() + image.getImageWidth() - w / 2);
            
            // The text box sits above the arrow, which sits above rect, and the text is
            // bottom-aligned so it ends next to the arrow.
            int y = rect.getY() - image.getImageHeight() - font.getHeight() * 4;
            
            Rectangle textRect = new Rectangle(x,
                                               y,
                                               font.stringWidth(text),
                                               font.getHeight() * 4);
            
            TextLayout tl = TextLayout.layoutTextInRect(text, font, IntroTutorial.color, true, IntroTutorial.shadowColor, 0, textRect, Component.LEFT,Component.BOTTOM);
            tl.paint(g);
        }
        else if ((side == Component.RIGHT) && (valign == Component.BOTTOM)) {
             ScaledImage image = new ScaledImage("Arrow-tut-right-over",enumDeviceSize.medium);
            image.draw(g,rect.getX() - image.getImageWidth(),rect.getY() + rect.getHeight() / 2); 
            

            
            int w = font.stringWidth(text);
            // Same centring and clamping as above, but on the arrow's left edge: rect x 60, arrow
            // width 40 and text width 200 give 60 - 40 - 100 = -80, which is clamped to 10.
            int x = Math.max(10,rect.getX() - image.getImageWidth() - w / 2);
            
            int y = rect.getY() + rect.getHeight() / 2 + image.getImageHeight();
            
            Rectangle textRect = new Rectangle(x,
                                               y,
                                               font.stringWidth(text),
                                               font.getHeight() * 4);
            
            TextLayout tl = TextLayout.layoutTextInRect(text, font, IntroTutorial.color, true, IntroTutorial.shadowColor, 0, textRect, Component.CENTER,Component.TOP);
            tl.paint(g);
        }
        
        
    }
    
    /**
     * Starts the tour by moving from index -1 to step 0.
     */
    public void show() {
        
        startTime = System.currentTimeMillis();
        
        nextStep();
        
        
        
     }
     
     public void hide() {
        
       
        
     }
    
}
