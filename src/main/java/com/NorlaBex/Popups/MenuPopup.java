/*
 * Builds the app's main menu popup and routes each menu choice to an action on the shared
 * equations form. The constructor creates image buttons in a two-column container, adds a sound
 * toggle and a divider image to innerCont, and places the three with springs. The button container
 * sits under the divider and the divider under the sound toggle. Each button listener calls a
 * static handler that logs the visit through Activator, usually hides the menu via
 * SolverAppManager's equationsForm, then opens another popup or an external target. adjustSize
 * then scales the popup to the form or screen.
 */
package com.NorlaBex.Popups;

import com.NorlaBex.General.EquationsForm;
import com.NorlaBex.General.SolverAppManager;
import com.codename1.components.ShareButton;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Image;
import com.codename1.ui.Label;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.plaf.Border;
import com.codename1.ui.plaf.Style;

import common.Controls.ImageButton;
import common.Credits.Activator;
import common.Credits.BalanceManager;
import common.Display.BoxLayoutCols;
import common.Display.EquationLayout;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Display.Springs.enumAnchorType;
import common.Management.AppInfo;
import common.Utilities.Profiler;
import common.Utilities.TestGroupsManager;
import common.Utilities.Utils;

public class MenuPopup extends SolverPopupBase{

	ImageButton 		btnLevel;
	ImageButton			btnInvite;
	ImageButton 		btnCredits;
	ImageButton 		btnTutorial;
	ImageButton 		btnRateUs;
	ImageButton			email;
	ImageButton			facebook;
	ImageButton 		btnInfo;
	ImageButton 		btnLang;
	ImageButton btnHistory;
	ImageButton 		sound;
	
