/*
 * Turns AirPlay sender callbacks into media sessions. Each launch or start method builds a
 * MediaInfo with a timestamped session id, registers it with PSResourceManager, records it in
 * currentSession and calls onStart on the listener. Stop, volume, seek, rate and query methods
 * then go through isSessionEffect, so they reach the listener only while that session is still
 * active, and the queries fall back to zero values otherwise. Video can start in two steps:
 * launchVideoPlayer with isForMirror stores the URL, and a later videoPlayerSetRate of 1 replays
 * it. The AirplayHandler singleton's flags are set from here and steer the stopped event it sends.
 */
package com.landerel.gala.airplay;

import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.landerel.gala.PSMessageListener;
import com.landerel.gala.PSResourceManager;
import com.landerel.gala.PSServiceManager;
import com.landerel.gala.util.MediaInfo;
import com.landerel.utils.CommandExecutor;

import java.io.ByteArrayOutputStream;

/**
 * Bridges AirPlay receiver callbacks to the PSMessageListener. senderSessionId holds the sender's
 * session id from launchVideoPlayer, and currentSession holds the id of the last MediaInfo started
 * here. Most calls forward only while currentSession is still active.
 */
public class AirplayController {

    private static final String TAG = AirplayController.class.getSimpleName();

    /**
     * Width in dB of the sender's volume range that setVolume maps onto the listener's scale.
     */
    private static final int AIRPLAY_VOLUME_INTERVAL = 30;

    /**
     * Audio session object reused by every launchAudioPlayer call and metadata update until
     * exitAudioPlayer replaces it with a new one that has a fresh session id.
     */
    private MediaInfo mAudioMediaInfo;
    private PSMessageListener mBaseListener;
    /**
     * Pending video URL and start position stored by launchVideoPlayer when isForMirror is set. A
     * non-null mVideoUrl is what lets the non-mirror path start playback, and both fields are
     * cleared once it does.
     */
    private String mVideoUrl;
    private String mStartPosition;
    /**
     * Starts empty rather than null, so before any video launch sets it, exitVideoPlayer ignores a
     * stop that carries any non-empty id.
     */
    private String senderSessionId = "";
    private String currentSession;

    private CommandExecutor commandExecutor;

    public AirplayController(PSMessageListener baseListener) {
        mBaseListener = baseListener;

        mAudioMediaInfo = new MediaInfo(MediaInfo.MEDIA_TYPE_AUDIO);
        mAudioMediaInfo.session = "airplay" + System.currentTimeMillis();
        mAudioMediaInfo.audioInfo.type = MediaInfo.AUDIO_TYPE_AIRPLAY;

        // controlCommand hands command names and arguments to this executor, which is built over
        // this instance; publishedOnInterface is the method here marked as a command.
        commandExecutor = new CommandExecutor(this);
    }

    public void launchAudioPlayer() {
        Log.i(TAG, "==>launchAudioPlayer");

        // create MediaInfo and call onStart
        PSResourceManager.getInstance().addResource(mAudioMediaInfo);
        // The same mAudioMediaInfo, and so the same session id, is registered again on each call
        // until exitAudioPlayer swaps it.
        currentSession = mAudioMediaInfo.session;
        mBaseListener.onStart(mAudioMediaInfo);
    }

    public void launchImagePlayer(String index, boolean isSlideShow) {
        Log.i(TAG, "==>launchImagePlayer index:" + index);
        // A null or empty index starts nothing and leaves currentSession unchanged.
        if (index == null || index.isEmpty())
            return;

        // create MediaInfo and call onStart
        MediaInfo mediaInfo = new MediaInfo(MediaInfo.MEDIA_TYPE_PICTURE);
        mediaInfo.session = "airplay" + System.currentTimeMillis();
        mediaInfo.pictureInfo.picture.type = MediaInfo.PICTURE_TYPE_AIRPLAY;
        // The index string is stored as the picture url.
        mediaInfo.pictureInfo.picture.url = index;
        PSResourceManager.getInstance().addResource(mediaInfo);
        currentSession = mediaInfo.session;
        mBaseListener.onStart(mediaInfo);
    }

