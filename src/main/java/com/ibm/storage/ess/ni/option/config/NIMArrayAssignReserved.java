/*
 * A stateless option value with exactly one instance, published in the static Option field; the
 * private constructor prevents any other instance, and readResolve keeps deserialization from
 * adding one.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * mArray assign option: reserve the ranks after they are created. It wins over
 * NIMArrayAssignRelease.
 */
public final class NIMArrayAssignReserved extends NIMArrayAssignOption
{
	private static final long serialVersionUID = 1L;

	public static final NIMArrayAssignReserved Option = new NIMArrayAssignReserved();

	private NIMArrayAssignReserved()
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
