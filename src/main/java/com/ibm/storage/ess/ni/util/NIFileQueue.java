/*
 * Keeps a first-in first-out queue of serialized objects in one disk file. initialize picks the
 * directory from NIAgentProperties.is2107MC(), deletes any leftover file and creates an empty one,
 * and it must run before the first enqueue. That first enqueue opens an appending
 * ObjectOutputStream and an ObjectInputStream on the same file, so writes add at the end while
 * reads advance from the start. When dequeue reaches the end of the file it calls clear, which
 * closes both streams, deletes the file and runs initialize again.
 */
package com.ibm.storage.ess.ni.util;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.NIAgentProperties;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class NIFileQueue implements NIDiskQueue {
    String hmcDir = "/extra/var/essni/";
    String lparDir = "/var/essni/";
    
    /** 
     * File for queue 
     **/
    private File fileQ = null;
    
    /**
     * ObjectOutputStream of file
     **/
    private ObjectOutputStream oos = null;
    
    /**
     * ObjectInputStream of file
     **/
    private ObjectInputStream ois = null;
    
    /**
     * Logical name of the File queue
     */
    private String fileName = null;
    
    private static final Logger logger = NILoggerFactory.getLogger(NIFileQueue.class);
    
    String dir = null;

	public NIFileQueue(String fileName) {
		this.fileName = fileName;
    }
    
	@Override
	public boolean initialize() {
		if(NIAgentProperties.is2107MC()) {
			dir = hmcDir;
		} else {
			dir = lparDir;
		}
		fileQ = new File(dir+this.fileName);
		
        // a leftover queue file is discarded
        if (fileQ.exists()) {
        	  fileQ.delete();
        	  logger.warning("File exists, delete it");
        }
        try {
        	  logger.debug_general("create new file queue, "+dir+fileName);
              fileQ.createNewFile();
              return true;
        } catch (IOException e) {
        	  fileQ = null;
        	  logger.throwable(e);
        	  return false;
        }
    }
    
    @Override
    public void enqueue(Object object) {
        try {      	  
        	  // Streams are opened only while oos is null, so after clear sets both to null the
        	  // next enqueue reopens them on the recreated file.
        	  if(oos == null) {
        		  oos  = new ObjectOutputStream(new FileOutputStream(fileQ, true));
        		  ois  = new ObjectInputStream(new FileInputStream(fileQ));
        	  }
              oos.writeObject(object);
              oos.flush();
              // reset clears the stream's record of objects already written, so enqueuing the same
              // instance again writes its current state in full instead of a back-reference to the
              // earlier copy.
              oos.reset();
        } catch (FileNotFoundException ee) {
        	  logger.throwable(ee);
        } catch (IOException e) {
        	  logger.throwable(e);
        }
    }
    
    @Override
    public Object dequeue() {
    		Object object = null;
        // Because isEmpty turns false at the first enqueue, reading continues until EOFException
        // shows that every written object was consumed; the queue is then reset and null returned.
        if (ois != null && !this.isEmpty()) {
            try {
                object = ois.readObject();            
            } catch (EOFException eof) { 
            	  logger.error("No event left, clear queue");
            	  this.clear();
            	  
            } catch (IOException e) {
                logger.throwable(e);
            } catch (ClassNotFoundException e) {
                logger.throwable(e);
            }
        }
        return object;
    }
    
    /**
     * This queue is empty if the file queue is not created yet!
     */
    @Override
    public boolean isEmpty() {
        boolean empty = false;
        // Empty means no output stream is open: true before the first enqueue and after clear,
        // false afterwards even when every object has been dequeued.
        if (oos == null) {
        	   empty = true;
        }
        return empty;
    }
    
    /**
     * Clears the contents of the File Queue & deletes the File
     */
    @Override
    public void clear() {
	    try {
	        if (oos != null) {
	        	  oos.close();
	        }
	        if(ois != null) {
	        	  ois.close();
	        }
	    } catch (IOException e) {
	    	logger.throwable(e);
	    }
	
	    if(fileQ != null) {
	    	fileQ.delete();
	    }
	    oos = null;
	    ois = null;
	    
	    this.initialize();
	
    }
}
