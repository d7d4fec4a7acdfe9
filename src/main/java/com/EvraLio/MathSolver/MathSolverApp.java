/*
 * Application entry point and callback hub. init stores the platform context, runs the one-time
 * environment setup and creates the ads manager, while start, stop and destroy forward the
 * lifecycle to SolverAppManager. initEnvironment is guarded by envInited, so whichever of init or
 * start runs first does the setup, and later calls return false. The class also receives purchase,
 * mail, invite and push callbacks, records most of them with Activator.visit and passes them on to
 * SolverAppManager. The static context and instance fields are shared with other classes, and
 * FBInviterImpl reads context.
 */
package com.EvraLio.MathSolver;

import com.NorlaBex.General.CoinHandler;
import com.NorlaBex.General.EquationsForm;
import com.NorlaBex.General.SolverAppManager;
import com.codename1.analytics.AnalyticsService;
import com.codename1.payment.PurchaseCallback;
import com.codename1.push.Push;
import com.codename1.push.PushCallback;
import com.codename1.ui.Display;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;

import common.Ads.FullPageAdsManager;
import common.Credits.Activator;
import common.Credits.BalanceManager;
import common.Credits.PushCondition;
import common.Database.PadLogger;
import common.Database.SolverDB;
import common.Database.enumKeyboardType;
import common.Display.AppSkin;
import common.Facebook.FBInviterCallback;
import common.Facebook.IFacebookInviter;
import common.Mail.MailMessage;
import common.Mail.MailReader;
import common.Mail.enumMsgIcon;
import common.Management.AppInfo;
import common.Management.enumAppID;
import common.MathDisplay.NodeDisplayFactoryImpl;
import common.MathNodes.Times;
import common.Parser.enumTerminalSign;
import common.Utilities.TestGroupsManager;
import common.Utilities.Utils;

import java.util.Hashtable;

public class MathSolverApp implements PurchaseCallback, MailReader, IFacebookInviter, PushCallback{

	public final static boolean showCredits = true;

	public static boolean FacebookConnect = false;
	
	/**
	 * Set by init only when a non-null context is passed, so a later init(null) keeps the earlier
	 * value. FBInviterImpl casts it to an Android Context.
	 */
	public static Object context = null;
	
	/**
	 * Assigned in init; getInstance returns null until init has run.
	 */
	private static MathSolverApp instance = null;
	
	static MathSolverApp getInstance() {
		return instance;
	}
	
	boolean envInited = false;
	
	/**
	 * Kept in a field so the EDT error handler is created and registered at most once per app
	 * object.
	 */
	ActionListener errorHandler = null;
	
