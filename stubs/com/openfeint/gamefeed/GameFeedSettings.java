/*
 * Stand-in for OpenFeint's game feed settings, which can't be had here: where the feed bar sits.
 */
package com.openfeint.gamefeed;

public class GameFeedSettings {
	public enum AlignmentType {
		BOTTOM
	}
}
