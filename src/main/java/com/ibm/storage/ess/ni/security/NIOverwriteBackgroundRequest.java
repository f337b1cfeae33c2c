/*
 * Keeps at most one retry thread, in the static request field, for overwriting the peer's
 * repository. Callers get it through getOverwriteBackgroundRequest, which replaces a finished
 * thread with a fresh one; needToRun tells whether the thread returned still has to be started.
 * Each pass of run() waits a minute and then reads the security settings. It stops when the
 * settings no longer mark the peer out of sync; otherwise it asks the synchronizer to perform the
 * request again and clears the out-of-sync mark on success.
 */
package com.ibm.storage.ess.ni.security;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.results.security.NISecurityResult;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.security.common.NISecurityTableEntry;
import com.ibm.storage.ess.ni.security.common.NISynchronizationData;

/**
 * Retries, in the background, overwriting the peer HMC's repository with this one's after an
 * overwrite failed, every minute until one succeeds or the peer is no longer marked out of sync.
 * One runs at a time.
 */
public class NIOverwriteBackgroundRequest extends Thread
{
    private static final Logger logger = NILoggerFactory.getLogger(NIOverwriteBackgroundRequest.class);

    private static final long RETRY_INTERVAL = 60 * 1000;

    /**
     * Guarded by the class lock through the synchronized getter. A Thread can be started only
     * once, which is why a new instance replaces a TERMINATED one.
     */
    private static NIOverwriteBackgroundRequest request = null;

    private NIOverwriteBackgroundRequest()
    {
        super("NIOverwriteBackgroundRequest");
        setDaemon(true);
    }

    /**
     * The running request, or a new one when none runs.
     */
    public static synchronized NIOverwriteBackgroundRequest getOverwriteBackgroundRequest()
    {
        // A thread that is NEW or still running is returned as it is, so two callers share one
        // retry loop.
        if (request == null || request.getState() == Thread.State.TERMINATED)
        {
            request = new NIOverwriteBackgroundRequest();
        }
        return request;
    }

    /**
     * Whether this request has yet to be started.
     */
    public boolean needToRun()
    {
        return getState() == Thread.State.NEW;
    }

    public void run()
    {
        NISecurityDatabaseHelper helper = NISecurityDatabaseManager.getDatabaseHelper();
        while (true)
        {
            try
            {
                // The wait comes first, so the first retry happens a full minute after the start;
                // an interrupt ends the retries.
                Thread.sleep(RETRY_INTERVAL);
            } catch (InterruptedException e)
            {
                return;
            }
            NISecurityTableEntry entry = helper.getSecurityEntry();
            // Missing settings do not stop the loop; only settings that say the peer is in sync
            // do.
            if (entry != null && !entry.getOutOfSyncHMCs())
            {
                return;
            }
            NISecurityResult result = NISecuritySynchronizer.getSecuritySynchronizer()
                    .performRequest(new NISynchronizationData(8));
            if (result.isSuccessful())
            {
                helper.updateOutOfSyncHMCsField(false);
                logger.debug_general("Overwrote the peer's security repository");
                return;
            }
            logger.warning("Overwriting the peer's security repository failed again, rc = 0x"
                    + Integer.toHexString(result.getCode()));
        }
    }
}
