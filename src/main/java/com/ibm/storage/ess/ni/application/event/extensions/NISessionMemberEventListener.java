package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the session member event.
 */
public interface NISessionMemberEventListener extends NISessionEventListener {
}
