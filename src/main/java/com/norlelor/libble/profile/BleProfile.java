/*
 * Looks for a supported profile among a connected device's GATT services when built with a device
 * mirror, and keeps the resulting instance, which is a SerialPortProfile or null. Callers reach it
 * through getSupportProfile or getSerialPortProfile. After connection, handshakeWithSupportProfile
 * sends a handshake string over it.
 */
package com.norlelor.libble.profile;

import android.util.Log;

import com.norlelor.libble.LibBle;
import com.norlelor.libble.core.DeviceMirror;

import java.util.UUID;

/**
 * Ble Profile 基类.
 * 对连接的Ble设备进行Profile扫描，获取要使用的Profile实例.
 */
public class BleProfile {
    private final static String TAG = "LibBle BleProfile";

    // 支持的Profile的service UUID列表
    private final static UUID[] profileList = {UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb")};

    private DeviceMirror deviceMirror;

    /**
     * Result of discoverProfile; null when the device offers none of the listed services.
     */
    private BleProfile bleProfile;

    private final static String SERIAL_PORT_HANDSHAKE_KEY = "LIBBLE#HANDSHAKE";

    private final static String SERIAL_PORT_PROFILE = "0000ffe1-0000-1000-8000-00805f9b34fb";

    public BleProfile(DeviceMirror mirror) {
        deviceMirror = mirror;
        bleProfile = discoverProfile();
    }

    /**
     * SerialPortProfile's constructor calls this implicitly, so building the subclass does not run
     * discovery again.
     */
    public BleProfile() {
    }

    public BleProfile getSupportProfile() {
        return bleProfile;
    }

    public SerialPortProfile getSerialPortProfile() {
        BleProfile bleProfile = getSupportProfile();
        if (bleProfile instanceof SerialPortProfile) {
            return (SerialPortProfile)bleProfile;
        }
        return null;
    }

    // 连接后与服务器端进行必要的握手
    public boolean handshakeWithSupportProfile() {
        BleProfile bleProfile = getSupportProfile();
        // Sends the bytes of "LIBBLE#HANDSHAKE#" followed by the config value in decimal, using
        // the platform default charset. With no serial profile nothing is sent, and true is
        // returned either way.
        if (bleProfile instanceof SerialPortProfile) {
            ((SerialPortProfile) bleProfile).writeData((SERIAL_PORT_HANDSHAKE_KEY + "#" + Integer.toString(LibBle.getInstance().getBleConfig().getBitmap(1))).getBytes());
        }
        return true;
    }

    // checks the connected device's GATT services for a supported profile
    private BleProfile discoverProfile() {
        for (int i = 0; i < profileList.length; i++) {
            Log.i(TAG, "supported profile list: " + profileList[i]);
            // getService returns null when the GATT does not hold that service; the first list
            // entry found that also matches the serial port UUID wins.
            if (deviceMirror.getBluetoothGatt().getService(profileList[i]) != null) {
                if (profileList[i].toString().equals(SERIAL_PORT_PROFILE)) {
                    Log.i(TAG, "serial port profile founded.");
                    return new SerialPortProfile(deviceMirror);
                }
            }
        }
        Log.e(TAG, "No supported profile founded.");
        return null;
    }
}
