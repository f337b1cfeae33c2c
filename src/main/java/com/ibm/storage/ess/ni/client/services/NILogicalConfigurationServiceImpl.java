/*
 * Serves the logical configuration service for a storage unit, where only reads of logical
 * subsystems and volumes reach the server and every other operation is refused. Each of the seven
 * forwarding methods builds an LSS or volume query object from its arguments and passes it to the
 * shared NICommunicationClient through send. It then casts the reply back to the same query class
 * and returns its getResults value. Authorization and unsupported-transport failures are rethrown
 * as NIUnauthorizedServerException and NIUnsupportedException, while invalid-parameter,
 * copy-services and resource-not-found failures become NIConfigQueryResultImpl objects carrying
 * one of three negative codes. All remaining methods throw NIUnsupportedException without using
 * the transport, and no call order is needed beyond supplying the client at construction.
 */
package com.ibm.storage.ess.ni.client.services;

import com.ibm.storage.ess.ni.application.resource.NIArray;
import com.ibm.storage.ess.ni.application.resource.NIAuxVolume;
import com.ibm.storage.ess.ni.application.resource.NIEncryptionGroup;
import com.ibm.storage.ess.ni.application.resource.NIEncyptionGroupCertType;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NILSS;
import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.application.resource.NIResourceGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolumeHARDData;
import com.ibm.storage.ess.ni.application.results.NIAuxVolumeCapacityResult;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIDeviceCertificateResult;
import com.ibm.storage.ess.ni.application.results.NIExtentAvailabilityResult;
import com.ibm.storage.ess.ni.application.results.NIExtentDescriptorsResult;
import com.ibm.storage.ess.ni.application.results.NIExtentSummaryAuxVolResult;
import com.ibm.storage.ess.ni.application.results.NIExtentSummaryResult;
import com.ibm.storage.ess.ni.application.results.NIExtentUsageResult;
import com.ibm.storage.ess.ni.application.results.NIExtentUsageVRResult;
import com.ibm.storage.ess.ni.application.results.NIFilter;
import com.ibm.storage.ess.ni.application.results.NIFilteredQueryResult;
import com.ibm.storage.ess.ni.application.results.NIQueryEncryptionGroupsResult;
import com.ibm.storage.ess.ni.application.results.NIQueryExtentPoolRepositoryAllocResult;
import com.ibm.storage.ess.ni.application.results.NIQueryExtentPoolRepositoryResult;
import com.ibm.storage.ess.ni.application.results.NIQueryLICFeatureKeysResult;
import com.ibm.storage.ess.ni.application.results.NIQueryRankExtentsAuxVolResult;
import com.ibm.storage.ess.ni.application.results.NIQueryRankExtentsResult;
import com.ibm.storage.ess.ni.application.results.NIQueryRankVolumesResult;
import com.ibm.storage.ess.ni.application.results.NIQuerySpaceEfficientVolumeResult;
import com.ibm.storage.ess.ni.application.results.NIQueryVolInitStatus;
import com.ibm.storage.ess.ni.application.results.NIQueryVolSfStatusResult;
import com.ibm.storage.ess.ni.application.results.NIQueryVolumeHARDResult;
import com.ibm.storage.ess.ni.application.results.NIQueryVolumeHostAccessResult;
import com.ibm.storage.ess.ni.application.results.NIQueryVolumeSerialResult;
import com.ibm.storage.ess.ni.application.results.NIQueryVolumeTritonStatusResult;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.application.results.NISefcStorageConfigResult;
import com.ibm.storage.ess.ni.application.results.NIVolumeGroupUsageResult;
import com.ibm.storage.ess.ni.application.results.NIVolumeMapQueryResult;
import com.ibm.storage.ess.ni.ca.sestg.NISefcStorage;
import com.ibm.storage.ess.ni.command.query.NILogicalConfigurationLSSQuery;
import com.ibm.storage.ess.ni.command.query.NILogicalConfigurationVolumeQuery;
import com.ibm.storage.ess.ni.communication.NICommunicationNotSupportedException;
import com.ibm.storage.ess.ni.communication.client.NICommunicationClient;
import com.ibm.storage.ess.ni.exception.NICopyServicesServerException;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.exception.NIResourceNotFoundServerException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedAccessException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIAddressGroupID;
import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIAuxVolumeID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIPerformanceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIResourceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVirtualRankID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.NICapacityUnitOption;
import com.ibm.storage.ess.ni.option.NIEncryptionGroupOption;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeType;
import com.ibm.storage.ess.ni.option.config.NIDeleteRankOption;
import com.ibm.storage.ess.ni.option.config.NIDeviceType;
import com.ibm.storage.ess.ni.option.config.NIReserveRankOption;
import com.ibm.storage.ess.ni.option.config.NIUnassignRankOption;
import com.ibm.storage.ess.ni.option.config.NIVolumeDelete;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupOption;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import com.ibm.storage.ess.ni.util.NIDisclaimerInfo;

/**
 * Holds no state besides the transport reference, so instances differ only in which client their
 * forwarded queries go through.
 */
public class NILogicalConfigurationServiceImpl implements NILogicalConfigurationService {

