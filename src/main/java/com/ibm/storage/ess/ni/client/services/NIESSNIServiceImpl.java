/*
 * Implements NIESSNIService with no fields and no methods, so an instance holds no state and sends
 * nothing.
 */
package com.ibm.storage.ess.ni.client.services;

import com.ibm.storage.ess.ni.services.NIESSNIService;

/**
 * The ESSNI service over the older communication client. The service declares no operation.
 */
public class NIESSNIServiceImpl implements NIESSNIService {

	public NIESSNIServiceImpl() {
	}
}
