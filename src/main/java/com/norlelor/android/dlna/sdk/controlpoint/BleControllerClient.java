/*
 * Wraps the LibBle singleton so the media control point can scan for, connect to and exchange data
 * with BLE peers. startScan and stopScan run a filtered scan whose found, finish and timeout
 * events are forwarded to MediaControlPoint, and connect hands each device to mBleConnectCallback.
 * On connect, failure, disconnect and incoming data, the callbacks derive a key from the peer's
 * advertised manufacturer data and resolve it with MediaControlPoint.getDeviceFromKey, so a peer
 * is acted on only when a UPnP Device is found for that key. A successful connection stores the
 * peer's SerialPortProfile on that Device and registers mBleDataCallback on it, while failure or
 * disconnect clears it.
 */
package com.norlelor.android.dlna.sdk.controlpoint;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.Log;

import com.norlelor.android.dlna.sdk.QimoDecoder;
import com.norlelor.android.dlna.sdk.Utils;
import com.norlelor.libble.LibBle;
import com.norlelor.libble.callback.IClientConnectCallback;
import com.norlelor.libble.callback.IClientDataCallback;
import com.norlelor.libble.callback.scan.IScanCallback;
import com.norlelor.libble.callback.scan.RegularFilterScanCallback;
import com.norlelor.libble.core.DeviceMirror;
import com.norlelor.libble.exception.BleException;
import com.norlelor.libble.model.BluetoothLeDevice;
import com.norlelor.libble.model.BluetoothLeDeviceStore;
import com.norlelor.libble.profile.SerialPortProfile;

import org.cybergarage.upnp.Device;

/**
 * 蓝牙控制点客户端
 * 封装BLE API, 提供扫描连接断开数据接收接口
 */
public class BleControllerClient {
    /**
     * Regular expression handed to the scan callback by startScan; it matches any name that begins
     * with DSG.
     */
    private static final String RAGULAR_DEV_NAME = "DSG.*";
    /**
     * RSSI value handed to the scan callback alongside the name pattern in startScan.
     */
    private static final int RSSI_THRESHOLD = -127;
    private static final String TAG = "BleControllerClient";
    /**
     * Passed as the last argument of LibBle.init; incoming data is always run through
     * Utils.uncompress before decoding.
     */
    private static final int BLE_DATA_COMPRESS = 1;

    /**
     * Receives every scan, connection and data event, and also resolves device keys to UPnP
     * Devices.
     */
    private MediaControlPoint mMediaControlPoint = null;
    /**
     * Filled only by init; getLocalBleMac fetches the adapter from LibBle again rather than
     * reading this field.
     */
    private BluetoothAdapter mBtAdapter = null;
    private Context mContext = null;

    public BleControllerClient(MediaControlPoint mediaControlPoint, Context context) {
        mContext = context;
        mMediaControlPoint = mediaControlPoint;
    }

