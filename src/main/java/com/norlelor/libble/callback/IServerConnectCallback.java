/*
 * Server-side connection events, keyed by the platform BluetoothDevice rather than a DeviceMirror;
 * failure also carries a BleException.
 */
package com.norlelor.libble.callback;

import android.bluetooth.BluetoothDevice;

import com.norlelor.libble.exception.BleException;

public interface IServerConnectCallback {
    void onConnectSuccess(BluetoothDevice bluetoothDevice);

    void onConnectFailure(BluetoothDevice bluetoothDevice, BleException exception);

    void onDisconnect(BluetoothDevice bluetoothDevice);
}
