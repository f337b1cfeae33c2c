/*
 * Keeps one int array of predictions with the status held by the superclass, and hands back the
 * same array it received.
 */
package com.ibm.storage.ess.ni.results;

/**
 * The predicted number of spares of each array site asked, in the order asked.
 */
public class NIQueryPredictedSparingResultImpl extends NIResultImpl {
  private static final long serialVersionUID = 1L;

  private int[] predictResult;

  public NIQueryPredictedSparingResultImpl(boolean isSuccessful, long code, int[] predictResult) {
    super(isSuccessful, code);
    this.predictResult = predictResult;
  }

  public int[] getPredictResult() {
    return predictResult;
  }

  public String toString() {
    // Arrays.toString prints, for example, [2, 1] for two sites, or null when no array was given.
    return super.toString() + "; predictResult: " + java.util.Arrays.toString(predictResult);
  }
}
