/*
 * Answers a storage node's performance queries from the counters its storage driver keeps, sending
 * the driver one counters channel program per reply through query. Queries for named resources
 * send one single-resource program each, and a driver error fails only that resource's result.
 * Queries for a whole image or an LSS, and the SledRunner reports, read every entry of a kind
 * through all, where a driver error is thrown as an exception. entries decodes a reply into long
 * arrays, and volume, port, rank and pool turn those into result objects with times and bytes
 * divided into the console's increments. The sample queries always fail, and the SledRunner
 * reports join the driver's volume counters with the volumes and performance groups the logical
 * configuration agent returns.
 */
package com.ibm.storage.ess.ni.agent.sfiserver;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.cache.NIAgentCache;
import com.ibm.storage.ess.ni.agent.sfiserver.ci.NICpssddInterface;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIOutstandingRequestTable;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIPabsByteOS;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData;
import com.ibm.storage.ess.ni.agent.sfiserver.config.NIConfigResultsBuilder;
import com.ibm.storage.ess.ni.agent.sfiserver.utility.NIByteArrayServices;
import com.ibm.storage.ess.ni.application.resource.NIPerformanceGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.performance.NIExtentPoolPerformanceResult;
import com.ibm.storage.ess.ni.application.results.performance.NIPoolSamplesResult;
import com.ibm.storage.ess.ni.application.results.performance.NIPortPerformanceResult;
import com.ibm.storage.ess.ni.application.results.performance.NIPortSamplesResult;
import com.ibm.storage.ess.ni.application.results.performance.NIRankPerformanceResult;
import com.ibm.storage.ess.ni.application.results.performance.NIRankSamplesResult;
import com.ibm.storage.ess.ni.application.results.performance.NISledRunnerClassReportResult;
import com.ibm.storage.ess.ni.application.results.performance.NISledRunnerResourceReportResult;
import com.ibm.storage.ess.ni.application.results.performance.NISystemSamplesResult;
import com.ibm.storage.ess.ni.application.results.performance.NIVolumePerformanceForSampleResult;
import com.ibm.storage.ess.ni.application.results.performance.NIVolumePerformanceResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIIOPortID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIPerformanceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.jni.ci.NICIBuffer;
import com.ibm.storage.ess.ni.jni.ci.NICIConnectionException;
import com.ibm.storage.ess.ni.jni.ci.NICIOptionException;
import com.ibm.storage.ess.ni.jni.ci.NICIOptions;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.performance.NIPerformanceUtil;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIExtentPoolPerformanceResultImpl;
import com.ibm.storage.ess.ni.results.NIPortPerformanceResultImpl;
import com.ibm.storage.ess.ni.results.NIRankPerformanceResultImpl;
import com.ibm.storage.ess.ni.results.NISledRunnerClassReportResultImpl;
import com.ibm.storage.ess.ni.results.NISledRunnerResourceReportResultImpl;
import com.ibm.storage.ess.ni.results.NIVolumePerformanceResultImpl;
import com.ibm.storage.ess.ni.services.NIPerformanceService;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The node's performance counters of its volumes, I/O ports, ranks and extent pools, as the storage
 * driver counts the channel programs it serves (order 0x18, sub-order 0x5E). The driver counts
 * time in microseconds and bytes; the results give them in the increments the console reads
 * (16 ms, 128 KB). A volume's reads are non-sequential reads the cache answers, its writes
 * non-sequential writes; the ports carry host traffic only. The samples made of these counters
 * are kept by the HMC, which answers their queries. The SledRunner reports add up the volumes'
 * counters by the performance groups the node's performance program keeps.
 */
public class NISFIPerformanceServiceAgent implements NIPerformanceService {

	private static final Logger logger = NILoggerFactory.getLogger(NISFIPerformanceServiceAgent.class);

