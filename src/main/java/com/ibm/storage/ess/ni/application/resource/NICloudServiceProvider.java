package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.application.resource.attribute.NIIPAddressPair;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * A representation of a TCT cloud server.
 */

public interface NICloudServiceProvider extends NIResource {
	/**
	 * Possible values of getCloudType. Compare a type against these constants, not against their
	 * names, because several stored strings differ from the constant names.
	 */
	public static final String CLOUD_TYPE_UNKNOWN = "Unknown";
	public static final String CLOUD_TYPE_AMAZONS3 = "Amazon S3";
	public static final String CLOUD_TYPE_SWIFT = "Swift";
	public static final String CLOUD_TYPE_SWIFT_KEYSTONE = "Swift-Keystone";
	public static final String CLOUD_TYPE_HYDRA = "TS7700";
	public static final String CLOUD_TYPE_SOFTLAYER = "Softlayer";

	/**
	 * Labels for three certificate kinds. The getters below return the names of the root
	 * certificate, the intermediate certificate and the server's own certificate.
	 */
	public static final String CERT_TYPE_ROOT = "RootCert";
	public static final String CERT_TYPE_INTERM = "IntermCert";
	public static final String CERT_TYPE_SYSTEM = "SystemCert";
	/**
	 * The ID of the cloud server
	 */
	public NIResourceID getID();

    /**
     * Gets the assigned name representing the cloud server.
     *
     * @return the cloudName
     */
    public String getCloudName();

    /**
     * The type of the cloud server.
     *
     * @return the cloudType
     */
    public String getCloudType();

    /**
     * Gets the Amazon S3/ Swift user name.
     *
     * @return the userName
     */
    public String getUserName();

    /**
     * Gets the Amazon S3/ Swift tenant name.
     *
     * @return the tenantName
     */
    public String getTenantName();

    /**
     * Gets the Amazon S3/ Swift endpoint URL.
     *
     * @return the endpoint URL
     */
    public String getEndpoint();

    /**
     * The encryption ID of the cloud server.
     *
     * @return the encryptionID
     */
    public int getEncryptionID();

    /**
     * The node number of the cloud server.
     *
     * @return the nodeNumber
     */
    public int getNodeNumber();

    /**
     * This indicates the name of the certificate of a given cloud server.
     *
     * @return the CertificateName
     */
    public abstract String getCertificateName();

    /**
     * This indicates the name of the Root certificate of a given cloud server.
     *
     * @return the Root CertificateName
     */
    public abstract String getRootCertName();

    /**
     * This indicates the name of the Intermediate certificate of a given cloud server.
     *
     * @return the Intermediate CertificateName
     */
    public abstract String getIntermediateCertName();

    /**
     * If a display option that indicates that SSL should not be used
     * to communicate with this cloud server has been specified, this
     * methods returns true.
     *
     * @return the noSSLFlag
     */
    public abstract boolean getNoSSLFlag();

    /**
     * The IP address pairs associated with each node of the cloud server.
     *
     * @return the IP address pairs
     */
    public NIIPAddressPair[] getIPAddressPairs();
}
