/*
 * Maps cloud service provider rows to provider objects and back. toResource indexes the row with
 * NIfromMcConverter, pairs the primary and alternate IP arrays by position and builds the
 * resource. Its ID comes from toResourceID (storage image MTMS plus cloud name), and it carries
 * the node number given to the constructor. toSelectString turns a provider ID into a selection on
 * the cloud name. toMcAttributes_forCreate writes every field, with secrets only when the resource
 * is an NICloudServiceProviderImpl. The only state is the node number, fixed at construction.
 */
package com.ibm.storage.ess.ni.agent.common.convert.domain;

import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtArray;
import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtString;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceCreationConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIfromMcConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NItoMcConverter;
import com.ibm.storage.ess.ni.agent.common.convert.host.NISCSIHostConverter;
import com.ibm.storage.ess.ni.application.resource.NICloudServiceProvider;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.application.resource.attribute.NIIPAddressPair;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NICloudServiceProviderID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NICloudServiceProviderImpl;
import com.ibm.storage.ess.ni.resource.attribute.NIIPAddressPairImpl;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * Converts cloud service providers and the resource manager class IBM.EssCloudServiceProvider. A
 * provider is known by its name. The node keeps its password and certificates but does not give
 * them back: a provider read is an NICloudServiceProviderImpl without them, with the number of
 * the node that read it.
 */
public class NICloudServiceProviderConverter implements NIResourceCreationConverter {

	private static final Logger logger = NILoggerFactory.getLogger(NICloudServiceProviderConverter.class);

	/**
	 * Class and attribute names shared by the reading and writing methods; a row's value is found
	 * only under the exact name listed here.
	 */
	public interface Constants {
		public static final String CLASS_NAME = "IBM.EssCloudServiceProvider";

		public interface Attr {
			public static final String SFI_MTMS = "storageFacilityImageMTMS";
			public static final String CLOUD_NAME = "cloudName";
			public static final String CLOUD_TYPE = "cloudType";
			public static final String USER_NAME = "userName";
			public static final String PASSWORD = "password";
			public static final String TENANT_NAME = "tenantName";
			public static final String ENDPOINT = "endpoint";
			public static final String ENCRYPTION_ID = "encryptionID";
			public static final String NO_SSL = "noSSL";
			public static final String PRIMARY_IP_ADDRESSES = "primaryIPAddresses";
			public static final String ALTERNATE_IP_ADDRESSES = "alternateIPAddresses";
			public static final String CERTIFICATE_NAME = "certificateName";
			public static final String CERTIFICATE = "certificate";
			public static final String ROOT_CERT_NAME = "rootCertName";
			public static final String ROOT_CERT = "rootCert";
			public static final String INTERM_CERT_NAME = "intermediateCertName";
			public static final String INTERM_CERT = "intermediateCert";
		}
	}

	/** The number of the node the providers are read on. */
	private final int nodeNumber;

	public NICloudServiceProviderConverter(int nodeNumber) {
		this.nodeNumber = nodeNumber;
	}

	@Override
	public NIResource toResource(McAttribute[] attrs) throws NIServerException {
		// A null row throws NIServerException with code 1 instead of returning null.
		if (attrs == null) {
			logger.error("Attributes were null while querying the NICloudServiceProvider.");
			throw new NIServerException(1, "Attributes were null while querying the NICloudServiceProvider.");
		}
		Map<String, CtDataType> a = NIfromMcConverter.toAttributeMap(attrs);
		// Both IP attributes are cast to arrays; a missing one reads as null.
		String[] primary = NIfromMcConverter.toStringArray((CtArray) a.get(Constants.Attr.PRIMARY_IP_ADDRESSES));
		String[] alternate = NIfromMcConverter.toStringArray((CtArray) a.get(Constants.Attr.ALTERNATE_IP_ADDRESSES));
		NIIPAddressPair[] pairs = null;
		// Pairs follow the primary array: primary [p1, p2] with alternate [a1] give (p1, a1) and
		// (p2, null). Extra alternates are dropped, and without a primary array the pairs are null
		// even if alternates exist.
		if (primary != null) {
			pairs = new NIIPAddressPair[primary.length];
			for (int i = 0; i < pairs.length; i++) {
				pairs[i] = new NIIPAddressPairImpl(primary[i], (alternate != null && i < alternate.length) ? alternate[i] : null);
			}
		}
		// The password goes in as null because the row does not return it. A missing encryption ID
		// reads as 0 and a missing noSSL flag as false.
		return new NICloudServiceProviderImpl(toResourceID(attrs), NIfromMcConverter.toString(a.get(Constants.Attr.CLOUD_NAME)),
				NIfromMcConverter.toString(a.get(Constants.Attr.CLOUD_TYPE)), NIfromMcConverter.toString(a.get(Constants.Attr.USER_NAME)), null,
				NIfromMcConverter.toString(a.get(Constants.Attr.TENANT_NAME)), NIfromMcConverter.toString(a.get(Constants.Attr.ENDPOINT)),
				NIfromMcConverter.toInteger(a.get(Constants.Attr.ENCRYPTION_ID)), NIfromMcConverter.toBoolean(a.get(Constants.Attr.NO_SSL)), pairs,
				nodeNumber);
	}

