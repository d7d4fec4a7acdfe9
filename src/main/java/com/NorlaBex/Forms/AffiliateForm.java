/*
 * Shows an affiliate ad page in an embedded web browser, with a back button that appears after a
 * delay, an optional credits button, and a set of popups layered over one shared dark background
 * button. The ad HTML comes from AffiliateManager: setHTML replaces the "#s1#" marker with the
 * device UDID and loads the page. The browser's onLoad callback reports back through htmlIsSet,
 * which flags the ad as ready only when the loaded page matches the string last set. show marks
 * the current ad used and starts loading the next one, while the back button returns to the
 * equations form and calls refreshAd. Every popup shares popupBG, and each hide method clears it.
 */
package com.NorlaBex.Forms;

import com.NorlaBex.General.EquationsForm;
import com.NorlaBex.General.SolverAppManager;
import com.codename1.components.WebBrowser;
import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Form;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.plaf.Style;
import com.codename1.ui.util.UITimer;

import common.Affiliate.AffiliateManager;
import common.AppManager.CreditsPopupBase;
import common.Controls.ImageButton;
import common.Credits.BalancePopup;
import common.Credits.CreditsButton;
import common.Credits.CreditsPopupSolver;
import common.Credits.PurchaseFailedPopup;
import common.Database.PadLogger;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Mail.enumMsgIcon;
import common.Management.AppInfo;
import common.Popups.MessagePopup;
import common.Utilities.Utils;

public class AffiliateForm extends Form {
	/**
	 * Guards init so the component tree is built only once, even if init is called again after the
	 * constructor.
	 */
	boolean inited = false;
	
	//the main background
	protected Container bgCont;
	
	//popups and other components
	protected Button popupBG;
	/**
	 * The three credits-related popups stay null when AppInfo.showCredits is off, which is why
	 * their hide methods check for null.
	 */
	protected BalancePopup balancePopup;
	protected CreditsPopupBase creditsPopup;
	protected PurchaseFailedPopup purchaseFailedPopup;
	protected MessagePopup messagePopup;
	
	protected ImageButton btnBack;
	protected Container adsContainer;
    /**
     * Browser subclass that forwards each loaded page to htmlIsSet.
     */
    public WebBrowserWithCallback wb;
	/**
	 * True only when the page the browser last loaded equals html (ignoring case); written only by
	 * htmlIsSet.
	 */
	private boolean adReady = false;    
	CreditsButton btnCredits;

	protected static boolean orientationChanged = false;
	
	public PurchaseFailedPopup getPurchaseFailedPopup() {
		return purchaseFailedPopup;
	}
	
	public AffiliateForm() {
		PadLogger.debug("AffiliateForm.init");
		
		
	    // The layout must be a SpringsLayout before init runs, because init adds every child with
	    // a SpringsPlacing constraint.
	    setLayout(new SpringsLayout()); 
		
		init();
		
		//show a newly loaded ad unless this form is currently visible
		AffiliateManager.setOnAdLoaded(
			new Runnable() {
				public void run() {
					// Visibility is read from the instance SolverAppManager returns, not from
					// this. A new ad therefore replaces the page only while that form is off
					// screen.
					if (!SolverAppManager.getInstance().getAffiliateForm().isVisible())
						setHTML();
				}
			}
		);
	}
	
