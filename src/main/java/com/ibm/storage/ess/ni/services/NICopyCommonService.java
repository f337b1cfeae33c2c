package com.ibm.storage.ess.ni.services;

/**
 * Queries and settings shared by the copy services.
 */
public interface NICopyCommonService {
}
