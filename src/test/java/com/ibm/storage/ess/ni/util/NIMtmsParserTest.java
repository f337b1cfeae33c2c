/*
 * Feeds NIMtmsParser serial strings in three layouts, then checks the parts it reads and the
 * strings it rebuilds. Each test builds its own parser, so no state is shared between tests.
 */
package com.ibm.storage.ess.ni.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NIMtmsParserTest
{
	@Test
	public void parsesTheEssniFormAndPrintsItBack()
	{
		NIMtmsParser parser = new NIMtmsParser("IBM.2107-75FA123");
		assertEquals("2107", parser.getType());
		assertEquals("75", parser.getManufacturePlant());
		assertEquals("FA123", parser.getSequence());
		assertEquals(3, parser.getImageNumber());
		assertEquals("IBM.2107-75FA123", parser.getESSNIString());
	}

	@Test
	public void parsesTheSmAndRasLayouts()
	{
		NIMtmsParser sm = new NIMtmsParser("IBM2107961XX12345");
		assertEquals("2107-961*XX12345", sm.getRASString());
		NIMtmsParser ras = new NIMtmsParser("2107-961*XX12345");
		assertEquals("IBM2107961XX12345", ras.getSmString());
	}

	@Test
	public void marksATooShortStringUnknown()
	{
		// The string stops one character into the plant, so neither type nor sequence may be
		// filled with a partial value; both should come back as UNKNOWN.
		NIMtmsParser parser = new NIMtmsParser("IBM.2107-7");
		assertEquals(NIMtmsParser.UNKNOWN, parser.getType());
		assertEquals(NIMtmsParser.UNKNOWN, parser.getSequence());
	}

	@Test
	public void convertsSequencesBetweenEssAndStorageFacility()
	{
		// Only the last character of the sequence should change. With 10 as the second argument, 0
		// becomes A on the way back.
		assertEquals("FA1230", NIMtmsParser.convertEssSequenceToSFSequence("FA1231"));
		assertEquals("FA123A", NIMtmsParser.convertSFSequenceToEssSequence("FA1230", 10));
	}
}
