/*
 * Holds a storage plex's email notification flag, email and SNMP addresses, and SMTP settings. All
 * fields are final and there are no setters, so its inherited change list stays empty.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NISMTPSettings;
import com.ibm.storage.ess.ni.application.resource.NIStoragePlex;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIStoragePlexID;

/**
 * The notification settings of the storage plex.
 */
public class NIStoragePlexImpl extends NIResourceImpl implements NIStoragePlex {
	private static final long serialVersionUID = 1L;

	private final NIStoragePlexID id;
	private final boolean emailNotify;
	private final String[] emailAddresses;
	private final NISMTPSettings smtp;
	private final String[] snmpAddresses;

	public NIStoragePlexImpl(NIStoragePlexID id, boolean emailNotify, String[] emailAddresses, NISMTPSettings smtp, String[] snmpAddresses) {
		this.id = id;
		this.emailNotify = emailNotify;
		this.emailAddresses = emailAddresses;
		this.smtp = smtp;
		this.snmpAddresses = snmpAddresses;
	}

	public NIResourceID getID() {
		return id;
	}

	public boolean isEmailNotifyEnabled() {
		return emailNotify;
	}

	public String[] getEmailAddresses() {
		// Returns the array given at construction, not a copy, so changes to its elements show in
		// this object; the same holds for getSNMPAddresses.
		return emailAddresses;
	}

	public NISMTPSettings getSMTPSettings() {
		return smtp;
	}

	public String[] getSNMPAddresses() {
		return snmpAddresses;
	}
}
