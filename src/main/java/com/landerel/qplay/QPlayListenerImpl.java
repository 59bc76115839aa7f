/*
 * Receives QPlay queue actions and standard DLNA transport actions from the renderer SDK, keeps
 * the current queue in a TracksMetaDataList, and turns each action into a string command sent
 * through QPlayController. SetAVTransportURI records the queue ID and marks a new media, so the
 * next Play or TRACK_NR Seek starts the player on the track at nextPlayIndex and then pushes the
 * queue size, next index and play mode with "setNextMedia". Queue-editing actions return "718"
 * unless their queue ID equals the one last recorded. The player reports back through onPlaying,
 * onPaused and onStoped, which update the AVTransport state. A Handler runs the delayed player
 * exit after Stop and records the last twenty action descriptions.
 */
package com.landerel.qplay;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.norlelor.android.dlna.sdk.mediarenderer.DlnaMediaModel;
import com.norlelor.android.dlna.sdk.mediarenderer.MediaRenderer;
import com.norlelor.android.dlna.sdk.mediarenderer.QPlayListener;
import com.norlelor.android.dlna.sdk.mediarenderer.StandardDLNAListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.landerel.dlna.DlnaUtils;
import com.landerel.gala.qimo.impl.QPlayController;
import com.landerel.qimo.QimoHelper;
import com.landerel.utils.CONSTANTS;
import org.apache.commons.text.StringEscapeUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

public class QPlayListenerImpl implements QPlayListener, StandardDLNAListener {
    private static final String TAG = "QPlay";
    /**
     * One second between a Stop and the player exit; a Play that arrives within this window
     * cancels the exit.
     */
    private static final long DELAY_EXIT_TIME = 1 * 1000;
    /**
     * Message codes handled by QPlayHandler.
     */
    private static final int WHAT_STOP_PLAYER = 0;
    private static final int WHAT_COLLECT_CMD = 1;

    /**
     * Shared instance, created by the first getInstance call.
     */
    private static QPlayListenerImpl mThis;

    /**
     * Must be set through setController before any action that sends a command, or those calls
     * throw NullPointerException.
     */
    private QPlayController mQPlayController;

    /**
     * Track last started successfully; it is used to report playback state and to find
     * curAudioIndex again after the queue is replaced.
     */
    private QPlayTrack mCurTrack;
    private TracksMetaDataList mCurTrackList;
    /**
     * Queue ID taken from SetAVTransportURI; it stays empty until then, so queue edits that carry
     * a non-empty ID are answered with "718".
     */
    private String mCurQueueID = "";
    /**
     * Zero-based position of the current track in mCurTrackList; it is reported to the SDK as
     * curAudioIndex + 1.
     */
    private int curAudioIndex;
    /**indicate whether need restart a media*/
    private boolean mIsNewMedia = true;

    /**
     * Mode sent to the controller with every "setNextMedia"; audioContinued also uses it to
     * advance the index.
     */
    private CONSTANTS.PlayMode mode = CONSTANTS.PlayMode.NORMAL;

    /**
     * HTML escaping is disabled so characters such as < and & in track metadata stay literal in
     * the JSON replies.
     */
    private Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private static final int CMD_MAX_VALUE = 20;
    /**
     * Holds recent action descriptions with timestamps; it is filled only on the handler's thread.
     */
    private ArrayList<String> mCmdBuf;

    /**
     * Zero-based index of the track to start next; only a TRACK_NR seek changes it, so it
     * otherwise keeps its last value, starting at 0.
     */
    private int nextPlayIndex = 0;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates this
     * instance.
     */
    private QPlayHandler handler = new QPlayHandler(this);

    public void setController(QPlayController qPlayController){
        mQPlayController = qPlayController;
    }

    public static synchronized QPlayListenerImpl getInstance() {
        if (mThis == null) {
            mThis = new QPlayListenerImpl();
        }

        return mThis;
    }

