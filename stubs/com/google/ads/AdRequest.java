/*
 * Stand-in for the ad SDK's request, which can't be had here: it collects the test devices it is
 * meant for.
 */
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	public enum ErrorCode {
		NO_FILL
	}

	final Set<String> testDevices = new HashSet<String>();

	public void addTestDevice(String device) {
		testDevices.add(device);
	}
}
