/*
 * Holds one pushed DLNA item as plain fields: the media URI plus the title, artist, album and
 * album-icon URI from its metadata. Each field is set and read with no checks, and toString prints
 * all five for logging.
 */
package com.landerel.dlna;

/**
 * One pushed DLNA item as the controller receives it: its URI and what its metadata names.
 */
public class DLNAMedia {
    private String uri;
    private String title;
    private String artist;
    private String album;
    private String albumiconuri;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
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

    public String getAlbumiconuri() {
        return albumiconuri;
    }

    public void setAlbumiconuri(String albumiconuri) {
        this.albumiconuri = albumiconuri;
    }

    @Override
    public String toString() {
        // Null fields print as the word null inside the quotes, e.g. title='null'.
        return "DLNAMedia{uri='" + uri + "', title='" + title + "', artist='" + artist
                + "', album='" + album + "', albumiconuri='" + albumiconuri + "'}";
    }
}
