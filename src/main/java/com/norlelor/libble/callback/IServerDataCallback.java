/*
 * Server-side data result: the bytes on success, or a BleException.
 */
package com.norlelor.libble.callback;

import com.norlelor.libble.exception.BleException;

public interface IServerDataCallback {
    void onDataSuccess(byte[] data);

    void onDataFailure(BleException exception);
}
