/*
 * Holds the local password policy as five integers plus three repository flags, with setters,
 * range checks and a way back to the defaults. The setters store any value unchecked. The isValid
 * methods only test the argument against a range and never read the entry's own fields.
 */
package com.ibm.storage.ess.ni.security.common;

import java.io.Serializable;

/**
 * The HMC's security settings, one entry of the user store: the password rules of the local
 * authentication policy and three flags of the repository (whether the peer HMC's repository is
 * out of sync with this one, whether the default accounts were reset on this HMC alone, and
 * whether all stored passwords are hashed). It is sent to the peer HMC when the repositories are
 * synchronized; two entries are equal when their password rules are.
 */
public class NISecurityTableEntry implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Defaults used by resetPasswordSettings; the five-argument constructor takes only the last
	 * three of them.
	 */
	private static final int DEFAULT_MAX_FAILED_LOGINS = 5;
	private static final int DEFAULT_DAYS_TO_EXPIRE = 90;
	private static final int DEFAULT_PASSWORD_MIN_AGE = 1;
	private static final int DEFAULT_PASSWORD_MIN_LENGTH = 8;
	private static final int DEFAULT_PASSWORD_HISTORY = 4;

	/** 0 never locks an account */
	private int maxFailedLogins;
	/** 0: passwords never expire */
	private int daysToExpire;
	/**
	 * Days a user must wait after setting a password before setting it again;
	 * meetPasswordMinAgePolicy in NISecurityUtil reads it.
	 */
	private int passwordMinAge;
	private int passwordMinLength;
	private int passwordHistory;
	/**
	 * Set only by the constructors; no setter exists, so changing a flag means building a new
	 * entry.
	 */
	private boolean outOfSyncHMCs;
	private boolean singleLocalReset;
	private boolean passwordsHashed;

	/**
	 * An entry with the given failed-login limit and expiry, and the default password rules.
	 */
	public NISecurityTableEntry(int maxFailedLogins, int daysToExpire, boolean outOfSyncHMCs, boolean singleLocalReset,
			boolean passwordsHashed)
	{
		// Example: the arguments (3, 30, false, false, true) give maxFailedLogins 3, daysToExpire
		// 30, minimum age 1, minimum length 8 and history 4.
		this(maxFailedLogins, daysToExpire, DEFAULT_PASSWORD_MIN_AGE, DEFAULT_PASSWORD_MIN_LENGTH,
				DEFAULT_PASSWORD_HISTORY, outOfSyncHMCs, singleLocalReset, passwordsHashed);
	}

	/**
	 * An entry as the user store keeps it.
	 */
	public NISecurityTableEntry(int maxFailedLogins, int daysToExpire, int passwordMinAge, int passwordMinLength,
			int passwordHistory, boolean outOfSyncHMCs, boolean singleLocalReset, boolean passwordsHashed)
	{
		this.maxFailedLogins = maxFailedLogins;
		this.daysToExpire = daysToExpire;
		this.passwordMinAge = passwordMinAge;
		this.passwordMinLength = passwordMinLength;
		this.passwordHistory = passwordHistory;
		this.outOfSyncHMCs = outOfSyncHMCs;
		this.singleLocalReset = singleLocalReset;
		this.passwordsHashed = passwordsHashed;
	}

	/**
	 * Sets the five password rules back to their defaults; the flags stay.
	 */
	public void resetPasswordSettings()
	{
		maxFailedLogins = DEFAULT_MAX_FAILED_LOGINS;
		daysToExpire = DEFAULT_DAYS_TO_EXPIRE;
		passwordMinAge = DEFAULT_PASSWORD_MIN_AGE;
		passwordMinLength = DEFAULT_PASSWORD_MIN_LENGTH;
		passwordHistory = DEFAULT_PASSWORD_HISTORY;
	}

	public int getMaxFailedLogins()
	{
		return maxFailedLogins;
	}

	public void setMaxFailedLogins(int maxFailedLogins)
	{
		this.maxFailedLogins = maxFailedLogins;
	}

	/**
	 * 0 (never lock) to 25.
	 */
	public boolean isValidMaxFailedLogins(int value)
	{
		return value >= 0 && value <= 25;
	}

	public int getDaysToExpire()
	{
		return daysToExpire;
	}

	public void setDaysToExpire(int daysToExpire)
	{
		this.daysToExpire = daysToExpire;
	}

	/**
	 * 0 (never expire) to 365 days.
	 */
	public boolean isValidDaysToExpire(int value)
	{
		return value >= 0 && value <= 365;
	}

	public int getPasswordMinAge()
	{
		return passwordMinAge;
	}

	public void setPasswordMinAge(int passwordMinAge)
	{
		this.passwordMinAge = passwordMinAge;
	}

	/**
	 * 0 to 365 days.
	 */
	public boolean isValidPasswordMinAge(int value)
	{
		return value >= 0 && value <= 365;
	}

	public int getPasswordMinLength()
	{
		return passwordMinLength;
	}

	public void setPasswordMinLength(int passwordMinLength)
	{
		this.passwordMinLength = passwordMinLength;
	}

	/**
	 * 6 to 64 characters (the longest password NIPasswordRules accepts).
	 */
	public boolean isValidPasswordMinLength(int value)
	{
		// With the current maximum of 64 this accepts 6 to 64; raising MAX_PASSWORD_LENGTH widens
		// this range too.
		return value >= 6 && value <= NIPasswordRules.MAX_PASSWORD_LENGTH;
	}

	public int getPasswordHistory()
	{
		return passwordHistory;
	}

	public void setPasswordHistory(int passwordHistory)
	{
		this.passwordHistory = passwordHistory;
	}

	/**
	 * 0 to 8 earlier passwords (as many as an account remembers).
	 */
	public boolean isValidPasswordHistory(int value)
	{
		return value >= 0 && value <= 8;
	}

	public boolean getOutOfSyncHMCs()
	{
		return outOfSyncHMCs;
	}

	public boolean getSingleLocalReset()
	{
		return singleLocalReset;
	}

	public boolean getPasswordsHashed()
	{
		return passwordsHashed;
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof NISecurityTableEntry))
		{
			return false;
		}
		NISecurityTableEntry e = (NISecurityTableEntry) o;
		// The three flags are left out, so the entries of two HMCs with the same rules but a
		// different sync state compare equal.
		return maxFailedLogins == e.maxFailedLogins && daysToExpire == e.daysToExpire
				&& passwordMinAge == e.passwordMinAge && passwordMinLength == e.passwordMinLength
				&& passwordHistory == e.passwordHistory;
	}

	public int hashCode()
	{
		// Combines the same five fields as equals, multiplying by 31 at each step; the defaults 5,
		// 90, 1, 8 and 4 give 7300008.
		return (((maxFailedLogins * 31 + daysToExpire) * 31 + passwordMinAge) * 31 + passwordMinLength) * 31
				+ passwordHistory;
	}
}
