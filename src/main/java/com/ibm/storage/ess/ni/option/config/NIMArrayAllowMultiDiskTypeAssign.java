/*
 * Singleton mArray assign option allowing several disk types in one pool; it carries no value, so
 * its presence in the options array is the whole signal.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * mArray assign option: the pool may end up holding more than one disk type.
 */
public final class NIMArrayAllowMultiDiskTypeAssign extends NIMArrayAssignOption
{
	private static final long serialVersionUID = 1L;

	public static final NIMArrayAllowMultiDiskTypeAssign Option = new NIMArrayAllowMultiDiskTypeAssign();

	private NIMArrayAllowMultiDiskTypeAssign()
	{
	}

	/**
	 * A copy read from a stream is replaced by the one instance, so that == and equals hold
	 * on the receiving side too.
	 */
	private Object readResolve()
	{
		return Option;
	}
}