	/**
	 * Passes true to the base constructor, then builds the full menu.
	 */
	public MenuPopup (){
		super (true);		
		Profiler.tick("inside MenuPopup constructor");
		Container scrollCont = new Container(new SpringsLayout());
		scrollCont.setFocusable(true);
		scrollCont.setScrollableY(true);
		scrollCont.setScrollableX(false);

		Container  btnsCont = new Container ();
		btnsCont.setFocusable(true);
		btnsCont.setScrollableY(true);
		Profiler.tick("containers created");
		btnLevel = new ImageButton ("menu_level", "menu_level_sel", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
		btnsCont.addComponent(btnLevel);
		btnLevel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				MenuPopup.onLevel();
			};
		});
		
		btnInvite = new ImageButton ("menu_invite", "menu_invite_sel", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
		// The gap between rows is a quarter of a button's height, e.g. 80 px buttons give a 20 px
		// gap. The layout is set only here because it needs a created button to measure.
		int lineGap = (int)(btnInvite.getPreferredH() * 0.25f);
		btnsCont.setLayout(new BoxLayoutCols(2, btnInvite.getPreferredH(), lineGap));		
		btnInvite.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {				
				MenuPopup.onInvite();
			};
		});
		Profiler.tick("btnInvite created");
		// The credits button is added only when AppInfo enables credits and solving is not free.
		// Its image depends on whether the user's test group shows ads by default. It is added
		// before btnInvite, so it takes the slot after btnLevel.
		if (AppInfo.getInstance().showCredits && !TestGroupsManager.isFreeSolving()){
			if (TestGroupsManager.showAdsByDefault())
				btnCredits = new ImageButton ("menu_PRO", "menu_PRO_sel", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
			else
				btnCredits = new ImageButton ("menu_credits", "menu_credits-sel", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
			btnsCont.addComponent(btnCredits);
			btnCredits.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {					
					onCredits();
				};
			});
			Profiler.tick("btnInvite created");
		}
		btnsCont.addComponent(btnInvite);
		Profiler.tick("btnInvite created");
		
		btnTutorial = new ImageButton ("tatorial", "tatorial_sel", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
		btnsCont.addComponent( btnTutorial);		
		btnTutorial.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				MenuPopup.onTutorial();
			};
		});
		Profiler.tick("btnTutorial created");
		
		btnRateUs =new ImageButton ("menu_rate", "menu_rate-sel", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
		btnsCont.addComponent( btnRateUs);
		btnRateUs.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				onRate();
			};
		});
		Profiler.tick("btnRateUs created");
		
		email = new ImageButton ("menu_feedback", "menu_feedback-sel", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
		btnsCont.addComponent( email);		
		email.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				onEmail();
			};
		});
		Profiler.tick("email created");

		facebook = new ImageButton ("menu_follow", "menu_follow-sel", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
		btnsCont.addComponent( facebook);		
		facebook.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				onFacebook();
			};
		});
		Profiler.tick("facebook created");
		
		btnInfo = new ImageButton ("menu_info", "menu_info-sel", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
		btnsCont.addComponent( btnInfo);		
		btnInfo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				onInfo();				
			};
		});
		Profiler.tick("btnInfo created");
		
		btnLang = new ImageButton ("menu_Language", "menu_Language-sel", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
		btnsCont.addComponent( btnLang);				
		
		btnLang.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				onLang();
			};
		});
		
		Profiler.tick("btnLang created");
		
		btnHistory = new ImageButton ("menu_history", "menu_history-sel", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
		btnsCont.addComponent(btnHistory);		
		btnHistory.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				onHistory();
			};
		});
		Profiler.tick("btnHistory created");

		// The toggle is placed in innerCont rather than the button grid. Its starting images are
		// chosen to match the current static soundOn flag.
		sound = new ImageButton ("audio_on", "audio_on_sell", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
		if (EquationLayout.soundOn){
			sound.setDefaultImage("audio_on");		
			sound.setPressedImage("audio_on_sell");	
		}
		else{
			sound.setDefaultImage("audio_off");		
			sound.setPressedImage("audio_off_sell");	
		}
		innerCont.addComponent(new SpringsPlacing(sound,
										 new Spring(0, 25),new Spring(0, 25), null, null, null, null), sound);
		sound.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				Activator.visit("sound", "menu");
				
				// Flips the global sound flag shared through EquationLayout, then swaps both
				// images so the icon shows the new state.
				EquationLayout.soundOn = !EquationLayout.soundOn;
				if (EquationLayout.soundOn){
					sound.setDefaultImage("audio_on");		
					sound.setPressedImage("audio_on_sell");	
				}
				else{
					sound.setDefaultImage("audio_off");		
					sound.setPressedImage("audio_off_sell");	
				}
			};
		});		
		Profiler.tick("sound created");
		
		// Sets the grid's height to four rows plus the three gaps between them. For example, 80 px
		// buttons and 20 px gaps give 4*80 + 3*20 = 380 px.
		btnsCont.setPreferredH(email.getPreferredH() * 4 + lineGap * 3);
		
		
		Profiler.tick("buttons created");
		
		// create horizontal separator
		Label lblDivider = new Label();
		lblDivider.setUIID("TransparentLabel");
		Image img = Utils.loadImage("/menu_separator.png").image;
		// The selected style is shared by every state, so the separator image looks the same
		// however the label is touched.
		Style style = lblDivider.getSelectedStyle();
		lblDivider.setUnselectedStyle(style);
		lblDivider.setPressedStyle(style);
		lblDivider.setDisabledStyle(style);
		style.setBackgroundType(Style.BACKGROUND_IMAGE_SCALED);
		style.setBgImage(img);
		style.setMargin(0, 0, 0, 0);
		style.setBorder(Border.createEmpty());
		
		// The divider is anchored below the sound toggle, and its height is held to at least the
		// separator image's height so the scaled image is never squashed.
		innerCont.addComponent(new SpringsPlacing(lblDivider, new Spring(0, 50), new Spring(0, 25).setAnchor(sound,enumAnchorType.BOTTOM), null, 
				new Spring(0, 0).setMin(img.getHeight()), new Spring(0, 50), null), lblDivider);
		
		// The button grid hangs from the divider's bottom edge, so moving the divider or the
		// toggle shifts the whole grid.
		innerCont.addComponent(new SpringsPlacing(btnsCont, Spring.Zero, new Spring(0, 0).setAnchor(lblDivider,enumAnchorType.BOTTOM), 
		 					new Spring(100, 0), null, null, Spring.Zero), btnsCont);
		Profiler.tick("layout finished");
		adjustSize();
		Profiler.tick("adjustSize");		
	}

	/**
	 * Logs a return to the equations form, then lets that form hide the menu.
	 */
	public void onClose(){
		Activator.visit("equationsForm", "menu");
		SolverAppManager.getInstance().equationsForm.hideMenuPopup();
	}
	
	/**
	 * Uses the equations form's size when it exists, and falls back to the display size before the
	 * form is created.
	 */
	public final void adjustSize(){
		
		int w, h;
		if (SolverAppManager.getInstance().equationsForm != null){
			w = ((EquationsForm)SolverAppManager.getInstance().equationsForm).getWidth();
			h = ((EquationsForm)SolverAppManager.getInstance().equationsForm).getHeight();
		}
		else{
			w = Display.getInstance().getDisplayWidth(); 
			h = Display.getInstance().getDisplayHeight();
		}
		// Takes 90% of the shorter side as the width and 1.25 times that as the height. For
		// example, 1080x1920 gives s = 972, so the popup is 972 wide and 1215 tall, with casts
		// truncating.
		int s = (int)(0.9*Math.min(w, h));
		setPreferredH((int)(s * 1.25));
		setPreferredW(s);
	}
	
	public static void onLevel(){									
		SolverAppManager.getInstance().equationsForm.hideMenuPopup();
		SolverAppManager.getInstance().equationsForm.showLevelPopup(true);			
	}

	public static void onInvite(){
		Activator.visit("invite", "menu");																
		BalanceManager.inviteEmail();
	}
		
	/**
	 * Builds a ShareButton that is never shown and calls actionPerformed(null) on it directly to
	 * open the share dialog.
	 */
	public static void onShare(){
		Activator.visit("share", "menu");																						
		ShareButton btn = new ShareButton();
		btn.setTextToShare("MathApp - Math Solver app: http://mathapp.example");
		btn.actionPerformed(null);
	}
	
	/**
	 * Hides the menu before showing the credits popup, then revalidates the form so the new popup
	 * is laid out. It also records a purchase-funnel event.
	 */
	public static void onCredits(){
		Activator.visit("credits", "menu");																				
		SolverAppManager.getInstance().equationsForm.hideMenuPopup();
		SolverAppManager.getInstance().equationsForm.showCreditsPopup();		
    	((EquationsForm)SolverAppManager.getInstance().equationsForm).revalidate();
		Activator.purchase("CreditsMenuOpened");
	}
	
	/**
	 * Unlike most handlers, it does not call hideMenuPopup here. It leaves that to the form's
	 * tutorial-from-menu path.
	 */
	public static void onTutorial(){
		Activator.visit("tutorial", "menu");																														
		SolverAppManager.getInstance().equationsForm.showTutorialPopupFromMenu();
	}
	
	public static void onRate(){
		Activator.visit("rate", "menu");																																
		SolverAppManager.getInstance().equationsForm.hideMenuPopup();
		SolverAppManager.getInstance().equationsForm.showRatePopup();									
	}
	
	/**
	 * Hides the menu first, then hands the configured email target to the platform via
	 * Display.execute.
	 */
	public static void onEmail (){
		Activator.visit("email", "menu");
		SolverAppManager.getInstance().equationsForm.hideMenuPopup();
		Activator.click("email");																																												
		Display.getInstance().execute(AppInfo.getInstance().getEmailAddress(true));
	}
	
	/**
	 * Opens the link before hiding the menu, the reverse of the order in onEmail.
	 */
	public static void onFacebook (){
		Activator.visit("facebook", "menu");
		Activator.click("facebook");
		Display.getInstance().execute(AppInfo.getInstance().getFacebookLink());
		SolverAppManager.getInstance().equationsForm.hideMenuPopup();

	}
	
	public static void onInfo (){
		Activator.visit("info", "menu");															
		SolverAppManager.getInstance().equationsForm.hideMenuPopup();
		SolverAppManager.getInstance().equationsForm.showInfoPopup();
	}
	
	public static void onLang (){
		Activator.visit("lang", "menu");
		SolverAppManager.getInstance().equationsForm.hideMenuPopup();
		SolverAppManager.getInstance().equationsForm.showLanguagePopup();		
	}
	
	public static void onHistory(){
		Activator.visit("history", "menu");																						
		SolverAppManager.getInstance().equationsForm.hideMenuPopup();
		SolverAppManager.getInstance().equationsForm.showHistoryPopup();
	}
	
	public static void onWorksheet(){
		Activator.visit("worksheet", "menu");																						
		SolverAppManager.getInstance().equationsForm.hideMenuPopup();
		((EquationsForm)SolverAppManager.getInstance().equationsForm).showWorksheetPopup();
	}

	/**
	 * Supplies the inner container with a SpringsLayout. The constructor's SpringsPlacing
	 * constraints on innerCont are written for that layout.
	 */
	@Override
	protected Container createInnerCont() {
		return new Container(new SpringsLayout());
	}
}
