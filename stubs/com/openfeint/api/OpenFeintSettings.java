/*
 * Stand-in for OpenFeint's settings, which can't be had here; the stand-in network needs none of
 * the game's keys.
 */
package com.openfeint.api;

import java.util.Map;

public class OpenFeintSettings {
	public OpenFeintSettings(String name, String key, String secret, String id, Map<String, Object> settings) {
	}
}
