/*
 * Assembles a sync/play status message whose payload comes in two forms, one per receiving side,
 * and hands back an object carrying only the chosen form. Setters mutate the builder's two payload
 * objects in place. A caller chains them and then calls getLandeRelCallbackInfo or
 * getMobileCallbakInfo, which stamp constants, may clear fields by state, and attach the builder's
 * payload instance to a fresh object's value field with that object's other two payload references
 * nulled. Because the payload is shared rather than copied, setters called after a get change what
 * the returned object holds. vipBonus and the available-track list are static and shared by all
 * instances, and setDuration should precede setPosition because the position is judged against the
 * duration already stored.
 */
package com.landerel.gala.qimo;

import android.text.TextUtils;

import com.landerel.gala.util.CommonUtil;
import com.landerel.gala.util.MediaInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builder that holds two parallel payloads: videovalue for the mobile side and tvguovalue for the
 * LandeRel side. Most setters write both and return this for chaining. The get methods return a new
 * object whose value holds exactly one of the payloads.
 */
public class QimoVideoCallbakInfo {

    /**
     * Holds the part before the first "|" of each track from the latest setAudioTrackList or
     * setAvailableAudioTracks call; each call swaps in a new list rather than clearing the old
     * one.
     */
    private static ArrayList<String> availableAudioTracks = new ArrayList<String>();



    //程序状态。1：空闲状态；2：播放器状态；3：push状态；4：二级页状态；5：播放状态；6：播放错误状态。
    // 当且仅当播放状态的时候，player_state才有值；其余情况下，player_state的值都为3.
    //播放状态的时候，若实时状态请求未响应或者延时大于5s，则player_state为6（播放错误状态），播完结束也给7。
    // enum:"空闲状态::STATE_RENDER_NONE", "播放器状态::STATE_VIDEO", "push状态::STATE_PUSH", "二级页状态::STATE_MOVIEHOMEPAGE", "播放状态::STATE_PLAY"，"播放错误状态::STATE_PLAYER_ERROR"，"结束状态::STATE_PLAYER_STOP"
    public static class CallbackInfo {
    }





    /**
     * Static and shared. It is copied into the LandeRel payload only when getLandeRelCallbackInfo runs.
     */
    public static VipBonus vipBonus;

    /**
     * Mobile-side payload; play_state and player_state both start at 3 until a setter changes
     * them.
     */
    public static class VideoCallbackInfo extends CallbackInfo {
        public String title;  //标题
        public String album_id; //专辑id
        public String video_id; //节目id
        public String channel_id;   //频道id
        public int volume;  //音量大小
        public String collection_id; //合辑id
        public int play_state = 3;  //播放状态，1：正在播放 2：暂停状态 3：空闲状态 4：退出全屏状态
        public int player_state = 3;
        public String dongle_ver = "1"; //凌动海燕终端投屏协议版本号。
        public int player_type; //0:空闲状态、1:视频状态、2:音频状态、3:图片状态、4:其他状态
        public String session = "-1";//投屏中播放的，会话时间戳   ("session":8000, 单位 毫秒)
        public String ctype; //下发给tv播放sdk
        public String boss; //下发给tv播放sdk
        public float player_rate = 1f;//播放速率 1.0 1.25 1.5 2.0
        public String key; //投屏分配给海燕终端的唯一标识
        public List<String> res_list; //播放列表的清晰度
        public String res; //视频清晰度
        public String audiotrack; //音轨ID
        public List<String> audiotrack_list; //可用音轨列表
        public String feature_bitmap = CommonUtil.FEATURE_BITMAP; //支持的命令集合
        public int play_position; //播放位置
        public int play_duration; //播放总时长，单位：毫秒
        public String offline_state = "0"; //缓存状态，填充值，不使用
        public String vip_purchase; //是否付费：true/false
    }

