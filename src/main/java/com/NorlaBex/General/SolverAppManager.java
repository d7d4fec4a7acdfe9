/*
 * Acts as the single application manager for an equation-solver app built on Codename One. It
 * wires the credits, mail, Facebook and skin subsystems, runs the splash-then-first-form startup,
 * and restores the last equation from saved state. It also routes popup and purchase events to
 * whichever form is on screen. On first launch, start shows a splash; afterSplash runs appInit,
 * which creates the forms, then picks nextForm, and go shows it on the EDT and clears firstTime.
 * Later starts skip the splash and call go directly. The form fields and currentForm are shared by
 * every method, so killForms, createForms and restartForms change what all the routing methods act
 * on.
 */
package com.NorlaBex.General;

import com.NorlaBex.Forms.AffiliateForm;
import com.NorlaBex.Forms.EquationsFormBase;
import com.NorlaBex.Forms.InteractiveForm;
import com.NorlaBex.Forms.OnBoardingForm;
import com.NorlaBex.Forms.SolutionFormBase;
import common.Credits.CreditsButton;
import com.NorlaBex.Popups.MenuPopup;
import com.codename1.ui.Display;
import com.codename1.ui.Form;
import com.codename1.ui.animations.CommonTransitions;
import com.codename1.ui.plaf.UIManager;
import com.codename1.ui.util.Resources;

import common.Ads.FullPageAdsManager;
import common.Affiliate.AffiliateManager;
import common.AppManager.AppManagerBase;
import common.Controls.Input.InputManager;
import common.Credits.Activator;
import common.Credits.BalanceManager;
import common.Credits.CreditsCallbackManager;
import common.Credits.ICallbackHandler;
import common.Database.PadLogger;
import common.Database.SolverDB;
import common.Display.AppSkin;
import common.Display.EquationLayout;
import common.Display.Sound;
import common.Engine.Equation;
import common.Engine.MathContext;
import common.Engine.Solver.SolverRes;
import common.Engine.Solver.Solvers.MathSolver;
import common.Engine.enumEquationSetStatus;
import common.Facebook.FacebookHelper;
import common.Facebook.FriendOnFacebook;
import common.Facebook.IFacebookInviter;
import common.Facebook.InvitedFriendsCollection;
import common.Forms.WorkingPopup;
import common.Mail.MailMessage;
import common.Mail.MailReader;
import common.Mail.enumMsgIcon;
import common.Management.AppInfo;
import common.Management.TargetsManager;
import common.MathNodes.INode;
import common.Utilities.Profiler;
import common.Utilities.TestGroupsManager;
import common.Utilities.Utils;
import common.Utilities.VersionInfo;

import java.io.IOException;

/**
 * Reached through getInstance. init also registers it as AppManagerBase.instance and as the
 * credits callback handler, so those subsystems call back into it.
 */
public class  SolverAppManager extends AppManagerBase implements ICallbackHandler {
    public  MailReader mailReader;

    /**
     * Typed as the base classes but cast to EquationsForm throughout. killForms clears them, and
     * createForms or restartForms rebuild them.
     */
    public  SolutionFormBase	     solutionForm;
    public  EquationsFormBase	     equationsForm;

    public  AffiliateForm	     affiliateForm;
    public  ChooseFriendForm     chooseFriendForm = null;
    public  InteractiveForm      interactiveForm = null;
    public  boolean  				 firstTimeInSession = true;
    public  boolean  				 useInviteForm = false;
    /**
     * The form go will show. It is assigned only inside setNextForm(Form), which swaps any
     * SplashForm for the equations form.
     */
    private Form nextForm = null;

    /**
     * Set to true as the last step of afterSplash.
     */
    protected boolean  				 readyToStart = false;
    /**
     * Stays true until go first runs. It decides whether start shows a splash and whether
     * afterSplash runs the one-time appInit and version loading.
     */
    protected boolean  				 firstTime = true;
    /**
     * Created by stop to cover the screen while the app is paused.
     */
    protected SplashForm         	 splashFormForPause = null;
    /**
     * Updated by go, ShowForm, ShowFormNoAnimation and showHomeForm. stop reads it back from
     * Display, and restartForms remaps it to the rebuilt instance of the same kind.
     */
    protected Form currentForm = null;

    protected static SolverAppManager instance = null;

    /**
     * Creates the instance lazily on first call, without locking.
     */
    public static SolverAppManager getInstance()
    {
        if (instance == null)
            instance = new SolverAppManager();

        return instance;
    }

