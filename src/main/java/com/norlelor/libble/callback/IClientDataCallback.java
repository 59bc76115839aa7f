/*
 * Receives data results for a DeviceMirror: the bytes on success, a BleException on failure.
 */
package com.norlelor.libble.callback;

import com.norlelor.libble.core.DeviceMirror;
import com.norlelor.libble.exception.BleException;

public interface IClientDataCallback {
    void onDataSuccess(DeviceMirror deviceMirror, byte[] data);

    void onDataFailure(DeviceMirror deviceMirror, BleException exception);
}