	/** Sub-order of the driver's order 0x18 that answers the counters, and the kinds it counts. */
	private static final int COUNTERS_QUERY = 0x5E;
	/**
	 * The resource kind sent in byte 8 of the program; query and all take one of these, and the
	 * number they send is read in that kind's numbering.
	 */
	private static final int VOLUMES = 0, RANKS = 1, PORTS = 2, POOLS = 3;
	/** An entry of the reply, and the most entries one reply holds. */
	private static final int ENTRY_LENGTH = 56, MAX_ENTRIES = 1024;

	/**
	 * Bytes in one console byte increment: the increment constant taken as KB, times 1024. A
	 * driver byte count divided by it gives whole increments, and long division drops the
	 * remainder.
	 */
	private static final long BYTE_UNIT = NIPerformanceUtil.BYTE_INCREMENT_128KB * 1024L;
	/**
	 * Microseconds in one console time increment: the increment constant taken as milliseconds,
	 * times 1000. Dividing a driver time by it rounds down, so a time shorter than one increment
	 * reports 0.
	 */
	private static final long TIME_UNIT_MICROS = NIPerformanceUtil.TIME_INCREMENT_16MS * 1000L;
	/** The code of a performance group that SledRunner does not keep, that of a parameter naming none. */
	private static final long GROUP_NOT_FOUND = -1099694077L;

	/**
	 * Shared table whose request ID generator gives each program sent by query its own request ID.
	 */
	private final NIOutstandingRequestTable ort = NIOutstandingRequestTable.getInstance();
	/** The node that reads the counters: the data location of the volumes. */
	private final int nodeNumber = NIAgentCache.CACHE.getServerNum();

