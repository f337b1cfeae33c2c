/*
 * Converts between RMC attribute arrays of the IBM.EssScsiHostPort class and hidden SCSI host
 * cluster resources, in both directions. When reading, toResource and toResourceID first load the
 * attributes into a name-keyed Hashtable, so the order of the incoming array does not matter.
 * toResource returns a cluster only for records that are hidden, have no host and have a cluster
 * name. Every select string starts from the same base filter built by toSelectClusterString and
 * may append a name test or a parenthesized OR list. When writing, create attributes mark the
 * record hidden with unknown discovery and block size, and modify attributes are checked for a
 * consistent volume group first.
 */
package com.ibm.storage.ess.ni.agent.common.convert.host;

import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtDataType;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceCreationConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceModificationConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIfromMcConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NItoMcConverter;
import com.ibm.storage.ess.ni.application.resource.NIHostCluster;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostClusterID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostClusterPhantomID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NISCSIHostClusterImpl;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class NIClusterConverter implements NIResourceConverter,
		NIResourceCreationConverter, NIResourceModificationConverter {

	public interface Constants {
	    // The resource class name in the ISSSP
		public static final String CLASS_NAME = "IBM.EssScsiHostPort";

		public static interface ClassAct {
		}

		public static interface RsrcAct {

		}

		public static interface Attr {

			// Attributes of a host cluster
			public static final String SFI_MTMS = "storageFacilityImageMTMS";
			/**
			 * This integer attribute is read in toResource as the phantom cluster ID, and
			 * toSelectStringClusterPhantomIDs compares against it.
			 */
			public static final String CLUSTER_ID = "scsiHostPort";
			public static final String VOLUME_GROUP = "scsiVolumeGroup";
			public static final String BLOCK_SIZE = "logicalBlockSize";
			public static final String ADDRESS_DISCOVERY = "addressDiscovery";
			public static final String HOST = "host";
			public static final String CLUSTER = "cluster";
			public static final String HIDDEN = "hidden";
		}
	}

	private static final Logger logger = NILoggerFactory
			.getLogger(NIClusterConverter.class);


	@Override
	public NIResource toResource(McAttribute[] attrs) throws NIServerException {
		if (attrs == null)
		{
			logger.error("Attributes were null while querying the NIHostCluster.");
			throw new NIServerException(1,
					"Attributes were null while querying the NIHostCluster.");
		}
		// Collect the attributes in a hashtable to make their retrieval easy and
		// independent of their order.
		Hashtable csAttr = new Hashtable();
		for (int i = 0; i < attrs.length; i++)
			csAttr.put(attrs[i].getName(), attrs[i].getValue());

		// A record counts as a cluster only when hidden is nonzero, host is null or empty, and the
		// cluster name is non-empty. Any other record, such as an ordinary host port, makes this
		// method return null, so callers must handle null.
		int hidden = NIfromMcConverter.toInteger((CtDataType) csAttr.get(Constants.Attr.HIDDEN));
		String host = NIfromMcConverter.toString((CtDataType) csAttr.get(Constants.Attr.HOST));
		String clusterName = NIfromMcConverter.toString((CtDataType) csAttr.get(Constants.Attr.CLUSTER));
		if (hidden != 0 && (host == null || host.length() <= 0) &&
				clusterName != null && clusterName.length() != 0) {
			// The storage facility image MTMS string is the ESS part of all three IDs built below,
			// so they all refer to the same facility.
			String ssiSN =NIfromMcConverter.toString((CtDataType) csAttr.get(Constants.Attr.SFI_MTMS)); 
			NISCSIHostClusterID clusterId = new NISCSIHostClusterID(
					new NIESSID(ssiSN),clusterName
					);
			int phantomClusterId = NIfromMcConverter.toInteger((CtDataType) csAttr.get(Constants.Attr.CLUSTER_ID));
			NISCSIHostClusterPhantomID clusterPhantomId = new NISCSIHostClusterPhantomID(
					new NIESSID(ssiSN), phantomClusterId 
					);
			// The value -1 means no volume group and leaves volumeGroupID null.
			// toMcAttributes_forModify writes -1 back for a null group, so this sentinel survives
			// a read and write round trip.
			int volumeGroupNumber =NIfromMcConverter.toInteger((CtDataType) csAttr.get(Constants.Attr.VOLUME_GROUP)); 
			NIVolumeGroupID volumeGroupID = null;
			// -1 means no volume group is assigned
			if (volumeGroupNumber != -1)
				volumeGroupID = new NIVolumeGroupID(new NIESSID(ssiSN), volumeGroupNumber);
			int addressDiscovery =NIfromMcConverter.toInteger((CtDataType) csAttr.get(Constants.Attr.ADDRESS_DISCOVERY)); 
			int blockSize = NIfromMcConverter.toInteger((CtDataType) csAttr.get(Constants.Attr.BLOCK_SIZE));
			
			return new NISCSIHostClusterImpl(clusterId,
											clusterPhantomId,
					                        volumeGroupID,
					                        addressDiscovery,
					                        blockSize);
		}
		return null;
	}

	@Override
	public String toSelectString(NIResourceID id) throws NIServerException {
		// Only two ID types are handled. An NIESSID selects every cluster of the facility, and an
		// NISCSIHostClusterID adds a match on its name. Any other ID type returns null. For
		// example, a cluster named c1 gives: hidden==1 AND host=="" AND cluster!="" AND
		// cluster=="c1".
		StringBuffer selectStr = new StringBuffer(toSelectClusterString());
		
		if (id instanceof NIESSID ) {
			return selectStr.toString();
		} else if (id instanceof NISCSIHostClusterID) {
			NISCSIHostClusterID csid = (NISCSIHostClusterID)id;
			selectStr.append(" AND ");
			selectStr.append(Constants.Attr.CLUSTER).append("==");
			selectStr.append("\"");
			selectStr.append(csid.getName());
			selectStr.append("\"");
			return selectStr.toString();
		}
		return null;
	}
	
	/**
	 * The names are joined with OR inside parentheses so the list binds as one term after the base
	 * filter's AND. For example, IDs a and b give: base AND (cluster=="a" OR cluster=="b"). With
	 * no arguments, the result ends in empty parentheses.
	 */
	public String toSelectStringClusterIDs(NISCSIHostClusterID... csids) {
		StringBuffer selectStr = new StringBuffer(toSelectClusterString());
		selectStr.append(" AND ");
		selectStr.append("(");
		for (int i = 0; i < csids.length; i++) {
			if (i > 0) 
				selectStr.append(" OR ");
			selectStr.append(Constants.Attr.CLUSTER);
			selectStr.append("==");
			selectStr.append("\"");
			selectStr.append(csids[i].getName());
			selectStr.append("\"");
		}
		selectStr.append(")");
		return selectStr.toString();
	}
	
	/**
	 * Volume group numbers are appended without quotes because this attribute is compared as an
	 * integer. For example, groups 3 and 7 give: base AND (scsiVolumeGroup==3 OR
	 * scsiVolumeGroup==7).
	 */
	public String toSelectStringVolumeGroupIDs(NIVolumeGroupID... vgids) {
		StringBuffer selectStr = new StringBuffer(toSelectClusterString());
		selectStr.append(" AND ");
		selectStr.append("(");
		for (int i = 0; i < vgids.length; i++) {
			if (i > 0) 
				selectStr.append(" OR ");
			selectStr.append(Constants.Attr.VOLUME_GROUP);
			selectStr.append("==");
			selectStr.append(vgids[i].getVolumeGroupNumber());
		}
		selectStr.append(")");
		return selectStr.toString();
	}
	
	/**
	 * Matches on the scsiHostPort integer, which is the value toResource turns into the phantom
	 * ID, so the IDs it produces can be queried again here.
	 */
	public String toSelectStringClusterPhantomIDs(NISCSIHostClusterPhantomID... cpids) {
		StringBuffer selectStr = new StringBuffer(toSelectClusterString());
		selectStr.append(" AND ");
		selectStr.append("(");
		for (int i = 0; i < cpids.length; i++) {
			if (i > 0) 
				selectStr.append(" OR ");
			selectStr.append(Constants.Attr.CLUSTER_ID);
			selectStr.append("==");
			selectStr.append(cpids[i].getClusterPhantomID());
		}
		selectStr.append(")");
		return selectStr.toString();
	}
	
	/**
	 * Builds the base filter hidden==1 AND host=="" AND cluster!="". It selects only hidden equal
	 * to 1, while toResource accepts any nonzero hidden value.
	 */
	private String toSelectClusterString() {
		StringBuffer selectStr = new StringBuffer();
		selectStr.append(Constants.Attr.HIDDEN).append("==").append(1).
		append(" AND ").append(Constants.Attr.HOST).append("==").append("\"").append("\"").append(" AND ").
		append(Constants.Attr.CLUSTER).append("!=").append("\"").append("\"");
		return selectStr.toString();
	}

	@Override
	public McAttribute[] toMcAttributes_forCreate(NIResource resource) throws NIServerException {
		List mcAttrs = new ArrayList();
		NIHostCluster hostCluster = (NIHostCluster) resource;
	
		mcAttrs.add(new McAttribute(Constants.Attr.CLUSTER, 0,NItoMcConverter.fromString(hostCluster.getName())));
		mcAttrs.add(new McAttribute(Constants.Attr.HIDDEN, 0, NItoMcConverter.fromInt(1)));
		mcAttrs.add(new McAttribute(Constants.Attr.ADDRESS_DISCOVERY, 0, NItoMcConverter.fromInt(NISCSIHostClusterImpl.ADDRESS_DISCOVERY_UNKNOWN)));
		mcAttrs.add(new McAttribute(Constants.Attr.BLOCK_SIZE, 0, NItoMcConverter.fromInt(NISCSIHostClusterImpl.BLOCK_SIZE_UNKNOWN)));
		
		return (McAttribute[]) mcAttrs.toArray(new McAttribute[mcAttrs.size()]);
	}

	@Override
	public NIResourceID toResourceID(McAttribute[] attrs) throws NIServerException
	{
		// Null input is logged and rejected with error code 1, the same code toResource uses.
		if (attrs == null)
		{
			logger.error("Attributes were null while querying the NIHostCLuster.");
			throw new NIServerException(1,
					"Attributes were null while querying the NIHostCLuster.");
		}
		// Collect the attributes in a hashtable to make their retrieval easy and
		// independent of their order.
		Hashtable csAttr = new Hashtable();
		for (int i = 0; i < attrs.length; i++)
			csAttr.put(attrs[i].getName(), attrs[i].getValue());

		// The ID depends only on the MTMS and the cluster name. Unlike toResource, it does not
		// check the hidden or host attributes.
		String ssiSN =NIfromMcConverter.toString((CtDataType) csAttr.get(Constants.Attr.SFI_MTMS)); 
		String clusterName = NIfromMcConverter.toString((CtDataType) csAttr.get(Constants.Attr.CLUSTER));
		return new NISCSIHostClusterID(new NIESSID(ssiSN),clusterName);
	}
	
	@Override
	public McAttribute[] toMcAttributes_forModify(NIResource resource) throws NIServerException{
		NISCSIHostClusterImpl hcImpl = (NISCSIHostClusterImpl)resource;
		List mcAttrs = new ArrayList();
		// An assigned volume group (not null and not -1) requires both address discovery and block
		// size to be known. Otherwise error code 2 is thrown before any attribute is built.
		if (hcImpl.getVolumeGroupID() != null && 
				hcImpl.getVolumeGroupID().getVolumeGroupNumber() != -1) {
			if (hcImpl.getAddressDiscovery() == NISCSIHostClusterImpl.ADDRESS_DISCOVERY_UNKNOWN ||
			    hcImpl.getLogicalSize() == NISCSIHostClusterImpl.BLOCK_SIZE_UNKNOWN) {
				logger.error("cluster volume group, address discovery and block size are conflicted");
				logger.error("volume group= " + hcImpl.getVolumeGroupID().getVolumeGroupNumber() +
						     " address discovery=" + hcImpl.getAddressDiscovery() + " block size=" + hcImpl.getLogicalSize());
			    throw new NIServerException(2,
			    "cluster volume group, address discovery and block size are conflicted");
			}
		}
		mcAttrs.add(new McAttribute(Constants.Attr.CLUSTER, 0,NItoMcConverter.fromString(hcImpl.getName())));
		// A null volume group is sent as -1, the same value toResource reads back as no group.
		if (hcImpl.getVolumeGroupID() != null)	
		      mcAttrs.add(new McAttribute(Constants.Attr.VOLUME_GROUP, 0, NItoMcConverter.fromInt(hcImpl.getVolumeGroupID().getVolumeGroupNumber())));
		else
			  mcAttrs.add(new McAttribute(Constants.Attr.VOLUME_GROUP, 0, NItoMcConverter.fromInt(-1)));
		mcAttrs.add(new McAttribute(Constants.Attr.ADDRESS_DISCOVERY, 0, NItoMcConverter.fromInt(hcImpl.getAddressDiscovery())));
		mcAttrs.add(new McAttribute(Constants.Attr.BLOCK_SIZE, 0, NItoMcConverter.fromInt(hcImpl.getLogicalSize())));
		
		return (McAttribute[]) mcAttrs.toArray(new McAttribute[mcAttrs.size()]);
	}
}
