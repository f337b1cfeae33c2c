/*
 * Read-only contract for a whole storage system as a hardware resource. It covers identity
 * strings, code levels, processor and memory figures, power settings and timestamps, plus a link
 * to a peer system given only by ID. Most values are plain int codes that callers check against
 * the constant groups declared here.
 */
package com.ibm.storage.ess.ni.application.resource.hardware;

import com.ibm.storage.ess.ni.identifiers.hardware.NIStorageSystemID;

import java.util.Calendar;

public interface NIStorageSystem extends NIHardwareResource {
    /**
     * Processor configuration codes run from 0 to 3, and 0 means undefined rather than a real
     * layout.
     */
    public static final int PROC_CONFIG_UNDEFINED = 0;
    public static final int PROC_CONFIG_DUAL_TWO_WAY = 1;
    public static final int PROC_CONFIG_DUAL_FOUR_WAY = 2;
    public static final int PROC_CONFIG_DUAL_EIGHT_WAY = 3;

    public static final int POWER_CONTROL_MODE_MANUAL = 0;
    public static final int POWER_CONTROL_MODE_AUTOMATIC = 1;
    public static final int POWER_CONTROL_MODE_ZSERIES = 2;
    public static final int POWER_CONTROL_MODE_LOCAL = 3;

    /**
     * Only one processor type is named besides -1, which marks an undefined type.
     */
    public static final int PROC_TYPE_POWER7_PLUS = 0;
    public static final int PROC_TYPE_UNDEFINED = -1;

    /**
     * Hardware version codes are consecutive from 0 to 6.
     */
    public static final int HARDWARE_VERSION_DS8870 = 0;
    public static final int HARDWARE_VERSION_DS8880 = 1;
    public static final int HARDWARE_VERSION_DS8882 = 2;
    public static final int HARDWARE_VERSION_DS8884 = 3;
    public static final int HARDWARE_VERSION_DS8884v = 4;
    public static final int HARDWARE_VERSION_DS8886 = 5;
    public static final int HARDWARE_VERSION_DS8888 = 6;

    /**
     * The power-down codes are out of order, with powering down at 8 and powered down at 14, so
     * test each named constant, or HW_STATE_POWER_OFF, rather than a numeric range.
     */
    public static final int STATE_ONLINE = 0;
    public static final int STATE_SERVICE_REQUIRED_OFFLINE = 3;
    public static final int STATE_SERVICE_REQUIRED_ONLINE = 2;
    public static final int STATE_SERVICE_REQUIRED_INSTALL = 5;
    public static final int STATE_SERVICE_IN_PROGRESS = 6;
    public static final int STATE_POWERING_UP = 7;
    public static final int STATE_POWERED_DOWN = 14;
    public static final int STATE_POWERING_DOWN = 8;

    public static final int HW_STATE_POWER_OFF = 9; // Indicates STATE_POWERING_DOWN or STATE_POWERED_DOWN

    // Power or cooling resources not redundant.
    public static final int HW_STATE_SERVICE_REQUIRED_REDUNDANCY_LOSS = 11;

    public static final int INPUT_POWER_THREE_PHASE = 0;
    public static final int INPUT_POWER_SINGLE_PHASE = 1;

    public String getName();

    public int getHardWare();

    public String getLICRelease();

    public String getLICBundle();

    public String getModel();

    public String getType();

    public long getWWNN();

    public int getProcessorType();

    public int getProcessorConfig();

    /**
     * Returns the total dc installed system memory in gigabytes
     * 
     * @return total system memory in gigabytes
     */
    public int getTotalMemory();

    /**
     * Return the total number of storage servers
     */
    public int getStorageCapacity();

    /**
     * Return the power control mode represented as an integer. 0 = user manual 1 = user automatic 2 = ZOS 3 = local
     */
    public int getPowerControlMode();

    /**
     * Gives the peer only as an NIStorageSystemID, not as an NIStorageSystem.
     */
    public NIStorageSystemID getPeer();

    /**
     * Both this and getInstallTime return java.util.Calendar, which carries a time zone together
     * with the instant.
     */
    public Calendar getLastPowerUpTime();

    public Calendar getInstallTime();

    public int getInputPowerPhase();
}
