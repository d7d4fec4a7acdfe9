/*
 * Shows a two-line white text banner over a semi-transparent background panel. setText swaps the
 * messages and recomputes all sizes from the label font.
 */
package com.NorlaBex.Popups;

import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Font;
import com.codename1.ui.Label;
import com.codename1.ui.plaf.Style;

import common.Display.Scaleable.enumDeviceSize;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Display.Springs.enumAnchorType;
import common.Utilities.Utils;

public class NotificationPopup extends Container{
	Container cont = null;
	Label lbl1 = null;
	Label lbl2 = null;
	
	public NotificationPopup (){
		setFocusable(false);
		setScrollableX(false);
		setScrollableY(false);
		setLayout(new SpringsLayout());
		setUIID("TransparentLabel");
		
		cont = new Container(new SpringsLayout());
		cont.setUIID("popupBG_flat");
		// The background panel is pinned with zero springs on three sides and left free on the
		// others. Its height comes from adjustLabelWidth.
		addComponent(new SpringsPlacing(cont, 
				   Spring.Zero, null,
				   null, 
		           null, Spring.Zero,				   
		           Spring.Zero), cont);

		
		// Opacity is on the 0–255 scale, so 200 leaves the background slightly see-through.
		Utils.getStyleAllModes(cont).setOpacity(200);
						
		Font font = enumDeviceSize.getCreditsFont().font;	

		lbl2 = new Label("enter masters scene"); 
		lbl2.setUIID("TransparentLabel");
		Style style = Utils.getStyleAllModes(lbl2);
		style.setFont(font);
		style.setFgColor(0xffffff);		
		// lbl2 is held half a font height from its edge, and lbl1 is anchored to lbl2's top edge,
		// so the two lines stack with lbl1 above.
		addComponent(new SpringsPlacing(lbl2,		
				new Spring(0, 25), null, null, null,             
				
				null, Spring.FromPixels (font.getHeight() / 2)), lbl2);

		lbl1 = new Label("Solve X more to enter masters scene"); 
		lbl1.setUIID("TransparentLabel");
		style = Utils.getStyleAllModes(lbl1);
		style.setFont(font);
		style.setFgColor(0xffffff);
		addComponent(new SpringsPlacing(lbl1,		
				new Spring(0, 25), null, null, null,             				
				null, new Spring(0, 0).setAnchor(lbl2, enumAnchorType.TOP)), lbl1);		
	}
	
	public void setText (String line1, String line2){
		lbl1.setText(line1);
		lbl2.setText(line2);
		adjustLabelWidth();
	}
	
	/**
	 * Both labels get the width of the longer text plus four "X" characters of padding, and a
	 * height of 1.5 font heights. The popup is 5 font heights tall and the panel 4, e.g. a 20 px
	 * font gives 30 px labels, a 100 px popup and an 80 px panel.
	 */
	public void adjustLabelWidth(){ 
		Font font = lbl1.getStyle().getFont(); 
		int w = Math.max(font.stringWidth(lbl1.getText() + "XXXX"), font.stringWidth(lbl2.getText() + "XXXX"));		
		lbl1.setPreferredH((int)(font.getHeight() * 1.5));
		lbl1.setPreferredW(w);
		lbl1.setAlignment(Label.CENTER);

		lbl2.setPreferredH((int)(font.getHeight() * 1.5));
		lbl2.setPreferredW(w);
		lbl2.setAlignment(Label.CENTER);

		int h = font.getHeight() * 5;
		setPreferredH(h);
		// Adds the horizontal length of a Spring(0, 25), measured against the display width, to
		// the label width.
		setPreferredW(lbl1.getPreferredW() + 					
					+ (new Spring(0, 25)).getLengthX(Display.getInstance().getDisplayWidth(), null));
		cont.setPreferredH(font.getHeight() * 4);
		
		// Revalidates only when shown. A hidden popup picks up the new sizes when it is next laid
		// out.
		if (this.isVisible())
			revalidate();
	}
}
