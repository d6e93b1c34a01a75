// Stand-in for the invite backend (the spitback service under /s/v1), which can't be had here. It
// listens on 127.0.0.1 on a port chosen at start, keeps every request it gets, the campaigns it is
// given and the invites the SDK registers, and answers in the JSON that SpitfireJsonParser reads.
package com.soldanor.services.spitback;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.soldanor.services.spitback.model.backend.json.Invite;
import com.soldanor.services.spitback.model.backend.json.InviteStatus;
import com.soldanor.services.spitback.model.console.json.Campaign;
import com.soldanor.services.spitback.model.console.json.DeliveryType;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InviteBackendServer {

    /** One request as received: its endpoint, query parameters and body. */
    public static class Received {
        public final String endpoint;
        public final Map<String, String> query;
        public final String body;

        Received(String endpoint, Map<String, String> query, String body) {
            this.endpoint = endpoint;
            this.query = query;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final List<Received> received = new ArrayList<Received>();
    private final Map<String, Campaign> campaigns = new LinkedHashMap<String, Campaign>();
    private final Map<String, Invite> invites = new LinkedHashMap<String, Invite>();
    private final Map<String, String> facebookNames = new HashMap<String, String>();
    private int nextInviteId = 1;

    public InviteBackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/s/v1/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    /** The base URL to give RestAsyncTask.SERVICE_BASE_URL. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/s/v1";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void addCampaign(Campaign campaign) {
        campaigns.put(campaign.getCampaignId(), campaign);
    }

    /** An invite sent earlier, as the SDK registers one. */
    public synchronized Invite addInvite(String campaignId, String channel, String contactId, String inviteeName, InviteStatus status) {
        Invite invite = register(campaigns.get(campaignId), channel, contactId, inviteeName);
        invite.setInviteStatus(status);
        return invite;
    }

    /** The invitee installed through the invite: one more reward for the referrer to claim. */
    public synchronized void install(String inviteId) {
        Invite invite = invites.get(inviteId);
        invite.setInviteStatus(InviteStatus.INSTALLED);
        invite.setInstallCount(invite.getInstallCount() + 1);
        invite.setClaimAvailableCount(invite.getClaimAvailableCount() + 1);
    }

    public synchronized List<Invite> invites() {
        return new ArrayList<Invite>(invites.values());
    }

    public synchronized List<Received> received(String endpoint) {
        List<Received> result = new ArrayList<Received>();
        for (Received r : received) {
            if (r.endpoint.equals(endpoint)) {
                result.add(r);
            }
        }
        return result;
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring("/s/v1/".length());
        Map<String, String> query = new HashMap<String, String>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.add(new Received(endpoint, query, body));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JsonGenerator json = new JsonFactory().createGenerator(out);
        int status = 200;
        Invite invite = invites.get(query.get("invite_id"));
        Campaign campaign = campaigns.get(query.get("campaign_id"));
        if (endpoint.equals("sync")) {
            json.writeStartObject();
            json.writeObjectFieldStart("syncResponse");
            json.writeArrayFieldStart("campaigns");
            for (Campaign c : campaigns.values()) {
                writeCampaign(json, c);
            }
            json.writeEndArray();
            json.writeArrayFieldStart("invites");
            for (Invite i : invites.values()) {
                writeInvite(json, i);
            }
            json.writeEndArray();
            json.writeEndObject();
            json.writeEndObject();
        } else if ((endpoint.equals("reg-invite") || endpoint.equals("fb-get-invite-message")) && campaign != null) {
            Invite created = endpoint.equals("reg-invite")
                    ? register(campaign, query.get("channel"), query.get("contact_id"), query.get("invitee_name"))
                    : newInvite(campaign);
            json.writeStartObject();
            json.writeFieldName("invite");
            writeInvite(json, created);
            json.writeEndObject();
        } else if (endpoint.equals("confirm-invite") && invite != null) {
            invite.setInviteStatus(InviteStatus.PENDING);
            writeMessage(json, "confirmed " + invite.getInviteId());
        } else if (endpoint.equals("delete-invite") && invite != null) {
            invites.remove(invite.getInviteId());
            writeMessage(json, "deleted " + invite.getInviteId());
        } else if (endpoint.equals("accept-reward")) {
            List<Map<String, String>> accepted = readObjects(body);
            for (Map<String, String> a : accepted) {
                if (!invites.containsKey(a.get("inviteId"))) {
                    status = 404;
                }
            }
            if (status == 200) {
                for (Map<String, String> a : accepted) {
                    Invite i = invites.get(a.get("inviteId"));
                    i.setClaimAvailableCount(Math.max(0, i.getClaimAvailableCount() - Integer.parseInt(a.get("claimCount"))));
                    if (i.getClaimAvailableCount() == 0) {
                        i.setInviteStatus(InviteStatus.CLAIMED);
                    }
                }
            }
            writeMessage(json, status == 200 ? "claimed " + accepted.size() : "unknown invite");
        } else if (endpoint.equals("fb-create-invite") && campaign != null) {
            for (String facebookId : query.get("invitee_ids").split(",")) {
                Invite created = newInvite(campaign);
                created.setChannel(DeliveryType.FACEBOOK);
                created.setInviteStatus(InviteStatus.PENDING);
                created.setFacebookId(facebookId);
                created.setFacebookTransactionId(query.get("trans_id"));
                created.setContactId(facebookId);
                created.setInviteeName(facebookNames.get(facebookId));
                invites.put(created.getInviteId(), created);
            }
            writeMessage(json, "created for " + query.get("invitee_ids"));
        } else if (endpoint.equals("fb-update-userinfo")) {
            for (Map<String, String> user : readObjects(body)) {
                facebookNames.put(user.get("fb_id"), user.get("name"));
                for (Invite i : invites.values()) {
                    if (user.get("fb_id").equals(i.getFacebookId())) {
                        i.setInviteeName(user.get("name"));
                    }
                }
            }
            writeMessage(json, "updated");
        } else {
            status = 404;
            writeMessage(json, "unknown " + endpoint);
        }
        json.close();

        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.size());
        OutputStream responseBody = exchange.getResponseBody();
        responseBody.write(out.toByteArray());
        responseBody.close();
    }

    private Invite register(Campaign campaign, String channel, String contactId, String inviteeName) {
        Invite invite = newInvite(campaign);
        invite.setChannel(DeliveryType.valueOf(channel));
        if (invite.getChannel() == DeliveryType.TWITTER) {
            // The SDK ends each direct message with its friend's link itself.
            invite.setInviteMessage(campaign.getCampaignBody());
        }
        invite.setContactId(contactId);
        invite.setInviteeName(inviteeName);
        invites.put(invite.getInviteId(), invite);
        return invite;
    }

    private Invite newInvite(Campaign campaign) {
        Invite invite = new Invite();
        invite.setInviteId(Integer.toString(nextInviteId++));
        invite.setCampaignId(campaign.getCampaignId());
        invite.setInviteStatus(InviteStatus.GENERATED);
        invite.setInviteCreatedTime(System.currentTimeMillis());
        invite.setInviteUrl(baseUrl() + "/i/" + invite.getInviteId());
        invite.setInviteSubject(campaign.getCampaignTitle());
        invite.setInviteMessage(campaign.getCampaignBody() + " " + invite.getInviteUrl());
        return invite;
    }

    private static void writeMessage(JsonGenerator json, String message) throws IOException {
        json.writeStartObject();
        json.writeStringField("message", message);
        json.writeEndObject();
    }

    private static void writeCampaign(JsonGenerator json, Campaign campaign) throws IOException {
        json.writeStartObject();
        json.writeStringField("campaignId", campaign.getCampaignId());
        json.writeStringField("campaignTitle", campaign.getCampaignTitle());
        json.writeStringField("campaignBody", campaign.getCampaignBody());
        json.writeStringField("rewardName", campaign.getRewardName());
        json.writeNumberField("rewardQuantity", campaign.getRewardQuantity());
        if (campaign.getReportingType() != null) {
            json.writeStringField("reportingType", campaign.getReportingType().name());
        }
        if (campaign.getActionType() != null) {
            json.writeStringField("actionType", campaign.getActionType().name());
        }
        json.writeArrayFieldStart("channels");
        for (String channel : campaign.getChannels()) {
            json.writeString(channel);
        }
        json.writeEndArray();
        json.writeEndObject();
    }

    private static void writeInvite(JsonGenerator json, Invite invite) throws IOException {
        json.writeStartObject();
        json.writeStringField("inviteId", invite.getInviteId());
        json.writeStringField("campaignId", invite.getCampaignId());
        json.writeStringField("inviteStatus", invite.getInviteStatus().name());
        json.writeNumberField("inviteCreatedTime", invite.getInviteCreatedTime());
        json.writeStringField("inviteeName", invite.getInviteeName());
        json.writeStringField("contactId", invite.getContactId());
        json.writeStringField("inviteUrl", invite.getInviteUrl());
        json.writeStringField("inviteSubject", invite.getInviteSubject());
        json.writeStringField("inviteMessage", invite.getInviteMessage());
        json.writeNumberField("installCount", invite.getInstallCount());
        json.writeNumberField("claimAvailableCount", invite.getClaimAvailableCount());
        json.writeEndObject();
    }

    /** Reads a JSON array of flat objects, each field as text. */
    private static List<Map<String, String>> readObjects(String body) throws IOException {
        List<Map<String, String>> objects = new ArrayList<Map<String, String>>();
        JsonParser parser = new JsonFactory().createParser(body);
        Map<String, String> current = null;
        JsonToken token;
        while ((token = parser.nextToken()) != null) {
            if (token == JsonToken.START_OBJECT) {
                current = new HashMap<String, String>();
                objects.add(current);
            } else if (token == JsonToken.FIELD_NAME) {
                parser.nextToken();
                current.put(parser.getCurrentName(), parser.getValueAsString());
            }
        }
        parser.close();
        return objects;
    }
}
