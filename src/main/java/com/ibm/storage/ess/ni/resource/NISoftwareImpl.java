package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NISoftware;
import com.ibm.storage.ess.ni.identifiers.NIESSID;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * This class represents the default implementation of the NISofware interface
 *
 * @see com.ibm.storage.ess.ni.application.resource.NISoftware
 */
public class NISoftwareImpl extends NIResourceImpl implements NISoftware {

    // Instance variables
    private NIESSID id;
    /**
     * Type, version, status and hmcNum are fixed at construction. cert and certName change only
     * through loadCertificate.
     */
    private String type;
    private String version;
    private int status;
    private int hmcNum;
    private byte[] cert;
    private String certName;
    
    /**
     * The serial version UI value.
     */
    private static final long serialVersionUID = 1L;    

    /**
     * Constructs a new NISoftwareImpl object.
     * @param id The id of the ESS containing this instance.
     * @param type The type of software.
     * @param version The version of the software.
     * @param status The status of the software.
     * @param hmcNum The device number of this HMC.
     */

    public NISoftwareImpl(NIESSID id, String type, String version, int status, int hmcNum) {
        this.id = id;
        this.type = type;
        this.version = version;
        this.status = status;
    	this.hmcNum = hmcNum;
    }

    /**
     * Constructs a new NISoftwareImpl object.
     * @param id The id of the ESS containing this instance.
     * @param type The type of software.
     * @param hmcNum The device number of this HMC.
     */
    public NISoftwareImpl(NIESSID id, String type,int hmcNum) {
        // Leaves version null and status 0.
        this.id = id;
        this.type = type;
    	this.hmcNum = hmcNum;
    }

    
    /**
     * Gets the identifier of the object.
     * @return The identifier of the object.
     */
    public NIESSID getID() {
        return id;
    }

    /**
     * Gets the type of software.
     * @return the type of software.
     */
    public String getType() {
        return type;
    }

    /**
     * Gets the version number of the software.
     * 
     * @return the version number of the software.
     */
    public String getVersion() {
    	return version;
    }
    
    /**
     * Gets the status of the software.
     * @return The status of the software.
     */
    public int getStatus(){
      return status;
    } 
    
    /**
     *  Get the HMC device number
     * @return the device number of this HMC.
     */
    public int getHMCNumber() {
        return hmcNum;
    }
    
    
    /**
     * A null or blank path clears both certificate fields and does no I/O. A missing file makes
     * the stream constructor throw FileNotFoundException.
     */
    public void loadCertificate( String certFile ) throws IOException {
        if( certFile == null || certFile.trim().isEmpty() ) {
            cert = null;
            certName = null;
            return;
        }
        
        byte[] contents = null;
        FileInputStream fis = null;
        try {
            File file = new File( certFile );
            long length = file.length();
            fis = new FileInputStream(file);

            // The buffer is sized from File.length() taken before the stream opens, and is filled
            // by a single read call.
            contents = new byte[(int) length];
            fis.read(contents);
            // Replace spaces in the file name with underscores
            String filename = file.getName().trim();
            // Only the space character is replaced, after trim; for example " my cert.pem" becomes
            // "my_cert.pem".
            filename = filename.replaceAll(" ", "_");
            // Both fields are assigned only after the read returns, so an IOException leaves the
            // previous certificate and name in place.
            certName = filename;
            cert = contents;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            }
            catch (Exception e) {}
        }
    }
    

    public byte[] getCertificate() {
        return cert;
    }


    public String getCertificateName() {
        return certName;
    }
    
    /**
     * Leaves out the id and the certificate contents.
     */
    public String toString( ) {
        // Create a trace entry buffer.
        StringBuffer traceBuffer = new StringBuffer( "NISoftwareImpl[ ");
            traceBuffer.append("type: ").append(type).append(", ");
            traceBuffer.append("version: ").append(version).append(", ");
            traceBuffer.append("status: ").append(status).append(", ");
            traceBuffer.append("hmcNum: ").append(hmcNum).append(", ");
        traceBuffer.append( " ]");
        return traceBuffer.toString();
    }
}
