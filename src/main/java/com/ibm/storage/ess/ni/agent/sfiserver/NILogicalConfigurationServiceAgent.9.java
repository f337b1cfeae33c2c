package com.ibm.storage.ess.ni.agent.sfiserver;
import com.ibm.storage.ess.logging.SmartLogger;
import com.ibm.storage.ess.ni.agent.common.NIConfigServiceAgent;
import com.ibm.storage.ess.ni.agent.common.convert.domain.NIESSConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIExtentPoolConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIRankConverter;
import com.ibm.storage.ess.ni.agent.common.convert.physical.NIDDMConverter;
import com.ibm.storage.ess.ni.agent.common.rmcutil.NIMcSessionManager;
import com.ibm.storage.ess.ni.agent.sfiserver.ci.NICpssddInterface;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIOutstandingRequestTable;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIPabsByteOS;
import com.ibm.storage.ess.ni.agent.sfiserver.config.NIMcLogicalConfigQuery53Result;
import com.ibm.storage.ess.ni.agent.sfiserver.config.NIMcLogicalConfigQuery53ResultBuilder;
import com.ibm.storage.ess.ni.agent.sfiserver.utility.NIByteArrayServices;
import com.ibm.storage.ess.ni.application.resource.NIEncryptionGroup;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.application.resource.NIStorageDeviceFRU;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIQueryEncryptionGroupsResult;
import com.ibm.storage.ess.ni.application.results.NISefcStorageConfigResult;
import com.ibm.storage.ess.ni.ca.sestg.NISefcStorage;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.iou.NIEscrow;
import com.ibm.storage.ess.ni.iou.NIEscrowFactory;
import com.ibm.storage.ess.ni.option.NICapacityUnitGBOption;
import com.ibm.storage.ess.ni.option.NICapacityUnitMBOption;
import com.ibm.storage.ess.ni.option.NICapacityUnitOption;
import com.ibm.storage.ess.ni.resource.NIESSImpl;
import com.ibm.storage.ess.ni.resource.NIEncryptionGroupImpl;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryConfigActionsResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryEncryptionGroupsResultImpl;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * See interface comments.
 */
public class NILogicalConfigurationServiceAgent extends NIConfigServiceAgent implements NILogicalConfigurationService {

    private static final SmartLogger logger = new SmartLogger(NILogicalConfigurationServiceAgent.class, false);

    private NICpssddInterface ci;
    private NIOutstandingRequestTable ort;

    private static int id = 0;

