/*
 * Turns the attribute array of one DDM resource into an NIStorageDeviceFRU object. toResource
 * copies every name/value pair into a hashtable and reads each value back by the names in
 * Constants.Attr. Each value goes through NIfromMcConverter into a String, int or int array. The
 * storage facility image MTMS and the enclosure MTMS form the enclosure and FRU identifiers, and
 * all values are then handed to the NIStorageDeviceFRUImpl constructor. toSelectString builds no
 * query string.
 */
package com.ibm.storage.ess.ni.agent.common.convert.physical;

import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtArray;
import com.ibm.rsct.util.CtDataType;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIfromMcConverter;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.application.resource.NIStorageDeviceFRU;
import com.ibm.storage.ess.ni.converters.NIMiscConverter;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIEnclosureID;
import com.ibm.storage.ess.ni.identifiers.NIFRUID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NIStorageDeviceFRUImpl;

import java.util.Hashtable;

public class NIDDMConverter implements NIResourceConverter {

    private static final Logger logger = NILoggerFactory.getLogger(NIDDMConverter.class);

    /**
     * Values are looked up by these exact strings. A name that differs from the reported attribute
     * name finds no entry, and hash.get returns null for it.
     */
    public static interface Constants {
        // Resource class name for DDM resources.
        public static String CLASS_NAME = "IBM.EssDDM";

        // Attribute names
        public static interface Attr {
            public static String SFI_MTMS = "storageFacilityImageMTMS";
            public static String ENCLOSURE_MTMS = "enclosureMTMS";
            public static String LOCATION_CODE = "locationCode";
            public static String RACK_NUMBER = "rackNumber";
            public static String ENCLOSURE_NUMBER = "enclosureNumber";
            public static String PART_NUMBER = "partNumber";
            public static String SERIAL_NUMBER = "serialNumber";
            public static String EC_LEVEL = "ecLevel";
            public static String FIRMWARE_LEVEL = "firmwareLevel";
            public static String DA_PAIR = "daPair";
            public static String DUAL_LOOP = "dualLoop";
            public static String INTERFACE_ID = "interfaceIdentifier";
            public static String DISK_FAMILY_TYPE = "ddmFamily";
            public static String DISK_CAPACITY = "diskCapacity";
            public static String DISK_RPM = "diskRPM";
            public static String DISK_INTERFACE_TYPE = "diskInterfaceType";
            public static String DISK_INTERFACE_RATE = "diskInterfaceRate";
            public static String DISK_USAGE = "diskUsage";
            public static String DISK_CLASS = "diskClass";
            public static String ARRAY_SITE = "arraySite";
            public static String ARRAY_SITE_POSITION = "arraySitePosition";
            public static String MIGRATION_DISK_SN = "migrationDiskSerialNumber";
            public static String TEMPERATURE_STATUS = "temperatureStatus";
            public static String STATE = "state";
            public static String SERVICE_STATE = "serviceState";
            public static String DDM_NAME = "ddmname";
            public static String DATA_ENCRYPTION = "dataEncryption";
            public static String DISK_FORM_FACTOR = "diskFormFactor";
            public static String DA_PAIR_TYPE = "daPairType";
        }
    }

