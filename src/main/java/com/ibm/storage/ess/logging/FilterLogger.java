/*
 * Picks the logger that traces a command: a table maps a service interface name to a Logger,
 * filled by addFilterLogger, and getLogger looks up the command's service name there. When nothing
 * is registered for that name, it returns the logger given at construction.
 */
package com.ibm.storage.ess.logging;

import com.ibm.storage.ess.ni.command.extensions.NICommand;

import java.util.Hashtable;

/**
 * Chooses the logger for the trace of a command by the service the command calls: the logger
 * registered for that service interface, or the default logger.
 */
public class FilterLogger
{
	private final Logger defaultLogger;

	/**
	 * Keys must equal exactly the string getServiceName returns. A Hashtable rejects a null name
	 * or a null logger on put.
	 */
	private final Hashtable<String, Logger> filterLoggers = new Hashtable<String, Logger>();

	public FilterLogger(Logger defaultLogger)
	{
		this.defaultLogger = defaultLogger;
	}

	/**
	 * Traces the commands of the named service interface with the given logger.
	 */
	public void addFilterLogger(String serviceClassName, Logger logger)
	{
		filterLoggers.put(serviceClassName, logger);
	}

	/**
	 * @param command the command to trace, or null
	 * @return the logger registered for the command's service, else the default logger
	 */
	public LoggerInterface getLogger(NICommand command)
	{
		Logger logger = null;
		if (command != null && command.getServiceName() != null)
		{
			logger = filterLoggers.get(command.getServiceName());
		}
		return (logger == null) ? defaultLogger : logger;
	}
}
