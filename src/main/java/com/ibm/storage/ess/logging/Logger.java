/*
 * Wraps the java.util.logging logger of the given name and sends every public call through log.
 * log drops a message below the logger's level before any string is built, appends the data object
 * in brackets and names the source class. throwable and dump turn a stack trace, or the stacks of
 * all threads, into a single message.
 */
package com.ibm.storage.ess.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;

/**
 * A named trace logger. Every call goes to the java.util.logging logger of the same name:
 * debug_general at FINE, debug_detailed at FINER, warning at WARNING, error and throwable at SEVERE.
 */
public class Logger implements LoggerInterface
{
	private final java.util.logging.Logger logger;

	public Logger(String name)
	{
		logger = java.util.logging.Logger.getLogger(name);
	}

	private void log(Level level, String message, String className, String methodName, Object data)
	{
		// Checked first, so a level the logger drops costs no string concatenation.
		if (!logger.isLoggable(level))
			return;
		// Example: message "open" with data 7 becomes "open [7]". Null data adds nothing.
		if (data != null)
			message = message + " [" + data + "]";
		// With no class name, the logger's own name stands as the source class. The method name
		// may be null.
		logger.logp(level, className != null ? className : logger.getName(), methodName, message);
	}

	public void debug_general(String message)
	{
		log(Level.FINE, message, null, null, null);
	}

	public void debug_general(String message, String className, String methodName, Object data)
	{
		log(Level.FINE, message, className, methodName, data);
	}

	public void debug_detailed(String message)
	{
		log(Level.FINER, message, null, null, null);
	}

	public void debug_detailed(String message, String className, String methodName, Object data)
	{
		log(Level.FINER, message, className, methodName, data);
	}

	public void warning(String message)
	{
		log(Level.WARNING, message, null, null, null);
	}

	public void warning(String message, String className, String methodName, Object data)
	{
		log(Level.WARNING, message, className, methodName, data);
	}

	public void error(String message)
	{
		log(Level.SEVERE, message, null, null, null);
	}

	public void error(String message, String className, String methodName, Object data)
	{
		log(Level.SEVERE, message, className, methodName, data);
	}

	public void throwable(Throwable t)
	{
		// A null throwable is ignored, and the stack trace is rendered only when SEVERE would be
		// logged.
		if (t == null || !logger.isLoggable(Level.SEVERE))
			return;
		StringWriter trace = new StringWriter();
		t.printStackTrace(new PrintWriter(trace));
		log(Level.SEVERE, trace.toString(), null, null, null);
	}

	/**
	 * Writes the state of the logging threads to the trace.
	 */
	public void dump()
	{
		StringBuffer buffer = new StringBuffer("Thread dump:");
		// Covers every live thread of the process at INFO, not only this logger's threads. The
		// text is built even when INFO is off.
		for (java.util.Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet())
		{
			buffer.append("\n").append(entry.getKey());
			for (StackTraceElement element : entry.getValue())
				buffer.append("\n\tat ").append(element);
		}
		log(Level.INFO, buffer.toString(), null, null, null);
	}
}
