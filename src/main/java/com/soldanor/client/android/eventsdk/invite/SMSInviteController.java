/*
 * Drives sending SMS invites to a list of picked contacts, one contact at a time. selectContacts
 * shows a contact picker, and the chosen contacts fill a queue; a dialog then asks once which app
 * to send with. sendNextInvite loops over that queue. For the head contact it may first confirm a
 * resend, then shows a progress screen and registers the invite on a background task. On success
 * it starts the chosen app with an SMS intent for that contact. When the app returns,
 * onActivityResult confirms the invite and calls sendNextInvite again, until the queue is empty
 * and the screen is popped. The callbacks share state through the fields, so the queue and chosen
 * app must be set before sendNextInvite runs.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.Toast;

import com.soldanor.client.android.eventsdk.DeviceUtils;
import com.soldanor.client.android.eventsdk.EventAPI;
import com.soldanor.services.spitback.model.backend.json.Invite;
import com.soldanor.services.spitback.model.console.json.Campaign;
import com.soldanor.services.spitback.response.json.RegInviteResponseWrapper;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class SMSInviteController extends Fragment
{
    private static final String CLASS_TAG = SMSInviteController.class.getSimpleName();
    private static final boolean D = Log.isLoggable(CLASS_TAG, Log.DEBUG);

    /**
     * Request code that ties the app's return in onActivityResult back to the start in sendInvite.
     */
    private static final int ACTIVITY_CODE = 1;
    /**
     * Channel name passed both to the log event and to invite registration.
     */
    private static final String CHANNEL = "SMS";
    private SMSIntentBuilder m_intentBuilder = new SMSIntentBuilder();
    private Campaign m_campaign;
    /**
     * Contacts still to invite, in picked order; filled by the contact picker and drained one per
     * registration in buildNextInvitee.
     */
    private Queue<Contact> m_contactsQueue;
    /**
     * SMS intent for the current contact, built from the registered invite; its component is
     * copied from m_appIntent before it is started.
     */
    private Intent m_contactIntent;
    /**
     * Intent returned by the app picker, used only for its component: the app every SMS in this
     * batch is sent with.
     */
    private Intent m_appIntent;
    /**
     * Id of the most recently registered invite, confirmed once the SMS app returns.
     */
    private String m_inviteId;
    private RegInviteAsyncTask m_regInviteAsyncTask;
    private LinkedList<Invite> m_invites = new LinkedList<Invite>();
    /**
     * Contact being invited now; set by peek in sendNextInvite and again by remove in
     * buildNextInvitee, which yield the same element.
     */
    private Contact m_contact;


    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // getArguments must return a bundle here or this line throws; the campaign id is needed
        // later by registerInviteAsync.
        m_campaign = (Campaign)getArguments().getSerializable(Inviter.EXTRA_CAMPAIGN);
        // Retained so the queue, chosen app, pending task and invite id survive a configuration
        // change while the SMS app is open.
        setRetainInstance(true);
    }

    protected void selectContacts()
    {
        FragmentTransaction xaction = getFragmentManager().beginTransaction();

        // Put the action bar on
        ContactsActionBarFragment action = new ContactsActionBarFragment();
        xaction.replace(InviteUI.ACTION_BAR_FRAGMENT_ID, action);

        // Put the contact select on
        ContactsFragment contacts = createContactsFragment();
        contacts.setOnContactSelectListener(new ContactSelectListener()
        {
            @Override
            public void onContactsSelect(List<Contact> contacts)
            {
                SpitfireLog.log(SpitfireLog.Page.Contacts, SpitfireLog.Event.SelectContact, CHANNEL);

                if (D)
                {
                    Log.d(CLASS_TAG, "Selected Contacts:");
                    for (Contact c : contacts)
                    {
                        Log.d(CLASS_TAG, "  " + c.getDisplayName());
                    }
                }

                // Copied into a new queue, so removing from it later does not change the list the
                // picker passed in.
                m_contactsQueue = new LinkedList<Contact>(contacts);

                // Ask which app to send with, then send the invites out
                showSelectIntentDialog(m_intentBuilder.createDummyIntent());

            }
        });
        xaction.replace(InviteUI.MAIN_FRAGMENT_ID, contacts);
        // This back stack entry is what sendNextInvite pops when the queue runs out.
        xaction.addToBackStack(null);
        xaction.commit();
    }


    protected ContactsFragment createContactsFragment()
    {
        ContactsFragment contacts = new SMSContactsFragment();
        return contacts;
    }


    protected void registerInviteAsync()
    {
        // Removes the queue head before the task starts, so each registration uses up one contact
        // even if it then fails.
        Invitee[] invitees = buildNextInvitee();
        m_regInviteAsyncTask = new RegInviteAsyncTask(m_campaign.getCampaignId(), CHANNEL)
        {
            @Override
            protected void onPostExecute(List<RegInviteResponseWrapper> results)
            {
                // The first non-null response becomes the SMS and ends the loop; a null response
                // instead shows the toast and moves straight on to the next contact.
                for (RegInviteResponseWrapper response : results)
                {
                    if (response == null)
                    {
                        // A null response shows a toast and starts no intent; the progress screen
                        // is popped and the next contact goes on.
                        Toast.makeText(getActivity().getApplicationContext(),
                                "There was a problem getting the details of this offer, please try again later.",
                                Toast.LENGTH_SHORT)
                                .show();
                        getFragmentManager().popBackStack();
                        sendNextInvite();
                    } else
                    {
                        Invite invite = response.getInvite();
                        m_invites.add(invite);
                        // Kept for onActivityResult, which confirms this id after the SMS app
                        // returns.
                        m_inviteId = invite.getInviteId();

                        m_contactIntent = m_intentBuilder.createIntent(invite, m_contact);
                        // Removes the progress screen pushed by showProgress before handing off to
                        // the SMS app.
                        getFragmentManager().popBackStack();
                        sendInvite();
                        break;
                    }
                }
            }
        };
        m_regInviteAsyncTask.execute(invitees);
    }

    protected Invitee[] buildNextInvitee()
    {
        Invitee invitee = new Invitee();
        Invitee[] invitees = {invitee};
        // remove throws on an empty queue; this is reached only through sendNextInvite, which
        // checks the size first.
        m_contact = m_contactsQueue.remove();
        // The invitee id is derived from the address by DeviceUtils.sha1Hex rather than being the
        // raw address.
        invitee.setInviteeId(DeviceUtils.sha1Hex(m_contact.getAddress()));
        invitee.setInviteeName(m_contact.getDisplayName());
        return invitees;
    }


    private void showSelectIntentDialog(Intent intent)
    {
        SelectIntentDialogFragment dialog = new SelectIntentDialogFragment();
        dialog.setOnSelectIntentListener(new SelectIntentDialogFragment.OnSelectIntentListener()
        {

            @Override
            public void onSelectIntent(Intent intent)
            {
                // Stored for the whole batch; the picker is shown once, not once per contact.
                m_appIntent = intent;
                sendNextInvite();
            }
        });
        dialog.setTitle("Invite your friend by text");
        dialog.setIntent(intent);

        dialog.show(this.getFragmentManager(), null);
    }


    private void sendNextInvite()
    {
        if (m_contactsQueue.size()>0)
        {
            // peek leaves the contact queued; it is removed only when registration starts in
            // buildNextInvitee.
            m_contact = m_contactsQueue.peek();
            // A contact whose address already has an invite gets a confirmation dialog before a
            // new invite is registered.
            if (EventAPI.invite().hasExistingInvite(m_contact.getAddress()))
            {
                ConfirmationDialogFragment confirm = new ConfirmationDialogFragment();
                confirm.setOkCancelListener(new ConfirmationDialogFragment.OkCancelListener()
                {
                    @Override
                    public void ok()
                    {
                        showProgress();
                        registerInviteAsync();
                    }

                    @Override
                    public void cancel()
                    {
                        getFragmentManager().popBackStack();
                    }
                });
                confirm.show(getFragmentManager(), "ResendDialog");
            } else
            {
                showProgress();
                registerInviteAsync();
            }
        }
        else
        {
            getFragmentManager().popBackStack();
        }
    }

    private void sendInvite()
    {
        // Targets the app chosen in the picker, so the system does not ask again for each contact.
        m_contactIntent.setComponent(m_appIntent.getComponent());
        startActivityForResult(m_contactIntent, ACTIVITY_CODE);
    }

    protected void showProgress()
    {
        FragmentTransaction xaction = getFragmentManager().beginTransaction();
        NavigationActionBarFragment action = new InviteActionBarFragment();
        action.setOnBackListener(new ActionBarFragment.OnBackListener()
        {
            @Override
            public void onBack()
            {
                // Backing out of the progress screen cancels the pending registration before
                // popping.
                m_regInviteAsyncTask.cancel(true);
                getFragmentManager().popBackStack();
            }
        });
        xaction.replace(InviteUI.ACTION_BAR_FRAGMENT_ID, action);
        ProgressFragment progress = new ProgressFragment();
        xaction.replace(InviteUI.MAIN_FRAGMENT_ID, progress);
        xaction.addToBackStack(null);
        xaction.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case ACTIVITY_CODE:
            {
                // The result code is not checked; any return counts as sent
                new ConfirmInviteAsyncTask(m_inviteId).execute();
                Toast.makeText(getActivity().getApplicationContext(),
                        "Invite sent",
                        Toast.LENGTH_SHORT).show();
                // Moves on to the next queued contact; the loop ends when sendNextInvite finds the
                // queue empty.
                sendNextInvite();
            }
            break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

}
