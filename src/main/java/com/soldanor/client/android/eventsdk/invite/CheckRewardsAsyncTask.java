package com.soldanor.client.android.eventsdk.invite;

import android.os.AsyncTask;

import com.soldanor.services.spitback.model.backend.json.Invite;
import com.soldanor.services.spitback.model.console.json.Campaign;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * An asynchronous task that checks rewards on invites.
 * 
 */
class CheckRewardsAsyncTask extends AsyncTask<Void, Void, Void> {

	private List<Invite> m_invites;
	private List<Campaign> m_campaigns;
	private RewardListener m_listener;

	/**
	 * Constructs a new asynchronous task to check rewards on the given invites
	 * and campaigns, reporting them to the given listener.
	 */
	public CheckRewardsAsyncTask(List<Invite> invites,
			List<Campaign> campaigns, RewardListener listener) {
		m_invites = invites;
		m_campaigns = campaigns;
		m_listener = listener;
	}

	@Override
	protected Void doInBackground(Void... args) {
		List<Invite> clearRewardInvites = new ArrayList<Invite>();

		// Build a campaign map
		HashMap<String, Campaign> campaignMap = new HashMap<String, Campaign>();
		HashMap<String, Campaign> clearRewardCampaignMap = new HashMap<String, Campaign>();
		// If two campaigns share an id, the later one wins. An invite whose campaign id is unknown
		// gets a null campaign.
		for (Campaign campaign : m_campaigns) {
			campaignMap.put(campaign.getCampaignId(), campaign);
		}

		// Process the rewards
		int totalClaimsAvailable = 0;
		for (Invite invite : m_invites) {
			String campaignId = invite.getCampaignId();
			Campaign campaign = campaignMap.get(campaignId);
			int claims = invite.getClaimAvailableCount();
			// Only invites with at least one available claim are reported or counted. For example,
			// claim counts of 2, 0 and 3 give a total of 5.
			if (claims > 0) {
				m_listener.onReward(invite, campaign);
				clearRewardInvites.add(invite);
				clearRewardCampaignMap.put(campaignId, campaign);
				totalClaimsAvailable += claims;
			}
		}

		// Run the listener
		m_listener.onRewards(clearRewardInvites, clearRewardCampaignMap,
				totalClaimsAvailable);

		return null;
	}

}
