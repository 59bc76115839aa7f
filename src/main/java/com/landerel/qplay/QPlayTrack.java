package com.landerel.qplay;

import java.util.List;

/**
 * One track of a QPlay queue, as the phone sends it in TracksMetaData (read and written by Gson,
 * so the field names are the JSON names).
 */
public class QPlayTrack {
    public String songID;
    public String title;
    public String creator;
    public String album;
    public String albumArtURI;
    public List<String> trackURIs;
}
