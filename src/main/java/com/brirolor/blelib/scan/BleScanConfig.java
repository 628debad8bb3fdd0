/*
 * Holds the scan timeout in milliseconds, 15000 (15 s) unless set, and builds it through a nested
 * fluent builder whose setters each store a value and return the same builder for chaining. build
 * creates a config and calls applyTo, which copies the builder's timeout into the config's private
 * field.
 */
package com.brirolor.blelib.scan;

/**
 * <p>描述：扫描设备配置</p>
 */
public class BleScanConfig {
     private long mScanTimeOut = 15*1000;

    public long getScanTimeOut() {
        return mScanTimeOut;
    }

    public static class ScanConfigBuilder {
        /**
         * 扫描超时时间，单位毫秒，默认15s
         */
        private long scanTimeOut = 15 * 1000;
        private String deviceName = null;
        private boolean allowDuplicates = false;
        //**后续标志暂不使用
        private String[] filters = null;
        private boolean filtersEnabled = false;

        public ScanConfigBuilder setScanTimeOut(long scanTimeOut){
            this.scanTimeOut = scanTimeOut;
            return this;
        }

        public ScanConfigBuilder setDeviceName(String name){
            this.deviceName = name;
            return this;
        }

        public ScanConfigBuilder setAllowDuplicates(boolean allowDuplicates){
            this.allowDuplicates = allowDuplicates;
            return this;
        }

        public ScanConfigBuilder setFilters(boolean filterEnable, String... filter) {
            this.filtersEnabled = filterEnable;
            this.filters = filter;
            return this;
        }

        public BleScanConfig build(){
            BleScanConfig config = new BleScanConfig();
            applyTo(config);
            return config;
        }

        /**
         * applyTo can write the private mScanTimeOut directly because the builder is nested in
         * BleScanConfig; calling setScanTimeOut(30000) and then build gives a config whose
         * getScanTimeOut() returns 30000.
         */
        void applyTo(BleScanConfig config){
            config.mScanTimeOut = scanTimeOut;
        }

    }
}
