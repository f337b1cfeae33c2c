/*
 * Serves the logical configuration requests of a storage image: arrays and array sites, ranks,
 * LSSs, volumes and aliases, volume groups, extent pools, auxiliary volumes, virtual ranks,
 * encryption groups, resource groups, SEFC storage, performance groups and feature keys. Most
 * requests go through the inherited executeQuery, executeCreate, executeModify, executeDelete and
 * executeAction helpers, each paired with a converter that maps between NI objects and resource
 * attributes. Device-level queries instead build CCW byte arrays, register a result builder and an
 * escrow under a fresh request ID in the outstanding request table, send PABS messages through the
 * ci interface and return what the escrow issues. Volume ownership, LSS types and volume numbers
 * come from the shared NIAgentCache, and a background thread receives the HMC replies that
 * complete the CSM key command.
 */
package com.ibm.storage.ess.ni.agent.sfiserver;
import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtString;
import com.ibm.rsct.util.CtStructuredData;
import com.ibm.storage.ess.logging.SmartLogger;
import com.ibm.storage.ess.ni.agent.cache.NIAgentCache;
import com.ibm.storage.ess.ni.agent.common.NIConfigServiceAgent;
import com.ibm.storage.ess.ni.agent.common.NIFilteredQueryAgent;
import com.ibm.storage.ess.ni.agent.common.NIQueryVolSerAgent;
import com.ibm.storage.ess.ni.agent.common.convert.NItoMcConverter;
import com.ibm.storage.ess.ni.agent.common.convert.domain.NIESSConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIAddressGroupConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIArrayConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIArraySiteConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIAuxVolumeConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIExtentPoolConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NILSSConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIRankConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIResourceGroupConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIVirtualRankConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIVolumeConverter;
import com.ibm.storage.ess.ni.agent.common.convert.logical.NIVolumeGroupConverter;
import com.ibm.storage.ess.ni.agent.common.convert.physical.NIDDMConverter;
import com.ibm.storage.ess.ni.agent.common.rmcutil.NIMcSessionManager;
import com.ibm.storage.ess.ni.agent.sfiserver.ci.NICpssddInterface;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIOutstandingRequestTable;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIPabsByteOS;
import com.ibm.storage.ess.ni.agent.sfiserver.config.NIConfigResultsBuilder;
import com.ibm.storage.ess.ni.agent.sfiserver.config.NIMcLogicalConfigQuery53Result;
import com.ibm.storage.ess.ni.agent.sfiserver.config.NIMcLogicalConfigQuery53ResultBuilder;
import com.ibm.storage.ess.ni.agent.sfiserver.config.NIMcQuery53ResponseDetailedInfoVer2;
import com.ibm.storage.ess.ni.agent.sfiserver.config.NIMcQuery53ResponseDetailedInfoVer3;
import com.ibm.storage.ess.ni.agent.sfiserver.config.NIMcQuery53ResponseSummaryInfo;
import com.ibm.storage.ess.ni.agent.sfiserver.config.NIQueryVolumeHostAccessResultBuilder;
import com.ibm.storage.ess.ni.agent.sfiserver.config.NISoftFenceResetResultsBuilder;
import com.ibm.storage.ess.ni.agent.sfiserver.config.NISpaceEfficientVolumeQueryBuilder;
import com.ibm.storage.ess.ni.agent.sfiserver.config.NIStorageControllerQueryBuilder;
import com.ibm.storage.ess.ni.agent.sfiserver.config.NIVolInitStatusBuilder;
import com.ibm.storage.ess.ni.agent.sfiserver.ekm.NIEKMKeyRetrieval;
import com.ibm.storage.ess.ni.agent.sfiserver.ekm.NIVerifyKeyServerProtocolCommandHandler;
import com.ibm.storage.ess.ni.agent.sfiserver.fb.NIFbIoctlLunHard;
import com.ibm.storage.ess.ni.agent.sfiserver.fb.NIQueryVolumeHARDResultBuilder;
import com.ibm.storage.ess.ni.agent.sfiserver.fb.NIQueryVolumeHARDResultRangeBuilder;
import com.ibm.storage.ess.ni.agent.sfiserver.fb.NIVolumeHARDResultBuilder;
import com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.common.NISledRunnerInterface;
import com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.common.NISledRunnerKpipeInterface;
import com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.group.NISledRunnerQueryPerfGroupRequest;
import com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.group.NISledRunnerQueryPerfGroupResponse;
import com.ibm.storage.ess.ni.agent.sfiserver.utility.NIByteArrayServices;
import com.ibm.storage.ess.ni.application.resource.NIArray;
import com.ibm.storage.ess.ni.application.resource.NIArraySite;
import com.ibm.storage.ess.ni.application.resource.NIAuxVolume;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NIEncryptionGroup;
import com.ibm.storage.ess.ni.application.resource.NIEncyptionGroupCertType;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NIHostVolumeMap;
import com.ibm.storage.ess.ni.application.resource.NIKeyServerProtocol;
import com.ibm.storage.ess.ni.application.resource.NILSS;
import com.ibm.storage.ess.ni.application.resource.NIPerformanceGroup;
import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.application.resource.NIResourceGroup;
import com.ibm.storage.ess.ni.application.resource.NISCSIHost;
import com.ibm.storage.ess.ni.application.resource.NIStorageDeviceFRU;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupMap;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupVolumeList;
import com.ibm.storage.ess.ni.application.resource.NIVolumeHARDData;
import com.ibm.storage.ess.ni.application.resource.NIVolumeMap;
import com.ibm.storage.ess.ni.application.results.NIAuxVolumeCapacityResult;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIDeviceCertificateResult;
import com.ibm.storage.ess.ni.application.results.NIExtentAvailabilityResult;
import com.ibm.storage.ess.ni.application.results.NIExtentDescriptorsResult;
import com.ibm.storage.ess.ni.application.results.NIExtentSummaryAuxVolResult;
import com.ibm.storage.ess.ni.application.results.NIExtentSummaryResult;
import com.ibm.storage.ess.ni.application.results.NIExtentUsageResult;
import com.ibm.storage.ess.ni.application.results.NIExtentUsageVRResult;
import com.ibm.storage.ess.ni.application.results.NIFbHARDExtent;
import com.ibm.storage.ess.ni.application.results.NIFilter;
import com.ibm.storage.ess.ni.application.results.NIFilteredQueryResult;
import com.ibm.storage.ess.ni.application.results.NILICFeatureKeyDescriptor;
import com.ibm.storage.ess.ni.application.results.NIQueryEncryptionGroupsResult;
import com.ibm.storage.ess.ni.application.results.NIQueryExtentPoolRepositoryAllocResult;
import com.ibm.storage.ess.ni.application.results.NIQueryExtentPoolRepositoryResult;
import com.ibm.storage.ess.ni.application.results.NIQueryLICFeatureKeysResult;
import com.ibm.storage.ess.ni.application.results.NIQueryRankExtentsAuxVolResult;
import com.ibm.storage.ess.ni.application.results.NIQueryRankExtentsResult;
import com.ibm.storage.ess.ni.application.results.NIQueryRankVolumesResult;
import com.ibm.storage.ess.ni.application.results.NIQueryRsControlsResult;
import com.ibm.storage.ess.ni.application.results.NIQuerySpaceEfficientVolumeResult;
import com.ibm.storage.ess.ni.application.results.NIQueryVolInitStatus;
import com.ibm.storage.ess.ni.application.results.NIQueryVolSfStatusResult;
import com.ibm.storage.ess.ni.application.results.NIQueryVolumeGroupResult;
import com.ibm.storage.ess.ni.application.results.NIQueryVolumeHARDResult;
import com.ibm.storage.ess.ni.application.results.NIQueryVolumeHostAccessResult;
import com.ibm.storage.ess.ni.application.results.NIQueryVolumeSerialResult;
import com.ibm.storage.ess.ni.application.results.NIQueryVolumeTritonStatusResult;
import com.ibm.storage.ess.ni.application.results.NIRealExtentDescriptor;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.application.results.NISefcStorageConfigResult;
import com.ibm.storage.ess.ni.application.results.NISoftwareInstallResult;
import com.ibm.storage.ess.ni.application.results.NIVirtualExtentDescriptor;
import com.ibm.storage.ess.ni.application.results.NIVolumeGroupUsageResult;
import com.ibm.storage.ess.ni.application.results.NIVolumeMapQueryResult;
import com.ibm.storage.ess.ni.ca.sestg.NISefcStorage;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.extensions.NICommandID;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NIMRCommandCommunicator;
import com.ibm.storage.ess.ni.constants.NIConfigurationConstants;
import com.ibm.storage.ess.ni.converters.NIMiscConverter;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NITimeoutServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIAddressGroupID;
import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIAuxVolumeID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIMArrayID;
import com.ibm.storage.ess.ni.identifiers.NIPerformanceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIResourceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVirtualRankID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.iou.NIEscrow;
import com.ibm.storage.ess.ni.iou.NIEscrowFactory;
import com.ibm.storage.ess.ni.iou.NIIou;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterException;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.messageRouter.NIRoutingTable;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.option.NICapacityUnitGBOption;
import com.ibm.storage.ess.ni.option.NICapacityUnitMBOption;
import com.ibm.storage.ess.ni.option.NICapacityUnitOption;
import com.ibm.storage.ess.ni.option.NIEncryptionGroupCertificateUpdate;
import com.ibm.storage.ess.ni.option.NIEncryptionGroupOption;
import com.ibm.storage.ess.ni.option.NIEncryptionGroupRelable;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeType;
import com.ibm.storage.ess.ni.option.config.NIDataTypeBlock520Protected;
import com.ibm.storage.ess.ni.option.config.NIDataTypeBlock520ProtectedVarSize;
import com.ibm.storage.ess.ni.option.config.NIDataTypeBlock520Unprotected;
import com.ibm.storage.ess.ni.option.config.NIDataTypeBlock520UnprotectedVarSize;
import com.ibm.storage.ess.ni.option.config.NIDeleteRankOption;
import com.ibm.storage.ess.ni.option.config.NIDeleteRankWithoutExtents;
import com.ibm.storage.ess.ni.option.config.NIDeviceType;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeCKD;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeFB;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeUnknown;
import com.ibm.storage.ess.ni.option.config.NIRaidType5;
import com.ibm.storage.ess.ni.option.config.NIReserveNormalRank;
import com.ibm.storage.ess.ni.option.config.NIReserveRankOption;
import com.ibm.storage.ess.ni.option.config.NIUnassignRankOption;
import com.ibm.storage.ess.ni.option.config.NIUnassignReservedRank;
import com.ibm.storage.ess.ni.option.config.NIVolumeDelete;
import com.ibm.storage.ess.ni.option.config.NIVolumeDeleteCKDOnly;
import com.ibm.storage.ess.ni.option.config.NIVolumeDeleteFBOnly;
import com.ibm.storage.ess.ni.option.config.NIVolumeDeleteForced;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupOption;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupSafeLastIOWindow;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupType;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeSCSI520Map256;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeSCSIMap256;
import com.ibm.storage.ess.ni.resource.NIArraySiteImpl;
import com.ibm.storage.ess.ni.resource.NIESSImpl;
import com.ibm.storage.ess.ni.resource.NIEncryptionGroupImpl;
import com.ibm.storage.ess.ni.resource.NIExtentPoolImpl;
import com.ibm.storage.ess.ni.resource.NILSSImpl;
import com.ibm.storage.ess.ni.resource.NIRankImpl;
import com.ibm.storage.ess.ni.resource.NISystemEventImpl;
import com.ibm.storage.ess.ni.resource.NIVolumeImpl;
import com.ibm.storage.ess.ni.results.NIConfigBatchResultImpl;
import com.ibm.storage.ess.ni.results.NIConfigCreatedResultImpl;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIConfigResultImpl;
import com.ibm.storage.ess.ni.results.NIDeviceCertificateResultImpl;
import com.ibm.storage.ess.ni.results.NIExtentAvailabilityResultImpl;
import com.ibm.storage.ess.ni.results.NIExtentDescriptorsResultImpl;
import com.ibm.storage.ess.ni.results.NIExtentSummaryAuxVolResultImpl;
import com.ibm.storage.ess.ni.results.NIExtentSummaryResultImpl;
import com.ibm.storage.ess.ni.results.NIExtentUsageResultImpl;
import com.ibm.storage.ess.ni.results.NIExtentUsageVRResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryConfigActionsResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryEncryptionGroupsResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryExtentPoolRepositoryAllocResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryExtentPoolRepositoryResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryLICFeatureKeysResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryRankExtentsAuxVolResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryRankExtentsResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryRankVolumesResultImpl;
import com.ibm.storage.ess.ni.results.NIQuerySpaceEfficientVolumeResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryVolSfStatusResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryVolumeGroupResultImpl;
import com.ibm.storage.ess.ni.results.NIQueryVolumeTritonStatusResultImpl;
import com.ibm.storage.ess.ni.results.NIResultImpl;
import com.ibm.storage.ess.ni.results.NISoftwareInstallResultImpl;
import com.ibm.storage.ess.ni.results.NIVolumeMapQueryResultImpl;
import com.ibm.storage.ess.ni.services.NIDomainService;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import com.ibm.storage.ess.ni.systemevent.agent.NISystemEventAgent;
import com.ibm.storage.ess.ni.systemevent.agent.NISystemEventConverter;
import com.ibm.storage.ess.ni.systemevent.agent.NISystemEventUtil;
import com.ibm.storage.ess.ni.util.NIByteArray;
import com.ibm.storage.ess.ni.util.NICCWBuilderUtil;
import com.ibm.storage.ess.ni.util.NIDisclaimerInfo;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Single shared agent obtained through getInstance; the private constructor connects the HMC reply
 * channel and starts the listener thread. Public methods mostly report failure through result
 * objects carrying isSuccessful and a numeric code rather than by throwing; exceptions come from
 * the inherited execute helpers, unsupported unit options, downlevel volume group requests and
 * interrupted IOU redemption.
 */