    /** Ble连接请求回复回调 */
    private IClientConnectCallback mBleConnectCallback = new IClientConnectCallback() {
        // Resolves the connected peer to a Device. Only when both the Device and its
        // SerialPortProfile exist is the channel registered and success reported; a null profile
        // is reported as a failure, and an unknown key is only logged.
        @Override
        public void onConnectSuccess(DeviceMirror deviceMirror) {
            Log.i(TAG, "onConnectSuccess: " + deviceMirror.getBluetoothLeDevice().getAddress());

            // 取出ManufacturerData中的序列号
            String serialno = Utils.getSnFromBleInfo(deviceMirror.getBluetoothLeDevice().getAdRecordStore().getManufacturerData());
            Log.e(TAG, "onConnectSuccess: " + serialno);

            // 根据序列号查找设备
            Device devWanted = mMediaControlPoint.getDeviceFromKey(serialno);

            SerialPortProfile serialPortProfile = deviceMirror.getSerialPortProfile();
            if (devWanted != null) {
                if (serialPortProfile != null) {
                    // 注册数据回调
                    serialPortProfile.registerClientDataCallBack(mBleDataCallback);
                    // 记录连接通道
                    devWanted.setSerialPortProfile(serialPortProfile);
                    // The profile is stored on the Device before this call, so it is already set
                    // when the control point is notified.
                    mMediaControlPoint.onBleConnectSuccess(devWanted);
                } else {
                    Log.e(TAG, "onConnectSuccess: [Error] SerialPortProfile == null!!!");
                    // 清除连接通道
                    devWanted.setSerialPortProfile(null);
                    mMediaControlPoint.onBleConnectFailure(devWanted);
                }
            } else {
                // No Device matches this key, so nothing is recorded or reported, and nothing here
                // disconnects the peer.
                Log.e(TAG, "Opps, no way out!!!");
            }
        }

        // Uses the same key lookup as on success; a known Device has its stored channel cleared
        // before the failure is reported, so it keeps no profile from an earlier connection.
        @Override
        public void onConnectFailure(BluetoothLeDevice bluetoothLeDevice, BleException exception) {
            Log.e(TAG, "onConnectFailure: " + bluetoothLeDevice.getAddress());
            Log.e(TAG, "onConnectFailure: " + exception.getDescription());

            // 取出ManufacturerData中的序列号
            String serialno = Utils.getSnFromBleInfo(bluetoothLeDevice.getAdRecordStore().getManufacturerData());
            Log.e(TAG, "onConnectFailure: " + serialno);

            // 根据序列号查找设备
            Device devWanted = mMediaControlPoint.getDeviceFromKey(serialno);
            if (devWanted != null) {
                // 清除连接通道
                devWanted.setSerialPortProfile(null);
                // 回调失败
                mMediaControlPoint.onBleConnectFailure(devWanted);
            } else {
                Log.e(TAG, "I am groot!!!!");
            }
        }

        // isActive is not consulted, so active and passive disconnects are handled alike: the
        // Device's channel is cleared and onBleDisconnect is reported.
        @Override
        public void onDisconnect(BluetoothLeDevice bluetoothLeDevice, boolean isActive) {
            Log.i(TAG, "onDisconnect: " + bluetoothLeDevice.getAddress());

            // 取出ManufacturerData中的序列号
            String serialno = Utils.getSnFromBleInfo(bluetoothLeDevice.getAdRecordStore().getManufacturerData());
            Log.e(TAG, "onDisconnect: " + serialno);

            // 根据序列号查找设备
            Device devWanted = mMediaControlPoint.getDeviceFromKey(serialno);
            if (devWanted != null) {
                // 清除连接通道
                devWanted.setSerialPortProfile(null);
                // 回调断开事件
                mMediaControlPoint.onBleDisconnect(devWanted);
            } else {
                Log.e(TAG, "It's a mad world!!!");
            }
        }
    };

    /** Ble数据接收回调 */
    private IClientDataCallback mBleDataCallback = new IClientDataCallback() {
        // Each packet is first uncompressed with Utils.uncompress, then decoded by the QimoDecoder
        // singleton, and the result is dispatched together with the Device found by the sender's
        // key; packets from peers with no matching Device are dropped after logging.
        @Override
        public void onDataSuccess(DeviceMirror deviceMirror, byte[] data) {
            Log.i(TAG, "onDataSuccess: " + deviceMirror.getBluetoothLeDevice().getAddress());
            Log.i(TAG, "onDataSuccess: " + data.length + " bytes received");

            String serialno = Utils.getSnFromBleInfo(deviceMirror.getBluetoothLeDevice().getAdRecordStore().getManufacturerData());
            Log.e(TAG, "onDataSuccess: " + serialno);

            // 根据序列号查找设备
            Device devWanted = mMediaControlPoint.getDeviceFromKey(serialno);

            if (devWanted != null){
                mMediaControlPoint.dispatchBleCommand(QimoDecoder.getInstance().decode(Utils.uncompress(data)), devWanted);
            } else {
                Log.e(TAG, "Give me a break!!!");
            }
        }

        // Failures are only logged; no Device state changes.
        @Override
        public void onDataFailure(DeviceMirror deviceMirror, BleException exception) {
            Log.e(TAG, "onDataFailure: " + deviceMirror.getBluetoothLeDevice().getAddress());
            Log.e(TAG, "onDataFailure: " + exception.getDescription());
        }
    };