    /**
     * LandeRel-side payload; it adds fields such as suggestion words, neighbour titles, remaining
     * episodes, play mode, dolby state, source, hardware version and bonus, which only the
     * LandeRel-side setters and getLandeRelCallbackInfo fill.
     */
    public static class LandeRelCallbackInfo extends CallbackInfo {
        public String title;  //标题
        public String album_id; //专辑id
        public String video_id; //节目id
        public String channel_id;   //频道id
        public List<String> ta_list; //联想词列表
        public String ta;//联想词
        public int volume;  //音量大小
        public int play_state = 3;  //播放状态，1：正在播放 2：暂停状态 3：空闲状态 4：退出全屏状态
        public int player_state = 3;
        public String hardware_ver; //硬件版本
        public String dongle_ver = "1"; //凌动海燕终端投屏协议版本号。
        public int player_type; //0:空闲状态、1:视频状态、2:音频状态、3:图片状态、4:其他状态、5:投影
        public String session = "-1";//投屏中播放的，会话时间戳   ("session":8000, 单位 毫秒)
        public float player_rate = 1f;//播放速率 1.0 1.25 1.5 2.0
        public int play_mode = 0; //播放模式 连播 0 单曲连播 2  随机播放 1  乱序2 无限循环4
        public List<String> res_list; //播放列表的清晰度
        public String res; //视频清晰度
        public String audiotrack; //音轨ID
        public List<String> audiotrack_list; //可用音轨列表
        public String feature_bitmap = CommonUtil.FEATURE_BITMAP; //支持的命令集合
        public String remain_episode = null; //剩余集数
        public String title_next; //下一视频名称
        public String title_previous; //上一视频名称
        public int play_position; //播放位置
        public int play_duration; //播放总时长，单位：毫秒
        public String source; //视频来源
        public int dolby_state = 3; //杜比模式 1：杜比视界 2：杜比音效 3：未开启 4：杜比不存在
        public String key; //投屏分配给海燕终端的唯一标识
        public String vip_purchase; //是否付费：true：需要付费；false：不需要付费
        public VipBonus vip_bonus;
    }



    /**
     * type and control are fixed for every instance; version is reassigned to the same constant by
     * both get methods.
     */
    public final String type = "sync";  //消息类型
    public final String control = "play"; //命令
    public String version = CommonUtil.APP_VERSION;    //投屏协议版本号

    /**
     * Null on a builder; it is set only on objects returned by the get methods, where it points at
     * one of the builder's payloads.
     */
    private CallbackInfo value;
    private VideoCallbackInfo videovalue;
    private LandeRelCallbackInfo tvguovalue;

    /**
     * The get methods also call this constructor, so each returned object allocates two payloads
     * before they are nulled.
     */
    public QimoVideoCallbakInfo() {
        videovalue = new VideoCallbackInfo();
        tvguovalue = new LandeRelCallbackInfo();
    }

    //音量大小
    public QimoVideoCallbakInfo setVolume(int volume) {
        videovalue.volume = volume;
        tvguovalue.volume = volume;
        return this;
    }

