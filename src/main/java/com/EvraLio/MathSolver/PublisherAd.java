package com.EvraLio.MathSolver;

import com.codename1.system.NativeInterface;

/**
 * Native bridge for the publisher full-page ad; the phone builds supply the implementation.
 */
public interface PublisherAd extends NativeInterface {

	/**
	 * Native interfaces take only primitives, strings and their arrays, so the unit id is a
	 * String.
	 */
	public void initPublisherAd(String adUnitId);

	public void startLoadingAd();

	public boolean isLoading();

	public boolean isReady();

	public boolean isLoaded();

	public void showAd();

}