    /**
     * Registers this object as the credits callback handler and as AppManagerBase.instance, and
     * selects the solver skin. It installs the Facebook helper and its inviter only when none is
     * set, so an existing helper keeps its inviter. It also turns WhatsApp invites off.
     */
    public  void init(MailReader mailReader, IFacebookInviter facebookInviter) {
        Profiler.tick("init");

        getInstance().mailReader= mailReader;

        CreditsCallbackManager.setInstance(this);

        Profiler.tick("callback manager");

        AppManagerBase.instance = this;

        if (FacebookHelper.getInstance() ==null) {
            FacebookHelper.setInstance(SolverFacebookConnection.getInstance());
            FacebookHelper.getInstance().facebookInviter = facebookInviter;

        }

        Profiler.tick("set facebook helper");

        AppSkin.current = AppSkin.solver;

        PadLogger.debug("App.init()");

        AppInfo.getInstance().useWhatsappInvites = false;
        AppInfo.getInstance().whatsappInstalled = false;

        // The event name is the prefix joined to the activator version by an underscore; for a
        // version v it reads "initSession_v".
        Activator.visit("initSession" + "_" + Activator.getVersion(), "");

    }


    /**
     * One-time setup run from afterSplash on first launch. BalanceManager.init runs before
     * createForms because createForms checks BalanceManager.isShowingAds to decide whether to init
     * the affiliate manager.
     */
    protected void appInit() {
        Profiler.tick("appInit");

        Activator.Activate();

        Profiler.tick("activator");

        try {
            // Uses the first theme in the layered resource. An IOException is only printed, and
            // startup continues without these theme props.
            Resources theme = Resources.openLayered("/theme");
            UIManager.getInstance().setThemeProps(theme.getTheme(theme.getThemeResourceNames()[0]));
        } catch (IOException ex) {
            System.out.println(ex.toString());
        }

        Profiler.tick("theme inited");

        EquationLayout.setIPadSkin();

        Profiler.tick("set iPad skin");

        if (AppInfo.getInstance().FacebookConnect) {
            SolverFacebookConnection facebookConnection = SolverFacebookConnection.getInstance();		// Pick up a pointer for the facebookConnection, so it will be inited

            Profiler.tick("facebook connection inited");

        }

        BalanceManager.init();

        Profiler.tick("balanceManager inited");

        createForms();
    }


    /**
     * When afterAd is true the session is not restarted, and go sends the user to the equations
     * form. On first start the splash must be shown on the EDT; callSeriallyAndWait blocks the
     * calling thread until that runnable has run.
     */
    public  void start(boolean afterAd) {
        if(!afterAd)
        {
            TargetsManager.getInstance().startSession();
        }

        if(firstTime){
            if (Display.getInstance().isEdt()) {
                // firstTime is true on this path, so the splash is always built with false here.
                SplashForm splashForm = new SplashForm(!firstTime);
                splashForm.show();
            } else {
                // If the application was started in a background thread, then add to screen in EDT thread
                Display.getInstance().callSeriallyAndWait(new Runnable() {
                    public void run() {
                        SplashForm splashForm = new SplashForm(!firstTime);
                        splashForm.show();
                    }
                });
            }
        }
        else{
            // go uses currentForm only as the form to transition out of; the destination comes
            // from nextForm and saved state.
            go(currentForm, afterAd);
        }
    }



    /**
     * Picks the first form to show. On a first run where the test group allows it, that is
     * onboarding, otherwise the equations form. Successfully loaded saved state then overrides
     * that choice. On a new build the current state is saved first and the load below is skipped,
     * so state stored by an earlier build is not restored.
     */
    public void afterSplash(){

        Profiler.tick("afterSplash");

        if (firstTime) {
            appInit();
            Profiler.tick("afterAppInited");
            VersionInfo.load();
        }

        Profiler.tick("VersionInfo.load");

        // Defaults to true when the parameter is absent, so a fresh install counts as a first run.
        boolean firstRunFromDB = SolverDB.loadBooleanParam("FirstRun", true);

        if (firstRunFromDB && TestGroupsManager.useOnBoarding()) {
            setNextForm(new OnBoardingForm());
        }
        else{
            // On first launch equationsForm has just been created by createForms inside appInit,
            // so the cast has an object to act on.
            setNextForm((EquationsForm) equationsForm);
        }

        PadLogger.debug("Showing splash screen");

        if (firstTime) {
            if (VersionInfo.newBuild) {
                SolverState state = SolverState.getInstance();
                state.save();
            }

            Profiler.tick("SolverState.save()");
        }

        if (!VersionInfo.newBuild && SolverState.load()) {
            PadLogger.debug("loading last state");

            // Restoring calls equationsForm.setState, so a form must exist even when killForms
            // cleared it.
            if (equationsForm == null) {
                equationsForm = new EquationsForm();
            }

            Profiler.tick("after setState");

            // This replaces an onboarding choice made above whenever saved state loads.
            setNextForm(SolverState.getInstance());
        }

        readyToStart = true;

        PadLogger.debug("exit afterSplash");
    }

