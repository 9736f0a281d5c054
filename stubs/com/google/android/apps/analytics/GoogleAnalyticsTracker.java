/*
 * Stand-in for the analytics tracker, which can't be had here. A session keeps its events until
 * dispatch(), which hands them to the device log, the only place this machine can send them.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();
	private final List<String> events = new ArrayList<String>();
	private String trackingId;

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public synchronized void startNewSession(String accountId, int dispatchPeriod, Context context) {
		trackingId = accountId;
		events.clear();
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		if (trackingId != null) {
			events.add(category + "/" + action + "/" + label + "/" + value);
		}
	}

	/**
	 * @return false when there is no session to send for.
	 */
	public synchronized boolean dispatch() {
		if (trackingId == null) {
			return false;
		}
		for (String event : events) {
			Log.i("GoogleAnalyticsTracker", trackingId + " " + event);
		}
		events.clear();
		return true;
	}

	public synchronized void stopSession() {
		trackingId = null;
		events.clear();
	}
}