    /** Queries all encryption groups configured against the given SFI of a storage server. */
	@Override
	public NIQueryEncryptionGroupsResult getEncryptionGroupsAll(final NIESSID ess)
		throws NIUnavailableServerException, NIServerException,
				NIUnsupportedException, NIUnauthorizedServerException {
		NIESSConverter racadapter = new NIESSConverter();
		final NIQueryEncryptionGroupsResultImpl result = (NIQueryEncryptionGroupsResultImpl) executeQueryAction( "IBM.EssStorageFacilityImage",
														   ess,
														   racadapter,
														   "queryEncryptionGroups",
														   racadapter.toQueryEncryptionGroupsAction(),
														   NIQueryEncryptionGroupsResultImpl.class );
		if (result.isSuccessful()) {
			NIESSImpl resource = null;

			// 1. Query resource IBM.EssStorageFacilityImage for encryption group info.
            NIConfigQueryResult queryResult = executeQuery(
				"IBM.EssStorageFacilityImage",
				racadapter.toSelectString(ess),
				new String[] {"storageFacilityImageMTMS", "numEncryptionGroupsSupported",
						"encryptionGroupsLastSuccessfulPKR", "encryptionGroupsLastFailedPKR"},
				null,
				null,
				racadapter,
				NIMcSessionManager.localSession,
				false,
				false);
			if (queryResult.isSuccessful()) {
				// This assumes the select matched at least one resource. An empty list throws
				// IndexOutOfBoundsException.
				resource = (NIESSImpl) queryResult.getResourceList().get(0);
				int numberOfEncryptionGroupsSupported = resource.getNumberOfEncryptionGroupsSupported();
				result.setNumberOfEncryptionGroupsSupported(numberOfEncryptionGroupsSupported);
				// If zero groups are supported, encryption is reported as unsupported.
				result.setEncryptionSupported(numberOfEncryptionGroupsSupported != 0);
				// each PKR entry holds: encryption group id, PKR number, timestamp in seconds
				String[][] encryptionGroupsLastSuccessfulPKR = resource.getEncryptionGroupsLastSuccessfulPKR();
				String[][] encryptionGroupsLastFailedPKR = resource.getEncryptionGroupsLastFailedPKR();
				Iterator<?> iter = result.getEncryptionGroups().iterator();
				while ( iter.hasNext() ) {
					NIEncryptionGroupImpl eg = (NIEncryptionGroupImpl) iter.next();
					if (encryptionGroupsLastSuccessfulPKR != null) {
						for (int j = 0; j < encryptionGroupsLastSuccessfulPKR.length; j++) {
							// Entries that are null or don't have exactly three fields are
							// skipped. Non-numeric fields still throw NumberFormatException from
							// parseInt.
							if (encryptionGroupsLastSuccessfulPKR[j] != null && encryptionGroupsLastSuccessfulPKR[j].length == 3) {
								if (eg.getEncryptionGroupID() == Integer
										.parseInt(encryptionGroupsLastSuccessfulPKR[j][0])) {
									int pkrid = Integer.parseInt(encryptionGroupsLastSuccessfulPKR[j][1]);
									Calendar lastSuccessEst = Calendar.getInstance(TimeZone.getDefault());
									// The timestamp comes in seconds and Calendar takes
									// milliseconds. For example, "1700000000" becomes
									// 1700000000000 ms, read in the JVM default time zone.
									lastSuccessEst.setTimeInMillis(Long.parseLong(encryptionGroupsLastSuccessfulPKR[j][2]) * 1000);
									// PKR numbers are 1-based, so PKR 1 fills slot 0. A PKR number
									// of 0, or one larger than the group's array, throws
									// ArrayIndexOutOfBoundsException.
									eg.getEncryptionGroupsLastSuccessfulPKR()[pkrid - 1] = lastSuccessEst;
								}
							}
						}
					}

					if (encryptionGroupsLastFailedPKR != null) {
						for (int j = 0; j < encryptionGroupsLastFailedPKR.length; j++) {
							if (encryptionGroupsLastFailedPKR[j] != null && encryptionGroupsLastFailedPKR[j].length == 3) {
								if (eg.getEncryptionGroupID() == Integer.parseInt(encryptionGroupsLastFailedPKR[j][0])) {
									int pkrid = Integer.parseInt(encryptionGroupsLastFailedPKR[j][1]);
									Calendar lastFailedEst = Calendar.getInstance(TimeZone.getDefault());
									lastFailedEst.setTimeInMillis(Long.parseLong(encryptionGroupsLastFailedPKR[j][2]) * 1000);
									eg.getEncryptionGroupsLastFailedPKR()[pkrid - 1] = lastFailedEst;
								}
							}
						}
					}
				}
			} else {
				logger.error("Unable to query resource IBM.EssStorageFacilityImage about encryption groups information.");
			}

			// Step 2. Query resource IBM.EssSegmentPool for number of (encrypting and non-encrypting) extent pools.
			int[] numbersOfExtentPoolsNonEncrypting = new int[result.getNumberOfEncryptionGroupsSupported() + 1];
			int[] numbersOfRanksNonEncrypting = new int[result.getNumberOfEncryptionGroupsSupported() + 1];

			int noRanksOrExtPoolsConfigured = 0;
			NIConfigQueryResult queryResult2 = executeQuery(
				"IBM.EssSegmentPool",
				null,
				new NIExtentPoolConverter(),
				NIMcSessionManager.localSession,
				false,
				false);
			if (queryResult2.isSuccessful()) {
				int currentEncryptionGroupID;
				int noncryptingNumberOfExtentPool = 0;
				Iterator<?> iterator = queryResult2.getResourceList().iterator();
				do {
					if (iterator.hasNext()) {
						NIExtentPool extentPool = (NIExtentPool) iterator.next();
						currentEncryptionGroupID = extentPool.getEncryptionGroupID().getID();
						if (currentEncryptionGroupID == 0) {
							noncryptingNumberOfExtentPool++;
						}
						// Index 0 is incremented as well as the separate counter above, so both
						// hold the non-encrypting count.
						numbersOfExtentPoolsNonEncrypting[currentEncryptionGroupID]++;
					}
					else {
						// The totals are set only once the iterator is exhausted, which is the
						// loop's only exit.
						result.setNumberOfExtentPoolsConfiguredWithoutEncryption(noncryptingNumberOfExtentPool);
						// This is a plain assignment that seeds the total, and step 3 adds to it.
						// Step 2 must therefore run before step 3.
						noRanksOrExtPoolsConfigured = queryResult2.getResourceList().size();
						break;
					}
				}
				while (true);
			} else {
				logger.error("Unable to query resource IBM.EssSegmentPool about encryption groups information");
			}

			// 3. Query resource IBM.EssRank for number of (encrypting and non-encrypting) ranks.
			NIConfigQueryResult queryResult3 = executeQuery(
				"IBM.EssRank",
				null,
				new NIRankConverter(),
				NIMcSessionManager.localSession,
				false,
				false);
			if (queryResult3.isSuccessful()) {
				int currentEncryptionGroupID;
				int noncryptingNumberOfRank = 0;
				Iterator<?> iterator = queryResult3.getResourceList().iterator();
				do {
					if (iterator.hasNext()) {
						NIRank rank = (NIRank) iterator.next();
						currentEncryptionGroupID = rank.getEncryptionGroupID().getID();
						if (currentEncryptionGroupID == 0) {
							noncryptingNumberOfRank++;
						}
						numbersOfRanksNonEncrypting[currentEncryptionGroupID]++;
					}
					else {
						result.setNumberOfRanksConfiguredWithoutEncryption(noncryptingNumberOfRank);
						// This adds the rank count to the extent pool count from step 2.
						noRanksOrExtPoolsConfigured += queryResult3.getResourceList().size();
						break;
					}
				}
				while (true);
			} else {
				logger.error("Unable to query resource IBM.EssRank about encryption groups information");
			}
			// The flag is also true when both queries failed, because the total then stays 0.
			result.setNoRanksOrExtentPoolsConfigured(noRanksOrExtPoolsConfigured == 0);

			// 4. Query resource IBM.EssDDM for encryption enabled DDM information.
			NIConfigQueryResult queryResult4 = executeQuery(
				"IBM.EssDDM",
				null,
				new NIDDMConverter(),
				NIMcSessionManager.localSession,
				false,
				false);
			if (queryResult4.isSuccessful()) {
				Iterator iterator = queryResult4.getResourceList().iterator();
				while ( iterator.hasNext() ) {
					NIStorageDeviceFRU ddm = (NIStorageDeviceFRU) iterator.next();
					if ( ddm.isDiskEncryptionSupported() ) {
						result.setEncryptingDDMsInstalled(true);
					} else {
						result.setNonEncryptingDDMsInstalled(true);
					}

					// Stop scanning once both kinds have been seen, since neither flag can change
					// after that.
					if ( result.isEncryptingDDMsInstalled() && result.isNonEncryptingDDMsInstalled() ) {
						break;
					}
				}
			} else {
				logger.error("Unable to query resource IBM.EssDDM about encryption groups information");
			}

			// These two flags are always false, whatever the queries returned.
			result.setHeterogeneousDDMsSupported(false);
			// 5. Set other information.
			result.setEncryptionIntermixAllowed(false);

			/* For each encryption group, updates the number of ranks and extent pools configured in the encryption group. */
			Iterator<?> iterator = result.getEncryptionGroups().iterator();
			while ( iterator.hasNext() ) {
				NIEncryptionGroupImpl eg = (NIEncryptionGroupImpl) iterator.next();
				// The group ID indexes the per-group counts built in steps 2 and 3. The group's
				// own ID must fit within the array size set above.
				eg.setNumberOfExtentPoolsConfigured(numbersOfExtentPoolsNonEncrypting[eg.getEncryptionGroupID()]);
				eg.setNumberOfRanksConfigured(numbersOfRanksNonEncrypting[eg.getEncryptionGroupID()]);
			}
		} else {
			logger.error("Unable to execute queryEncryptionGroups action on resource IBM.EssStorageFacilityImage");
		}
		return result;
	}

