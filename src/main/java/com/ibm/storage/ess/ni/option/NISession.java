/*
 * Abstract grouping type for session options; it adds no state or behaviour.
 */
package com.ibm.storage.ess.ni.option;

/**
 * Base of the session options of session service requests. Its name tells the session kinds
 * apart in the audit log.
 */
public abstract class NISession extends NIOption
{
	private static final long serialVersionUID = 1L;
}
