/*
 * Queries the logical volume class of the resource manager for the volume number and serial of
 * each row of one LSS, turning each row into a descriptor. A row error or a failed query returns
 * the descriptors built so far as an unsuccessful result; only a lost session is raised as an
 * exception.
 */
package com.ibm.storage.ess.ni.agent.common;

import com.ibm.rsct.rmcjni.McApi;
import com.ibm.rsct.rmcjni.McQueryRsp;
import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CuException;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.convert.NIfromMcConverter;
import com.ibm.storage.ess.ni.agent.common.rmcutil.NIMcSessionManager;
import com.ibm.storage.ess.ni.application.results.NIQueryVolumeSerialResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.results.NIQueryVolumeSerialResultImpl;
import com.ibm.storage.ess.ni.results.NIVolumeSerialDescriptorImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads the serials (VOLSER) of the CKD volumes of an LSS from the node's resource manager (the
 * volumeSerial attribute of IBM.EssLogicalVolume).
 */
public class NIQueryVolSerAgent {

	private static final Logger logger = NILoggerFactory.getLogger(NIQueryVolSerAgent.class);

	/**
	 * @return one NIVolumeSerialDescriptorImpl per CKD volume of the LSS; a refused query gives the
	 *         resource manager's error id as code
	 */
	public static NIQueryVolumeSerialResult queryVolumeSerial(NILSSID lss) throws NIServerException {
		List descriptors = new ArrayList();
		try {
			McQueryRsp[] rsp = McApi.queryPSelect_BP(NIMcSessionManager.getSession(NIMcSessionManager.domainSession), "IBM.EssLogicalVolume",
					"lss==" + lss.getLSSNumber() + " AND deviceType==0", new String[] { "volume", "volumeSerial" });
			for (int i = 0; i < rsp.length; i++) {
				if (rsp[i].hasError()) {
					// Stops at the first row in error, so rows after it are never read and the
					// list holds only the rows before it.
					return new NIQueryVolumeSerialResultImpl(descriptors, false, rsp[i].getError().getErrorId());
				}
				Map row = NIfromMcConverter.toAttributeMap(rsp[i].getAttributes());
				descriptors.add(new NIVolumeSerialDescriptorImpl(NIfromMcConverter.toInteger((CtDataType) row.get("volume")),
						NIfromMcConverter.toString((CtDataType) row.get("volumeSerial"))));
			}
		} catch (CuException e) {
			logger.error("Volume serials of " + lss + " not read: " + e.getErrorMessage());
			// A missing session is raised as an unavailable-server exception rather than returned
			// as a code; every other error becomes an unsuccessful result.
			if (e.getErrorId() == CuException.NO_SESSION) {
				throw new NIUnavailableServerException(e.getErrorId(), e.getErrorMessage());
			}
			return new NIQueryVolumeSerialResultImpl(descriptors, false, e.getErrorId());
		}
		return new NIQueryVolumeSerialResultImpl(descriptors, true, 0L);
	}
}
