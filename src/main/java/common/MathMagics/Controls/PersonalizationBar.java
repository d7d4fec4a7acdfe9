/*
 * Shows the equation's move count as yellow text centred over a styled button. The text is
 * recomputed on each paint from the label's equation, so updateData only has to request a repaint.
 */
package common.MathMagics.Controls;

import com.codename1.ui.Button;
import com.codename1.ui.Font;
import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;

import common.Display.MathFontManager;
import common.Display.Scaleable.enumDeviceSize;

public class PersonalizationBar extends Button
{
	private Font font;
	private Image bgImage = null;
	private int score = 3;
	MathLabel label = null;
	
	public PersonalizationBar(MathLabel label)
	{
		this.label = label;
		setUIID("PersonalizationBar");
		setIcon(null);
		setText(" ");
		
		this.addActionListener(new ActionListener() {
	        @Override
	        public void actionPerformed(ActionEvent evt) { }
		});
	}
   
    @Override
    public void paint(Graphics g) 
    {
        super.paint(g);
    	// The font is resolved lazily on first paint and kept, one step below the device's math
    	// font number, so later device-size changes are not picked up.
    	if (font == null)
    		font = MathFontManager.getFont(enumDeviceSize.getMathFontNum()-1).font;
    	
    	// For example, an equation with 4 previous roots shows "4 moves"; label and its equation
    	// must be non-null by paint time.
    	String str = String.valueOf(label.equation.getPrevRootsSize()) + " moves";
    	g.setColor(0XFFF656);
    	int w = font.stringWidth(str);
    	g.setFont(font);
    	// The text is horizontally centred on the component and drawn 50 pixels below its top.
    	g.drawString(str, getX()+getWidth()/2-w/2, getY() + 50);
    }
    
    public void updateData()
    {
    	repaint();
    }

}
