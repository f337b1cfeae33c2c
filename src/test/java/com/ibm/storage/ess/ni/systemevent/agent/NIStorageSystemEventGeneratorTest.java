/*
 * Feeds NIStorageSystemEventGenerator change events built from two NIESSImpl images and checks the
 * system event types it returns. ess() gives every image the same ID and allowed ESSNet copy
 * services volume group, so only the arguments a case varies differ between before and after. Each
 * case changes one setting of base, one case changes three, and the rename test also checks
 * parameters 1 and 2, the names before and after.
 */
package com.ibm.storage.ess.ni.systemevent.agent;

import static org.junit.Assert.assertEquals;

import com.ibm.storage.ess.ni.NIServersTestSupport;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NISystemEvent;
import com.ibm.storage.ess.ni.event.extensions.NIESSChangedEventImpl;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.resource.NIESSImpl;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * A storage image change yields the system events of NIStorageSystemEventGenerator's rules:
 * 22 for an Easy Tier mode or monitoring mode change, 54 for an I/O priority manager mode change,
 * 113 for a new name, 19 for a changed ESSNet copy services setting, none without a change.
 */
public class NIStorageSystemEventGeneratorTest {
	static {
		// Runs when the class is loaded, before the system event agent is first used.
		NIServersTestSupport.agentSettings("nodeAddress=HMC1\n");
	}

	private static final NIESSID ESS = new NIESSID("IBM.2107-75ABC01");

	/** The change event as decoded from the storage node's record: the image before and after. */
	private static NIESSChangedEventImpl change(final NIESS before, final NIESS after) {
		// The anonymous subclass returns before and after from getOldResource and getNewResource;
		// nothing else is set on the event.
		return new NIESSChangedEventImpl() {
			private static final long serialVersionUID = 1L;

			public NIESS getOldResource() {
				return before;
			}

			public NIESS getNewResource() {
				return after;
			}
		};
	}

	private static NIESSImpl ess(String name, int tier, int tierMonitoring, int iopm, boolean netCS) {
		NIESSImpl ess = new NIESSImpl();
		ess.setID(ESS);
		ess.setUserName(name);
		ess.setSmartTierMode(tier);
		ess.setSmartTierMonitoringMode(tierMonitoring);
		ess.setIoPriorityManagementMode(iopm);
		ess.setEssNetCSEnabled(netCS);
		// Volume group 5 on every image, so this setting never differs between before and after.
		ess.setAllowedEssNetCS(new NIVolumeGroupID(ESS, 5));
		return ess;
	}

	private static List<NISystemEvent> generate(NIESS before, NIESS after) {
		// A new generator for each call, over the agent that getSystemEventAgent returns.
		NIStorageSystemEventGenerator generator = new NIStorageSystemEventGenerator(NISystemEventAgent.getSystemEventAgent());
		List<NISystemEvent> events = new ArrayList<NISystemEvent>();
		// The generated events come back as Objects and are cast one by one.
		for (Object o : generator.generateFromEvent(change(before, after)))
			events.add((NISystemEvent) o);
		return events;
	}

	private static List<Integer> types(List<NISystemEvent> events) {
		List<Integer> types = new ArrayList<Integer>();
		for (NISystemEvent e : events)
			types.add(e.getEventType());
		return types;
	}

	@Test
	public void eachChangedSettingOfTheStorageImageYieldsItsEventType() {
		// base is shared by every case; each case builds a new after image.
		NIESSImpl base = ess("prod", 1, 1, 1, false);
		assertEquals("no change", "[]", types(generate(base, ess("prod", 1, 1, 1, false))).toString());
		assertEquals("Easy Tier mode", "[22]", types(generate(base, ess("prod", 2, 1, 1, false))).toString());
		assertEquals("Easy Tier monitoring mode", "[22]", types(generate(base, ess("prod", 1, 2, 1, false))).toString());
		assertEquals("I/O priority manager mode", "[54]", types(generate(base, ess("prod", 1, 1, 2, false))).toString());
		// Only the ESSNet copy services flag goes from false to true, giving 19 alone.
		assertEquals("ESSNet copy services", "[19]", types(generate(base, ess("prod", 1, 1, 1, true))).toString());
		// checked in this order: Easy Tier, I/O priority manager, name
		assertEquals("all", "[22, 54, 113]", types(generate(base, ess("test", 0, 1, 0, false))).toString());
	}

	@Test
	public void renameEventCarriesTheDecoratedNamesBeforeAndAfter() {
		List<NISystemEvent> events = generate(ess("prod", 1, 1, 1, false), ess("test", 1, 1, 1, false));
		assertEquals("[113]", types(events).toString());
		NISystemEvent renamed = events.get(0);
		// the user name followed by the ID; a storage image without a name shows its ID alone
		assertEquals("prod (" + ESS + ")", renamed.getParameter(1));
		assertEquals("test (" + ESS + ")", renamed.getParameter(2));
		// A blank name before: parameter 1 is the ID alone, with no name and no parentheses.
		List<NISystemEvent> named = generate(ess(" ", 1, 1, 1, false), ess("prod", 1, 1, 1, false));
		assertEquals(String.valueOf(ESS), named.get(0).getParameter(1));
	}
}
