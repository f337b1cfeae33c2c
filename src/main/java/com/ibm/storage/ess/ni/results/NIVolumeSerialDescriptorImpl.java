/*
 * Pairs a CKD volume's number with its serial string as a serializable value.
 */
package com.ibm.storage.ess.ni.results;

import java.io.Serializable;

/**
 * The serial of a CKD volume; the volume number holds the LSS in its high byte and the volume in
 * its low byte.
 */
public class NIVolumeSerialDescriptorImpl implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * For example, 0x1A05 is volume 0x05 in LSS 0x1A.
   */
  private int volumeNumber;
  private String serial;

  public NIVolumeSerialDescriptorImpl(int volumeNumber,
      String serial) {
    this.volumeNumber = volumeNumber;
    this.serial = serial;
  }

  public int getVolumeNumber() {
    return volumeNumber;
  }

  public String getSerial() {
    return serial;
  }
}
