// Stands in for the Twitter API that twitter4j talks to in the invite flow: the OAuth request-token,
// authorize and access-token steps, the signed-in user's followers, friendship lookup and
// sending a direct message. It keeps its users, who follows whom and the messages it received.
package twitterapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import twitter4j.JSONArray;
import twitter4j.JSONObject;

/**
 * Twitter API on 127.0.0.1 at a port chosen when it starts. The REST calls are under getUrl() + "1.1/",
 * the OAuth steps under getUrl() + "oauth/". Signing in asks for a screen name at the authorize page.
 */
public class TwitterApiServer {
    /** A direct message as received. */
    public static class Message {
        public final long senderId;
        public final long recipientId;
        public final String text;

        Message(long senderId, long recipientId, String text) {
            this.senderId = senderId;
            this.recipientId = recipientId;
            this.text = text;
        }
    }

    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private final String m_consumerKey;
    private final HttpServer m_server;
    private final Map<Long, String[]> m_users = new LinkedHashMap<Long, String[]>();
    private final Set<String> m_follows = new HashSet<String>();
    private final Map<String, String> m_callbacks = new HashMap<String, String>();
    private final Map<String, String> m_verifiers = new HashMap<String, String>();
    private final Map<String, Long> m_signedIn = new HashMap<String, Long>();
    private final Map<String, Long> m_accessTokens = new HashMap<String, Long>();
    private final List<Message> m_messages = new ArrayList<Message>();

    /** Starts the server for the application with this consumer key. */
    public TwitterApiServer(String consumerKey) throws IOException {
        m_consumerKey = consumerKey;
        m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        m_server.createContext("/", this::handle);
        m_server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + m_server.getAddress().getPort() + "/";
    }

    public synchronized long addUser(String screenName, String name) {
        long id = m_users.size() + 1;
        m_users.put(id, new String[] { screenName, name });
        return id;
    }

    public synchronized void follow(long followerId, long followedId) {
        m_follows.add(followerId + ">" + followedId);
    }

    public synchronized void unfollow(long followerId, long followedId) {
        m_follows.remove(followerId + ">" + followedId);
    }

    public synchronized List<Message> getMessages() {
        return new ArrayList<Message>(m_messages);
    }

    public void stop() {
        m_server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            Map<String, String> oauth = new HashMap<String, String>();
            String header = exchange.getRequestHeaders().getFirst("Authorization");
            Matcher matcher = OAUTH_PARAM.matcher(null == header ? "" : header);
            while (matcher.find()) {
                oauth.put(matcher.group(1), URLDecoder.decode(matcher.group(2), "UTF-8"));
            }
            if (path.startsWith("/oauth/")) {
                oauth.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            if (path.equals("/oauth/authorize")) {
                authorize(exchange, query);
            } else if (!m_consumerKey.equals(oauth.get("oauth_consumer_key"))) {
                error(exchange, 401, 32, "Could not authenticate you.");
            } else if (path.equals("/oauth/request_token")) {
                String token = newToken();
                m_callbacks.put(token, oauth.get("oauth_callback"));
                send(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + newToken()
                        + "&oauth_callback_confirmed=true");
            } else if (path.equals("/oauth/access_token")) {
                String token = oauth.get("oauth_token");
                String verifier = m_verifiers.remove(token);
                if (null == verifier || !verifier.equals(oauth.get("oauth_verifier"))) {
                    error(exchange, 401, 89, "Invalid or expired token.");
                    return;
                }
                long userId = m_signedIn.remove(token);
                String accessToken = userId + "-" + newToken();
                m_accessTokens.put(accessToken, userId);
                send(exchange, 200, "text/plain", "oauth_token=" + accessToken + "&oauth_token_secret=" + newToken()
                        + "&user_id=" + userId + "&screen_name=" + m_users.get(userId)[0]);
            } else if (!m_accessTokens.containsKey(oauth.get("oauth_token"))) {
                error(exchange, 401, 89, "Invalid or expired token.");
            } else {
                api(exchange, path, query, m_accessTokens.get(oauth.get("oauth_token")));
            }
        } catch (Exception e) {
            error(exchange, 500, 131, String.valueOf(e));
        }
    }

