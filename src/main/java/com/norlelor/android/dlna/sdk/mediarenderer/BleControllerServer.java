/*
 * Runs a BLE GATT server that advertises a packed device-info payload and passes text commands
 * between a connected client and the MediaRenderer. init restarts the Bluetooth adapter, registers
 * the incoming-data callback and starts advertising; send and the data callback apply the same
 * optional compression, chosen by bit 0 of the client's config bitmap. The connect callbacks share
 * mConnectedDevice and bleInfo with the other methods: they set or clear the connected flag in
 * bleInfo and restart advertising so the advertised payload stays current. init must run before
 * updateMode, send or deinit.
 */
package com.norlelor.android.dlna.sdk.mediarenderer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.norlelor.android.dlna.sdk.QimoDecoder;
import com.norlelor.android.dlna.sdk.Utils;
import com.norlelor.libble.LibBle;
import com.norlelor.libble.callback.IServerConnectCallback;
import com.norlelor.libble.callback.IServerDataCallback;
import com.norlelor.libble.common.BleConstant;
import com.norlelor.libble.exception.BleException;
import com.norlelor.libble.service.SerialPortService;

import org.cybergarage.util.StringUtil;

public class BleControllerServer {
    // Static member
    private static final String TAG = "BleControllerServer";
    /**
     * Bit mask tested against the GATT_CLIENT config bitmap; when bit 0 is set, outgoing text is
     * encoded then compressed, and incoming bytes are uncompressed then decoded.
     */
    private static final int BLE_DATA_COMPRESS = 1;

    //Variables.
    private Context mContext;
    private BluetoothAdapter mBtAdapter;
    private MediaRenderer mMediaRenderer;
    private BluetoothDevice mConnectedDevice;
    /**
     * Last advertised payload; the connect callbacks flip bit 7 of byte 0 in place, so it must be
     * built by init before any connection arrives.
     */
    private byte[] bleInfo;

    // SerialPort Service.
    private SerialPortService serialPortService = null;

    /**
     * Only stores references; no Bluetooth work happens until init is called.
     */
    public BleControllerServer(MediaRenderer mediaRenderer, Context context) {
        this.mContext = context;
        this.mMediaRenderer = mediaRenderer;
    }

    public BluetoothDevice getConnectedDevice() {
        return mConnectedDevice;
    }

    public boolean init(int mode, int ver, int fea, String name) {
        Log.i(TAG, "init...");

        LibBle.getInstance().init(mContext, BleConstant.GATT_SERVER);

        mBtAdapter = LibBle.getInstance().getBluetoothAdapter();
        if (mBtAdapter == null) {
            Log.e(TAG, "[Error] mBtAdapter == null");
            return false;
        }

        // The adapter is always cycled off and then on, so advertising starts from a freshly
        // started stack.
        if (mBtAdapter.isEnabled()) {
            Log.e(TAG, "Restart Bluetooth...Disable First...");
            if (!mBtAdapter.disable()) {
                Log.e(TAG, "[Error] Bluetooth disable refused");
                return false;
            }
            // Wait until the bluetooth stack has stopped, or until this thread is interrupted.
            while (mBtAdapter.isEnabled()) {
                try {
                    Thread.sleep(1000);
                    Log.e(TAG, "Wait...");
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so callers can still see it, and aborts init
                    // without advertising.
                    Thread.currentThread().interrupt();
                    return false;
                }
            }

            Log.i(TAG, "Bluetooth is now disable.");
        }

        if (mBtAdapter.isEnabled() == false) {
            Log.e(TAG, "Restart Bluetooth...Enable Now...");
            if (!mBtAdapter.enable()) {
                Log.e(TAG, "[Error] Bluetooth enable refused");
                return false;
            }
            // Wait until the bluetooth stack has started, or until this thread is interrupted.
            while (mBtAdapter.isEnabled() == false) {
                try {
                    Thread.sleep(1000);
                    Log.e(TAG, "Wait...");
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }

            Log.i(TAG, "Bluetooth is now enabled.");
        }

        // Advertising is required, so init fails here rather than starting a server nobody can
        // discover.
        if (!mBtAdapter.isMultipleAdvertisementSupported()) {
            Log.e(TAG, "[Error] No Advertising Support.");
            return false;
        }

        serialPortService = new SerialPortService();

        // Registered before advertising starts, so data from the first client is not missed.
        serialPortService.registerServerDataCallBack(dataCallback);

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Log.e(TAG, "sleep error");
        }

        bleInfo = buildBleDeviceInfo(mode, ver, fea, name);
        Log.i(TAG, "Dump BLE info:" + StringUtil.toHexString(bleInfo));

        serialPortService.startAdvertising(bleInfo, connectCallback);

        return true;
    }

