package com.norlelor.multiscreen.dmr.util;

import com.norlelor.multiscreen.dmr.IGalaMSExpand;
import com.norlelor.multiscreen.dmr.model.MSMessage;

/**
 * Sends key codes to the UI. The codes are the module's own, the same ones PSListenerImpl sends
 * for the phone's controls; the home key has none of its own until the host sets it.
 */
public class MSKeyUtils {
    public static final short KEY_LEFT = 2;
    public static final short KEY_RIGHT = 3;
    public static final short KEY_PLAYBACK = 50;
    public static final short KEY_VOLUME_UP = 55;
    public static final short KEY_VOLUME_DOWN = 56;

    private static volatile short sHomeKeyCode = 0;

    public static void setHomeKeyCode(short keyCode) {
        sHomeKeyCode = keyCode;
    }

    public static short getKeyCode(MSMessage.KeyKind keyKind) {
        switch (keyKind) {
            case LEFT:
                return KEY_LEFT;
            case RIGHT:
                return KEY_RIGHT;
            case PLAYBACK:
                return KEY_PLAYBACK;
            case VOLUME_UP:
                return KEY_VOLUME_UP;
            case VOLUME_DOWN:
                return KEY_VOLUME_DOWN;
            case HOME:
            default:
                return sHomeKeyCode;
        }
    }

    /**
     * Dropped when no UI callback is registered.
     */
    public void send(short keyCode, IGalaMSExpand iGalaMS) {
        MSLog.log("send key " + keyCode, MSLog.LogType.MS_FROM_PHONE);
        if (iGalaMS != null) {
            iGalaMS.onKeyChanged(keyCode);
        }
    }
}
