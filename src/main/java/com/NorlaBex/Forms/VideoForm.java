/*
 * Shows a per-problem video page inside a WebBrowser, under a top toolbar holding a title image, a
 * Back button and, when AppInfo enables credits, a credits button. init builds the layout once,
 * and every popup is added to the form itself, hidden, on top of a full-screen dark button
 * (popupBG). The show methods turn popupBG and one popup on together, and the hide methods turn
 * them off and, except for the credits popup, call SolverAppManager.afterPopup. setVideo points
 * the browser at a page named after the problem type, and htmlIsSet sets the adReady flag.
 */
package com.NorlaBex.Forms;

import com.NorlaBex.General.SolverAppManager;
import com.codename1.components.WebBrowser;
import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Form;
import com.codename1.ui.Image;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.plaf.Style;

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
import common.Engine.Solver.enumProblemType;
import common.Mail.enumMsgIcon;
import common.Management.AppInfo;
import common.Popups.MessagePopup;
import common.Utilities.Utils;

public class VideoForm extends Form 
{
	
	
	/**
	 * Remains null when credits are disabled, since init creates it only then.
	 */
	protected PurchaseFailedPopup purchaseFailedPopup; 

	public PurchaseFailedPopup getPurchaseFailedPopup() {
		return purchaseFailedPopup;
	}

	static protected boolean orientationChanged = false;
	protected Container adsContainer; 
	/**
	 * Spans the whole form, sits behind whichever popup is open, and closes all popups when
	 * tapped.
	 */
	protected Button popupBG;

	
	public WebBrowser wb;
	protected ImageButton btnBack;
	protected Container bgCont;
	protected CreditsPopupBase creditsPopup;
	protected BalancePopup balancePopup;
	
	protected MessagePopup messagePopup;
	
	CreditsButton btnCredits;
	
	
	public VideoForm()
	{
		PadLogger.debug("VideoForm.init");
		// The layout is set before init because init places bgCont and the popups with
		// SpringsPlacing.
		setLayout(new SpringsLayout());	
		init();
	}
	
	/**
	 * Guards init so that calling it again after the constructor does nothing.
	 */
	boolean inited = false;
	public void init()
	{
		if(!inited)
		{
			inited=true;
			PadLogger.debug("AdsForm.init");
			bgCont = new Container(new BorderLayout());
			addComponent(new SpringsPlacing(bgCont,
					Spring.Zero,Spring.Zero,null,null,Spring.Zero,Spring.Zero),bgCont);

			setTitle("");

			Style style = Utils.getStyleAllModes(bgCont);
			// The brick image is tiled over the whole background container.
			style.setBackgroundType(Style.BACKGROUND_IMAGE_TILE_BOTH);
			Image bg = Utils.loadImage("/brick_pattern.jpg").image;
			style.setBgImage(bg);
			style.setMargin(0, 0, 0, 0);
			style.setPadding(0, 0, 0, 0);		
			style.setBgTransparency(0);
	
			setScrollable(false);
			bgCont.setScrollable(false);
	
			Container mainCont = new Container(new SpringsLayout());
			
			bgCont.addComponent(BorderLayout.CENTER,mainCont);
			
			Container toolbarTopCont = new Container(new SpringsLayout());
			toolbarTopCont.setUIID("toolbarTop");
			
			ImageButton yTitle = new ImageButton("y","y",enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
			toolbarTopCont.addComponent(new SpringsPlacing(yTitle,Spring.Centered,Spring.Centered,null,null,null,null),yTitle);

			
			// When credits are disabled btnCredits stays null, which is why updateCredits checks
			// it before use.
			if(AppInfo.getInstance().showCredits)
			{
				btnCredits = new CreditsButton();
				toolbarTopCont.addComponent(new SpringsPlacing(btnCredits,null,Spring.Centered,null,null,new Spring(0,25),null),btnCredits);
				btnCredits.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent evt)
					{
						showCreditsPopup();
					}
				});
			}
			