    //视频信息
    public QimoVideoCallbakInfo setVideoInfo(MediaInfo mediaInfo) {
        // For a video, videoInfo must be non-null because every field is read from it; any other
        // media type, or null, takes the else branch and sets state fields only.
        if (mediaInfo != null && mediaInfo.mediaType == MediaInfo.MEDIA_TYPE_VIDEO) {
            //player
            videovalue.album_id = mediaInfo.videoInfo.albumId;
            videovalue.video_id = mediaInfo.videoInfo.tvId;
            videovalue.title = mediaInfo.videoInfo.name;
            videovalue.channel_id = mediaInfo.videoInfo.cid;
            videovalue.collection_id = mediaInfo.videoInfo.collection_id;
            videovalue.play_state = 5;
            videovalue.player_type = 1;
            videovalue.player_state = 5;
            // Both payloads start as not needing purchase; setNeedPurchase can later override this
            // and play_state.
            videovalue.vip_purchase = "false";
            videovalue.key = mediaInfo.videoInfo.uuid;
            videovalue.boss = mediaInfo.videoInfo.boss;
            videovalue.ctype = mediaInfo.videoInfo.ctype;
            videovalue.res = mediaInfo.videoInfo.res;
            videovalue.audiotrack = mediaInfo.videoInfo.audiotrack;
            videovalue.session = mediaInfo.videoInfo.session;

            tvguovalue.title = mediaInfo.videoInfo.name;
            tvguovalue.album_id = mediaInfo.videoInfo.albumId;
            tvguovalue.video_id = mediaInfo.videoInfo.tvId;
            tvguovalue.channel_id = mediaInfo.videoInfo.cid;
            tvguovalue.vip_purchase = "false";

            tvguovalue.player_type = 1;
            tvguovalue.play_state = 5;
            tvguovalue.player_state = 5;
            tvguovalue.key = mediaInfo.videoInfo.uuid;
            tvguovalue.session = mediaInfo.videoInfo.session;
            tvguovalue.res = mediaInfo.videoInfo.res;
            tvguovalue.audiotrack = mediaInfo.videoInfo.audiotrack;
            // Example: a source of "abc" is kept, while an empty source or the fixed app tag
            // tested here is replaced by the default source string.
            if (!TextUtils.isEmpty(mediaInfo.videoInfo.source) && !"tvguoapp".equals(mediaInfo.videoInfo.source)) {
                tvguovalue.source = mediaInfo.videoInfo.source;
            } else {
                tvguovalue.source = "iqiyi";
            }
        } else {
            // In this fallback the mobile payload gets play_state 3 while the LandeRel payload
            // gets 5; player_state and player_type are 5 and 1 in both.
            videovalue.play_state = 3;
            videovalue.player_state = 5;
            videovalue.player_type = 1;

            tvguovalue.play_state = 5;
            tvguovalue.player_state = 5;
            tvguovalue.player_type = 1;
        }

        return this;
    }

    // 音频
    public QimoVideoCallbakInfo setMusicInfo(MediaInfo mediaInfo) {
        // Both branches leave the same state values in each payload (play_state 3, player_state 5,
        // player_type 2); they differ only in whether title and source are copied, which needs
        // audioInfo to be non-null.
        if (mediaInfo == null) {
            videovalue.play_state = 3;
            videovalue.player_state = 5;
            videovalue.player_type = 2;

            tvguovalue.play_state = 3;
            tvguovalue.player_state = 5;
            tvguovalue.player_type = 2;
        } else {
            // For audio, only the LandeRel payload receives the title and source; the mobile payload
            // gets state fields only.
            videovalue.player_type = 2;
            videovalue.player_state = 5;

            tvguovalue.title = mediaInfo.audioInfo.name;
            tvguovalue.player_type = 2;
            tvguovalue.player_state = 5;
            tvguovalue.source = mediaInfo.audioInfo.source;
            tvguovalue.play_state = 3;

            videovalue.play_state = 3;
        }

        return this;
    }

    // 图片
    public QimoVideoCallbakInfo setPictureInfo(MediaInfo mediaInfo) {
        // Whether or not mediaInfo is null, each payload ends with player_type 3, player_state 5
        // and play_state 3; the contents of mediaInfo are not read.
        if (mediaInfo == null) {
            videovalue.play_state = 3;
            videovalue.player_state = 5;
            videovalue.player_type = 3;

            tvguovalue.play_state = 3;
            tvguovalue.player_state = 5;
            tvguovalue.player_type = 3;
        } else {
            videovalue.player_type = 3;
            videovalue.player_state = 5;

            tvguovalue.player_type = 3;
            tvguovalue.player_state = 5;
            tvguovalue.play_state = 3;
            videovalue.play_state = 3;
        }
        return this;
    }

    //手机屏幕镜像
    public QimoVideoCallbakInfo setMirrorState(int state) {
        // Type 4 takes the caller's state as player_state, and play_state is reset to 3 in both
        // payloads.
        videovalue.player_type = 4;
        videovalue.player_state = state;

        tvguovalue.player_type = 4;
        tvguovalue.player_state = state;
        tvguovalue.play_state = 3;
        videovalue.play_state = 3;
        return this;
    }

