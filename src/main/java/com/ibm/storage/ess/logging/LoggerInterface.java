/*
 * Declares the trace calls that Logger and SmartLogger implement and that FilterLogger hands out.
 * Each level has a message-only form and a form that adds source class, method and a data object,
 * plus throwable and dump.
 */
package com.ibm.storage.ess.logging;

/**
 * The trace calls shared by every ESS logger.
 */
public interface LoggerInterface
{
	public void debug_general(String message);

	public void debug_general(String message, String className, String methodName, Object data);

	public void debug_detailed(String message);

	public void debug_detailed(String message, String className, String methodName, Object data);

	public void warning(String message);

	public void warning(String message, String className, String methodName, Object data);

	public void error(String message);

	public void error(String message, String className, String methodName, Object data);

	public void throwable(Throwable t);

	public void dump();
}
