/*
 * Wraps the Logger that NILoggerFactory gives for the owner class and forwards every call
 * unchanged, except debug_detailed, which the constructor's flag can reroute to debug_general.
 * getLogger exposes the wrapped Logger for callers that need it directly.
 */
package com.ibm.storage.ess.logging;

import com.ibm.storage.ess.ni.logging.NILoggerFactory;

/**
 * A logger for one class that can be switched to also trace detailed messages as general ones.
 */
public class SmartLogger implements LoggerInterface
{
	private final Logger logger;

	/**
	 * Fixed at construction. When true, a detailed message goes to Logger.debug_general at FINE,
	 * so a logger set to FINE already shows it; when false, it needs FINER.
	 */
	private final boolean detailedAsGeneral;

	/**
	 * @param owner the class whose logger is used
	 * @param detailedAsGeneral true to trace debug_detailed messages at the debug_general level
	 */
	public SmartLogger(Class owner, boolean detailedAsGeneral)
	{
		this.logger = NILoggerFactory.getLogger(owner);
		this.detailedAsGeneral = detailedAsGeneral;
	}

	public Logger getLogger()
	{
		return logger;
	}

	public void debug_general(String message)
	{
		logger.debug_general(message);
	}

	public void debug_general(String message, String className, String methodName, Object data)
	{
		logger.debug_general(message, className, methodName, data);
	}

	public void debug_detailed(String message)
	{
		// Both overloads make the same choice, so messages with and without source data follow the
		// flag alike.
		if (detailedAsGeneral)
			logger.debug_general(message);
		else
			logger.debug_detailed(message);
	}

	public void debug_detailed(String message, String className, String methodName, Object data)
	{
		if (detailedAsGeneral)
			logger.debug_general(message, className, methodName, data);
		else
			logger.debug_detailed(message, className, methodName, data);
	}

	public void warning(String message)
	{
		logger.warning(message);
	}

	public void warning(String message, String className, String methodName, Object data)
	{
		logger.warning(message, className, methodName, data);
	}

	public void error(String message)
	{
		logger.error(message);
	}

	public void error(String message, String className, String methodName, Object data)
	{
		logger.error(message, className, methodName, data);
	}

	public void throwable(Throwable t)
	{
		logger.throwable(t);
	}

	public void dump()
	{
		logger.dump();
	}
}
