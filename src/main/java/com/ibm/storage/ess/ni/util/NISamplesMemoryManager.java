/*
 * Singleton that bounds performance sample queries by heap size.
 * getMaxCountOfSamplesForEachResource estimates how many samples a time range can hold for one
 * resource, and currentQueryExceedsLimitation compares a count against a limit fixed when the
 * instance is made.
 */
package com.ibm.storage.ess.ni.util;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.util.Calendar;

/**
 * Guards the heap against performance sample queries that would load too many samples at once.
 * Samples are taken once per query interval, so a time range bounds the samples of one resource;
 * a query may load at most as many samples as fit in half of the maximum heap.
 */
public class NISamplesMemoryManager {
	private static final Logger logger = NILoggerFactory.getLogger(NISamplesMemoryManager.class);

	/** Estimated heap bytes one loaded sample takes. */
	private static final long BYTES_PER_SAMPLE = 512;

	/** The performance query thread takes one sample per resource each minute. */
	private static final long SAMPLE_INTERVAL_MILLIS = 60L * 1000L;

	/**
	 * Made lazily by getInstance, whose synchronization keeps it to a single instance.
	 */
	private static NISamplesMemoryManager instance = null;

	private final long maxSamplesInMemory;

	private NISamplesMemoryManager() {
		// Example: a maximum heap of 1 GiB gives 1073741824 / 2 / 512 = 1048576 samples.
		maxSamplesInMemory = Runtime.getRuntime().maxMemory() / 2 / BYTES_PER_SAMPLE;
	}

	public static synchronized NISamplesMemoryManager getInstance() {
		if (instance == null) {
			instance = new NISamplesMemoryManager();
		}
		return instance;
	}

	/**
	 * The most samples one resource can have between the two times, both included. A null end
	 * means now and a null start means the beginning of time; an end before the start gives 0.
	 */
	public long getMaxCountOfSamplesForEachResource(Calendar startTime, Calendar endTime) {
		// A null start counts from time 0 of the epoch, so an open range covers every minute up to
		// the end.
		long start = (startTime == null) ? 0 : startTime.getTimeInMillis();
		long end = (endTime == null) ? System.currentTimeMillis() : endTime.getTimeInMillis();
		if (end < start) {
			return 0;
		}
		// Both ends count, hence the added one: a range of 10 minutes gives 600000 / 60000 + 1 =
		// 11.
		return (end - start) / SAMPLE_INTERVAL_MILLIS + 1;
	}

	/**
	 * True when loading the given number of samples would exceed the memory allowed for a query.
	 */
	public boolean currentQueryExceedsLimitation(long sampleCount) {
		boolean exceeds = sampleCount > maxSamplesInMemory;
		if (exceeds) {
			logger.warning("Performance sample query of " + sampleCount + " samples exceeds the limit of "
					+ maxSamplesInMemory);
		}
		return exceeds;
	}
}
