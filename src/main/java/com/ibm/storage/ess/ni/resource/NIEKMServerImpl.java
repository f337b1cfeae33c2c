/*
 * Models an EKM server resource: address, port, condition, port and path summary states, several
 * access timestamps and a key protocol, plus an optional certificate read from a file. Every
 * constructor ends in the twelve-argument one, which derives a decorated path summary status from
 * the raw one. The seven-argument forms start the four per-HMC timestamps at a 1970 start time,
 * and the protocol defaults to IPP unless a constructor argument supplies one. Most setters report
 * a SET_ constant through addChangedMethod; setPortStatus, setCertificateName and setKeyProtocol
 * do not. readObject rebuilds the decorated status when it is absent, and equals compares only the
 * server IDs.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIEKMServer;
import com.ibm.storage.ess.ni.application.resource.NIKeyServerProtocol;
import com.ibm.storage.ess.ni.identifiers.NIEKMServerID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.security.common.NISecurityUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class NIEKMServerImpl extends NIResourceImpl implements NIEKMServer {
	public final static String SET_CONDITION="setCondition";
	public final static String SET_PATH_SUMMARY_STATUS="setPathSummaryStatus";
	public final static String SET_LAST_SUCCESSFUL_ACCESS="setLastSuccessfulAccessDate";
	public final static String SET_LAST_FAILED_ACCESS="setLastFailedAccessDate";
	public final static String SET_IP="setIP";
	public final static String SET_PORT="setPort";
	public final static String SET_CERTIFICATE="setCertificate";
	public final static String NO_CERTIFICATE=""; //means that there is no certificate
	
	private static final long serialVersionUID = 1L;
	/**
	 * The int default that decoratedPathSummaryStatus holds when deserialization did not restore
	 * it; readObject tests for this value.
	 */
	private static final int UNKNOWN_DECORATED_STATUS = 0;
	
	private String ip;

	private int port;

	private int condition;

	private NIEKMServerID ekmId;

	private int pathSummaryStatus;

	private int decoratedPathSummaryStatus;
	
	/**
	 * Only constructors set the successful pair. setLastFailedAccessDate writes one of the failed
	 * pair, chosen by NISecurityUtil.getHMC().
	 */
	private Calendar 	lastSuccessfulAccessOnHMC1,
						lastSuccessfulAccessOnHMC2,
						lastFailedAccessOnHMC1,
						lastFailedAccessOnHMC2; // these are set on HMC1 side and HMC2 side respectively

	private int portStatus;

	/**
	 * Read by getLastSuccessfulAccessDate and replaced by setLastSuccessfulAccessDate, separate
	 * from the per-HMC success fields.
	 */
	private Calendar lastAccess;

	private byte[] certificate;

	private String certificateName;

	private NIKeyServerProtocol keyProtocol;
	
	/**
	 * Passes null timestamps down the chain and then replaces all four with getInitialTime values,
	 * so none of them starts as null; the protocol ends up IPP.
	 */
	public NIEKMServerImpl(NIEKMServerID ekmid, String ip, int port, int condition, int portStatus, int pathSummaryStatus, Calendar lastAccess) {
		this(ekmid, ip, port, condition, portStatus, pathSummaryStatus, lastAccess, null, null, null, null);
		this.lastSuccessfulAccessOnHMC1 = getInitialTime();
		this.lastSuccessfulAccessOnHMC2 = getInitialTime();
		this.lastFailedAccessOnHMC1 = getInitialTime();
		this.lastFailedAccessOnHMC2 = getInitialTime();
	}
	
	public NIEKMServerImpl(NIEKMServerID ekmid, String ip, int port, int condition, int portStatus, int pathSummaryStatus, Calendar lastAccess,
			Calendar lastSuccessfulAccessOnHMC1, Calendar lastSuccessfulAccessOnHMC2, Calendar lastFailedAccessOnHMC1, Calendar lastFailedAccessOnHMC2) {

		// Supplies IPP as the key protocol when the caller gives none.
		this(ekmid, ip, port, condition, portStatus, pathSummaryStatus, lastAccess, lastSuccessfulAccessOnHMC1, lastSuccessfulAccessOnHMC2, 
				lastFailedAccessOnHMC1, lastFailedAccessOnHMC2, NIKeyServerProtocol.IPP);
	}
	
	public NIEKMServerImpl(NIEKMServerID ekmid, String ip, int port, int condition, int portStatus, int pathSummaryStatus, Calendar lastAccess, NIKeyServerProtocol keyProtocol) {
		// Runs the default-timestamp chain, which sets IPP, and then overwrites the protocol with
		// the argument, which may be null.
		this(ekmid, ip, port, condition, portStatus, pathSummaryStatus, lastAccess);
		this.keyProtocol = keyProtocol;
	}
	
	public NIEKMServerImpl(NIEKMServerID ekmid, String ip, int port, int condition, int portStatus, int pathSummaryStatus, Calendar lastAccess,
			Calendar lastSuccessfulAccessOnHMC1, Calendar lastSuccessfulAccessOnHMC2, Calendar lastFailedAccessOnHMC1, Calendar lastFailedAccessOnHMC2, NIKeyServerProtocol keyProtocol) {
		this.ip = ip;
		this.port = port;
		this.condition = condition;
		this.ekmId = ekmid;
		this.portStatus = portStatus;
		this.pathSummaryStatus = pathSummaryStatus;
		this.lastAccess = lastAccess;
		this.lastSuccessfulAccessOnHMC1 = lastSuccessfulAccessOnHMC1;
		this.lastSuccessfulAccessOnHMC2 = lastSuccessfulAccessOnHMC2;
		this.lastFailedAccessOnHMC1 = lastFailedAccessOnHMC1;
		this.lastFailedAccessOnHMC2 = lastFailedAccessOnHMC2;

		// path summary states 10 and 20 are decorated as 60
		if (10 == pathSummaryStatus || 20 == pathSummaryStatus) {
			// Example: a raw status of 20 is reported as 60 by getDecoratedPathSummaryStatus,
			// while getPathSummaryStatus still returns 20. A raw 30 passes through as 30.
			this.decoratedPathSummaryStatus = 60;
		}
		else {
			this.decoratedPathSummaryStatus = pathSummaryStatus;
		}

		this.keyProtocol = keyProtocol;
	}

	@Override
	public String getIP() {
		return this.ip;
	}

	@Override
	public int getPort() {
		return this.port;
	}

	@Override
	public NIResourceID getID() {
		return this.ekmId;
	}

	@Override
	public int getCondition() {
		return this.condition;
	}

	@Override
	public int getPathSummaryStatus() {
		return pathSummaryStatus;
	}

	@Override
	public int getDecoratedPathSummaryStatus() {
		return decoratedPathSummaryStatus;
	}

	@Override
	public Calendar getLastSuccessfulAccessDate() {
		return this.lastAccess;
	}

	public void setLastSuccessfulAccessDate(Calendar lastAccess) {
		addChangedMethod(NIEKMServerImpl.SET_LAST_SUCCESSFUL_ACCESS);
		this.lastAccess = lastAccess;
	}
	/**
	 * Reports the change first, then writes the HMC1 field when NISecurityUtil.getHMC() returns 1
	 * and the HMC2 field for any other value.
	 */
	public void setLastFailedAccessDate(Calendar lastFailedAccess) {
		addChangedMethod(NIEKMServerImpl.SET_LAST_FAILED_ACCESS);
		if (NISecurityUtil.getHMC() == 1) {
			this.lastFailedAccessOnHMC1 = lastFailedAccess;
		}else {
			this.lastFailedAccessOnHMC2 = lastFailedAccess;
		}

	}


	@Override
	public int getPortStatus() {
		return this.portStatus;
	}

	public void setIP(String IP) {
		addChangedMethod(NIEKMServerImpl.SET_IP);
		this.ip=IP;
	}

	/**
	 * Unlike the neighbouring setters, records no changed-method name.
	 */
	public void setPortStatus(int portStatus) {
		this.portStatus=portStatus;
	}

	public void setPort(int port) {
		addChangedMethod(NIEKMServerImpl.SET_PORT);
		this.port=port;
	}

	@Override
	public void setCondition(int Condition) {
		addChangedMethod(NIEKMServerImpl.SET_CONDITION);
		this.condition=Condition;
	}

	/**
	 * Keeps the decorated status in step with the raw one by the same 10/20-to-60 rule the
	 * constructor uses, so status changes should go through this method.
	 */
	public void setPathSummaryStatus(int pathSummaryStatus) {
		addChangedMethod(NIEKMServerImpl.SET_PATH_SUMMARY_STATUS);
		this.pathSummaryStatus=pathSummaryStatus;
		// path summary states 10 and 20 are decorated as 60
		this.decoratedPathSummaryStatus = (10 == pathSummaryStatus || 20 == pathSummaryStatus) ? 60 : pathSummaryStatus;
	}
	@Override
	public Calendar getLastSuccessfulAccessDateOnHMC1() {
		return this.lastSuccessfulAccessOnHMC1;
	}
	@Override
	public Calendar getLastSuccessfulAccessDateOnHMC2() {
		return this.lastSuccessfulAccessOnHMC2;
	}

	@Override
	public Calendar getLastFailedAccessDateOnHMC1() {
		return this.lastFailedAccessOnHMC1;
	}


	@Override
	public Calendar getLastFailedAccessDateOnHMC2() {
		return this.lastFailedAccessOnHMC2;
	}


	public String toString() {
		// Timestamps print as, for example, 1970-01-01#00:00:00 in the formatter's default time
		// zone; null ones print as null, and lastAccess prints through Calendar.toString().
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd#HH:mm:ss");
		StringBuffer buffer = new StringBuffer();
		buffer.append("NIEKMServerImpl[ ");
		buffer.append("ID = " + this.ekmId + ", ");
		buffer.append("ServerIP = " + this.ip + ", ");
		buffer.append("ServerPort = " + this.port + ", ");
		buffer.append("Condition = " + this.condition + ", ");
		buffer.append("PathSummaryState = " + this.pathSummaryStatus + ", ");
		buffer.append("DecoratedPathSummaryState = " + this.decoratedPathSummaryStatus + ", ");
		buffer.append("PortStatus = " + this.portStatus + ", ");
		buffer.append("LastAccess = " + this.lastAccess+ ", ");
		buffer.append("lastSuccessfulAccessOnHMC1 = " + (lastSuccessfulAccessOnHMC1 == null ? null : dateFormatter.format(lastSuccessfulAccessOnHMC1.getTime())) + ", ");
		buffer.append("lastSuccessfulAccessOnHMC2 = " + (lastSuccessfulAccessOnHMC2 == null ? null : dateFormatter.format(lastSuccessfulAccessOnHMC2.getTime())) + ", ");
		buffer.append("lastFailedAccessOnHMC1 = " + (lastFailedAccessOnHMC1 == null ? null : dateFormatter.format(lastFailedAccessOnHMC1.getTime())) + ", ");
		buffer.append("lastFailedAccessOnHMC2 = " + (lastFailedAccessOnHMC2 == null ? null : dateFormatter.format(lastFailedAccessOnHMC2.getTime())) + ", ");
		buffer.append("CertificateName = " + this.getCertificateName() + ", ");
		buffer.append("KeyProtocol = " + (this.keyProtocol == null ? "null" : (this.keyProtocol.name()+"] ")));
		return buffer.toString();
	}

	public byte[] getCertificate() {
		return this.certificate;
	}

	@Override
	public void setCertificate(String certificate)  throws IOException{
		// A null path, or one matching NO_CERTIFICATE after trimming, clears both fields.
		// Otherwise the file's full length is read and the name is stored trimmed, with spaces
		// turned to underscores. SET_CERTIFICATE is reported after the stream closes; an
		// IOException keeps the old certificate and skips the report.
		if (certificate==null || certificate.trim().equalsIgnoreCase(NIEKMServerImpl.NO_CERTIFICATE)) {
			this.certificate = null;
			this.certificateName = null;
			addChangedMethod(NIEKMServerImpl.SET_CERTIFICATE);
			return;
		}
		FileInputStream file = null;
		try {
			File certificateFile = new File(certificate);
			long certificateFileLength = certificateFile.length();
			file = new FileInputStream(certificateFile);
			byte[] tmpCert = new byte[(int) certificateFileLength];
			file.read(tmpCert);
			this.certificateName = certificateFile.getName().trim().replaceAll(" ","_"); 
			this.certificate = tmpCert;
		} finally {
			try {
				if (file != null) file.close();
			} catch(Exception e) {} 
		}
		addChangedMethod(NIEKMServerImpl.SET_CERTIFICATE);
	}


	@Override
	public String getCertificateName() {
		return this.certificateName;
	}

	/**
	 * Changes only the name; the certificate bytes are untouched and no changed-method name is
	 * recorded.
	 */
	public void setCertificateName(String certificateName) {
		this.certificateName=certificateName;
	}

	@Override
	public boolean equals(Object object){
		// Equality rests only on the ID comparison, so IP, port and other fields are ignored; null
		// or a non-NIEKMServer argument yields false.
		if(object instanceof NIEKMServer)
			return ekmId.compareTo(((NIEKMServer)object).getID())==0;
		else
			return false;
	}

	/**
	 * Sets 1970-01-01 00:00:00 in the default time zone, where month 0 is January in Calendar; the
	 * millisecond field keeps the value getInstance gave it.
	 */
	private Calendar getInitialTime() {
		Calendar instance = Calendar.getInstance(TimeZone.getDefault());
		instance.set(1970, 0, 1, 0, 0, 0);
		return instance;
	}

	/**
	 * defaultReadObject restores the serialized fields first. If the decorated status comes back
	 * as 0, for example from a stream without that field, it is copied directly from the raw
	 * status.
	 */
	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		// read all the non static and non transient fields
		stream.defaultReadObject();

		// rebuild the decorated path summary if it was not restored
		if (UNKNOWN_DECORATED_STATUS == this.decoratedPathSummaryStatus) {
			this.decoratedPathSummaryStatus = this.pathSummaryStatus;
		}
	}

	/**
	 * A protocol change records no changed-method name.
	 */
	@Override
	public void setKeyProtocol(NIKeyServerProtocol keyProtocol) {
		this.keyProtocol = keyProtocol;		
	}

	@Override
	public NIKeyServerProtocol getKeyProtocol() {
		return this.keyProtocol;
	}
}
