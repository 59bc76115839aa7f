package com.landerel.dlna;

import com.norlelor.android.dlna.sdk.mediarenderer.DlnaMediaModel;

import java.util.Locale;

/**
 * Media type checks and the time formats of AVTransport.
 */
public class DlnaUtils {

    private static final String IMAGE_CLASS = "object.item.imageItem";
    private static final String AUDIO_CLASS = "object.item.audioItem";
    private static final String VIDEO_CLASS = "object.item.videoItem";

    private static final String[] IMAGE_SUFFIXES = {
            ".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"
    };
    private static final String[] AUDIO_SUFFIXES = {
            ".mp3", ".wav", ".aac", ".flac", ".m4a", ".wma", ".ogg", ".ape", ".amr"
    };

    /**
     * Title, artist and album are never null in the result (CommonUtil's audio path reads them).
     */
    public static DLNAMedia convertModel(DlnaMediaModel model) {
        DLNAMedia media = new DLNAMedia();
        media.setUri(model.getUrl());
        media.setTitle(nonNull(model.getTitle()));
        media.setArtist(nonNull(model.getArtist()));
        media.setAlbum(nonNull(model.getAlbum()));
        media.setAlbumiconuri(model.getAlbumUri());
        return media;
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * By the file suffix of the URI's path; the query and fragment are not read.
     */
    public static boolean isImageItem(String uri) {
        return hasSuffix(uri, IMAGE_SUFFIXES);
    }

    public static boolean isAudioItem(String uri) {
        return hasSuffix(uri, AUDIO_SUFFIXES);
    }

    /**
     * By the upnp:class of the metadata, e.g. "object.item.imageItem.photo". A null model is none.
     */
    public static boolean isImageItem(DlnaMediaModel model) {
        return hasClass(model, IMAGE_CLASS);
    }

    public static boolean isAudioItem(DlnaMediaModel model) {
        return hasClass(model, AUDIO_CLASS);
    }

    public static boolean isVideoItem(DlnaMediaModel model) {
        return hasClass(model, VIDEO_CLASS);
    }

    private static boolean hasClass(DlnaMediaModel model, String objectClass) {
        return model != null && model.getObjectClass() != null
                && model.getObjectClass().startsWith(objectClass);
    }

    private static boolean hasSuffix(String uri, String[] suffixes) {
        if (uri == null) {
            return false;
        }
        String path = uri;
        int end = path.indexOf('?');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        end = path.indexOf('#');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        path = path.toLowerCase(Locale.US);
        for (String suffix : suffixes) {
            if (path.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * "H:MM:SS[.fff]", with or without a "UNIT=" prefix (e.g. "REL_TIME=0:01:02.500"), in
     * milliseconds. Anything else throws NumberFormatException.
     */
    public static int parseSeekTime(String target) {
        String time = target.trim();
        int index = time.indexOf('=');
        if (index >= 0) {
            time = time.substring(index + 1).trim();
        }
        String[] parts = time.split(":");
        if (parts.length != 3) {
            throw new NumberFormatException("not H:MM:SS: " + target);
        }
        long hours = Long.parseLong(parts[0]);
        long minutes = Long.parseLong(parts[1]);
        double seconds = Double.parseDouble(parts[2]);
        if (hours < 0 || minutes < 0 || seconds < 0) {
            throw new NumberFormatException("negative time: " + target);
        }
        return (int) ((hours * 3600 + minutes * 60) * 1000 + Math.round(seconds * 1000));
    }

    /**
     * Milliseconds as "H:MM:SS"; the part below a second is dropped and a negative time is
     * "0:00:00".
     */
    public static String formatTimeFromMSInt(int ms) {
        int total = ms > 0 ? ms / 1000 : 0;
        int hours = total / 3600;
        int minutes = (total % 3600) / 60;
        int seconds = total % 60;
        return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
    }
}
