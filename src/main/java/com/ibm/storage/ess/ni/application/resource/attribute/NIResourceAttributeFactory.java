/*
 * Non-instantiable holder of one static factory that builds IP address pairs, so callers get the
 * NIIPAddressPair interface without naming its implementation class.
 */
package com.ibm.storage.ess.ni.application.resource.attribute;

import com.ibm.storage.ess.ni.resource.attribute.NIIPAddressPairImpl;

public class NIResourceAttributeFactory {

    private NIResourceAttributeFactory() {
    }

    /**
     * Create a new Cloud Server IP Address pair.
     */
    public static NIIPAddressPair newCloudServerIPAddressPair(String xml1_primIPAddr, String xml2_primIPAddr) {
        return new NIIPAddressPairImpl(xml1_primIPAddr, xml2_primIPAddr);
    }
}
