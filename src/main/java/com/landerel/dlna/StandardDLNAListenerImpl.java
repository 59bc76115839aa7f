/*
 * Bridges DLNA AVTransport and rendering-control requests to a StandardDLNAController through
 * string commands, and reports PLAYING, PAUSED_PLAYBACK or STOPPED back to the media renderer.
 * SetAVTransportURI sorts incoming media into picture, music or video and keeps it in one of three
 * slots. It then calls Play, which either launches the matching player or resumes one already
 * launched. Stop does not exit at once: it schedules an exit on DLNAHandler after DELAY_EXIT_TIME,
 * and a Play within that delay cancels it, exiting immediately only when the media type changed.
 * setController must be called before any request arrives, because every command goes through
 * mDLNAController.
 */
package com.landerel.dlna;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.norlelor.android.dlna.sdk.mediarenderer.AVTransportListener;
import com.norlelor.android.dlna.sdk.mediarenderer.DlnaMediaModel;
import com.norlelor.android.dlna.sdk.mediarenderer.MediaRenderer;
import com.norlelor.android.dlna.sdk.mediarenderer.StandardDLNAListener;
import com.landerel.gala.qimo.impl.StandardDLNAController;
import com.landerel.qimo.QimoHelper;

import java.lang.ref.WeakReference;

public class StandardDLNAListenerImpl implements StandardDLNAListener, AVTransportListener {
    public static String TAG = "StandardDLNAListenerImpl";

    /**
     * Handler message codes: WHAT_STOP_PLAYER runs the delayed player exit and ACTIVE_STOP_COMMAND
     * ends the stop-ignore window. switchDLNAMode cancels both together.
     */
    private static final int ACTIVE_STOP_COMMAND = 1;
    private static final int WHAT_STOP_PLAYER = 0;

    /**
     * Both delays are in milliseconds as passed to Handler.sendEmptyMessageDelayed. A Stop
     * therefore takes effect one second later, and the stop-ignore window lasts one second.
     */
    private static final long DELAY_ACTIVE_STOP_TIME = 1000L;
    private static final long DELAY_EXIT_TIME = 1000L;

    /**
     * Values stored in mCurMediaInfoType; Play switches on them to pick which player to start.
     */
    public static final int CUR_MEDIA_TYPE_MUSIC = 1;
    public static final int CUR_MEDIA_TYPE_VIDEO = 2;
    public static final int CUR_MEDIA_TYPE_PICTURE = 3;

    /**
     * -1 means no media has been sorted yet, so Play's switch falls to default and does nothing.
     * mPreMediaInfoType holds the type from before the latest accepted SetAVTransportURI, which
     * lets Play tell whether the player type changed.
     */
    private int mCurMediaInfoType = -1;
    private int mPreMediaInfoType = -1;

    /**
     * At most one of the three slots is non-null, because SetAVTransportURI clears all of them
     * before filling the one that matches the new type.
     */
    private DlnaMediaModel mMusicMediaInfo;
    private DlnaMediaModel mVideoMediaInfo;
    private DlnaMediaModel mImageMediaInfo;

    /**
     * True until the current media has been launched. While it is true, Stop is ignored and Play
     * launches instead of resuming.
     */
    private boolean mIsNewMedia = true;

    /**
     * Set by setController. Every command and query below dereferences it, so it must be set
     * before the first request.
     */
    private StandardDLNAController mDLNAController;

    /**
     * While true, incoming Stop requests are dropped. SetAVTransportURI sets it for "youku"
     * sources, and ACTIVE_STOP_COMMAND clears it after DELAY_ACTIVE_STOP_TIME, or switchDLNAMode
     * at once. It is volatile so the clear made on the handler's thread is seen by whichever
     * thread calls Stop.
     */
    private volatile boolean mIgnoreStop = false;

    /**
     * Set by stop() when an exit is scheduled, and cleared by Play or by the delayed exit itself.
     * Play exits the previous player immediately only while this is set.
     */
    private boolean needExitPlayerWhenStart = false;

    /**
     * Holds the listener through a WeakReference so pending delayed messages do not keep it
     * reachable. Each case checks get() for null before acting.
     */
    private static class DLNAHandler extends Handler {

        private WeakReference<StandardDLNAListenerImpl> mRefDLNAListener;

