package com.ibm.storage.ess.ni.agent.common.convert.domain;

import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtArray;
import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtInt32;
import com.ibm.rsct.util.CtString;
import com.ibm.rsct.util.CtStructuredData;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIfromMcConverter;
import com.ibm.storage.ess.ni.application.resource.NIEKMServer;
import com.ibm.storage.ess.ni.application.resource.NIKeyServerProtocol;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIEKMServerID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NIEKMServerImpl;
import com.ibm.storage.ess.ni.security.common.NISecurityUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;

/**
 * Converts IBM.EssStoragePlex query results into EKM server resources and builds the parameter
 * data for the configureEKMPort and last-access actions. Single-resource conversion and selection
 * strings are not supported and return null.
 */
public class NIEKMServerConverter implements NIResourceConverter {

	/*=====================================================================
	 * Constants declaration and initialization 
	 *=====================================================================
	 */

	public static interface Constants {

		// The class name of this resource in the ISS storage plex server 
		public static final String CLASS_NAME = "IBM.EssStoragePlex";

		public static interface RsrcAct {

			// The action name for querying the EKM Server Config Info without any selection criteria
			public static final String QUERY_EKM_INFO = "queryEKMPort";

			// The name of the action in the ISS storage plex for configuring the EKM Key server connection
			public static final String CONFIGURE_EKM_PORT = "configureEKMPort";

			// Last successful access on ISS storage plex server (time when last sucessful action on ISSSP was executed)
			public static final String SET_LAST_ACCESS = "setLastSuccessfulAccess";
			
			// Last successful access on specific HMC
			public static final String SET_LAST_SUCCESSFUL_KM_ACCESS = "setLastSuccessfulKMAccess";
			
			// Last failed access on specific HMC
			public static final String SET_LAST_FAILED_KM_ACCESS = "setLastFailedKMAccess";
		}

		public static interface Attr {
			
			// Selection Criteria Start

			// Key Server attribute for retrieving the EKM Port ID
			public static final String EKM_PORT_ID = "EKM_Port_ID";

			// Key Server attribute for retrieving the IP address of the Key Server (EKM)
			public static final String EKM_IP_ADDRESS = "EKM_IP_Address";

			// Key Server attribute for retrieving the status of the EKM port
			public static final String EKM_PORT_STATUS = "EKM_Port_Status";

			// Key Server attribute for retrieving the priority of the EKM Port
			public static final String EKM_PORT_NUMBER = "EKM_Port_Number";

			// Key Server attribute for retrieving the port condition
			public static final String EKM_PORT_CONDITION = "EKM_Port_Condition";

			// Key Server attribute for retrieving the key server path status
			public static final String EKM_PATH_STATUS = "EKM_Path_Status";

			// Key Server attribute for retrieving time of last successful access to this EKM server
			public static final String EKM_LAST_SUCCESSFUL_ACCESS = "EKM_Last_Successful_Access";
			
			// Last successful access to this Key Server on HMC1
			public static final String EKM_LAST_SUCCESSFUL_ACCESS_ON_HMC1 = "KEY_Manager_Last_Successful_Access_HMC1";
			
			// Last successful access to this Key Server on HMC2
			public static final String EKM_LAST_SUCCESSFUL_ACCESS_ON_HMC2 = "KEY_Manager_Last_Successful_Access_HMC2";
			
			// Last failed access to this Key Server on HMC1
			public static final String EKM_LAST_FAILED_ACCESS_ON_HMC1 = "KEY_Manager_Last_Failed_Access_HMC1";
			
			// Last failed access to this Key Server on HMC2
			public static final String EKM_LAST_FAILED_ACCESS_ON_HMC2 = "KEY_Manager_Last_Failed_Access_HMC2";
			
			// Keyserver Manager protocol
			public static final String EKM_KEY_PROTOCOL = "EKM_Manager_Protocol";
			// Selection Criteria End
		}
	};

	private static final Logger logger = NILoggerFactory.getLogger(NIEKMServerConverter.class);

	// values to pass in the configureEKMPort action
	private static final String CONFIG_OPTION_VALUE_CONFIGURE = "Configure";
	private static final String CONFIG_OPTION_VALUE_DECONFIGURE = "Deconfigure";
	private static final String CONFIG_OPTION_VALUE_MODIFY = "Modify";
	private static final String CONFIG_OPTION_VALUE_MODIFY_EKM_PATH_STATUS = "ModifyPathStatus";

