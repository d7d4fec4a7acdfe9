/*
 * Builds a full-screen ad page: a tiled background holding a top toolbar with a title, an optional
 * credits button and a back button, and an ad area below, with a dimming backdrop and centred
 * popups layered over it all. The constructor only sets the layout; init() must run before show()
 * or any popup method, since they all use components it creates. Each popup is shown by making the
 * shared popupBG backdrop and the popup visible, focusable and enabled, and hidden by reversing
 * those three. Credits parts exist only when AppInfo reports showCredits, and most hide methods
 * notify SolverAppManager through afterPopup.
 */
package com.NorlaBex.Forms;

import com.NorlaBex.Controls.AdsComp;
import com.NorlaBex.General.SolverAppManager;
import com.codename1.components.Ads;
import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Form;
import com.codename1.ui.Image;
import com.codename1.ui.Label;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.plaf.Style;
import com.codename1.ui.util.UITimer;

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

public class AdsForm extends Form 
{
    protected static boolean orientationChanged = false;

    
    /**
     * Created in init() as an AdsComp; show() calls initComponent on it each time the form
     * appears.
     */
    public Ads ads;

    
    protected Container adsContainer;
    
    protected ImageButton btnBack;
    
    /**
     * Root container filling the form: it carries the tiled background, with the toolbar in NORTH
     * and the content in CENTER.
     */
    protected Container bgCont;

    /**
     * Stays null unless showCredits was set when init() ran, which is why updateCredits checks it.
     */
    CreditsButton btnCredits;

    /**
     * The credits, balance and purchase-failed popups are only created when showCredits is set, so
     * they stay null otherwise; messagePopup is always created.
     */
    protected CreditsPopupBase creditsPopup;
    protected BalancePopup balancePopup;
    protected PurchaseFailedPopup purchaseFailedPopup;
    protected MessagePopup messagePopup;
	/**
	 * Full-form button behind every popup that dims the screen and catches taps outside a popup.
	 * All popups share it, so hiding any one popup also hides the backdrop.
	 */
	protected Button popupBG;
    
    /**
     * @return the purchaseFailedPopup
     */
    public PurchaseFailedPopup getPurchaseFailedPopup() {
        return purchaseFailedPopup;
    }

    /**
     * Set on the first init() call so later calls return at once instead of adding a second set of
     * components.
     */
    boolean inited = false;
    
    /**
     * Picks one of two fixed ad ID strings, depending on whether Utils reports iOS.
     */
    private String getInnerActiveID() {
        return Utils.isIOS() ? "YOUR_INNERACTIVE_APP_ID_IPHONE" : "YOUR_INNERACTIVE_APP_ID_ANDROID"; 
    }
    
    public AdsForm() 
    {
    	PadLogger.debug("AdsForm.init");
        // Children are not built here; init() builds them on its first call.
        setLayout(new SpringsLayout());
    }

