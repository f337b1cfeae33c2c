/*
 * Gives code outside this package a way to build an escrow, since the NIEscrow constructor is
 * package-private; the private constructor here prevents instances.
 */
package com.ibm.storage.ess.ni.iou;

/**
 * Makes escrows.
 */
public final class NIEscrowFactory
{
	private NIEscrowFactory()
	{
	}

	/**
	 * An escrow whose IOUs implement resultInterface and are redeemed by what is later deposited.
	 *
	 * @param resultInterface the interface the caller casts the IOU to
	 */
	public static NIEscrow getRealIouEscrow(Class resultInterface)
	{
		return new NIEscrow(resultInterface);
	}
}
