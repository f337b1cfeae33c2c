/*
 * Reads a process stream to its end and logs everything it read as one debug message, each line
 * followed by a newline. NIProcessUtil.logProcessOutput starts one instance as a thread for the
 * error stream and calls run directly for standard output, so the two streams are drained at the
 * same time.
 */
package com.ibm.storage.ess.ni.util;

import com.ibm.storage.ess.logging.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class NIProcessStreamReaderThread extends Thread
{
    private InputStream stream;
    private Logger logger;

    NIProcessStreamReaderThread(InputStream stream, Logger logger)
    {
        this.stream = stream;
        this.logger = logger;
    }

    @Override
    public void run()
    {
    	if(stream == null || logger == null)
    		return;
    	BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
        StringBuffer stringBuffer = new StringBuffer();
        try {
            String nextLine = bufferedReader.readLine();
            while(nextLine != null)
            {
                stringBuffer.append(nextLine);
                stringBuffer.append("\n");
                nextLine = bufferedReader.readLine();
            }
            // Output is held in memory and logged only after the stream ends, so nothing appears
            // while the process is still writing.
            logger.debug_general(stringBuffer.toString());
        } catch (IOException th) {
	    logger.throwable(th);
        }finally{
            try {
                bufferedReader.close();
            } catch (IOException th) {
                logger.throwable(th);
            }
        }
    }
}
