package com.ibm.storage.ess.ni.services;

/**
 * Queries and settings shared by the copy services.
 * No caller in this code fixes the signature of any of its methods yet.
 */
public interface NICopyCommonService {
}
