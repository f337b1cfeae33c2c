package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.resource.NIUserAccount;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * NIUserAccountImpl is the implementation of NIUserAccount. The password is kept in clear only
 * until hashPassword (or setPassword) stores its salted PBKDF2 hash; earlier hashes are kept to
 * refuse reused passwords. A new account's password is expired: the user must change it at the
 * first login. Accounts sort by name, the order the resync of the two HMCs relies on.
 */
public class NIUserAccountImpl extends NIResourceImpl implements NIUserAccount, Comparable {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = NILoggerFactory.getLogger(NIUserAccountImpl.class);

	private static final String DEFAULT_RESOURCE_SCOPE = "PUBLIC";
	private static final int MAX_PASSWORD_HISTORY = 8;
	/** PBKDF2 (HMAC-SHA256) rounds of a password hash. */
	private static final int HASH_ITERATIONS = 600000;

	private String name;
	private String password;
	private String hashedPassword;
	private ArrayList<String> passwordHistory = new ArrayList<String>();
	private ArrayList<String> userGroups = new ArrayList<String>();
	private String resourceScope;
	private boolean accountLocked;
	private int numFailedLogins;
	private boolean passwordExpired = true;

	public NIUserAccountImpl(String name, String password, String[] userGroups) {
		this(name, password, userGroups, DEFAULT_RESOURCE_SCOPE);
	}

	public NIUserAccountImpl(String name, String password, String[] userGroups, String resourceScope) {
		this.name = name;
		this.password = password;
		if (userGroups != null) {
			this.userGroups.addAll(Arrays.asList(userGroups));
		}
		this.resourceScope = resourceScope;
	}

	/**
	 * Accounts are known by their names; they have no ID.
	 */
	public NIResourceID getID() {
		return null;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		addChangedMethod("setName");
		this.name = name;
	}

	/**
	 * The password in clear, null once hashed.
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Sets a new password (hashed at once); the old one joins the history.
	 */
	public void setPassword(String password) {
		addChangedMethod("setPassword");
		if (hashedPassword != null) {
			passwordHistory.add(0, hashedPassword);
			while (passwordHistory.size() > MAX_PASSWORD_HISTORY) {
				passwordHistory.remove(passwordHistory.size() - 1);
			}
		}
		this.password = password;
		this.hashedPassword = null;
		hashPassword();
		passwordExpired = false;
	}

	public String getHashedPassword() {
		return hashedPassword;
	}

	/**
	 * Replaces the clear password by its salted hash ("salt:hash", both Base64).
	 */
	public void hashPassword() {
		if (password == null) {
			return;
		}
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		hashedPassword = Base64.getEncoder().encodeToString(salt) + ":" + hash(salt, password);
		password = null;
	}

	/**
	 * Whether the password is the account's password.
	 */
	public boolean checkPassword(String candidate) {
		if (candidate == null) {
			return false;
		}
		if (hashedPassword == null) {
			return candidate.equals(password);
		}
		return matches(hashedPassword, candidate);
	}

	/**
	 * Whether the password is neither the current one nor one of the earlier ones.
	 */
	public boolean isPasswordNew(String candidate) {
		if (checkPassword(candidate)) {
			return false;
		}
		for (String old : passwordHistory) {
			if (matches(old, candidate)) {
				return false;
			}
		}
		return true;
	}

	private static boolean matches(String saltedHash, String candidate) {
		int colon = saltedHash.indexOf(':');
		if (colon < 0) {
			return false;
		}
		byte[] salt = Base64.getDecoder().decode(saltedHash.substring(0, colon));
		return MessageDigest.isEqual(saltedHash.substring(colon + 1).getBytes(StandardCharsets.UTF_8),
				hash(salt, candidate).getBytes(StandardCharsets.UTF_8));
	}

	private static String hash(byte[] salt, String text) {
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
			return Base64.getEncoder().encodeToString(
					factory.generateSecret(new PBEKeySpec(text.toCharArray(), salt, HASH_ITERATIONS, 256)).getEncoded());
		} catch (GeneralSecurityException e) {
			logger.throwable(e);
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Whether the user must change the password before working: true for a new account until its
	 * password is set.
	 */
	public boolean isPasswordExpired() {
		return passwordExpired;
	}

	public String[] getUserGroups() {
		return userGroups.toArray(new String[userGroups.size()]);
	}

	/**
	 * Adds the group; false when the account already has it.
	 */
	public boolean addUserGroup(String group) {
		if (userGroups.contains(group)) {
			return false;
		}
		addChangedMethod("addUserGroup");
		userGroups.add(group);
		return true;
	}

	/**
	 * Removes the group; false when the account does not have it.
	 */
	public boolean removeUserGroup(String group) {
		if (!userGroups.remove(group)) {
			return false;
		}
		addChangedMethod("removeUserGroup");
		return true;
	}

	public String getResourceScope() {
		return resourceScope;
	}

	public void setResourceScope(String resourceScope) {
		addChangedMethod("setResourceScope");
		this.resourceScope = resourceScope;
	}

	/**
	 * Whether the account is an Administrator over all resources.
	 */
	public boolean isAdministratorWithGlobalScope() {
		return userGroups.contains("Administrator") && "*".equals(resourceScope);
	}

	public boolean isAccountLocked() {
		return accountLocked;
	}

	public void setAccountLocked(boolean accountLocked) {
		addChangedMethod("setAccountLocked");
		this.accountLocked = accountLocked;
	}

	public void setNumFailedLogins(int numFailedLogins) {
		this.numFailedLogins = numFailedLogins;
	}

	public int compareTo(Object o) {
		return name.compareTo(((NIUserAccount) o).getName());
	}
}
