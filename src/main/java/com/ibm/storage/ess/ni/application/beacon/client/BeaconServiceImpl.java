/*
 * Exposes beacon operations to clients by name, passing each request to an `NIServices` connection
 * and wrapping what comes back. Every public method follows the same path: it checks the
 * connection, converts the control point and names into NI identifiers through `BeaconUtils`, and
 * builds any options. It then calls the NI beacon service (the domain service for `getESSs`), logs
 * and rewraps any `NIServerException` as a `BeaconServerException`, and wraps each NI result in a
 * client-side result object at the same index. The only per-instance state is `niServices`, which
 * is set by the constructor and never reassigned here. Two queries first ask for capacities in MB
 * and repeat the request without that option if the server reports it unsupported.
 */
package com.ibm.storage.ess.ni.application.beacon.client;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.beacon.exception.BeaconException;
import com.ibm.storage.ess.ni.application.beacon.exception.BeaconServerException;
import com.ibm.storage.ess.ni.application.beacon.result.BeaconConfigResult;
import com.ibm.storage.ess.ni.application.beacon.result.BeaconExtentDistQueryResult;
import com.ibm.storage.ess.ni.application.beacon.result.BeaconResult;
import com.ibm.storage.ess.ni.application.beacon.result.BeaconStatusQueryResult;
import com.ibm.storage.ess.ni.application.beacon.result.BeaconTierConfigurationQueryResult;
import com.ibm.storage.ess.ni.application.beacon.result.BeaconTierDefinitionQueryResult;
import com.ibm.storage.ess.ni.application.beacon.result.impl.BeaconConfigResultImpl;
import com.ibm.storage.ess.ni.application.beacon.result.impl.BeaconExtentDistQueryResultImpl;
import com.ibm.storage.ess.ni.application.beacon.result.impl.BeaconQueryResultImpl;
import com.ibm.storage.ess.ni.application.beacon.result.impl.BeaconStatusQueryResultImpl;
import com.ibm.storage.ess.ni.application.beacon.result.impl.BeaconTierConfigQueryResultImpl;
import com.ibm.storage.ess.ni.application.beacon.result.impl.BeaconTierDefinitionQueryResultImpl;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.beacon.NIBeaconConfigResult;
import com.ibm.storage.ess.ni.application.results.beacon.NIBeaconExtentDistQueryResult;
import com.ibm.storage.ess.ni.application.results.beacon.NIBeaconStatusQueryResult;
import com.ibm.storage.ess.ni.application.results.beacon.NIBeaconTierConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.beacon.NIBeaconTierDefinitionQueryResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.NICapacityUnitMBOption;
import com.ibm.storage.ess.ni.option.beacon.NIBeaconOption;
import com.ibm.storage.ess.ni.option.beacon.NIBeaconTargetTier;

/**
 * This class coordinates the requests for beacon service to NI server.
 * The class relies heavily on sending input to NI server, and call getter
 * methods to get result from NI server.
 */
public class BeaconServiceImpl implements BeaconService {

    /**
     * Shared by all instances; records each server exception before it is rethrown, and records a
     * failed connection check.
     */
    private static final Logger logger = NILoggerFactory.getLogger(BeaconServiceImpl.class);

    /**
     * Every request in this class goes through this object; the package-private constructor
     * supplies it and nothing here replaces it.
     */
    private NIServices niServices;

    /**
     * Package-private, so only code in this package can reach the underlying services.
     */
    NIServices getNIServices() {
        return niServices;
    }

