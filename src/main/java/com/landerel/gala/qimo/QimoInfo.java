package com.landerel.gala.qimo;

import java.util.List;

/**
 * A message from the phone app, parsed with Gson:
 * {"type":"control","control":"push","value":{...}}. Numbers may come as JSON numbers or strings.
 */
public class QimoInfo {

    public String type;
    public String control;
    public Value value;

    /**
     * The push fields CommonUtil turns into a MediaInfo, plus those the remote controls read.
     */
    public static class Value {
        public String aid;
        public String tvid;
        public String title;
        public String key;
        public String session;
        public String platform;
        public String mbversion;
        public String boss;
        public String ctype;
        public String history;
        public String skip_info;
        public String channel_id;
        public String collection_id;
        public String source;
        public String res;
        public String auth;
        public String audiotrack;
        public String ad_skip;
        public String cache_video_id;
        public String download_cache;
        public String weburl;
        public String v;
        public String fc;
        public String offline;
        public String offline_url;
        public String episode;
        public String open_for_oversea;
        public String predeploy;
        public String time_stamp;
        public String url;
        public String thumbnailurl;
        public PictureItem picture;
        public String direction;
        public Preload preload;

        public List<QimoListItem> list;
        public int index;
        // ms
        public int position;
        public int volume;
        public float rate;
        public int mode;
    }

    public static class PictureItem {
        public String url;
        public String originurl;
        public String thumburl;
    }

    /**
     * The pictures shown before and after the pushed one.
     */
    public static class Preload {
        public List<PictureItem> before;
        public List<PictureItem> after;
    }

    /**
     * One entry of a pushed play list; with a url it is a net video.
     */
    public static class QimoListItem {
        public String aid;
        public String tvid;
        public String title;
        public String boss;
        public String ctype;
        public String history;
        public String channel_id;
        public String collection_id;
        public String source;
        public String res;
        public String weburl;
        public String url;
    }
}
