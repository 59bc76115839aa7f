/*
 * Checks that MediaRenderer's BLE module advertises, accepts phone commands over a GATT server,
 * replies, and stops. Three shadows make this visible under Robolectric. RecordingAdvertiser keeps
 * the last advertisement in static fields, NotifyingGattServer queues every notification and
 * reports it as sent, and RefusingAdapter can refuse to turn Bluetooth on. The test plays the
 * phone: write slices data with BlePacket onto the RX characteristic, nextNotifiedPacket
 * reassembles the replies, and advertised flattens the manufacturer data so it can be compared
 * with an expected byte array. setUp resets the shadow state that the assertions read.
 */
package com.norlelor.android.dlna.sdk.mediarenderer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertisingSetCallback;
import android.bluetooth.le.AdvertisingSetParameters;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.PeriodicAdvertisingParameters;
import android.content.Context;
import android.os.Handler;

import com.norlelor.android.dlna.sdk.QimoDecoder;
import com.norlelor.android.dlna.sdk.Utils;
import com.norlelor.libble.LibBle;
import com.norlelor.libble.common.BlePacket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothGattServer;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BleModuleTest.RecordingAdvertiser.class, BleModuleTest.NotifyingGattServer.class,
        BleModuleTest.RefusingAdapter.class})
public class BleModuleTest {
    private static final UUID SERVICE_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID RX_CHAR_UUID = UUID.fromString("00002a06-0000-1000-8000-00805f9b34fb");

    /** Records what the legacy startAdvertising hands on (Robolectric keeps only the data of other paths). */
    @Implements(BluetoothLeAdvertiser.class)
    public static class RecordingAdvertiser extends ShadowBluetoothLeAdvertiser {
        /**
         * These fields are static so the test can read what the module last advertised. setUp
         * clears only advertiseData.
         */
        static AdvertisingSetParameters parameters;
        static AdvertiseData advertiseData;
        static AdvertiseData scanResponse;

        @Implementation
        protected void startAdvertisingSet(AdvertisingSetParameters parameters, AdvertiseData advertiseData,
                AdvertiseData scanResponse, PeriodicAdvertisingParameters periodicParameters,
                AdvertiseData periodicData, int duration, int maxExtendedAdvertisingEvents,
                BluetoothGattServer gattServer, AdvertisingSetCallback callback, Handler handler) {
            RecordingAdvertiser.parameters = parameters;
            RecordingAdvertiser.advertiseData = advertiseData;
            RecordingAdvertiser.scanResponse = scanResponse;
        }
    }

    /** Records notifications (not shadowed by Robolectric) and reports each one sent. */
    @Implements(BluetoothGattServer.class)
    public static class NotifyingGattServer extends ShadowBluetoothGattServer {
        /**
         * A blocking queue, so that nextNotifiedPacket can wait up to five seconds for a slice
         * that is sent from another thread.
         */
        static final BlockingQueue<byte[]> notified = new LinkedBlockingQueue<>();

        @Implementation
        protected int notifyCharacteristicChanged(BluetoothDevice device, BluetoothGattCharacteristic characteristic,
                boolean confirm, byte[] value) {
            // Stores a copy, so later writes to the caller's array do not change the recorded
            // slice.
            notified.add(value.clone());
            BluetoothGattServerCallback callback = getGattServerCallback();
            // Reports the send as complete with status 0 inside the same call, before
            // notifyCharacteristicChanged returns.
            callback.onNotificationSent(device, 0);
            return BluetoothStatusCodes.SUCCESS;
        }
    }

    /** Refuses to turn Bluetooth on while refuse is set, as a platform that does not let the app. */
    @Implements(BluetoothAdapter.class)
    public static class RefusingAdapter extends ShadowBluetoothAdapter {
        static boolean refuse;

        @Implementation
        protected boolean enable() {
            // When refuse is set, the check short-circuits before super.enable, so the shadow
            // adapter's state stays untouched.
            return !refuse && super.enable();
        }
    }

