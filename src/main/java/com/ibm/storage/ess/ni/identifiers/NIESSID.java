/*
 * Two constructors take a parsed or a given sequence and derive the image number from its last hex
 * digit. The third constructor starts from a storage facility and keeps it. getStorageFacility
 * maps back, returning the kept facility or building a new one. Identity is sequence, type and
 * plant only, so IDs differing in model or WWNN sort and hash alike.
 */
package com.ibm.storage.ess.ni.identifiers;

import java.util.Objects;

import com.ibm.storage.ess.ni.util.NIMtmsParser;
import com.ibm.storage.ess.ni.util.NIVendorManager;

/**
 * Identifies a storage facility image (an ESS) by type, plant and sequence, for example
 * "IBM.2107-75FA121". The last hex digit of the sequence is the image number; the storage
 * facility has the same sequence with that digit set to 0. Model and WWNN are carried along but
 * are not part of the identity.
 */
public class NIESSID extends NIResourceID
{
	private static final long serialVersionUID = 1L;

	private String type;
	private String manufactureplant;
	private String sequence;
	private String model;
	private long wwnn;
	private int imageNumber;
	// set only when this image was built from its storage facility
	private NIStorageFacilityID storageFacility;

	/**
	 * @param mtms any MTMS form NIMtmsParser reads, e.g. "IBM.2107-75FA121" or "2107-961*75FA121"
	 */
	public NIESSID(String mtms)
	{
		this(mtms, NIStorageFacilityID.WWNN_UNKNOWN);
	}

	public NIESSID(String mtms, long wwnn)
	{
		// The parser splits the MTMS string into type, plant, sequence and model; the WWNN does
		// not come from the string.
		NIMtmsParser parser = new NIMtmsParser(mtms);
		this.type = parser.getType();
		this.manufactureplant = parser.getManufacturePlant();
		this.sequence = parser.getSequence();
		this.model = parser.getModel();
		this.wwnn = wwnn;
		this.imageNumber = imageOf(sequence);
	}

	public NIESSID(String type, String manufactureplant, String sequence, String model, long wwnn)
	{
		this.type = type;
		this.manufactureplant = manufactureplant;
		this.sequence = sequence;
		this.model = model;
		this.wwnn = wwnn;
		this.imageNumber = imageOf(sequence);
	}

	/**
	 * The image of a storage facility: the facility's sequence with its last digit replaced by
	 * the image number.
	 */
	public NIESSID(NIStorageFacilityID sf, int imageNumber)
	{
		// Model is never set here, so getModel returns null for an image built this way.
		this.type = sf.getType();
		this.manufactureplant = sf.getManufacturePlant();
		this.sequence = NIMtmsParser.convertSFSequenceToEssSequence(sf.getSequence(), imageNumber);
		this.wwnn = sf.getWWNN();
		this.imageNumber = imageNumber;
		// Kept so that getStorageFacility returns this very object rather than a rebuilt one.
		this.storageFacility = sf;
	}

	// the image number is the last hex digit of the sequence; 0 when there is none
	private static int imageOf(String sequence)
	{
		try
		{
			// Example: sequence 75FA121 ends in 1, giving image 1; 75FA12A gives 10. A null or
			// empty sequence, or a non-hex last character, throws, and the catch turns that into
			// 0.
			return Integer.parseInt(sequence.substring(sequence.length() - 1), 16);
		}
		catch (RuntimeException e)
		{
			return 0;
		}
	}

	public String getType()
	{
		return type;
	}

	public String getManufacturePlant()
	{
		return manufactureplant;
	}

	public String getSequence()
	{
		return sequence;
	}

	/**
	 * @return the model, or null when the string this ID came from had none
	 */
	public String getModel()
	{
		return model;
	}

	public long getWWNN()
	{
		return wwnn;
	}

	public int getImageNumber()
	{
		return imageNumber;
	}

	/**
	 * @return the storage facility of this image: same type, plant and WWNN, and the sequence
	 *         with its image digit set to 0
	 */
	public NIStorageFacilityID getStorageFacility()
	{
		if (storageFacility != null)
		{
			return storageFacility;
		}
		// Otherwise a new facility ID is built on each call from the converted sequence.
		return new NIStorageFacilityID(type, manufactureplant,
				NIMtmsParser.convertEssSequenceToSFSequence(sequence), wwnn);
	}

	public NIESSID getESS()
	{
		// An ESS ID is its own ESS, so code that asks any resource ID for its ESS works on these
		// IDs too.
		return this;
	}

	/**
	 * Orders by sequence, then type, then plant. Model and WWNN are not compared.
	 */
	public int compareTo(Object o)
	{
		if ((o == null) || (getClass() != o.getClass()))
		{
			return -1;
		}
		NIESSID id2 = (NIESSID) o;
		// Sequence comes first, so IDs sort by sequence before type or plant.
		int result = compare(sequence, id2.sequence);
		if (result == 0)
		{
			result = compare(type, id2.type);
		}
		return (result != 0) ? result : compare(manufactureplant, id2.manufactureplant);
	}

	public int hashCode()
	{
		// Hashes the same three fields that compareTo compares, plus the class hash as in the
		// other IDs.
		return Objects.hash(sequence, type, manufactureplant) + getClass().hashCode();
	}

	/**
	 * @return vendor prefix + type-plant+sequence, e.g. "IBM.2107-75FA121"; the node servers of
	 *         this image are named by this string followed by 0 or 1
	 */
	public String toString()
	{
		// The prefix is fetched from NIVendorManager on every call rather than stored in the ID.
		return NIVendorManager.getVendorMgr().getVendorAbbrPrefix() + type + "-" + manufactureplant + sequence;
	}
}
