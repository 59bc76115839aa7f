// Stand-in for members of the org.cybergarage UPnP library (not served from Maven Central) that
// the kept code calls: byte helpers used by BleControllerServer.
package org.cybergarage.util;

public final class StringUtil {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static String toHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(data.length * 2);
        for (byte b : data) {
            builder.append(HEX_DIGITS[(b >> 4) & 0x0F]);
            builder.append(HEX_DIGITS[b & 0x0F]);
        }
        return builder.toString();
    }

    // Big-endian: the most significant byte first.
    public static byte[] intToBytes(int value) {
        return new byte[]{
                (byte) ((value >> 24) & 0xFF),
                (byte) ((value >> 16) & 0xFF),
                (byte) ((value >> 8) & 0xFF),
                (byte) (value & 0xFF)
        };
    }

    public static byte[] byteMerger(byte[] first, byte[] second) {
        byte[] result = new byte[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