    private Application app;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Grants both permissions, so that any check of them made by the module's Bluetooth calls
        // succeeds.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The shadows keep their state in statics that outlive a test, so they are reset here.
        NotifyingGattServer.notified.clear();
        RecordingAdvertiser.advertiseData = null;
        RefusingAdapter.refuse = false;
    }

    @Test
    public void bleModuleAdvertisesTakesCommandsRepliesAndStops() throws Exception {
        MediaRenderer renderer = new MediaRenderer(1, 0);
        List<String> received = new ArrayList<>();
        // Records each message with its what code and answers with a fixed JSON result, which the
        // module has to send back to the phone.
        renderer.setGalaDLNAListener((what, message, outArg) -> {
            received.add(what + " " + message);
            outArg.append("{\"result\":true}");
        });

        // The arguments 1 and 2 become the first two bytes of the advertised data, and 0x01020304
        // becomes the four bytes 1, 2, 3, 4. The 11 serial bytes and the name follow.
        assertTrue(renderer.startBleModule(app, 1, 2, 0x01020304, "Living Room"));

        byte[] sn = {'0', '1', 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF, 0, 0};
        byte[] info = concat(new byte[]{1, 2, 1, 2, 3, 4}, sn, "Living Room".getBytes());
        assertArrayEquals(info, advertised());
        assertTrue(RecordingAdvertiser.parameters.isConnectable());
        // Starting the module also renames the adapter.
        assertEquals("DSG", adapter.getName());

        // LibBle holds the GATT server, so the test reaches it through that singleton in order to
        // act as a connecting phone.
        BluetoothGattServer server = LibBle.getInstance().getDeviceAdvertise().getGattServer();
        BluetoothDevice phone = adapter.getRemoteDevice("11:22:33:44:55:66");
        shadowOf(server).notifyConnection(phone);
        // The first thing a new connection receives is "MAC#" followed by the phone's address.
        assertEquals("MAC#11:22:33:44:55:66", new String(nextNotifiedPacket()));
        // While a phone is connected, the low byte of the first company id changes from 1 to 0x81,
        // and the advertisement stops being connectable.
        info[0] = (byte) 0x81;
        assertArrayEquals(info, advertised());
        assertFalse(RecordingAdvertiser.parameters.isConnectable());

        // Before any handshake: plain text both ways.
        String json = "{\"type\":\"control\",\"control\":\"pause\",\"value\":{\"key\":\"k1\"}}";
        // Before any handshake, the JSON goes in as plain text and the listener's answer comes
        // back as plain text.
        write(server, phone, json.getBytes());
        assertEquals("{\"result\":true}", new String(nextNotifiedPacket()));

        // The client's handshake asks for compression; it is not a message.
        write(server, phone, "LIBBLE#HANDSHAKE#1".getBytes());
        // After the handshake, the payload is encoded with QimoDecoder and then compressed, and
        // the reply must be uncompressed and then decoded, in the reverse order.
        write(server, phone, Utils.compress(QimoDecoder.getInstance().encode(json)));
        assertEquals("{\"result\":true}",
                QimoDecoder.getInstance().decode(Utils.uncompress(nextNotifiedPacket())));
        // Both messages reach the listener with what code 4, and the handshake does not appear
        // among them.
        assertEquals(List.of("4 " + json, "4 " + json), received);

        // On disconnection, the byte goes back to 1 and the advertisement becomes connectable
        // again.
        shadowOf(server).notifyDisconnection(phone);
        info[0] = 1;
        assertArrayEquals(info, advertised());
        assertTrue(RecordingAdvertiser.parameters.isConnectable());

        assertTrue(renderer.stopBleModule());
        // Stopping leaves no advertisement request and closes the GATT server.
        assertEquals(0, shadowOf(adapter.getBluetoothLeAdvertiser()).getAdvertisementRequestCount());
        assertTrue(shadowOf(server).isClosed());

        // a one-byte name: the data is split, the second company id padded with a zero
        assertTrue(renderer.startBleModule(app, 1, 2, 0x01020304, "T"));
        // info runs to 28 bytes (6 + 11 + 11). With the name "T", the output is its first 17 bytes
        // followed by 'T' and a zero byte, 19 bytes in all.
        assertArrayEquals(concat(Arrays.copyOf(info, 17), new byte[]{'T', 0}), advertised());
        assertTrue(renderer.stopBleModule());
    }

    @Test
    public void startFailsWithoutAdvertisingSupportOrWhenBluetoothIsRefused() throws Exception {
        // Without multiple-advertisement support, startBleModule returns false.
        shadowOf(adapter).setIsMultipleAdvertisementSupported(false);
        assertFalse(new MediaRenderer(1, 0).startBleModule(app, 1, 2, 0, "TV"));

        RefusingAdapter.refuse = true;
        // The refused start runs on a daemon thread and is awaited for at most five seconds. A
        // start that blocks therefore fails on a timeout instead of stopping the run, and the
        // thread cannot keep the JVM alive.
        FutureTask<Boolean> start = new FutureTask<>(() -> new MediaRenderer(1, 0).startBleModule(app, 1, 2, 0, "TV"));
        Thread thread = new Thread(start);
        thread.setDaemon(true);
        thread.start();
        assertFalse(start.get(5, TimeUnit.SECONDS));
    }

    // The advertised manufacturer fields in the order they go on air: company id (little-endian),
    // then data, first the advertisement, then the scan response.
    private static byte[] advertised() {
        // Either AdvertiseData may be null and is then skipped, so an advertisement without a scan
        // response still compares.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (AdvertiseData data : new AdvertiseData[]{RecordingAdvertiser.advertiseData, RecordingAdvertiser.scanResponse}) {
            if (data == null) {
                continue;
            }
            for (int i = 0; i < data.getManufacturerSpecificData().size(); i++) {
                int id = data.getManufacturerSpecificData().keyAt(i);
                // The low byte of the company id is written first, then the high byte. An id of
                // 0x0201 comes out as 1, 2.
                out.write(id & 0xFF);
                out.write((id >> 8) & 0xFF);
                out.writeBytes(data.getManufacturerSpecificData().valueAt(i));
            }
        }
        return out.toByteArray();
    }

    // Writes like the phone: BlePacket slices of 20 bytes to the RX characteristic.
    private static void write(BluetoothGattServer server, BluetoothDevice phone, byte[] data) {
        BluetoothGattCharacteristic rx = server.getService(SERVICE_UUID).getCharacteristic(RX_CHAR_UUID);
        // splitData returns the slices in order, and each is checked against the 20-byte limit
        // before it is delivered as a write request.
        Queue<byte[]> slices = new BlePacket().splitData(data);
        for (byte[] slice : slices) {
            assertTrue(slice.length <= 20);
            shadowOf(server).notifyOnCharacteristicWriteRequest(phone, 0, rx, false, false, 0, slice);
        }
    }

    private static byte[] nextNotifiedPacket() throws InterruptedException {
        // A fresh BlePacket for each call, so reassembly never carries slices over from the
        // previous reply.
        BlePacket packet = new BlePacket();
        while (true) {
            // Waits up to five seconds for each slice. A null result means nothing was sent, and
            // the assertion fails with "no notification".
            byte[] slice = NotifyingGattServer.notified.poll(5, TimeUnit.SECONDS);
            assertNotNull("no notification", slice);
            // reassembleData returns true once the last slice of a packet is in, and the whole
            // packet is then taken from the buffer.
            if (packet.reassembleData(slice)) {
                return packet.getReassembleBuffer();
            }
        }
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }
}
