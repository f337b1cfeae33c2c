// Stand-in for the outside authentication library that remote (JAAS) logins use, written from its
// callers in this project (security/authentication/NIEssClientAuthenticator). A login module of
// that library puts a Principal, a Group and a CredToken into the JAAS Subject.
package com.ibm.security.authn;

import java.io.Serializable;

/**
 * The authenticated user, as a principal of the JAAS Subject.
 */
public class Principal implements java.security.Principal, Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;

	public Principal(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
