package com.brinoria.idetic.utils;

/**
 * Interface that details the methods required to make a timed call back class.
 */
public interface IdeticTimedCallback {
	/**
	 * Gets the interval on which the {@link IdeticTimedCallback#call(ThreadMessage)} method will be called.
	 * @return The call interval.
	 */
	public long interval();
	/**
	 * Gets the last time the {@link IdeticTimedCallback#call(ThreadMessage)} method was called.
	 * @return The time of the last call.
	 */
	public long lastCallTime();
	/**
	 * Handles the given thread message.
	 */
	public void call(ThreadMessage message);
	/**
	 * Used to determine if the class is currently loading resources.  Stops interval checking until the
	 * loading is complete to prevent the class from being called multiple times unnecessarily.
	 * @return True if loading in progress, false if not.
	 */
	public boolean isLoading();
	
	/**
	 * Sets the recall class for when a successful api post is done.
	 */
	public void setRecall(IdeticRecall recall);
	
	/**
	 * Posts the score to the leaderboard.
	 */
	public void postScore(long score, String leaderboardId);
	
	/**
	 * Unlocks the specified achievement.
	 */
	public void unlockAchivement(String achivId);
	
	/**
	 * Shows or hides the open feint game feed.
	 */
	public void showhideGameFeed(boolean show);
	
	/**
	 * Reports whether open feint is connected.
	 */
	public void openfeintConnection(boolean connected);
}
