/*
 * Splits outgoing byte arrays into a text header size:N followed by N slices, and rebuilds such a
 * stream on the receiving side. reassembleData takes one chunk at a time: a header resets the
 * state and later slices accumulate in receiveBuffer. It returns true once a message is complete,
 * and getReassembleBuffer then gives the bytes. The fields track one transfer, so each instance
 * follows one stream.
 */
package com.norlelor.libble.common;

import android.text.TextUtils;

import com.norlelor.libble.LibBle;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

public class BlePacket {

    private int splitIndex = 0;
    private int splitSize = 0;
    private int splitLength = LibBle.getInstance().getBleConfig().getSplitLength();
    private int bufferIndex = 0;
    private byte[] receiveBuffer;
    private byte[] reassembleBuffer;

    public Queue<byte[]> splitData(byte[] data) {
        Queue<byte[]> queue = new LinkedList<>();
        if (data != null) {
            // With splitLength 20, 45 bytes give header size:3, since ceil(45 / 20.0) is 3, then
            // slices of 20, 20 and 5 bytes. Empty data gives size:1 and one empty slice; null
            // gives an empty queue.
            if (data.length <= splitLength) {
                String str = "size:" + 1;
                queue.offer(str.getBytes());
            } else {
                String str = "size:" + (int) Math.ceil(data.length / (splitLength * 1.0));
                queue.offer(str.getBytes());
            }

            int index = 0;
            while (true) {
                byte[] temp = new byte[data.length - index];
                System.arraycopy(data, index, temp, 0, data.length - index);
                if (temp.length <= splitLength) {
                    byte[] slice = new byte[temp.length];
                    System.arraycopy(temp, 0, slice, 0, slice.length);
                    index += slice.length;
                    queue.offer(slice);
                } else {
                    byte[] slice = new byte[splitLength];
                    System.arraycopy(data, index, slice, 0, slice.length);
                    index += slice.length;
                    queue.offer(slice);
                }
                if (index >= data.length) {
                    break;
                }
            }
        }
        return queue;
    }

    public boolean reassembleData(byte[] data) {
        if (data == null) {
            return false;
        }
        String str = new String(data);
        if (str.startsWith("size:")) {
            String[] strArr = str.split("size:");
            // size:12 splits into an empty string and 12. Any chunk that decodes to size: followed
            // by digits counts as a header and resets the transfer in progress.
            if (strArr.length > 1 && !strArr[1].isEmpty() && TextUtils.isDigitsOnly(strArr[1])) {
                int size;
                try {
                    size = Integer.parseInt(strArr[1]);
                } catch (NumberFormatException e) {
                    // Digits too long for an int end up here and leave the earlier state
                    // untouched.
                    return false;
                }
                splitSize = size;
                receiveBuffer = new byte[splitLength];
                splitIndex = 0;
                bufferIndex = 0;
                return false;
            }
        }
        // Chunks arriving before any header, or after a message completed, are ignored.
        if (splitSize == 0) {
            return false;
        }
        synchronized (receiveBuffer) {
            // Computed in long so slice count times length cannot overflow; a chunk going past
            // that capacity discards the whole transfer.
            long capacity = (long) splitSize * splitLength;
            long required = (long) bufferIndex + data.length;
            if (required > capacity || required > Integer.MAX_VALUE) {
                splitSize = 0;
                bufferIndex = 0;
                return false;
            }
            if (required > receiveBuffer.length) {
                // Doubles the buffer, capped at capacity, but never below what this chunk needs.
                // In the 45-byte example it goes 20, 40, then 60 bytes for the final 5-byte slice.
                long grown = Math.min(Math.min(capacity, receiveBuffer.length * 2L), Integer.MAX_VALUE);
                receiveBuffer = Arrays.copyOf(receiveBuffer, (int) Math.max(required, grown));
            }
            System.arraycopy(data, 0, receiveBuffer, bufferIndex, data.length);
            bufferIndex += data.length;
            splitIndex++;
            if (splitIndex < splitSize) {
                // splitData makes only the last slice shorter than splitLength, so a short slice
                // ends the message even if fewer slices than announced arrived.
                if (data.length < splitLength) {
                    reassembleBuffer = new byte[bufferIndex];
                    System.arraycopy(receiveBuffer, 0, reassembleBuffer, 0, bufferIndex);
                    splitSize = 0;
                    bufferIndex = 0;
                    return true;
                } else {
                    return false;
                }
            } else {
                reassembleBuffer = new byte[bufferIndex];
                System.arraycopy(receiveBuffer, 0, reassembleBuffer, 0, bufferIndex);
                splitSize = 0;
                bufferIndex = 0;
                return true;
            }
        }
    }

    /**
     * Returns the field itself: the latest completed message, or null before the first one.
     */
    public byte[] getReassembleBuffer() {
        return reassembleBuffer;
    }
}
