/*
 * Translates between the NI model of a storage facility image and the RMC attribute and action
 * structures of the resource class named in Constants. Outgoing data is built as McAttribute
 * arrays for modification, as select strings for queries, and as positional CtStructuredData
 * argument lists for actions. Incoming attributes are turned into an NIESSImpl by toResource,
 * while action responses go through convertQueryAction, which routes them by action name to a
 * private parser. Each response parser reads the first structure of the first response and gives
 * each element its meaning by position, so the element order of a response is the contract. The
 * class has no instance fields, so its results depend only on the arguments and the static
 * constants.
 */
package com.ibm.storage.ess.ni.agent.common.convert.domain;

import com.ibm.rsct.rmcjni.McActionRsp;
import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtArray;
import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtInt32;
import com.ibm.rsct.util.CtString;
import com.ibm.rsct.util.CtStructuredData;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceModificationConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceQueryActionConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIfromMcConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NItoMcConverter;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NIEncryptionGroup;
import com.ibm.storage.ess.ni.application.resource.NIEncyptionGroupCertType;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.application.results.NIDRKResult;
import com.ibm.storage.ess.ni.application.results.NILICFeatureKeyDescriptor;
import com.ibm.storage.ess.ni.application.results.NIQueryEncryptionGroupsResult;
import com.ibm.storage.ess.ni.application.results.NIQueryLICFeatureKeysResult;
import com.ibm.storage.ess.ni.application.results.NIQueryRsControlsResult;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.converters.NIMiscConverter;
import com.ibm.storage.ess.ni.converters.NIOptionConverter;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIEKMServerID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.NIEncryptionGroupCertificateUpdate;
import com.ibm.storage.ess.ni.option.NIEncryptionGroupOption;
import com.ibm.storage.ess.ni.option.config.NIESSState;
import com.ibm.storage.ess.ni.resource.NIESSImpl;
import com.ibm.storage.ess.ni.resource.NIEncryptionGroupImpl;
import com.ibm.storage.ess.ni.resource.NISoftwarePIDImpl;
import com.ibm.storage.ess.ni.results.NIDRKResultImpl;
import com.ibm.storage.ess.ni.results.NIDeviceCertificateResultImpl;
import com.ibm.storage.ess.ni.results.NILICFeatureKeyDescriptorImpl;
import com.ibm.storage.ess.ni.results.NIQueryEncryptionGroupsResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryLICFeatureKeysResultImpl;
import com.ibm.storage.ess.ni.util.NIMtmsParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Implements the resource, modification and query-action converter interfaces for one RMC class;
 * with no fields, each method works only from its arguments, the static constants and the shared
 * logger.
 */
