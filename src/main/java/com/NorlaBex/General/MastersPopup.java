/*
 * Builds a fixed-size popup on a springs layout. An inner container holds a centered title, a
 * read-only message and an OK button, and a close button sits on the outer container. OK hides the
 * popup through CreditsCallbackManager and opens the interactive form on a sample equation with
 * the tutorial off, while close only hides it. All sizes are taken from the display dimensions and
 * the credits font when the popup is constructed.
 */
package com.NorlaBex.General;

import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Font;
import com.codename1.ui.Label;
import com.codename1.ui.TextArea;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.plaf.Style;

import common.Controls.ImageButton;
import common.Credits.CreditsCallbackManager;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Display.Springs.enumAnchorType;
import common.Engine.Equation;
import common.Utilities.Utils;

/**
 * The popup shown when the Sharpy level is reached
 *
 */
public class MastersPopup extends Container {
	Label lblTitle = null;
	SpringsPlacing titleSP = null;
	
	String text = "You've reached the Sharpy level!\n\nThe Sharpy level helps you to succeed all the way through your finals!\n\nClick to learn how";

	public MastersPopup() {
		setFocusable(true);
		setScrollableX(false);
		setScrollableY(false);
		setLayout(new SpringsLayout ());
		setUIID("popupBG_flat");

		// The bottom gap is derived from the display height and kept at 10 pixels or more.
		int bottomGap = new Spring (0.0F, 25.0F).getLengthY(Display.getInstance().getDisplayHeight(), null);
		if (bottomGap<10)
			bottomGap = 10;  		
		
		Container innerCont = new Container (new SpringsLayout ());
		// Each margin spring of the inner container has a minimum of 10 pixels.
		addComponent(new SpringsPlacing (innerCont, new Spring(0.0F, 0.0F).setMin(10), new Spring(0.0F, 0.0F).setMin(10), null, null, new Spring(0.0F, 0.0F).setMin(10), new Spring(0.0F, 0.0F).setMin(10)), innerCont);
		innerCont.setFocusable(true);
		innerCont.setScrollableX(false);
		innerCont.setScrollableY(false);
		
		int width = Display.getInstance().getDisplayWidth();
		int height = Display.getInstance().getDisplayHeight();
		// The popup is 90% of the smaller display side wide and 1.2 times that tall: on 800x480 it
		// is 432 wide and 518 high.
		int size = (int)(0.9*Math.min(width, height));
		
		setPreferredH((int)(size*1.2));
		setPreferredW(size);
		
		String title = "Woo Hoo!";
		lblTitle = new Label (title);
		lblTitle.setUIID("WhiteLabel");
		Font font = enumDeviceSize.getCreditsFont().font;
		// The title font is 1.5 times the credits font height, and the title row is 1.5 times the
		// height of that title font.
		Font titleFont = font.derive(Utils.round(font.getHeight()*1.5), 0);
		Utils.setFont(lblTitle, titleFont);
		titleSP = new SpringsPlacing (lblTitle, new Spring(0.0F, 25.0F), new Spring(0.0F, 0.0F), null, Spring.FromPixels(titleFont.getHeight()*1.5), new Spring(0.0F, 25.0F), null);
		innerCont.addComponent(titleSP, lblTitle);
		Style titleStyle = Utils.getStyleAllModes(lblTitle);
		titleStyle.setAlignment (Component.CENTER);
		
		ImageButton btnOK = new ImageButton("Ok_button", "Ok_button_H", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
		// The OK button is centered and kept bottomGap pixels from the bottom.
		innerCont.addComponent (new SpringsPlacing (btnOK, Spring.Centered, null, null, null, null, Spring.FromPixels(bottomGap)), btnOK);					
		btnOK.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent ae) {
				CreditsCallbackManager.getInstance().hideMastersPopup();
				
				// Start interactive play (2y+5=9) 				
				Equation equation = new Equation("2y+5=9");
				
				// The equation is set and the tutorial turned off before the form is shown.
				SolverAppManager.getInstance().getInteractiveForm ().setEquation (equation, true);
				SolverAppManager.getInstance().getInteractiveForm ().showTutorial(false);
				SolverAppManager.getInstance().ShowForm(SolverAppManager.getInstance().getInteractiveForm (), true);				
			}
		});
		
		TextArea textArea = new TextArea (text);
		textArea.setUIID("WhiteLabel");
		Utils.setFont(textArea, enumDeviceSize.getCreditsFont().font);
		textArea.setEditable(false);
		textArea.setFocusable(true);
		// Anchoring the text between the title's bottom and the OK button's top lets it fill the
		// space between them.
		innerCont.addComponent (new SpringsPlacing (textArea, new Spring(0.0F, 25.0F), 
				new Spring(0.0F, 25.0F).setAnchor(lblTitle, enumAnchorType.BOTTOM), 
				null, 
				null, 
				new Spring(0.0F, 25.0F), 
				new Spring(0.0F, 25.0F).setAnchor(btnOK, enumAnchorType.TOP)), textArea);

		ImageButton btnClose = new ImageButton("close-button", "close-button", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
		// The close button is added to the outer container, outside the inner container's margins.
		addComponent(new SpringsPlacing (btnClose, null, Spring.Zero, null, null, Spring.Zero, null), btnClose);
		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				CreditsCallbackManager.getInstance().hideMastersPopup();
			}
		});
	}
}
