/*
 * Serves performance sample requests on the HMC from a shared performance database singleton.
 * Before a pool, rank or port query reaches the database, the expected sample count is checked
 * against a shared memory manager; if it is over the limit, the caller gets empty failed results
 * and no query runs. The export path validates the output name and makes sure per-serial title
 * files exist. It then recreates the CSV, asks the database to export, and runs a shell script
 * that merges title and sample files into that CSV. Every live-performance query method throws
 * NIUnsupportedException on this platform.
 */
package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.NIConfigServiceAgent;
import com.ibm.storage.ess.ni.application.results.performance.NIExportSamplesResult;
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
import com.ibm.storage.ess.ni.constants.NIPerformanceConstants;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIIOPortID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIMArrayID;
import com.ibm.storage.ess.ni.identifiers.NIPerformanceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.performance.NIPerformanceDatabaseManager;
import com.ibm.storage.ess.ni.results.NIExportSamplesResultImpl;
import com.ibm.storage.ess.ni.results.NIPoolSamplesResultImpl;
import com.ibm.storage.ess.ni.results.NIPortSamplesResultImpl;
import com.ibm.storage.ess.ni.results.NIRankSamplesResultImpl;
import com.ibm.storage.ess.ni.services.NIPerformanceService;
import com.ibm.storage.ess.ni.util.NISamplesMemoryManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;