public class NIESSConverter implements NIResourceConverter,
		NIResourceModificationConverter, NIResourceQueryActionConverter {

	/**
	 * Shared by every instance and by the static extractSoftwarePIDs, which reports date-parse
	 * failures through it.
	 */
	public static final  Logger logger = NILoggerFactory.getLogger(NIESSConverter.class);
	
	/**
	 * String names used on the RMC side; toResource looks attributes up by these exact strings, so
	 * a misspelled name makes the Hashtable lookup return null instead of raising an error.
	 */
	public interface Constants {
		public static final String CLASS_NAME = "IBM.EssStorageFacilityImage";
		
		public interface ER_CONTROLS_ENTRIES {
			public static final String ER_ENABLE_TSE = "erEnableTSE";
		}
		
		/**
		 * Action names; convertQueryAction compares incoming names against seven of them with
		 * equals, so matching is exact and case-sensitive.
		 */
		public interface RsrcAct {
			public static final String INSTALL_LIC_FEATURE_KEY = "installLICFeatureKey";
			public static final String QUERY_LIC_FEATURE_KEYS = "queryLICFeatureKeys";
			public static final String QUERY_ENCRYPTION_GROUPS = "queryEncryptionGroups";
			public static final String CREATE_ENCRYPTION_GROUP = "createEncryptionGroup";
			public static final String DELETE_ENCRYPTION_GROUP = "deleteEncryptionGroup";
			public static final String RELABEL_ENCRYPTION_GROUP = "relabelEncryptionGroup";
			public static final String EXPORT_DEVICE_CERTIFICATE = "exportDeviceCertificate";
			public static final String DELETE_KEYSERVER_CERTIFICATE = "deleteKeyServerCertificate";
			public static final String CONFIGURE_ENCRYPTION_DRK = "configureEncryptionDrk";
			public static final String VERIFY_ENCRYPTION_DRK = "verifyEncryptionDrk";
			public static final String REQUEST_REKEY_ENCRYPTION_DRK = "requestRekeyEncryptionDrk";
			public static final String CANCEL_ENCRYPTION_DRK = "cancelEncryptionDrk";
			public static final String AUTHENTICATE_ENCRYPTION_DRK = "inputEncryptionDrkAuthenticationOnly";
			public static final String INPUT_ENCRYPTION_DRK = "inputEncryptionDrkForRecovery";
			public static final String DECONFIGURE_ENCRYPTION_DRK = "deconfigureEncryptionDrk";
			public static final String AUTHORIZE_ENCRYPTION_DRK = "authorizeEncryptionDrk";
			public static final String DISABLE_ENCRYPTION_DRK = "disableEncryptionDrk";
			public static final String ENABLE_ENCRYPTION_DRK = "enableEncryptionDrk";
			public static final String UPDATE_RS_CONTROLS = "updateRsControls";
			public static final String GET_RS_CONTROL = "getRsControls";
			public static final String GET_ER_CONTROL = "queryERControls";
		}
		
		/**
		 * Entry names sent as the first field of the two-field structures built by the toSet
		 * methods, followed by the RAS-side integer value.
		 */
		public interface RS_CONTROLS_ENTRIES {
			public static final String SMT_ENABLEMENT = "rsAutoDataRelocation";
			public static final String SMT_MONITOR_ENABLEMENT = "rsAutoDataRelocationMonitorAll";
			public static final String IO_PRIORITY_MANAGER_MODE = "rsIOPriorityManagerMode";
			public static final String TRITON_MODE = "rsETCooperativeCaching";
			public static final String ET_MIRROR_COORDINATION_MODE = "rsETMirrorCoordination";
			public static final String HOST_PRECHECK_ENABLED = "rsAllowHostPreCheck";
			public static final String SSD_RAID10_SWITCH = "rsSsdRaid10Array";
			public static final String NL_RAID10_SWITCH = "rsNearlineRaid10Array";
			public static final String SSD_RAID6_SWITCH = "rsSsdRaid6Array";
			public static final String ET_SPACE_RESERVATION_MODE = "rsETSpaceReservation";
			public static final String ET_ALLOCATION_ORDER = "rsETAllocationOrder";
			public static final String RAID5_ARRAY_LARGE_CAP = "rsRaid5ArrayLargeCapacity";
		}
		
		/**
		 * Integer positions for individual rs controls; INDEX_LAST has to name the largest of
		 * them, which among the values listed here is 35.
		 */
		public interface RS_CONTROLS_INDEXES {
			public static final int INDEX_HOST_PRECHECK_ENABLED = 17;
			public static final int INDEX_SMT_MODE = 18;
			public static final int INDEX_SMT_MONITOR_MODE = 19;
			public static final int INDEX_IO_PRIORITY_MANAGEMENT_MODE = 24;
			public static final int INDEX_TRITON_MODE = 32;
			public static final int INDEX_ET_MIRROR_COORDINATION_MODE = 33;
			public static final int INDEX_SSD_RAID10_ARRAY_SWITCH = 30;
			public static final int INDEX_NEARLINE_RAID10_ARRAY_SWITCH = 31;
			public static final int INDEX_SSD_RAID6_ARRAY_SWITCH = 35;
			// Keep INDEX_LAST up-to-date
			public static final int INDEX_LAST = INDEX_SSD_RAID6_ARRAY_SWITCH;
		}
		
		/**
		 * Attribute names read by toResource and written by toMcAttributes_forModify; SFI_MTMS,
		 * SF_MTMS and SFI also head the three select strings.
		 */
		public interface Attr {
			public static final String SF_MTMS = "storageFacilityMTMS";
			public static final String SFI = "storageFacilityImage";
			public static final String SFI_MTMS = "storageFacilityImageMTMS";
			public static final String SFI_USER_NAME = "storageFacilityImageUserName";
			public static final String SFI_WWNN = "storageFacilityImageWWNN";
			public static final String USER_DESCRIPTION = "userDescription";
			public static final String ESS_NET_COPY_SERVICES_ENABLED = "essNetCopyServicesEnabled";
			public static final String LIMIT_ESS_NET_COPY_SERVICES = "limitESSNetCopyServices";
			public static final String ESS_NET_COPY_SERVICES_VOLUME_GROUP = "essNetCopyServicesVolumeGroup";
			public static final String REQUESTED_STATE = "requestedState";
			public static final String IMAGE_PROCESSOR_MEMORY = "imageProcessorMemory";
			public static final String IMAGE_NVS_MEMORY = "imageNvsMemory";
			public static final String IMAGE_CACHE_MEMORY = "imageCacheMemory";
			public static final String AS400SN = "As400SN";
			public static final String BUNDLE_VERSION = "cdaCommittedBundleVrmf";
			public static final String NUM_ENCRYPTION_GROUPS_SUPPORTED = "numEncryptionGroupsSupported";
			public static final String ENCRYPTION_GROUPS_STATES = "encryptionGroupsStates";
			public static final String RS_CONTROLS = "rsControls";
			public static final String LAST_SUCCESS_PKR = "encryptionGroupsLastSuccessfulPKR";
			public static final String LAST_FAILURE_PKR = "encryptionGroupsLastFailedPKR";
			public static final String STATE = "state";
			public static final String PID_TYPE_MCH = "pidMCH";
			public static final String PID_TYPE_MCZS = "pidMCZS";
			public static final String PID_TYPE_MCBC = "pidMCBC";
			public static final String PID_TYPE_MCBCA = "pidMCBCA";
		}
	}
	
	/**
	 * Word width used by valueOfBits to turn a bit number, counted from the most significant end,
	 * into a right-shift distance.
	 */
	private static final int BITS_PER_INTEGER = 32;
	
	// Constants for bit ranges for encoding the LIC feature enablement value
	private static final int LIC_STORAGE_TYPE_FIRST_BIT = 0;
	/**
	 * Storage type takes bits 0-1, scale bits 2-5 and range bits 6-15, together filling exactly 16
	 * bits, which is why each enablement value is shifted left by 16 before these windows are
	 * read.
	 */
	private static final int LIC_STORAGE_TYPE_LAST_BIT = 1;
	private static final int LIC_SCALE_FIRST_BIT = 2; // LIC_SCALE is an exponent: 2^(5*x)
	private static final int LIC_SCALE_LAST_BIT = 5;
	private static final int LIC_RANGE_FIRST_BIT = 6;
	private static final int LIC_RANGE_LAST_BIT = 15;
	private static final int LIC_KEY_FIELD_LEN = 4; // The number of characters in a field of a formatted LIC feature key
	
	// Value used for RS controls that were not received
	private static final int RS_CONTROLS_UNSUPPORTED = 0;

	// NV smart tiering controls
	public static final int RS_MIGRATE_DISABLED            = 0;
	/**
	 * RAS-side migration codes; toSetSmartTierEnablement maps NI values 1, 2 and 3 onto 0, 1 and 2
	 * in that order.
	 */
	public static final int RS_MIGRATE_ENABLED_HYBRID      = 1;
	public static final int RS_MIGRATE_ENABLED_ALL         = 2;

	/**
	 * Monitoring codes put disabled last at 2, whereas the migration codes put it first at 0;
	 * toSetSmartTierMonitoringEnablement maps NI value 3 to RS_MONITOR_DISABLED.
	 */
	public static final int RS_MONITOR_HYBRID_VOLUMES      = 0;
	public static final int RS_MONITOR_ALL_VOLUMES         = 1;
	public static final int RS_MONITOR_DISABLED            = 2;
	
	// NV IO Priority management controls
	public static final int RS_IO_PRIORITY_MANAGEMENT_DISABLED                    = 0;
	/**
	 * RAS-side IO priority codes 0 to 4; translating NI values into them is left to
	 * NIMiscConverter.toRsIoPriorityManagementMode.
	 */
	public static final int RS_IO_PRIORITY_MANAGEMENT_MONITORED                   = 1;
	public static final int RS_IO_PRIORITY_MANAGEMENT_MONITORED_WITH_SNMP         = 2;
	public static final int RS_IO_PRIORITY_MANAGEMENT_MANAGED                     = 3;
	public static final int RS_IO_PRIORITY_MANAGEMENT_MANAGED_WITH_SNMP           = 4;
	
	// NV Triton Setting Values
	public static final int RS_TRITON_DISABLED = 0;
	public static final int RS_TRITON_ENABLED  = 1;
	
	// NV Mirror Coordination Setting Values
	public static final int RS_MIRROR_COORDINATION_DISABLED = 0;
	public static final int RS_MIRROR_COORDINATION_ENABLED  = 1;

	// NV SSD RAID10 Array Switch Setting Values
	public static final int RS_SSD_RAID10_ARRAY_SWITCH_DISABLED = 0;
	public static final int RS_SSD_RAID10_ARRAY_SWITCH_ENABLED  = 1;
	
	// NV Nearline RAID10 Array Switch Setting Values
	public static final int RS_NEARLINE_RAID10_ARRAY_SWITCH_DISABLED = 0;
	public static final int RS_NEARLINE_RAID10_ARRAY_SWITCH_ENABLED  = 1;
	
	// NV SSD RAID6 Array Switch Setting Values
	public static final int RS_SSD_RAID6_ARRAY_SWITCH_DISABLED = 0;
	public static final int RS_SSD_RAID6_ARRAY_SWITCH_ENABLED  = 1;

	// NV Easy-Tier Space Reservation Setting Values
	public static final int RS_ET_SPACE_RESERVATION_DISABLED = 0;
	public static final int RS_ET_SPACE_RESERVATION_ENABLED  = 1;
	
	// NV Easy-Tier Allocation Order Values
	public static final int RS_ET_ALLOCATION_ORDER_HIGH_UTILIZATION  = 0;
	public static final int RS_ET_ALLOCATION_ORDER_HIGH_PERFORMANCE  = 1;
	
	// NV RAID5 Array Large Capacity Setting Values
	public static final int RS_RAID5_ARRAY_LARGE_CAP_DISABLED = 0;
	public static final int RS_RAID5_ARRAY_LARGE_CAP_ENABLED  = 1;
	
	// Number of bytes in one terabyte
	private static final long BYTES_PER_TERABYTE = 1000000000000L;
	
	/**
	 * Separator between four-character groups of a LIC key; formatLicString inserts it for display
	 * and stripLicString removes every occurrence before a key is sent.
	 */
	private static final String LIC_KEY_DELIMITER = "-";
	
	/**
	 * Group ID attached to each device-certificate result built by fromExportCertificateAction,
	 * whichever group the export was issued for.
	 */
	public static final int DEFAULT_ENCRYPTION_GROUP_ID = 1;
	
	/**
	 * Builds the seven writable attributes from the image; any resource that is not an NIESS makes
	 * the cast throw ClassCastException. Read-only values such as WWNN, MTMS, memory sizes and
	 * current state are not sent.
	 */
	@Override
	public McAttribute[] toMcAttributes_forModify(NIResource resource) throws NIServerException {

		NIESS essImage = (NIESS)resource;

		return new McAttribute[] {
				new McAttribute(Constants.Attr.SFI_USER_NAME, 0,
						NItoMcConverter.fromString(essImage.getUserName())),
				new McAttribute(Constants.Attr.USER_DESCRIPTION, 0,
						NItoMcConverter.fromString(essImage.getUserDescription())),
				new McAttribute(Constants.Attr.ESS_NET_COPY_SERVICES_ENABLED, 0,
						NItoMcConverter.fromBoolean(essImage.isEssNetCSEnabled())),
				new McAttribute(Constants.Attr.LIMIT_ESS_NET_COPY_SERVICES, 0,
						NItoMcConverter.fromBoolean(essImage.isLimitEssNetCS())),
				new McAttribute(Constants.Attr.ESS_NET_COPY_SERVICES_VOLUME_GROUP, 
						0, NItoMcConverter.fromVolumeGroupID(essImage.getAllowedEssNetCS())),
				new McAttribute(Constants.Attr.REQUESTED_STATE, 0,
						NItoMcConverter.fromESSState(essImage.getRequestedState())),
				new McAttribute(Constants.Attr.AS400SN, 0,
						NItoMcConverter.fromString(essImage.getiSeriesSerialNumber()))
		};
	}


	/**
	 * Builds an NIESSImpl from a query result: attributes are first indexed by name, then each
	 * field is looked up and converted. The identity comes from the MTMS together with the hex
	 * WWNN, and the model is parsed out of that same MTMS string.
	 */
	@Override
	public NIResource toResource(McAttribute[] mcAttributes) throws NIServerException {

		// Only a null array is rejected here; an empty array passes, and every lookup below then
		// finds no value.
		if(mcAttributes == null) {
			logger.error("Attributes were null while querying the NIStorageFacilityImage.");
			throw new NIServerException(1,
					"Attributes were null while querying the NIStorageFacilityImage.");
		}

		// Entries whose name or value is null are dropped; if a name repeats, Hashtable.put keeps
		// the value that came last.
		Hashtable attributes = new Hashtable();

		for(int i = 0; i < mcAttributes.length; i++) {
			if(null != mcAttributes[i].getName() && null != mcAttributes[i].getValue()){
				attributes.put(mcAttributes[i].getName(),mcAttributes[i].getValue());
			}
		}

		// The WWNN arrives as a hex string and becomes a long; paired with the MTMS it forms the
		// NIESSID on which child IDs such as the volume group ID are built.
		long wwnn = NIfromMcConverter.toLongfromHexString(((CtDataType)attributes.get(Constants.Attr.SFI_WWNN)));
		String mtms = NIfromMcConverter.toString(((CtDataType)attributes.get(Constants.Attr.SFI_MTMS)));
		String essModel = (new NIMtmsParser(mtms)).getModel();
		NIESSID id = new NIESSID(mtms, wwnn);	

		String userName = NIfromMcConverter.toString(((CtDataType)attributes.get(Constants.Attr.SFI_USER_NAME)));
		String userDesc = NIfromMcConverter.toString(((CtDataType)attributes.get(Constants.Attr.USER_DESCRIPTION)));
		boolean enableEssNetCS = NIfromMcConverter.toBoolean(((CtDataType)attributes.get(Constants.Attr.ESS_NET_COPY_SERVICES_ENABLED)));
		boolean limitEssNetCS = NIfromMcConverter.toBoolean(((CtDataType)attributes.get(Constants.Attr.LIMIT_ESS_NET_COPY_SERVICES)));
		int essNetCSVGId = NIfromMcConverter.toInteger(((CtDataType)attributes.get(Constants.Attr.ESS_NET_COPY_SERVICES_VOLUME_GROUP)));
		NIVolumeGroupID volumeGroupID = null;
		// A value of -1 means no copy-services volume group is set and leaves volumeGroupID null;
		// every other value, 0 included, creates an ID under this image.
		if(essNetCSVGId != -1){
			volumeGroupID = new NIVolumeGroupID(id, essNetCSVGId);
		}
		
		// Requested and current state both arrive as integers and are mapped to NIESSState by the
		// same NIOptionConverter call.
		NIESSState requestedState = NIOptionConverter.toNIESSState(NIfromMcConverter.toInteger(((CtDataType)attributes.get(Constants.Attr.REQUESTED_STATE))));
		NIESSState state = NIOptionConverter.toNIESSState(NIfromMcConverter.toInteger(((CtDataType)attributes.get(Constants.Attr.STATE))));
		int nvsMemory = NIfromMcConverter.toInteger(((CtDataType)attributes.get(Constants.Attr.IMAGE_NVS_MEMORY)));
		int processorMemory = NIfromMcConverter.toInteger(((CtDataType)attributes.get(Constants.Attr.IMAGE_PROCESSOR_MEMORY)));
		int cacheMemory = NIfromMcConverter.toInteger(((CtDataType)attributes.get(Constants.Attr.IMAGE_CACHE_MEMORY)));
		String iSeriesSN = NIfromMcConverter.toString(((CtDataType)attributes.get(Constants.Attr.AS400SN)));
		int numOfEncryptionGroupsSupported = NIfromMcConverter.toInteger(((CtDataType)attributes.get(Constants.Attr.NUM_ENCRYPTION_GROUPS_SUPPORTED)));
		// Array-valued attributes are cast to CtArray; if one came back as a scalar type the cast
		// throws ClassCastException.
		int[] encryptionGroupStates = NIfromMcConverter.toIntegerArray(((CtArray)attributes.get(Constants.Attr.ENCRYPTION_GROUPS_STATES)));
		String bundleVersion = NIfromMcConverter.toString(((CtDataType)attributes.get(Constants.Attr.BUNDLE_VERSION)));

		// Each entry is one comma-separated string per encryption group;
		// parseEncryptionGroupsLastPKR splits them into rows when the resource is built.
		String[] encryptionLastSuccessPKRs = NIfromMcConverter.toStringArray(((CtArray)attributes.get(Constants.Attr.LAST_SUCCESS_PKR)));
		String[] encryptionLastFailPKRs = NIfromMcConverter.toStringArray(((CtArray)attributes.get(Constants.Attr.LAST_FAILURE_PKR)));
		
		// RS controls are not read from the attributes: the resource is always built with support
		// set to false and every control mode set to 0.
		boolean rsControlsSupported=false;
		int smtMode=0;
		int smtMonitorMode=0;
		int ioPriorityManagerMode=0;
		int tritonMode=0;
		int etMirrorCoordinationMode=0;
		int ssdRaid10ArraySwitch=0;
		int nlRaid10ArraySwitch=0;
		int ssdRaid6ArraySwitch=0;

		// Each software PID attribute is a string array; extractSoftwarePIDs later accepts a type
		// only if its array has exactly six entries.
		String[] mchAttributes = NIfromMcConverter.toStringArray(((CtArray)attributes.get(Constants.Attr.PID_TYPE_MCH)));
		String[] mczsAttributes = NIfromMcConverter.toStringArray(((CtArray)attributes.get(Constants.Attr.PID_TYPE_MCZS)));
		String[] mcbcAttributes = NIfromMcConverter.toStringArray(((CtArray)attributes.get(Constants.Attr.PID_TYPE_MCBC)));
		String[] mcbcaAttributes = NIfromMcConverter.toStringArray(((CtArray)attributes.get(Constants.Attr.PID_TYPE_MCBCA)));

		// Arguments are positional and many are ints, so swapping two of them, for example
		// nvsMemory and cacheMemory, still compiles; keep this order aligned with the NIESSImpl
		// constructor.
		return new NIESSImpl(	
				id, 
				userName, 
				userDesc, 
				limitEssNetCS,
				enableEssNetCS,
				volumeGroupID,
				requestedState,
				state,
				essModel,
				nvsMemory,
				cacheMemory,
				processorMemory,
				numOfEncryptionGroupsSupported, 
				encryptionGroupStates, 
				rsControlsSupported,
				smtMode,
				smtMonitorMode, 
				ioPriorityManagerMode,
				tritonMode,
				etMirrorCoordinationMode,
				bundleVersion, 
				ssdRaid10ArraySwitch,
				nlRaid10ArraySwitch,
				ssdRaid6ArraySwitch,
				parseEncryptionGroupsLastPKR(encryptionLastSuccessPKRs),
				parseEncryptionGroupsLastPKR(encryptionLastFailPKRs),
				iSeriesSN,
				0,
				0,
				mchAttributes,
				mczsAttributes,
				mcbcAttributes,
				mcbcaAttributes,
				0);
	}
	
	/**
	 * Turns the four PID string arrays of an image into NISoftwarePIDImpl objects, at most one per
	 * type, in the order MCH, MCZS, MCBC, MCBCA. A type is skipped when its array is null, empty
	 * or not exactly six long, or when its serial number is blank; a null image yields an empty
	 * list.
	 */
	public static List extractSoftwarePIDs(NIESS resource){
		
		if(resource == null ){
			return new ArrayList();
		}
		
		List pids = new ArrayList();
		
		// Index i selects the PID type; the switch pairs each getter with the label stored on the
		// resulting PID.
		for(int i = 0; i < 4; i++){	
			
			String[] mPID = null;
			String pidType = "";
			switch(i){
				case 0:
					mPID = resource.getMCHAttributes();
					pidType = "MCH";
					break;
				case 1:		
					mPID = resource.getMCZSAttributes();
					pidType = "MCZS";
					break;
				case 2:
					mPID = resource.getMCBCAttributes();
					pidType = "MCBC";
					break;
				case 3:
					mPID = resource.getMCBCAAttributes();
					pidType = "MCBCA";
					break;
				default:	
					break;
			}
			if(mPID == null || mPID.length <= 0){
				continue;
			}
			
			String pidCode = "";	
			String pidLevel = "";	
			String pidSerialNumber = "";	
			String pidModel = "";	
			String pidInstallDate_str = "";	
			String pidExpireDate_str = "";		
			// Both calendars start at the current time; a successful parse overwrites that time
			// and a failed one replaces the calendar with null.
			Calendar pidExpireDate = Calendar.getInstance();
			Calendar pidInstallDate = Calendar.getInstance();
			
			// A PID is described by exactly 6 attributes
			if (mPID == null || mPID.length != 6 ) {
				continue;
			}
		
			for (int j = 0; j < 6; j++) {
				// Fields are positional: code, level, serial, model, install date, expire date;
				// the literal N/A marks an absent field and is turned into an empty string here.
				String tmpStr = "N/A".equals(mPID[j]) ? "" : mPID[j];
		
				switch (j) {
				case 0:
					pidCode = tmpStr;
					break;
				case 1:
					pidLevel = tmpStr;
					break;
				case 2:
					pidSerialNumber = tmpStr;
					break;
				case 3:
					pidModel = tmpStr;
					break;
				case 4:
					pidInstallDate_str = tmpStr;
					break;
				case 5:
					pidExpireDate_str = tmpStr;
					break;
				default:
					break;
				}
			}
			
			
			// Because N/A was already mapped to an empty string, an absent date reaches the parser
			// as empty, fails, is logged, and leaves the date null.
			if(pidExpireDate_str == null || pidExpireDate_str.trim().equals("N/A")){
				pidExpireDate=null;
			}else{
			
				try{
					// Pattern yyyyMMdd with no time zone set, so the date is read as midnight in
					// the JVM default zone.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
					java.util.Date ddd;
					ddd = sdf.parse(pidExpireDate_str);
					pidExpireDate.setTime(ddd);
					
				}catch(Exception e){
					logger.error("Parse pid expire date hit error, pidExpireDate is " + pidExpireDate_str);
					pidExpireDate=null;
				}	
			}
			
			if(pidInstallDate_str == null || pidInstallDate_str.trim().equals("N/A")){
				pidInstallDate=null;
			}else{
			
				try{
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
					java.util.Date ddd;
					ddd = sdf.parse(pidInstallDate_str);
					pidInstallDate.setTime(ddd);
					
				}catch(Exception e){
					logger.error("Parse pid install date hit error, pidInstallDate is " + pidInstallDate_str);
					pidInstallDate=null;
				}	
			}
						
			// The serial is the one required field; a PID without it is dropped even when its
			// dates parsed.
			if(pidSerialNumber == null || pidSerialNumber.trim().isEmpty() || pidSerialNumber.trim().equals("N/A")){
				continue;
			}			
					
			NISoftwarePIDImpl p = new NISoftwarePIDImpl(
					resource.getID(),
					pidType,
					pidCode,
					pidLevel,
					pidSerialNumber,
					pidModel,
					pidInstallDate,
					pidExpireDate);
			pids.add(p);
		}		
		return pids;
	}

	/**
	 * @param encryptionGroupsLastPKR -- array[groups] of string list of PKR separated by comma
	 * 
	 * @return String[][] encryptionGroupsLastPKR -- array[groups] of array[PKR] of string
	 */
	private String[][] parseEncryptionGroupsLastPKR(String[] encryptionGroupsLastPKR){
		// Null input gives null and a null group entry gives a null row. String.split drops
		// trailing empty pieces, so "A,B," yields [A, B], while an empty string yields one row
		// holding a single empty string.
		String[][] ret = null;
		
		if(encryptionGroupsLastPKR != null){
			ret = new String[encryptionGroupsLastPKR.length][];
			for(int i = 0; i < encryptionGroupsLastPKR.length; i++){
				String[] lastPKRs = null;
				if(encryptionGroupsLastPKR[i] != null){
					lastPKRs = encryptionGroupsLastPKR[i].split(",");
				}
				ret[i] = lastPKRs;
			}
		}
		
		return ret;
	}
	

	@Override
	public String toSelectString(NIResourceID id) throws NIServerException {
		// Reparses the ID's string form so that the RAS form of the MTMS, not the NI form, is
		// quoted into the expression storageFacilityImageMTMS=?"...".
		NIMtmsParser parsedMtms = new NIMtmsParser(id.toString());
		StringBuffer selectString = new StringBuffer();

		selectString.append( Constants.Attr.SFI_MTMS );
		selectString.append( "=?" );
		selectString.append( "\"" );
		selectString.append( parsedMtms.getRASString() );
		selectString.append( "\"" );

		return selectString.toString();
	}

	/**
	 * Same expression shape as toSelectString, but matched against the storage facility MTMS
	 * attribute instead of the image MTMS.
	 */
	public String toSelectStringWithSF( NIStorageFacilityID id) throws NIServerException {
		NIMtmsParser parsedMtms = new NIMtmsParser(id.toString());
		StringBuffer selectString = new StringBuffer();

		selectString.append( Constants.Attr.SF_MTMS );
		selectString.append( "=?" );
		selectString.append( "\"" );
		selectString.append( parsedMtms.getRASString() );
		selectString.append( "\"" );

		return selectString.toString();
	}
	
	/**
	 * Compares the image number with == and appends it without quotes, unlike the two MTMS
	 * expressions above.
	 */
	public String toSelectStringWithESSID( NIESSID essID) throws NIServerException {
		final StringBuffer selectString = new StringBuffer();
		selectString.append(Constants.Attr.SFI);
		selectString.append("==");
		selectString.append(essID.getImageNumber());
		return selectString.toString();
	}
	

	/**
	 * Dispatches on the action name, with configure and rekey DRK sharing one parser. Any other
	 * action name yields null, and a null name throws NullPointerException at the first equals
	 * call.
	 */
	@Override
	public NIResult convertQueryAction(String action,
			McActionRsp[] response, NIESSID id) throws NIServerException {
		
		/* Need to check the action that these results are from... The
		 * results from a queryLICFeatureKeys action have a different
		 * structure
		 */
		
		NIResult toReturn = null;
		
		if(action.equals(Constants.RsrcAct.QUERY_LIC_FEATURE_KEYS)){
			toReturn = fromQueryLICFeatureKeysAction(response, id);
		} else if(action.equals(Constants.RsrcAct.QUERY_ENCRYPTION_GROUPS)){
			toReturn = fromQueryEncryptionGroupsAction(response, id);
		} else if(action.equals(Constants.RsrcAct.CONFIGURE_ENCRYPTION_DRK) ||
				action.equals(Constants.RsrcAct.REQUEST_REKEY_ENCRYPTION_DRK) ){
			toReturn = fromEncryptionDrkAction(response, id);
		} else if(action.equals(Constants.RsrcAct.GET_RS_CONTROL)){
			toReturn = fromRsControlsAction(response, id);
		} else if(action.equals(Constants.RsrcAct.GET_ER_CONTROL)){
			toReturn = fromErControlsAction(response, id);
		} else if(action.equals(Constants.RsrcAct.EXPORT_DEVICE_CERTIFICATE)){
			toReturn = fromExportCertificateAction(response, id);
		}
		
		return toReturn;
	}

	/** Method to build an action for installing a new LIC feature key onto the image
	 */
	public CtStructuredData toInstallLICFeatureKeyAction(String encryptedKey){
		
		// Display dashes are removed before sending, so a key shown as ABCD-EFGH is sent as
		// ABCDEFGH.
		String licKey = stripLicString(encryptedKey);
		
		logger.debug_general("Installing key: \"" + licKey + "\"");
		
		return new CtStructuredData(
			new CtDataType[]{
				new CtString(licKey)
			}
		);
		
	}
	
	/** Method to build an action for querying the list of installed LIC feature keys
	 */
	public CtStructuredData toQueryLICFeatureKeysAction(){
		return null;
	}
	
	
	// Extracts bits fromBit..toBit of a 32-bit value, counting bit 0 as the most significant bit
	private int valueOfBits(int bitWindowValue, int fromBit, int toBit){
		int returnVal = 0;
		
		// The mask has toBit-fromBit+1 low bits set, and the shift brings toBit down to the least
		// significant position. Example: fromBit 2, toBit 5 gives mask 15 and shift 26, so
		// 0x48050000 >> 26 is 0x12, masked to 2. The shift sign-extends negative words, but the
		// mask discards the extended bits.
		int byteIndexMask = (int)Math.pow(2, (toBit - fromBit + 1))-1;
		returnVal = (bitWindowValue >> (BITS_PER_INTEGER-toBit-1)) & byteIndexMask;
		
		return returnVal;
	}

	/**
	 * Reads elements by position: 3 is the declared key count, 6 the header, 7 the feature types,
	 * 8 the keys and 9 the packed enablement values; all other positions are ignored. The first
	 * line assumes response[0] holds at least one structure, otherwise an array index exception
	 * escapes unwrapped.
	 */
	private NIQueryLICFeatureKeysResult fromQueryLICFeatureKeysAction(McActionRsp[] response, NIESSID id ) throws NIServerException{
		NIQueryLICFeatureKeysResult toReturn = null;
		
		CtStructuredData actionData = response[0].getData()[0];
		int numDataElements = actionData.getElementCount();
		
		// Pull all the data into local variables
		int numLicKeyDescs = 0;
		// The enablement value occupies the low 16 bits of each word
		int enablementValShift = 16;
		// Empty defaults mean an element missing from the response clamps the key count to zero
		// below instead of causing an index error.
		int[] licTypes = new int[0];
		int[] licStorageTypes = new int[0];
		double[] licMaxRanksPB = new double[0];
		int[] licRangeIndexes = new int[0];
		String[] licEncryptedKeys = new String[0];
		String encryptedHeader = null;
		for (int i = 0; i < numDataElements; i++){
			
			CtDataType entry = null;
			try {
				entry = actionData.getData(i);
			} catch (Exception e) {
				//Respond with an error
				logger.error("Caught exception from CtStructuredData.getData(int) on " +
							"element " + i + ".");
				logger.throwable(e);
				
				// A failure on any element aborts the whole parse with code 1 instead of returning
				// a partial key list.
				throw new NIServerException(1,
						"Caught exception from CtStructuredData.getData(int) on " +
						"element " + i + ".");
			}
			
			switch (i){
				case 3:
					numLicKeyDescs = NIfromMcConverter.toInteger(entry);
					break;
				case 6:
					encryptedHeader = NIfromMcConverter.toString(entry);
					break;
				case 7:
					licTypes = NIfromMcConverter.toIntegerArray((CtArray)entry);
					// numLicKeyDescs is already known here because element 3 is read before
					// element 7; a mismatch is only logged and is settled by the clamp after the
					// loop.
					if(numLicKeyDescs != licTypes.length){
						logger.warning("numLicFeatureKeyDescs (" + numLicKeyDescs +
								") does not equal the number of feature types actually " +
								"retrieved (" + licTypes.length + ")");
					}
					break;
				case 8:
					licEncryptedKeys = NIfromMcConverter.toStringArray((CtArray)entry);
					if(numLicKeyDescs != licEncryptedKeys.length){
						logger.warning("numLicFeatureKeyDescs (" + numLicKeyDescs +
								") does not equal the number of encrypted keys actually " +
								"retrieved (" + licEncryptedKeys.length + ")");
					}
					break;
				case 9:
					int[] licEnablementVals = NIfromMcConverter.toIntegerArray((CtArray)entry);
					
					
					licMaxRanksPB = new double[licEnablementVals.length];
					licRangeIndexes = new int[licEnablementVals.length];
					licStorageTypes = new int[licEnablementVals.length];
					
					// Every licEnablementVal encodes a storage type, a scale and a range
					for (int j = 0; j < licEnablementVals.length; j++){
						// Worked example: enablement 0x4805 shifted to 0x48050000 gives storage
						// type 1 from bits 0-1, scale 2 from bits 2-5 and range 5 from bits 6-15.
						// Any bits above the low 16 of the original value are pushed out by the
						// shift.
						int storageTypeBits = valueOfBits(licEnablementVals[j] << enablementValShift, LIC_STORAGE_TYPE_FIRST_BIT, LIC_STORAGE_TYPE_LAST_BIT);
						licStorageTypes[j] = storageTypeBits; 
						int scaleBits = valueOfBits(licEnablementVals[j] << enablementValShift, LIC_SCALE_FIRST_BIT, LIC_SCALE_LAST_BIT);
						int rangeBits = valueOfBits(licEnablementVals[j] << enablementValShift, LIC_RANGE_FIRST_BIT, LIC_RANGE_LAST_BIT);
						// Capacity is range times 2^(5*scale), divided by 10^12: scale 2 and range
						// 5 give 5 * 1024 / 10^12 = 5.12e-9. At scale 15 the factor is 2^75, which
						// a double still holds.
						double maximumRanks = (rangeBits * Math.pow(2, (5*scaleBits)))/BYTES_PER_TERABYTE;
						licMaxRanksPB[j] = maximumRanks;
						
						if (scaleBits<0 || rangeBits<0)
							 logger.warning("Invalid enablementVal received (" + licEnablementVals[j] + ") for index " + j);
						
						// Range index 1 for an all-zero scale and range, 2 for the maximum pair 15
						// and 1023, 3 for everything else; the example above with scale 2 and
						// range 5 gets 3.
						if((scaleBits==0)&&(rangeBits==0))
							licRangeIndexes[j] = 1;
						else if((scaleBits==15)&&( rangeBits==1023)) 
							licRangeIndexes[j] = 2;
						else 
					     licRangeIndexes[j] = 3;
					}
					
					if(numLicKeyDescs != licEnablementVals.length){
						logger.warning("numLicFeatureKeyDescs (" + numLicKeyDescs +
								") does not equal the number actually " +
								"retrieved (" + licEnablementVals.length + ")");
					}
					break;
				default:
					//Do nothing
			}
			
		}
		
		// Limit the number of license feature keys to the SHORTEST of the retrieved 
		// lists -- If the lists ever differ in size this code will be more robust
		// against ArrayOutOfBounds exceptions
		if(numLicKeyDescs>licTypes.length){
			numLicKeyDescs = licTypes.length;
		}
		if(numLicKeyDescs>licStorageTypes.length){
			numLicKeyDescs = licStorageTypes.length;
		}
		if(numLicKeyDescs>licMaxRanksPB.length){
			numLicKeyDescs = licMaxRanksPB.length;
		}
		if(numLicKeyDescs>licRangeIndexes.length){
			numLicKeyDescs = licRangeIndexes.length;
		}
		if(numLicKeyDescs>licEncryptedKeys.length){
			numLicKeyDescs = licEncryptedKeys.length;
		}
		
		// Each key is regrouped with dashes for display, as is the header below; after the clamp
		// every array holds at least numLicKeyDescs entries.
		NILICFeatureKeyDescriptor[] licFeatures = new NILICFeatureKeyDescriptor[numLicKeyDescs];
		if(numLicKeyDescs>0){
			for (int i=0; i<numLicKeyDescs; i++){
				licFeatures[i] = new NILICFeatureKeyDescriptorImpl(
						licTypes[i], 
						licStorageTypes[i], 
						licMaxRanksPB[i],
						licRangeIndexes[i],
						formatLicString(licEncryptedKeys[i]) );
			}
		}
		
		encryptedHeader = formatLicString(encryptedHeader);
		
		// Once parsing reaches this point the result is always marked successful with code 0.
		toReturn = new NIQueryLICFeatureKeysResultImpl(
				encryptedHeader,
				licFeatures,
				true,
				0);
				
		return toReturn;
	}
	
	/**
	 * Splits a dash-free string into four-character groups joined by dashes, so ABCDEFGH becomes
	 * ABCD-EFGH and an empty string stays empty. Null and strings already containing a dash are
	 * returned unchanged. The length has to be a multiple of four, since a trailing partial group
	 * makes substring throw StringIndexOutOfBoundsException.
	 */
	private String formatLicString(String toFormat){
		String toReturn = "";
		if((toFormat!=null)&&(toFormat.indexOf(LIC_KEY_DELIMITER)<0)){
			int len = toFormat.length();
			for(int i = 0; i < len; i+=LIC_KEY_FIELD_LEN){
				if(i!=0){
					toReturn+= LIC_KEY_DELIMITER;
				}
				toReturn+= toFormat.substring(i,i+LIC_KEY_FIELD_LEN);
			}
		} else {
			toReturn = toFormat;
		}
		return toReturn;	
	}

	/**
	 * StringTokenizer skips empty tokens, so every dash is removed, doubled ones included: A--B
	 * becomes AB, and a string of only dashes becomes empty.
	 */
	private String stripLicString(String toStrip){
		String toReturn = "";
		StringTokenizer st = new StringTokenizer (toStrip,LIC_KEY_DELIMITER);
		int tokCount = st.countTokens();
		for(int i = 0; i < tokCount; i++){
			toReturn+=st.nextToken(); 
		}
		return toReturn;
	}
	
	public CtStructuredData toQueryEncryptionGroupsAction() {
		return null;
	}
	
	/**
	 * Parses nineteen positional elements (per-group arrays plus a scalar group count at position
	 * 3) into NIEncryptionGroupImpl objects. A null first structure gives an unsuccessful result
	 * with code 2, and arrays of unequal length give NIServerException.
	 */
	private NIQueryEncryptionGroupsResult fromQueryEncryptionGroupsAction(McActionRsp[] response, NIESSID id) throws NIServerException {
		CtStructuredData actionData = response[0].getData()[0];
		
		if(actionData!=null) {
			// Empty defaults let a missing element count as length zero, which then fails the
			// length check unless every array is missing.
			int[] encryptionGroupIds = new int[0]; 
			int[] encryptionGroupStates = new int[0];
			String[] encryptionGroupKeyLabels = new String[0];
			int encryptionGroupsCount = 0; 
			int[] encryptionGroupCreatedTimestamps = new int[0];
			int[] encryptionGroupModifiedTimestamps = new int[0];
			int[] encryptionGroupDeletedTimestamps = new int[0];
			int[] encryptionGroupEnablementCodes = new int[0];
			String[] encGroupSecondaryKeyLabels = new String[0];
			String[] encGroupKeyServers = new String[0];
			String[] encGroupKeyServerSerials = new String[0];
			String[] encGroupPkrSuccessfulAttempts = new String[0];
			String[] encGroupPkrs = new String[0];
			String[] encGroupPkrFailedAttempts = new String[0];
			String[] encGroupLastPkrFailed = new String[0];
			int[] encGroupEncryptedVolumeCounts = new int[0];
			String[] encGroupFirstDates = new String[0];
			String[] encGroupSecondDates = new String[0];
			String[] encGroupKeystores = new String[0];
			for(int i=0; i<actionData.getElementCount(); i++){
				CtDataType entry = null;
				try {
					entry = actionData.getData(i);
					// entry.getClass() throws NullPointerException for a null element; the catch
					// below turns that into NIServerException, so a null element aborts the parse.
					logger.debug_general("Element["+i+"] : " + entry + "{ "+entry.getClass()+" }");
				} catch (Exception e) {
					//Respond with an error
					logger.error("Caught exception from CtStructuredData.getData(int) on " +
							"element " + i + ".");
					logger.throwable(e);
					
					throw new NIServerException(1,
							"Caught exception from CtStructuredData.getData(int) on " +
							"element " + i + ".");
				}
				
				switch (i){
				case 0:
					
					encryptionGroupIds = NIfromMcConverter.toIntegerArray((CtArray)entry);
					break;
				case 1:
					encryptionGroupStates = NIfromMcConverter.toIntegerArray((CtArray)entry);
					break;
				case 2:
					encryptionGroupKeyLabels = NIfromMcConverter.toStringArray((CtArray)entry);
					break;
				case 3:
					// The group count is a scalar and is copied unchanged into every group built
					// below.
					encryptionGroupsCount = NIfromMcConverter.toInteger(entry);
					break;
				case 4:
					encryptionGroupCreatedTimestamps = NIfromMcConverter.toIntegerArray((CtArray)entry);
					break;
				case 5:
					encryptionGroupModifiedTimestamps = NIfromMcConverter.toIntegerArray((CtArray)entry);
					break;
				case 6:
					encryptionGroupDeletedTimestamps = NIfromMcConverter.toIntegerArray((CtArray)entry);
					break;
				case 7:
					encryptionGroupEnablementCodes = NIfromMcConverter.toIntegerArray((CtArray)entry);
					break;
				case 8:
					encGroupSecondaryKeyLabels = NIfromMcConverter.toStringArray((CtArray)entry);
					break;
				case 9:
					encGroupKeyServers = NIfromMcConverter.toStringArray((CtArray)entry);
					break;
				case 10:
					encGroupKeyServerSerials = NIfromMcConverter.toStringArray((CtArray)entry);
					break;
				case 11:
					encGroupPkrSuccessfulAttempts = NIfromMcConverter.toStringArray((CtArray)entry);
					break;
				case 12:
					encGroupPkrs = NIfromMcConverter.toStringArray((CtArray)entry);
					break;
				case 13:
					encGroupPkrFailedAttempts = NIfromMcConverter.toStringArray((CtArray)entry);
					break;
				case 14:
					encGroupLastPkrFailed = NIfromMcConverter.toStringArray((CtArray)entry);
					break;
				case 15:
					encGroupEncryptedVolumeCounts = NIfromMcConverter.toIntegerArray((CtArray)entry);
					
					break;
				case 16:
					encGroupFirstDates = NIfromMcConverter.toStringArray((CtArray)entry);
					break;
				case 17:
					encGroupSecondDates = NIfromMcConverter.toStringArray((CtArray)entry);
					break;
				case 18:
					encGroupKeystores = NIfromMcConverter.toStringArray((CtArray)entry);
					break;
				default:break;
				}
				
			}

			//Verify - Make sure that each term exists for each group
			if(encryptionGroupIds.length != encryptionGroupKeyLabels.length ||
					encryptionGroupIds.length != encryptionGroupStates.length ||
					encryptionGroupIds.length != encryptionGroupCreatedTimestamps.length ||
					encryptionGroupIds.length != encryptionGroupModifiedTimestamps.length ||
					encryptionGroupIds.length != encryptionGroupDeletedTimestamps.length ||
					encryptionGroupIds.length != encryptionGroupEnablementCodes.length ||
					encryptionGroupIds.length != encGroupSecondaryKeyLabels.length ||
					encryptionGroupIds.length != encGroupKeyServers.length ||
					encryptionGroupIds.length != encGroupKeyServerSerials.length ||
					encryptionGroupIds.length != encGroupPkrSuccessfulAttempts.length ||
					encryptionGroupIds.length != encGroupPkrs.length ||
					encryptionGroupIds.length != encGroupPkrFailedAttempts.length ||
					encryptionGroupIds.length != encGroupLastPkrFailed.length ||					
					encryptionGroupIds.length != encGroupEncryptedVolumeCounts.length ||
					encryptionGroupIds.length != encGroupKeystores.length  ||
					encryptionGroupIds.length != encGroupFirstDates.length ||
					encryptionGroupIds.length != encGroupSecondDates.length	)
				{
				// Every per-group array is indexed with the same i below, so this check stops
				// unequal lengths from raising ArrayIndexOutOfBoundsException partway through
				// building the list.
				logger.error("Encryption group query returns fields of different length.");
				throw new NIServerException(1,
						"Encryption group query returns fields of different length.");
			}
			
			// PKR and date strings are parsed as GMT; the epoch timestamps need no zone because
			// they are absolute instants.
			TimeZone gmtTimeZone = TimeZone.getTimeZone("GMT");
			// Starts as success with code 0 and an empty list; the flags are raised per group
			// below.
			NIQueryEncryptionGroupsResultImpl toReturn = new NIQueryEncryptionGroupsResultImpl(new ArrayList(), true, 0L);
			if(encryptionGroupIds.length>0) {
				for(int i = 0; i < encryptionGroupIds.length; i++ ){
					// Groups with ID 0 are skipped along with their entries in all the other
					// arrays.
					if(encryptionGroupIds[i] == 0){
						continue;
					}
		
					
					Calendar presetDate = null;
					Calendar newTime = null;
					Calendar newInstallTime = null;
					Calendar pkrSuccessfulAttempt = null;
					Calendar pkrFailedAttempt = null;
					Calendar firstDate = null;
					Calendar secondDate = null;

					
 					// Timestamps are epoch seconds, and the long cast comes before the multiply
 					// because an int product would overflow: 1,700,000,000 * 1000 exceeds
 					// Integer.MAX_VALUE. Zero or negative leaves the calendar null.
 					if(encryptionGroupCreatedTimestamps[i]>0) {
						presetDate = Calendar.getInstance();
						// convert epoch time in seconds to Java format.
						presetDate.setTime(new Date(encryptionGroupCreatedTimestamps[i]*(long)1000));
					} 
					
					if(encryptionGroupModifiedTimestamps[i]>0) {
						newTime = Calendar.getInstance();
						// convert epoch time in seconds to Java format.
						newTime.setTime(new Date(encryptionGroupModifiedTimestamps[i]*(long)1000));
					}
					
					if(encryptionGroupDeletedTimestamps[i]>0) {
						newInstallTime = Calendar.getInstance();
						
						// convert epoch time in seconds to Java format.
						newInstallTime.setTime(new Date(encryptionGroupDeletedTimestamps[i]*(long)1000));
					}
				
					// A null string skips parsing; an empty or malformed one fails yyyyMMddHHmmss,
					// is logged, and leaves the calendar null while the group is still added.
					if(encGroupPkrSuccessfulAttempts[i] != null) {
						
						SimpleDateFormat dateFormat =
							new SimpleDateFormat("yyyyMMddHHmmss");
						
						dateFormat.setTimeZone(gmtTimeZone);
						
						try {
							Date tmpDate = dateFormat.parse(encGroupPkrSuccessfulAttempts[i]);
							pkrSuccessfulAttempt = Calendar.getInstance();
							pkrSuccessfulAttempt.setTime(tmpDate);
						} catch (ParseException e) {
							logger.throwable(e);
						}
					}
					
					if(encGroupPkrFailedAttempts[i] != null) {
						
						SimpleDateFormat dateFormat =
							new SimpleDateFormat("yyyyMMddHHmmss");
						
						dateFormat.setTimeZone(gmtTimeZone);
						
						try {
							Date tmpDate = dateFormat.parse(encGroupPkrFailedAttempts[i]);
							pkrFailedAttempt = Calendar.getInstance();
							pkrFailedAttempt.setTime(tmpDate);
						} catch (ParseException e) {
							logger.throwable(e);
						}
					}
					
					// Unlike the PKR timestamps, blank strings here count as absent and are not
					// parsed.
					if(encGroupFirstDates[i] == null || encGroupFirstDates[i].trim().length() == 0) {
					
						firstDate = null;
										
					} else{					
						 SimpleDateFormat dateFormat =
				                new SimpleDateFormat("yyyyMMddHHmmss");

				           dateFormat.setTimeZone(gmtTimeZone);
				          

				            try {
				            	Date tmpDate = dateFormat.parse(encGroupFirstDates[i]);	
				            	firstDate = Calendar.getInstance();
				            	firstDate.setTime(tmpDate);
				          } catch (ParseException e) {
				        	  logger.throwable(e);
				          }
					}
					
					if(encGroupSecondDates[i] == null || encGroupSecondDates[i].trim().length() == 0) {
					
						secondDate = null;
										
					} else{					
						 SimpleDateFormat dateFormat =
				                new SimpleDateFormat("yyyyMMddHHmmss");

				           dateFormat.setTimeZone(gmtTimeZone);
				          

				            try {
				            	Date tmpDate = dateFormat.parse(encGroupSecondDates[i]);	
				            	secondDate = Calendar.getInstance();
				            	secondDate.setTime(tmpDate);
				          } catch (ParseException e) {
				        	  logger.throwable(e);
				          }
					}
				
					// Constructor arguments are positional; the null and the two zeros fill fields
					// this parse does not read from the response.
					toReturn.getEncryptionGroups().add(
							new NIEncryptionGroupImpl(
									new NIEncryptionGroupID(id, encryptionGroupIds[i]),
									encryptionGroupKeyLabels[i],
									(encGroupSecondaryKeyLabels[i]!=null && encGroupSecondaryKeyLabels[i].equals(encryptionGroupKeyLabels[i]) ) ? null : encGroupSecondaryKeyLabels [i], // don't repeat the primary key label
									encryptionGroupStates[i],
									encryptionGroupsCount,
									null,
									0,
									0,
									presetDate,
									newTime, 
									newInstallTime,
									encryptionGroupEnablementCodes[i],
									encGroupKeyServers[i],
									encGroupKeyServerSerials[i], 
									pkrSuccessfulAttempt,
									encGroupPkrs[i], 
									pkrFailedAttempt,
									encGroupLastPkrFailed[i], 
									encGroupEncryptedVolumeCounts[i],
									firstDate, 
									secondDate,
									encGroupKeystores[i])
							);

					//Set the "flags" on the list as necessary: state 3 is not configured, state 2 is inaccessible
					if (encryptionGroupStates[i]!=3) {
						// Flags are only ever set to true, so a single group in any state other
						// than 3 marks the whole list configured and enabled.
						toReturn.setEncryptionGroupsConfigured(true);
						toReturn.setEncryptionGroupsEnabled(true);
						if (encryptionGroupStates[i]==2) {
							toReturn.setEncryptionGroupsInaccessible(true);
						}
					}
				}
			}

			return toReturn;
		} else {	
			// A null structure yields an unsuccessful result with code 2 and a null list argument.
			return new NIQueryEncryptionGroupsResultImpl(null, false, 2L);
		}
	}

	/**
	 * Reads element 0 as a ready flag and element 1 as the certificate; the result carries the
	 * certificate under DEFAULT_ENCRYPTION_GROUP_ID with success and code 0. A null structure
	 * gives failure with code 2 and no certificate.
	 */
	private NIDeviceCertificateResultImpl fromExportCertificateAction(McActionRsp[] rspData, NIESSID id) throws NIServerException {
		
		NIDeviceCertificateResultImpl toReturn = null;
		
		CtStructuredData actionData = rspData[0].getData()[0];
		
		if(actionData!=null) {
			
			// If the response has no element 1 the certificate stays null, yet the result is still
			// marked successful.
			int certReady = -1;
			String deviceCertificate = null;
			
			for(int i=0; i<actionData.getElementCount(); i++){
				CtDataType entry = null;
				try {
					entry = actionData.getData(i);
				} catch (Exception e) {
					//Respond with an error
					logger.error("Caught exception from CtStructuredData.getData(int) on " +
							"element " + i + ".");
					logger.throwable(e);
					
					throw new NIServerException(1,
							"Caught exception from CtStructuredData.getData(int) on " +
							"element " + i + ".");
				}
				
				switch (i){
				case 0:
					certReady = NIfromMcConverter.toInteger(entry);
					break;
				case 1:
					deviceCertificate = NIfromMcConverter.toString(entry);
					break;
				default:break;
				}
				
			}
				toReturn = new NIDeviceCertificateResultImpl(new NIEncryptionGroupID(id, DEFAULT_ENCRYPTION_GROUP_ID),
						true,  0L, deviceCertificate);
			} else {	
				toReturn = new NIDeviceCertificateResultImpl(new NIEncryptionGroupID(id, DEFAULT_ENCRYPTION_GROUP_ID), 
						false, 2L, null);
			}

		return toReturn;
	}
	

	/**
	 * Field order is the action's contract: group ID, primary label, secondary label, protocol
	 * enum name. A null group protocol throws NullPointerException at name().
	 */
	public CtStructuredData toCreateEncryptionGroupAction(NIEncryptionGroup encryptionGroup) {
		return new CtStructuredData(new CtDataType[] {
				new CtInt32(encryptionGroup.getEncryptionGroupID()),
				new CtString(encryptionGroup.getKeyLabel()),
				new CtString(encryptionGroup.getSecondaryKeyLabel()),
				new CtString(encryptionGroup.getGroupProtocol().name())
		});
	}
	
	public CtStructuredData toDeleteEncryptionGroupAction(NIEncryptionGroupID encryptionGroupId) {
		return new CtStructuredData(new CtDataType[] {
				new CtInt32(encryptionGroupId.getID()),
		});
	}
	
	/**
	 * Two integers: a fixed 1 followed by the key server number.
	 */
	public CtStructuredData toDeleteKeyServerCertificate(NIEKMServerID ekmServerId){
		return new CtStructuredData(new CtDataType[]{
				new CtInt32(1),
				new CtInt32(ekmServerId.getEKMNumber())
		});
	}
	
	/**
	 * Always sends five fields; the fifth holds the certificate type name only for a
	 * certificate-update option with a non-null type, otherwise an empty string, so the structure
	 * keeps the same shape. A null option throws NullPointerException at getValue().
	 */
	public CtStructuredData toRelabelEncryptionGroupAction(NIEncryptionGroupID encryptionGroupId, String primaryKeyLabel, String secondaryKeyLabel, NIEncryptionGroupOption option, NIEncyptionGroupCertType certUpdateType) {
		return new CtStructuredData(new CtDataType[] {
			new CtInt32(encryptionGroupId.getID()),	
			new CtString(primaryKeyLabel),
			new CtString(secondaryKeyLabel),
			new CtString(option.getValue()),
			   ( (option instanceof NIEncryptionGroupCertificateUpdate) && certUpdateType!=null ) ?  new CtString(certUpdateType.name()) : new CtString("")
		});
	}
	
	public CtStructuredData toExportDeviceCertificateAction(NIEncryptionGroupID id, String certificateToStore){
		
		// Null and whitespace-only certificates are both sent as an empty string; any other value
		// is sent untrimmed.
		if(certificateToStore==null || certificateToStore.trim().length()==0){
			certificateToStore = "";
		}
		
		return new CtStructuredData(new CtDataType[] {
				new CtInt32(id.getID()),
				new CtString(certificateToStore)
		});
	}
	
	public CtStructuredData toDrkActionEGOnly(NIEncryptionGroupID id) {
		return new CtStructuredData(new CtDataType[] {
				new CtInt32(id.getID())
		});
	}
	
	public CtStructuredData toDrkActionEGAndDRK(NIEncryptionGroupID id, String drk) {
		
		// A null DRK is sent as an empty string, so the structure always has two fields.
		if(drk==null) {
			drk = "";
		}
		
		return new CtStructuredData(new CtDataType[] {
				new CtInt32(id.getID()), 
				new CtString(drk)	
		});
	}
	
	/**
	 * Reads group ID, DRK hash and pending flag from positions 0 to 2; only the hash reaches the
	 * result, which is marked successful with code 0. A null structure gives failure with code 2.
	 */
	private NIDRKResult fromEncryptionDrkAction(McActionRsp[] response, NIESSID essID) throws NIServerException {
		NIDRKResult toReturn = null;
		
		CtStructuredData actionData = response[0].getData()[0];
		
		if(actionData!=null) {
			
			// The -1 defaults stay when the response is shorter than three elements; a response
			// without element 1 still yields success with a null hash.
			int encryptionGroupIdDeprecated = -1;
			String drkHash = null;
			int actionPending = -1;
			for(int i=0; i<actionData.getElementCount(); i++){
				CtDataType entry = null;
				try {
					entry = actionData.getData(i);
				} catch (Exception e) {
					//Respond with an error
					logger.error("Caught exception from CtStructuredData.getData(int) on " +
							"element " + i + ".");
					logger.throwable(e);
					
					throw new NIServerException(1,
							"Caught exception from CtStructuredData.getData(int) on " +
							"element " + i + ".");
				}
				
				switch (i){
				case 0:
					encryptionGroupIdDeprecated = NIfromMcConverter.toInteger(entry);
					break;
				case 1:
					drkHash = NIfromMcConverter.toString(entry);
					break;
				case 2:
					actionPending = NIfromMcConverter.toInteger(entry);
					break;
				default:break;
				}
				
			}
				toReturn = new NIDRKResultImpl(drkHash,
						true, 0L);
			} else {	
				toReturn = new NIDRKResultImpl(null,
						false, 2L);
			}

		return toReturn;
	}
	
	/**
	 * Maps NI values to RAS codes: 1 to 0 (disabled), 2 to 1 (hybrid), 3 to 2 (all). Any other
	 * value is logged and sent unchanged. Example: NI 2 builds the pair (rsAutoDataRelocation, 1).
	 */
	public CtStructuredData toSetSmartTierEnablement(int niEnablementEnum){
		CtStructuredData resourceSpecData = null;
		int rasEnablementEnum = -1;
		
		//Translate between numbers stored in the NI objects into numbers that are presented to the user/CLI
		if(niEnablementEnum==2){
			rasEnablementEnum = RS_MIGRATE_ENABLED_HYBRID;
			logger.debug_general("Building CtStructuredData to enable hybrid Smart-Tier migration");
		} else if(niEnablementEnum==1){
			rasEnablementEnum = RS_MIGRATE_DISABLED;
			logger.debug_general("Building CtStructuredData to disable Smart-Tier migration");
		} else if(niEnablementEnum==3){
			rasEnablementEnum = RS_MIGRATE_ENABLED_ALL;
			logger.debug_general("Building CtStructuredData to enable all Smart-Tier migration");
		} else {
			rasEnablementEnum = niEnablementEnum;
			logger.error("Bad value for Smart-Tier migration enablement. RAS to report error!");
		}
		
		//Now build the CtStructuredData struct
		resourceSpecData = new CtStructuredData(
				new CtDataType[]{
						new CtString(Constants.RS_CONTROLS_ENTRIES.SMT_ENABLEMENT),
						new CtInt32(rasEnablementEnum)
				}
		);
		return resourceSpecData;
	}
	

	
	/**
	 * Maps NI 1 to 0 (hybrid volumes), 2 to 1 (all volumes), 3 to 2 (disabled); unlike
	 * toSetSmartTierEnablement, NI 1 here does not mean disabled. Other values are logged and sent
	 * unchanged.
	 */
	public CtStructuredData toSetSmartTierMonitoringEnablement(int niEnablementEnum){
		
		CtStructuredData resourceSpecData = null;
		int rasEnablementEnum = -1;
		
		//Translate between numbers stored in the NI objects into numbers that are presented to the user/CLI
		if(niEnablementEnum==1){
			rasEnablementEnum = RS_MONITOR_HYBRID_VOLUMES;
			logger.debug_general("Building CtStructuredData to enable Smart-Tier Monitoring -- HYBRID_VOLUMES");
		} else if(niEnablementEnum==2){
			rasEnablementEnum = RS_MONITOR_ALL_VOLUMES;
			logger.debug_general("Building CtStructuredData to enable Smart-Tier Monitoring -- ALL_VOLUMES");
		} else if(niEnablementEnum==3){
			rasEnablementEnum = RS_MONITOR_DISABLED;
			logger.debug_general("Building CtStructuredData to disable Smart-Tier Monitoring");
		}else {
			rasEnablementEnum = niEnablementEnum;
			logger.error("Bad value for Smart-Tier mornitoring enablement. RAS to report error!");
		}
		
		//Now build the CtStructuredData struct
		resourceSpecData = new CtStructuredData(
				new CtDataType[]{
						new CtString(Constants.RS_CONTROLS_ENTRIES.SMT_MONITOR_ENABLEMENT),
						new CtInt32(rasEnablementEnum)
				}
		);
		return resourceSpecData;
	}
	
	/**
	 * Same two-field shape as the other setters: the entry name, then the RAS value, with the
	 * mapping done in NIMiscConverter.
	 */
	public CtStructuredData toSetIoPriorityManagementMode(int niIoPriorityMgmtMode){
		
		return new CtStructuredData(
				new CtDataType[]{
						new CtString(Constants.RS_CONTROLS_ENTRIES.IO_PRIORITY_MANAGER_MODE),
						new CtInt32(NIMiscConverter.toRsIoPriorityManagementMode(niIoPriorityMgmtMode))
				}
		);
		
	}
	
	public CtStructuredData toSetMirrorCoordinationMode(int niMirrorCoordinationMode){
		
		return new CtStructuredData(
				new CtDataType[]{
						new CtString(Constants.RS_CONTROLS_ENTRIES.ET_MIRROR_COORDINATION_MODE),
						new CtInt32(NIMiscConverter.toRsMirrorCoordinationMode(niMirrorCoordinationMode))
				}
		);
	}

	public CtStructuredData toSetETSpaceReservation(int niETSpaceReservation){
		
		return new CtStructuredData(
				new CtDataType[]{
						new CtString(Constants.RS_CONTROLS_ENTRIES.ET_SPACE_RESERVATION_MODE),
						new CtInt32(NIMiscConverter.toRsETSpaceReservation(niETSpaceReservation))
				}
		);
	}
	
	public CtStructuredData toSetETAllocationOrder(int niETAllocationOrder){
		
		return new CtStructuredData(
				new CtDataType[]{
						new CtString(Constants.RS_CONTROLS_ENTRIES.ET_ALLOCATION_ORDER),
						new CtInt32(NIMiscConverter.toRsETAllocationOrder(niETAllocationOrder))
				}
		);
	}

	/**
	 * Converts every element to an int and returns the last one as the control value. Any element
	 * equal to -1 makes the whole answer unsupported (false, code 2, value 0). With a structure
	 * present but zero elements, the loop never runs and the result is success with
	 * RS_CONTROLS_UNSUPPORTED, which is 0.
	 */
	public NIResult fromRsControlsAction(McActionRsp[] response, NIESSID id ) throws NIServerException{
		int rsControlValue = RS_CONTROLS_UNSUPPORTED;
		
		// Each guard protects the next dereference; a missing response, data array or first
		// structure all fall through to the unsupported result at the end.
		if (response != null && response.length > 0 && response[0].getData() != null 
				&& response[0].getData().length > 0) {
			CtStructuredData actionData = response[0].getData()[0];
			if (actionData != null) {
				for (int i = 0; i < actionData.getElementCount(); i++) {
					try {
						// Checked on each pass; an empty getData() array returns unsupported
						// before any value is read.
						if (actionData == null ||
								actionData.getData() == null ||
								actionData.getData().length <= 0){
							return new NIQueryRsControlsResult(false, 2, 0);
						}
						
						rsControlValue = NIfromMcConverter.toInteger(actionData.getData(i));
						if(rsControlValue==-1){
							//If get one value as -1, then the rsControls are not supported!
							return new NIQueryRsControlsResult(false, 2, 0);
						}	
					} catch (Exception e) {
						//Respond with an error
						logger.error("Caught exception from CtStructuredData.getData(int) on " +
								"element " + i + ".");
						logger.throwable(e);
						
						// Conversion failures become NIServerException with code 1; the early
						// returns inside the try are not affected by this catch.
						throw new NIServerException(1,
								"Caught exception from CtStructuredData.getData(int) on " +
								"element " + i + ".");
					}
				}
			}

			return new NIQueryRsControlsResult(true, 0, rsControlValue);
		}
		
		if (response != null) {
			// Logged only to help diagnose missing data; an array's toString shows its type and
			// identity, not its contents.
			logger.debug_general(response.toString());
		}
		
		return new NIQueryRsControlsResult(false, 2, 0);
	}
	
	/**
	 * Same flow as fromRsControlsAction, but elements are strings mapped through
	 * convertRasErControlToNIControlStatus, so anything not starting with on or off counts as
	 * unsupported. It returns NIQueryRsControlsResult too, and with zero elements reports success
	 * with value -1, the initial status.
	 */
	private NIResult fromErControlsAction(McActionRsp[] response, NIESSID id ) throws NIServerException{
		int erControlStatus = -1;
		
		if (response != null && response.length > 0 && response[0].getData() != null 
				&& response[0].getData().length > 0) {
			CtStructuredData actionData = response[0].getData()[0];
			if (actionData != null) {
				for (int i = 0; i < actionData.getElementCount(); i++) {
					try {
						if (actionData == null ||
								actionData.getData() == null ||
								actionData.getData().length <= 0){
							return new NIQueryRsControlsResult(false, 2, 0);
						}
						
						erControlStatus = convertRasErControlToNIControlStatus(NIfromMcConverter.toString(actionData.getData(i)));
						if(erControlStatus == -1){
							//If get one value as -1, then the controls are not supported!
							return new NIQueryRsControlsResult(false, 2, 0);
						}	
					} catch (Exception e) {
						//Respond with an error
						logger.error("Caught exception from CtStructuredData.getData(int) on " +
								"element " + i + ".");
						logger.throwable(e);
						
						throw new NIServerException(1,
								"Caught exception from CtStructuredData.getData(int) on " +
								"element " + i + ".");
					}
				}
			}
			return new NIQueryRsControlsResult(true, 0, erControlStatus);
		}
		
		if (response != null) {
			logger.debug_general(response.toString());
		}
		
		return new NIQueryRsControlsResult(false, 2, 0);
	}
	
	/**
	 * Tests by prefix, so trailing text is accepted: "on" gives 1, "off" gives 0, anything else
	 * -1. A null argument throws NullPointerException, which fromErControlsAction turns into
	 * NIServerException.
	 */
	public int convertRasErControlToNIControlStatus(String rasErControlEntryValue){
		int toReturn = -1;
		
		if(rasErControlEntryValue.startsWith("on")){
			toReturn = 1;
		} else if(rasErControlEntryValue.startsWith("off")){
			toReturn = 0;
		}
		
		return toReturn;
	}
	
	/**
	 * Inverse of convertRasErControlToNIControlStatus for 1 and 0; any other status gives an empty
	 * string.
	 */
	public String convertNIErControlToRasErControlStatus(int niErControlStatus) {
		String toReturn = "";
		
		if(niErControlStatus == 1){
			toReturn = "on";
		} else if(niErControlStatus == 0){
			toReturn = "off";
		}
		return toReturn;
	}
}