	/**
	 * Runs setup only once per process; returns true only on the call that performed it.
	 */
	public boolean initEnvironment(){
		if(envInited)
			return false;
		// Analytics setup errors are swallowed so that a failure there does not stop the rest of
		// the startup.
		try{
			AnalyticsService.init(getAnalyticsID(), "com.EvraLio.MathSolver");
			AnalyticsService.setAppsMode(true);
			AnalyticsService.setFailSilently(true);
		}catch(Exception ex){}
		SolverDB.initDatabase();
		
		// Defaults to true when the parameter was never stored, so an install visit is recorded
		// while the stored flag is absent or true.
		boolean firstRun = SolverDB.loadBooleanParam(SolverDB.firstRunParamName, true);
		if (firstRun && !envInited){
			Activator.visit("install", null);			
		}
		
		TestGroupsManager.getTestGroupSuffix();

		NodeDisplayFactoryImpl.init();
		
		PadLogger.debug("MathSolver - Display.getInstance().getProperty(\"facebook_hash\", \"\") = "+
				Display.getInstance().getProperty("facebook_hash", "default_value"));
		AppInfo.setAppInfo("yHomework", 
				"Welcome to yHomework!\n\n" +
				"Getting around:\n\n" +
				
				"- Use the menu to change levels between basic mode and algebra\n" +
				"- Tap the green 3 dots on the right corner to switch modes\n" +
				"- Tap the bottom left corner to switch keyboards\n\n" +
				
				"Some examples:\n\n" +				
				
				"- Prime factorization\n" +
				"  Swipe to 'Prime Factorization' mode\n" +
				"  Type a number, e.g., 256 and hit 'Factorize'\n\n" +
				
				"- Fractions\n" +
				"  Use the fraction button, then enter the nominator and denominator.\n" +
				"  Use the green arrows to move the cursor between the two\n\n" +
				
				"- Mixed numbers\n" +
				"  Simply type a whole number and a fraction\n\n" +
				
				"- Linear equations\n" +
				"  Type an equation with one variable, e.g., 2y+5=9 and hit 'Solve'\n\n" +
				
				"- Equations set\n" +
				"  Type 2 equations with 2 variable, e.g., 2x+y=9 [enter] 2x-y=7 and hit 'Solve'\n\n" +
				
				"- Quadratic equations\n" +
				"  Type a quadratic equation with 1 variable, e.g., x"+enumTerminalSign.Sqr.getText()+"+6x+9=0 and hit 'Solve'\n\n" +
				
				"- Inequalities\n" +
				"  Type inequalities using the keybaord button on the bottom left and hit 'Solve'\n\n" +
				
				"- Graphs\n" +
				"  Type an expresion with X and Y, starting with y= and hit 'Draw'\n\n" +
				
				"- Polynom factor and simplify\n" +
				"  Type (x"+enumTerminalSign.Sqr.getText()+"+5x+4)*(x-1)÷(x"+enumTerminalSign.Sqr.getText()+"-1) and hit 'Simplify'\n\n" +
				
				"- Line equation\n" +
				"  Swipe to the line equation mode, then enter 2 points and get the\n" +
				"  equation of the line going through the points\n\n\n" +
				
				"Follow us on facebook and twitter, or send us feedback to help us improve.",				
				"https://www.facebook.com/exampleapp", 
				"http://www.twitter.com/exampleapp", 
				"https://plus.google.com/YOUR_GOOGLE_PLUS_ID/posts#YOUR_GOOGLE_PLUS_ID/posts", 
				"mailto:support@mathapp.example", 
				"Solved by \"yHomework\" math solver\nDownload free - iOS and Android: <a href=\"http://mathapp.example\">http://mathapp.example</a>",				
				"https://play.google.com/store/apps/details?id=com.EvraLio.MathSolver",
				"https://itunes.apple.com/us/app/yhomework-math-solver/idYOUR_APP_STORE_ID?mt=8&uo=4",
				"itms-apps://itunes.apple.com/WebObjects/MZStore.woa/wa/viewContentsUserReviews?id=YOUR_APP_STORE_ID&onlyLatestVersion=true&pageNumber=0&sortOrdering=1&type=Purple+Software",
				false, 
				true, 
				FacebookConnect, 
				enumKeyboardType.Algebra, 
				enumAppID.YHOMEWORK);
		// These assignments come after setAppInfo, so the instance carries the class flags and
		// WhatsApp is marked absent, matching hasWhatsapp below.
		AppInfo.getInstance().showCredits = showCredits;
		AppInfo.getInstance().FacebookConnect = FacebookConnect;
		AppInfo.getInstance().whatsappInstalled = false;
		
		Times.setBasicSign(TestGroupsManager.useNewDiv());
		
		// Self-tests run only in a debug simulator build. A failure throws before envInited is
		// set, so the whole setup runs again on the next call.
		if(Utils.isInSimulator() && Utils.isDebug()){
			
			if(!UnitTests.TestNumType())
            	throw new RuntimeException("NumType test failed!");
			
			if(!UnitTests.TestNodeParser())
	        	throw new RuntimeException("Parser test failed!");
			
			if(!UnitTests.TestSolve())
	        	throw new RuntimeException("Solver test failed!");
			
		}
	
		if (errorHandler == null){
		    errorHandler  = new ActionListener() {
		        
		        // Handles uncaught EDT exceptions. The throwable is the event source; it is
		        // printed and reported both as a crash and as an error, and the event is consumed
		        // to stop default error handling.
		        public void actionPerformed(ActionEvent evt) {		            
		            Throwable t = (Throwable)evt.getSource();		            
		            t.printStackTrace();
                    AnalyticsService.sendCrashReport(t, "error", false);
                    Activator.sendError(t.toString());
                    evt.consume();
                    // Recovery happens only when the equations form exists and another form is
                    // current: it switches back, clears input, hides popups and shows an apology
                    // popup. If the equations form is already showing, nothing is shown. Errors
                    // during recovery are logged, not rethrown.
                    if(SolverAppManager.getInstance().equationsForm != null){
                	    try{
                            if(SolverAppManager.getInstance().getCurrentForm() != 
                                    SolverAppManager.getInstance().equationsForm){
                            		SolverAppManager.getInstance()
                            		.ShowForm((EquationsForm)SolverAppManager.getInstance().equationsForm, false);
                            
                            	SolverAppManager.getInstance().equationsForm.clearTyping();
                            	SolverAppManager.getInstance().equationsForm.hideAllPopups();
                            	SolverAppManager.getInstance().equationsForm.showMessagePopup(
                            			"Something bad happened", "Sorry about that!", enumMsgIcon.VirgilDisappointed, true, null, null);
                            	
                            }
                	    }catch(Exception ex){
                	    	ex.printStackTrace();
                	    	PadLogger.warning(ex);
                	    }
                    }
		        }
		    };
		    Display.getInstance().addEdtErrorHandler(errorHandler);
		}
		    
		// Set only after every step succeeds, so an exception above leaves the guard open.
		envInited = true;
		return true;
	}

