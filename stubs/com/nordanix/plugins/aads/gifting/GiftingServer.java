// Stand-in for a game's gifting server, which is not to be had here. It listens on 127.0.0.1 on a
// port chosen at start, keeps each JSON body posted to Gifting_Code/, answers a known unused code
// with its campaign, type and amount, refuses an unknown or used code with "ret" and "msg", and
// marks a code used when the body says "used".
package com.nordanix.plugins.aads.gifting;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftingServer {
    private final HttpServer server;
    private final Map<String, String[]> codes = new ConcurrentHashMap<String, String[]>();
    private final Set<String> used = ConcurrentHashMap.newKeySet();
    /** Every body received, in order. */
    public final List<JSONObject> received = new CopyOnWriteArrayList<JSONObject>();

    public GiftingServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/Gifting_Code/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = CharStreams.toString(new InputStreamReader(exchange.getRequestBody(), Charsets.UTF_8));
                byte[] answer;
                int status = 200;
                try {
                    answer = answer(new JSONObject(body)).toString().getBytes(Charsets.UTF_8);
                } catch (JSONException e) {
                    status = 400;
                    answer = e.toString().getBytes(Charsets.UTF_8);
                }
                exchange.sendResponseHeaders(status, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
    }

    /** The base URL that Gifting takes as its server URL. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void addCode(String code, String campaign, String type, String amount) {
        codes.put(code, new String[] { campaign, type, amount });
    }

    public void stop() {
        server.stop(0);
    }

    private JSONObject answer(JSONObject request) throws JSONException {
        received.add(request);
        String code = request.getString("code");
        String[] gift = codes.get(code);
        JSONObject json = new JSONObject();
        if (gift == null) {
            return json.put("ret", 1).put("msg", "Unknown code");
        }
        json.put("campaign", gift[0]);
        if (used.contains(code)) {
            return json.put("ret", 2).put("msg", "Code already used");
        }
        if (request.optBoolean("used")) {
            used.add(code);
            return json.put("ret", 0);
        }
        return json.put("ret", 0).put("type", gift[1]).put("amount", gift[2]);
    }
}
