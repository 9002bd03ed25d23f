// Stand-in for the game server's achievements: keeps the ids unlocked and the steps sent to each id.
package com.google.android.gms.games;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AchievementsClient {
	public final Set<String> unlocked = new HashSet<>();
	public final Map<String, Integer> steps = new HashMap<>();

	public void unlock(String id) {
		unlocked.add(id);
	}

	public void increment(String id, int numSteps) {
		steps.merge(id, numSteps, Integer::sum);
	}
}
