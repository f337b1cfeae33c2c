/*
 * Holds a loopback socket to SledRunner on a given port, with all state guarded by this object's
 * monitor. connect opens the socket once and wakes every thread waiting on this object. In daemon
 * mode a background thread retries connect every second until it succeeds, is replaced or is
 * stopped through setDeamon(false). disconnect clears the socket, so later stream requests throw
 * IOException until a new connect.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.common;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * The socket to SledRunner on this node. In daemon mode a thread keeps trying to connect, every
 * second, and notifies the waiters on this object once it has.
 */
public class NISledRunnerSocket
{
	private static final Logger logger = NILoggerFactory.getLogger(NISledRunnerSocket.class);
	/**
	 * The read timeout in milliseconds; a read that blocks for a minute throws
	 * SocketTimeoutException.
	 */
	private static final int READ_TIMEOUT = 60000;
	private static final long RETRY_INTERVAL = 1000L;

	private final int port;
	private Socket socket = null;
	/**
	 * The current retry thread; isRetrying compares against it by identity, so a replaced thread
	 * stops on its own.
	 */
	private Thread deamon = null;

	public NISledRunnerSocket(int port, boolean deamon)
	{
		this.port = port;
		setDeamon(deamon);
	}

	/**
	 * Does nothing when already connected; it returns true or throws IOException, never false.
	 */
	public synchronized boolean connect() throws IOException
	{
		if (!isConnected())
		{
			Socket s = new Socket(InetAddress.getLoopbackAddress(), port);
			s.setSoTimeout(READ_TIMEOUT);
			// The socket is published only after its timeout is set, so no caller ever sees a
			// socket without it.
			socket = s;
			// Wakes threads blocked in wait() on this object, such as those waiting for the daemon
			// to connect.
			notifyAll();
		}
		return true;
	}

	public synchronized void disconnect() throws IOException
	{
		if (socket != null)
		{
			Socket s = socket;
			// The field is cleared before close, so isConnected is already false even if close
			// throws.
			socket = null;
			s.close();
		}
	}

	public synchronized boolean isConnected()
	{
		return socket != null && socket.isConnected() && !socket.isClosed();
	}

	public synchronized InputStream getInputStream() throws IOException
	{
		if (socket == null)
		{
			throw new IOException("Not connected to SledRunner");
		}
		return socket.getInputStream();
	}

	public synchronized OutputStream getOutputStream() throws IOException
	{
		if (socket == null)
		{
			throw new IOException("Not connected to SledRunner");
		}
		return socket.getOutputStream();
	}

	/**
	 * Starts or stops the thread that retries the connection.
	 */
	public synchronized void setDeamon(boolean on)
	{
		if (on && deamon == null)
		{
			deamon = new Thread("NISledRunnerSocket connector")
			{
				@Override
				public void run()
				{
					// The loop ends once this thread is no longer the current deamon or the socket
					// is connected.
					while (isRetrying(this))
					{
						try
						{
							// This calls the outer object's connect, which takes the same monitor
							// as the other methods.
							connect();
							return;
						}
						catch (IOException e)
						{
							logger.debug_general("SledRunner not reachable on port " + port + ": " + e.getMessage());
						}
						try
						{
							Thread.sleep(RETRY_INTERVAL);
						}
						catch (InterruptedException e)
						{
							// An interrupt from setDeamon(false) during the sleep ends the thread.
							return;
						}
					}
				}
			};
			// As a daemon thread it does not keep the JVM alive.
			deamon.setDaemon(true);
			deamon.start();
		}
		else if (!on && deamon != null)
		{
			// An attempt already in progress is not cut short, but isRetrying then fails because
			// the field is null.
			deamon.interrupt();
			deamon = null;
		}
	}

	private synchronized boolean isRetrying(Thread thread)
	{
		return deamon == thread && !isConnected();
	}
}
