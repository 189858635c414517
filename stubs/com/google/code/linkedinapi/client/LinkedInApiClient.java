// Stand-in for linkedin-j and LinkedIn's service (a sign-in service these machines can't reach).
// It answers for the member who signed in with the access token and keeps the shares in SHARES.
package com.google.code.linkedinapi.client;

import com.google.code.linkedinapi.client.oauth.LinkedInAccessToken;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthService;
import com.google.code.linkedinapi.schema.Person;
import com.google.code.linkedinapi.schema.VisibilityType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LinkedInApiClient {

	/** Each share posted, as "First Last (VISIBILITY): text". */
	public static final List<String> SHARES = new CopyOnWriteArrayList<String>();

	private final LinkedInAccessToken accessToken;

	LinkedInApiClient(LinkedInAccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public Person getProfileForCurrentUser() {
		Person member = LinkedInOAuthService.memberFor(accessToken);
		if (member == null) {
			throw new LinkedInApiClientException("Invalid access token");
		}
		return member;
	}

	public void postShare(String commentText, String title, String url, String imageUrl,
			VisibilityType visibility) {
		Person member = getProfileForCurrentUser();
		SHARES.add(member.getFirstName() + " " + member.getLastName() + " (" + visibility + "): " + commentText);
	}
}
