/*
 * Shared defaults and codes: timeouts, retries, connection priority, advertising settings,
 * transport and GATT role values, and handler message codes. Many alias platform constants from
 * BluetoothDevice, BluetoothGatt and AdvertiseSettings, so they equal those values.
 */
package com.norlelor.libble.common;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.AdvertiseSettings;

public class BleConstant {
    public static final String LIB_VERSION = "2019-0110-1918";

    /**
     * Both bitmaps default to 0, so no bit is set.
     */
    public static final int DEFAULT_CLIENT_BITMAP = 0;
    public static final int DEFAULT_SERVER_BITMAP = 0;

    /**
     * Connecting waits longest by default (35000), then scanning (30000); service discovery and
     * single operations share 5000.
     */
    public static final int DEFAULT_CONN_TIMEOUT = 35000;
    public static final int DEFAULT_SCAN_TIMEOUT = 30000;
    public static final int DEFAULT_DISCOVER_SERVICES_TIMEOUT = 5000;
    public static final int DEFAULT_OPERATE_TIMEOUT = 5000;

    /**
     * Three retries by default, spaced by 1000.
     */
    public static final int DEFAULT_RETRY_COUNT = 3;
    public static final int DEFAULT_RETRY_INTERVAL = 1000;

    public static final int DEFAULT_MAX_CONNECT_NUM = 1;

    public static final int DEFAULT_GATT_TRANSPORT = BluetoothDevice.TRANSPORT_LE;

    public static final int BALANCED_CONNECTION_PRIORITY = BluetoothGatt.CONNECTION_PRIORITY_BALANCED;
    public static final int HIGH_CONNECTION_PRIORITY = BluetoothGatt.CONNECTION_PRIORITY_HIGH;
    public static final int LOW_POWER_CONNECTION_PRIORITY = BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER;
    public static final int DEFAULT_CONNECTION_PRIORITY = HIGH_CONNECTION_PRIORITY;
    /**
     * 5 * 1024 = 5120, paired with the 2000 interval below.
     */
    public static final int DEFAULT_DYNAMIC_CONNECTION_PRIORITY_THRESHOLD = 5 * 1024;
    public static final int DEFAULT_DYNAMIC_CONNECTION_PRIORITY_INTERVAL = 2000;

    public static final boolean DEFAULT_IS_HANDSHAKE_SUPPORT = true;

    public static final String DEFAULT_ADVERTISE_NAME = "DSG";

    public static final int LOW_POWER_ADVERTISE_MODE = AdvertiseSettings.ADVERTISE_MODE_LOW_POWER;
    public static final int BALANCED_ADVERTISE_MODE = AdvertiseSettings.ADVERTISE_MODE_BALANCED;
    public static final int LOW_LATENCY_ADVERTISE_MODE = AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY;
    public static final int DEFAULT_ADVERTISE_MODE = LOW_LATENCY_ADVERTISE_MODE;

    public static final boolean DEFAULT_IS_ADVERTISE_CONNECTABLE = true;

    /**
     * If given to AdvertiseSettings.Builder.setTimeout, 0 means advertising has no time limit.
     */
    public static final int DEFAULT_ADVERTISE_TIMEOUT = 0;

    public static final int ULTRA_LOW_ADVERTISE_TX_POWER = AdvertiseSettings.ADVERTISE_TX_POWER_ULTRA_LOW;
    public static final int LOW_ADVERTISE_TX_POWER = AdvertiseSettings.ADVERTISE_TX_POWER_LOW;
    public static final int MEDIUM_ADVERTISE_TX_POWER = AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM;
    public static final int HIGH_ADVERTISE_TX_POWER = AdvertiseSettings.ADVERTISE_TX_POWER_HIGH;
    public static final int DEFAULT_ADVERTISE_TX_POWER = HIGH_ADVERTISE_TX_POWER;

    /**
     * 20 is one write's payload under the default 23-byte ATT MTU minus its 3-byte header.
     */
    public static final int DEFAULT_SPLIT_LENGTH = 20;

    /**
     * Same value as GATT_INITIAL_STATUS below.
     */
    public static final int TIME_FOREVER = -1;

    /**
     * Standard UUID of the Client Characteristic Configuration descriptor, written to switch
     * notifications or indications.
     */
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Codes 1 to 13 are all distinct, so a handler can tell these events apart by value.
     */
    public static final int MSG_CONNECT_TIMEOUT = 1;
    public static final int MSG_DISCOVER_SERVICES_TIMEOUT = 2;
    public static final int MSG_WRITE_DATA_TIMEOUT = 3;
    public static final int MSG_READ_DATA_TIMEOUT = 4;
    public static final int MSG_RECEIVE_DATA_TIMEOUT = 5;
    public static final int MSG_CONNECT_RETRY = 6;
    public static final int MSG_DISCOVER_SERVICES_RETRY = 7;
    public static final int MSG_WRITE_DATA_RETRY = 8;
    public static final int MSG_READ_DATA_RETRY = 9;
    public static final int MSG_RECEIVE_DATA_RETRY = 10;
    public static final int MSG_REQUEST_DEFAULT_CONNECTION_PRIORITY = 11;
    public static final int MSG_HANDSHAKE_TIMEOUT = 12;
    public static final int MSG_START_ADVERTISE_FAIL = 13;

    /**
     * -1 differs from both status codes below.
     */
    public static final int GATT_INITIAL_STATUS = -1;
    public static final int GATT_CONN_TIMEOUT = 8;
    /**
     * Written as literals, unlike the aliases above; 19 is 0x13 in hex.
     */
    public static final int GATT_CONN_TERMINATE_PEER_USER = 19;

    /**
     * Aliases of the platform transport values, usable wherever BluetoothDevice expects one.
     */
    public static final int TRANSPORT_AUTO = BluetoothDevice.TRANSPORT_AUTO;
    public static final int TRANSPORT_BREDR = BluetoothDevice.TRANSPORT_BREDR;
    public static final int TRANSPORT_LE = BluetoothDevice.TRANSPORT_LE;

    /**
     * Roles are consecutive values, not bit flags: client-and-server is its own value 0x02, not
     * the OR of 0x00 and 0x01.
     */
    public static final int GATT_SERVER = 0x00;
    public static final int GATT_CLIENT = 0x01;
    public static final int GATT_CLIENT_AND_SERVER = 0x02;
}
