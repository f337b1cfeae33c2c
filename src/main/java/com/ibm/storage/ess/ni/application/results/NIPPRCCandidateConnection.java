/*
 * Base of the candidate paths; NIFCPCandidateConnection adds the attached port for Fibre Channel.
 */
package com.ibm.storage.ess.ni.application.results;

import com.ibm.storage.ess.ni.identifiers.NIIOPortID;

/**
 * A path a PPRC relationship could use, from a source port.
 */
public interface NIPPRCCandidateConnection {

  NIIOPortID getSourcePort();
}
