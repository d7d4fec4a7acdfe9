/*
 * Covers the equations form with a dark overlay that points out two keyboard keys, the corner key
 * captioned "Change modes" and the change key captioned "More functions", with a centered green
 * button. Both keys are fetched from the form on each paint, and their images are drawn again at
 * the keys' own positions over the overlay. Pressing the green button hides the overlay,
 * revalidates the form and asks it to show its examples.
 */
package com.NorlaBex.Tutorial;

import com.NorlaBex.General.EquationsForm;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.geom.Rectangle;

import common.Display.BtnPosition;
import common.Display.Scaleable.ScaledImage;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Utilities.Utils;

public class EquationsFormStaticTutorial extends Container {
    
    EquationsForm equationsForm = null;
    BtnPosition corner = null;
    Component ctrl = null;

    public EquationsFormStaticTutorial(EquationsForm form) {
        setUIID("DarkestBG");
        this.equationsForm = form;
        setLayout(new SpringsLayout());
        // Kept so the anonymous listener below can reach the overlay, since this inside the
        // listener is the listener itself.
        ctrl = this;
        
        GreenTutorialButton greenB = new GreenTutorialButton("got it - let's go");
        
        greenB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                Utils.hide(ctrl);
                equationsForm.revalidate();
                equationsForm.showExamplesToFrozenUsers();
            }
        });
        addComponent(new SpringsPlacing(greenB,Spring.Centered, Spring.Centered, null,null, null,null),greenB);
        
    }
    
    @Override
    public void paintBackground(Graphics g) {
        super.paintBackground(g);
        // The key is fetched again on every paint, so the drawing follows the key's current
        // position.
        corner = equationsForm.getKBKey("corner");
        Rectangle cornerRect = new Rectangle(corner.comp.getAbsoluteX(),corner.comp.getAbsoluteY(),corner.comp.getPreferredW(),corner.comp.getPreferredH());
        IntroTutorial.explain(g, cornerRect, corner.comp, "Change modes", 3, 2, enumDeviceSize.getTutorialFont().font);        
       
        Image cornerImage;
        // The three smaller device sizes use /Corner.png and the rest /CornerBig.png; either image
        // is stretched to the corner key's current width and height.
        if (enumDeviceSize.getInstance()==enumDeviceSize.mini || enumDeviceSize.getInstance()==enumDeviceSize.small || enumDeviceSize.getInstance()==enumDeviceSize.med_small)
            cornerImage =  Utils.loadImage("/Corner.png").image;
        else
            cornerImage =  Utils.loadImage("/CornerBig.png").image;
        g.drawImage(cornerImage,corner.comp.getAbsoluteX(),corner.comp.getAbsoluteY(),corner.comp.getWidth(),corner.comp.getHeight());
                
        BtnPosition change = equationsForm.getKBKey("change");           
        Rectangle changeRect = new Rectangle(change.comp.getAbsoluteX(),change.comp.getAbsoluteY(),change.comp.getWidth(),change.comp.getPreferredH());
        IntroTutorial.explain(g, changeRect, change.comp, "More functions", 1, 0, enumDeviceSize.getTutorialFont().font);        

        ScaledImage image = new ScaledImage("kbChange",enumDeviceSize.medium);
        // The kbChange image is scaled by its factor and centered on the change key. Example: a
        // key at x 100 and 80 wide with a 40-wide image and factor 1.5 gives a 60-wide image drawn
        // from x = 100 + 40 - 30 = 110.
        g.drawImage(
                image.image,
                (int)(change.comp.getAbsoluteX()+change.comp.getWidth()/2-image.image.getWidth()*image.getFactor()/2F),
                (int)(change.comp.getAbsoluteY()+change.comp.getHeight()/2-image.image.getHeight()*image.getFactor()/2F),
                (int)(image.image.getWidth()*image.getFactor()),
                (int)(image.image.getHeight()*image.getFactor()));
        
    }
}
