// Stand-in for linkedin-j and LinkedIn's service (a sign-in service these machines can't reach).
package com.google.code.linkedinapi.client.oauth;

public class LinkedInRequestToken {

	private final String token;
	private final String tokenSecret;
	private String authorizationUrl;

	public LinkedInRequestToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public String getAuthorizationUrl() {
		return authorizationUrl;
	}

	void setAuthorizationUrl(String authorizationUrl) {
		this.authorizationUrl = authorizationUrl;
	}
}