			btnBack = new ImageButton(enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
			btnBack.setDefaultImage("back_button");
			btnBack.setPressedImage("back_button_sel");
			btnBack.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent evt) 
				{
					PadLogger.debug("Back pressed");
					// The form switch is queued with callSerially to run after the current event
					// is handled, and it returns to the manager's solutionForm.
					Display.getInstance().callSerially(new Runnable()
					{
						@Override
						public void run() 
						{
							SolverAppManager.getInstance().ShowForm(SolverAppManager.getInstance().solutionForm, false);
						}
					});
										
				}
			});
			
			toolbarTopCont.addComponent(new SpringsPlacing(btnBack,new Spring(0,25),null,null,null,null,new Spring(0,25)),btnBack);
			// The toolbar's height is the back button's preferred height plus twice the vertical
			// length of a 25 spring, measured against this form's bounds.
			toolbarTopCont.setPreferredH(btnBack.getPreferredH()+(new Spring(0,25)).getLengthY(this.getBounds(), null)*2 );
			bgCont.addComponent(BorderLayout.NORTH, toolbarTopCont);
			
			wb = new WebBrowser();
			// Zero springs on all four edges make the browser fill mainCont below the toolbar.
			mainCont.addComponent(new SpringsPlacing(wb,Spring.Zero,Spring.Zero,null,null,Spring.Zero,Spring.Zero),wb);
					
			popupBG = new Button(" ");
			popupBG.setUIID("DarkBG");
			
			addComponent(new SpringsPlacing(popupBG,Spring.Zero,Spring.Zero, null, null,Spring.Zero,Spring.Zero),popupBG);
			popupBG.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent ae) 
				{
					hideAllPopups();
					
				}
			});
						
			
			
			// The credits, balance and purchase-failed popups exist only when credits are enabled,
			// and every method that uses them checks the same flag first.
			if(AppInfo.getInstance().showCredits)
			{
				creditsPopup = new CreditsPopupSolver();
				addComponent(new SpringsPlacing(creditsPopup,Spring.Centered,Spring.Centered,null,null,null,null),creditsPopup);
				// Each popup is hidden right after it is added, so the form opens with no popup or
				// dark background visible.
				hideCreditsPopup();
				
				balancePopup = new BalancePopup();
				addComponent(new SpringsPlacing(balancePopup,Spring.Centered,Spring.Centered,null,null,null,null),balancePopup);
				hideBalancePopup();
				
				purchaseFailedPopup = new PurchaseFailedPopup();
				addComponent(new SpringsPlacing(purchaseFailedPopup,Spring.Centered,Spring.Centered,null,null,null,null),purchaseFailedPopup);
				hidePurchaseFailedPopup();
			}
			
			// The message popup is created whether or not credits are enabled.
			messagePopup = new MessagePopup();
			addComponent(new SpringsPlacing(messagePopup,Spring.Centered,Spring.Centered,null,null,null,null),messagePopup);
			hideMessagePopup();
		
			
			PadLogger.debug("SolutionForm.created successfully");
		}
	}
	
	public void hideAllPopups()
	{
		Utils.hide(popupBG);
		boolean runAfter = false;
		// runAfter is set when Utils.hide returns true for the message, balance or purchase-failed
		// popup; the credits popup's result is ignored.
		if(Utils.hide(messagePopup))
			runAfter=true;
		if(AppInfo.getInstance().showCredits)
		{
			Utils.hide(creditsPopup);
			if(Utils.hide(balancePopup))
				runAfter=true;
			if(Utils.hide(purchaseFailedPopup))
				runAfter=true;
		}
		repaint();

		// Here afterPopup runs at most once, however many popups were hidden.
		if(runAfter)
			SolverAppManager.getInstance().afterPopup();
	}
	

	private boolean adReady;
	private String html=null;

	/**
	 * Returns false and leaves the browser unchanged for a null type; otherwise it loads the page
	 * named by the type's getName().
	 */
	public boolean setVideo(enumProblemType problemType)
	{
		if(problemType!=null)
		{
			wb.setURL("http://videos.example/Youtube/"+problemType.getName()+".html");
			return true;
		}
		return false;
	}
	
	public void htmlIsSet(String pageLoaded)
	{
		// adReady becomes true only when both strings are non-null and equal ignoring case;
		// otherwise it is reset to false.
		if(pageLoaded!=null && html!=null && html.equalsIgnoreCase(pageLoaded))
			adReady=true;
		else
			adReady=false;
	}
	public void show()
	{
		super.show();
		// Orientation is unlocked on every platform except iOS.
		if(!Utils.isIOS())
			Display.getInstance().unlockOrientation();
		
		PadLogger.debug("VideoForm.show()");
	}
		
	public void	showCreditsPopup()
	{
		if(AppInfo.getInstance().showCredits)
		{
			popupBG.setVisible(true);
			popupBG.setFocusable(true);
			popupBG.setEnabled(true);
	
			creditsPopup.setVisible(true);
			creditsPopup.setFocusable(true);
			creditsPopup.setEnabled(true);
		
			// The popup is sized and refreshed to the current balance before revalidate lays the
			// form out again.
			creditsPopup.adjustSize();
			creditsPopup.adjustToBalance();
			revalidate();
		}
	}
	
	public void	hideCreditsPopup()
	{
		if(AppInfo.getInstance().showCredits)
		{
			popupBG.setVisible(false);
			popupBG.setFocusable(false);
			popupBG.setEnabled(false);

			creditsPopup.setVisible(false);
			creditsPopup.setFocusable(false);
			creditsPopup.setEnabled(false);
			repaint();
		}
	}
	public void showBalancePopup()
	{
		if(AppInfo.getInstance().showCredits)
		{
			// Showing is skipped when the balance popup is already visible.
			if (balancePopup != null && !balancePopup.isVisible()) {
				// The other popups are hidden first, because each of those hide calls turns
				// popupBG off, which is then turned back on below; these hides also trigger
				// afterPopup.
				hideCreditsPopup();
				hidePurchaseFailedPopup();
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
	}
	public boolean hideBalancePopup()
	{
		if(AppInfo.getInstance().showCredits)
		{
			if (balancePopup != null)
			{
				// Reports whether the popup was visible before this call, although afterPopup is
				// called either way.
				boolean ret = balancePopup.isVisible();
				
				popupBG.setVisible(false);
				popupBG.setFocusable(false);
				popupBG.setEnabled(false);
	
				balancePopup.setVisible(false);
				balancePopup.setFocusable(false);
				balancePopup.setEnabled(false);

				repaint();
				SolverAppManager.getInstance().afterPopup();
	
				return ret;
			}
		}
		return false;
	}
	
	
	void showAfterShare() {
		showBalancePopup();		
	}

	public void updateCredits()
	{
		if(AppInfo.getInstance().showCredits)
		{
			if(btnCredits!=null && btnCredits.isVisible())
				btnCredits.repaint();
		}

	}
		
	/**
	 * Unlike the credits-related popups, this one is not gated on AppInfo's showCredits; the
	 * title, message, icon, OK button and follow-up Runnable are all set before the popup becomes
	 * visible.
	 */
	public void showMessagePopup(String title, String message, enumMsgIcon icon, boolean btnOK, Runnable runAfter) {
		
			messagePopup.setTitle(title);
			messagePopup.setMessage(message);
			messagePopup.setMsgIcon(icon);
			messagePopup.setShowOKBtn(btnOK);
			messagePopup.setRunAfter(runAfter);
			
			popupBG.setVisible(true);
			popupBG.setFocusable(true);
			popupBG.setEnabled(true);

			messagePopup.setVisible(true);
			messagePopup.setFocusable(true);
			messagePopup.setEnabled(true);
	}

	public void hideMessagePopup() {
		// The null check lets init call this before the popup is created.
		if(messagePopup!=null)
		{
			popupBG.setVisible(false);
			popupBG.setFocusable(false);
			popupBG.setEnabled(false);

			messagePopup.setVisible(false);
			messagePopup.setFocusable(false);
			messagePopup.setEnabled(false);


			repaint();
			SolverAppManager.getInstance().afterPopup();

		}
	}

	public void showPurchaseFailedPopup(String errorMessage)
	{
		if(AppInfo.getInstance().showCredits)
		{
			// The error text is set before the popup becomes visible.
			purchaseFailedPopup.setMessage(errorMessage);
			popupBG.setVisible(true);
			popupBG.setFocusable(true);
			popupBG.setEnabled(true);
	
			purchaseFailedPopup.setVisible(true);
			purchaseFailedPopup.setFocusable(true);
			purchaseFailedPopup.setEnabled(true);
		}
	}

	public void hidePurchaseFailedPopup()
	{
		if(AppInfo.getInstance().showCredits)
		{
			if (purchaseFailedPopup != null) {
				
				popupBG.setVisible(false);
				popupBG.setFocusable(false);
				popupBG.setEnabled(false);
	
				purchaseFailedPopup.setVisible(false);
				purchaseFailedPopup.setFocusable(false);
				purchaseFailedPopup.setEnabled(false);

				repaint();
				SolverAppManager.getInstance().afterPopup();

			}
		}
	}

	public ImageButton getBtnBack() {
		return btnBack;
	}
	
	public boolean startLoadingAd()
	{
		PadLogger.debug("AffiliateForm - StartLoadingAd");
		// Passes the browser's current laid-out size, which is 0 by 0 before the form has been
		// laid out.
		return AffiliateManager.startLoadingAd(wb.getWidth(), wb.getHeight());

	}
	
}
