package com.brirolor.blelib.enums;

/**
 * State of the data exchange with the watch.
 */
public enum DataStatus {
    IDLE,
    SYNCHRONIZE
}
