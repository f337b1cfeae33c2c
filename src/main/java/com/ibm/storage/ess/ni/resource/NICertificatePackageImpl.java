/*
 * Holds a root-authority certificate, a machine certificate and a private key, each read from a
 * file as raw bytes with its file name kept alongside, plus an HMC number fixed at construction.
 * Each setter takes a path and either clears its byte-and-name pair, for a null or blank path, or
 * reads the whole file into a new array. After either outcome it passes its matching SET_ constant
 * to addChangedMethod. The getters hand back the stored arrays and names as they are.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NICertificatePackage;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class NICertificatePackageImpl extends NIResourceImpl implements NICertificatePackage {
	private static final long serialVersionUID = 1L;

	private byte[] CACert;

	private String CACertName; //file name of the root authority cert, spaces replaced by underscores

	private byte[] machineCert;

	private String machineCertName; //file name of the machine cert, spaces replaced by underscores

	private byte[] privateKey;

	private String privateKeyFileName; //file name of the private key, spaces replaced by underscores
	/**
	 * Set only by the constructor; read back by getHMCID and printed by toString.
	 */
	private int HMC;

	public NICertificatePackageImpl(int hmc) {
		HMC = hmc;
	}
	
	@Override
	public NIResourceID getID() {
		return null;
	}

	/**
	 * The setters compare a trimmed path against this, ignoring case; a match clears the stored
	 * item exactly as a null path does.
	 */
	public final static String NO_CERTIFICATE=""; //means that there is no certificate
	/**
	 * One name per setter, passed to addChangedMethod whether that setter loaded a file or cleared
	 * its entry.
	 */
	public final static String SET_CA_CERTIFICATE="setCACertificate";
	public final static String SET_MACHINE_CERTIFICATE="setMachineCertificate";
	public final static String SET_PRIVATE_KEY="setPrivateKey";

	@Override
	public String getCACertName() {
		return CACertName;
	}

	@Override
	public void setCACert(String caCert) throws IOException {
		// A null or blank path clears both the bytes and the name and still reports the change,
		// without touching any file.
		if (caCert==null || caCert.trim().equalsIgnoreCase(NICertificatePackageImpl.NO_CERTIFICATE)) {
			CACert = null;
			CACertName = null;
			addChangedMethod(NICertificatePackageImpl.SET_CA_CERTIFICATE);
			return;
		}
		FileInputStream file = null;
		try {
			File certificateFile = new File(caCert);
			// The buffer is sized from File.length() before the stream is opened, and one read
			// call fills it.
			long certificateFileLength = certificateFile.length();
			file = new FileInputStream(certificateFile);
			byte[] tmpCert = new byte[(int) certificateFileLength];
			file.read(tmpCert);
			// Example: a path ending in "root ca.pem" stores the name "root_ca.pem". The name and
			// bytes are assigned only after the read returns, so an IOException from opening or
			// reading keeps the previous pair and skips the change report.
			CACertName = certificateFile.getName().trim().replaceAll(" ","_"); 
			CACert = tmpCert;
		} finally {
			// Close failures are swallowed, so they never replace a successful result or an
			// exception thrown inside the try block.
			try {
				if (file != null)
					file.close();
			} catch (Exception e) {
			}
		}
		addChangedMethod(NICertificatePackageImpl.SET_CA_CERTIFICATE);
	}
	
	public byte[] getCACert() {
		return CACert;
	}

	@Override
	public String getMachineCertName() {
		return machineCertName;
	}

	@Override
	public void setMachineCert(String machineCert) throws IOException {
		if (machineCert==null || machineCert.trim().equalsIgnoreCase(NICertificatePackageImpl.NO_CERTIFICATE)) {
			this.machineCert = null;
			this.machineCertName = null;
			addChangedMethod(NICertificatePackageImpl.SET_MACHINE_CERTIFICATE);
			return;
		}
		FileInputStream file = null;
		try {
			File certificateFile = new File(machineCert);
			long certificateFileLength = certificateFile.length();
			file = new FileInputStream(certificateFile);
			byte[] tmpCert = new byte[(int) certificateFileLength];
			file.read(tmpCert);
			machineCertName = certificateFile.getName().trim().replaceAll(" ","_"); 
			this.machineCert = tmpCert;
		} finally {
			try {
				if (file != null)
					file.close();
			} catch (Exception e) {
			}
		}
		addChangedMethod(NICertificatePackageImpl.SET_MACHINE_CERTIFICATE);
	}
	
	public byte[] getMachineCert() {
		return machineCert;
	}

	@Override
	public String getPrivateKeyFileName() {
		return privateKeyFileName;
	}

	@Override
	public void setPrivateKey(String privateKeyPath)  throws IOException{
		if (privateKeyPath==null || privateKeyPath.trim().equalsIgnoreCase(NICertificatePackageImpl.NO_CERTIFICATE)) {
			this.privateKey = null;
			this.privateKeyFileName = null;
			addChangedMethod(NICertificatePackageImpl.SET_PRIVATE_KEY);
			return;
		}
		FileInputStream file = null;
		try {
			File certificateFile = new File(privateKeyPath);
			long certificateFileLength = certificateFile.length();
			file = new FileInputStream(certificateFile);
			byte[] tmpCert = new byte[(int) certificateFileLength];
			file.read(tmpCert);
			privateKeyFileName = certificateFile.getName().trim().replaceAll(" ","_"); 
			this.privateKey = tmpCert;
		} finally {
			try {
				if (file != null) 
					file.close();
			} catch (Exception e) {
			}
		}
		addChangedMethod(NICertificatePackageImpl.SET_PRIVATE_KEY);
	}
	
	public byte[] getPrivateKey() {
		return privateKey;
	}

	public int getHMCID(){
		return HMC;
	}
	
	/**
	 * Shows the three file names and the HMC number; the byte arrays are left out.
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append( "NICertificatePackageImpl[ " );
			buffer.append( "CACertificateName = " + CACertName + ", " );
			buffer.append( "machineCertificateName = " + machineCertName + ", " );
			buffer.append( "privateKeyFileName = " + privateKeyFileName + ", " );
			buffer.append( "hmc = " + HMC + " ]" );
		return buffer.toString();
	}
}
