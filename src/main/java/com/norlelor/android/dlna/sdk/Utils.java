/*
 * compress drains a Deflater into a growing buffer 1024 bytes at a time, and uncompress drains an
 * Inflater the same way until the stream's end. Each frees its native zlib state in a finally
 * block, so early returns and exceptions do not leave it allocated.
 */
package com.norlelor.android.dlna.sdk;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * zlib (java.util.zip Deflater / Inflater) compression of the BLE payloads. Both return null when
 * given null or, for uncompress, data that is not a whole zlib stream.
 */
public class Utils {
    private static final String TAG = "Utils";

    public static byte[] compress(byte[] data) {
        if (data == null) {
            return null;
        }
        Deflater deflater = new Deflater();
        try {
            deflater.setInput(data);
            deflater.finish();
            // The starting size is only a guess, because the stream grows as needed and a wrong
            // guess costs extra copying.
            ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 16);
            byte[] buffer = new byte[1024];
            // Once finish() has been called, deflate keeps producing output until the whole input
            // and the stream trailer are written, and then finished() turns true.
            while (!deflater.finished()) {
                int count = deflater.deflate(buffer);
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            deflater.end();
        }
    }

    public static byte[] uncompress(byte[] data) {
        if (data == null) {
            return null;
        }
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(data);
            // For example, 100 input bytes start a 216-byte buffer that grows if the output is
            // larger.
            ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2 + 16);
            byte[] buffer = new byte[1024];
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                // A zero count while input or a dictionary is needed means the stream stopped
                // before its end, and no more input or dictionary is ever given here. Without this
                // return the loop would spin forever on truncated data.
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    Log.e(TAG, "uncompress: incomplete data");
                    return null;
                }
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } catch (DataFormatException e) {
            Log.e(TAG, "uncompress: " + e);
            return null;
        } finally {
            inflater.end();
        }
    }
}
