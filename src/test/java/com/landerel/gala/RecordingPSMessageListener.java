/*
 * Stands in for the host UI in the module tests. Each callback goes through record, and tests read
 * the log back with names, last and count. These helpers and record are synchronized on the
 * listener, so callbacks from another thread see a consistent list. A value put in returns must
 * fit the method's cast: an Integer under onGetVolume works, but a Boolean there, or a null under
 * a method returning boolean, int or float, throws when it is cast or unboxed.
 */
package com.landerel.gala;

import android.view.Surface;

import com.landerel.gala.qimo.QimoExecutionResult;
import com.landerel.gala.util.MediaInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test listener: records every call (method name and arguments) in order and answers with the
 * value set in {@link #returns} under the method's name, else a default (onStart's result true).
 */
public class RecordingPSMessageListener implements PSMessageListener {

    /**
     * One recorded call: the method name and the arguments exactly as passed.
     */
    public static class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args;
        }

        /**
         * Throws ArrayIndexOutOfBoundsException when the call had fewer arguments.
         */
        public Object arg(int i) {
            return args[i];
        }

        @Override
        public String toString() {
            return name + Arrays.toString(args);
        }
    }

    /**
     * Calls in the order they arrived; returns maps a method name to the value that method should
     * answer.
     */
    public final List<Call> calls = new ArrayList<>();
    public final Map<String, Object> returns = new HashMap<>();

    /**
     * containsKey is used rather than a null check, so a null put in returns is answered as null
     * instead of falling back to the default.
     */
    private synchronized Object record(String name, Object defaultValue, Object... args) {
        calls.add(new Call(name, args));
        return returns.containsKey(name) ? returns.get(name) : defaultValue;
    }

    /** The names of the recorded calls, in order. */
    public synchronized List<String> names() {
        List<String> names = new ArrayList<>();
        for (Call call : calls) {
            names.add(call.name);
        }
        return names;
    }

    /** The last call of that name, or null. */
    public synchronized Call last(String name) {
        // Walks backwards from the end, so the first match is the most recent call.
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).name.equals(name)) {
                return calls.get(i);
            }
        }
        return null;
    }

    public synchronized int count(String name) {
        int count = 0;
        for (Call call : calls) {
            if (call.name.equals(name)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public QimoExecutionResult onStart(MediaInfo mediaInfo) {
        QimoExecutionResult result = new QimoExecutionResult();
        // The default is true, so every push succeeds unless a test puts false under onStart.
        result.result = (Boolean) record("onStart", true, mediaInfo);
        return result;
    }

    @Override
    public boolean onSetPlayList(List<MediaInfo> array, int index) {
        return (Boolean) record("onSetPlayList", true, array, index);
    }

    @Override
    public void onStop() {
        // No arguments are passed after the default, so the recorded args array is empty.
        record("onStop", null);
    }

    @Override
    public void onClickPlayback() {
        record("onClickPlayback", null);
    }

    @Override
    public void onPause() {
        record("onPause", null);
    }

    @Override
    public void onSeekTo(int position) {
        record("onSeekTo", null, position);
    }

    @Override
    public void onResume() {
        record("onResume", null);
    }

    @Override
    public int onGetDuration() {
        // Durations, positions and volumes answer 0 by default.
        return (Integer) record("onGetDuration", 0);
    }

    @Override
    public int onGetPosition() {
        return (Integer) record("onGetPosition", 0);
    }

    @Override
    public void onVolumeUp() {
        record("onVolumeUp", null);
    }

    @Override
    public void onVolumeDown() {
        record("onVolumeDown", null);
    }

    @Override
    public QimoExecutionResult onSetRes(String res) {
        QimoExecutionResult result = new QimoExecutionResult();
        result.result = (Boolean) record("onSetRes", true, res);
        return result;
    }

    @Override
    public void onSeekLeft() {
        record("onSeekLeft", null);
    }

    @Override
    public void onSeekRight() {
        record("onSeekRight", null);
    }

    @Override
    public Object controlCommand(String command, Object... args) {
        // The varargs array is stored as a single element, so arg(1) is the whole Object[] of
        // extra arguments.
        return record("controlCommand", null, command, args);
    }

    @Override
    public boolean onSetPlayMode(int mode) {
        return (Boolean) record("onSetPlayMode", true, mode);
    }

    @Override
    public boolean onGetMuteState() {
        return (Boolean) record("onGetMuteState", false);
    }

    @Override
    public boolean onSetVolume(int volume) {
        return (Boolean) record("onSetVolume", true, volume);
    }

    @Override
    public int onGetVolume() {
        return (Integer) record("onGetVolume", 0);
    }

    @Override
    public boolean onPlayNext() {
        return (Boolean) record("onPlayNext", true);
    }

    @Override
    public boolean onPlayLast() {
        return (Boolean) record("onPlayLast", true);
    }

    /**
     * A stop delay of 0 is answered unless a test sets one.
     */
    @Override
    public int onGetStopDelay() {
        return (Integer) record("onGetStopDelay", 0);
    }

    @Override
    public void onSetEpisodeExit(String first, String second) {
        record("onSetEpisodeExit", null, first, second);
    }

    @Override
    public void onSetDelayExit(long delay, String extra) {
        record("onSetDelayExit", null, delay, extra);
    }

    @Override
    public Surface onGetMirrorSurface() {
        // No surface by default.
        return (Surface) record("onGetMirrorSurface", null);
    }

    @Override
    public void onChangeMirrorSurfaceSize(int width, int height) {
        record("onChangeMirrorSurfaceSize", null, width, height);
    }

    @Override
    public void onSeekLeftContinuousStart() {
        record("onSeekLeftContinuousStart", null);
    }

    @Override
    public void onSeekRightContinuousStart() {
        record("onSeekRightContinuousStart", null);
    }

    @Override
    public void onSeekContinuousEnd() {
        record("onSeekContinuousEnd", null);
    }

    @Override
    public void onUpdateLyric(String lyric) {
        record("onUpdateLyric", null, lyric);
    }

    @Override
    public void onUpdateAudioInfo(MediaInfo.AudioInfo audioInfo) {
        record("onUpdateAudioInfo", null, audioInfo);
    }

    @Override
    public void onSetVideoSpeed(String speed) {
        record("onSetVideoSpeed", null, speed);
    }

    @Override
    public void onChangePictureSize(double first, double second, double third) {
        record("onChangePictureSize", null, first, second, third);
    }

    @Override
    public boolean onSetDolby(boolean dolby) {
        return (Boolean) record("onSetDolby", true, dolby);
    }

    @Override
    public void onSetRate(float rate) {
        record("onSetRate", null, rate);
    }

    @Override
    public float onGetRate() {
        // The rate defaults to 1.0f.
        return (Float) record("onGetRate", 1.0f);
    }

    @Override
    public boolean onChangeWatchTa(String first, String second) {
        return (Boolean) record("onChangeWatchTa", true, first, second);
    }

    @Override
    public String onSaveAudioAlbum(String name, ByteArrayOutputStream byteArrayOutputStream) {
        return (String) record("onSaveAudioAlbum", null, name, byteArrayOutputStream);
    }

    @Override
    public void onStoreImage(String name, ByteArrayOutputStream byteArrayOutputStream) {
        record("onStoreImage", null, name, byteArrayOutputStream);
    }
}
