package com.brirolor.blelib.listener;

/**
 * Reports the new version when ready, then integer status codes.
 */
public interface OTAUpgradeListener {

    void ready(String newVersion);

    void otaStatus(int state);
}
