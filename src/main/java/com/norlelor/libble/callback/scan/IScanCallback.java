/*
 * Scan listener taking found devices, a BluetoothLeDeviceStore when the scan finishes, and a
 * no-argument timeout notice.
 */
package com.norlelor.libble.callback.scan;

import com.norlelor.libble.model.BluetoothLeDevice;
import com.norlelor.libble.model.BluetoothLeDeviceStore;

public interface IScanCallback {

    void onDeviceFound(BluetoothLeDevice bluetoothLeDevice);

    void onScanFinish(BluetoothLeDeviceStore bluetoothLeDeviceStore);

    void onScanTimeout();
}
