/*
 * Stand-in for OpenFeint's achievements, which can't be had here. The unlocked ids are kept for
 * the run; load reports in isUnlocked whether this one was unlocked before.
 */
package com.openfeint.api.resource;

import java.util.HashSet;
import java.util.Set;

public class Achievement {
	private static final Set<String> unlocked = new HashSet<String>();
	private final String resourceID;
	public boolean isUnlocked;

	public abstract static class LoadCB {
		public abstract void onSuccess();
	}

	public abstract static class UnlockCB {
		public abstract void onSuccess(boolean changed);
		public abstract void onFailure(String exceptionMessage);
	}

	public Achievement(String id) {
		resourceID = id;
	}

	public void load(LoadCB cb) {
		synchronized (unlocked) {
			isUnlocked = unlocked.contains(resourceID);
		}
		cb.onSuccess();
	}

	public void unlock(UnlockCB cb) {
		boolean changed;
		synchronized (unlocked) {
			changed = unlocked.add(resourceID);
		}
		isUnlocked = true;
		cb.onSuccess(changed);
	}
}
