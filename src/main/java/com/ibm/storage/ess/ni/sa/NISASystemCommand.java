package com.ibm.storage.ess.ni.sa;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * Provides the ability to run a system command from Java code.
 */

public class NISASystemCommand
{
    private String[] cmd;

	private File inFile;

    private File outFile;

    private File errFile;

  /** Arguments for process.
     *
     * @param   cmd     Array of command and arguments
     * @param   fDir    Working directory of the process or null
     * @param   inFile  File (not opened) for standard input or null
     * @param   outFile File (overwritten) for standard output or null
     * @param   errFile File (overwritten) for standard error or null
     */
    public NISASystemCommand(String[] cmd, File fDir, File inFile, File outFile, File errFile)
    {
        // Only null is rejected here; an empty array fails later, in exec().
        if (cmd == null)
            throw new IllegalArgumentException("null command");

        this.cmd     = cmd;
        this.workingDirectory = fDir;
        this.inFile  = inFile;
        this.outFile = outFile;
        this.errFile = errFile;
    }

    private Process process;     // Child process

    /**
	 * Executes the system command and waits for it to finish.
     * 
	 * @return process Return Code
	 */
	public int exec()
	throws Exception
	{
		if (cmd.length == 0)
			throw new IllegalArgumentException("empty command");

		try
		{
			// A null environment inherits this JVM's environment; a null directory uses the
			// current one.
			process = Runtime.getRuntime().exec(cmd, null, workingDirectory);
		}
		catch (IOException e)
		{
			throw new Exception("exec failed");
		}

		// Both output streams are drained on their own threads, started before any input is
		// written, so the child cannot stall on a full pipe.
		BufferedReader stdout =
			new BufferedReader(
				new InputStreamReader(
					process.getInputStream()));
		try
		{
			outThread = new OutputThread(stdout, outFile);
		}
		catch (IOException e)
		{
			throw new Exception("stdout redirection failed");
		}
		outThread.start();

		BufferedReader stderr =
			new BufferedReader(
				new InputStreamReader(
					process.getErrorStream()));
		try
		{
			errThread = new OutputThread(stderr, errFile);
		}
		catch (IOException e)
		{
			throw new Exception("stderr redirection failed");
		}
		errThread.start(); 
		
		    
		// Lines are rewritten with the platform line separator, and closing the writer ends the
		// child's standard input.
		if (inFile != null)
		{
			PrintWriter out =
				new PrintWriter(
					 new OutputStreamWriter(
					     process.getOutputStream()));

			BufferedReader in  = null;
			String line;

			try
			{
				in = new BufferedReader(new FileReader(inFile));
				while (true)
				{
					try
					{
						line = in.readLine();
					}
					catch (IOException e)
					{
						break;
					}

					if (line == null)
						break;

					out.println(line);
				}
			}
			catch (FileNotFoundException e)
			{
				throw new Exception("input file not found: " + inFile);
			}
			finally
			{
				try
				{
					if (out != null)
						out.close();
					if (in != null)
						in.close();
				}
				catch (IOException e)
				{
					in  = null;
					out = null;
				}
			}
		}

		// Returned unchanged if the wait is interrupted.
		int rc = -13;

		try
		{
			// The reader threads are joined, so the output files are complete when this returns.
			rc = process.waitFor();
			outThread.join();
			errThread.join();
		}
		catch (InterruptedException e)
		{
		}

		return rc;
	}

	private OutputThread outThread;

	private OutputThread errThread;

	private File workingDirectory;

	private class OutputThread extends Thread
	{
		BufferedReader in;

		PrintWriter out;

		OutputThread(BufferedReader in, File f) throws IOException
		{
			this.in = in;
            // With no file, the stream is still read to its end and its lines are dropped.
            if (f != null)
                this.out = new PrintWriter(new FileWriter(f));
			
			setDaemon(true);
		}

		public void run()
		{
			String line;
			while (true)
			{
				try
				{
					line = in.readLine();
				}
				catch (IOException e)
				{
					break;
				}

				if (line == null)
					break;

                if (out != null)
                    out.println(line);
			}

			try
			{
				in.close();
			}
			catch (IOException ignore)
			{
			}
            if (out != null)
                out.close();
		}
	}
	// end class OutputThread

    public static void main(String[] args)
    {
        String CMD[] = { "ftp", "-i", "-v", "-n" };

        NISASystemCommand command = new NISASystemCommand(CMD,
                null, 
                new File("cmd"),
                new File("out"),
                null);
        try
        {
            int rc = command.exec();
            System.out.println("rc = " + rc);
        }
        catch(Exception e)
        {
            System.out.println("Error: " + e.getMessage());
        }
    }

	/**
	 * Inside this class, "Exception" means this type, so exec() declares it and main() catches it
	 * instead of java.lang.Exception.
	 */
	public static class Exception extends java.lang.Exception
	{
		private static final long serialVersionUID = 6363464561002912514L;
		public Exception(String message)
		{
			super(message);
		}
	}
}