    public QPlayListenerImpl() {
        mCmdBuf = new ArrayList<String>();
        mCurTrackList = new TracksMetaDataList();
    }

    /* QPLAY SDK ACTION INTERFACE */
    @Override
    public String onGetMaxTracksReceived() {
        Log.d(TAG, "onGetMaxTracksReceived");
        // Reports no practical limit on queue length.
        return String.valueOf(Integer.MAX_VALUE);
    }

    @Override
    public synchronized String onGetTracksCountReceived() {
        Log.d(TAG, "onGetTracksCountReceived");
        return String.valueOf(mCurTrackList.TracksMetaData.size());
    }

    @Override
    public synchronized String onGetTracksInfoReceived(String startingIndex, String numberOfTracks) {
        onCollectInfo("GetTracksInfo startingIndex:" + startingIndex + "|numberOdTracks:" + numberOfTracks);
        Log.d(TAG, "onGetTracksInfoReceived: " + startingIndex + "numberOfTracks: " + numberOfTracks);
        // QPlay indexes start at 1, so startingIndex "1" with numberOfTracks "5" becomes get(0,
        // 5); a numberOfTracks of "-1" returns every track from the start onward, and non-numeric
        // input throws NumberFormatException.
        int starting = Integer.parseInt(startingIndex) - 1;
        int number = Integer.parseInt(numberOfTracks);
        return gson.toJson(mCurTrackList.get(starting, number));
    }

    @Override
    public synchronized String onInsertTracksReceived(String queueID, String startingIndex,
                                                         String tracksData) {
        onCollectInfo("InsertTracks queueID:" + queueID + "|startingIndex:" + startingIndex);
        Log.d(TAG, "onInsertTracksReceived: " + queueID + " startingIndex: " + startingIndex
                + " tracksData: " + tracksData);
        if (!mCurQueueID.equals(queueID)) {
            return "718";//QueueID异常
        }
        // Converts the 1-based index to a list position; for example, "4" on a 3-track queue gives
        // 3, which appends.
        int starting = Integer.parseInt(startingIndex) - 1;
        int tracksCount = 0;
        if (!TextUtils.isEmpty(tracksData)) {
            TracksMetaDataList tracks = gson.fromJson(tracksData, TracksMetaDataList.class);
            // insert returns the queue length before inserting, or 0 when the position is out of
            // range, and that number is the reply.
            tracksCount = mCurTrackList.insert(tracks, starting);
        }
        return String.valueOf(tracksCount);
    }

    @Override
    public void onQPlayAuthReceived(String authInfo) {
        Log.d(TAG, "onQPlayAuthReceived: " + authInfo);
    }

    @Override
    public synchronized String onRemoveTracksReceived(String queueID, String startingIndex, String numberOfTracks) {
        onCollectInfo("RemoveTracks queueID:" + queueID + "|startingIndex:" + startingIndex + "|numberOfTracks:" + numberOfTracks);
        Log.d(TAG, "onRemoveTracksReceived: " + queueID + " startingIndex: " + startingIndex
        + " numberOfTracks: " + numberOfTracks);
        if (!mCurQueueID.equals(queueID)) {
            return "718";//QueueID异常
        }
        int starting = Integer.parseInt(startingIndex) - 1;
        int number = Integer.parseInt(numberOfTracks);
        // The reply is the number actually removed; for example, with 5 tracks, startingIndex "2"
        // and numberOfTracks "10" remove the 4 tracks at positions 1 to 4.
        return String.valueOf(mCurTrackList.remove(starting, number));
    }

    @Override
    public void onSetNetworkReceived(String ssid, String ip, String bssid, String RSSI) {
        Log.d(TAG, "onSetNetworkReceived: " + ssid + " ip: " + ip + " bssid: " + bssid
                + " RSSI: " + RSSI);
    }

