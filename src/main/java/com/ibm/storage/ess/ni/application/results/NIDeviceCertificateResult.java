/*
 * Adds the certificate bytes, a target file path and a flag for replacing an existing file there.
 */
package com.ibm.storage.ess.ni.application.results;

/**
 * The outcome of a device certificate request: the certificate and where it is to be written.
 */
public interface NIDeviceCertificateResult extends NIConfigResult {

  byte[] getCertificate();

  String getTargetFilePath();

  boolean isForceOverwrite();
}
