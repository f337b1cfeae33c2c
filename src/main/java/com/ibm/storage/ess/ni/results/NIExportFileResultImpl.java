package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIExportFileResult;

import java.io.File;
import java.io.IOException;

/**
 * Result of a file transfer from an HMC. It holds the status, where the file came from and where
 * it is to be stored. Exceptions from the transfer are attached through setters rather than
 * thrown.
 */
public class NIExportFileResultImpl extends NIResultImpl implements NIExportFileResult {
  private static final long serialVersionUID = 1L;
  private String uniqueFileName;
  /**
   * Only the constructors set fileSourceNode; there is no setter.
   */
  private String fileSourceNode;
  /**
   * hmc and port are 0 unless set by the file-details constructors or the setters.
   */
  private int hmc;
  private int port;
  private String relativeFileName;
  private File targetDirectory;
  /**
   * Set only through setIOException and setSecurityException. Null when no such exception was
   * recorded.
   */
  private IOException ioException;
  private SecurityException securityException;
  private String resultType;
  /**
   * Stored as text as given and never parsed here.
   */
  private String timeStamp;

  /**
   * Constructor that sets only the status of the result.
   * 
   * @param isSuccessful
   * @param code
   */
  public NIExportFileResultImpl(boolean isSuccessful, int code) {
    // Status-only result; every file detail stays null or 0.
    super(isSuccessful, code);
  }

  /**
   * Sets the status and resultType only; the file details stay unset.
   */
  public NIExportFileResultImpl(boolean isSuccessful, int code, String resultType) {
    super(isSuccessful, code);
    this.resultType = resultType;
  }

  /**
   * Constructor that sets the status and the file details of the result.
   * 
   * @param isSuccessful
   * @param code
   * @param uniqueFileName
   * @param relativeFileName
   * @param hmc
   * @param port
   * @param fileSourceNode
   * @param targetDir
   */
  public NIExportFileResultImpl(boolean isSuccessful, int code, String uniqueFileName,
      String relativeFileName, int hmc, int port, String fileSourceNode, File targetDir) {
    // Delegates first so the status is set before the file details.
    this(isSuccessful, code);
    this.uniqueFileName = uniqueFileName;
    this.hmc = hmc;
    this.port = port;
    this.fileSourceNode = fileSourceNode;
    this.relativeFileName = relativeFileName;
    this.targetDirectory = targetDir;
  }

  /**
   * Constructor that sets the status, the file details, the result type and the time stamp.
   * 
   * @param isSuccessful
   * @param code
   * @param uniqueFileName
   * @param relativeFileName
   * @param hmc
   * @param port
   * @param fileSourceNode
   * @param targetDir
   * @param resultType
   * @param timeStamp
   */
  public NIExportFileResultImpl(boolean isSuccessful, int code, String uniqueFileName,
      String relativeFileName, int hmc, int port, String fileSourceNode, File targetDir,
      String resultType, String timeStamp) {
    // Chains through the file-details constructor, then adds resultType and timeStamp, which the
    // shorter forms leave null.
    this(isSuccessful, code, uniqueFileName, relativeFileName, hmc, port, fileSourceNode, targetDir);
    this.resultType = resultType;
    this.timeStamp = timeStamp;
  }

  /**
   * Gets the uniqueFileName for this request.
   * 
   * @return String The unique ID for the file that is being copied.
   */
  public String getUniqueFileName() {
    return uniqueFileName;
  }

  /**
   * Set the uniqueFileName for this request.
   * 
   * @param uniqueFileName The unique ID for the file to be copied.
   */
  public void setUniqueFileName(String uniqueFileName) {
    this.uniqueFileName = uniqueFileName;
  }

  /**
   * Gets the hmc for this request.
   * 
   * @return hmc The hmc where the file is located.
   */
  public int getHmc() {
    return hmc;
  }

  /**
   * Sets the hmc for this request.
   * 
   * @param hmc The hmc where the file is located.
   */
  public void setHmc(int hmc) {
    this.hmc = hmc;
  }

