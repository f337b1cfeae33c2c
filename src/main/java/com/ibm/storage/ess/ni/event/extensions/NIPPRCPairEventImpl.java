/*
 * Decodes one PPRC pair record from a big-endian byte buffer into a relationship that holds the
 * volume pair and its PPRC attributes. As a side effect, it queues SNMP trap objects in
 * snmpTrapList, and callers read them back through getSnmpTraps. Listener types are built once and
 * cached in a static array that all instances share. The pair listener comes first in that array,
 * followed by the inherited types.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.event.extensions.NIPPRCPairEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIPPRCPairEventListener;
import com.ibm.storage.ess.ni.application.results.NIPPRCState;
import com.ibm.storage.ess.ni.application.results.NIRelationship;
import com.ibm.storage.ess.ni.eventManager.snmp.NISnmpTrap200;
import com.ibm.storage.ess.ni.eventManager.snmp.NISnmpTrap202;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.results.NIPPRCAttributeImpl;
import com.ibm.storage.ess.ni.results.NIPPRCStateImpl;
import com.ibm.storage.ess.ni.results.NIRelationshipImpl;
import com.ibm.storage.ess.ni.util.NIByteArray;

import java.util.Date;
import java.util.Vector;

public class NIPPRCPairEventImpl extends NICopyServicesEventImpl implements NIPPRCPairEvent {

	private static final long serialVersionUID = 1L;

/**
 * Shared by every instance, and filled by the first call to getListenerTypes.
 */
private static Class[] listenerTypes = null;
	/**
	 * Collects traps across every extractPPRCRelation call on this instance, and nothing in this
	 * class clears it.
	 */
	protected Vector snmpTrapList = new Vector();
	private static final Logger logger = NILoggerFactory
	.getLogger(NIPPRCPathEventImpl.class);


  public NIPPRCPairEventImpl() {
  }

  public NIPPRCPairEventImpl(Date aDate) {
    super(aDate);
  }

  @Override
