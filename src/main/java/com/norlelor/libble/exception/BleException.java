package com.norlelor.libble.exception;

/**
 * A failure reported through the library's callbacks, described in words.
 */
public class BleException extends Exception {

    private final String description;

    public BleException(String description) {
        super(description);
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
