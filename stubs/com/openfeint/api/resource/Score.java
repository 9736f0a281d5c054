/*
 * Stand-in for an OpenFeint score, which can't be had here. Boards are kept by id for the run,
 * and a submission reports whether it beat the board's best.
 */
package com.openfeint.api.resource;

import java.util.HashMap;
import java.util.Map;

public class Score {
	private static final Map<String, Long> bestScores = new HashMap<String, Long>();
	public final long score;
	public final String displayText;

	public abstract static class SubmitToCB {
		public abstract void onSuccess(boolean newHighScore);
		public abstract void onFailure(String exceptionMessage);
	}

	public Score(long score, String displayText) {
		this.score = score;
		this.displayText = displayText;
	}

	public void submitTo(Leaderboard board, SubmitToCB cb) {
		boolean newHighScore;
		synchronized (bestScores) {
			Long best = bestScores.get(board.resourceID);
			newHighScore = best == null || score > best;
			if (newHighScore) {
				bestScores.put(board.resourceID, score);
			}
		}
		cb.onSuccess(newHighScore);
	}
}