    // 杜比音效 1：杜比视界 2：杜比音效 3：未开启 4：杜比不存在
    public QimoVideoCallbakInfo setDolbyState(int state) {
        // Only the LandeRel payload has a dolby field.
        tvguovalue.dolby_state = state;
        return this;
    }

    //视频播放总时长
    public QimoVideoCallbakInfo setDuration(int time) {
        // Must run before setPosition for the position to be kept; a later duration change does
        // not revisit a position already stored.
        videovalue.play_duration = time;

        tvguovalue.play_duration = time;

        return this;
    }

    //当前播放位置
    public QimoVideoCallbakInfo setPosition(int time) {
        videovalue.play_position = time;

        tvguovalue.play_position = time;

        // A zero duration turns any position into -1: setDuration(0) then setPosition(1200) stores
        // -1, while setDuration(60000) then setPosition(1200) stores 1200.
        if (videovalue.play_duration == 0) {
            videovalue.play_position = -1;
        }

        if (tvguovalue.play_duration == 0) {
            tvguovalue.play_position = -1;
        }

        return this;
    }

    // 播放速率 1.0 1.25 1.5 2.0
    public QimoVideoCallbakInfo setPlayerRate(float rate) {
        videovalue.player_rate = rate;

        tvguovalue.player_rate = rate;

        return this;
    }

    // 播放模式 连播 0 单曲连播 2  随机播放 1  乱序2 无限循环4
    public QimoVideoCallbakInfo setPlayMode(int mode) {
        // Only the LandeRel payload carries a play mode.
        tvguovalue.play_mode = mode;
        return this;
    }

    // 联想词
    public QimoVideoCallbakInfo setTaInfo(String ta, List<String> taList) {
        // The list is stored as given, not copied, so later changes the caller makes to it show in
        // the payload.
        tvguovalue.ta = ta;
        tvguovalue.ta_list = taList;
        return this;
    }

    // 剩余集数
    public QimoVideoCallbakInfo setRemainEpisode(int remain_episode) {
        // Example: 0 or -2 clears the field to null, while 4 stores "4".
        if (remain_episode <= 0) {
            tvguovalue.remain_episode = null;
        } else {
            tvguovalue.remain_episode = String.valueOf(remain_episode);
        }
        return this;
    }

    public QimoVideoCallbakInfo getLandeRelCallbackInfo() {
        QimoVideoCallbakInfo obj = new QimoVideoCallbakInfo();
        // These stamps are written on the builder's own payload, so they persist there after this
        // call.
        tvguovalue.hardware_ver = CommonUtil.DEVICE_VERSION;

        tvguovalue.vip_bonus = vipBonus;


        tvguovalue.feature_bitmap  = CommonUtil.FEATURE_BITMAP;
        // version is refreshed on the builder, not on obj; obj already got the same constant from
        // its field initializer.
        version = CommonUtil.APP_VERSION;
        // Clears fields by state on the builder's payload: 3 drops resolutions and suggestions, 6
        // also drops next and previous titles, and 7 keeps resolutions but drops suggestions and
        // titles; other states leave every field. A cleared res_list stays null until setResList
        // runs again.
        switch (tvguovalue.player_state) {
            case 3:
                tvguovalue.res_list = null;
                tvguovalue.ta_list = null;
                tvguovalue.ta = null;
                break;
            case 6:
                tvguovalue.res_list = null;
                tvguovalue.ta_list = null;
                tvguovalue.ta = null;
                tvguovalue.title_next = null;
                tvguovalue.title_previous = null;
                break;
            case 7:
                tvguovalue.ta_list = null;
                tvguovalue.ta = null;
                tvguovalue.title_next = null;
                tvguovalue.title_previous = null;
                break;
        }

        // obj.value is the builder's own payload, not a copy.
        obj.value = tvguovalue;
        obj.videovalue = null;
        obj.tvguovalue = null;

        return obj;
    }

