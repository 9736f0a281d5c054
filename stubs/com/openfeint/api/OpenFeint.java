/*
 * Stand-in for the OpenFeint game network, which can't be had here: it keeps whether the user is
 * logged in and asks the device whether a network is connected.
 */
package com.openfeint.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class OpenFeint {
	private static Context context;
	private static boolean userLoggedIn;

	public static void initializeWithoutLoggingIn(Context ctx, OpenFeintSettings settings, OpenFeintDelegate delegate) {
		context = ctx.getApplicationContext();
		userLoggedIn = false;
	}

	public static boolean isNetworkConnected() {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isUserLoggedIn() {
		return userLoggedIn;
	}

	public static void login() {
		userLoggedIn = true;
	}

	public static void logoutUser() {
		userLoggedIn = false;
	}
}
