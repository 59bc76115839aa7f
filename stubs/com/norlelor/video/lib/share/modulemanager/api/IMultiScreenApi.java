// Stand-in for the host app's api of the "MultiScreen" module: the methods that
// MultiScreenModule implements.
package com.norlelor.video.lib.share.modulemanager.api;

import android.content.Context;

public interface IMultiScreenApi {
    Object getMultiScreenHelper();
    void multiScreenHelper_registerGalaMSCallback(Object self, Object callback);
    void multiScreenHelper_init(Object self, Context context, String json);
    boolean multiScreenHelper_isStartDlnaServer(Object self);
    void multiScreenHelper_setDlnaLogEnabled(Object self, Object enabled);
    void multiScreenHelper_startAsync(Object self);
    void multiScreenHelper_onSeekFinish(Object self);
    void multiScreenHelper_changeName(Object self, String name);
    void multiScreenHelper_unregisterGalaMSCallback(Object self);
    void multiScreenHelper_unregisterStandardMSCallback(Object self);
    void multiScreenHelper_stop(Object self);
    void iGalaMSExpand_onPushVideoEvent(Object self, Object video);
    Object createPushVideo(String tvid, String aid, String history);
    Context msUtils_getContext();
    void mSKeyUtils_setHomeKeyCode(Short keyCode);
    Object createPSCallback();
    void PSCallback_setMediaPlay(Object self, Integer position, String tvId, String albumId, String nextId);
    void PSCallback_setMediaPause(Object self, Integer position);
    void PSCallback_setMediaStop(Object self, String session);
    void PSCallback_setMediaFinish(Object self, String session);
    void PSCallback_changeDolby(Object self, Integer position, Boolean dolby);
    Class getClassOfIGalaMSExpand();
    void PSCallback_changeDuration(Object self, Integer position, Integer duration);
    void PSCallback_changeRate(Object self, Integer position, Float rate);
    void PSCallback_changeRes(Object self, Integer position, Integer res);
    void PSCallback_changeResList(Object self, Integer position, int[] resArr);
    void PSCallback_changePurchase(Object self, Integer position, Boolean needPurchase, String tvId, String albumId, String nextId);
}
