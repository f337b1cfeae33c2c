// Stand-in for the outside authentication library that remote (JAAS) logins use, written from its
// callers in this project (security/authentication/NIEssClientAuthenticator). A login module of
// that library puts a Principal, a Group and a CredToken into the JAAS Subject.
package com.ibm.security.authn;

/**
 * The credential's lifetime is over.
 */
public class CredentialExpiredException extends Exception {
	private static final long serialVersionUID = 1L;

	public CredentialExpiredException(String message) {
		super(message);
	}
}
