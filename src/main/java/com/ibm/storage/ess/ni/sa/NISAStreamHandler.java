/*
 * Reads an input stream line by line on its own thread, copies each line to an optional redirect
 * stream, and logs it at info level; types starting with ERROR are also logged as warnings.
 */
package com.ibm.storage.ess.ni.sa;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

public class NISAStreamHandler extends Thread
{
	InputStream is;
	OutputStream os = null;
	String type;

	public NISAStreamHandler(InputStream is, String type)
	{
		this.is = is;
		this.type = type;
	}

	public NISAStreamHandler(InputStream is, String type, OutputStream redirect)
	{
		this.is = is;
		this.type = type;
		this.os = redirect;
	}

	public void run()
	{
	    PrintWriter pw = null;
	    
		try
		{
			// Without a redirect stream, lines are only logged.
			if (os != null)
				pw = new PrintWriter(os);
			
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line=null;
			
			while ( (line = br.readLine()) != null)
			{
				//write the read line to the PrintWriter
				if ( null != pw )
					pw.println(line);
				
				if (type.matches("ERROR.*"))
				    NISAUtilities.getLog().warning("NISAStreamHandler.run() - \n" + type + ">" + line);

				
				// Lines matching SEA.tar from an OUTPUT type that ends in pscp.exe are still
				// copied, but their info log is skipped.
				if ( type.matches("OUTPUT.*") && type.matches(".*pscp.exe") && line.matches(".*SEA.tar.*") )
					continue;

				NISAUtilities.getLog().info("NISAStreamHandler.run() -  \n" + type + ">" + line);    
			}
		}
		catch (IOException ioe)
		{
		    NISAUtilities.getLog().warning(NISAUtilities.getExceptionStackTrace(ioe));
		}
		finally
		{
			// Closing the writer also closes the redirect stream passed in.
			if (pw != null)
			{
				pw.flush();
				pw.close();
			}
		}
	}

}
