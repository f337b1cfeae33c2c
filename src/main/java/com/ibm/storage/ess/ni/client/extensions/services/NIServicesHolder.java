/*
 * Holds one reference for each service interface so client code can fetch a service through its
 * getter. Subclass or package code fills twenty-nine of the thirty fields through setServices and
 * the cloud provider field through setCloudProviderServices. Until then every getter returns null,
 * and getters only return the stored reference, never creating a service. A shared instance built
 * with the empty constructor is handed out by getDummyServicesHolder, and nothing in this class
 * sets services on it.
 */
package com.ibm.storage.ess.ni.client.extensions.services;

import com.ibm.storage.ess.ni.services.NIAsyncPPRCService;
import com.ibm.storage.ess.ni.services.NIBeaconService;
import com.ibm.storage.ess.ni.services.NICloudProviderService;
import com.ibm.storage.ess.ni.services.NICodeLoadService;
import com.ibm.storage.ess.ni.services.NIConfigHMCFirewallService;
import com.ibm.storage.ess.ni.services.NIConfigurationRecoveryService;
import com.ibm.storage.ess.ni.services.NICopyCommonService;
import com.ibm.storage.ess.ni.services.NIDeadlockRecoveryKeyService;
import com.ibm.storage.ess.ni.services.NIDiagnosticControlService;
import com.ibm.storage.ess.ni.services.NIDomainService;
import com.ibm.storage.ess.ni.services.NIESSNIService;
import com.ibm.storage.ess.ni.services.NIEventService;
import com.ibm.storage.ess.ni.services.NIFRURepairService;
import com.ibm.storage.ess.ni.services.NIFastCCWService;
import com.ibm.storage.ess.ni.services.NIFileManagementService;
import com.ibm.storage.ess.ni.services.NIFlashCopyService;
import com.ibm.storage.ess.ni.services.NIHostConfigurationService;
import com.ibm.storage.ess.ni.services.NIInitialConfigurationService;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import com.ibm.storage.ess.ni.services.NIMArrayConfigService;
import com.ibm.storage.ess.ni.services.NIPPRCService;
import com.ibm.storage.ess.ni.services.NIPerformanceService;
import com.ibm.storage.ess.ni.services.NIPersistentDataService;
import com.ibm.storage.ess.ni.services.NIPhysicalConfigurationService;
import com.ibm.storage.ess.ni.services.NIProblemLogService;
import com.ibm.storage.ess.ni.services.NISecurityService;
import com.ibm.storage.ess.ni.services.NISessionService;
import com.ibm.storage.ess.ni.services.NISyslogConfigurationService;
import com.ibm.storage.ess.ni.services.NISystemEventService;
import com.ibm.storage.ess.ni.services.NITraceService;

/**
 * 
 * The holder of Services.
 * 
 */
public class NIServicesHolder {

    /**
     * Every field starts null: those without an initializer get the Java default, so the explicit
     * null adds nothing, and each stays null until its setter runs.
     */
    private NIAsyncPPRCService asyncPPRCService = null;
    private NICodeLoadService codeLoadService = null;
    private NIConfigurationRecoveryService configurationRecoveryService = null;
    private NICopyCommonService copyCommonService = null;
    private NIDomainService domainService = null;
    private NIESSNIService essniService = null;
    private NIEventService eventService = null;
    private NIFRURepairService fruRepairService = null;
    private NIFlashCopyService flashCopyService = null;
    private NIHostConfigurationService hostConfigurationService = null;
    private NIInitialConfigurationService initialConfigService = null;
    private NILogicalConfigurationService logicalConfigurationService = null;
    private NIPPRCService pprcService = null;
    private NIPerformanceService performanceService = null;
    private NIPhysicalConfigurationService physicalConfigurationService = null;
    private NIProblemLogService problemLogService = null;
    private NISecurityService securityService = null;
    private NISessionService sessionService = null;
    private NITraceService traceService = null;
    private NIDiagnosticControlService diagnosticControlService;
    private NIPersistentDataService persistentDataService;
    private NIFastCCWService fastCCWService;
    private NIDeadlockRecoveryKeyService drkService = null;
    private NIFileManagementService fileService;
    private NIBeaconService beaconService = null;
    private NIMArrayConfigService mArrayService = null;
    private NISystemEventService mSystemEventService = null;
    private NISyslogConfigurationService syslogConfigurationService = null;
    private NIConfigHMCFirewallService configHMCFirewallService;
    /**
     * The only field setServices does not fill; a holder set up with setServices alone still
     * returns null from getCloudProviderService.
     */
    private NICloudProviderService cspService;

