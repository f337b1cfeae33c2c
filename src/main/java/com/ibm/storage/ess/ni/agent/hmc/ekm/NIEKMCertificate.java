/*
 * Holds a key server certificate's bytes with its name and key server number, unchanged after
 * construction, so it can be serialized and carried between HMCs.
 */
package com.ibm.storage.ess.ni.agent.hmc.ekm;

import java.io.Serializable;

/**
 * The certificate of a key server (EKM or KMIP), kept on both HMCs: the security synchronizer
 * stores, replaces or deletes it on each HMC.
 */
public class NIEKMCertificate implements Serializable {

	/**
	 * Fixed, so a serialized instance reads back on the other side as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The array is stored and returned as given, not copied.
	 */
	private final byte[] certificate;
	private final String certificateName;
	private final int ekmNum;

	public NIEKMCertificate(byte[] certificate, String certificateName, int ekmNum) {
		this.certificate = certificate;
		this.certificateName = certificateName;
		this.ekmNum = ekmNum;
	}

	public byte[] getCertificate() {
		return certificate;
	}

	public String getCertificateName() {
		return certificateName;
	}

	public int getEKMNum() {
		return ekmNum;
	}

	/**
	 * Printed in the synchronizer's trace: the name and key server number, not the content.
	 */
	public String toString() {
		// A null certificate counts as 0 bytes.
		return certificateName + " (key server " + ekmNum + ", " + (certificate == null ? 0 : certificate.length) + " bytes)";
	}
}
