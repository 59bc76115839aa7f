/*
 * Holds one media item whose type is fixed at construction: the constructor creates only the
 * detail object for video, audio or picture and leaves the other two null, and any other type gets
 * no detail at all. VideoInfo, AudioInfo and PictureInfo are inner classes, so each is bound to an
 * enclosing MediaInfo and prints its lists through that instance's getVideoList and
 * getPictureList. clone rebuilds the nested objects and their lists so a copy can be edited
 * without touching the original, while String fields are shared because they are immutable.
 */
package com.landerel.gala.util;

import java.util.ArrayList;
import java.util.List;

public class MediaInfo implements Cloneable {
    /**
     * These are the values of mediaType, but the constructor and toString switches handle only
     * VIDEO, AUDIO and PICTURE.
     */
    public static final int MEDIA_TYPE_NONE = 0;
    public static final int MEDIA_TYPE_VIDEO = 1;
    public static final int MEDIA_TYPE_AUDIO = 2;
    public static final int MEDIA_TYPE_PICTURE = 3;
    public static final int MEDIA_TYPE_MIRROR = 4;

    public static final int AUDIO_TYPE_DEFAULT = 0;
    public static final int AUDIO_TYPE_AIRPLAY = 1;

    public static final int PICTURE_TYPE_DEFAULT = 0;
    public static final int PICTURE_TYPE_AIRPLAY = 1;

    public static final int PLAY_MODE_NORMAL = 0;
    public static final int PLAY_MODE_SINGLE_LOOP = 1;
    public static final int PLAY_MODE_LIST_LOOP = 2;
    public static final int PLAY_MODE_SHUFFLE = 3;

    public int mediaType;
    public String session;
    public VideoInfo videoInfo;
    public AudioInfo audioInfo;
    public PictureInfo pictureInfo;

