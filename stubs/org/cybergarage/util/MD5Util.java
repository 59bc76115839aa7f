// Stand-in for org.cybergarage.util.MD5Util of the unserved org.cybergarage UPnP library: only the
// members that the kept code calls.
package org.cybergarage.util;

import java.security.MessageDigest;

public class MD5Util {

    /**
     * The lower-case hex MD5 of the first len bytes of data.
     */
    public static String getMd5(byte[] data, int len) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data, 0, Math.min(len, data.length));
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
