// Stand-in for the outside authentication library that remote (JAAS) logins use, written from its
// callers in this project (security/authentication/NIEssClientAuthenticator). A login module of
// that library puts a Principal, a Group and a CredToken into the JAAS Subject.
package com.ibm.security.authn;

/**
 * The credential was destroyed and holds no token any more.
 */
public class CredentialDestroyedException extends Exception {
	private static final long serialVersionUID = 1L;

	public CredentialDestroyedException(String message) {
		super(message);
	}
}