    /* 蓝牙扫描回调 */
    private RegularFilterScanCallback scanCallback = new RegularFilterScanCallback(new IScanCallback() {
        // Every device reported by the filtered scan is forwarded unchanged to the control point.
        @Override
        public void onDeviceFound(BluetoothLeDevice bluetoothLeDevice) {
            Log.i(TAG, "onDeviceFound: " + bluetoothLeDevice.getAddress());
            // 发现蓝牙设备
            mMediaControlPoint.onBleDeviceFound(bluetoothLeDevice);
        }

        @Override
        public void onScanFinish(BluetoothLeDeviceStore bluetoothLeDeviceStore) {
            Log.i(TAG, "onScanFinish: " + bluetoothLeDeviceStore);
            mMediaControlPoint.onBleScanFinish();
        }

        // A timeout ends the scan for the control point just like a normal finish; both paths call
        // onBleScanFinish.
        @Override
        public void onScanTimeout() {
            Log.i(TAG, "onScanTimeout: No BLE device found!");
            mMediaControlPoint.onBleScanFinish();
        }
    });

    /**
     * 执行Ble扫描
     */
    public void startScan() {
        Log.i(TAG, "startScan...");
        // Sets the RSSI value and the name pattern on the shared scanCallback each time, then
        // starts the scan with it; stopScan passes this same instance.
        LibBle.getInstance().startScan(scanCallback.setDeviceRssi(RSSI_THRESHOLD)
                                        .setRegularDeviceName(RAGULAR_DEV_NAME));
    }

    /**
     * 停止Ble扫描
     */
    public void stopScan() {
        Log.i(TAG, "stopScan...");
        LibBle.getInstance().stopScan(scanCallback);
    }

    /**
     * The outcome is delivered to mBleConnectCallback, not returned from this method.
     */
    public void connect(BluetoothLeDevice device) {
        Log.i(TAG, "connect..." + device.getAddress());
        LibBle.getInstance().connect(device, mBleConnectCallback);
    }

    public void disconnect(BluetoothLeDevice device) {
        Log.i(TAG, "disconnect..." + device.getAddress());
        LibBle.getInstance().disconnect(device);
    }

    /**
     * Exposes the same data callback that onConnectSuccess registers on each SerialPortProfile.
     */
    public IClientDataCallback getBleDataCallback() {
        return mBleDataCallback;
    }

    /**
     * 初始化Ble
     *
     * @return 成功返回true, 失败返回false
     */
    public boolean init() {
        LibBle.getInstance().init(mContext, 1, BLE_DATA_COMPRESS);

        mBtAdapter = LibBle.getInstance().getBluetoothAdapter();
        // A missing adapter and a disabled adapter both return false, even though the library init
        // call above has already run.
        if (mBtAdapter == null || !mBtAdapter.isEnabled()) {
            Log.e(TAG, "[Error] Fail to init bluetooth!!!");
            return false;
        }

        return true;
    }

    /**
     * 结束Ble
     *
     * @return 总是返回true
     */
    public boolean deinit() {
        LibBle.getInstance().terminate(1);

        return true;
    }

    /** 获取本机Ble mac地址 */
    public String getLocalBleMac() {
        // Reads the adapter directly from LibBle rather than from mBtAdapter, so the result does
        // not depend on init having stored it.
        return LibBle.getInstance().getBluetoothAdapter().getAddress();
    }
}
