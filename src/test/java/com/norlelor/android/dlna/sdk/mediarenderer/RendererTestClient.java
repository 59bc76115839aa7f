/*
 * Acts as a UPnP control point for tests against a renderer on the loopback interface. Discovery
 * sends an M-SEARCH from an ephemeral multicast socket and returns the LOCATION header of the
 * first matching answer, while ssdpListener and awaitSsdp watch the group's advertisements. The
 * constructor fetches the description once from that location; serviceUrl and call re-parse it on
 * each lookup and resolve control and event paths against the location. Subscription opens a local
 * callback server before sending SUBSCRIBE, and its accept thread hands each NOTIFY to a handler
 * thread that appends the parsed properties to an event list guarded by that list's monitor.
 */
package com.norlelor.android.dlna.sdk.mediarenderer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A small UPnP control point for tests against a renderer on 127.0.0.1 inside the namespace:
 * SSDP search and listening, the description, SOAP actions and GENA subscriptions.
 */
public class RendererTestClient {

    /**
     * The SSDP multicast group and port: discover sends to them, and ssdpListener binds to and
     * joins them.
     */
    public static final String SSDP_GROUP = "239.255.255.250";
    public static final int SSDP_PORT = 1900;

    /**
     * Base against which relative controlURL and eventSubURL values are resolved in serviceUrl.
     */
    private final URL location;
    /**
     * Fetched once in the constructor, and serviceUrl and call parse this text on every call, so a
     * description changed on the renderer afterwards is not seen.
     */
    private final String description;

    /** Reads the device description at location (the LOCATION of an SSDP answer). */
    public RendererTestClient(String location) throws IOException {
        // Parsed before the GET, so a malformed location fails with MalformedURLException before
        // any network access.
        this.location = new URL(location);
        this.description = get(location);
    }

    /** The LOCATION of the first SSDP answer to an M-SEARCH for st, or null after timeoutMs. */
    public static String discover(String st, int timeoutMs) throws IOException {
        // Port 0 picks an ephemeral port, and the renderer's unicast answer comes back to that
        // port, so answers arrive on this same socket.
        try (MulticastSocket socket = new MulticastSocket(0)) {
            // Sends the multicast search out through the loopback interface, where the renderer
            // under test listens.
            socket.setNetworkInterface(loopback());
            socket.setSoTimeout(timeoutMs);
            // MX: 1 lets the device delay its answer by up to one second.
            byte[] search = ("M-SEARCH * HTTP/1.1\r\nHOST: " + SSDP_GROUP + ":" + SSDP_PORT + "\r\n"
                    + "MAN: \"ssdp:discover\"\r\nMX: 1\r\nST: " + st + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(search, search.length, InetAddress.getByName(SSDP_GROUP), SSDP_PORT));
            long end = System.currentTimeMillis() + timeoutMs;
            while (System.currentTimeMillis() < end) {
                String answer = receive(socket);
                // receive gives null when a single receive waits the full timeoutMs without a
                // datagram, and that ends the search.
                if (answer == null) {
                    return null;
                }
                String loc = header(answer, "LOCATION");
                // Answers that lack a LOCATION header or do not mention st, such as replies for
                // other search targets, are skipped, and the loop reads the next datagram.
                if (loc != null && answer.contains(st)) {
                    return loc;
                }
            }
            return null;
        }
    }

