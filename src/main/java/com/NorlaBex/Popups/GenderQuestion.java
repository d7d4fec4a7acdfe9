/*
 * Asks the user to pick a gender in a modal panel. The panel has a dark full-screen backdrop, a
 * centered flat container, a title, a scrolling column with two poll radio buttons and a Next
 * image button at the bottom. Clicking an option stores its text through adjustGender, which
 * enables Next only while a choice is held. Next runs the callback given to setAfterNext, and
 * callers read the choice with getGenderString.
 */
package com.NorlaBex.Popups;

import com.NorlaBex.Controls.PollRadioButton;
import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Font;
import com.codename1.ui.Label;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BoxLayout;
import com.codename1.ui.plaf.Style;

import common.Controls.ImageButton;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Display.Springs.enumAnchorType;
import common.Utilities.Utils;

public class GenderQuestion extends Container {
	Label lblFooter;
	private final int spacerHeight = 20;
    Container innerCont = null;
    PollRadioButton boy = null;
    PollRadioButton girl = null;
    Runnable afterNext = null;
    Button bg = null;
    Container mainCont = null;
    /**
     * Null means no choice has been made; otherwise it holds the text of the last clicked option,
     * "Boy" or "Girl".
     */
    private String genderString=null;
    Container bgCont;
    Label lblTitle;
    ImageButton btnNext;
    
    
	public GenderQuestion() {
		this.setFocusable(true);
		this.setScrollableX(false);
		this.setScrollableY(false);
		this.setLayout(new SpringsLayout());
		
		bg = new Button(" ");
		bg.setUIID("DarkBG");
		this.addComponent(new SpringsPlacing(bg, Spring.Zero, Spring.Zero , null, null, Spring.Zero, Spring.Zero), bg);
		
		mainCont = new Container(new SpringsLayout());
		this.addComponent(new SpringsPlacing(mainCont, Spring.Centered, Spring.Centered, null, null, null, null), mainCont);
		mainCont.setUIID("popupBG_flat");
		
		
		bgCont = new Container(new SpringsLayout());
		mainCont.addComponent(new SpringsPlacing(bgCont, new Spring(0,0).setMin(10), new Spring(0,0).setMin(10), null, null, new Spring(0,0).setMin(10), new Spring(0,0).setMin(10)), bgCont);
		
		bgCont.setFocusable(true);
		bgCont.setScrollableX(false);
		bgCont.setScrollableY(false);
		
		//title label
		lblTitle= new Label("Gender:");
		lblTitle.setUIID("TransparentLabel");
		Style titleStyle = Utils.getStyleAllModes(lblTitle);
		Font creditFont = enumDeviceSize.getCreditsFont().font;
		titleStyle.setFont(creditFont);
		titleStyle.setFgColor(0xb9f95b);
		
		// The title's height is fixed at twice its font height, the same as in the debug popup.
		bgCont.addComponent(new SpringsPlacing(lblTitle, Spring.Centered, new Spring(0,spacerHeight), null, Spring.FromPixels(lblTitle.getStyle().getFont().getHeight()*2), null, null), lblTitle);

		//inner cont
		BoxLayout bl = new BoxLayout(BoxLayout.Y_AXIS);
		innerCont = new Container(bl);
		innerCont.setUIID("TransparentLabel");
		innerCont.setFocusable(true);
		innerCont.setScrollableX(false);
		innerCont.setScrollableY(true);
		
		
		//add gender options
		boy = new PollRadioButton("Boy", creditFont, false);
		boy.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent evt) {
				// The button passes itself, so adjustGender records its label text.
				adjustGender(boy);
			}
		});
		innerCont.addComponent(boy);
			
		
		girl = new PollRadioButton("Girl", creditFont, false);
		girl.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent evt) {
				adjustGender(girl);
			}
		});
		innerCont.addComponent(girl);
		Spring widthSpring = new Spring(80,0);
		
		btnNext = new ImageButton("btnNext", "btnNext-sel",enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
		// This image is shown while Next is disabled, which it is from construction until an
		// option is clicked.
		btnNext.setDisabledImage("btnNext-dis");
		btnNext.addActionListener(new ActionListener() {
			 
			@Override
			public void actionPerformed(ActionEvent evt) {
				// If setAfterNext has not been called, tapping Next does nothing.
				if (afterNext!=null){
					afterNext.run();
				}
			}
			
		});
		
		// Next is placed before innerCont because innerCont anchors its bottom to Next's top.
		bgCont.addComponent(new SpringsPlacing(btnNext, Spring.Centered, null, null, null, null, new Spring(0,25)),btnNext);
		
		// The option column stretches from 25 below the title's bottom to 25 above Next's top,
		// centered, with its width from a clone of widthSpring.
		bgCont.addComponent(new SpringsPlacing(innerCont, Spring.Centered, new Spring(0,25).setAnchor(lblTitle, enumAnchorType.BOTTOM), widthSpring==null?null:widthSpring.Clone(), null, null, new Spring(0,25).setAnchor(btnNext,enumAnchorType.TOP)), innerCont);
		 
    	// This call must come after btnNext is created, because adjustGender enables or disables
    	// it; passing null starts with no choice and Next disabled.
    	adjustGender(null);
		adjustSize();
    	
    	
	}

	private void addSpacer(Container innerCont){
		Label lblSpacer = new Label(" ");
		lblSpacer.setUIID("TransparentLabel");
		lblSpacer.setPreferredH(new Spring(0,spacerHeight).getLengthY(Display.getInstance().getDisplayHeight(),null));
		innerCont.addComponent(lblSpacer);
	}
	


	public final void adjustSize(){
//TODO refactor this - use the springs to design here
    	int w = Display.getInstance().getDisplayWidth();
    	int h = Display.getInstance().getDisplayHeight();
    	
    	// For a 1920x1080 landscape screen, s is (int)(0.9*1080) = 972, so the panel is 972 by
    	// 972. In portrait, only the height changes, to 1.2 times the width.
    	int s = (int)(0.9*Math.min(w, h));
    	if (h>w){ //portrait
    		mainCont.setPreferredH((int)(w*1.2f));
    	}else{ //lanscape
    		mainCont.setPreferredH(s);
    	}
    	
    	mainCont.setPreferredW(s);
    	
     }

	public String getGenderString() {
		return genderString;
	}

	public final void adjustGender(PollRadioButton item){
		if (item != null) {
			// Clicking Boy and then Girl leaves "Girl", because each click overwrites the previous
			// choice.
			this.genderString = item.getText();
		} else {
			this.genderString = null;
		}

		btnNext.setEnabled(this.getGenderString()!=null);
		
		// Lays the popup out again so the change to Next's state shows at once.
		this.revalidate();
	}
	public void setAfterNext(Runnable afterNext) {
		this.afterNext = afterNext;
	}
	
}