    /*
     * When isForMirror is set, url and startPosition are only stored for a later
     * start; otherwise the video player is started with them.
     */
    public void launchVideoPlayer(String url, String startPosition, String sessionId, boolean isForMirror) {
        // Rejected URLs return before senderSessionId changes. The ".wav" and ".m4v" checks are
        // case-sensitive; the "wcvideo" prefix check is not.
        if (TextUtils.isEmpty(url)||url.endsWith(".wav")||url.toLowerCase().startsWith("wcvideo")||url.endsWith(".m4v"))
            return;

        // Only accepted URLs update senderSessionId, which exitVideoPlayer later compares with the
        // id of the stop request.
        senderSessionId = sessionId;

        // In this case nothing is registered; videoPlayerSetRate with rate 1 later calls back in
        // with the stored values and isForMirror false.
        if (isForMirror) {
            mVideoUrl = url;
            mStartPosition = startPosition;
        }

        else {
            Log.i(TAG, "==>launchVideoPlayer url: " + mVideoUrl + "  startPostion: " + startPosition);

            MediaInfo mediaInfo = new MediaInfo(MediaInfo.MEDIA_TYPE_VIDEO);
            mediaInfo.session = "airplay" + System.currentTimeMillis();
            mediaInfo.videoInfo.uri = url;

            // startPosition is read as seconds: "12.5" becomes a history of 12500 ms through
            // rounding, and values at or below zero leave history unset. A non-numeric string
            // throws NumberFormatException out of this method.
            if (startPosition != null) {

                double start = Double.parseDouble(startPosition);
                if (start >= 1.0) {
                    start *= 1000;
                    mediaInfo.videoInfo.history = Math.round(start);
                }

                else if (start > 0.0)
                    mediaInfo.videoInfo.history = (long) start;

            }

            // Playback starts only when an earlier mirror-flagged call stored a URL; a direct call
            // without one builds the MediaInfo and drops it.
            if (mVideoUrl != null) {
                PSResourceManager.getInstance().addResource(mediaInfo);
                currentSession = mediaInfo.session;
                mBaseListener.onStart(mediaInfo);
                // Clearing the pending values stops videoPlayerSetRate from launching again and
                // lets its resume and pause branches run.
                mVideoUrl = null;
                mStartPosition = null;

                // Reset so the next exit is reported to the sender, unless exitVideoPlayer marks
                // it again.
                AirplayHandler.getInstance().setStopVideoFromAirplay(false);
            }
        }

        // Runs for every accepted URL, so AirplayHandler does not report a stop until a new
        // AIRPLAY_PLAYING event sets the flag again.
        AirplayHandler.getInstance().setVideoPlaying(false);
    }

    /********************************************** Airplay mirror *****************************************/
    public void startMirrorMode(int resType) {
        Log.i(TAG, "==>startMirrorMode " + resType);

        // create MediaInfo and call onStart
        MediaInfo mediaInfo = new MediaInfo(MediaInfo.MEDIA_TYPE_MIRROR);

        // Type 1 gives an "airplay" prefix and type 2 a "gala" prefix; any other value leaves the
        // session unassigned here.
        switch (resType) {
        case 1:
            mediaInfo.session = "airplay" + System.currentTimeMillis();
            break;
        case 2:
            mediaInfo.session = "gala" + System.currentTimeMillis();
            break;
        }

        AirplayHandler.getInstance().onSetMirrorQuality(0);// set mirror quality

        Surface screenSurface = mBaseListener.onGetMirrorSurface();

        // Without a surface nothing is registered and currentSession keeps the previous session,
        // so later calls still check that one.
        if (null != screenSurface) {
            Log.d(TAG, "on start mirror");

            AirplayHandler.getInstance().setMirrorSurface(screenSurface);
            PSResourceManager.getInstance().addResource(mediaInfo);
            currentSession = mediaInfo.session;
            mBaseListener.onStart(mediaInfo);
        } else {
            Log.d(TAG, "surface == null");
        }
    }

