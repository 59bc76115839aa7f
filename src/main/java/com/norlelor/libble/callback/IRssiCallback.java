/*
 * Delivers one RSSI reading as an int, or a BleException.
 */
package com.norlelor.libble.callback;

import com.norlelor.libble.exception.BleException;

public interface IRssiCallback {
    void onSuccess(int rssi);

    void onFailure(BleException exception);
}
