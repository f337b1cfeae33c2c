package com.ibm.storage.ess.ni.jar;

import com.ibm.storage.ess.ni.agent.cspid.NISoftwarePIDAgent;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

/**
 * This class verifies the version of NI Jars in the classpath.
 */
public class NIJarVerifier {
	
	/*
	 * The int constants can be passed into the getVersionNumber
	 * API to retrieve the version of the associated jar file name.
	 * The int value must be in the range {0, NUM_JARS - 1}.
	 */
	public static final int ESSNI_SERVER_JAR    = 0;
	public static final int ESSNI_NODE_JAR      = 1;
	public static final int ESSNI_CLIENT_JAR    = 2;
	public static final int ESSNI_REEF_NODE_JAR = 3;
	public static final int ESSNI_CSPID_JAR     = 4;
	public static final int ESSNI_CSPID_ON_JAR  = 5;
	public static final int ESSNI_CSPID_OFF_JAR = 6;
	
	/*
	 * These arrays are lock-step.  Note that JAR_FILE_NAMES contains
	 * the short name of the jar file, which is matched against the
	 * end of each class path entry.  This assumes no two jar files
	 * share the last part of the jar filename.
	 */
	private static final int NUM_JARS = 7;
	
	private static final String[] JAR_FILE_NAMES = {"ESSNIServer.jar", "ESSNINode.jar", "ESSNIClient.jar",
			"ESSNIReefNode.jar", "ESSNICSPID.jar", "ESSNICSPID_on.jar", "ESSNICSPID_off.jar"};
	/**
	 * This is filled once during class initialization. It must stay after JAR_FILE_NAMES, which
	 * getJarFileVersions reads and which would still be null if it were declared later.
	 */
	private static final String[] JAR_FILE_VERSIONS = getJarFileVersions();
	private static final String VERSION_FIELD = "Number";

	public static String getVersionNumber(int jarIndex){
		// jarIndex must be one of the constants 0 to 6. The result is null when that jar was not
		// found on the classpath or its manifest could not be read.
		return JAR_FILE_VERSIONS[jarIndex];
	}
	
	private static String[] getJarFileVersions() {
		final String[] jarVersions = new String[NUM_JARS];
		
		//get classpath
		final String classpath = System.getProperty("java.class.path");
		final String separator = System.getProperty("path.separator");
		StringTokenizer st = new StringTokenizer(classpath, separator);
		
		//iterate
		while(st.hasMoreTokens()){
			final String dir = st.nextToken();
			
			//iterate jarfile names
			for(int x=0;x<NUM_JARS;x++){
				// Only the end of the entry is compared, so a jar in any directory matches. A
				// later classpath entry with the same name overwrites an earlier one.
				if(dir.endsWith(JAR_FILE_NAMES[x])){
					JarFile jar;
					try {
						jar = new JarFile(new File(dir));
						Attributes atts = jar.getManifest().getMainAttributes();
						jarVersions[x] = atts.getValue("Number");
						
						//inject cspid version and on/off info if cspid jar file
						if(dir.contains("ESSNICSPID")){
							jarVersions[x] += ", " + NISoftwarePIDAgent.getInstance().getCSPIDVersion() + ", " +
								(NISoftwarePIDAgent.getInstance().isSoftwarePIDInstalled() ? "on" : "off");
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The loop stops after the first matching name, so each classpath entry fills
					// at most one slot.
					break;
				}
			}
		}
		
		return jarVersions;
	}
	
	public static void main(final String[] args) {
		for(int x=0;x<NUM_JARS;x++){
			if(JAR_FILE_VERSIONS[x] != null){
				System.out.println(JAR_FILE_NAMES[x] + ", version " + JAR_FILE_VERSIONS[x]);
			}
		}
	}
}
