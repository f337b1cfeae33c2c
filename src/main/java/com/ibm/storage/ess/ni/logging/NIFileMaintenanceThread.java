/*
 * Schedules NIRemoveJarTmpFilesTask on one daemon Timer with a fixed delay and period; the null
 * check under the class lock turns repeated start calls into no-ops.
 */
package com.ibm.storage.ess.ni.logging;

import java.util.Timer;

/**
 * Runs the clean-up of the logging directory in the background.
 */
class NIFileMaintenanceThread
{
	private static Timer timer;

	static synchronized void start()
	{
		if (timer == null)
		{
			timer = new Timer("NIFileMaintenanceThread", true);
			timer.schedule(new NIRemoveJarTmpFilesTask(), NIRemoveJarTmpFilesTask.DELAY_TIME, NIRemoveJarTmpFilesTask.WAIT_TIME);
		}
	}
}
