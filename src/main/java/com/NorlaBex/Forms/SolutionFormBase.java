/*
 * Builds and runs the screen that shows a solved equation. The screen has a top toolbar (back,
 * title and an optional credits button), a bottom toolbar (share or mail, and a strategy toggle),
 * a history area supplied by the subclass, and a stack of overlay popups over one shared dark
 * background button. Subclasses draw the solution through the abstract hooks, and init calls
 * several of them while the object is still being constructed. Each popup has a show/hide pair
 * that sets visibility, focus and enabled together on the popup and on popupBG. A glasses
 * animation covers the screen while the solution is redrawn after a strategy toggle or an
 * orientation change.
 */
package com.NorlaBex.Forms;

import com.NorlaBex.Controls.AnimationLabel;
import com.NorlaBex.General.EquationsForm;
import com.NorlaBex.General.GeekAnimationRunnable;
import com.NorlaBex.General.SolutionForm;
import com.NorlaBex.General.SolverAppManager;
import com.codename1.io.FileSystemStorage;
import com.codename1.messaging.Message;
import com.codename1.ui.Button;
import com.codename1.ui.Command;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Form;
import com.codename1.ui.Graphics;
import com.codename1.ui.animations.Animation;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.plaf.Style;
import com.codename1.ui.util.UITimer;

import common.AppManager.CreditsPopupBase;
import common.Controls.ImageButton;
import common.Controls.ImageCheckBox;
import common.Controls.ShareImageButton2;
import common.Credits.Activator;
import common.Credits.BalancePopup;
import common.Credits.CreditsButton;
import common.Credits.PurchaseFailedPopup;
import common.Database.PadLogger;
import common.Display.HistoryAlignment;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Mail.enumMsgIcon;
import common.Management.AppInfo;
import common.MathDisplay.AbsGraphics.ImageHolder;
import common.Popups.MessagePopup;
import common.Popups.YesNoPopup;
import common.Utilities.TestGroupsManager;
import common.Utilities.Utils;

public abstract class SolutionFormBase extends Form{

	/**
	 * Static, so it is shared by every instance; the orientation listener sets it to true and
	 * nothing in this class clears it.
	 */
	protected static boolean orientationChanged = false;
	
	protected Container bgCont;
	protected ImageButton btnBack;
	protected ImageCheckBox btnText;
	protected ImageButton btnVideo;
	protected ImageButton btnInteractive;
	protected ImageButton btnEmail;
	protected ShareImageButton2 btnShare;
	protected ImageButton rotate;
	protected Container toolbarDownCont;
	/**
	 * Centred overlay that holds the glasses image; init creates it hidden, and showGeek makes it
	 * visible.
	 */
	protected AnimationLabel geekLabel = null;
	/**
	 * Passed unchanged to getSolutionImage when the share image is built; nothing in this class
	 * assigns it.
	 */
	protected boolean opennedComments = false;
	
	protected CreditsPopupBase creditsPopup;
	protected BalancePopup balancePopup;
	protected PurchaseFailedPopup purchaseFailedPopup;
	protected MessagePopup messagePopup;
	protected YesNoPopup yesNoPopup;
	/**
	 * Full-screen button stacked under the popups; a tap on it closes every popup through
	 * hideAllPopups.
	 */
	protected Button popupBG;
	
	protected Container historyContOuter;
	protected Container historyContInner;
	
    /**
     * Replaced with a new instance on every showGeek call; the animation below paints by running
     * whichever instance is current.
     */
    GeekAnimationRunnable geekAnimationRunnable = null;
    /**
     * animate always returns true, so while registered the form repaints it on every frame; paint
     * runs geekAnimationRunnable, which showGeek assigns before it calls registerAnimated.
     */
    Animation animation = new Animation() {
        @Override
        public boolean animate() {
            return true;
        }

        @Override
        public void paint(Graphics g) {
            geekAnimationRunnable.run();
        }
    };
    protected CreditsButton btnCredits;
    public boolean showArrows = true;
    /**
     * Set only for the length of redrawSolution in repaintSolution; the orientation listener polls
     * it before starting its own redraw.
     */
    protected boolean duringRepaint = false;
    protected boolean costACredit = false;
    
    /**
     * With skipInit true the form stays empty, and init must run before any popup or toolbar
     * method, because those use fields that only init creates.
     */
    public SolutionFormBase(boolean skipInit) {
		if (!skipInit) {
			init();
		}
    }

