/*
 * Builds and maintains the credits and upgrade popup. The constructor lays out a title, a
 * collapsible help text, a footer and a scrolling inner column inside a springs-laid-out
 * background. createButtons then creates the purchase, invite and ad controls, and orderButtons
 * fills the column with the ones that apply. Which controls exist depends on test-group flags:
 * show-ads-by-default mode builds a Become-a-Pro button and Facebook recruiting controls, and the
 * other mode builds credit packs, subscriptions, invites and the show-ads checkbox. A balance
 * listener calls adjustToBalance on each balance change, which updates texts and enabled states
 * and then rebuilds the column through orderButtons.
 */
package common.Credits;

import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Font;
import com.codename1.ui.Graphics;
import com.codename1.ui.Label;
import com.codename1.ui.TextArea;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BoxLayout;
import com.codename1.ui.layouts.Layout;
import com.codename1.ui.plaf.Style;

import common.AppManager.CreditsPopupBase;
import common.Controls.ImageButton;
import common.Database.PadLogger;
import common.Display.PaintedPopup;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Display.Springs.enumAnchorType;
import common.Facebook.FBInviterCallback;
import common.Facebook.FacebookHelper;
import common.Facebook.InvitedFriendsCollection;
import common.Mail.enumMsgIcon;
import common.Management.AppInfo;
import common.Utilities.TestGroupsManager;
import common.Utilities.Utils;

public class CreditsPopupSolver extends CreditsPopupBase{
	
	/**
	 * Inner background that holds the title, help, footer and button column. It is placed inside
	 * the popup with springs that have a minimum of 10, while the close and help buttons sit
	 * directly on the popup.
	 */
	Container bgCont;
	public final boolean showShareBtn = false;
	public final boolean singleFBInvite = false;
	public final boolean useFBInvites = false;
	public final boolean showEmailInviteBtn = true;

	private final int spacerHeight = 20;


	Label lblTitle;

	Label lblFooter;
	

	
	//Beginner's package
	
	PaintedPopup painter = null;
	/**
	 * Vertical, Y-scrollable column that orderButtons clears and refills. It must exist before
	 * createButtons runs, because createButtons places it between lblHelp and lblFooter.
	 */
	Container innerCont = null;
	
	ImageButton btnClose;
	
	BeginnersButton btnBeginner;
	
	ImageButton btnPro;
	ImageButton btnLogin;
	
	//One time package
	ValueButton btnValue;
	
	LifetimeButton btnLifetime;
	
	//Subscriptions
	MonthlyButton btnMonthly;
	
	YearlyButton btnYearly;
	
	
	//Free credits buttons
	ImageButton btnLike;
	ImageButton btnShare;
	ImageButton btnInvite;
	ImageButton btnFBInvite;
	ImageButton btnHelp;
	
	DanceCardCtrl danceCard;
	
	/**
	 * Together with TestGroupsManager.canGetFreeCredits, this decides both whether createButtons
	 * creates chkShowAds and whether orderButtons adds it, so the two checks have to stay matched.
	 */
	boolean canShowAds = true;
	
	
	
	ShowAdsCheckBox chkShowAds = null;
	
	/**
	 * Set by createButtons from the beginner button's preferred width; it caps the column width
	 * and is passed to the dance card.
	 */
	Spring widthSpring = null;
	
	SpringsPlacing lblHelpSP;
	/**
	 * Starts false to match the help text's initial zero height spring; toggleHelp flips it.
	 */
	private boolean showingHelp = false;
	TextArea lblHelp;

