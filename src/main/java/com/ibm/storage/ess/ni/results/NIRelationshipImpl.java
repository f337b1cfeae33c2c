/*
 * Pairs a volume pair with its PPRC attributes as one serializable relationship. Only toString
 * exposes the two values, printing them between brackets.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIRelationship;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;

import java.io.Serializable;

/**
 * A PPRC relationship: the volume pair (A, B) and its attributes.
 */
public class NIRelationshipImpl implements NIRelationship, Serializable {
  private static final long serialVersionUID = 1L;

  private NIResourceIDPair volumePair;

  /**
   * Typed as the concrete NIPPRCAttributeImpl, so serializing a relationship also needs that class
   * to be serializable.
   */
  private NIPPRCAttributeImpl attributes;

  public NIRelationshipImpl(NIResourceIDPair volumePair, NIPPRCAttributeImpl attributes) {
    this.volumePair = volumePair;
    this.attributes = attributes;
  }

  public String toString() {
    return "NIRelationship: [" + volumePair + ", " + attributes + "]";
  }
}
