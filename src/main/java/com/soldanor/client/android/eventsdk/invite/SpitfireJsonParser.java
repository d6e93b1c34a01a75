package com.soldanor.client.android.eventsdk.invite;

import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.soldanor.services.spitback.model.backend.json.Invite;
import com.soldanor.services.spitback.model.backend.json.InviteStatus;
import com.soldanor.services.spitback.model.console.json.ActionType;
import com.soldanor.services.spitback.model.console.json.Campaign;
import com.soldanor.services.spitback.model.console.json.ReportingType;
import com.soldanor.services.spitback.response.json.RegInviteResponseWrapper;
import com.soldanor.services.spitback.response.json.SyncResponse;
import com.soldanor.services.spitback.response.json.SyncResponseWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Internal JSON Parser that reads from a streaming parser.
 */
class SpitfireJsonParser {

    /**
     * Field-name keys are matched against the current FIELD_NAME token text, so each must equal
     * the JSON key exactly, case included.
     */
    private static final String CAMPAIGN_ACTION_TYPE = "actionType";
    private static final String CAMPAIGN_BODY = "campaignBody";
    private static final String CAMPAIGN_ID = "campaignId";
    private static final String CAMPAIGN_CHANNELS = "channels";
    private static final String CAMPAIGN_IMAGE_URL = "campaignImageUrl";
    private static final String CAMPAIGN_NAME = "rewardName";
    private static final String CAMPAIGN_REPORTING_TYPE = "reportingType";
    private static final String CAMPAIGN_REWARD_QUANTITY = "rewardQuantity";
    private static final String CAMPAIGN_TITLE = "campaignTitle";

    private static final String CLASS_TAG = SpitfireJsonParser.class.getSimpleName();

    /**
     * Read once at class load, so changing the log level later does not turn the field dump on or
     * off.
     */
    private static final boolean DEBUG = Log.isLoggable(CLASS_TAG, Log.DEBUG);

    /**
     * Same key text as CAMPAIGN_ID; the two never clash because invites and campaigns are parsed
     * by separate loops.
     */
    private static final String INVITE_CAMPAIGN_ID = "campaignId";
    private static final String INVITE_CLAIM_AVAILABLE_COUNT = "claimAvailableCount";
    private static final String INVITE_CONTACT_ID = "contactId";
    private static final String INVITE_ID = "inviteId";
    private static final String INVITE_INSTALL_COUNT = "installCount";
    private static final String INVITE_INVITEE_NAME = "inviteeName";
    private static final String INVITE_MESSAGE = "inviteMessage";
    private static final String INVITE_STATUS = "inviteStatus";
    private static final String INVITE_SUBJECT = "inviteSubject";
    private static final String INVITE_TIME = "inviteCreatedTime";
    private static final String INVITE_URL = "inviteUrl";

    private static final String SYNC_RESPONSE_CAMPAIGNS_FIELD_NAME = "campaigns";
    private static final String SYNC_RESPONSE_FIELD_NAME = "syncResponse";
    private static final String SYNC_RESPONSE_INVITES_FIELD_NAME = "invites";

    private JsonParser m_parser;

    /**
     * Build an instance of this class that parses JSON using the given parser.
     *
     * @param parser the JSON parser to parse from
     */
    public SpitfireJsonParser(JsonParser parser) {
        m_parser = parser;
    }

