/*
 * Stand-in for the vendor's config server (GET /api/uniform/cnf, the video-source map, served
 * from a data file) and its pingback server (POST /b, each pingback kept in memory and logged).
 * Reached through data.vendor.example and msg.host-*.example, which the network namespace
 * resolves to 127.0.0.1.
 */
package com.example.vendor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class VendorServer {

    private final File mDataFile;
    private final List<String> mPingbacks = new ArrayList<>();
    private HttpServer mServer;

    public VendorServer(File dataFile) {
        mDataFile = dataFile;
    }

    public void start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(port), 0);
        mServer.createContext("/api/uniform/cnf", this::serveConfig);
        mServer.createContext("/b", this::receivePingback);
        mServer.start();
    }

    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    /** The pingbacks received so far, oldest first. */
    public synchronized List<String> getPingbacks() {
        return new ArrayList<>(mPingbacks);
    }

    /** Waits up to timeoutMs until at least count pingbacks arrived; returns them. */
    public synchronized List<String> awaitPingbacks(int count, long timeoutMs)
            throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (mPingbacks.size() < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return getPingbacks();
    }

    private void serveConfig(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "");
            return;
        }
        answer(exchange, 200, new String(Files.readAllBytes(mDataFile.toPath()),
                StandardCharsets.UTF_8));
    }

    private void receivePingback(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "");
            return;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) {
            body.write(buf, 0, len);
        }
        String pingback = new String(body.toByteArray(), StandardCharsets.UTF_8);
        System.out.println("pingback: " + pingback);
        synchronized (this) {
            mPingbacks.add(pingback);
            notifyAll();
        }
        answer(exchange, 200, "");
    }

    private static void answer(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Usage: VendorServer DATA_FILE [PORT] (port 80 by default). */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: VendorServer DATA_FILE [PORT]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        new VendorServer(new File(args[0])).start(port);
        System.out.println("vendor stand-in on port " + port + ", data " + args[0]);
    }
}
