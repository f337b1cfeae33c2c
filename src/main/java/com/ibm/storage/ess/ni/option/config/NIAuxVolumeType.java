/*
 * Abstract grouping type for the four auxiliary volume type singletons; it adds no state.
 */
package com.ibm.storage.ess.ni.option.config;

import com.ibm.storage.ess.ni.option.NIOption;

/**
 * The type of an auxiliary volume: a CKD or FB repository volume, or a CKD or FB volume of a
 * virtual rank.
 */
public abstract class NIAuxVolumeType extends NIOption
{
	private static final long serialVersionUID = 1L;
}
