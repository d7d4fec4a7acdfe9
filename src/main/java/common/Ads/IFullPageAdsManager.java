package common.Ads;

/***
 * Interface to be used by any FullPageAds providers
 */
public interface IFullPageAdsManager {

	/**
	 * Initializes Full-Page Ads provider
	 * @return true if operation completed successfully
	 */
	public boolean initAds();
	
	/***
	 * Loads the best available Ad
	 */
	public void loadAd();
	
	/***
	 * Shows the specified Ad
	 * @param provider specifies the provider to get Ad from (if available)
	 */
	public void showAd(enumAdProvider provider);
	
	/**
	 * Shows any available full-page Ad
	 */
	public void showAd();
	
	/**
	 * Checks if Ad is ready (loaded) to be shown
	 * @return true if Ad has been loaded and is ready to be shown
	 */
	public boolean isReady();
	
	/***
	 * Checks if Ad is being loaded right now
	 * @return true if Ad is currently being loaded
	 */
	public boolean isLoading();
}