        DLNAHandler(StandardDLNAListenerImpl dlnaListener) {
            mRefDLNAListener = new WeakReference<>(dlnaListener);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_STOP_PLAYER:
                    if (mRefDLNAListener != null && mRefDLNAListener.get() != null) {
                        Log.d(TAG, "delay exit player");
                        // Exit the player first, then report STOPPED to the DLNA state, then clear
                        // the pending-exit flag. The exited media is new again, so a later Play
                        // launches it anew.
                        mRefDLNAListener.get().mDLNAController.controlCommand("exitPlayer");
                        mRefDLNAListener.get().onStoped();
                        mRefDLNAListener.get().needExitPlayerWhenStart = false;
                        mRefDLNAListener.get().mIsNewMedia = true;
                    }
                    break;
                // Ends the window opened in SetAVTransportURI, so later Stop requests can schedule
                // an exit again.
                case ACTIVE_STOP_COMMAND:
                    if (mRefDLNAListener != null && mRefDLNAListener.get() != null) {
                        mRefDLNAListener.get().mIgnoreStop = false;
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Built with the no-argument Handler constructor during field initialization, so it binds to
     * the Looper of the thread that constructs this listener. That thread must have a Looper, and
     * all delayed messages run on it.
     */
    private Handler handler = new DLNAHandler(this);

    public void setController(StandardDLNAController aController) {
        mDLNAController = aController;
    }

    /**
     * Runs when the garbage collector finalizes this listener; it only releases references and
     * sends no commands.
     */
    @Override
    protected void finalize() throws Throwable {
        mDLNAController = null;
        clearState();
    }

    private void clearState() {
        mMusicMediaInfo = null;
        mVideoMediaInfo = null;
        mImageMediaInfo = null;
    }

    private void startPlayMusic(DlnaMediaModel aMediaInfo) {
        Log.e(TAG, "startPlayMusic");

        // mIsNewMedia false means this media was already launched, so Play (for example after
        // Pause) only resumes. SetAVTransportURI and the delayed exit set it back to true.
        if (!mIsNewMedia) {
            mDLNAController.controlCommand("resume");
        } else {
            // Converts the DLNA model into the controller's DLNAMedia item before the launch
            // command. mIsNewMedia is cleared only after launching, so a later Stop is honoured
            // and a later Play resumes.
            DLNAMedia item = DlnaUtils.convertModel(aMediaInfo);
            mDLNAController.controlCommand("launchAudioPlayer", item);
            mIsNewMedia = false;
        }
    }

    private void startPlayVideo(DlnaMediaModel aMediaInfo) {
        Log.e(TAG, "startPlayVideo");
        if (!mIsNewMedia) {
            mDLNAController.controlCommand("resume");
        } else {
            DLNAMedia item = DlnaUtils.convertModel(aMediaInfo);
            mDLNAController.controlCommand("launchVideoPlayer", item);
            // Asks for the source of the stored video URL after launching. For one source value
            // the renderer is reported as PLAYING right here; for any other value no state is
            // reported from this method.
            String source = (String)mDLNAController.controlCommand("getMediaSource", mVideoMediaInfo.getUrl());
            if(TextUtils.equals(source, "tencent")) {
                onPlaying();
            }
            mIsNewMedia = false;
        }
    }

    private void startPlayPicture(DlnaMediaModel aMediaInfo) {
        Log.e(TAG, "startPlayPicture");

        if (!mIsNewMedia) {
            mDLNAController.controlCommand("resume");
        } else {
            DLNAMedia item = DlnaUtils.convertModel(aMediaInfo);
            mDLNAController.controlCommand("launchImagePlayer", item);
            mIsNewMedia = false;
        }
    }


    /**
     * Defers the exit: the player keeps running for DELAY_EXIT_TIME, and a Play within that time
     * removes the message. So a Stop followed within a second by new media of the same type leaves
     * the player running.
     */
    private void stop() {
        Log.e(TAG, "stop");
        needExitPlayerWhenStart = true;
        handler.sendEmptyMessageDelayed(WHAT_STOP_PLAYER,DELAY_EXIT_TIME);
    }


    /**
     * Next, Previous and SetNextAVTransportURI are accepted and do nothing.
     */
    @Override
    public void Next(int instance) {

    }

    @Override
    public void Pause(int instance) {
        Log.i(TAG, "Pause {instanceId: " + instance + "}");
        // Pause leaves mIsNewMedia unchanged, so the following Play finds it false and sends
        // resume.
        mDLNAController.controlCommand("pause");
    }

    @Override
    public void Play(int instance, String speed) {
        // Play touches the pending exit only when some media is stored. It first removes the
        // delayed WHAT_STOP_PLAYER message so the handler cannot exit the player after this Play.
        if(mMusicMediaInfo != null || mVideoMediaInfo != null || mImageMediaInfo != null) {
            handler.removeMessages(WHAT_STOP_PLAYER);
            // Example: a video was stopped (type 2, exit pending) and picture media then arrived
            // (type 3). The types differ, so the old player exits now and STOPPED is reported
            // before the image player launches. With the same type, the pending exit is simply
            // dropped and the existing player is reused.
            if(mPreMediaInfoType != mCurMediaInfoType && needExitPlayerWhenStart){
                Log.d(TAG,"exit player for pre");
                mDLNAController.controlCommand("exitPlayer");
                onStoped();
            }
            // Cleared whether or not an exit ran here, so a later type change on its own does not
            // trigger another immediate exit.
            needExitPlayerWhenStart = false;
        }
        Log.i(TAG, "Play");
        // If the slot for the current type is null, or the type is still -1, nothing is launched.
        switch (mCurMediaInfoType) {
            case CUR_MEDIA_TYPE_MUSIC:
                if (mMusicMediaInfo != null) {
                    startPlayMusic(mMusicMediaInfo);
                }
                break;
            case CUR_MEDIA_TYPE_PICTURE:
                if (mImageMediaInfo != null) {
                    startPlayPicture(mImageMediaInfo);
                }
                break;
            case CUR_MEDIA_TYPE_VIDEO:
                if (mVideoMediaInfo != null)
                    startPlayVideo(mVideoMediaInfo);
                break;
            default:
                break;
        }
    }

    @Override
    public void Previous(int instance) {

    }

    @Override
    public void Seek(int instance, int unit, String target) {
        Log.i(TAG, "Seek {instance: " + instance + ", time: " + target + "}");
        try {
            // parseSeekTime turns the target string into an int position. Any exception from
            // parsing or from the controller is printed and the seek is dropped. The unit argument
            // is not read.
            int position = DlnaUtils.parseSeekTime(target);
            Log.i(TAG, "SeekTo position [" + position + "]");
            mDLNAController.controlCommand("onVideoPlayerSeek", position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void Stop(int instance) {
        Log.i(TAG, "Stop {instanceID: " + instance + "}");
        // A Stop is acted on only after media has been launched and outside the stop-ignore
        // window. Otherwise it is dropped with no STOPPED report.
        if (!mIsNewMedia && !mIgnoreStop) {
            stop();
        }
    }

    @Override
    public boolean GetMute(int instance, String channel) {
        Log.i(TAG, "GetMute");
        // The controller's reply is unboxed, so it must return a non-null Boolean. The instance
        // and channel arguments are not read.
        return (Boolean) mDLNAController.controlCommand("GetMute");
    }

    @Override
    public void SetMute(int instance, String channel, boolean desiredMute) {
        Log.i(TAG, "SetMute");
        // Mute requests are only logged; the mute state is not forwarded to the controller.
        Log.d(TAG, "ignore DLNA Mute/Unmute command temporarily");
    }

    @Override
    public int GetVolume(int instance, String channel) {
        Log.i(TAG, "GetVolume");
        // The reply is unboxed as an Integer, so the controller must return a non-null value.
        return (Integer) mDLNAController.controlCommand("GetVolume");
    }

    @Override
    public void SetVolume(int instance, String channel, int desiredVolume) {
        Log.i(TAG, "SetVolume");
        mDLNAController.controlCommand("SetVolume", desiredVolume);
    }


    @Override
    public void SetAVTransportURI(int instance, String currentURI, DlnaMediaModel mediaInfo) {
        Log.i(TAG, "SetAVTransportURI {instanceID: " + instance + ", uri: " + currentURI + "}");
        // mIsNewMedia and the slots are reset before validation. Even a rejected request therefore
        // leaves no stored media, and the next Play does nothing.
        mIsNewMedia = true;
        clearState();
        if (null == mediaInfo) {
            Log.e(TAG, "meteData = null!!!");
            return;
        }
        Log.i(TAG, "mediainfo.objectclass = " + mediaInfo.getObjectClass());
        // A null URI, or one shorter than two characters, is rejected even when metadata is
        // present.
        if (currentURI == null || currentURI.length() < 2) {
            Log.e(TAG, "url = " + currentURI + ", it's invalid...");
            return;
        }

        // Recorded only for accepted requests, so Play compares the new type with the last
        // accepted one.
        mPreMediaInfoType = mCurMediaInfoType;
        // Checks run in this order: URI as image, metadata as image, URI as audio, metadata as
        // audio, otherwise video. A URI that looks like audio but comes with image metadata
        // becomes a picture, and anything matching none of the checks is treated as video. When
        // only the URI matches, a new model holding just the URL replaces the metadata.
        if (DlnaUtils.isImageItem(currentURI)) {
            if (DlnaUtils.isImageItem(mediaInfo)) {
                mImageMediaInfo = mediaInfo;
            } else {
                mImageMediaInfo = new DlnaMediaModel();
                mImageMediaInfo.setUrl(currentURI);
            }
            mCurMediaInfoType = CUR_MEDIA_TYPE_PICTURE;
        } else if (DlnaUtils.isImageItem(mediaInfo)) {
            mImageMediaInfo = mediaInfo;
            mCurMediaInfoType = CUR_MEDIA_TYPE_PICTURE;
        } else if (DlnaUtils.isAudioItem(currentURI)) {
            if (DlnaUtils.isAudioItem(mediaInfo)) {
                mMusicMediaInfo = mediaInfo;
            } else {
                mMusicMediaInfo = new DlnaMediaModel();
                mMusicMediaInfo.setUrl(currentURI);
            }
            mCurMediaInfoType = CUR_MEDIA_TYPE_MUSIC;
        } else if (DlnaUtils.isAudioItem(mediaInfo)) {
            mMusicMediaInfo = mediaInfo;
            mCurMediaInfoType = CUR_MEDIA_TYPE_MUSIC;
        } else {
            if (DlnaUtils.isVideoItem(mediaInfo)) {
                mVideoMediaInfo = mediaInfo;
            } else {
                mVideoMediaInfo = new DlnaMediaModel();
                mVideoMediaInfo.setUrl(currentURI);
            }
            // The source is looked up from the stored video model's URL, which is the metadata's
            // own URL when the metadata was kept.
            String source = (String)mDLNAController.controlCommand("getMediaSource", mVideoMediaInfo.getUrl());
            if(TextUtils.equals(source, "youku")) {
                mIgnoreStop = true;
                handler.sendEmptyMessageDelayed(ACTIVE_STOP_COMMAND, DELAY_ACTIVE_STOP_TIME);
            }
            mCurMediaInfoType = CUR_MEDIA_TYPE_VIDEO;
        }
        Log.i(TAG, "Play immediately after SetAVTransportURI()");
        // Play does not read these arguments, so each accepted URI starts playback of the new
        // media at once.
        Play(-1, null);
    }

    @Override
    public void SetNextAVTransportURI(int instance, String nextURI, DlnaMediaModel mediaInfo) {

    }

    @Override
    public void SetPlayMode(int instance, String newPlayMode) {
        Log.i(TAG, "SetPlayMode");
    }

    @Override
    public String getPosition() {
        // The controller's integer reply is unboxed and formatted by
        // DlnaUtils.formatTimeFromMSInt; a null reply would throw. getTrackDuration works the same
        // way with getDuration.
        return DlnaUtils.formatTimeFromMSInt((Integer) mDLNAController.controlCommand("getCurrPos"));
    }

    @Override
    public String getTrackDuration() {
        return DlnaUtils.formatTimeFromMSInt((Integer) mDLNAController.controlCommand("getDuration"));
    }

    /**
     * Reports PLAYING to the renderer's AVTransport, and does nothing when QimoHelper has no
     * MediaRenderer. onPaused and onStoped differ only in the state string.
     */
    public void onPlaying() {
        Log.i(TAG,"set dlna status:PLAYING");
        MediaRenderer mr = QimoHelper.getInstance().getMediaRenderer();
        if(mr != null) {
            mr.getAVTransport().setPlayingState(
                    "PLAYING", null, 0,
                    null, null);
        }
    }

    public void onPaused() {
        Log.i(TAG,"set dlna status:PAUSED_PLAYBACK");
        MediaRenderer mr = QimoHelper.getInstance().getMediaRenderer();
        if(mr != null) {
            mr.getAVTransport().setPlayingState(
                    "PAUSED_PLAYBACK",null,0,
                    null,null);

        }
    }

    public void onStoped() {
        Log.i(TAG,"set dlna status:STOPPED");
        MediaRenderer mr = QimoHelper.getInstance().getMediaRenderer();
        if(mr != null) {
            mr.getAVTransport().setPlayingState(
                    "STOPPED",null,0,
                    null,null);

        }
    }

    /**
     * Cancels every pending message: the delayed exit and the end of the stop-ignore window, which
     * therefore ends here.
     */
    public void switchDLNAMode(){
        handler.removeCallbacksAndMessages(null);
        mIgnoreStop = false;
    }
}
