/*
 * Tracks playback resources in a process-wide singleton map keyed by session, plus one active
 * session chosen through `setActiveSession`. `addResource` registers entries as stopped,
 * `setMediaState` updates their player state, and `removeResource` drops them, clearing the active
 * session when it matches. The query methods read the active entry's stored session, push key and
 * state, returning "", false or `MEDIA_TYPE_NONE` when there is no active session or no entry for
 * it. The map methods are synchronized on the instance, while `setActiveSession` and `isActive`
 * are not.
 */
package com.landerel.gala;

import android.text.TextUtils;
import android.util.Log;

import com.landerel.gala.util.MediaInfo;

import java.util.HashMap;
import java.util.Map;

public class PSResourceManager {
    private static final String TAG = PSResourceManager.class.getSimpleName();

    public static final int RESOURCE_TYPE_DLNA = 0;
    public static final int RESOURCE_TYPE_QPLAY = 1;
    public static final int RESOURCE_TYPE_AIRPLAY = 6;
    public static final int RESOURCE_TYPE_GALA = 7;
    public static final int RESOURCE_TYPE_NET = 8;
    public static final int RESOURCE_TYPE_NONE = 9;

    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_STOPPED = 3;
    public static final int STATE_TRANSITION = 5;
    public static final int STATE_BUYING = 6;
    public static final int STATE_ERROR = 7;

    private static PSResourceManager mInstance;

    /**
     * Keys are the session passed to `addResource` (`mediaInfo.session`), which can differ from
     * the `ResourceInfo.session` stored as the value.
     */
    private Map<String, ResourceInfo> mResources;

    /**
     * Starts as "" and becomes null once its entry is removed; `TextUtils.isEmpty` treats both as
     * no active session.
     */
    private String mActiveSession;

    private PSResourceManager() {
        mResources = new HashMap<>();
        mActiveSession = "";
    }

    /**
     * Creates the instance lazily under a lock on the class, re-checking null inside so two racing
     * callers do not both construct one.
     */
    public static PSResourceManager getInstance() {
        if (mInstance == null) {
            synchronized (PSResourceManager.class) {
                if (mInstance == null) {
                    mInstance = new PSResourceManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Does not check that an entry exists for `session`, so the active session may name no
     * resource until `addResource` is called with it.
     */
    public void setActiveSession(String session) {
        mActiveSession = session;
    }

    /**
     * Entries are keyed by mediaInfo.session, and a new entry replaces one with the same key. The
     * stored session and pushKey come from videoInfo only for MEDIA_TYPE_VIDEO; otherwise they stay
     * null. Every entry starts as STATE_STOPPED.
     */
    public synchronized void addResource(MediaInfo mediaInfo) {
        Log.d(TAG, "addResource: session=" + mediaInfo.session);
        ResourceInfo resourceInfo = new ResourceInfo();
        if (mediaInfo.mediaType == MediaInfo.MEDIA_TYPE_VIDEO && mediaInfo.videoInfo != null) {
            resourceInfo.session = mediaInfo.videoInfo.session;
            resourceInfo.pushKey = mediaInfo.videoInfo.uuid;
        }
        resourceInfo.mediaType = mediaInfo.mediaType;
        resourceInfo.playerState = STATE_STOPPED;
        mResources.put(mediaInfo.session, resourceInfo);
    }

    /**
     * Returns the `videoInfo` session stored for the active entry, not the map key. For non-video
     * entries this is "", because their stored session stays null.
     */
    public synchronized String onGetSession() {
        Log.d(TAG, "onGetSession");
        String session = "";
        if (!TextUtils.isEmpty(mActiveSession)) {
            ResourceInfo resourceInfo = mResources.get(mActiveSession);
            if (resourceInfo != null && !TextUtils.isEmpty(resourceInfo.session)) {
                session = resourceInfo.session;
            }
        }
        return session;
    }

    public synchronized String onGetPushKey() {
        Log.d(TAG, "onGetPushKey");
        String pushKey = "";
        if (!TextUtils.isEmpty(mActiveSession)) {
            ResourceInfo resourceInfo = mResources.get(mActiveSession);
            if (resourceInfo != null && !TextUtils.isEmpty(resourceInfo.pushKey)) {
                pushKey = resourceInfo.pushKey;
            }
        }
        return pushKey;
    }

    public synchronized void removeResource(String session) {
        Log.d(TAG, "removeResource session=" + session);
        mResources.remove(session);
        // Only a removal of the active session clears it; removing any other key leaves the active
        // session unchanged.
        if (TextUtils.equals(session, mActiveSession)) {
            mActiveSession = null;
        }
    }

    public synchronized boolean isVideoPlaying() {
        if (!TextUtils.isEmpty(mActiveSession)) {
            ResourceInfo resource = mResources.get(mActiveSession);
            return resource != null && resource.playerState == STATE_PLAYING;
        } else {    
            return false;
        }
    }

    /**
     * An unknown session is only logged, so calling this before `addResource` for that session has
     * no lasting effect.
     */
    public synchronized void setMediaState(String session, int state) {
        Log.d(TAG, "setMediaState, session=" + session + ", state=" + state);
        ResourceInfo res = mResources.get(session);
        if (res != null) {
            res.playerState = state;
        } else {
            Log.d(TAG, "cache resources has no session=" + session);
        }
    }

    /**
     * Returns `MEDIA_TYPE_NONE` for an empty session or one with no entry.
     */
    public synchronized int getMediaType(String session) {
        if(!TextUtils.isEmpty(session)) {
            ResourceInfo resourceInfo = mResources.get(session);
            if (resourceInfo != null) {
                return resourceInfo.mediaType;
            }
        }
        return MediaInfo.MEDIA_TYPE_NONE;
    }

    /**
     * Skips the active session and keys not starting with "airplay". Returns true when any
     * remaining entry is not `STATE_STOPPED`, so an "airplay…" entry in `STATE_PAUSED` or
     * `STATE_ERROR` counts.
     */
    public synchronized boolean hasOtherAirplay() {
        Log.d(TAG, "hasOtherAirplay resource map size=" + mResources.size());
        for (String session : mResources.keySet()) {
            Log.d(TAG, "session=" + session);
            if (TextUtils.equals(session, mActiveSession)) {
                continue;
            }

            if (!session.startsWith("airplay")) {
                continue;
            }

            if (mResources.get(session).playerState != STATE_STOPPED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares directly with `mActiveSession`, so after the active entry is removed,
     * `isActive(null)` returns true.
     */
    public boolean isActive(String session) {
        return TextUtils.equals(session, mActiveSession);
    }

    /**
     * Per-entry record, created only by `addResource`; `playerState` is changed afterwards through
     * `setMediaState`.
     */
    class ResourceInfo {
        public String session;
        public String pushKey;
        public int mediaType;
        public int playerState;

        @Override
        public String toString() {
            return "ResourceInfo{" +
                    "session='" + session + '\'' +
                    ", pushKey='" + pushKey + '\'' +
                    ", mediaType=" + mediaType +
                    ", playerState=" + playerState +
                    '}';
        }
    }

}