	private String getAnalyticsID(){	

		// Picks the analytics id by platform: iOS gets its own, and every other platform gets the
		// Android one.
		return Utils.isIOS() ? "YOUR_IOS_ANALYTICS_ID" : "YOUR_ANDROID_ANALYTICS_ID";	
	}

	SolverAdsManager adsManager = null;

	public void init(Object context){		

		instance = this;

		if(context != null)
			MathSolverApp.context = context;

		Display.getInstance().setProperty("compatPaintMode", "flase");

		// Does the one-time setup, so the following start gets false, but the static firstTime
		// flag still sends that start down the first-start branch.
		initEnvironment();

		CoinHandler.getInstance().getCoinURLFromParam();

		PadLogger.debug("App.init()");

		SolverAppManager.getInstance().init(this, this);
		
		// The ads manager is created once per app object and registered globally with
		// FullPageAdsManager.
		if(adsManager == null){			
			adsManager = new SolverAdsManager();
			adsManager.initAds();
			FullPageAdsManager.setAdsManager(adsManager);
		}
		
		AppSkin.current = AppSkin.solver;

		Activator.visit("initApp", "");
	}
	
	private void registerForPush(){
		// Push registration runs as a background task. The meta table carries the Google Play
		// sender key, and any exception is dropped so a registration failure never reaches the
		// caller.
		Display.getInstance().scheduleBackgroundTask(new Runnable(){
				public void run() {
					try {
						Hashtable meta=new Hashtable();
						meta.put("googlePlay", "YOUR_GCM_SENDER_ID");
						Display.getInstance().registerPush(meta, true);
						PadLogger.debug("DeviceKey = " + Push.getDeviceKey());
					} catch(Exception e) {
					}
		       }
    	});
	}
	
	public static Object getContext(){
		return context;
	}
	
	/**
	 * Time in milliseconds of the latest start, refreshed by both branches of start.
	 */
	long lastStart = 0;
	/**
	 * Passed to SolverAppManager.start and then reset, so a true value affects only the next
	 * start.
	 */
	static boolean afterAd = false;
	static boolean firstTime = true;
	
	public void start(){

		// True only when start performed the setup itself, meaning init was not called before it.
		boolean justInited = initEnvironment();

		CoinHandler.getInstance().getCoinURLFromParam();
		
		Activator.visit("startApp", ""); 
		
		// Push registration happens once per process, because the first start, or a start that did
		// the setup, clears the static firstTime flag. Example: init then start gives justInited
		// false but firstTime true, so push is registered; the next start takes the else branch.
		if(justInited || firstTime){			
			firstTime = false;
			registerForPush();
			lastStart = System.currentTimeMillis();
			SolverAppManager.getInstance().start(afterAd);
		}
		else{
			SolverAppManager.getInstance().start(afterAd);			
			lastStart = System.currentTimeMillis();
		}
		afterAd = false;
		
		PadLogger.debug("AppStart starting");
	}
	
	public void stop(){				
		Activator.visit("stopApp", ""); 
		SolverAppManager.getInstance().stop();
		Utils.clearImageChache();		
	}
	
	public void destroy(){
		SolverAppManager.getInstance().destroy();	    
	}
	
	public void itemPurchased(String sku) {
		// Visit names join the event and the SKU; for example, SKU pro gives purchased#pro.
		Activator.visit("purchased#"+sku, "");
		System.out.println("item purchased " + sku);
		SolverAppManager.getInstance().itemPurchased(sku);
		try{
			// After the manager is notified, the purchase data kept in the lastPurchaseData
			// display property is sent as a receipt when present. Errors here are ignored so they
			// cannot undo the purchase handling.
			String json = Display.getInstance().getProperty("lastPurchaseData", null);
			if(json != null){
				Activator.sendReceipt(json);   
			}
    	}catch(Exception ex){}
	}

