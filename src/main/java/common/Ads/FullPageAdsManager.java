package common.Ads;

import common.Database.PadLogger;

/**
 * Main manager that is used to show full-page Ads. Any Full-Page Ads providers must implement IFullPageAdsManager interface
 *
 */
public class FullPageAdsManager{
	/**
	 * Holds the single active provider; null until setAdsManager is called.
	 */
	static IFullPageAdsManager instance = null;
	public static int impresssionsCount = 0;
	
	public static IFullPageAdsManager getInstance(){
		return instance;
	}
	
	public static void setAdsManager(IFullPageAdsManager manager){
		instance = manager;
		// Switching providers, or clearing with null, restarts the impression count at zero.
		impresssionsCount = 0;
		if (instance != null){
			PadLogger.debug("Ads Manager is set!");
		}
	}
}
