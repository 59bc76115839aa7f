/*
 * Converts incoming media descriptions (QimoInfo values, DLNA media and QPlay tracks) into
 * MediaInfo objects, and the transform method the caller picks decides whether the result is
 * video, audio or picture. Each transform builds a MediaInfo of one type, gives it a session
 * string made of a source prefix plus the current time in milliseconds, and copies fields across.
 * A few fields are normalised on the way: numeric text goes through parseLong, "1" flags become
 * booleans, platform codes go through transformPlatform and entity-encoded DLNA text goes through
 * asciiToString.
 */
package com.landerel.gala.util;

import android.text.TextUtils;

import com.landerel.dlna.DLNAMedia;
import com.landerel.gala.qimo.QimoInfo;
import com.landerel.qplay.QPlayTrack;
import org.apache.commons.text.StringEscapeUtils;

import java.util.ArrayList;
import java.util.List;

public class CommonUtil {
    /**
     * These are the platform names transformPlatform can return, and they are compared ignoring
     * case so that an input already naming a platform passes through.
     */
    private static String IPHONE = "iphone";
    private static String IPAD = "ipad";
    private static String GPHONE = "gphone";

	/**
	 * These are prefixes for MediaInfo.session, and each transform appends
	 * System.currentTimeMillis(), e.g. "dlna" at 1234 ms gives "dlna1234". Items built within the
	 * same millisecond therefore share a session string.
	 */
	public static final String FIX_GALA = "gala";
	public static final String FIX_NET = "net";
	public static final String FIX_DLNA = "dlna";
    public static final String FIX_QPLAY = "qplay";
	public static final String FIX_AIRPLAY = "airplay";

    public static String DEVICE_NAME = "";

    public static String DEVICE_ID = "";
    public static String FEATURE_BITMAP = "1";
    public static String DEVICE_VERSION = "1";
    public static String APP_VERSION = "1";

    /**
     * Maps a full QimoInfo value to a video MediaInfo. skip_info, ad_skip and download_cache
     * become true only for the exact text "1"; any other value, including null, gives false and
     * replaces VideoInfo's true defaults.
     */
    public static MediaInfo transformGalaVideo(QimoInfo.Value value) {
        MediaInfo mediaInfo = new MediaInfo(MediaInfo.MEDIA_TYPE_VIDEO);
        mediaInfo.session = FIX_GALA + System.currentTimeMillis();
        mediaInfo.videoInfo.albumId = value.aid;
        mediaInfo.videoInfo.tvId = value.tvid;
        mediaInfo.videoInfo.name = value.title;
        mediaInfo.videoInfo.uuid = value.key;
        mediaInfo.videoInfo.session = value.session;
        mediaInfo.videoInfo.platform = transformPlatform(value.platform);
        mediaInfo.videoInfo.mbversion = value.mbversion;
        mediaInfo.videoInfo.boss = value.boss;
        mediaInfo.videoInfo.ctype = value.ctype;
        // A negative or unparsable history becomes 0, e.g. "-5" parses to -5 and is clamped to 0,
        // so the stored position is never negative.
        long historyLong = parseLong(value.history);
        mediaInfo.videoInfo.history = historyLong > 0 ? historyLong : 0;
        mediaInfo.videoInfo.skipHeadAndTail = TextUtils.equals(value.skip_info, "1");
        mediaInfo.videoInfo.cid = value.channel_id;
        mediaInfo.videoInfo.collection_id = value.collection_id;
        mediaInfo.videoInfo.source = value.source;
        mediaInfo.videoInfo.res = value.res;
        mediaInfo.videoInfo.landerelAuth = value.auth;
        mediaInfo.videoInfo.audiotrack = value.audiotrack;
        mediaInfo.videoInfo.ad_skip = TextUtils.equals(value.ad_skip, "1");
        mediaInfo.videoInfo.cache_video_id = value.cache_video_id;
        mediaInfo.videoInfo.download_cache = TextUtils.equals(value.download_cache, "1");

        mediaInfo.videoInfo.weburl = value.weburl;
        mediaInfo.videoInfo.v = value.v;
        mediaInfo.videoInfo.fc = value.fc;
        mediaInfo.videoInfo.offline = value.offline;
        mediaInfo.videoInfo.offline_url = value.offline_url;
        mediaInfo.videoInfo.episode = value.episode;
        mediaInfo.videoInfo.open_for_oversea = value.open_for_oversea;
        mediaInfo.videoInfo.predeploy = value.predeploy;
        // timestamp is not clamped: empty or invalid text gives 0, and a negative number is kept.
        mediaInfo.videoInfo.timestamp = parseLong(value.time_stamp);

        return mediaInfo;
    }

