/*
 * Pairs a standard checked exception with a numeric reason code, so the code that starts the
 * command agent can tell which stage failed. The five public constants are the defined codes. Both
 * constructors store whatever int they are given without checking it against those constants, and
 * the second one also keeps the underlying Throwable as the cause.
 */
package com.ibm.storage.ess.ni.commandagent;

/**
 * <p>The NICommandAgentStartupExecption is thrown by the NICommandAgent if it is unable to properly start up. The reasonCode value provides information as to why the command agent is unable to start.</p>
 */
public class NICommandAgentStartupException extends Exception
{
	////Serial Version UID
	/**
	 * Class Serial Version Identifier
	 */
	private static final long serialVersionUID = 1L;

	//// Reason Codes
	/**
	 * Reason code indicating the startup of the command agent failed due to an invalid address
	 */
	public static final int INVALID_ADDRESS = 1;

	/**
	 * Reason code indicating the startup of the command agent failed because it was unable to connect to the message router
	 */
	public static final int MESSAGE_ROUTER_CONNECT_ERROR = 2;

	/**
	 * Reason code indicating the startup of the command agent failed because of RMC Error
	 */
	public static final int RMC_ERROR = 3;

	/**
	 * Reason code indicating the startup of the command agent failed in the ownership gather process.
	 */
	public static final int OWNERSHIP_GATHERER_ERROR = 4;

	/**
	 * Reason code indicating the startup of the command agent failed in the vendor process.
	 */
	public static final int VENDOR_ERROR = 5;

	//// Fields

	/**
	 * Reason code describing why the command agent was unable to start
	 */
	private int rc = 0;

	//// Constructors

	/**
	 * Creates a NICommandAgentStartupException with the specified reason code.
	 * @param rc int Reason code describing why the startup failed
	 */
	public NICommandAgentStartupException(int rc) {
		// No message or cause is set, so getMessage and getCause both return null and the reason
		// code is the only detail this exception carries.
		super();
		this.rc = rc;
	}

	/**
	 * Creates a NICommandAgentStartupException wrapping the specified Throwable object while providing a reason code
	 * @param rc Reason code describing why the startup failed
	 * @param e Throwable object describing the error that prevented the command agent from starting
	 */
	public NICommandAgentStartupException(int rc, Throwable e) {
		// Passing e to super records it as the cause, so its stack trace prints with this
		// exception, and getMessage returns e's toString when e is not null.
		super(e);
		this.rc = rc;
	}

	//// Methods

	/**
	 * <p>Returns the reason code describing why this exception was thrown for the command agent startup. Valid values are:</p>
	 * <p><ul><lh>Valid Reason Codes</lh>
	 * <li>INVALID_ADDRESS</li>
	 * <li>MESSAGE_ROUTER_CONNECT_ERROR</li>
	 * <li>RMC_ERROR</li>
	 * <li>OWNERSHIP_GATHERER_ERROR</li>
	 * <li>VENDOR_ERROR</li>
	 * </ul></p>
	 * @return int representing reason code for startup exception
	 */
	public int getReasonCode()
	{
		// Returns exactly what the constructor received, with no mapping or range check against
		// the five constants.
		return this.rc;
	}
}
