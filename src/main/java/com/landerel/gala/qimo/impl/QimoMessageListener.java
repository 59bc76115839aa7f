/*
 * Parses each phone-app message with Gson into a QimoInfo, picks the action by its control string
 * and calls the matching PSMessageListener method. Most controls then report a pingback through
 * LocalPingbackWrapper with the message's key. A push first registers the new MediaInfo with
 * PSResourceManager and then starts it, and sync returns PSCallbackInfoManager's phone info for
 * the current position. handleMessage yields a reply string, which onReceiveSendMessage appends to
 * the caller's buffer and QimoQuickMessageListener discards.
 */
package com.landerel.gala.qimo.impl;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.landerel.gala.PSCallbackInfoManager;
import com.landerel.gala.PSMessageListener;
import com.landerel.gala.PSResourceManager;
import com.landerel.gala.pingback.LocalPingbackWrapper;
import com.landerel.gala.qimo.QimoExecutionResult;
import com.landerel.gala.qimo.QimoInfo;
import com.landerel.gala.util.CommonUtil;
import com.landerel.gala.util.MediaInfo;
import com.norlelor.android.dlna.sdk.mediarenderer.GalaDLNAListener;

import java.util.List;

/**
 * Handles the phone app's messages ({"type":"control","control":...,"value":{...}}): a push or a
 * remote control goes to the PSMessageListener, a pingback is queued, and the reply is written
 * into outArg: the phone info for sync, otherwise {"result":true|false}.
 */
public class QimoMessageListener implements GalaDLNAListener {

    private static final String TAG = "QimoMessageListener";

    private static final String RESULT_TRUE = "{\"result\":true}";
    private static final String RESULT_FALSE = "{\"result\":false}";

    private PSMessageListener mBaseListener;
    /**
     * One Gson instance serves every message; no field holds per-message state.
     */
    private Gson mGson = new Gson();

    public QimoMessageListener(PSMessageListener baseListener) {
        mBaseListener = baseListener;
    }

    @Override
    public void onReceiveSendMessage(int what, String message, StringBuffer outArg) {
        Log.d(TAG, "onReceiveSendMessage what=" + what + ", message=" + message);
        String reply = handleMessage(message);
        Log.d(TAG, "reply: " + reply);
        // A null buffer means no reply is wanted; the message is still handled.
        if (outArg != null) {
            outArg.append(reply);
        }
    }

    /**
     * Returns the reply. A message that cannot be parsed, an unknown control, or an exception
     * from the player gives {"result":false}.
     */
    String handleMessage(String message) {
        QimoInfo info;
        try {
            // Malformed JSON throws here; null or empty input gives a null info, which the check
            // just below catches.
            info = mGson.fromJson(message, QimoInfo.class);
        } catch (Exception e) {
            Log.d(TAG, "parse message excp", e);
            return RESULT_FALSE;
        }
        if (info == null || TextUtils.isEmpty(info.control)) {
            Log.d(TAG, "no control in message");
            return RESULT_FALSE;
        }
        // A message without a value still runs its control against an all-null Value, so a pause
        // works with no value and its pingback gets a null key.
        QimoInfo.Value value = info.value != null ? info.value : new QimoInfo.Value();
        try {
            // Exceptions from the player or the converters end here as {"result":false}, so the
            // phone still gets an answer.
            return handleControl(info.control, value);
        } catch (Exception e) {
            Log.d(TAG, "control " + info.control + " excp", e);
            return RESULT_FALSE;
        }
    }

