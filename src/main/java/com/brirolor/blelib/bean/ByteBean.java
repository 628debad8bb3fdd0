/*
 * Carries one chunk of bytes with its package number and an end flag. The constructor sets all
 * three together, and the setters can replace any of them later.
 */
package com.brirolor.blelib.bean;

public class ByteBean {

    private byte[] bytes;
    private int packageNum;
    private boolean is4kEnd;

    public ByteBean(byte[] bytes, int packageNum, boolean is4kEnd) {
        // The array reference is kept, not copied, so later writes to the caller's array show up
        // through getBytes.
        this.bytes = bytes;
        this.packageNum = packageNum;
        this.is4kEnd = is4kEnd;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getPackageNum() {
        return packageNum;
    }

    public boolean isIs4kEnd() {
        return is4kEnd;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public void setIs4kEnd(boolean is4kEnd) {
        this.is4kEnd = is4kEnd;
    }

    public void setPackageNum(int packageNum) {
        this.packageNum = packageNum;
    }
}
