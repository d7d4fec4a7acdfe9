/*
 * Manages full-page ads from two sources: a native PublisherAd obtained through NativeLookup and a
 * Codename One AdMobManager. initPublisherAds and initAdMob create each source lazily, cache it in
 * a field, and skip creation in the simulator, so later calls get the cached object. loadAd starts
 * a load on any source that is neither loading nor ready, and showAd shows a ready PublisherAd
 * first and falls back to a ready AdMob ad. AdMob progress lives in isLoadingAd, isAdReady and
 * lastLoadTime, which loadAd, showAd and the listener callbacks all write. The constructor
 * publishes itself in the static instance, which the AdMob callbacks use to reload.
 */
package com.EvraLio.MathSolver;

import com.NorlaBex.General.SolverAppManager;
import com.codename1.admob.AdMobManager;
import com.codename1.admob.AdsListener;
import com.codename1.system.NativeLookup;
import com.codename1.ui.Display;
import com.codename1.ui.Form;

import common.Ads.FullPageAdsManager;
import common.Ads.IFullPageAdsManager;
import common.Ads.enumAdProvider;
import common.Affiliate.AffiliateManager;
import common.Credits.Activator;
import common.Database.PadLogger;
import common.Database.SolverDB;
import common.Display.Sound;
import common.Utilities.TestGroupsManager;
import common.Utilities.Utils;

public class SolverAdsManager implements IFullPageAdsManager {

	/**
	 * Set by the constructor, so getInstance returns null until one SolverAdsManager has been
	 * built.
	 */
	public static SolverAdsManager instance = null;

	public static SolverAdsManager getInstance() {
		return instance;
	}

	static Boolean usePublisherAdsIOS = null;

	public SolverAdsManager(){
		instance = this;

	}

	/**
	 * On iOS the unit ID depends on the stored "publisherAds" flag, which defaults to true when
	 * unset. On Android it depends on the test group's showAdsByDefault.
	 */
	private String getAdMobID() {
        String adMobID="";
        if (Utils.isIOS()) {
            boolean usePublisherAds = SolverDB.loadBooleanParam("publisherAds", true);
            adMobID = usePublisherAds?"YOUR_DFP_AD_UNIT_ID":"YOUR_ADMOB_IOS_AD_UNIT_ID";
        } else {
            adMobID = TestGroupsManager.showAdsByDefault()?"YOUR_ADMOB_ANDROID_DEFAULT_AD_UNIT_ID":"YOUR_ADMOB_ANDROID_AD_UNIT_ID";
        }
        return adMobID;
	}

	/**
	 * Uses the same Android choice as getAdMobID, but iOS always gets a single fixed ID.
	 */
	private String getFlurryID() {

		String flurryID="";
		if (Utils.isIOS()) {
			flurryID = "YOUR_ADMOB_IOS_AD_UNIT_ID";
		} else {
			flurryID = TestGroupsManager.showAdsByDefault()?"YOUR_ADMOB_ANDROID_DEFAULT_AD_UNIT_ID":"YOUR_ADMOB_ANDROID_AD_UNIT_ID";
		}
		return flurryID;
	}

    /**
     * Always returns true. On iOS initAdMob runs before the publisher ad, and the second initAdMob
     * call then returns the cached manager.
     */
    @Override
	public boolean initAds() {
		getAdMobID();
		getFlurryID();
		if (Utils.isIOS()) {
			initAdMob();
		}
		initPublisherAds();
		initAdMob();
        AffiliateManager.init();
		return true;
	}