    /**
     * Created once when the class loads and shared by every caller. Because the constructor and
     * setters are protected, it stays empty unless package or subclass code fills it, and anything
     * filled there is seen by all callers.
     */
    private static NIServicesHolder dummy = new NIServicesHolder();

    public static NIServicesHolder getDummyServicesHolder() {
        return dummy;
    }

    /**
     * Protected so holders come only from subclasses or this package; a new holder is empty until
     * a setter runs.
     */
    protected NIServicesHolder() {
        // nothing

    }

    /**
     * Stores twenty-nine services by position. The parameter order differs from the field order,
     * with persistent data placed between initial configuration and logical configuration, and
     * several parameter names differ from the field names. Match arguments by position and type.
     * Each call overwrites all twenty-nine fields, with null where null is passed, and leaves
     * cspService as it was.
     */
    protected void setServices(final NIAsyncPPRCService asyncServices,
            final NICodeLoadService codeLoadService,
            final NIConfigurationRecoveryService recoveryService,
            final NICopyCommonService copyCommonService,
            final NIDomainService domainService, final NIESSNIService essni,
            final NIEventService eventService,
            final NIFRURepairService fruService,
            final NIFlashCopyService flashCopyService,
            final NIHostConfigurationService hostConfigurationService,
            final NIInitialConfigurationService initialConfigService,
            final NIPersistentDataService persistentDataService,
            final NILogicalConfigurationService logicalConfigurationService,
            final NIPPRCService pprcServices,
            final NIPerformanceService performanceService,
            final NIPhysicalConfigurationService physicalConfigurationService,
            final NIProblemLogService problemLogService,
            final NISecurityService securityService,
            final NISessionService sessionService,
            final NITraceService traceService,
            final NIDiagnosticControlService diagnosticControlService,
            final NIFastCCWService fastCCWService,
            final NIDeadlockRecoveryKeyService recoveryKeyService,
            final NIFileManagementService fileService,
            final NIBeaconService beaconService,
            final NIMArrayConfigService mArrayService,
            final NISystemEventService mSystemEventService,
            final NISyslogConfigurationService syslogConfigService,
            final NIConfigHMCFirewallService configHMCFirewallService) {
        this.asyncPPRCService = asyncServices;
        this.codeLoadService = codeLoadService;
        this.configurationRecoveryService = recoveryService;
        this.copyCommonService = copyCommonService;
        this.domainService = domainService;
        this.essniService = essni;
        this.eventService = eventService;
        this.fruRepairService = fruService;
        this.flashCopyService = flashCopyService;
        this.hostConfigurationService = hostConfigurationService;
        this.initialConfigService = initialConfigService;
        this.persistentDataService = persistentDataService;
        this.logicalConfigurationService = logicalConfigurationService;
        this.pprcService = pprcServices;
        this.performanceService = performanceService;
        this.physicalConfigurationService = physicalConfigurationService;
        this.problemLogService = problemLogService;
        this.securityService = securityService;
        this.sessionService = sessionService;
        this.traceService = traceService;
        this.diagnosticControlService = diagnosticControlService;
        this.fastCCWService = fastCCWService;
        this.drkService = recoveryKeyService;
        this.fileService = fileService;
        this.beaconService = beaconService;
        this.mArrayService = mArrayService;
        this.mSystemEventService = mSystemEventService;
        this.syslogConfigurationService = syslogConfigService;
        this.configHMCFirewallService = configHMCFirewallService;
    }