	/** Queries the encryption groups, leaving out those with state 3 whose DRK state is 1. */
	@Override
	public NIQueryEncryptionGroupsResult getEncryptionGroups(final NIESSID ess)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {

		final NIQueryEncryptionGroupsResult eg = getEncryptionGroupsAll(ess);
		if ( eg.isSuccessful() ) {
			Iterator<?> iter = eg.getEncryptionGroups().iterator();
			while ( iter.hasNext() ) {
				NIEncryptionGroupImpl egri = (NIEncryptionGroupImpl) iter.next();
				if ( egri.getState() == 3
						&& egri.getDRKState() == 1 ) {
					// This removes the group from the list held by the returned result, so callers
					// never see it.
					iter.remove();
				}
			}
		}
		return eg;
	}

	/** See interface comments. */
	@Override
	public NIQueryEncryptionGroupsResult getEncryptionGroups( final NIEncryptionGroupID[] ids ) throws NIUnavailableServerException, NIServerException,
																				NIUnsupportedException, NIUnauthorizedServerException{
		// Only the first element is checked for null. Its ESS is used to query all groups, so IDs
		// from other storage servers can only match groups of that first ESS.
		if ( ids == null || ids.length == 0 || ids[0] == null ) {
			// handle null parameter
			return new NIQueryEncryptionGroupsResultImpl( null, false, -1099694077L ) ;
		}

		// Obtain all encryption groups
		final NIQueryEncryptionGroupsResult result = getEncryptionGroupsAll( ids[0].getESS() );
		// Filter the desired encryption groups
		if ( result.isSuccessful() ) {
			// The TreeSet orders IDs through their compareTo, and duplicate IDs collapse into one
			// entry.
			final Set<NIEncryptionGroupID> set = new TreeSet<NIEncryptionGroupID>();
			for ( int i = 0; i < ids.length; i++ ){
				set.add( ids[i] );
			}

			for ( Iterator<?> iter = result.getEncryptionGroups().iterator(); iter.hasNext(); ) {
				// Groups whose ID is not in the requested set are dropped. Requested IDs with no
				// matching group produce no entry.
				if ( !set.contains( ((NIEncryptionGroup)iter.next()).getID() ) ) {
					// The encryption group is not the desired
					iter.remove();
				}
			}
		}
		return result;
	}

