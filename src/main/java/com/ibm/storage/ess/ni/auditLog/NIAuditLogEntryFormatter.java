/*
 * formatEntry gathers eleven fields from an NIAuditLogEntryImpl and its command info and writes
 * them in the audit log or the syslog form; any other NIAuditLogEntry yields only its ID text.
 * NIAuditLogEntryImpl.toString uses the audit log form.
 */
package com.ibm.storage.ess.ni.auditLog;

import com.ibm.storage.ess.ni.application.results.auditLog.NIAuditLogEntry;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes audit log entries as text. The audit log form is one comma-separated line:
 * location, time, user, entry ID, "text", client type, storage image, resource, "input
 * parameters", output, exit code; quoted fields double their quotes. The syslog form is a
 * readable line of the entry ID and text followed by the fields that are set, as name=value.
 */
public class NIAuditLogEntryFormatter
{
	private static final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss:S z";

	private NIAuditLogEntryFormatter()
	{
	}

	/**
	 * @return the audit log line of the entry
	 */
	public static String formatEntry(NIAuditLogEntry entry)
	{
		return formatEntry(entry, true);
	}

	/**
	 * @param auditLogFormat true for the audit log line, false for the syslog line
	 */
	public static String formatEntry(NIAuditLogEntry entry, boolean auditLogFormat)
	{
		if (!(entry instanceof NIAuditLogEntryImpl))
		{
			return entry.getIDText();
		}
		NIAuditLogEntryImpl e = (NIAuditLogEntryImpl) entry;
		NIAuditLogCommandInfo info = e.getCommandInfo();
		// The order here fixes the column order and the indices 4 and 8 below. Missing command
		// info leaves the four command fields empty, and the exit code comes from the entry
		// itself. A new SimpleDateFormat is made on each call because that class is not
		// thread-safe and this method is static.
		String[] fields = { e.getLogLocation(), new SimpleDateFormat(DATE_FORMAT).format(new Date(e.getTime())),
				e.getUserName(), e.getEntryID(), e.getText(), e.getClientType(),
				(info == null) ? "" : info.getEss(), (info == null) ? "" : info.getResourceID(),
				(info == null) ? "" : info.getInputParam(), (info == null) ? "" : info.getOutputParam(),
				e.getExitCode() };
		StringBuffer line = new StringBuffer();
		if (auditLogFormat)
		{
			for (int i = 0; i < fields.length; i++)
			{
				String field = (fields[i] == null) ? "" : fields[i];
				if (i > 0)
				{
					line.append(',');
				}
				// Text and input parameters have their quotes doubled, so He said "hi" becomes "He
				// said ""hi""", and commas inside them do not split the line.
				if (i == 4 || i == 8)
				{
					line.append('"').append(field.replace("\"", "\"\"")).append('"');
				}
				else
				{
					line.append(field);
				}
			}
			return line.toString();
		}
		// Aligned with fields by index; the null names skip the entry ID and text, which getIDText
		// already puts at the start.
		String[] names = { "location", "time", "user", null, null, "client", "ess", "resource", "parameters",
				"output", "exit" };
		line.append(e.getIDText());
		String separator = ": ";
		for (int i = 0; i < fields.length; i++)
		{
			// Empty or null fields are left out; the first pair follows ": " and later ones ", ",
			// as in "ID text: user=admin, exit=0".
			if (names[i] != null && fields[i] != null && fields[i].length() > 0)
			{
				line.append(separator).append(names[i]).append('=').append(fields[i]);
				separator = ", ";
			}
		}
		return line.toString();
	}
}
