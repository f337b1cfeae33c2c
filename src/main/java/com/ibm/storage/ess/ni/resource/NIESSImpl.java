/*
 * Stores the configuration and status values of one ESS resource. A chain of overloaded
 * constructors fills it, and getters read it back. Shorter constructors fill the missing values
 * with fixed defaults and delegate down to the 28-parameter constructor, which calls super() and
 * assigns the core fields. Wider constructors then assign the fields that constructor leaves out:
 * iSeriesSN, the four attribute arrays and the RAID-5 large-capacity status. Only some fields have
 * setters, and each of those except setID passes its own method name to addChangedMethod before
 * storing the value. toString renders every field, the arrays included, as one bracketed line;
 * arrays are kept and returned by reference.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.option.config.NIESSState;

public class NIESSImpl extends NIResourceImpl implements NIESS {

    private static final long serialVersionUID = 1L;

    /**
     * Typed as NIESSID, although getID and setID exchange it as the wider NIResourceID; setID
     * casts on the way in.
     */
    protected NIESSID id;

    protected String userName;

    protected String userDescription;

    protected boolean limitEssNetCS;

    protected boolean essNetCSEnabled;

    protected NIVolumeGroupID allowedEssNetCS;

    protected NIESSState requestedState;

    protected NIESSState state;

    protected String model;

    protected String iSeriesSN;
    
    protected int nvsMemory;
    
    protected int cacheMemory;
    
    protected int processorMemory;
    
    /**
     * Private, so subclasses cannot reach it, and no setter exists; only the 28-parameter
     * constructor assigns it, so it stays 0 through the 9- and 12-argument constructors and the
     * no-argument one.
     */
    private int numEncryptionGroupsSupported;
    
    /**
     * Held by reference exactly as passed in; getEncryptionGroupStates hands out the same array,
     * so writes through either reference reach this object.
     */
    private int[] encryptionGroupsStates;
    
    /**
     * Like the failed-PKR table below, it is assigned only by the 28-parameter constructor. The
     * 30- and 31-parameter paths pass null here, so only the 29-, 33- and 34-parameter
     * constructors can give it a value.
     */
    private String[][] encryptionGroupsLastSuccessfulPKR;
    
    private String[][] encryptionGroupsLastFailedPKR;
    
    protected boolean isHostPrecheckEnabled;

    /**
     * The = 0 initializers on this and the other int fields run only in constructors that call
     * super() directly, before their assignments, so they stay visible only when the no-argument
     * constructor is used.
     */
    protected int smartTierMonitoringMode = 0;

    protected int smartTierMode = 0;

    /**
     * Unlike the other modes, the 12-argument constructor passes 1 here rather than 0; only the
     * no-argument constructor leaves the initializer's 0 in place.
     */
    protected int ioPriorityManagementMode = 0;

    protected int tritonMode = 0;

    protected int etMirrorCoordinationMode = 0;

    protected String bundle;

    protected int ssdRaid10ArraySwitchStatus = 0;

    protected int nearlineRaid10ArraySwitchStatus = 0;

    protected int ssdRaid6ArraySwitchStatus = 0;

    protected int spaceReservationMode = 0;

    protected int allocationOrderMode = 0;

    /**
     * Assigned only by the 31- and 34-parameter constructors, after their delegated call returns;
     * every other constructor leaves it at 0.
     */
    protected int raid5ArrayLargeCapacitySwitchStatus = 0;

    /**
     * The four attribute arrays are assigned only by the 30- and 33-parameter constructors and by
     * the 31- and 34-parameter ones that delegate to them; toString skips any of them that is
     * null.
     */
    private String[] mchAttributes;

    private String[] mczsAttributes;

    private String[] mcbcAttributes;
    
    private String[] mcbcaAttributes;
    
    /**
     * Delegates with all three memory sizes set to 0; every other value takes the 12-argument
     * constructor's defaults.
     */
    public NIESSImpl(NIESSID id, String userName, String userDescription, boolean limitEssNetCS, 
            boolean essNetCSEnabled, NIVolumeGroupID allowedEssNetCS, NIESSState requestedState, 
            NIESSState state, String model){
        this(id, userName, userDescription, limitEssNetCS, essNetCSEnabled, allowedEssNetCS, 
                requestedState, state, model, 0, 0, 0);
    }
    
    public NIESSImpl(NIESSID id, String userName, String userDescription, boolean limitEssNetCS, boolean essNetCSEnabled, 
            NIVolumeGroupID allowedEssNetCS, NIESSState requestedState, NIESSState state, String model, int nvsMemory, 
            int cacheMemory, int processorMemory){
        // Fixed defaults by position: no encryption groups, null states, host precheck off,
        // smartTierMode and smartTierMonitoringMode 0, ioPriorityManagementMode 1, remaining modes
        // and switch statuses 0, null bundle and attribute arrays, RAID-5 status 0. The path runs
        // through the 31-, 30- and 28-parameter constructors, so iSeriesSN and both PKR tables
        // stay null.
        this(id, userName, userDescription, limitEssNetCS, essNetCSEnabled, allowedEssNetCS, 
                requestedState, state, model, nvsMemory, cacheMemory, processorMemory, 0, null, false, 0, 0, 1, 0, 0, 
                null, 0, 0, 0, 0, 0, null, null, null, null, 0);
    }

    /**
     * Parameters are positional and smartTierMode comes before smartTierMonitoringMode, the
     * reverse of the field declarations, so callers must keep that order. iSeriesSN is never
     * assigned on this path and stays null.
     */
    public NIESSImpl(NIESSID id, String userName, String userDescription, boolean limitEssNetCS, boolean essNetCSEnabled, 
            NIVolumeGroupID allowedEssNetCS, NIESSState requestedState, NIESSState state, String model, int nvsMemory, 
            int cacheMemory, int processorMemory, int numEncryptionGroupsSupported, int[] encryptionGroupsStates, 
            boolean isHostPrecheckEnabled, int smartTierMode, int smartTierMonitoringMode, int ioPriorityManagementMode , 
            int tritonMode, int etMirrorCoordinationMode, String bundle, int ssdRaid10ArraySwitchStatus, 
            int nearlineRaid10ArraySwitchStatus, int ssdRaid6ArraySwitchStatus, int spaceReservationMode, 
            int allocationOrderMode, String[] mchAttributes, String[] mczsAttributes, String[] mcbcAttributes, 
            String[] mcbcaAttributes) {
        // Both PKR tables are passed as null, cast to String[][], because this constructor takes
        // no PKR arguments.
        this(id, userName, userDescription, limitEssNetCS, essNetCSEnabled, allowedEssNetCS, requestedState, 
                state, model, nvsMemory, cacheMemory, processorMemory, numEncryptionGroupsSupported, 
                encryptionGroupsStates, isHostPrecheckEnabled, smartTierMode, smartTierMonitoringMode, 
                ioPriorityManagementMode, tritonMode, etMirrorCoordinationMode, bundle, ssdRaid10ArraySwitchStatus, 
                nearlineRaid10ArraySwitchStatus, ssdRaid6ArraySwitchStatus, (String[][])null, (String[][])null,
                spaceReservationMode, allocationOrderMode);
        // These four assignments must follow the delegated call, since Java requires this(...)
        // first and the 28-parameter constructor never touches these arrays.
        this.mchAttributes = mchAttributes;
        this.mczsAttributes = mczsAttributes;
        this.mcbcAttributes = mcbcAttributes;
        this.mcbcaAttributes = mcbcaAttributes;
    }
    
    /**
     * Builds everything through the 30-parameter constructor, then sets
     * raid5ArrayLargeCapacitySwitchStatus, the one field that path leaves at 0.
     */
    public NIESSImpl(NIESSID id, String userName, String userDescription, boolean limitEssNetCS, boolean essNetCSEnabled, 
            NIVolumeGroupID allowedEssNetCS, NIESSState requestedState, NIESSState state, String model, int nvsMemory, 
            int cacheMemory, int processorMemory, int numEncryptionGroupsSupported, int[] encryptionGroupsStates, 
            boolean isHostPrecheckEnabled, int smartTierMode, int smartTierMonitoringMode, int ioPriorityManagementMode , 
            int tritonMode, int etMirrorCoordinationMode, String bundle, int ssdRaid10ArraySwitchStatus, 
            int nearlineRaid10ArraySwitchStatus, int ssdRaid6ArraySwitchStatus, int spaceReservationMode, 
            int allocationOrderMode, String[] mchAttributes, String[] mczsAttributes, String[] mcbcAttributes,
            String[] mcbcaAttributes, int raid5ArrayLargeCapacitySwitchStatus) {
        this(id, userName, userDescription, limitEssNetCS, essNetCSEnabled, allowedEssNetCS, requestedState, 
                state, model, nvsMemory, cacheMemory, processorMemory, numEncryptionGroupsSupported, 
                encryptionGroupsStates, isHostPrecheckEnabled, smartTierMode, smartTierMonitoringMode, 
                ioPriorityManagementMode, tritonMode, etMirrorCoordinationMode, bundle, ssdRaid10ArraySwitchStatus, 
                nearlineRaid10ArraySwitchStatus, ssdRaid6ArraySwitchStatus, spaceReservationMode, 
                allocationOrderMode, mchAttributes, mczsAttributes, mcbcAttributes, mcbcaAttributes);
        this.raid5ArrayLargeCapacitySwitchStatus = raid5ArrayLargeCapacitySwitchStatus;
    }

    /**
     * Same core as the 28-parameter constructor plus iSeriesSN, which sits between the PKR tables
     * and spaceReservationMode in the argument list; the attribute arrays stay null and the RAID-5
     * status 0.
     */
    public NIESSImpl(NIESSID id, String userName, String userDescription, boolean limitEssNetCS, boolean essNetCSEnabled, 
            NIVolumeGroupID allowedEssNetCS, NIESSState requestedState, NIESSState state, String model, int nvsMemory, 
            int cacheMemory, int processorMemory, int numEncryptionGroupsSupported, int[] encryptionGroupsStates, 
            boolean isHostPrecheckEnabled, int smartTierMode, int smartTierMonitoringMode, int ioPriorityManagementMode , 
            int tritonMode, int etMirrorCoordinationMode, String bundle, int ssdRaid10ArraySwitchStatus, 
            int nearlineRaid10ArraySwitchStatus, int ssdRaid6ArraySwitchStatus, 
            String[][] encryptionGroupsLastSuccessfulPKR, String[][] encryptionGroupsLastFailedPKR, 
            String iSeriesSN, int spaceReservationMode, int allocationOrderMode) {
        this(id, userName, userDescription, limitEssNetCS, essNetCSEnabled, allowedEssNetCS, requestedState, 
                state, model, nvsMemory, cacheMemory, processorMemory, numEncryptionGroupsSupported, 
                encryptionGroupsStates, isHostPrecheckEnabled, smartTierMode, smartTierMonitoringMode, 
                ioPriorityManagementMode, tritonMode, etMirrorCoordinationMode, bundle, ssdRaid10ArraySwitchStatus, 
                nearlineRaid10ArraySwitchStatus, ssdRaid6ArraySwitchStatus, encryptionGroupsLastSuccessfulPKR, 
                encryptionGroupsLastFailedPKR, spaceReservationMode, allocationOrderMode);
        this.iSeriesSN = iSeriesSN;
    }

    /**
     * Adds iSeriesSN and the four attribute arrays on top of the 28-parameter constructor; unlike
     * the 30-parameter form, the PKR tables here come from the caller.
     */
    public NIESSImpl(NIESSID id, String userName, String userDescription, boolean limitEssNetCS, boolean essNetCSEnabled, 
            NIVolumeGroupID allowedEssNetCS, NIESSState requestedState, NIESSState state, String model, int nvsMemory, 
            int cacheMemory, int processorMemory, int numEncryptionGroupsSupported, int[] encryptionGroupsStates, 
            boolean isHostPrecheckEnabled, int smartTierMode, int smartTierMonitoringMode, int ioPriorityManagementMode , 
            int tritonMode, int etMirrorCoordinationMode, String bundle, int ssdRaid10ArraySwitchStatus, 
            int nearlineRaid10ArraySwitchStatus, int ssdRaid6ArraySwitchStatus, 
            String[][] encryptionGroupsLastSuccessfulPKR, String[][] encryptionGroupsLastFailedPKR, 
            String iSeriesSN, int spaceReservationMode, int allocationOrderMode, String[] mchAttributes, 
            String[] mczsAttributes, String[] mcbcAttributes, String[] mcbcaAttributes) {
        this(id, userName, userDescription, limitEssNetCS, essNetCSEnabled, allowedEssNetCS, requestedState, 
                state, model, nvsMemory, cacheMemory, processorMemory, numEncryptionGroupsSupported, 
                encryptionGroupsStates, isHostPrecheckEnabled, smartTierMode, smartTierMonitoringMode, 
                ioPriorityManagementMode, tritonMode, etMirrorCoordinationMode, bundle, ssdRaid10ArraySwitchStatus, 
                nearlineRaid10ArraySwitchStatus, ssdRaid6ArraySwitchStatus, encryptionGroupsLastSuccessfulPKR, 
                encryptionGroupsLastFailedPKR, spaceReservationMode, allocationOrderMode);
        this.iSeriesSN = iSeriesSN;
        this.mchAttributes = mchAttributes;
        this.mczsAttributes = mczsAttributes;
        this.mcbcAttributes = mcbcAttributes;
        this.mcbcaAttributes = mcbcaAttributes;
    }

    /**
     * Widest form: delegates to the 33-parameter constructor, then sets the RAID-5 large-capacity
     * status. For example, passing 2 as the last argument makes
     * getRaid5ArrayLargeCapacitySwitchStatus() return 2, while every other value follows the
     * 33-parameter path.
     */
    public NIESSImpl(NIESSID id, String userName, String userDescription, boolean limitEssNetCS, boolean essNetCSEnabled, 
            NIVolumeGroupID allowedEssNetCS, NIESSState requestedState, NIESSState state, String model, int nvsMemory, 
            int cacheMemory, int processorMemory, int numEncryptionGroupsSupported, int[] encryptionGroupsStates, 
            boolean isHostPrecheckEnabled, int smartTierMode, int smartTierMonitoringMode, int ioPriorityManagementMode , 
            int tritonMode, int etMirrorCoordinationMode, String bundle, int ssdRaid10ArraySwitchStatus, 
            int nearlineRaid10ArraySwitchStatus, int ssdRaid6ArraySwitchStatus, 
            String[][] encryptionGroupsLastSuccessfulPKR, String[][] encryptionGroupsLastFailedPKR, 
            String iSeriesSN, int spaceReservationMode, int allocationOrderMode, String[] mchAttributes, 
            String[] mczsAttributes, String[] mcbcAttributes, String[] mcbcaAttributes, 
            int raid5ArrayLargeCapacitySwitchStatus) {
        this(id, userName, userDescription, limitEssNetCS, essNetCSEnabled, allowedEssNetCS, requestedState, 
                state, model, nvsMemory, cacheMemory, processorMemory, numEncryptionGroupsSupported, 
                encryptionGroupsStates, isHostPrecheckEnabled, smartTierMode, smartTierMonitoringMode, 
                ioPriorityManagementMode, tritonMode, etMirrorCoordinationMode, bundle, ssdRaid10ArraySwitchStatus, 
                nearlineRaid10ArraySwitchStatus, ssdRaid6ArraySwitchStatus, encryptionGroupsLastSuccessfulPKR, 
                encryptionGroupsLastFailedPKR, iSeriesSN, spaceReservationMode, allocationOrderMode, mchAttributes, 
                mczsAttributes, mcbcAttributes, mcbcaAttributes);
        this.raid5ArrayLargeCapacitySwitchStatus = raid5ArrayLargeCapacitySwitchStatus;
    }

    /**
     * End of every populated constructor chain and, apart from the no-argument constructor, the
     * only one calling super() directly. It assigns 28 fields but not iSeriesSN, the four
     * attribute arrays or the RAID-5 status, which the wider constructors set after it returns.
     */
    public NIESSImpl(NIESSID id, String userName, String userDescription, boolean limitEssNetCS, 
            boolean essNetCSEnabled, NIVolumeGroupID allowedEssNetCS, NIESSState requestedState, NIESSState state, 
            String model, int nvsMemory, int cacheMemory, int processorMemory, int numEncryptionGroupsSupported, 
            int[] encryptionGroupsStates, boolean isHostPrecheckEnabled, int smartTierMode, int smartTierMonitoringMode, 
            int ioPriorityManagementMode , int tritonMode, int etMirrorCoordinationMode, String bundle, 
            int ssdRaid10ArraySwitchStatus, int nearlineRaid10ArraySwitchStatus, int ssdRaid6ArraySwitchStatus, 
            String[][] encryptionGroupsLastSuccessfulPKR, String[][] encryptionGroupsLastFailedPKR, 
            int spaceReservationMode, int allocationOrderMode) {
        super();
        this.id = id;
        this.userName = userName;
        this.userDescription = userDescription;
        this.limitEssNetCS = limitEssNetCS;
        this.essNetCSEnabled = essNetCSEnabled;
        this.allowedEssNetCS = allowedEssNetCS;
        this.requestedState = requestedState;
        this.state = state;
        this.model = model;
        this.nvsMemory = nvsMemory;
        this.cacheMemory = cacheMemory;
        this.processorMemory = processorMemory;
        this.numEncryptionGroupsSupported = numEncryptionGroupsSupported;
        this.encryptionGroupsStates = encryptionGroupsStates;
        this.isHostPrecheckEnabled = isHostPrecheckEnabled;
        this.smartTierMode = smartTierMode;
        this.smartTierMonitoringMode = smartTierMonitoringMode;
        this.ioPriorityManagementMode = ioPriorityManagementMode;
        this.tritonMode = tritonMode;
        this.etMirrorCoordinationMode = etMirrorCoordinationMode;
        this.bundle = bundle;
        this.ssdRaid10ArraySwitchStatus = ssdRaid10ArraySwitchStatus;
        this.nearlineRaid10ArraySwitchStatus = nearlineRaid10ArraySwitchStatus;
        this.ssdRaid6ArraySwitchStatus = ssdRaid6ArraySwitchStatus;
        // The PKR tables are stored by reference and may be null; they have no setter, so this is
        // the only place a populated object receives them.
        this.encryptionGroupsLastSuccessfulPKR = encryptionGroupsLastSuccessfulPKR;
        this.encryptionGroupsLastFailedPKR = encryptionGroupsLastFailedPKR;
        this.spaceReservationMode = spaceReservationMode;
        this.allocationOrderMode = allocationOrderMode;
    }

    /**
     * Leaves references null, booleans false and ints 0. Afterwards only the setters and setID can
     * change fields, so fields without a setter in this class keep these defaults.
     */
    public NIESSImpl() {
        super();
    }

    /**
     * Returns the stored NIESSID under its wider NIResourceID type, or null if nothing set it.
     */
    public NIResourceID getID() {
        return this.id;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getUserDescription() {
        return this.userDescription;
    }

    public boolean isEssNetCSEnabled() {
        return this.essNetCSEnabled;
    }

    public boolean isLimitEssNetCS() {
        return this.limitEssNetCS;
    }

    public NIVolumeGroupID getAllowedEssNetCS() {
        return this.allowedEssNetCS;
    }

    public NIESSState getRequestedState() {
        return this.requestedState;
    }

    public NIESSState getState() {
        return this.state;
    }

    /**
     * Unlike the other setters in this class, it does not call addChangedMethod.
     */
    public void setID(NIResourceID id) {
        // The cast throws ClassCastException if id is some other NIResourceID type; null passes
        // through unchanged.
        this.id = (NIESSID) id;
    }

    public void setUserName(String userName) {
        // Each setter below follows this pattern, passing its own method name as a literal before
        // the assignment; keep the literal in step when renaming a setter.
        addChangedMethod("setUserName");
        this.userName = userName;
    }

    public void setUserDescription(String userDescription) {
        addChangedMethod("setUserDescription");
        this.userDescription = userDescription;
    }

    public void setEssNetCSEnabled(boolean essNetCSEnabled) {
        addChangedMethod("setEssNetCSEnabled");
        this.essNetCSEnabled = essNetCSEnabled;
    }

    public void setLimitEssNetCS(boolean limitEssNetCS) {
        addChangedMethod("setLimitEssNetCS");
        this.limitEssNetCS = limitEssNetCS;
    }

    public void setAllowedEssNetCS(NIVolumeGroupID allowedEssNetCS) {
        addChangedMethod("setAllowedEssNetCS");
        this.allowedEssNetCS = allowedEssNetCS;
    }

    public void setRequestedState(NIESSState requestedState) {
        addChangedMethod("setRequestedState");
        this.requestedState = requestedState;
    }

    public void setState(NIESSState state) {
        addChangedMethod("setState");
        this.state = state;
    }
    
    public void setSmartTierMode(int smartTierMode) {
        addChangedMethod("setSmartTierMode");
        this.smartTierMode = smartTierMode;
    }
    
    public void setSmartTierMonitoringMode(int smartTierMonitoringMode) {
        addChangedMethod("setSmartTierMonitoringMode");
        this.smartTierMonitoringMode = smartTierMonitoringMode;
    }

    public void setIoPriorityManagementMode(int ioPriorityManagementMode) {
        addChangedMethod("setIoPriorityManagementMode");
        this.ioPriorityManagementMode = ioPriorityManagementMode;
    }

    public void setTritonMode(int tritonMode) {
        addChangedMethod("setTritonMode");
        this.tritonMode = tritonMode;
    }

    /**
     * The method and the recorded name say MirrorCoordinationMode, while the field and its
     * toString label say etMirrorCoordinationMode.
     */
    public void setMirrorCoordinationMode(int etMirrorCoordinationMode) {
        addChangedMethod("setMirrorCoordinationMode");
        this.etMirrorCoordinationMode = etMirrorCoordinationMode;
    }

    public void setSpaceReservationMode(int spaceReservationMode) {
        addChangedMethod("setSpaceReservationMode");
        this.spaceReservationMode = spaceReservationMode;
    }

    public void setAllocationOrderMode(int allocationOrderMode) {
        addChangedMethod("setAllocationOrderMode");
        this.allocationOrderMode = allocationOrderMode;
    }

    /**
     * model has no setter in this class, so after construction it keeps whatever the constructor
     * received.
     */
    public String getModel() {
        return this.model;
    }
    
    /**
     * iSeriesSN is set by the 29-, 33- and 34-parameter constructors or by the setter below;
     * otherwise it returns null.
     */
    public String getiSeriesSerialNumber() {
        return this.iSeriesSN;
    }

    public void setiSeriesSerialNumber(String iSeriesSN) {
        addChangedMethod("setiSeriesSerialNumber");
        this.iSeriesSN = iSeriesSN;
    }

    /**
     * The three memory sizes come only from constructors; the 9-argument constructor and the
     * no-argument one leave them at 0.
     */
    public int getNVSMemory() {
        return this.nvsMemory;
    }

    public int getCacheMemory() {
        return this.cacheMemory;
    }

    public int getProcessorMemory() {
        return this.processorMemory;
    }

    public int getNumberOfEncryptionGroupsSupported() {
        return this.numEncryptionGroupsSupported;
    }

    /**
     * Returns the stored array itself, not a copy; it is null when the 9- or 12-argument
     * constructor built the object.
     */
    public int[] getEncryptionGroupStates() {
        return this.encryptionGroupsStates;
    }

    /**
     * Same reference behaviour as above; rows inside the table may be null, which toString prints
     * as { null }.
     */
    public String[][] getEncryptionGroupsLastSuccessfulPKR() {
        return this.encryptionGroupsLastSuccessfulPKR;
    }

    public String[][] getEncryptionGroupsLastFailedPKR() {
        return this.encryptionGroupsLastFailedPKR;
    }
    
    /**
     * The field shares its getter's name and has no setter; it is false unless a constructor with
     * a host precheck argument received true.
     */
    public boolean isHostPrecheckEnabled() {
        return this.isHostPrecheckEnabled;
    }

    public int getSmartTierMode() {
        return this.smartTierMode;
    }

    public int getSmartTierMonitoringMode() {
        return this.smartTierMonitoringMode;
    }

    public int getIoPriorityManagementMode() {
        return this.ioPriorityManagementMode;
    }

    public int getTritonMode() {
        return this.tritonMode;
    }

    public int getMirrorCoordinationMode() {
        return this.etMirrorCoordinationMode;
    }

    /**
     * Exposes the bundle field; toString labels it bundleVersion to match this getter rather than
     * the field.
     */
    public String getBundleVersion() {
        return this.bundle;
    }

    /**
     * The switch statuses have no setters in this class and change only through constructors.
     */
    public int getSSDRaid10ArraySwitchStatus() {
        return this.ssdRaid10ArraySwitchStatus;
    }

    public int getNearlineRaid10ArraySwitchStatus() {
        return this.nearlineRaid10ArraySwitchStatus;
    }

    public int getSSDRaid6ArraySwitchStatus() {
        return this.ssdRaid6ArraySwitchStatus;
    }

    /**
     * spaceReservationMode and allocationOrderMode are among the few int values that also have
     * setters, each recorded through addChangedMethod.
     */
    public int getSpaceReservationMode() {
        return this.spaceReservationMode;
    }

    public int getAllocationOrderMode() {
        return this.allocationOrderMode;
    }
    
    /**
     * Builds one line of the form NIESS: [name = value, ...], closing with the RAID-5 status, a
     * bracket and a trailing space. Scalar fields are joined with string concatenation, so null
     * references print as the text null.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer("NIESS: [");
        buffer.append("id = " + this.id + ", ");
        buffer.append("userName = " + this.userName + ", ");
        buffer.append("userDescription = " + this.userDescription + ", ");
        buffer.append("essNetCSEnabled = " + this.essNetCSEnabled + ", ");
        buffer.append("limitEssNetCS = " + this.limitEssNetCS + ", ");
        buffer.append("allowedEssNetCS = " + this.allowedEssNetCS + ", ");
        buffer.append("requestedState = " + this.requestedState + ", ");
        buffer.append("state = " + this.state + ", ");
        buffer.append("model = " + this.model + ", ");
        buffer.append("iSeriesSN = " + this.iSeriesSN + ", ");
        buffer.append("nvsMemory = " + this.nvsMemory + ", ");
        buffer.append("cacheMemory = " + this.cacheMemory + ", ");
        buffer.append("processorMemory = " + this.processorMemory + ", ");
        buffer.append("isHostPrecheckEnabled = " + this.isHostPrecheckEnabled + ", ");
        buffer.append("bundleVersion = " + this.bundle + ", ");
        buffer.append("smartTierMode = " + this.smartTierMode + ", ");
        buffer.append("smartTierMonitoringMode = " + this.smartTierMonitoringMode + ", ");
        buffer.append("ioPriorityManagementMode = " + this.ioPriorityManagementMode + ", ");
        buffer.append("tritonMode = " + this.tritonMode + ", ");
        buffer.append("etMirrorCoordinationMode = " + this.etMirrorCoordinationMode + ", ");
        buffer.append("ssdRaid10ArraySwitchStatus = " + this.ssdRaid10ArraySwitchStatus + ", ");
        buffer.append("nearlineRaid10ArraySwitchStatus = " + this.nearlineRaid10ArraySwitchStatus + ", ");
        buffer.append("ssdRaid6ArraySwitchStatus = " + this.ssdRaid6ArraySwitchStatus + ", ");
        buffer.append("numEncryptionGroupsSupported = " + this.numEncryptionGroupsSupported + ", ");
        buffer.append("spaceReservationMode = " + this.spaceReservationMode + ", ");
        buffer.append("allocationOrderMode = " + this.allocationOrderMode + ", ");
        
        // Each attribute array appears only when non-null, and every element is followed by a
        // comma, so {"a","b"} prints pidMCH = {a,b,} and an empty array prints pidMCH = {}. No
        // separator follows the closing brace, so consecutive blocks run together, as in pidMCH =
        // {a,}pidMCZS = {b,}.
        if (this.mchAttributes != null) {
            buffer.append("pidMCH = {");
            for (int i = 0; i < this.mchAttributes.length; i++)
                buffer.append(this.mchAttributes[i]).append(",");
            buffer.append("}");
        }
        
        if (this.mczsAttributes != null) {
            buffer.append("pidMCZS = {");
            for (int i = 0; i < this.mczsAttributes.length; i++)
                buffer.append(this.mczsAttributes[i]).append(",");
            buffer.append("}");
        }
        
        if (this.mcbcAttributes != null) {
            buffer.append("pidMCBC = {");
            for (int i = 0; i < this.mcbcAttributes.length; i++)
                buffer.append(this.mcbcAttributes[i]).append(",");
            buffer.append("}");
        }
        
        if (this.mcbcaAttributes != null) {
            buffer.append("pidMCBCA = {");
            for (int i = 0; i < this.mcbcaAttributes.length; i++)
                buffer.append(this.mcbcaAttributes[i]).append(",");
            buffer.append("}");
        }

        // Unlike the attribute arrays, this entry is always printed. Separators go only between
        // elements, so [3, 5] gives encryptionGroupsStates = { 3, 5 }, while null or an empty
        // array gives two spaces between the braces.
        StringBuffer statesBuffer = new StringBuffer();
        if (this.encryptionGroupsStates != null) {
            for (int i = 0; i < this.encryptionGroupsStates.length; i++) {
                statesBuffer.append(this.encryptionGroupsStates[i]);
                if (i != (this.encryptionGroupsStates.length - 1)) {
                    statesBuffer.append(", ");
                }
            }
        }
        buffer.append("encryptionGroupsStates = { " + statesBuffer.toString() + " }, ");
        
        // Both PKR tables go through the private helper below; a null table yields an empty
        // string, leaving only the surrounding braces and spaces.
        buffer.append("encryptionGroupsLastSuccessfulPKR = { " + toString(this.encryptionGroupsLastSuccessfulPKR) + " }, ");
        buffer.append("encryptionGroupsLastFailedPKR = { " + toString(this.encryptionGroupsLastFailedPKR) + " }, ");
        // The RAID-5 status comes after the arrays and closes the bracket, so a new field added
        // here must go before this line to stay inside it.
        buffer.append("raid5ArrayLargeCapacitySwitchStatus = " + this.raid5ArrayLargeCapacitySwitchStatus + " ] ");

        return buffer.toString();
    }

    /**
     * Formats a two-dimensional array as rows of the form { a, b }, separated by commas. A null
     * array gives an empty string, a null row gives { null }, and null cells print as null. For
     * example {{"x", null}, null} becomes { x, null }, { null }. String[][] arguments fit this
     * Object[][] parameter through Java array covariance.
     */
    private String toString(Object[][] array) {
        StringBuffer buffer = new StringBuffer();
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                buffer.append("{ ");
                if (array[i] != null) {
                    for (int j = 0; j < array[i].length; j++) {
                        // The cast selects StringBuffer.append(String), which appends the text
                        // null for a null argument; calling toString() on the cell would throw
                        // NullPointerException instead.
                        if (array[i][j] == null) {
                            buffer.append((String) array[i][j]);
                        } else {
                            buffer.append(array[i][j].toString());
                        }
                        // The separator goes only between cells, so a single-cell row prints as {
                        // x } with no trailing comma.
                        if (j != (array[i].length - 1)) {
                            buffer.append(", ");
                        }
                    }
                } else {
                    buffer.append("null");
                }
                buffer.append(" }");
                // Rows are separated the same way, with no comma after the last one.
                if (i != (array.length - 1)) {
                    buffer.append(", ");
                }
            }
        }
        return buffer.toString();
    }

	/**
	 * Each of the four attribute getters returns the stored array by reference, null unless a 30-,
	 * 31-, 33- or 34-parameter constructor supplied it.
	 */
	public String[] getMCHAttributes() {
		return this.mchAttributes;
	}

	public String[] getMCZSAttributes() {
		return this.mczsAttributes;
	}

    public String[] getMCBCAttributes() {
        return this.mcbcAttributes;
    }

    public String[] getMCBCAAttributes() {
        return this.mcbcaAttributes;
    }

    /**
     * Nonzero only when the 31- or 34-parameter constructor received a nonzero value; no setter
     * exists in this class.
     */
    public int getRaid5ArrayLargeCapacitySwitchStatus() {
        return this.raid5ArrayLargeCapacitySwitchStatus;
    }
    
}
