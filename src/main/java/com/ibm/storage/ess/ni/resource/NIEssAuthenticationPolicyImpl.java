/*
 * Holds the settings of an ESS authentication policy. These are the service URLs, the application
 * and trust store credentials, the JAAS configuration location, four lookup tables, the local
 * administrator switch and the last test state. The four tables map remote user names and remote
 * groups to console groups and to resource scopes. Null lists and maps given to the constructor
 * become empty ones, so the lookups never meet a null table. getAuthenticator and
 * createPolicyAgent supply the ESS-specific helpers on demand. mapUserGroups and
 * mapUserResourceScope use the tables to turn a remote identity into console groups and a scope.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.agent.hmc.NIAuthenticationPolicyAgent;
import com.ibm.storage.ess.ni.agent.hmc.NIEssAuthenticationPolicyAgent;
import com.ibm.storage.ess.ni.application.resource.NIEssAuthenticationPolicy;
import com.ibm.storage.ess.ni.application.resource.NIUserGroup;
import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;
import com.ibm.storage.ess.ni.security.NIClientAuthenticator;
import com.ibm.storage.ess.ni.security.authentication.NIEssClientAuthenticator;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * NIEssAuthenticationPolicyImpl is the implementation of NIEssAuthenticationPolicy. Each
 * authentication service URL gets a JAAS login context of its own, named "ESSNI_AUTH_" and its
 * index.
 */
public class NIEssAuthenticationPolicyImpl extends NIAuthenticationPolicyImpl implements NIEssAuthenticationPolicy {

	private static final long serialVersionUID = 1L;

	private static final String LOGIN_CONTEXT_PREFIX = "ESSNI_AUTH_";

	/**
	 * Expected to hold URL objects. getLoginContextNameToURLMapping casts each element, so any
	 * other element type throws ClassCastException there.
	 */
	private List authenticationServiceURLs;
	private String websphereApplicationUsername;
	private String websphereApplicationPassword;
	private String trustStoreLocationOnHMC;
	private String trustStorePassword;
	private String jaasConfigFileLocation;
	/**
	 * Keyed by remote user name or remote group name. A value may be a String array, a Collection
	 * or a single object, and addMapped handles all three.
	 */
	private Map userNameMappings;
	private Map userGroupMappings;
	/**
	 * Each scope table maps a key to one value, which is read through toString.
	 */
	private Map userNameScopeMappings;
	private Map userGroupScopeMappings;
	private boolean localAdminEnabled;
	private String localAdminUseName;
	private int state;

	/**
	 * @param authenticationServiceURLs the URLs of the authentication services, tried in order
	 * @param state the result of the last test of the policy: -1 unknown, 0 working, 1 failing
	 */
	public NIEssAuthenticationPolicyImpl(NIAuthenticationPolicyID id, boolean active, List authenticationServiceURLs,
			String websphereApplicationUsername, String websphereApplicationPassword, String trustStoreLocationOnHMC,
			String trustStorePassword, String jaasConfigFileLocation, Map userNameMappings, Map userGroupMappings,
			Map userNameScopeMappings, Map userGroupScopeMappings, boolean localAdminEnabled,
			String localAdminUseName, int state) {
		super(id, active);
		// A null list becomes an empty one, so the login context mapping simply has no entries.
		this.authenticationServiceURLs = authenticationServiceURLs == null ? new ArrayList() : authenticationServiceURLs;
		this.websphereApplicationUsername = websphereApplicationUsername;
		this.websphereApplicationPassword = websphereApplicationPassword;
		this.trustStoreLocationOnHMC = trustStoreLocationOnHMC;
		this.trustStorePassword = trustStorePassword;
		this.jaasConfigFileLocation = jaasConfigFileLocation;
		// A new LinkedHashMap keeps insertion order for entries added later.
		this.userNameMappings = userNameMappings == null ? new LinkedHashMap() : userNameMappings;
		this.userGroupMappings = userGroupMappings == null ? new LinkedHashMap() : userGroupMappings;
		this.userNameScopeMappings = userNameScopeMappings == null ? new LinkedHashMap() : userNameScopeMappings;
		this.userGroupScopeMappings = userGroupScopeMappings == null ? new LinkedHashMap() : userGroupScopeMappings;
		this.localAdminEnabled = localAdminEnabled;
		this.localAdminUseName = localAdminUseName;
		this.state = state;
	}

	/**
	 * The authenticator attached on the console, else one for this policy.
	 */
	public NIClientAuthenticator getAuthenticator() {
		// The authenticator is created once and stored through setAuthenticator, so later calls
		// reuse it. Because the base field is transient, it is built again after deserialization.
		NIClientAuthenticator authenticator = super.getAuthenticator();
		if (authenticator == null) {
			authenticator = new NIEssClientAuthenticator(this);
			setAuthenticator(authenticator);
		}
		return authenticator;
	}

