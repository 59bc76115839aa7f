/*
 * Plain holder for one pushed item's URL and metadata. Every field starts as an empty string
 * rather than null, so a reader of an unset field gets "". The setters store whatever they are
 * given, null included, so a null can still come back after a set call.
 */
package com.norlelor.android.dlna.sdk.mediarenderer;

/**
 * A pushed item: its URL and what its DIDL-Lite metadata says of it.
 */
public class DlnaMediaModel {
    private String url = "";
    private String title = "";
    private String artist = "";
    private String album = "";
    private String albumUri = "";
    /**
     * Holds the item's class text exactly as it was set.
     */
    private String objectClass = "";

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getAlbumUri() {
        return albumUri;
    }

    public void setAlbumUri(String albumUri) {
        this.albumUri = albumUri;
    }

    public String getObjectClass() {
        return objectClass;
    }

    public void setObjectClass(String objectClass) {
        this.objectClass = objectClass;
    }
}
