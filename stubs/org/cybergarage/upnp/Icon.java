// Stand-in for org.cybergarage.upnp.Icon of the unserved org.cybergarage UPnP library: only the
// members that the kept code calls (an icon entry of a device description).
package org.cybergarage.upnp;

public class Icon {

    private final int width;
    private final int height;
    private final String depth;
    private final String url;

    public Icon(int width, int height, String depth, String url) {
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getDepth() {
        return depth;
    }

    public String getURL() {
        return url;
    }
}