	/**
	 * One single-resource program per volume, so N IDs cost N driver calls. A driver error fails
	 * only that volume's result, with 14 zero counters and the driver's code, while the others
	 * still succeed; results keep the order of volumeIDs.
	 */
	@Override
	public NIVolumePerformanceResult[] queryLogicalVolumePerformance(NIVolumeID[] volumeIDs) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		NIVolumePerformanceResult[] results = new NIVolumePerformanceResult[volumeIDs.length];
		for (int i = 0; i < volumeIDs.length; i++) {
			// A volume's driver number has its LSS in the high byte and its volume in the low
			// byte: LSS 0x12 and volume 0x34 give 0x1234. volume and counters split and build
			// numbers the same way, so all three must stay in step.
			int number = volumeIDs[i].getLSS().getLSSNumber() << 8 | volumeIDs[i].getVolNumber();
			NIResponseData reply = query(VOLUMES, number, true);
			int code = NIConfigResultsBuilder.getErrorCode(reply);
			results[i] = (code != 0) ? new NIVolumePerformanceResultImpl(volumeIDs[i], nodeNumber, new long[14], false, code)
					: volume(volumeIDs[i].getESS(), entries(reply).get(0));
		}
		return results;
	}

	/**
	 * all starts at the LSS's first number, 0xNN00, but goes on reading full replies past the LSS,
	 * so entries whose high byte names another LSS are dropped here: for LSS 0x12, 0x12FF is kept
	 * and 0x1300 dropped. A driver error throws rather than returning a failed result.
	 */
	@Override
	public NIVolumePerformanceResult[] queryLogicalVolumePerformance(NILSSID lssID) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		List<long[]> entries = all(VOLUMES, lssID.getLSSNumber() << 8);
		List<NIVolumePerformanceResult> results = new ArrayList<NIVolumePerformanceResult>();
		for (long[] entry : entries) {
			if (entry[0] >> 8 == lssID.getLSSNumber()) {
				results.add(volume(lssID.getESS(), entry));
			}
		}
		return results.toArray(new NIVolumePerformanceResult[results.size()]);
	}

	/**
	 * Every volume the driver counts, from number 0 on; essID only labels the results, because the
	 * driver is not asked by image.
	 */
	@Override
	public NIVolumePerformanceForSampleResult[] queryLogicalVolumePerformanceForSamples(NIESSID essID)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		List<long[]> entries = all(VOLUMES, 0);
		NIVolumePerformanceForSampleResult[] results = new NIVolumePerformanceForSampleResult[entries.size()];
		for (int i = 0; i < results.length; i++) {
			results[i] = volume(essID, entries.get(i));
		}
		return results;
	}

	/**
	 * Same shape as the volume query: one program per port, and 12 zero counters with the driver's
	 * code for a port the driver fails on.
	 */
	@Override
	public NIPortPerformanceResult[] queryIOPortPerformance(NIIOPortID[] portIDs) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		NIPortPerformanceResult[] results = new NIPortPerformanceResult[portIDs.length];
		for (int i = 0; i < portIDs.length; i++) {
			NIResponseData reply = query(PORTS, portIDs[i].getIOPortNumber(), true);
			int code = NIConfigResultsBuilder.getErrorCode(reply);
			results[i] = (code != 0) ? new NIPortPerformanceResultImpl(portIDs[i], new long[12], false, code)
					: port(portIDs[i].getESS(), entries(reply).get(0));
		}
		return results;
	}

	/**
	 * Every port from number 0, labelled with essID; a driver error throws.
	 */
	@Override
	public NIPortPerformanceResult[] queryIOPortPerformance(NIESSID essID) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		List<long[]> entries = all(PORTS, 0);
		NIPortPerformanceResult[] results = new NIPortPerformanceResult[entries.size()];
		for (int i = 0; i < results.length; i++) {
			results[i] = port(essID, entries.get(i));
		}
		return results;
	}

	/**
	 * One program per rank; a rank the driver fails on gets zero counters and the driver's code.
	 */
	@Override
	public NIRankPerformanceResult[] queryRankPerformance(NIRankID[] rankIDs) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		NIRankPerformanceResult[] results = new NIRankPerformanceResult[rankIDs.length];
		for (int i = 0; i < rankIDs.length; i++) {
			NIResponseData reply = query(RANKS, rankIDs[i].getRankNumber(), true);
			int code = NIConfigResultsBuilder.getErrorCode(reply);
			results[i] = (code != 0) ? new NIRankPerformanceResultImpl(rankIDs[i], 0, 0, 0, 0, 0, 0, false, code)
					: rank(rankIDs[i].getESS(), entries(reply).get(0));
		}
		return results;
	}

	@Override
	public NIRankPerformanceResult[] queryRankPerformance(NIESSID essID) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		List<long[]> entries = all(RANKS, 0);
		NIRankPerformanceResult[] results = new NIRankPerformanceResult[entries.size()];
		for (int i = 0; i < results.length; i++) {
			results[i] = rank(essID, entries.get(i));
		}
		return results;
	}

	/**
	 * One program per pool; a pool the driver fails on gets zero counters and the driver's code.
	 */
	@Override
	public NIExtentPoolPerformanceResult[] queryExtentPoolPerformance(NIExtentPoolID[] extentPoolIDs)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		NIExtentPoolPerformanceResult[] results = new NIExtentPoolPerformanceResult[extentPoolIDs.length];
		for (int i = 0; i < extentPoolIDs.length; i++) {
			NIResponseData reply = query(POOLS, extentPoolIDs[i].getExtentPoolNumber(), true);
			int code = NIConfigResultsBuilder.getErrorCode(reply);
			results[i] = (code != 0) ? new NIExtentPoolPerformanceResultImpl(extentPoolIDs[i], 0, 0, 0, 0, 0, 0, false, code)
					: pool(extentPoolIDs[i].getESS(), entries(reply).get(0));
		}
		return results;
	}

	@Override
	public NIExtentPoolPerformanceResult[] queryExtentPoolPerformance(NIESSID essID) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		List<long[]> entries = all(POOLS, 0);
		NIExtentPoolPerformanceResult[] results = new NIExtentPoolPerformanceResult[entries.size()];
		for (int i = 0; i < results.length; i++) {
			results[i] = pool(essID, entries.get(i));
		}
		return results;
	}

	// /////////////////////////////////////////////////
	//
	// Kept by the HMC
	// /////////////////////////////////////////////////

	@Override
	public NISystemSamplesResult getSystemPerformanceSamples(NIESSID essId, Calendar startTime, Calendar endTime)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		// Always throws, as do the other sample queries here, whatever the arguments.
		throw new NIUnsupportedException("Performance samples are kept on the HMC.");
	}

	@Override
	public NIPoolSamplesResult[] getPoolPerformanceSamples(NIExtentPoolID[] resourceIDs, Calendar startTime, Calendar endTime)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Performance samples are kept on the HMC.");
	}

	@Override
	public NIRankSamplesResult[] getRankPerformanceSamples(NIResourceID[] resourceIDs, Calendar startTime, Calendar endTime)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Performance samples are kept on the HMC.");
	}

	@Override
	public NIPortSamplesResult[] getIOPortPerformanceSamples(NIIOPortID[] resourceIDs, Calendar startTime, Calendar endTime)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Performance samples are kept on the HMC.");
	}

	/**
	 * A report per performance class: each performance group that the node's performance program
	 * (SledRunner) keeps for the image of resourceID, or performanceGroupID alone when it is given,
	 * with its policy, the volumes in it and the sums of their read and write operations as the
	 * storage driver counts them. A group SledRunner does not keep gets a failed report. param1 to
	 * param4 are not used.
	 */
	@Override
	public NISledRunnerClassReportResult[] getSledRunnerClassReports(NIResourceID resourceID, NIPerformanceGroupID performanceGroupID,
			int param1, int param2, int param3, int param4) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		// A missing named group, or a failed group query, ends in one failed report that carries
		// that code. The image's volumes are fetched only once the groups are found.
		NIConfigQueryResult groups = groups(resourceID.getESS(), performanceGroupID);
		NIConfigQueryResult volumes = groups.isSuccessful() ? NILogicalConfigurationServiceAgent.getInstance().getVolumes(resourceID.getESS())
				: groups;
		if (!volumes.isSuccessful()) {
			return new NISledRunnerClassReportResult[] { new NISledRunnerClassReportResultImpl(performanceGroupID, 0, new NIVolumeID[0], 0,
					0, false, volumes.getCode()) };
		}
		// One full read of the driver's volume counters serves every group. A driver error here
		// throws NIServerException instead of giving a failed report.
		Map<Integer, long[]> counters = volumeCounters();
		// One report per group found, in the group list's order. If no group is named and the
		// image has none, the result is an empty array.
		NISledRunnerClassReportResult[] results = new NISledRunnerClassReportResult[groups.getResourceList().size()];
		for (int i = 0; i < results.length; i++) {
			NIPerformanceGroup group = (NIPerformanceGroup) groups.getResourceList().get(i);
			List<NIVolumeID> ids = new ArrayList<NIVolumeID>();
			long reads = 0, writes = 0;
			// Every volume is scanned for every group, so the work grows as groups times volumes.
			// A volume the driver returned no entry for adds zero to the sums.
			for (Object o : volumes.getResourceList()) {
				NIVolume volume = (NIVolume) o;
				if (inGroup(volume, (NIPerformanceGroupID) group.getID())) {
					ids.add((NIVolumeID) volume.getID());
					// Entry slot 2 is the read count and slot 3 the write count, as entries lays
					// them out.
					reads += counters(counters, volume)[2];
					writes += counters(counters, volume)[3];
				}
			}
			results[i] = new NISledRunnerClassReportResultImpl((NIPerformanceGroupID) group.getID(), group.getPerformancePolicy(),
					ids.toArray(new NIVolumeID[ids.size()]), reads, writes, true, 0);
		}
		return results;
	}

	/**
	 * A report per resource: the volume resourceID, or else each volume of its image in the
	 * performance group performanceGroupID (each volume of the image when none is given), with its
	 * performance group and its read and write operations as the storage driver counts them. A
	 * volume the driver does not have gets a failed report with the driver's code, as in
	 * queryLogicalVolumePerformance, and a group SledRunner does not keep a failed one. param1 to
	 * param4 are not used.
	 */
	@Override
	public NISledRunnerResourceReportResult[] getSledRunnerResourceReports(NIResourceID resourceID,
			NIPerformanceGroupID performanceGroupID, int param1, int param2, int param3, int param4)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		NILogicalConfigurationServiceAgent logical = NILogicalConfigurationServiceAgent.getInstance();
		// A volume ID asks for that volume alone, and the group given is then not used to filter;
		// any other ID stands for its image.
		NIVolumeID id = (resourceID instanceof NIVolumeID) ? (NIVolumeID) resourceID : null;
		NIConfigQueryResult volumes;
		if (id != null) {
			// The driver is asked before the configuration is read, so a volume it does not count
			// fails with the driver's code, as in queryLogicalVolumePerformance.
			int code = NIConfigResultsBuilder.getErrorCode(query(VOLUMES, id.getLSS().getLSSNumber() << 8 | id.getVolNumber(), true));
			volumes = (code != 0) ? new NIConfigQueryResultImpl(null, false, code) : logical.getVolumes(new NIVolumeID[] { id });
		} else {
			// A named group that SledRunner does not keep fails the whole request; otherwise every
			// volume of the image is fetched and filtered below.
			volumes = groups(resourceID.getESS(), performanceGroupID);
			volumes = volumes.isSuccessful() ? logical.getVolumes(resourceID.getESS()) : volumes;
		}
		// Any failure gives exactly one failed report that names the IDs as they were given.
		if (!volumes.isSuccessful()) {
			return new NISledRunnerResourceReportResult[] { new NISledRunnerResourceReportResultImpl(resourceID, performanceGroupID, 0, 0,
					false, volumes.getCode()) };
		}
		Map<Integer, long[]> counters = volumeCounters();
		List<NISledRunnerResourceReportResult> results = new ArrayList<NISledRunnerResourceReportResult>();
		for (Object o : volumes.getResourceList()) {
			NIVolume volume = (NIVolume) o;
			// A volume is kept when a volume was named, when no group was given, or when it is in
			// the given group.
			if (id != null || performanceGroupID == null || inGroup(volume, performanceGroupID)) {
				// A volume without a driver entry reports zero reads and writes.
				long[] c = counters(counters, volume);
				results.add(new NISledRunnerResourceReportResultImpl(volume.getID(), volume.getPerformanceGroup(), c[2], c[3], true, 0));
			}
		}
		return results.toArray(new NISledRunnerResourceReportResult[results.size()]);
	}

	/**
	 * The performance groups SledRunner keeps for the image, or the one given: a failed result when
	 * it keeps no such group.
	 */
	private static NIConfigQueryResult groups(NIESSID ess, NIPerformanceGroupID id) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		NILogicalConfigurationServiceAgent logical = NILogicalConfigurationServiceAgent.getInstance();
		// A null id asks for every group of the image; a given id is looked up by itself.
		NIConfigQueryResult groups = (id == null) ? logical.getPerformanceGroups(ess)
				: logical.getPerformanceGroups(new NIPerformanceGroupID[] { id });
		// A lookup of one named group that succeeds but finds nothing becomes a failure with
		// GROUP_NOT_FOUND. A null id on an image with no groups stays a successful empty list.
		return (groups.isSuccessful() && groups.getResourceList().isEmpty() && id != null) ? new NIConfigQueryResultImpl(null, false,
				GROUP_NOT_FOUND) : groups;
	}

	/**
	 * Matches by group number only; a volume without a group never matches.
	 */
	private static boolean inGroup(NIVolume volume, NIPerformanceGroupID group) {
		return volume.getPerformanceGroup() != null
				&& volume.getPerformanceGroup().getPerformanceGroupNumber() == group.getPerformanceGroupNumber();
	}

	/**
	 * The driver's counters of the volumes by their numbers.
	 */
	private Map<Integer, long[]> volumeCounters() throws NIServerException {
		// Keyed by the entry's number (LSS high byte, volume low byte), the same key counters
		// builds from a volume ID. A number seen twice keeps its later entry.
		Map<Integer, long[]> counters = new HashMap<Integer, long[]>();
		for (long[] entry : all(VOLUMES, 0)) {
			counters.put((int) entry[0], entry);
		}
		return counters;
	}

	/**
	 * A volume the driver returned no entry for gets eight zeros, so its counts add nothing to
	 * sums.
	 */
	private static long[] counters(Map<Integer, long[]> counters, NIVolume volume) {
		NIVolumeID id = (NIVolumeID) volume.getID();
		long[] entry = counters.get(id.getLSS().getLSSNumber() << 8 | id.getVolNumber());
		return (entry != null) ? entry : new long[8];
	}

	// /////////////////////////////////////////////////
	//
	// The driver's counters
	// /////////////////////////////////////////////////

	private NIVolumePerformanceResultImpl volume(NIESSID ess, long[] entry) {
		// Splits the number back: 0x1234 gives LSS 0x12 and volume 0x34.
		NIVolumeID id = new NIVolumeID(new NILSSID(ess, (int) entry[0] >> 8), (int) entry[0] & 0xFF);
		// Of the 14 counters, slots 3 and 5 both take the read count and slot 4 the write count.
		// Slots 10 and 11 hold read and write time, and 12 and 13 bytes read and written, in
		// console increments; the rest stay 0.
		return new NIVolumePerformanceResultImpl(id, nodeNumber, new long[] { 0, 0, 0, entry[2], entry[3], entry[2], 0, 0, 0, 0,
				entry[4] / TIME_UNIT_MICROS, entry[5] / TIME_UNIT_MICROS, entry[6] / BYTE_UNIT, entry[7] / BYTE_UNIT }, true, 0);
	}

	private static NIPortPerformanceResultImpl port(NIESSID ess, long[] entry) {
		// The first six of 12 counters are reads, writes, read time, write time, bytes read and
		// bytes written; the last six are 0.
		return new NIPortPerformanceResultImpl(new NIIOPortID(ess, (int) entry[0]), new long[] { entry[2], entry[3],
				entry[4] / TIME_UNIT_MICROS, entry[5] / TIME_UNIT_MICROS, entry[6] / BYTE_UNIT, entry[7] / BYTE_UNIT, 0, 0, 0, 0, 0, 0 },
				true, 0);
	}

	private static NIRankPerformanceResultImpl rank(NIESSID ess, long[] entry) {
		// Arguments run bytes read, bytes written, reads, writes, read time, write time; pool
		// passes them in the same order.
		return new NIRankPerformanceResultImpl(new NIRankID(ess, (int) entry[0]), entry[6] / BYTE_UNIT, entry[7] / BYTE_UNIT, entry[2],
				entry[3], entry[4] / TIME_UNIT_MICROS, entry[5] / TIME_UNIT_MICROS, true, 0);
	}

	private static NIExtentPoolPerformanceResultImpl pool(NIESSID ess, long[] entry) {
		return new NIExtentPoolPerformanceResultImpl(new NIExtentPoolID(ess, (int) entry[0]), entry[6] / BYTE_UNIT, entry[7] / BYTE_UNIT,
				entry[2], entry[3], entry[4] / TIME_UNIT_MICROS, entry[5] / TIME_UNIT_MICROS, true, 0);
	}

	/**
	 * The entries of one kind from the number given on, read in as many replies as they take.
	 */
	private List<long[]> all(int kind, int from) throws NIServerException {
		// A reply holds at most MAX_ENTRIES entries, so a full reply means more may follow, and
		// the next program starts one past the last number returned. With 2500 volumes, replies of
		// 1024, 1024 and 452 entries end the loop at the short one; an exactly full last reply
		// costs one more program.
		List<long[]> all = new ArrayList<long[]>();
		List<long[]> some;
		do {
			NIResponseData reply = query(kind, from, false);
			int code = NIConfigResultsBuilder.getErrorCode(reply);
			// Any driver error aborts the whole read, even after earlier replies were collected;
			// nothing partial is returned.
			if (code != 0) {
				logger.error("The storage driver's counters could not be read, error 0x" + Integer.toHexString(code));
				throw new NIServerException(code, "The storage driver's counters could not be read");
			}
			some = entries(reply);
			all.addAll(some);
			// An empty reply leaves from unchanged, but the loop then ends because its size is not
			// MAX_ENTRIES.
			from = some.isEmpty() ? from : (int) some.get(some.size() - 1)[0] + 1;
		} while (some.size() == MAX_ENTRIES && from <= 0xFFFF);
		return all;
	}

	/**
	 * The entries of a successful reply: the number, the pool, the reads, writes, read and write time
	 * in microseconds, bytes read and bytes written.
	 */
	private static List<long[]> entries(NIResponseData reply) {
		List<long[]> entries = new ArrayList<long[]>();
		// count is the two bytes at offset 2 of the output data. Each entry is read at a step of
		// ENTRY_LENGTH from the start of the output data: its number at +8, its pool at +10 and
		// six counters from +16.
		int at = reply.getIndexToOutputData();
		int count = reply.getIntValueFromByteArray(at + 2, 2);
		ByteBuffer data = ByteBuffer.wrap(reply.getRawData());
		for (int n = 0; n < count; n++, at += ENTRY_LENGTH) {
			long[] entry = new long[8];
			entry[0] = reply.getIntValueFromByteArray(at + 8, 2);
			// The pool is taken as a signed 16-bit value, so 0xFFFF becomes -1.
			entry[1] = (short) reply.getIntValueFromByteArray(at + 10, 2);
			for (int i = 0; i < 6; i++) {
				// ByteBuffer reads big-endian by default, so each counter is the eight bytes at
				// its offset, most significant first. The absolute getLong leaves the buffer
				// position alone.
				entry[2 + i] = data.getLong(at + 16 + 8 * i);
			}
			entries.add(entry);
		}
		return entries;
	}

	/**
	 * Runs one counters program on the driver and gives its reply.
	 *
	 * @param single only the resource numbered, else those from the number on
	 */
	private NIResponseData query(int kind, int number, boolean single) throws NIServerException {
		// Program layout: byte 0 is the order, byte 6 the sub-order, byte 8 the kind, byte 9 0x80
		// for a single resource, and bytes 10 and 11 the number; the other bytes stay 0.
		byte[] ccw = new byte[12];
		ccw[0] = (byte) 0x18;
		ccw[6] = (byte) COUNTERS_QUERY;
		ccw[8] = (byte) kind;
		ccw[9] = (byte) (single ? 0x80 : 0);
		NIByteArrayServices.storeNumberIntoCCW(ccw, 10, 2, number);
		// Each program is wrapped with a new request ID from the shared table.
		NIPabsByteOS pabs = new NIPabsByteOS(247, ort.getNIRequestID().generateRequestID().intValue());
		pabs.addPabiArray(ccw, 1, ccw.length, 0, 0);
		NICIBuffer buffer = new NICIBuffer();
		try {
			NICIOptions options = new NICIOptions();
			options.setOption(NICIOptions.COMPONENT_ID, NICpssddInterface.COMPONENT_CHANNEL_PROGRAMS);
			// Sent synchronously, so the call blocks until the driver's reply is in buffer.
			NICpssddInterface.getInstance().niCISendSyncRequest(pabs.toByteArray(), options, buffer);
		} catch (NICIConnectionException e) {
			logger.throwable(e);
			throw new NIUnavailableServerException(2, "Storage driver not available: " + e.getMessage());
		} catch (NICIOptionException e) {
			logger.throwable(e);
			throw new NIServerException(2, "Storage driver refused the request: " + e.getMessage());
		}
		return new NIResponseData(buffer.getRequest());
	}
}
