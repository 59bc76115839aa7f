/*
 * Keeps one running QimoVideoCallbakInfo snapshot of playback. Each session event causes a
 * PSResourceManager state change, a notification through AirplayHandler or QimoHandler chosen by
 * the session name's prefix, and two Gson-serialized JSON messages sent through
 * QimoHandler.NotifyMessage. updateMediaInfo starts a session: it rebuilds the snapshot and marks
 * the session active and in transition. Play, pause and the change methods then update fields plus
 * position and send both messages. Stop or finish sends the final state and removes the session.
 * All sessions share the snapshot, so the latest caller decides its contents.
 */
package com.landerel.gala;

import android.util.Log;

import com.google.gson.Gson;
import com.landerel.gala.airplay.AirplayHandler;
import com.landerel.gala.qimo.QimoHandler;
import com.landerel.gala.qimo.QimoVideoCallbakInfo;
import com.landerel.gala.util.MediaInfo;

import java.util.List;

/**
 * Process-wide singleton obtained through getInstance. Its mutators are synchronized on the
 * instance, so each snapshot update and the send that follows happen as one step.
 */
public class PSCallbackInfoManager {
    private static final String TAG = PSCallbackInfoManager.class.getSimpleName();

    /**
     * A single Gson instance serializes both callback views in sendCallbackInfo, getPhoneInfo and
     * getLandeRelInfo.
     */
    private Gson gson = new Gson();
    /**
     * Replaced by a new object on every updateMediaInfo. Every other method stores back whatever
     * the chained setters return.
     */
    private QimoVideoCallbakInfo mVideoInfo = new QimoVideoCallbakInfo();

    private static PSCallbackInfoManager mInstance;

    private PSCallbackInfoManager() {

    }

    /**
     * Creates the single instance lazily, with a second null check inside the lock so only one
     * instance is made when threads race.
     */
    public static PSCallbackInfoManager getInstance() {
        if (mInstance == null) {
            synchronized (PSResourceManager.class) {
                if (mInstance == null) {
                    mInstance = new PSCallbackInfoManager();
                }
            }
        }
        return mInstance;
    }

    public synchronized void updateMediaInfo(MediaInfo mediainfo) {
        Log.d(TAG, "updateMediaInfo session=" + mediainfo.session);
        // The snapshot is rebuilt before the type switch, so a mirror session carries only the
        // mirror state and an unknown media type leaves it empty. No callback is sent here; the
        // first one goes out on play or on a change.
        mVideoInfo = new QimoVideoCallbakInfo();
        // The media type comes from PSResourceManager's record for the session, not from the
        // MediaInfo itself.
        int mediatype = PSResourceManager.getInstance().getMediaType(mediainfo.session);
        PSResourceManager.getInstance().setMediaState(mediainfo.session, PSResourceManager.STATE_TRANSITION);
        PSResourceManager.getInstance().setActiveSession(mediainfo.session);
        switch (mediatype) {
            case MediaInfo.MEDIA_TYPE_VIDEO:
                mVideoInfo = mVideoInfo.setVideoInfo(mediainfo);
                break;
            case MediaInfo.MEDIA_TYPE_MIRROR:
                mVideoInfo = mVideoInfo.setMirrorState(5);
                break;
            case MediaInfo.MEDIA_TYPE_PICTURE:
                mVideoInfo = mVideoInfo.setPictureInfo(mediainfo);
                break;
            case MediaInfo.MEDIA_TYPE_AUDIO:
                mVideoInfo = mVideoInfo.setMusicInfo(mediainfo);
                break;
        }
    }