	protected NIAuthenticationPolicyAgent createPolicyAgent() {
		return new NIEssAuthenticationPolicyAgent();
	}

	public List getAuthenticationServiceURLs() {
		return authenticationServiceURLs;
	}

	public String[] getLoginContextNames() {
		// Names come out in index order because the map is a LinkedHashMap filled by index.
		// Example: three URLs give ESSNI_AUTH_0, ESSNI_AUTH_1 and ESSNI_AUTH_2.
		return (String[]) getLoginContextNameToURLMapping().keySet().toArray(new String[0]);
	}

	/**
	 * Login context name to the URL of its authentication service.
	 */
	public Map getLoginContextNameToURLMapping() {
		// The mapping is built anew on each call from the current URL list, and each name carries
		// the URL's position. Example: the second URL is found under ESSNI_AUTH_1.
		Map mapping = new LinkedHashMap();
		for (int i = 0; i < authenticationServiceURLs.size(); i++) {
			mapping.put(LOGIN_CONTEXT_PREFIX + i, (URL) authenticationServiceURLs.get(i));
		}
		return mapping;
	}

	public String getWebsphereApplictionUsername() {
		return websphereApplicationUsername;
	}

	public String getWebsphereApplicationPassword() {
		return websphereApplicationPassword;
	}

	public String getTrustStoreLocationOnHMC() {
		return trustStoreLocationOnHMC;
	}

	public String getTrustStorePassword() {
		return trustStorePassword;
	}

	public String getJaasConfigFileLocation() {
		return jaasConfigFileLocation;
	}

	public Map getUserNameMappings() {
		return userNameMappings;
	}

	public Map getUserGroupMappings() {
		return userGroupMappings;
	}

	public Map getUserNameScopeMappings() {
		return userNameScopeMappings;
	}

	public Map getUserGroupScopeMappings() {
		return userGroupScopeMappings;
	}

	public boolean isLocalAdminEnabled() {
		return localAdminEnabled;
	}

	public void setLocalAdminEnable(boolean enabled) {
		// The change is recorded before the value is stored, as in the local admin name setter
		// below.
		addChangedMethod("setLocalAdminEnable");
		this.localAdminEnabled = enabled;
	}

	public String getLocalAdminUseName() {
		return localAdminUseName;
	}

	public void setLocalAdminUseName(String name) {
		addChangedMethod("setLocalAdminUseName");
		this.localAdminUseName = name;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * The console user groups of a remote user: those its name maps to and those each of its
	 * remote groups maps to, each once, in that order.
	 */
	public String[] mapUserGroups(String username, List remoteGroups) {
		// LinkedHashSet drops duplicates and keeps first-seen order. Example: if the name maps to
		// [admin] and a group maps to [monitor, admin], the result is admin, monitor.
		Set groups = new LinkedHashSet();
		// An unmapped name gives null, which addMapped ignores.
		addMapped(groups, userNameMappings.get(username));
		if (remoteGroups != null) {
			for (int i = 0; i < remoteGroups.size(); i++) {
				addMapped(groups, userGroupMappings.get(remoteGroups.get(i)));
			}
		}
		return (String[]) groups.toArray(new String[0]);
	}

	private static void addMapped(Set groups, Object mapped) {
		// A String array or a Collection adds each of its elements, and any other non-null value
		// adds its toString.
		if (mapped instanceof String[]) {
			for (String group : (String[]) mapped) {
				groups.add(group);
			}
		} else if (mapped instanceof Collection) {
			groups.addAll((Collection) mapped);
		} else if (mapped != null) {
			groups.add(mapped.toString());
		}
	}

	/**
	 * The resource scope of a remote user: the one its name maps to, else the one of its first
	 * remote group that has a scope; null when none maps (or the user has no console group).
	 */
	public String mapUserResourceScope(String username, List remoteGroups, NIUserGroup[] userGroups) {
		// A user without any console group gets no scope, even when the user's name is mapped.
		if (userGroups == null || userGroups.length == 0) {
			return null;
		}
		Object scope = userNameScopeMappings.get(username);
		// A name mapping wins over any group. Otherwise remote groups are checked in list order,
		// and the first non-null entry wins. Example: with groups [g1, g2] and only g2 mapped to
		// s, the result is s.
		for (int i = 0; scope == null && remoteGroups != null && i < remoteGroups.size(); i++) {
			scope = userGroupScopeMappings.get(remoteGroups.get(i));
		}
		// toString lets the scope tables hold a value of any type.
		return scope == null ? null : scope.toString();
	}
}