    public void stopMirrorMode() {
        Log.d(TAG, "stopMirrorMode");

        // onStop goes to whichever session is current, whatever its media type.
        if (isSessionEffect()) {
            mBaseListener.onStop();
        }
    }

    public void notifyMirrorResolution(int width, int height) {
        Log.d(TAG, "notifyMirrorResolution width=" + width + ", height=" + height);
        if (isSessionEffect())
            mBaseListener.onChangeMirrorSurfaceSize(width, height);
    }

    public void notifyMirrorInfo(int w, int h) {
        Log.i(TAG, "Callback ==> notifyMirrorInfo(" + w + ", " + h + ")");
    }

    public void notifyMirrorStreamInfo(int fpsdata) {
        Log.i(TAG, "Callback ==> notifyMirrorStreamInfo(" + fpsdata + ")");
    }

    public void mirrorException(Throwable ex) {
        Log.i(TAG, "Callback ==> mirrorException: " + (ex == null ? "" : ex.getClass().getName()));
    }

    public void notifyMirrorMediaCodecUnsupported() {
        Log.i(TAG, "Callback ==> notifyMirrorMediaCodecUnsupported");
    }

    /**
     * Returns 0 without asking the listener when no session is active.
     */
    public int getCurVolume() {
        if (isSessionEffect()) {
            return mBaseListener.onGetVolume();
        }
        return 0;
    }

    public void volumeUp() {
        if (isSessionEffect()) {
            mBaseListener.onVolumeUp();
        }
    }

    public void volumeDown() {
        if (isSessionEffect()) {
            mBaseListener.onVolumeDown();
        }
    }

    /*
     * Just start image player for slide show
     */
    public void startSlideShow(int durationSeconds, String transition) {
        Log.i(TAG, "==>launchImagePlayer for slideshow");

        // create MediaInfo and call onStart
        MediaInfo mediaInfo = new MediaInfo(MediaInfo.MEDIA_TYPE_PICTURE);
        // No picture url is set on this MediaInfo, unlike in launchImagePlayer.
        mediaInfo.session = "airplay" + System.currentTimeMillis();
        mediaInfo.pictureInfo.picture.type = MediaInfo.PICTURE_TYPE_AIRPLAY;
        PSResourceManager.getInstance().addResource(mediaInfo);
        currentSession = mediaInfo.session;
        mBaseListener.onStart(mediaInfo);
    }

    public void exitImagePlayer() {
        if (isSessionEffect()) {
            mBaseListener.onStop();
        }
    }

    public void exitAudioPlayer() {
        Log.d(TAG, "exitAudioPlayer");

        // The replacement happens before the active check, so the next launchAudioPlayer registers
        // a new session id and earlier track metadata is left behind. The stop itself still uses
        // currentSession.
        mAudioMediaInfo = new MediaInfo(MediaInfo.MEDIA_TYPE_AUDIO);
        mAudioMediaInfo.session = "airplay" + System.currentTimeMillis();
        mAudioMediaInfo.audioInfo.type = MediaInfo.AUDIO_TYPE_AIRPLAY;

        if (isSessionEffect()) {
            mBaseListener.onStop();
        }
    }

    private boolean isSessionEffect() {
        // Both conditions are needed: an empty id means nothing was started here, and a started id
        // counts only while PSResourceManager still reports it active.
        boolean isSessionEffect = !TextUtils.isEmpty(currentSession) && PSResourceManager.getInstance().isActive(currentSession);
        Log.d(TAG, "currentSession=" + currentSession + ", isSessionEffect=" + isSessionEffect);
        return isSessionEffect;
    }

