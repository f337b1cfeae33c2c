package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.results.performance.NIRankPerformanceResult;
import com.ibm.storage.ess.ni.application.results.performance.NIRankSampleData;
import com.ibm.storage.ess.ni.identifiers.NIMArrayID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.performance.NIPerformanceDatabaseManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * NIRankSampleData implementation
 */
public class NIRankSampleDataImpl extends NISampleDataImpl implements NIRankSampleData {
	
	/**
	 * serialVersionUID constant
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The logger is obtained under NIPerformanceDatabaseManager, so messages from this class
	 * appear under that class's logging category.
	 */
	private static Logger logger = NILoggerFactory.getLogger(NIPerformanceDatabaseManager.class);

	/**
	 * rankNumber instance variable
	 */
	private int rankNumber;
	
	/**
	 * mArrayNumber instance variable
	 */
	private int marrayNumber;

	/**
	 * bytesRead instance variable
	 */
	private long bytesRead;
	
	/**
	 * bytesWritten instance variable
	 */
	private long bytesWritten;
	
	/**
	 * readOperations instance varialbe
	 */
	private long readOperations;
	
	/**
	 * writeOperations instance variable
	 */
	private long writeOperations;
	
	/**
	 * readResponseTime instance variable
	 */
	private long readResponseTime;
	
	/**
	 * writeResponseTime instance variable
	 */
	private long writeResponseTime;
	
	/**
	 * Construct a NIRankSampleDataImpl with initial zero factors.
	 * 
	 * @param rankID			ID for the rank with which this data is associated.
	 * @param mArrayID			MArrayID for the mArray to which the rank is assigned.
	 * @param sampleTime		Point in time when sample was taken, 
	 * 							as milliseconds from Epoch.
	 * @param sampleInterval	Interval over which this point was sampled.
	 */
	public NIRankSampleDataImpl(NIRankID rankID, NIMArrayID mArrayID, long sampleTime, int sampleInterval) {		
		
		super(sampleTime, sampleInterval);
		
		// rankID and mArrayID must be non-null. Only their numbers are kept, not the ID objects.
		this.rankNumber = rankID.getRankNumber();
		
		this.marrayNumber = mArrayID.getMArrayNumber();
		
		// All six metrics start at 0 until updateWithRankPerformanceData accepts a sample.
		this.bytesRead = 0;
		
		this.bytesWritten = 0;
		
		this.readOperations = 0;
		
		this.writeOperations = 0;
		
		this.readResponseTime = 0;
		
		this.writeResponseTime = 0;
		
	}

	/**
	 * Construct a NIRankSampleData object with the specified factor values.
	 * 
	 * @param rankID			ID for the rank with which this data is associated.
	 * @param mArrayID			MArrayID for the mArray to which the rank is assigned.
	 * @param sampleTime		Point in time when sample was taken, 
	 * 							as milliseconds from Epoch.
	 * @param sampleInterval	Interval over which this point was sampled.
	 * @param bytesRead			Number of bytes read from all volumes within this rank.
	 * @param bytesWritten		Number of bytes written to all volumes within this rank.
	 * @param readOperations	Number of read operations on all volumes within this rank.
	 * @param writeOperations	Number of write operations on all volumes within this rank.
	 * @param readResponseTime	Response time for all read operations on all volumes within this rank.
	 * @param writeResponseTime	Response time for all write operations on all volumes within this rank.
	 */
	public NIRankSampleDataImpl(NIRankID rankID, NIMArrayID mArrayID, long sampleTime, int sampleInterval, 
					long bytesRead, long bytesWritten, long readOperations, long writeOperations, 
					long readResponseTime, long writeResponseTime) {
		
		super(sampleTime, sampleInterval);
		
		this.rankNumber = rankID.getRankNumber();
		
		this.marrayNumber = mArrayID.getMArrayNumber();
		
		this.bytesRead = bytesRead;
		
		this.bytesWritten = bytesWritten;
		
		this.readOperations = readOperations;
		
		this.writeOperations = writeOperations;
		
		this.readResponseTime = readResponseTime;
		
		this.writeResponseTime = writeResponseTime;
		
	}
	
