/*
 * Stand-in for the AdMobManager class of Codename One's AdMob extension library, which no
 * registry here serves. There is no ad service behind it: it loads no ad, shows no ad and
 * reports none loaded. Only the members the app calls (SolverAdsManager) are here.
 */
package com.codename1.admob;

/**
 * Full-page ad for one ad unit id. This stand-in never has an ad loaded.
 */
public class AdMobManager {

    private final String adUnitId;
    private AdsListener listener;

    public AdMobManager(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdsListener(AdsListener listener) {
        this.listener = listener;
    }

    /**
     * Asks for an ad. No ad service is present, so nothing is requested; returns false.
     */
    public boolean loadAd() {
        return false;
    }

    /**
     * Shows the ad if one is loaded. None ever is, so nothing is shown; returns false.
     */
    public boolean showAdIfLoaded() {
        return false;
    }
}