    /**
     * value.picture must be non-null. The preload lists are converted in order, and each list
     * stays null when preload or that list is absent, so null means none was sent while an empty
     * list means an empty one was.
     */
    public static MediaInfo transformGalaPicture(QimoInfo.Value value) {
        MediaInfo mediaInfo = new MediaInfo(MediaInfo.MEDIA_TYPE_PICTURE);
        mediaInfo.session = FIX_GALA + System.currentTimeMillis();
        mediaInfo.pictureInfo.picture = new MediaInfo.PictureInfoItem();
        mediaInfo.pictureInfo.picture.url = value.picture.url;
        mediaInfo.pictureInfo.picture.originurl = value.picture.originurl;
        mediaInfo.pictureInfo.picture.thumburl = value.picture.thumburl;
        mediaInfo.pictureInfo.direction = value.direction;
        if (value.preload != null && value.preload.before != null) {
            mediaInfo.pictureInfo.before = new ArrayList<>();
            for (QimoInfo.PictureItem item : value.preload.before) {
                mediaInfo.pictureInfo.before.add(transformPictureItem(item));
            }
        }
        if (value.preload != null && value.preload.after != null) {
            mediaInfo.pictureInfo.after = new ArrayList<>();
            for (QimoInfo.PictureItem item : value.preload.after) {
                mediaInfo.pictureInfo.after.add(transformPictureItem(item));
            }
        }

        return mediaInfo;
    }

    /**
     * Only the three URL fields are copied; type keeps PICTURE_TYPE_DEFAULT.
     */
    private static MediaInfo.PictureInfoItem transformPictureItem(final QimoInfo.PictureItem item) {
        MediaInfo.PictureInfoItem pictureInfoItem = new MediaInfo.PictureInfoItem();
        pictureInfoItem.url = item.url;
        pictureInfoItem.originurl = item.originurl;
        pictureInfoItem.thumburl = item.thumburl;

        return pictureInfoItem;
    }

    /**
     * Unlike transformGalaVideo, a null title becomes "" and history is not clamped, so a negative
     * value passes through.
     */
    public static MediaInfo transformNetVideo(QimoInfo.Value value) {
        MediaInfo mediaInfo = new MediaInfo(MediaInfo.MEDIA_TYPE_VIDEO);
        mediaInfo.session = FIX_NET + System.currentTimeMillis();
        mediaInfo.videoInfo.name = value.title == null ? "" : value.title;
        mediaInfo.videoInfo.uri = value.url;
        mediaInfo.videoInfo.source = value.source;
        mediaInfo.videoInfo.tvId = value.tvid;
        mediaInfo.videoInfo.uuid = value.key;
        mediaInfo.videoInfo.res = value.res;
        mediaInfo.videoInfo.history = parseLong(value.history);
        mediaInfo.videoInfo.platform = transformPlatform(value.platform);
        mediaInfo.videoInfo.session = value.session;
        mediaInfo.videoInfo.thumbnailUrl = value.thumbnailurl;
        return mediaInfo;
    }