	public CreditsPopupSolver() {
		Container m = this;
		m.setFocusable(true);
		m.setScrollableX(false);
		m.setScrollableY(false);
		m.setLayout(new SpringsLayout());
		m.setUIID("popupBG_flat");
		
		bgCont = new InnerContainer(new SpringsLayout());
		
		m.addComponent(new SpringsPlacing(bgCont,
				new Spring(0, 0).setMin(10),
				new Spring(0, 0).setMin(10), null, null,
				new Spring(0, 0).setMin(10),
				new Spring(0, 0).setMin(10)
		), bgCont);
		bgCont.setFocusable(true);
		bgCont.setScrollableX(false);
		bgCont.setScrollableY(false);
		
		Container m1 = bgCont;

		String title = null;
		String description = null;
		String helpText = null;
		
		// In show-ads mode the help lists Pro benefits. Otherwise the footer shows the balance,
		// and here unlimited credits take precedence over showing ads, while adjustToBalance
		// checks them in the opposite order.
		if (TestGroupsManager.showAdsByDefault()) {
			helpText = "· Pros are ads free!" + 
					"\n· Pros work on and offline!" +
					"\n· Geeks work faster for Pros!" ;
			title = "Become a Pro!";
			if (TestGroupsManager.isSharpieMode()) {
				helpText += "\n· Pros get unlimited Sharpy credits!";
			}
			description = "Not a Pro";
		} else {
			helpText =  "Every problem costs 1 credit";
			
			title = "Get more credits";
			description = "You have " + BalanceManager.getCreditsText()  + " credits";
			if (BalanceManager.isInifiniteCredits()) {
				description = "Unlimited credits!";
			} else if (BalanceManager.isShowingAds()) {
				description = "Showing Ads";
			}

		}

		lblTitle = new Label(title);
		lblTitle.setUIID("TransparentLabel");
		Style s = Utils.getStyleAllModes(lblTitle);
		Font f = enumDeviceSize.getCreditsFont().font;
		s.setFont(f);
		// Preferred width is the title's string width with an extra X measured on each side.
		lblTitle.setPreferredW(f.stringWidth("X" + title + "X"));
		s.setFgColor(0xB9F95B);
		m1.addComponent(new SpringsPlacing(lblTitle,
				Spring.Centered, new Spring(0, spacerHeight), null,
				Spring.FromPixels(f.getHeight() * 1.5),
				null, null), 
				lblTitle );
		

		lblFooter = new Label(description);
		lblFooter.setUIID("TransparentLabel");
		s = Utils.getStyleAllModes(lblFooter);
		Font fFooter =  enumDeviceSize.getCreditsFont().font;
		s.setFont(fFooter);
		s.setFgColor(0xB9F95B);
		m1.addComponent(new SpringsPlacing(lblFooter,
				Spring.Centered, 
				null,
				new Spring(90, 0),
				new Spring(0, 0).setMin(fFooter.getHeight() * 1.5),
				null, 
				new Spring(0, spacerHeight)
				), 
				lblFooter );

	
		lblHelp = new TextArea(helpText);
		lblHelp.setGrowByContent(true);
		lblHelp.setUIID("WhiteLabel");
		lblHelp.setEditable(false);
		s = Utils.getStyleAllModes(lblHelp);
		s.setFont(enumDeviceSize.getCreditsFont().font);
		s.setAlignment(Label.CENTER);
		// The help text starts with a zero height spring, so it stays collapsed until toggleHelp
		// or adjustToBalance sets its height spring to null. Its top is anchored under the title.
		lblHelpSP = 
				new SpringsPlacing(lblHelp,
					Spring.Centered, 
					new Spring(0, spacerHeight + 5).setAnchor(lblTitle, enumAnchorType.BOTTOM), 
					new Spring(90, 0),
					Spring.Zero,
					null,
					 null
					);
		m1.addComponent(lblHelpSP, 
				lblHelp );

		innerCont = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		innerCont.setUIID("TransparentLabel");
		innerCont.setFocusable(true);
		innerCont.setScrollableX(false);
		innerCont.setScrollableY(true);

		// Order matters here. createButtons needs lblHelp and lblFooter as anchors and fills the
		// button fields that orderButtons then adds. adjustSize sets the popup's preferred size
		// last.
		createButtons(innerCont);
		orderButtons();
		adjustSize();
	


		// Any balance change refreshes texts, enabled states and the button column.
		BalanceManager.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent evt) {
				adjustToBalance();
			}
			
		});
		
	}
	
	/**
	 * Creates a green or white label in the credits font with a preferred height of 1.5 font
	 * heights, so a 20-pixel font gives 30.
	 */
	private Label createLabel(String txt, boolean isWhite) {
		Label lbl = new Label(txt);
		lbl.setUIID("TransparentLabel");
		Font f = enumDeviceSize.getCreditsFont().font;
		Style s = Utils.getStyleAllModes(lbl);
		
		f = enumDeviceSize.getCreditsFont().font;

		s.setFont(f);
		
		if (isWhite) {
			s.setFgColor(0xffffff);

		} else {
			s.setFgColor(0xB9F95B);

		}
	
		lbl.setPreferredH((int) (f.getHeight() * 1.5));

		return lbl;
	}
	
	/**
	 * Creates a read-only, centered text area that grows to fit its text; it is used for the
	 * multi-line instructions in the column.
	 */
	private TextArea createTextArea(String txt) {
		TextArea txtArea = new TextArea(txt);
		txtArea.setGrowByContent(true);
		txtArea.setUIID("WhiteLabel");
		txtArea.setEditable(false);
		Style s = Utils.getStyleAllModes(txtArea);
		s.setFont(enumDeviceSize.getCreditsFont().font);
		s.setAlignment(Label.CENTER);
		return txtArea;
	}
	
	private void orderButtons() {
			// Clearing first lets adjustToBalance call this repeatedly without adding components
			// twice.
			innerCont.removeAll();

			Font f = enumDeviceSize.getCreditsFont().font;
			Label lbl;
		
			// In Pro mode a non-Pro user gets the Pro button. When Facebook connect is on, the
			// user also gets either the dance card and invite button (if ever logged in) or a
			// login prompt. A Pro user sees only an image.
			if (TestGroupsManager.showAdsByDefault() && TestGroupsManager.canGetFreeCredits()) {
				if (!BalanceManager.isInifiniteCredits()) {
					innerCont.addComponent(btnPro);
				
					if (AppInfo.getInstance().FacebookConnect ) {
					
						addSpacer(innerCont);
						lbl = createLabel("Or", false);
						innerCont.addComponent(lbl);
					
						addSpacer(innerCont);
						
						if (FacebookHelper.getInstance().everLoggedIn()) {
							TextArea inst = createTextArea(
								"Recruit 10 friends to connect"					);
							innerCont.addComponent(inst);
							addSpacer(innerCont);
							innerCont.addComponent(danceCard);
							
							addSpacer(innerCont);
							innerCont.addComponent(btnFBInvite);
							
						} else {
							
							TextArea inst = createTextArea(
								"Connect with Facebook and recruit 10 friends to connect"
							);
							innerCont.addComponent(inst);
							addSpacer(innerCont);
							innerCont.addComponent(btnLogin);

							
						}


					}
					} else {
						lbl = new Label(" ");
						lbl.setUIID("TransparentLabel");
						lbl.setIcon(Utils.loadImage("/happy4.png").image);
						lbl.setPreferredH(widthSpring.getLengthY());
						innerCont.addComponent(lbl);
					}

			
			} else {
				//not pro mode
				
				if (TestGroupsManager.canGetFreeCredits()) {
					
					if (AppInfo.getInstance().FacebookConnect ) {
					}
					
					addSpacer(innerCont);

					// When free credits are available, the packs get a heading, and subscriptions
					// replace the lifetime button when monthly subscriptions are on.
					lbl = createLabel("Buy more credits (no Ads):", false);
					innerCont.addComponent(lbl);

					addSpacer(innerCont);

					innerCont.addComponent(btnBeginner);

					addSpacer(innerCont);

					innerCont.addComponent(btnValue);
					
					addSpacer(innerCont);

					if (TestGroupsManager.useMonthlySubscription()) {
						innerCont.addComponent(btnMonthly);

						addSpacer(innerCont);

						innerCont.addComponent(btnYearly);
					} else {	
						innerCont.addComponent(btnLifetime);
					}
					

					
				} else {
					
					
					
					// Without free credits the same packs are listed with no heading, and the
					// subscription buttons get an "Or subscribe" label.
					innerCont.addComponent(btnBeginner);
					addSpacer(innerCont);

					innerCont.addComponent(btnValue);
					
					if (TestGroupsManager.useMonthlySubscription()) {
						addSpacer(innerCont);

						lbl = createLabel("Or subscribe", false);
						innerCont.addComponent(lbl);

						addSpacer(innerCont);

						innerCont.addComponent(btnMonthly);
						
						addSpacer(innerCont);
						
						innerCont.addComponent(btnYearly);
					} else {
						addSpacer(innerCont);
						innerCont.addComponent(btnLifetime);					
					}
					
				}


				
				// The ads checkbox is offered as the alternative to buying, after its state is
				// synced with the balance.
				if (canShowAds  && TestGroupsManager.canGetFreeCredits()) {
					
					chkShowAds.adjustToBalance();
					
					addSpacer(innerCont);
					
					lbl = createLabel("Or", false);
					innerCont.addComponent(lbl);
						
					addSpacer(innerCont);

					innerCont.addComponent(chkShowAds);

					chkShowAds.adjustToBalance()
					;
					
				
				}


			}
			
	}
	
	/**
	 * Always false, so refreshFriends in this class does not reload the dance card.
	 */
	@Override
	public boolean isDanceCardShown() {
		return false;
	}


	private void createButtons(Container innerCont) {

		
		// Built first because its preferred width decides the column width used by the other
		// buttons.
		btnBeginner = new BeginnersButton(TestGroupsManager.useSmallBeginnerPack());
		
		widthSpring = null;
		
			int w = Display.getInstance().getDisplayWidth();
			int h = Display.getInstance().getDisplayHeight();
			int s = (int)(0.9*Math.min(w,h));
			
			// If the beginner button does not fit within the popup size less 20 pixels, the width
			// spring is fixed at 80. For example, a 1080x1920 display gives s=972 and a limit of
			// 952. Otherwise the width is the button's width as a whole percentage of the display
			// width: a 540-pixel button on a 1080-pixel display gives 100*540/1080 = 50.
			if (btnBeginner.getPreferredW() > s - 20) {
				//constrained width buttons
				widthSpring = new Spring(80,0);
			}
				
				
		if (widthSpring == null) {
			widthSpring = new Spring(100 * btnBeginner.getPreferredW() / Display.getInstance().getDisplayWidth() , 0);
		}

		
		
		// The column width is capped by widthSpring's length resolved against the display width.
		// The column's top is anchored 25 below the help text and its bottom to the top of the
		// footer.
		Spring innerWidthSpring = new Spring(100, -10);
		
		if (widthSpring != null) {
			innerWidthSpring.setMax(widthSpring.getLengthX(Display.getInstance().getDisplayWidth(), null));
		}
		
		bgCont.addComponent(new SpringsPlacing(innerCont,
			Spring.Centered, 
			new Spring(0,25).setAnchor(lblHelp, enumAnchorType.BOTTOM),
			innerWidthSpring,
			null,
			null,
			new Spring(0, 0).setAnchor(lblFooter, enumAnchorType.TOP)
			), innerCont);


		// The close button sits at the popup's top-right corner. It hides the popup with false,
		// while the purchase and invite actions pass true.
		btnClose = new ImageButton("close-button", "close-button", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
		this.addComponent(new SpringsPlacing(btnClose,
				null, Spring.Zero,
				null, //preferred width
				null,
				Spring.Zero,
				null
				), btnClose);
		
		btnClose.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				CreditsCallbackManager.getInstance().hideCreditsPopup(false);					
			}
			
		});


		
		// Pro mode builds only the Pro button and the Facebook recruiting controls. The else
		// branch builds everything else, so btnValue, btnLifetime, btnMonthly, btnYearly, btnHelp
		// and chkShowAds stay null in Pro mode.
		if (TestGroupsManager.showAdsByDefault()) {

			btnPro = new ImageButton("Become-a-Pro500", "Become-a-Pro500_sel", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);

			btnPro.setDisabledImage("Become-a-Pro500_sel");
			
			btnPro.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent ae) {
					// Disabled at once so it cannot be pressed again while ads are being removed;
					// adjustToBalance later sets its enabled state from the purchase state.
					btnPro.setEnabled(false);
					CreditsPopupSolver.this.revalidate();
					BalanceManager.removeAds();

					CreditsCallbackManager.getInstance().hideCreditsPopup(true);					

				}
				
			});
					
			
			if ( AppInfo.getInstance().FacebookConnect)  {
				// Created only when Facebook connect is on, which is also the only case in which
				// orderButtons adds it to the column.
				danceCard = new DanceCardCtrl(widthSpring, false);
				danceCard.showOnlyVerifiedFriends = true;
			}
			
			btnFBInvite = new ImageButton("FBInviteGeneral", "FBInviteGeneral-sel", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
			btnFBInvite.setDisabledImage("FBInviteGeneral-sel");
			
			btnFBInvite.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent evt) {
					CreditsCallbackManager.getInstance().hideCreditsPopup(true);


					// The callback is stored in a static field before the inviter starts, so it is
					// already in place when the invite flow finishes.
					FBInviterCallback.onFinish  = new Runnable() {

						@Override
						public void run() {
							
							// The result handling runs on a new thread, separate from the thread
							// that calls onFinish.
							Thread t = new Thread(new Runnable() {
								
								@Override
								public void run() {
									PadLogger.debug("inside onFinish callback");

									if (Utils.isIOS()) {
										CreditsCallbackManager.getInstance().showHomeForm();
									}
							
									// afterInvite receives the friends from the invite flow and
									// returns the count shown in the message title.
									int count  = BalanceManager.afterInvite(FBInviterCallback.friendsInvited);

									PadLogger.debug("showing after-message (you need more friends to connect...)");

									// Ten connected friends make the user a Pro. With 7 connected,
									// needs is 3 and the message asks for 3 more; at 10 or above,
									// setFreeUser is called instead.
									int needs = 10 - InvitedFriendsCollection.getInstance().countConnected();

									if (needs <= 0) {
										
										BalanceManager.setFreeUser();
										CreditsCallbackManager.getInstance().showMessagePopup(count + " friends invited",
												"You are a Pro!", enumMsgIcon.Virgil, false, null, null);

									} else {

										CreditsCallbackManager.getInstance().showMessagePopup(count + " friends invited",
												needs + " more invited friends connect to Facebook and you become a Pro!",
												enumMsgIcon.Virgil,false, null,	null );

									}

									danceCard.loadFriends();
								}
							});
							
							t.start();
							
						}
					};

					FacebookHelper.getInstance().facebookInviter.inviteMultipleFriends();
	
				}
				});

		
		} else {
		
		// btnInvite is built only when email invites are enabled, and it uses the WhatsApp variant
		// when WhatsApp invites are enabled and the app is installed.
		if (TestGroupsManager.getUseEmailInvites())  
		{
			
			if (AppInfo.getInstance().useWhatsappInvites && AppInfo.getInstance().whatsappInstalled ) {

				btnInvite = new ImageButton("whatsapp_Invite", "whatsapp_Invite-sel", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
				btnInvite.setDisabledImage("whatsapp_Invite-sel");

				btnInvite.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent ae) {
						// Disabled at once; adjustToBalance re-enables it only while
						// getInvitedByEmail is false.
						btnInvite.setEnabled(false);
						CreditsPopupSolver.this.revalidate();
						BalanceManager.inviteWhatsapp();

						Activator.whatsapp_invite();

					}

				});

			} else {
				btnInvite = new ImageButton("Invite", "Invite-sel", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
				btnInvite.setDisabledImage("Invite-sel");
				
				btnInvite.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent ae) {
						// Same single-press pattern as the WhatsApp variant, with the state
						// recorded through inviteEmail.
						btnInvite.setEnabled(false);
						CreditsPopupSolver.this.revalidate();
						BalanceManager.inviteEmail();
						
						Activator.invite();

					}
					
				});
			}
		}	

			

		if (TestGroupsManager.canGetFreeCredits()) {

			btnLike = new ImageButton("Like50", "Like50-sel", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
			btnLike.setDisabledImage("Like50-sel");
			
					
			btnLike.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent ae) {
					// Hides the popup, opens the Facebook page and records the like.
					// adjustToBalance keeps the button disabled once liked returns true.
					btnLike.setEnabled(false);
					CreditsPopupSolver.this.revalidate();


					CreditsCallbackManager.getInstance().hideCreditsPopup(true);
					
					Activator.like(); // fb
					
					Display.getInstance().execute("http://facebook.com/exampleapp");

					BalanceManager.like();
				}
				
			});

		}
		
		btnValue = new ValueButton(TestGroupsManager.useSmallValuePack());
					
		btnLifetime = new LifetimeButton();
		btnMonthly = new MonthlyButton();
		btnYearly = new YearlyButton();
		
		btnHelp = new ImageButton("Credits_info", "Credits_info_sel", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
		
		// The help button's right spring has a minimum of the close button's width plus 2, which
		// keeps it to the left of the close button.
		this.addComponent(new SpringsPlacing(btnHelp,
				null, new Spring(0, 0),
				null, //preferred width
				null,
				new Spring(0, 10).setMin(btnClose.getPreferredW() + 2),
				null
				), btnHelp);
		
		
		btnHelp.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				
				toggleHelp();
				
		
			}
			
		});
		
		if (AppInfo.getInstance().FacebookConnect ) {
		}	

		if (canShowAds && TestGroupsManager.canGetFreeCredits()) {
			
			chkShowAds = new ShowAdsCheckBox();
		
		}
		
		}
		
	}	
	

	
	private void addSpacer(Container innerCont) {
		Label lblSpacer = new Label(" ");
		lblSpacer.setUIID("TransparentLabel");
		// The spacer height is resolved from a spring against the display height, so it scales
		// with the screen.
		lblSpacer.setPreferredH(new Spring(0, spacerHeight).getLengthY(Display.getInstance().getDisplayHeight(), null));
		innerCont.addComponent(lblSpacer);
	}

	
	/**
	 * Switches the help text between collapsed and natural height, then animates the layout for
	 * 300 ms and waits for it to finish.
	 */
	private void toggleHelp() {
		showingHelp = !showingHelp;
		
		if (!showingHelp) {
			lblHelpSP.setHeightSpring(Spring.Zero);
		} else {
			lblHelpSP.setHeightSpring(null);
		}
		
		animateLayoutAndWait(300);
		
	}

	@Override
	public final void adjustSize() {
		
		int w = Display.getInstance().getDisplayWidth();
		int h = Display.getInstance().getDisplayHeight();
		int s = (int)(0.9*Math.min(w,h));
		
		if (h > w) {
			//vertical
			setPreferredH((int)(w * 1.2f));
		} else {
			setPreferredH(s);
		}
		setPreferredW(s);
		
	}

	@Override
	public void adjustToBalance() {
		// Subscription state controls only the monthly and yearly buttons, while the one-off packs
		// are disabled once the app is purchased.
		boolean subscriptionIsActive = BalanceManager.isSubscriptionActive(false);
		boolean purchasedTheApp = BalanceManager.isInifiniteCredits();
		
		if (TestGroupsManager.showAdsByDefault()) {
			lblHelpSP.setHeightSpring(null);
			if (purchasedTheApp) {
				lblFooter.setText("You are a Pro!");
			} else {
				lblFooter.setText("Not a Pro");
			}
			
			btnPro.setEnabled(!purchasedTheApp);
		} else {
			btnLifetime.setEnabled(!purchasedTheApp);
			btnBeginner.setEnabled(!purchasedTheApp);
			btnValue.setEnabled(!purchasedTheApp);
			btnMonthly.setEnabled(!subscriptionIsActive);
			btnYearly.setEnabled(!subscriptionIsActive);

			// btnInvite is created only when email invites are enabled.
			if (btnInvite != null) {
				btnInvite.setEnabled(!BalanceManager.getInvitedByEmail());
			}
			
			
			
			if (btnLike != null) {
				btnLike.setEnabled(!BalanceManager.liked());
			}
			
			// Title and footer are recomputed here. Zero credits gives "Out of credits!", and
			// "Showing Ads" wins over "Unlimited credits!" because it is checked last.
			lblTitle.setText( 
					(BalanceManager.getCredits() == 0) ? 
					"Out of credits!" :
					"Get more credits");
			
			String footer = "You have " + BalanceManager.getCreditsText()  + " credits";
			
			if (BalanceManager.isInifiniteCredits()) {
				footer = "Unlimited credits!";
			}
			if (BalanceManager.isShowingAds()) {
				footer = "Showing Ads";
			} 
			lblFooter.setText(footer);

			if (danceCard != null) {
				if (FacebookHelper.getInstance().everLoggedIn()) {
				
					
				}
				 
	 			// The dance card reloads friends only while it is in the column.
	 			if (innerCont != null && innerCont.contains(danceCard)) {
					danceCard.loadFriends();	
	 			}
				
			}
			
			if (chkShowAds != null) {
				chkShowAds.adjustToBalance();	
			}
			
		}

		
		// Rebuilds the column in both modes after the states above are set.
		orderButtons();
	}


	@Override
	public void refreshFriends() {
		if (isDanceCardShown()) {
			danceCard.loadFriends();
		}
	}
	
	
	/**
	 * Container type used for bgCont; its paint only delegates to Container.
	 */
	class InnerContainer extends Container {
		public InnerContainer(Layout layout) {
			super(layout);
		}
		
		@Override
		public void paint(Graphics g) {
			super.paint(g);
		}
	}
}