    @Override
    public NIResource toResource(McAttribute[] attrs) throws NIServerException {

        // Only a null array is rejected. An empty array passes, and every later lookup then gets
        // null from the hashtable.
        if (attrs == null) {
            logger.error("Attributes were null while querying the NIDDMFRU.");
            throw new NIServerException(1, "Attributes were null while querying the NIDDMFRU.");
        }

        // Put the information from the attributes into a hash table
        Hashtable hash = new Hashtable();
        // Hashtable refuses null keys and values, so an attribute whose getName or getValue is
        // null makes put throw NullPointerException. If two attributes share a name, the later one
        // in the array wins.
        for (int i = 0; i < attrs.length; i++) {
            hash.put(attrs[i].getName(), attrs[i].getValue());
        }

        // Now retrieve values out of it.
        String dataObjectKey = NIfromMcConverter.toString((CtDataType) hash.get(Constants.Attr.PART_NUMBER));
        String machineSeqNo = NIfromMcConverter.toString((CtDataType) hash.get(Constants.Attr.SERIAL_NUMBER));
        String locationCode = NIfromMcConverter.toString((CtDataType) hash.get(Constants.Attr.LOCATION_CODE));
        String firstSPMTMS = NIfromMcConverter.toString((CtDataType) hash
                .get(Constants.Attr.SFI_MTMS));
        String drawerMTMS = NIfromMcConverter.toString((CtDataType) hash.get(Constants.Attr.ENCLOSURE_MTMS));

        // The same drawerKey is used twice: it is nested inside the FRU key and is also passed to
        // the constructor on its own. An NIESSID is built here from the image MTMS, and another is
        // built for the array site below.
        NIEnclosureID drawerKey = new NIEnclosureID(new NIESSID(firstSPMTMS), drawerMTMS);
        // The FRU identity combines the enclosure id, the serial number, the part number, the
        // location code and the NIStorageDeviceFRU class.
        NIFRUID key = new NIFRUID(drawerKey, machineSeqNo, dataObjectKey, locationCode, NIStorageDeviceFRU.class);

        String ecLevel = NIfromMcConverter.toString((CtDataType) hash.get(Constants.Attr.EC_LEVEL));
        String firmwareLevel = NIfromMcConverter
                .toString((CtDataType) hash.get(Constants.Attr.FIRMWARE_LEVEL));
        int rackNumber = NIfromMcConverter.toInteger((CtDataType) hash.get(Constants.Attr.RACK_NUMBER));
        int enclosureNumber = NIfromMcConverter.toInteger((CtDataType) hash
                .get(Constants.Attr.ENCLOSURE_NUMBER));
        int daPairNumber = NIfromMcConverter.toInteger((CtDataType) hash.get(Constants.Attr.DA_PAIR));
        int dualLoop = NIfromMcConverter.toInteger((CtDataType) hash.get(Constants.Attr.DUAL_LOOP));
        // Unlike the other attributes, the interface identifier is cast to CtArray and read as an
        // int array. NIMiscConverter.toInterfaceID then maps the raw values, and its result
        // replaces iids before it reaches the constructor.
        int[] iids = NIfromMcConverter
                .toIntegerArray((CtArray) hash.get(Constants.Attr.INTERFACE_ID));
        iids = NIMiscConverter.toInterfaceID(iids);

        String diskFamily = NIfromMcConverter.toString((CtDataType) hash
                .get(Constants.Attr.DISK_FAMILY_TYPE));
        int diskCapacity = NIfromMcConverter.toInteger((CtDataType) hash
                .get(Constants.Attr.DISK_CAPACITY));
        int diskRpm = NIfromMcConverter.toInteger((CtDataType) hash.get(Constants.Attr.DISK_RPM));
        int diskClass = NIfromMcConverter.toInteger((CtDataType) hash.get(Constants.Attr.DISK_CLASS));
        String diskInterfaceType = NIfromMcConverter.toString((CtDataType) hash
                .get(Constants.Attr.DISK_INTERFACE_TYPE));
        int diskInterfaceRate = NIfromMcConverter.toInteger((CtDataType) hash
                .get(Constants.Attr.DISK_INTERFACE_RATE));
        int diskUsage = NIfromMcConverter.toInteger((CtDataType) hash.get(Constants.Attr.DISK_USAGE));
        int arraySiteNumber = NIfromMcConverter
                .toInteger((CtDataType) hash.get(Constants.Attr.ARRAY_SITE));

        // -1 means the DDM is not assigned to an array site
        NIArraySiteID arraySiteID = null;
        // For example, an arraySite value of 3 yields an NIArraySiteID for site 3 under this
        // storage facility image. A value of -1 leaves arraySiteID as null, and null is what the
        // constructor receives.
        if (arraySiteNumber != -1) {
            arraySiteID = new NIArraySiteID(new NIESSID(firstSPMTMS), arraySiteNumber);
        }
        int arraySitePosition = NIfromMcConverter.toInteger((CtDataType) hash
                .get(Constants.Attr.ARRAY_SITE_POSITION));
        String migrationDiskSN = NIfromMcConverter.toString((CtDataType) hash
                .get(Constants.Attr.MIGRATION_DISK_SN));
        int temperature = NIfromMcConverter.toInteger((CtDataType) hash
                .get(Constants.Attr.TEMPERATURE_STATUS));
        int state = NIfromMcConverter.toInteger((CtDataType) hash.get(Constants.Attr.STATE));
        // State 10 is reported as state 0
        if (state == 10) {
            state = 0;
        }
        int serviceState = NIfromMcConverter.toInteger((CtDataType) hash
                .get(Constants.Attr.SERVICE_STATE));
        String ddmName = NIfromMcConverter
                .toString((CtDataType) hash.get(Constants.Attr.DDM_NAME));
        // Only a converted value of exactly 1 sets encryption to true. A value of 0, 2 or any
        // other integer leaves it false.
        boolean isDataEncryption = false;
        if (NIfromMcConverter.toInteger((CtDataType) hash.get(Constants.Attr.DATA_ENCRYPTION)) == 1) {
            isDataEncryption = true;
        }
        int diskFormFactor = NIfromMcConverter
                .toInteger((CtDataType) hash.get(Constants.Attr.DISK_FORM_FACTOR));
        int daPairType = NIfromMcConverter
                .toInteger((CtDataType) hash.get(Constants.Attr.DA_PAIR_TYPE));

        // The arguments are matched by position, and many are ints, such as rackNumber, state,
        // enclosureNumber and diskCapacity. Swapping two of them still compiles but stores values
        // in the wrong fields, so any change must follow the constructor's parameter order.
        return new NIStorageDeviceFRUImpl(key, locationCode, rackNumber, state, enclosureNumber, drawerKey,
                daPairNumber, iids, diskCapacity, diskRpm, diskInterfaceType, diskInterfaceRate,
                diskUsage, diskClass, arraySitePosition, arraySiteID, machineSeqNo, dualLoop,
                migrationDiskSN, temperature, serviceState, ddmName, diskFamily, ecLevel, firmwareLevel,
                isDataEncryption, diskFormFactor, daPairType);
    }

    @Override
    public String toSelectString(NIResourceID query) throws NIServerException {
        // The query is ignored, and every call returns null.
        return null;
    }

}
