// Stand-in for the console's system event text translation library, written from the project's
// one caller (NISystemEventDatabaseManager): it hands out the translator that turns a system event
// into its display text.
package com.ibm.gem.essni.systemevent.translation;

/**
 * Gives out system event translators.
 */
public class SystemEventTextTranslatorFactory {

	public static SystemEventTextTranslator createTranslator() {
		return new SystemEventTextTranslator();
	}
}
