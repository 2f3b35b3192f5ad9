// Stand-in for OpenFeint's leaderboard: only its id, which Score uses to keep the best score.
package com.openfeint.api.resource;

/**
 * A leaderboard named by its id.
 */
public class Leaderboard {
	public final String resourceID;

	public Leaderboard(String resourceID) {
		this.resourceID = resourceID;
	}
}
