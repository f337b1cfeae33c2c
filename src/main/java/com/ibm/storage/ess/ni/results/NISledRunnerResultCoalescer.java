/*
 * Merges two servers' arrays of SledRunner reports into one array, preferring successes over
 * failures. The result keeps the runtime element type of the input, so callers can cast it to a
 * subtype array.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.performance.NISledRunnerResult;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * Joins the SledRunner reports of the two servers of a storage image into one answer.
 */
public class NISledRunnerResultCoalescer {

  /**
   * Keeps the successful reports of both servers, first server first. Failed reports are kept
   * only when no server gave a successful one, so a failure still reaches the caller. The array
   * returned has the element type of the first server's array (e.g. class reports).
   */
  public static NISledRunnerResult[] coalesce(NISledRunnerResult[] first,
      NISledRunnerResult[] second) {
    List<NISledRunnerResult> ok = new ArrayList<NISledRunnerResult>();
    List<NISledRunnerResult> failed = new ArrayList<NISledRunnerResult>();
    for (NISledRunnerResult[] results : new NISledRunnerResult[][] {first, second}) {
      // A null array is skipped as if it were empty and null elements are dropped, so two null
      // inputs give an empty array.
      for (int i = 0; results != null && i < results.length; i++) {
        if (results[i] == null) {
          continue;
        }
        (results[i].isSuccessful() ? ok : failed).add(results[i]);
      }
    }
    // E.g. first = [ok A, failed B] and second = [failed C] gives [A]; first = [failed B] and
    // second = [failed C] gives [B, C].
    List<NISledRunnerResult> all = ok.isEmpty() ? failed : ok;
    // Takes the element type from first, else from second, else from the base interface, so two
    // nulls still yield a typed empty array.
    Class type = (first != null ? first : second != null ? second : new NISledRunnerResult[0])
        .getClass().getComponentType();
    // Every kept report must be assignable to that element type, or toArray throws
    // ArrayStoreException.
    return all.toArray((NISledRunnerResult[]) Array.newInstance(type, all.size()));
  }
}
