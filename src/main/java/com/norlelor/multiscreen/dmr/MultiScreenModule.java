/*
 * Implements the multi-screen module API as a lazily created singleton that other modules reach
 * without compile-time access to this package's types. Callers hold the helper, callback and video
 * objects as plain Object and pass them back as `self`. Each method checks the runtime type and
 * forwards to MultiScreenHelper, IGalaMSExpand or PSCallback, and does nothing (or returns false)
 * when the type does not match. Boxed numeric and boolean arguments are checked for null before
 * unboxing, and two methods dispatch by method name through reflection instead of a cast.
 */
package com.norlelor.multiscreen.dmr;

import android.content.Context;
import android.util.Log;

import com.norlelor.multiscreen.dmr.model.msg.PushVideo;
import com.norlelor.multiscreen.dmr.util.ContextProfile;
import com.norlelor.multiscreen.dmr.util.MSKeyUtils;
import com.norlelor.video.lib.share.modulemanager.api.IMultiScreenApi;
import org.joor.Reflect;
import org.joor.ReflectException;
import com.norlelor.video.module.icommunication.Callback;
import com.landerel.gala.util.MediaInfo;

@com.norlelor.annotation.module.Module(api = IMultiScreenApi.class, v2 = true, value = "MultiScreen")
public class MultiScreenModule extends BaseMultiScreenModule {
    /**
     * volatile is required by the double-checked locking below, so a thread that skips the lock
     * still sees a fully constructed instance.
     */
    private static volatile MultiScreenModule sInstance;
    private static final String TAG = "MultiScreenModule";

    private MultiScreenModule() {
    }

    /**
     * The first null check avoids taking the lock once the instance exists; the second check
     * inside the lock stops two threads that both saw null from each creating an instance.
     */
    public static MultiScreenModule getInstance() {
        if (sInstance == null) {
            synchronized (MultiScreenModule.class) {
                if (sInstance == null) {
                    sInstance = new MultiScreenModule();
                }
            }
        }
        return sInstance;
    }

    /**
     * Intentionally empty: the callback is never invoked, so callers must not wait on it.
     */
    public <T> void loadPlugin(Context context, Callback<T> callback) {
        // do nothing
    }

    @Override
    public Object getMultiScreenHelper() {
        return MultiScreenHelper.getInstance();
    }

    /**
     * A callback that does not implement IGalaMSExpand is registered as null rather than rejected.
     */
    @Override
    public void multiScreenHelper_registerGalaMSCallback(Object self, Object callback) {
        if (self instanceof MultiScreenHelper) {
            ((MultiScreenHelper) self).registerGalaMSCallback(callback instanceof IGalaMSExpand ? (IGalaMSExpand)callback : null);
        }
    }

    @Override
    public void multiScreenHelper_init(Object self, Context context, String json) {
        if (self instanceof MultiScreenHelper) {
            ((MultiScreenHelper) self).init(context, json);
        }
    }

    @Override
    public boolean multiScreenHelper_isStartDlnaServer(Object self) {
        if (self instanceof MultiScreenHelper) {
            return ((MultiScreenHelper) self).isStartDlnaServer();
        }
        return false;
    }

    /**
     * Any value that is not a Boolean, including null, is passed on as false.
     */
    @Override
    public void multiScreenHelper_setDlnaLogEnabled(Object self, Object enabled) {
        if (self instanceof MultiScreenHelper) {
            ((MultiScreenHelper) self).setDlnaLogEnabled(enabled instanceof Boolean ? (Boolean)enabled : false);
        }
    }

    @Override
    public void multiScreenHelper_startAsync(Object self) {
        Log.i(TAG, "startAsync begin");
        // The success line is logged only after startAsync returns on a MultiScreenHelper, so a
        // begin line with no success line means a type mismatch or a thrown exception.
        if (self instanceof MultiScreenHelper) {
            ((MultiScreenHelper) self).startAsync();
            Log.i(TAG, "startAsync success");
        }
    }

    @Override
    public void multiScreenHelper_onSeekFinish(Object self) {
        if (self instanceof MultiScreenHelper) {
            ((MultiScreenHelper) self).onSeekFinish();
        }
    }

