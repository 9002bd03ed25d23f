// Stand-in for the game server's leaderboards: keeps the best score sent to each leaderboard.
package com.google.android.gms.games;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
	public final Map<String, Long> bestScores = new HashMap<>();

	public void submitScore(String leaderboardId, long score) {
		bestScores.merge(leaderboardId, score, Math::max);
	}
}
