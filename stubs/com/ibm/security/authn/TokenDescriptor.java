// Stand-in for the outside authentication library that remote (JAAS) logins use, written from its
// callers in this project (security/authentication/NIEssClientAuthenticator). A login module of
// that library puts a Principal, a Group and a CredToken into the JAAS Subject.
package com.ibm.security.authn;

/**
 * A security token: its text and type, and the type of token asked for in exchange. A login with
 * a token sends the token of the input type; the service answers with a token of the requested
 * type, which later logins can use instead of the password.
 */
public class TokenDescriptor {
	private final String token;
	private final String inputTokenType;
	private final String requestedTokenType;

	/**
	 * @param token              the token's text
	 * @param inputTokenType     the type of the token
	 * @param requestedTokenType the type of token asked for in exchange (null: the service's default)
	 * @param issuer             who issued the token (not kept by the stand-in)
	 * @param appliesTo          the service the token is for (not kept by the stand-in)
	 */
	public TokenDescriptor(String token, String inputTokenType, String requestedTokenType, String issuer,
			String appliesTo) {
		this.token = token;
		this.inputTokenType = inputTokenType;
		this.requestedTokenType = requestedTokenType;
	}

	public String getToken() {
		return token;
	}

	public String getInputTokenType() {
		return inputTokenType;
	}

	public String getRequestedTokenType() {
		return requestedTokenType;
	}
}
