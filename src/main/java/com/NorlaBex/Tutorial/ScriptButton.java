/*
 * A list button for one TutorialScript: it paints a play icon, the script's localized name, and a
 * tick once the script's ID flag in SolverDB is true. updateState() re-reads that flag. A click
 * hands the script to the MultilevelTutorial and runs it on a new thread.
 */
package com.NorlaBex.Tutorial;

import com.codename1.ui.Button;
import com.codename1.ui.Font;
import com.codename1.ui.Graphics;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.plaf.UIManager;

import common.Database.SolverDB;
import common.Display.Scaleable.ImagePainter;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;

public class ScriptButton extends Button {
    
    TutorialScript script = null;
    MultilevelTutorial tutorial = null;
    ImagePainter tickPainer = null;
    
    boolean shown = false;
    public ScriptButton(MultilevelTutorial tutorial,TutorialScript script) {
        super();
        this.tutorial = tutorial;
        this.script =script;
        setUIID("TransparentLabel");
        
            Font font = enumDeviceSize.getCreditsFont().font;  
        setPreferredH(font.getHeight() * 2);  
            
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onClick();
            }
        });
            
         tickPainer = new ImagePainter(
                    "tick",
                    enumScalableBGType.SIZE_BY_IMAGE, 
                    enumDeviceSize.medium);
         
        
         // Overrides the font-based height set above with 1.2 times the tick image height.
         setPreferredH((int)((float)tickPainer.getPrefferedHeight() * 1.2f));      
    }
    
    
    public void updateState() {
        // Reads the flag stored under the script's ID, or false if none is stored.
        shown = SolverDB.loadBooleanParam(script.ID, false);
        if (isVisible() == true) {
            repaint();
        }
    }
    
    
    @Override
    public void paint(Graphics g) {
        // Draws everything itself without calling super.paint. The play icon is "play" once the
        // script has been shown and "play-sel" before that, left-aligned and centred vertically.
        Rectangle rect = getBounds();
        ImagePainter playPainter = null;
        if (shown == true) {
            playPainter = new ImagePainter(
                    "play",
                    enumScalableBGType.SIZE_BY_IMAGE, 
                    enumDeviceSize.medium);
        }
        else {
            playPainter = new ImagePainter(
                    "play-sel",
                    enumScalableBGType.SIZE_BY_IMAGE, 
                    enumDeviceSize.medium);
        }
        
        playPainter.paint(g, new Rectangle(
                     rect.getX(),
                     rect.getY() + rect.getHeight() / 2 - playPainter.getPrefferedHeight() / 2,
                     playPainter.getPrefferedWidth(),
                     playPainter.getPrefferedHeight()));
        
        // The tick is drawn only for a shown script, against the right edge.
        if (shown == true) {
            tickPainer.paint(g, new Rectangle(
                     rect.getX() + rect.getWidth() - tickPainer.getPrefferedWidth(),
                     rect.getY() + rect.getHeight() / 2 - tickPainer.getPrefferedHeight() / 2,
                     tickPainer.getPrefferedWidth(),
                     tickPainer.getPrefferedHeight()));
        }
      
        
        Font font = enumDeviceSize.getCreditsFont().font;
        g.setFont(font);
        
        if (shown == true) {
            // A green name marks a shown script; a white name marks one not yet shown.
            g.setColor(0xB9F95B);
        }
        else {
            g.setColor(0xFFFFFF);
        }
        // The label starts one row-height in from the left edge, which leaves room for the play
        // icon. The name is looked up in the current language's bundle.
        g.drawString(UIManager.getInstance().localize(script.name, script.name),
                    rect.getX() + rect.getHeight() ,
                    rect.getY() + rect.getHeight() / 2 - font.getHeight() / 2);   
    }
    
    
    /**
     * Calls setScript and then runScript(null) on a new thread, in that order, so the click
     * listener returns without waiting for the script.
     */
    private void onClick() {

            Thread t = new Thread(new Runnable() {
                public void run() {
                    tutorial.setScript(script);
                    tutorial.runScript(null);
                }
            });
            t.start();
                  
     
    }
    
    
}
