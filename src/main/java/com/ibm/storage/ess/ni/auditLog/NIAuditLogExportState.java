/*
 * Plain holder for the progress of one server connection, with no logic of its own. The server
 * reads and updates the state number, key, exportable flag, file channel and compressed file as
 * the connection moves through the states listed in the class comment. Nothing here checks that a
 * transition is valid or that the fields match the state; that is left to the caller.
 */
package com.ibm.storage.ess.ni.auditLog;

import java.io.File;
import java.nio.channels.FileChannel;

/**
 * Where one connection of NIAuditLogExportServer stands: 0 waiting for the client's key, 2 key
 * accepted (the server confirms it), 3 waiting for the client's request, 4 sending a file to the
 * client, 6 receiving a file from the client. It also holds the key, whether the key allows a
 * download (exportable) or an upload, and the file being transferred.
 */
public class NIAuditLogExportState
{
	/**
	 * The most bytes moved between the file and the connection in one step.
	 */
	public static final long CHUNK_SIZE = 64 * 1024;

	private int state;
	private String key = null;
	private boolean exportable = false;
	private FileChannel fileChannel = null;
	private File compressedFile = null;

	/**
	 * The caller chooses the initial state; nothing here validates the number.
	 */
	public NIAuditLogExportState(int state)
	{
		this.state = state;
	}

	public int getState()
	{
		return state;
	}

	public void setState(int state)
	{
		this.state = state;
	}

	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public boolean isExportable()
	{
		return exportable;
	}

	public void setExportable(boolean exportable)
	{
		this.exportable = exportable;
	}

	/**
	 * @return the channel of the file being transferred, null before the transfer starts
	 */
	public FileChannel getFileChannel()
	{
		return fileChannel;
	}

	public void setFileChannel(FileChannel fileChannel)
	{
		this.fileChannel = fileChannel;
	}

	/**
	 * @return the file being sent to the client
	 */
	public File getCompressedFile()
	{
		return compressedFile;
	}

	public void setCompressedFile(File compressedFile)
	{
		this.compressedFile = compressedFile;
	}
}