    public void exitVideoPlayer(String sessionid) {
        String stopInfo = "";
        Log.v(TAG, "onStart sessionid=" + senderSessionId + "\nonStop  sessionid=" + sessionid + "\n");

        // If the command throws, stopInfo stays empty and the stop goes ahead.
        try {
            // A reply of "true" from the listener vetoes this stop. A failed cast or command is
            // caught below.
            stopInfo = (String) mBaseListener.controlCommand("getAirplayStopInfo");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.equals(stopInfo, "true")) {
            Log.d(TAG, "ignore airplay onStop");
            return;
        }

        // A stop is dropped only when both ids are non-null and differ; a null on either side lets
        // it through.
        if (senderSessionId != null && !senderSessionId.equals(sessionid) && sessionid != null) {
            return;
        }

        if (isSessionEffect()) {
            // Set before onStop so that AirplayHandler.onExitVideoPlayer skips sending
            // AIRPLAY_STOPPED for a stop that came from AirPlay.
            AirplayHandler.getInstance().setStopVideoFromAirplay(true);

            mBaseListener.onStop();

            // After the stop, rate 0 is also passed to the listener.
            mBaseListener.onSetRate(0);
        }
    }

    /*
     * Update audio information in UI immediately
     */
    public void updateAudioInfo(String artistName, String trackName, String albumName) {
        Log.v(TAG, "updateAudioInfoUINow");
        // Stored even without an active session; launchAudioPlayer passes this same object.
        mAudioMediaInfo.audioInfo.album = albumName;
        mAudioMediaInfo.audioInfo.artist = artistName;
        mAudioMediaInfo.audioInfo.name = trackName;

        if (isSessionEffect()) {
            mBaseListener.onUpdateAudioInfo(mAudioMediaInfo.audioInfo);
        }
    }

    // Save local album picture and update audio album information
    public void updateAlbumPicture(ByteArrayOutputStream outputStream) {
        Log.v(TAG, "updateAlbumPicture");
        if (isSessionEffect()) {
            // onSaveAudioAlbum gets the track name stored by the last updateAudioInfo, and its
            // return value becomes albumUri before the listener is refreshed.
            mAudioMediaInfo.audioInfo.albumUri = mBaseListener.onSaveAudioAlbum(mAudioMediaInfo.audioInfo.name, outputStream);
            mBaseListener.onUpdateAudioInfo(mAudioMediaInfo.audioInfo);
        }
    }

    public void updateAudioProgress(float duration, float pos) {
        Log.i(TAG, "Callback ==> updateAudioProgress(duration=" + duration + ", position=" + pos + ")");
    }

    /*
     * Just start image player when image loading started
     */
    public void imageLoading() {

        // create MediaInfo and call onStart
        MediaInfo mediaInfo = new MediaInfo(MediaInfo.MEDIA_TYPE_PICTURE);
        // Registers a picture session without a url, as startSlideShow does.
        mediaInfo.session = "airplay" + System.currentTimeMillis();
        mediaInfo.pictureInfo.picture.type = MediaInfo.PICTURE_TYPE_AIRPLAY;
        PSResourceManager.getInstance().addResource(mediaInfo);
        currentSession = mediaInfo.session;
        mBaseListener.onStart(mediaInfo);
    }

    public void storeImage(String uri, ByteArrayOutputStream outputStream) {
        if (isSessionEffect()) {
            mBaseListener.onStoreImage(uri, outputStream);
        }
    }

