/*
 * Runs the BLE peripheral side: it opens a GATT server when constructed, advertises under the
 * configured name, and follows a single connected client through the server callback. Each client
 * write is acknowledged, then fed into a BlePacket. Once BlePacket reports a whole packet,
 * receiveData either takes it as a handshake that sets the client bitmap in BleConfig or passes it
 * to the data listener. Outgoing data goes out through characteristicSetValue one notification at
 * a time, using a semaphore that onNotificationSent releases, so a slice is sent only after the
 * previous one is confirmed. The connection callback resets the reassembly buffer and the client
 * bitmap for each new client.
 */
package com.norlelor.libble.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.util.Log;

import com.norlelor.libble.LibBle;
import com.norlelor.libble.callback.IServerConnectCallback;
import com.norlelor.libble.callback.IServerDataCallback;
import com.norlelor.libble.common.BleConfig;
import com.norlelor.libble.common.BleConstant;
import com.norlelor.libble.common.BlePacket;
import com.norlelor.libble.exception.BleException;
import com.norlelor.libble.utils.HexUtil;

import java.util.Arrays;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The server role: advertises, owns the GATT server and its callback, and keeps the one connected
 * client. Written packets are rebuilt with BlePacket; outgoing data is split with BlePacket and
 * notified slice by slice.
 */
public class DeviceAdvertise {
    private static final String TAG = "LibBle DeviceAdvertise";

    // What a client sends after connecting: "LIBBLE#HANDSHAKE#" + its bitmap in decimal.
    private static final String HANDSHAKE_KEY = "LIBBLE#HANDSHAKE#";

    private final BluetoothAdapter bluetoothAdapter;
    private final BluetoothGattServer gattServer;
    /**
     * Written by the GATT callback thread and read by senders, hence volatile; a newer successful
     * connection replaces the older device, and it goes back to null only when this same device
     * disconnects.
     */
    private volatile BluetoothDevice connectedDevice = null;
    private IServerConnectCallback connectCallback;
    private IServerDataCallback dataCallback;
    /**
     * Holds a partly reassembled packet between writes; it is replaced on every successful
     * connection, so slices left over from an earlier client are dropped.
     */
    private BlePacket receivePacket = new BlePacket();

    // Released by onNotificationSent; a client must have the last notification before the next.
    private final Semaphore notificationSent = new Semaphore(0);
    /**
     * Status of the latest sent notification, written by onNotificationSent before it releases the
     * semaphore, so the sender reads this slice's status after it acquires a permit.
     */
    private volatile int notificationStatus = BleConstant.GATT_INITIAL_STATUS;

