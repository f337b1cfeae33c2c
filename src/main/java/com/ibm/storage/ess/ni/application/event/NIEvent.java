package com.ibm.storage.ess.ni.application.event;

import java.io.Serializable;

/**
 * An event that a server sends to the clients that listen for its type.
 */
public interface NIEvent extends Serializable {
}
