package com.brinoria.idetic.utils;

/**
 * The thread message.  Send function calls from the android main thread to the game thread.
 */
public enum ThreadMessage {
	/**
	 * Hide the ad view.
	 */
	HideAds,
	/**
	 * Show the ad view.
	 */
	ShowAds,
	/**
	 * Hide the open feint game feed.
	 */
	HideGameFeed,
	/**
	 * Show the open feint game feed.
	 */
	ShowGameFeed,
	/**
	 * Load the actual application.
	 */
	LoadApplication,
	/**
	 * Reports that a new ad request can now be made.
	 */
	RequestNewAd,
	/**
	 * Tells the game to login to open feint.
	 */
	FeintLogin,
	/**
	 * Tells the game to logout of open feint.
	 */
	FeintLogout,
	/**
	 * Tells the game that it is safe to shut down the activity.
	 */
	FinishActivity;
}