    /**
     * Subclasses can return false to drop the share and mail buttons; both init and getShareButton
     * check this.
     */
    protected boolean getShowShareButton() {
    	return true;
    }
    
    public BalancePopup getBalancePopup() {
    	return balancePopup;
    }
    
    public PurchaseFailedPopup getPurchaseFailedPopup() {
    	return purchaseFailedPopup;
    }

	private String getInnerActiveID() {
		return Utils.isIOS() ? "INNERACTIVE_APP_ID_IPHONE" : "INNERACTIVE_APP_ID_ANDROID";   
	}
	
    public CreditsButton getCreditsButton() {
    	return btnCredits;
    }
    
    /**
     * Android uses the system share button and other platforms use the mail button; the result is
     * null when sharing is disabled or when that button was never created.
     */
    public Button getShareButton() {
    	return !getShowShareButton() ? null : (Utils.isAndroid() ? btnShare : btnEmail);
    }
    
	/**
	 * Builds the whole screen and ends with a first repaintSolution, so initHistoryContainer,
	 * createOptionUI and the drawing hooks must already work when init runs.
	 */
	public void init() {
        {
        	setLayout(new SpringsLayout());
        	// With a non-zero top gap, a black strip of that height fills the top of the form, and
        	// bgCont starts below it.
        	if (Utils.getTopGap() > 0) {
        		Container c = new Container() {
        			@Override
        			public void paint(Graphics g) {
        				Rectangle r = this.getBounds();
        				g.setColor(0);
        				g.fillRect(r.getX(), r.getY(), r.getWidth(), r.getHeight());
        			}
        		};
        		this.addComponent(new SpringsPlacing(c, Spring.Zero, Spring.Zero, null, Spring.FromPixels(Utils.getTopGap()), Spring.Zero, null), c);
        	}
        	
	        bgCont = new Container(new BorderLayout());
	    	this.addComponent(new SpringsPlacing(bgCont, Spring.Zero, Spring.FromPixels(Utils.getTopGap()), null, null, Spring.Zero, Spring.Zero), bgCont);
        }

        setTitle("");
        
        PadLogger.debug("SolutionForm.create");

        Style style = bgCont.getUnselectedStyle();
        // The brick image is applied as the background of the unselected style, and that same
        // style is also set for the selected, disabled and pressed states.
        style.setBackgroundType((byte) 2);
        style.setBgImage(Utils.loadImage("/brick_pattern.jpg").image);
        bgCont.setSelectedStyle(style);
        bgCont.setDisabledStyle(style);
        bgCont.setPressedStyle(style);
        style.setMargin(0, 0, 0, 0);
        style.setPadding(0, 0, 0, 0);
        style.setBgTransparency(0);

        setScrollable(false);
        bgCont.setScrollable(false);
        
        Container mainCont = new Container(new SpringsLayout());
		bgCont.addComponent(BorderLayout.CENTER, mainCont);
		
		toolbarDownCont = new Container(new SpringsLayout());
		toolbarDownCont.setUIID("toolbar");
		ImageButton yTitle;
    	Container toolbarTopCont = new Container(new SpringsLayout());
    	{
    	    toolbarTopCont.setUIID("toolbarTop");
			yTitle = new ImageButton("y", "y", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
			toolbarTopCont.addComponent(new SpringsPlacing(yTitle, Spring.Centered, Spring.Centered, null, null, null, null), yTitle);
			
    	    // Credits button opens the credits popup
    		if (AppInfo.getInstance().showCredits) {
	    	    btnCredits = new CreditsButton();
				toolbarTopCont.addComponent(new SpringsPlacing(btnCredits, null, Spring.Centered, null, null, new Spring(0, 25), null), btnCredits);
	            btnCredits.addActionListener(new ActionListener() {
	                public void actionPerformed(ActionEvent evt) {
	                	showCreditsPopup();
	                }
	            });
    		}
    	}
    	
        // The share controls need sharing enabled, a current equation and non-null text from
        // exportAsText; Android gets a share button, and other platforms get a mail button only
        // when the equation has no graph.
        if (getShowShareButton() && SolutionForm.equation != null && exportAsText() != null) {
            if (Utils.isAndroid()) {
    	        btnShare = new ShareImageButton2(enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
                btnShare.setDefaultImage("share-button");
                btnShare.setPressedImage("share-button-sel");
                btnShare.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                    	Activator.sendSolution();
                    }
                });
                // Runs before each share and is throttled to once every 3000 ms; with taps at 0,
                // 1500 and 3200 ms after the first, only the first and third rebuild the content.
                // A PNG under the app home path is preferred, with text plus the signature when
                // getSolutionImage returns null.
                btnShare.beforeRun = new Runnable() {
                	// Starts at 0, so the first tap always passes the 3000 ms check.
                	private long lastTime = 0;
					public void run() {
						if ((System.currentTimeMillis() - lastTime) >= 3000) {
							lastTime = System.currentTimeMillis();
							String filename = getSolutionImage(opennedComments, enumDeviceSize.medium);
							if (filename != null) {
								btnShare.setImageToShare(FileSystemStorage.getInstance().getAppHomePath() + filename, "image/png");
							} else {
								btnShare.setTextToShare(exportAsText() + SolverAppManager.getInstance().getShareSignature());
							}
						}
					}
                };
    			toolbarDownCont.addComponent(new SpringsPlacing(btnShare, new Spring(0, 25), Spring.Centered, null, null, null, null), btnShare);
            }
            else if (!SolutionForm.equation.hasGraph()) {
                btnEmail = new ImageButton("mail_button", "mail_button_sel", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
                btnEmail.addActionListener(new ActionListener() {
                	// Builds the solution text with the share signature, prints it, records the
                	// share through Activator and then opens a mail message with that text.
                	public void actionPerformed(ActionEvent evt) {
                		String txt = exportAsText() + SolverAppManager.getInstance().getShareSignature();
                		System.out.println(txt);
                    	Activator.sendSolution();
                        Message msg = new Message(txt);
                        Message.sendMessage(new String[] {"sheker kolshehu"}, "Solved using yHomework!", msg);
                	}
                });
        		toolbarDownCont.addComponent(new SpringsPlacing(btnEmail, new Spring(0, 25), Spring.Centered, null, null, null, null), btnEmail);
            }
        }
    		
	    // Shown when no equation is set yet or the equation has a strategy, and the test group
	    // allows it; repaintSolution later checks again against the equation.
	    if ((SolutionForm.equation == null || SolutionForm.equation.hasStrategy()) && TestGroupsManager.showStrategy()) {
            btnText = new ImageCheckBox(enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
            btnText.setDefaultImage("Explanation");
            btnText.setPressedImage("Explanation_sel");
            btnText.setCheckedImage("Explanation_press");
            // The initial checked state follows the global HistoryAlignment.showStrategy flag,
            // which the toggle then writes back.
            btnText.setSelected(HistoryAlignment.showStrategy);
            btnText.addActionListener(new ActionListener() {
            	public void actionPerformed(ActionEvent evt) {
            		Activator.openTextExplanation();
            		showGeek();
            		// showGeek runs on the event thread so the overlay is in place first; the flag
            		// update, the redraw and the fade run on a new thread, so the event handler
            		// returns before the redraw finishes.
            		Thread t = new Thread(new Runnable() {
						public void run() {
		                	HistoryAlignment.showStrategy = btnText.isSelected();
		                	repaintSolution();
		                	fadeOutGeek();
						}
            		});
            		t.start();
            	}
            });
			toolbarDownCont.addComponent(new SpringsPlacing(btnText, null, Spring.Centered, null, null, new Spring(0, 25), null), btnText);
	    }
	
	    if (TestGroupsManager.showPostGameAnalysis()) {
	        btnInteractive = new ImageButton(enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
	        btnInteractive.setDefaultImage("masters-scene");
	        btnInteractive.setPressedImage("masters-scene-sel");
	        btnInteractive.setDisabledImage("masters-scene-dis");
	        btnInteractive.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent evt) {
            		Activator.postGameAnalysis();
	                // Passes the current equation to the interactive form before showing it.
	                SolverAppManager.getInstance().getInteractiveForm().setEquation(SolutionForm.equation, true);
	                SolverAppManager.getInstance().ShowForm(SolverAppManager.getInstance().getInteractiveForm(), true);
	            }
	        });
	    }
	
