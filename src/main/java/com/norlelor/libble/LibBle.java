package com.norlelor.libble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Log;

import com.norlelor.libble.common.BleConfig;
import com.norlelor.libble.common.BleConstant;
import com.norlelor.libble.core.DeviceAdvertise;

/**
 * Entry point of the BLE library: holds the adapter, the settings and, for the server role, the
 * one DeviceAdvertise (advertising plus GATT server).
 */
public class LibBle {
    private static final String TAG = "LibBle";

    private static volatile LibBle instance = null;

    private final BleConfig bleConfig = new BleConfig();
    private Context context;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private DeviceAdvertise deviceAdvertise;

    private LibBle() {
    }

    public static LibBle getInstance() {
        if (instance == null) {
            synchronized (LibBle.class) {
                if (instance == null) {
                    instance = new LibBle();
                }
            }
        }
        return instance;
    }

    /**
     * type: BleConstant.GATT_SERVER (0) or GATT_CLIENT (1).
     */
    public void init(Context context, int type) {
        Log.i(TAG, "init, version: " + BleConstant.LIB_VERSION + ", type: " + type);
        this.context = context.getApplicationContext();
        bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = (bluetoothManager == null) ? null : bluetoothManager.getAdapter();
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    public BleConfig getBleConfig() {
        return bleConfig;
    }

    /**
     * Opens the GATT server on the first call after init; later calls keep the existing one.
     */
    public synchronized void createDeviceAdvertise() {
        if (deviceAdvertise == null) {
            Log.i(TAG, "createDeviceAdvertise.");
            deviceAdvertise = new DeviceAdvertise(context, bluetoothManager, bluetoothAdapter);
        }
    }

    public DeviceAdvertise getDeviceAdvertise() {
        return deviceAdvertise;
    }

    /**
     * For the server role, stops advertising and closes the GATT server.
     */
    public synchronized void terminate(int type) {
        Log.i(TAG, "terminate, type: " + type);
        if (type == BleConstant.GATT_SERVER && deviceAdvertise != null) {
            deviceAdvertise.stopAdvertise();
            deviceAdvertise.getGattServer().close();
            deviceAdvertise = null;
        }
    }
}
