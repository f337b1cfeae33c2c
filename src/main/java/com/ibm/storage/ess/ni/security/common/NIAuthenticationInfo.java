/*
 * Holds one login's credentials in one of two shapes, a user name with a password or a token type
 * with token bytes. The objects compare by value, so equal credentials find the same map entry.
 */
package com.ibm.storage.ess.ni.security.common;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The credentials a client logs in with: a user name and password, or a security token (of a
 * given type) that a remote authentication service issued earlier. Equal credentials are equal
 * objects, since the authenticators keep their per-login data in maps keyed by them.
 */
public class NIAuthenticationInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String username;
	private final String password;
	private final String tokenType;
	private final byte[] tokenData;

	/**
	 * Both constructors take a String first, so a call whose second argument is a literal null is
	 * ambiguous and needs a cast to String or byte[].
	 */
	public NIAuthenticationInfo(String username, String password)
	{
		this.username = username;
		this.password = password;
		this.tokenType = null;
		this.tokenData = null;
	}

	/**
	 * Credentials made of a token only: the user name and password are null.
	 */
	public NIAuthenticationInfo(String tokenType, byte[] tokenData)
	{
		this.username = null;
		this.password = null;
		this.tokenType = tokenType;
		// The array is kept, not copied, so changing its bytes later changes this object's equals
		// and hashCode, even while it is a map key.
		this.tokenData = tokenData;
	}

	public String getUsername()
	{
		return username;
	}

	public String getPassword()
	{
		return password;
	}

	public String getTokenType()
	{
		return tokenType;
	}

	public byte[] getTokenData()
	{
		return tokenData;
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof NIAuthenticationInfo))
		{
			return false;
		}
		NIAuthenticationInfo other = (NIAuthenticationInfo) o;
		// Token bytes are compared by content, so two distinct arrays holding the same bytes count
		// as equal.
		return same(username, other.username) && same(password, other.password)
				&& same(tokenType, other.tokenType) && Arrays.equals(tokenData, other.tokenData);
	}

	private static boolean same(String a, String b)
	{
		return (a == null) ? (b == null) : a.equals(b);
	}

	public int hashCode()
	{
		return Arrays.hashCode(new Object[] { username, password, tokenType }) * 31 + Arrays.hashCode(tokenData);
	}
}
