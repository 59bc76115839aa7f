/*
 * Client side of a serial-port link over BLE. On construction it binds a write channel on the RX
 * characteristic and a notify channel on the TX characteristic of the serial service, then
 * registers notifications and starts a BleDataMap. writeData hands bytes to that map. The map's
 * output override writes them through the device mirror while the mirror is still in the LibBle
 * pool, and otherwise clears the map. registerClientDataCallBack attaches a data callback to the
 * notify channel's key.
 */
package com.norlelor.libble.profile;

import android.util.Log;

import com.norlelor.libble.LibBle;
import com.norlelor.libble.callback.IClientDataCallback;
import com.norlelor.libble.common.BleDataMap;
import com.norlelor.libble.common.PropertyType;
import com.norlelor.libble.core.BluetoothGattChannel;
import com.norlelor.libble.core.DeviceMirror;
import com.norlelor.libble.exception.BleException;
import com.norlelor.libble.utils.HexUtil;

import java.util.UUID;

/**
 * Serial Port Profile. 串口传输协议.
 */
public class SerialPortProfile extends BleProfile {
    private static final String TAG = "LibBle SerialPortProfile";

    // server读串口
    private static final UUID SERIAL_PORT_SERVICE_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /**
     * The client writes to RX and listens on TX, matching the server's write-without-response RX
     * and notifying TX characteristics.
     */
    private static final UUID SERIAL_PORT_RX_CHAR_UUID = UUID.fromString("00002a06-0000-1000-8000-00805f9b34fb");
    // server写串口
    private static final UUID SERIAL_PORT_TX_CHAR_UUID = UUID.fromString("00002a13-0000-1000-8000-00805f9b34fb");

    private BluetoothGattChannel bluetoothGattChannelWrite;
    private BluetoothGattChannel bluetoothGattChannelNotify;

    /**
     * Kept apart from BleProfile's private deviceMirror, which stays null for this subclass
     * because the no-argument super constructor runs.
     */
    private DeviceMirror deviceMirror;

    private SerialPortProfileDataMap dataMap = new SerialPortProfileDataMap();

    /**
     * Both handlers are empty, so results reported through the channel bindings made in
     * initProfile are not acted on here.
     */
    private IClientDataCallback dataCallback = new IClientDataCallback() {
        @Override
        public void onDataSuccess(DeviceMirror deviceMirror, byte[] data) {
        }

        @Override
        public void onDataFailure(DeviceMirror deviceMirror, BleException exception) {
        }
    };

    public SerialPortProfile(DeviceMirror mirror) {
        deviceMirror = mirror;

        initProfile();
        dataMap.start();
    }

    public void registerClientDataCallBack(IClientDataCallback clientDataCallback) {
        // Depends on the notify channel bound during construction; bindChannel leaves it null when
        // the mirror was null.
        deviceMirror.setNotifyListener(bluetoothGattChannelNotify.getGattInfoKey(), clientDataCallback);
    }

    public void writeData(String serviceUuid, byte[] data) {
        Log.i(TAG, "writeData.");
        dataMap.enter(serviceUuid, data);
    }

    public void writeData(byte[] data) {
        Log.i(TAG, "writeData.");
        dataMap.enter(data);
    }

    private void initProfile() {
        bluetoothGattChannelWrite = bindChannel(deviceMirror, PropertyType.PROPERTY_WRITE,
                SERIAL_PORT_SERVICE_UUID, SERIAL_PORT_RX_CHAR_UUID, null, dataCallback);
        bluetoothGattChannelNotify = bindChannel(deviceMirror, PropertyType.PROPERTY_NOTIFY,
                SERIAL_PORT_SERVICE_UUID, SERIAL_PORT_TX_CHAR_UUID, null, dataCallback);
        registerNotify(deviceMirror, false);
    }

    private BluetoothGattChannel bindChannel(DeviceMirror deviceMirror, PropertyType type,
                                             UUID service, UUID character, UUID descriptor, IClientDataCallback clientDataCallback) {

        // With a null mirror nothing is bound and null is returned, leaving the matching channel
        // field null.
        if (deviceMirror != null) {
            // Bind a channel for the specific characteristic
            BluetoothGattChannel bluetoothGattChannel = new BluetoothGattChannel.Builder()
                    .setBluetoothGatt(deviceMirror.getBluetoothGatt())
                    .setPropertyType(type)
                    .setServiceUUID(service)
                    .setCharacteristicUUID(character)
                    .setDescriptorUUID(descriptor)
                    .builder();
            deviceMirror.bindChannel(clientDataCallback, bluetoothGattChannel);
            return bluetoothGattChannel;
        }
        return null;
    }

    private void registerNotify(DeviceMirror deviceMirror, boolean isDescriptor) {
        if (deviceMirror != null) {
            // Registers notification for specific character
            deviceMirror.registerNotify(isDescriptor);
        }
    }

    private class SerialPortProfileDataMap extends BleDataMap {
        @Override
        public synchronized boolean output(byte[] data) {
            // Writes only while the pool still holds this mirror. A mirror missing from the pool
            // has the map's contents cleared, and the call reports true.
            if (LibBle.getInstance().getDeviceMirrorPool().isContainDevice(deviceMirror)) {
                Log.i(TAG, "client data write: " + HexUtil.encodeHexStr(data));
                return deviceMirror.writeData(data);
            } else {
                Log.i(TAG, "No connected device, clear SerialPortProfileDataMap.");
                dataMap.clear();
                return true;
            }
        }
    }
}
