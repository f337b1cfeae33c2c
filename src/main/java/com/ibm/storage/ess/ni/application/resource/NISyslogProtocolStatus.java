/*
 * Immutable, serializable pair of an hmc number and a TLS status code, both set once by the
 * constructor and then only read through the getters and toString.
 */
package com.ibm.storage.ess.ni.application.resource;

import java.io.Serializable;

public class NISyslogProtocolStatus implements Serializable {

	private int hmc = -1;
	public static int TLS_ENABLED = 1;
	public static int TLS_DISABLED = 0;
	public static int TLS_UNKNOWN = -1;
	private int tlsStatus = TLS_UNKNOWN;

	/**
	 * serial version unique id to serialize this class
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Stores both arguments as given, with no check that tlsStatus is one of the three TLS_*
	 * codes.
	 */
	public NISyslogProtocolStatus(int hmc, int tlsStatus) {
		this.hmc = hmc;
		this.tlsStatus = tlsStatus;
	}

	public int getHMC() {
		return this.hmc;
	}

	public int getTLSStatus() {
		return this.tlsStatus;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer("NISyslogProtocolStatus[");
		sb.append("hmc = " + hmc + ", ");
		sb.append("tlsStatus = " + tlsStatus + " ]");

		return sb.toString();
	}

}
