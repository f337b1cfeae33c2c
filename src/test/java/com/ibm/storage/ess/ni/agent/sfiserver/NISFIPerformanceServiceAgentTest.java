/*
 * Makes an FB volume and drives three volume calls through the logical configuration agent, then
 * checks that the performance agent counts them. The two init status queries count as
 * non-sequential reads and hits and the soft fence reset as a write, and the volume's rank and the
 * I/O ports must both rise. Counters are compared as differences from a sample taken before the
 * calls, so counts left by earlier calls do not matter. The volume is in performance group 0, so
 * the SledRunner class and resource reports for that group must show just that volume, with the
 * same totals. Unknown volumes and groups must come back as failed results.
 */
package com.ibm.storage.ess.ni.agent.sfiserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.storage.ess.ni.NIServersTestSupport;
import com.ibm.storage.ess.ni.application.results.performance.NIPortPerformanceResult;
import com.ibm.storage.ess.ni.application.results.performance.NIRankPerformanceResult;
import com.ibm.storage.ess.ni.application.results.performance.NISledRunnerClassReportResult;
import com.ibm.storage.ess.ni.application.results.performance.NISledRunnerResourceReportResult;
import com.ibm.storage.ess.ni.application.results.performance.NIVolumePerformanceForSampleResult;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIPerformanceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeFB;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeFB;
import com.ibm.storage.ess.ni.resource.NIExtentPoolImpl;
import com.ibm.storage.ess.ni.resource.NIVolumeImpl;

import java.io.File;

import org.junit.Test;

/**
 * The node's performance answers: the counters of the volumes, ranks and ports go up by the
 * channel programs the storage driver serves for the node's volume calls, through the node's own
 * agents in this JVM over the resource manager stand-in loaded with the sample node, and they make
 * up the reports of the volume's performance group that SledRunner keeps.
 */
public class NISFIPerformanceServiceAgentTest {
	static {
		// Same settings and sample node data as the other in-process tests, set at class load
		// before the agent fields are built.
		NIServersTestSupport.agentSettings("agentType=2\nnodeAddress=IBM.2107-75ABC010\nprocessID=1\n");
		System.setProperty("com.ibm.rsct.rmc.data", new File("stubs/rsct-node-sample.properties").getAbsolutePath());
	}

	private static final NIESSID ESS = new NIESSID("IBM.2107-75ABC01");

	private final NILogicalConfigurationServiceAgent logical = NILogicalConfigurationServiceAgent.getInstance();
	/**
	 * A new performance agent per test instance, while the logical agent is the shared singleton.
	 */
	private final NISFIPerformanceServiceAgent perf = new NISFIPerformanceServiceAgent();

	/**
	 * Index 0 sums reads and writes of the given rank only; index 1 sums host reads and writes
	 * over every I/O port. Callers compare two calls, so only the growth between them counts.
	 */
	private long[] rankAndPortOperations(NIRankID rank) throws Exception {
		long[] ops = new long[2];
		for (NIRankPerformanceResult r : perf.queryRankPerformance(ESS))
			ops[0] += r.getRank().equals(rank) ? r.getReadOperations() + r.getWriteOperations() : 0;
		for (NIPortPerformanceResult p : perf.queryIOPortPerformance(ESS))
			ops[1] += p.getHostReadOperations() + p.getHostWriteOperations();
		return ops;
	}

