/*
 * Checks a candidate password against length, character and user-name rules, and returns false at
 * the first rule it breaks.
 */
package com.ibm.storage.ess.ni.security.common;

/**
 * The format rules of local account passwords.
 */
public class NIPasswordRules
{
	/** The longest password accepted. */
	static final int MAX_PASSWORD_LENGTH = 64;

	private NIPasswordRules()
	{
	}

	/**
	 * Whether the password may be set for the user: at least minLength and at most 64 characters,
	 * printable ASCII without blanks, at least one letter and one digit, and not containing the
	 * user name (in any case).
	 */
	public static boolean isPasswordFormatValid(String password, String userName, int minLength)
	{
		if (password == null || password.length() < minLength || password.length() > MAX_PASSWORD_LENGTH)
		{
			return false;
		}
		boolean letter = false;
		boolean digit = false;
		for (int i = 0; i < password.length(); i++)
		{
			char c = password.charAt(i);
			// Allows only codes from '!' to '~', so blanks, control characters and any non-ASCII
			// letter fail here, before the letter and digit flags matter.
			if (c <= ' ' || c > '~')
			{
				return false;
			}
			letter |= Character.isLetter(c);
			digit |= Character.isDigit(c);
		}
		// A null or empty user name skips this check. For user Admin, the password xadmin9z fails
		// because its lower-case form contains admin.
		if (userName != null && userName.length() > 0
				&& password.toLowerCase().contains(userName.toLowerCase()))
		{
			return false;
		}
		return letter && digit;
	}
}