    public void updateMode(int mode, int ver, int fea, String name) {
        Log.i(TAG, "updateMode..." + mode);

        bleInfo = buildBleDeviceInfo(mode, ver, fea, name);
        Log.i(TAG, "Dump BLE info:" + StringUtil.toHexString(bleInfo));
        // Reaches a client only when one is connected, because send returns false otherwise; the
        // advertising restart below runs either way.
        if (send(null, "BLEINFO#" + mode) == true) {
            // Sent via Message.
            Log.i(TAG, "updateMode...[Via Message]");
        }

        // Relies on init having created serialPortService; the restart makes the new payload
        // visible to scanners.
        serialPortService.stopAdvertising();
        serialPortService.startAdvertising(bleInfo, connectCallback);
        Log.i(TAG, "updateMode...[Via Advertising]");
    }

    /**
     * Payload layout: one mode byte with bit 7 as the connection flag, one version byte, the bytes
     * of fea from intToBytes, the 11 serial bytes, then the name.
     */
    private byte[] buildBleDeviceInfo(int mode, int ver, int fea, String name) {
        String newName = name;
        int maxLen = 29;

        // Cut the name until its encoded bytes fit into maxLen.
        while (newName.getBytes().length > maxLen) {
            newName = newName.substring(0, newName.length() - 1);
        }
        Log.i(TAG, "buildBleDeviceInfo..." +
                "mode=" + mode + "..." +
                "ver=" + ver + "..." +
                "fea=" + Integer.toHexString(fea) + "..." +
                "name=" + newName + "..." +
                "[" + name + "]..." +
                "sn=" + SystemProperties.get("sys.device.sn", "0123456789ABCDEF"));

        // Only the low 8 bits are kept, e.g. mode 0x105 becomes 0x05.
        byte[] bMode = {(byte) (mode & 0x000000FF)};
        byte[] bVer = {(byte) (ver & 0x000000FF)};
        byte[] bFea = StringUtil.intToBytes(fea);
        byte[] bSn = getSnBytes(SystemProperties.get("sys.device.sn", "0123456789ABCDEF"));
        byte[] nameBytes = newName.getBytes();

        //bit7 of byte[0] - 1=connected 0=disconnected.
        if (mConnectedDevice == null) {
            // Bit 7 is overwritten with the connection state, e.g. mode 0x85 is advertised as 0x05
            // while no client is connected.
            bMode[0] = (byte) (bMode[0] & 0x7F);
        } else {
            bMode[0] = (byte) (bMode[0] | 0x80);
        }

        byte[] result = StringUtil.byteMerger(bMode, bVer);
        result = StringUtil.byteMerger(result, bFea);
        result = StringUtil.byteMerger(result, bSn);
        result = StringUtil.byteMerger(result, nameBytes);
        return result;
    }

    /**
     * Pads the serial to 20 characters with '0', copies the first two characters as raw bytes,
     * then parses the nine pairs at positions 2 to 19 as hex, giving 11 bytes. For the default
     * "0123456789ABCDEF" this gives '0', '1', 0x23, 0x45, 0x67, 0x89, 0xAB, 0xCD, 0xEF, 0x00,
     * 0x00. Characters past position 19 are ignored, and a pair that is not hex throws
     * NumberFormatException.
     */
    public byte[] getSnBytes(String sn) {
        while (sn.length() < 20) {
            sn = sn + "0";
        }

        byte[] res = new byte[11];
        res[0] = (byte) sn.charAt(0);
        res[1] = (byte) sn.charAt(1);
        for (int i = 1; i <= 9; i++) {
            String hex = sn.substring(i * 2, i * 2 + 2);
            int n = Integer.parseInt(hex, 16);
            res[i + 1] = (byte) n;
        }

        return res;
    }

    public boolean deinit() {
        Log.i(TAG, "deinit...");

        // Expects init to have set mBtAdapter; the library is terminated only while the adapter is
        // still on.
        if (mBtAdapter.isEnabled() == true) {
            LibBle.getInstance().terminate(BleConstant.GATT_SERVER);
        }

        mConnectedDevice = null;
        serialPortService = null;

        return true;
    }

