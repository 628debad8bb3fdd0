package com.brirolor.blelib.bean;

/**
 * The watch's dial list: the count, the current dial code, the codes as hex strings and the
 * default dial and wallpaper sizes in bytes. Saved with Gson under
 * "SHAREDPREFERENCES_KEY_WATCH_FACE_SETTING".
 */
public class WatchFaceBean {

    /**
     * Kept separately from watchFaceCodeArr. Nothing here ties it to the array length.
     */
    private int num;
    private String currentCode;
    /**
     * Null until set, and it stays null when the saved JSON has no such field.
     */
    private String[] watchFaceCodeArr;
    /**
     * Sizes are in bytes, held as long.
     */
    private long defaultDialSize;
    private long defaultPaperSize;

    public String getCurrentCode() {
        return currentCode;
    }

    public long getDefaultDialSize() {
        return defaultDialSize;
    }

    public long getDefaultPaperSize() {
        return defaultPaperSize;
    }

    public int getNum() {
        return num;
    }

    public String[] getWatchFaceCodeArr() {
        return watchFaceCodeArr;
    }

    public void setCurrentCode(String currentCode) {
        this.currentCode = currentCode;
    }

    public void setDefaultDialSize(long defaultDialSize) {
        this.defaultDialSize = defaultDialSize;
    }

    public void setDefaultPaperSize(long defaultPaperSize) {
        this.defaultPaperSize = defaultPaperSize;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setWatchFaceCodeArr(String[] watchFaceCodeArr) {
        this.watchFaceCodeArr = watchFaceCodeArr;
    }
}
