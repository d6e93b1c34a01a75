// Stand-in for the event server and the install-tracking server, which can't be had here. It
// listens on 127.0.0.1 on a port chosen at start and keeps every request in the order received:
// the POSTs to <base>/append and <base>/bulkappend with their x-avalanche-* headers and gzip body
// of TSV event lines, and the install GETs with their query (apikey, device_id). It answers 200
// with an empty body, or the status a test sets with answerWith.
package com.soldanor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

public final class EventServer {
    /** One request as received, with the status it was answered with. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        /** Header names in lower case. */
        public final Map<String, String> headers;
        /** The body's lines after gzip is undone: one event a line, fields separated by tabs. */
        public final List<String> lines;
        public final int status;

        Request(String method, String path, String query, Map<String, String> headers, List<String> lines, int status) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.lines = lines;
            this.status = status;
        }
    }

    private final HttpServer server;
    private final List<Request> requests = new ArrayList<Request>();
    private volatile int status = 200;

    public EventServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The URL of the given path on this server, e.g. url("/events/v2"). */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** The status that later requests are answered with. */
    public void answerWith(int code) {
        status = code;
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<Request>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> headers = new TreeMap<String, String>();
        for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
            headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
        }
        List<String> lines = new ArrayList<String>();
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(headers.get("content-encoding"))) {
            in = new GZIPInputStream(in);
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        for (String line; (line = reader.readLine()) != null; ) {
            lines.add(line);
        }
        int answer = status;
        synchronized (requests) {
            requests.add(new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(), Collections.unmodifiableMap(headers),
                    Collections.unmodifiableList(lines), answer));
        }
        exchange.sendResponseHeaders(answer, -1);
        exchange.close();
    }
}
