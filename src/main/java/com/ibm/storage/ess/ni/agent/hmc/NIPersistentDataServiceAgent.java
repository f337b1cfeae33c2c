package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.storage.ess.ni.services.NIPersistentDataService;

/**
 * The HMC's persistent data service. The service declares no request yet, so the agent only
 * registers the service on the HMC command agent.
 */
public class NIPersistentDataServiceAgent implements NIPersistentDataService {
}
