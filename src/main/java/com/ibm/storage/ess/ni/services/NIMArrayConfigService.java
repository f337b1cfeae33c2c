package com.ibm.storage.ess.ni.services;

import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIMArrayExtentUsageResult;
import com.ibm.storage.ess.ni.application.results.NIMArrayPredictResult;
import com.ibm.storage.ess.ni.application.results.NIPoolCapacityPredictionResult;
import com.ibm.storage.ess.ni.application.results.NIQueryMArrayVolumesResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIMArrayID;
import com.ibm.storage.ess.ni.option.config.NIExtentType;
import com.ibm.storage.ess.ni.option.config.NIMArrayAssignOption;
import com.ibm.storage.ess.ni.option.config.NIRaidType;
import com.ibm.storage.ess.ni.util.NIDisclaimerInfo;

/**
 * Defines the services to query and configure MArray related items in a
 * DS8000.
 * 
 *
 */
public interface NIMArrayConfigService {
	
	/**
	 * Queries all MArrays on the specified ESS.
	 * 
	 * @param essID
	 *            ESS identifier for the ESS to query
	 * @return the result from the query
	 */
	public NIConfigQueryResult getMArrays(NIESSID essID) throws NIServerException;

	/**
	 * Queries specific MArrays.
	 * 
	 * @param mas
	 *            The identifiers of the MArrays to be queried.
	 * @return the result from the query
	 */
	public NIConfigQueryResult getMArrays(NIMArrayID[] mas) throws NIServerException;

	/**
	 * Queries the volumes that exist on the specified MArrays.
	 * 
	 * @param maIDs
	 *            The identifiers of the MArrays to be queried.
	 * @return the volumes that exist on the MArrays
	 */
	public NIQueryMArrayVolumesResult[] queryVolumes(NIMArrayID[] maIDs) throws NIServerException;

	/**
	 * Queries the extent usage of the MArrays
	 * 
	 * @param maIDs
	 *            The identifiers of the MArrays to be queried
	 * @return the result from the query
	 */
	public NIMArrayExtentUsageResult[] queryExtentUsage(NIMArrayID[] maIDs) throws NIServerException;

	/**
	 * Reserves the specified MArrays to indicate they will shortly be assigned
	 * to an Extent Pool.
	 * 
	 * @param maIDs
	 *            The identifiers of the MArrays to be reserved
	 * @return the result from the query
	 */
	public NIConfigResult[] reserve(NIMArrayID[] maIDs) throws NIServerException;

	/**
	 * Releases the specified MArrays to indicate they will no longer be
	 * assigned to an Extent Pool.
	 * 
	 * @param maIDs
	 *            The identifiers of the MArrays to be released
	 * @return the result from the query
	 */
	public NIConfigResult[] release(NIMArrayID[] maIDs) throws NIServerException;

	/**
	 * Creates a new Extent Pool from the specified MArrays.
	 * 
	 * @param mas
	 *            The MArrays to be used to create the new Extent Pool. Must be
	 *            on the same ESS, may already have been reserved.
	 * @return the result from the attempt to create the pool, including the
	 *         Ext PoolID if successful
	 */
	public NIConfigResult[] assign(NIExtentPoolID expID, NIMArrayID[] mas) throws NIServerException;

	/**
	 * Creates an Extent Pool with the specified configuration.
	 * 
	 * @param ids
	 *            The MArrays to be used to create the new Extent Pool. Must be
	 *            on the same ESS, may already have been reserved.
	 * @param raidType
	 *            The RAID type to use for the new Extent Pool
	 * @param options
	 *            Options that specify the Extent Pool configuration
	 * @return the result from the attempt to create the pool, including the
	 *         Ext PoolID if successful
	 */
	public NIConfigResult[] assign(NIExtentPoolID expID, NIMArrayID[] ids,
			NIRaidType raidType, NIMArrayAssignOption[] options) throws NIServerException;


	/**
	 * Overload of the four-argument assign that also carries disclaimer information for the pool
	 * parameters. Callers without a disclaimer use the overload above.
	 */
	public NIConfigResult[] assign(NIExtentPoolID expID, NIMArrayID[] ids,
			NIRaidType raidType, NIMArrayAssignOption[] options, NIDisclaimerInfo poolParmsDisclaimer) throws NIServerException;

	
	/**
	 * Creates one or more Extent Pools with the specified configuration.
	 * 
	 * @param ids
	 *            The MArrays to be used to create the new Extent Pool(s). Must
	 *            be on the same ESS, may already have been reserved.
	 * @param raidType
	 *            The RAID type to use for the new Extent Pool
	 * @param options
	 *            Options that specify the Extent Pool configuration
	 * @param stride
	 *            The number of MArrays to use in each Extent Pool.
	 * @return the result from the attempt to create the pool, including the
	 *         Ext PoolID if successful
	 */
	public NIConfigResult[] assign(NIExtentPoolID expID, NIMArrayID[] ids,
			NIRaidType raidType, NIMArrayAssignOption[] options, int stride) throws NIServerException;


