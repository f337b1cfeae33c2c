package com.ibm.storage.ess.ni.application.resource;

/**
 * A code level (for example of the management console or of the command line interface).
 */
public interface NIVersion extends java.io.Serializable {
}