    /**
     * Returns true once the bytes are handed to the serial port service; the write itself is not
     * checked. A non-null head selects the writeData overload that takes a flag.
     */
    public boolean send(String head, String originData) {
        byte[] out;

        if ((LibBle.getInstance().getBleConfig().getBitmap(BleConstant.GATT_CLIENT) & BLE_DATA_COMPRESS) == BLE_DATA_COMPRESS) {
            Log.i(TAG, "send: flag=" + head + " content=" + originData + " compress=" + true);
            // Encoded and compressed on this side, to match the uncompress-then-decode path in
            // dataCallback.
            out = Utils.compress(QimoDecoder.getInstance().encode(originData));
        } else {
            Log.i(TAG, "send: flag=" + head + " content=" + originData + " compress=" + false);
            out = originData.getBytes();
        }

        // Covers a failed encode or compress, and is checked before the connection so that case is
        // logged first.
        if (out == null) {
            Log.e(TAG, "[Error] send: out == null");
            return false;
        }

        if (mConnectedDevice == null || serialPortService == null) {
            Log.e(TAG, "[Error] send: No connection");
            return false;
        }

        if (head != null) {
            serialPortService.writeData(head, out);
        } else {
            serialPortService.writeData(out);
        }

        return true;
    }

    /**
     * @brief For BLE incoming communication.
     */
    private IServerDataCallback dataCallback = new IServerDataCallback() {
        @Override
        public void onDataSuccess(byte[] data) {
            // Null data is logged as zero bytes and then ignored.
            Log.i(TAG, "onDataSuccess: " + (data == null ? 0 : data.length) + " bytes received");
            if (data != null) {
                if ((LibBle.getInstance().getBleConfig().getBitmap(BleConstant.GATT_CLIENT) & BLE_DATA_COMPRESS) == BLE_DATA_COMPRESS) {
                    Log.i(TAG, "onDataSuccess: " + data.length + " bytes received. compress=" + true);
                    // Uses the same config bit as send, so both directions agree on whether
                    // compression is used.
                    mMediaRenderer.dispatchBleCommand(QimoDecoder.getInstance().decode(Utils.uncompress(data)));
                } else {
                    Log.i(TAG, "onDataSuccess: " + data.length + " bytes received. compress=" + false);
                    // Without compression the bytes are read as text in the default charset.
                    mMediaRenderer.dispatchBleCommand(new String(data));
                }
            }
        }

        @Override
        public void onDataFailure(BleException exception) {
            Log.i(TAG, "onDataFailure: exception = " + (exception == null ? "null" : exception.getDescription()));
        }
    };

    /**
     * @brief Handles of the BLE connection and disconnection.
     */
    private IServerConnectCallback connectCallback = new IServerConnectCallback() {
        @Override
        public void onConnectSuccess(BluetoothDevice device) {
            Log.i(TAG, "onConnectSuccess: name = " + device.getName() + ", address = " + device.getAddress());
            // Set before the send below, because send refuses to write while mConnectedDevice is
            // null.
            mConnectedDevice = device;
            // Tell the connected client its own address.
            send(null, "MAC#" + device.getAddress());

            //bit7 of byte[0] - 1=connected 0=disconnected.
            bleInfo[0] = (byte) (bleInfo[0] | 0x80);
            serialPortService.stopAdvertising();
            serialPortService.startAdvertising(bleInfo, connectCallback);
        }

        @Override
        public void onConnectFailure(BluetoothDevice device, BleException exception) {
            Log.i(TAG, "onConnectFailure: exception = " + (exception == null ? "null" : exception.getDescription()));
            // Clears the device, but advertising is not restarted and bleInfo keeps its current
            // flag.
            mConnectedDevice = null;
        }

        @Override
        public void onDisconnect(BluetoothDevice device) {
            Log.i(TAG, "onDisconnect: name = " + device.getName() + ", address = " + device.getAddress());
            mConnectedDevice = null;
            //bit7 of byte[0] - 1=connected 0=disconnected.
            bleInfo[0] = (byte) (bleInfo[0] & 0x7F);
            serialPortService.stopAdvertising();
            serialPortService.startAdvertising(bleInfo, connectCallback);
        }
    };
}
