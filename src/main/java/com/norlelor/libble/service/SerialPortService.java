/*
 * Sets up the peripheral side of a BLE serial-port link. The constructor registers a primary
 * service with a notifying TX characteristic and a writable RX characteristic on LibBle's GATT
 * server, then starts a BleDataMap for outgoing data. startAdvertising packs the serial service
 * UUID, the device name and optional manufacturer data into the advertise packet, adding a scan
 * response when needed, and gives the connect callback to the advertiser. writeData feeds the map,
 * whose output override sets the TX characteristic value while a client is connected and clears
 * the map otherwise.
 */
package com.norlelor.libble.service;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.AdvertiseData;
import android.os.ParcelUuid;
import android.util.Log;

import com.norlelor.libble.LibBle;
import com.norlelor.libble.callback.IServerConnectCallback;
import com.norlelor.libble.callback.IServerDataCallback;
import com.norlelor.libble.common.BleConstant;
import com.norlelor.libble.common.BleDataMap;
import com.norlelor.libble.utils.HexUtil;

import java.util.Arrays;
import java.util.UUID;

public class SerialPortService {
    private static final String TAG = "LibBle SerialPortService";

    private static final UUID SERIAL_PORT_SERVICE_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID SERIAL_PORT_RX_CHAR_UUID = UUID.fromString("00002a06-0000-1000-8000-00805f9b34fb");
    private static final UUID SERIAL_PORT_TX_CHAR_UUID = UUID.fromString("00002a13-0000-1000-8000-00805f9b34fb");
    /**
     * Client Characteristic Configuration descriptor UUID, attached to TX so a client can
     * subscribe to its notifications.
     */
    private static final UUID SERIAL_PORT_TX_CHAR_DESC_UUID = UUID.fromString(BleConstant.CLIENT_CHARACTERISTIC_CONFIG);

    /**
     * Created at field init and started in the constructor after the service has been added.
     */
    private SerialPortServiceDataMap dataMap = new SerialPortServiceDataMap();

    public SerialPortService() {
        createService();
        dataMap.start();
    }

    public boolean startAdvertising(byte[] manufacturerData, IServerConnectCallback serverConnectCallback) {
        // While a client is already connected, the advertisement is made non-connectable, so it
        // offers no further connection.
        if(LibBle.getInstance().getDeviceAdvertise().getConnectedDevice() == null){
            Log.i(TAG, "Connected device no exist, set advertise connectable.");
            return startAdvertising(manufacturerData, serverConnectCallback, true);
        }else{
            Log.i(TAG, "Connected device exist, set advertise non-connectable.");
            return startAdvertising(manufacturerData, serverConnectCallback, false);
        }
    }

    public boolean startAdvertising(byte[] manufacturerData, IServerConnectCallback serverConnectCallback, boolean isConnectable) {
        Log.i(TAG, "startAdvertising, isConnectable: " + isConnectable + ", manufacturerData: " + HexUtil.encodeHexStr(manufacturerData));

        // The listener is replaced on every call, even when the data turns out too long and false
        // is returned.
        LibBle.getInstance().getDeviceAdvertise().setConnectListener(serverConnectCallback);

        AdvertiseData advertiseData, scanResponseData = null;

        // Three size bands decide the layout, with the 20-byte bound reduced by the advertise name
        // length. For an 8-character name: 0 bytes means no manufacturer data, 1 to 12 bytes go
        // whole into the advertise packet, 13 to 46 are split with the scan response, and anything
        // longer returns false.
        if (manufacturerData.length == 0) { // Advertise manufacturerData is empty.
            advertiseData = new AdvertiseData.Builder()
                    .setIncludeDeviceName(true)
                    .addServiceUuid(new ParcelUuid(SERIAL_PORT_SERVICE_UUID))
                    .build();
        } else if (manufacturerData.length > 0 && manufacturerData.length <= 20 - LibBle.getInstance().getBleConfig().getAdvertiseName().length()) {
            // manufacturerData fits into the advertise packet alongside the device name.
            byte[] companyId = new byte[2]; // Company Identifier
            // The first two bytes become the company identifier and the rest the payload. For 10
            // bytes, bytes 0–1 give the id and bytes 2–9 the 8 data bytes.
            byte[] data = new byte[manufacturerData.length - 2]; // Manufacturer Data
            System.arraycopy(manufacturerData, 0, companyId, 0, 2);
            System.arraycopy(manufacturerData, 2, data, 0, manufacturerData.length - 2);

            advertiseData = new AdvertiseData.Builder()
                    .setIncludeDeviceName(true)
                    .addServiceUuid(new ParcelUuid(SERIAL_PORT_SERVICE_UUID))
                    .addManufacturerData(HexUtil.byteToInt(companyId), data)
                    .build();
        } else if (manufacturerData.length > (20 - LibBle.getInstance().getBleConfig().getAdvertiseName().length()) && manufacturerData.length <= 46) {
            // manufacturerData is split between the advertise packet and the scan response. Data
            // shorter than the 19 bytes of both company ids and the packet's 15 data bytes is
            // padded with zeros to that length.
            manufacturerData = Arrays.copyOf(manufacturerData, Math.max(manufacturerData.length, 19));
            byte[] companyId = new byte[2]; // Company Identifier
            // Layout of the padded input: bytes 0–1 are the company id, 2–16 the advertise
            // payload, 17–18 the second company id, and 19 onward the scan response payload. A
            // 30-byte input gives 15 advertise bytes and 11 scan response bytes; a 19-byte padded
            // input leaves data2 empty.
            byte[] data = new byte[15];

            byte[] companyId2 = new byte[2]; // Company Identifier
            byte[] data2 = new byte[manufacturerData.length - 19];

            System.arraycopy(manufacturerData, 0, companyId, 0, 2);
            System.arraycopy(manufacturerData, 2, data, 0, 15);

            System.arraycopy(manufacturerData, 17, companyId2, 0, 2);
            System.arraycopy(manufacturerData, 19, data2, 0, manufacturerData.length - 19);

            advertiseData = new AdvertiseData.Builder()
                    .setIncludeDeviceName(true)
                    .addServiceUuid(new ParcelUuid(SERIAL_PORT_SERVICE_UUID))
                    .addManufacturerData(HexUtil.byteToInt(companyId), data)
                    .build();

            scanResponseData = new AdvertiseData.Builder()
                    .addManufacturerData(HexUtil.byteToInt(companyId2), data2)
                    .build();
        } else {
            Log.e(TAG, "manufacturerData length is too long to advertise.");
            return false;
        }

        // scanResponseData stays null unless the input was split.
        LibBle.getInstance().getDeviceAdvertise().startAdvertise(advertiseData, scanResponseData, isConnectable);
        return true;
    }

