package com.norlelor.android.dlna.sdk.controlpoint.qimohttpserver;

import fi.iki.elonen.NanoHTTPD;

/**
 * An interface that provides information about plugins that server data from a
 * {@link NanoHTTPD} instance.
 */
public interface WebServerPluginInfo {

	/**
	 * Returns an array of MIME types that this plugin can serve to the client.
	 */
	String[] getMimeTypes();

	/**
	 * Return the plugin that can serve this MIME type to the client, or null if
	 * none is available.
	 */
	WebServerPlugin getWebServerPlugin(String mimeType);

	/**
	 * Load the index files associated with a given MIME type.
	 * 
	 * @return The index files in the order that they should be presented to the
	 *         user. An empty list is OK, but <code>null</code> is not.
	 */
	String[] getIndexFilesForMimeType(String mime);

}
