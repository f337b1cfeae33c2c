/*
 * Runs a single-threaded, non-blocking TCP server that moves files between this host and connected
 * clients, driven by a state object attached to each client's selection key. A client sends a key
 * string, gets "VALIDATED" back, and then either receives a file in chunks (state 4) or uploads
 * one (state 6). The direction depends on the exportable flag chosen in state 0. Keys registered
 * through addKey live in a shared synchronized map and are removed when a client uses them; keys
 * carrying the LPAR suffix skip that map. The static buffer and coders are shared by every
 * connection and are used only from read and write, which run on the server thread.
 */
package com.ibm.storage.ess.ni.auditLog;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.SelectorProvider;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public class NIAuditLogExportServer implements Runnable
{
	/**
	 * Appears anywhere in a key (see isAuditLogKey) to select the audit log export in write; the
	 * whole key is then used as the archive's file name.
	 */
	public static final String NI_AUDIT_FILE_KEY = "@_wow_thisisauditlogfilekey!_@";
	/**
	 * Separator between file names in a config key: write splits the key on it and gzips each
	 * named file from /var/adm/mm into one archive.
	 */
	public static final String CONFIG_FILE_KEY = "@thisisconfigfilekey@";
	public static final String ICS_FILE_KEY = "@thisisicsfilekey@";
	/**
	 * Delimiter that splits an LPAR key into command, LPAR id and file name; keys containing it
	 * are accepted in state 0 without a registered entry.
	 */
	public static final String SUFFIX_FOR_REGISTER_CLIENT_FROM_LPAR = "ooosuffixforregisterclientfromlparooo";
	private static final String PST_VOLUMES_LIST_FILE_NAME = "pst_pprc_src_vol_list.xml";
	private static final String PST_TARGET_TAR_FILE_NAME = "pst.jar";
	/**
	 * An LPAR key that also contains this mask is marked exportable in state 0, so state 3 sends a
	 * file to it; otherwise the LPAR uploads one.
	 */
	public static final String maskForHMCToLparTransfer = "thisismaskforhmctolparfiletransfer";
	
	private static final Logger logger = NILoggerFactory.getLogger(NIAuditLogExportServer.class);
	private static NIAuditLogExportServer classInstance = null;
	private static int PORT = 1755;
	private static Charset charset = Charset.forName("US-ASCII");
	private static CharsetEncoder encoder = charset.newEncoder();
	private static CharsetDecoder decoder = charset.newDecoder();
	/**
	 * One 1024-byte buffer for all connections, cleared before each use; a client key is decoded
	 * from a single read, so at most 1024 bytes of it are seen.
	 */
	private static ByteBuffer buffer = ByteBuffer.allocateDirect(1024);
	private static final String RAS_AUDIT_FILE = "/var/esshmc/log/ras-audit.log";
	private static final byte[] RAS_AUDIT_FILE_SEPARATOR = "\n-----BEGIN SERVICE AUDIT LOG-----\n\n".getBytes();
	private static final String USER_LOG_FOLDER = "/var/esshmc/data/userLogs";
	private static final String USER_LOGS_REGEX = "(2421|2422|2423|2424|2107)[A-Z0-9\\-]{12}\\.(((HMCRemoteUser|HMCRootUser|HMCServiceUser|HMCPEUser)\\.(1|2))|(LparRootUser\\.(01|11|02|12)))\\.[0-9]{6}-[0-9]{6}.txt";
	
	Selector selector = null;
	ServerSocketChannel channel = null;
	private NIAuditLogFileHandler logFileHandler = NIAuditLogFileHandler.getInstance();
	/**
	 * Maps key string to Boolean exportable; synchronized because addKey may run on other threads
	 * while the server thread removes entries.
	 */
	private Map keys = Collections.synchronizedMap(new HashMap());
	private Thread threadInstance = null;
	/**
	 * Creates the server and starts its thread on first call; later calls restart the thread if it
	 * has terminated, which also drops every registered key.
	 */
	public static NIAuditLogExportServer getInstance()
	{
		if (classInstance == null)
		{
			classInstance = new NIAuditLogExportServer();
		}
		else if (!classInstance.isRunning())
		{
			classInstance.restart();
		}

		return classInstance;
	}

	/**
	 * Starting the thread here means the port is bound as soon as the first getInstance returns,
	 * without a separate start call.
	 */
	private NIAuditLogExportServer()
	{
		//should be singleton 
		threadInstance = new Thread(this, NIAuditLogExportServer.class.getName());
		threadInstance.start();
	}
	
	/**
	 * Registers a one-time key: state 0 removes it on first use, so a second connection presenting
	 * the same string is closed.
	 */
	public void addKey(String key,Boolean exportable)
	{
		keys.put(key, exportable);
	}
	
	
	private boolean isRunning()
	{

		return threadInstance.isAlive();
	}
	
	private void restart()
	{
		logger.debug_general("Restarting audit log export server");
		threadInstance.interrupt();
		// Keys registered for the dead thread are discarded, so callers must add them again after
		// a restart.
		keys.clear();
		// a terminated thread cannot be started again
		threadInstance = new Thread(this, NIAuditLogExportServer.class.getName());
		threadInstance.start();
	}

	/**
	 * Opens the selector and listening channel, then loops forever dispatching ready keys; the
	 * loop ends only through an exception, after which the finally block closes both.
	 */
	public void run() 
	{
		Object o = null;
		try
		{
			selector  = SelectorProvider.provider().openSelector();
			channel = createServerSocketChannel(PORT);
			channel.register(selector, SelectionKey.OP_ACCEPT);
			
			boolean running = true;
			while (running)
			{
				int count = selector.select();
				if (count > 0) 
				{
					Set selectedKeys = selector.selectedKeys();
					Iterator it = selectedKeys.iterator();
					while (it.hasNext()) 
					{
						SelectionKey key = (SelectionKey)it.next();

						// Each key is handled for one readiness kind per pass, checked in the
						// order accept, read, write.
						if (key.isAcceptable()) 
						{
							accept(key);
						} 
						else if (key.isReadable())
						{
							read(key);
						}
						else if (key.isWritable())
						{
							write(key);
						}

						// The selector never clears its selected set itself; without this removal
						// the same key would be handled again on the next select.
						it.remove();
					}
				}
			}
			
			selector.close();
			channel.close();
		}
		catch (IOException ex)
		{
			logger.error("The audit log export server has encountered an error: " + ex);
			logger.throwable(ex);
		}
		finally
		{
			try
			{
				if (selector != null) selector.close();
			}
			catch (IOException e)
			{
			}
			try
			{
				if (channel != null) channel.close();
			}
			catch (IOException e)
			{
			}
		}
	}
	
	private void accept(SelectionKey key)
	{
		ServerSocketChannel channel = (ServerSocketChannel)key.channel();
		try
		{
			SocketChannel clientChannel = channel.accept();
			// Selector registration requires a non-blocking channel.
			clientChannel.configureBlocking(false);
			SelectionKey clientKey = clientChannel.register(selector, SelectionKey.OP_READ);
			// state 0: waiting for the client key
			clientKey.attach(new NIAuditLogExportState(0));                         
		}
		catch (Exception e)
		{
			logger.throwable(e);
		}
	}
	
	private void read(SelectionKey key) 
	{
		SocketChannel channel = (SocketChannel)key.channel();            
		if (key.isValid() && channel.isOpen())
		{
			buffer.clear();             
			NIAuditLogExportState state = (NIAuditLogExportState)key.attachment();
			// State 0 takes the whole key from one read; nothing is buffered across reads.
			if (state.getState() == 0)
			{
				try
				{
					channel.read(buffer);
					buffer.flip();
					String clientKey = decoder.decode(buffer).toString();
					
					if(clientKey.indexOf(SUFFIX_FOR_REGISTER_CLIENT_FROM_LPAR)==-1 ){
					
						if (keys.containsKey(clientKey))
						{
							logger.debug_general("Key is valid, client [" + channel + "] accepted");
							// remove returns the stored flag and also makes the key single-use.
							Boolean exportable = (Boolean) keys.remove(clientKey);
							state.setKey(clientKey);
							state.setExportable(exportable);
							state.setState(2);
							// Switching to OP_WRITE lets the next pass run write state 2, which
							// answers "VALIDATED".
							key.interestOps(SelectionKey.OP_WRITE);
						}
						else
						{
							logger.debug_general("Key is invalid, disconnecting client [" + channel + "]");
							channel.close();
						}
					}else{  //for FTP between LPAR and HMC.
						logger.debug_general("Received transfer request from LPAR, LPAR [" + channel + "] accepted");
						state.setKey(clientKey);
						if(clientKey.indexOf(maskForHMCToLparTransfer)!=-1){
							state.setExportable(true);
						}else{
							state.setExportable(false);
						}
						
						state.setState(2);
						key.interestOps(SelectionKey.OP_WRITE);
					}

				}
				catch (IOException ex)
				{
					try
					{
						channel.close();							
					}
					catch (IOException ex1)
					{
					}
				}
			}
			else if (state.getState() == 3)
			{
				try
				{
					// Exportable clients send one more message whose bytes are read but not used;
					// that read moves them to state 4 to receive a file.
					if (state.isExportable())
					{
						channel.read(buffer);
						buffer.flip();
						state.setState(4);
						key.interestOps(SelectionKey.OP_WRITE);
					}
					else
					{
						// Nothing is read here, so the upload bytes stay in the socket for state 6
						// to take.
						state.setState(6);
						key.interestOps(SelectionKey.OP_READ);
					}
				}
				catch (IOException ex)
				{
					try
					{
						channel.close();
					}
					catch (IOException ex1)
					{
					}
				}
			}else if(state.getState() == 6){
				
				FileOutputStream fos = null;
				File file = null;
				
				// the client key names the file to write
				try
				{
					// The output file is opened on the first readable event and kept in the state,
					// so later events only append chunks.
					FileChannel fc = state.getFileChannel();
					if (fc  == null)
					{
						if(state.getKey().indexOf(SUFFIX_FOR_REGISTER_CLIENT_FROM_LPAR)==-1){
							// For import keys of the form "name: file", the text after the first
							// colon is trimmed and used as the name; a key without a colon leaves
							// file null, opening the stream fails, and the catch below closes the
							// connection.
							if(state.getKey().indexOf("Software_PID_Data_Import_Client_To_HMC") != -1 || state.getKey().indexOf("Software_APP_Data_Import_Client_To_HMC") != -1){
								if(state.getKey().contains(":")){
									String filename = state.getKey().split(":")[1].trim();
									String fileparent = "/tmp/";
									if(state.getKey().indexOf("Software_PID_Data_Import_Client_To_HMC") != -1){
										fileparent = "/extra/SWPID/";
									}
									file = new File(fileparent,filename);
								}
								
							}else if(state.getKey().indexOf("Performance_Data_Import_To_Peer_HMC") != -1){
								if(state.getKey().contains(":")){
									String filename = state.getKey().split(":")[1].trim();
									file = new File("/extra/var/essni/offload/",filename);
								}
								
							}
							else{
								file = new File("/extra/var/essni/import/",state.getKey());
							}
						}else{
							// Example: "CMD" + suffix + "7" + suffix + "f.bin" splits to ["CMD",
							// "7", "f.bin"], giving offload/pst/7/f.bin; fewer than three parts
							// throws, and the Throwable catch closes the connection.
							String[] leftSplit = state.getKey().split(SUFFIX_FOR_REGISTER_CLIENT_FROM_LPAR);
							String lparCmdIndentity = leftSplit[0];
							String lparId = leftSplit[1];
							String fileName = leftSplit[2];
							// unauthenticated LPAR input must not leave the pst folder
							if (lparId.contains("..") || fileName.contains("..")) {
								throw new IOException("Invalid LPAR transfer path");
							}
							File lparFolder = new File("/extra/var/essni/offload/pst" ,lparId);
							if (!lparFolder.exists() ) {
								lparFolder.mkdirs();									
							}
								file = new File("/extra/var/essni/offload/", "pst/" + lparId + "/" + fileName );
						}
						fos = new FileOutputStream(file);
						fc = fos.getChannel(); 
						state.setFileChannel(fc);
					}
					
					// transferFrom does not move the file position, so it is advanced by hand;
					// each event takes at most CHUNK_SIZE bytes.
					long bytesRead = fc.transferFrom(channel, fc.position(), NIAuditLogExportState.CHUNK_SIZE);
					if(bytesRead > 0){
						fc.position(fc.position() + bytesRead);
					}else{
						// A return of zero or less is treated as the end of the upload, so the
						// file and connection are closed.
						try {													
							fc.close();
						} catch(IOException e){
							
						}
						channel.close();
						key.attach(null);
					}
				}catch (Throwable t)
				{
					try
					{
						channel.close();
					}
					catch (IOException e)
					{
					}
				}				
			}
		}
	}

	/**
	 * True when the marker occurs anywhere in the key; a null key is never an audit key.
	 */
	private boolean isAuditLogKey(String key)
	{
		return key == null ? false : key.lastIndexOf(NI_AUDIT_FILE_KEY) >= 0;
	}

			
	private void write(SelectionKey key) 
	{
		SocketChannel channel = (SocketChannel)key.channel();
		if (key.isValid() && channel.isOpen())
		{
			buffer.clear();              
			NIAuditLogExportState state = (NIAuditLogExportState)key.attachment();
			// State 2 sends the acknowledgement and moves to state 3 to wait for the client's next
			// message.
			if (state.getState() == 2)
			{
				try
				{
					encoder.encode(CharBuffer.wrap("VALIDATED"), buffer, false);
					buffer.flip();
					channel.write(buffer);
					state.setState(3);
					key.interestOps(SelectionKey.OP_READ);
				}
				catch (IOException ex)
				{
					try
					{
						channel.close();
						key.attach(null);						
					}
					catch (IOException ex1)
					{
					}
				}
			}
			else if (state.getState() == 4)
			{
				File file = null;
				File rasAuditFile = new File(RAS_AUDIT_FILE);
				try
				{
					// The file to send is chosen and opened on the first writable event of state
					// 4; later events only continue the transfer.
					FileChannel fc = state.getFileChannel();
					if (fc  == null)
					{
						if (isAuditLogKey(state.getKey()))
						{
							// Builds a gzip archive: the handler's audit log, then the RAS audit
							// log after a separator if it can be read, then the matching user
							// logs, and reopens it for reading.
							file = new File(logFileHandler.getFilePath(), state.getKey());
							FileOutputStream fos = new FileOutputStream(file);
							GZIPOutputStream gos = new GZIPOutputStream(fos);
							logFileHandler.copyTo(gos);
							if (rasAuditFile.canRead())
							{
								gos.write(RAS_AUDIT_FILE_SEPARATOR, 0, RAS_AUDIT_FILE_SEPARATOR.length);
								FileInputStream fis = new FileInputStream(rasAuditFile);
								copyStream(fis, gos);
								fis.close();
							}
							copyUserLogs(gos);
							gos.finish();
							gos.close();
							FileInputStream fin = new FileInputStream(file);
							fc = fin.getChannel(); 
						}
						// keys with SUFFIX_FOR_REGISTER_CLIENT_FROM_LPAR send a PST file from the HMC to the LPAR
						else if(state.getKey().indexOf(SUFFIX_FOR_REGISTER_CLIENT_FROM_LPAR)!=-1)
						{
							String[] leftSplit = state.getKey().split(SUFFIX_FOR_REGISTER_CLIENT_FROM_LPAR);
							if (leftSplit.length < 2) {
								throw new IOException("Invalid LPAR transfer key");
							}
							String lparCmdIndentity = leftSplit[0];
							String lparId = leftSplit[1];
							// LPAR input must not leave the pst folder
							if (lparId.contains("..")) {
								throw new IOException("Invalid LPAR transfer path");
							}
							
							//Lpar ask to transfer the tar file and the volumes list file from hmc to lpar
							if(lparCmdIndentity.equals("PST_Data_Generate_Lpar_To_HMC")){ 
								file = new File("/extra/var/essni/import/","pst/" + lparId + "/" + PST_VOLUMES_LIST_FILE_NAME);
								FileInputStream fis  = new FileInputStream(file);
								fc = fis.getChannel();
							}else if(lparCmdIndentity.equals("PST_Data_Apply_HMC_To_Lpar")){
								file = new File("/extra/var/essni/import/","pst/" + lparId + "/" + PST_TARGET_TAR_FILE_NAME);
								FileInputStream fis  = new FileInputStream(file);
								fc = fis.getChannel();								
							}else{
								throw new IOException("Unknown LPAR transfer command");
							}
						}
						else if(state.getKey().contains(CONFIG_FILE_KEY))
						{
							file = new File("/var/adm/mm/", "configData");
							FileOutputStream fos = new FileOutputStream(file);
							GZIPOutputStream gos = new GZIPOutputStream(fos);
							// Example: "a" + CONFIG_FILE_KEY + "b" splits to ["a", "b"]; each file
							// is copied in and then deleted, so it can be exported only once.
							String[] fileNamesSet = state.getKey().split(CONFIG_FILE_KEY);
							for(int i=0; i < fileNamesSet.length; i++){
								FileInputStream fis  = new FileInputStream("/var/adm/mm/" + fileNamesSet[i]);
								copyStream(fis, gos);
								fis.close();
								File delFile = new File("/var/adm/mm/" + fileNamesSet[i]);
								if(delFile.exists()){
									delFile.delete();
								}
							}
							gos.finish();
							gos.close();
							FileInputStream fin = new FileInputStream(file);
							fc = fin.getChannel();
						}
						else if(state.getKey().contains(ICS_FILE_KEY))
						{
							file = new File("/var/adm/mm/", "ICSTemp");
							FileOutputStream fos = new FileOutputStream(file);
							GZIPOutputStream gos = new GZIPOutputStream(fos);
							FileInputStream fis = new FileInputStream("/var/esshmc/log/ICSInstall.history");
							copyStream(fis, gos);
							fis.close();	
							gos.finish();
							gos.close();
							FileInputStream fin = new FileInputStream(file);
							fc = fin.getChannel();
						}
						else if(state.getKey().indexOf(SUFFIX_FOR_REGISTER_CLIENT_FROM_LPAR)==-1 ){
							file = new File("/extra/var/essni/offload/",state.getKey());
							FileInputStream fin  = new FileInputStream(file);
							fc = fin.getChannel();
						}
						logger.debug_general("Transfer file from HMC Server to client/LPAR: " + file.getAbsolutePath());
						state.setFileChannel(fc);
						// Remembered so the file can be deleted after the last chunk has been
						// sent.
						state.setCompressedFile(file);
						 file.deleteOnExit();
					}

					// write the file to the connected client through the channel
					long bytesWritten = fc.transferTo(fc.position(), NIAuditLogExportState.CHUNK_SIZE, channel);
					fc.position(fc.position() + bytesWritten);
					
					// Once position reaches size the transfer is complete and the connection is
					// closed.
					if (fc.position() >= fc.size())
					{
						fc.close();
						key.attach(null);
						channel.close();						
						//delete file only if sending to client not to lpar
						if(state.getKey().indexOf(SUFFIX_FOR_REGISTER_CLIENT_FROM_LPAR)==-1 ){
							state.getCompressedFile().delete();
						}
					}
				}
				catch (IOException ex)
				{
					try
					{
						// file is set only on the event that opens the channel, so a failure
						// during a later chunk deletes nothing here.
						if (file != null)
						{
							file.delete();
						}
						channel.close();
						key.attach(null);
					}
					catch (IOException ex1)
					{
					}
				}
			}
		}
	}
	
	/**
	 * Copies until read returns zero or less; neither stream is closed, so callers close them.
	 */
	private void copyStream(InputStream in, OutputStream out) throws IOException
	{
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0)
		{
	    	out.write(buf, 0, len);
		}
	}
	
	/**
	 * Appends every log in the user log folder whose name matches USER_LOGS_REGEX, each after a
	 * header. Example: "2107ABC-DEFGHIJK.HMCRootUser.1.123456-654321.txt" splits on dots to give
	 * header "BEGIN LOG HMCRootUser.1", MTMS "2107ABC*DEFGHIJK", TIMESTAMP "123456-654321".
	 */
	public void copyUserLogs(OutputStream gos) throws IOException
	{
		File userLogsDir = new File(USER_LOG_FOLDER);
		if (userLogsDir.isDirectory())
		{
			final Pattern userLogPattern = Pattern.compile(USER_LOGS_REGEX);
			String[] userLogs = userLogsDir.list(new FilenameFilter() 				
			{
			    public boolean accept(File dir, String name) 
			    { 
				    return userLogPattern.matcher(name).matches();
			    } 
			});
			// list returns files in no fixed order, so the order of logs in the archive is not
			// fixed either.
			for (int i = 0; i < userLogs.length; i++) 
			{
				String filename = userLogs[i];
				String[] split = filename.split("\\.");
				String mtms = split[0].replace("-", "*");
				String type  = split[1];
				String role  = split[2];
				String timestamp = split[3];
				
				String header = 
					"\n\n-----BEGIN LOG " + type + "." + role + "-----" +
					"\nMTMS: " + mtms +
					"\nTIMESTAMP: " + timestamp + 
					"\n\n";
				
				String path = USER_LOG_FOLDER + File.separator + filename;
				File logFile = new File(path);
				FileInputStream fis = null;
				try
				{
					fis  = new FileInputStream(logFile);
					// The file is opened before this check, so an unreadable file fails at open
					// and its IOException aborts the whole export.
					if (logFile.canRead())
					{
						gos.write(header.getBytes(), 0, header.getBytes().length);
						copyStream(fis, gos);
					}
				}
				catch (IOException e)
				{
					throw e;
				}
				finally
				{
					if (fis != null)
					{
						fis.close();
					}
				}				
			}
		}		
	}
	
	public int getPort()
	{
		return PORT;
	}
	
	/**
	 * Binds the port on all local addresses; the channel must be non-blocking before run registers
	 * it with the selector.
	 */
	private static ServerSocketChannel createServerSocketChannel(int port) throws IOException
	{
		ServerSocketChannel channel  = ServerSocketChannel.open();
		channel.configureBlocking(false);
		channel.socket().bind(new InetSocketAddress(port));
		return channel;
	}
}