    /**
     * First restores the equations form, then branches on formToShow. "Solution" re-solves the
     * saved nodes into a new SolutionForm; "Interactive" builds a new InteractiveForm; any other
     * value keeps the equations form. A rebuilt form is used only when the solve status is OK and
     * the current stage has at least one root. Otherwise, or on any exception, the equations form
     * stays next.
     */
    public void setNextForm(SolverState state){
        // Runs before any branch, so the equations form reflects the saved input even when a
        // solution form is shown on top of it.
        equationsForm.setState();

        setNextForm((EquationsForm)equationsForm);

        if (state.formToShow.compareTo("Solution") == 0) {
            PadLogger.debug("showing solution form");

            try {


                INode[] roots = state.getNodes();
                Equation equation = new Equation(roots, state.relation);

                SolverRes res = MathSolver.solve(equation, false, MathContext.general);

                // Example: the status is OK but getRoots returns an empty array, so the length is
                // 0 and the equations form set above is kept.
                if (res.status != enumEquationSetStatus.OK || equation.currentStage == null ||
                        equation.currentStage.getRoots() == null || equation.currentStage.getRoots().length == 0 ) {

                    PadLogger.debug("Bad equation - don't load it!");
                } else {
                    // Replaces the solutionForm field, so getSolverForm and
                    // getAutomaticSolutionForm return this new instance from now on.
                    solutionForm = new SolutionForm(equation);
                    solutionForm.init();
                    PadLogger.debug("AppStart solutionForm created");
                    setNextForm(solutionForm);
                }
            } catch (Exception ex) {
                PadLogger.warning(ex);
                setNextForm((EquationsForm)equationsForm);
            }

        } else if (state.formToShow.compareTo("Interactive") == 0) {
            PadLogger.debug("showing solution form");

            try {

                INode[] roots = state.getNodes();
                Equation equation = new Equation(roots, state.relation);

                SolverRes res = MathSolver.solve(equation, false, MathContext.general);

                if (res.status != enumEquationSetStatus.OK || equation.currentStage == null ||
                        equation.currentStage.getRoots() == null || equation.currentStage.getRoots().length == 0 ) {

                    PadLogger.debug("Bad equation - don't load it!");
                } else {
                    // Create interactive form
                    interactiveForm = new InteractiveForm();
                    // The inherited mathForm is pointed at the same new interactive form.
                    mathForm = interactiveForm;
                    interactiveForm.setEquation(equation, true);
                    PadLogger.debug("AppStart solutionForm created");
                    setNextForm(interactiveForm);
                }
            } catch (Exception ex) {
                PadLogger.warning(ex);
                setNextForm((EquationsForm)equationsForm);
            }

        } else {
            setNextForm((EquationsForm) equationsForm);
            PadLogger.debug("showing equations form");
        }
    }

    public void setNextForm(Form form){
        // A splash form is never shown next; fall back to the equations form
        if(form instanceof SplashForm){
            nextForm = (EquationsForm)equationsForm;
        }
        else{
            nextForm = form;
        }
    }

    /**
     * The destination is decided here, not by the caller; currForm is only the form being left.
     */
    public  void go(Form currForm, boolean afterAd) {
        // Rebuilds the destination from the saved SolverState, unless the onboarding pages were
        // chosen as the next form. This can re-solve a saved equation and create a new
        // SolutionForm or InteractiveForm each time.
        if (!(nextForm instanceof OnBoardingForm))
            setNextForm(SolverState.getInstance());

        // afterAd overrides both the saved-state choice and onboarding.
        if(afterAd)
            setNextForm((EquationsForm)equationsForm);

        // Copied into finals for the runnable, because nextForm can change before the queued code
        // runs.
        final Form formToShow = nextForm;
        // Cleared before the form appears, so any later start skips the splash.
        firstTime = false;
        final Form splash = currForm;
        // callSerially queues the work and returns at once, so currentForm changes only when the
        // runnable runs on the EDT.
        Display.getInstance().callSerially(new Runnable() {
            public void run() {
                PadLogger.debug("AppStart showing next form");

                // Empty transitions make the switch from splash to first form instant.
                if (splash != null)
                    splash.setTransitionOutAnimator(CommonTransitions.createEmpty());
                formToShow.setTransitionInAnimator(CommonTransitions.createEmpty());
                formToShow.show();
                currentForm = formToShow;

                PadLogger.debug("AppStart next form shown");

                PadLogger.debug("After showing first form");
            }
        });
    }


