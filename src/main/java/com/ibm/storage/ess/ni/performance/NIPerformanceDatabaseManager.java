package com.ibm.storage.ess.ni.performance;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.results.performance.NIPoolSampleData;
import com.ibm.storage.ess.ni.application.results.performance.NIPoolSamplesResult;
import com.ibm.storage.ess.ni.application.results.performance.NIPortSampleData;
import com.ibm.storage.ess.ni.application.results.performance.NIPortSamplesResult;
import com.ibm.storage.ess.ni.application.results.performance.NIRankSampleData;
import com.ibm.storage.ess.ni.application.results.performance.NIRankSamplesResult;
import com.ibm.storage.ess.ni.application.results.performance.NISystemSampleData;
import com.ibm.storage.ess.ni.application.results.performance.NISystemSamplesResult;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIIOPortID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.performance.agent.NIPerformanceResultMonitor;
import com.ibm.storage.ess.ni.security.common.NISecurityUtil;

import java.io.File;
import java.util.Calendar;

/**
 * Stores, queries and exports performance samples through the performance samples database.
 */
public class NIPerformanceDatabaseManager
{	
	private static Logger logger = NILoggerFactory.getLogger(NIPerformanceDatabaseManager.class);

	/**
	 * Set only when monitoring was enabled at construction, otherwise left false.
	 */
	private boolean dualConfigured;
	private static NIPerformanceDatabaseManager dbManager;
	private static final long ONE_DAY = 24l * 60l * 60l * 1000l;
	/**
	 * Stays null when monitoring was disabled at construction, and every method below calls
	 * through it, so callers need monitoring to have been enabled on the first getInstance call.
	 */
	private NIPerformanceDerbyObjectDatabase dataBase;

	/**
	 * Singleton, get one instance by calling static getInstance()
	 */
	private NIPerformanceDatabaseManager()
	{
		// Checked only once: the instance is cached, so enabling monitoring later does not start
		// the database.
		if ( NIPerformanceResultMonitor.isPerformanceMonitoringEnabled() )
		{
			logger.debug_general("Starting performance database");

			dualConfigured = NISecurityUtil.dualHMCsConfigured();
			dataBase = new NIPerformanceDerbyObjectDatabase();
			openDatabase();
		}
		else
			logger.debug_general("Performance monitoring disabled, performance database not started");
	}

	/**
	 * This is the only way to access the only instance of NIPerformanceDatabaseManager
	 * 
	 * @return The single instance.
	 */
	public static synchronized NIPerformanceDatabaseManager getInstance()
	{
		// The synchronized method keeps two threads from both creating an instance and opening the
		// database twice.
		if ( dbManager == null )
		{
			dbManager = new NIPerformanceDatabaseManager();
		}

		return dbManager;
	}

	/**
	 * Opens the performance samples database.
	 * 
	 * @return If the database was opened.
	 */
	private boolean openDatabase()
	{
		logger.debug_general("Opening performance samples database");

		boolean open = dataBase.open();

		logger.debug_general("Performance samples database opened: " + open);

		return open;
	}
	
	/**
	 * The cached instance stays in place after closing, and openDatabase is only called from the
	 * constructor.
	 */
	public void closeDatabase()
	{
		logger.debug_general("Closing performance samples database");
		
		dataBase.close();		
	}

	public boolean prepareTables(NIESSID a_id)
	{
		return dataBase.prepareTables(a_id);
	}

	/**
	 * Returns 0 whatever the insert does; the same holds for the other add methods.
	 */
	public int addPoolSamples(NIESSID anEssId, NIPoolSampleData[] someSamples)
	{
		dataBase.insertPoolSamples(anEssId, someSamples);
		
		return 0;
	}	
	
	public int addPortSamples(NIESSID anEssId, NIPortSampleData[] someSamples)
	{	
		dataBase.insertPortSamples(anEssId, someSamples);
		
		return 0;		
	}

	public int addSystemSamples(NIESSID anEssId, NISystemSampleData[] someSamples)
	{
		dataBase.insertSystemSamples(anEssId, someSamples);
		
		return 0;		
	}

	public int addRankSamples(NIESSID anEssId, NIRankSampleData[] someSamples)
	{
		dataBase.insertRankSamples(anEssId, someSamples);
		
		return 0;		
	}