	/**
	 * Last HTML handed to the browser, after marker substitution; null until the first setHTML,
	 * which refreshAd treats as nothing shown yet.
	 */
	private String html = null;
	public void init() {
		
		if (!inited) {
			inited = true;
			PadLogger.debug("AdsForm.init");
			
			//create the main background
			bgCont = new Container(new BorderLayout());
			// Zero springs on all four sides stretch bgCont over the whole form.
			addComponent(new SpringsPlacing(bgCont,Spring.Zero,Spring.Zero,null,null, Spring.Zero, Spring.Zero),bgCont);
			setTitle("");
			Style s = Utils.getStyleAllModes(bgCont);
			s.setBackgroundType((byte) 2);
			s.setBgImage(Utils.loadImage("/brick_pattern.jpg").image);
			s.setMargin(0, 0, 0, 0);
			s.setPadding(0,0,0,0);
			s.setBgTransparency(0);
			
			
			setScrollable(false);
			bgCont.setScrollable(false);
			
			
					
			//main container
			Container mainCont = new Container(new SpringsLayout());
			bgCont.addComponent("Center", mainCont);
			
			//setup the toolbarTop 
			Container toolbarTopCont = new Container(new SpringsLayout());
			toolbarTopCont.setUIID("toolbarTop");
			ImageButton yTitle = new ImageButton("y","y",enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
			toolbarTopCont.addComponent(new SpringsPlacing(yTitle,Spring.Centered, Spring.Centered,null,null,null,null),yTitle);
			// Without credits, btnCredits stays null; updateCredits checks for that.
			if (AppInfo.getInstance().showCredits) {
				btnCredits = new CreditsButton();
				toolbarTopCont.addComponent(new SpringsPlacing(btnCredits,null, Spring.Centered,null,null,new Spring(0,25),null),btnCredits);	
				btnCredits.addActionListener(
					new ActionListener(){
						public void actionPerformed(ActionEvent evt) {
							showCreditsPopup();
						}
					}
				);
			}
					
			//the back button
			btnBack = new ImageButton(enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
			btnBack.setDefaultImage("back_button");
			btnBack.setPressedImage("back_button_sel");
			btnBack.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						PadLogger.debug("Back pressed");
						
						// callSerially defers the switch to the equations form to a later
						// event-dispatch cycle, so refreshAd below runs first, while this form is
						// still current.
						Display.getInstance().callSerially(
							new Runnable() {
								public void run() {
									SolverAppManager.getInstance().ShowForm((Form)SolverAppManager.getInstance().equationsForm,false);
								}
							}
						);
						
						//start loading the next ad
						refreshAd();
					}
				}
			);
			// Hidden here and again in show; only the timer in show reveals it.
			btnBack.setVisible(false);
			// The toolbar height set below is the button height plus twice the Y length of this
			// same Spring(0,25), so the toolbar is tall enough for the button and its two spring
			// gaps.
			toolbarTopCont.addComponent(new SpringsPlacing(btnBack,new Spring(0,25),null,null,null,null, new Spring(0,25)),btnBack);
			
			
			//set size
			toolbarTopCont.setPreferredH(btnBack.getPreferredH()+(new Spring(0,25).getLengthY(getBounds(), null)*2));
			bgCont.addComponent("North",toolbarTopCont);
			
			//set up the web browser
			wb = new WebBrowserWithCallback(this);
			// The browser fills mainCont, which fills the Center of bgCont below the toolbar.
			mainCont.addComponent(new SpringsPlacing(wb,Spring.Zero,Spring.Zero,null,null, Spring.Zero, Spring.Zero),wb);
			
			
    		//set up the popup bg button
    		popupBG = new Button(" ");
    		popupBG.setUIID("DarkBG");
    		// Added after bgCont and before the popups, so in paint order the dark button lies
    		// between the ad and any popup; tapping it closes everything through hideAllPopups.
    		addComponent(new SpringsPlacing(popupBG,Spring.Zero,Spring.Zero,null,null, Spring.Zero, Spring.Zero),popupBG);
    		popupBG.addActionListener(
				new ActionListener(){
					public void actionPerformed(ActionEvent ae) {
						//hide all popups
						hideAllPopups();
					}
				}
			);
    		
    		if (AppInfo.getInstance().showCredits) {
		
	    		//set up credits popup
	    		creditsPopup = new CreditsPopupSolver();
	    		addComponent(new SpringsPlacing(creditsPopup,Spring.Centered,Spring.Centered,null,null,null,null),creditsPopup);
	    		// Each popup starts hidden right after it is added, and the hide call also turns
	    		// popupBG off.
	    		hideCreditsPopup();
	    		
	    		//set up balance popup
	    		balancePopup = new BalancePopup();
	    		addComponent(new SpringsPlacing(balancePopup,Spring.Centered,Spring.Centered,null,null,null,null),balancePopup);
	    		hideBalancePopup();
	    		
	    		//set up purchase failed popup
	    		purchaseFailedPopup = new PurchaseFailedPopup();
	    		addComponent(new SpringsPlacing(purchaseFailedPopup,Spring.Centered,Spring.Centered,null,null,null,null),purchaseFailedPopup);
	    		hidePurchaseFailedPopup();
	    	}
	    		
	    	//set up the message popup
    		messagePopup = new MessagePopup();
    		addComponent(new SpringsPlacing(messagePopup,Spring.Centered,Spring.Centered,null,null,null,null),messagePopup);
    		hideMessagePopup();
    		
			
			
			PadLogger.debug("SolutionForm.created successfully");
		}
	}
	
	class WebBrowserWithCallback extends WebBrowser {
		AffiliateForm form = null;
		public WebBrowserWithCallback(AffiliateForm form) {
			super();
			this.form = form;
		}
		
		/**
		 * The base handling runs first, then the loaded HTML is passed to htmlIsSet to update
		 * adReady.
		 */
		public void onLoad(String html) {
			super.onLoad(html);
			form.htmlIsSet(html);
		}
	}
	
	public void hideAllPopups() {
		//hide bg
		Utils.hide(popupBG);
		
		//hide popups
		boolean runAfter = false;
		// The return value of Utils.hide decides runAfter, so afterPopup runs at most once and
		// only if the message, balance or purchase-failed popup reports true; the credits popup's
		// result is ignored.
		if (Utils.hide(messagePopup))
			runAfter = true;
		if (AppInfo.getInstance().showCredits) {	
			Utils.hide(creditsPopup);
			
			if (Utils.hide(balancePopup))
				runAfter = true;
			
			if (Utils.hide(purchaseFailedPopup))
				runAfter = true;
		}
		
		//refresh screen
		repaint();
		
		//run afters
		if (runAfter)
			SolverAppManager.getInstance().afterPopup();
	}
	
	
	/**
	 * Reads the pending HTML from AffiliateManager on every call, so it always loads whatever ad
	 * is currently pending, not a cached copy.
	 */
	private void setHTML() {
		//put the pending ad html into the browser
        html = Utils.replace(AffiliateManager.getHTML(), "#s1#", Utils.getUDID());
		wb.setPage(html, "");
	}
	
	public void htmlIsSet(String pageLoaded) {
		// Any null on either side counts as not ready, as does a page that differs from the last
		// string set.
		if ((pageLoaded != null) && (html != null) && (html.equalsIgnoreCase(pageLoaded)))
			adReady = true;
		else
			adReady = false;
	}
		
	/**
	 * There are four cases. No pending ad: start loading one. Pending equals the shown html: try
	 * to load a new ad, and re-set the same page only if loading returns false. Pending differs:
	 * load it now. Nothing shown yet: load pending now.
	 */
	public void refreshAd() {
		//start loading a new ad
		String pendingHTML = AffiliateManager.getHTML();
		if(pendingHTML == null)
			startLoadingAd();
		else {
			if(html != null){
				if(html.equalsIgnoreCase(pendingHTML)) {
					//first try to load a new ad so next time it's ready
					if (!startLoadingAd()) {
						//loading an ad (from cache) isn't possible atm. so set the original ad...
						//this means that if the back button is tapped the same ad shows up immediately
						setHTML();
					}
				}
				else {
					//html set so now try to set the pendingHTML
					setHTML();				
				}
			}
			else{
				//this means loaded html is null, so set the pendingHTML immediately 
				setHTML();
			}
		}
	}
	
	/**
	 * The button is hidden before the form is shown, so each display restarts the five-second
	 * wait.
	 */
	public void show() {
		btnBack.setVisible(false);
		
		super.show();
		
		((EquationsForm)SolverAppManager.getInstance().equationsForm).afterAd = true;
		// Orientation is locked on every platform except iOS.
		if(!Utils.isIOS()){
			Display.getInstance().lockOrientation(true);
		}
		PadLogger.debug("AffiliateForm.show()");
		
		//handle 5 second timer for back button
		new UITimer(
			new Runnable() {
				// UITimer runs on the UI thread bound to this form; it fires once after 5000 ms,
				// and revalidate makes the now-visible button get laid out and drawn.
				public void run() {
					btnBack.setVisible(true);
					//force the button to be redrawn
					revalidate();
				}
			}
		).schedule(5000, false, this);
		
		//mark the ad as used
		AffiliateManager.usedAd();
		
		//handle the ad
		startLoadingAd();
	}
	
	/**
	 * Does not hide other popups first; the popup is resized, then filled with the balance, and
	 * revalidate lays out the new size.
	 */
	public void showCreditsPopup() {
    	if (AppInfo.getInstance().showCredits) {
			popupBG.setVisible(true); popupBG.setFocusable(true); popupBG.setEnabled(true);
			creditsPopup.setVisible(true); creditsPopup.setFocusable(true); creditsPopup.setEnabled(true);
			
			creditsPopup.adjustSize();
			creditsPopup.adjustToBalance();
			
			revalidate();
		}
	}
    /**
     * Unlike the other hide methods, this one does not call afterPopup.
     */
    public void hideCreditsPopup() {
    	if (AppInfo.getInstance().showCredits) {
			popupBG.setVisible(false); popupBG.setFocusable(false); popupBG.setEnabled(false);
			creditsPopup.setVisible(false); creditsPopup.setFocusable(false); creditsPopup.setEnabled(false);
			repaint();
		}
    }

    public void showBalancePopup() {
    	if (AppInfo.getInstance().showCredits) {
    		// The visibility check stops a repeated call from re-running updateBalance while the
    		// popup is already up; the other popups are hidden first so only one shows.
    		if (balancePopup != null && !balancePopup.isVisible()) {
				//hide the other popups
	    		hideCreditsPopup();
	    		hidePurchaseFailedPopup();
	    		hideMessagePopup();
	    	
	    		//show the bg
	    		popupBG.setVisible(true);
	    		popupBG.setFocusable(true);
	    		popupBG.setEnabled(true);
	    		
	    		//set the new balance
	    		balancePopup.updateBalance();
				
    			//show the balance popup
    			balancePopup.setVisible(true);
    			balancePopup.setFocusable(true);
    			balancePopup.setEnabled(true);
    		}
    	}	
    }

	/**
	 * Returns whether the popup was visible before hiding. It returns false and does nothing when
	 * credits are off or the popup is null, but otherwise still calls afterPopup even if the popup
	 * was already hidden.
	 */
	public boolean hideBalancePopup() {
		boolean res = false;
    	if (AppInfo.getInstance().showCredits && balancePopup != null) {
    		res = balancePopup.isVisible();
    		//hide the bg
    		popupBG.setVisible(false);
    		popupBG.setFocusable(false);
    		popupBG.setEnabled(false);
    		
    		//hide the balance popup
    		balancePopup.setVisible(false);
    		balancePopup.setFocusable(false);
    		balancePopup.setEnabled(false);
    		
    		//repaint
    		repaint();
    		
    		//run afters if needed
		    SolverAppManager.getInstance().afterPopup();
    	}
    	return res;
	}
    
    void showAfterShare() {
		showBalancePopup();
	}
    
    /**
     * Repaints only when the button exists and is visible.
     */
    public void updateCredits() {
    	if (AppInfo.getInstance().showCredits) {
	    	if (btnCredits != null)
	    		if (btnCredits.isVisible())
	    			btnCredits.repaint();
    	}
    }
	
	/**
	 * The popup's content and callback are set before it becomes visible; other open popups are
	 * left as they are.
	 */
	public void showMessagePopup(String title, String message, enumMsgIcon icon, boolean btnOK, Runnable runAfter) {
		//update message popup
		messagePopup.setTitle(title);
		messagePopup.setMessage(message);
		messagePopup.setMsgIcon(icon);
		messagePopup.setShowOKBtn(btnOK);
		messagePopup.setRunAfter(runAfter);
		
		//show popup
		popupBG.setVisible(true);
		popupBG.setFocusable(true);
		popupBG.setEnabled(true);
		
		messagePopup.setVisible(true);
		messagePopup.setFocusable(true);
		messagePopup.setEnabled(true);
	}
	
	/**
	 * Skips everything, including afterPopup, if the popup has not been created.
	 */
	public void hideMessagePopup() {
		if (messagePopup != null) {			
			//hide popup
			popupBG.setVisible(false);
			popupBG.setFocusable(false);
			popupBG.setEnabled(false);
			
			messagePopup.setVisible(false);
			messagePopup.setFocusable(false);
			messagePopup.setEnabled(false);
			
			//repaint
			repaint();
	    		
			//run afters if needed
			SolverAppManager.getInstance().afterPopup();
		}
	}
	
	/**
	 * Does nothing when credits are off; the message is set before the popup is shown.
	 */
	public void showPurchaseFailedPopup(String errorMessage) {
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
			//hide bg
			popupBG.setVisible(false);
			popupBG.setFocusable(false);
			popupBG.setEnabled(false);
				
			//hide popup
			purchaseFailedPopup.setVisible(false);
			purchaseFailedPopup.setFocusable(false);
			purchaseFailedPopup.setEnabled(false);
				
			//repaint
			repaint();
			
			//run afters if needed
			SolverAppManager.getInstance().afterPopup();
		}
	}
    
	public ImageButton getBtnBack() {return btnBack;}
	
	/**
	 * Passes the browser's current pixel size; refreshAd treats a false return as no ad can be
	 * loaded right now.
	 */
	public boolean startLoadingAd() {
		PadLogger.debug("AffiliateForm - StartLoadingAd");
		return AffiliateManager.startLoadingAd( wb.getWidth(), wb.getHeight());
	}	
}
