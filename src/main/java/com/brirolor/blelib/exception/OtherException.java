/*
 * Wraps a caller-supplied description in a BleException with the fixed code 102.
 */
package com.brirolor.blelib.exception;

public class OtherException extends BleException {

    public OtherException(String description) {
        super(102, description);
    }
}
