/*
 * Creates, queries and deletes cloud service provider rows through the inherited resource manager
 * calls, using one converter built for this node's number. Creation is checked provider by
 * provider: a provider already found by its select string gets an unsuccessful result with
 * PROVIDER_EXISTS and is not created, and the others are created one at a time. Create and delete
 * results keep the input's order and all carry the node number. The query methods wrap the
 * inherited query result without changing its list or code.
 */
package com.ibm.storage.ess.ni.agent.sfiserver;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.cache.NIAgentCache;
import com.ibm.storage.ess.ni.agent.common.NIConfigServiceAgent;
import com.ibm.storage.ess.ni.agent.common.convert.domain.NICloudServiceProviderConverter;
import com.ibm.storage.ess.ni.agent.common.rmcutil.NIMcSessionManager;
import com.ibm.storage.ess.ni.application.resource.NICloudServiceProvider;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NICSPConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NICSPConfigResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NICloudServiceProviderID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.results.NICSPConfigQueryResultImpl;
import com.ibm.storage.ess.ni.results.NICSPConfigResultImpl;
import com.ibm.storage.ess.ni.services.NICloudProviderService;

/**
 * The cloud service providers of the storage image as this node keeps them, as rows of the
 * resource manager. Each result carries this node's number as its location, so that the client
 * can roll back a provider created on one node only.
 */
public class NICloudProviderServiceAgent extends NIConfigServiceAgent implements NICloudProviderService {

	private static final Logger logger = NILoggerFactory.getLogger(NICloudProviderServiceAgent.class);

	/** Code of a create naming a provider the node has already; the client does not roll it back. */
	private static final long PROVIDER_EXISTS = 0xBE741811L;

	private static final String CLASS_NAME = NICloudServiceProviderConverter.Constants.CLASS_NAME;

	/** The number of this node. */
	private final int nodeNumber;
	private final NICloudServiceProviderConverter converter;

	public NICloudProviderServiceAgent() {
		// The server number is read once from the agent cache when the agent is built and used for
		// every result; it is also given to the converter.
		nodeNumber = NIAgentCache.CACHE.getServerNum();
		converter = new NICloudServiceProviderConverter(nodeNumber);
	}

	@Override
	public NICSPConfigResult[] createCloudServiceProvider(NICloudServiceProvider[] providers) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		NICSPConfigResult[] results = new NICSPConfigResult[providers.length];
		for (int i = 0; i < providers.length; i++) {
			NICloudServiceProviderID id = (NICloudServiceProviderID) providers[i].getID();
			// The query runs before each create, so a provider already on the node is reported and
			// skipped while the rest of the array goes on.
			if (!executeQuery(CLASS_NAME, converter.toSelectString(id), converter).getResourceList().isEmpty()) {
				logger.error("Cloud service provider " + id + " exists already");
				// The existing provider's result carries PROVIDER_EXISTS and the node number
				// instead of a code from the resource manager.
				results[i] = new NICSPConfigResultImpl(id, false, PROVIDER_EXISTS, nodeNumber);
				continue;
			}
			NIConfigResult created = executeCreate(CLASS_NAME, providers[i], converter);
			// The create's own success flag and code pass through, with the node number added.
			results[i] = new NICSPConfigResultImpl(id, created.isSuccessful(), created.getCode(), nodeNumber);
		}
		return results;
	}

	@Override
	public NICSPConfigQueryResult getCloudServiceProvider(NIESSID essID) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		// No select string is passed, so the essID argument plays no part in the query.
		return toCSPResult(executeQuery(CLASS_NAME, null, converter));
	}

	@Override
	public NICSPConfigQueryResult getCloudServiceProvider(NICloudServiceProviderID[] ids) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		// Queries by the given IDs over NIMcSessionManager's domain session; the two flags are
		// passed as they stand.
		return toCSPResult(executeQuery(CLASS_NAME, null, null, ids, null, converter, NIMcSessionManager.domainSession, true, false));
	}

	@Override
	public NICSPConfigResult[] deleteCloudServiceProvider(NICloudServiceProviderID[] ids) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		NICSPConfigResult[] results = new NICSPConfigResult[ids.length];
		for (int i = 0; i < ids.length; i++) {
			// Each ID is deleted on its own, and a failure becomes that ID's unsuccessful result
			// without stopping the loop.
			NIConfigResult deleted = executeDelete(CLASS_NAME, ids[i], converter);
			results[i] = new NICSPConfigResultImpl(ids[i], deleted.isSuccessful(), deleted.getCode(), nodeNumber);
		}
		return results;
	}

	private static NICSPConfigQueryResult toCSPResult(NIConfigQueryResult result) {
		// Copies the resource list, success flag and code into the provider-specific result type.
		return new NICSPConfigQueryResultImpl(result.getResourceList(), result.isSuccessful(), result.getCode());
	}
}
