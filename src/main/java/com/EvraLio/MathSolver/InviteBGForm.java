/*
 * Builds a form whose content sits on one background container with a brick image, placed with
 * Spring.Zero in four of its six spring slots, and holding a central container for content.
 * Scrolling is off on both the form and the background so the backdrop stays still. The toolbar
 * containers are themed through their UIIDs, and a title image button is centered in the top
 * toolbar.
 */
package com.EvraLio.MathSolver;

import com.codename1.ui.Container;
import com.codename1.ui.Form;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.plaf.Style;

import common.Controls.ImageButton;
import common.Database.PadLogger;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Utilities.Utils;

public class InviteBGForm extends Form {

	Container bgCont;
	Container toolbarDownCont;
	
	public InviteBGForm(){
		
		this.setLayout(new SpringsLayout());

		bgCont = new Container(new BorderLayout());
		addComponent(new SpringsPlacing(bgCont, 
				Spring.Zero, 
				Spring.Zero, 
				null, 
				null, 
				Spring.Zero, 
				Spring.Zero),
				bgCont);
		
		setTitle("");	    
		PadLogger.debug("SolutionForm.create");

		// The same Style object is handed to the selected, disabled and pressed states, so the
		// background looks alike in every state of the container.
		Style s = bgCont.getUnselectedStyle();
		s.setBackgroundType((byte) 2);
		s.setBgImage(Utils.loadImage("/brick_pattern.jpg").image);
		bgCont.setSelectedStyle(s);
		bgCont.setDisabledStyle(s);
		bgCont.setPressedStyle(s);
		s.setMargin(0,0,0,0);
		s.setPadding(0,0,0,0);
		s.setBgTransparency(0);

		this.setScrollable(false);
		
		bgCont.setScrollable(false);

		Container mainCont = new Container(new SpringsLayout());
		bgCont.addComponent(BorderLayout.CENTER, mainCont);
		
		//create toolbar cont
		toolbarDownCont = new Container(new SpringsLayout());
		toolbarDownCont.setUIID("toolbar");
		Container toolbarTopCont = new Container(new SpringsLayout());
		toolbarTopCont.setUIID("toolbarTop");
		
		ImageButton yTitle = new ImageButton("y", "y", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
		toolbarTopCont.addComponent(new SpringsPlacing(yTitle,
				Spring.Centered, Spring.Centered, null, null, null, null), 
				yTitle);

	}

}
