// Stand-in for OpenFeint's achievement. State is kept in this process, keyed by id, and
// callbacks are called at once instead of after a server reply.
package com.openfeint.api.resource;

import java.util.HashMap;
import java.util.Map;

/**
 * One achievement; load copies the stored state into the public fields.
 */
public class Achievement {
	private static final Map<String, Achievement> STORE = new HashMap<String, Achievement>();

	private final String resourceID;
	public boolean isUnlocked;
	public float percentComplete;

	public Achievement(String resourceID) {
		this.resourceID = resourceID;
	}

	public abstract static class LoadCB {
		public abstract void onSuccess();
	}

	public abstract static class UnlockCB {
		public abstract void onSuccess(boolean newUnlock);
	}

	public abstract static class UpdateProgressionCB {
		public abstract void onSuccess(boolean newUnlock);
	}

	private static synchronized Achievement stored(String id) {
		Achievement a = STORE.get(id);
		if (a == null) {
			a = new Achievement(id);
			STORE.put(id, a);
		}
		return a;
	}

	public void load(LoadCB cb) {
		Achievement s = stored(resourceID);
		isUnlocked = s.isUnlocked;
		percentComplete = s.percentComplete;
		cb.onSuccess();
	}

	public void unlock(UnlockCB cb) {
		Achievement s = stored(resourceID);
		boolean newUnlock = !s.isUnlocked;
		s.isUnlocked = isUnlocked = true;
		s.percentComplete = percentComplete = 100f;
		cb.onSuccess(newUnlock);
	}

	/**
	 * Stores the percent; 100 or more unlocks.
	 */
	public void updateProgression(float percentComplete, UpdateProgressionCB cb) {
		Achievement s = stored(resourceID);
		boolean newUnlock = !s.isUnlocked && percentComplete >= 100f;
		s.percentComplete = this.percentComplete = percentComplete;
		s.isUnlocked = isUnlocked = s.isUnlocked || percentComplete >= 100f;
		cb.onSuccess(newUnlock);
	}
}
