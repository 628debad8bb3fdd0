package com.brirolor.blelib.bean;

/**
 * The saved watch, stored as JSON by DeviceCache. mMac is the Bluetooth address that connect
 * uses; bandle marks the watch as bound, so the service reconnects to it.
 */
public class DeviceBean {

    /**
     * Saved in the JSON with mMac. connect uses mMac, not this.
     */
    private String mac;
    private String mMac;
    /**
     * False after construction until setBandle(true).
     */
    private boolean bandle;

    public DeviceBean(String mac, String mMac) {
        this.mac = mac;
        this.mMac = mMac;
    }

    public String getmMac() {
        return mMac;
    }

    public boolean isBandle() {
        return bandle;
    }

    public void setBandle(boolean bandle) {
        this.bandle = bandle;
    }
}
