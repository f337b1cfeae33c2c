package com.ibm.storage.ess.ni.application.resource;

/**
 * A network port of a processor complex (CEC).
 */
public interface NICECNetworkPort extends NIResource {
}
