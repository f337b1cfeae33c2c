package com.ibm.storage.ess.ni.util;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.command.extensions.timeouts.NICommandTimeoutOracle;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.fastccw.NIFastCCWIOStreamClient;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

/**
 * The class provides the dynamic timeout value for fast CCW clients. The value
 * will update every 30 seconds. Then all FastCCW client in HWD will see the
 * change of timeout value
 * 
 */
public class NICommandTimeoutWatcher extends Thread {
	private static final Logger logger = NILoggerFactory.getLogger(NICommandTimeoutWatcher.class);
	
	/** Folder for property file in TPCR/CSM environment*/
	private static final String CSM_DEFAULT_PROPERTY_FOLDER = "properties";
	
	/** Default property file in TPCR*/
	private static final String TPCR_DEFAULT_FILE = CSM_DEFAULT_PROPERTY_FOLDER+"/NIFCCWCommandTimeout.properties";
	/** Default name of property file, default location can be overwritten by CUSTOMIZED_FLAG*/
	private static final String DEFAULT_WATCH_FILE_NAME = "NIFCCWCommandTimeout.properties";
	/** Allow override default location of property file*/
	private static final String CUSTOMIZED_FLAG = "com.ibm.storage.ess.ni.util.fccwtimeout.properties";
	
	/**
	 * get NICommandTimeoutWatcher object
	 */
	private static NICommandTimeoutWatcher watcher;

	/** 
	 * Update timeout configuration every 30 seconds 
	 */
	private static final long INTERVAL = 30*1000L;
	
	/** Flag to close the thread*/
	private boolean shutdown ;

	/**
	 * Clients fastCCW clients
	 */
	private HashMap<String, NIFastCCWIOStreamClient> clientList = new HashMap<String, NIFastCCWIOStreamClient>();
	/**
	 * Track which client is connected to which device
	 */
	private HashMap<String, ArrayList<String>> deviceMap = new HashMap<String, ArrayList<String>>();

	
	/** The name of file which stores timeout configurations*/
	private String timeoutFilename;
	
	/**
	 * Modification time seen at the last load. It is 0 when no file existed, so a file created
	 * later counts as modified on the next poll.
	 */
	private long timeoutFilenameLastModified ;
	
	/**The constant of pattern of string to represent all keys*/
	private static final String OVERALL = "OVERALL"; 

	/**
	 * Lazy singleton. The first call also starts the daemon polling thread.
	 */
	public static synchronized NICommandTimeoutWatcher getNICommandTimeoutWatcher() {
		if (watcher == null) {
			watcher = new NICommandTimeoutWatcher();
		}
		return watcher;
	}

	private void initTimeoutFile (){
		timeoutFilenameLastModified = 0;
		
		String customizedFile = System.getProperty(CUSTOMIZED_FLAG);
		// A customised path is used only if that file exists at startup. Otherwise the default
		// path is watched even while it is absent.
		if( customizedFile!= null && new File(customizedFile).exists()){
			/*Is Customized properties option provided while starting HWD?*/
			timeoutFilename = customizedFile;
			timeoutFilenameLastModified = new File(customizedFile).lastModified() ;
		}else{
			/*set it to default location, even default file does not exists*/
			timeoutFilename = TPCR_DEFAULT_FILE;
			if(new File(TPCR_DEFAULT_FILE).exists()) {
				timeoutFilenameLastModified = new File(TPCR_DEFAULT_FILE).lastModified();
			}
		}
	}
	
	
	/**
	 * 
	 * @return true if file is modified since last successful update.
	 */
	private boolean isModified() {
		File modifyCheck = new File(timeoutFilename);
		if(modifyCheck.exists() && modifyCheck.lastModified() != timeoutFilenameLastModified) {
			// The new time is stored before reloading, so a load that fails is not retried until
			// the file changes again.
			timeoutFilenameLastModified = modifyCheck.lastModified();
			return true;
		}else {
			return false;
		}
	}
	
	private Properties properties = new Properties();

