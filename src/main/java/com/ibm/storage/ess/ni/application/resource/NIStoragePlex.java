/*
 * Notification settings of the storage complex: an e-mail switch with its recipient addresses and
 * the SMTP server to send through, plus the SNMP trap targets.
 */
package com.ibm.storage.ess.ni.application.resource;

/**
 * The storage complex: the storage facilities managed together, with their notification settings.
 */
public interface NIStoragePlex extends NIResource {

	public boolean isEmailNotifyEnabled();

	/**
	 * The addresses event e-mails are sent to.
	 */
	public String[] getEmailAddresses();

	public NISMTPSettings getSMTPSettings();

	/**
	 * The hosts SNMP traps are sent to.
	 */
	public String[] getSNMPAddresses();
}
