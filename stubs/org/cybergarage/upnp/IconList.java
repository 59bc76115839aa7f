// Stand-in for org.cybergarage.upnp.IconList of the unserved org.cybergarage UPnP library: only the
// members that the kept code calls (a list of Icon).
package org.cybergarage.upnp;

import java.util.Vector;

public class IconList extends Vector<Icon> {
}
