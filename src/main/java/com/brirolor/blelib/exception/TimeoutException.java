/*
 * Builds a BleException with code 100 and a fixed timeout message.
 */
package com.brirolor.blelib.exception;

public class TimeoutException extends BleException {

    public TimeoutException() {
        super(100, "Timeout Exception Occurred!");
    }
}
