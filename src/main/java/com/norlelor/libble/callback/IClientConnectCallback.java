/*
 * Callback contract for the client side of a connection: success hands back a DeviceMirror, while
 * failure and disconnect report the BluetoothLeDevice.
 */
package com.norlelor.libble.callback;

import com.norlelor.libble.core.DeviceMirror;
import com.norlelor.libble.exception.BleException;
import com.norlelor.libble.model.BluetoothLeDevice;

public interface IClientConnectCallback {
    void onConnectSuccess(DeviceMirror deviceMirror);

    void onConnectFailure(BluetoothLeDevice bluetoothLeDevice, BleException exception);

    void onDisconnect(BluetoothLeDevice bluetoothLeDevice, boolean isActiveDisConnected);
}
