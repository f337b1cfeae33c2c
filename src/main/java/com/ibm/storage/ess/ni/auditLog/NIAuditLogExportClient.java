/*
 * Moves one file between this machine and a remote server over a plain socket, and reports the
 * outcome as a result object rather than throwing. Each instance serves one direction: the
 * constructor that was called fills either the export or the import result, and only the matching
 * method has data to use. Both exportFile and importFile first go through connect, which opens the
 * socket, sets the timeouts and completes the key handshake. After that they stream the file and
 * close the socket in finally. Every IOException is logged and turned into a failed result with
 * the TRANSFER_FAILED status.
 */
package com.ibm.storage.ess.ni.auditLog;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.results.NIExportFileResult;
import com.ibm.storage.ess.ni.application.results.NIImportFileResult;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.results.NIExportFileResultImpl;
import com.ibm.storage.ess.ni.results.NIImportFileResultImpl;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

/**
 * Client side of NIAuditLogExportServer: moves the file of one export or import result between
 * this machine and the HMC that gave the result. The client sends the result's key (its unique
 * file name), waits for the server's "VALIDATED", then either sends a request and receives the
 * file until the server closes the connection (export: the server sends it gzipped), or sends the
 * file and closes its side (import).
 */
public class NIAuditLogExportClient
{
	private static final Logger logger = NILoggerFactory.getLogger(NIAuditLogExportClient.class);

	/**
	 * Its length, 9, is also how many bytes connect reads as the reply, so the comparison needs no
	 * delimiter.
	 */
	private static final String VALIDATED = "VALIDATED";
	private static final byte[] REQUEST = "SEND".getBytes(StandardCharsets.US_ASCII);
	/**
	 * 10 * 60 * 1000 = 600000 ms, ten minutes. It is used both as the connect timeout and as the
	 * read timeout, so a server that goes silent makes the next read fail with an IOException
	 * after ten minutes.
	 */
	private static final int TIMEOUT = 10 * 60 * 1000;
	/** the status code of a file that could not be transferred */
	private static final int TRANSFER_FAILED = -1099688445;

	private final InetAddress address;
	/**
	 * Only one of exportResult and importResult is set; the other stays null.
	 */
	private NIExportFileResultImpl exportResult = null;
	private NIImportFileResultImpl importResult = null;

	public NIAuditLogExportClient(InetAddress address, NIExportFileResultImpl result)
	{
		this.address = address;
		this.exportResult = result;
	}

	public NIAuditLogExportClient(InetAddress address, NIImportFileResultImpl result)
	{
		this.address = address;
		this.importResult = result;
	}

	/**
	 * Fetches the exported file into targetDirectory (the result's target directory when null),
	 * under the result's relative file name.
	 * 
	 * @param compressed true to keep the file gzipped as the server sends it
	 * @return the export result with its target directory, or a failed result carrying the
	 *         IOException
	 */
	public NIExportFileResult exportFile(File targetDirectory, boolean compressed)
	{
		NIExportFileResultImpl r = exportResult;
		// A null targetDirectory falls back to the result's own directory, and the directory
		// actually chosen is the one recorded on success or failure.
		File directory = (targetDirectory != null) ? targetDirectory : r.getTargetDirectory();
		File target = new File(directory, r.getRelativeFileName());
		Socket socket = null;
		OutputStream out = null;
		try
		{
			socket = connect(r.getUniqueFileName(), r.getPort());
			// The request is sent only after connect has had the key accepted.
			socket.getOutputStream().write(REQUEST);
			socket.getOutputStream().flush();
			InputStream in = socket.getInputStream();
			// The server always sends gzip data, so when the caller wants a plain file the stream
			// is wrapped to decompress as it is read.
			if (!compressed)
			{
				in = new GZIPInputStream(in);
			}
			out = new FileOutputStream(target);
			// Copies until end of stream, which happens when the server closes the connection
			// after the last byte.
			in.transferTo(out);
			out.close();
			// Clearing out marks the file as complete, so the catch block does not delete it. If
			// close itself throws, out is still set and the partial file is removed.
			out = null;
			// The directory is recorded only after a complete transfer.
			r.setTargetDirectory(directory);
			logger.debug_general("Fetched " + target + " from " + address);
			return r;
		}
		catch (IOException e)
		{
			logger.error("Failed to fetch " + target + " from " + address + ": " + e.getMessage());
			logger.throwable(e);
			// out is null when the failure came before the file was opened (for example in
			// connect), so an existing file at target is left untouched.
			if (out != null)
			{
				// the file is incomplete
				close(out);
				target.delete();
			}
			// The failed result repeats the identifying fields of the original, so the caller can
			// still tell which file failed.
			NIExportFileResultImpl failed = new NIExportFileResultImpl(false, TRANSFER_FAILED,
					r.getUniqueFileName(), r.getRelativeFileName(), r.getHmc(), r.getPort(),
					r.getFileSourceNode(), directory, r.getResultType(), r.getTimeStamp());
			failed.setIOException(e);
			return failed;
		}
		finally
		{
			// Runs on every path. close ignores null, which covers a connect that threw before
			// returning a socket.
			close(socket);
		}
	}