  /**
   * Gets the port for this request.
   * 
   * @return port The port of the hmc where the file is located.
   */
  public int getPort() {
    return port;
  }

  /**
   * Sets the port for this request.
   * 
   * @param port The port of the hmc where the file is located.
   */
  public void setPort(int port) {
    this.port = port;
  }

  /**
   * Gets the fileSourceNode for this request.
   * 
   * @return fileSourceNode The fileSourceNode is a field that defines which machine the file is
   *         coming from.
   */
  public String getFileSourceNode() {
    return fileSourceNode;
  }


  /**
   * Sets the relative file name as seen from the HMC.
   * 
   * @param relativeFileName
   */
  public void setRelativeFileName(String relativeFileName) {
    this.relativeFileName = relativeFileName;
  }

  /**
   * Gets the relative file name as seen from the HMC.
   * 
   * @return String The relative file name.
   */
  public String getRelativeFileName() {
    return relativeFileName;
  }

  /**
   * Gets the ioException for this request.
   * 
   * @return IOException Any valid IO exception that was thrown during the file transfer.
   */
  public IOException getIOException() {
    return ioException;
  }

  /**
   * Gets the securityException for this request.
   * 
   * @return SecurityException Any valid SecurityException that was thrown during the file
   *         transferred.
   */
  public SecurityException getSecurityException() {
    return securityException;
  }

  /**
   * Sets the IOException for this request.
   * 
   * @param ioException Any valid IOException that was thrown during the file transfer.
   */
  public void setIOException(IOException ioException) {
    this.ioException = ioException;
  }

  /**
   * Sets the securityException for this request.
   * 
   * @param securityException Any valid securityException that was thrown during the file transfer.
   */
  public void setSecurityException(SecurityException securityException) {
    this.securityException = securityException;

  }

  /**
   * Gets the targetDirectory for this request.
   * 
   * @return File The directory pathname where the file is to be stored.
   */
  public File getTargetDirectory() {
    return targetDirectory;
  }

  /**
   * Sets the target directory for this request.
   * 
   * @param targetDirectory The directory pathname where the file is to be stored.
   */
  public void setTargetDirectory(File targetDirectory) {
    this.targetDirectory = targetDirectory;
  }

  /**
   * Sets the resultType for this request.
   * 
   * @param resultType The resultType is a field that defines the type of the result registered by
   *        the user
   */
  public void setResultType(String resultType) {
    this.resultType = resultType;

  }

  /**
   * Gets the resultType for this request.
   * 
   * @return resultType The resultType is a field that defines the type of the result registered by
   *         the user
   */
  public String getResultType() {
    return resultType;

  }

  /**
   * Set the timeStamp.
   * 
   * @param timeStamp
   */
  public void setTimeStamp(String timeStamp) {
    this.timeStamp = timeStamp;
  }

  /**
   * Gets the time stamp as a String.
   * 
   * @return String The time and date when the file was requested.
   */
  public String getTimeStamp() {
    return timeStamp;
  }

  /**
   * Returns a string that represents the NIExportFileResult.
   * 
   * @return String that represents the NIExportFileResult.
   */
  public String toString() {

    // Prints every field, with null ones shown as "null". The recorded exceptions are not
    // included.
    StringBuffer buffer =
        new StringBuffer(super.toString() + ": " + "NIExportFileResultImpl[ ");
    buffer.append("uniqueFileName: " + uniqueFileName + ", ");
    buffer.append("relativeFileName: " + relativeFileName + ", ");
    buffer.append("hmc: " + hmc + ", ");
    buffer.append("port: " + port + ", ");
    buffer.append("fileSourceNode: " + fileSourceNode + ", ");
    buffer.append("targetDir: " + targetDirectory + ", ");
    buffer.append("resultType: " + resultType + ", ");
    buffer.append("timeStamp: " + timeStamp + " ]");
    return buffer.toString();
  }
}