	@Override
	public void loadAd() {
		PadLogger.debug("SolverAdsManager - inside loadAd");
		PublisherAd pa = initPublisherAds();
		if (pa != null && pa.isSupported()) {
			PadLogger.debug("SolverAdsManager - publisherAds is OK");
			PadLogger.debug("SolverAdsManager - isLoadingPublisherAd="+(pa.isLoading()?"true":"false"));
			PadLogger.debug("SolverAdsManager - isPublisherAdReady="+(pa.isReady()?"true":"false"));
			// A load starts only when the publisher ad is idle and not yet ready; a ready ad is
			// left to be shown.
			if (!pa.isLoading()){
				if (pa.isReady()){
					
				} else {
					PadLogger.debug("SolverAdsManager - calling publisherAds.startLoadingAd");

					pa.startLoadingAd();	
				}
			}
		}
		AdMobManager as = initAdMob();
		if (as != null) {
			PadLogger.debug("SolverAdsManager - admob is OK");
			PadLogger.debug("SolverAdsManager - admob.isLoading = "+(isLoadingAd?"true":"false"));
			PadLogger.debug("SolverAdsManager - admob.isAdReady = "+(isAdReady?"true":"false"));
			if (!isAdReady){
				// a load that has been pending for more than 5 seconds is retried
				if (!isLoadingAd || (System.currentTimeMillis() - lastLoadTime > 5000)) {
					// The flags are set before the load starts, so another loadAd call within 5
					// seconds does nothing. For example, a call 3000 ms after lastLoadTime is
					// skipped, but a call 6000 ms after it starts a new load.
					isLoadingAd=true;
					lastLoadTime = System.currentTimeMillis();
					// On the event dispatch thread, admob.loadAd runs on a new thread; otherwise
					// it is called directly.
					if (Display.getInstance().isEdt()) {
						Thread t = new Thread(new Runnable() {
	
							@Override
							public void run() {
								admob.loadAd();
	
							}
	
						});
						t.start();
					}else {
						admob.loadAd();
					}
				}
			}
		}
	}

	@Override
	public void showAd() {
		Activator.visit("showAd", "");
		PadLogger.debug("SolverAdsManager - trying to show Ad (according to priorities)");
		Activator.impression();

		TestGroupsManager.getAdProvider();

		PublisherAd pa = initPublisherAds();
		if (pa != null && pa.isSupported() && pa.isReady()) {
			PadLogger.debug("PublisherAd is loaded - showing it");
			pa.showAd();		
			// For the publisher ad afterAd is set to true. For AdMob it takes the result of
			// showAdIfLoaded instead.
			MathSolverApp.afterAd = true;
			PadLogger.debug("After showing PublisherAd");
			FullPageAdsManager.impresssionsCount++;

		} else {

			AdMobManager as = initAdMob();
			if (as != null) {
				PadLogger.debug("SolverAdsManager - showAd() - admob is OK");
				PadLogger.debug("SolverAdsManager - admob.isLoading = "+(isLoadingAd?"true":"false"));
				PadLogger.debug("SolverAdsManager - admob.isAdReady = "+(isAdReady?"true":"false"));
				if (isAdReady){
					PadLogger.debug("AdMob Ad is loaded - showing it");
					MathSolverApp.afterAd = admob.showAdIfLoaded();
					// Clearing both flags lets the next loadAd fetch a fresh AdMob ad.
					isLoadingAd = false;
					isAdReady = false;
					PadLogger.debug("After showing Admob Ad");
					FullPageAdsManager.impresssionsCount++;
				}
			}
		}
	}

	/**
	 * Returns null in the simulator while no ad exists, or when the native ad reports no support.
	 * The unsupported object still stays in publisherAd, so later calls return it instead of null.
	 * Because of this, callers also check isSupported.
	 */
	public PublisherAd initPublisherAds() {
		PadLogger.debug("MathSolver - initing publisherAds");
		if (publisherAd == null && !Utils.isInSimulator()) {
			PadLogger.debug("creating native PublisherAdImpl");	
			publisherAd = NativeLookup.create(PublisherAd.class);
			PadLogger.debug("creating native PublisherAdImpl");
			if (publisherAd.isSupported()) {
				publisherAd.initPublisherAd("woohoooo!");
				publisherAdInited=true;
			}else {
				PadLogger.debug("native PublisherAdImpl not supported");
				return null;
			}
		}
		return publisherAd;
	}
	/**
	 * Builds the manager only once, with the unit ID from getAdMobID, and attaches a listener that
	 * keeps isLoadingAd and isAdReady in step with AdMob events. Returns null in the simulator.
	 */
	public AdMobManager initAdMob() {
		if (admob == null && !Utils.isInSimulator()) {
			PadLogger.debug("MathSolver - inside initAdMob");
			String ID = getAdMobID();
			if (ID == null) {
				adMobInited = false;
				return null;
			}
			admob = new AdMobManager(ID);
			admob.setAdsListener(new AdsListener() {
				// Closing the ad returns the user to the equations form without animation.
				public void onAdClosed() {
					PadLogger.debug("AdMob - onAdClosed");
					SolverAppManager.getInstance().ShowFormNoAnimation((Form)SolverAppManager.getInstance().equationsForm);
				}

				// After a failure both flags are cleared and loadAd runs again at once through the
				// static instance.
				public void onAdFailedToLoad(int error) {
					PadLogger.debug("AdMob - onAdFailedToLoad " + error);
					isLoadingAd=false;
					isAdReady=false;
					getInstance().loadAd();
				}

				public void onAdLeftApplication() {
					PadLogger.debug("AdMob - onAdLeftApplication");
					isLoadingAd=false;
					isAdReady=false;
					SolverAppManager.getInstance().ShowFormNoAnimation((Form)SolverAppManager.getInstance().equationsForm);
				}

				// isAdReady is what showAd and, on iOS, isReady read.
				public void onAdLoaded() {
					PadLogger.debug("AdMob - onAdLoaded");
					isLoadingAd=false;
					isAdReady=true;

				}
				// An opened ad is used up, so the flags are cleared and the next one is preloaded.
				public void onAdOpened() {
					PadLogger.debug("AdMob - onAdOpened");
					isAdReady=false;
					isLoadingAd=false;
					getInstance().loadAd();
				}
			});
			adMobInited = true;
		}
		return admob;
	}