	@Override
	public String toSelectString(NIResourceID id) throws NIServerException {
		// Any other ID type, or a provider ID without a name, returns null.
		if (!(id instanceof NICloudServiceProviderID) || ((NICloudServiceProviderID) id).getCloudName() == null) {
			return null;
		}
		// quote escapes the name, so the name a"b gives cloudName=="a\"b".
		return Constants.Attr.CLOUD_NAME + "==" + NISCSIHostConverter.quote(((NICloudServiceProviderID) id).getCloudName());
	}

	@Override
	public McAttribute[] toMcAttributes_forCreate(NIResource resource) throws NIServerException {
		// The cast throws ClassCastException for a resource that is not a cloud service provider.
		NICloudServiceProvider csp = (NICloudServiceProvider) resource;
		List<McAttribute> attrs = new ArrayList<McAttribute>();
		// The name comes from the provider's ID, not from a field of its own.
		attrs.add(text(Constants.Attr.CLOUD_NAME, ((NICloudServiceProviderID) csp.getID()).getCloudName()));
		attrs.add(text(Constants.Attr.CLOUD_TYPE, csp.getCloudType()));
		attrs.add(text(Constants.Attr.USER_NAME, csp.getUserName()));
		attrs.add(text(Constants.Attr.TENANT_NAME, csp.getTenantName()));
		attrs.add(text(Constants.Attr.ENDPOINT, csp.getEndpoint()));
		attrs.add(new McAttribute(Constants.Attr.ENCRYPTION_ID, 0, NItoMcConverter.fromInt(csp.getEncryptionID())));
		attrs.add(new McAttribute(Constants.Attr.NO_SSL, 0, NItoMcConverter.fromBoolean(csp.getNoSSLFlag())));
		// A null pair list writes two empty arrays. Otherwise both arrays have one entry per pair,
		// so toResource can match them by index.
		NIIPAddressPair[] pairs = (csp.getIPAddressPairs() == null) ? new NIIPAddressPair[0] : csp.getIPAddressPairs();
		CtDataType[] primary = new CtDataType[pairs.length];
		CtDataType[] alternate = new CtDataType[pairs.length];
		for (int i = 0; i < pairs.length; i++) {
			primary[i] = NItoMcConverter.fromString(pairs[i].getPrimaryIPAddress());
			alternate[i] = NItoMcConverter.fromString(pairs[i].getAlternateIPAddress());
		}
		attrs.add(new McAttribute(Constants.Attr.PRIMARY_IP_ADDRESSES, 0, new CtArray(primary)));
		attrs.add(new McAttribute(Constants.Attr.ALTERNATE_IP_ADDRESSES, 0, new CtArray(alternate)));
		attrs.add(text(Constants.Attr.CERTIFICATE_NAME, csp.getCertificateName()));
		attrs.add(text(Constants.Attr.ROOT_CERT_NAME, csp.getRootCertName()));
		attrs.add(text(Constants.Attr.INTERM_CERT_NAME, csp.getIntermediateCertName()));
		// Password and certificates are read only from the implementation class; any other
		// NICloudServiceProvider is created without those attributes.
		if (csp instanceof NICloudServiceProviderImpl) {
			NICloudServiceProviderImpl impl = (NICloudServiceProviderImpl) csp;
			attrs.add(text(Constants.Attr.PASSWORD, impl.getPasswd()));
			attrs.add(bytes(Constants.Attr.CERTIFICATE, impl.getCertificate()));
			attrs.add(bytes(Constants.Attr.ROOT_CERT, impl.getRootCertificate()));
			attrs.add(bytes(Constants.Attr.INTERM_CERT, impl.getIntermCertificate()));
		}
		return attrs.toArray(new McAttribute[attrs.size()]);
	}

	@Override
	public NIResourceID toResourceID(McAttribute[] attrs) throws NIServerException {
		// Reads the whole row again; a missing MTMS or name gives null text in the ID.
		Map<String, CtDataType> a = NIfromMcConverter.toAttributeMap(attrs);
		return new NICloudServiceProviderID(new NIESSID(NIfromMcConverter.toString(a.get(Constants.Attr.SFI_MTMS))),
				NIfromMcConverter.toString(a.get(Constants.Attr.CLOUD_NAME)));
	}

	private static McAttribute text(String name, String value) {
		// Null is written as empty text, so each of these attributes is present in the create
		// list.
		return new McAttribute(name, 0, NItoMcConverter.fromString((value == null) ? "" : value));
	}

	/** Certificate contents, base64 encoded. */
	private static McAttribute bytes(String name, byte[] value) {
		// Uses standard base64 with padding; null is written as empty text.
		return new McAttribute(name, 0, new CtString((value == null) ? "" : Base64.getEncoder().encodeToString(value)));
	}
}