	/**
	 * Update this NISampleData instance from a NIRankPerformanceResult.
	 * 
	 * <p>This NISampleData instance expects to be fed a sequence of accumulated
	 * total values for the various metrics.</p>
	 * 
	 * <p>This method uses the current and previous instances to compute 
	 * differences for each metric, which it then stores as the values 
	 * for this instance.</p>
	 * 
	 * @param current	Current NIRankPerformanceResult from which to updated this 
	 * 					NIRankSampleData.
	 * @param previous	Previous NIRankPerformanceResult from which to update this
	 * 					NIRankSampleData.
	 */
	public void updateWithRankPerformanceData(NIRankPerformanceResult current, 
									NIRankPerformanceResult previous) {
		
		// Compute deltas...
		long bytesReadDelta = computeDelta(current.getBytesRead(), previous.getBytesRead());
		// Every delta is computed before any field changes, so the check below judges the whole
		// set together.
		long bytesWrittenDelta = computeDelta(current.getBytesWritten(), previous.getBytesWritten());
		long readOperationsDelta = computeDelta(current.getReadOperations(), previous.getReadOperations());
		long writeOperationsDelta = computeDelta(current.getWriteOperations(), previous.getWriteOperations());
		long readResponseTimeDelta = computeDelta(current.getRankReadResponseTime(), previous.getRankReadResponseTime());
		long writeResponseTimeDelta = computeDelta(current.getRankWriteResponseTime(), previous.getRankWriteResponseTime());
		
		// Check the deltas and if they are good replace the instance variables...
		if (!checkLimits(bytesReadDelta) && !checkLimits(bytesWrittenDelta) && 
				!checkLimits(readOperationsDelta) && !checkLimits(writeOperationsDelta) && 
				!checkLimits(readResponseTimeDelta) && !checkLimits(writeResponseTimeDelta)) {
											
			// Everything in order, update the instance variables with the computed deltas...
			this.bytesRead = bytesReadDelta;
			// All six fields are replaced together, so a sample never mixes new and old metrics.
			this.bytesWritten = bytesWrittenDelta;
			this.readOperations = readOperationsDelta;
			this.writeOperations = writeOperationsDelta;
			this.readResponseTime = readResponseTimeDelta;
			this.writeResponseTime = writeResponseTimeDelta;
					
		} else {
						
			// One of the deltas failed the limit check; the previous values
			// are kept and the offending data is logged.
			
			logger.debug_general("Negative or maximum counter value found in NIRankSampleData: "
					+ this.toString() + "\n"
					+ "Current NIRankPerformanceResult: " + current.toString() + "\n"
					+ "Previous NIRankPerformanceResult: " + previous.toString());
				
		}		
				
	}
	
	/**
	 * Returns a string representation of this object.
	 * 
	 * The string is of the format "NIRankSampleDataImpl: [R<rank-number>, 
	 * 								M<marray-number>, <sample-time>, Interval = <sample-interval>, 
	 * 								BytesRead = <bytes-read>, BytesWritten = <bytes-written>, 
	 * 								ReadOperations = <read-ops>, WriteOperations = <write-ops>, 
									ReadResponseTime = <read-resp-time>, 
	 * 								WriteResponseTime = <write-resp-time>]"
	 * 
	 * @return		String representation of this object.								
	 */
	public String toString() {
		
		try {
			Thread.sleep (0,1);
		} catch (InterruptedException ie) {		
		}
		
		// A new formatter is made on each call because SimpleDateFormat is not safe to share
		// across threads. A single "S" prints milliseconds without padding, so 5 ms appears as
		// ":5".
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss:S");
		
		StringBuffer buf = new StringBuffer("NIRankSampleDataImpl: [");
		buf.append("R" + this.rankNumber + ", ");
		buf.append("M" + this.marrayNumber + ", ");
		// getTime is milliseconds from the Epoch and is formatted in the default time zone.
		buf.append(formatter.format(new Date(this.getTime())) + ", ");
		buf.append("Interval = " + this.getSampleInterval() + ", ");		
		buf.append("BytesRead = " + this.bytesRead + ", ");
		buf.append("BytesWritten = " + this.bytesWritten + ", ");
		buf.append("ReadOperations = " + this.readOperations + ", ");
		buf.append("WriteOperations = " + this.writeOperations + ", ");
		buf.append("ReadResponseTime = " + this.readResponseTime + ", ");
		buf.append("WriteResponseTime = " + this.writeResponseTime + "] ");
		
		return buf.toString();
		
	}

