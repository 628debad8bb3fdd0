package com.brirolor.blelib.listener;

/**
 * Signals the start and the end of a history data sync from the watch.
 */
public interface SyncStateListener {

    /**
     * onSyncStart and onSyncEnd mark the two ends of one history sync.
     */
    void onSyncStart();

    void onSyncEnd();
}
