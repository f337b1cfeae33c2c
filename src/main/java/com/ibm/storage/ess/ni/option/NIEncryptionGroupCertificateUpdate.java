/*
 * Singleton encryption group option whose value string "CERTIFICATE_UPDATE" is handed to
 * NIEncryptionGroupOption; since equals is inherited identity, isOptionPresent recognizes only the
 * shared Option instance.
 */
package com.ibm.storage.ess.ni.option;

/**
 * Encryption group option: update the certificate, of the type given with the relabel request
 * (the IBM type when none is given).
 */
public final class NIEncryptionGroupCertificateUpdate extends NIEncryptionGroupOption
{
	private static final long serialVersionUID = 1L;

	public static final NIEncryptionGroupCertificateUpdate Option = new NIEncryptionGroupCertificateUpdate();

	private NIEncryptionGroupCertificateUpdate()
	{
		super("CERTIFICATE_UPDATE");
	}

	/**
	 * A copy read from a stream is replaced by the one instance, so that == and equals hold
	 * on the receiving side too.
	 */
	private Object readResolve()
	{
		return Option;
	}
}
