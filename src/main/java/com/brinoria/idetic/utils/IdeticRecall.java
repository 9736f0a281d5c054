package com.brinoria.idetic.utils;

/**
 * Interface for the Android Main Thread to send messages back to the Game Thread.
 *
 */
public interface IdeticRecall {
	/**
	 * Report a successful score post.
	 * @param leaderboardId The leaderboard that received the post.
	 */
	public void successfulScore(String leaderboardId);
	/**
	 * Report a successful achievement.
	 * @param achivId The achievement that was completed.
	 */
	public void successfulAchivement(String achivId);
}
