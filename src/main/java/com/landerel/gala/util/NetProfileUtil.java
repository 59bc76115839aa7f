package com.landerel.gala.util;

import android.content.Context;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Finds the IPv4 address the service is published on.
 */
public class NetProfileUtil {
    private static final String TAG = "NetProfileUtil";

    /**
     * {address, interface name} of the first interface that is up, not loopback and has an IPv4
     * address; null when there is none.
     */
    public static String[] getIp(Context context) {
        try {
            for (NetworkInterface networkInterface
                    : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.isLoopback()) {
                    continue;
                }
                String[] ip = getIp(networkInterface);
                if (ip != null) {
                    return ip;
                }
            }
        } catch (SocketException e) {
            Log.d(TAG, "getIp excp", e);
        }
        Log.d(TAG, "no usable interface");
        return null;
    }

    /**
     * {address, interface name} of the named interface (loopback too) when it is up and has an
     * IPv4 address; null otherwise.
     */
    public static String[] getIp(Context context, String interfaceName) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
            if (networkInterface != null) {
                return getIp(networkInterface);
            }
        } catch (SocketException e) {
            Log.d(TAG, "getIp excp", e);
        }
        Log.d(TAG, "no usable interface " + interfaceName);
        return null;
    }

    private static String[] getIp(NetworkInterface networkInterface) throws SocketException {
        if (!networkInterface.isUp()) {
            return null;
        }
        for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
            if (address instanceof Inet4Address) {
                return new String[]{address.getHostAddress(), networkInterface.getName()};
            }
        }
        return null;
    }
}
