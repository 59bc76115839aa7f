package com.norlelor.libble.utils;

/**
 * Hex text for logs, and bytes to an int.
 */
public class HexUtil {

    private static final char[] DIGITS_LOWER = "0123456789abcdef".toCharArray();

    /**
     * Lowercase hex, two digits per byte; null gives "".
     */
    public static String encodeHexStr(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(data.length * 2);
        for (byte b : data) {
            builder.append(DIGITS_LOWER[(b >> 4) & 0x0F]);
            builder.append(DIGITS_LOWER[b & 0x0F]);
        }
        return builder.toString();
    }

    /**
     * Little-endian, the order in which a BLE advertisement carries a company identifier: byte 0 is
     * the least significant. Takes at most the first 4 bytes.
     */
    public static int byteToInt(byte[] data) {
        int value = 0;
        for (int i = 0; i < data.length && i < 4; i++) {
            value |= (data[i] & 0xFF) << (8 * i);
        }
        return value;
    }
}
