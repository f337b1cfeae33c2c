/*
 * Holds a single byte array for both directions; setting null stores an empty array, so getRequest
 * never returns null.
 */
package com.ibm.storage.ess.ni.jni.ci;

/**
 * The data buffer of a channel-interface call: the driver leaves the reply to a synchronous
 * request in it.
 */
public class NICIBuffer
{
	private byte[] data = new byte[0];

	public byte[] getRequest()
	{
		return data;
	}

	public void setRequest(byte[] data)
	{
		this.data = (data == null) ? new byte[0] : data;
	}
}