	public NISystemSamplesResult querySystemPerformanceSamples(NIESSID anEssId, Calendar start, Calendar end)
	{
		return dataBase.querySystemPerformanceSamples(anEssId, start, end);		
	}	
	
	public NIPoolSamplesResult[] queryPoolPerformanceSamples(NIExtentPoolID[] someIDs, Calendar start, Calendar end)
	{
		return dataBase.queryPoolPerformanceSamples(someIDs, start, end);
	}
	
	public NIPortSamplesResult[] queryPortPerformanceSamples(NIIOPortID[] someIDs, Calendar start, Calendar end)	
	{
		return dataBase.queryPortPerformanceSamples(someIDs, start, end);
	}
	
	/**
	 * Exports the system, port, rank and pool performance samples to files.
	 * 
	 * @param a_essId The ESS Image ID for which to export files.
	 * 
	 * @return The export result code.
	 */
	public synchronized int exportPerformanceSamples(NIESSID a_essId)
	{
		//	delete exported files for the reported box
		if (!removeExportedFiles(a_essId)) {
			// Code 2 means stale exported files could not be removed, so no export is started over
			// them.
			return 2;
		}
		
		// Starts at 0 so the system export always runs; after that, the first nonzero status skips
		// the port, rank and pool exports.
		int status = 0;
		
		if (status == 0)
			status = dataBase.exportSystemPerformanceSamples(a_essId);
		
		if (status == 0)
			status = dataBase.exportPortPerformanceSamples(a_essId);
		
		if (status == 0)
			status = dataBase.exportRankPerformanceSamples(a_essId);
		
		if (status == 0)
			status = dataBase.exportPoolPerformanceSamples(a_essId);
		
		// Deletes partly written files so a failed export leaves no mixed set. The cleanup result
		// is ignored and the export status is returned.
		if (status != 0)
			removeExportedFiles(a_essId);
		
		return status;
	}

	/**
	 * Removes all the perf files from /extra/var/essni folder for the ESS Identified by a_essID parameter.
	 * 
	 * @param a_essID The ESS Image ID for which to remove the exported files.
	 * 
	 * @return If all files were removed with success.
	 */
	private boolean removeExportedFiles(NIESSID a_essID) {
		
		//	make sure any previously defined files are removed
		boolean removeSuccess = true;
		
		// Stops at the first failed delete and leaves the later files in place. Each name ends
		// with the box serial number, e.g. F_SYSTEM_PERF_SAMPLES_ followed by the serial.
		if (removeSuccess) {
			removeSuccess = removeExportedFileByName("/extra/var/essni/F_SYSTEM_PERF_SAMPLES_" + NIPerformanceDerbyObjectDatabase.getSerialNumber(a_essID));
		}
		
		if (removeSuccess) {
			removeSuccess = removeExportedFileByName("/extra/var/essni/F_PORT_PERF_SAMPLES_" + NIPerformanceDerbyObjectDatabase.getSerialNumber(a_essID));
		}
		
		if (removeSuccess) {
			removeSuccess = removeExportedFileByName("/extra/var/essni/F_RANK_PERF_SAMPLES_" + NIPerformanceDerbyObjectDatabase.getSerialNumber(a_essID));
		}
		
		if (removeSuccess) {
			removeSuccess = removeExportedFileByName("/extra/var/essni/F_POOL_PERF_SAMPLES_" + NIPerformanceDerbyObjectDatabase.getSerialNumber(a_essID));
		}
		
		return removeSuccess;
	}

	/**
	 * Removes the file with name by a_fileName parameter value from file system.
	 * 
	 * @param a_fileName The name of the file to be removed with complete path.
	 * 
	 * @return If the file was removed with success.
	 */
	private boolean removeExportedFileByName(String a_fileName) {
		
		//	remove and check success here
		boolean isOK = true;
		File pmFile = new File(a_fileName);
		// A missing file counts as removed, so a first export with no earlier files goes ahead.
		if (pmFile.exists()) {
			isOK = pmFile.delete();
		}
		if (!isOK) {
			logger.error("Failed to remove exported file: " + a_fileName);
		}
		
		return isOK;
	}
	
	public NIRankSamplesResult[] queryRankPerformanceSamples(NIResourceID[] someIDs, Calendar start, Calendar end)
	{
		return dataBase.queryRankPerformanceSamples(someIDs, start, end);
	}
	
	public void removeExpiredSamples(NIESSID anEssId)
	{
		dataBase.removeExpiredSamples(anEssId);
	}
}
