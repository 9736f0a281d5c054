/*
 * Stand-in for the ad SDK's request, which can't be had here. The stand-in serves the same plain
 * banner to every device, so the test devices a request names change nothing.
 */
package com.google.ads;

public class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	public enum ErrorCode {
		NO_FILL
	}

	public void addTestDevice(String device) {
	}
}
