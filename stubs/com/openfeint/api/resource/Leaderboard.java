/*
 * Stand-in for an OpenFeint leaderboard, which can't be had here: it names the board that a
 * score goes to.
 */
package com.openfeint.api.resource;

public class Leaderboard {
	final String resourceID;

	public Leaderboard(String id) {
		resourceID = id;
	}
}
