/*
 * A checked exception with only the default constructor, so it never carries a message.
 */
package com.ibm.storage.ess.ni.exception;

/**
 * A parameter given to the configuration advisor is not valid.
 */
public class NIParameterInvalidCAException extends Exception
{
	private static final long serialVersionUID = 1L;
}