	/**
	 * Sends a local file to the HMC that gave the import result.
	 * 
	 * @return the import result, or a failed result when the file could not be sent
	 */
	public NIImportFileResult importFile(File file)
	{
		Socket socket = null;
		try
		{
			socket = connect(importResult.getUniqueFileName(), importResult.getPort());
			// The local file is opened only after the handshake. A missing file still ends in the
			// catch block, and finally closes the socket.
			InputStream in = new FileInputStream(file);
			try
			{
				in.transferTo(socket.getOutputStream());
			}
			finally
			{
				in.close();
			}
			socket.getOutputStream().flush();
			// Half-closing sends end of stream, so the server knows the upload is complete while
			// this side can still read until the server closes.
			socket.shutdownOutput();
			// the server closes the connection once it has stored the whole file
			socket.getInputStream().transferTo(OutputStream.nullOutputStream());
			logger.debug_general("Sent " + file + " to " + address);
			// On success the caller gets back the same result object it passed in.
			return importResult;
		}
		catch (IOException e)
		{
			logger.error("Failed to send " + file + " to " + address + ": " + e.getMessage());
			logger.throwable(e);
			// Unlike the export path, the failed import result carries only the status code, not
			// the exception.
			return new NIImportFileResultImpl(false, TRANSFER_FAILED);
		}
		finally
		{
			close(socket);
		}
	}

	/**
	 * Connects to the server and has the key accepted.
	 */
	private Socket connect(String key, int port) throws IOException
	{
		// The socket is created unconnected so that connect can apply a timeout and the catch
		// block can close it on any failure.
		Socket socket = new Socket();
		try
		{
			socket.connect(new InetSocketAddress(address, port), TIMEOUT);
			// The read timeout applies to every later read on this socket, including the reply
			// below and the whole file transfer.
			socket.setSoTimeout(TIMEOUT);
			socket.getOutputStream().write(key.getBytes(StandardCharsets.US_ASCII));
			socket.getOutputStream().flush();
			// readNBytes returns fewer bytes if the server closes early. The shorter string then
			// fails the comparison and is reported as a refused key.
			byte[] reply = socket.getInputStream().readNBytes(VALIDATED.length());
			if (!VALIDATED.equals(new String(reply, StandardCharsets.US_ASCII)))
			{
				throw new IOException("Key not accepted by " + address + ":" + port);
			}
			return socket;
		}
		catch (IOException e)
		{
			// Callers never receive the socket on failure, so it is closed here before rethrowing.
			close(socket);
			throw e;
		}
	}

	/**
	 * Logs and swallows a failed close, so that cleanup never replaces the result or exception the
	 * caller is already handling.
	 */
	private static void close(Closeable closeable)
	{
		if (closeable != null)
		{
			try
			{
				closeable.close();
			}
			catch (IOException e)
			{
				logger.throwable(e);
			}
		}
	}
}
