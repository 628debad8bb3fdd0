/*
 * Holds one process-wide OTA code string, empty until set, in a singleton created on first use.
 */
package com.brirolor.blelib.ota.zk;

public class OtaConfig {
    private static OtaConfig otaConfig;

    /**
     * Creates the instance on the first call and returns that same object after.
     */
    public static OtaConfig getInstance() {
        if (otaConfig == null) {
            otaConfig = new OtaConfig();
        }
        return otaConfig;
    }

    private OtaConfig() {

    }

    private String otaUniqueCode = "";

    public String getOtaUniqueCode() {
        return otaUniqueCode;
    }

    public void setOtaUniqueCode(String otaUniqueCode) {
        this.otaUniqueCode = otaUniqueCode;
    }
}