    public void stopAdvertising() {
        Log.i(TAG, "stopAdvertising.");
        LibBle.getInstance().getDeviceAdvertise().stopAdvertise();
    }

    public void registerServerDataCallBack(IServerDataCallback serverDataCallback) {
        LibBle.getInstance().getDeviceAdvertise().setNotifyListener(serverDataCallback);
    }

    public void writeData(String characteristicUuid, byte[] data) {
        Log.i(TAG, "writeData.");
        // The UUID goes to the map along with the data, while output below writes only to the TX
        // characteristic.
        dataMap.enter(characteristicUuid, data);
    }

    public void writeData(byte[] data) {
        Log.i(TAG, "writeData.");
        dataMap.enter(data);
    }

    private void createService() {
        // Variable names follow the server's direction of data rather than the UUIDs: _write holds
        // TX with read and notify, and _read holds RX with write-without-response.
        BluetoothGattService bluetoothGattService = new BluetoothGattService(
                SERIAL_PORT_SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY
        );
        // write 用于server端值改变后向client端发消息
        BluetoothGattCharacteristic bluetoothGattCharacteristic_write = new BluetoothGattCharacteristic(
                SERIAL_PORT_TX_CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ
        );
        // descriptor 用于client端订阅server端属性
        BluetoothGattDescriptor bluetoothGattDescriptor = new BluetoothGattDescriptor(
                SERIAL_PORT_TX_CHAR_DESC_UUID,
                BluetoothGattCharacteristic.PERMISSION_WRITE
        );
        // The descriptor is only writable, which is enough for a client to turn notifications on
        // or off.
        bluetoothGattCharacteristic_write.addDescriptor(bluetoothGattDescriptor);

        // read 用于client端值改变后向server端发消息
        BluetoothGattCharacteristic bluetoothGattCharacteristic_read = new BluetoothGattCharacteristic(
                SERIAL_PORT_RX_CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE
        );

        bluetoothGattService.addCharacteristic(bluetoothGattCharacteristic_write);
        bluetoothGattService.addCharacteristic(bluetoothGattCharacteristic_read);

        // The advertiser is created before its GATT server is used. clearServices removes every
        // service already registered, so building this class again leaves a single copy of the
        // serial service.
        LibBle.getInstance().createDeviceAdvertise();
        LibBle.getInstance().getDeviceAdvertise().getGattServer().clearServices();
        LibBle.getInstance().getDeviceAdvertise().getGattServer().addService(bluetoothGattService);
    }

    private class SerialPortServiceDataMap extends BleDataMap {
        @Override
        public synchronized boolean output(byte[] data) {
            // Needs a connected device; the data becomes the TX characteristic value through the
            // advertiser, and that call's result is returned. With no device, the map's contents
            // are dropped and true is returned.
            if (LibBle.getInstance().getDeviceAdvertise().getConnectedDevice() != null) {
                Log.i(TAG, "server data write: " + HexUtil.encodeHexStr(data));
                return LibBle.getInstance().getDeviceAdvertise().characteristicSetValue(SERIAL_PORT_SERVICE_UUID, SERIAL_PORT_TX_CHAR_UUID, data);
            } else {
                Log.i(TAG, "No connected device, clear SerialPortServiceDataMap.");
                dataMap.clear();
                return true;
            }
        }
    }
}
