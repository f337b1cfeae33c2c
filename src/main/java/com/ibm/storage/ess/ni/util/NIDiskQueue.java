package com.ibm.storage.ess.ni.util;

/**
 * Named queue kept on disk. The constants are queue file names. dequeue returns the head and also
 * removes it from the file.
 */
public interface NIDiskQueue {
	/*Agent Event Queue file Name on Disk*/
    final String DISK_QUEUE_SEAGENTEVENTQ="SEAGENTEVENTQ";
    /*System Event Queue file Name on Disk*/
    final String DISK_QUEUE_SEAGENTSYSEVENTQ="SEAGENTSYSEVENTQ";
    /*Dump Manager Queue*/
    final String DISK_QUEUE_SEMGRSEQ="SEMGRSEQ";
    /*Event Server Queue SEEventSvrQ*/
    final String DISK_QUEUE_EVENTSERVERQ="EVENTSERVEREVENTQ";
    /*Event processor.*/
    final String DISK_QUEUE_EPEVENTQ="EPEVENTQ";
    /*Message event manager*/
    final String DISK_QUEUE_MSGEVENTQ="MSGEVENTQ";
    /*MCStore Message queue*/
    final String DISK_QUEUE_MCSTORE_MSGQ="MCMSGQ";
    
    /*Append an object to the disk queue*/
    public void enqueue(Object element);
    /*Read first object from the queue and remove it from the disk queue*/
    public Object dequeue();
    public boolean isEmpty();
    /*Empty the queue file.*/
    public void clear();
    
    /*Initialize the disk queue*/
    public boolean initialize();
    
   }
