package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.storage.ess.ni.services.NIDiagnosticControlService;

/**
 * The HMC's diagnostic control service. The service declares no request yet, so the agent only
 * registers the service on the HMC command agent.
 */
public class NIDiagnosticControlServiceAgent implements NIDiagnosticControlService {
}