    /**
     * Parse the next Invite structure encountered. This method will advance the parser
     * to the end of the Invite.
     *
     * @return a new Invite instance parsed from the next Json Object in the parser
     *
     * @throws IOException on read error
     * @throws JsonParseException on parse error
     */
    public Invite parseInvite() throws IOException, JsonParseException {
        Log.d(CLASS_TAG, "Parsing invite");

        Invite invite = new Invite();

        // Loops to the END_OBJECT that closes this invite; nested objects inside it are not
        // tracked, so a nested END_OBJECT would end the invite early.
        while (m_parser.nextToken() != null) {
            if (JsonToken.FIELD_NAME.equals(m_parser.getCurrentToken())) {
                if (INVITE_STATUS.equals(m_parser.getText())) {
                    Log.d(CLASS_TAG, "Parsing invite status");

                    // Moves from the field name onto its value, so every branch must call
                    // nextValue() before reading the value.
                    m_parser.nextValue();
                    // An absent or unrecognised status string leaves the status null instead of
                    // failing the whole invite.
                    InviteStatus inviteStatus = enumValueOrNull(InviteStatus.class, m_parser.getValueAsString());

                    Log.d(CLASS_TAG, "Parsing invite status (setting)");
                    invite.setInviteStatus(inviteStatus);
                    Log.d(CLASS_TAG, "Parsing invite status (set)");
                } else if (m_parser.getText().equals(INVITE_TIME)) {
                    Log.d(CLASS_TAG, "Parsing invite time");

                    m_parser.nextValue();
                    // A missing or non-numeric time becomes 0.
                    long timeMillis = m_parser.getValueAsLong(0);
                    invite.setInviteCreatedTime(timeMillis);
                } else if (m_parser.getText().equals(INVITE_INVITEE_NAME)) {
                    Log.d(CLASS_TAG, "Parsing invite invitee name");

                    m_parser.nextValue();
                    String name = m_parser.getValueAsString();
                    invite.setInviteeName(name);
                } else if (m_parser.getText().equals(INVITE_ID)) {
                    Log.d(CLASS_TAG, "Parsing invite id");

                    m_parser.nextValue();
                    String inviteId = m_parser.getValueAsString();
                    invite.setInviteId(inviteId);
                } else if (m_parser.getText().equals(INVITE_MESSAGE)) {
                    Log.d(CLASS_TAG, "Parsing invite message");

                    m_parser.nextValue();
                    String invMessage = m_parser.getValueAsString();
                    invite.setInviteMessage(invMessage);
                } else if (m_parser.getText().equals(INVITE_SUBJECT)) {
                    Log.d(CLASS_TAG, "Parsing invite subject");

                    m_parser.nextValue();
                    String invSubject = m_parser.getValueAsString();
                    invite.setInviteSubject(invSubject);
                } else if (m_parser.getText().equals(INVITE_URL)) {
                    Log.d(CLASS_TAG, "Parsing invite url");

                    m_parser.nextValue();
                    String invUrl = m_parser.getValueAsString();
                    invite.setInviteUrl(invUrl);
                } else if (m_parser.getText().equals(INVITE_INSTALL_COUNT)) {
                    Log.d(CLASS_TAG, "Parsing invite install count");

                    m_parser.nextValue();
                    // getIntValue() throws if the value is not a number, which aborts the whole
                    // parse.
                    int count = m_parser.getIntValue();
                    invite.setInstallCount(count);
                } else if (m_parser.getText().equals(INVITE_CLAIM_AVAILABLE_COUNT)) {
                    Log.d(CLASS_TAG, "Parsing invite claim available count");

                    m_parser.nextValue();
                    int count = m_parser.getIntValue();
                    invite.setClaimAvailableCount(count);
                } else if (m_parser.getText().equals(INVITE_CAMPAIGN_ID)) {
                    Log.d(CLASS_TAG, "Parsing invite reward ID");

                    m_parser.nextValue();
                    String id = m_parser.getValueAsString();
                    invite.setCampaignId(id);
                } else if (m_parser.getText().equals(INVITE_CONTACT_ID)) {
                    Log.d(CLASS_TAG, "Parsing contact ID");

                    m_parser.nextValue();
                    String id = m_parser.getValueAsString();
                    invite.setContactId(id);
                }
            } else if (m_parser.getCurrentToken() == JsonToken.END_OBJECT) {
                if (DEBUG) {
                    Log.d(CLASS_TAG, "Invite Status: " + invite.getInviteStatus());
                    Log.d(CLASS_TAG, "Invite Time: " + invite.getInviteCreatedTime());
                    Log.d(CLASS_TAG, "Invite ID: " + invite.getInviteId());
                    Log.d(CLASS_TAG, "Invite Message: " + invite.getInviteMessage());
                    Log.d(CLASS_TAG, "Invite URL: " + invite.getInviteUrl());
                }
                break;
            }
        }

        // Also returned, partly filled, when the stream ends before the closing brace.
        return invite;
    }

