/*
 * Carries a certificate's file name and raw bytes together. The byte array is stored and returned
 * as given, not copied, so every holder shares the same array.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIEncyptionGroupCertificate;

/**
 * A certificate to install in an encryption group: its file name and contents.
 */
public class NIEncyptionGroupCertificateImpl implements NIEncyptionGroupCertificate {
	private static final long serialVersionUID = 1L;

	private final String certName;
	private final byte[] cert;

	public NIEncyptionGroupCertificateImpl(String certName, byte[] cert) {
		this.certName = certName;
		this.cert = cert;
	}

	public String getCertificateName() {
		return certName;
	}

	public byte[] getCertificate() {
		return cert;
	}

	/**
	 * Leaves out the contents.
	 */
	public String toString() {
		return "NIEncyptionGroupCertificateImpl[ certName: " + certName + " ]";
	}
}
