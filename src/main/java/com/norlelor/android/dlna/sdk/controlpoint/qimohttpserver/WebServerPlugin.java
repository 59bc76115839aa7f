package com.norlelor.android.dlna.sdk.controlpoint.qimohttpserver;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.util.Map;

/**
 * Defines the interface for pages that can be drawn in response to a client
 * request.
 */
public interface WebServerPlugin {
	/**
	 * This method will be called to and is expected to initialize any resources
	 * needed, such as reading files or connecting to a local database.
	 * 
	 * <p>
	 * Basic information about the server is available in the <code>args</code>
	 * map, such as the <code>mime</code> parameter which contains the values
	 * that this plugin has defined to handle.
	 * </p>
	 */
	void initialize(Map<String, String> args);

	/**
	 * Serves a given uri to the client. All of the data required to serve the
	 * uri are the passed parameters.
	 * 
	 * <p>
	 * Note that the {@code session} and {@code uri} parameters have come
	 * directly from the client and have NOT been sanitized in any way.
	 * </p>
	 * 
	 * @param uri
	 *            The URI of the requested file.
	 * @param headers
	 *            The request headers.
	 * @param session
	 *            The HTTP session.
	 * @param root
	 *            The local filesystem root directory that is being served.
	 * @param mime
	 *            The MIME type being served.
	 * @return An HTTP {@link NanoHTTPD.Response} that will be sent back to the
	 *         client. It should not be <code>null</code>.
	 */
	NanoHTTPD.Response serveFile(String uri, Map<String, String> headers,
			NanoHTTPD.IHTTPSession session, File root, String mime);

	/**
	 * Returns true if the plugin is willing to serve the given uri.
	 * 
	 * <p>
	 * Determining which plugin should serve the uri is just based on the file
	 * extension. The file itself is not checked to see if it exists.
	 * </p>
	 * 
	 * @param uri
	 *            the uri that we are testing.
	 * @param root
	 *            the file root that this uri is in.
	 * @return true if the plugin can server this uri, false otherwise.
	 */
	boolean canServeUri(String uri, File root);
}
