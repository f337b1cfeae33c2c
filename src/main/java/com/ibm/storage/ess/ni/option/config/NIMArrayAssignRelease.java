/*
 * Singleton mArray assign option asking that the ranks be released; callers test for it through
 * isOptionPresent with the shared Option.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * mArray assign option: release the ranks after they are created.
 */
public final class NIMArrayAssignRelease extends NIMArrayAssignOption
{
	private static final long serialVersionUID = 1L;

	public static final NIMArrayAssignRelease Option = new NIMArrayAssignRelease();

	private NIMArrayAssignRelease()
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
