/*
 * Has two constants, so any code that switches on it must handle both IPP and KMIP.
 */
package com.ibm.storage.ess.ni.application.resource;

/**
 * The protocol spoken with a key server: IPP (the original key server protocol) or KMIP.
 */
public enum NIKeyServerProtocol {
	IPP, KMIP
}
