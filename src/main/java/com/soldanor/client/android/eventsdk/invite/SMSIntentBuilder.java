package com.soldanor.client.android.eventsdk.invite;

import android.content.Intent;
import android.net.Uri;

import com.soldanor.services.spitback.model.backend.json.Invite;

/**
 * Builds SMS intents.
 * The invite message becomes the SMS body and the contact's address the recipient.
 */
public class SMSIntentBuilder extends ContactIntentBuilder
{
    @Override
    public Intent createIntent(Invite invite, Contact contact)
    {
        String body = invite.getInviteMessage();
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("sms");
        // The address goes in as the opaque part, so "sms:" plus the address forms the URI and no
        // "//" authority is added.
        builder.opaquePart(contact.getAddress());
        Uri smsUri = Uri.parse(builder.toString());
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        // The body travels as the "sms_body" extra, since ACTION_SENDTO with an sms: URI carries
        // only the recipient.
        sendIntent.putExtra("sms_body", body);
        sendIntent.setData(smsUri);
        return sendIntent;

    }

}
