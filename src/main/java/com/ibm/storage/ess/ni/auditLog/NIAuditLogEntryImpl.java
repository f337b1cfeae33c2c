/*
 * A mutable, reusable audit entry: reset blanks it, the setters fill it, and
 * NIAuditLogEntryFormatter reads it through the getters. Strings start empty rather than null, so
 * the formatter writes empty fields. The time is stamped on construction and on each reset, so a
 * reused instance needs reset or setTime to get a fresh time.
 */
package com.ibm.storage.ess.ni.auditLog;

import com.ibm.storage.ess.ni.application.results.auditLog.NIAuditLogEntry;

/**
 * One audit log entry being built: the static fields of its kind, who did it from which client,
 * where it is logged, when, and the command-specific fields. One instance may be reset and reused
 * for many entries.
 */
public class NIAuditLogEntryImpl implements NIAuditLogEntry
{
	private NIAuditLogTableEntry staticFields;
	private String userName;
	private String clientType;
	private String logLocation;
	private long time;
	private String exitCode;
	private NIAuditLogCommandInfo commandInfo;

	public NIAuditLogEntryImpl()
	{
		reset();
	}

	/**
	 * Clears every field; the time becomes the current time.
	 */
	public void reset()
	{
		staticFields = null;
		userName = "";
		clientType = "";
		logLocation = "";
		exitCode = "";
		commandInfo = null;
		setTime();
	}

	public void setStaticFields(NIAuditLogTableEntry staticFields)
	{
		this.staticFields = staticFields;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public void setClientType(String clientType)
	{
		this.clientType = clientType;
	}

	public void setLogLocation(String logLocation)
	{
		this.logLocation = logLocation;
	}

	/**
	 * Stamps the entry with the current time.
	 */
	public void setTime()
	{
		time = System.currentTimeMillis();
	}

	public void setExitCode(String exitCode)
	{
		this.exitCode = exitCode;
	}

	/**
	 * Sets the command-specific fields; the exit code becomes the one of the command info.
	 */
	public void setCommandInfo(NIAuditLogCommandInfo commandInfo)
	{
		this.commandInfo = commandInfo;
		// Overwrites any exit code set before, so a setExitCode meant to win must come after this
		// call; commandInfo must not be null, or getExitCode throws a NullPointerException.
		this.exitCode = commandInfo.getExitCode();
	}

	/**
	 * @return the entry ID, empty for an entry without static fields
	 */
	public String getEntryID()
	{
		return (staticFields == null) ? "" : staticFields.getEntryID();
	}

	/**
	 * @return the text of the entry's kind, empty for an entry without static fields
	 */
	public String getText()
	{
		return (staticFields == null) ? "" : staticFields.getText();
	}

	public String getIDText()
	{
		// trim drops the joining space when one part is empty: ID "A1" with empty text gives "A1",
		// and with no static fields the result is an empty string.
		return (getEntryID() + " " + getText()).trim();
	}

	public String getUserName()
	{
		return userName;
	}

	public String getClientType()
	{
		return clientType;
	}

	public String getLogLocation()
	{
		return logLocation;
	}

	public long getTime()
	{
		return time;
	}

	public String getExitCode()
	{
		return exitCode;
	}

	/**
	 * @return the command-specific fields, null when none were set
	 */
	public NIAuditLogCommandInfo getCommandInfo()
	{
		return commandInfo;
	}

	/**
	 * @return the line of this entry in the audit log
	 */
	public String toString()
	{
		// Same as formatEntry(this, true): always the comma-separated line, never the syslog form.
		return NIAuditLogEntryFormatter.formatEntry(this);
	}
}
