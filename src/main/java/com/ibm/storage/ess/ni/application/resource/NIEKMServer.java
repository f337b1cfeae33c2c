package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIResourceID;

import java.io.IOException;
import java.util.Calendar;

/**
 * A representation of a EKM server.
 */

public interface NIEKMServer extends NIResource {

	/**
	 * The default port number used by the EKM server. Additional ports
	 * may be configured in the event that the default port is not the port to
	 * use.
	 */
	public static final int DEFAULT_PORT = 3801;

	/**
	 * The default port number used by EKM server over SSL. Additional ports
	 * may be configured in the event that the default port is not the port to
	 * use.
	 */
	public static final int DEFAULT_SSL_PORT = 441;

	/**
	 * The default port number used by a KMIP key server. Additional ports can
	 * be configured in the event that the default port number is not used.
	 */
	public static final int DEFAULT_KMIP_PORT = 5696;

	/**
	 * This condition means that the EKM server is inactive.
	 */
	public static final int INACTIVE_CONDITION = 0x01;

	/**
	 * This condition means that the EKM server is active and available.
	 */
	public static final int ACTIVE_CONDITION = 0x02;

	/**
	 * This status means that the paths of the EKM server are up and
	 * operational.
	 */
	public static final int NORMAL_STATUS = 0x01;

	/**
	 * Degraded status reported for HMC1.
	 */
	public static final int DEGRADED_STATUS_HMC1 = 0x0A;

	/**
	 * Degraded status reported for HMC2.
	 */
	public static final int DEGRADED_STATUS_HMC2 = 0x14;

	/**
	 * Failed status of the EKM server paths.
	 */
	public static final int FAILED_STATUS = 0x1E;

	/**
	 * Unknown status of the EKM server paths.
	 */
	public static final int UNKNOWN_STATUS = 0x28;

	/**
	 * Degraded status of the EKM server paths.
	 */
	public static final int DEGRADED_STATUS = 0x32;

	/**
	 * Critical status of the EKM server paths.
	 */
	public static final int CRITICAL_STATUS = 0x3C;

	/**
	 * This status means that the port has not been configured.
	 */
	public static final int PORT_UNCONFIGURED = 0x00;

	/**
	 * This status means that the port has been configured.
	 */
	public static final int PORT_CONFIGURED = 0x01;

	/**
	 * The constant groups above reuse numbers. 0x01 is INACTIVE_CONDITION, NORMAL_STATUS and
	 * PORT_CONFIGURED, so a value means something only next to the getter it came from: condition,
	 * path summary status or port status.
	 */
	public NIResourceID getID();

	/**
	 * Retrieves the IP address for the EKM Server
	 * 
	 * @return the IP address for the EKM Server.
	 */
	public String getIP();

	/**
	 * Retrieves the port number for the EKM Server.
	 * 
	 * @return the port number for the EKM Server.
	 */
	public int getPort();

	/**
	 * Retrieves the condition status of the EKM Server.
	 * 
	 * @return the condition status of the EKM Server.
	 */
	public int getCondition();

	/**
	 * Retrieves the last successful access date of the EKM Server.
	 * 
	 * @return the last successful access date of the EKM Server.
	 */
	public Calendar getLastSuccessfulAccessDate();

	/**
	 * Retrieves the overall path summary status of the EKM Server.
	 * 
	 * @return the overall status of EKM Server
	 */
	public int getPathSummaryStatus();

	/**
	 * Decorated path summary status of the EKM Server.
	 * 
	 * @return the decorated overall path summary status of EKM Server.
	 */
	public int getDecoratedPathSummaryStatus();

	/**
	 * Retrieves the last successful access date of the EKM Server on HMC1.
	 * 
	 * @return the last successful access date of the EKM Server on HMC1.
	 */
	public Calendar getLastSuccessfulAccessDateOnHMC1();

	/**
	 * Retrieves the last successful access date of the EKM Server on HMC2.
	 * 
	 * @return the last successful access date of the EKM Server on HMC2.
	 */
	public Calendar getLastSuccessfulAccessDateOnHMC2();

	/**
	 * Retrieves the last failed access date of the EKM Server on HMC1.
	 * 
	 * @return the last failed access date of the EKM Server on HMC1.
	 */
	public Calendar getLastFailedAccessDateOnHMC1();

	/**
	 * Retrieves the last failed access date of the EKM Server on HMC2.
	 * 
	 * @return the last failed access date of the EKM Server on HMC2.
	 */
	public Calendar getLastFailedAccessDateOnHMC2();

	/**
	 * Retrieves the port status of the EKM Server.
	 * 
	 * @return the port status of the EKM Server.
	 */
	public int getPortStatus();

	/**
	 * Sets the assigned condition status of the EKM server so that a resource
	 * can be updated.
	 * 
	 * @param condition
	 *            the condition status
	 */
	public void setCondition(int condition);

	/**
	 * This may indicate the name of the certificate of a given key server.
	 * 
	 * @return The certificate name displayed for the EKM server
	 */
	public abstract String getCertificateName();

	/**
	 * Takes a file name, not certificate content. IOException is declared, so callers must handle
	 * a named file that cannot be read.
	 */
	public void setCertificate(String filename) throws IOException;

	/**
	 * Along with setCondition and setCertificate, this is one of the few setters on this
	 * interface. The protocol it sets is returned by getKeyProtocol.
	 */
	public void setKeyProtocol(NIKeyServerProtocol keyProtocol);
	
	public NIKeyServerProtocol getKeyProtocol();
}