	/**
	 * The client every forwarding query is sent through. It is assigned once in the constructor
	 * and not reassigned anywhere in this class, though it is not declared final.
	 */
	private NICommunicationClient transport;

	/**
	 * No null check is made here: a null client is accepted and only fails, with
	 * NullPointerException, when one of the forwarding queries calls send. The stub methods keep
	 * throwing NIUnsupportedException as before, since they never touch the client.
	 */
	public NILogicalConfigurationServiceImpl(NICommunicationClient communicationClient) {

		this.transport = communicationClient;
	}

	/**
	 * Asks the storage unit named by essID for its logical subsystems: builds an LSS query, hands
	 * it to transport.send and returns the results carried by the reply. Three server-side
	 * failures become returned result objects with distinct negative codes, so a normal return
	 * does not by itself mean the query succeeded. Exceptions from send other than the five caught
	 * below pass through unchanged.
	 */
	@Override
	public NIConfigQueryResult getLogicalSubsystems(NIESSID essID) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		// The null start value never reaches the return on its own: every path either assigns
		// result or throws, so a null return can only come from getResults.
		NIConfigQueryResult result = null;
		final NILogicalConfigurationLSSQuery q;
		// The query is built outside the try block, so any exception its constructor throws
		// bypasses the catch clauses below and reaches the caller untranslated.
		q = new NILogicalConfigurationLSSQuery(essID);
		try {
			final NILogicalConfigurationLSSQuery r;
			// send is expected to hand back an object of the same query class, now carrying the
			// reply; if it returned another type, the cast would throw ClassCastException, which
			// none of the catch clauses handle.
			r = (NILogicalConfigurationLSSQuery) transport.send(q);
			// The results are read off the reply object r, not off q; q serves only as the
			// request.
			result = r.getResults();

		} catch (final NIUnauthorizedAccessException e) {
			// An authorization failure from the communication layer is rethrown as
			// NIUnauthorizedServerException built with the constant 2. The caught exception is not
			// attached as a cause, so its message and stack trace are not carried into the new
			// exception.
			throw new NIUnauthorizedServerException(2);

		} catch (final NICommunicationNotSupportedException e) {
			// A transport that cannot carry this request surfaces to the caller as
			// NIUnsupportedException, the same type the stub methods of this class throw, so
			// callers can handle both cases with one catch.
			throw new NIUnsupportedException();
		} catch (final NIParameterInvalidServerException e) {
			// From here on, server errors are returned rather than thrown. Example: if send throws
			// NIParameterInvalidServerException, result becomes an NIConfigQueryResultImpl built
			// from null, false and -1099694077L, and the method returns it normally.
			result = new NIConfigQueryResultImpl(null, false, -1099694077L);
		} catch (final NICopyServicesServerException e) {
			// Copy-services errors get the next code, -1099694076L; the three codes differ by one,
			// so each caught type stays distinguishable in the returned result.
			result = new NIConfigQueryResultImpl(null, false, -1099694076L);
		} catch (final NIResourceNotFoundServerException e) {
			// Resource-not-found maps to -1099694075L. The exception object itself is discarded,
			// so only the code tells the caller which of the three failures occurred.
			result = new NIConfigQueryResultImpl(null, false, -1099694075L);
		}
		// Returns either the reply's results or one of the three coded error results; no other
		// value is possible here.
		return result;
	}

	/**
	 * Same request, send and error mapping as the essID-only overload, but the device type is
	 * passed into the LSS query as well. Neither argument is checked here, so how a null type is
	 * treated is left to the query class.
	 */
	@Override
	public NIConfigQueryResult getLogicalSubsystems(NIESSID essID, NIDeviceType type)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		NIConfigQueryResult result = null;
		final NILogicalConfigurationLSSQuery q;
		// Both arguments go straight into the query; the device type is the only difference from
		// the request built by the single-argument overload.
		q = new NILogicalConfigurationLSSQuery(essID, type);
		try {
			final NILogicalConfigurationLSSQuery r;
			// The reply cast assumes send returns an NILogicalConfigurationLSSQuery; a different
			// reply type would escape as ClassCastException.
			r = (NILogicalConfigurationLSSQuery) transport.send(q);
			result = r.getResults();

		} catch (final NIUnauthorizedAccessException e) {
			// The reason constant 2 is the same in all seven forwarding methods, so an
			// unauthorized failure looks identical whichever query raised it.
			throw new NIUnauthorizedServerException(2);

		} catch (final NICommunicationNotSupportedException e) {
			throw new NIUnsupportedException();
		} catch (final NIParameterInvalidServerException e) {
			result = new NIConfigQueryResultImpl(null, false, -1099694077L);
		} catch (final NICopyServicesServerException e) {
			result = new NIConfigQueryResultImpl(null, false, -1099694076L);
		} catch (final NIResourceNotFoundServerException e) {
			result = new NIConfigQueryResultImpl(null, false, -1099694075L);
		}
		return result;
	}

	/**
	 * Looks up specific logical subsystems by id rather than by storage unit. The array is passed
	 * to the query as given, with no null, empty or duplicate check in this method, so those cases
	 * are left to the query class and the server.
	 */
	@Override
	public NIConfigQueryResult getLogicalSubsystems(NILSSID[] lssIDs) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {

		NIConfigQueryResult result = null;

		final NILogicalConfigurationLSSQuery q;
		q = new NILogicalConfigurationLSSQuery(lssIDs);

		try {
			final NILogicalConfigurationLSSQuery r;
			r = (NILogicalConfigurationLSSQuery) transport.send(q);
			result = r.getResults();
		} catch (final NIUnauthorizedAccessException e) {
			throw new NIUnauthorizedServerException(2);
		} catch (final NICommunicationNotSupportedException e) {
			throw new NIUnsupportedException();
		} catch (final NIParameterInvalidServerException e) {
			// Even for an explicit id list, a bad parameter yields a returned coded result rather
			// than an exception, so the caller must check the result to notice the failure.
			result = new NIConfigQueryResultImpl(null, false, -1099694077L);
		} catch (final NICopyServicesServerException e) {
			result = new NIConfigQueryResultImpl(null, false, -1099694076L);
		} catch (final NIResourceNotFoundServerException e) {
			// A missing logical subsystem lands here and comes back as a result with code
			// -1099694075L instead of being thrown.
			result = new NIConfigQueryResultImpl(null, false, -1099694075L);
		}
		return result;
	}

	/**
	 * Fetches volumes for a whole storage unit using a volume query instead of an LSS query; the
	 * send, cast and error mapping follow the same shape as the logical-subsystem methods.
	 */
	@Override
	public NIConfigQueryResult getVolumes(NIESSID essID) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		NIConfigQueryResult result = null;
		final NILogicalConfigurationVolumeQuery q;
		q = new NILogicalConfigurationVolumeQuery(essID);
		try {
			final NILogicalConfigurationVolumeQuery r;
			// Here the reply must be an NILogicalConfigurationVolumeQuery; the cast type has to
			// match the query class that was sent, or ClassCastException follows.
			r = (NILogicalConfigurationVolumeQuery) transport.send(q);
			result = r.getResults();
		} catch (final NIUnauthorizedAccessException e) {
			throw new NIUnauthorizedServerException(2);

		} catch (final NICommunicationNotSupportedException e) {
			throw new NIUnsupportedException();
		} catch (final NIParameterInvalidServerException e) {
			// Volume queries reuse the three codes of the LSS queries, so a code alone does not
			// show which kind of query failed; the caller knows that from the method it called.
			result = new NIConfigQueryResultImpl(null, false, -1099694077L);
		} catch (final NICopyServicesServerException e) {
			result = new NIConfigQueryResultImpl(null, false, -1099694076L);
		} catch (final NIResourceNotFoundServerException e) {
			result = new NIConfigQueryResultImpl(null, false, -1099694075L);
		}
		return result;
	}

	/**
	 * Volume query for one storage unit narrowed by device type. This overload is forwarded to the
	 * server, whereas the LSS-plus-device-type variant of getVolumes further down always throws
	 * NIUnsupportedException.
	 */
	@Override
	public NIConfigQueryResult getVolumes(NIESSID essID, NIDeviceType type) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {

		NIConfigQueryResult result = null;
		final NILogicalConfigurationVolumeQuery q;
		q = new NILogicalConfigurationVolumeQuery(essID, type);
		try {

			final NILogicalConfigurationVolumeQuery r;
			r = (NILogicalConfigurationVolumeQuery) transport.send(q);
			result = r.getResults();
		} catch (final NIUnauthorizedAccessException e) {
			throw new NIUnauthorizedServerException(2);
		}

		catch (final NICommunicationNotSupportedException e) {
			throw new NIUnsupportedException();
		} catch (final NIParameterInvalidServerException e) {
			result = new NIConfigQueryResultImpl(null, false, -1099694077L);
		} catch (final NICopyServicesServerException e) {
			result = new NIConfigQueryResultImpl(null, false, -1099694076L);
		} catch (final NIResourceNotFoundServerException e) {
			result = new NIConfigQueryResultImpl(null, false, -1099694075L);
		}
		return result;
	}

	/**
	 * Volumes belonging to one logical subsystem, fetched through the same send-and-map sequence;
	 * the lssID is handed to the query without any check here.
	 */
	@Override
	public NIConfigQueryResult getVolumes(NILSSID lssID) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		NIConfigQueryResult result = null;
		final NILogicalConfigurationVolumeQuery q;
		q = new NILogicalConfigurationVolumeQuery(lssID);
		try {
			final NILogicalConfigurationVolumeQuery result2;
			// The cast reply is held in result2 to keep it apart from result, the value this
			// method returns; it is a query object, not a result.
			result2 = (NILogicalConfigurationVolumeQuery) transport.send(q);
			result = result2.getResults();
		} catch (final NIUnauthorizedAccessException e) {
			throw new NIUnauthorizedServerException(2);

		} catch (final NICommunicationNotSupportedException e) {
			throw new NIUnsupportedException();
		} catch (final NIParameterInvalidServerException e) {
			result = new NIConfigQueryResultImpl(null, false, -1099694077L);
		} catch (final NICopyServicesServerException e) {
			result = new NIConfigQueryResultImpl(null, false, -1099694076L);
		} catch (final NIResourceNotFoundServerException e) {
			result = new NIConfigQueryResultImpl(null, false, -1099694075L);
		}
		return result;
	}

	/**
	 * Fetches specific volumes by id. Like the LSS-id lookup, the array goes to the query
	 * unchecked, and any of the three mapped server errors comes back as a returned result.
	 */
	@Override
	public NIConfigQueryResult getVolumes(NIVolumeID[] volID) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		NIConfigQueryResult result = null;

		final NILogicalConfigurationVolumeQuery q;
		q = new NILogicalConfigurationVolumeQuery(volID);
		try {
			final NILogicalConfigurationVolumeQuery result2;
			result2 = (NILogicalConfigurationVolumeQuery) transport.send(q);
			// Whatever the reply holds is returned without further checks in this method.
			result = result2.getResults();

		} catch (final NIUnauthorizedAccessException e) {
			throw new NIUnauthorizedServerException(2);

		} catch (final NICommunicationNotSupportedException e) {
			throw new NIUnsupportedException();
		} catch (final NIParameterInvalidServerException e) {
			result = new NIConfigQueryResultImpl(null, false, -1099694077L);
		} catch (final NICopyServicesServerException e) {
			result = new NIConfigQueryResultImpl(null, false, -1099694076L);
		} catch (final NIResourceNotFoundServerException e) {
			result = new NIConfigQueryResultImpl(null, false, -1099694075L);
		}
		return result;

	}

	/**
	 * Always throws NIUnsupportedException with the message "Unsupported for this ESS Model." and
	 * never touches transport; the essID is not read, so a null argument gets the same exception.
	 */
	@Override
	public NIConfigQueryResult getArraySites(NIESSID essID) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * The id-array overload behaves like the storage-unit one: no request is sent, whatever the
	 * array holds.
	 */
	@Override
	public NIConfigQueryResult getArraySites(NIArraySiteID[] arraySiteID) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Array listing is refused outright; the declared return type is never produced, so callers
	 * must be ready for the exception rather than a null result.
	 */
	@Override
	public NIConfigQueryResult getArrays(NIESSID essID) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Of the declared exceptions, only NIUnsupportedException can come out of this body; the
	 * unavailable, server and unauthorized exceptions listed in the throws clause are never raised
	 * here.
	 */
	@Override
	public NIConfigQueryResult getArrays(NIArrayID[] arrayID) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Creating an array is refused before the NIArray is looked at, so nothing on the storage unit
	 * changes.
	 */
	@Override
	public NIConfigCreatedResult createArray(NIArray theArray) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");

	}

	/**
	 * The disclaimer argument does not change the outcome: this overload throws the same exception
	 * as the one without it.
	 */
	@Override
	public NIConfigCreatedResult createArray(NIArray theArray, NIDisclaimerInfo disclaimer)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Deletion is refused, so no array is removed; the id is not validated first.
	 */
	@Override
	public NIConfigResult deleteArray(NIArrayID arrayID) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Rank queries, both by storage unit and by id, are refused with the model message.
	 */
	@Override
	public NIConfigQueryResult getRanks(NIESSID essID) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigQueryResult getRanks(NIRankID[] rankID) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Creating a rank, with or without an extent pool to assign it to, throws before any request
	 * is built.
	 */
	@Override
	public NIConfigCreatedResult createRank(NIRank theRank) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * The assignTo pool is ignored; passing one does not make the call reach the server.
	 */
	@Override
	public NIConfigCreatedResult createRank(NIRank theRank, NIExtentPool assignTo) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");

	}

	/**
	 * Returns no per-rank results: the whole call fails with one exception, even when the array is
	 * empty.
	 */
	@Override
	public NIConfigResult[] deleteRank(NIRankID[] rankIDs) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Extent usage per rank is unavailable in both the single and the array form.
	 */
	@Override
	public NIExtentUsageResult queryExtentUsage(NIRankID rankID) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIExtentUsageResult[] queryExtentUsage(NIRankID[] rankID) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Reserving and releasing a rank both throw; the parameter named rankIDs here is a single id.
	 */
	@Override
	public NIConfigResult reserveRank(NIRankID rankIDs) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigResult releaseRank(NIRankID rankIDs) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Extent pool queries and changes in this group throw NIUnsupportedException; only the
	 * logical-subsystem and volume queries above reach the transport.
	 */
	@Override
	public NIConfigQueryResult getExtentPools(NIESSID essID) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigQueryResult getExtentPools(NIExtentPoolID[] extentPoolID) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigCreatedResult createExtentPool(NIExtentPool thePool) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Delete and modify take arrays but fail as a whole, so no partial success is possible.
	 */
	@Override
	public NIConfigResult[] deleteExtentPool(NIExtentPoolID[] extentPoolID) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigResult[] modifyExtentPool(NIExtentPool[] theExtentPool) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Extent availability is refused; the capacity-unit overloads further down throw as well, with
	 * the message "Method not yet supported." instead.
	 */
	@Override
	public NIExtentAvailabilityResult queryExtentAvailability(NIExtentPoolID extentPoolID)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIExtentAvailabilityResult[] queryExtentAvailability(NIExtentPoolID[] extentPoolID)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");

	}

	/**
	 * Deprecated and throwing; the overload that adds a capacity unit option also throws, so
	 * neither form returns descriptors here.
	 */
	@Override
	@Deprecated
	public NIExtentDescriptorsResult[] queryExtentDescriptors(NIExtentPoolID[] extentPoolID)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");

	}

	/**
	 * Rank-extent lookups by volume throw in both shapes, as do the capacity-unit forms near the
	 * end of the class.
	 */
	@Override
	public NIQueryRankExtentsResult queryRankExtents(NIVolumeID vol) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");

	}

	@Override
	public NIQueryRankExtentsResult[] queryRankExtents(NIVolumeID[] vol) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Assigning ranks to a pool is refused; neither the pool object nor the id array is read.
	 */
	@Override
	public NIConfigResult[] assignRanks(NIExtentPool assignTo, NIRankID[] rankIDs) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Unassigning ranks throws here, and the option-taking overload below throws too.
	 */
	@Override
	public NIConfigResult[] unassignRanks(NIRankID[] toUnassign) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Unlike getVolumes with a storage unit and device type, which is forwarded to the server,
	 * this LSS-plus-device-type form always throws, so this combination never reaches the server.
	 */
	@Override
	public NIConfigQueryResult getVolumes(NILSSID lssID, NIDeviceType type) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");

	}

	/**
	 * Volume creation, including alias volumes, is refused before any request exists.
	 */
	@Override
	public NIConfigCreatedResult[] createVolumes(NIVolume[] theVolume) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigCreatedResult[] createAliasVolumes(NIVolume[] baseVolume) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Extent summaries for volumes throw; the capacity-unit overload later in the class throws as
	 * well.
	 */
	@Override
	public NIExtentSummaryResult[] queryExtentSummary(NIVolumeID[] volumeID) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * This single-argument deleteVolumes is one of three overloads, and every one of them throws,
	 * whatever option is passed.
	 */
	@Override
	public NIConfigResult[] deleteVolumes(NIVolumeID[] volID) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigResult[] modifyVolumes(NIVolume[] toMod) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Logical subsystems can be read through this class but not created, deleted or modified;
	 * those three operations throw.
	 */
	@Override
	public NIConfigCreatedResult createLogicalSubsystem(NILSS theLSS) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigResult[] deleteLogicalSubsystems(NILSSID[] lssID) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigResult[] modifyLogicalSubsystems(NILSS[] theLSS) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Address group queries throw in both forms.
	 */
	@Override
	public NIConfigQueryResult getAddressGroups(NIESSID essID) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigQueryResult getAddressGroups(NIAddressGroupID[] addressGroupID) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Volume group lookups by unit, by volume and by group id all throw.
	 */
	@Override
	public NIConfigQueryResult getVolumeGroups(NIESSID essID) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigQueryResult getVolumeGroups(NIVolumeID volID) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigQueryResult getVolumeGroups(NIVolumeGroupID[] volumeGroupIDs) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Creating, deleting and modifying a volume group are refused; the option-taking modify
	 * overload further down throws too.
	 */
	@Override
	public NIConfigCreatedResult createVolumeGroup(NIVolumeGroup theVolumeGroup) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigResult deleteVolumeGroup(NIVolumeGroupID toDelete) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigResult modifyVolumeGroup(NIVolumeGroup toModify) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * The LSS range lssFrom to lssTo is not checked, so even a reversed or negative range gets the
	 * same exception rather than a parameter error.
	 */
	@Override
	public NIVolumeGroupUsageResult queryVolumeGroupUsage(NIVolumeGroupID volumeGroupID, int lssFrom, int lssTo)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Volume queries by rank throw in both forms, and queryRankVolumes after them throws as well.
	 */
	@Override
	public NIConfigQueryResult queryVolumes(NIRankID rankID) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigQueryResult queryVolumes(NIRankID[] rankIDs) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIQueryRankVolumesResult[] queryRankVolumes(NIRankID[] rankIDs) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * The FB volume format status query throws; the essID is ignored.
	 */
	@Override
	public NIConfigResult getFBVolumeFormatStatus(NIESSID essID) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Volume maps cannot be read for any volume group id.
	 */
	@Override
	public NIVolumeMapQueryResult getVolumeMap(NIVolumeGroupID volumeGroupID) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Throws with the text " installFeatureKey not implemented", which begins with a space; the
	 * featureKey string is never read, stored or logged.
	 */
	@Override
	public NIConfigResult installFeatureKey(NIESSID essID, String featureKey) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException(" installFeatureKey not implemented");
	}

	/**
	 * Feature key queries throw with their own text, also starting with a space, unlike the model
	 * message used by the stubs around them.
	 */
	@Override
	public NIQueryLICFeatureKeysResult queryFeatureKeys(NIESSID essID) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException(" queryFeatureKeys not implemented");
	}

	/**
	 * Volume serial numbers per LSS are not available; no request is sent.
	 */
	@Override
	public NIQueryVolumeSerialResult queryVolumeSerial(NILSSID lss) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Both HARD queries, by source list and by source-destination pair, throw; the apply method
	 * right after them throws too.
	 */
	@Override
	public NIQueryVolumeHARDResult[] queryVolumeHARD(NIVolumeID[] sourceVolIDs) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIQueryVolumeHARDResult[] queryVolumeHARD(NIVolumeID sourceVolID, NIVolumeID destinationVolID)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigResult[] applyVolumeHARD(NIVolumeHARDData[] hardData) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Auxiliary volume create, delete, list and modify all throw with the model message.
	 */
	@Override
	public NIConfigCreatedResult[] createAuxVolumes(NIAuxVolume[] theAuxVolume) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigResult[] deleteAuxVolumes(NIAuxVolumeID[] auxVolID) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigQueryResult getAuxVolumes(NIESSID essID) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigQueryResult getAuxVolumes(NIAuxVolumeID[] auxVolID) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigQueryResult getAuxVolumes(NIExtentPoolID[] epID) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigResult[] modifyAuxVolumes(NIAuxVolume[] toMod) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Virtual rank lookups throw; the queryVolumes overloads keyed by virtual rank throw as well.
	 */
	@Override
	public NIConfigQueryResult getVirtualRanks(NIESSID essID) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigQueryResult getVirtualRanks(NIVirtualRankID[] virRankID) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIConfigQueryResult queryAuxVolumes(NIRankID rankID) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * The single virtual-rank form uses the model message; the array form further down says
	 * "Method not yet supported." instead.
	 */
	@Override
	public NIConfigQueryResult queryVolumes(NIVirtualRankID virRankID) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIQueryRankExtentsAuxVolResult queryRankExtentsAuxVol(NIAuxVolumeID aVol)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");

	}

	@Override
	public NIExtentSummaryAuxVolResult[] queryExtentSummaryAuxVol(NIAuxVolumeID[] avol)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	public NIExtentUsageVRResult[] queryExtentUsageVR(NIVirtualRankID[] virRankID) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Deprecated; its capacity-unit counterpart and both syncQuerySpaceEfficientVolume forms also
	 * throw.
	 */
	@Override
	@Deprecated
	public NIQuerySpaceEfficientVolumeResult[] querySpaceEfficientVolume(NIVolumeID[] volIDs)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Repository queries throw for any storage unit id, including null.
	 */
	@Override
	public NIQueryExtentPoolRepositoryResult[] queryExtentPoolRepository(NIESSID niessid)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	@Override
	@Deprecated
	public NIQueryExtentPoolRepositoryAllocResult[] queryExtentPoolRepositoryAlloc(NIExtentPoolID[] extentPoolID)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * Releasing allocated space is refused, so no volume is changed.
	 */
	@Override
	public NIConfigResult[] releaseAllocatedSpace(NIVolumeID[] vols) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS Model.");
	}

	/**
	 * From here on most stubs use the message "Method not yet supported." instead of the model
	 * message; code that matches on message text must allow for both, plus the other wordings.
	 */
	@Override
	public NIQueryVolInitStatus[] queryVolInitStatus(NIVolumeID[] volIds) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	/**
	 * The range form does not compare firstvolId with lastvolId; any pair, even a reversed one,
	 * throws the same way.
	 */
	@Override
	public NIQueryVolInitStatus[] queryVolInitStatus(NIVolumeID firstvolId, NIVolumeID lastvolId)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	/**
	 * Soft fence status can be neither queried nor reset here.
	 */
	@Override
	public NIQueryVolSfStatusResult[] queryVolSoftFenceStatus(NILSSID lss) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	@Override
	public NIConfigResult[] resetVolSoftFenceStatus(NIVolumeID[] volIDs) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	/**
	 * Declared to return the same result type as the soft fence query, but it never returns
	 * anything.
	 */
	@Override
	public NIQueryVolSfStatusResult[] queryStorageControllerStatus(NILSSID lss) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	/**
	 * SPID fence reset throws; the volume ids are not read.
	 */
	@Override
	public NIConfigResult[] resetVolSPIDFenceStatus(NIVolumeID[] volIDs) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	/**
	 * The message here is "Unsupported for this ESS model", with a lowercase m and no period,
	 * unlike the model message above; capacity, including zero or negative values, is not checked.
	 */
	@Override
	public NIAuxVolumeCapacityResult queryAuxVolumeCapacity(NIAuxVolumeType type, NIExtentPoolID poolID, long capacity)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS model");
	}

	@Override
	public NIConfigQueryResult queryVolumes(NIVirtualRankID[] virRankID) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	/**
	 * Filtered volume queries throw with or without a volume group; the filter object is never
	 * applied.
	 */
	@Override
	public NIFilteredQueryResult filterQueryVolumes(NILSSID[] includedLSSes, NIFilter filter)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	@Override
	public NIFilteredQueryResult filterQueryVolumes(NILSSID[] includedLSSes, NIFilter filter, NIVolumeGroupID volGroup)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	/**
	 * hostCapacity and hardCapacity are not compared with each other or with the pool; the call
	 * fails before any validation.
	 */
	@Override
	public NIResult validateAuxVolumeCapacities(NIExtentPoolID poolID, long hostCapacity, long hardCapacity)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for this ESS model");
	}

	/**
	 * Encryption group queries by unit, by id and the All form all throw.
	 */
	@Override
	public NIQueryEncryptionGroupsResult getEncryptionGroups(NIESSID essID) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	@Override
	public NIQueryEncryptionGroupsResult getEncryptionGroups(NIEncryptionGroupID[] encryptionGroupID)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	/**
	 * Creating an encryption group throws, as does the option-taking overload further down.
	 */
	@Override
	public NIConfigResult createEncryptionGroup(NIEncryptionGroup encryptionGroup) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	@Override
	public NIConfigResult deleteEncryptionGroup(NIEncryptionGroupID encryptionGroupID)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	/**
	 * The relabel overloads, with or without options and certificate type, all throw; their string
	 * arguments are not read.
	 */
	@Override
	public NIConfigResult relabelEncryptionGroup(NIEncryptionGroupID encryptionGroupID, String SA, String userName,
			NIEncryptionGroupOption[] opts) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	@Override
	public NIConfigResult relabelEncryptionGroup(NIEncryptionGroupID encryptionGroupID, String SA, String userName)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	@Override
	public NIQueryEncryptionGroupsResult getEncryptionGroupsAll(NIESSID essID) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	/**
	 * Sefc storage creation, plain or with the reptype variant, is refused; the arrays are not
	 * inspected.
	 */
	@Override
	public NISefcStorageConfigResult[] createSefcStorageWithReptype(NISefcStorage[] sarrays)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	@Override
	public NISefcStorageConfigResult[] createSefcStorage(NISefcStorage[] sarrays) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	/**
	 * There are two deleteSefcStorage overloads, by pool id and by storage object, and both throw.
	 */
	@Override
	public NISefcStorageConfigResult[] deleteSefcStorage(NIExtentPoolID[] spoolIDs) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	/**
	 * Every getSefcStorage overload in this class throws, whether deprecated or taking a capacity
	 * unit option, so none returns storage data.
	 */
	@Override
	@Deprecated
	public NIConfigQueryResult getSefcStorage(NIESSID essID, boolean formatted) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	@Override
	@Deprecated
	public NIConfigQueryResult getSefcStorage(NIExtentPoolID[] spoolIDs, boolean formatted)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	@Override
	public NISefcStorageConfigResult[] modifySefcStorage(NISefcStorage[] sarrays) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	/**
	 * Merging pools throws without checking whether target and source are the same pool.
	 */
	@Override
	public NIConfigResult mergeExtentPool(NIExtentPoolID poolIDTarget, NIExtentPoolID poolIDSource)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	/**
	 * The NIVolumeDelete option does not change the outcome.
	 */
	@Override
	public NIConfigResult[] deleteVolumes(NIVolumeID[] volIDs, NIVolumeDelete delete)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	/**
	 * Performance group queries and the three migration controls use the message "Method not
	 * implemented yet.", a third wording distinct from the others.
	 */
	@Override
	public NIConfigQueryResult getPerformanceGroups(NIESSID essID) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not implemented yet.");
	}

	@Override
	public NIConfigQueryResult getPerformanceGroups(NIPerformanceGroupID[] performanceGroupID)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not implemented yet.");
	}

	/**
	 * Cancel, pause and resume migration each throw, so no migration state changes through this
	 * class.
	 */
	@Override
	public NIConfigResult[] cancelMigration(NIVolumeID[] volID) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not implemented yet.");
	}

	@Override
	public NIConfigResult[] pauseMigration(NIVolumeID[] volID) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not implemented yet.");
	}

	@Override
	public NIConfigResult[] resumeMigration(NIVolumeID[] volID) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not implemented yet.");
	}

	/**
	 * Resource group create, delete, query and modify all throw.
	 */
	@Override
	public NIConfigCreatedResult createResourceGroup(NIResourceGroup res) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	@Override
	public NIConfigResult[] deleteResourceGroups(NIResourceGroupID[] resIDs) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	@Override
	public NIConfigQueryResult getResourceGroups(NIESSID niessid) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	@Override
	public NIConfigQueryResult getResourceGroups(NIResourceGroupID[] resIDs) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	@Override
	public NIConfigResult modifyResourceGroup(NIResourceGroup res) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	/**
	 * Option-taking rank operations throw like their plain counterparts above.
	 */
	@Override
	public NIConfigResult[] deleteRank(NIRankID[] rankIDs, NIDeleteRankOption option)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	@Override
	public NIConfigResult[] reserveRank(NIRankID[] rankIDs, NIReserveRankOption option)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	@Override
	public NIConfigResult[] unassignRanks(NIRankID[] rankIDs, NIUnassignRankOption option)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	/**
	 * The deleteAliases array is not matched against volumeIDs; a length mismatch is never
	 * detected, since the call throws first.
	 */
	@Override
	public NIConfigResult[] deleteVolumes(NIVolumeID[] volumeIDs, NIVolumeDelete[] deleteAliases)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	/**
	 * Triton status queries by volume group throw.
	 */
	@Override
	public NIQueryVolumeTritonStatusResult[] queryVolumesWithTritonStatus(NIVolumeGroupID[] volGroup)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	/**
	 * Host access info cannot be queried for any volume list.
	 */
	@Override
	public NIQueryVolumeHostAccessResult[] queryVolumeHostAccessInfo(NIVolumeID[] volID)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	@Override
	public NISefcStorageConfigResult[] deleteSefcStorage(NISefcStorage[] sarrays) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	/**
	 * Deprecated startTrackCorrupt forms throw; the int is not range-checked.
	 */
	@Override
	@Deprecated
	public NIConfigQueryResult getSefcStorage(NIExtentPoolID[] spoolIDs, boolean formatted, int startTrackCorrupt)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	@Override
	@Deprecated
	public NIConfigQueryResult getSefcStorage(NIESSID essID, boolean formatted, int startTrackCorrupt)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	@Override
	public NIConfigResult modifyVolumeGroup(NIVolumeGroup toModify, NIVolumeGroupOption[] options)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	/**
	 * Key retrieval testing throws; the encryption group id is not read.
	 */
	@Override
	public NIResult testKeyRetrieval(NIEncryptionGroupID encryptionGroupID) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	/**
	 * Certificate export throws in both overloads; the alias, the renew flag and, in the other
	 * overload, the pass string are not used.
	 */
	@Override
	public NIDeviceCertificateResult exportCertificate(NIEncryptionGroupID encryptionGroup, String alias, boolean renew)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	@Override
	public NIConfigResult relabelEncryptionGroup(NIEncryptionGroupID encryptionGroupID, String sa, String user,
			NIEncryptionGroupOption[] options, NIEncyptionGroupCertType type) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	@Override
	public NIDeviceCertificateResult exportCertificate(NIEncryptionGroupID encryptionGroup, String pass, String alias,
			boolean renew) throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	@Override
	public NIConfigResult createEncryptionGroup(NIEncryptionGroup encryptionGroup, NIEncryptionGroupOption[] option)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	/**
	 * Deprecated synchronous query; its capacity-unit overload below throws as well.
	 */
	@Override
	@Deprecated
	public NIQuerySpaceEfficientVolumeResult[] syncQuerySpaceEfficientVolume(NIVolumeID[] vol)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	/**
	 * TSE support cannot be checked through this class; the method throws instead of returning a
	 * result.
	 */
	@Override
	public NIResult supportTSE(NIESSID essID) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	/**
	 * Capacity-unit counterparts of the deprecated queries start here; each one throws, so
	 * switching to them does not gain support.
	 */
	@Override
	public NIExtentDescriptorsResult[] queryExtentDescriptors(NIExtentPoolID[] extentPoolID,
			NICapacityUnitOption capacityUnitOption) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	@Override
	public NIQuerySpaceEfficientVolumeResult[] querySpaceEfficientVolume(NIVolumeID[] vol,
			NICapacityUnitOption capacityUnitOption) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	@Override
	public NIQuerySpaceEfficientVolumeResult[] syncQuerySpaceEfficientVolume(NIVolumeID[] vol,
			NICapacityUnitOption capacityUnitOption) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	@Override
	public NIQueryExtentPoolRepositoryAllocResult[] queryExtentPoolRepositoryAlloc(NIExtentPoolID[] extentPoolID,
			NICapacityUnitOption capacityUnitOption) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	@Override
	public NIConfigQueryResult getSefcStorage(NIESSID essID, boolean formatted,
			NICapacityUnitOption capacityUnitOption) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	@Override
	public NIConfigQueryResult getSefcStorage(NIESSID essID, boolean formatted, int startTrackCorrupt,
			NICapacityUnitOption capacityUnitOption) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	@Override
	public NIConfigQueryResult getSefcStorage(NIExtentPoolID[] spoolIDs, boolean formatted,
			NICapacityUnitOption capacityUnitOption) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	@Override
	public NIConfigQueryResult getSefcStorage(NIExtentPoolID[] spoolIDs, boolean formatted, int startTrackCorrupt,
			NICapacityUnitOption capacityUnitOption) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	/**
	 * Capacity-unit availability overloads throw for a single pool id and for an array.
	 */
	@Override
	public NIExtentAvailabilityResult queryExtentAvailability(NIExtentPoolID extentPoolID,
			NICapacityUnitOption capacityUnitOption) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	@Override
	public NIExtentAvailabilityResult[] queryExtentAvailability(NIExtentPoolID[] extentPoolIDs,
			NICapacityUnitOption capacityUnitOption) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	public NIQueryRankExtentsResult queryRankExtents(NIVolumeID volID, NICapacityUnitOption capacityUnitOption)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	public NIQueryRankExtentsResult[] queryRankExtents(NIVolumeID[] volIDs, NICapacityUnitOption capacityUnitOption)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	/**
	 * Extent summary with a capacity unit throws.
	 */
	@Override
	public NIExtentSummaryResult[] queryExtentSummary(NIVolumeID[] volID, NICapacityUnitOption capacityUnitOption)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

	/**
	 * The RAID5 support query throws rather than returning an NIConfigQueryResult.
	 */
	@Override
	public NIConfigQueryResult supportRAID5LE1TB(NIESSID essID) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Method not yet supported.");
	}

}