    public synchronized void setMediaPlay(String session, int position) {
        Log.d(TAG, "setMediaPlay session=" + session);
        // The state is updated before the prefix dispatch. For video, one prefix gets a playing
        // event, "gala" and "net" sessions only log, and the dlna branch and its paired prefix
        // report PLAYING through QimoHandler. For audio, only that last pair is notified.
        PSResourceManager.getInstance().setMediaState(session, PSResourceManager.STATE_PLAYING);
        int mediatype = PSResourceManager.getInstance().getMediaType(session);
        switch (mediatype) {
            case MediaInfo.MEDIA_TYPE_VIDEO:
                if (session.startsWith("airplay")) {
                    Log.d(TAG, "play airplay video");
                    AirplayHandler.getInstance().onSendVideoEvent("playing");
                } else if (session.startsWith("gala") || session.startsWith("net")) {
                    Log.d(TAG, "play qiyi | net video");
                } else if (session.startsWith("dlna") || session.startsWith("qplay")) {
                    Log.d(TAG, "play dlna | QPlay video");
                    QimoHandler.getInstance().onPlaying();
                }
                break;
            case MediaInfo.MEDIA_TYPE_AUDIO:
                if (session.startsWith("qplay") || session.startsWith("dlna")) {
                    Log.d(TAG, "play DLNA | QPlay audio");
                    QimoHandler.getInstance().onPlaying();
                }
                break;
        }
        // Play state 1 is written with the reported position, and both messages are sent for every
        // media type, including types no branch above handled.
        mVideoInfo = mVideoInfo.setPosition(position).setPlayState(1);
        sendCallbackInfo(mVideoInfo);
    }

    public synchronized void setMediaPause(String session, int position) {
        Log.d(TAG, "setMediaPause session=" + session);
        PSResourceManager.getInstance().setMediaState(session, PSResourceManager.STATE_PAUSED);
        int mediatype = PSResourceManager.getInstance().getMediaType(session);
        switch (mediatype) {
            case MediaInfo.MEDIA_TYPE_VIDEO:
                if (session.startsWith("airplay")) {
                    Log.d(TAG, "pause airplay video");
                    AirplayHandler.getInstance().onSendVideoEvent("paused");
                } else if (session.startsWith("gala") || session.startsWith("net")) {
                    Log.d(TAG, "pause qiyi video");
                } else if (session.startsWith("dlna") || session.startsWith("qplay")) {
                    Log.d(TAG, "pause dlna | qplay video");
                    QimoHandler.getInstance().onPaused();
                }
                break;
            case MediaInfo.MEDIA_TYPE_AUDIO:
                if (session.startsWith("qplay") || session.startsWith("dlna")) {
                    Log.d(TAG, "pause DLNA | QPlay audio");
                    QimoHandler.getInstance().onPaused();
                }
                break;
        }
        // Play state 2 is written with the position. The prefix handling matches setMediaPlay but
        // sends paused events.
        mVideoInfo = mVideoInfo.setPosition(position).setPlayState(2);
        sendCallbackInfo(mVideoInfo);
    }

    /**
     * setMediaStop and setMediaFinish share setStop and differ only in the finished flag, which
     * reaches just the video-finished call of one video branch. Calling the synchronized setStop
     * from here works because Java monitors are reentrant.
     */
    public synchronized void setMediaStop(String session) {
        Log.d(TAG, "setMediaStop session=" + session);
        setStop(session, false);
    }

    public synchronized void setMediaFinish(String session) {
        Log.d(TAG, "onFinished session=" + session);
        setStop(session, true);
    }

