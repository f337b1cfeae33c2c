/*
 * Names a CA certificate, a machine certificate and a private key file for one HMC. Each setter is
 * declared to throw IOException, so callers must handle I/O failure at the moment they set a
 * value.
 */
package com.ibm.storage.ess.ni.application.resource;

import java.io.IOException;

/**
 * The certificates and private key an HMC uses for a TLS connection (to a syslog server).
 */
public interface NICertificatePackage extends NIResource {

	public String getCACertName();

	public void setCACert(String caCert) throws IOException;

	public String getMachineCertName();

	public void setMachineCert(String machineCert) throws IOException;

	public String getPrivateKeyFileName();

	public void setPrivateKey(String privateKeyPath) throws IOException;

	public int getHMCID();
}
