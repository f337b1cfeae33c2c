/*
 * Abstract parent adding no state; its subclasses alone identify the option.
 */
package com.ibm.storage.ess.ni.option;

/**
 * Base of the options of a request that creates an encryption key server (EKM) entry.
 */
public abstract class NIEKMOption extends NIOption
{
	private static final long serialVersionUID = 1L;
}
