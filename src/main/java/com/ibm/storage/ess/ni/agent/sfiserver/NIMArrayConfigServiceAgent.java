/*
 * Maps mArray operations (assign, reassign, unassign, reserve, release, usage and volume queries,
 * raid and extent-type changes, capacity prediction) onto array sites, arrays and ranks. It does
 * this through a shared logical-configuration agent and inherited query and action helpers.
 * Queries join each array site with its array, its rank and, for array status 2, its DDMs, and
 * convertMArrayAttributes turns that join into an NIMArrayImpl with a derived config state.
 * Assignment runs ordered stages over one mutable list; each stage removes and reports the mArrays
 * it fails, so later stages see only survivors. Prediction and two-pool assignment split
 * NIMArrayForSpread snapshots between two rank groups, and backend codes pass through
 * transferToMArrayCode.
 */
package com.ibm.storage.ess.ni.agent.sfiserver;

import com.ibm.storage.ess.logging.SmartLogger;
import com.ibm.storage.ess.ni.agent.common.NIConfigServiceAgent;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIArraySiteConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIRankConverter;
import com.ibm.storage.ess.ni.agent.common.convert.physical.NIDDMConverter;
import com.ibm.storage.ess.ni.application.resource.NIArray;
import com.ibm.storage.ess.ni.application.resource.NIArraySite;
import com.ibm.storage.ess.ni.application.resource.NIArraySiteConfiguration;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NIMArray;
import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.application.resource.NIResourceFactory;
import com.ibm.storage.ess.ni.application.resource.NIStorageDeviceFRU;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIExtentUsageResult;
import com.ibm.storage.ess.ni.application.results.NIMArrayExtentUsageResult;
import com.ibm.storage.ess.ni.application.results.NIMArrayPredictResult;
import com.ibm.storage.ess.ni.application.results.NIPoolCapacityPredictionResult;
import com.ibm.storage.ess.ni.application.results.NIQueryMArrayVolumesResult;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.exception.NIMArrayQueryException;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIDeviceAdapterPairID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIMArrayID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.option.NIOption;
import com.ibm.storage.ess.ni.option.config.NIExtentType;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeCKD;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeFB;
import com.ibm.storage.ess.ni.option.config.NIMArrayAllowMultiDiskTypeAssign;
import com.ibm.storage.ess.ni.option.config.NIMArrayAssignOption;
import com.ibm.storage.ess.ni.option.config.NIMArrayAssignRelease;
import com.ibm.storage.ess.ni.option.config.NIMArrayAssignReserved;
import com.ibm.storage.ess.ni.option.config.NIRaidType;
import com.ibm.storage.ess.ni.option.config.NIRaidType5;
import com.ibm.storage.ess.ni.option.config.NIRaidType6;
import com.ibm.storage.ess.ni.option.config.NIReserveWithDepopStop;
import com.ibm.storage.ess.ni.resource.NIMArrayImpl;
import com.ibm.storage.ess.ni.resource.NIRankImpl;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIConfigResultImpl;
import com.ibm.storage.ess.ni.results.NIMArrayExtentUsageResultImpl;
import com.ibm.storage.ess.ni.results.NIMArrayPredictResultImpl;
import com.ibm.storage.ess.ni.results.NIPoolCapacityPredictionResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryMArrayVolumesResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryPredictedCapacityResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryPredictedSparingResultImpl;
import com.ibm.storage.ess.ni.results.NIResultImpl;
import com.ibm.storage.ess.ni.services.NIMArrayConfigService;
import com.ibm.storage.ess.ni.util.NIDisclaimerInfo;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Used as one shared instance from getInstance. Its only instance field is the agent reference, so
 * all request data travels in local lists and maps that the private stages hand to each other.
 */
public class NIMArrayConfigServiceAgent extends NIConfigServiceAgent implements NIMArrayConfigService {
	private static final SmartLogger logger = new SmartLogger(NIMArrayConfigServiceAgent.class, false);

	/**
	 * Wait for 900 seconds for rank ready.
	 */
	private static final int WAITING_RANK_READY_TIME_OUT = 15 * 60; // in second

	/**
	 * Both spreading paths index per-group arrays with 0 and 1, and the two-pool assign accepts
	 * exactly this many pool IDs. Rank groups are therefore expected to be 0 or 1.
	 */
	private static final int TOTAL_RANK_GROUP_NUMBER = 2;
	/**
	 * Sizes the per-DA-pair capacity table in spreadHomogeneousArrays, so every DA pair number it
	 * sees must lie in 0..31 for the table lookups to stay in bounds.
	 */
	private static final int MAX_DA_PAIRS = 32;
	/**
	 * Set once in the constructor and used for every array, rank and extent-pool call, so the
	 * logical agent's singleton must be obtainable when this agent is first built.
	 */
	private NILogicalConfigurationServiceAgent logicalServiceAgent = null;

	/**
	 * Private so that instances come only from getInstance.
	 */
	private NIMArrayConfigServiceAgent() {
		super();
		logicalServiceAgent = NILogicalConfigurationServiceAgent.getInstance();
	}