    /**
     * STATE_STOPPED is set before handlers run. The resource is removed only after the callback is sent,
     * so getMediaType, isActive and hasOtherAirplay all see this session still registered.
     */
    private synchronized void setStop(String session, boolean finished) {
        int mediatype = PSResourceManager.getInstance().getMediaType(session);
        PSResourceManager.getInstance().setMediaState(session, PSResourceManager.STATE_STOPPED);
        switch (mediatype) {
            case MediaInfo.MEDIA_TYPE_VIDEO:
                // For this video prefix, the finish flag, a stopped event and the player exit are
                // sent in that order. The audio and video channels close only when hasOtherAirplay
                // returns false, so another such session keeps them open.
                if (session.startsWith("airplay")) {
                    Log.d(TAG, "stop airplay video");
                    AirplayHandler.getInstance().onVideoPlayFinished(finished);
                    AirplayHandler.getInstance().onSendVideoEvent("stopped");
                    AirplayHandler.getInstance().onExitVideoPlayer();
                    if (!PSResourceManager.getInstance().hasOtherAirplay()) {
                        Log.d(TAG, "close airplay video channel&audio channel");
                        AirplayHandler.getInstance().onCloseAudioChannel();
                        AirplayHandler.getInstance().onCloseVideoChannel();
                    }
                } else if (session.startsWith("gala") || session.startsWith("net")) {
                    Log.d(TAG, "stop qiyi&net video");
                    QimoHandler.getInstance().onStoped();
                } else if (session.startsWith("dlna")) {
                    Log.d(TAG, "stop dlna video");
                    QimoHandler.getInstance().onStopDLNA();
                }
                break;
            case MediaInfo.MEDIA_TYPE_AUDIO:
                // Each audio prefix exits through its own handler call, and unmatched prefixes
                // only get the callback.
                if (session.startsWith("airplay")) {
                    Log.d(TAG, "stop airplay audio");
                    AirplayHandler.getInstance().onExitAudioPlayer();
                } else if (session.startsWith("qplay")) {
                    Log.d(TAG, "stop qplay audio");
                    QimoHandler.getInstance().onStopQplay();
                } else if (session.startsWith("dlna")) {
                    Log.d(TAG, "stop dlna audio");
                    QimoHandler.getInstance().onStopDLNA();
                }
                break;
            case MediaInfo.MEDIA_TYPE_PICTURE:
                if (session.startsWith("airplay")) {
                    Log.d(TAG, "stop airplay picture");
                    AirplayHandler.getInstance().onExitPicturePlayer();
                } else if (session.startsWith("dlna")) {
                    Log.d(TAG, "stop dlna picture");
                    QimoHandler.getInstance().onStopDLNA();
                } else if (session.startsWith("gala")) {
                    Log.d(TAG, "stop qiyi picture");
                    QimoHandler.getInstance().onStoped();
                }
                break;
            case MediaInfo.MEDIA_TYPE_MIRROR:
                Log.d(TAG, "stop mirror");
                // A mirror session leaves mirror mode and the video player only while it is the
                // active session in PSResourceManager; otherwise only its state and the callback
                // change.
                if (PSResourceManager.getInstance().isActive(session)) {
                    AirplayHandler.getInstance().exitMirrorMode();
                    AirplayHandler.getInstance().onExitVideoPlayer();
                }
                break;
        }
        // Play state 3 is sent for both stop and finish, so the outgoing messages do not tell them
        // apart.
        mVideoInfo = mVideoInfo.setPlayState(3);
        sendCallbackInfo(mVideoInfo);
        // remove the resource state
        PSResourceManager.getInstance().removeResource(session);
    }

    public synchronized void changeVolume(String session, int position, int volume, boolean mute) {
        Log.d(TAG, "changeVolume session=" + session + ", volume=" + volume + ", mute=" + mute);
        // Mute is forwarded to the matching protocol handler but not stored in the snapshot; only
        // volume and position go into the callback. Sessions with other prefixes only update the
        // snapshot.
        if (session.startsWith("airplay")) {
            AirplayHandler.getInstance().onMuteAudio(mute);
        } else if (session.startsWith("dlna") || session.startsWith("qplay")) {
            QimoHandler.getInstance().notifyDLNAVolumeState(volume, mute);
        }
        mVideoInfo = mVideoInfo.setVolume(volume).setPosition(position);
        sendCallbackInfo(mVideoInfo);
    }

    /**
     * Each change method follows the same pattern: set the position and one field on the shared
     * snapshot, then send both messages. Here Dolby on is encoded as 1 and off as 2.
     */
    public synchronized void changeDolby(String session, int position, boolean enable) {
        Log.d(TAG, "changeDolby session=" + session + ", enable=" + enable);
        mVideoInfo = mVideoInfo.setPosition(position).setDolbyState(enable ? 1:2);
        sendCallbackInfo(mVideoInfo);
    }

    public synchronized void changeDuration(String session, int position, int duration) {
        Log.d(TAG, "changeDuration session=" + session + ", duration=" + duration);
        mVideoInfo = mVideoInfo.setPosition(position).setDuration(duration);
        sendCallbackInfo(mVideoInfo);
    }

    public synchronized void changeRate(String session, int position, float rate) {
        Log.d(TAG, "changeRate session=" + session + ", rate=" + rate);
        mVideoInfo = mVideoInfo.setPosition(position).setPlayerRate(rate);
        sendCallbackInfo(mVideoInfo);
    }

    public synchronized void changePlayMode(String session, int position, int playmode) {
        Log.d(TAG, "changePlayMode session=" + session + ", mode=" + playmode);
        mVideoInfo = mVideoInfo.setPosition(position).setPlayMode(playmode);
        sendCallbackInfo(mVideoInfo);
    }

