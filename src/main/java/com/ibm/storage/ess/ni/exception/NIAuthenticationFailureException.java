/*
 * Exception for a failed authentication, carrying the numeric result code. Its static lookup turns
 * any code into text for logs.
 */
package com.ibm.storage.ess.ni.exception;

/**
 * The client could not be authenticated.
 */
public class NIAuthenticationFailureException extends NIServerException
{
	private static final long serialVersionUID = 1L;

	/**
	 * The authentication result codes, by code; 7 is success.
	 */
	private static final String[] FAILURE_TEXT = {
		null, null, null, null,
		"login context failure",
		"no credentials given",
		null,
		"authenticated",
		"account locked",
		null,
		"authentication failed",
		"no user group mapped",
		null,
		"request data out of date",
		"not authenticated",
		"authentication server not found",
		"SSL handshake with the authentication server failed",
		"authentication server refused the connection",
		"no response from the authentication server",
		"security token not understood",
		"both administrator and security administrator",
		"no resource scope mapped"
	};

	/**
	 * @return the code with the text of its reason, for log and error messages
	 */
	public static String getTextForFailure(int code)
	{
		// Codes below 0, at or above 22, or at a null slot get "unknown reason": 8 gives "8
		// (account locked)" and 3 gives "3 (unknown reason)".
		String text = (code >= 0 && code < FAILURE_TEXT.length) ? FAILURE_TEXT[code] : null;
		return code + " (" + (text != null ? text : "unknown reason") + ")";
	}

	/**
	 * The code is handed to NIServerException unchanged.
	 */
	public NIAuthenticationFailureException(int code)
	{
		super(code);
	}

	public NIAuthenticationFailureException(int code, String message)
	{
		super(code, message);
	}
}
