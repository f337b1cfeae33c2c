/*
 * Splits one big-endian buffer holding a header and a run of fixed-length records into sub-events,
 * one per event type. setData walks the records and hands each to extractEvent, which sends copy
 * services ids and ids 205 to 206 to an event object. That object is created on first sight of its
 * type and reused after, and gets the whole buffer plus the record's offset. getSubEvents returns
 * one event per distinct type seen.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.event.extensions.NICDEvent;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.eventManager.common.NIEventFactory;
import com.ibm.storage.ess.ni.eventManager.common.NIEventFactoryBuilder;
import com.ibm.storage.ess.ni.eventManager.common.NIEventType;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.util.NIByteArray;

import java.util.Hashtable;

public class NICopyServicesBulkEventHolder extends NIEventImpl {
	private static final Logger logger = NILoggerFactory.getLogger(NICopyServicesBulkEventHolder.class);
	/**
	 * Keys are event type ids as strings; values are the event built for that id.
	 */
	private Hashtable eventList = new Hashtable();
	private int eventLen = 0;
	private static final long serialVersionUID = -697748912992914384L;

	public void setData(byte[] data){
		int off = 0;
		int nextStart = 0;
		NIByteArray byteArray = new NIByteArray(data);
		byteArray.setBigEndian(true);
		// Header fields: short at 0 is where the first record starts, short at 2 the record
		// length, short at 8 the record count.
		off = byteArray.extractShort(0);
		
		short count = byteArray.extractShort(8);
		eventLen = byteArray.extractShort(2);
		int end = off + (count*eventLen);
		// Clamped to the buffer. Take first offset 16, count 3, length 40 and a 100-byte buffer:
		// end is 100, so records at 16 and 56 are read, and the one at 96 is logged as incomplete.
		end = Math.min(end, data.length);
				
		for(int i=0; i<count; i++){
			nextStart = off + eventLen;
			if( nextStart <= end ){
				extractEvent(off,byteArray);
			} else {
				logger.error("Incomplete data received for event " + i);
			}
			off = nextStart;
		}
	}
	
	private void extractEvent(int off, NIByteArray byteArray){
		int flag = byteArray.extractByte(off+4) & 0xff;
		int evtId = byteArray.extractInt(off+8);
		NIEventImpl evt = null;
		if (NICopyServicesEventImpl.isCopyServeicesEvent(evtId)){
			try{
				NIEventFactory  factory = NIEventFactoryBuilder.create();
				// Copy services ids are mapped through getESSNICSEventType, so different raw ids
				// can share one event; CD events below key on the raw id.
				String id = Integer.toString(NICopyServicesEventImpl.getESSNICSEventType(evtId));
				NIEventType type   = new NIEventType(id);
				if(eventList.containsKey(id)){
					evt = (NIEventImpl)eventList.get(id);
				}else{
					evt = factory.createNIEventImplInstance(type);
					eventList.put(id,evt);
				}
				if(evt instanceof NICopyServicesBulkEvent){
					((NICopyServicesBulkEvent)evt).setData(off,byteArray.getByteArray());
				} else {
					logger.error("Received non-bulk event "+evtId);
				}
			} catch(Exception e){
				logger.throwable(e);
				logger.error("Error creating the event "+evtId);
			}
		} else if (NICDEventImpl.isCDEvent(evtId)){
			try{
				NIEventFactory  factory = NIEventFactoryBuilder.create();
				String id = Integer.toString(evtId);
				NIEventType type   = new NIEventType(id);
				if(eventList.containsKey(id)){
					evt = (NIEventImpl)eventList.get(id);
				}else{
					evt = factory.createNIEventImplInstance(type);
					eventList.put(id,evt);
				}
				if(evt instanceof NICDEvent){
					((NICDEvent)evt).setData(off,byteArray.getByteArray());
				} else {
					logger.error("Received non-CD event "+evtId);
				}
			} catch(Exception e){
				logger.throwable(e);
				logger.error("Error creating the event "+evtId);
			}
		}
	}

	public NIEventImpl[] getSubEvents() {
		NIEventImpl[] array = new NIEventImpl[eventList.size()];
		return((NIEventImpl[])(eventList.values().toArray(array)));
	}
	
	public String toString(){
		return(super.toString());
	}

}
