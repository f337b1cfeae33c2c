/*
 * Holds a return code, an ID and a byte array in final fields; a null array is replaced by an
 * empty one, so getData never returns null.
 */
package com.ibm.storage.ess.ni.fastccw;

/**
 * A FastCCW stream datum.
 */
public class NIFastCCWDataImpl implements NIFastCCWData
{
	private static final long serialVersionUID = 1L;

	/** The answer of a stream call that succeeded and carries no data. */
	public static final NIFastCCWData SUCCESS = new NIFastCCWDataImpl(0, 0, null);

	private final int returnCode;
	private final long id;
	private final byte[] data;

	public NIFastCCWDataImpl(int returnCode, long id, byte[] data)
	{
		this.returnCode = returnCode;
		this.id = id;
		// This replacement lets callers pass null for answers without data, as SUCCESS and the
		// server's NO_DATA and CLOSED answers do.
		this.data = (data == null) ? new byte[0] : data;
	}

	@Override
	public int getReturnCode()
	{
		return returnCode;
	}

	@Override
	public long getID()
	{
		return id;
	}

	@Override
	public byte[] getData()
	{
		return data;
	}
}
