/*
 * Singleton fabric topology meaning not known; it is stateless, so isOptionPresent matches it only
 * by identity with the shared Option.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * Fabric topology: not known.
 */
public final class NIFabricTopologyUnknown extends NIFabricTopology
{
	private static final long serialVersionUID = 1L;

	public static final NIFabricTopologyUnknown Option = new NIFabricTopologyUnknown();

	private NIFabricTopologyUnknown()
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
