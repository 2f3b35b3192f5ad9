// Stand-in for OpenFeint's score. The best score per leaderboard is kept in this process and the
// callback is called at once instead of after a server reply.
package com.openfeint.api.resource;

import java.util.HashMap;
import java.util.Map;

/**
 * A score that can be submitted to a leaderboard.
 */
public class Score {
	private static final Map<String, Long> BEST = new HashMap<String, Long>();

	public long score;
	public String displayText;

	public Score(long score, String displayText) {
		this.score = score;
		this.displayText = displayText;
	}

	public abstract static class SubmitToCB {
		public abstract void onSuccess(boolean newHighScore);
	}

	/**
	 * Records the score if it beats the leaderboard's best so far.
	 */
	public void submitTo(Leaderboard leaderboard, SubmitToCB cb) {
		boolean newHighScore;
		synchronized (BEST) {
			Long best = BEST.get(leaderboard.resourceID);
			newHighScore = best == null || score > best;
			if (newHighScore) {
				BEST.put(leaderboard.resourceID, score);
			}
		}
		cb.onSuccess(newHighScore);
	}
}