public class NILogicalConfigurationServiceAgent extends NIConfigServiceAgent
                                                implements NILogicalConfigurationService
{
  private static final SmartLogger logger = new SmartLogger(NILogicalConfigurationServiceAgent.class,
                                                            false);
  /**
   * Largest number of volume IDs put into one selection string by getVolumes(NIVolumeID[]); 1201
   * IDs give three queries of 500, 500 and 201.
   */
  private static final int VOLUME_QUERY_CHUNK = 500;
  /**
   * Interface that carries the encoded PABS byte messages and the synchronous HARD ioctl requests;
   * fetched once in the constructor and shared by every device-level query.
   */
  private NICpssddInterface ci;
  /**
   * Outstanding request table: each asynchronous query stores its request ID, escrow, result
   * builder and timeout here before any message is sent, so a reply arriving early still finds its
   * builder.
   */
  private NIOutstandingRequestTable ort;

  /**
   * Set through setSystemEventAgent; mergeExtentPool posts its event only when this is non-null.
   */
  private NISystemEventAgent systemEventAgent;

  /**
   * Set through setHostServiceAgent; while it is null, volume group deletion and modification skip
   * every host and cluster check and the nomadic host unmapping.
   */
  private NIHostConfigurationServiceAgent hostAgent;

  /**
   * Timeout in milliseconds, 60 seconds, given to the outstanding request table by the three HARD
   * request methods.
   */
  private static final long VOL_HARD_TIMEOUT = 60000;

  /**
   * Opcode bytes; the CCW builders below write the same values as literals, for example byte 0 of
   * the release CCW is -127, which is (byte) 0x81, and the PRSD query CCWs start with 24, which is
   * 0x18.
   */
  private static final byte OPCODE_RELEASE_ALLOC_SPACE = (byte) 0x81;
  private static final byte OPCODE_PRSD_QUERY = (byte) 0x18;
  private static final byte OPCODE_RESET_SOFT_FENCE = 0x29;
  /**
   * Both fence resets share opcode 0x29 (41); the soft and SPID CCWs differ only in byte 2, which
   * their builders set to 2 and 4.
   */
  private static final byte OPCODE_RESET_SPID_FENCE = 0x29;

  // PRSD query payload types
  private static final byte PRSD_VOLUME_HOST_ACCESS_QUERY = 0x1c;

  /**
   * PRSD payload type codes; the CCW builders write matching literals into byte 6: 28 (0x1c) for
   * host access, 82 (0x52) for space efficient, 83 (0x53) for the summary and detailed pool
   * queries and 85 (0x55) for the storage controller query.
   */
  private static final byte PRSD_SPACE_EFFICIENT_VOLUME_QUERY = 0x52;

  private static final byte PRSD_REPOSITORY_ALLOCATION_QUERY = 0x53;

  /**
   * Same value as the 70 written into byte 6 by both queryVolInitStatus methods.
   */
  private static final byte PRSD_FLASHCOPY_QUERY = 0x46;
  private static final byte PRSD_STORAGE_CONTROLLER_QUERY = 0x55;

  /**
   * Sizes matching the CCW arrays built below: 32 bytes for the release CCW, 12 for the PRSD
   * queries and 50 for the two fence resets.
   */
  private static final int MAX_CCW_SIZE_OF_RELEASE_ALLOC_SPACE = 32;
  private static final int MAX_CCW_SIZE_OF_PRSD_QUERY = 12;
  private static final int SUB_ORDER_FC_RELATIONSHIP_TABLE_CCW_LEN = 32;
  private static final int MAX_CCW_SIZE_OF_RESET_SOFT_FENCE = 50;

  // bit flags for release allocated space command
  private static final byte BITFLAG_RELASE_ALLOC_SPACE_B1_FB = 0x10;
  /**
   * Bit values that createCCWforReleaseAllocSpace writes as literals: 0x10 (16) into byte 1 for
   * type-1 LSSs and 0x80 (128) into byte 2 for every volume.
   */
  private static final byte BITFLAG_RELASE_ALLOC_SPACE_B2_RELEASE_SE_VOL =
      (byte) 0x80;

  // PRSD query flags
  private static final byte BITFLAG_PRSD_QUERY_B2_FB = 0x01;
  // PRSD query payload field
  private static final byte BITFLAG_EXTENT_POOL_ID_VALID = (byte) 0x80;
  /**
   * Version bits that createCCWforMicrocode53QueryDetailedInfo ORs into byte 8 for query mode 2
   * (0x40) and mode 3 (0x20), next to the 0x80 bit it always sets there, the value of
   * BITFLAG_EXTENT_POOL_ID_VALID.
   */
  private static final byte BITFLAG_DETAILED_INFO_V2 = 0x40;
  private static final byte BITFLAG_DETAILED_INFO_V3 = 0x20;

  /**
   * Soft fence reset bits matched by literals in createCCWforResetSoftFence: 0x04 in byte 1 for
   * type-1 LSSs, 2 in byte 2 and 0x80 in byte 4.
   */
  private static final byte BITFLAG_RESET_SOFT_FENCE_B1_FB = 0x04;
  private static final byte BITFLAG_RESET_SOFT_FENCE_B2_RESET = 0x02;
  private static final byte BITFLAG_RESET_SOFT_FENCE_B4_LSS = (byte) 0x80;

  // bit flags for reset SPID fence command
  private static final byte BITFLAG_RESET_SPID_FENCE_B1_FB = 0x04;
  /**
   * The SPID reset writes 4 into byte 2 where the soft reset writes 2; bytes 1 and 4 receive the
   * same bits in both builders.
   */
  private static final byte BITFLAG_RESET_SPID_FENCE_B2_RESET = 0x04;
  private static final byte BITFLAG_RESET_SPID_FENCE_B4_FORCE = (byte) 0x80;

  // the default timeout
  private static final long DEFAULT_TIMEOUT = (long) 120000; // 2 mins

  // the default long timeout is 14 mins
  private static final long DEFAULT_LONG_TIMEOUT = (long) 840000;

  /**
   * Message type passed to every NIPabsByteOS built in this class.
   */
  private static final int CCW_TYPE_PSF = 0xf7;

  /**
   * The PABS batching loops use the same literal 32 as their per-message limit, so one message
   * never holds more than 32 PABIs.
   */
  private static final int COMMANDS_TO_BUNDLE = 32;

  /**
   * Same values as the type codes given to NIAgentCache.isType: the deletion paths use 0 for the
   * CKD-only option, 1 for FB-only and -1 for no restriction, and the CCW builders test type 1.
   */
  private static final byte CKD = 0;
  private static final byte FIXED_BLOCK = 1;
  private static final byte UNKNOWN_TYPE = -1;

  /**
   * isBatchSupported checks the same path literally; while the file exists, volume creation and
   * deletion send one volume per request.
   */
  private static final String BATCH_VOL_CONFIG_FILE =
      "/essni/etc/noBatchVolumeConfig";

  /**
   * createVolumes splits each LSS's equal-attribute volumes into batches of this size, written
   * there as 64.
   */
  private static final int BATCH_MAX_VOLUMES_FOR_CREATE = 64;

  /**
   * deleteVolumes splits each LSS's volumes into batches of this size, written there as 32.
   */
  private static final int BATCH_MAX_VOLUMES_FOR_DELETE = 32;

  /**
   * The encryption group methods reject any ID above 1 using the same limit as a literal.
   */
  private static final int MAX_ECRYPTION_GROUP_ID = 1;

  /**
   * queryFeatureKeys reports whether this file exists through setNoLICExisted.
   */
  private static final String LPAR_LAB_MODE_TOUCH_FILE =
      "/var/adm/searas/config/noLIC";

  /**
   * Fence type selectors; resetVolFenceState compares against a local constant 1 for the SPID case
   * and treats any other value as the soft fence.
   */
  private static final int SOFT_FENCE = 0;
  private static final int SPID_FENCE = 1;

  /**
   * Message router channel used both to send the CSM key command and, in the listener thread, to
   * receive the HMC replies.
   */
  private NIMRCommandCommunicator responseInterface;

  /**
   * Last reply received for an HMC command; written by processResponse and read by
   * sendModifyCSMKeyCommandToHMC, both while holding lock.
   */
  private NISoftwareInstallResult currResult[] = null;

  /**
   * Listener thread started by the constructor; it loops until its shutdown method sets the flag.
   */
  NIListenHMCResultThread thread = null;

  /**
   * Monitor guarding currResult; the sender waits on it and processResponse notifies it when a
   * reply arrives.
   */
  private Object lock = new Object();

  /**
   * Static counter for HMC command IDs, incremented once per command sent.
   */
  private static int id = 0;

  private static final int BUILDING_MIGRATION_PLAN_WAITING_MINUTES = 5;

  private static final int BUILDING_MIGRATION_PLAN_INTERVAL_IN_SECONDS = 10;


  /**
   * Instance created by the first getInstance call; supportTSE calls through it.
   */
  private static NILogicalConfigurationServiceAgent agent = null;

  /**
   * Builds the singleton: fetches the shared ci and ort objects, connects the HMC reply channel
   * and starts the listener. A failed connect is only logged, so the agent is still created and
   * the listener still starts.
   */
  private NILogicalConfigurationServiceAgent()
  {
    ci = NICpssddInterface.getInstance();
    ort = NIOutstandingRequestTable.getInstance();
    // Address built from 25 and this server's name; sendModifyCSMKeyCommandToHMC builds the same
    // address as the return address of its commands, so replies arrive on this channel.
    NIMessageRouterAddress address = new NIMessageRouterAddress(
        25,
        NIMessageRouterMetaData.getEssServerName());
    responseInterface = new NIMRCommandCommunicator(address);
    try
    {
      responseInterface.connect();
      logger.debug_general("HMC command transfer start.");
    }
    catch (NIMessageRouterException e)
    {
      logger.throwable(e);
    }
    // The listener must be running before a CSM key command is sent, because its processResponse
    // call is what wakes the waiting sender.
    thread = new NIListenHMCResultThread();
    thread.start();
  }

  /**
   * Returns the one instance, creating it on the first call; every later call returns that same
   * object.
   */
  public static NILogicalConfigurationServiceAgent getInstance()
  {
    if (agent == null)
    {
      agent = new NILogicalConfigurationServiceAgent();
    }
    return agent;
  }

  public void setSystemEventAgent(NISystemEventAgent systemEventAgent)
  {
    this.systemEventAgent = systemEventAgent;
  }

  /**
   * The ESS ID is not part of the query: a null selection string asks for all array sites, and
   * setDualLoop then adds the dual loop values read from the DDMs.
   */
  @Override
  public NIConfigQueryResult getArraySites(NIESSID id)
      throws NIServerException
  {
    NIConfigQueryResult result = executeQuery("IBM.EssArraySite",
                                              null,
                                              new NIArraySiteConverter());
    setDualLoop(result);

    return result;
  }

  @Override
  public NIConfigQueryResult getArraySites(NIArraySiteID[] arraySiteIDs)
      throws NIServerException
  {
    // createIdQueryString turns the IDs into a selection string through the converter, so only the
    // listed sites come back before the dual loop values are applied.
    NIConfigQueryResult result = executeQuery("IBM.EssArraySite",
                                              createIdQueryString(arraySiteIDs,
                                                                  new NIArraySiteConverter()),
                                              new NIArraySiteConverter());
    setDualLoop(result);

    return result;
  }

  @Override
  public NIConfigQueryResult getArrays(NIESSID id)
      throws NIServerException
  {
    // Queries all arrays; the ESS ID does not narrow the selection.
    return executeQuery("IBM.EssArray", null,
                        new NIArrayConverter());
  }

  @Override
  public NIConfigQueryResult getArrays(NIArrayID[] arrayIDs)
      throws NIServerException
  {
    return executeQuery("IBM.EssArray",
                        createIdQueryString(arrayIDs, new NIArrayConverter()),
                        new NIArrayConverter());
  }

  @Override
  public NIConfigCreatedResult createArray(NIArray array)
      throws NIServerException
  {
    // Same as the two-argument form with no disclaimer, so a RAID 5 array on a model comparing at
    // or above "984" fails with the disclaimer code.
    return createArray(array, null);
  }

  /**
   * Creates an array, gating RAID 5 arrays on the model of their storage image. The model is found
   * by matching the array's ESS ID against getESSs; if the query fails or no image matches, the
   * result fails with code 2. For models comparing at or above "984" a disclaimer is required, and
   * the first array site's disk capacity must be small enough or the RAID 5 large-capacity control
   * must report 2. Other RAID types go straight to creation.
   */
  @Override
  public NIConfigCreatedResult createArray(NIArray array, NIDisclaimerInfo info)
      throws NIServerException
  {
    NIESSID id = array.getID().getESS();
    String essModel = null;
    if (array.getRaidType() instanceof NIRaidType5)
    {
      // look up the model of the ESS the array belongs to
      NIConfigQueryResult result = getESSs();
      if (result != null
          && result.isSuccessful()
          && result.getResourceList() != null)
      {
        // Linear scan for the storage image with the array's ESS ID; essModel stays null if the
        // query failed or no image matches.
        Iterator iter = result.getResourceList().iterator();
        NIESS ess = null;
        while (iter.hasNext())
        {
          ess = (NIESS) iter.next();
          if (ess.getID().equals(id))
          {
            essModel = ess.getModel();
            break;
          }
        }// end while
      }
      if (essModel == null)
      {
        return new NIConfigCreatedResultImpl(array.getID(), false,
                                             2L);
      }
      // compareToIgnoreCase is a character-by-character string comparison, not a numeric one:
      // "985" and "99" both compare at or above "984", because at the first differing character
      // '9' is greater than '8', and "9840" compares greater because it extends an equal prefix.
      if (essModel.compareToIgnoreCase("984") >= 0)
      {
        // a disclaimer is required for RAID 5 arrays on these models
        if (info == null)
        {
          return new NIConfigCreatedResultImpl(array.getID(), false,
                                               -1099632572L);
        }
        boolean okToCreateRAID5 = false;
        // get drive capacity of the first array site of the new array
        NIConfigQueryResult res = getArraySites(array
            .getArraySites());
        // Without at least one array site the capacity cannot be checked, so creation is refused
        // with code 2.
        if (res == null
            || !res.isSuccessful()
            || res.getResourceList() == null
            || res.getResourceList().size() <= 0)
        {
          return new NIConfigCreatedResultImpl(array.getID(), false,
                                               2L);
        }
        NIArraySite site = (NIArraySite) res
            .getResourceList().get(0);
        // Integer division by 1,000,000: any capacity below 1,000,000 gives 0 and counts as small
        // enough, so 999,999 passes at once while 1,000,000 goes on to the control check.
        if (site.getDiskCapacity() / 1000000 <= 0)
        {
          okToCreateRAID5 = true;
        }
        else
        {
          // Only a successful control result whose first list element is the Integer 2 allows the
          // array; any failure or other value leaves value at 0 and the create is refused.
          NIConfigQueryResult supportRAID5 = supportRAID5LE1TB(id);
          int value = 0;
          if (supportRAID5 != null
              && supportRAID5.isSuccessful()
              && supportRAID5.getResourceList() != null
              && supportRAID5.getResourceList().size() > 0)
          {
            value = ((Integer) supportRAID5
                .getResourceList().get(0)).intValue();
          }
          if (value == 2)
          {
            okToCreateRAID5 = true;
          }
        }

        if (!okToCreateRAID5)
        {
          return new NIConfigCreatedResultImpl(array.getID(), false,
                                               -1099632571L);
        }
      }
    }// end if
    // Reached for arrays that are not RAID 5 and for RAID 5 arrays that passed the checks above.
    return executeCreate("IBM.EssArray",
                         array,
                         new NIArrayConverter());
  }

  @Override
  public NIConfigResult deleteArray(NIArrayID arrayID)
      throws NIServerException
  {
    return executeDelete("IBM.EssArray", arrayID,
                         new NIArrayConverter());
  }

  @Override
  public NIConfigQueryResult getRanks(NIESSID id)
      throws NIServerException
  {
    // Queries all ranks, then for each rank issues an extra array query through getMArrayIDs to
    // fill in its array-site-based IDs; a failed array query leaves that rank with an empty ID
    // array rather than failing the result.
    NIConfigQueryResult result = executeQuery("IBM.EssRank", null,
                                              new NIRankConverter());
    if (result.isSuccessful()
        && result.getResourceList() != null)
    {

      for (int i = 0; i < result.getResourceList().size(); i++)
      {

        NIRankImpl rank = (NIRankImpl) result.getResourceList().get(i);

        rank.setMarrayIDs(getMArrayIDs(rank));
      }
    }
    return result;
  }

  @Override
  public NIConfigQueryResult getRanks(NIRankID[] rankIDs)
      throws NIServerException
  {
    // Same enrichment as the ESS form, limited to the listed rank IDs.
    NIConfigQueryResult result = executeQuery("IBM.EssRank",
                                              createIdQueryString(rankIDs,
                                                                  new NIRankConverter()),
                                              new NIRankConverter());

    if (result.isSuccessful()
        && result.getResourceList() != null)
    {
      for (int i = 0; i < result.getResourceList().size(); i++)
      {
        NIRankImpl rank = (NIRankImpl) result.getResourceList().get(i);
        rank.setMarrayIDs(getMArrayIDs(rank));
      }
    }
    return result;
  }

  @Override
  public NIConfigCreatedResult createRank(NIRank rank)
      throws NIServerException
  {
    return executeCreate("IBM.EssRank",
                         rank, new NIRankConverter());
  }

  @Override
  public NIConfigCreatedResult createRank(NIRank rank,
                                          NIExtentPool extentPool)
      throws NIServerException
  {
    // The extent pool is handed to the converter that builds the create request, so it travels
    // with the new rank.
    NIRankConverter conv = new NIRankConverter(extentPool);
    return executeCreate("IBM.EssRank",
                         rank, conv);
  }

  @Override
  public NIConfigResult[] deleteRank(NIRankID[] rankIDs)
      throws NIServerException
  {
    // Defaults to the option that deletes ranks without extents.
    return deleteRank(rankIDs, NIDeleteRankWithoutExtents.option);
  }

  /**
   * Deletes ranks after bringing each into a deletable state according to its configuration state.
   * The returned array lists failures from the preparatory steps first, then one delete result per
   * prepared rank, then a success with code 0 for each requested ID the query did not return, so
   * its order and length need not match the input. For example, ranks in states 0, 7, 3 and 5 plus
   * one missing ID give four delete results followed by one not-found success.
   */
  @Override
  public NIConfigResult[] deleteRank(NIRankID[] rankIDs,
                                     NIDeleteRankOption deleteOption)
      throws NIServerException
  {
    // Used only when the initial rank query fails, giving one failure per requested ID with the
    // query's code.
    NIConfigResult[] result = new NIConfigResult[rankIDs.length];

    NIConfigResult[] unassignResult = null;
    NIConfigResult releaseResult = null;

    // Collects every result in the order produced; converted to the returned array at the end.
    Vector<NIConfigResult> returnResult = new Vector<NIConfigResult>();

    NIConfigQueryResult queryResult = getRanks(rankIDs);
    if (!queryResult.isSuccessful())
    {
      for (int i = 0; i < rankIDs.length; i++)
      {
        result[i] = new NIConfigResultImpl(rankIDs[i],
                                           queryResult.isSuccessful(),
                                           queryResult.getCode());
      }

      return result;
    }
    else
    {
      // Starts with all requested IDs; each rank returned by the query is removed, so whatever
      // remains was not found.
      Vector<NIRankID> remainRankIDs = new Vector<NIRankID>();
      for (int i = 0; i < rankIDs.length; i++)
      {
        remainRankIDs.add(rankIDs[i]);
      }
      Vector<NIRankID> deleteRankIDs = new Vector<NIRankID>();
      Vector<NIRankID> pendingIDs = new Vector<NIRankID>();
      Vector<NIRankID> reservedIDs = new Vector<NIRankID>();
      Vector<NIRankID> releaseRankIDs = new Vector<NIRankID>();

      for (int i = 0; i < queryResult.getResourceList().size(); i++)
      {
        // Sort the found ranks by configuration state; whatever is left
        // in remainRankIDs was not found
        int state = ((NIRankImpl) queryResult.getResourceList().
                     get(i)).
            getConfigurationState();
        // The state decides the path: 3 needs only an unassign, 0 and 12 need a reserve and then
        // an unassign, 7 needs a release, and any other state goes straight to deletion.
        if (state == 3)
        {
          pendingIDs.add(((NIRankImpl)
                          queryResult.getResourceList().
                          get(i)).getID());
          remainRankIDs.remove(((NIRankImpl)
                                queryResult.getResourceList().get(i)).getID());
        }
        else if (state == 12
                 || state == 0)
        {
          reservedIDs.add(((NIRankImpl)
                           queryResult.getResourceList().
                           get(i)).getID());
          remainRankIDs.remove(((NIRankImpl)
                                queryResult.getResourceList().get(i)).getID());
        }
        else if (state == 7)
        {
          releaseRankIDs.add(((NIRankImpl)
                              queryResult.getResourceList().
                              get(i)).getID());
          remainRankIDs.remove(((NIRankImpl)
                                queryResult.getResourceList().get(i)).getID());
        }
        else
        {
          deleteRankIDs.add(((NIRankImpl)
                             queryResult.getResourceList().
                             get(i)).getID());
          remainRankIDs.remove(((NIRankImpl)
                                queryResult.getResourceList().get(i)).getID());
        }
      }

      // Reserve the rank if needed before delete
      Vector<NIRankID> reserveRankIDs = new Vector<NIRankID>();
      // Reserve uses the normal-rank option; only ranks whose reserve succeeds move on to
      // unassign, and failed reserves are reported as they are.
      if (reservedIDs.size() > 0)
      {
        NIConfigResult[] reserveIDsResult =
            reserveRank(reservedIDs.toArray(new NIRankID[reservedIDs.size()]),
                        NIReserveNormalRank.option);

        for (int i = 0; i < reserveIDsResult.length; i++)
        {
          if (reserveIDsResult[i].isSuccessful())
          {
            reserveRankIDs.add((NIRankID)
                               reserveIDsResult[i].getResourceID());
          }
          else
          {
            returnResult.add(reserveIDsResult[i]);
          }
        }
      }

      // Unassign the rank before delete
      if (reserveRankIDs.size() > 0)
      {// Rank has been reserved, then it's
      // ready to unassign
        unassignResult =
            unassignRanks(reserveRankIDs.toArray(
                new NIRankID[reserveRankIDs.size()]),
                          NIUnassignReservedRank.option);

        // A successful unassign queues the rank for deletion; a failed one is released again so
        // the rank is not left reserved.
        for (int i = 0; i < unassignResult.length; i++)
        {
          if (unassignResult[i].isSuccessful())
          {
            deleteRankIDs.add((NIRankID)
                              unassignResult[i].getResourceID());
          }
          else
          {
            // release the rank again and report the unassign failure
            releaseResult = releaseRank((NIRankID) unassignResult[i]
                .getResourceID());
            // If that release succeeds, the rank is reported with the unassign's failure code;
            // otherwise the release's own failure is reported instead.
            if (releaseResult.isSuccessful())
            {
              returnResult.add(new NIConfigResultImpl(
                  (NIRankID) unassignResult[i]
                  .getResourceID(), false,
                                                      unassignResult[i]
                                                      .getCode()));
            }
            else
            {
              returnResult.add(releaseResult);
            }

          }
        }
      }
      // Ranks in state 7 are released one by one and deleted only when their release succeeds.
      if (releaseRankIDs.size() > 0)
      {// Handle ranks with Released status
        for (int i = 0; i < releaseRankIDs.size(); i++)
        {
          releaseResult = releaseRank(releaseRankIDs.get(i));
          if (releaseResult.isSuccessful())
          {
            deleteRankIDs.add((NIRankID) releaseResult.getResourceID());
          }
          else
          {
            returnResult.add(releaseResult);
          }
        }
      }
      // State 3 ranks skip the reserve and are unassigned with the reserved-rank option.
      if (pendingIDs.size() > 0)
      {
        NIConfigResult[] unassignReservedIDResult =
            unassignRanks(pendingIDs.toArray(new NIRankID[pendingIDs.size()]),
                          NIUnassignReservedRank.option);

        for (int i = 0; i < unassignReservedIDResult.length; i++)
        {
          if (unassignReservedIDResult[i].isSuccessful())
          {
            deleteRankIDs.add((NIRankID)
                              unassignReservedIDResult[i].getResourceID());
          }
          else
          {
            returnResult.add(unassignReservedIDResult[i]);
          }
        }
      }
      // Each prepared rank is deleted with its own request; delete results are added whether they
      // succeed or not.
      if (deleteRankIDs.size() > 0)
      {
        for (int i = 0; i < deleteRankIDs.size(); i++)
        {
          returnResult.add(
              executeDelete("IBM.EssRank", deleteRankIDs.get(i),
                            new NIRankConverter()));
        }
      }// end for
      // Ranks that were not found count as deleted
      if (remainRankIDs.size() > 0)
      {
        for (int i = 0; i < remainRankIDs.size(); i++)
        {
          // A requested rank absent from the query is counted as already deleted.
          returnResult.add(new NIConfigResultImpl(remainRankIDs.get(i), true,
                                                  0L));
        }
      }
    }
    return returnResult.toArray(new NIConfigResult[returnResult.size()]);
  }

  @Override
  public NIConfigResult reserveRank(NIRankID rankID)
      throws NIServerException
  {
    // Wraps the single ID into an array with the normal-rank option and returns the only result.
    NIRankID[] rankIDs = new NIRankID[1];
    rankIDs[0] = rankID;
    NIConfigResult[] result = reserveRank(rankIDs,
                                          NIReserveNormalRank.option);
    return result[0];
  }

  @Override
  public NIConfigResult[] reserveRank(NIRankID[] rankIDs,
                                      NIReserveRankOption reserveOption)
      throws NIServerException
  {
    // One reserve action per rank in input order; a failure does not stop the remaining ranks, so
    // the result array always matches the input length.
    NIConfigResult[] result = new NIConfigResult[rankIDs.length];
    NIRankConverter iConv = new NIRankConverter();
    for (int i = 0; i < rankIDs.length; i++)
    {
      result[i] =
              executeAction("IBM.EssRank", rankIDs[i],
                            iConv, "reserve",
                            iConv.toReserveAction(reserveOption));
    }

    return result;
  }

  @Override
  public NIConfigResult releaseRank(NIRankID rankID)
      throws NIServerException
  {
    // Sends a release action for one rank; deleteRank uses it both for state 7 ranks and to undo a
    // reserve after a failed unassign.
    NIRankConverter iConv = new NIRankConverter();

    return (executeAction("IBM.EssRank", rankID, iConv,
                          "release", iConv.toReleaseAction()));
  }

  @Override
  public NIConfigResult[] assignRanks(NIExtentPool extentPool,
                                      NIRankID[] rankIDs)
      throws NIServerException
  {
    // Assigns each rank to the extent pool with its own action; results line up with the input
    // IDs.
    NIRankConverter iConv = new NIRankConverter();
    NIConfigResult[] result = new NIConfigResult[rankIDs.length];

    for (int i = 0; i < rankIDs.length; i++)
    {
      result[i] =
              executeAction("IBM.EssRank", rankIDs[i],
                            iConv, "assign",
                            iConv.toAssignAction(extentPool));
    }

    return result;
  }

  @Override
  public NIConfigResult[] unassignRanks(NIRankID[] rankIDs)
      throws NIServerException
  {
    // Defaults to the reserved-rank unassign option.
    return unassignRanks(rankIDs, NIUnassignReservedRank.option);
  }

  @Override
  public NIConfigResult[] unassignRanks(NIRankID[] rankIDs,
                                        NIUnassignRankOption unassignOption)
      throws NIServerException
  {
    // One unassign action per rank with the given option; results line up with the input IDs.
    NIRankConverter iConv = new NIRankConverter();
    NIConfigResult[] result = new NIConfigResult[rankIDs.length];

    for (int i = 0; i < rankIDs.length; i++)
    {
      result[i] =
              executeAction("IBM.EssRank", rankIDs[i],
                            iConv, "unassign",
                            iConv.toUnassignAction(unassignOption));
    }

    return result;
  }

  @Override
  public NIConfigQueryResult queryVolumes(NIRankID rankID)
      throws NIServerException
  {
    // Runs the rank's queryLogicalVolumes action; the reply is built as an NIConfigQueryResultImpl
    // holding the volumes.
    NIRankConverter iConv = new NIRankConverter();
    return (NIConfigQueryResult) executeQueryAction("IBM.EssRank",
                                                    rankID, iConv,
                                                    "queryLogicalVolumes",
                                                    iConv.toQueryVolumesAction(),
                                                    NIConfigQueryResultImpl.class);
  }

  @Override
  public NIConfigQueryResult queryVolumes(NIRankID[] rankIDs)
      throws NIUnavailableServerException, NIServerException,
      NIUnsupportedException, NIUnauthorizedServerException
  {
    // Concatenates the volumes of all ranks; the first failing rank's result is returned at once
    // and the volumes gathered so far are dropped. An empty input gives a successful empty result.
    List volumeList = new ArrayList();
    for (int i = 0; i < rankIDs.length; i++)
    {
      NIConfigQueryResult result =
              queryVolumes(rankIDs[i]);
      if (!result.isSuccessful())
      {
        return result;
      }
      volumeList.addAll(result.getResourceList());
    }
    return new NIConfigQueryResultImpl(volumeList, true,
                                       0L);
  }

  @Override
  public NIQueryRankVolumesResult[] queryRankVolumes(NIRankID[] rankIDs)
      throws NIUnavailableServerException, NIServerException,
      NIUnsupportedException, NIUnauthorizedServerException
  {
    // Unlike queryVolumes, every rank gets its own entry and a failing rank does not stop the
    // others; failures carry a null volume list and the query's code.
    NIQueryRankVolumesResult[] result =
        new NIQueryRankVolumesResult[rankIDs.length];

    for (int i = 0; i < rankIDs.length; i++)
    {
      List volumeList = new ArrayList();
      NIRankConverter iConv = new NIRankConverter();
      NIConfigQueryResult queryResult = (NIConfigQueryResult)
          executeQueryAction(
              "IBM.EssRank",
              rankIDs[i], iConv,
              "queryLogicalVolumes",
              iConv.toQueryVolumesAction(),
              NIConfigQueryResultImpl.class);

      if (queryResult.isSuccessful())
      {
        volumeList.addAll(queryResult.getResourceList());
        result[i] =
                new NIQueryRankVolumesResultImpl(rankIDs[i], volumeList, true,
                                                 0L);
      }
      else
      {
        result[i] =
                new NIQueryRankVolumesResultImpl(rankIDs[i], null, false,
                                                 queryResult.getCode());

      }
    }
    return result;
  }

    private ArrayList deleteVolumesSerially(NIVolumeID[] vids, NIVolumeDelete[] deleteOptions)
                    throws NIUnavailableServerException, NIServerException,
                    NIUnsupportedException, NIUnauthorizedServerException {
        // Deletes volumes one request each, returning results in input order. Among the options,
        // the last CKD-only or FB-only option sets the required LSS type and a forced option is
        // passed into the converter's delete options; with no type option every volume is deleted.
        NIVolumeDelete deleteForcedOption = null;
        int type = -1;
        for (int i = 0; i < deleteOptions.length; i++) {
            if (deleteOptions[i] instanceof NIVolumeDeleteCKDOnly) {
                type = 0;
            } else if (deleteOptions[i] instanceof NIVolumeDeleteFBOnly) {
                type = 1;
            } else if (deleteOptions[i] instanceof NIVolumeDeleteForced) {
                deleteForcedOption = deleteOptions[i];
            }
        }
        ArrayList retList = new ArrayList();
        for (int i = 0; i < vids.length; i++) {
            int lss1 = vids[i].getLSS().getLSSNumber();
            // A type-restricted delete goes ahead when the cache has no volumes defined for the
            // LSS or reports the LSS as that type; otherwise the volume gets -1099694066 without a
            // request. With the FB-only option (type 1), an LSS that has defined volumes and fails
            // isType(1, lss) is refused.
            if (type != -1) {
                if (!NIAgentCache.CACHE.areVolumesDefined(lss1)
                                || NIAgentCache.CACHE.isType(type, lss1)) {
                    NIVolumeConverter volConverter = new NIVolumeConverter();
                    CtStructuredData inputOptions = volConverter
                                    .toDeleteOption(deleteForcedOption);
                    NIConfigResult tmpResult = executeDelete("IBM.EssLogicalVolume", vids[i],
                                    inputOptions, volConverter);
                    retList.add(tmpResult);
                } else {
                    retList
                                    .add(new NIConfigResultImpl(vids[i], false, -1099694066L));
                }
            } else {
                // No type option: every volume is deleted, with the forced option or null when
                // none was given.
                NIVolumeConverter volConverter = new NIVolumeConverter();
                CtStructuredData inputOptions = volConverter.toDeleteOption(deleteForcedOption);
                NIConfigResult tmpResult = executeDelete("IBM.EssLogicalVolume", vids[i],
                                inputOptions, volConverter);
                retList.add(tmpResult);
            }
        }
        return retList;
    }

    @Override
    public NIConfigQueryResult getVolumes(NIESSID essID) throws NIServerException {
        // Queries the LSSs first and returns their result unchanged if it failed. Otherwise
        // queries all volumes and replaces each volume's LSS ID with the equal one from the LSS
        // list, which carries the storage image ID set by getLogicalSubsystems; a volume whose LSS
        // is not in the list keeps its own LSS ID.
        NIConfigQueryResult vols = null;
        NIConfigQueryResult lssRet = getLogicalSubsystems(essID);
        if (lssRet.getCode() != 0)
            vols = lssRet;
        else {
            vols = executeQuery("IBM.EssLogicalVolume", null, new NIVolumeConverter());
            if (vols.getCode() == 0) {
                for (Iterator it = vols.getResourceList().iterator(); it.hasNext();) {
                    NIVolumeImpl aVolume = (NIVolumeImpl) it.next();
                    NIVolumeID vid = (NIVolumeID) aVolume.getID();
                    NILSSID[] lssArray = new NILSSID[lssRet.getResourceList().size()];
                    int d = 0;
                    for (Iterator it2 = lssRet.getResourceList().iterator(); it2.hasNext(); d++) {
                        NILSS lss = (NILSS) it2.next();
                        lssArray[d] = (NILSSID) lss.getID();
                    }
                    // equals finds the matching LSS and the list's object replaces the volume's
                    // own, so the rebuilt volume ID keeps the volume number and base volume number
                    // but gains the LSS ID from the LSS query.
                    NILSSID theLSS = vid.getLSS();
                    for (d = 0; d < lssArray.length; d++) {
                        if (lssArray[d].equals(theLSS)) {
                            theLSS = lssArray[d];
                            break;
                        }
                    }
                    NIVolumeID newVid = new NIVolumeID(theLSS, vid.getVolNumber(), vid
                                    .getBaseVolumeNum());
                    aVolume.setID(newVid);
                }
            }
        }
        return vols;
    }

    @Override
    public NIConfigQueryResult getVolumes(NIESSID essID, NIDeviceType deviceType)
                    throws NIServerException {
        // Same as the ESS form, but both the LSS query and the volume query are narrowed to the
        // device type through the converters' select strings.
        NIConfigQueryResult vols = null;
        NIConfigQueryResult lssRet = getLogicalSubsystems(essID, deviceType);
        if (lssRet.getCode() != 0)
            vols = lssRet;
        else {
            String selectStr = new NIVolumeConverter().toSelectStringWithDeviceType(deviceType);
            vols = executeQuery("IBM.EssLogicalVolume", selectStr, new NIVolumeConverter());
            if (vols.getCode() == 0) {
                for (Iterator it = vols.getResourceList().iterator(); it.hasNext();) {
                    NIVolumeImpl aVolume = (NIVolumeImpl) it.next();
                    NIVolumeID vid = (NIVolumeID) aVolume.getID();
                    NILSSID[] lssArray = new NILSSID[lssRet.getResourceList().size()];
                    int d = 0;
                    for (Iterator it2 = lssRet.getResourceList().iterator(); it2.hasNext(); d++) {
                        NILSS lss = (NILSS) it2.next();
                        lssArray[d] = (NILSSID) lss.getID();
                    }
                    NILSSID theLSS = vid.getLSS();
                    for (d = 0; d < lssArray.length; d++) {
                        if (lssArray[d].equals(theLSS)) {
                            theLSS = lssArray[d];
                            break;
                        }
                    }
                    NIVolumeID newVid = new NIVolumeID(theLSS, vid.getVolNumber(), vid
                                    .getBaseVolumeNum());
                    aVolume.setID(newVid);
                }
            }
        }
        return vols;
    }

    @Override
    public NIConfigQueryResult getVolumes(NILSSID lssID) throws NIServerException {
        // Checks the single LSS first and returns a failed LSS result unchanged. If that query
        // succeeds but finds nothing, only a warning is logged and the volume result is returned
        // without ID rewriting or sorting; otherwise every volume ID is rebuilt with the found
        // LSS's ID and the list is sorted.
        NILSSID[] lssAry = { lssID };
        NIConfigQueryResult lssRet = getLogicalSubsystems(lssAry);
        NIConfigQueryResult vols = null;
        if (lssRet.getCode() != 0)
            vols = lssRet;
        else {
            String selectStr = new NIVolumeConverter().toSelectString(lssID);
            vols = executeQuery("IBM.EssLogicalVolume", selectStr, new NIVolumeConverter());
            if (lssRet.getResourceList().size() == 0)
                logger.warning("The elements in the volume array is empty.");
            else if (vols.getCode() == 0) {
                NILSS theLSS = (NILSS) lssRet.getResourceList().get(0);
                NILSSID lssid = (NILSSID) theLSS.getID();
                for (Iterator it = vols.getResourceList().iterator(); it.hasNext();) {
                    NIVolumeImpl aVolume = (NIVolumeImpl) it.next();
                    NIVolumeID vid = (NIVolumeID) aVolume.getID();
                    NIVolumeID newVid = new NIVolumeID(lssid, vid.getVolNumber(), vid
                                    .getBaseVolumeNum());
                    aVolume.setID(newVid);
                }
                // Collections.sort uses the volumes' natural order, so the resource objects must
                // be mutually Comparable.
                java.util.Collections.sort(vols.getResourceList());
            }
        }
        return vols;
    }

    @Override
    public NIConfigQueryResult getVolumes(NILSSID lssID, NIDeviceType deviceType)
                    throws NIServerException {
        // Returns the LSS result when it fails or is empty, an empty successful result when the
        // LSS's device type differs from the requested one, and otherwise all volumes of the LSS
        // through getVolumes(NILSSID), which queries the LSS a second time.
        NILSSID[] lssAry = { lssID };
        NIConfigQueryResult lssRet = getLogicalSubsystems(lssAry);
        NIConfigQueryResult vols = null;
        if (lssRet.getCode() != 0)
            vols = lssRet;
        else {
            if (lssRet.getResourceList().size() == 0)
                vols = lssRet;
            else {
                NILSS theLSS = (NILSS) lssRet.getResourceList().get(0);
                NIDeviceType theType = theLSS.getDeviceType();
                if (!compareTypes(theType, deviceType))
                    vols = new NIConfigQueryResultImpl(new Vector(0), true, 0);
                else {
                    vols = getVolumes(lssID);
                }
            }
        }
        return vols;
    }

    private boolean compareTypes(NIDeviceType a, NIDeviceType b) {
        // True only when both options are of the same kind among CKD, FB and unknown; a null
        // argument matches nothing.
        boolean ret = false;
        if (a instanceof NIDeviceTypeCKD && b instanceof NIDeviceTypeCKD)
            ret = true;
        else if (a instanceof NIDeviceTypeFB && b instanceof NIDeviceTypeFB)
            ret = true;
        else if (a instanceof NIDeviceTypeUnknown && b instanceof NIDeviceTypeUnknown)
            ret = true;
        return ret;
    }

    private void setDualLoop(NIConfigQueryResult rtn) {
        // Copies dual loop values from the DDMs onto the array sites in rtn. Only DDMs whose disk
        // usage is 2 count, and their values are ORed per array site, so a site whose DDMs report
        // 1 and 2 gets 3. Sites with no such DDM keep their value, and a failed DDM query leaves
        // every site unchanged.
        HashMap map = new HashMap();
        NIConfigQueryResult ddmRet = null;
        if (rtn != null && rtn.getResourceList() != null) {
            try {
                ddmRet = executeQuery("IBM.EssDDM", null, new NIDDMConverter());
            } catch (Exception e) {
                // Any exception from the DDM query is only logged; ddmRet stays null and the DDM
                // loop is skipped.
                logger
                                .debug_general("getArraySites(NIESSID essImage): Unable to set dual loop attribute");
            }
            if (ddmRet != null) {
                for (int i = 0; i < ddmRet.getResourceList().size(); i++) {
                    NIStorageDeviceFRU aSFRU = (NIStorageDeviceFRU) ddmRet.getResourceList()
                                    .get(i);
                    if (aSFRU.getDiskUsage() == 2) {
                        NIArraySiteID siteID = aSFRU.getArraySite();
                        if (map.containsKey(siteID)) {
                            int presentOpMode = ((Integer) map.get(siteID)).intValue();
                            presentOpMode |= aSFRU.getDualLoop();
                            map.put(siteID, new Integer(presentOpMode));
                        } else
                            map.put(siteID, new Integer(aSFRU.getDualLoop()));
                    }
                }
            }
            for (int j = 0; j < rtn.getResourceList().size(); j++) {
                NIArraySiteImpl as = (NIArraySiteImpl) rtn.getResourceList().get(j);
                NIArraySiteID asIID = (NIArraySiteID) as.getID();
                if (map.containsKey(asIID)) {
                    int opState = ((Integer) map.get(asIID)).intValue();
                    as.setDualLoop(opState);
                }
            }
        }
    }

    private NILSSID[] parseVolumes(NIVolumeID[] ids) {
        // Returns the distinct LSS IDs of the volumes, in the HashSet's iteration order; a null or
        // empty array, or one whose first element is null, gives an empty array.
        if (ids == null || ids.length == 0 || ids[0] == null)
            return new NILSSID[0];
        HashSet lssSet = new HashSet();
        for (int i = 0; i < ids.length; i++) {
            lssSet.add(ids[i].getLSS());
        }
        return (NILSSID[]) lssSet.toArray(new NILSSID[0]);
    }

    @Override
    public NIConfigQueryResult getVolumes(NIVolumeID[] ids) throws NIServerException {
        // Queries the listed volumes in batches of VOLUME_QUERY_CHUNK after checking their LSSs. A
        // null or empty input, or a null first element, gives an empty successful result, and a
        // failed LSS query is returned unchanged. A failed batch stops the loop, keeping the
        // earlier batches' volumes and that batch's list, and the final result carries the failing
        // batch's code and success flag.
        NIConfigQueryResult vols = null;
        List resourceList = new ArrayList();
        int code = 0;
        boolean isSuccess = true;
        if (ids == null || ids.length == 0 || ids[0] == null)
            vols = new NIConfigQueryResultImpl(new ArrayList(0), true, 0);
        else {
            NILSSID[] lssAry = parseVolumes(ids);
            NIConfigQueryResult lssRet = getLogicalSubsystems(lssAry);
            if (lssRet.getCode() != 0) {
                vols = lssRet;
            } else {
                List tmpList = Arrays.asList(ids);
                //send 500 volumes at a time
                final int batchSize = VOLUME_QUERY_CHUNK;
                // Ceiling division: 1201 IDs give ceil(2.402) = 3 batches, covering indexes 0 to
                // 499, 500 to 999 and 1000 to 1200.
                int batchCount = (int) Math.ceil(tmpList.size() / (double) batchSize);
                for (int currentBatch = 0; currentBatch < batchCount; currentBatch++) {
                    // construct a query statement from the volumes in this batch
                    int fromIndex = currentBatch * batchSize;
                    // The last batch is cut at the list's end; the subList view is copied into an
                    // array before the selection string is built.
                    int toIndex = Math.min(fromIndex + batchSize, tmpList.size());
                    List batchList = tmpList.subList(fromIndex, toIndex);
                    NIVolumeID[] batchArray = (NIVolumeID[])batchList.toArray(new NIVolumeID[0]);
                    NIConfigQueryResult result = executeQuery("IBM.EssLogicalVolume",
                            createIdQueryString(batchArray, new NIVolumeConverter()),
                            new NIVolumeConverter());
                    code = result.getCode();
                    isSuccess = result.isSuccessful();
                    if (code != 0) {
                        //Exception occurs. Stop the operation.
                        resourceList.addAll(result.getResourceList());
                        break;
                    }
                    for (Iterator it = result.getResourceList().iterator(); it.hasNext();) {
                        NIVolumeImpl aVolume = (NIVolumeImpl) it.next();

                        NIVolumeID vid = (NIVolumeID) aVolume.getID();
                        // Same LSS ID replacement as in getVolumes(NIESSID), using the LSSs
                        // queried for this input.
                        NILSSID[] LSIDs = new NILSSID[lssRet.getResourceList().size()];
                        int d = 0;
                        for (Iterator it2 = lssRet.getResourceList().iterator(); it2.hasNext(); d++) {
                            NILSS lss = (NILSS) it2.next();
                            LSIDs[d] = (NILSSID) lss.getID();
                        }

                        NILSSID theLSS = vid.getLSS();
                        for (d = 0; d < LSIDs.length; d++) {
                            if (LSIDs[d].equals(theLSS)) {
                                theLSS = LSIDs[d];
                                break;
                            }
                        }

                        NIVolumeID newVid = new NIVolumeID(theLSS, vid.getVolNumber(), vid
                                .getBaseVolumeNum());
                        aVolume.setID(newVid);

                    }
                    resourceList.addAll(result.getResourceList());
                }
                // Sorting runs after all batches, so the result follows volume order whatever the
                // input order; after an early stop the collected volumes are sorted as well.
                java.util.Collections.sort(resourceList);
            }
        }
        // vols is set only by the empty-input and failed-LSS branches; otherwise the collected
        // list is wrapped with the last batch's code and success flag.
        vols = vols == null ? new NIConfigQueryResultImpl(resourceList, isSuccess, code) : vols;
        return vols;
    }

    /**
     * Create volume in a serial manner
     *
     * @param vs volumes to be created
     * @param ravVolCapMap values returned by the VRAV configuration, keyed by extent pool
     * @return list of results
     * @throws NIServerException
     */
    private ArrayList createVolumesSerially(NIVolume[] vs, Map ravVolCapMap)
                    throws NIServerException {
        // Volumes whose LSS is not locally owned are skipped without any result, so the returned
        // list can be shorter than vs. A volume whose capacity is not valid gets -1101829735
        // without a create request, and every produced result passes through
        // updateVolumeResultWithVRAVRet.
        NIConfigCreatedResult result;
        ArrayList retList = new ArrayList();
        NIVolumeConverter volConverter = new NIVolumeConverter();
        for (int i = 0; i < vs.length; i++) {
            int lss1 = ((NIVolumeID) vs[i].getID()).getLSS().getLSSNumber();
            if (NIAgentCache.CACHE.isLocallyOwned(lss1)) {
                if (((NIVolumeImpl)vs[i]).isCapacityValid()) {
                    result = executeCreate("IBM.EssLogicalVolume", vs[i], volConverter);
                } else {
                    result = new NIConfigCreatedResultImpl(vs[i].getID(), false, -1101829735L);
                }
                retList.add((NIConfigCreatedResult) updateVolumeResultWithVRAVRet(vs[i],
                                ravVolCapMap, result));
            }
        }
        return retList;
    }

    public NIConfigQueryResult getVolumes(NIExtentPoolID epid) throws NIServerException {
        // Select string on the segmentPool attribute; pool number 5 gives "segmentPool==5".
        String constraints = "segmentPool==" + epid.getExtentPoolNumber();
        return executeQuery("IBM.EssLogicalVolume", constraints, new NIVolumeConverter());
    }

    public NIConfigQueryResult getRanks(NIExtentPoolID epid)throws NIServerException {
        String constraints = "segmentPool==" + epid.getExtentPoolNumber();
        // Ranks of the pool, each given its array-site-based IDs as in getRanks.
        NIConfigQueryResult ranks = executeQuery("IBM.EssRank", constraints, new NIRankConverter());
        if(ranks.isSuccessful() && ranks.getResourceList() != null){
            for(int i = 0; i < ranks.getResourceList().size(); i++){
                NIRankImpl impl = (NIRankImpl)ranks.getResourceList().get(i);
                impl.setMarrayIDs(getMArrayIDs(impl));
            }
        }
        return ranks;
    }

    @Override
    public NIConfigCreatedResult[] createVolumes(NIVolume[] a) throws NIServerException {
        // Creates volumes, batching where possible. VRAV configuration and all creation run while
        // holding this agent's monitor, the same one modifyVolumes takes. One volume, or the
        // no-batch file, means serial creation; otherwise locally owned volumes are grouped by
        // LSS, an LSS with one volume or with differing attributes is created serially, and
        // equal-attribute volumes are batched. Non-local volumes get no result, and null is
        // returned when no result was produced.
        ArrayList retConfigCreatedResultList = new ArrayList();
        NIVolumeConverter volConverter = new NIVolumeConverter();
        synchronized (this) {
            // Returns values keyed by extent pool; updateVolumeResultWithVRAVRet uses them to
            // replace certain failure codes.
            Map ravVolCapMap = NISefcStorageAgent.configureVRAV(this, a, false);
            if (a.length == 1) {
                logger.debug_general("Only one volume is specified. Create volume serially");
                retConfigCreatedResultList = createVolumesSerially(a, ravVolCapMap);
            } else if (!isBatchSupported()) {
                logger.debug_general("File /essni/etc/noBatchVolumeConfig exists. Create volumes serially.");
                retConfigCreatedResultList = createVolumesSerially(a, ravVolCapMap);
            } else {
                // group the locally owned volumes by LSS
                HashMap lssVolMap = new HashMap();
                // Fills the LSS map with locally owned volumes in input order; the HashMap's key
                // order then decides which LSS is processed first.
                for (int i = 0; i < a.length; i++) {
                    NILSSID lssID = ((NIVolumeID) a[i].getID()).getLSS();
                    if (NIAgentCache.CACHE.isLocallyOwned(lssID.getLSSNumber())) {
                        if (lssVolMap.get(lssID) == null) {
                            lssVolMap.put(lssID, new ArrayList());
                        }
                        ((ArrayList) lssVolMap.get(lssID)).add(a[i]);
                    }
                }
                for (Iterator it = lssVolMap.keySet().iterator(); it.hasNext();) {
                    ArrayList eachLSSVolList = (ArrayList) lssVolMap.get(it.next());
                    ArrayList lssRetList = new ArrayList();
                    if (eachLSSVolList.size() != 1) {
                        //If the parameters of the volumes in same LSS are different from each
                        //another, create them serially.
                        boolean isSame = true;
                        // Compares every volume with the first through isAttriEquals; one mismatch
                        // sends the whole LSS down the serial path.
                        for (int m = 0; m < eachLSSVolList.size(); m++) {
                            isSame = ((NIVolumeImpl) eachLSSVolList.get(0)).isAttriEquals((NIVolumeImpl) eachLSSVolList.get(m));
                            if (!isSame) {
                                break;
                            }
                        }
                        if (!isSame) {
                            logger.debug_general("The attributes of volumes in same LSS are different. Create volumes serially");
                            lssRetList = createVolumesSerially((NIVolume[]) eachLSSVolList.toArray(new NIVolume[eachLSSVolList.size()]),
                                    ravVolCapMap);
                        } else {
                            //split volumes if it is more than 64
                            int j = 0;
                            // Splits the list into chunks of 64: 150 volumes give chunks of 64, 64
                            // and 22, and j always ends at the list size.
                            while (j < eachLSSVolList.size()) {
                                List thisBatchList;
                                if (eachLSSVolList.size() - j < 64) {
                                    thisBatchList = eachLSSVolList.subList(j, eachLSSVolList.size());
                                    j = eachLSSVolList.size();
                                } else {
                                    thisBatchList = eachLSSVolList.subList(j, j + 64);
                                    j += 64;
                                }
                                // The batch class action is addressed through the chunk's first
                                // volume ID and carries all volumes of the chunk.
                                NIConfigBatchResultImpl[] brList = (NIConfigBatchResultImpl[]) executeBatchClassAction("IBM.EssLogicalVolume",
                                        ((NIVolume) thisBatchList.get(0)).getID(), volConverter, "createVolumes",
                                        volConverter.toMutipleVolumesCreateAction((NIVolume[]) thisBatchList.toArray(new NIVolume[thisBatchList.size()])));
                                // When the first batch entry asks for a retry, the chunk is
                                // created serially instead and its batch entries are ignored.
                                if (brList[0].needsReTry()) {
                                    logger.warning("Batch creation failed. Retry the operation serially.");
                                    lssRetList.addAll(createVolumesSerially((NIVolume[]) thisBatchList.toArray(new NIVolume[thisBatchList.size()]),
                                            ravVolCapMap));
                                    continue;
                                }
                                // A single batch entry stands for the whole chunk: every volume
                                // gets that entry's success flag and code.
                                if (brList.length == 1) {
                                    for (int f = 0; f < thisBatchList.size(); f++) {
                                        NIConfigCreatedResultImpl impl = new NIConfigCreatedResultImpl(((NIVolume) thisBatchList.get(f))
                                                .getID(), brList[0].isSuccessful(), brList[0].getCode());
                                        lssRetList.add((NIConfigCreatedResult) updateVolumeResultWithVRAVRet((NIVolume) thisBatchList.get(f),
                                                ravVolCapMap, impl));
                                    }
                                    continue;
                                }
                                // Otherwise entry f supplies the resource ID, flag and code, and
                                // is paired with the chunk's f-th volume for the VRAV adjustment.
                                for (int f = 0; f < brList.length; f++) {
                                    NIConfigCreatedResultImpl impl = new NIConfigCreatedResultImpl(brList[f]
                                            .getResourceID(), brList[f].isSuccessful(), brList[f].getCode());
                                    lssRetList.add((NIConfigCreatedResult) updateVolumeResultWithVRAVRet((NIVolume) thisBatchList.get(f),
                                            ravVolCapMap, impl));
                                }
                            }
                        }
                    } else {
                        logger.debug_general("Only one volume in LSS "
                                + ((NIVolumeID) ((NIVolumeImpl) eachLSSVolList.get(0)).getID()).getLSS()
                                + ". Create volume serially");
                        lssRetList = createVolumesSerially((NIVolume[]) eachLSSVolList.toArray(new NIVolume[eachLSSVolList.size()]),
                                ravVolCapMap);
                    }
                    retConfigCreatedResultList.addAll(lssRetList);
                }
            }
        }
        NIConfigCreatedResult[] results = null;
        // An empty result list, for instance when no volume is locally owned, yields null rather
        // than an empty array.
        if (!retConfigCreatedResultList.isEmpty()) {
            results = (NIConfigCreatedResult[]) retConfigCreatedResultList.toArray(new NIConfigCreatedResult[retConfigCreatedResultList.size()]);
        }
        return results;
    }

    private boolean isBatchSupported() {
        // Batch volume operations are allowed unless the noBatchVolumeConfig file exists; the file
        // is checked on every call, so creating or removing it takes effect on the next request.
        boolean isSupported = true;
        File batchFile = new File("/essni/etc/noBatchVolumeConfig");
        boolean exists = batchFile.exists();
        if (exists) {
            isSupported = false;
        }
        return isSupported;
    }

    @Override
    public NIConfigCreatedResult[] createAliasVolumes(NIVolume[] a) throws NIServerException {
        // Aliases are created one request each, with no ownership check and no VRAV adjustment;
        // results line up with the input.
        NIConfigCreatedResult[] r = new NIConfigCreatedResult[a.length];
        NIVolumeConverter volConverter = new NIVolumeConverter();
        for (int i = 0; i < a.length; i++) {
            r[i] = executeCreate("IBM.EssLogicalVolume", a[i], volConverter);
        }
        return r;
    }

    @Override
    public NIConfigResult[] deleteVolumes(NIVolumeID[] a) throws NIServerException {
        // No options: no type restriction and no forced delete.
        NIVolumeDelete[] volOption = new NIVolumeDelete[0];
        return deleteVolumes(a, volOption);
    }

    @Override
    public NIConfigResult[] deleteVolumes(NIVolumeID[] a, NIVolumeDelete
			option)
					throws NIUnavailableServerException, NIServerException,
							NIUnsupportedException,
							NIUnauthorizedServerException {
		// Wraps the single option into an array for the main deleteVolumes.
		NIVolumeDelete[] options = new NIVolumeDelete[] { option };
		return deleteVolumes(a, options);
	}
	
	/**
	 * Update volume result with VRAV value. That is, if one of the error codes
	 * below is returned, overwrite the error code with the value returned by the
	 * VRAV configuration.
	 * @param vol
	 * @param ravValCapMap
	 * @param result
	 * @return volume result
	 */	
	private NIConfigResult updateVolumeResultWithVRAVRet(NIVolume vol, 
			Map ravValCapMap, NIConfigResult result){ 
		if(vol != null && vol.isAlias()){
			//For alias volume, no need to update the result.
			return result;
		}
		// Only allocation methods 0, 1 and 2 qualify; alloMethodValue defaults to 1, which never
		// triggers a replacement, and is taken from the map only when it holds an entry for the
		// volume's extent pool.
		boolean isST = false;
		int alloMethodValue = 1;
		if(vol.getStorageAllocationMethod() == 1
				|| vol.getStorageAllocationMethod() == 2
				|| vol.getStorageAllocationMethod() == 0){
			isST = true;
			if(ravValCapMap!=null && vol.getExtentPool() != null 
					&& ravValCapMap.get(vol.getExtentPool()) != null){
				alloMethodValue = ((Integer)ravValCapMap.get(vol.getExtentPool())).intValue();
			}
		}
		if(isST){
			//If the result values are one of the following ones, 
			//overwrite the result code with the value returned by VRAV.
			if(!result.isSuccessful()){
				// Replacement needs a failed result with one of these four codes and a VRAV value
				// other than 0 or 1; for example a failure with -1101851547 and a map value of 7
				// becomes a failure with code 7.
				if(result.getCode() == -1101839271
						|| result.getCode() == -1101851547
						|| result.getCode() == -1101839270
						|| result.getCode() == -1101835195){
					if(alloMethodValue !=0 && alloMethodValue != 1){
						// The replacement keeps the result's kind, so callers casting to
						// NIConfigCreatedResult still get one.
						if(result instanceof NIConfigCreatedResult){
							result = new NIConfigCreatedResultImpl(vol.getID(), false, alloMethodValue);
						}else{
							result = new NIConfigResultImpl(vol.getID(), false, alloMethodValue);
						}
					}
				}
			}
		}
		return result;
		
	}

  @Override
  public NIConfigResult[] deleteVolumes(NIVolumeID[] volumeID, NIVolumeDelete[] delete)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException
  {
    // Deletes volumes, batching where possible. A CKD-only or FB-only option first waits for a
    // cache update, since the type check reads the cache. One volume or the no-batch file means
    // serial deletion; otherwise volumes are grouped by LSS, an LSS failing the type check gets
    // -1099694066 for each volume, a lone volume is deleted serially and larger groups go in
    // batches of 32. Results follow LSS group order, not input order.
    ArrayList deleteVolumes = new ArrayList();
    NIVolumeConverter converter = new NIVolumeConverter();
    NIConfigBatchResultImpl[] imps = null;
    for(int i = 0; i < delete.length; i++)
    {
      if(delete[i] instanceof NIVolumeDeleteCKDOnly || delete[i] instanceof NIVolumeDeleteFBOnly)
      {
        // the cache knows the volumes made since its last update only after the next one
        waitForCacheUpdate();
        break;
      }
    }

    if(volumeID.length == 1)
    {
      logger.debug_general("Only one volume is specified. Delete volume serially");
      deleteVolumes.addAll(deleteVolumesSerially(volumeID, delete));
    } else
    {
      if(!isBatchSupported())
      {
        logger.debug_general("File /essni/etc/noBatchVolumeConfig exists. Delete volumes serially.");
        deleteVolumes.addAll(deleteVolumesSerially(volumeID, delete));
      } else
      {
        // Groups all volume IDs by LSS, keeping input order within each LSS; unlike creation, no
        // ownership filter is applied here.
        HashMap volumesByLSS = new HashMap();
        for(int i = 0; i < volumeID.length; i++)
        {
          if(volumesByLSS.get(volumeID[i].getLSS()) == null)
          {
            volumesByLSS.put(volumeID[i].getLSS(), new ArrayList());
          }
          ((ArrayList)volumesByLSS.get(volumeID[i].getLSS())).add(volumeID[i]);
        }
        // device type to check against: 0 for CKD only, 1 for FB only, -1 for no restriction
        int deleteType = -1;
        NIVolumeDelete forceDelete = null;
        // As in deleteVolumesSerially, the last type option wins and the forced option goes into
        // the batch request.
        for(int i = 0; i < delete.length; i++)
        {
          if(delete[i] instanceof NIVolumeDeleteCKDOnly) deleteType = 0;
          else if(delete[i] instanceof NIVolumeDeleteFBOnly) deleteType = 1;
          else if(delete[i] instanceof NIVolumeDeleteForced) forceDelete = delete[i];
        }
        Iterator lssList = volumesByLSS.keySet().iterator();
        while(lssList.hasNext())
        {
          Object lss = lssList.next();
          ArrayList volumeList = (ArrayList)volumesByLSS.get(lss);
          int lssNumber = ((NIVolumeID)volumeList.get(0)).getLSS().getLSSNumber();
          // Refused only when a type is required, the cache has volumes for the LSS and the LSS is
          // not of that type; an LSS with no cached volumes is always attempted.
          if(deleteType != -1 && NIAgentCache.CACHE.areVolumesDefined(lssNumber) && !NIAgentCache.CACHE.isType(deleteType, lssNumber))
          {
            for(int i= 0; i < volumeList.size(); i++)
            {
              deleteVolumes.add(new NIConfigResultImpl((NIResourceID)volumeList.get(i), false, -1099694066L));
            }
          } else
          {
            if(volumeList.size() == 1)
            {
              logger.debug_general("Only one volume in LSS" + ((NIVolumeID)volumeList.get(0)).getLSS() + ". Delete volume serially.");
              deleteVolumes.addAll(deleteVolumesSerially((NIVolumeID[])volumeList.toArray(new NIVolumeID[1]), delete));
            } else
            {
              // delete in batches of at most 32 volumes
              int start = 0;
              // Chunks of 32: 70 volumes give 32, 32 and 6, and start always ends at the list
              // size.
              while(start < volumeList.size())
              {
                ArrayList<NIVolumeID> volumes = new ArrayList();
                if(volumeList.size() - start < 32)
                {
                  volumes.addAll(volumeList.subList(start, volumeList.size()));
                  start = volumeList.size();
                } else
                {
                  volumes.addAll(volumeList.subList(start, start + 32));
                  start = start + 32;
                }
                // The batch action is addressed through the chunk's first volume ID and carries
                // the forced option, null when none was given.
                imps = (NIConfigBatchResultImpl[])
                    executeBatchClassAction(
                        "IBM.EssLogicalVolume",
                        (NIResourceID)volumes.get(0), converter, "deleteVolumes",
                        converter.toMutipleVolumesDeleteAction(volumes.toArray(new NIVolumeID[volumes.size()]), forceDelete));
                // A retry request on the first entry falls back to serial deletion of just this
                // chunk, with the full option array.
                if(imps[0].needsReTry())
                {
                  logger.warning("Deletion failed. Retry the operation serially.");
                  deleteVolumes.addAll(deleteVolumesSerially(volumes.toArray(new NIVolumeID[volumes.size()]), delete));
                } else
                {
                  // One entry means one outcome for the whole chunk, copied onto each volume;
                  // otherwise each entry supplies its own resource ID, flag and code.
                  if(imps.length == 1)
                  {
                    for(int i = 0; i < volumes.size(); i++)
                    {
                      deleteVolumes.add(new NIConfigResultImpl((NIResourceID)volumes.get(i),
                                                               imps[0].isSuccessful(),
                                                               imps[0].getCode()));
                    }
                  } else
                  {
                    for(int i= 0; i < imps.length; i++)
                    {
                      deleteVolumes.add(new NIConfigResultImpl(imps[i].getResourceID(),
                                                               imps[i].isSuccessful(),
                                                               imps[i].getCode()));
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    return (NIConfigResult[])deleteVolumes.toArray(new NIConfigResult[deleteVolumes.size()]);
  }

  @Override
  public NIConfigResult[] modifyVolumes(NIVolume[] volume) throws NIServerException
  {
    // Modifies volumes on locally owned LSSs only; others get no result, and null is returned when
    // none was produced. If isAllTSEMigration reports true, every local volume fails with
    // -1101835166 without a request. Otherwise, holding this agent's monitor, VRAV is configured
    // and each local volume must pass the iSystem data type check and the capacity check before
    // being modified, with the result adjusted from the VRAV map.
    List<NIConfigResult> modifiedVolumes = new ArrayList();
    NIConfigResult[] retValue = null;
    int errorCode = 0;
    Map map = null;
    NIConfigResult result = null;

    if(NISefcStorageAgent.isAllTSEMigration(this, volume))
    {
      for(int i = 0; i < volume.length; i++)
      {
        int lssNumber = ((NIVolumeID)volume[i].getID()).getLSS().getLSSNumber();
        if(NIAgentCache.CACHE.isLocallyOwned(lssNumber)) {
          modifiedVolumes.add(new NIConfigResultImpl(volume[i].getID(), false, -1101835166L));
        }
      }
    } else
    {
      synchronized(this) {
        map = NISefcStorageAgent.configureVRAV(this, volume, true);
        for(int i = 0; i < volume.length; i++)
        {
          int lssNumber = ((NIVolumeID)volume[i].getID()).getLSS().getLSSNumber();
          if(NIAgentCache.CACHE.isLocallyOwned(lssNumber))
          {
            errorCode = precheckForISystemVolume(volume[i]);
            if(errorCode == 0)
            {
              if(((NIVolumeImpl)volume[i]).isCapacityValid())
                result = executeModify("IBM.EssLogicalVolume", volume[i], new NIVolumeConverter());
              else
                result = new NIConfigResultImpl(volume[i].getID(), false, -1101829735L);
              result = updateVolumeResultWithVRAVRet(volume[i], map, result);
            } else
            {
              result = new NIConfigResultImpl(volume[i].getID(), false, errorCode);
            }
            modifiedVolumes.add(result);
          }
        }
      }
    }

    if(!modifiedVolumes.isEmpty())
    {
      retValue = modifiedVolumes.toArray(new NIConfigResult[modifiedVolumes.size()]);
    }

    return retValue;
  }

  private int precheckForISystemVolume(NIVolume volume)
  {
    // Returns 0 unless the volume's data type is one of the four Block520 data type options. For
    // those, a request that called setDataType gets -1101831097, and otherwise one that called
    // setRequestedCapacity gets -1101831056; getSetMethods holds the names of the setters called
    // on the object.
    int errorCode = 0;

    NIVolumeImpl theImpl = (NIVolumeImpl)volume;
    if(NIDataTypeBlock520Protected.Option.equals(theImpl.getDataType()) ||
   NIDataTypeBlock520ProtectedVarSize.Option.equals(theImpl.getDataType()) ||
   NIDataTypeBlock520Unprotected.Option.equals(theImpl.getDataType()) ||
   NIDataTypeBlock520UnprotectedVarSize.Option.equals(theImpl.getDataType()))
    {
      if(theImpl.getSetMethods().contains("setDataType"))
      {
        errorCode = -1101831097;
      } else if(theImpl.getSetMethods().contains("setRequestedCapacity"))
      {
        errorCode = -1101831056;
      }
    }

    return errorCode;
  }

  @Override
  public NIConfigQueryResult getLogicalSubsystems(NIESSID over) throws NIServerException {

    // Queries the storage image first and fails with its result; otherwise queries all LSSs and
    // rebuilds each LSS ID with the first storage image's ID, keeping the LSS number and SSID. The
    // argument does not narrow either query.
    NIConfigQueryResult essResult = executeQuery("IBM.EssStorageFacilityImage", null, new NIESSConverter());

    NIConfigQueryResult retResult = null;

    if (essResult.getCode() != 0) {
      retResult = essResult;
    } else {
      retResult = executeQuery("IBM.EssLogicalSubsystem", null, new NILSSConverter());

      if (retResult.getCode() == 0) {
        Iterator iter = retResult.getResourceList().iterator();

        while (iter.hasNext()) {
          NILSSImpl theLSS = (NILSSImpl)iter.next();
          theLSS.setID(new NILSSID((NIESSID)((NIESS)essResult.getResourceList().get(0)).getID(), ((NILSSID)theLSS.getID()).getLSSNumber(),
                                               ((NILSSID)theLSS.getID()).getSSID()));
        }
      }
    }

    return retResult;
  }

  @Override
  public NIConfigQueryResult getLogicalSubsystems(NIESSID essId, NIDeviceType deviceType)
      throws NIServerException {

    NIConfigQueryResult essResult = executeQuery("IBM.EssStorageFacilityImage", null, new NIESSConverter());

    NIConfigQueryResult retResult = null;

    if (essResult.getCode() != 0) {
      retResult = essResult;
    } else {
      NILSSConverter converter = new NILSSConverter();
      // The LSS query is narrowed to the device type by the converter's select string; the ID
      // rebuilding matches the one-argument form.
      retResult = executeQuery("IBM.EssLogicalSubsystem", converter.toSelectStringWithDeviceType(deviceType), converter);

      if (retResult.getCode() == 0) {
        Iterator iter = retResult.getResourceList().iterator();

        while (iter.hasNext()) {
          NILSSImpl theImpl = (NILSSImpl)iter.next();
          theImpl.setID(new NILSSID((NIESSID)((NIESS)essResult.getResourceList().get(0)).getID(),
              ((NILSSID)theImpl.getID()).getLSSNumber(),
              ((NILSSID)theImpl.getID()).getSSID()));
        }
      }
    }
    return retResult;
  }

  @Override
  public NIConfigQueryResult getLogicalSubsystems(NILSSID[] identifier) throws NIServerException {
    // An empty input, or a null first element, gives an empty successful result without a query.
    if (identifier == null || identifier.length == 0 || identifier[0] == null)
    {
      return new NIConfigQueryResultImpl(new ArrayList(0), true, 0);
    }

    // Every returned LSS gets an ESS ID built from the first input ID's type, plant, sequence and
    // model plus the WWNN from the cache.
    NIESSID old = identifier[0].getESS();
    NIESSID newid = new NIESSID(old.getType(),
        old.getManufacturePlant(),
        old.getSequence(),
        old.getModel(),
        NIAgentCache.CACHE.getWWNN());


    NIConfigQueryResult retResult = executeQuery("IBM.EssLogicalSubsystem", createIdQueryString(identifier, new NILSSConverter()), new NILSSConverter());

    if (retResult.getCode() == 0) {
      Iterator iter = retResult.getResourceList().iterator();

      while (iter.hasNext()) {
        NILSSImpl theImpl = (NILSSImpl)iter.next();
        theImpl.setID(new NILSSID(newid,
            ((NILSSID)theImpl.getID()).getLSSNumber(),
            ((NILSSID)theImpl.getID()).getSSID()));
      }

    }

    return retResult;
  }

  @Override
  public NIConfigCreatedResult createLogicalSubsystem(NILSS lss) throws NIServerException {
    return executeCreate("IBM.EssLogicalSubsystem",
        lss,
        new NILSSConverter());
  }

  @Override
  public NIConfigResult[] deleteLogicalSubsystems(NILSSID[] identifier) throws NIServerException {
    // One delete per LSS; results line up with the input.
    NIConfigResult[] retResults = new NIConfigResult[identifier.length];
    for(int j = 0; j < identifier.length; j++)
    {
      retResults[j] = executeDelete("IBM.EssLogicalSubsystem", identifier[j], new NILSSConverter());
    }
    return retResults;
  }

  @Override
  public NIConfigResult[] modifyLogicalSubsystems(NILSS[] impl) throws NIServerException {
    // One modify per LSS; results line up with the input.
    NIConfigResult[] retResults = new NIConfigResult[impl.length];
    for(int j = 0; j < impl.length; j++)
    {
      retResults[j] = executeModify("IBM.EssLogicalSubsystem", impl[j], new NILSSConverter());
    }

    return retResults;
  }

  @Override
  public NIConfigQueryResult getAddressGroups(NIESSID identifier) throws NIServerException {
    return executeQuery("IBM.EssAddressGroup", null, new NIAddressGroupConverter());
  }


  @Override
  public NIConfigQueryResult getAddressGroups(NIAddressGroupID[] identifier) throws NIServerException {
    return executeQuery("IBM.EssAddressGroup", createIdQueryString(identifier, new NIAddressGroupConverter()).toString(), new NIAddressGroupConverter());
  }

  @Override
  public NIConfigQueryResult getVolumeGroups(NIESSID over) throws NIServerException {
    // Queries all volume groups, then fetches each group's volume list with a second action:
    // getVolumeMap for the two Map256 types and getVolumeMask otherwise. A failed list query marks
    // the overall result failed with that code while keeping the resource list, and later groups
    // are still processed, so the last failure's code is the one reported.
    NIConfigQueryResult retResult = executeQuery("IBM.EssVolumeGroup", null, new NIVolumeGroupConverter());

    if(retResult.getCode() != 0)
      return retResult;

    NIConfigQueryResult maskResult = null;
    Iterator iter = retResult.getResourceList().iterator();
    while(iter.hasNext())
    {
      NIVolumeGroup theImpl = (NIVolumeGroup)iter.next();

      String methodName = null;
      NIVolumeGroupType theType = theImpl.getType();
      if(theType instanceof NIVolumeGroupTypeSCSIMap256 || theType instanceof NIVolumeGroupTypeSCSI520Map256)
        methodName = "getVolumeMap";
      else
        methodName = "getVolumeMask";

      maskResult = (NIConfigQueryResult)executeQueryAction("IBM.EssVolumeGroup",
          theImpl.getID(),
          new NIVolumeGroupConverter(),
          methodName, null,
          NIConfigQueryResultImpl.class);

      if(maskResult.getCode() != 0)
      {
        logger.warning("Volume Map/Mask did not get retrieved successfully.");
        // The list is kept but the result turns unsuccessful; this group gets no volume list set.
        retResult = new NIConfigQueryResultImpl(retResult.getResourceList(), false, maskResult.getCode());
        continue;
      }
      /************
       The query returns the volume list as its first result.
       *************/
      theImpl.setVolumeGroupList((NIVolumeGroupVolumeList)(maskResult.getResourceList().get(0)));
     }
     return retResult;
  }

  @Override
  public NIConfigQueryResult getVolumeGroups(NIVolumeGroupID[] identifier) throws NIServerException {
    // Same two-step query as the ESS form, limited to the listed groups.
    NIConfigQueryResult retResult = executeQuery("IBM.EssVolumeGroup",
        createIdQueryString(identifier, new NIVolumeGroupConverter()),
        new NIVolumeGroupConverter());

    if(retResult.getCode() != 0)
      return retResult;

    NIConfigQueryResult maskResult = null;
    Iterator iter = retResult.getResourceList().iterator();
    while(iter.hasNext())
    {
      NIVolumeGroup theImpl = (NIVolumeGroup)iter.next();

      String methodName = null;
      NIVolumeGroupType theType = theImpl.getType();
      if(theType instanceof NIVolumeGroupTypeSCSIMap256 || theType instanceof NIVolumeGroupTypeSCSI520Map256)
        methodName = "getVolumeMap";
      else
        methodName = "getVolumeMask";

      maskResult = (NIConfigQueryResult)executeQueryAction("IBM.EssVolumeGroup",
          theImpl.getID(),
          new NIVolumeGroupConverter(),
          methodName, null,
          NIConfigQueryResultImpl.class);

      if(maskResult.getCode() != 0)
      {
        logger.warning("Volume Map/Mask did not get retrieved successfully.");
        retResult = new NIConfigQueryResultImpl(retResult.getResourceList(), false, maskResult.getCode());
        continue;
      }
      /************
       The query returns the volume list as its first result.
       *************/
      theImpl.setVolumeGroupList((NIVolumeGroupVolumeList)(maskResult.getResourceList().get(0)));
     }
     return retResult;
  }

  @Override
  public NIQueryVolumeTritonStatusResult[] queryVolumesWithTritonStatus(NIVolumeGroupID[] identifier)
      throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
      NIUnauthorizedServerException
  {
    // Reports a status per volume from each LSS's cooperative caching bitmap. If the group query
    // fails, each requested ID gets a failure with that code; otherwise one result is produced per
    // group found, so the array can be shorter than identifier. Bitmap results are kept per LSS
    // across all groups, so an LSS shared by several groups is queried once and a failed query is
    // reused as well.
    NIConfigQueryResult volumeGroupQueryResult = getVolumeGroups(identifier);
    NIQueryVolumeTritonStatusResult[] result = null;
    if(!volumeGroupQueryResult.isSuccessful())
    {
      result = new NIQueryVolumeTritonStatusResult[identifier.length];
      for(int i = 0; i < identifier.length; i++)
      {
        result[i] = new NIQueryVolumeTritonStatusResultImpl(identifier[i],
            null,
            null,
            false,
            volumeGroupQueryResult.getCode());
      }

      return result;
    }

    Map tritonQueryResults = new HashMap();
    List<NIVolumeGroup> volumeGroups = volumeGroupQueryResult.getResourceList();
    result = new NIQueryVolumeTritonStatusResult[volumeGroups.size()];
    for(int i = 0; i < volumeGroups.size(); i++) {
      NIVolumeGroup volumeGroup = volumeGroups.get(i);
      List<NIVolumeID> volumesInVolumeGroup = volumeGroup.getVolumeGroupList().getVolumesInVolumeGroup();
      // Groups with no volumes get a successful result with no volumes and no status entries.
      if(volumesInVolumeGroup != null && !volumesInVolumeGroup.isEmpty())
      {
        /****************************************************
         * Find out all the LSS's in the volume group
         ****************************************************/
        Set<NILSSID> lssSet = new TreeSet();
        // The TreeSet drops duplicate LSS IDs and orders them, so the bitmap queries go out in LSS
        // order.
        for(int j = 0; j < volumesInVolumeGroup.size(); j++)
        {
          lssSet.add(volumesInVolumeGroup.get(j).getLSS());
        }

        /****************************************************
         * Query triton bitmap for lss that are not queried before
         ****************************************************/
        Iterator<NILSSID> lssSetIter = lssSet.iterator();
        NIConfigQueryResult queryBitmapResult = null;
        while(lssSetIter.hasNext())
        {
          NILSSID theLSS = lssSetIter.next();
          // Skips an LSS already queried for an earlier group; successful and failed results are
          // both stored.
          if(!tritonQueryResults.containsKey(theLSS))
          {
            queryBitmapResult = (NIConfigQueryResult)executeQueryAction("IBM.EssLogicalSubsystem",
                theLSS,
                new NILSSConverter(),
                "queryCooperativeCachingEnabled", null,
                NIConfigQueryResultImpl.class);
            if(!queryBitmapResult.isSuccessful())
            {
              logger.debug_general("Query triton bitmap on LSS " + theLSS + ", sense code " + Integer.toHexString(queryBitmapResult.getCode()));
            }
            tritonQueryResults.put(theLSS, queryBitmapResult);
          } //if no query result stored yet for this lss
        } //lss loop

        result[i] = generateTritonStatusResult((NIVolumeGroupID)volumeGroup.getID(), volumesInVolumeGroup, tritonQueryResults);
        lssSet.clear();
      } else //volume group empty triton query result
      {
       result[i] = new NIQueryVolumeTritonStatusResultImpl((NIVolumeGroupID)volumeGroup.getID(),
                                                            new ArrayList(),
                                                            new int[0],
                                                            true,
                                                            0);
      }
    } //volume group loop

    tritonQueryResults.clear();
    return result;
  }

  private NIQueryVolumeTritonStatusResult generateTritonStatusResult(NIVolumeGroupID vID,
                                                                     List<NIVolumeID> volIDs,
                                                                     Map queryBitmapResults)
  {
    // Sets one status per volume from its LSS's bitmap result; the overall result succeeds only
    // when no other query error occurred, and the first such error's code becomes the overall
    // code.
    int overallQueryResult = 0;
    int[] volumeTritonStatus = new int[volIDs.size()];
    for(int i = 0; i < volumeTritonStatus.length; i++)
    {
      NIVolumeID theVolume = volIDs.get(i);
      // status values: -1 not applicable, 1 not configured, 2 enabled, 3 disabled, 4 not available
      volumeTritonStatus[i] = -1;
      NIConfigQueryResult lssQueryResult =
          (NIConfigQueryResult)queryBitmapResults.get(theVolume.getLSS());
      if(lssQueryResult != null)
      {
        if(lssQueryResult.isSuccessful())
        {
          if(!lssQueryResult.getResourceList().isEmpty())
          {
            // The volume number selects the bit: volume 26 reads byte 3, bit 2 (26/8 and 26%8); a
            // set bit gives 2 and a clear one 3, while an empty bitmap list leaves -1.
            volumeTritonStatus[i] =
                 ((NIByteArray)lssQueryResult.getResourceList().get(0)).bitIsSet(theVolume.getVolNumber()/8,
                                                                                 theVolume.getVolNumber()%8)?
                                                             2 : 3;
          }
        } else //not able to query lss's triton bitmap
        {
          // Specific failure codes map to statuses 1 and 4; any other failure leaves -1 for the
          // volume and records its code if none has been recorded yet.
          if(lssQueryResult.getCode() == -1101766652)
          {
            volumeTritonStatus[i] = 1;
          } else if(lssQueryResult.getCode() == -1101766651 ||
                    lssQueryResult.getCode() == -1101766648)
          {
            volumeTritonStatus[i] = 4;
          } else //some other query error
          {
            if(overallQueryResult == 0) overallQueryResult = lssQueryResult.getCode();
          }
        }
      }
    }

    return new NIQueryVolumeTritonStatusResultImpl(vID, volIDs, volumeTritonStatus,
                                                   overallQueryResult==0, overallQueryResult);
  }

  @Override
  public NIVolumeGroupUsageResult queryVolumeGroupUsage(NIVolumeGroupID identifier, int queryStart, int maxQuery)
      throws NIServerException {
    // Always throws; no volume group usage query is offered here.
    throw new NIUnsupportedException("The method is unsupported.");
  }

	//NIConfigurationServiceAgent methods
	@Override
	public NIConfigCreatedResult createVolumeGroup(NIVolumeGroup vg) throws NIServerException
	{
		// Check the pass-in VG
		NIVolumeGroupType vgType = vg.getType() ;
		// A Map256-type group must come with a volume group list; without one the request is
		// refused by exception before anything is sent.
		if (vg.getVolumeGroupList() == null && (vgType instanceof NIVolumeGroupTypeSCSIMap256 || vgType instanceof NIVolumeGroupTypeSCSI520Map256)) {
			// So, the User is downlevel application, which use a map with only 256 entries
			throw new NIUnsupportedException("Unsupported downlevel application.") ;
		}

		return executeCreate("IBM.EssVolumeGroup", vg, new NIVolumeGroupConverter());
	}

	@Override
	public NIConfigResult deleteVolumeGroup(NIVolumeGroupID id) throws NIServerException
	{
		NIConfigQueryResult queryResult;

		// With a host agent, deletion is refused when any SCSI cluster uses the group
		// (-1099689431) or when the first host using the group belongs to a cluster whose volume
		// map is not empty (-1099689430); a failed host query returns its own code. Only the first
		// host returned is checked, and without a host agent the group is deleted directly.
		if (hostAgent != null)
		{
			queryResult = hostAgent.getSCSIClustersBasicInfo(id);
			if (!queryResult.isSuccessful())
			return new NIConfigResultImpl(id, false, queryResult.getCode());
			if (queryResult.getResourceList().size() > 0)
			return new NIConfigResultImpl(id, false, -1099689431L);

			queryResult = hostAgent.getHosts(id);
			if (!queryResult.isSuccessful())
			return new NIConfigResultImpl(id, false, queryResult.getCode());
                        
			if (queryResult.getResourceList().size() > 0)
			{
				NISCSIHost host = (NISCSIHost) queryResult.getResourceList().get(0);
				if (host.getCluster() != null)
				{
					queryResult = hostAgent.queryClusterVolumeMap(host.getCluster());
					if (!queryResult.isSuccessful())
					return new NIConfigResultImpl(id, false, queryResult.getCode());

					if (queryResult.getResourceList().size() > 0)
					if (((NIHostVolumeMap) queryResult.getResourceList().get(0)).getVolumes().size() > 0)
					return new NIConfigResultImpl(id, false, -1099689430L);
				}
			}

		}

		return processVolumeGroupDeletion(id);
	}

    public NIConfigResult processVolumeGroupDeletion(NIVolumeGroupID id) throws NIServerException
    {
		// Unmaps the group from nomadic hosts before deleting it when a host agent is set; the
		// unmap's outcome is not checked.
		if (hostAgent != null)
		{
			hostAgent.unmapVolgrpFromNomadicHost(id);
		}

		return executeDelete("IBM.EssVolumeGroup", id, new NIVolumeGroupConverter());
    }

	private NIConfigResult precheckForVolumeGroup(NIVolumeGroup vg) throws NIServerException
	{
		// Checks a volume group change against the cluster of the first host using the group. A
		// failed host query returns its code, a SCSI cluster using the group gives -1099689431,
		// and a volume in the cluster's current map that is missing from the new group gives
		// -1099689440. For Map256 types with a list, a volume whose LUN differs between the old
		// and new map gives -1099689439; otherwise the check succeeds with code 0.
		if (hostAgent != null)
		{
			NIConfigQueryResult queryResult = hostAgent.getSCSIClustersBasicInfo((NIVolumeGroupID)vg.getID());
			if (!queryResult.isSuccessful())
			{
				return new NIConfigResultImpl((NIVolumeGroupID)vg.getID(), false, queryResult.getCode());
			}

			if (queryResult.getResourceList().size() > 0)
			return new NIConfigResultImpl((NIVolumeGroupID)vg.getID(), false, -1099689431L);

			queryResult = hostAgent.getHosts((NIVolumeGroupID)vg.getID());
			if (!queryResult.isSuccessful())
			{
				return new NIConfigResultImpl((NIVolumeGroupID)vg.getID(), false, queryResult.getCode());
			}

			if (queryResult.getResourceList().size() > 0)
			{
				NISCSIHost host = (NISCSIHost) queryResult.getResourceList().get(0);
				if (host.getCluster() != null)
				{
					queryResult = hostAgent.queryClusterVolumeMap(host.getCluster());
					if (!queryResult.isSuccessful())
					{
						return new NIConfigResultImpl((NIVolumeGroupID)vg.getID(), false, queryResult.getCode());
					}

					if (queryResult.getResourceList().size() > 0)
					{
						NIHostVolumeMap hmOld = (NIHostVolumeMap) queryResult.getResourceList().get(0);
						NIHostVolumeMap hmNew = null ;
						// The new host map is built only when the request carries a volume list;
						// the LUN comparison runs only in that case.
						if (vg.getVolumeGroupList() != null) {
							hmNew = new NIHostVolumeMap(vg.getVolumeGroupList()) ;
						}

						// Every currently mapped volume must still be present: the volume map is
						// consulted for requests without a list, the list otherwise.
						List list = (List) hmOld.getVolumes();
						Iterator it = list.iterator();
						while (it.hasNext())
						{
							NIVolumeID volid = (NIVolumeID) it.next();
							if (vg.getVolumeGroupList() == null)
							{
								if (!vg.getVolumeMap().contains(volid))
								{
									return new NIConfigResultImpl((NIVolumeGroupID)vg.getID(), false, -1099689440L);
								}
							}
							else
							{
								if (!vg.getVolumeGroupList().contains(volid))
								{
									return new NIConfigResultImpl((NIVolumeGroupID)vg.getID(), false, -1099689440L);
								}
								else if (vg.getType() instanceof NIVolumeGroupTypeSCSIMap256 || vg.getType() instanceof NIVolumeGroupTypeSCSI520Map256)
								{
									// So, we can only map 256 LUNs. Check the Lun for this volume
									if ( hmOld.getLun( volid ) != hmNew.getLun( volid ) ) {
										// The volume is moved to a new LUN. So, we should not do the change
										return new NIConfigResultImpl((NIVolumeGroupID)vg.getID(), false, -1099689439L) ;
									}
								}
							}
						}
					}
				}
			}
		}

		return new NIConfigResultImpl((NIVolumeGroupID)vg.getID(), true, 0);
	}

	@Override
	public NIConfigResult modifyVolumeGroup(NIVolumeGroup vg) throws NIServerException
	{
		NIConfigResult result;

		// A failing precheck result is returned unchanged, so nothing is modified.
		result = precheckForVolumeGroup(vg);
		if (!result.isSuccessful()) return result;

		return processVolumeGroupModification(vg);
	}

    NIConfigResult processVolumeGroupModification(NIVolumeGroup vg) throws NIServerException
    {
        // Applies a volume group change in two steps: modify the group's attributes, then replace
        // its volumes with changeVolumeMap for Map256 types or changeVolumeMask otherwise, passing
        // the whole volume array with false, 0 and null. A failed modify is returned as it is, a
        // failed volume change returns a created result with that code, and success returns the
        // modify's result.
        NIConfigResult result = null ;
		result = executeModify("IBM.EssVolumeGroup", vg, new NIVolumeGroupConverter());

		if (result.getCode() != 0) {
			return result ;
		}

		// The group ID used for the volume change comes from the modify's result.
		NIVolumeGroupID vgID = (NIVolumeGroupID)result.getResourceID() ;

		// Build the volume array from the volume map or the volume group list
		NIVolumeGroupType vgType = vg.getType() ;

		NIVolumeID[] varr = new NIVolumeID[0];
		{
			NIVolumeMap vmap = null ;
			// A request without a volume list is from a downlevel client: Map256 types are refused
			// by exception, after the attribute modify has already been sent, and other types use
			// the volume map, or no volumes if it is null.
			if (vg.getVolumeGroupList() == null) {
				// The client is downlevel NI application
				if (vgType instanceof NIVolumeGroupTypeSCSIMap256 || vgType instanceof NIVolumeGroupTypeSCSI520Map256) {
					// Not valid
					throw new NIUnsupportedException("Unsupported downlevel application.") ;
				}
				vmap = vg.getVolumeMap();
				if (vmap != null)
				{
					varr = vmap.toArray() ;
				}
			} else {
				// With a list, Map256 types take the map's contents and other types the volumes in
				// the group.
				if (vgType instanceof NIVolumeGroupTypeSCSIMap256 || vgType instanceof NIVolumeGroupTypeSCSI520Map256) {
					// We have 256 vol in this volume group
					varr = ((NIVolumeGroupMap)vg.getVolumeGroupList()).getMapContents().toArray(new NIVolumeID[0]) ;
				} else {
					varr = vg.getVolumeGroupList().getVolumesInVolumeGroup().toArray(new NIVolumeID[0]) ;
				}
			}
		}

		NIConfigResult actionResult;
		if (vgType instanceof NIVolumeGroupTypeSCSIMap256 || vgType instanceof NIVolumeGroupTypeSCSI520Map256) {
			// We have 256 vol in this volume group
			// executeAction for changing volume map directly
			actionResult = executeAction("IBM.EssVolumeGroup", vgID, new NIVolumeGroupConverter(), "changeVolumeMap", NItoMcConverter.toChangeVolumeMap(varr, false, 0, null));
		} else {
			// executeAction for changing volume mask
			actionResult = executeAction("IBM.EssVolumeGroup", vgID, new NIVolumeGroupConverter(), "changeVolumeMask", NItoMcConverter.toChangeVolumeMask(varr, false, 0, null));
		}

		if (actionResult.getCode() != 0) {
          	return new NIConfigCreatedResultImpl(vgID, false, actionResult.getCode()) ;
		}

		return result ;
    }

	//NILogicalConfigurationService methods
    @Override
    public NIExtentUsageResult queryExtentUsage(NIRankID id) throws NIServerException
    {
        NIRankConverter r = new NIRankConverter();
        return (NIExtentUsageResult) executeQueryAction("IBM.EssRank", id, r, "queryExtentUsage", r.toQueryExtentUsageAction(), NIExtentUsageResultImpl.class);
    }

    @Override
    public NIExtentUsageResult[] queryExtentUsage(NIRankID[] ids)
    throws NIUnavailableServerException, NIServerException,
    NIUnsupportedException, NIUnauthorizedServerException
    {
        // One extent usage query per rank; results line up with the input.
        NIExtentUsageResult[] results = new NIExtentUsageResult[ids.length];
        for (int i = 0; i < ids.length; i++)
        {
            results[i] = queryExtentUsage(ids[i]);
        }
        return results;
    }

    @Override
    public NIConfigQueryResult getExtentPools(NIESSID subsystem) throws NIServerException
    {
        // Queries all extent pools; the argument does not narrow the selection.
        return executeQuery("IBM.EssSegmentPool", null, new NIExtentPoolConverter());
    }

    @Override
    public NIConfigQueryResult getExtentPools(NIExtentPoolID[] ids) throws NIServerException
    {
        return executeQuery("IBM.EssSegmentPool", createIdQueryString(ids, new NIExtentPoolConverter()), new NIExtentPoolConverter());
    }

    @Override
    public NIConfigCreatedResult createExtentPool(NIExtentPool param) throws NIServerException
    {
        return executeCreate("IBM.EssSegmentPool", param, new NIExtentPoolConverter());
    }

    @Override
    public NIConfigResult[] deleteExtentPool(NIExtentPoolID[] ids) throws NIServerException
    {
        // One delete per extent pool; results line up with the input.
        NIConfigResult[] results = new NIConfigResult[ids.length];
        for (int i = 0; i < ids.length; i++)
        {
            results[i] = executeDelete("IBM.EssSegmentPool", ids[i], new NIExtentPoolConverter());
        }
        return results;
    }

    @Override
    public NIConfigResult[] modifyExtentPool(NIExtentPool[] params) throws NIServerException
    {
        // Modifies extent pools one at a time. When the request set the extent limit and the
        // pool's ESE max and min limits differ or are both 0.0, up to two modify calls align the
        // ESE max limit with the extent limit, depending on whether the new extent limit is below,
        // above or equal to the current ESE max. Every other request is a single modify whose code
        // -1101901003 is reported as -1101901017.
        NIConfigResult[] results = new NIConfigResult[params.length];
        Object unused = null ;
        for (int i = 0; i < params.length; i++)
        {
        	if (((NIExtentPoolImpl) params[i]).getSetMethods().contains("setExtentLimit")
        			&& ((((NIExtentPoolImpl) params[i]).getEseMaxLimit() != ((NIExtentPoolImpl) params[i]).getEseMinLimit())||
        					(((NIExtentPoolImpl) params[i]).getEseMaxLimit() == 0.0f && ((NIExtentPoolImpl) params[i]).getEseMinLimit() == 0.0f)))
        	{
        		//The range of allocating ese has been set.
    			NIExtentPoolImpl ep = (NIExtentPoolImpl)params[i];
    			// Worked case: extent limit 50 with ESE max 80. ESE max becomes 50, setExtentLimit
    			// is dropped from the recorded setter names and the pool is modified; after
    			// success it is re-read and its extent limit set to its current ESE max for a
    			// second modify.
    			if (ep.getExtentLimit() < ep.getEseMaxLimit())
    			{
    				//To modify max ese from best_effort to max_effort.
    				//First to set max ese capacity to the value of the input extent limit,
    				//then to set max ese capacity to be real capacity of the expool, that's using up all the available real capacity.
    				ep.setEseMaxLimit(ep.getExtentLimit());
    				ep.getSetMethods().remove("setExtentLimit");
    				results[i] = executeModify("IBM.EssSegmentPool", ep, new NIExtentPoolConverter());
					if (results[i].isSuccessful())
					{
					// Re-reads the pool so the second modify starts from its current values; a
					// failed or empty re-read leaves the first modify's result in place.
					NIConfigQueryResult result = getExtentPools(new NIExtentPoolID[]{params[i].getID()});
						if (result.isSuccessful() && result.getResourceList().size() != 0)
						{
							//Modify max ese limit to be real capacity of the expool.
							NIExtentPoolImpl ext = (NIExtentPoolImpl)result.getResourceList().get(0);
							ext.setExtentLimit(ext.getEseMaxLimit());
							results[i] = executeModify("IBM.EssSegmentPool", ext, new NIExtentPoolConverter());
						}
					}
					else
					{
						logger.debug_general("modify extent pool failed, due to error code: " + Integer.toHexString(results[i].getCode()));
						// A first modify failing with -1101901001 is reported as -1099688123;
						// other failures are returned as they are.
						if (results[i].getCode() == -1101901001)
						{
							logger.debug_general("Convert error code: " + Integer.toHexString(results[i].getCode()) + " to " + Integer.toHexString(-1099688123));
							results[i] = new NIConfigResultImpl(results[i].getResourceID(),false,-1099688123L);
						}
	    			}
    			}
    			else if (ep.getExtentLimit() > ep.getEseMaxLimit())
    			{
    				//To modify max ese limit from max_effort to best_effort.
    				//First to directly set max ese limit to the input extent limit, that's reset max ese limit to new value,
    				//leave some available ese. Then reset max ese limit to be real capacity of the expool, because the ese has been filled full.
    				results[i] = executeModify("IBM.EssSegmentPool", ep, new NIExtentPoolConverter());
    				// Extent limit above ESE max: the request was modified as given, and only
    				// after success is the pool re-read and its ESE max set to its current extent
    				// limit in a second modify.
    				if (results[i].isSuccessful())
    				{
    					NIConfigQueryResult result = getExtentPools(new NIExtentPoolID[]{params[i].getID()});
    					if (result.isSuccessful() && result.getResourceList().size() != 0)
    					{
    						//Reset max ese limit to be real capacity of the expool.
    						NIExtentPoolImpl ext = (NIExtentPoolImpl)result.getResourceList().get(0);
    						ext.setEseMaxLimit(ext.getExtentLimit());
    						results[i] = executeModify("IBM.EssSegmentPool", ext, new NIExtentPoolConverter());
    					}
    				}
    			}
    			else
    			{
    				//Sometimes, it needs to modify the defined min and max ese limit.
    				//The modified values are the same and both unequal to real capacity of the expool.
    				results[i] = executeModify("IBM.EssSegmentPool", ep, new NIExtentPoolConverter());
    			}
    		}
        	else
        	{
		        // Requests that do not set the extent limit, or whose ESE max and min are equal
		        // and not both zero, take this single modify.
		        results[i] = executeModify("IBM.EssSegmentPool", params[i], new NIExtentPoolConverter());
				if (!results[i].isSuccessful())
				{
					logger.debug_general("modify extent pool failed, due to error code: " + Integer.toHexString(results[i].getCode()));
					if (results[i].getCode() == -1101901003)
					{
						logger.debug_general("Convert error code: " + Integer.toHexString(results[i].getCode()) + " to " + Integer.toHexString(-1101901017));
						results[i] = new NIConfigResultImpl(results[i].getResourceID(),false,-1101901017L);
					}
				}
        	}
        }
        return results;
    }

    @Override
    public NIExtentAvailabilityResult queryExtentAvailability(NIExtentPoolID id) throws NIServerException
    {
        // Defaults to the MB unit option.
        return queryExtentAvailability(id, NICapacityUnitMBOption.OPTION);
    }

    @Override
    public NIExtentAvailabilityResult queryExtentAvailability(NIExtentPoolID id, NICapacityUnitOption unitOption) throws
    NIUnavailableServerException, NIServerException,
    NIUnsupportedException, NIUnauthorizedServerException
    {
        // check the pass-in option valid or not
        if (!isMBOption(unitOption))
        {
			// Any unit option other than the MB option ends here before a query is sent.
			throw new NIUnsupportedException("The prarameter unitOption passed is not invalid!");
		}
        NIExtentPoolConverter r = new NIExtentPoolConverter();
        // Runs the pool's queryExtentAvailability action; the unit option is validated but not
        // passed on.
        return (NIExtentAvailabilityResult) executeQueryAction("IBM.EssSegmentPool", id, r, "queryExtentAvailability", r.toQueryExtentAvailabilityAction(), NIExtentAvailabilityResultImpl.class);
    }

    @Override
    public NIExtentAvailabilityResult[] queryExtentAvailability(NIExtentPoolID[] ids) throws NIServerException
    {
        NIExtentAvailabilityResult[] results = new NIExtentAvailabilityResult[ids.length];
        // One MB availability query per pool; results line up with the input.
        for (int i = 0; i < ids.length; i++)
        {
            results[i] = queryExtentAvailability(ids[i], NICapacityUnitMBOption.OPTION);
        }
        return results;
    }

    /**
     * @deprecated
     */
    @Override
    @Deprecated
    public NIExtentDescriptorsResult[] queryExtentDescriptors(NIExtentPoolID[] ids) throws NIServerException
    {
		{
            // Clients of this deprecated form cannot handle small extents: if checkSmallExtent
            // passes, the query runs with the GB unit option; otherwise each ID gets a failure
            // with the check's code, or 1 when the check returned null.
            NIConfigQueryResult smallExtentCaps = checkSmallExtent(ids);
			if (smallExtentCaps != null && smallExtentCaps.isSuccessful())
			{
				//Bring extentPool size back as GB unit.
				return queryExtentDescriptors(ids, NICapacityUnitGBOption.OPTION);
			}
			else
			{
				List<NIExtentDescriptorsResult> results = new ArrayList<NIExtentDescriptorsResult>();
				for (int i = 0; i < ids.length; i++)
				{
					int errorCode = smallExtentCaps != null ? smallExtentCaps.getCode() : 1;
					results.add(new NIExtentDescriptorsResultImpl(false, errorCode, ids[i], (NIRealExtentDescriptor)null, (NIVirtualExtentDescriptor)null));
				}
				return results.toArray(new NIExtentDescriptorsResult[0]);
			}
		}
    }

    @Override
    public NIExtentDescriptorsResult[] queryExtentDescriptors(NIExtentPoolID[] ids, NICapacityUnitOption unitOption) throws NIServerException
    {
		// Query the detailed information of the given array of extent pool IDs.
		NIMcLogicalConfigQuery53Result query53Result[] = null;
		// Builds real and virtual extent descriptors from the detailed mc53 query in mode 3. Pools
		// not served by this side are filtered out inside mcQuery53DetailedInfo, so the result
		// array follows the query's results rather than the input; an interrupted IOU redemption
		// becomes NIUnavailableServerException(6).
		try
		{
			query53Result = mcQuery53DetailedInfo(ids, 3, unitOption);
			// The results may come back as an IOU that has to be redeemed
			if (query53Result.length > 0 && query53Result[0] instanceof NIIou)
			{
				// When the first returned element is an IOU, redeeming it yields the real result
				// array.
				query53Result = (NIMcLogicalConfigQuery53Result[])((NIIou)query53Result[0]).redeem();
			}
		}
		catch(InterruptedException ie)
		{
			throw new NIUnavailableServerException(6);
		}

		NIExtentDescriptorsResultImpl[] result = new NIExtentDescriptorsResultImpl[query53Result.length];
		for (int index = 0; index < query53Result.length; index++)
		{
			if (query53Result[index].isSuccessful())
			{
				logger.debug_detailed("query53Result[" + index + "] == {" + query53Result[index] + "}.");
				NIRealExtentDescriptor realExtentDescriptor = null;
				NIVirtualExtentDescriptor virtualExtentDescriptor = null;
				// Mode 3 replies carry version 3 detailed info, which supplies both descriptors.
				NIMcQuery53ResponseDetailedInfoVer3 detailedInfo = (NIMcQuery53ResponseDetailedInfoVer3) query53Result[index].getDetailedInfo();

				// Pool ID rebuilt from the result's storage image ID and the pool number in the
				// reply.
				NIExtentPoolID extentPoolID = new NIExtentPoolID((NIESSID)query53Result[index].getResourceID(), detailedInfo.getExtentPoolID());

				realExtentDescriptor =
						new NIRealExtentDescriptor(extentPoolID,
												   detailedInfo.getSizeOfExtentPool(),
												   detailedInfo.getAvailableRealCapacity(),
												   detailedInfo.getAllocatedRealCap(),
												   detailedInfo.getStdVolsCapConfigured(),
												   detailedInfo.getRealCapConsumedForESE(),
												   detailedInfo.getAllocatedRealCapacityForRepostory(),
												   detailedInfo.getRealCapConsumedForVR(),
												   detailedInfo.getSizeOfRepository(),
												   detailedInfo.getRealCapInPreparationPhase(),
												   detailedInfo.getAllocatedRealCapForSrcDer(),
												   detailedInfo.getAllocatedRealCapForTgtDer(),
												   detailedInfo.getSpaceAllocatedInRepository(),
												   detailedInfo.getRestrictedRealCapacity(),
												   detailedInfo.getReservedRealCapacity());

				// transfer detailed information into virtualExtentDescriptor
				// Extent size: 2 = 16MB, 1 = 1GB, 0 = unknown
				int extentSize = 0;

				if (detailedInfo.isExtentSizesValid())
				{
					if (detailedInfo.isFlag16MBExtents())
					{
						extentSize = 2;
					}
					else if (detailedInfo.isFlag1GBExtents())
					{
						extentSize = 1;
					}
				}

				virtualExtentDescriptor =
					new NIVirtualExtentDescriptor(extentPoolID,
												  detailedInfo.getSizeOfVirCap(),
												  detailedInfo.getEseVolsVirCapConfigured(),
												  detailedInfo.getTseVolsVirCapConfigured(),
												  detailedInfo.getVirCapInPreparationPhase(),
												  detailedInfo.getAllocatedVirtualCapacity(),
												  detailedInfo.getReservedVirtualCapacity(),
												  detailedInfo.getAvailableVirtualCapacity(), extentSize);
				result[index] = new NIExtentDescriptorsResultImpl(true, 0L, extentPoolID, realExtentDescriptor, virtualExtentDescriptor);
			}
			else
			{
				// A failed entry carries only its code; the pool ID and both descriptors are null.
				result[index] = new NIExtentDescriptorsResultImpl(false, query53Result[index].getCode(), null, null, null);
			}
		}

		return result;
    }

    @Override
    public NIQueryRankExtentsResult queryRankExtents(NIVolumeID source) throws NIServerException {
        NIVolumeConverter converter = new NIVolumeConverter();
        return (NIQueryRankExtentsResult) executeQueryAction("IBM.EssLogicalVolume", source,
                converter, "queryRankExtents", converter.toQueryRankExtentsAction(),
                NIQueryRankExtentsResultImpl.class);
    }

    /**
     * queryRankExtents queries the extents allocated to a list of logical
     * volumes.
     *
     * @param source Logical volume identifiers.
     * @return NIQueryRankExtentsResult Array of query results.
     * @throws NIServerException
     */
    @Override
    public NIQueryRankExtentsResult[] queryRankExtents(NIVolumeID[] source) throws NIServerException {
        // One rank extents query per volume; results line up with the input.
        NIQueryRankExtentsResult[] results = new NIQueryRankExtentsResult[source.length];
        for (int i = 0; i < source.length; i++) {
            results[i] = this.queryRankExtents(source[i]);
        }

        return results;
    }

    /**
     * queryExtentSummary query the extents allocated to a list of logical
     * volumes returning the extent summary
     *
     * @param source Logical volume identifiers.
     * @return NIExtentSummaryResult Array of query results.
     * @throws NIServerException
     */
    @Override
    public NIExtentSummaryResult[] queryExtentSummary(NIVolumeID[] source)
            throws NIServerException {
        // Defaults to the MB unit option; the two-argument form also retries volumes that report a
        // retry code.
        return queryExtentSummary(source, NICapacityUnitMBOption.OPTION);
    }

    /**
     * The status of FB volume format is not available in 2105.
     *
     * @param id
     *            NIEssId identifier of ESS
     * @return never returns normally
     * @exception NIUnavailableServerException
     *                The server is not available to perform this operation.
     * @exception NIServerException
     *                Server returned error for this operation.
     * @exception NIUnsupportedException
     *                Always thrown, the operation is not supported in this implementation.
     * @exception NIUnauthorizedServerException
     *                User is not authorized to perform this operation on this
     *                server.
     */
    @Override
    public NIConfigResult getFBVolumeFormatStatus(NIESSID id) throws NIUnavailableServerException,
            NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
        throw new NIUnsupportedException("Method not supported in 2105.");
    }

    @Override
    public NIVolumeMapQueryResult getVolumeMap(NIVolumeGroupID source)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException {
        NIVolumeGroupConverter converter = new NIVolumeGroupConverter();
        return (NIVolumeMapQueryResult) executeQueryAction("IBM.EssVolumeGroup", source, converter,
                "getVolumeMap", converter.toQueryVolumeMapAction(),
                NIVolumeMapQueryResultImpl.class);
    }

    @Override
    public NIConfigResult installFeatureKey(NIESSID ess, String encrKey) throws NIServerException {
        // Installs a feature key and reacts to the change in installed feature types. If the
        // initial key query fails, the call fails with its code, or 1 when it returned null. After
        // a successful install it re-queries the keys, posts system event 63 for each feature type
        // not present before, and if type 99 appeared or vanished sends the CSM key command to the
        // HMC, turning an HMC failure into -1099632586. A failed install or re-query returns the
        // install result without events.
        NIQueryLICFeatureKeysResult old = queryFeatureKeys(ess);
        if ((old != null) && (old.isSuccessful())) {
            NIESSConverter converter = new NIESSConverter();
            NIConfigResult result = executeAction("IBM.EssStorageFacilityImage", ess, converter,
                    "installLICFeatureKey", converter.toInstallLICFeatureKeyAction(encrKey));

            if ((result != null) && result.isSuccessful()) {
                NIQueryLICFeatureKeysResult current = queryFeatureKeys(ess);
                if ((current != null) && (current.isSuccessful())
                        && (current.getLICFeatureKeyDescriptors() != null)) {
                    // Feature types installed before the install, compared below with the types
                    // reported afterwards.
                    NILICFeatureKeyDescriptor[] lics = old.getLICFeatureKeyDescriptors();
                    Set<Integer> set1 = new HashSet<Integer>();
                    for (NILICFeatureKeyDescriptor df : lics) {
                        set1.add(df.getFeatureType());
                    }

                    NILICFeatureKeyDescriptor[] feats = current.getLICFeatureKeyDescriptors();
                    Set<Integer> set2 = new HashSet<Integer>();
                    for (int i = 0; i < feats.length; i++) {
                        NILICFeatureKeyDescriptor descriptor = feats[i];
                        set2.add(descriptor.getFeatureType());
                        if (!set1.contains(descriptor.getFeatureType())) {
                            // fire event to announce new feature key!
                            if (NISystemEventAgent.isSystemEventEnabled()) {
                                // The event carries raw values and, in parallel, display strings:
                                // storage image name, feature type, status, storage scope,
                                // capacity in TB and the encrypted key.
                                NISystemEventImpl evt = new NISystemEventImpl(
                                        63,
                                        1,
                                        new Object[] {
                                                ess,
                                                Integer.valueOf(descriptor
                                                        .getFeatureType()),
                                                Integer.valueOf(descriptor
                                                        .getLICFeatureStatus()),
                                                Integer.valueOf(descriptor
                                                        .getFeatureStorageType()),
                                                Double.valueOf(descriptor
                                                        .getFeatureCapacityTBasDouble()),
                                                descriptor.getEncryptedFeatureKey() },
                                        new String[] {
                                                NISystemEventUtil
                                                        .getEssName(NISystemEventAgent
                                                                .getSystemEventAgent()),
                                                NISystemEventConverter
                                                        .fromNILICFeatureKeyType(descriptor
                                                                .getFeatureType()),
                                                NISystemEventConverter
                                                        .fromNILICFeatureKeyAuthLevel(descriptor
                                                                .getLICFeatureStatus()),
                                                NISystemEventConverter
                                                        .fromNILICFeatureKeyScope(descriptor
                                                                .getFeatureStorageType()),
                                                Double.toString(descriptor
                                                        .getFeatureCapacityTBasDouble()),
                                                descriptor.getEncryptedFeatureKey() });
                                NISystemEventAgent.getSystemEventAgent().enqueueSystemEvent(evt);
                            }
                        }
                    }

                    // feature type 99 decides whether the CSM LIC key is activated or deactivated on the HMC
                    boolean send = false;
                    String key = "";
                    // Worked cases: types {5, 99} before and {5} after send "deactive"; {5} before
                    // and {5, 99} after send "active"; no change in type 99 sends nothing.
                    if (set1.contains(Integer.valueOf(99))) {
                        if (!set2.contains(Integer.valueOf(99))) {
                            send = true;
                            key = "deactive";
                        }
                    } else {
                        if (set2.contains(Integer.valueOf(99))) {
                            send = true;
                            key = "active";
                        }
                    }

                    logger.debug_general("send modify csm key command to hmc: " + send);
                    Method method = null;
                    try {
                        // The modifyCSMLICKey method is looked up by name on NIDomainService on
                        // every successful install, even when nothing is to be sent; if it is not
                        // found, -1099632587 is returned although the key was installed.
                        Method[] fdmethods = NIDomainService.class.getMethods();
                        if (fdmethods != null) {
                            for (int i = 0; i < fdmethods.length; i++) {
                                if (fdmethods[i].getName().equals("modifyCSMLICKey")) {
                                    method = fdmethods[i];
                                    break;
                                }
                            }
                        }

                    } catch (Exception e) {
                        logger.throwable(e);
                        logger.error("Service method unavailable for enable CSM LIC key");
                        return new NIConfigResultImpl(ess, false, -1099632587L);
                    }

                    if (method == null) {
                        logger.error("Service method unavailable for enable CSM LIC key");
                        return new NIConfigResultImpl(ess, false, -1099632587L);
                    }

                    if (send) {
                        // Arguments for modifyCSMLICKey: the storage image, "active" or
                        // "deactive", and true.
                        NISoftwareInstallResult[] hmcRes = sendModifyCSMKeyCommandToHMC(method,
                                new Object[] { ess, key, true });
                        // A null reply array skips the check; the first unsuccessful entry fails
                        // the whole call with -1099632586.
                        if (hmcRes != null) {
                            for (int i = 0; i < hmcRes.length; i++) {
                                if (!hmcRes[i].isSuccessful()) {
                                    logger.error("Failed to active/deactive CSM LIC key on hmc "
                                            + hmcRes[i].getHMC());
                                    return new NIConfigResultImpl(ess, false,
                                            -1099632586L);
                                }
                            }
                        }
                    }
                } else {
                    logger.warning("Feature keys installation completed, no events were generated.");
                }
            }

            return result;
        } else {
            int code = 1;
            if (old != null) {
                code = old.getCode();
            }
            return new NIConfigResultImpl(ess, false, code);
        }
    }

    @Override
    public NIQueryLICFeatureKeysResult queryFeatureKeys(NIESSID ess) throws NIServerException {
        NIESSConverter converter = new NIESSConverter();
        NIQueryLICFeatureKeysResult result = (NIQueryLICFeatureKeysResult) executeQueryAction(
                "IBM.EssStorageFacilityImage", ess, converter, "queryLICFeatureKeys",
                converter.toQueryLICFeatureKeysAction(), NIQueryLICFeatureKeysResultImpl.class);

        // Adds whether the noLIC file exists, checked afresh on each query; a result of another
        // class is returned untouched.
        if (result instanceof NIQueryLICFeatureKeysResultImpl) {
            boolean nolicExists = new File("/var/adm/searas/config/noLIC").exists();
            ((NIQueryLICFeatureKeysResultImpl) result).setNoLICExisted(nolicExists);
        }
        return result;

    }

    /**
     * getVolumeGroups gets the volume groups related to a logical volume.
     *
     * @param source Logical volume identifier.
     * @return NIConfigQueryResult Collection of query results.
     * @throws NIUnavailableServerException The server is not available to perform this
     *             operation.
     * @throws NIServerException Server returned error for this operation.
     * @throws NIUnsupportedException The operation is not supported in this implementation.
     * @throws NIUnauthorizedServerException User is not authorized to perform this operation on
     *             this server.
     */
    @Override
    public NIConfigQueryResult getVolumeGroups(NIVolumeID source)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException {
        NIVolumeGroupConverter converter = new NIVolumeGroupConverter();
        // A class action on the volume group class, addressed through the volume's storage image,
        // returns the IDs of the groups holding the volume.
        NIQueryVolumeGroupResult result = (NIQueryVolumeGroupResult) executeQueryClassAction(
                "IBM.EssVolumeGroup", source.getESS(), converter, "queryVolumeGroups",
                converter.toQueryVolumeGroupsVolumes(source), NIQueryVolumeGroupResultImpl.class);

        if (result.getCode() != 0) {
            return new NIConfigQueryResultImpl(null, false, result.getCode());
        } else {
            // No group gives an empty successful list; otherwise the groups are queried by ID so
            // each comes with its volume map or mask.
            if (result.getVolumeGroupIDs().length == 0) {
                return new NIConfigQueryResultImpl(new Vector<Object>(), true, result.getCode());
            } else {
                return getVolumeGroups(result.getVolumeGroupIDs());
            }
        }
    }

    @Override
    public NIQueryVolumeHostAccessResult[] queryVolumeHostAccessInfo(NIVolumeID[] destinations)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException {

        // Sends one host access query CCW per volume, up to 32 per PABS message under one request
        // ID, and returns the single result the builder assembles. The request is stored with a
        // 120000 ms timeout before the first send, and each PABI carries the volume's input index
        // in the first four bytes of its correlation buffer.
        NIEscrow iou = NIEscrowFactory.getRealIouEscrow(NIQueryVolumeHostAccessResult.class);
        Integer pabsRequestID = this.ort.getNIRequestID().generateRequestID();
        int numVols = destinations.length, numVolsToSend;

        NIQueryVolumeHostAccessResultBuilder builder = new NIQueryVolumeHostAccessResultBuilder(
                destinations);
        byte[] ccw = new byte[16];

        // Each volume is sent as its own CCW; up to 32 CCWs are packed into
        // one PABS message, all under the same request ID.
        ort.storeOutstandingRequest(pabsRequestID, iou, builder, 120000L);

        // The index i advances inside the inner loop, not in the for header; 70 volumes are sent
        // as messages of 32, 32 and 6.
        for (int i = 0; i < numVols;) {

            NIPabsByteOS nios = new NIPabsByteOS(CCW_TYPE_PSF, pabsRequestID.intValue());

            if ((numVols - i) >= 32) {
                numVolsToSend = 32;
            } else {
                numVolsToSend = numVols - i;
            }

            for (int j = 0; j < numVolsToSend; j++) {

                int lssNum = destinations[i].getLSS().getLSSNumber(), volNum = destinations[i]
                        .getVolNumber();

                byte[] queryCCW = createCCWforVolumeHostAccessQuery(destinations[i]);
                NIByteArrayServices.storeNumberIntoCCW(ccw, 0, 4, i);
                // The count argument falls from numVolsToSend to 1 within a message, so the last
                // PABI of each message gets 1.
                nios.addPabiArray(queryCCW, numVolsToSend - j, queryCCW.length, lssNum, volNum, ccw);
                i++;
            }
            // Each message is sent asynchronously and its stream closed; the correlation buffer is
            // shared, so each PABI receives the index stored just before its add.
            ci.sendRequest(nios.toByteArray());
            nios.closeOS();
        }

        Object o = iou.issueIou();
        return new NIQueryVolumeHostAccessResult[] { (NIQueryVolumeHostAccessResult) o };
    }

    @Override
    public NIQueryVolumeSerialResult queryVolumeSerial(NILSSID lssid)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException {
        return NIQueryVolSerAgent.queryVolumeSerial(lssid);
    }

    @Override
    public NIQueryVolumeHARDResult[] queryVolumeHARD(NIVolumeID[] ids)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException {

        // Sends one synchronous HARD query, sendSyncRequest with 3, per volume under one request
        // ID and returns the single result built by NIQueryVolumeHARDResultBuilder. One ioctl
        // object is reused with only its LSS and volume numbers changing, each cut to its low 8
        // bits, and the request is registered with a 60-second timeout before sending.
        NIQueryVolumeHARDResultBuilder builder = new NIQueryVolumeHARDResultBuilder(ids);
        Integer id = this.ort.getNIRequestID().generateRequestID();
        NIFbIoctlLunHard ioctl = new NIFbIoctlLunHard();
        ioctl.essniTagID = id;

        NIEscrow iou = NIEscrowFactory.getRealIouEscrow(NIQueryVolumeHARDResult.class);
        this.ort.storeOutstandingRequest(id, iou, builder, VOL_HARD_TIMEOUT);

        for (int i = 0; i < ids.length; i++) {
            ioctl.lssNum = (byte) (ids[i].getLSS().getLSSNumber() & 0xFF);
            ioctl.volNum = (byte) (ids[i].getVolNumber() & 0xFF);
            this.ci.sendSyncRequest(3, ioctl);
        }

        Object o = iou.issueIou();
        return new NIQueryVolumeHARDResult[] { (NIQueryVolumeHARDResult) o };
    }

    @Override
    public NIQueryVolumeHARDResult[] queryVolumeHARD(NIVolumeID begin, NIVolumeID end)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException {
        // Queries HARD data for every cached, locally owned volume from begin to end, which may
        // span several LSSs. After a cache update it lists the volumes and sends one synchronous
        // request with 3 per volume under one request ID. When no volume qualifies, null is
        // returned and no request is registered.
        NILSSID startingLss = begin.getLSS(), endingLss = end.getLSS();
        int startingLssNum = startingLss.getLSSNumber(), endingLssNum = endingLss.getLSSNumber();
        // the range is read from the cache, which knows new volumes after its next update
        waitForCacheUpdate();

        Vector<byte[]> ranges = new Vector<byte[]>();

        // Worked case: begin 0x10/0xF0 and end 0x12/0x05 cover LSS 0x10 from 0xF0 to its last
        // cached volume, all of LSS 0x11, and LSS 0x12 from its first cached volume to 0x05.
        if (startingLssNum == endingLssNum) {
            buildVolRangeForLss(startingLssNum, begin.getVolNumber(), end.getVolNumber(), ranges);
        } else {

            // build the first range spec

            buildVolRangeForLss(startingLssNum, begin.getVolNumber(),
                    NIAgentCache.CACHE.getLastVolNum(startingLssNum), ranges);

            // build complete ranges for any lss's between starting and ending
            // lss

            for (int curLss = startingLssNum + 1; curLss < endingLssNum; curLss++) {
                buildVolRangeForLss(curLss, NIAgentCache.CACHE.getFirstVolNum(curLss),
                        NIAgentCache.CACHE.getLastVolNum(curLss), ranges);
            }

            // build last vol range

            buildVolRangeForLss(endingLssNum, NIAgentCache.CACHE.getFirstVolNum(endingLssNum),
                    end.getVolNumber(), ranges);
        }

        int numVolRecs = ranges.size();

        NIQueryVolumeHARDResult results[] = null;
        if (numVolRecs > 0) {

            // The range builder is told how many replies to expect, one per listed volume.
            NIQueryVolumeHARDResultRangeBuilder builder = new NIQueryVolumeHARDResultRangeBuilder(
                    begin, end, numVolRecs);
            Integer id = this.ort.getNIRequestID().generateRequestID();
            NIEscrow iou = NIEscrowFactory
                    .getRealIouEscrow(NIQueryVolumeHARDResult.class);

            this.ort.storeOutstandingRequest(id, iou, builder, VOL_HARD_TIMEOUT);

            NIFbIoctlLunHard ioctl = new NIFbIoctlLunHard();
            ioctl.essniTagID = id;

            for (int i = 0; i < numVolRecs; i++) {
                byte[] vol = ranges.get(i);
                ioctl.lssNum = vol[0]; // vol 0 is lss-num
                ioctl.volNum = vol[1]; // vol 1 is vol-num
                this.ci.sendSyncRequest(3, ioctl);
            }

            results = new NIQueryVolumeHARDResult[] { (NIQueryVolumeHARDResult) iou.issueIou() };

        } else {
            logger.debug_general("no volumes for this cluster");
        }

        return results;
    }

    private void buildVolRangeForLss(int lssNum, int beginVol, int endVol, Vector<byte[]> volRanges) {
        // Adds a two-byte LSS and volume record for each volume number from beginVol to endVol
        // that exists in the cache, only for an LSS that exists and is locally owned. Both numbers
        // are cast to byte, so 0xF0 is stored as -16 with the same bits.
        if (NIAgentCache.CACHE.exists(lssNum) && NIAgentCache.CACHE.isLocallyOwned(lssNum)) {
            // add the ones we have cached.
            for (int curVol = beginVol; curVol <= endVol; curVol++) {
                if (NIAgentCache.CACHE.exists(lssNum, curVol)) {
                    byte[] vol = new byte[2];
                    vol[0] = (byte) lssNum;
                    vol[1] = (byte) curVol;
                    volRanges.add(vol);
                }
            }
        }
    }

    @Override
    public NIConfigResult[] applyVolumeHARD(NIVolumeHARDData[] dataSet)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException {

        // Sends one synchronous HARD apply request, sendSyncRequest with 2, per volume under one
        // request ID, using a single reused ioctl with extent format 1 and 24-byte extent
        // specifications, and returns the single result built for the data set. At most 32 HARD
        // extents are sent per volume; further list entries are not sent.
        NIVolumeHARDResultBuilder builder = new NIVolumeHARDResultBuilder(dataSet);
        Integer id = this.ort.getNIRequestID().generateRequestID();
        NIFbIoctlLunHard ioctl = new NIFbIoctlLunHard();
        ioctl.extentFormat = 1;
        ioctl.extentSpecificationLen = 24;
        ioctl.essniTagID = id;

        NIEscrow iou = NIEscrowFactory.getRealIouEscrow(NIConfigResult.class);
        this.ort.storeOutstandingRequest(id, iou, builder, VOL_HARD_TIMEOUT);

        for (int i = 0; i < dataSet.length; i++) {

            // set up the resource/lun byte

            NIVolumeID volId = (NIVolumeID) dataSet[i].getID();

            ioctl.lssNum = (byte) (volId.getLSS().getLSSNumber() & 0xFF);
            ioctl.volNum = (byte) (volId.getVolNumber() & 0xFF);

            // set up the HARD Extent records, at most 32 of them

            Vector list = dataSet[i].getHARDList();
            int numExtents = list.size();
            if (numExtents > 32) {
                numExtents = 32;
            }

            for (int j = 0; j < numExtents; j++) {
                ioctl.hardExtents[j] = (NIFbHARDExtent) list.get(j);
            }
            ioctl.numExtents = (short) numExtents;

            // Data length is the extent count times 24; 5 extents give 120.
            ioctl.extentDataLen = ioctl.numExtents * ioctl.extentSpecificationLen;
            this.ci.sendSyncRequest(2, ioctl);

        }

        // we have now walked our way thru the data set for this request, so
        // issue the iou and return back to the app layer.

        return new NIConfigResult[] { (NIConfigResult) iou.issueIou() };
    }

    @Override
    public NIConfigCreatedResult[] createAuxVolumes(NIAuxVolume[] attrs)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException {

        NIConfigCreatedResult[] results = new NIConfigCreatedResult[attrs.length];
        NIAuxVolumeConverter converter = new NIAuxVolumeConverter();

        for (int i = 0; i < results.length; i++) {
            // One create per auxiliary volume; results line up with the input.
            results[i] = executeCreate("IBM.EssAuxiliaryVolume", attrs[i], converter);
        }

        return results;
    }

    @Override
    public NIConfigResult[] deleteAuxVolumes(NIAuxVolumeID[] ids)
            throws NIUnavailableServerException, NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException {
        NIConfigResult[] results = new NIConfigResult[ids.length];

        for (int i = 0; i < ids.length; i++) {
            // A null ID gets a success with code 0 instead of a delete request.
            if (ids[i] != null) {
                results[i] = executeDelete("IBM.EssAuxiliaryVolume", ids[i],
                        new NIAuxVolumeConverter());
            } else
                results[i] = new NIConfigResultImpl(ids[i], true, 0L);
        }

        return results;
    }

    @Override
    public NIConfigQueryResult getAuxVolumes(NIESSID collection)
            throws NIUnavailableServerException, NIServerException,
            NIUnsupportedException, NIUnauthorizedServerException {

        return executeQuery("IBM.EssAuxiliaryVolume", null,
            new NIAuxVolumeConverter());
    }

    @Override
    public NIConfigQueryResult getAuxVolumes(NIAuxVolumeID[] ids)
            throws NIUnavailableServerException, NIServerException,
            NIUnsupportedException, NIUnauthorizedServerException {

        return executeQuery("IBM.EssAuxiliaryVolume",
            createIdQueryString(ids, new NIAuxVolumeConverter()),
            new NIAuxVolumeConverter());
    }

    @Override
    public NIConfigQueryResult getAuxVolumes(
            NIExtentPoolID[] extentPoolIDs)
            throws NIUnavailableServerException, NIServerException,
            NIUnsupportedException, NIUnauthorizedServerException {

        // The selection string comes from the extent pool converter, so auxiliary volumes are
        // chosen by their pool IDs.
        return executeQuery("IBM.EssAuxiliaryVolume",
            createIdQueryString(extentPoolIDs, new NIExtentPoolConverter()),
            new NIAuxVolumeConverter());
    }

    @Override
    public NIConfigResult[] modifyAuxVolumes(NIAuxVolume[] volumes)
            throws NIUnavailableServerException, NIServerException,
            NIUnsupportedException, NIUnauthorizedServerException {

        NIConfigResult[] ret = new NIConfigResult[volumes.length];

        for (int i = 0; i < volumes.length; i++) {
            ret[i] = executeModify("IBM.EssAuxiliaryVolume", volumes[i],
                new NIAuxVolumeConverter());
        }

        return ret;
    }

    @Override
    public NIConfigQueryResult getVirtualRanks(NIESSID collection)
            throws NIUnavailableServerException, NIServerException,
            NIUnsupportedException, NIUnauthorizedServerException {

        return executeQuery("IBM.EssVirtualRank", null,
            new NIVirtualRankConverter());
    }

    @Override
    public NIConfigQueryResult getVirtualRanks(NIVirtualRankID[] ids)
            throws NIUnavailableServerException, NIServerException,
            NIUnsupportedException, NIUnauthorizedServerException {

        return executeQuery("IBM.EssVirtualRank",
            createIdQueryString(ids, new NIVirtualRankConverter()),
            new NIVirtualRankConverter());
    }

    @Override
    public NIConfigQueryResult queryAuxVolumes(NIRankID id)
            throws NIUnavailableServerException, NIServerException,
            NIUnsupportedException, NIUnauthorizedServerException {
        NIRankConverter converter = new NIRankConverter();
        // Runs the rank's queryAuxiliaryVolumes action and returns its volume list.
        return (NIConfigQueryResult) executeQueryAction(
            "IBM.EssRank", id, converter,
            "queryAuxiliaryVolumes",
            converter.toQueryAuxVolumesAction(),
            NIConfigQueryResultImpl.class);
    }

    @Override
    public NIConfigQueryResult queryVolumes(NIVirtualRankID id)
            throws NIUnavailableServerException, NIServerException,
            NIUnsupportedException, NIUnauthorizedServerException {

        NIVirtualRankConverter converter = new NIVirtualRankConverter();
        return (NIConfigQueryResult) executeQueryAction(
            "IBM.EssVirtualRank", id, converter,
            "queryLogicalVolumes",
            converter.toQueryVolumesAction(),
            NIConfigQueryResultImpl.class);
    }

    @Override
    public NIConfigQueryResult queryVolumes(NIVirtualRankID[] ids)
            throws NIUnavailableServerException, NIServerException,
            NIUnsupportedException, NIUnauthorizedServerException {
        List list = new ArrayList();

        // Gathers the volumes of all virtual ranks; the first failure is returned at once and the
        // collected volumes are dropped.
        for (int x = 0; x < ids.length; x++) {
            NIConfigQueryResult result = queryVolumes(ids[x]);
            if (!result.isSuccessful())
                return result;
            list.addAll(result.getResourceList());
        }

        return new NIConfigQueryResultImpl(list, true, 0L);
    }

    @Override
    public NIQueryRankExtentsAuxVolResult queryRankExtentsAuxVol(
            NIAuxVolumeID id) throws
            NIUnavailableServerException, NIServerException,
            NIUnsupportedException, NIUnauthorizedServerException {

        NIAuxVolumeConverter converter = new NIAuxVolumeConverter();
        return (NIQueryRankExtentsAuxVolResult) executeQueryAction(
            "IBM.EssAuxiliaryVolume", id, converter,
            "queryRankExtents",
            converter.toQueryRankExtentsAction(),
            NIQueryRankExtentsAuxVolResultImpl.class);
    }

    @Override
    public NIExtentSummaryAuxVolResult[] queryExtentSummaryAuxVol(
            NIAuxVolumeID[] ids) throws NIUnavailableServerException,
            NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException {

        NIAuxVolumeConverter converter = new NIAuxVolumeConverter();
        NIExtentSummaryAuxVolResult[] ret =
            new NIExtentSummaryAuxVolResult[ids.length];

        // One queryExtentSummary action per auxiliary volume; results line up with the input.
        for (int i = 0; i < ids.length; i++) {
            ret[i] = (NIExtentSummaryAuxVolResult) executeQueryAction(
                "IBM.EssAuxiliaryVolume", ids[i], converter,
                "queryExtentSummary",
                converter.toQueryExtentSummaryAction(),
                NIExtentSummaryAuxVolResultImpl.class);
        }

        return ret;
    }

    @Override
    public NIExtentUsageVRResult[] queryExtentUsageVR(NIVirtualRankID[] ids)
            throws NIUnavailableServerException, NIServerException,
            NIUnsupportedException, NIUnauthorizedServerException {

        NIExtentUsageVRResult[] ret = new NIExtentUsageVRResult[ids.length];

        // One extent usage query per virtual rank; results line up with the input.
        for (int i = 0; i < ids.length; i++) {
            ret[i] = queryExtentUsageVR(ids[i]);
        }

        return ret;
    }

    private NIExtentUsageVRResult queryExtentUsageVR(NIVirtualRankID id)
            throws NIUnavailableServerException, NIServerException,
            NIUnsupportedException, NIUnauthorizedServerException {

        NIVirtualRankConverter converter = new NIVirtualRankConverter();
        return (NIExtentUsageVRResult) executeQueryAction(
            "IBM.EssVirtualRank", id, converter,
            "queryExtentUsage",
            converter.toQueryExtentUsageAction(),
            NIExtentUsageVRResultImpl.class);
    }

    @Override
    @Deprecated
    public NIQuerySpaceEfficientVolumeResult[] querySpaceEfficientVolume(
            NIVolumeID[] volumeIDs)
            throws NIUnavailableServerException, NIServerException,
            NIUnsupportedException, NIUnauthorizedServerException {
        //Check for all Small extents
        NIConfigQueryResult scheckResult = checkSmallExtent(volumeIDs);

        // Deprecated form that refuses small extent pools: if checkSmallExtent passes for the
        // volumes' pools, the query runs asynchronously with GB units. Otherwise each locally
        // owned volume gets a failure with the check's code, or 1 when the check returned null,
        // and volumes on other LSSs get no entry.
        if (scheckResult != null && scheckResult.isSuccessful()) {
            return querySpaceEfficientVolume(volumeIDs, false, NICapacityUnitGBOption.OPTION);
        } else {
            List returnValue = new ArrayList();

            for (int i = 0; i < volumeIDs.length; i++) {
                NIVolumeID id = volumeIDs[i];
                if (NIAgentCache.CACHE.isLocallyOwned(id.getLSS().getLSSNumber())) {
                    int code = (scheckResult != null) ? scheckResult.getCode()
                            : 1;
                    returnValue.add(new NIQuerySpaceEfficientVolumeResultImpl(
                            id, false, code));
                }
            }
            return (NIQuerySpaceEfficientVolumeResult[]) returnValue
                    .toArray(new NIQuerySpaceEfficientVolumeResult[0]);
        }
    }

    @Override
    public NIQuerySpaceEfficientVolumeResult[] querySpaceEfficientVolume(
            NIVolumeID[] volumeIDs, NICapacityUnitOption unitOption)
            throws NIUnavailableServerException, NIServerException,
            NIUnsupportedException, NIUnauthorizedServerException {

        if(!isMBOption(unitOption)){//如果参数不是NICapacityUnitMBOption，则抛异常
            throw new NIUnsupportedException("The prarameter unitOption passed is not invalid!");
        }
        // Asynchronous query with the validated MB unit.
        return querySpaceEfficientVolume(volumeIDs, false, unitOption);
    }

    @Override
    @Deprecated
    public NIQuerySpaceEfficientVolumeResult[] syncQuerySpaceEfficientVolume(
            NIVolumeID[] volumeIDs) throws NIUnavailableServerException,
            NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException {
      //Check for all Small extents
        NIConfigQueryResult scheckResult = checkSmallExtent(volumeIDs);

        // Same as the deprecated asynchronous form, except the query is sent with synchronous
        // requests.
        if (scheckResult != null && scheckResult.isSuccessful()) {
            return querySpaceEfficientVolume(volumeIDs, true, NICapacityUnitGBOption.OPTION);
        } else {
            List returnValue = new ArrayList();

            for (int i = 0; i < volumeIDs.length; i++) {
                NIVolumeID id = volumeIDs[i];
                if (NIAgentCache.CACHE.isLocallyOwned(id.getLSS().getLSSNumber())) {
                    int code = (scheckResult != null) ? scheckResult.getCode()
                            : 1;
                    returnValue.add(new NIQuerySpaceEfficientVolumeResultImpl(
                            id, false, code));
                }
            }
            return (NIQuerySpaceEfficientVolumeResult[]) returnValue
                    .toArray(new NIQuerySpaceEfficientVolumeResult[0]);
        }
    }

    @Override
    public NIQuerySpaceEfficientVolumeResult[] syncQuerySpaceEfficientVolume(
            NIVolumeID[] volumeIDs, NICapacityUnitOption unitOption)
            throws NIUnavailableServerException,
            NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException {
        
        if(!isMBOption(unitOption)){//如果参数不是NICapacityUnitMBOption，则抛异常
            throw new NIUnsupportedException("The prarameter unitOption passed is not invalid!");
        }
        // Synchronous query with the validated MB unit.
        return querySpaceEfficientVolume(volumeIDs, true,unitOption);
    }

    private NIQuerySpaceEfficientVolumeResult[] querySpaceEfficientVolume(
            NIVolumeID[] volumeIDs, boolean sync,NICapacityUnitOption unitOption)
            throws NIUnavailableServerException, NIServerException,
            NIUnsupportedException, NIUnauthorizedServerException {
    	
        long StartTime = System.currentTimeMillis();

        // Shared body of the space efficient queries. Registers one builder for all volumes with a
        // 120000 ms timeout, then packs up to 32 query CCWs per PABS message, each with the
        // volume's input index in its correlation buffer, and sends them through ci synchronously
        // or not as sync asks. The single-element array holds what the escrow issues.
        NIEscrow escrow = NIEscrowFactory
                .getRealIouEscrow(NIQuerySpaceEfficientVolumeResult.class);
        Integer requestID = ort.getNIRequestID().generateRequestID();
        final int uiMaxVolsQueriedInSFI = 32;//一个sfi最多查询32个volume
        NISpaceEfficientVolumeQueryBuilder qb = new NISpaceEfficientVolumeQueryBuilder(
                volumeIDs);

        byte[] AppHandle = new byte[16];

        int count = volumeIDs.length;
        int done = 0;

        ort.storeOutstandingRequest(requestID, escrow, qb,
                120000L);

        while (done < count) {
            NIPabsByteOS pabs = new NIPabsByteOS(CCW_TYPE_PSF, requestID.intValue()); 
            int numToDo;
            // Batching example: 40 volumes give a message of 32 and one of 8; done advances inside
            // the inner loop.
            if ((count - done) >= uiMaxVolsQueriedInSFI) {
                numToDo = uiMaxVolsQueriedInSFI;
            } else {
                numToDo = count - done;
            }

            for (int i = 0; i < numToDo; i++, done++) {

                int lss = volumeIDs[done].getLSS().getLSSNumber();
                int vol = volumeIDs[done].getVolNumber();
                byte[] ccwBuff = createCCWforSpaceEfficientVolumeQuery(volumeIDs[done]);
                //基于NICapacityUnitOption的经量单位是否为MB决定从CCW结构体中的查询每个空间卷的容量字段保存的容量单位是GB还是MB
                if(unitOption.equals(NICapacityUnitMBOption.OPTION)){//查询到的容量单位是MB
                	ccwBuff[8] |= 0x80;
                }
                NIByteArrayServices.storeNumberIntoCCW(AppHandle, 0, 4, done);
                // The count argument falls from numToDo to 1 across a message.
                pabs.addPabiArray(ccwBuff, numToDo - i, ccwBuff.length, lss, vol,
                        AppHandle);
            }

            if (sync)
                ci.sendSyncRequest(pabs.toByteArray());
            else
                ci.sendRequest(pabs.toByteArray());

            pabs.closeOS();
        }

        return new NIQuerySpaceEfficientVolumeResult[] { (NIQuerySpaceEfficientVolumeResult) escrow
                .issueIou() };
    }

    @Override
    public NIQueryExtentPoolRepositoryResult[] queryExtentPoolRepository(
            NIESSID collectionID) throws NIUnavailableServerException,
            NIServerException, NIUnsupportedException,
            NIUnauthorizedServerException {

        NIMcLogicalConfigQuery53Result result;

        try {
            // Runs the summary mc53 query and returns one repository result per pool listed in the
            // summary. A successful query with no pools gives an empty array, and a failed one a
            // single failure keyed by the collection ID; an interrupted IOU redemption becomes
            // NIUnavailableServerException(6).
            result = mcQuery53SummaryInfo(collectionID);
            if (result instanceof NIIou) {
                result = (NIMcLogicalConfigQuery53Result) ((NIIou) result)
                        .redeem();
            }
        } catch (InterruptedException e) {
            throw new NIUnavailableServerException(
                    6);
        }

        NIQueryExtentPoolRepositoryResultImpl[] returnValue = null;
        if (result.isSuccessful()) {
        	NIMcQuery53ResponseSummaryInfo[] summaryInfoArray=result.getSummaryInfoArray();
        	NIESSID essId=(NIESSID)result.getResourceID();
        	returnValue=new NIQueryExtentPoolRepositoryResultImpl[summaryInfoArray.length];
        	if(summaryInfoArray.length>0){
        		for(int i=0;i<returnValue.length;i++){
        			NIExtentPoolID extentPoolID = new NIExtentPoolID(
        					essId, summaryInfoArray[i].getExtentPoolID());
		
                // The CKD flag passed is the negation of isPoolOfFBType.
                returnValue[i]=new NIQueryExtentPoolRepositoryResultImpl(
                		extentPoolID,
                        true,
                        0L,
                        extentPoolID,
                        summaryInfoArray[i].getRepCapAvailableWarningPercentage(),
                        summaryInfoArray[i].getRealExtThresholdPercentage(),
                        summaryInfoArray[i].repositoryConfigured(),
                        !summaryInfoArray[i].isPoolOfFBType(),
                        summaryInfoArray[i].eseVolsConfigured(),
                        summaryInfoArray[i].isRealCapAtWarningPercentage(),
                        summaryInfoArray[i].noAvailableRealCap());
                        logger.debug_general("Adding result: "
                                                +returnValue[i].toString());
        		}
        	}else{
        		logger.debug_general("Config >>> Extent pool Repository Query Completed." + 
                        "No Extent Pool to be processed on this CEC");
        	}
        } else {
        	// Query failed so indicate failure.
            returnValue = new NIQueryExtentPoolRepositoryResultImpl[] { 
            new NIQueryExtentPoolRepositoryResultImpl(collectionID, false, result.getCode()) };
        }

        return returnValue;
    }

    @Override
    @Deprecated
    public NIQueryExtentPoolRepositoryAllocResult[] queryExtentPoolRepositoryAlloc(NIExtentPoolID[] niExtentPoolIDArray) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
        NIQueryExtentPoolRepositoryAllocResult[] repositoryAllocResultArray;
        // Deprecated form: refuses small extent pools as the other deprecated queries do, then
        // runs the detailed mc53 query in mode 2 with GB units and joins each pool's detailed info
        // with its summary entry by pool number. A missing summary entry gives -1099694075, a
        // failed entry its own code, and no served pools an empty array.
        NIConfigQueryResult preparationResult = this.checkSmallExtent(niExtentPoolIDArray);
        if (preparationResult == null || !preparationResult.isSuccessful()) {
            ArrayList<NIQueryExtentPoolRepositoryAllocResultImpl> resultList = new ArrayList<NIQueryExtentPoolRepositoryAllocResultImpl>();
            for (int i = 0; i < niExtentPoolIDArray.length; ++i) {
                int preparationErrorCode = preparationResult != null ? preparationResult.getCode() : 1;
                resultList.add(new NIQueryExtentPoolRepositoryAllocResultImpl(niExtentPoolIDArray[i], false, preparationErrorCode));
            }
            return resultList.toArray(new NIQueryExtentPoolRepositoryAllocResult[0]);
        }
        NIMcLogicalConfigQuery53Result[] results = null;
        try {
            results = this.mcQuery53DetailedInfo(niExtentPoolIDArray, 2, NICapacityUnitGBOption.OPTION);
            if (results.length > 0 && results[0] instanceof NIIou) {
                NIMcLogicalConfigQuery53Result[] tmp = results;
                results = (NIMcLogicalConfigQuery53Result[])((NIIou)tmp[0]).redeem();
            }
        }
        catch (InterruptedException e) {
            throw new NIUnavailableServerException(6);
        }
        if (results.length > 0) {
            repositoryAllocResultArray = new NIQueryExtentPoolRepositoryAllocResult[results.length];
            for (int i = 0; i < results.length; ++i) {
                NIMcQuery53ResponseSummaryInfo summaryInfo = null;
                NIMcQuery53ResponseSummaryInfo[] summaryInfoArray = null;
                // The detailed info and pool ID are read before isSuccessful is checked, so failed
                // entries are still reported under their pool ID.
                NIMcQuery53ResponseDetailedInfoVer2 detailedInfoVER = (NIMcQuery53ResponseDetailedInfoVer2)results[i].getDetailedInfo();
                NIESSID essID = (NIESSID)results[i].getResourceID();
                NIExtentPoolID extpoolId = new NIExtentPoolID(essID, detailedInfoVER.getExtentPoolID());
                if (results[i].isSuccessful()) {
                    summaryInfoArray = results[i].getSummaryInfoArray();
                    // find the summary entry that belongs to this pool
                    for (int k = 0; k < summaryInfoArray.length; ++k) {
                        // The first summary entry with the same pool number is used.
                        if (summaryInfoArray[k].getExtentPoolID() != detailedInfoVER.getExtentPoolID()) continue;
                        summaryInfo = summaryInfoArray[k];
                        break;
                    }
                    if (summaryInfo != null) {
                        repositoryAllocResultArray[i] = new NIQueryExtentPoolRepositoryAllocResultImpl(extpoolId, true, results[i].getCode(), extpoolId, summaryInfo.getRepCapAvailableWarningPercentage(), summaryInfo.getRealExtThresholdPercentage(), summaryInfo.repositoryConfigured(), !summaryInfo.isPoolOfFBType(), summaryInfo.eseVolsConfigured(), summaryInfo.isRepAtWarningPercentage(), summaryInfo.noAvailableRealCap(), (int)detailedInfoVER.getSizeOfExtentPool(), (int)detailedInfoVER.getSpaceAllocatedInExtentPool(), (int)detailedInfoVER.getSizeOfRepository(), (int)detailedInfoVER.getSpaceAllocatedInRepository(), (int)detailedInfoVER.getGuaranteedSpaceInRepository(), (int)detailedInfoVER.getRealCapConsumedForESE(), (int)detailedInfoVER.getEseVolsVirCapConfigured(), (int)detailedInfoVER.getTseVolsVirCapConfigured(), (int)detailedInfoVER.getRealCapConsumedForVR(), detailedInfoVER.IsRepCapNotAvailable(), detailedInfoVER.IsRepAtWarningPercentage(), detailedInfoVER.noAvailableRepCap());
                        logger.debug_general(repositoryAllocResultArray[i].toString());
                        continue;
                    }
                    logger.error("Config >>> No Summary Info found on local Lpar for pool: " + extpoolId.toString());
                    repositoryAllocResultArray[i] = new NIQueryExtentPoolRepositoryAllocResultImpl(extpoolId, false, -1099694075L);
                    continue;
                }
                repositoryAllocResultArray[i] = new NIQueryExtentPoolRepositoryAllocResultImpl(extpoolId, false, results[i].getCode());
            }
        } else {
            logger.debug_general("Config >>> Extent pool Repository Alloc Query Completed.No Extent Pool to be processed on this CEC");
            repositoryAllocResultArray = new NIQueryExtentPoolRepositoryAllocResultImpl[]{};
        }
        return repositoryAllocResultArray;
    }

    public NIExtentPoolID[] getExtentPoolsToQuery(NIExtentPoolID[] niExtentPoolIDArray) {
        NIExtentPoolID[] resultArray;
        Vector<NIExtentPoolID> result = new Vector<NIExtentPoolID>(0);
        // Keeps the pools this side serves by number parity: both parities owned returns the input
        // array itself, only even keeps even numbers, only odd keeps odd ones, and neither gives
        // an empty array. For pools 0 to 3 with only even resources owned, the result is pools 0
        // and 2.
        boolean evenOwned = NIAgentCache.CACHE.areEvenResourcesOwned();
        boolean oddOwned = NIAgentCache.CACHE.areOddResourcesOwned();
        if (evenOwned && oddOwned) {
            resultArray = niExtentPoolIDArray;
        } else if (evenOwned) {
            for (int i = 0; i < niExtentPoolIDArray.length; ++i) {
                if (niExtentPoolIDArray[i].getExtentPoolNumber() % 2 != 0) continue;
                result.add(niExtentPoolIDArray[i]);
            }
            resultArray = result.toArray(new NIExtentPoolID[result.size()]);
        } else if (oddOwned) {
            for (int i = 0; i < niExtentPoolIDArray.length; ++i) {
                if (niExtentPoolIDArray[i].getExtentPoolNumber() % 2 == 0) continue;
                result.add(niExtentPoolIDArray[i]);
            }
            resultArray = result.toArray(new NIExtentPoolID[result.size()]);
        } else {
            resultArray = new NIExtentPoolID[0];
        }
        return resultArray;
    }

    @Override
    public NIConfigResult[] releaseAllocatedSpace(NIVolumeID[] volumeIDArray) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
        // Sends one release-allocated-space CCW per volume, up to 32 per PABS message under one
        // request ID registered with a 120000 ms timeout, and returns the single result assembled
        // by NIConfigResultsBuilder. Each PABI's correlation buffer holds the volume's input
        // index.
        NIEscrow tempEscrow = NIEscrowFactory.getRealIouEscrow(NIConfigResult.class);
        Integer reqID = this.ort.getNIRequestID().generateRequestID();
        int count = 0;
        int cnt = volumeIDArray.length;
        byte[] corrData = new byte[16];
        NIConfigResultsBuilder tempNumericIdentifierResultBuilder = new NIConfigResultsBuilder(volumeIDArray, 1);
        this.ort.storeOutstandingRequest(reqID, tempEscrow, tempNumericIdentifierResultBuilder, 120000L);
        // send the requests in batches of at most 32 PABIs
        while (count < cnt) {
            NIPabsByteOS pabs = new NIPabsByteOS(CCW_TYPE_PSF, reqID.intValue());
            // Batch size is the smaller of 32 and the volumes left: 45 volumes give 32 then 13,
            // and the per-PABI count falls from that size to 1.
            int pabiCount = cnt - count >= 32 ? 32 : cnt - count;
            for (int k = 0; k < pabiCount; ++k) {
                int lss = volumeIDArray[count].getLSS().getLSSNumber();
                int vol = volumeIDArray[count].getVolNumber();
                byte[] ccw = this.createCCWforReleaseAllocSpace(volumeIDArray[count]);
                NIByteArrayServices.storeNumberIntoCCW(corrData, 0, 4, count);
                pabs.addPabiArray(ccw, pabiCount - k, ccw.length, lss, vol, corrData);
                ++count;
            }
            this.ci.sendRequest(pabs.toByteArray());
            pabs.closeOS();
        }
        return new NIConfigResult[]{(NIConfigResult)tempEscrow.issueIou()};
    }

    private byte[] createCCWforVolumeHostAccessQuery(NIVolumeID volumeID) {
        // Builds the 12-byte host access CCW: byte 0 is 24, byte 2 gets bit 1 when the cache
        // reports LSS type 1, bytes 4 and 5 hold the LSS and volume numbers, and byte 6 gets 28;
        // these match OPCODE_PRSD_QUERY, BITFLAG_PRSD_QUERY_B2_FB and
        // PRSD_VOLUME_HOST_ACCESS_QUERY.
        byte[] ccw = new byte[12];
        ccw[0] = (byte)24;
        int lss = volumeID.getLSS().getLSSNumber();
        if (NIAgentCache.CACHE.getLssType(lss) == 1) {
            int n = 2;
            ccw[n] = (byte)(ccw[n] | 1);
        }
        ccw[4] = (byte)lss;
        ccw[5] = (byte)volumeID.getVolNumber();
        int n = 6;
        ccw[n] = (byte)(ccw[n] | 28);
        return ccw;
    }

    private byte[] createCCWforSpaceEfficientVolumeQuery(NIVolumeID volumeID) {
        // Same layout as the host access CCW with 82, the value of
        // PRSD_SPACE_EFFICIENT_VOLUME_QUERY, in byte 6; byte 8 is left 0 for the caller's MB flag.
        byte[] ccw = new byte[12];
        ccw[0] = (byte)24;
        int lss = volumeID.getLSS().getLSSNumber();
        if (NIAgentCache.CACHE.getLssType(lss) == 1) {
            int n = 2;
            ccw[n] = (byte)(ccw[n] | 1);
        }
        ccw[4] = (byte)lss;
        ccw[5] = (byte)volumeID.getVolNumber();
        int n = 6;
        ccw[n] = (byte)(ccw[n] | 82);
        return ccw;
    }

    private byte[] createCCWforMicrocode53QueryDetailedInfo(NIExtentPoolID extentPoolID, int queryMode) {
        // Builds the 12-byte detailed mc53 CCW, addressed to the cache's first LSS and, if that
        // LSS has volumes, its first volume; otherwise byte 5 stays 0. Byte 6 is 83, byte 8 always
        // gets 0x80 plus 0x40 for mode 2 or 0x20 for mode 3, other modes adding nothing. Bytes 10
        // and 11 hold the pool number high byte first: pool 0x0123 gives 0x01 and 0x23.
        byte[] ccw = new byte[12];
        ccw[0] = (byte)24;
        int lss = NIAgentCache.CACHE.getFirstLssNum();
        if (NIAgentCache.CACHE.getLssType(lss) == 1) {
            int n = 2;
            ccw[n] = (byte)(ccw[n] | 1);
        }
        ccw[4] = (byte)lss;
        if (NIAgentCache.CACHE.areVolumesDefined(lss)) {
            ccw[5] = (byte)NIAgentCache.CACHE.getFirstVolNum(lss);
        }
        int n = 6;
        ccw[n] = (byte)(ccw[n] | 83);
        n = 8;
        ccw[n] = (byte)(ccw[n] | 128);
        switch (queryMode) {
            case 2: {
                n = 8;
                ccw[n] = (byte)(ccw[n] | 64);
                break;
            }
            case 3: {
                n = 8;
                ccw[n] = (byte)(ccw[n] | 32);
                break;
            }
        }
        ccw[10] = (byte)((extentPoolID.getExtentPoolNumber() & 65280) >>> 8);
        ccw[11] = (byte)(extentPoolID.getExtentPoolNumber() & 255);
        return ccw;
    }

    private byte[] createCCWforMicrocode53QuerySummaryInfo() {
        // Summary form of the mc53 CCW: same addressing and byte 6 as the detailed form, but no
        // byte 8 flags and no pool number.
        byte[] ccw = new byte[12];
        ccw[0] = (byte)24;
        int lss = NIAgentCache.CACHE.getFirstLssNum();
        if (NIAgentCache.CACHE.getLssType(lss) == 1) {
            int n = 2;
            ccw[n] = (byte)(ccw[n] | 1);
        }
        ccw[4] = (byte)lss;
        if (NIAgentCache.CACHE.areVolumesDefined(lss)) {
            ccw[5] = (byte)NIAgentCache.CACHE.getFirstVolNum(lss);
        }
        int n = 6;
        ccw[n] = (byte)(ccw[n] | 83);
        return ccw;
    }

    private byte[] createCCWforStorageControllerQuery(int lss) {
        // Storage controller CCW for the given LSS: byte 6 is 85, the value of
        // PRSD_STORAGE_CONTROLLER_QUERY, and byte 5 holds the LSS's first cached volume when it
        // has any.
        byte[] ccw = new byte[12];
        ccw[0] = (byte)24;
        if (NIAgentCache.CACHE.getLssType(lss) == 1) {
            int n = 2;
            ccw[n] = (byte)(ccw[n] | 1);
        }
        ccw[4] = (byte)lss;
        if (NIAgentCache.CACHE.areVolumesDefined(lss)) {
            ccw[5] = (byte)NIAgentCache.CACHE.getFirstVolNum(lss);
        }
        int n = 6;
        ccw[n] = (byte)(ccw[n] | 85);
        return ccw;
    }

    private byte[] createCCWforReleaseAllocSpace(NIVolumeID volumeID) throws NIServerException {
        // Builds the 32-byte release CCW: byte 0 is -127, the byte form of 0x81; byte 1 gets 16
        // when the cache reports the LSS as type 1; byte 2 always gets 128; bytes 4 and 5 hold the
        // LSS and volume numbers.
        byte[] ccw = new byte[32];
        int lss = volumeID.getLSS().getLSSNumber();
        ccw[0] = -127;
        if (NIAgentCache.CACHE.isType(1, lss)) {
            int n = 1;
            ccw[n] = (byte)(ccw[n] | 16);
        }
        int n = 2;
        ccw[n] = (byte)(ccw[n] | 128);
        ccw[4] = (byte)lss;
        ccw[5] = (byte)volumeID.getVolNumber();
        return ccw;
    }

    private byte[] createCCWforResetSoftFence(int lssNum, List tempVolumeIDArray) throws NIServerException {
        // Builds the 50-byte soft fence reset CCW for one LSS: byte 0 is 41, byte 1 gets 4 for
        // type-1 LSSs, byte 2 is 2, byte 4 gets 128, byte 16 holds the LSS number and bytes 18 to
        // 49 a 256-bit bitmap with one bit per volume number.
        byte[] ccw = new byte[50];
        ccw[0] = 41;
        if (NIAgentCache.CACHE.isType(1, lssNum)) {
            int n = 1;
            ccw[n] = (byte)(ccw[n] | 4);
        }
        ccw[2] = (byte)2;
        int n = 4;
        ccw[n] = (byte)(ccw[n] | 128);
        ccw[16] = (byte)lssNum;
        // one bit per volume of the LSS
        byte[] bitmap = new byte[32];
        NIByteArray byteArr = new NIByteArray(bitmap);
        for (int i = 0; i < tempVolumeIDArray.size(); ++i) {
            NIVolumeID volID = (NIVolumeID)tempVolumeIDArray.get(i);
            // Volume 10 sets bit 2 of bitmap byte 1, which lands in CCW byte 19 after the copy;
            // the bit order inside a byte is NIByteArray's.
            byteArr.setBit(volID.getVolNumber() / 8, volID.getVolNumber() % 8);
        }
        System.arraycopy(bitmap, 0, ccw, 18, 32);
        return ccw;
    }

    private byte[] createCCWforResetSPIDFence(int lssNum, List tempVolumeIDArray) throws NIServerException {
        // Identical to the soft fence CCW except that byte 2 is 4.
        byte[] ccw = new byte[50];
        ccw[0] = 41;
        if (NIAgentCache.CACHE.isType(1, lssNum)) {
            int n = 1;
            ccw[n] = (byte)(ccw[n] | 4);
        }
        ccw[2] = (byte)4;
        int n = 4;
        ccw[n] = (byte)(ccw[n] | 128);
        ccw[16] = (byte)lssNum;
        // one bit per volume of the LSS
        byte[] bitmap = new byte[32];
        NIByteArray byteArr = new NIByteArray(bitmap);
        for (int i = 0; i < tempVolumeIDArray.size(); ++i) {
            NIVolumeID volID = (NIVolumeID)tempVolumeIDArray.get(i);
            byteArr.setBit(volID.getVolNumber() / 8, volID.getVolNumber() % 8);
        }
        System.arraycopy(bitmap, 0, ccw, 18, 32);
        return ccw;
    }

    /**
     * Waits for the agent cache's next update; interrupted, the cache is read as it is.
     */
    private void waitForCacheUpdate() {
        try {
            NIAgentCache.CACHE.waitForNextUpdate();
        }
        catch (InterruptedException ie) {
            logger.warning("interrupted waiting for update...continuing");
            logger.throwable(ie);
        }
    }

    @Override
    public NIQueryVolInitStatus[] queryVolInitStatus(NIVolumeID startVolume, NIVolumeID endVolume) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
        // Queries init status for the owned volumes between two volume IDs. After a cache update
        // the range is expanded into owned volumes; none gives an empty array without registering
        // a request. One 32-byte CCW is reused with only bytes 2, 4, 5 and 8 changing, and up to
        // 32 PABIs go into each PABS message, each carrying the volume's index as correlation
        // data.
        byte[] corrData = new byte[16];
        Integer reqID = this.ort.getNIRequestID().generateRequestID();
        try {
            NIAgentCache.CACHE.waitForNextUpdate();
        }
        catch (InterruptedException ie) {
            logger.warning("interrupted waiting for update...continuing");
            logger.throwable(ie);
        }
        NIVolumeID[] volumeArray = NICCWBuilderUtil.getArrayOfOwnedVolumesFromRange(logger.getLogger(), startVolume, endVolume);
        logger.debug_general("CS >>> 46 FI: Size of list " + volumeArray.length);
        if (volumeArray.length == 0) {
            logger.debug_general("CS >>> 46 FI: Result complete. volumeArray.length is 0.");
            return new NIQueryVolInitStatus[0];
        }
        NIEscrow tempEscrow = NIEscrowFactory.getRealIouEscrow(NIQueryVolInitStatus.class);
        byte[] ccw = new byte[32];
        Arrays.fill(ccw, (byte)0);
        // Byte 0 is 24 and byte 6 is 70, the values of OPCODE_PRSD_QUERY and PRSD_FLASHCOPY_QUERY.
        ccw[0] = 24;
        ccw[6] = 70;
        NIVolInitStatusBuilder tempNumericIdentifierResultBuilder = new NIVolInitStatusBuilder(volumeArray);
        this.ort.storeOutstandingRequest(reqID, tempEscrow, tempNumericIdentifierResultBuilder, 120000L);
        tempEscrow.issueIou();
        NIPabsByteOS pabs = new NIPabsByteOS(CCW_TYPE_PSF, reqID.intValue(), true);
        // pabiCount counts down the PABIs left in the current batch of at most 32
        int pabiCount = 0;
        for (int i = 0; i < volumeArray.length; ++i) {
            if (pabiCount == 0) {
                // pabiCount is set at the start of each batch and the message is sent when it
                // reaches 1: 40 volumes give counts 32 down to 1, sent at index 31, then 8 down to
                // 1, sent at index 39.
                pabiCount = i + 32 <= volumeArray.length ? 32 : volumeArray.length - i;
            }
            int lss = volumeArray[i].getLSS().getLSSNumber();
            int vol = volumeArray[i].getVolNumber();
            // Byte 2 is rewritten for every volume because the CCW is shared: 1 for type-1 LSSs, 0
            // otherwise.
            if (NIAgentCache.CACHE.getLssType(lss) == 1) {
                ccw[2] = 1;
            } else {
                ccw[2] = 0;
            }
            ccw[4] = (byte)lss;
            ccw[5] = (byte)vol;
            ccw[8] = 64;
            NIByteArrayServices.storeNumberIntoCCW(corrData, 0, 4, i);
            pabs.addPabiArray(ccw, pabiCount, ccw.length, lss, vol, corrData);
            if (pabiCount == 1) {
                this.ci.sendRequest(pabs.toByteArray());
                pabs.closeOS();
            }
            --pabiCount;
        }
        return new NIQueryVolInitStatus[]{(NIQueryVolInitStatus)tempEscrow.issueIou()};
    }

    @Override
    public NIQueryVolInitStatus[] queryVolInitStatus(NIVolumeID[] volumeIDArray) throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
        // Same as the range form for an explicit volume list; a null or empty list returns an
        // empty array before the cache wait, and no ownership filtering is applied.
        if (volumeIDArray == null || volumeIDArray.length == 0) {
            logger.debug_general("CS >>> 46 FI: Result complete. volumeArray is null or 0 length.");
            return new NIQueryVolInitStatus[0];
        }
        byte[] corrData = new byte[16];
        Integer reqID = this.ort.getNIRequestID().generateRequestID();
        try {
            NIAgentCache.CACHE.waitForNextUpdate();
        }
        catch (InterruptedException ie) {
            logger.warning("interrupted waiting for update...continuing");
            logger.throwable(ie);
        }
        logger.debug_general("CS >>> 46: Size of list " + volumeIDArray.length);
        NIEscrow tempEscrow = NIEscrowFactory.getRealIouEscrow(NIQueryVolInitStatus.class);
        byte[] ccw = new byte[32];
        Arrays.fill(ccw, (byte)0);
        ccw[0] = 24;
        ccw[6] = 70;
        NIVolInitStatusBuilder tempNumericIdentifierResultBuilder = new NIVolInitStatusBuilder(volumeIDArray);
        this.ort.storeOutstandingRequest(reqID, tempEscrow, tempNumericIdentifierResultBuilder, 120000L);
        tempEscrow.issueIou();
        NIPabsByteOS pabs = new NIPabsByteOS(CCW_TYPE_PSF, reqID.intValue());
        // pabiCount counts down the PABIs left in the current batch of at most 32
        int pabiCount = 0;
        for (int i = 0; i < volumeIDArray.length; ++i) {
            if (pabiCount == 0) {
                pabiCount = i + 32 <= volumeIDArray.length ? 32 : volumeIDArray.length - i;
            }
            int lss = volumeIDArray[i].getLSS().getLSSNumber();
            int vol = volumeIDArray[i].getVolNumber();
            if (NIAgentCache.CACHE.getLssType(lss) == 1) {
                ccw[2] = 1;
            } else {
                ccw[2] = 0;
            }
            ccw[4] = (byte)lss;
            ccw[5] = (byte)vol;
            ccw[8] = 64;
            NIByteArrayServices.storeNumberIntoCCW(corrData, 0, 4, i);
            pabs.addPabiArray(ccw, pabiCount, ccw.length, lss, vol, corrData);
            if (pabiCount == 1) {
                this.ci.sendRequest(pabs.toByteArray());
                pabs.closeOS();
            }
            --pabiCount;
        }
        return new NIQueryVolInitStatus[]{(NIQueryVolInitStatus)tempEscrow.issueIou()};
    }

//-----------------------------------------------------------------------------
	/**
	 *	{@inheritDoc}
	 */
	@Override
	public NIQueryVolSfStatusResult[] queryVolSoftFenceStatus (NILSSID lss)
		throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException
	{
		//get the volumes in this LSS
		NIConfigQueryResult nicqr = getVolumes (lss);
		// A failed volume read gives one failure entry with its code and an LSS with no volumes
		// gives an empty array; otherwise one storage controller query is sent for the whole LSS,
		// and the builder is given the volume list to fill in the per-volume results.
		if (! nicqr.isSuccessful())
		{
			return
				new NIQueryVolSfStatusResult[] { new NIQueryVolSfStatusResultImpl
					(
						lss,
						false,
						nicqr.getCode()
					) };
		}
		else
		{
			List resourceList = nicqr.getResourceList();

			//if resourceList is empty, just return empty query
			//result array
			if (resourceList.isEmpty())
			{
				return new NIQueryVolSfStatusResult[0];
			}
			else
			{
				NIEscrow escrow = NIEscrowFactory.getRealIouEscrow
					(NIQueryVolSfStatusResult.class);
				Integer requestID =
					ort.getNIRequestID().generateRequestID();
				NIStorageControllerQueryBuilder builder = new NIStorageControllerQueryBuilder
					(lss,resourceList);

				//wait up to 120 seconds for the query results
				ort.storeOutstandingRequest
					(requestID,escrow,builder,120000L);

				//check the cache for a volume definition.
				//it does not matter which one it is, so just get
				//the first one.
				int logLSSNum = lss.getLSSNumber();
				// Addressing volume: the LSS's first cached volume when it has any, else 0.
				int phyVolNum = 0;

				if (NIAgentCache.CACHE.areVolumesDefined(logLSSNum))
				{
					phyVolNum = NIAgentCache.CACHE.getFirstVolNum(logLSSNum);
				}

				//create a byte array
				NIPabsByteOS baos = new NIPabsByteOS(CCW_TYPE_PSF,requestID.intValue(),true);
				byte[] ccw = createCCWforStorageControllerQuery(logLSSNum);

				//add the array to the byte array
				baos.addPabiArray(ccw,1,ccw.length,logLSSNum,phyVolNum);

				//send the message to the SFI server
				ci.sendRequest(baos.toByteArray());

				//close byte stream
				baos.closeOS();

				return new NIQueryVolSfStatusResult[]{
					(NIQueryVolSfStatusResult)escrow.issueIou() };
			}
		}
	}
//-----------------------------------------------------------------------------
	/**
	 *	{@inheritDoc}
	 */
	@Override
	public NIQueryVolSfStatusResult[] queryStorageControllerStatus (NILSSID lss)
		throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException
	{
		// Both names send the same storage controller query.
		return queryVolSoftFenceStatus (lss);
	}
//-----------------------------------------------------------------------------
	/**
	 *	{@inheritDoc}
	 */
	@Override
	public NIConfigResult[] resetVolSoftFenceStatus (NIVolumeID[] volumes)
					throws NIUnavailableServerException,
							 	NIServerException,
								NIUnsupportedException,
								NIUnauthorizedServerException
	{
		final int RESET_SOFT_FENCE = 0;

		// Passes 0, which resetVolFenceState treats as the soft fence.
		return resetVolFenceState (volumes, RESET_SOFT_FENCE);
	}
//-----------------------------------------------------------------------------
	/**
	 *	Helper method common to both the reset soft fence 
	 *	and reset SPID fence methods.
	 */
	private NIConfigResult[] resetVolFenceState (NIVolumeID[] volumes, 
													int fenceType)
					throws NIUnavailableServerException,
							 	NIServerException,
								NIUnsupportedException,
								NIUnauthorizedServerException
	{
		// Resets fence state per LSS: volumes are grouped by LSS, one builder registered with an
		// 840000 ms timeout covers them all, and each LSS gets its own PABS message holding a
		// single CCW. Only fenceType 1 selects the SPID CCW; any other value builds the soft fence
		// CCW.
		final int SPID_FENCE = 1;
		
		//create a map for resetting the volumes in parallel
		//the map will have volumes segmented by LSS
		Map lssMap = divideVolumesIntoLSSs (volumes);

		//set up escrow and simple datastructure needed to generate ccw;
		//a 16-byte array where four bytes are placed for the LSS id and
		//four bytes for the starting index
		NIEscrow escrow = NIEscrowFactory.getRealIouEscrow
			(NIConfigResult.class);
		Integer requestID = ort.getNIRequestID().generateRequestID();
		// Correlation bytes reused for each LSS: bytes 0 to 3 get the LSS number and bytes 4 to 7
		// the offset of that LSS's first volume in the overall result.
		byte []emptyBytes = new byte[16];

		//create a builder to process the results
		NISoftFenceResetResultsBuilder builder = new NISoftFenceResetResultsBuilder
			(lssMap,volumes.length);

		//wait up to 840 seconds for the reset results
		ort.storeOutstandingRequest(requestID,escrow,builder,840000L);

		//reset fence state is done at an LSS level...
        int resultsLength = 0;
		// Iterates in the LinkedHashMap's first-seen order; with LSS 0x10 holding 3 volumes and
		// LSS 0x11 holding 2, the offsets sent are 0 and 3.
		for (Iterator i = lssMap.entrySet().iterator(); i.hasNext();)
		{
			Map.Entry me = (Map.Entry)i.next();

			NIPabsByteOS baos = new NIPabsByteOS(CCW_TYPE_PSF,requestID.intValue());
			int storageController = ((NILSSID)me.getKey()).getLSSNumber();
			List physicalVolumesInLSS = (List)me.getValue();
			int lssPhysicalVolNum = 0;

			//check the cache for a volume definition.
			//it does not matter which one it is, so just get
			//the first one.
			if (NIAgentCache.CACHE.areVolumesDefined(storageController))
			{
				// Addressing volume: the LSS's first cached volume when it has any, else 0.
				lssPhysicalVolNum = NIAgentCache.CACHE.getFirstVolNum
					(storageController);
			}

			byte[] ccw = new byte[0];
			if (fenceType == SPID_FENCE)
			{
				//generate the CCW for resetting the SPID fence.
				ccw = createCCWforResetSPIDFence (storageController, physicalVolumesInLSS);
			}
			else //default is the soft fence
			{
				//generate the CCW for resetting the soft fence status.
				ccw = createCCWforResetSoftFence (storageController, physicalVolumesInLSS);
			}

			//create the header with the LSS id and starting index
			//put it in the ccw
			NIByteArrayServices.storeNumberIntoCCW
				(emptyBytes,0,
				4,
				storageController);
			NIByteArrayServices.storeNumberIntoCCW
				(emptyBytes,4,
				4,
				resultsLength);

			//increase the offset..
			resultsLength += physicalVolumesInLSS.size();

			//add the array to the byte array
			baos.addPabiArray(ccw,
				1,ccw.length,
				storageController,
				lssPhysicalVolNum,emptyBytes);

			//send the message to the SFI server
			ci.sendRequest(baos.toByteArray());

			//close byte stream
			baos.closeOS();
		}

		NIConfigResult[] ncr = new NIConfigResult[]{(NIConfigResult)escrow.issueIou()};

		return ncr;
	}

//-----------------------------------------------------------------------------
	/**
	 *	{@inheritDoc}
	 */
	@Override
	public NIConfigResult[] resetVolSPIDFenceStatus (NIVolumeID[] volumes)
					throws NIUnavailableServerException,
							 	NIServerException,
								NIUnsupportedException,
								NIUnauthorizedServerException
	{
		final int RESET_SPID_FENCE = 1;

		// Passes 1, the only value that selects the SPID CCW.
		return resetVolFenceState (volumes, RESET_SPID_FENCE);
	}
//-----------------------------------------------------------------------------
	/**
	 *	Create a map of lists; each list contains corresponding volume ids and
	 *	the map key is an LSSID. Usually this method is used for sorting
	 *	the volumes by LSS for reset commands.
	 *
	 *	@param volumes	the input volume ids to divide
	 *
	 *	@return a map that contains a list of volumes keyed by LSSID
	 */
	private Map divideVolumesIntoLSSs (NIVolumeID[] volumes)
	{
		// LinkedHashMap keeps LSSs in first-seen order, so the offsets resetVolFenceState computes
		// follow the input; null entries are skipped and a null array gives an empty map.
		Map lssMap = new LinkedHashMap ();

		if (volumes == null)
		{
			return lssMap;
		}

		for (int i = 0; i < volumes.length; i++)
		{
			if (volumes[i] != null)
			{
				NILSSID keyID = volumes[i].getLSS();
				List volumeList = (List)lssMap.get(keyID);

				if (volumeList != null)
				{
					volumeList.add(volumes[i]);
				}
				else
				{
					volumeList = new ArrayList();
					volumeList.add (volumes[i]);
					lssMap.put (keyID,volumeList);
				}
			}
		}

		return lssMap;
	}
//-----------------------------------------------------------------------------
	/**
	 *	{@inheritDoc}
	 */
	@Override
	public NIAuxVolumeCapacityResult queryAuxVolumeCapacity
		(NIAuxVolumeType type, NIExtentPoolID poolID, long capacity)
		throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException
	{
		// Capacity is derived from the type and requested capacity only; the pool ID is not used.
		return NIConfigurationConstants.determineAuxVolumeCapacity (type, capacity);
	}
//-----------------------------------------------------------------------------
	/**
	 *	{@inheritDoc}
	 */
	@Override
	public NIFilteredQueryResult filterQueryVolumes (NILSSID[] lss,
													 NIFilter filter)
		throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException
	{
		// Delegates to NIFilteredQueryAgent with no volume group restriction.
		return
			NIFilteredQueryAgent.filterQueryVolumes (this, lss, filter, null);
	}

//-----------------------------------------------------------------------------
	/**
	 *	{@inheritDoc}
	 */
	@Override
	public NIFilteredQueryResult filterQueryVolumes (NILSSID[] lss,
													 NIFilter filter,
													 NIVolumeGroupID vgid)
		throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException
	{
		return
			NIFilteredQueryAgent.filterQueryVolumes (this, lss, filter, vgid);
	}

//-----------------------------------------------------------------------------
	/**
	 *	{@inheritDoc}
	 */
	@Override
	public NIResult validateAuxVolumeCapacities
		(NIExtentPoolID poolID, long totalLogicalStorage, long totalPhysicalStorage)
		throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException
	{
		NIAuxVolumeConverter converter = new NIAuxVolumeConverter ();
		// Validation is a class action on the auxiliary volume class, addressed through the pool
		// ID and carrying both storage totals.
		return executeClassAction ("IBM.EssAuxiliaryVolume", poolID,
				converter, "validate",
				converter.toValidateAction (poolID, totalLogicalStorage, totalPhysicalStorage));
		}
		
//-----------------------------------------------------------------------------
	/**
	 *	{@inheritDoc}
	 */
	@Override
	public NIConfigResult createEncryptionGroup (NIEncryptionGroup egid)
		throws NIUnavailableServerException, NIServerException,
		NIUnsupportedException, NIUnauthorizedServerException 
	{
		// Validates and creates an encryption group. A null group or an ID above 1 is refused. A
		// missing protocol becomes IPP on the passed object, the labels are checked for the
		// protocol and the key server protocol must be allowed. For IPP a missing secondary label
		// copies the key label and equal labels are refused; for other protocols both labels are
		// blanked on the passed object. The result is reported against the group's ID.
		if (egid == null) {
			return new NIConfigResultImpl (null, false, 
					-1099694077L);
		}
   		if (egid.getEncryptionGroupID () > 1) {
			return new NIConfigResultImpl (egid.getID (), false, 
					-1099632604L); 
		}

   		NIESSConverter converter = new NIESSConverter ();
		String keyLabel = egid.getKeyLabel ();
		String secondaryKeyLabel = egid.getSecondaryKeyLabel ();
		// make IPP protocol as the default value if the user is not setting an enum value
		if (egid.getGroupProtocol () == null) {
			((NIEncryptionGroupImpl)egid).setGroupProtocol (NIKeyServerProtocol.IPP);
		}
		NIKeyServerProtocol protocol = egid.getGroupProtocol (); 
		// Label rules run before the key server check, so a label error is reported even when the
		// protocol is also not allowed.
		int failureCode = verifyEncryptionGroupProtocol (protocol, keyLabel, secondaryKeyLabel);
		if (failureCode != 0) {
			return new NIConfigResultImpl (egid.getID (), false, failureCode);
		}
		failureCode = verifyKeyServerProtocol (protocol);
		if (failureCode != 0) {
			return new NIConfigResultImpl (egid.getID (), false, failureCode);			
		}

		if (protocol == NIKeyServerProtocol.IPP) {
			// Worked cases for IPP: labels "A" and null are sent as "A" and "A"; "A" and "A" fail
			// with -1099688141; "A" and "B" are sent as given.
			if (secondaryKeyLabel == null) {
				egid.setSecondaryKeyLabel (keyLabel);
			}
			else if (secondaryKeyLabel.equals (keyLabel)) {
				return new NIConfigResultImpl (egid.getID (), false, 
						-1099688141L);
			}
		}
		else {
			// setting empty string labels to maintain convention that if protocol=KMIP,
			// label string should be empty
			egid.setKeyLabel ("");
			egid.setSecondaryKeyLabel ("");
		}

		NIConfigResult result = executeAction ("IBM.EssStorageFacilityImage", egid
				.getID ().getESS(), converter, "createEncryptionGroup", converter
				.toCreateEncryptionGroupAction (egid));
		NIConfigResult returnResult = new NIConfigResultImpl (egid.getID (), result.isSuccessful (), result.getCode ());
		
		return returnResult;
	}
/**
	 * Verifies that the given key server protocol is allowed.
	 * @return the failure code or 0 if the key server protocol is allowed
	 */
	private int verifyKeyServerProtocol (NIKeyServerProtocol protocol) {
		// Runs the protocol verification handler and returns the code of the first unsuccessful
		// result, or 0 when every result succeeds or there is none.
		List resultList = new NIVerifyKeyServerProtocolCommandHandler (protocol).process ();	
		NIResult[] results = (NIResult[]) resultList.toArray (new NIResult[resultList.size ()]);
		for (int index = 0; index < results.length; index++) {
			if (! results[index].isSuccessful ()) {
				return results[index].getCode ();
			}
		}
		return 0;
	}
/**
	 * Performs validation on group protocol. If the group protocol =IPP, then the key label
	 * must be supplied and it must not be blank. If the group protocol=KMIP, then both key labels 
	 * must be null or blank. Any other protocol is rejected.
	 * 
	 * @param protocol the protocol; NIKeyServerProtocol.IPP or NIKeyServerProtocol.KMIP
	 * @param keyLabel the key label
	 * @param secondaryKeyLabel the secondary key label
	 * @return the failure code or 0 if the group protocol and labels are valid
	 */
	private int verifyEncryptionGroupProtocol (NIKeyServerProtocol protocol, String keyLabel, 
			String secondaryKeyLabel) {
		// IPP needs a non-blank key label; the secondary label is not checked here.
		if (protocol == NIKeyServerProtocol.IPP) {
			if ((keyLabel == null) || (keyLabel.trim ().length () == 0)) {
				logger.error ("For IPP encryption group, key label is required.");
				return -1106046954;	
			}			
		}
		else if (protocol == NIKeyServerProtocol.KMIP) {
			// Labels of only whitespace count as blank here, since trim is applied.
			if (((keyLabel != null) && (keyLabel.trim ().length () > 0)) 
					|| ((secondaryKeyLabel != null) && (secondaryKeyLabel.trim ().length () > 0))) {
				logger.error ("For KMIP encryption group, cannot specify key label.");
				return -1106046954;
			}
		}
		else {
			// A protocol that is neither IPP nor KMIP, including null, is refused with a different
			// code.
			logger.error ("UNKNOWN group protocol");
			return -1106039552;
		}
		return 0;
	}

//-----------------------------------------------------------------------------
	/**
	 *	{@inheritDoc}
	 */
	@Override
	public NIConfigResult deleteEncryptionGroup (NIEncryptionGroupID egid)
		throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException 
	{
		// Refuses a null ID and IDs above 1 before sending the delete action to the storage image;
		// the result is reported against the group ID.
		if (egid == null) {
			return new NIConfigResultImpl (null, false, 
					-1099694077L);
		}
   		if (egid.getID () > 1) {
			return new NIConfigResultImpl (egid, false, 
					-1099632604L); 
		}
		NIESSConverter converter = new NIESSConverter ();
   		NIConfigResult nicr = executeAction ("IBM.EssStorageFacilityImage", egid
				.getESS(), converter, "deleteEncryptionGroup", 
						converter.toDeleteEncryptionGroupAction (egid));
		return new NIConfigResultImpl (egid, nicr.isSuccessful (), nicr.getCode ());
	}
//-----------------------------------------------------------------------------
	/**
	 * This is the backward-compatible version of relabelEncryptionGroup and is
	 * equivalent to calling: 
	 * <code>relabelEncryptionGroup (egid, keyLabel, secondaryKeyLabel, null, null);</code>.
	 * 
	 *	{@inheritDoc}
	 */
	@Override
	public NIConfigResult relabelEncryptionGroup (NIEncryptionGroupID egid,
			String keyLabel, String secondaryKeyLabel)
			throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException 
	{
		// call the core method with null options
		return relabelEncryptionGroup (egid, keyLabel, secondaryKeyLabel, null);
	}
	
//-----------------------------------------------------------------------------
	/**
	 * This is the backward-compatible version of relabelEncryptionGroup and is
	 * equivalent to calling: 
	 * <code>relabelEncryptionGroup (egid, keyLabel, secondaryKeyLabel, options, null);</code>.
	 * 
	 *	{@inheritDoc}
	 */
	@Override
	public NIConfigResult relabelEncryptionGroup (NIEncryptionGroupID egid,
			String keyLabel, String secondaryKeyLabel,
			NIEncryptionGroupOption[] options) 
			throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException 
	{
		// call the core method with a null certificate type
		return relabelEncryptionGroup (egid, keyLabel, secondaryKeyLabel, options, null);
	}

//-----------------------------------------------------------------------------
	/**
	 * Update the labels for the given encryption group. If both labels are null, 
	 * the existing values will be used (as opposed to being nulled out). 
	 * Otherwise the given values overwrite the existing ones; a null secondary label
	 * is set to the key label. If a certificate update option is provided without a
	 * certificate type, the IBM certificate type is used.
	 * <li>Use of this command for KMIP Encryption groups
	 * 	<ul>
	 * 		<li>The only acceptable values for the arguments are actual null or empty
	 * 			strings, otherwise an error result is returned
	 * 	</ul>
	 * 
	 *	{@inheritDoc}
	 */
	@Override
	public NIConfigResult relabelEncryptionGroup (NIEncryptionGroupID egid,
			String keyLabel, String secondaryKeyLabel, 
			NIEncryptionGroupOption[] options, NIEncyptionGroupCertType type) 
			throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException 
	{		
		// Relabels an encryption group after reading its current definition; a null ID or one
		// above 1 is refused. A KMIP group accepts only null or empty labels and always sends
		// empty ones; for other groups, two nulls keep the current labels, a null secondary copies
		// the key label and equal labels are refused. The first option is used, defaulting to the
		// relabel option, and a certificate update option without a type gets the default
		// certificate type.
		if (egid == null) {
			return new NIConfigResultImpl (null, false, 
					-1099694077L);
		}
   		if (egid.getID () > 1) {
			return new NIConfigResultImpl (egid, false, 
					-1099632604L); 
		}	
   		NIQueryEncryptionGroupsResult result = getEncryptionGroups (new NIEncryptionGroupID[]{egid});
		if (result.isSuccessful () && (result.getEncryptionGroups ().size () == 1)) {
	   		NIEncryptionGroup group = (NIEncryptionGroup)result.getEncryptionGroups ().get (0);	
			
	   		// For KMIP only the length is tested, without trim, so a label of spaces is refused
	   		// here although createEncryptionGroup treats it as blank.
	   		if (group.getGroupProtocol () == NIKeyServerProtocol.KMIP) {
				// if for whatever reason an empty string is supplied for non-null values, just
				// allow it in
				if (((keyLabel != null) && (keyLabel.length () != 0)) 
						|| ((secondaryKeyLabel != null) && (secondaryKeyLabel.length () != 0))) {
					logger.error ("For KMIP encryption group, cannot specify key label.");
					return new NIConfigResultImpl (egid, false, 
							-1106046954L);
				}
				keyLabel = "";
				secondaryKeyLabel = "";
			}
			else {
		   		// Worked case: null and null with current labels "A" and "B" sends "A" and "B";
		   		// "C" and null sends "C" and "C".
		   		if ((keyLabel == null) && (secondaryKeyLabel == null)) { 
					keyLabel = group.getKeyLabel ();
					secondaryKeyLabel = group.getSecondaryKeyLabel ();
		   		}
		   		if (secondaryKeyLabel == null) {
					secondaryKeyLabel = keyLabel;
				}
				else if (secondaryKeyLabel.equals (keyLabel)) {
					return new NIConfigResultImpl (egid, false, 
							-1099688140L);
				}
			}
   			NIESSConverter converter = new NIESSConverter ();
   			NIEncryptionGroupOption option = null;
   			if (options == null || options.length == 0) {
   				// this is the backward-compatible path
   				option = NIEncryptionGroupRelable.Option;
   			}
   			else {
   				option = options[0];
   				if (option instanceof NIEncryptionGroupCertificateUpdate) {
   					if (type == null) {
   						type = NIEncyptionGroupCertType.IBM;
   					}
   				}
   			}
   			NIConfigResult nicr = executeAction ("IBM.EssStorageFacilityImage", egid
   					.getESS(), converter, "relabelEncryptionGroup", converter
   						.toRelabelEncryptionGroupAction (egid, keyLabel, secondaryKeyLabel, option, type));
   			return new NIConfigResultImpl (egid, nicr.isSuccessful (), nicr.getCode ());
	   	}
		else if (result.getCode () == -1106046970) {
			// A query failing with -1106046970 is reported as -1106046948.
			logger.error ("querying the existing labels failed, encryption not supported");
			return new NIConfigResultImpl (egid, false, -1106046948L);			
		}
		else if (result.getEncryptionGroups ().size () != 1) {
			// Reached when the group count is not one, reported as -1106046947; any remaining case
			// falls to -1099688139.
			logger.error ("couldn't query the given encryption group, ID must be invalid");
			return new NIConfigResultImpl (egid, false, -1106046947L);							
		}
		else {
			logger.error ("unable to successfully query the encryption group, reason code is " 
					+ result.getCode () + ", returning error result");
			return new NIConfigResultImpl (egid, false, 
					-1099688139L);
		}
	}
//-----------------------------------------------------------------------------

    /** Queries all encryption groups configured against the given SFI of a storage server. */
	@Override
	public NIQueryEncryptionGroupsResult getEncryptionGroupsAll(final NIESSID ess)
		throws NIUnavailableServerException, NIServerException,
				NIUnsupportedException, NIUnauthorizedServerException {
		// Runs the queryEncryptionGroups action and, if it succeeds, enriches the result from four
		// further queries on the local session: storage image attributes for the supported group
		// count and PKR times, extent pools and ranks for per-group counts, and DDMs for
		// encryption capability. A failing enrichment query is only logged and leaves its fields
		// unset; a failed first action returns its result untouched.
		NIESSConverter racadapter = new NIESSConverter();
		final NIQueryEncryptionGroupsResultImpl result = (NIQueryEncryptionGroupsResultImpl) executeQueryAction( "IBM.EssStorageFacilityImage",
														   ess,
														   racadapter,
														   "queryEncryptionGroups",
														   racadapter.toQueryEncryptionGroupsAction(),
														   NIQueryEncryptionGroupsResultImpl.class );
		if (result.isSuccessful()) {
			NIESSImpl resource = null;

			// 1. Query resource IBM.EssStorageFacilityImage for encryption group info.
            NIConfigQueryResult queryResult = executeQuery(
				"IBM.EssStorageFacilityImage",
				racadapter.toSelectString(ess),
				new String[] {"storageFacilityImageMTMS", "numEncryptionGroupsSupported",
						"encryptionGroupsLastSuccessfulPKR", "encryptionGroupsLastFailedPKR"},
				null,
				null,
				racadapter,
				NIMcSessionManager.localSession,
				false,
				false);
			if (queryResult.isSuccessful()) {
				resource = (NIESSImpl) queryResult.getResourceList().get(0);
				int numberOfEncryptionGroupsSupported = resource.getNumberOfEncryptionGroupsSupported();
				result.setNumberOfEncryptionGroupsSupported(numberOfEncryptionGroupsSupported);
				// Encryption counts as supported when at least one group is supported.
				result.setEncryptionSupported(numberOfEncryptionGroupsSupported != 0);
				// each PKR entry holds: encryption group id, PKR number, timestamp in seconds
				String[][] encryptionGroupsLastSuccessfulPKR = resource.getEncryptionGroupsLastSuccessfulPKR();
				String[][] encryptionGroupsLastFailedPKR = resource.getEncryptionGroupsLastFailedPKR();
				Iterator<?> iter = result.getEncryptionGroups().iterator();
				while ( iter.hasNext() ) {
					NIEncryptionGroupImpl eg = (NIEncryptionGroupImpl) iter.next();
					if (encryptionGroupsLastSuccessfulPKR != null) {
						for (int j = 0; j < encryptionGroupsLastSuccessfulPKR.length; j++) {
							if (encryptionGroupsLastSuccessfulPKR[j] != null && encryptionGroupsLastSuccessfulPKR[j].length == 3) {
								// Each PKR entry is {group ID, PKR number, seconds}, and only
								// three-element entries for this group are used. For {"1", "2",
								// "120"} on group 1, slot 1 of the successful PKR array gets a
								// Calendar at 120000 ms, since PKR numbers start at 1.
								if (eg.getEncryptionGroupID() == Integer
										.parseInt(encryptionGroupsLastSuccessfulPKR[j][0])) {
									int pkrid = Integer.parseInt(encryptionGroupsLastSuccessfulPKR[j][1]);
									Calendar lastSuccessEst = Calendar.getInstance(TimeZone.getDefault());
									lastSuccessEst.setTimeInMillis(Long.parseLong(encryptionGroupsLastSuccessfulPKR[j][2]) * 1000);
									eg.getEncryptionGroupsLastSuccessfulPKR()[pkrid - 1] = lastSuccessEst;
								}
							}
						}
					}

					if (encryptionGroupsLastFailedPKR != null) {
						for (int j = 0; j < encryptionGroupsLastFailedPKR.length; j++) {
							if (encryptionGroupsLastFailedPKR[j] != null && encryptionGroupsLastFailedPKR[j].length == 3) {
								if (eg.getEncryptionGroupID() == Integer.parseInt(encryptionGroupsLastFailedPKR[j][0])) {
									int pkrid = Integer.parseInt(encryptionGroupsLastFailedPKR[j][1]);
									Calendar lastFailedEst = Calendar.getInstance(TimeZone.getDefault());
									lastFailedEst.setTimeInMillis(Long.parseLong(encryptionGroupsLastFailedPKR[j][2]) * 1000);
									eg.getEncryptionGroupsLastFailedPKR()[pkrid - 1] = lastFailedEst;
								}
							}
						}
					}
				}
			} else {
				logger.error("Unable to query resource IBM.EssStorageFacilityImage about encryption groups information.");
			}

			// Step 2. Query resource IBM.EssSegmentPool for number of (encrypting and non-encrypting) extent pools.
			int[] numbersOfExtentPoolsNonEncrypting = new int[result.getNumberOfEncryptionGroupsSupported() + 1];
			// Both count arrays have slot 0 for non-encrypting resources plus one slot per group
			// ID, sized from the result's supported count; with 1 group supported they have two
			// slots.
			int[] numbersOfRanksNonEncrypting = new int[result.getNumberOfEncryptionGroupsSupported() + 1];

			int noRanksOrExtPoolsConfigured = 0;
			NIConfigQueryResult queryResult2 = executeQuery(
				"IBM.EssSegmentPool",
				null,
				new NIExtentPoolConverter(),
				NIMcSessionManager.localSession,
				false,
				false);
			if (queryResult2.isSuccessful()) {
				int currentEncryptionGroupID;
				int noncryptingNumberOfExtentPool = 0;
				Iterator<?> iterator = queryResult2.getResourceList().iterator();
				// The loop runs until the iterator is exhausted, then records the non-encrypting
				// count and adds the pool count to noRanksOrExtPoolsConfigured.
				do {
					if (iterator.hasNext()) {
						NIExtentPool extentPool = (NIExtentPool) iterator.next();
						currentEncryptionGroupID = extentPool.getEncryptionGroupID().getID();
						if (currentEncryptionGroupID == 0) {
							noncryptingNumberOfExtentPool++;
						}
						// Each pool increments the slot of its encryption group ID, slot 0 for
						// non-encrypting pools.
						numbersOfExtentPoolsNonEncrypting[currentEncryptionGroupID]++;
					}
					else {
						result.setNumberOfExtentPoolsConfiguredWithoutEncryption(noncryptingNumberOfExtentPool);
						noRanksOrExtPoolsConfigured = queryResult2.getResourceList().size();
						break;
					}
				}
				while (true);
			} else {
				logger.error("Unable to query resource IBM.EssSegmentPool about encryption groups information");
			}

			// 3. Query resource IBM.EssRank for number of (encrypting and non-encrypting) ranks.
			NIConfigQueryResult queryResult3 = executeQuery(
				"IBM.EssRank",
				null,
				new NIRankConverter(),
				NIMcSessionManager.localSession,
				false,
				false);
			if (queryResult3.isSuccessful()) {
				int currentEncryptionGroupID;
				int noncryptingNumberOfRank = 0;
				Iterator<?> iterator = queryResult3.getResourceList().iterator();
				do {
					if (iterator.hasNext()) {
						NIRank rank = (NIRank) iterator.next();
						currentEncryptionGroupID = rank.getEncryptionGroupID().getID();
						if (currentEncryptionGroupID == 0) {
							noncryptingNumberOfRank++;
						}
						// Each rank increments the slot of its encryption group ID, slot 0 for
						// non-encrypting ranks.
						numbersOfRanksNonEncrypting[currentEncryptionGroupID]++;
					}
					else {
						result.setNumberOfRanksConfiguredWithoutEncryption(noncryptingNumberOfRank);
						noRanksOrExtPoolsConfigured += queryResult3.getResourceList().size();
						break;
					}
				}
				while (true);
			} else {
				logger.error("Unable to query resource IBM.EssRank about encryption groups information");
			}
			// True only when the pool and rank queries both returned nothing or failed.
			result.setNoRanksOrExtentPoolsConfigured(noRanksOrExtPoolsConfigured == 0);

			// 4. Query resource IBM.EssDDM for encryption enabled DDM information.
			NIConfigQueryResult queryResult4 = executeQuery(
				"IBM.EssDDM",
				null,
				new NIDDMConverter(),
				NIMcSessionManager.localSession,
				false,
				false);
			if (queryResult4.isSuccessful()) {
				Iterator iterator = queryResult4.getResourceList().iterator();
				while ( iterator.hasNext() ) {
					NIStorageDeviceFRU ddm = (NIStorageDeviceFRU) iterator.next();
					// The scan stops once both kinds of DDM have been seen.
					if ( ddm.isDiskEncryptionSupported() ) {
						result.setEncryptingDDMsInstalled(true);
					} else {
						result.setNonEncryptingDDMsInstalled(true);
					}

					if ( result.isEncryptingDDMsInstalled() && result.isNonEncryptingDDMsInstalled() ) {
						break;
					}
				}
			} else {
				logger.error("Unable to query resource IBM.EssDDM about encryption groups information");
			}

			result.setHeterogeneousDDMsSupported(false);
			// 5. Set other information.
			result.setEncryptionIntermixAllowed(false);

			/* For each encryption group, updates the number of ranks and extent pools configured in the encryption group. */
			Iterator<?> iterator = result.getEncryptionGroups().iterator();
			while ( iterator.hasNext() ) {
				NIEncryptionGroupImpl eg = (NIEncryptionGroupImpl) iterator.next();
				// Copies each group's pool and rank counts from the arrays, indexed by its group
				// ID.
				eg.setNumberOfExtentPoolsConfigured(numbersOfExtentPoolsNonEncrypting[eg.getEncryptionGroupID()]);
				eg.setNumberOfRanksConfigured(numbersOfRanksNonEncrypting[eg.getEncryptionGroupID()]);
			}
		} else {
			logger.error("Unable to execute queryEncryptionGroups action on resource IBM.EssStorageFacilityImage");
		}
		return result;
	}

	/** Queries the encryption groups, leaving out those with state 3 whose DRK state is 1. */
	@Override
	public NIQueryEncryptionGroupsResult getEncryptionGroups(final NIESSID ess)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {

		final NIQueryEncryptionGroupsResult eg = getEncryptionGroupsAll(ess);
		if ( eg.isSuccessful() ) {
			Iterator<?> iter = eg.getEncryptionGroups().iterator();
			while ( iter.hasNext() ) {
				NIEncryptionGroupImpl egri = (NIEncryptionGroupImpl) iter.next();
				if ( egri.getState() == 3
						&& egri.getDRKState() == 1 ) {
					iter.remove();
				}
			}
		}
		return eg;
	}

	/** See interface comments. */
	@Override
	public NIQueryEncryptionGroupsResult getEncryptionGroups( final NIEncryptionGroupID[] ids ) throws NIUnavailableServerException, NIServerException,
																				NIUnsupportedException, NIUnauthorizedServerException{
		// A null or empty ID array, or a null first element, fails with -1099694077; otherwise all
		// groups of the first ID's storage image are read and those not listed are removed.
		if ( ids == null || ids.length == 0 || ids[0] == null ) {
			// handle null parameter
			return new NIQueryEncryptionGroupsResultImpl( null, false, -1099694077L ) ;
		}

		// Obtain all encryption groups
		final NIQueryEncryptionGroupsResult result = getEncryptionGroupsAll( ids[0].getESS() );
		// Filter the desired encryption groups
		if ( result.isSuccessful() ) {
			// A TreeSet orders and looks up by compareTo, so the IDs must be comparable and
			// contains matches by compareTo rather than equals.
			final Set<NIEncryptionGroupID> set = new TreeSet<NIEncryptionGroupID>();
			for ( int i = 0; i < ids.length; i++ ){
				set.add( ids[i] );
			}

			for ( Iterator<?> iter = result.getEncryptionGroups().iterator(); iter.hasNext(); ) {
				if ( !set.contains( ((NIEncryptionGroup)iter.next()).getID() ) ) {
					// The encryption group is not the desired
					iter.remove();
				}
			}
		}
		return result;
	}

	@Override
	public NISefcStorageConfigResult[] createSefcStorageWithReptype(NISefcStorage[] SefcStorage)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
			return NISefcStorageAgent.createSefcStorage(this, SefcStorage);
	}

	@Override
	public NISefcStorageConfigResult[] createSefcStorage(NISefcStorage[] SefcStorage)
			throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		return NISefcStorageAgent.createSefcStorage(this, SefcStorage);
	}

	@Override
	public NISefcStorageConfigResult[] modifySefcStorage(NISefcStorage[] sefcStorage)
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		return NISefcStorageAgent.modifySefcStorage(this, sefcStorage);
	}

	protected NIQueryConfigActionsResultImpl queryConfigActions( NIExtentPoolID epID, long timestamp, long lastIndex) throws NIServerException{

		/* accept epID and query params, issue query action, return result */

		NIExtentPoolConverter racadapter = new NIExtentPoolConverter();
		// Runs the pool's queryConfigurationActions action with the timestamp and last index given
		// to the converter.
		NIQueryConfigActionsResultImpl result = (NIQueryConfigActionsResultImpl) executeQueryAction( "IBM.EssSegmentPool",
														epID,
														racadapter,
														"queryConfigurationActions",
														racadapter.toQueryConfigActionsAction( timestamp, lastIndex ),
														NIQueryConfigActionsResultImpl.class );
		logger.debug_general("Retrieved config actions for extent pool (" + epID + "): " + result.toString() );

		return result;
	}

	/** deleteSefcStorage() for storage types. */
	@Override
	public NISefcStorageConfigResult[] deleteSefcStorage(final NISefcStorage[] sefcStorages) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		final NISefcStorageConfigResult[] results = new NISefcStorageConfigResult[sefcStorages.length];

		// One deletion per SEFC storage; results line up with the input.
		for ( int i = 0; i < sefcStorages.length; i++ ) {
			results[i] = NISefcStorageAgent.deleteSefcStorage(this, sefcStorages[i]);
		}

		return results;
	}

	/** deleteSefcStorage() for extent pool IDs. */
	@Override
	public NISefcStorageConfigResult[] deleteSefcStorage(final NIExtentPoolID[] extentPoolIDs) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		final NISefcStorageConfigResult[] results = new NISefcStorageConfigResult[extentPoolIDs.length];

		// One deletion per extent pool; results line up with the input.
		for ( int i = 0; i < extentPoolIDs.length; i++ ) {
			results[i] = NISefcStorageAgent.deleteSefcStorage(this, extentPoolIDs[i]);
		}

		return results;
	}

	/** returns SEFC storage information for the specified SFI. */
	@Override
	@Deprecated
	public NIConfigQueryResult getSefcStorage(final NIESSID sfi, boolean readFromHw, int columns) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		// Deprecated clients cannot handle small extents: a failed or null check result is
		// returned as it is, otherwise the query runs with GB units.
		final NIConfigQueryResult extentPoolCheck = checkSmallExtent(sfi);
		if (extentPoolCheck == null || !extentPoolCheck.isSuccessful())
			return extentPoolCheck;
		return getSefcStorage(sfi, readFromHw, columns, NICapacityUnitGBOption.OPTION);
	}
	
	@Override
	public NIConfigQueryResult getSefcStorage(final NIESSID sfi, boolean readFromHw, int columns, NICapacityUnitOption capacityUnit) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		return NISefcStorageAgent.getSefcStorage(this, sfi, readFromHw, columns, capacityUnit);
	}

	/** returns SEFC storage information for the specified SFI. */
	@Override
	@Deprecated
	public NIConfigQueryResult getSefcStorage(final NIESSID sfi, boolean readFromHw) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		final NIConfigQueryResult extentPoolCheck = checkSmallExtent(sfi);
		if (extentPoolCheck == null || !extentPoolCheck.isSuccessful())
			return extentPoolCheck;
		return getSefcStorage(sfi, readFromHw, NICapacityUnitGBOption.OPTION);
	}
	
	/** returns SEFC storage information for the specified SFI. */
	@Override
	public NIConfigQueryResult getSefcStorage(final NIESSID sfi, boolean readFromHw, NICapacityUnitOption capacityUnit) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		// Column argument fixed at 1.
		return getSefcStorage(sfi, readFromHw, 1, capacityUnit);
	}

	@Override
	@Deprecated
	public NIConfigQueryResult getSefcStorage(final NIExtentPoolID[] epid, boolean readFromHw) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		final NIConfigQueryResult extentPoolCheck = checkSmallExtent(epid);
		if (extentPoolCheck == null || !extentPoolCheck.isSuccessful())
			return extentPoolCheck;
		return getSefcStorage(epid, readFromHw, NICapacityUnitGBOption.OPTION);
	}

	/** returns SEFC storage information for the given extent pool array. */
	@Override
	public NIConfigQueryResult getSefcStorage(final NIExtentPoolID[] epid, boolean readFromHw, NICapacityUnitOption capacityUnit) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		// Column argument fixed at 1.
		return getSefcStorage( epid, readFromHw, 1, capacityUnit);
	}

	@Override
	@Deprecated
	public NIConfigQueryResult getSefcStorage(final NIExtentPoolID[] epids, boolean readFromHw, int columns) throws NIUnavailableServerException,
																		NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
        	// Deprecated per-pool query: any listed pool whose segment size flags equal 1 fails
        	// the whole call with -1099689428. Otherwise only the pools found by the pool query
        	// are passed on with GB units; if the pool query fails, the original IDs are passed on
        	// unchanged.
        	final NIConfigQueryResult bgEpList = getExtentPools(epids);
    	    if (bgEpList.isSuccessful()) {
    	    	final List<NIExtentPoolID> ids = new ArrayList<NIExtentPoolID>();
    			for (Iterator<?> iterator = bgEpList.getResourceList().iterator(); iterator.hasNext();) {
					final NIExtentPool extentPool = (NIExtentPool) iterator.next();
					// a segment size flag of 1 marks a small extent pool
					if (extentPool.getSegmentSizeFlags() == 1) {
						logger.warning("Small extent pool exist on the server, but the client does not support small extent functions.");
						return new NIConfigQueryResultImpl(new ArrayList<Object>(), false, -1099689428L);
					}
					ids.add(extentPool.getID());
				}
				final NIExtentPoolID[] epIDs = ids.toArray(new NIExtentPoolID[ids.size()]);
				return getSefcStorage(epIDs, readFromHw, columns, NICapacityUnitGBOption.OPTION);
    	    } else {
				logger.warning("Extent pool query failed with result: " + bgEpList);
				logger.warning("Though extent pool filter failed, but still allow SEFC query to proceed.");
    	    }
			return getSefcStorage(epids, readFromHw, columns, NICapacityUnitGBOption.OPTION);	
	}

	@Override
	public NIConfigQueryResult getSefcStorage(final NIExtentPoolID[] epids, boolean readFromHw, int columns, NICapacityUnitOption capacityUnit) throws NIUnavailableServerException,
																		NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
        	// Same pool filtering as the deprecated form, without the small extent refusal,
        	// calling NISefcStorageAgent directly with the caller's unit.
        	final NIConfigQueryResult bgEpList = getExtentPools(epids);
    	    if (bgEpList.isSuccessful()) {
    	    	final List<NIExtentPoolID> ids = new ArrayList<NIExtentPoolID>();
    			for (Iterator<?> iterator = bgEpList.getResourceList().iterator(); iterator.hasNext();) {
					final NIExtentPool extentPool = (NIExtentPool) iterator.next();
					ids.add(extentPool.getID());
				}
				final NIExtentPoolID[] epIDs = ids.toArray(new NIExtentPoolID[ids.size()]);
				return NISefcStorageAgent.getSefcStorage(this, epIDs, readFromHw, columns, capacityUnit);
    	    } else {
				logger.warning("Extent pool query failed with result: " + bgEpList);
				logger.warning("Though extent pool filter failed, but still allow SEFC query to proceed.");
    	    }
			return NISefcStorageAgent.getSefcStorage(this, epids, readFromHw, columns, capacityUnit);
	}

    /**
     * Issues a single mc53 summary query for the given SFI and waits for its result.
     */
    private NIMcLogicalConfigQuery53Result mcQuery53SummaryInfo(NIESSID ess)
    throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {

        // get the escrow for the result.
        NIEscrow escrow = NIEscrowFactory.getRealIouEscrow( NIMcLogicalConfigQuery53Result.class );

        // get a request id and store in outstanding request table
        Integer rid = ort.getNIRequestID().generateRequestID();
        // The builder knows only the storage image ID; a single PABI is sent, addressed to the LSS
        // and volume bytes of the CCW, with a 120000 ms timeout.
        NIMcLogicalConfigQuery53ResultBuilder builder = new NIMcLogicalConfigQuery53ResultBuilder( ess );
        ort.storeOutstandingRequest( rid, escrow, builder, 120000L );

        byte[] ccw = createCCWforMicrocode53QuerySummaryInfo();

        NIPabsByteOS op = new NIPabsByteOS( CCW_TYPE_PSF, rid.intValue() );
        // 0xff & turns the signed CCW bytes back into 0 to 255, so an LSS byte of (byte) 0x80 is
        // passed as 128, not -128.
        op.addPabiArray( ccw, 1, ccw.length, 0xff & ccw[ 4 ], 0xff & ccw[ 5 ] );

        ci.sendRequest( op.toByteArray() );
        op.closeOS();
        return (NIMcLogicalConfigQuery53Result) escrow.issueIou();
    }

	/**
     * Multi cmd query implementation. Issues one mc53 cmd per extent pool to query the ep's details. All
     * responses are collected by one builder, so the client gets a single result holding the complete
     * list of ep's & their details.
     */
    private NIMcLogicalConfigQuery53Result[] mcQuery53DetailedInfo(NIExtentPoolID[] epIDs, int queryMode, NICapacityUnitOption capacityUnit)
    throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {

        NIMcLogicalConfigQuery53Result[] result = new NIMcLogicalConfigQuery53Result[ 0 ];

        // Pools not served by this side are dropped first; if none remain, nothing is registered
        // and an empty array is returned.
        epIDs = getExtentPoolsToQuery ( epIDs );

        if ( epIDs.length > 0 ) {

            // get the escrow for the result.
            NIEscrow escrow = NIEscrowFactory.getRealIouEscrow( NIMcLogicalConfigQuery53Result.class );

            // get a request id and store in outstanding request table
            Integer rid = ort.getNIRequestID().generateRequestID();
            NIMcLogicalConfigQuery53ResultBuilder builder = new NIMcLogicalConfigQuery53ResultBuilder( epIDs, queryMode );
            ort.storeOutstandingRequest( rid, escrow, builder, 120000L );

            int epIDsOffset = 0;
            byte ccwBuffer[] = new byte[ 16 ];
            // send one request per extent pool; the builder waits for all responses.
            while ( epIDsOffset < epIDs.length ) {

                // create the pabs output stream
                NIPabsByteOS op = new NIPabsByteOS( CCW_TYPE_PSF, rid.intValue(), true );

                byte[] ccw = createCCWforMicrocode53QueryDetailedInfo( epIDs[ epIDsOffset ], queryMode );

                // The pool's index in the filtered array goes into the first four correlation
                // bytes; unlike the volume queries, each message carries a single PABI.
                NIByteArrayServices.storeNumberIntoCCW ( ccwBuffer, 0, 4, epIDsOffset  );

                if ( capacityUnit.equals(NICapacityUnitMBOption.OPTION) ) {
                	// MB units are flagged by bit 0x01 of byte 9; other units leave byte 9
                	// unchanged.
                	ccw[9] |= 0x01;
                }

                op.addPabiArray( ccw, 1, ccw.length, 0xff & ccw[ 4 ], 0xff & ccw[ 5 ], ccwBuffer );

                epIDsOffset++;

                // send the mc53 req directly over the ci interface.
                ci.sendRequest( op.toByteArray() );
                op.closeOS();
            }
            result = new NIMcLogicalConfigQuery53Result[] {(NIMcLogicalConfigQuery53Result) escrow.issueIou()};
        } else {
            logger.debug_general("Config >>> No Extent Pools owned by this lpar, returning 0 length array.");
        }
        return result;
    }

    
    /*
     *  (non-Javadoc)
     * @see com.ibm.storage.ess.ni.services.NILogicalConfigurationService#mergeExtentPool(com.ibm.storage.ess.ni.identifiers.NIExtentPoolID, com.ibm.storage.ess.ni.identifiers.NIExtentPoolID)
     */
    @Override
    public NIConfigResult mergeExtentPool (
    			NIExtentPoolID sourceID, NIExtentPoolID targetID)
    	throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {
    	// Merges the source pool into the target through the target's reconfigurePools action.
    	// With a system event agent and events enabled, event 229 naming both pools is posted when
    	// the merge succeeds or fails with one of the codes in dpe_error; other failures post
    	// nothing.
    	int[] dpe_error = {
			-1101917322 ,
			-1101917321 ,
			-1101917320 ,
			-1101909127 ,
			-1101905024 ,
			-1101905023 ,
			-1101905022 ,
			-1101905021 ,
			-1101905020 ,
			-1101905019 ,
			-1101905018 ,
			-1101905017 ,
			-1101896824 ,
			-1101896823 ,
			-1101896822 ,
			-1101896821 ,
			-1101896820
    	};
    	
    	/*
    	 * save source ID's name before calling executeAction
    	 */ 
    	String sourceName = NISystemEventUtil.getPoolNameFromID(systemEventAgent, sourceID);
    	
    	NIExtentPoolConverter converter = new NIExtentPoolConverter();  	
    	
    	NIConfigResult result = executeAction("IBM.EssSegmentPool", targetID, converter, "reconfigurePools", 				
        		converter.toMergeExtentPoolAction(sourceID, targetID));
    	
        if(systemEventAgent != null){
			// check the result
			boolean extent_can_merge = false;
			int l = 0;
			
			// check result code with error codes on DPE
			if(result.isSuccessful() == false){
				// Linear search of dpe_error for the failure code.
				for(l=0; l < dpe_error.length; l++){
					if(dpe_error[l] == result.getCode()){
						extent_can_merge = true;
						break;
					}
				}
			}
			
			// enqueue to system event queue only when the result code is success or related to DPE
			if( (result.isSuccessful()==true || extent_can_merge == true) && (NISystemEventAgent.isSystemEventEnabled()==true) ){
				// get the target name
				String targetName = NISystemEventUtil.getPoolNameFromID(systemEventAgent, targetID);

				NISystemEventImpl asyncEvent = new NISystemEventImpl(
						229,
						1,
						new Object[] {sourceID, targetID},
						new String[] {sourceName, targetName});
				systemEventAgent.enqueueSystemEvent(asyncEvent);
			}
        }
        return result;
    }
    
	/**
	 * Get the lists of Performance Groups for one ESS.
	 *
	 * @param essID The ID for a specific ESS.
	 * 
	 * @throws NIServerException Catastrophic failure at the far server
	 * @throws NIUnavailableServerException Server not available on the
	 * network.
	 * @return list of Performance Groups on a Storage array.
	 */
    @Override
    public NIConfigQueryResult getPerformanceGroups(NIESSID essID)
        throws NIUnavailableServerException, 
               NIServerException, NIUnsupportedException, NIUnauthorizedServerException {

    	NIConfigQueryResultImpl result = null;
    	// Reads performance groups through the sled runner kpipe interface, holding its monitor
    	// for the whole exchange. A failed connect or a timeout gives a failure code chosen by
    	// whether the cache's server number is 0, and a response code other than 0 gives a failure
    	// with that code and a null list.
    	NISledRunnerInterface sri = NISledRunnerInterface.getSledRunnerInterface(NISledRunnerKpipeInterface.class);    	
		
		synchronized(sri){
			if(sri.connect(true) == true){
				byte[] responseBytes = null;
				try{
					responseBytes = sri.sendRequest(
						(new NISledRunnerQueryPerfGroupRequest(essID)).getRequestData());
					
					NISledRunnerQueryPerfGroupResponse response = 
						new NISledRunnerQueryPerfGroupResponse(essID);
					response.resolve(responseBytes);
					
					if(response.getCode() == 0)
					{
						ArrayList<NIPerformanceGroup> ngList = new ArrayList<NIPerformanceGroup>();
						ngList.addAll(Arrays.asList(response.getPerformanceGroups()));
						result = new NIConfigQueryResultImpl(ngList, true, response.getCode());
					}
					else
					{
						result = new NIConfigQueryResultImpl(null, false, response.getCode());
					}
				}catch(NITimeoutServerException e){
					// Server number 0 selects the first code of the pair; any other number the
					// second.
					int iCode = (NIAgentCache.CACHE.getServerNum() == 0)? -1099497728 : -1099497727;
					result = new NIConfigQueryResultImpl(null, false, iCode);
				}					
			}else{
				int iCode = (NIAgentCache.CACHE.getServerNum() == 0)? -1099497726 : -1099497725;
				result = new NIConfigQueryResultImpl(null, false, iCode);
			}
		}// synchronized		    
    	return result;
    }
    
    /**
     * This is a helper function that retrieves all the performance groups
     * and then filters out the ones that weren't specifically requested.
     */
	@Override
	public NIConfigQueryResult getPerformanceGroups(
			NIPerformanceGroupID[] performanceGroupIDs) 
			throws NIUnavailableServerException, NIServerException, 
				NIUnsupportedException, NIUnauthorizedServerException	{
        // A null or empty array fails with -1099694077; otherwise all groups of the first ID's
        // storage image are read and those whose number is not requested are removed. Numbers are
        // compared as strings, so 7 matches "7".
        if (performanceGroupIDs == null || performanceGroupIDs.length == 0)
        {
        	return new NIConfigQueryResultImpl( null, false, -1099694077L );
        }
        
        NIConfigQueryResult result = getPerformanceGroups( performanceGroupIDs[0].getESS() );
        
        if ( result.isSuccessful() )
        {
        	// Post process the list to remove unwanted performance group numbers
        	HashSet<String> numbers = new HashSet<String>();
        	for ( int i = 0; i < performanceGroupIDs.length; i++ )
        	{
        		int number = performanceGroupIDs[i].getPerformanceGroupNumber();
        		numbers.add(number + "");
        	}
        	
        	
        	Iterator<NIPerformanceGroup> iter = result.getResourceList().iterator();
        	while ( iter.hasNext() )
        	{
        		NIPerformanceGroup ng = iter.next();
        		NIPerformanceGroupID thisID = (NIPerformanceGroupID) ng.getID();
        		if (!(numbers.contains( thisID.getPerformanceGroupNumber() + "")))
        		{
        			iter.remove();
        		}
        	}
        }
        
		return result;
	}
	
    /*
     *  (non-Javadoc)
     * @see com.ibm.storage.ess.ni.services.NILogicalConfigurationService#cancelMigration(com.ibm.storage.ess.ni.identifiers.NIVolumeID[])
     */
    @Override
    public NIConfigResult [] cancelMigration(NIVolumeID[] volumeID) 
    	throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {    	
       	NIVolumeConverter converter = new NIVolumeConverter();
        NIConfigResult []results = new NIConfigResult [volumeID.length];
        
        // One cancelVolumeMigration action per volume; results line up with the input.
        for (int i = 0 ; i < volumeID.length; i++)
        {
        	results[i] = executeAction("IBM.EssLogicalVolume", volumeID[i], converter, "cancelVolumeMigration", 				
        		converter.toCancelVolumeMigrationAction());
        }
        return results;
    }

    /*
     *  (non-Javadoc)
     * @see com.ibm.storage.ess.ni.services.NILogicalConfigurationService#pauseMigration(com.ibm.storage.ess.ni.identifiers.NIVolumeID[])
     */
    @Override
    public NIConfigResult [] pauseMigration(NIVolumeID[] volumeID) 
    	throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {    	
       	NIVolumeConverter converter = new NIVolumeConverter();
        NIConfigResult []results = new NIConfigResult [volumeID.length];
        
        // One pauseVolumeMigration action per volume; results line up with the input.
        for (int i = 0 ; i < volumeID.length; i++)
        {
        	results[i] = executeAction("IBM.EssLogicalVolume", volumeID[i], converter, "pauseVolumeMigration", 				
        		converter.toPauseVolumeMigrationAction());
        }
        return results;
    	
    }
    
    /*
     *  (non-Javadoc)
     * @see com.ibm.storage.ess.ni.services.NILogicalConfigurationService#resumeMigration(com.ibm.storage.ess.ni.identifiers.NIVolumeID[])
     */
    @Override
    public NIConfigResult [] resumeMigration(NIVolumeID[] volumeID) 
    	throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException
    {    	
       	NIVolumeConverter converter = new NIVolumeConverter();
        NIConfigResult []results = new NIConfigResult [volumeID.length];
        
        // One resumeVolumeMigration action per volume; results line up with the input.
        for (int i = 0 ; i < volumeID.length; i++)
        {
        	results[i] = executeAction("IBM.EssLogicalVolume", volumeID[i], converter, "resumeVolumeMigration", 				
        		converter.toResumeVolumeMigrationAction());
        }
        return results;    	
    }

	/* (non-Javadoc)
	 * @see com.ibm.storage.ess.ni.services.NILogicalConfigurationService#createResourceGroup(com.ibm.storage.ess.ni.application.resource.NIResourceGroup)
	 */
	@Override
	public NIConfigCreatedResult createResourceGroup(
		NIResourceGroup resourceGroup) 
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {

	    return executeCreate("IBM.EssResourceGroup", resourceGroup, new NIResourceGroupConverter());
	}

	/* (non-Javadoc)
	 * @see com.ibm.storage.ess.ni.services.NILogicalConfigurationService#deleteResourceGroups(com.ibm.storage.ess.ni.identifiers.NIResourceGroupID[])
	 */
	@Override
	public NIConfigResult[] deleteResourceGroups(NIResourceGroupID[] rgID) 
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException	{
    	
    	NIResourceGroupConverter converter = new NIResourceGroupConverter();
        NIConfigResult[] results = new NIConfigResult[rgID.length];
        
        // One delete per resource group; results line up with the input.
        for (int i = 0 ; i < rgID.length; i++)
        {
        	results[i] = executeDelete("IBM.EssResourceGroup", rgID[i], converter);
        }
        return results;    	
	}

	/* (non-Javadoc)
	 * @see com.ibm.storage.ess.ni.services.NILogicalConfigurationService#getResourceGroups(com.ibm.storage.ess.ni.identifiers.NIESSID)
	 */
	@Override
	public NIConfigQueryResult getResourceGroups(NIESSID essID) throws NIUnavailableServerException,
		NIServerException, NIUnsupportedException, NIUnauthorizedServerException {

		return executeQuery("IBM.EssResourceGroup", null, new NIResourceGroupConverter());
	}

	/* (non-Javadoc)
	 * @see com.ibm.storage.ess.ni.services.NILogicalConfigurationService#getResourceGroups(com.ibm.storage.ess.ni.identifiers.NIResourceGroupID[])
	 */
	@Override
	public NIConfigQueryResult getResourceGroups(NIResourceGroupID[] rgID) 
		throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
	    
		NIResourceGroupConverter converter = new NIResourceGroupConverter();
		
		return executeQuery("IBM.EssResourceGroup", createIdQueryString(rgID, converter),
				converter);
	}

	/* (non-Javadoc)
	 * @see com.ibm.storage.ess.ni.services.NILogicalConfigurationService#modifyResourceGroup(com.ibm.storage.ess.ni.application.resource.NIResourceGroup)
	 */
	@Override
	public NIConfigResult modifyResourceGroup(NIResourceGroup resourceGroup) 
		throws NIUnavailableServerException,
	    NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
				
		return executeModify("IBM.EssResourceGroup", resourceGroup, new NIResourceGroupConverter());
	}	
	  
	/** 
	 * helper function:
	 * 
	 * use general query to get a list of NIESS
	 * 
	 * @return query result containing a list of NIESS
	 */
	public NIConfigQueryResult getESSs() throws NIServerException
	{			
		// Reads storage images through the local session; createArray uses it to find the model.
		return executeQuery("IBM.EssStorageFacilityImage", null, new NIESSConverter(), NIMcSessionManager.localSession);
	}

	/**
	 * helper function: changes the storage image's row (its names, copy services settings,
	 * requested state and iSeries serial number) as the HMC's domain service asks
	 */
	public NIConfigResult modifyESS(NIESS ess) throws NIServerException
	{
		return executeModify("IBM.EssStorageFacilityImage", ess, new NIESSConverter());
	}
	
	/**
	 * helper function
	 * Extract to-remove volume(s) from VG's mask, return these volumes
	 */
	private NIVolumeID[] extractToRemoveVolumesFromMask(NIVolumeID[] curVGIDs,
			NIVolumeID[] desiredIDs) {

		ArrayList<NIVolumeID> arrToRem = new ArrayList<NIVolumeID>();
		
		boolean bcontain = false;
		// Keeps each current volume with no compareTo match among the desired ones: current {A, B,
		// C} against desired {B} gives {A, C}. The nested scan costs current count times desired
		// count comparisons.
		for (int i = 0; i < curVGIDs.length; i++) {
			
			bcontain = false;
			for(int j = 0; j < desiredIDs.length; j++){
				if (curVGIDs[i].compareTo(desiredIDs[j]) == 0) {
					bcontain = true;
					break;
				} 
			}
			
			if(!bcontain){
				// don't have, add to removed list
				arrToRem.add(curVGIDs[i]);
			}
		}
		return arrToRem.toArray(new NIVolumeID[0]);
	}

	/**
	 * helper function
	 * Extract to-remove volume(s) from VG's map, return these volumes
	 */
	private NIVolumeID[] extractToRemoveVolumesFromMap(NIVolumeID[] curVGIDs,
			NIVolumeID[] desiredIDs) {

		ArrayList<NIVolumeID> arrToRem = new ArrayList<NIVolumeID>();
		
		// Compares position by position over the shorter length, then adds every current entry
		// past it: current {A, B, C, D} against desired {A, X, C} gives {B, D}.
		int size = curVGIDs.length;
		if (size > desiredIDs.length) {
			size = desiredIDs.length;
		}
		
		int i = 0;
		for( ;i < size; i++){
			if ( (curVGIDs[i] != null) && (curVGIDs[i].compareTo(desiredIDs[i]) != 0) ) {
				// remove cur one
				arrToRem.add(curVGIDs[i]);
			}
		}	
		// move all left items after curVGIDs[i]
		for( ; i < curVGIDs.length; i++){
			// remove cur one
			arrToRem.add(curVGIDs[i]);
		}
		
		return arrToRem.toArray(new NIVolumeID[0]);
	}
	
	/**
	 * helper function
	 * Extract message variables from a message string
	 */
	private String[] extractMsgVariables(String msg) {

	    List<String> arrMsgVars = new ArrayList<String>();    
		
	    try
	    {
	    	// Takes the text from the last "<var>", matched case-insensitively, splits it at
	    	// colons and keeps every piece after the first, trimmed and with CR and LF removed:
	    	// "fail <VAR>: 12 : abc" gives {"12", "abc"}. Null is returned when there is no marker
	    	// or nothing after it, and any exception is logged and treated the same way.
	    	int i = msg.toLowerCase().lastIndexOf("<var>");			
	    	if( i != -1){	    		
				String[] strArr = msg.substring(i).split(":");
				for (int j = 1; j < strArr.length; j++) {
					String tmp = strArr[j];
					arrMsgVars.add(tmp.trim().replaceAll("\r|\n", ""));
				}
	    	}		
	    }
	    catch(Exception e)
	    {
	    	logger.throwable(e);
	    }

	    if (arrMsgVars.size() > 0) {
	    	return arrMsgVars.toArray(new String[0]);
	    }

	    // no message variables
	    return null;
	}
	
	/**
	 * change mask or map VG's set of volumes to the specified ones
	 * @return NIConfigResult
	 */
	@Override
	public NIConfigResult modifyVolumeGroup(NIVolumeGroup vg, NIVolumeGroupOption[] options)
			throws NIUnavailableServerException, NIServerException,
				NIUnsupportedException, NIUnauthorizedServerException {

		NIConfigResult result;
		
		//Verify parameter array
		result = precheckForVolumeGroup(vg);
		
		// A failing precheck result is returned without any change.
		if(!result.isSuccessful())
			return result;
		else
			return processVolumeGroupModification(vg, options);		
	}
	
	public NIConfigResult processVolumeGroupModification(NIVolumeGroup vg, NIVolumeGroupOption[] options) 
		throws NIUnavailableServerException, NIServerException,
		NIUnsupportedException, NIUnauthorizedServerException {

		// With no options this is the plain two-step modification. Otherwise it reads the group's
		// current volumes, computes which must be removed and sends a single changeVolumeMap or
		// changeVolumeMask action with the desired volumes, true, the last I/O window and the
		// removal list; the group's attributes are not modified on this path. A failure returns a
		// created result whose message variables are parsed from the first variable string.
		if (options == null || options.length == 0) {
			return processVolumeGroupModification(vg);
		}
		
		int val = -1;
		
		if ( (options != null) && (options.length > 0) && (options[0] instanceof NIVolumeGroupSafeLastIOWindow)) {
			
			NIVolumeGroupSafeLastIOWindow wind = (NIVolumeGroupSafeLastIOWindow)options[0];
			val = wind.getLastIOWindow();
		}
		
		// Only a first option of NIVolumeGroupSafeLastIOWindow sets the window; none, or a value
		// of 0 or less, gives 300.
		if (val <= 0) {
			val = 300;
		}
		
		Object array = null; 

		NIVolumeGroupID vgID = (NIVolumeGroupID)vg.getID();
		
		NIConfigQueryResult qResult = getVolumeGroups(	new NIVolumeGroupID[] {(NIVolumeGroupID)vg.getID()} );
		NIVolumeGroup vgGrp = null;
		// A failed or empty query leaves vgGrp null, which ends the request with code 2 only on
		// the volume list path; the map path goes on with no current volumes.
		if(qResult != null && qResult.isSuccessful()){
			if(qResult.getResourceList() != null && qResult.getResourceList().size()>0) {		
				try{					
					vgGrp = (NIVolumeGroup)qResult.getResourceList().get(0);
				}catch(Exception e){
					return new NIConfigCreatedResultImpl( vgID, false, 2 );
				}
			}	
		}
    	
    	NIVolumeGroupType vgtype = vg.getType();
		NIVolumeID[] ids = new NIVolumeID[]{};
		NIVolumeID[] curVGIDs = new NIVolumeID[]{};

		// Request without a list: Map256 types are refused by exception, others use the volume
		// map, and curVGIDs stays empty so nothing is marked for removal.
		if(vg.getVolumeGroupList() == null){
			
			//This is a DS8K Type, so call should include lun values
			if(vgtype instanceof NIVolumeGroupTypeSCSIMap256 ||
			   vgtype instanceof NIVolumeGroupTypeSCSI520Map256){
				throw new NIUnsupportedException("Unsupported downlevel application.");
			}
			
			NIVolumeMap volMap = vg.getVolumeMap();
			if( volMap != null)
				ids = volMap.toArray();
		}
		else{
			
			// get cur VG's list
            if( vgGrp == null )
            {
				return new NIConfigCreatedResultImpl( vgID, false, 2 );
			}    				

    if (vgtype instanceof NIVolumeGroupTypeSCSIMap256 ||
		vgtype instanceof NIVolumeGroupTypeSCSI520Map256) {
		ids = ((NIVolumeGroupMap)vg.getVolumeGroupList()).
												getMapContents().toArray(new NIVolumeID[0]);
		curVGIDs = ((NIVolumeGroupMap)vgGrp.getVolumeGroupList()).
												getMapContents().toArray(new NIVolumeID[0]);
	} else {
		ids = vg.getVolumeGroupList().getVolumesInVolumeGroup().toArray(new NIVolumeID[0]);
		curVGIDs = vgGrp.getVolumeGroupList().getVolumesInVolumeGroup().toArray(new NIVolumeID[0]);
	}
}

		NIConfigResult result;

if (vgtype instanceof NIVolumeGroupTypeSCSIMap256 ||
	vgtype instanceof NIVolumeGroupTypeSCSI520Map256) {

	// Map types compare positions, so a volume at a changed position is removed from its old one;
	// mask types remove only volumes no longer listed.
	NIVolumeID[] toRemoveIDs = extractToRemoveVolumesFromMap(curVGIDs, ids); 
	result = executeAction("IBM.EssVolumeGroup", vgID, 
			new NIVolumeGroupConverter(), "changeVolumeMap", 				
			NItoMcConverter.toChangeVolumeMap(ids, true, val, toRemoveIDs));

} else {
	
	NIVolumeID[] toRemoveIDs = extractToRemoveVolumesFromMask(curVGIDs, ids);
	result = executeAction("IBM.EssVolumeGroup", vgID, 
		new NIVolumeGroupConverter(), "changeVolumeMask", 				
		NItoMcConverter.toChangeVolumeMask(ids, true, val, toRemoveIDs));
	}
    
    if(result.getCode() != 0){

    	NIConfigCreatedResultImpl createRes = new NIConfigCreatedResultImpl(vgID, false, result.getCode());
    	
    	String[] msgVars = result.getMsgVariables();
    	if( (msgVars!=null) && (msgVars.length > 0) ) {
			    					
    		// Only the first message variable is parsed; when parsing finds nothing, the created
    		// result gets no variables.
    		msgVars = extractMsgVariables(msgVars[0]);
    		if( msgVars!=null ) {
	    		createRes.setMsgVariables(msgVars);
    		}
    	}
			    				
    	return createRes;

	}

    return result;
	}
	
	private NIMArrayID[] getMArrayIDs(NIRank rank) 
	throws NIServerException
	{
		// Builds one NIMArrayID per array site of each array the rank uses, from the site's
		// storage image and site number; a rank on one array with two sites gets two IDs, and a
		// failed array query gives an empty array.
		List<NIMArrayID> result = new ArrayList<NIMArrayID>();
		NIConfigQueryResult result1 = getArrays(rank.getArrayIDs());
		if( result1.isSuccessful() && result1.getResourceList() != null )
		{
			for (int i = 0; i < result1.getResourceList().size(); i++ ) 
			{  
				NIArray curArray = (NIArray)result1.getResourceList().get(i);
				if( curArray != null )		
				{
					NIArraySiteID[] curArraySites = curArray.getArraySites();
					if(curArraySites!=null)
					{
						for( int j=0; j<curArraySites.length; j++)
						{
							result.add(new NIMArrayID(curArraySites[j].getESS(), curArraySites[j].getArraySiteNumber()));				
						}				
					}
				}
			}
		}
		return result.toArray(new NIMArrayID[result.size()]);
	}
    
	public void setHostServiceAgent(NIHostConfigurationServiceAgent hostAgent)
	{
		this.hostAgent = hostAgent;
	}
	
	/**
	 * 
	 * Determine if it is possible to retrieve EKM key for the Encryption Group
	 * specified.
	 *
	 * @param encGrpID An encryption group identifier.
	 * @return Test result.
	 * @throws NIUnavailableServerException
	 * @throws NIServerException
	 */
	@Override
	public NIResult testKeyRetrieval(NIEncryptionGroupID encGrpID)
	throws NIUnavailableServerException, NIServerException, NIUnsupportedException, NIUnauthorizedServerException 
	{		
		// Runs the key retrieval only when the group query succeeds and finds the group; an absent
		// group gives a result with code -1106046967 and a failed query its own code.
		NIQueryEncryptionGroupsResult queryEkmResult = getEncryptionGroups(new NIEncryptionGroupID[]{encGrpID});
		
		if (queryEkmResult.isSuccessful()) {
			
			if (queryEkmResult.getEncryptionGroups().size()>0) {				
				return NIEKMKeyRetrieval.getInstance().execute(encGrpID);				
			}
			else {
				return (NIResult)(new NIConfigResultImpl(encGrpID, !queryEkmResult.isSuccessful(), -1106046967L));				
			}
		}
		else {
			return (NIResult)(new NIConfigResultImpl(encGrpID, queryEkmResult.isSuccessful(), queryEkmResult.getCode()));
			
		}
		
	}
	
	@Override
	public NIDeviceCertificateResult exportCertificate(NIEncryptionGroupID encGrpID, String certPath, 
			boolean includeRootCAExternal)
	throws NIUnavailableServerException, NIServerException,	NIUnsupportedException, NIUnauthorizedServerException 
	{
		
		// Forwards with an empty generation string, passing includeRootCAExternal as the fourth
		// argument.
		return exportCertificate(encGrpID,"",certPath,includeRootCAExternal);						
	
	}

    
	@Override
	public NIDeviceCertificateResult exportCertificate(NIEncryptionGroupID esaID, String gen, 
			String targetFilePath, boolean is64CharKey) throws NIUnavailableServerException, 
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
		// Validates, then runs exportDeviceCertificate on the storage image. A null ID or an empty
		// target path fails with -1099694077, an ID above 1 with -1099632604, and a generation
		// other than blank or "GEN2" with -1099694077 and a null ID. Blank generations are sent as
		// an empty string, and the target path and overwrite flag are stored on the result rather
		// than sent.
		if (esaID == null) {
			return new NIDeviceCertificateResultImpl(null, false,
					-1099694077L, null);
		}
		if (esaID.getID() > 1) {
			return new NIDeviceCertificateResultImpl(esaID, false,
					-1099632604L, null);
		}
		if (gen == null || gen.trim().length() == 0) {
			gen = "";
		} else if (!gen.equals("GEN2")) {
			return new NIDeviceCertificateResultImpl(null, false, -1099694077L, null);
		}
		if (targetFilePath == null || targetFilePath.trim().length() == 0) {
			logger.error("Export certificate failed because destination file was not specified.");
			return new NIDeviceCertificateResultImpl(esaID, false, -1099694077L, null);
		}
		NIESSConverter essConverter = new NIESSConverter();
		NIDeviceCertificateResultImpl result = (NIDeviceCertificateResultImpl) executeQueryAction(
				"IBM.EssStorageFacilityImage", esaID.getESS(), essConverter, "exportDeviceCertificate", 
				essConverter.toExportDeviceCertificateAction(esaID, gen), 
				NIDeviceCertificateResultImpl.class); 
		result.setTargetFilePath(targetFilePath);
		result.setForceOverwrite(is64CharKey);
		return result;
	}

	@Override
	public NIConfigResult createEncryptionGroup(NIEncryptionGroup esa,
			NIEncryptionGroupOption[] options)
			throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException {
		// Options are ignored; same as createEncryptionGroup(esa).
		return createEncryptionGroup(esa);
	}
    
	public boolean isRPQInstalled(NIESSID essID, String rpqNameStr) throws NIServerException {
		// True only when the named control query succeeds, returns an NIQueryRsControlsResult and
		// its value is exactly 1.
		NIResult result = getRsControlsByName(essID, "queryERControls", rpqNameStr);
		if (result != null && result.isSuccessful() && result instanceof NIQueryRsControlsResult 
				&& 1 == ((NIQueryRsControlsResult)result).getRsControlValue()) {
			return true;
		}
		return false;
	}
      
    @Override
    public NIResult supportTSE(NIESSID id) throws NIUnavailableServerException,
    		NIServerException, NIUnsupportedException,
    		NIUnauthorizedServerException {
    	// Requires the erEnableTSE control to be installed; otherwise fails with -1099632600.
    	if (!agent.isRPQInstalled(id,"erEnableTSE")) {
			 return new NIResultImpl(false,-1099632600L);
		}
    	return new NIResultImpl(true,0L);
    }
    
    public NIConfigQueryResult checkSmallExtent(NIExtentPoolID[] extentPoolIDs) throws NIServerException {
    	// Fails with -1099689428 as soon as a queried pool has segment size flags above 0 other
    	// than 0x40; otherwise returns the pool query's own result, failed or not. Flags 0 and
    	// 0x40 pass, 1 fails.
    	NIConfigQueryResult extpoolRet = this.getExtentPools(extentPoolIDs);
    	if (extpoolRet != null && extpoolRet.isSuccessful() && extpoolRet.getResourceList() != null 
    			&& !extpoolRet.getResourceList().isEmpty()) {
    		for (int i = 0; i < extpoolRet.getResourceList().size(); i++) {
    			NIExtentPool extpool = (NIExtentPool) extpoolRet.getResourceList().get(i);
    			if (extpool.getSegmentSizeFlags() > 0 && extpool.getSegmentSizeFlags() != 0x40) {
    				logger.warning("Pool "+extpool.getID() +" is small pool , but the client does not support small extent functions.");
    				return new NIConfigQueryResultImpl(new ArrayList(),false,-1099689428L);
    			}
    		}
    	}
    	return extpoolRet;
    }
    
	public NIConfigQueryResult checkSmallExtent(NIESSID essID) throws NIServerException {
    	// Same check over every pool of the storage image.
    	NIConfigQueryResult extpoolRet = this.getExtentPools(essID);
    	if (extpoolRet != null && extpoolRet.isSuccessful() && extpoolRet.getResourceList() != null 
    			&& !extpoolRet.getResourceList().isEmpty()) {
    		for (int i = 0; i < extpoolRet.getResourceList().size(); i++) {
    			NIExtentPool extpool = (NIExtentPool) extpoolRet.getResourceList().get(i);
    			if (extpool.getSegmentSizeFlags() > 0 && extpool.getSegmentSizeFlags() != 0x40) {
    				logger.warning("Pool "+extpool.getID() +" is small pool , but the client does not support small extent functions.");
    				return new NIConfigQueryResultImpl(new ArrayList(),false,-1099689428L);
    			}
    		}
    	}
    	return extpoolRet;
    }
	
	public NIConfigQueryResult checkSmallExtent(NIVolumeID[] volumeIDs) throws NIUnavailableServerException, 
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
    	//first check the volumes
		Set<NIExtentPoolID> ids = new HashSet<NIExtentPoolID>();
    	// Same check over the pools holding the given volumes. A failed or empty volume query is
    	// returned as it is, and if no pool ID was collected the volume result is returned.
    	NIConfigQueryResult volRet = this.getVolumes(volumeIDs);
    	if (volRet != null && volRet.isSuccessful() && volRet.getResourceList() != null 
    			&& !volRet.getResourceList().isEmpty()) {
    		for(int i = 0; i < volRet.getResourceList().size(); i++) {
    			NIVolume vol = (NIVolume) volRet.getResourceList().get(i);
    			ids.add(vol.getExtentPool());
    		}
    	} else {
    		return volRet;
    	}
    	//then check the pools
    	NIExtentPoolID poolIDs[] = ids.toArray(new NIExtentPoolID[0]);
    	if (poolIDs.length == 0) {
    		return volRet;
    	} else {
    		volRet = this.getExtentPools(poolIDs);
    		if (volRet != null && volRet.isSuccessful() && volRet.getResourceList() != null 
        			&& !volRet.getResourceList().isEmpty()) {
        		for (int i = 0; i < volRet.getResourceList().size(); i++) {
        			NIExtentPool extpool = (NIExtentPool) volRet.getResourceList().get(i);
        			if (extpool.getSegmentSizeFlags() > 0 && extpool.getSegmentSizeFlags() != 0x40) {
        				logger.warning("Pool "+extpool.getID() +" is small pool , but the client does not support small extent functions.");
        				return new NIConfigQueryResultImpl(new ArrayList(),false,-1099689428L);
        			}
        		}
        	}
    		return volRet;
    	}
    }
	    
    @Override
    public NIQueryExtentPoolRepositoryAllocResult[] queryExtentPoolRepositoryAlloc(
    		NIExtentPoolID[] extPoolIDs, NICapacityUnitOption unitOption)
    		throws NIUnavailableServerException, NIServerException,
    		NIUnsupportedException, NIUnauthorizedServerException {
        	// Repository allocation query: detailed mc53 query in mode 3 with the caller's unit,
        	// joined with the summary entries as in the deprecated form; the unit option is not
        	// checked here.
        	NIMcLogicalConfigQuery53Result[] mcResults = null;
        	try {
			mcResults = mcQuery53DetailedInfo(extPoolIDs, 
						3, 
						unitOption);
			if (mcResults.length > 0 && mcResults[0] instanceof NIIou) {
				mcResults = (NIMcLogicalConfigQuery53Result[]) 
					((NIIou)mcResults[0]).redeem();
			}
		} catch (InterruptedException e) {
			throw new NIUnavailableServerException(6);			
		}
        NIQueryExtentPoolRepositoryAllocResult[] result = null;
        if (mcResults.length > 0) {
            
        	NIMcQuery53ResponseSummaryInfo summInfo = null;
            result = new NIQueryExtentPoolRepositoryAllocResult[mcResults.length];
            NIMcQuery53ResponseSummaryInfo summInfoArray[] = null;
            NIMcQuery53ResponseDetailedInfoVer3 detailedInfo = null;
            NIESSID resourceID = null;
            NIExtentPoolID extpoolID = null;
            for (int i = 0; i < mcResults.length; i++) {
            	summInfo = null;
            	//get the necessary objects from mc result
            	detailedInfo = (NIMcQuery53ResponseDetailedInfoVer3) mcResults[i].getDetailedInfo();
            	resourceID = (NIESSID) mcResults[i].getResourceID();
            	extpoolID = new NIExtentPoolID(resourceID, detailedInfo.getExtentPoolID());
            	//create NIQueryExtentPoolRepositoryAllocResult object
            	if (mcResults[i].isSuccessful()) {
            		//get summary object with the same extpool id
            		summInfoArray = mcResults[i].getSummaryInfoArray();
            		// Summary and detailed info are matched by pool number; the first match wins
            		// and none gives -1099694075.
            		for (int j = 0; j < summInfoArray.length; j++) {
            			if (summInfoArray[j].getExtentPoolID() == detailedInfo.getExtentPoolID()) {
            				summInfo = summInfoArray[j];
            				break;
            			}
            		}
            		if (summInfo != null) {	//FOR SUCCESSFUL CALL
	            		result[i] = new NIQueryExtentPoolRepositoryAllocResultImpl(
	            			extpoolID,
	            			true,
	            			mcResults[i].getCode(),
	            			extpoolID,
	            			summInfo.getRepCapAvailableWarningPercentage(),
	            			summInfo.getRealExtThresholdPercentage(),
	            			summInfo.repositoryConfigured(),
	            			!summInfo.isPoolOfFBType(),	// isPoolOfCKDType
	            			summInfo.eseVolsConfigured(),
	                        summInfo.isRepAtWarningPercentage(),
	                        summInfo.noAvailableRealCap(),
	                        (int)detailedInfo.getSizeOfExtentPool(),
	                        (int)detailedInfo.getSpaceAllocatedInExtentPool(),
	                        (int)detailedInfo.getSizeOfRepository(),
	                        (int)detailedInfo.getSpaceAllocatedInRepository(),
	                        (int)detailedInfo.getGuaranteedSpaceInRepository(),
	                        (int)detailedInfo.getRealCapConsumedForESE(),
	                        (int)detailedInfo.getEseVolsVirCapConfigured(),
	                        (int)detailedInfo.getTseVolsVirCapConfigured(),
	                        (int)detailedInfo.getRealCapConsumedForVR(),
	                        detailedInfo.IsRepCapNotAvailable(),	// [EXTENT_POOL] isRepCapNotAvailable
	                        detailedInfo.IsRepAtWarningPercentage(),	// [EXTENT_POOL] isWarningRepCapForOnlyTSE
	                        detailedInfo.noAvailableRepCap()	// [EXTENT_POOL] isNoAvailableRepCap
	            		);
		            	logger.debug_general(result[i].toString());
            		} else {	//summary info is null
            			logger.error("Config >>> No Summary Info found on local Lpar for pool: "+extpoolID.toString());
            			result[i] = new NIQueryExtentPoolRepositoryAllocResultImpl(
            					extpoolID, 
            					false, 
            					-1099694075L);
            		}
            	} else {	//not successful
            		result[i] = new NIQueryExtentPoolRepositoryAllocResultImpl(
        					extpoolID, 
        					false, 
        					mcResults[i].getCode());
            	}
            }
        } else {
        	logger.debug_general("Config >>> Extent pool Repository Alloc Query Completed."+
                    "No Extent Pool to be processed on this CEC");
            // return an empty array
            result = new NIQueryExtentPoolRepositoryAllocResultImpl[0];
        }
        return result;
    }

    @Override
    public NIExtentAvailabilityResult[] queryExtentAvailability(NIExtentPoolID[] extPoolIDs, NICapacityUnitOption unitOption)
    		throws NIUnavailableServerException, NIServerException,
    		NIUnsupportedException, NIUnauthorizedServerException {
     	// The unit is checked once for the whole array, so a non-MB option throws before any
     	// query.
     	if (!isMBOption(unitOption)) {
    		throw new NIUnsupportedException("The prarameter unitOption passed is not invalid!");
    	} else {
    		NIExtentAvailabilityResult[] results = new NIExtentAvailabilityResult[extPoolIDs.length];
    		for (int i = 0; i < extPoolIDs.length; i++) {
    			results[i] = queryExtentAvailability(extPoolIDs[i],unitOption);
    		}
    		return results;
    	}
    }

    @Override
	public NIExtentSummaryResult[] queryExtentSummary(NIVolumeID[] volumeIDs, 
			NICapacityUnitOption unitOption) throws NIUnavailableServerException, 
			NIServerException, NIUnsupportedException, NIUnauthorizedServerException {
    	// Queries every volume once, then every 10 seconds retries those whose code is -1101839214
    	// until none is left, an interrupt arrives or 300000 ms have passed since the first round
    	// began; the results held then are returned. The window includes the first round's time,
    	// so a slow first round leaves fewer retries.
    	if (!isMBOption(unitOption)) {
    		throw new NIUnsupportedException("The prarameter unitOption passed is not invalid!");
    	}
		NIVolumeConverter volumeConverter = new NIVolumeConverter();
		long startTime = System.currentTimeMillis();
		NIExtentSummaryResult[] results = new NIExtentSummaryResult[volumeIDs.length];
		for (int i = 0; i < volumeIDs.length; i++) {
			results[i] = (NIExtentSummaryResult)executeQueryAction(
				"IBM.EssLogicalVolume", volumeIDs[i], volumeConverter, "queryExtentSummary", 
				volumeConverter.toQueryExtentSummaryAction(), 
	    		NIExtentSummaryResultImpl.class);
		}
		int retryTimes = 0;
		while ((System.currentTimeMillis() - startTime) < 300000L){
			boolean isRetry = false;
			//check whether any volume needs a retry
			for (int i = 0; i < volumeIDs.length; i++) {
				if (results[i] != null && results[i].getCode() == -1101839214) {//need to retry
					isRetry = true;
					retryTimes++;
					logger.debug_general("Query Extent Summary for Volume "+volumeIDs[i]+" Need Retry. retryTimes= "+retryTimes+".");
					break;
				}
			}
			if (!isRetry) {
				return results;
			} else {
				try {
					Thread.sleep(10000L);//10s
				} catch (InterruptedException e) {
					logger.debug_general("Retry is interrupted by others.");
					return results;
				}
				for (int i = 0; i < volumeIDs.length; i++) {
					if (results[i] != null && results[i].getCode() == -1101839214) {//need to retry
						results[i] = (NIExtentSummaryResult)executeQueryAction(
								"IBM.EssLogicalVolume", volumeIDs[i], volumeConverter, "queryExtentSummary", 
								volumeConverter.toQueryExtentSummaryAction(), 
					    		NIExtentSummaryResultImpl.class);
					}
				}
			}
		}

		return results;
	}
	  
	public static boolean isMBOption(NICapacityUnitOption option) {
	  	// Compares with equals against the single MB option object; a null option throws
	  	// NullPointerException.
	  	if (option.equals(NICapacityUnitMBOption.OPTION)) {
	  		return true;
	  	} else {
	  		return false;
	  	}
	}
    	
    private void processResponse(NICommand command) {
		// Runs on the listener thread after every receive attempt. A command whose response data
		// is an NISoftwareInstallResult array replaces currResult; if currResult is still null
		// afterwards it becomes a single failure with code 2, and notify wakes the sender waiting
		// on lock.
		synchronized (lock) {
			logger.debug_general("Prcessing Response: " + command);
			if (command != null && command.retrieveResponseData() instanceof NISoftwareInstallResult[]) {
				currResult = (NISoftwareInstallResult[]) command.retrieveResponseData();
			}
			if (currResult == null ) {
				currResult = new NISoftwareInstallResult[]{new NISoftwareInstallResultImpl(false, 2L, 1)};
			}
			lock.notify();
		}
	}
    
    private synchronized NISoftwareInstallResult[] sendModifyCSMKeyCommandToHMC(Method method, Object[] params) {
        NICommand command;
        String hmcAddress = "";
        // Sends one command invoking the given method on the HMC and waits up to 10 minutes (1000
        // * 60 * 10 = 600000 ms) on lock for processResponse to post a reply. The destination is
        // HMC1 when the routing table has it, else HMC2; with neither, -1099632587 is returned
        // without sending.
        if(NIRoutingTable.getRoutingTable().get("HMC1") == null) {
        	if(NIRoutingTable.getRoutingTable().get("HMC2")== null) {
        		logger.error("No hmc entries found, cannot send the command to HMC");
        		currResult = new NISoftwareInstallResult[]{new NISoftwareInstallResultImpl(false, -1099632587L)};
        		return currResult;
        	}
        	else{
    			hmcAddress = "HMC2";
    		}
        }
        else{
        	hmcAddress = "HMC1";
		}   
        NIMessageRouterAddress returnAddress = new NIMessageRouterAddress(25,NIMessageRouterMetaData.getEssServerName());
    	NIMessageRouterAddress addr = new NIMessageRouterAddress(2, hmcAddress);
        command = new NICommand(method, params);
        command.getAddress().setDestinationAddress(addr);
        command.getAddress().setReturnAddress(returnAddress);
        NICommandID cmdID = new NICommandID();
		// Command IDs come from the static counter, incremented once per command.
		cmdID.setCommandID(id++); 
    	command.setID(cmdID);
    	
		synchronized (lock) {
			// The wait happens only when send reports success; otherwise currResult is returned as
			// it stands.
			if (responseInterface.send(command)) {
				try {
					lock.wait(1000 * 60 * 10);
				} catch (InterruptedException e) {
					logger.error("Interrupted");
					logger.throwable(e);
				}
			}
			// If nothing was posted, a modifyCSMLICKey command reports -1099632587.
			if (currResult == null) {
				if(method.getName().equals("modifyCSMLICKey"))
					currResult = new NISoftwareInstallResult[]{new NISoftwareInstallResultImpl(false, -1099632587L)};
			}
		}
		return currResult;
    }

    @Override
	public NIConfigQueryResult supportRAID5LE1TB(NIESSID niessid) throws NIUnavailableServerException,
			NIServerException, NIUnsupportedException,
			NIUnauthorizedServerException {
			// Reads the rsRaid5ArrayLargeCapacity control; success returns a list with one Integer
			// converted by NIMiscConverter, which createArray accepts only when it is 2. Failure
			// returns the query's code, or 2 when no result came back.
			List resultList = new ArrayList();
			int code = 0;
			NIResult result = getRsControlsByName(niessid, "getRsControls", "rsRaid5ArrayLargeCapacity");
			if (result !=null && result instanceof NIQueryRsControlsResult && result.isSuccessful()) {
				resultList.add(Integer.valueOf(NIMiscConverter.toNIRaid5ArrayLargeCapacity(((NIQueryRsControlsResult)result).getRsControlValue())));
				return new NIConfigQueryResultImpl(resultList, true, 0L);
			} else if (result != null) {
				return new NIConfigQueryResultImpl(resultList, false, result.getCode());
			} else {
				return new NIConfigQueryResultImpl(resultList, false, 0x2L);
			}
		}

	private NIResult getRsControlsByName(NIESSID niessid, String methodName,String controlName) throws NIServerException {
		// Runs the named query action on the storage image through the local session, with the
		// control name as the only structured data element and the image selected by its ID.
		NIESSConverter essConverter = new NIESSConverter();
		String selectString = essConverter.toSelectStringWithESSID(niessid);
		return executeQueryAction("IBM.EssStorageFacilityImage",
				niessid, essConverter, methodName,
				new CtStructuredData(new CtDataType[] { new CtString(controlName) }),
				NIQueryRsControlsResult.class, selectString, NIMcSessionManager.localSession);
	}

	
	/**
	 * Listener thread that receives replies from the HMC channel and hands each to
	 * processResponse.
	 */
	class NIListenHMCResultThread extends Thread {
	    
		private boolean shutdown = false;
	    public NIListenHMCResultThread() {
	    }
	    
	    public void run() {
	    	
	        NICommand command = null;
	        // Runs until shutdown sets the flag, which is read once per pass after each receive
	        // returns or fails.
	        while (!this.shutdown) {
	        	
	        	try{
	        		command = responseInterface.receive();
	        	}catch (InterruptedException e) {
					logger.error("Interrupted exception when reading object from security mode change response channel");
					logger.throwable(e);
				}catch (NIMessageRouterException e){
					logger.error("Message router exception when reading object from security mode change response channel");
					logger.throwable(e);
				}catch (Exception e){
					logger.error("Exception when dealing with object from security mode change response channel");
					logger.throwable(e);
				}
				// processResponse runs after every attempt, including failed receives, so a
				// waiting sender is notified each time.
				processResponse(command);
			}
	        
	    }
	    
	    /**
	     * Only ends the loop at its next check; it does not interrupt a receive in progress.
	     */
	    public void shutdown(){
	        this.shutdown = true;
	    }

	}

}
