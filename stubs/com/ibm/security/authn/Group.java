// Stand-in for the outside authentication library that remote (JAAS) logins use, written from its
// callers in this project (security/authentication/NIEssClientAuthenticator). A login module of
// that library puts a Principal, a Group and a CredToken into the JAAS Subject.
package com.ibm.security.authn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The groups of the authenticated user in the remote repository, as a public credential of the
 * JAAS Subject.
 */
public class Group implements Serializable {
	private static final long serialVersionUID = 1L;

	private final List groupIds;

	public Group(List groupIds) {
		this.groupIds = new ArrayList(groupIds);
	}

	/**
	 * The names of the groups (Strings).
	 */
	public List getGroupIds() {
		return groupIds;
	}
}
