// Stand-in for the storage node's resource manager client library, written from its callers in
// this project; it keeps resources in memory (see com.ibm.rsct.rmcjni.McApi).
package com.ibm.rsct.util;

/**
 * An error of the resource manager: an error id and its message. It is also the error data that
 * a failed response carries.
 */
public class CuException extends Exception {
	private static final long serialVersionUID = 1L;

	/** A select string that cannot be parsed. */
	public static final int BAD_SELECT = 262145;
	/** No resource matched the select string. */
	public static final int NO_RESOURCE = 262146;
	/** A resource with the same key exists already. */
	public static final int EXISTS = 262147;
	/** An attribute or action input the class does not accept. */
	public static final int BAD_INPUT = 262148;
	/** The resource is in a state that does not allow the request. */
	public static final int BAD_STATE = 262149;
	/** A field index outside structured data. */
	public static final int BAD_INDEX = 262150;
	/** No session, or the session was closed. */
	public static final int NO_SESSION = 262151;
	/** The class has no such action. */
	public static final int NO_ACTION = 262152;
	/** The resource class is unknown. */
	public static final int NO_CLASS = 262154;

	private final int errorId;

	public CuException(int errorId, String message) {
		super(message);
		this.errorId = errorId;
	}

	public int getErrorId() {
		return errorId;
	}

	public String getErrorMessage() {
		return getMessage();
	}

	public CuException getErrorData() {
		return this;
	}
}
