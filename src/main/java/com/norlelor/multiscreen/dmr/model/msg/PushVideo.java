/*
 * Holds one video's metadata plus a session string as public text fields. The constructor copies
 * each value from a MediaInfo.VideoInfo, converts history and timestamp to text with
 * String.valueOf, and derives videoSource from the uri through PSServiceManager. toString prints
 * all eighteen fields in one line.
 */
package com.norlelor.multiscreen.dmr.model.msg;

import com.landerel.gala.PSServiceManager;
import com.landerel.gala.util.MediaInfo;

public class PushVideo {
    /**
     * The empty defaults are overwritten in the constructor, so a null field in the VideoInfo
     * leaves null here instead of "".
     */
    public String aid = "";
    public String tvid = "";
    public String collection_id = "";
    public String channel_id = "";
    public String res = "";
    public String boss = "";
    public String ctype = "";
    public String title = "";
    public String history = "";
    public String open_for_oversea = "";
    public String platform = "";
    public String auth = "";
    public String timestamp = "";
    public String v = "";
    public String uri = "";
    public String session = "";
    public String videoSource = "";

    public String mbversion = "";

    public PushVideo(MediaInfo.VideoInfo videoInfo, String session) {
        this.aid = videoInfo.albumId;
        this.tvid = videoInfo.tvId;
        this.collection_id = videoInfo.collection_id;
        this.channel_id = videoInfo.cid;
        this.res = videoInfo.res;
        this.boss = videoInfo.boss;
        this.ctype = videoInfo.ctype;
        this.title = videoInfo.name;
        // String.valueOf turns history into text, so a number or an object is stored as its string
        // form.
        this.history = String.valueOf(videoInfo.history);
        this.open_for_oversea = videoInfo.open_for_oversea;
        this.platform = videoInfo.platform;
        this.auth = videoInfo.landerelAuth;
        this.timestamp = String.valueOf(videoInfo.timestamp);
        this.v = videoInfo.v;
        this.uri = videoInfo.uri;
        this.session = session;
        // videoSource is computed from this.uri, so this step must stay after uri is assigned.
        this.videoSource = PSServiceManager.getVideoSource(this.uri);
        this.mbversion = videoInfo.mbversion;
    }

    /**
     * The first sixteen values are printed quoted as name='value', while videoSource and mbversion
     * are printed unquoted with " = ".
     */
    @Override
    public String toString() {
        return "PushVideo{" +
                "aid='" + aid + '\'' +
                ", tvid='" + tvid + '\'' +
                ", collection_id='" + collection_id + '\'' +
                ", channel_id='" + channel_id + '\'' +
                ", res='" + res + '\'' +
                ", boss='" + boss + '\'' +
                ", ctype='" + ctype + '\'' +
                ", title='" + title + '\'' +
                ", history='" + history + '\'' +
                ", open_for_oversea='" + open_for_oversea + '\'' +
                ", platform='" + platform + '\'' +
                ", auth='" + auth + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", v='" + v + '\'' +
                ", uri='" + uri + '\'' +
                ", session='" + session + '\'' +
                ", videoSource = " + videoSource +
                ", mbversion = " + mbversion +
                '}';
    }
}
