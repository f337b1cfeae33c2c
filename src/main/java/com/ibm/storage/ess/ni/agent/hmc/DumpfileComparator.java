/*
 * Sorts names descending by their second dot-separated segment as text, so a.9 precedes a.10, and
 * puts null, blank or dotless names after valid ones.
 */
package com.ibm.storage.ess.ni.agent.hmc;

import java.util.Comparator;

/**
 * class for comparing order of two dump files
 */
class DumpfileComparator implements Comparator<String> {

    @Override
    public int compare(String s1, String s2) {
        if (s1 == null || s1.trim().length() == 0 || s1.split("\\.").length < 2)
            return 1;
        if (s2 == null || s2.trim().length() == 0 || s2.split("\\.").length < 2)
            return -1;
        return -s1.split("\\.")[1].compareTo(s2.split("\\.")[1]);
    }
}