	PublisherAd publisherAd=null;
	/**
	 * Becomes true only when the native ad is supported and has been initialised.
	 */
	boolean publisherAdInited = false;

	AdMobManager admob=null;
	boolean adMobInited = false;
	/**
	 * Time in milliseconds of the last AdMob load start, used for the 5-second retry in loadAd.
	 */
	long lastLoadTime=0;
	boolean isLoadingAd=false;
	boolean isAdReady=false;
	/**
	 * On iOS this reflects AdMob readiness; elsewhere it reflects the publisher ad. It returns
	 * false when the relevant object was never created or the publisher ad is unsupported.
	 */
	@Override
	public boolean isReady() {
		
		if (Utils.isIOS()){
			return admob!=null?isAdReady:false;
			
		} else {
			return publisherAd!=null&&publisherAd.isSupported()?publisherAd.isReady():false;
		}
	}

	/**
	 * Only the publisher ad is consulted; an AdMob load in progress is not reported here.
	 */
	@Override
	public boolean isLoading() {
		return (publisherAd!=null&&publisherAd.isSupported())?publisherAd.isLoading():false;
	}

	/**
	 * Callback for the native publisher ad: like the AdMob close handler, it returns to the
	 * equations form.
	 */
	void onPublisherAdClosed() {
		PadLogger.debug("MathSolver - onPublisherAdClosed");
		SolverAppManager.getInstance().ShowFormNoAnimation((Form)SolverAppManager.getInstance().equationsForm);
		
	}

	void onPublisherAdFailedToLoad(int error) {
		PadLogger.debug("MathSolver - onPublisherAdFailedToLoad " + error);
		
	}

	void onPublisherAdLeftApplication() {
		PadLogger.debug("MathSolver - onPublisherAdLeftApplication");
		SolverAppManager.getInstance().ShowFormNoAnimation((Form)SolverAppManager.getInstance().equationsForm);
		
	}

	void onPublisherAdLoaded() {
		PadLogger.debug("MathSolver - onPublisherAdLoaded");
		
	}

	/**
	 * As soon as one publisher ad opens, the next one starts loading.
	 */
	void onPublisherAdOpened() {
		PadLogger.debug("MathSolver - onPublisherAdOpened");
		publisherAd.startLoadingAd();
	}
	/**
	 * Acts only for the DoubleClick provider and ignores every other value. The fail sound plays
	 * when the ad is unsupported or not ready, and the OK sound plays after an ad is shown.
	 */
	@Override
	public void showAd(enumAdProvider adProvider) {
		PadLogger.debug("MathSolver - showAd");
		if (adProvider == enumAdProvider.DoubleClick) {
			PublisherAd pa = initPublisherAds();
			if (pa == null || !pa.isSupported() ) {
				Sound.fail(); // should not show ad if publisherAd not supported:
			} else {
				PadLogger.debug("publisherAd.isReady() = "+(pa.isReady()?"true":"false"));
				PadLogger.debug("publisherAd.isLoading() = "+(pa.isLoading()?"true":"false"));
				PadLogger.debug("publisherAd.isLoaded() = "+(pa.isLoaded()?"true":"false"));
				if (pa.isReady()){
					PadLogger.debug("Ad is loaded - showing it");
					pa.showAd();	
					MathSolverApp.afterAd = true;
					PadLogger.debug("After showing Ad");
					FullPageAdsManager.impresssionsCount++;
					Sound.OK();
				} else {
					Sound.fail(); // should not show ad if ad is not loaded:
				}
			}
		}
	}
}
