/*
 * The method returns nothing, so implementations change their own state in place.
 */
package com.ibm.storage.ess.ni.application.results;

/**
 * An object that can turn itself into the form an older client understands.
 */
public interface NIDownlevelable {

  void toDownlevelVersion();
}