    @Override
    public synchronized String onSetTracksInfoReceived(String queueID, String startIndex, String nextIndex, String tracksData) {
        onCollectInfo("SetTracksInfo queueID:" + queueID + "|startIndex:" + startIndex + "|nextIndex:" + nextIndex);

        Log.d(TAG, "onSetTracksInfoReceived: " + queueID + " startIndex: " + startIndex
                        + " nextIndex: " + nextIndex + " TracksData: " + tracksData);
        if (!mCurQueueID.equals(queueID)) {
            return "718";//QueueID异常
        }
        int tracksCount = 0;
        if (!TextUtils.isEmpty(tracksData)) {
            // A startIndex of "-1" becomes -2, which set treats as replacing the whole queue; any
            // other value replaces the single track at that position.
            int start = Integer.parseInt(startIndex) - 1;
            int next = Integer.parseInt(nextIndex) - 1;
            TracksMetaDataList tracks = gson.fromJson(tracksData, TracksMetaDataList.class);
            int length = tracks.TracksMetaData.size();
            // Clamps to the first received track when the index falls outside them; for example,
            // nextIndex "0" becomes -1 and then 0.
            next = (next < 0 || next > length - 1) ? 0 : next;
            tracksCount = mCurTrackList.set(tracks, start, next);
            int size = mCurTrackList.size();
            if (size > 0) {
                // Resends the new queue size, next index and mode so the controller's auto-advance
                // matches the new list.
                mQPlayController.controlCommand("setNextMedia", size, next, mode);
                if (mCurTrack != null) {
                    // Finds the playing track again by songID; the result is -1 if the new queue
                    // no longer contains it.
                    curAudioIndex = mCurTrackList.indexOf(mCurTrack);
                }
            }
        }
        return String.valueOf(tracksCount);
    }

    @Override
    public void Next(int instanceId) {
        Log.d(TAG, "Next: " + instanceId);

    }

    @Override
    public synchronized void Pause(int instanceId) {
        onCollectInfo("Pause");
        Log.d(TAG, "Pause: " + instanceId);
        // 发送Pause
        mQPlayController.controlCommand("Pause");
    }

    @Override
    public synchronized void Play(int instanceId, String speed) {
        onCollectInfo("Play speed:" + speed);
        Log.d(TAG, "Play: " + instanceId + "speed: " + speed);

        // A pending delayed exit means a recent Stop left the player open, so the controller is
        // told it can resume at once.
        boolean playImmediately = handler.hasMessages(WHAT_STOP_PLAYER);

        //收到新指令，取消延迟退出播放器
        handler.removeMessages(WHAT_STOP_PLAYER);
        // After SetAVTransportURI, the first Play starts the track at nextPlayIndex instead of
        // resuming the current one.
        if (!mIsNewMedia) {
            //正常播放
            mQPlayController.controlCommand("Play", playImmediately);
        } else {
            startPlayNewMedia();
            mIsNewMedia = false;
        }
    }

    @Override
    public void Previous(int instanceId) {
        Log.d(TAG, "Previous: " + instanceId);
    }

