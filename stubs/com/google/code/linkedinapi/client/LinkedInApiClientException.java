// Stand-in for linkedin-j and LinkedIn's service (a sign-in service these machines can't reach).
package com.google.code.linkedinapi.client;

public class LinkedInApiClientException extends RuntimeException {

	public LinkedInApiClientException(String message) {
		super(message);
	}
}
