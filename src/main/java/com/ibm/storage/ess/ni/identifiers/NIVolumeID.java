/*
 * Names a volume by an NILSSID, which carries the ESS, plus a volume number. The hex-string
 * constructor splits a name into both parts, and order, hash and text read the LSS and the volume
 * number but not the base volume number.
 */
package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifies a volume by its LSS and its number in that LSS (0 to 0xFF), printed as the ESS, "/"
 * and four hex digits, LSS first (e.g. "IBM.2107-75FA121/1A04"). The base volume number (-1 when
 * not given) is carried along but is not part of the identity.
 */
public class NIVolumeID extends NIResourceID
{
	private static final long serialVersionUID = 1L;

	private final NILSSID lss;
	private final int volNumber;
	private final int baseVolumeNum;

	public NIVolumeID(NILSSID lss, int volNumber)
	{
		this(lss, volNumber, -1);
	}

	public NIVolumeID(NILSSID lss, int volNumber, int baseVolumeNum)
	{
		this.lss = lss;
		this.volNumber = volNumber;
		this.baseVolumeNum = baseVolumeNum;
	}

	/**
	 * @param volumeName the volume as hex text, LSS in the high byte and volume in the low one:
	 *        "1A04" is volume 0x04 of LSS 0x1A
	 */
	public NIVolumeID(NIESSID essID, String volumeName)
	{
		// Parses the name twice. For "1A04", 0x1A04 shifted right by 8 and masked gives LSS 0x1A,
		// and masking alone gives volume 0x04. Higher digits are dropped, so "11A04" also gives
		// 1A/04, and text that is not hex throws NumberFormatException.
		this(new NILSSID(essID, (Integer.parseInt(volumeName, 16) >> 8) & 0xFF),
				Integer.parseInt(volumeName, 16) & 0xFF);
	}

	public NIESSID getESS()
	{
		return (lss == null) ? null : lss.getESS();
	}

	public NILSSID getLSS()
	{
		return lss;
	}

	public int getVolNumber()
	{
		return volNumber;
	}

	public int getBaseVolumeNum()
	{
		return baseVolumeNum;
	}

	/**
	 * Orders by LSS, then by volume number. Another class or null gives -1.
	 */
	public int compareTo(Object o)
	{
		if ((o == null) || (getClass() != o.getClass()))
		{
			return -1;
		}
		NIVolumeID id2 = (NIVolumeID) o;
		int result = compare(lss, id2.lss);
		return (result != 0) ? result : Integer.compare(volNumber, id2.volNumber);
	}

	public int hashCode()
	{
		// The LSS hash already covers the ESS, since NILSSID hashes its ESS and number.
		return ((lss == null) ? 0 : lss.hashCode()) + volNumber + getClass().hashCode();
	}

	public String toString()
	{
		// A null LSS prints its ESS as "null" and its LSS digits as 00.
		return getESS() + "/" + String.format("%02X%02X", (lss == null) ? 0 : lss.getLSSNumber(), volNumber);
	}
}