	/**
	 * Stride overload of assign that also carries disclaimer information for the pool parameters.
	 * Apart from the extra argument, it matches the signature above it.
	 */
	public NIConfigResult[] assign(NIExtentPoolID expID, NIMArrayID[] ids,
			NIRaidType raidType, NIMArrayAssignOption[] options, int stride, NIDisclaimerInfo poolParmsDisclaimer) throws NIServerException;

	
	/**
	 * Predicts pool capacity for the given MArrays, extent type and assign options, with no
	 * stride. Like the other methods here, it declares only NIServerException.
	 */
	public NIPoolCapacityPredictionResult[] predictAssignment(NIMArrayID[] mas, NIExtentType extType, NIMArrayAssignOption[] assignOptions) throws NIServerException;
	/**
	 * Same prediction as the overload above, but with stride, the number of MArrays per Extent
	 * Pool as in the stride overload of assign. For example, 8 MArrays with a stride of 2 describe
	 * 4 pools.
	 */
	public NIPoolCapacityPredictionResult[] predictAssignment(NIMArrayID[] mas, int stride, NIExtentType extType,
			NIMArrayAssignOption[] assignOptions) throws NIServerException;

	/**
	 * Unlike the other assign overloads, this one takes several Extent Pool identifiers and no
	 * RAID type. It returns one result array for the whole call.
	 */
	public NIConfigResult[] assign(NIExtentPoolID[] poolIDs, NIMArrayID[] marids,
			NIMArrayAssignOption[] options) throws NIServerException;

	/**
	 * Redistributes the Volumes in the specified Extent Pool across the
	 * MArray(s) in that Extent Pool.
	 * 
	 * @param epID
	 *            The identifier of the Extent Pool to redistribute Volumes in
	 * @return the result from the attempt to redistribute the volumes
	 */
	public NIConfigResult redistributeVolumes(NIExtentPoolID epID) throws NIServerException;

	/**
	 * Reassigns the given MArrays to the Extent Pool epID without assign options. The overload
	 * below takes them as its third argument.
	 */
	public NIConfigResult[] reassign(NIExtentPoolID epID, NIMArrayID[] mas) throws NIServerException;

	/**
	 * Same as the two-argument reassign, plus assign options.
	 */
	public NIConfigResult[] reassign(NIExtentPoolID epID, NIMArrayID[] mas,
			NIMArrayAssignOption[] ops) throws NIServerException;

	/**
	 * Unassigns the specified MArrays, removing them from their associated
	 * Extent Pools and reserving them to indicate they are waiting to be
	 * assigned.
	 * 
	 * @param mas
	 *            The MArray identifiers to be unassigned
	 * @return the result from the attempt to Unassign the MArrays
	 */
	public NIConfigResult[] unassign(NIMArrayID[] mas) throws NIServerException;

	/**
	 * Changes the RAID type of the given MArrays and returns an array of results. The overload
	 * below also takes disclaimer information.
	 */
	public NIConfigResult[] modifyRaidType(NIMArrayID[] ids, NIRaidType raidType) throws NIServerException;

	/**
	 * Same as the two-argument modifyRaidType, but it also carries disclaimer information, as
	 * assign does for pool parameters.
	 */
	public NIConfigResult[] modifyRaidType(NIMArrayID[] ids, NIRaidType raidType, NIDisclaimerInfo disclaimer) throws NIServerException;
	
	/**
	 * Changes the extent type of the given MArrays. Unlike modifyRaidType, it has no overload that
	 * takes disclaimer information.
	 */
	public NIConfigResult[] modifyExtentType(NIMArrayID[] ids, NIExtentType extType) throws NIServerException;


	/**
	 * Query predicted sparing
	 * @param ids
	 * @return
	 * @throws NIUnavailableServerException 
	 * @throws NIServerException 
	 * @throws NIUnsupportedException 
	 */
	public NIMArrayPredictResult[] queryPredictedSparing(NIMArrayID[] ids)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException;
}