    /**
     * Calls changeName by name through reflection, so any object with a matching method is
     * accepted; a missing method or a failure inside the call arrives as ReflectException and is
     * only printed.
     */
    @Override
    public void multiScreenHelper_changeName(Object self, String name) {
        try {
            Reflect.on(self).call("changeName", name);
        } catch (ReflectException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void multiScreenHelper_unregisterGalaMSCallback(Object self) {
        if (self instanceof MultiScreenHelper) {
            ((MultiScreenHelper) self).unregisterGalaMSCallback();
        }
    }

    @Override
    public void multiScreenHelper_unregisterStandardMSCallback(Object self) {
        // Same reflective dispatch as changeName, with no arguments; failures are printed and not
        // rethrown.
        try {
            Reflect.on(self).call("unregisterStandardMSCallback");
        } catch (ReflectException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void multiScreenHelper_stop(Object self) {
        if (self instanceof MultiScreenHelper) {
            ((MultiScreenHelper) self).stop();
        }
    }

    /**
     * A `video` that is not a PushVideo is delivered to the callback as null.
     */
    @Override
    public void iGalaMSExpand_onPushVideoEvent(Object self, Object video) {
        if (self instanceof IGalaMSExpand) {
            ((IGalaMSExpand) self).onPushVideoEvent(video instanceof PushVideo ? (PushVideo)video : null);
        }
    }

    /**
     * Builds a video PushVideo from a freshly created MediaInfo's videoInfo with a null session,
     * then overwrites its ids and history; returns null when videoInfo is absent or anything
     * throws, so callers must handle null.
     */
    @Override
    public Object createPushVideo(String tvid, String aid, String history) {
        try {
            MediaInfo mediaInfo = new MediaInfo(MediaInfo.MEDIA_TYPE_VIDEO);
            if (mediaInfo.videoInfo == null) {
                return null;
            }
            PushVideo pv = new PushVideo(mediaInfo.videoInfo, null);
            pv.tvid = tvid;
            pv.aid = aid;
            pv.history = history;
            return pv;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public Context msUtils_getContext() {
        return ContextProfile.getContext();
    }

    /**
     * A null key code is ignored; otherwise the Short is unboxed and stored through MSKeyUtils.
     */
    @Override
    public void mSKeyUtils_setHomeKeyCode(Short keyCode) {
        if (keyCode == null) {
            return;
        }
        MSKeyUtils.setHomeKeyCode(keyCode);
    }

    @Override
    public Object createPSCallback() {
        return new PSCallback();
    }

    /**
     * The position is boxed so a null can be rejected before unboxing, which would otherwise throw
     * NullPointerException; the id strings are passed through even when null.
     */
    @Override
    public void PSCallback_setMediaPlay(Object self, Integer position, String tvId, String albumId, String nextId) {
        if (position == null) {
            return;
        }
        if (self instanceof PSCallback) {
            ((PSCallback) self).setMediaPlay(position.intValue(), tvId, albumId, nextId);
        }
    }

    @Override
    public void PSCallback_setMediaPause(Object self, Integer position) {
        if (position == null) {
            return;
        }
        if (self instanceof PSCallback) {
            ((PSCallback) self).setMediaPause(position.intValue());
        }
    }

    @Override
    public void PSCallback_setMediaStop(Object self, String session) {
        if (self instanceof PSCallback) {
            ((PSCallback) self).setMediaStop(session);
        }
    }

    @Override
    public void PSCallback_setMediaFinish(Object self, String session) {
        if (self instanceof PSCallback) {
            ((PSCallback) self).setMediaFinish(session);
        }
    }

    /**
     * Both boxed arguments must be non-null, or the call is dropped without notice.
     */
    @Override
    public void PSCallback_changeDolby(Object self, Integer position, Boolean dolby) {
        if(position == null || dolby == null) {
            return;
        }
        if (self instanceof PSCallback) {
            ((PSCallback) self).changeDolby(position.intValue(), dolby.booleanValue());
        }
    }

    @Override
    public Class getClassOfIGalaMSExpand() {
        return IGalaMSExpand.class;
    }
    @Override
    public void PSCallback_changeDuration(Object self, Integer position, Integer duration) {
        if (position == null || duration == null) {
            return;
        }
        if (self instanceof PSCallback) {
            ((PSCallback) self).changeDuration(position.intValue(), duration.intValue());
        }
    }

    @Override
    public void PSCallback_changeRate(Object self, Integer position, Float rate) {
        if (position == null || rate == null) {
            return;
        }
        if (self instanceof PSCallback) {
            ((PSCallback) self).changeRate(position.intValue(), rate.floatValue());
        }
    }

    @Override
    public void PSCallback_changeRes(Object self, Integer position, Integer res) {
        if (position == null || res == null) {
            return;
        }
        if (self instanceof PSCallback) {
            ((PSCallback) self).changeRes(position.intValue(), res.intValue());
        }
    }

    /**
     * Only position is checked; resArr is forwarded as given, and may be null.
     */
    @Override
    public void PSCallback_changeResList(Object self, Integer position, int[] resArr) {
        if (position == null) {
            return;
        }
        if (self instanceof PSCallback) {
            ((PSCallback) self).changeResList(position.intValue(), resArr);
        }
    }

    @Override
    public void PSCallback_changePurchase(Object self, Integer position, Boolean needPurchase, String tvId, String albumId, String nextId) {
        // needPurchase must be non-null as well, but the three id strings may still be null.
        if (position == null || needPurchase == null) {
            return;
        }
        if (self instanceof PSCallback) {
            ((PSCallback) self).changePurchase(position.intValue(), needPurchase.booleanValue(), tvId, albumId, nextId);
        }
    }
}
