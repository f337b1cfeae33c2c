/*
 * Represents a cloud service provider resource: connection settings fixed by one of four
 * constructors, optional IP address pairs, an action string, and up to three certificates (system,
 * root, intermediate). Constructors may set certificate names, but the certificate bytes stay null
 * until loadCertificate, loadRootCert or loadIntermediateCert passes a path to loadCert. loadCert
 * reads the file and overwrites the matching name as well. toString masks the password, and
 * hashCode and compareTo both start from the resource ID.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NICloudServiceProvider;
import com.ibm.storage.ess.ni.application.resource.attribute.NIIPAddressPair;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class NICloudServiceProviderImpl extends NIResourceImpl implements NICloudServiceProvider {

	public static final String ACTION_ADD = "add";
	private static final long serialVersionUID = 1L;
	private NIResourceID id;
	private String cloudName;
	private String cloudType;
	private String userName;
	private String passwd;
	private String tenantName;
	private String endPoint;
	private NIIPAddressPair[] ipAddressPairs;
	private int encryptionID;
	/**
	 * Stays -1 unless the node-number constructor supplies a value.
	 */
	private int nodeNumber = -1;
	private byte[] sysCert;
	private String sysCertName;
	private byte[] rootCert;
	private String rootCertName;
	private byte[] intermCert;
	private String intermCertName;
	private boolean nossl;
	private String action;
	
	/**
	 * Base constructor that the other three chain to; certificates, address pairs and action stay
	 * null, and nossl stays false.
	 */
	public NICloudServiceProviderImpl(NIResourceID id, String cloudName, String cloudType, String userName, String passwd,
			String tenantName, String endPoint, int encryptionID) {
		this.id = id;
		this.cloudName = cloudName;
		this.cloudType = cloudType;
		this.userName = userName;
		this.passwd = passwd;
		this.tenantName = tenantName;
		this.endPoint = endPoint;
		this.encryptionID = encryptionID;
	}
	
	/**
	 * Records certificate names only; the matching byte arrays remain null until loaded, and no
	 * address pairs are set.
	 */
	public NICloudServiceProviderImpl(NIResourceID id, String cloudName, String cloudType, String userName, String passwd,
			String tenantName, String endPoint, int encryptionID, String sysCertName, String rootCertName, String intermCertName, boolean nossl) {
		this(id, cloudName, cloudType, userName, passwd, tenantName, endPoint, encryptionID);
		this.sysCertName = sysCertName;
		this.rootCertName = rootCertName;
		this.intermCertName = intermCertName;
		this.nossl = nossl;
	}
	
	public NICloudServiceProviderImpl(NIResourceID id, String cloudName, String cloudType, String userName, String passwd,
			String tenantName, String endPoint, int encryptionID, String sysCertName, String rootCertName, String intermCertName, boolean nossl, NIIPAddressPair[] ipAddressPairs) {
		this(id, cloudName, cloudType, userName, passwd, tenantName, endPoint, encryptionID);
		this.sysCertName = sysCertName;
		this.rootCertName = rootCertName;
		this.intermCertName = intermCertName;
		this.nossl = nossl;
		this.ipAddressPairs = ipAddressPairs;
	}
	
	/**
	 * Constructor for objects which are created without certificates.
	 */
	public NICloudServiceProviderImpl(NIResourceID id, String cloudName, String cloudType, String userName, String passwd,
			String tenantName, String endPoint, int encryptionID, boolean nossl, NIIPAddressPair[] ipAddressPairs, int nodeNumber) {
		// The only constructor that sets nodeNumber; all certificate names and bytes stay null
		// here.
		this(id, cloudName, cloudType, userName, passwd, tenantName, endPoint, encryptionID);
		this.nodeNumber = nodeNumber;
		this.nossl = nossl;
		this.ipAddressPairs = ipAddressPairs;
	}
	
	public NIResourceID getID() {
		return this.id;
	}

	public String getCloudName() {
		return this.cloudName;
	}

	public String getCloudType() {
		return this.cloudType;
	}

	public String getUserName() {
		return this.userName;
	}
	
	public String getTenantName() {
		return this.tenantName;
	}
	
	public String getEndpoint() {
		return this.endPoint;
	}

	public int getEncryptionID() {
		return this.encryptionID;
	}
	
	public String getPasswd() {
		return this.passwd;
	}

	public int getNodeNumber() {
		return this.nodeNumber;
	}
	
	/**
	 * System certificate bytes from loadCertificate, or null when nothing has been loaded or the
	 * last load path was blank.
	 */
	public byte[] getCertificate() {
		return this.sysCert;
	}
	
	public byte[] getRootCertificate() {
		return this.rootCert;
	}
	
	public byte[] getIntermCertificate() {
		return this.intermCert;
	}
	
	@Override
	public String getCertificateName() {
		return this.sysCertName;
	}
	
	@Override
	public String getRootCertName() {
		return this.rootCertName;
	}

	@Override
	public String getIntermediateCertName() {
		return this.intermCertName;
	}

	@Override
	public NIIPAddressPair[] getIPAddressPairs() {
		return this.ipAddressPairs;
	}
	
	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * The three public loaders differ only in the type tag they pass to loadCert, which picks the
	 * field pair to fill.
	 */
	public void loadCertificate(String certificatePath) throws IOException {
		loadCert(certificatePath, "SystemCert");
	}
	
	public void loadRootCert(String rootCertPath) throws IOException {
		loadCert(rootCertPath, "RootCert");
	}
	
	public void loadIntermediateCert(String intermCertPath) throws IOException {
		loadCert(intermCertPath, "IntermCert");
	}
	
	private void loadCert(String certificatePath, String certType) throws IOException {
		// A null or blank path clears the bytes and the name of the selected certificate and opens
		// no file.
		if (certificatePath == null || certificatePath.trim().isEmpty()) {
			// Any tag other than RootCert or IntermCert falls through to the system certificate
			// fields, which is how "SystemCert" is handled.
			if ("RootCert".equals(certType)) {
				this.rootCert = null;
				this.rootCertName = null;
			}else if("IntermCert".equals(certType)) {
				this.intermCert = null;
				this.intermCertName = null;
			}else {
				this.sysCert = null;
				this.sysCertName = null;
			}
			return;
		}
		
		FileInputStream certFile = null;
		try {
			File certificateFile = new File(certificatePath);
			// The buffer is sized from File.length(). The bytes and the name (for example "root
			// ca.pem" becomes "root_ca.pem") are stored only if opening and reading do not throw;
			// otherwise the old pair stays.
			long certificateFileLength = certificateFile.length();
			certFile = new FileInputStream(certificateFile);
			byte[] tmpCert = new byte[(int) certificateFileLength];
			certFile.read(tmpCert);
			if ("RootCert".equals(certType)) {
				this.rootCert = tmpCert;
				this.rootCertName = certificateFile.getName().trim().replaceAll(" ","_");
			}else if("IntermCert".equals(certType)) {
				this.intermCert = tmpCert;
				this.intermCertName = certificateFile.getName().trim().replaceAll(" ","_");
			}else {
				this.sysCert = tmpCert;
				this.sysCertName = certificateFile.getName().trim().replaceAll(" ","_");
			}	
		}finally {
			try {
				// Close errors are swallowed; an IOException from the try block still reaches the
				// caller.
				if (certFile != null) certFile.close();
			} catch(Exception e) {} 
		}

	}

	public boolean getNoSSLFlag() {
		return this.nossl;
	}
	
	/**
	 * Leaves out the ID, the action and the certificates, and prints a fixed mask in place of the
	 * password.
	 */
	public String toString() {	
		StringBuffer buffer = new StringBuffer();
		buffer.append("NICloudServiceProviderImpl[ ");
		buffer.append("cloudName: " + this.cloudName).append(", ");
		buffer.append("cloudType: " + this.cloudType).append(", ");
		buffer.append("userName: " + this.userName).append(", ");
		buffer.append("tenantName: " + this.tenantName).append(", ");
		buffer.append("endPoint: " + this.endPoint).append(", ");
		buffer.append("ipAddressPairs: [ ");
		// Each pair prints as "( primary,alternate ), "; a null array prints only the empty
		// brackets.
		if (ipAddressPairs != null) {
			for (int i = 0; i < ipAddressPairs.length; i++) {
				buffer.append("( ").append(ipAddressPairs[i].getPrimaryIPAddress()).append(",").append(ipAddressPairs[i].getAlternateIPAddress()).append(" ), ");
			}
		}
		buffer.append(" ], ");
		buffer.append("passwd: *** ").append(", ");
		buffer.append("nossl: " + this.nossl).append(", ");
		buffer.append("nodeNumber: " + this.nodeNumber).append(", ");
		buffer.append("encryptionID: " + this.encryptionID).append(" ]");
		return buffer.toString();
	}

	public int hashCode(){
		// Sum of the ID hash and the class hash, so a null id throws NullPointerException here.
		return this.id.hashCode() + this.getClass().hashCode();
	}
	
	/**
	 * Returns -1 for null or a non-provider and 0 when the IDs are equal. Otherwise it returns the
	 * other provider's cloud name compared with this one. Example: this "alpha" against "beta"
	 * gives "beta".compareTo("alpha"), a positive number.
	 */
	public int compareTo(Object o) {
		int result = -1;
		if (o == null || !(o instanceof NICloudServiceProvider))
			return -1;
		
		NICloudServiceProvider icsp = (NICloudServiceProvider)o;
		
		if (!icsp.getID().equals(this.id)) {
			result = icsp.getCloudName().compareTo(this.cloudName);
		} else {
			result = 0;
		}
		
		return result;
	}
	
}