    /**
     * Like getLandeRelCallbackInfo, the returned value shares this builder's videovalue instance.
     */
    public QimoVideoCallbakInfo getMobileCallbakInfo() {
        QimoVideoCallbakInfo obj = new QimoVideoCallbakInfo();
        // No state-based clearing happens for the mobile side; only the bitmap and version are
        // refreshed.
        videovalue.feature_bitmap = CommonUtil.FEATURE_BITMAP;
        version = CommonUtil.APP_VERSION;
        obj.value = videovalue;
        obj.tvguovalue = null;
        obj.videovalue = null;
        return obj;
    }

    /**
     * One value goes to both state fields of both payloads; for example, setPlayState(6) makes
     * getLandeRelCallbackInfo clear res_list, the suggestions and the titles.
     */
    public QimoVideoCallbakInfo setPlayState(int player_state) {
        tvguovalue.player_state = player_state;
        tvguovalue.play_state = player_state;
        videovalue.player_state = player_state;
        videovalue.play_state = player_state;
        return this;
    }

    /**
     * Example: {1080, 720} becomes ["1080", "720"] in each payload.
     */
    public QimoVideoCallbakInfo setResList(int[] resArray) {
        List<String> resList = new ArrayList<String>();
        if (resArray != null && resArray.length > 0) {
            for (int res : resArray) {
                resList.add(String.valueOf(res));
            }
            // The LandeRel payload gets its own copy, so the two payloads never share one list. A
            // null or empty array sets both to null.
            tvguovalue.res_list = new ArrayList<String>(resList);
            videovalue.res_list = resList;
        } else {
            videovalue.res_list = null;
            tvguovalue.res_list = null;
        }
        return this;
    }

    // 设置当前视频清晰度
    public QimoVideoCallbakInfo setRes(int res) {
        // Stored as decimal text, so 4 becomes "4".
        tvguovalue.res = String.valueOf(res);
        videovalue.res = String.valueOf(res);
        return this;
    }

    //是否需要付费
    public QimoVideoCallbakInfo setNeedPurchase(boolean needPurchase) {
        // Overrides any play_state set earlier, such as the 5 from setVideoInfo or a value from
        // setPlayState; whichever of these runs last wins.
        if (needPurchase) {
            videovalue.vip_purchase = "true";
            videovalue.play_state = 6; //6：不是播放状态，1：是播放状态
            tvguovalue.vip_purchase = "true";
            tvguovalue.play_state = 6;
        } else {
            videovalue.vip_purchase = "false";
            videovalue.play_state = 1; //6：不是播放状态，1：是播放状态
            tvguovalue.vip_purchase = "false";
            tvguovalue.play_state = 1;
        }
        return this;
    }

    public QimoVideoCallbakInfo setOfflineState(String os) {
        // Only the mobile payload has an offline state.
        videovalue.offline_state = os;
        return this;
    }

    public QimoVideoCallbakInfo setAudioTrackList(String[] tracks) {
        // A null array yields two empty lists rather than null, which also keeps the refresh below
        // from iterating over null.
        if (tracks == null) {
            tvguovalue.audiotrack_list = new ArrayList<String>();
            videovalue.audiotrack_list = new ArrayList<String>();
        } else {
            // Each payload gets its own list, so editing one never changes the other.
            tvguovalue.audiotrack_list = new ArrayList<String>(Arrays.asList(tracks));
            videovalue.audiotrack_list = new ArrayList<String>(Arrays.asList(tracks));
        }
        // Refreshes the shared static track list from the LandeRel copy, so every instance sees
        // the latest track set.
        setAvailableAudioTracks(tvguovalue.audiotrack_list);
        return this;
    }

    /**
     * tracks and each of its elements must be non-null. Example: ["7|stereo", "8"] yields ["7"],
     * and "8" is dropped because it has no "|".
     */
    public static void setAvailableAudioTracks(List<String> tracks) {
        availableAudioTracks = new ArrayList<String>();

        for (String track: tracks) {
            int indexOfSep = track.indexOf("|");
            if (indexOfSep != -1) {
                availableAudioTracks.add(track.substring(0, indexOfSep));
            }
        }
    }

    public QimoVideoCallbakInfo setAudioTrack(String track) {
        // The same track string is written to both payloads.
        tvguovalue.audiotrack = track;
        videovalue.audiotrack = track;
        return this;
    }
}
