/*
 * Holds one process-wide set of vendor branding values: vendor, product, abbreviation, e-mail
 * sender and subject prefix, and SNMP enterprise and trap identifiers. The constructor first fills
 * built-in defaults through setDefaultVendor. It then picks a properties file by agent type and,
 * if that file exists, overlays every non-blank value it holds. Callers reach the single instance
 * through getVendorMgr, and the setters and setVendor change that same shared instance.
 */
package com.ibm.storage.ess.ni.util;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.NIAgentProperties;
import com.ibm.storage.ess.ni.application.resource.NIVendor;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NIVendorImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class NIVendorManager {
	
	private final static Logger logger = NILoggerFactory.getLogger(NIVendorManager.class);	

	/* default : /usr/lpp/searas/etc/oem */
	private final static String OEM_FILE_CEC = "/usr/lpp/searas/etc/oem";
	private final static String OEM_FILE_HMC = "/opt/hmc/gui/oem/oem.properties";
	
	/**
	 * Created eagerly when the class initializes, so the properties file is read once; only the
	 * setters can change the values after that.
	 */
	private static NIVendorManager mgr = new NIVendorManager();
	
	private final static String IBM_MANUFACTURER = "IBM";
	private final static String DS8000_PRODUCT = "DS8000";
	private final static String MAIL_ADDRESS = "storage-alerts@mail.example";
	private final static String SNMP_ENT_OID = "1.3.6.1.4.1.2.6.130";
	private final static String SNMP_TRAP_OID = "1.3.6.1.4.1.2.6.130.3.2";

	/**
	 * When true, getVendorAbbr and getVendorAbbrPrefix return the fixed default abbreviation and
	 * ignore the abbreviation field.
	 */
	private boolean ibmProduct = false;
	
	private String vendorName;
	private String productName;	
	private String emailSender;
	private String emailSubjectPrefix;
	private String enterpriseId;
	private String trapOid;
	private String abbreviation;
	/**
	 * Set true by setDefaultVendor and cleared only when loading the file throws something other
	 * than FileNotFoundException.
	 */
	private boolean valid;

	public boolean isValid() {
		return valid;
	}

	private NIVendorManager()
	{
		initVendorInfo();
	}

	/**
	 * Resets every field, including valid, so callers can use it to return to the built-in vendor.
	 */
	public void setDefaultVendor()
	{
		this.ibmProduct = true;
		this.vendorName = IBM_MANUFACTURER;
		this.productName = DS8000_PRODUCT;
		this.abbreviation = "IBM";
		this.emailSender = MAIL_ADDRESS;
		this.emailSubjectPrefix = "";
		this.enterpriseId = SNMP_ENT_OID;
		this.trapOid = SNMP_TRAP_OID;
		this.valid = true;
	}

    /**
     * The vendor match ignores case. E-mail, OID and valid fields are left unchanged.
     */
    public void setVendor(String vendor, String product, String abbr){
        this.vendorName = vendor;
        this.productName = product;
        this.abbreviation = abbr;

        if (IBM_MANUFACTURER.equalsIgnoreCase(vendor))
            this.ibmProduct = true;
        else
            this.ibmProduct = false;
    }

    public String getVendorAbbr()
	{
		return ibmProduct ? "IBM" : abbreviation;
	}
	
	public String getVendorAbbrPrefix()
	{
		// For example, when ibmProduct is false and the abbreviation is "ABC", this returns
		// "ABC.". A null or empty abbreviation returns "", so callers can prepend the result
		// without a stray dot.
		return ibmProduct ? "IBM." : (abbreviation != null && abbreviation.length() > 0 ? abbreviation + "." : "");
	}
	
	public static NIVendorManager getVendorMgr()
	{
		return NIVendorManager.mgr;
	}
	
	private void initVendorInfo()
	{
		// Defaults are applied first, so any key that is missing or blank in the file keeps its
		// default value.
		this.setDefaultVendor();
		
		// agent type 2 runs on the CEC
		if (NIAgentProperties.getAgentType() == 2)
		{
			if (new File(OEM_FILE_CEC).exists())
			{			
				this.loadProperties(OEM_FILE_CEC);
				logger.debug_general("Configuration loaded." + this.toString());
			}
			else
				logger.debug_general("IBM Configuration loaded." + this.toString());				
		}
		else
		{
			if (new File(OEM_FILE_HMC).exists())
			{
				this.loadProperties(OEM_FILE_HMC);
				logger.debug_general("Configuration loaded." + this.toString());
			}
			else
				logger.debug_general("IBM Configuration loaded." + this.toString());				
		}
	}
	
	public boolean isIBMProduct()
	{
		return this.ibmProduct;
	}
	
	public NIVendor getVendor()
	{
		// Builds a new object on each call from only the vendor, product and abbreviation fields.
		return new NIVendorImpl(this.vendorName, this.productName, this.abbreviation);
	}

	private void loadProperties(String fname)
	{
		Properties props = new Properties();
		InputStream is = null;
		
		try {
			is = new FileInputStream(fname);			
			props.load(is);

			String propValue;
			
			propValue = props.getProperty("vendorName");
			// A null or whitespace-only value is skipped, and a value that is kept is stored
			// untrimmed.
			if (propValue != null && propValue.trim().length() > 0)
			{
				// A non-default vendor clears ibmProduct and blanks the abbreviation. This must
				// run before productAbbreviation is read, or an abbreviation taken from the file
				// would be erased. A vendor equal to the default in any case leaves ibmProduct
				// true, so the abbreviation getters still ignore the file's abbreviation.
				if (propValue.compareToIgnoreCase(IBM_MANUFACTURER) != 0)
				{
					this.ibmProduct = false;
					this.abbreviation = "";
				}
				
				this.vendorName = propValue;
			}
			
			propValue = props.getProperty("productName");
			if (propValue != null && propValue.trim().length() > 0)
				this.productName = propValue;
			
			propValue = props.getProperty("productAbbreviation");
			if (propValue != null && propValue.trim().length() > 0)
				this.abbreviation = propValue;
			
			propValue = props.getProperty("emailSender");
			if (propValue != null && propValue.trim().length() > 0)
				this.emailSender = propValue;
			
			propValue = props.getProperty("emailSubjectPrefix");
			if (propValue != null && propValue.trim().length() > 0)
				this.emailSubjectPrefix = propValue;
			
			propValue = props.getProperty("privateEnterpriseId");
			if (propValue != null && propValue.trim().length() > 0)
				this.enterpriseId = propValue;
			
			propValue = props.getProperty("trapOid");
			if (propValue != null && propValue.trim().length() > 0)
				this.trapOid = propValue;
		} catch (FileNotFoundException e) {
			logger.throwable(e);
			logger.debug_general("IBM Configuration loaded." + this.toString());							
		} catch (Exception e) {
			this.valid = false;
			logger.throwable(e);
		} finally {
			// Runs on success and on failure alike. A close failure is only logged.
			if (is != null)
				try	{ is.close(); } 
				catch (IOException e) {	logger.throwable(e);}
		}
	}

	public String getVendorName() {
		return vendorName;
	}

	public void setVendorName(String vendorName) {
		this.vendorName = vendorName;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getEmailSender() {
		return emailSender;
	}

	public void setEmailSender(String emailSender) {
		this.emailSender = emailSender;
	}

	public String getEnterpriseId() {
		return enterpriseId;
	}

	public void setEnterpriseId(String enterpriseId) {
		this.enterpriseId = enterpriseId;
	}

	public String getTrapOid() {
		return trapOid;
	}

	public void setTrapOid(String trapOid) {
		this.trapOid = trapOid;
	}

	public String getEmailSubjectPrefix() {
		return emailSubjectPrefix;
	}

	public String getAbbreviation() {
		return abbreviation;
	}

	@Override
	public String toString(){
		// Used in the debug log lines written after loading. It shows every field except
		// ibmProduct and valid.
		StringBuffer sb = new StringBuffer("Vendor Manager : [ ");
		
		sb.append("Vendor=" + this.vendorName + ",");
		sb.append("Product=" + this.productName + ",");
		sb.append("Abbreviation=" + this.abbreviation + ",");
		sb.append("EmailSender=" + this.emailSender + ",");
		sb.append("EmailSubjectPrefix=" + this.emailSubjectPrefix + ",");
		sb.append("EnterpriseId=" + this.enterpriseId + ",");
		sb.append("TrapOid=" + this.trapOid + "]");
		
		return sb.toString();
	}
}
