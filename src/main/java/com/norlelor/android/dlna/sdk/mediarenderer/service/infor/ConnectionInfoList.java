/*
 * A Vector of ConnectionInfo whose lookup uses the id as a list position.
 */
package com.norlelor.android.dlna.sdk.mediarenderer.service.infor;

import java.util.Vector;

public class ConnectionInfoList extends Vector<ConnectionInfo> {
	private static final long serialVersionUID = 1L;

	public ConnectionInfo getConnectionInfo(int id) {
		return get(id);
	}

}