    @Override
    public synchronized void Seek(int instanceId, int unit, String target) {
        onCollectInfo("Seek seekMode:" + unit + "|command:" + target);
        Log.d(TAG, "Seek.command: " + target);
        if (target.startsWith("TRACK_NR")) {
            // Skips the eight-character prefix and one separator character, so a target ending in
            // 3 gives trackNumber 3 and nextPlayIndex 2.
            int trackNumber = Integer.parseInt(target.substring(9));
            //1,2,3... based 1
            if (trackNumber <= 0) {
                nextPlayIndex = 0;
            } else if (trackNumber > mCurTrackList.size()) {
                Log.e(TAG, "getMediaIndex outOfBounds, index: " + trackNumber + " of " + mCurTrackList.size());
                // Clamps to the last track; on an empty queue this gives -1, which
                // startPlayNewMedia rejects.
                nextPlayIndex = mCurTrackList.size() - 1;
            } else {
                nextPlayIndex = trackNumber - 1;
            }
            startPlayNewMedia();
            // The flag is cleared even when startPlayNewMedia returned early without starting
            // anything.
            mIsNewMedia = false;
        } else if (target.startsWith("REL_TIME")) {
            int position = 0;
            try {
                // If the time cannot be parsed, the seek is dropped and playback is left
                // unchanged.
                position = DlnaUtils.parseSeekTime(target);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            Log.i(TAG, "SeekTo position [" + position + "]");
            // 发送seekTo
            mQPlayController.controlCommand("Seek", position);
        }
    }

    /**
     * Starts the track at nextPlayIndex; only when the controller returns true are the next index
     * and current track updated, and a non-Boolean result from "startPlayer" would fail the cast.
     */
    private void startPlayNewMedia() {
        // Rejects bad indexes here because get(int) would otherwise clamp them and silently start
        // a different track.
        if (mCurTrackList.size() == 0 || nextPlayIndex < 0 || mCurTrackList.size() <= nextPlayIndex) {
            Log.e(TAG,"Invalid nextPlayIndex=" + nextPlayIndex + " size=" + mCurTrackList.size());
            return;
        }
        QPlayTrack track = mCurTrackList.get(nextPlayIndex);
        if (track == null) {
            Log.e(TAG, "playList is empty");
            return;
        }
        boolean ret = (Boolean) mQPlayController.controlCommand("startPlayer", track);

        int size = mCurTrackList.size();
        if (size > 0 && ret) {// 重置任务列表
            // For example, with 5 tracks and nextPlayIndex 2, this sends setNextMedia(5, 3, mode).
            mQPlayController.controlCommand("setNextMedia", size, nextPlayIndex + 1, mode);
            curAudioIndex = nextPlayIndex;
            mCurTrack = mCurTrackList.get(curAudioIndex);
        }
    }

    @Override
    public synchronized void SetAVTransportURI(int instanceId, String url, DlnaMediaModel metaData) {
        onCollectInfo("SetAVTransportURI currentURI:" + url);
        Log.d(TAG, "SetAVTransportURI: " + instanceId + " currentURI: " + url
                + " DlnaMediaModel: " + metaData);
        // The queue ID is the URI without its first eight characters; a URI shorter than that
        // throws StringIndexOutOfBoundsException.
        mCurQueueID = url.substring(8);
        mIsNewMedia = true;
    }

    @Override
    public void SetNextAVTransportURI(int instanceId, String nextURI, DlnaMediaModel metaData) {
        Log.d(TAG, "SetNextAVTransportURI: " + instanceId + " nextURI: " + nextURI + " metaData: " + metaData);
    }

    @Override
    public boolean GetMute(int instanceId, String channel) {
        // Mute and volume are not tracked: the getters return fixed values and the setters do
        // nothing.
        return false;
    }

    @Override
    public int GetVolume(int instanceId, String channel) {
        return 0;
    }

    @Override
    public synchronized void SetPlayMode(int instanceId, String newPlayMode) {
        onCollectInfo("SetPlayMode newPlayMode:" + newPlayMode);
        Log.d(TAG, "SetPlayMode.newPlayMode: " + newPlayMode);

        // Maps QPlay mode names to player modes: REPEAT_TRACK becomes SINGLE_LOOP and REPEAT_ALL
        // becomes LIST_LOOP.
        if ("NORMAL".equals(newPlayMode)) {
            mode = CONSTANTS.PlayMode.NORMAL;
        } else if ("REPEAT_TRACK".equals(newPlayMode)) {
            mode = CONSTANTS.PlayMode.SINGLE_LOOP;
        } else if ("REPEAT_ALL".equals(newPlayMode)) {
            mode = CONSTANTS.PlayMode.LIST_LOOP;
        } else {
            //按照协议定义，该顺序已知的只有NORMAL/REPEAT_TRACK/REPEAT_ALL
            //所以后续新加的播放规则可以在此处添加
            mode = CONSTANTS.PlayMode.NORMAL;
        }

        int size = mCurTrackList.size();
        if (size > 0) {
            // Resends the queue with the new mode, using the track after the current one as the
            // next index.
            mQPlayController.controlCommand("setNextMedia", size, curAudioIndex + 1, mode);
        }
    }

    @Override
    public void SetMute(int instanceId, String channel, boolean desiredMute) {
    }

    @Override
    public void SetVolume(int instanceId, String channel, int desiredVolume) {
    }

    @Override
    public synchronized void Stop(int instanceId) {
        onCollectInfo("Stop");
        Log.d(TAG, "Stop: " + instanceId);

        // A Stop before the first Play is ignored; repeated Stops queue several exit messages, and
        // a later Play removes all of them.
        if (!mIsNewMedia) {
            //正常播放状态下接收到stop action ,延时1s 退出播放器
            handler.sendEmptyMessageDelayed(WHAT_STOP_PLAYER, DELAY_EXIT_TIME);
        }
    }

    /* QPLAY AUTO AUDIO PLAYER */
    public void audioContinued() {
        Log.d(TAG, "audioContinued: " + curAudioIndex + ", cmds=" + mCmdBuf.toString());
        // Only LIST_LOOP moves the index; every other mode leaves curAudioIndex and mCurTrack
        // unchanged.
        switch (mode) {
            case NORMAL:
                break;
            case LIST_LOOP:
                if (mCurTrackList.size() > 0) {
                    // Wraps around to the start; for example, with 4 tracks index 3 becomes 0.
                    curAudioIndex = (curAudioIndex + 1) % mCurTrackList.size();
                    mCurTrack = mCurTrackList.get(curAudioIndex);
                }
                break;
        }
    }

    public void onPlaying() {
        if (mCurTrack == null) {
            return;
        }
        Log.i(TAG, "set qplay status:PLAYING");

        // The first URI is HTML-escaped before it is reported; the track JSON fills both metadata
        // arguments here, while onPaused passes null for the last one.
        String currentUri = StringEscapeUtils.escapeHtml4(mCurTrack.trackURIs.get(0));
        String trackMetaData = gson.toJson(mCurTrack);
        MediaRenderer mediaRenderer = QimoHelper.getInstance().getMediaRenderer();
        if (null != mediaRenderer) {
            mediaRenderer.getAVTransport().setPlayingState("PLAYING",
                    currentUri, (curAudioIndex + 1), trackMetaData, trackMetaData);
        }
    }



    public void onPaused() {
        if (mCurTrack == null) {
            return;
        }
        Log.i(TAG, "set qplay status:PAUSED_PLAYBACK");

        String currentUri = StringEscapeUtils.escapeHtml4(mCurTrack.trackURIs.get(0));
        String trackMetaData = gson.toJson(mCurTrack);
        MediaRenderer mediaRenderer = QimoHelper.getInstance().getMediaRenderer();
        if (null != mediaRenderer) {
            mediaRenderer.getAVTransport().setPlayingState("PAUSED_PLAYBACK",
                    currentUri, (curAudioIndex + 1), trackMetaData, null);
        }
    }

    public void onStoped() {
        Log.i(TAG, "set qplay status:STOPPED");

        // Runs only after a track has started; it reports STOPPED with the literal "x" as URI and
        // metadata, then empties the queue.
        if (!mIsNewMedia) {
            if (mCurTrack != null) {
                StringEscapeUtils.escapeHtml4(mCurTrack.trackURIs.get(0));
                gson.toJson(mCurTrack);
                MediaRenderer mediaRenderer = QimoHelper.getInstance().getMediaRenderer();
                if (null != mediaRenderer) {
                    mediaRenderer.getAVTransport().setPlayingState("STOPPED",
                            "x", (curAudioIndex + 1), "x", null);
                }

                mCurTrackList.clean();
            }
        }
    }

    @Override
    public String onGetLyricSupportTypeReceived() {
        Log.d(TAG, "onGetLyricSupportTypeReceived");
        // LRC is the only lyric format advertised to the sender.
        return "LRC";
    }

    @Override
    public synchronized void onSetLyricReceived(String songID, String type, String lyric) {
        Log.d(TAG, "onSetLyricReceived, songId: " + songID
                + " lyricType: " + type);
        // The lyric arrives Base64-encoded; it is decoded with the platform default charset and
        // forwarded as songID#lyric.
        String lyricStr = new String(Base64.decode(lyric, Base64.DEFAULT));
        mQPlayController.controlCommand("updateQplayLyric", songID + "#" + lyricStr);
    }

    public void switchDLNAMode() {
        // Drops any pending delayed exit and any action descriptions not yet recorded.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Static, and holds the listener through a WeakReference, so queued messages do not keep the
     * listener alive.
     */
    static class QPlayHandler extends Handler {
        private WeakReference<QPlayListenerImpl> qPlayListener;

        public QPlayHandler(QPlayListenerImpl listener) {
            qPlayListener = new WeakReference<QPlayListenerImpl>(listener);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_STOP_PLAYER:
                    Log.d(TAG, "delay exit player");
                    // The listener may already have been garbage-collected; in that case the
                    // message is ignored.
                    if (qPlayListener != null && qPlayListener.get() != null) {
                        qPlayListener.get().mQPlayController
                                .controlCommand("exit");
                    }
                    break;
                case WHAT_COLLECT_CMD:
                    if (qPlayListener != null && qPlayListener.get() != null) {
                        qPlayListener.get().mCmdBuf.add((String) msg.obj);
                        // Drops the oldest entry once the buffer exceeds CMD_MAX_VALUE, so it
                        // holds at most twenty.
                        if (qPlayListener.get().mCmdBuf.size() > CMD_MAX_VALUE) {
                            qPlayListener.get().mCmdBuf.remove(0);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public synchronized String onRemoveAllTracksReceived(String queueID, String updateID) {
        onCollectInfo("onRemoveAllTracksReceived queueId: " + queueID + "|updataID: " + updateID);
        Log.i(TAG, "onRemoveAllTracksReceived,queueId: " + queueID
                + "updataID: " + updateID);
        if (!mCurQueueID.equals(queueID)) {
            return "718";//QueueID异常
        }
        // Clears the queue and marks the media as started, so the following Stop(0) schedules the
        // delayed exit; success is an empty reply.
        mCurTrackList.clean();
        mIsNewMedia = false;
        Stop(0);
        return "";
    }

    private void onCollectInfo(String event) {
        // The timestamp uses Date.toString, formatted in the device's default time zone.
        String eventPlusTime = event + "|time:" + Calendar.getInstance().getTime().toString();
        Message msg = handler.obtainMessage();
        msg.what = WHAT_COLLECT_CMD;
        msg.obj = eventPlusTime;
        // Sending the event through the handler means mCmdBuf changes only on the handler's
        // thread, never on the SDK caller's thread.
        msg.sendToTarget();
    }

    /**
     * Triggered the middleware URI address is invalid.
     */
    public void onURIInvalid() {
        // Only records the event; playback and the queue are left as they are.
        onCollectInfo("SetAVTransportURI onURIInvalid");
    }

    public QPlayTrack getQPlayTrack(int index) {
        if (mCurTrackList == null) {
            return null;
        }
        int size = mCurTrackList.size();
        if (size < 1) {
            return null;
        }
        // Clamps to the ends of the queue; for example, index 7 on 3 tracks returns the track at
        // 2.
        if (index < 0) {
            index = 0;
        } else if (index > size - 1) {
            index = size - 1;
        }
        return mCurTrackList.get(index);
    }
}
