/*
 * Shows a full-screen diagnostics panel. A dark backdrop button calls hideAllPopups on the
 * equations form when tapped. A centered flat panel holds a title with the device size and a
 * vertically scrolling column of tool buttons and info labels. The buttons call into the ad
 * manager, test-group manager, database, push service and equations form. The labels show the
 * build version, font sizes and screen size, each read once during construction. The constructor
 * ends with adjustState and adjustSize, which sizes the panel from the display dimensions.
 */
package com.NorlaBex.Popups;

import com.NorlaBex.General.EquationsForm;
import com.NorlaBex.General.SolverAppManager;
import com.codename1.push.Push;
import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Font;
import com.codename1.ui.Label;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BoxLayout;
import com.codename1.ui.plaf.Style;

import common.Ads.FullPageAdsManager;
import common.Credits.Activator;
import common.Database.PadLogger;
import common.Database.SolverDB;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Display.Springs.enumAnchorType;
import common.Utilities.TestGroup;
import common.Utilities.TestGroupsManager;
import common.Utilities.Utils;

public class DebugPopup extends Container {
	/**
	 * Used as the second Spring argument for the title's top gap and for each spacer's height.
	 */
	private final int spacerHeight = 20;
    Container innerCont = null;
    Runnable afterNext = null;
    Button bg = null;
    Container mainCont = null;
    Container bgCont;
    Label lblTitle;
    Label lblBuild;
    
    
	public DebugPopup() {
		this.setFocusable(true);
		this.setScrollableX(false);
		this.setScrollableY(false);
		this.setLayout(new SpringsLayout());
		
		bg = new Button(" ");
		bg.setUIID("DarkBG");
		// Zero springs on all four sides make the backdrop button fill the popup, so a tap on it
		// reaches the listener below.
		this.addComponent(new SpringsPlacing(bg, Spring.Zero, Spring.Zero , null, null, Spring.Zero, Spring.Zero), bg);
		bg.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent evt) {
				SolverAppManager.getInstance().equationsForm.hideAllPopups();
			}
		});
		
		mainCont = new Container(new SpringsLayout());
		this.addComponent(new SpringsPlacing(mainCont, Spring.Centered, Spring.Centered, null, null, null, null), mainCont);
		mainCont.setUIID("popupBG_flat");
		
		
		bgCont = new Container(new SpringsLayout());
		// bgCont is inset from the panel's edges by springs that have a minimum of 10.
		mainCont.addComponent(new SpringsPlacing(bgCont, new Spring(0,0).setMin(10), new Spring(0,0).setMin(10), null, null, new Spring(0,0).setMin(10), new Spring(0,0).setMin(10)), bgCont);
		
		bgCont.setFocusable(true);
		bgCont.setScrollableX(false);
		bgCont.setScrollableY(false);
		
		//title label
		Font creditFont = enumDeviceSize.getCreditsFont().font;
		
		// The title text is the string form of the device-size instance.
		lblTitle= new Label("Device: "+enumDeviceSize.getInstance().toString());
		setLabelStyle(lblTitle, creditFont);
		
		// The title's height is fixed at twice its font height.
		bgCont.addComponent(new SpringsPlacing(lblTitle, Spring.Centered, new Spring(0,spacerHeight), null, Spring.FromPixels(lblTitle.getStyle().getFont().getHeight()*2), null, null), lblTitle);

		//inner cont
		BoxLayout bl = new BoxLayout(BoxLayout.Y_AXIS);
		innerCont = new Container(bl);
		innerCont.setUIID("TransparentLabel");
		innerCont.setFocusable(true);
		innerCont.setScrollableX(false);
		// Only this inner column scrolls vertically. The outer containers have scrolling switched
		// off, so the title stays in place.
		innerCont.setScrollableY(true);
		
		
		lblBuild = new Label(Activator.getVersion());
		setLabelStyle(lblBuild, creditFont);
		innerCont.addComponent(lblBuild);
		
		
		// publisher load ad btn
		Button publisherLoadAdBtn = new Button("Load Ad");
		setButtonFont(publisherLoadAdBtn, creditFont);
		publisherLoadAdBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				PadLogger.debug("MathSolver - debugPopup - loading Ad");
				FullPageAdsManager.getInstance().loadAd();
			}
		});
		innerCont.addComponent(publisherLoadAdBtn);
		
		
		// publisher Ad btn
		Button showAdBtn = new Button("Show Ad");
		setButtonFont(showAdBtn, creditFont);
		showAdBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				PadLogger. debug("MathSolver - debugPopup - showing Ad");
				FullPageAdsManager.getInstance().showAd();
			}
		});
		innerCont.addComponent(showAdBtn);
			
		// publisher Ad btn
		Button publisherAdBtn = new Button("Show Ad");
		setButtonFont(publisherAdBtn, creditFont);
		publisherAdBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				PadLogger.debug("MathSolver - debugPopup - showing Ad");
				FullPageAdsManager.getInstance().showAd();
			}
		});
		innerCont.addComponent(publisherAdBtn);
		
		// spacer
		addSpacer(innerCont);
		
		//add test groups buttons
		for (int i=0;i<TestGroup.values.size();i++){
			// g is final so that each anonymous listener captures its own group.
			final TestGroup g = TestGroup.values.get(i);
			Button groupBtn = new Button(g.suffix+"-"+g.name);
			setButtonFont(groupBtn, creditFont);
			groupBtn.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent evt) {
					// In this order, a group button resets the database, records the chosen group
					// and then exits the application.
					SolverDB.reset();
					TestGroupsManager.setTestGroup(g);
					Display.getInstance().exitApplication();
				}
			});
			
			innerCont.addComponent(groupBtn);
		}
		
		//spacer
		addSpacer(innerCont);
		
		// Sharpy - show masters popup, enabled only when the interactive solve button may be shown
		Button btnSharpy = new Button("Sharpy");
		setButtonFont(btnSharpy, creditFont);
		innerCont.addComponent(btnSharpy);
		btnSharpy.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				((EquationsForm)SolverAppManager.getInstance().equationsForm).hideDebugPopup();
				((EquationsForm)SolverAppManager.getInstance().equationsForm).showMastersPopup();
			}
		});
		
		// The enabled state is read once here, because btnSharpy is a local variable that nothing
		// else can update later.
		btnSharpy.setEnabled(TestGroupsManager.canShowInteractiveSolveButton());
		
		// showGradeQuestion
		Button btnShowGrade = new Button("Show Grade Q");
		setButtonFont(btnShowGrade, creditFont);
		btnShowGrade.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// The current form must be an EquationsForm; any other form makes this cast throw
				// ClassCastException.
				EquationsForm f = (EquationsForm)SolverAppManager.getInstance().getCurrentForm();
				f.hideDebugPopup();
				f.showGradeQuestion(true);
			}
		});
		
		innerCont.addComponent(btnShowGrade);
		
		// push button
		Button btnPush = new Button("Send push key");
		setButtonFont(btnPush, creditFont);
		btnPush.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent evt) {
				String pushKey = null;
				try{
					pushKey = Push.getDeviceKey();
				}catch(Exception ex){
					// If reading the device key throws, the exception text goes into the mail body
					// instead, with spaces replaced by underscores so the link contains no raw
					// spaces.
					pushKey = Utils.replace(ex.toString(), " ", "_");
				}
				String emailLink = "mailto:support@helpdesk.example?body=PushKey="+pushKey;
				// Hands the mail link to the platform to open.
				Display.getInstance().execute(emailLink);
			}
		});
		innerCont.addComponent(btnPush);
		
		// erase me button
		Button btnErase = new Button("Erase Me");
		setButtonFont(btnErase, creditFont);
		btnErase.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent evt) {
				Activator.eraseMe();
			}
		});
		innerCont.addComponent(btnErase);
			
		Label fontSize = new Label("Credit font size: "+creditFont.getHeight());
		setLabelStyle(fontSize, creditFont);
		innerCont.addComponent(fontSize);
		
		Label mathFontSize = new Label("Math font number: "+enumDeviceSize.getMathFontNum());
		setLabelStyle(mathFontSize, creditFont);
		innerCont.addComponent(mathFontSize);
		
		Label screenSize = new Label("Screen size: "+Display.getInstance().getDisplayWidth()+"x"+Display.getInstance().getDisplayHeight());
		setLabelStyle(screenSize, creditFont);
		innerCont.addComponent(screenSize);
		
		Spring widthSpring = new Spring(80,0);

		// innerCont is centered and anchored below the title's bottom edge, and its width comes
		// from a clone of widthSpring.
		bgCont.addComponent(new SpringsPlacing(innerCont, Spring.Centered, new Spring(0,25).setAnchor(lblTitle, enumAnchorType.BOTTOM), widthSpring==null?null:widthSpring.Clone(), null, null, new Spring(0,25)), innerCont);
		 
    	adjustState();
		adjustSize();	
	}
	
	private void setLabelStyle(Label lbl, Font creditFont){
		lbl.setUIID("TransparentLabel");
		Style s = Utils.getStyleAllModes(lbl);
		s.setFont(creditFont);
		// The same label style is used for the build, font-size and screen-size labels and for the
		// title.
		s.setFgColor(0xb9f95b);
	}
	
	private void setButtonFont(Button btn, Font font){
		// Setting the font in all four style states keeps the text size the same when a button is
		// focused, pressed or disabled, as btnSharpy may be.
		btn.getUnselectedStyle().setFont(font);	
		btn.getSelectedStyle().setFont(font);
		btn.getPressedStyle().setFont(font);
		btn.getDisabledStyle().setFont(font);
	}

	private void addSpacer(Container innerCont){
		Label lblSpacer = new Label(" ");
		lblSpacer.setUIID("TransparentLabel");
		// The spacer height comes from a Spring built with spacerHeight and resolved against the
		// display height.
		lblSpacer.setPreferredH(new Spring(0,spacerHeight).getLengthY(Display.getInstance().getDisplayHeight(),null));
		innerCont.addComponent(lblSpacer);
	}
	


	public final void adjustSize(){
//TODO refactor this - use the springs to design here
    	int w = Display.getInstance().getDisplayWidth();
    	int h = Display.getInstance().getDisplayHeight();
    	
    	// For a 1080x1920 portrait screen, s is 972, so the panel is 972 wide and (int)(1080*1.2f)
    	// = 1296 tall. In landscape, the panel is square with side s.
    	int s = (int)(0.9*Math.min(w, h));
    	if (h>w){ //portrait
    		mainCont.setPreferredH((int)(w*1.2f));
    	}else{ //lanscape
    		mainCont.setPreferredH(s);
    	}
    	
    	mainCont.setPreferredW(s);
    	
     }
    	
	
	
    public final void adjustState(){
    	// No state is adjusted beyond a repaint.
    	repaint();
    	
    }

	public void setAfterNext(Runnable afterNext) {
		this.afterNext = afterNext;
	}
    
}
