/*
 * Filter hook: maps a scanned BluetoothLeDevice to a BluetoothLeDevice result.
 */
package com.norlelor.libble.callback.scan;

import com.norlelor.libble.model.BluetoothLeDevice;

public interface IScanFilter {
    BluetoothLeDevice onFilter(BluetoothLeDevice bluetoothLeDevice);
}
