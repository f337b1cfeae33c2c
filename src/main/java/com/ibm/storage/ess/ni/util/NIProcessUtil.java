package com.ibm.storage.ess.ni.util;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Helpers that start external commands, drain their output and collect exit codes.
 */
public class NIProcessUtil
{
	private static final Logger logger = NILoggerFactory.getLogger(NIProcessUtil.class);
	
	/**
	 * Starts a process with given command. A new process will be forked and will return the
	 * reference of this process when this method finishes.
	 * 
	 * @param command - executable file path
	 * @param arguments- arguments to command
	 * @param dirToRunIn - the directory to run the process in. Can be null
	 * @param envMap - extra environment, if no extra then must be null
	 * @return The Process object if there is no failure, otherwise return null
	 */
	public static Process startProcess(String command, String[] arguments, String dirToRunIn, Map<String, String> envMap)
	{
		List<String> args = new ArrayList<String>();
		
		if(command == null || command.trim().isEmpty()){
			return null;	
		}
		args.add(command);
		// Null elements are dropped, so any later arguments move up one position.
		if(arguments != null && arguments.length > 0){
			for(String a : arguments){
				if(a != null)
					args.add(a);
			}
		}

		ProcessBuilder processBuilder = new ProcessBuilder(args);
		
		if(dirToRunIn != null && !dirToRunIn.trim().isEmpty()){
			logger.debug_general("working directory:" +dirToRunIn);
			File f = new File(dirToRunIn);
			processBuilder.directory(f);
		}

		if(envMap != null){
			Map<String, String> envMp = processBuilder.environment();
			Iterator<String> itr = envMap.keySet().iterator();
			while(itr.hasNext()){
				String key = itr.next();
				logger.debug_general("enviroment:key=" +key + " value="+envMap.get(key));
				// Entries are added to the inherited environment and replace variables with the
				// same name.
				envMp.put(key, envMap.get(key));
			}
		}
	
		// Standard error is merged into standard output, so callers only need to drain
		// getInputStream. An undrained error pipe could otherwise stall the child.
		processBuilder.redirectErrorStream(true);
		Process process = null;
		try
		{
			process = processBuilder.start();
		}
		catch(IOException e)
		{
			logger.throwable(e);
			process = null;
		}
		
		return process;
	}
	
	/**
	 * Starts a process, logs its output and waits for it to exit.
	 * 
	 * @param command - executable file path
	 * @param arguments- arguments to command
	 * @param dirToRunIn - the directory to run the process in
	 * @param envMap - extra environment
	 * @return -1 on failure (the exception is logged here), otherwise the process exit code
	 */
	public static int runAndGetExitCode(String command, String[] arguments, String dirToRunIn, Map<String, String> envMap) {
		int result = -1;
		
		Process process = startProcess(command, arguments, dirToRunIn, envMap);
		
		if(process==null) {
			logger.error(command + " failed.");
			return result;
		}
		
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

			String line;
			// Output is read to its end before waitFor, so the child cannot block writing to a
			// full pipe while this thread waits for it.
			while((line = reader.readLine()) != null)
			{
				logger.debug_general(line);
			}
	
			Integer exitStatusObj = new Integer(process.waitFor());
			result = exitStatusObj.intValue();
		} catch (InterruptedException e) {
			logger.throwable(e);
			result = -1;
		} catch(IOException e) {
		    logger.throwable(e);
			result = -1;			
		} finally {
			if(process!=null)
				process.destroy();
		}
		return result;		
	}
	
	// Log the process output to a given logger
	public static int logProcessOutput(Process process, Logger interfaceLogger) {
		int result = -1;
		if(process==null) {
			logger.error("Command failed.");
			return result;
		}
		if(interfaceLogger==null) {
			interfaceLogger = logger;
		}		
		
		try
		{  
		   InputStream in = process.getInputStream();
		   InputStream error = process.getErrorStream();
		   
		   (new NIProcessStreamReaderThread(error, interfaceLogger)).start();
		   (new NIProcessStreamReaderThread(in, interfaceLogger)).run();

		   Integer exitStatusObj = new Integer(process.waitFor());
		   result = exitStatusObj.intValue();
		}
		catch (InterruptedException e)
		{
		    logger.throwable(e);
			result = -1;
		}  finally {
			if(process!=null)
				process.destroy();
		}
		return result;		
	}
}
