package com.ibm.storage.ess.ni.application.resource.hardware;

public interface NIDCUPS extends NIHardwareResource {

    public static final int STATE_UNKNOWN = -1;
    public static final int STATE_ONLINE = 0;
    public static final int STATE_SERVICE_REQUIRED_OFFLINE = 3;
    public static final int STATE_SERVICE_IN_PROGRESS = 6;

    public static final int STATE_BATTERY_SERVICE_REQUIRED = 15;
    public static final int STATE_BATTERY_SERVICE_IN_PROGRESS = 16;

    public static final int STATE_POWER_COMMUNICATION_SERVICE_REQUIRED = 17;
    public static final int STATE_POWER_COMMUNICATION_SERVICE_IN_PROGRESS = 18;

    // Epld Status values
    public static final int EPLD_STATE_5S = 15;
    /**
     * EPLD values come from getEPLDState() and are a separate set from the STATE_* codes.
     * EPLD_STATE_5S is 15, the same as STATE_BATTERY_SERVICE_REQUIRED, so the two sets must never
     * be mixed.
     */
    public static final int EPLD_STATE_50S = 60;
    public static final int EPLD_STATE_240S = 250;

    /**
     * Gets a value representing the reason for the last EPLD reset.
     */
    public int getEPLDState();

    /**
     * Gets meaningful string information representing the reason for the last EPLD reset.
     */
    public String getEPLDStateString();
}
