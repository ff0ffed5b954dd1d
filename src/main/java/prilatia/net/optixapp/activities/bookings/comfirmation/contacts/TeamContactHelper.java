/*
 * Supplies contact suggestions drawn from the signed-in member's team, but only when the filter
 * text is empty; any non-empty filter gets an empty list at once. A lookup runs as two chained
 * requests: the user service fetches the member, then the team service fetches the users of the
 * member's first organization. A TeamAPICallback turns those users into a header row followed by
 * one row per user. Each call first cancels both earlier requests by their stored tags, so a newer
 * lookup replaces an older one. Every failure path, and a member with no organizations, answers
 * with an empty list rather than an error.
 */
package prilatia.net.optixapp.activities.bookings.comfirmation.contacts;

import android.app.Activity;

import java.util.ArrayList;

import prilatia.net.optixapp.api.APITeamService;
import prilatia.net.optixapp.api.APIUserService;
import prilatia.net.optixapp.dataModels.Member;
import prilatia.net.optixapp.dataModels.User;

public class TeamContactHelper extends ContactRetriever
{
	private Activity activity;
	private APIUserService userService;
	private APITeamService teamService;
	private TeamAPICallback teamCallback;

	/**
	 * Tags returned by the services for the requests in flight, kept so the next lookup can cancel
	 * them; they start empty before any request has been made.
	 */
	private String userRequestKey = "";
	private String teamRequestKey = "";

	public TeamContactHelper(Activity activity)
	{
		this.activity = activity;

		userService = new APIUserService(activity);
		teamService = new APITeamService(activity);
	}

	@Override
	public void retrieveMatchingContacts(String filter, final ContactResult contactResult)
	{
		// Suggestions are only offered for an empty filter; typed text gets an empty result
		// straight away so the caller still receives a reply.
		if(!filter.isEmpty())
		{
			contactResult.onContactsRetrieved(new ArrayList<ContactItem>());
			return;
		}

		// A fresh callback per lookup, so its contact list starts empty and rows from an earlier
		// lookup are not carried over.
		teamCallback = new TeamAPICallback();
		teamCallback.setContactResult(contactResult);

		userService.cancelRequestTag(userRequestKey);
		teamService.cancelRequestTag(teamRequestKey);
		
		userRequestKey = userService.getMember(new APIUserService.APIUserService_GetMember()
		{
			@Override
			public void apiUserService_GetMemberSuccess(Member member)
			{
				if(member.organizationArrayList.size() > 0)
				{
					// Only the first organization is used; the returned tag replaces the stored
					// one so a later lookup can cancel this team request.
					teamRequestKey = teamService.getTeamMember(member.organizationArrayList.get(0).organizationId, teamCallback);
				}
				else
				{
					contactResult.onContactsRetrieved(new ArrayList<ContactItem>());
				}
			}

			@Override
			public void apiUserService_GetMemberFailed(int messageId, String subject, String body)
			{
				contactResult.onContactsRetrieved(new ArrayList<ContactItem>());
			}
		});
	}

	/**
	 * Static, holding only the result sink and its own list, so it keeps no reference to the outer
	 * helper.
	 */
	private static class TeamAPICallback implements APITeamService.APITeamService_getTeamMember
	{
		private ContactResult contactResult;

		private ArrayList<ContactItem> prilatiaContacts = new ArrayList<>();

		void setContactResult(ContactResult contactResult)
		{
			this.contactResult = contactResult;
		}

		@Override
		public void apiTeamService_getTeamMemberSuccess(String clientTag, ArrayList<User> users)
		{
			// The header row is added before any users, so even a team with zero users yields a
			// one-item list.
			ContactItem contactItemSuggestedRow = new ContactItem();
			contactItemSuggestedRow.type = ContactItemType.SUGGESTION_HEADER;
			prilatiaContacts.add(contactItemSuggestedRow);

			for(User user : users)
			{
				ContactItem contactItemSuggested = new ContactItem();
				contactItemSuggested.firstname = user.firstname;
				contactItemSuggested.lastname = user.lastname;
				contactItemSuggested.emailAddress = user.email;
				contactItemSuggested.imagePath = user.imagePath;
				contactItemSuggested.type = ContactItemType.SUGGESTION_CONTACTS;
				contactItemSuggested.userId = user.userId;
				prilatiaContacts.add(contactItemSuggested);
			}

			contactResult.onContactsRetrieved(prilatiaContacts);
		}

		@Override
		public void apiTeamService_getTeamMemberFailed(String clientTag, int messageId, String subject, String body)
		{
			contactResult.onContactsRetrieved(new ArrayList<ContactItem>());
		}
	}
}
