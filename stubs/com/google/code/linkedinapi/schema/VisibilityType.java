// Stand-in for linkedin-j and LinkedIn's service (a sign-in service these machines can't reach).
package com.google.code.linkedinapi.schema;

public enum VisibilityType {
	CONNECTIONS_ONLY
}