public Class[] getListenerTypes() {
    if (listenerTypes == null) {
      buildListenerTypes();
    }
    return listenerTypes;
  }

  /**
   * Prepends the pair listener to the parent's list, so a parent result of [X, Y] becomes
   * [NIPPRCPairEventListener, X, Y].
   */
  private void buildListenerTypes() {
    Class[] tmpListeners = super.getListenerTypes();
    listenerTypes = new Class[tmpListeners.length + 1];
    listenerTypes[0] = NIPPRCPairEventListener.class;
    System.arraycopy(tmpListeners, 0, listenerTypes, 1, tmpListeners.length);
  }

  /**
   * Serial A is read relative to the caller's offset, and then offset moves forward 32 bytes, so
   * every later field is relative to offset+32. With offset 0, serial A sits at bytes 12 to 27,
   * serial B at 44 to 59, and the flag byte at 72.
   */
  protected NIRelationship extractPPRCRelation( byte [ ] bytes, int offset ) {
    NIByteArray byteArray = new NIByteArray();
    byteArray.setByteArray( bytes );
    byteArray.setBigEndian( true );

    String serialA = byteArray.extractString( offset + 12, 16 );
    offset += 32;
    // The swap flag is true when bit 0 of flag byte offset+40 is clear, with bits numbered as
    // NIByteArray numbers them.
    boolean isSwap = !byteArray.bitIsSet( offset + 40, 0 );
    String serialB = byteArray.extractString( offset + 12, 16 );
    long ssidA = byteArray.extractLong( offset + 4 );
    long ssidB = byteArray.extractLong( offset + 28 );
    NIESSID essA =null;
	NIESSID essB = null;
	// When the pair is not swapped, the two serials trade places, but each SSID stays with the
	// same side.
	if (isSwap) {
        essA = new NIESSID( "" + serialA, ssidA);
        essB = new NIESSID( "" + serialB, ssidB);
      } else {
        essA = new NIESSID( "" + serialB, ssidA);
        essB = new NIESSID( "" + serialA, ssidB);
      }
    // Masking with 255 reads the byte as unsigned, so a stored -1 becomes LSS or volume number
    // 255.
    NILSSID lssA = new NILSSID( essA, ( int ) bytes[offset + 2] & 255 );
    NIVolumeID volA = new NIVolumeID( lssA, ( int ) bytes[offset + 3] & 255 );
    NILSSID lssB    = new NILSSID( essB, ( int ) bytes[offset + 36] & 255 );
    NIVolumeID volB = new NIVolumeID( lssB, ( int ) bytes[offset + 37] & 255 );
    NIResourceIDPair volumePair = new NIResourceIDPair( volA, volB );
    NIPPRCState state = new NIPPRCStateImpl( bytes[offset + 38], isSwap );
    boolean isSynchro = !byteArray.bitIsSet( offset + 40, 1 );
    boolean isTrackPresent = byteArray.bitIsSet( offset + 40, 2 );
    boolean isReserved04 = byteArray.bitIsSet( offset + 40, 4 );
    boolean isReserved05 = byteArray.bitIsSet( offset + 40, 5 );

    boolean isReserved06 = byteArray.bitIsSet( offset + 40, 6 );
    boolean isReserved07 = !byteArray.bitIsSet( offset + 40, 7 );

    boolean isReserved08 = byteArray.bitIsSet( offset + 41, 0 );
    boolean isReserved09 = !byteArray.bitIsSet( offset + 41, 1 );
    boolean isDirectionAB = false;
    boolean isDirectionBA = false;
    int direction = -1;

    // Bits 0x38 form a three-bit direction code: 0 sets A-to-B, 1 sets B-to-A and 5 sets direction
    // to 5. For example, byte 0x28 gives (0x28 & 0x38) >> 3 = 5. Any other code leaves both flags
    // false and direction at -1.
    if ( ( bytes[offset + 41] & 0x38 ) == 0 ) {
      isDirectionAB = true;
    } else if ( ( ( bytes[offset + 41] & 0x38 ) >> 3 ) == 1 ) {
      isDirectionBA = true;
    } else if ( ( ( bytes[offset + 41] & 0x38 ) >> 3 ) == 5 ) {
      direction = 5;
    }

    boolean isReserved10 = byteArray.bitIsSet( offset + 41, 5 );
    boolean isAlias = byteArray.bitIsSet( offset + 42, 0 );

    boolean isConsistent = byteArray.bitIsSet( offset + 42, 2); 
    boolean isExcessiveOutOfSyncTracksState = byteArray.bitIsSet( offset + 42, 3);
    boolean isFailoverLost = byteArray.bitIsSet( offset + 42, 4);

    boolean isParialSuspensionCompleted = byteArray.bitIsSet( offset + 43, 0 );
    // The stored value is in seconds, and multiplying by 1000L makes the millisecond product a
    // long, so it cannot overflow an int.
    Date stateChange = new Date( byteArray.extractInt( offset + 44 ) * 1000L );
    Date lastCGDate = new Date( byteArray.extractInt( offset + 48 ) * 1000L );
    long lastCGTokenID = byteArray.extractLong( offset + 52 );
    // A state value of 0 resets most flags and the token. isConsistent,
    // isExcessiveOutOfSyncTracksState, stateChange and lastCGDate keep their decoded values.
    if ( state.getStateValue() == 0 ) {
      // Nullify some state info since the pair is gone
      state = new NIPPRCStateImpl( 0, -1 );
      isSwap = false;
      isSynchro = false;
      isTrackPresent = false;
      isReserved04 = false;
      isReserved05 = false;
      isReserved06 = false;
      isReserved07 = false;

      isReserved08 = false;
      isReserved09 = false;
      isDirectionAB = false;
      isDirectionBA = false;
      direction = -1;
      isReserved10 = false;
      isAlias = false;
      isFailoverLost = false;
      lastCGTokenID = -1;

      isParialSuspensionCompleted = false;
    }
    // This check runs after the reset, so a pair whose state value is 0 never queues a trap 200.
    if (isParialSuspensionCompleted)
    {
      NISnmpTrap200 ts200 = new NISnmpTrap200(stateChange,serialA,serialB,lssA.getLSSNumber(),volA.getVolNumber(),lssB.getLSSNumber(),volB.getVolNumber(),state.getSuspendReason());
      this.snmpTrapList.add(ts200);
    }

    // Only a suspended state queues a trap 202, and suspend reasons 3, 4, 10, 15 and 16 are
    // excluded.
    if ( state.isSuspended()) {
    	if((state.getSuspendReason() != 3) && (state.getSuspendReason() != 4)
    			&& (state.getSuspendReason() != 16) && (state.getSuspendReason() != 10)
    			&& (state.getSuspendReason() != 15))
    	{
    		NISnmpTrap202 ts202 = new NISnmpTrap202(serialA,serialB, lssA.getLSSNumber(),lssB.getLSSNumber(),volA.getVolNumber(),volB.getVolNumber(),state.getSuspendReason());
    		this.snmpTrapList.add(ts202);
    	}
    }
    NIPPRCAttributeImpl pprcAttr = new NIPPRCAttributeImpl( state, isSwap, isSynchro, 
              isTrackPresent, isReserved04, isReserved05, isReserved06, isReserved07, isReserved08, isReserved09, isDirectionAB, isDirectionBA, direction, 
              isReserved10, isAlias, isParialSuspensionCompleted, stateChange, lastCGDate, lastCGTokenID, true, -1, isConsistent, isExcessiveOutOfSyncTracksState,isFailoverLost);

    return new NIRelationshipImpl( volumePair, pprcAttr );
  }

  public Vector getSnmpTraps() {
    return snmpTrapList;
  }

  /**
   * Pads on the left up to the given length, so ("7", 3) gives "007". A string that is already
   * that length or longer is returned unchanged.
   */
  private String leftPadZeros(String str, int length) {
    StringBuffer buffer = new StringBuffer();
    if (str.length() < length) {
      for (int i = 0, more = (length - str.length()); i < more; ++i) {
        buffer.append("0");
      }
    }
    buffer.append(str);
    return buffer.toString();

  }
}