	private static final String PARAM_VALUE_PATH_STATUS_DEFAULT = "Normal";

	public static final int PORT_UNDEFINED = -1;

	// default values to pass in configuring an EKM port
	private static final String DEFAULT_IP = "";
	/**
	 * These fill the positions of the seven-field configureEKMPort parameter that an option does
	 * not change.
	 */
	private static final int DEFAULT_CONDITION = 0;
	private static final int DEFAULT_PATH_STATUS = 0;
	private static final int DEFAULT_PORT = 0;
	private static final String DEFAULT_KEY_PROTOCOL = "";

	
	/*=====================================================================
	 * Section Start: NIResourceConverter methods 
	 *=====================================================================
	 */

	@Override
	public NIResource toResource(McAttribute[] nullAttrs) throws NIServerException {
		// not used
		return null;
	}
	
	/**
	 * The storage plex reports all EKM servers in one row as parallel arrays, one element per
	 * server at the same index. The EKM_Port_ID array sets the count. When it is absent the result
	 * is an empty list. Every other array must be at least that long, or indexing throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public List toResources(McAttribute[] attrs) throws NIServerException {
		// Collect the attributes in a hashtable to make their retrieval easy and independent of their order.
		if (attrs == null)
		{
			logger.error("Attributes were null while querying the NIStoragePlex EKM info.");
			throw new NIServerException(1, "Attributes were null while querying the NIStoragePlex EKM info.");
		}
		
		// Hashtable rejects null keys and values, so an attribute with a null name or value throws
		// NullPointerException. For a repeated name the last one wins.
		Hashtable csAttr = new Hashtable();
		for (int i = 0; i < attrs.length; i++)
			csAttr.put(attrs[i].getName(), attrs[i].getValue());

		int[] ports = NIfromMcConverter.toIntegerArray((CtArray) csAttr.get(Constants.Attr.EKM_PORT_ID));
		String[] ips = NIfromMcConverter.toStringArray((CtArray) csAttr.get(Constants.Attr.EKM_IP_ADDRESS));
		int[] portStatuses = NIfromMcConverter.toIntegerArray((CtArray) csAttr.get(Constants.Attr.EKM_PORT_STATUS));
		// EKM_Port_Number carries the port priority, not a port ID, and it is passed as the
		// priority below.
		int[] portPriorities = NIfromMcConverter.toIntegerArray((CtArray) csAttr.get(Constants.Attr.EKM_PORT_NUMBER));
		int[] configurations = NIfromMcConverter.toIntegerArray((CtArray) csAttr.get(Constants.Attr.EKM_PORT_CONDITION));
		int[] pathStatuses = NIfromMcConverter.toIntegerArray((CtArray) csAttr.get(Constants.Attr.EKM_PATH_STATUS));
		String [] lastAccessDates = NIfromMcConverter.toStringArray((CtArray) csAttr.get(Constants.Attr.EKM_LAST_SUCCESSFUL_ACCESS));
		String [] lastAccessDatesHmc1 = NIfromMcConverter.toStringArray((CtArray) csAttr.get(Constants.Attr.EKM_LAST_SUCCESSFUL_ACCESS_ON_HMC1));
		String [] lastAccessDatesHmc2 = NIfromMcConverter.toStringArray((CtArray) csAttr.get(Constants.Attr.EKM_LAST_SUCCESSFUL_ACCESS_ON_HMC2));
		String [] lastFailedAccessDatesHmc1 = NIfromMcConverter.toStringArray((CtArray) csAttr.get(Constants.Attr.EKM_LAST_FAILED_ACCESS_ON_HMC1));
		String [] lastFailedAccessDatesHmc2 = NIfromMcConverter.toStringArray((CtArray) csAttr.get(Constants.Attr.EKM_LAST_FAILED_ACCESS_ON_HMC2));
		String [] protocols = NIfromMcConverter.toStringArray((CtArray) csAttr.get(Constants.Attr.EKM_KEY_PROTOCOL));

		// Create a list of EKMs
		int numOfConfiguredEKMs = ports != null?ports.length:0;
		List lNIEkms = new ArrayList(numOfConfiguredEKMs);
		Calendar lastAccessOnPlexDate = null;
		Calendar lastAccessOnHmc1 = null;
		Calendar lastAccessOnHmc2 = null;
		Calendar lastFailedAccessOnHmc1 = null;
		Calendar lastFailedAccessOnHmc2 = null;
		NIKeyServerProtocol protocol = NIKeyServerProtocol.IPP;
		for (int index = 0 ; index < numOfConfiguredEKMs; index++)
		{
			// Process Last Access Dates
			lastAccessOnPlexDate = NIfromMcConverter.stringToCalendar(lastAccessDates[index]);
			// Only the per-HMC dates get a placeholder when missing. The plex-wide last access
			// date stays null when stringToCalendar returns null.
			lastAccessOnHmc1 = convertNullToCalendar(NIfromMcConverter.stringToCalendar(lastAccessDatesHmc1[index]));
			lastAccessOnHmc2 = convertNullToCalendar(NIfromMcConverter.stringToCalendar(lastAccessDatesHmc2[index]));
			lastFailedAccessOnHmc1 = convertNullToCalendar(NIfromMcConverter.stringToCalendar(lastFailedAccessDatesHmc1[index]));
			lastFailedAccessOnHmc2 = convertNullToCalendar(NIfromMcConverter.stringToCalendar(lastFailedAccessDatesHmc2[index]));
			try {
				// valueOf throws on null or on any name that is not a constant of
				// NIKeyServerProtocol. Both cases fall back to IPP, so one unreadable entry never
				// fails the whole query. The protocol is reassigned on every pass, so no value
				// carries over from the previous server.
				protocol = NIKeyServerProtocol.valueOf(protocols[index]);
			}
			catch (Exception ex) {
				// fallback
				protocol = NIKeyServerProtocol.IPP;
			}
			
			// The constructor order differs from the read order above: priority, condition, port
			// status, then path status.
			lNIEkms.add(new NIEKMServerImpl(new NIEKMServerID(ports[index]), ips[index], portPriorities[index], configurations[index], 
				portStatuses[index], pathStatuses[index],
				lastAccessOnPlexDate, lastAccessOnHmc1, lastAccessOnHmc2, 
				lastFailedAccessOnHmc1, lastFailedAccessOnHmc2,
				protocol));
		}

		return lNIEkms;
	}
	
	/**
	 * Replaces a missing date with 1 January 1970 00:00:00 in the default time zone. A non-null
	 * date is returned unchanged as the same instance.
	 */
	private Calendar convertNullToCalendar(Calendar date)
	{
		if (date == null)
		{
			date = Calendar.getInstance();
			date.setTimeZone(TimeZone.getDefault());
			// Month 0 is January. The fields are local time, so the instant is offset from the
			// epoch by the zone; in UTC+1 it is one hour before it. set() leaves milliseconds
			// untouched, so they keep the value from the current time.
			date.set(1970, 0, 1, 0, 0, 0);
		}
		return date;
	}

