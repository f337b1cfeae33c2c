/*
 * Serializable pair of a certificate name and the raw certificate bytes, so it can travel with a
 * command between processes.
 */
package com.ibm.storage.ess.ni.application.resource;

/**
 * A certificate to install in an encryption group.
 */
public interface NIEncyptionGroupCertificate extends java.io.Serializable {

	String getCertificateName();

	/**
	 * @return the certificate, PEM or DER encoded
	 */
	byte[] getCertificate();
}
