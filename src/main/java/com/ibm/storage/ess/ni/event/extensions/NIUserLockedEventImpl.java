/*
 * Keeps the locked user's name, which getUserName returns, with the construction time as the event
 * date.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.event.NIEventImpl;

import java.util.Date;

/**
 * A user account was locked.
 */
public class NIUserLockedEventImpl extends NIEventImpl {
	private static final long serialVersionUID = 1L;

	private String userName;

	public NIUserLockedEventImpl(String userName) {
		super(new Date());
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}
}
