package com.landerel.gala.pingback;

/**
 * One entry of the video-source map: the source's name and the '|'-separated keywords that a
 * URI of that source contains.
 */
public class VideoSourceInfo {
    public String enName;
    public String keywords;

    @Override
    public String toString() {
        return enName + ":" + keywords;
    }
}
