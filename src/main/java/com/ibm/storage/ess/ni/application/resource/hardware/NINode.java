package com.ibm.storage.ess.ni.application.resource.hardware;

public interface NINode extends NIHardwareResource {

    public static final int STATE_UNKNOWN = -1;
    public static final int STATE_ONLINE = 0;
    public static final int STATE_SERVICE_REQUIRED_OFFLINE = 3;
    public static final int STATE_SERVICE_REQUIRED_ONLINE = 2;
    public static final int STATE_SERVICE_IN_PROGRESS = 6;
    public static final int STATE_SERVICE_INITAIALIZING = 5;
    public static final int STATE_INITIALIZING = 10;
    public static final int STATE_CODE_UPDATE_INITIATED = 12;

    // CEC Config ConfigCECs values.
    public static final int PROC_CONFIG_UNDEFINED = 0;
    /**
     * Same numbers as NIStorageSystem's PROC_CONFIG_*, plus DUAL_SIXTEEN_WAY = 4, which that
     * interface has no name for.
     */
    public static final int PROC_CONFIG_DUAL_TWO_WAY = 1;
    public static final int PROC_CONFIG_DUAL_FOUR_WAY = 2;
    public static final int PROC_CONFIG_DUAL_EIGHT_WAY = 3;
    public static final int PROC_CONFIG_DUAL_SIXTEEN_WAY = 4;

    /**
     * Numeric order does not follow the names: POWER7_PLUS is 0 and POWER7 is 1.
     */
    public static final int PROC_TYPE_POWER7_PLUS = 0;
    public static final int PROC_TYPE_POWER7 = 1;
    /**
     * Keep these deprecated values reserved. Reusing 2 or 3 would make stored or reported values
     * ambiguous.
     */
    @Deprecated public static final int PROC_TYPE_POWER8_ENT = 2; // deprecated
    @Deprecated public static final int PROC_TYPE_POWER8_BUSINESS = 3; // deprecated
    public static final int PROC_TYPE_POWER8 = 4;
    public static final int PROC_TYPE_UNDEFINED = -1;

    public static final int STATE_DRIVE_SERVICE_REQUIRED = 19;

    /**
     * Although it has no modifier, an interface field is implicitly public static final, so it is
     * as visible as the others.
     */
    static final int PROC_CORE_COUNT_UNKNOWN = 0;

    /**
     * Gets the Internal Code License Release
     */
    public String getLICRelease();


    /**
     * Gets the Internal Code License Bundle
     */
    public String getLICBundle();

    public int getProcessorType();


    public int getProcessorConfig();

    /**
     * Returns the total node installed system memory in gigabytes
     * 
     * @return total system memory in gigabytes
     */
    public int getTotalMemory();

    /**
     * Return the DC node number 0 - node 0 1 - node 1
     */
    public int getNodeNum();

    /*
     * Gets processor core count
     * 
     * @return processor core count
     */
    public int getProcessorCoreCount();
}
