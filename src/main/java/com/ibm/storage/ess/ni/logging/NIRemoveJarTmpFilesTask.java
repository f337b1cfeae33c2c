/*
 * Periodically clears stale temporary jar files from the logging directory. run finds that
 * directory from the first NI file handler's log file path, lists its entries, and deletes any
 * whose name matches PATTERN and that were last modified more than MAX_RETENTION_TIME ago.
 */
package com.ibm.storage.ess.ni.logging;

import com.ibm.storage.ess.logging.Logger;

import java.io.File;
import java.util.TimerTask;
import java.util.regex.Pattern;

class NIRemoveJarTmpFilesTask extends TimerTask{
 private static final Logger logger = NILoggerFactory.getLogger(NIFileMaintenanceThread.class);

    protected static final long DELAY_TIME = 5 * 60 * 1000; //5 minutes
    protected static final long WAIT_TIME  = 60 * 60 * 1000; //60 minutes
    protected static final String PATTERN = "jartmp.*\\.tmp";
    private static final long MAX_RETENTION_TIME = 30 * 60 * 1000;

    @Override
    public void run(){
            try {
                String loggingDir = getLoggingDir();
                String[] output = new File(loggingDir).list();
                if(output == null){
                    logger.error("Invalid Logging Directory \"" + loggingDir + "\" found in System property \"com.ibm.storage.ess.ni.logging.LogDir\"");
                    return;
                }
                
                for(String s : output){
                    // The whole name must match: "jartmp42.tmp" is deleted, "xjartmp42.tmp" and
                    // "jartmp42.tmp.bak" are not.
                    if(Pattern.matches(PATTERN, s)){
                        File f = new File(loggingDir + "/" + s);
                        // For a 30-minute retention, a file modified at time T is deleted only
                        // once the current time passes T + 1,800,000 ms.
                        if(f.lastModified() + MAX_RETENTION_TIME < System.currentTimeMillis()){
                            logger.debug_general(s + " deleted by NIRemoveJarTmpFilesTask.");
                            f.delete();
                        }
                    }
                }
            }
            catch (Throwable e) {
                logger.throwable(e);
            }
    }
    
    private String getLoggingDir(){
        NIFileHandler fileHandler = (NIFileHandler) NIFileHandler.getHandlers().get(0);
        String filename = fileHandler.getFilename();
        // For "/logs/ni/trace.log" this returns "/logs/ni". A name without "/" makes substring
        // throw, and run logs that.
        return filename.substring(0, filename.lastIndexOf("/"));
    }
}
