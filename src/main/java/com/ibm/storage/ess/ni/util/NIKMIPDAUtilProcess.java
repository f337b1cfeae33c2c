/*
 * Runs the dakmiprequest command for one key data object on its own thread and reports the outcome
 * to another thread by interrupting it. run starts the command through NIProcessUtil.startProcess,
 * which merges standard error into standard output, then scans each output line for the success or
 * failure message. A success line sets retCode to DAUTIL_SUCCESS; otherwise retCode stays at the
 * DAUTIL_FAIL set by the constructor, and the woken thread can read it through getRetCode.
 */
package com.ibm.storage.ess.ni.util;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.sfiserver.ekm.NIEKMDataObject;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class NIKMIPDAUtilProcess extends Thread {
	private static final Logger logger = NILoggerFactory.getLogger(NIKMIPDAUtilProcess.class);
	
	public static final String DAUTIL_CMD = "/etc/methods/dakmiprequest";
	
	private static final String[] DAUTIL_OPTION = {"-i"};
	
	private static final String SUCCESS_SENT_IOCTRL = "dakmiprequest: IOCTL Issue Success.";
	private static final String FAILED_TO_SENT_IOCTRL = "dakmiprequest: IOCTL Issue Failure.";
	private Thread waitingThread;
	
	public static final byte DAUTIL_SUCCESS = 0;
	public static final byte DAUTIL_FAIL = 1;
	private byte retCode;
	
	// Data object whose unique id is passed to the command
	private NIEKMDataObject ekmDataObject;
	
	public byte getRetCode() {
		return retCode;
	}
	
	public NIKMIPDAUtilProcess(Thread waitingThread, NIEKMDataObject ekmDataObject) {
		this.waitingThread = waitingThread;
		this.retCode = DAUTIL_FAIL;
		this.ekmDataObject = ekmDataObject;
	}
	
	private String[] constructParameter() {
		// Builds the arguments "-i", "-u" and the object's uniqueId in decimal; for a uniqueId of
		// 42 the result is {"-i", "-u", "42"}.
		String[] DAUTIL_PARM = new String[DAUTIL_OPTION.length + 2];
		int i = 0;
		
		DAUTIL_PARM[i++] = DAUTIL_OPTION[0];
		DAUTIL_PARM[i++] = "-u";
		
		DAUTIL_PARM[i] = new Integer(this.ekmDataObject.uniqueId).toString();
		
		return DAUTIL_PARM;
	}
	
	@Override
	public void run() {
		Process proc = NIProcessUtil.startProcess(DAUTIL_CMD, constructParameter(), null, null);
		
		// process can be null if there is a problem when executing the command, for example, the executable file doesn't exist, or it's not
		// an executable
		if(proc==null) {
			// Without a process no success line can arrive, so the waiting thread is woken at once
			// and retCode stays DAUTIL_FAIL.
			waitingThread.interrupt();
			return;
		}
		
		BufferedReader stdout = new BufferedReader(new InputStreamReader(proc.getInputStream()));
		try {
			String outputLine = stdout.readLine();
			while(outputLine != null) {
				logger.debug_general("Print output for " + DAUTIL_CMD + " :" + outputLine);
				if(outputLine.indexOf(SUCCESS_SENT_IOCTRL) != -1) {
					this.retCode = DAUTIL_SUCCESS;
					logger.debug_general("Got message for successful IOCTL");
					logger.debug_general("interrupt the waiting thread.");
					// The loop keeps reading after a match, so the rest of the output is logged
					// and the stream is read to its end before waitFor runs.
					this.waitingThread.interrupt();
				} else if(outputLine.indexOf(FAILED_TO_SENT_IOCTRL) != -1) {
					logger.debug_general("Got message for failed IOCTL");
					logger.debug_general("interrupt the waiting thread.");
					// A failure line also wakes the waiting thread but leaves retCode at
					// DAUTIL_FAIL; if neither message appears, nothing here interrupts the waiting
					// thread.
					this.waitingThread.interrupt();
				}
				outputLine = stdout.readLine();
			}
			
		} catch (IOException e) {
			logger.throwable(e);
		} finally {
			if (stdout != null) {
				try {
					stdout.close();
				} catch (IOException e) {
					logger.throwable(e);
				}
			}
			
			if(proc!=null) {
				try {
					proc.waitFor();
					logger.debug_general("Exec cmd " + DAUTIL_CMD + " exited with the code: " + proc.exitValue());
				} catch (InterruptedException e) {
					logger.throwable(e);
				}
				proc.destroy();
			}
		}
	}
}
