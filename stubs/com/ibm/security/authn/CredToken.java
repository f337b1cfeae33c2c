// Stand-in for the outside authentication library that remote (JAAS) logins use, written from its
// callers in this project (security/authentication/NIEssClientAuthenticator). A login module of
// that library puts a Principal, a Group and a CredToken into the JAAS Subject.
package com.ibm.security.authn;

/**
 * The credential a successful login leaves in the JAAS Subject: a token that stands for the user
 * until it expires or is destroyed.
 */
public class CredToken {
	private final TokenDescriptor tokenDescriptor;
	private final long expiresAt;

	/**
	 * @param tokenDescriptor the token; null for a destroyed credential
	 * @param expiresAt end of the token's lifetime, in milliseconds since 1970 (0: no end)
	 */
	public CredToken(TokenDescriptor tokenDescriptor, long expiresAt) {
		this.tokenDescriptor = tokenDescriptor;
		this.expiresAt = expiresAt;
	}

	public TokenDescriptor getTokenDescriptor() throws CredentialExpiredException, CredentialDestroyedException {
		if (tokenDescriptor == null) {
			throw new CredentialDestroyedException("The credential token was destroyed");
		}
		if (expiresAt != 0 && System.currentTimeMillis() > expiresAt) {
			throw new CredentialExpiredException("The credential token expired at " + new java.util.Date(expiresAt));
		}
		return tokenDescriptor;
	}
}
