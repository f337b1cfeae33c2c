package com.ibm.storage.ess.ni.application.results;

import java.io.Serializable;

/**
 * The conditions a volume query is filtered by.
 */
public interface NIFilter extends Serializable {
}
