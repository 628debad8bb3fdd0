package com.brirolor.blelib.exception;

/**
 * Base of the library's errors: a numeric code and a description.
 */
public class BleException {
    /**
     * Not a Throwable: instances are handed to onConnectFail and onNotifyFail, never thrown.
     */
    private int code;
    private String description;

    public BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "BleException{code=" + code + ", description='" + description + "'}";
    }
}
