/*
 * State of an encryption group: its number, a primary and a secondary key label (both settable),
 * the key server protocol, DRK and CGC install state codes, the certificate expiry, and two
 * certificate detail objects, one for the installed certificate and one for the pending
 * certificate.
 */
package com.ibm.storage.ess.ni.application.resource;

import java.util.Calendar;

/**
 * An encryption group: the key labels, key server protocol and certificate under which ranks and extent pools are encrypted.
 */
public interface NIEncryptionGroup extends NIResource {

	public int getState();

	public String getKeyLabel();

	public void setKeyLabel(String keyLabel);

	public String getSecondaryKeyLabel();

	public void setSecondaryKeyLabel(String skl);

	public int getEncryptionGroupID();

	public int getDRKState();

	public String getGroupCertificateType();

	public NIKeyServerProtocol getGroupProtocol();

	public Calendar getCertificateExpirationDate();

	public int getCGCInstallState();

	public NIEGCertDetails getEncryptionGroupCertDetails();

	public NIEGCertDetails getPendingCertDetails();
}
