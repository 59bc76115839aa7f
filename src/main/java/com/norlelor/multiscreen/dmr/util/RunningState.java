/*
 * Holds one process-wide static flag for phone connection, starting false.
 */
package com.norlelor.multiscreen.dmr.util;

public class RunningState {
    public static boolean isPhoneConnected = false;
}