    /** A socket joined to the SSDP group on lo, receiving what every device multicasts. */
    public static MulticastSocket ssdpListener() throws IOException {
        // Created unbound so that SO_REUSEADDR can be set before bind, which lets this socket
        // share port 1900 with other sockets bound to it on the host.
        MulticastSocket socket = new MulticastSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(SSDP_PORT));
        // Joins the group on the loopback interface only, so advertisements arriving on other
        // interfaces are not received.
        socket.joinGroup(new InetSocketAddress(InetAddress.getByName(SSDP_GROUP), SSDP_PORT), loopback());
        return socket;
    }

    /** The first datagram on socket that contains every one of parts, or null after timeoutMs. */
    public static String awaitSsdp(MulticastSocket socket, int timeoutMs, String... parts) throws IOException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // Each receive gets only the time left, and at least 1 ms because a timeout of 0 would
            // block forever. Example: a 3000 ms budget with 2400 ms already spent sets 600 ms.
            socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
            String message = receive(socket);
            if (message == null) {
                return null;
            }
            boolean all = true;
            for (String part : parts) {
                // With no parts, all stays true and the first datagram is returned.
                all &= message.contains(part);
            }
            if (all) {
                return message;
            }
        }
        return null;
    }

    /** The body of an HTTP GET of url (an IOException for a status other than 200). */
    public static String get(String url) throws IOException {
        // For an error status getInputStream throws, so the IOException propagates after
        // disconnect runs in the finally block.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    /** The description as read. */
    public String getDescription() {
        return description;
    }

    /** The absolute controlURL or eventSubURL (element) of the service whose type names serviceName. */
    public String serviceUrl(String serviceName, String element) throws IOException {
        Document doc = parse(description);
        // The wildcard namespace with a local name matches service elements whatever prefix or
        // default namespace the description uses; this relies on parse being namespace-aware.
        NodeList services = doc.getElementsByTagNameNS("*", "service");
        for (int i = 0; i < services.getLength(); i++) {
            Element service = (Element) services.item(i);
            // The colons on both sides make the name match whole: "AVTransport" matches
            // urn:schemas-upnp-org:service:AVTransport:1, while "Transport" does not. The first
            // matching service wins.
            if (text(service, "serviceType").contains(":service:" + serviceName + ":")) {
                return new URL(location, text(service, element)).toString();
            }
        }
        throw new IOException("No service " + serviceName);
    }

    /**
     * Calls action on the service named serviceName (e.g. "AVTransport") with the arguments as
     * name, value pairs; returns the out-arguments, or for a fault {"errorCode": code}.
     */
    public Map<String, String> call(String serviceName, String action, String... args) throws IOException {
        Document doc = parse(description);
        String serviceType = null;
        NodeList services = doc.getElementsByTagNameNS("*", "service");
        for (int i = 0; i < services.getLength(); i++) {
            String type = text((Element) services.item(i), "serviceType");
            // Uses the same whole-name match as serviceUrl. The full serviceType found becomes the
            // action element's namespace and part of SOAPACTION.
            if (type.contains(":service:" + serviceName + ":")) {
                serviceType = type;
            }
        }
        if (serviceType == null) {
            throw new IOException("No service " + serviceName);
        }
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>"
                + "<u:" + action + " xmlns:u=\"" + serviceType + "\">");
        // Arguments are taken as name, value pairs, and the test i + 1 < length drops a trailing
        // name that has no value. Example: ("InstanceID", "0", "Speed", "1") gives
        // <InstanceID>0</InstanceID><Speed>1</Speed>.
        for (int i = 0; i + 1 < args.length; i += 2) {
            // Only the values are escaped; names go in unchanged as element names.
            body.append('<').append(args[i]).append('>').append(escape(args[i + 1]))
                    .append("</").append(args[i]).append('>');
        }
        body.append("</u:").append(action).append("></s:Body></s:Envelope>");

        // The controlURL comes from serviceUrl, which parses the description again.
        HttpURLConnection connection = (HttpURLConnection) new URL(serviceUrl(serviceName, "controlURL")).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
        // The SOAPACTION value is quoted and joins the service type and the action with '#', e.g.
        // "urn:schemas-upnp-org:service:AVTransport:1#Play".
        connection.setRequestProperty("SOAPACTION", "\"" + serviceType + "#" + action + "\"");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        // For a non-200 status, which SOAP faults use, the body is on the error stream instead, so
        // the fault XML can still be parsed.
        InputStream in = status == 200 ? connection.getInputStream() : connection.getErrorStream();
        String response = new String(readAll(in), StandardCharsets.UTF_8);
        connection.disconnect();

        Map<String, String> result = new LinkedHashMap<>();
        Document answer = parse(response);
        // Any errorCode element anywhere in the response counts as a fault, and only its trimmed
        // code is returned.
        NodeList errorCode = answer.getElementsByTagNameNS("*", "errorCode");
        if (errorCode.getLength() > 0) {
            result.put("errorCode", errorCode.item(0).getTextContent().trim());
            return result;
        }
        // The response element is found by local name, e.g. GetVolumeResponse for GetVolume. Its
        // direct child elements become map entries in document order, and their values are not
        // trimmed.
        Element responseElement = (Element) answer.getElementsByTagNameNS("*", action + "Response").item(0);
        for (Node n = responseElement.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                result.put(n.getLocalName(), n.getTextContent());
            }
        }
        return result;
    }

    /**
     * Subscribes to the events of the service named serviceName, with a callback on 127.0.0.1;
     * returns once the initial event has arrived.
     */
    public Subscription subscribe(String serviceName) throws IOException {
        return new Subscription(serviceUrl(serviceName, "eventSubURL"));
    }

    /** A GENA subscription: each NOTIFY is kept as a map of variable name to value. */
    public static class Subscription implements Closeable {

        private final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        /**
         * Shared between handler threads and readers. Every access synchronizes on this list, and
         * its monitor also carries the wait and notifyAll.
         */
        private final List<Map<String, String>> events = new ArrayList<>();

        Subscription(String eventUrl) throws IOException {
            // The accept thread starts before SUBSCRIBE goes out, because the renderer may send
            // the initial NOTIFY as soon as it accepts the subscription. As a daemon thread it
            // does not keep the JVM alive.
            Thread thread = new Thread(this::serve, "RendererTestClient-callback");
            thread.setDaemon(true);
            thread.start();
            URL url = new URL(eventUrl);
            // A raw socket is used because HttpURLConnection rejects request methods outside the
            // standard HTTP set, such as SUBSCRIBE. Connection: close makes the renderer end the
            // stream that readAll waits for, and the 5 s read timeout bounds that wait.
            try (Socket socket = new Socket(url.getHost(), url.getPort())) {
                socket.setSoTimeout(5000);
                String request = "SUBSCRIBE " + url.getFile() + " HTTP/1.1\r\nHOST: " + url.getHost() + ":" + url.getPort()
                        + "\r\nCALLBACK: <http://127.0.0.1:" + server.getLocalPort() + "/>\r\nNT: upnp:event\r\n"
                        + "TIMEOUT: Second-300\r\nContent-Length: 0\r\nConnection: close\r\n\r\n";
                socket.getOutputStream().write(request.getBytes(StandardCharsets.UTF_8));
                String response = new String(readAll(socket.getInputStream()), StandardCharsets.UTF_8);
                // Only an HTTP/1.1 200 status line is accepted. Any other answer fails with the
                // whole response in the message.
                if (!response.startsWith("HTTP/1.1 200")) {
                    throw new IOException("SUBSCRIBE failed: " + response);
                }
            }
            // jUPnP hears changes only from the initial event on: wait for it.
            long end = System.currentTimeMillis() + 5000;
            synchronized (events) {
                while (events.isEmpty() && System.currentTimeMillis() < end) {
                    try {
                        // Waits only the time remaining, and at least 1 ms because wait(0) never
                        // times out. notifyAll in handle wakes it early.
                        events.wait(Math.max(1, end - System.currentTimeMillis()));
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
            }
            // events() takes the lock again, so this check also sees an event added just after the
            // loop's last look.
            if (events().isEmpty()) {
                throw new IOException("No initial event from " + eventUrl);
            }
        }

        /** Every event received so far (jUPnP may send them out of order), oldest first. */
        public List<Map<String, String>> events() {
            synchronized (events) {
                return new ArrayList<>(events);
            }
        }

        /**
         * The value of variable in the first event received (before or within timeoutMs) where it
         * contains part, or null.
         */
        public String await(String variable, String part, long timeoutMs) throws InterruptedException {
            long end = System.currentTimeMillis() + timeoutMs;
            synchronized (events) {
                while (true) {
                    // Scans every event from the oldest on each wake, so a match received before
                    // this call also counts.
                    for (Map<String, String> event : events) {
                        String value = event.get(variable);
                        if (value != null && value.contains(part)) {
                            return value;
                        }
                    }
                    long left = end - System.currentTimeMillis();
                    // Checked before waiting, because wait(0) would block with no timeout.
                    if (left <= 0) {
                        return null;
                    }
                    // Releases the monitor while waiting so handler threads can append. notifyAll
                    // in handle wakes this loop to rescan.
                    events.wait(left);
                }
            }
        }

        /** Stops the callback server. */
        @Override
        public void close() throws IOException {
            // Closing the server makes a pending accept throw and isClosed return true, which ends
            // the serve loop. Handler threads that have already started run to their end.
            server.close();
        }

        /** Accepts callback connections, each served on its own thread so that an idle one holds up none. */
        private void serve() {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    // Handlers append in the order they finish, which need not be the order in
                    // which connections were accepted.
                    Thread thread = new Thread(() -> handle(socket), "RendererTestClient-notify");
                    thread.setDaemon(true);
                    thread.start();
                } catch (IOException e) {
                    // closed, or a failed accept: go on until closed
                }
            }
        }

        private void handle(Socket accepted) {
            try (Socket socket = accepted) {
                InputStream in = socket.getInputStream();
                // readHead stops right after the blank line, so the body bytes stay in the stream
                // for the reads below. An empty head means the peer closed without sending
                // anything.
                String head = readHead(in);
                if (head.isEmpty()) {
                    return;
                }
                String length = header(head, "CONTENT-LENGTH");
                // Without Content-Length the body is empty, which parse then rejects as not XML,
                // so that event is dropped after the 200 reply has gone out.
                byte[] body = new byte[length == null ? 0 : Integer.parseInt(length.trim())];
                int read = 0;
                // Loops because one read may return fewer bytes than asked for. At end of stream
                // it stops with a shorter body, which is then parsed as it is.
                while (read < body.length) {
                    int n = in.read(body, read, body.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
                // The 200 reply goes out before parsing, so the renderer gets it even when the
                // body turns out not to be XML.
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                        .getBytes(StandardCharsets.UTF_8));
                Map<String, String> event = new LinkedHashMap<>();
                NodeList properties = parse(new String(body, StandardCharsets.UTF_8))
                        .getElementsByTagNameNS("*", "property");
                for (int i = 0; i < properties.getLength(); i++) {
                    // The child elements of each property become entries, and a variable repeated
                    // across properties keeps its last value. Example: LastChange inside one
                    // property gives {"LastChange": its XML text}.
                    for (Node n = properties.item(i).getFirstChild(); n != null; n = n.getNextSibling()) {
                        if (n instanceof Element) {
                            event.put(n.getLocalName(), n.getTextContent());
                        }
                    }
                }
                synchronized (events) {
                    events.add(event);
                    // Wakes both the constructor's wait for the initial event and any pending
                    // await calls.
                    events.notifyAll();
                }
            } catch (IOException e) {
                // a broken request: drop it
            }
        }
    }

    private static NetworkInterface loopback() throws IOException {
        return NetworkInterface.getByInetAddress(InetAddress.getByName("127.0.0.1"));
    }

    private static String receive(MulticastSocket socket) throws IOException {
        // Datagrams larger than 4096 bytes are truncated to fit the buffer.
        byte[] buffer = new byte[4096];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        try {
            socket.receive(packet);
        } catch (SocketTimeoutException e) {
            // Only a timeout is reported as null; other I/O errors still propagate.
            return null;
        }
        return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
    }

    private static String header(String message, String name) {
        for (String line : message.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int c;
        // Reads one byte at a time so that nothing past the blank line is consumed; a buffered
        // reader could take body bytes with it.
        while ((c = in.read()) >= 0) {
            head.write(c);
            String s = head.toString("UTF-8");
            if (s.endsWith("\r\n\r\n")) {
                return s;
            }
        }
        // At end of stream the bytes read so far are returned, which may be an empty string or a
        // head without its blank line.
        return head.toString("UTF-8");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads to end of stream, so it blocks until the peer closes the connection or a socket
        // timeout fires.
        while ((n = in.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Document parse(String xml) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness makes getElementsByTagNameNS and getLocalName work; without it
            // getLocalName returns null for these elements.
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // Every parse failure, empty input included, becomes an IOException that carries the
            // offending text.
            throw new IOException("Not XML: " + xml, e);
        }
    }

    private static String text(Element parent, String localName) {
        // Takes the first descendant with that local name at any depth, trimmed. It gives an empty
        // string when there is none, so callers need no null check.
        NodeList list = parent.getElementsByTagNameNS("*", localName);
        return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
    }

    private static String escape(String s) {
        // & is replaced first so that the & inside the entities added after it is not escaped
        // again. Example: "a<b&c" becomes "a&lt;b&amp;c".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
