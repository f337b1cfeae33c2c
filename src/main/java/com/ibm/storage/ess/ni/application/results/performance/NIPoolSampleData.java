/*
 * A read-only view of one pool sample: its time and interval, the pool ID, read and write bytes,
 * operations and response times, then the capacities as doubles and the over-provisioning ratio as
 * an int.
 */
package com.ibm.storage.ess.ni.application.results.performance;

import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;

/**
 * One performance sample of an extent pool: the counter increases of its ranks over the sample
 * interval, its real capacity (GiB) and its over-provisioning ratio (percent).
 */
public interface NIPoolSampleData {

  long getTime();

  int getSampleInterval();

  NIExtentPoolID getExtentPoolID();

  long getBytesRead();

  long getBytesWritten();

  long getReadOperations();

  long getWriteOperations();

  long getReadResponseTime();

  long getWriteResponseTime();

  double getAllocatedRealCapacity();

  double getTotalRealCapacity();

  int getOverProvisionRatio();
}