	@Override
	public String toSelectString(NIResourceID nullId) throws NIServerException {
		// not used
		return null;
	}
	/*=====================================================================
	 * End Section: NIResourceConverter methods 
	 *=====================================================================
	 */

	/*=====================================================================
	 * Start: methods for configureEKMPort action
	 * 
	 *=====================================================================
	 */

	/**
	 * Operations create a ParamGrp that is sent when calling the configureEKMPort operations in the ISS storage plex server.
	 * 
	 * This is used for either configuring a new EKM server, deconfiguring an EKM server, or modifying an EKM server.
	 */

	public CtStructuredData toConfigureEkmPortAction(NIEKMServer server) {
		// All configureEKMPort variants send the same seven fields in this order: option, IP, EKM
		// number, port priority, condition, path status, protocol. Here every field comes from the
		// server except path status, which is derived from the condition. Condition 2 sends 30,
		// and any other condition, such as 0 or 1, sends 40.
		return new CtStructuredData(new CtDataType[] {
				new CtString(CONFIG_OPTION_VALUE_CONFIGURE),
				new CtString(server.getIP()),
				new CtInt32(((NIEKMServerID)server.getID()).getEKMNumber()),
				new CtInt32(server.getPort()),
				new CtInt32(server.getCondition()),
				new CtInt32((server.getCondition() == 2 ? 30 : 40)),
				new CtString(server.getKeyProtocol().name())
		});
	}

