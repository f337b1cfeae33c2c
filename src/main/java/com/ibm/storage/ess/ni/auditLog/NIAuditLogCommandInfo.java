/*
 * Carries the five command-specific fields to NIAuditLogEntryImpl, which copies the exit code, and
 * to NIAuditLogEntryFormatter, which writes the other four and prints a null one as empty. Only
 * the input parameters can be replaced after construction.
 */
package com.ibm.storage.ess.ni.auditLog;

/**
 * The command-specific fields of one audit log line: the storage image, the resource acted on,
 * the input parameters as text, the output text and the exit code (the hex result code, "-1"
 * without a result).
 */
public class NIAuditLogCommandInfo
{
	private String ess;
	private String resourceID;
	private String inputParam;
	private String outputParam;
	/**
	 * Copied into the entry by NIAuditLogEntryImpl.setCommandInfo; the formatter then reads the
	 * exit code from the entry, not from here.
	 */
	private String exitCode;

	public NIAuditLogCommandInfo(String ess, String resourceID, String inputParam, String outputParam, String exitCode)
	{
		this.ess = ess;
		this.resourceID = resourceID;
		this.inputParam = inputParam;
		this.outputParam = outputParam;
		this.exitCode = exitCode;
	}

	public String getEss()
	{
		return ess;
	}

	public String getResourceID()
	{
		return resourceID;
	}

	public String getInputParam()
	{
		return inputParam;
	}

	public void setInputParam(String inputParam)
	{
		this.inputParam = inputParam;
	}

	public String getOutputParam()
	{
		return outputParam;
	}

	public String getExitCode()
	{
		return exitCode;
	}
}