    /**
     * Parse the next SyncResponse structure encountered. This method will
     * advance the parser to the end of the SyncResponse structure.
     *
     * @return a new SyncResponse parsed from the parser
     *
     * @throws JsonParseException on parse error
     * @throws IOException on read error
     */
    public SyncResponse parseSyncResponse() throws JsonParseException, IOException {
        SyncResponse syncResponse = new SyncResponse();

        // Stops at the first END_OBJECT after the start, so the campaigns and invites arrays must
        // be consumed fully by their own loops.
        while (m_parser.nextToken() != null && m_parser.getCurrentToken() != JsonToken.END_OBJECT) {
            if (m_parser.getCurrentToken() == JsonToken.FIELD_NAME) {
                if (SYNC_RESPONSE_CAMPAIGNS_FIELD_NAME.equals(m_parser.getText())) {
                    // No nextValue() here: parseCampaigns() reads START_ARRAY as its first token
                    // and skips it, since only START_OBJECT tokens are acted on.
                    syncResponse.setCampaigns(parseCampaigns());
                } else if (SYNC_RESPONSE_INVITES_FIELD_NAME.equals(m_parser.getText())) {
                    // Steps onto START_ARRAY so parseInvites() begins reading inside the array.
                    m_parser.nextValue();
                    syncResponse.setInvites(parseInvites());
                }
            }
        }

        return syncResponse;
    }

    /**
     * Parse a set of Invite structures from this parser. This method will
     * advance the parser to the end of the Array of Invites.
     *
     * @return a List of parsed Invite objects
     *
     * @throws JsonParseException on parse error
     * @throws IOException on read error
     */
    private List<Invite> parseInvites() throws JsonParseException, IOException {
        List<Invite> inviteList = new ArrayList<Invite>();

        while (m_parser.nextToken() != null && m_parser.getCurrentToken() != JsonToken.END_ARRAY) {
            if (JsonToken.START_OBJECT.equals(m_parser.getCurrentToken())) {
                Invite invite = parseInvite();
                // parseInvite() never returns null, so this check never drops an entry.
                if (invite != null) {
                    inviteList.add(invite);
                }
            }
        }

        return inviteList;
    }

    /**
     * Parse a set of Campaign structures from this parser. This method will
     * advance the parser to the end of the Array of Campaigns.
     *
     * @return a List of parsed Campaign objects
     *
     * @throws JsonParseException on parse error
     * @throws IOException on read error
     */
    private List<Campaign> parseCampaigns() throws JsonParseException, IOException {
        List<Campaign> campaignList = new ArrayList<Campaign>();

        while (m_parser.nextToken() != null && m_parser.getCurrentToken() != JsonToken.END_ARRAY) {
            if (JsonToken.START_OBJECT.equals(m_parser.getCurrentToken())) {
                Campaign campaign = parseCampaign();
                if (campaign != null) {
                    campaignList.add(campaign);
                }
            }
        }

        return campaignList;
    }

    /**
     * Parse the next Campaign structure encountered. This method will advance
     * the parser to the end of the Campaign.
     *
     * @return a new Campaign instance parsed from the next Json Object in the parser
     *
     * @throws JsonParseException on parse error
     * @throws IOException on read error
     */
    private Campaign parseCampaign() throws JsonParseException, IOException {

        Campaign campaign = new Campaign();

        // The leading START_OBJECT was already consumed by parseCampaigns(), so the first
        // END_OBJECT seen ends this campaign.
        while (m_parser.nextToken() != null && m_parser.getCurrentToken() != JsonToken.END_OBJECT) {
            if (JsonToken.FIELD_NAME.equals(m_parser.getCurrentToken())) {
                if (CAMPAIGN_ID.equals(m_parser.getText())) {
                    m_parser.nextValue();
                    String id = m_parser.getValueAsString();
                    campaign.setCampaignId(id);

                    Log.d(CLASS_TAG, "Campaign ID: " + id);
                } else if (CAMPAIGN_NAME.equals(m_parser.getText())) {
                    m_parser.nextValue();
                    String name = m_parser.getValueAsString();
                    campaign.setRewardName(name);
                } else if (CAMPAIGN_CHANNELS.equals(m_parser.getText())) {
                    m_parser.nextValue();
                    List<String> channels = parseChannels();
                    campaign.setChannels(channels);
                } else if (CAMPAIGN_BODY.equals(m_parser.getText())) {
                    m_parser.nextValue();
                    String body = m_parser.getValueAsString();
                    campaign.setCampaignBody(body);
                } else if (CAMPAIGN_IMAGE_URL.equals(m_parser.getText())) {
                    m_parser.nextValue();
                    String imageUrl = m_parser.getValueAsString();
                    campaign.setCampaignImageUrl(imageUrl);
                } else if (CAMPAIGN_ACTION_TYPE.equals(m_parser.getText())) {
                    m_parser.nextValue();
                    // Like status and reporting type, an absent or unknown action type is left null.
                    ActionType actionType = enumValueOrNull(ActionType.class, m_parser.getValueAsString());
                    campaign.setActionType(actionType);
                } else if (CAMPAIGN_REWARD_QUANTITY.equals(m_parser.getText())) {
                    m_parser.nextValue();
                    int quantity = m_parser.getIntValue();
                    campaign.setRewardQuantity(quantity);
                } else if (CAMPAIGN_TITLE.equals(m_parser.getText())) {
                    m_parser.nextValue();
                    String title = m_parser.getValueAsString();
                    campaign.setCampaignTitle(title);
                } else if (CAMPAIGN_REPORTING_TYPE.equals(m_parser.getText())) {
                    m_parser.nextValue();

                    ReportingType reportingType = enumValueOrNull(ReportingType.class, m_parser.getValueAsString());
                    campaign.setReportingType(reportingType);
                }
            }
        }

        return campaign;
    }

