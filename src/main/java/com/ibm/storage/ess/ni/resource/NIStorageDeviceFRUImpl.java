/*
 * Holds the descriptive and status data of one storage-device field-replaceable unit and exposes
 * it through getters, with setters for a subset of the fields. Two constructors do the actual
 * field setup: one takes a disk identifier, and the other takes enclosure, firmware and encryption
 * data. The two time-stamped constructors delegate to the second one and then set timeIn and
 * timeOut. All four argument-taking constructors, and the no-argument one through the inherited
 * id, tag the FRU identifier with the NIStorageDeviceFRU type. Each setter passes its own name to
 * addChangedMethod before assigning the field. Deserialization rewrites a stored disk class of 0
 * to 1.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIStorageDeviceFRU;
import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIEnclosureID;
import com.ibm.storage.ess.ni.identifiers.NIFRUID;

import java.io.IOException;
import java.io.ObjectInputStream;

public class NIStorageDeviceFRUImpl
  extends NIFRUImpl
  implements NIStorageDeviceFRU
{
  private static final long serialVersionUID = 1L;
  
  protected int diskIdentifier;
  protected int fruEnclNumber;
  protected int deviceAdapterPairID;
  protected int[] interfaceIdentifier;
  protected int diskCapacity;
  protected int diskRPM;
  protected String diskInterfaceType;
  protected int diskInterfaceRate;
  protected int diskUsage;
  /**
   * The -1 default survives only for the no-argument constructor, because every other constructor
   * assigns diskClass explicitly.
   */
  protected int diskClass = -1;
  protected int arraySitePosition;
  protected NIArraySiteID arraySite;
  protected String migrationDiskSerialNumber;
  protected String diskSerialNumber;
  protected String ddmName;
  protected NIEnclosureID enclosureID;
  protected int serviceState;
  protected int dualLoop;
  protected int temperatureStatus;
  protected String timeIn;
  protected String timeOut;
  protected String manufacturer = "";
  /**
   * ddmType keeps this empty string when the diskIdentifier constructor builds the object, since
   * that constructor never assigns it.
   */
  protected String ddmType = "";
  protected String ecLevel;
  protected String firmwareLevel;
  protected boolean isEncryptionSupported;
  protected int diskFormFactor;
  protected int daPairType;
  
  /**
   * This is the only constructor that stores diskIdentifier. Enclosure ID, DDM name, migration
   * serial, times, ecLevel and firmwareLevel are left null. Dual loop, temperature and service
   * state are 0, encryption is false, and form factor and DA pair type are 0.
   */
  public NIStorageDeviceFRUImpl(NIFRUID fruID, String name, int rackNumber, int state, int diskIdentifier, int fruEnclNumber, int deviceAdapterPairID, int[] intInterfaceIdentifier, int diskCapacity, int diskRPM, String diskInterfaceType, int diskInterfaceRate, int diskUsage, int diskClass, int arraySitePosition, NIArraySiteID arraySite, String diskSerialNumber)
  {
    super(fruID, name, rackNumber, state);
    this.diskIdentifier = diskIdentifier;
    this.fruEnclNumber = fruEnclNumber;
    this.deviceAdapterPairID = deviceAdapterPairID;
    // Stores the caller's array reference without copying it, so later changes the caller makes to
    // that array show through getInterfaceIdentifier and toString.
    this.interfaceIdentifier = intInterfaceIdentifier;
    this.diskCapacity = diskCapacity;
    this.diskRPM = diskRPM;
    this.diskInterfaceType = diskInterfaceType;
    this.diskInterfaceRate = diskInterfaceRate;
    this.diskUsage = diskUsage;
    this.diskClass = diskClass;
    this.arraySitePosition = arraySitePosition;
    this.arraySite = arraySite;
    this.diskSerialNumber = diskSerialNumber;
    this.dualLoop = 0;
    this.migrationDiskSerialNumber = null;
    this.temperatureStatus = 0;
    this.serviceState = 0;
    this.ddmName = null;
    this.enclosureID = null;
    this.dualLoop = 0;
    this.temperatureStatus = 0;
    
    this.timeIn = null;
    this.timeOut = null;
    
    // fruID must be non-null here, otherwise a NullPointerException is thrown after super has
    // already run.
    fruID.setType(NIStorageDeviceFRU.class);
  }
  
  /**
   * The central full constructor that both time-stamped constructors delegate to. diskIdentifier
   * is not a parameter and stays 0. Note the parameter order: fruEnclNumber comes before
   * enclosureID, which is the reverse of the delegating constructors.
   */
  public NIStorageDeviceFRUImpl(NIFRUID fruID, String name, int rackNumber, int state, int fruEnclNumber, NIEnclosureID enclosureID, int deviceAdapterPairID, int[] intInterfaceIdentifier, int diskCapacity, int diskRPM, String diskInterfaceType, int diskInterfaceRate, int diskUsage, int clazz, int arraySitePosition, NIArraySiteID arraySite, String diskSerialNumber, int dualLoop, String migrationDiskSerialNumber, int temperatureStatus, int serviceState, String ddmName, String ddmType, String ecLevel, String firmwareLevel, boolean isEncryptionSupported, int diskFormFactor, int daPairType)
  {
    super(fruID, name, rackNumber, state);
    
    this.fruEnclNumber = fruEnclNumber;
    this.enclosureID = enclosureID;
    this.deviceAdapterPairID = deviceAdapterPairID;
    this.interfaceIdentifier = intInterfaceIdentifier;
    this.diskCapacity = diskCapacity;
    this.diskRPM = diskRPM;
    this.diskInterfaceType = diskInterfaceType;
    this.diskInterfaceRate = diskInterfaceRate;
    this.diskUsage = diskUsage;
    this.diskClass = clazz;
    this.arraySitePosition = arraySitePosition;
    this.arraySite = arraySite;
    this.diskSerialNumber = diskSerialNumber;
    this.dualLoop = dualLoop;
    this.migrationDiskSerialNumber = migrationDiskSerialNumber;
    this.temperatureStatus = temperatureStatus;
    this.serviceState = serviceState;
    this.ddmName = ddmName;
    this.ddmType = ddmType;
    this.ecLevel = ecLevel;
    this.firmwareLevel = firmwareLevel;
    
    // Always reset to null here; the delegating constructors fill them in only after this body
    // returns.
    this.timeIn = null;
    this.timeOut = null;
    
    this.isEncryptionSupported = isEncryptionSupported;
    this.diskFormFactor = diskFormFactor;
    this.daPairType = daPairType;
    // The DA pair type overrides the disk class passed in. For example, clazz 2 with daPairType 4
    // ends as diskClass 11, and daPairType 3 gives 10. Any other pair type keeps clazz unchanged.
    if (daPairType == 3) {
      this.diskClass = 10;
    } else if (daPairType == 4) {
      this.diskClass = 11;
    }
    fruID.setType(NIStorageDeviceFRU.class);
  }
  
  /**
   * Relies on the superclass no-argument constructor having already set a non-null id. If it has
   * not, this line throws a NullPointerException.
   */
  public NIStorageDeviceFRUImpl()
  {
    this.id.setType(NIStorageDeviceFRU.class);
  }
  
  /**
   * Delegates with ecLevel and firmwareLevel null, encryption false, form factor -1 and DA pair
   * type 0. Pair type 0 means the passed class is never overridden. timeIn and timeOut are
   * assigned afterwards because the delegate sets them to null.
   */
  public NIStorageDeviceFRUImpl(NIFRUID fruID, String name, int rackNumber, int state, NIEnclosureID enclosureID, int fruEnclNumber, int deviceAdapterPairID, int[] intInterfaceIdentifier, int diskCapacity, int diskRPM, String diskInterfaceType, int diskInterfaceRate, int diskUsage, int clazz, int arraySitePosition, NIArraySiteID arraySite, String diskSerialNumber, int dualLoop, String migrationDiskSerialNumber, int temperatureStatus, int serviceState, String ddmName, String ddmType, String timeIn, String timeOut)
  {
    this(fruID, name, rackNumber, state, fruEnclNumber, enclosureID, deviceAdapterPairID, intInterfaceIdentifier, diskCapacity, diskRPM, diskInterfaceType, diskInterfaceRate, diskUsage, clazz, arraySitePosition, arraySite, diskSerialNumber, dualLoop, migrationDiskSerialNumber, temperatureStatus, serviceState, ddmName, ddmType, null, null, false, -1, 0);
    this.timeIn = timeIn;
    this.timeOut = timeOut;
  }
  
  /**
   * Same as the previous constructor but also forwards ecLevel and firmwareLevel. Encryption is
   * still false, form factor -1 and DA pair type 0.
   */
  public NIStorageDeviceFRUImpl(NIFRUID fruID, String name, int rackNumber, int state, NIEnclosureID enclosureID, int fruEnclNumber, int deviceAdapterPairID, int[] intInterfaceIdentifier, int diskCapacity, int diskRPM, String diskInterfaceType, int diskInterfaceRate, int diskUsage, int clazz, int arraySitePosition, NIArraySiteID arraySite, String diskSerialNumber, int dualLoop, String migrationDiskSerialNumber, int temperatureStatus, int serviceState, String ddmName, String ddmType, String timeIn, String timeOut, String ecLevel, String firmwareLevel)
  {
    this(fruID, name, rackNumber, state, fruEnclNumber, enclosureID, deviceAdapterPairID, intInterfaceIdentifier, diskCapacity, diskRPM, diskInterfaceType, diskInterfaceRate, diskUsage, clazz, arraySitePosition, arraySite, diskSerialNumber, dualLoop, migrationDiskSerialNumber, temperatureStatus, serviceState, ddmName, ddmType, ecLevel, firmwareLevel, false, -1, 0);
    this.timeIn = timeIn;
    this.timeOut = timeOut;
  }
  
  public int getDiskIdentifier()
  {
    return this.diskIdentifier;
  }
  
  /**
   * Returns the value that setFRUEnclosureNumber writes, not anything derived from enclosureID.
   */
  public int getEnclosureNumber()
  {
    return this.fruEnclNumber;
  }
  
  public int getDeviceAdapterPairID()
  {
    return this.deviceAdapterPairID;
  }
  
  public int getDiskCapacity()
  {
    return this.diskCapacity;
  }
  
  public int getDiskRPM()
  {
    return this.diskRPM;
  }
  
  public String getDiskInterfaceType()
  {
    return this.diskInterfaceType;
  }
  
  public int getDiskInterfaceRate()
  {
    return this.diskInterfaceRate;
  }
  
  public int getDiskUsage()
  {
    return this.diskUsage;
  }
  
  public int getArraySitePosition()
  {
    return this.arraySitePosition;
  }
  
  public NIArraySiteID getArraySite()
  {
    return this.arraySite;
  }
  
  public String getMigrationDiskSerialNumber()
  {
    return this.migrationDiskSerialNumber;
  }
  
  public String getDiskSerialNumber()
  {
    return this.diskSerialNumber;
  }
  
  public int getDiskClass()
  {
    return this.diskClass;
  }
  
  public void setDiskIdentifier(int diskIdentifier)
  {
    addChangedMethod("setDiskIdentifier");
    this.diskIdentifier = diskIdentifier;
  }
  
  public void setFRUEnclosureNumber(int fruEnclNumber)
  {
    addChangedMethod("setFRUEnclosureNumber");
    this.fruEnclNumber = fruEnclNumber;
  }
  
  public void setDeviceAdapterPairID(int deviceAdapterPairID)
  {
    addChangedMethod("setDeviceAdapterPairID");
    this.deviceAdapterPairID = deviceAdapterPairID;
  }
  
  public void setDiskCapacity(int diskCapacity)
  {
    addChangedMethod("setDiskCapacity");
    this.diskCapacity = diskCapacity;
  }
  
  public void setDiskRPM(int diskRPM)
  {
    addChangedMethod("setDiskRPM");
    this.diskRPM = diskRPM;
  }
  
  public void setDiskInterfaceType(String diskInterfaceType)
  {
    addChangedMethod("setDiskInterfaceType");
    this.diskInterfaceType = diskInterfaceType;
  }
  
  public void setDiskInterfaceRate(int diskInterfaceRate)
  {
    addChangedMethod("setDiskInterfaceRate");
    this.diskInterfaceRate = diskInterfaceRate;
  }
  
  public void setDiskUsage(int diskUsage)
  {
    addChangedMethod("setDiskUsage");
    this.diskUsage = diskUsage;
  }
  
  /**
   * A class set here is not adjusted for daPairType; that mapping happens only in the full
   * constructor.
   */
  public void setDiskClass(int diskClass)
  {
    addChangedMethod("setDiskClass");
    this.diskClass = diskClass;
  }
  
  public void setArraySitePosition(int arraySitePosition)
  {
    addChangedMethod("setArraySitePosition");
    this.arraySitePosition = arraySitePosition;
  }
  
  public void setArraySite(NIArraySiteID arraySiteID)
  {
    addChangedMethod("setArraySite");
    this.arraySite = arraySiteID;
  }
  
  public void setMigrationDiskSerialNumber(String migrationDiskSerialNumber)
  {
    addChangedMethod("setMigrationDiskSerialNumber");
    this.migrationDiskSerialNumber = migrationDiskSerialNumber;
  }
  
  public void setDiskSerialNumber(String diskSerialNumber)
  {
    addChangedMethod("setDiskSerialNumber");
    this.diskSerialNumber = diskSerialNumber;
  }
  
  /**
   * Returns the stored array itself, so callers that modify it change this object's state without
   * any addChangedMethod record.
   */
  public int[] getInterfaceIdentifier()
  {
    return this.interfaceIdentifier;
  }
  
  public String getDdmName()
  {
    return this.ddmName;
  }
  
  public int getServiceState()
  {
    return this.serviceState;
  }
  
  public void setDdmName(String ddmName)
  {
    addChangedMethod("setDdmName");
    this.ddmName = ddmName;
  }
  
  public void setServiceState(int state)
  {
    addChangedMethod("setServiceState");
    this.serviceState = state;
  }
  
  public NIEnclosureID getEnclosureID()
  {
    return this.enclosureID;
  }
  
  public void setEnclosureID(NIEnclosureID enclosureID)
  {
    addChangedMethod("setEnclosureID");
    this.enclosureID = enclosureID;
  }
  
  public int getDualLoop()
  {
    return this.dualLoop;
  }
  
  public void setDualLoop(int dualLoop)
  {
    addChangedMethod("setDualLoop");
    this.dualLoop = dualLoop;
  }
  
  public void setTemperatureStatus(int status)
  {
    addChangedMethod("setTemperatureStatus");
    this.temperatureStatus = status;
  }
  
  public String getTimeIn()
  {
    return this.timeIn;
  }
  
  public String getTimeOut()
  {
    return this.timeOut;
  }
  
  public String getDDMType()
  {
    return this.ddmType;
  }
  
  /**
   * Reads the part number from the inherited FRU identifier rather than from a field of this
   * class.
   */
  public String getPartNumber()
  {
    return this.id.getPartNumber();
  }
  
  public String getECLevel()
  {
    return this.ecLevel;
  }
  
  public String getFirmwareLevel()
  {
    return this.firmwareLevel;
  }
  
  /**
   * Runs only during Java deserialization, after defaultReadObject has restored all fields from
   * the stream. A restored diskClass of 0 becomes 1; other values, including -1, are kept as read.
   */
  private void readObject(ObjectInputStream inputStream)
    throws IOException, ClassNotFoundException
  {
    inputStream.defaultReadObject();
    if (this.diskClass == 0) {
      this.diskClass = 1;
    }
  }
  
  public boolean isDiskEncryptionSupported()
  {
    return this.isEncryptionSupported;
  }
  
  public int getDiskFormFactor()
  {
    return this.diskFormFactor;
  }
  
  public int getDAPairType()
  {
    return this.daPairType;
  }
  
  /**
   * Produces a single-line dump of every field except name, manufacturer and the changed-method
   * record.
   */
  public String toString()
  {
    // The array is formatted by hand. For example, {3, 7, 9} becomes "[3, 7, 9]", an empty array
    // becomes "[]", and a null array prints as "null".
    String interfaceIdentifierString = null;
    if (this.interfaceIdentifier != null)
    {
      StringBuffer interfaceIdentifierStringBuffer = new StringBuffer();
      interfaceIdentifierStringBuffer.append("[");
      // Appends every element except the last one with a trailing separator. The length check
      // below prevents indexing -1 on an empty array.
      for (int i = 0; i < this.interfaceIdentifier.length - 1; i++) {
        interfaceIdentifierStringBuffer.append(this.interfaceIdentifier[i] + ", ");
      }
      if (this.interfaceIdentifier.length != 0) {
        interfaceIdentifierStringBuffer.append(this.interfaceIdentifier[(this.interfaceIdentifier.length - 1)]);
      }
      interfaceIdentifierStringBuffer.append("]");
      interfaceIdentifierString = interfaceIdentifierStringBuffer.toString();
    }
    StringBuffer buffer = new StringBuffer("NIStorageDeviceFRU: [");
    
    buffer.append("id = " + this.id + ", ");
    buffer.append("rackNumber = " + this.rackNumber + ", ");
    buffer.append("state = " + this.state + ", ");
    buffer.append("diskIdentifier = " + this.diskIdentifier + ", ");
    buffer.append("fruEnclNumber = " + this.fruEnclNumber + ", ");
    buffer.append("deviceAdapterPairID = " + this.deviceAdapterPairID + ", ");
    buffer.append("interfaceIdentifier = " + interfaceIdentifierString + ", ");
    buffer.append("diskCapacity = " + this.diskCapacity + ", ");
    buffer.append("diskRPM = " + this.diskRPM + ", ");
    buffer.append("diskInterfaceType = " + this.diskInterfaceType + ", ");
    buffer.append("diskInterfaceRate = " + this.diskInterfaceRate + ", ");
    buffer.append("diskUsage = " + this.diskUsage + ", ");
    buffer.append("diskClass = " + this.diskClass + ", ");
    buffer.append("arraySitePosition = " + this.arraySitePosition + ", ");
    buffer.append("arraySite = " + this.arraySite + ", ");
    buffer.append("migrationDiskSerialNumber = " + this.migrationDiskSerialNumber + ", ");
    buffer.append("diskSerialNumber = " + this.diskSerialNumber + ", ");
    buffer.append("ddmName = " + this.ddmName + ", ");
    buffer.append("enclosureID = " + this.enclosureID + ", ");
    buffer.append("serviceState = " + this.serviceState + ", ");
    buffer.append("dualLoop = " + this.dualLoop + ", ");
    buffer.append("temperatureStatus = " + this.temperatureStatus + ", ");
    buffer.append("timeIn = " + this.timeIn + ", ");
    buffer.append("timeOut = " + this.timeOut + ", ");
    buffer.append("ddmType = " + this.ddmType + ", ");
    buffer.append("ecLevel = " + this.ecLevel + ", ");
    buffer.append("firmwareLevel = " + this.firmwareLevel + ", ");
    buffer.append("isEncryptionSupported = " + this.isEncryptionSupported + ",");
    buffer.append("diskFormFactor = " + this.diskFormFactor + ", ");
    buffer.append("daPairType = " + this.daPairType + "]");
    
    return buffer.toString();
  }
}
