/*
 * Button that paints its own text in the credits font, white with a grey shadow and centred in its
 * bounds, and sizes itself from that font.
 */
package com.NorlaBex.Tutorial;

import com.codename1.ui.Button;
import com.codename1.ui.Component;
import com.codename1.ui.Font;
import com.codename1.ui.Graphics;

import common.Display.Scaleable.enumDeviceSize;
import common.Utilities.TextLayout;

public class SkipButton extends Button {   

    Font font = null;
    TextLayout tl = null;

    public SkipButton(String str) {
        super();  
         setUIID("TransparentLabel");
         
         setText(str);
         
          font = enumDeviceSize.getCreditsFont().font;
        
        
     }
    
    
    
    @Override
    public void paint(Graphics g) {
        
        // The text layout is built on the first paint from the text and bounds at that moment,
        // then reused on every later paint.
        if (tl == null) {
            tl = TextLayout.layoutTextInRect(getText(), font, 0xffffff, true, 0x5f5f5f, 0, getBounds(), Component.CENTER, Component.CENTER);
        }
        
        tl.paint(g);
        
       
    }
    
    @Override
    public int getPreferredH() {
        return (int)(font.getHeight() * 1.5);
    }  
    
     @Override
    public int getPreferredW() {
        
        int w = font.stringWidth(getText());  
        
        // Text width plus 20%; for example, 100 pixels becomes 120.
        return  (int)(w * 1.2);
    }  
}
