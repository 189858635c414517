// Stand-in for linkedin-j and LinkedIn's service (a sign-in service these machines can't reach).
// It keeps its state in memory: the request tokens it issued, the sign-ins at its authorization
// page (signIn), and the member each access token belongs to.
package com.google.code.linkedinapi.client.oauth;

import com.google.code.linkedinapi.schema.Person;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LinkedInOAuthService {

	static final String AUTHORIZATION_URL = "https://www.linkedin.com/uas/oauth/authorize?oauth_token=";

	/** A token's secret and member; a request token's also its callback and, once signed in, verifier. */
	private static class Request {
		String secret, callbackUrl, verifier;
		Person member;
	}

	private static final Map<String, Request> requests = Collections.synchronizedMap(new HashMap<String, Request>());
	private static final Map<String, Request> accessTokens = Collections.synchronizedMap(new HashMap<String, Request>());

	public LinkedInRequestToken getOAuthRequestToken(String callbackUrl) {
		Request request = new Request();
		request.secret = UUID.randomUUID().toString();
		request.callbackUrl = callbackUrl;
		LinkedInRequestToken token = new LinkedInRequestToken(UUID.randomUUID().toString(), request.secret);
		token.setAuthorizationUrl(AUTHORIZATION_URL + token.getToken());
		requests.put(token.getToken(), request);
		return token;
	}

	public LinkedInAccessToken getOAuthAccessToken(LinkedInRequestToken requestToken, String verifier) {
		Request request = requests.get(requestToken.getToken());
		if (request == null || request.verifier == null || !request.verifier.equals(verifier)
				|| !request.secret.equals(requestToken.getTokenSecret())) {
			// Throws IllegalArgumentException, where linkedin-j throws
			// LinkedInOAuthServiceException.
			throw new IllegalArgumentException("Invalid request token or verifier");
		}
		requests.remove(requestToken.getToken());
		request.secret = UUID.randomUUID().toString();
		LinkedInAccessToken accessToken = new LinkedInAccessToken(UUID.randomUUID().toString(), request.secret);
		accessTokens.put(accessToken.getToken(), request);
		return accessToken;
	}

	/**
	 * The user at the authorization page: signs in as firstName lastName, or refuses with a null
	 * firstName. Answers the URL that the page redirects to.
	 */
	public static String signIn(String authorizationUrl, String firstName, String lastName) {
		String token = authorizationUrl.substring(AUTHORIZATION_URL.length());
		Request request = requests.get(token);
		if (firstName == null) {
			requests.remove(token);
			return request.callbackUrl + "?oauth_token=" + token + "&oauth_problem=user_refused";
		}
		request.verifier = Integer.toString(10000 + (int) (Math.random() * 90000));
		request.member = new Person(firstName, lastName);
		return request.callbackUrl + "?oauth_token=" + token + "&oauth_verifier=" + request.verifier;
	}

	/** The member an access token belongs to, or null when the token or its secret is unknown. */
	public static Person memberFor(LinkedInAccessToken accessToken) {
		Request access = accessTokens.get(accessToken.getToken());
		return access != null && access.secret.equals(accessToken.getTokenSecret()) ? access.member : null;
	}
}
