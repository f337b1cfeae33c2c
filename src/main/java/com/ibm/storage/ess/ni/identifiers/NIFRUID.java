/*
 * Names a replaceable unit by its enclosure plus three strings, which are compared in that order
 * as tie-breakers. The mutable type field rides along without touching order, hash or text, so
 * setType may be called on an ID already used as a key.
 */
package com.ibm.storage.ess.ni.identifiers;

import java.util.Objects;

/**
 * Identifies a field replaceable unit by its enclosure, serial number, part number and location
 * code. The FRU type (the resource interface of the unit) is carried along and may be changed, but
 * is not part of the identity.
 */
public class NIFRUID extends NIResourceID
{
	private static final long serialVersionUID = 1L;

	private final NIEnclosureID enclosureID;
	private final String serialNumber;
	private final String partNumber;
	private final String locationCode;
	/**
	 * This field is not final and is left out of compareTo, hashCode and toString. Adding it to
	 * any of them would strand map entries keyed before a setType call.
	 */
	private Class type;

	public NIFRUID(NIEnclosureID enclosureID, String serialNumber, String partNumber, String locationCode, Class type)
	{
		this.enclosureID = enclosureID;
		this.serialNumber = serialNumber;
		this.partNumber = partNumber;
		this.locationCode = locationCode;
		this.type = type;
	}

	public void setType(Class type)
	{
		this.type = type;
	}

	public String getPartNumber()
	{
		return partNumber;
	}

	public String getSerialNumber()
	{
		return serialNumber;
	}

	public NIESSID getESS()
	{
		// A unit with no enclosure has no ESS; otherwise the ESS comes from the enclosure.
		return (enclosureID == null) ? null : enclosureID.getESS();
	}

	/**
	 * Orders by enclosure, serial number, part number, then location code. Another class or null
	 * gives -1.
	 */
	public int compareTo(Object o)
	{
		if ((o == null) || (getClass() != o.getClass()))
		{
			return -1;
		}
		NIFRUID id2 = (NIFRUID) o;
		int result = compare(enclosureID, id2.enclosureID);
		if (result == 0)
		{
			result = compare(serialNumber, id2.serialNumber);
		}
		if (result == 0)
		{
			result = compare(partNumber, id2.partNumber);
		}
		return (result != 0) ? result : compare(locationCode, id2.locationCode);
	}

	public int hashCode()
	{
		// Objects.hash accepts null fields, so an ID with any of its four parts missing still
		// hashes.
		return Objects.hash(enclosureID, serialNumber, partNumber, locationCode) + getClass().hashCode();
	}

	public String toString()
	{
		return enclosureID + "/" + serialNumber + "/" + partNumber + "/" + locationCode;
	}
}
