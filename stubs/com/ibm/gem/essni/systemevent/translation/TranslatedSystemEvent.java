// Stand-in for the console's system event text translation library, written from the project's
// one caller (NISystemEventDatabaseManager): the translated text of one system event.
package com.ibm.gem.essni.systemevent.translation;

/**
 * The text of a system event in one language.
 */
public class TranslatedSystemEvent {

	private final String longDescription;

	public TranslatedSystemEvent(String longDescription) {
		this.longDescription = longDescription;
	}

	public String getLongDescription() {
		return longDescription;
	}
}
