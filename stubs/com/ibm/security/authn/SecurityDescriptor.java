// Stand-in for the outside authentication library that remote (JAAS) logins use, written from its
// callers in this project (security/authentication/NIEssClientAuthenticator). A login module of
// that library puts a Principal, a Group and a CredToken into the JAAS Subject.
package com.ibm.security.authn;

/**
 * The identity of the application that asks the remote service to authenticate its users: its
 * user name and password at that service.
 */
public class SecurityDescriptor {
	private final String applicationUserName;
	private final char[] applicationPassword;

	public SecurityDescriptor(String applicationUserName, char[] applicationPassword) {
		this.applicationUserName = applicationUserName;
		this.applicationPassword = applicationPassword;
	}
}
