/*
 * Stand-in for the ad SDK's banner view, which can't be had here: a plain banner of the ad size
 * with the word "Ad". A load is answered with a received ad through the UI thread's queue, so a
 * listener set after loadAd still hears of it.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
	private AdListener listener;
	private AdRequest pending;

	public AdView(Activity activity, AdSize size, String publisherId) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setWidth((int) (size.width * density));
		setHeight((int) (size.height * density));
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(255, 204, 0));
		setTextColor(Color.BLACK);
		setText("Ad");
	}

	public void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	@Override
	public void loadAd(final AdRequest request) {
		pending = request;
		post(new Runnable() {
			public void run() {
				if (pending == request) {
					pending = null;
					if (listener != null) {
						listener.onReceiveAd(AdView.this);
					}
				}
			}
		});
	}

	@Override
	public void stopLoading() {
		pending = null;
	}
}
