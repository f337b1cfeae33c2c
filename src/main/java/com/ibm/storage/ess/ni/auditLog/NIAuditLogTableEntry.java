/*
 * Immutable pair of an entry ID and its text, as NIAuditLogTable creates and hands out.
 */
package com.ibm.storage.ess.ni.auditLog;

/**
 * The static fields of one kind of audit log entry: its ID and the text that names it.
 */
public class NIAuditLogTableEntry
{
	private final String entryID;
	private final String text;

	public NIAuditLogTableEntry(String entryID, String text)
	{
		this.entryID = entryID;
		this.text = text;
	}

	public String getEntryID()
	{
		return entryID;
	}

	public String getText()
	{
		return text;
	}
}