	/**
	 * This behaves exactly like createSefcStorage, since both delegate to the same call.
	 */
	@Override
	public NISefcStorageConfigResult[] createSefcStorageWithReptype(NISefcStorage[] SefcStorage)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
			return NISefcStorageAgent.createSefcStorage(this, SefcStorage);
	}

	@Override
	public NISefcStorageConfigResult[] createSefcStorage(NISefcStorage[] SefcStorage)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		return NISefcStorageAgent.createSefcStorage(this, SefcStorage);
	}

	@Override
	public NISefcStorageConfigResult[] modifySefcStorage(NISefcStorage[] sefcStorage)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		return NISefcStorageAgent.modifySefcStorage(this, sefcStorage);
	}

	protected NIQueryConfigActionsResultImpl queryConfigActions( NIExtentPoolID epID, long timestamp, long lastIndex) throws NIServerException{

		/* accept epID and query params, issue query action, return result */

		NIExtentPoolConverter racadapter = new NIExtentPoolConverter();
		NIQueryConfigActionsResultImpl result = (NIQueryConfigActionsResultImpl) executeQueryAction( "IBM.EssSegmentPool",
														epID,
														racadapter,
														"queryConfigurationActions",
														racadapter.toQueryConfigActionsAction( timestamp, lastIndex ),
														NIQueryConfigActionsResultImpl.class );
		logger.debug_general("Retrieved config actions for extent pool (" + epID + "): " + result.toString() );

		return result;
	}

	/** deleteSefcStorage() for storage types. */
	@Override
	public NISefcStorageConfigResult[] deleteSefcStorage(final NISefcStorage[] sefcStorages) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		// There is one result per input, in input order. A null array throws NullPointerException.
		final NISefcStorageConfigResult[] results = new NISefcStorageConfigResult[sefcStorages.length];

		for ( int i = 0; i < sefcStorages.length; i++ ) {
			results[i] = NISefcStorageAgent.deleteSefcStorage(this, sefcStorages[i]);
		}

		return results;
	}

	/** deleteSefcStorage() for extent pool IDs. */
	@Override
	public NISefcStorageConfigResult[] deleteSefcStorage(final NIExtentPoolID[] extentPoolIDs) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		// There is one result per extent pool ID, in input order.
		final NISefcStorageConfigResult[] results = new NISefcStorageConfigResult[extentPoolIDs.length];

		for ( int i = 0; i < extentPoolIDs.length; i++ ) {
			results[i] = NISefcStorageAgent.deleteSefcStorage(this, extentPoolIDs[i]);
		}

		return results;
	}

	/** returns SEFC storage information for the specified SFI. */
	@Override
	@Deprecated
	public NIConfigQueryResult getSefcStorage(final NIESSID sfi, boolean readFromHw, int columns) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		// The deprecated overloads stop here when the small extent check fails, and return its
		// result. If that result is null, null is returned.
		final NIConfigQueryResult extentPoolCheck = checkSmallExtent(sfi);
		if (extentPoolCheck == null || !extentPoolCheck.isSuccessful())
			return extentPoolCheck;
		return getSefcStorage(sfi, readFromHw, columns, NICapacityUnitGBOption.OPTION);
	}
	
	@Override
	public NIConfigQueryResult getSefcStorage(final NIESSID sfi, boolean readFromHw, int columns, NICapacityUnitOption capacityUnit) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		return NISefcStorageAgent.getSefcStorage(this, sfi, readFromHw, columns, capacityUnit);
	}

	/** returns SEFC storage information for the specified SFI. */
	@Override
	@Deprecated
	public NIConfigQueryResult getSefcStorage(final NIESSID sfi, boolean readFromHw) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		final NIConfigQueryResult extentPoolCheck = checkSmallExtent(sfi);
		if (extentPoolCheck == null || !extentPoolCheck.isSuccessful())
			return extentPoolCheck;
		return getSefcStorage(sfi, readFromHw, NICapacityUnitGBOption.OPTION);
	}
	
	/** returns SEFC storage information for the specified SFI. */
	@Override
	public NIConfigQueryResult getSefcStorage(final NIESSID sfi, boolean readFromHw, NICapacityUnitOption capacityUnit) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		// One column is the default for this overload.
		return getSefcStorage(sfi, readFromHw, 1, capacityUnit);
	}

	@Override
	@Deprecated
	public NIConfigQueryResult getSefcStorage(final NIExtentPoolID[] epid, boolean readFromHw) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		final NIConfigQueryResult extentPoolCheck = checkSmallExtent(epid);
		if (extentPoolCheck == null || !extentPoolCheck.isSuccessful())
			return extentPoolCheck;
		return getSefcStorage(epid, readFromHw, NICapacityUnitGBOption.OPTION);
	}

	/** returns SEFC storage information for the given extent pool array. */
	@Override
	public NIConfigQueryResult getSefcStorage(final NIExtentPoolID[] epid, boolean readFromHw, NICapacityUnitOption capacityUnit) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		return getSefcStorage( epid, readFromHw, 1, capacityUnit);
	}

	@Override
	@Deprecated
	public NIConfigQueryResult getSefcStorage(final NIExtentPoolID[] epids, boolean readFromHw, int columns) throws NIUnavailableServerException,
																		NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
        	final NIConfigQueryResult bgEpList = getExtentPools(epids);
    	    if (bgEpList.isSuccessful()) {
    	    	final List<NIExtentPoolID> ids = new ArrayList<NIExtentPoolID>();
    			for (Iterator<?> iterator = bgEpList.getResourceList().iterator(); iterator.hasNext();) {
					final NIExtentPool extentPool = (NIExtentPool) iterator.next();
					// a segment size flag of 1 marks a small extent pool
					if (extentPool.getSegmentSizeFlags() == 1) {
						logger.warning("Small extent pool exist on the server, but the client does not support small extent functions.");
						return new NIConfigQueryResultImpl(new ArrayList<Object>(), false, -1099689428L);
					}
					ids.add(extentPool.getID());
				}
				final NIExtentPoolID[] epIDs = ids.toArray(new NIExtentPoolID[ids.size()]);
				// Only the pools returned by the extent pool query are passed on, in the order
				// that query listed them.
				return getSefcStorage(epIDs, readFromHw, columns, NICapacityUnitGBOption.OPTION);
    	    } else {
				logger.warning("Extent pool query failed with result: " + bgEpList);
				logger.warning("Though extent pool filter failed, but still allow SEFC query to proceed.");
    	    }
			// This is reached only when the extent pool query failed. The caller's original IDs
			// are then used unfiltered.
			return getSefcStorage(epids, readFromHw, columns, NICapacityUnitGBOption.OPTION);	
	}

	@Override
	public NIConfigQueryResult getSefcStorage(final NIExtentPoolID[] epids, boolean readFromHw, int columns, NICapacityUnitOption capacityUnit) throws NIUnavailableServerException,
																		NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
        	final NIConfigQueryResult bgEpList = getExtentPools(epids);
    	    if (bgEpList.isSuccessful()) {
    	    	final List<NIExtentPoolID> ids = new ArrayList<NIExtentPoolID>();
    			for (Iterator<?> iterator = bgEpList.getResourceList().iterator(); iterator.hasNext();) {
					final NIExtentPool extentPool = (NIExtentPool) iterator.next();
					ids.add(extentPool.getID());
				}
				final NIExtentPoolID[] epIDs = ids.toArray(new NIExtentPoolID[ids.size()]);
				// The capacity unit given by the caller is passed through unchanged here, unlike
				// the deprecated overload, which always uses GB.
				return NISefcStorageAgent.getSefcStorage(this, epIDs, readFromHw, columns, capacityUnit);
    	    } else {
				logger.warning("Extent pool query failed with result: " + bgEpList);
				logger.warning("Though extent pool filter failed, but still allow SEFC query to proceed.");
    	    }
			// If the extent pool query failed, the caller's original IDs are used unfiltered.
			return NISefcStorageAgent.getSefcStorage(this, epids, readFromHw, columns, capacityUnit);
	}

    /**
     * Issues a single mc53 summary query for the given SFI and waits for its result.
     */
    private NIMcLogicalConfigQuery53Result mcQuery53SummaryInfo(NIESSID ess)
    throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {

        // get the escrow for the result.
        NIEscrow escrow = NIEscrowFactory.getRealIouEscrow( NIMcLogicalConfigQuery53Result.class );

        // get a request id and store in outstanding request table
        Integer rid = ort.getNIRequestID().generateRequestID();
        NIMcLogicalConfigQuery53ResultBuilder builder = new NIMcLogicalConfigQuery53ResultBuilder( ess );
        // The builder and escrow are registered before the request is sent, so a response arriving
        // at once can still be matched by its request ID. The timeout is 120000 ms, that is two
        // minutes.
        ort.storeOutstandingRequest( rid, escrow, builder, 120000L );

        byte[] ccw = createCCWforMicrocode53QuerySummaryInfo();

        NIPabsByteOS op = new NIPabsByteOS( 247, rid.intValue() );
        // Bytes 4 and 5 of the CCW are masked with 0xff so they pass as unsigned values 0..255.
        // For example, byte -1 becomes 255.
        op.addPabiArray( ccw, 1, ccw.length, 0xff & ccw[ 4 ], 0xff & ccw[ 5 ] );

        ci.sendRequest( op.toByteArray() );
        // The stream is closed only after its bytes have been copied out by toByteArray.
        op.closeOS();
        // The caller gets whatever value the escrow issues for this request ID.
        return (NIMcLogicalConfigQuery53Result) escrow.issueIou();
    }

	/**
     * Multi cmd query implementation. Issues one mc53 cmd per extent pool to query the ep's details. All
     * responses are collected by one builder, so the client gets a single result holding the complete
     * list of ep's & their details.
     */
    private NIMcLogicalConfigQuery53Result[] mcQuery53DetailedInfo(NIExtentPoolID[] epIDs, int queryMode, NICapacityUnitOption capacityUnit)
    throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {

        NIMcLogicalConfigQuery53Result[] result = new NIMcLogicalConfigQuery53Result[ 0 ];

        // The list may be narrowed here. If it comes back empty, no request ID is registered and
        // nothing is sent.
        epIDs = getExtentPoolsToQuery ( epIDs );

        if ( epIDs.length > 0 ) {

            // get the escrow for the result.
            NIEscrow escrow = NIEscrowFactory.getRealIouEscrow( NIMcLogicalConfigQuery53Result.class );

            // get a request id and store in outstanding request table
            Integer rid = ort.getNIRequestID().generateRequestID();
            // One builder serves every pool in epIDs, so all responses feed a single result.
            NIMcLogicalConfigQuery53ResultBuilder builder = new NIMcLogicalConfigQuery53ResultBuilder( epIDs, queryMode );
            ort.storeOutstandingRequest( rid, escrow, builder, 120000L );

            int epIDsOffset = 0;
            // The same 16-byte buffer is reused for every request. Each pass overwrites it with
            // the current pool's index before it is added.
            byte ccwBuffer[] = new byte[ 16 ];
            // send one request per extent pool; the builder waits for all responses.
            while ( epIDsOffset < epIDs.length ) {

                // create the pabs output stream
                NIPabsByteOS op = new NIPabsByteOS( 247, rid.intValue(), true );

                // A fresh CCW is built for each pool, so the MB bit set below never carries over
                // to the next request.
                byte[] ccw = createCCWforMicrocode53QueryDetailedInfo( epIDs[ epIDsOffset ], queryMode );

                // This tags each request with the pool's position in epIDs, which is 0 for the
                // first pool, so the builder can tell the responses apart.
                NIByteArrayServices.storeNumberIntoCCW ( ccwBuffer, 0, 4, epIDsOffset  );

                if ( capacityUnit.equals(NICapacityUnitMBOption.OPTION) ) {
                	// Setting the low bit of CCW byte 9 requests MB. Otherwise the bit is left as
                	// built, and GB is the unit used elsewhere in this class.
                	ccw[9] |= 0x01;
                }

                op.addPabiArray( ccw, 1, ccw.length, 0xff & ccw[ 4 ], 0xff & ccw[ 5 ], ccwBuffer );

                epIDsOffset++;

                // send the mc53 req directly over the ci interface.
                ci.sendRequest( op.toByteArray() );
                op.closeOS();
            }
            // The result is always a single-element array holding the combined result. The empty
            // array is returned only when there are no pools to query.
            result = new NIMcLogicalConfigQuery53Result[] {(NIMcLogicalConfigQuery53Result) escrow.issueIou()};
        } else {
            logger.debug_general("Config >>> No Extent Pools owned by this lpar, returning 0 length array.");
        }
        return result;
    }
}