	/**
	 * Returns a simplified string representation of this object.
	 * 
	 * The string is of the format "NIRankSampleDataImpl: [R<rank-number>, 
	 * 								M<marray-number>, <sample-time>, <sample-interval>, 
	 * 								<bytes-read>, <bytes-written>, 
	 * 								<read-ops>, <write-ops>, 
									<read-resp-time>,
	 * 								<write-resp-time>]"
	 * 
	 * @return	String representation of this object.
	 */
	public String toSimpleString() {
		
		try {
			Thread.sleep (0,1);
		} catch (InterruptedException ie) {		
		}
		
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss:S");
		
		StringBuffer buf = new StringBuffer("NIRankSampleDataImpl: [");
		buf.append("R" + this.rankNumber + ", ");
		buf.append("M" + this.marrayNumber + ", ");
		buf.append(formatter.format(new Date(this.getTime())) + ", ");
		// The values come in the same order as in toString, but without labels.
		buf.append(this.getSampleInterval() + ", ");
		buf.append(this.bytesRead + ", ");
		buf.append(this.bytesWritten + ", ");
		buf.append(this.readOperations + ", ");
		buf.append(this.writeOperations + ", ");
		buf.append(this.readResponseTime + ", ");		
		buf.append(this.writeResponseTime + "] ");
		
		return buf.toString();		
		
	}
	
	/**
	 * Returns the rank number for this object.
	 * 
	 * @return rankNumber	Number of the rank for this object.
	 */
	public int getRankNumber() {
		
		return this.rankNumber;
		
	}

	/**
	 * Returns the mArray number for this object.
	 * 
	 * @return mArrayNumber	Number of the mArray for this object.
	 */
	public int getMArrayNumber() {
		
		return this.marrayNumber;
		
	}
		
	/**
	 * Returns the bytes read for this object.
	 * 
	 * @return bytesRead	Bytes read for this object.
     *						This number is for the specified sample interval,
	 *						and is not time-unit or hertz based.
	 */
	public long getBytesRead() {
		
		// Until an update is accepted, this is the value given at construction, or 0.
		return this.bytesRead;
		
	}

	/**
	 * Returns the bytes written for this object.
	 * 
	 * @return bytesWritten	Bytes written for this object.
     *						This number is for the specified sample interval,
	 *						and is not time-unit or hertz based.
	 */
	public long getBytesWritten() {
		
		return this.bytesWritten;
		
	}

	/**
	 * Returns the read operations for this object.
	 * 
	 * @return readOperations	Read operations for this object.
     *							This number is for the specified sample interval,
	 *							and is not time-unit or hertz based.
	 */
	public long getReadOperations() {
		
		return this.readOperations;
		
	}
	
	/**
	 * Returns the write operations for this object.
	 * 
	 * @return writeOperations	Write operations for this object.
     *							This number is for the specified sample interval,
	 *							and is not time-unit or hertz based.
	 */
	public long getWriteOperations() {
		
		return this.writeOperations;
		
	}

	/**
	 * Returns the read response time for this object.
	 * 
	 * @return readResponseTime	Read response time for this object.
     *							This number is for the specified sample interval,
	 *							and is not time-unit or hertz based.
	 */	
	public long getReadResponseTime() {
		
		return this.readResponseTime;
		
	}
	
	/**
	 * Returns the write response time for this object.
	 * 
	 * @return writeResponseTime	Write response time for this object.
     *								This number is for the specified sample interval,
	 *								and is not time-unit or hertz based.
	 */	
	public long getWriteResponseTime() {
		
		return this.writeResponseTime;
		
	}
}