    /**
     * Create an instance of <code>BeaconServiceImpl</code> object.
     *
     * @param niServices
     *            an instance of <code>NIServices</code> object
     */
    BeaconServiceImpl(NIServices niServices) {
        // The argument is stored as given, with no null check; a null value only fails later, at
        // the first connection check.
        this.niServices = niServices;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.storage.ess.ni.application.beacon.client.BeaconService#assignVolumes(java.lang.String,
     * java.lang.String[], int, int)
     */
    @Override
    public BeaconConfigResult[] assignVolumes(String controlPoint, String[] volumeNames, int tier, int priority)
            throws BeaconException {
        // A false connection check throws `BeaconException` here, before any name conversion or
        // server request takes place.
        checkConnection();
        // Names are resolved against `controlPoint`, so the same volume name under a different
        // control point yields a different ID.
        NIVolumeID[] volumeIDs = BeaconUtils.convertToVolumeIDs(controlPoint, volumeNames);
        /*
         * Add the query options
         */
        NIBeaconOption[] options = new NIBeaconOption[2]; // We currently support two options: the tier ID and the priority.
        // The options array is sized for exactly these two entries, tier first and then priority,
        // so adding another option means growing the array too.
        options[0] = BeaconUtils.getTierOption(tier);
        options[1] = BeaconUtils.getAssignOrderOption(priority);

        NIBeaconConfigResult[] niBeaconConfigResults;
        try {
            // Only `NIServerException` is caught and turned into `BeaconServerException`; any
            // other exception from this call passes through unchanged.
            niBeaconConfigResults = niServices.getBeaconService().assignVolumes(volumeIDs, options);
        } catch (NIServerException e) {
            logger.throwable(e);
            throw new BeaconServerException(e);
        }
        // The output has the same length and order as the server's results, so index i always
        // wraps server entry i; an empty server array gives an empty result.
        BeaconConfigResult[] rv = new BeaconConfigResult[niBeaconConfigResults.length];
        for (int i = 0; i < niBeaconConfigResults.length; i++) {
            rv[i] = new BeaconConfigResultImpl(niBeaconConfigResults[i]);
        }
        return rv;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.storage.ess.ni.application.beacon.client.BeaconService#assignExtents(java.lang.String,
     * java.lang.String, int[], int)
     */
    @Override
    public BeaconConfigResult[] assignExtents(String controlPoint, String volumeName, int[] extentList, int tier)
            throws BeaconException {
        checkConnection();
        // Extent operations act on one volume, whose extent numbers are passed to the server
        // unchanged.
        NIVolumeID volumeID = BeaconUtils.convertToVolumeID(controlPoint, volumeName);

        // Only the tier is sent for extents; unlike `assignVolumes`, there is no priority option.
        NIBeaconOption[] options = new NIBeaconOption[1]; // We currently support one option: tier id
        options[0] = BeaconUtils.getTierOption(tier);

        NIBeaconConfigResult[] niBeaconConfigResults;

        try {
            niBeaconConfigResults = niServices.getBeaconService().assignExtents(volumeID, extentList, options);
        } catch (NIServerException e) {
            logger.throwable(e);
            throw new BeaconServerException(e);
        }
        BeaconConfigResult[] rv = new BeaconConfigResult[niBeaconConfigResults.length];
        for (int i = 0; i < niBeaconConfigResults.length; i++) {
            rv[i] = new BeaconConfigResultImpl(niBeaconConfigResults[i]);
        }
        return rv;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.storage.ess.ni.application.beacon.client.BeaconService#unassignVolumes(java.lang.String,
     * java.lang.String[])
     */
    @Override
    public BeaconConfigResult[] unassignVolumes(String controlPoint, String[] volumeNames) throws BeaconException {
        checkConnection();
        NIVolumeID[] volumeIDs = BeaconUtils.convertToVolumeIDs(controlPoint, volumeNames);

        NIBeaconConfigResult[] niBeaconConfigResults;
        try {
            // Unassigning takes no options, only the resolved volume IDs.
            niBeaconConfigResults = niServices.getBeaconService().unassignVolumes(volumeIDs);
        } catch (NIServerException e) {
            logger.throwable(e);
            throw new BeaconServerException(e);
        }
        BeaconConfigResult[] rv = new BeaconConfigResult[niBeaconConfigResults.length];
        for (int i = 0; i < niBeaconConfigResults.length; i++) {
            rv[i] = new BeaconConfigResultImpl(niBeaconConfigResults[i]);
        }
        return rv;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.storage.ess.ni.application.beacon.client.BeaconService#unassignExtents(java.lang.String,
     * java.lang.String, int[])
     */
    @Override
    public BeaconConfigResult[] unassignExtents(String controlPoint, String volumeName, int[] extentList)
            throws BeaconException {
        checkConnection();

        NIVolumeID volumeID = BeaconUtils.convertToVolumeID(controlPoint, volumeName);

        NIBeaconConfigResult[] niBeaconConfigResults;
        try {
            // The extent list goes to the server as given, with no filtering or validation here.
            niBeaconConfigResults = niServices.getBeaconService().unassignExtents(volumeID, extentList);
        } catch (NIServerException e) {
            logger.throwable(e);
            throw new BeaconServerException(e);
        }
        BeaconConfigResult[] rv = new BeaconConfigResult[niBeaconConfigResults.length];
        for (int i = 0; i < niBeaconConfigResults.length; i++) {
            rv[i] = new BeaconConfigResultImpl(niBeaconConfigResults[i]);
        }
        return rv;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.storage.ess.ni.application.beacon.client.BeaconService#queryVolumeAssignStatus(java.lang.String,
     * java.lang.String[])
     */
    @Override
    public BeaconStatusQueryResult[] queryVolumeAssignStatus(String controlPoint, String[] volumeNames)
            throws BeaconException {
        checkConnection();
        NIVolumeID[] volumeIDs = BeaconUtils.convertToVolumeIDs(controlPoint, volumeNames);

        NIBeaconStatusQueryResult[] niBeaconStatusQueryResults;
        try {
            // Status queries return one status result per server entry, wrapped below in the same
            // order.
            niBeaconStatusQueryResults = niServices.getBeaconService().queryVolumeAssignStatus(volumeIDs);
        } catch (NIServerException e) {
            logger.throwable(e);
            throw new BeaconServerException(e);
        }
        BeaconStatusQueryResult[] rv = new BeaconStatusQueryResult[niBeaconStatusQueryResults.length];
        for (int i = 0; i < niBeaconStatusQueryResults.length; i++) {
            rv[i] = new BeaconStatusQueryResultImpl(niBeaconStatusQueryResults[i]);
        }
        return rv;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.storage.ess.ni.application.beacon.client.BeaconService#queryExtentAssignStatus(java.lang.String,
     * java.lang.String, int[])
     */
    @Override
    public BeaconStatusQueryResult[] queryExtentAssignStatus(String controlPoint, String volumeName, int[] extentList)
            throws BeaconException {
        checkConnection();

        NIVolumeID volumeID = BeaconUtils.convertToVolumeID(controlPoint, volumeName);

        NIBeaconStatusQueryResult[] niBeaconStatusQueryResults;
        try {
            // Queries the assignment status of the listed extents on the single resolved volume.
            niBeaconStatusQueryResults = niServices.getBeaconService().queryExtentAssignStatus(volumeID, extentList);
        } catch (NIServerException e) {
            logger.throwable(e);
            throw new BeaconServerException(e);
        }
        BeaconStatusQueryResult[] rv = new BeaconStatusQueryResult[niBeaconStatusQueryResults.length];
        for (int i = 0; i < niBeaconStatusQueryResults.length; i++) {
            rv[i] = new BeaconStatusQueryResultImpl(niBeaconStatusQueryResults[i]);
        }
        return rv;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.storage.ess.ni.application.beacon.client.BeaconService#queryTierDefinitionInPools(java.lang.String,
     * java.lang.String[])
     */
    @Override
    public BeaconTierDefinitionQueryResult[] queryTierDefinitionInPools(String controlPoint, String[] extpoolIDs)
            throws BeaconException {
        checkConnection();
        // Pool names are resolved against `controlPoint` in the same way as volume names.
        NIExtentPoolID[] extentPoolIDs = BeaconUtils.convertToExtpoolIDs(controlPoint, extpoolIDs);

        NIBeaconTierDefinitionQueryResult[] niBeaconDefinitionQueryResults;
        try {
            // The NI-side method is named `queryTierDefinition`, without the `InPools` suffix of
            // the client method.
            niBeaconDefinitionQueryResults = niServices.getBeaconService().queryTierDefinition(extentPoolIDs);
        } catch (NIServerException e) {
            logger.throwable(e);
            throw new BeaconServerException(e);
        }
        BeaconTierDefinitionQueryResult[] rv = new BeaconTierDefinitionQueryResult[niBeaconDefinitionQueryResults.length];
        for (int i = 0; i < niBeaconDefinitionQueryResults.length; i++) {
            rv[i] = new BeaconTierDefinitionQueryResultImpl(niBeaconDefinitionQueryResults[i]);
        }
        return rv;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.storage.ess.ni.application.beacon.client.BeaconService#queryTierConfiguartion(java.lang.String,
     * java.lang.String, int[])
     */
    @Override
    public BeaconTierConfigurationQueryResult[] queryTierConfiguartion(String controlPoint, String extpoolID, int[] tiers)
            throws BeaconException {
        checkConnection();
        NIExtentPoolID exentpoolID = BeaconUtils.convertToExtpoolID(controlPoint, extpoolID);
        // Each requested tier number becomes an `NIBeaconTargetTier`, which the server call takes
        // in place of options.
        NIBeaconTargetTier[] niTargetTiers = BeaconUtils.getTierOptions(tiers);

        NIBeaconTierConfigQueryResult[] niBeaconTierBeaconTierConfigQueryResult;
        try {
            // The inner try asks for capacities in MB; if the server throws
            // `NIUnsupportedException`, the same pool and tiers are queried again without a unit
            // option. The outer catch handles `NIServerException` from either call.
            try {
                niBeaconTierBeaconTierConfigQueryResult = niServices.getBeaconService().queryTierConfiguartion(exentpoolID,
                        niTargetTiers, NICapacityUnitMBOption.OPTION);
            } catch (NIUnsupportedException e) {
                // This fallback request carries no capacity unit option, so the server chooses the
                // unit of the returned capacities.
                niBeaconTierBeaconTierConfigQueryResult = niServices.getBeaconService().queryTierConfiguartion(exentpoolID,
                        niTargetTiers);
            }
        } catch (NIServerException e) {
            logger.throwable(e);
            throw new BeaconServerException(e);
        }
        BeaconTierConfigurationQueryResult[] rv = new BeaconTierConfigurationQueryResult[niBeaconTierBeaconTierConfigQueryResult.length];
        // The loop is bounded by `rv.length`, which was sized from the server array, so both
        // arrays are walked in step.
        for (int i = 0; i < rv.length; i++) {
            rv[i] = new BeaconTierConfigQueryResultImpl(niBeaconTierBeaconTierConfigQueryResult[i]);
        }
        return rv;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.storage.ess.ni.application.beacon.client.BeaconService#queryExtentDistribution(java.lang.String,
     * java.lang.String[])
     */
    @Override
    public BeaconExtentDistQueryResult[] queryExtentDistribution(String controlPoint, String[] volumeIDs)
            throws BeaconException {
        checkConnection();
        NIVolumeID[] niVolumeIDs = BeaconUtils.convertToVolumeIDs(controlPoint, volumeIDs);

        NIBeaconExtentDistQueryResult[] niBeaconExtentDistQueryResult;
        try {
            // Uses the same MB-then-fallback sequence as `queryTierConfiguartion`; the parameter
            // named `volumeIDs` holds volume names that are converted above.
            try {
                niBeaconExtentDistQueryResult = niServices.getBeaconService().queryExtentDistribution(niVolumeIDs,
                        NICapacityUnitMBOption.OPTION);
            } catch (NIUnsupportedException e) {
                // This retry also runs only on `NIUnsupportedException`, and any server error it
                // raises is caught by the outer handler.
                niBeaconExtentDistQueryResult = niServices.getBeaconService().queryExtentDistribution(niVolumeIDs);
            }
        } catch (NIServerException e) {
            logger.throwable(e);
            throw new BeaconServerException(e);
        }
        BeaconExtentDistQueryResult[] rv = new BeaconExtentDistQueryResult[niBeaconExtentDistQueryResult.length];
        for (int i = 0; i < rv.length; i++) {
            rv[i] = new BeaconExtentDistQueryResultImpl(niBeaconExtentDistQueryResult[i]);
        }
        return rv;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.storage.ess.ni.application.beacon.client.BeaconService#resetAssignStatus(java.lang.String,
     * java.lang.String[])
     */
    @Override
    public BeaconConfigResult[] resetAssignStatus(String controlPoint, String[] extpoolIDs) throws BeaconException {
        checkConnection();
        // Resetting works per extent pool rather than per volume; there is one resolved pool ID
        // for each name given.
        NIExtentPoolID[] niExtentPoolIDs = BeaconUtils.convertToExtpoolIDs(controlPoint, extpoolIDs);
        NIBeaconConfigResult[] niBeaconConfigResults;
        try {
            niBeaconConfigResults = niServices.getBeaconService().resetAssignStatus(niExtentPoolIDs);
        } catch (NIServerException e) {
            logger.throwable(e);
            throw new BeaconServerException(e);
        }
        BeaconConfigResult[] rv = new BeaconConfigResult[niBeaconConfigResults.length];
        for (int i = 0; i < niBeaconConfigResults.length; i++) {
            rv[i] = new BeaconConfigResultImpl(niBeaconConfigResults[i]);
        }
        return rv;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.storage.ess.ni.application.beacon.client.BeaconService#getESSs()
     */
    @Override
    public BeaconResult[] getESSs() throws BeaconException {
        checkConnection();
        NIConfigQueryResult res;
        try {
            // Unlike the other methods, this one uses the domain service instead of the beacon
            // service.
            res = niServices.getDomainService().getESSs();
        } catch (NIServerException e) {
            logger.throwable(e);
            throw new BeaconServerException(e);
        }
        // The array is always assigned in one of the two branches below, so null is never
        // returned.
        BeaconResult[] br = null;
        // On success there is one result per resource, so 3 ESS resources give 3 results and an
        // empty list gives an empty array. On failure a single result carries the whole query
        // outcome, so the caller still receives the failure details.
        if (res.isSuccessful()) {
            int size = res.getResourceList().size();
            br = new BeaconResult[size];
            for (int i = 0; i < size; i++) {
                // Every listed resource is cast to `NIESS` and its ID to `NIESSID`; each result
                // pairs the shared query result with that one ID.
                NIESS ess = (NIESS) res.getResourceList().get(i);
                br[i] = new BeaconQueryResultImpl(res, (NIESSID) ess.getID());
            }
        } else {
            br = new BeaconResult[1];
            br[0] = new BeaconQueryResultImpl(res);
        }
        return br;
    }

    /**
     * This guard runs first in every public method and in `disconnect`, and turns a false
     * connection check into a logged `BeaconException`.
     */
    private void checkConnection() throws BeaconException {
        if (!niServices.checkConnection()) {
            logger.error("Check connection returned false.");
            throw new BeaconException("The connection to the specified server does not exist");
        }
    }

    /**
     * When the connection check returns false, this throws instead of calling
     * `niServices.disconnect()`.
     */
    void disconnect() throws BeaconException {
        checkConnection();
        niServices.disconnect();
    }
}
