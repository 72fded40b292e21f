/*
 * Local HTTP server for the tests, bound to localhost. For each request it records the method with
 * its path and raw query, the body decoded as UTF-8, and the value of
 * WinscribeManager.isSwitchingTemplate() at that moment. Requests whose path ends in /Ping get a
 * JSON string polled from the pings queue, and every other request gets an empty 200 response.
 */
package com.lorratec.winscribe;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.IOUtils;

/**
 * A local HTTP server for the tests: records each request and answers pings from a queue, the
 * last one again once the queue is empty.
 */
public final class RecordingServer {

    /**
     * These are copy-on-write lists because the server's handler threads append to them while test
     * threads read and clear them.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final List<String> bodies = new CopyOnWriteArrayList<>();
    public final List<Boolean> switchingTemplate = new CopyOnWriteArrayList<>();
    public final ConcurrentLinkedQueue<String> pings = new ConcurrentLinkedQueue<>();
    /**
     * Starts as NoDesktopRunning, so a server with nothing queued reports that no desktop is
     * running.
     */
    private volatile String lastPing = "NoDesktopRunning";
    private final HttpServer server;

    public RecordingServer(int port) throws IOException {
        // With port 0 the system picks a free port, and getPort reads back the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + (query == null ? "" : "?" + query));
            bodies.add(IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8));
            switchingTemplate.add(WinscribeManager.isSwitchingTemplate());
            byte[] answer = new byte[0];
            if (exchange.getRequestURI().getPath().endsWith("/Ping")) {
                String ping = pings.poll();
                // Once the queue is empty, the previous answer repeats. For example, queuing A and
                // B and then pinging three times gives A, B, B.
                lastPing = (ping == null) ? lastPing : ping;
                answer = ("\"" + lastPing + "\"").getBytes(StandardCharsets.UTF_8);
            }
            // With HttpServer, a length of -1 means no body at all, while 0 would mean a chunked
            // body of unknown length.
            exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Replaces any pending answers. lastPing only changes when the next answer is polled, so
     * calling this with no arguments keeps the old last answer.
     */
    public void answerPings(String... answers) {
        pings.clear();
        for (String answer : answers) {
            pings.add(answer);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
