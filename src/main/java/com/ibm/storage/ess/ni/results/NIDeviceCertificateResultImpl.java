package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIDeviceCertificateResult;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * This implementation of the NIDeviceCertificateResult interface encapsulates all the information
 * needed for a successful or failed device certificate result.
 * 
 */
public class NIDeviceCertificateResultImpl extends NIConfigResultImpl implements
    NIDeviceCertificateResult {

  /**
   * publicCert and certificate hold the same certificate as text and as bytes. setCertificate is
   * the only place that sets them.
   */
  private String publicCert;
  private byte[] certificate;
  private String targetFilePath;
  private boolean forceOverwrite;

  /**
   * Serial Version UID
   */
  private static final long serialVersionUID = 1L;

  public NIDeviceCertificateResultImpl(NIResourceID id, boolean isSuccessful, long code,
      String certificate) {
    super(id, isSuccessful, code);
    setCertificate(certificate);

  }

  public NIDeviceCertificateResultImpl(NIResourceID id, boolean isSuccessful, long code,
      String certificate, String targetFilePath, boolean forceOverwrite) {
    this(id, isSuccessful, code, certificate);
    this.targetFilePath = targetFilePath;
    this.forceOverwrite = forceOverwrite;
  }


  /**
   * A null certificate leaves both fields unchanged, so any earlier value is kept. getBytes uses
   * the platform default charset, so non-ASCII text can give different bytes on different JVMs.
   */
  public void setCertificate(String certificate) {
    if (certificate != null) {
      this.publicCert = certificate;
      this.certificate = certificate.getBytes();
    }
  }

  /**
   * Method to return a String representation of a NIDeviceCertificateResult result object.
   * 
   * @return String return a String representation of a NIDeviceCertificateResult result object.
   */
  public String toString() {
    return super.toString() + "\n Public certificate: " + this.publicCert + "\n sizeof byte array:"
        + ((certificate == null) ? 0 : certificate.length);
  }

  /**
   * Returns the stored array itself, so changes to it alter this result.
   */
  public byte[] getCertificate() {
    return certificate;
  }

  public String getTargetFilePath() {
    return targetFilePath;
  }

  public boolean isForceOverwrite() {
    return forceOverwrite;
  }

  public void setTargetFilePath(String s) {
    targetFilePath = s;
  }

  public void setForceOverwrite(boolean b) {
    forceOverwrite = b;
  }
}
