package com.ibm.storage.ess.ni.application.fastccw;

/**
 * A client's FastCCW stream to a server of a storage image, as returned by connect.
 */
public interface NIFastCCWIOStream {
}
