// Stand-in for a game's gift-code server, which is not to be had here: listens on 127.0.0.1 on a
// port chosen at start, keeps the query of each request it gets, and answers GiftingActivity's
// "<base>?code=<code>&id=<device id>" with "OK|<code>|gift1,gift2" the first time a known code
// comes, "ACTIVATY|<code>" once it is used and "NULL|<code>" for a code it does not know.
package com.nordanix.plugins.glucn.AGlucnTools.Gifting;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GiftCodeServer {
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> giftsByCode = new HashMap<String, String>();
    private final Set<String> usedCodes = new HashSet<String>();
    private final HttpServer server;

    public GiftCodeServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getRawQuery();
                requests.add(query);
                byte[] body = answer(query).getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    /** The base URL that GiftingActivity takes as its "GiftingServerBaseUrl" extra. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/gift";
    }

    /** Makes code good, once, for the given gifts. */
    public synchronized void addCode(String code, String... gifts) {
        giftsByCode.put(code, String.join(",", gifts));
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized String answer(String query) throws IOException {
        String code = null;
        for (String pair : String.valueOf(query).split("&"))
            if (pair.startsWith("code="))
                code = URLDecoder.decode(pair.substring(5), "UTF-8");
        if (!giftsByCode.containsKey(code))
            return "NULL|" + code;
        if (!usedCodes.add(code))
            return "ACTIVATY|" + code;
        return "OK|" + code + "|" + giftsByCode.get(code);
    }
}