	    btnBack = new ImageButton(enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
        btnBack.setDefaultImage("new_button");
        btnBack.setPressedImage("new_button_sel");
        btnBack.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
        		// callSerially puts the clearing, saving and navigation on the event dispatch
        		// thread after the current event; the state is saved under the key "Equations".
        		Display.getInstance().callSerially(new Runnable() {
        			public void run() {
		        		SolverAppManager.getInstance().equationsForm.clearTyping();
		                SolverAppManager.getInstance().equationsForm.saveSolverState("Equations");
		                SolverAppManager.getInstance().ShowForm((Form)SolverAppManager.getInstance().equationsForm, false);
        			}
        		});
            }
        });
    	toolbarTopCont.addComponent(new SpringsPlacing(btnBack, new Spring(0, 25), null, null, null, null, new Spring(0, 25)), btnBack);
    	
    	// Runs after the toolbar buttons exist and before the toolbar heights are computed from
    	// them.
    	createOptionUI();
    	// Height is the back button's height plus the 25-unit spring above and below; a 60 px
    	// button with a spring of 8 px gives 76 px.
    	toolbarTopCont.setPreferredH(btnBack.getPreferredH() + new Spring(0, 25).getLengthY(this.getBounds(), null) * 2);
    	// The bottom toolbar takes its height from one button chosen by platform; on Android with
    	// no share button, no height is set even when btnText exists.
    	if (Utils.isAndroid()) {
	    	if (btnShare != null) {
	    		toolbarDownCont.setPreferredH(btnShare.getPreferredH() + new Spring(0, 25).getLengthY(this.getBounds(), null) * 2);
	    	}
    	} else if (btnEmail != null) {
    		toolbarDownCont.setPreferredH(btnEmail.getPreferredH() + new Spring(0, 25).getLengthY(this.getBounds(), null) * 2);
    	} else if (btnText != null) {
    		toolbarDownCont.setPreferredH(btnText.getPreferredH() + new Spring(0, 25).getLengthY(this.getBounds(), null) * 2);
    	}
    	
		bgCont.addComponent(BorderLayout.NORTH, toolbarTopCont);
    	bgCont.addComponent(BorderLayout.SOUTH, toolbarDownCont);
	
	    initHistoryContainer();
	
	    addOrientationListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				orientationChanged = true;
				// Polls every 50 ms for at most 200 ms while a redraw is running, then redraws
				// again under the overlay.
				long startTime = System.currentTimeMillis();
				while (duringRepaint && ((System.currentTimeMillis() - startTime) < 200)) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
					}
				}
        		showGeek();
				repaintSolution();
        		fadeOutGeek();
	   		 	// creditsPopup exists whenever showCredits is on; showing it again resizes it for
	   		 	// the new orientation.
	   		 	if (AppInfo.getInstance().showCredits && creditsPopup.isVisible()) {
	   		 		showCreditsPopup();
	   		 	}
			}
		});
       
       
	    // historyContInner must already be set by initHistoryContainer, which ran above.
	    mainCont.addComponent(new SpringsPlacing(historyContInner, Spring.Zero, Spring.Zero, null, null, Spring.Zero, Spring.Zero), historyContInner);
	    
        popupBG = new Button(" ") {
        	@Override
        	public void setVisible(boolean val) {
        		super.setVisible(val);
        		if (val) {
        			PadLogger.debug("showing darkBG");
        		} else {
        			PadLogger.debug("hiding darkBG");
        		}
        	}
        };
        popupBG.setUIID("DarkBG");
		// Added after bgCont and before every popup, so it paints over the toolbars and under the
		// popups.
		this.addComponent(new SpringsPlacing(popupBG, Spring.Zero, Spring.FromPixels(Utils.getTopGap()), null, null, Spring.Zero, Spring.Zero), popupBG);
        popupBG.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
        		hideAllPopups();
            }
        });

        // The credit-related popups exist only when showCredits is on, and every method that uses
        // them checks the same flag.
        if (AppInfo.getInstance().showCredits) {
            creditsPopup = createCreditsPopup();
    		this.addComponent(new SpringsPlacing(creditsPopup, Spring.Centered, Spring.Centered, null, null, null, null), creditsPopup);
    		
    		// Each popup is hidden right after it is added, so the form opens with no popup
    		// showing.
    		hideCreditsPopup(false);

            balancePopup = new BalancePopup();
    		this.addComponent(new SpringsPlacing(balancePopup, Spring.Centered, Spring.Centered, null, null, null, null), balancePopup);
    		
    		hideBalancePopup();

            purchaseFailedPopup = new PurchaseFailedPopup();
    		this.addComponent(new SpringsPlacing(purchaseFailedPopup, Spring.Centered, Spring.Centered, null, null, null, null), purchaseFailedPopup);
    		
    		hidePurchaseFailedPopup();
        }

        messagePopup = new MessagePopup();
		this.addComponent(new SpringsPlacing(messagePopup, Spring.Centered, Spring.Centered, null, null, null, null), messagePopup);
		hideMessagePopup();

        // Placeholder texts and callbacks; showYesNoPopup replaces them before the popup is shown.
        yesNoPopup = new YesNoPopup("title", "message", enumMsgIcon.None, null, null, null);
		this.addComponent(new SpringsPlacing(yesNoPopup, Spring.Centered, Spring.Centered, null, null, null, null), yesNoPopup);
		Utils.hide(yesNoPopup);

        // Added last, so the glasses overlay paints above every popup.
        geekLabel = new AnimationLabel(Utils.loadImage("/glasses3.png").image, enumDeviceSize.medium);
		this.addComponent(new SpringsPlacing(geekLabel, Spring.Centered, Spring.Centered, null, null, null, null), geekLabel);
        geekLabel.setVisible(false);

		PadLogger.debug("SolutionForm.created successfully");

        setBackCommand(new BackCommand());
        
		repaintSolution();
	}
	
	/**
	 * runAfter becomes true when Utils.hide returns true for the message, balance or
	 * purchase-failed popup; afterPopup then runs once, after the repaint.
	 */
	public void hideAllPopups() {
		Utils.hide(popupBG);
		Utils.hide(yesNoPopup);

		boolean runAfter = false;
		if (Utils.hide(messagePopup)) {
			runAfter = true;
		}

		if (AppInfo.getInstance().showCredits) {
			Utils.hide(creditsPopup);
			if (Utils.hide(balancePopup)) {
				runAfter = true;
			}
			if (Utils.hide(purchaseFailedPopup)) {
				runAfter = true;
			}
		}
		
		this.repaint();

		if (runAfter) {
			SolverAppManager.getInstance().afterPopup();
		}
	}
	
	public void showComplete() {
		repaint();
	}
	
	public void showGeek() {
		// Any running animation is stopped first, so only one runnable drives geekLabel at a time.
		if (geekAnimationRunnable != null && geekAnimationRunnable.getIsRunning()) {
			geekAnimationRunnable.stop();
		}
		geekAnimationRunnable = new GeekAnimationRunnable(geekLabel);
		geekLabel.setVisible(true);
		revalidate();
	
		// Links the shared animation to the new runnable before registering it, so paint never
		// runs a stale instance.
		geekAnimationRunnable.setAnimation(animation, this);
		registerAnimated(animation);
		revalidate();
	}

	public void fadeOutGeek() {
		// Does nothing when no animation is running, so callers can always call it after a redraw.
		if (geekAnimationRunnable != null && geekAnimationRunnable.getIsRunning()) {
			geekAnimationRunnable.fadeOut();
		}
	}

	public abstract void initHistoryContainer();
	
	/**
	 * Final so that subclasses change redrawSolution instead; it does nothing until hasSolution
	 * returns true.
	 */
	public final void repaintSolution() {
	    if (hasSolution()) {
	    	duringRepaint = true;
	    	redrawSolution();
		    if (btnText != null) {
		    	// The strategy toggle is shown, enabled and focusable only when the equation has a
		    	// strategy and the test group allows it.
		    	boolean en = (SolutionForm.equation.hasStrategy() && TestGroupsManager.showStrategy());
		    	btnText.setVisible(en);
		    	btnText.setEnabled(en);
		    	btnText.setFocusable(en);
		    }
		    duringRepaint = false;
	    }
	}

	public abstract void redrawSolution();
	public abstract boolean hasSolution();
	public abstract String exportAsText();
    public abstract ImageHolder[] getSolutionImages(boolean opennedComments);
    public abstract String getSolutionImage(boolean opennedComments, enumDeviceSize deviceSize);
	
    public abstract void hideTutorial();
    public abstract void showTutorial();
	public abstract boolean isDrawing();
	public abstract void createOptionUI();
	protected abstract CreditsPopupBase createCreditsPopup();

	@Override
	public void show() {
        if (!Utils.isIOS()) {
        	Display.getInstance().lockOrientation(true);
        }

        super.show();
		
		// While the equations form is in its tutorial, showTutorial runs once, 500 ms after the
		// form is shown, on a timer bound to this form.
		if (SolverAppManager.getInstance().equationsForm!=null && SolverAppManager.getInstance().equationsForm.duringTutorial()) {
            UITimer timer = new UITimer(new Runnable() {
				@Override
				public void run() {
					showTutorial();
				}
            });
            timer.schedule(500, false, this);
	    }
	}
	
	/**
	 * Sizes the popup before adjusting it to the balance, then revalidates so the layout takes the
	 * new size.
	 */
	public void showCreditsPopup() {
		if (AppInfo.getInstance().showCredits) {
			popupBG.setVisible(true);
			popupBG.setFocusable(true);					
			popupBG.setEnabled(true);
			
			creditsPopup.setVisible(true);
			creditsPopup.setFocusable(true);					
			creditsPopup.setEnabled(true);

			creditsPopup.adjustSize();
			creditsPopup.adjustToBalance();
			
			revalidate();
		}
	}
	
	public void hideCreditsPopup(boolean purchased) {
		if (AppInfo.getInstance().showCredits) {
			popupBG.setVisible(false);
			popupBG.setFocusable(false);					
			popupBG.setEnabled(false);
			
			creditsPopup.setVisible(false);
			creditsPopup.setFocusable(false);					
			creditsPopup.setEnabled(false);
			
			this.repaint();
		}
	}
	
	public void showBalancePopup() {
		// Only acts when the balance popup is not already showing; the other popups and the
		// tutorial are closed first, and closing the message popup calls afterPopup.
		if (AppInfo.getInstance().showCredits && balancePopup != null && !balancePopup.isVisible()) {
			hideCreditsPopup(false);
			hidePurchaseFailedPopup();
			hideTutorial();
			hideMessagePopup();

			popupBG.setVisible(true);
			popupBG.setFocusable(true);					
			popupBG.setEnabled(true);
			
			balancePopup.updateBalance();
			balancePopup.setVisible(true);
			balancePopup.setFocusable(true);					
			balancePopup.setEnabled(true);
		}
	}
	
	/**
	 * Returns whether the popup was showing before the call, but calls afterPopup even when it was
	 * already hidden.
	 */
	public boolean hideBalancePopup() {
		if (AppInfo.getInstance().showCredits && balancePopup != null) {
			boolean visible = balancePopup.isVisible();
			popupBG.setVisible(false);
			popupBG.setFocusable(false);					
			popupBG.setEnabled(false);
			
			balancePopup.setVisible(false);
			balancePopup.setFocusable(false);					
			balancePopup.setEnabled(false);
			
			this.repaint();
			
			SolverAppManager.getInstance().afterPopup();

			return visible;
		}
		
		return false;
	}
	
	/**
	 * Follows a share by showing the balance popup.
	 */
	void showAfterShare() {
		showBalancePopup();
	}


	/**
	 * Repaints the credits button only when it exists and is visible.
	 */
	public void updateCredits() {
		if (AppInfo.getInstance().showCredits && btnCredits != null && btnCredits.isVisible()) {
			btnCredits.repaint();
		}
	}

	//****************** MESSAGE_POPUP ********************************

	public void showMessagePopup(String title, String message, enumMsgIcon icon, boolean btnOK, Runnable onOK, Runnable runAfter) {
		// Sets the popup contents and its OK and after-close callbacks before the popup and its
		// background are shown.
		messagePopup.setTitle(title);
		messagePopup.setMessage(message);
		messagePopup.setMsgIcon(icon);
		messagePopup.setShowOKBtn(btnOK);
		messagePopup.setRunAfter(runAfter);
		messagePopup.setRunOnOK(onOK);

		popupBG.setVisible(true);
		popupBG.setFocusable(true);					
		popupBG.setEnabled(true);
		
		messagePopup.setVisible(true);
		messagePopup.setFocusable(true);					
		messagePopup.setEnabled(true);
	}
	
	/**
	 * The null check covers calls that reach it before init has built the popup, as
	 * showBalancePopup can.
	 */
	public void hideMessagePopup() {
		if (messagePopup != null) {
			popupBG.setVisible(false);
			popupBG.setFocusable(false);					
			popupBG.setEnabled(false);
			
			messagePopup.setVisible(false);
			messagePopup.setFocusable(false);					
			messagePopup.setEnabled(false);
			
			this.repaint();

			SolverAppManager.getInstance().afterPopup();
		}
	}
	
	//****************** END_MESSAGE_POPUP ********************************

	//****************** YES_NO_POPUP ********************************

	public void showYesNoPopup(String title, String message, enumMsgIcon icon, Runnable onYes, Runnable onNo, Runnable onTimeout) {
		// Sets the popup text and its yes, no and timeout callbacks before the popup and its
		// background are shown.
		yesNoPopup.setTitle(title);
		yesNoPopup.setMessage(message);
		yesNoPopup.setMsgIcon(icon);
		yesNoPopup.setOnYes(onYes);
		yesNoPopup.setOnNo(onNo);
		yesNoPopup.setOnTimeout(onTimeout);

		popupBG.setVisible(true);
		popupBG.setFocusable(true);					
		popupBG.setEnabled(true);
		
		yesNoPopup.setVisible(true);
		yesNoPopup.setFocusable(true);					
		yesNoPopup.setEnabled(true);
	}

	/**
	 * Unlike the message, balance and purchase-failed popups, closing this one does not call
	 * afterPopup.
	 */
	public void hideYesNoPopup() {
		if (yesNoPopup != null) {
			popupBG.setVisible(false);
			popupBG.setFocusable(false);					
			popupBG.setEnabled(false);
			
			yesNoPopup.setVisible(false);
			yesNoPopup.setFocusable(false);					
			yesNoPopup.setEnabled(false);
			
			this.repaint();
		}
	}
	
	//****************** END_YES_NO_POPUP ********************************

    //****************** PURCHASE_FAILED_POPUP ********************************

	public void showPurchaseFailedPopup(String errorMessage) {
		// Does nothing without showCredits, because the popup is only created then.
		if (AppInfo.getInstance().showCredits) {
			purchaseFailedPopup.setMessage(errorMessage);
			popupBG.setVisible(true);
			popupBG.setFocusable(true);					
			popupBG.setEnabled(true);
			
			purchaseFailedPopup.setVisible(true);
			purchaseFailedPopup.setFocusable(true);					
			purchaseFailedPopup.setEnabled(true);
		}
	}
	
	public void hidePurchaseFailedPopup() {
		if (AppInfo.getInstance().showCredits && purchaseFailedPopup != null) {
			popupBG.setVisible(false);
			popupBG.setFocusable(false);					
			popupBG.setEnabled(false);
			
			purchaseFailedPopup.setVisible(false);
			purchaseFailedPopup.setFocusable(false);					
			purchaseFailedPopup.setEnabled(false);
			
			this.repaint();

			SolverAppManager.getInstance().afterPopup();
		}
	}
	
	//****************** END_PURCHASE_FAILED_POPUP ********************************
	
	public ImageButton getBtnBack() {
		return btnBack;
	}
	
	public ImageCheckBox getBtnText() {
		return btnText;
	}
	
	protected class BackCommand extends Command {
	    /**
	     * Sets "back" as the name of the form's back command.
	     */
	    public BackCommand() {
	        super("back");
	    }

	    @Override
	    public void actionPerformed(ActionEvent evt) 
	    {
	    	// Acts on the solution form registered with SolverAppManager, not necessarily this
	    	// one: it closes a visible balance popup, or else saves state, returns to the
	    	// equations form and consumes the event.
	    	if (SolverAppManager.getInstance().solutionForm.balancePopup != null && SolverAppManager.getInstance().solutionForm.balancePopup.isVisible()) {
	    		SolverAppManager.getInstance().solutionForm.hideBalancePopup();
	    	} else {
	            SolverAppManager.getInstance().equationsForm.saveSolverState("Equations");
	            SolverAppManager.getInstance().ShowForm((EquationsForm)SolverAppManager.getInstance().equationsForm, false);
	            evt.consume();
	    	}
	    }
    }

	/**
	 * Stores the flag.
	 */
	public void setCostACredit(boolean val) {
		this.costACredit = val;
	}
}
