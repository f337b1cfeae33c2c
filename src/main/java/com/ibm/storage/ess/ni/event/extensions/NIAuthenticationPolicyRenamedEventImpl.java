/*
 * Records an authentication policy's old and new names, stamped with the time of building; it
 * keeps the base listener list [NIEventListener].
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.event.NIEventImpl;

import java.util.Date;

/**
 * An authentication policy was renamed.
 */
public class NIAuthenticationPolicyRenamedEventImpl extends NIEventImpl {
	private static final long serialVersionUID = 1L;

	private String oldName;
	private String newName;

	public NIAuthenticationPolicyRenamedEventImpl(String oldName, String newName) {
		super(new Date());
		this.oldName = oldName;
		this.newName = newName;
	}
}