public class NIPerformanceServiceAgent extends NIConfigServiceAgent implements
		NIPerformanceService {

	private static final Logger logger = NILoggerFactory.getLogger(NIPerformanceServiceAgent.class);

	/**
	 * Shared singletons: all queries and exports in this agent go through the same database
	 * manager and memory limit.
	 */
	private NIPerformanceDatabaseManager dbManager = NIPerformanceDatabaseManager
			.getInstance();
	
	private NISamplesMemoryManager memManager = NISamplesMemoryManager
			.getInstance();

	private static NIPerformanceServiceAgent pfServiceAgent = null;

	private NIPerformanceServiceAgent() {
	}

	/**
	 * Lazily creates the single instance; synchronized so that concurrent first calls cannot build
	 * two agents.
	 */
	public static synchronized NIPerformanceServiceAgent getInstance() {
		if (pfServiceAgent == null) {
			pfServiceAgent = new NIPerformanceServiceAgent();
		}
		return pfServiceAgent;
	}

	/**
	 * get system performance samples
	 */
	@Override
	public NISystemSamplesResult getSystemPerformanceSamples(NIESSID essId,
			Calendar startTime, Calendar endTime)
			throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {

		// Unlike the per-resource queries, system samples go straight to the database without a
		// memory-limit check.
		return dbManager.querySystemPerformanceSamples(essId, startTime,
				endTime);
	}

	/**
	 * get Pool performance samples
	 */
	@Override
	public NIPoolSamplesResult[] getPoolPerformanceSamples(
			NIExtentPoolID[] resourceIDs, Calendar startTime, Calendar endTime)
			throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {

		NIPoolSamplesResult[] results = null;
		long queryCount = 0;
		int idCount = 0;
		if (resourceIDs != null) {
			idCount = resourceIDs.length;
			// Estimated load is IDs times the maximum samples per resource for the time range,
			// e.g. 3 IDs at 500 samples each give 1500; a null array leaves idCount and queryCount
			// at 0.
			queryCount = idCount
					* memManager.getMaxCountOfSamplesForEachResource(startTime,
							endTime);
		}
		
		// If the estimate is over the limit, each requested ID gets an empty, unsuccessful result
		// with a fixed error code instead of a database query. With a null array the loop runs
		// zero times.
		if (memManager.currentQueryExceedsLimitation(queryCount)) {
			results = new NIPoolSamplesResult[idCount];
			for (int i = 0; i < idCount; i++) {
				results[i] = new NIPoolSamplesResultImpl(resourceIDs[i],
						new ArrayList<>(), false,
						-1099681774L);
			}
		} else {
			// Not over the limit, so the same array, possibly null, is passed on unchanged.
			results = dbManager.queryPoolPerformanceSamples(resourceIDs,
					startTime, endTime);
		}
		return results;
	}

	/**
	 * get Rank performance samples
	 */
	@Override
	public NIRankSamplesResult[] getRankPerformanceSamples(
			NIResourceID[] resourceIDs, Calendar startTime, Calendar endTime)
			throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		
		NIRankSamplesResult[] results = null;
		long queryCount = 0;
		int idCount = 0;
		if (resourceIDs != null) {
			idCount = resourceIDs.length;
			queryCount = idCount
					* memManager.getMaxCountOfSamplesForEachResource(startTime,
							endTime);
		}
		
		if (memManager.currentQueryExceedsLimitation(queryCount)) {
			results = new NIRankSamplesResult[idCount];
			for (int i = 0; i < idCount; i++) {
				NIRankID rankID = null;
				NIMArrayID mArrayID = null;
				// The result holds either a rank ID or an array ID; an ID of any other type leaves
				// both null in its result.
				if (resourceIDs[i] instanceof NIRankID) {
					rankID = (NIRankID) resourceIDs[i];
				} else if (resourceIDs[i] instanceof NIMArrayID) {
					mArrayID = (NIMArrayID) resourceIDs[i];
				}
				
				results[i] = new NIRankSamplesResultImpl(rankID, mArrayID, new ArrayList<>(), false,
						-1099681774L);
			}
		} else {
			results = dbManager.queryRankPerformanceSamples(resourceIDs,
					startTime, endTime);
		}
		return results;
	}

	/**
	 * get I/O port performance samples
	 */
	@Override
	public NIPortSamplesResult[] getIOPortPerformanceSamples(
			NIIOPortID[] resourceIDs, Calendar startTime, Calendar endTime)
			throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		
		NIPortSamplesResult[] results = null;
		long queryCount = 0;
		int idCount = 0;
		if (resourceIDs != null) {
			idCount = resourceIDs.length;
			queryCount = idCount
					* memManager.getMaxCountOfSamplesForEachResource(startTime,
							endTime);
		}
		
		if (memManager.currentQueryExceedsLimitation(queryCount)) {
			results = new NIPortSamplesResult[idCount];
			for (int i = 0; i < idCount; i++) {
				results[i] = new NIPortSamplesResultImpl(resourceIDs[i],
						new ArrayList<>(), false,
						-1099681774L);
			}
		} else {
			results = dbManager.queryPortPerformanceSamples(resourceIDs,
					startTime, endTime);
		}
		return results;
	}

	/**
	 * get serial number from manufacture plant and sequence
	 * @param esstId
	 * @return
	 */
	public static String getSerialNumber(NIESSID esstId) {
		// The plant and sequence are joined with no separator; the result names every export and
		// title file, so it must not carry path characters.
		return esstId.getManufacturePlant() + esstId.getSequence();
	}

	/**
	 * check that a file name denotes a file directly inside the export folder
	 * @param fileName
	 * @return
	 */
	private static boolean isInExportFolder(String fileName) {
		try {
			// The name is resolved under the export folder and normalised so that ".." segments
			// collapse. It passes only if its parent is exactly the folder: "PERF_SAMPLES_X.csv"
			// passes, while "../x.csv" (parent /extra/var) and "a/b.csv" (parent
			// /extra/var/essni/a) fail.
			Path base = Paths.get("/extra/var/essni");
			Path target = base.resolve(fileName).normalize();
			return base.equals(target.getParent());
		} catch (InvalidPathException e) {
			// A name the platform cannot turn into a path counts as outside the folder.
			return false;
		}
	}
	
	/**
	 * create titles files
	 * return error code
	 * @param esstId
	 * @return
	 */
	private synchronized int createTitleFiles(NIESSID esstId) {
		int errorCode = 0;
		// Each row of TITLE_FILE_NAME_PERF supplies a file prefix in [0] and its title text in
		// [1]. The loop stops at the first failure, so later title files are not attempted, and 0
		// means every file already existed or was created.
		for (int i = 0; i < NIPerformanceConstants.TITLE_FILE_NAME_PERF.length; i++) {
			String fileName = "/extra/var/essni/"
					+ NIPerformanceConstants.TITLE_FILE_NAME_PERF[i][0]
					+ getSerialNumber(esstId);
			errorCode = createTitleFile(fileName, NIPerformanceConstants.TITLE_FILE_NAME_PERF[i][1]);
			if(errorCode!=0){
				break;
			}
		}

		return errorCode;
	}
	
	/**
	 * create single title file
	 * return error code
	 * @param fileName
	 * @param title
	 * @return
	 */
	private synchronized int createTitleFile(String fileName, String title) {
		File file = new File(fileName);
		// An existing title file is left untouched, so its title is written only when it is first
		// created.
		if(!file.exists()){
			BufferedWriter bufferWriter = null;
			try {
				// createNewFile returns false if the file exists by now, e.g. another process made
				// it after the exists check; that is reported as error code 2 like an I/O failure.
				if (file.createNewFile()) {
					bufferWriter = new BufferedWriter(new FileWriter(file));
					bufferWriter.write(title);
					bufferWriter.newLine();
					bufferWriter.flush();
				} else {
					logger.error("Fail to create " + fileName);
					return 2;
				}
			} catch (IOException e) {
				logger.error("Fail to create " + fileName);
				logger.throwable(e);
				return 2;
			} finally {
				if (bufferWriter != null) {
					try {
						bufferWriter.close();
					} catch (IOException e) {
						// A failure while closing is ignored, and the method still returns 0.
						bufferWriter = null;
					}
				}
			}
		}
		
		
		return 0;
	}
	
	/**
	 * export performance samples 
	 */
	public NIExportSamplesResult exportPerformanceSamples(NIESSID esstId)
			throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		// Checked before any file is created, so a serial number that would place the CSV outside
		// the export folder stops the export with code 2.
		if (!isInExportFolder("PERF_SAMPLES_" + getSerialNumber(esstId) + ".csv")) {
			logger.error("Invalid serial number for export file name");
			return new NIExportSamplesResultImpl(null, false, 2L);
		}

		// Title files have to exist before export because the merge script takes each one as
		// input.
		int errorCode = createTitleFiles(esstId);

		if (errorCode != 0) {
			return new NIExportSamplesResultImpl(null, false, errorCode);
		}

		File PerfFile = new File("/extra/var/essni/PERF_SAMPLES_"
						+ getSerialNumber(esstId)
						+ ".csv");
	
		// Any earlier export is deleted so the new CSV starts empty; if deletion fails, the export
		// stops with code 2.
		if(PerfFile.exists()){
			if(!PerfFile.delete()){
				logger.error("Fail to delete" + PerfFile.getName());
				return new NIExportSamplesResultImpl(null, false, 2L);
			}
		}
		
		try {
			if(!PerfFile.createNewFile()){
				logger.error("Fail to create "+ PerfFile.getName());
				return new NIExportSamplesResultImpl(null, false, 
						2L);
			}
		} catch (IOException e) {
			logger.error("Fail to create " + PerfFile.getName());
			logger.throwable(e);
			return new NIExportSamplesResultImpl(null, false, 
					2L);
		}

		// A non-zero code from the database export skips the merge and is returned as-is in the
		// final result.
		errorCode = dbManager.exportPerformanceSamples(esstId);
		
		if (errorCode == 0) {
			/*
			 * merge the title and sample files into one
			 */
			String[] cmd = {
					"/opt/essni/bin/niMergeExportPerfSamples.sh",
					"/extra/var/essni/TF_SYSTEM_PERF_SAMPLES_"
							+ getSerialNumber(esstId),
					"/extra/var/essni/F_SYSTEM_PERF_SAMPLES_"
							+ getSerialNumber(esstId),
					"/extra/var/essni/TF_PORT_PERF_SAMPLES_"
							+ getSerialNumber(esstId),
					"/extra/var/essni/F_PORT_PERF_SAMPLES_"
							+ getSerialNumber(esstId),
					"/extra/var/essni/TF_POOL_PERF_SAMPLES_"
							+ getSerialNumber(esstId),
					"/extra/var/essni/F_POOL_PERF_SAMPLES_"
							+ getSerialNumber(esstId),
					"/extra/var/essni/TF_RANK_PERF_SAMPLES_"
							+ getSerialNumber(esstId),
					"/extra/var/essni/F_RANK_PERF_SAMPLES_"
							+ getSerialNumber(esstId),
					"/extra/var/essni/PERF_SAMPLES_"
							+ getSerialNumber(esstId)
							+ ".csv" };

			logger.debug_general(String.join(" ", cmd));

			Process process = null;
			try {
				process = Runtime.getRuntime().exec(cmd);

				// Blocks until the script ends; any non-zero exit becomes error code 2, and the
				// script's own code is only logged.
				int exitValue = process.waitFor();
				if (exitValue != 0) {
					logger.error("Fail to run script with error code: "
							+ exitValue);
					return new NIExportSamplesResultImpl(null, false, 2L);
				}
			} catch (IOException e) {
				logger.error("Fail to merge performance samples.");
				logger.throwable(e);
				return new NIExportSamplesResultImpl(null, false, 2L);
			} catch (InterruptedException e) {
				logger.error("Fail to merge performance samples.");
				logger.throwable(e);
				return new NIExportSamplesResultImpl(null, false, 
						2L);
			} finally {
				if (process != null) {
					// Runs on every path; when the wait was interrupted it ends the still-running
					// script.
					process.destroy();
				}
			}
		}

		// The CSV path is returned even when the database export failed; the success flag and code
		// then carry that failure.
		return new NIExportSamplesResultImpl(
				"/extra/var/essni/PERF_SAMPLES_"
						+ getSerialNumber(esstId)
						+ ".csv",
				(errorCode == 0), errorCode);
	}
	
	// /////////////////////////////////////////////////
	//
	// Not Support
	// /////////////////////////////////////////////////
	
	/**
	 * Return logical volume performance
	 */
	@Override
	public NIVolumePerformanceResult[] queryLogicalVolumePerformance(
			NIVolumeID[] volumeIDs) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		// None of the live performance queries below is served on the HMC; each throws at once
		// with this message.
		throw new NIUnsupportedException("Unsupported for running on HMC.");
	}

	/**
	 * Return logical volume performance
	 */
	@Override
	public NIVolumePerformanceResult[] queryLogicalVolumePerformance(
			NILSSID lssID) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for running on HMC.");
	}

	/**
	 * query logical volume performance for samples
	 */
	@Override
	public NIVolumePerformanceForSampleResult[] queryLogicalVolumePerformanceForSamples(
			NIESSID essID) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for running on HMC.");
	}

	/**
	 * Return IOPort performance
	 */
	@Override
	public NIPortPerformanceResult[] queryIOPortPerformance(
			NIIOPortID[] portIDs) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for running on HMC.");
	}

	/**
	 * query system IO port performance
	 */
	@Override
	public NIPortPerformanceResult[] queryIOPortPerformance(NIESSID essID)
			throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for running on HMC.");
	}

	/**
	 * get rank performance metrics
	 */
	@Override
	public NIRankPerformanceResult[] queryRankPerformance(NIRankID[] rankIDs)
			throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for running on HMC.");
	}

	/**
	 * query system rank performance
	 */
	@Override
	public NIRankPerformanceResult[] queryRankPerformance(NIESSID essID)
			throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for running on HMC.");
	}

	/**
	 * get extent pool performance metrics
	 */
	@Override
	public NIExtentPoolPerformanceResult[] queryExtentPoolPerformance(
			NIExtentPoolID[] extentPoolIDs) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for running on HMC.");
	}

	/**
	 * query system extent pool performance
	 */
	@Override
	public NIExtentPoolPerformanceResult[] queryExtentPoolPerformance(
			NIESSID essID) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for running on HMC.");
	}
	
	

	@Override
	public NISledRunnerClassReportResult[] getSledRunnerClassReports(
			NIResourceID resourceID, NIPerformanceGroupID performanceGroupID, int param1,
			int param2, int param3, int param4)
			throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for running on HMC.");
	}

	@Override
	public NISledRunnerResourceReportResult[] getSledRunnerResourceReports(
			NIResourceID resourceID, NIPerformanceGroupID performanceGroupID, int param1,
			int param2, int param3, int param4)
			throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		throw new NIUnsupportedException("Unsupported for running on HMC.");
	}

}