    /**
     * Touches only cspService, so it can run before or after setServices without either call
     * undoing the other.
     */
    protected void setCloudProviderServices(final NICloudProviderService cspService) {
        this.cspService = cspService;
    }

    /**
     * Returns the stored reference, or null if setServices has not run or was passed null here;
     * the other getters behave the same way.
     */
    public NIDiagnosticControlService getDiagnosticControlService() {
        return this.diagnosticControlService;
    }

    /**
     * Filled from setServices' asyncServices parameter, the first one.
     */
    public NIAsyncPPRCService getAsyncPPRCService() {
        return this.asyncPPRCService;
    }

    public NIConfigurationRecoveryService getConfigurationRecoveryService() {
        return this.configurationRecoveryService;
    }

    public NICopyCommonService getCopyCommonService() {
        return this.copyCommonService;
    }

    public NIDomainService getDomainService() {
        return this.domainService;
    }

    /**
     * Filled from setServices' essni parameter.
     */
    public NIESSNIService getEssniService() {
        return this.essniService;
    }

    public NIEventService getEventService() {
        return this.eventService;
    }

    public NIFlashCopyService getFlashCopyService() {
        return this.flashCopyService;
    }

    public NIHostConfigurationService getHostConfigurationService() {
        return this.hostConfigurationService;
    }

    public NILogicalConfigurationService getLogicalConfigurationService() {
        return this.logicalConfigurationService;
    }

    public NIPerformanceService getPerformanceService() {
        return this.performanceService;
    }

    public NIPhysicalConfigurationService getPhysicalConfigurationService() {
        return this.physicalConfigurationService;
    }

    public NIPPRCService getPPRCService() {
        return this.pprcService;
    }

    public NISecurityService getSecurityService() {
        return this.securityService;
    }

    public NISessionService getSessionService() {
        return this.sessionService;
    }

    public NIFRURepairService getFRURepairService() {
        return this.fruRepairService;
    }

    public NIProblemLogService getProblemLogService() {
        return this.problemLogService;
    }

    public NICodeLoadService getCodeLoadService() {
        return this.codeLoadService;
    }

    public NITraceService getTraceService() {
        return this.traceService;
    }

    /**
     * Returns initialConfigService, filled from setServices' eleventh parameter.
     */
    public NIInitialConfigurationService getInitialConfigurationService() {
        return this.initialConfigService;
    }

    /**
     * @return the persistentDataService
     */
    public synchronized NIPersistentDataService getPersistentDataService() {
        // The only getter declared synchronized; it takes the holder's monitor just to read the
        // field.
        return this.persistentDataService;
    }

    public NIFastCCWService getFastCCWService() {
        return this.fastCCWService;
    }
    
    /**
     * Returns drkService, which comes from the recoveryKeyService parameter; the recoveryService
     * parameter goes to configurationRecoveryService instead.
     */
    public NIDeadlockRecoveryKeyService getDeadlockRecoveryKeyService() {
        return this.drkService;
    }
    
    public NIFileManagementService getFileManagementService(){
        // Returns fileService, filled from setServices' fileService parameter.
        return this.fileService;
    }

    public NIBeaconService getBeaconService(){
        return this.beaconService;
    }

    public NIMArrayConfigService getMArrayConfigService(){
        // Returns mArrayService, filled from setServices' twenty-sixth parameter.
        return this.mArrayService;
    }

    public NISystemEventService getSystemEventService() {
        // Returns mSystemEventService, filled from the parameter of the same name.
        return this.mSystemEventService;
    }

    public NISyslogConfigurationService getSyslogConfigurationService() {
        // Filled from setServices' syslogConfigService parameter.
        return this.syslogConfigurationService;
    }
    
    public NIConfigHMCFirewallService getConfigHMCFirewallService() {
        // Filled from setServices' last parameter.
        return this.configHMCFirewallService;
    }

    public NICloudProviderService getCloudProviderService() {
        // Null until setCloudProviderServices runs, whatever setServices has stored.
        return this.cspService;
    }
}