    /**
     * @return the constant of the given type that the value names, or null when the value is
     *         absent or names none.
     */
    private static <E extends Enum<E>> E enumValueOrNull(Class<E> type, String value) {
        if (value != null) {
            try {
                return Enum.valueOf(type, value);
            } catch (IllegalArgumentException x) {}
        }
        return null;
    }

    /**
     * Parse a set of channels that represent Campaign channels from this parser. This method will
     * advance the parser to the end of the Array of String Channels.
     *
     * @return a List of parsed String Channels
     *
     * @throws JsonParseException on parse error
     * @throws IOException on read error
     */
    private List<String> parseChannels() throws JsonParseException, IOException {
        ArrayList<String> channels = new ArrayList<String>();

        // Non-string entries such as numbers or nulls are skipped, so the list can be shorter than
        // the JSON array.
        while (m_parser.nextToken() != null && m_parser.getCurrentToken() != JsonToken.END_ARRAY) {
            if (JsonToken.VALUE_STRING.equals(m_parser.getCurrentToken())) {
                String channel = m_parser.getValueAsString();
                if (channel == null) {
                    Log.d(CLASS_TAG, "Unexpected null channel");
                }
                // Added even when null, so callers may see null entries.
                channels.add(channel);
            }
        }

        return channels;
    }

    /**
     * Parse the next SyncResponseWrapper structure encountered. This method will advance the
     * parser to the end of the SyncResponseWrapper.
     *
     * @return a new SyncResponseWrapper parsed from the next JSON object
     *
     * @throws JsonParseException on parse error
     * @throws IOException on read error
     */
    public SyncResponseWrapper parseSyncResponseWrapper() throws JsonParseException, IOException {
        SyncResponseWrapper wrapper = new SyncResponseWrapper();
        // Fields other than syncResponse are skipped by token, which works only for scalar values;
        // an object or array value would have its inner tokens scanned as well.
        while (m_parser.nextToken() != null && m_parser.getCurrentToken() != JsonToken.END_OBJECT) {
            if (m_parser.getCurrentToken() == JsonToken.FIELD_NAME) {
                if (SYNC_RESPONSE_FIELD_NAME.equals(m_parser.getText())) {
                    // Parse a SyncResponse object.
                    SyncResponse response = parseSyncResponse();
                    wrapper.setSyncResponse(response);
                }
            }
        }
        return wrapper;
    }

    /**
     * Treats the next object in the stream as the invite itself; the outer object's closing brace
     * ends the scan.
     */
    public RegInviteResponseWrapper parseRegInviteResponseWrapper() throws JsonParseException, IOException {
        Log.d(CLASS_TAG, "Parsing RegInviteResponseWrapper");

        RegInviteResponseWrapper retval = new RegInviteResponseWrapper();
        Invite invite = parseInvite();
        retval.setInvite(invite);
        return retval;
    }

    /**
     * Reads nothing from the parser; the returned value only marks success.
     */
    public JsonSuccess parseJsonSuccess() {
        return new JsonSuccess();
    }
}