    /**
     * Converts entries in order, copying a subset of the fields transformGalaVideo sets; the list
     * and its entries must be non-null. An empty list gives an empty result.
     */
    public static List<MediaInfo> transformGalaVideoList(List<QimoInfo.QimoListItem> items) {
        List<MediaInfo> list = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            QimoInfo.QimoListItem item = items.get(i);
            MediaInfo mediaInfo = new MediaInfo(MediaInfo.MEDIA_TYPE_VIDEO);
            mediaInfo.session = FIX_GALA + System.currentTimeMillis();
            mediaInfo.videoInfo.albumId = item.aid;
            mediaInfo.videoInfo.tvId = item.tvid;
            mediaInfo.videoInfo.name = item.title;
            mediaInfo.videoInfo.boss = item.boss;
            mediaInfo.videoInfo.ctype = item.ctype;
            long historyLong = parseLong(item.history);
            mediaInfo.videoInfo.history = historyLong > 0 ? historyLong : 0;
            mediaInfo.videoInfo.cid = item.channel_id;
            mediaInfo.videoInfo.collection_id = item.collection_id;
            mediaInfo.videoInfo.source = item.source;
            mediaInfo.videoInfo.res = item.res;
            mediaInfo.videoInfo.weburl = item.weburl;

            list.add(mediaInfo);
        }
        return list;
    }

    /**
     * Works like transformGalaVideoList, but it also copies url into uri, copies fewer fields and
     * leaves history unclamped.
     */
    public static List<MediaInfo> transformNetVideoList(List<QimoInfo.QimoListItem> items) {
        List<MediaInfo> list = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            QimoInfo.QimoListItem item = items.get(i);
            MediaInfo mediaInfo = new MediaInfo(MediaInfo.MEDIA_TYPE_VIDEO);
            mediaInfo.session = FIX_NET + System.currentTimeMillis();
            mediaInfo.videoInfo.uri = item.url;
            mediaInfo.videoInfo.albumId = item.aid;
            mediaInfo.videoInfo.tvId = item.tvid;
            mediaInfo.videoInfo.name = item.title;
            mediaInfo.videoInfo.boss = item.boss;
            mediaInfo.videoInfo.ctype = item.ctype;
            mediaInfo.videoInfo.history = parseLong(item.history);
            mediaInfo.videoInfo.cid = item.channel_id;
            list.add(mediaInfo);
        }
        return list;
    }

    /**
     * album, artist and title go through asciiToString, which requires each of them to be
     * non-null.
     */
    public static MediaInfo transformDLNAAudio(DLNAMedia dlnaMedia) {
        MediaInfo mediaInfo = new MediaInfo(MediaInfo.MEDIA_TYPE_AUDIO);
        mediaInfo.session = FIX_DLNA + System.currentTimeMillis();
        mediaInfo.audioInfo.album = asciiToString(dlnaMedia.getAlbum());
        mediaInfo.audioInfo.albumUri = dlnaMedia.getAlbumiconuri();
        mediaInfo.audioInfo.artist = asciiToString(dlnaMedia.getArtist());
        mediaInfo.audioInfo.name = asciiToString(dlnaMedia.getTitle());
        mediaInfo.audioInfo.uri = dlnaMedia.getUri();
        // songId is derived from the URI, so one URI always gives one id. An empty or null URI
        // gives "0"; otherwise it is the decimal hashCode, e.g. "a" gives "97". Distinct URIs can
        // share a hash.
        mediaInfo.audioInfo.songId = TextUtils.isEmpty(mediaInfo.audioInfo.uri) ? "0" : String.valueOf(mediaInfo.audioInfo.uri.hashCode());
        return mediaInfo;
    }

    /**
     * Only the URI is carried over, with no entity decoding and no preload lists.
     */
    public static MediaInfo transformDLNAPicture(DLNAMedia dlnaMedia){
        MediaInfo mediaInfo = new MediaInfo(MediaInfo.MEDIA_TYPE_PICTURE);
        mediaInfo.session = FIX_DLNA + System.currentTimeMillis();
        mediaInfo.pictureInfo.picture = new MediaInfo.PictureInfoItem();
        mediaInfo.pictureInfo.picture.url = dlnaMedia.getUri();
        return mediaInfo;
    }

    public static MediaInfo transformDLNAVideo(DLNAMedia dlnaMedia){
        MediaInfo mediaInfo = new MediaInfo(MediaInfo.MEDIA_TYPE_VIDEO);
        mediaInfo.session = FIX_DLNA + System.currentTimeMillis();
        mediaInfo.videoInfo.name = dlnaMedia.getTitle();
        // HTML entities in the URI are decoded, e.g. "a?x=1&amp;y=2" becomes "a?x=1&y=2". Unlike
        // transformDLNAAudio, the title is copied undecoded.
        mediaInfo.videoInfo.uri = StringEscapeUtils.unescapeHtml4(dlnaMedia.getUri());
        return mediaInfo;
    }

    /**
     * trackURIs must hold at least one entry, and only the first is used. source is a fixed tag,
     * not read from the track.
     */
    public static MediaInfo transformQPlayAudio(QPlayTrack track) {
        MediaInfo mediaInfo = new MediaInfo(MediaInfo.MEDIA_TYPE_AUDIO);
        mediaInfo.session = FIX_QPLAY + System.currentTimeMillis();
        mediaInfo.audioInfo.album = track.album;
        mediaInfo.audioInfo.albumUri = track.albumArtURI;
        mediaInfo.audioInfo.artist = track.creator;
        mediaInfo.audioInfo.name = track.title;
        mediaInfo.audioInfo.songId = track.songID;
        mediaInfo.audioInfo.source = "tencent";
        mediaInfo.audioInfo.uri = track.trackURIs.get(0);
        return mediaInfo;
    }

    /**
     * Returns 0 for null, empty or non-numeric text and prints the stack trace in the last case,
     * so a result of 0 does not show whether the input was bad. Example: "12" gives 12, "12s"
     * gives 0.
     */
    private static long parseLong(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        long number = 0;
        try {
            number = Long.parseLong(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return number;
    }

    /**
     * Decodes numeric character references. &lt; and &gt; are replaced first so their ';' does not
     * split the text. Example: "A&#66;C" splits into "A&#66" and "C", giving "A" + (char) 66 + "C"
     * = "ABC". Every other ';' in the text is dropped. The text after "&#" is decimal, or
     * hexadecimal after an 'x'; a piece whose reference is neither is kept as it is. value must be
     * non-null.
     */
    private static String asciiToString(String value) {
        StringBuilder sbu = new StringBuilder();
        value = value.replaceAll("&lt;", "<").replaceAll("&gt;", ">");
        String[] chars = value.trim().split(";");
        for (int i = 0; i < chars.length; i++) {
            // Only the last "&#" in a piece is decoded and the text before it is kept, e.g.
            // "x&#65" appends "x" then (char) 65.
            int index = chars[i].lastIndexOf("&#");
            if (index != -1) {
                String code = chars[i].substring(index + 2);
                try {
                    // The parsed number is narrowed to a 16-bit char, so only its low 16 bits
                    // survive. Invalid hex after "&#x", or nothing after "&#", throws
                    // NumberFormatException, and the piece is then kept raw.
                    char c = (char) (code.matches("[xX].*") ? Integer.parseInt(code.substring(1), 16) : Integer.parseInt(code));
                    sbu.append(chars[i].substring(0, index)).append(c);
                } catch (NumberFormatException e) {
                    sbu.append(chars[i]);
                }
            } else {
                sbu.append(chars[i]);
            }
        }
        return sbu.toString();
    }

    /**
     * Returns one of three names, and a name already matching one of them ignoring case keeps its
     * original case. Otherwise, for text longer than four characters, characters 2-3 decide: "02"
     * gives gphone, and "03" gives iphone when characters 0-1 are "02" and ipad when they are
     * "03". For example, "0203x" gives iphone and "0302x" gives gphone. Every other input,
     * including null, falls back to gphone.
     */
    private static String transformPlatform(String platform) {
        if (GPHONE.equalsIgnoreCase(platform)
                || IPHONE.equalsIgnoreCase(platform)
                || IPAD.equalsIgnoreCase(platform)) {
            return platform;
        }
        if (!TextUtils.isEmpty(platform) && platform.length() > 4) {
            String pre = platform.substring(0, 2);
            String post = platform.substring(2, 4);
            if ("02".equals(post)) {
                return GPHONE;
            } else if ("03".equals(post)) {
                if ("02".equals(pre)) {
                    return IPHONE;
                } else if ("03".equals(pre)) {
                    return IPAD;
                }
            }
        }
        return GPHONE;
    }
}
