/*
 * Holds the single constant IBM, so that is the only certificate type that can be chosen.
 */
package com.ibm.storage.ess.ni.application.resource;

/**
 * The kind of certificate an encryption group is relabelled to (its name is sent to the
 * storage node).
 */
public enum NIEncyptionGroupCertType {
	IBM
}