	@Test
	public void volumeCallsTheDriverServesCountOnTheVolumeItsRankAndThePorts() throws Exception {
		NIExtentPoolImpl pool = NIServersTestSupport.newPool(NIExtentTypeFB.Option);
		NIRankID rank = NIServersTestSupport.rankInNewPool(logical, pool, 1);
		// A 2097152-block FB volume placed in performance group 0, the group the SledRunner
		// reports below are read for.
		NIVolumeImpl vol = new NIVolumeImpl(new NIVolumeID(new NILSSID(ESS, 0x10), 0), "v", NIDeviceTypeFB.Option, null, null, 0, 2097152L,
				pool.getID(), null, null, null, null, null, false, 0, 0, 0, 0, 0, 0, 0, 0, new NIPerformanceGroupID(ESS, 0), null);
		assertTrue(logical.createVolumes(new NIVolumeImpl[] { vol })[0].isSuccessful());
		NIVolumeID id = (NIVolumeID) vol.getID();

		// Baseline counters taken before the three calls, so the later checks measure only those
		// calls.
		NIVolumePerformanceForSampleResult before = perf.queryLogicalVolumePerformanceForSamples(ESS)[0];
		long[] opsBefore = rankAndPortOperations(rank);
		// Two init status queries followed by one fence reset: the driver serves them as two reads
		// and one write.
		logical.queryVolInitStatus(new NIVolumeID[] { id });
		logical.queryVolInitStatus(new NIVolumeID[] { id });
		assertTrue(logical.resetVolSoftFenceStatus(new NIVolumeID[] { id })[0].isSuccessful());

		NIVolumePerformanceForSampleResult after = (NIVolumePerformanceForSampleResult) perf.queryLogicalVolumePerformance(
				new NIVolumeID[] { id })[0];
		assertEquals(id, after.getVolume());
		assertEquals("read on node 0", 0, after.getDataLocation());
		assertEquals("two init status queries are reads", 2, after.getNonSequentialReadRequests() - before.getNonSequentialReadRequests());
		assertEquals(2, after.getNonSequentialReadHits() - before.getNonSequentialReadHits());
		assertEquals("a fence reset is a write", 1, after.getNonSequentialWriteRequests() - before.getNonSequentialWriteRequests());
		long[] ops = rankAndPortOperations(rank);
		assertTrue("the volume's rank counts them", ops[0] > opsBefore[0]);
		assertTrue("and the fibre channel ports", ops[1] > opsBefore[1]);

		// Volume 05 of LSS 0x11 was never made, so the query gives a failed result rather than
		// zero counters.
		assertFalse("no volume 1105", perf.queryLogicalVolumePerformance(new NIVolumeID[] { new NIVolumeID(new NILSSID(ESS, 0x11), 5) })[0]
				.isSuccessful());
		assertEquals("the pool of the rank", 1, perf.queryExtentPoolPerformance(ESS).length);

		// With a null group every group is reported; only group 0 has a volume, so its read and
		// write totals must equal that volume's own counters.
		NISledRunnerClassReportResult[] classes = perf.getSledRunnerClassReports(ESS, null, 0, 0, 0, 0);
		assertEquals("SledRunner's one group", 1, classes.length);
		assertEquals(1, classes[0].getPerformancePolicy());
		assertArrayEquals(new NIVolumeID[] { id }, classes[0].getVolumes());
		assertEquals(after.getNonSequentialReadRequests(), classes[0].getReadOperations());
		assertEquals(after.getNonSequentialWriteRequests(), classes[0].getWriteOperations());
		// The resource report for group 0 names the one volume and repeats its write count.
		NISledRunnerResourceReportResult volume = perf.getSledRunnerResourceReports(new NIPerformanceGroupID(ESS, 0),
				new NIPerformanceGroupID(ESS, 0), 0, 0, 0, 0)[0];
		assertEquals(id, volume.getResource());
		assertEquals(new NIPerformanceGroupID(ESS, 0), volume.getPerformanceGroup());
		assertEquals(after.getNonSequentialWriteRequests(), volume.getWriteOperations());
		// Group 7 has no volumes, so its class report is a failed result.
		assertFalse("no group 7", perf.getSledRunnerClassReports(ESS, new NIPerformanceGroupID(ESS, 7), 0, 0, 0, 0)[0].isSuccessful());
		// A resource report for a missing volume carries the same code that
		// NIStorageNodeServicesTest names VOLUME_NOT_CONFIGURED.
		assertEquals("no volume 1105 to report", 0xBE7B0001,
				perf.getSledRunnerResourceReports(new NIVolumeID(new NILSSID(ESS, 0x11), 5), null, 0, 0, 0, 0)[0].getCode());
	}
}
