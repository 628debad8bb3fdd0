package com.brirolor.blelib.listener;

/**
 * Reports the OTA unique code when ready, then integer status codes.
 */
public interface OTAUpgradeListener {

    void ready(String otaUniqueCode);

    void otaStatus(int state);
}