    public void init() {
        if (!inited) {
            inited = true;
            PadLogger.debug("AdsForm.init");

            bgCont = new Container(new BorderLayout());
            // The same zero-spring placing is used for adsContainer and popupBG, stretching each
            // component over its parent.
            addComponent(new SpringsPlacing(bgCont,
                    Spring.Zero, Spring.Zero,
                    null, null,
                    Spring.Zero, Spring.Zero), bgCont);
            setTitle("");
            Style style = Utils.getStyleAllModes(bgCont);
            style.setBackgroundType((byte) 2);
            Image bgImageOrig = Utils.loadImage("/brick_pattern.jpg").image;
            style.setBgImage(bgImageOrig);
            style.setMargin(0, 0, 0, 0);
            style.setPadding(0, 0, 0, 0);
            style.setBgTransparency(0);
            setScrollable(false);
            bgCont.setScrollable(false);

            Container mainCont = new Container(new SpringsLayout());
            bgCont.addComponent(BorderLayout.CENTER, mainCont);

            Container toolbarTopCont = new Container(new SpringsLayout());
            toolbarTopCont.setUIID("toolbarTop");
            ImageButton yTitle = new ImageButton("y", "y", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
            toolbarTopCont.addComponent(new SpringsPlacing(yTitle, Spring.Centered, Spring.Centered, null, null, null, null), yTitle);
            // When this is false no credits button is added and btnCredits keeps its null default.
            if (AppInfo.getInstance().showCredits) {
                btnCredits = new CreditsButton();
                toolbarTopCont
                        .addComponent(new SpringsPlacing(btnCredits, null, Spring.Centered, null, null, new Spring(0, 25), null), btnCredits);
                btnCredits.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent evt) {
                        showCreditsPopup();
                    }
                });
            }
            btnBack = new ImageButton(enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
            btnBack.setDefaultImage("back_button");
            btnBack.setPressedImage("back_button_sel");
            btnBack.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    PadLogger.debug("Ad='" + ads.getAd() + "'");
                    // callSerially runs the switch back to SolverAppManager's equations form on
                    // the event thread after the current tap event has been handled.
                    Display.getInstance().callSerially(new Runnable() {
                        @Override
                        public void run() {
                            SolverAppManager.getInstance().ShowForm((Form) SolverAppManager.getInstance().equationsForm, false);
                        }
                    });
                }
            });
            toolbarTopCont.addComponent(new SpringsPlacing(btnBack, new Spring(0, 25), null, null, null, null, new Spring(0, 25)), btnBack);
            // Toolbar height is the back button's height plus the Spring(0, 25) gap used to place
            // it, measured against the form's bounds and counted twice for the space above and
            // below.
            toolbarTopCont.setPreferredH(btnBack.getPreferredH() + new Spring(0, 25).getLengthY(getBounds(), null) * 2);
            bgCont.addComponent(BorderLayout.NORTH, toolbarTopCont);

            adsContainer = new Container(new SpringsLayout());
            mainCont.addComponent(new SpringsPlacing(adsContainer,
                    Spring.Zero, Spring.Zero,
                    null, null,
                    Spring.Zero, Spring.Zero), adsContainer);
            
            // A plain "Ad" label fills the ad area, and the ad component is added with the same
            // fill placing, so both occupy the whole area.
            Label lblAd = new Label("Ad");
            adsContainer.addComponent(SpringsPlacing.fill(lblAd), lblAd);
            ads = new AdsComp(getInnerActiveID());
            // Age and keywords are set before the component is added and before show() calls
            // initComponent.
            ads.setAge("14");
            String[] keywords = {"math","solver","homework","school"};
            ads.setKeywords(keywords);
            adsContainer.addComponent(SpringsPlacing.fill(ads), ads);
            
            // Added to the form after bgCont, and the popups after it, so in Codename One's paint
            // order the backdrop covers the page and the popups sit above the backdrop.
            popupBG = new Button(" ");
            popupBG.setUIID("DarkBG");
            this.addComponent(new SpringsPlacing(popupBG,
                    Spring.Zero, Spring.Zero,
                    null, null,
                    Spring.Zero, Spring.Zero), popupBG);
            popupBG.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    hideAllPopups();
                }
            });
            
            // Each popup is hidden right after it is added; those hide calls also hide popupBG, so
            // the form opens with no backdrop or popup showing.
            if (AppInfo.getInstance().showCredits) {
                creditsPopup = new CreditsPopupSolver();
                addComponent(new SpringsPlacing(creditsPopup, Spring.Centered, Spring.Centered, null, null, null, null), creditsPopup);
                hideCreditsPopup();
                balancePopup = new BalancePopup();
                addComponent(new SpringsPlacing(balancePopup, Spring.Centered, Spring.Centered, null, null, null, null), balancePopup);
                hideBalancePopup();
                purchaseFailedPopup = new PurchaseFailedPopup();
                addComponent(new SpringsPlacing(purchaseFailedPopup, Spring.Centered, Spring.Centered, null, null, null, null), purchaseFailedPopup);
                hidePurchaseFailedPopup();
            }
            messagePopup = new MessagePopup();
            addComponent(new SpringsPlacing(messagePopup, Spring.Centered, Spring.Centered, null, null, null, null), messagePopup);
            hideMessagePopup();
            
            PadLogger.debug("SolutionForm.created successfully");
        }
    }

    /**
     * The message, balance and purchase-failed popups feed runAfter from Utils.hide's result, and
     * afterPopup is called at most once at the end; the credits popup's result is ignored, so
     * closing only it never triggers afterPopup.
     */
    public void hideAllPopups() {
        Utils.hide(popupBG);
        boolean runAfter = false;
        if (Utils.hide(messagePopup)) runAfter = true;
        if (AppInfo.getInstance().showCredits) {
            Utils.hide(creditsPopup);
            if (Utils.hide(balancePopup)) runAfter = true;
            if (Utils.hide(purchaseFailedPopup)) runAfter = true;
        }
        repaint();
        if (runAfter) {
            SolverAppManager.getInstance().afterPopup();
        }
    }

    
    /**
     * Runs after super.show(): outside iOS the orientation is locked, the ad is started, and a
     * one-shot timer is set for the back button.
     */
    @Override
    public void show()
    {
        super.show();
        if (!Utils.isIOS()) Display.getInstance().lockOrientation(true);
        
        ads.initComponent();
        PadLogger.debug("Ad='" + ads.getAd() + "'");

        UITimer timer = new UITimer(new Runnable() {
            @Override
            public void run() {
                // Make the back button visible 5 seconds after the form is shown
                btnBack.setVisible(true);
            }
        });
        // false means the timer fires once; binding it to this form ties the callback to this form
        // being shown.
        timer.schedule(5 * 1000, false, this);
    }
    
    
    /**
     * adjustSize and adjustToBalance run after the popup becomes visible, and revalidate then lays
     * the form out again with the new size. Unlike showBalancePopup, this does not close any popup
     * that is already open.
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

    public void hideCreditsPopup() {
        if (AppInfo.getInstance().showCredits) {
            popupBG.setVisible(false);
            popupBG.setFocusable(false);
            popupBG.setEnabled(false);
            creditsPopup.setVisible(false);
            creditsPopup.setFocusable(false);
            creditsPopup.setEnabled(false);
            repaint();
        }
    }

    /**
     * The visibility check stops repeated calls from refreshing and re-showing an open popup. The
     * other popups are closed first; those hide calls switch the backdrop off, so it is turned
     * back on afterwards. The balance is refreshed before the popup appears.
     */
    public void showBalancePopup() {
        if (AppInfo.getInstance().showCredits && balancePopup != null && !balancePopup.isVisible()) {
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

    /**
     * Returns whether the popup was showing before the call, but still calls afterPopup whenever
     * credits are on and the popup exists, even if it was already hidden. With credits off it
     * returns false and does nothing.
     */
    public boolean hideBalancePopup() {
        boolean wasVisible;
        if (AppInfo.getInstance().showCredits && balancePopup != null) {
            wasVisible = balancePopup.isVisible();
            popupBG.setVisible(false);
            popupBG.setFocusable(false);
            popupBG.setEnabled(false);
            balancePopup.setVisible(false);
            balancePopup.setFocusable(false);
            balancePopup.setEnabled(false);
            repaint();
            SolverAppManager.getInstance().afterPopup();
        } else {
            wasVisible = false;
        }
        return wasVisible;
    }
    
    void showAfterShare() {
        showBalancePopup();
    }
    
    /**
     * Only repaints the button; nothing happens when it is null or hidden.
     */
    public void updateCredits() {
        if (AppInfo.getInstance().showCredits && btnCredits != null && btnCredits.isVisible()) btnCredits.repaint();
    }

    /**
     * The popup's title, message, icon, OK button and runAfter Runnable are all set before it
     * becomes visible. Nothing checks for or closes other open popups, and no repaint is requested
     * here.
     */
    public void showMessagePopup(String title, String message, enumMsgIcon icon, boolean btnOK, final Runnable runAfter) {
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

    /**
     * messagePopup is created after popupBG in init(), so a non-null popup means the backdrop
     * exists too. afterPopup runs every time, whether or not the popup was showing.
     */
    public void hideMessagePopup() {
        if (messagePopup != null) {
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

    /**
     * Does nothing when credits are off. The message is set before the popup becomes visible.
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
    /**
     * The null check lets this run safely before init(); like the other hide methods, it calls
     * afterPopup even if the popup was not showing.
     */
    public void hidePurchaseFailedPopup() {
        if (AppInfo.getInstance().showCredits && purchaseFailedPopup != null) {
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

    /**
     * @return the btnBack
     */
    public ImageButton getBtnBack() {
        return btnBack;
    }
    
}
