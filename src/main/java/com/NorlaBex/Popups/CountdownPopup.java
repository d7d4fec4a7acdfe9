/*
 * Shows a small translucent hint strip with a finger image on the left and two stacked white text
 * lines to its right, over a flat background container. Callers fill in the text through setText.
 * setText replaces the placeholder strings set in the constructor and then calls adjustLabelWidth,
 * which recomputes the preferred sizes so the strip fits the current text and font.
 */
package com.NorlaBex.Popups;

import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Font;
import com.codename1.ui.Label;
import com.codename1.ui.plaf.Style;

import common.Controls.ImageLabel;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Display.Springs.enumAnchorType;
import common.Utilities.Utils;

public class CountdownPopup extends Container {
	Container cont = null;
    Label lbl1 = null;
    Label lbl2 = null;
    ImageLabel lblFinger = null;
	
    public CountdownPopup(){
		setFocusable(false);
		setScrollableX(false);
		setScrollableY(false);
		setLayout(new SpringsLayout());
	    setUIID("TransparentLabel");
	    
	    cont = new Container(new SpringsLayout());
		cont.setUIID("popupBG_flat");
		this.addComponent(new SpringsPlacing(cont, Spring.Zero, null, null, null, Spring.Zero, Spring.Zero),  cont);
		
		// Opacity 200 out of 255 lets content behind the strip show through, and the helper
		// applies it in every style mode.
		Utils.getStyleAllModes(cont).setOpacity(200);

		
		lblFinger = new ImageLabel("finger", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
		this.addComponent(new SpringsPlacing(lblFinger, new Spring(0,25), Spring.Centered, null, null, null, null), lblFinger);
		 
		Font font = enumDeviceSize.getCreditsFont().font;
		
		lbl2 = new Label("enter masters scene");
		lbl2.setUIID("TransparentLabel");
		Style style = Utils.getStyleAllModes(lbl2);
		style.setFont(font);
		style.setFgColor(0xffffff);
		// lbl2 is the lower line, lifted off the bottom by half a font height. lbl1 anchors its
		// bottom to lbl2's top, so lbl2 must be added first.
		this.addComponent(new SpringsPlacing(lbl2, new Spring(0,0).setAnchor(lblFinger, enumAnchorType.RIGHT), null, null, null, null, Spring.FromPixels(font.getHeight()/2)), lbl2);

		lbl1 = new Label("Solve X more to enter masters scene");
    	lbl1.setUIID("TransparentLabel");
   		style = Utils.getStyleAllModes(lbl1);
   		style.setFont(font);
   		style.setFgColor(0xffffff);
   		this.addComponent(new SpringsPlacing(lbl1, new Spring(0,0).setAnchor(lblFinger, enumAnchorType.RIGHT), null, null, null, null, new Spring(0,0).setAnchor(lbl2, enumAnchorType.TOP)), lbl1);
   		
	}
	
    public void setText(int xToGo){
    	// For example, setText(3) shows "Solve 3 more" above "to unlock".
    	lbl1.setText("Solve "+xToGo+" more");
    	lbl2.setText("to unlock");
    	adjustLabelWidth();
    }
    	
    public void adjustLabelWidth(){

		Font font = lbl1.getStyle().getFont();
		lbl1.setPreferredH((int)(font.getHeight()*1.5));
		// The width is the text width plus four extra X characters of padding. lbl2 copies this
		// width so both centered lines share one column.
		lbl1.setPreferredW(font.stringWidth(lbl1.getText()+"XXXX"));
		lbl1.setAlignment(Component.CENTER);
		
		lbl2.setPreferredH((int)(font.getHeight()*1.5));
		lbl2.setPreferredW(lbl1.getPreferredW());
		lbl2.setAlignment(Component.CENTER);
		
		
		// With a font height of 20, each label is 30 tall, the popup is at least 100 (or the
		// finger's height if that is taller), and the background container is 80.
		int h = Math.max(font.getHeight()*5, lblFinger.getPreferredH());
		this.setPreferredH(h);
		this.setPreferredW(lbl1.getPreferredW()+lblFinger.getPreferredW()+(new Spring(0,25).getLengthX(Display.getInstance().getDisplayWidth(),null)));
		
		cont.setPreferredH(font.getHeight()*4);
    
    	// Only a visible popup is laid out again here; the preferred sizes above are set on the
    	// components either way.
    	if (this.isVisible()){
    		this.revalidate();
    	}
    }
    
}
