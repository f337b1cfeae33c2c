/*
 * Mutable descriptor with public fields. elementNumber stays -1 until a caller sets it, and the
 * flags default to false.
 */
package com.ibm.storage.ess.ni.client.extensions.services;

/**
 * Says where in a copy services call's arguments the ESS is found: which argument, and whether it
 * is a list, of pairs (and then the target's or the source's ESS), of resources or of IDs.
 */
public class NIAddressInfo
{
	public int elementNumber = -1;

	public boolean list;

	public boolean pair;

	public boolean target;

	public boolean resource;
}