	/**
	 * Only the EKM number identifies what to remove. Every other position carries its default, so
	 * the field layout stays the same.
	 */
	public CtStructuredData toDeconfigureEkmPortAction(NIEKMServerID ekmId)
	{
		return new CtStructuredData(new CtDataType[] {
			new CtString(CONFIG_OPTION_VALUE_DECONFIGURE),
			new CtString(DEFAULT_IP),
			new CtInt32(ekmId.getEKMNumber()),
			new CtInt32(DEFAULT_PORT),
			new CtInt32(DEFAULT_CONDITION),
			new CtInt32(DEFAULT_PATH_STATUS),
			new CtString(DEFAULT_KEY_PROTOCOL)
		});
	}

	/**
	 * Changes only the condition of the EKM with this number. Path status is sent as the default
	 * 0, not derived from the condition as in a configure.
	 */
	public CtStructuredData toModifyEkmPortAction(NIEKMServer server) {
		return new CtStructuredData(new CtDataType[] {
				new CtString(CONFIG_OPTION_VALUE_MODIFY),
				new CtString(DEFAULT_IP), // no modifications to the IP
				new CtInt32(((NIEKMServerID)server.getID()).getEKMNumber()),
				new CtInt32(DEFAULT_PORT), // no modifications to the port priority
				new CtInt32(server.getCondition()),
				new CtInt32(DEFAULT_PATH_STATUS),
				new CtString(DEFAULT_KEY_PROTOCOL) // no modifications to the key protocol
		});
	}
	
	/**
	 * Sends only the path summary status. The condition position carries the default 0.
	 */
	public CtStructuredData toModifyEkmPathStatusAction(NIEKMServer server) {
		// different tags for modifying the path status
		// configuration tag
		return new CtStructuredData(new CtDataType[] {
				new CtString(CONFIG_OPTION_VALUE_MODIFY_EKM_PATH_STATUS),
				new CtString(DEFAULT_IP),
				new CtInt32(((NIEKMServerID)server.getID()).getEKMNumber()),
				new CtInt32(DEFAULT_PORT),
				new CtInt32(DEFAULT_CONDITION),
				new CtInt32(server.getPathSummaryStatus()),
				new CtString(DEFAULT_KEY_PROTOCOL)
		});
	}
	

	/*=====================================================================
	 * End: methods for configureEKMPort action
	 * 
	 *=====================================================================
	 */

	/*=====================================================================
	 * Start: methods for setLastSucessfulAccess
	 *=====================================================================
	 */		
	public CtStructuredData toModifyEkmLastAccessAction(NIEKMServer server)
	{
		// Sends two fields only, the EKM number and the last successful access date. There is no
		// HMC number, unlike the per-HMC variants below.
		return new CtStructuredData(new CtDataType[] {
			new CtInt32(((NIEKMServerID)server.getID()).getEKMNumber()),
			new CtString(NIfromMcConverter.calendarToString(server.getLastSuccessfulAccessDate()))
		});
	}
	
	/**
	 * Adds the HMC number from NISecurityUtil.getHMC() as a third field, so the date is recorded
	 * against the HMC that getHMC() reports.
	 */
	public CtStructuredData toModifyEkmLastSuccessfulAccessAction(NIEKMServer server)
	{
		return new CtStructuredData(new CtDataType[] {
				new CtInt32(((NIEKMServerID)server.getID()).getEKMNumber()),
				new CtString(NIfromMcConverter.calendarToString(server.getLastSuccessfulAccessDate())),
				new CtInt32(NISecurityUtil.getHMC())
		});	
	}
	
	/**
	 * Sends the HMC1 failed date when getHMC() returns 1 and the HMC2 date for any other value.
	 * getHMC() is called again for the third field, so both calls must return the same value.
	 */
	public CtStructuredData toModifyEkmLastFailedAccessAction(NIEKMServer server)
	{
		return new CtStructuredData(new CtDataType[] {
				new CtInt32(((NIEKMServerID)server.getID()).getEKMNumber()),
				new CtString(NIfromMcConverter.calendarToString(NISecurityUtil.getHMC() == 1 
						? server.getLastFailedAccessDateOnHMC1() : server.getLastFailedAccessDateOnHMC2())),
				new CtInt32(NISecurityUtil.getHMC())
		});	
	}
	
	/*=====================================================================
	 * End: methods for setLastSucessfulAccess
	 *=====================================================================
	 */
}
