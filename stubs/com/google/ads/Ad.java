/*
 * Stand-in for the ad SDK's Ad type, which can't be had here: the members the app calls on an ad.
 */
package com.google.ads;

public interface Ad {
	public void loadAd(AdRequest request);
	public void stopLoading();
}