    /** The page where the user signs in with a screen name and allows the application, or cancels. */
    private void authorize(HttpExchange exchange, Map<String, String> query) throws IOException {
        String token = query.get("oauth_token");
        String callback = m_callbacks.get(token);
        Long userId = findUser(query.get("screen_name"));
        if (null == callback) {
            error(exchange, 401, 89, "Invalid or expired token.");
        } else if (query.containsKey("cancel") || null != userId) {
            m_callbacks.remove(token);
            String result = "denied=" + token;
            if (!query.containsKey("cancel")) {
                String verifier = newToken();
                m_verifiers.put(token, verifier);
                m_signedIn.put(token, userId);
                result = "oauth_token=" + token + "&oauth_verifier=" + verifier;
            }
            exchange.getResponseHeaders().set("Location", callback + (callback.contains("?") ? "&" : "?") + result);
            send(exchange, 302, "text/plain", "");
        } else {
            // Signing in takes a screen name alone, with no password, so any screen name given to
            // addUser is let through, unlike Twitter's sign-in page, which asks for credentials.
            send(exchange, 200, "text/html", "<html><body><form action=\"authorize\">"
                    + "<input type=\"hidden\" name=\"oauth_token\" value=\"" + token + "\">"
                    + "Screen name <input name=\"screen_name\">"
                    + "<input type=\"submit\" name=\"allow\" value=\"Authorize app\">"
                    + "<input type=\"submit\" name=\"cancel\" value=\"Cancel\"></form></body></html>");
        }
    }

    private void api(HttpExchange exchange, String path, Map<String, String> query, long me) throws Exception {
        if (path.equals("/1.1/followers/ids.json")) {
            JSONArray ids = new JSONArray();
            for (long id : m_users.keySet()) {
                if (follows(id, me)) {
                    ids.put(id);
                }
            }
            // Every follower comes back on one page with next_cursor 0, and the request's cursor
            // and count are ignored, whereas Twitter pages follower ids through the cursor.
            JSONObject page = new JSONObject().put("ids", ids).put("previous_cursor", 0).put("next_cursor", 0);
            send(exchange, 200, "application/json", page.toString());
        } else if (path.equals("/1.1/friendships/lookup.json")) {
            JSONArray friendships = new JSONArray();
            // Only user_id is read; Twitter also accepts screen_name, but a request with
            // screen_name alone leaves no ids here and ends in the 500 reply from handle.
            for (String key : query.get("user_id").split(",")) {
                long id = Long.parseLong(key);
                if (!m_users.containsKey(id)) {
                    continue;
                }
                JSONArray connections = new JSONArray();
                if (follows(me, id)) {
                    connections.put("following");
                }
                if (follows(id, me)) {
                    connections.put("followed_by");
                }
                if (0 == connections.length()) {
                    connections.put("none");
                }
                friendships.put(new JSONObject().put("id", id).put("id_str", String.valueOf(id))
                        .put("screen_name", m_users.get(id)[0]).put("name", m_users.get(id)[1])
                        .put("connections", connections));
            }
            send(exchange, 200, "application/json", friendships.toString());
        } else if (path.equals("/1.1/direct_messages/events/new.json")) {
            JSONObject event = new JSONObject(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8)).getJSONObject("event");
            JSONObject create = event.getJSONObject("message_create");
            long recipient = Long.parseLong(create.getJSONObject("target").getString("recipient_id"));
            if (!m_users.containsKey(recipient)) {
                error(exchange, 404, 50, "User not found.");
                return;
            }
            if (!follows(recipient, me)) {
                error(exchange, 403, 150, "You cannot send messages to users who are not following you.");
                return;
            }
            String text = create.getJSONObject("message_data").getString("text");
            m_messages.add(new Message(me, recipient, text));
            JSONObject entities = new JSONObject().put("hashtags", new JSONArray()).put("symbols", new JSONArray())
                    .put("user_mentions", new JSONArray()).put("urls", new JSONArray());
            create.put("sender_id", String.valueOf(me))
                    .put("message_data", new JSONObject().put("text", text).put("entities", entities));
            event.put("id", String.valueOf(m_messages.size()))
                    .put("created_timestamp", String.valueOf(System.currentTimeMillis()));
            send(exchange, 200, "application/json", new JSONObject().put("event", event).toString());
        } else {
            error(exchange, 404, 34, "Sorry, that page does not exist");
        }
    }

    private boolean follows(long followerId, long followedId) {
        return m_follows.contains(followerId + ">" + followedId);
    }

    private Long findUser(String screenName) {
        for (Map.Entry<Long, String[]> user : m_users.entrySet()) {
            if (user.getValue()[0].equalsIgnoreCase(screenName)) {
                return user.getKey();
            }
        }
        return null;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        for (String pair : null == form ? new String[0] : form.split("&")) {
            String[] parts = pair.split("=", 2);
            values.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        return values;
    }

    private static void error(HttpExchange exchange, int status, int code, String message) throws IOException {
        send(exchange, status, "application/json", "{\"errors\":[{\"code\":" + code + ",\"message\":"
                + JSONObject.quote(message) + "}]}");
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