    public synchronized void changeWatchTa(String session, int position, String tag, List<String> friends) {
        Log.d(TAG, "changeWatchTa session=" + session + ", tag=" + tag);
        mVideoInfo = mVideoInfo.setPosition(position).setTaInfo(tag, friends);
        sendCallbackInfo(mVideoInfo);
    }

    public synchronized void changeRemainEpisode(String session, int position, int episode) {
        Log.d(TAG, "changeRemainEpisode session=" + session + ", count=" + episode);
        mVideoInfo = mVideoInfo.setPosition(position).setRemainEpisode(episode);
        sendCallbackInfo(mVideoInfo);
    }

    public synchronized void changeRes(String session, int position, int res) {
        Log.d(TAG, "changeRes, session=" + session + ", res=" + res);
        mVideoInfo = mVideoInfo.setPosition(position).setRes(res);
        sendCallbackInfo(mVideoInfo);
    }

    public synchronized void changeResList(String session, int position, int[] reslist) {
        Log.d(TAG, "changeResList, session=" + session);
        mVideoInfo = mVideoInfo.setPosition(position).setResList(reslist);
        sendCallbackInfo(mVideoInfo);
    }

    public synchronized void changePurchase(String session, int position, boolean needpurchase) {
        Log.d(TAG, "changePurchase, session=" + session + ", need purchase=" + needpurchase);
        mVideoInfo = mVideoInfo.setPosition(position).setNeedPurchase(needpurchase);
        sendCallbackInfo(mVideoInfo);
    }

    public synchronized void changePosition(String session, int position) {
        Log.d(TAG, "changePosition, session=" + session);
        mVideoInfo = mVideoInfo.setPosition(position);
        sendCallbackInfo(mVideoInfo);
    }

    public synchronized void changeAudioTrack(String session, int position, String audiotrack) {
        Log.d(TAG, "changeAudioTrack, session=" + session + ", audiotrack=" + audiotrack);
        mVideoInfo = mVideoInfo.setPosition(position).setAudioTrack(audiotrack);
        sendCallbackInfo(mVideoInfo);
    }

    public synchronized void changeAudioTracks(String session, int position, String[] audiotracks) {
        Log.d(TAG, "changeAudioTracks, session=" + session + ", audiotracks=" + audiotracks);
        mVideoInfo = mVideoInfo.setPosition(position).setAudioTrackList(audiotracks);
        sendCallbackInfo(mVideoInfo);
    }

    public synchronized void changeOfflineState(String session, int position, int state) {
        Log.d(TAG, "changeOfflineState, session=" + session + ", state=" + state);
        // The int state is passed on as its decimal string, so 2 becomes "2".
        mVideoInfo = mVideoInfo.setPosition(position).setOfflineState(String.valueOf(state));
        sendCallbackInfo(mVideoInfo);
    }

    private synchronized void sendCallbackInfo(QimoVideoCallbakInfo callbackinfo) {
        Log.d(TAG, "sendCallbackInfo:");
        // The phone view is serialized and sent first with false, then the other view with true.
        // Both come from the same snapshot, so they describe the same moment.
        String phoneMessage = gson.toJson(callbackinfo.getMobileCallbakInfo());
        Log.d(TAG, "iqiyiMsg:" + phoneMessage);
        String landerelMessage = gson.toJson(callbackinfo.getLandeRelCallbackInfo());
        Log.d(TAG, "landerelMsg:" + landerelMessage);
        QimoHandler.getInstance().NotifyMessage(phoneMessage, false);
        QimoHandler.getInstance().NotifyMessage(landerelMessage, true);
    }

    /**
     * Sets the snapshot's position and returns the phone view as JSON without sending anything.
     * The new position stays in the shared snapshot for later callbacks that do not set their own.
     */
    public String getPhoneInfo(int position) {
        mVideoInfo = mVideoInfo.setPosition(position);
        String message = gson.toJson(mVideoInfo.getMobileCallbakInfo());
        Log.d(TAG, "getPhoneInfo on phone sync:" + message);
        return message;
    }

    /**
     * Works like getPhoneInfo but returns the view built by getLandeRelCallbackInfo.
     */
    public String getLandeRelInfo(int position) {
        mVideoInfo = mVideoInfo.setPosition(position);
        String message = gson.toJson(mVideoInfo.getLandeRelCallbackInfo());
        Log.d(TAG, "getLandeRelInfo on LandeRelApp sync:" + message);
        return message;
    }
}
