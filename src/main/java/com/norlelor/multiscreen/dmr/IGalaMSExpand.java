package com.norlelor.multiscreen.dmr;

import com.norlelor.multiscreen.dmr.model.MSMessage;
import com.norlelor.multiscreen.dmr.model.msg.PushVideo;
import com.norlelor.multiscreen.dmr.model.type.Action;

import java.util.List;

/**
 * The UI callback the host registers through MultiScreenHelper.registerGalaMSCallback.
 */
public interface IGalaMSExpand {

    void onPushVideoEvent(PushVideo video);

    void onPushPlayList(List<PushVideo> playList);

    void onActionChanged(Action action);

    void onPause();

    void onResume();

    /**
     * @return true when the UI accepted the seek; onSeekFinish is then expected
     */
    boolean onSeekChanged(int position);

    int onGetDuration();

    long getPlayPosition();

    boolean onResolutionChanged(String res);

    void onNotifyEvent(MSMessage.RequestKind kind, String message);

    void onKeyChanged(short keyCode);
}
