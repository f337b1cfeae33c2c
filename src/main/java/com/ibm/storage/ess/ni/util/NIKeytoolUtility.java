/*
 * Loads key stores from files and reads certificate validity dates from them. getKeyStore returns
 * null for a null path or password or for any failure to load, and uses the platform default type
 * when no type is given. validateP12File treats a successful PKCS12 load as proof that the file
 * and password fit together, and getCertificateInfo turns a loaded store into NICertificateInfo
 * entries.
 */
package com.ibm.storage.ess.ni.util;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class NIKeytoolUtility {
	private static final Logger logger = NILoggerFactory.getLogger(NIKeytoolUtility.class);
	
	public static String PKCS12 = "PKCS12";
	public static String JKS = "JKS";
	
	public static KeyStore getKeyStore(String filePath, String password, String type) {
	   if (filePath == null || password == null)
			return null;
		KeyStore ks = null;
		FileInputStream oif = null;
		try {
			if(type!=null)
				ks = KeyStore.getInstance(type);
			else
				ks = KeyStore.getInstance(KeyStore.getDefaultType());
			oif = new FileInputStream(filePath);
			// Loading also checks the password, so a wrong password fails here and, like a missing
			// file or an unknown type, is logged and turns the result into null.
			ks.load(oif, password.toCharArray());
		} catch(Exception e) {
			logger.throwable(e);
			ks = null;
		} finally {
			try {
				if(oif!=null)
					oif.close();
				oif = null;
			} catch(IOException ie) {
				logger.throwable(ie);
				oif = null;
			}
		}
		return ks;
	}
	
	public static boolean validateP12File(String p12Path, String password) {
		if(p12Path!=null && password!=null) {
			return getKeyStore(p12Path, password, PKCS12)!=null;
		} else
			return false;
	}
	
	private static NICertificateInfo[] getCertificateInfoFromKeyStore(KeyStore ks) {
		if(ks==null)
			return new NICertificateInfo[0];
		List certList = new ArrayList();
		try {
			Enumeration eAlias = ks.aliases();
			// only the first alias is examined
			if(eAlias.hasMoreElements()) {
				String alias = (String)eAlias.nextElement();
				X509Certificate c = (X509Certificate)ks.getCertificate(alias);
				certList.add(new NICertificateInfo(c.getType(), c.getNotBefore(), c.getNotAfter()));
			}
		} catch(KeyStoreException ke) {
			return new NICertificateInfo[0];
		}
		return (NICertificateInfo[]) certList.toArray(new NICertificateInfo[certList.size()]);
	}
	
	public static NICertificateInfo[] getCertificateInfo(String file, String passwd, String type) {
		KeyStore ks = getKeyStore(file, passwd, type);
		if(ks!=null) {
			return getCertificateInfoFromKeyStore(ks);
		} else
			return new NICertificateInfo[0];
	}
}