    public void videoPlayerSeek(String pos) {
        try {
            // The position is in seconds: "12.5" becomes 12500 ms. A null or non-numeric string is
            // caught below and nothing is sent.
            float position = Float.parseFloat(pos);
            int milliSeconds = (int) (position * 1000);
            Log.i(TAG, "seek to:" + milliSeconds);

            if (isSessionEffect())
                mBaseListener.onSeekTo(milliSeconds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void videoPlayerSetRate(String rate) {
        Log.d(TAG, "videoPlayerSetRate, rate=" + rate);
        // Parsed before any check, so a non-numeric rate throws out of this method.
        float targetRate = Float.valueOf(rate);

        boolean isVideoPlaying = PSResourceManager.getInstance().isVideoPlaying();
        Log.d(TAG, "isVideoPlaying=" + isVideoPlaying + ", mVideoUrl=" + (mVideoUrl == null));
        // Rate 1 resumes only when a video is playing and no URL is pending. Otherwise it replays
        // launchVideoPlayer with the stored URL, which returns at once when none is stored.
        if (targetRate == 1) {
            if (isVideoPlaying && mVideoUrl == null) {
                if (isSessionEffect())
                    mBaseListener.onResume();
            } else {
                launchVideoPlayer(mVideoUrl, mStartPosition, senderSessionId, false);
            }
        } else if (targetRate == 0) {
            // Rate 0 pauses under the same condition and does nothing otherwise.
            if (isVideoPlaying && mVideoUrl == null) {
                if (isSessionEffect())
                    mBaseListener.onPause();
            }
        }

        // Sent after the branches, so after a launch it goes to the new session if that one is
        // active.
        if (isSessionEffect())
            mBaseListener.onSetRate(targetRate);
    }

    public void setVolume(String volumeStr) {
        try {
            // maps -30..0 to 0..100
            double volume = Double.parseDouble(volumeStr);
            // Example: -15 gives (15/30)*100 = 50. -30 gives 0, which passes, while 0 gives 100
            // and anything below -30 goes negative; the check below drops both.
            volume = (volume + AIRPLAY_VOLUME_INTERVAL) / AIRPLAY_VOLUME_INTERVAL * 100;
            int targetVolume = (int) Math.round(volume);

            // workaround for iOS 10
            if (targetVolume < 0 || targetVolume > 99) {
                Log.d(TAG, "workaround for iOS10, forbid airplay audio mute/max action");
                return;
            }

            if (isSessionEffect())
                mBaseListener.onSetVolume(targetVolume);
        } catch (NumberFormatException e) {
            Log.w(TAG, "airplay volume format exception", e);
        }

    }

    public void setVideoVolumn(String volume) {
        Log.i(TAG, "Callback ==> videoSetVolume(" + volume + ")");
        try {
            int targetVolume;
            double volumeValue = Double.parseDouble(volume);
            // Values above 1.0 are taken as a percentage and truncated (45.7 becomes 45). Values
            // up to 1.0 are a fraction rounded to a percentage (0.456 becomes 46, and 1.0 becomes
            // 100).
            if (volumeValue > 1.0)
                targetVolume = (int) volumeValue;
            else
                targetVolume = (int) Math.round(volumeValue * 100);

            if (isSessionEffect())
                mBaseListener.onSetVolume(targetVolume);

        } catch (NumberFormatException e) {
            Log.w(TAG, "airplay volume format exception", e);
        }

    }

    public String getDuration() {
        if (isSessionEffect()) {
            int duration = mBaseListener.onGetDuration();
            // Converts milliseconds to whole seconds by integer division: 125999 gives "125".
            return String.valueOf(duration / 1000);
        }
        return "0";
    }

    public String getCurrPos() {
        if (isSessionEffect()) {

            int position = mBaseListener.onGetPosition();
            int duration = mBaseListener.onGetDuration();
            // Example: duration 60000 and position 58500 leave 1500 ms, so "60" is returned; a
            // position of 30500 gives "30".
            int remaining = duration - position;
            if (remaining < 1000 * 2)// less than two seconds left: report the full duration
            {
                return String.valueOf(duration / 1000);
            } else {
                return String.valueOf(position / 1000);
            }
        }
        return "0";
    }

    public float getRate() {
        if (isSessionEffect()) {
            return mBaseListener.onGetRate();
        }

        return 0.0f;
    }

    public boolean getReadyToPlay() {
        // Checks only that the last started session is still active.
        return isSessionEffect();
    }

    public Object controlCommand(String command, Object... arg) {
        try {
            return commandExecutor.invoke(command, arg);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @CommandExecutor.Command
    public void publishedOnInterface(String interfaceId) {
        // Forwards the published interface id to PSServiceManager.
        PSServiceManager.getInstance().onAirplayServicePublished(interfaceId);
    }
}