    private final AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            Log.i(TAG, "Advertise start success, connectable: " + settingsInEffect.isConnectable());
        }

        @Override
        public void onStartFailure(int errorCode) {
            Log.e(TAG, "Advertise start failure, errorCode: " + errorCode);
        }
    };

    private final BluetoothGattServerCallback gattServerCallback = new BluetoothGattServerCallback() {
        @Override
        public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
            Log.i(TAG, "onConnectionStateChange: " + device.getAddress() + ", status: " + status + ", newState: " + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // A failed connect leaves connectedDevice, the buffer and the bitmap untouched and
                // is only reported.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    connectedDevice = device;
                    receivePacket = new BlePacket();
                    // Each client states its own bitmap in its handshake; until then none is assumed.
                    LibBle.getInstance().getBleConfig().setBitmap(BleConstant.GATT_CLIENT, BleConstant.DEFAULT_CLIENT_BITMAP);
                    if (connectCallback != null) {
                        connectCallback.onConnectSuccess(device);
                    }
                } else if (connectCallback != null) {
                    connectCallback.onConnectFailure(device, new BleException("Connect failed, status: " + status));
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A disconnect from any device other than the current one is ignored, so an older
                // client dropping cannot clear a newer connection.
                if (device.equals(connectedDevice)) {
                    connectedDevice = null;
                    if (connectCallback != null) {
                        connectCallback.onDisconnect(device);
                    }
                }
            }
        }

        @Override
        public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            if (value == null) {
                value = new byte[0];
            }
            // The offset is capped at the value length: for a 10-byte value, offset 4 returns
            // bytes 4 to 9, and offset 12 returns an empty array rather than throwing.
            byte[] part = Arrays.copyOfRange(value, Math.min(offset, value.length), value.length);
            gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, part);
        }

        @Override
        public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic,
                                                 boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            Log.i(TAG, "onCharacteristicWriteRequest: " + characteristic.getUuid() + ", data: " + HexUtil.encodeHexStr(value));
            if (responseNeeded) {
                // The acknowledgement echoes the written bytes and is sent before reassembly, so a
                // client gets success even for a slice that completes nothing yet.
                gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
            }
            byte[] whole;
            // Reassembly and reading the finished buffer happen together under the instance lock,
            // so concurrent writes cannot interleave between them; receiveData runs after the lock
            // is released, so listeners are not called while it is held.
            synchronized (DeviceAdvertise.this) {
                // Nothing is delivered until reassembleData returns true for the slice that
                // completes a packet.
                if (!receivePacket.reassembleData(value)) {
                    return;
                }
                whole = receivePacket.getReassembleBuffer();
            }
            receiveData(whole);
        }

        @Override
        public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor,
                                             boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            Log.i(TAG, "onDescriptorWriteRequest: " + descriptor.getUuid() + ", data: " + HexUtil.encodeHexStr(value));
            // The write is only acknowledged; this code keeps no record of the descriptor value
            // the client set.
            if (responseNeeded) {
                gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
            }
        }

        @Override
        public void onNotificationSent(BluetoothDevice device, int status) {
            // The status must be stored before release, or the woken sender could check the status
            // of an earlier notification.
            notificationStatus = status;
            notificationSent.release();
        }
    };

    public DeviceAdvertise(Context context, BluetoothManager bluetoothManager, BluetoothAdapter bluetoothAdapter) {
        this.bluetoothAdapter = bluetoothAdapter;
        this.gattServer = bluetoothManager.openGattServer(context, gattServerCallback);
    }

    public BluetoothDevice getConnectedDevice() {
        return connectedDevice;
    }

    public BluetoothGattServer getGattServer() {
        return gattServer;
    }

    public void setConnectListener(IServerConnectCallback serverConnectCallback) {
        connectCallback = serverConnectCallback;
    }

    public void setNotifyListener(IServerDataCallback serverDataCallback) {
        dataCallback = serverDataCallback;
    }

    /**
     * Advertises under BleConfig's advertise name (the adapter is renamed to it), so the packet
     * sizes SerialPortService computes hold. scanResponse may be null.
     */
    public void startAdvertise(AdvertiseData advertiseData, AdvertiseData scanResponse, boolean connectable) {
        BleConfig config = LibBle.getInstance().getBleConfig();
        BluetoothLeAdvertiser advertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
        if (advertiser == null) {
            Log.e(TAG, "startAdvertise: no advertiser, bluetooth is off.");
            return;
        }
        // The adapter name becomes the advertised name, so the adapter is renamed before
        // advertising starts.
        bluetoothAdapter.setName(config.getAdvertiseName());
        // Mode, power and timeout all come from BleConfig; the platform reads the timeout in
        // milliseconds, and 0 means no timeout.
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(config.getAdvertiseMode())
                .setTxPowerLevel(config.getAdvertiseTxPower())
                .setTimeout(config.getAdvertiseTimeout())
                .setConnectable(connectable)
                .build();
        Log.i(TAG, "startAdvertise, connectable: " + connectable);
        advertiser.startAdvertising(settings, advertiseData, scanResponse, advertiseCallback);
    }

    public void stopAdvertise() {
        BluetoothLeAdvertiser advertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
        if (advertiser == null) {
            Log.e(TAG, "stopAdvertise: no advertiser, bluetooth is off.");
            return;
        }
        Log.i(TAG, "stopAdvertise.");
        advertiser.stopAdvertising(advertiseCallback);
    }

    /**
     * Sends data to the connected client as notifications of the characteristic: a "size:N"
     * header, then the slices, each after the previous one was sent.
     */
    public boolean characteristicSetValue(UUID serviceUuid, UUID characteristicUuid, byte[] data) {
        // Read once, so a disconnect during sending cannot switch the target device partway
        // through the slices.
        BluetoothDevice device = connectedDevice;
        if (device == null) {
            Log.e(TAG, "characteristicSetValue: no connected device.");
            return false;
        }
        BluetoothGattService service = gattServer.getService(serviceUuid);
        BluetoothGattCharacteristic characteristic = (service == null) ? null : service.getCharacteristic(characteristicUuid);
        if (characteristic == null) {
            Log.e(TAG, "characteristicSetValue: no characteristic " + characteristicUuid);
            return false;
        }
        // The timeout applies to each slice separately: with 500 ms and four slices, the total
        // wait can reach about 2 s.
        int timeout = LibBle.getInstance().getBleConfig().getOperateTimeout();
        Queue<byte[]> slices = new BlePacket().splitData(data);
        for (byte[] slice : slices) {
            characteristic.setValue(slice);
            // Clears any permit left by a late callback, such as one from a slice that timed out
            // earlier, so the acquire below waits for this slice's own confirmation.
            notificationSent.drainPermits();
            // false requests a notification, not an indication, so the client does not confirm
            // each slice.
            if (!gattServer.notifyCharacteristicChanged(device, characteristic, false)) {
                Log.e(TAG, "characteristicSetValue: notify failed.");
                return false;
            }
            try {
                // When any slice fails, times out or is interrupted, the rest are not sent, and
                // the slices already delivered stay delivered; an empty queue sends nothing and
                // returns true.
                if (!notificationSent.tryAcquire(timeout, TimeUnit.MILLISECONDS)) {
                    Log.e(TAG, "characteristicSetValue: notification not sent in " + timeout + " ms.");
                    return false;
                }
            } catch (InterruptedException e) {
                Log.e(TAG, "characteristicSetValue: interrupted.");
                return false;
            }
            // A confirmation that arrived with a non-success status also ends the transfer.
            if (notificationStatus != BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "characteristicSetValue: notification status " + notificationStatus);
                return false;
            }
        }
        return true;
    }

    // A whole packet from the client: its handshake, or data for the data listener.
    private void receiveData(byte[] data) {
        // The bytes are decoded with the platform default charset before the handshake prefix is
        // tested.
        String text = new String(data);
        // When handshakes are not supported, a handshake string reaches onDataSuccess as ordinary
        // data.
        if (LibBle.getInstance().getBleConfig().getIsHandshakeSupport() && text.startsWith(HANDSHAKE_KEY)) {
            try {
                // The text after the prefix is read as a decimal number: "LIBBLE#HANDSHAKE#3" sets
                // bitmap 3, while "LIBBLE#HANDSHAKE#x" or an empty suffix throws and is reported
                // as a bad handshake.
                int bitmap = Integer.parseInt(text.substring(HANDSHAKE_KEY.length()));
                Log.i(TAG, "Handshake, client bitmap: " + bitmap);
                LibBle.getInstance().getBleConfig().setBitmap(BleConstant.GATT_CLIENT, bitmap);
            } catch (NumberFormatException e) {
                Log.e(TAG, "Bad handshake: " + text);
                if (dataCallback != null) {
                    dataCallback.onDataFailure(new BleException("Bad handshake: " + text));
                }
            }
            // A handshake, valid or not, never reaches onDataSuccess.
            return;
        }
        if (dataCallback != null) {
            dataCallback.onDataSuccess(data);
        }
    }
}
