// Stand-in for linkedin-j and LinkedIn's service (a sign-in service these machines can't reach).
package com.google.code.linkedinapi.client.oauth;

public class LinkedInOAuthServiceFactory {

	private static final LinkedInOAuthServiceFactory INSTANCE = new LinkedInOAuthServiceFactory();

	public static LinkedInOAuthServiceFactory getInstance() {
		return INSTANCE;
	}

	public LinkedInOAuthService createLinkedInOAuthService(String consumerKey, String consumerSecret,
			String scope) {
		// Keys and scope are ignored here.
		return new LinkedInOAuthService();
	}
}