	public void itemPurchaseError(String sku, String errorMessage) {
		Activator.visit("purchaseError#"+sku, "");
		System.out.println("item purchase error " + sku);
		SolverAppManager.getInstance().itemPurchaseError(sku, errorMessage);
	}


	public void itemRefunded(String sku) {
		System.out.println("item refunded");
		SolverAppManager.getInstance().itemRefunded(sku);
	}

	public void subscriptionStarted(String sku) {
		Activator.visit("subscriptionStarted#"+sku, "");
		System.out.println("subscription started " + sku);
		SolverAppManager.getInstance().subscriptionStarted(sku);
	}


	public void subscriptionCanceled(String sku) {
		Activator.visit("subscriptionCanceled#"+sku, "");
		SolverAppManager.getInstance().subscriptionCanceled(sku);
	}

	public void paymentFailed(String paymentCode, String failureReason) {
		System.out.println("payment failed " + paymentCode + " " + failureReason);
		SolverAppManager.getInstance().paymentFailed(paymentCode, failureReason);
	}

	public void paymentSucceeded(String paymentCode, double amount, String currency) {
		System.out.println("payment succeeded " + paymentCode + " " + amount + " " + currency);
		SolverAppManager.getInstance().paymentSucceeded(paymentCode, amount, currency);
	}

	public void onNewMail(MailMessage msg) {
		SolverAppManager.getInstance().onNewMail(msg);
	}

	private static boolean isWhatsappInstalled(){	
		return false;
	}
	
	/**
	 * With supportHTML the text is a title, then an &body= segment with the message and an HTML
	 * link. Otherwise it is one plain sentence ending in the bare download address.
	 */
	private String getInviteText(boolean supportHTML){
		StringBuilder linkSB = new StringBuilder();
		if(supportHTML){
			linkSB.append("Try \"yHomework\"!");
			linkSB.append("&body=I'm using \"yHomework\" and thought you should check it out.\n");				
			linkSB.append("This great app that solves your math problems, with a full step-by-step solution.\n\n");
			linkSB.append("Download for free at: <a href=\"http://mathapp.example\">mathapp.example</a>");
		}
		else{			
		 	linkSB.append("Try \"yHomework\"! This awesome app solves your ").
				append("math problems for you, with a full step-by-step solution!! ");
		 	linkSB.append("Download for free at: http://mathapp.example");
		}
		return linkSB.toString();
	}
	
	@Override
	public void inviteMultipleFriends() {			
	}
	
	/**
	 * Uses the fully qualified class name because this class's static boolean field
	 * FacebookConnect hides the simple name.
	 */
	private void launchNativeFBInvite(){
		
		com.codename1.social.FacebookConnect.getInstance().inviteFriends(
				"https://fb.me/YOUR_APP_LINK_ID", 
				"https://images.example/yHomeworkSmall.png");
		
	}

	/**
	 * Stores the callback in a static field of FBInviterCallback, so the last one set replaces any
	 * earlier one.
	 */
	public void setOnFinish(Runnable onFinish) {				
		FBInviterCallback.onFinish = onFinish;		
	}


	public void setOnFail(Runnable onFail) {				
		FBInviterCallback.onFail = onFail;		
	}

	/**
	 * WhatsApp is always reported absent here, and inviteWhatsapp always reports failure.
	 */
	@Override
	public boolean hasWhatsapp() {		
		return false;
	}

	@Override
	public boolean inviteWhatsapp(String msgTitle) {
		return false;
	}
	
	public void push(String push){		
		PadLogger.debug("Push Received - " + push);
		Activator.visit("pushRecieved", "");		
		try{
			// The push payload is parsed as XML into a PushCondition. A null result means it
			// carried no condition, and parse errors are swallowed so a malformed push is ignored.
			PushCondition pc = PushCondition.fromXML(push);
			if (pc != null){ //found some info
				BalanceManager.run(pc);
			}
		}catch(Exception ex){
			
		}
	}
	
	/**
	 * Registers the key from Push.getDeviceKey rather than the deviceKey argument; both are
	 * logged.
	 */
	public void registeredForPush(String deviceKey){		
		PadLogger.debug("Push Registered - Device ID: "+deviceKey+"\nDevice Key: "+Push.getDeviceKey());		
		Activator.registerDeviceKey(Push.getDeviceKey());		
	}
	
	public void pushRegistrationError(String error, int errorCode){		
		Activator.visit("pushRegistrationError", "");
    	PadLogger.debug("Registration Error - "+errorCode+"\n"+error);    	
	}
	
}