	/**
	 * Looked up with Class.getResourceAsStream, so a relative name like this resolves inside this
	 * class's package on the classpath.
	 */
	private static final String BECODE_CONVERTER_FILE_NAME = "NIMArrayErrorCodeConverter.properties";
	/**
	 * Keys are upper-case hex forms of backend codes and values are hex replacement codes; only
	 * transferToMArrayCode reads it. It is filled once when the class loads.
	 */
	private static Properties beCodeConverter = new Properties();
	static {
		// If the resource is missing, the stream is null and the table stays empty, so
		// transferToMArrayCode returns every code unchanged. Load errors are logged rather than
		// thrown, so class initialization still succeeds.
		InputStream is = null;
		try {
			is = NIMArrayConfigServiceAgent.class.getResourceAsStream(BECODE_CONVERTER_FILE_NAME);
			if (is != null) {
				beCodeConverter.load(is);
			}
		} catch (Exception e) {
			logger.error("loading BECode Converter file " + BECODE_CONVERTER_FILE_NAME + " fail.");
			logger.throwable(e);
		} finally {
			// Closing happens in finally so the stream is released whether loading succeeded or
			// threw.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					logger.throwable(e);
				}
			}
		}

	}

	/**
	 * Lazily created instance returned by getInstance.
	 */
	private static NIMArrayConfigServiceAgent marrayAgent = null;

	/**
	 * Builds the instance on the first call and returns that same object on every later call.
	 */
	public static NIMArrayConfigServiceAgent getInstance() {
		if (marrayAgent == null) {
			marrayAgent = new NIMArrayConfigServiceAgent();
		}
		return marrayAgent;
	}

	/**
	 * Shortest overload. A null raid type makes createArrays derive one per mArray from its disk
	 * class, and null options skip reserve, release and the multi-disk-type allowance.
	 */
	@Override
	public NIConfigResult[] assign(NIExtentPoolID extentPoolID, NIMArrayID[] mArrayIDs)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		return this.assign(extentPoolID, mArrayIDs, null, null);
	}

	@Override
	public NIConfigResult[] assign(NIExtentPoolID extentPoolID, NIMArrayID[] mArrayIDs, NIRaidType raidType,
			NIMArrayAssignOption[] options) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		// A segmentSizeFlags of 0 means createRanks leaves the new rank's segment size flags
		// untouched, and a null disclaimer is passed on to array creation.
		return this.assign(extentPoolID, mArrayIDs, raidType, options, 0, null);
	}

	@Override
	public NIConfigResult[] assign(NIExtentPoolID extentPoolID, NIMArrayID[] mArrayIDs, NIRaidType raidType,
			NIMArrayAssignOption[] options, NIDisclaimerInfo disclaimerInfo) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		return this.assign(extentPoolID, mArrayIDs, raidType, options, 0, disclaimerInfo);
	}

	@Override
	public NIConfigResult[] assign(NIExtentPoolID extentPoolID, NIMArrayID[] mArrayIDs, NIRaidType raidType,
			NIMArrayAssignOption[] options, int segmentSizeFlags) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		return this.assign(extentPoolID, mArrayIDs, raidType, options, segmentSizeFlags, null);
	}

	/**
	 * Runs the assignment pipeline in a fixed order: query, pool lookup, per-mArray checks,
	 * disk-type check, create arrays, create ranks, wait for ranks, optional reserve or release,
	 * then assign. Each private stage removes the mArrays it fails from mArrayImpls and returns
	 * their failure results. Whatever is left at the end is reported as successful, so every
	 * mArray that the query found gets exactly one result.
	 */
	@Override
	public NIConfigResult[] assign(NIExtentPoolID extentPoolID, NIMArrayID[] mArrayIDs, NIRaidType raidType,
			NIMArrayAssignOption[] options, int segmentSizeFlags, NIDisclaimerInfo disclaimerInfo)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		List<NIConfigResult> results = new ArrayList<NIConfigResult>();

		// If the mArray query itself fails, nothing has been changed yet. Every requested ID then
		// gets the same failure code.
		NIConfigQueryResult q1 = getMArrays(mArrayIDs);
		if (!q1.isSuccessful()) {
			logger.error("Failed to query mArray: " + q1);
			// failWithError builds an array whose component type is NIConfigResult, which is what
			// makes this cast succeed.
			return (NIConfigResult[]) failWithError(mArrayIDs, q1.getCode(), NIConfigResultImpl.class,
					NIConfigResult.class);
		}
		@SuppressWarnings("unchecked")
		List<NIMArrayImpl> mArrayImpls = q1.getResourceList();

		NIConfigQueryResult q2 = logicalServiceAgent.getExtentPools(new NIExtentPoolID[] { extentPoolID });
		if (!q2.isSuccessful()) {
			logger.error("Failed to query target extent pool. " + q2);
			return (NIConfigResult[]) failWithError(mArrayIDs, q2.getCode(),
					NIConfigResultImpl.class, NIConfigResult.class);
		}
		if (q2.getResourceList().size() == 0) {
			logger.error("The pool " + extentPoolID + " does not exist.");
			return (NIConfigResult[]) failWithError(mArrayIDs, -1099614971,
					NIConfigResultImpl.class, NIConfigResult.class);
		}

		// The single queried pool supplies the extent type, encryption group and segment size
		// flags that the later stages compare against or copy into new ranks.
		NIExtentPool pool = (NIExtentPool) (q2.getResourceList().get(0));

		// drop the mArrays that can not be assigned to the target pool
		results.addAll(checkBeforeAssign(mArrayImpls, pool));
		// Skipped when the multi-disk-type option is given. It only looks at mArrays that survived
		// checkBeforeAssign. Example: the pool holds only type A and the request brings type B, so
		// the set grows to two and the whole request fails before anything is created. A pool that
		// already holds two or more types is not checked.
		if (!NIOption.isOptionPresent(options, NIMArrayAllowMultiDiskTypeAssign.Option)) {
			NIConfigQueryResult qResult = getMArrays(extentPoolID);
			if (!qResult.isSuccessful()) {
				logger.error("Failed to query mArrays in the target pool.");
				return (NIConfigResult[]) failWithError(mArrayIDs, qResult.getCode(), NIConfigResultImpl.class,
						NIConfigResult.class);
			}

			Set<DiskType> typesInPool = getDiskTypes(qResult.getResourceList());

			// the pool must not end up with more than one disk type
			if (typesInPool.size() < 2) {
				typesInPool.addAll(getDiskTypes(mArrayImpls));
				if (typesInPool.size() >= 2) {
					logger.error("The assign request will result in a multitiers pool and option NIMArrayAllowMultiDiskTypeAssign is not specified");
					return (NIConfigResult[]) failWithError(mArrayIDs, -1099614970,
							NIConfigResultImpl.class, NIConfigResult.class);
				}
			}
		}

		// Arrays must exist first because createRanks builds each rank from mArray.getArrayID(),
		// which createArrays fills in for new arrays. mArraysWithJustCreatedRank collects only the
		// ranks created in this call, so only those are polled while waiting.
		results.addAll(createArrays(mArrayImpls, raidType, disclaimerInfo));
		List<NIMArrayImpl> mArraysWithJustCreatedRank = new ArrayList<NIMArrayImpl>();
		results.addAll(createRanks(mArrayImpls, pool, mArraysWithJustCreatedRank, segmentSizeFlags));

		// Waiting happens before reserve, release and assign, so these act only on ranks that
		// reached a ready state. mArrays that timed out or failed are removed here.
		results.addAll(waitForRankReady(mArrayImpls, mArraysWithJustCreatedRank));

		// If both options are present, reserve wins and release is not attempted.
		if (NIOption.isOptionPresent(options, NIMArrayAssignReserved.Option)) {
			logger.debug_general("NIMArrayAssignReserved option specified, reserve ranks");
			results.addAll(reserveRanks(mArrayImpls));
		} else if (NIOption.isOptionPresent(options, NIMArrayAssignRelease.Option)) {
			logger.debug_general("NIMArrayAssignRelease option specified, release ranks");
			results.addAll(releaseRanks(mArrayImpls));
		}

		results.addAll(assignRanks(pool, mArrayImpls));

		// the mArrays still in the list have been assigned to the target pool
		for (NIMArrayImpl nrmarray : mArrayImpls) {
			// Successes are appended after all failure results. The returned array is therefore
			// ordered by stage of failure and then by survivor, not by the order of mArrayIDs.
			results.add(new NIConfigResultImpl(nrmarray.getID(), true, 0L));
		}
		return results.toArray(new NIConfigResultImpl[results.size()]);
	}

	/**
	 * Applies four checks to each mArray in order; the first failing check records its code and
	 * removes the mArray from the caller's list through the iterator. Only the returned failures
	 * are new; the surviving list is the caller's own list, now shortened.
	 */
	private List<NIConfigResult> checkBeforeAssign(List<NIMArrayImpl> mArrays, NIExtentPool extentPool) {
		List<NIConfigResult> results = new ArrayList<NIConfigResult>();
		NIResourceID existRankArrayID = null;
		for (Iterator<NIMArrayImpl> iterator = mArrays.iterator(); iterator.hasNext();) {
			NIMArrayImpl mArray = iterator.next();
			// A flag value of 0 on either side means no constraint. Example: pool flags 1 and
			// mArray flags 2 fail, while pool flags 1 and mArray flags 0 pass.
			if ((extentPool.getSegmentSizeFlags() != 0)
					&& (mArray.getSegmentSizeFlags() != 0)
					&& (mArray.getSegmentSizeFlags() != extentPool.getSegmentSizeFlags())) {
				logger.error("The assign request extent pool's segmentSizeFlags and marrays' segmentSizeFlags are not matched.");
				results.add(new NIConfigResultImpl((NIMArrayID) mArray.getID(), false, -1099614954L));
				iterator.remove();
				continue;
			}
			// Config states 2, 56, 0 and 3 are accepted; any other value fails with its own code.
			if (mArray.getConfigState() == 2
					|| mArray.getConfigState() == 56
					|| mArray.getConfigState() == 0
					|| mArray.getConfigState() == 3) {
				// assignable state
			} else {
				logger.error("The state of mArray " + mArray.getID() + "is not valid:[" + mArray.getConfigState() + "]");
				results.add(new NIConfigResultImpl((NIMArrayID) mArray.getID(), false, -1099614964L));
				iterator.remove();
				continue;
			}
			// Passes when the mArray has no extent type yet, or when both pool and mArray are FB,
			// or when both are CKD. Any other mix fails. The checks use instanceof, so subclasses
			// of the two option types also count as matches.
			if (mArray.getExtentType() != null
					&& (!(extentPool.getExtentType() instanceof NIExtentTypeFB) || !(mArray.getExtentType() instanceof NIExtentTypeFB))
					&& (!(extentPool.getExtentType() instanceof NIExtentTypeCKD) || !(mArray.getExtentType() instanceof NIExtentTypeCKD))) {
				logger.error("The extent type of existing rank on mArray " + mArray.getID()
						+ " does not match the extent type of target pool");
				results.add(new NIConfigResultImpl((NIMArrayID) mArray.getID(), false, -1099614967L));
				iterator.remove();
				continue;
			}
			// only one mArray without a rank is allowed
			if (mArray.getRank() == null) {
				if (existRankArrayID != null) {
					logger.error("The rank on mArray " + mArray.getID()
							+ " is null. But it already exists another mArray " + existRankArrayID
							+ " whose rank is also null.");
					results.add(new NIConfigResultImpl((NIMArrayID) mArray.getID(), false, -1099614951L));
					iterator.remove();
					continue;
				}
				existRankArrayID = mArray.getID();
			}
		}
		return results;
	}

	/**
	 * Maps disk classes 1, 4, 6, 10 and 11 to RAID 5 and 2, 5 and 7 to RAID 6. Any other class is
	 * logged and yields null, which callers then pass on or compare as the requested raid type.
	 */
	private NIRaidType determinRaidType(NIMArray mArray) {
		NIRaidType raidType = null;
		switch (mArray.getDiskClass()) {
		case 1:
		case 4:
		case 6:
		case 10:
		case 11:
			raidType = NIRaidType5.Option;
			break;
		case 2:
		case 5:
		case 7:
			raidType = NIRaidType6.Option;
			break;
		default:
			logger.warning("unsupported diskClass: " + mArray.getDiskClass());
			break;
		}
		return raidType;
	}

	/**
	 * For each mArray the raid type is either the caller's or the one derived from its disk class.
	 * Without an array, one is created and its ID written back into the NIMArrayImpl so later
	 * stages can use it. With an array of matching raid type, nothing is done. With a different
	 * raid type, the array is deleted and recreated, but only when its status is 1.
	 */
	private List<NIConfigResult> createArrays(List<NIMArrayImpl> mArrays, NIRaidType arrayRaidType,
			NIDisclaimerInfo disclaimerInfo) throws NIServerException {
		List<NIConfigResult> results = new ArrayList<NIConfigResult>();
		NIRaidType raidType;
		for (Iterator<NIMArrayImpl> iterator = mArrays.iterator(); iterator.hasNext();) {
			NIMArrayImpl mArray = iterator.next();

			if (arrayRaidType == null) {
				raidType = determinRaidType(mArray);
			} else {
				raidType = arrayRaidType;
			}

			if (mArray.getArrayID() == null) {
				// create the array on it
				logger.debug_general("Trying to create array on : " + mArray);
				// The array is built on the mArray's own array site, since mArray and array-site
				// numbers map one to one.
				NIArray array = NIResourceFactory.newArray(mArray.getArraySiteID(), raidType);
				NIConfigCreatedResult q3 = logicalServiceAgent.createArray(array, disclaimerInfo);
				if (!q3.isSuccessful()) {
					logger.error("Failed to create array on : " + mArray.getID());
					results.add(new NIConfigResultImpl((NIMArrayID) mArray.getID(), false,
							transferToMArrayCode(q3.getCode())));
					iterator.remove();
					continue;
				}
				logger.debug_general("Array " + q3.getResourceID() + " created on " + mArray.getID());
				// Writing the new ID back is what lets createRanks build a rank on this array
				// later in the same request.
				mArray.setArrayID((NIArrayID) q3.getResourceID());
			} else {
				// the raid type of the existing array does not match the requested one
				NIArray existExistArray = mArray.getArray();
				// Compares the existing array's raid type with the requested one, which may be
				// null when the disk class is not mapped.
				if (existExistArray.getRaidType().equals(raidType) == false) {
					logger.debug_general("The raid type[" + existExistArray.getRaidType()
							+ "] of existing array on mArray " + mArray.getID()
							+ " does not match the raid type requested[" + raidType + "]");
					// Only an array with status 1 is torn down. Any other status with a
					// mismatching raid type fails this mArray, and its array is left in place.
					if (existExistArray.getArrayStatus() != 1) {
						logger.error("The status of " + existExistArray.getID()
								+ " is not STATUS_UNASSIGNED, but raid type not match, fail.");
						results.add(new NIConfigResultImpl((NIMArrayID) mArray.getID(), false, -1099614968L));

						iterator.remove();
						continue;
					}
					logger.debug_general("The status of " + existExistArray.getID()
							+ " is STATUS_UNASSIGNED, will recreate the array.");
					// The old array is deleted before the new one is created on the same site. If
					// the delete fails, no new array is attempted.
					NIConfigResult qDelete = logicalServiceAgent.deleteArray(mArray.getArrayID());
					if (!qDelete.isSuccessful()) {
						logger.error("Failed to delete array on " + mArray.getID());
						results.add(new NIConfigResultImpl((NIMArrayID) mArray.getID(), false,
								transferToMArrayCode(qDelete.getCode())));
						iterator.remove();
						continue;
					}

					NIArray array = NIResourceFactory.newArray(mArray.getArraySiteID(), raidType);
					NIConfigResult qRecreate = logicalServiceAgent.createArray(array);
					if (!qRecreate.isSuccessful()) {
						logger.error("Failed to recreate array on " + mArray.getID());
						results.add(new NIConfigResultImpl((NIMArrayID) mArray.getID(), false,
								transferToMArrayCode(qRecreate.getCode())));
						iterator.remove();
						continue;
					}
					logger.debug_general("Array " + qRecreate.getResourceID() + " re-created on " + mArray.getID());
					// The recreated array's ID replaces the old one on the impl, so rank creation
					// targets the new array.
					mArray.setArrayID((NIArrayID) qRecreate.getResourceID());

				} else {
					logger.debug_general("Array " + existExistArray.getID() + " already exists on : " + mArray);
				}
			}
		}
		return results;
	}

	/**
	 * Creates a rank for each mArray that has none, using the pool's extent type and encryption
	 * group. Each new rank is added to mArraysWithJustCreatedRank, an out-parameter that
	 * waitForRankReady later polls. mArrays that already have a rank are left alone here,
	 * including ones placed in another pool; assignRanks deals with those.
	 */
	private List<NIConfigResult> createRanks(List<NIMArrayImpl> mArrays, NIExtentPool pool,
			List<NIMArrayImpl> mArraysWithJustCreatedRank, int segmentSizeFlags) throws NIServerException {
		List<NIConfigResult> results = new ArrayList<NIConfigResult>();

		for (Iterator<NIMArrayImpl> iterator = mArrays.iterator(); iterator.hasNext();) {
			NIMArrayImpl mArray = iterator.next();
			if (mArray.getRankID() == null) {
				logger.debug_general("Trying to create rank on : " + mArray);
				// Built on the array that createArrays created or confirmed, so this stage depends
				// on running after it.
				NIRank rank = NIResourceFactory.newRank(new NIArrayID[] { mArray.getArrayID() },
						pool.getExtentType(), pool.getEncryptionGroupID().getID());
				// A value of 0 leaves the rank's own default flags in place; any other value
				// overrides them.
				if (segmentSizeFlags != 0) {
					rank.setSegmentSizeFlags(segmentSizeFlags);
				}
				NIConfigCreatedResult q4 = logicalServiceAgent.createRank(rank);
				if (!q4.isSuccessful()) {
					logger.error("Failed to create rank on : " + mArray.getID());
					results.add(new NIConfigResultImpl((NIMArrayID) mArray.getID(), false,
							transferToMArrayCode(q4.getCode())));
					iterator.remove();
					continue;
				}
				logger.debug_general("Rank " + q4.getResourceID() + " created on " + mArray.getID());
				// Recording the new rank ID on the impl is what reserveRanks, releaseRanks and
				// assignRanks read later.
				mArray.setRankID((NIRankID) q4.getResourceID());
				mArraysWithJustCreatedRank.add(mArray);
			} else {
				logger.debug_general("Rank " + mArray.getRankID() + " already exists on : " + mArray);
			}
		}

		return results;
	}

	/**
	 * Returns failures for ranks that reached a bad state or did not settle in time, and removes
	 * every mArray with such a failure from mArrays. Worked timeline: sleeps of 10, 20, 40, 80,
	 * 160 and 320 seconds reach 630 seconds. The next sleep would be 640 but is capped at the
	 * remaining 270, so polling ends at the 900-second limit.
	 */
	private List<NIConfigResult> waitForRankReady(List<NIMArrayImpl> mArrays,
			List<NIMArrayImpl> mArraysWithJustCreatedRank) throws NIServerException {
		List<NIConfigResult> results = new ArrayList<NIConfigResult>();

		/**
		 * Poll the new ranks until they leave the unassigned/assigning state or
		 * the timeout is reached. The interval between queries doubles each
		 * round.
		 */
		long timeStarted = System.currentTimeMillis();
		long timeToWait = 10 * 1000; // in milisecond
		while (!mArraysWithJustCreatedRank.isEmpty()
				&& ((System.currentTimeMillis() - timeStarted) < (WAITING_RANK_READY_TIME_OUT * 1000))) {
			try {
				long currentTime = System.currentTimeMillis();
				long waited = currentTime - timeStarted;
				// Time left before the limit; the sleep below never exceeds it, so the last wait
				// ends at the limit instead of running past it.
				long timeout = WAITING_RANK_READY_TIME_OUT * 1000 - waited;
				logger.debug_general("Waiting for rank ready. Time elapsed:" + waited);
				// If the sleep is interrupted, the doubling on the next line is skipped, so the
				// following round reuses the same interval.
				Thread.sleep((timeToWait > timeout) ? timeout : timeToWait);
				timeToWait *= 2;
			} catch (InterruptedException e) {
				// ignore
			}
			// Rebuilt every round because ranks leave the wait list as they settle, so each query
			// covers only ranks still pending.
			List<NIRankID> ridList = new ArrayList<NIRankID>();
			for (NIMArrayImpl nrmarray : mArraysWithJustCreatedRank) {
				ridList.add(nrmarray.getRankID());
			}

			logger.debug_general("Querying " + ridList);
			// query rank state
			NIConfigQueryResult q5 = logicalServiceAgent.getRanks(ridList.toArray(new NIRankID[ridList.size()]));

			// A failed status query is not fatal; the loop sleeps again and retries until the time
			// limit.
			if (!q5.isSuccessful()) {
				logger.warning("Failed to query rank state while waiting for rank to ready: " + q5
						+ ". Just ignore and continue waiting");
				continue;
			}
			for (NIRank rank : (List<NIRank>) q5.getResourceList()) {

				// Rank states 1 and 9 keep the rank in the wait list. Any other state removes it:
				// state 2 counts as ready and adds no result, while every other state records a
				// failure for that mArray.
				if (rank.getConfigurationState() == 1 || rank.getConfigurationState() == 9) {
					// keep waiting
				} else {
					for (Iterator<NIMArrayImpl> iterator = mArraysWithJustCreatedRank.iterator(); iterator.hasNext();) {
						NIMArrayImpl mArrayJustCreatedRank = iterator.next();
						if (mArrayJustCreatedRank.getRankID().equals(rank.getID())) {
							iterator.remove();
							if (rank.getConfigurationState() != 2) {
								logger.error("configuration state [" + rank.getConfigurationState()
										+ "] is neither UNASSIGNED nor CONFIGURING, some error happened in RAS, will not waiting for "
										+ rank.getID() + " anymore.");
								results.add(new NIConfigResultImpl((NIMArrayID) mArrayJustCreatedRank.getID(), false,
										-1099614966L));
							}
						}
					}
				}
			}
		}

		// after time out
		for (NIMArrayImpl mArrayJustCreatedRank : mArraysWithJustCreatedRank) {
			// Whatever is still in the wait list after the loop is reported as timed out, each
			// with the same fixed code.
			logger.error("Timed out waiting for rank " + mArrayJustCreatedRank.getRankID() + " ready in "
					+ mArrayJustCreatedRank);
			results.add(new NIConfigResultImpl((NIMArrayID) mArrayJustCreatedRank.getID(), false, -1099614965L));
		}
		// Only failures are in results at this point, so every mArray with a result here is
		// dropped from the main list and skipped by the reserve, release and assign stages.
		for (Iterator<NIMArrayImpl> iterator = mArrays.iterator(); iterator.hasNext();) {
			NIMArrayImpl nrmarray = iterator.next();
			for (NIConfigResult errorComfigResult : results) {
				if (nrmarray.getID().equals(errorComfigResult.getResourceID())) {
					// already has an error result, remove it.
					iterator.remove();
				}
			}
		}
		return results;

	}

	/**
	 * Reserves each rank on its own with the depop-stop option and reads only the first element of
	 * the returned array. A failure records a translated code and removes the mArray, so it is not
	 * assigned later.
	 */
	private List<NIConfigResult> reserveRanks(List<NIMArrayImpl> mArrays) throws NIServerException {
		List<NIConfigResult> results = new ArrayList<NIConfigResult>();
		NIConfigResult configResult;
		for (Iterator<NIMArrayImpl> iterator = mArrays.iterator(); iterator.hasNext();) {
			NIMArrayImpl mArray = iterator.next();
			logger.debug_general("reserving rank " + mArray.getRankID());

			configResult = logicalServiceAgent.reserveRank(new NIRankID[] { mArray.getRankID() },
					NIReserveWithDepopStop.option)[0];
			if (!configResult.isSuccessful()) {
				logger.error("failed to reserve " + mArray.getRankID() + ". " + configResult);
				results.add(new NIConfigResultImpl((NIMArrayID) mArray.getID(), false,
						transferToMArrayCode(configResult.getCode())));
				iterator.remove();
				continue;
			}
		}
		return results;
	}

	/**
	 * Releases each rank individually. A failure records the translated code and drops the mArray
	 * from the pipeline before assignment.
	 */
	private List<NIConfigResult> releaseRanks(List<NIMArrayImpl> mArrays) throws NIServerException {
		List<NIConfigResult> results = new ArrayList<NIConfigResult>();
		NIConfigResult configResult;
		for (Iterator<NIMArrayImpl> iterator = mArrays.iterator(); iterator.hasNext();) {
			NIMArrayImpl mArray = iterator.next();
			logger.debug_general("releasing rank " + mArray.getRankID());

			configResult = logicalServiceAgent.releaseRank(mArray.getRankID());
			if (!configResult.isSuccessful()) {
				logger.error("failed to release " + mArray.getRankID() + ". " + configResult);
				results.add(new NIConfigResultImpl((NIMArrayID) mArray.getID(), false,
						transferToMArrayCode(configResult.getCode())));
				iterator.remove();
				continue;
			}
		}
		return results;
	}

	/**
	 * Handles three cases. A rank with no pool is assigned to the target pool. A rank already in
	 * the target pool is left alone and stays in the list, so it is counted as a success at the
	 * end of assign. A rank in any other pool fails and is removed.
	 */
	private List<NIConfigResult> assignRanks(NIExtentPool pool, List<NIMArrayImpl> mArrays) throws NIServerException {
		List<NIConfigResult> results = new ArrayList<NIConfigResult>();
		NIConfigResult configResult;
		for (Iterator<NIMArrayImpl> iterator = mArrays.iterator(); iterator.hasNext();) {
			NIMArrayImpl mArray = iterator.next();
			if (mArray.getExtentPoolID() == null) {
				logger.debug_general("assigning rank " + mArray.getRankID() + " to " + pool.getID());

				// One rank per call, so each failure is tied to exactly one mArray; only the first
				// element of the returned array is read.
				configResult = logicalServiceAgent.assignRanks(pool, new NIRankID[] { mArray.getRankID() })[0];
				if (!configResult.isSuccessful()) {
					logger.error("failed to assign " + mArray.getRankID() + ". " + configResult);
					results.add(new NIConfigResultImpl((NIMArrayID) mArray.getID(), false,
							transferToMArrayCode(configResult.getCode())));
					iterator.remove();
					continue;
				}
			} else if (mArray.getExtentPoolID().equals(pool.getID())) {
				logger.debug_general("Rank " + mArray.getRankID() + " is already assigned to " + pool.getID()
						+ ". will do nothing");
				continue;
			} else {
				logger.error("Rank " + mArray.getRankID() + " is already assigned to some other pool:" + pool.getID()
						+ ". will fail.");
				results.add(new NIConfigResultImpl((NIMArrayID) mArray.getID(), false, -1099614963L));
				iterator.remove();
				continue;
			}
		}
		return results;
	}

	/**
	 * Always throws NIUnsupportedException.
	 */
	@Override
	public NIConfigResult redistributeVolumes(NIExtentPoolID extentPoolID) throws NIServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	/**
	 * The mArray number is the array-site number on the same ESS. This one-to-one mapping is what
	 * lets every mArray request be answered through array-site queries.
	 */
	private static NIMArrayID toMArrayID(NIArraySiteID siteID) {
		return new NIMArrayID(siteID.getESS(), siteID.getArraySiteNumber());
	}

	/**
	 * Inverse of toMArrayID, used to turn requested mArray IDs into array-site IDs for queries and
	 * predictions.
	 */
	private static NIArraySiteID toArraySiteID(NIMArrayID mArrayID) {
		return new NIArraySiteID(mArrayID.getESS(), mArrayID.getMArrayNumber());
	}

	/**
	 * Builds one failed result per ID. It creates an array of interfClass reflectively and fills
	 * it by calling resultImplClass's (NIResourceID, boolean, long) constructor with false and the
	 * code widened to long. Callers cast the returned array to interfClass[], so the two classes
	 * passed must agree with that cast. If the constructor lookup throws, it returns null.
	 */
	private NIResult[] failWithError(NIResourceID[] ids, int code, Class resultImplClass, Class interfClass) {
		NIResult[] returns = (NIResult[]) Array.newInstance(interfClass, ids.length);
		Constructor constructor = null;
		try {
			constructor = resultImplClass.getConstructor(new Class[] { NIResourceID.class, boolean.class, long.class });
		} catch (Exception e) {
			logger.error("Failed to get constructor of result class");
			logger.throwable(e);
			return null;
		}
		try {
			for (int i = 0; i < ids.length; i++) {
				returns[i] = (NIConfigResult) constructor
						.newInstance(new Object[] { ids[i], Boolean.FALSE, new Long(code) });
			}
		} catch (Exception e) {
			logger.error("Failed to construct result object of " + resultImplClass);
			logger.throwable(e);
		}
		return returns;
	}

	/**
	 * Spreads the given mArrays over two extent pools of differing rank groups
	 * and assigns them.
	 */
	@Override
	public NIConfigResult[] assign(NIExtentPoolID[] extentPoolID, NIMArrayID[] mArrayIDs, NIMArrayAssignOption[] options)
			throws NIServerException {
		List<NIConfigResult> results = new ArrayList<NIConfigResult>();
		// Exactly two pool IDs are required, because the spreading step only knows rank groups 0
		// and 1.
		if (extentPoolID.length != TOTAL_RANK_GROUP_NUMBER) {
			return (NIConfigResult[]) failWithError(mArrayIDs, -1099614962, NIConfigResultImpl.class,
					NIConfigResult.class);
		}
		NIExtentPool[] nrepools = new NIExtentPool[TOTAL_RANK_GROUP_NUMBER];

		NIConfigQueryResult q2 = logicalServiceAgent.getExtentPools(new NIExtentPoolID[] { extentPoolID[0] });
		if (!q2.isSuccessful()) {
			logger.error("Failed to query extent pool." + q2);
			return (NIConfigResult[]) failWithError(mArrayIDs, q2.getCode(), NIConfigResultImpl.class,
					NIConfigResult.class);
		}
		if (q2.getResourceList().size() == 0) {
			logger.error("The extent pool" + extentPoolID[0] + " does not exist");
			return (NIConfigResult[]) failWithError(mArrayIDs, -1099614971, NIConfigResultImpl.class,
					NIConfigResult.class);
		}
		NIExtentPool nrextentPool = (NIExtentPool) (q2.getResourceList().get(0));
		NIConfigQueryResult q2_1 = logicalServiceAgent.getExtentPools(new NIExtentPoolID[] { extentPoolID[1] });
		if (!q2_1.isSuccessful()) {
			logger.error("Failed to query extent pool." + q2_1);
			return (NIConfigResult[]) failWithError(mArrayIDs, q2_1.getCode(), NIConfigResultImpl.class,
					NIConfigResult.class);
		}
		if (q2_1.getResourceList().size() == 0) {
			logger.error("The extent pool" + extentPoolID[1] + " does not exist");
			return (NIConfigResult[]) failWithError(mArrayIDs, -1099614971, NIConfigResultImpl.class,
					NIConfigResult.class);
		}
		NIExtentPool nrextentPool_1 = (NIExtentPool) (q2_1.getResourceList().get(0));

		// the extent types must match
		if (nrextentPool.getExtentType().equals(nrextentPool_1.getExtentType()) == false) {
			logger.error("The extent type of Extent pools do not match.");
			return (NIConfigResult[]) failWithError(mArrayIDs, -1099614961, NIConfigResultImpl.class,
					NIConfigResult.class);
		}
		// the extent pools must belong to differing rank groups
		NIExtentType extentType = nrextentPool.getExtentType();
		// The two pools must be in different rank groups, since each group's share is assigned to
		// the pool of that group.
		if (nrextentPool.getRankGroup() == nrextentPool_1.getRankGroup()) {
			logger.error("Extent pools do not belong to differing rank groups.");
			return (NIConfigResult[]) failWithError(mArrayIDs, -1099614960, NIConfigResultImpl.class,
					NIConfigResult.class);
		}

		// nrepools is indexed by rank group, so nrepools[i] is the pool for group i. This assumes
		// the two groups are 0 and 1; any other value would fall outside the two-slot array.
		nrepools[nrextentPool.getRankGroup()] = nrextentPool;
		nrepools[nrextentPool_1.getRankGroup()] = nrextentPool_1;

		// Holds snapshots of the mArrays already in each group's pool; the spreader uses them to
		// seed its per-group and per-DA-pair capacity totals.
		List<NIMArrayForSpread>[] mArraysOnRankGroups = new ArrayList[2];
		mArraysOnRankGroups[0] = new ArrayList<NIMArrayForSpread>();
		mArraysOnRankGroups[1] = new ArrayList<NIMArrayForSpread>();
		NIConfigQueryResult q1 = getMArrays(mArrayIDs);
		if (!q1.isSuccessful()) {
			logger.error("Failed to query mArray: " + q1);
			return (NIConfigResult[]) failWithError(mArrayIDs, q1.getCode(), NIConfigResultImpl.class,
					NIConfigResult.class);
		}
		@SuppressWarnings("unchecked")
		List<NIMArrayImpl> mArrayImpls = q1.getResourceList();
		// Unlike the single-pool assign, this first rejects a request whose own mArrays span more
		// than one disk type, before any pool contents are considered.
		if (!NIOption.isOptionPresent(options, NIMArrayAllowMultiDiskTypeAssign.Option)) {
			Set<DiskType> typesInPool = getDiskTypes(mArrayImpls);
			if (typesInPool.size() > 1) {
				logger.error("There are mArrays of differing disk types and the NIMArrayAllowMultiDiskTypeAssign option has not been specified");
				return (NIConfigResult[]) failWithError(mArrayIDs, -1099614970, NIConfigResultImpl.class,
						NIConfigResult.class);
			}
		}
		// query predicted capacity and sparing for each mArray
		Map<NIResourceID, Integer> sparingByArrayID = new HashMap<NIResourceID, Integer>();
		Map<NIResourceID, Integer> capacityByArrayID = new HashMap<NIResourceID, Integer>();
		// Predicts sparing and capacity for every requested mArray, including ones already in a
		// pool. This call can delete arrays whose raid type differs from the derived default, and
		// those deletions stand even if a later step rejects the request.
		NIResult result = queryPredictedSparingAndCapacity(mArrayImpls, extentType, sparingByArrayID, capacityByArrayID);
		if (!result.isSuccessful()) {
			return (NIConfigResult[]) failWithError(mArrayIDs, result.getCode(), NIConfigResultImpl.class,
					NIConfigResult.class);
		}
		// mArrays already assigned to one of the two pools are reported as successful
		List<NIMArrayForSpread> mArrayForSpreads = new ArrayList<NIMArrayForSpread>();

		for (NIMArrayImpl mArrayImpl : mArrayImpls) {
			NIResourceID mArrayKey = mArrayImpl.getID();
			// The Integer values from the two maps are unboxed into fromNIMArray's int parameters,
			// so each requested mArray needs an entry in both maps, which a successful prediction
			// provides.
			NIMArrayForSpread nrmarrayForSpread = NIMArrayForSpread.fromNIMArray(mArrayImpl, sparingByArrayID
					.get(mArrayKey), capacityByArrayID.get(mArrayKey), determinRaidType(mArrayImpl));
			// An mArray with no pool is spread; one already in either target pool is an immediate
			// success; one in any other pool aborts the whole request with a single fixed code for
			// every ID.
			if (mArrayImpl.getExtentPoolID() == null) {
				mArrayForSpreads.add(nrmarrayForSpread);
			} else if (mArrayImpl.getExtentPoolID().equals(nrepools[0].getID())
					|| mArrayImpl.getExtentPoolID().equals(nrepools[1].getID())) {
				results.add(new NIConfigResultImpl(mArrayImpl.getID(), true, 0L));
				continue;
			} else {
				logger.error("The mArray" + mArrayImpl.getID() + " already assigned to pool "
						+ mArrayImpl.getExtentPoolID());
				return (NIConfigResult[]) failWithError(mArrayIDs, -1099614963, NIConfigResultImpl.class,
						NIConfigResult.class);
			}
		}

		// query the mArrays already on the two extent pools
		@SuppressWarnings("unchecked")
		Set<DiskType>[] typesInExtentPools = new Set[TOTAL_RANK_GROUP_NUMBER];
		NIConfigQueryResult qResult;
		for (int i = 0; i < TOTAL_RANK_GROUP_NUMBER; i++) {
			// Reads what each pool already holds, so the spread can balance against existing
			// capacity and the disk-type check can include existing types.
			qResult = getMArrays(nrepools[i].getID());
			if (!qResult.isSuccessful()) {
				logger.error("Failed to query mArrays in the target pool.");
				return (NIConfigResult[]) failWithError(mArrayIDs, qResult.getCode(), NIConfigResultImpl.class,
						NIConfigResult.class);
			}

			for (NIMArrayImpl mArrayImpl : (List<NIMArrayImpl>) qResult.getResourceList()) {
				// Existing members use their real spare count from the first array-site
				// configuration and their rank's extent count as capacity, instead of predicted
				// values.
				NIMArrayForSpread nrmarrayForSpread = NIMArrayForSpread.fromNIMArray(mArrayImpl, mArrayImpl
						.getArray().getArraySiteConfiguration()[0].getNumSpares(), (int) mArrayImpl.getRank()
						.getNumExtents(), determinRaidType(mArrayImpl));
				// Placed in the list of the rank group that owns the pool holding this mArray.
				if (mArrayImpl.getExtentPoolID().equals(nrepools[0].getID())) {
					mArraysOnRankGroups[nrepools[0].getRankGroup()].add(nrmarrayForSpread);
				} else if (mArrayImpl.getExtentPoolID().equals(nrepools[1].getID())) {
					mArraysOnRankGroups[nrepools[1].getRankGroup()].add(nrmarrayForSpread);
				}
			}
			// typesInExtentPools[i] belongs to nrepools[i], the pool of rank group i, which lines
			// up with result1[i] from the spreader.
			typesInExtentPools[i] = getDiskTypes(qResult.getResourceList());
		}
		logger.debug_general("send mArrays to spreadHomogeneousArrays(). mArraysOnRankGroups :"
				+ Arrays.asList(mArraysOnRankGroups));
		logger.debug_general("The mArrays to be spreaded:" + mArrayForSpreads);
		// Returns one list per rank group. New mArrays that already have a rank group keep it, and
		// the rest are balanced by capacity, DA pair, disk type and spare count.
		List<NIMArrayForSpread>[] result1 = spreadHomogeneousArrays(mArraysOnRankGroups, mArrayForSpreads);
		logger.debug_general("result of spreadHomogeneousArrays():" + Arrays.asList(result1));
		// without the option, no pool may end up with more than one disk type
		if (!NIOption.isOptionPresent(options, NIMArrayAllowMultiDiskTypeAssign.Option)) {
			logger.debug_general(NIMArrayAllowMultiDiskTypeAssign.Option
					+ " not specified, will check if will result in multitiers pool");
			logger.debug_general("typesInPool : " + Arrays.asList(typesInExtentPools));
			// Checks each group's existing types plus its share of new mArrays. Example: group 0's
			// pool holds type A and receives a type B mArray, so the set reaches two and the
			// request fails before anything is assigned. A pool that already holds two types is
			// not checked.
			for (int i = 0; i < result1.length; i++) {
				List<NIMArrayForSpread> resultOfRankGroup = result1[i];
				if (typesInExtentPools[i].size() < 2) {
					typesInExtentPools[i].addAll(getDiskTypes(resultOfRankGroup));
					if (typesInExtentPools[i].size() >= 2) {
						logger.error("The assign request will result in a multitiers pool and option NIMArrayAllowMultiDiskTypeAssign is not specified");
						return (NIConfigResult[]) failWithError(mArrayIDs, -1099614970,
								NIConfigResultImpl.class, NIConfigResult.class);
					}
				}
			}
		}

		// assign the mArrays of each rank group to its extent pool
		for (int i = 0; i < result1.length; i++) {
			List<NIMArrayForSpread> resultOfRankGroup = result1[i];
			if (resultOfRankGroup.size() > 0) {
				List<NIMArrayID> ids = new ArrayList<NIMArrayID>();
				for (NIMArrayForSpread nmarrForSpread : resultOfRankGroup) {
					ids.add(nmarrForSpread.getID());
				}
				NIExtentPoolID nextentPoolID = nrepools[i].getID();
				logger.debug_general("Assigning " + ids + " into " + nextentPoolID);
				NIConfigResult[] returnAssignResult = assign(nextentPoolID, ids
						.toArray(new NIMArrayID[ids.size()]), null, options);
				for (int j = 0; j < returnAssignResult.length; j++) {
					NIConfigResult assignResult = returnAssignResult[j];
					results.add(assignResult);
				}
			}
		}
		return results.toArray(new NIConfigResultImpl[results.size()]);
	}

	/**
	 * Fills sparingByArrayID and capacityByArrayID, keyed by mArray ID, for every mArray in the
	 * list. mArrays with an array of the default raid type use its recorded spares. Others get
	 * predicted sparing in one batch call, and then capacity is predicted for all of them one by
	 * one. The first failure returns a failed result with a fixed or translated code.
	 */
	private NIResult queryPredictedSparingAndCapacity(List<NIMArrayImpl> mArrayImplList, NIExtentType extentType,
			Map<NIResourceID, Integer> sparingByArrayID, Map<NIResourceID, Integer> capacityByArrayID)
			throws NIServerException {
		// mArrays without a usable array need their sparing predicted first
		List<NIMArrayImpl> mArrayImplListNeedQuerySparing = new ArrayList<NIMArrayImpl>();
		for (NIMArrayImpl mArray : mArrayImplList) {
			NIRaidType raidType = determinRaidType(mArray);
			// No array yet, so spares can only be predicted.
			if (mArray.getArray() == null) {
				mArrayImplListNeedQuerySparing.add(mArray);
			} else if (mArray.getArray().getRaidType().equals(raidType) == false) {
				if (mArray.getArray().getArrayStatus() != 1) {
					logger.error("The status of " + mArray.getID() + "is not STATUS_UNASSIGNED"
							+ ", and the raid type is not default raid type.");
					return new NIResultImpl(false, -1099614959L);
				} else {
					logger.debug_general("The raid type on " + mArray.getArrayID()
							+ " is not default raid type, will delete the array.");
					NIConfigResult qDelete = logicalServiceAgent.deleteArray(mArray.getArrayID());
					if (!qDelete.isSuccessful()) {
						logger.error("Failed to delete array on " + mArray.getID());
						return new NIResultImpl(false, transferToMArrayCode(qDelete.getCode()));
					}
					// Clearing the array ID makes queryPredictedCapacity use the derived raid type
					// for this mArray instead of the deleted array's.
					mArray.setArrayID(null);
					mArray.setSerialNumber(null);
					mArrayImplListNeedQuerySparing.add(mArray);
				}
			} else {
				// Spares are read from the first array-site configuration of the existing array.
				int sparing = mArray.getArray().getArraySiteConfiguration()[0].getNumSpares();
				sparingByArrayID.put(mArray.getID(), Integer.valueOf(sparing));
			}
		}
		//////// Query predicted Sparing ///////////

		if (mArrayImplListNeedQuerySparing.size() > 0) {
			boolean succ = queryPredictedSparing(mArrayImplListNeedQuerySparing, sparingByArrayID);
			if (succ == false) {
				logger.error("Failed to query predicted sparing.");
				return new NIResultImpl(false, -1099614958L);
			}
		}

		//////// Query predicted Capacity ///////////
		boolean succ = queryPredictedCapacity(mArrayImplList, extentType, sparingByArrayID, capacityByArrayID);
		if (succ == false) {
			logger.error("Failed to query predicted capacity.");
			return new NIResultImpl(false, -1099614957L);
		}
		return new NIResultImpl(true, 0L);
	}

	/**
	 * Rejects the whole request unless every mArray has config state 2 or 56. For state 56 with a
	 * known extent type, that type must have the same class name as the requested one. It then
	 * predicts capacity and spreads the mArrays per disk type, or all together with the
	 * multi-disk-type option. Each spread adds one prediction result per rank group.
	 */
	@Override
	public NIPoolCapacityPredictionResult[] predictAssignment(NIMArrayID[] mArrayIDs, NIExtentType extentType,
			NIMArrayAssignOption[] options) throws NIServerException {
		NIConfigQueryResult q0 = getMArrays(mArrayIDs);
		if (!q0.isSuccessful()) {
			logger.error("Failed to query mArray: " + q0);
			return (NIPoolCapacityPredictionResult[]) failWithError(mArrayIDs, q0.getCode(),
					NIPoolCapacityPredictionResultImpl.class, NIPoolCapacityPredictionResult.class);
		}

		List<NIMArrayImpl> mArrayImplList = q0.getResourceList();
		for (NIMArrayImpl mArray : mArrayImplList) {
			if (mArray.getConfigState() != 2 && mArray.getConfigState() != 56) {
				logger.error("The config state of " + mArray.getID() + " is not unassigned.");
				return (NIPoolCapacityPredictionResult[]) failWithError(mArrayIDs, -1099614956,
						NIPoolCapacityPredictionResultImpl.class, NIPoolCapacityPredictionResult.class);
			}
			// Comparing class names means two separate instances of the same extent-type option
			// class count as a match.
			if (mArray.getConfigState() == 56
					&& extentType != null
					&& mArray.getExtentType() != null
					&& !extentType.getClass().getName().equals(mArray.getExtentType().getClass().getName())) {
				return (NIPoolCapacityPredictionResult[]) failWithError(mArrayIDs, -1099614952,
						NIPoolCapacityPredictionResultImpl.class, NIPoolCapacityPredictionResult.class);
			}
		}
		Map<NIResourceID, Integer> sparingByArrayID = new HashMap<NIResourceID, Integer>();
		Map<NIResourceID, Integer> capacityByArrayID = new HashMap<NIResourceID, Integer>();
		NIResult result = queryPredictedSparingAndCapacity(mArrayImplList, extentType, sparingByArrayID,
				capacityByArrayID);
		if (!result.isSuccessful()) {
			return (NIPoolCapacityPredictionResult[]) failWithError(mArrayIDs, result.getCode(),
					NIPoolCapacityPredictionResultImpl.class, NIPoolCapacityPredictionResult.class);
		}
		List<NIMArrayForSpread> mArrayForSpreadList = new ArrayList<NIMArrayForSpread>();
		for (NIMArrayImpl mArray : mArrayImplList) {
			NIResourceID mArrayKey = mArray.getID();
			mArrayForSpreadList.add(NIMArrayForSpread.fromNIMArray(mArray,
					sparingByArrayID.get(mArrayKey).intValue(), capacityByArrayID
							.get(mArrayKey).intValue(), determinRaidType(mArray)));
		}
		// without the option there is one pair of results for each disk type
		List<List<NIMArrayForSpread>> nrmarArrayList;
		if (NIOption.isOptionPresent(options, NIMArrayAllowMultiDiskTypeAssign.Option)) {
			logger.debug_general("The " + NIMArrayAllowMultiDiskTypeAssign.Option
					+ "is specified, there will be only one pair of result.");
			nrmarArrayList = new ArrayList<List<NIMArrayForSpread>>();
			nrmarArrayList.add(mArrayForSpreadList);
		} else {
			logger.debug_general("The " + NIMArrayAllowMultiDiskTypeAssign.Option
					+ "is not specified, there will be one pair result for each disk type.");
			nrmarArrayList = assortMArraysByDiskType(mArrayForSpreadList);
		}
		// These stay empty for every disk-type list, since the spreader only reads them. Each list
		// is therefore spread as if both pools were empty.
		List<NIMArrayForSpread>[] mArraysOnRankGroups = new ArrayList[TOTAL_RANK_GROUP_NUMBER];
		mArraysOnRankGroups[0] = new ArrayList<NIMArrayForSpread>();
		mArraysOnRankGroups[1] = new ArrayList<NIMArrayForSpread>();
		List<NIPoolCapacityPredictionResult> predictResults = new ArrayList<NIPoolCapacityPredictionResult>();
		for (List<NIMArrayForSpread> mArraysForSpread : nrmarArrayList) {
			logger.debug_general("send mArrays to spreadHomogeneousArrays(). mArraysOnRankGroups :"
					+ Arrays.asList(mArraysOnRankGroups));
			logger.debug_general("The mArrays to be spreaded:" + mArraysForSpread);
			List<NIMArrayForSpread>[] result1 = spreadHomogeneousArrays(mArraysOnRankGroups, mArraysForSpread);
			logger.debug_general("result of spreadHomogeneousArrays():" + Arrays.asList(result1));

			for (int rankGroupID = 0; rankGroupID < result1.length; rankGroupID++) {
				// The result's pool number is simply the rank-group index, 0 or 1.
				int poolID = rankGroupID;
				int totalCapacity = 0;
				List<NIMArrayForSpread> nrmarkList = result1[rankGroupID];
				List<NIResourceID> mArrayIDList = new ArrayList<NIResourceID>();
				List<Integer> mArrayCapacityList = new ArrayList<Integer>();
				List<NIRaidType> mArrayRaidTypeList = new ArrayList<NIRaidType>();
				List<NIArraySiteConfiguration> mArraySiteConfList = new ArrayList<NIArraySiteConfiguration>();
				for (NIMArrayForSpread nrmarray : nrmarkList) {
					// Capacities are the predicted extent counts, and totalCapacity sums them per
					// rank group.
					totalCapacity += nrmarray.getLogicalCapacity();
					mArrayIDList.add(nrmarray.getID());
					mArrayCapacityList.add(new Integer(nrmarray.getLogicalCapacity()));
					mArrayRaidTypeList.add(nrmarray.getRaidType());
					// Records the DDM and spare counts and the raid-type indicators for each
					// mArray.
					mArraySiteConfList.add(determinASConfig(nrmarray));
				}
				predictResults.add(new NIPoolCapacityPredictionResultImpl(totalCapacity, mArrayIDList, poolID,
						extentType, mArrayCapacityList, mArrayRaidTypeList, mArraySiteConfList, true, 0L));
			}
		}
		return (NIPoolCapacityPredictionResult[]) predictResults
				.toArray(new NIPoolCapacityPredictionResultImpl[predictResults.size()]);
	}

	/**
	 * Predicts spares for a batch of mArrays in one class-level action, sent to the ESS of the
	 * first site. The reply must hold exactly one value per site in request order; the i-th value
	 * is paired with the i-th requested ID. A missing or wrong-length reply fails every ID with
	 * one fixed code.
	 */
	@Override
	public NIMArrayPredictResult[] queryPredictedSparing(NIMArrayID[] mArrayIDs)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		List<NIMArrayPredictResult> mArrayPredictResultList = new ArrayList<NIMArrayPredictResult>();
		NIArraySiteID[] siteIDs = new NIArraySiteID[mArrayIDs.length];
		for (int i = 0; i < mArrayIDs.length; i++) {
			siteIDs[i] = toArraySiteID(mArrayIDs[i]);
		}
		logger.debug_general("Sending to RAS to predict sparing: " + Arrays.asList(siteIDs));
		NIArraySiteConverter arraySiteConverter = new NIArraySiteConverter();
		NIQueryPredictedSparingResultImpl predictResult = (NIQueryPredictedSparingResultImpl) executeQueryClassAction(
				"IBM.EssArraySite", siteIDs[0].getESS(), arraySiteConverter, "queryPredictedSparing",
				arraySiteConverter.toQueryPredictedSparingArraySites(siteIDs), NIQueryPredictedSparingResultImpl.class);
		// Code 0 is the only success case; any other code is passed through to every ID without
		// translation.
		if (predictResult.getCode() == 0) {
			if (predictResult.getPredictResult() == null
					|| predictResult.getPredictResult().length != siteIDs.length) {
				logger.error("Invalid query predicted sparing result from RAS:" + predictResult);
				return (NIMArrayPredictResult[]) failWithError(mArrayIDs, -1099614958,
						NIMArrayPredictResultImpl.class, NIMArrayPredictResultImpl.class);
			} else {
				StringBuffer sb = new StringBuffer();
				sb.append("Returned from ");
				sb.append("queryPredictedSparing");
				sb.append(". Result:[");
				for (int i = 0; i < predictResult.getPredictResult().length; i++) {
					sb.append(predictResult.getPredictResult()[i] + ",");
					NIMArrayID mArrayID = mArrayIDs[i];
					int sparing = new Integer(predictResult.getPredictResult()[i]).intValue();
					mArrayPredictResultList.add(new NIMArrayPredictResultImpl(mArrayID, sparing, true, 0L));
				}
				sb.append("].");
				logger.debug_general(sb.toString());
			}
		} else {
			logger.error("Failed to query predicted sparing result from RAS:" + predictResult);
			return (NIMArrayPredictResult[]) failWithError(mArrayIDs, predictResult.getCode(),
					NIMArrayPredictResultImpl.class, NIMArrayPredictResultImpl.class);
		}
		return mArrayPredictResultList.toArray(new NIMArrayPredictResultImpl[mArrayPredictResultList.size()]);
	}

	/**
	 * Same batch prediction as the public method, but it writes each value into sparingByArrayID
	 * under the matching mArray's ID and reports only success or failure.
	 */
	private boolean queryPredictedSparing(List<NIMArrayImpl> mArrays, Map<NIResourceID, Integer> sparingByArrayID)
			throws NIServerException {
		NIArraySiteID[] siteIDs = new NIArraySiteID[mArrays.size()];
		for (int i = 0; i < mArrays.size(); i++) {
			siteIDs[i] = mArrays.get(i).getArraySiteID();
		}
		logger.debug_general("Sending to RAS to predict sparing: " + Arrays.asList(siteIDs));
		NIArraySiteConverter arraySiteConverter = new NIArraySiteConverter();
		NIQueryPredictedSparingResultImpl predictResult = (NIQueryPredictedSparingResultImpl) executeQueryClassAction(
				"IBM.EssArraySite", siteIDs[0].getESS(), arraySiteConverter, "queryPredictedSparing",
				arraySiteConverter.toQueryPredictedSparingArraySites(siteIDs), NIQueryPredictedSparingResultImpl.class);
		if (predictResult.getCode() == 0) {
			if (predictResult.getPredictResult() == null
					|| predictResult.getPredictResult().length != siteIDs.length) {
				logger.error("Invalid query predicted sparing result from RAS:" + predictResult);
				return false;
			} else {
				StringBuffer sb = new StringBuffer();
				sb.append("Returned from ");
				sb.append("queryPredictedSparing");
				sb.append(". Result:[");
				for (int i = 0; i < predictResult.getPredictResult().length; i++) {
					sb.append(predictResult.getPredictResult()[i] + ",");
					// Relies on the reply order matching the order of mArrays, since values are
					// paired by index.
					sparingByArrayID.put(mArrays.get(i).getID(), new Integer(predictResult.getPredictResult()[i]));
				}
				sb.append("].");
				logger.debug_general(sb.toString());
			}
		} else {
			logger.error("Failed to query predicted sparing result from RAS:" + predictResult);
			return false;
		}
		return true;
	}

	/**
	 * Sends one capacity prediction per mArray, in list order, with the extent type, a raid type
	 * and the spare count from sparingByArrayID, and stores the returned extent count. It stops at
	 * the first failure, leaving capacityByArrayID partly filled.
	 */
	private boolean queryPredictedCapacity(List<NIMArrayImpl> mArrays, NIExtentType extentType,
			Map<NIResourceID, Integer> sparingByArrayID, Map<NIResourceID, Integer> capacityByArrayID)
			throws NIServerException {
		for (NIMArrayImpl mArray : mArrays) {
			NIMArrayID mArrayID = (NIMArrayID) mArray.getID();
			NIRaidType raidType;
			// A null array ID covers both mArrays that never had an array and those whose array
			// queryPredictedSparingAndCapacity just deleted, so both get the default raid type
			// derived from the disk class.
			if (mArray.getArrayID() == null) {
				raidType = determinRaidType(mArray);
			} else {
				raidType = mArray.getArray().getRaidType();
			}
			NIArraySiteID siteID = toArraySiteID(mArrayID);
			int spare = sparingByArrayID.get(mArrayID).intValue();
			logger.debug_general("Sending to RAS to predict capacity, NIArraySiteID:" + siteID + ", extentType:"
					+ extentType + ", raidType:" + raidType + ", spare:" + spare);
			NIArraySiteConverter arraySiteConverter = new NIArraySiteConverter();
			NIQueryPredictedCapacityResultImpl predictResult = (NIQueryPredictedCapacityResultImpl) executeQueryAction(
					"IBM.EssArraySite", siteID, arraySiteConverter, "queryPredictedCapacity",
					arraySiteConverter.toQueryPredictedCapacityArraySites(extentType, raidType, spare),
					NIQueryPredictedCapacityResultImpl.class);
			if (predictResult.isSuccessful()) {
				int capacity = predictResult.getNumExtents();
				logger.debug_general("Returned from queryPredictedCapacity. Result:" + capacity);
				capacityByArrayID.put(mArrayID, Integer.valueOf(capacity));
			} else {
				logger.error("Failed to query predicted capacity for " + mArrayID);
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds the site configuration reported in predictions. RAID 6 gives (1, 1) for the last two
	 * values, RAID 5 gives (1, 0), and any other raid type, including null, gives (0, 0).
	 */
	private NIArraySiteConfiguration determinASConfig(NIMArrayForSpread nrmarrayForSpread) {
		int ddms = nrmarrayForSpread.getDDMs();
		int spare = nrmarrayForSpread.getSpare();
		int RaidDDP = 0;
		int RaidDDP5 = 0;

		if (NIRaidType6.Option.equals(nrmarrayForSpread.getRaidType())) {
			RaidDDP5 = 1;
		}
		if (NIRaidType6.Option.equals(nrmarrayForSpread.getRaidType())
				|| NIRaidType5.Option.equals(nrmarrayForSpread.getRaidType())) {
			RaidDDP = 1;
		}
		return new NIArraySiteConfiguration(ddms, spare, RaidDDP, RaidDDP5);
	}

	/**
	 * Splits mArraysForSpread into two rank-group lists, using mArraysOnRankGroups only as
	 * starting capacity. Steps: keep mArrays that already have a group, then fill the lighter
	 * group (step 0). Next split matching pairs (step 1), then split same-type and same-spare
	 * groups half and half by DA-pair imbalance (step 2). Finally place the rest by disk-type
	 * count (step 3) or by total capacity (step 4). Per-group and per-DA-pair capacity totals are
	 * updated as each mArray is placed.
	 */
	private List<NIMArrayForSpread>[] spreadHomogeneousArrays(List<NIMArrayForSpread>[] mArraysOnRankGroups,
			List<NIMArrayForSpread> mArraysForSpread) {
		List<NIMArrayForSpread>[] result = new List[2];
		result[0] = new ArrayList<NIMArrayForSpread>();
		result[1] = new ArrayList<NIMArrayForSpread>();
		int[] totalLogicialCapacities = new int[2];
		// Indexed [DA pair][rank group]; step 2 uses it to find the DA pair whose capacity is most
		// uneven between the two groups.
		int[][] logicialCapacities = new int[MAX_DA_PAIRS][2];
		// capacity of the mArrays already assigned to the two extent pools
		for (int i = 0; i < TOTAL_RANK_GROUP_NUMBER; i++) {
			for (Iterator<NIMArrayForSpread> iterator = mArraysOnRankGroups[i].iterator(); iterator.hasNext();) {
				NIMArrayForSpread mArrayForSpread = iterator.next();
				totalLogicialCapacities[i] += mArrayForSpread.getLogicalCapacity();
				logicialCapacities[mArrayForSpread.getDAPair()][i] += mArrayForSpread.getLogicalCapacity();
			}
		}

		// descending by logical capacity
		Comparator<NIMArrayForSpread> c = new Comparator<NIMArrayForSpread>() {
			@Override
			public int compare(NIMArrayForSpread o1, NIMArrayForSpread o2) {
				if (o1 == null && o2 == null) {
					return 0;
				} else if (o1 == null) {
					return -1;
				} else if (o2 == null) {
					return 1;
				} else {
					return o2.getLogicalCapacity() - o1.getLogicalCapacity();
				}
			}
		};

		// mArrays which already have a rank group stay on it
		List<NIMArrayForSpread> restMArrays = mArraysForSpread;
		for (Iterator<NIMArrayForSpread> iterator = restMArrays.iterator(); iterator.hasNext();) {
			NIMArrayForSpread mArray = iterator.next();
			// A rank group of -1 means the mArray has no associated rank, as set in
			// convertMArrayAttributes. Any other value pins the mArray to that group.
			if (mArray.getRankGroup() != -1) {
				int rankGroup = mArray.getRankGroup();
				result[rankGroup].add(mArray);
				totalLogicialCapacities[rankGroup] += mArray.getLogicalCapacity();
				logicialCapacities[mArray.getDAPair()][rankGroup] += mArray.getLogicalCapacity();
				iterator.remove();
			}
		}
		NIMArrayForSpread[] sorted = restMArrays
				.toArray(new NIMArrayForSpread[restMArrays.size()]);
		Arrays.sort(sorted, c);
		restMArrays = new ArrayList<NIMArrayForSpread>(Arrays.asList(sorted));

		List<NIMArrayForSpread> balanceMoved = new ArrayList<NIMArrayForSpread>();
		int balancedTarget = 0;
		logger.debug_general("Existing capacity in the pool on rank group 0:" + totalLogicialCapacities[0]);
		logger.debug_general("Existing capacity in the pool on rank group 1:" + totalLogicialCapacities[1]);
		// step 0: fill up the rank group with less existing capacity
		if (totalLogicialCapacities[0] != totalLogicialCapacities[1]) {
			logger.debug_general("Existing mArrays on the two pool are not balanced, try to balance first.");
			balancedTarget = totalLogicialCapacities[0] < totalLogicialCapacities[1] ? 0 : 1;
			for (Iterator<NIMArrayForSpread> iterator = restMArrays.iterator(); iterator.hasNext();) {
				NIMArrayForSpread mArray = iterator.next();
				int bigger = totalLogicialCapacities[TOTAL_RANK_GROUP_NUMBER - 1 - balancedTarget]
						- totalLogicialCapacities[balancedTarget];
				if (bigger > 0) {
					if (mArray.getLogicalCapacity() <= bigger) {
						logger.debug_general("placing " + mArray + " into rank group " + balancedTarget
								+ " in step 0");
						// Moved mArrays are held apart and added to the result only at the end, so
						// step 3's same-type counts do not see them, while the capacity totals
						// already include them.
						balanceMoved.add(mArray);
						totalLogicialCapacities[balancedTarget] += mArray.getLogicalCapacity();
						logicialCapacities[mArray.getDAPair()][balancedTarget] += mArray.getLogicalCapacity();
						iterator.remove();
					}
				} else {
					break;
				}
			}
		}
		NIMArrayForSpread[] rest = restMArrays
				.toArray(new NIMArrayForSpread[restMArrays.size()]);
		Arrays.sort(rest, c);
		restMArrays = new ArrayList<NIMArrayForSpread>(Arrays.asList(rest));

		// step 1: split pairs of mArrays with same DA pair, disk type and spare over the two rank groups
		List<NIMArrayForSpread> sparingArrays = new ArrayList<NIMArrayForSpread>();

		// Groups the first remaining mArray with every other mArray sharing its DA pair, disk type
		// and spare count, then deals them out in pairs, first to group 0 and second to group 1.
		// Example: three matches give one to each group, and the third goes on to step 2.
		while (!restMArrays.isEmpty()) {
			NIMArrayForSpread mArray = restMArrays.get(0);

			List<NIMArrayForSpread> sameTypePair = new ArrayList<NIMArrayForSpread>();
			int currentPair = mArray.getDAPair();
			DiskType currentType = mArray.getType();
			int spare = mArray.getSpare();
			sameTypePair.add(mArray);
			for (int i = 1; i < restMArrays.size(); i++) {
				NIMArrayForSpread mArray2 = restMArrays.get(i);
				if (currentPair == mArray2.getDAPair() && currentType.equals(mArray2.getType())
						&& spare == mArray2.getSpare()) {
					sameTypePair.add(mArray2);
				}
			}
			restMArrays.removeAll(sameTypePair);
			while (sameTypePair.size() >= 2) {
				NIMArrayForSpread mArray1 = sameTypePair.remove(0);
				logger.debug_general("placing " + mArray1 + " into rank group " + 0 + " in step 1");
				result[0].add(mArray1);
				totalLogicialCapacities[0] += mArray1.getLogicalCapacity();
				logicialCapacities[mArray1.getDAPair()][0] += mArray1.getLogicalCapacity();
				NIMArrayForSpread mArray2 = sameTypePair.remove(0);
				logger.debug_general("placing " + mArray2 + " into rank group " + 1 + " in step 1");
				result[1].add(mArray2);
				totalLogicialCapacities[1] += mArray2.getLogicalCapacity();
				logicialCapacities[mArray2.getDAPair()][1] += mArray2.getLogicalCapacity();
			}
			sparingArrays.addAll(sameTypePair);
		}
		// step 2: split mArrays with same disk type and spare half and half,
		// preferring the DA pairs with the largest imbalance
		NIMArrayForSpread[] sparingMArrays = sparingArrays
				.toArray(new NIMArrayForSpread[sparingArrays.size()]);
		Arrays.sort(sparingMArrays, c);
		sparingArrays = new ArrayList<NIMArrayForSpread>(Arrays.asList(sparingMArrays));
		List<NIMArrayForSpread> leftArray = new ArrayList<NIMArrayForSpread>();
		// Takes all remaining mArrays with the same disk type and spare count as the first one,
		// regardless of DA pair, and places them one at a time.
		while (!sparingArrays.isEmpty()) {
			NIMArrayForSpread mArray = sparingArrays.get(0);
			DiskType currentType = mArray.getType();
			int spare = mArray.getSpare();
			List<NIMArrayForSpread> assignableMArrays = new ArrayList<NIMArrayForSpread>();
			assignableMArrays.add(mArray);
			for (int i = 1; i < sparingArrays.size(); i++) {
				NIMArrayForSpread mArray2 = sparingArrays.get(i);
				if (currentType.equals(mArray2.getType()) && spare == mArray2.getSpare()) {
					assignableMArrays.add(mArray2);
				}
			}
			sparingArrays.removeAll(assignableMArrays);

			int numberAssigned = assignableMArrays.size();
			int[] allocation = new int[TOTAL_RANK_GROUP_NUMBER];
			// Each round picks the mArray whose DA pair has the largest capacity gap between the
			// groups and puts it in that pair's lighter group; when the gaps are all zero, the
			// first candidate goes to group 0. A single leftover never enters this loop and goes
			// to step 3.
			while (assignableMArrays.size() >= 2) {
				int maxDiffeferenceDA = 0;
				NIMArrayForSpread mostUnevenMArray = assignableMArrays.get(0);
				for (NIMArrayForSpread array : assignableMArrays) {
					int tmpDiffeferenceDA = Math.abs(logicialCapacities[array.getDAPair()][0]
							- logicialCapacities[array.getDAPair()][1]);
					if (tmpDiffeferenceDA > maxDiffeferenceDA) {
						maxDiffeferenceDA = tmpDiffeferenceDA;
						mostUnevenMArray = array;
					}
				}
				// A positive gap (group 0 heavier on this DA pair) sends the mArray to group 1; a
				// zero or negative gap sends it to group 0.
				int minLoadRankGroup = logicialCapacities[mostUnevenMArray.getDAPair()][0]
						- logicialCapacities[mostUnevenMArray.getDAPair()][1] > 0 ? 1 : 0;

				logger.debug_general("placing " + mostUnevenMArray + " into rank group " + minLoadRankGroup + " in step 2");
				result[minLoadRankGroup].add(mostUnevenMArray);
				totalLogicialCapacities[minLoadRankGroup] += mostUnevenMArray.getLogicalCapacity();
				logicialCapacities[mostUnevenMArray.getDAPair()][minLoadRankGroup] += mostUnevenMArray.getLogicalCapacity();
				allocation[minLoadRankGroup]++;
				assignableMArrays.remove(mostUnevenMArray);
				// Once either group holds half of this batch (integer division), the other group
				// is topped up to the same count and the batch stops. Example with 5 mArrays: half
				// is 2; after two go to group 0, two are forced into group 1, and the last one
				// moves on to step 3.
				if (allocation[0] >= numberAssigned / 2 || allocation[1] >= numberAssigned / 2) {
					int target = allocation[0] >= numberAssigned / 2 ? 1 : 0;
					logger.debug_general("1/2 of the arrays are placed into" + target
							+ ". Others will go to the other rank group");
					while (allocation[target] < allocation[1 - target]) {
						NIMArrayForSpread mArray2 = assignableMArrays.remove(0);
						logger.debug_general("placing " + mArray2 + " into rank group " + target + " in step 2");
						result[target].add(mArray2);
						totalLogicialCapacities[target] += mArray2.getLogicalCapacity();
						logicialCapacities[mArray2.getDAPair()][target] += mArray2.getLogicalCapacity();
						allocation[target]++;
					}
					break;
				}
			}
			leftArray.addAll(assignableMArrays);
		}

		// step 3: put each remaining mArray on the rank group with fewer mArrays of its disk type
		NIMArrayForSpread[] leftMArrays = leftArray
				.toArray(new NIMArrayForSpread[leftArray.size()]);
		Arrays.sort(leftMArrays, c);
		List<NIMArrayForSpread> resultToBalance = new ArrayList<NIMArrayForSpread>();
		// Each remaining mArray goes to the group holding fewer mArrays of its disk type. Ties
		// wait for step 4.
		for (int i = 0; i < leftMArrays.length; i++) {
			NIMArrayForSpread mArray = leftMArrays[i];
			int[] sameTypeCount = new int[TOTAL_RANK_GROUP_NUMBER];
			for (int rankGroup = 0; rankGroup < TOTAL_RANK_GROUP_NUMBER; rankGroup++) {
				for (NIMArrayForSpread placed : result[rankGroup]) {
					if (mArray.getType().equals(placed.getType())) {
						sameTypeCount[rankGroup]++;
					}
				}
			}
			if (sameTypeCount[0] != sameTypeCount[1]) {
				int target = sameTypeCount[0] > sameTypeCount[1] ? 1 : 0;
				logger.debug_general("placing " + mArray + " into rank group " + target + " in step 3");
				result[target].add(mArray);
				totalLogicialCapacities[target] += mArray.getLogicalCapacity();
				logicialCapacities[mArray.getDAPair()][target] += mArray.getLogicalCapacity();
			} else {
				resultToBalance.add(mArray);
			}
		}

		// step 4: put the rest on the rank group with less capacity
		NIMArrayForSpread[] leftMArrays2 = resultToBalance
				.toArray(new NIMArrayForSpread[resultToBalance.size()]);
		Arrays.sort(leftMArrays2, c);
		List<NIMArrayForSpread> leftArray2 = new ArrayList<NIMArrayForSpread>(Arrays.asList(leftMArrays2));
		// Placed largest first into the group with the smaller total capacity, with ties going to
		// group 0. The per-DA-pair table is no longer read at this point, so only the totals are
		// updated.
		while (!leftArray2.isEmpty()) {
			NIMArrayForSpread mArray = leftArray2.remove(0);
			int target = totalLogicialCapacities[0] > totalLogicialCapacities[1] ? 1 : 0;
			logger.debug_general("placing " + mArray + " into rank group " + target + " in step 4");
			result[target].add(mArray);
			totalLogicialCapacities[target] += mArray.getLogicalCapacity();
		}

		// Step-0 mArrays join their target group last. When the starting totals were equal,
		// balanceMoved is empty and this adds nothing.
		result[balancedTarget].addAll(balanceMoved);
		return result;
	}

	/**
	 * Accepts a raw list holding NIMArrayImpl or NIMArrayForSpread elements and returns the
	 * distinct disk types, compared on the five DiskType attributes; elements of any other class
	 * are ignored.
	 */
	private Set<DiskType> getDiskTypes(List l) throws NIServerException {
		Set<DiskType> diskTypes = new HashSet<DiskType>();
		for (Object o : l) {
			if (o instanceof NIMArrayImpl) {
				diskTypes.add(DiskType.fromArraySite(((NIMArrayImpl) o).getArraySite()));
			} else if (o instanceof NIMArrayForSpread) {
				diskTypes.add(((NIMArrayForSpread) o).getType());
			}
		}
		return diskTypes;
	}

	/**
	 * Keeps the order in which types first appear and the input order within each list, and skips
	 * null entries, so downstream spreading and result order follow the input.
	 */
	private List<List<NIMArrayForSpread>> assortMArraysByDiskType(List<NIMArrayForSpread> mArrays) {
		// assort mArrays into lists, where each list contains mArrays of same disk type
		Map<DiskType, List<NIMArrayForSpread>> diskTypeIndex = new HashMap<DiskType, List<NIMArrayForSpread>>();
		List<List<NIMArrayForSpread>> result = new ArrayList<List<NIMArrayForSpread>>();
		for (int i = 0; i < mArrays.size(); i++) {
			NIMArrayForSpread mArray = mArrays.get(i);
			if (mArray == null) {
				continue;
			}
			DiskType type = mArray.getType();
			List<NIMArrayForSpread> list = diskTypeIndex.get(type);
			if (list == null) {
				list = new ArrayList<NIMArrayForSpread>();
				result.add(list);
				diskTypeIndex.put(type, list);
			}
			list.add(mArray);
		}
		return result;
	}

	/**
	 * Queries array sites with no selection string and expands them through
	 * getMArrays(NIArraySite[]). A query failure returns the untranslated code, while a failure
	 * during expansion returns the translated code.
	 */
	@Override
	public NIConfigQueryResult getMArrays(NIESSID essID) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		List<NIMArray> marrayList = new ArrayList<NIMArray>();

		NIConfigQueryResult q1 = executeQuery("IBM.EssArraySite", null, new NIArraySiteConverter());
		if (!q1.isSuccessful()) {
			logger.error("Failed to query array site: " + q1);
			return new NIConfigQueryResultImpl(null, false, q1.getCode());
		}
		List<NIArraySite> siteList = q1.getResourceList();
		NIArraySite[] sites = siteList.toArray(new NIArraySite[siteList.size()]);
		try {
			NIMArray[] mArrays = getMArrays(sites);
			// The expansion returns null for an empty site list, so that case yields an empty,
			// successful result.
			if (mArrays != null && mArrays.length > 0) {
				marrayList.addAll(Arrays.asList(mArrays));
			}
		} catch (NIMArrayQueryException e) {
			logger.throwable(e);
			return new NIConfigQueryResultImpl(null, false, transferToMArrayCode(e.getErrorCode()));
		}

		return new NIConfigQueryResultImpl(marrayList, true, 0L);
	}

	/**
	 * Resolves a rank, array or array site into a complete mArray, looking up the rank and DDMs as
	 * needed.
	 */
	public NIMArray getMArray(NIResource resource) throws NIMArrayQueryException, NIServerException {
		return getMArray(resource, false);
	}

	/**
	 * Walks from whichever resource is given to the others. A rank leads to its first array, an
	 * array to its first site, an array to its rank when the rank number is not -1, and an array
	 * with status 2 to its DDMs. Failed lookups throw NIMArrayQueryException with a translated
	 * code. dontQueryArrayAndRank drops the given rank or array from the result only after all
	 * lookups; it has no effect for an array site.
	 */
	public NIMArray getMArray(NIResource resource, boolean dontQueryArrayAndRank) throws NIMArrayQueryException,
			NIServerException {
		NIArraySite arraySite = null;
		NIArray array = null;
		NIRank rank = null;
		List ddms = null;

		boolean dontQueryArray = false;
		boolean dontQueryRank = false;
		if (resource == null) {
			return null;
		} else if (resource instanceof NIRank) {
			rank = (NIRank) resource;
			NIConfigQueryResult qArrays = logicalServiceAgent.getArrays(rank.getArrayIDs());
			// An empty array list is treated the same as a failed query for a rank, because the
			// mArray cannot be built without the array.
			if (!qArrays.isSuccessful() || qArrays.getResourceList().size() == 0) {
				throw new NIMArrayQueryException(qArrays.getCode(), transferToMArrayCode(qArrays.getCode()),
						"failed to query NIArray for " + rank.getArrayIDs()[0] + ". " + qArrays);
			}
			array = (NIArray) qArrays.getResourceList().get(0);
			dontQueryRank = dontQueryArrayAndRank;
		} else if (resource instanceof NIArraySite) {
			arraySite = (NIArraySite) resource;
			if (arraySite.getArrayID() != null) {
				NIArrayID[] arrayIDs = new NIArrayID[] { arraySite.getArrayID() };
				NIConfigQueryResult qArrays = logicalServiceAgent.getArrays(arrayIDs);
				if (!qArrays.isSuccessful()) {
					throw new NIMArrayQueryException(qArrays.getCode(), transferToMArrayCode(qArrays.getCode()),
							"failed to query NIArray for " + arrayIDs[0] + ". " + qArrays);
				}
				// A site whose referenced array is not found becomes an mArray built from the site
				// alone.
				if (qArrays.getResourceList().size() == 0) {
					return convertMArrayAttributes(arraySite, null, null, null);
				}
				array = (NIArray) qArrays.getResourceList().get(0);
			}
		} else if (resource instanceof NIArray) {
			array = (NIArray) resource;
			dontQueryArray = dontQueryArrayAndRank;
		} else {
			return null;
		}

		if (array != null && arraySite == null) {
			NIConfigQueryResult qArraySite = logicalServiceAgent.getArraySites(array.getArraySites());
			if (!qArraySite.isSuccessful() || qArraySite.getResourceList().size() == 0) {
				throw new NIMArrayQueryException(qArraySite.getCode(), transferToMArrayCode(qArraySite.getCode()),
						"failed to query NIArraySite for " + array.getArraySites()[0] + ". " + qArraySite);
			}
			arraySite = (NIArraySite) qArraySite.getResourceList().get(0);
		}

		// A rank number of -1 is treated as no rank, so no rank query is made.
		if (array != null && rank == null && array.getRankID() != null && array.getRankID().getRankNumber() != -1) {
			NIRankID[] rankIDs = new NIRankID[] { array.getRankID() };
			NIConfigQueryResult qRanks = logicalServiceAgent.getRanks(rankIDs);
			if (!qRanks.isSuccessful()) {
				throw new NIMArrayQueryException(qRanks.getCode(), transferToMArrayCode(qRanks.getCode()),
						"failed to query NIRank for " + rankIDs[0] + ". " + qRanks);
			}
			if (qRanks.getResourceList().size() != 0) {
				rank = (NIRank) qRanks.getResourceList().get(0);
			}
		}

		// DDMs are fetched only for array status 2, because convertMArrayAttributes reads them
		// only in that case. Having none is an error here.
		if (array != null && array.getArrayStatus() == 2) {
			// query DDMs
			StringBuffer queryString = new StringBuffer();
			queryString.append("arraySite==");
			// Builds a selection such as arraySite==5 from the site number.
			queryString.append(((NIArraySiteID) arraySite.getID()).getArraySiteNumber());
			NIConfigQueryResult q6 = executeQuery("IBM.EssDDM", queryString.toString(), new NIDDMConverter());
			if (!q6.isSuccessful() || q6.getResourceList().size() == 0) {
				throw new NIMArrayQueryException(q6.getCode(), transferToMArrayCode(q6.getCode()),
						"failed to query DDMs for " + arraySite.getID() + ". " + q6);
			}
			ddms = q6.getResourceList();
		}

		if (dontQueryRank) {
			rank = null;
		} else if (dontQueryArray) {
			array = null;
		}
		return convertMArrayAttributes(arraySite, array, rank, ddms);
	}

	/**
	 * Turns each mArray ID into its array-site ID, queries those sites by ID and expands them. IDs
	 * with no site are simply absent from the result list, which is why the bulk callers compare
	 * list sizes with the request.
	 */
	@Override
	public NIConfigQueryResult getMArrays(NIMArrayID[] mArrayIDs) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		List<NIMArray> marrayList = new ArrayList<NIMArray>();
		NIArraySiteID[] siteIDs = new NIArraySiteID[mArrayIDs.length];
		for (int i = 0; i < mArrayIDs.length; i++) {
			NIMArrayID nimArrayID = mArrayIDs[i];
			siteIDs[i] = toArraySiteID(nimArrayID);
		}
		NIConfigQueryResult q1 = executeQuery("IBM.EssArraySite", createIdQueryString(siteIDs,
				new NIArraySiteConverter()), new NIArraySiteConverter());
		if (!q1.isSuccessful()) {
			logger.error("Failed to query array site:" + q1);
			return new NIConfigQueryResultImpl(null, false, transferToMArrayCode(q1.getCode()));
		}
		List<NIArraySite> siteList = q1.getResourceList();
		NIArraySite[] sites = siteList.toArray(new NIArraySite[siteList.size()]);
		try {
			NIMArray[] mArrays = getMArrays(sites);
			if (mArrays != null && mArrays.length > 0) {
				marrayList.addAll(Arrays.asList(mArrays));
			}
		} catch (NIMArrayQueryException e) {
			logger.throwable(e);
			return new NIConfigQueryResultImpl(null, false, transferToMArrayCode(e.getErrorCode()));
		}

		return new NIConfigQueryResultImpl(marrayList, true, 0L);
	}

	/**
	 * Like getMArrays(NIMArrayID[]) but never queries ranks or DDMs. Arrays are converted with a
	 * null rank and an empty DDM list, so the config state comes only from array status while the
	 * rank ID still comes from the array. Used where only the array or rank ID is needed.
	 */
	private NIConfigQueryResult getMArraysWithoutQueryRank(NIMArrayID[] mArrayIDs)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		List<NIMArray> marrayList = new ArrayList<NIMArray>();
		NIArraySiteID[] siteIDs = new NIArraySiteID[mArrayIDs.length];
		for (int i = 0; i < mArrayIDs.length; i++) {
			NIMArrayID nimArrayID = mArrayIDs[i];
			siteIDs[i] = toArraySiteID(nimArrayID);
		}
		NIConfigQueryResult q1 = executeQuery("IBM.EssArraySite", createIdQueryString(siteIDs,
				new NIArraySiteConverter()), new NIArraySiteConverter());
		if (!q1.isSuccessful()) {
			logger.error("Failed to query array site:" + q1);
			return new NIConfigQueryResultImpl(null, false, transferToMArrayCode(q1.getCode()));
		}
		List<NIArraySite> siteList = q1.getResourceList();
		NIArraySite[] sites = siteList.toArray(new NIArraySite[siteList.size()]);
		try {
			if (sites.length > 0) {
				Map<NIResourceID, NIArraySite> arraySiteMap = new HashMap<NIResourceID, NIArraySite>();
				List<NIResourceID> ids = new ArrayList<NIResourceID>();
				for (NIArraySite arraySite : sites) {
					NIArrayID arrayID = arraySite.getArrayID();
					if (arrayID != null) {
						arraySiteMap.put(arrayID, arraySite);
						ids.add(arrayID);
					} else {
						// A site without an array yields an mArray built from the site alone.
						marrayList.add(convertMArrayAttributes(arraySite, null, null, null));
					}

				}
				NIArrayID[] arrayIDs = ids.toArray(new NIArrayID[ids.size()]);
				if (arrayIDs.length > 0) {
					NIConfigQueryResult qArrays = logicalServiceAgent.getArrays(arrayIDs);
					if (!qArrays.isSuccessful()) {
						throw new NIMArrayQueryException(qArrays.getCode(), transferToMArrayCode(qArrays.getCode()),
								"failed to query NIArray for " + Arrays.toString(arrayIDs) + ". " + qArrays);
					}
					List<NIArray> resourceList = qArrays.getResourceList();
					// Arrays that were referenced but not returned still produce an mArray built
					// from the site alone.
					if (resourceList.size() < arrayIDs.length) {
						for (NIArrayID arrayID : arrayIDs) {
							boolean exist = false;
							for (NIArray array : resourceList) {
								if (array.getID().equals(arrayID)) {
									exist = true;
									break;
								}
							}
							if (!exist) {
								marrayList.add(convertMArrayAttributes(arraySiteMap.get(arrayID), null, null, null));
							}
						}
					}
					for (NIArray array : resourceList) {
						// With an empty DDM list, an array of status 2 finds no damaged DDMs, so
						// its config state stays 22.
						marrayList.add(convertMArrayAttributes(arraySiteMap.get(array.getID()), array, null,
								new ArrayList()));
					}
				}
			}

		} catch (NIMArrayQueryException e) {
			logger.throwable(e);
			return new NIConfigQueryResultImpl(null, false, transferToMArrayCode(e.getErrorCode()));
		}

		return new NIConfigQueryResultImpl(marrayList, true, 0L);
	}

	/**
	 * Collects the mArrays of one extent pool. It selects the pool's ranks, their first arrays,
	 * DDMs for arrays with status 2, and then those arrays' sites, and joins each site back to its
	 * array and rank through the two maps. Any failed step returns a failed result with a
	 * translated code.
	 */
	private NIConfigQueryResult getMArrays(NIExtentPoolID extentPoolID) throws NIServerException {
		List<NIMArray> marrayList = new ArrayList<NIMArray>();

		Map<NIResourceID, NIRank> ranksMap = new HashMap<NIResourceID, NIRank>();
		Map<NIResourceID, NIArray> arraysMap = new HashMap<NIResourceID, NIArray>();
		Map<NIResourceID, List<NIStorageDeviceFRU>> ddmsList = null;
		try {

			NIRankConverter converter = new NIRankConverter();
			NIConfigQueryResult q1 = executeQuery("IBM.EssRank", converter.toSelectStringExtentPoolID(extentPoolID),
					converter);
			if (!q1.isSuccessful()) {
				logger.error("Failed to query ranks for " + extentPoolID);
				throw new NIMArrayQueryException(q1.getCode(), transferToMArrayCode(q1.getCode()),
						"Failed to query ranks for " + extentPoolID);
			}
			@SuppressWarnings("unchecked")
			List<NIRank> resourceList = q1.getResourceList();

			List<NIArrayID> ids = new ArrayList<NIArrayID>();
			for (NIRank rank : resourceList) {
				ranksMap.put((NIRankID) rank.getID(), rank);
				// Only the first array ID of each rank is used, so each rank contributes one
				// mArray.
				ids.add(rank.getArrayIDs()[0]);
			}
			NIArrayID[] arrayIDs = ids.toArray(new NIArrayID[ids.size()]);
			if (arrayIDs.length > 0) {
				NIConfigQueryResult q2 = logicalServiceAgent.getArrays(arrayIDs);
				if (!q2.isSuccessful()) {
					logger.error("Failed to query arrays for " + Arrays.toString(arrayIDs));
					throw new NIMArrayQueryException(q2.getCode(), transferToMArrayCode(q2.getCode()),
							"Failed to query arrays for " + Arrays.toString(arrayIDs));
				}
				@SuppressWarnings("unchecked")
				List<NIArray> arrays = q2.getResourceList();
				List<NIArraySiteID> siteIDs = new ArrayList<NIArraySiteID>();
				List<NIArraySiteID> siteIDs2 = new ArrayList<NIArraySiteID>();
				for (NIArray array : arrays) {
					arraysMap.put((NIArrayID) array.getID(), array);
					siteIDs.add(array.getArraySites()[0]);
					if (array.getArrayStatus() == 2) {
						siteIDs2.add(array.getArraySites()[0]);
					}
				}
				// Fetched in one batch for all status-2 arrays; with none it returns an empty map
				// without querying.
				ddmsList = getDDMS(siteIDs2.toArray(new NIArraySiteID[siteIDs2
						.size()]));
				NIArraySiteID[] siteids = siteIDs.toArray(new NIArraySiteID[siteIDs.size()]);
				if (siteids.length > 0) {
					NIConfigQueryResult q3 = executeQuery("IBM.EssArraySite", createIdQueryString(siteids,
							new NIArraySiteConverter()), new NIArraySiteConverter());
					if (!q3.isSuccessful()) {
						logger.error("Failed to query arraysites for " + Arrays.toString(siteids));
						throw new NIMArrayQueryException(q3.getCode(), transferToMArrayCode(q3.getCode()),
								"Failed to query arraysites for " + Arrays.toString(siteids));
					}
					@SuppressWarnings("unchecked")
					List<NIArraySite> sites = q3.getResourceList();
					for (NIArraySite site : sites) {
						NIArray array = arraysMap.get(site.getArrayID());
						NIRank rank = null;
						if (array != null) {
							// ranksMap is keyed by rank ID, so the array's rank ID finds the rank
							// that led here.
							rank = ranksMap.get(array.getRankID());
						}
						List ddms = null;
						if (array != null && array.getArrayStatus() == 2) {
							ddms = ddmsList.get(array.getArraySites()[0]);
						}
						marrayList.add(convertMArrayAttributes(site, array, rank, ddms));
					}
				}
			}
		} catch (NIMArrayQueryException e) {
			return new NIConfigQueryResultImpl(null, false, transferToMArrayCode(e.getErrorCode()));
		}
		return new NIConfigQueryResultImpl(marrayList, true, 0L);
	}

	/**
	 * Builds the NIMArrayImpl and derives its config state. A rank decides first, through its
	 * configuration state and, for states 2 and 7, its pending action. Without a rank, the array
	 * status decides; without an array, the site status decides. Unmapped values are logged and
	 * fall back to 0, except unmapped pending actions, which give 56.
	 */
	private NIMArray convertMArrayAttributes(NIArraySite site, NIArray array, NIRank rank, List ddms) {
		logger.debug_general("mapping attributes to NIMArray object");
		logger.debug_general("arraySite: " + site);
		logger.debug_general("array: " + array);
		logger.debug_general("rank: " + rank);
		logger.debug_general("ddms: " + ddms);
		int confState;

		if (rank != null) {
			// map the rank configuration state to the mArray config state
			switch (rank.getConfigurationState()) {
			case 0:
				confState = 0;
				break;
			case 1:
			case 9:
				confState = 1;
				break;
			case 2:
			case 7:
				// Rank states 2 and 7 split on pending action: 0 maps to 56, 1 and 2 map to 1, 3
				// maps to 5, and anything else to 56.
				switch (rank.getPendingAction()) {
				case 0:
					confState = 56;
					break;
				case 1:
				case 2:
					confState = 1;
					break;
				case 3:
					confState = 5;
					break;
				default:
					logger.debug_general("Can not map configuration state of " + rank
							+ ". The configuration state will be set to CONFIG_STATE_UNASSIGNED_CONFIGURED");
					confState = 56;
					break;
				}
				break;
			case 3:
				confState = 3;
				break;
			case 4:
				confState = 4;
				break;
			case 5:
				confState = 5;
				break;
			case 6:
			case 12:
			case 16:
			case 56:
				// Rank states 6, 12, 16 and 56 all map to 6.
				confState = 6;
				break;
			case 8:
				confState = 8;
				break;
			default:
				logger.debug_general("Can not map configuration state of " + rank
						+ ". The configuration state will be set to CONFIG_STATE_NORMAL");
				confState = 0;
				break;
			}
		} else if (array != null) {
			// Without a rank, array status 1 maps to 2, and status 2 starts at 22 and may become
			// 21 after the DDM check.
			if (array.getArrayStatus() == 1) {
				confState = 2;
			} else if (array.getArrayStatus() == 2) {
				confState = 22;
				boolean allOk = true;
				int damaged = 0;
				// FRU states 2 to 5 count as damaged, 0 is fine, and any other state stops the
				// scan. Examples: states [0, 3, 0] give one damaged DDM, so 21; [0, 7] stops the
				// scan and stays 22; all zeros stay 22. The list must not be null here, which
				// every caller with an array of status 2 provides.
				for (NIStorageDeviceFRU ddm : (List<NIStorageDeviceFRU>) ddms) {
					if (ddm.getFRUState() == 2 || ddm.getFRUState() == 3 || ddm.getFRUState() == 4
							|| ddm.getFRUState() == 5) {
						damaged++;
					} else if (ddm.getFRUState() != 0) {
						allOk = false;
						break;
					}
				}
				if (allOk && damaged > 0) {
					confState = 21;
				}
			} else {
				logger.debug_general("Can not map configuration state of " + array
						+ ". The configuration state will be set to CONFIG_STATE_NORMAL");
				confState = 0;
			}
		} else {
			// Without array or rank, site status 1 maps to 2, 2 to 21 and 3 to 22.
			switch (site.getArraySiteStatus()) {
			case 1:
				confState = 2;
				break;
			case 2:
				confState = 21;
				break;
			case 3:
				confState = 22;
				break;
			default:
				logger.debug_general("Can not map configuration state of " + site
						+ ". The configuration state will be set to CONFIG_STATE_NORMAL");
				confState = 0;
			}
		}

		// Takes the array's data state, or 0 without an array.
		int configurationState = 0;
		if (array != null) {
			configurationState = array.getDataState();
		} else {
			configurationState = 0;
		}

		// without a rank, or with a rank in state 2 or 7, the rank attributes are not used
		boolean isRankUnAssociated = rank == null || rank.getConfigurationState() == 2
				|| rank.getConfigurationState() == 7;
		return new NIMArrayImpl(
				site,
				array,
				rank,
				toMArrayID((NIArraySiteID) site.getID()),
				(NIArraySiteID) site.getID(),
				array == null ? null : (NIArrayID) array.getID(),
				array == null ? null : array.getRankID(),
				site.getDiskSerialNumbers(),
				new NIDeviceAdapterPairID(site.getID().getESS(), site.getDeviceAdapterPair()),
				site.getDiskCapacity(),
				site.getDiskRPM(),
				site.getDiskInterfaceType(),
				site.getDiskInterfaceRate(),
				site.getDiskClass(),
				confState,
				site.isDiskEncryptionSupported(),
				array == null ? null : array.getSerialNumber(),
				array == null ? null : array.getRaidType(),
				array == null ? null : array.getArraySiteConfiguration()[0],
				configurationState, isRankUnAssociated ? null : rank.getExtentPoolID(),
				isRankUnAssociated ? -1 : rank.getRankGroup(),
				rank == null ? null : rank.getExtentType(),
				isRankUnAssociated ? -1L : rank.getNumExtents(),
				rank == null ? 0L : rank.getErrorCode(),
				isRankUnAssociated ? null : rank.getEncryptionGroupID(), site.getDiskFormFactor(),
				rank == null ? 0 : rank.getPendingAction(), rank == null ? null : rank.getTargetExtentPool(),
				rank == null ? 0 : rank.getSegmentSizeFlags());
	}

	/**
	 * Returns extent usage for one mArray. Config states 2, 21 and 22 are rejected with a fixed
	 * code. An mArray without a rank, so without any usage query, gets another fixed code.
	 * Otherwise the rank's usage is returned under the mArray's ID, or the usage query's code
	 * translated.
	 */
	public NIMArrayExtentUsageResult queryExtentUsage(NIMArrayID mArrayID) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		NIConfigQueryResult q1 = getMArrays(new NIMArrayID[] { mArrayID });
		if (!q1.isSuccessful()) {
			logger.error("Failed to query mArray: " + q1);
			return new NIMArrayExtentUsageResultImpl(mArrayID, false, q1.getCode());
		}
		// Only one ID was queried, so an empty list means the mArray does not exist.
		if (q1.getResourceList().size() == 0) {
			logger.error("There is no mArray " + mArrayID);
			return new NIMArrayExtentUsageResultImpl(mArrayID, false, -1099614975L);
		}
		NIMArray mArray = (NIMArray) q1.getResourceList().get(0);
		logger.debug_general("mArray: " + mArray);

		if (mArray.getConfigState() == 2
				|| mArray.getConfigState() == 21
				|| mArray.getConfigState() == 22) {
			logger.error("The config state of " + mArray.getID() + " is invalid for query extent usage: "
					+ mArray.getConfigState());
			return new NIMArrayExtentUsageResultImpl(mArrayID, false, -1099680512L);
		}

		// query extent usage
		NIExtentUsageResult q2 = null;
		if (mArray.getRankID() != null) {
			q2 = logicalServiceAgent.queryExtentUsage(mArray.getRankID());
		}

		// convert result to NIMArrayExtentUsageResult
		if (q2 != null && q2.isSuccessful()) {
			return new NIMArrayExtentUsageResultImpl(true, 0L, q2.getConfigurationSate(), q2
					.getDataState(), q2.getNumExtents(), q2.getPool(), (NIMArrayID) mArray.getID(), q2.getType(), q2
					.getNumExtentsAllocated(), q2.getNumExtentsMigratingSource(), q2.getNumExtentsMigratingTarget());
		} else {
			logger.error("Failed to query extent usage for rank " + mArray.getRankID());
			if (q2 != null) {
				return new NIMArrayExtentUsageResultImpl(mArrayID, false, transferToMArrayCode(q2.getCode()));
			}
			return new NIMArrayExtentUsageResultImpl(mArrayID, false, -1101004799L);
		}

	}

	/**
	 * Bulk form of the single-mArray query. IDs the query did not find come first, each with the
	 * not-found code, followed by one result per found mArray in query order. A failed mArray
	 * query gives every ID the same failure code.
	 */
	@Override
	public NIMArrayExtentUsageResult[] queryExtentUsage(NIMArrayID[] mArrayIDs) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		List<NIMArrayExtentUsageResult> results = new ArrayList<NIMArrayExtentUsageResult>();

		NIConfigQueryResult q1 = getMArrays(mArrayIDs);
		if (!q1.isSuccessful()) {
			logger.error("Failed to query mArray: " + q1);
			for (NIMArrayID mArrayID : mArrayIDs) {
				results.add(new NIMArrayExtentUsageResultImpl(mArrayID, false, q1.getCode()));
			}
			return results.toArray(new NIMArrayExtentUsageResultImpl[results
					.size()]);
		}
		List<NIMArrayImpl> mArrays = q1.getResourceList();
		// The per-ID search for missing IDs runs only when fewer mArrays came back than were
		// requested.
		if (mArrays.size() < mArrayIDs.length) {
			for (NIMArrayID mArrayID : mArrayIDs) {
				boolean exist = false;
				for (NIMArrayImpl mArray : mArrays) {
					if (mArray.getID().equals(mArrayID)) {
						exist = true;
						break;
					}
				}
				if (!exist) {
					logger.error("There is no mArray " + mArrayID);
					results.add(new NIMArrayExtentUsageResultImpl(mArrayID, false, -1099614975L));
				}
			}
		}
		for (NIMArrayImpl mArray : mArrays) {
			logger.debug_general("mArray: " + mArray);

			if (mArray.getConfigState() == 2
					|| mArray.getConfigState() == 21
					|| mArray.getConfigState() == 22) {
				logger.error("The config state of " + mArray.getID() + " is invalid for query extent usage: "
						+ mArray.getConfigState());
				results.add(new NIMArrayExtentUsageResultImpl((NIMArrayID) mArray.getID(), false, -1099680512L));
				continue;
			}

			// query extent usage
			NIExtentUsageResult q2 = null;
			if (mArray.getRankID() != null) {
				q2 = logicalServiceAgent.queryExtentUsage(mArray.getRankID());
			}

			// convert result to NIMArrayExtentUsageResult
			if (q2 != null && q2.isSuccessful()) {
				results.add(new NIMArrayExtentUsageResultImpl(true, 0L, q2.getConfigurationSate(),
						q2.getDataState(), q2.getNumExtents(), q2.getPool(), (NIMArrayID) mArray.getID(), q2.getType(),
						q2.getNumExtentsAllocated(), q2.getNumExtentsMigratingSource(),
						q2.getNumExtentsMigratingTarget()));
				continue;
			} else {
				logger.error("Failed to query extent usage for rank " + mArray.getRankID());
				if (q2 != null) {
					results.add(new NIMArrayExtentUsageResultImpl((NIMArrayID) mArray.getID(), false,
							transferToMArrayCode(q2.getCode())));
					continue;
				}
				results.add(new NIMArrayExtentUsageResultImpl((NIMArrayID) mArray.getID(), false, -1101004799L));
				continue;
			}
		}

		return results.toArray(new NIMArrayExtentUsageResultImpl[results.size()]);

	}

	/**
	 * Lists the volumes on one mArray's rank. Config states 2, 21 and 22 are rejected first, and a
	 * failed volume query returns its translated code.
	 */
	private NIQueryMArrayVolumesResult queryVolumes(NIMArrayID mArrayID) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		NIConfigQueryResult q1 = getMArrays(new NIMArrayID[] { mArrayID });
		if (!q1.isSuccessful()) {
			logger.error("Failed to query mArray: " + q1);
			return new NIQueryMArrayVolumesResultImpl(mArrayID, false, q1.getCode());
		}
		if (q1.getResourceList().size() == 0) {
			logger.error("There is no mArray " + mArrayID);
			return new NIQueryMArrayVolumesResultImpl(mArrayID, false, -1099614975L);
		}
		NIMArray mArray = (NIMArray) q1.getResourceList().get(0);

		if (mArray.getConfigState() == 2
				|| mArray.getConfigState() == 21
				|| mArray.getConfigState() == 22) {
			logger.error("The config state of " + mArray.getID() + " is invalid for query volumes: "
					+ mArray.getConfigState());
			return new NIQueryMArrayVolumesResultImpl(mArrayID, false, -1099680512L);
		}

		// query volumes
		NIConfigQueryResult q2 = logicalServiceAgent.queryVolumes(mArray.getRankID());

		if (q2.isSuccessful()) {
			return new NIQueryMArrayVolumesResultImpl((NIMArrayID) mArray.getID(), q2.getResourceList(), true, 0L);
		} else {
			logger.error("Failed to query volumes for rank " + mArray.getRankID());
			return new NIQueryMArrayVolumesResultImpl(mArrayID, false, transferToMArrayCode(q2.getCode()));
		}
	}

	/**
	 * Bulk volume listing in the same shape as the bulk extent-usage query: missing IDs first,
	 * then one result per found mArray, with states 2, 21 and 22 rejected individually.
	 */
	@Override
	public NIQueryMArrayVolumesResult[] queryVolumes(NIMArrayID[] mArrayIDs) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		List<NIQueryMArrayVolumesResult> results = new ArrayList<NIQueryMArrayVolumesResult>();

		NIConfigQueryResult q1 = getMArrays(mArrayIDs);
		if (!q1.isSuccessful()) {
			logger.error("Failed to query mArray: " + q1);
			for (NIMArrayID mArrayID : mArrayIDs) {
				results.add(new NIQueryMArrayVolumesResultImpl(mArrayID, false, q1.getCode()));
			}
			return results.toArray(new NIQueryMArrayVolumesResult[results.size()]);
		}
		List<NIMArray> mArrays = q1.getResourceList();
		if (mArrays.size() < mArrayIDs.length) {
			for (NIMArrayID mArrayID : mArrayIDs) {
				boolean exist = false;
				for (NIMArray mArray : mArrays) {
					if (mArray.getID().equals(mArrayID)) {
						exist = true;
						break;
					}
				}
				if (!exist) {
					logger.error("There is no mArray " + mArrayID);
					results.add(new NIQueryMArrayVolumesResultImpl(mArrayID, false, -1099614975L));
				}
			}
		}
		for (NIMArray mArray : mArrays) {
			if (mArray.getConfigState() == 2
					|| mArray.getConfigState() == 21
					|| mArray.getConfigState() == 22) {
				logger.error("The config state of " + mArray.getID() + " is invalid for query volumes: "
						+ mArray.getConfigState());
				results.add(new NIQueryMArrayVolumesResultImpl((NIMArrayID) mArray.getID(), false, -1099680512L));
				continue;
			}

			// query volumes
			NIConfigQueryResult q2 = logicalServiceAgent.queryVolumes(mArray.getRankID());

			if (q2.isSuccessful()) {
				results.add(new NIQueryMArrayVolumesResultImpl((NIMArrayID) mArray.getID(), q2.getResourceList(),
						true, 0L));
				continue;
			} else {
				logger.error("Failed to query volumes for rank " + mArray.getRankID());
				results.add(new NIQueryMArrayVolumesResultImpl((NIMArrayID) mArray.getID(), false,
						transferToMArrayCode(q2.getCode())));
				continue;
			}
		}

		return results.toArray(new NIQueryMArrayVolumesResult[results.size()]);

	}

	/**
	 * Releases the rank of one mArray after the same existence and config-state checks as the
	 * queries, and reports success or the translated release code.
	 */
	private NIConfigResult release(NIMArrayID mArrayID) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		NIConfigQueryResult q1 = getMArrays(new NIMArrayID[] { mArrayID });
		if (!q1.isSuccessful()) {
			logger.error("Failed to query mArray: " + q1);
			return new NIConfigResultImpl(mArrayID, false, q1.getCode());
		}
		if (q1.getResourceList().size() == 0) {
			logger.error("There is no mArray " + mArrayID);
			return new NIConfigResultImpl(mArrayID, false, -1099614975L);
		}
		NIMArray mArray = (NIMArray) q1.getResourceList().get(0);

		if (mArray.getConfigState() == 2
				|| mArray.getConfigState() == 21
				|| mArray.getConfigState() == 22) {
			logger.error("There is no rank in the " + mArray.getID());
			return new NIConfigResultImpl(mArrayID, false, -1099680512L);
		}

		NIConfigResult q2 = logicalServiceAgent.releaseRank(mArray.getRankID());
		if (q2.isSuccessful()) {
			return new NIConfigResultImpl(mArrayID, true, 0L);
		} else {
			logger.error("Failed to release rank " + mArray.getRankID());
			return new NIConfigResultImpl(mArrayID, false, transferToMArrayCode(q2.getCode()));
		}
	}

	/**
	 * Bulk release. Each found mArray in an allowed state has its rank released separately, so one
	 * failure does not stop the others.
	 */
	@Override
	public NIConfigResult[] release(NIMArrayID[] mArrayIDs) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		List<NIConfigResult> results = new ArrayList<NIConfigResult>();

		NIConfigQueryResult q1 = getMArrays(mArrayIDs);
		if (!q1.isSuccessful()) {
			logger.error("Failed to query mArray: " + q1);
			for (NIMArrayID mArrayID : mArrayIDs) {
				results.add(new NIConfigResultImpl(mArrayID, false, q1.getCode()));
			}
			return results.toArray(new NIConfigResult[results.size()]);
		}
		List<NIMArrayImpl> mArrays = q1.getResourceList();
		if (mArrays.size() < mArrayIDs.length) {
			for (NIMArrayID mArrayID : mArrayIDs) {
				boolean exist = false;
				for (NIMArrayImpl mArray : mArrays) {
					if (mArray.getID().equals(mArrayID)) {
						exist = true;
						break;
					}
				}
				if (!exist) {
					logger.error("There is no mArray " + mArrayID);
					results.add(new NIConfigResultImpl(mArrayID, false, -1099614975L));
				}
			}
		}
		for (NIMArrayImpl mArray : mArrays) {
			if (mArray.getConfigState() == 2
					|| mArray.getConfigState() == 21
					|| mArray.getConfigState() == 22) {
				logger.error("There is no rank in the " + mArray.getID());
				results.add(new NIConfigResultImpl((NIMArrayID) mArray.getID(), false, -1099680512L));
				continue;
			}

			NIConfigResult q2 = logicalServiceAgent.releaseRank(mArray.getRankID());
			if (q2.isSuccessful()) {
				results.add(new NIConfigResultImpl((NIMArrayID) mArray.getID(), true, 0L));
				continue;
			} else {
				logger.error("Failed to release rank " + mArray.getRankID());
				results.add(new NIConfigResultImpl((NIMArrayID) mArray.getID(), false, transferToMArrayCode(q2
						.getCode())));
				continue;
			}
		}
		return results.toArray(new NIConfigResult[results.size()]);
	}

	/**
	 * Reserves one mArray's rank with the depop-stop option. A null reply, or a null first
	 * element, gives a fixed failure code, and otherwise the first element decides the result.
	 */
	private NIConfigResult reserve(NIMArrayID mArrayID) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		NIConfigQueryResult q1 = getMArrays(new NIMArrayID[] { mArrayID });
		if (!q1.isSuccessful()) {
			logger.error("Failed to query mArray: " + q1);
			return new NIConfigResultImpl(mArrayID, false, q1.getCode());
		}
		if (q1.getResourceList().size() == 0) {
			logger.error("There is no mArray " + mArrayID);
			return new NIConfigResultImpl(mArrayID, false, -1099614975L);
		}
		NIMArray mArray = (NIMArray) q1.getResourceList().get(0);

		if (mArray.getConfigState() == 2
				|| mArray.getConfigState() == 21
				|| mArray.getConfigState() == 22) {
			logger.error("There is no rank in the " + mArray.getID());
			return new NIConfigResultImpl(mArrayID, false, -1099680512L);
		}

		NIConfigResult[] q2 = logicalServiceAgent.reserveRank(new NIRankID[] { mArray.getRankID() },
				NIReserveWithDepopStop.option);
		if (q2 != null && q2[0] != null) {
			if (q2[0].isSuccessful()) {
				return new NIConfigResultImpl(mArrayID, true, 0L);
			} else {
				logger.error("Failed to reserve rank " + mArray.getRankID());
				return new NIConfigResultImpl(mArrayID, false, transferToMArrayCode(q2[0].getCode()));
			}
		} else {
			logger.error("Failed to reserve rank " + mArray.getRankID());
			return new NIConfigResultImpl(mArrayID, false, -1101004799L);
		}

	}

	/**
	 * Bulk reserve with one rank per call and the same reply handling as the single-mArray form.
	 * Missing IDs are reported before the per-mArray results.
	 */
	@Override
	public NIConfigResult[] reserve(NIMArrayID[] mArrayIDs) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		List<NIConfigResult> results = new ArrayList<NIConfigResult>();

		NIConfigQueryResult q1 = getMArrays(mArrayIDs);
		if (!q1.isSuccessful()) {
			logger.error("Failed to query mArray: " + q1);
			for (NIMArrayID mArrayID : mArrayIDs) {
				results.add(new NIConfigResultImpl(mArrayID, false, q1.getCode()));
			}
			return results.toArray(new NIConfigResult[results.size()]);
		}
		List<NIMArrayImpl> mArrays = q1.getResourceList();
		if (mArrays.size() < mArrayIDs.length) {
			for (NIMArrayID mArrayID : mArrayIDs) {
				boolean exist = false;
				for (NIMArrayImpl mArray : mArrays) {
					if (mArray.getID().equals(mArrayID)) {
						exist = true;
						break;
					}
				}
				if (!exist) {
					logger.error("There is no mArray " + mArrayID);
					results.add(new NIConfigResultImpl(mArrayID, false, -1099614975L));
				}
			}
		}
		for (NIMArrayImpl mArray : mArrays) {
			if (mArray.getConfigState() == 2
					|| mArray.getConfigState() == 21
					|| mArray.getConfigState() == 22) {
				logger.error("There is no rank in the " + mArray.getID());
				results.add(new NIConfigResultImpl((NIMArrayID) mArray.getID(), false, -1099680512L));
				continue;
			}

			NIConfigResult[] q2 = logicalServiceAgent.reserveRank(new NIRankID[] { mArray.getRankID() },
					NIReserveWithDepopStop.option);
			if (q2 != null && q2[0] != null) {
				if (q2[0].isSuccessful()) {
					results.add(new NIConfigResultImpl((NIMArrayID) mArray.getID(), true, 0L));
					continue;
				} else {
					logger.error("Failed to reserve rank " + mArray.getRankID());
					results.add(new NIConfigResultImpl((NIMArrayID) mArray.getID(), false, transferToMArrayCode(q2[0]
							.getCode())));
					continue;
				}
			} else {
				logger.error("Failed to reserve rank " + mArray.getRankID());
				results.add(new NIConfigResultImpl((NIMArrayID) mArray.getID(), false, -1101004799L));
				continue;
			}
		}
		return results.toArray(new NIConfigResult[results.size()]);
	}

	/**
	 * Uses the rank-less query because only the rank ID is needed. An mArray without a rank counts
	 * as already unassigned and succeeds with no action. Otherwise the class action depopAndDelete
	 * runs on the rank, and its success flag and translated code become the result.
	 */
	private NIConfigResult unassign(NIMArrayID mArrayID) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		NIConfigQueryResult q1 = getMArraysWithoutQueryRank(new NIMArrayID[] { mArrayID });
		if (!q1.isSuccessful()) {
			logger.error("Failed to query mArray: " + q1);
			return new NIConfigResultImpl(mArrayID, false, q1.getCode());
		}
		if (q1.getResourceList().size() == 0) {
			logger.error("There is no mArray " + mArrayID);
			return new NIConfigResultImpl(mArrayID, false, -1099614975L);
		}
		NIMArray mArray = (NIMArray) (q1.getResourceList().get(0));

		if (mArray.getRankID() == null) {
			logger.debug_general("There is no rank in the " + mArray.getID());
			return new NIConfigResultImpl(mArrayID, true, 0L);
		}
		logger.debug_general("Sending " + mArray.getRankID()
				+ " to RAS to depopAndDelete, config state of mArray: " + mArray.getConfigState());

		NIRankConverter converter = new NIRankConverter();
		NIConfigResult q2 = executeClassAction("IBM.EssRank", mArray.getRankID(), converter, "depopAndDelete",
				converter.toDepopAndDelete(mArray.getRankID()));

		return new NIConfigResultImpl(mArrayID, q2.isSuccessful(), transferToMArrayCode(q2.getCode()));
	}

	/**
	 * Bulk unassign in the same shape. Each mArray with a rank gets its own depopAndDelete call,
	 * and the rank-less mArrays succeed without any call.
	 */
	@Override
	public NIConfigResult[] unassign(NIMArrayID[] mArrayIDs) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		List<NIConfigResult> results = new ArrayList<NIConfigResult>();

		NIConfigQueryResult q1 = getMArraysWithoutQueryRank(mArrayIDs);
		if (!q1.isSuccessful()) {
			logger.error("Failed to query mArray: " + q1);
			for (NIMArrayID mArrayID : mArrayIDs) {
				results.add(new NIConfigResultImpl(mArrayID, false, q1.getCode()));
			}
			return results.toArray(new NIConfigResult[results.size()]);
		}
		List<NIMArrayImpl> mArrays = q1.getResourceList();
		if (mArrays.size() < mArrayIDs.length) {
			for (NIMArrayID mArrayID : mArrayIDs) {
				boolean exist = false;
				for (NIMArrayImpl mArray : mArrays) {
					if (mArray.getID().equals(mArrayID)) {
						exist = true;
						break;
					}
				}
				if (!exist) {
					logger.error("There is no mArray " + mArrayID);
					results.add(new NIConfigResultImpl(mArrayID, false, -1099614975L));
				}
			}
		}
		for (NIMArrayImpl mArray : mArrays) {
			if (mArray.getRankID() == null) {
				logger.debug_general("There is no rank in the " + mArray.getID());
				results.add(new NIConfigResultImpl((NIMArrayID) mArray.getID(), true, 0L));
				continue;
			}
			logger.debug_general("Sending " + mArray.getRankID()
					+ " to RAS to depopAndDelete, config state of mArray: " + mArray.getConfigState());

			NIRankConverter converter = new NIRankConverter();
			NIConfigResult q2 = executeClassAction("IBM.EssRank", mArray.getRankID(), converter, "depopAndDelete",
					converter.toDepopAndDelete(mArray.getRankID()));
			results.add(new NIConfigResultImpl((NIMArrayID) mArray.getID(), q2.isSuccessful(),
					transferToMArrayCode(q2.getCode())));
		}
		return results.toArray(new NIConfigResult[results.size()]);

	}

	@Override
	public NIConfigResult[] reassign(NIExtentPoolID extPoolID, NIMArrayID[] mArrayIDs) throws NIServerException {
		return reassign(extPoolID, mArrayIDs, null);
	}

	/**
	 * Moves the ranks of the given mArrays to another pool through a per-rank reassign action. The
	 * pool must exist, and without the multi-disk-type option the pool must not end up with two
	 * disk types. Each mArray must have a rank state other than 2, 21 and 22 and an extent type
	 * equal to the pool's.
	 */
	@Override
	public NIConfigResult[] reassign(NIExtentPoolID extPoolID, NIMArrayID[] mArrayIDs, NIMArrayAssignOption[] options)
			throws NIServerException {
		List<NIConfigResult> results = new ArrayList<NIConfigResult>();

		NIConfigResultImpl[] returnResults = new NIConfigResultImpl[mArrayIDs.length];

		NIConfigQueryResult q2 = logicalServiceAgent.getExtentPools(new NIExtentPoolID[] { extPoolID });
		if (!q2.isSuccessful()) {
			logger.error("Failed to query target extent pool. " + q2);
			return (NIConfigResult[]) failWithError(mArrayIDs, q2.getCode(), NIConfigResultImpl.class,
					NIConfigResult.class);
		}
		if (q2.getResourceList().size() == 0) {
			logger.error("The pool " + extPoolID + " does not exist.");
			// This not-found code differs from the one assign uses for a missing pool.
			return (NIConfigResult[]) failWithError(mArrayIDs, -1099614955, NIConfigResultImpl.class,
					NIConfigResult.class);
		}

		NIExtentPool extentPool = (NIExtentPool) (q2.getResourceList().get(0));

		NIConfigQueryResult q1 = getMArrays(mArrayIDs);
		if (!q1.isSuccessful()) {
			logger.error("Failed to query mArray: " + q1);
			return (NIConfigResult[]) failWithError(mArrayIDs, q1.getCode(), NIConfigResultImpl.class,
					NIConfigResult.class);
		}
		if (!NIOption.isOptionPresent(options, NIMArrayAllowMultiDiskTypeAssign.Option)) {
			NIConfigQueryResult q = getMArrays(extPoolID);
			if (!q.isSuccessful()) {
				logger.error("Failed to query mArrays in the target pool.");
				return (NIConfigResult[]) failWithError(mArrayIDs, q.getCode(), NIConfigResultImpl.class,
						NIConfigResult.class);
			}

			Set<DiskType> typesInPool = getDiskTypes(q.getResourceList());

			if (typesInPool.size() < 2) {
				typesInPool.addAll(getDiskTypes(q1.getResourceList()));
				if (typesInPool.size() >= 2) {
					logger.error("The reassign request will result in a multitiers pool and option NIMArrayAllowMultiDiskTypeAssign is not specified");
					return (NIConfigResult[]) failWithError(mArrayIDs, -1099614969, NIConfigResultImpl.class,
							NIConfigResult.class);
				}
			}
		}

		NIRankConverter converter = new NIRankConverter();
		for (NIMArrayImpl mArray : ((List<NIMArrayImpl>) q1.getResourceList())) {
			if (mArray.getConfigState() == 2
					|| mArray.getConfigState() == 21
					|| mArray.getConfigState() == 22) {
				logger.error("There is no rank in the " + mArray.getID());
				results.add(new NIConfigResultImpl((NIMArrayID) mArray.getID(), false, -1099680512L));
				continue;
			}
			// Uses equals on the pool's extent type, so an mArray with a null extent type fails
			// here.
			if (!extentPool.getExtentType().equals(mArray.getExtentType())) {
				logger.error("The extent type of  " + mArray.getID() + " and " + extentPool.getID() + " does not match.");
				results.add(new NIConfigResultImpl((NIMArrayID) mArray.getID(), false, -1099614954L));
				continue;
			}

			// The options are passed into the reassign action itself, not just used for the
			// disk-type check above.
			NIConfigResult q2_ = executeAction("IBM.EssRank", mArray.getRankID(), converter, "reassign",
					converter.toReAssignAction(extPoolID, options));
			results.add(new NIConfigResultImpl(mArray.getID(), q2_.isSuccessful(),
					transferToMArrayCode(q2_.getCode())));
		}
		// The array handed to toArray has one slot per requested ID. Requested IDs that the query
		// did not find produce no result here, so such slots are left null after the filled ones.
		return (NIConfigResult[]) results.toArray(returnResults);
	}

	/**
	 * Loads the full mArray for an array site through the by-ID query and throws a plain Exception
	 * when nothing is found.
	 */
	private NIMArray getMArray(NIArraySiteID arraySiteID) throws Exception {
		NIConfigQueryResult q1 = getMArrays(new NIMArrayID[] { toMArrayID(arraySiteID) });
		if (!q1.isSuccessful() || q1.getResourceList().size() == 0) {
			throw new Exception("failed to query NIMArray for " + arraySiteID + ". " + q1);
		}
		return (NIMArray) q1.getResourceList().get(0);
	}

	/**
	 * Resolves an array to its first array site, then loads that mArray.
	 */
	private NIMArray getMArray(NIArrayID arrayID) throws Exception {
		NIConfigQueryResult q1 = logicalServiceAgent.getArrays(new NIArrayID[] { arrayID });
		if (!q1.isSuccessful() || q1.getResourceList().size() == 0) {
			throw new Exception("failed to query NIArray for " + arrayID + ". " + q1);
		}
		return getMArray(((NIArray) q1.getResourceList().get(0)).getArraySites()[0]);
	}

	/**
	 * Resolves a rank to its first array and then to that array's mArray, so one call runs three
	 * queries in sequence.
	 */
	public NIMArray getMArray(NIRankID rankID) throws Exception {
		NIConfigQueryResult q1 = logicalServiceAgent.getRanks(new NIRankID[] { rankID });
		if (!q1.isSuccessful() || q1.getResourceList().size() == 0) {
			throw new Exception("failed to query NIRank for " + rankID + ". " + q1);
		}
		return getMArray(((NIRank) q1.getResourceList().get(0)).getArrayIDs()[0]);
	}

	/**
	 * Never changes an existing rank. If a rank exists, the call succeeds only when its extent
	 * type already matches. Without a rank but with an array, a rank of the requested type is
	 * created. Unlike createRanks, no encryption group is passed. Without an array it fails with a
	 * fixed code.
	 */
	private NIConfigResult modifyExtentType(NIMArrayID mArrayID, NIExtentType extentType) throws NIServerException {
		NIConfigQueryResult q1 = getMArrays(new NIMArrayID[] { mArrayID });
		if (!q1.isSuccessful()) {
			logger.error("Failed to query mArray: " + q1);
			return new NIConfigResultImpl(mArrayID, false, q1.getCode());
		}
		if (q1.getResourceList().size() == 0) {
			logger.error("There is no mArray " + mArrayID);
			return new NIConfigResultImpl(mArrayID, false, -1099614975L);
		}
		NIMArrayImpl mArray = (NIMArrayImpl) q1.getResourceList().get(0);

		if (mArray.getRankID() != null) {
			if (mArray.getRank().getExtentType().equals(extentType) == false) {
				logger.error("There is a rank in the " + mArray.getID() + " with different extent type:"
						+ mArray.getRank().getExtentType());
				return new NIConfigResultImpl((NIMArrayID) mArray.getID(), false, -1099614974L);
			} else {
				return new NIConfigResultImpl(mArray.getID(), true, 0L);
			}
		} else {
			if (mArray.getArrayID() == null) {
				logger.error("There is no array in " + mArray.getID() + ". Could not create rank.");
				return new NIConfigResultImpl(mArray.getID(), false, -1099614973L);
			} else {
				NIRank rank = NIResourceFactory.newRank(new NIArrayID[] { mArray.getArrayID() }, extentType);
				NIConfigResult q2 = logicalServiceAgent.createRank(rank);
				if (q2.isSuccessful()) {
					return new NIConfigResultImpl(mArray.getID(), true, 0L);
				} else {
					logger.error("Failed to create rank on " + mArray.getArray().getID());
					return new NIConfigResultImpl(mArray.getID(), false, transferToMArrayCode(q2.getCode()));
				}
			}
		}
	}

	/**
	 * Bulk form with the same three cases per mArray; missing IDs come first with the not-found
	 * code.
	 */
	@Override
	public NIConfigResult[] modifyExtentType(NIMArrayID[] mArrayIDs, NIExtentType extentType)
			throws NIServerException {
		List<NIConfigResult> results = new ArrayList<NIConfigResult>();

		NIConfigQueryResult q1 = getMArrays(mArrayIDs);
		if (!q1.isSuccessful()) {
			logger.error("Failed to query mArray: " + q1);
			for (NIMArrayID id : mArrayIDs) {
				results.add(new NIConfigResultImpl(id, false, q1.getCode()));
			}
			return results.toArray(new NIConfigResult[results.size()]);
		}
		List<NIMArrayImpl> mArrays = q1.getResourceList();
		if (mArrays.size() < mArrayIDs.length) {
			for (NIMArrayID mArrayID : mArrayIDs) {
				boolean exist = false;
				for (NIMArrayImpl mArray : mArrays) {
					if (mArray.getID().equals(mArrayID)) {
						exist = true;
						break;
					}
				}
				if (!exist) {
					logger.error("There is no mArray " + mArrayID);
					results.add(new NIConfigResultImpl(mArrayID, false, -1099614975L));
				}
			}
		}
		for (NIMArrayImpl mArray : mArrays) {
			if (mArray.getRankID() != null) {
				if (mArray.getRank().getExtentType().equals(extentType) == false) {
					logger.error("There is a rank in the " + mArray.getID() + " with different extent type:"
							+ mArray.getRank().getExtentType());
					results.add(new NIConfigResultImpl((NIMArrayID) mArray.getID(), false, -1099614974L));
				} else {
					results.add(new NIConfigResultImpl(mArray.getID(), true, 0L));
				}
			} else {
				if (mArray.getArrayID() == null) {
					logger.error("There is no array in " + mArray.getID() + ". Could not create rank.");
					results.add(new NIConfigResultImpl(mArray.getID(), false, -1099614973L));
				} else {
					NIRank rank = NIResourceFactory.newRank(new NIArrayID[] { mArray.getArrayID() }, extentType);
					NIConfigResult q2 = logicalServiceAgent.createRank(rank);
					if (q2.isSuccessful()) {
						results.add(new NIConfigResultImpl(mArray.getID(), true, 0L));
					} else {
						logger.error("Failed to create rank on " + mArray.getArray().getID());
						results.add(new NIConfigResultImpl(mArray.getID(), false, transferToMArrayCode(q2.getCode())));
					}
				}
			}
		}
		return results.toArray(new NIConfigResult[results.size()]);
	}

	/**
	 * Never changes an existing array. A matching raid type succeeds and a different one fails
	 * with a fixed code. Without an array, one is created with the requested raid type. The
	 * rank-less query is enough because only the array is read.
	 */
	private NIConfigResult modifyRaidType(NIMArrayID mArrayID, NIRaidType raidType) throws NIServerException {
		NIConfigQueryResult q1 = getMArraysWithoutQueryRank(new NIMArrayID[] { mArrayID });
		if (!q1.isSuccessful()) {
			logger.error("Failed to query mArray: " + q1);
			return new NIConfigResultImpl(mArrayID, false, q1.getCode());
		}
		if (q1.getResourceList().size() == 0) {
			logger.error("There is no mArray " + mArrayID);
			return new NIConfigResultImpl(mArrayID, false, -1099614975L);
		}
		NIMArrayImpl mArray = (NIMArrayImpl) q1.getResourceList().get(0);

		if (mArray.getArray() != null) {
			if (mArray.getArray().getRaidType().equals(raidType) == false) {
				logger.error("There is a array in the " + mArray.getID() + " with different raid type:"
						+ mArray.getArray().getRaidType());
				return new NIConfigResultImpl((NIMArrayID) mArray.getID(), false, -1099614972L);
			} else {
				return new NIConfigResultImpl(mArray.getID(), true, 0L);
			}
		} else {
			NIArray array = NIResourceFactory.newArray(mArray.getArraySiteID(), raidType);
			NIConfigResult q2 = logicalServiceAgent.createArray(array);
			if (q2.isSuccessful()) {
				return new NIConfigResultImpl(mArray.getID(), true, 0L);
			} else {
				logger.error("Failed to create rank on " + mArray.getID());
				return new NIConfigResultImpl(mArray.getID(), false, transferToMArrayCode(q2.getCode()));
			}

		}
	}

	/**
	 * Delegates with no disclaimer information.
	 */
	@Override
	public NIConfigResult[] modifyRaidType(NIMArrayID[] mArrayIDs, NIRaidType raidType) throws NIServerException {
		return modifyRaidType(mArrayIDs, raidType, null);
	}

	/**
	 * Bulk form of the array-or-check logic, passing disclaimerInfo to array creation, unlike the
	 * single-mArray helper.
	 */
	@Override
	public NIConfigResult[] modifyRaidType(NIMArrayID[] mArrayIDs, NIRaidType raidType, NIDisclaimerInfo disclaimerInfo)
			throws NIServerException {
		List<NIConfigResult> results = new ArrayList<NIConfigResult>();

		NIConfigQueryResult q1 = getMArraysWithoutQueryRank(mArrayIDs);
		if (!q1.isSuccessful()) {
			logger.error("Failed to query mArray: " + q1);
			for (NIMArrayID id : mArrayIDs) {
				results.add(new NIConfigResultImpl(id, false, q1.getCode()));
			}
			return results.toArray(new NIConfigResult[results.size()]);
		}
		List<NIMArrayImpl> mArrays = q1.getResourceList();
		if (mArrays.size() < mArrayIDs.length) {
			for (NIMArrayID mArrayID : mArrayIDs) {
				boolean exist = false;
				for (NIMArrayImpl mArray : mArrays) {
					if (mArray.getID().equals(mArrayID)) {
						exist = true;
						break;
					}
				}
				if (!exist) {
					logger.error("There is no mArray " + mArrayID);
					results.add(new NIConfigResultImpl(mArrayID, false, -1099614975L));
				}
			}
		}
		for (NIMArrayImpl mArray : mArrays) {
			if (mArray.getArray() != null) {
				if (mArray.getArray().getRaidType().equals(raidType) == false) {
					logger.error("There is a array in the " + mArray.getID() + " with different raid type:"
							+ mArray.getArray().getRaidType());
					results.add(new NIConfigResultImpl((NIMArrayID) mArray.getID(), false, -1099614972L));
				} else {
					results.add(new NIConfigResultImpl(mArray.getID(), true, 0L));
				}
			} else {
				NIArray array = NIResourceFactory.newArray(mArray.getArraySiteID(), raidType);
				NIConfigResult q2 = logicalServiceAgent.createArray(array, disclaimerInfo);
				if (q2.isSuccessful()) {
					results.add(new NIConfigResultImpl(mArray.getID(), true, 0L));
				} else {
					logger.error("Failed to create array on " + mArray.getID());
					results.add(new NIConfigResultImpl(mArray.getID(), false, transferToMArrayCode(q2.getCode())));
				}
			}
		}
		return results.toArray(new NIConfigResult[results.size()]);
	}

	/**
	 * Validates and predicts like the other predictAssignment, then chooses up to mArrayCount
	 * mArrays as matched pairs split across two lists. It always returns two results, pool 0 and
	 * pool 1, in that order.
	 */
	@Override
	public NIPoolCapacityPredictionResult[] predictAssignment(NIMArrayID[] mArrayIDs, int mArrayCount,
			NIExtentType extentType, NIMArrayAssignOption[] options) throws NIServerException {
		NIConfigQueryResult q0 = getMArrays(mArrayIDs);
		if (!q0.isSuccessful()) {
			logger.error("Failed to query mArray: " + q0);
			return (NIPoolCapacityPredictionResult[]) failWithError(mArrayIDs, q0.getCode(),
					NIPoolCapacityPredictionResultImpl.class, NIPoolCapacityPredictionResult.class);
		}

		List<NIMArrayImpl> mArrayImplList = q0.getResourceList();
		for (NIMArrayImpl mArray : mArrayImplList) {
			if (mArray.getConfigState() != 2 && mArray.getConfigState() != 56) {
				logger.error("The config state of " + mArray.getID() + " is not unassigned.");
				return (NIPoolCapacityPredictionResult[]) failWithError(mArrayIDs, -1099614956,
						NIPoolCapacityPredictionResultImpl.class, NIPoolCapacityPredictionResult.class);
			}
			if (mArray.getConfigState() == 56
					&& extentType != null
					&& mArray.getExtentType() != null
					&& !extentType.getClass().getName().equals(mArray.getExtentType().getClass().getName())) {
				return (NIPoolCapacityPredictionResult[]) failWithError(mArrayIDs, -1099614952,
						NIPoolCapacityPredictionResultImpl.class, NIPoolCapacityPredictionResult.class);
			}
		}
		Map<NIResourceID, Integer> sparingByArrayID = new HashMap<NIResourceID, Integer>();
		Map<NIResourceID, Integer> capacityByArrayID = new HashMap<NIResourceID, Integer>();
		NIResult result = queryPredictedSparingAndCapacity(mArrayImplList, extentType, sparingByArrayID,
				capacityByArrayID);
		if (!result.isSuccessful()) {
			return (NIPoolCapacityPredictionResult[]) failWithError(mArrayIDs, result.getCode(),
					NIPoolCapacityPredictionResultImpl.class, NIPoolCapacityPredictionResult.class);
		}
		List<NIMArrayForSpread> mArrayForSpreadList = new ArrayList<NIMArrayForSpread>();
		for (NIMArrayImpl mArray : mArrayImplList) {
			NIMArrayID mArrayKey = (NIMArrayID) mArray.getID();
			mArrayForSpreadList.add(NIMArrayForSpread.fromNIMArray(mArray,
					sparingByArrayID.get(mArrayKey).intValue(), capacityByArrayID
							.get(mArrayKey).intValue(), determinRaidType(mArray)));
		}
		List<NIPoolCapacityPredictionResult> predictResults = new ArrayList<NIPoolCapacityPredictionResult>();
		logger.debug_general("send mArrays to spreadHomogeneousArrays(). The mArrays to be spreaded:"
				+ mArrayForSpreadList);
		// Throws NIParameterInvalidServerException when mArrayCount exceeds the number of
		// candidates.
		List<List<NIMArrayForSpread>> result1 = spreadHomogeneousArrays(mArrayForSpreadList, mArrayCount);
		logger.debug_general("result of spreadHomogeneousArrays():" + result1);

		for (int rankGroupID = 0; rankGroupID < result1.size(); rankGroupID++) {
			int poolID = rankGroupID;
			int totalCapacity = 0;
			List<NIMArrayForSpread> nrmarkList = result1.get(rankGroupID);
			List<NIResourceID> mArrayIDList = new ArrayList<NIResourceID>();
			List<Integer> mArrayCapacityList = new ArrayList<Integer>();
			List<NIRaidType> mArrayRaidTypeList = new ArrayList<NIRaidType>();
			List<NIArraySiteConfiguration> mArraySiteConfList = new ArrayList<NIArraySiteConfiguration>();
			for (Iterator<NIMArrayForSpread> iterator = nrmarkList.iterator(); iterator.hasNext();) {
				NIMArrayForSpread nrmarray = iterator.next();
				totalCapacity += nrmarray.getLogicalCapacity();
				mArrayIDList.add(nrmarray.getID());
				mArrayCapacityList.add(new Integer(nrmarray.getLogicalCapacity()));
				mArrayRaidTypeList.add(nrmarray.getRaidType());
				mArraySiteConfList.add(determinASConfig(nrmarray));
			}
			NIPoolCapacityPredictionResultImpl poolCapacityPredictionResultImpl = new NIPoolCapacityPredictionResultImpl(
					totalCapacity, mArrayIDList, poolID, extentType, mArrayCapacityList, mArrayRaidTypeList,
					mArraySiteConfList, true, 0L);
			predictResults.add(poolCapacityPredictionResultImpl);
		}
		return (NIPoolCapacityPredictionResult[]) predictResults
				.toArray(new NIPoolCapacityPredictionResultImpl[predictResults.size()]);
	}

	/**
	 * Greedily pairs similar mArrays, one to each list, until mArrayCount is spent. Each
	 * comparator in cList, from strictest to loosest, gets a pass over the remaining mArrays.
	 * Unmatched mArrays roll over to the next, looser pass. Example: a count of 5 makes two pairs
	 * (count 1), then one extra goes to the first list, giving lists of 3 and 2.
	 */
	private List<List<NIMArrayForSpread>> spreadHomogeneousArrays(List<NIMArrayForSpread> mArraysForSpread, int mArrayCount)
			throws NIParameterInvalidServerException {
		if (mArrayCount > mArraysForSpread.size()) {
			throw new NIParameterInvalidServerException(2, null,
					"Number of arrays in parameter mArrays is smaller than num.");
		}
		// comparators from the strictest to the loosest notion of "same mArray"
		List<Comparator<NIMArrayForSpread>> cList = new ArrayList<Comparator<NIMArrayForSpread>>() {};

		// The comparators return only 0 (match) or 1 and serve as match tests for findSameMArray,
		// not for sorting. The order is: same capacity, DA pair and spare; then same capacity and
		// DA pair; then same capacity; then any mArray.
		cList.add(new Comparator<NIMArrayForSpread>() {
			@Override
			public int compare(NIMArrayForSpread nrmarray1, NIMArrayForSpread nrmarray2) {
				if ((nrmarray1.getLogicalCapacity() == nrmarray2.getLogicalCapacity())
						&& (nrmarray1.getDAPair() == nrmarray2.getDAPair())
						&& (nrmarray1.getSpare() == nrmarray2.getSpare())) {
					return 0;
				} else {
					return 1;
				}
			}
		});

		cList.add(new Comparator<NIMArrayForSpread>() {
			@Override
			public int compare(NIMArrayForSpread nrmarray1, NIMArrayForSpread nrmarray2) {
				if ((nrmarray1.getLogicalCapacity() == nrmarray2.getLogicalCapacity())
						&& (nrmarray1.getDAPair() == nrmarray2.getDAPair())) {
					return 0;
				} else {
					return 1;
				}
			}
		});

		cList.add(new Comparator<NIMArrayForSpread>() {
			@Override
			public int compare(NIMArrayForSpread nrmarray1, NIMArrayForSpread nrmarray2) {
				if ((nrmarray1.getLogicalCapacity() == nrmarray2.getLogicalCapacity())) {
					return 0;
				} else {
					return 1;
				}
			}
		});

		cList.add(new Comparator<NIMArrayForSpread>() {
			@Override
			public int compare(NIMArrayForSpread nrmarray1, NIMArrayForSpread nrmarray2) {
				return 0;
			}
		});
		// overall ratio of spares to DDMs
		int totalDDMs = 0;
		int totalSpare = 0;
		for (int i = 0; i < mArraysForSpread.size(); ++i) {
			NIMArrayForSpread nrmarray = mArraysForSpread.get(i);
			totalDDMs += nrmarray.getDDMs();
			totalSpare += nrmarray.getSpare();
		}
		// Overall spare-to-DDM ratio of all candidates; pickOneMArray steers the picked set toward
		// it. Example: three mArrays of 8 DDMs with 2, 0 and 0 spares give q = 2/24.
		double q = (double) totalSpare / (double) totalDDMs;

		List<NIMArrayForSpread> pickedMArrays = new ArrayList<NIMArrayForSpread>();
		List<NIMArrayForSpread> pickedMArrays2 = new ArrayList<NIMArrayForSpread>();
		List<NIMArrayForSpread> leftMArrays = new ArrayList<NIMArrayForSpread>(mArraysForSpread);
		Iterator<Comparator<NIMArrayForSpread>> iterator0;
		for (iterator0 = cList.iterator(); iterator0.hasNext() && mArrayCount > 1;) {
			Comparator<NIMArrayForSpread> nc = iterator0.next();
			List<NIMArrayForSpread> subList = new ArrayList<NIMArrayForSpread>();
			// Each step takes one mArray, then looks for a partner under the current comparator. A
			// found pair lowers the count by 2. An mArray with no partner is set aside and rejoins
			// the remaining ones for the next comparator.
			for (; (leftMArrays.size() > 0) && mArrayCount > 1;) {
				NIMArrayForSpread oneMArray = pickOneMArray(leftMArrays, pickedMArrays, pickedMArrays2, q);
				leftMArrays.remove(oneMArray);
				NIMArrayForSpread oneMArray2 = findSameMArray(leftMArrays, oneMArray, nc);
				if (oneMArray2 != null) {
					leftMArrays.remove(oneMArray2);
					pickedMArrays.add(oneMArray);
					pickedMArrays2.add(oneMArray2);
					mArrayCount -= 2;
				} else {
					subList.add(oneMArray);
				}
			}

			// Unpicked mArrays left when the count ran out are kept along with the unmatched ones,
			// so the odd-count step below can still choose from them.
			subList.addAll(leftMArrays);
			leftMArrays = subList;
		}

		// An odd remaining count adds one unpaired mArray to the first list only.
		if (mArrayCount > 0 && leftMArrays.size() > 0) {
			NIMArrayForSpread oneMArray = pickOneMArray(leftMArrays, pickedMArrays, pickedMArrays2, q);
			pickedMArrays.add(oneMArray);
		}
		List<List<NIMArrayForSpread>> result = new ArrayList<List<NIMArrayForSpread>>();
		result.add(pickedMArrays);
		result.add(pickedMArrays2);
		return result;
	}

	/**
	 * Picks the next mArray so the picked set's spare ratio moves toward q. With q = 2/24 and
	 * nothing picked, 0 < 0 is false, so the first mArray with no spares is chosen. After 16 DDMs
	 * and 0 spares, 0 < 16 × q ≈ 1.33, so one with spares is preferred. Without such a candidate,
	 * it falls back to the list head.
	 */
	private NIMArrayForSpread pickOneMArray(List<NIMArrayForSpread> list1, List<NIMArrayForSpread> pickedMArray,
			List<NIMArrayForSpread> pickedMArray2, double q) {
		int totalDDMs = 0;
		int totalSpare = 0;
		for (NIMArrayForSpread mArray : pickedMArray) {
			totalDDMs += mArray.getDDMs();
			totalSpare += mArray.getSpare();
		}

		for (NIMArrayForSpread mArray2 : pickedMArray2) {
			totalDDMs += mArray2.getDDMs();
			totalSpare += mArray2.getSpare();
		}

		// prefer an mArray with spares while the picked ones are below the overall spare ratio
		boolean mf = (double) totalSpare < ((double) totalDDMs) * q;

		NIMArrayForSpread mArrayForSpread = null;
		for (Iterator<NIMArrayForSpread> iter = list1.iterator(); iter.hasNext();) {
			NIMArrayForSpread mArrayForSpread1 = iter.next();
			if ((mf && (mArrayForSpread1.getSpare() > 0)) || (!mf && (mArrayForSpread1.getSpare() == 0))) {
				mArrayForSpread = mArrayForSpread1;
				break;
			}
		}

		if (mArrayForSpread == null) {
			mArrayForSpread = list1.get(0);
		}
		return mArrayForSpread;
	}

	/**
	 * Returns the first element for which the comparator reports 0, passing the picked mArray
	 * first, or null when none matches.
	 */
	private static NIMArrayForSpread findSameMArray(List<NIMArrayForSpread> list, NIMArrayForSpread mArrayForSpread,
			Comparator<NIMArrayForSpread> nc) {
		for (NIMArrayForSpread mArrayForSpread1 : list) {
			if (nc.compare(mArrayForSpread, mArrayForSpread1) == 0) {
				return mArrayForSpread1;
			}

		}
		return null;
	}

	/**
	 * Convert BE error code to RAS error code for compatible with MArray.<br>
	 * If the BE code has no mapping, the original error code is returned.
	 */
	public static int transferToMArrayCode(int errorCode) {
		int realErrorCode = errorCode;
		try {
			String key = Integer.toHexString(errorCode).toUpperCase();
			String realcode = beCodeConverter.getProperty(key);
			if (realcode != null) {
				realErrorCode = (int) Long.parseLong(realcode, 16);
				logger.debug_general("convert BEcode from " + errorCode + " to " + realErrorCode
						+ " to compatible with MArray.");
			}
		} catch (Exception e) {
			logger.error("convert BE Code With error.");
			logger.throwable(e);
		}
		return realErrorCode;
	}

	/**
	 * Fetches the DDMs of several sites in one query joined with OR; sites 3 and 7 give
	 * arraySite==3 OR arraySite==7. The query throws if it fails or returns fewer DDMs than sites.
	 * The returned raw map is keyed by each DDM's own array-site ID, which callers look up with an
	 * array's first site ID.
	 */
	private Map getDDMS(NIArraySiteID[] siteIDs) throws NIServerException, NIMArrayQueryException {
		if (siteIDs == null || siteIDs.length == 0) {
			return new HashMap();
		}
		Map ddmsList = new HashMap();
		List<NIStorageDeviceFRU> fruDDMs = null;
		StringBuffer ddmSearchString = new StringBuffer();
		for (int i = 0; i < siteIDs.length; i++) {
			NIArraySiteID siteID = siteIDs[i];
			ddmSearchString.append("arraySite==");
			ddmSearchString.append(siteID.getArraySiteNumber());
			if (i != siteIDs.length - 1) {
				ddmSearchString.append(" OR ");
			}
		}

		NIConfigQueryResult q6 = executeQuery("IBM.EssDDM", ddmSearchString.toString(), new NIDDMConverter());
		if (!q6.isSuccessful() || q6.getResourceList().size() < siteIDs.length) {
			throw new NIMArrayQueryException(q6.getCode(), transferToMArrayCode(q6.getCode()),
					"failed to query DDMs for " + Arrays.toString(siteIDs) + ". " + q6);
		} else {
			fruDDMs = q6.getResourceList();
			for (int i = 0; i < fruDDMs.size(); i++) {
				NIArraySiteID siteID = fruDDMs.get(i).getArraySite();
				if (ddmsList.containsKey(siteID)) {
					((List) ddmsList.get(siteID)).add(fruDDMs.get(i));
				} else {
					List<NIStorageDeviceFRU> list = new ArrayList<NIStorageDeviceFRU>();
					list.add(fruDDMs.get(i));
					ddmsList.put(siteID, list);
				}
			}

		}
		return ddmsList;
	}

	/**
	 * Queries ranks by ID, then stamps each rank with the mArray ID of the site found under its
	 * first array ID in site2ArrayIDMap. Ranks whose array has no site in the map are left
	 * unstamped.
	 */
	private NIConfigQueryResult getRanks(NIRankID[] ids, Map site2ArrayIDMap) throws NIServerException {
		NIConfigQueryResult q4 = executeQuery("IBM.EssRank", createIdQueryString(ids, new NIRankConverter()),
				new NIRankConverter());
		if (q4.isSuccessful() && q4.getResourceList() != null) {
			for (int i = 0; i < q4.getResourceList().size(); i++) {
				NIRankImpl rank = (NIRankImpl) q4.getResourceList().get(i);
				NIArraySite site = (NIArraySite) site2ArrayIDMap.get(rank.getArrayIDs()[0]);
				if (site != null) {
					NIArraySiteID siteID = (NIArraySiteID) site.getID();
					rank.setMarrayIDs(new NIMArrayID[] { toMArrayID(siteID) });
				}
			}
		}
		return q4;
	}

	/**
	 * Expands sites into mArrays with batched array, DDM and rank queries. Sites without an array
	 * are built from the site alone, as are arrays missing from the reply. Arrays without a rank,
	 * or whose rank is missing, are built without it, and the rest get site, array and rank.
	 * Results come in that group order, not in site order, and null is returned for no sites.
	 */
	private NIMArray[] getMArrays(NIArraySite[] p_nrarraySites) throws NIMArrayQueryException, NIServerException {
		if (p_nrarraySites == null || p_nrarraySites.length == 0) {
			return null;
		}
		List<NIMArray> results = new ArrayList<NIMArray>();

		Map<NIResourceID, NIArraySite> site2ArraySitesMap = new HashMap<NIResourceID, NIArraySite>();
		Map<NIResourceID, NIArray> array2RanksMap = new HashMap<NIResourceID, NIArray>();

		List<NIResourceID> ranksIds = new ArrayList<NIResourceID>();

		// array sites without an array become mArrays directly
		for (NIArraySite arraySite : p_nrarraySites) {
			NIArrayID arrayID = arraySite.getArrayID();
			if (arrayID != null) {
				// Keyed by array ID, so each site can be found again from its array or from a
				// rank's array.
				site2ArraySitesMap.put(arrayID, arraySite);
				ranksIds.add(arrayID);
			} else {
				results.add(convertMArrayAttributes(arraySite, null, null, null));
			}

		}
		NIArrayID[] arrayIDs = ranksIds.toArray(new NIArrayID[ranksIds.size()]);
		if (arrayIDs.length > 0) {
			NIConfigQueryResult qArrays = logicalServiceAgent.getArrays(arrayIDs);
			if (!qArrays.isSuccessful()) {
				throw new NIMArrayQueryException(qArrays.getCode(), transferToMArrayCode(qArrays.getCode()),
						"failed to query NIArray for " + Arrays.toString(arrayIDs) + ". " + qArrays);
			}
			List<NIArray> resourceList = qArrays.getResourceList();
			// add mArrays without array for the arrays that could not be queried
			if (resourceList.size() < arrayIDs.length) {
				for (NIArrayID arrayID : arrayIDs) {
					boolean exist = false;
					for (NIArray array : resourceList) {
						if (array.getID().equals(arrayID)) {
							exist = true;
							break;
						}
					}
					if (!exist) {
						results.add(convertMArrayAttributes(site2ArraySitesMap.get(arrayID), null, null, null));
					}
				}
			}

			List<NIArraySiteID> ddmSites = new ArrayList<NIArraySiteID>();
			for (NIArray array : resourceList) {
				if (array.getArrayStatus() == 2) {
					ddmSites.add(array.getArraySites()[0]);
				}
			}
			// One DDM query covers every status-2 array in the batch; it throws if the query fails
			// or returns fewer DDMs than sites.
			Map ddms = getDDMS(ddmSites.toArray(new NIArraySiteID[ddmSites.size()]));
			List<NIRankID> rankIds = new ArrayList<NIRankID>();
			for (NIArray array : resourceList) {
				NIRankID rankIDtmp = array.getRankID();
				// A rank number of -1 is treated as no rank, and the mArray is built straight from
				// its array.
				if (rankIDtmp != null && rankIDtmp.getRankNumber() != -1) {
					array2RanksMap.put(rankIDtmp, array);
					rankIds.add(rankIDtmp);
				} else {
					NIArraySite site = site2ArraySitesMap.get(array.getID());
					List ddmList = null;
					if (array.getArrayStatus() == 2) {
						ddmList = (List) ddms.get(array.getArraySites()[0]);
					}
					results.add(convertMArrayAttributes(site, array, null, ddmList));
				}
			}
			NIRankID[] rankIDs = rankIds.toArray(new NIRankID[rankIds.size()]);
			if (rankIDs.length > 0) {
				// Rank lookups also stamp each rank with its mArray ID through the site map.
				NIConfigQueryResult qRanks = getRanks(rankIDs, site2ArraySitesMap);
				if (!qRanks.isSuccessful()) {
					throw new NIMArrayQueryException(qRanks.getCode(), transferToMArrayCode(qRanks.getCode()),
							"failed to query NIRank for " + Arrays.toString(rankIDs) + ". " + qRanks);
				}
				List<NIRank> resourceList2 = qRanks.getResourceList();
				if (resourceList2.size() < rankIDs.length) {
					for (NIRankID rankID : rankIDs) {
						boolean exist = false;
						for (NIRank rank : resourceList2) {
							if (rank.getID().equals(rankID)) {
								exist = true;
								break;
							}
						}
						if (!exist) {
							NIArray array1 = array2RanksMap.get(rankID);
							NIArraySite site = site2ArraySitesMap.get(array1.getID());
							List ddmList = null;
							if (array1.getArrayStatus() == 2) {
								ddmList = (List) ddms.get(array1.getArraySites()[0]);
							}
							results.add(convertMArrayAttributes(site, array1, null, ddmList));
						}
					}
				}
				for (NIRank rank : resourceList2) {
					NIArray array1 = array2RanksMap.get(rank.getID());
					NIArraySite site = site2ArraySitesMap.get(array1.getID());
					List ddmList = null;
					if (array1.getArrayStatus() == 2) {
						ddmList = (List) ddms.get(array1.getArraySites()[0]);
					}
					results.add(convertMArrayAttributes(site, array1, rank, ddmList));
				}
			}
		}
		return results.toArray(new NIMArray[results.size()]);
	}

	/**
	 * Immutable snapshot of the values that spreading and prediction need: ID, rank group (-1 when
	 * the mArray has no associated rank), DA pair, disk type, DDM count, spares, logical capacity
	 * and raid type. Equality and hashing use only the ID, so remove, removeAll and contains match
	 * entries by mArray ID.
	 */
	private static class NIMArrayForSpread {
		private NIMArrayID id;

		private int rankGroup;

		private int daPair;

		private DiskType type;

		private int ddms;

		private int spare;

		private int logicalCapacity;

		private NIRaidType raidType;

		private NIMArrayForSpread(NIMArrayID id, int rankGroup, int daPair, DiskType type, int ddms, int spare,
				int logicalCapacity, NIRaidType raidType) {
			this.id = id;
			this.rankGroup = rankGroup;
			this.daPair = daPair;
			this.type = type;
			this.ddms = ddms;
			this.spare = spare;
			this.logicalCapacity = logicalCapacity;
			this.raidType = raidType;
		}

		/**
		 * The DA pair comes from the device-adapter pair ID and the disk type from the array site.
		 * The DDM count is the number of disk serial numbers, or 8 when the site reports none.
		 */
		public static NIMArrayForSpread fromNIMArray(NIMArrayImpl mArray, int spare, int logicalCapacity,
				NIRaidType raidType) {
			NIMArrayForSpread nrmarr = new NIMArrayForSpread((NIMArrayID) mArray.getID(), mArray.getRankGroup(), mArray
					.getDeviceAdapterPairID().getDaPair(), DiskType.fromArraySite(mArray.getArraySite()), mArray
					.getArraySite().getDiskSerialNumbers() == null
					? 8
					: mArray.getArraySite().getDiskSerialNumbers().length, spare, logicalCapacity, raidType);

			return nrmarr;
		}

		public NIMArrayID getID() {
			return this.id;
		}

		public int getRankGroup() {
			return this.rankGroup;
		}

		public int getDAPair() {
			return this.daPair;
		}

		public DiskType getType() {
			return this.type;
		}

		public int getDDMs() {
			return this.ddms;
		}

		public int getSpare() {
			return this.spare;
		}

		public int getLogicalCapacity() {
			return this.logicalCapacity;
		}

		public NIRaidType getRaidType() {
			return this.raidType;
		}

		/**
		 * Hashes only the ID, in line with equals.
		 */
		@Override
		public int hashCode() {
			int prime = 31;
			int result = 1;
			result = prime * result + (this.id == null ? 0 : this.id.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}

			if (obj == null) {
				return false;
			}
			if (!(obj instanceof NIMArrayForSpread)) {
				return false;
			}
			NIMArrayForSpread other = (NIMArrayForSpread) obj;
			if (this.id == null) {
				if (other.id != null) {
					return false;
				}
			} else if (!this.id.equals(other.id)) {
				return false;
			}
			return true;
		}

		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("NIMArrayForSpread[");
			sb.append("ID: " + this.id);
			sb.append(",daPair: " + this.daPair);
			sb.append(",type: " + this.type);
			sb.append(",ddms: " + this.ddms);
			sb.append(",spare: " + this.spare);
			sb.append(",logicalCapacity: " + this.logicalCapacity);
			sb.append(",raidType: " + this.raidType);
			sb.append("]");
			return sb.toString();
		}
	}

	/**
	 * Disk type made of five array-site attributes. Two mArrays share a type only when all five
	 * are equal, and the type is used as a set element and map key when grouping or checking
	 * pools.
	 */
	private static class DiskType {
		private int diskClass;

		private int diskRPM;

		private int diskCapacity;

		private String diskInterfaceType;

		private long diskInterfaceRate;

		/**
		 * Copies the five attributes from the site.
		 */
		public static DiskType fromArraySite(NIArraySite site) {
			DiskType type = new DiskType();
			type.diskClass = site.getDiskClass();
			type.diskRPM = site.getDiskRPM();
			type.diskCapacity = site.getDiskCapacity();
			type.diskInterfaceType = site.getDiskInterfaceType();
			type.diskInterfaceRate = site.getDiskInterfaceRate();
			return type;
		}

		@Override
		public int hashCode() {
			int prime = 31;
			int result = 1;
			result = prime * result + this.diskCapacity;
			result = prime * result + this.diskClass;
			// Folds the long rate into an int by XOR of its upper and lower 32 bits before mixing
			// it in.
			result = prime * result + (int) (this.diskInterfaceRate ^ this.diskInterfaceRate >>> 32);
			result = prime * result + (this.diskInterfaceType == null ? 0 : this.diskInterfaceType.hashCode());
			result = prime * result + this.diskRPM;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (!(obj instanceof DiskType)) {
				return false;
			}
			DiskType other = (DiskType) obj;
			if (this.diskCapacity != other.diskCapacity) {
				return false;
			}
			if (this.diskClass != other.diskClass) {
				return false;
			}
			if (this.diskInterfaceRate != other.diskInterfaceRate) {
				return false;
			}
			if (this.diskInterfaceType == null) {
				if (other.diskInterfaceType != null) {
					return false;
				}
			} else if (!this.diskInterfaceType.equals(other.diskInterfaceType)) {
				return false;
			}
			if (this.diskRPM != other.diskRPM) {
				return false;
			}
			return true;
		}

		public int getDiskClass() {
			return this.diskClass;
		}

		public int getDiskRPM() {
			return this.diskRPM;
		}

		public int getDiskCapacity() {
			return this.diskCapacity;
		}

		public String getDiskInterfaceType() {
			return this.diskInterfaceType;
		}

		public long getDiskInterfaceRate() {
			return this.diskInterfaceRate;
		}

		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("DiskType[");
			sb.append("diskClass: " + this.diskClass);
			sb.append(",diskRPM: " + this.diskRPM);
			sb.append(",diskCapacity: " + this.diskCapacity);
			sb.append(",diskInterfaceType: " + this.diskInterfaceType);
			sb.append(",diskInterfaceRate: " + this.diskInterfaceRate);
			sb.append("]");
			return sb.toString();
		}
	}

}