	/**
	 * Order matters: the file name must be set before loading, and OVERALL reaches the oracle
	 * before the polling thread starts.
	 */
	private NICommandTimeoutWatcher() {
		shutdown = false;
		initTimeoutFile();
		loadProperties();//load timeout
		updateOverallTimeout();
		// Daemon, so this thread does not keep the JVM running.
		setDaemon(true);
		start();
	}

	/**
	 * Get Client ID
	 * Find timeout value from properties file
	 * @param deviceId
	 * @param client  - NIFastCCWIOStreamClient
	 */
	public void registerClient(String deviceId, NIFastCCWIOStreamClient client) {
		/*Get the client id*/
		String clientID = client.getClientId();
		synchronized (clientList) {
			clientList.put(clientID, client);
		}
		synchronized (deviceMap) {
			ArrayList<String> ids = deviceMap.get(deviceId);
			if (ids == null) {
				ids = new ArrayList<String>();
				deviceMap.put(deviceId, ids);
			}
			ids.add(clientID);
		}
		/*check if fastCCW timeout was configured for the client*/
		String timeoutValue = getTimeout(deviceId);
		if(timeoutValue != null) {
			try {
				client.setFastCCWIOStreamTimeout(Long.parseLong(timeoutValue)); 
				return; //done
			}catch(NumberFormatException e) {
				logger.debug_general("Invalid setting: "+deviceId+"="+timeoutValue+".");
			}
		}
		/*not OVERALL timeout is configured for the client*/
		timeoutValue = getTimeout(OVERALL);
		if(timeoutValue != null) {
			try {
				client.setFastCCWIOStreamTimeout(Long.parseLong(timeoutValue),true);  
				return; //done
			}catch(NumberFormatException e) {
				logger.debug_general("Invalid setting: OVERALL="+timeoutValue+".");
			}
		}		
	}

	/**
	 * Removes the client from clientList only. Its ID stays in deviceMap until
	 * updateClientByDeviceId finds it missing and drops it.
	 */
	public void unregisterClient(String clientId) {
		synchronized (clientList) {
			clientList.remove(clientId);
		}
		/*Save memory usage*/
		NICommandTimeoutOracle.removeFastCCWTimeout(clientId);
	}

	/**
	 * Apply the timeout of property "OVERALL" to all connected clients
	 */
	private void updateOverallTimeout() {
		String timeoutValue = getTimeout(OVERALL);
		if (timeoutValue != null) {
			try {
				long timeout = Long.parseLong(timeoutValue);
				NICommandTimeoutOracle.setOverallFastCCWTimeout(timeout);
				synchronized (clientList) {
					for (String clientId : clientList.keySet()) {
						NIFastCCWIOStreamClient client = clientList.get(clientId);
						if (client != null && client.isConnected()) {
							client.setFastCCWIOStreamTimeout(timeout, true);
							logger.debug_general("Set client " + clientId+ " timeout="+timeout+".");
						}
					}
				}
			} catch (NumberFormatException e) {
				logger.debug_general("Invalid setting: OVERALL=" + timeoutValue+ ".");
			}
		}

	}

	/**
	 * Apply the timeout configured for each device ID to its connected clients
	 */
	private void updateClientByDeviceId() {
		// Locks are taken in the order deviceMap, then clientList. registerClient takes them one
		// at a time, so this order cannot deadlock with it.
		synchronized (deviceMap) {
			for (String deviceId : deviceMap.keySet()) {
				ArrayList<String> clientIds = deviceMap.get(deviceId);
				if (clientIds == null || clientIds.size() <= 0) {
					continue;
				}
				// A device with no configured value gives null. Long.parseLong rejects null with
				// NumberFormatException, so that device is only logged and skipped.
				String timeoutValue = getTimeout(deviceId);
				try {
					long timeout = Long.parseLong(timeoutValue);
					synchronized (clientList) {
						for (Iterator<String> iterator = clientIds.iterator(); iterator.hasNext();) {
							String clientId = iterator.next();
							NIFastCCWIOStreamClient client = clientList.get(clientId);
							if (client == null) {
								// already disconnect, remove the client
								logger.debug_general("Found "+ clientId + "disconnected. remove it.");
								iterator.remove();
								continue;
							}
							if(client.isConnected()) {
								client.setFastCCWIOStreamTimeout(timeout);
							}
						}
					}
				} catch (NumberFormatException e) {
					logger.debug_general("Invalid setting:" + deviceId + "="+ timeoutValue + ".");
				}

			}
		}
	}	

