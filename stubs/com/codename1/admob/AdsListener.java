/*
 * Stand-in for the AdsListener interface of Codename One's AdMob extension library, which no
 * registry here serves. Only the callbacks the app implements (SolverAdsManager) are declared.
 */
package com.codename1.admob;

/**
 * Receives the events of a full-page ad.
 */
public interface AdsListener {

    public void onAdClosed();

    public void onAdFailedToLoad(int errorCode);

    public void onAdLeftApplication();

    public void onAdLoaded();

    public void onAdOpened();
}
