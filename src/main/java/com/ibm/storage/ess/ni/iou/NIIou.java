package com.ibm.storage.ess.ni.iou;

/**
 * A promise of results that are not there yet: what {@link NIEscrow#issueIou()} gives out in place
 * of a result. It also implements the result interface of its escrow.
 */
public interface NIIou
{
	/**
	 * Waits until the escrow is settled and returns what was deposited (often an array of results
	 * standing for the one IOU).
	 */
	Object redeem() throws InterruptedException;
}
