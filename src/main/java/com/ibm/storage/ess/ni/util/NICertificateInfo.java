/*
 * Immutable once built: the constructor stores the given type and Date objects as they are,
 * without copying them.
 */
package com.ibm.storage.ess.ni.util;

import java.util.Date;

/**
 * The type and validity period of one certificate read from a keystore.
 */
public class NICertificateInfo {
	private final String type;
	private final Date notBefore;
	private final Date notAfter;

	public NICertificateInfo(String type, Date notBefore, Date notAfter) {
		this.type = type;
		this.notBefore = notBefore;
		this.notAfter = notAfter;
	}
}
