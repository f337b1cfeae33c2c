/*
 * Checks NIConfigQueryResultImpl.combine. The combined result fails if any input failed and
 * carries the last failed input's code. Its resources come from the successful inputs, without
 * duplicates and in first-seen order, and a null entry is passed over. An empty array gives a
 * successful result with code 0 and no resources.
 */
package com.ibm.storage.ess.ni.results;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class NIConfigQueryResultImplTest
{
	@Test
	public void combiningFailsOnAnyFailureAndMergesDistinctResources()
	{
		NIConfigQueryResultImpl first = new NIConfigQueryResultImpl(Arrays.asList("a", "b"), true, 0L);
		NIConfigQueryResultImpl failed = new NIConfigQueryResultImpl(null, false, -1099688130L);
		NIConfigQueryResultImpl second = new NIConfigQueryResultImpl(Arrays.asList("b", "c"), true, 0L);
		NIConfigQueryResultImpl failedLast = new NIConfigQueryResultImpl(null, false, -1099693824L);

		NIConfigQueryResultImpl combined = (NIConfigQueryResultImpl) first.combine(
				new Object[] { first, failed, null, second, failedLast });
		assertFalse(combined.isSuccessful());
		assertEquals(-1099693824, combined.getCode());
		assertEquals(Arrays.asList("a", "b", "c"), combined.getResourceList());

		NIConfigQueryResultImpl empty = (NIConfigQueryResultImpl) first.combine(new Object[0]);
		assertTrue(empty.isSuccessful());
		assertEquals(0, empty.getCode());
		assertEquals(0, empty.getSize());
	}
}