    /**
     * Closes the equations menu and hides its popups, then covers the screen with a pause splash.
     * Exceptions during the close are printed and do not stop the pause.
     */
    public  void stop() {
        firstTimeInSession = true;

        try {
            if (equationsForm != null) {
                ((EquationsForm)equationsForm).closeMenuNoAnimation();
                equationsForm.hideAllPopups();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        splashFormForPause = new SplashForm(true);
        splashFormForPause.show();



        try {
            // Read from Display after the pause splash is shown; start later hands this value to
            // go only as the form to leave.
            currentForm = Display.getInstance().getCurrent();
            // Any exception from here or from closeApp is dropped silently.
            Activator.closeApp();
        }
        catch (Exception ex) {}
    }

    public  void destroy() {
        Activator.killApp();
    }


    public Form getCurrentForm(){
        return currentForm;
    }

    /**
     * A null form does nothing. EquationLayout.interactive is set true only for the interactive
     * form, before it is shown. The outgoing form slides out over 500 ms.
     */
    public  void ShowForm(Form form, boolean forward) {
        if (form != null) {
            if (form == interactiveForm)
                EquationLayout.interactive = true;
            else
                EquationLayout.interactive = false;

            if (currentForm != null)
                PadLogger.debug("Current form " + currentForm.toString());

            PadLogger.debug("Showing form " + form.toString());
            if (currentForm != null)
                currentForm.setTransitionOutAnimator(CommonTransitions.createFastSlide(0, forward ? false : true, 500));
            form.setTransitionInAnimator(CommonTransitions.createEmpty());
            form.show();
            currentForm = form;


        }
    }

    /**
     * Unlike ShowForm, it leaves transitions and EquationLayout.interactive untouched.
     */
    public  void ShowFormNoAnimation(Form form) {
        if (form != null) {
            if (currentForm != null)
                PadLogger.debug("Current form " + currentForm.toString());

            PadLogger.debug("Showing form " + form.toString());
            form.show();
            currentForm = form;


        }
    }

    /**
     * The solution form gets the popup only when it is the displayed form; every other case goes
     * to the equations form.
     */
    public  void showPurchaseFailedPopup(String errorMessage) {
        if (Display.getInstance().getCurrent() == solutionForm)
            solutionForm.showPurchaseFailedPopup(errorMessage);
        else
            equationsForm.showPurchaseFailedPopup(errorMessage);
    }

    /**
     * Hides popups on both forms first, so only the new one is visible. If neither form is
     * displayed, no popup appears, a fail sound plays, and onOK and after are not run.
     */
    public  void showMessagePopup(String title, String message, enumMsgIcon icon, boolean btnOK, Runnable onOK, Runnable after) {
        if (solutionForm != null)
            solutionForm.hideAllPopups();
        if (equationsForm != null)
            equationsForm.hideAllPopups();

        if (Display.getInstance().getCurrent() == solutionForm)
            solutionForm.showMessagePopup(title, message, icon, btnOK, onOK, after);
        else if (Display.getInstance().getCurrent() == equationsForm)
            equationsForm.showMessagePopup(title, message, icon, btnOK, onOK, after);
        else
            Sound.fail();
    }

    /**
     * If neither form is displayed, nothing is shown and no sound plays.
     */
    public void showYesNoPopup(String title, String message, enumMsgIcon icon, Runnable onYes, Runnable onNo, Runnable onTimeOut)
    {
        if (solutionForm != null)
            solutionForm.hideAllPopups();
        if (equationsForm != null)
            equationsForm.hideAllPopups();

        // Drops any pending one-shot action, so afterPopup after this dialog does nothing unless
        // it is set again.
        afterPopupRunnable = null;

        if (Display.getInstance().getCurrent() == solutionForm)
            solutionForm.showYesNoPopup(title, message, icon, onYes, onNo, onTimeOut);
        else if (Display.getInstance().getCurrent() == equationsForm)
            equationsForm.showYesNoPopup(title, message, icon, onYes, onNo, onTimeOut);
    }

    Runnable afterPopupRunnable = null;

    /**
     * Runs the stored action at most once.
     */
    public void afterPopup()
    {
        if (afterPopupRunnable != null) {
            Runnable r = afterPopupRunnable;
            // Cleared before running, so the action can store a new runnable without it being
            // wiped, and a second call does not repeat it.
            afterPopupRunnable = null;
            r.run();
        }
    }

    // Called when an item has been purchased
    public  void itemPurchased(String sku) {
        // Credits the balance for the SKU, then shows the balance on whichever form is displayed.
        BalanceManager.itemPurchased(sku);
        showBalancePopup();
    }

    // Called when a purchase of an item was started, but failed to buy the item
    public  void itemPurchaseError(String sku, String errorMessage) {
        String msg;

        // Quotes are stripped before logging; for example, can't "pay" becomes cant pay.
        if (errorMessage != null)
            msg = "itemPurchaseError: " + sku + " reason: " + Utils.replace(Utils.replace(errorMessage, "'", ""), "\"", "");
        else
            msg = "itemPurchaseError: " + sku + " reason: null";

        // Keeps only the first 255 characters; a 300-character message is cut to 255.
        if (msg.length() > 255)
            msg = msg.substring(0, 255);

        Activator.purchase(msg);
        // The popup receives the original errorMessage, which may be null, not the cleaned log
        // text.
        showPurchaseFailedPopup(errorMessage);
    }

    // Called when an item has been refunded
    public  void itemRefunded(String sku) {
        Activator.purchase("itemRefunded: " + sku);
        PadLogger.warning("called itemRefunded(" + sku + ")");
    }

    public  void subscriptionStarted(String sku) {
        Activator.purchase("subscriptionStarted: " + sku);
        PadLogger.warning("called subscriptionStarted(" + sku + ")");
        BalanceManager.isSubscriptionActive(true);
    }

    public  void subscriptionCanceled(String sku) {
        Activator.purchase("subscriptionCanceled: " + sku);
        PadLogger.warning("called subscriptionCanceled(" + sku + ")");
        BalanceManager.isSubscriptionActive(true);
    }

    // Called when a payment failed
    public  void paymentFailed(String paymentCode, String failureReason) {
        // Only paymentCode is reported, and the popup shows fixed text rather than failureReason.
        Activator.purchase("paymentFailed: " + paymentCode);
        showPurchaseFailedPopup("payment failed");
    }


    // Called when a payment of an item succeeded
    public  void paymentSucceeded(String paymentCode, double amount, String currency) {
        Activator.purchase("paymentSucceeded: " + paymentCode);
        // The payment code is credited as if it were a SKU.
        BalanceManager.itemPurchased(paymentCode);
        showBalancePopup();
    }

    public String getShareSignature()
    {
        return AppInfo.getInstance().getShareSignature();
    }

    /**
     * A null message is logged and ignored. Text starting with the invite prefix announces a
     * friend who joined; in the ads-by-default group it shows how many of ten invites remain,
     * otherwise it grants three credits. Other mail may make the user free or add 100 or 20
     * credits, then shows its text, or the balance when only credits changed.
     */
    public void onNewMail(MailMessage msg)
    {
        if(msg == null){
            System.out.println("MathSolver - Got a null message!");
            return;
        }

        Activator.visit("onNewMail", "");
        System.out.println("MathSolver - Got new message: " + msg.message);

        if (msg.message != null && msg.message.startsWith("fbInvite: ")) {
            // The friend ID is the rest after the 10-character prefix: "fbInvite: 42" gives "42".
            String friendID = msg.message.substring("fbInvite: ".length());
            String text;
            enumMsgIcon icon = enumMsgIcon.Present;


            FriendOnFacebook friend = InvitedFriendsCollection.getInstance().getFriend(friendID);


            if(TestGroupsManager.showAdsByDefault())
            {

                // Example: with 4 invited friends the text reads "6 more friends to become a
                // Pro!".
                text = (10 - InvitedFriendsCollection.getInstance().Count()) + " more friends to become a Pro!";

                if (friend != null) {
                    showMessagePopup(friend.name + " connected",
                            text, icon, true, null, null);

                    // The connected flag is set only when the ID matches a friend in the invited
                    // collection.
                    friend.connected = true;
                }
                else
                    showMessagePopup("A friend connected",
                            text, icon, true, null, null);
            }
            else
            {

                BalanceManager.add3Credits();
                // The shown amount is three times the balance factor; with a factor of 2 the text
                // reads "Get 6 credits!".
                text = "Get " + (3*BalanceManager.getFactor()) + " credits!";

                if (friend != null) {
                    showMessagePopup(friend.name + " connected",
                            text, icon, true, null, null);
                }
                else
                    showMessagePopup("A friend connected",
                            text, icon, true, null, null);
            }

            Activator.connectDisplayed();

        }
        else
        {
            // Regular mail
            boolean addedCredits = false;

            // Checked in order, so one message grants at most one of free use, 100 credits or 20
            // credits.
            if (msg.freeUser)
            {
                BalanceManager.setFreeUser();
                addedCredits = true;
            }
            else if (msg.add100)
            {
                BalanceManager.add100Credits();
                addedCredits = true;
            }
            else if (msg.add20)
            {
                // Need to add some credits to user
                BalanceManager.add20Credits();
                addedCredits = true;
            }

            // Message text takes precedence; the balance popup appears only when there is no text
            // and credits changed.
            if (msg.message != null) {
                enumMsgIcon icon = msg.getIcon();

                showMessagePopup("System message", msg.message, icon, true, null, null);
            }
            else if (addedCredits)
                showBalancePopup();

        }
    }

    /**
     * The solution form shows it only when displayed; otherwise the equations form does, if it
     * exists.
     */
    public  void showBalancePopup() {
        if (Display.getInstance().getCurrent() == solutionForm)
        {
            if (solutionForm != null)
                solutionForm.showBalancePopup();
        }
        else
        {
            if (equationsForm != null)
                equationsForm.showBalancePopup();
        }
    }
    /**
     * The equations form is asked first. Only when it returns false and a solution form exists is
     * the solution form asked, and its answer returned. Every other path, including a null
     * equations form, returns true.
     */
    public  boolean hideBalancePopup() {
        boolean visible = false;

        if (equationsForm != null && !equationsForm.hideBalancePopup() && solutionForm != null)
            visible = solutionForm.hideBalancePopup();
        else
            visible = true;

        return visible;
    }

    @Override
    public void hideCreditsPopup(boolean purchased){
        if(equationsForm != null)
            equationsForm.hideCreditsPopup(purchased);

        if(solutionForm != null)
            solutionForm.hideCreditsPopup(purchased);

        if (TestGroupsManager.canShowAds() && BalanceManager.getCredits() == 0 && !BalanceManager.isShowingAds() && !purchased)
            showYesNoPopup("Out of credits", "Start showing Ads?", enumMsgIcon.VirgilDisappointed,
                    new Runnable() { public void run() {
                        BalanceManager.startShowingAds();
                        showMessagePopup("Start showing Ads", "Free solving!", enumMsgIcon.Virgil, true, null, null);
                    }}, null, null);
    }

    @Override
    public void hidePurchaseFailedPopup(){
        if(equationsForm != null)
            equationsForm.hidePurchaseFailedPopup();

        if(solutionForm != null)
            solutionForm.hidePurchaseFailedPopup();
    }

    @Override
    public void hideMessagePopup(){
        // With no known current form, both main forms hide their message popup. Otherwise only the
        // matching one of the equations, solution and choose-friend forms does.
        if(currentForm == null) {
            PadLogger.debug("SolverAppManager - hideMessagePopup - currentForm = null!");
            if(equationsForm != null)
                equationsForm.hideMessagePopup();
            if(solutionForm != null)
                solutionForm.hideMessagePopup();

        }
        else {
            if(currentForm == equationsForm && equationsForm != null)
                equationsForm.hideMessagePopup();

            if(currentForm == solutionForm && solutionForm != null)
                solutionForm.hideMessagePopup();

            if(currentForm == chooseFriendForm && chooseFriendForm != null)
                chooseFriendForm.hideMessagePopup();

        }
    }

    @Override
    public void hideYesNoPopup(){
        PadLogger.debug("SolverAppManager - hideYesNoPopup called");

        // Both forms are dereferenced directly, so this expects both to exist.
        equationsForm.hideYesNoPopup();
        solutionForm.hideYesNoPopup();
    }

    @Override
    public void hideInfoPopup(){
        // && binds tighter than ||, so a null currentForm reaches equationsForm.hideInfoPopup
        // without the null check on equationsForm.
        if(currentForm == null || currentForm == equationsForm && equationsForm != null)
            equationsForm.hideInfoPopup();
    }

    @Override
    public void hideLanguagePopup(){
        if(equationsForm != null)
            equationsForm.hideLanguagePopup();
    }

    @Override
    public void showCreditsPopup(){
        if (Display.getInstance().getCurrent() == solutionForm) {
            if (solutionForm != null)
                solutionForm.showCreditsPopup();
        } else {
            if (equationsForm != null)
                equationsForm.showCreditsPopup();
        }
    }

    @Override
    public void clearQuestion(){
        //Nothing
    }

    /**
     * Shows the equations form with whatever transitions it already has and records it as current.
     */
    @Override
    public void showHomeForm(){
        PadLogger.debug("Showing home form");
        ((EquationsForm) equationsForm).show();
        currentForm = (EquationsForm) equationsForm;
    }

    @Override
    public void hideSalePopup(){
    }

    public AffiliateForm getAffiliateForm() {
        return affiliateForm;
    }

    /**
     * The active input panel is cleared along with the forms. affiliateForm, chooseFriendForm and
     * currentForm are left as they are.
     */
    public void killForms() {
        InputManager.setActivePanel(null);

        solutionForm = null;
        equationsForm = null;
        interactiveForm = null;
    }

    /**
     * Differs from createForms: it re-inits the balance first, does not init the affiliate
     * manager, sets mathForm only when an interactive form is built, and remaps currentForm.
     */
    @Override
    public void restartForms(){

        killForms();

        BalanceManager.init();
        Profiler.tick("balanceManager inited");

        solutionForm = new SolutionForm(null);
        solutionForm.init();
        Profiler.tick("solutionForm");

        equationsForm = new EquationsForm();
        Profiler.tick("equationsForm");

        if (TestGroupsManager.showPostGameAnalysis() || TestGroupsManager.canShowInteractiveSolveButton()) {
            interactiveForm = new InteractiveForm();
            mathForm = interactiveForm;
            Profiler.tick("interactiveForm");
        }

        Profiler.tick("affiliateForm");

        // A form of another kind keeps its old reference. If no interactive form is rebuilt, an
        // interactive currentForm becomes null.
        if (currentForm != null) {
            // Point the current form at the newly created instance of the same kind
            if (currentForm instanceof EquationsForm) {
                currentForm = (EquationsForm)equationsForm;
            }
            else if (currentForm instanceof SolutionForm) {
                currentForm = solutionForm;
            } else if (currentForm instanceof InteractiveForm) {
                currentForm = interactiveForm;
            }
        }
    }

    /**
     * Builds the interactive form on first request and points mathForm at it.
     */
    public InteractiveForm getInteractiveForm() {
        if(interactiveForm == null) {
            interactiveForm = new InteractiveForm();
            this.mathForm = interactiveForm;
        }
        return interactiveForm;
    }

    @Override
    public void setHacker() {
        // Replaces the balance with the fixed credits BalanceManager sets, then shows a warning
        // popup.
        BalanceManager.setHackerCredits();
        showMessagePopup("Busted!", "No hacking please!", enumMsgIcon.VirgilDisappointed, true, null, null);
    }

    public boolean getFacebookConnect() {
        return true;
    }

    /**
     * The start, builder and create-equations lookups all return the equations form; most other
     * screen lookups here return null.
     */
    @Override
    public Form getStartForm() {
        return (EquationsForm)equationsForm;
    }

    @Override
    public Form getMenuForm() {
        return null;
    }



    @Override
    public Form getEpisodesForm() {
        return null;
    }

    @Override
    public Form getBuilderForm() {
        return (EquationsForm)equationsForm;
    }

    @Override
    public Form getPackagesForm() {
        return null;
    }



    @Override
    public Form getProfileForm() {
        return null;
    }

    @Override
    public Form getSolverForm() {
        return solutionForm;
    }

    @Override
    public Form getSignupForm() {
        return null;
    }

    @Override
    public Form getSplashForm() {
        return null;
    }

    @Override
    public void setSolutionForm(Form automaticSolutionForm) {
        //don't need to implement this..
    }

    @Override
    public Form getAutomaticSolutionForm() {
        return solutionForm;
    }

    @Override
    public Form getInviteForm() {
        return null;
    }

    @Override
    public String getDBVersion() {
        return null;
    }

    @Override
    public Form getQuestionChooserForm() {
        return null;
    }

    @Override
    public Form getCreateEquationsForm() {
        return (EquationsForm)equationsForm;

    }

    /**
     * The credits button of the form on the screen: the solution form's, else the equations form's.
     */
    public CreditsButton getCreditsButton() {
        // Uses Display's current form, not the currentForm field. Any form other than a solution
        // form falls back to the equations form's button.
        Form current = Display.getInstance().getCurrent();
        if (current instanceof SolutionFormBase) {
            return ((SolutionFormBase) current).getCreditsButton();
        }
        return (CreditsButton) ((EquationsForm) equationsForm).getCreditsBtn();
    }

    @Override
    public void ShowForm(Form form, boolean forward, boolean animation) {
        // The arguments are ignored; this always goes to the home form. ShowLastForm calls this
        // overload, so it also lands on the equations form.
        showHomeForm();
    }

    @Override
    public void ReplaceForm(Form loginForm, boolean forward,
                            boolean animation) {

    }

    @Override
    public boolean ShowLastForm(boolean forward) {
        ShowForm((EquationsForm)equationsForm, forward, true);
        return true;
    }

    @Override
    public Form getLoginForm() {
        return null;
    }

    @Override
    public Form getTextQuestionForm() {
        return null;
    }

    @Override
    public void showSettings(Form form) {
    }

    @Override
    public void hideSettings(Form form) {
    }

    @Override
    public void showCredits() {
        showCreditsPopup();
    }

    @Override
    public void initProfileForm() {
    }

    @Override
    public String getQuestionsFileName() {
        return null;
    }

    @Override
    public String getWorldsFileName() {
        return null;
    }

    @Override
    public void logout() {
    }

    @Override
    public String getError() {
        return null;
    }

    @Override
    public void setAutomaticSolutionEquation(Equation equation) {
    }

    @Override
    public void loadEpisodesChallenges() {
    }

    @Override
    public Form getDBLoadingForm() {

        return null;
    }

    @Override
    public void showDBLoadingForm(String url) {

    }


    /**
     * The solution form is built first, then the equations form. The interactive form exists only
     * in the matching test groups, and the affiliate manager is initialised only while ads are
     * showing. mathForm is set last and is null when no interactive form was built.
     */
    @Override
    public void createForms() {

        solutionForm = new SolutionForm(null);
        solutionForm.init();
        Profiler.tick("solutionForm");

        equationsForm = new EquationsForm();
        Profiler.tick("equationsForm");

        if (TestGroupsManager.showPostGameAnalysis() || TestGroupsManager.canShowInteractiveSolveButton()) {
            interactiveForm = new InteractiveForm();
            Profiler.tick("interactiveForm");
        }

        if(BalanceManager.isShowingAds())
            AffiliateManager.init();

        mathForm = interactiveForm;
    }

    @Override
    public void showNextForm() {
        // Nothing
    }

    @Override
    public void SyncActivity() {
        // Nothing
    }
    @Override
    public void showAffiliateForm(){
        // Nothing
    }

    /**
     * The form on screen is found through currentForm. A null or solution form is swapped for the
     * equations form, so the popup lands there. An interactive form shows its own popup.
     */
    public void showWorkingPopup(boolean isHappy, boolean endlessWork){

        Form form = currentForm;

        if (form == null) {
            form = getCurrentForm();
        }

        if (form == null || form instanceof SolutionFormBase) {
            form = getBuilderForm();
        }

        if (form instanceof EquationsFormBase) {
            ((EquationsFormBase) form).showWorkingPopup(isHappy, endlessWork);
        }
        else if(form instanceof InteractiveForm){
            ((InteractiveForm)form).showWorkingPopup(isHappy, endlessWork);
        }

    }

    /**
     * Same lookup as showWorkingPopup, except that a current solution form is not swapped for the
     * equations form.
     */
    void showFailedPopup(SolverRes res){
        Form form = currentForm;

        if(form == null){
            form = getCurrentForm();
        }

        if (form == null) {
            form = getBuilderForm();
        }


        if(form instanceof EquationsFormBase){
            ((EquationsFormBase)form).showFailedPopup(res);
        }
        else if(form instanceof InteractiveForm){
            ((InteractiveForm)form).showFailedPopup(res);
        }



    }

    public void hideFailedPopup(){
        Form form = currentForm;

        if(form == null){
            form = getCurrentForm();
        }

        if (form == null) {
            form = getBuilderForm();
        }


        if(form instanceof EquationsFormBase){
            ((EquationsFormBase)form).hideFailedPopup();
        }
        else if(form instanceof InteractiveForm){
            ((InteractiveForm)form).hideFailedPopup();
        }

    }

    /**
     * Returns null when the chosen form is neither an equations form nor an interactive form. An
     * equations-form match is cast to EquationsForm.
     */
    public WorkingPopup getWorkingPopup(){
        Form form = currentForm;

        if (form == null) {
            form = getCurrentForm();
        }

        if (form == null) {
            form = getBuilderForm();
        }

        return form instanceof EquationsFormBase ? ((EquationsForm)form).getWorkingPopup()
                : form instanceof InteractiveForm ? ((InteractiveForm)form).getWorkingPopup()
                : null;
    }

    @Override
    public void hideMastersPopup(){
        Form form = currentForm;

        if (form == null) {
            form = getCurrentForm();
        }

        if (form == null) {
            form = getBuilderForm();
        }

        // Only equations forms have a masters popup here; other forms are ignored.
        if (form instanceof EquationsFormBase) {
            ((EquationsForm) form).hideMastersPopup();
        }
    }

    /**
     * Acts only when the current form is an EquationsForm, with no fallback to another form.
     */
    public void showQuadDisambigPopup(SolverRes res, Equation equation){
        if(currentForm instanceof EquationsForm) {
            ((EquationsForm) currentForm).showQuadDisambigPopup(res, equation);
        }
    }

    public void hideQuadDisambigPopup() {
        if(currentForm instanceof EquationsForm) {
            ((EquationsForm) currentForm).hideQuadDisambigPopup();
        }
    }

    /**
     * Returns true only when the equations form is current and its examples popup was asked to
     * show.
     */
    @Override
    public boolean showTutorial(boolean menuSource){
        boolean shown = false;
        if(currentForm == equationsForm) {
            equationsForm.showExamplesPopup(menuSource);
            shown = true;
        }
        return shown;
    }

    @Override
    public void setShowAdNextTime(boolean showAd) {

    }

    @Override
    public boolean getShowAdNextTime() {
        return false;
    }

    @Override
    public boolean showAdIfReady() {
        // The result is always false, whether or not an ad was shown.
        FullPageAdsManager.getInstance().showAd();
        return false;
    }


    @Override
    public boolean GetIsLoadingAd() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean startLoadingAd() {
        return false;
    }

    @Override
    public void showRatePopup() {
        MenuPopup.onRate();
    }

    @Override
    public boolean hideRatePopup() {
        // Assumes the equations form exists and always reports true.
        equationsForm.hideRatePopup();
        return true;
    }
}