    private String handleControl(String control, QimoInfo.Value value) {
        String key = value.key;
        // Controls whose player call returns nothing, such as pause or rate, always answer true.
        boolean result = true;
        switch (control) {
            case "push":
                // Returns directly because push sends its own pingbacks and builds its own reply.
                return push(value);
            case "pushlist":
                result = pushList(value);
                break;
            case "pause":
                mBaseListener.onPause();
                LocalPingbackWrapper.pingbackPause(key);
                break;
            case "resume":
                mBaseListener.onResume();
                LocalPingbackWrapper.pingbackResume(key);
                break;
            case "seek":
                // The position is read before seeking, so the pingback records both the old and
                // the new one, e.g. from 30000 to 90000.
                int from = mBaseListener.onGetPosition();
                // value.position stays 0 when the message omits it, so a bare seek goes to the
                // start.
                mBaseListener.onSeekTo(value.position);
                LocalPingbackWrapper.pingbackSeek(key, String.valueOf(from),
                        String.valueOf(value.position));
                break;
            case "stop":
                mBaseListener.onStop();
                LocalPingbackWrapper.pingbackStop(key);
                break;
            case "left":
                mBaseListener.onSeekLeft();
                LocalPingbackWrapper.pingbackSeekLeft(key);
                break;
            case "right":
                mBaseListener.onSeekRight();
                LocalPingbackWrapper.pingbackSeekRight(key);
                break;
            case "click":
                mBaseListener.onClickPlayback();
                LocalPingbackWrapper.pingbackClick(key);
                break;
            case "volumeup":
                mBaseListener.onVolumeUp();
                LocalPingbackWrapper.pingbackVolumeUp(key);
                break;
            case "volumedown":
                mBaseListener.onVolumeDown();
                LocalPingbackWrapper.pingbackVolumeDown(key);
                break;
            case "setvolume":
                result = mBaseListener.onSetVolume(value.volume);
                LocalPingbackWrapper.pingbackSetVolume(key);
                break;
            case "res":
                // A null QimoExecutionResult from onSetRes counts as failure.
                result = isSuccess(mBaseListener.onSetRes(value.res));
                LocalPingbackWrapper.pingbackQuality(key, value.res);
                break;
            case "rate":
                mBaseListener.onSetRate(value.rate);
                LocalPingbackWrapper.pingbackRate(key, String.valueOf(value.rate));
                break;
            case "next":
                result = mBaseListener.onPlayNext();
                LocalPingbackWrapper.pingbackNext(key);
                break;
            case "previous":
                result = mBaseListener.onPlayLast();
                LocalPingbackWrapper.pingbackPrevious(key);
                break;
            // Unlike the other controls, playmode and pushlist send no pingback.
            case "playmode":
                result = mBaseListener.onSetPlayMode(value.mode);
                break;
            case "sync":
                // sync answers with the phone info instead of a result object, built for the
                // position just read.
                return PSCallbackInfoManager.getInstance().getPhoneInfo(
                        mBaseListener.onGetPosition());
            default:
                Log.d(TAG, "unknown control: " + control);
                return RESULT_FALSE;
        }
        return result ? RESULT_TRUE : RESULT_FALSE;
    }

    /**
     * A picture push when picture is set, a net video when url is set, else a gala video.
     */
    private String push(QimoInfo.Value value) {
        MediaInfo mediaInfo;
        // picture wins over url: a message with both is treated as a picture push.
        if (value.picture != null) {
            mediaInfo = CommonUtil.transformGalaPicture(value);
        } else if (!TextUtils.isEmpty(value.url)) {
            mediaInfo = CommonUtil.transformNetVideo(value);
        } else {
            mediaInfo = CommonUtil.transformGalaVideo(value);
        }
        PSResourceManager.getInstance().addResource(mediaInfo);
        // The resource is registered before onStart, so it is known even if the player refuses it.
        boolean result = isSuccess(mBaseListener.onStart(mediaInfo));
        // setR is given the session before either push pingback is sent.
        LocalPingbackWrapper.setR(value.session);
        if (result) {
            LocalPingbackWrapper.pingbackPushSuccess(value.key);
        } else {
            LocalPingbackWrapper.pingbackPushFailure("1", value.key);
        }
        return result ? RESULT_TRUE : RESULT_FALSE;
    }

    /**
     * The list is a net list when its first item has a url.
     */
    private boolean pushList(QimoInfo.Value value) {
        List<MediaInfo> list;
        // Only the first item decides, so a mixed list is converted wholly as net or wholly as
        // gala videos; an empty list takes the gala path.
        if (!value.list.isEmpty() && !TextUtils.isEmpty(value.list.get(0).url)) {
            list = CommonUtil.transformNetVideoList(value.list);
        } else {
            list = CommonUtil.transformGalaVideoList(value.list);
        }
        // value.index is passed as it is, and is 0 when the message omits it.
        return mBaseListener.onSetPlayList(list, value.index);
    }

    private static boolean isSuccess(QimoExecutionResult result) {
        return result != null && result.result;
    }
}
