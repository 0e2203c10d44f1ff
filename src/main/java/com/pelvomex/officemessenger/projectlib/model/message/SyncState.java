/*
 * Holds a last sync time, a next sync time and a syncing flag, starting at 0, 0 and false;
 * MessageView keeps its recipient lists as lists of these.
 */
package com.pelvomex.officemessenger.projectlib.model.message;

public class SyncState {

	private long lastSyncTime = 0;
	
	private boolean syncing = false;

	private long nextSyncTime = 0;

	public long getLastSyncTime() {
		return lastSyncTime;
	}

	public long getNextSyncTime() {
		return nextSyncTime;
	}

	public boolean isSyncing() {
		return syncing;
	}

	public void setLastSyncTime(long lastSyncTime) {
		this.lastSyncTime = lastSyncTime;
	}

	public void setSyncing(boolean syncing) {
		this.syncing = syncing;
	}

	public void setNextSyncTime(long nextSyncTime) {
		this.nextSyncTime = nextSyncTime;
	}
}
