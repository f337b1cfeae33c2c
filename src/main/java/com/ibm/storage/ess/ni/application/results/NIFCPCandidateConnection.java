/*
 * Adds the attached port to the inherited source port, so the two give both ends of the path.
 */
package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIIOPortID;

/**
 * A Fibre Channel PPRC path candidate, with the port the source port is attached to.
 */
public interface NIFCPCandidateConnection extends NIPPRCCandidateConnection {

  NIIOPortID getAttachedPort();
}