    @Override
    public MediaInfo clone() {
        MediaInfo mediaInfo = null;
        try {
            // Cloneable is implemented, so super.clone does not throw here and the catch only
            // satisfies the checked exception. super.clone copies references, so each non-null
            // detail object is replaced by its own clone.
            mediaInfo = (MediaInfo) super.clone();
            if (videoInfo != null) {
                mediaInfo.videoInfo = videoInfo.clone();
            }
            if (audioInfo != null) {
                mediaInfo.audioInfo = audioInfo.clone();
            }
            if (pictureInfo != null) {
                mediaInfo.pictureInfo = pictureInfo.clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return mediaInfo;
    }

    public MediaInfo(int type) {
        mediaType = type;
        switch (type) {
            case MEDIA_TYPE_VIDEO:
                videoInfo = new VideoInfo();
                break;
            case MEDIA_TYPE_AUDIO:
                audioInfo = new AudioInfo();
                break;
            case MEDIA_TYPE_PICTURE:
                pictureInfo = new PictureInfo();
                break;
        }
    }

    @Override
    public String toString() {
        StringBuilder sbu = new StringBuilder();
        sbu.append("[MediaInfo").append(", mediaType:").append(mediaType);
        // Only the detail for mediaType is printed, with no separator, e.g. "[MediaInfo,
        // mediaType:2AudioInfo{...}]". Other types print just the number.
        switch (mediaType) {
            case MEDIA_TYPE_VIDEO:
                sbu.append(videoInfo.toString());
                break;
            case MEDIA_TYPE_AUDIO:
                sbu.append(audioInfo.toString());
                break;
            case MEDIA_TYPE_PICTURE:
                sbu.append(pictureInfo.toString());
                break;
        }
        sbu.append("]");
        return sbu.toString();
    }

    /**
     * Concatenates the toString of each non-null item inside brackets with no separator; a null or
     * empty list gives "[]".
     */
    private String getVideoList(List<VideoInfo> list) {
        StringBuilder result = new StringBuilder();
        result.append("[");
        if (list != null && list.size() > 0) {
            for (VideoInfo item : list) {
                if (item == null) {
                    continue;
                }
                result.append(item.toString());
            }
        }
        result.append("]");
        return result.toString();
    }

    /**
     * Uses the same format as getVideoList, for picture items.
     */
    private String getPictureList(List<PictureInfoItem> list) {
        StringBuilder result = new StringBuilder();
        result.append("[");
        if (list != null && list.size() > 0) {
            for (PictureInfoItem item : list) {
                if (item == null) {
                    continue;
                }
                result.append(item.toString());
            }
        }
        result.append("]");
        return result.toString();
    }

    /**
     * As a non-static inner class, it is created through an enclosing instance, as the constructor
     * does. Most String fields start as "" so readers see empty text instead of null, but session
     * and uri start null, and all three booleans start true.
     */
    public class VideoInfo implements Cloneable {
        public String albumId = "";
        public String tvId = "";
        public String episode = ""; // 集id,如果是连续剧,表示剧集的第几集
        public String collection_id = "";
        public String cid = "";
        public String audiotrack = "";
        public String boss = "";
        public String ctype = "";
        public String name = "";
        public long history = 0;
        public String open_for_oversea = "";
        public String platform = "";
        public String mbversion = "";
        public String uuid = "";
        public String session;
        public String landerelAuth = "";
        public String v = "";
        public long timestamp = 0;
        public boolean ad_skip = true;
        public String source = "";
        public String fc = "";
        public String offline_url = "";
        public String offline = "";
        public String weburl = "";
        public String predeploy = "";
        public boolean skipHeadAndTail = true;
        public boolean download_cache = true;
        public String cache_video_id = "";
        public String uri;
        public List<VideoInfo> resList;
        public String res = "";
        public String thumbnailUrl = "";

        @Override
        public VideoInfo clone() {
            VideoInfo videoInfo = null;
            try {
                // super.clone also copies the hidden reference to the enclosing MediaInfo, so a
                // cloned VideoInfo still belongs to the original outer object. resList is rebuilt
                // with each entry cloned, which recurses into each entry's own resList.
                videoInfo = (VideoInfo) super.clone();
                if (resList != null) {
                    videoInfo.resList = new ArrayList<VideoInfo>();
                    for (VideoInfo item : resList) {
                        videoInfo.resList.add(item.clone());
                    }
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return videoInfo;
        }

        @Override
        public String toString() {
            // resList is printed through the outer getVideoList, so nested entries appear
            // recursively inside brackets.
            return "VideoInfo{" +
                    "albumId='" + albumId + '\'' +
                    ", tvId='" + tvId + '\'' +
                    ", episode='" + episode + '\'' +
                    ", collection_id='" + collection_id + '\'' +
                    ", cid='" + cid + '\'' +
                    ", audiotrack='" + audiotrack + '\'' +
                    ", boss='" + boss + '\'' +
                    ", ctype='" + ctype + '\'' +
                    ", name='" + name + '\'' +
                    ", history=" + history +
                    ", open_for_oversea=" + open_for_oversea +
                    ", platform='" + platform + '\'' +
                    ", mbversion='" + mbversion + '\'' +
                    ", uuid='" + uuid + '\'' +
                    ", session='" + session + '\'' +
                    ", landerelAuth='" + landerelAuth + '\'' +
                    ", v='" + v + '\'' +
                    ", timestamp=" + timestamp +
                    ", ad_skip=" + ad_skip +
                    ", source='" + source + '\'' +
                    ", fc='" + fc + '\'' +
                    ", offline_url='" + offline_url + '\'' +
                    ", offline='" + offline + '\'' +
                    ", weburl='" + weburl + '\'' +
                    ", predeploy='" + predeploy + '\'' +
                    ", skipHeadAndTail=" + skipHeadAndTail +
                    ", download_cache=" + download_cache +
                    ", cache_video_id='" + cache_video_id + '\'' +
                    ", uri='" + uri + '\'' +
                    ", resList=" + getVideoList(resList) +
                    ", res='" + res + '\'' +
                    ", thumbnailUrl='" + thumbnailUrl + '\'' +
                    '}';
        }
    }

    /**
     * Every field is a String or an int, so the shallow super.clone copies it fully apart from the
     * outer reference. songId alone starts null.
     */
    public class AudioInfo implements Cloneable {
        public String uri = "";
        public String name = "";
        public String artist = "";
        public String album = "";
        public String albumUri = "";
        public int type = AUDIO_TYPE_DEFAULT;
        public String source = "";
        public String songId;

        @Override
        public AudioInfo clone() {
            AudioInfo audioInfo = null;
            try {
                audioInfo = (AudioInfo) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return audioInfo;
        }

        @Override
        public String toString() {
            return "AudioInfo{" +
                    "songId='" + songId + '\'' +
                    ", uri='" + uri + '\'' +
                    ", name='" + name + '\'' +
                    ", artist='" + artist + '\'' +
                    ", album='" + album + '\'' +
                    ", albumUri='" + albumUri + '\'' +
                    ", type=" + type +
                    ", source='" + source + '\'' +
                    '}';
        }
    }

    /**
     * picture is the item to show, before and after hold the preload items in order, and direction
     * is carried as plain text; all four start null.
     */
    public class PictureInfo implements Cloneable {
        public PictureInfoItem picture;
        public String direction;
        public List<PictureInfoItem> before;
        public List<PictureInfoItem> after;

        @Override
        public PictureInfo clone() {
            PictureInfo pictureInfo = null;
            try {
                pictureInfo = (PictureInfo) super.clone();
                // picture is cloned without a null check, so it must be set before clone is
                // called. The preload lists are copied element by element and stay null when they
                // are null.
                pictureInfo.picture = this.picture.clone();
                if (before != null) {
                    pictureInfo.before = new ArrayList<>();
                    for (PictureInfoItem item : before) {
                        pictureInfo.before.add(item.clone());
                    }
                }
                if (after != null) {
                    pictureInfo.after = new ArrayList<>();
                    for (PictureInfoItem item : after) {
                        pictureInfo.after.add(item.clone());
                    }
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return pictureInfo;
        }

        @Override
        public String toString() {
            // String concatenation prints "null" for an unset picture, while the lists go through
            // getPictureList.
            return "PictureInfo{" +
                    "picture=" + picture +
                    ", direction='" + direction + '\'' +
                    ", before=" + getPictureList(before) +
                    ", after=" + getPictureList(after) +
                    '}';
        }
    }

    /**
     * It is static nested, so it can be created without a MediaInfo, as transformPictureItem does.
     * url starts empty, while thumburl and originurl start null.
     */
    public static class PictureInfoItem implements Cloneable {
        public String url = "";
        public String thumburl;
        public String originurl;
        public int type = PICTURE_TYPE_DEFAULT;

        /**
         * It is protected, which still lets PictureInfo.clone call it because both are in the same
         * top-level class and package.
         */
        @Override
        protected PictureInfoItem clone() {
            PictureInfoItem pictureInfoItem = null;
            try {
                pictureInfoItem = (PictureInfoItem) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return pictureInfoItem;
        }

        @Override
        public String toString() {
            return "PictureInfoItem{" +
                    "url='" + url + '\'' +
                    ", thumburl='" + thumburl + '\'' +
                    ", originurl='" + originurl + '\'' +
                    ", type=" + type +
                    '}';
        }
    }
}