	@Override
	public void run() {
		while(!shutdown) {
			if(isModified()) {
				logger.debug_general("Timeout configuration is modified. Update timeout.");
				//Update timeout
				loadProperties();
				// Device values are applied first, then OVERALL is pushed to every connected
				// client.
				updateClientByDeviceId();
				updateOverallTimeout();
			}
			//check every 30 seconds
	        try {
	            Thread.sleep(INTERVAL);
	        } catch (InterruptedException e) {
	        	// An interrupt is only logged. The loop keeps polling while shutdown is false.
	        	logger.throwable(e);
	        }
		}
	}
	
	/**
	 * Get the timeout (in millisecond) for fast CCW command.
	 * 
	 * @param key - the key for the timeout value, it could be OVERALL or device ID
	 * @return null if no value is configured for the key, or the timeout in unit of milli second.
	 */
	public String getTimeout(String key) {
		synchronized(properties) {
			return  properties.getProperty(key);
		}
	}
	
	/** 
	 * Open property file and store in properties (object)
	 */
	private void loadProperties() {
		synchronized(properties){
			// Cleared first so keys removed from the file stop applying. getTimeout blocks on the
			// same lock until the reload finishes.
			properties.clear();
			
			InputStream is = null;
			try {
				if(new File(timeoutFilename).exists()){
					logger.debug_general("ReadTimeout from"+timeoutFilename);
					is = new FileInputStream(new File(timeoutFilename));
				} else {
					/*Fall back to the bundled default file*/
					is = NICommandTimeoutWatcher.class.getResourceAsStream(DEFAULT_WATCH_FILE_NAME) ;
				}
				
				properties.load(is);
			} catch (Exception e) {
				logger.throwable(e);
			} finally {
				if(is != null) {
					try {
						is.close();
					} catch (IOException e) {
						logger.throwable(e);
					}
				}
			}
		}
		
	}
	
	/**
	 * Overwrite the CSM timeout property file. The previous file is kept as a
	 * backup while writing and restored if writing fails.
	 */
	public void overwriteCSMPropertyFile(Properties newProperties) throws NIUnsupportedException
	{
		// The watcher thread picks up the written file through its modification time on its next
		// poll.
		synchronized(properties) {
			// The presence of the properties folder is the test for a TPCR/CSM installation.
			File primaryFile = new File(CSM_DEFAULT_PROPERTY_FOLDER);
			if(!primaryFile.exists()) {
				throw new NIUnsupportedException("The method is only supported for TPCR/CSM");
			}
			
			primaryFile = new File(TPCR_DEFAULT_FILE);
			File file = new File(TPCR_DEFAULT_FILE+"."+System.currentTimeMillis());
			/*Backup primary file*/
			if(primaryFile.exists()) {
				primaryFile.renameTo(file);
			}
			FileOutputStream osP = null;
			
			try {
					osP = new FileOutputStream(TPCR_DEFAULT_FILE);
					if(newProperties != null){
						// Opening the stream already truncated the file, so null newProperties
						// leaves an empty file.
						newProperties.store(osP,"");
					}
				} catch(FileNotFoundException e) {
					/*Restore the backup*/
					if(file.exists()){
						file.renameTo(primaryFile);
					}
					logger.debug_general("Failed to write timeout properties.");
					logger.throwable(e);
				} catch (IOException e) {
					/*Restore the backup*/
					if(file.exists()){
						file.renameTo(primaryFile);
					}
					logger.debug_general("Failed to write timeout properties.");
					logger.throwable(e);
				}finally {
					try {
						if(osP != null)	osP.close();
						// After a restore the backup no longer exists under its timestamped name,
						// so this delete removes it only after a successful write.
						if(file.exists()) {
							file.delete();
						}
					} catch (IOException e) {
						logger.throwable(e);
					}
			} 
		}
	}
	
}
