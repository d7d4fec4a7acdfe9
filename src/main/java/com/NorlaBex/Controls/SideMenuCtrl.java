/*
 * Builds the scrollable side menu of a burger menu: a vertical list of icon buttons split into
 * groups by divider spacers, over a solid dark painted background. Most buttons first close the
 * burger menu without animation and then call a matching MenuPopup action. The sound and vibrate
 * buttons instead flip shared static flags in EquationLayout, log the visit and swap their own
 * icons while the menu stays open. Some entries depend on runtime checks, so their fields can stay
 * null.
 */
package com.NorlaBex.Controls;

import com.NorlaBex.Popups.MenuPopup;
import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.Graphics;
import com.codename1.ui.Label;
import com.codename1.ui.Painter;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.layouts.BoxLayout;
import com.codename1.ui.plaf.Style;

import common.Controls.BurgerMenuContainer;
import common.Credits.Activator;
import common.Display.EquationLayout;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Display.Springs.Spring;
import common.Management.AppInfo;
import common.Utilities.TestGroupsManager;
import common.Utilities.Utils;

public class SideMenuCtrl extends Container {

	/**
	 * Fields for each entry; mebWorksheet, mebCredits and vibrate stay null when their conditions
	 * skip them.
	 */
	MenuEntryButton mebExamples = null;
	MenuEntryButton mebHistory = null;
	MenuEntryButton mebWorksheet = null;
	MenuEntryButton mebCredits = null;
	MenuEntryButton mebShare = null;
	MenuEntryButton mebInvite = null;
	MenuEntryButton mebLevel = null;
	MenuEntryButton mebFeedback = null;
	MenuEntryButton mebRate = null;
	MenuEntryButton mebLanguage = null;
	MenuEntryButton sound = null;
	MenuEntryButton vibrate = null;
	MenuEntryButton mebHelp = null;
	
	
	public SideMenuCtrl(final BurgerMenuContainer burgerCont)
	{
		// Entries stack top to bottom and the list scrolls vertically when taller than its space.
		setLayout(new BoxLayout(BoxLayout.Y_AXIS));
		setScrollableY(true);
		
		//Solid dark background
		Style menuStyle = Utils.getStyleAllModes(this);
		// The painter goes on the style for every mode, so the dark fill shows whatever the
		// container's state.
		menuStyle.setBgPainter(new Painter() {
			
			@Override
			public void paint(Graphics g, Rectangle rect) {

				g.setColor(0x333333);
				g.fillRect(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
			}
		});
		
		// Top gap, then a header entry with the y images and an empty title, then another gap;
		// these spacers draw no line.
		addComponent(new Spacer(new Spring(0, 25), false));
		Label testHead = new MenuEntryButton("y","y", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium,"");
		addComponent(testHead);
		
		addComponent(new Spacer(new Spring(0, 25), false));
		
		// First group: levels, examples and history, each opening its screen through MenuPopup.
		mebLevel = new MenuEntryButton("menu_icon_grade", "menu_icon_grade_sel", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium,"Levels");
		mebLevel.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent evt) {
				// The menu is closed before the action runs, the same order every navigating entry
				// below uses.
				burgerCont.closeMenuNoAnimation();
				MenuPopup.onLevel();
			}
		});
		addComponent(mebLevel);
		
		mebExamples = new MenuEntryButton("menu_icon_tutorial", "menu_icon_tutorial_sel", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium,"Examples");
		mebExamples.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent evt) {
				burgerCont.closeMenuNoAnimation();
				MenuPopup.onTutorial();
			}
		});
		addComponent(mebExamples);
		
		mebHistory = new MenuEntryButton("menu_icon_history", "menu_icon_history_sel", enumScalableBGType.SIZE_BY_IMAGE,enumDeviceSize.medium, "History");
		mebHistory.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent evt) {
				burgerCont.closeMenuNoAnimation();
				MenuPopup.onHistory();
			}
		});
		addComponent(mebHistory);
		
		
		// The worksheets entry appears only when the test group enables it.
		if(TestGroupsManager.showWorksheets())
		{
			mebWorksheet = new MenuEntryButton("menu_icon_worksheet", "menu_icon_worksheet-sel", enumScalableBGType.SIZE_BY_IMAGE,enumDeviceSize.medium, "Worksheets");
			mebWorksheet.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent evt) {
					burgerCont.closeMenuNoAnimation();
					MenuPopup.onWorksheet();
				}
			});
			addComponent(mebWorksheet);
		}
		
		// Divider spacer (line set) between the navigation group and the credits and sharing
		// group.
		addComponent(new Spacer(new Spring(0, 50), true));
		
		// Credits needs credits enabled in app info and no free-solving mode; with ads shown by
		// default it is labelled Become a Pro with its own icons, otherwise Credits, and both open
		// the same credits action.
		if(AppInfo.getInstance().showCredits && !TestGroupsManager.isFreeSolving())
		{
			if(TestGroupsManager.showAdsByDefault())
				mebCredits = new MenuEntryButton("menu_icon_bacome-pro", "menu_icon_bacome-pro_sel", enumScalableBGType.SIZE_BY_IMAGE,enumDeviceSize.medium, "Become a Pro");
			else
				mebCredits = new MenuEntryButton("menu_icon_credits", "menu_icon_credits_sel", enumScalableBGType.SIZE_BY_IMAGE,enumDeviceSize.medium, "Credits");
		
			mebCredits.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent evt) {
					burgerCont.closeMenuNoAnimation();
					MenuPopup.onCredits();
				}
			
			});
			addComponent(mebCredits);
		}
		
		// Share, feedback (which calls onEmail) and rate follow, in that order.
		mebShare = new MenuEntryButton("menu_icon_share", "menu_icon_share_sel", enumScalableBGType.SIZE_BY_IMAGE,enumDeviceSize.medium, "Share");
		mebShare.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent evt) {
				burgerCont.closeMenuNoAnimation();
				MenuPopup.onShare();
			}
		});
		addComponent(mebShare);
		
		mebFeedback = new MenuEntryButton("menu_icon_mail", "menu_icon_mail_sel", enumScalableBGType.SIZE_BY_IMAGE,enumDeviceSize.medium, "Feedback");
		mebFeedback.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent evt) {
					burgerCont.closeMenuNoAnimation();
					MenuPopup.onEmail();
				}
		});
		addComponent(mebFeedback);

		mebRate = new MenuEntryButton("menu_icon_rate-us", "menu_icon_rate-us_sel", enumScalableBGType.SIZE_BY_IMAGE,enumDeviceSize.medium, "Rate Us");
		mebRate.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent evt) {
				burgerCont.closeMenuNoAnimation();
				MenuPopup.onRate();
			}
		
		});
		addComponent(mebRate);
		
		// Divider before the settings group of language, sound and vibrate.
		addComponent(new Spacer(new Spring(0, 50), true));
		
		mebLanguage = new MenuEntryButton("menu_icon_lang", "menu_icon_lang_sel", enumScalableBGType.SIZE_BY_IMAGE,enumDeviceSize.medium, "Language");
		mebLanguage.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent evt) {
				burgerCont.closeMenuNoAnimation();
				MenuPopup.onLang();
			}
		
		});
		addComponent(mebLanguage);
		
		
		// Built with the sound-on icons, then set at once to match the current soundOn flag.
		sound = new MenuEntryButton("audio_on_green", "audio_on_sell", enumScalableBGType.SIZE_BY_IMAGE,enumDeviceSize.medium, "Sound");
		if(EquationLayout.soundOn)
		{
			sound.setDefaultImage("audio_on_green");
			sound.setPressedImage("audio_on_sell");
		}
		else
		{
			sound.setDefaultImage("audio_off_green");
			sound.setPressedImage("audio_off_sell");
		}
		addComponent(sound);
		
		// Toggling logs the visit, flips the shared flag and swaps the icons; it does not close
		// the menu.
		sound.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent evt) {
				Activator.visit("sound","menu");
				EquationLayout.soundOn = !EquationLayout.soundOn;
		
				if(EquationLayout.soundOn)
				{
					sound.setDefaultImage("audio_on_green");
					sound.setPressedImage("audio_on_sell");
				}
				else
				{
					sound.setDefaultImage("audio_off_green");
					sound.setPressedImage("audio_off_sell");
				}
			}
		});
		
		// The vibrate toggle is added only on platforms other than iOS, so vibrate stays null
		// there.
		if(!Utils.isIOS())
		{
			vibrate = new MenuEntryButton("menu_vib_on", "menu_vib_on_dis", enumScalableBGType.SIZE_BY_IMAGE,enumDeviceSize.medium, "Vibrate");
			if(EquationLayout.vibrateOn)
			{
				vibrate.setDefaultImage("menu_vib_on");
				vibrate.setPressedImage("menu_vib_on_dis");
			}
			else
			{
				vibrate.setDefaultImage("menu_vib_off");
				vibrate.setPressedImage("menu_vib_off_dis");
			}
			addComponent(vibrate);
			
			// Same toggle pattern as sound, using the vibrateOn flag and the vib icons.
			vibrate.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent evt) {
					Activator.visit("vibrate","menu");
					EquationLayout.vibrateOn = !EquationLayout.vibrateOn;
			
					if(EquationLayout.vibrateOn)
					{
						vibrate.setDefaultImage("menu_vib_on");
						vibrate.setPressedImage("menu_vib_on_dis");
					}
					else
					{
						vibrate.setDefaultImage("menu_vib_off");
						vibrate.setPressedImage("menu_vib_off_dis");
					}
				}
			});			
		}
		
		// Last divider, above the help entry at the bottom.
		addComponent(new Spacer(new Spring(0, 50), true));
		
		mebHelp = new MenuEntryButton("menu_icon_help", "menu_icon_help_sel", enumScalableBGType.SIZE_BY_IMAGE,enumDeviceSize.medium, "Help");
		mebHelp.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent evt) {
				burgerCont.closeMenuNoAnimation();
				MenuPopup.onInfo();
			}
		
		});
		addComponent(mebHelp);
	}
	
	/**
	 * Exposes the examples and help buttons to other code; both are always created, unlike the
	 * conditional entries.
	 */
	public Button getExamplesBtn()
	{
		return mebExamples;
	}
	
	public Button getHelpBtn()
	{
		return mebHelp;
	}
	
	
	/**
	 * Fixed-height gap between entries; with line set it draws a white horizontal rule across its
	 * middle, and otherwise paints nothing, not even its label text.
	 */
	class Spacer extends Label  {

		boolean line = false;
		
		public Spacer(Spring height, boolean line) {
			super(" ");
			setUIID("TransparentLabel");
			
			this.line = line;
			
			// Preferred height comes from the spring's Y length.
			setPreferredH(height.getLengthY());
		}

		@Override
		public void paint(Graphics g)
		{
			if(line)
			{
				Rectangle r = getBounds();
				g.setColor(0xffffff);
				// The rule is inset by a tenth of the width at each end: 300 px wide gives a 240
				// px line starting 30 px in.
				int margin = r.getWidth() /10;
				g.drawLine(r.getX() + margin, r.getY() + r.getHeight()/2, r.getX()+r.getWidth() - margin, r.getY()+r.getHeight()/2);
			}
		}

	}	

	
}
